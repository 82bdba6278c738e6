/*
 * Runs a scheduled live class. Before the start time it shows a per-second countdown; once the
 * start is within one second it enters the LiveSDK room, plays the presenter's video beside the
 * PPT view, relays chat, and shows a strip of coupons, deposit offers and lucky draws. onCreate
 * reads the intent extras and parses the start time, then loadNickname runs. That leads to
 * loadBjySign, whose success runs initViews, loadAdvertising and loadPrizeList. initViews sends
 * message 0 to messageHandler, which drives the countdown and room entry. Room events arrive
 * through RxJava subscriptions, chat from two fixed sender ids is treated as commands, and most UI
 * updates are posted back through messageHandler.
 */
package com.prisavan.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.PagerSnapHelper;

import cn.talnono.R;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.baijiayun.livecore.LiveSDK;
import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.context.LPError;
import com.baijiayun.livecore.context.LiveRoom;
import com.baijiayun.livecore.context.OnLiveRoomListener;
import com.baijiayun.livecore.listener.LPLaunchListener;
import com.baijiayun.livecore.models.LPSignEnterRoomModel;
import com.baijiayun.livecore.models.imodels.ILoginConflictModel;
import com.baijiayun.livecore.models.imodels.IMediaModel;
import com.baijiayun.livecore.models.imodels.IMessageModel;
import com.baijiayun.livecore.ppt.PPTView;
import com.baijiayun.livecore.wrapper.LPPlayer;
import com.baijiayun.livecore.wrapper.impl.LPVideoView;
import com.prisavan.App;
import com.prisavan.baijiayun.view.BJYLiveMediaController;
import com.prisavan.bean.Chatlog;
import com.prisavan.bean.DrawDetailBean;
import com.prisavan.bean.HomeSelectCourse;
import com.prisavan.bean.MyPrizeBean;
import com.prisavan.bean.RedCouponDetail;
import com.prisavan.bean.RedEnvelopeCouponList;
import com.prisavan.bean.SingleDepositBean;
import com.prisavan.view.EmojiconTextView;
import com.prisavan.tools.mScroller.MyScrollviewOther;
import com.prisavan.view.MyListView;
import com.prisavan.view.RecyclerViewLinearLayoutManager;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import io.reactivex.functions.Consumer;

import org.json.JSONException;
import org.json.JSONObject;

import app.adapter.RedEnvelopeAdapter;
import app.network.NetworkChangeReceiver;
import app.ui.BaseDialog;
import app.ui.CustomToast;
import app.ui.PrizeListDialog;
import app.util.AppKiller;
import app.util.AppLog;
import app.util.ClickThrottle;
import app.util.DebouncedClickListener;
import app.util.FileUtils;
import app.util.NetworkUtils2;
import app.util.PrefsStore;
import app.util.RecyclerViewPositions;
import app.util.StudyLogger;
import app.util.VolleyHttpUtil;

import chat.list.PlaybackChatAdapter;

import app.config.AppConfigs;

/**
 * 预约直播间  针对预约直播
 */
public class AppointmentLiveActivity extends BaseApiActivity implements View.OnClickListener, LPLaunchListener,
        OnLiveRoomListener, BJYLiveMediaController.OnScaleChangeListener,
        BJYLiveMediaController.OnPPPTandVideoListener, BJYLiveMediaController.ShareInfoProvider,
        NetworkChangeReceiver.NetworkListener {
    /* 聊天列表是否滑动到底部 */
    public static boolean atBottom = true;
    /**
     * Intent extra "mainArea". When it equals "1", initPlayer swaps the default layout and puts
     * the video in pptFrame and the PPT view in videoFrame.
     */
    public String mainArea;
    /**
     * Taken from liveRoom.getPlayer() in setupRoom. It stays null until the room launches, which
     * is why the back and fullscreen checks test it first.
     */
    public LPPlayer player;
    public String roomId;
    /**
     * Comes from the intent or from the /live/bjySign response. If it is non-null, joinRoom is
     * called directly; if it is null, a sign is requested first.
     */
    public String sign;
    public String bjyUid;
    public String channelNumber;
    public String coverUrl;
    public String nickname;
    public String liveId;
    public String username;
    /**
     * Filled asynchronously by loadShareThumb. While it is null, shareToWeixin falls back to the
     * app icon as the thumbnail.
     */
    public Bitmap shareBitmap;
    public String avatar;
    public String talkRoomId;
    public String title;
    public String courseId;
    /**
     * 直播状态
     */
    public boolean living = false;

    /**
     * 当前用户身份
     */
    public LPConstants.LPUserType userType = LPConstants.LPUserType.Student;
    /**
     * User id of the presenter whose video is played. It is set from the active-user list or a
     * media-publish event before initPlayer uses it.
     */
    public String activeUserId = "";

    public PPTView pptView;
    public LPVideoView videoView;
    public String startTime2;

    /**
     * Milliseconds from now until startDate, recomputed on each countdown tick. While it is above
     * 1000 the screen keeps counting down instead of joining.
     */
    public long countdownMillis;
    public ImageView coverImage;
    public ImageView teachHeadImage;
    public BJYLiveMediaController mediaController;
    public FrameLayout pptFrame;
    public FrameLayout videoFrame;
    public FrameLayout fullscreenFrame;
    public TextView changeWindowText;
    public TextView inviteFriendsText;
    /**
     * Created on the first live start, then reused. Its timer runs pollTask, and it is cancelled
     * in onDestroy.
     */
    public StudyLogger watchHelper;
    public String bjyRoomId;
    public String bjyToken;
    /**
     * Sent as the "type" parameter of the advertising request, but only when it is non-empty.
     */
    public String adType = "0";
    public LiveRoom liveRoom;
    /**
     * Set true in onCreate once the network is available. Only a launch error with code -1 clears
     * it. onNetworkChanged re-enters the room when the network returns while it is false.
     */
    public boolean reconnecting = false;
    public int videoWidth = 320;
    public int videoHeight = 180;
    public TextView titleText;
    public RelativeLayout titleLayout;
    public LinearLayout adviseLayout;
    public AdvisePopup advisePopup;
    public ImageView backImage;
    public TextView chatInput;
    public MyScrollviewOther scrollView;
    public View bottomLayout;
    /**
     * Written only by onScreenCutChanged when the non-fullscreen, non-cut layout is restored.
     */
    public boolean lastVideoState = true;


    public View topLayout;
    public View appStatusView;

    /* 聊天控件 */
    public MyListView chatList;

    public PlaybackChatAdapter chatAdapter;
    public PrefsStore prefs;
    public TextView sendText;
    public View giftLayout;
    public int drawPrizeIndex = 0;
    public MyPrizeBean prizeBean;
    public PrizeListDialog prizeDialog;
    /**
     * Set by the exit confirmation dialog so that the next onBackPressed reaches super and closes
     * the activity.
     */
    public boolean exitAllowed = false;
    /**
     * Parsed from the "starttime" extra in yyyy-MM-dd HH:mm form. The countdown is always
     * recomputed against it.
     */
    public Date startDate = null;
    public HomeSelectCourse.CourseListBean course;
    public String feedbackMessage;
    public String shareThumbUrl;
    public DrawDetailBean drawDetail;
    /**
     * Holds a NetworkChangeReceiver created with this activity as listener, so connectivity
     * changes arrive in onNetworkChanged. It is unregistered in onDestroy.
     */
    public NetworkChangeReceiver wxShareHelper;
    /**
     * True between onPause and onResume. While it is set, openDraw and the coupon, commodity and
     * draw commands return without opening any screen.
     */
    public boolean paused = false;
    /**
     * List handed to RedEnvelopeAdapter. handleAdvertising clears and refills it, and
     * redEnvelopeRunnable removes expired type-1 entries. redType 1 is a coupon, 2 a deposit
     * commodity and 3 a lucky draw, as dispatched by the strip's click handler.
     */
    public ArrayList<RedEnvelopeCouponList> redEnvelopes = new ArrayList<>();
    public RecyclerView redRecycler;
    public RedEnvelopeAdapter redEnvelopeAdapter ;
    /**
     * 0 until presenter media is seen, then 1. onClassEnd resets it to 0. The media-publish
     * observer acts only while it is not 1.
     */
    public int mediaState = 0;
    /**
     * Runs on the StudyLogger timer started in startLiveOrWait. It skips the report when no
     * channel number came with the intent and otherwise reports with the course id.
     */
    public TimerTask pollTask = new TimerTask() {
        @Override
        public void run() {
            if (TextUtils.isEmpty(channelNumber)) {
                return;
            }
            watchHelper.reportStudyLog(channelNumber, "463", courseId);
        }
    };

    /**
     * Checked in this order: a fullscreen player is first returned to normal size, then an allowed
     * exit closes the activity, and otherwise the exit confirmation is shown.
     */
    @Override
    public void onBackPressed() {
        if (player != null && mediaController.isFullscreen()) {
            mediaController.setFullscreen(false);
            return;
        }
        if (exitAllowed) {
            super.onBackPressed();
            return;
        }
        confirmExit();
    }

    /**
     * The confirm button sets exitAllowed and calls onBackPressed again. If the player is still
     * fullscreen, that call only leaves fullscreen, and a further back press then exits.
     */
    public final void confirmExit() {
        showTwoButtonAlert("提示", "是否退出直播？", "退出", new BaseDialog.ButtonCallback() {
            @Override
            public void onButtonClick(int which, View dialog) {
                exitAllowed = true;
                onBackPressed();
            }
        }, "取消", null);
    }

    /**
     * Shows a dialog whose button does nothing. Closing depends on message 1009, delayed by 3000
     * ms, which the handler turns into finish().
     */
    private void onClassEnd(Integer state) throws Exception {
        mediaState = 0;
        showConfirmDialog("直播已结束\n3秒后自动关闭", new BaseDialog.ButtonCallback() {
            @Override
            public void onButtonClick(int index, View view) { }
        });
        if (messageHandler != null) {
            messageHandler.sendEmptyMessageDelayed(1009, 3000);
        }
    }

    /**
     * Receives the class-start events subscribed in setupRoom and does nothing with them.
     */
    public static void onClassStart(Integer state) throws Exception {

    }

    /**
     * Selects what handlePrizeList does. 1 comes from the gift button, and values from the
     * "showdrawlist" preference are loaded in onResume.
     */
    public int drawType = 0;
    /**
     * Scrolls the outer scroll view to its bottom. Callers remove any pending copy before posting
     * it with a 150 ms delay, so a burst of messages ends in a single scroll.
     */
    public Runnable scrollRunnable = new Runnable() {

        @Override
        public void run() {
            scrollView.fullScroll(scrollView.FOCUS_DOWN);
            scrollView.afterFullScroll();
        }
    };
    /**
     * Guards initPlayer so that it runs once. Both the active-user and media-publish observers
     * check for 0 and then increment it.
     */
    public int speakerCount = 0;
    public LinearLayout redEnvelopeLayout;
    /**
     * Ticks once per second. It walks the visible strip items, lets the adapter refresh each
     * item's timer, removes at most one type-1 entry whose hint reads "00:00:00" per tick, and
     * then reposts itself.
     */
    public Runnable redEnvelopeRunnable = new Runnable() {
        @Override
        public void run() {

            // getChildAt counts from the first attached child, so position i maps to child index i
            // - first. For example, with first 2 and last 3, position 3 is child 1.
            int first = RecyclerViewPositions.of(redRecycler).findFirstVisiblePosition();
            int last = RecyclerViewPositions.of(redRecycler).findLastVisiblePosition();
            if(last>=0 && !redEnvelopes.isEmpty()){
                for (int i = first;i<=last ;i++){
                    View item = redRecycler.getChildAt(i - first);
                    if(item!=null){
                        RedEnvelopeAdapter.RedEnvelopeViewHolder holder = (RedEnvelopeAdapter.RedEnvelopeViewHolder) item.getTag();
                        redEnvelopeAdapter.updateTimer(i,holder);
                        // Checked again before the modulo below, because a size of 0 would make i
                        // % size throw ArithmeticException.
                        if(redEnvelopes.isEmpty()){
                            break;
                        }
                        // Positions are mapped into the list by modulo. For example, with 3
                        // entries, position 4 reads entry 1.
                        RedEnvelopeCouponList redEnvelopeCouponList = redEnvelopes.get(i % redEnvelopes.size());
                        if(redEnvelopeCouponList.getRedType()==1 && TextUtils.equals("00:00:00",redEnvelopeCouponList.getTimerHintDate())){
                            redEnvelopes.remove(i % redEnvelopes.size());
                            redEnvelopeAdapter.notifyDataSetChanged();
                            break;
                        }
                    }
                }
            }
            // Reposts unconditionally. The loop ends only when handleAdvertising removes this
            // callback or onDestroy clears the handler.
            messageHandler.postDelayed(this,1000);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on for as long as this window is shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_appointment_live);

        // The environment prefix is set before any room is entered, because enterLiveRoom reads it
        // through LiveSDK.
        LiveSDK.customEnvironmentPrefix = getString(R.string.BJYhost);
        LPConstants.DEFAULT_BITMAP_HEIGHT = LPConstants.DEFAULT_BITMAP_WIDTH;

        // Without a network, the settings/cancel dialog is shown and nothing else is initialised,
        // so no views are bound and no room is entered.
        if (!checkNetwork()) {
            return;
        }
        reconnecting = true;
        // Extras must be read first: parseStartTime needs startTime2, and loadNickname's chain
        // needs roomId, bjyUid and liveId.
        readIntentExtras();
        parseStartTime();
        loadNickname();
        initShareApi();
    }

    /**
     * Converts the start time into a remaining-time value. For example, a start 90 s in the future
     * gives countdownMillis of about 90000.
     */
    public final void parseStartTime() {
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            startDate = simpleDateFormat.parse(startTime2);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        countdownMillis = startDate.getTime() - System.currentTimeMillis();
    }

    /**
     * Registers the connectivity listener that reports to onNetworkChanged. A failure is only
     * logged.
     */
    public final void initShareApi() {
        try {
            wxShareHelper = new NetworkChangeReceiver(getApplicationContext(), this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unregisters the connectivity listener. A failure is only logged, so onDestroy continues.
     */
    public final void stopWxHelper() {
        try {
            if (wxShareHelper != null) {
                wxShareHelper.unregister();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void handleOtherMessage(Message msg) {
        super.handleOtherMessage(msg);
        switch (msg.what) {
            // Code 0 is sent by initViews and by every countdown tick.
            case 0:
                startLiveOrWait();
                break;
            // Shows the text carried in msg.obj, then closes every activity and kills the app
            // process.
            case 6:
                showErrorMessage(String.valueOf(msg.obj));
                App.finishAllActivities();
                AppKiller.killApp();
                break;
            // Sent by handleAdvertising after the list is rebuilt. A non-empty list shows the
            // strip in place of the invite text and restarts the one-second timer tick.
            case 12:
                setupRedEnvelopeList();
                if(redEnvelopes.size()>0){
                    redEnvelopeLayout.setVisibility(View.VISIBLE);
                    inviteFriendsText.setVisibility(View.GONE);
                    messageHandler.postDelayed(redEnvelopeRunnable,1000);
                }else{
                    redEnvelopeLayout.setVisibility(View.GONE);
                    inviteFriendsText.setVisibility(View.VISIBLE);
                }
                break;
            // Sent by onResume when the stored draw type is 1, 2 or 3.
            case 101:
                loadPrizeList();
                break;
            case 1000:
                showErrorMessage(String.valueOf(msg.obj));
                App.finishAllActivities();
                AppKiller.killApp();
                break;
            // Sent 3 s after the class-end dialog appears.
            case 1009:
                finish();
                break;
            // Any other code also closes every activity and kills the app, so a new code needs its
            // own case here.
            default:
                App.finishAllActivities();
                AppKiller.killApp();
                break;
        }
    }

    /**
     * Uses a one-second threshold. For example, 1500 ms remaining keeps counting down, and 800 ms
     * joins the room.
     */
    public final void startLiveOrWait() {
        if (countdownMillis > 1000) {
            living = false;
            updateCountdown();
        } else {
            // A sign supplied with the intent lets the room entry skip the sign request.
            if (sign != null) {
                joinRoom();
            } else {
                loadBjySign();
            }
            // Any timer from an earlier start is cancelled before pollTask is scheduled again on
            // the reused helper.
            if (watchHelper != null) {
                watchHelper.cancelTimer();
            } else {
                watchHelper = new StudyLogger(this);
            }
            watchHelper.setEnabled(true);
            watchHelper.setAction("watchlive");
            watchHelper.setCourse(course);
            watchHelper.startTimer(pollTask);
            living = true;
            mediaController.setTitle(title);
            mediaController.setLiving(living);
        }
    }

    /**
     * Recomputes from the clock on each tick instead of subtracting 1000, so handler delays do not
     * add up. It re-sends message 0 each second until 1000 ms or less remain.
     */
    public final void updateCountdown() {
        long mills = startDate.getTime() - System.currentTimeMillis();
        countdownMillis = mills;

        if (countdownMillis <= 1000) {
            messageHandler.sendEmptyMessage(0);
            return;
        }
        // For example, 273906000 ms splits into 3天, 4时, 5分 and 6秒.
        mediaController.showCountdown(formatDays(countdownMillis), formatHours(countdownMillis), formatMinutes(countdownMillis),formatSeconds(countdownMillis));
        messageHandler.sendEmptyMessageDelayed(0, 1000);
    }

    /**
     * Whole days from integer division. For example, 273906000 ms is 273906 s, and 273906 / 3600 /
     * 24 gives 3.
     */
    public final String formatDays(long millis) {
        String str = "";
        try {
            long time = millis / 1000;
            long seconds = time % 60;
            long minutes = time / 60 % 60;
            long hours = time / 3600 % 24;
            long days = time / 3600 / 24;
            str = days + "天";
        } catch (Exception e) {
            e.printStackTrace();
            str = "未获取时间";
        }
        return str;
    }

    /**
     * Hours left over after whole days. For example, 273906 s gives 273906 / 3600 = 76, and 76 %
     * 24 = 4.
     */
    public final String formatHours(long millis) {
        String str = "";
        try {
            long time = millis / 1000;
            long seconds = time % 60;
            long minutes = time / 60 % 60;
            long hours = time / 3600 % 24;
            long days = time / 3600 / 24;
            str = hours + "时";
        } catch (Exception e) {
            e.printStackTrace();
            str = "未获取时间";
        }
        return str;
    }

    /**
     * Minutes left over after whole hours. For example, 3661000 ms is 3661 s, and 3661 / 60 % 60 =
     * 1.
     */
    public final String formatMinutes(long millis) {
        String str = "";
        try {
            long time = millis / 1000;
            long seconds = time % 60;
            long minutes = time / 60 % 60;
            long hours = time / 3600 % 24;
            long days = time / 3600 / 24;
            str = minutes + "分";
        } catch (Exception e) {
            e.printStackTrace();
            str = "未获取时间";
        }
        return str;
    }

    /**
     * Seconds left over after whole minutes. For example, 3661 s % 60 = 1.
     */
    public final String formatSeconds(long millis) {
        String str = "";
        try {
            long time = millis / 1000;
            long seconds = time % 60;
            long minutes = time / 60 % 60;
            long hours = time / 3600 % 24;
            long days = time / 3600 / 24;
            str = seconds + "秒";
        } catch (Exception e) {
            e.printStackTrace();
            str = "未获取时间";
        }
        return str;
    }

    /**
     * Used when the user skips or finishes nickname editing. An empty account nickname becomes 考友
     * followed by the uid, and then the sign is requested.
     */
    public final void initNickname() {
        nickname = App.loadAccount(context).getNickname();
        if (TextUtils.isEmpty(nickname)) {
            nickname = "考友" + App.loadAccount(context).getUid();
        }
        loadBjySign();
    }

    /**
     * When courseId is empty, the first course of the stored category is used. Otherwise a minimal
     * course is built with the given id and a fixed chat-room title.
     */
    public final void readIntentExtras() {
        mainArea = getIntent().getStringExtra("mainArea");
        roomId = getIntent().getStringExtra("roomid");
        sign = getIntent().getStringExtra("sign");
        bjyUid = getIntent().getStringExtra("bjy_uid");
        channelNumber = getIntent().getStringExtra("channelnumber");
        liveId = getIntent().getStringExtra("liveId");
        coverUrl = getIntent().getStringExtra("cover");
        username = getIntent().getStringExtra("username");
        avatar = getIntent().getStringExtra("avatar");
        talkRoomId = getIntent().getStringExtra("talkroomid");
        startTime2 = getIntent().getStringExtra("starttime");
        title = getIntent().getStringExtra("title");
        courseId = getIntent().getStringExtra("courseId");
        bjyRoomId = getIntent().getStringExtra("bjyroomid");
        bjyToken = getIntent().getStringExtra("bjytoken");
        if(TextUtils.isEmpty(courseId)){
            course = App.loadSelectedCategory().firstCourse;
        }else{
            course = new HomeSelectCourse.CourseListBean();
            course.setId(courseId);
            course.setTitle("直播聊天室");
        }

        // The share thumbnail starts loading here, so it may already be available when the user
        // shares.
        shareThumbUrl = getIntent().getStringExtra("share_thum_img_mini");
        if (shareThumbUrl != null && !shareThumbUrl.isEmpty()) {
            loadShareThumb(shareThumbUrl);
        }
    }

    /**
     * Runs from each successful sign response. Its final step sends message 0, which starts either
     * the countdown or the room entry.
     */
    public final void initViews() {
        adviseLayout = (LinearLayout) findViewById(R.id.id_ll_to_advise);
        adviseLayout.setOnClickListener(this);
        giftLayout = findViewById(R.id.my_liwu_layout);
        giftLayout.setOnClickListener(this);

        coverImage = (ImageView) findViewById(R.id.id_image_cover);
        teachHeadImage = (ImageView) findViewById(R.id.id_image_teach_head);
        coverImage.setVisibility(View.VISIBLE);
        teachHeadImage.setVisibility(View.VISIBLE);
        // Glide loads the cover image asynchronously into the cover view.
        com.bumptech.glide.Glide.with(this).load(coverUrl).into(coverImage);

        appStatusView = findViewById(R.id.appstatus);
        bottomLayout = findViewById(R.id.bottomlayout);
        topLayout = findViewById(R.id.toplayout);
        backImage = (ImageView) findViewById(R.id.image_back);
        backImage.setOnClickListener(this);
        titleLayout = (RelativeLayout) findViewById(R.id.id_tv_title);
        titleText = (TextView) findViewById(R.id.tv_title);
        titleText.setText(title);
        pptFrame = (FrameLayout) findViewById(R.id.pptframelayout);
        fullscreenFrame = (FrameLayout) findViewById(R.id.fullscreenframelayout);
        videoFrame = (FrameLayout) findViewById(R.id.videoframelayout);
        changeWindowText = (TextView) findViewById(R.id.id_tv_change_window);
        inviteFriendsText = (TextView) findViewById(R.id.id_tv_Invite_Friends);
        chatList = (MyListView) findViewById(R.id.id_chat_container);
        scrollView = (MyScrollviewOther) findViewById(R.id.id_scroll);
        scrollView.setOnClickListener(this);

        mediaController = (BJYLiveMediaController) findViewById(R.id.videocontroller);
        // The controller's share button is hidden, which matches getShareData returning null.
        mediaController.hideShareButton();
        mediaController.setVideoCover(coverUrl);
        mediaController.setVisibility(View.VISIBLE);

        EmojiconTextView emptyView = (EmojiconTextView) findViewById(R.id.listView_act_chat_room_emtpy);
        // The empty view shows a placeholder line with the sixth configured emoji until the first
        // message arrives.
        emptyView.setText("聊天室暂无消息" + AppConfigs.EMOJI_LIST[5].getEmoji());
        chatList.setEmptyView(emptyView);
        // Writes the static atBottom flag.
        chatList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {


            }

            // At the bottom means the last row is visible. For example, first 5, visible 3 and
            // total 8 gives true, and an empty list gives false.
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // 最后一项可见时视为已滑动到底部
                if (firstVisibleItem + visibleItemCount == totalItemCount
                        && totalItemCount > 0) {
                    atBottom = true;
                } else {
                    atBottom = false;
                }
            }

        });
        // Forwards the list's press state to the outer scroll view.
        chatList.setDownListener(new MyListView.OnTouchStateListener() {
            @Override
            public void onPressChanged(boolean isDown) {
                scrollView.setIsDown(isDown);
            }
        });
        // The emoji preference file supplies the adapter's useSystemDefault setting.
        prefs = new PrefsStore(context, "RECENT_EMOJI", Context.MODE_PRIVATE);
        chatAdapter = new PlaybackChatAdapter(context, 2);
        chatAdapter.setUseSystemDefault(prefs.getBoolean("useSystemDefault", false));
        chatList.setAdapter(chatAdapter);
        if (chatAdapter != null) {
            chatAdapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    super.onChanged();
                    AppLog.warn(className, "registerDataSetObserver onChanged");
                    chatList.setSelection(View.FOCUS_DOWN);
                }
            });
        }
        chatInput = (TextView) findViewById(R.id.tvChat);
        chatInput.setOnClickListener(this);
        sendText = (TextView) findViewById(R.id.tv_send);
        inviteFriendsText.setOnClickListener(this);
        changeWindowText.setOnClickListener(this);
        sendText.setOnClickListener(this);

        // Starts the countdown or room entry only after every view used by the handler is bound.
        messageHandler.sendEmptyMessage(0);

        // The strip views are bound last; message 12 and redEnvelopeRunnable read them.
        redEnvelopeLayout = (LinearLayout) findViewById(R.id.layout_red_envelope);
        redRecycler = (RecyclerView) findViewById(R.id.red_recylelerview);
    }

    /**
     * Enters with the current sign, nickname and account icon.
     */
    public final void joinRoom() {
        enterLiveRoom(this, roomId, bjyUid, nickname, userType, sign, App.loadAccount(context).getIcon());
    }

    /**
     * roomId must be a decimal number, because Long.parseLong throws otherwise. This activity
     * receives both the launch callbacks and the room listener callbacks.
     */
    public void enterLiveRoom(Context context, String roomId, String uid, String nickname, LPConstants.LPUserType userType,
                              String sign, String avatarUrl) {
        LPSignEnterRoomModel enterModel = new LPSignEnterRoomModel(Long.parseLong(roomId), nickname, uid, avatarUrl, 0, userType, sign);
        liveRoom = LiveSDK.enterRoom(context, enterModel, this);
        liveRoom.setOnLiveRoomListener(this);
    }

    @Override
    public void onLaunchSteps(int step, int totalSteps) {
        if (step == 1 || step == 2 || step == 3) {
            showDialogWithMessage("正在初始化聊天室", true);
        } else {
            dismissDialogs();
        }
        AppLog.info(className + " onLaunchSteps:", "step:" + step + "/" + totalSteps);
    }

    @Override
    public void onLaunchError(LPError error) {
        AppLog.logError(className + " onLaunchError", error.getCode() + " " + error.getMessage());
        if (error.getCode() == -1) {
            reconnecting = false;
        }
    }

    @Override
    public void onError(LPError error) {
        AppLog.logError(className + " onError", error.getCode() + " " + error.getMessage());
        if (error.getCode() == -11) {
            if (liveRoom != null) {
                liveRoom.quitRoom();
            }
            if (sign != null) {
                joinRoom();
            } else {
                loadBjySign();
            }
        }
    }

    @Override
    public void onLaunchSuccess(LiveRoom room) {
        setupRoom(room);
    }

    @SuppressLint("CheckResult")
    public void setupRoom(LiveRoom room) {
        liveRoom = room;
        player = liveRoom.getPlayer();
        // Observers are moved onto the thread returned by io.reactivex.android.schedulers.AndroidSchedulers.mainThread() before they touch views.
        liveRoom.getObservableOfLoginConflict().observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ILoginConflictModel>() {
                    @Override
                    public void accept(ILoginConflictModel iLoginConflictModel) {
                    }
                });

        // Takes the first active user whose type value is 1 as the presenter. The cover head is
        // hidden only when that user's video is on.
        liveRoom.getSpeakQueueVM().getObservableOfActiveUsers().subscribe(new Consumer<List<IMediaModel>>() {
            @Override
            public void accept(List<IMediaModel> models) {
                if (models != null) {
                    for (IMediaModel model : models) {
                        if (model.getUser().getType().getType() == 1) {
                            activeUserId = model.getUser().getUserId();
                            mediaState = 1;
                            if (speakerCount == 0) {
                                if (model.isVideoOn()) {
                                    teachHeadImage.setVisibility(View.GONE);
                                } else {
                                    teachHeadImage.setVisibility(View.VISIBLE);
                                }
                                initPlayer();
                                speakerCount++;
                            }
                            break;
                        }
                    }
                }
            }
        });
        // Requested after the subscription is in place, so the response reaches the observer
        // above.
        liveRoom.getSpeakQueueVM().requestActiveUsers();
        // A publish event counts only while no presenter has been seen. It records the publisher
        // and runs initPlayer through the same once-only guard.
        liveRoom.getSpeakQueueVM().getObservableOfMediaPublish().observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Consumer<IMediaModel>() {
                    @Override
                    public void accept(IMediaModel iMediaModel) throws Exception {
                        if (mediaState != 1) {
                            mediaState = 1;
                            activeUserId = iMediaModel.getUser().getUserId();
                            if (speakerCount == 0) {
                                if (iMediaModel.isVideoOn()) {
                                    teachHeadImage.setVisibility(View.GONE);
                                } else {
                                    teachHeadImage.setVisibility(View.VISIBLE);
                                }
                                initPlayer();
                                speakerCount++;
                            }
                        }
                    }
                });

        liveRoom.getObservableOfClassStart().observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(integer -> onClassStart(integer));
        liveRoom.getObservableOfClassEnd().observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(integer -> onClassEnd(integer));
        // A teacher account requests class start itself. Other accounts keep the head and cover
        // images visible until initPlayer hides the cover.
        if (liveRoom.getCurrentUser().getType() == LPConstants.LPUserType.Teacher) {
            liveRoom.requestClassStart();
        }else{
            teachHeadImage.setVisibility(View.VISIBLE);
            coverImage.setVisibility(View.VISIBLE);
        }

        // Messages from this user's own bjyUid are skipped here, because sendChatMessage adds them
        // after the server accepts them. Sender "6" carries JSON commands, sender "7" teacher
        // text, and anything else is ordinary chat.
        liveRoom.getChatVM().getObservableOfReceiveMessage().subscribe(new Consumer<IMessageModel>() {
            @Override
            public void accept(IMessageModel iMessageModel) throws Exception {
                if (!TextUtils.equals(iMessageModel.getFrom().getUserId(), bjyUid)) {
                    if(TextUtils.equals("6",iMessageModel.getFrom().getUserId())){
                        handleLiveCommand(iMessageModel.getContent());
                    }else if (TextUtils.equals("7",iMessageModel.getFrom().getUserId())){
                        appendTeacherMessage(iMessageModel.getContent());
                    }else{
                        appendChatMessage(chatAdapter, iMessageModel, true);
                    }
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        leaveRoom();
        stopWxHelper();
        if (watchHelper != null) {
            watchHelper.cancelTimer();
        }
        if (messageHandler != null) {
            messageHandler.removeCallbacksAndMessages(null);
        }
        if (redEnvelopeScheduler != null) {
            redEnvelopeScheduler.shutdownNow();
        }
        if (pptView != null) {
            pptView.destroy();
        }
        super.onDestroy();
    }

    /**
     * A teacher account requests class end before quitting the room.
     */
    public final void leaveRoom() {
        if (liveRoom != null && liveRoom.getCurrentUser() != null && liveRoom.getCurrentUser().getType() == LPConstants.LPUserType.Teacher) {
            liveRoom.requestClassEnd();
        }
        if (liveRoom != null) {
            liveRoom.quitRoom();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
        if (watchHelper != null && !watchHelper.getEnabled()) {
            watchHelper.setEnabled(true);
        }
        PrefsStore prefs = new PrefsStore(context, null, Context.MODE_PRIVATE);
        boolean b = prefs.getBoolean("redenvelopestate", false);
        if (b) {
            loadAdvertising();
            PrefsStore.PrefsEditor prefsEditor = prefs.edit();
            prefsEditor.putBoolean("redenvelopestate", false);
            prefsEditor.apply();
        }

        boolean openRedCouponState = prefs.getBoolean("redopenstate", false);
        if (openRedCouponState) {
            loadAdvertising();
            PrefsStore.PrefsEditor redOpenState = prefs.edit();
            redOpenState.putBoolean("redopenstate", false);
            redOpenState.apply();
        }
        drawType = prefs.getInt("showdrawlist", 0);
        if (drawType == 1 || drawType == 2 || drawType == 3) {
            messageHandler.sendEmptyMessage(101);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                am.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                am.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public String[] getShareData() {
        return null;
    }

    /**
     * An errcode of 0 stores the nickname, and saves the icon when it is non-empty. An empty
     * nickname prompts the user to set one, with request code 1, or falls back through
     * initNickname when cancelled. A non-zero errcode or a network error leaves the chain here, so
     * initViews is not reached.
     */
    public final void loadNickname() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid", App.loadAccount(context).getUid());
        VolleyHttpUtil.sendPostRequest(context, className, App.baseUrl + "/live/getnickname_v2",
                "【直播】聊天室_获取昵称和头像", params, new Response.Listener<String>() {

                    @Override
                    public void onResponse(String json) {
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            int errcode = jsonObject.optInt("errcode");
                            if (errcode == 0) {
                                nickname = jsonObject.optString("nickName");
                                String icon = jsonObject.optString("icon") + "";
                                if (!TextUtils.isEmpty(icon)) {
                                    App.loadAccount(context).setIcon(jsonObject.optString("icon") + "");
                                }
                                if (TextUtils.isEmpty(nickname)) {
                                    showTwoButtonAlert("温馨提示", "请先设置您的昵称~", "立即设置", (index, view) -> {
                                        Intent intent = new Intent(context, ModifyNicknameActivity.class).putExtra("title", "编辑昵称");
                                        startActivityForResult(intent, 1);
                                    }, "取消", (index, view) -> {
                                        initNickname();
                                    });
                                } else {
                                    loadBjySign();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });
    }

    /**
     * On errcode 0 it stores the sign, then binds views before loading ads and prizes, so the
     * strip and gift views exist when those responses arrive. Other responses and errors do
     * nothing.
     */
    public final void loadBjySign() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("roomId", roomId);
        params.put("userNumber", bjyUid);
        params.put("userName", nickname);
        params.put("userType", String.valueOf(userType.getType()));
        params.put("userAvatar", App.loadAccount(context).getIcon());
        VolleyHttpUtil.sendPostRequest(context, className, App.baseUrl + "/live/bjySign",
                "【直播】获取百家云签名token", params, new Response.Listener<String>() {

                    @Override
                    public void onResponse(String json) {
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            int errcode = jsonObject.optInt("errcode");
                            if (errcode == 0) {
                                sign = jsonObject.optString("sign");
                                initViews();
                                loadAdvertising();
                                loadPrizeList();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_tv_change_window:
                mediaController.toggleScreenCut();
                break;
            case R.id.id_tv_Invite_Friends:
                shareToWeixin();
                break;
            case R.id.image_back:
                onBackPressed();
                break;
            // The popup is created once and reused for later clicks.
            case R.id.id_ll_to_advise:
                if (advisePopup == null) {
                    advisePopup = new AdvisePopup();
                    advisePopup.showAsDropDown(adviseLayout);
                } else {
                    advisePopup.showAsDropDown(adviseLayout);
                }
                break;
            // Sets drawType to 1 so that handlePrizeList opens the prize dialog.
            case R.id.my_liwu_layout:
                drawType = 1;
                loadPrizeList();
                break;
            // Opens the chat editor with the current text. Its result comes back under request
            // code 11.
            case R.id.tvChat:
                Intent intent = new Intent(this, ChatLiveActivity.class);
                intent.putExtra("message", chatInput.getText().toString());
                startActivityForResult(intent, 11);
                break;
            // The emptiness check reads the input view, but the text sent is feedbackMessage,
            // which onActivityResult stores. The input is cleared in both cases.
            case R.id.tv_send:
                if (chatInput.getText().toString().equals("")) {
                    CustomToast.makeToast(this, "输入不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    Log.i(className, "onClick: " + feedbackMessage);
                    sendChatMessage(feedbackMessage);
                }
                chatInput.setText("");
                break;
            default:
                break;
        }
    }

    /**
     * Requires the WeChat app to be installed. With a title, it shares a web page for liveId with
     * a 200x200 thumbnail, taken from shareBitmap blended onto white or, if that is null, from the
     * app icon. The timestamp serves as the transaction id.
     */
    public void shareToWeixin() {
        if (!isWeixinInstalled()) {
            CustomToast.makeToast(context, "安装微信可分享", Toast.LENGTH_LONG).show();
            return;
        }
        String url = "http://share.example/ow/" + liveId;

        WXMediaMessage msg = null;
        if (TextUtils.isEmpty(title)) {
            msg = new WXMediaMessage();
            attachImage(msg, url);
        } else {
            WXWebpageObject webpageObj = new WXWebpageObject();
            webpageObj.webpageUrl = url;
            msg = new WXMediaMessage(webpageObj);
            if (shareBitmap != null) {
                Bitmap b = Bitmap.createScaledBitmap(blendWithWhite(shareBitmap), 200, 200, true);
                msg.setThumbImage(b);
                b.recycle();
            } else {
                Bitmap thumb = BitmapFactory.decodeResource(context.getResources(), R.mipmap.applog);
                msg.setThumbImage(thumb);
                thumb.recycle();
            }
        }

        msg.title = title;
        msg.description = "";
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());

        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;
        wxApi.sendReq(req);
    }

    /**
     * 将bitmap与白色背景融合
     *
     * @param src 要处理的bitmap
     */
    public Bitmap blendWithWhite(Bitmap src) {
        if (src == null)
            return null;

        int w = src.getWidth();
        int h = src.getHeight();
        int[] pixels = new int[w * h];
        int index = 0;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int pixel = src.getPixel(x, y);
                int blended = blendPixel(pixel);
                pixels[index] = blended;
                index++;
            }
        }
        return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
    }

    /**
     * 将单个像素按透明度与白色混合，返回不透明的颜色值。
     */
    public final int blendPixel(int pixel) {
        int alpha = Color.alpha(pixel);
        int red = Color.red(pixel);
        int green = Color.green(pixel);
        int blue = Color.blue(pixel);
        red = blendChannel(red, alpha);// 混合颜色
        green = blendChannel(green, alpha);
        blue = blendChannel(blue, alpha);
        return Color.rgb(red, green, blue);
    }

    /**
     * 根据单通道的alpha值，把颜色向白色色弱。
     *
     * @param channel      单通道颜色值
     * @param alphaChannel alpha通道值
     * @return 处理后的单通道颜色值
     */
    public final int blendChannel(int channel, int alphaChannel) {
        int result = ((channel * alphaChannel) / 255) + (255 - alphaChannel);
        return result > 255 ? 255 : result;
    }

    /**
     * Registers the app under accessToken and then asks the SDK whether WeChat is installed.
     */
    public final boolean isWeixinInstalled() {
        IWXAPI api = WXAPIFactory.createWXAPI(context, null);
        api.registerApp(accessToken);
        return api.isWXAppInstalled();
    }

    /**
     * An unreadable or undecodable path leaves msg without a media object. Otherwise the image
     * becomes the media object, with a 150x150 thumbnail.
     */
    public final void attachImage(WXMediaMessage msg, String path) {
        Bitmap bitmap;
        try (FileInputStream in = new FileInputStream(path)) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
            bitmap = null;
        }
        if (bitmap == null) {
            return;
        }
        msg.mediaObject = new WXImageObject(bitmap);
        msg.setThumbImage(Bitmap.createScaledBitmap(bitmap, 150, 150, true));
        bitmap.recycle();
    }

    /**
     * Volley decodes the response to at most 500x500. A failure leaves shareBitmap unchanged.
     */
    public void loadShareThumb(String thumbUrl) {
        ImageRequest imageRequest = new ImageRequest(thumbUrl,
                new Response.Listener<Bitmap>() {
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
     * Builds a new PPTView on each call, which is why callers guard it with speakerCount. PPT
     * animation is enabled when the partner config's disable value is 0. The presenter's video is
     * played into the video view, and the cover is hidden.
     */
    public final void initPlayer() {
        pptView = new PPTView(context);
        pptView.attachLiveRoom(liveRoom);
        pptView.setAnimPPTEnable(liveRoom.getPartnerConfig().PPTAnimationDisable == 0);
        videoView = (LPVideoView) findViewById(R.id.playerView);
        videoView.setViewType(LPConstants.LPVideoViewType.SURFACE_VIEW);
        videoView.setMixModeAspectRatio(LPConstants.LPAspectRatio.Fill);
        videoFrame.removeAllViews();
        if (TextUtils.equals("1", mainArea)) {
            pptFrame.addView(videoView);
            videoFrame.addView(pptView);
            mediaController.setisclicks(false);
        } else {
            pptFrame.addView(pptView);
            videoFrame.addView(videoView);
        }
        // Plays the stream of activeUserId, so the presenter must already be recorded.
        player.playVideo(activeUserId, videoView);
        mediaController.setPlayer(player);
        mediaController.setOnScaleChangeListener(this);
        mediaController.setOnPPPTandVideoListener(this);
        mediaController.setShareListener(this);
        mediaController.setParentLayout(topLayout);
        coverImage.setVisibility(View.GONE);
    }

    @Override
    public void onScaleChanged(boolean toFull, boolean isScreenCut) {
        fullscreenFrame.removeAllViews();
        pptFrame.removeAllViews();
        videoFrame.removeAllViews();
        if (toFull) {
            appStatusView.setVisibility(View.GONE);
            titleLayout.setVisibility(View.GONE);
            if (isScreenCut) {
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
            titleLayout.setVisibility(View.VISIBLE);
            if (isScreenCut) {
                pptFrame.addView(pptView);
                videoFrame.addView(videoView);
            } else {
                videoFrame.addView(pptView);
                pptFrame.addView(videoView);
            }
            fullscreenFrame.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onScreenCutChanged(boolean toFull, boolean isScreenCut) {
        fullscreenFrame.removeAllViews();
        pptFrame.removeAllViews();
        videoFrame.removeAllViews();
        if (toFull) {
            if (isScreenCut) {
                pptFrame.addView(pptView);
                fullscreenFrame.addView(videoView);
                fullscreenFrame.setVisibility(View.VISIBLE);
            } else {
                pptFrame.addView(pptView);
                videoFrame.addView(videoView);
                lastVideoState = true;
                fullscreenFrame.setVisibility(View.GONE);
            }

        } else {
            if (isScreenCut) {
                fullscreenFrame.addView(pptView);
                pptFrame.addView(videoView);
                fullscreenFrame.setVisibility(View.VISIBLE);
            } else {
                videoFrame.addView(pptView);
                pptFrame.addView(videoView);
                fullscreenFrame.setVisibility(View.GONE);
            }
        }
    }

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
            feedbackMessage = data.getStringExtra("msg");
            Log.i(className, "onActivityResult: " + feedbackMessage);
            chatInput.setText(feedbackMessage);
        }
    }

    /**
     * The content is URL-encoded as UTF-8 before posting. On errcode 0 the message is added
     * locally, because the room's chat observer skips this user's own messages. Otherwise the
     * server's errmsg is shown.
     */
    public void sendChatMessage(String chatContent) {
        showDialogWithMessage("   ", true);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("uid", App.loadAccount(context).getUid());
        params.put("channelnumber", channelNumber);
        params.put("nickname", nickname);
        try {
            params.put("chatcontent", URLEncoder.encode(chatContent, "utf-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        params.put("bjy_uid", bjyUid);
        params.put("livesource", "3");
        params.put("source", "1");
        VolleyHttpUtil.sendPostRequest(context, className, App.baseUrl + "/live/addchatlog",
                "【直播】直播添加聊天记录", params, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String json) {
                        dismissDialogs();
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            int errcode = jsonObject.optInt("errcode");
                            String errmsg = jsonObject.optString("errmsg");
                            if (errcode == 0) {
                                appendLocalMessage(chatContent);
                            } else {
                                CustomToast.makeToast(context, errmsg, Toast.LENGTH_LONG)
                                        .show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(context, R.string.network_error, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Fetches the prize list for this live session. The response is handled according to drawType.
     */
    public final void loadPrizeList() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid", App.loadAccount(context).getUid());
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("liveId", liveId);
        params.put("from", "androidapp");
        params.put("liveType", "0");
        VolleyHttpUtil.sendPostRequest(context, className,
                App.baseUrl + "/coupon/getPrizeList", "获取抽奖活动奖品", params, json -> handlePrizeList(json), error -> onPrizeError(error));
    }

    /**
     * A non-empty list shows the gift button. drawType 1 opens or refreshes the prize dialog, and
     * 3 refreshes it only if it is already showing. Types 1, 2 and 3 each reset the stored
     * "showdrawlist" to 0.
     */
    private void handlePrizeList(String json) {
        prizeBean = new Gson().fromJson(json, MyPrizeBean.class);
        if (prizeBean.getList() != null && prizeBean.getList().size() > 0) {
            if (giftLayout != null) {
                giftLayout.setVisibility(View.VISIBLE);
            }
            if (drawType == 1) {
                SharedPreferences.Editor prefire = new PrefsStore(context, null, Context.MODE_PRIVATE).edit();
                prefire.putInt("showdrawlist", 0);
                prefire.apply();
                if (prizeDialog == null) {
                    prizeDialog = new PrizeListDialog(AppointmentLiveActivity.this, context, prizeBean);
                }
                prizeDialog.setPrizeBean(prizeBean);
                prizeDialog.show();
            } else if (drawType == 2) {
                SharedPreferences.Editor prefire = new PrefsStore(context, null, Context.MODE_PRIVATE).edit();
                prefire.putInt("showdrawlist", 0);
                prefire.apply();
            } else if (drawType == 3) {
                if (prizeDialog == null) {
                    prizeDialog = new PrizeListDialog(AppointmentLiveActivity.this, context, prizeBean);
                }
                if (prizeDialog.isShowing()) {
                    prizeDialog.setPrizeBean(prizeBean);
                }
                SharedPreferences.Editor prefire = new PrefsStore(context, null, Context.MODE_PRIVATE).edit();
                prefire.putInt("showdrawlist", 0);
                prefire.apply();
            }
        } else {
            if (giftLayout != null) {
                giftLayout.setVisibility(View.GONE);
            }
        }
    }

    private void onPrizeError(VolleyError error) {
        dismissDialogs();
    }

    /**
     * The type is passed on as "redtype": the strip passes "1" and live commands pass "0". The
     * coupon screen uses request code 23.
     */
    public final void loadCoupon(String cuponId, String type) {
        showDialogWithMessage("   ", true);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid", App.loadAccount(context).getUid());
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("couponId", cuponId);
        VolleyHttpUtil.sendPostRequest(context, className,
                App.baseUrl + "/coupon/findConponById", "优惠券详情", params, json -> openRedCoupon(type, json), error -> onCouponError(error));
    }

    private void openRedCoupon(String type, String json) {
        dismissDialogs();
        RedCouponDetail redCouponDetail = new Gson().fromJson(json, RedCouponDetail.class);
        Intent intent = new Intent(context, RedEnvelopeActivity.class).putExtra("redCouponDetail", redCouponDetail).
                putExtra("redtype", type);
        startActivityForResult(intent, 23);
    }

    private void onCouponError(VolleyError error) {
        dismissDialogs();
    }

    /**
     * Requests the strip contents for this live session. adType is added only when non-empty.
     */
    public final void loadAdvertising() {

        showDialogWithMessage("   ", true);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("liveId", liveId);
        params.put("uid", App.loadAccount(context).getUid());
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("liveType", "0");
        if (!TextUtils.isEmpty(adType)) {
            params.put("type", adType);
        }
        VolleyHttpUtil.sendPostRequest(context, className,
                App.baseUrl + "/zypublicclass/getadvertising_v2", "新版直播广告", params, json -> handleAdvertising(json), error -> onAdvertisingError(error));
    }

    /**
     * Stops the one-second tick and empties the list before rebuilding. Message 12 then shows the
     * strip and restarts the tick. A JSONException skips message 12, leaving the list partly
     * filled and the tick stopped.
     */
    private void handleAdvertising(String json) {
        dismissDialogs();
        redEnvelopes.clear();
        if(redEnvelopeRunnable!=null){
            messageHandler.removeCallbacks(redEnvelopeRunnable);
        }
        try {
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject.has("couponList")) {
                for (int i = 0; i < jsonObject.optJSONArray("couponList").length(); i++) {
                    JSONObject jsonObject1 = jsonObject.optJSONArray("couponList").getJSONObject(i);
                    RedEnvelopeCouponList redEnvelopeCouponList = new Gson().fromJson(jsonObject1.toString(), RedEnvelopeCouponList.class);
                    redEnvelopeCouponList.setRedType(1);
                    // A coupon whose hint already reads "00:00:00" is dropped.
                    if(!TextUtils.equals("00:00:00",redEnvelopeCouponList.getTimerHintDate())){
                        // A coupon is kept when drawn count plus cardinality is below the total,
                        // or equals it while this user's draw count is above 0. For example, 90 +
                        // 10 = 100 of 100 is kept only if the user has drawn one.
                        if(redEnvelopeCouponList.getTotalDrawCouponCount()+redEnvelopeCouponList.getReceivingCardinality()==redEnvelopeCouponList.getTotalNum() && redEnvelopeCouponList.getDrawCouponCout()>0){
                            redEnvelopes.add(redEnvelopeCouponList);
                        }else if(redEnvelopeCouponList.getTotalDrawCouponCount()+redEnvelopeCouponList.getReceivingCardinality()<redEnvelopeCouponList.getTotalNum()){
                            redEnvelopes.add(redEnvelopeCouponList);
                        }
                    }
                }
            }
            // Deposit commodities become type 2 entries carrying the order fields that
            // openDepositPage reads.
            if (jsonObject.has("djList")) {
                for (int i = 0; i < jsonObject.optJSONArray("djList").length(); i++) {
                    JSONObject jsonObject1 = jsonObject.optJSONArray("djList").getJSONObject(i);
                    RedEnvelopeCouponList redEnvelopeCouponList = new RedEnvelopeCouponList();
                    redEnvelopeCouponList.setRedType(2);
                    redEnvelopeCouponList.setId(jsonObject1.optString("id"));
                    redEnvelopeCouponList.setType(jsonObject1.optString("type"));
                    redEnvelopeCouponList.setCutPrice(jsonObject1.optString("cutPrice"));
                    redEnvelopeCouponList.setRate(jsonObject1.optString("rate"));
                    redEnvelopeCouponList.setZyOrderState(jsonObject1.optString("zyOrderState"));
                    redEnvelopeCouponList.setCommodityId(jsonObject1.optString("commodityId"));
                    redEnvelopeCouponList.setOrderGuid(jsonObject1.optString("orderGuid"));
                    redEnvelopeCouponList.setOrderId(jsonObject1.optString("orderId"));
                    redEnvelopes.add(redEnvelopeCouponList);
                }
            }
            // Lucky draws become type 3 entries with only an id and a title.
            if (jsonObject.has("drawPrizeList")) {
                for (int i = 0; i < jsonObject.optJSONArray("drawPrizeList").length(); i++) {
                    JSONObject jsonObject1 = jsonObject.optJSONArray("drawPrizeList").getJSONObject(i);
                    RedEnvelopeCouponList redEnvelopeCouponList = new RedEnvelopeCouponList();
                    redEnvelopeCouponList.setRedType(3);
                    redEnvelopeCouponList.setId(jsonObject1.optString("id"));
                    redEnvelopeCouponList.setTitle(jsonObject1.optString("title"));
                    redEnvelopes.add(redEnvelopeCouponList);
                }
            }

            messageHandler.sendEmptyMessage(12);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void onAdvertisingError(VolleyError error) {
        dismissDialogs();
    }

    @Override
    public void onNetworkChanged(int networkType) {
        if (networkType == -1) {
            if (reconnecting && living) {
                CustomToast.makeToast(context, "连接断开，正在重连...", Toast.LENGTH_LONG).show();
            }
        } else {
            if (!reconnecting && living) {
                CustomToast.makeToast(context, "网络连接成功，正在重连...", Toast.LENGTH_LONG).show();
                if (liveRoom != null) {
                    liveRoom.quitRoom();
                }
                if (sign != null) {
                    joinRoom();
                } else {
                    loadBjySign();
                }
                reconnecting = true;
            }
        }
    }

    /**
     * Returns false after offering the system settings; cancelling the dialog closes the activity.
     */
    public final boolean checkNetwork() {
        if (!NetworkUtils2.isNetworkAvailable(this)) {
            showTwoButtonAlert(getString(R.string.app_alert), getString(R.string.app_no_network),
                    getString(R.string.app_confirm), new BaseDialog.ButtonCallback() {
                        @Override
                        public void onButtonClick(int index, View view) {
                            Intent mIntent = new Intent(Settings.ACTION_SETTINGS);
                            startActivity(mIntent);
                        }
                    }, getString(R.string.app_cancel), new BaseDialog.ButtonCallback() {
                        @Override
                        public void onButtonClick(int index, View view) {
                            finish();
                        }
                    }
            );
            return false;
        }
        return true;
    }

    /**
     * Drop-down popup under the advise button. Its report row opens the feedback screen through a
     * debounced click and then dismisses the popup.
     */
    public class AdvisePopup extends PopupWindow {
        public AdvisePopup() {
            View contentView = LayoutInflater.from(context).inflate(R.layout.popup_window_to_advise, null, false);
            setContentView(contentView);
            setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
            setHeight(RelativeLayout.LayoutParams.WRAP_CONTENT);
            setFocusable(true);
            contentView.findViewById(R.id.id_rl_report).setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    startActivity(new Intent(AppointmentLiveActivity.this, LiveFeedbackActivity.class));
                    dismiss();
                }
            });
        }

        @Override
        public void showAsDropDown(View anchor) {
            Rect rect = new Rect();
            anchor.getGlobalVisibleRect(rect);
            super.showAsDropDown(anchor);
        }
    }

    /**
     * The first call builds the horizontal strip, page snapping, the auto-advance scheduler and
     * the click handler. Later calls only return to position 0 and refresh the data.
     */
    public final void setupRedEnvelopeList() {
        if(redEnvelopeAdapter==null){
            redEnvelopeAdapter = new RedEnvelopeAdapter(context, redEnvelopes);
            RecyclerViewLinearLayoutManager layoutManager = new RecyclerViewLinearLayoutManager(this, RecyclerViewLinearLayoutManager.HORIZONTAL, false);
            redRecycler.setLayoutManager(layoutManager);
            redRecycler.setHasFixedSize(true);
            redRecycler.setAdapter(redEnvelopeAdapter);
            redRecycler.scrollToPosition(0);

            PagerSnapHelper snapHelper = new PagerSnapHelper();
            snapHelper.attachToRecyclerView(redRecycler);

            redEnvelopeScheduler = Executors.newScheduledThreadPool(1);
            redEnvelopeScheduler.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run () {
                    // Every 10 s, starting 5 s after the adapter is first built, the strip
                    // advances one item past the current one. The advance counts from
                    // layoutManager.findFirstVisibleItemPosition() and is posted to the main thread. The executor is
                    // created only once, because this whole branch runs only while
                    // redEnvelopeAdapter is null, and shut down in onDestroy.
                    redRecycler.post(() -> redRecycler.smoothScrollToPosition(layoutManager.findFirstVisibleItemPosition() + 1));
                }
                // 初始化延时为5s ,循环间隔为10s
            }, 5000 , 10000, TimeUnit.MILLISECONDS);

            // Clicks within 1 s of the previous one are ignored. The position is mapped by modulo,
            // and the entry's redType selects the coupon, deposit or draw path with codes "1", "4"
            // or "8".
            redEnvelopeAdapter.setClickListener(new RedEnvelopeAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    if (!ClickThrottle.isIntervalElapsed(1000)) {
                        return;
                    }
                    RedEnvelopeCouponList redEnvelopeCouponList = redEnvelopes.get(position % redEnvelopes.size());
                    if(redEnvelopeCouponList.getRedType()==1){
                        loadCoupon(redEnvelopeCouponList.getId(),"1");
                    }else if(redEnvelopeCouponList.getRedType()==2){
                        openActivityCommodity(redEnvelopeCouponList.getId(),"4");
                    }else if(redEnvelopeCouponList.getRedType()==3){
                        loadLuckDraw(redEnvelopeCouponList.getId(),"8");
                    }
                }
            });
        }else{
            redRecycler.scrollToPosition(0);
            redEnvelopeAdapter.notifyDataSetChanged();
        }

    }

    /**
     * The type is only passed through to openDepositPage: live command 3 passes "3" and the strip
     * passes "4".
     */
    public final void loadActivityCommodity(String activityId, String type) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid", App.loadAccount(context).getUid());
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("activityId", activityId);
        VolleyHttpUtil.sendPostRequest(context, className,
                App.baseUrl + "/commodity/getZYActivityCommodity", "获取卓优活动商品详情", params, json -> handleDepositInfo(activityId, type, json), error -> onCommodityError(error));
    }

    public final void openActivityCommodity(String id, String type) {
        loadActivityCommodity(id,type);
    }

    /**
     * The requested activity id is copied into the bean, because the "-1" order state opens the
     * activity page by that id.
     */
    private void handleDepositInfo(String id, String type, String json) {
        dismissDialogs();
        SingleDepositBean singleDepositBean = new Gson().fromJson(json, SingleDepositBean.class);
        singleDepositBean.setId(id);
        openDepositPage(singleDepositBean,type);
    }

    private void onCommodityError(VolleyError error) {
        dismissDialogs();
    }

    /**
     * Type "3" opens the deposit screen with request code 23. Type "4" branches on zyOrderState:
     * "0" and "1" open payment, "2" opens the result page, "-1" opens the activity page, and any
     * other state does nothing.
     */
    public final void openDepositPage(SingleDepositBean singleDepositBean, String type) {
        if (TextUtils.equals("3",type)) {
            Intent intent = new Intent(context, SingleDepositActivity.class).putExtra("SingleDepositBean", singleDepositBean);
            startActivityForResult(intent, 23);
        }else if(TextUtils.equals("4",type)){
            switch (singleDepositBean.getZyOrderState()) {
                case "0":
                    startActivity(new Intent(this, DepositOrderPayActivity.class).putExtra("orderGuid", singleDepositBean.getOrderGuid()).putExtra("commodityId", singleDepositBean.getCommodityId()));
                    break;
                case "1":
                    startActivity(new Intent(this, DepositOrderPayActivity.class).putExtra("orderGuid", singleDepositBean.getOrderGuid()).putExtra("commodityId", singleDepositBean.getCommodityId()));
                    break;
                case "2":
                    startActivity(new Intent(this, DepositOrderPayResultActivity.class).putExtra("orderGuid", singleDepositBean.getOrderGuid()).putExtra("commodityId", singleDepositBean.getCommodityId()));
                    break;
                case "-1":
                    startActivity(new Intent(this, DepositActActActivity.class).putExtra("activityId", singleDepositBean.getId()));
                    break;
            }
        }
    }

    /**
     * Fetches one lucky draw's details. The type is passed on to handleDraw.
     */
    public final void loadLuckDraw(String id, String type) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid", App.loadAccount(context).getUid());
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("luckId", id);
        params.put("from", "androidapp");
        VolleyHttpUtil.sendPostRequest(context, className,
                App.baseUrl + "/coupon/getLuckDrawDetail", "获取抽奖活动详情", params, json -> handleDrawDetail(type,json), error -> onLuckDrawError(error));

    }

    private void handleDrawDetail(String type, String json) {
        drawDetail = new Gson().fromJson(json, DrawDetailBean.class);
        handleDraw(type);
    }

    private void onLuckDrawError(VolleyError error) {
        dismissDialogs();
    }

    /**
     * One file path per prize, in prize order. Each slot starts at the placeholder image and is
     * replaced when its download succeeds.
     */
    public List<String> drawUrls = new ArrayList<>();
    /**
     * Counts downloads that have finished, whether they succeeded or failed.
     */
    public int pendingImageCount = 0;
    /**
     * One-shot latch shared by the image callbacks and the 3 s fallback, so the draw screen opens
     * at most once per handleDraw.
     */
    public boolean drawOpened = false;
    public ScheduledExecutorService redEnvelopeScheduler;
    /**
     * Type "7" (live command) returns silently when the user has no draw power. Type "8" (strip
     * click) shows a toast screen instead. Otherwise the counters are reset, slots are filled with
     * the placeholder, and every prize image is requested.
     */
    public final void handleDraw(String type) {
        drawUrls.clear();
        if (TextUtils.equals("7", type)) {
            if (drawDetail.getDrawPower() == 0) {
                return;
            }
        } else if (TextUtils.equals("8", type)) {
            if (drawDetail.getDrawPower() == 0) {
                startActivity(new Intent(context, DrawToastActivity.class).putExtra("toasttype", "1"));
                return;
            }
        }
        pendingImageCount = 0;
        drawOpened = false;
        // The placeholder is saved once, and its path is reused for every slot.
        File file = FileUtils.saveTempBitmap(BitmapFactory.decodeResource(getResources(),R.mipmap.draw_default_img),context);
        for (int i = 0; i<drawDetail.getPrizeList().size();i++){
            drawUrls.add(file.getAbsolutePath());
        }
        for (int i = 0; i < drawDetail.getPrizeList().size(); i++) {
            loadPrizeImage(drawDetail.getPrizeList().get(i).getImg(), i);
        }
        messageHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Opens the draw screen after 3 s unless all prize images have already reported
                // back and opened it. Example: 5 of 8 loaded after 3 s opens with 3 placeholder
                // images.
                if(!drawOpened){
                    drawOpened = true;
                    openDraw();
                }
            }
        },3000);
    }

    /**
     * The index keeps each downloaded file in its prize's slot whatever order responses arrive in.
     * Images decode to at most 5000x5000 and are saved under an index suffix.
     */
    public void loadPrizeImage(String thumbUrl, int index) {
        ImageRequest imageRequest = new ImageRequest(thumbUrl,
                new Response.Listener<Bitmap>() {
                    @Override
                    public void onResponse(Bitmap response) {
                        File file = FileUtils.saveTempBitmapWithSuffix(response, context, index + "");
                        drawUrls.set(index,file.getAbsolutePath());
                        pendingImageCount++;
                        // Success and error both count toward the prize count, so one failed image
                        // does not block the draw screen.
                        if(pendingImageCount==drawDetail.getPrizeList().size() && !drawOpened){
                            drawOpened = true;
                            openDraw();
                        }
                    }
                }, 5000, 5000, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pendingImageCount++;
                if(pendingImageCount==drawDetail.getPrizeList().size() && !drawOpened){
                    drawOpened = true;
                    openDraw();
                }
            }
        });
        App.requestQueue.add(imageRequest);
    }


    /**
     * Returns without opening while the activity is paused. Otherwise it attaches the collected
     * paths and opens the draw screen for this live session.
     */
    public final void openDraw() {
        if (paused) {
            return;
        }
        drawDetail.setDrawurllist(drawUrls);
        Intent intent = new Intent(context, DrawActivity.class)
                .putExtra("drawdetailbean", drawDetail)
                .putExtra("liveId", liveId);
        startActivity(intent);
    }

    /**
     * Commands older than five minutes are dropped: for example, one sent 6 minutes ago is 360000
     * ms old, which exceeds 300000. Types 101 and 102 add chat rows. Types 1 and 5 open a coupon,
     * 3 a commodity and 7 a draw, each after leaving fullscreen and only when not paused. Types 2,
     * 4, 6 and 8 reload the strip.
     */
    public final void handleLiveCommand(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            long currentTimeMillis = System.currentTimeMillis() - jsonObject.optLong("timestamp");
            if (currentTimeMillis > 5 * 60 * 1000) {
                return;
            }
            String type = jsonObject.optString("type");
            if (TextUtils.equals(type, "101")) {
                appendCustomMessage(jsonObject);
            } else if (TextUtils.equals("102", type)) {
                Chatlog chatlog = new Chatlog();
                String content = jsonObject.optString("content");
                chatlog.setIcourl("");
                chatlog.setNickname("");
                chatlog.setTeach(true);
                chatlog.setChatcontent(content);
                // Adapter changes are posted through messageHandler rather than run on the
                // subscriber's thread. Auto-scroll happens only if the view was already at the
                // bottom.
                messageHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (scrollView.isAtBottom()) {
                            chatAdapter.addMessageWithFlag(chatlog, true);
                            scrollView.removeCallbacks(scrollRunnable);
                            scrollView.postDelayed(scrollRunnable, 150);
                        } else {
                            chatAdapter.addMessageWithFlag(chatlog, true);
                        }
                    }
                });
            } else {
                String content = jsonObject.optString("content");
                if (TextUtils.equals("1", type)) {
                    if (paused) {
                        return;
                    }
                    if (player != null && mediaController.isFullscreen()) {
                        mediaController.setFullscreen(false);
                    }
                    loadCoupon(content, "0");
                } else if (TextUtils.equals("2", type)) {
                    loadAdvertising();
                } else if (TextUtils.equals("3", type)) {
                    if (paused) {
                        return;
                    }
                    if (player != null && mediaController.isFullscreen()) {
                        mediaController.setFullscreen(false);
                    }
                    loadActivityCommodity(content,type);
                } else if (TextUtils.equals("4", type)) {
                    loadAdvertising();
                } else if (TextUtils.equals("5", type)) {
                    if (paused) {
                        return;
                    }
                    if (player != null && mediaController.isFullscreen()) {
                        mediaController.setFullscreen(false);
                    }
                    loadCoupon(content, "0");
                } else if (TextUtils.equals("6", type)) {
                    loadAdvertising();
                } else if (TextUtils.equals("7", type)) {
                    if (paused) {
                        return;
                    }
                    if (player != null && mediaController.isFullscreen()) {
                        mediaController.setFullscreen(false);
                    }
                    loadLuckDraw(content,type);
                } else if (TextUtils.equals("8", type)) {
                    loadAdvertising();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Adds a teacher-flagged row with no avatar or name. It scrolls down only when the user is
     * already at the bottom.
     */
    public final void appendTeacherMessage(String message) {
        final Chatlog chatlog = new Chatlog();
        chatlog.setIcourl("");
        chatlog.setNickname("");
        chatlog.setTeach(true);
        chatlog.setChatcontent(message);
        messageHandler.post(new Runnable() {
            @Override
            public void run() {
                if (scrollView.isAtBottom()) {
                    chatAdapter.addMessageWithFlag(chatlog, true);
                    scrollView.removeCallbacks(scrollRunnable);
                    scrollView.postDelayed(scrollRunnable, 150);
                } else {
                    chatAdapter.addMessageWithFlag(chatlog, true);
                }
            }
        });
    }
    /**
     * Other senders show their name, or 游客 when it is empty. This user's own messages show the
     * local nickname and account icon. Sender ids in the fixed set below, checked against the
     * account uid for own messages, are shown as 主持人. isTeacher is passed straight to the adapter.
     */
    public final void appendChatMessage(PlaybackChatAdapter adapter, IMessageModel message, boolean isTeacher) {
        Chatlog chatlog = new Chatlog();
        String avatar;
        String name;
        if (!TextUtils.equals(message.getFrom().getUserId(), bjyUid)) {
            name = message.getFrom().getName();
            avatar = message.getFrom().getAvatar();
            String uid = message.getFrom().getUserId();
            name = TextUtils.isEmpty(name) ? "游客" : name;
            if (uid != null) {
                // Any of these sender ids replaces the display name with 主持人.
                if (uid.equals("A896A3DBB17F42F6") || uid.equals("014F4E0FB0BA7CB3")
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
                        || uid.equals("462D049EB2338AFA")
                ) {//主持人
                    name = "主持人";
                }
            }
        } else {
            String uid = App.loadAccount(context).getUid();
            if (uid != null) {
                if (uid.equals("A896A3DBB17F42F6") || uid.equals("014F4E0FB0BA7CB3")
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
                        || uid.equals("462D049EB2338AFA")
                ) {//主持人
                    name = "主持人";
                } else {
                    name = nickname;
                }
            } else {
                name = nickname;
            }
            avatar = App.loadAccount(context).getIcon();
        }
        chatlog.setIcourl(avatar);
        chatlog.setNickname(name);
        chatlog.setChatcontent(message.getContent());
        Chatlog chat = chatlog;
        messageHandler.post(new Runnable() {
            @Override
            public void run() {
                if (scrollView.isAtBottom()) {
                    adapter.addMessageWithFlag(chat, isTeacher);
                    scrollView.removeCallbacks(scrollRunnable);
                    scrollView.postDelayed(scrollRunnable, 150);
                } else {
                    adapter.addMessageWithFlag(chat, isTeacher);
                }
            }
        });
    }

    /**
     * Uses the plain addMessage and always scrolls to the bottom, since the user just sent this
     * text.
     */
    public final void appendLocalMessage(String message) {
        Chatlog chatlog = new Chatlog();
        chatlog.setChatcontent(message);
        chatlog.setNickname(nickname);
        chatlog.setIcourl(App.loadAccount(context).getIcon());
        if (chatAdapter != null) {
            messageHandler.post(new Runnable() {
                @Override
                public void run() {
                    chatAdapter.addMessage(chatlog);
                    scrollView.removeCallbacks(scrollRunnable);
                    scrollView.postDelayed(scrollRunnable, 150);
                }
            });
        }
    }
    /**
     * Reads icourl, nickname and content from the nested "content" object. The local nickname
     * shadows the field, so the user's own nickname is not changed.
     */
    public final void appendCustomMessage(JSONObject jsonObject) {
        JSONObject content = jsonObject.optJSONObject("content");
        String icourl = content.optString("icourl");
        String nickname = content.optString("nickname");
        String messagecontent = content.optString("content");
        final Chatlog chatlog = new Chatlog();
        chatlog.setIcourl(icourl);
        chatlog.setNickname(nickname);
        chatlog.setChatcontent(messagecontent);
        if (chatAdapter != null) {
            messageHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (scrollView.isAtBottom()) {
                        chatAdapter.addMessageWithFlag(chatlog, true);
                        scrollView.removeCallbacks(scrollRunnable);
                        scrollView.postDelayed(scrollRunnable, 150);
                    } else {
                        chatAdapter.addMessageWithFlag(chatlog, true);
                    }
                }
            });

        }
    }



}
