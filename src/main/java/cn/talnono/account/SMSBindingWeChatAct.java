/*
 * Binds a third-party account, identified by the openid and unionid received in the Intent, to a
 * mobile number in three signed server steps, then loads the user's courses and opens the main
 * screen. Tapping the code button validates the number and calls step 1, which returns a token. A
 * successful step 1 triggers step 2, which sends the SMS code and starts a 60-second resend
 * countdown. The login button runs step 3 with the entered code and the same token. On success the
 * account is saved and three course requests run one after another, chained through onJsonResult
 * and onMessage, before MainAct starts and every registered activity is finished.
 */
package cn.talnono.account;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.prisavan.App;
import cn.talnono.AppKeys;
import cn.talnono.R;
import com.prisavan.bean.Account;
import cn.talnono.main.BaseActivity;
import cn.talnono.main.LogInActivity;
import cn.talnono.main.MainAct;
import app.ui.CustomToast;

import com.alibaba.cloudapi.sdk.enums.HttpMethod;
import com.alibaba.cloudapi.sdk.enums.ParamPosition;
import com.alibaba.cloudapi.sdk.model.ApiCallback;
import com.alibaba.cloudapi.sdk.model.ApiRequest;
import com.alibaba.cloudapi.sdk.model.ApiResponse;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimerTask;

import org.json.JSONObject;

import app.net.CloudApiClient;
import app.util.ApiRequestFactory;
import app.util.CourseListParser;
import app.util.HexDigest;
import app.util.Logger;
import app.util.NetworkUtils2;
import app.util.PermissionUtil;
import app.util.AppUtils;

public class SMSBindingWeChatAct extends BaseActivity implements View.OnClickListener {

    private Button btnCode, btnLogin;
    private EditText etMobile, etCode;
    /**
     * Filled from the launching Intent in readIntentExtras; openid, unionid and nick are sent in
     * step 1, and openid and unionid are saved to preferences after a successful bind.
     */
    private String openid, unionid, headImgUrl, nick;
    /**
     * countdown holds the seconds left before another code can be requested; isRegister keeps the
     * isregister flag from the step 1 response.
     */
    private int countdown, isRegister;
    private String token, mobile;

    /**
     * Set by the two text watchers; the login button is enabled only while both are true.
     */
    private boolean mobileValid = false, codeValid = false;

    private SharedPreferences prefs;

    private final int runState = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sms_bingingwechat);

        App.registerActivity(this);

        prefs = PreferenceManager.getDefaultSharedPreferences(appContext);

        initViews();
        readIntentExtras(getIntent());
    }

    @Override
    public void initWindow() {
        super.initWindow();
        // Falls back to a fixed status bar colour when light status bar mode cannot be set.
        if (!PermissionUtil.setStatusBarLightMode(this, true)) {
            PermissionUtil.setStatusBarColor(this, 1426063360);
        }
    }

    private void readIntentExtras(Intent intent) {
        openid = intent.getStringExtra("openid");
        unionid = intent.getStringExtra("unionid");
        headImgUrl = intent.getStringExtra("headimgurl");
        nick = intent.getStringExtra("nick");
    }

    private void initViews() {
        TextView textview = (TextView) findViewById(R.id.tvTitle_layout_login_title);

        findViewById(R.id.bkw_login_back).setOnClickListener(this);

        etMobile = (EditText) findViewById(R.id.etMobile_act_sms_login);
        etCode = (EditText) findViewById(R.id.etCode_act_sms_login);
        btnCode = (Button) findViewById(R.id.btnCode_act_sms_login);
        // The selected state marks whether the mobile field has any text; the text watcher below
        // keeps it in step.
        btnCode.setSelected(false);
        btnCode.setOnClickListener(this);
        btnLogin = (Button) findViewById(R.id.btnLogin_act_sms_login);
        btnLogin.setOnClickListener(this);

        // Login stays disabled until both the mobile and the code fields are non-empty.
        btnLogin.setEnabled(false);

        //点击x 清除文本框
        findViewById(R.id.image_clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etMobile.setText("");
            }
        });
        etMobile.addTextChangedListener(new TextWatcher() {//监听
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only emptiness is checked while typing; the number format is checked later, when
                // a button is tapped.
                if(TextUtils.isEmpty(s)){//没输入内容
                    btnCode.setSelected(false);
                    findViewById(R.id.image_clear).setVisibility(View.GONE);
                    mobileValid = false;
                }else{
                    btnCode.setSelected(true);
                    findViewById(R.id.image_clear).setVisibility(View.VISIBLE);
                    mobileValid = true;
                }

                // Both watchers repeat this check, so the login button follows whichever field
                // changed last.
                if (mobileValid && codeValid) {
                    btnLogin.setEnabled(true);
                    btnLogin.setBackgroundResource(R.drawable.bkw_loginbtn_shape);
                } else {
                    btnLogin.setEnabled(false);
                    btnLogin.setBackgroundResource(R.drawable.bkw_loginbtn_unshape);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        etCode.addTextChangedListener(new TextWatcher() {//监听
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(TextUtils.isEmpty(s)){//没输入内容
                    codeValid = false;
                }else{
                    codeValid = true;
                }
                if (mobileValid && codeValid) {
                    btnLogin.setEnabled(true);
                    btnLogin.setBackgroundResource(R.drawable.bkw_loginbtn_shape);
                } else {
                    btnLogin.setEnabled(false);
                    btnLogin.setBackgroundResource(R.drawable.bkw_loginbtn_unshape);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bkw_login_back:
                finish();
                break;
            case R.id.btnCode_act_sms_login:
                validateMobileAndSend();
                break;
            case R.id.btnLogin_act_sms_login:
                onLoginClicked();
                break;
        }
    }


    private void validateMobileAndSend() {
        mobile = etMobile.getText().toString().trim();
        // The number is rejected here, before any request is built, so step 1 only ever receives a
        // well-formed number.
        if (!AppUtils.isMobileNumber(mobile)) {
            CustomToast.makeText(appContext, R.string.cell_phone_number_error,
                    Toast.LENGTH_SHORT).show();

            return;
        }

        requestSmsCode();
    }


    private void requestSmsCode() {
        ApiRequest apiRequest =
                new ApiRequest(HttpMethod.POST_FORM, "/bindinguser_step1");
        apiRequest = ApiRequestFactory.create("/bindinguser_step1");
        apiRequest.addParam("source", "1", ParamPosition.BODY, false);
        // The channel number is read from the manifest meta-data; if the package lookup fails, the
        // market parameter is left out and the request is still sent.
        try {
            int market = getPackageManager().
                    getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData.getInt("BANGKAO_CHANNEL");
            apiRequest.addParam("market", String.valueOf(market), ParamPosition.BODY, false);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        apiRequest.addParam("from", "androidapp", ParamPosition.BODY, false);
        apiRequest.addParam("ip", NetworkUtils2.getIpAddress(), ParamPosition.BODY, false);


        // Steps 1, 2 and 3 each send a fresh nonce, a timestamp in whole seconds (milliseconds
        // divided by 1000) and a signature built from both plus the app token.
        String nonce = AppUtils.randomCode();
        apiRequest.addParam("nonce", nonce, ParamPosition.BODY, false);
        String timestamp = String.valueOf(new Date().getTime() / 1000);
        apiRequest.addParam("timestamp", timestamp, ParamPosition.BODY, false);
        apiRequest.addParam("signature", buildSignature(AppKeys.token, timestamp, nonce), ParamPosition.BODY, false);


        apiRequest.addParam("openid", openid, ParamPosition.BODY, false);
        apiRequest.addParam("unionid", unionid, ParamPosition.BODY, false);
        apiRequest.addParam("mobile", mobile, ParamPosition.BODY, false);
        apiRequest.addParam("appid", AppKeys.wxAppId, ParamPosition.BODY, false);
        apiRequest.addParam("wx_nickname", nick, ParamPosition.BODY, false);
        apiRequest.addParam("appid", AppKeys.wxAppId, ParamPosition.BODY, false);

        CloudApiClient.getInstance().sendRequest(apiRequest, new ApiCallback() {

            @Override
            public void onFailure(ApiRequest request, Exception e) {
                // The network callbacks are not assumed to run on the UI thread, so each toast is
                // posted to messageHandler.
                dismissLoading();
                e.printStackTrace();
                messageHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        CustomToast.makeText(appContext, R.string.network_error, Toast.LENGTH_SHORT).show();
                    }
                });
            }


            @Override
            public void onResponse(ApiRequest request, ApiResponse response) {
                dismissLoading();
                try {
                    String resultString = CloudApiClient
                            .readResponse(response, request);
                    JSONObject json = new JSONObject(resultString);
                    int errcode = json.optInt("errcode");
                    // On a non-zero errcode the server's message is shown and the token stays
                    // unset, so steps 2 and 3 never run for this attempt.
                    if (errcode != 0) {
                        final String errmsg = json.optString("errmsg");
                        messageHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // An empty errmsg falls back to the generic bad-number message.
                                if (TextUtils.isEmpty(errmsg)) {
                                    CustomToast.makeText(appContext, R.string.cell_phone_number_error,
                                            Toast.LENGTH_SHORT).show();
                                } else {
                                    CustomToast.makeToast(appContext, errmsg, Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                        return;
                    }
                    // The token is the only link between the steps: step 2 and step 3 both send it
                    // back.
                    token = json.optString("token");
                    isRegister = json.optInt("isregister");
                    messageHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Step 2 runs only after step 1 succeeds and is posted so it starts
                            // from the handler's thread.
                            requestVerifyCode();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });
    }


    private void requestVerifyCode() {
        ApiRequest apiRequest =
                new ApiRequest(HttpMethod.POST_FORM, "/bindinguser_step2");
        //获取验证码
        apiRequest.addParam("token", token, ParamPosition.BODY, false);
        String nonce = AppUtils.randomCode();
        apiRequest.addParam("nonce", nonce, ParamPosition.BODY, false);
        String timestamp = String.valueOf(new Date().getTime() / 1000);
        apiRequest.addParam("timestamp", timestamp, ParamPosition.BODY, false);
        apiRequest.addParam("signature", buildSignature(AppKeys.token, timestamp, nonce), ParamPosition.BODY, false);
        apiRequest.addParam("mobile", mobile, ParamPosition.BODY, false);


        CloudApiClient.getInstance().sendRequest(apiRequest, new ApiCallback() {

            @Override
            public void onFailure(ApiRequest request, Exception e) {
                dismissLoading();
                e.printStackTrace();
                messageHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        CustomToast.makeText(appContext, R.string.network_error, Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(ApiRequest request, ApiResponse response) {
                dismissLoading();
                try {
                    String resultString = CloudApiClient.readResponse(response, request);
                    JSONObject json = new JSONObject(resultString);
                    int errcode = json.optInt("errcode");
                    json.optString("");
                    // Only success is reported here; a non-zero errcode shows nothing, and the
                    // countdown below still runs.
                    if (errcode == 0) {
                        messageHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                CustomToast.makeText(appContext, R.string.verification_code_send,
                                        Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });
        // The countdown starts as soon as the request is sent, without waiting for the reply. It
        // starts at 61 because the first tick runs at once and decrements first, so the button
        // first reads 60s.
        countdown = 61;
        // Ticks run once a second on messageHandler until updateCountdownText sees zero.
        messageHandler.post(countdownTask);
    }

    /**
     * The task is used only as a Runnable posted to messageHandler, never scheduled on a Timer.
     */
    private TimerTask countdownTask = new TimerTask() {

        @Override
        public void run() {
            // The next tick is queued before the decrement, so when countdown reaches 0 the
            // removeCallbacks call cancels that already-queued tick and the loop stops.
            messageHandler.postDelayed(this, 1000);
            --countdown;
            updateCountdownText();
        }
    };

    private void updateCountdownText() {
        // At zero the button is reset and re-enabled for a new request. The first tick shows 60,
        // and the sixty-first, about a minute later, lands here.
        if (countdown == 0) {
            btnCode.setText("获取验证码");
            btnCode.setEnabled(true);
            messageHandler.removeCallbacks(countdownTask);
        } else {
            // For example, countdown 42 gives the label "42s后重新获取".
            btnCode.setText(String.format("%ss后重新获取", countdown));
            btnCode.setEnabled(false);
        }
    }

    private void onLoginClicked() {
        String code = etCode.getText().toString().trim();
        // The mobile field is read again because it may have changed since the code was requested.
        mobile = etMobile.getText().toString().trim();
        if (!AppUtils.isMobileNumber(mobile)) {
            CustomToast.makeText(appContext, R.string.cell_phone_number_error,
                    Toast.LENGTH_SHORT).show();
            return;
        }
        // The code must pass AppUtils.isVerifyCode before step 3 is sent.
        if (!AppUtils.isVerifyCode(code)) {
            CustomToast.makeText(appContext, R.string.verification_code_error,
                    Toast.LENGTH_SHORT).show();
            return;
        }

        submitBinding(code);
    }

    private void submitBinding(String code) {
        ApiRequest apiRequest =
                new ApiRequest(HttpMethod.POST_FORM, "/bindinguser_step3");
        apiRequest.addParam("yzm", code, ParamPosition.BODY, false);
        apiRequest.addParam("token", token, ParamPosition.BODY, false);
        String nonce = AppUtils.randomCode();
        apiRequest.addParam("nonce", nonce, ParamPosition.BODY, false);
        String timestamp = String.valueOf(new Date().getTime() / 1000);
        apiRequest.addParam("timestamp", timestamp, ParamPosition.BODY, false);
        apiRequest.addParam("signature", buildSignature(AppKeys.token, timestamp, nonce), ParamPosition.BODY, false);
        apiRequest.addParam("logintype", "yzm", ParamPosition.BODY, false);

        CloudApiClient.getInstance().sendRequest(apiRequest, new ApiCallback() {

            @Override
            public void onFailure(ApiRequest request, Exception e) {
                dismissLoading();
                e.printStackTrace();
                messageHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        CustomToast.makeText(appContext, R.string.network_error, Toast.LENGTH_SHORT).show();
                    }
                });
            }


            @Override
            public void onResponse(ApiRequest request, ApiResponse response) {
                dismissLoading();
                try {
                    String resultString = CloudApiClient
                            .readResponse(response, request);
                    final JSONObject json = new JSONObject(resultString);
                    int errcode = json.optInt("errcode");
                    json.optString("errmsg");
                    Logger.error("阿里云 绑定失败", "" + errcode);
                    // Only errcode 0 counts as a successful bind; any other value is reported as a
                    // wrong code.
                    if (errcode == 0) {

                        messageHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                CustomToast.makeToast(appContext, "绑定成功", Toast.LENGTH_SHORT).show();
                                // The whole step 3 response is mapped onto Account by Gson, so the
                                // session id and uid come from its fields.
                                Account account = new Gson().fromJson(json.toString(), Account.class);

                                // Marks a logged-in state in default preferences and keeps openid
                                // and unionid for later logins; apply writes in the background.
                                SharedPreferences.Editor edit = prefs.edit();
                                edit.putString("sessionid", account.getSessionid());
                                edit.putBoolean("login_state", true);
                                edit.putBoolean("weixinlogin", true);
                                edit.putString("source", "1");
                                edit.putString("openid", openid);
                                edit.putString("unionid", unionid);
                                edit.apply();

                                // The account must be saved before loadMyCourses, because the
                                // course requests read the session id and uid back through
                                // App.getAccount.
                                App.saveAccount(appContext, account);
                                // Starts the course chain: code 1, then message 3, then code 3,
                                // then message 2, then code 2.
                                loadMyCourses();
                            }
                        });

                    } else {
                        messageHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                CustomToast.makeText(appContext, R.string.verification_code_error, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });

    }


    /**
     * First request of the chain, tagged with code 1 for onJsonResult; it asks for page 1 with a
     * page size of 100.
     */
    private void loadMyCourses() {
        ApiRequest request = new ApiRequest(HttpMethod.POST_FORM, "/mycourse_v3.1");
        request.addParam(
                "sessionid",
                App.getAccount(appContext).getSessionid(),
                ParamPosition.BODY, false);

        request.addParam(
                "uid",
                App.getAccount(appContext).getUid(),
                ParamPosition.BODY, false);

        request.addParam("pagesize", "100", ParamPosition.BODY, false);
        request.addParam("pagecurrent", "1", ParamPosition.BODY, false);

        requestApiWithCode(request, "javaapi", 1);
    }

    /**
     * Second request of the chain, sent when message 3 arrives; it shows the loading indicator and
     * is tagged with code 3.
     */
    private void loadSimpleCourses() {
        ApiRequest request = new ApiRequest(HttpMethod.POST_FORM, "/mycourse_simple");
        request.addParam(
                "sessionid",
                App.getAccount(appContext).getSessionid(),
                ParamPosition.BODY, false);

        request.addParam(
                "uid",
                App.getAccount(appContext).getUid(),
                ParamPosition.BODY, false);

        request.addParam("showall", "1", ParamPosition.BODY, false);
        showLoading(false);
        requestApiWithCode(request, "api", 3);
    }

    /**
     * The three values are sorted as strings, joined and hashed with SHA1. For example, token
     * "tok", timestamp "123" and nonce "xyz" sort to "123", "tok", "xyz", because digits order
     * before letters, giving the hash of "123tokxyz".
     */
    private static String buildSignature(String token, String timestamp, String nonce) {
        List<String> paramList = new ArrayList<String>();
        paramList.add(token);
        paramList.add(timestamp);
        paramList.add(nonce);
        Collections.sort(paramList);

        StringBuilder sb = new StringBuilder();
        for (String s : paramList) {
            sb.append(s);
        }

        return HexDigest.digest("SHA1", sb.toString());
    }

    /**
     * The cases run in the order 1, 3, 2, and each one starts the next step through a handler
     * message, so a parse failure is only printed and the chain still goes on.
     */
    @Override
    protected void onJsonResult(final JSONObject json, int code) {
        super.onJsonResult(json, code);
        switch (code) {
            case 3:
                try {
                    // A parse failure is only printed; message 2 is still sent, so the
                    // expired-course load always follows.
                    CourseListParser.loadMyCourses(appContext, json);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                messageHandler.sendEmptyMessage(2);
                break;
            case 2:
                // The last step is posted because it updates the UI and starts an activity.
                messageHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            CourseListParser.loadUnavailableCourses(appContext, json);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        dismissLoading();

                        Intent i = new Intent(appContext, MainAct.class);
                        startActivity(i);

                        // MainAct is started first and then every registered activity is closed,
                        // including this one, so MainAct becomes the only screen.
                        App.finishAllActivities();
                    }
                });
                break;
            case 1:
                // Both flags default to true when absent, and at most one is cleared per pass. On
                // a fresh install the wx flag is cleared first; the qq flag is cleared on a later
                // pass.
                boolean isWxFirstRunApp = prefs.getBoolean("wx_first_run", true);
                boolean isQQFirstRunApp = prefs.getBoolean("qq_first_run", true);
                try {
                    CourseListParser.loadAvailableCourses(appContext, json);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dismissLoading();
                if (isWxFirstRunApp) {
                    LogInActivity.firstRun = true;
                    prefs.edit().putBoolean("wx_first_run", false).apply();
                } else if (isQQFirstRunApp) {
                    LogInActivity.firstRun = true;
                    prefs.edit().putBoolean("qq_first_run", false).apply();
                }
                // Message 3 makes onMessage send the simple-course request.
                messageHandler.sendEmptyMessage(3);
                break;
            default:
                break;
        }
    }

    /**
     * Third request of the chain, sent when message 2 arrives; it is tagged with code 2, whose
     * result opens MainAct.
     */
    private void loadExpiredCourses() {
        ApiRequest request = new ApiRequest(HttpMethod.POST_FORM, "/mycourse_expired");
        request.addParam(
                "sessionid",
                App.getAccount(appContext).getSessionid(),
                ParamPosition.BODY, false);
        request.addParam(
                "uid",
                App.getAccount(appContext).getUid(),
                ParamPosition.BODY, false);
        request.addParam("pagesize", "100", ParamPosition.BODY, false);
        request.addParam("pagecurrent", "1", ParamPosition.BODY, false);
        requestApiWithCode(request, "api", 2);
    }

    @Override
    protected void onMessage(Message msg) {
        super.onMessage(msg);
        // Message numbers here are the ones sent from onJsonResult: 3 loads the simple course list
        // and 2 loads the expired course list.
        switch (msg.what) {
            case 2:
                loadExpiredCourses();
                break;
            case 3:
                loadSimpleCourses();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result code of 1 passes the returned userNb, userPwd and isExistUser on to the caller
        // with result code 2 and closes this screen.
        if (resultCode == 1) {
            Intent intent = new Intent();
            intent.putExtra("userNb", data.getStringExtra("userNb"));
            intent.putExtra("userPwd", data.getStringExtra("userPwd"));
            intent.putExtra("isExistUser", data.getStringExtra("isExistUser"));

            setResult(2, intent);
            finish();
        }
    }
}
