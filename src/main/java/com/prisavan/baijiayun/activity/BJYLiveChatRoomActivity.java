/*
 * Runs a live class screen that pairs a Baijiayun live room, which shows the slides and the
 * teacher's video, with a Tencent IM group that serves as the chat room, plus server heartbeat and
 * countdown timers. Startup is a chain of callbacks: onCreate reads the intent and start time,
 * then fetches the nickname, which leads to the sign request. A successful sign request both logs
 * into IM and builds the views. Building the views posts message 0, which handleOtherMessage turns
 * into a one-second countdown tick or entry into the live room. IM login success posts message 1,
 * which joins the group, loads history and starts listening for new messages.
 */
package com.prisavan.baijiayun.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baijiayun.livecore.LiveSDK;
import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.context.LPError;
import com.baijiayun.livecore.context.LiveRoom;
import com.baijiayun.livecore.context.OnLiveRoomListener;
import com.baijiayun.livecore.listener.LPLaunchListener;
import com.baijiayun.livecore.models.LPSignEnterRoomModel;
import com.baijiayun.livecore.models.imodels.ILoginConflictModel;
import com.baijiayun.livecore.models.imodels.IMediaModel;
import com.baijiayun.livecore.ppt.PPTView;
import com.baijiayun.livecore.wrapper.LPPlayer;
import com.baijiayun.livecore.wrapper.impl.LPVideoView;
import com.prisavan.App;
import com.prisavan.activities.BaseApiActivity;
import com.prisavan.activities.ModifyNicknameActivity;
import com.prisavan.baijiayun.view.BJYLiveMediaController;
import com.prisavan.bean.Chatlog;
import com.prisavan.bean.HomeSelectCourse;
import com.prisavan.bean.LiveParametersV2;
import com.prisavan.view.EmojiconTextView;
import com.prisavan.fragments.HandOutFragment;
import com.prisavan.loginandregister.ShortMessageLoginActivity;
import com.prisavan.view.MyListView;
import com.google.gson.Gson;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMElem;
import com.tencent.imsdk.TIMFaceElem;
import com.tencent.imsdk.TIMFriendshipManager;
import com.tencent.imsdk.TIMGroupManager;
import com.tencent.imsdk.TIMGroupMemberInfo;
import com.tencent.imsdk.TIMGroupSystemElem;
import com.tencent.imsdk.TIMGroupTipsElem;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMMessageListener;
import com.tencent.imsdk.TIMProfileSystemElem;
import com.tencent.imsdk.TIMTextElem;
import com.tencent.imsdk.TIMUserConfig;
import com.tencent.imsdk.TIMUserProfile;
import com.tencent.imsdk.TIMUserStatusListener;
import com.tencent.imsdk.TIMValueCallBack;

import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import chat.list.TeacherChatAdapter;
import cn.talnono.R;
import app.config.AppConfigs;
import functional.ThrowingConsumer;
import app.livechat.ChatRoomHolder;
import app.network.NetworkChangeReceiver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import app.ui.BaseDialog;
import app.ui.CustomToast;
import app.util.AppKiller;
import app.util.AppLog;
import app.util.CountdownTimer;
import app.util.DialDialog;
import app.util.NetworkUtils2;
import app.util.PrefsStore;
import app.util.StudyLogger;
import app.util.VolleyHttpUtil;

/**
 * 百家云直播聊天
 */
public class BJYLiveChatRoomActivity extends BaseApiActivity implements View.OnClickListener, LPLaunchListener, OnLiveRoomListener, TIMMessageListener, BJYLiveMediaController.OnScaleChangeListener,
        BJYLiveMediaController.OnPPPTandVideoListener, BJYLiveMediaController.ShareInfoProvider, NetworkChangeReceiver.NetworkListener {
    /**
     * These view fields stay null until initViews runs. initViews is called only from the success
     * branch of requestBjySign, so code that can run before the first sign arrives must not touch
     * them.
     */
    View appStatusView;
    View topLayout;
    View showChatLayout;
    FrameLayout pptFrame;
    FrameLayout videoFrame;
    FrameLayout fullscreenFrame;
    View bottomLayout;
    public View videoLayout;
    ImageButton closeVideoButton;
    MyListView messageList;
    TextView chatRoomTab;
    TextView handoutsTab;
    FrameLayout chatroomFrame;
    TextView actChatRoomText;
    EmojiconTextView emptyChatText;

    private BJYLiveMediaController mediaController;
    private LPVideoView videoView;
    /**
     * Created in initPptAndVideo only after a teacher is seen publishing. Until then both are
     * null, which is why the swap button checks them before moving views between frames.
     */
    private PPTView pptView;
    /**
     * Set first by enterLiveRoom from LiveSDK.enterRoom and set again by bindLiveRoom when the
     * launch succeeds. Rejoin paths call quitRoom on the current value before entering again.
     */
    private LiveRoom liveRoom;
    private LPPlayer livePlayer;
    private HandOutFragment handOutFragment;
    /**
     * Delivers onNetworkChanged callbacks to this activity. releaseChatHelper unregisters it in
     * onDestroy, and it stays null if its constructor throws.
     */
    private NetworkChangeReceiver chatHelper;
    private PrefsStore recentEmojiPrefs;

    /**
     * Public and static, so it outlives this activity and can be read from other classes. This
     * class only appends to it, from history loading and from live messages of ordinary senders.
     */
    public static List<TIMMessage> chatMessages = new ArrayList<>();
    /**
     * Written by the list's scroll listener, which sets it true only while the last row is
     * visible, and read by scrollToBottomTask. New rows therefore pull the list down only when the
     * user has not scrolled up.
     */
    public static boolean autoScrollToBottom = true;
    private TeacherChatAdapter chatAdapter;
    private TIMConversation chatConversation;

    private LiveParametersV2 liveParameters;

    /**
     * Milliseconds from now until the scheduled start. startLiveOrJoin treats any value above 1000
     * as not started yet, and anything else as live, including negative values after the start.
     */
    private long countdownMillis;

    /**
     * bjySign is null until a sign request succeeds. Every path that enters the live room checks
     * it and requests a sign first when it is not yet stored.
     */
    private String moduleId, channelNumber, liveTitle, courseId, courseName, coursewareUrl, bjySign;

    private HomeSelectCourse.CourseListBean courseItem;

    /**
     * Built only when the module id is not "25". It is started when built and again in onResume
     * for module "26", and it is cancelled on pause, at class end and in onDestroy.
     */
    private CountdownTimer streamHelper;
    /**
     * Holds the preview heartbeat running pollTimer in preview mode, and is replaced by one
     * running loginTimer once the class is live. onPause and onResume switch it off and on through
     * setEnabled.
     */
    private StudyLogger heartbeatHelper;
    private LiveParametersV2.ParametersBean parametersBean;

    /**
     * Aspect ratio of the top area. updateVideoHeight scales the screen width by videoHeight over
     * videoWidth, so only the ratio of these two values matters.
     */
    private int videoWidth = 320, videoHeight = 180;
    private Date startDate = null;
    /**
     * errorCode is filled by requestLiveParams and picks the dialog in handler case 8.
     * reconnectCount counts IM login retries and is only ever increased.
     */
    private int errorCode, reconnectCount = 0;
    String errorMessage, nickname;

    /**
     * Sent both to the sign endpoint and in the room entry model. exitLiveRoom and bindLiveRoom
     * check the room's current user type rather than this field.
     */
    private LPConstants.LPUserType userType = LPConstants.LPUserType.Student;

    private boolean livePreview;

    /**
     * Both TimerTasks report to heartbeatHelper only when the channel number and module id are
     * non-empty, so a timer that runs before those are known simply skips that run.
     */
    TimerTask loginTimer = new TimerTask() {
        public void run() {
            if (!TextUtils.isEmpty(channelNumber) && !TextUtils.isEmpty(moduleId)) {
                heartbeatHelper.reportWatchVod(channelNumber, moduleId);
            }
        }
    };
    /**
     * Preview-mode report, started from onCreate when isLivePreview is set. It is replaced when
     * startLiveOrJoin finds the class live.
     */
    TimerTask pollTimer = new TimerTask() {
        public void run() {
            if (!TextUtils.isEmpty(channelNumber) && !TextUtils.isEmpty(moduleId)) {
                heartbeatHelper.reportLivePreview(channelNumber, moduleId);
            }
        }
    };

    /**
     * isLiving gates rejoining in onNetworkChanged. messageFlag is set from handler message 4886,
     * and videoVisible becomes false when the small video window is closed.
     */
    public boolean isLiving = false,
            chatEnabled = true,
            messageFlag = false,
            videoVisible = true;

    private long lastSwitchTime = 0;
    /**
     * pptOnMainScreen is true while the slides sit in pptFrame and the video in videoFrame.
     * onScaleChanged, onScreenCutChanged and the swap button each set it to match the layout they
     * build.
     */
    public boolean pptOnMainScreen = true,
            fullscreenFlag = false, keepAliveOnPause = false;

    // 当前发言老师的用户id
    private String currentPublisherId = "";

    /**
     * speakerRole becomes 1 once a teacher publisher is seen and returns to 0 at class end.
     * activeSpeakerCount only rises from 0 to 1, so initPptAndVideo runs at most once per
     * activity.
     */
    private int speakerRole = 0, activeSpeakerCount = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display awake for the whole class.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_bjy_live_chat_room);
        // Publishes this instance through a static holder. onDestroy clears it only if it still
        // points here, so an older instance never unsets a newer one.
        ChatRoomHolder.activity = this;
        // The environment prefix is set before any room entry, so every later enterRoom call uses
        // it.
        LiveSDK.customEnvironmentPrefix = getString(R.string.BJYhost);

        LPConstants.DEFAULT_BITMAP_HEIGHT = LPConstants.DEFAULT_BITMAP_WIDTH;
        ((TextView) findViewById(R.id.id_tv_list_tip)).setText("欢迎来到" + this.getResources().getString(R.string.app_name) + "直播课堂，欢迎大家在聊天区跟老师互动交流，但是直播间严禁发送与课程学习无关的信息，请大家共同遵守。");
        // liveParameters stays null when the extra is absent or empty. startLiveOrJoin then
        // returns early, but readIntentExtras and parseStartTime read from it, so setup expects
        // this extra.
        if (getIntent().getStringExtra("liveParameters") != null &&
                !getIntent().getStringExtra("liveParameters").isEmpty()) {
            liveParameters = new Gson().fromJson(getIntent().getStringExtra("liveParameters"), LiveParametersV2.class);
        }
        // Without a network, checkNetwork shows a dialog and none of the setup below runs. The
        // dialog either opens the system settings or finishes the activity.
        if (checkNetwork()) {
            // Starting with reconnecting set to true means the first "connected" network event
            // does not cause a rejoin. Only a lost connection or launch error -1 clears it.
            reconnecting = true;
            //读取intent传参
            readIntentExtras(getIntent());
            //设置开播时间
            parseStartTime();
            //初始化聊天室昵称
            requestNickname();
            //试看视频 心跳接口
            if (livePreview && heartbeatHelper == null) {
                // In preview mode the heartbeat starts right away with pollTimer, before any live
                // state is known. startLiveOrJoin cancels it and starts a loginTimer heartbeat
                // once the class is live.
                heartbeatHelper = new StudyLogger(this);
                heartbeatHelper.setEnabled(true);
                heartbeatHelper.setCourse(courseItem);
                heartbeatHelper.startTimer(pollTimer);
            }
            // The network listener is set up last, after the startup requests have been sent.
            initChatHelper();
        }
    }

    /**
     * 获取参数
     */
    private void readIntentExtras(Intent intent) {
        // Defaults to false when the extra is absent.
        livePreview = intent.getBooleanExtra("isLivePreview", false);//试看视频 标志
        // liveParameters must be non-null here. parametersBean supplies room_id and bjy_uid for
        // the sign request and room entry, and requestLiveParams can create or refresh it later.
        parametersBean = liveParameters.getParameters();
        courseId = intent.getStringExtra("courseId");
        courseName = intent.getStringExtra("courseName");
        // With no courseId, the first course of the saved category is used. Otherwise a bean is
        // built from the id, and its title falls back to "直播聊天室" when no course name was passed.
        if (TextUtils.isEmpty(courseId)) {
            courseItem = App.loadSelectedCategory().firstCourse;
        } else {
            courseItem = new HomeSelectCourse.CourseListBean();
            courseItem.setId(courseId);
            if (TextUtils.isEmpty(courseName)) {
                courseItem.setTitle("直播聊天室");
            } else {
                courseItem.setTitle(courseName);
            }
        }
        coursewareUrl = liveParameters.getKejian();
        liveTitle = liveParameters.getTitle();
        moduleId = intent.getStringExtra("module");
        // Module "25" gets no CountdownTimer. Any other value starts one at once, including an
        // absent module extra.
        if (!"25".equals(moduleId)) {
            streamHelper = new CountdownTimer(this, moduleId, courseItem);
            streamHelper.start();
        }
        channelNumber = intent.getStringExtra("channelnumber");
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        appStatusView = findViewById(R.id.appstatus);
        topLayout = findViewById(R.id.toplayout);
        showChatLayout = findViewById(R.id.show_chat_layout);
        pptFrame = (FrameLayout) findViewById(R.id.pptframelayout);
        videoFrame = (FrameLayout) findViewById(R.id.videoframelayout);
        fullscreenFrame = (FrameLayout) findViewById(R.id.fullscreenframelayout);
        bottomLayout = findViewById(R.id.bottomlayout);
        videoLayout = findViewById(R.id.baijiayun_video_layout);
        closeVideoButton = (ImageButton) findViewById(R.id.close_baijiayun_video);
        messageList = (MyListView) findViewById(R.id.listview);
        chatRoomTab = (TextView) findViewById(R.id.text_chatroom);
        handoutsTab = (TextView) findViewById(R.id.text_handouts);
        chatroomFrame = (FrameLayout) findViewById(R.id.chatroom_frame);
        // The two tabs, the hotline button, the video close button and the chat text all share
        // onClick, which dispatches on the view id.
        handoutsTab.setOnClickListener(this);
        chatRoomTab.setOnClickListener(this);
        findViewById(R.id.btn_referm).setOnClickListener(this);
        closeVideoButton.setOnClickListener(this);
        actChatRoomText = (TextView) findViewById(R.id.text_act_chat_room);
        actChatRoomText.setOnClickListener(this);
        // The controller gets the courseware cover now. Its player and layout listeners are
        // attached later, in initPptAndVideo, once a teacher stream exists.
        mediaController = ((BJYLiveMediaController) findViewById(R.id.videocontroller));
        mediaController.setVideoCover(liveParameters.getKejiancover());
        mediaController.setListeners();
        updateVideoHeight();
        // Message 0 goes through handleOtherMessage to startLiveOrJoin, so the countdown or room
        // entry begins only after the views it uses have been found.
        messageHandler.sendEmptyMessage(0);
        emptyChatText = (EmojiconTextView) findViewById(R.id.listView_act_chat_room_emtpy);
        // Appends the text of emoji entry 5 to the empty-list message.
        emptyChatText.setText("聊天室暂无消息" + AppConfigs.EMOJI_LIST[5].getText());
        messageList.setEmptyView(emptyChatText);
        messageList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Example: first visible row 10, 5 rows visible and 15 rows in total gives 10 + 5
                // == 15, so auto-scroll is on. With the first visible row at 8 it is off. An empty
                // list, with a total of 0, also turns it off.
                if (firstVisibleItem + visibleItemCount == totalItemCount
                        && totalItemCount > 0) {
                    autoScrollToBottom = true;
                } else {
                    autoScrollToBottom = false;
                }
            }
        });
        findViewById(R.id.changepptvideo).setOnClickListener(this);
    }

    /**
     * 初始化聊天室
     */
    private void initChatRoom() {

        // The RECENT_EMOJI preference decides whether the adapter renders emoji with the system
        // default set.
        recentEmojiPrefs = new PrefsStore(context, "RECENT_EMOJI", Context.MODE_PRIVATE);
        chatAdapter = new TeacherChatAdapter(context);
        chatAdapter.setUseSystemDefault(recentEmojiPrefs.getBoolean("useSystemDefault", false));
        messageList.setAdapter(chatAdapter);
        //加入（申请加入）
        TIMGroupManager.getInstance().applyJoinGroup(liveParameters.getTalkroomid(), "", new TIMCallBack() {

            @Override
            public void onError(int code, String s) {
                AppLog.debug(className, "applyJoinGroup onError code: " + code + " msg: " + s);
                // Only the two join outcomes that leave the user in the group load history. The
                // create-group path below only logs its result.
                if (code == 10013) {
                    //重复加群，群已创建
                    loadOldMessages(null);
                } else {
                    //加群失败，创建群组
                    TIMGroupManager.CreateGroupParam param = new TIMGroupManager.CreateGroupParam("AVChatRoom", liveParameters.getTitle());
                    // 初始化群id
                    param.setGroupId(liveParameters.getTalkroomid());
                    // 初始化群成员列表
                    List<TIMGroupMemberInfo> list = new ArrayList<>();
                    // The new group takes talkroomid as its id, so getChatConversation later finds
                    // it. The current account is its only listed member at creation.
                    list.add(new TIMGroupMemberInfo(App.loadAccount(context).getUid()));
                    param.setMembers(list);
                    //创建群组
                    TIMGroupManager.getInstance().createGroup(param, new TIMValueCallBack<String>() {
                        @Override
                        public void onError(int i, String s) {
                            AppLog.debug(className, "createGroup onError code: " + i + " msg: " + s);
                        }

                        @Override
                        public void onSuccess(String s) {
                            AppLog.debug(className, "createGroup onSuccess");
                        }
                    });
                }
            }

            @Override
            public void onSuccess() {
                AppLog.debug(className, "applyJoinGroup onSuccess");
                //成功加入群组
                loadOldMessages(null);
            }
        });

        //添加新消息监听。无论通过哪种方式进的群聊天室，都要加一下这个消息监听器
        TIMManager.getInstance().addMessageListener(this);
        // Every adapter change runs scrollToBottomTask at once, and the task moves the list only
        // when autoScrollToBottom is set.
        if (chatAdapter != null) {
            chatAdapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    super.onChanged();
                    AppLog.debug(className, "registerDataSetObserver onChanged");
                    scrollToBottomTask.run();
                }
            });
        }
        TIMUserConfig userConfig = new TIMUserConfig();
        userConfig.setUserStatusListener(new TIMUserStatusListener() {
            @Override
            public void onForceOffline() {
                //被其他终端踢下线
            }

            @Override
            public void onUserSigExpired() {
                //用户签名过期
            }
        });

    }


    @Override
    public void onRequestFailed(int requestId) {
        super.onRequestFailed(requestId);
        // A failed request with id 5 is routed to handler case 6, which finishes every activity
        // and kills the app.
        if (requestId == 5) {
            messageHandler.obtainMessage(6).sendToTarget();
        }
    }

    @Override
    public void onRequestError(int requestId) {
        super.onRequestError(requestId);
        if (requestId == 5) {
            messageHandler.obtainMessage(6).sendToTarget();
        }
    }

    @Override
    public void handleOtherMessage(Message message) {
        super.handleOtherMessage(message);
        // Codes handled here: 0 starts the room or ticks the countdown, 1 sets up the chat room, 6
        // and 1000 close the app, 1009 finishes this screen, 4886 sets messageFlag, and 8 reports
        // a server error from requestLiveParams. Any other code closes the app.
        switch (message.what) {
            case 0://启动房间
                startLiveOrJoin();
                break;
            case 1:
                //初始化聊天室
                initChatRoom();
                break;
            case 6:
                showToast(String.valueOf(message.obj));
                App.finishAllActivities();
                AppKiller.killApp();
                break;
            case 1000:
                showToast(String.valueOf(message.obj));
                App.finishAllActivities();
                AppKiller.killApp();
                break;
            case 1009:
                finish();
                break;
            case 4886:
                // The sender must put a Boolean in obj, because a null obj fails on unboxing.
                messageFlag = (boolean) message.obj;
                break;
            case 8:
                // errorCode and errorMessage are filled by requestLiveParams before it sends
                // message 8. Codes 40003 and 40004 get two-button dialogs, and any other code gets
                // a toast.
                if (errorCode == 40003) {
                    showTwoButtonAlert("提示", errorMessage, "立即购买", new BaseDialog.ButtonCallback() {
                        @Override
                        public void onButtonClick(int requestId, View v) {

                        }
                    }, "暂不购买", new BaseDialog.ButtonCallback() {
                        @Override
                        public void onButtonClick(int requestId, View v) {

                        }
                    });
                } else if (errorCode == 40004) {
                    showTwoButtonAlert("提示", errorMessage, "立即升级", new BaseDialog.ButtonCallback() {
                        @Override
                        public void onButtonClick(int requestId, View v) {
                        }
                    }, "暂不升级", new BaseDialog.ButtonCallback() {
                        @Override
                        public void onButtonClick(int requestId, View v) {
                        }
                    });
                } else {
                    showToast(errorMessage);
                }
                break;
            default:
                App.finishAllActivities();
                AppKiller.killApp();
                break;
        }
    }

    /**
     * 开始直播
     */
    private void startLiveOrJoin() {
        // Nothing happens without parsed live parameters.
        if (liveParameters == null) {
            return;
        }
        // Example with a start at 20:00: at 19:59:58.5 the value is 1500 ms, so a countdown tick
        // runs. On the next tick at 19:59:59.5, updateCountdown computes 500 ms and calls
        // requestLiveParams for fresh room parameters instead of joining here.
        if (countdownMillis > 1000) {
            //直播未开始
            isLiving = false;
            updateCountdown();//开始直播倒计时
        } else {
            //直播已开始
            if (bjySign != null) {
                joinLiveRoom();
            } else {
                requestBjySign();
            }
            isLiving = true;
            mediaController.setTitle(liveParameters.getTitle());
            mediaController.setLiving(isLiving);
            // Any preview heartbeat is cancelled and a new one is started with loginTimer, so a
            // live class reports watching rather than previewing.
            if (heartbeatHelper != null) {
                heartbeatHelper.cancelTimer();
                heartbeatHelper = null;
            }
            if (heartbeatHelper == null) {
                heartbeatHelper = new StudyLogger(this);
                heartbeatHelper.setEnabled(true);
                heartbeatHelper.setCourse(courseItem);
                heartbeatHelper.startTimer(loginTimer);
            }
        }
    }

    /**
     * 初始化网络状态监听
     */
    private void initChatHelper() {
        // The receiver is built on the application context. If construction throws, the error is
        // only printed and this screen gets no network callbacks.
        try {
            chatHelper = new NetworkChangeReceiver(getApplicationContext(), this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onJsonSuccess(JSONObject jsonObject, int requestId) {
        super.onJsonSuccess(jsonObject, requestId);
        try {
            // When request 5 succeeds, the SMS login screen opens. Request 6 closes the app
            // through handler case 6.
            switch (requestId) {
                case 5:
                    startActivity(new Intent(context, ShortMessageLoginActivity.class));
                    break;
                case 6:
                    messageHandler.obtainMessage(6).sendToTarget();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Cleared by a lost connection or by launch error -1, and set again after each rejoin, so
     * onNetworkChanged rejoins once per outage.
     */
    private boolean reconnecting;

    @Override
    public void onNetworkChanged(int status) {
        // Status -1 is handled as a lost connection, which clears reconnecting. Any other status is
        // handled as a restored one. A rejoin happens only while the class is live and
        // reconnecting is false, and the flag is set back to true so one reconnect cannot trigger
        // two rejoins.
        if (status == -1) {
            if (reconnecting && isLiving) {
                CustomToast.makeToast(context, "连接断开，正在重连...", Toast.LENGTH_LONG).show();
                reconnecting = false;
            }
        } else {
            if (!reconnecting && isLiving) {
                CustomToast.makeToast(context, "网络连接成功，正在重连...", Toast.LENGTH_LONG).show();
                if (liveRoom != null) {
                    liveRoom.quitRoom();
                }
                if (bjySign != null) {
                    joinLiveRoom();
                } else {
                    requestBjySign();
                }
                reconnecting = true;
            }
        }
    }

    /**
     * 初始化编辑昵称
     */
    private void initNickname() {
        // Falls back to "考友" followed by the uid when the account has no nickname. This runs when
        // the user declines to set a nickname, or returns from the nickname editor with OK.
        nickname = App.loadAccount(context).getNickname();
        if (TextUtils.isEmpty(nickname)) {
            nickname = "考友" + App.loadAccount(context).getUid();
        }
        //获取百家云签名并初始化房间
        requestBjySign();
    }


    @Override
    public void onScaleChanged(boolean fullscreen, boolean showPptOnMainScreen) {
        // The flags are stored first, so the swap button and later callbacks see the new layout.
        pptOnMainScreen = showPptOnMainScreen;
        fullscreenFlag = fullscreen;
        // All three frames are emptied before views are re-added, because a view that already has
        // a parent cannot be added to another ViewGroup and would throw IllegalStateException.
        fullscreenFrame.removeAllViews();
        pptFrame.removeAllViews();
        videoFrame.removeAllViews();
        // In fullscreen with the slides on the main screen, the video fills fullscreenFrame.
        // Otherwise the slides fill it and the video moves to pptFrame. The status view and bottom
        // area are hidden in both cases.
        if (fullscreen) {
            appStatusView.setVisibility(View.GONE);
            if (showPptOnMainScreen) {
                pptFrame.addView(pptView);
                fullscreenFrame.addView(videoView);
            } else {
                fullscreenFrame.addView(pptView);
                pptFrame.addView(videoView);
            }
            fullscreenFrame.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.GONE);
        } else {
            appStatusView.setVisibility(View.VISIBLE);
            if (showPptOnMainScreen) {
                pptFrame.addView(pptView);
                videoFrame.addView(videoView);
                closeVideoButton.setVisibility(View.VISIBLE);
            } else {
                videoFrame.addView(pptView);
                pptFrame.addView(videoView);
                videoLayout.setVisibility(View.VISIBLE);
                closeVideoButton.setVisibility(View.GONE);
            }

            fullscreenFrame.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onScreenCutChanged(boolean showPptOnMainScreen, boolean fullscreen) {
        // Rebuilds the frames as onScaleChanged does, with the arguments in the other order. It
        // leaves the status view and bottom area as they are, and for windowed slides-on-main it
        // marks the video window visible again.
        pptOnMainScreen = showPptOnMainScreen;
        fullscreenFlag = fullscreen;
        fullscreenFrame.removeAllViews();
        pptFrame.removeAllViews();
        videoFrame.removeAllViews();
        if (showPptOnMainScreen) {
            if (fullscreen) {
                pptFrame.addView(pptView);
                fullscreenFrame.addView(videoView);
                fullscreenFrame.setVisibility(View.VISIBLE);
            } else {
                pptFrame.addView(pptView);
                videoFrame.addView(videoView);
                videoVisible = true;
                closeVideoButton.setVisibility(View.VISIBLE);
                fullscreenFrame.setVisibility(View.GONE);
            }
        } else {
            if (fullscreen) {
                fullscreenFrame.addView(pptView);
                pptFrame.addView(videoView);
                fullscreenFrame.setVisibility(View.VISIBLE);
            } else {
                videoFrame.addView(pptView);
                pptFrame.addView(videoView);
                closeVideoButton.setVisibility(View.GONE);
                fullscreenFrame.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Fetches up to 200 messages of the group conversation, with lastMessage as the anchor. Both
     * callers pass null.
     */
    public void loadOldMessages(final TIMMessage lastMessage) {
        //获取此会话的消息
        TIMConversation conversation = getChatConversation();
        conversation.getMessage(200, lastMessage, new TIMValueCallBack<List<TIMMessage>>() {//获取此会话的消息
            @Override
            public void onError(int i, String s) {
                AppLog.debug(className, "get message failed. code: " + i + " errmsg: " + s);
            }

            @Override
            public void onSuccess(List<TIMMessage> timMessages) {
                AppLog.debug(className, "getOldMessage onSuccess.size: " + timMessages.size());
                // Results that arrive before the adapter exists are dropped.
                if (chatAdapter == null) {
                    return;
                }

                // Messages from the hard-coded sender id are skipped in history, while
                // onNewMessages parses the same sender's messages as JSON. Every other message is
                // appended to chatMessages, and its profile fetch is posted to messageHandler.
                for (TIMMessage tim : timMessages) {
                    //可以在这里对消息进行过滤
                    if (TextUtils.equals("0844766858E6617F79D5CE022CDBE736", tim.getSender())) {
                        continue;
                    }
                    final TIMMessage msg = tim;
                    chatMessages.add(msg);
                    messageHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            fetchSenderProfile(chatAdapter, msg, true);
                        }
                    });
                }
                // Selects the row whose index equals the number of fetched messages, and only when
                // the adapter already has rows.
                if (chatAdapter.getCount() != 0) {
                    messageList.setSelection(timMessages.size());
                }

            }
        });
    }

    @Override
    public boolean onNewMessages(final List<TIMMessage> msgs) {
        // A message counts only if it belongs to a group conversation whose peer is this talk room
        // and was not sent by this user. All others are only logged.
        for (final TIMMessage msg : msgs) {
            String chatRoomId = getChatConversation().getPeer();
            String msgId = msg.getConversation().getPeer();
            if (!TextUtils.equals(chatRoomId, msgId) || msg.getConversation().getType() != TIMConversationType.Group) {
                AppLog.debug(className, "onNewMessages ： 收到新消息，来自聊天室id----->" + msgId + "----->" + buildMessageText(msg));
                continue;
            }
            if (msg.isSelf()) {
                AppLog.debug(className, "onNewMessages ： 收到新消息，来自聊天室id----->" + msgId + "----->" + buildMessageText(msg));
                continue;
            } else {
                // Work is posted to messageHandler, so the adapter changes on the handler's thread
                // and in the order the messages arrived.
                messageHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Messages from the hard-coded sender carry JSON and go to
                        // handleJsonMessage without entering chatMessages. Ordinary messages are
                        // appended first and then resolved to a sender profile.
                        if (TextUtils.equals("0844766858E6617F79D5CE022CDBE736", msg.getSender())) {
                            handleJsonMessage(buildMessageText(msg), msg);
                        } else {
                            chatMessages.add(msg);
                            fetchSenderProfile(chatAdapter, msg, true);
                        }
                    }
                });
                AppLog.debug(className, "onNewMessages ： 收到别人的新消息，来自聊天室id----->" + msgId + "----->" + buildMessageText(msg));
            }

        }
        // Removing the pending task before posting a new one means a burst of messages causes a
        // single scroll, 150 ms after the last batch.
        messageList.removeCallbacks(scrollToBottomTask);
        messageList.postDelayed(scrollToBottomTask, 150);
        // Returning false leaves the messages to any other registered message listeners.
        return false;
    }

    private Runnable scrollToBottomTask = new Runnable() {
        @Override
        public void run() {
            // Jumps to the last row only while the user is already at the bottom, so reading older
            // messages is not interrupted.
            if (autoScrollToBottom) {
                messageList.setSelection(messageList.getCount() - 1);
            }
        }
    };

    @Override
    public void onError(LPError lpError) {
        AppLog.logError(className + " onError", lpError.getCode() + " " + lpError.getMessage());
        // Error -11 quits the current room and enters again, fetching a sign first when none is
        // stored. Every other error is only logged.
        if (lpError.getCode() == -11) {
            if (liveRoom != null) {
                liveRoom.quitRoom();
            }
            if (bjySign != null) {
                joinLiveRoom();
            } else {
                requestBjySign();
            }
        }
    }

    @Override
    public void onLaunchError(LPError lpError) {
        dismissDialogs();
        AppLog.logError(className + " onLaunchError", lpError.getCode() + " " + lpError.getMessage());
        // Launch error -1 clears reconnecting, as a lost connection does. This lets the next
        // network-up event retry the launch.
        if (lpError.getCode() == -1) {
            reconnecting = false;
        }
        showToast(lpError.getMessage());
    }

    @Override
    public void onLaunchSteps(int i, int i1) {
        // Steps 1 to 3 show the initialising dialog and any other step closes it. For example,
        // step 4 of 5 dismisses it.
        if (i == 1 || i == 2 || i == 3) {
            showDialogWithMessage("正在初始化聊天室", true);
        } else {
            dismissDialogs();
        }
        AppLog.info(className + " onLaunchSteps:", "step:" + i + "/" + i1);
    }

    @Override
    public void onLaunchSuccess(LiveRoom room) {
        bindLiveRoom(room);
    }

    @SuppressLint("CheckResult")
    public void bindLiveRoom(LiveRoom liveRoom) {
        // The room passed in replaces the one stored by enterLiveRoom. The player taken from it is
        // the one later used to play the teacher's stream.
        this.liveRoom = liveRoom;
        livePlayer = liveRoom.getPlayer();

        liveRoom.getObservableOfLoginConflict().observeOn(AndroidSchedulers.mainThread()).subscribe(new ThrowingConsumer<ILoginConflictModel>() {
            @Override
            public void accept(ILoginConflictModel iLoginConflictModel) {

            }
        });

        // Scans the active speakers for the first user of type 1, stores that user's id as the
        // publisher, and builds the slide and video views the first time. The subscription is set
        // up before requestActiveUsers so that the reply has a subscriber.
        liveRoom.getSpeakQueueVM().getObservableOfActiveUsers().subscribe(new ThrowingConsumer<List<IMediaModel>>() {
            @Override
            public void accept(List<IMediaModel> iMediaModels) {
                if (iMediaModels != null) {
                    for (IMediaModel iMediaModel : iMediaModels) {
                        if (iMediaModel.getUser().getType().getType() == 1) {
                            //初始化时，设置发言角色为老师
                            currentPublisherId = iMediaModel.getUser().getUserId();
                            speakerRole = 1;
                            if (activeSpeakerCount == 0) {
                                initPptAndVideo();
                                activeSpeakerCount ++;
                            }
                            break;
                        }
                    }
                }

            }
        });
        liveRoom.getSpeakQueueVM().requestActiveUsers();

        //老师切换摄像头状态（进入房间后的状态）
        liveRoom.getSpeakQueueVM().getObservableOfMediaPublish().observeOn(AndroidSchedulers.mainThread()).subscribe(new ThrowingConsumer<IMediaModel>() {
            @Override
            public void accept(IMediaModel iMediaModel) {
                // Publish events from a type 1 user matter only while speakerRole is not yet 1.
                // After that, currentPublisherId keeps the first teacher until handleClassEnd
                // resets the role.
                if (iMediaModel.getUser().getType().getType() == 1) {
                    //老师切换摄像头状态
                    if (speakerRole != 1) {
                        speakerRole = 1;
                        currentPublisherId = iMediaModel.getUser().getUserId();
                        if (activeSpeakerCount == 0) {
                            initPptAndVideo();
                            activeSpeakerCount ++;
                        }
                    }
                }
            }
        });

        liveRoom.getSpeakQueueVM().getObservableOfMediaPublish().observeOn(AndroidSchedulers.mainThread()).subscribe(new ThrowingConsumer<IMediaModel>() {
            @Override
            public void accept(IMediaModel iMediaModel) throws Exception {
                //老师切换摄像头状态
                AppLog.debug("------baijiayunLive------", "老师切换摄像头状态");
                boolean isPublish = (iMediaModel.getUser().getType() == LPConstants.LPUserType.Teacher);

            }
        });

        // Class start and end events are delivered on the main thread, and handleClassEnd shows
        // the end dialog.
        liveRoom.getObservableOfClassStart().observeOn(AndroidSchedulers.mainThread()).subscribe(integer -> onClassStart(integer));
        liveRoom.getObservableOfClassEnd().observeOn(AndroidSchedulers.mainThread()).subscribe(integer -> handleClassEnd(integer));

        // A teacher entering the room starts the class, and exitLiveRoom ends it for a teacher on
        // the way out.
        if (liveRoom.getCurrentUser().getType() == LPConstants.LPUserType.Teacher) {
            //老师进入房间后调用start
            liveRoom.requestClassStart();
        }
    }

    private static void onClassStart(Integer integer) throws Exception {
    }

    private void handleClassEnd(Integer integer) throws Exception {
        // Resetting speakerRole lets a later teacher publish event be accepted again. Both timers
        // stop before the closing dialog appears, and its confirm button finishes the screen.
        speakerRole = 0;
        if (streamHelper != null) {
            streamHelper.cancel();
        }
        if (heartbeatHelper != null) {
            heartbeatHelper.cancelTimer();
        }
        showConfirmDialog("直播已结束", new BaseDialog.ButtonCallback() {
            @Override
            public void onButtonClick(int requestId, View v) {
                finish();
            }
        });
    }

    /**
     * 初始化播放器
     */
    private void initPptAndVideo() {
        pptView = new PPTView(context);
        pptView.attachLiveRoom(liveRoom);
        // Slide animations are enabled only when the partner config's PPTAnimationDisable is 0.
        boolean enableAnim = liveRoom.getPartnerConfig().PPTAnimationDisable == 0;
        pptView.setAnimPPTEnable(enableAnim);
        pptFrame.addView(pptView);
        // The video view is taken from the layout by id and placed into videoFrame after the frame
        // is emptied.
        videoView = findViewById(R.id.playerView);
        videoView.setViewType(LPConstants.LPVideoViewType.SURFACE_VIEW);
        videoView.setMixModeAspectRatio(LPConstants.LPAspectRatio.Fill);
        videoFrame.removeAllViews();
        videoFrame.addView(videoView);
        // Plays the stream of currentPublisherId, which both callers set before calling this
        // method.
        livePlayer.playVideo(currentPublisherId, videoView);
        videoLayout.setVisibility(View.VISIBLE);
        // The controller's player and listeners are attached only here, so scale and swap
        // callbacks cannot arrive before pptView and videoView exist.
        mediaController.setPlayer(livePlayer);
        mediaController.setOnScaleChangeListener(this);
        mediaController.setOnPPPTandVideoListener(this);
        mediaController.setShareListener(this);
        mediaController.setParentLayout(topLayout);
    }

    /**
     * 设置百家云窗口尺寸
     */
    private void updateVideoHeight() {
        // Height equals screen width times 180 divided by 320, in integer math. A 1080 px wide
        // screen gives 1080 * 180 / 320 = 607 px.
        ViewGroup.LayoutParams params = topLayout.getLayoutParams();
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        params.height = screenWidth * videoHeight / videoWidth;
        topLayout.setLayoutParams(params);
    }

    /**
     * 请求直播连接参数
     */
    private void requestLiveParams() {
        // Called when the countdown reaches its last second, to fetch the room parameters from the
        // server again before entry.
        HashMap<String, String> params = new HashMap<>();
        params.put("channelnumber", channelNumber);
        params.put("uid", App.loadAccount(context).getUid());
        params.put("sessionid", App.loadAccount(context).getSessionid());
        VolleyHttpUtil.sendPostRequest(context, className, App.apiBaseUrl + "/live/getvideocodebychannelnumber_v2",
                "【班级】读取直播节点相关参数_v2", params, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        dismissDialogs();
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            //返回数据
                            coursewareUrl = "";
                            errorMessage = "";
                            errorCode = jsonObject.optInt("errcode");
                            if (errorCode == 0) {
                                coursewareUrl = jsonObject.optString("kejian");
                                // The parameters field is read as a string and parsed again. Both
                                // bjy_uid and room_id must be non-empty for entry, or the user is
                                // told to re-enter and the screen closes.
                                JSONObject parameters = new JSONObject(jsonObject.optString("parameters").toString());
                                String bjyUid = parameters.optString("bjy_uid");
                                String roomId = parameters.optString("room_id");
                                if (!TextUtils.isEmpty(bjyUid) && !TextUtils.isEmpty(roomId)) {
                                    if (parametersBean == null) {
                                        parametersBean = new LiveParametersV2.ParametersBean();
                                    }
                                    parametersBean.setRoom_id(roomId);
                                    parametersBean.setBjy_uid(bjyUid);
                                    // Message 0 reaches startLiveOrJoin, which now sees
                                    // countdownMillis at or below 1000 and either enters the room
                                    // or requests a sign.
                                    messageHandler.sendEmptyMessage(0);
                                } else {
                                    showConfirmDialog("请退出直播聊天室重新进入！", new BaseDialog.ButtonCallback() {
                                        @Override
                                        public void onButtonClick(int requestId, View v) {
                                            finish();
                                        }
                                    });
                                }
                            } else {
                                // A non-zero errcode is reported through handler case 8, using
                                // errorCode and errorMessage.
                                errorMessage = jsonObject.optString("errmsg");
                                messageHandler.sendEmptyMessage(8);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Transport failures only close the progress dialog.
                dismissDialogs();
            }
        });
    }

    /**
     * 获取百家云sign
     */
    private void requestBjySign() {
        // parametersBean must be non-null and nickname should already be resolved, since both go
        // into the signed request. The avatar comes from the stored account.
        HashMap<String, String> params = new HashMap<>();
        params.put("roomId", parametersBean.getRoom_id());
        params.put("userNumber", parametersBean.getBjy_uid());
        params.put("userName", nickname);
        params.put("userType", String.valueOf(userType.getType()));
        params.put("userAvatar", App.loadAccount(context).getIcon());
        VolleyHttpUtil.sendPostRequest(context, className, App.apiBaseUrl + "/live/bjySign",
                "【直播】获取百家云签名token", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // Each success stores the sign, starts IM login and re-runs initViews, which
                    // posts message 0 and so leads to startLiveOrJoin. Several paths call this
                    // method, so each success repeats that chain.
                    if (jsonObject.optInt("errcode") == 0) {
                        bjySign = jsonObject.optString("sign");
                        //登录聊天室并初始化控件
                        requestChatRoomToken();
                        initViews();
                    } else {
                        showToast(jsonObject.optString("errmsg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A transport failure only shows a toast, and bjySign keeps its old value.
                Toast.makeText(context, R.string.network_error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 获取聊天室token并登录聊天室
     */
    private void requestChatRoomToken() {
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("sessionid", App.loadAccount(context).getSessionid());
            params.put("uid", App.loadAccount(context).getUid());
            VolleyHttpUtil.sendPostRequest(context, className, App.apiBaseUrl + "/live/getchatroomtoken",
                    "【直播】取聊天室登录用的token", params, new Response.Listener<String>() {
                @Override
                public void onResponse(String s) {
                    dismissDialogs();
                    // The response body is used directly as the IM login signature. An empty body
                    // ends the chain here without logging in.
                    if (!TextUtils.isEmpty(s)) {
                        TIMManager.getInstance().login(App.loadAccount(context).getUid(), s, new TIMCallBack() {
                            @Override
                            public void onError(int code, String errmsg) {
                                dismissDialogs();
                                // Retries while reconnectCount is below 4. The first attempt plus
                                // four retries makes five logins, and the fifth failure shows a
                                // dialog whose button finishes the screen. The counter is only
                                // increased, so the limit covers the whole life of this activity.
                                if (reconnectCount < 4) {
                                    //登录失败时重试
                                    reconnectCount = reconnectCount + 1;
                                    requestChatRoomToken();
                                } else {
                                    showConfirmDialog("聊天室初始化失败,请退出重新进入！", new BaseDialog.ButtonCallback() {
                                        @Override
                                        public void onButtonClick(int requestId, View v) {
                                            finish();
                                        }
                                    });
                                }
                                AppLog.logError(className + "  初始化群聊天室失败", code + " errocode  " + errmsg + "  erromsg");
                            }

                            @Override
                            public void onSuccess() {
                                AppLog.logError(className, "  登录群聊天室成功");
                                // After login, the IM profile gets the chat nickname and avatar,
                                // and message 1 sets up the chat room through initChatRoom.
                                setImProfile(nickname, App.loadAccount(context).getIcon());
                                messageHandler.sendEmptyMessage(1);
                            }
                        });
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void enterLiveRoom(Context context, String roomId, String bjyUid, String nickname, LPConstants.LPUserType userType, String bjySign, String avatar) {
        // roomId must be a decimal number, or Long.parseLong throws NumberFormatException. This
        // activity is both the launch listener and the room listener, so onLaunchSteps,
        // onLaunchSuccess and onError all arrive here.
        LPSignEnterRoomModel signModel = new LPSignEnterRoomModel(Long.parseLong(roomId), nickname, bjyUid, avatar, 0, userType, bjySign);
        liveRoom = LiveSDK.enterRoom(context, signModel, this);
        liveRoom.setOnLiveRoomListener(this);
    }

    /**
     * Reads the room id and user number from parametersBean, so both parametersBean and bjySign
     * must be set before this runs.
     */
    private void joinLiveRoom() {
        enterLiveRoom(this, parametersBean.getRoom_id(), parametersBean.getBjy_uid(), nickname, userType, bjySign, App.loadAccount(context).getIcon());
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.changepptvideo:
                if (System.currentTimeMillis() - lastSwitchTime > 1000) {
                    lastSwitchTime = System.currentTimeMillis();
                    break;
                }
                // Before a teacher is found there is no slide or video view to swap.
                if (pptView == null || videoView == null) {
                    break;
                }
                // The swap empties all three frames first, then exchanges the slide and video
                // views between pptFrame and videoFrame and flips pptOnMainScreen.
                fullscreenFrame.removeAllViews();
                pptFrame.removeAllViews();
                videoFrame.removeAllViews();
                if (pptOnMainScreen) {
                    videoFrame.addView(pptView);
                    pptFrame.addView(videoView);
                    videoLayout.setVisibility(View.VISIBLE);
                    closeVideoButton.setVisibility(View.GONE);
                    mediaController.setisclicks(false);
                    pptOnMainScreen = false;
                } else {
                    pptFrame.addView(pptView);
                    videoFrame.addView(videoView);
                    closeVideoButton.setVisibility(View.VISIBLE);
                    mediaController.setisclicks(true);
                    pptOnMainScreen = true;
                }
                break;
            case R.id.close_baijiayun_video:
                // Hides the small video window. initPptAndVideo and the layout callbacks show it
                // again.
                videoVisible = false;
                videoLayout.setVisibility(View.GONE);
                break;
            case R.id.text_chatroom:
                // The chat tab shows the chat list and hides the handout container, while the
                // handout fragment itself stays attached.
                chatRoomTab.setTextColor(getResources().getColor(R.color.theme_bar_title));
                handoutsTab.setTextColor(getResources().getColor(R.color.gb3b3b3));
                showChatLayout.setVisibility(View.VISIBLE);
                chatroomFrame.setVisibility(View.GONE);
                break;
            case R.id.text_handouts:
                chatRoomTab.setTextColor(getResources().getColor(R.color.gb3b3b3));
                handoutsTab.setTextColor(getResources().getColor(R.color.theme_bar_title));
                showChatLayout.setVisibility(View.GONE);
                chatroomFrame.setVisibility(View.VISIBLE);
                FragmentTransaction ft = getSupportFragmentManager()
                        .beginTransaction();
                // The handout fragment is created once, with the channel number as kpid, the
                // title, the courseware url and tag 10. Later taps only show it again, because
                // switching to chat hides the container frame rather than the fragment.
                if (handOutFragment == null) {
                    handOutFragment = new HandOutFragment();
                    Bundle mBundle = new Bundle();
                    mBundle.putString("kpid", channelNumber);
                    mBundle.putString("title", liveTitle);
                    mBundle.putString("kejianurl", coursewareUrl);
                    mBundle.putInt("tag", 10);
                    handOutFragment.setArguments(mBundle);
                    ft.add(R.id.chatroom_frame, handOutFragment);
                } else {
                    ft.show(handOutFragment);
                }
                ft.commit();
                break;
            case R.id.text_act_chat_room:
                // Stops onPause from pausing the heartbeat and countdown while the chat dialog
                // activity is in front.
                keepAliveOnPause = true;
                intent = new Intent(this, BaiJiaYunChatDialogActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_referm:
                DialDialog.showDialog(this);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-enables a stopped heartbeat. The countdown timer restarts here only for module "26",
        // so for other modules it stays stopped after a pause.
        keepAliveOnPause = false;
        if (heartbeatHelper != null) {
            if (!heartbeatHelper.isRunning()) {
                heartbeatHelper.setEnabled(true);
            }
        }
        if ("26".equals(moduleId) && streamHelper != null) {
            streamHelper.start();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // When the chat dialog activity is opened, keepAliveOnPause stops the heartbeat and
        // countdown from pausing. onResume resets it to false, so later pauses stop them again.
        if (!keepAliveOnPause) {
            if (heartbeatHelper != null && heartbeatHelper.isRunning()) {
                heartbeatHelper.setEnabled(false);
            }
            if (streamHelper != null) {
                streamHelper.cancel();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        // Request 1 is the nickname editor opened from requestNickname. OK continues setup through
        // initNickname, and any other result closes the screen.
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    //修改昵称
                    initNickname();
                } else {
                    dismissDialogs();
                    finish();
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Teardown order: leave the live room, drop the network and IM listeners, clear the static
        // holder, stop both timers, and discard pending handler messages such as countdown ticks.
        // Then leave the IM group and log out.
        exitLiveRoom();
        releaseChatHelper();
        TIMManager.getInstance().removeMessageListener(this);
        if (ChatRoomHolder.activity == this) {
            ChatRoomHolder.activity = null;
        }
        if (streamHelper != null) {
            streamHelper.cancel();
        }
        if (heartbeatHelper != null) {
            heartbeatHelper.cancelTimer();
        }
        if (messageHandler != null) {
            messageHandler.removeCallbacksAndMessages(null);
        }
        //退出聊天室
        if (liveParameters != null && TIMManager.getInstance().getLoginUser() != null) {//退出
            // Attempted only when parameters were parsed and an IM user is logged in, and the
            // results are only logged.
            TIMGroupManager.getInstance().quitGroup(liveParameters.getTalkroomid(), new TIMCallBack() {
                @Override
                public void onError(int code, String s) {
                    AppLog.logError(className, "quitGroup onError code: " + code + " s: " + s);
                }

                @Override
                public void onSuccess() {
                    AppLog.logError(className, "quitGroup onSuccess");
                }
            });
            TIMManager.getInstance().logout(null);
        }
        super.onDestroy();
    }

    private void exitLiveRoom() {
        // A teacher ends the class before quitting. Any user then quits the room if one was
        // created.
        if (liveRoom != null && liveRoom.getCurrentUser() != null && liveRoom.getCurrentUser().getType() == LPConstants.LPUserType.Teacher) {
            //老师退出直播间，调用结束直播
            liveRoom.requestClassEnd();
        }
        if (liveRoom != null) {
            liveRoom.quitRoom();
        }
    }

    private boolean checkNetwork() {
        // Returns false after showing a dialog. Its confirm button opens the system settings and
        // its cancel button finishes this screen; neither button runs setup again.
        boolean flag = true;
        if (!NetworkUtils2.isNetworkAvailable(this)) {
            showTwoButtonAlert(getString(R.string.app_alert), getString(R.string.app_no_network),
                    getString(R.string.app_confirm),
                    new BaseDialog.ButtonCallback() {

                        @Override
                        public void onButtonClick(int requestId, View v) {
                            Intent intent = new Intent("android.settings.SETTINGS");
                            startActivity(intent);
                        }
                    }, getString(R.string.app_cancel), new BaseDialog.ButtonCallback() {

                        @Override
                        public void onButtonClick(int requestId, View v) {
                            finish();
                        }
                    });
            flag = false;
        }
        return flag;
    }

    @Override
    public void onBackPressed() {
        // While the player exists and the controller is fullscreen, Back only leaves fullscreen.
        // Otherwise it behaves normally.
        if (livePlayer == null || !mediaController.isFullscreen()) {
            super.onBackPressed();
        } else {
            mediaController.setFullscreen(false);
        }
    }

    @Override
    public String[] getShareData() {
        // Module "26" returns four entries: url, title, live title and the icon resource id as
        // text. Other modules return three: url, title and icon id. Any exception returns null, so
        // callers must handle both lengths and null.
        try {
            if (TextUtils.equals(moduleId, "26")) {
                String categoryname = getIntent().getStringExtra("categoryname");
                if (categoryname == null) {
                    // Without a category name in the intent, the exam title of the saved category
                    // is used.
                    categoryname = App.loadSelectedCategory().homeSelectCourse.getExamTitle();
                }
                String url = "http://www.site.example/live/h5liveDetailsView?cid=" + courseItem.getId() + "&channelnumber=" + channelNumber
                        + "&roomid=" + liveParameters.getTalkroomid() + "&coursename=" + URLEncoder.encode(String.valueOf(courseItem.getTitle()), "utf-8") + "&livetitle=" + URLEncoder.encode(String.valueOf(liveTitle), "utf-8") + "&source=YTK&categoryname=" + URLEncoder.encode(String.valueOf(categoryname), "utf-8");
                String title = "正在直播|" + categoryname + "《" + courseItem.getTitle() + "》";
                return new String[]{url, title, liveTitle, String.valueOf(R.mipmap.applog)};
            } else {
                String url = "http://www.site.example/weixin/chatroom?roomid=" + liveParameters.getTalkroomid() + "&channelnumber=" + channelNumber + "&url=&title=" + URLEncoder.encode(String.valueOf(liveTitle), "utf-8");
                String title = "正在直播-" + liveTitle;
                return new String[]{url, title, String.valueOf(R.mipmap.applog)};
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 获取昵称和头像
     */
    private void requestNickname() {
        // On errcode 0, the server nickname is stored and a non-empty icon updates the cached
        // account. An empty nickname opens a prompt whose buttons either open the nickname editor
        // as request 1 or fall back to initNickname. A non-empty nickname goes straight to the
        // sign request.
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.loadAccount(context).getUid());
        VolleyHttpUtil.sendPostRequest(context, className, App.apiBaseUrl + "/live/getnickname_v2",
                "【直播】聊天室_获取昵称和头像",
                params, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            if (jsonObject.optInt("errcode") == 0) {
                                nickname = jsonObject.optString("nickName");
                                // Prefixing "" makes this a check for emptiness only, never for
                                // null.
                                if (!TextUtils.isEmpty("" + jsonObject.optString("icon"))) {
                                    App.loadAccount(context).setIcon("" + jsonObject.optString("icon"));
                                }
                                if (TextUtils.isEmpty(nickname)) {
                                    showTwoButtonAlert("温馨提示", "请先设置您的昵称~", "立即设置", new BaseDialog.ButtonCallback() {
                                        @Override
                                        public void onButtonClick(int requestId, View v) {
                                            startActivityForResult(new Intent(context, ModifyNicknameActivity.class)
                                                    .putExtra("title", "编辑昵称"), 1);
                                        }
                                    }, "取消", new BaseDialog.ButtonCallback() {
                                        @Override
                                        public void onButtonClick(int requestId, View v) {
                                            initNickname();
                                        }
                                    });
                                    return;
                                }
                                requestBjySign();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            // A transport failure here, like a non-zero errcode above, stops setup, because the
            // sign request and everything after it never starts.
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        });
    }

    /**
     * 设置直播开始时间
     */
    private void parseStartTime() {
        try {
            // The start time uses the pattern yyyy-MM-dd HH:mm in the device's default time zone.
            // For a start at 20:00 and a current time of 19:58:30, countdownMillis becomes 90000.
            @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            startDate = sdf.parse(liveParameters.getStarttime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        countdownMillis = startDate.getTime() - System.currentTimeMillis();
    }

    /**
     * 开始倒计时
     */
    private void updateCountdown() {
        // Recomputed on every tick. At or below 1000 ms it refreshes the room parameters instead
        // of ticking. Otherwise it shows days, hours, minutes and seconds and schedules message 0
        // one second later, which calls startLiveOrJoin and so this method again.
        countdownMillis = startDate.getTime() - System.currentTimeMillis();
        if (countdownMillis <= 1000) {
            requestLiveParams();
            return;
        }
        String day = formatDays(countdownMillis);
        String hour = formatHours(countdownMillis);
        String minute = formatMinutes(countdownMillis);
        String second = formatSeconds(countdownMillis);
        mediaController.showCountdown(day, hour, minute, second);
        messageHandler.sendEmptyMessageDelayed(0, 1000);
    }

    /**
     * Each format method derives all four units from the same millisecond value and returns one of
     * them. For 90061000 ms that is 90061 s, giving 1 day, 1 hour, 1 minute and 1 second.
     */
    private String formatDays(long millis) {
        try {
            long seconds = (millis / 1000) % 60;
            long minutes = ((millis / 1000) / 60) % 60;
            long hours = ((millis / 1000) / 3600) % 24;
            long days = ((millis / 1000) / 3600) / 24;
            return days + "天";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "未获取时间";
    }

    /**
     * Hours are taken modulo 24, so 25 hours left shows as 1天 and 1时.
     */
    private String formatHours(long millis) {
        try {
            long seconds = (millis / 1000) % 60;
            long minutes = ((millis / 1000) / 60) % 60;
            long hours = ((millis / 1000) / 3600) % 24;
            long days = ((millis / 1000) / 3600) / 24;
            return hours + "时";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "未获取时间";
    }

    /**
     * Minutes wrap at 60. For example, 3660000 ms is 1 hour and 1 minute, so this returns 1分.
     */
    private String formatMinutes(long millis) {
        try {
            long seconds = (millis / 1000) % 60;
            long minutes = ((millis / 1000) / 60) % 60;
            long hours = ((millis / 1000) / 3600) % 24;
            long days = ((millis / 1000) / 3600) / 24;
            return minutes + "分";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "未获取时间";
    }

    /**
     * Seconds wrap at 60 and any fraction of a second is dropped, so 61999 ms yields 1秒.
     */
    private String formatSeconds(long millis) {
        try {
            long seconds = (millis / 1000) % 60;
            long minutes = ((millis / 1000) / 60) % 60;
            long hours = ((millis / 1000) / 3600) % 24;
            long days = ((millis / 1000) / 3600) / 24;
            return seconds + "秒";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "未获取时间";
    }

    String buildMessageText(TIMMessage msg) {
        // Builds readable text from every element of the message: text as is, face data decoded as
        // UTF-8, profile tips, and group join, kick and quit notices. Other element types add
        // nothing. The result is used for logs and as the JSON body of messages from the
        // hard-coded sender.
        StringBuilder m = new StringBuilder();
        for (int index = 0; index < msg.getElementCount(); index++) {
            TIMElem elem = msg.getElement(index);
            switch (elem.getType()) {
                case Text:
                    TIMTextElem e = ((TIMTextElem) elem);
                    m.append(e.getText());
                    break;
                case Face:
                    byte[] data = ((TIMFaceElem) elem).getData();
                    // Face elements with no data are skipped.
                    if (data == null) {
                        continue;
                    }
                    String default_emoji = new String(data, Charset.forName("UTF-8"));
                    m.append(default_emoji);
                    break;
                case ProfileTips:
                    TIMProfileSystemElem e2 = (TIMProfileSystemElem) elem;
                    m.append(e2.getFromUser());
                    if (e2.getSubType() == 1) {
                        m.append(" ").append("TIM_PROFILE_SYSTEM_FRIEND_PROFILE_CHANGE"); //资料变更
                    }
                    break;
                case GroupTips:
                    TIMGroupTipsElem elem1 = (TIMGroupTipsElem) elem;
                    TIMUserProfile user = elem1.getOpUserInfo();
                    // The operator id serves as the name unless a profile with a nickname is
                    // attached.
                    String nickname = elem1.getOpUser();
                    if (user != null) {
                        nickname = user.getNickName();
                    }
                    switch (elem1.getTipsType()) {
                        case Join:
                            //各种加入情况
                            m.append(nickname).append("加入聊天室");
                            break;
                        case Kick:
                            //踢出群
                            m.append(nickname).append("被踢出聊天室");
                            break;
                        case Quit:
                            m.append(nickname).append("退出聊天室");
                            break;
                    }
                    break;
                case GroupSystem:
                    TIMGroupSystemElem e3 = (TIMGroupSystemElem) elem;
                    TIMUserProfile user1 = e3.getOpUserInfo();
                    String nickname1 = e3.getOpUser();
                    if (user1 != null) {
                        nickname1 = user1.getNickName();
                    }
                    switch (e3.getSubtype()) {
                        case TIM_GROUP_SYSTEM_KICK_OFF_FROM_GROUP_TYPE: //被踢出聊天室
                            m.append(nickname1).append("被踢出聊天室");
                            break;
                        case TIM_GROUP_SYSTEM_QUIT_GROUP_TYPE: //退出聊天室
                            m.append(nickname1).append("退出聊天室");
                            break;
                        case TIM_GROUP_SYSTEM_ADD_GROUP_ACCEPT_TYPE:
                        case TIM_GROUP_SYSTEM_INVITED_TO_GROUP_TYPE:
                            //各种加入情况
                            m.append(nickname1).append("加入聊天室");
                            break;
                    }
                    break;
            }
        }
        return m.toString();
    }

    /**
     * 设置昵称、聊天室内头像
     */
    private void setImProfile(String nickname, String iconUrl) {
        // The two keys are the IM profile tags for nickname and avatar. A failure is only logged,
        // and the chat keeps running with the old profile.
        HashMap<String, Object> profileMap = new HashMap<>();
        profileMap.put("Tag_Profile_IM_Nick", nickname);
        profileMap.put("Tag_Profile_IM_Image", iconUrl);
        TIMFriendshipManager.getInstance().modifySelfProfile(profileMap, new TIMCallBack() {
            @Override
            public void onError(int code, String errmsg) {
                AppLog.logError(className, "setNickName login failed. code: " + code + " errmsg: " + errmsg);
            }

            @Override
            public void onSuccess() {
                AppLog.logError(className, "setNickName onSuccess. code: ");
            }
        });
    }

    /**
     * Each message gets a fresh Chatlog, which is passed with the adapter and the message to
     * ChatProfileCallback, and that callback receives the sender profile asynchronously.
     */
    private void fetchSenderProfile(TeacherChatAdapter chatAdapter, TIMMessage message, boolean isInit) {
        //直接创建一个
        Chatlog chatlog = new Chatlog();
        message.getSenderProfile(new ChatProfileCallback(this, chatAdapter, message, chatlog, isInit));
    }

    /**
     * 释放网络状态监听
     */
    private void releaseChatHelper() {
        try {
            if (chatHelper != null) {
                chatHelper.unregister();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 发送聊天消息
     */
    public void sendChatMessage(final String content) {
        // Chat messages are posted to the server rather than sent through IM, and the progress
        // dialog closes when the server answers.
        showDialogWithMessage("   ", true);
        HashMap<String, String> params = new HashMap<>();
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("uid", App.loadAccount(context).getUid());
        params.put("channelnumber", channelNumber);
        params.put("nickname", nickname);
        try {
            // When encoding fails, the chatcontent parameter is left out of the request.
            params.put("chatcontent", URLEncoder.encode(content, "utf-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        params.put("bjy_uid", parametersBean.getBjy_uid());
        params.put("livesource", "3");
        VolleyHttpUtil.sendPostRequest(context, className, App.apiBaseUrl + "/live/addchatlog",
                "【直播】直播添加聊天记录",
                params, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        dismissDialogs();
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            int errCode = jsonObject.optInt("errcode");
                            String errMsg = jsonObject.optString("errmsg");
                            // errcode 0 adds the message to the local list, and any other code
                            // shows the server's errmsg.
                            if (errCode == 0) {
                                addLocalChatMessage(content);
                            } else {
                                CustomToast.makeToast(context, errMsg, Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(context, R.string.network_error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void addLocalChatMessage(String content) {
        // Own messages are shown from a Chatlog built from the local nickname and avatar. They are
        // not added to chatMessages, and the scroll is debounced like the scroll for incoming
        // messages.
        final Chatlog chatlog = new Chatlog();
        chatlog.setChatcontent(content);
        chatlog.setNickname(nickname);
        chatlog.setIcourl(App.loadAccount(context).getIcon());
        if (chatAdapter != null) {
            messageHandler.post(new Runnable() {
                @Override
                public void run() {
                    chatAdapter.addMessage(chatlog);
                }
            });
        }
        messageList.removeCallbacks(scrollToBottomTask);
        messageList.postDelayed(scrollToBottomTask, 150);
    }

    private void handleJsonMessage(String content, TIMMessage msg) {
        try {
            // Type "101" is a user message wrapped in a nested content object. Type "102" is a
            // teacher notice, shown with an empty name and avatar and with the teacher flag set.
            // Any other type is ignored, and unparsable text only prints a stack trace.
            JSONObject jsonObject = new JSONObject(content);
            final String type = jsonObject.optString("type");
            if (TextUtils.equals(type, "101")) {
                handleCustomMessage(jsonObject, msg);
            } else {
                if (TextUtils.equals("102", type)) {
                    final String chatContent = jsonObject.optString("content");
                    final Chatlog chatlog = new Chatlog();
                    chatlog.setIcourl("");
                    chatlog.setNickname("");
                    chatlog.setTeach(true);
                    chatlog.setChatcontent(chatContent);
                    chatlog.setTimestamp(msg.timestamp());
                    messageHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            chatAdapter.addMessageWithFlag(chatlog, true);
                        }
                    });
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private TIMConversation getChatConversation() {
        // The group conversation is created once and cached, so liveParameters must be set before
        // the first call.
        if (chatConversation == null) {
            //构造一个群聊会话，聊天室id为会话id
            chatConversation = TIMManager.getInstance().getConversation(
                    TIMConversationType.Group,    //会话类型：群聊
                    liveParameters.getTalkroomid());   //聊天室id
        }
        return chatConversation;
    }

    private void handleCustomMessage(JSONObject jsonObject, TIMMessage message) {
        // The "content" field must be a JSON object holding icourl, nickname and content. The chat
        // entry keeps the IM timestamp, and nothing is added while the adapter is not yet built.
        JSONObject dataObject = jsonObject.optJSONObject("content");
        final String icUrl = dataObject.optString("icourl");
        final String nickname = dataObject.optString("nickname");
        final String chatContent = dataObject.optString("content");
        final Chatlog chatlog = new Chatlog();
        chatlog.setIcourl(icUrl);
        chatlog.setNickname(nickname);
        chatlog.setChatcontent(chatContent);
        chatlog.setTimestamp(message.timestamp());
        if (chatAdapter != null) {
            messageHandler.post(new Runnable() {
                @Override
                public void run() {
                    chatAdapter.addMessageWithFlag(chatlog, true);
                }
            });
        }
    }
}
