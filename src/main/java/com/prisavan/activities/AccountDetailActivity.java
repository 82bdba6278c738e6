/*
 * Shows the referral account's bill records in two ViewPager tabs: all records (type 1) and
 * withdrawals (type 2). Each tab keeps its own page counter, and requestBillRecords sends the
 * tab's type and page. handleApiResponse accepts only the reply whose index matches the current
 * tab, updates that tab's fragment and its "no more" state, and then ends the loading state. Both
 * fragments share one listData list, which is cleared whenever the tab changes or a refresh
 * starts. A failed request rolls back the page counter that onLoadMore advanced.
 */
package com.prisavan.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import cn.talnono.R;
import app.util.PermissionUtil;

import com.prisavan.App;
import com.prisavan.bean.AccountDetailData;
import com.prisavan.fragments.AccountAllFragment;
import com.prisavan.fragments.AccountWithdrawalFragment;
import com.prisavan.view.xlist.XListView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import androidx.fragment.app.FragmentPagerAdapter;

/**
 * AccountDetailActivity - 账户明细
 */
public class AccountDetailActivity extends BaseApiActivity implements View.OnClickListener, XListView.XListViewListener {

    private TextView leftTab, rightTab;
    private View leftIndicator, rightIndicator;//Tab下标
    private ViewPager viewPager;//分页
    public List<AccountDetailData.ListBean> listData;//数据
    private AccountDetailData detailData;
    private FrameLayout emptyTipLayout;//内容为空的提示

    /**
     * Page counters are 1-based; each one goes back to 1 when its tab is selected or refreshed.
     */
    private int allPageIndex = 1;//全部的 页码
    private int withdrawalPageIndex = 1;//提现的 页码

    private List<Fragment> fragments = new ArrayList<>();
    private AccountAllFragment allFragment;
    private AccountWithdrawalFragment withdrawalFragment;

    /**
     * Equal to the ViewPager page index plus one; it picks the request type and which page counter
     * and fragment to use.
     */
    private int tabType = 1;//1 全部，2 提现

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_detail);
        initViews();
        requestBillRecords();
    }

    @Override
    public void onResume() {
        super.onResume();
        // In test mode the activity closes itself whenever it resumes.
        if (App.isTestMode) {
            finish();
        }
    }

    private void initViews() {
        leftTab = (TextView) findViewById(R.id.tetle_tv_left);
        rightTab = (TextView) findViewById(R.id.tetle_tv_right);
        leftIndicator = findViewById(R.id.id_view_left);
        rightIndicator = findViewById(R.id.id_view_right);
        viewPager = (ViewPager) findViewById(R.id.id_view_pager);
        leftTab.setOnClickListener(this);
        rightTab.setOnClickListener(this);
        listData = new ArrayList<>();

        //内容为空的提示
        emptyTipLayout = (FrameLayout) findViewById(R.id.id_fm_tip);

        allFragment = new AccountAllFragment(); //全部
        withdrawalFragment = new AccountWithdrawalFragment();//提现

        fragments.add(allFragment);
        fragments.add(withdrawalFragment);

        // The adapter serves the two fragments created above, in order: position 0 is all records
        // and position 1 is withdrawals.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int index) {
                // A page change drops the previous tab's rows, resets the new tab to page 1,
                // restyles the tabs and requests the first page.
                listData.clear();
                tabType = index + 1;
                if (tabType == 1) {
                    allPageIndex = 1;
                    switchTab(true);
                } else {
                    withdrawalPageIndex = 1;
                    switchTab(false);
                }
                requestBillRecords();
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void initStatusBar() {
        super.initStatusBar();
        // If light status bar mode cannot be applied, the status bar falls back to a
        // semi-transparent black colour.
        if (!PermissionUtil.setStatusBarLightMode(this, true)) {
            PermissionUtil.setStatusBarColor(this, 0x55000000);
        }
    }

    //切换Tab
    private void switchTab(final boolean isLeft) {
        if (isLeft) {
            leftTab.setTextColor(getResources().getColor(R.color.gf8a92f));
            rightTab.setTextColor(getResources().getColor(R.color.theme_bar_other_title_text));
            leftIndicator.setBackgroundColor(getResources().getColor(R.color.gf8a92f));
            leftIndicator.setVisibility(View.VISIBLE);
            rightIndicator.setBackgroundColor(getResources().getColor(R.color.gffffff));
            rightIndicator.setVisibility(View.GONE);
        } else {
            rightTab.setTextColor(getResources().getColor(R.color.gf8a92f));
            leftTab.setTextColor(getResources().getColor(R.color.theme_bar_other_title_text));
            rightIndicator.setBackgroundColor(getResources().getColor(R.color.gf8a92f));
            rightIndicator.setVisibility(View.VISIBLE);
            leftIndicator.setBackgroundColor(getResources().getColor(R.color.gffffff));
            leftIndicator.setVisibility(View.GONE);
        }
    }

    /**
     * 账户明细
     */
    private void requestBillRecords() {
        HashMap<String, String> map = new HashMap<>();
        map.put("sessionid", App.loadAccount(context).getSessionid());
        map.put("uid", App.loadAccount(context).getUid());
        map.put("type", tabType + "");
        // Only the active tab's page counter is sent, ten rows per page.
        map.put("pageIndex", tabType == 1 ? allPageIndex + "" : withdrawalPageIndex + "");
        map.put("pageSize", 10 + "");
        // 0x810 + tabType is the request index that handleApiResponse uses to match the reply to
        // the tab that asked for it.
        requestApiWithIndex(App.apiBaseUrl + "/fanli/myBillRecord", "【推荐有礼】推广账户明细", map, 0x810 + tabType);
    }

    //内容为空时的tips
    private void updateEmptyView() {
        // The pager is hidden, not just emptied, when no rows are held, and the empty-state layout
        // takes its place.
        if (listData.size() <= 0) {
            viewPager.setVisibility(View.GONE);
            emptyTipLayout.setVisibility(View.VISIBLE);
        } else {
            viewPager.setVisibility(View.VISIBLE);
            emptyTipLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRequestFailed(int index) {
        if (tabType == 1) {
            if (allPageIndex > 1) allPageIndex--;
        } else {
            if (withdrawalPageIndex > 1) withdrawalPageIndex--;
        }

        if (tabType == 1) {
            allFragment.finishLoading(false);
        } else {
            withdrawalFragment.finishLoading(false);
        }

    }

    @Override
    public void onErrorEvent(int index, int errorCode) {
        // Error events get the same page rollback and failed finish as onRequestFailed, after the
        // base class has handled the event.
        super.onErrorEvent(index, errorCode);
        if (tabType == 1) {
            if (allPageIndex > 1) allPageIndex--;
        } else {
            if (withdrawalPageIndex > 1) withdrawalPageIndex--;
        }
        if (tabType == 1) {
            allFragment.finishLoading(false);
        } else {
            withdrawalFragment.finishLoading(false);
        }
    }

    @Override
    public void handleApiResponse(final String response, final int index) throws Exception {
        super.handleApiResponse(response, index);
        // A reply sent while the other tab was active carries the other index (0x811 versus 0x812)
        // and is ignored, so it cannot overwrite the current tab's list.
        if (index == 0X810 + tabType) {//接口判定
            if (null != response) {
                detailData = new Gson().fromJson(response, AccountDetailData.class);
                if (null != detailData) {
                    //分页模块
                    if (!detailData.getPageCount().isEmpty()) {
                        if (tabType == 1) {
                            // pageCount arrives as a string. When the current page equals it, the
                            // footer shows "no more" and pull-to-load is disabled. For example,
                            // pageCount "3" on page 3 disables it. A non-numeric value makes
                            // parseInt throw, and the exception leaves this method.
                            if (allPageIndex == Integer.parseInt(detailData.getPageCount())) {
                                allFragment.adapter.setShowNoMore(true);
                                allFragment.listView.setPullLoadEnable(false);
                            } else {
                                allFragment.adapter.setShowNoMore(false);
                                allFragment.listView.setPullLoadEnable(true);
                            }
                        } else {
                            if (withdrawalPageIndex == Integer.parseInt(detailData.getPageCount())) {
                                withdrawalFragment.adapter.setShowNoMore(true);
                                withdrawalFragment.listView.setPullLoadEnable(false);
                            } else {
                                withdrawalFragment.adapter.setShowNoMore(false);
                                withdrawalFragment.listView.setPullLoadEnable(true);
                            }
                        }
                    }

                    //列表赋值&刷新
                    if (null != detailData.getList() && detailData.getList().size() > 0) {
                        if (tabType == 1) {
                            // Page 1 replaces the rows and later pages append to them. An empty
                            // result list leaves listData as it is, which is already cleared on a
                            // tab switch or refresh.
                            if (allPageIndex == 1) listData.clear();
                        } else {
                            if (withdrawalPageIndex == 1) listData.clear();
                        }
                        listData.addAll(detailData.getList());
                        if (tabType == 1) {
                            // The adapter receives the shared listData itself, so its contents
                            // change later whenever the list is cleared or filled.
                            allFragment.adapter.setItems(listData);
                        } else {
                            withdrawalFragment.adapter.setItems(listData);
                        }
                    }
                }
            }
            //刷新Tips
            updateEmptyView();
            // Loading ends as successful even when the response is null or holds no rows.
            if (tabType == 1) {
                allFragment.finishLoading(true);
            } else {
                withdrawalFragment.finishLoading(true);
            }
        }
    }

    /**
     * XListView下拉
     */
    @Override
    public void onRefresh() {
        // Pull-down refresh restarts the current tab from page 1 with an empty list.
        listData.clear();
        if (tabType == 1) {
            allPageIndex = 1;
        } else {
            withdrawalPageIndex = 1;
        }

        requestBillRecords();
    }

    /**
     * XListView上拉
     */
    @Override
    public void onLoadMore() {
        // Pull-up load advances only the current tab's counter; onRequestFailed and onErrorEvent
        // roll it back if the request fails.
        if (tabType == 1) {
            allPageIndex++;
        } else {
            withdrawalPageIndex++;
        }
        requestBillRecords();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tetle_tv_left:
                // Tapping a tab styles it right away. The data request comes from onPageSelected
                // when setCurrentItem actually changes the page.
                switchTab(true);
                viewPager.setCurrentItem(0);
                break;

            case R.id.tetle_tv_right:
                switchTab(false);
                viewPager.setCurrentItem(1);
                break;
            default:
                break;
        }
    }
}
