/*
 * Shows a tabbed pager for one exam category, with one tab per course plus a leading "all courses"
 * tab. Startup resolves the category id, styles the tab strip and requests the course list. That
 * reply fills courseGridList and triggers the commodity list request. The commodity reply fills
 * goodList and posts message 1, on which the handler builds the fragments and binds them to the
 * pager. A failed or errored request shows the no-network layout, whose refresh button starts the
 * chain again from the course list.
 */
package com.prisavan.activities;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.prisavan.App;
import com.prisavan.bean.CourseGood;
import com.prisavan.bean.SelectCourseGridData;
import com.prisavan.fragments.BuyShopFragment;
import com.prisavan.view.ModifyTabLayout;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.adapter.TabPagerAdapter3;
import cn.talnono.R;
import app.ui.CustomToast;
import app.util.DensityUtil2;
import app.util.PermissionUtil;

public class BuyShopActivity extends BaseApiActivity implements View.OnClickListener {

    /**
     * Sent as examId for the course request and as categoryId for the commodity request; a null or
     * empty intent extra falls back to App's home-selected course.
     */
    public String categoryId;
    /**
     * Recreated empty on each loadCourseList call, so a refresh does not duplicate entries; the
     * 1824 reply appends to it and populateTabs reads it.
     */
    public List<SelectCourseGridData> courseGridList;
    public List<Fragment> fragments = new ArrayList<>();
    public ModifyTabLayout tabLayout;
    public ViewPager viewPager;
    public TabPagerAdapter3 tabAdapter;
    public List<String> tabTitles = new ArrayList<>();
    /**
     * Filled from the 2305 reply; later replies clear and refill the same list rather than
     * replacing it.
     */
    public List<CourseGood> goodList;
    public RelativeLayout networkLayout;

    /**
     * Request index 1824 routes the reply in onJsonSuccess; this must run before that reply
     * arrives because it creates the list the reply appends to.
     */
    public void loadCourseList() {
        courseGridList = new ArrayList<>();
        HashMap<String, String> param = new HashMap<>();
        param.put("sessionid", App.loadAccount(context).getSessionid());
        param.put("examId", String.valueOf(categoryId));
        param.put("uid", App.loadAccount(context).getUid());
        requestApiWithIndex(App.apiBaseUrl + "/exam/findCourceByExamId", "【首页】第二步_输出考试下课程列表", param, 1824);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.no_network_refresh) {
            loadCourseList();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_shop);
        initViews();
    }

    /**
     * The category is read first so loadCourseList, called last, has its examId; tab strip sizes
     * are given in dp and converted to pixels for this screen.
     */
    public final void initViews() {
        if (getIntent() != null) {
            categoryId = getIntent().getStringExtra("categoryId");
        }
        // The intent extra wins; App's home selection is used only when the extra is missing or
        // empty, and if neither exists categoryId stays null and String.valueOf sends it as
        // "null".
        if (categoryId == null || categoryId.isEmpty()) {
            if (App.getInstance().homeSelectCourse != null) {
                categoryId = String.valueOf(App.getInstance().homeSelectCourse.getCategoryId());
            }
        }
        tabLayout = findViewById(R.id.tb_home);
        tabLayout.setViewHeight(DensityUtil2.dpToPx(context, 44));
        tabLayout.setBottomLineWidth(DensityUtil2.dpToPx(context, 33));
        tabLayout.setBottomLineHeight(DensityUtil2.dpToPx(context, 3));
        tabLayout.setBottomLineHeightBgResId(R.color.gfecc34);
        tabLayout.setTextSize(16);
        tabLayout.setmTextColorSelectId(R.color.gfecc34);
        tabLayout.setmTextColorUnSelectId(R.color.g222222);

        viewPager = findViewById(R.id.my_course_vp);
        networkLayout = findViewById(R.id.rl_network);
        findViewById(R.id.no_network_refresh).setOnClickListener(this);
        loadCourseList();
    }

    /**
     * Passing true hides the no-network layout after a success; false shows it and also toasts the
     * network error.
     */
    public final void setNetworkVisible(boolean visible) {
        if (visible) {
            networkLayout.setVisibility(View.GONE);
        } else {
            networkLayout.setVisibility(View.VISIBLE);
            showNetworkError2();
        }
    }


    /**
     * Message 1 is posted only after the commodity reply, so tabs are built once both requests
     * have answered.
     */
    @Override
    public void handleOtherMessage(Message msg) {
        switch (msg.what) {
            case 1:
                populateTabs();
                break;
        }
    }

    public void showNetworkError2() {
        CustomToast.makeToast(context, getString(R.string.network_error),
                Toast.LENGTH_SHORT).show();
    }

    /**
     * Builds one BuyShopFragment per entry, keyed by its id as a string, with the short title as
     * the tab label; the synthetic first entry yields id "-99". Titles and fragments are cleared
     * first so a refresh replaces the tabs. An empty list, as after a non-zero errcode, leaves the
     * existing tabs untouched.
     */
    public final void populateTabs() {
        if (courseGridList != null && courseGridList.size() > 0) {
            tabTitles.clear();
            fragments.clear();
            for (int i = 0; i < courseGridList.size(); i++) {
                fragments.add(BuyShopFragment.newInstance(String.valueOf(courseGridList.get(i).getId())));
                tabTitles.add(courseGridList.get(i).getShortTitle());
            }
            tabAdapter = new TabPagerAdapter3(getSupportFragmentManager(), fragments);
            tabAdapter.setTitles(tabTitles);
            viewPager.setAdapter(tabAdapter);
            tabLayout.setupWithViewPager(viewPager);
        }
    }

    /**
     * Asks for up to 1000 commodities in a single page under request index 2305; market carries
     * the app channel.
     */
    public final void loadGoodList() {
        HashMap<String, String> param = new HashMap<>(7);
        param.put("market", App.channelName);
        param.put("pageSize", String.valueOf(1000));
        // Uses categoryId, the same category the course list was requested with.
        param.put("categoryId", String.valueOf(categoryId));
        param.put("isRecommend", "0");
        param.put("uid", App.loadAccount(context).getUid());
        doRequest(App.apiBaseUrl + "/fanli/getCommodityList", "【推荐有礼】获取商品列表", param, 2305, true, false);
    }

    @Override
    public void onJsonSuccess(JSONObject jResult, int requestIndex) {
        // Every success hides the no-network layout, whatever the request index.
        setNetworkVisible(true);
        switch (requestIndex) {
            case 1824:
                try {
                    int error=jResult.optInt("errcode");

                    // Only errcode 0 fills the list, and it starts with the synthetic "全部课程" entry
                    // of id -99, so two courses in the reply give three tabs.
                    if(error==0){
                        JSONArray array = jResult.getJSONArray("courseList");
                        SelectCourseGridData grid = new SelectCourseGridData();
                        grid.setShortTitle("全部课程");
                        grid.setId(-99);
                        courseGridList.add(grid);
                        for (int i = 0; i < array.length(); i++) {
                            Gson gson = new Gson();
                            SelectCourseGridData bean = gson.fromJson(array.optJSONObject(i).toString(), SelectCourseGridData.class);
                            courseGridList.add(bean);
                        }
                    }
                    // Runs whether or not errcode was 0, so the tabs message still follows; it is
                    // skipped only when courseList is absent and getJSONArray throws.
                    loadGoodList();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 2305:
                JSONArray commodityArray = jResult.optJSONArray("commodityList");
                // A missing or empty commodityList empties goodList instead of leaving stale
                // items.
                if (commodityArray != null && commodityArray.length() > 0) {
                    if (goodList == null) {
                        goodList = new ArrayList<>();
                    } else {
                        goodList.clear();
                    }
                    for (int i = 0; i < commodityArray.length(); i++) {
                        CourseGood item = new Gson().fromJson(commodityArray.optJSONObject(i).toString(), CourseGood.class);
                        goodList.add(item);
                    }
                } else if (goodList != null) {
                    goodList.clear();
                }
                // Posted in both branches, which leads to populateTabs.
                messageHandler.obtainMessage(1).sendToTarget();
                break;
        }
    }

    @Override
    public void initStatusBar() {
        super.initStatusBar();
        // Falls back to a fixed status bar color when light status bar mode cannot be set.
        if (!PermissionUtil.setStatusBarLightMode(this, true)) {
            PermissionUtil.setStatusBarColor(this, 1426063360);
        }
    }

    @Override
    public void onRequestFailed(int requestIndex) {
        setNetworkVisible(false);
    }

    @Override
    public void onRequestError(int requestIndex) {
        setNetworkVisible(false);
    }
}
