/*
 * Shows one withdrawal record by combining values passed in the launching Intent with a detail
 * request. onCreate sets the layout, binds views in initViews, reads the Intent extras into
 * fields, then sends the detail request tagged with biz code 4629. onJsonSuccess handles that
 * code: the response supplies the nickname and both times, while the money, title, state and
 * reason come from the Intent fields. An empty completion time or reason hides its whole row.
 */
package com.prisavan.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prisavan.App;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import cn.talnono.R;

public class WithdrawDetailsActivity extends BaseApiActivity implements View.OnClickListener {

    /**
     * Filled from Intent extras in readIntentExtras; id is sent to the server, and the other four
     * are only displayed.
     */
    public String id;
    public String money,title,state,reason;
    public TextView  moneyView,nicknameView,accountView,startTimeView,endTimeView,stateView,reasonView;
    public LinearLayout endTimeLayout,reasonLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.withdraw_details_activity);
        findViewById(R.id.iv_back).setOnClickListener(this::onBackClicked);
        initViews();
        // readIntentExtras must run before requestWithdrawDetail, because the request sends the id
        // field; initViews runs first because onJsonSuccess writes into the views.
        readIntentExtras();
        requestWithdrawDetail();
    }
    /**
     * 请求提现详情接口
     */
    public void requestWithdrawDetail() {
        Map<String,String> maps = new HashMap<>();
        maps.put("id",id);
        maps.put("sessionid",(App.loadAccount(context).getSessionid()));
        maps.put("uid", App.loadAccount(context).getUid());
        // 4629 is the biz code that onJsonSuccess matches to recognise this response.
        requestApiWithIndex(App.baseUrl+"/fanli/withdrawDetail", "【推荐有礼】提现详情", maps, 4629);
    }
    public final void readIntentExtras() {
        id= getIntent().getStringExtra("id");
        money = getIntent().getStringExtra("money");
        title = getIntent().getStringExtra("title");
        state = getIntent().getStringExtra("state");
        reason = getIntent().getStringExtra("reason");
    }

    public final void initViews() {
        moneyView = findViewById(R.id.tv_money);
        nicknameView = findViewById(R.id.tv_nickname);
        accountView = findViewById(R.id.tv_withdraw_account);
        startTimeView = findViewById(R.id.tv_start_time);
        endTimeView = findViewById(R.id.tv_end_time);
        stateView = findViewById(R.id.tv_state);
        reasonView = findViewById(R.id.tv_reason);

        endTimeLayout = findViewById(R.id.layout_end_time);
        reasonLayout= findViewById(R.id.layout_reason);
    }



    @Override
    public void onJsonSuccess(JSONObject response, int biz) {
        super.onJsonSuccess(response, biz);
        // Any other biz code and any nonzero errcode leave the screen at its layout defaults.
        if (biz == 4629) {// 提现详情
            if (response.optInt("errcode") == 0 ) {
                try {
                    // getJSONObject throws if "detail" is missing; the catch below only logs it,
                    // so none of the views are filled.
                    JSONObject detailObject = response.getJSONObject("detail");
                    // optString returns an empty string for a missing key, so the checks below
                    // treat missing and empty values alike.
                    String nickName = detailObject.optString("nickName");
                    String applicationTime = detailObject.optString("applicationTime");
                    String completeTime =detailObject.optString("completeTime");
                    // The nickname is Base64-encoded and decoded again with flag 0 before display.
                    // The view shows sts, while the emptiness check uses the raw nickName.
                    String s = Base64.encodeToString(nickName.getBytes(),0);
                    String sts = new String(Base64.decode(s.getBytes(),0));
                    if (!TextUtils.isEmpty(nickName)){
                        nicknameView.setText(sts);
                    }
                    if (!TextUtils.isEmpty(applicationTime)){
                        startTimeView.setText(applicationTime);
                    }

                    // With no completion time, the end-time row is hidden instead of showing an
                    // empty value.
                    if (!TextUtils.isEmpty(completeTime)){
                        endTimeView.setText(completeTime);
                    }else {
                        endTimeLayout.setVisibility(View.GONE);
                    }
                    if (!TextUtils.isEmpty(money)){
                        moneyView.setText(money);
                    }
                    if (!TextUtils.isEmpty(title)){
                        accountView.setText(title);
                    }
                    if (!TextUtils.isEmpty(state)) {
                        // Maps four state labels to display text and colour: rejected, success,
                        // pending and waiting for a scan. Any other state leaves stateView with
                        // its layout text and colour.
                        if (state.equals("拒绝兑换")) {
                            //申请被拒
                            stateView.setText("申请被拒");
                            stateView.setTextColor(Color.parseColor("#F09488"));

                        } else if (state.equals("提现成功")) {
                            //审核通过
                            stateView.setText("审核通过");
                            stateView.setTextColor(Color.parseColor("#8DD4B0"));

                        } else if (state.equals("待审核")) {
                            // 审核中
                            stateView.setText("审核中");
                            stateView.setTextColor(Color.parseColor("#888888"));

                        } else if (state.equals("等待微信扫码")) {
                            // 等待微信扫码
                            stateView.setText("等待微信扫码");

                            stateView.setTextColor(Color.parseColor("#888888"));

                        }
                    }

                    // Same pattern as the end time: with no reason, the whole reason row is
                    // hidden.
                    if(!TextUtils.isEmpty(reason)){
                        reasonView.setText(reason);
                    }else {
                        reasonLayout.setVisibility(View.GONE);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
    }



    private void onBackClicked(View v) {
        finish();
    }

    /**
     * Empty; the back button is wired through a method reference in onCreate instead.
     */
    @Override
    public void onClick(View v) {

    }
}
