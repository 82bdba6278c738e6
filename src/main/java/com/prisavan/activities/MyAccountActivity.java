/*
 * Shows the referral account screen: it loads the withdrawable amount and real-name data, checks
 * whether a WeChat official account is bound, and submits a withdrawal with the typed name and ID
 * number. On create and on each resume it requests certification info under index 2057, and that
 * reply fills the amount, the total and the binding label. Binding runs through WeChat login:
 * startWechatLogin sends an auth request and polls for wxAuthCode, requestWechatToken trades the
 * code for openid and unionid, and then a mini program opens at the URL from the latest bind
 * check. A withdrawal must first pass the commit check (name and 18-character ID), then the bound,
 * agreed and minimum-amount gates in checkAndWithdraw, before requestWithdrawal posts it under
 * index 2064.
 */
package com.prisavan.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.talnono.R;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.bean.AccountUserMessage;
import com.prisavan.view.CircleNetworkImage;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import app.settings.SettingsManager;
import app.ui.CustomToast;
import app.util.AppLog;
import app.util.DensityUtil2;
import app.util.MiniProgramLauncher;
import app.util.VolleyHttpUtil;

public class MyAccountActivity extends BaseApiActivity implements View.OnClickListener {
    public AccountUserMessage userMessage;
    public CheckBox agreeCheckBox;
    public EditText nameEdit, cardEdit;
    public LinearLayout agreementRow;
    public TextView withdrawalMoneyView, lookAccountView, bindingView, leftTextView;
    public ImageView commitImage;
    public TextView noSelectCommit, selectCommit;
    public TextView accountDetailsView;
    public CircleNetworkImage wxAvatar;
    public boolean hasIdCard = false;
    /**
     * Stays 0.0 until certification info arrives with a non-empty amount, so checkAndWithdraw
     * rejects any withdrawal before then.
     */
    public Double withdrawalAmount = 0.0;
    public String[] bindInfo = null;
    public String exchangeNum;
    public TextView totalWithdrawView;
    /**
     * Set from isBind in the certification reply; it is separate from wxBound, which is the flag
     * that gates withdrawal.
     */
    public boolean isBound = false;
    public final String tag = "MyAccountActivity";
    /**
     * Static copy of wxApi, taken again each time startWechatLogin runs.
     */
    public static IWXAPI wxApi4;
    public String tokenOpenId;
    /**
     * Set to "1" when a login request is sent; being static, it outlives this activity instance.
     */
    public static String wxAuthFlag;
    public String unionId;          // 微信授权返回的 unionId
    public String boundUnionId;     // 用于查询绑定状态的 unionId
    public String wxOpenId;         // 绑定查询接口返回的 openid
    public String wxNickName;
    /** 是否已绑定微信公众号 */
    public boolean wxBound = false;
    /**
     * Filled by checkWechatBind on both the bound and the unbound reply; openMiniProgram launches
     * it after the token exchange.
     */
    public String wechatMiniUrl;

    // 轮询任务：每 500ms 检查一次 wxAuthCode
    public Runnable pollTask = new Runnable() {
        @Override
        public void run() {
            // Re-posts itself every 500 ms while wxAuthCode is empty; startWechatLogin clears the
            // code first, so a stale code from an earlier login cannot end the loop at once. The
            // first non-empty code ends the loop and starts the token exchange.
            if (TextUtils.isEmpty(wxAuthCode)) {
                // 未拿到 code，继续轮询
                messageHandler.postDelayed(this, 500);
            } else {
                // 拿到 code，立即交换 token
                requestWechatToken();
            }
        }
    };
    // ========== 回调处理 ==========
    @Override
    public void sendErrorMessage(int what, int code, String msg) {
        // Only a failed withdrawal (index 2064) shows the server message; other indices add
        // nothing here.
        super.sendErrorMessage(what, code, msg);
        switch (what) {
            //申请提现失败操作
            case 2064:
                CustomToast.makeToast(this, msg, Toast.LENGTH_SHORT).show();
                break;
            case 4630:
                break;
            default:
                break;
        }
    }

    @Override
    public void onJsonSuccess(JSONObject jo, int what) {
        super.onJsonSuccess(jo, what);
        switch (what) {
            case 4630:
                if (jo != null) {
                    jo.optString("errcode");
                    jo.optString("errmsg");
                }
                break;
            case 2064:
                //申请提现结果
                if (jo != null) {
                    // errcode 0 means the application was accepted for review; any other code
                    // shows errmsg as the server sent it.
                    int errcode = jo.optInt("errcode");
                    String errmsg = jo.optString("errmsg");
                    if(errcode == 0) {
                        CustomToast.makeToast(this,"提现成功，待审核...",Toast.LENGTH_SHORT).show();
                    } else {
                        CustomToast.makeToast(this, errmsg, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case 2057:
                if (jo != null) {
                    Gson gson = new Gson();
                    // The whole reply maps onto AccountUserMessage, but the amount and total are
                    // then read again straight from the JSON.
                    userMessage = gson.fromJson(jo.toString(), AccountUserMessage.class);

                    // When the amount string is empty, withdrawalAmount and exchangeNum keep their
                    // previous values; otherwise the text is parsed, e.g. "12.5" becomes 12.5.
                    if(userMessage.getWithdrawalsamount().isEmpty()) {
                    } else {
                        withdrawalAmount = Double.valueOf(jo.optString("withdrawalsamount"));
                        exchangeNum = jo.optString("exchangeNum");
                    }

                    // Any isBind value other than "0" counts as bound.
                    if(userMessage.getIsBind().equals("0")) {
                        isBound = false;
                    } else {
                        isBound = true;
                    }
                    // Views are touched only inside runOnUiThread, so this reply handler does not
                    // depend on which thread delivers it.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(!userMessage.getIdCardNo().isEmpty()) {
                                hasIdCard = true;
                            } else {
                                hasIdCard = false;
                            }
                            // Concatenating a Double keeps a decimal part, e.g. 12 shows as
                            // "12.0"; requestWithdrawal later sends this text as the amount.
                            String str = "" + withdrawalAmount;
                            withdrawalMoneyView.setText(str);
                            totalWithdrawView.setText(exchangeNum);
                            refreshBindView();
                        }
                    });
                }
                break;

            default:
                break;
        }
    }

    // 加载认证信息
    public final void loadCertificationInfo() {
        HashMap<String, String> params = new HashMap<>();
        // Session id and uid come from the stored account; the reply is routed to onJsonSuccess
        // under index 2057.
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("uid", App.loadAccount(context).getUid());
        requestApiWithIndex(App.apiBaseUrl + "/fanli/getCertificationInfo", "【推荐有礼】获取可提现金额和实名认证信息", params, 2057);
    }

    // 刷新绑定视图
    public final void refreshBindView() {
        if (userMessage != null) {
            // Only isBind "1" shows the nickname in the label; slot 0 of bindInfo stays null.
            if (userMessage.getIsBind().equals("1")) {
                bindInfo = new String[3];
                bindInfo[1] = userMessage.getNickName();
                bindInfo[2] = userMessage.getHeadImg();
                String name = "到账微信号（" + bindInfo[1] + "）";
                leftTextView.setText(name);
                // Persists the nickname and head image through SettingsManager, with an empty
                // first value.
                SettingsManager.getInstance().saveWxUserInfo(this, "", userMessage.getNickName(), userMessage.getHeadImg());
            } else {
                leftTextView.setText("到账微信号");
            }
        }
    }

    public final void initViews() {
        nameEdit = findViewById(R.id.id_et_name);
        nameEdit.setFilters(DensityUtil2.createChineseFilter(context));
        nameEdit.setHighlightColor(getResources().getColor(R.color.g4482d5));
        cardEdit = findViewById(R.id.id_et_card);
        cardEdit.setHighlightColor(getResources().getColor(R.color.g4482d5));
        withdrawalMoneyView = findViewById(R.id.id_withdrawal_money);
        lookAccountView = findViewById(R.id.id_tv_look_account);
        bindingView = findViewById(R.id.id_binding);
        leftTextView = findViewById(R.id.id_tv_left);
        agreementRow = findViewById(R.id.id_ll_four);
        agreeCheckBox = findViewById(R.id.id_check);
        agreementRow.setOnClickListener(this);
        bindingView.setOnClickListener(this);
        lookAccountView.setOnClickListener(this);
        commitImage = findViewById(R.id.id_image_commit);
        commitImage.setOnClickListener(this);
        noSelectCommit = findViewById(R.id.tv_commit_no_select);
        selectCommit = findViewById(R.id.tv_commit_select);
        noSelectCommit.setOnClickListener(this);
        selectCommit.setOnClickListener(this);
        wxAvatar = findViewById(R.id.iv_wx_avatar);
        accountDetailsView = findViewById(R.id.tv_account_details);
        accountDetailsView.setOnClickListener(this);
        // Both fields share one watcher, so any edit to either one re-evaluates the commit button.
        cardEdit.addTextChangedListener(cardWatcher);
        nameEdit.addTextChangedListener(cardWatcher);
        totalWithdrawView = findViewById(R.id.tv_total_withdraw);
    }
    /**
     * 检查是否绑定公众号
     *
     * @param unionid UnionID（微信用户的唯一标识符，跨应用/公众号一致）
     */
    public final void checkWechatBind(String unionid) {
        HashMap<String, String> params = new HashMap<>();
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("uid", App.loadAccount(context).getUid());
        // accessToken is sent as bindAppid; requestWechatToken uses the same value as the appid.
        params.put("bindAppid", accessToken);
        // On first creation boundUnionId is still null, so the unionid parameter is left out; it
        // gets a value only after a token exchange.
        if (unionid != null) params.put("unionid", unionid);

        VolleyHttpUtil.sendPostRequest(context, tag,
                App.apiBaseUrl + "/pc/recommend/checkwechatbind", "【推荐有礼】检查是否绑定帮考学习中心", params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String result) {
                        try {
                            JSONObject jo = new JSONObject(result);
                            int errcode = jo.optInt("errcode");
                            // errcode 0 means bound and fills the openid, nickname and
                            // mini-program URL that requestWithdrawal and openMiniProgram use
                            // later; 40002 means not bound; any other code changes nothing.
                            if (errcode == 0) {
                                wxBound = true;
                                String headimage = jo.optString("headimage");
                                wxNickName = jo.optString("nickname");
                                wxOpenId = jo.optString("openid");
                                wechatMiniUrl = jo.optString("wechatMiniUrl");
                                // The nickname is Base64-decoded; when decoding fails it yields ""
                                // and the raw nickname is shown instead.
                                String nicheng = decodeNickName(wxNickName);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // An empty headimage shows the default icon and the bind
                                        // prompt, although wxBound has already been set to true.
                                        if (!TextUtils.isEmpty(headimage)) {
                                            wxAvatar.setImageUrl(headimage, App.imageLoader);
                                            if (TextUtils.isEmpty(nicheng)){
                                                bindingView.setText(wxNickName);
                                            } else {
                                                bindingView.setText(nicheng);
                                            }
                                        } else {
                                            wxAvatar.setImageDrawable(getResources().getDrawable(R.mipmap.default_icon));
                                            bindingView.setText("绑定微信号");
                                        }
                                    }
                                });
                            } else if (errcode == 40002) {
                                wxBound = false;
                                wechatMiniUrl = jo.optString("wechatMiniUrl");
                            }
                        } catch (JSONException e) {
                            // A malformed reply is only logged, and wxBound keeps its previous
                            // value.
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    // Network errors leave the binding state as it was.
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                    }
                });
    }

    public TextWatcher cardWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

        @Override
        public void afterTextChanged(Editable editable) {
            // Runs after each edit of either field.
            updateCommitButton();
        }
    };

    /**
     * Returns true only when the name has at least 2 characters and the ID number exactly 18; e.g.
     * a 2-character name with a 17-digit number returns false. The commit image and the two commit
     * labels are switched to match, so one call gives both the check and the visual state.
     */
    public boolean updateCommitButton() {
        int nUserNameLength = nameEdit.getText().toString().length();
        if(nUserNameLength > 1) {
            int nCardLength = cardEdit.getText().toString().length();
            if(nCardLength == 18) {
                commitImage.setImageDrawable(getResources().getDrawable(R.mipmap.image_account_commit));
                noSelectCommit.setVisibility(View.GONE);
                selectCommit.setVisibility(View.VISIBLE);
                return true;
            } else {
                commitImage.setImageDrawable(getResources().getDrawable(R.mipmap.image_account_commit_false));
                noSelectCommit.setVisibility(View.VISIBLE);
                selectCommit.setVisibility(View.GONE);
                return false;
            }
        } else {
            commitImage.setImageDrawable(getResources().getDrawable(R.mipmap.image_account_commit_false));
            noSelectCommit.setVisibility(View.VISIBLE);
            selectCommit.setVisibility(View.GONE);
            return false;
        }
    }
    public final void requestWechatToken() {
        // The exchange uses wxAuthCode from the login callback, with accessToken as appid and
        // refreshToken as secret.
        String tokenUrl = "https://api.weixin.qq.com/sns/oauth2/access_token?"
                + "appid=" + accessToken
                + "&secret=" + refreshToken
                + "&code=" + wxAuthCode
                + "&grant_type=authorization_code";

        VolleyHttpUtil.sendGetRequest(context, tag, tokenUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        if (s != null) {
                            try {
                                JSONObject jsonObj = new JSONObject(s);
                                // getString throws JSONException when a key is missing, so a reply
                                // without openid or unionid lands in the catch and shows the
                                // failure toast.
                                jsonObj.getString("access_token");
                                tokenOpenId = jsonObj.getString("openid");
                                unionId = jsonObj.getString("unionid");// 保存
                                // Once this has a value, every onResume re-runs checkWechatBind
                                // with it.
                                boundUnionId = unionId;
                                // 获取unionId成功后，拉起小程序
                                if (boundUnionId != null) {
                                    // The mini program opens at the wechatMiniUrl kept from the
                                    // latest bind check.
                                    openMiniProgram();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                CustomToast.makeToast(context, "微信授权失败，请重试", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // 日志中不带 secret 和 code
                            AppLog.info("返回字符串为空", "https://api.weixin.qq.com/sns/oauth2/access_token");
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // A network failure here shows the same toast as a parse failure; polling
                        // has already stopped by this point.
                        CustomToast.makeToast(context, "微信授权失败，请重试", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * 提现前检查微信绑定、协议勾选状态和可提现金额
     * 逻辑：先校验是否绑定公众号 -> 是否同意协议 -> 金额是否达到 2 元
     */
    public final void checkAndWithdraw() {
        // 1. 检查是否绑定公众号
        if (!wxBound) {
            // The checks run in order, and only the first one that fails is reported.
            CustomToast.makeToast(this, "绑定微信公众号才可提现", Toast.LENGTH_LONG).show();
        // 2. 检查是否同意协议
        } else if (!agreeCheckBox.isChecked()) {
            CustomToast.makeToast(this, "请输入正确的身份信息", Toast.LENGTH_LONG).show();
        } else if(withdrawalAmount < 2) {
            // The minimum of 2 is inclusive: e.g. 1.99 is rejected and 2.0 goes on to the request.
            CustomToast.makeToast(this, "暂不可提现，可提现金额不可小于最低提现金额2元", Toast.LENGTH_LONG).show();
        } else {
            // 3. 全部通过，执行提现请求
            requestWithdrawal();
        }
    }
    /**
     * 发起微信授权登录，并轮询等待回调 code
     */
    public final void startWechatLogin() {
        // The installed check guards sendReq; without WeChat only a toast is shown and no polling
        // starts.
        wxApi4 = wxApi;
        // 判断手机是否安装微信
        if(wxApi4.isWXAppInstalled()) {
            wxAuthFlag = "1";
            // 1) 设置标志位：告诉后续逻辑“等待微信回调 code”
            wxAuthPending = true;

            // 2) 清空上一次的 code（避免残留影响判断）
            wxAuthCode = "";

            // 3) 构造并发送微信授权请求
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "wechat_sdk_demo";

            wxApi4.sendReq(req);
            // 4) 启动轮询，直到拿到 code
            messageHandler.removeCallbacks(pollTask); // 防重入
            messageHandler.post(pollTask);
        } else {
            CustomToast.makeToast(context, "您的设备未安装微信，\n建议安装微信后再操作", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 申请提现
     */
    public final void requestWithdrawal() {
        // 基础参数：登录态
        java.util.HashMap<String, String> params = new java.util.HashMap<>();
        // Login state comes from the stored account, as in the other requests.
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("uid", App.loadAccount(context).getUid());

        // 业务必填：姓名、身份证、市场名、提现金额
        params.put("trueName", nameEdit.getText().toString());
        params.put("idCardNo", cardEdit.getText().toString());
        params.put("market", App.channelName);
        // The amount is the displayed text, not withdrawalAmount itself, e.g. "12.0".
        params.put("amount", withdrawalMoneyView.getText().toString());

        // 绑定查询接口返回的 openid 与昵称
        params.put("openId", wxOpenId);    // 微信 openid
        params.put("nickName", wxNickName);       // 微信昵称

        // The reply comes back under index 2064, to onJsonSuccess or to sendErrorMessage.
        requestApiWithIndex(App.apiBaseUrl + "/fanli/withdrawals", "【推荐有礼】申请提现", params, 2064);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.id_image_commit:
            case R.id.tv_commit_no_select:
            case R.id.tv_commit_select:
                // All three commit views run the same gate: a complete name and ID first, then the
                // checks in checkAndWithdraw.
                if(updateCommitButton()) {
                    // 姓名和身份证号填写完整后再校验并请求提现
                    checkAndWithdraw();
                }
                break;
            case R.id.id_binding:
                // 未绑定 -> 发起微信授权；已绑定 -> 提示已绑定
                if (!wxBound) {
                    startWechatLogin();
                } else {
                    CustomToast.makeToast(context, "已绑定微信公众号", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.id_tv_look_account:
                Intent intent = new Intent(this, AccountDetailActivity.class);
                startActivity(intent);
                break;
            case R.id.id_ll_four:
                // Tapping anywhere on the agreement row toggles the checkbox.
                if (agreeCheckBox.isChecked()) {
                    agreeCheckBox.setChecked(false);
                } else {
                    agreeCheckBox.setChecked(true);
                }
                updateCommitButton();
                break;
            case R.id.tv_account_details:
                Intent intent3 = new Intent(this, WithdrawListActivity.class);
                startActivity(intent3);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews runs before any request is made, because the reply handlers write into these
        // views.
        setContentView(R.layout.activity_my_account);
        initViews();
        loadCertificationInfo();
        checkWechatBind(boundUnionId); // 页面创建时先查绑定
    }

    @Override
    public void onResume() {
        super.onResume();
        // In test mode the screen finishes and the flag is cleared, but the requests below still
        // run.
        if(App.isTestMode) {
            this.finish();
            App.isTestMode = false;
        }
        loadCertificationInfo();
        // The bind check repeats here only after a token exchange has set boundUnionId.
        if (boundUnionId != null) {
            checkWechatBind(boundUnionId);
        }
    }

    @Override
    public void initStatusBar() {
        super.initStatusBar();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    /** 用绑定接口返回的 wechatMiniUrl 拉起小程序 */
    public final void openMiniProgram() {
        // wechatMiniUrl may come from either bind-check outcome; no extra data is passed.
        MiniProgramLauncher.launchMiniProgram(this, wechatMiniUrl, /* extData */ null);
    }

    /**
     * Decodes Base64 and builds a String with the platform default charset; input that is not
     * valid Base64 gives "".
     */
    private static String decodeNickName(String nickName) {
        try {
            return new String(Base64.decode(nickName.getBytes(), Base64.DEFAULT));
        } catch (IllegalArgumentException e) {
            return "";
        }
    }
}
