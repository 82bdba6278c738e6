/*
 * Runs the SMS check for changing the exam period. The screen shows the account's masked phone
 * number. The send button posts the intent's token to the send-code endpoint and starts a
 * countdown that re-posts timerTask on a Handler once a second. The confirm button posts the typed
 * code with request index 1. On success it sets RESULT_OK and shows a dialog whose button finishes
 * the activity, and onDestroy removes any pending countdown step.
 */
package com.prisavan.activities;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.talnono.R;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.bean.Account;

import java.util.HashMap;
import java.util.Map;
import java.util.TimerTask;

import org.json.JSONObject;

import app.ui.BaseDialog;
import app.ui.CustomToast;
import app.util.VolleyHttpUtil;

/**
 * 更换考期验证码
 */
public class ValidateCodeActivity extends BaseApiActivity implements View.OnClickListener{

    public TextView btnSendSms, tvMobile;
    public EditText etCode;
    public String examId;
    public Button btnSure;
    public Account account;
    /**
     * Read from the intent and sent with both the send and the check requests.
     */
    public String token;
    /**
     * Seconds left before the send button works again; sendVerifyCode sets 61 so the first tick
     * shows 60.
     */
    public int countdown = 60;
    public Handler handler = new Handler();
    /**
     * Used only as a Runnable on the Handler, never scheduled on a Timer. Each run re-posts itself
     * for one second later before counting down, so the loop goes on until refreshCountdownButton
     * removes it at 0: 61→60 shows "请稍候(60s)", and 60 runs later the button is enabled again.
     */
    public TimerTask timerTask = new TimerTask() {
        @Override
        public void run() {
            // The re-post comes first, so the removeCallbacks at zero cancels the run just posted.
            handler.postDelayed(this, 1000);
            countdown--;
            refreshCountdownButton();
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_sms_verification);
        token=getIntent().getStringExtra("token");
        account = App.loadAccount(this);
        if (examId == null) {
            if(App.loadSelectedCategory().firstCourse != null)
                examId = App.loadSelectedCategory().firstCourse.getId();
        }
        initViews();
    }
    private void showSendFailed(String response) {
        dismissDialogs();
        // Dialogs close either way; only a trimmed body of exactly "0" skips the failure toast,
        // while null or any other body shows it.
        if (response == null || !response.trim().equals("0")) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CustomToast.makeToast(ValidateCodeActivity.this, "发送失败,请重新尝试", Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    private void onSendCodeError(VolleyError volleyError) {
        dismissDialogs();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CustomToast.makeToast(ValidateCodeActivity.this, "发送失败,请重新尝试", Toast.LENGTH_LONG).show();
            }
        });
    }
    public final void refreshCountdownButton() {
        // At zero the loop is stopped and the button enabled; any other value disables it and
        // shows the seconds left.
        if (countdown == 0) {
            handler.removeCallbacks(timerTask);
            btnSendSms.setEnabled(true);
            btnSendSms.setText("获取验证码");
        } else {
            btnSendSms.setEnabled(false);
            btnSendSms.setText(String.format("请稍候(%ss)", countdown));
        }
    }

    /**
     * A non-empty phone needs at least 4 characters or substring throws: "12345678901" gives
     * "123****8901".
     */
    public final String maskPhone(String phone) {
        if (!TextUtils.isEmpty(phone)) {
            return String.format("%s****%s", phone.substring(0, 3), phone.substring(phone.length() - 4));
        } else {
            return "";
        }
    }

    public final void initViews() {
        tvMobile = (TextView) findViewById(R.id.tvMobile_act_sms_verification);
        tvMobile.setText(String.format("您的手机号码： %s", maskPhone(account.getTel())));
        btnSendSms = (TextView) findViewById(R.id.btnValidate_act_sms_verification);
        btnSendSms.setOnClickListener(this);
        etCode = (EditText) findViewById(R.id.etCode_act_sms_verification);
        btnSure = (Button) findViewById(R.id.btnSure_act_sms_verification);
        btnSure.setOnClickListener(this);
    }


    public final void sendVerifyCode() {
        showLoading(false);
        // Without a selected first course no code is sent and no countdown starts.
        if (App.loadSelectedCategory().firstCourse == null) {
            return;
        }

        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", App.loadAccount(context).getUid());
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("mobile", account.getTel());
        params.put("token", token);

        showLoading(true);
        countdown = 61;
        // post runs the first tick right away, and each tick re-posts itself.
        handler.post(timerTask);
        VolleyHttpUtil.sendPostRequest(context,
                className,
                App.apiBaseUrl + "/study/changekaoqiSendyzm",
                "【考试与课程】更换考期_发送验证码",
                params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        showSendFailed(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        onSendCodeError(volleyError);
                    }
                });
    }

    /**
     * 短信验证
     */
    public final void checkVerifyCode() {
        // The code is trimmed, and a blank entry is rejected before any request.
        String code = etCode.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            showErrorMessage("请输入验证码");
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", App.loadAccount(context).getUid());
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("yzm", code);
        params.put("token", token);
        showLoading(true);
        // Index 1 matches case 1 in onJsonSuccess.
        requestApiWithIndex(App.apiBaseUrl + "/study/changekaoqiCheckyzm", "【考试与课程】更换考期_确认", params, 1);
    }


    @Override
    public void onJsonSuccess(JSONObject jsonObject, int requestIndex) {
        super.onJsonSuccess(jsonObject, requestIndex);
        dismissDialogs();
        switch (requestIndex) {
            case 1:
                // RESULT_OK tells the caller the exam period was changed.
                setResult(Activity.RESULT_OK);

                // The success dialog is posted through messageHandler; its button finishes this
                // activity.
                messageHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showConfirmDialog("更换考期成功", new BaseDialog.ButtonCallback() {
                            @Override
                            public void onButtonClick(int i, View view) {
                                ValidateCodeActivity.this.finish();
                            }
                        });
                    }
                });
                break;

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnValidate_act_sms_verification:
                sendVerifyCode();
                break;
            case R.id.btnSure_act_sms_verification:
                checkVerifyCode();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the countdown loop so it no longer updates the button after the activity is
        // destroyed.
        if (handler != null)
            handler.removeCallbacks(timerTask);
    }

}
