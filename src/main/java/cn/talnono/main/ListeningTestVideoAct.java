/*
 * Shows a two-level list of courses and their videos beside a video player, and plays the video
 * the user picks. onCreate reads the category and type from the intent, sets up the player and
 * list, and sends the list request. The response to request code 1 fills the shared videos list,
 * selects the first video found and asks for its detail. The response to code 2 stores the
 * returned video code and sends message 2 to the handler, which opens that code in the player.
 * pingTask runs on the StudyLogger timer and reports the selected video id; onResume enables the
 * logger and onPause disables it.
 */
package cn.talnono.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;

import cn.talnono.R;
import com.prisavan.bean.Course;
import cn.talnono.domain.ListeningTestVideo;
import cn.talnono.domain.ListeningTestVideoTwo;
import cn.talnono.vitamio.VitamioBaseActivity;
import cn.talnono.vitamio.VitamioMediaController;
import cn.talnono.vitamio.VitamioVideoView;

import com.alibaba.cloudapi.sdk.enums.HttpMethod;
import com.alibaba.cloudapi.sdk.enums.ParamPosition;
import com.alibaba.cloudapi.sdk.model.ApiRequest;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

import app.util.StudyLogger;
import adapter.ExpandableVideoAdapter;

public class ListeningTestVideoAct extends VitamioBaseActivity implements View.OnClickListener, ExpandableListView.OnChildClickListener, VitamioVideoView.NetworkChangeListener, VitamioVideoView.OnScaleChangeListener, VitamioVideoView.ShareListener {
    private ExpandableListView courseList;
    private ExpandableVideoAdapter courseAdapter;

    private VitamioVideoView videoView;

    private VitamioMediaController videoController;

    private View videoLayout;

    private View statusBackground;

    private RelativeLayout titleBarBg;

    /**
     * Defaults to 1 when the intent has no "type" extra, and is sent as a string in the list
     * request.
     */
    private int type;

    /**
     * Stays null until the list response or a child click sets it; while it is null, parsing makes
     * the first child found the selection.
     */
    private ListeningTestVideoTwo selectedVideo;

    /**
     * Set by the detail response (code 2) and read by playSelectedVideo; an empty value means
     * nothing is opened.
     */
    private String categoryId, videoCode;

    /**
     * Group data given to the adapter at construction; onJsonResult appends groups to this same
     * list, and notifyDataSetChanged then refreshes the view.
     */
    private List<ListeningTestVideo> videos = new ArrayList<>();

    private StudyLogger coursePlayer;

    private Course selectedCourse;

    private String selectedVideoId;

    /**
     * Becomes true once any group has at least one child, and gates the detail request so that
     * selectedVideo is non-null when it is read.
     */
    private boolean hasVideos = false;

    private TimerTask pingTask = new TimerTask() {
        @Override
        public void run() {
            // Skips reporting until a video has been selected by the list response or a click.
            if (TextUtils.isEmpty(selectedVideoId))
                return;

            coursePlayer.reportWatchVod(selectedVideoId, "84");
        }
    };

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 2 is sent after the detail response, so playback starts on the handler's
            // thread once videoCode is set.
            if (msg.what == 2)
                playSelectedVideo();

        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_listening_test_video);

        // Must run before requestVideoList, which sends the categoryId and type read here.
        readIntent(getIntent());

        initVideoView();
        initListView();
        requestVideoList();

        coursePlayer = new StudyLogger(appContext);
        // Hands pingTask to the logger's timer; onDestroy cancels it through cancelTimer.
        coursePlayer.startTimer(pingTask);
        coursePlayer.setCourse(selectedCourse);
    }

    private void readIntent(Intent intent) {
        type = intent.getIntExtra("type", 1);
        categoryId = intent.getStringExtra("categoryid");

    }

    private void initVideoView() {
        videoLayout = findViewById(R.id.act_video_layout);
        videoView = (VitamioVideoView) findViewById(R.id.act_video_alivc_player);
        videoController = (VitamioMediaController) findViewById(R.id.act_video_alivc_controller);
        videoView.setParentLayout(videoLayout);
        videoView.setMediaController(videoController);
        videoView.setNetWorkChangeListener(this);
        videoView.setOnScaleChangeListener(this);
        videoView.setShareListener(this);
        videoView.setLiving(false);
        videoView.setLocal(true);
    }

    @Override
    public void onNetworkChanged(boolean connected) {

    }

    @Override
    public String[] getShareContent() {
        return new String[0];
    }

    private void initListView() {
        statusBackground = findViewById(R.id.statu_background);
        titleBarBg = (RelativeLayout) findViewById(R.id.title_bar_bg);
        findViewById(R.id.title_bar_back_img).setOnClickListener(this);

        courseList = (ExpandableListView) findViewById(R.id.exlistview);
        courseAdapter = new ExpandableVideoAdapter(appContext, videos);
        courseList.setGroupIndicator(null);
        courseList.setAdapter(courseAdapter);
        courseList.setEmptyView(findViewById(R.id.no_video));
        // Clicks are handled by this anonymous listener, not by the activity's own onChildClick,
        // which returns false.
        courseList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                selectedVideo = videos.get(groupPosition).getList().get(childPosition);
                markSelected(groupPosition, childPosition);

                selectedCourse = new Course();
                selectedCourse.setCourseName(videos.get(groupPosition).getCoursename());
                // courseid must be a decimal integer string, or parseInt throws
                // NumberFormatException.
                selectedCourse.setCourseId(Integer.parseInt(videos.get(groupPosition).getCourseid()));
                coursePlayer.setCourse(selectedCourse);

                selectedVideoId = selectedVideo.getId();

                // The detail response comes back as request code 2 and leads to playback through
                // the handler.
                requestVideoDetail(selectedVideo.getId());
                return true;
            }
        });

        courseList.expandGroup(0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_back_img:
                onBackPressed();
                break;
        }
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        return false;
    }

    /**
     * Clears the flag on every child of every group and then sets it on one, so at most one video
     * is marked. For example, tapping group 1, child 0 unmarks all the others first.
     */
    private void markSelected(int groupPosition, int childPosition) {

        for (int o = 0; o < videos.size(); o++) {
            for (int t = 0; t < videos.get(o).getList().size(); t++) {
                videos.get(o).getList().get(t).setIscheck(false);
            }
        }

        videos.get(groupPosition).getList().get(childPosition).setIscheck(true);
        courseAdapter.notifyDataSetChanged();
    }

    /**
     * 获取视频详情
     *
     * @param id id
     */
    private void requestVideoDetail(String id) {
        ApiRequest request = new ApiRequest(HttpMethod.POST_FORM, "/course/getfreetryvideodetail");
        request.addParam("id", id, ParamPosition.BODY, false);
        // Request code 2 routes the response to the videocode branch of onJsonResult.
        requestApiWithCode(request, "javaapi", 2);
    }

    /**
     * 获取视频列表
     */
    private void requestVideoList() {
        ApiRequest request = new ApiRequest(HttpMethod.POST_FORM, "/course/getfreetryvideolist");
        request.addParam("categoryid", categoryId, ParamPosition.BODY, false);
        // The int is turned into text, so the default type 1 is sent as "1".
        request.addParam("type", "" + type, ParamPosition.BODY, false);
        requestApiWithCode(request, "javaapi", 1);
    }

    @Override
    protected void onJsonResult(JSONObject json, int requestCode) {
        super.onJsonResult(json, requestCode);

        switch (requestCode) {
            case 1:
                // A missing or empty "courselist" adds no groups and leaves hasVideos false, so no
                // detail request follows.
                JSONArray array = json.optJSONArray("courselist");
                if (array != null && array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.optJSONObject(i);
                        ListeningTestVideo video = new ListeningTestVideo();
                        video.setCourseid(obj.optString("courseid"));
                        video.setCoursename(obj.optString("coursename"));

                        JSONArray list = obj.optJSONArray("list");
                        List<ListeningTestVideoTwo> child = new ArrayList<>();
                        if (list != null && list.length() != 0) {

                            for (int n = 0; n < list.length(); n++) {
                                hasVideos = true;
                                JSONObject item = list.optJSONObject(n);
                                // Each child JSON object is mapped onto ListeningTestVideoTwo by
                                // Gson.
                                ListeningTestVideoTwo gre = new Gson().fromJson(item.toString(), ListeningTestVideoTwo.class);
                                child.add(gre);

                                // Only the first child across all groups is auto-selected. With
                                // groups A (no children) and B (v1, v2), v1 is selected and the
                                // course is built from B.
                                if (selectedVideo == null) {
                                    gre.setIscheck(true);
                                    selectedVideo = gre;

                                    selectedCourse = new Course();
                                    selectedCourse.setCourseId(Integer.parseInt(video.getCourseid()));
                                    selectedCourse.setCourseName(video.getCoursename());

                                    selectedVideoId = gre.getId();
                                    coursePlayer.setCourse(selectedCourse);
                                }

                            }

                            video.setList(child);
                        }
                        videos.add(video);
                    }
                }

                // Posted to the handler so that the adapter refresh and the detail request run on
                // the handler's looper.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (hasVideos) {
                            requestVideoDetail(selectedVideo.getId());
                            courseAdapter.notifyDataSetChanged();

                        }
                    }
                });


                break;
            case 2:
                // optString returns "" when the key is absent, and playSelectedVideo then skips
                // opening.
                videoCode = json.optString("videocode");
                handler.sendEmptyMessage(2);

                break;
        }
    }

    @Override
    public void onScaleChange(boolean fullscreen) {
        // Fullscreen hides the title bar, list and status background; leaving it shows them again.
        if (fullscreen) {
            titleBarBg.setVisibility(View.GONE);
            courseList.setVisibility(View.GONE);
            statusBackground.setVisibility(View.GONE);

        } else {
            titleBarBg.setVisibility(View.VISIBLE);
            courseList.setVisibility(View.VISIBLE);
            statusBackground.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        // When the player is landscape, the first back press only leaves fullscreen; a later press
        // releases the player and closes the screen.
        if (videoView != null && videoView.isAlwaysLandscape()) {
            videoView.setFullscreen(false);

        } else if (videoView != null) {
            videoView.release(true);
            super.onBackPressed();

        }
    }

    @Override
    public VitamioVideoView getVideoView() {
        return null;
    }

    private void playSelectedVideo() {
        if (videoView != null && !TextUtils.isEmpty(videoCode)) {
            videoView.setTitle(selectedVideo.getTitle());
            videoView.open(videoCode);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The logger reports only while the screen is in the foreground; onPause turns it off.
        if (coursePlayer != null && !coursePlayer.getEnabled())
            coursePlayer.setEnabled(true);

        if (videoView != null)
            videoView.onLifeCycle(1);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (coursePlayer != null && coursePlayer.getEnabled())
            coursePlayer.setEnabled(false);

        if (videoView != null)
            videoView.onLifeCycle(0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (coursePlayer != null)
            coursePlayer.cancelTimer();

        if (handler != null)
            handler.removeCallbacksAndMessages(null);
    }
}
