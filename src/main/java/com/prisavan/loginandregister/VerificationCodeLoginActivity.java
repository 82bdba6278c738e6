/*
 * Drives the SMS sign-in and registration step: shows the intent's phone number in three groups,
 * runs a 60-second resend countdown, and checks the typed code with the server. Resending is a
 * chain: the send-code view calls requestRandom; its success stores random and sendsms_token and
 * calls requestSendSms, whose success restarts the countdown. Completing the code view calls
 * requestCheckSms. Its success saves the Account and login prefs, then loadHomeCourses gets
 * messageHandler, and handleOtherMessage for 1824 opens ChooseUserMessageActivity or MainActivity,
 * depending on userSaleInfo. The handler field owns the countdown and must be cleared in
 * onDestroy.
 */
package com.prisavan.loginandregister;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.talnono.R;

import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.activities.BaseApiActivity;
import com.prisavan.activities.ChooseUserMessageActivity;
import com.prisavan.activities.MainActivity;
import com.prisavan.bean.Account;
import com.prisavan.bean.HomeSelectCourse;
import com.prisavan.view.VerifyCodeView;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.ui.CustomToast;
import app.util.ApiParams;
import app.util.AppLog;
import app.util.NetworkUtils2;
import app.util.PermissionUtil;
import app.util.PrefsStore;
import app.util.VolleyHttpUtil;

/**
 * 注册登录验证码界面
 *
 * @Params code 验证码
 * @Params telphone 手机号
 * @Params message 提示信息
 */
public class VerificationCodeLoginActivity extends BaseApiActivity implements View.OnClickListener {

    private String telphone;
    /**
     * Initially the intent's code extra. A successful send replaces it with the response's code,
     * and completed input replaces it again with the typed digits sent as yzm.
     */
    private String code;
    private String random;
    /**
     * Filled together with random by onRandomResponse; requestSendSms sends it and depends on it
     * being set first.
     */
    private String sendsmsToken;
    private VerifyCodeView verifyCodeView;
    private TextView time60Tv;
    private TextView phone1Tv, phone2Tv, phone3Tv;
    private TextView sendCodeView;
    private TextView messageTv;
    private TextView countdownText;
    private String message;
    private PrefsStore prefs;
    /**
     * Seconds left on the timer. It is reset to 60 when it runs out, so a later resend starts a
     * full countdown.
     */
    private int countdown = 60;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.com_entermessage_codelogin_layout);
        prefs = new PrefsStore(context, null, 0);
        Intent intent = getIntent();
        code = intent.getStringExtra("code");
        telphone = intent.getStringExtra("telphone");
        message = intent.getStringExtra("message");
        // initViews may call finish() and return early when no phone number was passed; the lines
        // after it still run, because the views are already looked up.
        initViews();
        if (message != null) {
            messageTv.setText(message);
        }
        setInputListener();
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @SuppressWarnings("deprecation")
        @SuppressLint("SetTextI18n")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // One tick per second. Starting from 60, ticks show 59 down to 1; the tick that
                // reaches 0 resets countdown to 60 and shows the send-code view, so the now hidden
                // timer text reads 60.
                case 1:
                    countdown--;
                    // The next tick is queued only while time remains. At 0 the chain stops until
                    // onSendCodeResponse queues a new first tick.
                    if (countdown > 0) {
                        android.os.Message msg1 = handler.obtainMessage(1);
                        handler.sendMessageDelayed(msg1, 1000);
                    } else {
                        messageTv.setText("");
                        messageTv.setTextColor(getResources().getColor(R.color.gd12513));
                        messageTv.setVisibility(View.VISIBLE);
                        //显示获取验证码
                        sendCodeView.setVisibility(View.VISIBLE);
                        time60Tv.setVisibility(View.GONE);
                        countdownText.setVisibility(View.GONE);
                        countdown = 60;
                    }
                    time60Tv.setText("" + countdown);
                    break;
            }
            // super.handleMessage runs for every message, ticks included.
            super.handleMessage(msg);
        }
    };

    @SuppressLint("SetTextI18n")
    private void initViews() {
        verifyCodeView = findViewById(R.id.verify_code_view);
        messageTv = findViewById(R.id.loginmessage_tv);
        sendCodeView = findViewById(R.id.send_Code);
        countdownText = findViewById(R.id.countdown_text);
        time60Tv = findViewById(R.id.time_60_tv);
        phone1Tv = findViewById(R.id.phone1_tv);
        phone2Tv = findViewById(R.id.phone2_tv);
        phone3Tv = findViewById(R.id.phone3_tv);


        // A null or empty telphone is read again from the same extra. If it is still missing or
        // empty, the user is asked to re-enter the number and the screen finishes before any text
        // is set or the countdown starts.
        if (telphone == null) {
            Intent intent = getIntent();
            String str = intent.getStringExtra("telphone");
            if (str == null || str.isEmpty()) {
                Toast.makeText(context, "请重新输入手机号", Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
            telphone = getIntent().getStringExtra("telphone");
        } else if (telphone.isEmpty()) {
            Intent intent = getIntent();
            String str = intent.getStringExtra("telphone");
            if (str.isEmpty()) {
                Toast.makeText(context, "请重新输入手机号", Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
            telphone = getIntent().getStringExtra("telphone");
        }
        // Requires at least 11 characters; "12345678901" becomes "123 ", "4567 ", "8901 ".
        phone1Tv.setText(telphone.substring(0, 3) + " ");
        phone2Tv.setText(telphone.substring(3, 7) + " ");
        phone3Tv.setText(telphone.substring(7, 11) + " ");


        //监听倒计时和发送验证码

        sendCodeView.setOnClickListener(this);
        // Starts the first countdown as soon as the views are ready; onDestroy removes it.
        handler.sendEmptyMessageDelayed(1, 1000);
    }

    @Override
    public void onDestroy() {
        // Removes queued ticks and posted error updates so they don't touch views after
        // destruction.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void initStatusBar() {
        super.initStatusBar();
        if (!PermissionUtil.setStatusBarLightMode(this, true)) {
            // If light status-bar mode cannot be applied, a fixed status-bar colour is set
            // instead.
            PermissionUtil.setStatusBarColor(this, 1426063360);
        }
    }


    public void onClick(View view) {
        int viewId = view.getId();
        // The back id closes the screen. send_Code starts the resend chain, which reaches
        // requestSendSms only if the random request succeeds.
        if (viewId == R.id.gobcak_iv) {
            finish();
        } else if (viewId == R.id.send_Code) {
            requestRandom();//重新获取验证码
        }
    }


    /**
     * 请求服务器获取一个新的random值
     */
    private void requestRandom() {
        Map<String, String> params = new HashMap<>();
        // Only the device IP is sent; the response supplies random and sendsms_token.
        params.put("ip", NetworkUtils2.getIpAddress());

        VolleyHttpUtil.sendPostRequest(context, className,
                App.baseUrl + "/userInfo/getrandom",
                "【登录_注册】短信注册登录验证_第一步_获取random", params,
                response -> onRandomResponse(response),
                error -> onRandomError(error));
    }

    /**
     * 处理获取random的结果，成功后发送验证码
     *
     * @param response 返回的json串
     */
    private void onRandomResponse(String response) {
        try {
            JSONObject json = new JSONObject(response);
            // getInt throws if errcode is missing, which lands in the catch and shows the user
            // nothing.
            int code = json.getInt("errcode");
            if (code == 0) {                // 获取random成功
                random = json.optString("random");
                sendsmsToken = json.optString("sendsms_token");
                // The SMS request needs the token just stored, so it is made only from here.
                requestSendSms(telphone);
            } else {
                showToast(R.string.network_error);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void onRandomError(VolleyError error) {
        // A failed random request stops the chain. No loading dialog was shown for it, so none is
        // dismissed.
        showToast(R.string.network_error);
    }

    /**
     * 发送验证码
     *
     * @param phone 手机号
     */
    private void requestSendSms(String phone) {
        Map<String, String> params = new HashMap<>();
        params.put("sendsms_token", sendsmsToken);
        params.put("mobile", phone);
        params.put("market", App.market);
        // The loading dialog is dismissed in both onSendCodeResponse and onSendCodeError.
        showLoading(false);
        VolleyHttpUtil.sendPostRequest(context, className, App.baseUrl + "/userInfo/sendsms", "【登录_注册】短信注册验证_第三步_发送短信验证码", params,
                response -> onSendCodeResponse(response),
                error -> onSendCodeError(error));
    }

    /**
     * 获取验证码反馈结果
     *
     * @param response 返回的json串
     */
    private void onSendCodeResponse(String response) {
        dismissDialogs();
        try {
            JSONObject json = new JSONObject(response);
            // The default of -1 makes a response without errcode an error, unlike the plain optInt
            // in onCheckResponse.
            int ecode = json.optInt("errcode", -1);
            String message = json.optString("errmsg");

            if (ecode == 0) {
                // The returned code overwrites the field, and the typed input replaces it again
                // before the check.
                code = json.optString("code");
                messageTv.setText("");
                messageTv.setTextColor(getResources().getColor(R.color.gd12513));
                messageTv.setVisibility(View.GONE);
                time60Tv.setVisibility(View.VISIBLE);
                countdownText.setVisibility(View.VISIBLE);
                //隐藏获取验证码
                sendCodeView.setVisibility(View.GONE);
                // After a finished run countdown is back at 60, so this first tick starts a fresh
                // 60 s; this is the only place ticks restart after the first run.
                handler.sendEmptyMessageDelayed(1, 1000);
                CustomToast.makeToast(context, "验证码发送成功", Toast.LENGTH_LONG).show();
            } else {
                AppLog.debug(className, "onResponse: message============" + message);
                // The server's errmsg is logged and shown as is.
                CustomToast.makeToast(context, message, Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void onSendCodeError(VolleyError error) {
        dismissDialogs();
        showToast(R.string.network_error);
    }

    /**
     * 校验短信验证码并完成注册和登录操作
     */
    private void requestCheckSms() {

        Map<String, String> params = new HashMap<>();
        params.put("mobile", telphone);
        params.put("from", "androidapp");
        // code holds the typed input at this point, because onInputComplete sets it just before
        // calling here.
        params.put("yzm", code);
        params.put("market", App.market);
        params.put("ip", NetworkUtils2.getIpAddress());

        // The common user parameters are merged last, so a key they share with the ones above
        // overwrites it.
        params.putAll(ApiParams.createUserParams(this));


        showLoading(false);
        VolleyHttpUtil.sendPostRequest(context, className,
                App.baseUrl + "/userInfo/checksms",
                "【登录_注册】短信注册验证_第四步_验证短信验证码并注册登录", params,
                response -> onCheckResponse(response),
                error -> onCheckError(error));
    }

    /**
     * 验证短信验证码结果处理
     *
     * @param response JSON字符串
     */
    private void onCheckResponse(String response) {
        dismissDialogs();
        try {
            JSONObject json = new JSONObject(response);
            // optInt gives 0 when errcode is absent, so such a response counts as success.
            int ecode = json.optInt("errcode");
            int isBindWx = json.optInt("isBindWx");
            String emMessage = json.optString("errmsg");
            if (ecode == 0) {
                Gson gson = new Gson();
                // The whole response object is mapped to Account, so Account's fields are filled
                // from the top-level response keys.
                Account account = gson.fromJson(json.toString(), Account.class);
                if (account.getNewRegister() != null) {
                    if ("1".equals(account.getNewRegister())) {

                    }
                }
                App.saveAccount(context, account);
                //正常账号
                App.isDebugBuild = false;
                PrefsStore.Editor editor = prefs.edit();
                editor.putBoolean("login_state", true);
                // App.isDebugBuild was set to false just above, so isTryLogin is stored as false.
                editor.putBoolean("isTryLogin", App.isDebugBuild);
                String appAccount = json.toString();
                editor.putString("app_account", appAccount);
                // 存储用户信息
                editor.putString("account_user", account.getUsername());
                editor.putString("account_pwd", account.getPwd());
                editor.putString("sessionid", account.getSessionid());
                editor.putString("isNewRegister", account.getIsNewRegister());
                // userSaleInfo is only ever written true here, for a new user; handleOtherMessage
                // reads it to pick the next screen.
                if(account.getIsNewRegister() != null) {
                    if (account.getIsNewRegister().equals("1")) {
                        //1是新用户
                        editor.putBoolean("userSaleInfo", true);
                    }
                }
                editor.apply();

                // Prefs are applied before the courses load, so the flag is stored by the time
                // 1824 is handled.
                ShortMessageLoginActivity.loadHomeCourses(context, messageHandler);
            } else {
                // The error text is applied through the handler, on the thread that created it.
                handler.post(() -> showCheckError(ecode, emMessage));
            }
        } catch (JSONException e) {
            // A malformed response is only printed: loading is already dismissed, but no message
            // is shown.
            e.printStackTrace();
        }
    }

    private void onCheckError(VolleyError error) {
        dismissDialogs();
        showToast(R.string.network_error);
    }

    @Override
    public void handleOtherMessage(Message msg) {
        switch (msg.what) {
            // 1824 is acted on only when msg.obj is set, and the cast assumes a HomeSelectCourse.
            // The course is stored as JSON under App_category and also passed as an extra.
            case 1824:
                if (null != msg.obj) {
                    HomeSelectCourse homeSelectCourse = (HomeSelectCourse) msg.obj;
                    PrefsStore prefsStore = new PrefsStore(context, null, 0);
                    PrefsStore.Editor editor = prefsStore.edit();
                    editor.putString("App_category", new Gson().toJson(homeSelectCourse));
                    editor.apply();

                    // True sends the user to ChooseUserMessageActivity with act=main; otherwise
                    // they go to MainActivity. This activity is not finished here.
                    if (prefsStore.getBoolean("userSaleInfo", false)) {
                        Intent intent1 = new Intent(context, ChooseUserMessageActivity.class);
                        intent1.putExtra("act", "main");
                        intent1.putExtra("homeSelectCourse", new Gson().toJson(homeSelectCourse));
                        context.startActivity(intent1);
                    } else {
                        Intent intent1 = new Intent(context, MainActivity.class);
                        intent1.putExtra("homeSelectCourse", new Gson().toJson(homeSelectCourse));
                        context.startActivity(intent1);

                    }
                }
                break;
            default:
                super.handleOtherMessage(msg);
                break;
        }
    }

    private void setCode(String code) {
        this.code = code;
    }

    private void setInputListener() {
        verifyCodeView.setInputCompleteListener(new VerifyCodeView.InputCompleteListener() {
            @Override
            public void onInputComplete() {
                setCode(getVerifyCodeView().getEditContent());
                // Each completion reported by the view sends a check with the digits typed at that
                // moment.
                requestCheckSms();
            }

            @Override
            public void onInputIncomplete() {
            }
        });
    }

    private void showCheckError(int code, String message) {
        // 40002 always means a wrong code here, whatever errmsg says. An errmsg exactly equal to
        // either server-exception text is replaced by the unknown_error string, and anything else
        // is shown as sent.
        if (code == 40002) {
            messageTv.setText("验证码输入错误！");
        } else if("服务器异常！".equals(message) || "服务器异常".equals(message)){
            messageTv.setText(getResources().getString(R.string.unknown_error));
        } else {
            messageTv.setText(message);
        }
        messageTv.setTextColor(getResources().getColor(R.color.gd12513));
        messageTv.setVisibility(View.VISIBLE);
    }

    private VerifyCodeView getVerifyCodeView() {
        return verifyCodeView;
    }

}
