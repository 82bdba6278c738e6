/*
 * Shows the user's rebate dashboard: points requested under code 2, and rebate total and balance
 * requested under code 0. Both requests are sent in onCreate and again in onResume when the
 * matching flag is set. Points reach the screen through messageHandler message 1, while the
 * balance is only kept so it can be passed to the withdrawal screen. The buttons open the rebate
 * or invite list of RebateDetail, the rules screen or withdrawal, or share an invite link that
 * carries the user's uid.
 */
package cn.talnono.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.TextView;

import com.prisavan.App;
import cn.talnono.R;
import cn.talnono.view.xlist.ShareHelper;

import com.alibaba.cloudapi.sdk.enums.HttpMethod;
import com.alibaba.cloudapi.sdk.enums.ParamPosition;
import com.alibaba.cloudapi.sdk.model.ApiRequest;

import org.json.JSONObject;

public class RecommendedRebate extends BaseActivity implements View.OnClickListener {

    /**
     * Set just before the withdrawal screen opens, so the next onResume requests the total and
     * balance again; it is static, so it outlives this instance.
     */
    private static boolean refreshOnResume;
    /**
     * Public flag that other classes can raise to have points requested again on the next
     * onResume; this class only clears it.
     */
    public static boolean needRefresh;
    private int points;
    private String totalRebate;
    /**
     * Null until the code-0 response arrives; optString then always yields a string, even for a
     * missing key, so withdrawal is only refused before that.
     */
    private String balance;
    private ShareHelper shareHelper;

    @Override
    protected void onMessage(Message msg) {
        // Message 1 is sent from onJsonResult once points have been parsed.
        if (msg.what == 1) {
            ((TextView) findViewById(R.id.recommender_rebate_money)).setText(points + "");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommended_rebate);
        requestPoints();
        requestRebateInfo();
        initViews();
    }

    private void requestPoints() {
        // 从java服务器获得积分的信息
        ApiRequest request = new ApiRequest(HttpMethod.POST_FORM, "/fanliexchange/myjifen");
        request.addParam("sessionid", App.getAccount(appContext).getSessionid(), ParamPosition.BODY, false);
        request.addParam("uid", App.getAccount(appContext).getUid(), ParamPosition.BODY, false);
        // Points come from the "javaapi" group under code 2, while rebate info uses "api" under
        // code 0; onJsonResult tells the two apart by that code.
        requestApiWithCode(request, "javaapi", 2);
    }

    private void requestRebateInfo() {
        // 从php服务器获得账户的信息
        ApiRequest request = new ApiRequest(HttpMethod.POST_FORM, "/myfanlijin");
        request.addParam("sessionid", App.getAccount(appContext).getSessionid(), ParamPosition.BODY, false);
        request.addParam("uid", App.getAccount(appContext).getUid(), ParamPosition.BODY, false);
        requestApiWithCode(request, "api", 0);
    }

    private void initViews() {
        shareHelper = new ShareHelper(this);
        findViewById(R.id.title_bar_back_img).setOnClickListener(this);
        findViewById(R.id.recommender_rebate_detail).setOnClickListener(this);
        findViewById(R.id.recommender_rebate_invite_detail).setOnClickListener(this);
        SpannableString ss = new SpannableString("邀请好友,好友可获得888元高级会员资格\n当ta购买课程后 您即可获得10%的返利");
        // The span from index 20, the newline, to the end enlarges the whole second line by 1.2,
        // and indices 35 up to but not including 38 color the "10%" text.
        ss.setSpan(new RelativeSizeSpan(1.2f), 20, ss.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(appContext.getResources().getColor(R.color.gff7700)), 35, 38, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        ((TextView) findViewById(R.id.recommender_rebate_content)).setText(ss);
        findViewById(R.id.recommender_rebate_rules).setOnClickListener(this);
        findViewById(R.id.recommender_rebate_apply_withdrawal).setOnClickListener(this);
        findViewById(R.id.recommender_rebate_invite_friend).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // 返利明细
            case R.id.recommender_rebate_detail:
                startActivity(new Intent(this, RebateDetail.class).putExtra("rebate", 0));
                break;
            // 邀请明细
            case R.id.recommender_rebate_invite_detail:
                startActivity(new Intent(this, RebateDetail.class).putExtra("rebate", 1));
                break;
            // 返利规则
            case R.id.recommender_rebate_rules:
                startActivity(new Intent(this, RebateRules.class));
                break;
            // 申请提现
            case R.id.recommender_rebate_apply_withdrawal:
                // Opening WithDrawal before the rebate info response would pass a null balance, so
                // the user gets an error message instead.
                if (balance == null) {
                    showMessage("未知错误");
                    return;
                }
                refreshOnResume = true;
                startActivity(new Intent(this, WithDrawal.class).putExtra("balance", balance));
                break;
            case R.id.recommender_rebate_invite_friend:
                String url = "http://share.example/rebate.jsp?uId=" + App.getAccount(appContext).getUid();
                shareHelper.setShareContent(url, "送给你价值888元的高级会员资格", "我为示例学堂代言！示例学堂真的很不错，我在这里刷题通过了考试！");
                shareHelper.showShare(R.id.activity_recommended_rebate_scrollview);
                break;
            case R.id.title_bar_back_img:
                finish();
                break;
        }

    }

    @Override
    protected void onJsonResult(JSONObject jsonObject, int code) {
        switch (code) {
            case 0:
                // Total and balance are stored without any view update; only balance is used
                // later, by the withdrawal button.
                totalRebate = jsonObject.optString("total");
                balance = jsonObject.optString("balance");
                break;
            case 2:
                // optInt gives 0 when "jifen" is missing or not numeric, and message 1 then shows
                // that 0.
                points = jsonObject.optInt("jifen");
                messageHandler.sendEmptyMessage(1);
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each flag is reset as it is acted on, so a later resume does not send the same request
        // again.
        if (refreshOnResume) {
            refreshOnResume = false;
            requestRebateInfo();
        }
        if (needRefresh) {
            requestPoints();
            needRefresh = false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (tencentApi != null) {
            tencentApi.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (wxApi != null)
            wxApi.unregisterApp();
        // Drops a pending points message so handleMessage cannot touch views after the activity is
        // destroyed.
        messageHandler.removeCallbacksAndMessages(null);
    }

}
