/*
 * Plays one BaiJiaYun video, either from a local file path or online by numeric id plus token, all
 * taken from intent extras. onCreate checks the id, builds the player in setupPlayer and, for
 * local files, loads saved progress from SharedPreferences. When launched from the recording
 * screen it also starts a timer that reports watch activity. Player listeners push playback time
 * into the media controller and save local progress on each tick, and they seek to the saved
 * position once the source is prepared. Completion and a granted read permission both go through
 * restartPlayer, which releases the player and builds a new one.
 */
package cn.talnono.baijiayun.activity;

import android.Manifest;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import cn.talnono.R;
import com.prisavan.baijiayun.view.BJYVideoDowloadMediaController;
import com.prisavan.bean.Course;
import cn.talnono.domain.VideoHistory;
import cn.talnono.domain.VideoRecording;
import cn.talnono.main.BaseActivity;
import cn.talnono.pc.VideoRecordingAct;
import cn.talnono.view.BaseDialog;

import com.baijiayun.constant.VideoDefinition;
import com.baijiayun.videoplayer.IBJYVideoPlayer;
import com.baijiayun.videoplayer.VideoPlayerFactory;
import com.baijiayun.videoplayer.listeners.OnPlayerStatusChangeListener;
import com.baijiayun.videoplayer.listeners.OnPlayingTimeChangeListener;
import com.baijiayun.videoplayer.player.PlayerStatus;
import com.baijiayun.videoplayer.render.AspectRatio;
import com.baijiayun.videoplayer.widget.BJYPlayerView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.TimerTask;

import app.util.OnlineStatusTask;
import app.util.StudyLogger;

public class BaiJiaYunOfflineVodPlayAct extends BaseActivity {

    private boolean isLocal;
    private boolean fromRecording;

    /**
     * Holds a file path when isLocal is true and a numeric id string otherwise; it is also the
     * SharedPreferences key for this video's history.
     */
    private String videoId;
    private String videoTitle;
    private String token;

    private BJYPlayerView playerView;
    private IBJYVideoPlayer videoPlayer;
    private BJYVideoDowloadMediaController mediaController;

    private SharedPreferences preferences;

    private VideoHistory videoHistory;

    private VideoRecording videoRecording;
    private Course course;
    private OnlineStatusTask recordingHelper;
    private String channelNumber;
    private String module;

    private StudyLogger progressUploader;

    /**
     * Set on completion and cleared when playback starts; onBackPressed uses it to store -1
     * instead of the last position.
     */
    private boolean isCompleted = false;
    /**
     * Last reported playback position in milliseconds, copied from the controller's seekPosition.
     */
    private long progress = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.actvity_baijiayun_offline_vod);

        videoId = getIntent().getStringExtra("vid");
        videoTitle = getIntent().getStringExtra("title");
        token = getIntent().getStringExtra("token");
        isLocal = getIntent().getBooleanExtra("BJYlocal", false);
        fromRecording = getIntent().getBooleanExtra("fromVideoRecordingAct", false);

        // Returning here leaves playerView and videoPlayer null, which is why the lifecycle
        // methods below null-check videoPlayer.
        if (TextUtils.isEmpty(videoId)) {
            showConfirmDialog("播放地址为空", new BaseDialog.ButtonCallback() {
                @Override
                public void onButtonClick(int id, View view) {
                    finish();
                }
            });
            return;
        }

        playerView = (BJYPlayerView) findViewById(R.id.activity_new_video_fl);
        mediaController = (BJYVideoDowloadMediaController) findViewById(R.id.videocontroller);

        playerView.setBackgroundResource(R.drawable.explain_vedio);
        setupPlayer();

        if (isLocal) {
            loadHistory();
        }

        // videoRecording is dereferenced without a null check, so the "VideoRecording" extra must
        // be present whenever this flag is true.
        if (fromRecording) {
            videoRecording = (VideoRecording) getIntent().getSerializableExtra("VideoRecording");
            course = (Course) getIntent().getSerializableExtra("course");

            module = videoRecording.getModule();
            channelNumber = videoRecording.getChannelnumber();

            recordingHelper = new OnlineStatusTask(this, module);
            if (course != null) {
                recordingHelper.setCourse(course);
            }

            progressUploader = new StudyLogger(appContext);
            progressUploader.startTimer(syncTask);

            VideoRecordingAct.needReload = true;
        }
    }

    /**
     * 定时上报观看记录
     */
    private TimerTask syncTask = new TimerTask() {
        // Runs on the timer's thread and sends nothing until channelNumber is known; the course
        // id, when there is one, is set again before each report.
        @Override
        public void run() {
            if (TextUtils.isEmpty(channelNumber)) {
                return;
            }
            if (course != null) {
                progressUploader.setCourseId(course.getId());
            }
            progressUploader.reportWatchVod(channelNumber, module);
        }
    };

    /**
     * Reads the JSON stored under videoId; an empty stored string makes Gson return null, so a
     * fresh VideoHistory is created, and either way the title is refreshed from the intent.
     */
    private void loadHistory() {
        preferences = VideoHistory.getSharedPreferences(appContext, true);

        videoHistory = null;
        if (preferences != null) {
            videoHistory = new Gson().fromJson(preferences.getString(videoId, ""), VideoHistory.class);
        }

        if (videoHistory != null) {
            videoHistory.setTitle(videoTitle);

        } else {
            videoHistory = new VideoHistory();
            videoHistory.setTitle(videoTitle);
        }
    }

    /**
     * 初始化播放器
     */
    private void setupPlayer() {
        playerView.setAspectRatio(AspectRatio.AspectRatio_MATCH_PARENT);
        // SD is the preferred definition, break-point play is enabled, and the player follows this
        // activity's lifecycle.
        videoPlayer = new VideoPlayerFactory.Builder()
                .setSupportLooping(false)
                .setSupportBackgroundAudio(false)
                .setSupportBreakPointPlay(true, appContext)
                .setPreferredDefinitions(new ArrayList<VideoDefinition>() {{
                    add(VideoDefinition.SD);
                }})
                .setLifecycle(getLifecycle()).build();
        videoPlayer.bindPlayerView(playerView);

        // Without read access the method returns before any source is set, so no video loads until
        // access is granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                showMessage("请允许读取外部存储权限");
                return;

            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                            0);
                    return;
                }
            }
        }

        // Online ids must be decimal digits that fit in a long, because Long.parseLong throws on
        // anything else.
        if (isLocal) {
            videoPlayer.setupLocalVideoWithFilePath(videoId);

        } else {
            videoPlayer.setupOnlineVideoWithId(Long.parseLong(videoId), token);
        }
        playerView.setRenderType(0);

        mediaController.setTitle(videoTitle);
        // The controller gets the player only after a source is set, and listeners are attached to
        // each newly built player, so a rebuilt player is wired up again here.
        mediaController.setPlayer(videoPlayer);
        mediaController.setLocal(isLocal);
        addPlayerListeners();
        videoPlayer.supportLooping(false);
    }

    private void addPlayerListeners() {
        videoPlayer.addOnPlayingTimeChangeListener(new OnPlayingTimeChangeListener() {
            @Override
            public void onPlayingTimeChange(int currentTime, int totalTime) {
                // The SDK reports whole seconds; the controller keeps milliseconds while the seek
                // bar and labels use seconds, e.g. currentTime 75 gives seekPosition 75000,
                // progress 75000 and the label 00:01:15.
                mediaController.seekPosition = currentTime * 1000;
                progress = mediaController.seekPosition;
                mediaController.duration = totalTime * 1000;

                mediaController.seekBar.setMax(totalTime);
                mediaController.seekBar.setProgress(currentTime);

                mediaController.currentTimeTextView.setText(formatTime(currentTime));
                mediaController.totalTimeTextView.setText(formatTime(totalTime));

                // Local progress is saved on every time tick, so it survives even if the activity
                // is killed without onBackPressed running.
                if (isLocal) {
                    videoHistory.setProgress(progress);
                    preferences.edit().putString(videoId, videoHistory.toJson()).apply();
                }
            }
        });
        videoPlayer.addOnPlayerStatusChangeListener(new OnPlayerStatusChangeListener() {
            @Override
            public void onStatusChange(PlayerStatus playerStatus) {
                switch (playerStatus) {
                    //当前处于播放状态
                    case STATE_STARTED:
                        isCompleted = false;
                        mediaController.pauseresumeplay.setImageResource(R.drawable.zhanshi_icon_pause);

                        break;

                    //资源准备完毕
                    case STATE_PREPARED:
                        // Saved progress is in milliseconds and seek takes seconds, e.g. 90500
                        // becomes 90; a stored -1 after completion is not above zero, so playback
                        // restarts from 0.
                        if (isLocal) {
                            if (videoHistory.getProgress() > 0) {
                                videoPlayer.seek((int) videoHistory.getProgress() / 1000);
                            } else {
                                videoPlayer.seek(0);
                            }
                        }
                        break;

                    //播放完毕
                    case STATE_PLAYBACK_COMPLETED:
                        // -1 marks a finished local video, and the player is then released and
                        // rebuilt through restartPlayer.
                        if (isLocal) {
                            videoHistory.setProgress(-1);
                        }
                        isCompleted = true;
                        restartPlayer();
                        break;

                    //当前处于暂停状态
                    case STATE_PAUSED:
                        mediaController.pauseresumeplay.setImageResource(R.drawable.zhanshi_icon_play);
                        break;

                    default:
                        break;
                }
            }

        });
    }

    /**
     * 重新开始播放
     */
    private void restartPlayer() {
        // 重新开始播放器
        releasePlayer();
        // setupPlayer creates a new player instance rather than reusing the released one, and it
        // re-runs the permission check.
        setupPlayer();
    }

    /**
     * Request code 0 matches the request made in setupPlayer; a grant rebuilds the player so that
     * the source setup skipped earlier now runs.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 0 && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            restartPlayer();
        }
    }

    /**
     * Splits seconds into hours, minutes and seconds, e.g. 3725 gives 01:02:05; hours are not
     * capped, so 100 hours or more prints three digits.
     */
    private String formatTime(int time) {
        StringBuilder builder = new StringBuilder();

        // 时
        String hour = String.format("%02d", time / (60 * 60));
        time = time % (60 * 60);

        // 分
        String min = String.format("%02d", time / 60);
        time = time % 60;

        // 秒
        String sec = String.format("%02d", time);

        builder.append(hour).append(":")
                .append(min).append(":")
                .append(sec);
        return builder.toString();
    }

    /**
     * Calls rePlay on every resume, including the first one right after onCreate.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (null != videoPlayer) {
            videoPlayer.rePlay();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (null != videoPlayer) {
            videoPlayer.pause();
        }
    }

    /**
     * Cancelling the timer stops syncTask reports after the screen is gone; pending handler
     * messages are dropped before the player is released.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != messageHandler) {
            messageHandler.removeCallbacksAndMessages(null);
        }
        if (null != progressUploader) {
            progressUploader.cancelTimer();
        }
        if (null != videoPlayer) {
            releasePlayer();
        }
    }

    /**
     * preferences is set only in loadHistory, so this save happens only for local videos and
     * stores -1 when the video finished or the last millisecond position otherwise.
     */
    @Override
    public void onBackPressed() {
        if (preferences != null && videoHistory != null) {
            if (isCompleted) {
                progress = -1;
            }
            videoHistory.setProgress(progress);
            preferences.edit().putString(videoId, videoHistory.toJson()).apply();
        }

        stopPlayer();

        super.onBackPressed();
    }

    /**
     * stop is used on back press and release on destroy and restart; both skip a player that was
     * never built.
     */
    private void stopPlayer() {
        if (null != videoPlayer) {
            videoPlayer.stop();
        }
    }

    private void releasePlayer() {
        if (null != videoPlayer) {
            videoPlayer.release();
        }
    }
}
