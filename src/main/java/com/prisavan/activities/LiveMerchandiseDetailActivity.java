/*
 * Shows a course or membership commodity with its coupon, counts down the coupon's expiry, creates
 * an order and hands it to a payment screen. onCreate reads the coupon and price objects from the
 * intent, then requests details from one of two endpoints depending on the commodity type.
 * onJsonSuccess parses the reply into commodityData (types 3 and 0) or commodityDetails (other
 * types) and posts message 2. handleOtherMessage then renders either the combination-coupon layout
 * or the single-coupon layout. A pay click requests an order under index 1664, whose reply stores
 * orderGuid and posts message 1664 to open PopupWindowPayActivity or SafePaymentActivity.
 */
package com.prisavan.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prisavan.App;
import com.prisavan.bean.CommodityData;
import com.prisavan.bean.CommodityDetails;
import com.prisavan.bean.RedCouponDetail;
import com.prisavan.bean.Shopping;
import com.google.gson.Gson;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

import cn.talnono.R;
import app.ui.BaseDialog;
import app.util.HtmlUtils;
import app.util.ClickThrottle;
import app.util.TryLoginDialog;
import app.util.TimeUtil;

/**
 * 直播商品详情
 */
public class LiveMerchandiseDetailActivity extends BaseApiActivity implements View.OnClickListener {
    public TextView discountCouponDetailTv;
    public TextView afterVolumePriceTv;
    public TextView goodsMoneyTv;
    public TextView paySureTv;
    public View moreDetailLayout;
    public TextView couponCostTv;
    public TextView couponUsefulLifeTv;
    /**
     * Coupon object taken from the intent; its coupon info drives nearly every branch, so it must
     * be present before onCreate goes past readIntentExtras.
     */
    public RedCouponDetail redCouponDetail;
    public String commodityId;
    /**
     * Price source for commodity types 3 and 0: getPrice while the coupon is usable, gettPrice
     * otherwise.
     */
    public Shopping.ShopBkkt shopBkkt;
    /**
     * Price source for all other commodity types: getGoodsPrice while the coupon is usable,
     * getPrice otherwise.
     */
    public Shopping shopping;
    /**
     * Filled from the reply to request index 1; read only on the type 3 or 0 branches.
     */
    public CommodityData commodityData;
    /**
     * Filled from the "commodityDetail" field of the reply to request index 2056; read only on the
     * branches for other types.
     */
    public CommodityDetails commodityDetails;
    public WebView webView;
    /**
     * Set from the order reply (index 1664) and passed as "orderguid" to whichever payment screen
     * is launched.
     */
    public String orderGuid;
    public String orderId;
    public View couponLayout;
    public View combinationCouponLayout;
    public TextView combinationCouponDetailTv;
    public TextView combinationCouponPriceTv;
    public TextView combinationCouponAfterPriceTv;
    /**
     * Index into the coupon info list for combination coupons; defaults to 0 when the intent lacks
     * the extra.
     */
    public int combinationPosition;

    /**
     * 获取失效时间（解析时间格式）
     */
    public Date getEndTime() throws ParseException {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return simpleDateFormat.parse(redCouponDetail.getCouponInfo().getEndtime().replace(".0", ""));
    }

    /**
     * One tick per second: shows the remaining time and, once it reads "0", marks the coupon used
     * and stops, otherwise reposts itself 1000 ms later. It is first posted by rendCourseDetail or
     * refreshCouponView, and onDestroy clears it.
     */
    public Runnable runnable = new Runnable() {
        @Override
        public void run() {
            String isZero = getRemainingTimeText();
            couponUsefulLifeTv.setText(isZero);
            if (TextUtils.equals("0", isZero)) {
                markCouponUsed();
                // Also drops any other pending post of this runnable, so no further ticks arrive
                // after expiry.
                messageHandler.removeCallbacks(runnable);
            } else {
                messageHandler.postDelayed(this, 1000);
            }
        }
    };

    /**
     * Returns "0" unless the parsed end time is still in the future, in which case the difference
     * is formatted. For example, an end time 90,000 ms ahead yields formatCountdown(90000). Any
     * exception, including a parse failure, leaves "0" in place, which makes the runnable expire
     * the coupon on its next tick.
     */
    public String getRemainingTimeText() {
        String time = "0";
        long nowTime = System.currentTimeMillis();
        try {
            long endTime = getEndTime().getTime();
            if (endTime > nowTime) {
                time = TimeUtil.formatCountdown(endTime - nowTime);
            } else if (nowTime == endTime) {

            } else if (nowTime > endTime) {

            } else {

            }
        } catch (Exception ignored) {
        }
        return time;
    }

    /**
     * 优惠券失效，恢复原价展示
     */
    public final void markCouponUsed() {
        redCouponDetail.getCouponInfo().setMystate("1");
        if (TextUtils.equals("2", redCouponDetail.getCouponInfo().getCouponGetType())) {
            combinationCouponDetailTv.setText(redCouponDetail.getCouponInfo().getTitle());           // 优惠券详情
            // Trimming ".00" shows "199.00" as "199"; a price such as "199.50" is left unchanged.
            combinationCouponPriceTv.setText(redCouponDetail.getCouponInfo().getList().get(combinationPosition).getPrice().replace(".00", ""));   // 原价
            String temp = "¥" + redCouponDetail.getCouponInfo().getList().get(combinationPosition).getPrice().replace(".00", "");
            SpannableString sp = new SpannableString(temp);
            // The span starts at index 1, so the "¥" keeps its normal size and only the digits are
            // drawn 1.6 times larger.
            sp.setSpan(new RelativeSizeSpan(1.6f), 1, temp.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            combinationCouponAfterPriceTv.setText(sp);
        } else {
            discountCouponDetailTv.setVisibility(View.VISIBLE);
            discountCouponDetailTv.setText("暂无优惠劵");
            afterVolumePriceTv.setVisibility(View.GONE);
            String temp;
            // Types 3 and 0 take their price from shopBkkt and every other type from shopping, so
            // the matching extra must have been passed in.
            if (redCouponDetail.getCouponInfo().getCommidityType() == 3 || redCouponDetail.getCouponInfo().getCommidityType() == 0) {
                // Uses gettPrice, the same getter refreshCouponView shows for types 3 and 0 when
                // the coupon is not usable.
                temp = "¥" + shopBkkt.gettPrice().replace(".00", "");
            } else {
                temp = "¥" + shopping.getPrice().replace(".00", "");
            }
            SpannableString sp = new SpannableString(temp);
            sp.setSpan(new RelativeSizeSpan(1.6f), 1, temp.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            goodsMoneyTv.setText(sp);
        }

    }

    @Override
    public void initStatusBar() {
        super.initStatusBar();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout must be set before initViews looks up views, and the extras must be read
        // before the type check dereferences redCouponDetail.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_merchandise_detail);
        readIntentExtras(getIntent());
        initViews();
        // Types 3 and 0 fetch course data (reply index 1) and every other type fetches member
        // commodity details (reply index 2056); both replies end by posting message 2.
        if (redCouponDetail.getCouponInfo().getCommidityType() == 3 || redCouponDetail.getCouponInfo().getCommidityType() == 0) {
            requestCommodityData();
        } else {
            requestMemberCommodity();
        }
    }


    public final void readIntentExtras(Intent intent) {
        // Extra keys must match the sender exactly; "bkwmess" and "ytkmess" supply shopBkkt and
        // shopping.
        redCouponDetail = (RedCouponDetail) intent.getSerializableExtra("redCouponDetail");
        commodityId = intent.getStringExtra("commodityId");                                                 // 商品id
        shopBkkt = (Shopping.ShopBkkt) intent.getSerializableExtra("bkwmess");
        shopping = (Shopping) intent.getSerializableExtra("ytkmess");
        combinationPosition = intent.getIntExtra("CombinationCouponPostion", 0);    // 组合优惠券位置
    }

    public final void initViews() {
        // Both the back image and the two pay buttons are routed through onClick, which applies
        // the click throttle.
        findViewById(R.id.image_back).setOnClickListener(this);
        discountCouponDetailTv = (TextView) findViewById(R.id.discount_coupon_detailtv);
        afterVolumePriceTv = (TextView) findViewById(R.id.after_the_volume_pricetv);
        goodsMoneyTv = (TextView) findViewById(R.id.goods_moneytv);
        paySureTv = (TextView) findViewById(R.id.pay_suretv);
        paySureTv.setOnClickListener(this);
        moreDetailLayout = findViewById(R.id.more_detail_layout);
        couponCostTv = (TextView) findViewById(R.id.coupon_cost_tv);
        couponUsefulLifeTv = (TextView) findViewById(R.id.coupon_useful_lifetv);
        webView = findViewById(R.id.web);
        couponLayout = findViewById(R.id.coupon_layout);
        combinationCouponLayout = findViewById(R.id.combinationcoupon_layout);
        combinationCouponDetailTv = (TextView) findViewById(R.id.combinationcoupon_detail_tv);
        combinationCouponPriceTv = (TextView) findViewById(R.id.combinationcoupon_price_tv);
        combinationCouponAfterPriceTv = (TextView) findViewById(R.id.combinationcoupon_after_the_price_tv);
        // The combination layout has its own pay button, which onClick handles the same way as
        // pay_suretv.
        findViewById(R.id.combinationcoupon_pay_suretv).setOnClickListener(this);
    }

    @Override
    public void handleOtherMessage(Message msg) {
        super.handleOtherMessage(msg);
        // Message 2 arrives after a detail reply has been parsed, and message 1664 after an order
        // has been created.
        switch (msg.what) {
            case 2:
                // Coupon get type "2" selects the combination layout and hides the single-coupon
                // layout, and any other value does the reverse.
                if (TextUtils.equals("2", redCouponDetail.getCouponInfo().getCouponGetType())) {
                    couponLayout.setVisibility(View.GONE);
                    combinationCouponLayout.setVisibility(View.VISIBLE);
                    rendCourseDetail();
                } else {
                    couponLayout.setVisibility(View.VISIBLE);
                    combinationCouponLayout.setVisibility(View.GONE);
                    refreshCouponView();
                }
                break;
            case 1664:
                if (TextUtils.equals("2", redCouponDetail.getCouponInfo().getCouponGetType())) {
                    // A combination coupon with no own coupon id, or a mystate other than "0", is
                    // treated as expired. The user can go back ("否") or continue to payment
                    // without the coupon ("是").
                    if (TextUtils.isEmpty(redCouponDetail.getCouponInfo().getMyCouponId()) || !TextUtils.equals("0", redCouponDetail.getCouponInfo().getMystate())) {
                        showTwoButtonAlert("", "该优惠券已失效\n请确认是否原价购买？", "否", new BaseDialog.ButtonCallback() {
                            @Override
                            public void onButtonClick(int which, View view) {
                                onBackPressed();
                            }
                        }, "是", new BaseDialog.ButtonCallback() {
                            @Override
                            public void onButtonClick(int which, View view) {
                                launchPopupPay();
                            }
                        });
                    } else {
                        launchPopupPay();
                    }
                } else {
                    // Non-combination orders skip the confirmation and go straight to
                    // SafePaymentActivity.
                    launchSafePayment();
                }
                break;
        }
    }

    /**
     * 展示课程详情
     */
    public final void rendCourseDetail() {
        // 拼接HTML
        if (redCouponDetail.getCouponInfo().getCommidityType() == 3 || redCouponDetail.getCouponInfo().getCommidityType() == 0) {
            String htmlContent = HtmlUtils.formatHtml(commodityData.getWap_coursedetail());
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            // Offsets the WebView by the 6 dip dimension from the top of its parent.
            layoutParams.setMargins(0, getResources().getDimensionPixelSize(R.dimen.dimen_6_dip), 0, 0);
            webView.setLayoutParams(layoutParams);
            // An empty formatted HTML string leaves the WebView's visibility unchanged and loads
            // nothing.
            if (!TextUtils.isEmpty(htmlContent)) {
                webView.setVisibility(View.VISIBLE);
                // Wraps the fragment in a full page whose style forces every image to the view
                // width with zero body margin.
                String html = "<html><head><style>img{width:100% !important;}</style></head><body style='margin:0;padding:0;font-size:40px'>" + htmlContent + "</body></html>";
                webView.getSettings().setUseWideViewPort(true);
                webView.getSettings().setLoadWithOverviewMode(true);
                webView.getSettings().setDefaultTextEncodingName("UTF-8");
                // A null base URL loads the page from a string rather than from a network address.
                webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
            }

            // Starts the expiry countdown one second after rendering, whatever the coupon state.
            messageHandler.postDelayed(runnable, 1000);                         // 开始优惠券失效倒计时
            // 设置优惠券描述
            if (TextUtils.equals("1", redCouponDetail.getCouponInfo().getCouponType())) {
                // Coupon type "1" is a discount rate shown as a tenths figure. "0.85" becomes 8.5
                // and shows "8.5折". "0.8" becomes 8.0, and the ".0" is removed to show "8折".
                combinationCouponDetailTv.setText(redCouponDetail.getCouponInfo().getTitle() + " " + (new BigDecimal(redCouponDetail.getCouponInfo().getList().get(combinationPosition).getDiscount().trim()).multiply(BigDecimal.TEN).doubleValue() + "折").replace(".0", ""));
            } else {
                combinationCouponDetailTv.setText(redCouponDetail.getCouponInfo().getTitle() + " ¥" + redCouponDetail.getCouponInfo().getList().get(combinationPosition).getDiscount().replace(".00", ""));
            }
            String temp;
            // State "0" shows the favourable price and clamps a negative value to "¥0", so "-5.00"
            // shows "¥0". Any other state shows the list entry's original price.
            if (TextUtils.equals("0", redCouponDetail.getCouponInfo().getMystate())) {
                temp = "¥" + redCouponDetail.getCouponInfo().getList().get(combinationPosition).getFavorablePrice().replace(".00", "");
                if (Double.parseDouble(redCouponDetail.getCouponInfo().getList().get(combinationPosition).getFavorablePrice()) < 0) {
                    temp = "¥0";
                }
            } else {
                temp = "¥" + redCouponDetail.getCouponInfo().getList().get(combinationPosition).getPrice().replace(".00", "");
            }
            SpannableString sp = new SpannableString(temp);
            sp.setSpan(new RelativeSizeSpan(1.6f), 1, temp.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            combinationCouponAfterPriceTv.setText(sp);

            // Always shows the list entry's original price beside the after-coupon price.
            combinationCouponPriceTv.setText("¥" + redCouponDetail.getCouponInfo().getList().get(combinationPosition).getPrice().replace(".00", ""));// 原价
        } else {
            // 拼接HTML
            String htmlContent = HtmlUtils.formatHtml(commodityDetails.getCourseDetail());
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            layoutParams.setMargins(0, getResources().getDimensionPixelSize(R.dimen.dimen_6_dip), 0, 0);
            webView.setLayoutParams(layoutParams);
            if (!TextUtils.isEmpty(htmlContent)) {
                webView.setVisibility(View.VISIBLE);
                String html = "<html><head><style>img{width:100% !important;}</style></head><body style='margin:0;padding:0;font-size:40px'>" + htmlContent + "</body></html>";
                webView.getSettings().setUseWideViewPort(true);
                webView.getSettings().setLoadWithOverviewMode(true);
                webView.getSettings().setDefaultTextEncodingName("UTF-8");
                webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
            }

            messageHandler.postDelayed(runnable, 1000);                         // 开始优惠券失效倒计时
            // 设置优惠券描述
            if (TextUtils.equals("1", redCouponDetail.getCouponInfo().getCouponType())) {
                combinationCouponDetailTv.setText(redCouponDetail.getCouponInfo().getTitle() + " " + (new BigDecimal(redCouponDetail.getCouponInfo().getList().get(combinationPosition).getDiscount().trim()).multiply(BigDecimal.TEN).doubleValue() + "折").replace(".0", ""));
            } else {
                combinationCouponDetailTv.setText(redCouponDetail.getCouponInfo().getTitle() + " ¥" + redCouponDetail.getCouponInfo().getList().get(combinationPosition).getDiscount().replace(".00", ""));
            }
            String temp;
            if (TextUtils.equals("0", redCouponDetail.getCouponInfo().getMystate())) {
                temp = "¥" + redCouponDetail.getCouponInfo().getList().get(combinationPosition).getFavorablePrice().replace(".00", "");
                if (Double.parseDouble(redCouponDetail.getCouponInfo().getList().get(combinationPosition).getFavorablePrice()) < 0) {
                    temp = "¥0";
                }
            } else {
                temp = "¥" + redCouponDetail.getCouponInfo().getList().get(combinationPosition).getPrice().replace(".00", "");
            }
            SpannableString sp = new SpannableString(temp);
            sp.setSpan(new RelativeSizeSpan(1.6f), 1, temp.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            combinationCouponAfterPriceTv.setText(sp);

            combinationCouponPriceTv.setText("¥" + redCouponDetail.getCouponInfo().getList().get(combinationPosition).getPrice().replace(".00", ""));// 原价
        }

    }


    /**
     * 调起弹窗支付
     */
    public final void launchPopupPay() {
        Intent intent = new Intent(this, PopupWindowPayActivity.class);
        intent.putExtra("orderguid", orderGuid);
        if (redCouponDetail.getCouponInfo().getCommidityType() == 3 || redCouponDetail.getCouponInfo().getCommidityType() == 0) {
            // memberSystemid carries the id of whichever detail model was loaded for this
            // commodity type.
            intent.putExtra("memberSystemid", commodityData.getId());
        } else {
            intent.putExtra("memberSystemid", commodityDetails.getId());
        }
        if (!TextUtils.isEmpty(redCouponDetail.getCouponInfo().getMyCouponId()) && TextUtils.equals("0", redCouponDetail.getCouponInfo().getMystate())) {
            intent.putExtra("couponId", redCouponDetail.getCouponInfo().getMyCouponId());// 优惠券id
            intent.putExtra("redCouponDetail", redCouponDetail);
            intent.putExtra("CombinationCouponPostion", combinationPosition);// 位置
            if (redCouponDetail.getCouponInfo().getCommidityType() == 3 || redCouponDetail.getCouponInfo().getCommidityType() == 0) {
                intent.putExtra("cType", "2");
            } else {
                intent.putExtra("cType", "1");
            }
        }
        intent.putExtra("commidityType", String.valueOf(redCouponDetail.getCouponInfo().getCommidityType()));
        startActivityForResult(intent, 0);
    }
    /**
     * 刷新优惠券面板数据
     */
    public final void refreshCouponView() {
        String temp;
        if (redCouponDetail.getCouponInfo().getCommidityType() != 3 && redCouponDetail.getCouponInfo().getCommidityType() != 0) {
            String htmlContent = HtmlUtils.formatHtml(commodityDetails.getCourseDetail());
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            layoutParams.setMargins(0, getResources().getDimensionPixelSize(R.dimen.dimen_6_dip), 0, 0);
            webView.setLayoutParams(layoutParams);
            if (!TextUtils.isEmpty(htmlContent)) {
                webView.setVisibility(View.VISIBLE);
                String html = "<html><head><style>img{width:100% !important;}</style></head><body style='margin:0;padding:0;font-size:40px'>" + htmlContent + "</body></html>";
                webView.getSettings().setUseWideViewPort(true);
                webView.getSettings().setLoadWithOverviewMode(true);
                webView.getSettings().setDefaultTextEncodingName("UTF-8");
                webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
            }
            // 未领取优惠券
            if (TextUtils.equals(redCouponDetail.getCouponInfo().getIsDraw(), "0")) {
                discountCouponDetailTv.setVisibility(View.VISIBLE);
                discountCouponDetailTv.setText("暂无优惠劵");
                afterVolumePriceTv.setVisibility(View.GONE);
            } else {
                // 优惠券可用
                if (TextUtils.equals("0", redCouponDetail.getCouponInfo().getMystate())) {
                    moreDetailLayout.setVisibility(View.VISIBLE);
                    // 计算优惠券消耗价格
                    if (TextUtils.equals("1", redCouponDetail.getCouponInfo().getCouponType())) {
                        // Discount-rate coupon: the rate is multiplied by ten and shown without
                        // trimming, so "0.8" shows "8.0折".
                        couponCostTv.setText(new BigDecimal(redCouponDetail.getCouponInfo().getDiscountMoney().trim()).multiply(BigDecimal.TEN).doubleValue() + "折");
                    } else if (TextUtils.equals("2", redCouponDetail.getCouponInfo().getCouponType())) {
                        // A need-money value of "0", "0.0" or "0.00" means there is no spending
                        // threshold, so only the amount is shown. Otherwise need "100.00" with
                        // discount "20.00" shows "满100减20". Coupon types other than "1" and "2"
                        // leave couponCostTv unchanged.
                        if (TextUtils.equals("0", redCouponDetail.getCouponInfo().getNeedMoney()) || TextUtils.equals("0.0", redCouponDetail.getCouponInfo().getNeedMoney()) || TextUtils.equals("0.00", redCouponDetail.getCouponInfo().getNeedMoney())) {
                            couponCostTv.setText("¥" + redCouponDetail.getCouponInfo().getDiscountMoney().replace(".00", ""));
                        } else {
                            couponCostTv.setText("满" + redCouponDetail.getCouponInfo().getNeedMoney().replace(".00", "") + "减" + redCouponDetail.getCouponInfo().getDiscountMoney().replace(".00", ""));
                        }
                    }
                    messageHandler.postDelayed(runnable, 1000);// 开始优惠券失效倒计时
                } else {
                    discountCouponDetailTv.setVisibility(View.VISIBLE);
                    discountCouponDetailTv.setText("暂无优惠劵");
                    afterVolumePriceTv.setVisibility(View.GONE);
                }

            }
            // The price shown depends only on mystate, so an undrawn coupon that still has state
            // "0" shows the goods price.
            if (TextUtils.equals("0", redCouponDetail.getCouponInfo().getMystate())) {
                temp = "¥" + shopping.getGoodsPrice().replace(".00", "");
            } else {
                temp = "¥" + shopping.getPrice().replace(".00", "");
            }
            SpannableString sp = new SpannableString(temp);
            sp.setSpan(new RelativeSizeSpan(1.6f), 1, temp.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            goodsMoneyTv.setText(sp);
        } else {
            String htmlContent = HtmlUtils.formatHtml(commodityData.getWap_coursedetail());
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            layoutParams.setMargins(0, getResources().getDimensionPixelSize(R.dimen.dimen_6_dip), 0, 0);
            webView.setLayoutParams(layoutParams);
            if (!TextUtils.isEmpty(htmlContent)) {
                webView.setVisibility(View.VISIBLE);
                String html = "<html><head><style>img{width:100% !important;}</style></head><body style='margin:0;padding:0;font-size:40px'>" + htmlContent + "</body></html>";
                webView.getSettings().setUseWideViewPort(true);
                webView.getSettings().setLoadWithOverviewMode(true);
                webView.getSettings().setDefaultTextEncodingName("UTF-8");
                webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
            }
            // 未领取优惠券
            if (TextUtils.equals(redCouponDetail.getCouponInfo().getIsDraw(), "0")) {
                discountCouponDetailTv.setVisibility(View.VISIBLE);
                discountCouponDetailTv.setText("暂无优惠劵");
                afterVolumePriceTv.setVisibility(View.GONE);
            } else {
                // 优惠券可用
                if (TextUtils.equals("0", redCouponDetail.getCouponInfo().getMystate())) {
                    moreDetailLayout.setVisibility(View.VISIBLE);
                    // 计算优惠券消耗价格
                    if (redCouponDetail.getCouponInfo().getCommidityType() == 0) {
                        if (TextUtils.equals("allcategorydiscount", redCouponDetail.getCouponInfo().getCouponType())) {
                            couponCostTv.setText(new BigDecimal(redCouponDetail.getCouponInfo().getDiscountMoney().trim()).multiply(BigDecimal.TEN).doubleValue() + "折");
                        } else {
                            if (TextUtils.equals("0", redCouponDetail.getCouponInfo().getNeedMoney()) || TextUtils.equals("0.0", redCouponDetail.getCouponInfo().getNeedMoney()) || TextUtils.equals("0.00", redCouponDetail.getCouponInfo().getNeedMoney())) {
                                couponCostTv.setText("¥" + redCouponDetail.getCouponInfo().getDiscountMoney().replace(".00", ""));
                            } else {
                                couponCostTv.setText("满" + redCouponDetail.getCouponInfo().getNeedMoney().replace(".00", "") + "减" + redCouponDetail.getCouponInfo().getDiscountMoney().replace(".00", ""));
                            }

                        }
                    } else {
                        // Type 3 uses the same "1"/"2" coupon types as member commodities.
                        if (TextUtils.equals("1", redCouponDetail.getCouponInfo().getCouponType())) {
                            couponCostTv.setText(new BigDecimal(redCouponDetail.getCouponInfo().getDiscountMoney().trim()).multiply(BigDecimal.TEN).doubleValue() + "折");
                        } else if (TextUtils.equals("2", redCouponDetail.getCouponInfo().getCouponType())) {
                            if (TextUtils.equals("0", redCouponDetail.getCouponInfo().getNeedMoney()) || TextUtils.equals("0.0", redCouponDetail.getCouponInfo().getNeedMoney()) || TextUtils.equals("0.00", redCouponDetail.getCouponInfo().getNeedMoney())) {
                                couponCostTv.setText("¥" + redCouponDetail.getCouponInfo().getDiscountMoney().replace(".00", ""));
                            } else {
                                couponCostTv.setText("满" + redCouponDetail.getCouponInfo().getNeedMoney().replace(".00", "") + "减" + redCouponDetail.getCouponInfo().getDiscountMoney().replace(".00", ""));
                            }
                        }
                    }
                    messageHandler.postDelayed(runnable, 1000);// 开始优惠券失效倒计时
                } else {
                    discountCouponDetailTv.setVisibility(View.VISIBLE);
                    discountCouponDetailTv.setText("暂无优惠劵");
                    afterVolumePriceTv.setVisibility(View.GONE);
                }
            }
            // 设置实付金额
            if (TextUtils.equals("0", redCouponDetail.getCouponInfo().getMystate())) {
                // shopBkkt.getPrice is the paid price while the coupon is usable, and gettPrice
                // otherwise, which matches what markCouponUsed shows after expiry.
                temp = "¥" + shopBkkt.getPrice().replace(".00", "");
            } else {
                temp = "¥" + shopBkkt.gettPrice().replace(".00", "");
            }
            SpannableString sp = new SpannableString(temp);
            sp.setSpan(new RelativeSizeSpan(1.6f), 1, temp.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            goodsMoneyTv.setText(sp);
        }

    }

    @Override
    public void onClick(View v) {
        // Ignores the click when the throttle reports that 2000 has not elapsed, so a quick double
        // tap cannot start two order requests.
        if (!ClickThrottle.isIntervalElapsed(2000)) {
            return;
        }
        int id = v.getId();
        if (id == R.id.image_back) {
            finish();
        } else if (id == R.id.pay_suretv || id == R.id.combinationcoupon_pay_suretv) {
            onPayClick();
        }
    }

    /**
     * 支付按钮点击
     */
    public final void onPayClick() {
        if (TextUtils.equals("2", redCouponDetail.getCouponInfo().getCouponGetType())) {
            if (App.isDebugBuild) {
                TryLoginDialog.showTryLoginDialog(context);
                return;
            }
            // 生成组合优惠购买
            requestBuy(redCouponDetail.getCouponInfo().getList().get(combinationPosition).getId());
        } else {
            if (App.isDebugBuild) {
                TryLoginDialog.showTryLoginDialog(context);
                return;
            }
            if (redCouponDetail.getCouponInfo().getCommidityType() == 3 || redCouponDetail.getCouponInfo().getCommidityType() == 0) {
                requestBuy(commodityData.getId());
            } else {
                requestBuy(commodityDetails.getId());
            }
        }
    }

    /**
     * 请求商品购买
     */
    public final void requestBuy(String id) {
        HashMap<String, String> map = new HashMap<>(16);
        map.put("uid", App.loadAccount(context).getUid());
        map.put("sessionid", App.loadAccount(context).getSessionid());
        // Types 3 and 0 always buy a course and never read commodityDetails, which is null on this
        // path.
        if (redCouponDetail.getCouponInfo().getCommidityType() == 3 || redCouponDetail.getCouponInfo().getCommidityType() == 0) {
            map.put("commodityid", id);
            requestApiWithIndex(App.baseUrl + "/order/buycourse", "【支付】生成课程商品订单", map, 1664);
        } else {
            // 会员制商品
            if (TextUtils.equals("1", commodityDetails.getIsUnit())) {
                // 打包购买
                map.put("memberSystemId", id);
                requestApiWithIndex(App.baseUrl + "/order/buyAllUnit", "打包购买章节课", map, 1664);
            } else {
                map.put("memberSystemid", id);
                requestApiWithIndex(App.baseUrl + "/order/buymember", "【支付】生成会员制课程模块订单", map, 1664);
            }
        }

    }

    /**
     * 调起安全支付
     */
    public final void launchSafePayment() {
        Intent intent = new Intent(this, SafePaymentActivity.class);
        intent.putExtra("orderguid", orderGuid);
        intent.putExtra("accountRecharge", false);
        intent.putExtra("needSuccesssReturn", true);
        if (redCouponDetail.getCouponInfo().getCommidityType() == 3 || redCouponDetail.getCouponInfo().getCommidityType() == 0) {
            intent.putExtra("memberSystemid", commodityData.getId());
        } else {
            intent.putExtra("memberSystemid", commodityDetails.getId());
        }
        if (!TextUtils.isEmpty(redCouponDetail.getCouponInfo().getMyCouponId()) && TextUtils.equals("0", redCouponDetail.getCouponInfo().getMystate())) {
            intent.putExtra("couponId", redCouponDetail.getCouponInfo().getMyCouponId());// 优惠券id
            if (redCouponDetail.getCouponInfo().getCommidityType() == 3 || redCouponDetail.getCouponInfo().getCommidityType() == 0) {
                intent.putExtra("cType", "2");
            } else {
                intent.putExtra("cType", "1");
            }
        }
        intent.putExtra("commidityType", String.valueOf(redCouponDetail.getCouponInfo().getCommidityType()));
        startActivityForResult(intent, 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result 40055 from a payment screen started with request code 0 is passed back to
        // this activity's caller before closing; other results leave this screen open.
        if (resultCode == 40055 && requestCode == 0) {
            setResult(resultCode);
            finish();
        }
    }

    @Override
    public void onJsonSuccess(JSONObject responseObject, int requestCode) {
        super.onJsonSuccess(responseObject, requestCode);
        switch (requestCode) {
            case 1:
                // Index 1 parses the whole reply into CommodityData, and index 2056 parses only
                // its "commodityDetail" field into CommodityDetails.
                commodityData = new Gson().fromJson(responseObject.toString(), CommodityData.class);
                messageHandler.sendEmptyMessage(2);
                break;
            case 1664:
                // optString yields an empty string when a key is absent, so a reply without
                // "orderguid" still reaches message 1664 with an empty guid.
                orderGuid = responseObject.optString("orderguid");
                orderId = responseObject.optString("orderid");
                messageHandler.sendEmptyMessage(1664);
                break;
            case 2056:
                commodityDetails = new Gson().fromJson(responseObject.optString("commodityDetail"), CommodityDetails.class);
                messageHandler.sendEmptyMessage(2);
                break;
        }
    }

    /**
     * 获取课程数据
     */
    public final void requestCommodityData() {
        HashMap<String, String> params = new HashMap<>();
        params.put("id", commodityId);
        params.put("uid", App.loadAccount(context).getUid());
        requestApiWithIndex(App.baseUrl + "/commodity/commoditydetail", "【选课】获取课程商品详情", params, 1);
    }

    /**
     * 获取会员制商品详情
     */
    public final void requestMemberCommodity() {
        HashMap<String, String> params = new HashMap<>(16);
        params.put("id", commodityId);
        params.put("uid", App.loadAccount(context).getUid());
        params.put("sessionid", App.loadAccount(context).getSessionid());
        requestApiWithIndex(App.baseUrl + "/fanli/getCommodityDetail", "【推荐有礼】获取会员制商品详情", params, 2056);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A null token removes every pending callback and message, including the countdown
        // runnable and any queued message 2 or 1664, so none of them runs against destroyed views.
        messageHandler.removeCallbacksAndMessages(null);
    }
}
