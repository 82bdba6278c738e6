/*
 * Shows the question-bank page for one course: ids come from the fragment arguments or from the
 * category saved in App, then refreshCourseInfo sets the course title and sends the module-list
 * and chapter-list requests. Server replies arrive in onJsonResponse keyed by request type, which
 * parses them into fields and posts a handler message with the same code so onOtherMessage can
 * update the views. The switch-exam row opens ChooseStudySubjectActivity with request code 0x101,
 * and its result replaces the selected course and runs refreshCourseInfo again. Module icon clicks
 * go to JumpUtil or CourseEntry, and special-practice clicks go to ExamPaperLoader.
 */
package com.prisavan.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.PagerSnapHelper;

import cn.talnono.R;

import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.activities.BaseApiActivity;
import com.prisavan.activities.ChooseStudySubjectActivity;
import com.prisavan.activities.ConfirmationOrdersActivity;
import com.prisavan.bean.CommodityData;
import com.prisavan.bean.HomeSelectCourse;
import com.prisavan.bean.JumpParam;
import com.prisavan.bean.MyCourseNewModel;
import com.prisavan.bean.QuesBankSpecialPractice;
import com.prisavan.bean.SelectServices;
import com.prisavan.view.MyListView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.adapter.MyCourseIconAdapter;
import app.adapter.QuesbankPageAdapter;
import app.adapter.SpecialPracticeAdapter;
import app.settings.SettingsManager;
import app.ui.ModuleItemDecoration;
import app.util.AppLog;
import app.util.CourseEntry;
import app.util.ExamPaperLoader;
import app.util.JumpUtil;
import app.util.PrefsStore;
import app.util.VolleyHttpUtil;

/**
 * 题库课程fragment
 */

public class QuestionBankCourseFragment extends BaseFragmentNew implements MyCourseIconAdapter.OnIconClickListener {
    public View rootView;
    public RecyclerView moduleRecyclerView;
    public QuesbankPageAdapter moduleAdapter;
    public MyListView specialPracticeListView;
    public SpecialPracticeAdapter specialPracticeAdapter;
    /**
     * Filled by the type-21 reply. The same list object is handed to the adapter, so a clicked
     * adapter position indexes straight into it.
     */
    public ArrayList<QuesBankSpecialPractice> specialPractices = new ArrayList<>();
    public TextView subNameView;
    /**
     * Short title of the selected course, or its full title when the short one is empty.
     */
    public String courseShortName;
    public String courseId;
    /**
     * Compared as a string with courseData's numeric category id to decide whether the course list
     * must be fetched again.
     */
    public String categoryId;
    public PrefsStore userPrefs;
    public HomeSelectCourse.CourseListBean selectedCourse;
    public TextView cumulativeAnswerView;
    public TextView correctRateView;
    public TextView accumulatedDaysView;
    public RelativeLayout switchExamLayout;
    public HomeSelectCourse courseData;
    public ModuleItemDecoration moduleDecoration;
    public List<MyCourseNewModel> modules = new ArrayList<>();
    /**
     * Set from the type-513 reply and shown in the stats views when message 513 is handled.
     */
    public String shuatiCount;
    public String accuracy;
    public Boolean vipCenterPage;//是否是vip充值页面
    /**
     * Set to true when the switch-exam result carries a course bean.
     */
    public boolean courseChanged = false;
    public String studyDays;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Preferences kept per user id; onActivityResult reads "default_course" from them as a
        // fallback course.
        userPrefs = new PrefsStore(context, "user_" + App.loadAccount(context).getUid(), Context.MODE_PRIVATE);
        rootView = inflater.inflate(R.layout.activity_questionbank_course, null);
        // Argument values win, and any that are missing are filled from the saved selected
        // category below.
        if (getArguments() != null) {
            vipCenterPage = getArguments().getBoolean("vipCenterPage", false);
            categoryId = getArguments().getString("categoryId");
            courseId = getArguments().getString("courseId");
        }
        if (App.loadSelectedCategory().homeSelectCourse != null) {
            courseData = App.loadSelectedCategory().homeSelectCourse;
        }
        if (App.loadSelectedCategory().firstCourse != null) {
            selectedCourse = App.loadSelectedCategory().firstCourse;
        }
        // These fallbacks rely on courseData and selectedCourse having been loaded from the saved
        // category.
        if (TextUtils.isEmpty(categoryId)) {
            categoryId = "" + courseData.getCategoryId();
        }
        if (TextUtils.isEmpty(courseId)) {
            courseId = selectedCourse.getId();
        }
        // initViews must run first, because initListeners uses specialPracticeAdapter and
        // refreshCourseInfo writes to subNameView, both created there.
        initViews();
        initListeners();
        refreshCourseInfo();
        return rootView;
    }

    /**
     * 获取某考试所有科目
     */
    public final void fetchCoursesByExam(String examId) {
        // Course list for one exam; the reply is parsed in parseCourseList, and network errors
        // only show a toast.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("examId", examId);
        params.put("uid", App.loadAccount(context).getUid());
        params.put("market", App.channelName);
        VolleyHttpUtil.sendPostRequest(context, tag, App.apiBaseUrl + "/exam/findCourceByExamId",
                "【首页】第二步_输出考试下课程列表", params,
                response -> {
                    parseCourseList(examId, response);
                }, error -> onLoadError(error));
    }

    /**
     * 解析课程列表
     */
    private void parseCourseList(String examId, String response) {
        // Hides the loading indicator before parsing, whatever the outcome.
        dismissLoading();
        try {
            JSONObject js = new JSONObject(response);
            if (js.optInt("errcode") == 0) {
                //处理课程列表的解析
                courseData = new Gson().fromJson(js.toString(), HomeSelectCourse.class);
                // Stores the exam id so the next refreshCourseInfo finds equal ids (e.g. "12"
                // against 12 + "") and reuses this list instead of fetching again.
                courseData.setCategoryId(Integer.parseInt(examId));
                if (courseData != null && courseData.getCourseList() != null && courseData.getCourseList().size() > 0) {
                    // Keeps the last course whose id equals courseId; when none matches,
                    // selectedCourse and courseShortName keep their earlier values.
                    for (int i = 0; i < courseData.getCourseList().size(); i++) {
                        if (courseId.equals(this.courseData.getCourseList().get(i).getId())) {
                            selectedCourse = courseData.getCourseList().get(i);
                            courseId = selectedCourse.getId();
                            courseShortName = TextUtils.isEmpty(selectedCourse.getShortTitle()) ? selectedCourse.getTitle() : selectedCourse.getShortTitle();
                        }
                    }
                }
                subNameView.setText(courseShortName);
            } else {
                // A nonzero errcode is only logged, and the title view is left unchanged.
                AppLog.info("VolleyHttpUtil", js.optString("errmsg"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //模块图标的点击事件
    @Override
    public void onIconClick(View view, int position, MyCourseNewModel data) {
        // A push whose isUrl is anything other than "-1" is forwarded as a string to JumpUtil;
        // otherwise getModule must hold an integer string for CourseEntry.
        if (data.getPush() != null && !"-1".equals(data.getPush().getIsUrl())) {
            //处理特殊模块(非-1时，为特殊模块
            if (data.getPush() != null) {
                JumpUtil.getInstance().jump(context, new JumpParam().setGtPush(data.getPush().toString()));
            }
        } else {
            CourseEntry entry = new CourseEntry(Integer.parseInt(data.getModule()), data.getTitle(), (BaseApiActivity) getActivity());
            entry.setCourseId(data.getCourseId());
            entry.openModule();
        }
    }

    /**
     * Reply type 21 fills specialPractices and, when any unit is kept, triggers
     * requestUserUnitAnalysis.
     */
    public void requestChapterList() {
        HashMap<String, String> mparams = new HashMap<>();
        mparams.put("uid", App.loadAccount(context).getUid());
        mparams.put("sessionid", App.loadAccount(context).getSessionid());
        mparams.put("courseid", courseId);
        mparams.put("type", "1");
        mparams.put("isPageing", "0");
        mparams.put("version", "1");
        mparams.put("module", String.valueOf(31));
        requestData(App.apiBaseUrl + "/study/getUnitlist", "【考试与课程】获取课程下章考点列表", mparams, 21);
    }

    /**
     * Reply type 513 carries the answer stats and the module icon list.
     */
    public final void requestModuleList() {
        HashMap<String, String> mparams = new HashMap<>();
        mparams.put("uid", App.loadAccount(context).getUid());
        mparams.put("sessionid", App.loadAccount(context).getSessionid());
        mparams.put("market", App.channelName);
        mparams.put("courseId", courseId);
        mparams.put("categoryId", categoryId);
        mparams.put("type", "1");
        requestData(App.apiBaseUrl + "/index/getModuleList", "【首页】获取模块", mparams, 513);
    }

    /**
     * 获取用户某科目刷题情况
     */
    public final void requestUserUnitAnalysis(String unitIds) {
        // unitIds is the comma-joined list built while parsing the type-21 reply, e.g. "5,8".
        HashMap<String, String> mparams = new HashMap<>();
        mparams.put("uid", App.loadAccount(context).getUid());
        mparams.put("sessionid", App.loadAccount(context).getSessionid());
        mparams.put("courseid", courseId);
        mparams.put("unitids", unitIds);
        mparams.put("module", String.valueOf(31));
        // Shows a loading indicator before the request is sent.
        showLoading(false);
        requestData(App.apiBaseUrl + "/study/getUserUnitShuatiAnalysis", "【考试与课程】获取用户章答题情况", mparams, 4097);
    }

    /**
     * When categoryId differs from the loaded list's category, the list is fetched first and the
     * title is set later in parseCourseList. Otherwise courseId is matched in the loaded list. The
     * module and chapter requests go out at once with the current courseId, without waiting for
     * that fetch.
     */
    public final void refreshCourseInfo() {
        if (!TextUtils.isEmpty(categoryId)) {
            if (!categoryId.equals(courseData.getCategoryId() + "")) {
                fetchCoursesByExam(categoryId);
            } else {
                for (int i = 0; i < courseData.getCourseList().size(); i++) {
                    if (!TextUtils.isEmpty(courseId) && courseId.equals(this.courseData.getCourseList().get(i).getId())) {
                        selectedCourse = this.courseData.getCourseList().get(i);
                        courseId = selectedCourse.getId();
                        courseShortName = TextUtils.isEmpty(selectedCourse.getShortTitle()) ? selectedCourse.getTitle() : selectedCourse.getShortTitle();
                    }
                }
            }
        }
        // May show the previous or a null title until an async course-list fetch finishes.
        subNameView.setText(courseShortName);
        this.requestModuleList();
        this.requestChapterList();
    }

    public final void initViews() {
        //后退按钮
        rootView.findViewById(R.id.gobcak_iv).setVisibility(View.GONE);
        //课程短名称
        subNameView = rootView.findViewById(R.id.sub_shortname);
        //累计答题
        cumulativeAnswerView = rootView.findViewById(R.id.cumulative_answer_tv);
        //正确率
        correctRateView = rootView.findViewById(R.id.correct_rate_tv);
        //累计天数
        accumulatedDaysView = rootView.findViewById(R.id.accumulated_days_tv);
        //模块列表
        moduleRecyclerView = rootView.findViewById(R.id.quesbank_module_rv);
        //专项练习列表
        specialPracticeListView = rootView.findViewById(R.id.special_practice_rv);
        //切换考试
        switchExamLayout = rootView.findViewById(R.id.switch_exam_rl);
        //模块列表内容初始化
        moduleRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        // The fragment itself is the page listener, so icon taps reach onIconClick.
        moduleAdapter = new QuesbankPageAdapter();
        moduleAdapter.setOnPageListener(this);
        moduleDecoration = new ModuleItemDecoration(getActivity(), moduleAdapter);
        // Adds the decoration only when the view has none, or when slot 0 holds null, so a second
        // decoration is never stacked on.
        if (moduleRecyclerView.getItemDecorationCount() > 0) {
            if (moduleRecyclerView.getItemDecorationAt(0) == null) {
                moduleRecyclerView.addItemDecoration(moduleDecoration);
            }
        } else {
            moduleRecyclerView.addItemDecoration(moduleDecoration);
        }
        // Snaps the horizontal module list to one page per swipe.
        new PagerSnapHelper().attachToRecyclerView(moduleRecyclerView);
        //专项练习列表内容初始化
        specialPracticeAdapter = new SpecialPracticeAdapter();
        specialPracticeListView.setAdapter(specialPracticeAdapter);
        //切换考试
        if (Boolean.TRUE.equals(vipCenterPage)) {
            switchExamLayout.setOnClickListener(null);
            rootView.findViewById(R.id.switch_exam).setVisibility(View.GONE);
        } else {
            switchExamLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), ChooseStudySubjectActivity.class);
                    // Sends the current exam id and course as JSON; request code 0x101 is matched
                    // in onActivityResult.
                    intent.putExtra("examId", getExamId(QuestionBankCourseFragment.this));
                    intent.putExtra("courseListBean", new Gson().toJson(getCourseListBean(QuestionBankCourseFragment.this)));
                    intent.putExtra("whereComeFrom", "QuestionBankCourseActivity");
                    startActivityForResult(intent, 0x101);
                }
            });
        }
    }

    private void onLoadError(VolleyError error) {
        BaseApiActivity.toastNetworkError(context);
    }

    public final void initListeners() {
        specialPracticeAdapter.setOnItemClickListener(new SpecialPracticeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                onSpecialPracticeClick(position);
            }
        });
    }

    /**
     * Static accessors used by the click listener to read the fragment's current exam id and
     * course.
     */
    public static String getExamId(QuestionBankCourseFragment fragment) {
        return fragment.categoryId;
    }

    public static HomeSelectCourse.CourseListBean getCourseListBean(QuestionBankCourseFragment fragment) {
        return fragment.selectedCourse;
    }

    /**
     * 专项点击事件
     */
    public void onSpecialPracticeClick(int position) {
        // position indexes specialPractices directly, which matches the adapter because both hold
        // the same list.
        QuesBankSpecialPractice bean = specialPractices.get(position);
        ExamPaperLoader loader = new ExamPaperLoader((BaseApiActivity) getActivity(), 31, "专项练习", courseId);
        // Analysis mode comes from the app settings at click time.
        loader.setIsAnalysisMode(SettingsManager.getInstance().getAnalysisMode(getActivity()));
        loader.loadLastPaper(bean.getUnitid());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 0x101) {
                // A course in the result replaces selectedCourse. Without one, the earlier course
                // stays, and only a null course falls back to the stored "default_course" JSON.
                if (data.getStringExtra("courseListBean") != null && !data.getStringExtra("courseListBean").isEmpty()) {
                    courseChanged = true;
                    selectedCourse = new Gson().fromJson(data.getStringExtra("courseListBean"), HomeSelectCourse.CourseListBean.class);
                }
                if (selectedCourse == null) {
                    selectedCourse = new Gson().fromJson(userPrefs.getString("default_course", ""), HomeSelectCourse.CourseListBean.class);
                }
                //courseShortName：课程短名
                courseShortName = TextUtils.isEmpty(selectedCourse.getShortTitle()) ? selectedCourse.getTitle() : selectedCourse.getShortTitle();
                courseId = selectedCourse.getId();
                // categoryId is left unchanged, so the refresh searches the new courseId within
                // the same exam.
                refreshCourseInfo();
            }
        }
    }

    @Override
    public void onJsonResponse(JSONObject response, int requestType) {
        try {
            // Base handling is wrapped so an exception there does not stop the type-specific
            // parsing below.
            super.onJsonResponse(response, requestType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        switch (requestType) {
            case 19://普通跳转处理
                if (response.optInt("errcode") == 0) {
                    String coursename = response.optString("courseName");
                    if (response.has("list")) {
                        JSONArray list = response.optJSONArray("list");
                        if (list != null && list.length() > 0) {
                            Intent intent = new Intent(getActivity(), ConfirmationOrdersActivity.class);
                            // Only the first entry of "list" is turned into the order item for
                            // ConfirmationOrdersActivity.
                            SelectServices.ListBean listBean = new Gson().fromJson(list.optString(0), SelectServices.ListBean.class);
                            CommodityData item = new CommodityData();//将数据填充到商品item中
                            item.setCourseid(courseId);
                            item.setPrice(listBean.getPrice());
                            item.setCoursename(!"".equals(coursename) ? coursename : "");
                            item.setId(listBean.getMemberSystemid());
                            item.setCostprice(listBean.getCostPrice());
                            item.setValidity(listBean.getEndtime());
                            item.setTitle(listBean.getTitle());
                            item.setCover(listBean.getCoverUrl());
                            intent.putExtra("fromid", 1);
                            intent.putExtra("commodityData", new Gson().toJson(item));
                            intent.putExtra("services", new Gson().toJson(listBean));
                            startActivity(intent);
                        }
                    }
                }
                break;
            case 21:
                try {
                    JSONArray unitlist = response.optJSONArray("unitlist");
                    QuesBankSpecialPractice quesBankSpecialPractice = new QuesBankSpecialPractice();
                    if (specialPractices != null) {
                        // The old list is cleared before parsing, so a reply with no unitlist
                        // leaves the list empty and the section is then hidden.
                        specialPractices.clear();
                    }
                    if (unitlist != null) {
                        // Builds a comma-separated id string, e.g. units "5" then "8" give "5,8".
                        String unitids = "";
                        for (int i = 0; i < unitlist.length(); i++) {
                            quesBankSpecialPractice = new Gson().fromJson(unitlist.get(i).toString(), QuesBankSpecialPractice.class);
                            // This one unit id is left out of both the displayed list and the
                            // analysis request.
                            if ("17936".equals(quesBankSpecialPractice.getUnitid())) {
                                continue;
                            }
                            specialPractices.add(quesBankSpecialPractice);
                            unitids = unitids.isEmpty() ? quesBankSpecialPractice.getUnitid() : unitids + "," + quesBankSpecialPractice.getUnitid();
                        }
                        // The analysis request is sent only when at least one unit was kept.
                        if (!TextUtils.isEmpty(unitids)) {
                            requestUserUnitAnalysis(unitids);
                        }
                    }
                    // Posted even when unitlist is absent, so onOtherMessage can hide the section.
                    handler.sendEmptyMessage(requestType);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 513:
                // optString yields "" for a missing key, so the stats views show blank rather than
                // failing.
                shuatiCount = response.optString("shuatiCount");
                accuracy = response.optString("accury");
                studyDays = response.optString("studyDay");
                JSONArray array = response.optJSONArray("moduleList");
                if (modules != null) {
                    modules.clear();
                }
                // Each entry is parsed on its own, so a malformed entry is skipped and the rest
                // are kept.
                for (int i = 0; i < array.length(); i++) {
                    try {
                        MyCourseNewModel p = new Gson().fromJson(array.get(i).toString(),MyCourseNewModel.class);
                        if (p != null) {
                            modules.add(p);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // With no modules, only a message is shown and the views keep their previous stats
                // and icons.
                if (modules.size() > 0) {
                    handler.sendEmptyMessage(513);
                } else {
                    showMessage("暂无模块~");
                }
            default:
                break;
        }
    }

    @Override
    public void onOtherMessage(Message msg) {
        super.onOtherMessage(msg);
        // Applies to the views what onJsonResponse stored in the fields, keyed by the same request
        // codes.
        switch ((msg.what)) {
            case 21:
                // Hides the whole special-practice section when the list is empty.
                if (specialPractices != null && specialPractices.size() > 0) {
                    rootView.findViewById(R.id.special_practice_ll).setVisibility(View.VISIBLE);
                    specialPracticeAdapter.setPractices(specialPractices);
                    specialPracticeAdapter.notifyDataSetChanged();
                } else {
                    rootView.findViewById(R.id.special_practice_ll).setVisibility(View.GONE);
                }
                break;
            case 513:
                cumulativeAnswerView.setText(shuatiCount);
                correctRateView.setText(accuracy);
                accumulatedDaysView.setText(studyDays);
                // The adapter is refilled and reattached on every 513 message, replacing any
                // earlier icon pages.
                moduleAdapter.setCourses(modules, this.getClass().getSimpleName());
                moduleRecyclerView.setAdapter(moduleAdapter);
                moduleAdapter.notifyDataSetChanged();
                break;
        }
    }

    @Override
    public void onRequestFailed(int requestType) {
        // Only delegates to the base class and adds no page-specific recovery.
        super.onRequestFailed(requestType);

    }

    @Override
    public void onBusinessError(int requestType) {
        super.onBusinessError(requestType);

    }
}
