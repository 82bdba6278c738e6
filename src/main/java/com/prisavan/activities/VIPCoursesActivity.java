/*
 * Shows the courses of one exam as tabs, each backed by a CourseListFragment. The exam id comes
 * from the "CateID" extra or else from the home course's category id. Loading takes two requests
 * in a row. requestExamList sends index 1680, and onJsonSuccess finds the category that holds
 * examId and posts message 1680. handleOtherMessage then calls requestCourseList (index 1824),
 * whose reply fills courseList behind a leading "全科" entry and posts message 1824 to
 * showCourseTabs. Any failed request hides the content and shows the empty layout, and a result
 * with request code 1 starts the chain again with a new exam id.
 */
package com.prisavan.activities;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cn.talnono.R;

import com.prisavan.App;
import com.prisavan.bean.CourseListData;
import com.prisavan.bean.ExamByCategory;
import com.prisavan.fragments.CourseListFragment;
import com.prisavan.view.ScrollableViewPager;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.adapter.CoursePagerAdapter;
import app.util.AppLog;
import app.util.PermissionUtil;

public class VIPCoursesActivity extends BaseApiActivity{
    public TextView titleView;
    //课程列表 viewpager
    public ScrollableViewPager viewPager;
    //课程列表 tablayout
    public TabLayout tabLayout;
    //装载各课程的Fragment
    public List<Fragment> fragments = new ArrayList<>();
    /**
     * showCourseTabs gives it fragments and courseList together, so page i matches course i.
     */
    public CoursePagerAdapter pagerAdapter;
    /**
     * Compared with each exam id in the 1680 reply, then sent as "examId" in the course request.
     */
    public String examId;//考试Id
    public LinearLayout contentLayout,emptyLayout;// 课程内容的容器，无数据时显示的容器
    /**
     * Created in initViews; after a successful 1824 reply, index 0 always holds the "全科" entry.
     */
    public List<CourseListData> courseList;
    /**
     * Reset to null by requestExamList and set by the 1680 reply; its id goes to every fragment.
     */
    public ExamByCategory examCategory;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vipcourses);

        if(TextUtils.isEmpty(getIntent().getStringExtra("CateID"))==false)
        {
            // 考试Id
            examId = getIntent().getStringExtra("CateID");
        }
        // If no extra is given, the home course's category id is used; with neither, examId stays
        // empty and loadExamOrRetry sends the user home.
        if (examId == null || examId.isEmpty()) {
            if (App.loadSelectedCategory().homeSelectCourse != null)
                examId = String.valueOf(App.loadSelectedCategory().homeSelectCourse.getCategoryId());
        }
        // initViews must run before loading, since the reply handlers use courseList and the
        // views.
        initViews();
        loadExamOrRetry();
    }

    /**
     * 处理下载的回调数据
     */
    @Override
    public void onJsonSuccess(JSONObject jsonObject, int index) {
        switch (index) {
            case 1680: // 获取本科目下的考试列表
                // A non-zero errcode skips everything and falls to break, so no course request is
                // made.
                if (jsonObject.optInt("errcode") == 0) {
                    // 考试列表
                    JSONArray exams = jsonObject.optJSONArray("industryList");
                    if (exams != null && exams.length() > 0 ) {

                        for (int i = 0; i < exams.length(); i++) {
                            // 获取考试信息
                            ExamByCategory industry = new Gson().fromJson(exams.optJSONObject(i).toString(), ExamByCategory.class);
                            // The inner loop looks for examId in this category's exams; a match
                            // sets the title and examCategory, and break leaves only the inner
                            // loop.
                            if (industry != null && industry.getExamList() != null){
                                for (int j = 0; j < industry.getExamList().size(); j++){
                                    // 如果有已选考试
                                    if (examId.equals(industry.getExamList().get(j).getId())){
                                        // 显示已选考试名称
                                        titleView.setText(industry.getExamList().get(j).getShorttitle());
                                        // 考试对象
                                        examCategory = industry;
                                        break;
                                    }
                                }
                            }

                            // The outer loop stops at the first category that holds the exam, and
                            // one message 1680 is posted.
                            if (examCategory != null){
                                // 找到已选考试所在的分类，执行下一步
                                messageHandler.obtainMessage(1680).sendToTarget();
                                break;
                            } else{
                                // 遍历完成仍未找到，使用第一个分类
                                if (i == exams.length() -1) {
                                    examCategory = new Gson().fromJson(exams.optJSONObject(0).toString(), ExamByCategory.class);
                                    messageHandler.obtainMessage(1680).sendToTarget();
                                    dismissDialogs();
                                }
                            }
                        }
                        // A non-empty exam list always returns here, so super.onJsonSuccess is not
                        // called for this index.
                        return;
                    } else { //本科目下考试列表为空
                        AppLog.logError(className, "获取数据错误：industryList为空");
                        showErrorMessage("加载数据失败~");
                    }
                }
                break;
            case 1824: // 获取本科目下的课程列表
                try {
                    if (jsonObject.optInt("errcode") == 0) {
                        // 课程列表
                        JSONArray mData = jsonObject.getJSONArray("courseList");
                        // Cleared so a reload after onActivityResult replaces the courses instead
                        // of appending to them.
                        courseList.clear();
                        for (int i = 0; i < mData.length(); i++) {
                            // 获取课程信息
                            CourseListData course = new Gson().fromJson(mData.optJSONObject(i).toString(), CourseListData.class);
                            courseList.add(course);
                        }

                        // A course titled "全科" with an empty id is put at index 0, so courseList
                        // has at least one entry after any successful reply.
                        CourseListData course = new CourseListData();
                        course.setShortTitle("全科");
                        course.setId("");
                        courseList.add(0,course);
                        messageHandler.obtainMessage(1824).sendToTarget();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            default:
                super.onJsonSuccess(jsonObject, index);
                break;
        }
    }

    /**
     * 下载数据失败回调
     */
    @Override
    public void onRequestFailed(int index) {
        // Used for any failed request: the pager and content are hidden and the empty layout is
        // shown.
        super.dismissDialogs();
        contentLayout.setVisibility(View.GONE);
        viewPager.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);
        showNetworkError();
    }

    /**
     * 拦截handler消息
     */
    @Override
    public void handleOtherMessage(Message msg) {
        switch (msg.what) {
            // The course request starts from the handler message, after the exam-list callback has
            // returned.
            case 1680: // 本科目下的考试列表返回之后，请求课程列表
                requestCourseList(examId);
                break;
            case 1824: // 课程列表返回之后，显示课程tab
                showCourseTabs();
                break;
            default:
                super.handleOtherMessage(msg);
        }
    }

    /**
     * 有examId时加载考试列表，否则提示前往首页选择考试
     */
    public final void loadExamOrRetry() {
        if (TextUtils.isEmpty(examId)) {
            showConfirmDialog("请前往首页选择考试后重试~", this::gotoHome);
        } else {
            requestExamList();
        }
    }

    /**
     * 获取本科目下的考试列表
     */
    public final void requestExamList() {
        examCategory = null;
        if (App.loadSelectedCategory().homeSelectCourse == null) {
            showConfirmDialog("请前往首页选择考试后重试~", this::gotoHome);
            return;
        }
        super.showLoading(false);
        Map<String, String> params = new HashMap<>();
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("templateId", String.valueOf(App.loadSelectedCategory().homeSelectCourse.getTemplateId()));
        doRequest(App.apiBaseUrl + "/exam/findExamByCategory", "【首页】第一步_分类别输出考试", params, 1680, true, false);
    }

    /**
     * 获取某考试下的课程列表
     */
    public void requestCourseList(String examId) {
        Map<String, String> params = new HashMap<>();
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("examId", examId);
        params.put("uid", App.loadAccount(context).getUid());
        params.put("market", App.channelName);
        params.put("type", "2");
        doRequest(App.apiBaseUrl + "/exam/findCourceByExamId", "【首页】第二步_输出考试下课程列表", params, 1824, true, false);
    }

    /**
     * 根据课程列表显示课程tab
     */
    public final void showCourseTabs() {
        if (courseList.size() > 0) {
            viewPager.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);//切换到课程视图
            // 初始化界面
            {
                fragments.clear();
                for (int i = 0; i < courseList.size(); i++) {
                    tabLayout.addTab(tabLayout.newTab().setText(courseList.get(i).getShortTitle()));
                    // Each fragment gets the category id, the exam id and that tab's course id, at
                    // the same index as its course.
                    fragments.add(CourseListFragment.newInstanceWithCourseId(examCategory.getId(),examId,courseList.get(i).getId()));
                }
                // The adapter gets both lists before it is set on the pager; setupWithViewPager
                // then links tab selection to pages.
                pagerAdapter.update(fragments, courseList);
                viewPager.setAdapter(pagerAdapter);
                tabLayout.setupWithViewPager(viewPager);
                selectFirstTab();
            }
        }

    }


    //初始化界面
    public final void initViews() {
        titleView = findViewById(R.id.title_tv);
        courseList=new ArrayList<>();
        viewPager = (ScrollableViewPager) findViewById(R.id.select_course_vp);
        contentLayout = (LinearLayout) findViewById(R.id.id_ll);
        emptyLayout = (LinearLayout) findViewById(R.id.no_data);
        tabLayout = (TabLayout) findViewById(R.id.course_exam_tab);
        pagerAdapter = new CoursePagerAdapter(getSupportFragmentManager());
        viewPager.setScanScroll(false);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            //选中时字体加粗，字体大小17sp
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
                // The custom tab view is inflated the first time a tab is selected or unselected,
                // and its text view is found by android.R.id.text1.
                if (tab.getCustomView() == null) {
                    tab.setCustomView(R.layout.custom_tab_layout_text);
                }

                TextView textView = (TextView) tab.getCustomView().findViewById(android.R.id.text1);
                // The selected tab keeps the tab layout's text colors but turns bold at 17sp.
                textView.setTextColor(tabLayout.getTabTextColors());
                textView.setTypeface(Typeface.DEFAULT_BOLD);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
                if (tab.getCustomView() == null) {
                    tab.setCustomView(R.layout.custom_tab_layout_text);
                }
                //未选中时恢复常规字体，字体大小15sp
                TextView textView = (TextView) tab.getCustomView().findViewById(android.R.id.text1);
                textView.setTypeface(Typeface.DEFAULT);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * Its signature matches the dialog button callback; it opens MainActivity with "showtag" 1.
     */
    private void gotoHome(int i, View view) {
        startActivity(new Intent(context, MainActivity.class).putExtra("showtag", 1));
    }

    /**
     * 将下标为0的按钮置为选中状态
     */
    public final void selectFirstTab() {
        // getTabAt(0) needs at least one tab; it is only called right after showCourseTabs added
        // them.
        if (tabLayout != null) {
            viewPager.setCurrentItem(0);
            tabLayout.getTabAt(0).select();
        }
    }


    /**
     * 状态栏的文字颜色设置为黑色
     */
    @Override
    public void initStatusBar() {
        super.initStatusBar();
        if (!PermissionUtil.setStatusBarLightMode(VIPCoursesActivity.this, true)) {
            PermissionUtil.setStatusBarColor(VIPCoursesActivity.this, 0x55000000);
        }
    }
    /**
     * 回调接收数据
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A request code 1 result carries a new "examId"; examId is overwritten even when the
        // extra is empty, but then nothing reloads.
        if (resultCode == RESULT_OK && requestCode == 1) {
            if (data != null){
                // 设置考试ID
                String itemExamId = data.getStringExtra("examId");
                this.examId = itemExamId;
                // 验证考试ID
                if (!TextUtils.isEmpty(itemExamId)){
                    // requestExamList resets examCategory, so the category search runs again for
                    // the new id.
                    requestExamList();
                }
            }
        }
        super.onActivityResult(requestCode,resultCode,data);
    }

}
