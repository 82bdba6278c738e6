/*
 * Resets a forgotten password through four chained server calls, each tagged with an index that
 * onJsonSuccess switches on. The send-code tap looks up the account, whose reply stores infoId and
 * at once asks for an SMS code; that success starts a 60-second countdown on the button. Submit
 * validates the form locally, checks the code, and only after that reply sends the MD5 of the new
 * password; the reset's success closes the screen.
 */
package com.prisavan.loginandregister;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.talnono.R;

import com.prisavan.App;
import com.prisavan.activities.BaseApiActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import app.html.Md5Util;
import app.ui.CustomToast;
import app.util.AppUtils;

/**
 * 忘记密码：按账号（手机号）找回。
 * 获取验证码先查账号（/finduser，得到 infoid），再把验证码发到账号绑定的手机（/sendinfo）；
 * 提交时校验验证码（/checkcode），通过后设置新密码（/resetpwd，与修改密码一样传 MD5）。
 *
 * @Params phoneNumber 登录页或修改密码页已知的手机号，带入账号输入框
 */
public class ForgetPwdUernameActivity extends BaseApiActivity implements View.OnClickListener {

    /**
     * Request indexes passed to requestApiWithIndex and switched on in onJsonSuccess; they only
     * need to differ from each other.
     */
    private static final int FIND_USER = 1;
    private static final int SEND_CODE = 2;
    private static final int CHECK_CODE = 3;
    private static final int RESET_PWD = 4;

    private EditText userEdit, codeEdit, newPwdEdit, confirmPwdEdit;
    private TextView sendCodeTv;
    /**
     * Account id from the find-user reply; empty until it arrives, which is what submit checks
     * for.
     */
    private String infoId;
    /**
     * Kept from submit so the check-code reply hashes the password the user typed at that submit.
     */
    private String newPwd;
    /**
     * Seconds left before the code can be requested again; the task below decrements it before
     * showing it.
     */
    private int countdown;
    private final Handler handler = new Handler();
    private final Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            // With countdown starting at 61, the first run shows 60s, runs repeat each second down
            // to 1s, and the run that reaches 0 re-enables the button, so the wait lasts 60
            // seconds.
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
        setContentView(R.layout.act_forget_pwd_username);
        userEdit = (EditText) findViewById(R.id.forget_user_et);
        codeEdit = (EditText) findViewById(R.id.forget_code_et);
        newPwdEdit = (EditText) findViewById(R.id.forget_new_pwd_et);
        confirmPwdEdit = (EditText) findViewById(R.id.forget_confirm_pwd_et);
        sendCodeTv = (TextView) findViewById(R.id.forget_send_code_tv);
        sendCodeTv.setOnClickListener(this);
        findViewById(R.id.forget_submit_tv).setOnClickListener(this);
        findViewById(R.id.gobcak_iv).setOnClickListener(this);
        String phoneNumber = getIntent().getStringExtra("phoneNumber");
        if (!TextUtils.isEmpty(phoneNumber)) {
            userEdit.setText(phoneNumber);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.gobcak_iv) {
            finish();
        } else if (id == R.id.forget_send_code_tv) {
            String user = userEdit.getText().toString().trim();
            if (TextUtils.isEmpty(user)) {
                CustomToast.makeToast(context, "请输入账号", Toast.LENGTH_SHORT).show();
                return;
            }
            Map<String, String> params = new HashMap<>();
            params.put("username", user);
            params.put("market", App.channelName);
            requestApiWithIndex(App.baseUrl + "/finduser", "【登录_注册】忘记密码_查找账号", params, FIND_USER);
        } else if (id == R.id.forget_submit_tv) {
            submit();
        }
    }

    private void submit() {
        String code = codeEdit.getText().toString().trim();
        newPwd = newPwdEdit.getText().toString().trim();
        // infoId is only set by a successful account lookup, so this blocks submission before a
        // code was requested.
        if (TextUtils.isEmpty(infoId)) {
            CustomToast.makeToast(context, "请先获取验证码", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!AppUtils.isVerifyCode(code)) {
            showToast(R.string.verification_code_error);
            return;
        }
        // Fewer than 6 characters is rejected; the value was trimmed, so surrounding spaces do not
        // count.
        if (newPwd.length() < 6) {
            showToast(R.string.password_less_error);
            return;
        }
        // Both fields are trimmed before comparing, so they may differ only in surrounding spaces.
        if (!newPwd.equals(confirmPwdEdit.getText().toString().trim())) {
            CustomToast.makeToast(context, "两次输入密码不一致", Toast.LENGTH_SHORT).show();
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("infoid", infoId);
        params.put("code", code);
        requestApiWithIndex(App.baseUrl + "/checkcode", "【登录_注册】忘记密码_校验验证码", params, CHECK_CODE);
    }

    @Override
    public void onJsonSuccess(JSONObject json, int requestId) {
        super.onJsonSuccess(json, requestId);
        Map<String, String> params = new HashMap<>();
        switch (requestId) {
            case FIND_USER:
                // The lookup reply goes straight into the send request; the user does not tap
                // again for the code to be sent.
                infoId = json.optString("infoid");
                params.put("type", "mobile");
                params.put("infoid", infoId);
                params.put("market", App.channelName);
                requestApiWithIndex(App.baseUrl + "/sendinfo", "【登录_注册】忘记密码_发送验证码", params, SEND_CODE);
                break;
            case SEND_CODE:
                showToast(R.string.verification_code_send);
                countdown = 61;
                // Removing any pending tick first keeps a repeated send from running two loops
                // that would decrement twice a second.
                handler.removeCallbacks(countdownTask);
                handler.post(countdownTask);
                break;
            case CHECK_CODE:
                params.put("infoid", infoId);
                // The reset sends infoId and the hash but not the code, which the previous call
                // already checked.
                params.put("newpwd", Md5Util.md5(newPwd));
                requestApiWithIndex(App.baseUrl + "/resetpwd", "【登录_注册】忘记密码_重置密码", params, RESET_PWD);
                break;
            case RESET_PWD:
                CustomToast.makeToast(context, "重置密码成功", Toast.LENGTH_SHORT).show();
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any pending tick so the countdown stops touching the button once the screen is
        // gone.
        handler.removeCallbacks(countdownTask);
    }
}
