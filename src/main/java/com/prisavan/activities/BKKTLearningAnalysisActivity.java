/*
 * Shows a learning-analysis screen with one tab and one pager page per course of the selected exam
 * category, under a greeting and avatar for the user. onCreate creates the empty courseList, fills
 * in the user header and posts the course request. A successful reply refills courseList and calls
 * initViews, which builds one tab and one BKKTLearningAnalysisFragment per course and links tab
 * selection and page swipes in both directions. The four statistics TextViews are looked up only
 * in initViews, so setStatistics depends on that having run.
 */
package com.prisavan.activities;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.prisavan.App;
import com.prisavan.bean.CourseListData;
import com.prisavan.fragments.BKKTLearningAnalysisFragment;
import com.prisavan.view.CircleNetworkImage;
import com.prisavan.tools.ViewPagerAdapter.MyViewPager;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.adapter.TabPagerAdapter2;
import cn.talnono.R;
import app.util.VolleyHttpUtil;

public class BKKTLearningAnalysisActivity extends BaseApiActivity {

    public TabLayout tabLayout;
    public MyViewPager viewPager;
    public List<Fragment> fragments;
    /**
     * Refilled in place by requestCourseList; its order fixes each course's tab and page position.
     */
    public List<CourseListData> courseList;
    public TabPagerAdapter2 pagerAdapter;
    //统计
    public TextView registerDaysTv;
    public TextView doQuestionNumTv;
    public TextView accuracyTv;
    public TextView doQuestionDayTv;
    /**
     * 请求课程列表
     */
    public final void requestCourseList() {
        // Sends the session, the selected category id as examId, the user id, the channel and type
        // "2"; the reply is parsed inline below.
        HashMap<String, String> api_params = new HashMap<>();
        api_params.put("sessionid", App.loadAccount(context).getSessionid());
        api_params.put("examId", String.valueOf(App.loadSelectedCategory().homeSelectCourse.getCategoryId()));
        api_params.put("uid", App.loadAccount(context).getUid());
        api_params.put("market", App.channelName);
        api_params.put("type","2");
        showLoading(false);
        VolleyHttpUtil.sendPostRequest(context, className, App.apiBaseUrl + "/exam/findCourceByExamId", "【首页】第二步_输出考试下课程列表",
                api_params, new Response.Listener<String>() {

                    @Override
                    public void onResponse(String token) {
                        // Dismissed before parsing, so the dialog closes even when the reply is
                        // malformed or errcode is non-zero.
                        dismissDialogs();
                        try {
                            JSONObject obj = new JSONObject(token);
                            int code = obj.optInt("errcode");
                            // Any non-zero errcode, or a missing courseList array, leaves
                            // courseList and the views as they were; the JSON error is only
                            // printed.
                            if (code == 0) {
                                JSONArray courseArray = obj.getJSONArray("courseList");
                                // Cleared first so a repeated request replaces the old courses
                                // rather than appending to them.
                                courseList.clear();
                                for (int i = 0; i < courseArray.length(); i++) {
                                    CourseListData data = new Gson().fromJson(courseArray.optJSONObject(i).toString(), CourseListData.class);
                                    courseList.add(data);
                                }
                                // Views are built only after data arrives, because the tab count
                                // and the fragments come from courseList.
                                initViews();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dismissDialogs();
                        showToast(R.string.network_error);
                    }
        });
    }

    /**
     * 创建和设置头部标题
     */
    public final View createTabView(int position) {
        View view = LayoutInflater.from(this).inflate(R.layout.tab_item_learning, null);
        TextView tv = view.findViewById(R.id.tab_item_textview);
        // position must be a valid index into courseList.
        tv.setText(courseList.get(position).getShortTitle());
        return view;
    }

    public final void initViews() {
        fragments = new ArrayList<>();
        registerDaysTv = findViewById(R.id.id_register_days);
        doQuestionNumTv = findViewById(R.id.id_do_question_num);
        accuracyTv = findViewById(R.id.id_tv_accuracy);
        doQuestionDayTv = findViewById(R.id.id_do_question_day);

        tabLayout = findViewById(R.id.course_exam_tab);
        viewPager = findViewById(R.id.select_course_vp);
        pagerAdapter = new TabPagerAdapter2(getSupportFragmentManager(), 1);
        // With an empty list no tabs or adapter are set up, but the listeners below are still
        // attached.
        if (courseList != null && courseList.size() > 0) {
            tabLayout.removeAllTabs();
            for (int i = 0; i < courseList.size(); i++) {
                tabLayout.addTab(tabLayout.newTab().setText(courseList.get(i).getShortTitle()));
                fragments.add(BKKTLearningAnalysisFragment.newInstance(courseList.get(i).getId()));
                TabLayout.Tab tab = tabLayout.getTabAt(i);
                if (tab != null) {
                    // The custom view replaces the default tab layout, and applyTabStyle restyles
                    // the text view inside it.
                    tab.setCustomView(createTabView(i));
                }
            }
            // addTab selects the first tab added to an empty layout before its custom view exists,
            // so the selected style is applied here by hand, giving bold 18sp text on tab 0.
            applyTabStyle(Objects.requireNonNull(tabLayout.getTabAt(tabLayout.getSelectedTabPosition())), true);
            pagerAdapter.setData(fragments, courseList);
            // 为ViewPager设置适配器
            viewPager.setAdapter(pagerAdapter);
        }

        // Selecting an already selected tab only fires onTabReselected, so the tab and page
        // listeners do not keep calling each other.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
                applyTabStyle(tab, true);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                applyTabStyle(tab, false);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Every page has a tab at the same index, since both are created in the same loop.
                Objects.requireNonNull(tabLayout.getTabAt(i)).select();
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    /**
     * 加载用户信息
     */
    public final void loadUserInfo() {
        NetworkImageView userIcon = (CircleNetworkImage) findViewById(R.id.exclusive_card_image);
        TextView userNicknameTv = findViewById(R.id.id_user_name);
        // A null icon is treated as a guest: the guest greeting is shown and the avatar falls back
        // to the default image.
        if (App.loadAccount(context).getIcon() == null) {
            userNicknameTv.setText("Hi，" + "游客");
            userIcon.setDefaultImageResId(R.mipmap.default_icon);
        } else {
            userNicknameTv.setText("Hi，" + App.loadAccount(context).getNickname());
            userIcon.setImageUrl(App.loadAccount(context).getIcon(), App.imageLoader);
        }
    }

    /**
     * The four views are assigned in initViews and are still null before it runs.
     */
    public void setStatistics(String registerDays, String doQuestionNum, String accuracy, String doQuestionDay) {
        registerDaysTv.setText(registerDays);
        doQuestionNumTv.setText(doQuestionNum);
        accuracyTv.setText(accuracy);
        doQuestionDayTv.setText(doQuestionDay);
    }

    /**
     * Tabs without a custom view are left unchanged; the text is copied again from tab.getText(),
     * which initViews sets to the short title.
     */
    public final void applyTabStyle(TabLayout.Tab tab, boolean isSelect) {
        if (tab.getCustomView() != null) {
            if (isSelect) {
                TextView tabTextView = tab.getCustomView().findViewById(R.id.tab_item_textview);
                tabTextView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                tabTextView.setTextColor(getResources().getColor(R.color.gff333333));
                tabTextView.setTextSize(18);
                tabTextView.setText(tab.getText());
            } else {
                TextView tabTextView2 = tab.getCustomView().findViewById(R.id.tab_item_textview);
                tabTextView2.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                tabTextView2.setTextSize(14);
                tabTextView2.setTextColor(getResources().getColor(R.color.gff999999));
                tabTextView2.setText(tab.getText());
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bkkt_learning_analysis);
        // Must exist before the request, because the response handler clears and refills it.
        courseList = new ArrayList<>();
        loadUserInfo();
        requestCourseList();
    }
}
