/*
 * Shows a customer-service screen with a WeChat id to copy, a QR code image to save and a phone
 * link. Taps go through onClick: back finishes the screen, the WeChat row copies its text to the
 * clipboard, and the phone link first needs CALL_PHONE to be granted, then asks for confirmation
 * before dialing. A long press on the image opens a dialog at the bottom of the screen. Its save
 * button crops the image region out of the window's drawing cache, writes it through ImageSaver
 * and asks the media scanner to index the file. The crop is kept in screenshot and recycled in
 * onDestroy.
 */
package cn.talnono.pc;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.prisavan.App;
import cn.talnono.R;
import cn.talnono.main.BaseActivity;
import cn.talnono.view.BaseDialog;

import app.util.ImageSaver;

public class WeChatMyAct extends BaseActivity implements View.OnClickListener {

    private TextView wechatText, callPhoneText;
    private View wechatImage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.registerActivity(this);
        setContentView(R.layout.act_wechatservice);

        initViews();
    }

    private void initViews() {
        wechatText = (TextView) findViewById(R.id.wechat_txt);
        callPhoneText = (TextView) findViewById(R.id.lyt_to_call_phone);
        // setFlags replaces the paint's whole flag set with just the underline flag.
        callPhoneText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        callPhoneText.setOnClickListener(this);
        findViewById(R.id.bkw_login_back).setOnClickListener(this);
        findViewById(R.id.layout_wchat).setOnClickListener(this);
        wechatImage = findViewById(R.id.wchat_img);
        wechatImage.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showSaveDialog();
                return true;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bkw_login_back:
                finish();
                break;
            case R.id.layout_wchat:
                ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies whatever text the WeChat field shows at the moment of the tap.
                ClipData clip = ClipData.newPlainText("Label", wechatText.getText());
                cmb.setPrimaryClip(clip);
                Toast.makeText(this, "复制成功", Toast.LENGTH_LONG).show();
                break;
            case R.id.lyt_to_call_phone: {
                // Without the permission, the request is made and this click ends without the
                // dialog; the dialog opens only on a later tap once the permission is held.
                if (ContextCompat.checkSelfPermission(appContext, Manifest.permission.CALL_PHONE)
                        != PackageManager.PERMISSION_GRANTED) {

                    ActivityCompat.requestPermissions(WeChatMyAct.this,
                            new String[]{Manifest.permission.CALL_PHONE}, 1);

                    return;
                }
                // The confirm callback dials; the cancel callback is empty.
                showAlertDialogWithCancel(getString(R.string.app_alert), "是否呼叫电话 400-555-0100", getString(R.string.app_confirm), new BaseDialog.ButtonCallback() {
                    @Override
                    @SuppressLint("MissingPermission")
                    public void onButtonClick(int btnflag, View view) {
                        //用intent启动拨打电话
                        Intent intent = new Intent(Intent.ACTION_CALL);
                        // ACTION_CALL places the call at once, without the dialer's own
                        // confirmation, which is why CALL_PHONE is checked above.
                        Uri data = Uri.parse("tel:4005550100");
                        intent.setData(data);
                        startActivity(intent);
                    }
                }, getString(R.string.app_cancel), new BaseDialog.ButtonCallback() {
                    @Override
                    public void onButtonClick(int btnflag, View view) {
                    }
                });

            }
            break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the latest crop is held in the field, so only that one is recycled here.
        if (screenshot != null) {
            screenshot.recycle();
            screenshot = null;
        }

    }

    private void showSaveDialog() {
        final Dialog dialog = new Dialog(this);
        View view = LayoutInflater.from(this).inflate(R.layout.act_sign_dialog, null);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        // Must come before setContentView below, because Android rejects window feature requests
        // after content is added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        window.getDecorView().setBackgroundColor(Color.TRANSPARENT);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // With bottom gravity, a transparent decor view without padding and match-parent width,
        // the dialog spans the full screen width at the bottom.
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
        view.findViewById(R.id.save_to_album).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The crop comes from the activity's decor view, and the dialog is a separate
                // window, so the dialog itself is not in the image.
                screenshot = captureScreen(WeChatMyAct.this);
                // A millisecond timestamp is used as the file name, so repeated saves get distinct
                // names unless two fall in the same millisecond.
                String name = String.valueOf(System.currentTimeMillis());
                String path = "/" + name + ".jpg";
                // path is replaced by ImageSaver's return value, and that value is what gets
                // scanned.
                path = ImageSaver.saveBitmap(appContext, screenshot, path);
                scanMedia(appContext, path, name + ".jpg");
                // The success toast is shown whatever ImageSaver returned.
                Toast.makeText(appContext, "保存成功！", Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.lbl_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * Scans with this activity as the context; null MIME types let the scanner infer the type from
     * the file extension, and no completion callback is set.
     */
    private void scanMedia(Context context, String filePath, String filename) {
        String[] file = {filePath};
        MediaScannerConnection.scanFile(
                this,
                file ,
                null ,
                null);
    }

    private Bitmap screenshot;

    // Cuts the QR code image area out of the window's drawing cache
    public Bitmap captureScreen(Activity activity) {
        // The image's on-screen location is used as coordinates in the decor view's cache, which
        // fits because the decor view starts at the window's top-left. For example, an image at
        // screen (120, 600) sized 480x480 yields cache pixels x 120..599 and y 600..1079. If the
        // region runs past the cache bounds, createBitmap throws.
        View cv = activity.getWindow().getDecorView();
        cv.buildDrawingCache();
        Rect frame = new Rect();
        cv.getWindowVisibleDisplayFrame(frame);
        int statusBarHeight = frame.top;
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point outSize = new Point();
        display.getSize(outSize);
        int width = outSize.x;
        int height = outSize.y;
        cv.setDrawingCacheEnabled(true);
        int[] location = new int[2];
        wechatImage.getLocationOnScreen(location);

        Bitmap bmp = Bitmap.createBitmap(cv.getDrawingCache(), location[0], location[1],
                wechatImage.getWidth(), wechatImage.getHeight());

        // createBitmap has copied the region into a new bitmap, so the cache can be freed right
        // away.
        cv.destroyDrawingCache();
        return bmp;
    }
}
