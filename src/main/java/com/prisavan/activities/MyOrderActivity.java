/*
 * Shows the user's orders under three tabs: all, awaiting payment and paid. Each tab swaps a newly
 * created fragment into my_order_fl and recolors the tab strip through selectTab. onCreate first
 * installs the all-orders fragment with isAll true and a category id taken from the intent or the
 * app's selected course, then wires the views. An invoice button, hidden for any non-zero template
 * id, leads to the invoice form, an offline message or a login dialog depending on app flags.
 * Activity results are passed on to every attached fragment.
 */
package com.prisavan.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.prisavan.App;
import com.prisavan.bean.HomeSelectCourse;
import com.prisavan.fragments.PaymentMadeFragment;
import com.prisavan.fragments.PaymentToBeMadeFragment;

import cn.talnono.R;

import app.util.PermissionUtil;
import app.util.TryLoginDialog;

/**
 * @ClassName: MyOrderActivity
 * @Description: 我的订单
 */

public class MyOrderActivity extends BaseApiActivity implements View.OnClickListener {

    public FragmentManager fragmentManager;
    public Fragment allFragment;
    public LinearLayout paymentToBeMadeLayout, paymentMadeLayout;
    public TextView allTab, toBeMadeTab, madeTab, invoiceButton;
    public View allLine, toBeMadeLine, madeLine;
    public Fragment toBeMadeFragment;
    public Fragment madeFragment;


    /**
     * 初始化控件
     */
    public final void initViews() {
        invoiceButton = findViewById(R.id.request_an_invoice_tv);
        invoiceButton.setOnClickListener(this);

        //展示发票申请请求
        HomeSelectCourse category = MainActivity.homeSelectCourse;
        // The template id comes from MainActivity's course when that is set, otherwise from the
        // app's. Any non-zero value hides the invoice button, and 0 keeps it visible.
        if ((category == null ? App.getInstance().homeSelectCourse.getTemplateId() : category.getTemplateId()) != 0) {
            invoiceButton.setVisibility(View.GONE);
        }


        paymentToBeMadeLayout = (LinearLayout) findViewById(R.id.payment_to_be_made_ll);
        paymentMadeLayout = (LinearLayout) findViewById(R.id.payment_made_ll);
        toBeMadeTab = (TextView) findViewById(R.id.payment_to_be_made_tv);
        allTab = (TextView) findViewById(R.id.id_tv_payment_all);
        madeTab = (TextView) findViewById(R.id.payment_made_tv);
        allLine = findViewById(R.id.id_view_pay_all);
        toBeMadeLine = findViewById(R.id.lineforbuypre1);
        madeLine = findViewById(R.id.lineforbuypre2);


        paymentToBeMadeLayout.setOnClickListener(this);
        paymentMadeLayout.setOnClickListener(this);
        // The all-orders row has no field and is bound by its id directly.
        findViewById(R.id.id_ll_payment_all).setOnClickListener(this);

    }

    /**
     * 点击设置tab选项
     */
    public final void selectTab(int type) {
        // The chosen tab gets the theme color and its underline, while the other two get the gray
        // color and no underline. Any value other than 1, 2 or 3 changes nothing.
        switch (type) {
            case 1:  //全部
                //全部订单
                allLine.setVisibility(View.VISIBLE);
                toBeMadeLine.setVisibility(View.GONE);
                madeLine.setVisibility(View.GONE);
                allTab.setTextColor(getResources().getColor(R.color.theme_bar_title));
                toBeMadeTab.setTextColor(getResources().getColor(R.color.g333333));
                madeTab.setTextColor(getResources().getColor(R.color.g333333));
                break;
            case 2:  //待支付
                allLine.setVisibility(View.GONE);
                toBeMadeLine.setVisibility(View.VISIBLE);
                madeLine.setVisibility(View.GONE);
                allTab.setTextColor(getResources().getColor(R.color.g333333));
                toBeMadeTab.setTextColor(getResources().getColor(R.color.theme_bar_title));
                madeTab.setTextColor(getResources().getColor(R.color.g333333));
                break;
            case 3:  //已支付
                allLine.setVisibility(View.GONE);
                toBeMadeLine.setVisibility(View.GONE);
                madeLine.setVisibility(View.VISIBLE);
                allTab.setTextColor(getResources().getColor(R.color.g333333));
                toBeMadeTab.setTextColor(getResources().getColor(R.color.g333333));
                madeTab.setTextColor(getResources().getColor(R.color.theme_bar_title));
                break;
        }
    }

    @Override
    public void initStatusBar(){
        super.initStatusBar();

        // If the light status bar mode cannot be set, a fixed status bar color is applied instead.
        if (!PermissionUtil.setStatusBarLightMode(this, true)) {
            PermissionUtil.setStatusBarColor(this, 1426063360);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Every fragment the manager holds receives the same result, whichever one started the
        // request.
        if (getSupportFragmentManager().getFragments() != null && getSupportFragmentManager().getFragments().size() > 0) {
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                fragment.onActivityResult(requestCode, resultCode, intent);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_order_activity_layout);

        fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // The initial fragment is the same type as the awaiting-payment tab, and isAll tells it to
        // show all orders.
        allFragment = new PaymentToBeMadeFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isAll", true);
        String categoryId = getIntent().getStringExtra("categoryId");
        String cid = "";
        // A missing or empty categoryId in the intent falls back to the app's selected course,
        // whose category id is turned into text, so 5 becomes "5".
        if (!TextUtils.isEmpty(categoryId)) {
            cid = getIntent().getStringExtra("categoryId");
        } else {
            cid = App.getInstance().homeSelectCourse.getCategoryId() + "";
        }
        bundle.putString("categoryId", cid);
        allFragment.setArguments(bundle);
        ft.replace(R.id.my_order_fl, allFragment);
        ft.commit();
        // No selectTab call is made here, so the first tab's look comes from the layout itself.
        initViews();
    }

    @Override
    public void onClick(View view) {
        // A transaction is begun for every click and committed at the end, even for invoice clicks
        // that add nothing to it.
        FragmentTransaction ft = fragmentManager.beginTransaction();
        switch (view.getId()) {
            case R.id.request_an_invoice_tv:
                // When App.isDebugBuild is set, the try-login dialog opens instead. Otherwise
                // App.isRefreshing blocks the invoice form with an offline message.
                if (!App.isDebugBuild) {
                    if (App.isRefreshing){
                        showErrorMessage("离线模式暂不支持");
                    }else {
                        startActivity(new Intent(MyOrderActivity.this, InvoiceApplyActivity.class));

                    }
                } else {
                    TryLoginDialog.showTryLoginDialog(context);
                }
                break;
            case R.id.id_ll_payment_all:
                // Each tap builds a new fragment, so the state of the replaced one is not carried
                // over.
                allFragment = new PaymentToBeMadeFragment();
                Bundle bundle = new Bundle();
                bundle.putBoolean("isAll", true);
                allFragment.setArguments(bundle);
                ft.replace(R.id.my_order_fl, allFragment);
                selectTab(1);
                break;
            case R.id.payment_to_be_made_ll:
                toBeMadeFragment = new PaymentToBeMadeFragment();

                Bundle bundle1 = new Bundle();
                bundle1.putBoolean("isAll", false);
                toBeMadeFragment.setArguments(bundle1);

                ft.replace(R.id.my_order_fl, toBeMadeFragment);

                selectTab(2);
                break;
            case R.id.payment_made_ll:
                // The paid tab's fragment is created with no arguments.
                madeFragment = new PaymentMadeFragment();
                ft.replace(R.id.my_order_fl, madeFragment);
                selectTab(3);
                break;
        }
        ft.commit();

    }

}
