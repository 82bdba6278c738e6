/*
 * Plays free trial lessons: it reads category, course and lesson ids from the launching intent,
 * loads the lesson list into a ListView, then asks the server for the chosen lesson's video and
 * either plays it in the embedded ExoVideoView or hands off to the BJY player page. List loading,
 * list taps and the main-thread handler all end in requestVideoList, which changes courseId and
 * videoId in place. Two timers run while the page lives. progressTask reports watching only while
 * the playing flag is set. tickTask posts message 2 so the play position is read on the handler's
 * thread. Both timers are cancelled in onDestroy.
 */
package com.prisavan.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.talnono.R;

import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.bean.FreeListeningBean;
import com.prisavan.exoplayer.ExoVideoView;
import com.prisavan.exoplayer.OrientationMonitor;
import com.prisavan.view.StatusBarHeightView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.adapter.FreeListeningAdapter;
import app.player.ExoPlayerActivity;
import app.ui.CustomToast;
import app.util.PermissionUtil;
import app.util.PlayPositionReporter;
import app.util.StudyLogger;
import app.util.VolleyHttpUtil;

/**
 * 免费试听课播放
 */
public class FreeListeningPlayActivity extends ExoPlayerActivity implements ExoVideoView.VideoListener {

    /**
     * Created in initViews; it must exist before any list tap, handler message or video response
     * touches it.
     */
    public ExoVideoView videoView;
    public TextView titleView;
    public StatusBarHeightView statusBarView;
    public LinearLayout bottomLayout;
    public ListView playListView;
    public FreeListeningAdapter listAdapter;

    /**
     * Shared backing list of the adapter; it is filled in place and refreshed with
     * notifyDataSetChanged rather than replaced.
     */
    public ArrayList<FreeListeningBean.FreeListening> videoList = new ArrayList<>();
    public String courseId;
    public String videoCode;
    public String videoId;
    public String categoryId;
    /**
     * Set only from onPlaybackStateChanged; both timers read it to decide whether to report.
     */
    public boolean playing = false;
    public String coverUrl;

    /**
     * Fixed module value sent with every watch and position report; progressTask skips reporting
     * if it is empty.
     */
    public String module = "99999"; //模块
    /**
     * Last reported position in whole seconds, refreshed by handler message 2.
     */
    public long playTime = 0; //视频播放时长
    public StudyLogger studyRecorder;
    public PlayPositionReporter playTimeRecorder;

    @Override
    public ExoVideoView getVideoView() {
        return videoView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_free_listening_play);

        // Extras must be read before the list request, because the request sends categoryId and
        // courseId.
        readIntentExtras(getIntent());
        initViews();
        //请求课节列表
        requestTermList();
        //学习记录器
        studyRecorder = new StudyLogger(context);
        // Starts the timer only after setCourseId runs, so the recorder has a course id once
        // playback starts.
        studyRecorder.startTimer(progressTask);
        studyRecorder.setCourseId(courseId);
        //播放位置上报
        playTimeRecorder = new PlayPositionReporter(context);
        playTimeRecorder.startTimer(tickTask);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (studyRecorder != null) {
            studyRecorder.cancelTimer();
        }
        if (playTimeRecorder != null) {
            playTimeRecorder.cancelTask();
        }
        // Dropping pending messages stops a queued message 1 or 2 from reloading video or reading
        // views after the page is destroyed.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 屏幕锁定时操作无响应
        if (videoView != null && videoView.getIsLock() && keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Turns both recorders back on if they report disabled, so reporting resumes when the page
        // returns to the foreground.
        if (studyRecorder != null && !studyRecorder.getEnabled()) {
            studyRecorder.setEnabled(true);
        }
        if (playTimeRecorder != null && !playTimeRecorder.getEnabled()) {
            playTimeRecorder.setEnabled(true);
        }
    }

    /**
     * 读取Extras数据
     */
    public final void readIntentExtras(Intent intent) {
        categoryId = intent.getStringExtra("categoryId");
        courseId = intent.getStringExtra("courseId");
        // Key is "videoID" with capital letters; the BJY hand-off in handleLiveSource writes the
        // same key.
        videoId = intent.getStringExtra("videoID");
    }

    /**
     * 初始化
     */
    public final void initViews() {
        videoView = findViewById(R.id.free_listening_exovideo);
        videoView.setVideoListener(this);
        statusBarView = findViewById(R.id.app_statu_view);
        bottomLayout = findViewById(R.id.bottom_layout);
        titleView = findViewById(R.id.play_title_now);
        playListView = (ListView) findViewById(R.id.freeplaylistview);
        listAdapter = new FreeListeningAdapter(context, videoList);
        playListView.setAdapter(listAdapter);
        playListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                FreeListeningBean.FreeListening item = (FreeListeningBean.FreeListening) adapterView.getItemAtPosition(i);
                // Clears the check mark on every item and sets it on the tapped one, so only one
                // row stays highlighted. If several rows share the tapped id, each match sets the
                // fields and sends another request.
                for (int a = 0; a < videoList.size(); a++) {
                    FreeListeningBean.FreeListening video = videoList.get(a);
                    video.setIscheck(false);
                    if (TextUtils.equals(item.getId(), video.getId())) {
                        video.setIscheck(true);
                        // 这里切换数据
                        FreeListeningPlayActivity.this.courseId = item.getCourseId();
                        FreeListeningPlayActivity.this.videoId = item.getId();
                        titleView.setText(item.getTitle());
                        // 重新请求
                        requestVideoList();
                    }
                }
                listAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * 请求课节列表
     */
    public final void requestTermList() {
        // Empties the shared list before the request, so the ListView stays empty until the
        // response is parsed.
        videoList.clear();
        HashMap<String, String> params = new HashMap<>();
        params.put("categoryid", categoryId);
        // Asks for one page of up to 1000 lessons, so the whole term list arrives in a single
        // response.
        params.put("pagesize", "1000");
        params.put("pageindex", "1");
        params.put("type", "2");
        params.put("courseId", courseId);
        params.put("sortType", "1");
        params.put("from", "androidapp");
        VolleyHttpUtil.sendPostRequest(context, className, App.baseUrl + "/video/getFreeVideoTermListByCategoryid", "获取试听课模块列表", params, response -> {
            parseTermList(response);
        }, error -> onTermListError(error));
    }

    /**
     * 更新播放列表
     */
    private void parseTermList(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            // Message 1 is sent when the response has "list" or is malformed JSON; a response
            // without "list" never triggers the video load.
            if (jsonObject.has("list")) {
                JSONArray jsonArray = jsonObject.optJSONArray("list");
                //添加到界面
                addVideosFromArray(jsonArray);
                //处理handle
                handler.sendEmptyMessage(1);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            handler.sendEmptyMessage(1);
        }
    }

    /**
     * 添加课节
     */
    public final void addVideosFromArray(JSONArray array) {
        // A null or empty array adds nothing and leaves courseId and the title as they were.
        if (array == null || array.length() == 0) {
            return;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.optJSONObject(i);
            // Each element is mapped to a bean through its JSON text. The element whose id equals
            // videoId is checked, and its course id and title become current.
            FreeListeningBean.FreeListening video = new Gson().fromJson(object.toString(), FreeListeningBean.FreeListening.class);
            if (TextUtils.equals(videoId, video.getId())) {
                video.setIscheck(true);
                courseId = video.getCourseId();
                titleView.setText(video.getTitle());
            }
            videoList.add(video);
        }
    }

    /**
     * 处理播放列表Handle
     */
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Runs on the thread whose looper the no-argument Handler bound to when the field was
            // created; view access from timer callbacks comes through here.
            switch (msg.what) {
                case 1:
                    // Message 1 follows list loading, whether it worked or failed: refresh the
                    // rows, then request the current lesson's video.
                    listAdapter.notifyDataSetChanged();
                    // 直接调用视频加载
                    reloadVideo(FreeListeningPlayActivity.this);
                    break;
                // 播放时长报告事件
                case 2:
                    if (playing) {
                        // Integer division drops the fraction; for example, a position of 65500
                        // gives 65. A position under 1000 gives 0, so nothing is reported.
                        playTime = videoView.getCurrentPosition() / 1000;
                        if (!TextUtils.isEmpty(videoId) && playTime > 0) {
                            playTimeRecorder.reportVideoPosition(videoId, String.valueOf(playTime), module, titleView.getText().toString(), courseId);
                        }
                    }
                    break;
            }
        }
    };

    /**
     * 定时器：播放时长报告
     */
    public TimerTask tickTask = new TimerTask() {
        @Override
        public void run() {
            // 视频学习记录触发
            handler.obtainMessage(2).sendToTarget();
        }
    };

    /**
     * 课节列表请求失败
     */
    private void onTermListError(VolleyError error) {
        // Sends the same message as a successful parse, so playback of the intent's lesson is
        // still tried.
        handler.sendEmptyMessage(1);
    }

    /**
     * 请求视频地址
     */
    public final void requestVideoList() {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.loadAccount(context).getUid());
        params.put("sessionid", App.loadAccount(context).getSessionid());
        // Uses the current courseId and videoId, which a list tap or addVideosFromArray may have
        // changed since onCreate.
        params.put("courseId", courseId);
        params.put("termid", videoId);
        VolleyHttpUtil.sendPostRequest(context, className, App.baseUrl + "/video/getFreeVideoList", "【免费试听】获取新版试听视频列表_Cloned", params, response -> {
            parseVideoList(response);
        }, error -> onVideoListError(error));
    }

    /**
     * 解析试听视频列表
     */
    private void parseVideoList(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            // Uses only the first list entry. If that entry has a "videoList" array, the first
            // video in it supplies the source; if not, the entry itself does. Empty arrays end
            // with no playback and no message.
            if (jsonObject.optInt("errcode") == 0 && jsonObject.has("list")) {
                JSONArray listArray = jsonObject.optJSONArray("list");
                if (listArray.length() > 0) {
                    JSONObject object = (JSONObject) listArray.get(0);
                    if (object.has("videoList")) {
                        JSONArray array = object.optJSONArray("videoList");
                        if (array.length() > 0) {
                            JSONObject videoObject = (JSONObject) array.get(0);
                            String liveSource = videoObject.optString("livesource");
                            handleLiveSource(liveSource, videoObject);
                        }
                    } else {
                        String liveSource = object.optString("livesource");
                        handleLiveSource(liveSource, object);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Malformed JSON shows the same network error toast as a failed request.
            Toast.makeText(context, R.string.network_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 新版免费试听视频地址错误处理
     */
    private void onVideoListError(VolleyError error) {
        Toast.makeText(context, R.string.network_error, Toast.LENGTH_SHORT).show();
    }

    /**
     * 处理播放相关
     */
    public final void handleLiveSource(String source, JSONObject jsonObject) {
        // Source "1" plays VideoCode inside this page. Source "3" reopens the lesson in the BJY
        // player with the same three extras this page reads, then closes this page. Any other
        // source does nothing.
        if (TextUtils.equals(source, "1")) {
            videoCode = jsonObject.optString("VideoCode");
            coverUrl = jsonObject.optString("cover");
            // 调用Exo播放
            videoView.setDownloadEnabled(false).playUrl(videoCode, titleView.getText().toString());
        } else if (TextUtils.equals(source, "3")) {
            // 跳转到百家云的播放
            Intent intent = new Intent(context, BJYFreeListeningPlayActivity.class)
                    .putExtra("categoryId", categoryId)
                    .putExtra("courseId", courseId)
                    .putExtra("videoID", videoId);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onPlaybackStateChanged(ExoVideoView.PlaybackState playState) {
        // Every state other than PLAYING, such as paused or buffering, clears the flag and pauses
        // both kinds of reporting.
        if (playState == ExoVideoView.PlaybackState.PLAYING) {
            playing = true;
        } else {
            playing = false;
        }
    }

    @Override
    public void onPlayStarted() {

    }

    @Override
    public void onScreenOrientationChanged(OrientationMonitor.ScreenOrientation screenOrientation) {
        // Landscape hides the system bars, the status bar spacer and the lesson list so the video
        // can fill the screen; portrait shows them again.
        if (screenOrientation == OrientationMonitor.ScreenOrientation.LANDSCAPE) {
            PermissionUtil.setStatusBarVisible(this, false);
            PermissionUtil.hideSystemUi(this);
            statusBarView.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
        } else {
            PermissionUtil.setStatusBarVisible(this, true);
            statusBarView.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDefinitionSelected(int position) {
        // Replays the same videoCode through the view after a definition is chosen, then shows the
        // label the view returns.
        videoView.setDownloadEnabled(false).playUrl(videoCode, titleView.getText().toString());
        CustomToast.makeToast(context, "正在为您切换" + videoView.getDefinitionLabel(true), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onToastClicked() {

    }

    /**
     * 定时器：视频播放记录上报
     */
    public TimerTask progressTask = new TimerTask() {
        public void run() {
            // Reports a watch event only while playing and only when both videoId and module are
            // non-empty.
            if (isPlaying(FreeListeningPlayActivity.this)
                    && !TextUtils.isEmpty(getVideoId(FreeListeningPlayActivity.this)) && !TextUtils.isEmpty(getModule(FreeListeningPlayActivity.this))) {
                getStudyRecorder(FreeListeningPlayActivity.this).reportWatchVod(
                        getVideoId(FreeListeningPlayActivity.this), getModule(FreeListeningPlayActivity.this));
            }
        }
    };

    /**
     * Static accessors give direct access to this activity's fields and do no checks of their own.
     */
    public static String getCourseId(FreeListeningPlayActivity activity) {
        return activity.courseId;
    }

    public static void setCourseId(FreeListeningPlayActivity activity, String courseId) {
        activity.courseId = courseId;
    }

    public static ExoVideoView getPlayerView(FreeListeningPlayActivity activity) {
        return activity.videoView;
    }

    public static Handler getHandler(FreeListeningPlayActivity activity) {
        return activity.handler;
    }

    public static boolean isPlaying(FreeListeningPlayActivity activity) {
        return activity.playing;
    }

    public static ArrayList getVideoList(FreeListeningPlayActivity activity) {
        return activity.videoList;
    }

    public static StudyLogger getStudyRecorder(FreeListeningPlayActivity activity) {
        return activity.studyRecorder;
    }

    public static String getModule(FreeListeningPlayActivity activity) {
        return activity.module;
    }

    public static TextView getTitleView(FreeListeningPlayActivity activity) {
        return activity.titleView;
    }

    public static String getVideoId(FreeListeningPlayActivity activity) {
        return activity.videoId;
    }

    public static void setVideoId(FreeListeningPlayActivity activity, String videoId) {
        activity.videoId = videoId;
    }

    public static long getPlayTime(FreeListeningPlayActivity activity) {
        return activity.playTime;
    }

    public static PlayPositionReporter getPlayTimeRecorder(FreeListeningPlayActivity activity) {
        return activity.playTimeRecorder;
    }

    public static void setPlayTime(FreeListeningPlayActivity activity, long playTime) {
        activity.playTime = playTime;
    }

    public static FreeListeningAdapter getListAdapter(FreeListeningPlayActivity activity) {
        return activity.listAdapter;
    }

    /**
     * Used by handler message 1; it starts the same video request that a list tap sends.
     */
    public static void reloadVideo(FreeListeningPlayActivity activity) {
        activity.requestVideoList();
    }
}
