/*
 * Runs a live class screen that plays a live video stream beside a slide view and a group chat
 * room, and shows a countdown before the class starts. Startup is a chain: onCreate parses the
 * intent and start time, fetchNicknameAndAvatar settles the nickname, and initAll builds the views
 * and player and logs in to the live service. A successful login then goes through
 * handleOtherMessage codes 4, 3 and 2 to start the live state, log in to IM and join the chat
 * group. Incoming group messages reach onNewMessages and become chat rows, either from a JSON
 * payload or from the sender's profile. The slide DocView and the video TextureView are moved
 * between three frames to swap, shrink or fill the screen, and the timers, listeners and group
 * membership set up here are torn down in onDestroy.
 */
package com.prisavan.cclive.activity;

import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.SurfaceTexture;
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.activities.BaseApiActivity;
import com.prisavan.activities.ModifyNicknameActivity;
import com.prisavan.bean.Chatlog;
import com.prisavan.bean.HomeSelectCourse;
import com.prisavan.bean.LiveParametersV2;
import com.prisavan.cclive.view.CCLiveMediaController;
import com.prisavan.view.EmojiconTextView;
import com.prisavan.fragments.HandOutFragment;
import com.prisavan.loginandregister.ShortMessageLoginActivity;
import com.prisavan.tools.mScroller.MyScrollviewOther;
import com.prisavan.view.MyListView;
import com.bokecc.sdk.mobile.live.DWLive;
import com.bokecc.sdk.mobile.live.DWLiveLoginListener;
import com.bokecc.sdk.mobile.live.DWLivePlayer;
import com.bokecc.sdk.mobile.live.Exception.DWLiveException;
import com.bokecc.sdk.mobile.live.player.DWBasePlayer;
import com.bokecc.sdk.mobile.live.player.PlayerEvent;
import com.bokecc.sdk.mobile.live.pojo.LoginInfo;
import com.bokecc.sdk.mobile.live.pojo.PublishInfo;
import com.bokecc.sdk.mobile.live.pojo.RoomInfo;
import com.bokecc.sdk.mobile.live.pojo.TemplateInfo;
import com.bokecc.sdk.mobile.live.pojo.Viewer;
import com.bokecc.sdk.mobile.live.widget.DocView;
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

import app.live.LiveManager;
import app.ui.BaseDialog;
import app.ui.CustomToast;
import app.util.AppKiller;
import app.util.AppLog;
import app.util.CountdownTimer;
import app.util.DialDialog;
import app.util.PermissionUtil;
import app.util.PrefsStore;
import app.util.StudyLogger;
import app.util.VolleyHttpUtil;

import cn.talnono.R;

import app.listener.CCLiveControllerListener;
import app.listener.LiveEventHandler;

import chat.list.TeacherChatAdapter;

import app.config.AppConfigs;

import session.ChatRoomSession;

/**
 * Implements four roles at once: click handling for its own buttons, the IM message listener, the
 * live event handler set on LiveManager in initPlayer, and the media controller listener that
 * drives fullscreen and swap layouts through setLayoutForScreen and layoutVideo.
 */
public class CCLiveChatRoomActivity extends BaseApiActivity implements View.OnClickListener, TIMMessageListener, LiveEventHandler, CCLiveControllerListener {
    /**
     * Cached group conversation for the talk room. It is filled lazily by getImConversation, so it
     * stays null until the first message arrives or history is requested.
     */
    public TIMConversation imConversation;
    /**
     * Room id, user id, uid and viewer token all come from the parsed live parameters in
     * parseIntent. loginLive sends them to the live service, and sendChatMessage sends the uid as
     * gensee_uid.
     */
    public String roomId = "";
    public String userId = "";
    public String genseeUid = "";
    public String viewerToken = "";
    /**
     * LiveManager singleton that is wired in initPlayer to the live service, the doc view and the
     * player. updateLiveState starts it, and releasePlayer stops and destroys it.
     */
    public LiveManager pptController;
    public DWLivePlayer dwLivePlayer;
    public TextureView playerTextureView;
    public TextView actChatRoomText, chatRoomTab, handoutsTab;
    public CCLiveMediaController mediaController;
    /**
     * Class start time parsed from the live parameters by parseStartTime. updateCountdown measures
     * the time left against it.
     */
    public Date startTime7 = null;
    public FrameLayout pptFrameLayout, videoFrameLayout, fullscreenFrameLayout, chatRoomFrame;
    public DocView docView;
    public View topLayout, appStatusView, bottomLayout, ccLiveVideoLayout;
    public ImageButton closeVideoButton;
    public MyListView chatListView;
    public EmojiconTextView emptyChatView;
    public LiveParametersV2 liveParameters;
    public TeacherChatAdapter chatAdapter;
    /**
     * Milliseconds until the class starts. A value above 1000 keeps the countdown running, and any
     * value at or below 1000, negative included, lets updateLiveState start the live stream.
     */
    public long remainingMillis;
    public String moduleType, channelNumber;
    public String liveTitle;
    public HomeSelectCourse.CourseListBean course;
    public String courseware;
    public String courseId;
    public String courseName;
    /**
     * Preferences file holding the recent emoji settings. Only its useSystemDefault flag is read,
     * in initChatGroup, to configure the chat adapter.
     */
    public PrefsStore recentEmojiPrefs;
    /**
     * Set from the isLivePreview extra. When true, onCreate starts a StudyLogger with previewTask
     * before the class begins.
     */
    public boolean previewMode;
    /**
     * This list is static, so it is shared by every instance of this screen and outlives each of
     * them. Received and history messages are appended here, and the list is cleared in onDestroy.
     */
    public static List<TIMMessage> messageHistory = new ArrayList<>();
    /**
     * Heartbeat task that updateLiveState schedules once the class is live, so watch time is
     * reported for the current channel and module.
     */
    public TimerTask heartbeatTask = new TimerTask() {
        @Override
        public void run() {
            // Skips the report while either the channel or the module is unknown, because both are
            // sent with it.
            if (!TextUtils.isEmpty(channelNumber) && !TextUtils.isEmpty(moduleType)) {
                countdownTimer.reportWatchLive(channelNumber, moduleType);
            }
        }
    };
    public LiveParametersV2.ParametersBean liveParametersBean;
    public DWLive dwLive;
    /**
     * Created in parseIntent unless the module is "25". onResume starts it only for module "26",
     * and onPause and onDestroy cancel it.
     */
    public CountdownTimer shareHelper;
    public String nickName;
    public final int maxRetryCount = 4;
    /**
     * Counts live-service login retries. The value is kept across retries, so after four failed
     * retries the fifth failure shows the exit dialog.
     */
    public int loginRetryCount = 0;
    /**
     * Counts IM retries. loginIm increments it both when fetching the token fails and when the IM
     * login itself fails.
     */
    public int imRetryCount = 0;
    /**
     * StudyLogger that runs either previewTask (started in onCreate) or heartbeatTask (started in
     * updateLiveState). onPause and onResume toggle it on and off instead of stopping it.
     */
    public StudyLogger countdownTimer;
    /**
     * Preview counterpart of heartbeatTask. It reports preview viewing for the channel and module,
     * but only while both are non-empty.
     */
    public TimerTask previewTask = new TimerTask() {
        @Override
        public void run() {
            if (!TextUtils.isEmpty(channelNumber) && !TextUtils.isEmpty(moduleType)) {
                countdownTimer.reportLivePreview(channelNumber, moduleType);
            }
        }
    };
    /**
     * True once updateLiveState has started the stream. It is passed to the media controller so
     * the controller can switch from countdown to live display.
     */
    public boolean isLiving = false;
    public boolean autoScrollEnabled = true;
    /**
     * Set only through handler message 4886, which carries a Boolean in msg.obj.
     */
    public boolean isLiveClosed = false;
    public View showChatLayout;
    /**
     * Cleared when the small video window is closed, and set again when layoutVideo puts the video
     * back on top.
     */
    public boolean videoVisible = true;
    /**
     * Time of the last tap on the swap button, used to require two taps within one second before
     * swapping.
     */
    public long lastSwitchTime = 0;
    /**
     * True while the video sits in the video frame (or in the fullscreen frame) and the slides sit
     * in the ppt frame. False means the two are swapped.
     */
    public boolean videoOnTop = true;
    public boolean isFullscreen = false;
    public MyScrollviewOther chatScrollView;
    /**
     * Width-to-height ratio of 320:180 (16:9) that adjustVideoHeight applies to the top layout.
     */
    public int videoWidth = 320;
    public int videoHeight = 180;
    /**
     * Set when the chat dialog activity is opened, so that the onPause it triggers does not pause
     * the study timer or cancel the share helper. onResume clears it.
     */
    public boolean chatDialogOpened = false;
    /**
     * Scrolls the chat scroll view to the bottom. Callers cancel any pending copy before posting a
     * new one 150 ms later, so a burst of messages ends in a single scroll.
     */
    public Runnable scrollToBottomRunnable = new Runnable() {
        @Override
        public void run() {
            // 130 is View.FOCUS_DOWN, which scrolls to the bottom of the content.
            chatScrollView.fullScroll(130);
            chatScrollView.afterFullScroll();
        }
    };
    /**
     * Keeps one SurfaceTexture for the player across the TextureView being removed and re-added by
     * the layout swaps.
     */
    public final TextureView.SurfaceTextureListener surfaceTextureListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
            // On a later attach, the stored texture is put back into the view, so the player keeps
            // drawing into the same Surface it was first given.
            if (surfaceTexture != null) {
                playerTextureView.setSurfaceTexture(surfaceTexture);
            } else {
                // The first texture is stored and wrapped in a Surface for the player. After that,
                // the player's surface is never replaced.
                surfaceTexture = texture;
                Surface surface = new Surface(texture);
                dwLivePlayer.setSurface(surface);
            }
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
            // Returning false keeps the TextureView from releasing the texture when it is
            // detached. That lets it survive reparenting, and onDestroy releases it.
            return false;
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture texture) {
        }
    };
    /**
     * Texture kept by surfaceTextureListener. It is released and cleared in onDestroy.
     */
    public SurfaceTexture surfaceTexture;
    public HandOutFragment handOutFragment;
    /**
     * Player callbacks. Errors become a long toast, and state and size changes are only logged.
     */
    public PlayerEvent playerEventListener = new PlayerEvent() {
        @Override
        public void onError(int code, DWLiveException exception) {
            exception.getMessage();
            // Picks the toast text from the error code: network error, timeout, or a general
            // playback message for any other code.
            String message = code == DWBasePlayer.MEDIA_ERROR_NET_ERROR
                    ? "网络异常，请退出重新进入或稍等片刻"
                    : code == DWBasePlayer.MEDIA_ERROR_TIMEOUT
                    ? "请求超时，请退出重新进入或稍等片刻"
                    : "播放异常，请退出重新进入或稍等片刻";
            CustomToast.makeToast(CCLiveChatRoomActivity.this.context, message, Toast.LENGTH_LONG).show();
        }

        @Override
        public void onPlayStateChange(DWBasePlayer.State state) {
            super.onPlayStateChange(state);
            state.ordinal();
            AppLog.warn(CCLiveChatRoomActivity.this.className, "Player状态：" + state);
        }

        @Override
        public void onVideoSizeChanged(int width, int height) {
            super.onVideoSizeChanged(width, height);
            AppLog.warn(CCLiveChatRoomActivity.this.className, "视频宽：" + width + "     视频高：" + height);
        }
    };

    /**
     * Builds share data. For module "26" the result has four entries: link, title with category
     * and course title, live title, and icon resource id. Any other module gets three entries:
     * link, title and icon id. Any exception, including a failed URL encoding, returns null.
     */
    @Override
    public String[] getShareData() {
        try {
            String courseName2 = "";
            // For module "26" the category name comes from the categoryname extra, falling back to
            // the selected category's exam title when the extra is absent.
            if (TextUtils.equals(this.moduleType, "26")) {
                courseName2 = getIntent().getStringExtra("categoryname");
                if (courseName2 == null) {
                    courseName2 = App.loadSelectedCategory().homeSelectCourse.getExamTitle();
                }
                // Each text parameter goes through String.valueOf before UTF-8 URL encoding, so a
                // null title is encoded as the text "null" rather than throwing.
                String str = "http://www.livecourse.example/live/h5liveDetailsView?cid=" + this.course.getId() + "&channelnumber=" + this.channelNumber + "&roomid=" + this.liveParameters.getTalkroomid() + "&coursename=" + URLEncoder.encode(String.valueOf(this.course.getTitle()), "utf-8") + "&livetitle=" + URLEncoder.encode(String.valueOf(this.liveTitle), "utf-8") + "&source=YTK&categoryname=" + URLEncoder.encode(String.valueOf(courseName2), "utf-8");
                return new String[]{str, "正在直播|" + courseName2 + "《" + this.course.getTitle() + "》", this.liveTitle, String.valueOf(R.mipmap.applog)};
            }
            String str2 = "http://www.livecourse.example/weixin/chatroom?roomid=" + this.liveParameters.getTalkroomid() + "&channelnumber=" + this.channelNumber + "&url=&title=" + URLEncoder.encode(String.valueOf(this.liveTitle), "utf-8");
            return new String[]{str2, "正在直播-" + this.liveTitle, String.valueOf(R.mipmap.applog)};
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Controller callback for fullscreen changes. When full, the element on top fills the
     * fullscreen frame and the other goes to the ppt frame, and the status and bottom bars are
     * hidden. When not full, the normal split is restored and the bars are shown.
     */
    @Override
    public void setLayoutForScreen(boolean isFull, boolean isOnTop) {
        this.videoOnTop = isOnTop;
        this.isFullscreen = isFull;
        // All three frames are emptied first because a View can have only one parent. Adding
        // docView or playerTextureView while it is still attached elsewhere would throw.
        this.fullscreenFrameLayout.removeAllViews();
        this.pptFrameLayout.removeAllViews();
        this.videoFrameLayout.removeAllViews();
        if (isFull) {
            this.appStatusView.setVisibility(View.GONE);
            if (isOnTop) {
                this.pptFrameLayout.addView(this.docView);
                this.fullscreenFrameLayout.addView(this.playerTextureView);
            } else {
                this.fullscreenFrameLayout.addView(this.docView);
                this.pptFrameLayout.addView(this.playerTextureView);
            }
            this.fullscreenFrameLayout.setVisibility(View.VISIBLE);
            this.bottomLayout.setVisibility(View.GONE);
            return;
        }
        this.appStatusView.setVisibility(View.VISIBLE);
        if (isOnTop) {
            this.pptFrameLayout.addView(this.docView);
            this.videoFrameLayout.addView(this.playerTextureView);
            this.closeVideoButton.setVisibility(View.VISIBLE);
        } else {
            this.videoFrameLayout.addView(this.docView);
            this.pptFrameLayout.addView(this.playerTextureView);
            this.ccLiveVideoLayout.setVisibility(View.VISIBLE);
            this.closeVideoButton.setVisibility(View.GONE);
        }
        this.fullscreenFrameLayout.setVisibility(View.GONE);
        this.bottomLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Same placement as setLayoutForScreen but without touching the status and bottom bars. For
     * example, (true, false) puts slides in the ppt frame and video in the small frame, and also
     * marks the video visible again.
     */
    @Override
    public void layoutVideo(boolean isVideoOnTop, boolean isFull) {
        this.videoOnTop = isVideoOnTop;
        this.isFullscreen = isFull;
        this.fullscreenFrameLayout.removeAllViews();
        this.pptFrameLayout.removeAllViews();
        this.videoFrameLayout.removeAllViews();
        if (isVideoOnTop) {
            if (isFull) {
                this.pptFrameLayout.addView(this.docView);
                this.fullscreenFrameLayout.addView(this.playerTextureView);
                this.fullscreenFrameLayout.setVisibility(View.VISIBLE);
                return;
            }
            this.pptFrameLayout.addView(this.docView);
            this.videoFrameLayout.addView(this.playerTextureView);
            this.videoVisible = true;
            this.closeVideoButton.setVisibility(View.VISIBLE);
            this.fullscreenFrameLayout.setVisibility(View.GONE);
            return;
        }
        if (isFull) {
            this.fullscreenFrameLayout.addView(this.docView);
            this.pptFrameLayout.addView(this.playerTextureView);
            this.fullscreenFrameLayout.setVisibility(View.VISIBLE);
            return;
        }
        this.videoFrameLayout.addView(this.docView);
        this.pptFrameLayout.addView(this.playerTextureView);
        this.closeVideoButton.setVisibility(View.GONE);
        this.fullscreenFrameLayout.setVisibility(View.GONE);
    }

    /**
     * Order matters: initViews must run first, because initPlayer uses the frames and media
     * controller it finds. loginLive comes last, so its callbacks find the player ready.
     */
    public final void initAll() {
        initViews();
        initPlayer();
        loginLive();
    }

    /**
     * The liveParameters extra must be JSON for LiveParametersV2. The rest of this method and
     * parseStartTime read from the parsed object.
     */
    public final void parseIntent(Intent intent) {
        if (intent.getStringExtra("liveParameters") != null && !intent.getStringExtra("liveParameters").isEmpty()) {
            this.liveParameters = new Gson().fromJson(getIntent().getStringExtra("liveParameters"), LiveParametersV2.class);
        }
        this.previewMode = intent.getBooleanExtra("isLivePreview", false);
        // Every id, token and title used later for the live and IM logins is copied from the
        // parameters here.
        this.liveParametersBean = this.liveParameters.getParameters();
        this.userId = this.liveParametersBean.getCc_userid();
        this.genseeUid = this.liveParametersBean.getCc_uid();
        this.roomId = this.liveParametersBean.getRoomid();
        this.viewerToken = this.liveParametersBean.getStudentcode();
        this.courseId = intent.getStringExtra("courseId");
        this.courseName = intent.getStringExtra("courseName");
        // Without a courseId, the selected category's first course is used. Otherwise a course
        // bean is built from the id, titled with courseName or with "直播聊天室" when no name is given.
        if (TextUtils.isEmpty(this.courseId)) {
            this.course = App.loadSelectedCategory().firstCourse;
        } else {
            this.course = new HomeSelectCourse.CourseListBean();
            this.course.setId(this.courseId);
            if (TextUtils.isEmpty(this.courseName)) {
                this.course.setTitle("直播聊天室");
            } else {
                this.course.setTitle(this.courseName);
            }
        }
        this.courseware = this.liveParameters.getKejian();
        this.liveTitle = this.liveParameters.getTitle();
        this.moduleType = intent.getStringExtra("module");
        // The share helper is not created for module "25", so every later use checks it for null.
        if (!"25".equals(this.moduleType)) {
            this.shareHelper = new CountdownTimer(this, this.moduleType, this.course);
            this.shareHelper.setCourse(this.course);
        }
        this.channelNumber = intent.getStringExtra("channelnumber");
    }

    /**
     * Runs after the IM login succeeds (handler message 2). It sets up the chat adapter, tries to
     * join the talk room group and starts listening for messages. This order means onNewMessages
     * can only fire after the adapter exists.
     */
    public final void initChatGroup() {
        this.recentEmojiPrefs = new PrefsStore(this.context, "RECENT_EMOJI", 0);
        this.chatAdapter = new TeacherChatAdapter(this.context);
        this.chatAdapter.setUseSystemDefault(this.recentEmojiPrefs.getBoolean("useSystemDefault", false));
        this.chatListView.setAdapter(this.chatAdapter);
        // Joining is asynchronous; the message listener is added right after without waiting for
        // the result.
        TIMGroupManager.getInstance().applyJoinGroup(this.liveParameters.getTalkroomid(), "", new TIMCallBack() {
            @Override
            public void onError(int i, String errMsg) {
                AppLog.warn(CCLiveChatRoomActivity.this.className, "applyJoinGroup onError code: " + i + " msg: " + errMsg);
                // Error 10013 is ignored. Any other join error tries to create an AVChatRoom group
                // with the talk room id, the live title and the current account as its only listed
                // member.
                if (i == 10013) {
                    return;
                }
                TIMGroupManager.CreateGroupParam param = new TIMGroupManager.CreateGroupParam("AVChatRoom", liveParameters.getTitle());
                param.setGroupId(liveParameters.getTalkroomid());
                List<TIMGroupMemberInfo> members = new ArrayList<>();
                members.add(new TIMGroupMemberInfo(App.loadAccount(context).getUid()));
                param.setMembers(members);
                TIMGroupManager.getInstance().createGroup(param, new TIMValueCallBack<String>() {
                    @Override
                    public void onError(int i, String s) {
                        AppLog.warn(CCLiveChatRoomActivity.this.className, "createGroup onError code: " + i + " msg: " + s);
                    }

                    @Override
                    public void onSuccess(String s) {
                        AppLog.warn(CCLiveChatRoomActivity.this.className, "createGroup onSuccess");
                    }
                });
            }

            @Override
            public void onSuccess() {
                AppLog.warn(CCLiveChatRoomActivity.this.className, "applyJoinGroup onSuccess");
            }
        });
        // Registers this activity for every IM message. onDestroy removes it again, and
        // onNewMessages filters out messages that are not for this group.
        TIMManager.getInstance().addMessageListener(this);
        if (this.chatAdapter != null) {
            this.chatAdapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    super.onChanged();
                    AppLog.warn(CCLiveChatRoomActivity.this.className, "registerDataSetObserver onChanged");
                    // Selects the last row on every adapter change, so the list follows new rows.
                    chatListView.setSelection(chatAdapter.getCount() - 1);
                }
            });
        }
        TIMUserConfig userConfig = new TIMUserConfig();
        userConfig.setUserStatusListener(new TIMUserStatusListener() {
            @Override
            public void onForceOffline() {
            }

            @Override
            public void onUserSigExpired() {
            }
        });
    }

    /**
     * Logs in to the live service with the room, user, nickname and token. nickName must already
     * be set, which fetchNicknameAndAvatar or checkNickname do before initAll.
     */
    public final void loginLive() {
        LoginInfo loginInfo = new LoginInfo();
        loginInfo.setRoomId(this.roomId);
        loginInfo.setUserId(this.userId);
        loginInfo.setViewerName(this.nickName);
        loginInfo.setViewerToken(this.viewerToken);
        DWLive.getInstance().startLogin(loginInfo, new DWLiveLoginListener() {
            @Override
            public void onLogin(TemplateInfo templateInfo, Viewer viewer, RoomInfo roomInfo, PublishInfo publishInfo) {
                // Success goes through handler message 4, which starts the live state and the IM
                // login.
                messageHandler.sendEmptyMessage(4);
            }

            @Override
            public void onException(DWLiveException exception) {
                // Up to four retries, so at most five attempts in all. After that, a dialog closes
                // the screen when its button is pressed.
                if (loginRetryCount < 4) {
                    loginRetryCount++;
                    loginLive();
                } else {
                    showConfirmDialog("聊天室初始化失败,请退出重新进入！", new BaseDialog.ButtonCallback() {
                        @Override
                        public void onButtonClick(int id, View view) {
                            finish();
                        }
                    });
                }
                AppLog.warn(CCLiveChatRoomActivity.this.className + "  登录CC直播聊天室失败", exception.getMessage());
            }
        });
    }

    /**
     * Dispatches handler messages. 2 initialises the chat group, 3 updates the live state, and 4
     * queues 3 and starts the IM login. 6 and 1000 show msg.obj as an error, finish all activities
     * and kill the app. 1009 finishes this screen, and 4886 stores the live-closed flag. Any other
     * code also finishes all activities and kills the app.
     */
    @Override
    public void handleOtherMessage(Message msg) {
        super.handleOtherMessage(msg);
        switch (msg.what) {
            case 2:
                initChatGroup();
                return;
            case 3:
                updateLiveState();
                return;
            case 4:
                this.messageHandler.sendEmptyMessage(3);
                loginIm();
                return;
            case 6:
                showErrorMessage(String.valueOf(msg.obj));
                App.finishAllActivities();
                AppKiller.killApp();
                return;
            case 1000:
                showErrorMessage(String.valueOf(msg.obj));
                App.finishAllActivities();
                AppKiller.killApp();
                return;
            case 1009:
                finish();
                return;
            case 4886:
                // The sender of 4886 must put a Boolean in msg.obj, or the cast fails.
                this.isLiveClosed = ((Boolean) msg.obj).booleanValue();
                return;
            // Unlisted codes are not ignored: they end the whole app.
            default:
                App.finishAllActivities();
                AppKiller.killApp();
                return;
        }
    }

    /**
     * Creates the player and doc view and hands both, with the live service and this activity as
     * event handler, to LiveManager. It then places the slides in the ppt frame and the video in
     * the small frame, which is the videoOnTop layout.
     */
    public final void initPlayer() {
        this.playerTextureView = findViewById(R.id.playerview);
        this.pptFrameLayout = findViewById(R.id.pptframelayout);
        this.pptController = LiveManager.getInstance();
        this.dwLivePlayer = new DWLivePlayer(this.context);
        this.docView = new DocView(this.context);
        this.docView.setScrollable(false);
        this.docView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        this.docView.setDocScaleType(DocView.ScaleType.FIT_XY);
        this.dwLive = DWLive.getInstance();
        // LiveManager must hold the live service, doc view and player before updateLiveState calls
        // startLive on it.
        this.pptController.setLive(this.dwLive);
        this.pptController.setEventHandler(this);
        this.pptController.setDocView(this.docView);
        this.pptController.setPlayer(this.dwLivePlayer);
        this.dwLivePlayer.setPlayerEventListener(this.playerEventListener);
        // The listener has to be set before the TextureView gets its texture, or the player would
        // never receive a Surface.
        this.playerTextureView.setSurfaceTextureListener(this.surfaceTextureListener);
        // This assumes the ppt frame is empty. Nothing is removed from it first, unlike the video
        // frame on the next lines.
        this.pptFrameLayout.addView(this.docView);
        this.videoFrameLayout.removeAllViews();
        this.videoFrameLayout.addView(this.playerTextureView);
        this.ccLiveVideoLayout.setVisibility(View.VISIBLE);
        this.mediaController.setDWLive(this.dwLive);
        this.mediaController.setCCLiveControllerListener(this);
        this.mediaController.setParentLayout(this.topLayout);
    }

    /**
     * Finds the views and wires their clicks. It reads liveParameters for the video cover, so
     * parseIntent must have run. It also sizes the top layout through adjustVideoHeight.
     */
    public final void initViews() {
        this.appStatusView = findViewById(R.id.appstatus);
        this.topLayout = findViewById(R.id.toplayout);
        this.showChatLayout = findViewById(R.id.show_chat_layout);
        this.videoFrameLayout = findViewById(R.id.videoframelayout);
        this.fullscreenFrameLayout = findViewById(R.id.fullscreenframelayout);
        this.bottomLayout = findViewById(R.id.bottomlayout);
        this.ccLiveVideoLayout = findViewById(R.id.cc_live_video_layout);
        this.closeVideoButton = findViewById(R.id.close_cclive_video);
        this.chatListView = findViewById(R.id.listview);
        this.chatListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        // Passes the list's press state to the scroll view, which uses it in its own scroll
        // handling.
        this.chatListView.setDownListener(new MyListView.OnTouchStateListener() {
            @Override
            public void onPressChanged(boolean isDown) {
                chatScrollView.setIsDown(isDown);
            }
        });
        this.chatRoomTab = findViewById(R.id.text_chatroom);
        this.handoutsTab = findViewById(R.id.text_handouts);
        this.chatRoomFrame = findViewById(R.id.chatroom_frame);
        this.handoutsTab.setOnClickListener(this);
        this.chatRoomTab.setOnClickListener(this);
        findViewById(R.id.btn_referm).setOnClickListener(this);
        this.closeVideoButton.setOnClickListener(this);
        this.actChatRoomText = findViewById(R.id.text_act_chat_room);
        this.actChatRoomText.setOnClickListener(this);
        this.mediaController = findViewById(R.id.videocontroller);
        // The cover image from the live parameters is shown until the stream plays.
        this.mediaController.setVideoCover(this.liveParameters.getKejiancover());
        this.mediaController.hideShareButton();
        // topLayout is found above, so its height can be set here before the first layout pass.
        adjustVideoHeight();
        this.chatScrollView = findViewById(R.id.scrollView);
        this.chatScrollView.setOnClickListener(this);
        this.emptyChatView = findViewById(R.id.listView_act_chat_room_emtpy);
        this.emptyChatView.setText("聊天室暂无消息" + AppConfigs.EMOJI_LIST[5].getText());
        // The empty view shows the welcome text plus one emoji while the adapter has no rows.
        this.chatListView.setEmptyView(this.emptyChatView);
        findViewById(R.id.changepptvideo).setOnClickListener(this);
    }

    /**
     * Fetches an IM token from the server and logs in with the account uid. An empty response does
     * nothing more. A Volley error retries the request, sharing the IM login retry counter, and
     * then tells the user.
     */
    public final void loginIm() {
        // The whole body is in a try, so an exception while building or sending the request is
        // only printed, and no retry is made.
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("sessionid", App.loadAccount(this.context).getSessionid());
            params.put("uid", App.loadAccount(this.context).getUid());
            VolleyHttpUtil.sendPostRequest(this.context, this.className, App.apiBaseUrl + "/live/getchatroomtoken", "【直播】取聊天室登录用的token", params, new Response.Listener<String>() {
                @Override
                public void onResponse(String s) {
                    dismissDialogs();
                    // The response body itself is used as the IM signature for the account uid.
                    if (!TextUtils.isEmpty(s)) {
                        TIMManager.getInstance().login(App.loadAccount(context).getUid(), s, new TIMCallBack() {
                            @Override
                            public void onError(int i, String errMsg) {
                                dismissDialogs();
                                if (imRetryCount < 4) {
                                    imRetryCount++;
                                    loginIm();
                                } else {
                                    showConfirmDialog("聊天室初始化失败,请退出重新进入！", new BaseDialog.ButtonCallback() {
                                        @Override
                                        public void onButtonClick(int id, View view) {
                                            finish();
                                        }
                                    });
                                }
                                AppLog.logError(CCLiveChatRoomActivity.this.className + "  初始化群聊天室失败", i + " errocode  " + errMsg + "  erromsg");
                            }

                            @Override
                            public void onSuccess() {
                                AppLog.logError(CCLiveChatRoomActivity.this.className, "  登录群聊天室成功");
                                updateProfile(nickName, App.loadAccount(context).getIcon());
                                // Handler message 2 runs initChatGroup, so the group is joined
                                // only after a successful IM login.
                                messageHandler.sendEmptyMessage(2);
                            }
                        });
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    dismissDialogs();
                    if (imRetryCount < 4) {
                        imRetryCount++;
                        loginIm();
                    } else {
                        showConfirmDialog("聊天室初始化失败,请退出重新进入！", new BaseDialog.ButtonCallback() {
                            @Override
                            public void onButtonClick(int id, View view) {
                                finish();
                            }
                        });
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Either ticks the countdown or starts the stream. Nothing happens if the live parameters are
     * missing.
     */
    public final void updateLiveState() {
        if (this.liveParameters != null) {
            // More than one second left: mark not live and let updateCountdown show the time and
            // schedule the next tick.
            if (this.remainingMillis > 1000) {
                this.isLiving = false;
                updateCountdown();
                return;
            }
            // The class has started. The stream starts, the controller shows the title in live
            // mode, and any running StudyLogger (such as the preview one) is replaced by one
            // running heartbeatTask.
            this.pptController.startLive(this.context);
            this.isLiving = true;
            this.mediaController.setTitle(this.liveParameters.getTitle());
            this.mediaController.setLiving(this.isLiving);
            // A running logger is cancelled and dropped first, so the check below always creates a
            // fresh heartbeat logger.
            if (this.countdownTimer != null) {
                this.countdownTimer.cancelTimer();
                this.countdownTimer = null;
            }
            if (this.countdownTimer == null) {
                this.countdownTimer = new StudyLogger(this);
                this.countdownTimer.setEnabled(true);
                this.countdownTimer.setCourse(this.course);
                this.countdownTimer.startTimer(this.heartbeatTask);
            }
        }
    }

    /**
     * Stops the stream and destroys LiveManager. It is called from onDestroy before the texture is
     * released.
     */
    public final void releasePlayer() {
        if (this.pptController != null) {
            this.pptController.stopLive();
            this.pptController.destroy();
        }
    }

    /**
     * Posts a chat line to the server with the nickname, the UTF-8 URL-encoded content, the gensee
     * uid and livesource 4. Only an errcode of 0 adds the line locally. Any other errcode shows
     * errmsg, and a network error shows the generic message.
     */
    public void sendChatMessage(final String content) {
        showDialogWithMessage("   ", true);
        HashMap<String, String> params = new HashMap<>();
        params.put("sessionid", App.loadAccount(this.context).getSessionid());
        params.put("uid", App.loadAccount(this.context).getUid());
        params.put("channelnumber", this.channelNumber);
        params.put("nickname", this.nickName);
        try {
            // If encoding fails, the exception is printed and chatcontent is left out of the
            // request.
            params.put("chatcontent", URLEncoder.encode(content, "utf-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        params.put("gensee_uid", this.genseeUid);
        params.put("livesource", "4");
        VolleyHttpUtil.sendPostRequest(this.context, this.className, App.apiBaseUrl + "/live/addchatlog", "【直播】直播添加聊天记录", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                dismissDialogs();
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int errcode = jsonObject.optInt("errcode");
                    String errmsg = jsonObject.optString("errmsg");
                    // The local echo is the only way the sender sees the message, because
                    // onNewMessages does not display messages sent by this user.
                    if (errcode == 0) {
                        addLocalChatMessage(content);
                    } else {
                        CustomToast.makeToast(context, errmsg, Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                dismissDialogs();
                Toast.makeText(context, R.string.network_error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Sets the IM profile nickname and avatar through the two profile tags. The result is only
     * logged.
     */
    public final void updateProfile(String name, String imageUrl) {
        HashMap<String, Object> profileMap = new HashMap<>();
        profileMap.put("Tag_Profile_IM_Nick", name);
        profileMap.put("Tag_Profile_IM_Image", imageUrl);
        TIMFriendshipManager.getInstance().modifySelfProfile(profileMap, new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                AppLog.logError(CCLiveChatRoomActivity.this.className, "setNickName login failed. code: " + code + " errmsg: " + desc);
            }

            @Override
            public void onSuccess() {
                AppLog.logError(CCLiveChatRoomActivity.this.className, "setNickName onSuccess. code: ");
            }
        });
    }

    /**
     * Fills the fixed tip above the chat with the app name from resources.
     */
    public final void showWelcomeTip() {
        TextView tipText = findViewById(R.id.id_tv_list_tip);
        tipText.setText("欢迎来到" + getResources().getString(R.string.app_name) + "直播课堂，欢迎大家在聊天区跟老师互动交流，但是直播间严禁发送与课程学习无关的信息，请大家共同遵守。");
    }

    /**
     * Adds a message whose display data comes from the sender's profile. The lookup is
     * asynchronous, so a fresh Chatlog, the adapter and the scroll flag are handed to
     * ChatRoomProfileCallback.
     */
    public final void appendMessageWithSender(TeacherChatAdapter adapter, TIMMessage message, boolean scrollToBottom) {
        Chatlog chatlog = new Chatlog();
        message.getSenderProfile(new ChatRoomProfileCallback(this, adapter, message, chatlog, scrollToBottom));
    }

    /**
     * A failure of request type 5 goes through handler message 6, which shows an error and ends
     * the app.
     */
    @Override
    public void onRequestFailed(int requestType) {
        super.onRequestFailed(requestType);
        if (requestType == 5) {
            messageHandler.obtainMessage(6).sendToTarget();
        }
    }

    /**
     * Recomputes the time left and either starts the stream at once (one second or less) or shows
     * days, hours, minutes and seconds and ticks again in one second through message 3.
     */
    public final void updateCountdown() {
        // startTime7 must have been parsed before this runs.
        this.remainingMillis = this.startTime7.getTime() - System.currentTimeMillis();
        if (this.remainingMillis <= 1000) {
            messageHandler.sendEmptyMessage(3);
            return;
        }
        // For example, 90061000 ms is 90061 s, which shows as 1天, 1时, 1分 and 1秒.
        this.mediaController.showCountdown(formatDays(this.remainingMillis), formatHours(this.remainingMillis), formatMinutes(this.remainingMillis), formatSeconds(this.remainingMillis));
        messageHandler.sendEmptyMessageDelayed(3, 1000L);
    }

    /**
     * Fallback nickname path: the account nickname, or "考友" followed by the uid when that is
     * empty. The screen is then initialised.
     */
    public final void checkNickname() {
        this.nickName = App.loadAccount(this.context).getNickname();
        if (TextUtils.isEmpty(this.nickName)) {
            this.nickName = "考友" + App.loadAccount(this.context).getUid();
        }
        initAll();
    }

    /**
     * Sets the top layout height to match the screen width at 320:180. For a 1080-pixel-wide
     * screen, 1080 * 180 / 320 is 607 after integer division.
     */
    public final void adjustVideoHeight() {
        ViewGroup.LayoutParams params = this.topLayout.getLayoutParams();
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        params.height = (screenWidth * this.videoHeight) / this.videoWidth;
        this.topLayout.setLayoutParams(params);
    }

    /**
     * Same handling as onRequestFailed: an error on request type 5 ends the app through message 6.
     */
    @Override
    public void onRequestError(int requestType) {
        super.onRequestError(requestType);
        if (requestType == 5) {
            messageHandler.obtainMessage(6).sendToTarget();
        }
    }

    /**
     * A successful request of type 5 opens the SMS login screen. Type 6 ends the app through
     * message 6.
     */
    @Override
    public void onJsonSuccess(JSONObject response, int requestType) {
        super.onJsonSuccess(response, requestType);
        try {
            if (requestType == 5) {
                startActivity(new Intent(this.context, ShortMessageLoginActivity.class));
            } else if (requestType == 6) {
                messageHandler.obtainMessage(6).sendToTarget();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a chat row from a type 101 payload, whose content object supplies icourl, nickname
     * and content. The time is taken from the IM message.
     */
    public final void showUserMessage(JSONObject json, TIMMessage message) {
        JSONObject content = json.optJSONObject("content");
        String iconUrl = content.optString("icourl");
        String name = content.optString("nickname");
        String text = content.optString("content");
        final Chatlog chatlog = new Chatlog();
        chatlog.setIcourl(iconUrl);
        chatlog.setNickname(name);
        chatlog.setChatcontent(text);
        chatlog.setTimestamp(message.timestamp());
        if (this.chatAdapter != null) {
            messageHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Only a reader already at the bottom is scrolled down. Otherwise the row is
                    // added and the scroll position is left alone.
                    if (chatScrollView.isAtBottom()) {
                        chatAdapter.addMessageWithFlag(chatlog, true);
                        chatScrollView.removeCallbacks(scrollToBottomRunnable);
                        chatScrollView.postDelayed(scrollToBottomRunnable, 150L);
                    } else {
                        chatAdapter.addMessageWithFlag(chatlog, true);
                    }
                }
            });
        }
    }

    /**
     * Echoes a message the server accepted, using this user's nickname and account icon. No
     * timestamp is set, and the view always scrolls to the bottom, because the user just sent it.
     */
    public final void addLocalChatMessage(String content) {
        final Chatlog chatlog = new Chatlog();
        chatlog.setChatcontent(content);
        chatlog.setNickname(this.nickName);
        chatlog.setIcourl(App.loadAccount(this.context).getIcon());
        if (this.chatAdapter != null) {
            messageHandler.post(new Runnable() {
                @Override
                public void run() {
                    chatAdapter.addMessage(chatlog);
                    chatScrollView.removeCallbacks(scrollToBottomRunnable);
                    chatScrollView.postDelayed(scrollToBottomRunnable, 150L);
                }
            });
        }
    }

    /**
     * Parses a JSON payload and acts on its type. "101" is a user chat line, and "102" is a
     * teacher line shown with no icon or nickname. Any other type is ignored, and text that is not
     * JSON is only printed.
     */
    public final void handleCustomMessage(String text, TIMMessage message) {
        try {
            JSONObject json = new JSONObject(text);
            String type = json.optString("type");
            if (TextUtils.equals(type, "101")) {
                showUserMessage(json, message);
            } else if (TextUtils.equals("102", type)) {
                final Chatlog chatlog = new Chatlog();
                String content = json.optString("content");
                chatlog.setIcourl("");
                chatlog.setNickname("");
                chatlog.setTeach(true);
                chatlog.setChatcontent(content);
                chatlog.setTimestamp(message.timestamp());
                messageHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (chatScrollView.isAtBottom()) {
                            chatAdapter.addMessageWithFlag(chatlog, true);
                            chatScrollView.removeCallbacks(scrollToBottomRunnable);
                            chatScrollView.postDelayed(scrollToBottomRunnable, 150L);
                        } else {
                            chatAdapter.addMessageWithFlag(chatlog, true);
                        }
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses a transparent status bar with light mode turned off.
     */
    @Override
    public void initStatusBar() {
        PermissionUtil.setStatusBarLightMode(this, false);
        PermissionUtil.setTransparentStatusBar(this);
    }

    /**
     * Request code 1 is the nickname editor opened from the nickname prompt. On OK, checkNickname
     * re-reads the updated account. On any other result, the screen closes.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                checkNickname();
            } else {
                dismissDialogs();
                finish();
            }
        }
    }

    /**
     * Back first leaves fullscreen. Only when not fullscreen does it leave the screen.
     */
    @Override
    public void onBackPressed() {
        if (this.dwLive != null && this.mediaController.isFullscreen()) {
            this.mediaController.setFullscreen(false);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Handles the screen's buttons: the phone dialog, the slide/video swap, closing the small
     * video, opening the chat dialog, and switching between the chat and handout tabs.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_referm:
                DialDialog.showDialog(this);
                return;
            case R.id.changepptvideo:
                // The swap only happens on a second tap within one second of the previous one
                if (System.currentTimeMillis() - this.lastSwitchTime > 1000) {
                    // A first tap, or a tap more than a second after the last one, only records
                    // the time.
                    this.lastSwitchTime = System.currentTimeMillis();
                    return;
                }
                // The swap toggles videoOnTop without changing fullscreen, and tells the
                // controller through setisclicks whether the video is on top.
                this.fullscreenFrameLayout.removeAllViews();
                this.pptFrameLayout.removeAllViews();
                this.videoFrameLayout.removeAllViews();
                if (this.videoOnTop) {
                    this.videoFrameLayout.addView(this.docView);
                    this.pptFrameLayout.addView(this.playerTextureView);
                    this.ccLiveVideoLayout.setVisibility(View.VISIBLE);
                    this.closeVideoButton.setVisibility(View.GONE);
                    this.mediaController.setisclicks(false);
                    this.videoOnTop = false;
                    return;
                }
                this.pptFrameLayout.addView(this.docView);
                this.videoFrameLayout.addView(this.playerTextureView);
                this.closeVideoButton.setVisibility(View.VISIBLE);
                this.mediaController.setisclicks(true);
                this.videoOnTop = true;
                return;
            case R.id.close_cclive_video:
                // Only the small video container is hidden. The player keeps running, and
                // layoutVideo shows the video again.
                this.videoVisible = false;
                this.ccLiveVideoLayout.setVisibility(View.GONE);
                return;
            case R.id.text_act_chat_room:
                // Setting this flag before starting the dialog activity keeps the onPause it
                // causes from stopping the timers.
                this.chatDialogOpened = true;
                startActivity(new Intent(this, CCLiveChatDialogActivity.class));
                return;
            case R.id.text_chatroom:
                this.chatRoomTab.setTextColor(getResources().getColor(R.color.theme_bar_title));
                this.handoutsTab.setTextColor(getResources().getColor(R.color.gb3b3b3));
                this.showChatLayout.setVisibility(View.VISIBLE);
                this.chatRoomFrame.setVisibility(View.GONE);
                return;
            case R.id.text_handouts:
                this.chatRoomTab.setTextColor(getResources().getColor(R.color.gb3b3b3));
                this.handoutsTab.setTextColor(getResources().getColor(R.color.theme_bar_title));
                this.showChatLayout.setVisibility(View.GONE);
                this.chatRoomFrame.setVisibility(View.VISIBLE);
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                // The handout fragment is created once, with the channel number as kpid, the live
                // title, the courseware URL and tag 10. Later taps only show it again.
                if (this.handOutFragment == null) {
                    this.handOutFragment = new HandOutFragment();
                    Bundle args = new Bundle();
                    args.putString("kpid", this.channelNumber);
                    args.putString("title", this.liveTitle);
                    args.putString("kejianurl", this.courseware);
                    args.putInt("tag", 10);
                    this.handOutFragment.setArguments(args);
                    transaction.add(R.id.chatroom_frame, this.handOutFragment);
                } else {
                    transaction.show(this.handOutFragment);
                }
                transaction.commit();
                return;
            default:
                return;
        }
    }

    /**
     * Starts the chain described in initAll. Because the nickname request is asynchronous, views
     * and the player are built only after it responds.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen stays on while the live class is open.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Published in a static field so that other code can reach the current chat room.
        // onDestroy clears it only if it still points here.
        ChatRoomSession.activity = this;
        setContentView(R.layout.activity_cclive_chat_room);
        showWelcomeTip();
        parseIntent(getIntent());
        // Must run after parseIntent, which supplies the start time string.
        parseStartTime();
        fetchNicknameAndAvatar();
        // Preview mode starts reporting at once. updateLiveState replaces this logger with the
        // heartbeat one when the class begins.
        if (this.previewMode && this.countdownTimer == null) {
            this.countdownTimer = new StudyLogger(this);
            this.countdownTimer.setEnabled(true);
            this.countdownTimer.setCourse(this.course);
            this.countdownTimer.startTimer(this.previewTask);
        }
    }

    /**
     * Tears down in order: player, kept texture, IM listener, static references and history, share
     * helper and logger, pending handler work, then the group and the IM session.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        releasePlayer();
        if (this.surfaceTexture != null) {
            this.surfaceTexture.release();
            this.surfaceTexture = null;
        }
        // After this, onNewMessages is no longer called for this instance.
        TIMManager.getInstance().removeMessageListener(this);
        // A newer instance may already have replaced the reference, so only this instance's own
        // entry is cleared.
        if (ChatRoomSession.activity == this) {
            ChatRoomSession.activity = null;
        }
        // The history list is static, so clearing it here empties it for every instance.
        CCLiveChatRoomActivity.messageHistory.clear();
        if (this.shareHelper != null) {
            this.shareHelper.cancel();
        }
        if (this.countdownTimer != null) {
            this.countdownTimer.cancelTimer();
        }
        // Dropping queued messages stops the one-second countdown ticks (message 3) from running
        // after destroy.
        if (this.messageHandler != null) {
            this.messageHandler.removeCallbacksAndMessages(null);
        }
        // The group is quit and IM logged out only when there is a logged-in IM user. If IM login
        // never finished, neither call is made.
        if (this.liveParameters != null && TIMManager.getInstance().getLoginUser() != null) {
            TIMGroupManager.getInstance().quitGroup(this.liveParameters.getTalkroomid(), new TIMCallBack() {
                @Override
                public void onError(int code, String s) {
                    AppLog.logError(CCLiveChatRoomActivity.this.className, "quitGroup onError code: " + code + " s: " + s);
                }

                @Override
                public void onSuccess() {
                    AppLog.logError(CCLiveChatRoomActivity.this.className, "quitGroup onSuccess");
                }
            });
            TIMManager.getInstance().logout(null);
        }
    }

    /**
     * Keeps only messages from this talk room's group conversation. Messages from others are
     * handled on the handler's queue, and this user's own messages are only logged, since
     * sendChatMessage already echoes them.
     */
    @Override
    public boolean onNewMessages(List<TIMMessage> list) {
        for (final TIMMessage timMessage : list) {
            // Comparing peers requires getImConversation, which needs the live parameters.
            if (TextUtils.equals(getImConversation().getPeer(), timMessage.getConversation().getPeer()) && timMessage.getConversation().getType() == TIMConversationType.Group) {
                // Own messages are excluded here to avoid showing them twice.
                if (!timMessage.isSelf()) {
                    this.messageHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Messages from this sender carry JSON payloads
                            if (TextUtils.equals("0844766858E6617F79D5CE022CDBE736", timMessage.getSender())) {
                                CCLiveChatRoomActivity.this.handleCustomMessage(CCLiveChatRoomActivity.this.buildMessageText(timMessage), timMessage);
                                return;
                            }
                            // Ordinary messages are kept in the shared history and displayed using
                            // the sender's profile, with auto-scroll requested.
                            CCLiveChatRoomActivity.messageHistory.add(timMessage);
                            CCLiveChatRoomActivity.this.appendMessageWithSender(CCLiveChatRoomActivity.this.chatAdapter, timMessage, true);
                        }
                    });
                    AppLog.warn(this.className, "onNewMessages ： 收到别人的新消息，来自聊天室id----->" + timMessage.getConversation().getPeer() + "----->" + buildMessageText(timMessage));
                } else {
                    AppLog.warn(this.className, "onNewMessages ： 收到新消息，来自聊天室id----->" + timMessage.getConversation().getPeer() + "----->" + buildMessageText(timMessage));
                }
            } else {
                AppLog.warn(this.className, "onNewMessages ： 收到新消息，来自聊天室id----->" + timMessage.getConversation().getPeer() + "----->" + buildMessageText(timMessage));
            }
        }
        // Returning false leaves the messages available to other registered IM listeners.
        return false;
    }

    /**
     * Pauses the study logger and cancels the share helper, except when the pause comes from
     * opening the chat dialog.
     */
    @Override
    public void onPause() {
        super.onPause();
        // chatDialogOpened is cleared again in onResume, so this exception lasts only one pause.
        if (!this.chatDialogOpened) {
            if (this.countdownTimer != null && this.countdownTimer.getEnabled()) {
                this.countdownTimer.setEnabled(false);
            }
            if (this.shareHelper != null) {
                this.shareHelper.cancel();
            }
        }
    }

    /**
     * Re-enables the study logger and, for module "26", restarts the share helper.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Cleared here so that a later pause from leaving the app stops the timers again.
        this.chatDialogOpened = false;
        if (this.countdownTimer != null && !this.countdownTimer.getEnabled()) {
            this.countdownTimer.setEnabled(true);
        }
        if (TextUtils.equals(this.moduleType, "26") && this.shareHelper != null) {
            this.shareHelper.start();
        }
    }

    @Override
    public void onLiveStatus(DWLive.PlayStatus playStatus) {
    }

    @Override
    public void onStreamStart() {
    }

    /**
     * A stream end flagged as closed shows a "直播已结束" dialog. Its button goes through
     * onBackPressed, so fullscreen is left first if active.
     */
    @Override
    public void onStreamEnd(boolean isClosed) {
        if (isClosed) {
            showConfirmDialog("直播已结束", new BaseDialog.ButtonCallback() {
                @Override
                public void onButtonClick(int id, View view) {
                    CCLiveChatRoomActivity.this.onBackPressed();
                }
            });
        }
    }

    /**
     * Whole days in ms, with values truncated toward zero. For example, 90061000 ms gives 90061 s
     * and 1天. The other parts computed here are not returned.
     */
    public final String formatDays(long ms) {
        try {
            long seconds = ms / 1000;
            long seconds2 = seconds % 60;
            long minutes = (seconds / 60) % 60;
            long hours = (seconds / 3600) % 24;
            return ((seconds / 3600) / 24) + "天";
        } catch (Exception e) {
            e.printStackTrace();
            return "未获取时间";
        }
    }

    /**
     * Hours within the day, 0 to 23. For example, 90061 s is 25 whole hours, and 25 % 24 gives 1时.
     */
    public final String formatHours(long ms) {
        try {
            long seconds = ms / 1000;
            long seconds2 = seconds % 60;
            long minutes = (seconds / 60) % 60;
            long hours = (seconds / 3600) % 24;
            long days = (seconds / 3600) / 24;
            return hours + "时";
        } catch (Exception e) {
            e.printStackTrace();
            return "未获取时间";
        }
    }

    /**
     * Minutes within the hour, 0 to 59. For example, 90061 s is 1501 whole minutes, and 1501 % 60
     * gives 1分.
     */
    public final String formatMinutes(long ms) {
        try {
            long seconds = ms / 1000;
            long seconds2 = seconds % 60;
            long minutes = (seconds / 60) % 60;
            long hours = (seconds / 3600) % 24;
            long days = (seconds / 3600) / 24;
            return minutes + "分";
        } catch (Exception e) {
            e.printStackTrace();
            return "未获取时间";
        }
    }

    /**
     * Seconds within the minute, 0 to 59. For example, 90061 % 60 gives 1秒.
     */
    public final String formatSeconds(long ms) {
        try {
            long seconds = ms / 1000;
            long seconds2 = seconds % 60;
            long minutes = (seconds / 60) % 60;
            long hours = (seconds / 3600) % 24;
            long days = (seconds / 3600) / 24;
            return seconds2 + "秒";
        } catch (Exception e) {
            e.printStackTrace();
            return "未获取时间";
        }
    }

    /**
     * Joins readable text for each element of a message. Text is used as is, face data is decoded
     * as UTF-8, group system and tips elements become join, quit or kick lines, and profile tips
     * give the source user. Other element types add nothing, so a message with none of these gives
     * "".
     */
    public final String buildMessageText(TIMMessage message) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < message.getElementCount(); i++) {
            TIMElem elem = message.getElement(i);
            switch (elem.getType()) {
                // The operator's nickname is used when a profile is attached. Otherwise the
                // operator id is shown.
                case GroupSystem:
                    TIMGroupSystemElem e = (TIMGroupSystemElem) elem;
                    TIMUserProfile userProfile = e.getOpUserInfo();
                    String opUserName = e.getOpUser();
                    if (userProfile != null) {
                        opUserName = userProfile.getNickName();
                    }
                    switch (e.getSubtype()) {
                        case TIM_GROUP_SYSTEM_KICK_OFF_FROM_GROUP_TYPE:
                            sb.append(opUserName);
                            sb.append("被踢出聊天室");
                            break;
                        case TIM_GROUP_SYSTEM_ADD_GROUP_ACCEPT_TYPE:
                        case TIM_GROUP_SYSTEM_INVITED_TO_GROUP_TYPE:
                            sb.append(opUserName);
                            sb.append("加入聊天室");
                            break;
                        case TIM_GROUP_SYSTEM_QUIT_GROUP_TYPE:
                            sb.append(opUserName);
                            sb.append("退出聊天室");
                            break;
                        default:
                            break;
                    }
                    break;
                case Text:
                    sb.append(((TIMTextElem) elem).getText());
                    break;
                case Face:
                    // Face data may be null, in which case nothing is appended.
                    byte[] data = ((TIMFaceElem) elem).getData();
                    if (data != null) {
                        sb.append(new String(data, Charset.forName("UTF-8")));
                    }
                    break;
                case GroupTips:
                    TIMGroupTipsElem e2 = (TIMGroupTipsElem) elem;
                    TIMUserProfile userProfile2 = e2.getOpUserInfo();
                    String opUserName2 = e2.getOpUser();
                    if (userProfile2 != null) {
                        opUserName2 = userProfile2.getNickName();
                    }
                    switch (e2.getTipsType()) {
                        case Join:
                            sb.append(opUserName2);
                            sb.append("加入聊天室");
                            break;
                        case Quit:
                            sb.append(opUserName2);
                            sb.append("退出聊天室");
                            break;
                        case Kick:
                            sb.append(opUserName2);
                            sb.append("被踢出聊天室");
                            break;
                        default:
                            break;
                    }
                    break;
                case ProfileTips:
                    TIMProfileSystemElem e3 = (TIMProfileSystemElem) elem;
                    sb.append(e3.getFromUser());
                    // Subtype 1 appends a fixed label after the user id. Other subtypes show only
                    // the id.
                    if (e3.getSubType() == 1) {
                        sb.append(" ");
                        sb.append("TIM_PROFILE_SYSTEM_FRIEND_PROFILE_CHANGE");
                    }
                    break;
                default:
                    break;
            }
        }
        return sb.toString();
    }

    /**
     * Fetches up to 200 earlier messages before lastMessage. Each one is added to the shared
     * history and shown through appendMessageWithSender on the handler's queue.
     */
    public void loadHistoryMessages(TIMMessage lastMessage) {
        TIMConversation conversation = getImConversation();
        // The callback arrives later, so the rows are added asynchronously after this method
        // returns.
        conversation.getMessage(200, lastMessage, new TIMValueCallBack<List<TIMMessage>>() {
            @Override
            public void onError(int i, String s) {
                AppLog.warn(CCLiveChatRoomActivity.this.className, "get message failed. code: " + i + " errmsg: " + s);
            }

            @Override
            public void onSuccess(List<TIMMessage> timMessages) {
                AppLog.warn(CCLiveChatRoomActivity.this.className, "getOldMessage onSuccess.size: " + timMessages.size());
                if (CCLiveChatRoomActivity.this.chatAdapter != null) {
                    for (final TIMMessage msg : timMessages) {
                        // Messages from the JSON-payload sender are skipped, so history replay
                        // never runs handleCustomMessage.
                        if (TextUtils.equals("0844766858E6617F79D5CE022CDBE736", msg.getSender())) {
                            continue;
                        }
                        CCLiveChatRoomActivity.messageHistory.add(msg);
                        CCLiveChatRoomActivity.this.messageHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                CCLiveChatRoomActivity.this.appendMessageWithSender(CCLiveChatRoomActivity.this.chatAdapter, msg, true);
                            }
                        });
                    }
                    if (CCLiveChatRoomActivity.this.chatAdapter.getCount() != 0) {
                        CCLiveChatRoomActivity.this.chatListView.setSelection(timMessages.size());
                    }
                }
            }
        });
    }

    /**
     * Lazily fetches the group conversation for the talk room id and caches it for later calls.
     */
    public final TIMConversation getImConversation() {
        if (this.imConversation == null) {
            this.imConversation = TIMManager.getInstance().getConversation(TIMConversationType.Group, this.liveParameters.getTalkroomid());
        }
        return this.imConversation;
    }

    /**
     * Loads the chat nickname and icon. A non-empty icon overwrites the stored account icon. An
     * empty nickname asks the user to set one. Cancelling falls back to checkNickname, which uses
     * the account nickname or "考友" followed by the uid. A non-zero errcode leaves the screen
     * uninitialised, and a network error also falls back to checkNickname.
     */
    public final void fetchNicknameAndAvatar() {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.loadAccount(this.context).getUid());
        VolleyHttpUtil.sendPostRequest(this.context, this.className, App.apiBaseUrl + "/live/getnickname_v2", "【直播】聊天室_获取昵称和头像", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.optInt("errcode") == 0) {
                        nickName = json.optString("nickName");
                        // The icon is appended to "" before the check, so a missing icon key,
                        // which optString returns as "", leaves the stored account icon unchanged.
                        if (!TextUtils.isEmpty(json.optString("icon") + "")) {
                            App.loadAccount(context).setIcon(json.optString("icon") + "");
                        }
                        // A blank nickname asks the user to set one. The editor result comes back
                        // to onActivityResult with request code 1.
                        if (TextUtils.isEmpty(nickName)) {
                            showTwoButtonAlert("温馨提示", "请先设置您的昵称~", "立即设置", this::openNicknameEditor, "取消", this::onNicknameDialogCancel);
                        } else {
                            initAll();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            private void openNicknameEditor(int which, View v) {
                startActivityForResult(new Intent(context, ModifyNicknameActivity.class).putExtra("title", "编辑昵称"), 1);
            }

            private void onNicknameDialogCancel(int which, View v) {
                checkNickname();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                checkNickname();
            }
        });
    }

    /**
     * Parses the start time as "yyyy-MM-dd HH:mm" in the device's default time zone and computes
     * the milliseconds left. A start in the past gives a negative value, and the stream then
     * starts at once.
     */
    public final void parseStartTime() {
        try {
            // Seconds are not part of the pattern, so the countdown targets the start of the
            // stated minute.
            this.startTime7 = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(this.liveParameters.getStarttime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // This runs even after a ParseException, which leaves startTime7 unset.
        this.remainingMillis = this.startTime7.getTime() - System.currentTimeMillis();
    }

}
