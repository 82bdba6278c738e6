/*
 * Shows the signed-in user's study center for one course: a header with the course title and
 * study-time figures, a paged strip of question-bank modules, and lists of recorded and live
 * courses. onCreate resolves examId and courseId from the launching intent, falling back to the
 * app's saved category. showCourseTitle then sets the header and calls requestMyCourseDetail,
 * whose response under id 268501008 fills the lists and views in handleApiResponse. Changing exam
 * or course, whether through the chooser result or onNewIntent, updates selectedCourse and
 * courseId and ends in showCourseTitle again. Clicks either open other screens directly or first
 * make a request whose answer picks the screen.
 */
package com.prisavan.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.PagerSnapHelper;

import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.baijiayun.activity.BJYPlayIntensiveLectureVideoActivityNew;
import com.prisavan.bean.HomeSelectCourse;
import com.prisavan.bean.JumpParam;
import com.prisavan.bean.MyCourseNewModel;
import com.prisavan.bean.SelectServices;
import com.prisavan.bean.VideoCourseBean;
import com.prisavan.view.MyListView;
import com.google.gson.Gson;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.adapter.MyCourseIconAdapter;
import app.adapter.QuesbankPageAdapter;
import app.adapter.VideoCourseAdapter;
import cn.talnono.R;
import app.ui.ModuleItemDecoration;
import app.util.AppLog;
import app.util.CourseEntry;
import app.util.JumpUtil;
import app.util.PermissionUtil;
import app.util.PrefsStore;
import app.util.TryLoginDialog;
import app.util.VolleyHttpUtil;

/**
 * 我的课程（新）
 */
public class MyCourseActivityNew extends BaseApiActivity implements MyCourseIconAdapter.OnIconClickListener {
    /**
     * Static, so one value is shared by every instance; it holds the exam whose courses are shown
     * and is passed to the chooser screen.
     */
    public static String examId;
    public ImageView backIcon,switchExamIcon;
    public HomeSelectCourse.CourseListBean selectedCourse;
    /**
     * Starts from the app's saved selected category and is replaced when requestExamCourses
     * succeeds.
     */
    public HomeSelectCourse homeSelectCourse;//选中品牌对应的科目
    /**
     * todayMinutes and totalHours hold the formatted figures last written to the header.
     * categoryId is set only from the chooser result, and onNewIntent compares the incoming examId
     * with it. selectedModule remembers the module whose member request is handled under id 19.
     */
    public String todayMinutes, totalHours, studyTimeText, courseId, selectedModule, categoryId;

    public ModuleItemDecoration quesbankDecoration;
    public PrefsStore prefs;
    /**
     * These three lists are rebuilt on every detail response and cleared first, so a reload never
     * appends to old entries.
     */
    public List<MyCourseNewModel> courseList = new ArrayList<>();
    public List<VideoCourseBean> videoList = new ArrayList<>();
    public List<VideoCourseBean> liveList = new ArrayList<>();
    public LinearLayoutManager layoutManager;
    public TextView subjectNameTv, todayMinuteTv, continuousDayTv, cumulativeHoursTv;
    public RecyclerView quesbankRv;
    public QuesbankPageAdapter quesbankAdapter;
    public LinearLayout  videoCourseLayout, liveCourseLayout;
    public VideoCourseAdapter videoCourseAdapter,liveCourseAdapter;
    public MyListView videoCourseListView,liveCourseListView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_my_course_new_layout);
        // The store name carries the uid, so saved categories and default courses are kept per
        // account.
        prefs = new PrefsStore(context,
                "user_" + App.loadAccount(this).getUid(), Activity.MODE_PRIVATE);
        homeSelectCourse = App.loadSelectedCategory().homeSelectCourse;
        // 获取新选中的科目
        selectedCourse = new Gson().fromJson(this.getIntent().getStringExtra("courseListBean"), HomeSelectCourse.CourseListBean.class);
        if (selectedCourse == null) {
            selectedCourse = App.loadSelectedCategory().firstCourse;
        }
        if (this.getIntent() != null) {
            // An examId of "0" counts as absent. For example, "0" falls back to the saved category
            // id, while "12" is used as is.
            if (!TextUtils.isEmpty(this.getIntent().getStringExtra("examId")) &&
                    !this.getIntent().getStringExtra("examId").equals("0")) {
                examId = this.getIntent().getStringExtra("examId");
            } else {
                examId = String.valueOf(homeSelectCourse.getCategoryId());
            }
            // An explicit courseId extra wins; otherwise the id of the course resolved above is
            // used.
            if (!TextUtils.isEmpty(this.getIntent().getStringExtra("courseId"))) {
                courseId = this.getIntent().getStringExtra("courseId");
            } else {
                courseId = selectedCourse.getId();
            }
        }
        // Order matters here: views and adapters must exist before listeners attach to them.
        // showCourseTitle both writes to subjectNameTv and starts the first detail request.
        initViews();
        bindListeners();
        //更新课程名title
        showCourseTitle();
    }

    /**
     * Looks up every view and creates the three adapters. The adapters are attached to their lists
     * only once data arrives in handleApiResponse.
     */
    public final void initViews(){
        backIcon = (ImageView) findViewById(R.id.gobcak_iv);
        subjectNameTv = (TextView) findViewById(R.id.subject_shortname);
        switchExamIcon = (ImageView) findViewById(R.id.switch_exam);
        todayMinuteTv = (TextView) findViewById(R.id.study_today_minute);
        continuousDayTv = (TextView) findViewById(R.id.continuous_learning_day);
        cumulativeHoursTv = (TextView) findViewById(R.id.cumulative_study_hours);
        quesbankRv = (RecyclerView) findViewById(R.id.intelligent_quesbank_rv);

        videoCourseLayout = (LinearLayout) findViewById(R.id.video_course);
        videoCourseListView = (MyListView) findViewById(R.id.video_course_rv);
        liveCourseLayout = (LinearLayout) findViewById(R.id.live_course);
        liveCourseListView = (MyListView) findViewById(R.id.live_course_rv);

        // A horizontal layout together with the PagerSnapHelper below makes the question-bank
        // strip scroll one page at a time.
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        quesbankRv.setLayoutManager(layoutManager);
        quesbankAdapter = new QuesbankPageAdapter();
        quesbankDecoration = new ModuleItemDecoration(this, quesbankAdapter);
        // Adds the decoration when the RecyclerView has none, or when slot 0 reports null.
        // Otherwise the existing decoration is kept.
        if (quesbankRv.getItemDecorationCount() > 0) {
            if (quesbankRv.getItemDecorationAt(0) == null) {
                quesbankRv.addItemDecoration(quesbankDecoration);
            }
        } else {
            quesbankRv.addItemDecoration(quesbankDecoration);
        }
        new PagerSnapHelper().attachToRecyclerView(quesbankRv);

        // Two separate instances keep the recorded and live lists' data and click handlers apart.
        videoCourseAdapter = new VideoCourseAdapter();
        liveCourseAdapter = new VideoCourseAdapter();
    }

    /**
     * Must run after initViews, because it uses backIcon and both adapters created there.
     */
    public final void bindListeners(){
        backIcon.setOnClickListener(this::onBackClick);
        this.findViewById(R.id.switch_exam_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the subject chooser with the current exam and the course serialized as
                // JSON. Request code 546 is what onActivityResult matches to apply the choice.
                startActivityForResult(new Intent(MyCourseActivityNew.this, ChooseStudySubjectActivity.class).putExtra("examId", examId).putExtra("courseListBean", new Gson().toJson(selectedCourse)), 546);
            }
        });
        videoCourseAdapter.setCourseClickListener(this::onVideoCourseClick);
        liveCourseAdapter.setCourseClickListener(this::onLiveCourseClick);
    }

    private void onBackClick(View v) {
        this.onBackPressed();
    }

    /**
     * Recorded courses go through requestModuleVideoSource, passing the course's type, which later
     * decides which screen opens.
     */
    private void onVideoCourseClick(View view, int position, VideoCourseBean videoCourseBean) {
        if (!App.isDebugBuild) {
            requestModuleVideoSource(videoCourseBean.getType(), videoCourseBean, courseId);
        } else {
            TryLoginDialog.showTryLoginDialog(context);
        }
    }

    private void onLiveCourseClick(View view, int position, VideoCourseBean videoCourseBean) {
        if (!App.isDebugBuild) {
            // An isBuy of "1" opens the live module screen for the saved category. Any other
            // value, including null, opens the product detail page for the course's member system
            // id.
            if ("1".equals(videoCourseBean.getIsBuy())) {//可直播课程
                context.startActivity(new Intent(this.context, HomeLiveModuleActivity.class)
                        .putExtra("categoryId",String.valueOf(App.loadSelectedCategory().homeSelectCourse.getCategoryId())));
            } else {//不可直播课程
                context.startActivity(new Intent(this.context, CommodityDetailsActivity.class)
                        .putExtra("id", videoCourseBean.getMemberSystemId()));
            }
        } else {
            TryLoginDialog.showTryLoginDialog(context);
        }
    }

    //展示课程名称
    public final void showCourseTitle(){
        // A non-empty title extra wins. Otherwise shortTitle is shown when it is non-null, else
        // the full title.
        if (!TextUtils.isEmpty(this.getIntent().getStringExtra("title"))) {
            subjectNameTv.setText(this.getIntent().getStringExtra("title"));
        } else {
            if (selectedCourse.getShortTitle()!=null){
                subjectNameTv.setText(selectedCourse.getShortTitle());
            }else{
                subjectNameTv.setText(selectedCourse.getTitle());
            }
        }
        // Every path that changes the course ends here, so the title update and the detail refetch
        // always happen together.
        requestMyCourseDetail();
    }

    @Override
    public void initStatusBar() {
        super.initStatusBar();
        // If light status-bar mode cannot be set, a fixed color value is applied instead.
        if(!PermissionUtil.setStatusBarLightMode(this,true)){
            PermissionUtil.setStatusBarColor(this,1426063360);
        }
    }

    //我的课程详情查询：icon-图标数据
    public final void requestMyCourseDetail() {
        // uid and sessionid are read from the stored account on every call. The response comes
        // back in handleApiResponse under id 268501008.
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.loadAccount(context).getUid());
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("courseId", courseId);
        doRequest(App.baseUrl + "/myStudyCenter/findMyCourseDetailNew", "【我的课程】我的课程详情",
                params, 268501008, false, false);
    }

    //更新考试科目
    public final void requestExamCourses(String examId) {
        // Fetches the course list of a newly chosen exam. Success goes to handleExamCourseResponse
        // with the same examId, so the result can be tagged with it.
        HashMap<String, String> map = new HashMap<>();
        map.put("sessionid", App.loadAccount(this.context).getSessionid());
        map.put("examId", examId);
        map.put("uid", App.loadAccount(context).getUid());
        map.put("market", App.channelName);
        VolleyHttpUtil.sendPostRequest(
                this.context,
                this.className,
                App.baseUrl + "/exam/findCourceByExamId",
                "【首页】第二步_输出考试下课程列表",
                map,
                response -> this.handleExamCourseResponse(examId, response),
                error ->  this.handleExamCourseError(error)
        );
    }

    private void handleExamCourseResponse(String examId, String response) {
        // Dialogs are closed before parsing, so they close whether or not the body parses.
        this.dismissDialogs();
        try {
            JSONObject json = new JSONObject(response);
            if (json.optInt("errcode") == 0) {
                // The parsed body becomes the selected category and is stamped with the requested
                // exam id; for example, "12" becomes 12.
                homeSelectCourse = new Gson().fromJson(json.toString(), HomeSelectCourse.class);
                homeSelectCourse.setCategoryId(Integer.parseInt(examId));
                // Saves the new category as JSON under App_category in the per-user store, before
                // the course is chosen below.
                PrefsStore.PrefsEditor editor = prefs.edit();
                editor.putString("App_category", new Gson().toJson(homeSelectCourse));
                editor.apply();
                // With a missing or empty course list nothing further changes and no reload
                // happens, although the category was already saved above.
                if (homeSelectCourse != null && homeSelectCourse.getCourseList() != null && homeSelectCourse.getCourseList().size() > 0) {
                    // Keeps the current course if its id is in the new exam's list. For example,
                    // with courseId "7" and ids "3","7", course "7" stays current; with ids
                    // "3","5", course "3" becomes current and courseId becomes "3".
                    boolean found = false;
                    for (HomeSelectCourse.CourseListBean courseListBean : homeSelectCourse.getCourseList()) {
                        if (courseListBean.getId().equals(courseId)) {
                            App.loadSelectedCategory().firstCourse = courseListBean;
                            selectedCourse = courseListBean;
                            found = true;
                            break;
                        }
                    }
                    // 当前课程不在新考试下时默认选中第一个
                    if (!found) {
                        App.loadSelectedCategory().firstCourse = homeSelectCourse.getCourseList().get(0);
                        selectedCourse = homeSelectCourse.getCourseList().get(0);
                        courseId = selectedCourse.getId();
                    }
                    // Updates the shared category object, so later reads of
                    // App.loadSelectedCategory, including the one in onLiveCourseClick, use the
                    // new exam.
                    App.loadSelectedCategory().homeSelectCourse = homeSelectCourse;
                    if (App.loadSelectedCategory().homeSelectCourse != null && App.loadSelectedCategory().homeSelectCourse.getCourseList() != null) {
                        App.loadSelectedCategory().homeSelectCourse.setCourseList(homeSelectCourse.getCourseList());
                    }
                    // Reloads the header and details for the course chosen above.
                    showCourseTitle();
                }
            } else {
                // A non-zero errcode only logs errmsg; the screen keeps its previous exam and
                // course.
                AppLog.info("VolleyHttpUtil", json.optString("errmsg"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A network failure only shows a toast and changes no state.
     */
    private void handleExamCourseError(VolleyError error) {
        BaseApiActivity.toastNetworkError(this.context);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on request code 546 with RESULT_OK, so a cancelled chooser leaves everything
        // unchanged.
        if (resultCode == RESULT_OK && requestCode == 546) {
            if (data.getStringExtra("examId") != null) {
                // Sets examId and categoryId together, so a later onNewIntent carrying the same
                // exam skips the exam-course request.
                categoryId = examId = data.getStringExtra("examId");
            }
            selectedCourse = new Gson().fromJson(data.getStringExtra("courseListBean"), HomeSelectCourse.CourseListBean.class);
            if (selectedCourse == null){//Gson 偶现解析为空
                // Falls back to the course saved under default_course in the per-user store.
                selectedCourse = new Gson().fromJson(
                        prefs.getString("default_course", ""),
                        HomeSelectCourse.CourseListBean.class);
            }
            // courseId must follow selectedCourse before showCourseTitle runs, because
            // requestMyCourseDetail sends courseId.
            courseId = selectedCourse.getId();
            showCourseTitle();
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void handleApiResponse(String response, int id) throws Exception {
        // Routes each response by the id given to doRequest: 268501008 comes from
        // requestMyCourseDetail, and 19 comes from requestMembersByModule.
        super.handleApiResponse(response, id);
        switch (id) {
            case 268501008:
                // The lists are emptied before errcode is checked, so an error response leaves
                // them empty and the views untouched.
                courseList.clear();
                videoList.clear();
                liveList.clear();
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.optInt("errcode")==0){
                    // optJSONArray returns null when the key is missing, so each array is
                    // checked for null before length() is called.
                    JSONArray jsonArray = jsonObject.optJSONArray("courseList");
                    if (jsonArray != null && jsonArray.length()>0){
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // Each element is turned back into a string and parsed by Gson into
                            // the model class.
                            MyCourseNewModel myCourseModule = new Gson().fromJson(jsonArray.get(i).toString(), MyCourseNewModel.class);
                            courseList.add(myCourseModule);
                        }
                    }
                    JSONArray vodArray = jsonObject.optJSONArray("jsonVodArray");
                    if (vodArray != null && vodArray.length()>0){
                        for (int i = 0; i < vodArray.length(); i++) {
                            VideoCourseBean videoCourse = new Gson().fromJson(vodArray.get(i).toString(), VideoCourseBean.class);
                            videoList.add(videoCourse);
                        }
                    }
                    JSONArray liveArray = jsonObject.optJSONArray("jsonLiveArray");
                    if (liveArray != null && liveArray.length()>0){
                        for (int i = 0; i < liveArray.length(); i++) {
                            VideoCourseBean liveCourse = new Gson().fromJson(liveArray.get(i).toString(), VideoCourseBean.class);
                            liveList.add(liveCourse);
                        }
                    }

                    // todayStudyTime is treated as seconds and rounded to whole minutes. For
                    // example, 150 gives 2.5, which rounds to 3; a missing key gives 0.
                    todayMinutes = String.valueOf(Math.round(jsonObject.optInt("todayStudyTime")/60.0));
                    // totalTime is treated as seconds and shown as hours with one decimal. For
                    // example, 5400 shows as 1.5 and 4000 shows as 1.1.
                    totalHours = new DecimalFormat("0.0").format(jsonObject.optInt("totalTime")/3600.0);
                    // studytime is shown unchanged in the continuous-days view.
                    studyTimeText = jsonObject.optString("studytime");

                    todayMinuteTv.setText(todayMinutes);
                    cumulativeHoursTv.setText(totalHours);
                    continuousDayTv.setText(studyTimeText);

                    // The question-bank title and strip are hidden when no modules arrive. The
                    // adapter is attached only when there is data.
                    if (courseList.size()>0){
                        findViewById(R.id.intelligent_question_bank).setVisibility(View.VISIBLE);
                        quesbankRv.setVisibility(View.VISIBLE);
                        quesbankAdapter.setCourses(courseList, this.getClass().getSimpleName());
                        quesbankRv.setAdapter(quesbankAdapter);
                    }else{
                        findViewById(R.id.intelligent_question_bank).setVisibility(View.GONE);
                        quesbankRv.setVisibility(View.GONE);
                    }
                    quesbankAdapter.notifyDataSetChanged();

                    // Each section's whole container is hidden when its list is empty; otherwise
                    // the adapter gets the list and is attached.
                    if (videoList.size()>0){
                        videoCourseLayout.setVisibility(View.VISIBLE);
                        videoCourseAdapter.setCourses(videoList);
                        videoCourseListView.setAdapter(videoCourseAdapter);
                    }else{
                        videoCourseLayout.setVisibility(View.GONE);
                    }

                    if (liveList.size()>0){
                        liveCourseLayout.setVisibility(View.VISIBLE);
                        liveCourseAdapter.setCourses(liveList);
                        liveCourseListView.setAdapter(liveCourseAdapter);
                    }else{
                        liveCourseLayout.setVisibility(View.GONE);
                    }
                    videoCourseAdapter.notifyDataSetChanged();
                    liveCourseAdapter.notifyDataSetChanged();
                }
                break;
            // Opens the services screen for the first listed member product, using the
            // selectedModule stored by onIconClick. A missing or empty list does nothing.
            case 19:
                JSONObject object = new JSONObject(response);
                if (object.optInt("errcode") == 0) {
                    object.optString("courseName");
                    if (object.has("list")) {
                        JSONArray array = object.optJSONArray("list");
                        if (array != null && array.length() > 0) {
                            if (!App.isDebugBuild) {
                                // Only index 0 of the list is used.
                                SelectServices.ListBean bean = new Gson().fromJson(array.optString(0), SelectServices.ListBean.class);
                                Intent intent = new Intent(this, SelectServicesActivity.class);
                                intent.putExtra("module", selectedModule);
                                intent.putExtra("fromid", 1);// 考前押题
                                intent.putExtra("courseId", courseId);
                                intent.putExtra("memberSystemid", bean.getMemberSystemid());
                                startActivity(intent);
                            } else {
                                TryLoginDialog.showTryLoginDialog(context);
                            }
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            // setIntent is required because showCourseTitle reads the title extra from getIntent.
            setIntent(intent);
            // 切换课程需要更换courseId
            if (intent.getStringExtra("courseListBean") != null && !intent.getStringExtra("courseListBean").isEmpty()) {
                selectedCourse = new Gson().fromJson(intent.getStringExtra("courseListBean"), HomeSelectCourse.CourseListBean.class);
                courseId = selectedCourse.getId();
            }
            if (!TextUtils.isEmpty(intent.getStringExtra("examId"))) {
                // examId 和 categoryId不同才需要重新请求考试数据
                if (intent.getStringExtra("examId").equals(categoryId)) {
                    showCourseTitle();
                } else {
                    examId = intent.getStringExtra("examId");
                    requestExamCourses(examId);
                }
            } else if (intent.getStringExtra("courseListBean") != null && !intent.getStringExtra("courseListBean").isEmpty()) {
                showCourseTitle();
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    //type 为 videogoods、vipMember 或 member 时分别跳转
    public final void requestModuleVideoSource(String type, VideoCourseBean videoCourse,String courseId) {
        // Does nothing when the app has no saved first course.
        if (App.loadSelectedCategory().firstCourse==null)return;
        HashMap<String, String> params = new HashMap<>();
        // Asks for the module's video source in this course; the answer decides which screen
        // opens.
        params.put("module", videoCourse.getModule());
        params.put("courseid", courseId);
        VolleyHttpUtil.sendPostRequest(
                this.context,
                this.className,
                App.baseUrl + "/video/getModuleVideoSource",
                "【班级】根据模块ID获取视频模块视频源",
                params,
                response -> {
                    this.handleVideoSourceResponse(type, videoCourse, courseId, response);
                },
                error -> {
                     this.handleVideoSourceError(courseId, error);
                }
        );
    }

    private void handleVideoSourceResponse(String type, VideoCourseBean videoCourse,String courseId, String response) {
        try {
            JSONObject object = new JSONObject(response);
            if (object.optInt("errcode") == 0) {
                int videosource = object.optInt("videosource");
                if ("videogoods".equals(type)) {
                    // For videogoods, a videosource of 3 opens the BJY player and any other value
                    // opens the other lecture player, both with the same extras.
                    if (videosource == 3) {
                        Intent intent = new Intent(this.context, BJYPlayIntensiveLectureVideoActivityNew.class);
                        intent.putExtra("videoProductID", videoCourse.getMemberSystemId());
                        intent.putExtra("courseId", courseId);
                        intent.putExtra("grade", videoCourse.getGrade());
                        this.context.startActivity(intent);
                    } else {
                        Intent intent = new Intent(this.context, PlayIntensiveLectureVideoActivityNew.class);
                        intent.putExtra("videoProductID", videoCourse.getMemberSystemId());
                        intent.putExtra("courseId", courseId);
                        intent.putExtra("grade", videoCourse.getGrade());
                        this.context.startActivity(intent);
                    }
                } else if ("vipMember".equals(type) || TextUtils.equals("member", type)) {
                    Intent intent = new Intent(this, VideoModuleListActivity.class);
                    intent.putExtra("videoProductID", videoCourse.getMemberSystemId());
                    intent.putExtra("Videosource", videosource);
                    intent.putExtra("moduletitle", videoCourse.getTitle());
                    intent.putExtra("moduleid", videoCourse.getModule());
                    // Uses the field courseId rather than the parameter; onVideoCourseClick passes
                    // the field, so the two match there.
                    intent.putExtra("courseId", this.courseId);
                    startActivity(intent);
                }
            }else{
                // A non-zero errcode falls back to the standard lecture player, whatever the type.
                Intent intent = new Intent(this.context, PlayIntensiveLectureVideoActivityNew.class);
                intent.putExtra("videoProductID", videoCourse.getMemberSystemId());
                intent.putExtra("courseId", courseId);
                intent.putExtra("grade", videoCourse.getGrade());
                this.context.startActivity(intent);
            }
        } catch (JSONException e) {
            // An unparseable body, like a network error below, opens the generic video module
            // screen with courseId and categoryId. categoryId is null if the chooser never
            // returned.
            Intent intent = new Intent(context, HomeVideoModuleActivity.class);
            intent.putExtra("courseId",courseId);
            intent.putExtra("categoryId",categoryId);
            context.startActivity(intent);
            e.printStackTrace();
        }
    }

    private void handleVideoSourceError(String courseId, VolleyError error) {
        Intent intent = new Intent(context, HomeVideoModuleActivity.class);
        intent.putExtra("courseId",courseId);
        intent.putExtra("categoryId",categoryId);
        context.startActivity(intent);
    }

    @Override
    public void onIconClick(View view, int pos, MyCourseNewModel module1) {
        if ("0".equals(module1.getIsBuy())||"2".equals(module1.getIsBuy())) {
            if(module1.getTitle().equals("高频题库")){
                if (!App.isDebugBuild) {
                    Intent intent = new Intent(this.context, SelectServicesActivity.class);
                    intent.putExtra("module", "20");// 高频题库module为20
                    intent.putExtra("fromid", 3);// 高频题库
                    intent.putExtra("highBuy", true);
                    intent.putExtra("courseId", courseId);
                    startActivity(intent);
                } else {
                    TryLoginDialog.showTryLoginDialog(context);
                }
            }else if(module1.getTitle().equals("考前押题")){
                // selectedModule is stored right after the request is sent; the case 19 branch
                // reads it when the response is handled.
                requestMembersByModule(module1.getModule());
                selectedModule = module1.getModule();
            }else{
                // Other unbought modules respond only when isUpdate is "1", opening the upgrade
                // purchase flow; otherwise the click does nothing.
                if("1".equals(module1.getIsUpdate())){
                    if (!App.isDebugBuild) {
                        Intent intent = new Intent(view.getContext(), SelectServicesActivity.class);
                        intent.putExtra("module", module1.getModule());//module
                        intent.putExtra("upcoursetag", 1);//是否是升级
                        intent.putExtra("fromid", 2);//购买课程
                        intent.putExtra("courseId", courseId);
                        startActivity(intent);
                    } else {
                        TryLoginDialog.showTryLoginDialog(context);
                    }
                }
            }
        } else {
            // A null push, or an isUrl of "-1", skips the jump and falls through to the direct
            // open below.
            if (module1.getPush() != null&&!"-1".equals(module1.getPush().getIsUrl())) {
                if (module1.getPush()!=null){
                    // JumpUtil receives the push object's toString form.
                    JumpUtil.getInstance().jump(context, new JumpParam().setGtPush(module1.getPush().toString()));
                }
            } else {
                if ("1".equals(module1.getIsBuy())||"-1".equals(module1.getIsBuy())) {
                    // module must be numeric text because it is parsed into the CourseEntry module
                    // number; for example, "20" becomes 20. The module's own course id is used,
                    // not this screen's courseId.
                    CourseEntry courseEntry = new CourseEntry(Integer.parseInt(module1.getModule()), module1.getTitle(), this);
                    //课程id
                    courseEntry.setCourseId(module1.getCourseId());
                    courseEntry.openModule();
                }
            }
        }
    }


    /**
     * Looks up member products for a module in the current course. The response is handled under
     * id 19, which opens the services screen for the first result.
     */
    public final void requestMembersByModule(String module) {
        HashMap<String, String> params = new HashMap<>();
        params.put("module", module);
        params.put("market", App.channelName);
        params.put("courseid", courseId);
        params.put("uid", App.loadAccount(this).getUid());
        String requestUrl = App.baseUrl + "/commodity/getMembersByModule";
        doRequest(requestUrl, "【选课】根据模块id获取会员制商品列表", params, 19, false, false);
    }

}
