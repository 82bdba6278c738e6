/*
 * Walks the user through deleting their account as a chain of server requests. Every reply arrives
 * in onJsonSuccess, and the integer index given to requestApiWithIndex tells the replies apart. On
 * creation the activity loads the deletion agreement into a WebView and starts a 60-second reading
 * countdown, and the link that begins the process appears only when that countdown ends. Clicking
 * the link checks the bound phone; confirming the reminder dialog fetches a random and an sms
 * token, and that reply sends the SMS code. When the code is sent, the code-entry screen opens,
 * with phoneNumber and sendsmsToken carrying state between the steps.
 */
package com.prisavan.activities;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import cn.talnono.R;

import com.prisavan.App;

import java.util.HashMap;

import org.json.JSONObject;

import app.util.NetworkUtils2;
import app.util.PermissionUtil;

import app.ui.CustomToast;

/**
 * 注销账号验证界面
 */
public class DestroyAccountActivity extends BaseApiActivity implements View.OnClickListener {

    public WebView promptWebView;
    public String verifyCode;
    public String randomCode;
    public TextView countdownText;
    public TextView readRiskLink;
    public String serverMessage;
    /**
     * Token taken from the random reply (index 5); it goes into the SMS request and is then passed
     * to the code-entry screen, so it must be set before sendSmsCode runs.
     */
    public String sendsmsToken;
    /**
     * Filled in only when the binding check returns a number equal to the logged-in account's
     * phone; later steps send whatever value it holds.
     */
    public String phoneNumber = "";
    /**
     * Kept so onDestroy can cancel it; otherwise its callbacks could keep updating views after the
     * activity is gone.
     */
    private CountDownTimer readRiskTimer;

    @Override
    public void initStatusBar() {
        super.initStatusBar();
        // When light status-bar mode cannot be applied, a translucent dark bar color is set
        // instead so the status icons stay readable.
        if (!PermissionUtil.setStatusBarLightMode(this, true)) {
            PermissionUtil.setStatusBarColor(this, 0x55000000);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_destroy_account);
        initViews();
        // The reply comes back under index 291 and fills promptWebView.
        loadLogoffAgreement();
    }

    @Override
    public void onDestroy() {
        // Cancelling before teardown stops onTick and onFinish from touching this activity's views
        // once it is destroyed.
        if (readRiskTimer != null) {
            readRiskTimer.cancel();
            readRiskTimer = null;
        }
        super.onDestroy();
    }

    /**
     * 注销弹窗同意时操作
     */

    public void startLogoffVerification() {

        if (phoneNumber != null || "".equals(phoneNumber)) {
            //（获取随机数并获取sendsms_token）
            fetchRandom();
        }

    }

    /**
     * 判断本机号码是否绑定了手机号
     */
    public final void checkBindingMobile() {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.loadAccount(context).getUid());
        params.put("sessionid", App.loadAccount(context).getSessionid());
        String url = App.apiBaseUrl + "/setting/isBindingMobile";
        // The reply comes back under index 3 and decides whether to show the bind dialog or the
        // deletion reminder.
        requestApiWithIndex(url, "【设置】判断是否绑定电话", params, 3);
    }

    /**
     * 获取注销协议内容
     */
    public void loadLogoffAgreement() {
        HashMap<String, String> params = new HashMap<>();
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("uid", App.loadAccount(context).getUid());
        String url = App.apiBaseUrl + "/setting/getLogoffAgreement";
        requestApiWithIndex(url, "【设置】获取注销协议", params, 291);
    }

    /**
     * 发送注销短信验证码
     */
    public final void sendSmsCode(String phoneNumber) {
        HashMap<String, String> params = new HashMap<>();
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("uid", App.loadAccount(context).getUid());
        // sendsmsToken must already hold the value from fetchRandom's reply; this holds because
        // the index 5 branch is what calls this method.
        params.put("sendsms_token", sendsmsToken);
        params.put("mobile", phoneNumber);
        params.put("market", App.market);
        showLoading(false);
        String url = App.apiBaseUrl + "/setting/logoffSendsms";
        // The reply comes back under index 8, which opens the code-entry screen when errcode is 0.
        requestApiWithIndex(url, "【设置】注销账号短信验证_第三步_发送短信验证码", params, 8);
    }

    /**
     * 注销账号获取Random
     */
    public final void fetchRandom() {
        HashMap<String, String> params = new HashMap<>();
        // The device's IP is sent along with the session, and the reply is handled under index 5.
        params.put("ip", NetworkUtils2.getIpAddress());
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("uid", App.loadAccount(context).getUid());
        String url = App.apiBaseUrl + "/setting/logoffGetRandom";
        requestApiWithIndex(url, "【设置】注销账号_第一步_获取random", params, 5);
    }

    public void initViews() {
        countdownText = findViewById(R.id.tv_readRisk1);
        readRiskLink = findViewById(R.id.tv_readRisk2);
        readRiskLink.setOnClickListener(this);

        promptWebView = findViewById(R.id.promptContent);
        // The timer runs 60000 ms in 1000 ms ticks; each tick shows whole seconds by integer
        // division, so 45300 ms left is shown as "(45S)".
        readRiskTimer = new CountDownTimer(60000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                countdownText.setText(getResources().getString(R.string.readRisk) + "(" + millisUntilFinished / 1000 + "S)");
            }

            @Override
            public void onFinish() {
                // Only after the full minute does the clickable link replace the countdown text,
                // so the deletion flow cannot start earlier.
                readRiskLink.setVisibility(View.VISIBLE);
                countdownText.setVisibility(View.GONE);
            }
        }.start();
    }

    /**
     * 提示绑定手机号弹窗
     */
    public final void showBindPhoneDialog() {
        // Centered, full-width, content-height dialog shown when the account has no bound phone.
        final Dialog dialog = new Dialog(DestroyAccountActivity.this, R.style.dialog_style);
        final View upgradeVipDialog = LayoutInflater.from(DestroyAccountActivity.this).inflate(R.layout.act_bind_phone_dialog, null);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        window.getDecorView().setBackgroundColor(Color.TRANSPARENT);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        // 取消
        upgradeVipDialog.findViewById(R.id.sevaluate_leave).setOnClickListener(v -> {
            // Cancelling opens settings and also leaves this screen.
            startActivity(new Intent(DestroyAccountActivity.this, SetUpActivity.class));
            onBackPressed();
            dialog.dismiss();
        });

        // 去绑定手机号
        upgradeVipDialog.findViewById(R.id.evaluate_evaluate).setOnClickListener(v -> {
            // Only the dialog is closed, so this activity stays underneath for the user to return
            // to after binding.
            startActivity(new Intent(DestroyAccountActivity.this, BindTelPhoneNumActivity.class));
            dialog.dismiss();
        });

        dialog.setContentView(upgradeVipDialog);
        dialog.show();
    }

    /**
     * 注销提醒弹窗
     */
    public final void showLogoutReminderDialog() {
        final Dialog dialog = new Dialog(DestroyAccountActivity.this, R.style.dialog_style);
        final View upgradeVipDialog = LayoutInflater.from(DestroyAccountActivity.this).inflate(R.layout.act_logout_reminder_dialog, null);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        window.getDecorView().setBackgroundColor(Color.TRANSPARENT);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        // 确认注销
        upgradeVipDialog.findViewById(R.id.sevaluate_leave).setOnClickListener(v -> {
            // Confirming starts the random and SMS request chain, using the phoneNumber stored by
            // the binding check.
            startLogoffVerification();
            dialog.dismiss();
        });

        // 返回设置
        upgradeVipDialog.findViewById(R.id.evaluate_evaluate).setOnClickListener(v -> {
            // This opens settings but, unlike the bind dialog's cancel, does not leave this
            // activity.
            startActivity(new Intent(DestroyAccountActivity.this, SetUpActivity.class));
            dialog.dismiss();
        });

        dialog.setContentView(upgradeVipDialog);
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_readRisk2) {
            //判断是否绑定了手机
            checkBindingMobile();
        }
    }

    @Override
    public void onJsonSuccess(JSONObject json, int index) {
        super.onJsonSuccess(json, index);
        if (index == 291) {

            // optString gives an empty string for missing keys, and an errmsg of exactly "ok" is
            // the only success case.
            String agreement = json.optString("agreement");
            String errmsg = json.optString("errmsg");
            if ("ok".equals(errmsg)) {
                promptWebView.getSettings().setDefaultTextEncodingName("UTF -8");
                promptWebView.loadDataWithBaseURL(null, agreement, "text/html", "UTF-8", null);
            } else {
                CustomToast.makeToast(getApplicationContext(), "数据加载失败~", Toast.LENGTH_SHORT).show();
            }
        } else if (index == 3) {  //判断是否绑定了手机号
            // optInt returns 0 for a missing errcode, so an absent code follows the success path;
            // a nonzero errcode shows nothing.
            int errcode = json.optInt("errcode");
            String mobile = json.optString("mobile");
            if (errcode == 0) {
                //未绑定
                if (mobile == null || "" == mobile || "".equals(mobile)) {
                    showBindPhoneDialog();
                } else {
                    //已绑定手机号
                    if (App.loadAccount(context).getTel().equals(mobile)) {
                        phoneNumber = mobile;
                        showLogoutReminderDialog();

                    } else {
                        CustomToast.makeToast(context, "手机号不匹配", Toast.LENGTH_LONG).show();
                    }


                }
            }
        } else if (index == 5) { //获取随机数

            int errcode = json.optInt("errcode");
            if (errcode == 0) {
                randomCode = json.optString("random");
                sendsmsToken = json.optString("sendsms_token");
                // Chains straight into step three with the stored phoneNumber and the token just
                // saved.
                sendSmsCode(phoneNumber);
            } else {
                // Every nonzero errcode from this step shows this same message.
                CustomToast.makeToast(context, "该账号已经绑定其他账号，请先解绑", Toast.LENGTH_LONG).show();
            }
        } else if (index == 8) { //注销账号跳转

            //发送验证码
            int errcode = json.optInt("errcode");
            if (errcode == 0) {
                serverMessage = json.optString("message");
                verifyCode = json.optString("code");
                // Passes the number, the returned code, the token and an action tag to
                // GetSettingCodeActivity, which continues verification; this activity is not
                // finished.
                Intent intent = new Intent(this, GetSettingCodeActivity.class);
                intent.putExtra("telphone", phoneNumber);
                intent.putExtra("code", verifyCode);
                intent.putExtra("sendsms_token", sendsmsToken);
                intent.putExtra("actionType", "ACTIONID_CHECKSMS");
                startActivity(intent);
                CustomToast.makeToast(context, "验证码发送成功", Toast.LENGTH_LONG).show();
            } else {
                // On failure the server's message is shown as it is.
                serverMessage = json.optString("message");
                CustomToast.makeToast(context, serverMessage, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
