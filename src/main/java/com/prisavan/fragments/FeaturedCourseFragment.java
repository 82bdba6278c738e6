/*
 * Shows the course tabs for the selected exam, each tab a child page, with pull-to-refresh and an
 * ad banner strip above them. onCreateView calls initViews, which finds and styles the views and
 * requests the course list. The reply is parsed into courses, and handler message 1 then rebuilds
 * the tab pages and loads ads for the selected course. Each ad reply fills banners and posts a
 * second message that shows or hides the banner strip. selectedIndex carries the chosen tab across
 * rebuilds, and canRefresh stops a pull from starting a new course request until the previous
 * request has been answered or has failed.
 */
package com.prisavan.fragments;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import cn.talnono.R;

import com.prisavan.App;
import com.prisavan.activities.MainActivity;
import com.prisavan.bean.SelectCourseGridData;
import com.prisavan.bean.ViewPagerBanner;
import com.prisavan.tools.ViewPagerAdapter.MyViewPager;
import com.prisavan.view.ModifyTabLayout;
import com.prisavan.view.ViewPagerIndicator;
import com.prisavan.view.VpSwipeRefreshLayout;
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

import app.theme.ThemeUtils;
import app.ui.CoursePopupWindow;

public class FeaturedCourseFragment extends BaseFragmentNew implements View.OnClickListener {
    public List<SelectCourseGridData> courses;
    public View rootView;
    public LinearLayout headerLayout;
    public TabPagerAdapter3 pagerAdapter;
    public ViewPager coursePager;
    public String examId;
    public List<Fragment> fragments = new ArrayList<>();
    public List<String> titles = new ArrayList<>();
    public ModifyTabLayout tabLayout;
    public ImageView chooseButton;
    /**
     * Set from the "courseId" argument. setupCoursePages selects the tab with this id once and
     * then resets it to 0, so later reloads keep the user's own tab.
     */
    public int pendingCourseId;//页面初始化的时候用
    /**
     * Stays true until the banner indicator has been bound to bannerPager, which happens on the
     * first non-empty banner reply.
     */
    public boolean bannerInitPending = true;
    /**
     * Tab to show after a rebuild and the course for the first ad load. It is set by a
     * pendingCourseId match, by page changes, by the course popup, and from the current tab just
     * before a refresh.
     */
    public int selectedIndex;
    public RelativeLayout networkLayout;
    public TextView titleView;
    public FrameLayout bannerContainer;
    public MyViewPager bannerPager;
    public ViewPagerIndicator bannerIndicator;
    public ArrayList<ViewPagerBanner> banners;
    /**
     * Lets the message-1 handler load ads only once; after that, ad loads come from
     * onPageSelected.
     */
    public boolean adLoadPending = true;
    /**
     * Static, so it holds the layout found by the latest initViews call; scheduleRefresh posts on
     * it and finishRefresh stops its spinner.
     */
    public static VpSwipeRefreshLayout swipeRefreshLayout;
    /**
     * Blocks a second course reload until a response or failure comes back and sets this to true
     * again.
     */
    public boolean canRefresh = true;

    /**
     * Records the picked position so that a reopened popup and later rebuilds start from it, then
     * moves the tab and closes the popup.
     */
    private void selectCourseFromPopup(CoursePopupWindow popup, int selected) {
        selectedIndex = selected;
        tabLayout.setCurrentItem(selected);
        popup.dismiss();
    }

    /**
     * Runs one second after a pull. Only when canRefresh is true does it save the current tab and
     * request the list again. The spinner stops either way, so a pull during a pending load ends
     * without a new request.
     */
    private void finishRefresh() {
        if (canRefresh) {
            canRefresh = false;
            selectedIndex = tabLayout.getCurrentItem();
            loadExamCourses();
        }
        swipeRefreshLayout.setRefreshing(false);
    }

    public final void scheduleRefresh() {
        swipeRefreshLayout.postDelayed(() -> finishRefresh(), 1000);
    }

    /**
     * Requests the ad list of one course with type "ytkvippage"; reply code 623908 routes the
     * answer to banner parsing. homeSelectCourse of the selected category must be non-null,
     * because its category id is read without a check.
     */
    public final void loadAdList(String courseid) {
        Map<String, String> map = new HashMap<>(6);
        map.put("type", "ytkvippage");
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
        // Replacing the list drops the old courses, so the 1824 reply fills a fresh list; the
        // pages are rebuilt only when message 1 arrives.
        courses = new ArrayList<>();
        Map<String, String> map = new HashMap<>();
        map.put("sessionid", App.loadAccount(context).getSessionid());
        // A null examId is sent as the text "null", since String.valueOf turns a null reference
        // into that string.
        map.put("examId", String.valueOf(examId));
        map.put("uid", App.loadAccount(context).getUid());
        requestData(App.apiBaseUrl + "/exam/findCourceByExamId", "【首页】第二步_输出考试下课程列表", map, 1824);
    }

    public final void initViews() {
        if (App.loadSelectedCategory().homeSelectCourse != null) {
            examId = String.valueOf(App.loadSelectedCategory().homeSelectCourse.getCategoryId());//考试id
        }
        swipeRefreshLayout = rootView.findViewById(R.id.swipe_container);
        swipeRefreshLayout.setColorSchemeResources(R.color.theme_bar_title);
        // A pull calls scheduleRefresh, which delays the actual reload by one second.
        swipeRefreshLayout.setOnRefreshListener(this::scheduleRefresh);
        headerLayout = rootView.findViewById(R.id.id_ll);
        titleView = rootView.findViewById(R.id.title_tv);
        tabLayout = rootView.findViewById(R.id.tb_home);
        tabLayout.setViewHeight(DensityUtil2.dpToPx(context,44));
        tabLayout.setBottomLineWidth(DensityUtil2.dpToPx(context,33));
        tabLayout.setBottomLineHeight(DensityUtil2.dpToPx(context,3));
        tabLayout.setBottomLineHeightBgResId(R.color.gfecc34);
        tabLayout.setTextSize(15);
        tabLayout.setmTextColorSelectId(R.color.g222222);
        tabLayout.setmTextColorUnSelectId(R.color.g999999);
        coursePager = rootView.findViewById(R.id.my_course_vp);
        networkLayout = rootView.findViewById(R.id.rl_network);
        chooseButton = rootView.findViewById(R.id.id_to_choose);
        rootView.findViewById(R.id.no_network_refresh)
                .setOnClickListener(this);
        chooseButton.setOnClickListener(this);
        //初始化banner视图
        bannerContainer = rootView.findViewById(R.id.banner_fl);
        bannerPager = rootView.findViewById(R.id.vp_banner);
        bannerIndicator = rootView.findViewById(R.id.vp_banner_indicator);
        // The first course request is made last, so every view that the replies touch has already
        // been found above.
        loadExamCourses();
    }

    /**
     * Called for every reply and for each failure, so this is what re-enables refresh. true hides
     * the error layout; false shows it and the base error display.
     */
    public final void setNetworkErrorVisible(boolean networkOk) {
        canRefresh = true;
        if (networkOk) {
            networkLayout.setVisibility(View.GONE);
        } else {
            networkLayout.setVisibility(View.VISIBLE);
            showNetworkError();
        }
    }

    /**
     * Rebuilds the pages in list order, one child page and one short title per course, with a new
     * adapter each time. A null or empty list does nothing and leaves any earlier pages on screen.
     */
    public final void setupCoursePages() {
        if (courses != null && courses.size() > 0) {
            titles.clear();
            fragments.clear();
            chooseButton.setVisibility(View.VISIBLE);
            for (int i = 0; i < courses.size(); i++) {
                fragments.add(FeaturedCourseChildFragment.newInstance(courses.get(i).getId()));
                titles.add(courses.get(i).getShortTitle());
                // Example: with course ids 5, 8 and 9 and pendingCourseId 8, selectedIndex becomes
                // 1 and pendingCourseId becomes 0.
                if (pendingCourseId != 0 && pendingCourseId == courses.get(i).getId()) {//打开当前子页面
                    pendingCourseId = 0;//重置index
                    selectedIndex = i;
                }
            }
            pagerAdapter = new TabPagerAdapter3(getChildFragmentManager(), fragments);
            pagerAdapter.setTitles(titles);
            coursePager.setAdapter(pagerAdapter);
            tabLayout.setupWithViewPager(coursePager);  //将TabLayout和ViewPager关联起来
            // Restores the saved tab after the adapter swap; with no pending id and no earlier
            // choice, this is tab 0.
            tabLayout.setCurrentItem(selectedIndex);
            coursePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i1) {

                }

                @Override
                public void onPageSelected(int position) {
                    //显示当前课程的轮播banner信息
                    if (position < courses.size()) {
                        // The size check above skips positions past the current list, since
                        // courses is replaced by an empty list while a reload is pending.
                        loadAdList(String.valueOf(courses.get(position).getId()));
                    }
                    selectedIndex = position;
                }

                @Override
                public void onPageScrollStateChanged(int i) {

                }
            });
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.no_network_refresh:
                loadExamCourses();
                break;
            case R.id.id_to_choose:
                // The popup lists the current titles with selectedIndex marked and opens below the
                // header; a pick goes to selectCourseFromPopup.
                CoursePopupWindow coursePopupWindow = new CoursePopupWindow(titles, context, selectedIndex);
                coursePopupWindow.showAsDropDown(headerLayout);
                coursePopupWindow.setOnItemSelectedListener(selected -> selectCourseFromPopup(coursePopupWindow, selected));
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        rootView = layoutInflater.inflate(R.layout.featured_course_fragment_layout, viewGroup, false);
        // A template id of 0 on MainActivity's selected course gives the default theme; any other
        // value gives the template theme.
        if (MainActivity.homeSelectCourse.getTemplateId() == 0) {
            ThemeUtils.applyDefaultTheme((MainActivity) getActivity(), rootView);
        } else {
            ThemeUtils.applyTemplateTheme((MainActivity) getActivity(), rootView);
        }

        // Arguments are optional; without them no tab is preselected and the layout's own title
        // stays.
        if (getArguments() != null) {
            pendingCourseId = getArguments().getInt("courseId");
            ((TextView) rootView.findViewById(R.id.title_tv)).setText(getArguments().getString("title"));
        }
        initViews();
        // 弹出广告banner
        if (App.enableAnalytics && App.loadSelectedCategory().homeSelectCourse != null && App.loadSelectedCategory().firstCourse != null) {
            // Needs both a selected category and its chosen course (firstCourse); it is skipped when either is null.
            MainActivity.requestAdList("modalBanner", "" + App.loadSelectedCategory().homeSelectCourse.getCategoryId(), App.loadSelectedCategory().firstCourse.getId(), "1", "9", context);
        }
        return rootView;
    }


    @Override
    public void onOtherMessage(Message msg) {
        switch (msg.what) {
            // Handles the parsed course list. The first ad load of this instance uses the index
            // set while the pages are rebuilt. Later loads come from page changes.
            case 1:
                try {
                    // Exceptions while building the pages are only logged, so the ad load below
                    // still runs.
                    setupCoursePages();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (courses != null && courses.size() > 0) {
                    //显示当前课程的轮播banner信息
                    if (adLoadPending) {
                        // Loads ads for the course of the tab restored by setupCoursePages.
                        loadAdList(String.valueOf(courses.get(selectedIndex).getId()));
                        adLoadPending = false;
                    }
                }
                break;
            case 623908:
                // A reply can arrive after the fragment is detached; its views are then left
                // alone.
                if (!isAdded()){
                    return;
                }
                // With no banners the strip is hidden, but the indicator is still told that its
                // data changed.
                if(EmptyUtils.isEmpty2(banners)) {
                    bannerContainer.setVisibility(View.GONE);
                    if(bannerIndicator != null) {
                        bannerIndicator.notifyDataChanged();
                    }
                }else{
                    bannerContainer.setVisibility(View.VISIBLE);
                    // Bound only once; later replies just swap the banner list.
                    if(bannerInitPending) {
                        bannerIndicator.bindViewPager(getChildFragmentManager(), bannerPager);
                        bannerInitPending = false;
                    }
                    bannerIndicator.setBanners(banners, R.layout.item_fragment_banner_index,"1");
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
    public void onJsonResponse(JSONObject json, int requestCode) {
        // Every reply, whatever its code, clears the error layout and re-enables refresh before it
        // is parsed.
        setNetworkErrorVisible(true);
        switch (requestCode) {
            case 1824://第二步返回的数据
                try {
                    // A non-zero errcode, or a missing courseList, leaves courses empty. Message 1
                    // is still sent, and setupCoursePages then changes nothing.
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
                // Parsing ends here; message 1 makes onOtherMessage build the pages and load the
                // first ads.
                handler.obtainMessage(1).sendToTarget();
                break;
            case 623908:
                canRefresh = true;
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
     * Business errors and failed requests both show the network error layout and re-enable
     * refresh.
     */
    @Override
    public void onBusinessError(int requestCode) {
        setNetworkErrorVisible(false);
    }

    @Override
    public void onRequestFailed(int requestCode) {
        setNetworkErrorVisible(false);
    }

}
