/*
 * Lets the user enter a new mobile number, formats it into groups of 3, 4 and 4 digits as it is
 * typed, and then starts a verification SMS for it. A text watcher keeps the field formatted and
 * mirrors its text into mobile. Once 13 characters (11 digits plus two spaces) are present, it
 * swaps the visible button. The send button strips spaces and calls getRandom, whose reply
 * supplies sendsmsToken. Only when that token is non-empty does sendSms post the number; on
 * success the code screen opens with the number, token and returned code, and this screen
 * finishes.
 */
package com.prisavan.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prisavan.App;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import cn.talnono.R;

import app.ui.CustomToast;
import app.util.NetworkUtils2;
import app.util.PermissionUtil;
import app.util.VolleyHttpUtil;

/**
 * 修改或绑定手机号验证
 */
public class ModifyTelPhoneNumActivity extends BaseApiActivity implements View.OnClickListener {

    private EditText telphoneNumEt;
    private ImageView clearIv;
    private TextView getCodeBtn, getShortTokenBtn, modifyTelphoneNumTv;
    /**
     * Number passed in the "telphone" extra; when non-empty it is shown split as 3-4-4, so it is
     * expected to hold at least 11 characters.
     */
    private String oldTelphone;

    /**
     * 接口调用
     */
    private String random, sendsmsToken, mobile, smsCode, errMsg;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.modify_telphone_num_activity_layout);
        oldTelphone = getIntent().getStringExtra("telphone");
        // initViews reads oldTelphone, so the extra has to be read before this call.
        initViews();
    }

    private void initViews() {
        telphoneNumEt = findViewById(R.id.telphone_num_et);
        clearIv = findViewById(R.id.clear_iv);
        getCodeBtn = findViewById(R.id.getcode_btn);
        getShortTokenBtn = findViewById(R.id.getshortokenter_btn);
        modifyTelphoneNumTv = findViewById(R.id.modify_telphone_num_tv);

        telphoneNumEt.addTextChangedListener(textWatcher);
        // Only clear_iv and getshortokenter_btn are routed to onClick.
        clearIv.setOnClickListener(this);
        getShortTokenBtn.setOnClickListener(this);

        //当前登录绑定的手机号，如果非空，则设置
        if (!TextUtils.isEmpty(oldTelphone)) {
            // Example: 12345678901 is shown as "123 4567 8901".
            modifyTelphoneNumTv.setText(oldTelphone.substring(0, 3) + " " + oldTelphone.substring(3, 7) + " " + oldTelphone.substring(7, 11));
        }
    }

    private TextWatcher textWatcher = new TextWatcher() {
        // Last text seen by onTextChanged; afterTextChanged reads its length, so it relies on
        // onTextChanged having run earlier in the same edit.
        private CharSequence text;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            text = s;
            if (text == null || text.length() == 0) {
                clearIv.setVisibility(View.GONE);
                return;
            }
            // Rebuilds the text, dropping every space except at input positions 3 and 8, and
            // inserting a space before the 4th and 9th kept character. Typing 1234 gives "123 4";
            // eleven digits give "123 4567 8901", 13 characters.
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < text.length(); i++) {
                if (i != 3 && i != 8 && text.charAt(i) == ' ') {
                    continue;
                } else {
                    sb.append(text.charAt(i));
                    if ((sb.length() == 4 || sb.length() == 9) && sb.charAt(sb.length() - 1) != ' ') {
                        sb.insert(sb.length() - 1, ' ');
                    }
                }
            }
            // Only a changed string is written back; setText re-enters this watcher, and that
            // second pass finds the text already formatted, which ends the recursion.
            if (!sb.toString().equals(text.toString())) {
                // Puts the cursor after the edit, shifted over any space added or removed. Typing
                // the 4th digit gives start 3 and before 0; sb.charAt(3) is a space, so index goes
                // from 4 to 5, the end of "123 4".
                int index = start + 1;
                if (sb.charAt(start) == ' ') {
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
                telphoneNumEt.setText(sb.toString());
                telphoneNumEt.setSelection(index);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // 13 characters is a complete 3-4-4 number, so the send button replaces getCodeBtn.
            if (text.length() == 13) {
                getCodeBtn.setVisibility(View.GONE);
                getShortTokenBtn.setVisibility(View.VISIBLE);
            } else {
                getCodeBtn.setVisibility(View.VISIBLE);
                getShortTokenBtn.setVisibility(View.GONE);
            }
            if (text.length() > 0) {
                clearIv.setVisibility(View.VISIBLE);
            }

            // Keeps the spaced text; onClick strips the spaces before the number is sent.
            mobile = telphoneNumEt.getText().toString();
        }
    };

    @Override
    public void initStatusBar() {
        super.initStatusBar();
        if (!PermissionUtil.setStatusBarLightMode(this, true)) {
            PermissionUtil.setStatusBarColor(this, 1426063360);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.clear_iv:
                // Setting empty text also runs the watcher, which hides the icon and brings
                // getCodeBtn back.
                telphoneNumEt.setText("");
                clearIv.setVisibility(View.GONE);
                break;

            case R.id.getshortokenter_btn:
                mobile = telphoneNumEt.getText().toString().replace(" ", "");
                // Spaces are removed first, so "123 4567 8901" counts as 11 digits; shorter input
                // gets a toast and no request.
                if (mobile.length() >= 11) {
                    getRandom();
                } else {
                    CustomToast.makeToast(context, "请输入11位有效手机号", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    /**
     * 获取随机数
     */
    private void getRandom() {
        // First request sends the device IP with the session and uid; a zero errcode yields random
        // and sendsms_token.
        HashMap<String, String> params = new HashMap<>();
        params.put("ip", NetworkUtils2.getIpAddress());
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("uid", App.loadAccount(context).getUid());
        String url = App.baseUrl + "/setting/getRandom";

        VolleyHttpUtil.sendPostRequest(context, className, url, "【设置】修改或绑定手机号验证_第一步_获取random", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject o = new JSONObject(s);
                    int errcode = o.getInt("errcode");
                    // A nonzero errcode shows the server's errmsg, or the already-bound message
                    // when none is given.
                    if (errcode == 0) {
                        random = o.optString("random");
                        sendsmsToken = o.optString("sendsms_token");

                        // An empty token ends the flow without a message; mobile here is the
                        // stripped value set by onClick.
                        if (!TextUtils.isEmpty(sendsmsToken)) {
                            sendSms(mobile);
                        }
                    } else {
                        String msg = o.optString("errmsg");
                        CustomToast.makeToast(context, TextUtils.isEmpty(msg) ? "该账号已经绑定其他账号，请先解绑" : msg, Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    // A malformed reply is only logged, and the user sees no message.
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                showToast(R.string.network_error);
            }
        });
    }

    /**
     * 发送短信验证码
     */
    private void sendSms(final String phone) {
        // Second request: the token from getRandom goes with the number to be verified, and market
        // carries App.channelName.
        HashMap<String, String> params = new HashMap<>();
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("uid", App.loadAccount(context).getUid());
        params.put("sendsms_token", sendsmsToken);
        params.put("mobile", phone);
        params.put("market", App.channelName);
        String url = App.baseUrl + "/setting/sendsms";

        // The loading dialog is dismissed in both the success and the error listener.
        showLoading(false);
        VolleyHttpUtil.sendPostRequest(context, className, url, "【设置】修改或绑定手机号验证_第三步_发送短信验证码", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                // Dismissed before parsing, so a JSONException still closes the loading dialog.
                dismissDialogs();
                try {
                    JSONObject o = new JSONObject(s);
                    int errcode = o.getInt("errcode");
                    errMsg = o.optString("errmsg");
                    if (errcode == 0) {
                        smsCode = o.optString("code");
                        // The returned code and token go to GetSettingCodeActivity with actionType
                        // "checksms"; finishing afterwards keeps this screen off the back stack.
                        Intent intent = new Intent(ModifyTelPhoneNumActivity.this, GetSettingCodeActivity.class);
                        intent.putExtra("telphone", phone);
                        intent.putExtra("sendsms_token", sendsmsToken);
                        intent.putExtra("code", smsCode);
                        intent.putExtra("actionType", "checksms");
                        startActivity(intent);
                        CustomToast.makeToast(context, "验证码已发送，请注意查收~", Toast.LENGTH_LONG).show();
                        finish();
                    } else {
                        // A line break follows each full-width comma in the server message so the
                        // toast wraps there.
                        CustomToast.makeToast(context, errMsg.replace("，", "，\n"), Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                dismissDialogs();
                showToast(R.string.network_error);
            }
        });
    }
}
