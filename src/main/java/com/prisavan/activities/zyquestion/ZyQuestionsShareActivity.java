/*
 * Shows a homework result card with the account's round avatar, display name, a heading and the
 * accuracy score, and shares it when the card is long-pressed. onCreate reads the intent extras
 * and then fills the views. The dialog callbacks capture the window into shareBitmap and read it
 * back through getShareBitmap. They then write it to a file named with a timestamp and either pass
 * that path to sendToWeChat (chat or timeline) or save it to the gallery. sendToWeChat checks that
 * WeChat is installed, builds an image or webpage message and sends it through IWXAPI.
 */
package com.prisavan.activities.zyquestion;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.talnono.R;

import com.prisavan.App;
import com.prisavan.activities.BaseApiActivity;
import com.prisavan.bean.HomeworkResult;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

import java.io.FileInputStream;
import java.io.IOException;

import app.util.AppUtils;
import app.util.ShareHelper;

import app.ui.ShareDialog;
import app.ui.CustomToast;

/**
 * 分享作业成绩截图
 */
public class ZyQuestionsShareActivity extends BaseApiActivity {
    /**
     * Deserialized from the "HomeworkResult" extra; initViews reads its accuracy without a null
     * check, so the extra must be present.
     */
    public HomeworkResult homeworkResult;
    /**
     * Written by each dialog callback right before getShareBitmap reads it back for saving.
     */
    public Bitmap shareBitmap;
    /**
     * Taken from the "headingStr" extra and shown in the content view.
     */
    public String headingText;//标题

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zy_questions_share);
        // Must run before initViews, which reads both fields this sets.
        readIntentExtras();
        initViews();
    }

    public final void readIntentExtras() {
        homeworkResult = (HomeworkResult) getIntent().getSerializableExtra("HomeworkResult");
        headingText = getIntent().getStringExtra("headingStr");
    }

    public final void initViews() {
        View view_box = findViewById(R.id.view_box);
        TextView content = (TextView) findViewById(R.id.content);
        TextView score = (TextView) findViewById(R.id.score);
        TextView user_name = (TextView) findViewById(R.id.user_name);
        ImageView user_icon = (ImageView) findViewById(R.id.user_icon);

        // Loads the account icon as a center-cropped bitmap; the overridden setResource wraps it
        // in a circular RoundedBitmapDrawable instead of setting the raw bitmap.
        Glide.with(context).load(App.loadAccount(this).getIcon()).asBitmap().centerCrop().into(new BitmapImageViewTarget(user_icon) {
            @Override
            protected void setResource(Bitmap resource) {
                RoundedBitmapDrawable circularBitmapDrawable =
                        RoundedBitmapDrawableFactory.create(resourcesContext(ZyQuestionsShareActivity.this).getResources(), resource);
                circularBitmapDrawable.setCircular(true);
                view.setImageDrawable(circularBitmapDrawable);
            }
        });

        // A null or empty nickname falls back to the username; loadAccount is called again for
        // each read.
        String nickname = App.loadAccount(this).getNickname();
        user_name.setText(nickname == null || "".equals(nickname) ?
                App.loadAccount(this).getUsername() : nickname);

        content.setText(headingText);

        //正确率
        if (homeworkResult.getAccuracy() == null || "".equals(homeworkResult.getAccuracy())) {
            // A null or empty accuracy shows "0". Otherwise the text is parsed with
            // Double.valueOf, which throws NumberFormatException on non-numeric text, and is then
            // formatted by AppUtils.formatInteger.
            score.setText("0");
        } else {
            score.setText(AppUtils.formatInteger(Double.valueOf(homeworkResult.getAccuracy())));
        }

        // Only the view_box container reacts; the lambda hands back showShareDialog's false, so
        // the long click is reported as not consumed.
        view_box.setOnLongClickListener(v -> showShareDialog(v));
    }

    /**
     * Shows the share dialog.
     *
     * @param bitmapView the long-clicked view
     * @return always false
     */
    private boolean showShareDialog(View bitmapView) {
        final ShareDialog dialog = new ShareDialog(this);
        dialog.setListener(new ShareDialog.ShareListener() {
            //以当前时间做为图片名称
            public String fileName = String.valueOf(System.currentTimeMillis());

            // fileName is fixed when this listener is built, so every action from one dialog
            // writes the same name: if currentTimeMillis gave 123, each path is "/123.jpg".
            @Override
            public void onFriends() {
                // Type 0 selects the chat session. The empty title and content make sendToWeChat
                // send the saved file as an image rather than a webpage.
                shareBitmap = captureScreen(captureContext(ZyQuestionsShareActivity.this));//存bitmap
                dialog.dismiss();
                sendToWeChat(sendSessionContext(ZyQuestionsShareActivity.this), 0, ShareHelper.saveBitmapToFile(getShareBitmap(ZyQuestionsShareActivity.this), "/" + fileName + ".jpg"),
                        "", "", 0);

            }

            @Override
            public void onCircle() {
                // Same as onFriends except type 1, which maps to the timeline scene.
                shareBitmap = captureScreen(captureAltContext(ZyQuestionsShareActivity.this));//存bitmap
                dialog.dismiss();
                sendToWeChat(sendTimelineContext(ZyQuestionsShareActivity.this), 1, ShareHelper.saveBitmapToFile(getShareBitmap(ZyQuestionsShareActivity.this), "/" + fileName + ".jpg"),
                        "", "", 0);
            }

            @Override
            public void onDownload() {
                // Saves the capture to the gallery instead of sending it; the toast is shown once
                // saveBitmapToGallery returns.
                shareBitmap = captureScreen(saveCaptureContext(ZyQuestionsShareActivity.this));
                ShareHelper.saveBitmapToGallery(saveContext(ZyQuestionsShareActivity.this),
                        getShareBitmap(ZyQuestionsShareActivity.this), "/" + fileName + ".jpg");
                dialog.dismiss();
                CustomToast.makeToast(toastContext(ZyQuestionsShareActivity.this), "保存成功", Toast.LENGTH_SHORT).show();
            }
        });
        dialog.show();
        return false;
    }

    /**
     * Send to we chat.
     *
     * @param context   the context
     * @param type      0 for a chat session, otherwise the timeline
     * @param url       the image file path, or the webpage url when a title or content is given
     * @param title     the title
     * @param content   the content
     * @param thumbnail the thumbnail resource id, 0 for the app icon
     */
    public static void sendToWeChat(Context context, int type, String url, String title,
                                    String content, int thumbnail) {
        //是否安装了微信
        boolean isWxInstalled = isWeChatInstalled(context);
        // Without WeChat the user only gets a toast and nothing is built or sent.
        if (!isWxInstalled) {
            CustomToast.makeToast(context, "安装微信可分享", Toast.LENGTH_SHORT).show();
            return;
        }
        WXMediaMessage msg;
        Bitmap bmp;
        // With both title and content empty, url is read as a local image path; otherwise it
        // becomes the webpage URL and a thumbnail is attached.
        if (TextUtils.isEmpty(title) && TextUtils.isEmpty(content)) {
            msg = new WXMediaMessage();
            // If the file cannot be decoded, msg keeps no media object and is still sent below.
            attachImageFromPath(msg, url);
        } else {
            WXWebpageObject wxWebpageObject = new WXWebpageObject();
            wxWebpageObject.webpageUrl = url;
            msg = new WXMediaMessage(wxWebpageObject);

            // A thumbnail of 0 selects R.mipmap.applog; any other value is decoded as a resource
            // id.
            if (thumbnail == 0) {
                bmp = BitmapFactory.decodeResource(context.getResources(), R.mipmap.applog);
                msg.setThumbImage(bmp);
                bmp.recycle();
            } else {
                bmp = BitmapFactory.decodeResource(context.getResources(), thumbnail);
                msg.setThumbImage(bmp);
                bmp.recycle();
            }
        }

        // Set in both branches; image shares from this activity pass empty strings here.
        msg.title = title;
        msg.description = content;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds, as text, tags this request.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        // 0 maps to WXSceneSession; every other value, e.g. 1 from onCircle, maps to
        // WXSceneTimeline.
        req.scene = type == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;

        // The app id is read from the wx_app_id string resource and registered before sendReq.
        final IWXAPI api = WXAPIFactory.createWXAPI(context, context.getResources().getString(R.string.wx_app_id), true);
        api.registerApp(context.getResources().getString(R.string.wx_app_id));
        api.sendReq(req);
    }

    public static boolean isWeChatInstalled(Context context) {
        // A separate API instance with a null app id is built only to query installation.
        IWXAPI api = WXAPIFactory.createWXAPI(context, null);
        api.registerApp(context.getResources().getString(R.string.wx_app_id));
        return api.isWXAppInstalled();
    }

    public static void attachImageFromPath(WXMediaMessage msg, String imagePath) {
        Bitmap bitmap = null;
        // try-with-resources closes the stream; an IOException is printed and bitmap stays null,
        // which the check below turns into an early return.
        try (FileInputStream in = new FileInputStream(imagePath)) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (bitmap == null) {
            return;
        }
        WXImageObject imageObject = new WXImageObject(bitmap);
        msg.mediaObject = imageObject;

        // The thumbnail is scaled from the full bitmap to exactly 150×150 with filtering, ignoring
        // aspect ratio, so it must be made before bitmap is recycled.
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, 150, 150, true);
        msg.setThumbImage(thumbBmp);
        bitmap.recycle();
    }

    /**
     * 截取整个Activity
     *
     * @param mContext the activity to capture
     * @return bitmap
     */
    public static Bitmap captureScreen(Context mContext) {
        // The cast requires the given context to be a BaseApiActivity, or a ClassCastException is
        // thrown.
        BaseApiActivity mBaseApiActivity = (BaseApiActivity) mContext;
        Display display = mBaseApiActivity.getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        View decorview = mBaseApiActivity.getWindow().getDecorView();

        /**
         * 构建图像的缓存 此函数是一个重点，会生成整个View视图的缓存Bitmap
         */
        decorview.setDrawingCacheEnabled(true);
        // Enabling the drawing cache on the decor view lets getDrawingCache return a bitmap of the
        // whole window; the cache stays enabled afterwards.
        return decorview.getDrawingCache();
    }

    /**
     * Static accessor for the activity's shareBitmap field, read by the dialog callbacks after
     * each capture.
     */
    public static Bitmap getShareBitmap(ZyQuestionsShareActivity context){
        return context.shareBitmap;
    }
    public static void setShareBitmap(ZyQuestionsShareActivity context, Bitmap newBitmap){
        context.shareBitmap = newBitmap;
    }
    /**
     * Each of these context accessors returns the given activity's inherited context field. Their
     * results go to Glide resources, captureScreen, sendToWeChat, saveBitmapToGallery and
     * CustomToast.
     */
    public static Context resourcesContext(ZyQuestionsShareActivity context){
        return context.context;
    }
    public static Context captureContext(ZyQuestionsShareActivity context){
        return context.context;
    }
    public static Context sendSessionContext(ZyQuestionsShareActivity context){
        return context.context;
    }
    public static Context captureAltContext(ZyQuestionsShareActivity context){
        return context.context;
    }
    public static Context sendTimelineContext(ZyQuestionsShareActivity context){
        return context.context;
    }
    public static Context saveCaptureContext(ZyQuestionsShareActivity context){
        return context.context;
    }
    public static Context saveContext(ZyQuestionsShareActivity context){
        return context.context;
    }
    public static Context toastContext(ZyQuestionsShareActivity context){
        return context.context;
    }
}
