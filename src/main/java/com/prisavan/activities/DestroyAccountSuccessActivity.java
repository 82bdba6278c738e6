/*
 * Shown after an account has been deleted, this screen offers a published phone number and an
 * acknowledge button. Both of those paths wipe the saved login from preferences before moving on.
 * Acknowledging opens the login-mode chooser and leaves this screen. Tapping the number opens a
 * bottom dialog to dial it, copy a number or cancel. An optional back-home view also opens the
 * chooser, but without clearing the login.
 */
package com.prisavan.activities;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import cn.talnono.R;

import com.prisavan.loginandregister.ChooseLoginModeActivity;

import app.util.PermissionUtil;
import app.util.PrefsStore;

import app.ui.CustomToast;

/**
 * 注销账号成功
 */
public class DestroyAccountSuccessActivity extends BaseApiActivity implements View.OnClickListener {

    public TextView telephoneText;
    public TextView knowButton;

    @Override
    public void initStatusBar() {
        super.initStatusBar();
        if (!PermissionUtil.setStatusBarLightMode(this, true)) {
            PermissionUtil.setStatusBarColor(this, 0x55000000);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_destroy_account_success);
        telephoneText = findViewById(R.id.tv_tel);
        knowButton = findViewById(R.id.know);
        telephoneText.setOnClickListener(this);
        knowButton.setOnClickListener(this);

        // This view is wired only if the layout contains it, and unlike the know button it leaves
        // the saved login untouched.
        View gobcakhome = findViewById(R.id.gobcakhome);
        if (gobcakhome != null) {
            gobcakhome.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //退出成功
                    Intent intent = new Intent(DestroyAccountSuccessActivity.this, ChooseLoginModeActivity.class);
                    startActivity(intent);
                    onBackPressed();

                }
            });
        }

    }

    /**
     * 清除登录存储
     */

    public void clearLoginState() {
        // Overwrites the auto-login flag, the login state, the stored user, the password and the
        // session id, so the deleted account is not signed in again automatically.
        PrefsStore s = new PrefsStore(context, null, Context.MODE_PRIVATE);
        PrefsStore.PrefsEditor e = s.edit();
        e.putString("autologin", "0");
        e.putBoolean("login_state", false);
        e.putString("account_user", null);
        e.putString("account_pwd", null);
        e.putString("sessionid", null);
        e.apply();
    }

    /**
     * 去拨打电话验证
     */
    public final void showDialPhoneDialog() {
        final Dialog dialog = new Dialog(context, R.style.dialog_style);
        // Neither back nor an outside touch closes the dialog; only its buttons do.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        final View viewUp = LayoutInflater.from(context).inflate(R.layout.com_dial_phone_popw_layout, null);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        window.getDecorView().setBackgroundColor(Color.TRANSPARENT);
        window.getDecorView().setPadding(0, 0, 0, 0);
        // 获得窗口属性
        WindowManager.LayoutParams lp = window.getAttributes();
        // 获取屏幕尺寸
        Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams params = window.getAttributes();
        // The window is sized to the display's full height and width and anchored to the bottom.
        params.height = display.getHeight();
        params.width = display.getWidth();
        window.setAttributes(params);

        viewUp.findViewById(R.id.dial_phone_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent phoneIntent = new Intent();
                // 设置系统Action，拨号的Action
                phoneIntent.setAction(Intent.ACTION_DIAL);
                // 设置需要拨打电话的号码
                phoneIntent.setData(Uri.parse("tel:" + telephoneText.getText().toString().trim()));
                startActivity(phoneIntent);
                // Dialing also leaves this screen as well as closing the dialog.
                onBackPressed();
                dialog.dismiss();
            }
        });

        viewUp.findViewById(R.id.dial_copy_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //已复制
                CustomToast.makeToast(context, "电话号码已复制~", Toast.LENGTH_SHORT).show();
                ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                // The clipboard receives a fixed string labelled "tel" rather than the text of
                // telephoneText, and the toast is shown before the copy happens.
                ClipData mClipData = ClipData.newPlainText("tel", "4000000000");
                // 将ClipData内容放到系统剪贴板里。
                cm.setPrimaryClip(mClipData);
            }
        });

        viewUp.findViewById(R.id.cancel_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setContentView(viewUp);
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_tel) { //对外公布电话
            // The login is cleared as soon as the number is tapped, even if the dialog is then
            // cancelled.
            clearLoginState();
            showDialPhoneDialog();
        } else if (id == R.id.know) { //知道了
            clearLoginState();
            // Sends the user to choose a login mode and closes this screen.
            startActivity(new Intent(this, ChooseLoginModeActivity.class));
            onBackPressed();
        }
    }
}
