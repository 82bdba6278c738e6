/*
 * Shows the sections of one purchased course and sends a tap on a section to the matching screen.
 * The course arrives as JSON in the "course" intent extra and is parsed in onCreate before
 * initViews, which needs its name. Each onResume posts request 65552. handleResponse rebuilds
 * courseDetailList from the "courseList" array and sends message 1, and handleOtherMessage then
 * shows either the list or the tips layout. A tap first writes this course into the shared
 * selected-category state held by App. It then picks a video screen, a module screen, a hot-paper
 * screen or a renew dialog from the section's type, title and end time.
 */
package com.prisavan.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.talnono.R;

import com.prisavan.App;
import com.prisavan.bean.HomeSelectCourse;
import com.prisavan.bean.MyCourse;
import com.prisavan.bean.MyCourseDetail;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.dialog.CustomDialog;

import org.json.JSONArray;
import org.json.JSONObject;

import app.util.PermissionUtil;
import app.util.AppUtils;
import app.util.CourseEntry;

import app.adapter.CourseListAdapter;

/**
 * 我的课程详情页
 */
public class MyCourseDetailActivity extends BaseApiActivity {
    public TextView titleTextView;
    /**
     * Shared by the response handler, the adapter refresh and the click handler; item positions
     * from the adapter index straight into this list.
     */
    public List<MyCourseDetail> courseDetailList = new ArrayList<>();
    public CourseListAdapter courseAdapter;
    public RecyclerView courseRecyclerView;
    public RelativeLayout tipsLayout;
    /**
     * Parsed from the launching intent; requests and clicks read its course id, name, category id
     * and unit flag, so it must be set before any of them run.
     */
    public MyCourse myCourse;

    /**
     * 我的课程详情
     */
    public void loadCourseDetails(boolean needProgress) {
        // The request id 65552 passed below is the one handleResponse switches on; needProgress is
        // forwarded to doRequest unchanged.
        HashMap<String, String> params = new HashMap<>(16);
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("uid", App.loadAccount(context).getUid());
        params.put("market", App.channelName);
        params.put("courseId", myCourse.getCourseId());
        doRequest(App.baseUrl + "/myStudyCenter/findMyCourseDetail",
                "【我的课程】我的课程详情", params, 65552, needProgress, true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on each return to the foreground, so the list also refreshes after coming back
        // from a screen that a tap opened.
        refreshData();
    }

    @Override
    public void handleOtherMessage(Message msg) {
        switch (msg.what) {
            case 1:
                // An empty list, whether from an empty array or a non-zero errcode, hides the list
                // and shows the tips layout instead.
                if (courseDetailList.size() > 0) {
                    courseRecyclerView.setVisibility(View.VISIBLE);
                    courseAdapter.replaceCourses(courseDetailList);
                    tipsLayout.setVisibility(View.GONE);
                } else {
                    courseRecyclerView.setVisibility(View.GONE);
                    tipsLayout.setVisibility(View.VISIBLE);
                }
                break;
            default:
                break;
        }
    }

    public void refreshData() {
        loadCourseDetails(true);
    }

    public final void initViews() {
        tipsLayout = (RelativeLayout) findViewById(R.id.tips_ll);
        titleTextView = (TextView) findViewById(R.id.title_tv);
        // Requires myCourse to be parsed already, which onCreate ensures by calling this after
        // reading the intent extra.
        titleTextView.setText(myCourse.getCourseName());
        courseRecyclerView = (RecyclerView) findViewById(R.id.my_course_detail_rv);
        courseAdapter = new CourseListAdapter(context);
        courseRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        courseRecyclerView.setAdapter(courseAdapter);

        courseAdapter.setOnItemClickListener(this::onCourseItemClick);
    }

    private void onCourseItemClick(int position) {
        // position comes from the adapter, which was given courseDetailList, so the index matches
        // this list.
        MyCourseDetail myCourseDetail = courseDetailList.get(position);
        HomeSelectCourse.CourseListBean courseListBean = new HomeSelectCourse.CourseListBean();
        List courseList = new ArrayList<>();
        courseListBean.setId(myCourse.getCourseId());
        courseListBean.setTitle(myCourse.getCourseName());
        courseList.add(courseListBean);
        // These writes replace the shared selected course with this one before any screen opens,
        // so code reading App.loadSelectedCategory() sees it; parseInt throws
        // NumberFormatException if categoryId or isShowUnit is not an integer string.
        App.loadSelectedCategory().homeSelectCourse.setCourseList(courseList);
        App.loadSelectedCategory().homeSelectCourse.setCategoryId(Integer.parseInt(myCourse.getCategoryId()));
        App.loadSelectedCategory().homeSelectCourse.setIsShowUnit(Integer.parseInt(myCourse.getIsShowUnit()));
        App.loadSelectedCategory().homeSelectCourse.setExamTitle(myCourse.getExamTitle());
        App.loadSelectedCategory().firstCourse.setId(myCourse.getCourseId());
        App.loadSelectedCategory().firstCourse.setTitle(myCourse.getCourseName());
        // A positive value is treated as time left on the section; zero or below sends non-video
        // sections to the renew dialog.
        long timeLimitClose = AppUtils.durationMillis(AppUtils.nowDateTime(),
                myCourseDetail.getEndTime());
        // Video goods open the player whatever their end time.
        if (myCourseDetail.getType().equals("videogoods")) {
            Intent intent = new Intent(this, PlayIntensiveLectureVideoActivityNew.class);
            intent.putExtra("videoProductID", myCourseDetail.getMemberSystemId());
            intent.putExtra("courseId", myCourse.getCourseId());
            intent.putExtra("module", myCourseDetail.getModule());
            startActivity(intent);
        } else if (myCourseDetail.getTitle().contains("章节课") && timeLimitClose > 0) {
            // Chapter-course sections still in time pass a comma-joined
            // "categoryId,examTitle,module" string with mode 4, for example "12,Finance,3" for
            // category 12, exam title Finance and module 3.
            SelectSubjectActivity.uploadInterestCourses(context, courseList,
                    myCourse.getCategoryId() + "," + myCourse.getExamTitle() + "," +
                            myCourseDetail.getModule(), 4, Integer.parseInt(myCourse.getIsShowUnit()));
        } else {
            // All other sections record the course with mode 2 first, then branch on the remaining
            // time and the title.
            SelectSubjectActivity.uploadInterestCourses(context, courseList,
                    myCourse.getCategoryId(), 2, 0);
            if (timeLimitClose <= 0) {
                // Expired section: the dialog's cancel button only closes it, and its renew button
                // goes to openSelectServices.
                View contentView = View.inflate(context, R.layout.act_mycourse_dialog, null);
                CustomDialog customDialog = new CustomDialog(context, 0, 0, contentView, R.style.MyDialogStyle);
                customDialog.show();
                customDialog.findViewById(R.id.cancel_tv).setOnClickListener(v -> dismissDialog(customDialog, v));
                customDialog.findViewById(R.id.renew_tv).setOnClickListener(v ->
                        openSelectServices(myCourseDetail, courseList, courseListBean, customDialog, v));
            } else if (myCourseDetail.getTitle().contains("热门试卷")) {
                context.startActivity(new Intent(context, HotPaperActivity.class).putExtra("courseId", myCourse.getCourseId()));
            } else {
                // module must parse as an integer; CourseEntry receives the same comma-joined
                // string as the chapter-course case before openModule.
                CourseEntry course = new CourseEntry(Integer.parseInt(myCourseDetail.getModule()),
                        myCourseDetail.getTitle(), (BaseApiActivity) context);
                course.setCourseId(myCourse.getCourseId());
                course.setCourseData(courseList, myCourse.getCategoryId() + "," +
                        myCourse.getExamTitle() + "," + myCourseDetail.getModule(), Integer.parseInt(myCourse.getIsShowUnit()));
                course.openModule();
            }
        }
    }

    public static void dismissDialog(CustomDialog customDialog, View v) {
        customDialog.dismiss();
    }

    /**
     * Called from the renew button; passes fromid with module, memberSystemid and courseId as
     * extras to SelectServicesActivity.
     */
    private void openSelectServices(MyCourseDetail myCourseDetail, List courseList, HomeSelectCourse.CourseListBean courseListBean, CustomDialog customDialog, View v) {
        Intent intent = new Intent();
        int fromid = 1;
        // Chapter-course titles re-record the course with mode 1 through uploadInterestCourses.
        if (myCourseDetail.getTitle().contains("章节课")) {
            SelectSubjectActivity.uploadInterestCourses(context, courseList,
                    myCourse.getCategoryId(), 1, Integer.parseInt(myCourse.getIsShowUnit()));
        } else {
            // 考前押题沿用 fromid 1
            if (!myCourseDetail.getTitle().contains("考前押题")) {
                // Example: a title containing 高频题库 gives fromid 3 plus highBuy true, 高频考点 gives
                // fromid 3 without highBuy, and a title matching none of the checks gives fromid 2
                // with upcoursetag 1.
                if (myCourseDetail.getTitle().contains("高频题库") ||
                        myCourseDetail.getTitle().contains("高频考点") || myCourseDetail.getTitle().contains("高频易错")) {
                    fromid = 3;
                    if (myCourseDetail.getTitle().contains("高频题库")) {
                        intent.putExtra("highBuy", true);
                    }
                } else if (myCourseDetail.getTitle().contains("章节课")) {
                    SelectSubjectActivity.uploadInterestCourses(context, courseList,
                            myCourse.getCategoryId(), 1, Integer.parseInt(myCourse.getIsShowUnit()));
                    fromid = 0;
                } else {
                    fromid = 2;
                    intent.putExtra("upcoursetag", 1);
                }
            }
            intent.putExtra("module", myCourseDetail.getModule());
            intent.putExtra("memberSystemid", myCourseDetail.getMemberSystemId());
            intent.putExtra("fromid", fromid);
            intent.putExtra("courseId", courseListBean.getId());
            intent.setClass(context, SelectServicesActivity.class);
            context.startActivity(intent);
            // Closes the renew dialog once the services screen has been started.
            customDialog.dismiss();
        }
    }

    @Override
    public void initStatusBar() {
        super.initStatusBar();
        // Falls back to a translucent black status bar when light mode cannot be set.
        if (!PermissionUtil.setStatusBarLightMode(this, true))
            PermissionUtil.setStatusBarColor(this, 0x55000000);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.com_my_course_detail_layout);
        // Gson maps the "course" extra onto MyCourse; this must come before initViews and the
        // first onResume request, both of which read myCourse.
        myCourse = new Gson().fromJson(getIntent().getStringExtra("course"), MyCourse.class);
        initViews();
    }

    @Override
    public void handleResponse(String result, int requestID, Object param) throws Exception {
        switch (requestID) {
            case 65552:
                // Cleared before parsing, so a non-zero errcode or an empty array leaves no old
                // rows behind.
                courseDetailList.clear();
                JSONObject jsonRestful = new JSONObject(result);
                // optInt returns 0 when errcode is absent, so a response without it is handled as
                // success.
                int errorcode = jsonRestful.optInt("errcode");
                if (errorcode == 0) {
                    JSONArray dataArray = jsonRestful.optJSONArray("courseList");
                    if (dataArray != null && dataArray.length() > 0) {
                        MyCourseDetail courseInfo;
                        int size = dataArray.length();
                        for (int i = 0; i < size; i++) {
                            // Each array element is turned back into a string and parsed by Gson
                            // into one MyCourseDetail, keeping server order.
                            courseInfo = new Gson().fromJson(dataArray.get(i).toString(), MyCourseDetail.class);
                            courseDetailList.add(courseInfo);
                        }
                    } else {
                        courseDetailList.clear();
                    }
                }
                // Sent once parsing finishes, whether or not errcode was 0, so the screen switches
                // to the list or the tips.
                messageHandler.sendEmptyMessage(1);
                break;
        }
    }
}
