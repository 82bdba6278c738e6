/*
 * Shows the user's referral earnings summary and routes taps to related screens. loadData posts
 * the account's uid and session id plus channel fields to the datacount endpoint under request
 * index 546, and onJsonSuccess matches that index to fill five counters from the response.
 * onCreate runs initViews before loadData so the counter views exist when the response arrives.
 * onResume calls loadData again, so the counts refresh whenever the screen returns to the front.
 * The four counter rows all open RecommendListActivity, told apart by an 'index' extra, while the
 * other rows open their own activities.
 */
package com.prisavan.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.talnono.R;

import com.prisavan.App;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 推荐有礼H5
 */
public class MyRecommendGiftActivity extends BaseApiActivity implements View.OnClickListener {

    public TextView activityTab;
    /**
     * These five views are filled only from the response fields read in onJsonSuccess and change
     * nowhere else here.
     */
    public TextView withdrawNum,followNum,registerNum,commissionNum,orderNum;

    public void loadData() {
        HashMap<String,String> params = new HashMap<>();
        params.put("uid", App.loadAccount(context).getUid());
        params.put("sessionid",App.loadAccount(context).getSessionid());
        params.put("market", App.channelName);
        params.put("from", "androidapp");
        // The index 546 is the only link between this request and its branch in onJsonSuccess, so
        // both must change together.
        requestApiWithIndex(App.apiBaseUrl + "/fanli/datacount",
                "【推荐有礼】h5推广中心推荐收入信息",
                params, 546);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_recommend_gift_activity);
        initViews();
        loadData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Since onResume follows onCreate, the first showing sends this request twice; on later
        // returns, such as coming back from the withdraw screen, this call alone refreshes the
        // counts.
        loadData();
    }

    public final void initViews() {


        // The back icon only finishes the activity, through onBackClick.
        findViewById(R.id.iv_back).setOnClickListener(v->onBackClick(v));
        activityTab = (TextView) findViewById(R.id.tv_activity);
        activityTab.setOnClickListener(this);

        //去提现
        findViewById(R.id.layout_go_withdraw).setOnClickListener(this);
        //关注
        findViewById(R.id.layout_follow_num).setOnClickListener(this);
        //注册
        findViewById(R.id.layout_register_num).setOnClickListener(this);
        //核算
        findViewById(R.id.layout_commission_num).setOnClickListener(this);
        //下单
        findViewById(R.id.layout_order_num).setOnClickListener(this);
        //已提现金额
        withdrawNum = (TextView) findViewById(R.id.tv_withdraw_num);
        //关注人数
        followNum = (TextView) findViewById(R.id.tv_follow_num);
        //注册人数
        registerNum = (TextView) findViewById(R.id.tv_register_num);
        //总核算金额
        commissionNum = (TextView) findViewById(R.id.tv_commission_num);
        //下单人数
        orderNum = (TextView) findViewById(R.id.tv_order_num);

        //推荐列表
        findViewById(R.id.rl_my_invite).setOnClickListener(this);
        //分享
        findViewById(R.id.rl_my_share).setOnClickListener(this);
        //课程券
        findViewById(R.id.rl_my_card).setOnClickListener(this);
    }

    @Override
    public void onJsonSuccess(JSONObject data, int index) {
        super.onJsonSuccess(data, index);
        switch (index) {
            case 546: // 【推荐有礼】h5推广中心推荐收入信息
                // optInt yields 0 when errcode is absent, so such a response counts as success;
                // optString yields an empty string for a missing field, which clears that counter.
                if(data.optInt("errcode")==0){
                    String withdrawalsamount = data.optString("withdrawalsamount");
                    String totalGZ = data.optString("totalGZ");
                    String recommendNum = data.optString("recommendNum");
                    String all_income = data.optString("all_income");
                    String orderNum1 = data.optString("orderNum");
                    withdrawNum.setText(withdrawalsamount);
                    followNum.setText(totalGZ);
                    registerNum.setText(recommendNum);
                    commissionNum.setText(all_income);
                    orderNum.setText(orderNum1);
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){

            case R.id.tv_activity:
                startActivity(new Intent(this,RecommendationRulesActivity.class));
                break;

            //去提现
            case R.id.layout_go_withdraw:
                startActivity(new Intent(this,MyAccountActivity.class));
                break;
            //关注
            case R.id.layout_follow_num:
                // The four counter rows open the same list screen with index 1 for follow, 2 for
                // register, 3 for commission and 4 for order, and what each value shows is up to
                // the receiving screen.
                startActivity(new Intent(this,RecommendListActivity.class).putExtra("index",1));
                break;
            //注册
            case R.id.layout_register_num:
                startActivity(new Intent(this,RecommendListActivity.class).putExtra("index",2));
                break;
            //核算
            case R.id.layout_commission_num:
                startActivity(new Intent(this,RecommendListActivity.class).putExtra("index",3));
                break;
            //下单
            case R.id.layout_order_num:
                startActivity(new Intent(this,RecommendListActivity.class).putExtra("index",4));
                break;

            //推荐列表
            case R.id.rl_my_invite:
                startActivity(new Intent(this,MyInvitationCourtesyActivity.class));
                break;
            //分享
            case R.id.rl_my_share:
                startActivity(new Intent(this,MyShareCourtesyActivity.class));
                break;
            //课程券
            case R.id.rl_my_card:
                startActivity(new Intent(this,MyExclusiveCardActivity.class));
                break;
        }
    }

    private void onBackClick(View view) {
        finish();
    }


}
