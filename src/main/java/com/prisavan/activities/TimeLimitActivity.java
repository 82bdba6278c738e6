/*
 * Builds a tabbed pager of time-limited practice pages: a leading all-courses tab, then one tab
 * per course of an exam category. The requests are chained. initViews resolves categoryId and
 * requests the course list (flag 1824). That reply fills courseGrids and then requests index data
 * (flag 30802), whose reply stores commodities and posts message 1 so handleOtherMessage builds
 * the tabs. A successful reply hides the no-network layout, while a failed or erroring request
 * shows it with a toast; its refresh button restarts the chain from the course list.
 */
package com.prisavan.activities;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import cn.talnono.R;

import com.prisavan.App;
import com.prisavan.bean.IndexDataTwo;
import com.prisavan.bean.SelectCourseGridData;
import com.prisavan.fragments.TimeLimitFragment;
import com.prisavan.view.ModifyTabLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.PermissionUtil;
import app.util.DensityUtil2;

import app.ui.CustomToast;

import app.adapter.TabPagerAdapter3;

/**
 * 限时练习
 */
public class TimeLimitActivity extends BaseApiActivity implements View.OnClickListener {

    private ViewPager viewPager;
    private TabPagerAdapter3 pagerAdapter;
    private List<SelectCourseGridData> courseGrids;
    private ModifyTabLayout tabLayout;
    private String categoryId;
    private List<Fragment> fragments = new ArrayList<>();
    private List<String> fragmentTitles = new ArrayList<>();
    public List<IndexDataTwo.commodityList> commodities;
    private RelativeLayout networkLayout;

    /**
     * 获取考试下的课程列表。传入categoryId
     */
    public void requestCourseList(){
        // Reset here rather than in the reply, so a retry starts from an empty list; the reply
        // handler only appends, and the all-courses entry is not duplicated.
        courseGrids = new ArrayList<>();
        HashMap<String,String> map = new HashMap<>();
        map.put("sessionid", App.loadAccount(context).getSessionid());
        map.put("examId", String.valueOf(categoryId));
        map.put("uid", App.loadAccount(context).getUid());
        requestApiWithIndex(App.apiBaseUrl+"/exam/findCourceByExamId","【首页】第二步_输出考试下课程列表",map, 1824);
    }

    @Override
    public void onJsonSuccess(JSONObject object, int flag) {
        // Runs before the flag check, so any parsed reply clears the error layout.
        setNetworkVisible(true);
        switch (flag){
            case 30802:
                if (commodities == null){
                    commodities = new ArrayList<>();
                }
                commodities = new Gson().fromJson(object.optString("commodityList"),new TypeToken<List<IndexDataTwo.commodityList>>(){}.getType());
                messageHandler.obtainMessage(1).sendToTarget();
                break;
            case 1824:
                try {
                    // Only errcode 0 fills the list, yet the index request below still runs. With
                    // a non-zero errcode, courseGrids stays empty and bindCoursePages later adds
                    // no tabs.
                    if (object.optInt("errcode") == 0){
                        JSONArray courseList = object.getJSONArray("courseList");
                        SelectCourseGridData allCourse = new SelectCourseGridData();
                        allCourse.setShortTitle("全部课程");
                        // The leading all-courses tab uses id -99, which becomes its fragment
                        // argument "-99".
                        allCourse.setId(-99);
                        courseGrids.add(allCourse);
                        for (int i = 0; i < courseList.length(); i++) {
                            Gson gson = new Gson();

                            SelectCourseGridData selectCourseGridData = gson.fromJson(courseList.optJSONObject(i).toString(),SelectCourseGridData.class);
                            courseGrids.add(selectCourseGridData);

                        }
                    }
                    requestIndexData();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void handleOtherMessage(Message msg) {
        switch (msg.what){
            case 1:
                bindCoursePages();
                break;
            default:
                break;
        }
    }

    private void initViews() {
        if (getIntent() != null){
            categoryId = getIntent().getStringExtra("categoryId");
        }
        // An absent or empty categoryId extra falls back to the selected category's id when one
        // exists; otherwise categoryId stays as read.
        if ((categoryId == null || categoryId.isEmpty()) && App.loadSelectedCategory().homeSelectCourse != null){
            categoryId = String.valueOf(App.loadSelectedCategory().homeSelectCourse.getCategoryId());
        }
        tabLayout = (ModifyTabLayout) findViewById(R.id.tb_home);
        // Tab sizes are given in dp and converted to pixels: 44 for the bar height, and 33 by 3
        // for the underline.
        tabLayout.setViewHeight(DensityUtil2.dpToPx(context, 44f));
        tabLayout.setBottomLineWidth(DensityUtil2.dpToPx(context, 33f));
        tabLayout.setBottomLineHeight(DensityUtil2.dpToPx(context, 3f));
        tabLayout.setBottomLineHeightBgResId(R.color.gfecc34);
        tabLayout.setTextSize(16f);
        tabLayout.setmTextColorSelectId(R.color.gfecc34);
        tabLayout.setmTextColorUnSelectId(R.color.g222222);

        viewPager = (ViewPager) findViewById(R.id.my_course_vp);
        networkLayout = (RelativeLayout) findViewById(R.id.rl_network);
        findViewById(R.id.no_network_refresh).setOnClickListener(this);
        requestCourseList();
    }

    private void setNetworkVisible(boolean ok) {
        if (ok) {
            networkLayout.setVisibility(View.GONE);
        } else {
            networkLayout.setVisibility(View.VISIBLE);
            showNetworkError3();
        }
    }

    /**
     * Clears both lists before refilling, so a repeated reply replaces tabs rather than adding
     * more. Titles and fragments stay index-aligned with courseGrids. An empty courseGrids leaves
     * the pager as it was.
     */
    private void bindCoursePages() {
        if (courseGrids != null && courseGrids.size() > 0) {
            fragmentTitles.clear();
            fragments.clear();
            for (int i = 0; i < courseGrids.size(); i++) {
                fragments.add(TimeLimitFragment.newInstance(String.valueOf(courseGrids.get(i).getId())));
                fragmentTitles.add(courseGrids.get(i).getShortTitle());
            }
            pagerAdapter = new TabPagerAdapter3(getSupportFragmentManager(), fragments);
            pagerAdapter.setTitles(fragmentTitles);
            viewPager.setAdapter(pagerAdapter);
            tabLayout.setupWithViewPager(viewPager);
        }
    }

    private void requestIndexData() {
        HashMap<String,String> map = new HashMap<>();
        map.put("sessionid",App.loadAccount(context).getSessionid());
        map.put("uid",App.loadAccount(context).getUid());
        map.put("market",App.channelName);
        map.put("categoryId",categoryId);
        map.put("from","androidapp");
        requestApiWithIndex(App.apiBaseUrl + "/index/getIndexDataTwo", "获取首页数据2",map ,
                30802);
    }

    @Override
    public void initStatusBar() {
        super.initStatusBar();
        if (!PermissionUtil.setStatusBarLightMode(this, true)) {
            PermissionUtil.setStatusBarColor(this, 0x55000000);
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time_limit);
        initViews();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.no_network_refresh:
                requestCourseList();
                break;
        }
    }

    public void showNetworkError3() {
        CustomToast.makeToast(context, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRequestFailed(int i) {
        // A failure of either request lands here and shows the retry layout.
        setNetworkVisible(false);
    }

    @Override
    public void onRequestError(int i) {
        setNetworkVisible(false);
    }
}
