/*
 * Shows a study-record screen: it picks a course, category and order ID from the launching intent,
 * falling back to the app's saved selected category, then builds two tabs over a ViewPager of
 * StudyHistoryFragment pages and requests summary totals from the study-record endpoint. The JSON
 * reply is parsed into four string fields in onJsonSuccess. A handler message with the same code
 * then makes handleOtherMessage copy them into the four summary TextViews. Tab clicks and page
 * swipes both keep the selected tab's underline highlighted.
 */
package com.prisavan.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.prisavan.App;
import com.prisavan.bean.HomeSelectCourse;
import com.prisavan.fragments.StudyHistoryFragment;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

import app.util.PermissionUtil;

/**
 * 学习记录
 */
public class StudyHistoryActivity extends BaseApiActivity {

    /**
     * Used both as the API request index and as the handler message code, so the response and the
     * UI refresh go through the same case value.
     */
    public static final int REQUEST_STUDY_RECORD = 6317574;
    public TextView questionNumView;
    public TextView shuatiNumView;
    public TextView shuatiTimeView;
    public TextView correctNumView;
    public ViewPager viewPager; // 页面内容切换控件
    public ArrayList<TextView> tabViews;
    public ArrayList<View> tabLines;
    public ArrayList<Fragment> fragments;
    public HomeSelectCourse.CourseListBean course;//课程
    public String categoryId;
    public String orderGuid;


    public String shuatiTotal; //刷题总量
    public String questionCount; //答题总量
    public String questionTotal; //答题时长
    public String accuracy; //总正确率


    /**
     * Runs for the message posted by onJsonSuccess. That message is posted even after a nonzero
     * errcode or a parse exception, so these fields may still be null here.
     */
    @Override
    public void handleOtherMessage(Message msg) {
        switch (msg.what) {
            case REQUEST_STUDY_RECORD:
                questionNumView.setText(questionCount);
                shuatiNumView.setText(shuatiTotal);
                shuatiTimeView.setText(questionTotal);
                correctNumView.setText(accuracy);
                // A field that was never set stays null. The "0" fallback covers both a null
                // field and an empty string.
                if(TextUtils.isEmpty(questionCount)){
                    questionNumView.setText("0");
                }
                if(TextUtils.isEmpty(shuatiTotal)){
                    shuatiNumView.setText("0");
                }
                if(TextUtils.isEmpty(questionTotal)){
                    shuatiTimeView.setText("0");
                }
                if(TextUtils.isEmpty(accuracy)){
                    correctNumView.setText("0");
                }
                break;
        }
    }

    /**
     * A non-empty courseId extra builds a bean holding only that ID. Otherwise the saved
     * category's firstCourse is used, which may leave course null.
     */
    public final void readIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.getStringExtra("courseId") != null && !intent.getStringExtra("courseId").equals("")) {
                course = new HomeSelectCourse.CourseListBean();
                course.setId(intent.getStringExtra("courseId"));
            } else {
                course = App.loadSelectedCategory().firstCourse;
            }

            //获取科目ID
            if (intent.getStringExtra("categoryId") != null && !intent.getStringExtra("categoryId").isEmpty()) {//优先获取传入的ID
                categoryId = intent.getStringExtra("categoryId");
            } else if (App.loadSelectedCategory().homeSelectCourse != null) {
                categoryId = String.valueOf(App.loadSelectedCategory().homeSelectCourse.getCategoryId());
            }


            // orderGuid is only assigned for a non-empty extra; an empty one leaves the field
            // unchanged.
            if (!TextUtils.isEmpty(intent.getStringExtra("orderGuid"))) {
                orderGuid = intent.getStringExtra("orderGuid");
            }
        }
    }

    public final void requestStudyRecord() {
        // No request is sent without a course, so the summary views keep whatever the layout
        // shows.
        if (course == null) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("uid", App.loadAccount(context).getUid());
        params.put("courseid", String.valueOf(course.getId()));
        // String concatenation turns a null categoryId into the text "null" rather than throwing.
        params.put("categoryid", "" + categoryId);
        params.put("type", "2");
        params.put("day", "30");
        params.put("from", "androidapp");
        // The index passed here comes back as requestCode in onJsonSuccess.
        requestApiWithIndex((App.apiBaseUrl + "/study/getStudyRecord"), "【新官网学习中心】获取学习记录", params, REQUEST_STUDY_RECORD);
    }

    public final void initViews() {
        tabViews = new ArrayList<TextView>();
        tabLines = new ArrayList<View>();
        // List order fixes the index mapping: tab 0 and its line pair with page 0, tab 1 and its
        // line with page 1.
        tabViews.add((TextView) findViewById(cn.talnono.R.id.lbl_end));
        tabViews.add((TextView) findViewById(cn.talnono.R.id.lbl_continue));
        tabLines.add(findViewById(cn.talnono.R.id.line_lbl_end));
        tabLines.add(findViewById(cn.talnono.R.id.line_lbl_continue));

        questionNumView = (TextView) findViewById(cn.talnono.R.id.question_num);
        shuatiNumView =  (TextView) findViewById(cn.talnono.R.id.shuati_num);
        shuatiTimeView =  (TextView) findViewById(cn.talnono.R.id.shuati_time);
        correctNumView = (TextView) findViewById(cn.talnono.R.id.correct_num);
        // The "log" extra equal to this exact text hides the is_show view; any other value,
        // including none, shows it.
        if ("刷题学习".equals(getIntent().getStringExtra("log"))) {
            findViewById(cn.talnono.R.id.is_show).setVisibility(View.GONE);

        } else {
            findViewById(cn.talnono.R.id.is_show).setVisibility(View.VISIBLE);
        }
        for (int i = 0; i < tabViews.size(); i++) {
            tabViews.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (int j = 0; j < tabViews.size(); j++) {
                        if (v == tabViews.get(j)) {
                            // viewPager is assigned further down in this method, before any click
                            // can reach this listener.
                            viewPager.setCurrentItem(j);
                            tabLines.get(j).setBackgroundColor(getResources().getColor(cn.talnono.R.color.gffaf02));
                            tabLines.get(tabLines.size() - j - 1).setBackgroundColor(getResources().getColor(cn.talnono.R.color.ge6e6e6));//下划线
                        }
                    }
                }
            });
        }

        viewPager = (ViewPager) findViewById(cn.talnono.R.id.viewPager);
        fragments = new ArrayList<Fragment>();
        // Fragment arguments 1 and 2 correspond to ViewPager positions 0 and 1.
        fragments.add(StudyHistoryFragment.newInstance(1));
        fragments.add(StudyHistoryFragment.newInstance(2));
        viewPager.setAdapter(new adapter.CourseFragmentPagerAdapter(getSupportFragmentManager(), fragments));
        viewPager.setCurrentItem(0);
        // The listener is added after setCurrentItem(0), so it does not run for the initial page
        // and the first tab's look comes from the layout.
        viewPager.addOnPageChangeListener(new StudyHistoryActivity.PageChangeListener());
    }

    public class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageSelected(int position) {
            for (int i = 0; i < tabViews.size(); i++) {
                TextView view = tabViews.get(i);
                // The selected tab is disabled and the other is enabled, so state-based styling
                // marks the current tab and clicking it again does nothing.
                view.setEnabled(!(position == i));
            }
            if (position == 0) {
                tabLines.get(0).setBackgroundColor(getResources().getColor(cn.talnono.R.color.gffaf02));
                tabLines.get(1).setBackgroundColor(getResources().getColor(cn.talnono.R.color.ge6e6e6));//下划线
            }
            if (position == 1) {
                tabLines.get(1).setBackgroundColor(getResources().getColor(cn.talnono.R.color.gffaf02));
                tabLines.get(0).setBackgroundColor(getResources().getColor(cn.talnono.R.color.ge6e6e6));//下划线
            }
        }
    }

    @Override
    public void onJsonSuccess(JSONObject json, int requestCode) {
        // The base class handles the response first; this class then picks out its own request
        // code.
        super.onJsonSuccess(json, requestCode);
        switch (requestCode) {
            case REQUEST_STUDY_RECORD:
                try {
                    // optInt yields 0 when errcode is absent, so a reply without errcode is
                    // treated as success. optString yields "" for missing keys, which the handler
                    // later shows as "0".
                    if (json.optInt("errcode") == 0) {
                        shuatiTotal = json.optString("totalShuatiNum");
                        questionCount = json.optString("qusetionTotal");
                        questionTotal = json.optString("questionTotal");
                        accuracy = json.optString("totalAccuracy");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Sent outside the errcode check, so the summary views are refreshed on every
                // reply.
                messageHandler.sendEmptyMessage(REQUEST_STUDY_RECORD);
                break;
        }
    }

    @Override
    public void initStatusBar() {
        super.initStatusBar();
        if (!PermissionUtil.setStatusBarLightMode(this, true)) {
            //无法设置深色状态栏字体时，改用半透明黑色状态栏
            PermissionUtil.setStatusBarColor(this, 0x55000000);
        }
    }

    //*******************************生命周期*************************************//
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: readIntentExtras must set course and categoryId before requestStudyRecord
        // reads them, and initViews must find the summary views before a reply can arrive.
        setContentView(cn.talnono.R.layout.activity_study_history);
        readIntentExtras();
        initViews();
        requestStudyRecord();
    }
}
