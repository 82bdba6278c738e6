/*
 * Verifies an email in two requests: the send button asks for a code to the address, and the
 * confirm button sends the address with the typed code to bind it. A successful bind returns that
 * address as the result. Both buttons first check the typed text against Patterns.EMAIL_ADDRESS
 * and keep it in the email field. A code-sent response starts a once-a-second countdown on a
 * main-thread Handler, which keeps the send button disabled until it reaches zero.
 */
package com.prisavan.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.talnono.R;

import com.prisavan.App;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import app.ui.CustomToast;

/**
 * 绑定/认证邮箱：给邮箱发验证码（/setting/sendEmailCode），输入验证码后绑定（/setting/bindEmail）。
 * 成功后把认证过的邮箱以 "email" 带回（签协议页据此重新校验邮箱）。
 *
 * @Params email 已绑定或已填写的邮箱，带入输入框
 */
public class SetEmailActivity extends BaseApiActivity implements View.OnClickListener {

    private static final int SEND_CODE = 1;
    private static final int BIND_EMAIL = 2;

    private EditText emailEdit, codeEdit;
    private TextView sendCodeTv;
    private String email;
    /**
     * Seconds left before another code may be requested. Only countdownTask decrements it.
     */
    private int countdown;
    private final Handler handler = new Handler();
    /**
     * Each run decrements first, so the 61 set on success shows "60s" at once. Later, at 1, a run
     * makes it 0, re-enables the button, restores its label and stops reposting.
     */
    private final Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            countdown--;
            if (countdown <= 0) {
                sendCodeTv.setEnabled(true);
                sendCodeTv.setText("获取验证码");
            } else {
                sendCodeTv.setEnabled(false);
                sendCodeTv.setText(String.format("%ss后重新获取", countdown));
                handler.postDelayed(this, 1000);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_email);
        emailEdit = (EditText) findViewById(R.id.email_et);
        codeEdit = (EditText) findViewById(R.id.email_code_et);
        sendCodeTv = (TextView) findViewById(R.id.email_send_code_tv);
        sendCodeTv.setOnClickListener(this);
        findViewById(R.id.email_sure_tv).setOnClickListener(this);
        findViewById(R.id.gobcak_iv).setOnClickListener(this);
        String extra = getIntent().getStringExtra("email");
        if (!TextUtils.isEmpty(extra)) {
            emailEdit.setText(extra);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Back is handled before validation, so leaving never depends on a valid email.
        if (id == R.id.gobcak_iv) {
            finish();
            return;
        }
        // Stored in the field so the bind success returns the exact address that was sent with the
        // code.
        email = emailEdit.getText().toString().trim();
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            CustomToast.makeToast(context, "请输入正确的邮箱", Toast.LENGTH_SHORT).show();
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("uid", App.loadAccount(context).getUid());
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("email", email);
        if (id == R.id.email_send_code_tv) {
            requestApiWithIndex(App.baseUrl + "/setting/sendEmailCode", "【设置】邮箱_发送验证码", params, SEND_CODE);
        } else if (id == R.id.email_sure_tv) {
            String code = codeEdit.getText().toString().trim();
            // An empty code blocks only the bind. Sending a code needs no code.
            if (TextUtils.isEmpty(code)) {
                CustomToast.makeToast(context, "请输入验证码", Toast.LENGTH_SHORT).show();
                return;
            }
            params.put("yzm", code);
            requestApiWithIndex(App.baseUrl + "/setting/bindEmail", "【设置】邮箱_绑定", params, BIND_EMAIL);
        }
    }

    @Override
    public void onJsonSuccess(JSONObject json, int requestId) {
        super.onJsonSuccess(json, requestId);
        if (requestId == SEND_CODE) {
            showToast(R.string.verification_code_send);
            countdown = 61;
            // Removing first keeps a single countdown chain. A second success would otherwise run
            // two chains and count down twice per second.
            handler.removeCallbacks(countdownTask);
            handler.post(countdownTask);
        } else if (requestId == BIND_EMAIL) {
            CustomToast.makeToast(context, "邮箱认证成功", Toast.LENGTH_SHORT).show();
            Intent data = new Intent();
            data.putExtra("email", email);
            // The result is set before finish, so the caller receives RESULT_OK together with the
            // email.
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any pending tick, so the countdown never updates sendCodeTv after the activity is
        // destroyed.
        handler.removeCallbacks(countdownTask);
    }
}
