/*
 * Lists a course's video modules and past live terms, and opens the matching screen when one is
 * tapped. The course arrives as JSON in a "myCourseBundle" extra and must be resolved before
 * initViews sets the title. The adapter must exist before initListeners attaches the click
 * handler. The list request (index 25137) is parsed in onJsonSuccess and handed to the handler,
 * which shows either the list or the empty layout. A tap on module "26" opens the live term page
 * directly. Other modules first request their video source (index 25138), and the module and title
 * stored on the tap are read again when that reply arrives.
 */
package com.prisavan.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.VideoListAdapter;

import cn.talnono.R;

import com.prisavan.App;
import com.prisavan.baijiayun.activity.BJYTvActivity;
import com.prisavan.baijiayun.activity.BJYViewVideoAct;
import com.prisavan.bean.HomeSelectCourse;
import com.prisavan.bean.VideoLearningListBean;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.PermissionUtil;

/**
 * @ClassName: VideoLearningActivity
 * @Description: 视频学习
 */
public class VideoLearningActivity extends BaseApiActivity {
    public TextView titleView;
    public ImageView backButton;
    public VideoListAdapter adapter;
    public RecyclerView videoRecyclerView;
    public RelativeLayout liveLayout;
    public List<VideoLearningListBean> videoList = new ArrayList<>();
    public String module;
    public String title;
    public String termId;
    /**
     * Forwarded to the live term page; openLiveLearning does nothing while it is null.
     */
    public String categoryId;//分类id
    /**
     * Resolved in readCourseFromIntent; initViews, both requests and the open methods all read its
     * id or title.
     */
    public HomeSelectCourse.CourseListBean course;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_learning);
        readCourseFromIntent(getIntent());
        initViews();
        initListeners();
        requestVideoList();
    }

    /**
     * 从传过来的参数中得到当前的科目
     */
    public final void readCourseFromIntent(Intent intent) {
        // The bundle extra must be present, because the next line reads from it without a null
        // check.
        Bundle bundle = intent.getBundleExtra("myCourseBundle");
        categoryId = bundle.getString("categoryId");

        // Gson returns null for a missing course string, in which case the app-wide first course
        // is used.
        course = new Gson().fromJson(bundle.getString("course"), HomeSelectCourse.CourseListBean.class);
        if (course == null) {
            course = App.getInstance().firstCourse;
        }
    }

    @Override
    public void initStatusBar() {
        super.initStatusBar();
        if (!PermissionUtil.setStatusBarLightMode(this, true)) {
            PermissionUtil.setStatusBarColor(this, 0x55000000);
        }
    }

    public final void initListeners() {
        backButton.setOnClickListener(this::onBackClick);
        //点击列表中的item
        adapter.setItemClickListener(this::onItemClick);

    }

    //点击item进入模块
    private void onItemClick(View view, VideoLearningListBean bean, int index) {
        module = bean.getModule();
        title = bean.getTitle();
        // termId is only overwritten when the item carries a non-empty termid.
        if (bean.getTermid() != null && !"".equals(bean.getTermid())){
            termId = bean.getTermid();
        }
        // Module "26" is a past live term and opens LiveLearningActivity only when this item has a
        // non-empty termid. Every other module needs both module and title, then requests its
        // video source, whose reply is handled in handleModuleSource.
        if (TextUtils.equals("26", module)) {
            if (!TextUtils.isEmpty(bean.getTermid())) {
                openLiveLearning(termId, bean.getCover());
            }
        } else {
            if (module != null && title != null) {
                requestModuleSource(module);
            }
        }
    }

    //点击返回
    private void onBackClick(View view) {
        finish();
    }

    public final void requestVideoList() {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.loadAccount(this).getUid());
        params.put("sessionid", App.loadAccount(this).getSessionid());
        // The reply arrives in onJsonSuccess under index 25137.
        params.put("courseid", course.getId());
        String url = App.baseUrl + "/video/getvideoAndTermLiveModulelistbycid";
        requestApiWithIndex(url, "【班级】获取某个课程的视频和往期直播模块", params, 25137);

    }

    /**
     * 根据模块ID获取视频模块视频源
     *
     * @param module 模块
     */
    public final void requestModuleSource(String module) {
        // Returns with no request when no course is available.
        if (course == null) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("module", module);
        params.put("courseid", course.getId());
        String url = App.baseUrl + "/video/getModuleVideoSource";
        requestApiWithIndex(url, "【班级】根据模块ID获取视频模块视频源", params, 25138);
    }

    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1000:
                    // Case 1000 shows msg.obj as an error text.
                    showErrorMessage(String.valueOf(msg.obj));
                    break;
                case 25137:
                    // Shows the list when it has at least one entry; otherwise hides the list and
                    // shows the live layout as the empty state.
                    if (videoList != null && videoList.size() != 0) {
                        liveLayout.setVisibility(View.GONE);
                        videoRecyclerView.setVisibility(View.VISIBLE);
                        // 添加视频模块
                        adapter.replaceVideos(videoList);
                    } else {
                        liveLayout.setVisibility(View.VISIBLE);
                        videoRecyclerView.setVisibility(View.GONE);
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void onJsonSuccess(JSONObject json, int index) {
        // The base handler runs first for every index, including the two handled here.
        super.onJsonSuccess(json, index);
        if (index == 25137) {
            // Cleared before parsing so a repeated reply replaces the list rather than appending
            // to it. Video modules are added first, then live terms, which is the display order.
            videoList.clear();
            JSONArray videoModuleList = json.optJSONArray("videomodulelist");
            JSONArray liveTermList = json.optJSONArray("liveTermList");
            VideoLearningListBean videoLearningListBean = null;
            VideoLearningListBean liveLearningListBean = null;
            if (videoModuleList != null) {
                for (int i = 0; i < videoModuleList.length(); i++) {
                    try {
                        // A fresh Gson is made per element. If reading element i throws
                        // JSONException, null is added in its place.
                        videoLearningListBean = new Gson().fromJson(videoModuleList.get(i).toString(), VideoLearningListBean.class);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        videoLearningListBean = null;
                    }
                    // 将数据添加到集合
                    videoList.add(videoLearningListBean);
                }
            }

            if (liveTermList != null) {
                for (int i = 0; i < liveTermList.length(); i++) {
                    try {
                        liveLearningListBean = new Gson().fromJson(liveTermList.get(i).toString(), VideoLearningListBean.class);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        liveLearningListBean = null;
                    }
                    // 将数据添加到集合
                    videoList.add(liveLearningListBean);
                }
            }
            // Hands the view update to the handler instead of touching the views here.
            handler.sendEmptyMessage(25137);
        } else if (index == 25138) {
            // handleModuleSource runs on the handler and reads the module and title fields stored
            // by the last tap.
            handler.post(() -> handleModuleSource(json));
        }
    }

    @Override
    public void onRequestFailed(int index) {
        // Both failure paths apply only to this screen's two requests. onRequestFailed posts the
        // error to the handler, while onRequestError shows it directly.
        if (index == 25137 || index == 25138) {
            handler.post(this::showUnknownError);
        }
    }

    @Override
    public void onRequestError(int index) {
        if (index == 25137 || index == 25138) {
            showErrorMessage(getString(R.string.unknown_error));
        }
    }

    private void showUnknownError() {
        showErrorMessage(getString(R.string.unknown_error));
    }

    private void handleModuleSource(JSONObject json) {
        // A missing "videosource" key reads as 0, which selects the non-BJY activities.
        openModule(json.optInt("videosource"), module, title);
    }

    /**
     * 打开模块
     *
     * @param videosource 视频源，3：百家云
     * @param module      模块
     * @param title       模块标题
     */
    public final void openModule(int videosource, String module, String title) {
        if (module == null) {
            return;
        }
        // Only "14" goes to the TV page. "18", "23", "36" and any other module open the video
        // page, so those three cases behave like the default.
        switch (module) {
            case "18":
            case "23":
            case "36":
                openViewVideo(videosource, title, module);
                break;
            case "14":
                openTvActivity(videosource, title);
                break;
            default:
                openViewVideo(videosource, title, module);
                break;
        }
    }

    /**
     * 打开看视频
     *
     * @param videosource 视频源，3：百家云
     * @param title       标题
     * @param module      模块
     */
    public final void openViewVideo(int videosource, String title, String module) {
        Class<?> clazz = ViewVideoAct.class;
        // Video source 3 selects the BJY variant; any other value opens ViewVideoAct.
        if (videosource == 3) {
            // 百家云
            clazz = BJYViewVideoAct.class;
        }
        Intent intent = new Intent(context, clazz);
        intent.putExtra("title", title);
        intent.putExtra("typeTitle", title);
        intent.putExtra("module", module);
        intent.putExtra("courseId", course.getId());
        startActivity(intent);
    }

    /**
     * 打开tv
     *
     * @param videosource 视频源，3：百家云
     * @param title       标题
     */
    public final void openTvActivity(int videosource, String title) {
        Class<?> clazz = TvActivity.class;
        if (videosource == 3) {
            clazz = BJYTvActivity.class;
        }
        Intent intent = new Intent(this, clazz);
        intent.putExtra("title", title);
        // Uses the module field from the last tap rather than a parameter; it matches the module
        // passed to openModule from handleModuleSource.
        intent.putExtra("module", module);
        intent.putExtra("isClass", 1);
        intent.putExtra("courseId", course.getId());
        startActivity(intent);
    }

    /**
     * @param termId 往期直播id
     * 跳转往期直播页面
     */
    public final void openLiveLearning(String termId, String coverUrl) {
        Intent intent = new Intent(this, LiveLearningActivity.class);
        // The intent is built first, but nothing starts when course or categoryId is null.
        if (course == null){
            return;
        }
        if (categoryId == null){
            return;
        }
        intent.putExtra("termid", termId);
        intent.putExtra("categoryId", categoryId);
        intent.putExtra("courseId",course.getId());
        intent.putExtra("cover", coverUrl);
        intent.putExtra("isFromVideo", true);
        startActivity(intent);
    }


    public final void initViews() {
        backButton = findViewById(R.id.gobcak_iv);
        titleView = findViewById(R.id.title_tv);
        liveLayout = findViewById(R.id.relayout_live);
        videoRecyclerView = findViewById(R.id.video_learning_rv);
        // Needs course to be resolved, so readCourseFromIntent must run before this.
        titleView.setText(course.getTitle());

        // Created here because initListeners attaches the item click listener to it.
        adapter = new VideoListAdapter();
        videoRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        videoRecyclerView.setAdapter(adapter);

    }
}
