/*
 * Formats a phone number as 3-4-4 digits while it is typed and starts a two-request chain that
 * ends on the SMS-code screen. The text watcher shows the send button only when the formatted text
 * reaches 13 characters. Clicking it strips the spaces into phoneNumber and requests a random
 * value (action 5). That reply stores sendsms_token and triggers the SMS request (action 8), whose
 * reply opens GetSettingCodeActivity with the phone, code and token. Both replies arrive in
 * onJsonSuccess, keyed by action id.
 */
package com.prisavan.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.prisavan.App;

import java.util.HashMap;

import org.json.JSONObject;

import cn.talnono.R;
import app.ui.CustomToast;
import app.util.NetworkUtils2;
import app.util.PermissionUtil;

public class BindTelPhoneNumActivity extends BaseApiActivity implements  View.OnClickListener {
    public ImageView clearIv;
    public TextView getCodeBtn,getShortTokenBtn;
    public EditText telphoneEt;
    public String phoneNumber,randomCode,sendsmsToken,message,smsCode;

    /**
     * 请求手机短信验证码
     */
    public final void requestLogoffSms(String phone) {
        HashMap<String, String> api_params = new HashMap<>();
        api_params.put("sessionid", App.loadAccount(context).getSessionid());
        api_params.put("uid", App.loadAccount(context).getUid());
        api_params.put("sendsms_token", sendsmsToken);
        api_params.put("mobile", phone);
        api_params.put("market", App.channelName);
        showLoading(false);
        // sendsmsToken must already hold the value from the action-5 reply; in this class this
        // method is only called from there.
        requestApiWithIndex(App.apiBaseUrl+"/setting/logoffSendsms","【设置】注销账号短信验证_第三步_发送短信验证码", api_params,8);
    }

    /**
     * 注销账号__第一步 获取random
     */
    public final void requestLogoffRandom()
    {
        HashMap<String,String> api_params=new HashMap<>();
        api_params.put("ip", NetworkUtils2.getIpAddress());
        api_params.put("sessionid", App.loadAccount(context).getSessionid());
        api_params.put("uid", App.loadAccount(context).getUid());
        requestApiWithIndex(App.apiBaseUrl + "/setting/logoffGetRandom", "【设置】注销账号_第一步_获取random", api_params,5);
    }

    public TextWatcher phoneTextWatcher = new TextWatcher() {
        // Last text seen by onTextChanged, read by afterTextChanged to pick which buttons to show.
        CharSequence lastText;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            lastText = s;
            if (s == null || s.length() == 0) return;
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < s.length(); i++) {
                // Keeps every non-space character, plus whatever sits at indexes 3 and 8, the two
                // separator slots.
                if (i == 3 || i == 8 || s.charAt(i) != ' ') {
                    sb.append(s.charAt(i));
                    // A space goes in before the last character when the builder reaches 4 or 9
                    // characters. Example: typing the fourth digit of "1381" gives "138 1".
                    if ((sb.length() == 4 || sb.length() == 9) && sb.charAt(sb.length() - 1) != ' ') {
                        sb.insert(sb.length() - 1, ' ');
                    }
                }
            }
            // setText re-enters this watcher, but the rebuilt text then equals its input, so the
            // recursion stops after one round.
            if (!sb.toString().equals(s.toString())) {
                // Typing "1" after "138" has start 3 and before 0; sb has a space at index 3, so
                // index goes from 4 to 5, the end of "138 1".
                int index = start + 1;
                if (start < sb.length() && sb.charAt(start) == ' ') {
                    if (before == 0) {
                        index++;
                    } else {
                        index--;
                    }
                } else {
                    if (before == 1) {
                        index--;
                    }
                }
                telphoneEt.setText(sb.toString());
                // Clamped so the cursor never passes the end of the rebuilt text.
                telphoneEt.setSelection(Math.min(index, sb.length()));
            }

        }

        @Override
        public void afterTextChanged(Editable s) {
            // 13 characters means 11 digits plus two spaces; only then does the send button
            // replace the get-code button.
            if (lastText.length() == 13) {
                getCodeBtn.setVisibility(View.GONE);
                getShortTokenBtn.setVisibility(View.VISIBLE);
            } else {
                getCodeBtn.setVisibility(View.VISIBLE);
                getShortTokenBtn.setVisibility(View.GONE);
            }
            if (lastText.length() > 0) {
                clearIv.setVisibility(View.VISIBLE);
            }
            // Holds the spaced text here; onClick replaces it with digits only before the requests
            // read it.
            phoneNumber = telphoneEt.getText().toString();
        }
    };

    public final void initViews() {
        telphoneEt = findViewById(R.id.telphone_num_et);
        clearIv = findViewById(R.id.clear_iv);
        getCodeBtn = findViewById(R.id.getcode_btn);
        getShortTokenBtn = findViewById(R.id.getshortokenter_btn);

        telphoneEt.addTextChangedListener(phoneTextWatcher);

        clearIv.setOnClickListener(this);
        getShortTokenBtn.setOnClickListener(this);
    }

    @Override
    public void onRequestFailed(int actionId) {
        super.onRequestFailed(actionId);
        showToast(R.string.network_error);
    }

    @Override
    public void onRequestError(int actionId) {
        super.onRequestError(actionId);
        showToast(R.string.network_error);
    }

    @Override
    public void onJsonSuccess(JSONObject jobj, int actionId) {
        super.onJsonSuccess(jobj, actionId);
        switch (actionId){
            case 5:
                if (jobj.optInt("errcode") == 0) {
                    randomCode = jobj.optString("random");
                    sendsmsToken = jobj.optString("sendsms_token");
                    requestLogoffSms(phoneNumber);
                } else {
                    // Any non-zero errcode on the random request shows this same fixed message.
                    CustomToast.makeToast(context, "该账号已经绑定其他账号，请先解绑", Toast.LENGTH_LONG).show();
                }
                break;
            case 8:
                if (jobj.optInt("errcode") == 0) {
                    message = jobj.optString("message");
                    smsCode = jobj.optString("code");
                    Intent intent = new Intent(this, GetSettingCodeActivity.class);
                    intent.putExtra("telphone", phoneNumber);
                    intent.putExtra("code",smsCode);
                    intent.putExtra("sendsms_token",sendsmsToken);
                    intent.putExtra("actionType", "ACTIONID_BINDPHONE");
                    CustomToast.makeToast(context, message, Toast.LENGTH_LONG).show();
                    startActivity(intent);
                }else {
                    CustomToast.makeToast(context, jobj.optString("message"), Toast.LENGTH_SHORT).show();
                }
                break;
        }

    }

    @Override
    public void initStatusBar() {
        // When light status-bar mode can't be set, a fixed color is applied instead.
        if (!PermissionUtil.setStatusBarLightMode(this,true)) {
            PermissionUtil.setStatusBarColor(this,
                    1426063360);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.clear_iv:
                // This setText also runs the watcher, which brings back the get-code button
                // because the length is no longer 13.
                telphoneEt.setText("");
                clearIv.setVisibility(View.GONE);
                break;
            case R.id.getshortokenter_btn:
                String phone = telphoneEt.getText().toString();
                // Drops the spaces at indexes 3 and 8, turning "138 1234 5678" into "13812345678".
                // It relies on the text having 13 characters, the only length at which
                // afterTextChanged shows this button.
                phoneNumber = phone.substring(0, 3) + phone.substring(4, 8) + phone.substring(9, 13);
                if (phoneNumber.length() >= 11) {
                    requestLogoffRandom();
                } else {
                    CustomToast.makeToast(context, "请输入11位有效手机号", Toast.LENGTH_LONG).show();
                    return;
                }
                break;
        }


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bind_telphone_num_activity_layout);
        initViews();
    }
}
