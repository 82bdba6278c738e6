/*
 * Shows the masked phone number from the launching intent and a 60-second countdown, then sends
 * the typed verification code with the intent's token to the third-party binding endpoint.
 * Completing the code view calls requestBind. A success response is parsed into an Account, saved
 * through App and PrefsStore, and then home courses are loaded with messageHandler.
 * handleOtherMessage receives message 1824 and opens ChooseUserMessageActivity or MainActivity,
 * depending on the stored userSaleInfo flag. The handler field drives the countdown and posted
 * error text, and onDestroy clears it.
 */
package com.prisavan.loginandregister;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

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

import app.util.PermissionUtil;
import app.util.PrefsStore;
import app.util.VolleyHttpUtil;

/**
 * 短信验证页面
 *
 * @Params telphone  手机号
 * @Params code      验证码
 * @Params message   提示信息
 * @Params token     绑定凭证
 */

public class VerificationCodeBindWXActivity extends BaseApiActivity implements View.OnClickListener {


    private ImageView backImage;
    /**
     * Must hold at least 11 characters: initViews slices it into 3-4-4 groups with no length or
     * null check.
     */
    private String telphone;
    /**
     * Starts as the intent's code extra and is replaced by the typed digits before requestBind
     * sends it as yzm.
     */
    private String code;
    private VerifyCodeView verifyCodeView;
    private TextView time60Tv;
    private TextView phone1Tv, phone2Tv, phone3Tv;
    private TextView sendCodeView;
    private TextView messageTv;
    private TextView countdownText;
    private String message;
    private PrefsStore prefs;
    /**
     * Seconds left on the on-screen timer. Only the handler's what==1 branch changes it, and this
     * class never resets it.
     */
    private int countdown = 60;
    //微信返回
    private String token;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.com_entermessage_layout);
        prefs = new PrefsStore(context, null, 0);
        Intent intent = getIntent();
        code = intent.getStringExtra("code");
        telphone = intent.getStringExtra("telphone");
        message = intent.getStringExtra("message");
        token = intent.getStringExtra("token");
        initViews();
        // The message extra is optional; without it messageTv keeps the layout's own text.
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
            // Each what==1 message is one tick. The first arrives 1 s after initViews, so 60 shows
            // as 59, then 58, and the chain ends when it reaches 0 about 60 s later.
            switch (msg.what) {
                case 1:
                    countdown--;
                    time60Tv.setText("" + countdown);
                    // The next tick is queued only while time remains, so at 0 the timer stops for
                    // good on this screen.
                    if (countdown > 0) {
                        Message msg1 = handler.obtainMessage(1);
                        handler.sendMessageDelayed(msg1, 1000);
                    } else {
                        // At 0 the code is shown as expired, and the send-code view replaces the
                        // timer; in this class that view only closes the screen.
                        messageTv.setText("验证码已过期，请返回重新输入");
                        messageTv.setTextColor(getResources().getColor(R.color.gd12513));
                        messageTv.setVisibility(View.VISIBLE);
                        //显示获取验证码

                        sendCodeView.setVisibility(View.VISIBLE);
                        time60Tv.setVisibility(View.GONE);
                        countdownText.setVisibility(View.GONE);


                    }
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    };

    @SuppressLint("SetTextI18n")
    private void initViews() {
        backImage = (ImageView) findViewById(R.id.gobcak_iv);
        messageTv = (TextView) findViewById(R.id.loginmessage_tv);
        sendCodeView = (TextView) findViewById(R.id.send_Code);
        countdownText = (TextView) findViewById(R.id.countdown_text);
        time60Tv = (TextView) findViewById(R.id.time_60_tv);
        phone1Tv = (TextView) findViewById(R.id.phone1_tv);
        phone2Tv = (TextView) findViewById(R.id.phone2_tv);
        phone3Tv = (TextView) findViewById(R.id.phone3_tv);


        // Example: telphone "12345678901" shows as "123 ", "4567 ", "8901 ". A shorter or null
        // number throws here.
        phone1Tv.setText(telphone.substring(0, 3) + " ");
        phone2Tv.setText(telphone.substring(3, 7) + " ");
        phone3Tv.setText(telphone.substring(7, 11) + " ");


        //监听倒计时和发送验证码

        sendCodeView.setOnClickListener(this);
        backImage.setOnClickListener(this);
        time60Tv = (TextView) findViewById(R.id.time_60_tv);
        verifyCodeView = (VerifyCodeView) findViewById(R.id.verify_code_view);
        // Starts the countdown; pairs with removeCallbacksAndMessages in onDestroy.
        handler.sendEmptyMessageDelayed(1, 1000);
    }

    @Override
    public void initStatusBar() {
        super.initStatusBar();
        // If light status-bar mode cannot be applied, a fixed status-bar colour is set instead.
        if (!PermissionUtil.setStatusBarLightMode(this, true)) {
            PermissionUtil.setStatusBarColor(this, 1426063360);
        }
    }

    @Override
    public void onDestroy() {
        // Drops pending ticks and posted error updates so none of them touch views after the
        // activity is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }


    public void onClick(View view) {
        int viewId = view.getId();
        // Both the back image and the send-code view end this screen; no new code is requested
        // from here.
        if (viewId == R.id.gobcak_iv) {
            finish();
        } else if (viewId == R.id.send_Code) {
            finish();
        }
    }

    private void requestBind() {
        Map<String, String> params = new HashMap<>(16);
        params.put("token", token);
        params.put("yzm", code);
        // The loading dialog is dismissed in both onBindResponse and onBindError.
        showLoading(false);
        VolleyHttpUtil.sendPostRequest(context, className,
                App.baseUrl + "/bindThird/bindinguser_step3",
                "【登录_注册】第三方登录_绑定示例账号_第三步", params,
                response -> onBindResponse(response),
                error -> onBindError(error));
    }

    //结果解析
    private void onBindResponse(String response) {
        dismissDialogs();
        try {
            JSONObject json = new JSONObject(response);
            // optInt gives 0 when errcode is absent, so such a response takes the success branch.
            int ecode = json.optInt("errcode");
            String emMessage = json.optString("errmsg");
            if (ecode == 0) {
                Gson gson = new Gson();
                // The whole response object is mapped to Account, so Account's fields are filled
                // from the top-level response keys.
                Account account = gson.fromJson(json.toString(), Account.class);
                String newRegister = account.getIsNewRegister();
                if ("1".equals(newRegister)) {

                }
                PrefsStore.Editor editor = prefs.edit();
                editor.putBoolean("login_state", true);
                App.saveAccount(context, account);
                //正常账号
                App.isDebugBuild = false;
                String appAccount = json.toString();
                editor.putString("app_account", appAccount);
                // App.isDebugBuild was just set to false, so isTryLogin is stored as false for
                // this login.
                editor.putBoolean("isTryLogin", App.isDebugBuild);
                // 存储用户信息
                editor.putString("account_user", account.getUsername());
                editor.putString("account_pwd", account.getPwd());
                editor.putString("sessionid", account.getSessionid());
                editor.putString("isNewRegister", account.getIsNewRegister());
                // userSaleInfo is only ever written true here, for a new user; it decides which
                // screen handleOtherMessage opens.
                if (account.getIsNewRegister() != null) {
                    if (account.getIsNewRegister().equals("1")) {
                        //1是新用户
                        editor.putBoolean("userSaleInfo", true);
                    }
                }
                editor.apply();
                // Prefs are applied before the courses load, so the userSaleInfo flag read in
                // handleOtherMessage is already stored.
                ShortMessageLoginActivity.loadHomeCourses(context, messageHandler);
            } else {
                // The error text is applied through the handler, on the thread that created it.
                handler.post(() -> showError(ecode, emMessage));
            }
        } catch (JSONException e) {
            // A malformed response is only printed: loading is already dismissed, but no message
            // is shown.
            e.printStackTrace();
        }
    }

    private void onBindError(VolleyError error) {
        dismissDialogs();
        showToast(R.string.network_error);
    }

    @Override
    public void handleOtherMessage(Message msg) {
        switch (msg.what) {
            // 1824 is acted on only when msg.obj is set, and the cast assumes a HomeSelectCourse.
            // The course is stored as JSON under App_category and also passed on as an extra.
            case 1824:
                if (null != msg.obj) {
                    HomeSelectCourse homeSelectCourse = (HomeSelectCourse) msg.obj;
                    PrefsStore prefsStore = new PrefsStore(context, null, 0);
                    PrefsStore.Editor editor=prefsStore.edit();
                    editor.putString("App_category",new Gson().toJson(homeSelectCourse));
                    editor.apply();
                    // True sends the user to ChooseUserMessageActivity with act=main; otherwise
                    // they go straight to MainActivity. This activity is not finished here.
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
                // The typed code replaces the intent's code before the bind request is built.
                setCode(getVerifyCodeView().getEditContent());
                requestBind();
            }

            @Override
            public void onInputIncomplete() {
            }
        });
    }


    //错误提示
    private void showError(int code, String message) {
        // 40002 together with a server-exception errmsg is reworded as a wrong-code prompt; any
        // other error shows errmsg as sent.
        if (code == 40002 && message.contains("服务器异常")) {
            messageTv.setText("验证码输入错误，请重新输入~");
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
