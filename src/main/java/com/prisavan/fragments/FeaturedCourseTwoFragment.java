/*
 * Builds tabbed course pages for the selected exam category, each tab a child page for one course,
 * with an ad banner strip above them. onCreateView calls initViews, which finds the views and
 * requests the course list. The reply fills courses and posts message 1, whose handler loads ads
 * for the first course and then builds the pages. Switching tabs requests ads for that course.
 * Each ad reply fills banners and posts a message that shows or hides the strip.
 */
package com.prisavan.fragments;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import cn.talnono.R;

import com.prisavan.App;
import com.prisavan.bean.SelectCourseGridData;
import com.prisavan.bean.ViewPagerBanner;
import com.prisavan.tools.ViewPagerAdapter.MyViewPager;
import com.prisavan.view.ModifyTabLayout;
import com.prisavan.view.ViewPagerIndicator;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.DensityUtil2;
import app.util.EmptyUtils;

import app.adapter.TabPagerAdapter3;

/**
 * Passes every message and JSON reply to the base class before it handles its own codes 1 and
 * 623908.
 */
public class FeaturedCourseTwoFragment extends BaseFragmentNew {
    public String categoryId;
    public List<SelectCourseGridData> courses;

    public TabPagerAdapter3 pagerAdapter;
    public ViewPager coursePager;
    public List<Fragment> fragments = new ArrayList<>();
    public List<String> titles = new ArrayList<>();
    public ModifyTabLayout tabLayout;
    /**
     * While this is 0, setupCoursePages matches no course. A match is never cleared, so every
     * rebuild matches it again.
     */
    public int pendingCourseId;//页面初始化的时候用
    public boolean bannerInitPending = true;
    /**
     * Position of the course matching pendingCourseId; setupCoursePages records it but does not
     * move the tab to it.
     */
    public int selectedIndex;
    public FrameLayout bannerContainer;
    public MyViewPager bannerPager;
    public ViewPagerIndicator bannerIndicator;
    public ArrayList<ViewPagerBanner> banners;
    /**
     * Limits the message-1 ad load to the first course list; after that, ad loads come only from
     * tab changes.
     */
    public boolean adLoadPending = true;


    /**
     * Requests the ad list of one course with type "vippage"; reply code 623908 routes it to
     * banner parsing. homeSelectCourse must be non-null, because its category id is read
     * unchecked.
     */
    public final void loadAdList(String courseid) {
        Map<String, String> map = new HashMap<>(6);
        map.put("type", "vippage");
        map.put("market", App.channelName);
        map.put("categoryid", String.valueOf(App.loadSelectedCategory().homeSelectCourse.getCategoryId()));
        map.put("courseid", courseid);
        map.put("uid", App.loadAccount(context).getUid());
        map.put("version", "1");
        requestData(App.apiBaseUrl + "/userInfo/getAdList", "【首页】获取广告列表", map, 623908);
    }

    /**
     * 获取考试下的课程列表  --- 第二步
     */
    public void loadExamCourses() {
        // A fresh list for each request; the 1824 reply appends to it.
        courses = new ArrayList<>();
        Map<String, String> map = new HashMap<>();
        map.put("sessionid", App.loadAccount(context).getSessionid());
        // The category id is sent as examId; a null categoryId goes out as the text "null".
        map.put("examId", String.valueOf(categoryId));
        map.put("uid", App.loadAccount(context).getUid());
        requestData(App.apiBaseUrl + "/exam/findCourceByExamId", "【首页】第二步_输出考试下课程列表", map, 1824);
    }

    /**
     * Reads the category from the selected course and styles the tab underline and the selected
     * text colour. The course request is started last, so all views exist when replies are
     * handled.
     */
    public final void initViews(View rootView) {
        if (App.loadSelectedCategory().homeSelectCourse != null) {
            categoryId = String.valueOf(App.loadSelectedCategory().homeSelectCourse.getCategoryId());//考试id
        }
        //初始化banner视图
        bannerContainer = rootView.findViewById(R.id.banner_fl);
        bannerPager = rootView.findViewById(R.id.vp_banner);
        bannerIndicator = rootView.findViewById(R.id.vp_banner_indicator);
        tabLayout = rootView.findViewById(R.id.tb_home);
        tabLayout.setBottomLineWidth(DensityUtil2.dpToPx(context,24));
        tabLayout.setBottomLineHeight(DensityUtil2.dpToPx(context,3));
        tabLayout.setBottomLineHeightBgResId(R.color.g5e7ae4);
        tabLayout.setmTextColorSelectId(R.color.g5e7ae4);
        coursePager = rootView.findViewById(R.id.my_course_vp);
        loadExamCourses();
    }


    /**
     * Rebuilds the pages and titles in list order with a new adapter; a null or empty list leaves
     * the current pages as they are.
     */
    public final void setupCoursePages() {
        if (courses != null && courses.size() > 0) {
            titles.clear();
            fragments.clear();
            for (int i = 0; i < courses.size(); i++) {
                fragments.add(FeaturedCourseChildBKFragment.newInstance(courses.get(i).getId()));
                titles.add(courses.get(i).getShortTitle());
                if (pendingCourseId != 0 && pendingCourseId == courses.get(i).getId()) {//打开当前子页面
                    selectedIndex = i;
                }
            }
            pagerAdapter = new TabPagerAdapter3(getChildFragmentManager(), fragments);
            pagerAdapter.setTitles(titles);
            coursePager.setAdapter(pagerAdapter);
            tabLayout.setupWithViewPager(coursePager);  //将TabLayout和ViewPager关联起来
            coursePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i1) {

                }

                // The position indexes courses directly, so the pager's page count and courses
                // must have the same length.
                @Override
                public void onPageSelected(int position) {
                    //显示当前课程的轮播banner信息
                    loadAdList(String.valueOf(courses.get(position).getId()));
                }

                @Override
                public void onPageScrollStateChanged(int i) {

                }
            });
        }
    }


    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View rootView = layoutInflater.inflate(R.layout.fragment_featured_course_two, viewGroup, false);
        initViews(rootView);
        return rootView;
    }


    @Override
    public void onOtherMessage(Message msg) {
        super.onOtherMessage(msg);
        switch (msg.what) {
            case 1:
                //显示当前课程的轮播banner信息
                if (adLoadPending && courses != null && courses.size() > 0) {
                    // Ads load before the pages are built and always for index 0, since the tab
                    // layout is never moved to selectedIndex.
                    loadAdList(String.valueOf(courses.get(0).getId()));
                    adLoadPending = false;
                }
                try {
                    // Exceptions while building the pages are only logged.
                    setupCoursePages();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 623908:
                // The view updates are skipped when the fragment is detached.
                if (!isAdded()){
                    return;
                }
                if(EmptyUtils.isEmpty2(banners)) {
                    bannerContainer.setVisibility(View.GONE);
                    if(bannerIndicator != null) {
                        bannerIndicator.notifyDataChanged();
                    }
                }else{
                    bannerContainer.setVisibility(View.VISIBLE);
                    // Bound once, on the first non-empty reply; later replies only replace the
                    // banner list.
                    if(bannerInitPending) {
                        bannerIndicator.bindViewPager(getChildFragmentManager(), bannerPager);
                        bannerInitPending = false;
                    }
                    bannerIndicator.setBanners(banners, R.layout.item_fragment_banner_index,"4");
                    bannerIndicator.notifyDataChanged();
                    // With exactly one banner the indicator is hidden.
                    if(banners.size() == 1) {
                        bannerIndicator.setVisible(false);
                        bannerIndicator.setVisibility(View.GONE);
                    }else{
                        bannerIndicator.setVisible(true);
                        bannerIndicator.setVisibility(View.VISIBLE);
                    }
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onJsonResponse(JSONObject json, int requestCode) throws Exception {
        // The base class sees every reply before the codes below are handled.
        super.onJsonResponse(json, requestCode);
        switch (requestCode) {
            case 1824://第二步返回的数据
                try {
                    // A non-zero errcode or a missing courseList leaves courses empty. Message 1
                    // is still sent, and with no courses it touches neither ads nor pages.
                    if (json.optInt("errcode") == 0) {
                        JSONArray array = json.getJSONArray("courseList");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject courseJson = array.optJSONObject(i);
                            SelectCourseGridData course = new Gson().fromJson(courseJson.toString(), SelectCourseGridData.class);
                            courses.add(course);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                handler.obtainMessage(1).sendToTarget();
                break;

            case 623908:
                // Each reply replaces the banner list, and the "img" field of each item becomes
                // that banner's image link.
                banners = new ArrayList<>();
                // optJSONArray returns null when "list" is missing; the banners then stay empty.
                JSONArray array = json.optJSONArray("list");
                for (int i = 0; array != null && i < array.length(); i++) {
                    JSONObject banner = array.optJSONObject(i);
                    ViewPagerBanner videos = new Gson().fromJson(banner.toString(), ViewPagerBanner.class);
                    videos.setImgLink(banner.optString("img"));
                    banners.add(videos);
                }
                handler.obtainMessage(623908).sendToTarget();
                break;
        }
    }

    /**
     * Creates the fragment without arguments; categoryId comes from the selected category in
     * initViews.
     */
    public static FeaturedCourseTwoFragment newInstance() {
        return new FeaturedCourseTwoFragment();
    }

}
