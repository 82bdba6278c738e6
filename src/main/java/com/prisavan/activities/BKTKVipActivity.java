/*
 * Shows a course membership page and runs its purchase flow. onCreate reads the course ids, binds
 * the views and fires two requests: member goods (index 1114246) and the upgrade price list (index
 * 23). Their responses return through onJsonSuccess, keyed by index. The goods response is parsed
 * and then posted through handler, which fills the module grid and status text and starts an
 * auto-scrolling banner. The buy buttons open a bottom dialog of up to three plans that share
 * priceData and selectedIndex; confirming creates an order (index 22), whose response leads to a
 * balance confirmation and checkOrder, or to SafePaymentActivity.
 */
package com.prisavan.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import app.adapter.ModuleBannerAdapter;
import app.adapter.VipModuleAdapter;

import cn.talnono.R;

import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.bean.VipCentreAllData;
import com.prisavan.bean.VipCentrePriceData;
import com.prisavan.tools.myGridView.MyGridView;
import com.prisavan.view.RecyclerViewBannerIndicator;
import com.prisavan.view.RecyclerViewLinearLayoutManager;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import app.dialog.CustomDialog;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.AppUtils;
import app.util.DebouncedClickListener;
import app.util.PermissionUtil;
import app.util.TryLoginDialog;
import app.util.VolleyHttpUtil;

import app.ui.CustomToast;

/**
 * The fields context and className and the helpers requestApiWithIndex, showLoading and
 * dismissDialogs are not declared here, so they come from BaseApiActivity. Every response to
 * requestApiWithIndex arrives in onJsonSuccess with the index that was passed in.
 */
public class BKTKVipActivity extends BaseApiActivity {

    /**  底部立即续费按钮*/
    public TextView buyStateText, toBuyText;
    /**
     * courseTitleText shows the subject title, buyVipText is a second buy button with the same
     * behavior as toBuyText, and buyNowMoneyText shows the goods price.
     */
    public TextView courseTitleText, buyVipText, buyNowMoneyText;
    /**
     * These are filled by readIntentExtras before initViews runs. They are sent as parameters by
     * requestMemberGoods and requestUpgradeMembers.
     */
    public String courseTitle, courseId, categoryId;
    /**  模块列表*/
    public MyGridView vipGridView;
    /**  总数据*/
    public VipCentreAllData allData;
    /**  价格数据*/
    public VipCentrePriceData priceData;
    /**  矩阵适配器*/
    public VipModuleAdapter gridAdapter;
    /**  Banner*/
    public RecyclerView bannerRecycler;
    /**
     * Built in setupBanner from the same module list that feeds the grid adapter.
     */
    public ModuleBannerAdapter moduleAdapter;
    /**  价格三*/
    public LinearLayout optionOneLayout, optionTwoLayout, optionThreeLayout;
    /**
     * These are the outer containers of the three plan slots in the buy dialog. The third one
     * stays hidden unless the price list has a third entry.
     */
    public RelativeLayout optionOneRoot, optionTwoRoot, optionThreeRoot;
    /**
     * This is an index into priceData.getList() for the chosen plan. onJsonSuccess case 22 reads
     * it to compare the balance, and the dialog's confirm button reads it to pick the
     * memberSystemid. Plan clicks, the single-plan path and a previousPrice match all set it.
     */
    public int selectedIndex = 0;
    /**
     * When previousPrice is non-empty and equals a plan's price, showBuyDialog highlights that
     * plan and selects it. monthlyPrice holds the per-month text for the slot being filled in the
     * loop.
     */
    public String previousPrice, monthlyPrice;
    /**
     * Taken from the order response in case 22 and forwarded to SafePaymentActivity and to the
     * balance dialog.
     */
    public double orderPrice;
    /**
     * Both come from the order response in case 22. checkOrder and the payment screen use them to
     * identify the order.
     */
    public String orderId;
    public String orderGuid;
    /**
     * Created lazily by the first showPayOverDialog call and reused on later calls.
     */
    public CustomDialog payOverDialog;
    /**
     * A value of -1 means "not yet read". On the first order response it is loaded from the
     * account, and later orders reuse the cached figure instead of reading the account again.
     */
    public double cachedBalance = -1;
    /**
     * Stored by createMemberOrder so that every later SafePaymentActivity launch carries the same
     * plan id.
     */
    public String memberSystemId;
    /**
     * Built on the thread that creates the activity, so messages run on the main thread after the
     * current network callback has returned.
     */
    public Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Only the goods-data message is handled. The grid and status text are bound before
            // the banner, and both read allData.
            if (msg.what == 1114246) {
                startCourseBind(BKTKVipActivity.this);
                startBannerSetup(BKTKVipActivity.this);
            }
            // Returning false lets Handler's own handleMessage run as well.
            return false;
        }
    });


    /**
     * 校验完成订单数据
     */
    private void handleCheckOrder(String response) {
        // The loading UI is dismissed before parsing, so it closes even when the JSON turns out to
        // be malformed.
        dismissDialogs();
        try {
            JSONObject jsonObject = new JSONObject(response);
            // optInt returns 0 when errcode is missing, so a reply without errcode takes the
            // success branch.
            int code = jsonObject.optInt("errcode");
            if (code == 0) {
                // optString returns an empty string when step is absent. No branch matches that,
                // so nothing further happens.
                String step = jsonObject.optString("step");
                if ("qianyue".equals(step)) {
                    // The goods data is reloaded so that the status text and button labels reflect
                    // the purchase, and then the completion dialog opens.
                    requestMemberGoods();
                    showPayOverDialog();
                } else if ("zhifu".equals(step)) {
                    // This carries the same extras as the other payment launches. Request code 0
                    // is used for every launch in this class.
                    Intent intent = new Intent(BKTKVipActivity.this, SafePaymentActivity.class);
                    intent.putExtra("orderguid", orderGuid);
                    intent.putExtra("orderid", orderId);
                    intent.putExtra("orderprice", orderPrice);
                    intent.putExtra("accountRecharge", false);
                    intent.putExtra("needSuccesssReturn", true);
                    intent.putExtra("memberSystemid", memberSystemId);
                    startActivityForResult(intent, 0);
                } else if ("donothing".equals(step)) {
                    requestMemberGoods();
                    showPayOverDialog();
                }
            } else {
                // Any non-zero errcode falls back to the full payment screen instead of the
                // balance path.
                Intent intent = new Intent(BKTKVipActivity.this, SafePaymentActivity.class);
                intent.putExtra("orderguid", orderGuid);
                intent.putExtra("orderid", orderId);
                intent.putExtra("orderprice", orderPrice);
                intent.putExtra("accountRecharge", false);
                intent.putExtra("needSuccesssReturn", true);
                intent.putExtra("memberSystemid", memberSystemId);
                startActivityForResult(intent, 0);
            }
        } catch (JSONException e) {
            // Parse failures are only logged. The loading UI is already gone, so the user sees no
            // message.
            e.printStackTrace();
        }

    }


    /**
     * 检查订单请求失败回调
     */
    private void onCheckOrderError(VolleyError error) {
        // The loading UI is closed first so the network-error toast is not left behind a spinner.
        dismissDialogs();
        CustomToast.makeToast(this.context, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
    }


    /**
     * 关闭支付完成弹窗
     */
    private void dismissPayOverDialog(View v) {
        // The dialog exists only after showPayOverDialog has run once.
        if (payOverDialog != null) {
            payOverDialog.dismiss();
        }
    }

    /**
     * 创建会员订单，请求后台接口
     */
    public final void createMemberOrder(String memberSystemId) {
        // Saved so that the payment screen opened from the order response or from checkOrder gets
        // the same plan id.
        this.memberSystemId = memberSystemId;
        HashMap<String, String> map = new HashMap<>();
        // App.loadAccount is called once per field, and the account must be non-null here, or
        // getSessionid fails.
        map.put("sessionid", App.loadAccount(this.context).getSessionid());
        map.put("uid", App.loadAccount(this.context).getUid());
        map.put("memberSystemid", memberSystemId);
        map.put("market", App.channelName);
        // Index 22 routes the reply to the order branch of onJsonSuccess.
        requestApiWithIndex(App.baseUrl + "/order/buymember", "【支付】生成会员制课程模块订单", map, 22);
    }

    /**
     * 检查订单请求后台接口
     */
    public final void checkOrder(String orderGuid, String orderId, double balance) {
        // totalprice and balance are both formatted from the same amount. In the shown flow that
        // amount is the order price passed through showBalanceDialog, and amountdue is fixed at
        // "0", so the whole order is declared as paid from the balance.
        String account = AppUtils.format2Decimals(balance);
        String orderPrice = AppUtils.format2Decimals(balance);
        HashMap<String, String> map = new HashMap<>();
        map.put("sessionid", App.loadAccount(this.context).getSessionid());
        map.put("uid", App.loadAccount(this.context).getUid());
        map.put("orderguid", orderGuid);
        map.put("orderid", orderId);
        map.put("totalprice", orderPrice);
        map.put("balance", account);
        map.put("amountdue", "0");
        // This request bypasses requestApiWithIndex. Its reply goes to handleCheckOrder and its
        // failure to onCheckOrderError, never to onJsonSuccess.
        VolleyHttpUtil.sendPostRequest(BKTKVipActivity.this.context, className, App.baseUrl + "/order/checkorder", "【支付】检查订单",
                map,
                response -> handleCheckOrder(response),
                error -> onCheckOrderError(error));
    }


    /**
     * 初始化当前填写的课程相关参数
     */
    public final void readIntentExtras(Intent intent) {
        // Each extra falls back on its own, so a caller may supply any subset of the three.
        courseId = intent.getStringExtra("courseId");
        categoryId = intent.getStringExtra("categoryId");
        courseTitle = intent.getStringExtra("courseTitle");
        // The category falls back to homeSelectCourse, while the course id and title fall back to
        // currentCourse. App.loadSelectedCategory must therefore hold both whenever an extra is
        // missing.
        if (TextUtils.isEmpty(categoryId)) {
            categoryId = String.valueOf(App.loadSelectedCategory().homeSelectCourse.getCategoryId());
        }
        if (TextUtils.isEmpty(courseId)) {
            courseId = App.loadSelectedCategory().currentCourse.getId();
        }
        if (TextUtils.isEmpty(courseTitle)) {
            courseTitle = App.loadSelectedCategory().currentCourse.getShortTitle();
        }
    }

    /**
     * 处理接口返回数据
     */
    @Override
    public void onJsonSuccess(JSONObject response, int index) {
        // The base class handles the response first. After that, only indexes 22, 23 and 1114246
        // are acted on, and any other index is ignored here.
        super.onJsonSuccess(response, index);
        switch (index) {
            case 22:
                orderGuid = response.optString("orderguid");
                orderId = response.optString("orderid");
                // optDouble yields NaN if orderprice is absent, and that NaN is what gets
                // forwarded.
                orderPrice = response.optDouble("orderprice");
                // The account is read only on the first order. If it is null, cachedBalance stays
                // -1 and the comparison below routes to the payment screen.
                if (cachedBalance == -1) {
                    if (App.loadAccount(this.context) != null) {
                        cachedBalance = App.loadAccount(this.context).getBalance();
                    }
                }
                // The check compares against the selected plan's listed price, not orderPrice, and
                // it is strict. A balance of 50 with a price of "50" opens the payment screen,
                // while 50.01 opens the balance dialog. priceData is non-null here because the buy
                // dialog only opens once priceData has loaded.
                if (cachedBalance > Double.parseDouble(priceData.getList().get(selectedIndex).getPrice())) {
                    showBalanceDialog(orderGuid, orderId, orderPrice);
                } else {
                    Intent intent = new Intent(BKTKVipActivity.this, SafePaymentActivity.class);
                    intent.putExtra("orderguid", orderGuid);
                    intent.putExtra("orderid", orderId);
                    intent.putExtra("orderprice", orderPrice);
                    intent.putExtra("accountRecharge", false);
                    intent.putExtra("needSuccesssReturn", true);
                    intent.putExtra("memberSystemid", memberSystemId);
                    startActivityForResult(intent, 0);
                }
                break;
            case 23://根据课程id获取升级题库会员制商品列表
                // Only stored. showBuyDialog reads it later, and until this reply arrives the buy
                // buttons show the initialization-failure toast.
                priceData = new Gson().fromJson(response.toString(), VipCentrePriceData.class);
                break;
            case 1114246:
                // Binding is deferred through handler rather than done inline. Each reload,
                // including the one after a purchase, rebinds the grid and runs setupBanner again.
                allData = new Gson().fromJson(response.toString(), VipCentreAllData.class);
                handler.sendEmptyMessage(1114246);
                break;
        }

    }

    /**
     * 获取会员商品详情
     */
    public final void requestMemberGoods() {
        HashMap<String, String> map = new HashMap<>();
        map.put("sessionid", App.loadAccount(this.context).getSessionid());
        map.put("uid", App.loadAccount(this.context).getUid());
        map.put("market", App.channelName);
        map.put("categoryId", categoryId);
        map.put("courseId", courseId);
        map.put("from", "androidapp");
        // The loading indicator is shown before both the initial load and the refresh after a
        // completed purchase.
        showLoading(false);
        requestApiWithIndex(App.baseUrl + "/commodity/getMemberGoods", "获取会员商品详情", map, 1114246);
    }


    /**
     * 初始化视图
     */
    public final void initViews() {
        buyStateText = (TextView) findViewById(R.id.id_buy_state);
        toBuyText = (TextView) findViewById(R.id.id_to_buy);
        courseTitleText = (TextView) findViewById(R.id.vip_course_title);
        // courseTitle must already be set, which is why onCreate calls readIntentExtras before
        // this method.
        courseTitleText.setText("科目：" + courseTitle);
        vipGridView = (MyGridView) findViewById(R.id.vip_gridview);
        buyNowMoneyText = (TextView) findViewById(R.id.buynowmoney);
        buyVipText = (TextView) findViewById(R.id.bktk_buy_vip);
        buyVipText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While App.isDebugBuild is set, both buy buttons show the try-login dialog
                // instead of the plan picker.
                if (!App.isDebugBuild) {
                    showBuyDialog();
                } else {
                    TryLoginDialog.showTryLoginDialog(BKTKVipActivity.this.context);
                }


            }
        });

        // This has the same behavior as buyVipText, so the top and bottom buttons stay
        // interchangeable.
        toBuyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!App.isDebugBuild) {
                    showBuyDialog();
                } else {
                    TryLoginDialog.showTryLoginDialog(BKTKVipActivity.this.context);
                }
            }
        });
        // Only looked up here. The adapter, snapping and auto-scroll are attached in setupBanner
        // once the goods data has arrived.
        bannerRecycler = findViewById(R.id.bktkrl);

    }

    /**
     * 根据课程获取升级题库会员制商品数据
     */
    public void requestUpgradeMembers() {

        // Unlike the other requests, this one sends no sessionid, only the uid, course, market and
        // a fixed type.
        HashMap<String, String> map = new HashMap<>();
        map.put("courseid", courseId);
        map.put("market", App.channelName);
        map.put("uid", App.loadAccount(this.context).getUid());
        map.put("type", "3");

        // Index 23 stores the reply as priceData, the list that showBuyDialog renders.
        requestApiWithIndex(App.baseUrl + "/commodity/getUpgradeMembersByCourse", "【选课】根据课程id获取升级题库会员制商品列表", map, 23);
    }

    /**
     * 显示banner
     */
    public final void setupBanner() {
        // The module list must be non-empty, because the scroll listener below takes positions
        // modulo its size.
        moduleAdapter = new ModuleBannerAdapter(this.context, allData.getModuleList());
        RecyclerViewLinearLayoutManager layoutManager = new RecyclerViewLinearLayoutManager(this, 0, false);
        bannerRecycler.setLayoutManager(layoutManager);
        bannerRecycler.setHasFixedSize(true);
        bannerRecycler.setAdapter(moduleAdapter);
        // The start position is a multiple of the module count, so the first visible item maps to
        // indicator 0. For example, 4 modules start at position 40, and 40 % 4 = 0.
        bannerRecycler.scrollToPosition(allData.getModuleList().size() * 10);
        // Snapping settles each scroll on a single item, so the first visible position matches the
        // page shown.
        new androidx.recyclerview.widget.PagerSnapHelper().attachToRecyclerView(bannerRecycler);
        RecyclerViewBannerIndicator indicator = findViewById(R.id.indicator);
        indicator.setNumber(allData.getModuleList().size());
        bannerRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override//recyclerview的滚动事件
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // The indicator updates only once a scroll has settled, not on every frame.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {//静止状态
                    // For example, with 4 modules and position 42, 42 % 4 = 2, so the third dot is
                    // lit.
                    int postion = layoutManager.findFirstVisibleItemPosition() % allData.getModuleList().size();//除完之后的余数就是要显示的指示器的位置
                    indicator.setPosition(postion);
                }
            }
        });
        //启动一个定时任务开启轮播
        Executors.newScheduledThreadPool(1).scheduleAtFixedRate(new Runnable() {
            // After 2 seconds, and then every 4 seconds, each tick scrolls one item past the first
            // visible one. When that scroll settles, the idle listener advances the indicator.
            @Override
            public void run() {
                // Called from the scheduler thread: the scroll is posted to the main thread.
                getBannerRecycler(BKTKVipActivity.this).post(() -> getBannerRecycler(BKTKVipActivity.this).smoothScrollToPosition(layoutManager.findFirstVisibleItemPosition() + 1));
            }
        }, 2000, 4 * 1000, TimeUnit.MILLISECONDS);


    }

    /**
     * 绑定数据
     */
    public final void bindCourseInfo() {
        // An empty price or cost price becomes "0", so the label reads "￥0" instead of a bare
        // sign.
        if (TextUtils.isEmpty(allData.getPrice())) {
            allData.setPrice("0");
        }
        if (TextUtils.isEmpty(allData.getCostPrice())) {
            allData.setCostPrice("0");
        }
        // The grid and the banner are built from the same module list.
        gridAdapter = new VipModuleAdapter(this.context, allData.getModuleList());
        vipGridView.setAdapter(gridAdapter);
        buyNowMoneyText.setText("\uffe5" + allData.getPrice());
        // isBuy "1" shows the validity end, "-1" shows expired, and "2" or any other value,
        // including null, shows not yet opened. The two renewal states label both buttons "renew
        // now", and the rest label them "open now".
        if (allData.getIsBuy() != null && allData.getIsBuy().equals("1")) {
            // Only the text before the first space is kept, so an end time of "A B" displays as
            // "A". An end time without a space is shown whole.
            if (!allData.getEndTime().isEmpty() && allData.getEndTime().contains(" ")) {
                String time = allData.getEndTime().substring(0, allData.getEndTime().indexOf(" "));

                String str = "有效期至" + time;
                buyStateText.setText(str);
            } else {
                String data = "有效期至" + allData.getEndTime();
                buyStateText.setText(data);
            }
            toBuyText.setText("立即续费");
            buyVipText.setText("立即续费");
        } else if (allData.getIsBuy() != null && allData.getIsBuy().equals("-1")) {
            buyStateText.setText("已过期");
            toBuyText.setText("立即续费");
            buyVipText.setText("立即续费");
        } else if (allData.getIsBuy() != null && allData.getIsBuy().equals("2")) {
            buyStateText.setText("尚未开通");
            toBuyText.setText("立即开通");
            buyVipText.setText("立即开通");
        } else {
            buyStateText.setText("尚未开通");
            toBuyText.setText("立即开通");
            buyVipText.setText("立即开通");
        }
    }


    /**
     * 展示购买弹窗
     */
    public void showBuyDialog() {
        // A missing, null-listed or empty price list blocks the dialog. Reopening the page
        // triggers the price request again.
        if (priceData == null || priceData.getList() == null || priceData.getList().size() == 0) {
            CustomToast.makeToast(this, "数据初始化失败,请重新进入", Toast.LENGTH_LONG);
        } else {
            View view = View.inflate(this.context, R.layout.dialog_vip_centre, null);
            Dialog dialog = new Dialog(context, R.style.dialog_style);
            // A single plan uses the simplified layout and hides the multi-choice block.
            if (priceData.getList().size() == 1) {
                ((LinearLayout) view.findViewById(R.id.id_ll_only_one)).setVisibility(View.VISIBLE);
                ((LinearLayout) view.findViewById(R.id.id_ll_more_choose)).setVisibility(View.GONE);
                TextView title = view.findViewById(R.id.id_tv_title);
                TextView price = view.findViewById(R.id.id_tv_price);
                TextView monthMoney = view.findViewById(R.id.id_moth_money);
                TextView toBuy = view.findViewById(R.id.id_to_buy);

                String priceData1 = priceData.getList().get(0).getPrice();
                String titleString = "";
                String monthMoeString = "";


                if (priceData.getList().get(0).getExpirationDate() != null) {
                    // expirationDate is a month count and must parse as an integer. A value of 12
                    // is labelled "1年", and anything else is labelled "N个月".
                    int month = Integer.parseInt(priceData.getList().get(0).getExpirationDate());
                    if (month == 12) {
                        titleString = "1年";
                    } else {
                        titleString = month + "个月";
                    }
                    // The per-month figure is the price divided by the months. For example, a
                    // price of 60 over 6 months gives 10.
                    monthMoeString = AppUtils.format2Decimals(Double.parseDouble(priceData1) / month);
                } else {
                    titleString = priceData.getList().get(0).getTitle();
                    // Without a month count, the plan title is shown and the full price is used as
                    // the per-month figure.
                    monthMoeString = priceData1;
                }
                toBuy.setText("确认支付" + priceData1 + "学币");
                title.setText(titleString);
                price.setText(priceData1);
                monthMoney.setText("折合" + monthMoeString + "元/月");
                // With one plan, the confirm button must always order item 0.
                selectedIndex = 0;
            } else {
                // Only three slots exist, so the loop below fills indexes 0 to 2 and ignores any
                // further entries.
                TextView titleOne = (TextView) view.findViewById(R.id.id_title_one);
                TextView titleTwo = (TextView) view.findViewById(R.id.id_title_two);
                TextView titleThree = (TextView) view.findViewById(R.id.id_title_three);
                TextView priceOne = view.findViewById(R.id.id_price_one);
                TextView priceTwo = view.findViewById(R.id.id_price_two);
                TextView priceThree = view.findViewById(R.id.id_price_three);
                TextView monthMoneyOne = view.findViewById(R.id.id_moth_money_one);
                TextView monthMoneyTwo = view.findViewById(R.id.id_moth_money_two);
                TextView monthMoneyThree = view.findViewById(R.id.id_moth_money_three);
                TextView recommendOne = view.findViewById(R.id.id_tv_recommend_one);
                TextView recommendTwo = view.findViewById(R.id.id_tv_recommend_two);
                TextView recommendThree = view.findViewById(R.id.id_tv_recommend_three);
                // Recommendation badges start hidden and are shown only for items whose isActivity
                // is "1".
                recommendOne.setVisibility(View.GONE);
                recommendTwo.setVisibility(View.GONE);
                recommendThree.setVisibility(View.GONE);
                TextView toBuy = view.findViewById(R.id.id_to_buy);
                // The button text starts from the first plan's price, which matches the first slot
                // being highlighted below.
                toBuy.setText("确认支付" + priceData.getList().get(0).getPrice() + "学币");
                optionOneLayout = view.findViewById(R.id.id_ll_one);
                optionTwoLayout = view.findViewById(R.id.id_ll_two);
                optionThreeLayout = view.findViewById(R.id.id_ll_three);
                optionOneRoot = view.findViewById(R.id.id_rl_one);
                optionTwoRoot = view.findViewById(R.id.id_rl_two);
                optionThreeRoot = view.findViewById(R.id.id_rl_three);
                // The third slot is made visible only when the loop reaches index 2, so two plans
                // show two slots.
                optionThreeRoot.setVisibility(View.GONE);
                optionOneLayout.setBackground(getResources().getDrawable(R.drawable.shape_activity_vip_centre));
                // Each slot click sets selectedIndex, rewrites the pay text from the list, and
                // highlights only its own slot. The anonymous listeners go through the static
                // accessors to reach the activity's fields.
                optionOneLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectedIndex = 0;
                        toBuy.setText("确认支付" + getPriceData(BKTKVipActivity.this).getList().get(getSelectedIndex(BKTKVipActivity.this)).getPrice() + "学币");
                        getOptionOneLayout(BKTKVipActivity.this).setBackground(getResources().getDrawable(R.drawable.shape_activity_vip_centre));
                        getOptionTwoLayout(BKTKVipActivity.this).setBackground(getResources().getDrawable(R.drawable.shape_activity_vip_centre_write));
                        getOptionThreeLayout(BKTKVipActivity.this).setBackground(getResources().getDrawable(R.drawable.shape_activity_vip_centre_write));
                    }
                });
                optionTwoLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectedIndex = 1;
                        toBuy.setText("确认支付" + getPriceData(BKTKVipActivity.this).getList().get(getSelectedIndex(BKTKVipActivity.this)).getPrice() + "学币");
                        getOptionOneLayout(BKTKVipActivity.this).setBackground(getResources().getDrawable(R.drawable.shape_activity_vip_centre_write));
                        getOptionTwoLayout(BKTKVipActivity.this).setBackground(getResources().getDrawable(R.drawable.shape_activity_vip_centre));
                        getOptionThreeLayout(BKTKVipActivity.this).setBackground(getResources().getDrawable(R.drawable.shape_activity_vip_centre_write));
                    }
                });
                optionThreeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectedIndex = 2;
                        toBuy.setText("确认支付" + getPriceData(BKTKVipActivity.this).getList().get(getSelectedIndex(BKTKVipActivity.this)).getPrice() + "学币");

                        getOptionOneLayout(BKTKVipActivity.this).setBackground(getResources().getDrawable(R.drawable.shape_activity_vip_centre_write));
                        getOptionTwoLayout(BKTKVipActivity.this).setBackground(getResources().getDrawable(R.drawable.shape_activity_vip_centre_write));
                        getOptionThreeLayout(BKTKVipActivity.this).setBackground(getResources().getDrawable(R.drawable.shape_activity_vip_centre));
                    }
                });

                // Slots 0, 1 and 2 repeat the same steps: badge, optional preselection by
                // previousPrice, title and per-month text, then the price.
                for (int i = 0; i < priceData.getList().size(); i++) {
                    if (i == 0) {
                        String stringOne = "";//标题
                        if (priceData.getList().get(i) != null) {
                            if (!TextUtils.isEmpty(priceData.getList().get(i).getIsActivity()) && priceData.getList().get(i).getIsActivity().equals("1")) {
                                recommendOne.setVisibility(View.VISIBLE);
                            } else {
                                recommendOne.setVisibility(View.GONE);
                            }
                        }
                        // A plan whose price equals previousPrice is selected and highlighted. If
                        // several plans match, the last one wins.
                        if (previousPrice != null && !previousPrice.isEmpty() && previousPrice.equals(priceData.getList().get(i).getPrice())) {
                            selectedIndex = 0;
                            optionOneLayout.setBackground(getResources().getDrawable(R.drawable.shape_activity_vip_centre));
                            optionTwoLayout.setBackground(getResources().getDrawable(R.drawable.shape_activity_vip_centre_write));
                            optionThreeLayout.setBackground(getResources().getDrawable(R.drawable.shape_activity_vip_centre_write));
                        }
                        // The month logic matches the single-plan path. For example, a price of
                        // 120 over 12 months is labelled "1年" with 10 per month.
                        if (priceData.getList().get(i).getExpirationDate() != null) {
                            int month = Integer.parseInt(priceData.getList().get(i).getExpirationDate());
                            if (month == 12) {
                                stringOne = "1年";
                            } else {
                                stringOne = month + "个月";
                            }
                            monthlyPrice = AppUtils.format2Decimals(Double.parseDouble(priceData.getList().get(i).getPrice()) / month);
                        } else {
                            // Without a month count, the slot shows the title and uses the item's
                            // dayPrice as the per-month figure. dayPrice must parse as a number.
                            stringOne = priceData.getList().get(0).getTitle();
                            //折合天价
                            double dayPrice = Double.parseDouble(priceData.getList().get(i).getDayPrice());
                            monthlyPrice = AppUtils.format2Decimals(dayPrice);
                        }
                        titleOne.setText(stringOne);
                        priceOne.setText(priceData.getList().get(i).getPrice());
                        monthMoneyOne.setText("每月" + monthlyPrice + "元");

                    } else if (i == 1) {
                        String stringOne = "";//标题
                        if (priceData.getList().get(i) != null) {
                            if (!TextUtils.isEmpty(priceData.getList().get(i).getIsActivity()) && priceData.getList().get(i).getIsActivity().equals("1")) {
                                recommendTwo.setVisibility(View.VISIBLE);
                            } else {
                                recommendTwo.setVisibility(View.GONE);
                            }
                        }
                        if (previousPrice != null && !previousPrice.isEmpty() && previousPrice.equals(priceData.getList().get(i).getPrice())) {
                            selectedIndex = 1;
                            optionOneLayout.setBackground(getResources().getDrawable(R.drawable.shape_activity_vip_centre_write));
                            optionTwoLayout.setBackground(getResources().getDrawable(R.drawable.shape_activity_vip_centre));
                            optionThreeLayout.setBackground(getResources().getDrawable(R.drawable.shape_activity_vip_centre_write));
                        }
                        if (priceData.getList().get(i).getExpirationDate() != null) {
                            int month = Integer.parseInt(priceData.getList().get(i).getExpirationDate());
                            if (month == 12) {
                                stringOne = "1年";
                            } else {
                                stringOne = month + "个月";
                            }
                            monthlyPrice = AppUtils.format2Decimals(Double.parseDouble(priceData.getList().get(i).getPrice()) / month);
                        } else {
                            stringOne = priceData.getList().get(i).getTitle();

                            //折合天价
                            double dayPrice = Double.parseDouble(priceData.getList().get(i).getDayPrice());
                            monthlyPrice = AppUtils.format2Decimals(dayPrice);
                        }
                        titleTwo.setText(stringOne);
                        priceTwo.setText(priceData.getList().get(i).getPrice());
                        monthMoneyTwo.setText("每月" + monthlyPrice + "元");

                    } else if (i == 2) {
                        String string = "";//标题
                        if (priceData.getList().get(i) != null) {
                            if (!TextUtils.isEmpty(priceData.getList().get(i).getIsActivity()) && priceData.getList().get(i).getIsActivity().equals("1")) {
                                recommendThree.setVisibility(View.VISIBLE);
                            } else {
                                recommendThree.setVisibility(View.GONE);
                            }
                        }
                        if (previousPrice != null && !previousPrice.isEmpty() && previousPrice.equals(priceData.getList().get(i).getPrice())) {
                            selectedIndex = 2;
                            optionOneLayout.setBackground(getResources().getDrawable(R.drawable.shape_activity_vip_centre_write));
                            optionTwoLayout.setBackground(getResources().getDrawable(R.drawable.shape_activity_vip_centre_write));
                            optionThreeLayout.setBackground(getResources().getDrawable(R.drawable.shape_activity_vip_centre));
                        }

                        if (priceData.getList().get(i).getExpirationDate() != null) {
                            int month = Integer.parseInt(priceData.getList().get(i).getExpirationDate());
                            if (month == 12) {
                                string = "1年";
                            } else {
                                string = month + "个月";
                            }
                            monthlyPrice = AppUtils.format2Decimals(Double.parseDouble(priceData.getList().get(i).getPrice()) / month);
                        } else {
                            string = priceData.getList().get(i).getTitle();

                            //折合天价
                            double dayPrice = Double.parseDouble(priceData.getList().get(i).getDayPrice());
                            monthlyPrice = AppUtils.format2Decimals(dayPrice);
                        }
                        // The third slot is revealed here only, once a third item exists.
                        optionThreeRoot.setVisibility(View.VISIBLE);
                        titleThree.setText(string);
                        priceThree.setText(priceData.getList().get(i).getPrice());
                        monthMoneyThree.setText("每月" + monthlyPrice + "元");

                    }

                }
            }
            TextView content = view.findViewById(R.id.id_content);
            // The debounced listener blocks rapid double taps. The plan is read at click time, so
            // a slot chosen after the dialog opened is the one that gets ordered.
            view.findViewById(R.id.id_to_buy).setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {

                    startMemberOrder(BKTKVipActivity.this, getPriceData(BKTKVipActivity.this).getList().get(getSelectedIndex(BKTKVipActivity.this)).getMemberSystemid());

                }
            });

            dialog.setContentView(view);
            // Tapping outside dismisses the dialog, and no order is created.
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();


            Window window = dialog.getWindow();
            if (window != null) {
                // The dialog is anchored to the bottom of the screen.
                window.setGravity(Gravity.BOTTOM);
                //设置当前布局的大小
                view.getViewTreeObserver()
                        .addOnPreDrawListener(
                                new ViewTreeObserver.OnPreDrawListener() {
                                    @Override
                                    public boolean onPreDraw() {
                                        // The dialog height is capped at 70% of the screen. On a
                                        // 2000 px screen the cap is 1400, so content 900 px tall
                                        // keeps 900 and content 1600 px tall gets 1400.
                                        int height = view.getMeasuredHeight();
                                        int width = view.getMeasuredWidth();

                                        WindowManager m = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                                        DisplayMetrics d = new DisplayMetrics();
                                        m.getDefaultDisplay().getMetrics(d);
                                        int maxContent = (int) (d.heightPixels * 0.7);
                                        if (height < maxContent) {
                                            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, height);
                                        } else {
                                            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, maxContent);
                                        }
                                        // Returning true lets drawing continue. The listener stays
                                        // registered, so it reapplies the height on each pre-draw.
                                        return true;
                                    }
                                });
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#656565")));
                // This wrap-content size is applied right after show. The pre-draw listener then
                // replaces it with the measured or capped height on the first draw.
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }

        }

    }

    /**
     * 展示余额支付确认弹窗
     */
    public final void showBalanceDialog(String orderguid, String orderid, double balance) {
        // The amount shown is the order price that onJsonSuccess passed in, followed by the 学币
        // unit.
        String account = AppUtils.format2Decimals(balance) + "学币";
        String msg = "您将花费" + account + "，确认购买？";
        View view = View.inflate(BKTKVipActivity.this.context, R.layout.dialog_balance_fill, null);
        CustomDialog dialog = new CustomDialog(BKTKVipActivity.this.context, 0, 0, view, R.style.MyDialogStyle);
        // 确认购买
        View commitButton = view.findViewById(R.id.id_commit);
        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the check request starts, and the check runs with the
                // same amount shown in the message.
                dialog.dismiss();
                startCheckOrder(BKTKVipActivity.this, orderguid, orderid, balance);
            }
        });
        // 取消
        View cancelButton = view.findViewById(R.id.id_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        try {
            // The span covers exactly the amount text inside the message. "您将花费" is 4 characters,
            // so the span starts at index 4 and runs for the length of account.
            int indexStart = msg.indexOf(account);
            SpannableString ss = new SpannableString(msg);
            ForegroundColorSpan colorSpan =
                    new ForegroundColorSpan(getResources().getColor(R.color.gff5252));
            ss.setSpan(colorSpan, indexStart, account.length() + indexStart, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            TextView messageText = (TextView) view.findViewById(R.id.safepay_payment);
            messageText.setText(ss);
        } catch (Exception e) {
            e.printStackTrace();
        }
        dialog.show();
    }

    /**
     * 展示支付成功弹窗
     */
    public final void showPayOverDialog() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_vip_centre_pay_over, null);
        // The dialog is built from the first inflated view only and is reused for every later
        // purchase.
        if (payOverDialog == null) {
            payOverDialog = new CustomDialog(context, 0, 0, view, R.style.MyDialogStyle);
        }
        view.findViewById(R.id.id_close).setOnClickListener(v -> dismissPayOverDialog(v));
        payOverDialog.show();
    }

    @Override
    public void initStatusBar() {
        super.initStatusBar();
        // When light-mode status bar icons cannot be applied, a fixed status bar color is set
        // instead.
        if (!PermissionUtil.setStatusBarLightMode(this, true)) {
            PermissionUtil.setStatusBarColor(this, 1426063360);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bktk_vip_detail);
        // The extras are read before initViews because the title text depends on them.
        readIntentExtras(getIntent());
        initViews();
        // The two requests run independently. If the user taps buy before the price list has
        // arrived, the failure toast appears.
        requestMemberGoods();
        requestUpgradeMembers();
    }

    /**
     * These static accessors let the anonymous listeners and the handler reach the activity's
     * fields and methods through an explicit instance.
     */
    public static LinearLayout getOptionOneLayout(BKTKVipActivity bktkVipActivity) {
        return bktkVipActivity.optionOneLayout;
    }

    public static LinearLayout getOptionThreeLayout(BKTKVipActivity bktkVipActivity) {
        return bktkVipActivity.optionThreeLayout;
    }

    public static LinearLayout getOptionTwoLayout(BKTKVipActivity bktkVipActivity) {
        return bktkVipActivity.optionTwoLayout;
    }

    public static RecyclerView getBannerRecycler(BKTKVipActivity bktkVipActivity) {
        return bktkVipActivity.bannerRecycler;
    }

    public static int getSelectedIndex(BKTKVipActivity bktkVipActivity) {
        return bktkVipActivity.selectedIndex;
    }

    public static VipCentrePriceData getPriceData(BKTKVipActivity bktkVipActivity) {
        return bktkVipActivity.priceData;
    }

    public static void setSelectedIndex(BKTKVipActivity bktkVipActivity, int i) {
        bktkVipActivity.selectedIndex = i;
    }

    /**
     * Forwards the selected plan's memberSystemid to createMemberOrder.
     */
    public static void startMemberOrder(BKTKVipActivity bktkVipActivity, String str) {
        bktkVipActivity.createMemberOrder(str);
    }

    /**
     * Forwards order guid, id and amount to checkOrder, in that order.
     */
    public static void startCheckOrder(BKTKVipActivity bktkVipActivity, String str, String str2, double d) {
        bktkVipActivity.checkOrder(str, str2, d);
    }

    /**
     * Called by handler after the goods data arrives, following startCourseBind.
     */
    public static void startBannerSetup(BKTKVipActivity bktkVipActivity) {
        bktkVipActivity.setupBanner();
    }

    /**
     * Called first by handler, so the grid and status text are bound before the banner starts.
     */
    public static void startCourseBind(BKTKVipActivity bktkVipActivity) {
        bktkVipActivity.bindCourseInfo();
    }
}
