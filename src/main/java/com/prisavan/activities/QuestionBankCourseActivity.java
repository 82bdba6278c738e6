/*
 * Shows a question-bank page for one course: answer statistics, a horizontal strip of module icons
 * and a list of special-practice units. onCreate takes categoryId and courseId from the intent,
 * falling back to the exam and course cached on App, then loadCourseData sends the module-list
 * request (index 513) and the unit-list request (index 21). onJsonSuccess parses each response
 * into fields and posts a message with the same number, which handleOtherMessage turns into view
 * updates. The unit response also starts a per-unit analysis request (4097) built from the
 * comma-joined unitIds. Picking another course through ChooseStudySubjectActivity (request 0x101)
 * resets unitIds and reloads everything, and onResume refreshes the analysis unless skipNextResume
 * was just set.
 */
package com.prisavan.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.PagerSnapHelper;

import com.prisavan.App;
import com.prisavan.bean.CommodityData;
import com.prisavan.bean.HomeSelectCourse;
import com.prisavan.bean.JumpParam;
import com.prisavan.bean.MyCourseNewModel;
import com.prisavan.bean.QuesBankSpecialPractice;
import com.prisavan.bean.SelectServices;
import com.prisavan.bean.ShuatiAnalysisData;
import com.prisavan.view.MyListView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.PermissionUtil;
import app.util.CourseEntry;
import app.util.ExamPaperLoader;
import app.util.VolleyHttpUtil;
import app.util.JumpUtil;
import app.util.PrefsStore;
import app.util.AppLog;

import app.ui.ModuleItemDecoration;

import app.adapter.SpecialPracticeAdapter;
import app.adapter.QuesbankPageAdapter;
import app.adapter.MyCourseIconAdapter;

import app.settings.SettingsManager;

/**
 * Implements the icon listener so that taps on module icons arrive in onIconClick.
 */
public class QuestionBankCourseActivity extends BaseApiActivity implements MyCourseIconAdapter.OnIconClickListener {

    public TextView courseNameText, cumulativeAnswerTv, correctRateTv, accumulatedDaysTv;
    public RecyclerView moduleRecycler;
    public MyListView specialPracticeList;
    public QuesbankPageAdapter moduleAdapter;
    public SpecialPracticeAdapter specialPracticeAdapter;
    public RelativeLayout switchExamLayout;

    /**
     * Read from the "vipCenterPage" extra; when true, initViews hides and disables the switch-exam
     * control.
     */
    public Boolean isVipCenterPage;
    /**
     * unitIds holds the unit ids of the current course joined with commas; it is built in the
     * index 21 response and cleared only when the course is switched.
     */
    public String categoryId, courseId, unitIds;
    /**
     * questionCount, correctRate and studyDays are copied as raw strings from the module-list
     * response and shown by message 513.
     */
    public String questionCount;
    // 数据显示
    public HomeSelectCourse homeSelectCourse;
    public HomeSelectCourse.CourseListBean currentCourse;
    public ModuleItemDecoration moduleItemDecoration;
    public ArrayList<QuesBankSpecialPractice> specialPractices = new ArrayList<QuesBankSpecialPractice>();
    public String correctRate;
    public String studyDays;
    /**
     * Set once a course comes back from the chooser; onBackPressed then reopens MainActivity
     * instead of simply finishing.
     */
    public boolean courseSwitched = false;
    public PrefsStore prefsStore;
    /**
     * Reused list that is cleared and refilled on each module-list response, so the adapter always
     * sees the newest modules.
     */
    public List<MyCourseNewModel> moduleList = new ArrayList<>();
    /**
     * Short title when the course has one, otherwise the full title.
     */
    public String courseTitle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(cn.talnono.R.layout.activity_questionbank_course);
        // Preferences are kept per user through the uid in the name; onActivityResult reads
        // "default_course" from them.
        prefsStore = new PrefsStore(context, "user_" + App.loadAccount(context).getUid(), MODE_PRIVATE);

        if (getIntent() != null) {
            isVipCenterPage = getIntent().getBooleanExtra("vipCenterPage", false);
            categoryId = getIntent().getStringExtra("categoryId");
            courseId = getIntent().getStringExtra("courseId");
        }
        if (App.getInstance().homeSelectCourse != null) {
            homeSelectCourse = App.getInstance().homeSelectCourse;
        }
        if (App.getInstance().selectedCourse != null) {
            currentCourse = App.getInstance().selectedCourse;
        }

        // 若未直接获取到 categoryId/courseId，则使用当前保存的考试与科目
        if (TextUtils.isEmpty(categoryId) && homeSelectCourse != null) {
            categoryId = homeSelectCourse.getCategoryId() + "";
        }
        if (TextUtils.isEmpty(courseId) && currentCourse != null) {
            courseId = currentCourse.getId();
        }

        // The order matters: bindListeners uses the specialPracticeAdapter that initViews creates,
        // and loadCourseData goes last because its responses update those views.
        initViews();
        bindListeners();
        loadCourseData();
    }

    public final void initViews() {
        courseNameText = (TextView) findViewById(cn.talnono.R.id.sub_shortname);
        cumulativeAnswerTv = (TextView) findViewById(cn.talnono.R.id.cumulative_answer_tv);
        correctRateTv = (TextView) findViewById(cn.talnono.R.id.correct_rate_tv);
        accumulatedDaysTv = (TextView) findViewById(cn.talnono.R.id.accumulated_days_tv);
        moduleRecycler = (RecyclerView) findViewById(cn.talnono.R.id.quesbank_module_rv);

        specialPracticeList = (MyListView) findViewById(cn.talnono.R.id.special_practice_rv);
        switchExamLayout = (RelativeLayout) findViewById(cn.talnono.R.id.switch_exam_rl);

        moduleRecycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        moduleAdapter = new QuesbankPageAdapter();

        // 设置decoration
        moduleItemDecoration = new ModuleItemDecoration(this, moduleAdapter);
        // The decoration is added only when slot 0 is empty, so views that already carry a
        // decoration do not get a second copy.
        if (moduleRecycler.getItemDecorationCount() > 0) {
            if (moduleRecycler.getItemDecorationAt(0) == null) {
                moduleRecycler.addItemDecoration(moduleItemDecoration);
            }
        } else {
            moduleRecycler.addItemDecoration(moduleItemDecoration);
        }

        // 粘贴效果
        PagerSnapHelper helper = new PagerSnapHelper();
        // Snaps the horizontal strip so that one module page at a time settles in view.
        helper.attachToRecyclerView(moduleRecycler);


        // 底部专项列表
        specialPracticeAdapter = new SpecialPracticeAdapter();
        specialPracticeList.setAdapter(specialPracticeAdapter);

        // Unboxes isVipCenterPage; the VIP-center variant cannot change exam or course.
        if (isVipCenterPage) {
            switchExamLayout.setOnClickListener(null);
            findViewById(cn.talnono.R.id.switch_exam).setVisibility(View.GONE);
        } else {
            switchExamLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sends the current course as JSON; request code 0x101 is the one
                    // onActivityResult handles.
                    Intent intent = new Intent(QuestionBankCourseActivity.this, ChooseStudySubjectActivity.class);
                    intent.putExtra("examId", categoryId);// 考试类型
                    intent.putExtra("courseListBean", new Gson().toJson(currentCourse));
                    intent.putExtra("whereComeFrom", "QuestionBankCourseActivity");
                    startActivityForResult(intent, 0x101);
                }
            });
        }
    }

    public final void bindListeners() {
        findViewById(cn.talnono.R.id.gobcak_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        specialPracticeAdapter.setOnItemClickListener(new SpecialPracticeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                openSpecialPractice(position);
            }
        });
    }

    public final void loadCourseData() {

        // With an empty categoryId neither branch runs, so the title below keeps whatever
        // courseTitle held before.
        if (!TextUtils.isEmpty(categoryId)) {
            // When the exam differs from the cached one, the course list comes back
            // asynchronously. The title set below is then whatever courseTitle held before, and
            // the callback sets the title again once the course is resolved.
            if (homeSelectCourse == null || !categoryId.equals(homeSelectCourse.getCategoryId() + "")) {
                // 传过来的考试id与本地数据不同
                requestCourseByExamId(categoryId);
            } else {
                // 传过来的考试id与本地数据相同
                for (int i = 0; i < homeSelectCourse.getCourseList().size(); i++) {
                    // The loop does not break, so the last matching entry wins; with an empty
                    // courseId nothing matches and currentCourse stays as it was.
                    if (!TextUtils.isEmpty(courseId) && courseId.equals(homeSelectCourse.getCourseList().get(i).getId())) {
                        currentCourse = homeSelectCourse.getCourseList().get(i);
                        courseId = currentCourse.getId();
                        courseTitle = TextUtils.isEmpty(currentCourse.getShortTitle()) ? currentCourse.getTitle() : currentCourse.getShortTitle();
                    }
                }
            }

        }

        // Both requests use the courseId known right now, even when requestCourseByExamId is still
        // pending.
        courseNameText.setText(courseTitle);
        // 技能模块
        requestModuleList();

        // 专项模块
        requestUnitList();
    }


    @Override
    public void handleOtherMessage(Message msg) {
        super.handleOtherMessage(msg);
        // Message numbers mirror the request indexes used in onJsonSuccess, which fills the fields
        // before posting.
        switch (msg.what) {
            case 21:
                // 获取单元列表
                if (specialPractices != null && specialPractices.size() > 0) {
                    findViewById(cn.talnono.R.id.special_practice_ll).setVisibility(View.VISIBLE);
                    specialPracticeAdapter.setPractices(specialPractices);
                    specialPracticeAdapter.notifyDataSetChanged();
                } else {
                    findViewById(cn.talnono.R.id.special_practice_ll).setVisibility(View.GONE);
                }
                break;
            case 513:
                // 获取模块列表
                cumulativeAnswerTv.setText(questionCount);
                correctRateTv.setText(correctRate);
                accumulatedDaysTv.setText(studyDays);
                moduleAdapter.setCourses(moduleList,getClass().getSimpleName());
                // The adapter is set again on every 513 message and then told its data changed.
                moduleRecycler.setAdapter(moduleAdapter);
                moduleAdapter.notifyDataSetChanged();
                break;
        }
    }

    // 请求课程
    public final void requestCourseByExamId(String categoryId) {

        // Fetches the courses of an exam so that courseId can be matched to a course and its title
        // when the cached exam differs.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("sessionid", App.loadAccount(context).getSessionid());
        map.put("examId", categoryId);
        map.put("uid", App.loadAccount(context).getUid());
        map.put("market", App.channelName);

        VolleyHttpUtil.sendPostRequest(context, className,
                App.baseUrl + "/exam/findCourceByExamId", "【首页】第二步_输出考试下课程列表",
                map,
                response -> {
                    // Dismisses any dialog as soon as a response arrives, before parsing.
                    dismissDialogs();
                    try {
                        JSONObject object = new JSONObject(response);
                        if (object.optInt("errcode") == 0) {
                            homeSelectCourse = new Gson().fromJson(object.toString(), HomeSelectCourse.class);
                            // categoryId is expected to be numeric here, since it is parsed with
                            // Integer.parseInt and stored on the parsed result.
                            homeSelectCourse.setCategoryId(Integer.parseInt(categoryId));

                            // Only a non-empty course list can resolve the course; otherwise the
                            // title is left unchanged.
                            if (homeSelectCourse != null
                                    && homeSelectCourse.getCourseList() != null
                                    && homeSelectCourse.getCourseList().size() > 0) {
                                for (int i = 0; i < homeSelectCourse.getCourseList().size(); i++) {
                                    if (!TextUtils.isEmpty(courseId) && courseId.equals(homeSelectCourse.getCourseList().get(i).getId())) {
                                        //选择课程id与服务器返回进行比较
                                        currentCourse = homeSelectCourse.getCourseList().get(i);
                                        courseId = currentCourse.getId();
                                        courseTitle = TextUtils.isEmpty(currentCourse.getShortTitle()) ? currentCourse.getTitle() : currentCourse.getShortTitle();
                                    }
                                }
                                courseNameText.setText(courseTitle);
                            }
                        } else {
                            // A nonzero errcode is only logged; the page keeps its earlier course
                            // and title.
                            AppLog.info("VolleyHttpUtil", object.optString("errmsg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                },
                error -> BaseApiActivity.toastNetworkError(context));

    }

    // 请求单元列表数据
    public void requestUnitList() {

        // Loads the units of courseId; module 31 is the same number that openSpecialPractice
        // passes to ExamPaperLoader.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("uid", App.loadAccount(context).getUid());
        map.put("sessionid", App.loadAccount(context).getSessionid());
        map.put("courseid", courseId);
        map.put("type", "1");
        map.put("isPageing", "0");
        map.put("version", "1");
        map.put("module", String.valueOf(31));
        // The response comes back to onJsonSuccess under index 21.
        requestApiWithIndex(
                App.baseUrl + "/study/getUnitlist",
                "【考试与课程】获取课程下章考点列表",
                map, 21);

    }


    // 应用模块列表
    public final void requestModuleList() {

        HashMap<String, String> map = new HashMap<String, String>();
        map.put("uid", App.loadAccount(context).getUid());
        map.put("sessionid", App.loadAccount(context).getSessionid());
        map.put("market", App.channelName);
        map.put("courseId", courseId);
        map.put("categoryId", categoryId);
        map.put("type", "1");
        requestApiWithIndex(
                App.baseUrl + "/index/getModuleList",
                "【首页】获取模块",
                map, 513);
    }

    // 用户单元请求
    public final void requestUserUnitAnalysis(String unitIds) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("uid", App.loadAccount(context).getUid());
        map.put("sessionid", App.loadAccount(context).getSessionid());
        map.put("courseid", courseId);
        map.put("unitids", unitIds);
        // Shows a loading indicator before this request is sent.
        showLoading(false);
        map.put("module", String.valueOf(31));
        requestApiWithIndex(
                App.baseUrl + "/study/getUserUnitShuatiAnalysis",
                "【考试与课程】获取用户章答题情况",
                map, 4097);
    }

    @Override
    public void onIconClick(View v, int position, MyCourseNewModel courseNew) {
        // A push whose isUrl is not "-1" goes through JumpUtil; a module without a push, or with
        // isUrl "-1", opens through CourseEntry.
        if (courseNew.getPush() != null && !"-1".equals(courseNew.getPush().getIsUrl())) {
            if (courseNew.getPush() != null) {
                JumpUtil.getInstance().jump(context, new JumpParam().setGtPush(courseNew.getPush().toString()));
            }
        } else {
            // The module field must be an integer string, since it is passed through
            // Integer.parseInt.
            CourseEntry courseEntry = new CourseEntry(Integer.parseInt(courseNew.getModule()), courseNew.getTitle(), this);
            courseEntry.setCourseId(courseNew.getCourseId());
            courseEntry.openModule();
        }
    }

    // 打开指定的专项练习
    public void openSpecialPractice(int position) {
        // position indexes the same specialPractices list that was handed to the adapter, so the
        // tapped row matches the item.
        QuesBankSpecialPractice item = specialPractices.get(position);
        // 专项练习
        ExamPaperLoader loader = new ExamPaperLoader(this, 31, "专项练习", courseId);
        // The analysis mode comes from the saved settings and is set before the last paper of the
        // unit is loaded.
        loader.setIsAnalysisMode(SettingsManager.getInstance().getAnalysisMode(this));
        loader.loadLastPaper(item.getUnitid());
    }

    @Override
    public void onJsonSuccess(JSONObject response, int index) {
        super.onJsonSuccess(response, index);
        switch (index) {
            case 513:
                // 获取模块信息
                questionCount = response.optString("shuatiCount");
                correctRate = response.optString("accury");
                studyDays = response.optString("studyDay");

                JSONArray jsonArray = response.optJSONArray("moduleList");
                if (moduleList != null) {
                    moduleList.clear();
                }
                MyCourseNewModel myCourseNewModel;
                // Entries that fail to parse are printed and skipped, so the rest of the modules
                // still load.
                for (int i = 0; i < jsonArray.length(); i++) {
                    try {
                        myCourseNewModel = new Gson().fromJson(jsonArray.get(i).toString(),
                                MyCourseNewModel.class);
                        if (myCourseNewModel != null) {
                            moduleList.add(myCourseNewModel);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // With no modules the strip is hidden and no 513 message is sent, so the
                // statistics texts are not updated either.
                if (moduleList.size() > 0) {
                    moduleRecycler.setVisibility(View.VISIBLE);
                    messageHandler.sendEmptyMessage(513);
                } else {
                    moduleRecycler.setVisibility(View.GONE);
                }
                break;
            case 4097:
                // The whole analysis response goes to the adapter, which needs the unit rows
                // loaded by index 21 to show it.
                ShuatiAnalysisData shuatiAnalysisData = new Gson().fromJson(response.toString(), ShuatiAnalysisData.class);
                if (specialPracticeAdapter != null) {
                    specialPracticeAdapter.setAnalysisData(shuatiAnalysisData);
                }
                break;
            case 21:
                // 获取单元列表
                try {
                    JSONArray unitArray = response.optJSONArray("unitlist");
                    QuesBankSpecialPractice specialPractice = new QuesBankSpecialPractice();
                    if (specialPractices != null) {
                        specialPractices.clear();
                    }
                    if (unitArray != null) {
                        for (int i = 0; i < unitArray.length(); i++) {
                            specialPractice = new Gson().fromJson(unitArray.get(i).toString(), QuesBankSpecialPractice.class);
                            // This one unit id is left out of both the practice list and unitIds.
                            if ("17936".equals(specialPractice.getUnitid())) {
                                // 专项练习中过滤掉该单元
                            } else {
                                specialPractices.add(specialPractice);
                                // Ids are appended with commas; starting from an empty unitIds,
                                // units "a" then "b" give "a" and then "a,b".
                                if (unitIds != null && !unitIds.isEmpty()) {
                                    unitIds = unitIds + "," + specialPractice.getUnitid();
                                } else {
                                    unitIds = specialPractice.getUnitid();
                                }
                            }
                        }
                        // Analysis is requested only when at least one unit id was collected.
                        if (!TextUtils.isEmpty(unitIds)) {
                            requestUserUnitAnalysis(unitIds);
                        }
                        // Message 21 is sent only when the response had a unitlist array; without
                        // one, the section is left as it was.
                        messageHandler.sendEmptyMessage(21);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 19:
                // Builds an order for the first service in "list" and opens
                // ConfirmationOrdersActivity with both the order and the service as JSON.
                if (response.optInt("errcode") == 0) {
                    String courseName = response.optString("courseName");
                    if (response.has("list")) {

                        JSONArray array = response.optJSONArray("list");
                        if (array != null && array.length() > 0) {
                            Intent intent = new Intent(QuestionBankCourseActivity.this, ConfirmationOrdersActivity.class);
                            SelectServices.ListBean server = new Gson().fromJson(array.optString(0), SelectServices.ListBean.class);

                            // 组装一个数据
                            CommodityData commodityData = new CommodityData();
                            commodityData.setCourseid(courseId);
                            commodityData.setPrice(server.getPrice());
                            // Keeps an empty course name as empty, and passes any other name
                            // through unchanged.
                            commodityData.setCoursename("".equals(courseName) ? "" : courseName);
                            commodityData.setId(server.getMemberSystemid());
                            commodityData.setCostprice(server.getCostPrice());
                            commodityData.setValidity(server.getEndtime());
                            commodityData.setTitle(server.getTitle());
                            commodityData.setCover(server.getCoverUrl());
                            // 填充数据
                            intent.putExtra("fromid", 1);
                            intent.putExtra("commodityData", new Gson().toJson(commodityData));
                            intent.putExtra("services", new Gson().toJson(server));
                            startActivity(intent);
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void initStatusBar() {
        super.initStatusBar();
        // When light status-bar mode cannot be set, a semi-transparent black color (alpha 0x55) is
        // used instead.
        if (!PermissionUtil.setStatusBarLightMode(this, true)) {
            PermissionUtil.setStatusBarColor(this, 0x55000000);
        }
    }


    @Override
    public void onRequestFailed(int index) {
        super.onRequestFailed(index);
    }

    @Override
    public void onRequestError(int index) {
        super.onRequestError(index);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 切换科目回馈
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 0x101:
                    // 科目切换

                    if (data.getStringExtra("courseListBean") != null && !data.getStringExtra("courseListBean").isEmpty()) {
                        courseSwitched = true;
                        currentCourse = new Gson().fromJson(data.getStringExtra("courseListBean"), HomeSelectCourse.CourseListBean.class);
                    }

                    // Falls back to the default course saved in the per-user preferences.
                    if (currentCourse == null) {
                        // 防止为空，使用默认科目
                        currentCourse = new Gson().fromJson(prefsStore.getString("default_course", ""), HomeSelectCourse.CourseListBean.class);
                    }
                    courseTitle = TextUtils.isEmpty(currentCourse.getShortTitle()) ? currentCourse.getTitle() : currentCourse.getShortTitle();
                    courseId = currentCourse.getId();
                    // 避免 onResume 再次请求
                    skipNextResume = true;
                    // Cleared so that the new course's unit ids are not appended to those of the
                    // old course.
                    unitIds = "";
                    loadCourseData(); // 切换科目加载其它信息
                    break;
            }
        }
    }

    public boolean skipNextResume;

    @Override
    public void onBackPressed() {
        // The default back handling runs first; after a switch, MainActivity is started with tab 1
        // and the exam data, but only when a MainActivity instance exists.
        super.onBackPressed();
        if (courseSwitched) {
            // 科目切换了，需要重置
            if (MainActivity.instance != null) {
                startActivity(new Intent(QuestionBankCourseActivity.this, MainActivity.class)
                        .putExtra("showtag", 1)
                        .putExtra("homeSelectCourse", new Gson().toJson(homeSelectCourse)));

            }

        } else {
            finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Skips once after a course switch and clears the flag, so later resumes refresh again.
        if (skipNextResume) {
            skipNextResume = false;
            return;
        }
        // Refreshes the per-unit analysis on return to the page, but only once unit ids and a
        // course are known.
        if (unitIds != null && !unitIds.isEmpty() && courseId != null && !courseId.isEmpty()) {
            requestUserUnitAnalysis(unitIds);
        }
    }

}
