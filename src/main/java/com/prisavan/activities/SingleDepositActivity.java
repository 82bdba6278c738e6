/*
 * Shows a deposit offer popup for a promotion passed in the launching intent, and either closes
 * itself after a countdown or sends the user to the order page that matches the order's state.
 * onCreate widens the window to the screen width, centres it and reads the SingleDepositBean.
 * initViews then fills the count and price line and starts countdownTask on messageHandler; each
 * run adds one to elapsedSeconds and reposts itself a second later until the limit is reached. The
 * pay button opens the page for the current order state and closes the popup, and onDestroy clears
 * any pending tick.
 */
package com.prisavan.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import cn.talnono.R;

import com.prisavan.bean.SingleDepositBean;

import java.math.BigDecimal;

public class SingleDepositActivity extends BaseApiActivity implements View.OnClickListener {

    public TextView moneyTextView;//金钱
    public TextView numberTextView;//人数
    public ImageView payImage;//支付图片
    public ImageView closeImage;//关闭
    //订金弹窗数据类
    public SingleDepositBean depositBean;
    //已经显示过的秒数
    public int elapsedSeconds = 0;

    public final void readDepositBean(Intent intent) {
        // Null when the extra is missing; initViews dereferences it straight away, so callers must
        // supply it.
        depositBean = (SingleDepositBean) intent.getSerializableExtra("SingleDepositBean");
    }

    public final void initViews() {
        moneyTextView = findViewById(R.id.dj_money_tv);
        numberTextView = findViewById(R.id.dj_number_tv);
        payImage = findViewById(R.id.dj_pay_img);
        closeImage = findViewById(R.id.dj_close_img);
        payImage.setOnClickListener(this);
        closeImage.setOnClickListener(this);
        numberTextView.setText(depositBean.getNumber() + "");
        // Any other type leaves the price line as the layout set it.
        switch (depositBean.getType()) {
            case "0"://立减
                // ".00" is stripped from whole amounts, so a deposit of "100.00" prints as "100".
                moneyTextView.setText("定金" + depositBean.getDepositAmount().replace(".00", "") + " 立减" + depositBean.getCutPrice().replace(".00", ""));
                break;
            case "1"://打折
                // The rate is a fraction scaled by ten into 折 units: "0.85" becomes 8.5, and "0.8"
                // becomes 8.0, which the replace below turns into 8.
                String distance = new BigDecimal(depositBean.getRate().trim()).multiply(BigDecimal.TEN).doubleValue() + "折";
                moneyTextView.setText("定金" + depositBean.getDepositAmount().replace(".00", "") + " 享" + distance.replace(".0", "") + "优惠");
                break;
        }
        //开始计时
        messageHandler.postDelayed(countdownTask, 1000);
    }

    public final void openOrderPage() {
        // States 0 and 1 both open the payment page with the same extras; an unknown state opens
        // nothing, although onClick still closes the popup.
        switch (depositBean.getZyOrderState()) {
            case "-1":
                //超时过期活动
                startActivity(new Intent(this, DepositActActActivity.class).
                        putExtra("activityId", depositBean.getId()));
                break;
            case "0":
                //未支付
                startActivity(new Intent(this, DepositOrderPayActivity.class).
                        putExtra("orderGuid", depositBean.getOrderGuid()).putExtra("commodityId", depositBean.getCommodityId()));
                break;
            case "1":
                //支付中
                startActivity(new Intent(this, DepositOrderPayActivity.class).
                        putExtra("orderGuid", depositBean.getOrderGuid()).putExtra("commodityId", depositBean.getCommodityId()));
                break;
            case "2":
                //已支付
                startActivity(new Intent(this, DepositOrderPayResultActivity.class).
                        putExtra("orderGuid", depositBean.getOrderGuid()).putExtra("commodityId", depositBean.getCommodityId()));
                break;
            default:
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dj_pay_img:
                //支付按钮
                openOrderPage();
                finish();
                break;
            case R.id.dj_close_img:
                //关闭按钮
                finish();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_singledeposit);
        Display display = getWindowManager().getDefaultDisplay(); // 为获取屏幕宽、高
        WindowManager.LayoutParams params = getWindow().getAttributes();  // 获取对话框当前的参数值
        params.width = display.getWidth();
        params.gravity = Gravity.CENTER;
        getWindow().setAttributes(params);
        readDepositBean(getIntent());
        initViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the countdown so finish is not called after destruction.
        messageHandler.removeCallbacksAndMessages(null);
    }

    public static int getElapsedSeconds(SingleDepositActivity activity) {
        return activity.elapsedSeconds;
    }

    public static void setElapsedSeconds(SingleDepositActivity activity, int elapsedSeconds) {
        activity.elapsedSeconds = elapsedSeconds;
    }

    public Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            // The first tick runs one second after initViews and each tick adds one, so the check
            // sees 15 on the sixteenth tick and the popup closes about 16 seconds after it opened.
            if (elapsedSeconds == 15) {
                finish();
            } else {
                elapsedSeconds++;
                //继续循环计时
                messageHandler.postDelayed(this, 1000);
            }
        }
    };
}
