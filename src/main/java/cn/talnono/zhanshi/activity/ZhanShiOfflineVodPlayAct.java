/*
 * Plays a downloaded recording and remembers where the viewer stopped. onCreate loads the saved
 * history entry for the file path from shared preferences, wires the control bar's button and seek
 * bar to the VODPlayer, and starts playback. The player's callbacks only post Handler messages, so
 * every control-bar update runs on the main thread. The init message seeks to the saved position,
 * position messages keep lastPosition current, and the stop message arms pendingReplay. Leaving
 * with Back writes the position back under the same path, or -1 once the end was reached.
 */
package cn.talnono.zhanshi.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.Toast;

import cn.talnono.R;
import cn.talnono.domain.VideoHistory;
import cn.talnono.main.BaseActivity;
import app.ui.CustomToast;
import cn.talnono.zhanshi.view.ZhanshiListeningTestMediaController;

import com.gensee.entity.DocInfo;
import com.gensee.media.VODPlayer;
import com.google.gson.Gson;

import android.content.SharedPreferences;

import java.util.List;

import playback.VodPptFragment;
import playback.VodVideoFragment;

/**
 * Plays a downloaded ZhanShi recording from its file ("vid" is the file's path, "title" its name) with the same
 * player, views and control bar as {@link ZhanShiListeningTestAct}; the position is kept in the local watch history
 * under the file's path, which the downloaded list shows.
 */
public class ZhanShiOfflineVodPlayAct extends BaseActivity implements VODPlayer.OnVodPlayListener {
    private String vid, title;
    private ZhanshiListeningTestMediaController mediaController;
    private VODPlayer player;
    private VideoHistory videoHistory;
    private SharedPreferences preferences;
    /**
     * Last known position in ms, taken from position or seek callbacks or from a finished drag;
     * this is the value Back saves.
     */
    private long lastPosition = 0;
    /**
     * Set when playback reaches its end, so the next button tap restarts from zero instead of
     * resuming, and Back stores -1 as the progress.
     */
    private boolean pendingReplay = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.actvity_zhanshi_listening_test);
        vid = getIntent().getStringExtra("vid");
        title = getIntent().getStringExtra("title");
        preferences = VideoHistory.getSharedPreferences(appContext, true);
        // History is stored as JSON keyed by the file path; with no entry, getString returns "",
        // which Gson turns into null, so a fresh VideoHistory is used.
        videoHistory = new Gson().fromJson(preferences.getString(vid, ""), VideoHistory.class);
        if (videoHistory == null) {
            videoHistory = new VideoHistory();
        }
        // The title is refreshed on every open, so the saved entry carries the name passed in.
        videoHistory.setTitle(title);

        player = new VODPlayer();
        getSupportFragmentManager().beginTransaction()
                .add(R.id.videoframelayout, new VodVideoFragment(player))
                .add(R.id.pptframelayout, new VodPptFragment(player))
                .commit();
        mediaController = (ZhanshiListeningTestMediaController) findViewById(R.id.videocontroller);
        mediaController.setPlayer(player);
        mediaController.setTitle(title);
        mediaController.pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // State 0 (playing) pauses; otherwise a finished recording is started again and a
                // paused one is resumed.
                if (mediaController.currentState == 0) {
                    player.pause();
                } else if (pendingReplay) {
                    pendingReplay = false;
                    // Zeroing the progress keeps the init message from seeking back to the
                    // position that was loaded at open.
                    videoHistory.setProgress(0);
                    player.play(vid, ZhanShiOfflineVodPlayAct.this, "", false);
                } else {
                    player.resume();
                }
            }
        });
        mediaController.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The end of the drag is recorded at once, so Back saves it even if no seek
                // callback arrives before leaving.
                lastPosition = seekBar.getProgress();
                player.seekTo(seekBar.getProgress());
            }
        });
        // Playback starts right away; the length and any resume seek come later through onInit.
        player.play(vid, this, "", false);
    }

    /**
     * Created with the activity on the main thread, so it is bound to the main looper; the player
     * callbacks below only post messages here and never touch views themselves.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: // 初始化完成
                    int duration = msg.arg1;
                    mediaController.seekBar.setMax(duration);
                    mediaController.duration = duration;
                    // Duration is in ms; dividing by 1000 gives whole seconds, so 3725000 ms shows
                    // 01:02:05.
                    mediaController.allTimeText.setText(formatTime(duration / 1000));
                    mediaController.currentState = 0;
                    mediaController.pauseButton.setImageResource(R.drawable.zhanshi_icon_pause);
                    // A stored -1 (finished last time) or 0 fails this test, so such a file starts
                    // from the beginning.
                    if (videoHistory.getProgress() > 0) {
                        player.seekTo((int) videoHistory.getProgress());
                    }
                    break;
                case 3: // 播放位置 / 拖动完成
                    // Both onPosition and onSeek land here with a position in ms, which keeps
                    // lastPosition current for Back.
                    int position = (Integer) msg.obj;
                    lastPosition = position;
                    mediaController.seekBar.setProgress(position);
                    mediaController.seekPosition = position;
                    mediaController.nowTimeText.setText(formatTime(position / 1000));
                    break;
                case 2: // 播放结束
                    // Marks the end so the play button restarts rather than resumes; the bar and
                    // the elapsed time are reset to zero.
                    pendingReplay = true;
                    mediaController.currentState = 1;
                    mediaController.seekBar.setProgress(0);
                    mediaController.nowTimeText.setText(formatTime(0));
                    mediaController.pauseButton.setImageResource(R.drawable.zhanshi_icon_play);
                    break;
                case 9: // 暂停
                    mediaController.currentState = 1;
                    mediaController.pauseButton.setImageResource(R.drawable.zhanshi_icon_play);
                    break;
                case 10: // 恢复播放
                    mediaController.currentState = 0;
                    mediaController.pauseButton.setImageResource(R.drawable.zhanshi_icon_pause);
                    break;
                case 8: // 播放出错
                    CustomToast.makeToast(appContext, "本地视频无法播放，请重新下载", Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        // Playback is paused whenever the screen leaves the foreground.
        player.pause();
    }

    @Override
    public void onBackPressed() {
        player.release();
        // The player is released before the position is saved; pendingReplay takes priority over
        // lastPosition, so a finished file is stored as -1.
        videoHistory.setProgress(pendingReplay ? -1 : lastPosition);
        preferences.edit().putString(vid, videoHistory.toJson()).apply();
        // The caller gets RESULT_OK on every Back exit.
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dropping queued messages keeps late callbacks from updating views after destruction;
        // release is called here even if Back already released the player.
        handler.removeCallbacksAndMessages(null);
        player.release();
    }

    /**
     * Splits whole seconds into hours, minutes and seconds, each padded to two digits: 3725 gives
     * 3725/3600=1, 125/60=2 and 5, so 01:02:05; hours are not capped, so 360000 s shows 100:00:00.
     */
    private String formatTime(int sec) {
        return String.format("%02d", sec / 3600) + ":" + String.format("%02d", sec % 3600 / 60) + ":"
                + String.format("%02d", sec % 60);
    }

    @Override
    public void onInit(int result, boolean haveVideo, int duration, List<DocInfo> docInfos) {
        // The duration travels in arg1; result, haveVideo and docInfos are ignored.
        handler.obtainMessage(1, duration, 0).sendToTarget();
    }

    @Override
    public void onPosition(int position) {
        handler.obtainMessage(3, position).sendToTarget();
    }

    @Override
    public void onSeek(int position) {
        handler.obtainMessage(3, position).sendToTarget();
    }

    @Override
    public void onPlayStop() {
        handler.obtainMessage(2).sendToTarget();
    }

    @Override
    public void onPlayPause() {
        handler.obtainMessage(9).sendToTarget();
    }

    @Override
    public void onPlayResume() {
        handler.obtainMessage(10).sendToTarget();
    }

    @Override
    public void onError(int err) {
        // The error code is attached, but case 8 only shows a fixed toast.
        handler.obtainMessage(8, err).sendToTarget();
    }

    @Override
    public void onVideoStart() {
    }

    @Override
    public void onCaching(boolean caching) {
    }

    @Override
    public void onVideoSize(int position, int width, int height) {
    }

    @Override
    public void onLayoutSet(int position, int layout) {
    }

    @Override
    public void onAudioLevel(int level) {
    }

    @Override
    public void onDocInfo(List<DocInfo> docInfos) {
    }

    @Override
    public void onPageSize(int position, int width, int height) {
    }
}
