/*
 * Shows a coupon "red envelope" as a full-width centered window and decides from the coupon's
 * limits, draw state and the launch type which view to show, or whether to jump straight to a
 * coupon or merchandise page. The intent is parsed first, then the views are bound, then
 * showCouponState picks the branch, so that order in onCreate is required. Opening the envelope
 * cancels a 15-second auto-close timer and posts a draw request; its response either closes the
 * page, or sends message 1 or 2 to the shared messageHandler, which switches to the drawn style.
 * All timers and messages go through messageHandler and are cleared in onDestroy.
 */
package com.prisavan.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.talnono.R;

import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.bean.RedCouponDetail;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import app.ui.CustomToast;
import app.util.ClickThrottle;
import app.util.PrefsStore;
import app.util.TimeUtil;
import app.util.VolleyHttpUtil;

public class RedEnvelopeActivity extends BaseApiActivity implements View.OnClickListener {

    /**
     * Coupon passed in under the "redCouponDetail" extra; nearly every method reads its
     * couponInfo, so it must be non-null once parseIntent has run.
     */
    public RedCouponDetail couponDetail;
    public ImageView openIv, useIv,alreadyReceiveIv;
    public View openLayout, useLayout, useLayoutOne, useLayoutTwo;
    public TextView detailTv, timeTv;
    /**
     * Launch mode from the "redtype" extra; showCouponState only acts on "1" (navigate to a page)
     * and "0" (show the drawn style on this screen), and other values leave some branches showing
     * nothing.
     */
    public String redType;
    public TextView useOneTitleTv, useTwoTitleTv;


    /**
     * Must run before initViews and showCouponState, since both read couponDetail and redType.
     */
    public final void parseIntent(Intent intent) {
        couponDetail = (RedCouponDetail) intent.getSerializableExtra("redCouponDetail");
        redType = intent.getStringExtra("redtype");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_red_envelope);
        // Stretching the window to the display width and centering it makes the activity sit as a
        // full-width panel over the screen.
        Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = getWindow().getAttributes();
        p.width = display.getWidth();
        p.gravity = Gravity.CENTER;
        getWindow().setAttributes(p);
        parseIntent(getIntent());
        initViews();
        showCouponState();

    }

    /**
     * 初始化
     */
    public final void initViews() {
        // Both close buttons and the come-again button end the activity in onClick; the open and
        // use buttons do the work.
        findViewById(R.id.open_red_envelope_layout_closeiv).setOnClickListener(this);
        findViewById(R.id.use_red_envelope_layout_closeiv).setOnClickListener(this);
        findViewById(R.id.red_envelope_come_againiv).setOnClickListener(this);
        openLayout = findViewById(R.id.open_red_envelope_layout);
        openIv = (ImageView) findViewById(R.id.open_red_envelope_layout_openiv);
        openIv.setOnClickListener(this);

        alreadyReceiveIv = (ImageView)findViewById(R.id.red_already_receivediv);

        // 可使用优惠券样式
        useLayout = findViewById(R.id.use_red_envelope_layout);
        useLayoutOne = findViewById(R.id.use_layout_one);//带有过期时间的样式
        useOneTitleTv = findViewById(R.id.use_layout_one_activity_titletv);
        detailTv = (TextView) findViewById(R.id.red_envelope_detailtv);
        timeTv = (TextView) findViewById(R.id.red_envelope_timetv);
        useIv = (ImageView) findViewById(R.id.red_envelope_useiv);
        useIv.setOnClickListener(this);
        useLayoutTwo = findViewById(R.id.use_layout_two);//领取优惠券之后去支付
        useTwoTitleTv = findViewById(R.id.use_layout_two_activity_titletv);
    }

    /**
     * 领取优惠券
     * uid
     * sessionid
     * couponId:优惠券id
     */
    public final void drawCoupon() {
        // The request is asynchronous; handleDrawResponse or handleDrawError dismisses this dialog
        // when it returns.
        showDialogWithMessage("   ", true);
        Map<String, String> params = new HashMap<>();
        params.put("uid", App.loadAccount(context).getUid());
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("couponId", couponDetail.getCouponInfo().getCouponId());
        // Posts uid, sessionid and couponId; success goes to handleDrawResponse and network
        // failure only to handleDrawError.
        VolleyHttpUtil.sendPostRequest(context, className, App.baseUrl + "/coupon/drawCoupon", "领取优惠券", params, response -> handleDrawResponse(response), error -> handleDrawError(error));
    }


    private void handleDrawResponse(String response) {
        dismissDialogs();
        // The envelope layout is hidden before the response is parsed. If the errcode is not
        // handled here, or the JSON fails to parse, the envelope layout is shown again with a message.
        openLayout.setVisibility(View.GONE);
        try {
            JSONObject jsonObject = new JSONObject(response);
            // optInt yields 0 when errcode is missing, so a body without an errcode is taken as a
            // successful draw.
            int errcode = jsonObject.optInt("errcode");
            String errmsg = jsonObject.optString("errmsg");
            if (errcode == 0) {
                String couponId = jsonObject.optString("couponId");
                // The id returned for the user's own copy is kept on the shared couponDetail, so
                // openMerchandise later passes it on in the intent.
                couponDetail.getCouponInfo().setMyCouponId(couponId);//获取优惠券之后的id
                couponDetail.getCouponInfo().setIsDraw("1");
                PrefsStore appState = new PrefsStore(context, null, 0);
                PrefsStore.PrefsEditor editor = appState.edit();
                // Records that an envelope was opened; the flag is written before the UI switches
                // to the drawn style.
                editor.putBoolean("redopenstate", true);
                editor.apply();
                messageHandler.sendEmptyMessage(1);
            } else if (errcode == 40006) {
                // This errcode closes the page. Any errcode other than 0, 40006 or 40007 shows
                // the envelope again with the server message.
                CustomToast.makeToast(context, "活动已已结束", Toast.LENGTH_SHORT).show();
                finish();
            } else if (errcode == 40007) {
                // 40007 shows the already-drawn style (layout two) instead of the drawn-now style.
                messageHandler.sendEmptyMessage(2);
            } else {
                openLayout.setVisibility(View.VISIBLE);
                CustomToast.makeToast(context, TextUtils.isEmpty(errmsg) ? "领取失败" : errmsg, Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e) {
            // A malformed body is handled like an unknown errcode: the envelope comes back so the
            // user can try again.
            openLayout.setVisibility(View.VISIBLE);
            CustomToast.makeToast(context, "领取失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Ticks counted by timeoutRunnable; it is never reset, so the timeout only works from a fresh
     * activity.
     */
    public int countdownSeconds = 0;   //计时器

    @Override
    public void handleOtherMessage(Message msg) {
        super.handleOtherMessage(msg);
        switch (msg.what) {
            // Drawn just now: shows layout one with the discount and starts the expiry countdown.
            case 1:
                // 领取成功 显示领取之后的样式
                useLayout.setVisibility(View.VISIBLE);
                useLayoutOne.setVisibility(View.VISIBLE);
                SpannableString d = null;
                if (TextUtils.equals("1", couponDetail.getCouponInfo().getCouponType())) {
                    // Type "1" is a discount rate: a value of 0.85 times ten gives 8.5, so the
                    // text is "8.5折" and the span enlarges everything but the final "折".
                    String arg = (new BigDecimal(couponDetail.getCouponInfo().getDiscountMoney().trim()).multiply(BigDecimal.TEN).doubleValue()) + "折";
                    d = new SpannableString(arg);
                    d.setSpan(new RelativeSizeSpan(2.2f), 0, arg.length() - 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);//字体大小
                } else if (TextUtils.equals("2", couponDetail.getCouponInfo().getCouponType())) {
                    // Type "2" is a money amount: "20.00" becomes "¥20" and the span enlarges the
                    // digits from index 1, leaving the "¥" at normal size.
                    String arg = "¥" + couponDetail.getCouponInfo().getDiscountMoney().replace(".00", "");
                    d = new SpannableString(arg);
                    d.setSpan(new RelativeSizeSpan(2.2f), 1, arg.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);//字体大小
                }
                // Any other coupon type leaves d null, which leaves the detail text empty.
                detailTv.setText(d);
                // 显示标题
                if (!TextUtils.isEmpty(couponDetail.getCouponInfo().getActivityTitle())){
                    // The title view is shown whenever a title exists, and receives the text.
                    useOneTitleTv.setVisibility(View.VISIBLE);
                    useOneTitleTv.setText(couponDetail.getCouponInfo().getActivityTitle());
                }
                messageHandler.postDelayed(countdownRunnable, 1000);
                break;
            // Already drawn before: shows layout two with only the title; no discount text and no
            // countdown are set.
            case 2:
                // 已经领取过了 显示领取之后的样式
                useLayout.setVisibility(View.VISIBLE);
                useLayoutTwo.setVisibility(View.VISIBLE);
                // 显示标题
                if (!TextUtils.isEmpty(couponDetail.getCouponInfo().getActivityTitle())){
                    useTwoTitleTv.setVisibility(View.VISIBLE);
                    useTwoTitleTv.setText(couponDetail.getCouponInfo().getActivityTitle());
                }
                break;
        }
    }

    // 15秒内未拆开红包则关闭页面
    public Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            // Posted one second after the envelope appears; runs at 1 to 15 seconds raise the
            // count from 0 to 15, so the run at about 16 seconds closes the page unless onClick
            // removed it first.
            if (countdownSeconds == 15) {
                finish();
            } else {
                countdownSeconds++;
                messageHandler.postDelayed(this, 1000);
            }
        }
    };

    // 点击成功之后的页面上的倒计时
    public Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            // 倒计时
            String restTime = formatRemainingTime();
            timeTv.setText(restTime + "后失效");
            // At "0" the runnable is not posted again, so the text stays at "0后失效".
            if (TextUtils.equals("0", restTime)){
                // 已失效，停止倒计时
                messageHandler.removeCallbacks(this);
            } else {
                messageHandler.postDelayed(this, 1000);
            }

        }

    };

    //获取过期时间
    public Date getTime() throws ParseException {
        // The end time is parsed in the device's default time zone with pattern yyyy-MM-dd
        // HH:mm:ss; a ".0" fraction is stripped first because the pattern has no fraction field.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date now = null;
        now = sdf.parse(couponDetail.getCouponInfo().getEndtime().replace(".0", ""));

        return now;
    }

    private void handleDrawError(VolleyError error) {
        // Only the dialog is closed; the envelope layout was never hidden on this path, so the
        // user can tap open again.
        dismissDialogs();
    }


    public final void openMerchandise() {
        Intent intent = new Intent(context, MerchandiseActivity.class);
        // Passes on the same couponDetail, including the id and draw flag set after a successful
        // draw.
        intent.putExtra("redCouponDetail", couponDetail);
        startActivity(intent);
        finish();
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        // Clicks closer than 1000 ms apart are dropped, which also keeps a double tap on open from
        // sending two draw requests.
        if (!ClickThrottle.isIntervalElapsed(1000)) return;
        switch (v.getId()) {
            case R.id.red_envelope_come_againiv:
                finish();
                break;
            case R.id.red_envelope_useiv:// 立即使用
                // A coupon whose scope is "all" leads to the user's coupon list instead of a
                // merchandise page.
                if (TextUtils.equals("all", couponDetail.getCouponInfo().getCommodityScope())){
                    startActivity(new Intent(context,MyCouponActivity.class));
                    finish();
                }else {
                    openMerchandise();
                }

                break;
            case R.id.open_red_envelope_layout_closeiv:
            case R.id.use_red_envelope_layout_closeiv:
                finish();
                break;
            case R.id.open_red_envelope_layout_openiv:
                if (timeoutRunnable != null) {
                    // The auto-close timer must stop before the request starts, or the page could
                    // close while the draw is in flight.
                    messageHandler.removeCallbacks(timeoutRunnable);
                }
                drawCoupon();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes both runnables and any pending message 1 or 2, so none of them touches views
        // after destroy.
        messageHandler.removeCallbacksAndMessages(null);
    }

    public String formatRemainingTime() {
        String restTime = "0";
        long addTime = 0;
        long startTime = System.currentTimeMillis();
        try {
            // Any exception from getTime, such as a null or unparseable end time, is swallowed and
            // leaves restTime at "0".
            addTime = getTime().getTime();
            if (addTime > startTime) {
                long time = addTime - startTime;
                // Only a future end time gets a formatted remainder; equal or past times fall
                // through to "0".
                restTime = TimeUtil.formatHms(time);
            } else if (startTime < addTime) {
                restTime = "0";
            } else {
                restTime = "0";
            }
        } catch (Exception e) {

        }
        return restTime;
    }

    /**
     * 显示优惠券状态
     */
    public final void showCouponState() {
        // First branch is a one-per-person coupon with stock left; not yet drawn shows the
        // envelope and starts the 15-second timeout.
        if (couponDetail.getCouponInfo().getLimitPerPerson() == 1 && couponDetail.getCouponInfo().getRest() > 0) {//限领一张
            //如果未领取则显示拆红包样式
            if (TextUtils.equals(couponDetail.getCouponInfo().getIsDraw(), "0")) {
                openLayout.setVisibility(View.VISIBLE);
                messageHandler.postDelayed(timeoutRunnable, 1000);
            } else {
                //跳转商品
                if (TextUtils.equals("1", redType)) {
                    // Navigation rule used in several branches: scope "all" with mystate "0" goes
                    // to the coupon list, and every other case opens the merchandise page and
                    // finishes.
                    if (TextUtils.equals("all", couponDetail.getCouponInfo().getCommodityScope())){
                        if (TextUtils.equals("0",couponDetail.getCouponInfo().getMystate())) {
                            startActivity(new Intent(context, MyCouponActivity.class));
                            finish();
                        }else {
                            openMerchandise();
                        }
                    }else {
                        openMerchandise();
                    }

                } else if (TextUtils.equals("0", redType)) {
                    //领取了样式
                    useLayout.setVisibility(View.VISIBLE);
                    useLayoutOne.setVisibility(View.VISIBLE);
                    alreadyReceiveIv.setVisibility(View.VISIBLE);
                    //显示折扣金额
                    SpannableString d = null;
                    if (TextUtils.equals("1", couponDetail.getCouponInfo().getCouponType())) {
                        String arg = (new BigDecimal(couponDetail.getCouponInfo().getDiscountMoney().trim()).multiply(BigDecimal.TEN).doubleValue()) + "折";
                        d = new SpannableString(arg);
                        d.setSpan(new RelativeSizeSpan(2.2f), 0, arg.length() - 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);//字体大小

                    } else if (TextUtils.equals("2", couponDetail.getCouponInfo().getCouponType())) {
                        String arg = "¥" + couponDetail.getCouponInfo().getDiscountMoney().replace(".00", "");
                        d = new SpannableString(arg);
                        d.setSpan(new RelativeSizeSpan(2.2f), 1, arg.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);//字体大小
                    }
                    detailTv.setText(d);
                    // 显示标题
                    if (!TextUtils.isEmpty(couponDetail.getCouponInfo().getActivityTitle())){
                        useOneTitleTv.setVisibility(View.VISIBLE);
                        useOneTitleTv.setText(couponDetail.getCouponInfo().getActivityTitle());
                    }
                    messageHandler.postDelayed(countdownRunnable, 1000);

                }

            }
            //判断是否限领张数>1
        } else if (couponDetail.getCouponInfo().getLimitPerPerson() > 1 && couponDetail.getCouponInfo().getRest() > 0) {
            if (couponDetail.getCouponInfo().getDrawCouponCount() < couponDetail.getCouponInfo().getLimitPerPerson()) {
                //跳转去支付
                if (TextUtils.equals("1", redType)) {
                    if (TextUtils.equals("0", couponDetail.getCouponInfo().getIsDraw())) {
                        openLayout.setVisibility(View.VISIBLE);
                        messageHandler.postDelayed(timeoutRunnable, 1000);
                    } else {
                        // With limit 3, drawn count 1, isDraw "1" and mystate other than "0", the
                        // envelope is shown again so a further copy can be drawn.
                        if (TextUtils.equals("0", couponDetail.getCouponInfo().getMystate())){
                            if (TextUtils.equals("all", couponDetail.getCouponInfo().getCommodityScope())){
                                startActivity(new Intent(context,MyCouponActivity.class));
                                finish();
                            }else {
                                openMerchandise();
                            }
                        }else {
                            openLayout.setVisibility(View.VISIBLE);
                            messageHandler.postDelayed(timeoutRunnable, 1000);
                        }

                    }
                } else if (TextUtils.equals("0", redType)) {//点击拆开红包
                    openLayout.setVisibility(View.VISIBLE);
                    messageHandler.postDelayed(timeoutRunnable, 1000);
                }
            } else {
                if (TextUtils.equals("1", redType)) {//去支付
                    if (TextUtils.equals("all", couponDetail.getCouponInfo().getCommodityScope())){
                        if (TextUtils.equals("0",couponDetail.getCouponInfo().getMystate())) {
                            startActivity(new Intent(context, MyCouponActivity.class));
                            finish();
                        }else {
                            openMerchandise();
                        }
                    }else {
                        openMerchandise();
                    }
                } else if (TextUtils.equals("0", redType)) {//领取成功样式,计时
                    //领取了样式
                    useLayout.setVisibility(View.VISIBLE);
                    useLayoutOne.setVisibility(View.VISIBLE);
                    alreadyReceiveIv.setVisibility(View.VISIBLE);
                    //显示折扣金额
                    SpannableString d = null;
                    if (TextUtils.equals("1", couponDetail.getCouponInfo().getCouponType())) {
                        String arg = (new BigDecimal(couponDetail.getCouponInfo().getDiscountMoney().trim()).multiply(BigDecimal.TEN).doubleValue()) + "折";
                        d = new SpannableString(arg);
                        d.setSpan(new RelativeSizeSpan(2.2f), 0, arg.length() - 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);//字体大小

                    } else if (TextUtils.equals("2", couponDetail.getCouponInfo().getCouponType())) {
                        String arg = "¥" + couponDetail.getCouponInfo().getDiscountMoney().replace(".00", "");
                        d = new SpannableString(arg);
                        d.setSpan(new RelativeSizeSpan(2.2f), 1, arg.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);//字体大小
                    }
                    detailTv.setText(d);
                    // 显示标题
                    if (!TextUtils.isEmpty(couponDetail.getCouponInfo().getActivityTitle())){
                        useOneTitleTv.setVisibility(View.VISIBLE);
                        useOneTitleTv.setText(couponDetail.getCouponInfo().getActivityTitle());
                    }
                    messageHandler.postDelayed(countdownRunnable, 1000);

                }
            }
            //其余情况按是否已领取处理
        } else {
            if (TextUtils.equals("1", couponDetail.getCouponInfo().getIsDraw())) {
                if (TextUtils.equals("1", redType)) {
                    if (TextUtils.equals("all", couponDetail.getCouponInfo().getCommodityScope())){
                        if (TextUtils.equals("0",couponDetail.getCouponInfo().getMystate())) {
                            startActivity(new Intent(context, MyCouponActivity.class));
                            finish();
                        }else {
                            openMerchandise();
                        }
                    }else {
                        openMerchandise();
                    }
                } else if (TextUtils.equals("0", redType)) {//领取成功样式,计时
                    //领取了样式
                    useLayout.setVisibility(View.VISIBLE);
                    useLayoutOne.setVisibility(View.VISIBLE);
                    alreadyReceiveIv.setVisibility(View.VISIBLE);
                    //显示折扣金额
                    SpannableString d = null;
                    if (TextUtils.equals("1", couponDetail.getCouponInfo().getCouponType())) {
                        String arg = (new BigDecimal(couponDetail.getCouponInfo().getDiscountMoney().trim()).multiply(BigDecimal.TEN).doubleValue()) + "折";
                        d = new SpannableString(arg);
                        d.setSpan(new RelativeSizeSpan(2.2f), 0, arg.length() - 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);//字体大小

                    } else if (TextUtils.equals("2", couponDetail.getCouponInfo().getCouponType())) {
                        String arg = "¥" + couponDetail.getCouponInfo().getDiscountMoney().replace(".00", "");
                        d = new SpannableString(arg);
                        d.setSpan(new RelativeSizeSpan(2.2f), 1, arg.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);//字体大小
                    }
                    detailTv.setText(d);
                    // 显示标题
                    if (!TextUtils.isEmpty(couponDetail.getCouponInfo().getActivityTitle())){
                        useOneTitleTv.setVisibility(View.VISIBLE);
                        useOneTitleTv.setText(couponDetail.getCouponInfo().getActivityTitle());
                    }
                    messageHandler.postDelayed(countdownRunnable, 1000);
                }
            } else {//拆开红包样式
                openLayout.setVisibility(View.VISIBLE);
                messageHandler.postDelayed(timeoutRunnable, 1000);
            }
        }
    }


}
