/*
 * Plays a question's video in a full-screen ExoPlayer view and, for non-local videos, reports
 * study progress on two timers. onCreate reads the title, path, start position, flags and ids from
 * the Intent extras. initPlayer then starts playback by posting message 1 to the inherited message
 * handler. The position timer posts message 2, which handleOtherMessage turns into a position
 * report, while the watch timer reports viewing directly. Both reports depend on isPlaying12,
 * which the player's state callback keeps up to date.
 */
package com.prisavan.question;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.talnono.R;

import app.player.ExoPlayerActivity;
import app.util.PlayPositionReporter;
import app.util.StudyLogger;

import com.prisavan.exoplayer.ExoVideoView;

import java.util.TimerTask;

/**
 * 试题视频播放（ExoPlayer）
 *
 **/
public class QuestionVideoActNew extends ExoPlayerActivity implements ExoVideoView.VideoListener {

    private String videoPath, title, vid, courseId, model;
    private ExoVideoView videoView;
    private final int defaultMode = 1;
    private boolean isLocal = false;
    /**
     * True only while the player reports PLAYING; both timer tasks read it on their timer threads
     * to skip reports while paused, buffering or ended.
     */
    boolean isPlaying12 = false;
    //是否隐藏清晰度
    private boolean isNotShowDefinition = false;
    /**
     * 观看视频
     */
    private StudyLogger watchTimer;
    private PlayPositionReporter studyRecorder;

    /**
     * Start position from the Intent, -1 when the extra is absent; message 2 overwrites it with
     * the current position in milliseconds.
     */
    private long videoPosition = -1;

    /**
     * 创建打开视频播放界面的 Intent
     */
    public static Intent createIntent(Context context) {


        return new Intent(context, QuestionVideoActNew.class);

    }

    @Override
    public void handleOtherMessage(Message msg) {
        switch (msg.what) {
            // Playback starts on the handler rather than directly in initPlayer. Downloads are
            // turned off for streamed videos, and local history is enabled only for local ones.
            case 1:
                if (!isLocal) {
                    videoView.setDownloadEnabled(false);
                }
                videoView.setOrientationFixed(true)
                        .setHistoryEnabled(isLocal).playUrlFromPosition(videoPath, title, videoPosition);
                break;
            case 2:
                // The position is in milliseconds and is reported in whole seconds, so 125400
                // becomes "125". Nothing is reported for a zero or negative position, an empty vid
                // or a player that is not playing.
                videoPosition = videoView.getCurrentPosition();
                if (studyRecorder != null && !TextUtils.isEmpty(vid) && videoPosition > 0 && isPlaying12) {
                    studyRecorder.reportVideoPosition(vid, String.valueOf(videoPosition / 1000), model, title, courseId);
                }
                break;
            default:
                super.handleOtherMessage(msg);
                break;
        }

    }


    @Override
    public void onPlaybackStateChanged(ExoVideoView.PlaybackState state) {
        if (state == ExoVideoView.PlaybackState.PLAYING)
            isPlaying12 = true;
        else
            isPlaying12 = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_exo_video_question);

        setFullScreen(true);

        title = getIntent().getStringExtra("title");
        videoPath = getIntent().getStringExtra("videoPath");
        videoPosition = getIntent().getLongExtra("videoPosition", -1);
        isLocal = getIntent().getBooleanExtra("isLocal", false);
        isNotShowDefinition = getIntent().getBooleanExtra("isNotShowDefinition", false);
        vid = getIntent().getStringExtra("vid");
        courseId = getIntent().getStringExtra("courseId");
        model = getIntent().getStringExtra("model");

        initPlayer();
    }

    private void initPlayer() {

        videoView = (ExoVideoView) findViewById(R.id.exo_video_player);


        videoView.setVideoListener(this);

        // Only non-empty ids are copied into the local history, so missing extras leave its
        // existing values untouched.
        if (!TextUtils.isEmpty(vid))
            videoView.getLocalVideoHistory().setVid(vid);
        if (!TextUtils.isEmpty(model))
            videoView.getLocalVideoHistory().setModuleId(model);
        if (!TextUtils.isEmpty(courseId))
            videoView.getLocalVideoHistory().setCourseId(courseId);

        messageHandler.sendEmptyMessage(1);
        // Local videos get no timers, so watchTimer and studyRecorder stay null and every later
        // check on them is skipped.
        if (!isLocal) {
            watchTimer = new StudyLogger(context);
            watchTimer.startTimer(watchTask);
            watchTimer.setCourseId(courseId);
            studyRecorder = new PlayPositionReporter(context);
            studyRecorder.startTimer(recordTask);
        }
        if (isNotShowDefinition) {
            videoView.setDefinition(isNotShowDefinition);

        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Timers created in initPlayer are switched back on when the screen returns, if they were
        // disabled in the meantime.
        if (!isLocal && watchTimer != null && !watchTimer.getEnabled()) {
            watchTimer.setEnabled(true);
        }

        if (!isLocal && studyRecorder != null && !studyRecorder.getEnabled()) {
            studyRecorder.setEnabled(true);
        }
    }

    @Override
    public void onBackPressed() {
        // While the player is locked, back is swallowed and nothing is torn down.
        if (videoView.getIsLock())
            return;
        if (watchTimer != null) {
            watchTimer.cancelTimer();
            watchTimer = null;
        }

        if (studyRecorder != null) {
            studyRecorder.cancelTask();
            studyRecorder = null;
        }
        // Pending messages are removed before the handler is nulled; after this, a late timer tick
        // finds a null handler and sends nothing.
        if (messageHandler != null) {
            messageHandler.removeCallbacksAndMessages(null);
            messageHandler = null;
        }

        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        if (watchTimer != null) {
            watchTimer.cancelTimer();
            watchTimer = null;
        }
        if (studyRecorder != null) {
            studyRecorder.cancelTask();
            studyRecorder = null;
        }
        // Pending messages are cleared here, but unlike in onBackPressed the handler is left
        // non-null.
        if (messageHandler != null) {
            messageHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    @Override
    public ExoVideoView getVideoView() {
        return videoView;
    }

    TimerTask recordTask = new TimerTask() {
        @Override
        public void run() {
            // The field is read once into a local because onBackPressed can null it on the main
            // thread between the check and the send.
            Handler handler = messageHandler;
            if (handler != null) {
                handler.obtainMessage(2).sendToTarget();
            }
        }
    };

    /**
     * 观看视频
     */
    TimerTask watchTask = new TimerTask() {
        @Override
        public void run() {
            // Copied into a local for the same reason as in recordTask, since watchTimer can be
            // nulled on the main thread.
            StudyLogger timer = watchTimer;
            if (timer != null && !TextUtils.isEmpty(vid) && isPlaying12) {
                timer.reportWatchVod(vid, model);
            }
        }
    };
}
