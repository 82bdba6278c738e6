/*
 * Plays a recorded live lesson through the Baijiayun playback SDK. The slides and the video sit in
 * frames that can be swapped, beside a read-only replay of the chat. An online replay first asks
 * the server for the last watched position; the answer, or its failure, posts message 4882, whose
 * handler builds the views, creates the room and player, seeks there and wires the chat feed. The
 * media controller calls back into this activity for fullscreen, slide/video swaps, locking,
 * network type, downloads and sharing. Timer tasks on other threads only post messages or report
 * study time, and the lifecycle methods pause, resume and cancel them.
 */
package com.prisavan.baijiayun.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;

import cn.talnono.R;

import com.android.volley.VolleyError;
import com.baijiayun.BJYPlayerSDK;
import com.baijiayun.constant.VideoDefinition;
import com.baijiayun.download.DownloadModel;
import com.baijiayun.download.constant.DownloadType;
import com.baijiayun.livecore.LiveSDK;
import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.playback.PBRoom;
import com.baijiayun.playback.bean.models.imodels.IMessageModel;
import com.baijiayun.playback.context.LPError;
import com.baijiayun.playback.mocklive.LPLaunchListener;
import com.baijiayun.playback.ppt.PPTView;
import com.baijiayun.playback.util.LPRxUtils;
import com.baijiayun.videoplayer.IBJYVideoPlayer;
import com.baijiayun.videoplayer.VideoPlayerFactory;
import com.baijiayun.videoplayer.listeners.OnPlayerStatusChangeListener;
import com.baijiayun.videoplayer.listeners.OnPlayingTimeChangeListener;
import com.baijiayun.videoplayer.log.BJLog;
import com.baijiayun.videoplayer.player.PlayerStatus;
import com.baijiayun.videoplayer.render.AspectRatio;
import com.baijiayun.videoplayer.widget.BJYPlayerView;
import com.prisavan.App;
import com.prisavan.activities.BaseApiActivity;
import com.prisavan.activities.CourseCatalogueActivity;
import com.prisavan.baijiayun.view.BJYReplayMediaController;
import com.prisavan.bean.HomeSelectCourse;
import com.prisavan.bean.LiveParametersV2;
import com.prisavan.view.EmojiconTextView;
import com.prisavan.fragments.HandOutFragment;
import com.prisavan.view.CircleNetworkImage;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;

import io.reactivex.disposables.Disposable;

import org.json.JSONObject;

import app.download4.DownloadChecker;
import app.ui.BaseDialog;
import app.ui.CustomToast;
import app.util.AppKiller;
import app.util.AppLog;
import app.util.AppUtils;
import app.util.CountdownTimer;
import app.util.DialDialog;
import app.util.NetworkUtils2;
import app.util.PermissionUtil;
import app.util.PlayPositionReporter;
import app.util.StudyLogger;
import app.util.VolleyHttpUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;

import app.config.AppConfigs;

/**
 * 百家云回放
 */
public class BJYReplayChatRoomActivity extends BaseApiActivity implements View.OnClickListener,
        LPLaunchListener,
        BJYReplayMediaController.PPTAndVideoListener,
        BJYReplayMediaController.NetworkChangeListener,
        BJYReplayMediaController.DownloadListener2,
        BJYReplayMediaController.ShareListener,
        BJYReplayMediaController.ScaleChangeListener,
        BJYReplayMediaController.LockChangeListener {
    /**
     * Holds the time of the last slide/video switch tap that came after a gap of more than 1000
     * ms. A swap happens only when a later tap comes within 1000 ms of this time (see onClick).
     */
    public long lastClickTime = 0L;
    public BJYPlayerView playerView;
    public ImageButton closeVideoButton;
    public View videoLayout;
    public IBJYVideoPlayer videoPlayer;
    public FrameLayout pptFrame;
    public FrameLayout fullscreenFrame;
    public FrameLayout videoFrame;
    /**
     * True while the slides sit in pptFrame and the video in videoFrame or fullscreenFrame. Every
     * swap method rewrites it, so the next swap knows which view goes where.
     */
    public boolean isPptMain = true;
    public PBRoom playbackRoom;
    public PPTView pptView;
    /**
     * Ties the loading dialog to the first launch of an online room. onLaunchSteps clears it at
     * the first step other than 1 to 3, and later steps then change nothing.
     */
    public boolean isLaunchPending = true;
    /**
     * Static, so one value is shared by every instance of this activity. The chat list's scroll
     * listener sets it, and scrollToBottomTask jumps to the bottom only while it is true.
     */
    public static boolean autoScrollEnabled = true;
    public boolean isLocal = false;
    public ListView chatListView;
    public TextView chatRoomText;
    public BJYReplayMediaController mediaController;
    public boolean isShare = true;
    public View appStatusView;
    public boolean isLocked = false;
    public View topLayout;
    public long videoId;
    public long sessionId;
    public String playToken;
    /**
     * Only the ratio of these two numbers is used, by adjustVideoHeight, to size the top layout
     * from the screen width.
     */
    public int videoWidth = 320;
    public int videoHeight = 180;
    public TextView handoutsText;
    public View chatLayout;
    public View bottomLayout;
    public EmojiconTextView emptyChatText;
    public HomeSelectCourse.CourseListBean courseBean;
    public Disposable chatSubscription;
    /** The tip shown over the player the first time the video/slides switch is tapped in portrait. */
    public View screenCutTipView;
    public boolean isScreenCutTipShown;
    public HandOutFragment handOutFragment;
    public FrameLayout chatRoomFrame;
    /**
     * Passed as the session id to enterPlaybackRoom, which parses it with Long.parseLong, so it
     * must stay a decimal string.
     */
    public String videoCode = "0";
    public String roomId;
    public String token;
    public LiveParametersV2 liveParameters;
    /** 获取直播带过来的参数的 */
    public LiveParametersV2.ParametersBean parameters;
    public String termId;
    public String courseId;
    public String courseName;
    /** 直播回放是否购买 */
    public boolean isBuy;
    /** 是否是试听 */
    public boolean audition;
    /** 试听购买跳转用的商品id */
    public String commodityId;
    /**
     * 分类标题
     */
    public String categoryTitle;
    /**
     * 分类id
     */
    public String categoryId;
    /**
     * 商品标题
     */
    public String commodityTitle;
    /**
     * 会员体系id
     */
    public String memberSystemId;
    public String module;
    public String banxing;
    public String kejian;
    public String channelNumber;
    /**
     * 上一次播放的位置
     */
    public int lastPosition;
    public boolean chatEnabled = true;
    public TextView actChatRoomText;
    public String videoTitle;
    public boolean isVideoShown = true;
    public RelativeLayout goBuyLayout;
    public TextView bannerText;
    public TextView goBuyText;
    public StudyLogger studyLogger;
    public String unitId;
    /**
     * Runs on the StudyLogger timer thread once initPlayer starts it. It skips the report whenever
     * the channel number or the module is empty.
     */
    public TimerTask progressTask = new TimerTask() {
        @Override
        public void run() {
            if (TextUtils.isEmpty(channelNumber) || TextUtils.isEmpty(module)) {
                return;
            }
            studyLogger.reportWatchVod(channelNumber, module);
        }
    };
    public CountdownTimer countdownTimer;
    /** 当前是否为WiFi网络 */
    public boolean isWifi;
    public boolean canRefresh = true;
    public PlayPositionReporter playPositionReporter;
    /**
     * Copied from lastPosition when message 4882 arrives. initPlayer seeks an online player to it
     * before the room is entered.
     */
    public int seekPosition;
    public boolean seekPending = false;//重新进入播放房间标记，true：重新进入覆盖旧房间，进入新房间
    /**
     * The last position picked on the seek bar, in the bar's own units, which onPlayingTimeChange
     * sets from the player's currentTime and playDuration.
     */
    public int seekProgress;
    public boolean isUserSeeking = false;
    public JSONObject resultJson = null;
    public boolean isStopped = false;
    public boolean isListen = false;
    /** 当前播放到的秒数 */
    public long currentSecond = 0L;
    /**
     * Updated by the player status listener: true only in STATE_STARTED. Any other status
     * therefore stops the position report in message 2748.
     */
    public boolean isPlaying = true;

    @Override
    public void initStatusBar() {
        PermissionUtil.setStatusBarLightMode(this, false);
        PermissionUtil.setTransparentStatusBar(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen from dimming or locking while this activity's window is in front.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_bjy_replay_chat_room);
        screenCutTipView = findViewById(R.id.screen_cut_tip);
        // These static SDK fields are set here, before initViews creates any room or PPT view.
        LiveSDK.customEnvironmentPrefix = getString(R.string.BJYhost);
        LPConstants.DEFAULT_BITMAP_HEIGHT = LPConstants.DEFAULT_BITMAP_WIDTH;
        // isLocal has to be read before readIntentExtras, which uses it to decide whether a
        // CountdownTimer is created.
        isLocal = getIntent().getBooleanExtra("BJYislocal", false);
        //解析intent传值
        readIntentExtras(getIntent());
        // Local replays skip the network check, progress reporting and the last-position request
        // and build the views at once. Online replays build the views only after the last-position
        // request answers or fails, and never if there is no network.
        if (!isLocal) {
            if (checkNetworkAvailable()) {
                //定时上报播放进度
                playPositionReporter = new PlayPositionReporter(this);
                playPositionReporter.setEnabled(Boolean.TRUE);
                playPositionReporter.startTimer(lastPositionTask);
                //获取观看的最后一次的位置
                requestLastPlayPosition();
            }
        } else {
            initViews();
        }
    }

    /** 解析intent内容 */
    public final void readIntentExtras(Intent intent) {
        courseId = intent.getStringExtra("courseId");
        courseName = intent.getStringExtra("courseName");
        module = intent.getStringExtra("module");
        banxing = intent.getStringExtra("banxing");
        commodityId = intent.getStringExtra("commodityId");
        isBuy = intent.getBooleanExtra("isBuy", false);
        audition = intent.getBooleanExtra("audition", false);
        channelNumber = intent.getStringExtra("channelnumber");
        module = intent.getStringExtra("module");
        videoTitle = intent.getStringExtra("videoTitle");
        categoryTitle = intent.getStringExtra("categorytitle");
        categoryId = intent.getStringExtra("categoryId");
        commodityTitle = intent.getStringExtra("commoditytitle");
        memberSystemId = intent.getStringExtra("memberSystemid");
        termId = intent.getStringExtra("termId");
        kejian = intent.getStringExtra("kejian");
        isShare = intent.getBooleanExtra("isShare", true);
        isListen = intent.getBooleanExtra("islisten", false);
        // Without a courseId, the course comes from the stored selected category. Otherwise a
        // minimal bean is built from the given id and the course name, or from 聊天室 when no name
        // came.
        if (TextUtils.isEmpty(courseId)) {
            courseBean = App.loadSelectedCategory().firstCourse;
        } else {
            courseBean = new HomeSelectCourse.CourseListBean();
            courseBean.setId(courseId);
            if (TextUtils.isEmpty(courseName)) {
                courseBean.setTitle("聊天室");
            } else {
                courseBean.setTitle(courseName);
            }
        }
        // Gson returns null for a null JSON string, so a missing liveParameters extra falls
        // through to the plain roomid and token extras below.
        liveParameters = new Gson().fromJson(intent.getStringExtra("liveParameters"), LiveParametersV2.class);
        if (liveParameters != null) {
            parameters = liveParameters.getParameters();
            // Values from the intent win. The live parameters fill kejian and videoTitle only when
            // those extras are empty.
            if (TextUtils.isEmpty(kejian)) {
                kejian = liveParameters.getKejian();
            }
            if (TextUtils.isEmpty(videoTitle)) {
                videoTitle = liveParameters.getTitle();
            }
            roomId = parameters.getRoom_id();
            token = parameters.getToken();
            // The countdown timer exists only for online replays whose module is not "25".
            // onResume starts it only when module is "26".
            if (!isLocal && !"25".equals(module)) {
                countdownTimer = new CountdownTimer(this, module, courseBean);
                countdownTimer.setCourse(courseBean);
            }
        } else {
            roomId = intent.getStringExtra("roomid");
            token = intent.getStringExtra("token");
        }
    }

    /**
     * 请求最后一次播放位置
     */
    public final void requestLastPlayPosition() {
        // Sends uid, type (the module), courseid and, when present, code (the channel number).
        // Both callbacks end in message 4882, so the views are built whether the request succeeds
        // or fails.
        Map<String, String> parameters = new HashMap<>(6);
        parameters.put("uid", App.loadAccount(context).getUid());
        parameters.put("type", module);
        parameters.put("courseid", courseId);
        if (!TextUtils.isEmpty(channelNumber)) {
            parameters.put("code", channelNumber);
        }
        VolleyHttpUtil.sendPostRequest(context, requestTag, App.apiBaseUrl + "/live/getlastplayposition",
                "【直播】获取用户观看最后的位置",
                parameters,
                response -> handleEvaluateError(response),
                error -> onLastPositionError(error));
    }

    /**
     * 请求最后观看的位置发生错误
     */
    private void onLastPositionError(VolleyError error) {
        Toast.makeText(context, R.string.network_error, Toast.LENGTH_SHORT).show();
        // The views are built all the same; playback starts from lastPosition, 0 when none came.
        messageHandler.sendEmptyMessage(4882);
    }

    /**
     * 解析最后播放位置的返回结果
     */
    private void handleEvaluateError(String response) {
        // lastPosition and unitId are reset before reading, so a non-zero errcode makes playback
        // start at 0. optInt returns 0 for a missing errcode, which counts as success, and a
        // missing lastposition then also gives 0. If the body is not JSON, the constructor throws
        // before the reset and lastPosition keeps its earlier value.
        try {
            JSONObject root = new JSONObject(response);
            int statusCode = root.optInt("errcode");
            String message = root.optString("errmsg");
            lastPosition = 0;
            unitId = "";
            if (statusCode == 0) {
                lastPosition = root.optInt("lastposition");
                unitId = root.optString("unitid");
            } else {
                AppLog.logError(context.getClass().getSimpleName(), "-----getLastPlayPosition 错误信息：" + message + "-------");
            }
        } catch (Exception e) {
            Toast.makeText(context, R.string.unknown_error, Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
        // Sent after the try block, so message 4882 arrives even when parsing failed.
        messageHandler.sendEmptyMessage(4882);
    }


    @Override
    public void handleOtherMessage(Message message) {
        // Message codes: 4882 builds the views, 1000 shows message.obj and ends the app, 4886 sets
        // chatEnabled from a Boolean obj, and 2748 reports the playing second. Any other code
        // reaching this switch also finishes all activities and kills the app.
        super.handleOtherMessage(message);
        switch (message.what) {
            case 4882:
                //加载数据
                seekPosition = lastPosition;
                initViews();
                break;
            case 1000:
                showErrorMessage(String.valueOf(message.obj));
                App.finishAllActivities();
                AppKiller.killApp();
                break;
            case 4886:
                boolean chatIsEnabled = (Boolean) message.obj;
                chatEnabled = chatIsEnabled;
                break;
            case 2748:
                // Skips the report before playback reaches second 1, outside STATE_STARTED, or
                // when the channel number or module is empty. For example, a replay paused at
                // second 95 sends nothing until play resumes.
                if (TextUtils.isEmpty(channelNumber) || TextUtils.isEmpty(module) || currentSecond < 1L || !isPlaying) {
                    return;
                }
                // Marks the result as OK for the calling activity as soon as a report is
                // attempted.
                setResult(RESULT_OK);
                //发送当前播放的时长点，记录用户学习进度
                try {
                    // liveParameters is null when the intent had no liveParameters extra. The
                    // catch keeps that failure, or any reporter error, from reaching the handler.
                    playPositionReporter.reportLivePosition(channelNumber, String.valueOf(currentSecond), module, liveParameters.getLivetype(), videoTitle, courseBean.getId(), termId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                App.finishAllActivities();
                AppKiller.killApp();
                break;
        }
    }

    /**
     * 检测网络
     */
    public final boolean checkNetworkAvailable() {
        // Returns true at once when a network is up. Otherwise it shows a dialog whose confirm
        // button opens system settings and whose cancel button finishes the activity, then returns
        // false. In that case onCreate builds no views and starts no reporter.
        if (NetworkUtils2.isNetworkAvailable(this)) {
            return true;
        }
        showTwoButtonAlert(getString(R.string.app_alert),
                getString(R.string.app_no_network),
                getString(R.string.app_confirm),
                new BaseDialog.ButtonCallback() {
                    @Override
                    public void onButtonClick(int arg0, View arg1) {
                        // 跳转网络在系统设置页面
                        Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
                        startActivity(intent);
                    }
                },
                getString(R.string.app_cancel),
                new BaseDialog.ButtonCallback() {
                    @Override
                    public void onButtonClick(int arg0, View arg1) {
                        finish();
                    }
                });
        return false;
    }

    @Override
    public void onLaunchSuccess(PBRoom room) {
    }

    @Override
    public void onLaunchError(LPError error) {
        // Any launch error ends the screen: the dialog's only button finishes the activity. The
        // error code, message and exception go to the error log.
        showConfirmDialog("进入直播回放失败，\n请退出重新尝试进入", new BaseDialog.ButtonCallback() {
            @Override
            public void onButtonClick(int index, View v) {
                finish();
            }
        });
        AppLog.logError("onLaunchError", "code：" + error.getCode() + "  message：" + error.getMessage() + " exception：" +
                error.getException());
    }

    @Override
    public void onLaunchSteps(int step, int totalSteps) {
        // Only the first launch of an online room shows progress. Steps 1 to 3 keep the loading
        // dialog up; the first other step clears isLaunchPending and closes it. For example, steps
        // 1, 2, 3, 4 show the dialog three times and close it once.
        if (isLaunchPending && !isLocal) {
            if (step == 1 || step == 2 || step == 3) {
                showDialogWithMessage("正在加载视频", true);
            } else {
                isLaunchPending = false;
                dismissDialogs();
            }
        }
    }

    /**
     * Quits any room already open, then parses the ids with Long.parseLong. A non-numeric room id
     * or session id throws NumberFormatException here, outside the try; failures inside initPlayer
     * are only printed.
     */
    public void enterPlaybackRoom(String videoId, String playToken, String sessionId, boolean isAudition) {
        if (playbackRoom != null) {
            playbackRoom.quitRoom();
        }
        this.videoId = Long.parseLong(videoId);
        this.sessionId = Long.parseLong(sessionId);
        this.playToken = playToken;
        try {
            initPlayer();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds, in this order: the room (from stored download models for local files, from ids and
     * token online), the player, its listeners, the binding, room entry, then the PPT and player
     * views. It relies on initViews having already found mediaController, pptFrame and videoFrame.
     */
    public final void initPlayer() {
        if (isLocal) {
            String videoModelStr = getIntent().getStringExtra("videoDownloadModel");
            String pptModelStr = getIntent().getStringExtra("signalDownloadModel");
            DownloadModel videoModel = new Gson().fromJson(videoModelStr, DownloadModel.class);
            DownloadModel pptModel = new Gson().fromJson(pptModelStr, DownloadModel.class);
            // A local room is rebuilt from the video and signal DownloadModel JSON extras of the
            // intent.
            playbackRoom = BJYPlayerSDK.newPlaybackRoom(this, videoModel, pptModel);
        } else {
            playbackRoom = BJYPlayerSDK.newPlaybackRoom(this, videoId, sessionId, playToken);
        }
        BJLog.e("Enter", "enter room " + System.currentTimeMillis());
        if (isLocal) {
            // The two builders differ only in breakpoint play, which is on for local files. An
            // online starting point comes from the explicit seek below instead.
            videoPlayer = new VideoPlayerFactory
                    .Builder()
                    .setSupportLooping(false)//是否循环
                    .setSupportBackgroundAudio(false)
                    .setSupportBreakPointPlay(true)
                    .setContext(this)
                    .setPreferredDefinitions(new ArrayList<VideoDefinition>() {{
                        add(VideoDefinition._1080P);
                        add(VideoDefinition._720P);
                        add(VideoDefinition.SHD);
                        add(VideoDefinition.HD);
                        add(VideoDefinition.SD);
                    }})
                    .setLifecycle(getLifecycle())
                    .build();
        } else {
            videoPlayer = new VideoPlayerFactory
                    .Builder()
                    .setSupportLooping(false)//是否循环
                    .setSupportBackgroundAudio(false)
                    .setSupportBreakPointPlay(false)
                    .setContext(this)
                    .setPreferredDefinitions(new ArrayList<VideoDefinition>() {{
                        add(VideoDefinition._1080P);
                        add(VideoDefinition._720P);
                        add(VideoDefinition.SHD);
                        add(VideoDefinition.HD);
                        add(VideoDefinition.SD);
                    }})
                    .setLifecycle(getLifecycle())
                    .build();
        }
        if (!isLocal) {
            if (videoPlayer != null) {
                // Seeks before the room is entered, so online playback starts at the position from
                // the server. For example, an answer of 600 seeks to 600.
                videoPlayer.seek(seekPosition);
            }
        }
        videoPlayer.addOnPlayingTimeChangeListener(new OnPlayingTimeChangeListener() {
            @Override
            public void onPlayingTimeChange(int currentTime, int playDuration) {
                // The controller keeps the reported times multiplied by 1000, while the seek bar
                // and the labels use them as they came. For example, currentTime 65 sets
                // seekProgress to 65000 and the label to 00:01:05.
                mediaController.seekProgress = currentTime * 1000;
                mediaController.duration = playDuration * 1000;
                mediaController.progressSeekBar.setMax(playDuration);
                mediaController.progressSeekBar.setProgress(currentTime);
                mediaController.currentTimeView.setText(formatTime(currentTime));
                mediaController.totalTimeView.setText(formatTime(playDuration));
                currentSecond = currentTime;
            }
        });
        videoPlayer.addOnPlayerStatusChangeListener(new OnPlayerStatusChangeListener() {
            @Override
            public void onStatusChange(PlayerStatus newStatus) {
                // On completion the controls are hidden and the finished state is shown. Every
                // status other than STATE_STARTED, completion included, clears isPlaying.
                if (newStatus == PlayerStatus.STATE_PLAYBACK_COMPLETED) {
                    mediaController.videoControllerLayout.setVisibility(View.GONE);
                    mediaController.showPlayComplete(0);
                }
                if (newStatus == PlayerStatus.STATE_STARTED) {
                    isPlaying = true;
                } else {
                    isPlaying = false;
                }
            }
        });

        // The player is bound to the room and handed to the controller before enterRoom is called.
        playbackRoom.bindPlayer(videoPlayer);
        mediaController.setPlayer(videoPlayer);
        //进入直播回放房间
        playbackRoom.enterRoom(this);

        if (!isLocal) {
            //阅读计时，上报阅读情况
            if (videoPlayer != null && studyLogger == null) {
                studyLogger = new StudyLogger(this);
                studyLogger.setCourse(courseBean);
                studyLogger.startTimer(progressTask);
            }
        }
        //用于显示PPT的view
        //获取PPT，创建装载PPT的view
        pptView = new PPTView(context);
        pptView.setBackgroundColor(getResources().getColor(R.color.white));
        //PPT view和房间绑定
        pptView.attachRoom(playbackRoom);
        // The slides start in pptFrame and the video in videoFrame, matching the initial isPptMain
        // value of true.
        pptFrame.addView(pptView);
        //用于显示视频的view
        playerView = findViewById(R.id.playerView);
        playerView.setAspectRatio(AspectRatio.AspectRatio_FILL_PARENT);
        //视频用的view和播放器绑定
        videoPlayer.bindPlayerView(playerView);
        playerView.setRenderType(1);
        // videoFrame is emptied first, so it holds only the player view.
        videoFrame.removeAllViews();
        videoFrame.addView(playerView);
    }

    /**
     * Finds the controller and the frames before creating the room, because initPlayer adds views
     * to pptFrame and videoFrame and hands the player to mediaController. After that it wires the
     * chat, the play/pause and seek controls, and the buy bar.
     */
    public final void initViews() {
        mediaController = findViewById(R.id.videocontroller);
        appStatusView = findViewById(R.id.appstatus);
        topLayout = findViewById(R.id.toplayout);
        mediaController.setParentLayout(topLayout);
        mediaController.setOnPPPTandVideoListener(this);
        mediaController.setShareListener(this);
        if (!isLocal) mediaController.setNetWorkChangeListener(this);
        mediaController.setOnDownloadListener(this);
        mediaController.setOnScaleChangeListener(this);
        mediaController.setOnLockChangeListener(this);
        mediaController.setTitle(videoTitle);
        mediaController.setVodId(roomId);
        mediaController.setLocal(isLocal);
        mediaController.hideShareButton();
        if (isListen) {
            mediaController.setDownbtnvisibility(View.GONE);
        }
        chatLayout = findViewById(R.id.show_chat_layout);
        pptFrame = findViewById(R.id.pptframelayout);
        fullscreenFrame = findViewById(R.id.fullscreenframelayout);
        videoFrame = findViewById(R.id.videoframelayout);
        bottomLayout = findViewById(R.id.bottomlayout);
        videoLayout = findViewById(R.id.baijiayun_video_layout);
        closeVideoButton = findViewById(R.id.close_baijiayun_video);
        chatListView = findViewById(R.id.listview);
        chatRoomText = findViewById(R.id.text_chatroom);
        handoutsText = findViewById(R.id.text_handouts);
        chatRoomFrame = findViewById(R.id.chatroom_frame);
        handoutsText.setOnClickListener(this);
        chatRoomText.setOnClickListener(this);
        findViewById(R.id.btn_referm).setOnClickListener(this);
        closeVideoButton.setOnClickListener(this);
        actChatRoomText = findViewById(R.id.text_act_chat_room);
        actChatRoomText.setOnClickListener(this);
        if (!isLocal) {
            //获取视频的id和token
            if (!TextUtils.isEmpty(roomId) && !TextUtils.isEmpty(token)) {
                enterPlaybackRoom(roomId, token, videoCode, true);
            } else {
                CustomToast.makeToast(this, "视频剪辑中，稍后再试!", Toast.LENGTH_LONG).show();
            }
        } else {
            initPlayer();
        }
        // Runs after topLayout was found above, since it resizes that layout.
        adjustVideoHeight();
        emptyChatText = findViewById(R.id.listView_act_chat_room_emtpy);
        emptyChatText.setText("聊天室暂无消息" + AppConfigs.EMOJI_LIST[5].getText());
        chatListView.setEmptyView(emptyChatText);
        //配置聊天
        setupChatList();
        mediaController.pauseResumeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // currentState 0 means playing: a tap pauses and sets 1. State 1 resumes and sets
                // 0, and if seekPending is set the room is recreated once.
                if (mediaController.currentState == 0) {
                    pausePlayback();
                    mediaController.currentState = 1;
                } else if (mediaController.currentState == 1) {
                    resumePlayback();
                    mediaController.currentState = 0;
                    if (seekPending) {//false：不需要重新播放房间
                        recreatePlaybackRoom();
                        seekPending = false;//重新加载后，标记改为false
                    }
                }
            }
        });
        mediaController.progressSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (videoPlayer != null) {
                    // The seek happens only on release. onStartTrackingTouch just sets
                    // isUserSeeking, and intermediate progress changes are ignored.
                    seekProgress = seekBar.getProgress();
                    videoPlayer.seek(seekProgress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                isUserSeeking = true;
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
            }
        });
        chatListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // The list follows new messages only while its last row is visible. For example,
                // first row 10, 5 rows visible and 15 in total gives true; scrolling up to first
                // row 8 gives false. An empty list gives false.
                if ((firstVisibleItem + visibleItemCount) == totalItemCount && totalItemCount > 0) {
                    autoScrollEnabled = true;
                } else {
                    autoScrollEnabled = false;
                }
            }
        });
        findViewById(R.id.changepptvideo).setOnClickListener(this);
        goBuyLayout = findViewById(R.id.bjy_chatroom_go_buy_Rl);
        bannerText = findViewById(R.id.bjy_chatroom_banxing_tv);
        goBuyText = findViewById(R.id.bjy_chatroom_go_buy_tv);
        bannerText.setText(banxing);
        goBuyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, CourseCatalogueActivity.class)
                        .putExtra("commodityId", commodityId)
                        .putExtra("courseId", courseId)
                );
            }
        });
        // For auditions, the buy bar replaces the input box unless isBuy is set or banxing is
        // empty. Other replays keep the layout's default visibility.
        if (audition) {
            if (isBuy || TextUtils.isEmpty(banxing)) {
                findViewById(R.id.bjy_chat_input_box_ll).setVisibility(View.VISIBLE);
                goBuyLayout.setVisibility(View.GONE);
            } else {
                findViewById(R.id.bjy_chat_input_box_ll).setVisibility(View.GONE);
                goBuyLayout.setVisibility(View.VISIBLE);
            }
        }
        //隐藏留言输入框
        if (isLocal) {
            findViewById(R.id.bjy_chat_input_box_ll).setVisibility(View.GONE);
        }
    }

    @Override
    public void onScaleChanged(boolean isfullscreen, boolean ispptshow) {
        isPptMain = ispptshow;
        fullscreenFrame.removeAllViews();
        pptFrame.removeAllViews();
        videoFrame.removeAllViews();
        if (isfullscreen) {
            if (ispptshow) {
                pptFrame.addView(pptView);
                fullscreenFrame.addView(playerView);
            } else {
                fullscreenFrame.addView(pptView);
                pptFrame.addView(playerView);
            }
            fullscreenFrame.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.GONE);
            appStatusView.setVisibility(View.GONE);
        } else {
            if (ispptshow) {
                pptFrame.addView(pptView);
                videoFrame.addView(playerView);
                closeVideoButton.setVisibility(View.VISIBLE);
            } else {
                videoFrame.addView(pptView);
                pptFrame.addView(playerView);
                // Showing the video layout here undoes an earlier tap on the close button.
                videoLayout.setVisibility(View.VISIBLE);
                closeVideoButton.setVisibility(View.GONE);
            }
            fullscreenFrame.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.VISIBLE);
            appStatusView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPPTAndVideoSwitch(boolean isPPTshow, boolean isFullscreen) {
        isPptMain = isPPTshow;
        fullscreenFrame.removeAllViews();
        pptFrame.removeAllViews();
        videoFrame.removeAllViews();
        if (isPPTshow) {
            if (isFullscreen) {
                pptFrame.addView(pptView);
                fullscreenFrame.addView(playerView);
                fullscreenFrame.setVisibility(View.VISIBLE);
            } else {
                pptFrame.addView(pptView);
                videoFrame.addView(playerView);
                isVideoShown = true;
                closeVideoButton.setVisibility(View.VISIBLE);
                fullscreenFrame.setVisibility(View.GONE);
            }
        } else {
            if (isFullscreen) {
                fullscreenFrame.addView(pptView);
                pptFrame.addView(playerView);
                fullscreenFrame.setVisibility(View.VISIBLE);
            } else {
                videoFrame.addView(pptView);
                pptFrame.addView(playerView);
                closeVideoButton.setVisibility(View.GONE);
                fullscreenFrame.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onDownloadClick(boolean isalldownload) {
        // Empty names fall back to 未分类 and empty ids to 0 before the download check. The fields
        // keep these values for later clicks.
        if (TextUtils.isEmpty(commodityTitle)) {
            commodityTitle = "未分类";
        }
        if (TextUtils.isEmpty(categoryTitle)) {
            categoryTitle = "未分类";
        }
        if (TextUtils.isEmpty(memberSystemId)) {
            memberSystemId = "0";
        }
        if (TextUtils.isEmpty(categoryId)) {
            categoryId = "0";
        }
        // Refreshes isWifi from the system just before the check instead of using the last
        // controller callback.
        updateNetworkState();
        DownloadChecker.checkLimitAndDownload(
                true,
                (BaseApiActivity) context, isWifi, categoryTitle, categoryId,
                courseBean.getTitle(), courseBean.getId(), commodityTitle,
                memberSystemId, "直播课程", "26", videoTitle, "1",
                "", "", channelNumber, roomId, token, true,
                DownloadType.Playback);
    }

    @Override
    public void onLockChanged(boolean lock) {
        // While locked, onBackPressed ignores the back key.
        isLocked = lock;
    }

    @Override
    public void onNetworkChange(boolean isWifi) {
        this.isWifi = isWifi;
    }

    public void pausePlayback() {
        // Both methods do nothing before initPlayer has created the player. Resume also skips when
        // the player is already playing, so the icon changes only with a real state change.
        if (videoPlayer != null) {
            videoPlayer.pause();
            mediaController.pauseResumeButton.setImageResource(R.mipmap.zhanshi_icon_play);
        }
    }

    public void resumePlayback() {
        if (videoPlayer != null && !videoPlayer.isPlaying()) {
            videoPlayer.play();
            mediaController.pauseResumeButton.setImageResource(R.drawable.zhanshi_icon_pause);
        }
    }


    /**
     * Runs on the PlayPositionReporter timer thread and only posts message 2748. The report and
     * the reads of playback state therefore happen on the handler's thread.
     */
    public TimerTask lastPositionTask = new TimerTask() {
        @Override
        public void run() {
            messageHandler.obtainMessage(2748).sendToTarget();
        }
    };

    public final void quitPlaybackRoom() {
        if (playbackRoom != null) {
            if (playbackRoom.getCurrentUser() != null) {
                playbackRoom.quitRoom();
            }
        }
        if (playbackRoom != null) {
            playbackRoom.quitRoom();
        }
    }

    /**
     * 重新创建回放房间
     */
    public final void recreatePlaybackRoom() {
        // Builds the room from the same source initPlayer uses: download models for local files,
        // ids and token online.
        if (isLocal) {
            String videoModelStr = getIntent().getStringExtra("videoDownloadModel");
            String pptModelStr = getIntent().getStringExtra("signalDownloadModel");
            DownloadModel videoModel = new Gson().fromJson(videoModelStr, DownloadModel.class);
            DownloadModel pptModel = new Gson().fromJson(pptModelStr, DownloadModel.class);
            playbackRoom = BJYPlayerSDK.newPlaybackRoom(this, videoModel, pptModel);
        } else {
            playbackRoom = BJYPlayerSDK.newPlaybackRoom(this, videoId, sessionId, playToken);
        }
    }

    /**
     * 配置聊天消息的显示
     */
    public final void setupChatList() {
        // Needs the room created by initPlayer. Each chat update arrives on the main thread as the
        // full message list and passes through filterMessages into the adapter; onDestroy disposes
        // the subscription.
        if (playbackRoom != null) {
            final ChatMessageAdapter messageAdapter = new ChatMessageAdapter(this);
            chatListView.setAdapter(messageAdapter);
            chatSubscription = playbackRoom.getChatVM().getObservableOfNotifyDataChange()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(messageModels -> {
                        filterMessages(messageAdapter, messageModels);
                    });
            chatListView.setSelection(chatListView.getBottom());
            //定时将聊天列表滚到最下面
            messageHandler.post(scrollToBottomTask);
        }
    }

    public final void filterMessages(ChatMessageAdapter adapter, List<IMessageModel> list) {
        // Removes in place every message whose sender id is "6". The index steps back after each
        // removal, so the element that shifted into the same slot is checked too. For example,
        // sender ids [6, 6, 3] leave [3].
        for (int i = 0; i < list.size(); i++) {
            if (TextUtils.equals("6", list.get(i).getFrom().getUserId())) {
                list.remove(i);
                i--;
            }
        }
        if (adapter != null) {
            adapter.setMessages(list);
        }
    }

    /**
     * Reposts itself every 150 ms for the life of the activity, whether or not it scrolls. Only
     * removeCallbacksAndMessages in onDestroy stops the loop.
     */
    public Runnable scrollToBottomTask = new Runnable() {
        @Override
        public void run() {
            if (autoScrollEnabled) {
                chatListView.setSelection(chatListView.getBottom());
            }
            messageHandler.postDelayed(scrollToBottomTask, 150L);
        }
    };

    /**
     * Splits whole seconds into zero-padded hours, minutes and seconds. For example, 3725 gives
     * 01:02:05. Hours are not capped, so 360000 gives 100:00:00.
     */
    public final String formatTime(int time) {
        int hours = time / 3600;
        int minutes = (time % 3600 / 60);
        int seconds = (time % 3600 % 60);
        return String.format("%02d", hours) + ":" + String.format("%02d", minutes) + ":" + String.format("%02d", seconds);
    }

    /**
     * 调整返回按键的点击效果，实现全屏和半屏的切换
     */
    @Override
    public void onBackPressed() {
        // A locked screen swallows back. Otherwise back first leaves fullscreen, and only exits
        // when the screen is not fullscreen.
        if (isLocked) {
            return;
        }
        if (videoPlayer != null && mediaController.isFullscreen()) {
            mediaController.setFullscreen(false);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_referm:
                DialDialog.showDialog(this);
                break;
            case R.id.changepptvideo:
                // Only a tap within 1000 ms of lastClickTime swaps; a tap after a longer gap just
                // stores its time. For example, taps at 5000 and 5400 ms with lastClickTime 0: the
                // first is recorded and the second swaps. lastClickTime is not updated on a swap,
                // so a third tap at 5800 swaps back.
                long currentTime = System.currentTimeMillis();
                if ((currentTime - lastClickTime) > 1000L) {
                    lastClickTime = System.currentTimeMillis();
                    break;
                }
                fullscreenFrame.removeAllViews();
                pptFrame.removeAllViews();
                videoFrame.removeAllViews();
                if (isPptMain) {//是ppt换视频
                    videoFrame.addView(pptView);
                    pptFrame.addView(playerView);
                    videoLayout.setVisibility(View.VISIBLE);
                    closeVideoButton.setVisibility(View.GONE);
                    // setisclicks receives true only while the slides are the main view.
                    mediaController.setisclicks(false);
                    isPptMain = false;
                } else {
                    pptFrame.addView(pptView);
                    videoFrame.addView(playerView);
                    closeVideoButton.setVisibility(View.VISIBLE);
                    mediaController.setisclicks(true);
                    isPptMain = true;
                }
                break;
            case R.id.close_baijiayun_video:
                isVideoShown = false;
                // Only hides the layout; the player keeps running. Swapping the video back to main
                // shows the layout again.
                videoLayout.setVisibility(View.GONE);
                break;
            case R.id.text_act_chat_room:
                CustomToast.makeToast(context, "回放课程不支持留言", Toast.LENGTH_SHORT).show();
                break;
            case R.id.text_chatroom:
                chatRoomText.setTextColor(getResources().getColor(R.color.theme_bar_title));
                handoutsText.setTextColor(getResources().getColor(R.color.gb3b3b3));
                chatLayout.setVisibility(View.VISIBLE);
                chatRoomFrame.setVisibility(View.GONE);
                break;
            case R.id.text_handouts:
                chatRoomText.setTextColor(getResources().getColor(R.color.gb3b3b3));
                handoutsText.setTextColor(getResources().getColor(R.color.theme_bar_title));
                chatLayout.setVisibility(View.GONE);
                chatRoomFrame.setVisibility(View.VISIBLE);
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                // The fragment is created once, with the channel number, title, kejian and tag 10
                // as arguments. Later taps only show it again, so changes to those fields after
                // that do not reach it.
                if (handOutFragment == null) {
                    handOutFragment = new HandOutFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("kpid", channelNumber);
                    bundle.putString("title", videoTitle);
                    bundle.putString("kejianurl", kejian);
                    bundle.putInt("tag", 10);
                    handOutFragment.setArguments(bundle);
                    transaction.add(R.id.chatroom_frame, handOutFragment);
                } else {
                    transaction.show(handOutFragment);
                }
                transaction.commit();
                break;
            default:
                break;
        }
    }

    public final void adjustVideoHeight() {
        ViewGroup.LayoutParams params = topLayout.getLayoutParams();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        // Integer arithmetic from the screen width. For example, a width of 1080 px gives 1080 *
        // 180 / 320 = 607 px.
        int actualHeight = screenWidth * videoHeight / videoWidth;
        params.height = actualHeight;
        topLayout.setLayoutParams(params);
    }

    /**
     * Holds a copy of the latest filtered chat list and renders each message as the sender's name
     * and the text on one line.
     */
    public class ChatMessageAdapter extends BaseAdapter {

        public Context context;
        public List<IMessageModel> messages = new ArrayList<>();

        public ChatMessageAdapter(Context context) {
            this.context = context;
        }

        public void setMessages(List<IMessageModel> messages) {
            // From 300 messages on, all but the newest 200 are dropped, from the list passed in as
            // well as from the copy. For example, 350 messages keep the last 200, while 299 are
            // kept whole.
            if (messages.size() >= 300) {
                messages.subList(0, messages.size() - 200).clear();
            }
            this.messages.clear();
            this.messages.addAll(messages);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public Object getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ChatMessageAdapter.ViewHolder holder;
            // A new row inflates the layout and caches its two views in a holder; a recycled row
            // reads the holder back from its tag.
            if (null == convertView) {
                convertView = LayoutInflater.from(context).inflate(R.layout.list_baijiayun_replaychat_item, null);
                holder = new ChatMessageAdapter.ViewHolder();
                holder.avatarView = convertView.findViewById(R.id.icon_left_list_chat_item);
                holder.contentView = convertView.findViewById(R.id.tvContent_left_list_chat_item);
                convertView.setTag(holder);
            } else {
                holder = (ChatMessageAdapter.ViewHolder) convertView.getTag();
            }
            IMessageModel message = (IMessageModel) getItem(position);
            holder.avatarView.setImageUrl(message.getFrom().getAvatar(), App.imageLoader);
            holder.avatarView.setDefaultImageResId(R.mipmap.logo_default);
            holder.avatarView.setErrorImageResId(R.mipmap.logo_default);
            String userName = message.getFrom().getName();
            // Names that look like mobile numbers are masked before display. The role check below
            // still reads the unmasked name.
            if (AppUtils.isMobileNumber(userName)) {
                userName = AppUtils.maskPhone(message.getFrom().getName(), 4);
            }
            SpannableString ss = new SpannableString(userName + "：" + message.getContent());
            // The colored span covers the name and the full-width colon after it, hence
            // userName.length() + 1. Names containing 主持人 or 助教 get the second color.
            if (message.getFrom().getName().indexOf("主持人") == -1 && message.getFrom().getName().indexOf("助教") == -1) {
                ss.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.gb3b3b3)), 0, userName.length() + 1,
                        Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            } else {
                ss.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.gf8a92f)), 0, userName.length() + 1,
                        Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }
            holder.contentView.setText(ss);
            return convertView;
        }

        public class ViewHolder {
            public CircleNetworkImage avatarView;
            public EmojiconTextView contentView;
        }
    }

    @Override
    public void onDestroy() {
        // Quits the room first, then stops every timer. removeCallbacksAndMessages(null) also ends
        // the scrollToBottomTask loop and drops queued 2748 and 4882 messages, before the PPT view
        // and the chat subscription are released.
        quitPlaybackRoom();
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        if (studyLogger != null) {
            studyLogger.cancelTimer();
        }
        if (playPositionReporter != null) {
            playPositionReporter.cancelTask();
        }
        if (messageHandler != null) {
            messageHandler.removeCallbacksAndMessages(null);
        }
        if (pptView != null) {
            pptView.destroy();
        }
        if (chatSubscription != null) {
            LPRxUtils.dispose(chatSubscription);
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing turns reporting off instead of cancelling the timers, so onResume can turn it
        // back on. The countdown is cancelled on every pause but restarted on resume only for
        // module 26.
        if (studyLogger != null && studyLogger.getEnabled()) {
            studyLogger.setEnabled(Boolean.FALSE);
        }
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        if (playPositionReporter != null && playPositionReporter.getEnabled()) {
            playPositionReporter.setEnabled(Boolean.FALSE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (studyLogger != null && !studyLogger.getEnabled()) {
            studyLogger.setEnabled(Boolean.TRUE);
        }
        if (TextUtils.equals(module, "26")) {
            if (countdownTimer != null) {
                countdownTimer.start();
            }
        }
        if (playPositionReporter != null && !playPositionReporter.getEnabled()) {
            playPositionReporter.setEnabled(Boolean.TRUE);
        }
    }

    /**
     * 判断当前网络是否为WiFi
     */
    public final void updateNetworkState() {
        // A null active network, as when there is no connection, counts as not WiFi.
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            isWifi = true;
        } else {
            isWifi = false;
        }
    }

    @Override
    public String[] getShareInfo2() {
        try {
            String url;
            String title;
            String content;
            String imgurl;
            if (TextUtils.equals(module, "26")) {
                // categoryname falls back to the exam title of the stored selected category.
                String categoryname = getIntent().getStringExtra("categoryname");
                if (categoryname == null) {
                    categoryname = App.loadSelectedCategory().homeSelectCourse.getExamTitle();
                }
                // Text fields are URI-encoded for the query string, while the ids and the channel
                // number are appended as they are.
                url = "http://www.edu-portal.example/live/h5liveDetailsView?cid=" + courseBean.getId() +
                        "&channelnumber=" + channelNumber +
                        "&roomid=" + liveParameters.getTalkroomid() +
                        "&coursename=" + Uri.encode(courseBean.getTitle()) +
                        "&livetitle=" + Uri.encode(videoTitle) + "&source=YTK&categoryname=" + Uri.encode(categoryname);
                title = "直播回放|" + categoryname + "《" + courseBean.getTitle() + "》";
                content = videoTitle;
                String description = "针对零基础学员的直播课程，互动式教学，真人在线直播。";
                imgurl = String.valueOf(R.mipmap.applog);
                return new String[]{url, title, content, description, imgurl};
            } else {
                url = "http://www.edu-portal.example/weixin/chatroom?roomid=" + liveParameters.getTalkroomid() + "&channelnumber=" + channelNumber + "&url=" + "&title=" + Uri.encode(videoTitle);
                title = "直播回放-" + videoTitle;
                content = "针对零基础学员的直播课程，互动式教学，真人在线直播。";
                imgurl = String.valueOf(R.mipmap.applog);
            }
            return new String[]{url, title, content, imgurl};
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
