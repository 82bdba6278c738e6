/*
 * Runs the screen for one live class. It checks the network, loads course and account data,
 * fetches the user's nickname (asking for one when it is empty), then fetches a room sign from the
 * backend, logs into the group chat and builds the views. Message 0 on handler drives
 * checkClassState, which either ticks a one-second countdown to the start time or enters the live
 * room with the sign. When a room launches, observers on its speak queue place a slide fragment
 * and the speaker's video fragment into the main, small and fullscreen containers, and the media
 * controller's callbacks switch rooms and redo that layout. Chat messages from the IM group become
 * ChatBoxes for the list adapter, while timers report preview or watch time as the screen resumes
 * and pauses.
 */
package cn.talnono.baijiayun.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.prisavan.App;
import cn.talnono.AppKeys;
import cn.talnono.R;
import cn.talnono.ask.VideoEvaluationAct;
import com.prisavan.baijiayun.view.BJYLiveMediaController;
import cn.talnono.baijiayun.view.ChatRoomHolder;
import cn.talnono.domain.ChatBoxes;
import com.prisavan.bean.Course;
import cn.talnono.domain.LiveCourse;
import com.prisavan.view.EmojiconTextView;
import cn.talnono.main.BaseActivity;
import cn.talnono.main.MainAct;
import com.prisavan.loginandregister.ShortMessageLoginActivity;
import cn.talnono.main.TextEditAct;
import cn.talnono.pc.DefaultCommodityFetcher;
import cn.talnono.questionnew.ConsultAct;
import cn.talnono.tvnew.PdfFragment;
import cn.talnono.view.BaseDialog;
import app.ui.CustomToast;
import cn.talnono.vitamio.MediaPlayerHelper;

import com.alibaba.cloudapi.sdk.enums.HttpMethod;
import com.alibaba.cloudapi.sdk.enums.ParamPosition;
import com.alibaba.cloudapi.sdk.model.ApiCallback;
import com.alibaba.cloudapi.sdk.model.ApiRequest;
import com.alibaba.cloudapi.sdk.model.ApiResponse;
import com.baijiahulian.livecore.LiveSDK;
import com.baijiahulian.livecore.context.LPConstants;
import com.baijiahulian.livecore.context.LPError;
import com.baijiahulian.livecore.context.LiveRoom;
import com.baijiahulian.livecore.context.OnLiveRoomListener;
import com.baijiahulian.livecore.launch.LPLaunchListener;
import com.baijiahulian.livecore.models.imodels.ILoginConflictModel;
import com.baijiahulian.livecore.models.imodels.IMediaModel;
import com.baijiahulian.livecore.ppt.LPPPTFragment;
import com.baijiahulian.livecore.utils.LPErrorPrintSubscriber;
import com.baijiahulian.livecore.wrapper.LPPlayer;
import com.tencent.TIMCallBack;
import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMElem;
import com.tencent.TIMFaceElem;
import com.tencent.TIMFriendshipManager;
import com.tencent.TIMGroupManager;
import com.tencent.TIMGroupSystemElem;
import com.tencent.TIMGroupTipsElem;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageListener;
import com.tencent.TIMProfileSystemElem;
import com.tencent.TIMTextElem;
import com.tencent.TIMUser;
import com.tencent.TIMUserProfile;
import com.tencent.TIMUserStatusListener;
import com.tencent.TIMValueCallBack;

import app.config.AppConfigs;

import chat.LiveChatAdapter;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimerTask;

import app.net.CloudApiClient;

import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

import app.util.AppKiller;
import app.util.ReminderTask;
import app.util.Logger;
import app.util.NetworkUtils2;
import app.util.OnlineStatusTask;
import app.util.StudyLogger;

import app.tv.BjyVideoFragment;

/**
 * Acts as its own listener for the media controller (scale change, slide/video swap, share data),
 * the player helper's state changes, the live room's errors and launch progress, and new IM
 * messages, so every callback below reads and writes the same fields.
 */
public class BaiJiaYunLiveChatRoomActivity extends BaseActivity
        implements View.OnClickListener,
        BJYLiveMediaController.OnPPPTandVideoListener,
        BJYLiveMediaController.OnScaleChangeListener,
        BJYLiveMediaController.ShareInfoProvider,
        MediaPlayerHelper.PlayerStateListener,
        OnLiveRoomListener,
        LPLaunchListener,
        TIMMessageListener {

    /**
     * Read from the intent. When true, onCreate starts a StudyLogger on statusTask, so preview
     * time is reported until checkClassState replaces that logger once the class is live.
     */
    private boolean isLivePreview;
    /**
     * When true, no ReminderTask is created, so onResume, onPause and onDestroy find courseSession
     * null and skip it.
     */
    private boolean fromPublicCourse;
    /**
     * Cleared when the small video window is closed in onClick, and set again only by one layout
     * branch in bindRoomLayout.
     */
    public boolean controllerVisible = true;

    private long lastClickTime = 0;
    /**
     * True when the slides hold the main pptframelayout and the video sits in a secondary
     * container. setupPlayerFragments reads it, and the speaker observers in bindRoom flip it each
     * time they place fragments.
     */
    private boolean pptOnMain = true;
    /**
     * Together with pptOnMain, decides which of the three containers setupPlayerFragments fills
     * with the secondary fragment: the fullscreen frame when set, the small video frame otherwise.
     */
    private boolean fullscreenPpt = false;
    /**
     * Set when the chat dialog activity is opened. While it is true, onPause leaves the logger and
     * sessions running, so time keeps being counted behind the chat screen.
     */
    public boolean chatOpen = false;
    /**
     * Static, so it is shared by every instance. The list's scroll listener sets it true only
     * while the last row is visible, and scrollRunnable jumps to the bottom only then, so a user
     * reading older messages is not pulled down.
     */
    public static boolean autoScroll = true;
    /**
     * Static list of every message loaded or received from the group while this screen exists.
     * Messages this user sends are not added, and onDestroy empties the list.
     */
    public static List<TIMMessage> messageHistory = new ArrayList<>();

    public View videoLayout;
    public ImageButton closeVideoButton;

    private TextView chatRoomTab;
    private TextView handoutsTab;
    private TextView actChatRoomTab;
    private ListView chatListView;
    private EmojiconTextView emptyChatView;
    private PdfFragment handoutsFragment;
    private FrameLayout chatRoomFrame;
    private View bottomLayout;
    private FrameLayout fullscreenFrame;

    /**
     * User id of the active media found with type code 1; each new BjyVideoFragment is built for
     * this id.
     */
    private String speakerId = "";
    /**
     * Becomes 1 once a speaker is found and 0 again at class end. The media-new observers act only
     * while it is not 1, so repeated media events do not rebuild the fragments.
     */
    private int speakerState = 0;
    /**
     * Starts true in onCreate and is cleared only by a launch error with code -1.
     * onPlayerStateChanged re-enters the room on a non-disconnect state only while it is false and
     * then sets it again, so one such event causes at most one re-entry until the next clear.
     */
    private boolean reconnecting = false;
    /**
     * Reset to 0 on each launch in onRoomReady and bumped after the first setupPlayerFragments
     * call. This lets whichever observer first sees a speaker build the fragments exactly once for
     * that entry.
     */
    private int speakerInitDone = 0;

    private BJYLiveMediaController mediaController;

    private FragmentTransaction fragmentTransaction;

    private LiveRoom liveRoom;
    private BjyVideoFragment videoFragment;
    private LPPPTFragment pptFragment;

    private MediaPlayerHelper playerHelper;
    private LPPlayer player;
    private String bjyUid;
    private String roomId;
    private String sign;
    private String nickname;
    /**
     * Not reassigned anywhere in this class. Its numeric type goes to the sign request, and the
     * enum itself goes to enterRoom.
     */
    private LPConstants.LPUserType userType = LPConstants.LPUserType.Student;
    private String channelNumber;
    private Course course;
    /**
     * Runs only for learn type 26 (see onResume) and is stopped in onPause and onDestroy.
     */
    private ReminderTask courseSession;
    /**
     * Started on every resume and stopped on pause, unless chatOpen is set, and again in
     * onDestroy.
     */
    private OnlineStatusTask chatSession;
    private LiveCourse liveCourse;

    /**
     * Holds the preview logger first. When the class goes live, checkClassState cancels it and
     * starts a new logger on pollUsersTask.
     */
    private StudyLogger timerManager;
    private String learnType;
    private String categoryId;

    /**
     * Created with the activity on the main thread, so network callbacks post here before they
     * touch views. what 0 runs checkClassState and also serves as the one-second countdown tick.
     * what 1 builds the chat list after IM login. what 8 shows the error that fetchVideoCode
     * stored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {

            switch (msg.what) {
                case 0:
                    checkClassState();
                    break;
                case 1:
                    initChatList();
                    break;
                case 8:
                    // Codes 40003 and 40004 both offer to fetch the default commodity for
                    // categoryId and differ only in button labels. Any other code just shows the
                    // message.
                    if (errorCode == 40003) {
                        showAlertDialogWithCancel("提示", errorMessage, "立即购买", new BaseDialog.ButtonCallback() {
                            @Override
                            public void onButtonClick(int which, View view) {
                                new DefaultCommodityFetcher(BaiJiaYunLiveChatRoomActivity.this)
                                        .fetchDefaultCommodity(categoryId);
                            }
                        }, "暂不购买", new BaseDialog.ButtonCallback() {
                            @Override
                            public void onButtonClick(int which, View view) {
                            }
                        });
                    } else if (errorCode == 40004) {
                        showAlertDialogWithCancel("提示", errorMessage, "立即升级", new BaseDialog.ButtonCallback() {
                            @Override
                            public void onButtonClick(int which, View view) {
                                new DefaultCommodityFetcher(BaiJiaYunLiveChatRoomActivity.this)
                                        .fetchDefaultCommodity(categoryId);
                            }
                        }, "暂不升级", new BaseDialog.ButtonCallback() {
                            @Override
                            public void onButtonClick(int which, View view) {
                            }
                        });
                    } else {
                        showMessage(errorMessage);
                    }
                    break;
            }
        }
    };

    /**
     * Moves to the last row (count minus one), but only when autoScroll is on. The adapter's data
     * observer runs it directly, and new messages also post it 150 ms later, so the jump repeats
     * after the list has laid out the new rows.
     */
    private Runnable scrollRunnable = new Runnable() {
        @Override
        public void run() {

            if (BaiJiaYunLiveChatRoomActivity.autoScroll) {
                chatListView.setSelection(chatListView.getCount() - 1);
            }
        }
    };

    /**
     * 320 by 180 is the 16:9 ratio that adjustVideoHeight applies to the screen width.
     */
    private int videoWidth = 320;
    private int videoHeight = 180;
    private View topLayout;

    /**
     * Stays null if the course date and start time cannot be parsed.
     */
    private Date startTime = null;
    /**
     * Set true when checkClassState takes the started branch. It gates the reconnect toasts and
     * re-entry in onPlayerStateChanged, and the evaluation check in onBackPressed.
     */
    private boolean isLiving = false;
    /**
     * Back finishes directly while living only when this and evaluateAllowed are both true.
     * checkEvaluation and the evaluation dialog's buttons are the only places that set these
     * flags.
     */
    private boolean leaveAllowed = true;
    private boolean evaluateAllowed = true;

    /**
     * Milliseconds until startTime, positive before the class starts. parseStartTime sets it and
     * each countdown tick refreshes it. checkClassState treats any value up to 1000 as started.
     */
    private long remainingMillis;

    /**
     * Counts IM login retries. loginChat retries while it is below 4, and nothing in this class
     * resets it.
     */
    private int retryCount = 0;

    private LiveChatAdapter emojiAdapter;
    private SharedPreferences emojiPrefs;

    private String liveTitle;

    private TIMConversation conversation;
    /**
     * Handouts URL passed to the PdfFragment. It comes from the course first; fetchVideoCode
     * replaces it, or empties it on an error reply.
     */
    private String courseware;

    private View appStatusView;
    /**
     * fetchVideoCode writes these two on the network callback, and handler reads them on the main
     * thread when it receives message 8.
     */
    private int errorCode;
    private String errorMessage;
    private View showChatLayout;

    /**
     * Keeps the screen on and stores this activity in ChatRoomHolder.activity. Without a network,
     * only the settings dialog is shown and nothing else is built. With a network the order
     * matters: the extras must be loaded before parseStartTime and before the StudyLogger reads
     * course, and fetchNickname starts the nickname, sign, chat login and views chain.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_baijiayun_live_chat_room);
        ChatRoomHolder.activity = this;

        // Has to be set before any LiveSDK.enterRoom call, which happens only later in the chain.
        LiveSDK.customEnvironmentPrefix = getString(R.string.BJYhost);

        // liveCourse must be present, because loadIntentExtras and parseStartTime read it without
        // a null check.
        liveCourse = (LiveCourse) getIntent().getSerializableExtra("data");

        if (checkNetwork()) {
            // Starting as true means a state change from the player helper cannot trigger
            // onPlayerStateChanged's re-entry before a launch error with code -1 clears the flag.
            reconnecting = true;
            loadIntentExtras(getIntent());
            parseStartTime();
            fetchNickname();

            if (isLivePreview && timerManager == null) {
                timerManager = new StudyLogger(this);
                timerManager.setCourseId(String.valueOf(course.getCourseId()));
                timerManager.startTimer(statusTask);
            }
            initPlayerHelper();
        }
    }

    /**
     * Registers this activity as the PlayerStateListener using the application context. A failure
     * is only logged and leaves playerHelper null, and releasePlayerHelper checks for that.
     */
    private void initPlayerHelper() {
        try {
            playerHelper = new MediaPlayerHelper(this.getApplicationContext(), this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void releasePlayerHelper() {
        try {
            if (playerHelper != null) {
                playerHelper.unregister();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true at once when a network is available. Otherwise it shows a dialog whose confirm
     * button opens system settings and whose cancel button finishes the activity, and returns
     * false so onCreate skips all setup; coming back from settings does not run it again.
     */
    private boolean checkNetwork() {
        if (NetworkUtils2.isNetworkAvailable(this)) {
            return true;
        } else {
            showAlertDialogWithCancel(getString(R.string.app_alert),
                    getString(R.string.app_no_network),
                    getString(R.string.app_confirm),
                    new BaseDialog.ButtonCallback() {
                        @Override
                        public void onButtonClick(int which, View view) {
                            Intent intent = new Intent(Settings.ACTION_SETTINGS);
                            startActivity(intent);
                        }
                    },
                    getString(R.string.app_cancel),
                    new BaseDialog.ButtonCallback() {
                        @Override
                        public void onButtonClick(int which, View view) {
                            finish();
                        }
                    });
            return false;
        }
    }

    /**
     * Scheduled by checkClassState once the class is live. Each run reports watch time for the
     * channel, skipping runs while the channel number or learn type is empty.
     */
    private TimerTask pollUsersTask = new TimerTask() {
        @Override
        public void run() {

            if (TextUtils.isEmpty(channelNumber) || TextUtils.isEmpty(learnType)) {
                return;
            }

            timerManager.reportWatchLive(channelNumber, learnType);
        }
    };

    /**
     * Preview counterpart started by onCreate. It uses the same guard but reports preview time
     * instead of watch time.
     */
    private TimerTask statusTask = new TimerTask() {
        @Override
        public void run() {

            if (TextUtils.isEmpty(channelNumber) || TextUtils.isEmpty(learnType)) {
                return;
            }

            timerManager.reportLivePreview(channelNumber, learnType);
        }
    };

    /**
     * Joins the course date and start time with a space and parses the result as yyyy-MM-dd HH:mm
     * in the device's default time zone. remainingMillis is the start time minus now, so a class
     * that has already begun gives zero or a negative value.
     */
    private void parseStartTime() {

        try {
            String dateTime = liveCourse.getDate() + " " + liveCourse.getStarttime();
            startTime = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(dateTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        remainingMillis = startTime.getTime() - System.currentTimeMillis();
    }

    /**
     * Reads the room ids, category, course and learn type from the intent. courseware and
     * channelNumber come from liveCourse, not from the intent.
     */
    private void loadIntentExtras(Intent intent) {

        isLivePreview = intent.getBooleanExtra("isLivePreview", false);

        bjyUid = intent.getStringExtra("uid");
        roomId = intent.getStringExtra("room_id");

        categoryId = intent.getStringExtra("categoryid");

        course = (Course) intent.getSerializableExtra("course");

        // A missing course becomes a placeholder named 聊天室, so later getCourseId and getCourseName
        // calls have an object to read.
        if (course == null) {
            course = new Course();
            course.setCourseName("聊天室");
        }

        courseware = liveCourse.getKejian();

        learnType = intent.getStringExtra("LearnType");

        fromPublicCourse = intent.getBooleanExtra("fromPublicCourse", false);

        if (!fromPublicCourse) {
            courseSession = new ReminderTask(this, learnType);
            courseSession.setCourse(course);
        }

        chatSession = new OnlineStatusTask(this, learnType);

        channelNumber = liveCourse.getChannelnumber();

    }

    /**
     * Must run after the sign is stored, because the message 0 it posts can make checkClassState
     * enter the room at once. It also sizes the header, sets the empty-list text, tracks scrolling
     * for autoScroll and routes tab and close clicks to onClick.
     */
    private void initViews() {

        appStatusView = findViewById(R.id.appstatus);
        topLayout = findViewById(R.id.toplayout);
        showChatLayout = findViewById(R.id.show_chat_layout);
        fullscreenFrame = (FrameLayout) findViewById(R.id.fullscreenframelayout);
        bottomLayout = findViewById(R.id.bottomlayout);
        videoLayout = findViewById(R.id.baijiayun_video_layout);
        closeVideoButton = (ImageButton) findViewById(R.id.close_baijiayun_video);
        chatListView = (ListView) findViewById(R.id.listview);
        chatRoomTab = (TextView) findViewById(R.id.text_chatroom);
        handoutsTab = (TextView) findViewById(R.id.text_handouts);
        chatRoomFrame = (FrameLayout) findViewById(R.id.chatroom_frame);

        handoutsTab.setOnClickListener(this);

        chatRoomTab.setOnClickListener(this);
        findViewById(R.id.btn_referm).setOnClickListener(this);

        closeVideoButton.setOnClickListener(this);

        actChatRoomTab = (TextView) findViewById(R.id.text_act_chat_room);
        actChatRoomTab.setOnClickListener(this);

        mediaController = (BJYLiveMediaController) findViewById(R.id.videocontroller);
        mediaController.setVideoCover(liveCourse.getVideocover());

        adjustVideoHeight();

        // Starts the class-state check, which repeats every second until the countdown ends.
        handler.sendEmptyMessage(0);

        emptyChatView = (EmojiconTextView) findViewById(R.id.listView_act_chat_room_emtpy);
        emptyChatView.setText("聊天室暂无消息" + AppConfigs.EMOJI_LIST[5].getEmoji());
        chatListView.setEmptyView(emptyChatView);

        chatListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // With 20 rows, 15 as the first visible row and 5 rows visible, 15 + 5 = 20, so
                // auto-scroll stays on. Scrolling up so that row 10 is first turns it off. An
                // empty list keeps it off.
                if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount > 0) {
                    autoScroll = true;
                } else {
                    autoScroll = false;
                }
            }
        });

        findViewById(R.id.changepptvideo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a second tap within one second reloads the room
                long currentClickTime = System.currentTimeMillis();
                if ((currentClickTime - lastClickTime) > (1000)) {
                    // lastClickTime moves only on a slow tap, so every quick tap within a second
                    // of it triggers another switch.
                    lastClickTime = currentClickTime;
                } else if (liveRoom != null) {
                    // switchRoom relaunches the room. Only a successful launch rebinds through
                    // bindRoom; steps and errors are ignored, and nothing happens before a room
                    // exists.
                    liveRoom.switchRoom(new LPLaunchListener() {
                        @Override
                        public void onLaunchSteps(int step, int totalSteps) {
                        }

                        @Override
                        public void onLaunchError(LPError lpError) {
                        }

                        @Override
                        public void onLaunchSuccess(LiveRoom liveRoom) {
                            bindRoom(liveRoom);
                        }
                    });
                }
            }
        });
    }

    /**
     * Rebinds after the double-tap switch. It stores the room and its player, then subscribes to
     * login conflicts (ignored), active users, new media and class end. When a speaker is found,
     * fresh fragments are built and main and small are swapped. If slides were on main, the video
     * takes main and the small window shows without its close button; otherwise the reverse. A
     * teacher account also requests class start.
     */
    private void bindRoom(final LiveRoom liveRoom) {

        this.liveRoom = liveRoom;
        player = this.liveRoom.getPlayer();

        this.liveRoom.getObservableOfLoginConflict().observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<ILoginConflictModel>() {
            @Override
            public void call(ILoginConflictModel iLoginConflictModel) {

            }
        });

        this.liveRoom.getSpeakQueueVM().getObservableOfActiveUsers().subscribe(new LPErrorPrintSubscriber<List<IMediaModel>>() {
            @Override
            public void call(List<IMediaModel> IMediaModels) {
                if (IMediaModels != null) {
                    for (IMediaModel media :
                            IMediaModels) {
                        // Only the first media with user type code 1 is used; the break stops the
                        // loop.
                        if (media.getUser().getType().getType() == 1) {
                            speakerId = media.getUser().getUserId();
                            speakerState = 1;

                            videoFragment = new BjyVideoFragment(getApplicationContext(), player, speakerId);
                            pptFragment = new LPPPTFragment();
                            pptFragment.setLiveRoom(BaiJiaYunLiveChatRoomActivity.this.liveRoom);
                            pptFragment.setFlingEnable(false);
                            fragmentTransaction = getSupportFragmentManager().beginTransaction();
                            if (pptOnMain) {
                                fragmentTransaction.replace(R.id.pptframelayout, videoFragment);
                                fragmentTransaction.replace(R.id.videoframelayout, pptFragment);
                                videoLayout.setVisibility(View.VISIBLE);
                                closeVideoButton.setVisibility(View.GONE);
                                mediaController.setisclicks(false);
                                pptOnMain = false;
                            } else {
                                fragmentTransaction.replace(R.id.pptframelayout, pptFragment);
                                fragmentTransaction.replace(R.id.videoframelayout, videoFragment);
                                closeVideoButton.setVisibility(View.VISIBLE);
                                mediaController.setisclicks(true);
                                pptOnMain = true;
                            }
                            // commitAllowingStateLoss lets this commit run from a subscription
                            // that may fire after the activity has saved its state.
                            fragmentTransaction.commitAllowingStateLoss();
                            break;
                        }
                    }
                }
            }
        });

        // Asks the speak queue for its current list, which the active-users subscription above
        // then receives.
        this.liveRoom.getSpeakQueueVM().requestActiveUsers();

        this.liveRoom.getSpeakQueueVM().getObservableOfMediaNew().observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<IMediaModel>() {
            @Override
            public void call(IMediaModel iMediaModel) {

                // Acts only while no speaker is known, so a speaker already placed from the
                // active-users list is not placed twice.
                if (iMediaModel.getUser().getType().getType() == 1 && speakerState != 1) {
                    speakerState = 1;
                    speakerId = iMediaModel.getUser().getUserId();

                    videoFragment = new BjyVideoFragment(getApplicationContext(), player, speakerId);
                    pptFragment = new LPPPTFragment();
                    pptFragment.setLiveRoom(BaiJiaYunLiveChatRoomActivity.this.liveRoom);
                    pptFragment.setFlingEnable(false);
                    fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    if (pptOnMain) {
                        fragmentTransaction.replace(R.id.pptframelayout, videoFragment);
                        fragmentTransaction.replace(R.id.videoframelayout, pptFragment);
                        videoLayout.setVisibility(View.VISIBLE);
                        closeVideoButton.setVisibility(View.GONE);
                        mediaController.setisclicks(false);
                        pptOnMain = false;
                    } else {
                        fragmentTransaction.replace(R.id.pptframelayout, pptFragment);
                        fragmentTransaction.replace(R.id.videoframelayout, videoFragment);
                        closeVideoButton.setVisibility(View.VISIBLE);
                        mediaController.setisclicks(true);
                        pptOnMain = true;
                    }
                    fragmentTransaction.commitAllowingStateLoss();
                }
            }
        });

        // Resets speakerState so a later speaker is placed again. The dialog's button calls
        // onBackPressed, which may show the evaluation dialog instead of leaving.
        this.liveRoom.getObservableOfClassEnd().subscribe(new LPErrorPrintSubscriber<Void>() {
            @Override
            public void call(Void aVoid) {
                speakerState = 0;
                showConfirmDialog("直播已结束", new BaseDialog.ButtonCallback() {
                    @Override
                    public void onButtonClick(int which, View view) {
                        onBackPressed();
                    }
                });
            }
        });

        this.liveRoom.getObservableOfClassStart().subscribe(new LPErrorPrintSubscriber<Void>() {
            @Override
            public void call(Void aVoid) {
            }
        });


        // Only a teacher account starts the class. Students just wait for the speaker events.
        if (liveRoom.getCurrentUser().getType() == LPConstants.LPUserType.Teacher) {

            liveRoom.requestClassStart();
        }
    }

    /**
     * Sets the header height to the screen width times 180 / 320 using integer math. For example,
     * a 1080 px wide screen gives 1080 * 180 / 320 = 607 px.
     */
    private void adjustVideoHeight() {

        ViewGroup.LayoutParams layoutParams = topLayout.getLayoutParams();
        layoutParams.height = getResources().getDisplayMetrics().widthPixels * videoHeight / videoWidth;
        topLayout.setLayoutParams(layoutParams);
    }

    /**
     * Posts the account uid. On errcode 0 it switches to the main thread and either opens
     * TextEditAct for request 1 when the nickname is empty, or continues with requestSign. A
     * failure or any other errcode ends the chain here, with no views built.
     */
    private void fetchNickname() {

        ApiRequest request = new ApiRequest(HttpMethod.POST_FORM, "/getnickname");

        request.addParam("uid", App.getAccount(appContext).getUid(), ParamPosition.BODY, false);

        CloudApiClient.getInstance().sendRequest(request, new ApiCallback() {

            @Override
            public void onFailure(ApiRequest apiRequest, Exception e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(ApiRequest apiRequest, ApiResponse apiResponse) {

                try {

                    String responseData = CloudApiClient.readResponse(apiResponse, apiRequest);

                    JSONObject response = new JSONObject(responseData);

                    if (response.optInt("errcode") == 0) {

                        nickname = response.optString("nickname");

                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (TextUtils.isEmpty(nickname)) {
                                    startActivityForResult(new Intent(appContext, TextEditAct.class)
                                            .putExtra("title", "编辑昵称").putExtra("hint", nickname), 1);
                                } else {
                                    requestSign();
                                }
                            }
                        });

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sends the room id, user number, nickname, numeric user type and avatar to get the room sign.
     * On errcode 0 it stores the sign and moves to the main thread. Any other reply or a failure
     * leaves sign as it was and goes no further.
     */
    private void requestSign() {

        ApiRequest request = new ApiRequest(HttpMethod.POST_FORM, "/live/bjySign");

        request.addParam("roomId", roomId, ParamPosition.BODY, false);
        request.addParam("userNumber", bjyUid, ParamPosition.BODY, false);
        request.addParam("userName", nickname, ParamPosition.BODY, false);
        request.addParam("userType", String.valueOf(userType.getType()), ParamPosition.BODY, false);
        request.addParam("userAvatar", App.getAccount(appContext).getIcon(), ParamPosition.BODY, false);

        CloudApiClient.getInstance().sendRequest(request, new ApiCallback() {

            @Override
            public void onFailure(ApiRequest apiRequest, Exception e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(ApiRequest apiRequest, ApiResponse apiResponse) {

                try {

                    String responseData = CloudApiClient.readResponse(apiResponse, apiRequest);

                    JSONObject response = new JSONObject(responseData);

                    if (response.optInt("errcode") == 0) {

                        sign = response.optString("sign");

                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // loginChat comes before initViews. initViews posts the
                                // class-state check, which may enter the live room straight away
                                // using the sign just stored.
                                // Once the views exist, a new sign only enters the room.
                                if (chatListView == null) {
                                    loginChat();
                                    initViews();
                                } else {
                                    enterRoomWithSign();
                                }
                            }
                        });
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Passes roomId in the accessKey slot, bjyUid as accessToken and the sign as userNum. See
     * enterLiveRoom for how each one reaches the SDK.
     */
    private void enterRoomWithSign() {
        enterLiveRoom(this, roomId, bjyUid, nickname, userType, sign, App.getAccount(appContext).getIcon());
    }

    /**
     * Steps 1 to 3 show the loading dialog, and any other step dismisses it, so the dialog closes
     * once launch moves past step 3.
     */
    @Override
    public void onLaunchSteps(int step, int totalSteps) {
        if (step == 1 || step == 2 || step == 3) {
            showLoadingDialog("正在初始化聊天室", true);
        } else {
            dismissLoading();
        }
        Logger.info("init steps", "step:" + step + "/" + totalSteps);
    }

    @Override
    public void onLaunchSuccess(LiveRoom liveRoom) {
        onRoomReady(liveRoom);
    }

    @Override
    public void onLaunchError(LPError lpError) {
        Logger.error("onLaunchError", lpError.getCode() + " " + lpError.getMessage());
        // Code -1 clears reconnecting, so the next network-up event in onPlayerStateChanged is allowed
        // to re-enter the room.
        if (lpError.getCode() == -1) {
            reconnecting = false;
        }
    }

    /**
     * Code -11 quits the current room and enters again, reusing the stored sign or requesting a
     * new one if there is none. All other errors are only logged.
     */
    @Override
    public void onError(LPError lpError) {
        Logger.error("onError", lpError.getCode() + " " + lpError.getMessage());
        if (lpError.getCode() == -11) {
            if (liveRoom != null) {
                liveRoom.quitRoom();
            }
            if (sign != null) {
                enterRoomWithSign();
            } else {
                requestSign();
            }
        }
    }

    /**
     * Parses accessKey as a long room number, so a null or non-numeric room id throws here. The
     * SDK receives userAvatar before userNum in its argument list. Setting this activity as
     * OnLiveRoomListener sends later room errors to onError.
     */
    public void enterLiveRoom(Context context, String accessKey, String accessToken,
                              String userName, LPConstants.LPUserType userType, String userNum, String userAvatar) {
        long lCodeNum = Long.parseLong(accessKey);
        liveRoom = LiveSDK.enterRoom(context, lCodeNum, accessToken, userName, userType, userAvatar, userNum, this);
        liveRoom.setOnLiveRoomListener(this);
    }

    /**
     * Status -1 only shows a toast, and only while both reconnecting and living are set. Any other
     * status re-enters the room while living and not reconnecting, using the stored sign or a new
     * one, and then sets reconnecting.
     */
    @Override
    public void onPlayerStateChanged(int status) {
        if (status == -1) {
            if (reconnecting && isLiving) {
                CustomToast.makeToast(appContext, "连接断开，正在重连...", Toast.LENGTH_LONG).show();
            }
            return;
        }
        if (!reconnecting && isLiving) {
            CustomToast.makeToast(appContext, "网络连接成功，正在重连...", Toast.LENGTH_LONG).show();
            if (liveRoom != null) {
                liveRoom.quitRoom();
            }
            if (sign != null) {
                enterRoomWithSign();
            } else {
                requestSign();
            }
            reconnecting = true;
        }
    }

    /**
     * Binds the room after a normal launch: it stores the room and player and subscribes to the
     * room's streams. Unlike bindRoom it does not swap containers. It calls setupPlayerFragments
     * once per entry, guarded by speakerInitDone, keeping the current pptOnMain and fullscreenPpt
     * layout. A non-teacher sees a toast saying the teacher is on the way.
     */
    @SuppressLint("CheckResult")
    public void onRoomReady(final LiveRoom liveRoom) {

        // Reset so that the first speaker event from the new room builds fragments again.
        speakerInitDone = 0;
        this.liveRoom = liveRoom;
        player = this.liveRoom.getPlayer();

        this.liveRoom.getObservableOfLoginConflict().observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<ILoginConflictModel>() {
            @Override
            public void call(ILoginConflictModel iLoginConflictModel) {

            }
        });

        this.liveRoom.getSpeakQueueVM().getObservableOfActiveUsers().subscribe(new LPErrorPrintSubscriber<List<IMediaModel>>() {
            @Override
            public void call(List<IMediaModel> IMediaModels) {
                if (IMediaModels != null) {
                    for (IMediaModel media : IMediaModels) {
                        if (media.getUser().getType().getType() == 1) {
                            speakerId = media.getUser().getUserId();
                            speakerState = 1;
                            if (speakerInitDone == 0) {
                                setupPlayerFragments();
                                speakerInitDone++;
                            }
                            break;
                        }
                    }
                }
            }
        });

        this.liveRoom.getSpeakQueueVM().requestActiveUsers();

        this.liveRoom.getSpeakQueueVM().getObservableOfMediaNew().observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<IMediaModel>() {
            @Override
            public void call(IMediaModel iMediaModel) {

                if (iMediaModel.getUser().getType().getType() == 1 && speakerState != 1) {
                    speakerState = 1;
                    speakerId = iMediaModel.getUser().getUserId();
                    if (speakerInitDone == 0) {
                        setupPlayerFragments();
                        speakerInitDone++;
                    }
                }
            }
        });

        this.liveRoom.getObservableOfClassEnd().subscribe(new LPErrorPrintSubscriber<Void>() {
            @Override
            public void call(Void aVoid) {
                speakerState = 0;
                showConfirmDialog("直播已结束", new BaseDialog.ButtonCallback() {
                    @Override
                    public void onButtonClick(int which, View view) {
                        onBackPressed();
                    }
                });
            }
        });

        this.liveRoom.getObservableOfClassStart().subscribe(new LPErrorPrintSubscriber<Void>() {
            @Override
            public void call(Void aVoid) {
            }
        });

        if (this.liveRoom.getCurrentUser().getType() == LPConstants.LPUserType.Teacher) {
            this.liveRoom.requestClassStart();
        } else {
            CustomToast.makeToast(appContext, "老师正在赶来的路上...", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Builds fresh slide and video fragments and fills all three containers. With pptOnMain the
     * slides take pptframelayout; otherwise the video does. The other fragment goes to the
     * fullscreen frame when fullscreenPpt is set and to the small video frame otherwise. It then
     * hands the player and this activity's listeners to the media controller.
     */
    private void setupPlayerFragments() {

        pptFragment = new LPPPTFragment();
        pptFragment.setLiveRoom(liveRoom);
        pptFragment.setFlingEnable(false);
        videoFragment = new BjyVideoFragment(getApplicationContext(), player, speakerId);
        fragmentTransaction = getSupportFragmentManager().beginTransaction();

        if (pptOnMain) {
            if (fullscreenPpt) {
                fragmentTransaction.replace(R.id.pptframelayout, pptFragment);
                fragmentTransaction.replace(R.id.fullscreenframelayout, videoFragment);
                // The empty Fragment replaces whatever an earlier layout left in the unused
                // container.
                fragmentTransaction.replace(R.id.videoframelayout, new Fragment());
            } else {
                fragmentTransaction.replace(R.id.pptframelayout, pptFragment);
                fragmentTransaction.replace(R.id.videoframelayout, videoFragment);
                fragmentTransaction.replace(R.id.fullscreenframelayout, new Fragment());
            }
        } else {
            if (fullscreenPpt) {
                fragmentTransaction.replace(R.id.pptframelayout, videoFragment);
                fragmentTransaction.replace(R.id.fullscreenframelayout, pptFragment);
                fragmentTransaction.replace(R.id.videoframelayout, new Fragment());
            } else {
                fragmentTransaction.replace(R.id.pptframelayout, videoFragment);
                fragmentTransaction.replace(R.id.fullscreenframelayout, new Fragment());
                fragmentTransaction.replace(R.id.videoframelayout, pptFragment);
            }
        }

        fragmentTransaction.commitAllowingStateLoss();
        videoLayout.setVisibility(View.VISIBLE);

        mediaController.setPlayer(player);
        mediaController.setOnScaleChangeListener(this);
        mediaController.setOnPPPTandVideoListener(this);
        mediaController.setShareListener(this);
        mediaController.setParentLayout(topLayout);
    }

    /**
     * Handles the consult button, closing the small video window, opening the chat screen, and
     * switching between the chat and handouts tabs.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_referm:
                openConsult();
                break;
            case R.id.close_baijiayun_video:
                controllerVisible = false;
                // Hides only the small window's layout; the video fragment stays in its container.
                videoLayout.setVisibility(View.GONE);
                break;
            case R.id.text_act_chat_room:
                // Set before the chat activity starts, so the onPause that follows leaves the
                // timers running.
                chatOpen = true;
                startActivity(new Intent(BaiJiaYunLiveChatRoomActivity.this, BaiJiaYunChatDialogActivity.class));
                break;
            case R.id.text_chatroom:
                chatRoomTab.setTextColor(getResources().getColor(R.color.g3880e6));
                handoutsTab.setTextColor(getResources().getColor(R.color.gb3b3b3));
                showChatLayout.setVisibility(View.VISIBLE);
                // The chat tab hides the frame that holds the PDF fragment instead of removing it.
                chatRoomFrame.setVisibility(View.GONE);
                break;
            case R.id.text_handouts:
                chatRoomTab.setTextColor(getResources().getColor(R.color.gb3b3b3));
                handoutsTab.setTextColor(getResources().getColor(R.color.g3880e6));
                showChatLayout.setVisibility(View.GONE);
                chatRoomFrame.setVisibility(View.VISIBLE);
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                // The PDF fragment is created once with the courseware URL and course title. Later
                // visits only show it again, so the same instance is reused.
                if (handoutsFragment == null) {
                    handoutsFragment = new PdfFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("pdfurl", courseware);
                    bundle.putString("pdftitle", liveCourse.getTitle());
                    handoutsFragment.setArguments(bundle);
                    transaction.add(R.id.chatroom_frame, handoutsFragment);
                } else {
                    transaction.show(handoutsFragment);
                }
                transaction.commitAllowingStateLoss();
                break;

        }
    }

    /**
     * Logs out of IM and starts ConsultAct with the extras this screen was opened with, plus
     * isReplay false and the fromActivity marker. It then leaves the live room and finishes.
     */
    private void openConsult() {

        TIMManager.getInstance().logout();
        Intent intent = new Intent(BaiJiaYunLiveChatRoomActivity.this, ConsultAct.class);
        intent.putExtra("isReplay", false);
        intent.putExtra("categoryid", categoryId);
        intent.putExtra("course", course);
        intent.putExtra("LearnType", learnType);
        intent.putExtra("fromActivity", "baijiayun");
        intent.putExtra("fromPublicCourse", fromPublicCourse);
        intent.putExtra("data", liveCourse);
        intent.putExtra("uid", bjyUid);
        intent.putExtra("room_id", roomId);
        startActivity(intent);
        leaveRoom();
        finish();
    }

    /**
     * Re-enables the study logger if it was paused and restarts the chat session. The course
     * reminder only runs for learn type 26.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (timerManager != null && !timerManager.getEnabled()) {
            timerManager.setEnabled(true);
        }

        if (TextUtils.equals(learnType, "26") && courseSession != null) {
            courseSession.start();
        }

        if (chatSession != null) {
            chatSession.start();
        }
    }

    /**
     * Does nothing while chatOpen is set, so time keeps being counted while the chat screen covers
     * this one.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (!chatOpen) {
            if (timerManager != null && timerManager.getEnabled()) {
                timerManager.setEnabled(false);
            }

            if (courseSession != null) {
                courseSession.stop();
            }

            if (chatSession != null) {
                chatSession.stop();
            }
        }
    }

    /**
     * Leaves the room, releases the player helper, stops the sessions and cancels the timer.
     * Removing every pending handler message and runnable stops any countdown tick or posted
     * callback from running after destroy. ChatRoomHolder is cleared only if it still points at
     * this instance.
     */
    @Override
    public void onDestroy() {
        leaveRoom();
        releasePlayerHelper();

        if (chatSession != null) {
            chatSession.stop();
        }

        if (courseSession != null) {
            courseSession.stop();
        }

        if (timerManager != null) {
            timerManager.cancelTimer();
        }

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        TIMManager.getInstance().removeMessageListener(this);
        messageHistory.clear();
        if (ChatRoomHolder.activity == this) {
            ChatRoomHolder.activity = null;
        }
        super.onDestroy();
    }

    /**
     * Outside fullscreen, if the user is logged into IM, it first quits the course's chat group
     * and logs out. Then, while living, it finishes only if both leave flags are true. Otherwise
     * it leaves the room and shows the evaluation dialog, whose buttons set the flags and call
     * back in here to finish.
     */
    @Override
    public void onBackPressed() {
        if (liveCourse != null && TIMManager.getInstance().getLoginUser() != null
                && !(player != null && mediaController.isFullscreen())) {
            TIMGroupManager.getInstance().quitGroup(liveCourse.getChatroomid(), new TIMCallBack() {
                @Override
                public void onError(int i, String s) {
                    Logger.warn(activityName, "quitGroup onError code: " + i + " s: " + s);
                }

                @Override
                public void onSuccess() {
                    Logger.warn(activityName, "quitGroup onSuccess");
                }
            });

            TIMManager.getInstance().logout();
        }
        // In fullscreen, the back key only leaves fullscreen, and the chat group is kept.
        if (player != null && mediaController.isFullscreen()) {
            mediaController.setFullscreen(false);
        } else {
            if (isLiving) {
                if (leaveAllowed && evaluateAllowed) {
                    super.onBackPressed();
                } else {
                    leaveRoom();
                    showEvaluateDialog();
                }
            } else {
                super.onBackPressed();
            }
        }
    }

    /**
     * Passes every result on to tencentApi when it is set. Request 1 is the nickname editor: OK
     * sends the new name to editNickname, and anything else closes the screen, since the sign is
     * only requested after a nickname exists.
     */
    @Override
    protected void onActivityResult(int req, int resp, Intent data) {
        super.onActivityResult(req, resp, data);

        if (tencentApi != null) {
            tencentApi.onActivityResult(req, resp, data);
        }

        if (req == 1) {
            if (resp == RESULT_OK) {
                editNickname(data.getStringExtra("content"));
            } else {
                dismissLoading();
                finish();
            }
        }
    }

    /**
     * A teacher account ends the class before quitting, and every user then quits the room.
     * Without a room it does nothing.
     */
    private void leaveRoom() {
        if (liveRoom != null && liveRoom.getCurrentUser() != null) {
            if (liveRoom.getCurrentUser().getType() == LPConstants.LPUserType.Teacher) {
                liveRoom.requestClassEnd();
            }
        }
        if (liveRoom != null) {
            liveRoom.quitRoom();
        }
    }

    /**
     * Fetches an IM token with the session id and uid, then logs into IM with the app's ids and
     * the uid as identifier. A non-zero errcode shows errmsg, and an empty token stops without a
     * message. On success it pushes the nickname and avatar to the IM profile and sends message 1
     * so the chat list is built.
     */
    private void loginChat() {

        try {

            ApiRequest request = new ApiRequest(HttpMethod.POST_FORM, "/getchatroomtoken");

            request.addParam("sessionid", App.getAccount(appContext).getSessionid(), ParamPosition.BODY, false);
            request.addParam("uid", App.getAccount(appContext).getUid(), ParamPosition.BODY, false);

            CloudApiClient.getInstance().sendRequest(request, new ApiCallback() {
                @Override
                public void onFailure(ApiRequest apiRequest, Exception e) {
                    dismissLoading();
                }

                @Override
                public void onResponse(ApiRequest apiRequest, ApiResponse
                        apiResponse) {
                    dismissLoading();
                    try {
                        String responseData = CloudApiClient.readResponse(apiResponse, apiRequest);
                        final JSONObject response = new JSONObject(responseData);
                        if (response.optInt("errcode") != 0) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    showMessage(response.optString("errmsg"));
                                }
                            });
                            return;
                        }
                        String token = response.optString("token");
                        if (!TextUtils.isEmpty(token)) {

                            TIMUser user = new TIMUser();
                            user.setAppIdAt3rd(AppKeys.sdkAppId);
                            user.setAccountType(AppKeys.accountType);
                            user.setIdentifier(App.getAccount(appContext).getUid());

                            TIMManager.getInstance().enableGroupInfoStorage(true);
                            TIMManager.getInstance().login(Integer.valueOf(AppKeys.sdkAppId), user, token, new TIMCallBack() {
                                @Override
                                public void onError(final int i, final String s) {
                                    dismissLoading();
                                    // Each retry starts again from the token request. Retries
                                    // happen at counts 0 to 3, so with the first attempt five
                                    // logins run before count 4 shows the dialog that finishes the
                                    // screen.
                                    if (retryCount < 4) {
                                        retryCount++;
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                loginChat();
                                            }
                                        });
                                    } else {
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                showConfirmDialog("聊天室初始化失败,请退出重新进入！", new BaseDialog.ButtonCallback() {
                                                    @Override
                                                    public void onButtonClick(int which, View view) {
                                                        finish();
                                                    }
                                                });
                                            }
                                        });
                                    }
                                    Logger.error(activityName + "  初始化群聊天室失败", i + " errocode  " + s + "  erromsg");
                                }

                                @Override
                                public void onSuccess() {

                                    updateImNickname(nickname);
                                    updateImAvatar(App.getAccount(appContext).getIcon());
                                    handler.sendEmptyMessage(1);
                                }
                            });
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Pushes the nickname to the IM profile so other members see it on this user's messages. The
     * result is only logged.
     */
    private void updateImNickname(String nickName) {
        TIMFriendshipManager.getInstance().setNickName(nickName, new TIMCallBack() {
            @Override
            public void onError(int i, String s) {
                Logger.debug(activityName, "setNickName login failed. code: " + i + " errmsg: " + s);
            }

            @Override
            public void onSuccess() {
                Logger.debug(activityName, "setNickName onSuccess. code: ");
            }
        });
    }

    /**
     * Skips a null or empty URL. Otherwise it pushes the avatar to the IM profile and only logs
     * the result.
     */
    private void updateImAvatar(String iconUrl) {
        if (iconUrl == null || TextUtils.isEmpty(iconUrl))
            return;
        TIMFriendshipManager.getInstance().setFaceUrl(iconUrl, new TIMCallBack() {
            @Override
            public void onError(int i, String s) {
                Logger.debug(activityName, "setFaceUrl login failed. code: " + i + " errmsg: " + s);
            }

            @Override
            public void onSuccess() {
                Logger.debug(activityName, "setFaceUrl onSuccess. code: ");
            }
        });
    }

    /**
     * Saves the new nickname on the backend. On errcode 0 it stores the name in the account and in
     * nickname, and continues with requestSign once the success dialog is confirmed. A bad JSON
     * reply uses the unknown_json text and an error errcode uses errmsg; either one reopens the
     * editor with the rejected text as hint.
     */
    private void editNickname(final String editText) {
        showLoading(false);
        ApiRequest request = new ApiRequest(HttpMethod.POST_FORM, "/editnickname");
        request.addParam("sessionid", App.getAccount(appContext).getSessionid(), ParamPosition.BODY, false);
        request.addParam("uid", App.getAccount(appContext).getUid(), ParamPosition.BODY, false);
        request.addParam("nickname", editText, ParamPosition.BODY, false);
        CloudApiClient.getInstance().sendRequest(request, new ApiCallback() {
            @Override
            public void onFailure(ApiRequest apiRequest, Exception e) {
                BaiJiaYunLiveChatRoomActivity.this.dismissLoading();
            }

            @Override
            public void onResponse(ApiRequest apiRequest, ApiResponse apiResponse) {
                String errmsg = null;
                try {
                    String responseData = CloudApiClient.readResponse(apiResponse, apiRequest);
                    JSONObject object = new JSONObject(responseData);
                    // The default of -1 means a reply without errcode counts as a failure.
                    if (object.optInt("errcode", -1) == 0) {
                        App.getAccount(BaiJiaYunLiveChatRoomActivity.this.appContext).setNickname(editText);
                        nickname = editText;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                dismissLoading();
                                showConfirmDialog("更改昵称成功", new BaseDialog.ButtonCallback() {
                                    @Override
                                    public void onButtonClick(int which, View view) {
                                        requestSign();
                                    }
                                });
                            }
                        });
                        // Returning here skips the shared dismiss and error path below, which the
                        // posted runnable already covers.
                        return;
                    } else {
                        errmsg = object.optString("errmsg");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    errmsg = getString(R.string.unknown_json);
                } catch (IOException e1) {
                    // An IOException leaves errmsg null, so only the loading dialog is closed and
                    // the editor is not reopened.
                    e1.printStackTrace();
                }

                dismissLoading();
                if (errmsg != null) {
                    final String errorText = errmsg;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showConfirmDialog(errorText, new BaseDialog.ButtonCallback() {
                                @Override
                                public void onButtonClick(int which, View view) {
                                    startActivityForResult(new Intent(BaiJiaYunLiveChatRoomActivity.this, TextEditAct.class).putExtra("title", "编辑昵称").putExtra("hint", editText), 1);
                                }

                            });
                        }
                    });
                }
            }
        });
    }

    /**
     * Runs after IM login. It joins the course group named by chatroomid; success, or error code
     * 10013, loads the latest messages. Any other error tries to create a ChatRoom group with that
     * id and the course title, and loads no history. The message listener and adapter are attached
     * right away, so live messages can arrive before the history.
     */
    private void initChatList() {

        emojiPrefs = appContext.getSharedPreferences("RECENT_EMOJI", MODE_PRIVATE);
        emojiAdapter = new LiveChatAdapter(appContext);

        emojiAdapter.setUseSystemDefault(emojiPrefs.getBoolean("useSystemDefault", false));

        TIMGroupManager.getInstance().applyJoinGroup(liveCourse.getChatroomid(), "", new TIMCallBack() {
            @Override
            public void onError(int i, String s) {

                Logger.warn(activityName, "applyJoinGroup onError code: " + i + " msg: " + s);
                Logger.warn(activityName, "聊天室chatroomid: " + liveCourse.getChatroomid());
                if (i == 10013) {

                    loadRecentMessages(null);
                } else {

                    TIMGroupManager.getInstance().createGroup("ChatRoom", new ArrayList<String>(), liveCourse.getTitle(), liveCourse.getChatroomid(), new TIMValueCallBack<String>() {
                        @Override
                        public void onError(int i, String s) {
                            Logger.warn(activityName, "createGroup onError code: " + i + " msg: " + s);
                        }

                        @Override
                        public void onSuccess(String s) {
                            Logger.warn(activityName, "createGroup onSuccess");
                        }
                    });
                }
            }

            @Override
            public void onSuccess() {

                Logger.warn(activityName, "applyJoinGroup onSuccess");

                loadRecentMessages(null);
            }
        });

        TIMManager.getInstance().addMessageListener(this);
        chatListView.setAdapter(emojiAdapter);

        if (emojiAdapter != null) {
            // Every adapter change runs scrollRunnable synchronously, so any notifyDataSetChanged
            // also scrolls to the bottom when autoScroll is on.
            emojiAdapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    super.onChanged();
                    Logger.warn(activityName, "registerDataSetObserver onChanged");
                    scrollRunnable.run();
                }
            });
        }

        // Force-offline and expired-signature events are received but have no effect.
        TIMManager.getInstance().setUserStatusListener(new TIMUserStatusListener() {

            @Override
            public void onForceOffline() {
            }

            @Override
            public void onUserSigExpired() {
            }
        });
    }

    /**
     * Requests up to 200 messages from the group conversation, counting from latestMsg, or from
     * the newest message when it is null. Results go through onMessagesLoaded; errors are only
     * logged.
     */
    public void loadRecentMessages(TIMMessage latestMsg) {
        getChatConversation().getMessage(200, latestMsg, new TIMValueCallBack<List<TIMMessage>>() {
            @Override
            public void onSuccess(List<TIMMessage> timMessages) {
                onMessagesLoaded(timMessages);
            }

            @Override
            public void onError(int i, String s) {
                Logger.warn(activityName, "get message failed. code: " + i + " errmsg: " + s);
            }

            // Messages are appended to both the static messageHistory and the adapter. The history
            // is static and is cleared in onDestroy.
            public void onMessagesLoaded(List<TIMMessage> timMessages) {
                if (emojiAdapter != null) {
                    for (TIMMessage message : timMessages) {
                        messageHistory.add(message);
                        emojiAdapter.insertBox(toChatBox(message), false);
                    }
                    if (emojiAdapter.getCount() != 0) {
                        emojiAdapter.notifyDataSetChanged();
                        // Moves the list to the position equal to the number of messages just
                        // loaded.
                        chatListView.setSelection(timMessages.size());
                    }
                }
            }
        });
    }

    /**
     * Keeps only group messages from this course's group and skips the user's own, because
     * sendChatMessage already shows those through appendLocalMessage. The list is refreshed after
     * every batch, even when nothing matched. Any pending scroll is replaced by one 150 ms later,
     * so a burst of batches scrolls once.
     */
    @Override
    public boolean onNewMessages(List<TIMMessage> list) {

        for (TIMMessage msg :
                list) {
            if (TextUtils.equals(getChatConversation().getPeer(), msg.getConversation().getPeer()) &&
                    msg.getConversation().getType() == TIMConversationType.Group) {
                Logger.warn(activityName, " onNewMessages 接收: " + msg.getConversation().getPeer());
                if (!TextUtils.equals(msg.getSenderProfile().getIdentifier(), App.getAccount(appContext).getUid())) {
                    messageHistory.add(msg);
                    emojiAdapter.insertBox(toChatBox(msg), false);
                }
            } else {
                Logger.warn(activityName, "addMessageListener onNewMessages : " + msg.getConversation().getPeer());
            }
        }
        emojiAdapter.notifyDataSetChanged();
        chatListView.removeCallbacks(scrollRunnable);
        chatListView.postDelayed(scrollRunnable, 150);
        return false;
    }

    /**
     * Looked up once from the chatroomid and cached, so later calls reuse the same group
     * conversation.
     */
    private TIMConversation getChatConversation() {

        if (conversation == null) {

            conversation = TIMManager.getInstance().getConversation(TIMConversationType.Group, liveCourse.getChatroomid());
        }

        return conversation;
    }

    /**
     * Request 5 opens the SMS login screen and sets MainAct.needLogin. Request 6 sends message 6
     * to handler.
     */
    @Override
    protected void onJsonResult(JSONObject response, int req) {

        super.onJsonResult(response, req);

        try {

            if (req == 5) {

                startActivity(new Intent(appContext, ShortMessageLoginActivity.class));
                MainAct.needLogin = true;
            } else if (req == 6) {
                handler.obtainMessage(6).sendToTarget();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When request 5 finishes, message 6 is also sent to handler.
     */
    @Override
    protected void onRequestFinished(int req) {

        super.onRequestFinished(req);

        if (req == 5) {
            handler.obtainMessage(6).sendToTarget();
        }
    }

    /**
     * When request 5 fails, message 6 is sent as well, just like on finish.
     */
    @Override
    protected void onRequestError(int req) {

        super.onRequestError(req);

        if (req == 5) {
            handler.obtainMessage(6).sendToTarget();
        }
    }

    /**
     * Every message ends the app: all activities are finished and the process is killed. what 6
     * and 1000 first show msg.obj as text.
     */
    @Override
    public void onMessage(Message msg) {

        super.onMessage(msg);

        switch (msg.what) {

            case 6:

                showMessage(String.valueOf(msg.obj));
                App.finishAllActivities();
                AppKiller.killApp();

                break;
            case 1000:

                showMessage(String.valueOf(msg.obj));
                App.finishAllActivities();
                AppKiller.killApp();

                break;
            default:
                App.finishAllActivities();
                AppKiller.killApp();
                break;
        }
    }

    /**
     * Builds a list row from a message. For other users' messages, the sender profile gives the
     * name and avatar, with 游客 when the name is empty. For the user's own messages, the account
     * gives the avatar and nickname. In both cases an id in the fixed list of fourteen ids is
     * labelled 主持人 instead. Content comes from messageToText and time from the message timestamp.
     */
    public ChatBoxes toChatBox(TIMMessage msg) {
        ChatBoxes chatBox = new ChatBoxes();
        String nickName = "";
        String linkUrl = null;
        TIMUserProfile profile = msg.getSenderProfile();
        if (!msg.isSelf()) {
            String uid = null;
            if (profile != null) {
                nickName = profile.getNickName();
                linkUrl = profile.getFaceUrl();
                uid = profile.getIdentifier();
            }
            if (TextUtils.isEmpty(nickName)) {
                nickName = "游客";
            }
            // These accounts are shown as the host
            if (uid != null && (uid.equals("A896A3DBB17F42F6")
                    || uid.equals("014F4E0FB0BA7CB3")
                    || uid.equals("AAD5DAB6908A11C9")
                    || uid.equals("01A3DC414A2583B6")
                    || uid.equals("0FE4C9BFBDB150EB")
                    || uid.equals("16A7CED5EB64C541")
                    || uid.equals("91C6F54835DE124E")
                    || uid.equals("9BD75018B7F03980")
                    || uid.equals("4D1290D12DE5E11D")
                    || uid.equals("B0F051FBBA753910")
                    || uid.equals("E7C4583D78F90064")
                    || uid.equals("16724682BD964E3A")
                    || uid.equals("3474A154164B159B")
                    || uid.equals("462D049EB2338AFA"))) {
                nickName = "主持人";
            }
        } else {
            // For the user's own messages, the account is read instead of the sender profile.
            String uid = App.getAccount(appContext).getUid();
            if (uid != null && (uid.equals("A896A3DBB17F42F6")
                    || uid.equals("014F4E0FB0BA7CB3")
                    || uid.equals("AAD5DAB6908A11C9")
                    || uid.equals("01A3DC414A2583B6")
                    || uid.equals("0FE4C9BFBDB150EB")
                    || uid.equals("16A7CED5EB64C541")
                    || uid.equals("91C6F54835DE124E")
                    || uid.equals("9BD75018B7F03980")
                    || uid.equals("4D1290D12DE5E11D")
                    || uid.equals("B0F051FBBA753910")
                    || uid.equals("E7C4583D78F90064")
                    || uid.equals("16724682BD964E3A")
                    || uid.equals("3474A154164B159B")
                    || uid.equals("462D049EB2338AFA"))) {
                nickName = "主持人";
            } else {
                nickName = App.getAccount(appContext).getNickname();
            }
            linkUrl = App.getAccount(appContext).getIcon();
        }

        chatBox.setImageUrl(linkUrl);
        chatBox.setNickName(nickName);
        chatBox.setContent(messageToText(msg));
        chatBox.setTimestamp(msg.timestamp());
        return chatBox;
    }

    /**
     * Joins the readable form of each element in order. Face data is decoded as UTF-8, and text is
     * copied as is. Group system events and group tips become join, quit or kick notices with the
     * operator's nickname, or the raw operator id when no profile is attached. Profile tips give
     * the nickname plus a fixed marker for friend profile changes. Other element types add
     * nothing, so a message with only such elements yields an empty string.
     */
    private String messageToText(TIMMessage msg) {

        StringBuilder builder = new StringBuilder();

        for (int i = 0; i < msg.getElementCount(); i++) {
            TIMElem elem = msg.getElement(i);
            switch (elem.getType()) {

                case Face:
                    byte[] data = ((TIMFaceElem) elem).getData();
                    if (data != null) {
                        String name = new String(data, Charset.forName("UTF-8"));
                        builder.append(name);
                    }
                    break;
                case Text:
                    builder.append(((TIMTextElem) elem).getText());
                    break;
                case GroupSystem:
                    TIMGroupSystemElem system = (TIMGroupSystemElem) elem;
                    TIMUserProfile userProfile = system.getOpUserInfo();
                    String opNickName = system.getOpUser();
                    if (userProfile != null) {
                        opNickName = userProfile.getNickName();
                    }
                    switch (system.getSubtype()) {

                        case TIM_GROUP_SYSTEM_ADD_GROUP_ACCEPT_TYPE:
                        case TIM_GROUP_SYSTEM_INVITED_TO_GROUP_TYPE:
                            builder.append(opNickName).append("加入聊天室");
                            break;
                        case TIM_GROUP_SYSTEM_QUIT_GROUP_TYPE:
                            builder.append(opNickName).append("退出聊天室");
                            break;
                        case TIM_GROUP_SYSTEM_KICK_OFF_FROM_GROUP_TYPE:
                            builder.append(opNickName).append("被踢出聊天室");
                            break;
                        default:
                            break;
                    }
                    break;
                case ProfileTips:

                    TIMProfileSystemElem profile = (TIMProfileSystemElem) elem;
                    builder.append(profile.getNickName());

                    switch (profile.getSubType()) {
                        case TIM_PROFILE_SYSTEM_FRIEND_PROFILE_CHANGE:
                            builder.append(" ");
                            builder.append("TIM_PROFILE_SYSTEM_FRIEND_PROFILE_CHANGE");
                            break;
                        default:
                            break;
                    }
                    break;
                case GroupTips:
                    TIMGroupTipsElem tip = (TIMGroupTipsElem) elem;
                    TIMUserProfile user = tip.getOpUserInfo();
                    String name = tip.getOpUser();
                    if (user != null) {
                        name = user.getNickName();
                    }
                    switch (tip.getTipsType()) {

                        case Join:
                            builder.append(name).append("加入聊天室");
                            break;
                        case Quit:
                            builder.append(name).append("退出聊天室");
                            break;
                        case Kick:
                            builder.append(name).append("被踢出聊天室");
                            break;
                    }
                    break;
            }

        }
        return builder.toString();
    }

    /**
     * More than one second before the start, it marks the class as not live and starts the
     * countdown. Otherwise it enters the room, with the stored sign or after requesting one, marks
     * the class live and shows the title and live state on the controller. It then swaps the
     * preview logger for one that reports watching through pollUsersTask and checks the evaluation
     * state. Without liveCourse it does nothing.
     */
    private void checkClassState() {
        if (liveCourse != null) {
            if (remainingMillis > 1000) {
                isLiving = false;
                startCountdown();
            } else {
                if (sign != null) {
                    enterRoomWithSign();
                } else {
                    requestSign();
                }
                isLiving = true;
                mediaController.setTitle(liveCourse.getTitle());
                mediaController.setLiving(isLiving);

                if (timerManager != null) {
                    timerManager.cancelTimer();
                    timerManager = null;
                }

                if (timerManager == null) {
                    timerManager = new StudyLogger(this);
                    timerManager.setCourseId(String.valueOf(course.getCourseId()));
                    timerManager.startTimer(pollUsersTask);
                }

                checkEvaluation();
            }
        }
    }

    /**
     * Recomputes the remaining time from the clock on each tick instead of subtracting one second,
     * so handler delays do not make the display drift. Above one second it shows the day, hour,
     * minute and second parts and schedules message 0 again in 1000 ms. At one second or less it
     * fetches fresh room details instead.
     */
    private void startCountdown() {

        remainingMillis = startTime.getTime() - System.currentTimeMillis();

        if (remainingMillis <= 1000) {

            fetchVideoCode();
        } else {

            mediaController.showCountdown(formatDays(remainingMillis),
                    formatHours(remainingMillis),
                    formatMinutes(remainingMillis),
                    formatSeconds(remainingMillis));
            handler.sendEmptyMessageDelayed(0, 1000);
        }
    }

    /**
     * Asks for this channel's room details. errcode 0 replaces courseware, bjyUid and roomId from
     * the nested parameters JSON string and clears sign, because the old sign was issued for the
     * old room. Message 0 then runs checkClassState again, which takes the started branch because
     * remainingMillis is at most 1000, and requests a new sign. Other codes store errmsg and send
     * message 8.
     */
    private void fetchVideoCode() {

        ApiRequest request = new ApiRequest(HttpMethod.POST_FORM, "/live/getvideocodebychannelnumber_v2");

        request.addParam("channelnumber", liveCourse.getChannelnumber(), ParamPosition.BODY, false);
        request.addParam("uid", App.getAccount(appContext).getUid(), ParamPosition.BODY, false);
        request.addParam("sessionid", App.getAccount(appContext).getSessionid(), ParamPosition.BODY, false);

        CloudApiClient.getInstance().sendRequest(request, new ApiCallback() {

            @Override
            public void onFailure(ApiRequest apiRequest, Exception e) {
                dismissLoading();
                e.printStackTrace();
            }

            @Override
            public void onResponse(ApiRequest apiRequest, ApiResponse apiResponse) {

                dismissLoading();

                try {

                    String responseData = CloudApiClient.readResponse(apiResponse, apiRequest);

                    JSONObject response = new JSONObject(responseData);

                    // Cleared first so an error reply leaves no stale courseware or message
                    // behind.
                    courseware = "";
                    errorMessage = "";
                    errorCode = response.optInt("errcode");

                    if (errorCode == 0) {
                        courseware = response.optString("kejian");
                        JSONObject parameters = new JSONObject(response.optString("parameters").toString());
                        bjyUid = parameters.optString("bjy_uid");
                        roomId = parameters.optString("room_id");
                        sign = null;
                        handler.sendEmptyMessage(0);
                    } else {
                        errorMessage = response.optString("errmsg");
                        handler.sendEmptyMessage(8);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * All four helpers split the milliseconds the same way and return one part with its unit,
     * dropping sub-second remainders. For example, 90061000 ms is 90061 s, which gives 1 day
     * (90061 / 3600 = 25 hours, and 25 / 24 = 1), 1 hour (25 % 24), 1 minute (1501 % 60) and 1
     * second (90061 % 60). Days are not capped.
     */
    private String formatDays(long timeoutMillis) {
        try {
            long seconds = timeoutMillis / 1000;
            long second = seconds % 60;
            long minute = (seconds / 60) % 60;
            long hour = (seconds / 3600) % 24;
            long day = ((seconds / 3600) / 24);
            return day + "天";
        } catch (Exception e) {
            e.printStackTrace();
            return "未获取时间";
        }
    }

    /**
     * Hour within the day, (seconds / 3600) % 24, always from 0 to 23 for the positive values the
     * countdown passes in.
     */
    private String formatHours(long timeoutMillis) {
        try {
            long seconds = timeoutMillis / 1000;
            long second = seconds % 60;
            long minute = (seconds / 60) % 60;
            long hour = (seconds / 3600) % 24;
            long day = ((seconds / 3600) / 24);
            return hour + "时";
        } catch (Exception e) {
            e.printStackTrace();
            return "未获取时间";
        }
    }

    /**
     * Minute within the hour, (seconds / 60) % 60, from 0 to 59.
     */
    private String formatMinutes(long timeoutMillis) {
        try {
            long seconds = timeoutMillis / 1000;
            long second = seconds % 60;
            long minute = (seconds / 60) % 60;
            long hour = (seconds / 3600) % 24;
            long day = ((seconds / 3600) / 24);
            return minute + "分";
        } catch (Exception e) {
            e.printStackTrace();
            return "未获取时间";
        }
    }

    /**
     * Second within the minute, seconds % 60, from 0 to 59.
     */
    private String formatSeconds(long timeoutMillis) {
        try {
            long seconds = timeoutMillis / 1000;
            long second = seconds % 60;
            long minute = (seconds / 60) % 60;
            long hour = (seconds / 3600) % 24;
            long day = ((seconds / 3600) / 24);
            return second + "秒";
        } catch (Exception e) {
            e.printStackTrace();
            return "未获取时间";
        }
    }

    /**
     * Records the chat line with the backend; no IM send happens in this method. It sends the
     * account ids, channel, nickname, the text URL-encoded as UTF-8, bjyUid and source 3. The line
     * appears locally after any reply that parses, and a network failure shows a toast with
     * nothing appended. If encoding fails, the chatcontent parameter is left out.
     */
    public void sendChatMessage(final String text) {
        showLoadingDialog("   ", true);
        ApiRequest request = new ApiRequest(HttpMethod.POST_FORM, "/live/addchatlog");
        request.addParam("sessionid", App.getAccount(appContext).getSessionid(), ParamPosition.BODY, false);
        request.addParam("uid", App.getAccount(appContext).getUid(), ParamPosition.BODY, false);
        request.addParam("channelnumber", channelNumber, ParamPosition.BODY, false);
        request.addParam("nickname", App.getAccount(appContext).getNickname(), ParamPosition.BODY, false);
        try {
            request.addParam("chatcontent", URLEncoder.encode(text, "utf-8"), ParamPosition.BODY, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        request.addParam("bjy_uid", bjyUid, ParamPosition.BODY, false);
        request.addParam("livesource", "3", ParamPosition.BODY, false);

        CloudApiClient.getInstance().sendRequest(request, new ApiCallback() {

            @Override
            public void onFailure(ApiRequest apiRequest, Exception e) {

                dismissLoading();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        CustomToast.makeText(appContext, R.string.net_error, Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(ApiRequest apiRequest, ApiResponse apiResponse) {
                dismissLoading();
                try {
                    String responseData = CloudApiClient.readResponse(apiResponse, apiRequest);
                    final JSONObject jsonObject = new JSONObject(responseData);
                    // A successful response appends the text to the local list, and so does a
                    // non-zero errcode.
                    if (jsonObject.optInt("errcode") == 0) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                appendLocalMessage(text);
                            }
                        });
                    } else {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                appendLocalMessage(text);
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Adds the sent text as a row with the account's nickname and avatar; it is not added to
     * messageHistory. The scroll is rescheduled 150 ms later, replacing any pending one.
     */
    private void appendLocalMessage(String text) {
        ChatBoxes chatbox = new ChatBoxes();
        chatbox.setContent(text);
        chatbox.setNickName(App.getAccount(appContext).getNickname());
        chatbox.setImageUrl(App.getAccount(appContext).getIcon());

        if (emojiAdapter != null) {
            emojiAdapter.addBox(chatbox);
        }
        chatListView.removeCallbacks(scrollRunnable);
        chatListView.postDelayed(scrollRunnable, 150);
    }

    /**
     * Shows an untitled, centered dialog at full width with a transparent, unpadded background.
     * Both buttons set leaveAllowed and evaluateAllowed before calling onBackPressed, so that
     * second back press finishes instead of showing the dialog again. The evaluate button first
     * opens VideoEvaluationAct for this course and channel.
     */
    private void showEvaluateDialog() {
        final Dialog dialog = new Dialog(BaiJiaYunLiveChatRoomActivity.this);
        View view = LayoutInflater.from(BaiJiaYunLiveChatRoomActivity.this).inflate(R.layout.act_evaluate_dialog, null);

        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        window.getDecorView().setBackgroundColor(Color.TRANSPARENT);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        view.findViewById(R.id.sevaluate_leave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                leaveAllowed = true;
                evaluateAllowed = true;
                onBackPressed();
                dialog.dismiss();
            }
        });

        view.findViewById(R.id.evaluate_evaluate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                leaveAllowed = true;
                evaluateAllowed = true;
                startActivity(new Intent(BaiJiaYunLiveChatRoomActivity.this, VideoEvaluationAct.class)
                        .putExtra("LearnType", learnType)
                        .putExtra("islive", "1")
                        .putExtra("courseid", course.getCourseId())
                        .putExtra("channelnumber", liveCourse.getChannelnumber())
                        .putExtra("isLiving", true));
                onBackPressed();
                dialog.dismiss();
            }
        });

        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * Relaunches the room and, only on success, rebuilds the layout for the new fullscreen and
     * slides-on-main flags through applyLayoutAfterSwitch. Launch errors are ignored, and liveRoom
     * must already exist.
     */
    @Override
    public void onScaleChanged(final boolean fullscreen, final boolean pptmain) {

        liveRoom.switchRoom(new LPLaunchListener() {
            @Override
            public void onLaunchSteps(int step, int totalSteps) {
            }

            @Override
            public void onLaunchError(LPError lpError) {
            }

            @Override
            public void onLaunchSuccess(LiveRoom liveRoom) {
                applyLayoutAfterSwitch(liveRoom, fullscreen, pptmain);
            }
        });
    }

    /**
     * Makes the same subscriptions as bindRoom, but the speaker observers copy pptmain and
     * fullscreen into pptOnMain and fullscreenPpt and lay out from them. Fullscreen hides the
     * status view and bottom area, empties the small container, shows the fullscreen frame and
     * puts the main content in pptframelayout with the other fragment in the fullscreen frame.
     * Otherwise the fullscreen container is emptied, the two fragments go to main and small, and
     * the close button shows only when the video is small.
     */
    private void applyLayoutAfterSwitch(final LiveRoom liveRoom, final boolean fullscreen, final boolean pptmain) {

        this.liveRoom = liveRoom;
        player = this.liveRoom.getPlayer();

        this.liveRoom.getObservableOfLoginConflict().observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<ILoginConflictModel>() {
            @Override
            public void call(ILoginConflictModel iLoginConflictModel) {

            }
        });

        this.liveRoom.getSpeakQueueVM().getObservableOfActiveUsers().subscribe(new LPErrorPrintSubscriber<List<IMediaModel>>() {
            @Override
            public void call(List<IMediaModel> IMediaModels) {
                if (IMediaModels != null) {
                    for (IMediaModel media :
                            IMediaModels) {
                        if (media.getUser().getType().getType() == 1) {
                            speakerId = media.getUser().getUserId();
                            speakerState = 1;

                            fragmentTransaction = getSupportFragmentManager().beginTransaction();
                            videoFragment = new BjyVideoFragment(getApplicationContext(), player, speakerId);
                            pptFragment = new LPPPTFragment();
                            pptFragment.setLiveRoom(BaiJiaYunLiveChatRoomActivity.this.liveRoom);
                            pptFragment.setFlingEnable(false);
                            // A new empty Fragment replaces whatever the unused container held
                            // from an earlier layout.
                            Fragment fragment = new Fragment();
                            pptOnMain = pptmain;
                            fullscreenPpt = fullscreen;
                            if (fullscreen) {
                                appStatusView.setVisibility(View.GONE);
                                fragmentTransaction.replace(R.id.videoframelayout, fragment);
                                if (pptmain) {
                                    fragmentTransaction.replace(R.id.pptframelayout, pptFragment);
                                    fragmentTransaction.replace(R.id.fullscreenframelayout, videoFragment);
                                } else {
                                    fragmentTransaction.replace(R.id.pptframelayout, videoFragment);
                                    fragmentTransaction.replace(R.id.fullscreenframelayout, pptFragment);
                                }
                                fullscreenFrame.setVisibility(View.VISIBLE);
                                bottomLayout.setVisibility(View.GONE);
                            } else {
                                appStatusView.setVisibility(View.VISIBLE);
                                fragmentTransaction.replace(R.id.fullscreenframelayout, fragment);
                                if (pptmain) {
                                    fragmentTransaction.replace(R.id.pptframelayout, pptFragment);
                                    fragmentTransaction.replace(R.id.videoframelayout, videoFragment);
                                    closeVideoButton.setVisibility(View.VISIBLE);
                                } else {
                                    fragmentTransaction.replace(R.id.pptframelayout, videoFragment);
                                    fragmentTransaction.replace(R.id.videoframelayout, pptFragment);
                                    videoLayout.setVisibility(View.VISIBLE);
                                    closeVideoButton.setVisibility(View.GONE);
                                }
                                fullscreenFrame.setVisibility(View.GONE);
                                bottomLayout.setVisibility(View.VISIBLE);
                            }
                            fragmentTransaction.commitAllowingStateLoss();
                            break;
                        }
                    }
                }
            }
        });

        this.liveRoom.getSpeakQueueVM().requestActiveUsers();

        this.liveRoom.getSpeakQueueVM().getObservableOfMediaNew().observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<IMediaModel>() {
            @Override
            public void call(IMediaModel iMediaModel) {

                // As in bindRoom, acts only while no speaker is known, so this layout is applied
                // once per speaker.
                if (iMediaModel.getUser().getType().getType() == 1 && speakerState != 1) {
                    speakerState = 1;
                    speakerId = iMediaModel.getUser().getUserId();
                    fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    videoFragment = new BjyVideoFragment(getApplicationContext(), player, speakerId);
                    pptFragment = new LPPPTFragment();
                    pptFragment.setLiveRoom(BaiJiaYunLiveChatRoomActivity.this.liveRoom);
                    pptFragment.setFlingEnable(false);
                    Fragment fragment = new Fragment();
                    pptOnMain = pptmain;
                    fullscreenPpt = fullscreen;
                    if (fullscreen) {
                        appStatusView.setVisibility(View.GONE);
                        fragmentTransaction.replace(R.id.videoframelayout, fragment);
                        if (pptmain) {
                            fragmentTransaction.replace(R.id.pptframelayout, pptFragment);
                            fragmentTransaction.replace(R.id.fullscreenframelayout, videoFragment);
                        } else {
                            fragmentTransaction.replace(R.id.pptframelayout, videoFragment);
                            fragmentTransaction.replace(R.id.fullscreenframelayout, pptFragment);
                        }
                        fullscreenFrame.setVisibility(View.VISIBLE);
                        bottomLayout.setVisibility(View.GONE);
                    } else {
                        appStatusView.setVisibility(View.VISIBLE);
                        fragmentTransaction.replace(R.id.fullscreenframelayout, fragment);
                        if (pptmain) {
                            fragmentTransaction.replace(R.id.pptframelayout, pptFragment);
                            fragmentTransaction.replace(R.id.videoframelayout, videoFragment);
                            closeVideoButton.setVisibility(View.VISIBLE);
                        } else {
                            fragmentTransaction.replace(R.id.pptframelayout, videoFragment);
                            fragmentTransaction.replace(R.id.videoframelayout, pptFragment);
                            videoLayout.setVisibility(View.VISIBLE);
                            closeVideoButton.setVisibility(View.GONE);
                        }
                        fullscreenFrame.setVisibility(View.GONE);
                        bottomLayout.setVisibility(View.VISIBLE);
                    }
                    fragmentTransaction.commitAllowingStateLoss();
                }
            }
        });

        this.liveRoom.getObservableOfClassEnd().subscribe(new LPErrorPrintSubscriber<Void>() {
            @Override
            public void call(Void aVoid) {
                speakerState = 0;
                showConfirmDialog("直播已结束", new BaseDialog.ButtonCallback() {
                    @Override
                    public void onButtonClick(int which, View view) {
                        onBackPressed();
                    }
                });
            }
        });

        this.liveRoom.getObservableOfClassStart().subscribe(new LPErrorPrintSubscriber<Void>() {
            @Override
            public void call(Void aVoid) {
            }
        });

        if (this.liveRoom.getCurrentUser().getType() == LPConstants.LPUserType.Teacher) {

            this.liveRoom.requestClassStart();
        }
    }

    /**
     * Relaunches the room and, only on success, lays the fragments out through bindRoomLayout.
     * Steps and errors are ignored.
     */
    @Override
    public void onScreenCutChanged(final boolean pptmain, final boolean fullscreen) {
        liveRoom.switchRoom(new LPLaunchListener() {
            @Override
            public void onLaunchSteps(int i, int i1) {

            }

            @Override
            public void onLaunchError(LPError lpError) {

            }

            @Override
            public void onLaunchSuccess(LiveRoom liveRoom) {
                bindRoomLayout(liveRoom, fullscreen, pptmain);
            }
        });
    }

    /**
     * Same subscriptions again, but it stores fullscreen in pptOnMain and pptmain in
     * fullscreenPpt, which setupPlayerFragments reads on a later launch. With fullscreen and
     * pptmain, the video fills the fullscreen frame; with fullscreen alone, the slides are main
     * and the video is small with a close button. With pptmain alone, the slides fill the
     * fullscreen frame; with neither, the video is main and the slides are small.
     */
    private void bindRoomLayout(LiveRoom liveRoom, final boolean fullscreen, final boolean pptmain) {

        this.liveRoom = liveRoom;
        player = this.liveRoom.getPlayer();

        this.liveRoom.getObservableOfLoginConflict().observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<ILoginConflictModel>() {
            @Override
            public void call(ILoginConflictModel iLoginConflictModel) {

            }
        });

        this.liveRoom.getSpeakQueueVM().getObservableOfActiveUsers().subscribe(new LPErrorPrintSubscriber<List<IMediaModel>>() {
            @Override
            public void call(List<IMediaModel> IMediaModels) {
                if (IMediaModels != null) {
                    for (IMediaModel media :
                            IMediaModels) {
                        if (media.getUser().getType().getType() == 1) {
                            speakerId = media.getUser().getUserId();
                            speakerState = 1;

                            fragmentTransaction = getSupportFragmentManager().beginTransaction();
                            videoFragment = new BjyVideoFragment(getApplicationContext(), player, speakerId);
                            pptFragment = new LPPPTFragment();
                            pptFragment.setLiveRoom(BaiJiaYunLiveChatRoomActivity.this.liveRoom);
                            pptFragment.setFlingEnable(false);
                            pptOnMain = fullscreen;
                            fullscreenPpt = pptmain;
                            if (fullscreen) {
                                if (pptmain) {
                                    fragmentTransaction.replace(R.id.pptframelayout, pptFragment);
                                    fragmentTransaction.replace(R.id.videoframelayout, new Fragment());
                                    fragmentTransaction.replace(R.id.fullscreenframelayout, videoFragment);
                                    fullscreenFrame.setVisibility(View.VISIBLE);
                                } else {
                                    fragmentTransaction.replace(R.id.pptframelayout, pptFragment);
                                    fragmentTransaction.replace(R.id.videoframelayout, videoFragment);
                                    fragmentTransaction.replace(R.id.fullscreenframelayout, new Fragment());
                                    controllerVisible = true;
                                    closeVideoButton.setVisibility(View.VISIBLE);
                                    fullscreenFrame.setVisibility(View.GONE);
                                }
                            } else {
                                if (pptmain) {
                                    fragmentTransaction.replace(R.id.pptframelayout, videoFragment);
                                    fragmentTransaction.replace(R.id.videoframelayout, new Fragment());
                                    fragmentTransaction.replace(R.id.fullscreenframelayout, pptFragment);
                                    fullscreenFrame.setVisibility(View.VISIBLE);
                                } else {
                                    fragmentTransaction.replace(R.id.pptframelayout, videoFragment);
                                    fragmentTransaction.replace(R.id.videoframelayout, pptFragment);
                                    fragmentTransaction.replace(R.id.fullscreenframelayout, new Fragment());
                                    closeVideoButton.setVisibility(View.GONE);
                                    fullscreenFrame.setVisibility(View.GONE);
                                }
                            }
                            fragmentTransaction.commitAllowingStateLoss();
                            break;
                        }
                    }
                }
            }
        });

        this.liveRoom.getSpeakQueueVM().requestActiveUsers();

        this.liveRoom.getSpeakQueueVM().getObservableOfMediaNew().observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<IMediaModel>() {
            @Override
            public void call(IMediaModel iMediaModel) {

                if (iMediaModel.getUser().getType().getType() == 1 && speakerState != 1) {
                    speakerState = 1;
                    speakerId = iMediaModel.getUser().getUserId();
                    fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    videoFragment = new BjyVideoFragment(getApplicationContext(), player, speakerId);
                    pptFragment = new LPPPTFragment();
                    pptFragment.setLiveRoom(BaiJiaYunLiveChatRoomActivity.this.liveRoom);
                    pptFragment.setFlingEnable(false);
                    pptOnMain = fullscreen;
                    fullscreenPpt = pptmain;
                    if (fullscreen) {
                        if (pptmain) {
                            fragmentTransaction.replace(R.id.pptframelayout, pptFragment);
                            fragmentTransaction.replace(R.id.videoframelayout, new Fragment());
                            fragmentTransaction.replace(R.id.fullscreenframelayout, videoFragment);
                            fullscreenFrame.setVisibility(View.VISIBLE);
                        } else {
                            fragmentTransaction.replace(R.id.pptframelayout, pptFragment);
                            fragmentTransaction.replace(R.id.videoframelayout, videoFragment);
                            fragmentTransaction.replace(R.id.fullscreenframelayout, new Fragment());
                            controllerVisible = true;
                            closeVideoButton.setVisibility(View.VISIBLE);
                            fullscreenFrame.setVisibility(View.GONE);
                        }
                    } else {
                        if (pptmain) {
                            fragmentTransaction.replace(R.id.pptframelayout, videoFragment);
                            fragmentTransaction.replace(R.id.videoframelayout, new Fragment());
                            fragmentTransaction.replace(R.id.fullscreenframelayout, pptFragment);
                            fullscreenFrame.setVisibility(View.VISIBLE);
                        } else {
                            fragmentTransaction.replace(R.id.pptframelayout, videoFragment);
                            fragmentTransaction.replace(R.id.videoframelayout, pptFragment);
                            fragmentTransaction.replace(R.id.fullscreenframelayout, new Fragment());
                            closeVideoButton.setVisibility(View.GONE);
                            fullscreenFrame.setVisibility(View.GONE);
                        }
                    }
                    fragmentTransaction.commitAllowingStateLoss();
                }
            }
        });

        this.liveRoom.getObservableOfClassEnd().subscribe(new LPErrorPrintSubscriber<Void>() {
            @Override
            public void call(Void aVoid) {
                speakerState = 0;
                showConfirmDialog("直播已结束", new BaseDialog.ButtonCallback() {
                    @Override
                    public void onButtonClick(int which, View view) {
                        onBackPressed();
                    }
                });
            }
        });

        this.liveRoom.getObservableOfClassStart().subscribe(new LPErrorPrintSubscriber<Void>() {
            @Override
            public void call(Void aVoid) {
            }
        });

        if (this.liveRoom.getCurrentUser().getType() == LPConstants.LPUserType.Teacher) {

            this.liveRoom.requestClassStart();
        }
    }

    /**
     * Supplies the media controller's share content. Learn type 26 gets a course-detail link built
     * from the course id, channel, chat room and the URL-encoded course name, live title and
     * category name. Other types get a chat room link.
     */
    @Override
    public String[] getShareData() {

        try {

            if (TextUtils.equals(learnType, "26")) {

                String categoryName = getIntent().getStringExtra("categoryname");

                // Without a category name in the intent, the title of MainAct.currentExam is used
                // instead.
                if (categoryName == null) {
                    categoryName = MainAct.currentExam.getTitle();
                }

                String roomUrl = "http://www.liveshare.example/live/h5liveDetailsView?cid=" + course.getCourseId() +
                        "&channelnumber=" + liveCourse.getChannelnumber() +
                        "&roomid=" + liveCourse.getChatroomid() +
                        "&coursename=" + URLEncoder.encode(String.valueOf(course.getCourseName()), "utf-8") +
                        "&livetitle=" + URLEncoder.encode(String.valueOf(liveTitle), "utf-8") +
                        "&categoryname=" + URLEncoder.encode(String.valueOf(categoryName), "utf-8");

                // Four entries: the link, a title with the category and course name, the live
                // title, and the cover drawable's resource id as a string.
                return new String[]{roomUrl, "正在直播|" + categoryName + "《" + course.getCourseName() + "》", liveTitle, String.valueOf(R.drawable.live_cover)};
            }

            String roomUrl = "http://www.liveshare.example/weixin/chatroom?roomid=" + liveCourse.getChatroomid() +
                    "&channelnumber=" + liveCourse.getChannelnumber() +
                    "&url=" + "&title=" + URLEncoder.encode(String.valueOf(liveTitle), "utf-8");

            // Three entries: the link, a title built from the live title, and a fixed description.
            return new String[]{roomUrl, "正在直播-" + liveTitle, "针对零基础学员的直播课程，互动式教学，真人在线直播。"};
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached only when encoding or building throws.
        return null;
    }

    /**
     * errcode 0 clears evaluateAllowed, so pressing back while living shows the evaluation dialog.
     * Any other code lets the user leave directly, and a failure leaves both flags unchanged.
     */
    private void checkEvaluation() {
        ApiRequest request = new ApiRequest(HttpMethod.POST_FORM, "/course/isEvaluation");
        request.addParam("sessionid", App.getAccount(appContext).getSessionid(), ParamPosition.BODY, false);
        request.addParam("uid", App.getAccount(appContext).getUid(), ParamPosition.BODY, false);
        request.addParam("islive", "1", ParamPosition.BODY, false);
        request.addParam("channelnumber", liveCourse.getChannelnumber(), ParamPosition.BODY, false);
        CloudApiClient.getInstance().sendRequest(request, new ApiCallback() {

            @Override
            public void onFailure(ApiRequest apiRequest, Exception e) {
                dismissLoading();
                e.printStackTrace();
            }

            @Override
            public void onResponse(ApiRequest apiRequest, ApiResponse apiResponse) {

                dismissLoading();

                try {
                    String responseData = CloudApiClient.readResponse(apiResponse, apiRequest);

                    JSONObject response = new JSONObject(responseData);

                    if (response.optInt("errcode") == 0) {
                        evaluateAllowed = false;
                    } else {
                        leaveAllowed = true;
                        evaluateAllowed = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
