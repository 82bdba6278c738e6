/*
 * Shows a learning report for the exam category currently selected in the app. On creation it
 * fetches that exam's course list, joins the course ids into a comma-separated string in
 * courseIds, and then posts them with the account's session to fetch the report. The report is
 * parsed with Gson into an InterestExam, kept in the interestExam field, and bound to a list.
 * Tapping a row opens the report details screen for that course. The report request runs only
 * after the course request has finished, whether it succeeded or failed.
 */
package com.prisavan.activities.module2;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.talnono.R;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.activities.DetailsOfTheReportActivity;
import com.prisavan.activities.BaseApiActivity;
import com.prisavan.bean.InterestExam;
import com.google.gson.Gson;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.PermissionUtil;
import app.util.VolleyHttpUtil;

import app.adapter.InterestExamAdapter;

public class LearningReportBKQuetionActivity extends BaseApiActivity {

    public ListView listView;

    public String courseIds;

    public InterestExam interestExam;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.learning_report_activity_layout_bk_question);
        loadCourseList();
    }

    @Override
    public void initStatusBar() {
        super.initStatusBar();
        if (!PermissionUtil.setStatusBarLightMode(this, true)) {
            // A fixed status bar color is set only when light status bar mode could not be
            // applied.
            PermissionUtil.setStatusBarColor(this, 1426063360);
        }
    }

    /**
     * 获取本考试下所有选择的科目
     */
    public final void loadLearningReport() {
        HashMap<String, String> params = new HashMap<>();
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("uid", App.loadAccount(context).getUid());
        params.put("categoryId", "" + App.loadSelectedCategory().homeSelectCourse.getCategoryId());
        params.put("courseIds", courseIds);
        // The loading dialog opened here is closed in both the success and the error callback.
        showLoading(false);
        VolleyHttpUtil.sendPostRequest(context, className, App.baseUrl + "/myStudyCenter/findLearningReportList",
                "【学习报告】获取本考试下所有选择的科目", params, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        dismissDialogs();
                        try {
                            JSONObject object = new JSONObject(response);
                            // Only errcode 0 builds and shows the report; any other code leaves
                            // the list as it was, with no message.
                            if (object.optInt("errcode") == 0) {
                                JSONObject reportJsonObject = object.optJSONObject("interestExam");
                                interestExam = new Gson().fromJson(reportJsonObject.toString(), InterestExam.class);
                                showLearningReport(interestExam);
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
     * 获取考试下课程列表，拼接课程id后再加载学习报告
     */
    public final void loadCourseList() {
        // Preset from the selected course so a usable value remains if the course list is empty,
        // missing or fails to load.
        courseIds = App.loadSelectedCategory().homeSelectCourse.getCourseIds();
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.loadAccount(context).getUid());
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("examId", "" + App.loadSelectedCategory().homeSelectCourse.getCategoryId());
        params.put("from", "androidapp");
        VolleyHttpUtil.sendPostRequest(context, className,
                App.baseUrl + "/exam/findCourceByExamId",
                "【首页】第二步_输出考试下课程列表",
                params,
                response -> {
                    try {
                        JSONObject object = new JSONObject(response);
                        // getInt throws when errcode is absent, and the catch below then skips the
                        // report request entirely.
                        if (object.getInt("errcode") == 0) {
                            JSONArray subjectArray = object.optJSONArray("courseList");
                            if (subjectArray != null && subjectArray.length() > 0) {
                                StringBuilder ids = new StringBuilder();
                                for (int i = 0; i < subjectArray.length(); i++) {
                                    JSONObject courseObj = (JSONObject) subjectArray.get(i);
                                    ids.append(courseObj.optString("id"));
                                    ids.append(",");
                                }
                                // Removes the trailing comma left by the loop, e.g. ids 12 and 15
                                // give "12,15," and then "12,15".
                                if (ids.length() > 0) {
                                    ids.replace(ids.length() - 1, ids.length(), "");
                                }
                                courseIds = ids.toString();
                            }
                            // Runs even when the course list was empty, using the preset
                            // courseIds.
                            loadLearningReport();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                },
                error -> {
                    // A network failure still loads the report, using the preset courseIds.
                    loadLearningReport();
                });
    }

    /**
     * 设置listview
     */
    public final void showLearningReport(InterestExam interestExam) {
        listView = findViewById(R.id.learning_report_lv);
        // The no-data view replaces the list whenever the adapter reports no rows.
        listView.setEmptyView(findViewById(R.id.no_data));
        InterestExamAdapter adapter = new InterestExamAdapter(context, interestExam);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(LearningReportBKQuetionActivity.this, DetailsOfTheReportActivity.class);
                // The row position is used directly as an index into the course list, so the
                // adapter's rows are expected to follow that list's order.
                intent.putExtra("courseId", interestExam.getCourseList().get(position).getId());
                intent.putExtra("coursetitle", interestExam.getCourseList().get(position).getTitle());
                startActivity(intent);
            }
        });
    }
}
