/*
 * Shows the result screen of a withdrawal request, filled entirely from Intent extras. onCreate
 * sets the layout and calls initViews, which binds the views, builds the account label and shows
 * the amount. It then styles the screen by the "state" extra: "1" success, "0" awaiting review,
 * "3" rejected. Each branch sets its own title, tip texts and which row shows the time and why
 * extras. The confirm button sets App.isTestMode to true and closes the screen, and initStatusBar
 * falls back to a fixed colour when light status-bar mode cannot be set.
 */
package com.prisavan.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prisavan.App;

import cn.talnono.R;
import app.settings.SettingsManager;
import app.util.PermissionUtil;

public class WithdrawalSuccessActivity extends BaseApiActivity  {

    public TextView endTipView;
    public LinearLayout layoutOne;
    public TextView nameView;
    public TextView moneyView;
    public ImageView imageView;
    public TextView timeView;
    public TextView tipView;
    public TextView tipThreeView;
    public TextView tipFourView;
    public TextView whyView;

    public String state;
    public ImageView tipImageView;

    public final void initViews() {
        findViewById(R.id.id_commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                App.isTestMode = true;
                WithdrawalSuccessActivity.this.finish();
            }
        });
        tipFourView = findViewById(R.id.id_tv_tip_four);
        whyView = findViewById(R.id.id_why);
        TextView tvSuccess = findViewById(R.id.id_tv_success);
        View viewOne = findViewById(R.id.id_view_one);
        TextView title_tv = (TextView) findViewById(R.id.tetle_tv);
        layoutOne = (LinearLayout) findViewById(R.id.id_ll_one);
        nameView = (TextView) findViewById(R.id.id_name);
        moneyView = (TextView) findViewById(R.id.id_money);
        timeView = (TextView) findViewById(R.id.id_time);
        imageView = (ImageView) findViewById(R.id.id_image);
        endTipView = (TextView) findViewById(R.id.id_tv_end_tip);
        tipView = (TextView) findViewById(R.id.id_tv_tip);
        tipImageView = findViewById(R.id.id_image_tip);
        tipThreeView = (TextView) findViewById(R.id.id_tv_tip_three);
        // Everything below depends on the launching Intent; a null Intent leaves all views at
        // their layout defaults.
        Intent intent = getIntent();
        if (intent != null) {

            String wxtitle = intent.getStringExtra("wxTitle");
            // Only an exact empty string falls back to the name stored in SettingsManager. A
            // missing extra is null, which TextUtils.equals does not match to "", so the else
            // branch concatenates it as the text "null".
            if(TextUtils.equals(wxtitle,"")){
                wxtitle = "微信（" + SettingsManager.getInstance().getWechatName(this) + "）";
                this.nameView.setText(wxtitle);
            }else {
                wxtitle = "微信（" +intent.getStringExtra("wxTitle")+ "）";
                this.nameView.setText(wxtitle);
            }


            // A missing money extra is shown as empty text.
            this.moneyView.setText(getIntent().getStringExtra("money") == null ? "" : getIntent()
                    .getStringExtra("money"));
            state = intent.getStringExtra("state");
            // equals is called on the extra itself, so a launch without a "state" extra throws
            // NullPointerException here. Values other than "1", "0" and "3" change nothing beyond
            // the name and amount.
            if (state.equals("1")) {
                // The success state recolours the divider and icon, labels whyView's row as the
                // amount actually received, shows the time extra as the arrival time, and then
                // reveals layoutOne.
                viewOne.setBackgroundColor(getResources().getColor(
                        R.color.g33d333));
                this.imageView
                        .setImageDrawable(getResources().getDrawable(R.mipmap.weixin_yes_two));
                tvSuccess.setTextColor(getResources().getColor(R.color.g333333));
                title_tv.setText("提现成功");
                endTipView.setText("备注：每月超800元代扣个人所得税");
                tipFourView.setText("实际到账");
                whyView.setTextColor(getResources().getColor(R.color.g222222));

                whyView.setText(getIntent().getStringExtra("why") == null ? "" : getIntent()
                        .getStringExtra("why"));
                tipThreeView.setText("到账时间");
                timeView.setText(getIntent().getStringExtra("time") != null ?
                        getIntent().getStringExtra("time") : "");
                layoutOne.setVisibility(View.VISIBLE);
            } else if (state.equals("0")) {
                // The pending state leaves layoutOne as laid out and shows the time extra as the
                // submission time.
                timeView.setText(getIntent().getStringExtra("time") != null ?
                        getIntent().getStringExtra("time") : "");
                title_tv.setText("待审核");
                endTipView.setText("提现金额预计7个工作日完成审核，请注意查收！");
                tipView.setText("待审核");
                tipThreeView.setText("提交时间");
            } else if (state.equals("3")) {
                // In the rejected state, tipFourView reads as rejection time above whyView, which
                // gets the time extra. tipThreeView reads as rejection reason above timeView,
                // which gets the why extra.
                title_tv.setText("拒绝提现");
                endTipView.setVisibility(View.GONE);
                tipImageView.setImageDrawable(getResources().getDrawable(R.mipmap.weixin_no));
                tipView.setText("拒绝提现");
                tvSuccess.setText("拒绝提现");
                tipFourView.setText("拒绝时间");
                whyView.setTextColor(getResources().getColor(R.color.g222222));
                whyView.setText(getIntent().getStringExtra("time") == null ? "" : getIntent()
                        .getStringExtra("time"));
                tipThreeView.setText("拒绝原因");
                timeView.setText(getIntent().getStringExtra("why") != null ? getIntent().
                        getStringExtra("why") : "");
                viewOne.setBackgroundColor(getResources().getColor(
                        R.color.g33d333));
                this.imageView
                        .setImageDrawable(getResources().getDrawable(R.mipmap.weixin_yes_two));
                tvSuccess.setTextColor(getResources().getColor(R.color.g333333));
                layoutOne.setVisibility(View.VISIBLE);
            }
        }

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdrawal_success);

        initViews();

    }

    @Override
    public void initStatusBar() {
        super.initStatusBar();
        // 无法切换为浅色状态栏时，改用半透明黑色背景
        if (!PermissionUtil.setStatusBarLightMode(this, true)) {
            PermissionUtil.setStatusBarColor(this, 1426063360);
        }
    }
}
