/*
 * Drives a membership-centre page for one course: it resolves the course id, loads that course's
 * member modules into a swipeable tab pager and fetches the user's balance. Tapping the buy button
 * asks for the upgrade plans, shows a plan picker, creates an order for the chosen plan, and
 * either confirms payment from the balance or opens SafePaymentActivity. Network results come back
 * through onJsonSuccess keyed by request code; the module and price results are posted to handler,
 * which builds the pager or the picker. courseId, priceData, selectedIndex, balance and the order
 * fields are shared across these steps and are read later than they are written.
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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import cn.talnono.R;

import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.bean.HomeSelectCourse;
import com.prisavan.bean.VipCentreDetailsData;
import com.prisavan.bean.VipCentrePriceData;
import com.prisavan.fragments.VipCentreDetailsFragment;
import com.prisavan.tools.ViewPagerAdapter.MyViewPager;
import com.prisavan.view.ModifyTabLayout;
import com.prisavan.view.ViewPagerIndicator;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import androidx.fragment.app.FragmentPagerAdapter;
import app.ui.PageScaleTransformer;
import app.ui.CustomToast;
import app.dialog.CustomDialog;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.AppUtils;
import app.util.DebouncedClickListener;
import app.util.DensityUtil2;
import app.util.PermissionUtil;
import app.util.PrefsStore;
import app.util.TryLoginDialog;
import app.util.VolleyHttpUtil;

/**
 * 会员中心详情
 */

public class VipCentreDetailsActivity extends BaseApiActivity {
    //viewPager
    public MyViewPager viewPager;
    //viewPager滚动标签
    public ViewPagerIndicator pagerIndicator;
    //标题列表
    public List<String> titles;
    //fragment列表
    public List<Fragment> fragments;
    //tablayout
    public ModifyTabLayout tabLayout;
    //支付完成弹框
    public CustomDialog payOverDialog;
    //会员详情数据
    public VipCentreDetailsData detailsData;
    //课程id
    public String courseId;
    //购买按钮
    public TextView tvToBuy;
    //会员价格数据
    public VipCentrePriceData priceData;
    //当前选中
    public int selectedIndex = 0;
    //三个开通选项布局
    public LinearLayout llOne, llTwo, llThree;
    //三个开通选项整体布局
    public RelativeLayout rlOne, rlTwo, rlThree;
    //购买会员的memberSystemid
    public String orderMemberSystemid;
    //订单guid
    public String orderGuid;
    //订单编号
    public String orderId;
    //订单价格
    public double orderPrice;
    //用户余额
    public double balance = -1;
    //每月的价格
    public String monthPrice;
    //传递过来的模块标题
    public String selectedTitle;
    //传递过来的价格
    public String choosePrice;

    /**
     * Tries a light-mode status bar first and only falls back to a fixed status-bar color when
     * PermissionUtil reports that light mode could not be set.
     */
    @Override
    public void initStatusBar() {
        super.initStatusBar();
        if (!PermissionUtil.setStatusBarLightMode(this, true)) {
            PermissionUtil.setStatusBarColor(this, 1426063360);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_centre_details);
        // All view wiring and the first two network requests start here, so the layout must be set
        // before initView looks up its views.
        initView();
    }

    /**
     * 控件初始化
     */
    public final void initView() {
        //购买按钮
        tvToBuy = findViewById(R.id.id_tv_to_buy);
        // The debounced listener drops rapid repeat taps, so one tap issues at most one price-list
        // request.
        tvToBuy.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // When App.isDebugBuild is set, the button only opens TryLoginDialog and no price
                // list is requested.
                if (!App.isDebugBuild){
                    requestUpgradeCourses();
                }else{
                    TryLoginDialog.showTryLoginDialog(context);
                }
            }
        });
        //viewPager
        viewPager = (MyViewPager) findViewById(R.id.homepage_vp);
        viewPager.setPageTransformer(true, new PageScaleTransformer());
        // The tab strip is sized from dp values converted to pixels and is bound to the pager
        // before any adapter exists; showModules binds it again once the module pages are created.
        tabLayout = (ModifyTabLayout)findViewById(R.id.tb_home);
        tabLayout.setViewHeight(DensityUtil2.dpToPx(context,44));
        tabLayout.setBottomLineWidth(DensityUtil2.dpToPx(context,33));
        tabLayout.setBottomLineHeight(DensityUtil2.dpToPx(context,3));
        tabLayout.setBottomLineHeightBgResId(R.color.gfecc34);
        tabLayout.setTextSize(15);
        tabLayout.setmTextColorSelectId(R.color.gfecc34);
        tabLayout.setmTextColorUnSelectId(R.color.g454545);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setCurrentItem(0);
        pagerIndicator = (ViewPagerIndicator) findViewById(R.id.viewPagerIndicator);
        // Reads the course id, the module title to preselect and the price to preselect. Both
        // requests below are sent only inside this block.
        if (getIntent() != null) {
            courseId = getIntent().getStringExtra("courseId");
            selectedTitle = getIntent().getStringExtra("title");
            choosePrice = getIntent().getStringExtra("choosePrice");
            // The course id is resolved in order: intent extra, then the first course of the
            // selected category, then the stored default course, and finally an empty string.
            if (courseId == null || courseId.isEmpty()) {
                if (App.loadSelectedCategory().firstCourse != null) {
                    courseId = App.loadSelectedCategory().firstCourse.getId();
                } else {
                    // The default course is stored per user, in a preferences file named after the
                    // logged-in uid.
                    PrefsStore store = new PrefsStore(context, "user_" + App.loadAccount(context).getUid(), Context.MODE_PRIVATE);
                    String courseString = store.getString("default_course", "");
                    // The stored default course is parsed from JSON; an empty string there yields
                    // a null result and the course id is left empty.
                    HomeSelectCourse.CourseListBean course = new Gson().fromJson(courseString, HomeSelectCourse.CourseListBean.class);
                    courseId = course == null ? "" : course.getId();
                }
            }
            //会员制课程权益(接口)
            requestMemberEquity();
            //余额查询接口
            requestBalance();
        }
    }

    /**
     * 会员制课程权益(接口)
     */
    public final void requestMemberEquity(){
        // The server's keys are case-sensitive, so this call sends "courseId" while the
        // upgrade-plan call sends "courseid".
        HashMap<String, String> values = new HashMap<String, String>();
        values.put("market", App.channelName);
        values.put("courseId",courseId);
        values.put("sessionid", App.loadAccount(context).getSessionid());
        values.put("uid", App.loadAccount(context).getUid());
        // Shows the loading indicator before the module request; the response is routed back with
        // request code 1114247.
        showLoading(false);
        requestApiWithIndex(App.apiBaseUrl + "/commodity/getMemberEquity", "获取会员权益", values, 1114247);
    }

    /**
     * 余额查询接口
     */
    public final void requestBalance() {
        HashMap<String, String> values = new HashMap<String, String>();
        values.put("sessionid", App.loadAccount(context).getSessionid());
        values.put("uid", App.loadAccount(context).getUid());
        // The result arrives in onJsonSuccess under code 1568 and replaces the -1 placeholder in
        // balance.
        doRequest(App.apiBaseUrl + "/userInfo/myBalance", "【支付】获取用户余额", values, 1568, true, true);
    }

    /**
     *  根据课程id获取升级题库会员制商品列表
     */
    public void requestUpgradeCourses() {
        // Sends the course's plan request with type "3". The response arrives under code 23 and
        // ends in showVipPriceDialog.
        HashMap<String, String> values = new HashMap<>();
        values.put("courseid",courseId);
        values.put("market", App.channelName);
        values.put("uid", App.loadAccount(context).getUid());
        values.put("type","3");
        requestApiWithIndex(App.apiBaseUrl + "/commodity/getUpgradeMembersByCourse", "【选课】根据课程id获取升级题库会员制商品列表", values, 23);
    }

    /**
     * 会员权益
     */
    public final void showModules() {
        // With no modules the pager keeps whatever it showed before and no adapter is created.
        if(detailsData.getModuleList() == null || detailsData.getModuleList().size() == 0)
            return;
        int setCurrentItem = 0;
        // The lists are created on the first call and cleared on later calls, so the adapter and
        // getPageTitle always see one page and one title per module.
        if(fragments == null){
            fragments = new ArrayList<Fragment>();
            titles = new ArrayList<String>();
        }
        else
        {
            fragments.clear();
            titles.clear();
        }
        // Each module gets a new VipCentreDetailsFragment plus its title at the same index, so
        // fragments and titles stay parallel.
        for(int i=0;i<detailsData.getModuleList().size();i++)
        {
            fragments.add(new VipCentreDetailsFragment());
            titles.add(detailsData.getModuleList().get(i).getTitle());
            // If several modules share the requested title, the last match wins. For titles A, B,
            // C and a requested title of C, setCurrentItem becomes 2.
            if (selectedTitle != null && !selectedTitle.isEmpty() && selectedTitle.equals(detailsData.getModuleList().get(i).getTitle())){
                setCurrentItem = i;
            }
        }
        // A new adapter is created on every call rather than the old one being refreshed. The 30
        // px page margin leaves a gap that shows between scaled pages.
        viewPager.setAdapter(new FragmentsPagerAdapter(getSupportFragmentManager(), fragments));
        viewPager.setPageMargin(30);
        tabLayout.setupWithViewPager(viewPager);
        // The indicator is given the module count and the pager, then refreshed after any page
        // jump so it shows the selected dot.
        pagerIndicator.initPager(detailsData.getModuleList().size(), viewPager);
        // Index 0 is already the pager's first page, so a jump is made only for a later match.
        if (setCurrentItem != 0){
            viewPager.setCurrentItem(setCurrentItem);
        }
        pagerIndicator.notifyDataChanged();
    }

    /**
     * 三个开通选项展示
     */
    public void showVipPriceDialog(){
        // Reached from the price response. Without a usable plan list the user gets a toast and no
        // dialog is built.
        if(priceData == null || priceData.getList() == null || priceData.getList().size() == 0) {
            CustomToast.makeToast(this,"数据初始化失败,请重新进入", Toast.LENGTH_LONG).show();
            return;
        }

        // Exactly one plan uses the single-plan layout; two or more plans use the
        // up-to-three-option layout.
        boolean isOnlyOne = false;
        if (priceData.getList().size()==1){
            isOnlyOne = true;
        }
        String more = "";
        // The dialog layout holds both the single and the multi-choice sections; each branch shows
        // the one it needs.
        View view = View.inflate(context, R.layout.dialog_vip_centre, null);
        Dialog dialog = new Dialog(context, R.style.dialog_style);
        if (isOnlyOne){
            //只有一条数据的时候展示
            ((LinearLayout) view.findViewById(R.id.id_ll_only_one)).setVisibility(View.VISIBLE);
            ((LinearLayout) view.findViewById(R.id.id_ll_more_choose)).setVisibility(View.GONE);
            //标题
            TextView title = view.findViewById(R.id.id_tv_title);
            //价格
            TextView price = view.findViewById(R.id.id_tv_price);
            //每月的钱
            TextView month = view.findViewById(R.id.id_moth_money);
            //购买
            TextView buy = view.findViewById(R.id.id_to_buy);
            // The button label always starts with plan 0's price because selectedIndex is reset to
            // 0 for a single plan.
            buy.setText("确认支付" + priceData.getList().get(0).getPrice() + "学币");

            String paydata = priceData.getList().get(0).getPrice();
            // A plan with an expiration in months shows its length and a per-month price. For
            // price "360" and expiration "12", the title becomes "1年" and 360 / 12 = 30.0 is
            // formatted as the monthly figure. A plan without an expiration shows its own title
            // and the full price as the monthly figure.
            if(priceData.getList().get(0).getExpirationDate() != null)
            {
                int expValue = Integer.parseInt(priceData.getList().get(0).getExpirationDate());
                more = expValue != 12 ? expValue + "个月" : "1年";
                paydata = AppUtils.format2Decimals(Double.parseDouble(priceData.getList().get(0).getPrice()) / expValue);
            }
            else
            {
                more = priceData.getList().get(0).getTitle();
            }
            title.setText(more);
            price.setText(priceData.getList().get(0).getPrice());
            month.setText("折合" + paydata + "元/月");
            //当前选中item
            selectedIndex = 0;

        }else {
            //有多条数据展示
            //第一个选项
            TextView titleOne = view.findViewById(R.id.id_title_one);
            //第二个选项
            TextView titleTwo = view.findViewById(R.id.id_title_two);
            //第三个选项
            TextView titleThree = view.findViewById(R.id.id_title_three);
            //第一个价格
            TextView priceOne = view.findViewById(R.id.id_price_one);
            //第二个价格
            TextView priceTwo = view.findViewById(R.id.id_price_two);
            //第三个价格
            TextView priceThree = view.findViewById(R.id.id_price_three);
            //第一个每月的钱
            TextView moneyOne = view.findViewById(R.id.id_moth_money_one);
            //第二个每月的钱
            TextView moneyTwo = view.findViewById(R.id.id_moth_money_two);
            //第三个每月的钱
            TextView moneyThree = view.findViewById(R.id.id_moth_money_three);

            TextView recommendOne = view.findViewById(R.id.id_tv_recommend_one);
            TextView recommendTwo = view.findViewById(R.id.id_tv_recommend_two);
            TextView recommendThree = view.findViewById(R.id.id_tv_recommend_three);

            // Every "recommend" tag starts hidden and is shown only for a plan whose isActivity is
            // "1".
            recommendOne.setVisibility(View.GONE);
            recommendTwo.setVisibility(View.GONE);
            recommendThree.setVisibility(View.GONE);
            //购买
            TextView buy = view.findViewById(R.id.id_to_buy);
            buy.setText("确认支付" + priceData.getList().get(0).getPrice() + "学币");

            llOne = (LinearLayout) view.findViewById(R.id.id_ll_one);
            llTwo = (LinearLayout) view.findViewById(R.id.id_ll_two);
            llThree = (LinearLayout) view.findViewById(R.id.id_ll_three);
            rlOne = (RelativeLayout) view.findViewById(R.id.id_rl_one);
            rlTwo = (RelativeLayout) view.findViewById(R.id.id_rl_two);
            rlThree = (RelativeLayout) view.findViewById(R.id.id_rl_three);
            // The third option stays hidden unless the loop below reaches a third plan.
            rlThree.setVisibility(View.GONE);

            // The first option is selected by default; a plan whose price equals choosePrice can
            // override this in the loop.
            selectedIndex = 0;
            llOne.setBackground(getResources().getDrawable(R.drawable.shape_activity_vip_centre));
            // Each option's listener sets selectedIndex, relabels the pay button with that plan's
            // price, and gives only the tapped option the highlighted background.
            llOne.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedIndex = 0;

                    String menoy = priceData.getList().get(selectedIndex).getPrice();
                    String payData = "确认支付" + menoy + "学币";
                    buy.setText(payData);

                    llOne.setBackground(getResources().getDrawable(R.drawable.shape_activity_vip_centre));
                    llTwo.setBackground(getResources().getDrawable(R.drawable.shape_activity_vip_centre_write));
                    llThree.setBackground(getResources().getDrawable(R.drawable.shape_activity_vip_centre_write));
                }
            });
            llTwo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedIndex = 1;
                    String menoy = priceData.getList().get(selectedIndex).getPrice();
                    String payData = "确认支付" + menoy + "学币";
                    buy.setText(payData);

                    llOne.setBackground(getResources().getDrawable(R.drawable.shape_activity_vip_centre_write));
                    llTwo.setBackground(getResources().getDrawable(R.drawable.shape_activity_vip_centre));
                    llThree.setBackground(getResources().getDrawable(R.drawable.shape_activity_vip_centre_write));
                }
            });
            llThree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedIndex = 2;
                    String menoy = priceData.getList().get(selectedIndex).getPrice();
                    String payData = "确认支付" + menoy + "学币";
                    buy.setText(payData);

                    llOne.setBackground(getResources().getDrawable(R.drawable.shape_activity_vip_centre_write));
                    llTwo.setBackground(getResources().getDrawable(R.drawable.shape_activity_vip_centre_write));
                    llThree.setBackground(getResources().getDrawable(R.drawable.shape_activity_vip_centre));
                }
            });

            // Only plans 0, 1 and 2 are placed into the three slots; any later entries are not
            // shown and cannot be selected.
            for(int i=0;i<priceData.getList().size();i++)
            {
                if(i == 0){
                    if (priceData.getList().get(i) != null){
                        // The activity tag needs an exact "1"; null, empty or any other value
                        // keeps the tag hidden.
                        if (priceData.getList().get(i).getIsActivity() != null && !TextUtils.isEmpty(priceData.getList().get(i).getIsActivity()) && priceData.getList().get(i).getIsActivity().equals("1")) {
                            //在活动期间显示 活动期间 标签
                            recommendOne.setVisibility(View.VISIBLE);
                        }else {
                            recommendOne.setVisibility(View.GONE);
                        }
                    }
                    // If choosePrice matches this plan's price, this plan becomes the default
                    // selection. A match at a later index overrides an earlier one, because each
                    // match resets all three backgrounds.
                    if (choosePrice != null && !choosePrice.isEmpty() && choosePrice.equals(priceData.getList().get(i).getPrice())){
                        //当前价格跟传递过来的价格一样  默认选中
                        selectedIndex = 0;
                        llOne.setBackground(getResources().getDrawable(R.drawable.shape_activity_vip_centre));
                        llTwo.setBackground(getResources().getDrawable(R.drawable.shape_activity_vip_centre_write));
                        llThree.setBackground(getResources().getDrawable(R.drawable.shape_activity_vip_centre_write));
                    }
                    // For expiration "6" and price "180", the title is "6个月" and the slot shows
                    // 180 / 6 = 30.0 formatted as the monthly price. Twelve months is shown as
                    // "1年" instead of "12个月".
                    if (priceData.getList().get(i).getExpirationDate() != null) {
                        int expValue = Integer.parseInt(priceData.getList().get(i).getExpirationDate());
                        if (expValue == 12) {
                            more = "1年";
                        } else {
                            more = expValue + "个月";
                        }
                        //算出每月的价格
                        monthPrice = AppUtils.format2Decimals(Double.parseDouble(priceData.getList().get(i).getPrice()) / expValue);
                    } else {
                        // Without an expiration, the slot shows the plan title and its dayPrice,
                        // formatted, in the monthly field.
                        more = priceData.getList().get(0).getTitle();
                        monthPrice = AppUtils.format2Decimals(Double.parseDouble(priceData.getList().get(i).getDayPrice()));
                    }
                    titleOne.setText(more);
                    priceOne.setText(priceData.getList().get(i).getPrice());
                    moneyOne.setText("每月"+monthPrice+"元");
                } else if (i == 1){
                    if (priceData.getList().get(i) != null){
                        if (priceData.getList().get(i).getIsActivity() != null && !TextUtils.isEmpty(priceData.getList().get(i).getIsActivity()) && priceData.getList().get(i).getIsActivity().equals("1")) {
                            //在活动期间显示 活动期间 标签
                            recommendTwo.setVisibility(View.VISIBLE);
                        }else {
                            recommendTwo.setVisibility(View.GONE);
                        }
                    }
                    if (choosePrice != null && !choosePrice.isEmpty() && choosePrice.equals(priceData.getList().get(i).getPrice())){
                        //当前价格跟传递过来的价格一样  默认选中
                        selectedIndex = 1;
                        llOne.setBackground(getResources().getDrawable(R.drawable.shape_activity_vip_centre_write));
                        llTwo.setBackground(getResources().getDrawable(R.drawable.shape_activity_vip_centre));
                        llThree.setBackground(getResources().getDrawable(R.drawable.shape_activity_vip_centre_write));
                    }
                    if (priceData.getList().get(i).getExpirationDate() != null) {
                        int expValue = Integer.parseInt(priceData.getList().get(i).getExpirationDate());
                        if (expValue == 12) {
                            more = "1年";
                        } else {
                            more = expValue + "个月";
                        }
                        //算出每月的价格
                        monthPrice = AppUtils.format2Decimals(Double.parseDouble(priceData.getList().get(i).getPrice()) / expValue);
                    } else {
                        more = priceData.getList().get(i).getTitle();
                        monthPrice = AppUtils.format2Decimals(Double.parseDouble(priceData.getList().get(i).getDayPrice()));
                    }
                    titleTwo.setText(more);
                    priceTwo.setText(priceData.getList().get(i).getPrice());
                    moneyTwo.setText("每月"+monthPrice+"元");
                }else if(i == 2){
                    if (priceData.getList().get(i) != null){
                        if (priceData.getList().get(i).getIsActivity() != null && !TextUtils.isEmpty(priceData.getList().get(i).getIsActivity()) && priceData.getList().get(i).getIsActivity().equals("1")) {
                            //在活动期间显示 活动期间 标签
                            recommendThree.setVisibility(View.VISIBLE);
                        }else {
                            recommendThree.setVisibility(View.GONE);
                        }
                    }
                    if (choosePrice != null && !choosePrice.isEmpty() && choosePrice.equals(priceData.getList().get(i).getPrice())){
                        //当前价格跟传递过来的价格一样  默认选中
                        selectedIndex = 2;
                        llOne.setBackground(getResources().getDrawable(R.drawable.shape_activity_vip_centre_write));
                        llTwo.setBackground(getResources().getDrawable(R.drawable.shape_activity_vip_centre_write));
                        llThree.setBackground(getResources().getDrawable(R.drawable.shape_activity_vip_centre));
                    }
                    if (priceData.getList().get(i).getExpirationDate() != null) {
                        int expValue = Integer.parseInt(priceData.getList().get(i).getExpirationDate());
                        if (expValue == 12) {
                            more = "1年";
                        } else {
                            more = expValue + "个月";
                        }
                        //算出每月的价格
                        monthPrice = AppUtils.format2Decimals(Double.parseDouble(priceData.getList().get(i).getPrice()) / expValue);
                    } else {
                        more = priceData.getList().get(i).getTitle();
                        monthPrice = AppUtils.format2Decimals(Double.parseDouble(priceData.getList().get(i).getDayPrice()));
                    }
                    // The third row is shown only here, once a third plan exists.
                    rlThree.setVisibility(View.VISIBLE);
                    titleThree.setText(more);
                    priceThree.setText(priceData.getList().get(i).getPrice());
                    moneyThree.setText("每月"+monthPrice+"元");
                }
            }
        }
        TextView content =  view.findViewById(R.id.id_content);
        // The pay button sends an order for whichever plan selectedIndex points to when it is
        // tapped. The response code 22 handler reads the same index again to compare prices.
        view.findViewById(R.id.id_to_buy).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                //点击确认支付
                requestMemberOrder(priceData.getList().get(selectedIndex).getMemberSystemid());
            }
        });
        // The window attributes are changed after show(), when getWindow() refers to the window
        // being displayed.
        dialog.setContentView(view);//将布局设置给Dialog
        dialog.setCanceledOnTouchOutside(true);//设置可以通过点击外部来取消
        dialog.show();//显示Dialog
        // Pins the dialog to the bottom edge at full display width on a grey background.
        Window dialogWindow = dialog.getWindow();
        if(dialogWindow != null) {
            dialogWindow.setBackgroundDrawable(null);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.gravity = Gravity.BOTTOM;
            lp.width = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getWidth();
            dialogWindow.setAttributes(lp);
            dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#656565")));
        }
    }

    /**
     * Each request started by this activity reports back here, and its request code picks how the
     * response is handled. Parsing happens here, while view updates for the module and price
     * results are posted through handler.
     */
    @Override
    public void onJsonSuccess(JSONObject response, int reqCode) {
        super.onJsonSuccess(response, reqCode);
        switch (reqCode) {
            // The whole response is mapped onto VipCentreDetailsData by Gson, then the pager is
            // built from the handler message with the same code.
            case 1114247:
                //会员详情数据
                detailsData = new Gson().fromJson(response.toString(), VipCentreDetailsData.class);
                handler.sendEmptyMessage(1114247);
                break;
            // The upgrade plan list is stored in priceData, and the handler then opens the plan
            // picker built from it.
            case 23:
                //会员价格
                priceData = new Gson().fromJson(response.toString(), VipCentrePriceData.class);
                handler.sendEmptyMessage(23);
                break;
            case 22:
                //生成购买会员订单
                orderGuid = response.optString("orderguid");
                orderId = response.optString("orderid");
                orderPrice = response.optDouble("orderprice");
                // If the balance request has not answered yet, the cached account balance is used
                // instead of the -1 placeholder.
                if (balance == -1 && App.loadAccount(this) != null){
                    balance = App.loadAccount(this).getBalance();
                }
                // The order goes straight to the balance confirmation when the balance covers
                // the selected plan's list price; a smaller balance, or the -1 default when no
                // account is loaded, falls through to the payment screen.
                if (balance >= (Double.parseDouble(priceData.getList().get(selectedIndex).getPrice()))){
                    showConfirmPayDialog(orderGuid,orderId,orderPrice);
                }else {
                    // The payment screen receives the order identifiers and price as extras;
                    // needSuccesssReturn is set to true and accountRecharge to false.
                    Intent intent = new Intent(this, SafePaymentActivity.class);
                    intent.putExtra("orderguid", orderGuid);
                    intent.putExtra("orderid", orderId);
                    intent.putExtra("orderprice", orderPrice);//传递double类型
                    intent.putExtra("accountRecharge", false);
                    intent.putExtra("needSuccesssReturn", true);
                    intent.putExtra("memberSystemid",orderMemberSystemid);
                    startActivityForResult(intent, 0);
                }
                break;
            case 1568:
                //余额查询接口
                balance = response.optDouble("balance");
                App.loadAccount(context).setLevel(response.optString("group"));
                break;
        }
    }

    /**
     * 生成购买会员订单
     */
    public final void requestMemberOrder(String memberSystemid){
        // The id is kept so the payment screen can be given the same plan after the order response
        // comes back.
        orderMemberSystemid = memberSystemid;
        HashMap<String, String> values = new HashMap<String, String>();
        values.put("sessionid", App.loadAccount(context).getSessionid());
        values.put("uid", App.loadAccount(context).getUid());
        values.put("memberSystemid",memberSystemid);
        values.put("market", App.channelName);
        // The response arrives under code 22 in onJsonSuccess, which picks between balance payment
        // and the payment screen.
        requestApiWithIndex(App.apiBaseUrl + "/order/buymember", "【支付】生成会员制课程模块订单", values, 22);
    }

    /**
     * The callback runs on the looper of the thread that constructed the activity, and only the
     * codes posted from onJsonSuccess are handled here.
     */
    public Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what){
                case 1114247:
                    //获取会员详情数据成功
                    if (detailsData != null){
                        // Only an isBuy value of exactly "1" labels the button as renewal;
                        // anything else, including empty, shows the join label.
                        if (!TextUtils.isEmpty(detailsData.getIsBuy()) && detailsData.getIsBuy().equals("1")){
                            //购买过课程显示  立即续费
                            tvToBuy.setText("立即续费");
                        }else {
                            //展示  立即加入
                            tvToBuy.setText("立即加入");
                        }
                    }
                    //刷新fragment
                    showModules();
                    break;
                // Posted after priceData is parsed, so the picker reads fresh plans.
                case 23:
                    //会员价格
                    showVipPriceDialog();
                    break;
            }
            // Returning false tells Handler that the message was not consumed here, so Handler's
            // own handleMessage also receives it.
            return false;
        }
    });

    /**
     * 展示确认支付dialog
     */
    public final void showConfirmPayDialog(String orderguid,String orderid, double orderprice){
        // The formatted price is kept as a separate string so the same text can be found in the
        // sentence and colored.
        String orderpriceForShow = AppUtils.format2Decimals(orderprice) + "学币";
        String payString = "您将花费" + orderpriceForShow + "，确认购买？";
        View view = View.inflate(context, R.layout.dialog_balance_fill, null);
        // The cancel button only closes the dialog and sends nothing.
        final CustomDialog dialog = new CustomDialog(context, 0, 0, view, R.style.MyDialogStyle);
        view.findViewById(R.id.id_commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is closed before the order check starts, so the user cannot tap
                // confirm twice in this dialog.
                dialog.dismiss();
                checkOrder(orderguid,orderid,orderprice);
            }
        });
        view.findViewById(R.id.id_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        try {
            // The price text is located inside the sentence and only that span is colored red. Any
            // failure is printed, and the dialog still opens, without the prompt text being set.
            int startIndex = payString.indexOf(orderpriceForShow);
            SpannableString ss = new SpannableString(payString);
            ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.gff5252)), startIndex, startIndex + orderpriceForShow.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            TextView text = (TextView) view.findViewById(R.id.safepay_payment);
            text.setText(ss);
        } catch (Exception e) {
            e.printStackTrace();
        }
        dialog.show();
    }

    /**
     * 检查订单
     */
    public final void checkOrder(String orderguid,String orderid, double orderprice){
        // The full order price is charged to the balance. The same formatted amount is sent as
        // totalprice and balance, and amountdue is sent as "0".
        String amountdue = AppUtils.format2Decimals(orderprice);
        String totalprice = AppUtils.format2Decimals(orderprice);
        HashMap<String, String> values = new HashMap<String, String>();
        values.put("sessionid", App.loadAccount(context).getSessionid());
        values.put("uid", App.loadAccount(context).getUid());
        values.put("orderguid", orderguid);
        values.put("orderid", orderid);
        values.put("totalprice", totalprice);
        values.put("balance", amountdue);
        values.put("amountdue", "0");
        // The result is delivered as a raw string to onCheckOrderResponse, and a network failure
        // goes to onCheckOrderError.
        VolleyHttpUtil.sendPostRequest(context, className, App.apiBaseUrl + "/order/checkorder", "【支付】检查订单", values,
                response -> VipCentreDetailsActivity.this.onCheckOrderResponse(response),
                error -> VipCentreDetailsActivity.this.onCheckOrderError(error));
    }

    /**
     * 检查订单 返回结果
     */
    private void onCheckOrderResponse(String response) {
        // Loading dialogs are closed first, whatever the outcome.
        dismissDialogs();
        try {
            JSONObject json1 = new JSONObject(response);
            // Steps "qianyue" and "donothing" both count as a completed purchase. "zhifu", or any
            // non-zero errcode, opens the payment screen. Any other step with errcode 0 changes
            // nothing on screen.
            if (json1.optInt("errcode") == 0) {
                String step = json1.optString("step");
                if ("qianyue".equals(step)) {
                    tvToBuy.setText("立即续费");
                    showPayOverDialog();
                } else if ("zhifu".equals(step)) {
                    // These extras come from the fields set by the order response, not from
                    // checkOrder's parameters; both hold the same order.
                    Intent intent = new Intent(this, SafePaymentActivity.class);
                    intent.putExtra("orderguid", orderGuid);
                    intent.putExtra("orderid", orderId);
                    intent.putExtra("orderprice", orderPrice);
                    intent.putExtra("accountRecharge",false);
                    intent.putExtra("needSuccesssReturn", true);
                    intent.putExtra("memberSystemid",orderMemberSystemid);
                    startActivityForResult(intent, 0);
                } else if ("donothing".equals(step)) {
                    tvToBuy.setText("立即续费");
                    showPayOverDialog();
                }
            } else {
                Intent intent = new Intent(this, SafePaymentActivity.class);
                intent.putExtra("orderguid", orderGuid);
                intent.putExtra("orderid", orderId);
                intent.putExtra("orderprice", orderPrice);
                intent.putExtra("accountRecharge",false);
                intent.putExtra("needSuccesssReturn", true);
                intent.putExtra("memberSystemid",orderMemberSystemid);
                startActivityForResult(intent, 0);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 检查订单error
     */
    private void onCheckOrderError(VolleyError error) {
        // Any Volley error ends with the loading dialog closed and a short network-error toast.
        dismissDialogs();
        CustomToast.makeToast(context,getString(R.string.network_error), Toast.LENGTH_SHORT).show();
    }

    public final void showPayOverDialog() {
        final View v = LayoutInflater.from(context).inflate(R.layout.dialog_vip_centre_pay_over, null);
        // The dialog is created on the first call and reused. A new view is inflated and wired to
        // the close handler on every call.
        if (payOverDialog == null) {
            payOverDialog = new CustomDialog(context, 0, 0, v, R.style.MyDialogStyle);
        }
        v.findViewById(R.id.id_close).setOnClickListener(v1 -> dismissPayOverDialog(v1));
        payOverDialog.show();
    }

    /**
     * Only hides the reused dialog; it stays in payOverDialog and is shown again by the next call.
     */
    private void dismissPayOverDialog(View v) {
        if (payOverDialog != null) {
            payOverDialog.dismiss();
        }
    }

    /**
     * 适配嵌套fragment
     */
    public class FragmentsPagerAdapter extends FragmentPagerAdapter {

        public List<Fragment> fragments;

        /**
         * The adapter keeps the activity's own fragment list, so the list must not change while
         * this adapter is attached; showModules creates a new adapter after rebuilding it.
         */
        public FragmentsPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            // Sets the page index as the "position" argument on the stored fragment and returns
            // that same instance.
            final Bundle args = new Bundle();
            args.putInt("position", position);
            fragments.get(position).setArguments(args);
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            // A null list counts as no pages.
            return fragments == null ? 0 : fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int pos) {
            // Titles come from the activity's titles list, which showModules fills at the same
            // indices as the fragment list.
            return titles == null ? null : titles.get(pos);
        }

    }

}
