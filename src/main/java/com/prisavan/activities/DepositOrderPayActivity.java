/*
 * Shows the payment screen for a deposit-based order. After creation it posts the order guid with
 * the stored session to the order-detail endpoint, parses the reply into a DepositOrderDetail and
 * uses its zyState to pick stage 3 (deposit) or 4 (retainage). setStage inflates the matching
 * layout into viewBox, builds its holder and starts a 10 ms countdown handler. bindOrderDetail
 * then fills that holder, so it must run after setStage. Both holders open SafePaymentActivity
 * with request code 0, and onActivityResult closes this screen when that screen returns 40055.
 */
package com.prisavan.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.talnono.R;

import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.bean.DepositOrderDetail;
import com.prisavan.view.RoundAnyImageView;
import com.google.gson.Gson;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.AppLog;
import app.util.PermissionUtil;
import app.util.VolleyHttpUtil;
import com.bumptech.glide.Glide;

/**
 * 拿定金 待付款
 */
public class DepositOrderPayActivity extends BaseApiActivity {

    /**
     * Read from the "orderGuid" intent extra in onCreate. It is sent as the "orderguid" request
     * parameter and passed on to the payment screen under the same lowercase key.
     */
    public String orderGuid;
    public String commodityId;
    /**
     * Container that addDepositView and addRetainageView append to. It is null until initViews
     * runs, so initViews must come before any stage view is added.
     */
    public LinearLayout viewBox;

    public DepositHolder depositHolder;
    public RetainageHolder retainageHolder;

    /**
     * Set only when the detail reply has errcode 0; stays null otherwise.
     */
    public DepositOrderDetail orderDetail;
    // 3: deposit page, 4: retainage page
    public int stage;
    /**
     * Read in onCreate before the detail request is sent, so it is already set when a holder
     * constructor decides the overlay's visibility. It is also forwarded to the payment screen.
     */
    public boolean showGif;
    public final int baseValue = 0;

    /**
     * Holds the views of the deposit layout and wires its pay button and guide overlay; it reads
     * orderGuid and showGif from the enclosing activity when it is used.
     */
    public class DepositHolder {

        public TextView minuteText, secondsText, millisecondText;
        public TextView titleText;
        public TextView purposeText;
        public TextView priceText;
        public TextView surePriceText;
        public TextView payButton;

        public DepositHolder(View root) {
            minuteText = (TextView) root.findViewById(R.id.minute);
            secondsText = (TextView) root.findViewById(R.id.seconds);
            millisecondText = (TextView) root.findViewById(R.id.millisecond);

            titleText = (TextView) root.findViewById(R.id.commodity_title);
            purposeText = (TextView) root.findViewById(R.id.purpose);
            surePriceText = (TextView) root.findViewById(R.id.sure_price);

            (payButton = (TextView) root.findViewById(R.id.pay_btn)).setOnClickListener(view -> startPayment(view));
            priceText = (TextView) root.findViewById(R.id.price);
            //播放引导动画
            RelativeLayout layoutPlay = (RelativeLayout) root.findViewById(R.id.layout_play);
            ImageView ivPlayGif = (ImageView) root.findViewById(R.id.iv_play_gif);
            ImageView ivPlayClose = (ImageView) root.findViewById(R.id.iv_play_close);
            // The overlay starts visible only when showGif is true; the close icon hides it for
            // the rest of this screen's life.
            if (!showGif) {
                layoutPlay.setVisibility(View.GONE);
            } else {
                layoutPlay.setVisibility(View.VISIBLE);
            }
            Glide.with(context).load(R.drawable.play_gif).into(ivPlayGif);
            ivPlayClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    layoutPlay.setVisibility(View.GONE);
                }
            });
            ivPlayGif.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping the animation ends this screen with RESULT_OK instead of starting a
                    // payment.
                    setResult(RESULT_OK);
                    finish();
                }
            });
        }

        /**
         * Opens the payment screen with request code 0, the code that onActivityResult checks for
         * the 40055 result.
         */
        private void startPayment(View view) {
            Intent intent = new Intent(DepositOrderPayActivity.this, SafePaymentActivity.class);
            intent.putExtra("orderguid", orderGuid);
            intent.putExtra("needSuccesssReturn", true);
            intent.putExtra("isDingjin", true);
            intent.putExtra("isShowGif", showGif);
            startActivityForResult(intent, 0);
        }

        /**
         * If the course list is null or empty, the title keeps its layout text.
         */
        public void bindDetail(DepositOrderDetail orderDetail) {
            surePriceText.setText("￥" + orderDetail.getAmountdue());
            if (orderDetail.getCourselist() != null && orderDetail.getCourselist().size() > 0) {
                titleText.setText(orderDetail.getCourselist().get(0).getCommodity_title());
            }
            priceText.setText("￥" + orderDetail.getZyDingjin());
            // This overwrites the amountdue value set a few lines above, so the sure price shown
            // is the ZyDingjin amount.
            surePriceText.setText("￥" + orderDetail.getZyDingjin());
        }

    }

    /**
     * Same overlay and payment wiring as DepositHolder, but it shows the cover, the deposit and
     * the remaining amount, and it has no countdown views.
     */
    public class RetainageHolder {

        public RoundAnyImageView coverImage;
        public TextView titleText;
        public TextView depositText;
        public TextView retainageText;
        public TextView surePriceText;
        public TextView payButton;

        public RetainageHolder(View root) {
            coverImage = (RoundAnyImageView) root.findViewById(R.id.img);
            titleText = (TextView) root.findViewById(R.id.commodity_title);
            depositText = (TextView) root.findViewById(R.id.deposit);
            retainageText = (TextView) root.findViewById(R.id.retainage);
            surePriceText = (TextView) root.findViewById(R.id.sure_price);
            (payButton = (TextView) root.findViewById(R.id.pay_btn)).setOnClickListener(view -> startPaymentOnClick(view));
            //播放引导动画
            RelativeLayout layoutPlay = (RelativeLayout) root.findViewById(R.id.layout_play);
            ImageView ivPlayGif = (ImageView) root.findViewById(R.id.iv_play_gif);
            ImageView ivPlayClose = (ImageView) root.findViewById(R.id.iv_play_close);
            if (!showGif) {
                layoutPlay.setVisibility(View.GONE);
            } else {
                layoutPlay.setVisibility(View.VISIBLE);
            }
            Glide.with(context).load(R.drawable.play_gif).into(ivPlayGif);
            ivPlayClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    layoutPlay.setVisibility(View.GONE);
                }
            });
            ivPlayGif.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setResult(RESULT_OK);
                    finish();
                }
            });
        }

        private void startPayment(View view) {
            Intent intent = new Intent(DepositOrderPayActivity.this, SafePaymentActivity.class);
            intent.putExtra("orderguid", orderGuid);
            intent.putExtra("needSuccesssReturn", true);
            intent.putExtra("isDingjin", true);
            intent.putExtra("isShowGif", showGif);
            startActivityForResult(intent, 0);
        }

        /**
         * Builds the same intent as startPayment. It is the listener only until bindDetail
         * replaces it.
         */
        private void startPaymentOnClick(View view) {
            Intent intent = new Intent(DepositOrderPayActivity.this, SafePaymentActivity.class);
            intent.putExtra("orderguid", orderGuid);
            intent.putExtra("needSuccesssReturn", true);
            intent.putExtra("isDingjin", true);
            intent.putExtra("isShowGif", showGif);
            startActivityForResult(intent, 0);
        }

        public void bindDetail(DepositOrderDetail orderDetail) {
            Glide.with(DepositOrderPayActivity.this).load(orderDetail.getCover()).into(coverImage);
            retainageText.setText("￥" + orderDetail.getZyRest());
            if (orderDetail.getCourselist() != null && orderDetail.getCourselist().size() > 0) {
                titleText.setText(orderDetail.getCourselist().get(0).getCommodity_title());
            }
            depositText.setText("￥" + orderDetail.getZyDingjin());
            surePriceText.setText("￥" + orderDetail.getZyRest());

            // Replaces the listener set in the constructor; both listeners start the same intent,
            // so behaviour on click is unchanged.
            payButton.setOnClickListener(view -> startPayment(view));
        }

    }

    /**
     * A JSON syntax error shows the network-error toast. The Gson parse runs only after the
     * JSONObject parse has succeeded.
     */
    private void parseOrderDetail(String jsonString) {
        try {
            JSONObject jobj = new JSONObject(jsonString);
            int errcode = jobj.optInt("errcode");
            // A missing errcode reads as 0, so the body is parsed as a detail whenever the key is
            // absent. Server error codes are only logged, with no message shown to the user.
            if (errcode == 0) {
                orderDetail = new Gson().fromJson(jsonString, DepositOrderDetail.class);
                // A zyState other than "0" or "1" leaves stage at its previous value (0 on first
                // load), so setStage and bindOrderDetail then add and bind nothing.
                if ("0".equals(orderDetail.getZyState())) {
                    stage = 3;
                } else if ("1".equals(orderDetail.getZyState())) {
                    stage = 4;
                }
                // setStage must run first because it creates the holder that bindOrderDetail
                // writes into; swapping the two calls would dereference a null holder.
                setStage(stage);
                bindOrderDetail(orderDetail);
            } else {
                String errmsg = jobj.optString("errmsg");
                AppLog.info("VolleyHttpUtil", errmsg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            toastNetworkError(context);
        }
    }

    /**
     * The session id and uid come from the stored account. The reply is handled by
     * parseOrderDetail and failures by onOrderDetailError, both through callbacks passed to
     * VolleyHttpUtil.
     */
    public void loadOrderDetail() {
        HashMap<String, String> maps = new HashMap<>();
        maps.put("sessionid", App.loadAccount(context).getSessionid());
        maps.put("uid", App.loadAccount(context).getUid());
        maps.put("orderguid", orderGuid);
        maps.put("market", App.channelName);
        maps.put("from", "androidapp");
        VolleyHttpUtil.sendPostRequest(this, getClass().getSimpleName(),
                App.baseUrl + "/order/getOrderDetail", "【我的订单】订单详情",
                maps, response -> parseOrderDetail(response),
                error -> onOrderDetailError(error));
    }

    private void onOrderDetailError(VolleyError error) {
        toastNetworkError(context);
    }

    /**
     * Called from onCreate before loadOrderDetail, so viewBox is ready when the reply arrives.
     */
    public final void initViews() {
        View backButton = findViewById(R.id.back_btn);
        backButton.setOnClickListener(view -> onBackClick(view));
        viewBox = (LinearLayout) findViewById(R.id.view_box);
    }

    private void onBackClick(View view) {
        finish();
    }

    /**
     * Ten minutes in milliseconds (600000), decreased by 10 on each handler tick.
     */
    public Integer remainingMillis = 10 * 60 * 1000;

    // ticks every 10 ms until the remaining time drops below zero
    @SuppressLint("HandlerLeak")
    public Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Each tick schedules the next one before updating, then subtracts 10. At 0 the
            // display shows 00:00:00, the value drops to -10 and the pending message is removed,
            // which ends the chain.
            if (msg.what == 0) {
                sendEmptyMessageDelayed(0, 10);
                updateCountdown();
                remainingMillis -= 10;
                if (remainingMillis < 0) {
                    countdownHandler.removeMessages(0);
                }
            }
        }
    };

    /**
     * Each call starts a new tick chain by sending message 0, so it should run once per screen.
     */
    public final void addDepositView() {
        View view = LinearLayout.inflate(this, R.layout.order_pay_deposit, null);
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        depositHolder = new DepositHolder(view);
        viewBox.addView(view);
        // The holder is created before the first tick, so updateCountdown always finds
        // depositHolder in stage 3.
        countdownHandler.sendEmptyMessage(0);
    }

    public final void addRetainageView() {
        View view = LinearLayout.inflate(this, R.layout.order_pay_retainage, null);
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        retainageHolder = new RetainageHolder(view);
        viewBox.addView(view);
        // The countdown also runs here, but updateCountdown only writes to the deposit views, so
        // nothing visible changes.
        countdownHandler.sendEmptyMessage(0);
    }

    /**
     * A stage other than 3 or 4 binds nothing.
     */
    public void bindOrderDetail(DepositOrderDetail orderDetail) {
        switch (stage) {
            case 3:
                depositHolder.bindDetail(orderDetail);
                break;
            case 4:
                retainageHolder.bindDetail(orderDetail);
                break;
        }
    }

    /**
     * Stores the stage before adding the view, because the countdown started inside the add
     * methods reads stage.
     */
    public void setStage(int stage) {
        this.stage = stage;
        switch (stage) {
            case 3:
                addDepositView();
                break;
            case 4:
                addRetainageView();
                break;
        }
    }

    @SuppressLint("DefaultLocale")
    public final void updateCountdown() {
        // Worked example: at 587660 ms, 587660/1000 = 587 seconds, so the minute is 587/60 = 9 and
        // the seconds are 587%60 = 47. The remainder 660 gives 66, so the display reads 09 47 66.
        Integer minute = remainingMillis / 1000 / 60;
        Integer seconds = remainingMillis / 1000 % 60;
        Integer millisecond = (remainingMillis % 1000);
        switch (stage) {
            case 3:
                depositHolder.minuteText.setText(String.format("%02d", minute));
                depositHolder.secondsText.setText(String.format("%02d", seconds));
                // Dividing by 10 keeps the millisecond part within two digits (0 to 99), matching
                // the 10 ms tick.
                depositHolder.millisecondText.setText(String.format("%02d", millisecond / 10));
                break;
        }
    }

    @Override
    public void initStatusBar() {
        PermissionUtil.setStatusBarColor(this, getResources().getColor(R.color.white));
        PermissionUtil.setStatusBarLightMode(this, true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result 40055 from the payment screen started with request 0 is passed up to this
        // screen's caller; other results leave the screen open.
        if (resultCode == 40055
                && requestCode == 0) {
            setResult(resultCode);
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_pay);
        Intent intent = getIntent();
        orderGuid = intent.getStringExtra("orderGuid");
        commodityId = intent.getStringExtra("commodityId");
        // Defaults to true, so the guide overlay shows unless the caller passes false.
        showGif = intent.getBooleanExtra("isShowGif", true);
        initViews();
        loadOrderDetail();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing pending tick messages stops the 10 ms loop, so the handler no longer touches
        // views after the screen is destroyed.
        countdownHandler.removeMessages(0);
    }
}
