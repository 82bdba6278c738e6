/*
 * Plays back a recorded live class through the replay SDK, with the video, a synced document view
 * and the replay chat on one screen. onCreate reads the intent, starts a periodic position report
 * and asks the server for the last watched position. Success and failure both post
 * MSG_GET_LAST_POSITION, which builds the views. If a room and record id are present, this also
 * sets up the player and logs in to the replay service. A successful login starts the replay
 * helper; onPrepared then starts a one-second progress loop. Incoming chat batches fill
 * allChatMsgList, and a two-second loop shows the messages whose time has passed, using the shared
 * chatIndex and replaySeconds that every seek resets.
 */
package com.prisavan.cclive.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.talnono.R;

import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.activities.BaseApiActivity;
import com.prisavan.activities.CourseCatalogueActivity;
import com.prisavan.bean.HomeSelectCourse;
import com.prisavan.bean.LiveParametersV2;
import com.prisavan.cclive.view.CCReplayMediaController;
import com.prisavan.view.EmojiconTextView;
import com.prisavan.fragments.HandOutFragment;
import com.bokecc.sdk.mobile.live.Exception.DWLiveException;
import com.bokecc.sdk.mobile.live.player.DWBasePlayer;
import com.bokecc.sdk.mobile.live.player.PlayerEvent;
import com.bokecc.sdk.mobile.live.pojo.Marquee;
import com.bokecc.sdk.mobile.live.pojo.TemplateInfo;
import com.bokecc.sdk.mobile.live.replay.DWLiveReplay;
import com.bokecc.sdk.mobile.live.replay.DWLiveReplayLoginListener;
import com.bokecc.sdk.mobile.live.replay.DWReplayPlayer;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayChatMsg;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayLoginInfo;
import com.bokecc.sdk.mobile.live.widget.DocView;
import com.google.gson.Gson;

import app.download4.SingleDownloadHelper;
import live.ReplayHelper;
import app.ui.BaseDialog;
import app.ui.CustomToast;
import app.util.AppKiller;
import app.util.AppLog;
import app.util.CountdownTimer;
import app.util.DialDialog;
import app.util.PermissionUtil;
import app.util.PlayPositionReporter;
import app.util.StudyLogger;
import app.util.VolleyHttpUtil;

import app.listener.ReplayEventListener;
import app.listener.CCReplayControllerListener;

import adapter.ChatMessageAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.TimerTask;
import java.util.TreeSet;

import org.json.JSONObject;

import app.config.AppConfigs;

/**
 * The activity is its own click, replay-event, controller and seek listener. Most of its state is
 * held in public fields that the handler messages, timers and SDK callbacks below read and write.
 */
public class CCReplayChatRoomActivity extends BaseApiActivity implements View.OnClickListener, ReplayEventListener, CCReplayControllerListener, CCReplayMediaController.OnSeekListener {
    public View ccVideoLayout;
    public TextureView textureView;
    public CCReplayMediaController mediaController;
    public View appStatusView;
    public View topLayout;
    public ListView chatListView;
    public FrameLayout chatRoomFrame;
    public FrameLayout videoContainer;
    public FrameLayout pptContainer;
    public ImageButton closeCcVideoButton;
    public FrameLayout fullscreenContainer;
    public EmojiconTextView emptyChatView;
    public TextView chatRoomTab;
    public TextView handOutsTab;
    public TextView actChatRoomText;
    public View showChatLayout;
    public View bottomLayout;

    public ChatMessageAdapter chatAdapter;
    /**
     * Static, so the value is shared by every instance of this activity. The chat list's scroll
     * listener sets it, and chatRunnable reads it before jumping to the newest message.
     */
    public static boolean autoScrollChat = true;// 聊天历史自动滚动
    public String roomId = "";
    public String userId = "";
    public String recordId = "";
    public String studentCode = "";
    /**
     * Created once in initPlayer, where it runs progressTask on its own timer. onPause disables it
     * and onResume enables it again.
     */
    public StudyLogger chatHistoryLoader;
    /**
     * Index in allChatMsgList of the first message not yet added to the list view. Both seek paths
     * reset it to 0.
     */
    public int chatIndex;
    /**
     * Playback second at which the chat list was last synced. chatRunnable compares the current
     * second with it to tell a backward jump from normal forward play.
     */
    public int replaySeconds;
    public DWLiveReplay liveReplay; // 直播回放
    /**
     * Shared helper instance that takes the replay, player, doc view and this listener in
     * initPlayer. It is started on MSG_START_REFRESH_PROGRESS and released in onDestroy.
     */
    public ReplayHelper replayHelper;
    public DWReplayPlayer replayPlayer;
    /**
     * Started in onCreate with shareTimerTask, and used by MSG_REPORT_LIVE to send the current
     * position. onPause and onResume toggle its enabled flag.
     */
    public PlayPositionReporter chatHelper;
    /**
     * When true, the next resume through the play button requests the chat history from time 0
     * once and then clears the flag.
     */
    public boolean chatPaused;
    public HandOutFragment handOutFragment;
    public DocView docView;
    /**
     * Kept after the first onSurfaceTextureAvailable, so the same texture can be put back whenever
     * textureView is re-attached during layout swaps.
     */
    public SurfaceTexture surfaceTexture;
    private Surface playerSurface;
    /**
     * Scratch list that chatRunnable clears and refills on each tick before handing it to the
     * adapter.
     */
    public List<ReplayChatMsg> chatMsgAddList = new ArrayList<ReplayChatMsg>();
    /**
     * Every chat message received so far, in arrival order. Only runnables on messageHandler
     * append to it, so it is changed on the handler's thread alone.
     */
    public List<ReplayChatMsg> allChatMsgList = new ArrayList<ReplayChatMsg>();
    public String offlinePackageUrl = "";

    /**
     * Together with videoHeight, this gives the 16:9 ratio that adjustVideoHeight uses to size the
     * top area.
     */
    public int videoWidth = 320;
    public int videoHeight = 180;
    public int seekProgress;
    /**
     * Seek-bar progress in milliseconds when the user starts dragging. On release it is compared
     * with the new progress to detect a backward drag.
     */
    public int seekStartProgress;
    public boolean isSeeking;
    public String module;
    public String videoTitle;
    public String kejianUrl;
    public String channelNumber;
    public String categoryId;
    public String categoryTitle;
    public String commodityTitle;
    public String commodityId;
    public String memberSystemId;
    public String termId;
    public String unitId;
    public HomeSelectCourse.CourseListBean course;
    public String banxing;
    public RelativeLayout ccGoBuyLayout;
    public TextView banxingText;
    public TextView goBuyText;
    public boolean isBought;
    public boolean isAudition;
    public String courseName;
    public String courseId;

    /**
     * Runs on the StudyLogger timer and reports the watch only when both channelNumber and module
     * are non-empty.
     */
    public TimerTask progressTask = new TimerTask() {

        @Override
        public void run() {
            if (!TextUtils.isEmpty(channelNumber) && !TextUtils.isEmpty(module)) {
                chatHistoryLoader.reportWatchVod(channelNumber, module);
            }
        }
    };

    public boolean chatEnabled = true; // 是否开启回放聊天信息
    public boolean chatVisible = true;
    public boolean isCcVideoShown = true;
    /**
     * Time in milliseconds of the last unanswered click on the ppt/video switch. The swap happens
     * only when a second click comes within 1000 ms of it.
     */
    public long lastSwitchTime = 0;
    /**
     * True while the video sits in videoContainer and the doc view in pptContainer. The layout
     * methods and the switch button flip it.
     */
    public boolean isVideoPrimary = true; // 当前是否是video模式

    public boolean isLoaded = false;
    public boolean isChatLoaded = true;
    public LiveParametersV2 liveParameters;
    public LiveParametersV2.ParametersBean parametersBean;
    public boolean isWifi;
    public boolean isShareEnabled = true;
    public boolean isScreenLocked;
    public boolean isListen;
    /**
     * Latest playback position in whole seconds, written by updateProgress. MSG_REPORT_LIVE
     * reports nothing while it is below 1.
     */
    public long lastSecond = 0;
    /**
     * Follows onPlayStateChange: true only in the PLAYING state. It gates the periodic position
     * report.
     */
    public boolean isPlaying = true;
    public CountdownTimer handOutLoader;
    /**
     * Last watched position in seconds. initPlayer multiplies it by 1000, because the player and
     * the replay object take milliseconds.
     */
    public int savedPosition = 0;
    public int lastPosition = 0;
    /**
     * The handler codes must all differ, because handleOtherMessage dispatches on msg.what alone.
     */
    public final int MSG_START_REFRESH_PROGRESS = 1;
    private static final int MSG_PLAYBACK_COMPLETION = 1000;
    private static final int MSG_GET_LAST_POSITION = 4882;
    private static final int MSG_REPORT_LIVE = 2748;
    private static final int MSG_ENABLE_CHATROOM = 4886;

    /**
     * The timer thread only posts MSG_REPORT_LIVE. The report itself then runs in
     * handleOtherMessage on the handler's thread.
     */
    public TimerTask shareTimerTask = new TimerTask() {

        @Override
        public void run() {
            messageHandler.obtainMessage(MSG_REPORT_LIVE).sendToTarget();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display on for as long as this window is shown during playback.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_ccreplay_chat_room);
        // Must come before requestLastPosition, which puts module, courseId and channelNumber into
        // the request.
        parseIntent(getIntent());
        chatHelper = new PlayPositionReporter(this);
        chatHelper.setEnabled(true);
        chatHelper.startTimer(shareTimerTask);
        // The views are not built here. initViews runs only when the response or error handler
        // posts MSG_GET_LAST_POSITION.
        requestLastPosition();
    }

    /**
     * isWifi becomes true only when an active network exists and it is Wi-Fi. No network at all
     * counts as not Wi-Fi.
     */
    public final void refreshNetworkState() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            isWifi = true;
        } else {
            isWifi = false;
        }
    }

    public final void requestLastPosition() {
        // Holds at most four entries. The "code" entry is added only when a channel number is
        // known.
        HashMap<String, String> param = new HashMap<>(6);
        param.put("uid", App.loadAccount(context).getUid());
        param.put("type", module);
        param.put("courseid", courseId);
        if (!TextUtils.isEmpty(channelNumber)) {
            param.put("code", channelNumber);
        }
        VolleyHttpUtil.sendPostRequest(context, className, App.baseUrl + "/live/getlastplayposition",
                "【直播】获取用户观看最后的位置", param, response -> onLastPositionLoaded(response), volleyError -> onLastPositionError(volleyError));
    }

    /**
     * Parses the last-position reply. Both values are reset first, so an error code or a parse
     * failure leaves lastPosition at 0 instead of an older value.
     */
    private void onLastPositionLoaded(String response) {
        try {
            JSONObject object = new JSONObject(response);
            int errcode = object.optInt("errcode");
            String errmsg = object.optString("errmsg");
            lastPosition = 0;
            unitId = "";
            if (errcode == 0) {
                lastPosition = object.optInt("lastposition");
                unitId = object.optString("unitid");
            } else {
                AppLog.logError(context.getClass().getSimpleName(), "-----getLastPlayPosition 错误信息：" + errmsg + "-------");
            }
        } catch (Exception e) {
            Toast.makeText(context, R.string.unknown_error, Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
        // Always sent, even after an error code or a parse failure, so the views are still built;
        // lastPosition then stays 0 and playback starts from the beginning. A network error sends
        // it too.
        messageHandler.sendEmptyMessage(MSG_GET_LAST_POSITION);
    }

    /**
     * A network failure shows a toast but still posts MSG_GET_LAST_POSITION, so the screen is
     * built with lastPosition unchanged.
     */
    private void onLastPositionError(VolleyError volleyError) {
        Toast.makeText(context, R.string.network_error, Toast.LENGTH_SHORT).show();
        messageHandler.sendEmptyMessage(MSG_GET_LAST_POSITION);
    }

    @Override
    public void handleOtherMessage(Message msg) {
        super.handleOtherMessage(msg);
        switch (msg.what) {
            // Shows the text carried in msg.obj, closes every activity through App and then ends
            // the process.
            case MSG_PLAYBACK_COMPLETION:
                String errorMsg = String.valueOf(msg.obj);
                showErrorMessage(errorMsg);
                App.finishAllActivities();
                AppKiller.killApp();
                break;
            case MSG_START_REFRESH_PROGRESS:
                // The loading dialog stays up until playerEvent.onPrepared dismisses it.
                showDialogWithMessage("正在加载视频...", true);
                replayHelper.start(context);
                break;
            case MSG_GET_LAST_POSITION:
                // Copies the fetched position before initViews, because initPlayer reads
                // savedPosition while the views are being built.
                savedPosition = lastPosition;
                initViews();
                break;
            case MSG_REPORT_LIVE:
                // Skips the report when channel or module is empty, before the first full second
                // is reached, or while paused. For example, with lastSecond at 0 just after start,
                // nothing is sent.
                if (TextUtils.isEmpty(channelNumber) || TextUtils.isEmpty(module) || lastSecond < 1 || !isPlaying) {
                    return;
                }
                setResult(RESULT_OK);
                // Any exception from building or sending the report, for example a null
                // liveParameters or course, is only printed, so the timer keeps running.
                try {
                    chatHelper.reportLivePosition(channelNumber, String.valueOf(lastSecond), module, liveParameters.getLivetype(), videoTitle, course.getId(), termId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case MSG_ENABLE_CHATROOM:
                // msg.obj must be a Boolean. Any other type fails the cast here.
                chatVisible = (boolean) msg.obj;
                break;
            default:
                break;
        }
    }

    @Override
    public String[] getShareData() {
        String[] shareInfo;
        try {
            if (TextUtils.equals(module, "26")) {
                // This local shadows the field and reads the "categoryname" extra, not the
                // "categorytitle" extra stored by parseIntent. When that extra is absent, it falls
                // back to the exam title of the app-wide course selection.
                String categoryTitle = getIntent().getStringExtra("categoryname");
                if (categoryTitle == null) {
                    categoryTitle = App.getInstance().homeSelectCourse.getExamTitle();
                }
                // Course title, video title and category are passed through Uri.encode so that
                // spaces and non-ASCII text stay valid in the query string.
                String liveListUrl = "http://www.exam-portal.example/live/h5liveDetailsView?cid=" + course.getId() + "&channelnumber=" + channelNumber
                        + "&roomid=" + liveParameters.getTalkroomid() + "&coursename=" + Uri.encode(course.getTitle())
                        + "&livetitle=" + Uri.encode(videoTitle) + "&source=YTK" + "&categoryname=" + Uri.encode(categoryTitle);
                String title = "直播回放|" + categoryTitle + "《" + course.getTitle() + "》";
                String content = "针对零基础学员的直播课程，互动式教学，真人在线直播。";
                shareInfo = new String[]{liveListUrl, title, this.videoTitle, content, String.valueOf(R.mipmap.applog)};
            } else {
                String chatRoomUrl = "http://www.exam-portal.example/weixin/chatroom?roomid=" + liveParameters.getTalkroomid() + "&channelnumber=" + channelNumber + "&url=&title=" + Uri.encode(this.videoTitle);
                String title = "直播回放-" + this.videoTitle;
                String content = "针对零基础学员的直播课程，互动式教学，真人在线直播。";
                shareInfo = new String[]{chatRoomUrl, title, content, String.valueOf(R.mipmap.applog)};
            }
            return shareInfo;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onPlayingChanged(boolean isWifi) {
        // Stores the flag it is given directly into isWifi.
        this.isWifi = isWifi;
    }

    @Override
    public void onRequestPermissions() {
        PermissionUtil.setStatusBarLightMode(this, false);
        PermissionUtil.setTransparentStatusBar(this);
    }

    @Override
    public void setLayoutForScreen(boolean isDataFullscreen, boolean isPicFullscreen) {
        isVideoPrimary = isPicFullscreen;
        fullscreenContainer.removeAllViews();
        pptContainer.removeAllViews();
        videoContainer.removeAllViews();
        if (isDataFullscreen) {
            if (isPicFullscreen) {
                pptContainer.addView(docView);
                fullscreenContainer.addView(textureView);
            } else {
                fullscreenContainer.addView(docView);
                pptContainer.addView(textureView);
            }
            fullscreenContainer.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.GONE);
            appStatusView.setVisibility(View.GONE);
        } else {
            if (isPicFullscreen) {
                pptContainer.addView(docView);
                videoContainer.addView(textureView);
                closeCcVideoButton.setVisibility(View.VISIBLE);
            } else {
                videoContainer.addView(docView);
                pptContainer.addView(textureView);
                // Shows the small window again, which the close button may have hidden, because in
                // this layout it holds the video.
                ccVideoLayout.setVisibility(View.VISIBLE);
                closeCcVideoButton.setVisibility(View.GONE);
            }
            fullscreenContainer.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.VISIBLE);
            appStatusView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onLockChanged(boolean isLocked) {
        isScreenLocked = isLocked;
    }

    @Override
    public void onDownloadClicked(boolean isMobileNetwork) {
        // These defaults overwrite the fields themselves, so later downloads from this screen
        // reuse the placeholders.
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
        refreshNetworkState();
        SingleDownloadHelper.checkAndDownloadVideo((BaseApiActivity) context, isMobileNetwork, offlinePackageUrl, categoryTitle, categoryId, course.getTitle(), course.getId(),
                commodityTitle, memberSystemId, "直播课程", "26", videoTitle, "1", "", "", recordId, true, true);
    }

    @Override
    public void layoutVideo(boolean isPicFullscreen, boolean isFullscreen) {
        isVideoPrimary = isPicFullscreen;
        fullscreenContainer.removeAllViews();
        pptContainer.removeAllViews();
        videoContainer.removeAllViews();
        if (isPicFullscreen) {
            if (isFullscreen) {
                pptContainer.addView(docView);
                fullscreenContainer.addView(textureView);
                fullscreenContainer.setVisibility(View.VISIBLE);
            } else {
                pptContainer.addView(docView);
                videoContainer.addView(textureView);
                isCcVideoShown = true;
                closeCcVideoButton.setVisibility(View.VISIBLE);
                fullscreenContainer.setVisibility(View.GONE);
            }
        } else {
            if (isFullscreen) {
                fullscreenContainer.addView(docView);
                pptContainer.addView(textureView);
                fullscreenContainer.setVisibility(View.VISIBLE);
            } else {
                videoContainer.addView(docView);
                pptContainer.addView(textureView);
                closeCcVideoButton.setVisibility(View.GONE);
                fullscreenContainer.setVisibility(View.GONE);
            }
        }
    }

    //对时间int类型的进行处理
    public final String formatTime(int time) {
        // Splits seconds into hours, minutes and seconds. For example, 3725 gives "01:02:05".
        // Hours are not capped, so 360000 seconds gives "100:00:00".
        String hoursStr = String.format("%02d", time / 3600);
        String minutesStr = String.format("%02d", (time % 3600) / 60);
        String secondsStr = String.format("%02d", (time % 3600) % 60);
        return hoursStr + ":" + minutesStr + ":" + secondsStr;
    }

    /**
     * Copies the launch extras into fields and builds the course. An empty courseId takes the
     * app's first course. Otherwise a new course is made, titled by courseName or a default
     * chat-room title.
     */
    public final void parseIntent(Intent intent) {
        this.courseId = intent.getStringExtra("courseId");
        this.courseName = intent.getStringExtra("courseName");
        this.module = intent.getStringExtra("module");
        this.banxing = intent.getStringExtra("banxing");
        this.commodityId = intent.getStringExtra("commodityId");
        this.isBought = intent.getBooleanExtra("isBuy", false);
        this.isAudition = intent.getBooleanExtra("audition", false);
        channelNumber = intent.getStringExtra("channelnumber");
        module = intent.getStringExtra("module");
        videoTitle = intent.getStringExtra("videoTitle");
        categoryTitle = intent.getStringExtra("categorytitle");
        categoryId = intent.getStringExtra("categoryId");
        commodityTitle = intent.getStringExtra("commoditytitle");
        memberSystemId = intent.getStringExtra("memberSystemid");
        termId = intent.getStringExtra("termId");
        kejianUrl = intent.getStringExtra("kejian");
        isShareEnabled = intent.getBooleanExtra("isShare", true);
        isListen = intent.getBooleanExtra("islisten", false);
        if (TextUtils.isEmpty(courseId)) {
            course = App.getInstance().firstCourse;
        } else {
            course = new HomeSelectCourse.CourseListBean();
            course.setId(courseId);
            if (TextUtils.isEmpty(courseName)) {
                course.setTitle("聊天室");
            } else {
                course.setTitle(courseName);
            }
        }
        String liveParameterStr = intent.getStringExtra("liveParameters");
        // Gson returns null for a missing extra. Then the room, user and record ids keep their
        // empty defaults, and initViews shows the "being edited" toast instead of starting the
        // player.
        liveParameters = new Gson().fromJson(liveParameterStr, LiveParametersV2.class);
        if (this.liveParameters != null) {
            this.parametersBean = this.liveParameters.getParameters();
            // The top-level live parameters fill in the courseware URL and video title only when
            // the intent did not supply them.
            if (TextUtils.isEmpty(kejianUrl)) {
                kejianUrl = liveParameters.getKejian();
            }
            if (TextUtils.isEmpty(videoTitle)) {
                videoTitle = liveParameters.getTitle();
            }
            roomId = parametersBean.getRoomid();
            userId = parametersBean.getCc_userid();
            recordId = parametersBean.getRecordId();
            studentCode = parametersBean.getStudentcode();
            offlinePackageUrl = parametersBean.getHttpsOfflinePackageUrl();
            // No handout timer exists for module "25". onResume starts it only for module "26".
            if (!"25".equals(module)) {
                handOutLoader = new CountdownTimer(this, module, this.course);
                handOutLoader.setCourse(this.course);
            }
        }
    }

    // 登录直播回放
    public final void loginReplay() {
        // The viewer token sent to the replay service is the student code from the live
        // parameters, and the viewer name comes from the logged-in account.
        ReplayLoginInfo loginInfo = new ReplayLoginInfo();
        loginInfo.setUserId(userId);
        loginInfo.setRoomId(roomId);
        loginInfo.setRecordId(recordId);
        loginInfo.setViewerName(App.loadAccount(context).getNickname());
        loginInfo.setViewerToken(studentCode);
        // On success, the callback only posts MSG_START_REFRESH_PROGRESS, so the dialog and
        // replayHelper.start run through the activity's handler.
        DWLiveReplay.getInstance().startLogin(loginInfo, new DWLiveReplayLoginListener() {

            @Override
            public void onLogin(TemplateInfo templateInfo, Marquee marquee) {
                // 登录成功后开始加载视频
                messageHandler.sendEmptyMessage(MSG_START_REFRESH_PROGRESS);
            }

            @Override
            public void onException(DWLiveException exception) {
                // A failed login offers only one way out: any button on the dialog finishes the
                // activity.
                showConfirmDialog("进入直播回放失败，\n请退出重新尝试进入", new BaseDialog.ButtonCallback() {
                    @Override
                    public void onButtonClick(int btnid, View v) {
                        finish();
                    }
                });
            }
        });
    }

    /**
     * The order matters here. topLayout must be found before adjustVideoHeight resizes it, and the
     * containers and media controller must be found before initPlayer uses them.
     */
    public final void initViews() {
        mediaController = (CCReplayMediaController) findViewById(R.id.videocontroller);
        appStatusView = findViewById(R.id.appstatus);
        topLayout = findViewById(R.id.toplayout);
        showChatLayout = findViewById(R.id.show_chat_layout);
        pptContainer = (FrameLayout) findViewById(R.id.pptframelayout);
        fullscreenContainer = (FrameLayout) findViewById(R.id.fullscreenframelayout);
        videoContainer = (FrameLayout) findViewById(R.id.videoframelayout);
        bottomLayout = findViewById(R.id.bottomlayout);
        ccVideoLayout = findViewById(R.id.cc_video_layout);
        closeCcVideoButton = (ImageButton) findViewById(R.id.close_cc_video);

        chatListView = (ListView) findViewById(R.id.listview);
        chatRoomTab = (TextView) findViewById(R.id.text_chatroom);
        handOutsTab = (TextView) findViewById(R.id.text_handouts);
        chatRoomFrame = (FrameLayout) findViewById(R.id.chatroom_frame);
        handOutsTab.setOnClickListener(this);
        chatRoomTab.setOnClickListener(this);
        findViewById(R.id.btn_referm).setOnClickListener(this);
        closeCcVideoButton.setOnClickListener(this);
        actChatRoomText = (TextView) findViewById(R.id.text_act_chat_room);
        actChatRoomText.setOnClickListener(this);
        adjustVideoHeight(); // 获取屏幕宽度设置白板、视频尺寸
        // The player and the login both need a room id and a record id. Without them, no player is
        // created and replayPlayer stays null, which the play/pause and seek handlers check.
        if (!TextUtils.isEmpty(roomId) && !TextUtils.isEmpty(recordId)) {
            initPlayer();
            loginReplay();
        } else {
            CustomToast.makeToast(this, "视频剪辑中，稍后再试!", Toast.LENGTH_LONG).show();
        }
        emptyChatView = (EmojiconTextView) findViewById(R.id.listView_act_chat_room_emtpy);
        emptyChatView.setText("聊天室暂无消息" + AppConfigs.EMOJI_LIST[5].getEmoji());
        chatListView.setEmptyView(emptyChatView);
        mediaController.playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // tapCount alternates between 0 and 1. The first tap pauses and the next one
                // resumes.
                if (mediaController.tapCount == 0) {
                    pausePlayback();
                    mediaController.tapCount = 1;
                } else if (mediaController.tapCount == 1) {
                    resumePlayback();
                    mediaController.tapCount = 0;
                    if (chatPaused) {
                        loadChatHistory();
                        chatPaused = false;
                    }
                }
            }
        });
        mediaController.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                isSeeking = false;
                // Progress is in milliseconds, the same unit as the seek bar's max set in
                // onPrepared.
                if (replayPlayer != null) {
                    int progress = seekBar.getProgress();
                    seekProgress = progress;
                    replayPlayer.seekTo(progress);
                }
                // A backward drag, for example from 60000 to 10000 ms, sets replaySeconds to 10
                // and chatIndex to 0 and clears the list. The next chatRunnable tick then takes
                // its forward branch from index 0 and re-adds the messages up to the new second. A
                // forward drag keeps the list, and the messages up to the new position are
                // appended later.
                if (seekBar.getProgress() - seekStartProgress < 0) {
                    replaySeconds = seekBar.getProgress() / 1000;
                    chatIndex = 0;
                    messageHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            chatAdapter.clear();
                        }
                    });
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                isSeeking = true;
                seekStartProgress = seekBar.getProgress();
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }
        });
        chatAdapter = new ChatMessageAdapter(context);
        chatListView.setAdapter(chatAdapter);
        chatListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Auto-scroll stays on only while the last row is visible in a non-empty list, so
                // scrolling up to read older messages stops the jump to the bottom.
                if ((firstVisibleItem + visibleItemCount == totalItemCount) && totalItemCount > 0) {
                    autoScrollChat = true;
                } else {
                    autoScrollChat = false;
                }
            }
        });
        findViewById(R.id.changepptvideo).setOnClickListener(this);
        ccGoBuyLayout = (RelativeLayout) findViewById(R.id.cc_chatroom_go_buy_Rl);
        banxingText = (TextView) findViewById(R.id.cc_chatroom_banxing_tv);
        goBuyText = (TextView) findViewById(R.id.cc_chatroom_go_buy_tv);
        banxingText.setText(banxing);
        goBuyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, CourseCatalogueActivity.class)
                        .putExtra("commodityId", commodityId)
                        .putExtra("courseId", courseId));
            }
        });
        // The buy bar replaces the chat input only for an audition that is not bought and has a
        // class type. Outside auditions, both keep their layout defaults.
        if (isAudition) {
            if (isBought || TextUtils.isEmpty(banxing)) {
                findViewById(R.id.cc_chat_input_box_ll).setVisibility(View.VISIBLE);
                ccGoBuyLayout.setVisibility(View.GONE);
            } else {
                findViewById(R.id.cc_chat_input_box_ll).setVisibility(View.GONE);
                ccGoBuyLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    // 初始化播放器
    public final void initPlayer() {
        textureView = (TextureView) findViewById(R.id.textureview);
        pptContainer = (FrameLayout) findViewById(R.id.pptframelayout);
        replayHelper = ReplayHelper.getInstance();
        // set doc view scale type
        docView = new DocView(context);
        docView.setScrollable(false);
        docView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        docView.setDocScaleType(DocView.ScaleType.FIT_XY);
        replayPlayer = new DWReplayPlayer(context);
        // The saved position is in seconds, but the player and the replay take milliseconds. For
        // example, 95 becomes 95000.
        replayPlayer.setLastPosition(savedPosition * 1000);
        liveReplay = DWLiveReplay.getInstance();
        liveReplay.setLastPosition(savedPosition * 1000);
        // The listener is set before textureView is added to its container, so the first
        // onSurfaceTextureAvailable reaches it and hands the surface to the player.
        textureView.setSurfaceTextureListener(surfaceListener);
        replayPlayer.setPlayerEvent(playerEvent);
        videoContainer.removeAllViews();
        videoContainer.addView(textureView);
        replayHelper.setLiveReplay(liveReplay);
        replayHelper.setPlayer(replayPlayer);
        replayHelper.setDocView(docView);
        replayHelper.setListener(this);
        // This starting placement matches isVideoPrimary's initial value of true.
        pptContainer.addView(docView);
        mediaController.setParentLayout(topLayout);
        mediaController.setCCReplayControllerListener(this);
        mediaController.setDWLiveReplay(liveReplay);
        mediaController.setPlayer(replayPlayer);
        mediaController.setTitle(videoTitle);
        mediaController.setVodId(recordId);
        mediaController.setSeekListener(this);
        mediaController.hideControls();
        // 隐藏下载按钮
        if (isListen) {
            mediaController.setDownbtnvisibility(View.GONE);
        }
        // Creates the StudyLogger and starts its timer only once, even if initPlayer runs again.
        if (chatHistoryLoader == null) {
            chatHistoryLoader = new StudyLogger(this);
            chatHistoryLoader.setCourse(course);
            chatHistoryLoader.startTimer(progressTask);
        }

    }

    /**
     * Messages arrive from the replay helper on its own thread; they are copied there, then
     * appended to the full list and rendered on the main-thread handler.
     */
    @Override
    public void onChatMessages(TreeSet<ReplayChatMsg> messageArr) {
        ReplayChatMsg msg;
        // The SDK's set is copied into a new list first, so the runnable that runs later on the
        // handler appends a stable snapshot.
        final List<ReplayChatMsg> received = new ArrayList<ReplayChatMsg>();
        Iterator iterator = messageArr.iterator();
        while (iterator.hasNext()) {
            msg = (ReplayChatMsg) iterator.next();
            received.add(msg);
        }
        messageHandler.post(new Runnable() {
            @Override
            public void run() {
                allChatMsgList.addAll(received);
            }
        });
        // Posted after the append runnable, so this pass of chatRunnable already sees the new
        // batch. chatRunnable keeps rescheduling itself every two seconds.
        messageHandler.post(chatRunnable);
    }

    public final void loadChatHistory() {
        // Asks the replay helper for chat messages starting at time 0.
        replayHelper.requestChatMessages(0L, false);
    }

    public void pausePlayback() {
        if (replayPlayer != null) {
            replayPlayer.pause();
            mediaController.playPauseButton.setImageResource(R.mipmap.zhanshi_icon_play);
        }
    }

    public void resumePlayback() {
        // Only resumes a player that exists and is not already playing, so a repeated tap has no
        // effect.
        if (replayPlayer != null && (!replayPlayer.isPlaying())) {
            replayPlayer.resume();
            mediaController.playPauseButton.setImageResource(R.drawable.zhanshi_icon_pause);
        }
    }

    @Override
    public void onBackPressed() {
        // 在屏幕锁定情况下，屏蔽返回键
        if (isScreenLocked) {
            return;
        }
        if (replayPlayer != null && mediaController.isFullscreen()) {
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
            // The first click only records the time. A click within 1000 ms swaps the views. For
            // example, clicks at 0 and 600 ms swap, and a click at 1700 ms only records again. A
            // swap does not update lastSwitchTime, so a third click at 900 ms would swap back.
            case R.id.changepptvideo: // 切换ppt和video.
                // 1秒内第二次点击才切换
                if (System.currentTimeMillis() - lastSwitchTime > 1000) {
                    lastSwitchTime = System.currentTimeMillis();
                    break;
                }
                if (docView == null) {
                    break;
                }
                fullscreenContainer.removeAllViews();
                pptContainer.removeAllViews();
                videoContainer.removeAllViews();
                if (isVideoPrimary) {
                    videoContainer.addView(docView);
                    pptContainer.addView(textureView);
                    ccVideoLayout.setVisibility(View.VISIBLE);
                    closeCcVideoButton.setVisibility(View.GONE);
                    // Tells the controller whether the video is currently in the main container.
                    mediaController.setisclicks(false);
                    isVideoPrimary = false;
                } else {
                    pptContainer.addView(docView);
                    videoContainer.addView(textureView);
                    closeCcVideoButton.setVisibility(View.VISIBLE);
                    mediaController.setisclicks(true);
                    isVideoPrimary = true;
                }
                break;
            case R.id.close_cc_video:
                // Hides the small window. Only the layout methods and the switch button show it
                // again.
                isCcVideoShown = false;
                ccVideoLayout.setVisibility(View.GONE);
                break;
            case R.id.text_handouts:
                chatRoomTab.setTextColor(getResources().getColor(R.color.gb3b3b3));
                handOutsTab.setTextColor(getResources().getColor(R.color.theme_bar_title));
                showChatLayout.setVisibility(View.GONE);
                chatRoomFrame.setVisibility(View.VISIBLE);
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                // The handout fragment is added once, with the channel, title and courseware URL.
                // Later taps only show it again, and the chat tab hides its frame instead of
                // removing it.
                if (handOutFragment == null) {
                    handOutFragment = new HandOutFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("kpid", channelNumber);
                    bundle.putString("title", videoTitle);
                    bundle.putString("kejianurl", kejianUrl);
                    bundle.putInt("tag", 10);
                    handOutFragment.setArguments(bundle);
                    transaction.add(R.id.chatroom_frame, handOutFragment);
                } else {
                    transaction.show(handOutFragment);
                }
                transaction.commit();
                break;
            case R.id.text_chatroom:
                chatRoomTab.setTextColor(getResources().getColor(R.color.theme_bar_title));
                handOutsTab.setTextColor(getResources().getColor(R.color.gb3b3b3));
                showChatLayout.setVisibility(View.VISIBLE);
                chatRoomFrame.setVisibility(View.GONE);
                break;
            case R.id.text_act_chat_room:
                CustomToast.makeToast(context, "回放课程不支持留言", Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
    }

    public final void updateProgress(long position) {
        // The bar snaps to whole seconds in milliseconds while the label truncates. For example,
        // 12600 ms puts the bar at 13000 and shows "00:00:12". The bar is left alone while the
        // user drags, so the thumb does not jump under the finger.
        long round = (Math.round(position / 1000.0)) * 1000;
        if (!isSeeking) {
            mediaController.seekBar.setProgress((int) round);
            mediaController.currentTimeText.setText(formatTime((int) position / 1000));
        }
        mediaController.seekPosition = position;
        // lastSecond and seekPosition are updated even during a drag, so position reports keep
        // following the player.
        lastSecond = position / 1000;
    }

    @Override
    public void onSeek(long position) {
        // A seek from the media controller resets the chat sync in any direction. replaySeconds
        // becomes the new second and chatIndex becomes 0, so the next chat tick rebuilds the list
        // from the start.
        replaySeconds = (int) (position / 1000);
        chatIndex = 0;
        messageHandler.post(new Runnable() {
            @Override
            public void run() {
                chatAdapter.clear();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (replayHelper != null) {
            replayHelper.release();
        }
        if (playerSurface != null) {
            playerSurface.release();
        }
        if (surfaceTexture != null) {
            surfaceTexture.release();
        }
        if (handOutLoader != null) {
            handOutLoader.cancel();
        }
        if (chatHistoryLoader != null) {
            chatHistoryLoader.cancelTimer();
        }
        if (chatHelper != null) {
            chatHelper.cancelTask();
        }
        if (messageHandler != null){
            messageHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (chatHistoryLoader != null && chatHistoryLoader.isEnabled()) {
            chatHistoryLoader.setEnabled(false);
        }
        if (handOutLoader != null) {
            handOutLoader.cancel();
        }
        if (chatHelper != null && chatHelper.getEnabled()) {
            chatHelper.setEnabled(false);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        if (chatHistoryLoader != null && !chatHistoryLoader.isEnabled()) {
            chatHistoryLoader.setEnabled(true);
        }
        if (TextUtils.equals(module, "26")) {
            if (handOutLoader != null) {
                handOutLoader.start();
            }
        }
        if (chatHelper != null && !chatHelper.getEnabled()) {
            chatHelper.setEnabled(true);
        }
    }

    @Override
    public void onException(DWLiveException exception) {

    }

    /**
     * Refreshes progress only while the player is in a playback state, but reposts itself every
     * second regardless until onDestroy clears the handler.
     */
    public Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            if (replayPlayer != null && replayPlayer.isInPlaybackState()) {
                refreshProgress();
            }
            messageHandler.postDelayed(progressRunnable,1000);
        }
    };

    /**
     * The first available texture is wrapped in a Surface for the player and kept. Later, when a
     * layout swap re-attaches textureView and a new texture becomes available, the saved one is
     * put back, so the player keeps drawing to the same surface.
     */
    public final TextureView.SurfaceTextureListener surfaceListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            if (surfaceTexture != null) {
                textureView.setSurfaceTexture(surfaceTexture);
            } else {
                surfaceTexture = surface;
                Surface s = new Surface(surface);
                playerSurface = s;
                replayPlayer.setSurface(s);
            }
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            // Returning false keeps the texture alive when the view is detached, which lets it be
            // reused after a swap. It is released in onDestroy instead.
            return false;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {

        }
    };

    public final void refreshProgress() {
        // When playback has stopped within 500 ms of the end, the position snaps to the duration
        // so the bar reaches the end. For example, with a duration of 3600000 and a position of
        // 3599700, the bar and label show 01:00:00.
        if (replayPlayer.isPlaying()) {
            updateProgress(replayPlayer.getCurrentPosition());
            return;
        }
        long diff = replayPlayer.getDuration() - replayPlayer.getCurrentPosition();
        if (diff < 500) {
            updateProgress(replayPlayer.getDuration());
        } else {
            updateProgress(replayPlayer.getCurrentPosition());
        }

    }

    public final PlayerEvent playerEvent = new PlayerEvent() {

        @Override
        public void onPrepared() {
            dismissDialogs();
            // The duration is in milliseconds and becomes the seek bar's max, matching the
            // millisecond progress set by updateProgress and passed to seekTo.
            mediaController.duration = replayPlayer.getDuration();
            mediaController.seekBar.setMax((int) replayPlayer.getDuration());
            mediaController.totalTimeText.setText(formatTime((int) replayPlayer.getDuration() / 1000));
            // Starts the one-second progress loop, which then keeps running until onDestroy.
            messageHandler.post(progressRunnable);
            AppLog.warn("播放状态", "视频已准备好");
        }

        @Override
        public void onCompletion() {
        }

        @Override
        public void onPlayStateChange(DWBasePlayer.State state) {
            // At completion the controls are hidden and the replay-complete view is shown.
            if (state == DWBasePlayer.State.PLAYBACK_COMPLETED) {
                mediaController.controllerLayout.setVisibility(View.GONE);
                mediaController.setReplayCompleteVisibility(View.VISIBLE);
            }
            if (state == DWBasePlayer.State.PLAYING) {
                isPlaying = true;
            } else {
                isPlaying = false;
            }
            AppLog.warn("播放状态", state.toString());
        }

        @Override
        public void onBufferUpdate(int percent) {

        }

        @Override
        public void onBufferSpeed(float speed) {

        }

        @Override
        public void onVideoSizeChanged(int width, int height) {
        }

        @Override
        public void onError(int error, DWLiveException exception) {

        }

        @Override
        public void onSeekComplete() {

        }
    };

    public Runnable chatRunnable = new Runnable() {

        @Override
        public void run() {
            // Chat is synced only while the player is actually playing, but the runnable still
            // reschedules itself at the end.
            if (replayPlayer != null && replayPlayer.isPlaying()) {

                // 回放聊天消息处理 start
                int second = Math.round(replayPlayer.getCurrentPosition() / 1000f); // 毫秒转换成秒
                // A current second below the last synced one means playback jumped backward. The
                // visible list is then rebuilt from every received message up to the current
                // second.
                if (second < replaySeconds) { // 处理拖动从 60->10 满足此条件
                    // 从allMessages取出回放信息按条件添加到listview界面
                    chatMsgAddList.clear();
                    for (ReplayChatMsg msg : allChatMsgList) {
                        if (!TextUtils.isEmpty(String.valueOf(msg.getTime()))) {
                            if (second >= msg.getTime()) {
                                // chatMsgAddList is cleared before this branch refills it, so
                                // only the rebuilt list is handed to setMessages.
                                chatMsgAddList.add(msg);
                            }
                        }
                    }
                    // chatIndex is set to the number of messages shown, so the next forward pass
                    // continues scanning after them.
                    chatIndex = chatMsgAddList.size();
                    replaySeconds = second;
                    if (chatAdapter != null) {
                        chatAdapter.clear();
                        chatAdapter.setMessages(chatMsgAddList);
                    }
                    if (chatAdapter != null && chatAdapter.getCount() > 0 && chatListView != null) {
                        // Selecting the row at the count scrolls the list to its end.
                        chatListView.setSelection(chatAdapter.getCount());
                    }
                } else {
                    // Forward pass: it scans from chatIndex and appends messages whose time has
                    // been reached. For example, with chatIndex at 5, second 30 and message times
                    // 25, 28 and 40, it adds two messages and chatIndex becomes 7.
                    chatMsgAddList.clear();
                    for (int i = chatIndex; i < allChatMsgList.size(); i++) {
                        ReplayChatMsg msg = allChatMsgList.get(i);
                        if (!TextUtils.isEmpty(String.valueOf(msg.getTime()))) {
                            if (msg.getTime() <= second) {
                                chatMsgAddList.add(msg);
                            }
                        }
                    }
                    chatIndex = chatIndex + chatMsgAddList.size();
                    replaySeconds = second;
                    if (chatAdapter != null) {
                        chatAdapter.addMessages(chatMsgAddList);
                    }
                    // The list follows new messages only while the user is already at the bottom.
                    if (autoScrollChat) {
                        if (chatAdapter != null && chatAdapter.getCount() > 0 && chatListView != null) {
                            chatListView.setSelection(chatAdapter.getCount());
                        }
                    }
                }
            }
            // Runs again every 2000 ms, whether or not it did any work on this pass.
            messageHandler.postDelayed(chatRunnable, 2000);
        }
    };

    // 调整视频和白板大小比例
    public final void adjustVideoHeight() {
        // Sizes the top area to the 320:180 ratio of the screen width using integer division. For
        // example, a width of 1080 gives 1080 * 180 / 320 = 607.
        int width = getResources().getDisplayMetrics().widthPixels;
        ViewGroup.LayoutParams lp = topLayout.getLayoutParams();
        lp.height = width * videoHeight / videoWidth;
        topLayout.setLayoutParams(lp);
    }
}
