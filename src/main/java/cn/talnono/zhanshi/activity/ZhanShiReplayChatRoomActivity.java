/*
 * Plays back a recorded live class in two steps. First, VodSite resolves the replay number,
 * domain, join token and service type from the intent into a recording id. Only then is the
 * VODPlayer started on that id. Callbacks from VodSite and the player become Handler messages or
 * posted runnables, so views, the chat list and vodId only change on the main thread. The control
 * bar works as in the offline player except that nothing is saved; chat batches from the player
 * are appended to a list shown through ReplayChatAdapter, and the input box is disabled.
 */
package cn.talnono.zhanshi.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import com.gensee.common.ServiceType;
import com.gensee.entity.BroadCastMsg;
import com.gensee.entity.ChatMsg;
import com.gensee.entity.DocInfo;
import com.gensee.entity.InitParam;
import com.gensee.entity.QAMsg;
import com.gensee.entity.VodObject;
import com.gensee.media.VODPlayer;
import com.gensee.vod.VodSite;
import com.prisavan.App;
import com.prisavan.bean.ReplayCourse;

import app.ui.CustomToast;
import chat.ReplayChatAdapter;
import cn.talnono.R;
import cn.talnono.domain.LiveCourse;
import cn.talnono.main.BaseActivity;
import cn.talnono.zhanshi.view.ZhanshiListeningTestMediaController;
import playback.VodPptFragment;
import playback.VodVideoFragment;

/**
 * Replay of a ZhanShi (Gensee) live class: finds the recording on the Gensee site by the replay number and student
 * token the course list hands over ("replaynumber", "studentClientToken", "domain", "serviceType", "uid"; the class
 * in "data"), plays it with the control bar (play/pause, seek) and lists the recording's chat as the player gives it.
 * Replays take no new chat lines.
 */
public class ZhanShiReplayChatRoomActivity extends BaseActivity implements VODPlayer.OnVodPlayListener, VodSite.OnVodListener {
    private VODPlayer player;
    private VodSite vodSite;
    private ZhanshiListeningTestMediaController mediaController;
    private TextView stateView;
    private final List<ChatMsg> chatMsgs = new ArrayList<ChatMsg>();
    private ReplayChatAdapter chatAdapter;
    /**
     * Recording id from onVodObject; it is null until the lookup succeeds, and the play button
     * does nothing while it is null.
     */
    private String vodId;
    /**
     * Set by the stop message; the next tap replays from the start.
     */
    private boolean pendingReplay;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_zhanshi_chat_room);
        Serializable data = getIntent().getSerializableExtra("data");
        // The class may arrive as a ReplayCourse or a LiveCourse; anything else, including a
        // missing extra, leaves the title empty.
        String title = data instanceof ReplayCourse ? ((ReplayCourse) data).getTitle()
                : data instanceof LiveCourse ? ((LiveCourse) data).getTitle() : "";
        ((TextView) findViewById(R.id.zhanshi_room_title)).setText(title);
        stateView = (TextView) findViewById(R.id.zhanshi_room_state);
        stateView.setText("正在加载回放...");
        // Replays take no messages, so the input is disabled and given a hint, and the send button
        // is hidden.
        findViewById(R.id.zhanshi_chat_input).setEnabled(false);
        ((TextView) findViewById(R.id.zhanshi_chat_input)).setHint("回放课程不支持留言");
        findViewById(R.id.zhanshi_chat_send).setVisibility(View.GONE);
        chatAdapter = new ReplayChatAdapter(this, chatMsgs);
        ((ListView) findViewById(R.id.zhanshi_chat_list)).setAdapter(chatAdapter);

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
                // Taps before the recording is found are ignored, since there is nothing yet to
                // play, pause or resume.
                if (vodId == null) {
                    return;
                }
                if (mediaController.currentState == 0) {
                    player.pause();
                } else if (pendingReplay) {
                    pendingReplay = false;
                    // The chat list is emptied before replaying, so the new run's lines are not
                    // appended after the old run's.
                    chatMsgs.clear();
                    chatAdapter.notifyDataSetChanged();
                    player.play(vodId, ZhanShiReplayChatRoomActivity.this, "", false);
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
                // Only the end of a drag seeks; the bar then follows the onSeek callback.
                player.seekTo(seekBar.getProgress());
            }
        });

        vodSite = new VodSite(this);
        vodSite.setVodListener(this);
        // Starts the lookup; playback begins in onVodObject, and a failure arrives at onVodErr
        // instead.
        vodSite.getVodObject(buildInitParam());
    }

    /**
     * Builds the lookup parameters from the intent extras and the logged-in account's nickname.
     */
    private InitParam buildInitParam() {
        InitParam initParam = new InitParam();
        initParam.setDomain(getIntent().getStringExtra("domain"));
        initParam.setNumber(getIntent().getStringExtra("replaynumber"));
        initParam.setNickName(App.loadAccount(appContext).getNickname());
        initParam.setJoinPwd(getIntent().getStringExtra("studentClientToken"));
        // Any serviceType other than "meeting", including a missing one, selects training.
        initParam.setServiceType("meeting".equals(getIntent().getStringExtra("serviceType")) ? ServiceType.ST_MEETING
                : ServiceType.ST_TRAINING);
        String uid = getIntent().getStringExtra("uid");
        // The user id is set only for an all-digit uid: "1024" gives 1024, while null, "" or
        // "u1024" leave it unset.
        if (uid != null && uid.matches("\\d+")) {
            initParam.setUserId(Long.parseLong(uid));
        }
        return initParam;
    }

    /**
     * Bound to the main looper because it is created with the activity; case 8 expects a String
     * and case 11 a list in obj, matching what the callbacks put there.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: // 初始化完成
                    // arg1 is the length in ms and becomes the bar's range, so bar progress and
                    // player positions share one unit.
                    mediaController.seekBar.setMax(msg.arg1);
                    mediaController.duration = msg.arg1;
                    mediaController.allTimeText.setText(formatTime(msg.arg1 / 1000));
                    mediaController.currentState = 0;
                    mediaController.pauseButton.setImageResource(R.drawable.zhanshi_icon_pause);
                    // The state line changes from loading to playing only once the player reports
                    // the length.
                    stateView.setText("回放中");
                    break;
                case 3: // 播放位置
                    int position = (Integer) msg.obj;
                    mediaController.seekBar.setProgress(position);
                    mediaController.seekPosition = position;
                    mediaController.nowTimeText.setText(formatTime(position / 1000));
                    break;
                case 2: // 播放结束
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
                case 8: // 出错
                    stateView.setText("回放加载失败");
                    String err = (String) msg.obj;
                    // An empty message (an unmapped VodSite error) sets the failed state text but
                    // shows no toast.
                    if (!err.isEmpty()) {
                        CustomToast.makeToast(appContext, err, Toast.LENGTH_LONG).show();
                    }
                    break;
                case 11: // 聊天
                    // Each batch is appended as it comes; nothing removes duplicates, and only a
                    // replay tap clears the list.
                    chatMsgs.addAll((List<ChatMsg>) msg.obj);
                    chatAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    private String formatTime(int sec) {
        return String.format("%02d", sec / 3600) + ":" + String.format("%02d", sec % 3600 / 60) + ":"
                + String.format("%02d", sec % 60);
    }

    @Override
    public void onVodObject(final String vodObject) {
        // Posted to the main thread, so vodId is written and play is started on the same thread
        // that reads vodId in the button handler.
        handler.post(new Runnable() {
            @Override
            public void run() {
                vodId = vodObject;
                player.play(vodId, ZhanShiReplayChatRoomActivity.this, "", false);
            }
        });
    }

    @Override
    public void onVodErr(int err) {
        // Codes 15, 16 and 14 get their own text; any other code yields an empty message, so 20
        // shows only the failed state.
        String msg = err == 15 ? "点播编号不存在或点播不存在" : err == 16 ? "点播密码错误" : err == 14 ? "调用getVodObject失败" : "";
        handler.obtainMessage(8, msg).sendToTarget();
    }

    @Override
    public void onVodDetail(VodObject vodObject) {
    }

    @Override
    public void onChat(List<ChatMsg> list) {
        // The batch is copied into a new list before crossing threads, so the handler appends its
        // own copy.
        handler.obtainMessage(11, new ArrayList<ChatMsg>(list)).sendToTarget();
    }

    @Override
    public void onChatHistory(String vodId, List<ChatMsg> list, int pageIndex, boolean more) {
        // History pages are appended the same way as live batches; vodId, pageIndex and more are
        // not used.
        handler.obtainMessage(11, new ArrayList<ChatMsg>(list)).sendToTarget();
    }

    @Override
    public void onQaHistory(String vodId, List<QAMsg> list, int pageIndex, boolean more) {
    }

    @Override
    public void onChatCensor(String type, String id) {
    }

    @Override
    public void onBroadCastMsg(List<BroadCastMsg> list) {
    }

    @Override
    public void onInit(int result, boolean haveVideo, int duration, List<DocInfo> docInfos) {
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
        // Player errors always show the same fixed text; the error code is dropped.
        handler.obtainMessage(8, "回放无法播放").sendToTarget();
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

    @Override
    public void onPause() {
        super.onPause();
        // Playback is paused when the screen is left.
        player.pause();
    }

    @Override
    protected void onDestroy() {
        // Queued messages are dropped first, so no case writes to views once the player is
        // released and the screen is going away.
        handler.removeCallbacksAndMessages(null);
        player.release();
        super.onDestroy();
    }
}
