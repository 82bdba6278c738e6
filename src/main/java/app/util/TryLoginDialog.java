/*
 * Shows a centered, full-width dialog that lets a trial user either leave or go to login. The
 * leave button only dismisses the dialog. The other button resets the trial and login flags in
 * PrefsStore, opens ChooseLoginModeActivity marked as a trial-user login, and then dismisses the
 * dialog.
 */
package app.util;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import cn.talnono.R;

import com.prisavan.loginandregister.ChooseLoginModeActivity;

public class TryLoginDialog {
    public static void showTryLoginDialog(Context context) {
        final Dialog dialog = new Dialog(context, R.style.dialog_style);
        View view = LayoutInflater.from(context).inflate(R.layout.act_trylogin_dialog, null);

        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        // The no-title feature must be requested before setContentView adds content, which is why
        // it comes ahead of the content call at the end.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // 去掉 Window 默认背景与内边距
        window.getDecorView().setBackgroundColor(Color.TRANSPARENT);
        // Clearing the decor background and padding lets the inflated layout supply its own look
        // and reach the window edges under the MATCH_PARENT width.
        window.getDecorView().setPadding(0, 0, 0, 0);

        // 设置宽度
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        // 高度自适应
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);

        // 绑定监听
        View no = view.findViewById(R.id.sevaluate_leave);
        no.setOnClickListener(v -> onLeaveClick(dialog, v));

        View yes = view.findViewById(R.id.evaluate_evaluate);
        yes.setOnClickListener(v -> onTryLoginClick(context, dialog, v));

        // 设置内容并显示
        dialog.setContentView(view);
        dialog.show();
    }

    public static void onTryLoginClick(Context context, Dialog dialog, View v) {
        PrefsStore.PrefsEditor editor = new PrefsStore(context, null, 0).edit();
        editor.putBoolean("isTryLogin", false);
        editor.apply();

        Intent intent = new Intent(context, ChooseLoginModeActivity.class);
        intent.putExtra("isTryUser", true);//试用用户登录
        context.startActivity(intent);
        // These two flags are put after the first apply, so they are written only by the second
        // apply below.
        editor.putBoolean("isOpenApp", true);
        editor.putBoolean("login_state", false);
        editor.apply();
        dialog.dismiss();
    }

    public static void onLeaveClick(Dialog dialog, View v) {
        dialog.dismiss();
    }
}
