/*
 * Links a WeChat identity to a phone number through two chained server steps before handing over
 * to code entry. A tap on next strips spaces from the number, checks it and posts step one with
 * the WeChat identity; the token from that reply feeds step two, which sends the SMS code, and
 * only its success starts VerificationCodeBindWXActivity with the number and token. One loading
 * dialog spans both requests and is closed wherever the chain stops: an error reply, an unreadable
 * reply, a network error or step two's reply.
 */
package com.prisavan.loginandregister;

import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.talnono.R;

import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.activities.BaseApiActivity;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import app.ui.CustomToast;
import app.util.ApiParams;
import app.util.NetworkUtils2;
import app.util.AppUtils;
import app.util.VolleyHttpUtil;

/**
 * 绑定手机号：微信授权成功但还没有绑定账号时（/bindThird/thirdauth 回 errcode "-1"）进入此页。
 * 输入手机号后依次请求 bindinguser_step1（微信身份 + 手机号 → 绑定凭证 token）和 bindinguser_step2（发送短信验证码），
 * 再由 {@link VerificationCodeBindWXActivity} 输入验证码完成第三步。
 *
 * @Params openid     微信 openid
 * @Params unionid    微信 unionid
 * @Params headimgurl 微信头像
 * @Params nick       微信昵称
 */
public class BindingWxActivity extends BaseApiActivity implements View.OnClickListener {

    private EditText phoneEdit;
    private TextView messageTv;
    /**
     * Filled once from the launching intent in onCreate; step one sends them as they are, except
     * nick.
     */
    private String openid, unionid, headImgUrl, nick;
    /**
     * Set on each next tap and reused by step two and by the intent to the code screen, so both
     * see the same number.
     */
    private String mobile;
    /**
     * Binding token from step one; it must be set before requestSmsCode runs, and it is passed on
     * to the code screen.
     */
    private String token;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_binding_wx);
        Intent intent = getIntent();
        openid = intent.getStringExtra("openid");
        unionid = intent.getStringExtra("unionid");
        headImgUrl = intent.getStringExtra("headimgurl");
        nick = intent.getStringExtra("nick");

        phoneEdit = (EditText) findViewById(R.id.bind_phone_et);
        messageTv = (TextView) findViewById(R.id.bind_message_tv);
        findViewById(R.id.gobcak_iv).setOnClickListener(this);
        findViewById(R.id.bind_next_tv).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.gobcak_iv) {
            finish();
        } else if (id == R.id.bind_next_tv) {
            // Spaces are removed before the check, so "138 0000 0000" is tested and sent as
            // "13800000000".
            mobile = phoneEdit.getText().toString().replace(" ", "").trim();
            if (!AppUtils.isMobileNumber(mobile)) {
                CustomToast.makeToast(context, getString(R.string.cell_phone_number_error), Toast.LENGTH_SHORT).show();
                return;
            }
            requestBindToken();
        }
    }

    /** 第一步：微信身份和手机号换取绑定凭证 */
    private void requestBindToken() {
        HashMap<String, String> params = ApiParams.createUserParams(this);
        params.put("source", "1");
        params.put("openid", openid);
        params.put("unionid", unionid);
        params.put("headimage", headImgUrl);
        params.put("mobile", mobile);
        params.put("appid", appId);
        // The nickname goes as Base64 of its UTF-8 bytes without line breaks, so "Ann" is sent as
        // "QW5u"; a missing nickname becomes an empty string.
        params.put("wx_nickname", nick == null ? "" : Base64.encodeToString(nick.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
        params.put("market", App.channelName);
        params.put("from", "androidapp");
        params.put("ip", NetworkUtils2.getIpAddress());
        // Shown here and left open through step two; onSmsResponse, onBindError or an error reply
        // closes it.
        showLoading(false);
        VolleyHttpUtil.sendPostRequest(context, className, App.baseUrl + "/bindThird/bindinguser_step1",
                "【登录_注册】第三方登录_绑定示例账号_第一步", params,
                response -> onTokenResponse(response), error -> onBindError(error));
    }

    private void onTokenResponse(String response) {
        try {
            JSONObject json = new JSONObject(response);
            // optInt yields 0 when errcode is absent, so such a reply counts as success; step two
            // starts at once and the loading dialog stays up.
            if (json.optInt("errcode") == 0) {
                token = json.optString("token");
                requestSmsCode();
            } else {
                dismissDialogs();
                showMessage(json.optString("errmsg"));
            }
        } catch (JSONException e) {
            // An unparsable reply ends the chain with only the dialog closed and nothing shown to
            // the user.
            dismissDialogs();
            e.printStackTrace();
        }
    }

    /** 第二步：凭 token 给手机号发送验证码，成功后进入输入验证码页 */
    private void requestSmsCode() {
        HashMap<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("mobile", mobile);
        params.put("market", App.channelName);
        VolleyHttpUtil.sendPostRequest(context, className, App.baseUrl + "/bindThird/bindinguser_step2",
                "【登录_注册】第三方登录_绑定示例账号_第二步", params,
                response -> onSmsResponse(response), error -> onBindError(error));
    }

    private void onSmsResponse(String response) {
        // Closed first because every path below ends the chain.
        dismissDialogs();
        try {
            JSONObject json = new JSONObject(response);
            if (json.optInt("errcode") == 0) {
                Intent intent = new Intent(context, VerificationCodeBindWXActivity.class);
                intent.putExtra("telphone", mobile);
                intent.putExtra("token", token);
                intent.putExtra("message", getString(R.string.verification_code_send));
                // This screen is not finished, so backing out of code entry returns here.
                startActivity(intent);
            } else {
                showMessage(json.optString("errmsg"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void showMessage(String message) {
        // The server's errmsg replaces any earlier message in the same label, which then stays
        // visible.
        messageTv.setText(message);
        messageTv.setVisibility(View.VISIBLE);
    }

    private void onBindError(VolleyError error) {
        dismissDialogs();
        showToast(R.string.network_error);
    }
}
