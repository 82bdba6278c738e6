/*
 * Checks an SMS code for the phone number passed in by the calling screen and offers a 60-second
 * resend countdown. onCreate reads the number, an initial code, the send token and the action type
 * from intent extras before initViews uses them. A text watcher keeps smsCode current and shows
 * the active finish button only at six characters. submitSmsCode sends the code to an endpoint
 * chosen by actionType, with a tag that onJsonSuccess later reads to pick the outcome. onDestroy
 * cancels the first countdown.
 */
package com.prisavan.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prisavan.App;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import cn.talnono.R;
import app.ui.CustomToast;
import app.util.PermissionUtil;
import app.util.VolleyHttpUtil;

public class GetSettingCodeActivity extends BaseApiActivity implements View.OnClickListener{
    public TextView newPhoneTv;
    public EditText codeEditText;
    public TextView countDownTv;
    public TextView againTv;
    public TextView finishBtn;
    public TextView finishOkBtn;
    /**
     * Must have at least 11 characters, since initViews takes substrings up to index 11 and would
     * throw StringIndexOutOfBoundsException otherwise.
     */
    public String telephone;
    /**
     * Starts as the intent's "code" extra and is overwritten with the field's text after every
     * edit.
     */
    public String smsCode;
    public String sendSmsToken;
    public LinearLayout countDownLayout;
    private CountDownTimer countDownTimer;

    public String actionType = "";
    /**
     * onTextChanged keeps the latest text, and afterTextChanged checks its length. For example,
     * typing the fifth digit shows finishBtn, the sixth shows finishOkBtn, and a seventh switches
     * back. Only finishOkBtn gets a click listener in this class.
     */
    public TextWatcher textWatcher = new TextWatcher() {
        public CharSequence text;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            text = s;
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (text.length() == 6) {
                finishBtn.setVisibility(View.GONE);
                finishOkBtn.setVisibility(View.VISIBLE);
            } else {
                finishBtn.setVisibility(View.VISIBLE);
                finishOkBtn.setVisibility(View.GONE);
            }
            smsCode = codeEditText.getText().toString();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.get_setting_code);
        Intent intent = getIntent();
        // These extra keys must match the ones the starting screen puts into the intent.
        telephone = intent.getStringExtra("telphone");
        smsCode = intent.getStringExtra("code");
        sendSmsToken = intent.getStringExtra("sendsms_token");
        actionType = intent.getStringExtra("actionType");
        initViews();
    }

    /**
     * Asks for a new code with the stored session and the send token. errcode 0 shows a "sent"
     * toast and any other code a failure toast. Unparsable JSON is only printed, and the loading
     * dialog has already been dismissed by then.
     */
    public final void requestSmsCode() {
        Map<String, String> params = new HashMap<>();
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("uid", App.loadAccount(context).getUid());
        params.put("sendsms_token", sendSmsToken);
        params.put("mobile", telephone);
        params.put("market", App.channelName);
        showLoading(false);
        VolleyHttpUtil.sendPostRequest(context, className, App.baseUrl + "/setting/checksms",
                "【设置】修改或绑定手机号短信验证_第四步_验证短信验证码", params,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        dismissDialogs();
                        try {
                            JSONObject json = new JSONObject(response);
                            if (json.getInt("errcode") == 0) {
                                CustomToast.makeToast(context, "验证码已发送，请注意查收", Toast.LENGTH_LONG).show();
                            } else {
                                CustomToast.makeToast(context, "发送失败，请稍候重试~", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dismissDialogs();
                        showToast(R.string.network_error);
                    }
                });

    }

    public final void initViews() {
        newPhoneTv = (TextView) findViewById(R.id.new_telphonenum_tv);
        // Splits an 11-digit number into 3-4-4 groups, so "12345678901" is shown as "123 4567
        // 8901".
        newPhoneTv.setText(telephone.substring(0, 3) + " " + telephone.substring(3, 7) + " " + telephone.substring(7, 11));
        codeEditText = (EditText) findViewById(R.id.telphone_num_et);
        countDownTv = (TextView) findViewById(R.id.s_num_tv);
        againTv = (TextView) findViewById(R.id.again_tv);
        finishBtn = (TextView) findViewById(R.id.finsh_btn);
        finishOkBtn = (TextView) findViewById(R.id.finsh_ok_btn);
        countDownLayout = (LinearLayout) findViewById(R.id.count_down_ll);
        codeEditText.addTextChangedListener(textWatcher);
        finishOkBtn.setOnClickListener(this);
        againTv.setOnClickListener(this);
        // Runs 60 seconds with a tick every second, and the remaining time is shown in whole
        // seconds, e.g. 45300 ms left gives "(45)". When it ends, the resend link replaces the
        // countdown.
        countDownTimer = new CountDownTimer(60000, 1000) {
            public void onFinish() {
                againTv.setVisibility(View.VISIBLE);
                countDownLayout.setVisibility(View.GONE);
            }

            public void onTick(long millisUntilFinished) {
                countDownTv.setText("(" + millisUntilFinished / 1000 + ")");
            }
        }.start();
    }


    /**
     * Sends the current smsCode together with the device id.
     */
    public final void submitSmsCode() {
        Map<String, String> params = new HashMap<>();
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("uid", App.loadAccount(context).getUid());
        params.put("mobile", telephone);
        params.put("yzm", smsCode);
        params.put("uuid", App.getDeviceId(this));
        showLoading(false);
        //根据操作类型确定接口
        switch (actionType) {
            case "ACTIONID_CHECKSMS":
                requestApiWithIndex(App.baseUrl + "/setting/logoffChecksms", "【设置】注销账号短信验证_第四步_验证短信验证码", params, 6);
                break;
            case "ACTIONID_BINDPHONE":
                requestApiWithIndex(App.baseUrl + "/setting/logoffChecksms", "【设置】注销账号短信验证_第四步_验证短信验证码", params, 7);
                break;
            default:
                requestApi(App.baseUrl + "/setting/checksms", "【设置】修改或绑定手机号短信验证_第四步_验证短信验证码", params);
                break;
        }

    }

    @Override
    public void onJsonSuccess(JSONObject json, int tag) {
        // On errcode 0, tag 6 opens the account-destroyed screen, tag 7 opens settings, and any
        // other tag saves the number as the account's tel and username and then finishes. Every
        // non-zero errcode gives the same wrong-code toast.
        if (tag == 6) {
            if (json.optInt("errcode") == 0) {//验证成功
                CustomToast.makeToast(context, "注销完成", Toast.LENGTH_LONG).show();
                Intent intent = new Intent(this, DestroyAccountSuccessActivity.class);
                startActivity(intent);
                onBackPressed();
            } else {
                CustomToast.makeToast(context, "验证码有误，请重新输入", Toast.LENGTH_LONG).show();
            }
        } else if (tag == 7) {
            if (json.optInt("errcode") == 0) {//验证成功
                CustomToast.makeToast(context, "绑定完成", Toast.LENGTH_LONG).show();
                Intent intent = new Intent(this, SetUpActivity.class);
                startActivity(intent);
                onBackPressed();
            } else {
                CustomToast.makeToast(context, "验证码有误，请重新输入", Toast.LENGTH_LONG).show();
            }
        } else if (json.optInt("errcode") == 0) {//验证成功
            CustomToast.makeToast(context, "手机号更改完成~", Toast.LENGTH_LONG).show();
            App.loadAccount(context).setTel(telephone);
            App.loadAccount(context).setUsername(telephone);
            finish();
        } else {
            CustomToast.makeToast(context, "验证码有误，请重新输入", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Only delegates to the base class; kept as an override point.
     */
    @Override
    public void onRequestFailed(int tag) {
        super.onRequestFailed(tag);
    }

    @Override
    public void onRequestError(int errcode) {
        super.onRequestError(errcode);
    }

    @Override
    public void onDestroy() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void initStatusBar() {
        super.initStatusBar();
        if (!PermissionUtil.setStatusBarLightMode(this, true)) {//设置失败时改为设置状态栏颜色
            PermissionUtil.setStatusBarColor(this, Color.argb(85, 0, 0, 0));
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.again_tv) {
            requestSmsCode();
            againTv.setVisibility(View.GONE);
            new CountDownTimer(60000, 1000) {
                public void onFinish() {
                    againTv.setVisibility(View.VISIBLE);
                }

                public void onTick(long millisUntilFinished) {
                    countDownTv.setText("(" + millisUntilFinished / 1000 + ")");
                }
            }.start();
            countDownLayout.setVisibility(View.VISIBLE);
        } else if (id == R.id.finsh_ok_btn) {
            // Only emptiness is checked here, because the button is visible only when six
            // characters are entered. Clearing the field runs the watcher again, which shows
            // finishBtn and sets smsCode to an empty string.
            if (!TextUtils.isEmpty(smsCode)) {
                submitSmsCode();
            } else {
                CustomToast.makeToast(context, "验证码有误，请重新输入", Toast.LENGTH_LONG).show();
                codeEditText.setText(null);
            }
        }
    }
}
