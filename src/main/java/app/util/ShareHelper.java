/*
 * Saves bitmaps into a YTKShare/Image directory and shares webpages or local images to WeChat.
 * showShareDialog shows a bottom dialog whose two buttons go through the lazily created singleton
 * to sendWebpageToWeChat, passing the chat or timeline scene, and then dismiss the dialog.
 * sendWebpageToWeChat sends an image message when title and description are both empty, and a
 * webpage otherwise. Webpage thumbnails are flattened onto white by blendBitmapWithWhite. The save
 * methods pick a base directory, make sure the target directory exists and hand off to
 * writeBitmapToFile, which chooses the format from the file name.
 */
package app.util;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import app.ui.CustomToast;

import cn.talnono.R;

import com.prisavan.activities.BaseApiActivity;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.xutils.x;

/**
 * 分享辅助类
 */
public class ShareHelper {
    /**
     * Written only by getInstance; being volatile lets another thread see a fully built instance
     * without taking the lock.
     */
    public static volatile ShareHelper instance;
    public static boolean isSdCardMounted() {
        String state = Environment.getExternalStorageState();
        // Only the fully mounted state counts, so a read-only mounted card returns false.
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        }
        return false;
    }
    public static void sendMediaScanBroadcast(Context context, String path, Uri uri) {
        // Asks the media scanner to index the given uri; the path argument is not used here.
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        mediaScanIntent.setData(uri);
        context.sendBroadcast(mediaScanIntent);
    }
    public static String saveBitmapToGallery(Context context, Bitmap image, String name) {
        File sdCardDir = null;

        // Uses the app's external files directory when storage is mounted, otherwise the system
        // data directory.
        if (ShareHelper.isSdCardMounted()) {
            sdCardDir = x.app().getExternalFilesDir("");
        } else {
            sdCardDir = Environment.getDataDirectory();
        }
        File appDir =new File(sdCardDir.getPath() + "/YTKShare/Image");
        // A plain file sitting at the directory path is deleted so that mkdirs can create the
        // directory in its place.
        if(!appDir.isDirectory()){
            appDir.delete();
            appDir.mkdirs();
        }
        // Retries directory creation if the path still does not exist after the check above.
        if (!appDir.exists()) {
            appDir.mkdirs();
        }

        // The name is appended to the directory with no separator, here and in writeBitmapToFile,
        // so both use the same path; a name like "/a.png" gives ".../YTKShare/Image/a.png".
        writeBitmapToFile(appDir.getPath(), name, image);
        String imagePath = appDir.getPath() + name;
        try {
            // Inserts a copy into the system image store; a missing file is only logged and saving
            // continues.
            MediaStore.Images.Media.insertImage(context.getContentResolver(), imagePath, name, null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // Once the scanner has indexed the file, its callback rebroadcasts the reported uri so the
        // gallery refreshes.
        MediaScannerConnection.scanFile(context, new String[]{imagePath}, null, (path, uri) -> {
            // 刷新系统相册逻辑
            sendMediaScanBroadcast(context,path,uri);
        });
        return imagePath;
    }
    /**
     * Same directory handling as saveBitmapToGallery, but without touching the media store;
     * returns the joined path.
     */
    public static String saveBitmapToFile(Bitmap image, String name) {
        File sdCardDir = null;

        if (ShareHelper.isSdCardMounted()) {
            sdCardDir = x.app().getExternalFilesDir("");
        } else {
            sdCardDir = Environment.getDataDirectory();
        }

        File appDir = new File(sdCardDir.getPath() + "/YTKShare/Image");

        if (!appDir.isDirectory()) {
            appDir.delete();
            appDir.mkdirs();
        }
        if (!appDir.exists()) {
            appDir.mkdirs();
        }

        writeBitmapToFile(appDir.getPath(), name, image);

        return appDir.getPath() + name;
    }
    public static void showShareDialog(Context context, String webpageUrl, String title, String description, Integer resId) {

        Dialog shareDialog = new Dialog(context, R.style.dialog_style);
        View view = LayoutInflater.from(context).inflate(R.layout.layout_video_share, null);

        Window window = shareDialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            // Must run before setContentView, since Android rejects window features requested
            // after content is set.
            shareDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            window.getDecorView().setBackgroundColor(Color.TRANSPARENT);
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = window.getAttributes();
            // Full width with content height, together with bottom gravity, makes the dialog sit
            // as a sheet along the screen's bottom edge.
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }

        // Each lambda captures the dialog so the chosen action can dismiss it after sending.
        view.findViewById(R.id.share_wx).setOnClickListener(v -> shareToWeChatSession(context,webpageUrl,title,description,resId,shareDialog,v));
        view.findViewById(R.id.share_wx_sceneTimeline).setOnClickListener(v -> shareToWeChatTimeline(context,webpageUrl,title,description,resId,shareDialog,v));
        view.findViewById(R.id.cancel_tv).setOnClickListener(v -> dismissDialog(shareDialog,v));
        shareDialog.setContentView(view);

        shareDialog.show();
    }
    public static void shareToWeChatSession(Context context, String webpageUrl, String title, String description, Integer resId, Dialog shareDialog, View v) {
        // Passes the chat scene; sendWebpageToWeChat maps scene 0 to the session scene.
        ShareHelper.getInstance().sendWebpageToWeChat(context,SendMessageToWX.Req.WXSceneSession,webpageUrl,title,description,resId);
        shareDialog.dismiss();
    }
    public static void shareToWeChatTimeline(Context context, String webpageUrl, String title, String description, Integer resId, Dialog shareDialog, View v) {
        ShareHelper.getInstance().sendWebpageToWeChat(context,SendMessageToWX.Req.WXSceneTimeline,webpageUrl,title,description,resId);
        shareDialog.dismiss();
    }
    public static void dismissDialog(Dialog shareDialog, View v) {
        shareDialog.dismiss();
    }
    public static void writeBitmapToFile(String filePath, String fileName,
                                          Bitmap image) {
        File parentDir = new File(filePath);
        if (!parentDir.exists()) {
            parentDir.mkdirs();
        }
        // Directory and name are joined with no separator, so callers must give the name a leading
        // slash to write inside the directory.
        File file = new File(filePath + fileName);
        if (file.exists()) {
            // Removes an old file first so the stream below starts from an empty file.
            file.delete();
        }
        FileOutputStream out = null;
        try {
            // The output file is created even if the extension check below matches nothing, so an
            // unknown extension leaves an empty file.
            out = new FileOutputStream(file);
            if (fileName != null && !"".equals(fileName)) {
                int extensionIndex = fileName.lastIndexOf(".");
                // Skips names with no dot or a trailing dot, such as "img.", where there is no
                // extension to read.
                if (extensionIndex != -1 && (extensionIndex + 1) < fileName.length()) {
                    // Lowercasing lets "A.PNG" and "a.png" both select PNG.
                    String ext = fileName.substring(extensionIndex + 1).toLowerCase();
                    if ("png".equals(ext)) {
                        image.compress(Bitmap.CompressFormat.PNG, 100, out);
                    } else if ("jpg".equals(ext) || "jpeg".equals(ext)) {
                        image.compress(Bitmap.CompressFormat.JPEG, 75, out);
                    }
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.flush();
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    public static ShareHelper getInstance() {
        // Double-checked locking: the second check inside the lock stops two threads that both saw
        // null from creating two instances.
        if(instance==null){
            synchronized (ShareHelper.class){
                if(instance==null){
                    instance=new ShareHelper();
                }
            }
        }
        return instance;
    }

    public Bitmap blendBitmapWithWhite(Bitmap image) {
        if(image==null){
            return null;
        }
        int width = image.getWidth();
        int height = image.getHeight();
        // Pixels are stored row by row, which matches the layout createBitmap expects for a stride
        // equal to width.
        int[] pixels = new int[width * height];
        int index = 0;

        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                int currentPixel = image.getPixel(col, row);
                pixels[index++] = blendPixelWithWhite(currentPixel);
            }
        }

        // Every pixel came from Color.rgb, so the new bitmap is fully opaque.
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    public final int blendPixelWithWhite(int pixelColor) {
        int alpha = Color.alpha(pixelColor);
        int red = Color.red(pixelColor);
        int green = Color.green(pixelColor);
        int blue = Color.blue(pixelColor);

        int blendedRed = blendChannelWithWhite(red, alpha);
        int blendedGreen = blendChannelWithWhite(green, alpha);
        int blendedBlue = blendChannelWithWhite(blue, alpha);

        // Color.rgb sets alpha to 255, so transparency is replaced by the white blend.
        return Color.rgb(blendedRed, blendedGreen, blendedBlue);
    }

    public final int blendChannelWithWhite(int channel, int alpha) {
        // Composites the channel over white: for channel 100 and alpha 128, 100*128/255 = 50 in
        // integer division, plus 127 gives 177; alpha 0 gives 255, pure white.
        int result = channel * alpha / 255 + (255 - alpha);
        return result > 255 ? 255 : result;
    }


    public final void attachImageToMessage(WXMediaMessage msg, String imagePath) {
        Bitmap bitmap = null;
        // Treats imagePath as a local file path; a read or decode failure leaves bitmap null.
        try (FileInputStream in = new FileInputStream(imagePath)) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (bitmap == null) {
            // On failure the message gets no media object or thumbnail and is still sent by the
            // caller.
            return;
        }
        msg.mediaObject = new WXImageObject(bitmap);
        // Scales to exactly 150x150 regardless of the source's aspect ratio.
        Bitmap thumb = Bitmap.createScaledBitmap(bitmap, 150, 150, true);
        msg.setThumbImage(thumb);
        bitmap.recycle();
    }

    public void sendWebpageToWeChat(Context context,int scene,String webpageUrl, String title, String description, Integer resId) {
        // Relies on the static wxApi of BaseApiActivity already being set; without WeChat
        // installed the user gets a toast and nothing is sent.
        if (!BaseApiActivity.wxApi.isWXAppInstalled()) {
            CustomToast.makeToast(context, "请安装微信客户端后重试",Toast.LENGTH_SHORT).show();
            return;
        }

        WXMediaMessage msg;

        // 判断是否需要分享网页
        if (TextUtils.isEmpty(title) && TextUtils.isEmpty(description)) {
            // 分享图片逻辑
            msg = new WXMediaMessage();
            // In image mode the webpageUrl argument holds a local image path, not a URL.
            attachImageToMessage(msg, webpageUrl);
        } else {
            // 分享网页逻辑
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = webpageUrl;
            msg = new WXMediaMessage(webpage);

            // 添加缩略图
            if (resId == null) {
                // With no resource id the app logo is used; transparent areas are turned white
                // before being used as the thumbnail.
                Bitmap thumb = blendBitmapWithWhite(BitmapFactory.decodeResource(context.getResources(), R.mipmap.applog));
                msg.setThumbImage(thumb);
                thumb.recycle();
            } else {
                Bitmap thumb = blendBitmapWithWhite(BitmapFactory.decodeResource(context.getResources(), resId));
                msg.setThumbImage(thumb);
                thumb.recycle();
            }
        }

        // 设置标题和描述
        msg.title = title;
        msg.description = description;

        // 创建请求消息
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds serves as the request's transaction id.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        // Scene 0 goes to the chat session; any other value goes to the timeline.
        req.scene = scene == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        BaseApiActivity.wxApi.sendReq(req);
    }
}
