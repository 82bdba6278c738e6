/*
 * Plays the free trial lessons of a course in an embedded video player, with a list of the
 * course's other trial lessons below it. On creation it reads the ids from the intent, builds the
 * views and the player, and requests the lesson list. Message 1 on the handler then requests the
 * video record for the selected lesson, and that record either hands off to another activity or
 * loads an online video with a vid and token. Two timer tasks report watch progress through the
 * handler and the reporters until onDestroy cancels them.
 */
package com.prisavan.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.adapter.FreeListeningAdapter;

import cn.talnono.R;

import com.android.volley.VolleyError;
import com.baijiayun.constant.VideoDefinition;
import com.baijiayun.videoplayer.IBJYVideoPlayer;
import com.baijiayun.videoplayer.VideoPlayerFactory;
import com.baijiayun.videoplayer.listeners.OnPlayerStatusChangeListener;
import com.baijiayun.videoplayer.listeners.OnPlayingTimeChangeListener;
import com.baijiayun.videoplayer.player.PlayerStatus;
import com.baijiayun.videoplayer.render.AspectRatio;
import com.baijiayun.videoplayer.widget.BJYPlayerView;
import com.prisavan.App;
import com.prisavan.baijiayun.view.BJYVideoMediaController;
import com.prisavan.bean.FreeListeningBean;
import com.prisavan.view.StatusBarHeightView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.PlayPositionReporter;
import app.util.StudyLogger;
import app.util.VolleyHttpUtil;

/**
 * Also listens to the media controller for fullscreen changes, which hide the status bar and
 * bottom list, and for lock changes, which make the back key do nothing.
 */
public class BJYFreeListeningPlayActivity extends BaseApiActivity implements BJYVideoMediaController.OnScaleChangeListener, BJYVideoMediaController.OnLockChangeListener {
    public View playerLayout;
    public BJYPlayerView playerView;
    public BJYVideoMediaController mediaController;
    public IBJYVideoPlayer videoPlayer;

    public ListView listView;
    public FreeListeningAdapter adapter;
    /**
     * Backs the list adapter directly, so the activity changes entries in place and then calls
     * notifyDataSetChanged.
     */
    public ArrayList<FreeListeningBean.FreeListening> listenings = new ArrayList<>();
    public String categoryId, courseId, videoId;
    public boolean backPressed = false; // 用户是否已点击返回键
    public boolean locked = false;  // 播放器是否被锁定
    /**
     * Only the ratio of these two is used, in adjustPlayerHeight; 320 by 180 is 16:9, matching the
     * aspect ratio set on the player view.
     */
    public int videoWidth = 320;
    public int videoHeight = 180;
    public LinearLayout bottomLayout;
    public StatusBarHeightView statusBarView;
    /**
     * Last position read from the player on each tick (message 2); it is reported only when
     * greater than zero.
     */
    public long playPosition = 0L;
    public StudyLogger progressReporter;
    public PlayPositionReporter durationReporter;
    public String title;
    public TextView titleText;
    /**
     * Runs on the duration reporter's timer. It only posts message 2, so reading the player
     * position and the title text happens on the handler's thread.
     */
    public TimerTask tickTask = new TimerTask() {
        @Override
        public void run() {
            handler.obtainMessage(2).sendToTarget();
        }
    };
    /**
     * Sent to both reporters with every report; reportTask checks that it is not empty before
     * reporting.
     */
    public String fallbackId = "99999";
    public String token, vid;
    /**
     * Unlike tickTask, this calls the progress reporter directly from its timer, without going
     * through the handler. It does nothing until a video id is known.
     */
    public TimerTask reportTask = new TimerTask() {
        @Override
        public void run() {
            if (!TextUtils.isEmpty(videoId) && !TextUtils.isEmpty(fallbackId)) {
                progressReporter.reportWatchVod(videoId, fallbackId);
            }
        }
    };
    /**
     * Created during construction, so it runs messages on the thread that built the activity.
     * onDestroy removes its pending messages before the player is released.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Sent once the lesson list request ends, whether it succeeded, failed or returned
                // bad JSON, so the video request still goes out using the ids from the intent.
                case 1:
                    adapter.notifyDataSetChanged();
                    loadVideoList();
                    break;
                // A tick from tickTask. It reports the video id, the position, the fallback id,
                // the title currently on screen and the course id.
                case 2:
                    if (videoPlayer != null) {
                        playPosition = videoPlayer.getCurrentPosition();
                        if (!TextUtils.isEmpty(videoId) && playPosition > 0) {
                            durationReporter.reportVideoPosition(videoId, String.valueOf(playPosition), fallbackId, titleText.getText().toString(), courseId);
                        }
                    }
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_free_listening_bjy_play);
        // The order matters: initPlayer reads title from the intent, and loadListenings needs the
        // adapter and titleText that initViews sets up.
        readIntentExtras(getIntent());
        initViews();
        initPlayer();
        loadListenings();

        // The reporters start after the list request is sent; their tasks skip reporting while
        // videoId is empty or the position is zero.
        progressReporter = new StudyLogger(context);
        progressReporter.startTimer(reportTask);
        progressReporter.setCourseId(courseId);

        durationReporter = new PlayPositionReporter(context);
        durationReporter.startTimer(tickTask);
    }

    public final void initPlayer() {
        playerLayout = findViewById(R.id.fragment_video_layout);
        playerView = findViewById(R.id.activity_new_video_fl);
        mediaController = findViewById(R.id.fragment_video_alivc_controller);
        // Must come after playerLayout is looked up, because it resizes that view.
        adjustPlayerHeight();
        playerView.setBackgroundResource(R.mipmap.defualt_video_cover_image);
        // Breakpoint play is on and looping is off. The definitions are listed from highest to
        // lowest, as the player's order of preference.
        videoPlayer = new VideoPlayerFactory.Builder()
                .setSupportLooping(false)   //是否支持循环播放
                .setSupportBackgroundAudio(false)   //是否支持后台音频播放
                .setSupportBreakPointPlay(true) //是否支持断点播放
                .setPreferredDefinitions(new ArrayList<VideoDefinition>() {
                    {
                        add(VideoDefinition._1080P);
                        add(VideoDefinition._720P);
                        add(VideoDefinition.SHD);
                        add(VideoDefinition.HD);
                        add(VideoDefinition.SD);
                    }
                })
                .setLifecycle(getLifecycle())   //设置当前生命周期
                .setContext(this)   //传入上下文
                .build();
        // 将播放器View绑定到videoPlayer上
        videoPlayer.bindPlayerView(playerView);

        playerView.setAspectRatio(AspectRatio.AspectRatio_16_9);//设置视频比例，当前为16：9
        playerView.setRenderType(0);
        mediaController.setTitle(title);
        mediaController.setOnScaleChangeListener(this);
        mediaController.setParentLayout(playerLayout);
        mediaController.setOnLockChangeListener(this);//设置锁屏的监听
        mediaController.setPlayer(videoPlayer);//设置关联videoPlayer
        mediaController.setDownbtnvisibility(View.GONE);//隐藏下载按钮
        // The listeners are added after the controller is linked to the player, because they write
        // into the controller's views and fields.
        bindPlayerListeners();
        videoPlayer.supportLooping(false);
    }

    public final void initViews() {
        statusBarView = findViewById(R.id.app_statu_view);
        bottomLayout = findViewById(R.id.bottom_layout);
        titleText = findViewById(R.id.play_title_now);
        listView = findViewById(R.id.freeplaylistview);

        adapter = new FreeListeningAdapter(context, listenings);
        listView.setAdapter(adapter);
        // On a tap, every entry is unchecked and the one with the same id is checked. videoId,
        // courseId and the title follow it, and the video record for it is requested.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FreeListeningBean.FreeListening listening = (FreeListeningBean.FreeListening) parent.getItemAtPosition(position);
                for (int i = 0; i < listenings.size(); i++) {
                    FreeListeningBean.FreeListening freeListening = listenings.get(i);
                    freeListening.setIscheck(false);
                    if (TextUtils.equals(listening.getId(), freeListening.getId())) {
                        freeListening.setIscheck(true);
                        videoId = listening.getId();
                        courseId = listening.getCourseId();
                        titleText.setText(listening.getTitle());
                        loadVideoList();
                    }
                }
                // A single refresh after the loop redraws the check marks of all entries.
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * videoId comes from the extra "videoID" (capital ID), the same key handleVideoSource uses
     * when it hands off.
     */
    public final void readIntentExtras(Intent intent) {
        categoryId = intent.getStringExtra("categoryId");
        courseId = intent.getStringExtra("courseId");
        videoId = intent.getStringExtra("videoID");
        title = intent.getStringExtra("title");
    }

    /**
     * The list is cleared first, so a repeated call replaces the entries rather than appending to
     * them.
     */
    public final void loadListenings() {
        listenings.clear();
        HashMap<String, String> params = new HashMap<>();
        params.put("categoryid", categoryId);
        // A single page of up to 1000 lessons is requested; no further pages are fetched.
        params.put("pagesize", "1000");
        params.put("pageindex", "1");
        params.put("type", "2");
        params.put("courseId", courseId);
        params.put("sortType", "1");
        params.put("from", "androidapp");
        // Both outcomes lead to message 1: parseListResponse sends it after parsing, and
        // onListenFailed sends it on error.
        VolleyHttpUtil.sendPostRequest(context, className, App.baseUrl + "/video/getFreeVideoTermListByCategoryid", "获取试听课模块列表", params, response -> parseListResponse(response), error -> onListenFailed(error));
    }

    /**
     * Uses the stored account's uid and session id. The termid is the current videoId, which may
     * have been replaced by a tapped entry.
     */
    public final void loadVideoList() {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.loadAccount(context).getUid());
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("courseId", courseId);
        // videoId is sent here as the term id, so a lesson id and a term id are the same value in
        // this request.
        params.put("termid", videoId);
        VolleyHttpUtil.sendPostRequest(context, className, App.baseUrl + "/video/getFreeVideoList", "【免费试听】获取新版试听视频列表_Cloned", params, response -> parseVideoResponse(response), error -> showNetworkError(error));
    }

    /**
     * Turns seconds into hh:mm:ss. For example, 3725 gives 3725/3600 = 1, 3725%3600/60 = 2 and
     * 3725%60 = 5, which prints 01:02:05.
     */
    public final String formatTime(int time) {
        return String.format("%02d", time / 3600) + ":" + String.format("%02d", time % 3600 / 60) + ":" + String.format("%02d", time % 60);
    }

    /**
     * 绑定监听
     */
    public final void bindPlayerListeners() {
        //播放进度监听
        videoPlayer.addOnPlayingTimeChangeListener(new OnPlayingTimeChangeListener() {
            @Override
            public void onPlayingTimeChange(int current_time, int total_time) {
                // The player reports seconds. The controller keeps its seek position and duration
                // in milliseconds, hence the times 1000, while the seek bar uses plain seconds.
                mediaController.seekPosition = current_time * 1000;
                mediaController.duration = total_time * 1000;
                mediaController.progressSeekBar.setMax(total_time);
                mediaController.progressSeekBar.setProgress(current_time);
                mediaController.currentTimeText.setText(formatTime(current_time));
                mediaController.totalTimeText.setText(formatTime(total_time));
            }
        });
        //播放状态改变监听
        videoPlayer.addOnPlayerStatusChangeListener(new OnPlayerStatusChangeListener() {
            @Override
            public void onStatusChange(PlayerStatus playerStatus) {
                // Once back has been pressed, status changes no longer touch the controller views
                // while the activity is closing.
                if (backPressed) {
                    return;
                }
                switch (playerStatus) {
                    case STATE_INITIALIZED:
                        mediaController.controllerLayout.setVisibility(View.VISIBLE);
                        mediaController.loadingLayout.setVisibility(View.VISIBLE);
                        break;
                    case STATE_PREPARED:
                        // If the controller marks the video as finished, a fresh prepare is held
                        // paused in the paused state instead of playing.
                        if (mediaController.isCompleted) {
                            videoPlayer.pause();
                            mediaController.playState = 1;
                            mediaController.replayCoverImage.setVisibility(View.GONE);
                            mediaController.showPausedState();
                            mediaController.loadingLayout.setVisibility(View.GONE);
                        } else {
                            mediaController.replayCoverImage.setVisibility(View.GONE);
                            mediaController.playFirstButton.setVisibility(View.GONE);
                            mediaController.loadingLayout.setVisibility(View.GONE);
                        }
                        break;
                    case STATE_STARTED:
                        mediaController.loadingLayout.setVisibility(View.GONE);
                        mediaController.playButton.setImageResource(R.drawable.zhanshi_icon_pause);
                        break;
                    case STATE_PAUSED:
                        mediaController.playButton.setImageResource(R.mipmap.zhanshi_icon_play);
                        break;
                    case STATE_PLAYBACK_COMPLETED:
                        // Pauses at the end and shows the replay layout, hiding the normal
                        // controls.
                        videoPlayer.pause();
                        mediaController.showReplayLayout(0);
                        mediaController.controllerLayout.setVisibility(View.GONE);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * 修复播放器的高度
     * 视频是16：9的，
     */
    public final void adjustPlayerHeight() {
        ViewGroup.LayoutParams playerLayoutLayoutParams = playerLayout.getLayoutParams();
        // Height follows screen width at 180/320. A 1080-pixel-wide screen gives 1080 × 180 / 320
        // = 607 after integer division.
        playerLayoutLayoutParams.height = getResources().getDisplayMetrics().widthPixels * videoHeight / videoWidth;
        playerLayout.setLayoutParams(playerLayoutLayoutParams);
    }

    /**
     * 监听返回的点击
     */
    @Override
    public void onBackPressed() {
        // While the player is locked, the back key is swallowed completely.
        if (locked) {
            return;
        }
        // In fullscreen, the first back press only leaves fullscreen; a second one closes the
        // activity.
        if (videoPlayer != null && mediaController.isFullscreen) {
            mediaController.setFullscreen(false);
        } else {
            // Set before finishing so the status listener ignores the player changes that follow.
            backPressed = true;
            super.onBackPressed();
        }
    }

    /**
     * activity销毁的时候，要释放
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops both timers and drops queued ticks and list messages, so no handler code reaches
        // the player after it is released below.
        if (null != progressReporter) {
            progressReporter.cancelTimer();
        }
        if (null != durationReporter) {
            durationReporter.cancelTask();
        }
        if (null != handler) {
            handler.removeCallbacksAndMessages(null);
        }
        if (videoPlayer != null) {
            videoPlayer.release();//释放播放器
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Turns back on any reporter whose enabled flag is off, then resumes playback; onPause
        // only pauses the player.
        if (null != progressReporter && !progressReporter.getEnabled()) {
            progressReporter.setEnabled(Boolean.TRUE);
        }
        if (null != durationReporter && !durationReporter.getEnabled()) {
            durationReporter.setEnabled(Boolean.TRUE);
        }
        if (videoPlayer != null) {
            videoPlayer.play();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (videoPlayer != null) {
            videoPlayer.pause();
        }
    }

    @Override
    public void onScaleChange(boolean isFullScreen) {
        // Fullscreen hides the status bar spacer and the lesson list below the player; leaving
        // fullscreen shows them again.
        if (isFullScreen) {
            statusBarView.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
        } else {
            statusBarView.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onLockChange(boolean isLock) {
        // Read by onBackPressed to decide whether back is ignored.
        locked = isLock;
    }

    private void parseListResponse(String response) {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(response);
            // Without a "list" key no message is sent, so no video request follows; a list that is
            // present but empty, or malformed JSON, still triggers message 1.
            if (jsonObject.has("list")) {
                JSONArray jsonArray = jsonObject.optJSONArray("list");
                addListenings(jsonArray);
                handler.sendEmptyMessage(1);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            handler.sendEmptyMessage(1);
        }
    }

    /**
     * The error is not shown; sending message 1 still lets the video request run using the ids
     * from the intent.
     */
    private void onListenFailed(VolleyError error) {
        handler.sendEmptyMessage(1);
    }

    /**
     * The video request failing leaves the player as it was, with only a toast shown.
     */
    private void showNetworkError(VolleyError error) {
        Toast.makeText(context, R.string.network_error, Toast.LENGTH_SHORT).show();
    }

    private void parseVideoResponse(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            // Only errcode 0 is handled. The first list entry is used, and inside it the first
            // videoList entry if that key exists; otherwise the list entry itself is the video
            // record.
            if (jsonObject.optInt("errcode") == 0) {
                if (jsonObject.has("list")) {
                    JSONArray jsonArray = jsonObject.optJSONArray("list");
                    if (jsonArray.length() > 0) {
                        JSONObject object = (JSONObject) jsonArray.get(0);
                        // An empty videoList ends here with nothing loaded and no message shown.
                        if (object.has("videoList")) {
                            JSONArray videoList = object.optJSONArray("videoList");
                            if (videoList.length() > 0) {
                                JSONObject videos = (JSONObject) videoList.get(0);
                                String livesource = videos.optString("livesource");
                                String Title = videos.optString("Title");
                                mediaController.setTitle(Title);
                                handleVideoSource(livesource, videos);
                            }
                        } else {
                            String livesource = object.optString("livesource");
                            String Title = object.optString("Title");
                            mediaController.setTitle(Title);
                            handleVideoSource(livesource, object);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(context, R.string.network_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A null or empty array leaves the list unchanged, apart from the clear already done in
     * loadListenings.
     */
    public final void addListenings(JSONArray jsonArray) {
        if (null == jsonArray || jsonArray.length() == 0) {
            return;
        }
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.optJSONObject(i);
            // Each entry is mapped by Gson into the bean, then added in server order.
            Gson gson = new Gson();
            FreeListeningBean.FreeListening freeListening = gson.fromJson(jsonObject.toString(), FreeListeningBean.FreeListening.class);
            // The entry matching the opening video id is checked, and its course id and title
            // replace the ones from the intent.
            if (TextUtils.equals(videoId, freeListening.getId())) {
                freeListening.setIscheck(true);
                courseId = freeListening.getCourseId();
                titleText.setText(freeListening.getTitle());
            }
            listenings.add(freeListening);
        }
    }

    /**
     * Source "1" opens FreeListeningPlayActivity with the same ids and closes this one. Source "3"
     * reads vid and token from the record's "parameters" JSON string. Any other value does
     * nothing.
     */
    public final void handleVideoSource(String sourceType, JSONObject videoList) {
        if (TextUtils.equals(sourceType, "1")) {
            Intent intent = new Intent(context, FreeListeningPlayActivity.class).putExtra("categoryId", categoryId).putExtra("courseId", courseId).putExtra("videoID", videoId);
            startActivity(intent);
            finish();
        } else if (TextUtils.equals(sourceType, "3")) {
            String parameters = videoList.optString("parameters");
            try {
                JSONObject jsonObject1 = new JSONObject(parameters);
                token = jsonObject1.optString("token");
                vid = jsonObject1.optString("vid");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // vid is parsed as a long and passed with the token to the player, which loads the
            // online video.
            videoPlayer.setupOnlineVideoWithId(Long.parseLong(vid), token);
        }
    }
}
