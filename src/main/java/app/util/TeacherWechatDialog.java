/*
 * Dialog that shows a head teacher's WeChat id and QR code, and lets the user copy the id and
 * switch to WeChat. The id and image URL come in through the constructor. onCreate inflates the
 * layout, sizes the window to full width, binds the two buttons and loads the QR image with Glide.
 * Tapping the add button runs copyAndOpenWechat, which copies the id to the clipboard and launches
 * WeChat when it is installed.
 */
package app.util;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.ui.CustomToast;
import cn.talnono.R;
import com.prisavan.activities.BaseApiActivity;
import com.bumptech.glide.Glide;

/**
 * 我的班主任弹窗
 */
public class TeacherWechatDialog extends Dialog {

    public Context context;
    public String qrUrl;
    public String wechatId;
    /**
     * Both views are bound only in onCreate, so they are null until the dialog is first shown.
     */
    public TextView wechatView;
    public ImageView qrImage;

    public TeacherWechatDialog(Context context, String wechatId, String qrUrl) {
        super(context);
        this.context = context;
        this.qrUrl = qrUrl;
        this.wechatId = wechatId;
    }

    /**
     * Empty or null content only shows a toast. Otherwise the id is copied and WeChat is opened,
     * but only when it is installed.
     */
    public final void copyAndOpenWechat(String content) {
        if (!TextUtils.isEmpty(content)) {
            CustomToast.makeToast(context, "微信号已复制~", Toast.LENGTH_SHORT).show();
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("wx", content);
            // The clip is placed only when WeChat is installed and the clipboard service exists;
            // otherwise nothing is copied.
            if (BaseApiActivity.wxApi.isWXAppInstalled() && clipboard != null) {
                clipboard.setPrimaryClip(clip);//将内容放入粘贴管理器,在别的地方长按选择"粘贴"即可
                Intent intent = new Intent(Intent.ACTION_MAIN);
                // An explicit component targets WeChat's launcher activity, so it opens as it
                // would from the home screen.
                ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                // NEW_TASK lets the launch work when the dialog's context is not an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setComponent(cmp);
                context.startActivity(intent);
            } else {
                CustomToast.makeToast(context, "请安装微信~", Toast.LENGTH_SHORT).show();
            }
        } else {
            CustomToast.makeToast(context, "微信号为空~", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_add_teach);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.CENTER);
            // A transparent decor with no padding leaves only the layout's own background visible,
            // edge to edge.
            window.getDecorView().setBackgroundColor(Color.TRANSPARENT);
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
        }
        wechatView = findViewById(R.id.id_tv_er_code);
        qrImage = findViewById(R.id.id_image_ew);
        TextView addView = findViewById(R.id.id_to_add_teach);
        addView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                copyAndOpenWechat(wechatId);
            }
        });
        findViewById(R.id.id_dialog_cancel).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                dismiss();
            }
        });
        wechatView.setText("微信号：" + wechatId);
        // Glide loads the URL asynchronously into the image view, bound to this context's
        // lifecycle.
        Glide.with(context).load(qrUrl).into(qrImage);
        // The back key and taps outside the dialog close it, as well as the cancel button.
        setCanceledOnTouchOutside(true);
        setCancelable(true);
    }
}
