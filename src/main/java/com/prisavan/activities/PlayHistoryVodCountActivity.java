/*
 * Plays one recorded video named by intent extras and reports watch progress. onCreate reads the
 * module, course and video id, and initPlayer starts both reporters and the player. It then asks
 * for the address: module "14" uses the knowledge-point detail endpoint and any other module uses
 * the video-code endpoint, both under request code 1. onJsonSuccess parses the result into
 * MotionVideoData and posts message 1, whose handler starts playback at the saved position;
 * isPlaying6 follows the playback state and gates both timer tasks.
 */
package com.prisavan.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import cn.talnono.R;

import app.player.ExoPlayerActivity;

import com.prisavan.App;
import com.prisavan.bean.MotionVideoData;
import com.prisavan.exoplayer.ExoVideoView;
import com.prisavan.exoplayer.OrientationMonitor;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;
import java.util.TimerTask;

import org.json.JSONObject;

import app.util.NetworkUtils2;
import app.util.PermissionUtil;
import app.util.PlayPositionReporter;
import app.util.StudyLogger;

/**
 * 动态视频回放样式
 */
public class PlayHistoryVodCountActivity extends ExoPlayerActivity implements ExoVideoView.VideoListener {
    public ExoVideoView player;
    public RelativeLayout titleBar;

    public boolean isPlaying6 = false;
    public MotionVideoData motionVideoData;

    public String moduleId = "", channelNumber = "", courseId = "";

    /**
     * Held in milliseconds here and converted to seconds only when reported.
     */
    public long playPosition = 0; //播放进度
    public PlayPositionReporter progressReporter;
    public StudyLogger playRecordManager;

    public final TimerTask progressTask = new TimerTask() {
        @Override
        public void run() {
            // Hands the position sampling to messageHandler as message 2 rather than reading the
            // player here.
            messageHandler.obtainMessage(2).sendToTarget();
        }
    };

    public final TimerTask heartbeatTask = new TimerTask() {
        @Override
        public void run() {
            // Heartbeat for the current video id, sent only while playing.
            if (!TextUtils.isEmpty(channelNumber) && isPlaying6) {
                playRecordManager.reportWatchVod(channelNumber, moduleId);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_playhistorevideo);
        Intent intent = getIntent();
        moduleId = intent.getStringExtra("moduleID");
        courseId = intent.getStringExtra("courseId");
        channelNumber = intent.getStringExtra("channelnumber");
        // initPlayer must run before the request, because both request methods read
        // player.getDefinition().
        initPlayer();
        if ("14".equals(moduleId)) {
            requestChapterDetail(moduleId);
        } else {
            requestVideoUrl();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (playRecordManager != null) {
            playRecordManager.cancelTimer();
        }
        if (progressReporter != null) {
            progressReporter.cancelTask();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Turns both reporters back on if they are disabled when the activity returns to the
        // foreground.
        if (playRecordManager != null && !playRecordManager.getEnabled()) {
            playRecordManager.setEnabled(true);
        }
        if (progressReporter != null && !progressReporter.getEnabled()) {
            progressReporter.setEnabled(true);
        }
    }

    public final void initPlayer() {
        playRecordManager = new StudyLogger(this);
        playRecordManager.startTimer(heartbeatTask);
        // courseId has already been read from the intent in onCreate, so the logger gets the
        // course it needs.
        playRecordManager.setCourseId(courseId);
        progressReporter = new PlayPositionReporter(this);
        progressReporter.startTimer(progressTask);
        player = (ExoVideoView) findViewById(R.id.exo_video_player);
        player.setVideoListener(this);
        titleBar = (RelativeLayout) findViewById(R.id.title_bar);
    }

    @Override
    public void onDefinitionSelected(int definition) {
        // Fetches the address again with the newly chosen definition through the same branch as
        // onCreate; playback restarts from the lastposition in the new response.
        if ("14".equals(moduleId)) {
            requestChapterDetail(moduleId);
        } else {
            requestVideoUrl();
        }
    }

    @Override
    public void onScreenOrientationChanged(OrientationMonitor.ScreenOrientation screenOrientation) {
        // Landscape hides the status bar and the title bar and locks the screen to landscape;
        // portrait shows both again.
        if (screenOrientation == OrientationMonitor.ScreenOrientation.LANDSCAPE) {
            PermissionUtil.setStatusBarVisible(this, false);
            titleBar.setVisibility(View.GONE);
            PermissionUtil.setStatusBarVisible(this, false);
            PermissionUtil.setLandscapeOrientation(this);
        } else {
            PermissionUtil.setStatusBarVisible(this, true);
            titleBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public ExoVideoView getVideoView() {
        return player;
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while the player is locked; otherwise RESULT_OK goes back to the caller.
        if (player.getIsLock())
            return;
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void handleOtherMessage(Message msg) {
        // The base handler runs first for every message.
        super.handleOtherMessage(msg);
        switch (msg.what) {
            case 2:
                // Example: 90500 ms is stored as 90500 and reported as "90"; nothing is sent at 0
                // or while not playing.
                playPosition = player.getCurrentPosition();
                if (!TextUtils.isEmpty(channelNumber) && playPosition > 0 && isPlaying6) {
                    progressReporter.reportVideoPosition(channelNumber, String.valueOf(playPosition / 1000), moduleId, player.getTitle(), courseId);
                }
                break;
            case 1://视频播放
                // lastposition is in seconds, and multiplying by 1000L yields milliseconds as a
                // long, so 75 becomes 75000 with no int overflow.
                player.setCoverUrl(motionVideoData.getCover())
                        .setDownloadEnabled(false)
                        .setShareVisible(false)
                        .setOrientationFixed(true)
                        .playUrlFromPosition(motionVideoData.getVideocode(), motionVideoData.getTitle(), motionVideoData.getLastposition() * 1000L);
                break;
        }
    }

    @Override
    public void onPlaybackStateChanged(ExoVideoView.PlaybackState playbackState) {
        if (playbackState == ExoVideoView.PlaybackState.PLAYING) {
            isPlaying6 = true;
        } else {//暂停、stop、error
            isPlaying6 = false;
        }
    }

    /**
     * 请求视频地址
     */
    public final void requestVideoUrl() {
        Map<String, String> map = new HashMap<>();
        map.put("sessionid", App.loadAccount(context).getSessionid());
        map.put("uid", App.loadAccount(context).getUid());
        map.put("type", moduleId);
        map.put("courseid", courseId);
        map.put("vid", channelNumber);
        map.put("ip", NetworkUtils2.getIpAddress());
        map.put("definition", player.getDefinition());
        map.put("market", App.channelName);
        requestApiWithIndex(App.apiBaseUrl + "/video/getvideocode", "【动态视频】获取视频地址", map, 1);
    }

    /**
     * 请求章节课或者专项课视频url
     */
    public final void requestChapterDetail(String module) {
        // Without a video id nothing is requested, so nothing plays.
        if (TextUtils.isEmpty(channelNumber))
            return;
        Map<String, String> map = new HashMap<>();
        map.put("sessionid", App.loadAccount(context).getSessionid());
        map.put("uid", App.loadAccount(context).getUid());
        map.put("kpid", channelNumber);
        map.put("courseid", courseId);
        map.put("definition", player.getDefinition());
        map.put("market", App.channelName);
        map.put("module", moduleId);
        requestApiWithIndex(App.apiBaseUrl + "/knowPoint/getdetail", "【章节课】获取考点详情", map, 1);
    }

    @Override
    public void onJsonSuccess(JSONObject json, int requestCode) {
        // Base handling runs first; request code 1 covers both address endpoints.
        super.onJsonSuccess(json, requestCode);
        switch (requestCode) {
            case 1:
                motionVideoData = new Gson().fromJson(json.toString(), MotionVideoData.class);
                if (motionVideoData != null) {
                    // Playback starts from the handler through message 1, not here; a null parse
                    // starts nothing.
                    messageHandler.sendEmptyMessage(1);
                }
                break;
        }
    }

    @Override
    public void initStatusBar() {
        super.initStatusBar();
        // 设置状态栏字体和背景
        if(!PermissionUtil.setStatusBarVisible(this,true)){
            PermissionUtil.setStatusBarColor(this,0x55000000);
        }
    }

    @Override
    public void onRequestFailed(int reqcode) {
        super.onRequestFailed(reqcode);
    }

    @Override
    public void sendErrorMessage(final int requestCode, final int dataCode, final String message) {
        super.sendErrorMessage(requestCode, dataCode, message);
    }
}
