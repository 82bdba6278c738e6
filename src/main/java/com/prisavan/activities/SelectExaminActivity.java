/*
 * Shows exam categories in a left list and the exams of the chosen category in a grid, then acts
 * on the user's pick along a path chosen by intent extras. loadCategories fetches the categories,
 * and showCategories preselects the exam matching "examId" or the stored home selection. Picking
 * an exam either opens MyCourseActivityNew, returns the id to a VIP caller, opens
 * SelectSubjectActivity, or loads that exam's courses. The course load stores the courses in
 * app-wide state, posts message 1824 so they are uploaded as interests, and starts MainActivity
 * once the upload succeeds. selectedCategoryIndex is shared state between showCategories and both
 * click handlers.
 */
package com.prisavan.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.bean.ExamByCategory;
import com.prisavan.bean.HomeSelectCourse;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.adapter.ExamCategoryAdapter2;
import app.adapter.ExamGridAdapter;
import app.ui.CustomToast;
import app.util.AppLog;
import app.util.DebouncedClickListener;
import app.util.PermissionUtil;
import app.util.PrefsStore;
import app.util.VolleyHttpUtil;

import cn.talnono.R;

public class SelectExaminActivity extends BaseApiActivity {

    public ListView categoryList;
    public GridView examGrid;
    public ExamCategoryAdapter2 categoryAdapter;
    /**
     * Filled by loadCategories, which appends each parsed category without clearing the list
     * first.
     */
    public List<ExamByCategory> examCategories;
    public ExamGridAdapter examAdapter;
    public ExamByCategory.ExamListBean selectedExam;
    /**
     * 0 sends an exam pick through the course-loading path; any other value goes to
     * openSubjectOrFinish.
     */
    public int isClass;
    public HomeSelectCourse homeSelectCourse;
    public boolean isVipPage;
    public String examId;
    public boolean isMyCourseNew;
    /**
     * Index into examCategories of the category whose exams the grid shows; the grid click handler
     * reads exams through it.
     */
    public int selectedCategoryIndex;

    /**
     * Time in ms of the last back press that showed the warning toast; 0 makes the first press
     * always warn.
     */
    public long lastBackTime;

    public SelectExaminActivity() {
        super();
        this.examCategories = new ArrayList<>();
        this.selectedExam = null;
        this.isVipPage = false;
        this.isMyCourseNew = false;
        this.selectedCategoryIndex = 0;
        this.lastBackTime = 0L;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.com_select_examin_layout);
        this.isClass = getIntent().getIntExtra("isClass", 0);
        this.isVipPage = getIntent().getBooleanExtra("isVipPage", false);
        this.examId = getIntent().getStringExtra("examId");
        this.isMyCourseNew = getIntent().getBooleanExtra("IsMyCourseNew", false);
        // The close button is shown only when a current exam id was passed and a home selection
        // exists; otherwise the user leaves only by picking an exam or pressing back twice.
        if (examId != null && !examId.isEmpty() && App.loadSelectedCategory().homeSelectCourse != null
                && !String.valueOf(App.loadSelectedCategory().homeSelectCourse.getCategoryId()).isEmpty()) {
            ImageView imgClose = (ImageView) findViewById(R.id.id_image_close);
            imgClose.setVisibility(View.VISIBLE);
            imgClose.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    finish();
                }
            });
        }
        initViews();
    }

    public final void initViews() {
        this.categoryList = (ListView)findViewById(R.id.id_list_left);
        this.examGrid = (GridView)findViewById(R.id.id_grid_view);
        this.categoryAdapter = new ExamCategoryAdapter2(this);
        this.examAdapter = new ExamGridAdapter(this);
        this.categoryList.setAdapter(this.categoryAdapter);
        this.examGrid.setAdapter(this.examAdapter);
        this.categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                // Keeps exactly one category marked: tapping position 2 of four sets choose true
                // on index 2 and false on 0, 1 and 3, then the grid is refilled with category 2's
                // exams.
                selectedCategoryIndex = position;
                for (int i = 0; i < examCategories.size(); ++i) {
                    if (position == i) {
                        examCategories.get(i).setChoose(true);
                    } else {
                        examCategories.get(i).setChoose(false);
                    }
                }
                categoryAdapter.setCategories(examCategories);
                examAdapter.setExams(examCategories.get(position).getExamList());
            }
        });
        this.examGrid.setOnItemClickListener((parent, view, position, id) -> {
                // Same single-choice marking for the exams of the current category.
                for (int i = 0; i < examCategories.get(selectedCategoryIndex).getExamList().size(); ++i) {
                    if (i == position) {
                        examCategories.get(selectedCategoryIndex).getExamList().get(i).setChoose(true);
                    } else {
                        examCategories.get(selectedCategoryIndex).getExamList().get(i).setChoose(false);
                    }
                    examAdapter.setExams(examCategories.get(selectedCategoryIndex).getExamList());
                }
                // The chosen exam id is saved as "categoryId" on the my-course and isClass 0
                // paths, but not on the openSubjectOrFinish path.
                PrefsStore.PrefsEditor edit = new PrefsStore(context, null, 0).edit();
                if (isMyCourseNew) {
                    edit.putString("categoryId", examCategories.get(selectedCategoryIndex).getExamList().get(position).getId());
                    edit.apply();
                    Intent intent = new Intent(SelectExaminActivity.this, MyCourseActivityNew.class);
                    intent.putExtra("examId", examCategories.get(selectedCategoryIndex).getExamList().get(position).getId());
                    startActivity(intent);
                    // Sets the same two App flags as the course-load path before leaving.
                    App.showGuide = true;
                    App.forceUpdate = false;
                    finish();
                    return;
                }
                if (SelectExaminActivity.this.isClass == 0) {
                    edit.putString("categoryId", examCategories.get(selectedCategoryIndex).getExamList().get(position).getId());
                    edit.apply();
                    // Picking the exam that is already current just closes the screen without
                    // reloading its courses.
                    if (!TextUtils.isEmpty(this.examId) && this.examId.equals(examCategories.get(selectedCategoryIndex).getExamList().get(position).getId())) {
                        finish();
                    } else {
                        loadCourses(examCategories.get(selectedCategoryIndex).getExamList().get(position).getId(),
                                examCategories.get(selectedCategoryIndex).getExamList().get(position).getShorttitle(),
                                examCategories.get(selectedCategoryIndex).getExamList().get(position).getCategoryStudyType());
                    }
                } else {
                    openSubjectOrFinish(examCategories.get(selectedCategoryIndex).getExamList().get(position).getId(), examCategories.get(selectedCategoryIndex).getExamList().get(position).getIsShowUnit());
                }

            });
        this.loadCategories();
    }

    @Override
    public void initStatusBar() {
        super.initStatusBar();
        // If light status bar mode cannot be set, a fixed status bar color is applied instead.
        if (!PermissionUtil.setStatusBarLightMode(this, true)) {
            PermissionUtil.setStatusBarColor(this, 1426063360);
        }
    }

    public void loadCategories() {
        HashMap<String, String> params = new HashMap<>(16);
        params.put("sessionid", App.loadAccount(context).getSessionid());
        // The loading dialog shown here is dismissed first in both the success and error
        // listeners.
        this.showLoading(false);
        VolleyHttpUtil.sendPostRequest(context, className,
                App.baseUrl + "/exam/findExamByCategory",
                "【首页】第一步_分类别输出考试", params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        dismissDialogs();
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            int errcode = jsonObject.optInt("errcode");
                            // errcode 0 means success; each "industryList" entry is parsed with
                            // Gson into an ExamByCategory and appended before the whole list is
                            // shown.
                            if (errcode == 0) {
                                JSONArray jsonArray = jsonObject.optJSONArray("industryList");
                                new ExamByCategory();
                                for (int i = 0; i < jsonArray.length(); ++i) {
                                    JSONObject jo = jsonArray.optJSONObject(i);
                                    ExamByCategory cat = new Gson().fromJson(jo.toString(), ExamByCategory.class);
                                    examCategories.add(cat);
                                }
                                showCategories(examCategories);
                            } else {
                                showToast(R.string.unknown_error);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            showToast(R.string.unknown_error);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(final VolleyError volleyError) {
                        dismissDialogs();
                        // The network-error toast is posted through messageHandler.
                        messageHandler.post(() -> showToast(R.string.network_error));

                    }
                });
    }

    /**
     * Preselection matches "examId" when one was passed, otherwise the id of the stored home
     * selection; a match marks the exam and its category and records the category index. The break
     * ends only the scan of that category's exams, and the outer loop goes on to the next
     * category.
     */
    public final void showCategories(List<ExamByCategory> categories) {
        if (categories != null && categories.size() > 0) {
            for (int o = 0; o < categories.size(); o++) {
                for (int i = 0; i < categories.get(o).getExamList().size(); i++) {
                    if (!TextUtils.isEmpty(this.examId)) {
                        if (this.examId.equals(categories.get(o).getExamList().get(i).getId())) {
                            this.selectedExam = categories.get(o).getExamList().get(i);
                            categories.get(o).setChoose(true);
                            categories.get(o).getExamList().get(i).setChoose(true);
                            selectedCategoryIndex = o;
                            break;
                        }
                    } else {
                        if (App.loadSelectedCategory().homeSelectCourse != null) {
                            if (categories.get(o).getExamList().get(i).getId().equals(String.valueOf(App.loadSelectedCategory().homeSelectCourse.getCategoryId()))) {
                                this.selectedExam = categories.get(o).getExamList().get(i);
                                categories.get(o).getExamList().get(i).setChoose(true);
                                categories.get(o).setChoose(true);
                                selectedCategoryIndex = o;
                                break;
                            }
                        }
                    }
                }
            }
            // When no match is found, or the match is in the first category, the index stays 0 and
            // the first category is marked, so some category always shows as chosen. For example,
            // a match in category 3 leaves index 3 and skips this step.
            if (selectedCategoryIndex == 0) {
                categories.get(selectedCategoryIndex).setChoose(true);
            }
            this.categoryAdapter.setCategories(categories);
            this.examAdapter.setExams(categories.get(selectedCategoryIndex).getExamList());
        }
    }

    public final void openSubjectOrFinish(String categoryId, int isShowUnit) {
        // For a VIP caller the exam id is returned with RESULT_OK on the caller's own intent.
        // Otherwise SelectSubjectActivity is opened and this screen stays open.
        if (this.isVipPage) {
            setResult(RESULT_OK, getIntent().putExtra("examId", categoryId));
            finish();
        } else {
            Intent sintent = new Intent(this.context, SelectSubjectActivity.class);
            sintent.putExtra("examinid", categoryId);
            sintent.putExtra("isClass", this.isClass);
            sintent.putExtra("isShowUnit", isShowUnit);
            this.context.startActivity(sintent);
        }
    }

    /**
     * Requests the course list of one exam with the session, user id, channel name and a fixed
     * type of "1". The tapped exam's short title and study type ride along to the response
     * handler.
     */
    public final void loadCourses(String examId, String shortTitle, int categoryStudyType) {
        HashMap<String, String> params = new HashMap<>();
        params.put("sessionid", App.loadAccount(this).getSessionid());
        params.put("examId", examId);
        params.put("uid", App.loadAccount(this).getUid());
        params.put("type", "1");
        params.put("market", App.channelName);
        VolleyHttpUtil.sendPostRequest(this,getClass().getSimpleName(),
                App.baseUrl + "/exam/findCourceByExamId",
                "【首页】第二步_输出考试下课程列表", params,
                (s -> handleCourseResponse(categoryStudyType, shortTitle, examId, s)),
                (volleyError -> onCourseError(volleyError)));
    }

    private void onCourseError(VolleyError volleyError) {
        BaseApiActivity.toastNetworkError(context);
    }

    /**
     * The whole response is parsed into HomeSelectCourse, and then three fields are overwritten
     * with the tapped exam's values. The examId must be numeric text for Integer.valueOf. The
     * result is stored in both App and MainActivity static state.
     */
    private void handleCourseResponse(int categoryStudyType, String shortTitle, String examId, String s) {
        try {
            JSONObject jsonObject = new JSONObject(s);
            int errcode = jsonObject.optInt("errcode");
            if (errcode == 0) {
                homeSelectCourse = new Gson().fromJson(jsonObject.toString(), HomeSelectCourse.class);
                if (homeSelectCourse != null) {
                    homeSelectCourse.setCategoryStudyType(categoryStudyType);
                    homeSelectCourse.setExamShortTitle(shortTitle);
                    homeSelectCourse.setCategoryId(Integer.valueOf(examId));
                    App.loadSelectedCategory().homeSelectCourse = homeSelectCourse;
                    MainActivity.homeSelectCourse = homeSelectCourse;
                    // The first course becomes the selected course only when the list is
                    // non-empty; an empty list leaves the previous value in place.
                    if (homeSelectCourse.getCourseList().size() > 0) {
                        MainActivity.selectedCourseBean =
                                App.loadSelectedCategory().firstCourse = homeSelectCourse.getCourseList().get(0);
                    }
                    App.showGuide = true;
                    App.forceUpdate = false;
                    // Message 1824 moves the interest upload and finish into handleOtherMessage.
                    messageHandler.sendEmptyMessage(1824);
                }
            }else {
                // 加载课程失败
                AppLog.info("VolleyHttpUtil", jsonObject.optString("errmsg"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void handleOtherMessage(Message msg) {
        super.handleOtherMessage(msg);
        switch (msg.what) {
            // courses of the chosen exam loaded: report them as the user's interest
            case 1824:
                // Joins the course ids with commas and no trailing comma: ids "a", "b" and "c"
                // give "a,b,c".
                StringBuilder stringBuilder = new StringBuilder();
                for (int i = 0; i < homeSelectCourse.getCourseList().size(); i++) {
                    String id = homeSelectCourse.getCourseList().get(i).getId();
                    stringBuilder.append(id);
                    if (i != (homeSelectCourse.getCourseList().size() - 1)) {
                        stringBuilder.append(",");
                    }
                }

                uploadInterestCourses(homeSelectCourse.getCategoryId() + "", stringBuilder.toString());
                // finish is called as soon as the upload request is sent. MainActivity is started
                // later from the upload response, and only when errcode is 0.
                finish();
                break;
        }
    }

    public void uploadInterestCourses(String categoryId, String courseIds) {

        HashMap<String, String> params = new HashMap<>();
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("uid", App.loadAccount(context).getUid());
        params.put("categoryId", categoryId);
        params.put("courseIdList", courseIds);
        VolleyHttpUtil.sendPostRequest(context, context.getClass().getSimpleName(),
                App.baseUrl + "/exam/addUserInterestCourse",
                "【首页】第三步_上传用户感兴趣考试课程", params,
                (s -> onInterestUploaded(s)),
                (volleyError -> onInterestError(volleyError)));
    }

    private void onInterestError(VolleyError volleyError) {
        BaseApiActivity.toastNetworkError(context);
    }

    private void onInterestUploaded(String s) {
        try {
            JSONObject jsonObject = new JSONObject(s);
            int errcode = jsonObject.optInt("errcode");
            if (errcode == 0) {
                // MainActivity gets tag 1, showtag 1, and the selected courses serialized as JSON
                // text.
                Intent intent = new Intent(context, MainActivity.class);
                intent.putExtra("tag", 1);
                intent.putExtra("showtag", 1);
                intent.putExtra("homeSelectCourse",new Gson().toJson(homeSelectCourse));
                startActivity(intent);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // leaving needs a second back press within two seconds
    @Override
    public void onBackPressed() {
        // First press warns and records the time; a second press within 2000 ms leaves. For
        // example, presses 1500 ms apart leave, but presses 2500 ms apart warn again.
        if (System.currentTimeMillis() - this.lastBackTime > 2000L) {
            CustomToast.makeToast(this.getApplicationContext(), "请选择考试科目", Toast.LENGTH_SHORT).show();
            this.lastBackTime = System.currentTimeMillis();
        } else {
            super.onBackPressed();
        }
    }
}
