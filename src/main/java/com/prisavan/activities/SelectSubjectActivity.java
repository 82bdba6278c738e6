/*
 * Lets the user choose one or more courses for an exam, saves the choice and reports it to the
 * server before opening MainActivity. onCreate reads the examinid, isClass and isShowUnit extras
 * and calls loadCourses. The parsed reply comes back to handleOtherMessage as message 1824, which
 * stores it in the static homeSelectCourse and builds the list in showCourses. Tapping a row
 * toggles it in selectedCourses. The OK button removes duplicates, writes the exam and first
 * course to preferences, and calls uploadInterestCourses. That method chooses the MainActivity
 * extras from examType and isShowUnit, either directly or after the server accepts the upload. The
 * static homeSelectCourse is shared between the message handler, onClick and
 * uploadInterestCourses.
 */
package com.prisavan.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.prisavan.App;
import com.prisavan.bean.BuyedCategory;
import com.prisavan.bean.HomeSelectCourse;
import com.prisavan.view.MyRecycleView;
import com.prisavan.view.MyScrollView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.talnono.R;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.AppLog;
import app.util.DensityUtil2;
import app.util.PermissionUtil;
import app.util.PrefsStore;
import app.util.VolleyHttpUtil;

import adapter.CourseAdapter;

public class SelectSubjectActivity extends BaseApiActivity implements View.OnClickListener {
    /**
     * This may be replaced by courseList itself in showCourses, so later toggles then change the
     * saved category's own list.
     */
    public List<HomeSelectCourse.CourseListBean> selectedCourses = new ArrayList<>();
    /**
     * Holds the course list of the saved category when one exists, and is used to preselect
     * courses for the same exam.
     */
    public List<HomeSelectCourse.CourseListBean> courseList = new ArrayList<>();
    public String examId;
    public int examIsClass;
    public MyRecycleView courseRecycler;
    /**
     * This is static and shared across instances. It is set on a successful load, or replaced in
     * uploadInterestCourses when examType is 4, and it is saved and sent to MainActivity as JSON.
     */
    public static HomeSelectCourse homeSelectCourse = null;
    public CourseAdapter courseAdapter;
    public TextView okTv;
    public int isShowUnit;
    public MyScrollView scrollView;
    public TextView titleTv;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.com_select_corse_layout);
        Intent intent = getIntent();
        examId = intent.getStringExtra("examinid");
        examIsClass = intent.getIntExtra("isClass", 0);
        isShowUnit = intent.getIntExtra("isShowUnit", 0);
        // The request is started before courseList is filled below. showCourses reads courseList
        // only later, when the reply message is handled.
        loadCourses(context, messageHandler, examId);

        if ( App.loadSelectedCategory().homeSelectCourse!=null){
            if (App.loadSelectedCategory().homeSelectCourse.getCourseList() != null){
                courseList = App.loadSelectedCategory().homeSelectCourse.getCourseList();
            }
        }
        App.enableCrashReport = true;
    }

    /**
     * This is static, so it can be called without this activity. On success it posts message 1824
     * with the parsed course data. The part of categoryId before any comma must be numeric. Otherwise Integer.valueOf throws
     * NumberFormatException, which the JSONException catch does not handle.
     */
    public static void loadCourses(final Context context, final Handler messageHandler, final String categoryId) {
        Map<String, String> param = new HashMap<>();
        // 请求参数
        param.put("sessionid", App.loadAccount(context).getSessionid());
        // The examId is sent as given, including any comma-separated parts. Only the part before
        // the first comma is parsed back into the category id.
        param.put("examId", categoryId);
        param.put("uid", App.loadAccount(context).getUid());
        param.put("type", "1");
        param.put("market", App.channelName);
        VolleyHttpUtil.sendPostRequest(context, context.getClass().getSimpleName(), App.baseUrl + "/exam/findCourceByExamId", "【首页】第二步_输出考试下课程列表", param,
                response -> {
                    JSONObject jb;
                    try {
                        jb = new JSONObject(response);
                        int code = jb.optInt("errcode");
                        // shortTitle is read from the top level of the reply and stored
                        // separately, in addition to whatever Gson maps.
                        String shortTitle = jb.optString("shortTitle");
                        if (code == 0) {
                            HomeSelectCourse homeSelectCourse = new Gson().fromJson(jb.toString(), HomeSelectCourse.class);
                            // For example, a categoryId of "12,Math,3" becomes category id 12.
                            homeSelectCourse.setCategoryId(Integer.valueOf(categoryId.split(",")[0]));
                            homeSelectCourse.setExamShortTitle(shortTitle);
                            messageHandler.obtainMessage(1824, homeSelectCourse).sendToTarget();
                        } else {
                            // A nonzero errcode only logs errmsg and posts no message, so the
                            // screen gets no list and no dialog.
                            AppLog.info("VolleyHttpUtil", jb.optString("errmsg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                },
                error -> {
                    // A network failure shows only a toast; no 1824 message is posted.
                    BaseApiActivity.toastNetworkError(context);
                });
    }

    @Override
    public void handleOtherMessage(Message msg) {
        switch (msg.what) {
            case 1824: { // 请求课程列表返回
                HomeSelectCourse obj = (HomeSelectCourse) msg.obj;
                // A null or empty course list is treated as an error: the dialog's OK button
                // finishes the activity, and homeSelectCourse keeps its previous value.
                if (obj != null && obj.getCourseList() != null && obj.getCourseList().size() > 0) {
                    homeSelectCourse = obj;
                    showCourses(obj.getCourseList());
                } else {
                    showConfirmDialog(getString(R.string.unknown_error),
                            (which, view) -> onDialogOk(which, view));
                }
            }
            break;
            default:
                super.handleOtherMessage(msg);
                break;
        }
    }

    public final void showCourses(List<HomeSelectCourse.CourseListBean> courses) {
        // Courses are preselected only when examId exactly equals the saved category id as a
        // string. In that case selectedCourses becomes the same list object as courseList.
        if (!TextUtils.isEmpty(examId)) {
            if ( App.loadSelectedCategory().homeSelectCourse!=null){
                if (examId.equals(String.valueOf(App.loadSelectedCategory().homeSelectCourse.getCategoryId()))) {
                    selectedCourses = courseList;
                }
            }
        }

        okTv = findViewById(R.id.select_ok_tv);
        titleTv = findViewById(R.id.tetle_tv);
        scrollView = findViewById(R.id.myscroll_sv);

        // The adapter receives both the full list and the selected list.
        courseAdapter = new CourseAdapter(courses, selectedCourses);
        courseRecycler = findViewById(R.id.subjectlist_rv);
        okTv.setOnClickListener(this);
        LinearLayoutManager gridLayoutManager = new LinearLayoutManager(this);
        courseRecycler.setLayoutManager(gridLayoutManager);
        courseAdapter.setItemListener(new CourseAdapter.ItemListener() {
            @Override
            public void onItemClick(View v) {
                // The view's selected state is the source of truth for toggling. Deselecting
                // removes every entry with the same id, walking backwards so that removals do not
                // shift entries not yet checked.
                if (v.isSelected()) {
                    v.setSelected(false);
                    int position = courseRecycler.getChildAdapterPosition(v);
                    String id = courses.get(position).getId();
                    for (int i = selectedCourses.size() - 1; i >= 0; i--) {
                        if (id.equals(selectedCourses.get(i).getId())) {
                            selectedCourses.remove(i);
                        }
                    }
                } else {
                    v.setSelected(true);
                    int position = courseRecycler.getChildAdapterPosition(v);
                    // Selecting appends the course object without a duplicate check; onClick
                    // removes repeats before saving.
                    selectedCourses.add(courses.get(position));
                }
            }

            @Override
            public void onItemLongClick(View v) {
            }
        });
        courseRecycler.setAdapter(courseAdapter);
        scrollView.setOnScrollChangeListener(new MyScrollView.OnScrollChangeListener() {
            @Override
            public void onVerticalScrolled(int y) {
                // Converting y to px and back returns roughly y. For example, at density 2.0, y
                // 301 gives 602 px and then 301 dp, so the title shows; it shows only above 300.
                int px = DensityUtil2.dpToPx(SelectSubjectActivity.this, y);
                int dp = DensityUtil2.pxToDp(SelectSubjectActivity.this, px);
                if (dp > 300) {
                    titleTv.setVisibility(View.VISIBLE);
                } else
                    titleTv.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void initStatusBar() {
        super.initStatusBar();
        if (!PermissionUtil.setStatusBarLightMode(this, true)) {
            PermissionUtil.setStatusBarColor(this, 1426063360);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    private void onDialogOk(int which, View view) {
        finish();
    }

    @Override
    public void onClick(View v) {
        // Only the OK button is handled; other ids do nothing.
        switch (v.getId()) {
            case R.id.select_ok_tv:
                App.enableCrashReport = true;
                // An empty selection shows an error and saves or uploads nothing.
                if (selectedCourses.size() <= 0) {
                    showErrorMessage("至少选择一项");
                } else {
                    if (selectedCourses.size() > 1) {
                        for (int i = 0; i < selectedCourses.size(); i++) {
                            // Duplicates are found with equals. The inner loop runs backwards and
                            // removes the later copy, so the first occurrence stays. For example,
                            // [A, B, A] becomes [A, B].
                            for (int j = selectedCourses.size() - 1; j > i; j--) {
                                if (selectedCourses.get(i).equals(selectedCourses.get(j))) {
                                    selectedCourses.remove(j);
                                }
                            }
                        }
                    }
                    // Preferences are written only when a course list has been loaded. Without
                    // one, the code still sets the current course and uploads.
                    if (homeSelectCourse != null) {

                        homeSelectCourse.setCourseList(selectedCourses);

                        PrefsStore.PrefsEditor prefsEditor = new PrefsStore(context, null, 0).edit();
                        // The whole category, including the filtered course list, is saved as JSON
                        // under App_category in the store opened with a null name.
                        prefsEditor.putString("App_category", new Gson().toJson(homeSelectCourse));
                        prefsEditor.apply();

                        BuyedCategory.ListBean listBean = new BuyedCategory.ListBean();
                        listBean.setCategoryId(homeSelectCourse.getCategoryId() + "");
                        listBean.setTitle(homeSelectCourse.getExamTitle());
                        String uid = "user_" + App.loadAccount(context).getUid();
                        // Per-user values go to a store named "user_" plus the uid. default_exam
                        // holds the category id as a string and the exam title.
                        PrefsStore.PrefsEditor prefsDefault = new PrefsStore(context, uid, 0).edit();
                        prefsDefault.putString("default_exam", new Gson().toJson(listBean));
                        prefsDefault.apply();
                    }

                    if (selectedCourses.size() > 0) {
                        // The first selected course becomes the current course, both in
                        // MainActivity's static field and in the loaded App selection. It is also
                        // saved as default_course.
                        MainActivity.selectedCourseBean = App.loadSelectedCategory().selectedCourse = selectedCourses.get(0);

                        String uid = "user_" + App.loadAccount(context).getUid();
                        PrefsStore.PrefsEditor prefsDefault = new PrefsStore(context, uid, 0).edit();
                        prefsDefault.putString("default_course", new Gson().toJson(selectedCourses.get(0)));
                        prefsDefault.apply();
                    }

                    // isClass from the intent is passed as examType, which decides how
                    // uploadInterestCourses opens MainActivity.
                    uploadInterestCourses(context, selectedCourses, examId, examIsClass, isShowUnit);
                }
                break;
        }
    }

    /**
     * Builds the comma-joined course id list, for example ids 3, 5 and 8 give "3,5,8". With a
     * usable categoryId it posts that list with the session, uid and category id. With a missing
     * one it opens MainActivity at once. Either way, which screen opens follows the same examType
     * and isShowUnit rules.
     */
    public static void uploadInterestCourses(final Context context, List<HomeSelectCourse.CourseListBean> courses, String categoryId, final int examType, final int isShowUnit) {
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < courses.size(); i++) {
            String id = courses.get(i).getId();
            stringBuilder.append(id);

            if (i != courses.size() - 1)
                stringBuilder.append(",");
        }
        // With examType 4, categoryId must have the form id,title,count. For example, "12,Math,3"
        // sets the exam title to "Math", App.loginCount to 3 and the category id to 12, and
        // replaces the static homeSelectCourse.
        if (examType == 4) {
            homeSelectCourse = new HomeSelectCourse();
            homeSelectCourse.setCourseList(courses);
            homeSelectCourse.setIsShowUnit(isShowUnit);
            homeSelectCourse.setExamTitle(categoryId.split(",")[1]);
            App.loginCount = Integer.parseInt(categoryId.split(",")[2]);
            categoryId = categoryId.split(",")[0];
            homeSelectCourse.setCategoryId(Integer.parseInt(categoryId));
        }
        // A null, empty or "0" category skips the upload and opens MainActivity straight away,
        // without a categoryId extra.
        if (categoryId == null || categoryId.isEmpty() || categoryId.equals("0")){
            // For examType 1 or 4, isShowUnit 1 gives showtag 2 and isShowUnit 0 gives showtag 1.
            // Any other isShowUnit opens nothing.
            if (examType == 1 || examType == 4) {
                if (isShowUnit == 1) {
                    Intent intent = new Intent(context, MainActivity.class);
                    intent.putExtra("tag", 1);
                    intent.putExtra("showtag", 2);
                    intent.putExtra("homeSelectCourse", new Gson().toJson(homeSelectCourse));
                    context.startActivity(intent);
                } else if (isShowUnit == 0) {
                    Intent intent = new Intent(context, MainActivity.class);
                    intent.putExtra("tag", 1);
                    intent.putExtra("showtag", 1);
                    intent.putExtra("homeSelectCourse", new Gson().toJson(homeSelectCourse));
                    context.startActivity(intent);
                }
            } else if (examType == 0) {
                // For examType 0, isShowUnit -2 sets App.versionCode first and gives showtag 5;
                // any other value gives showtag 1. An examType other than 0, 1 or 4 opens nothing.
                if (isShowUnit == -2) {
                    App.versionCode = 9528;
                }
                Intent intent = new Intent(context, MainActivity.class);
                intent.putExtra("tag", 1);
                if (isShowUnit == -2) {
                    intent.putExtra("showtag", 5);
                } else {
                    intent.putExtra("showtag", 1);
                }
                intent.putExtra("homeSelectCourse", new Gson().toJson(homeSelectCourse));
                context.startActivity(intent);
            }
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("uid", App.loadAccount(context).getUid());
        params.put("categoryId", categoryId);
        params.put("courseIdList", stringBuilder.toString());
        final String finalCategoryId = categoryId;
        VolleyHttpUtil.sendPostRequest(context, context.getClass().getSimpleName(), App.baseUrl + "/exam/addUserInterestCourse", "【首页】第三步_上传用户感兴趣考试课程",
                params,
                response -> {
                    try {
                        JSONObject jb = new JSONObject(response);
                        // A nonzero errcode does nothing at all: no screen opens and no message
                        // appears.
                        if (jb.optInt("errcode") == 0) {
                            if (examType == 1 || examType == 4) {
                                if (isShowUnit == 1) {
                                    Intent intent = new Intent(context, MainActivity.class);
                                    intent.putExtra("tag", 1);
                                    intent.putExtra("showtag", 2);
                                    intent.putExtra("homeSelectCourse", new Gson().toJson(homeSelectCourse));
                                    // Only the examType 1 and 4 branches add the categoryId extra;
                                    // the examType 0 branch below leaves it out.
                                    intent.putExtra("categoryId", finalCategoryId);
                                    context.startActivity(intent);
                                } else if (isShowUnit == 0) {
                                    Intent intent = new Intent(context, MainActivity.class);
                                    intent.putExtra("tag", 1);
                                    intent.putExtra("showtag", 1);
                                    intent.putExtra("homeSelectCourse", new Gson().toJson(homeSelectCourse));
                                    intent.putExtra("categoryId", finalCategoryId);
                                    context.startActivity(intent);
                                }
                            } else if (examType == 0) {
                                if (isShowUnit == -2) {
                                    App.versionCode = 9528;
                                }
                                Intent intent = new Intent(context, MainActivity.class);
                                intent.putExtra("tag", 1);
                                if (isShowUnit == -2) {
                                    intent.putExtra("showtag", 5);
                                } else {
                                    intent.putExtra("showtag", 1);
                                }
                                intent.putExtra("homeSelectCourse", new Gson().toJson(homeSelectCourse));
                                context.startActivity(intent);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                },
                error -> {
                    // A failed request only shows a toast, so the user stays on the current
                    // screen.
                    toastNetworkError(context);
                });
    }
}
