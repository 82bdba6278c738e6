/*
 * Shows an order-confirmation screen: it loads the order's courses, the user's member tier and
 * coupons, picks a discount, applies account balance and coins, and submits the order. Loading is
 * a chain. onCreate fires the member-type request (code 6) and the order-detail request (code 9).
 * The member reply triggers the coupon request (code 0), whose reply passes through messages 2 and
 * 0 into buildCouponOptions and then applyBestCoupon. discountAmount, selectedCoupon and the
 * static selectedPosition are shared state that applyBestCoupon, refreshCouponSelection,
 * recalcPayment and getCouponId all read or write. Paying posts the totals to the check-order
 * endpoint, then acts on the returned step: it finishes, opens PalyAct, or runs the supplement and
 * agreement requests.
 */
package cn.talnono.pc;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.prisavan.App;
import cn.talnono.R;
import com.prisavan.activities.SignAgreementAct;
import com.prisavan.bean.Account;
import com.prisavan.bean.Coupon;
import com.prisavan.bean.Course;
import cn.talnono.domain.MemberSystem;
import cn.talnono.main.BaseActivity;
import cn.talnono.main.MainAct;
import cn.talnono.main.TitleBackFragment;
import cn.talnono.view.BaseDialog;
import app.ui.CustomToast;
import com.prisavan.view.MyListView;

import com.alibaba.cloudapi.sdk.enums.HttpMethod;
import com.alibaba.cloudapi.sdk.enums.ParamPosition;
import com.alibaba.cloudapi.sdk.model.ApiCallback;
import com.alibaba.cloudapi.sdk.model.ApiRequest;
import com.alibaba.cloudapi.sdk.model.ApiResponse;
import com.android.volley.toolbox.NetworkImageView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.ChoiceDialog;
import app.util.AppUtils;
import app.net.CloudApiClient;

/**
 * Acts as the click listener for both the pay button and the coupon row; onClick tells them apart
 * by view id.
 */
public class BuyCourseActNew extends BaseActivity implements View.OnClickListener {
    /**
     * orderGuid identifies the order in every request this screen makes; orderNumber is displayed
     * and sent as "orderid".
     */
    private String orderGuid, orderNumber;
    /**
     * orderPrice comes from the launching Intent. discountAmount is the reduction currently
     * chosen, and recalcPayment subtracts it before balance and coins. It starts at 0, so the
     * first total shown equals orderPrice.
     */
    private double orderPrice, discountAmount;
    /**
     * Entry i labels the coupon at usableCouponIndexes.get(i). When any coupon is usable, one
     * extra trailing entry, "不使用优惠券", sits at index usableCouponIndexes.size().
     */
    private String[] couponTitles;
    private TextView orderIdView, couponView, coinView, useCoinView, balanceView, useBalanceView, totalPriceView;
    private CheckBox coinCheckBox, balanceCheckBox;
    private Button payButton;
    /**
     * Copied from the class-type price; applyBestCoupon uses it instead of orderPrice as the base
     * for rate-style package coupons.
     */
    private double packageBasePrice;
    /**
     * With "%s", String.format returns its argument unchanged, so each couponView label appears
     * exactly as it was built.
     */
    private final String priceFormat = "%s";
    private List<Course> courses = new ArrayList<>();
    /**
     * Index into usableCouponIndexes and couponTitles. -1 means no real coupon is chosen, and a
     * value equal to usableCouponIndexes.size() points at the trailing "no coupon" title. Because
     * it is static, it keeps its value across instances of this activity and is reachable from
     * other classes.
     */
    public static int selectedPosition = -1;
    private MyListView courseListView;
    private CourseAdapter courseAdapter;
    /**
     * Read from the "courseType" extra; isMemberValid grants member pricing only when it equals 1.
     */
    private int courseType = 0;
    /**
     * Taken from the first course in the order-detail reply; it holds 0 until that reply arrives,
     * and buildCouponOptions compares coupons against whatever value it holds then.
     */
    private int courseId;
    /**
     * Text of the money taken from the account balance, set only by recalcPayment (for example
     * "150.0"); it stays null until recalcPayment first runs.
     */
    private String balanceUsed;
    private MemberSystem memberSystem;
    private Coupon selectedCoupon;//优惠券对象
    private String coinUsed;
    /**
     * What is still owed after discount, balance and coins, as last computed by recalcPayment;
     * submitOrder and the "zhifu" step both send this value.
     */
    private double amountDue;
    private double accountBalance;
    private int coinBalance;
    /**
     * These three statics are rewritten by showOrderInfo each time the screen is created.
     * bankuaiName must hold integer text, because buildCouponOptions parses it.
     */
    private static String bankuaiName;//班型
    private static String courseTypeName;//课程类型
    private static double bankuaiPrice;//班型价格
    private boolean isSingleBuy = false; //标记单科购买;
    private Account account;//获取当前用户的对象
    private List<Coupon> coupons;//获取的优惠券结果集
    /**
     * Positions in the coupon list that pass buildCouponOptions' filters, in list order.
     */
    private ArrayList<Integer> usableCouponIndexes;//到手的优惠券的索引集合
    /**
     * Only refreshClickListener touches this dialog, to dismiss it.
     */
    private ChoiceDialog presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.registerActivity(this);
        setContentView(R.layout.act_buy_course_new);
        presenter = new ChoiceDialog(this);
        // Balance and coin totals are read from this account object both for the first labels and
        // on every recalcPayment.
        account = App.getAccount(appContext);
        // initViews must run before showOrderInfo, which writes into the views it finds. The two
        // requests that follow are both sent here, and neither waits for the other.
        initViews();
        showOrderInfo();
        requestMemberType();
        requestOrderDetail();
    }

    /**
     * Fills the fixed order labels from Intent extras. discountAmount is still 0 at this point, so
     * the payable amount shown equals orderPrice.
     */
    private void showOrderInfo() {
        bankuaiName = getIntent().getStringExtra("banxing");
        bankuaiPrice = getIntent().getDoubleExtra("banxingprice", 0);
        packageBasePrice = bankuaiPrice;
        courseTypeName = getIntent().getStringExtra("banxingtitle");
        orderGuid = getIntent().getStringExtra("orderguid");
        orderNumber = getIntent().getStringExtra("orderid");
        orderPrice = getIntent().getDoubleExtra("orderprice", 0);

        orderIdView.setText(String.format("订单编号：%s", orderNumber));
        couponView.setText(String.format(priceFormat, ""));
        coinView.setText(getString(R.string.can_use_coin_str, String.valueOf(account.getBkgold())));
        balanceView.setText(getString(R.string.can_use_balance_str, String.valueOf(account.getBalance())));
        // "应付金额： ¥" has seven characters and "¥" is at index 6, so the span from 6 to the end
        // enlarges the currency sign and the amount 1.6 times; for orderPrice 300 the large part
        // is "¥" followed by the formatted 300.
        SpannableString spannableString = new SpannableString("应付金额： ¥" + AppUtils.format2Decimals(Double.valueOf(orderPrice - discountAmount)));
        spannableString.setSpan(new RelativeSizeSpan(1.6f), 6, spannableString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        totalPriceView.setText(spannableString);

        // The adapter keeps a reference to the same courses list, so courses added later in
        // onJsonResult appear once notifyDataSetChanged runs.
        courseAdapter = new CourseAdapter(appContext, courses);
        courseListView = (MyListView) findViewById(R.id.buy_course_new_listview);
        courseListView.setAdapter(courseAdapter);
        courseAdapter.notifyDataSetChanged();
    }

    /**
     * 获取订单详情数据
     */
    private void requestOrderDetail() {
        // The reply reaches onJsonResult with code 9, which fills courses and courseId.
        ApiRequest apiRequestDetail = new ApiRequest(HttpMethod.POST_FORM, "/getorderdetail_v2");
        apiRequestDetail.addParam("sessionid", App.getAccount(appContext).getSessionid(), ParamPosition.BODY, false);
        apiRequestDetail.addParam("uid", App.getAccount(appContext).getUid(), ParamPosition.BODY, false);
        apiRequestDetail.addParam("orderguid", orderGuid, ParamPosition.BODY, false);

        requestApiWithCode(apiRequestDetail, "api", 9);
    }

    /**
     * 获取会员类型
     */
    private void requestMemberType() {
        ApiRequest apiRequestDetail = new ApiRequest(HttpMethod.POST_FORM, "/mymembertype");
        apiRequestDetail.addParam("sessionid", App.getAccount(appContext).getSessionid(), ParamPosition.BODY, false);
        apiRequestDetail.addParam("uid", App.getAccount(appContext).getUid(), ParamPosition.BODY, false);

        // The reply reaches onJsonResult with code 6; that branch builds memberSystem and starts
        // the coupon chain, so coupons are never fetched before the member tier is known.
        requestApiWithCode(apiRequestDetail, "api", 6);
    }

    /**
     * 自动选择优惠金额最大的优惠券
     */
    private void applyBestCoupon() {
        // Gives each usable coupon the amount of money it would take off and keeps the largest.
        // For a valid member, absolute coupons are priced as the member reduction
        // orderPrice*(1-discount) plus the coupon amount, and any candidate must beat the member
        // reduction alone. Otherwise a synthetic "member only" coupon is selected.
        if (usableCouponIndexes.size() != 0) {
            // bestCoupon indexes the full coupons list, while selectedPosition is set to i, which
            // indexes usableCouponIndexes and couponTitles; the two must not be swapped.
            int bestCoupon = 0;
            for (int i = 0; i < usableCouponIndexes.size(); i++) {
                double discount;
                if (isMemberValid(memberSystem)) {
                    if (coupons.get(usableCouponIndexes.get(i)).getCoupontype().equals("package")) {
                        // Absolute package coupon for a member: with orderPrice 300, member
                        // discount 0.9 and coupon 20, the discount is 20 + 30 = 50.
                        if (isAbsolutePrice(coupons.get(usableCouponIndexes.get(i)).getPrice())) {
                            discount = coupons.get(usableCouponIndexes.get(i)).getPrice();
                            discount = discount + orderPrice * (1 - memberSystem.getDiscount());
                        } else {
                            // Rate-style package coupon: the reduction comes from packageBasePrice
                            // and no member reduction is added; with a base of 500 and rate 0.9 it
                            // is 50.
                            discount = coupons.get(usableCouponIndexes.get(i)).getPrice();
                            discount = packageBasePrice * (1 - discount);
                        }
                        // The test is "not smaller", so a later coupon with an equal discount
                        // replaces an earlier one.
                        if (!(discountAmount > discount)) {
                            // The member reduction alone is the bar to beat: with orderPrice 300
                            // and discount 0.9 that is 30. A 50 candidate is selected, while a 15
                            // candidate leaves the synthetic member coupon and a 30 discount in
                            // place.
                            if (discount > orderPrice * (1 - memberSystem.getDiscount())) {
                                selectedCoupon = coupons.get(usableCouponIndexes.get(i));
                                selectedPosition = i;
                                discountAmount = discount;
                                bestCoupon = usableCouponIndexes.get(i);
                            } else {
                                // The synthetic coupon has no couponid. Its title is the exact
                                // string that getCouponId and the label check below compare
                                // against to recognise "membership only".
                                selectedCoupon = new Coupon();
                                selectedCoupon.setTitle(memberSystem.getTitle() + formatDiscount(memberSystem.getDiscount()) + "优惠");
                                selectedCoupon.setPrice(orderPrice * (1 - memberSystem.getDiscount()));
                                selectedPosition = -1;
                                discountAmount = orderPrice * (1 - memberSystem.getDiscount());
                            }
                        }
                    } else {
                        if (isAbsolutePrice(coupons.get(usableCouponIndexes.get(i)).getPrice())) {
                            discount = coupons.get(usableCouponIndexes.get(i)).getPrice();
                            discount = orderPrice * (1 - memberSystem.getDiscount()) + discount;
                        } else {
                            // Rate-style coupon of another type: the reduction is
                            // orderPrice*(1-rate) with no member reduction added, for example
                            // 300*(1-0.85) = 45.
                            discount = orderPrice * (1 - coupons.get(usableCouponIndexes.get(i)).getPrice());
                        }
                        if (!(discountAmount > discount)) {
                            if (discount > orderPrice * (1 - memberSystem.getDiscount())) {
                                selectedCoupon = coupons.get(usableCouponIndexes.get(i));
                                selectedPosition = i;
                                discountAmount = discount;
                                bestCoupon = usableCouponIndexes.get(i);
                            } else {
                                selectedCoupon = new Coupon();
                                selectedCoupon.setTitle(memberSystem.getTitle() + formatDiscount(memberSystem.getDiscount()) + "优惠");
                                selectedCoupon.setPrice(orderPrice * (1 - memberSystem.getDiscount()));
                                selectedPosition = -1;
                                discountAmount = orderPrice * (1 - memberSystem.getDiscount());
                            }
                        }
                    }
                    // The label is rebuilt on every pass. When membership alone wins, the row also
                    // stops being clickable, so the coupon chooser cannot be opened.
                    if (selectedCoupon.getTitle().equals(memberSystem.getTitle() + formatDiscount(memberSystem.getDiscount()) + "优惠")) {
                        couponView.setText(String.format(priceFormat, selectedCoupon.getTitle()));
                        couponView.setClickable(false);
                    } else {
                        couponView.setText(String.format(priceFormat, coupons.get(bestCoupon).getTitle() + "-" +
                                (TextUtils.isEmpty(coupons.get(bestCoupon).getBanxing()) ? "" : (coupons.get(bestCoupon).getBanxingForChinese() + "-")) +
                                formatDiscount(coupons.get(bestCoupon).getPrice())));
                    }
                } else {
                    // Non-member path: the coupon's own value is compared directly, with no member
                    // bar to beat.
                    if (coupons.get(usableCouponIndexes.get(i)).getCoupontype().equals("package")) {
                        discount = coupons.get(usableCouponIndexes.get(i)).getPrice();
                        // Text starting with "0" marks a rate below 1. A rate of 0.8 on a
                        // packageBasePrice of 500 becomes 100 off; any other value is used as an
                        // absolute amount.
                        if (String.valueOf(discount).startsWith("0")) {
                            discount = packageBasePrice * (1 - discount);
                        }
                        if (!(discountAmount > discount)) {
                            selectedCoupon = coupons.get(usableCouponIndexes.get(i));
                            selectedPosition = i;
                            discountAmount = discount;
                            bestCoupon = usableCouponIndexes.get(i);
                        }

                    } else {
                        discount = coupons.get(usableCouponIndexes.get(i)).getPrice();
                        if (String.valueOf(discount).startsWith("0")) {
                            // Rate coupons outside packages use orderPrice as the base:
                            // (1-0.8)*300 = 60.
                            discount = (1 - discount) * orderPrice;
                        }
                        // For orderPrice 300, an absolute coupon of 50 followed by a 0.8 rate
                        // coupon (60) leaves the rate coupon selected and discountAmount at 60.
                        if (!(discountAmount > discount)) {
                            selectedCoupon = coupons.get(usableCouponIndexes.get(i));
                            selectedPosition = i;
                            discountAmount = discount;
                            bestCoupon = usableCouponIndexes.get(i);
                        }
                    }
                }

                // For a non-member, sets the label on every pass from bestCoupon. That index stays
                // 0 until some coupon wins.
                if (!isMemberValid(memberSystem)) {
                    couponView.setText(String.format(priceFormat, coupons.get(bestCoupon).getTitle() + "-" +
                            (TextUtils.isEmpty(coupons.get(bestCoupon).getBanxing()) ? "" : (coupons.get(bestCoupon).getBanxingForChinese() + "-")) +
                            formatDiscount(coupons.get(bestCoupon).getPrice())));
                }
            }
        } else if (isMemberValid(memberSystem)) {
            couponView.setText(String.format(priceFormat, "您是尊贵的" + memberSystem.getTitle() + "，" + "享受全场" + formatDiscount(memberSystem.getDiscount())) + "优惠。");
            discountAmount = orderPrice * (1 - memberSystem.getDiscount());
            couponView.setEnabled(false);
        } else {
            couponView.setText(String.format(priceFormat, "暂无可用优惠券"));
            couponView.setEnabled(false);
        }

        // A discount larger than the order clamps the payable amount to 0 rather than showing a
        // negative total.
        double result = orderPrice - discountAmount;
        if (result < 0)
            result = 0;
        SpannableString spannableString = new SpannableString("应付金额： ¥" + AppUtils.format2Decimals(Double.valueOf(result)));
        spannableString.setSpan(new RelativeSizeSpan(1.6f), 6, spannableString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        totalPriceView.setText(spannableString);
        // setChecked notifies the listener only when the state changes, so recalcPayment runs here
        // only if the box was unchecked; otherwise the total just set stays on screen.
        balanceCheckBox.setChecked(true);
    }

    /**
     * 获取用户可用优惠券
     */
    private void requestCoupons() {
        ApiRequest apiRequestMyCoupon = new ApiRequest(HttpMethod.POST_FORM, "/mycoupon_v2");
        apiRequestMyCoupon.addParam("sessionid", App.getAccount(appContext).getSessionid(), ParamPosition.BODY, false);
        apiRequestMyCoupon.addParam("uid", App.getAccount(appContext).getUid(), ParamPosition.BODY, false);
        // Only unexpired coupons are requested ("0"); the order guid is sent along with the user's
        // session.
        apiRequestMyCoupon.addParam("isexpired", "0", ParamPosition.BODY, false);
        apiRequestMyCoupon.addParam("orderguid", orderGuid, ParamPosition.BODY, false);

        requestApiWithCode(apiRequestMyCoupon, "api", 0);
    }

    @Override
    protected void onJsonResult(JSONObject json, int reqCode) {
        // The results for codes 0 and 6 are only parsed here; the next step in each chain goes
        // through messageHandler messages that onMessage handles.
        switch (reqCode) {
            case 9:
                JSONArray couerseList = json.optJSONArray("courselist");
                if (couerseList != null && couerseList.length() > 0) {
                    for (int i = 0; i < couerseList.length(); i++) {
                        JSONObject item = couerseList.optJSONObject(i);
                        Course course = new Course();
                        course.setCoursename(item.optString("coursename"));
                        course.setCtname(item.optString("ctname"));
                        course.setPrice(item.optString("price"));
                        course.setCommodityTitle(item.optString("commodity_title"));
                        if (item.has("commodity_cover")) {
                            course.setCommodity_cover(item.optString("commodity_cover"));
                        }
                        // Only the first course sets courseId, so coupon matching and the
                        // post-purchase requests use that course alone.
                        if (i == 0) {
                            courseId = item.optInt("courseid");
                        }
                        courses.add(course);
                    }
                }
                // The adapter refresh is posted to messageHandler rather than run directly from
                // this callback.
                messageHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        courseAdapter.notifyDataSetChanged();
                    }
                });
                break;
            case 0:
                // A new list replaces the previous coupons on every reply, so repeated replies do
                // not pile up entries.
                coupons = new ArrayList<>();
                JSONArray arrays = json.optJSONArray("list");
                if (arrays != null && arrays.length() > 0) {
                    for (int i = 0; i < arrays.length(); i++) {
                        JSONObject item = arrays.optJSONObject(i);
                        Coupon bean = new Coupon();
                        // setCouponType(0) and setCoupontype(String) are separate setters; the
                        // string form is what filtering, scope matching and the best-coupon scan
                        // read.
                        bean.setCouponType(0);
                        bean.setCoupontype(item.optString("coupontype"));
                        bean.setTitle(item.optString("title"));
                        bean.setBanxing(item.optString("banxing"));
                        bean.setCouponid(item.optString("couponid"));
                        bean.setCourseid(item.optString("courseid"));
                        bean.setNeedamount(item.optString("needamount"));
                        // optDouble yields NaN for a missing price. Its text, "NaN", does not
                        // start with "0", so such a coupon is treated as an absolute amount.
                        bean.setPrice(item.optDouble("price"));
                        bean.setStarttime(item.optString("starttime"));
                        bean.setValidtime(item.optString("validtime"));
                        coupons.add(bean);
                    }
                }
                messageHandler.sendEmptyMessage(2);
                break;
            case 6:
                // memberSystem is assigned before message 7 triggers the coupon request, so every
                // isMemberValid call in the coupon chain gets a non-null object.
                memberSystem = new MemberSystem();
                memberSystem.setMembertype(json.optString("membertype"));
                memberSystem.setTitle(json.optString("title"));
                memberSystem.setDiscount(json.optDouble("discount"));
                memberSystem.setExpirydate(json.optString("expirydate"));
                messageHandler.sendEmptyMessage(7);
                break;
        }
    }

    private void initViews() {
        TitleBackFragment titleBackFragment = (TitleBackFragment) getSupportFragmentManager()
                .findFragmentById(R.id.fragment_title_act_buy_course);
        courseType = getIntent().getIntExtra("courseType", 0);
        if (null != titleBackFragment) {
            titleBackFragment.setTitle("确认订单");
        }
        orderIdView = (TextView) findViewById(R.id.tvOrderId_act_buy_course);
        couponView = (TextView) findViewById(R.id.tvCoupon_act_buy_course);
        // Clicking the coupon row opens CouponAct through onClick.
        couponView.setOnClickListener(this);

        coinView = (TextView) findViewById(R.id.tvCoin_act_buy_course);
        useCoinView = (TextView) findViewById(R.id.tvUseCoin_act_buy_course);

        balanceView = (TextView) findViewById(R.id.tvBalance_act_buy_course);
        useBalanceView = (TextView) findViewById(R.id.tvUseBalance_act_buy_course);

        totalPriceView = (TextView) findViewById(R.id.act_buy_course_new_toalprice);
        coinCheckBox = (CheckBox) findViewById(R.id.toggleCoin_act_buy_course);
        // Both check boxes just call recalcPayment, which reads each box's state itself; the new
        // state passed in is ignored.
        coinCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
                recalcPayment();
            }
        });

        balanceCheckBox = (CheckBox) findViewById(R.id.toggleBalance_act_buy_course);
        balanceCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean checked) {
                recalcPayment();
            }
        });

        payButton = (Button) findViewById(R.id.btnPay_act_buy_course);
        payButton.setOnClickListener(this);
    }

    /**
     * 刷新支付价格
     */
    private void recalcPayment() {
        // 计算应付金额
        amountDue = orderPrice - discountAmount;
        // The whole payment breakdown is recomputed from orderPrice, discountAmount and the
        // account's current totals, so toggling the boxes repeatedly never compounds deductions.
        if (amountDue < 0) {
            amountDue = 0;
        }

        // 计算已使用的余额和剩余余额
        accountBalance = account.getBalance(); // 总余额
        // Balance is applied only when something is still owed and the box is checked; otherwise
        // nothing is used and the full balance is shown.
        if (!(amountDue > 0 && balanceCheckBox.isChecked())) {
            balanceUsed = "0";
            useBalanceView.setText("");
            balanceView.setText(getString(R.string.can_use_balance_str,
                    AppUtils.format2Decimals(Double.valueOf(accountBalance)))); // 剩余余额
        } else {
            // Example: with 200 owed and a balance of 150, the else branch uses "150.0" and leaves
            // 50 owed; with a balance of 250, 200 is used, 50 remains and nothing is owed.
            if (amountDue <= accountBalance) {
                balanceUsed = String.valueOf(amountDue);// 已使用余额
                useBalanceView.setText(String.format("-%s元", AppUtils.format2Decimals(Double.valueOf(amountDue))));
                accountBalance = accountBalance - amountDue;
                amountDue = 0;
                balanceView.setText(getString(R.string.can_use_balance_str,
                        AppUtils.format2Decimals(Double.valueOf(accountBalance)))); // 剩余余额
            } else {
                balanceUsed = String.valueOf(accountBalance); // 已使用余额
                amountDue = amountDue - accountBalance;
                useBalanceView.setText(String.format("-%s元",
                        AppUtils.format2Decimals(Double.valueOf(accountBalance))));
                balanceView.setText(getString(R.string.can_use_balance_str, "0")); // 剩余余额
            }

        }

        // 计算已使用余泊果和剩余余泊果
        coinBalance = account.getBkgold(); // 总余泊果
        // One coin offsets one unit of money. Coins are not gated on something being owed, so when
        // the balance already covered everything, coinUsed becomes "0.0" and the full coin count
        // stays displayed.
        if (coinCheckBox.isChecked()) {
            if (amountDue <= coinBalance) {
                coinUsed = String.valueOf(amountDue);
                useCoinView.setText(String.format("-%s元", AppUtils.format2Decimals(Double.valueOf(amountDue))));
                // The int cast truncates: 80 coins against 49.5 owed leaves 30, not 30.5.
                coinBalance = (int) (coinBalance - amountDue);
                coinView.setText(getString(R.string.can_use_coin_str,
                        String.valueOf(coinBalance))); // 剩余泊果
                amountDue = 0;
            } else {
                // Here coinUsed is int text such as "80", while the branch above produces double
                // text such as "50.0".
                coinUsed = String.valueOf(coinBalance);
                amountDue = amountDue - coinBalance;
                useCoinView.setText(String.format("-%s元", coinBalance));
                coinView.setText(getString(R.string.can_use_coin_str, "0")); // 剩余泊果
                coinBalance = 0;
            }
        } else {
            coinUsed = "0";
            useCoinView.setText("");
            coinView.setText(getString(R.string.can_use_coin_str,
                    String.valueOf(coinBalance))); // 剩余泊果
        }

        SpannableString spannableString = new SpannableString("应付金额： ¥" + AppUtils.format2Decimals(Double.valueOf(amountDue)));
        spannableString.setSpan(new RelativeSizeSpan(1.6f), 6, spannableString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        totalPriceView.setText(spannableString);
    }

    /**
     * 刷新优惠券状态
     */
    private void refreshCouponSelection() {
        // Runs when CouponAct returns. It reads the static selectedPosition, not the returned
        // Intent. A value equal to usableCouponIndexes.size() means the trailing "不使用优惠券" entry
        // was picked.
        if (selectedPosition == -1 || selectedPosition >= usableCouponIndexes.size()) {
            if (isMemberValid(memberSystem)) {
                couponView.setText(String.format(priceFormat, "您是尊贵的" + memberSystem.getTitle() + "，" + "享受全场" + formatDiscount(memberSystem.getDiscount())) + "优惠。");
                // A valid member who picks no coupon gets the member reduction back, and the
                // synthetic member coupon is selected again.
                discountAmount = orderPrice * (1 - memberSystem.getDiscount());
                selectedCoupon = new Coupon();
                selectedCoupon.setTitle(memberSystem.getTitle() + formatDiscount(memberSystem.getDiscount()) + "优惠");
                selectedCoupon.setPrice(orderPrice * (1 - memberSystem.getDiscount()));
            } else {
                // For a non-member this shows the "no coupon" title and clears the discount; with
                // selectedCoupon null, getCouponId sends an empty id.
                couponView.setText(String.format(priceFormat, couponTitles[selectedPosition]));
                discountAmount = 0;
                selectedCoupon = null;
            }
            // This total is shown briefly; the following recalcPayment call overwrites it with the
            // figure after balance and coins.
            SpannableString spannableString = new SpannableString("应付金额： ¥" + AppUtils.format2Decimals(Double.valueOf(orderPrice - discountAmount)));
            spannableString.setSpan(new RelativeSizeSpan(1.6f), 6, spannableString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            totalPriceView.setText(spannableString);
            recalcPayment();
        } else {
            couponView.setText(String.format(priceFormat, couponTitles[selectedPosition]));
            // The chosen title index maps back to the full coupon list through
            // usableCouponIndexes.
            selectedCoupon = coupons.get(usableCouponIndexes.get(selectedPosition));
            double discount = coupons.get(usableCouponIndexes.get(selectedPosition)).getPrice();
            if (String.valueOf(discount).startsWith("0")) {
                // Rate coupons here always use orderPrice as the base: 300 with rate 0.85 gives 45
                // off.
                discountAmount = orderPrice * (1 - discount);
            } else {
                if (isMemberValid(memberSystem)) {
                    // Absolute coupon for a member: the member reduction is added, so orderPrice
                    // 300, discount 0.9 and coupon 20 give 50.
                    discountAmount = orderPrice * (1 - memberSystem.getDiscount()) + discount;
                } else {
                    discountAmount = discount;
                }
            }
            SpannableString spannableString = new SpannableString("应付金额： ¥" + AppUtils.format2Decimals(Double.valueOf(orderPrice - discountAmount)));
            spannableString.setSpan(new RelativeSizeSpan(1.6f), 6, spannableString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            totalPriceView.setText(spannableString);
            recalcPayment();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btnPay_act_buy_course: // 提交订单
                submitOrder();
                break;

            case R.id.tvCoupon_act_buy_course:// 选择优惠券
                // Marks exactly one coupon as selected before the list is handed over: the one
                // behind selectedPosition, or none when selectedPosition is -1 or the "no coupon"
                // index.
                for (int i = 0; i < coupons.size(); i++) {
                    coupons.get(i).setSelect(false);
                }
                if (selectedPosition >= 0 && selectedPosition < usableCouponIndexes.size()) {
                    coupons.get(usableCouponIndexes.get(selectedPosition)).setSelect(true);
                }
                Intent couponIntent = new Intent(appContext, CouponAct.class);
                couponIntent.putExtra("couponshow", true);
                // The cast works because coupons is built as an ArrayList; the whole list travels
                // in the Intent.
                couponIntent.putExtra("coupons", (Serializable) coupons);
                couponIntent.putExtra("orderguid", orderGuid);
                // Request code 4 routes the return to refreshCouponSelection.
                startActivityForResult(couponIntent, 4);
                break;
        }
    }

    /**
     * 提交订单
     */
    private void submitOrder() {
        // Each exit path of the request (failure, handled response, parse error, build error) ends
        // with dismissLoading.
        showLoading(false);
        try {
            JSONObject json = new JSONObject();
            json.put("sessionid", App.getAccount(appContext).getSessionid());
            json.put("uid", App.getAccount(appContext).getUid());
            json.put("orderguid", orderGuid);
            json.put("orderid", orderNumber);
            // totalprice is the undiscounted order price; the discount is implied by balance,
            // bkgold, amountdue and couponid.
            json.put("totalprice", orderPrice);
            json.put("bkgold", coinUsed);
            // balanceUsed is a raw double string and is reformatted here with AppUtils.
            // coinUsed is sent unformatted.
            json.put("balance", AppUtils.format2Decimals(Double.valueOf(Double.parseDouble(balanceUsed))));
            json.put("amountdue", AppUtils.format2Decimals(Double.valueOf(amountDue)));
            // At most one of the three scopes returns an id, so the concatenation is either empty
            // or one coupon id. With bankuaiName "2" and courseId 15, the course scope string is
            // "course班型2课程id15".
            json.put("couponid", getCouponId("all") + getCouponId("package") + getCouponId("course班型" + bankuaiName + "课程id" + courseId));

            // The JSON goes as the raw request body, unlike the form-encoded requests elsewhere in
            // this screen.
            ApiRequest apiRequestCheckOrder = new ApiRequest(HttpMethod.POST_BODY, "/checkorder_v2.1", json.toString().getBytes());

            CloudApiClient.getInstance().sendRequest(apiRequestCheckOrder, new ApiCallback() {

                @Override
                public void onFailure(ApiRequest arg0, Exception arg1) {
                    dismissLoading();
                }

                @Override

                public void onResponse(ApiRequest arg0, ApiResponse arg1) {
                    try {
                        String resultStr = CloudApiClient.readResponse(arg1, arg0);
                        JSONObject jsonResult = new JSONObject(resultStr);

                        final int errorCode = jsonResult.optInt("errcode");
                        final String errorMsg = jsonResult.optString("errmsg");

                        // On success the whole reply goes to onMessage as message 1, where its
                        // "step" field decides what happens next; any other errcode shows errmsg
                        // on the handler.
                        if (errorCode == 0) {
                            messageHandler.obtainMessage(1, jsonResult).sendToTarget();
                        } else {
                            messageHandler.post(new Runnable() {

                                @Override
                                public void run() {
                                    showMessage(errorMsg);
                                }
                            });
                        }

                        dismissLoading();
                    } catch (Exception e) {
                        e.printStackTrace();
                        dismissLoading();
                        messageHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                showMessageRes(R.string.unknown_json);
                            }
                        });
                    }
                }

            });
        } catch (Exception e) {
            e.printStackTrace();
            dismissLoading();
        }
    }

    /**
     * 获取下单的优惠券的id
     *
     * @return id
     */
    private String getCouponId(String temp) {
        // Returns the selected coupon's id only when its type belongs to the requested scope; with
        // no coupon it returns an empty string.
        if (selectedCoupon == null) {
            return "";
        }
        // The synthetic member coupon is recognised by its title and never sends an id. This
        // comparison needs memberSystem to be set.
        if (selectedCoupon.getTitle().equals(memberSystem.getTitle() + formatDiscount(memberSystem.getDiscount()) + "优惠")) {
            return "";
        }
        // The "all" scope matches only the two all-category types; submitOrder asks each scope,
        // and at most one of them matches the selected coupon.
        if (temp.equals("all")) {
            if (TextUtils.equals("allcategorydiscount", selectedCoupon.getCoupontype()) || TextUtils.equals("allcategoryrebate", selectedCoupon.getCoupontype())) {
                return selectedCoupon.getCouponid();
            }
        } else if (temp.contains("course")) {
            // Matches by substring: the coupon's banxing and courseid must both appear in the
            // scope string. Banxing "2" and courseid "15" match "course班型2课程id15".
            if (TextUtils.equals("course", selectedCoupon.getCoupontype()) && temp.contains("班型" + selectedCoupon.getBanxing()) && temp.contains("课程id" + selectedCoupon.getCourseid())) {
                return selectedCoupon.getCouponid();
            }
        } else if (temp.equals("package")) {
            if (TextUtils.equals("package", selectedCoupon.getCoupontype())) {
                return selectedCoupon.getCouponid();
            }
        }
        return "";
    }

    /**
     * Filters the account's coupon list against this order, records the usable positions and
     * matching labels, then sends message 0 so that applyBestCoupon runs with both ready.
     */
    private String[] buildCouponOptions() {
        StringBuffer couponTitleBuffer = new StringBuffer();
        usableCouponIndexes = new ArrayList<>();
        // This list is the coupons list that onMessage stored just before calling this method, so
        // these positions also index coupons.
        for (int i = 0; i < App.getAccount((Context) BuyCourseActNew.this).getCouponList().size(); i++) {
            Coupon coupon = App.getAccount((Context) BuyCourseActNew.this).getCouponList().get(i);
            if (coupon.getCoupontype().equals("course")) {
                // Course coupons must name this course and class type. Integer.parseInt needs
                // numeric courseid, banxing and bankuaiName text, or it throws.
                if (courseId == Integer.parseInt(coupon.getCourseid())) {
                    if (Integer.parseInt(bankuaiName) == Integer.parseInt(coupon.getBanxing())) {
                        // Absolute coupons have a minimum spend. An empty needamount counts as
                        // "0", meaning no minimum, while needamount "300" against a bankuaiPrice
                        // of 299 excludes the coupon.
                        if (isAbsolutePrice(coupon.getPrice())) {
                            String coursePrice = TextUtils.isEmpty(coupon.getNeedamount()) ? "0" : coupon.getNeedamount();
                            if (bankuaiPrice >= Double.valueOf(coursePrice)) {
                                usableCouponIndexes.add(i);
                                // The coupon title loses its last three characters before the
                                // class-type name and value are appended.
                                couponTitleBuffer.append((coupon.getTitle().substring(0, coupon.getTitle().length() - 3)) + coupon.getBanxingForChinese() + "-" + formatDiscount(coupon.getPrice()) + ",");
                            }
                        } else {
                            if (isMemberValid(memberSystem)) {
                                // A member sees a rate coupon only if it cuts deeper than
                                // membership: with member discount 0.9, a 0.85 coupon is listed
                                // and a 0.95 coupon is not.
                                if (memberSystem.getDiscount() > coupon.getPrice()) {
                                    usableCouponIndexes.add(i);
                                    couponTitleBuffer.append((coupon.getTitle().substring(0, coupon.getTitle().length() - 3)) + coupon.getBanxingForChinese() + "-" + formatDiscount(coupon.getPrice()) + ",");
                                }
                            } else {
                                usableCouponIndexes.add(i);
                                couponTitleBuffer.append((coupon.getTitle().substring(0, coupon.getTitle().length() - 3)) + coupon.getBanxingForChinese() + "-" + formatDiscount(coupon.getPrice()) + ",");
                            }
                        }
                    }
                }
            } else if (coupon.getCoupontype().equals("package")) {
                if (isAbsolutePrice(coupon.getPrice())) {
                    String coursePrice = TextUtils.isEmpty(coupon.getNeedamount()) ? "0" : coupon.getNeedamount();
                    if (bankuaiPrice >= Double.valueOf(coursePrice)) {
                        usableCouponIndexes.add(i);
                        couponTitleBuffer.append(coupon.getTitle() + "-" + formatDiscount(coupon.getPrice()) + ",");
                    }
                } else {
                    if (isMemberValid(memberSystem)) {
                        if (memberSystem.getDiscount() > coupon.getPrice()) {
                            usableCouponIndexes.add(i);
                            couponTitleBuffer.append(coupon.getTitle() + "-" + formatDiscount(coupon.getPrice()) + ",");
                        }
                    } else {
                        usableCouponIndexes.add(i);
                        couponTitleBuffer.append(coupon.getTitle() + "-" + formatDiscount(coupon.getPrice()) + ",");
                    }
                }

            } else {
                if (isAbsolutePrice(coupon.getPrice())) {
                    String coursePrice = TextUtils.isEmpty(coupon.getNeedamount()) ? "0" : coupon.getNeedamount();
                    if (orderPrice >= Double.valueOf(coursePrice)) {
                        usableCouponIndexes.add(i);
                        couponTitleBuffer.append("全品类可用" + "-" + formatDiscount(coupon.getPrice()) + ",");
                    }
                } else {
                    if (isMemberValid(memberSystem)) {
                        if (memberSystem.getDiscount() > coupon.getPrice()) {
                            usableCouponIndexes.add(i);
                            couponTitleBuffer.append("全品类可用" + "-" + formatDiscount(coupon.getPrice()) + ",");
                        }
                    } else {
                        usableCouponIndexes.add(i);
                        couponTitleBuffer.append("全品类可用" + "-" + formatDiscount(coupon.getPrice()) + ",");
                    }
                }
            }
        }
        // With no usable coupon, splitting the empty text gives a single empty title. Otherwise
        // the "no coupon" entry is added last.
        if (TextUtils.isEmpty(couponTitleBuffer.toString())) {
            couponTitles = couponTitleBuffer.toString().split(",");
        } else {
            couponTitleBuffer.append("不使用优惠券,");
            // The final comma is cut before splitting: "A-20.0元,不使用优惠券," becomes ["A-20.0元",
            // "不使用优惠券"].
            couponTitles = couponTitleBuffer.toString().substring(0, couponTitleBuffer.toString().length() - 1).split(",");
        }
        messageHandler.sendEmptyMessage(0);
        return couponTitles;
    }

    @Override
    protected void onMessage(Message msg) {
        super.onMessage(msg);

        switch (msg.what) {
            // Message 7 comes after the member tier is parsed; message 2 comes after coupons are
            // parsed; message 0 comes from buildCouponOptions; message 1 carries a successful
            // check-order reply.
            case 7:
                requestCoupons();
                break;
            case 2:
                // The coupon list is stored on the account first, because buildCouponOptions reads
                // it from there.
                App.getAccount((Context) BuyCourseActNew.this).setCouponList(coupons);
                buildCouponOptions();
                break;
            case 0:
                applyBestCoupon();
                break;
            case 1:
                String step = ((JSONObject) msg.obj).optString("step");
                // "qianyue" means the order is complete; a negative courseId then returns to
                // MainAct after a dialog, while any other value goes on to the supplement check.
                if ("qianyue".equals(step)) {
                    if (courseId < 0) {
                        showConfirmDialog("购买成功，请到班级页面学习", new BaseDialog.ButtonCallback() {
                            @Override
                            public void onButtonClick(int button,
                                                      View contentView) {
                                Intent intent = new Intent(appContext,
                                        MainAct.class);
                                startActivity(intent);
                                finish();
                                App.finishAllActivities();
                            }
                        });

                    } else {
                        CustomToast.makeToast(appContext, "购买成功，\n请到班级页面学习", Toast.LENGTH_LONG).show();
                        checkSupplement();
                    }
                    // Records the purchase time for this user, after either branch above.
                    saveMyCourseTime();
                } else if ("zhifu".equals(step)) { // 提示支付
                    Intent intent = new Intent(appContext, PalyAct.class);
                    intent.putExtra("orderid", orderNumber);
                    intent.putExtra("orderguid", orderGuid);
                    // PalyAct receives the amount still owed after balance and coins, and request
                    // code 3 routes its return to onActivityResult.
                    intent.putExtra("orderprice", AppUtils.format2Decimals(Double.valueOf(amountDue)));
                    intent.putExtra("isSingleBuy", isSingleBuy);
                    intent.putExtra("courseid", courseId);
                    intent.putExtra("coursetype", courseTypeName);
                    startActivityForResult(intent, 3);

                } else if ("donothing".equals(step)) { // 无需支付，转到mainAct
                    // Nothing is left to pay, so every screen is closed in favour of a fresh
                    // MainAct.
                    startActivity(new Intent(appContext, MainAct.class));
                    finish();
                    App.finishAllActivities();
                    saveMyCourseTime();
                }

                break;
            default:
                break;
        }
    }

    /**
     * 判断会员是否有效
     *
     * @param memberSystem 会员对象
     * @return 是否有效
     */
    private boolean isMemberValid(MemberSystem memberSystem) {
        // Returns true only for a non-"ordinary" member tier on a screen opened with courseType 1.
        if (memberSystem.getMembertype().equals("ordinary")) {
            return false;
        } else {
            if (courseType == 1) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * 格式化优惠显示文字
     *
     * @param price 优惠金额或折扣
     * @return 带单位（折或元）的优惠文字
     */
    private String formatDiscount(Double price) {
        // Rates get "折" after AppUtils.formatNumber. Other values print as Double text plus "元",
        // so 20 shows as "20.0元".
        return String.valueOf(price).startsWith("0") ? (AppUtils.formatNumber(price.doubleValue()) + "折") : (price + "元");
    }

    /**
     * 判断是否是满减
     *
     * @param price 优惠
     * @return 是否满减
     */
    private boolean isAbsolutePrice(Double price) {
        // Any value whose text starts with "0", including 0.0, counts as a rate; values of 1 or
        // more, negatives and NaN count as absolute amounts.
        return !String.valueOf(price).startsWith("0");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 3:
                // After PalyAct, the current exam is passed back if there is one, but this screen
                // stays open.
                if (MainAct.currentExam != null) {
                    Intent intent = new Intent();
                    intent.putExtra("exam", MainAct.currentExam);
                    setResult(RESULT_OK, intent);
                }
                break;
            case 5:
                // After SignAgreementAct, the same exam result is set and this screen closes.
                if (MainAct.currentExam != null) {
                    Intent intent = new Intent();
                    intent.putExtra("exam", MainAct.currentExam);
                    setResult(RESULT_OK, intent);
                }
                finish();
                break;
            case 4:
                // Runs whatever resultCode CouponAct returned, since the choice travels through
                // the static selectedPosition.
                refreshCouponSelection();
                break;
        }

    }

    private void saveMyCourseTime() {
        // Each user has a separate preference file; commit writes synchronously before returning.
        SharedPreferences perference = getSharedPreferences("user_"
                + App.getAccount((Context) this).getUid(), MODE_PRIVATE);
        perference.edit().putLong("mycourse", System.currentTimeMillis())
                .commit();
    }

    private void checkSupplement() {
        // Asks for a supplement id for the first course and its type name; success leads straight
        // into signAgreement.
        ApiRequest apiRequestCheckSuppl = new ApiRequest(HttpMethod.POST_FORM, "/checksupplement_v2");
        apiRequestCheckSuppl.addParam("sessionid", App.getAccount(appContext).getSessionid(), ParamPosition.BODY, false);
        apiRequestCheckSuppl.addParam("uid", App.getAccount(appContext).getUid(), ParamPosition.BODY, false);
        apiRequestCheckSuppl.addParam("courseid", String.valueOf(courseId), ParamPosition.BODY, false);
        apiRequestCheckSuppl.addParam("coursetype", courseTypeName, ParamPosition.BODY, false);

        CloudApiClient.getInstance().sendRequest(apiRequestCheckSuppl, new ApiCallback() {

            @Override
            public void onFailure(ApiRequest arg0, Exception arg1) {
                dismissLoading();
            }

            @Override
            public void onResponse(ApiRequest arg0, ApiResponse arg1) {
                try {
                    String resultStr = CloudApiClient.readResponse(arg1, arg0);
                    JSONObject jsonResult = new JSONObject(resultStr);

                    final int errorCode = jsonResult.optInt("errcode");
                    final String errorMsg = jsonResult.optString("errmsg");
                    if (errorCode == 0) {
                        // The supplement id is handed to signAgreement on messageHandler, which
                        // fetches the signing parameters.
                        final String supplementId = jsonResult.optString("supplementid");
                        messageHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                signAgreement(supplementId);
                            }
                        });
                    } else {
                        messageHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                // Any error is shown in a dialog whose button returns to MainAct
                                // and closes every other screen.
                                showConfirmDialog(errorMsg,
                                        new BaseDialog.ButtonCallback() {
                                            @Override
                                            public void onButtonClick(
                                                    int button,
                                                    View contentView) {
                                                Intent intent = new Intent(
                                                        appContext,
                                                        MainAct.class);
                                                startActivity(intent);
                                                finish();
                                                App.finishAllActivities();
                                            }
                                        });
                            }
                        });
                    }
                    dismissLoading();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        });
    }

    private void signAgreement(final String supplementId) {
        // Fetches the agreement parameters for this order. On success it opens SignAgreementAct
        // with the reply, the order guid and the supplement id combined.
        ApiRequest apiRequestGetSign = new ApiRequest(HttpMethod.POST_FORM, "/getxieyiparameter");
        apiRequestGetSign.addParam("sessionid", App.getAccount(appContext).getSessionid(), ParamPosition.BODY, false);
        apiRequestGetSign.addParam("uid", App.getAccount(appContext).getUid(), ParamPosition.BODY, false);
        apiRequestGetSign.addParam("orderguid", orderGuid, ParamPosition.BODY, false);

        CloudApiClient.getInstance().sendRequest(apiRequestGetSign, new ApiCallback() {
            @Override
            public void onFailure(ApiRequest arg0, Exception arg1) {
                dismissLoading();
            }

            @Override
            public void onResponse(ApiRequest arg0, ApiResponse arg1) {
                try {
                    String resultStr = CloudApiClient.readResponse(arg1, arg0);
                    JSONObject jsonResult = new JSONObject(resultStr);

                    final int errorCode = jsonResult.optInt("errcode");
                    final String errorMsg = jsonResult.optString("errmsg");
                    if (errorCode == 0) {// 成功
                        // Other screens except MainAct are closed before the agreement screen
                        // opens, unless isSingleBuy is set.
                        if (!isSingleBuy) {
                            App.finishActivitiesExceptClass(MainAct.class);
                        }
                        Intent intent = new Intent(appContext, SignAgreementAct.class);
                        try {
                            // Both ids are written into the server reply, so SignAgreementAct
                            // receives everything in one JSON string.
                            jsonResult.put("orderguid", orderGuid);
                            jsonResult.put("supplementid", supplementId);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        intent.putExtra("isSingleBuy", isSingleBuy);
                        intent.putExtra("jsonObject", jsonResult.toString());
                        // Request code 5 makes onActivityResult close this screen once signing
                        // returns.
                        startActivityForResult(intent, 5);
                    } else {
                        messageHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                showMessage(errorMsg);
                            }
                        });
                    }
                    dismissLoading();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Lists the order's courses. It shows one row with a "more" link while collapsed and every row
     * once expanded.
     */
    public static class CourseAdapter extends BaseAdapter {
        private Context context;
        private List<Course> courses;
        /**
         * Set only by the "more" link and never reset, so the list stays expanded.
         */
        private boolean expanded = false;
        /**
         * Recomputed inside getCount, which the list calls before binding rows, so getView reads
         * the value for the current count.
         */
        private boolean showMore = false;

        public CourseAdapter(Context context, List<Course> courses) {
            super();
            this.context = context;
            this.courses = courses;
        }

        @Override
        public int getCount() {
            int result;
            // Three courses collapsed give one row with "more" visible, three courses expanded
            // give three rows with it hidden, and no courses give zero rows.
            if (courses.size() > 1 && expanded) {
                result = courses.size();
                showMore = false;
            } else if (courses.size() == 1 || courses.size() > 1 && !expanded){
                result = 1;
                if (courses.size() > 1) {
                    showMore = true;
                }
            } else {
                result = 0;
            }
            return result;
        }

        @Override
        public Object getItem(int position) {
            return getCourse(position);
        }

        public Course getCourse(int position) {
            return courses.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CourseViewHolder vHolder;
            // Rows are reused through a holder stored in the view tag, so findViewById runs only
            // when a row is first inflated.
            if (convertView == null) {
                vHolder = new CourseViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_buy_course_new, null);
                vHolder.imageView = (NetworkImageView) convertView.findViewById(R.id.Image_item_order);
                vHolder.priceView = (TextView) convertView.findViewById(R.id.tvPrice_item_order_classes);
                vHolder.groupTitleView = (TextView) convertView.findViewById(R.id.tvTitle_item_order_group);
                vHolder.classTitleView = (TextView) convertView.findViewById(R.id.tvTitle_item_order_classes);
                vHolder.timeView = (TextView) convertView.findViewById(R.id.tvTime_item_order_classes);
                vHolder.moreView = (TextView) convertView.findViewById(R.id.more);
                convertView.setTag(vHolder);
            } else {
                vHolder = (CourseViewHolder) convertView.getTag();
            }

            Course course = getCourse(position);
            // Spaces in the cover URL are encoded as %20 before the image is loaded.
            vHolder.imageView.setImageUrl(course.getCommodity_cover().replaceAll(" ", "%20"), App.imageLoader);
            vHolder.groupTitleView.setText(course.getCoursename());
            vHolder.classTitleView.setText(course.getCommodityTitle());
            // The price string is parsed as a double, so it must hold numeric text.
            vHolder.priceView.setText("￥" + AppUtils.format2Decimals(Double.valueOf(course.getPrice())) + "元");
            if (showMore) {
                vHolder.moreView.setVisibility(View.VISIBLE);
            } else {
                vHolder.moreView.setVisibility(View.GONE);
            }
            // The listener is set again on every bind; tapping expands the list and rebinds all
            // rows.
            vHolder.moreView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    expanded = true;
                    notifyDataSetChanged();
                }
            });

            // Shows the time at which the row was bound, not a time taken from the order.
            vHolder.timeView.setText(AppUtils.formatNow("yyyy/MM/dd HH:mm:ss"));
            return convertView;
        }

        public class CourseViewHolder {
            private NetworkImageView imageView;
            private TextView groupTitleView;
            private TextView classTitleView;
            private TextView timeView;
            private TextView priceView;
            private TextView moreView;
        }
    }

    /**
     * Stores the tapped position as the selected coupon index, which refreshCouponSelection reads
     * later.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            selectedPosition = position;
        }
    };

    /**
     * Closes the choice dialog and then applies whatever selectedPosition holds.
     */
    private View.OnClickListener refreshClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            presenter.dismiss();
            refreshCouponSelection();
        }
    };
}
