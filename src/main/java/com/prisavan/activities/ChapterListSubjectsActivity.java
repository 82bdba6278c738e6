/*
 * Lists the subject chapters of one exam category and opens the chapter lesson screen for a course
 * picked from that list. Startup resolves the category id, sets up the RecyclerView and its click
 * callback, then requests the chapters. Parsed chapters reach the adapter through messageHandler
 * as message 1578800. A click stores the course id and requests the category's course list; that
 * reply is kept in homeSelectCourse and posted as message 1824, whose handler starts
 * ChapterLessonActivity for the matching course. If either request fails, a network error toast is
 * shown.
 */
package com.prisavan.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.bean.ChapterStudyInfo;
import com.prisavan.bean.HomeSelectCourse;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.adapter.ChapterListAdapter3;
import cn.talnono.R;
import app.util.AppLog;
import app.util.PermissionUtil;
import app.util.VolleyHttpUtil;

public class ChapterListSubjectsActivity extends BaseApiActivity {
    public String courseId;
    public String categoryId;
    public RecyclerView subjectsRecyclerView;
    /**
     * Each chapter reply appends to it and it is never cleared; loadChapterList runs once, from
     * onCreate.
     */
    public List<ChapterStudyInfo> chapterInfos = new ArrayList<ChapterStudyInfo>();
    public ChapterListAdapter3 chapterAdapter;
    /**
     * Set from the course list reply and read by the 1824 handler.
     */
    public HomeSelectCourse homeSelectCourse;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chapter_list_subject);
        readCategoryId(getIntent());
        initRecyclerView();
        bindChapterClick();
        loadData();
    }

    public final void loadData() {
        loadChapterList();
    }

    /**
     * Fetches every course of categoryId, not just the clicked one; the 1824 handler later picks
     * the match by courseId.
     */
    public final void loadCourseList() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("sessionid",
                App.loadAccount(this).getSessionid());
        params.put("examId", categoryId);
        params.put("uid", App.loadAccount(this).getUid());
        params.put("type", "1");
        params.put("market", App.channelName);
        VolleyHttpUtil.sendPostRequest(this, this.getClass().getSimpleName(),
                App.apiBaseUrl + "/exam/findCourceByExamId", "【首页】第二步_输出考试下课程列表",
                params, response -> parseCourseList(response), error -> onCourseLoadError(error));
    }

    /**
     * Only errcode 0 is used: the parsed object gets the numeric category id before message 1824
     * is sent. Any other errcode is only logged, so nothing opens, and malformed JSON toasts the
     * network error.
     */
    private void parseCourseList(String response) {
        try {
            JSONObject result = new JSONObject(response);
            if (result.optInt("errcode") == 0) {
                Gson gson = new Gson();
                homeSelectCourse = gson.fromJson(result.toString(),
                        HomeSelectCourse.class);
                if (homeSelectCourse != null) {
                    homeSelectCourse.setCategoryId(Integer.valueOf(categoryId));
                    homeSelectCourse.getCourseList().size();
                    messageHandler.sendEmptyMessage(1824);
                }
            } else {
                AppLog.info("VolleyHttpUtil", result.optString("errmsg"));
            }

        } catch (JSONException e) {
            e.printStackTrace();
            toastNetworkError(context);
        }
    }

    /**
     * A missing or empty extra falls back to the category of App's home-selected course, turned
     * into a string.
     */
    public final void readCategoryId(Intent intent) {
        categoryId = intent.getStringExtra("categoryId");
        if (TextUtils.isEmpty(categoryId)) {
            categoryId = "" + App.getInstance().homeSelectCourse.getCategoryId();
        }
    }

    public final void loadChapterList() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid", App.loadAccount(context).getUid());
        params.put("sessionid",
                App.loadAccount(context).getSessionid());
        params.put("market", App.channelName);
        params.put("categoryId", categoryId);
        params.put("from", "androidapp");
        VolleyHttpUtil.sendPostRequest(context, context.getClass().getSimpleName(),
                App.apiBaseUrl + "/index/getUnitByCategory", "章节课/根据考试获取科目章节课信息",
                params, response -> parseChapterList(response), error -> onChapterLoadError(error));
    }

    /**
     * Each non-null parsed entry is added, and the adapter is updated only when at least one
     * chapter exists, so an empty or non-zero errcode reply leaves the list as it was.
     */
    private void parseChapterList(String response) {
        try {
            JSONObject result = new JSONObject(response);
            if (result.optInt("errcode") == 0) {
                JSONArray array = result.optJSONArray("list");
                for (int i = 0; i < array.length(); i++) {
                    Gson gson = new Gson();
                    ChapterStudyInfo info = gson.fromJson(array.get(i).toString(), ChapterStudyInfo.class);
                    if (info != null) {
                        chapterInfos.add(info);
                    }
                }
            }
            if (chapterInfos.size() > 0) {
                messageHandler.sendEmptyMessage(1578800);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public final void initRecyclerView() {
        subjectsRecyclerView = findViewById(R.id.subjects_list_rv);
        subjectsRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        chapterAdapter = new ChapterListAdapter3();
        subjectsRecyclerView.setAdapter(chapterAdapter);
    }

    public final void bindChapterClick() {
        // The callback's second argument is the course id of the tapped item.
        chapterAdapter.setClickListener((v, vId) -> onCourseSelected(v, vId));
    }

    /**
     * courseId must be stored before the request because the 1824 handler compares each course
     * against it.
     */
    private void onCourseSelected(View v, String courseId) {
        this.courseId = courseId;
        loadCourseList();
    }

    @Override
    public void handleOtherMessage(Message msg) {
        super.handleOtherMessage(msg);
        switch (msg.what) {
            // Starts ChapterLessonActivity for each course whose id equals the clicked one,
            // passing the category, the course id and the course bean serialized with Gson; when
            // no course matches, nothing opens.
            case 1824:
                //打开所选课程的章节课页面
                for (int i = 0; i < homeSelectCourse.getCourseList().size(); i++) {
                    HomeSelectCourse.CourseListBean bean = homeSelectCourse.getCourseList().get(i);
                    if (courseId.equals(bean.getId())) {
                        Intent intent = new Intent(this, ChapterLessonActivity.class);
                        intent.putExtra("categoryId", categoryId);
                        intent.putExtra("courseId", courseId);
                        Gson gson = new Gson();
                        intent.putExtra("courseListBean", gson.toJson(bean));
                        ChapterListSubjectsActivity.this.startActivity(intent);
                    }
                }
                break;
            case 1578800:
                chapterAdapter.setChapters(chapterInfos);
                break;
        }
    }

    private void onCourseLoadError(VolleyError error) {
        toastNetworkError(context);
    }

    private void onChapterLoadError(VolleyError error) {
        toastNetworkError(context);
    }

    @Override
    public void initStatusBar() {
        super.initStatusBar();
        // Falls back to a fixed status bar color when light status bar mode cannot be set.
        if (!PermissionUtil.setStatusBarLightMode(this, true)) {
            PermissionUtil.setStatusBarColor(this, 1426063360);
        }
    }
}
