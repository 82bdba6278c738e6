/*
 * Plays back a recorded live class in an Android activity. The intent supplies the course, replay
 * ids and token; a playback room is created, bound to a video player, and its replayed chat is
 * shown in a list beside a handouts PDF tab. Video and slide fragments are spread over three
 * containers (main, small window, fullscreen), and the media controller's callbacks swap them on a
 * switch or a scale change. Lifecycle methods start and stop the watch-time reporter, study-record
 * and online-status tasks, and onDestroy leaves the room and disposes the chat subscription. A
 * remote evaluation check decides whether back finishes the screen or first offers an evaluation
 * dialog.
 */
package cn.talnono.baijiayun.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.Settings;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.prisavan.App;
import cn.talnono.R;
import cn.talnono.ask.VideoEvaluationAct;
import com.prisavan.baijiayun.view.BJYReplayMediaController;
import com.prisavan.bean.Course;
import com.prisavan.bean.ReplayCourse;
import com.prisavan.view.EmojiconTextView;
import cn.talnono.main.BaseActivity;
import cn.talnono.main.MainAct;
import cn.talnono.pc.VideoRecordingAct;
import cn.talnono.questionnew.ConsultAct;
import cn.talnono.tvnew.PdfFragment;
import cn.talnono.view.BaseDialog;
import com.prisavan.view.CircleNetworkImage;
import app.ui.CustomToast;

import app.config.AppConfigs;

import com.alibaba.cloudapi.sdk.enums.HttpMethod;
import com.alibaba.cloudapi.sdk.enums.ParamPosition;
import com.alibaba.cloudapi.sdk.model.ApiCallback;
import com.alibaba.cloudapi.sdk.model.ApiRequest;
import com.alibaba.cloudapi.sdk.model.ApiResponse;
import com.baijiahulian.livecore.LiveSDK;
import com.baijiayun.BJYPlayerSDK;
import com.baijiayun.constant.VideoDefinition;
import com.baijiayun.download.constant.DownloadType;
import com.baijiayun.playback.PBRoom;
import com.baijiayun.playback.bean.models.imodels.IMessageModel;
import com.baijiayun.playback.context.LPError;
import com.baijiayun.playback.mocklive.LPLaunchListener;
import com.baijiayun.playback.util.LPRxUtils;
import com.baijiayun.videoplayer.IBJYVideoPlayer;
import com.baijiayun.videoplayer.VideoPlayerFactory;
import com.baijiayun.videoplayer.listeners.OnPlayerStatusChangeListener;
import com.baijiayun.videoplayer.listeners.OnPlayingTimeChangeListener;
import com.baijiayun.videoplayer.log.BJLog;
import com.baijiayun.videoplayer.player.PlayerStatus;

import download.CacheLauncher;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.TimerTask;

import app.net.CloudApiClient;

import org.json.JSONException;
import org.json.JSONObject;

import app.tv.BjyPlayerFragment;
import app.tv.BjyPptFragment;

import app.util.NetworkUtils2;
import app.util.OnlineStatusTask;
import app.util.ReminderTask;
import app.util.StudyLogger;

/**
 * Acts as the listener for every controller callback registered in initViews (switch, share,
 * network, download, scale) and as the launch listener passed to enterRoom, so all of those events
 * come back to this one object.
 */
public class BaiJiaYunReplayChatRoomActivity extends BaseActivity implements View.OnClickListener, BJYReplayMediaController.NetworkChangeListener, BJYReplayMediaController.DownloadListener2, BJYReplayMediaController.PPTAndVideoListener, BJYReplayMediaController.ScaleChangeListener, BJYReplayMediaController.ShareListener, LPLaunchListener {
    public View                                   videoLayout;
    public ImageButton                            closeVideoButton;
    public boolean                                fromVideoRecording;
    /**
     * Set when the user starts dragging the seek bar.
     */
    public boolean isSeeking = false;
    /**
     * Cleared when the small video window is closed, and set again when a non-fullscreen switch
     * puts the slides back in the main area.
     */
    public boolean                                isVideoShown = true;
    private String                                title, categoryId;
    private BJYReplayMediaController        mediaController;
    private View                                  bottomLayout, topLayout, appStatusLayout, showChatLayout;
    /**
     * learnType changes behaviour in several places: "26" lets onResume start the study-record
     * task and selects the course-detail share link.
     */
    private String                                sessionToken, videoId, channelNumber, learnType, kejianUrl;
    private TextView                              actChatRoomText, chatRoomText, handoutsText;
    private boolean                               isLandscape;
    private FrameLayout                           fullscreenLayout, chatRoomFrame;
    private ReplayCourse                          replayCourse;
    private Course                                course;
    private PdfFragment                           pdfFragment;
    private OnlineStatusTask   chatManager;
    private StudyLogger evaluateManager;
    private Disposable                            chatSubscription;
    private PBRoom                                playbackRoom;//必须
    private IBJYVideoPlayer                       videoPlayer;//必须
    private String                                token;//必须
    /**
     * Both are parsed from strings in enterPlayback. userId comes from defaultCode, so it is 0 for
     * the entry made by initViews.
     */
    private long                                  roomId, userId;//必须
    /**
     * Checked after a resume from pause; when true, a fresh room is created and the flag is
     * cleared.
     */
    private boolean                               needRecreateRoom = false;
    private ReminderTask learnRecordManager;
    private boolean                        fromPublicCourse;
    /**
     * Passed as the presenter id to enterPlayback and parsed there into the user id.
     */
    private String                                        defaultCode = "0";
    /**
     * Stays null when the intent has no course JSON or the JSON fails to parse; it is handed to
     * the cache launcher as it is.
     */
    private JSONObject                                    courseJson  = null;
    /**
     * Runs under the study logger and reports watch time only once both the channel number and the
     * learn type are known.
     */
    private TimerTask                                     playbackTimerTask;
    private ListView                              chatListView;
    private EmojiconTextView                      emptyChatText;
    /**
     * Back finishes the screen only when both are true. The evaluation check clears
     * canExitEvaluate on errcode 0, and either dialog button sets both back to true.
     */
    private boolean                               canExit         = true, canExitEvaluate = true;
    /**
     * Gives the aspect ratio for the top layout; 320 by 180 is 16:9.
     */
    private int videoWidth = 320, videoHeight = 180;
    /**
     * Shared by several methods. Each one begins a fresh transaction into this field before adding
     * or replacing fragments, and addFragments relies on initPlayer having begun it.
     */
    private FragmentTransaction fragmentTransaction;
    private BjyPlayerFragment videoFragment;
    private BjyPptFragment pptFragment;
    /**
     * True when the slides fill the main container and the video sits in the small window.
     */
    private boolean isPptMain;
    /**
     * Time of the last recorded click on the switch button, used so that a swap needs two clicks
     * within one second.
     */
    private long lastClickTime;
    /**
     * Last progress value passed to the player's seek.
     */
    int seekProgress;
    private boolean flagUnused = false;
    /**
     * The timer task is built here so it already exists when initPlayer hands it to the study
     * logger. It reads channelNumber and learnType only when it runs, after parseIntent has filled
     * them in.
     */
    public BaiJiaYunReplayChatRoomActivity() {
        isPptMain = true;
        playbackTimerTask = new TimerTask() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(channelNumber) || TextUtils.isEmpty(learnType)) {
                    return;
                }
                // evaluateManager is assigned in initPlayer before the timer is started, so it is
                // set whenever this task runs.
                evaluateManager.reportWatchVod(channelNumber, learnType);
            }
        };
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on while the replay is open.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_baijiayun_replay_chat_room);
        // Points the live SDK at the environment prefix from resources before any room is created.
        LiveSDK.customEnvironmentPrefix = getString(R.string.BJYhost);
        MainAct.isRefreshing = false;
        // Without a network the intent is not parsed and no views are wired; the dialog lets the
        // user open system settings or finish.
        if (checkNetwork()) {
            parseIntent(getIntent());
            initViews();
        }
        // fromVideoRecording is set only by parseIntent, so it stays false when the network check
        // failed.
        if (fromVideoRecording) {
            VideoRecordingAct.needReload = true;
        }
    }

    private void parseIntent(Intent intent) {
        // The course JSON is optional. A parse failure is only printed and leaves courseJson null.
        String strJS = intent.getStringExtra("jsonCourse");
        if (strJS != null) {
            try {
                courseJson = new JSONObject(strJS);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        categoryId = intent.getStringExtra("categoryid");
        course = (Course) intent.getSerializableExtra("course");
        // Read from getIntent() rather than from the parameter; both are the same intent when
        // called from onCreate.
        fromVideoRecording = getIntent().getBooleanExtra("fromVideoRecordingAct", false);
        if (course == null) {// course为空时使用默认课程名
            course = new Course();
            course.setCourseName("聊天室");
        }
        replayCourse = (ReplayCourse) intent.getSerializableExtra("data");
        // Without replay data the method stops here. Title, channel number, video id, token and
        // learn type stay null, and neither task manager is created.
        if (replayCourse == null) return;
        kejianUrl = replayCourse.getKejian();
        title = replayCourse.getTitle();
        channelNumber = replayCourse.getChannelnumber();
        videoId = intent.getStringExtra("videoid");
        sessionToken = intent.getStringExtra("token");
        learnType = intent.getStringExtra("LearnType");
        fromPublicCourse = intent.getBooleanExtra("fromPublicCourse", false);
        // The study-record task exists only for non-public courses. onResume starts it only when
        // learnType is "26", while onPause and onDestroy stop it whenever it exists.
        if (!fromPublicCourse) {
            learnRecordManager = new ReminderTask(this, learnType);
            learnRecordManager.setCourse(course);
        }
        // The online-status task is created for every replay that has data; it is started in
        // onResume and stopped in onPause and onDestroy.
        chatManager = new OnlineStatusTask(this, learnType);
    }

    private void initViews() {
        // controller
        mediaController = (BJYReplayMediaController) findViewById(R.id.videocontroller);// 回放控制条
        appStatusLayout = findViewById(R.id.appstatus);
        topLayout = findViewById(R.id.toplayout);
        // The controller gets the top layout and this activity as the listener for each callback
        // type before its title and video id are set.
        mediaController.setParentLayout(topLayout);
        mediaController.setOnPPPTandVideoListener(this);
        mediaController.setShareListener(this);
        mediaController.setNetWorkChangeListener(this);
        mediaController.setOnDownloadListener(this);
        mediaController.setOnScaleChangeListener(this);
        mediaController.setTitle(title);
        mediaController.setVodId(videoId);

        showChatLayout = findViewById(R.id.show_chat_layout);
        fullscreenLayout = (FrameLayout) findViewById(R.id.fullscreenframelayout);
        bottomLayout = findViewById(R.id.bottomlayout);
        videoLayout = findViewById(R.id.baijiayun_video_layout);
        closeVideoButton = (ImageButton) findViewById(R.id.close_baijiayun_video);

        chatListView = (ListView) findViewById(R.id.listview);
        chatRoomText = (TextView) findViewById(R.id.text_chatroom);
        handoutsText = (TextView) findViewById(R.id.text_handouts);
        chatRoomFrame = (FrameLayout) findViewById(R.id.chatroom_frame);
        handoutsText.setOnClickListener(this);
        chatRoomText.setOnClickListener(this);
        findViewById(R.id.btn_referm).setOnClickListener(this);
        closeVideoButton.setOnClickListener(this);
        actChatRoomText = (TextView) findViewById(R.id.text_act_chat_room);
        actChatRoomText.setOnClickListener(this);

        // Playback starts only when both the video id and the token are present. Otherwise a toast
        // says the video is still being edited, and playbackRoom stays null, so initChatList
        // attaches no adapter.
        if (!(TextUtils.isEmpty(videoId) || TextUtils.isEmpty(sessionToken))) {
            enterPlayback(videoId, sessionToken, defaultCode, true);
        } else {
            CustomToast.makeToast(this, "视频剪辑中，稍后再试!", Toast.LENGTH_LONG).show();
        }

        // Must run after topLayout has been found, since it resizes that layout.
        adjustVideoHeight();
        // Fired after enterPlayback. Its answer arrives later and only changes the back-press
        // flags.
        checkEvaluation();
        emptyChatText = (EmojiconTextView) findViewById(R.id.listView_act_chat_room_emtpy);
        emptyChatText.setText("聊天室暂无消息" + AppConfigs.EMOJI_LIST[5].getEmoji());
        // The list shows the empty text whenever the adapter has no messages or no adapter is set.
        chatListView.setEmptyView(emptyChatText);
        // Must follow enterPlayback, because the adapter and the subscription need the room
        // created there.
        initChatList();
        fullscreenLayout = (FrameLayout) findViewById(R.id.fullscreenframelayout);

        // The controller's own state field tracks play versus pause, and this listener flips it
        // together with the player.
        mediaController.pauseResumeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 0 为播放中，1 为暂停
                if (mediaController.currentState == 0) {
                    pausePlayback();
                    mediaController.currentState = 1;
                } else if (mediaController.currentState == 1) {
                    resumePlayback();
                    mediaController.currentState = 0;

                    // A pending room recreation happens only on a resume, after play has been
                    // requested.
                    if (needRecreateRoom) {
                        recreateRoom();
                        needRecreateRoom = false;
                    }
                }
            }
        });
        //为了手机拖动视频用
        mediaController.progressSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                BaiJiaYunReplayChatRoomActivity.this.isSeeking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Seeks with the bar's progress, which the time listener keeps in the same units
                // the player reports.
                if (videoPlayer != null) {
                    int time = seekBar.getProgress();
                    seekProgress = time;
                    videoPlayer.seek(time);
                }
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
            }
        });
        // 记录聊天列表是否滚动到底部
        chatListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The list counts as at the bottom when the last visible row is the last row and
                // the list is not empty. For example, first 5, visible 10, total 15 is at the
                // bottom; a total of 0 never is.
                if (((firstVisibleItem + visibleItemCount) == totalItemCount) && totalItemCount > 0) {
                    isListAtBottom = true;
                } else {
                    isListAtBottom = false;
                }
            }
        });
        // This button swaps the slides and the video between the main and small containers.
        findViewById(R.id.changepptvideo).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The first click, or any click more than a second after the last recorded one,
                // only records the time. A click within one second of it does the swap. A swap
                // does not refresh the time, so further quick clicks keep swapping.
                if (System.currentTimeMillis() - lastClickTime > 1000) {
                    lastClickTime = System.currentTimeMillis();
                    return;
                }
                // New fragment instances are built for every swap, each wrapping the same player
                // and room.
                videoFragment = new BjyPlayerFragment(videoPlayer);
                pptFragment = new BjyPptFragment(videoPlayer, playbackRoom);
                fragmentTransaction = getSupportFragmentManager().beginTransaction();
                // Going from slides-main puts the video in the main container, shows the small
                // window and hides its close button; going back restores the close button.
                if (isPptMain) {
                    fragmentTransaction.replace(R.id.pptframelayout, videoFragment);
                    fragmentTransaction.replace(R.id.videoframelayout, pptFragment);
                    videoLayout.setVisibility(View.VISIBLE);
                    closeVideoButton.setVisibility(View.GONE);
                    mediaController.setisclicks(false);
                    isPptMain = false;
                } else {
                    fragmentTransaction.replace(R.id.pptframelayout, pptFragment);
                    fragmentTransaction.replace(R.id.videoframelayout, videoFragment);
                    closeVideoButton.setVisibility(View.VISIBLE);
                    mediaController.setisclicks(true);
                    isPptMain = true;
                }
                // Allowing state loss lets the swap commit even after the activity state has been
                // saved.
                fragmentTransaction.commitAllowingStateLoss();
            }
        });
    }

    private void initPlayer() {
        // An empty token is replaced by a fixed literal before the room is created.
        if(TextUtils.isEmpty(token)){
            token ="test12345678";
        }
        // The room and the player are created on every call, so a re-entry replaces the previous
        // ones.
        playbackRoom = BJYPlayerSDK.newPlayBackRoom(this, roomId, userId, token);
        BJLog.e("Enter", "enter room " + System.currentTimeMillis());
        // The player loops, does not keep audio playing in the background, resumes from the saved
        // break point and prefers standard definition. It is tied to the activity lifecycle.
        videoPlayer = new VideoPlayerFactory.Builder().setSupportLooping(true)
                .setSupportBackgroundAudio(false)
                .setSupportBreakPointPlay(true, appContext)
                .setPreferredDefinitions(new ArrayList<VideoDefinition>() {{
                    add(VideoDefinition.SD);
                }})
                .setLifecycle(getLifecycle()).build();
        // addFragments adds into this transaction and commits it, so the transaction has to be
        // begun first.
        fragmentTransaction = getSupportFragmentManager().beginTransaction();
        addFragments(playbackRoom);
        videoPlayer.addOnPlayingTimeChangeListener(new OnPlayingTimeChangeListener() {
            @Override
            public void onPlayingTimeChange(int cur, int dur) {
                // The controller's position and duration fields get the values multiplied by 1000,
                // while the seek bar and the labels use them unscaled. With cur 65 and dur 3725
                // the labels read 00:01:05 and 01:02:05.
                mediaController.seekPosition = cur * 1000;
                mediaController.duration = dur * 1000;
                mediaController.progressSeekBar.setMax(dur);
                mediaController.progressSeekBar.setProgress(cur);

                mediaController.currentTimeView.setText(formatTime(cur));
                mediaController.totalTimeView.setText(formatTime(dur));
            }
        });
        videoPlayer.addOnPlayerStatusChangeListener(new OnPlayerStatusChangeListener() {
            @Override
            public void onStatusChange(PlayerStatus status) {
            }
        });
        //开始进入房间
        playbackRoom.bindPlayer(videoPlayer);
        // The player is bound to the room before the room is entered, and the controller gets the
        // same player so its buttons drive it.
        mediaController.setPlayer(videoPlayer);
        // Entering reports progress, failure and success back through onLaunchSteps, onLaunchError
        // and onLaunchSuccess.
        playbackRoom.enterRoom(this);
        // The study logger and its timer are created only once, so later entries reuse them and
        // the task is not started twice. The course id comes from the course read or defaulted in
        // parseIntent.
        if (videoPlayer!=null&&evaluateManager==null) {
            evaluateManager = new StudyLogger(this);
            evaluateManager.setCourseId(String.valueOf(course.getCourseId()));
            evaluateManager.startTimer(playbackTimerTask);
        }
    }

    private void addFragments(PBRoom playbackRoom) {
        showVideoFragment();
        showPptFragment(playbackRoom);
        // The fullscreen container starts with an empty placeholder fragment, committed in the
        // same transaction as the video and slide fragments.
        fragmentTransaction.add(R.id.fullscreenframelayout, new Fragment());
        fragmentTransaction.commitAllowingStateLoss();
    }

    private void showVideoFragment() {
        // The first call adds the fragment; later calls only show the instance held in the field,
        // which the swap handlers replace with new ones.
        if (videoFragment == null) {
            videoFragment = new BjyPlayerFragment(videoPlayer);
            fragmentTransaction.add(R.id.videoframelayout, videoFragment);
        } else {
            fragmentTransaction.show(videoFragment);
        }
    }

    private void showPptFragment(PBRoom playbackRoom) {
        if (pptFragment == null) {
            pptFragment = new BjyPptFragment(videoPlayer, playbackRoom);
            fragmentTransaction.add(R.id.pptframelayout, pptFragment);
        } else {
            fragmentTransaction.show(pptFragment);
        }
    }

    /**
     * Splits the seconds into hours, minutes and seconds, each padded to two digits. 3725 gives
     * 01:02:05, and hours above 99 widen the first field.
     */
    private String formatTime(int seconds) {
        return String.format("%02d", seconds / 3600) + ":" + String.format("%02d", (seconds % 3600) / 60) + ":" + String.format("%02d", seconds % 60);
    }

    public void enterPlayback(String videoId, String token,  String presentId, boolean flagLaunch) {
        // Leaves any room already open before a new one is created.
        if (playbackRoom != null) {
            playbackRoom.quitRoom();
        }
        // Long.parseLong throws NumberFormatException for a non-numeric video or presenter id, and
        // nothing here catches it.
        this.roomId = Long.parseLong(videoId);
        this.userId = Long.parseLong(presentId);
        this.token = token;
        initPlayer();
    }

    public void resumePlayback() {
        // Play is requested only when the player is not already playing; the button icon then
        // switches to pause.
        if (videoPlayer != null && !videoPlayer.isPlaying()) {
            videoPlayer.play();
            mediaController.pauseResumeButton.setImageResource(R.drawable.zhanshi_icon_pause);
        }
    }

    public void pausePlayback() {
        if (videoPlayer != null) {
            // Pausing always switches the icon to play, even if the player was already paused.
            videoPlayer.pause();
            mediaController.pauseResumeButton.setImageResource(R.drawable.zhanshi_icon_play);
        }
    }

    private boolean checkNetwork() {
        // Returns false after showing the dialog, and the caller then skips all setup.
        if (!NetworkUtils2.isNetworkAvailable(this)) {
            // 系统设置界面
            showAlertDialogWithCancel(getString(R.string.app_alert),
                    getString(R.string.app_no_network),
                    getString(R.string.app_confirm),
                    new BaseDialog.ButtonCallback() {
                        @Override
                        public void onButtonClick(int which, View view) {
                            Intent intent = new Intent(Settings.ACTION_SETTINGS);
                            startActivity(intent);
                        }
                    }, getString(R.string.app_cancel),
                    new BaseDialog.ButtonCallback() {

                        @Override
                        public void onButtonClick(int which, View view) {
                            finish();
                        }
                    });
            return false;
        }
        return true;
    }
    /**
     * Static, so one value is shared by every instance of this activity; it is updated by the
     * list's scroll listener.
     */
    public static boolean isListAtBottom = true;// 聊天列表是否滚动到底部

    private void adjustVideoHeight() {
        ViewGroup.LayoutParams lp = topLayout.getLayoutParams();
        // The height is the screen width times 180 over 320. A 1080 pixel wide screen gives 194400
        // / 320 = 607 pixels after integer division.
        lp.height = getResources().getDisplayMetrics().widthPixels * videoHeight / videoWidth;
        topLayout.setLayoutParams(lp);
    }

    private void recreateRoom() {
        // Only makes a new room from the stored ids and token.
        playbackRoom = BJYPlayerSDK.newPlayBackRoom(this, roomId, userId, token);
    }

    @Override
    public void onLaunchSteps(int currentStep, int totalSteps) {

        // Steps 1 to 3 show a cancelable loading dialog, and any other step dismisses it. The log
        // prints an integer percent, so step 2 of 3 logs 66%.
        if (currentStep != 1 && currentStep != 2 && currentStep != 3) {
            dismissLoading();

        } else {
            showLoadingDialog("正在加载视频", true);
        }
        BJLog.e("Enter", "enter Room " + currentStep * 100 / totalSteps + "% at:" + System.currentTimeMillis());
    }

    @Override
    public void onLaunchError(LPError lpError) {
        // Any launch error shows a confirm dialog whose button finishes the activity.
        showConfirmDialog("进入直播回放失败，\n请退出重新尝试进入", new BaseDialog.ButtonCallback() {

            @Override
            public void onButtonClick(int which, View view) {

                finish();
            }
        });
        Log.e("onLaunchError", lpError.getCode() + " " + lpError.getMessage());

    }

    @Override
    public void onLaunchSuccess(PBRoom room) {
        // On success the room held in the field, not the argument, is asked for its announcement.
        Log.e("Enter", "enter Room Success at:" + System.currentTimeMillis());
        //请求透传的公告
        playbackRoom.requestAnnouncement();
    }

    @Override
    public void onClick(View v) {
        // Each tab click recolours both labels so that the active one uses the accent colour.
        switch (v.getId()) {//在线留言
            // Replays refuse posting messages and only show a toast.
            case R.id.text_act_chat_room:
                // 回放课程不支持留言
                CustomToast.makeToast(this, "回放课程不支持留言", Toast.LENGTH_SHORT).show();
                break;
            case R.id.text_chatroom:
                chatRoomText.setTextColor(getResources().getColor(R.color.g3880e6));
                handoutsText.setTextColor(getResources().getColor(R.color.gb3b3b3));
                showChatLayout.setVisibility(View.VISIBLE);
                chatRoomFrame.setVisibility(View.GONE);
                break;
            // The handouts tab hides the chat and creates the PDF fragment on its first opening,
            // using the courseware url and title; later openings only show it again.
            case R.id.text_handouts:
                chatRoomText.setTextColor(getResources().getColor(R.color.gb3b3b3));
                handoutsText.setTextColor(getResources().getColor(R.color.g3880e6));
                showChatLayout.setVisibility(View.GONE);
                chatRoomFrame.setVisibility(View.VISIBLE);
                FragmentManager fm1 = getSupportFragmentManager();
                FragmentTransaction ft1 = fm1.beginTransaction();
                if (pdfFragment == null) {
                    pdfFragment = new PdfFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("pdfurl", kejianUrl);
                    bundle.putString("pdftitle", replayCourse.getTitle());
                    pdfFragment.setArguments(bundle);
                    ft1.add(R.id.chatroom_frame, pdfFragment);
                } else {
                    ft1.show(pdfFragment);
                }
                ft1.commitAllowingStateLoss();
                break;
            case R.id.btn_referm:
                startConsult();
                break;
            // Closing hides only the small window; the fragment inside stays attached.
            case R.id.close_baijiayun_video:
                isVideoShown = false;
                videoLayout.setVisibility(View.GONE);
                break;
            default:
        }
    }

    private void startConsult() {
        Intent intent = new Intent(this, ConsultAct.class);
        // The consult screen is told that it was opened from a live page.
        intent.putExtra("fromLiveHomeAct", true);
        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Watch reporting is switched back on when the activity returns to the foreground.
        if (evaluateManager!=null&&!evaluateManager.getEnabled()) evaluateManager.setEnabled(true);
        // The study record starts only for learn type "26"; TextUtils.equals handles a null
        // learnType.
        if (TextUtils.equals(learnType, "26") && learnRecordManager != null) {
            learnRecordManager.start();
        }
        if (chatManager != null) chatManager.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Each task is paused so that nothing is reported while the activity is in the background.
        if (evaluateManager!=null&&evaluateManager.getEnabled()) {
            evaluateManager.setEnabled(false);
        }
        if (learnRecordManager != null) {
            learnRecordManager.stop();
        }
        if (chatManager != null) chatManager.stop();
    }

    @Override
    public void onDestroy() {
        // The room is left before the timers stop and the chat subscription is disposed, and all
        // of this happens before super.onDestroy.
        quitRoom();
        //停止聊天室在线人数定时器
        if (chatManager != null)
            chatManager.stop();
        //停止学习记录定时器
        if (learnRecordManager != null) {
            learnRecordManager.stop();
        }
        if (evaluateManager!=null)
            evaluateManager.cancelTimer();
        //方法可以传入null，也可以只清空特定的Runnable
        if (messageHandler != null) {
            messageHandler.removeCallbacksAndMessages(null);
        }
        // Ends the chat-change subscription set up in initChatList.
        LPRxUtils.dispose(chatSubscription);

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back first leaves fullscreen. Outside fullscreen it finishes only when both exit flags
        // allow it, and otherwise it opens the evaluation dialog.
        if (videoPlayer != null && mediaController.isFullscreen()) {
            mediaController.setFullscreen(false);
        } else if (canExit && canExitEvaluate) {
            super.onBackPressed();
        } else {
            showEvaluateDialog();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards activity results to the shared static API object on BaseActivity when one
        // exists.
        if (BaseActivity.tencentApi != null) {
            BaseActivity.tencentApi.onActivityResult(requestCode, resultCode, data);
        }
    }


    private void quitRoom() {
        if (playbackRoom != null && playbackRoom.getCurrentUser() != null) {
            playbackRoom.quitRoom();
        }
        if (playbackRoom != null) {
            playbackRoom.quitRoom();
        }

    }

    /**
     * 下载回调
     */
    @Override
    public void onDownloadClick(boolean isFromPlayer) {
        // Passes the playback download type along with the ids and token taken from the intent;
        // courseJson may be null here.
        CacheLauncher.startCache(courseJson, (BaseActivity) appContext, isFromPlayer, channelNumber, videoId, sessionToken, title, course.getCourseName(), learnType, "直播在正式课", true, DownloadType.Playback);

    }

    private void initChatList() {
        // No adapter and no subscription are created when no room exists.
        if (playbackRoom != null) {
            ReplayChatAdapter replayChatAdapter = new ReplayChatAdapter(this, playbackRoom);
            chatListView.setAdapter(replayChatAdapter);
            // Each chat data change from the room triggers a redraw on the main thread.
            chatSubscription = playbackRoom.getChatVM().getObservableOfNotifyDataChange()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(observableList -> {
                        replayChatAdapter.notifyDataSetChanged();
                    });
            // Selecting the position equal to the message count scrolls to the end of the list.
            chatListView.setSelection(playbackRoom.getChatVM().getMessageCount());
        }
    }

    /**
     * Reads messages straight from the room's chat view model instead of keeping its own list, so
     * its count and rows follow the room's current state.
     */
    public class ReplayChatAdapter extends BaseAdapter {
        private Context context;
        private PBRoom  room;

        public ReplayChatAdapter(Context context, PBRoom room) {
            this.context = context;
            this.room = room;
        }

        @Override
        public int getCount() {
            // A null room gives an empty list.
            return room == null ? 0 : room.getChatVM().getMessageCount();
        }

        @Override
        public Object getItem(int position) {
            return room.getChatVM().getMessage(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ChatViewHolder    holder;
            // Rows are inflated once and then reused; the holder caches the avatar and text views
            // in the row's tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.list_baijiayun_replaychat_item, null);
                holder = new ChatViewHolder();
                holder.avatar = (CircleNetworkImage) convertView.findViewById(R.id.icon_left_list_chat_item);
                holder.content = (EmojiconTextView) convertView.findViewById(R.id.tvContent_left_list_chat_item);
                convertView.setTag(holder);
            } else {
                holder = (ChatViewHolder) convertView.getTag();
            }
            IMessageModel item = room.getChatVM().getMessage(position);
            holder.avatar.setImageUrl(item.getFrom().getAvatar(), App.imageLoader);
            // Both a missing avatar and a failed avatar load fall back to the default logo.
            holder.avatar.setDefaultImageResId(R.drawable.logo_default);
            holder.avatar.setErrorImageResId(R.drawable.logo_default);
            // The text is the name, a full-width colon, then the content. The colour span covers
            // the name plus the colon, so a three-character name colours characters 0 to 4.
            SpannableString msp = new SpannableString(item.getFrom().getName() + "：" + item.getContent());
            // Names that contain the host marker get the accent colour; all other names get grey.
            if (item.getFrom().getName().indexOf("主持人")!=-1) {
                msp.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.g3880e6)), 0, item.getFrom().getName().length() + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }
            else {
                msp.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.gb3b3b3)), 0, item.getFrom().getName().length() + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }
            holder.content.setText(msp);
            return convertView;
        }

        class ChatViewHolder {
            public CircleNetworkImage avatar;
            public EmojiconTextView  content;
        }
    }

    private void showEvaluateDialog() {
        // Builds a borderless, full-width dialog centred on the screen, with a transparent window
        // background.
        final Dialog dialog = new Dialog(BaiJiaYunReplayChatRoomActivity.this);
        View evaluateView = LayoutInflater.from(BaiJiaYunReplayChatRoomActivity.this).inflate(R.layout.act_evaluate_dialog, null);
        final Window w = dialog.getWindow();
        w.setGravity(Gravity.CENTER);
        // requestWindowFeature is called before setContentView, as the platform requires.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        w.getDecorView().setBackgroundColor(Color.TRANSPARENT);
        w.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = w.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        w.setAttributes(lp);

        View leave = evaluateView.findViewById(R.id.sevaluate_leave);
        leave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags first makes the next onBackPressed take the normal back path
                // instead of opening this dialog again.
                canExit = true;
                canExitEvaluate = true;
                onBackPressed();
                dialog.dismiss();
            }
        });

        View evaluate = evaluateView.findViewById(R.id.evaluate_evaluate);
        evaluate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                canExit = true;
                canExitEvaluate = true;
                // Opens the evaluation screen with the learn type, course id and channel number,
                // then leaves this screen.
                startActivity(new Intent(BaiJiaYunReplayChatRoomActivity.this, VideoEvaluationAct.class).putExtra("LearnType", learnType).putExtra("islive", "1").putExtra("courseid", course.getCourseId()).putExtra("channelnumber", replayCourse.getChannelnumber()).putExtra("isLiving", true));
                onBackPressed();
                dialog.dismiss();
            }
        });
        dialog.setContentView(evaluateView);
        dialog.show();
    }


    @Override
    public void onPPTAndVideoSwitch(boolean isPPTMain, boolean isFullScreen) {
        // Builds new fragment instances for both views and rearranges all three containers in one
        // transaction; an empty fragment clears any container that should show nothing.
        fragmentTransaction = getSupportFragmentManager().beginTransaction();
        videoFragment = new BjyPlayerFragment(videoPlayer);
        pptFragment = new BjyPptFragment(videoPlayer, playbackRoom);
        isPptMain = isPPTMain;
        if (isPPTMain) {
            // In fullscreen the small window is emptied and the other view moves into the
            // fullscreen container.
            if (isFullScreen) {
                fragmentTransaction.replace(R.id.pptframelayout, pptFragment);
                fragmentTransaction.replace(R.id.videoframelayout, new Fragment());
                fragmentTransaction.replace(R.id.fullscreenframelayout, videoFragment);
                fullscreenLayout.setVisibility(View.VISIBLE);
            } else {
                fragmentTransaction.replace(R.id.pptframelayout, pptFragment);
                fragmentTransaction.replace(R.id.videoframelayout, videoFragment);
                fragmentTransaction.replace(R.id.fullscreenframelayout, new Fragment());
                // Leaving fullscreen with slides as the main view reopens the small video window.
                isVideoShown = true;
                closeVideoButton.setVisibility(View.VISIBLE);
                fullscreenLayout.setVisibility(View.GONE);
            }
        } else {
            if (isFullScreen) {
                fragmentTransaction.replace(R.id.pptframelayout, videoFragment);
                fragmentTransaction.replace(R.id.videoframelayout, new Fragment());
                fragmentTransaction.replace(R.id.fullscreenframelayout, pptFragment);
                fullscreenLayout.setVisibility(View.VISIBLE);
            } else {
                fragmentTransaction.replace(R.id.pptframelayout, videoFragment);
                fragmentTransaction.replace(R.id.videoframelayout, pptFragment);
                fragmentTransaction.replace(R.id.fullscreenframelayout, new Fragment());
                closeVideoButton.setVisibility(View.GONE);
                fullscreenLayout.setVisibility(View.GONE);
            }
        }
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public void onScaleChanged(boolean isFullScreen, boolean isPPTMain) {
        // Works like onPPTAndVideoSwitch, but its fullscreen flag comes first, and it also hides
        // the bottom and status layouts in fullscreen and shows them again when leaving it.
        fragmentTransaction = getSupportFragmentManager().beginTransaction();
        videoFragment = new BjyPlayerFragment(videoPlayer);
        pptFragment = new BjyPptFragment(videoPlayer, playbackRoom);
        Fragment nothingFragment = new Fragment();
        isPptMain = isPPTMain;
        if (isFullScreen) {
            fragmentTransaction.replace(R.id.videoframelayout, nothingFragment);
            if (isPPTMain) {
                fragmentTransaction.replace(R.id.pptframelayout, pptFragment);
                fragmentTransaction.replace(R.id.fullscreenframelayout, videoFragment);
            } else {
                fragmentTransaction.replace(R.id.pptframelayout, videoFragment);
                fragmentTransaction.replace(R.id.fullscreenframelayout, pptFragment);
            }
            fullscreenLayout.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.GONE);
            appStatusLayout.setVisibility(View.GONE);

        } else {
            fragmentTransaction.replace(R.id.fullscreenframelayout, nothingFragment);
            if (isPPTMain) {
                fragmentTransaction.replace(R.id.pptframelayout, pptFragment);
                fragmentTransaction.replace(R.id.videoframelayout, videoFragment);
                closeVideoButton.setVisibility(View.VISIBLE);
            } else {
                fragmentTransaction.replace(R.id.pptframelayout, videoFragment);
                fragmentTransaction.replace(R.id.videoframelayout, pptFragment);
                // With video as the main view, the small window shows the slides and cannot be
                // closed.
                videoLayout.setVisibility(View.VISIBLE);
                closeVideoButton.setVisibility(View.GONE);
            }
            fullscreenLayout.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.VISIBLE);
            appStatusLayout.setVisibility(View.VISIBLE);
        }
        fragmentTransaction.commitAllowingStateLoss();
    }


    @Override
    public String[] getShareInfo2() {
        try {
            String shareInfo[];
            // Learn type "26" shares a course-detail page that includes the category name; any
            // other type shares a chatroom page with a fixed description. The first array has four
            // entries, the last being the cover drawable id as text; the second has three.
            if (TextUtils.equals(learnType, "26")) {
                String categoryname = getIntent().getStringExtra("categoryname");
                // The category name falls back to the current exam title held by MainAct.
                if (categoryname == null) categoryname = MainAct.currentExam.getTitle();
                // Text values are URL-encoded as UTF-8. String.valueOf turns a null into the text
                // "null" before encoding.
                String url = "http://www.replay-share.example/live/h5liveDetailsView?cid=" + course.getCourseId() + "&channelnumber=" + replayCourse.getChannelnumber() + "&roomid=" + replayCourse.getChatroomid() + "&coursename=" + URLEncoder.encode(String.valueOf(course.getCourseName()), "utf-8") + "&livetitle=" + URLEncoder.encode(String.valueOf(title), "utf-8") + "&categoryname=" + URLEncoder.encode(String.valueOf(categoryname), "utf-8");
                shareInfo = new String[]{url, "直播回放|" + categoryname + "《" + course.getCourseName() + "》", title, String.valueOf(R.drawable.live_cover)};
            } else {
                String url = "http://www.replay-share.example/weixin/chatroom?roomid=" + replayCourse.getChatroomid() + "&channelnumber=" + replayCourse.getChannelnumber() + "&url=&title=" + URLEncoder.encode(String.valueOf(title), "utf-8");
                shareInfo = new String[]{url, "直播回放-" + title, "针对零基础学员的直播课程，互动式教学，真人在线直播。"};
            }
            return shareInfo;
        } catch (Exception e) {
            // Any exception, such as one from a null replay or course value, is printed and null
            // is returned.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取视频评价状态
     */
    private void checkEvaluation() {
        // Posts the session id, user id, live flag and channel number as form body fields.
        ApiRequest request = new ApiRequest(HttpMethod.POST_FORM, "/course/isEvaluation");
        request.addParam("sessionid", App.getAccount(appContext).getSessionid(), ParamPosition.BODY, false);
        request.addParam("uid", App.getAccount(appContext).getUid(), ParamPosition.BODY, false);
        request.addParam("islive", "1", ParamPosition.BODY, false);
        request.addParam("channelnumber", replayCourse.getChannelnumber(), ParamPosition.BODY, false);
        CloudApiClient.getInstance().sendRequest(request, new ApiCallback() {
            @Override
            public void onFailure(ApiRequest apiRequest, Exception exception) {
                exception.printStackTrace();
            }

            @Override
            public void onResponse(ApiRequest apiRequest, ApiResponse apiResponse) {
                try {
                    String response = CloudApiClient.readResponse(apiResponse, apiRequest);
                    JSONObject json = new JSONObject(response);
                    // errcode 0 clears canExitEvaluate, so back shows the evaluation dialog; any
                    // other code sets both flags so back exits directly. A failed request or an
                    // unparsable response leaves the flags as they were.
                    if (json.optInt("errcode") == 0) {
                        canExitEvaluate = false;
                    } else {
                        canExit = true;
                        canExitEvaluate = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onNetworkChange(boolean isLandscape) {
        // Only stores the landscape flag that the controller passes.
        this.isLandscape = isLandscape;
    }

}
