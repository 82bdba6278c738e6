/*
 * Plays a recorded session of a room on a trial-viewing screen, with video and slide fragments fed
 * by one player. onCreate reads the room ID, title and token from the intent and calls joinRoom,
 * which parses the numbers and runs startPlayback. startPlayback builds the player, adds both
 * fragments in one transaction, wires progress updates into the media controller, binds the player
 * to the room and enters it. Launch progress, errors and success then arrive through the
 * LPLaunchListener callbacks. The controller's play button and seek bar drive the player directly.
 */
package cn.talnono.baijiayun.activity;

import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.SeekBar;

import cn.talnono.R;
import cn.talnono.baijiayun.view.BaiJiaYunLiveListeningTestMediaController;
import cn.talnono.main.BaseActivity;
import cn.talnono.view.BaseDialog;

import com.baijiahulian.livecore.LiveSDK;
import com.baijiayun.BJYPlayerSDK;
import com.baijiayun.constant.VideoDefinition;
import com.baijiayun.playback.PBRoom;
import com.baijiayun.playback.context.LPError;
import com.baijiayun.playback.mocklive.LPLaunchListener;
import com.baijiayun.videoplayer.IBJYVideoPlayer;
import com.baijiayun.videoplayer.VideoPlayerFactory;
import com.baijiayun.videoplayer.listeners.OnPlayerStatusChangeListener;
import com.baijiayun.videoplayer.listeners.OnPlayingTimeChangeListener;
import com.baijiayun.videoplayer.log.BJLog;
import com.baijiayun.videoplayer.player.PlayerStatus;

import app.tv.BjyPlayerFragment;
import app.tv.BjyPptFragment;

import java.util.ArrayList;

/**
 * 观看直播试听Activity
 */
public class BaiJiaYunLiveListeningTestAct extends BaseActivity implements LPLaunchListener {

    /**
     * The current playback room. It is replaced by joinRoom and recreateRoom, and quit in
     * onDestroy.
     */
    private PBRoom liveRoom;
    private long roomNumber;
    private long sessionNumber;
    /**
     * Parsed as the session number, so "0" gives session 0 unless joinRoom is called with a
     * different value.
     */
    private String sessionType = "0";
    private String roomId;
    private String token;

    private IBJYVideoPlayer videoPlayer;
    private String title;
    private BaiJiaYunLiveListeningTestMediaController mediaController;
    private FragmentTransaction fragmentTransaction;
    private String playbackToken;
    /**
     * When true, the next resume from paused also creates a new room from the stored numbers and
     * token, and then clears the flag.
     */
    private boolean resumePending = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen stays on while this activity's window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.actvity_baijiayun_live_listening_test);
        // The environment prefix is set from a string resource before joinRoom creates any room.
        LiveSDK.customEnvironmentPrefix = getString(R.string.BJYhost);
        loadIntentExtras(getIntent());
        initControls();
    }

    private void loadIntentExtras(Intent intent) {
        roomId = intent.getStringExtra("roomid");
        title = intent.getStringExtra("title");
        token = intent.getStringExtra("token");
    }

    private void initControls() {
        mediaController = (BaiJiaYunLiveListeningTestMediaController) findViewById(R.id.videocontroller);
        mediaController.setTitle(title);
        joinRoom(roomId, token, sessionType, true);
        mediaController.playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // playState: 0 播放中，1 已暂停
                if (mediaController.playState == 0) {
                    pausePlayback();
                    mediaController.playState = 1;
                } else if (mediaController.playState == 1) {
                    resumePlayback();
                    mediaController.playState = 0;
                    if (resumePending) {
                        recreateRoom();
                        resumePending = false;
                    }
                }
            }
        });

        mediaController.progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (videoPlayer != null) {
                    // Progress is in seconds, because onPlayingTimeChange sets the bar's max to
                    // the duration in seconds, so the value is passed to seek unchanged.
                    int position = seekBar.getProgress();
                    videoPlayer.seek(position);
                }
            }
        });
    }

    public void joinRoom(String roomId, String token,String sessionType, boolean isSignIn) {
        // Any previous room is quit before the new identifiers are stored.
        if (liveRoom != null) {
            liveRoom.quitRoom();
        }
        // Long.parseLong throws NumberFormatException for a null or non-numeric roomId, which
        // would abort onCreate.
        this.roomNumber = Long.parseLong(roomId);
        this.sessionNumber = Long.parseLong(sessionType);
        this.playbackToken = token;
        startPlayback();
    }

    public void pausePlayback() {
        if (videoPlayer != null) {
            videoPlayer.pause();
            mediaController.playPauseButton.setImageResource(R.drawable.zhanshi_icon_play);
        }

    }

    public void resumePlayback() {
        // Play is skipped when the player is already playing, so the icon changes only on an
        // actual resume.
        if (videoPlayer!= null && !videoPlayer.isPlaying()) {
            videoPlayer.play();
            mediaController.playPauseButton.setImageResource(R.drawable.zhanshi_icon_pause);
        }

    }



    private void recreateRoom() {
        liveRoom = BJYPlayerSDK.newPlayBackRoom(this, roomNumber, sessionNumber, playbackToken);
    }

    private void startPlayback() {
        // An empty or null token is replaced with a fixed literal before the room is created.
        if (TextUtils.isEmpty(playbackToken)) {
            playbackToken = "test12345678";
        }
        liveRoom = BJYPlayerSDK.newPlayBackRoom(BaiJiaYunLiveListeningTestAct.this, roomNumber, sessionNumber, playbackToken);
        BJLog.e("Enter", "enter room " + System.currentTimeMillis());
        // The player loops, plays no audio in the background, resumes from the last saved point,
        // prefers SD, and follows this activity's lifecycle.
        videoPlayer = new VideoPlayerFactory.Builder().setSupportLooping(true).setSupportBackgroundAudio(false).setSupportBreakPointPlay(true, appContext).setPreferredDefinitions(new ArrayList<VideoDefinition>() {{
            add(VideoDefinition.SD);
        }}).setLifecycle(getLifecycle()).build();

        // The transaction is opened here and committed in setupFragments, so both fragments are
        // added together.
        fragmentTransaction = getSupportFragmentManager().beginTransaction();
        setupFragments(liveRoom);

        videoPlayer.addOnPlayingTimeChangeListener(new OnPlayingTimeChangeListener() {
            @Override
            public void onPlayingTimeChange(int position, int duration) {
                // The controller keeps millisecond values (seconds × 1000), while the bar and
                // labels use seconds. For example, position 75 sets seekPosition to 75000 and
                // shows "00:01:15".
                mediaController.seekPosition = position * 1000;
                mediaController.duration = duration * 1000;

                mediaController.progressBar.setMax(duration);
                mediaController.progressBar.setProgress(position);
                mediaController.currentTimeView.setText(formatTime(position));
                mediaController.totalTimeView.setText(formatTime(duration));
            }
        });
        videoPlayer.addOnPlayerStatusChangeListener(new OnPlayerStatusChangeListener() {
            @Override
            public void onStatusChange(PlayerStatus newStatus) {
            }
        });
        // The player is bound to the room and given to the controller before enterRoom, which
        // starts the launch callbacks.
        liveRoom.bindPlayer(videoPlayer);
        mediaController.setPlayer(videoPlayer);
        liveRoom.enterRoom(this);
    }




    private void setupFragments(PBRoom liveRoom) {
        addVideoFragment();
        addPptFragment(liveRoom);
        // commitAllowingStateLoss lets the commit go ahead even if the activity state has already
        // been saved.
        fragmentTransaction.commitAllowingStateLoss();
    }

    private void addVideoFragment() {
        BjyPlayerFragment videoFragment = new BjyPlayerFragment(videoPlayer);
        fragmentTransaction.add(R.id.videoframelayout, videoFragment);
    }

    private void addPptFragment(PBRoom liveRoom) {
        BjyPptFragment pptFragment = new BjyPptFragment(videoPlayer, liveRoom);
        fragmentTransaction.add(R.id.pptframelayout, pptFragment);
    }

    /**
     * Formats seconds as hh:mm:ss with two-digit fields, so 3725 gives "01:02:05". Hours above 99
     * simply widen the first field.
     */
    private String formatTime(int time) {
        StringBuilder timeBuilder = new StringBuilder();
        timeBuilder.append(String.format("%02d", time / 3600)).append(":").append(
                String.format("%02d", (time % 3600) / 60)).append(":").append(
                String.format("%02d", time % 60));
        return timeBuilder.toString();
    }

    @Override
    public void onLaunchSteps(int step, int stepNum) {
        // Steps 1 to 3 show the loading dialog, and any other step dismisses it. The log shows
        // progress as an integer percent, so step 2 of 4 gives 50%.
        if(step == 1 || step == 2 || step == 3){
            showLoadingDialog("正在加载视频", true);
        }else{
            dismissLoading();
        }
        BJLog.e("Enter", "enter Room " + step * 100 / stepNum + "% at:" + System.currentTimeMillis());
    }

    @Override
    public void onLaunchError(LPError error) {
        // A launch failure offers only a confirm dialog, and its button closes the activity.
        showConfirmDialog("观看直播试听失败，\n请退出重新尝试进入", new BaseDialog.ButtonCallback() {
            @Override
            public void onButtonClick(int id, View view) {
               finish();
            }
        });
        Log.e("onLaunchError", error.getCode() + " " + error.getMessage());
    }


    @Override
    public void onLaunchSuccess(PBRoom room) {
        Log.e("Enter", "enter Room Success at:" + System.currentTimeMillis());
        liveRoom.requestAnnouncement();
    }

    @Override
    public void onDestroy() {
        // Rooms are quit and pending messages dropped before the base class tears down.
        quitRooms();
        if (messageHandler != null) {
            messageHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    private void quitRooms() {
        // A room with a current user is quit and its reference cleared. A room without one is
        // still quit, but its reference is kept.
        if (liveRoom != null && liveRoom.getCurrentUser() != null) {
            liveRoom.quitRoom();
            liveRoom = null;
        }
        if (liveRoom != null) {
            liveRoom.quitRoom();
        }
    }
}
