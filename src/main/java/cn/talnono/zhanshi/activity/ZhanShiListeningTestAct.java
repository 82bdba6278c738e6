/*
 * Plays a recorded webcast through the Gensee VodSite and VODPlayer SDK, with a custom control bar
 * and a resume position saved per video. onCreate reads the intent extras and asks VodSite for the
 * VOD object. onVodObject then posts startPlayback, which creates the player, adds video and PPT
 * fragments that share it, and binds the control bar. Player callbacks post numbered messages to
 * handler, which updates the control bar and keeps seeking, lastPosition and pendingReplay in
 * step. onBackPressed stores lastPosition as JSON under the vid key, and the init message of the
 * next visit seeks back to it.
 */
package cn.talnono.zhanshi.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.fragment.app.FragmentTransaction;
import android.view.View;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.Toast;

import cn.talnono.R;
import cn.talnono.domain.VideoHistory;
import cn.talnono.main.BaseActivity;
import app.ui.CustomToast;
import cn.talnono.zhanshi.view.ZhanshiListeningTestMediaController;

import com.gensee.common.ServiceType;
import com.gensee.entity.BroadCastMsg;
import com.gensee.entity.ChatMsg;
import com.gensee.entity.DocInfo;
import com.gensee.entity.InitParam;
import com.gensee.entity.QAMsg;
import com.gensee.entity.VodObject;
import com.gensee.media.VODPlayer;
import com.gensee.utils.GenseeLog;
import com.gensee.vod.VodSite;
import com.google.gson.Gson;

import java.util.List;

import playback.VodPptFragment;
import playback.VodVideoFragment;

public class ZhanShiListeningTestAct extends BaseActivity implements VODPlayer.OnVodPlayListener, VodSite.OnVodListener {

    /**
     * Filled from the intent extras; vid also serves as the SharedPreferences key for this video's
     * saved history.
     */
    private String vid, title, number, token, uid;

    private ZhanshiListeningTestMediaController mediaController;//自定义播放控制条

    private FragmentTransaction fragmentTransaction;
    public VodVideoFragment videoFragment; //视频画面
    public VodPptFragment pptFragment; //ppt画面

    private VODPlayer player;
    private VodSite vodSite;

    /*****保存播放进度*****/
    private VideoHistory videoHistory;
    private SharedPreferences preferences;
    /**
     * Bundle key that carries the duration from onInit into the handler's init case.
     */
    private String durationKey = "DURATION";
    /**
     * Set when playback reaches its end. The next press of play restarts from 0, and leaving with
     * it set saves -1 as the progress.
     */
    private boolean pendingReplay = false;
    /**
     * Last known position in milliseconds, taken from position and seek callbacks or from the
     * user's drag, and saved as progress on back.
     */
    private long lastPosition = 0;
    /**
     * True while the user drags the seek bar, so that position messages (code 3) are dropped. The
     * seek-complete message (code 6) clears it.
     */
    public boolean seeking = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //增加屏幕常亮的标记
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.actvity_zhanshi_listening_test);

        // Must run before initVodSite, because buildInitParam reads number, token and uid.
        readIntentExtras(getIntent());

        initViews();

        initVodSite();

        // The handler's init case reads videoHistory, so it has to be loaded before that message
        // is handled.
        loadVideoHistory();
    }

    private void readIntentExtras(Intent intent) {
        vid = intent.getStringExtra("vid");
        title = intent.getStringExtra("title");
        number = intent.getStringExtra("number");
        token = intent.getStringExtra("token");
        uid = intent.getStringExtra("uid");
    }

    private void initVodSite() {
        vodSite = new VodSite(this);
        vodSite.setVodListener(this);
        InitParam initParam = buildInitParam();
        vodSite.getVodObject(initParam);
    }

    public InitParam buildInitParam() {
        InitParam initParam = new InitParam();
        initParam.setDomain("webcast.example");
        initParam.setNumber(number);
        initParam.setNickName("学员");
        initParam.setJoinPwd(token);
        initParam.setServiceType(ServiceType.ST_TRAINING);
        // uid must be a decimal long. A null or non-numeric extra makes Long.parseLong throw
        // NumberFormatException, and the activity fails in onCreate.
        initParam.setUserId(Long.parseLong(uid));
        return initParam;
    }

    private void loadVideoHistory() {
        preferences = VideoHistory.getSharedPreferences(appContext, true); //保存播放记录
        videoHistory = null;
        if (preferences != null) {
            // When no entry exists for vid, the default "" parses to null and the else branch
            // creates a fresh history. Either way the title is replaced with the current one from
            // the intent.
            videoHistory = new Gson().fromJson(preferences.getString(vid, ""), VideoHistory.class);
        }
        if (videoHistory != null) {
            videoHistory.setTitle(title);
        } else {
            videoHistory = new VideoHistory();
            videoHistory.setTitle(title);
        }
    }

    //开始点播
    private void startPlayback() {
        player = new VODPlayer();
        player.play(vid, this, "", false);

        fragmentTransaction = getSupportFragmentManager().beginTransaction();
        videoFragment = new VodVideoFragment(player);
        fragmentTransaction.add(R.id.videoframelayout, videoFragment);
        pptFragment = new VodPptFragment(player);
        fragmentTransaction.add(R.id.pptframelayout, pptFragment);
        // commitAllowingStateLoss lets the fragments be added even if the posted callback runs
        // after the activity state has been saved, where commit would throw.
        fragmentTransaction.commitAllowingStateLoss();

        mediaController = (ZhanshiListeningTestMediaController) findViewById(R.id.videocontroller);
        mediaController.setPlayer(player);
        mediaController.setTitle(title);

        setupControls();
    }

    private void setupControls() {
        // 播放暂停
        mediaController.pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // currentState is 0 while playing and 1 while paused; the pause (9) and resume
                // (10) messages set it. Pressing the button in state 1 after playback ended resets
                // the saved progress to 0 and calls play again, so the next init seeks to the
                // start.
                if (mediaController.currentState == 0) {
                    player.pause();
                } else if (mediaController.currentState == 1) {
                    player.resume();

                    if (pendingReplay) { //播放结束时重新播放
                        videoHistory.setProgress(0);
                        restartPlayback();
                        pendingReplay = false;
                    }
                }
            }
        });

        // seekBar监听器
        mediaController.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                seeking = true;
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The seek bar's max is the duration in milliseconds, so its progress can go
                // straight to seekTo. seeking stays true until the player's onSeek message
                // arrives.
                if (player != null) {
                    int progress = seekBar.getProgress();
                    lastPosition = progress;
                    player.seekTo(progress);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if (player != null) {
            player.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (player != null) {
            player.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing pending callbacks and messages stops a queued startPlayback or player message
        // from touching views after the activity is gone.
        if (messageHandler != null) { //防止内存泄漏
            messageHandler.removeCallbacksAndMessages(null);
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        // After a back press the player is already null, so it is released only once.
        if (player != null) {
            releasePlayer();
        }
    }

    @Override
    public void onBackPressed() {
        releasePlayer();

        if (preferences != null && videoHistory != null) { //保存播放进度
            // Example: a video that played to the end saves -1. On the next visit the init case
            // finds a progress that is not greater than 0 and seeks to 0.
            if (pendingReplay) {
                lastPosition = -1;
            }
            videoHistory.setProgress(lastPosition);
            preferences.edit().putString(vid, videoHistory.toJson()).apply();
        }
        super.onBackPressed();
    }

    private void releasePlayer() {
        stopPlayer();
        // The field is nulled after release, so later release calls and the lifecycle guards do
        // nothing.
        if (player != null) {
            player.release();
            player = null;
        }
    }

    private void stopPlayer() {
        if (player != null) {
            player.stop();
        }
    }

    private void restartPlayback() {
        // Reuses the existing player. Its new onInit goes through the init case again, which seeks
        // to videoHistory's progress.
        player.play(vid, this, "", false);
    }

    /**
     * Created with the no-argument constructor on the activity's thread, so every player callback
     * posted here updates views on that thread.
     */
    protected Handler handler = new Handler() {
        @SuppressLint("WrongConstant")
        @Override
        public void handleMessage(Message msg) {
            Bundle b = null;
            int duration = 0;
            switch (msg.what) {
                case 1: // 初始化完成
                    b = msg.getData();
                    duration = b.getInt(durationKey);
                    // The duration arrives in milliseconds: the seek bar uses it as is, while the
                    // total-time label uses seconds. Example: 3725000 ms gives 3725 s, shown as
                    // 01:02:05.
                    mediaController.seekBar.setMax(duration);
                    mediaController.duration = duration;
                    duration = duration / 1000;
                    GenseeLog.i(activityName, "MSG_ON_INIT duration = " + duration);
                    mediaController.allTimeText.setText(formatTime(duration)); //总时间
                    if (videoHistory.getProgress() > 0) {
                        player.seekTo((int) videoHistory.getProgress());
                    } else {
                        player.seekTo(0);
                    }
                    mediaController.pauseButton.setImageResource(R.drawable.zhanshi_icon_pause);
                    break;
                case 3: // 播放位置
                    // Falls through into case 6 when the user is not dragging. While dragging it
                    // returns early, so the bar does not jump back under the finger.
                    if (seeking) {
                        return;
                    }
                case 6: // 拖动完成
                    seeking = false;
                    // The position in milliseconds arrives boxed in msg.obj and feeds
                    // lastPosition, the bar and the time label.
                    int delayMillis = (Integer) msg.obj;
                    lastPosition = delayMillis;
                    mediaController.seekBar.setProgress(delayMillis);
                    mediaController.seekPosition = delayMillis;
                    int nowSec = delayMillis / 1000;
                    mediaController.nowTimeText.setText(formatTime(nowSec));
                    break;
                case 2: // 播放停止
                    mediaController.seekBar.setProgress(0);
                    mediaController.nowTimeText.setText(formatTime(0));
                    if (player != null) {
                        // Seeking to 0 and pausing leaves the finished video ready at its start;
                        // pendingReplay then makes the next play press restart it.
                        player.seekTo(0);
                        player.pause();
                    }
                    pendingReplay = true; //播放结束，再次播放时从头开始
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
                    // The inner switch has only a default branch, so every error code goes
                    // straight to the base handleMessage and returns with no change to the UI.
                    switch ((Integer) msg.obj) {
                        default:
                            super.handleMessage(msg);
                            return;
                    }
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void onVideoStart() {
    }

    @Override
    public void onInit(int result, boolean haveVideo, int duration, List<DocInfo> docInfos) {
        Message m = new Message();
        m.what = 1;
        // The duration travels in the Bundle under durationKey, and docInfos goes in msg.obj.
        m.obj = docInfos;
        Bundle b = new Bundle();
        b.putInt(durationKey, duration);
        m.setData(b);
        handler.sendMessage(m);
    }

    @Override
    public void onPlayStop() {
        handler.sendMessage(handler.obtainMessage(2, 0));
    }

    @Override
    public void onPlayPause() {
        handler.sendMessage(handler.obtainMessage(9, 0));
    }

    @Override
    public void onPlayResume() {
        handler.sendMessage(handler.obtainMessage(10, 0));
    }

    @Override
    public void onCaching(boolean b) {
    }

    @Override
    public void onVideoSize(int i, int i1, int i2) {
    }

    @Override
    public void onLayoutSet(int i, int i1) {
    }

    @Override
    public void onPosition(int position) {
        // Each player callback becomes a handler message whose what selects the case: 2 stop, 3
        // position, 6 seek done, 8 error, 9 pause, 10 resume.
        handler.sendMessage(handler.obtainMessage(3, position));
    }

    @Override
    public void onSeek(int position) {
        handler.sendMessage(handler.obtainMessage(6, position));
    }

    @Override
    public void onAudioLevel(int level) {
        // No case handles code 7, so this message only reaches the base handleMessage.
        handler.sendMessage(handler.obtainMessage(7, level));
    }


    @Override
    public void onError(int err) {
        handler.sendMessage(handler.obtainMessage(8, err));
    }

    @Override
    public void onDocInfo(List<DocInfo> docInfos) {

    }

    @Override
    public void onPageSize(int i, int i1, int i2) {
    }

    @Override
    public void onVodErr(final int err) {
        // The toast is posted to the UI thread. Error codes that getVodErrorMessage does not list
        // map to "", and no toast is shown.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String errInfo = getVodErrorMessage(err);
                if (!"".equals(errInfo)) {
                    CustomToast.makeToast(appContext, errInfo, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    public void onVodObject(String vodObject) { //获取点播详情
        // startPlayback runs before getVodDetail, so the player and fragments already exist when
        // the detail request goes out.
        messageHandler.post(new Runnable() {
            @Override
            public void run() {
                startPlayback();//开始播放视频
                vodSite.getVodDetail(vid);
            }
        });
    }

    @Override
    public void onVodDetail(VodObject vodObject) {
        if (vodObject != null) {
            vodObject.getDuration();
            vodObject.getEndTime();
            vodObject.getStartTime();
        }
    }

    private String formatTime(int sec) {
        String fs;
        // Splits seconds into hours, minutes and seconds, each padded to two digits. Example: 3725
        // gives 3725/3600 = 1, 3725%3600/60 = 2 and 3725%60 = 5, so "01:02:05".
        fs = String.format("%02d", sec / 3600) + ":" +
                String.format("%02d", sec % 3600 / 60) + ":" +
                String.format("%02d", sec % 60);
        return fs;
    }

    private String getVodErrorMessage(int err) {
        // Unlisted codes keep the empty default, which onVodErr treats as "show nothing".
        String errInfo = "";
        switch (err) {
            case 14:
                errInfo = "调用getVodObject失败";
                break;
            case 15:
                errInfo = "点播编号不存在或点播不存在";
                break;
            case 16:
                errInfo = "点播密码错误";
                break;
            case 17:
                errInfo = "登录帐号或登录密码错误";
                break;
            case 18:
                errInfo = "不支持移动设备";
                break;
            case -100:
                errInfo = "domain 不正确";
                break;
            case -101:
                errInfo = "超时";
                break;
            case -103:
                errInfo = "站点不可用";
                break;
            case -104:
                errInfo = "无网络请检查网络连接";
                break;
            case -105:
                errInfo = "数据过期";
                break;
            case -106:
                errInfo = "请检查填写的serviceType";
                break;
            case -107:
                errInfo = "直播回放视频正在剪辑中，请稍后再试~";
                break;
            default:
                break;
        }
        return errInfo;
    }

    /**
     * 初始化界面控件
     */
    private void initViews() {
    }

    @Override
    public void onChat(List<ChatMsg> chatMsgs) {

    }

    @Override
    public void onChatHistory(String s, List<ChatMsg> list, int i, boolean b) {

    }

    @Override
    public void onQaHistory(String s, List<QAMsg> list, int i, boolean b) {

    }

    @Override
    public void onChatCensor(String s, String s1) {

    }

    @Override
    public void onBroadCastMsg(List<BroadCastMsg> list) {

    }
}
