/*
 * Plays a recorded room as if it were a live class: the video is sought to the time elapsed since
 * the scheduled start, and message 1010 re-syncs it every five seconds. Start-up runs onCreate,
 * the network check, readIntentExtras and fetchUserNickname (which may go through the nickname
 * editor), then initViews, which builds the playback room, player, PPT view and chat list. Server
 * calls fill a horizontal carousel of coupons, deposit items and prize draws, plus the prize-list
 * dialog; their results reach the UI through the shared message handler, where codes 12, 101 and
 * 1010 set up the carousel, refresh prizes and correct the time. The activity also arranges PPT
 * and video across three frames, posts chat, shares to WeChat, and releases its rooms, loops and
 * scheduler in onDestroy.
 */
package com.prisavan.baijiayun.activity;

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
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.baijiayun.BJYPlayerSDK;
import com.baijiayun.constant.VideoDefinition;
import com.baijiayun.livecore.LiveSDK;
import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.context.LiveRoom;
import com.baijiayun.livecore.context.OnLiveRoomListener;
import com.baijiayun.livecore.listener.LPLaunchListener;
import com.baijiayun.playback.PBRoom;
import com.baijiayun.playback.bean.models.imodels.IMessageModel;
import com.baijiayun.playback.context.LPError;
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
import com.prisavan.baijiayun.view.BJYLiveMediaController;
import com.prisavan.baijiayun.view.BJYPseudoLiveController;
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

import app.adapter.RedEnvelopeAdapter;
import chat.list.PlaybackChatAdapter;
import cn.talnono.R;
import app.config.AppConfigs;
import app.dialog.CustomDialog;
import io.reactivex.disposables.Disposable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import app.network.NetworkChangeReceiver;
import org.json.JSONException;
import org.json.JSONObject;
import io.reactivex.android.schedulers.AndroidSchedulers;
import app.ui.CustomToast;
import app.ui.PrizeListDialog;
import app.ui.BaseDialog.ButtonCallback;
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
import com.bumptech.glide.Glide;

/**
 * Implements the listener interfaces of both controllers and of the SDK, so one activity receives
 * launch, layout, share and network callbacks; most network and timer results come back through
 * handleOtherMessage.
 */
public class BJYPseudoLiveActivity extends BaseApiActivity implements View.OnClickListener, LPLaunchListener, OnLiveRoomListener, BJYLiveMediaController.OnScaleChangeListener, BJYLiveMediaController.OnPPPTandVideoListener, BJYLiveMediaController.ShareInfoProvider, NetworkChangeReceiver.NetworkListener, BJYPseudoLiveController.ScreenCutListener, BJYPseudoLiveController.ShareInfoProvider, BJYPseudoLiveController.ScaleChangeListener {
    /**
     * Static, so one value is shared by every instance. The chat list scroll listener sets it true
     * only while the last row is visible, and scrollRunnable reads it to decide whether to pin the
     * list to the bottom.
     */
    public static boolean autoScrollEnabled = true;
    public String channelNumber, mainArea, bjyUid;
    public String title, courseId, bjyRoomId, bjyToken;
    public ImageView coverImage, teacherHeadImage;
    public View topLayout, bottomLayout;
    public BJYPlayerView playerView;
    public MyListView chatList;
    public TextView inviteFriendsText, changeWindowText, chatInput, titleText, sendButton;
    public BJYPseudoLiveController controller;
    public PPTView pptView;
    public PlaybackChatAdapter chatAdapter;
    /**
     * Added as the type parameter of the advertising request only when it is not empty.
     */
    public String advertisingType = "0";
    public HomeSelectCourse.CourseListBean course;
    public boolean paused = false;//页面是否暂停
    /**
     * Parsed from strings in enterPlaybackRoom; the secondary id comes from the type argument,
     * which initViews passes as "0".
     */
    public long roomId, secondaryRoomId;
    public String roomPassword;
    public PBRoom playbackRoom;
    public IBJYVideoPlayer player;
    public LinearLayout redEnvelopeLayout, adviseLayout;
    public View giftLayout;
    public RedEnvelopeAdapter redEnvelopeAdapter;
    public PrefsStore emojiPrefs;
    public StudyLogger chatRoomHelper;
    public String liveId, nickname, chatMessage;
    public String coverUrl;
    public String shareThumbUrl;
    public View statusBarView;
    public RelativeLayout titleLayout;
    public ImageView backButton;
    public int errorRetryCount = 0;
    /**
     * Decides what fetchPrizeList does with a non-empty reply: 1 shows the dialog, 2 only clears
     * the stored flag, 3 refreshes the dialog if it is already showing. The gift button sets 1;
     * onResume reloads the value from the showdrawlist preference.
     */
    public int drawListFlag = 0; //领取奖品区分
    public MyPrizeBean myPrizeBean;
    /**
     * Holds one local file path per prize, in prize order. Every slot first points at the
     * placeholder image, and each slot is replaced when its prize image arrives; openDrawPage
     * hands the list to DrawActivity through drawDetail.
     */
    public List<String> drawUrlList = new ArrayList<>();
    public DrawDetailBean drawDetail;
    public RecyclerView mRedEnvelopeRecycler;
    /**
     * Backing list of the red envelope carousel. The adapter is built on this same list, so
     * fetchAdvertising clearing and refilling it changes what the adapter shows once the adapter
     * is notified.
     */
    public ArrayList<RedEnvelopeCouponList> couponList = new ArrayList<>();
    public AdvisePopupWindow advisePopupWindow;
    public boolean isFinished = false; //是否退出直播
    public boolean liveEnded; //直播是否已结束
    public String talkRoomId;//聊天室ID
    public FrameLayout pptFrameLayout, fullscreenFrameLayout, videoFrameLayout;
    public boolean isPPTLeft = true;
    // 已完成的奖品图片请求数
    public int hasReuqestFinished = 0;
    /**
     * Lets only one of the two paths open the draw page: all image requests finished, or the three
     * second timeout.
     */
    public boolean drawPageOpened = false;
    /**
     * Created together with the carousel adapter to drive its auto-advance; onDestroy shuts it
     * down.
     */
    public ScheduledExecutorService redEnvelopeScheduler;
    public PrizeListDialog drawDialog;
    /**
     * Epoch milliseconds taken from the intent: the scheduled start, the scheduled end, and the
     * server time when the page was opened.
     */
    public long startTime, endTime, currentDate;
    /**
     * Local clock minus server clock, in milliseconds. Subtracting it from
     * System.currentTimeMillis gives the estimated server time, which the seek position and the
     * 1010 resync both depend on.
     */
    public long responseTime;
    // 服务器时间与本地时间的差值
    public long latencyMillis = 0L;
    /**
     * Subscription to the playback room's chat changes; onDestroy disposes it.
     */
    public Disposable chatSubscription;
    // 页面UI _切换
    public boolean UIShift = true;
    public Bitmap shareBitmap;
    public MyScrollviewOther scrollVeiw;
    /**
     * Aspect ratio of the top video area. adjustVideoHeight sets its height to screen width times
     * aspectHeight divided by aspectWidth.
     */
    public int aspectWidth = 320;
    public int aspectHeight = 180;

    /**
     * Copies the launch extras into fields and derives the clock offset. If the scheduled end has
     * already passed, it shows the ended dialog, sets liveEnded and returns before the course and
     * the share thumbnail are set; onCreate still goes on to fetchUserNickname afterwards.
     */
    public final void readIntentExtras() {
        mainArea = getIntent().getStringExtra("mainArea");
        bjyUid = getIntent().getStringExtra("bjy_uid");
        channelNumber = getIntent().getStringExtra("channelnumber");
        liveId = getIntent().getStringExtra("liveId");
        coverUrl = getIntent().getStringExtra("cover");
        talkRoomId = getIntent().getStringExtra("talkroomid");
        title = getIntent().getStringExtra("title");
        courseId = getIntent().getStringExtra("courseId");
        bjyRoomId = getIntent().getStringExtra("bjyroomid");
        bjyToken = getIntent().getStringExtra("bjytoken");
        startTime = getIntent().getLongExtra("startTime", 0);
        endTime = getIntent().getLongExtra("endTime", 0);
        currentDate = getIntent().getLongExtra("currentDate", 0);
        // Offset between local clock and the server time passed in (local minus server); its sign
        // is kept so both directions of clock difference are handled.
        responseTime = System.currentTimeMillis() - currentDate;
        // Compares against the raw local clock, without the offset. When now equals endTime the
        // difference is 0, and the page already counts as ended.
        if (System.currentTimeMillis() - endTime >= 0) {
            // 表示直播已结束
            showOverdueDialog("直播已结束");
            liveEnded = true;
            return;
        }
        // With an empty courseId the course comes from the saved category selection. Otherwise a
        // stub course carrying only the id and a fixed title is built for the study logger.
        if (TextUtils.isEmpty(courseId)) {
            course = App.loadSelectedCategory().selectedCourse;
        } else {
            course = new HomeSelectCourse.CourseListBean();
            course.setId(courseId);
            course.setTitle("直播聊天室");
        }
        shareThumbUrl = getIntent().getStringExtra("share_thum_img_mini");
        // Loaded in the background. If the thumbnail has not arrived by share time, shareToWeChat
        // falls back to the app icon.
        if (shareThumbUrl != null && !shareThumbUrl.isEmpty()) {
            loadShareThumbnail(shareThumbUrl);
        }
    }

    /**
     * 加载分享缩略图
     */
    public void loadShareThumbnail(String url) {
        // Requests the bitmap at up to 500 x 500 through the shared request queue. The error
        // listener does nothing, so after a failure shareBitmap keeps its previous value and the
        // icon fallback stays in effect.
        ImageRequest imgRequest = new ImageRequest(
            url,
            new Response.Listener<Bitmap>() {
                @Override
                public void onResponse(Bitmap bitmap) {
                    shareBitmap = bitmap;
                }
            },
            500,
            500,
            Bitmap.Config.ARGB_8888,
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            });
        App.requestQueue.add(imgRequest);
    }

    /**
     * Builds the playback room and the player, attaches progress and status listeners, enters the
     * room, and places the player view and PPT view in the frames chosen by mainArea. initViews
     * must already have found controller, chatList and the frame layouts. Any exception propagates
     * to enterPlaybackRoom, which reports it.
     */
    public final void startPlayback() {
        // An empty token is replaced with a fixed password before the room is created.
        if (TextUtils.isEmpty(roomPassword))
            roomPassword = "test12345678";
        playbackRoom = BJYPlayerSDK.newPlaybackRoom(BJYPseudoLiveActivity.this, roomId, secondaryRoomId, roomPassword);
        BJLog.e("Enter", "enter room " + System.currentTimeMillis());
        // The player does not loop, play in the background or resume from a saved point.
        // Definitions are listed in order of preference, from 1080P down to SD.
        VideoPlayerFactory.Builder builder = new VideoPlayerFactory.Builder()
            .setSupportLooping(false)
            .setSupportBackgroundAudio(false)
            .setSupportBreakPointPlay(false)
            .setContext(this)
            .setPreferredDefinitions(new ArrayList<VideoDefinition>() {
                {
                    add(VideoDefinition._1080P);
                    add(VideoDefinition._720P);
                    add(VideoDefinition.SHD);
                    add(VideoDefinition.HD);
                    add(VideoDefinition.SD);
                }
            });
        player = builder.build();
        // 播放进度监听
        player.addOnPlayingTimeChangeListener(new OnPlayingTimeChangeListener() {
            @Override
            public void onPlayingTimeChange(int progress, int duration) {
                // The player reports seconds and the controller keeps milliseconds, so 90 s is
                // stored as 90000.
                controller.seekPosition = progress * 1000;
                controller.duration = duration * 1000;
            }
        });
        player.addOnPlayerStatusChangeListener(new OnPlayerStatusChangeListener() {
            @Override
            public void onStatusChange(PlayerStatus status) {
                // 判断当准备就绪，并且当前时间大于直播时长，停止播放并展示提示页
                if (status == PlayerStatus.STATE_PLAYBACK_COMPLETED) {
                    showOverdueDialog("直播已结束");
                } else if (status == PlayerStatus.STATE_PREPARED) {
                    // If more time passed between the start and the page-open server time than the
                    // recording lasts, the session is over: the covers return, playback stops and
                    // the ended dialog appears. Example: start at 10:00:00, currentDate at
                    // 11:05:00 (3900 s) and a 3600 s video trigger it.
                    if (currentDate - startTime > player.getDuration() * 1000) {
                        coverImage.setVisibility(View.VISIBLE);
                        teacherHeadImage.setVisibility(View.VISIBLE);
                        player.stop();
                        showOverdueDialog("直播已结束");
                    }
                }
            }
        });
        playbackRoom.bindPlayer(player);
        controller.setPlayer(player);
        // A reused logger has its timer cancelled here, so only the timer started in
        // onLaunchSuccess runs.
        if (chatRoomHelper != null) {
            chatRoomHelper.cancelTimer();
        } else {
            chatRoomHelper = new StudyLogger(this);
        }
        playbackRoom.enterRoom(new com.baijiayun.playback.mocklive.LPLaunchListener() {
            @Override
            public void onLaunchSteps(int currentStep, int totalSteps) {

                // launchInProgress starts true and is cleared on the first step past 3, or on an
                // error. The loading dialog therefore appears only during the first launch.
                if (launchInProgress) {
                    if (currentStep == 1 || currentStep == 2 || currentStep == 3) {
                        showDialogWithMessage("正在加载视频", true);
                    } else {
                        launchInProgress = false;
                        dismissDialogs();
                    }
                }
            }

            @Override
            public void onLaunchSuccess(PBRoom room) {
                coverImage.setVisibility(View.GONE);
                teacherHeadImage.setVisibility(View.GONE);
                chatRoomHelper.setEnabled(true);
                chatRoomHelper.setAction("watchlive");
                chatRoomHelper.setCourse(course);
                chatRoomHelper.startTimer(latencyTask);
                // Elapsed server time since the scheduled start. Example: now 10:02:10.000 local,
                // responseTime 5000 and startTime 10:00:00.000 give 125000 ms, so the player seeks
                // to 125 s and the recording lines up with the schedule.
                long duration = System.currentTimeMillis() - responseTime - startTime;

                player.seek((int) (duration / 1000));

            }

            @Override
            public void onLaunchError(LPError error) {
                launchInProgress = false;
                dismissDialogs();
                CustomToast.makeToast(context, "视频加载失败", Toast.LENGTH_LONG).show();
            }
        });

        pptView = new PPTView(context);
        pptView.setBackgroundColor(getResources().getColor(R.color.white));
        pptView.attachRoom(playbackRoom);
        // Chat changes are observed on the main thread and turned into adapter rows by
        // deliverChatMessages.
        chatSubscription = playbackRoom.getChatVM().getObservableOfNotifyDataChange()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(roomChatVM -> onChatMessages(roomChatVM));
        // 滚动到底部
        chatList.setSelection(playbackRoom.getChatVM().getMessageCount());
        // Starts the 150 ms pin-to-bottom loop. The loop reposts itself until onDestroy clears the
        // handler.
        messageHandler.post(scrollRunnable);

        playerView = (BJYPlayerView) findViewById(R.id.playerView_bjy);
        playerView.setAspectRatio(AspectRatio.AspectRatio_FILL_PARENT);
        player.bindPlayerView(playerView);
        playerView.setRenderType(1);

        // Only the video frame is cleared here. When mainArea is "1", the player goes into the PPT
        // frame, the PPT view goes into the video frame, and controller.setisclicks(false) is
        // called; otherwise PPT goes into the PPT frame and video into the video frame.
        videoFrameLayout.removeAllViews();
        if (TextUtils.equals("1", mainArea)) {
            pptFrameLayout.addView(playerView);
            videoFrameLayout.addView(pptView);
            controller.setisclicks(false);
        } else {
            pptFrameLayout.addView(pptView);
            videoFrameLayout.addView(playerView);
        }
        coverImage.setVisibility(View.GONE);
        teacherHeadImage.setVisibility(View.GONE);
    }

    /**
     * Quits any earlier room, parses roomId and type as longs, stores the token, then starts
     * playback. Long.parseLong runs before the try block and throws on empty or non-numeric input,
     * so both ids must be decimal strings.
     */
    public void enterPlaybackRoom(String roomId, String token, String type, boolean syncLoad) {
        if (playbackRoom != null)
            playbackRoom.quitRoom();
        this.roomId = Long.parseLong(roomId);
        this.secondaryRoomId = Long.parseLong(type);
        this.roomPassword = token;
        // Any failure while building the room or player is reported to the user; the page stays
        // without playback.
        try {
            startPlayback();
        } catch (Exception e) {
            e.printStackTrace();
            dismissDialogs();
            CustomToast.makeToast(context, "视频加载失败", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Runs on the study logger's timer, which starts after a successful launch. Without a channel
     * number it does nothing; otherwise it reports a study log and registers a callback that
     * stores local minus server time in latencyMillis, which message 1010 compares with
     * responseTime.
     */
    public TimerTask latencyTask = new TimerTask() {
        @Override
        public void run() {
            // 上传时长，获取服务器时间
            if (TextUtils.isEmpty(channelNumber)) {
                return;
            }
            chatRoomHelper.reportStudyLog(channelNumber, "463", courseId);
            // Example: a local clock at 10:00:08.000 and a server time of 10:00:05.000 give
            // latencyMillis 3000.
            chatRoomHelper.setTimeListener(new StudyLogger.ServerTimeCallback() {
                @Override
                public void onServerTime(long Serverlogmillis) {
                    // 获取系统返回的时间戳
                    latencyMillis = System.currentTimeMillis() - Serverlogmillis;
                }
            });
        }
    };

    /**
     * Finds the views, shows the cover, configures the controller and enters the playback room,
     * then sets up the chat list, its adapter and the bottom bar, sizes the video area, and
     * fetches ads and prizes. The controller, frames and chatList must be found before
     * enterPlaybackRoom uses them. The chat adapter is created afterwards and is read by the chat
     * callback only when a change arrives.
     */
    public final void initViews() {
        adviseLayout = (LinearLayout) findViewById(R.id.id_ll_to_advise);
        adviseLayout.setOnClickListener(this);
        giftLayout = findViewById(R.id.my_liwu_layout);
        giftLayout.setOnClickListener(this);
        coverImage = (ImageView) findViewById(R.id.id_image_cover);
        teacherHeadImage = (ImageView) findViewById(R.id.id_image_teach_head);
        coverImage.setVisibility(View.VISIBLE);
        teacherHeadImage.setVisibility(View.VISIBLE);
        Glide.with(this).load(coverUrl).into(coverImage);
        statusBarView = findViewById(R.id.appstatus);
        bottomLayout = findViewById(R.id.bottomlayout);
        topLayout = findViewById(R.id.toplayout);
        backButton = (ImageView) findViewById(R.id.image_back);
        backButton.setOnClickListener(this);
        titleLayout = (RelativeLayout) findViewById(R.id.id_tv_title);
        titleText = (TextView) findViewById(R.id.tv_title);
        titleText.setText(title);
        pptFrameLayout = (FrameLayout) findViewById(R.id.pptframelayout);
        fullscreenFrameLayout = (FrameLayout) findViewById(R.id.fullscreenframelayout);
        videoFrameLayout = (FrameLayout) findViewById(R.id.videoframelayout);
        changeWindowText = (TextView) findViewById(R.id.id_tv_change_window);
        inviteFriendsText = (TextView) findViewById(R.id.id_tv_Invite_Friends);
        chatList = (MyListView) findViewById(R.id.id_chat_container);
        scrollVeiw = (MyScrollviewOther) findViewById(R.id.id_scroll);
        scrollVeiw.setOnClickListener(this);
        controller = (BJYPseudoLiveController) findViewById(R.id.videocontroller);
        controller.hideShareButton();
        controller.setVideoCover(coverUrl);
        controller.setVisibility(View.VISIBLE);
        controller.setParentLayout(topLayout);
        controller.setOnPPPTandVideoListener(this);
        controller.setShareListener(this);
        controller.setOnScaleChangeListener(this);
        controller.setTitle(title);
        controller.setLiving(true);
        // Type "0" becomes the secondary room id.
        enterPlaybackRoom(bjyRoomId, bjyToken, "0", true);
        EmojiconTextView emptyView = (EmojiconTextView) findViewById(R.id.listView_act_chat_room_emtpy);
        emptyView.setText("聊天室暂无消息" + AppConfigs.EMOJI_LIST[5].getEmoji());
        chatList.setEmptyView(emptyView);
        chatList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // True only when the last row falls inside the visible range. Example: first 5
                // plus 10 visible equals 15 total. An empty list turns auto-scroll off.
                if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount > 0) {
                    autoScrollEnabled = true;

                } else {
                    autoScrollEnabled = false;
                }
            }
        });
        chatList.setDownListener(new MyListView.OnTouchStateListener() {
            @Override
            public void onPressChanged(boolean isDown) {
                // Passes the list's press state on to the outer scroll view.
                scrollVeiw.setIsDown(isDown);
            }
        });
        emojiPrefs = new PrefsStore(context, "RECENT_EMOJI", Context.MODE_PRIVATE);
        chatAdapter = new PlaybackChatAdapter(context, 2);
        // The stored preference decides whether the adapter renders emoji with the system default.
        chatAdapter.setUseSystemDefault(emojiPrefs.getBoolean("useSystemDefault", false));
        chatList.setAdapter(chatAdapter);
        if (chatAdapter != null) {
            chatAdapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    super.onChanged();
                    AppLog.warn(className, "registerDataSetObserver onChanged");
                    // Jumps to the last row.
                    chatList.setSelection(chatAdapter.getCount() - 1);
                }
            });
        }
        chatInput = (TextView) findViewById(R.id.tvChat);
        chatInput.setOnClickListener(this);
        sendButton = (TextView) findViewById(R.id.tv_send);
        inviteFriendsText.setOnClickListener(this);
        changeWindowText.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        adjustVideoHeight();
        redEnvelopeLayout = (LinearLayout) findViewById(R.id.layout_red_envelope);
        mRedEnvelopeRecycler = (RecyclerView) findViewById(R.id.red_recylelerview);
        // Both requests start as soon as the views exist. The ad result reaches the UI through
        // handler message 12; the prize result updates the gift entry directly.
        fetchAdvertising();
        fetchPrizeList();
    }


    /**
     * Uses the account nickname, or a fallback built from the uid when that is empty, then builds
     * the views. Reached when the nickname editor returns OK, or when the user declines to set a
     * nickname.
     */
    public final void loadUserInfoThenInit() {
        nickname = App.loadAccount(context).getNickname();
        if (TextUtils.isEmpty(nickname)) {
            nickname = "考友" + App.loadAccount(context).getUid();
        }
        initViews();
    }

    @Override
    public void onNetworkChanged(int currentNetworkType) {
    }

    @Override
    public void onLaunchSuccess(LiveRoom room) {

    }


    @Override
    public void onLaunchError(com.baijiayun.livecore.context.LPError lpError) {
        // Launch errors from the live core are logged only; the page is left as it is.
        AppLog.logError(className + " onLaunchError", lpError.getCode() + " " + lpError.getMessage());
    }

    public boolean launchInProgress = true;

    @Override
    public void onError(com.baijiayun.livecore.context.LPError lpError) {
        AppLog.logError(className + " onError", lpError.getCode() + " " + lpError.getMessage());
    }

    /**
     * Steps 1 to 3 show a loading dialog and any other step dismisses it; every step is logged.
     */
    @Override
    public void onLaunchSteps(int currentStep, int totalSteps) {
        if (currentStep == 1 || currentStep == 2 || currentStep == 3) {
            showDialogWithMessage("正在初始化聊天室", true);
        } else {
            dismissDialogs();
        }
        AppLog.info(className + " onLaunchSteps:", "step:" + currentStep + "/" + totalSteps);
    }

    /**
     * Back leaves fullscreen first. Otherwise it asks for confirmation; confirmExit sets
     * isFinished and calls this method again, and the second pass reaches the default back
     * handling.
     */
    @Override
    public void onBackPressed() {
        if (controller != null && controller.isFullscreen()) {
            controller.setFullscreen(false);
            return;
        }
        if (isFinished) {
            super.onBackPressed();
        } else {
            confirmExit();
        }
    }

    /**
     * Focusable drop-down with a single entry that opens the feedback page. It is created on the
     * first tap of the advise button and reused after that.
     */
    public class AdvisePopupWindow extends PopupWindow {
        public AdvisePopupWindow() {
            super();
            View view = LayoutInflater.from(context).inflate(R.layout.popup_window_to_advise, null, false);
            this.setContentView(view);
            this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            this.setFocusable(true);
            // A debounced listener, so a quick double tap opens the feedback page only once.
            view.findViewById(R.id.id_rl_report).setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View view) {
                    startActivity(new Intent(BJYPseudoLiveActivity.this, LiveFeedbackActivity.class));
                    AdvisePopupWindow.this.dismiss();
                }
            });
        }

        @Override
        public void showAsDropDown(View anchor) {
            Rect visibleFrame = new Rect();
            anchor.getGlobalVisibleRect(visibleFrame);
            super.showAsDropDown(anchor);
        }
    }

    @Override
    public String[] getShareData() {
        return null;
    }

    /**
     * Rebuilds all three frames on every switch. The three removeAllViews calls come first because
     * Android refuses to add a view that still has a parent. In fullscreen with PPT on the left,
     * the player goes to the fullscreen frame; in fullscreen otherwise, the normal layout returns
     * and isPPTLeft is reset to true. When not fullscreen, the player moves into the PPT frame and
     * the PPT view goes to the fullscreen or video frame.
     */
    @Override
    public void onScreenCutChanged(boolean isFullScreen, boolean isPPTLeft) {
        if (UIShift) {
            fullscreenFrameLayout.removeAllViews();
            pptFrameLayout.removeAllViews();
            videoFrameLayout.removeAllViews();
            if (isFullScreen) {
                if (isPPTLeft) {
                    pptFrameLayout.addView(pptView);
                    fullscreenFrameLayout.addView(playerView);
                    fullscreenFrameLayout.setVisibility(View.VISIBLE);
                } else {
                    pptFrameLayout.addView(pptView);
                    videoFrameLayout.addView(playerView);
                    this.isPPTLeft = true;
                    fullscreenFrameLayout.setVisibility(View.GONE);
                }
            } else {
                if (isPPTLeft) {
                    fullscreenFrameLayout.addView(pptView);
                    pptFrameLayout.addView(playerView);
                    fullscreenFrameLayout.setVisibility(View.VISIBLE);
                } else {
                    videoFrameLayout.addView(pptView);
                    pptFrameLayout.addView(playerView);
                    fullscreenFrameLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Rebuilds the frames like onScreenCutChanged and also hides the status bar view, title and
     * bottom bar in fullscreen, showing them again otherwise. In fullscreen the fullscreen frame
     * holds the player when PPT is on the left, and holds the PPT view when it is not.
     */
    @Override
    public void onScaleChanged(boolean isFullScreen, boolean isPPTLeft) {
        if (UIShift) {
            fullscreenFrameLayout.removeAllViews();
            pptFrameLayout.removeAllViews();
            videoFrameLayout.removeAllViews();
            if (isFullScreen) {
                statusBarView.setVisibility(View.GONE);
                titleLayout.setVisibility(View.GONE);
                if (isPPTLeft) {
                    pptFrameLayout.addView(pptView);
                    fullscreenFrameLayout.addView(playerView);
                } else {
                    fullscreenFrameLayout.addView(pptView);
                    pptFrameLayout.addView(playerView);
                }
                fullscreenFrameLayout.setVisibility(View.VISIBLE);
                bottomLayout.setVisibility(View.GONE);
            } else {
                statusBarView.setVisibility(View.VISIBLE);
                titleLayout.setVisibility(View.VISIBLE);
                if (isPPTLeft) {
                    pptFrameLayout.addView(pptView);
                    videoFrameLayout.addView(playerView);
                } else {
                    videoFrameLayout.addView(pptView);
                    pptFrameLayout.addView(playerView);
                }
                fullscreenFrameLayout.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Called from onDestroy to leave the playback room when one exists.
     */
    public final void quitRooms() {
        if (playbackRoom != null && playbackRoom.getCurrentUser() != null) {
            playbackRoom.quitRoom();
        }
        if (playbackRoom != null) {
            playbackRoom.quitRoom();
        }
    }

    /**
     * Posts the message to the server chat log first. The message is added to the local list only
     * when the reply has errcode 0, so a rejected message never appears; otherwise the server's
     * errmsg is shown. The loading dialog closes when a reply arrives.
     */
    public void sendChat(final String chatcontent) {
        showDialogWithMessage("   ", true);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("uid", App.loadAccount(context).getUid());
        params.put("channelnumber", channelNumber);
        params.put("nickname", nickname);
        try {
            // Content is URL-encoded as UTF-8. If encoding throws, the chatcontent parameter is
            // left out of the request.
            params.put("chatcontent", URLEncoder.encode(chatcontent, "utf-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        params.put("bjy_uid", bjyUid);
        params.put("livesource", "3");
        params.put("source", "1");
        VolleyHttpUtil.sendPostRequest(context, className, App.baseUrl + "/live/addchatlog", "【直播】直播添加聊天记录", params,
            new Response.Listener<String>() {
                @Override
                public void onResponse(String arg0) {
                    dismissDialogs();
                    try {
                        JSONObject json = new JSONObject(arg0);
                        int errcode = json.optInt("errcode");
                        String errmsg = json.optString("errmsg");
                        if (errcode == 0) {
                            sendChatMessage(chatcontent);
                        } else {
                            CustomToast.makeToast(context, errmsg, Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            },
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError arg0) {
                    Toast.makeText(context, R.string.network_error, Toast.LENGTH_SHORT).show();
                }
            });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 上一页
            case R.id.image_back:
                onBackPressed();
                break;
            case R.id.id_ll_to_advise:
                // The popup is built on first use and reused on every later tap.
                if (advisePopupWindow == null) {
                    advisePopupWindow = new AdvisePopupWindow();
                    advisePopupWindow.showAsDropDown(adviseLayout);
                } else {
                    advisePopupWindow.showAsDropDown(adviseLayout);
                }
                break;
            case R.id.id_tv_change_window:
                controller.toggleScreenCut();
                break;
            case R.id.tvChat:
                // Text is edited on a separate screen. The result comes back with request code 11
                // in onActivityResult, which stores it in chatMessage and in the input.
                Intent chatIntent = new Intent(BJYPseudoLiveActivity.this, ChatLiveActivity.class);
                chatIntent.putExtra("message", chatInput.getText().toString());
                startActivityForResult(chatIntent, 11);
                break;
            case R.id.id_tv_Invite_Friends:
                shareToWeChat();
                break;
            case R.id.tv_send:
                // Sends chatMessage, the text last returned from the chat editor, and clears the
                // input in both branches.
                if (chatInput.getText().toString().equals("")) {
                    CustomToast.makeToast(BJYPseudoLiveActivity.this, "输入不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    sendChat(chatMessage);
                }
                chatInput.setText("");
                break;
            //查看奖品列表
            case R.id.my_liwu_layout:
                // Mode 1 makes fetchPrizeList open the prize dialog when prizes exist.
                drawListFlag = 1;
                fetchPrizeList();
                break;
            default:
                break;
        }
    }


    /**
     * Loads one draw's details into drawDetail, then continues in showDrawDialog with the caller's
     * type. A network error only closes the loading dialog.
     */
    public final void fetchLuckDrawDetail(String luckId, String type) {
        String url = App.baseUrl + "/coupon/getLuckDrawDetail";
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid", App.loadAccount(context).getUid());
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("luckId", luckId);
        params.put("from", "androidapp");
        VolleyHttpUtil.sendPostRequest(context, className, url, "获取抽奖活动详情", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                drawDetail = new Gson().fromJson(response, DrawDetailBean.class);
                showDrawDialog(type);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                dismissDialogs();
            }
        });
    }


    /**
     * Fetches the user's prizes for this live. A non-empty list shows the gift entry and then acts
     * on drawListFlag; an empty list hides the entry. Modes 1 to 3 each write showdrawlist back to
     * 0, so onResume does not request the list again.
     */
    public final void fetchPrizeList() {
        String url = App.baseUrl + "/coupon/getPrizeList";
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid", App.loadAccount(context).getUid());
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("liveId", liveId);
        params.put("from", "androidapp");
        params.put("liveType", "0");
        VolleyHttpUtil.sendPostRequest(context, className, url, "获取抽奖活动奖品", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                myPrizeBean = new Gson().fromJson(response, MyPrizeBean.class);
                if (null != myPrizeBean.getList() && myPrizeBean.getList().size() > 0) {
                    if (null != giftLayout) {
                        giftLayout.setVisibility(View.VISIBLE);
                    }
                    if (drawListFlag == 1) {
                        //记录取消提醒
                        PrefsStore sp_cancelDialog = new PrefsStore(context, null, Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor_s = sp_cancelDialog.edit();
                        editor_s.putInt("showdrawlist", 0);
                        editor_s.apply();

                        // The dialog is built once; later calls only replace its data.
                        if (null == drawDialog) {
                            drawDialog = new PrizeListDialog(BJYPseudoLiveActivity.this, context, myPrizeBean);
                        }
                        drawDialog.setPrizeBean(myPrizeBean);
                        drawDialog.show();
                    } else if (drawListFlag == 2) {
                        PrefsStore sp_cancelDialog = new PrefsStore(context, null, Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor_s = sp_cancelDialog.edit();
                        editor_s.putInt("showdrawlist", 0);
                        editor_s.apply();
                    } else if (drawListFlag == 3) {
                        if (null == drawDialog) {
                            drawDialog = new PrizeListDialog(BJYPseudoLiveActivity.this, context, myPrizeBean);
                        }
                        // Mode 3 refreshes the data only if the dialog is already on screen. It
                        // never opens the dialog.
                        if (drawDialog.isShowing()) {
                            drawDialog.setPrizeBean(myPrizeBean);
                        }
                        PrefsStore sp_cancelDialog = new PrefsStore(context, null, Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor_s = sp_cancelDialog.edit();
                        editor_s.putInt("showdrawlist", 0);
                        editor_s.apply();
                    }
                } else {
                    if (null != giftLayout) {
                        giftLayout.setVisibility(View.GONE);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                dismissDialogs();
            }
        });
    }

    /**
     * 查看卡券详情
     */
    public final void fetchCouponDetail(String id, final String type) {
        // Loads one coupon and opens its detail page for request 23, passing the type through.
        showDialogWithMessage("   ", true);
        String url = App.baseUrl + "/coupon/findConponById";
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid", App.loadAccount(context).getUid());
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("couponId", id);
        VolleyHttpUtil.sendPostRequest(context, className, url, "优惠券详情", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dismissDialogs();
                RedCouponDetail couponBean = new Gson().fromJson(response, RedCouponDetail.class);
                startActivityForResult(new Intent(context, RedEnvelopeActivity.class).putExtra("redCouponDetail", couponBean).putExtra("redtype", type), 23);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissDialogs();
            }
        });
    }

    /**
     * Rebuilds couponList from three server arrays: couponList entries become red type 1, djList
     * entries type 2, and drawPrizeList entries type 3. The countdown loop is stopped when the
     * reply arrives and restarted by message 12 once the list is refilled. A JSON error skips
     * message 12, which leaves the list empty and the carousel as it was.
     */
    public final void fetchAdvertising() {
        showDialogWithMessage("   ", true);
        String url = App.baseUrl + "/zypublicclass/getadvertising_v2";
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("liveId", liveId);
        params.put("uid", App.loadAccount(context).getUid());
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("liveType", "0");
        if (!TextUtils.isEmpty(advertisingType)) {
            params.put("type", advertisingType);
        }
        VolleyHttpUtil.sendPostRequest(context, className, url, "新版直播广告", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String arg0) {
                dismissDialogs();
                couponList.clear();
                if (null != redEnvelopeRunnable) {
                    messageHandler.removeCallbacks(redEnvelopeRunnable);
                }
                try {
                    JSONObject object = new JSONObject(arg0);
                    if (object.has("couponList")) {
                        for (int i = 0; i < object.optJSONArray("couponList").length(); i++) {
                            JSONObject jb = object.optJSONArray("couponList").getJSONObject(i);
                            Gson gson = new Gson();
                            RedEnvelopeCouponList bean = gson.fromJson(jb.toString(), RedEnvelopeCouponList.class);
                            bean.setRedType(1);
                            //倒计时已结束的优惠券不显示
                            if (!TextUtils.equals("00:00:00", bean.getTimerHintDate())) {
                                // Coupons whose timer reads 00:00:00 are already skipped above.
                                // Example: TotalDrawCouponCount 60 plus ReceivingCardinality 40
                                // equals TotalNum 100, so the coupon stays only if DrawCouponCout
                                // is above 0. 60 plus 30 is below 100, so it stays. A sum above
                                // TotalNum drops it.
                                if (bean.getTotalDrawCouponCount() + bean.getReceivingCardinality() == bean.getTotalNum()) {
                                    if (bean.getDrawCouponCout() > 0) {
                                        couponList.add(bean);
                                    }
                                } else if (bean.getTotalDrawCouponCount() + bean.getReceivingCardinality() < bean.getTotalNum()) {
                                    couponList.add(bean);
                                }
                            }
                        }
                    }
                    if (object.has("djList")) {
                        for (int i = 0; i < object.optJSONArray("djList").length(); i++) {
                            JSONObject jb = object.optJSONArray("djList").getJSONObject(i);
                            // Deposit items are copied field by field; a missing key becomes an
                            // empty string through optString.
                            RedEnvelopeCouponList bean = new RedEnvelopeCouponList();
                            bean.setRedType(2);
                            bean.setId(jb.optString("id"));
                            bean.setType(jb.optString("type"));
                            bean.setCutPrice(jb.optString("cutPrice"));
                            bean.setRate(jb.optString("rate"));
                            bean.setZyOrderState(jb.optString("zyOrderState"));
                            bean.setCommodityId(jb.optString("commodityId"));
                            bean.setOrderGuid(jb.optString("orderGuid"));
                            bean.setOrderId(jb.optString("orderId"));
                            couponList.add(bean);
                        }
                    }

                    if (object.has("drawPrizeList")) {
                        for (int i = 0; i < object.optJSONArray("drawPrizeList").length(); i++) {
                            JSONObject jb = object.optJSONArray("drawPrizeList").getJSONObject(i);
                            RedEnvelopeCouponList bean = new RedEnvelopeCouponList();
                            bean.setRedType(3);
                            bean.setId(jb.optString("id"));
                            bean.setTitle(jb.optString("title"));
                            couponList.add(bean);
                        }
                    }
                    // Message 12 builds or refreshes the carousel on the handler.
                    messageHandler.sendEmptyMessage(12);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                dismissDialogs();
            }
        });
    }

    /**
     * Forwards directly to fetchActivityCommodity.
     */
    public final void startActivityCommodity(String activityId, String beanType) {
        fetchActivityCommodity(activityId, beanType);
    }

    /**
     * Fetches the activity commodity and passes it to handleDepositAction with the caller's type.
     * An error only closes the loading dialog.
     */
    public final void fetchActivityCommodity(final String activityId, final String beanType) {
        String url = App.baseUrl + "/commodity/getZYActivityCommodity";

        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.loadAccount(context).getUid());
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("activityId", activityId);
        VolleyHttpUtil.sendPostRequest(context, className, url, "获取卓优活动商品详情", params,
            response -> showSingleDeposit(activityId, beanType, response),
            error -> onSingleDepositError(error));
    }

    private void showSingleDeposit(String activityId, String beanType, String response) {
        dismissDialogs();
        SingleDepositBean singleDepositBean = new Gson().fromJson(response, SingleDepositBean.class);
        // The requested activity id is stored on the bean, where handleDepositAction reads it for
        // order state -1.
        singleDepositBean.setId(activityId);
        handleDepositAction(singleDepositBean, beanType);
    }

    private void onSingleDepositError(VolleyError error) {
        dismissDialogs();
    }

    /**
     * Prepares prize images and opens the draw page. Type 7 without draw power does nothing; type
     * 8 without it opens the toast page with toasttype 1. Otherwise every prize starts with the
     * placeholder file, each image request overwrites its own slot, and the page opens when all
     * requests finish or after three seconds, whichever comes first. With no prizes, no request
     * runs and only the timeout opens the page.
     */
    public final void showDrawDialog(String beanType) {
        drawUrlList.clear();
        if (TextUtils.equals("7", beanType) && 0 == drawDetail.getDrawPower()) {
            // 无抽奖权限时不处理
        } else if (TextUtils.equals("8", beanType) && 0 == drawDetail.getDrawPower()) {
            BJYPseudoLiveActivity.this.startActivity(new Intent(context, DrawToastActivity.class).putExtra("toasttype", "1"));
        } else {
            // Both counters are reset for each call, so results from an earlier round are not
            // counted in this one.
            hasReuqestFinished = 0;
            drawPageOpened = false;
            File file = FileUtils.saveTempBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.draw_default_img), context);
            for (int k = 0; k < drawDetail.getPrizeList().size(); k++) {
                drawUrlList.add(file.getAbsolutePath());
            }
            for (int i = 0; i < drawDetail.getPrizeList().size(); i++) {
                loadDrawPrizeImage(drawDetail.getPrizeList().get(i).getImg(), i);
            }

            // 并行请求未全部结束时超时打开抽奖页；若已打开过则不再重复打开
            messageHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!drawPageOpened) {
                        drawPageOpened = true;
                        openDrawPage();
                    }
                }
            }, 3000);
        }
    }

    /**
     * Fetches one prize image at up to 5000 x 5000, saves it to a temp file named after the index,
     * and stores the path at that index. Success and failure both count toward hasReuqestFinished:
     * a failed image keeps the placeholder but still lets the page open once the count reaches the
     * number of prizes.
     */
    public void loadDrawPrizeImage(String url, int index) {
        ImageRequest imageRequest = new ImageRequest(url, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap rawBitmap) {
                File file = FileUtils.saveTempBitmapWithSuffix(rawBitmap, context, index + "");
                drawUrlList.set(index, file.getAbsolutePath());
                hasReuqestFinished++;
                if (hasReuqestFinished == drawDetail.getPrizeList().size() && !drawPageOpened) {
                    drawPageOpened = true;
                    openDrawPage();
                }
            }
        }, 5000, 5000, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                hasReuqestFinished++;
                if (hasReuqestFinished == drawDetail.getPrizeList().size() && !drawPageOpened) {
                    drawPageOpened = true;
                    openDrawPage();
                }
            }
        });
        App.requestQueue.add(imageRequest);
    }

    /**
     * Attaches the image paths to drawDetail and starts DrawActivity with the live id. While
     * paused it returns early; drawPageOpened is already true by then, so this round does not try
     * again.
     */
    public final void openDrawPage() {
        // 页面暂停时不打开抽奖页
        if (paused) {
            return;
        }
        drawDetail.setDrawurllist(drawUrlList);
        startActivity(new Intent(context, DrawActivity.class).putExtra("drawdetailbean", drawDetail).putExtra("liveId", liveId));
    }

    /**
     * Type "3" opens the single deposit page for request 23. Type "4" branches on the order state:
     * -1 opens the activity page, 0 and 1 open the payment page, and 2 opens the payment result
     * page. Any other state, or any other type, does nothing.
     */
    public final void handleDepositAction(SingleDepositBean singleDepositBean, String bean) {
        if (TextUtils.equals("3", bean)) {
            startActivityForResult(new Intent(context, SingleDepositActivity.class)
                .putExtra("SingleDepositBean", singleDepositBean), 23);
        } else if ((TextUtils.equals("4", bean))) {
            switch (singleDepositBean.getZyOrderState()) {
                case "-1":
                    startActivity(new Intent(this, DepositActActActivity.class)
                        .putExtra("activityId", singleDepositBean.getId()));
                    break;
                case "0":
                    startActivity(new Intent(this, DepositOrderPayActivity.class)
                        .putExtra("orderGuid", singleDepositBean.getOrderGuid())
                        .putExtra("commodityId", singleDepositBean.getCommodityId()));
                    break;
                case "1":
                    startActivity(new Intent(this, DepositOrderPayActivity.class)
                        .putExtra("orderGuid", singleDepositBean.getOrderGuid())
                        .putExtra("commodityId", singleDepositBean.getCommodityId()));
                    break;
                case "2":
                    startActivity(new Intent(this, DepositOrderPayResultActivity.class)
                        .putExtra("orderGuid", singleDepositBean.getOrderGuid())
                        .putExtra("commodityId", singleDepositBean.getCommodityId()));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Request 111 returns from the nickname editor; request 11 returns from the chat editor.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 111) {
            if (resultCode == RESULT_OK) {
                // 昵称设置成功后刷新用户信息，然后初始化直播界面
                loadUserInfoThenInit();
            } else {
                // 未设置昵称，退出页面
                dismissDialogs();
                finish();
            }
        } else if (requestCode == 11 && resultCode == RESULT_OK) {
            // Only an OK result is read here; its msg extra becomes the text the send button
            // posts.
            chatMessage = data.getStringExtra("msg");
            chatInput.setText(chatMessage);
        }
    }

    /**
     * Example: a 1080 px wide screen gives 1080 * 180 / 320 = 607 px, because integer division
     * drops the .5.
     */
    public final void adjustVideoHeight() {
        int width = getResources().getDisplayMetrics().widthPixels;
        int height = width * this.aspectHeight / this.aspectWidth;
        ViewGroup.LayoutParams params = this.topLayout.getLayoutParams();
        params.height = height;
        this.topLayout.setLayoutParams(params);
    }

    /**
     * 将图片的透明像素与白色背景混合
     */
    public Bitmap applyWhiteOverlay(Bitmap source) {
        if (source == null) {
            return null;
        }
        int width = source.getWidth();
        int height = source.getHeight();
        // Pixels are read one at a time in row-major order, which matches the layout createBitmap
        // expects with a stride equal to the width. The result is a new, fully opaque bitmap.
        int[] pixels = new int[width * height];
        int index = 0;
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                int color = source.getPixel(col, row);
                int blended = this.blendPixelWithWhite(color);
                pixels[index] = blended;
                index++;
            }
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    /**
     * Composites one pixel over white; Color.rgb returns an opaque pixel, so the alpha is dropped.
     */
    public final int blendPixelWithWhite(int color) {
        int alpha = Color.alpha(color);
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        int newRed = this.blendChannel(red, alpha);
        int newGreen = this.blendChannel(green, alpha);
        int newBlue = this.blendChannel(blue, alpha);
        return Color.rgb(newRed, newGreen, newBlue);
    }

    /**
     * Example: channel 200 at alpha 128 gives 200 * 128 / 255 = 100, plus 255 - 128, for 227.
     * Alpha 0 gives 255 (white), and alpha 255 leaves the channel unchanged.
     */
    public final int blendChannel(int channel, int alpha) {
        int scaledValue = channel * alpha / 255;
        int totalValue = scaledValue + 255 - alpha;
        return totalValue <= 255 ? totalValue : 255;
    }

    /**
     * 判断是否安装了微信客户端
     */
    public final boolean isWeChatInstalled() {
        // Creates an API handle, registers the app id from BaseApiActivity, and asks whether the
        // client is installed.
        final IWXAPI api = WXAPIFactory.createWXAPI(context, null);
        api.registerApp(BaseApiActivity.appId);
        return api.isWXAppInstalled();
    }

    /**
     * Without the client installed it only shows a message. With a title it shares a web page for
     * this live; the thumbnail is the loaded image, whitened and scaled to 200 x 200, or the app
     * icon when none arrived. With an empty title it builds an image message through
     * attachThumbImage. The request goes to a chat session and uses the current time as its
     * transaction id.
     */
    public void shareToWeChat() {
        if (!this.isWeChatInstalled()) {
            CustomToast.makeToast(context, "安装微信可分享", Toast.LENGTH_LONG).show();
            return;
        }
        String shareUrl = "http://share.example/ow/" + this.liveId;
        WXMediaMessage msg;
        if (TextUtils.isEmpty(this.title)) {
            msg = new WXMediaMessage();
            this.attachThumbImage(msg, shareUrl);
        } else {
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = shareUrl;
            msg = new WXMediaMessage(webpage);
            if (this.shareBitmap != null) {
                // Transparent areas turn white before scaling, so the thumbnail has no alpha.
                Bitmap processedBitmap = this.applyWhiteOverlay(this.shareBitmap);
                Bitmap scaledBitmap = Bitmap.createScaledBitmap(processedBitmap, 200, 200, true);
                msg.setThumbImage(scaledBitmap);
                scaledBitmap.recycle();
            } else {
                // default share icon
                Bitmap fallbackBitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.applog);
                msg.setThumbImage(fallbackBitmap);
                fallbackBitmap.recycle();
            }
        }
        msg.title = this.title;
        msg.description = "";
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;
        wxApi.sendReq(req);
    }

    /**
     * Decodes the file at the given path. If it cannot be read or decoded, the message is left
     * without media. Otherwise the full bitmap becomes the image object and a 150 x 150 copy
     * becomes the thumbnail.
     */
    public final void attachThumbImage(WXMediaMessage msg, String url) {
        Bitmap bitmap = null;
        try (FileInputStream in = new FileInputStream(url)) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (bitmap == null) {
            return;
        }
        WXImageObject imageObject = new WXImageObject(bitmap);
        msg.mediaObject = imageObject;
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, 150, 150, true);
        msg.setThumbImage(scaledBitmap);
        bitmap.recycle();
    }


    /**
     * The prompt text depends on UIShift. Choosing exit sets isFinished and runs onBackPressed
     * again so it falls through to the default back handling; cancel has no callback.
     */
    public final void confirmExit() {
        showTwoButtonAlert("提示",
            UIShift ? "是否退出直播？" : "是否退出直播回放？",
            "退出", new ButtonCallback() {
                @Override
                public void onButtonClick(int which, View view) {
                    isFinished = true;
                    onBackPressed();
                }
            }, "取消", null);
    }


    /**
     * The first call builds the adapter, the horizontal layout, snapping and the auto-advance
     * schedule. Later calls only return to the first item and refresh from couponList.
     */
    public final void setupRedEnvelopeList() {
        if (redEnvelopeAdapter == null) {
            redEnvelopeAdapter = new RedEnvelopeAdapter(context, couponList);
            final RecyclerViewLinearLayoutManager layoutManager = new RecyclerViewLinearLayoutManager(BJYPseudoLiveActivity.this, RecyclerView.HORIZONTAL, false);
            mRedEnvelopeRecycler.setLayoutManager(layoutManager);
            mRedEnvelopeRecycler.setHasFixedSize(true);
            mRedEnvelopeRecycler.setAdapter(redEnvelopeAdapter);
            // l1, PagerSnapHelper, t1, Y1 and j are used as they stand: start at position 0, attach PagerSnapHelper to the
            // list, and every 10 s after a 5 s delay move to one past Y1.
            mRedEnvelopeRecycler.scrollToPosition(0);
            new PagerSnapHelper().attachToRecyclerView(mRedEnvelopeRecycler);
            // This scheduler is created once with the adapter and shut down in onDestroy; the
            // scroll itself is posted to the main thread.
            redEnvelopeScheduler = Executors.newScheduledThreadPool(1);
            redEnvelopeScheduler.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    // Runs on the scheduler thread, so the scroll is posted to the list. Each tick
                    // moves one item past the first visible one.
                    mRedEnvelopeRecycler.post(() -> mRedEnvelopeRecycler.smoothScrollToPosition(layoutManager.findFirstVisibleItemPosition() + 1));
                }
            }, 5000, 10000, TimeUnit.MILLISECONDS);
            redEnvelopeAdapter.setClickListener(new RedEnvelopeAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // A click within 1000 ms of the previous one is ignored.
                    if (!ClickThrottle.isIntervalElapsed(1000)) {
                        return;
                    }
                    // position对列表长度取余得到真实索引
                    RedEnvelopeCouponList item = couponList.get(position % couponList.size());
                    // Example: position 7 with 3 items maps to index 1. Type 1 opens the coupon
                    // detail, type 2 the deposit flow with type "4", and type 3 the draw detail
                    // with type "8".
                    if (item.getRedType() == 1) {
                        fetchCouponDetail(item.getId(), "1");
                    } else if (item.getRedType() == 2) {
                        startActivityCommodity(item.getId(), "4");
                    } else if (item.getRedType() == 3) {
                        fetchLuckDrawDetail(item.getId(), "8");
                    }
                }
            });
        } else {
            mRedEnvelopeRecycler.scrollToPosition(0);
            redEnvelopeAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Once per second, updates the countdown of each visible card and removes the first type 1
     * coupon whose timer reads 00:00:00. The scan then stops for that tick, because the removal
     * shifts later positions. Position i maps to child i - firstItem. The runnable reposts itself
     * until fetchAdvertising or onDestroy removes it.
     */
    public Runnable redEnvelopeRunnable = new Runnable() {
        @Override
        public void run() {

            //获取第一个可见view的位置
            int firstItem = RecyclerViewPositions.of(mRedEnvelopeRecycler).findFirstVisiblePosition();
            //获取最后一个可见view的位置
            int lastItem = RecyclerViewPositions.of(mRedEnvelopeRecycler).findLastVisiblePosition();
            if (lastItem >= 0 && !couponList.isEmpty()) {
                for (int i = firstItem; i <= lastItem; i++) {
                    //刷新可见Item的倒计时，倒计时结束的优惠券移除
                    View view = mRedEnvelopeRecycler.getChildAt(i - firstItem);
                    if (null != view) {
                        redEnvelopeAdapter.updateTimer(i, (RedEnvelopeAdapter.RedEnvelopeViewHolder) view.getTag());
                        // Checked again after updateTimer, so the modulo below never divides by
                        // zero.
                        if (couponList.isEmpty()) {
                            break;
                        }
                        RedEnvelopeCouponList item = couponList.get(i % couponList.size());
                        if (item.getRedType() == 1) {
                            if (TextUtils.equals("00:00:00", item.getTimerHintDate())) {
                                couponList.remove(i % couponList.size());
                                redEnvelopeAdapter.notifyDataSetChanged();
                                break;
                            }
                        }
                    }
                }
            }
            messageHandler.postDelayed(this, 1000);
        }
    };


    /**
     * Every 150 ms, pins the chat list to its last row while autoScrollEnabled holds. The loop
     * never stops on its own; it ends when onDestroy clears the handler.
     */
    public Runnable scrollRunnable = new Runnable() {
        public void run() {
            if (autoScrollEnabled) {
                chatList.setSelection(chatList.getCount() - 1);
            }
            messageHandler.postDelayed(scrollRunnable, 150);
        }
    };

    // 滑动到底部
    public Runnable scrollToBottomRunnable = new Runnable() {
        // Posted 150 ms after a chat change, with any earlier copy removed first, so a burst of
        // updates ends in a single scroll.
        public void run() {
            scrollVeiw.fullScroll(View.FOCUS_DOWN);//滑动到底部
            scrollVeiw.afterFullScroll();
        }
    };

    /**
     * Converts SDK chat models into Chatlog rows, skipping any message whose sender id is "6", and
     * replaces the adapter's list on the main thread. If the scroll view is at the bottom when the
     * update runs, it scrolls there again 150 ms later, after removing any pending scroll.
     */
    public final void deliverChatMessages(final PlaybackChatAdapter adapter, List<IMessageModel> chatMessagesList, boolean chatMessageIsList) {
        List<Chatlog> list = new ArrayList<>();
        for (IMessageModel model : chatMessagesList) {
            if (!TextUtils.equals("6", model.getFrom().getUserId())) {
                Chatlog chatlog = new Chatlog();
                chatlog.setNickname(model.getFrom().getName());
                chatlog.setChatcontent(model.getContent());
                chatlog.setIcourl(model.getFrom().getAvatar());
                list.add(chatlog);
            }
        }

        if (adapter != null) {
            messageHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (scrollVeiw.isAtBottom()) {
                        adapter.setMessages(list);
                        scrollVeiw.removeCallbacks(scrollToBottomRunnable);
                        scrollVeiw.postDelayed(scrollToBottomRunnable, 150);
                    } else {
                        adapter.setMessages(list);
                    }
                }
            });
        }
    }


    /**
     * Subscriber for chat changes; it always feeds the shared chatAdapter.
     */
    private void onChatMessages(List<IMessageModel> it) throws Exception {
        deliverChatMessages(chatAdapter, it, true);
    }

    /**
     * Runs after the server has accepted a message. Adds the user's own message to the list with
     * the current nickname and the account icon, then scrolls the outer view to the bottom 150 ms
     * later.
     */
    public final void sendChatMessage(final String msg) {
        final Chatlog chatlog = new Chatlog();
        chatlog.setChatcontent(msg);
        chatlog.setNickname(nickname);
        chatlog.setIcourl(App.loadAccount(context).getIcon());
        if (chatAdapter != null) {
            messageHandler.post(new Runnable() {
                @Override
                public void run() {
                    chatAdapter.addMessage(chatlog);
                    scrollVeiw.removeCallbacks(scrollToBottomRunnable);
                    scrollVeiw.postDelayed(scrollToBottomRunnable, 150);
                }
            });
        }
    }

    /**
     * A non-cancelable notice. Its bottom row is hidden, so only the acknowledge button is
     * visible, and that button closes the dialog and finishes the activity.
     */
    public final void showOverdueDialog(String msg) {
        final View view = View.inflate(context, R.layout.dialog_overdue_tip, null);
        final CustomDialog dialog = new CustomDialog(context, 0, 0, view, R.style.MyDialogStyle);
        TextView overdueIknow = (TextView) view.findViewById(R.id.id_i_know);
        LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.id_ll_bottom);
        overdueIknow.setVisibility(View.VISIBLE);
        linearLayout.setVisibility(View.GONE);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
        TextView text = (TextView) view.findViewById(R.id.id_tv_content);
        text.setText(msg);
        overdueIknow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
        // 确定
        view.findViewById(R.id.id_tv_commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // 取消
        view.findViewById(R.id.id_tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * 音量键调节媒体音量
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The volume keys change the music stream, show the system volume UI and play a feedback
        // sound, and the event is consumed. Other keys go to the default handling.
        AudioManager audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER,
                    AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
                return true;
            case KeyEvent.KEYCODE_VOLUME_UP:
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE,
                    AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Keeps the screen on, sets the SDK host prefix, and makes the default bitmap height equal to
     * its width before anything else runs. Without a network it stops after showing the alert;
     * otherwise it reads the intent and fetches the nickname, which leads to initViews.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_appointment_live_bjy);
        LiveSDK.customEnvironmentPrefix = getString(R.string.BJYhost);
        LPConstants.DEFAULT_BITMAP_HEIGHT = LPConstants.DEFAULT_BITMAP_WIDTH;
        if (!this.ensureNetwork()) {
            return;
        }
        readIntentExtras();
        fetchUserNickname();
    }

    /**
     * An empty nickname asks the user to set one: the set button opens the editor for request 111,
     * and cancel continues with the account nickname through loadUserInfoThenInit. A non-empty
     * nickname goes straight to initViews. A returned icon is saved to the account.
     */
    public final void fetchUserNickname() {
        final String url = App.baseUrl + "/live/getnickname_v2";
        final HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid", App.loadAccount(context).getUid());
        VolleyHttpUtil.sendPostRequest(context, className, url, "【直播】聊天室_获取昵称和头像", params,
            new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        int errcode = jsonObject.optInt("errcode");
                        // A non-zero errcode or a network error shows a message; the page stays
                        // without views.
                        if (errcode == 0) {
                            nickname = jsonObject.optString("nickName");
                            if (!TextUtils.isEmpty("" + jsonObject.optString("icon"))) {
                                App.loadAccount(context).setIcon("" + jsonObject.optString("icon"));
                            }
                            if (TextUtils.isEmpty(nickname)) {
                                showTwoButtonAlert("温馨提示", "请先设置您的昵称~", "立即设置", new ButtonCallback() {
                                    @Override
                                    public void onButtonClick(int which, View view) {
                                        Intent intent = new Intent(context, ModifyNicknameActivity.class);
                                        intent.putExtra("title", "编辑昵称");
                                        startActivityForResult(intent, 111);
                                    }
                                }, "取消", new ButtonCallback() {
                                    @Override
                                    public void onButtonClick(int which, View view) {
                                        loadUserInfoThenInit();
                                    }
                                });
                            } else {
                                initViews();
                            }
                        } else {
                            CustomToast.makeToast(context, jsonObject.optString("errmsg"), Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(context, R.string.network_error, Toast.LENGTH_SHORT).show();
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
     * Returns true when a network is available. Otherwise it shows an alert, whose confirm button
     * opens the system settings and whose cancel button finishes the activity, and returns false.
     */
    public final boolean ensureNetwork() {
        if (NetworkUtils2.isNetworkAvailable(this)) {
            return true;
        }
        showTwoButtonAlert(getString(R.string.app_alert), getString(R.string.app_no_network), getString(R.string.app_confirm), new ButtonCallback() {
            @Override
            public void onButtonClick(int which, View view) {
                Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
                BJYPseudoLiveActivity.this.startActivity(intent);
            }
        }, getString(R.string.app_cancel), new ButtonCallback() {
            @Override
            public void onButtonClick(int which, View view) {
                BJYPseudoLiveActivity.this.finish();
            }
        });
        return false;
    }

    /**
     * Tears down in this order: the room, the logger timer, every pending handler message and
     * runnable (which stops the chat pin loop, the countdown loop and the 1010 resync), the PPT
     * view, the chat subscription, and the carousel scheduler.
     */
    @Override
    public void onDestroy() {
        quitRooms();
        if (chatRoomHelper != null) {
            chatRoomHelper.cancelTimer();
        }
        if (messageHandler != null) {
            messageHandler.removeCallbacksAndMessages(null);
        }
        if (pptView != null) {
            pptView.destroy();
        }
        LPRxUtils.dispose(chatSubscription);
        if (redEnvelopeScheduler != null) {
            redEnvelopeScheduler.shutdownNow();
        }
        super.onDestroy();
    }

    /**
     * While paused, openDrawPage does nothing; onResume clears the flag.
     */
    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    /**
     * Re-enables the logger, reloads the carousel when either stored flag is set and clears that
     * flag, and requests the prize list again when showdrawlist is 1 to 3. Unless the live has
     * already ended, it then either shows the ended dialog or restarts the 5 s resync.
     */
    @Override
    public void onResume() {
        super.onResume();
        paused = false;
        if (chatRoomHelper != null && !chatRoomHelper.getEnabled()) {
            chatRoomHelper.setEnabled(true);
        }
        PrefsStore sharedPreferences = new PrefsStore(context, null, Context.MODE_PRIVATE);
        if (sharedPreferences.getBoolean("redenvelopestate", false)) {
            fetchAdvertising();
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("redenvelopestate", false);
            editor.apply();
        }
        if (sharedPreferences.getBoolean("redopenstate", false)) {
            fetchAdvertising();
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("redopenstate", false);
            editor.apply();
        }
        // fetchPrizeList writes showdrawlist back to 0 in these modes when it finds prizes, so
        // each stored request causes one refresh.
        drawListFlag = sharedPreferences.getInt("showdrawlist", 0);
        if (drawListFlag == 1 || drawListFlag == 2 || drawListFlag == 3) {
            messageHandler.sendEmptyMessage(101);
        }
        // 如果直播结束，则不再判断时间差
        if (!liveEnded) {
            if (System.currentTimeMillis() - endTime >= 0) {
                // 表示直播已结束
                showOverdueDialog("直播已结束");
                liveEnded = true;
            } else {
                if (null != messageHandler) {
                    // Pending 1010 messages are removed first, so resuming several times still
                    // leaves a single resync loop.
                    messageHandler.removeMessages(1010);
                    messageHandler.sendEmptyMessageDelayed(1010, 5000);
                }
            }
        }
    }

    /**
     * Handles this activity's own handler codes after the base class has seen the message. Codes 6
     * and 1000 show the message text, then close every activity and kill the process. A code with
     * no case here does the same without a message, so every new code sent to this handler needs
     * its own case.
     */
    @Override
    public void handleOtherMessage(Message msg) {
        super.handleOtherMessage(msg);

        switch (msg.what) {
            case 6:
                // 显示错误并退出应用
                showErrorMessage(String.valueOf(msg.obj));
                App.finishAllActivities();
                AppKiller.killApp();
                break;
            case 12:
                setupRedEnvelopeList();
                // Only a non-empty list shows the carousel, hides the invite text and starts the
                // countdown loop after 1 s. An empty list shows the invite text instead.
                if (couponList.size() > 0) {
                    redEnvelopeLayout.setVisibility(View.VISIBLE);
                    inviteFriendsText.setVisibility(View.GONE);
                    messageHandler.postDelayed(redEnvelopeRunnable, 1000);
                } else {
                    redEnvelopeLayout.setVisibility(View.GONE);
                    inviteFriendsText.setVisibility(View.VISIBLE);
                }
                break;
            case 101:
                // 抽奖活动
                fetchPrizeList();
                break;
            case 1000:
                // 显示错误并退出应用
                showErrorMessage(String.valueOf(msg.obj));
                App.finishAllActivities();
                AppKiller.killApp();
                break;
            case 1009:
                // 销毁页面
                finish();
                break;
            case 1010:
                // 纠正时间差
                if (player != null) {
                    // A latencyMillis of 0 means the logger has not replied yet, so responseTime
                    // is kept. Otherwise a gap above 10 s replaces it. Example: responseTime 5000
                    // and latencyMillis -8000 differ by 13000, so responseTime becomes -8000; a
                    // 2000 ms gap keeps 5000.
                    if (latencyMillis != 0) {
                        long re = responseTime - latencyMillis;
                        if (re < 0) {
                            re = -re;
                        }
                        if (re > 1000 * 10) {
                            // 与服务器时间差相差大于10s，重置时间差
                            responseTime = latencyMillis;
                        }
                    }

                    // 当前时间 - 时间差 - 直播开始时间 与视频当前位置的差值
                    long value = System.currentTimeMillis() - responseTime - startTime - player.getCurrentPosition() * 1000;
                    // value is the gap in milliseconds between the expected position and the
                    // player's position. Example: an expected 125000 ms with the player at 118 s
                    // gives 7000.
                    if (value < 0) {
                        value = -value;
                    }
                    // 时间差大于5s，强制更新视频播放位置
                    if (value > 1000 * 5 && System.currentTimeMillis() - responseTime - startTime > 0 && player.getDuration() > 0 && System.currentTimeMillis() - responseTime - startTime < player.getDuration() * 1000) {
                        // Seeks only when the gap exceeds 5 s and the expected position lies
                        // strictly inside the recording. With a 3600 s video, a 7000 ms gap at 125
                        // s seeks to 125; an expected position of 3700 s is left alone.
                        player.seek((int) ((System.currentTimeMillis() - responseTime - startTime) / 1000));
                    }
                }
                // Reschedules itself every 5 s; onResume and onDestroy remove pending copies.
                messageHandler.sendEmptyMessageDelayed(1010, 5 * 1000);
                break;
            default:
                App.finishAllActivities();
                AppKiller.killApp();
                break;
        }
    }


}
