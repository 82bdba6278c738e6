/*
 * Hosts one scheduled class, either as a live stream with group chat or, when the isLive extra is
 * false, as a recorded replay with its chat. On the live path the chain is: onCreate fetches the
 * nickname, initLiveViews builds the views, player and document view, then loginLiveRoom runs. Its
 * success message starts the countdown or the stream, logs into the IM chat room, and then joins
 * the chat group. IM messages from the room's group feed the chat list; messages from one sender
 * account carry JSON commands that open coupon, commodity or prize-draw screens and refresh a
 * horizontal strip of promotions. On the replay path the saved position is fetched first, then the
 * replay layout, player and replay login are built, and a one-second ticker drives the seek bar.
 * All SDK, network and timer callbacks hand work to messageHandler, whose handleOtherMessage
 * switch sequences the steps; any message code it has no case for closes every activity and kills
 * the process.
 */
package com.prisavan.cclive.activity;

import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.PagerSnapHelper;

import cn.talnono.R;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.context.LPError;
import com.baijiayun.livecore.context.OnLiveRoomListener;
import com.prisavan.App;
import com.prisavan.activities.BaseApiActivity;
import com.prisavan.activities.ChatLiveActivity;
import com.prisavan.activities.DepositActActActivity;
import com.prisavan.activities.DepositOrderPayActivity;
import com.prisavan.activities.DepositOrderPayResultActivity;
import com.prisavan.activities.DrawActivity;
import com.prisavan.activities.DrawToastActivity;
import com.prisavan.activities.LiveFeedbackActivity;
import com.prisavan.activities.ModifyNicknameActivity;
import com.prisavan.activities.RedEnvelopeActivity;
import com.prisavan.activities.SingleDepositActivity;
import com.prisavan.bean.Chatlog;
import com.prisavan.bean.DrawDetailBean;
import com.prisavan.bean.HomeSelectCourse;
import com.prisavan.bean.MyPrizeBean;
import com.prisavan.bean.RedCouponDetail;
import com.prisavan.bean.RedEnvelopeCouponList;
import com.prisavan.bean.SingleDepositBean;
import com.prisavan.cclive.view.CCLiveMediaController;
import com.prisavan.cclive.view.CCReplayMediaController;
import com.prisavan.view.EmojiconTextView;
import com.prisavan.tools.mScroller.MyScrollviewOther;
import com.prisavan.view.MyListView;
import com.prisavan.view.RecyclerViewLinearLayoutManager;
import com.bokecc.sdk.mobile.live.DWLive;
import com.bokecc.sdk.mobile.live.DWLiveLoginListener;
import com.bokecc.sdk.mobile.live.DWLivePlayer;
import com.bokecc.sdk.mobile.live.Exception.DWLiveException;
import com.bokecc.sdk.mobile.live.player.DWBasePlayer;
import com.bokecc.sdk.mobile.live.player.PlayerEvent;
import com.bokecc.sdk.mobile.live.pojo.LoginInfo;
import com.bokecc.sdk.mobile.live.pojo.Marquee;
import com.bokecc.sdk.mobile.live.pojo.PublishInfo;
import com.bokecc.sdk.mobile.live.pojo.RoomInfo;
import com.bokecc.sdk.mobile.live.pojo.TemplateInfo;
import com.bokecc.sdk.mobile.live.pojo.Viewer;
import com.bokecc.sdk.mobile.live.replay.DWLiveReplay;
import com.bokecc.sdk.mobile.live.replay.DWLiveReplayLoginListener;
import com.bokecc.sdk.mobile.live.replay.DWReplayPlayer;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayChatMsg;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayLoginInfo;
import com.bokecc.sdk.mobile.live.widget.DocView;
import com.google.gson.Gson;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMElem;
import com.tencent.imsdk.TIMElemType;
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
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import app.adapter.RedEnvelopeAdapter;
import app.config.AppConfigs;
import app.listener.LiveEventHandler;
import app.listener.CCReplayControllerListener;
import app.listener.ReplayEventListener;
import app.live.LiveManager;
import live.ReplayHelper;
import app.network.NetworkChangeReceiver;
import app.ui.BaseDialog;
import app.ui.CustomToast;
import app.ui.PrizeListDialog;
import chat.list.PlaybackChatAdapter;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimerTask;
import java.util.TreeSet;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.AppKiller;
import app.util.AppLog;
import app.util.ClickThrottle;
import app.util.DebouncedClickListener;
import app.util.DialDialog;
import app.util.FileUtils;
import app.util.NetworkUtils2;
import app.util.PrefsStore;
import app.util.RecyclerViewPositions;
import app.util.StudyLogger;
import app.util.VolleyHttpUtil;
import com.bumptech.glide.Glide;

/**
 * CC直播的播放界面(预约直播)
 */
public class CCAppointmentLiveActivity extends BaseApiActivity implements View.OnClickListener, OnLiveRoomListener,
        TIMMessageListener, NetworkChangeReceiver.NetworkListener, LiveEventHandler, CCReplayControllerListener,
        ReplayEventListener {
    public View appStatusView, bottomLayout, topLayout, giftLayout;
    public RelativeLayout titleLayout;
    public FrameLayout pptFrame, fullscreenFrame, videoFrame;
    public LinearLayout topTopLayout;
    public RelativeLayout smallWindowLayout;
    public ImageView backButton, coverImage, teacherHeadImage;
    public TextView sendView, titleView, changeWindowView, inviteFriendsView, chatInput;
    /**
     * Static, so it is shared by every instance of this activity. The chat list's scroll listener
     * sets it true only while the last row is visible, and onChatMessages reads it to decide
     * whether to jump to the newest message.
     */
    public static boolean autoScrollEnabled = true;
    public MyListView chatListView;
    public MyScrollviewOther scrollView;
    public PlaybackChatAdapter chatAdapter;
    public NetworkChangeReceiver networkReceiver;// 网络监听广播
    public Bitmap shareBitmap;
    public PrefsStore recentEmojiPrefs;
    /**
     * exitConfirmed lets onBackPressed call through to the platform once the exit dialog is
     * accepted. reconnectNotified flips on each network change, so the disconnect and reconnect
     * toasts each show once per transition; onCreate sets it true so the first disconnect is
     * reported.
     */
    public boolean exitConfirmed = false, reconnectNotified = false;
    /**
     * Counts failed IM logins in loginChatRoom. After the fourth retry the user is asked to leave.
     * Nothing in this class resets it, so the limit covers the whole life of the activity.
     */
    public int loginRetryCountChat = 0;
    public String mainArea, channelNumber, recordId;
    public boolean liveSwitched = true;
    public String liveId, coverUrl, username, avatar, chatRoomId, startTimeText, shareImageUrl, liveSource, ccUid,
            viewerToken, ccId, roomId, courseId, teacherIcon, liveTitle, chatMessageString;
    /**
     * Parsed from the starttime extra by parseStartTime. It stays null when the extra is missing
     * or does not match "yyyy-MM-dd HH:mm", and then countdownMillis stays 0.
     */
    public Date startDate = null;
    /**
     * Milliseconds left until the class starts. updateCountdown recomputes it from startDate on
     * every tick, and startLiveCountdown starts the stream once it is 1000 or less.
     */
    public long countdownMillis;
    public LPConstants.LPUserType userType = LPConstants.LPUserType.Student;
    /**
     * liveStarted becomes true only after startLiveCountdown has started the stream, and
     * onNetworkChanged acts only then. isLive defaults to true and is overwritten from the intent;
     * it picks the live or replay branch throughout the class.
     */
    public boolean liveStarted = false, isLive = true;
    public LiveManager liveCore;
    public DWLivePlayer livePlayer;
    public DWLive liveSdk;
    public TIMConversation conversation;
    public TextureView playerView;
    public DocView docView;

    /**
     * Popup with a single report row. The popup is focusable so it takes key input, such as back,
     * while it is open. Tapping the row opens the feedback screen and dismisses the popup. The
     * click is debounced, so quick repeat taps do not open several feedback screens.
     */
    public class AdvisePopupWindow extends PopupWindow {
        public AdvisePopupWindow() {
            super();
            View popupView = LayoutInflater.from(context).inflate(R.layout.popup_window_to_advise, null, false);
            setContentView(popupView);
            setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            setFocusable(true);
            popupView.findViewById(R.id.id_rl_report).setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    startActivity(new Intent(CCAppointmentLiveActivity.this, LiveFeedbackActivity.class));
                    dismiss();
                }
            });
        }

        @Override
        public void showAsDropDown(View anchor) {
            Rect mRect = new Rect();
            anchor.getGlobalVisibleRect(mRect);
            super.showAsDropDown(anchor);
        }
    }

    public StudyLogger timerTask;
    /**
     * Scheduled by StudyLogger.startTimer from startLiveCountdown or initReplayPlayer. Each run
     * reports the channel, roomType and course id. It skips the report when the channel number
     * extra was empty, because there is nothing to attribute the time to.
     */
    public TimerTask reportTask = new TimerTask() {
        @Override
        public void run() {
            if (TextUtils.isEmpty(channelNumber)) {
                return;
            }
            timerTask.reportStudyLog(channelNumber, roomType, courseId);
        }
    };
    public AdvisePopupWindow advisePopup;
    /**
     * Entries shown in the promotion strip. handleAdvertising clears and refills this same list
     * rather than replacing it, and initRedEnvelopeList hands it to the adapter and calls
     * notifyDataSetChanged. The click handler and redEnvelopeScrollTask index into it.
     */
    public ArrayList<RedEnvelopeCouponList> redEnvelopeList = new ArrayList<>();
    public RedEnvelopeAdapter redEnvelopeAdapter;
    public LinearLayout redEnvelopeLayout;
    public RecyclerView redEnvelopeRecycler;
    public DrawDetailBean drawDetail;
    /**
     * Sent as the "type" parameter of every advertising request. The parameter is left out if this
     * is set to empty.
     */
    public String drawType = "0";
    public boolean paused = false;
    /**
     * One file path per prize, in prize order. It is filled with the default image first and then
     * overwritten as downloads finish.
     */
    public List<String> drawImagePaths = new ArrayList<>();
    /**
     * Counts image downloads that have finished, whether they succeeded or failed. It is compared
     * with the prize count to know when every image is in.
     */
    public int loadedImageCount = 0;
    /**
     * Makes sure the draw page opens only once per draw, whichever comes first: the last image
     * callback or the 3 s fallback.
     */
    public boolean drawPageOpened = false;
    public ScheduledExecutorService redEnvelopeScheduler;
    public MyPrizeBean prizeBean;
    /**
     * Chooses which branch handlePrizeList takes. It is 1 after a tap on the gift icon and
     * otherwise the "showdrawlist" preference read in onResume; 0 means the list is only used to
     * show or hide the icon.
     */
    public int drawListType = 0;
    public PrizeListDialog drawListDialog;
    public HomeSelectCourse.CourseListBean courseBean;
    public String roomType = "463";  //请求最后播放位置的type

    /**
     * The first texture the player view offers is kept here. When the view offers a texture again
     * after being re-parented, this saved one is put back, so the player keeps drawing into the
     * same surface.
     */
    public SurfaceTexture surfaceTexture;

    public CCLiveMediaController liveController;
    public CCReplayMediaController replayController;

    public DWLiveReplay liveReplay;
    public DWReplayPlayer replayPlayer;
    public ReplayHelper replayCore;
    /**
     * True while the user drags the replay seek bar. updateReplayProgress then leaves the bar and
     * the time label alone so they do not jump under the finger.
     */
    public boolean seeking = false;
    public String nickname;
    public boolean surfaceReady = false;
    /**
     * videoWidth:videoHeight (320:180, 16:9) sets the height of the top video area from the screen
     * width. scaleWidth:scaleHeight (400:290) sets topTopLayout's height from the small window's
     * width.
     */
    public int videoWidth = 320, videoHeight = 180, scaleWidth = 400, scaleHeight = 290;
    /**
     * Resume point in seconds. It is copied from lastPlayPosition when message 4882 arrives and
     * multiplied by 1000 for the replay player and SDK.
     */
    public int lastPosition;
    public int lastPlayPosition;
    /**
     * loginLiveRoom retries while loginRetryCount is below this, so one first attempt plus 4
     * retries gives 5 logins before the failure dialog.
     */
    public final int loginRetryLimit = 4;
    /**
     * Handler message code for a successful replay login. It shares the value 11 with the
     * ChatLiveActivity request code, but the two travel on separate channels (handler messages and
     * activity results), so they do not collide.
     */
    public final int liveReplayLogin = 11;
    public int loginRetryCount = 0;

    /**
     * Response to requestActivityCommodity. The requested activity id is written onto the parsed
     * bean, replacing any id the response carried, because openDepositPage's "-1" branch passes
     * getId() on to the activity screen.
     */
    private void handleActivityCommodity(String activityId, String redtype, String response) {
        dismissDialogs();
        SingleDepositBean activityCommodityBean = new Gson().fromJson(response, SingleDepositBean.class);
        activityCommodityBean.setId(activityId);
        openDepositPage(activityCommodityBean, redtype);
    }

    private void handleActivityCommodityError(VolleyError volleyError) {
        dismissDialogs();
    }

    /**
     * Response to requestLuckDrawDetail. It stores the detail for showDrawResult, loadDrawImage
     * and openDrawPage, which all read drawDetail. No progress dialog was opened for this request,
     * so none is dismissed here.
     */
    private void handleLuckDraw(String redtype, String response) {
        drawDetail = new Gson().fromJson(response, DrawDetailBean.class);
        showDrawResult(redtype);
    }

    private void handleLuckDrawError(VolleyError volleyError) {
        dismissDialogs();
    }

    /**
     * lastPlayPosition is reset to 0 before parsing, so an error code, a missing "lastposition"
     * field or a parse failure all make the replay start from the beginning. Message 4882 is sent
     * on every path, because it is what builds the replay layout and player.
     */
    private void handleLastPosition(String response) {
        try {
            JSONObject json = new JSONObject(response);
            int errcode = json.optInt("errcode");
            String errmsg = json.optString("errmsg");
            lastPlayPosition = 0;
            if (errcode == 0) {// 获取成功
                lastPlayPosition = json.optInt("lastposition");
            } else {
                AppLog.logError(context.getClass().getSimpleName(), "-----getLastPlayPosition 错误信息：" + errmsg + "-------");
            }
        } catch (Exception e) {
            Toast.makeText(context, R.string.unknown_error, Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
        messageHandler.sendEmptyMessage(4882);
    }

    /**
     * A network failure still sends 4882, so the replay opens from position 0 instead of never
     * loading.
     */
    private void handleLastPositionError(VolleyError volleyError) {
        Toast.makeText(context, R.string.network_error, Toast.LENGTH_SHORT).show();
        messageHandler.sendEmptyMessage(4882);
    }

    /**
     * Response to requestPrizeList. A non-empty prize list shows the gift icon; an empty or
     * missing one hides it and leaves the "showdrawlist" preference untouched.
     */
    private void handlePrizeList(String response) {
        // 获取抽奖活动奖品
        prizeBean = new Gson().fromJson(response, MyPrizeBean.class);
        if (prizeBean.getList() != null && prizeBean.getList().size() > 0) {
            if (giftLayout != null) {
                giftLayout.setVisibility(View.VISIBLE);
            }
            // Type 1 (gift tapped) shows the prize dialog, creating it on first use. Types 1, 2
            // and 3 all reset "showdrawlist" to 0, so the next onResume does not fetch the list
            // again.
            if (drawListType == 1) {
                PrefsStore mPrefsStore = new PrefsStore(context, null, Context.MODE_PRIVATE);
                PrefsStore.PrefsEditor mPrefsEditor = mPrefsStore.edit();
                mPrefsEditor.putInt("showdrawlist", 0);
                mPrefsEditor.apply();
                if (drawListDialog == null) {
                    drawListDialog = new PrizeListDialog(this, context, prizeBean);
                }
                drawListDialog.setPrizeBean(prizeBean);
                drawListDialog.show();
            } else if (drawListType == 2) {
                PrefsStore mPrefsStore = new PrefsStore(context, null, Context.MODE_PRIVATE);
                PrefsStore.PrefsEditor mPrefsEditor = mPrefsStore.edit();
                mPrefsEditor.putInt("showdrawlist", 0);
                mPrefsEditor.apply();
            } else if (drawListType == 3) {
                // Type 3 only refreshes a dialog that is already on screen. It never opens one.
                if (drawListDialog == null) {
                    drawListDialog = new PrizeListDialog(this, context, prizeBean);
                }
                if (drawListDialog.isShowing()) {
                    drawListDialog.setPrizeBean(prizeBean);
                }
                PrefsStore mPrefsStore = new PrefsStore(context, null, Context.MODE_PRIVATE);
                PrefsStore.PrefsEditor mPrefsEditor = mPrefsStore.edit();
                mPrefsEditor.putInt("showdrawlist", 0);
                mPrefsEditor.apply();
            }
        } else {
            if (giftLayout != null) {
                giftLayout.setVisibility(View.GONE);
            }
        }
    }

    private void handlePrizeListError(VolleyError volleyError) {
        dismissDialogs();
    }

    /**
     * redtype is "0" for coupons pushed through chat and "1" for coupons tapped in the promotion
     * strip. It is forwarded so RedEnvelopeActivity knows where it was opened from.
     */
    private void handleCoupon(String redtype, String response) {
        dismissDialogs();
        RedCouponDetail detail = new Gson().fromJson(response, RedCouponDetail.class);
        Intent intent = new Intent(context, RedEnvelopeActivity.class).putExtra("redCouponDetail", detail).putExtra("redtype", redtype);
        startActivityForResult(intent, 23);
    }

    private void handleCouponError(VolleyError volleyError) {
        dismissDialogs();
    }

    /**
     * Rebuilds the promotion strip from three arrays: "couponList" becomes redType 1, "djList"
     * redType 2 and "drawPrizeList" redType 3. The one-second countdown task is removed first
     * because it reads and removes from redEnvelopeList while running. Message 12 is sent even
     * after a JSON error, so the strip reflects whatever was parsed before the error.
     */
    private void handleAdvertising(String response) {
        dismissDialogs();
        redEnvelopeList.clear();
        if (redEnvelopeScrollTask != null) {
            messageHandler.removeCallbacks(redEnvelopeScrollTask);
        }
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.has("couponList")) {
                for (int i = 0; i < jsonObject.optJSONArray("couponList").length(); i++) {
                    JSONObject obj = jsonObject.optJSONArray("couponList").getJSONObject(i);
                    RedEnvelopeCouponList redEnvelopeCouponList = new Gson().fromJson(obj.toString(), RedEnvelopeCouponList.class);
                    redEnvelopeCouponList.setRedType(1);
                    // Coupons whose countdown already reads "00:00:00" are dropped.
                    if (!TextUtils.equals("00:00:00", redEnvelopeCouponList.getTimerHintDate())) {
                        // A coupon is kept if claimed plus receiving cardinality equals the total
                        // and this user has drawn at least one, or if that sum is still below the
                        // total. For example, with total 100: 90+10 is kept only when
                        // getDrawCouponCout() > 0; 80+10 is always kept; any sum above 100 is
                        // dropped.
                        if (redEnvelopeCouponList.getTotalDrawCouponCount() + redEnvelopeCouponList.getReceivingCardinality() == redEnvelopeCouponList.getTotalNum() && redEnvelopeCouponList.getDrawCouponCout() > 0) {
                            redEnvelopeList.add(redEnvelopeCouponList);
                        } else if (redEnvelopeCouponList.getTotalDrawCouponCount() + redEnvelopeCouponList.getReceivingCardinality() < redEnvelopeCouponList.getTotalNum()) {
                            redEnvelopeList.add(redEnvelopeCouponList);
                        }
                    }
                }
            }
            // djList items are copied field by field into a fresh bean. openDepositPage later
            // reads the order state, order guid and commodity id from these fields.
            if (jsonObject.has("djList")) {
                for (int i = 0; i < jsonObject.optJSONArray("djList").length(); i++) {
                    JSONObject obj = jsonObject.optJSONArray("djList").getJSONObject(i);
                    RedEnvelopeCouponList redEnvelopeCouponList = new RedEnvelopeCouponList();
                    redEnvelopeCouponList.setRedType(2);
                    redEnvelopeCouponList.setId(obj.optString("id"));
                    redEnvelopeCouponList.setType(obj.optString("type"));
                    redEnvelopeCouponList.setCutPrice(obj.optString("cutPrice"));
                    redEnvelopeCouponList.setRate(obj.optString("rate"));
                    redEnvelopeCouponList.setZyOrderState(obj.optString("zyOrderState"));
                    redEnvelopeCouponList.setCommodityId(obj.optString("commodityId"));
                    redEnvelopeCouponList.setOrderGuid(obj.optString("orderGuid"));
                    redEnvelopeCouponList.setOrderId(obj.optString("orderId"));
                    redEnvelopeList.add(redEnvelopeCouponList);
                }
            }
            if (jsonObject.has("drawPrizeList")) {
                for (int i = 0; i < jsonObject.optJSONArray("drawPrizeList").length(); i++) {
                    JSONObject obj = jsonObject.optJSONArray("drawPrizeList").getJSONObject(i);
                    RedEnvelopeCouponList redEnvelopeCouponList = new RedEnvelopeCouponList();
                    redEnvelopeCouponList.setRedType(3);
                    redEnvelopeCouponList.setId(obj.optString("id"));
                    redEnvelopeCouponList.setTitle(obj.optString("title"));
                    redEnvelopeList.add(redEnvelopeCouponList);
                }
            }
            messageHandler.sendEmptyMessage(12);
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(context, R.string.unknown_error, Toast.LENGTH_SHORT).show();
            messageHandler.sendEmptyMessage(12);
        }
    }

    private void handleAdvertisingError(VolleyError volleyError) {
        dismissDialogs();
    }

    /**
     * With no network, the settings/cancel dialog appears and no room, player or replay is set up;
     * only the feedback entry below is still wired. reconnectNotified starts true so the first
     * network loss shows its toast. initWeChatApi here creates the NetworkChangeReceiver that
     * calls onNetworkChanged.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_appointment_live_cc);
        if (checkNetwork()) {
            reconnectNotified = true;
            readIntentExtras();
            if (isLive) {
                parseStartTime();
                requestNicknameAndAvatar();
            } else {
                requestLastPlayPosition();
            }
            initWeChatApi();
        }
        // The feedback entry is offered only for live rooms. Its popup is built on the first tap
        // and reused after that.
        LinearLayout ll_to_advise = (LinearLayout) findViewById(R.id.id_ll_to_advise);
        if (isLive) {
            ll_to_advise.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (advisePopup == null) {
                        advisePopup = new AdvisePopupWindow();
                        advisePopup.showAsDropDown(ll_to_advise);
                    } else {
                        advisePopup.showAsDropDown(ll_to_advise);
                    }
                }
            });
        } else {
            ll_to_advise.setVisibility(View.GONE);
        }
    }

    /**
     * Request 1 comes from the nickname editor: on OK, initNickname reloads the account nickname
     * and builds the live views; any other result closes the room. Request 11 comes from
     * ChatLiveActivity: the typed text is kept in chatMessageString, which is what tv_send
     * actually sends.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                initNickname();
            } else {
                dismissDialogs();
                finish();
            }
        } else if (requestCode == 11 && resultCode == RESULT_OK) {
            chatMessageString = data.getStringExtra("msg");
            chatInput.setText(chatMessageString);
        }
    }

    /**
     * While paused, pushed coupon, commodity and draw messages are ignored and openDrawPage does
     * nothing, so no screen is launched over another app.
     */
    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    /**
     * Study timing is turned back on if it was turned off. Each of the two preference flags
     * triggers one advertising refresh and is then cleared, so both being set costs two requests.
     * A nonzero "showdrawlist" posts message 101, which fetches the prize list.
     */
    @Override
    public void onResume() {
        super.onResume();
        paused = false;
        if (timerTask != null && !timerTask.isEnabled()) {
            timerTask.setEnabled(true);
        }
        PrefsStore prefs = new PrefsStore(context, null, Context.MODE_PRIVATE);
        if (prefs.getBoolean("redenvelopestate", false)) {
            requestAdvertising();
            PrefsStore.PrefsEditor editor = prefs.edit();
            editor.putBoolean("redenvelopestate", false);
            editor.apply();
        }
        if (prefs.getBoolean("redopenstate", false)) {
            requestAdvertising();
            PrefsStore.PrefsEditor editor = prefs.edit();
            editor.putBoolean("redopenstate", false);
            editor.apply();
        }
        drawListType = prefs.getInt("showdrawlist", 0);
        if (drawListType == 1 || drawListType == 2 || drawListType == 3) {
            messageHandler.sendEmptyMessage(101);
        }
    }

    /**
     * Reads every launch extra. If there is no courseId, the course selected in the app is used.
     * Otherwise a placeholder course is built with that id and a fixed title. The share thumbnail
     * is fetched in the background at once so it is ready when the user shares.
     */
    public final void readIntentExtras() {
        mainArea = getIntent().getStringExtra("mainArea");
        channelNumber = getIntent().getStringExtra("channelnumber");
        liveId = getIntent().getStringExtra("liveId");
        coverUrl = getIntent().getStringExtra("cover");
        username = getIntent().getStringExtra("username");
        avatar = getIntent().getStringExtra("avatar");
        chatRoomId = getIntent().getStringExtra("talkroomid");
        startTimeText = getIntent().getStringExtra("starttime");
        ccUid = getIntent().getStringExtra("cc_uid");
        viewerToken = getIntent().getStringExtra("pwd");
        liveSource = getIntent().getStringExtra("livesource");
        ccId = getIntent().getStringExtra("ccid");
        roomId = getIntent().getStringExtra("roomid");
        recordId = getIntent().getStringExtra("recordId");
        teacherIcon = getIntent().getStringExtra("teachericon");
        liveTitle = getIntent().getStringExtra("title");
        courseId = getIntent().getStringExtra("courseId");
        isLive = getIntent().getBooleanExtra("isLive", true);
        if (TextUtils.isEmpty(courseId)) {
            courseBean = App.loadSelectedCategory().selectedCourse;
        } else {
            courseBean = new HomeSelectCourse.CourseListBean();
            courseBean.setId(courseId);
            courseBean.setTitle("直播聊天室");
        }
        shareImageUrl = getIntent().getStringExtra("share_thum_img_mini");
        if (shareImageUrl != null && !shareImageUrl.isEmpty()) {
            loadShareImage(shareImageUrl);
        }
    }

    /**
     * Only creates the NetworkChangeReceiver with this activity as its listener. A failure is
     * logged and leaves networkReceiver null, which releaseWeChatApi tolerates.
     */
    public final void initWeChatApi() {
        try {
            networkReceiver = new NetworkChangeReceiver(getApplicationContext(), this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false and shows a two-button alert when no network is available. Confirm opens the
     * system settings screen, cancel closes the room.
     */
    public final boolean checkNetwork() {
        boolean connected;
        if (NetworkUtils2.isNetworkAvailable(this)) {
            connected = true;
        } else {
            showTwoButtonAlert(getString(R.string.app_alert), getString(R.string.app_no_network),
                    getString(R.string.app_confirm), (which, view) -> {
                        Intent intent = new Intent("android.settings.SETTINGS");
                        startActivity(intent);
                    }, getString(R.string.app_cancel), (which, view) -> {
                        finish();
                    });
            connected = false;
        }
        return connected;
    }

    /**
     * Falls back to "考友" plus the uid when the account has no nickname, then builds the live
     * views. It is used when the user skips or fails setting a nickname.
     */
    public final void initNickname() {
        nickname = App.loadAccount(context).getNickname();
        if (TextUtils.isEmpty(nickname)) {
            nickname = "考友" + App.loadAccount(context).getUid();
        }
        initLiveViews();
    }

    /**
     * Asks the server for the nickname and avatar before entering the room. A non-empty nickname
     * goes straight to initLiveViews. An empty one asks the user to set one: "立即设置" waits for
     * request 1 in onActivityResult, and cancel uses the fallback name. A server error code or a
     * network failure also uses the fallback. A parse exception is only logged.
     */
    public final void requestNicknameAndAvatar() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid", App.loadAccount(context).getUid());
        VolleyHttpUtil.sendPostRequest(context, className, App.baseUrl + "/live/getnickname_v2", "【直播】聊天室_获取昵称和头像", params, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.optInt("errcode") == 0) {
                        nickname = json.optString("nickName");
                        // optString yields "" for a missing key, so the account icon is replaced
                        // only when the server sent a non-empty one.
                        if (!TextUtils.isEmpty("" + json.optString("icon"))) {
                            App.loadAccount(context).setIcon("" + json.optString("icon"));
                        }
                        if (TextUtils.isEmpty(nickname)) {
                            showTwoButtonAlert("温馨提示", "请先设置您的昵称~", "立即设置", (which, view) -> {
                                startActivityForResult(new Intent(context, ModifyNicknameActivity.class)
                                        .putExtra("title", "编辑昵称"), 1);
                            }, "取消", (which, view) -> {
                                initNickname();
                            });
                        } else {
                            initLiveViews();
                        }
                    } else {
                        initNickname();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError arg0) {
                Toast.makeText(context, R.string.network_error, Toast.LENGTH_SHORT).show();
                initNickname();
            }
        });
    }

    /**
     * The order matters: initLiveLayout finds videoFrame, liveController and topLayout, which
     * initLivePlayer uses right away. The advertising request runs in parallel with the room
     * login.
     */
    public final void initLiveViews() {
        initLiveLayout();
        initLivePlayer();
        loginLiveRoom();
        requestAdvertising();
    }

    /**
     * On success, message 4 moves the rest of the startup to the main thread. On failure the login
     * is retried at once, without delay, until loginRetryLimit is reached; then a dialog closes
     * the room. A roomId or ccId that is exactly "" stops before any login.
     */
    public final void loginLiveRoom() {
        if ("".equals(roomId) || "".equals(ccId)) {
            Toast.makeText(this, "直播参数异常，请重试。", Toast.LENGTH_SHORT).show();
            return;
        }
        LoginInfo mLoginInfo = new LoginInfo();
        mLoginInfo.setRoomId(roomId);
        mLoginInfo.setUserId(ccId);
        mLoginInfo.setViewerName(nickname);
        mLoginInfo.setViewerToken(viewerToken);
        DWLive.getInstance().startLogin(mLoginInfo, new DWLiveLoginListener() {

            @Override
            public void onLogin(TemplateInfo arg0, Viewer arg1, RoomInfo arg2, PublishInfo arg3) {
                messageHandler.sendEmptyMessage(4);
            }

            @Override
            public void onException(DWLiveException e) {
                if (loginRetryCount < loginRetryLimit) {
                    loginRetryCount++;
                    loginLiveRoom();
                } else {
                    showConfirmDialog("聊天室初始化失败,请退出重新进入！", new BaseDialog.ButtonCallback() {
                        @Override
                        public void onButtonClick(int which, View view) {
                            finish();
                        }
                    });
                }
                AppLog.warn(className + "  登录CC直播聊天室失败", e.getMessage());
            }

        });
    }

    /**
     * Logs into the recorded session using the account nickname directly, not the nickname field.
     * There is no retry: any failure shows a dialog that closes the screen. Success sends
     * liveReplayLogin, and its handler case starts replay playback.
     */
    public final void loginReplayRoom() {
        ReplayLoginInfo info = new ReplayLoginInfo();
        info.setUserId(ccId);
        info.setRoomId(roomId);
        info.setRecordId(recordId);
        info.setViewerName(App.loadAccount(context).getNickname());
        info.setViewerToken(viewerToken);
        DWLiveReplay.getInstance().startLogin(info, new DWLiveReplayLoginListener() {
            @Override
            public void onLogin(TemplateInfo arg0, Marquee arg1) {
                messageHandler.sendEmptyMessage(liveReplayLogin);
            }

            @Override
            public void onException(DWLiveException arg0) {
                showConfirmDialog("进入直播回放失败，\n请退出重新尝试进入", new BaseDialog.ButtonCallback() {
                    @Override
                    public void onButtonClick(int which, View view) {
                        finish();
                    }
                });
            }
        });
    }

    /**
     * 初始化直播播放器
     */
    public final void initLivePlayer() {
        playerView = (TextureView) findViewById(R.id.playerview);
        pptFrame = (FrameLayout) findViewById(R.id.pptframelayout);
        liveCore = LiveManager.getInstance();
        livePlayer = new DWLivePlayer(context);
        docView = new DocView(context);
        docView.setScrollable(false);
        docView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        docView.setDocScaleType(DocView.ScaleType.FIT_XY);
        liveSdk = DWLive.getInstance();
        liveCore.setLive(liveSdk);
        liveCore.setEventHandler(this);
        liveCore.setDocView(docView);
        liveCore.setPlayer(livePlayer);
        livePlayer.setPlayerEventListener(livePlayerEvent);
        playerView.setSurfaceTextureListener(surfaceListener);
        pptFrame.addView(docView);
        videoFrame.removeAllViews();
        videoFrame.addView(playerView);

        liveController.setDWLive(liveSdk);
        liveController.setCCLiveControllerListener(this);
        liveController.setParentLayout(topLayout);
        liveController.hideShareButton();
    }

    /**
     * 初始化直播回放播放器
     */
    public final void initReplayPlayer() {
        playerView = (TextureView) findViewById(R.id.playerview);
        pptFrame = (FrameLayout) findViewById(R.id.pptframelayout);
        replayCore = ReplayHelper.getInstance();
        docView = new DocView(context);
        docView.setScrollable(false);
        docView.setLayoutParams(new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        docView.setDocScaleType(DocView.ScaleType.FIT_XY);
        replayPlayer = new DWReplayPlayer(context);
        replayPlayer.setLastPosition(lastPosition * 1000);
        liveReplay = DWLiveReplay.getInstance();
        liveReplay.setLastPosition(lastPosition * 1000);

        playerView.setSurfaceTextureListener(surfaceListener);
        replayPlayer.setPlayerEvent(replayPlayerEvent);
        videoFrame.removeAllViews();
        videoFrame.addView(playerView);
        replayCore.setLiveReplay(liveReplay);
        replayCore.setPlayer(replayPlayer);
        replayCore.setDocView(docView);
        replayCore.setListener(this);

        pptFrame.addView(docView);
        replayController.setParentLayout(topLayout);
        replayController.setCCReplayControllerListener(this);
        replayController.setDWLiveReplay(liveReplay);
        replayController.setPlayer(replayPlayer);
        replayController.setTitle(liveTitle);
        replayController.setVodId(recordId);
        replayController.hideShareButton();
        if (timerTask == null) {
            timerTask = new StudyLogger(this);
            timerTask.setEnabled(true);
            timerTask.setAction("");
            timerTask.setCourse(courseBean);
            timerTask.startTimer(reportTask);
        }
    }

    /**
     * onSurfaceTextureDestroyed returns false, so the TextureView does not release the texture
     * when it is detached during a layout switch. When it becomes available again, the saved
     * texture is set back on the view instead of building a new Surface. Only the first
     * availability creates a Surface, and it goes to the live or replay player depending on
     * isLive.
     */
    public final TextureView.SurfaceTextureListener surfaceListener = new TextureView.SurfaceTextureListener() {

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width,
                                                int height) {
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            return false;
        }

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width,
                                              int height) {
            if (surfaceTexture != null) {
                playerView.setSurfaceTexture(surfaceTexture);
            } else {
                surfaceTexture = surface;
                Surface s = new Surface(surface);
                if (isLive) {
                    livePlayer.setSurface(s);
                } else {
                    replayPlayer.setSurface(s);
                }
            }
        }
    };
    public PlayerEvent livePlayerEvent = new PlayerEvent() {
        @Override
        public void onVideoSizeChanged(int width, int height) {
            super.onVideoSizeChanged(width, height);
            AppLog.warn(className, "视频宽：" + width + "     视频高：" + height);
        }

        @Override
        public void onPlayStateChange(DWBasePlayer.State state) {
            super.onPlayStateChange(state);
            AppLog.warn(className, "Player状态：" + state);
        }

        // Maps the player error code to one of three toasts: network error, timeout, or any other
        // playback failure. Playback is not stopped or retried here.
        @Override
        public void onError(int what, DWLiveException error) {
            error.getMessage();
            String errorTitle;
            if (what == DWBasePlayer.MEDIA_ERROR_NET_ERROR) {
                errorTitle = "网络异常，请退出重新进入或稍等片刻";
            } else if (what == DWBasePlayer.MEDIA_ERROR_TIMEOUT) {
                errorTitle = "请求超时，请退出重新进入或稍等片刻";
            } else {
                errorTitle = "播放异常，请退出重新进入或稍等片刻";
            }

            CustomToast.makeToast(context, errorTitle, Toast.LENGTH_LONG).show();
        }
    };
    public final PlayerEvent replayPlayerEvent = new PlayerEvent() {

        @Override
        public void onVideoSizeChanged(int width, int height) {
        }

        @Override
        public void onSeekComplete() {

        }

        // Runs when the replay is ready to play. The seek bar's maximum is the duration in
        // milliseconds, and the total-time label uses whole seconds, so 3725000 ms shows
        // "01:02:05". The one-second progress ticker is started here.
        @Override
        public void onPrepared() {
            dismissDialogs();
            replayController.duration = replayPlayer.getDuration();
            replayController.seekBar.setMax((int) replayPlayer.getDuration());
            replayController.totalTimeText.setText(formatDuration((int) replayPlayer.getDuration() / 1000));
            messageHandler.post(playbackProgressTask);
            AppLog.warn("播放状态", "视频已准备好");
        }

        // At completion the controls are hidden and the replay-complete view is shown. The shared
        // BaseApiActivity.isPlaying flag is true only in the PLAYING state.
        @Override
        public void onPlayStateChange(DWBasePlayer.State state) {

            if (!isLive) {
                if (state == DWBasePlayer.State.PLAYBACK_COMPLETED) {
                    replayController.controllerLayout.setVisibility(View.GONE);
                    replayController.setReplayCompleteVisibility(View.VISIBLE);
                }
                if (state == DWBasePlayer.State.PLAYING) {
                    BaseApiActivity.isPlaying = true;
                } else {
                    BaseApiActivity.isPlaying = false;
                }
                AppLog.warn("播放状态", state.toString());
            }
        }

        @Override
        public void onError(int what, DWLiveException error) {

        }

        @Override
        public void onCompletion() {
        }

        @Override
        public void onBufferUpdate(int progress) {

        }

        @Override
        public void onBufferSpeed(float speed) {
        }
    };

    /**
     * Finds and wires the live-room views. Both the cover and the teacher head image start visible
     * and stay until onStreamStart hides them. The chat adapter is not created here; joinChatGroup
     * creates it once the IM login succeeds.
     */
    public final void initLiveLayout() {
        liveController = (CCLiveMediaController) findViewById(R.id.videocontroller);
        liveController.setVisibility(View.VISIBLE);

        giftLayout = findViewById(R.id.my_liwu_layout);
        giftLayout.setOnClickListener(this);

        coverImage = (ImageView) findViewById(R.id.id_image_cover);
        teacherHeadImage = (ImageView) findViewById(R.id.id_image_teach_head);
        coverImage.setVisibility(View.VISIBLE);
        teacherHeadImage.setVisibility(View.VISIBLE);
        Glide.with(this).load(coverUrl).into(coverImage);

        appStatusView = findViewById(R.id.appstatus);
        bottomLayout = findViewById(R.id.bottomlayout);
        topLayout = findViewById(R.id.toplayout);
        topTopLayout = (LinearLayout) findViewById(R.id.id_rl_top_top);
        smallWindowLayout = (RelativeLayout) findViewById(R.id.id_rl_smell_window);
        backButton = (ImageView) findViewById(R.id.image_back);
        backButton.setOnClickListener(this);
        titleLayout = (RelativeLayout) findViewById(R.id.id_tv_title);
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText(liveTitle);
        pptFrame = (FrameLayout) findViewById(R.id.pptframelayout);
        fullscreenFrame = (FrameLayout) findViewById(R.id.fullscreenframelayout);
        videoFrame = (FrameLayout) findViewById(R.id.videoframelayout);
        changeWindowView = (TextView) findViewById(R.id.id_tv_change_window);
        inviteFriendsView = (TextView) findViewById(R.id.id_tv_Invite_Friends);
        chatListView = (MyListView) findViewById(R.id.id_chat_container);
        scrollView = (MyScrollviewOther) findViewById(R.id.id_scroll);
        scrollView.setOnClickListener(this);

        // Both sizes are computed here from the screen width and the small window's measured
        // width; see the ratio fields.
        adjustTopLayoutHeight();
        listenChatLayout();

        EmojiconTextView emptyView = (EmojiconTextView) findViewById(R.id.listView_act_chat_room_emtpy);
        emptyView.setText("聊天室暂无消息" + AppConfigs.EMOJI_LIST[5].getValue());
        chatListView.setEmptyView(emptyView);
        // Auto-scroll stays on only while the last row is on screen. For example, first visible
        // 10, 5 visible, 15 total: 10+5 = 15, so it is on. An empty list keeps it off.
        chatListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if ((firstVisibleItem + visibleItemCount == totalItemCount) && (totalItemCount > 0)) {
                    autoScrollEnabled = true;
                } else {
                    autoScrollEnabled = false;
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }
        });
        // Passes the list's press state to the outer scroll view so the two do not fight over the
        // same touch.
        chatListView.setDownListener(new MyListView.OnTouchStateListener() {
            @Override
            public void onPressChanged(boolean isDown) {
                scrollView.setIsDown(isDown);
            }
        });

        chatInput = (TextView) findViewById(R.id.tvChat);
        chatInput.setOnClickListener(this);
        sendView = (TextView) findViewById(R.id.tv_send);
        inviteFriendsView.setOnClickListener(this);
        changeWindowView.setOnClickListener(this);
        sendView.setOnClickListener(this);
        redEnvelopeLayout = (LinearLayout) findViewById(R.id.layout_red_envelope);
        redEnvelopeRecycler = (RecyclerView) findViewById(R.id.red_recylelerview);
    }

    /**
     * Called when the stream actually starts. The cover and teacher placeholder images are hidden
     * so the video shows.
     */
    @Override
    public void onStreamStart() {
        teacherHeadImage.setVisibility(View.GONE);
        coverImage.setVisibility(View.GONE);
    }

    /**
     * Replay counterpart of initLiveLayout. replayController must be found first, because
     * initReplayPlayer passes it the player and SDK. If ccId or recordId is empty, a "still being
     * edited" toast is shown and no player is created; replayPlayer stays null, and pauseReplay,
     * resumeReplay and the seek listener check for that.
     */
    public final void initReplayLayout() {
        replayController = (CCReplayMediaController) findViewById(R.id.replay_videocontroller);
        replayController.setVisibility(View.VISIBLE);
        // 隐藏下载按钮
        replayController.setDownbtnvisibility(View.GONE);
        appStatusView = findViewById(R.id.appstatus);
        bottomLayout = findViewById(R.id.bottomlayout);
        topLayout = findViewById(R.id.toplayout);
        topTopLayout = (LinearLayout) findViewById(R.id.id_rl_top_top);
        smallWindowLayout = (RelativeLayout) findViewById(R.id.id_rl_smell_window);
        backButton = (ImageView) findViewById(R.id.image_back);
        backButton.setOnClickListener(this);
        titleLayout = (RelativeLayout) findViewById(R.id.id_tv_title);
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText(liveTitle);
        pptFrame = (FrameLayout) findViewById(R.id.pptframelayout);
        fullscreenFrame = (FrameLayout) findViewById(R.id.fullscreenframelayout);
        videoFrame = (FrameLayout) findViewById(R.id.videoframelayout);
        changeWindowView = (TextView) findViewById(R.id.id_tv_change_window);
        inviteFriendsView = (TextView) findViewById(R.id.id_tv_Invite_Friends);
        chatListView = (MyListView) findViewById(R.id.id_chat_container);
        scrollView = (MyScrollviewOther) findViewById(R.id.id_scroll);

        scrollView.setOnClickListener(this);

        if (!TextUtils.isEmpty(ccId) && !TextUtils.isEmpty(recordId)) {
            initReplayPlayer();
            loginReplayRoom();
        } else {
            CustomToast.makeToast(this, "视频剪辑中，稍后再试!", Toast.LENGTH_LONG).show();
        }
        // tapCount tracks the button state: 0 means the next tap pauses and sets 1, 1 means the
        // next tap resumes and sets 0. The chat request on resume runs only when surfaceReady is
        // set.
        replayController.playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (replayController.tapCount == 0) {
                    pauseReplay();
                    replayController.tapCount = 1;
                } else if (replayController.tapCount == 1) {
                    resumeReplay();
                    replayController.tapCount = 0;
                    if (surfaceReady) {
                        replayCore.requestChatMessages(0L, false);
                        surfaceReady = false;
                    }
                }
            }
        });
        // seeking freezes the progress display while dragging. The seek happens only when the
        // finger lifts, to the bar's progress, which is in milliseconds because the bar's maximum
        // is the duration in milliseconds.
        replayController.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                seeking = false;
                if (replayPlayer != null) {
                    int progress = seekBar.getProgress();
                    replayPlayer.seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                seeking = true;
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }
        });
        adjustTopLayoutHeight();
        listenChatLayout();
        EmojiconTextView emptyView = (EmojiconTextView) findViewById(R.id.listView_act_chat_room_emtpy);
        emptyView.setText("聊天室暂无消息" + AppConfigs.EMOJI_LIST[5].getValue());
        chatListView.setEmptyView(emptyView);
        chatListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if ((firstVisibleItem + visibleItemCount == totalItemCount) && (totalItemCount > 0)) {
                    autoScrollEnabled = true;
                } else {
                    autoScrollEnabled = false;
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }
        });

        // In replay mode the chat adapter is created here, because joinChatGroup, which creates it
        // for live rooms, is never reached.
        recentEmojiPrefs = new PrefsStore(context, "RECENT_EMOJI", Context.MODE_PRIVATE);
        chatAdapter = new PlaybackChatAdapter(context, 2);
        chatAdapter.setUseSystemDefault(recentEmojiPrefs.getBoolean("useSystemDefault", false));
        chatListView.setAdapter(chatAdapter);

        chatInput = (TextView) findViewById(R.id.tvChat);
        chatInput.setOnClickListener(this);
        sendView = (TextView) findViewById(R.id.tv_send);
        inviteFriendsView.setOnClickListener(this);
        changeWindowView.setOnClickListener(this);
        sendView.setOnClickListener(this);
        redEnvelopeLayout = (LinearLayout) findViewById(R.id.layout_red_envelope);
        redEnvelopeRecycler = (RecyclerView) findViewById(R.id.red_recylelerview);
    }

    /**
     * Creates a WeChat API handle and registers the app id on every call, then asks whether WeChat
     * is installed.
     */
    public final boolean isWeChatInstalled() {
        IWXAPI api = WXAPIFactory.createWXAPI(context, null);
        api.registerApp(BaseApiActivity.appId);
        return api.isWXAppInstalled();
    }

    /**
     * Looks up the room's group conversation on first use and keeps it; onNewMessages compares
     * each message's peer against it.
     */
    public final TIMConversation getChatConversation() {
        if (conversation == null) {
            conversation = TIMManager.getInstance().getConversation(TIMConversationType.Group, chatRoomId);
        }
        return conversation;
    }

    /**
     * Creates the chat adapter, then applies to join the room's group. If the join fails with any
     * code other than 10013, it tries to create an AVChatRoom group with this room id and the
     * current user as member. The message listener is added right after the join request, without
     * waiting for its result. The data observer keeps the list pinned to the newest row.
     */
    public final void joinChatGroup() {
        recentEmojiPrefs = new PrefsStore(context, "RECENT_EMOJI", Context.MODE_PRIVATE);
        chatAdapter = new PlaybackChatAdapter(context, 2);
        chatAdapter.setUseSystemDefault(recentEmojiPrefs.getBoolean("useSystemDefault", false));
        chatListView.setAdapter(chatAdapter);

        TIMGroupManager.getInstance().applyJoinGroup(chatRoomId, "", new TIMCallBack() {
            @Override
            public void onError(int code, String msg) {
                AppLog.warn(className, "applyJoinGroup onError code: " + code + " msg: " + msg);
                if (code == 10013) {
                    return;
                }
                // 加入失败时创建聊天组
                TIMGroupManager.CreateGroupParam param = new TIMGroupManager.CreateGroupParam("AVChatRoom", liveTitle);
                param.setGroupId(chatRoomId);
                List<TIMGroupMemberInfo> members = new ArrayList<>();
                TIMGroupMemberInfo info = new TIMGroupMemberInfo(App.loadAccount(context).getUid());
                members.add(info);
                param.setMembers(members);
                TIMGroupManager.getInstance().createGroup(param, new TIMValueCallBack<String>() {
                    @Override
                    public void onSuccess(String groupid) {
                        //创建成功
                        AppLog.warn(className, "createGroup onSuccess");
                    }

                    @Override
                    public void onError(int i, String s) {
                        //创建失败
                        AppLog.warn(className, "createGroup onError code: " + i + " msg: " + s);
                    }
                });
            }

            @Override
            public void onSuccess() {
                AppLog.warn(className, "applyJoinGroup onSuccess");
            }
        });
        TIMManager.getInstance().addMessageListener(this);

        if (chatAdapter != null) {
            chatAdapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    super.onChanged();
                    AppLog.warn(className, "registerDataSetObserver onChanged");
                    // Every adapter change jumps to the last row.
                    chatListView.setSelection(chatListView.getCount() - 1);
                }
            });
        }

        new TIMUserConfig().setUserStatusListener(new TIMUserStatusListener() {
            @Override
            public void onForceOffline() {
                //被其他终端踢下线
            }

            @Override
            public void onUserSigExpired() {
                //票据过期，需要重新登录
            }
        });
    }

    /**
     * Fetches an IM login token from the server and uses the raw response body as the signature
     * for the IM login. An empty body does nothing beyond closing the dialog. An IM login failure
     * repeats the whole token fetch and login, up to 4 retries, then offers to leave. Success
     * pushes the nickname and avatar to the IM profile and sends message 1, which joins the group.
     */
    public final void loginChatRoom() {
        try {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("sessionid", App.loadAccount(context).getSessionid());
            map.put("uid", App.loadAccount(context).getUid());
            VolleyHttpUtil.sendPostRequest(context, className, App.baseUrl + "/live/getchatroomtoken", "【直播】取聊天室登录用的token", map,
                    new Response.Listener<String>() {

                        @Override
                        public void onResponse(String result) {
                            dismissDialogs();
                            if (!TextUtils.isEmpty(result)) {
                                TIMManager.getInstance().login(App.loadAccount(context).getUid(), result, new TIMCallBack() {
                                    @Override
                                    public void onError(int i, String s) {
                                        dismissDialogs();
                                        if (loginRetryCountChat < 4) {
                                            loginRetryCountChat++;
                                            loginChatRoom();
                                        } else {
                                            showConfirmDialog("聊天室初始化失败,请退出重新进入！", new BaseDialog.ButtonCallback() {
                                                @Override
                                                public void onButtonClick(int which, View view) {
                                                    finish();
                                                }
                                            });
                                        }
                                        AppLog.logError(className + "  初始化群聊天室失败", i + " errocode  " + s + "  erromsg");
                                    }

                                    @Override
                                    public void onSuccess() {
                                        AppLog.logError(className, "  登录群聊天室成功");
                                        setImNickAndAvatar(nickname, App.loadAccount(context).getIcon());
                                        messageHandler.sendEmptyMessage(1);
                                    }
                                });
                            }

                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError arg0) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Joins every element of the message into one string. Face elements are decoded as UTF-8, text
     * is copied as is, and group system and group tips elements become join, quit or kicked lines
     * using the operator's nickname when a profile is attached, else the raw operator id. Element
     * types not handled add nothing, so a message made only of those becomes "".
     */
    public final String messageToText(TIMMessage message) {
        StringBuilder str = new StringBuilder();
        for (int i = 0; i < message.getElementCount(); i++) {
            TIMElem elem = message.getElement(i);

            //获取当前元素的类型
            TIMElemType elemType = elem.getType();

            if (elemType == TIMElemType.Face) {
                //处理表情消息
                TIMFaceElem faceElem = (TIMFaceElem) elem;
                byte[] data = faceElem.getData();
                if (data != null) {
                    String faceStr = new String(data, Charset.forName("UTF-8"));
                    str.append(faceStr);
                }
            } else if (elemType == TIMElemType.Text) {
                //处理文本消息
                TIMTextElem textElem = (TIMTextElem) elem;
                str.append(textElem.getText());
            } else if (elemType == TIMElemType.GroupSystem) {
                TIMGroupSystemElem groupSystemElem = (TIMGroupSystemElem) elem;
                TIMUserProfile opUserInfo = groupSystemElem.getOpUserInfo();
                String opUser = groupSystemElem.getOpUser();
                if (opUserInfo != null) {
                    opUser = opUserInfo.getNickName();
                }
                switch (groupSystemElem.getSubtype()) {
                    case TIM_GROUP_SYSTEM_ADD_GROUP_ACCEPT_TYPE:
                    case TIM_GROUP_SYSTEM_INVITED_TO_GROUP_TYPE:
                        str.append(opUser).append("加入聊天室");
                        break;
                    case TIM_GROUP_SYSTEM_QUIT_GROUP_TYPE:
                        str.append(opUser).append("退出聊天室");
                        break;
                    case TIM_GROUP_SYSTEM_KICK_OFF_FROM_GROUP_TYPE:
                        str.append(opUser).append("被踢出聊天室");
                        break;
                    default:
                        break;
                }
            } else if (elemType == TIMElemType.ProfileTips) {
                TIMProfileSystemElem profileTips = (TIMProfileSystemElem) elem;
                str.append(profileTips.getFromUser());
                // Subtype 1 appends the constant's name after the user id.
                if (profileTips.getSubType() == 1) {// TIM_PROFILE_SYSTEM_FRIEND_PROFILE_CHANGE
                    str.append(" ").append("TIM_PROFILE_SYSTEM_FRIEND_PROFILE_CHANGE");
                }
            } else if (elemType == TIMElemType.GroupTips) {
                TIMGroupTipsElem groupTips = (TIMGroupTipsElem) elem;
                TIMUserProfile opUser = groupTips.getOpUserInfo();
                String opUserStr = groupTips.getOpUser();
                if (opUser != null) {
                    opUserStr = opUser.getNickName();
                }
                switch (groupTips.getTipsType()) {
                    case Join:
                        str.append(opUserStr).append("加入聊天室");
                        break;
                    case Kick:
                        str.append(opUserStr).append("被踢出聊天室");
                        break;
                    case Quit:
                        str.append(opUserStr).append("退出聊天室");
                        break;
                    default:
                        break;
                }
            }
        }

        return str.toString();
    }

    /**
     * Parses a command from the system account as JSON keyed by "type". "101" is a user chat line
     * with a nested content object, and "102" is a teacher line. "1" and "5" open a coupon, "3" a
     * commodity, and "7" a prize draw; these four are skipped while paused and first leave full
     * screen so the new screen is not hidden. "2", "4", "6" and "8" only refresh the promotion
     * strip. Other types and non-JSON text are ignored.
     */
    public final void handleCustomMessage(String chatcontent, TIMMessage message) {
        // 处理系统消息: 抽奖、广告(优惠券)等
        try {
            JSONObject jsonObject = new JSONObject(chatcontent);
            String type = jsonObject.optString("type");
            if (TextUtils.equals(type, "101")) {
                //聊天文本消息
                handleChatMessage(jsonObject, message);
            } else if (TextUtils.equals("102", type)) {
                //教师发送的文本消息
                String content = jsonObject.optString("content");
                final Chatlog chatbean = new Chatlog();
                chatbean.setIcourl("");
                chatbean.setNickname("");
                chatbean.setTeach(true);
                chatbean.setChatcontent(content);
                chatbean.setTimestamp(message.timestamp());
                messageHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // When the user is already at the bottom, the new line is added and the
                        // view scrolls after 150 ms, giving the list time to lay out the row
                        // first. Removing the pending task first means a burst of messages
                        // produces a single scroll. A user reading older messages keeps their
                        // place.
                        if (scrollView.isAtBottom()) {
                            chatAdapter.addMessageWithFlag(chatbean, true);
                            // 确保移除之前的滚动任务
                            scrollView.removeCallbacks(chatScrollTask);
                            scrollView.postDelayed(chatScrollTask, 150L);
                        } else {
                            chatAdapter.addMessageWithFlag(chatbean, true);
                        }
                    }
                });

            } else {
                String content = jsonObject.optString("content");
                if (TextUtils.equals("1", type)) {
                    if (!paused) {
                        if (livePlayer != null && liveController.isFullscreen()) {
                            liveController.setFullscreen(false);
                        }
                        requestCouponDetail(content, "0");
                    }
                } else if (TextUtils.equals("2", type)) {
                    requestAdvertising();
                } else if (TextUtils.equals("3", type)) {
                    if (!paused) {
                        if (livePlayer != null && liveController.isFullscreen()) {
                            liveController.setFullscreen(false);
                        }
                        requestActivityCommodity(content, type);
                    }
                } else if (TextUtils.equals("4", type)) {
                    requestAdvertising();
                } else if (TextUtils.equals("5", type)) {
                    if (!paused) {
                        if (livePlayer != null && liveController.isFullscreen()) {
                            liveController.setFullscreen(false);
                        }
                        requestCouponDetail(content, "0");
                    }
                } else if (TextUtils.equals("6", type)) {
                    requestAdvertising();
                } else if (TextUtils.equals("7", type)) {
                    //抽奖活动
                    if (!paused) {
                        if (livePlayer != null && liveController.isFullscreen()) {
                            liveController.setFullscreen(false);
                        }
                        requestLuckDrawDetail(content, type);
                    }
                } else if (TextUtils.equals("8", type)) {
                    requestAdvertising();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The sender's avatar, nickname and text come from the nested "content" object, and the time
     * comes from the IM message. Nothing is added before chatAdapter exists, which is created in
     * joinChatGroup.
     */
    public final void handleChatMessage(JSONObject bodyObject, TIMMessage message) {
        JSONObject contentObject = bodyObject.optJSONObject("content");
        String icourl = contentObject.optString("icourl");
        String nickname = contentObject.optString("nickname");
        String content = contentObject.optString("content");
        final Chatlog chatbean = new Chatlog();
        chatbean.setIcourl(icourl);
        chatbean.setNickname(nickname);
        chatbean.setChatcontent(content);
        chatbean.setTimestamp(message.timestamp());
        if (chatAdapter != null) {
            messageHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (scrollView.isAtBottom()) {
                        chatAdapter.addMessageWithFlag(chatbean, true);
                        // 确保移除之前的滚动任务
                        scrollView.removeCallbacks(chatScrollTask);
                        scrollView.postDelayed(chatScrollTask, 150L);
                    } else {
                        chatAdapter.addMessageWithFlag(chatbean, true);
                    }
                }
            });
        }
    }

    /**
     * Entry point for the strip's seckill items. It fetches the commodity and ends in
     * openDepositPage with the given redtype.
     */
    public final void openCommodity(String activityId, String redtype) {
        requestActivityCommodity(activityId, redtype);
    }

    /**
     * Redtype "3" (pushed through chat) opens the single-deposit screen with request code 23.
     * Redtype "4" (strip tap) chooses by zyOrderState: "0" and "1" open the pay screen, "2" the
     * pay result, and "-1" the activity page by id. Any other state or redtype opens nothing.
     */
    public final void openDepositPage(SingleDepositBean activityCommodityBean, String redtype) {
        if (TextUtils.equals("3", redtype)) {
            startActivityForResult(new Intent(context, SingleDepositActivity.class)
                    .putExtra("SingleDepositBean", activityCommodityBean), 23);
        } else if (TextUtils.equals("4", redtype)) {
            switch (activityCommodityBean.getZyOrderState()) {
                case "0":
                    startActivity(new Intent(this, DepositOrderPayActivity.class)
                            .putExtra("orderGuid", activityCommodityBean.getOrderGuid())
                            .putExtra("commodityId", activityCommodityBean.getCommodityId()));
                    break;
                case "1":
                    startActivity(new Intent(this, DepositOrderPayActivity.class)
                            .putExtra("orderGuid", activityCommodityBean.getOrderGuid())
                            .putExtra("commodityId", activityCommodityBean.getCommodityId()));
                    break;
                case "2":
                    startActivity(new Intent(this, DepositOrderPayResultActivity.class)
                            .putExtra("orderGuid", activityCommodityBean.getOrderGuid())
                            .putExtra("commodityId", activityCommodityBean.getCommodityId()));
                    break;
                case "-1":
                    startActivity(new Intent(this, DepositActActActivity.class)
                            .putExtra("activityId", activityCommodityBean.getId()));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Shows the user's own line after the server has accepted it, with the current nickname and
     * account icon. Unlike incoming lines, it always scrolls to the bottom.
     */
    public final void appendLocalMessage(String message) {
        Chatlog chatbean = new Chatlog();
        chatbean.setChatcontent(message);
        chatbean.setNickname(nickname);
        chatbean.setIcourl(App.loadAccount(context).getIcon());
        if (chatAdapter != null) {
            messageHandler.post(new Runnable() {
                @Override
                public void run() {
                    chatAdapter.addMessage(chatbean);
                    // 确保移除之前的滚动任务
                    scrollView.removeCallbacks(chatScrollTask);
                    scrollView.postDelayed(chatScrollTask, 150L);
                }
            });
        }

    }

    /**
     * 显示抽奖结果
     */
    public final void showDrawResult(String redtype) {
        drawImagePaths.clear();
        if (TextUtils.equals("7", redtype) && drawDetail.getDrawPower() == 0) {
            return;
        }
        if (TextUtils.equals("8", redtype) && drawDetail.getDrawPower() == 0) {
            startActivity(new Intent(context, DrawToastActivity.class).putExtra("toasttype", "1"));
        } else {
            loadedImageCount = 0;
            drawPageOpened = false;
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.draw_default_img);
            File file = FileUtils.saveTempBitmap(bitmap, context);
            for (int j = 0; j < drawDetail.getPrizeList().size(); j++) {
                //先使用默认图，图片获取失败时保留默认图
                drawImagePaths.add(file.getAbsolutePath());
            }
            for (int j = 0; j < drawDetail.getPrizeList().size(); j++) {
                loadDrawImage(drawDetail.getPrizeList().get(j).getImg(), j);
            }
            // Fallback after 3 s: opens the draw page with whatever paths are ready, so slow or
            // failed downloads still leave the default image in their slot. It skips when
            // loadDrawImage has already opened the page.
            messageHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!drawPageOpened) {
                        drawPageOpened = true;
                        openDrawPage();
                    }
                }
            }, 3000L);
        }
    }

    /**
     * The success and error callbacks both count as one finished image. The page opens on the
     * last prize's callback, unless the 3 s fallback opened it already.
     */
    public void loadDrawImage(String url, int index) {
        ImageRequest imageRequest = new ImageRequest(url, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap response) {
                File file = FileUtils.saveTempBitmapWithSuffix(response, context, "" + index);
                drawImagePaths.set(index, file.getAbsolutePath());
                loadedImageCount = loadedImageCount + 1;
                if (loadedImageCount == drawDetail.getPrizeList().size() && !drawPageOpened) {
                    drawPageOpened = true;
                    openDrawPage();
                }
            }
        }, 5000, 5000, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loadedImageCount = loadedImageCount + 1;
                if (loadedImageCount == drawDetail.getPrizeList().size() && !drawPageOpened) {
                    drawPageOpened = true;
                    openDrawPage();
                }
            }
        });
        App.requestQueue.add(imageRequest);
    }

    /**
     * Hands the collected paths to the draw screen. If the activity is paused, nothing opens, and
     * because drawPageOpened is already true, nothing retries later.
     */
    public final void openDrawPage() {
        if (paused) return;
        drawDetail.setDrawurllist(drawImagePaths);
        startActivity(new Intent(context, DrawActivity.class)
                .putExtra("drawdetailbean", drawDetail)
                .putExtra("liveId", liveId));
    }

    /**
     * 请求广告
     */
    public final void requestAdvertising() {
        showDialogWithMessage("   ", true);
        HashMap<String, String> params = new HashMap<>();
        params.put("liveId", liveId);
        params.put("uid", App.loadAccount(context).getUid());
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("liveType", "0");
        if (!TextUtils.isEmpty(drawType)) {
            params.put("type", drawType);
        }
        VolleyHttpUtil.sendPostRequest(context, className, App.baseUrl + "/zypublicclass/getadvertising_v2", "新版直播广告", params, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                handleAdvertising(response);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError arg0) {
                handleAdvertisingError(arg0);
            }
        });
    }

    /**
     * 请求优惠券详情
     */
    public final void requestCouponDetail(String coupon, String redType) {
        showDialogWithMessage("   ", true);
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.loadAccount(context).getUid());
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("couponId", coupon);
        VolleyHttpUtil.sendPostRequest(context, className, App.baseUrl + "/coupon/findConponById", "优惠券详情", params, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                handleCoupon(redType, response);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError arg0) {
                handleCouponError(arg0);
            }
        });
    }

    /**
     * 请求奖品列表
     */
    public final void requestPrizeList() {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.loadAccount(context).getUid());
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("liveId", liveId);
        params.put("from", "androidapp");
        params.put("liveType", "0");
        VolleyHttpUtil.sendPostRequest(context, className, App.baseUrl + "/coupon/getPrizeList", "获取抽奖活动奖品", params, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                handlePrizeList(response);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError arg0) {
                handlePrizeListError(arg0);
            }
        });
    }

    /**
     * 获取抽奖活动详情
     */
    public final void requestLuckDrawDetail(String luckId, String redtype) {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.loadAccount(context).getUid());
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("luckId", luckId);
        params.put("from", "androidapp");
        VolleyHttpUtil.sendPostRequest(context, className, App.baseUrl + "/coupon/getLuckDrawDetail", "获取抽奖活动详情", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                handleLuckDraw(redtype, response);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError arg0) {
                handleLuckDrawError(arg0);
            }
        });
    }

    public final void requestActivityCommodity(String activityId, String redtype) {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.loadAccount(context).getUid());
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("activityId", activityId);
        VolleyHttpUtil.sendPostRequest(context, className, App.baseUrl + "/commodity/getZYActivityCommodity", "获取卓优活动商品详情", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                handleActivityCommodity(activityId, redtype, response);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError arg0) {
                handleActivityCommodityError(arg0);
            }
        });
    }

    /**
     * The "code" parameter is sent only when a channel number was passed in. Both outcomes send
     * message 4882, which builds the replay.
     */
    public final void requestLastPlayPosition() {
        HashMap<String, String> params = new HashMap<>(6);
        params.put("uid", App.loadAccount(context).getUid());
        params.put("type", roomType);
        params.put("courseid", courseId);
        if (!TextUtils.isEmpty(channelNumber)) params.put("code", channelNumber);
        VolleyHttpUtil.sendPostRequest(context, className, App.baseUrl + "/live/getlastplayposition", "【直播】获取用户观看最后的位置", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                handleLastPosition(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                handleLastPositionError(arg0);
            }
        });
    }

    /**
     * Makes the video area match the video's aspect ratio across the full screen width. For
     * example, 1080 px wide: 1080 × 180 / 320 = 607 px high, with integer division.
     */
    public final void adjustTopLayoutHeight() {
        ViewGroup.LayoutParams params = topLayout.getLayoutParams();
        DisplayMetrics mDm = getResources().getDisplayMetrics();
        int metricsWidth = mDm.widthPixels;
        params.height = metricsWidth * videoHeight / videoWidth;
        topLayout.setLayoutParams(params);
    }

    /**
     * 解析开始时间
     */
    public final void parseStartTime() {
        if (startTimeText == null) return;
        try {
            startDate = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(startTimeText);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (startDate == null) return;
        countdownMillis = startDate.getTime() - System.currentTimeMillis();

    }

    /**
     * The listener runs once, on the first layout pass, when the small window has a measured
     * width, and then removes itself. For example, width 360 gives a height of 360 × 290 / 400 =
     * 261.
     */
    public final void listenChatLayout() {
        smallWindowLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                smallWindowLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                int width = smallWindowLayout.getMeasuredWidth();
                ViewGroup.LayoutParams layoutParams = topTopLayout.getLayoutParams();
                layoutParams.height = width * scaleHeight / scaleWidth;
                topTopLayout.setLayoutParams(layoutParams);
            }
        });
    }

    /**
     * Every step that callbacks move onto the main thread arrives here. 0 is a countdown tick; 4
     * follows the live login; 1 follows the IM login; 11 follows the replay login; 12 refreshes
     * the strip; 101 fetches the prize list; 4882 follows the last-position request. Any code
     * without a case falls to default, which ends every activity and kills the process, so a new
     * code needs its own case.
     */
    @Override
    public void handleOtherMessage(Message msg) {
        super.handleOtherMessage(msg);
        switch (msg.what) {
            case 0:
                startLiveCountdown();
                break;
            case 1:
                joinChatGroup();
                break;
            case 4:
                // 直播间登录成功后开始直播并登录聊天室
                startLiveCountdown();
                loginChatRoom();
                break;
            case 6:
            case 1000:
                showErrorMessage(String.valueOf(msg.obj));
                App.finishAllActivities();
                AppKiller.killApp();
                break;
            // replayCore.start begins loading the replay; the dialog stays until onPrepared
            // dismisses it.
            case liveReplayLogin:
                showDialogWithMessage("正在加载视频", true);
                replayCore.start(context);
                break;
            case 12:
                initRedEnvelopeList();
                if (redEnvelopeList.size() > 0) {
                    redEnvelopeLayout.setVisibility(View.VISIBLE);
                    inviteFriendsView.setVisibility(View.GONE);
                    // The countdown and expiry task starts 1 s after the strip is shown.
                    // handleAdvertising removes it before the next rebuild.
                    messageHandler.postDelayed(redEnvelopeScrollTask, 1000L);
                } else {
                    redEnvelopeLayout.setVisibility(View.GONE);
                    inviteFriendsView.setVisibility(View.VISIBLE);
                }
                break;
            case 101://抽奖活动图标刷新
                requestPrizeList();
                break;
            case 1009:
                finish();
                break;
            // lastPlayPosition is copied before initReplayLayout because initReplayPlayer reads
            // lastPosition.
            case 4882:
                lastPosition = lastPlayPosition;
                initReplayLayout();
                break;
            default:
                App.finishAllActivities();
                AppKiller.killApp();
                break;
        }
    }

    /**
     * 未到开播时间时显示倒计时，否则开始直播
     */
    public final void startLiveCountdown() {
        if (countdownMillis > 1000L) {
            liveStarted = false;
            updateCountdown();
        } else {
            liveCore.startLive(context);
            if (timerTask != null) {
                timerTask.cancelTimer();
            } else {
                timerTask = new StudyLogger(this);
            }
            timerTask.setEnabled(true);
            timerTask.setAction("watchlive");
            timerTask.setCourse(courseBean);
            timerTask.startTimer(reportTask);
            liveStarted = true;
            liveController.setTitle(liveTitle);
            liveController.setLiving(liveStarted);
        }
    }

    /**
     * Each tick recomputes the remaining time from the wall clock, so a late tick does not build
     * up drift. For example, 90061000 ms left shows 1天, 1时, 1分, 1秒. At 1000 ms or less, message 0
     * reaches startLiveCountdown, which then starts the stream because countdownMillis has just
     * been updated.
     */
    public final void updateCountdown() {
        long remain = startDate.getTime() - System.currentTimeMillis();
        countdownMillis = remain;
        if (remain <= 1000L) {
            messageHandler.sendEmptyMessage(0);
            return;
        }
        liveController.showCountdown(formatDays(remain), formatHours(countdownMillis), formatMinutes(countdownMillis),
                formatSeconds(countdownMillis));
        messageHandler.sendEmptyMessageDelayed(0, 1000L);
    }

    /**
     * Unregisters the network receiver. It is called only from onDestroy.
     */
    public final void releaseWeChatApi() {
        try {
            if (networkReceiver != null) networkReceiver.unregister();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Accepting sets exitConfirmed and runs onBackPressed again, which now calls through to the
     * platform unless the player is in full screen, where it leaves full screen instead.
     */
    public final void confirmExit() {
        showTwoButtonAlert("提示", isLive ? "是否退出直播？" : "是否退出直播回放？", "退出", (which, view) -> {
            exitConfirmed = true;
            onBackPressed();
        }, "取消", null);
    }

    /**
     * Sends the line to the server's chat log rather than to the IM group. The local copy is shown
     * only after errcode 0. The content is URL-encoded as UTF-8; if encoding throws, the
     * chatcontent parameter is left out. The live source defaults to "4" when the extra is
     * missing.
     */
    public void sendChatMessage(String msg) {
        showDialogWithMessage("   ", true);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("uid", App.loadAccount(context).getUid());
        params.put("channelnumber", channelNumber);
        params.put("nickname", nickname);
        try {
            params.put("chatcontent", URLEncoder.encode(msg, "utf-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        params.put("cc_uid", ccUid);
        params.put("gensee_uid", ccUid);
        params.put("livesource", liveSource != null ? liveSource : "4");
        params.put("source", "1");
        VolleyHttpUtil.sendPostRequest(context, className, App.baseUrl + "/live/addchatlog", "【直播】直播添加聊天记录", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dismissDialogs();
                try {
                    JSONObject json = new JSONObject(response);
                    int errcode = json.optInt("errcode");
                    String errmsg = json.optString("errmsg");
                    if (errcode == 0) {
                        appendLocalMessage(msg);
                    } else {
                        CustomToast.makeToast(context, errmsg, Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                Toast.makeText(context, R.string.network_error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Every frame is emptied before any view is added, because a view with a parent cannot be
     * added to a second parent. isLargeScreen true puts the video in the main frame (full-screen
     * or video) and the document in pptFrame; false swaps them. Full screen hides the status,
     * title and bottom areas, and normal mode shows them again.
     */
    @Override
    public void setLayoutForScreen(final boolean isFullScreen, boolean isLargeScreen) {
        if (isLive) {
            fullscreenFrame.removeAllViews();
            pptFrame.removeAllViews();
            videoFrame.removeAllViews();
            if (isFullScreen) {
                appStatusView.setVisibility(View.GONE);
                titleLayout.setVisibility(View.GONE);
                if (isLargeScreen) {
                    pptFrame.addView(docView);
                    fullscreenFrame.addView(playerView);
                } else {
                    fullscreenFrame.addView(docView);
                    pptFrame.addView(playerView);
                }
                fullscreenFrame.setVisibility(View.VISIBLE);
                bottomLayout.setVisibility(View.GONE);
            } else {
                appStatusView.setVisibility(View.VISIBLE);
                titleLayout.setVisibility(View.VISIBLE);
                if (isLargeScreen) {
                    pptFrame.addView(docView);
                    videoFrame.addView(playerView);
                } else {
                    videoFrame.addView(docView);
                    pptFrame.addView(playerView);
                }

                fullscreenFrame.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.VISIBLE);
            }
        } else {
            fullscreenFrame.removeAllViews();
            pptFrame.removeAllViews();
            videoFrame.removeAllViews();
            if (isFullScreen) {
                if (isLargeScreen) {
                    pptFrame.addView(docView);
                    fullscreenFrame.addView(playerView);
                } else {
                    fullscreenFrame.addView(docView);
                    pptFrame.addView(playerView);
                }
                fullscreenFrame.setVisibility(View.VISIBLE);
                bottomLayout.setVisibility(View.GONE);
                appStatusView.setVisibility(View.GONE);
                titleLayout.setVisibility(View.GONE);
            } else {
                if (isLargeScreen) {
                    pptFrame.addView(docView);
                    videoFrame.addView(playerView);
                } else {
                    videoFrame.addView(docView);
                    pptFrame.addView(playerView);
                }
                titleLayout.setVisibility(View.VISIBLE);
                fullscreenFrame.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.VISIBLE);
                appStatusView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * In full screen with isLargeScreen false, the video goes back to videoFrame and the
     * full-screen frame is hidden. The live and replay branches run the same steps.
     */
    @Override
    public void layoutVideo(boolean isFullScreen, boolean isLargeScreen) {
        // Same detach-then-attach rule as setLayoutForScreen. Here "large screen" decides whether
        // the document or the video gets the full-screen frame.
        if (isLive) {
            fullscreenFrame.removeAllViews();
            pptFrame.removeAllViews();
            videoFrame.removeAllViews();
            if (isFullScreen) {
                if (isLargeScreen) {
                    pptFrame.addView(docView);
                    fullscreenFrame.addView(playerView);
                    fullscreenFrame.setVisibility(View.VISIBLE);
                } else {
                    pptFrame.addView(docView);
                    videoFrame.addView(playerView);
                    liveSwitched = true;
                    fullscreenFrame.setVisibility(View.GONE);
                }
            } else if (isLargeScreen) {
                fullscreenFrame.addView(docView);
                pptFrame.addView(playerView);
                fullscreenFrame.setVisibility(View.VISIBLE);
            } else {
                videoFrame.addView(docView);
                pptFrame.addView(playerView);
                fullscreenFrame.setVisibility(View.GONE);
            }
        } else {
            fullscreenFrame.removeAllViews();
            pptFrame.removeAllViews();
            videoFrame.removeAllViews();
            if (isFullScreen) {
                if (isLargeScreen) {
                    pptFrame.addView(docView);
                    fullscreenFrame.addView(playerView);
                    fullscreenFrame.setVisibility(View.VISIBLE);
                } else {
                    pptFrame.addView(docView);
                    videoFrame.addView(playerView);
                    liveSwitched = true;
                    fullscreenFrame.setVisibility(View.GONE);
                }
            } else if (isLargeScreen) {
                fullscreenFrame.addView(docView);
                pptFrame.addView(playerView);
                fullscreenFrame.setVisibility(View.VISIBLE);
            } else {
                videoFrame.addView(docView);
                pptFrame.addView(playerView);
                fullscreenFrame.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 音量键调节媒体音量
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        AudioManager am = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                am.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE,
                        AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                am.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER,
                        AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
                return true;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Back first leaves full screen. Then it exits only if the exit dialog was accepted; otherwise
     * it shows that dialog. The replay branch checks replayPlayer before using replayController.
     */
    @Override
    public void onBackPressed() {
        if (isLive) {
            if (liveController != null && liveController.isFullscreen()) {
                liveController.setFullscreen(false);
            } else if (exitConfirmed) {
                super.onBackPressed();
            } else {
                confirmExit();
            }
        } else {
            if (replayPlayer != null && replayController.isFullscreen()) {
                replayController.setFullscreen(false);
            } else if (exitConfirmed) {
                super.onBackPressed();
            } else {
                confirmExit();
            }
        }
    }

    /**
     * In replay mode the chat input and send button open a dialog instead of chatting.
     */
    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.image_back:
                onBackPressed();
                break;
            // The input text is checked only for emptiness. The text actually sent is
            // chatMessageString, as returned from ChatLiveActivity. The field is cleared either
            // way.
            case R.id.tv_send:
                if (isLive) {
                    if (chatInput.getText().toString().equals("")) {
                        CustomToast.makeToast(this, "输入不能为空", Toast.LENGTH_SHORT).show();
                    } else {
                        String msg = chatMessageString;
                        sendChatMessage(msg);
                    }
                    chatInput.setText("");
                } else {
                    DialDialog.showDialog(this);
                }
                break;
            case R.id.tvChat:
                if (isLive) {
                    Intent intent = new Intent(this, ChatLiveActivity.class);
                    intent.putExtra("message", chatInput.getText().toString());
                    startActivityForResult(intent, 11);
                } else {
                    DialDialog.showDialog(this);
                }
                break;
            case R.id.id_tv_change_window:
                if (isLive) {
                    liveController.switchScreenCut();
                } else {
                    replayController.toggleClicks();
                }
                break;
            // Sets type 1 before the request so handlePrizeList opens the prize dialog.
            case R.id.my_liwu_layout://抽奖活动
                drawListType = 1;
                requestPrizeList();
                break;
            case R.id.id_tv_Invite_Friends:
                shareToWeChat();
                break;
            default:
                break;
        }
    }

    /**
     * Without WeChat installed, only a toast is shown. With a title, the room link is shared to a
     * chat session with a 200×200 thumbnail: the prefetched share image flattened onto white, or
     * the app icon if that image never arrived. The transaction id is the current time in
     * milliseconds.
     */
    public void shareToWeChat() {
        if (!isWeChatInstalled()) {
            CustomToast.makeToast(context, "安装微信可分享", Toast.LENGTH_LONG).show();
            return;
        }
        String url = "http://share.example/ow/" + liveId;
        WXMediaMessage msg;
        if (TextUtils.isEmpty(liveTitle)) {
            msg = new WXMediaMessage();
            setShareImage(msg, url);
        } else {
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = url;
            msg = new WXMediaMessage(webpage);
            if (shareBitmap != null) {
                Bitmap grayBitmap = toGrayBitmap(shareBitmap);
                Bitmap thumbBmp = Bitmap.createScaledBitmap(grayBitmap, 200, 200, true);
                msg.setThumbImage(thumbBmp);
                thumbBmp.recycle();
            } else {
                Bitmap thumbBmp = BitmapFactory.decodeResource(context.getResources(), R.mipmap.applog);
                msg.setThumbImage(thumbBmp);
                thumbBmp.recycle();
            }
        }
        msg.title = liveTitle;
        msg.description = "";
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;
        BaseApiActivity.wxApi.sendReq(req);
    }

    /**
     * Converts the bitmap pixel by pixel, row by row, into a new opaque ARGB_8888 bitmap of the
     * same size. It returns null for a null input.
     */
    public Bitmap toGrayBitmap(Bitmap bmpOriginal) {
        if (bmpOriginal == null) return null;
        int width, height;
        height = bmpOriginal.getHeight();
        width = bmpOriginal.getWidth();
        int[] p;
        p = new int[width * height];
        int pixels = 0;
        for (int i = 0; i < height; i++) {
            for (int j = 0; j < width; j++) {
                p[pixels] = toGrayColor(bmpOriginal.getPixel(j, i));
                pixels++;
            }
        }
        return Bitmap.createBitmap(p, width, height, Bitmap.Config.ARGB_8888);
    }

    /**
     * Flattens one pixel onto a white background using its alpha, dropping transparency. For
     * example, alpha 128 and red 200 gives 200 × 128 / 255 + 127 = 227. Opaque pixels keep their
     * color, and fully transparent ones become white.
     */
    public final int toGrayColor(int color) {
        int alpha = Color.alpha(color);
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);// 获取Color的ARGB值
        return Color.rgb(blendChannel(red, alpha), blendChannel(green, alpha), blendChannel(blue, alpha));
    }

    /**
     * 按透明度将颜色分量与白色混合
     */
    public final int blendChannel(int channel, int alpha) {
        // The value is clamped to 255. With alpha 255 the channel is unchanged, and with alpha 0
        // it becomes 255.
        int value = channel * alpha / 255 + 255 - alpha;
        return value <= 255 ? value : 255;
    }

    /**
     * Reads a bitmap from the given path and attaches it as the image with a 150×150 thumbnail. If
     * reading or decoding fails, the message is returned without media.
     */
    public final void setShareImage(WXMediaMessage msg, String url) {
        Bitmap bmp = null;
        try (FileInputStream in = new FileInputStream(url)) {
            bmp = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (bmp == null) {
            return;
        }
        WXImageObject imgObj = new WXImageObject(bmp);
        msg.mediaObject = imgObj;
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 150, 150, true);
        msg.setThumbImage(thumbBmp);
        bmp.recycle();
    }

    /**
     * Prefetches the share image, decoded at most 500×500. A failure leaves shareBitmap null, so
     * shareToWeChat uses the app icon.
     */
    public void loadShareImage(String url) {
        ImageRequest imageRequest = new ImageRequest(url, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap response) {
                shareBitmap = response;
            }
        }, 500, 500, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        App.requestQueue.add(imageRequest);
    }

    /**
     * Clearing the handler stops every self-reposting task: the countdown, the replay progress,
     * the promotion expiry and the draw fallback. The scheduler is shut down so the auto-advance
     * stops posting to a dead view. The IM listener is removed before leaving the group and
     * logging out, which happens only when an IM user is logged in.
     */
    @Override
    public void onDestroy() {
        releaseWeChatApi();
        if (replayCore != null) replayCore.release();
        if (liveCore != null) {
            liveCore.stopLive();
            liveCore.destroy();
        }
        if (timerTask != null) timerTask.cancelTimer();
        if (timerTask != null) timerTask.cancelTimer();
        if (messageHandler != null) messageHandler.removeCallbacksAndMessages(null);
        if (redEnvelopeScheduler != null) redEnvelopeScheduler.shutdownNow();
        TIMManager.getInstance().removeMessageListener(this);
        //退出直播间时退出群聊并登出IM
        if (TIMManager.getInstance().getLoginUser() != null) {
            TIMGroupManager.getInstance().quitGroup(chatRoomId, new TIMCallBack() {
                @Override
                public void onError(int i, String s) {
                    AppLog.logError(className, "quitGroup onError code: " + i + " s: " + s);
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

    /**
     * Errors other than code -11 are only logged. For -11 the stream is started again.
     */
    @Override
    public void onError(LPError error) {
        AppLog.logError(className + " onError", error.getCode() + " " + error.getMessage());
        if (error.getCode() == -11L) {
            liveCore.startLive(context);
        }
    }

    /**
     * -1 means the connection was lost; any other state counts as connected. Both messages appear
     * only after the stream has started. On reconnect the stream is restarted, and
     * reconnectNotified alternates so each loss and recovery is reported once.
     */
    @Override
    public void onNetworkChanged(int state) {
        switch (state) {
            case -1:// 网络连接断开
                if (reconnectNotified && liveStarted) {
                    CustomToast.makeToast(context, "连接断开，正在重连...", Toast.LENGTH_LONG).show();
                    reconnectNotified = false;
                }
                break;
            default:
                if (!reconnectNotified && liveStarted) {
                    CustomToast.makeToast(context, "网络连接成功，正在重连...", Toast.LENGTH_LONG).show();
                    liveCore.startLive(context);
                    reconnectNotified = true;
                }
                break;
        }
    }

    /**
     * Takes milliseconds and returns only the seconds within the minute. For example, 90061000
     * gives "1秒". The three functions after it return minutes within the hour, hours within the
     * day and whole days in the same way.
     */
    public final String formatSeconds(long time) {
        String timeStamp;
        try {
            long second = time / 1000;
            long seconds = second % 60;
            long minutes = second / 60;
            long mertes = minutes % 60;
            long hour = minutes / 60;
            long hours = hour % 24;
            long day = hour / 24;
            timeStamp = seconds + "秒";
        } catch (Exception e) {
            e.printStackTrace();
            timeStamp = "未获取时间";
        }
        return timeStamp;
    }

    public final String formatMinutes(long time) {
        String timeStamp;
        try {
            long second = time / 1000;
            long seconds = second % 60;
            long minutes = second / 60;
            long mertes = minutes % 60;
            long hour = minutes / 60;
            long hours = hour % 24;
            long day = hour / 24;
            timeStamp = mertes + "分";
        } catch (Exception e) {
            e.printStackTrace();
            timeStamp = "未获取时间";
        }
        return timeStamp;
    }

    public final String formatHours(long time) {
        String timeStamp;
        try {
            long second = time / 1000;
            long seconds = second % 60;
            long minutes = second / 60;
            long mertes = minutes % 60;
            long hour = minutes / 60;
            long hours = hour % 24;
            long day = hour / 24;
            timeStamp = hours + "时";
        } catch (Exception e) {
            e.printStackTrace();
            timeStamp = "未获取时间";
        }
        return timeStamp;
    }

    public final String formatDays(long time) {
        String timeStamp;
        try {
            long second = time / 1000;
            long seconds = second % 60;
            long minutes = second / 60;
            long mertes = minutes % 60;
            long hour = minutes / 60;
            long hours = hour % 24;
            long day = hour / 24;
            timeStamp = day + "天";
        } catch (Exception e) {
            e.printStackTrace();
            timeStamp = "未获取时间";
        }
        return timeStamp;
    }

    /**
     * Takes whole seconds and returns HH:MM:SS. Hours do not wrap at 24. For example, 3725 gives
     * "01:02:05".
     */
    public final String formatDuration(int time) {
        String timeStamp;
        int second = time % 60;
        int minutes = time / 60;
        int mertes = minutes % 60;
        int hour = minutes / 60;
        timeStamp = String.format("%02d", hour) + ":" + String.format("%02d", mertes) + ":" + String
                .format("%02d", second);
        return timeStamp;
    }

    /**
     * Only messages from this room's group are handled. The user's own messages are only logged,
     * because sendChatMessage shows them locally. Messages from the fixed system account are
     * parsed as commands, and all others are added to the chat on the main thread. Returning false
     * lets any other registered listener receive the same messages.
     */
    @Override
    public boolean onNewMessages(List<TIMMessage> msgList) {
        for (TIMMessage msg : msgList) {
            if (TextUtils.equals(getChatConversation().getPeer(), msg.getConversation().getPeer())
                    && msg.getConversation().getType() == TIMConversationType.Group) {
                if (!msg.isSelf()) {
                    messageHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // 预留的系统通知账号发来的是自定义消息
                            if (TextUtils.equals("0844766858E6617F79D5CE022CDBE736", msg.getSender())) {
                                handleCustomMessage(messageToText(msg), msg);
                            } else {
                                addSenderMessage(chatAdapter, msg, true);
                            }
                        }
                    });
                    AppLog.warn(className, "onNewMessages ： 收到别人的新消息，来自聊天室id----->" + msg.getConversation().getPeer() + "----->" + messageToText(msg));
                } else {
                    AppLog.warn(className, "onNewMessages ： 收到新消息，来自聊天室id----->" + msg.getConversation().getPeer() + "----->" + messageToText(msg));
                }
            } else {
                AppLog.warn(className, "onNewMessages ： 收到新消息，来自聊天室id----->" + msg.getConversation().getPeer() + "----->" + messageToText(msg));
            }
        }
        return false;
    }

    /**
     * Fetches the sender's profile asynchronously; if the fetch fails, the message is never shown.
     * With aggregate true the line is added with the flag and the view scrolls to the bottom after
     * 150 ms; otherwise it is just appended.
     */
    public final void addSenderMessage(PlaybackChatAdapter adapter, TIMMessage message, boolean aggregate) {
        final Chatlog chatbean = new Chatlog();
        message.getSenderProfile(new TIMValueCallBack<TIMUserProfile>() {
            @Override
            public void onError(int i, String s) {
            }

            @Override
            public void onSuccess(TIMUserProfile timUserProfile) {
                chatbean.setNickname(timUserProfile.getNickName());
                chatbean.setIcourl(timUserProfile.getFaceUrl());
                chatbean.setChatcontent(messageToText(message));
                chatbean.setTimestamp(message.timestamp());
                if (aggregate) {
                    adapter.addMessageWithFlag(chatbean, true);
                    // 确保移除之前的滚动任务
                    scrollView.removeCallbacks(chatScrollTask);
                    scrollView.postDelayed(chatScrollTask, 150L);
                } else {
                    adapter.addMessage(chatbean);
                }
            }
        });
    }

    /**
     * Pushes the nickname and avatar to the IM profile so other members see them. Failure is only
     * logged.
     */
    public final void setImNickAndAvatar(String nickname, String avatar) {
        HashMap<String, Object> nickNameMap = new HashMap<>();
        nickNameMap.put("Tag_Profile_IM_Nick", nickname);
        //设置头像
        nickNameMap.put("Tag_Profile_IM_Image", avatar);
        TIMFriendshipManager.getInstance().modifySelfProfile(nickNameMap, new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                //错误码code和错误描述desc，可用于定位请求失败原因
                AppLog.logError(className, "setNickName login failed. code: " + code + " errmsg: " + desc);
            }

            @Override
            public void onSuccess() {
                AppLog.logError(className, "setNickName onSuccess. code: ");
            }
        });
    }

    /**
     * Pauses and shows the play icon. It does nothing when no replay player exists.
     */
    public void pauseReplay() {
        if (replayPlayer != null) {
            replayPlayer.pause();
            replayController.playPauseButton.setImageResource(R.mipmap.zhanshi_icon_play);
        }
    }

    /**
     * Resumes only if not already playing, then shows the pause icon.
     */
    public void resumeReplay() {
        if (replayPlayer != null && !replayPlayer.isPlaying()) {
            replayPlayer.resume();
            replayController.playPauseButton.setImageResource(R.drawable.zhanshi_icon_pause);
        }
    }

    /**
     * Near the end of a stopped replay (less than 500 ms left), the display jumps to the full
     * duration so the bar reaches its end. For example, a duration of 600000 and position 599700
     * shows 600000.
     */
    public final void refreshReplayProgress() {
        if (!replayPlayer.isPlaying() && replayPlayer.getDuration() - replayPlayer.getCurrentPosition() < 500L) {
            updateReplayProgress(replayPlayer.getDuration());
        } else {
            updateReplayProgress(replayPlayer.getCurrentPosition());
        }
    }

    /**
     * The bar moves in whole seconds, rounded: 12499 ms gives 12000 and 12500 gives 13000. The
     * label truncates: 12999 ms shows 00:00:12. seekPosition is updated even during a drag.
     */
    public final void updateReplayProgress(long currentTime) {
        long displayTime = Math.round(currentTime / 1000.0) * 1000L;
        if (!seeking) {
            replayController.seekBar.setProgress((int) displayTime);
            replayController.currentTimeText.setText(formatDuration((int) currentTime / 1000));
        }
        replayController.seekPosition = currentTime;
    }

    @Override
    public String[] getShareData() {
        return new String[0];
    }

    public void onSpeakChanged(boolean b) {
    }

    @Override
    public void onException(DWLiveException e) {
    }

    public void onMicChanged(boolean b) {
    }

    public void onPublishChanged(boolean b) {
    }

    @Override
    public void onLiveStatus(DWLive.PlayStatus playStatus) {
    }

    /**
     * Started by onPrepared and reposts itself every second until onDestroy clears the handler. It
     * refreshes only while the player is in a playback state.
     */
    public Runnable playbackProgressTask = new Runnable() {
        @Override
        public void run() {
            if (replayPlayer != null && replayPlayer.isInPlaybackState()) {
                refreshReplayProgress();
            }
            messageHandler.postDelayed(playbackProgressTask, 1000L);
        }
    };

    /**
     * 聊天列表滚动到最后一条
     */
    public Runnable chatListScrollTask = new Runnable() {
        @Override
        public void run() {
            if (autoScrollEnabled) {
                chatListView.setSelection(chatListView.getCount() - 1);
            }
        }
    };

    /**
     * 聊天区域滚动到底部
     */
    public Runnable chatScrollTask = new Runnable() {
        @Override
        public void run() {
            scrollView.fullScroll(View.FOCUS_DOWN);
            scrollView.afterFullScroll();
        }
    };
    /**
     * Runs every second. It updates the countdown of each visible promotion, reading its view
     * holder from the child view's tag. Positions map onto the list with i % size, so with 5
     * entries position 7 reads entry 2. At most one expired coupon is removed per tick, because
     * the loop stops after a removal. It reposts itself whether or not any views are visible.
     */
    public Runnable redEnvelopeScrollTask = new Runnable() {
        @Override
        public void run() {
            int start = RecyclerViewPositions.of(redEnvelopeRecycler).findFirstVisiblePosition();
            int end = RecyclerViewPositions.of(redEnvelopeRecycler).findLastVisiblePosition();
            if (end >= 0 && !redEnvelopeList.isEmpty()) {
                for (int i = start; i <= end; i++) {
                    View childView = redEnvelopeRecycler.getChildAt(i - start);
                    if (childView == null) continue;
                    redEnvelopeAdapter.updateTimer(i, (RedEnvelopeAdapter.RedEnvelopeViewHolder) childView.getTag());
                    if (redEnvelopeList.isEmpty()) break;
                    RedEnvelopeCouponList envelope = redEnvelopeList.get(i % redEnvelopeList.size());
                    if (envelope.getRedType() == 1 && TextUtils.equals("00:00:00", envelope.getTimerHintDate())) {
                        redEnvelopeList.remove(i % redEnvelopeList.size());
                        redEnvelopeAdapter.notifyDataSetChanged();
                        break;
                    }
                }
            }
            messageHandler.postDelayed(this, 1000L);
        }
    };

    /**
     * Only the final end of the stream matters. The placeholders come back, and the dialog's
     * button runs onBackPressed, which still asks for exit confirmation.
     */
    @Override
    public void onStreamEnd(boolean isEnd) {
        if (isEnd) {
            teacherHeadImage.setVisibility(View.VISIBLE);
            coverImage.setVisibility(View.VISIBLE);
            showConfirmDialog("直播已结束", new BaseDialog.ButtonCallback() {
                @Override
                public void onButtonClick(int which, View view) {
                    onBackPressed();
                }
            });
        }
    }

    /**
     * On the first call it sets up a horizontal list that snaps one page at a time. A
     * single-thread scheduler advances it by one position 5 s after setup and then every 10 s,
     * posting the scroll to the main thread. Later calls only jump back to the first item and
     * refresh. Taps are throttled to one per second, and each tap goes to the coupon ("1"),
     * commodity ("4") or draw ("8") flow by redType.
     */
    public final void initRedEnvelopeList() {
        if (redEnvelopeAdapter == null) {
            redEnvelopeAdapter = new RedEnvelopeAdapter(context, redEnvelopeList);
            RecyclerViewLinearLayoutManager layoutManager = new RecyclerViewLinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
            redEnvelopeRecycler.setLayoutManager(layoutManager);
            redEnvelopeRecycler.setHasFixedSize(true);
            redEnvelopeRecycler.setAdapter(redEnvelopeAdapter);
            redEnvelopeRecycler.scrollToPosition(0);
            PagerSnapHelper snapHelper = new PagerSnapHelper();
            snapHelper.attachToRecyclerView(redEnvelopeRecycler);
            redEnvelopeScheduler = Executors.newScheduledThreadPool(1);
            // Runs on a background thread and posts the scroll to the main thread; it is shut down
            // in onDestroy.
            redEnvelopeScheduler.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    redEnvelopeRecycler.post(() -> redEnvelopeRecycler.smoothScrollToPosition(layoutManager.findFirstVisibleItemPosition() + 1));
                }
            }, 5000L, 10000L, TimeUnit.MILLISECONDS);
            redEnvelopeAdapter.setClickListener(new RedEnvelopeAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    //防抖动
                    if (!ClickThrottle.isIntervalElapsed(1000)) return;
                    RedEnvelopeCouponList envelope = redEnvelopeList.get(position % redEnvelopeList.size());
                    if (envelope.getRedType() == 1) {//代金券
                        requestCouponDetail(envelope.getId(), "1");
                    } else if (envelope.getRedType() == 2) {//秒杀活动
                        openCommodity(envelope.getId(), "4");
                    } else if (envelope.getRedType() == 3) {//抽奖活动
                        requestLuckDrawDetail(envelope.getId(), "8");
                    }
                }
            });
        } else {
            redEnvelopeRecycler.scrollToPosition(0);
            redEnvelopeAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Replay chat delivered by the replay SDK. Each entry's name, text and avatar become a chat
     * line without a timestamp, and the batch is added to the adapter on the main thread. When
     * auto-scroll is on and the adapter has rows, the list selection moves to the end.
     */
    @Override
    public void onChatMessages(TreeSet<ReplayChatMsg> treeSet) {
        if (!isLive) {
            List<Chatlog> chatbeans = new ArrayList<>();
            for (ReplayChatMsg msg : treeSet) {
                Chatlog chatbean = new Chatlog();
                chatbean.setNickname(msg.getUserName());
                chatbean.setChatcontent(msg.getContent());
                chatbean.setIcourl(msg.getAvatar());
                chatbeans.add(chatbean);
            }
            if (chatAdapter != null) {
                messageHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        chatAdapter.addMessages(chatbeans);
                    }
                });
            }
            if (autoScrollEnabled) {
                if (chatAdapter != null && chatAdapter.getCount() > 0 && chatListView != null) {
                    //确保最后一条消息在显示在最后
                    chatListView.setSelection(chatAdapter.getCount());
                }
            }
        }
    }
}
