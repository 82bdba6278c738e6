/*
 * Shows a learning report for the selected exam category. loadCourses first takes the saved course
 * ids from the selected category, then asks the server for the exam's course list. On success,
 * parseCourseIds replaces courseIds with the returned ids joined by commas and calls
 * requestLearningReport. If the course-list request fails, the saved ids are sent instead.
 * requestLearningReport posts the ids with the category id, maps the interestExam object onto
 * InterestExam and builds the list, where a tap opens DetailsOfTheReportActivity for that course.
 */
package com.prisavan.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.bean.InterestExam;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.adapter.LearningReportAdapter;
import cn.talnono.R;
import app.util.PermissionUtil;
import app.util.VolleyHttpUtil;

public class LearningReportActivity extends BaseApiActivity{

    public ListView listView;
    public InterestExam interestExam;
    /**
     * Comma-separated ids sent as "courseIds". They are set from the saved category in loadCourses
     * and overwritten only by a non-empty server list.
     */
    public String courseIds;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.learning_report_activity_layout);
        loadCourses();
    }

    /**
     * 解析考试下课程
     * @param response 课程列表
     */
    private void parseCourseIds(String response){
        try {
            JSONObject json = new JSONObject(response);
            // getInt throws when errcode is missing, which lands in the catch and sends no report
            // request; a non-zero errcode also sends none.
            if (json.getInt("errcode") == 0) {
                JSONArray courses = json.optJSONArray("courseList");
                if (courses != null && courses.length() > 0) {
                    StringBuilder sb = new StringBuilder();
                    for (int i = 0; i < courses.length(); i++) {
                        sb.append(((JSONObject) courses.get(i)).optString("id"));
                        sb.append(",");
                    }
                    // Drops the trailing comma: ids 12 and 15 build "12,15," and then "12,15".
                    if (sb.length() > 0) {
                        sb.replace(sb.length() - 1, sb.length(), "");
                    }
                    courseIds= sb.toString();
                }
                // Runs even when the course list is empty, in which case the ids saved in
                // loadCourses are sent.
                requestLearningReport();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取学习报告
     */
    public final void requestLearningReport() {
        Map<String, String> params = new HashMap<>();
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("uid", App.loadAccount(context).getUid());
        params.put("categoryId", App.loadSelectedCategory().homeSelectCourse.getCategoryId()+"");
        params.put("courseIds", courseIds);
        // This loading dialog is closed in both the response listener and the error listener.
        showLoading(false);
        VolleyHttpUtil.sendPostRequest(context, className, App.baseUrl + "/myStudyCenter/findLearningReportList",
                "【学习报告】获取本考试下所有选择的科目",
                params, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String str) {
                        dismissDialogs();
                        try{
                            JSONObject json = new JSONObject(str);
                            int errcode = json.optInt("errcode");
                            if (errcode==0) {
                                // A success response without interestExam shows no course list.
                                JSONObject reports=json.optJSONObject("interestExam");
                                if (reports != null) {
                               interestExam=new Gson().fromJson(reports.toString(),InterestExam.class);
                                showCourseList(interestExam);
                                }
                            }
                        }catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError arg0) {
                        dismissDialogs();
                        showToast(R.string.network_error);
                    }
                });
    }

    public final void loadCourses() {
        // Set before the request so that requestLearningReport has ids to send if the course-list
        // request fails.
        courseIds= App.loadSelectedCategory().homeSelectCourse.getCourseIds();
        Map<String, String> map=new HashMap<>();
        map.put("uid", App.loadAccount(context).getUid());
        map.put("sessionid", App.loadAccount(context).getSessionid());
        map.put("examId",""+ App.loadSelectedCategory().homeSelectCourse.getCategoryId());
        map.put("from","androidapp");
        VolleyHttpUtil.sendPostRequest(context, className, App.baseUrl + "/exam/findCourceByExamId",
                "【首页】第二步_输出考试下课程列表", map, response -> parseCourseIds(response), error -> onCourseListError(error));
    }

    public final void showCourseList(InterestExam report) {
        // The view is looked up here rather than in onCreate, so listView stays null until a
        // report arrives.
        listView=findViewById(R.id.learning_report_lv);
        listView.setEmptyView(findViewById(R.id.no_data));
        final LearningReportAdapter adapter=new LearningReportAdapter(context, report);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                Intent intent=new Intent(LearningReportActivity.this,DetailsOfTheReportActivity.class);
                // Row position arg2 is used unchanged as the index into getCourseList.
                intent.putExtra("courseId",report.getCourseList().get(arg2).getId());
                intent.putExtra("coursetitle",report.getCourseList().get(arg2).getTitle());
                startActivity(intent);
            }
        });

    }

	@Override
    public void initStatusBar() {
        super.initStatusBar();
        // When light status-bar mode cannot be set, a fixed colour value is applied instead.
        if (!PermissionUtil.setStatusBarLightMode(this,true)) {
            PermissionUtil.setStatusBarColor(this,1426063360);
        }
    }

    private void onCourseListError(VolleyError error) {
        //课程列表加载失败时，使用已保存的课程ID直接请求学习报告
        requestLearningReport();
    }
}
