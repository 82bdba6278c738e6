/*
 * A screen that lists the courses of one exam and lets the user pick one. onCreate reads the exam
 * id, the current course as JSON and the source page, builds the list and binds clicks, then calls
 * loadCourses. Without an exam id, loadCourses takes the cached course data from the selected
 * category. Otherwise it posts to /exam/findCourceByExamId and parses the reply. Both paths end by
 * sending message 1824 to courseHandler, which shows the exam title and marks the current course.
 * Picking a different course stores it in several places and returns it with the exam id as
 * RESULT_OK.
 */
package com.prisavan.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.bean.HomeSelectCourse;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.AppLog;
import app.util.NetworkUtils2;
import app.util.PermissionUtil;
import app.util.PrefsStore;
import app.util.VolleyHttpUtil;

import app.adapter.ChooseSubItemAdapter;

public class ChooseStudySubjectActivity extends BaseApiActivity {
    // 考试ID
    public String examId;
    public String examTitle;
    public LinearLayout examNameLayout;
    public TextView examNameText;
    public TextView switchExamText;
    public RecyclerView courseRecycler;
    public ChooseSubItemAdapter courseAdapter;
    public HomeSelectCourse.CourseListBean selectedCourse;
    public PrefsStore userPrefs;
    public HomeSelectCourse courseInfo;
    public String sourcePage; //判断从哪个页面跳转过来
    /**
     * Created with no Looper argument while the activity is being constructed, so it runs
     * handleMessage on the main thread, where the views can be touched.
     */
    @SuppressLint("HandlerLeak")
    public Handler courseHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // 1824 is the only message code handled, and both loading paths send it.
            if (msg.what == 1824) {
                if (courseInfo != null) {
                    examNameText.setText(courseInfo.getExamTitle());
                    int index = -1;
                    if (courseInfo.getCourseList() != null && courseInfo.getCourseList().size() > 0) {
                        // selectedCourse must be non-null here. The loop does not break, so the
                        // last match wins. For ids [a, b, c] with b selected, index becomes 1 and
                        // selectedCourse becomes the list's own b. With no match, index stays -1.
                        for (int i = 0; i < courseInfo.getCourseList().size(); i++) {
                            if (selectedCourse.getId().equals(courseInfo.getCourseList().get(i).getId())) {
                                index = i;
                                selectedCourse = courseInfo.getCourseList().get(i);
                            }
                        }
                        courseAdapter.updateData(courseInfo.getCourseList(), index, selectedCourse.getId());
                    } else {
                        showConfirmDialog(getString(cn.talnono.R.string.unknown_error), (library, which) -> {
                            finish();
                        });
                    }
                }
            }
        }
    };
    private void parseCourseResponse(String response){
        // Runs first so the loading dialog closes on every path below.
        dismissDialogs();
        try {
            JSONObject object = new JSONObject(response);
            // A missing errcode reads as 0 and is handled as success. On a non-zero errcode, or
            // when parsing fails, the error dialog closes the screen, as for an empty list.
            if (object.optInt("errcode") == 0) {
                examTitle = object.optString("examTitle");
                Gson gson = new Gson();
                // The whole reply, not only the course list, is mapped onto HomeSelectCourse,
                // which the handler then reads for the exam title.
                courseInfo = gson.fromJson(object.toString(), HomeSelectCourse.class);
                courseHandler.sendEmptyMessage(1824);
            } else {
                AppLog.e("VolleyHttpUtil", object.optString("errmsg"));
                showConfirmDialog(getString(cn.talnono.R.string.unknown_error), (library, which) -> {
                    finish();
                });
            }
        } catch (JSONException exception) {
            exception.printStackTrace();
            showConfirmDialog(getString(cn.talnono.R.string.unknown_error), (library, which) -> {
                finish();
            });
        }
    }

    private void onCourseListError(VolleyError error) {
        // A network failure only shows a toast, so the list stays as it was.
        BaseApiActivity.toastNetworkError(context);
    }

    private void onSwitchExamClick(View v) {
        // Without a network, only a toast is shown and no screen is opened.
        if (NetworkUtils2.isNetworkAvailable(this)) {
            Intent intent = new Intent(this, SelectExaminActivity.class);
            intent.putExtra("examId", examId);
            intent.putExtra("IsMyCourseNew", true);
            startActivity(intent);
        } else {
            showToast(cn.talnono.R.string.network_error);
        }
    }
    private void onCourseSelected(View v, int position, HomeSelectCourse.CourseListBean course) {
        // Picking the course that is already current closes the screen without calling setResult,
        // so the caller gets RESULT_CANCELED.
        if (course.getId().equals(selectedCourse.getId())) {
            finish();
            return;
        }
        courseAdapter.setSelectedPosition(position);
        // The new course is stored in the in-memory category, MainActivity.selectedCourseBean and the per-user
        // preferences, so all three stay in step before the result is returned.
        App.loadSelectedCategory().firstCourse = course;
        selectedCourse = course;
        MainActivity.selectedCourseBean = course;
        PrefsStore.PrefsEditor editor = userPrefs.edit();
        // Saved as JSON under "default_course" in the per-user store opened in onCreate.
        editor.putString("default_course", new Gson().toJson(selectedCourse));
        editor.apply();
        App.enableLog = true;
        App.forceUpdate = false;
        Intent intent = new Intent();
        // examId may be null here when the list came from the cached category.
        intent.putExtra("courseListBean",new Gson().toJson(course));
        intent.putExtra("examId",examId);
        setResult(RESULT_OK, intent);
        finish();
    }
    public final void requestCourseList(String examId) {
        Map<String, String> map = new HashMap<>();
        // The session id and uid come from the stored account, and "market" carries the app's
        // channel name.
        map.put("sessionid", App.loadAccount(context).getSessionid());
        map.put("examId", examId);
        map.put("uid", App.loadAccount(context).getUid());
        map.put("market", App.channelName);
        VolleyHttpUtil.sendPostRequest(context,
                className,
                App.apiBaseUrl + "/exam/findCourceByExamId",
                "【首页】第二步_输出考试下课程列表",
                map,
                response -> parseCourseResponse(response),
                error -> onCourseListError(error));
    }

    public final void loadCourses() {
        // A null or empty exam id skips the network and uses the category's cached
        // homeSelectCourse.
        if (examId == null || examId.isEmpty()) {
            courseInfo = App.loadSelectedCategory().homeSelectCourse;
            courseHandler.sendEmptyMessage(1824);
        } else {
            requestCourseList(examId);
        }
    }

    public final void bindListeners() {
        switchExamText.setOnClickListener(v -> onSwitchExamClick(v));
        courseAdapter.setOnItemClickListener((v, position, course) -> onCourseSelected(v, position, course));

    }

    public final void initViews() {
        examNameLayout = findViewById(cn.talnono.R.id.cur_examname_ll);
        examNameText = findViewById(cn.talnono.R.id.cur_examname_tv);
        switchExamText = findViewById(cn.talnono.R.id.switch_exam_tv);
        courseRecycler = findViewById(cn.talnono.R.id.choose_sub_rv);
        courseRecycler.setLayoutManager(new LinearLayoutManager(this));
        courseAdapter = new ChooseSubItemAdapter();
        courseRecycler.setAdapter(courseAdapter);

        // The exam switch link is hidden, so onSwitchExamClick runs only if something shows it
        // again.
        switchExamText.setVisibility(View.GONE);
    }

    @Override
    public void initStatusBar() {
        super.initStatusBar();
        // If light status bar mode cannot be set, a fixed translucent status bar colour is used
        // instead.
        if (!PermissionUtil.setStatusBarLightMode(this, true)) {
            PermissionUtil.setStatusBarColor(this, 0x55000000);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(cn.talnono.R.layout.act_choose_study_sub);
        // Preferences are kept in a separate store per user, named "user_" plus the account uid.
        userPrefs = new PrefsStore(context, "user_" + App.loadAccount(ChooseStudySubjectActivity.this).getUid(), Context.MODE_PRIVATE);

        if (getIntent() != null) {
            examId = getIntent().getStringExtra("examId");
            // If "courseListBean" is missing, Gson returns null for a null string, leaving
            // selectedCourse null.
            selectedCourse = new Gson().fromJson(getIntent().getStringExtra("courseListBean"),HomeSelectCourse.CourseListBean.class);
            sourcePage = getIntent().getStringExtra("whereComeFrom");
        }
        // initViews must run first, because bindListeners and the handler that loadCourses
        // triggers both use the views and the adapter it creates.
        initViews();
        bindListeners();
        loadCourses();
    }
}
