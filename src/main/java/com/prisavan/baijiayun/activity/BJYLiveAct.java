/*
 * Runs a live-class screen built on a live-room SDK: onCreate parses the launch JSON and intent
 * extras, and the server then supplies a nickname and an entry sign. A countdown driven by handler
 * message 0 waits for the start time, after which refreshLiveState enters the room. Once the
 * launch succeeds, the first active user of type 1 or 2 gets a PPT view and a video view, and the
 * media controller callbacks later move these between three frames for full-screen and swap modes.
 * Incoming chat is routed by sender id into the shared ChatListAdapter, while JSON control
 * messages can open coupon, deposit and lucky-draw screens or reload the red-envelope panel. The
 * messageHandler carries the countdown ticks, the red-envelope timer, the prize-list refresh and
 * several exit codes, and network callbacks and SDK error -11 quit and re-enter the room, reusing
 * the saved sign when one exists.
 */
package com.prisavan.baijiayun.activity;

import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.PagerSnapHelper;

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
import com.prisavan.bean.Chatlog;
import com.prisavan.bean.DrawDetailBean;
import com.prisavan.bean.HomeSelectCourse;
import com.prisavan.bean.LiveParametersV2;
import com.prisavan.bean.MyPrizeBean;
import com.prisavan.bean.RedCouponDetail;
import com.prisavan.bean.RedEnvelopeCouponList;
import com.prisavan.bean.SingleDepositBean;
import com.prisavan.view.EmojiconTextView;
import com.prisavan.tools.mScroller.MyScrollviewOther;
import com.prisavan.view.MyListView;
import com.prisavan.view.RecyclerViewLinearLayoutManager;
import com.google.gson.Gson;

import cn.talnono.R;

import java.io.File;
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

import functional.ThrowingConsumer;

import org.json.JSONException;
import org.json.JSONObject;

import io.reactivex.android.schedulers.AndroidSchedulers;
import app.util.AppKiller;
import app.util.AppLog;
import app.util.ClickThrottle;
import app.util.CountdownTimer;
import app.util.DebouncedClickListener;
import app.util.EmptyUtils;
import app.util.FileUtils;
import app.util.NetworkUtils2;
import app.util.PrefsStore;
import app.util.RecyclerViewPositions;
import app.util.StudyLogger;
import app.util.VolleyHttpUtil;

import app.config.AppConfigs;

import app.network.NetworkChangeReceiver;
import app.ui.BaseDialog.ButtonCallback;
import app.ui.CustomToast;
import app.ui.PrizeListDialog;

import app.adapter.RedEnvelopeAdapter;

import chat.list.ChatListAdapter;

import com.bumptech.glide.Glide;

/**
 * 描述：百家云直播
 */

public class BJYLiveAct extends BaseApiActivity
        implements View.OnClickListener, LPLaunchListener, OnLiveRoomListener,
        BJYLiveMediaController.OnScaleChangeListener, BJYLiveMediaController.OnPPPTandVideoListener,
        BJYLiveMediaController.ShareInfoProvider, NetworkChangeReceiver.NetworkListener {

    /**
     * Set by the chat list's scroll listener in initViews: true only while the last row is on
     * screen and the list has rows. Being static, the value is shared by every instance of this
     * activity.
     */
    public static boolean autoScroll = true;
    public LiveRoom liveRoom;
    public TextView titleTv;
    public LPPlayer player;
    public LPVideoView videoView;
    public PPTView pptView;
    public ImageView teacherHeadImage, coverImage;
    public View statusView, bottomLayout, topLayout, smallWindowLayout;
    public FrameLayout pptFrame, fullscreenFrame, videoFrame;
    public LiveParametersV2 liveParameters;
    public LiveParametersV2.ParametersBean parametersBean;
    public MyListView chatList;
    public MyScrollviewOther chatScrollView;
    public TextView chatInput, sendTv;
    public TextView changeWindowTv;
    public ImageView backImage;
    public String courseId, courseName;
    /**
     * living turns true in refreshLiveState when the start time is reached and is handed to the
     * media controller; onNetworkChanged only reconnects or warns while it is true. messageFlag is
     * written only by handler message 4886.
     */
    public boolean living = false, initialized = true, messageFlag = false;
    /**
     * Width part of the top area's aspect ratio; adjustVideoSize sets the height to screen width ×
     * 180 / 320, a 16:9 box.
     */
    public int videoWidthRatio = 320;
    public int videoHeightRatio = 180;
    /**
     * The small window's width is its height × 4 / 3, computed in adjustVideoSize.
     */
    public int smallWindowWidthRatio = 4;
    public int smallWindowHeightRatio = 3;
    /**
     * startDate is parsed once from the start time. remainingMillis is its distance from now in
     * milliseconds and is negative once the start has passed; refreshLiveState treats anything at
     * or below 1000 as started.
     */
    public Date startDate = null;
    public long remainingMillis;
    /**
     * sign stays null until /live/bjySign answers with errcode 0, and every re-entry path checks
     * it to choose between entering directly and fetching it first. nickname may later be
     * overwritten by the server or by the account fallback.
     */
    public String sign, channelNumber, nickname;
    public LPConstants.LPUserType userType = LPConstants.LPUserType.Student;
    /**
     * User id whose stream initVideo plays; set from the active-users list or from a media-publish
     * event.
     */
    public String speakerId = "";
    /**
     * Set true in onCreate when a network is present and again after each reconnect, so
     * onNetworkChanged does not re-enter twice for one outage. onLaunchError with code -1 is the
     * only place in this class that clears it.
     */
    public boolean reconnecting = false;
    /**
     * speakCount limits initVideo to the first speaker event, so the views are built only once.
     * speakState is 1 once a speaker is known, which makes later media-publish events return
     * early, and it goes back to 0 when the class ends.
     */
    public int speakCount = 0, speakState = 0;
    /**
     * Filled by loadRoomParams and read by handler message 8, which picks the dialog from the
     * code.
     */
    public int errorCode;
    /**
     * module comes from the intent: both heartbeat tasks skip reporting when it is empty, "25"
     * skips the CountdownTimer, and "26" selects the longer share data.
     */
    public String errorMessage, module;
    /**
     * When true, onCreate starts a StudyLogger on statusTask before the class begins.
     */
    public boolean isLivePreview;
    /**
     * Text returned by ChatLiveActivity for request 11; the send button posts this value, while
     * chatInput only displays it.
     */
    public String chatMessage;
    public PrefsStore emojiPrefs;
    public ChatListAdapter chatAdapter;
    public BJYLiveMediaController mediaController;
    /**
     * Passed to StudyLogger.startTimer once the class is live. It reports watching only when both
     * the channel number and module are non-empty, since both go into the report.
     */
    public TimerTask heartbeatTask = new TimerTask() {
        @Override
        public void run() {
            if (!TextUtils.isEmpty(channelNumber) && !TextUtils.isEmpty(module)) {
                liveRoomManager.reportWatchLive(channelNumber, module);
            }
        }
    };
    /**
     * Feedback entry inside ChatMenuPopup, assigned when the popup is first built.
     */
    public TextView chatNoticeTv;
    public RelativeLayout titleLayout;
    /**
     * Created in onCreate with statusTask for previews, then replaced in refreshLiveState by one
     * running heartbeatTask. onResume re-enables it and onDestroy cancels its timer.
     */
    public StudyLogger liveRoomManager;
    public String kejian;
    public HomeSelectCourse.CourseListBean courseInfo;
    /**
     * closeChatTv is in the main layout and exists once initViews has run. chatToggleTv lives in
     * the popup and stays null until the popup is first shown, which is why the toggle code checks
     * it.
     */
    public TextView closeChatTv, chatToggleTv;
    public ChatMenuPopup chatMenuPopup;
    /**
     * Started in parseIntent for every module except "25" and cancelled in onDestroy.
     */
    public CountdownTimer liveHelper;
    /**
     * Registered in initLiveSdk with this activity as listener, so connectivity changes arrive in
     * onNetworkChanged; releaseLiveSdk unregisters it.
     */
    public NetworkChangeReceiver loadingHelper;
    /**
     * Runs on the preview StudyLogger started in onCreate and reports the preview, with the same
     * empty-value guard as heartbeatTask.
     */
    public TimerTask statusTask = new TimerTask() {
        @Override
        public void run() {
            if (!TextUtils.isEmpty(channelNumber) && !TextUtils.isEmpty(module)) {
                liveRoomManager.reportLivePreview(channelNumber, module);
            }
        }
    };
    public LinearLayout redEnvelopeLayout;
    public RecyclerView redEnvelopeRecycler;
    public RedEnvelopeAdapter redEnvelopeAdapter;
    /**
     * Backing list shared with RedEnvelopeAdapter. handleAdvertising rebuilds it in place and
     * redEnvelopeRunnable removes expired coupons from it, so the adapter sees both changes after
     * notifyDataSetChanged. handleAdvertising sets redType 1 for a coupon, 2 for an activity and 3
     * for a draw.
     */
    public ArrayList<RedEnvelopeCouponList> redEnvelopeList = new ArrayList<>();
    /**
     * Sent as the "type" parameter of the advertising request; an empty value leaves the parameter
     * out.
     */
    public String adType = "0";
    /**
     * True between onPause and onResume; socket-triggered popups and openDrawActivity do nothing
     * while it is set.
     */
    public boolean paused = false;
    public DrawDetailBean drawDetail;
    /**
     * One local image path per prize, filled with the default image first and replaced slot by
     * slot as downloads succeed. imageLoadCount counts finished downloads, both successes and
     * failures.
     */
    public List<String> drawImagePaths = new ArrayList<>();
    public int imageLoadCount = 0;
    /**
     * Chooses what handlePrizeList does. Tapping the prize entry sets 1, which shows the dialog;
     * onResume also loads the value from the "showdrawlist" preference.
     */
    public int drawType = 0;
    public MyPrizeBean prizeBean;
    public PrizeListDialog drawDialog;
    public View prizeEntryView;
    /**
     * Single-thread scheduler that pages the red-envelope list; created once in
     * initRedEnvelopeList and shut down in onDestroy.
     */
    private ScheduledExecutorService redEnvelopeScroller;
    /**
     * Reset in startDraw and set by openDrawActivityOnce, so the download path and the 3000 ms
     * timeout together open the draw screen at most once per round.
     */
    private boolean drawOpened = false;
    /**
     * Once a second, refreshes the countdown shown by each visible red-envelope item and drops a
     * normal coupon whose countdown has reached "00:00:00".
     */
    public Runnable redEnvelopeRunnable = new Runnable() {
        @Override
        public void run() {
            int firstVisibleItem = RecyclerViewPositions.of(redEnvelopeRecycler).findFirstVisiblePosition();
            int lastVisibleItem = RecyclerViewPositions.of(redEnvelopeRecycler).findLastVisiblePosition();
            if (lastVisibleItem >= 0 && !redEnvelopeList.isEmpty()) {
                // i - firstVisibleItem turns an adapter position into a child index; for example,
                // visible positions 3 to 4 map to children 0 and 1.
                for (int i = firstVisibleItem; i <= lastVisibleItem; i++) {
                    View firstVisibleView = redEnvelopeRecycler.getChildAt(i - firstVisibleItem);
                    if (firstVisibleView != null) {
                        redEnvelopeAdapter.updateTimer(i, (RedEnvelopeAdapter.RedEnvelopeViewHolder) firstVisibleView.getTag());
                        // Guards the modulo below against division by zero after an earlier
                        // removal emptied the list.
                        if (redEnvelopeList.isEmpty()) {
                            break;
                        }
                        // Positions are reduced modulo the list size, so a position past the end
                        // wraps; with 3 items, position 4 reads item 1.
                        RedEnvelopeCouponList redEnvelopeCouponBean = redEnvelopeList.get(i % redEnvelopeList.size());
                        if (redEnvelopeCouponBean.getRedType() == 1 && TextUtils.equals("00:00:00", redEnvelopeCouponBean.getTimerHintDate())) {
                            // At most one item is removed per tick, and the loop stops because the
                            // position-to-child mapping is stale once the list changes.
                            redEnvelopeList.remove(i % redEnvelopeList.size());
                            redEnvelopeAdapter.notifyDataSetChanged();
                            break;
                        }
                    }
                }
            }
            // Reposts itself every 1000 ms with no stop condition here. handleAdvertising removes
            // it before each rebuild, and message 12 starts it again.
            messageHandler.postDelayed(this, 1000);
        }
    };
    /**
     * When true, incoming user, teacher, admin and notice messages are dropped; both toggles clear
     * the adapter when switching it on.
     */
    public boolean chatClosed = false;
    /**
     * Scrolls the chat container to the bottom. Callers remove it before posting with a 150 ms
     * delay, so a burst of messages results in one scroll after the last one.
     */
    public Runnable scrollToBottomTask = new Runnable() {
        @Override
        public void run() {
            chatScrollView.fullScroll(ScrollView.FOCUS_DOWN);
            chatScrollView.afterFullScroll();
        }
    };
    public String liveTitle;

    /**
     * Dispatches the handler codes used across this class: 0 drives the countdown or room entry,
     * 1009 closes the screen three seconds after the class ends, 8 reports a loadRoomParams error,
     * 12 shows or hides the red-envelope panel, and 101 reloads the prize list. Codes 6 and 1000
     * show the text in msg.obj and then exit the whole app, and 4886 stores a boolean from
     * msg.obj. Any code not listed also finishes every activity and kills the app, after the base
     * handler has seen it.
     */
    @Override
    public void handleOtherMessage(Message msg) {
        super.handleOtherMessage(msg);
        switch (msg.what) {
            case 0:
                refreshLiveState();
                break;
            case 1009:
                finish();
                break;
            case 8:
                // 40003 offers a purchase and 40004 an upgrade, and both dialogs' buttons only
                // close them. Any other code shows errorMessage as is.
                if (errorCode == 40003) {
                    showTwoButtonAlert("提示", errorMessage, "立即购买", new ButtonCallback() {
                        @Override
                        public void onButtonClick(int id, View view) {

                        }
                    }, "暂不购买", new ButtonCallback() {
                        @Override
                        public void onButtonClick(int id, View view) {

                        }
                    });
                } else if (errorCode == 40004) {
                    showTwoButtonAlert("提示", errorMessage, "立即升级", new ButtonCallback() {
                        @Override
                        public void onButtonClick(int id, View view) {

                        }
                    }, "暂不升级", new ButtonCallback() {
                        @Override
                        public void onButtonClick(int id, View view) {

                        }
                    });
                } else {
                    showErrorMessage(errorMessage);
                }
                break;
            case 6:
                showErrorMessage(String.valueOf(msg.obj));
                App.finishAllActivities();
                AppKiller.killApp();
                break;
            case 4886:
                messageFlag = (boolean) msg.obj;
                break;
            case 1000:
                showErrorMessage(String.valueOf(msg.obj));
                App.finishAllActivities();
                AppKiller.killApp();
                break;
            case 12:
                //显示红包
                initRedEnvelopeList();
                // A non-empty list replaces the close-chat button with the panel and starts the
                // one-second refresh after a one-second delay; an empty list swaps them back.
                if (redEnvelopeList.size() > 0) {
                    redEnvelopeLayout.setVisibility(View.VISIBLE);
                    closeChatTv.setVisibility(View.GONE);
                    messageHandler.postDelayed(redEnvelopeRunnable, 1000);
                } else {
                    redEnvelopeLayout.setVisibility(View.GONE);
                    closeChatTv.setVisibility(View.VISIBLE);
                }

                break;
            case 101:
                loadPrizeList();
                break;
            default:
                App.finishAllActivities();
                AppKiller.killApp();
                break;
        }
    }

    /**
     * Called through message 0. With more than 1000 ms left it hands off to updateCountdown, which
     * posts message 0 again a second later. Otherwise it enters the room (fetching the sign first
     * if needed), marks the class live and swaps the StudyLogger. For example, 1500 ms left takes
     * the countdown path, while 800 ms or a negative value enters the room.
     */
    public final void refreshLiveState() {
        // Nothing happens when the launch extra was missing, since liveParameters then stays null.
        if (liveParameters != null) {
            if (remainingMillis > 1000) {
                living = false;
                updateCountdown();
            } else {
                // 直播开始后进入房间（如尚未获取到sign则先请求sign）
                if (sign != null) {
                    enterRoomWithParams();
                } else {
                    loadBjySign();
                }
                living = true;
                mediaController.setTitle(liveParameters.getTitle());
                // 为直播控制组件设置直播状态:正在直播
                mediaController.setLiving(living);
                // The old logger, possibly running the preview's statusTask, is cancelled before a
                // new one starts heartbeatTask, so only one report timer runs after the class
                // starts.
                if (liveRoomManager != null) {
                    liveRoomManager.cancelTimer();
                    liveRoomManager = null;
                }
                if (liveRoomManager == null) {
                    liveRoomManager = new StudyLogger(this);
                    liveRoomManager.setEnabled(true);
                    liveRoomManager.setCourse(courseInfo);
                    liveRoomManager.startTimer(heartbeatTask);
                }
            }
        }
    }

    /**
     * The receiver gets the application context. If construction throws, the error is printed and
     * loadingHelper stays null, which releaseLiveSdk tolerates.
     */
    public final void initLiveSdk() {
        try {
            loadingHelper = new NetworkChangeReceiver(this.getApplicationContext(), this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A teacher account ends the class before leaving, while every other user only quits the room.
     * Called from onDestroy.
     */
    public final void exitLiveRoom() {
        if (liveRoom != null && liveRoom.getCurrentUser() != null
                && liveRoom.getCurrentUser().getType() == LPConstants.LPUserType.Teacher) {
            liveRoom.requestClassEnd();
        }
        if (liveRoom != null) {
            liveRoom.quitRoom();
        }
    }

    /**
     * Posts the chat line to the server's chat log instead of sending it through the SDK, and adds
     * it locally only on errcode 0. The receive handler drops SDK messages from the user's own
     * bjy_uid, so this local copy is the only display of the user's own line.
     */
    public void sendChatMessage(final String message) {
        showDialogWithMessage("   ", true);
        HashMap<String, String> params = new HashMap<>();
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("uid", App.loadAccount(context).getUid());
        params.put("channelnumber", channelNumber);
        params.put("nickname", nickname);
        try {
            // The content is URL-encoded as UTF-8 before it goes into the form; if encoding
            // throws, the field is left out.
            params.put("chatcontent", URLEncoder.encode(message, "utf-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        params.put("bjy_uid", parametersBean.getBjy_uid());
        params.put("livesource", "3");
        VolleyHttpUtil.sendPostRequest(
                context,
                className,
                App.serverUrl + "/live/addchatlog",
                "【直播】直播添加聊天记录",
                params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String arg0) {
                        // Both callbacks close the loading dialog opened at the start, and
                        // failures are then reported with a toast.
                        dismissDialogs();
                        try {
                            JSONObject jsonObject = new JSONObject(arg0);
                            int code = jsonObject.optInt("errcode");
                            String msg = jsonObject.optString("errmsg");
                            if (code == 0) {
                                addLocalChat(message);
                            } else {
                                CustomToast.makeToast(context, msg,
                                        Toast.LENGTH_LONG).show();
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
     * Fetches the sign needed to enter the room. On success, it builds the views, loads ads and
     * prizes, and initViews sends message 0, which then enters the room. A request error shows
     * the network error.
     */
    public final void loadBjySign() {
        HashMap map = new HashMap<>();
        map.put("roomId", parametersBean.getRoom_id());
        map.put("userNumber", parametersBean.getBjy_uid());
        map.put("userName", nickname);
        // The SDK user type is sent as its numeric code; userType starts as Student.
        map.put("userType", String.valueOf(userType.getType()));
        map.put("userAvatar", App.loadAccount(context).getIcon());
        VolleyHttpUtil.sendPostRequest(context, className,
                App.serverUrl + "/live/bjySign",
                "【直播】获取百家云签名token",
                map, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int code = jsonObject.optInt("errcode");
                            // A non-zero errcode leaves sign null and shows no message; views, ads
                            // and prizes are then not loaded.
                            if (code == 0) {
                                sign = jsonObject.optString("sign");
                                initViews();
                                // Ads and prizes are requested only after initViews, because their
                                // handlers use the red-envelope views and prize entry that
                                // initViews binds.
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
                        Toast.makeText(context, R.string.network_error, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Fallback used when the server gives no nickname: takes the account nickname, or "考友"
     * followed by the uid when that is empty too, then requests the sign. Reached from the
     * prompt's cancel button and from a successful nickname edit.
     */
    public final void loadNickname() {
        nickname = App.loadAccount(context).getNickname();
        if (TextUtils.isEmpty(nickname)) {
            nickname = "考友" + App.loadAccount(context).getUid();
        }
        loadBjySign();
    }

    /**
     * The start time has minute precision and is read in the device's default time zone. For
     * example, a start 90 s away gives about 90000 ms, and a start already passed gives a negative
     * value, which refreshLiveState treats as started.
     */
    public final void parseStartTime() {
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            startDate = dateFormat.parse(liveParameters.getStarttime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        remainingMillis = startDate.getTime() - System.currentTimeMillis();
    }

    /**
     * Must run after liveParameters is set, since it reads the room parameters and title from it.
     * Without a courseId the selected category's first course is used; otherwise a course bean is
     * built with the given id, and the given name or "直播聊天室" as its title.
     */
    public final void parseIntent(Intent intent) {
        isLivePreview = intent.getBooleanExtra("isLivePreview", false);
        parametersBean = liveParameters.getParameters();
        courseId = intent.getStringExtra("courseId");
        courseName = intent.getStringExtra("courseName");
        if (TextUtils.isEmpty(courseId)) {
            courseInfo = App.loadSelectedCategory().firstCourse;
        } else {
            courseInfo = new HomeSelectCourse.CourseListBean();
            courseInfo.setId(courseId);
            if (TextUtils.isEmpty(courseName)) {
                courseInfo.setTitle("直播聊天室");
            } else {
                courseInfo.setTitle(courseName);
            }
        }
        kejian = liveParameters.getKejian();
        liveTitle = liveParameters.getTitle();
        module = intent.getStringExtra("module");
        // Module "25" runs no CountdownTimer, so the null check in onDestroy skips cancelling it.
        if (!"25".equals(module)) {
            liveHelper = new CountdownTimer(this, module, courseInfo);
            liveHelper.start();
        }
        channelNumber = intent.getStringExtra("channelnumber");
    }

    /**
     * Builds the PPT and video views for the first speaker and hands the player to the media
     * controller. It needs liveRoom and player from onLaunchSuccess and the frames bound by
     * initViews, and speakCount keeps it from running twice.
     */
    public final void initVideo() {
        pptView = new PPTView(context);
        pptView.attachLiveRoom(liveRoom);
        // PPT animation is on only when the partner config's disable flag is 0.
        pptView.setAnimPPTEnable(liveRoom.getPartnerConfig().PPTAnimationDisable == 0);
        videoView = (LPVideoView) findViewById(R.id.playerView_bjy);
        videoView.setViewType(LPConstants.LPVideoViewType.SURFACE_VIEW);
        videoView.setMixModeAspectRatio(LPConstants.LPAspectRatio.Fill);
        videoFrame.removeAllViews();
        pptFrame.addView(pptView);
        videoFrame.addView(videoView);
        // 根据老师id播放其流
        player.playVideo(speakerId, videoView);
        mediaController.setPlayer(player);
        mediaController.setOnScaleChangeListener(this);
        mediaController.setOnPPPTandVideoListener(this);
        mediaController.setShareListener(this);
        mediaController.setParentLayout(topLayout);
        // The cover is hidden once a stream is attached; onLaunchSuccess shows it for students
        // until then.
        coverImage.setVisibility(View.GONE);
    }

    /**
     * Binds the main layout, sets up the chat list and its adapter, and sizes the video area. It
     * then sends message 0 so refreshLiveState can count down or enter the room. Called from
     * loadBjySign after a sign arrives; the handlers for ads, prizes and red envelopes rely on the
     * views it binds.
     */
    public final void initViews() {
        prizeEntryView = findViewById(R.id.my_liwu_layout);
        prizeEntryView.setOnClickListener(this);
        coverImage = (ImageView) findViewById(R.id.id_image_cover);
        teacherHeadImage = findViewById(R.id.id_image_teach_head);
        // The cover starts hidden and is loaded from the course cover URL; onLaunchSuccess makes
        // it visible for non-teachers.
        coverImage.setVisibility(View.GONE);
        teacherHeadImage.setVisibility(View.VISIBLE);
        Glide.with(this)
                .load(liveParameters.getKejiancover())
                .into(coverImage);
        statusView = findViewById(R.id.appstatus);
        bottomLayout = findViewById(R.id.bottomlayout);
        topLayout = findViewById(R.id.toplayout);
        smallWindowLayout = findViewById(R.id.id_rl_smell_window);
        backImage = (ImageView) findViewById(R.id.image_back);
        backImage.setOnClickListener(this);
        titleLayout = (RelativeLayout) findViewById(R.id.id_tv_title);
        titleTv = (TextView) findViewById(R.id.tv_title);
        titleTv.setText(liveTitle);
        pptFrame = (FrameLayout) findViewById(R.id.pptframelayout);
        fullscreenFrame = (FrameLayout) findViewById(R.id.fullscreenframelayout);
        videoFrame = (FrameLayout) findViewById(R.id.videoframelayout);
        changeWindowTv = (TextView) findViewById(R.id.id_tv_change_window);
        closeChatTv = (TextView) findViewById(R.id.close_chat_layout);
        closeChatTv.setOnClickListener(this);
        chatList = (MyListView) findViewById(R.id.id_chat_container);
        chatScrollView = (MyScrollviewOther) findViewById(R.id.id_scroll);
        chatScrollView.setOnClickListener(this);
        mediaController = (BJYLiveMediaController) findViewById(R.id.videocontroller);
        mediaController.hideShareButton();
        mediaController.setVideoCover(liveParameters.getKejiancover());
        mediaController.setVisibility(View.VISIBLE);
        EmojiconTextView emptyText = (EmojiconTextView) findViewById(R.id.listView_act_chat_room_emtpy);
        emptyText.setText("聊天室暂无消息" + AppConfigs.EMOJI_LIST[5].getEmoji());
        chatList.setEmptyView(emptyText);
        chatList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // True only when the last row is visible. For example, first 10 + visible 5 =
                // total 15 sets it, while a total of 20 clears it; an empty list always clears it.
                if (firstVisibleItem + visibleItemCount == totalItemCount
                        && totalItemCount > 0) {
                    autoScroll = true;
                } else {
                    autoScroll = false;
                }
            }
        });
        // Forwards the list's pressed state to the outer scroll view through setIsDown.
        chatList.setDownListener(new MyListView.OnTouchStateListener() {
            @Override
            public void onPressChanged(boolean isPressed) {
                chatScrollView.setIsDown(isPressed);
            }
        });
        emojiPrefs = new PrefsStore(context, "RECENT_EMOJI", Context.MODE_PRIVATE);
        chatAdapter = new ChatListAdapter(context);
        // Whether emoji use the system default is read from the "RECENT_EMOJI" preferences,
        // defaulting to false.
        chatAdapter.setUseSystemDefault(emojiPrefs.getBoolean("useSystemDefault", false));
        chatList.setAdapter(chatAdapter);
        if (chatAdapter != null) {
            chatAdapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    super.onChanged();
                    AppLog.warn(className, "registerDataSetObserver onChanged");
                    // Every data change jumps the list to its last row.
                    chatList.setSelection(chatAdapter.getCount() - 1);
                }
            });
        }

        chatInput = (TextView) findViewById(R.id.tvChat);
        chatInput.setOnClickListener(this);
        sendTv = (TextView) findViewById(R.id.tv_send);
        changeWindowTv.setOnClickListener(this);
        sendTv.setOnClickListener(this);
        // Must run after topLayout and smallWindowLayout are bound above.
        adjustVideoSize();
        // Starts the countdown or room entry through handleOtherMessage.
        messageHandler.sendEmptyMessage(0);
        // These two views are needed by message 12 and redEnvelopeRunnable; loadBjySign requests
        // ads only after initViews returns.
        redEnvelopeLayout = (LinearLayout) findViewById(R.id.layout_red_envelope);
        redEnvelopeRecycler = (RecyclerView) findViewById(R.id.red_recylelerview);
    }

    /**
     * Sizes the top area from the screen width and the small window from its own height. For
     * example, a 1080 px wide screen gives 1080 × 180 / 320 = 607 px of height, and a small window
     * 300 px high becomes 400 px wide.
     */
    public final void adjustVideoSize() {
        ViewGroup.LayoutParams paramsTop = topLayout.getLayoutParams();
        int displayWidth = getResources().getDisplayMetrics().widthPixels;
        paramsTop.height = displayWidth * videoHeightRatio / videoWidthRatio;
        topLayout.setLayoutParams(paramsTop);

        ViewGroup.LayoutParams paramsSmell = smallWindowLayout.getLayoutParams();
        paramsSmell.width = smallWindowLayout.getHeight() * smallWindowWidthRatio / smallWindowHeightRatio;
        smallWindowLayout.setLayoutParams(paramsSmell);
    }

    /**
     * Media controller callback. All three frames are emptied first because a view can have only
     * one parent. Full screen then hides the status bar, title and bottom bar and uses
     * fullscreenFrame, while normal mode uses videoFrame and shows those bars again.
     */
    @Override
    public void onScaleChanged(boolean isFullScreen, boolean isPPTAsMain) {
        fullscreenFrame.removeAllViews();
        pptFrame.removeAllViews();
        videoFrame.removeAllViews();
        if (isFullScreen) {
            statusView.setVisibility(View.GONE);
            titleLayout.setVisibility(View.GONE);
            // In full screen with PPT as main, the PPT goes into pptFrame and the video into
            // fullscreenFrame; otherwise the two swap.
            if (isPPTAsMain) {
                pptFrame.addView(pptView);
                fullscreenFrame.addView(videoView);
            } else {
                fullscreenFrame.addView(pptView);
                pptFrame.addView(videoView);
            }
            fullscreenFrame.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.GONE);
        } else {
            statusView.setVisibility(View.VISIBLE);
            titleLayout.setVisibility(View.VISIBLE);
            // In normal mode with PPT as main, the PPT sits in pptFrame and the video in
            // videoFrame. Otherwise the PPT moves to videoFrame and the video to pptFrame.
            if (isPPTAsMain) {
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

    /**
     * Controller callback for the swap button. It places the views as onScaleChanged does but
     * never touches the status, title or bottom bars, and fullscreenFrame is visible only when
     * isPPTAsMain is true.
     */
    @Override
    public void onScreenCutChanged(boolean isScreenCut, boolean isPPTAsMain) {
        fullscreenFrame.removeAllViews();
        pptFrame.removeAllViews();
        videoFrame.removeAllViews();
        if (isScreenCut) {
            if (isPPTAsMain) {
                pptFrame.addView(pptView);
                fullscreenFrame.addView(videoView);
                fullscreenFrame.setVisibility(View.VISIBLE);
            } else {
                pptFrame.addView(pptView);
                videoFrame.addView(videoView);
                fullscreenFrame.setVisibility(View.GONE);
            }
        } else {
            if (isPPTAsMain) {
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

    /**
     * The room id must be a decimal number, since Long.parseLong throws on anything else,
     * including an empty string. This activity is both the launch listener (onLaunchSteps,
     * onLaunchSuccess, onLaunchError) and the room listener (onError).
     */
    public void enterRoom(Context context, final String roomId, String userNumber, String nickName, LPConstants.LPUserType userType, String sign, String avatar) {
        liveRoom = LiveSDK.enterRoom(
                context,
                new LPSignEnterRoomModel(Long.parseLong(roomId), nickName, userNumber, avatar, 0, userType, sign),
                this);
        liveRoom.setOnLiveRoomListener(this);
    }

    /**
     * Back first leaves full screen when a player exists; only a second press finishes the
     * activity.
     */
    @Override
    public void onBackPressed() {
        if (player != null && mediaController.isFullscreen()) {
            mediaController.setFullscreen(false);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.image_back:
                onBackPressed();
                break;
            case R.id.id_tv_change_window:
                mediaController.toggleScreenCut();
                break;
            case R.id.tvChat:
                // Chat text is edited in ChatLiveActivity, and the result comes back in
                // onActivityResult under request code 11.
                Intent intent = new Intent(this, ChatLiveActivity.class);
                intent.putExtra("message", chatInput.getText().toString());
                startActivityForResult(intent, 11);
                break;
            case R.id.tv_send:
                // The emptiness check reads chatInput, but the text sent is chatMessage, which
                // onActivityResult copied into chatInput. The input is cleared in both cases.
                if (chatInput.getText().toString().equals("")) {
                    CustomToast.makeToast(this, "输入不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    AppLog.info(className, "onClick: " + chatMessage);
                    sendChatMessage(chatMessage);
                }
                chatInput.setText("");
                break;
            case R.id.my_liwu_layout:
                // drawType 1 makes handlePrizeList open the prize dialog once the list arrives.
                drawType = 1;
                loadPrizeList();
                break;
            case R.id.close_chat_layout:
                // Opening chat only relabels the buttons, while closing also clears the shown
                // messages. The popup's toggle is updated too once the popup has been created.
                if (chatClosed) {
                    this.chatClosed = false;
                    closeChatTv.setText("关闭聊天消息");
                    closeChatTv.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.mipmap.chat_close_img), null, null);
                    if (chatToggleTv != null) {
                        chatToggleTv.setText("关闭消息");
                        chatToggleTv.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.mipmap.chat_close_img_new), null, null, null);
                    }
                } else {
                    this.chatClosed = true;
                    chatAdapter.clearMessages();
                    closeChatTv.setText("开启聊天消息");
                    closeChatTv.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.mipmap.chat_open_img), null, null);
                    if (chatToggleTv != null) {
                        chatToggleTv.setText("开启消息");
                        chatToggleTv.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.mipmap.chat_open_img_new), null, null, null);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Sets up the window and SDK globals and parses the launch parameters. It then starts the
     * nickname request, which leads on to the sign, initViews and room entry. Without a network
     * only the advise button is wired, and a dialog offers settings or exit.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on for the whole session.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_bjy_live);
        String hostString = getString(R.string.BJYhost);
        // The SDK environment prefix comes from a string resource and must be set before any room
        // is entered.
        LiveSDK.customEnvironmentPrefix = hostString;
        // Makes the SDK's default bitmap square by copying its width into its height.
        LPConstants.DEFAULT_BITMAP_HEIGHT = LPConstants.DEFAULT_BITMAP_WIDTH;
        TextView textView = findViewById(R.id.id_tv_list_tip);
        String prefixList = "欢迎来到" + getResources().getString(R.string.app_name) + "直播课堂，欢迎大家在聊天区跟老师互动交流，但是直播间严禁发送与课程学习无关的信息，请大家共同遵守。";
        textView.setText(prefixList);
        // liveParameters is set only when the extra is a non-empty string; parseIntent reads it
        // unconditionally.
        if ((getIntent().getStringExtra("liveParameters") != null)
                && (!getIntent().getStringExtra("liveParameters").isEmpty())) {
            liveParameters = new Gson().fromJson(getIntent().getStringExtra("liveParameters"), LiveParametersV2.class);
        }
        if (checkNetwork()) {
            // Marks a connection as in progress, so onNetworkChanged treats a later loss as a
            // reconnect and does not re-enter on the next network-up event.
            reconnecting = true;
            parseIntent(getIntent());
            // Both parsing steps must finish before message 0 reaches refreshLiveState, which
            // reads the parameters and remainingMillis.
            parseStartTime();
            loadNicknameAndAvatar();
            // A preview gets its own StudyLogger on statusTask; refreshLiveState replaces it when
            // the class starts.
            if (isLivePreview && liveRoomManager == null) {
                liveRoomManager = new StudyLogger(this);
                liveRoomManager.setEnabled(true);
                liveRoomManager.setCourse(courseInfo);
                liveRoomManager.startTimer(statusTask);
            }
            initLiveSdk();
        }
        // Runs even without a network; the button itself checks closeChatTv before opening the
        // popup.
        initAdviseButton();
    }

    /**
     * Asks the server for the nickname and avatar, and a non-empty avatar updates the cached
     * account. An empty nickname opens a prompt: confirm leads to ModifyNicknameActivity (request
     * 1) and cancel falls back to loadNickname. A set nickname goes straight to loadBjySign, while
     * a request error or non-zero errcode ends the flow here.
     */
    public final void loadNicknameAndAvatar() {
        HashMap params = new HashMap<>();
        params.put("uid", App.loadAccount(context).getUid());
        VolleyHttpUtil.sendPostRequest(
                context,
                className,
                App.serverUrl + "/live/getnickname_v2",
                "【直播】聊天室_获取昵称和头像",
                params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int code = jsonObject.optInt("errcode");
                            if (code == 0) {
                                nickname = jsonObject.optString("nickName");
                                String userHeadIcon = jsonObject.optString("icon");
                                if (!TextUtils.isEmpty(userHeadIcon)) {
                                    App.loadAccount(context).setIcon(jsonObject.optString("icon"));
                                }
                                if (TextUtils.isEmpty(nickname)) {
                                    showTwoButtonAlert("温馨提示", "请先设置您的昵称~",
                                            "立即设置", new ButtonCallback() {
                                                @Override
                                                public void onButtonClick(int id, View view) {
                                                    Intent intent = new Intent(
                                                            context,
                                                            ModifyNicknameActivity.class);
                                                    intent.putExtra("title", "编辑昵称");
                                                    startActivityForResult(
                                                            intent,
                                                            1);
                                                }
                                            }, "取消", new ButtonCallback() {
                                                @Override
                                                public void onButtonClick(int id, View view) {
                                                    loadNickname();
                                                }
                                            });
                                } else {
                                    loadBjySign();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                , new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError arg0) {

                    }
                });
    }

    /**
     * Called by updateCountdown once the start is at most 1000 ms away. It refreshes room_id and
     * bjy_uid from the server and sends message 0. Because remainingMillis is already at or below
     * 1000, refreshLiveState then takes the entry path.
     */
    public final void loadRoomParams() {
        HashMap params = new HashMap<>();
        params.put("channelnumber", channelNumber);
        params.put("uid", App.loadAccount(context).getUid());
        params.put("sessionid", App.loadAccount(context)
                .getSessionid());
        VolleyHttpUtil.sendPostRequest(
                context,
                className,
                App.serverUrl + "/live/getvideocodebychannelnumber_v2",
                "【班级】读取直播节点相关参数_v2", params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        dismissDialogs();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // Cleared before parsing so a failed response does not leave values
                            // from an earlier call.
                            kejian = "";
                            errorMessage = "";
                            errorCode = jsonObject.optInt("errcode");
                            if (errorCode == 0) {
                                kejian = jsonObject.optString("kejian");
                                // The parameters field is read as text and parsed again, so either
                                // a nested object or a JSON string works.
                                JSONObject jsonObject1 = new JSONObject(jsonObject
                                        .optString("parameters").toString());
                                String bjyUid = jsonObject1.optString("bjy_uid");
                                String room_id = jsonObject1.optString("room_id");
                                // Both ids are required to enter a room; if either is missing, a
                                // dialog asks the user to leave and re-enter, and then closes the
                                // screen.
                                if (!TextUtils.isEmpty(bjyUid) && !TextUtils.isEmpty(room_id)) {
                                    if (parametersBean == null) {
                                        parametersBean = new LiveParametersV2.ParametersBean();
                                    }
                                    parametersBean.setRoom_id(room_id);
                                    parametersBean.setBjy_uid(bjyUid);
                                    messageHandler.sendEmptyMessage(0);
                                } else {
                                    showConfirmDialog("请退出直播聊天室重新进入！", new ButtonCallback() {
                                        @Override
                                        public void onButtonClick(int id, View view) {
                                            finish();
                                        }
                                    });
                                }
                            } else {
                                errorMessage = jsonObject.optString("errmsg");
                                // Message 8 chooses the dialog from errorCode.
                                messageHandler.sendEmptyMessage(8);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        dismissDialogs();
                    }
                });
    }

    /**
     * Returns at once, and false makes onCreate skip all loading. The dialog's buttons either open
     * system settings or finish the activity.
     */
    public final boolean checkNetwork() {
        boolean hasNetwork = true;
        if (!NetworkUtils2.isNetworkAvailable(this)) {
            hasNetwork = false;
            showTwoButtonAlert(
                    getString(R.string.app_alert),
                    getString(R.string.app_no_network),
                    getString(R.string.app_confirm),
                    new ButtonCallback() {
                        @Override
                        public void onButtonClick(int id, View view) {
                            Intent intent = new Intent("android.settings.SETTINGS");
                            startActivity(intent);
                        }
                    },
                    getString(R.string.app_cancel),
                    new ButtonCallback() {
                        @Override
                        public void onButtonClick(int id, View view) {
                            finish();
                        }
                    });
        }
        return hasNetwork;
    }

    /**
     * Leaves the room first, then stops the receiver and timers. It also drops every pending
     * handler message and runnable (countdown ticks, the red-envelope refresh, the delayed 1009
     * and the draw timeout) and the paging thread, before the base class runs.
     */
    @Override
    public void onDestroy() {

        exitLiveRoom();
        releaseLiveSdk();
        if (liveHelper != null) {
            liveHelper.cancel();
        }
        if (liveRoomManager != null) {
            liveRoomManager.cancelTimer();
        }
        if (messageHandler != null) {
            messageHandler.removeCallbacksAndMessages(null);
        }
        if (redEnvelopeScroller != null) {
            redEnvelopeScroller.shutdownNow();
        }

        super.onDestroy();
    }

    public final void releaseLiveSdk() {
        try {
            if (loadingHelper != null) {
                loadingHelper.unregister();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Room error listener. Code -11 leaves and re-enters the room, reusing the sign when present;
     * every other code is only logged.
     */
    @Override
    public void onError(LPError error) {
        AppLog.logError(className + " onError", error.getCode() + " " + error.getMessage());
        if (error.getCode() == -11) {
            if (liveRoom != null) {
                liveRoom.quitRoom();
            }
            if (sign != null) {
                enterRoomWithParams();
            } else {
                loadBjySign();
            }
        }
    }

    /**
     * Volume keys change the music stream with a sound and the system volume UI, and are consumed;
     * other keys go to the base class.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_PLAY_SOUND | AudioManager.FLAG_SHOW_UI);
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_PLAY_SOUND | AudioManager.FLAG_SHOW_UI);
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Code -1 clears reconnecting, so the next network-up event in onNetworkChanged can try again
     * while the class is live.
     */
    @Override
    public void onLaunchError(LPError error) {
        dismissDialogs();
        AppLog.logError(className + " onLaunchError", error.getCode() + " " + error.getMessage());
        if (error.getCode() == -1) {
            reconnecting = false;
        }
        showErrorMessage(error.getMessage());
    }

    /**
     * Steps 1 to 3 keep the progress dialog up; any other step closes it.
     */
    @Override
    public void onLaunchSteps(int step, int totalStepCount) {
        if (step == 1 || step == 2 || step == 3) {
            showDialogWithMessage("正在初始化聊天室", true);
        } else {
            dismissDialogs();
        }
        AppLog.info(className + " onLaunchSteps:", "step:" + step + "/" + totalStepCount);
    }

    /**
     * Saves the room and player, subscribes to the speaker, class-end and chat streams, and starts
     * the class when the user is a teacher. The active-users subscription is set up before
     * requestActiveUsers so that the answer reaches it.
     */
    @Override
    public void onLaunchSuccess(LiveRoom liveRoom) {
        this.liveRoom = liveRoom;
        player = liveRoom.getPlayer();

        // Login conflicts are observed but nothing is done with them.
        liveRoom.getObservableOfLoginConflict()
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new ThrowingConsumer<ILoginConflictModel>() {
            @Override
            public void accept(ILoginConflictModel iLoginConflictModel) {
            }
        });

        liveRoom.getSpeakQueueVM().getObservableOfActiveUsers()
                .subscribe(new ThrowingConsumer<List<IMediaModel>>() {
                    @Override
                    public void accept(List<IMediaModel> imediaModels) {
                        if (imediaModels != null) {

                            // The first user of type 1 or 2 in the list becomes the speaker and
                            // the loop stops there; both branches do the same thing.
                            for (IMediaModel imediaModel : imediaModels) {
                                if (imediaModel.getUser().getType().getType() == 1) {
                                    speakerId = imediaModel.getUser().getUserId();
                                    speakState = 1;
                                    if (speakCount == 0) {
                                        // The teacher head image stays visible only when the
                                        // speaker's video is off.
                                        if (imediaModel.isVideoOn()) {
                                            teacherHeadImage.setVisibility(View.GONE);
                                        } else {
                                            teacherHeadImage.setVisibility(View.VISIBLE);
                                        }
                                        initVideo();
                                        speakCount++;
                                    }
                                    break;
                                } else if (imediaModel.getUser().getType().getType() == 2) {
                                    speakerId = imediaModel.getUser().getUserId();
                                    speakState = 1;
                                    if (speakCount == 0) {
                                        if (imediaModel.isVideoOn()) {
                                            teacherHeadImage.setVisibility(View.GONE);
                                        } else {
                                            teacherHeadImage.setVisibility(View.VISIBLE);
                                        }
                                        initVideo();
                                        speakCount++;
                                    }
                                    break;
                                }
                            }
                        }
                    }
                });
        // Requested after subscribing so that the current list arrives through the consumer above.
        liveRoom.getSpeakQueueVM().requestActiveUsers();

        liveRoom.getSpeakQueueVM().getObservableOfMediaPublish()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ThrowingConsumer<IMediaModel>() {
                    @Override
                    public void accept(IMediaModel imediaModel)
                            throws Exception {
                        // A speaker already known from the active-users list or an earlier publish
                        // is kept.
                        if (speakState == 1) {
                            return;
                        }
                        speakState = 1;
                        speakerId = imediaModel.getUser().getUserId();
                        if (speakCount == 0) {
                            if (imediaModel.isVideoOn()) {
                                teacherHeadImage.setVisibility(View.GONE);
                            } else {
                                teacherHeadImage.setVisibility(View.VISIBLE);
                            }
                            initVideo();
                            speakCount++;
                        }
                    }
                });

        liveRoom.getObservableOfClassStart()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ThrowingConsumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                    }
                });


        liveRoom.getObservableOfClassEnd()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ThrowingConsumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        // Clears the speaker state and closes the screen through message 1009
                        // after 3000 ms, matching the dialog text.
                        speakState = 0;
                        showConfirmDialog("直播已结束\n3秒后自动关闭", new ButtonCallback() {
                            @Override
                            public void onButtonClick(int id, View view) {

                            }
                        });
                        if (messageHandler != null) {
                            messageHandler.sendEmptyMessageDelayed(1009, 3000);
                        }
                    }
                });

        // Teachers start the class themselves. Students see the head image and cover until a
        // stream is attached.
        if (liveRoom.getCurrentUser().getType() == LPConstants.LPUserType.Teacher) {
            liveRoom.requestClassStart();
        } else {
            teacherHeadImage.setVisibility(View.VISIBLE);
            coverImage.setVisibility(View.VISIBLE);
        }

        liveRoom.getChatVM().getObservableOfReceiveMessage().subscribe(new ThrowingConsumer<IMessageModel>() {
            @Override
            public void accept(IMessageModel iMessageModel) throws Exception {
                // Lines from the user's own bjy_uid are dropped, since sendChatMessage shows them
                // locally instead. Sender id "6" carries JSON control messages and "7" teacher
                // text; any other sender is normal chat, shown only while chat is open.
                if (TextUtils.equals(iMessageModel.getFrom().getUserId(), parametersBean.getBjy_uid())) {

                } else if (TextUtils.equals("6", iMessageModel.getFrom().getUserId())) {//jsonMessage
                    handleSocketMessage(iMessageModel.getContent());
                } else if (TextUtils.equals("7", iMessageModel.getFrom().getUserId())) {
                    addTeacherChat(iMessageModel.getContent());
                } else {
                    if (chatClosed == false) {
                        addChatMessage(chatAdapter, iMessageModel, true);
                    }
                }
            }
        });
    }

    /**
     * Dispatches a JSON control message by its "type". Messages whose timestamp is more than
     * 300000 ms (five minutes) behind the device clock are ignored. A missing timestamp reads as 0
     * and so is always ignored.
     */
    public final void handleSocketMessage(String iMessageModel) {
        try {
            JSONObject jsonObject = new JSONObject(iMessageModel);
            long time = jsonObject.optLong("timestamp");
            // 消息超过5分钟则忽略
            if ((System.currentTimeMillis() - time) > (60 * 1000 * 5)) {
                return;
            }
            String type = jsonObject.optString("type");
            if (TextUtils.equals(type, "101")) {
                /**
                 * 101为管理员聊天
                 */
                if (chatClosed == false) {
                    handleChatJsonMessage(jsonObject);
                }
            } else if (TextUtils.equals("102", type)) {
                /**
                 * 102为老师所发公告
                 */
                if (chatClosed == false) {
                    Chatlog chatData = new Chatlog();
                    String contantString = jsonObject.optString("content");
                    chatData.setIcourl("");
                    chatData.setNickname("");
                    chatData.setTeach(true);
                    chatData.setChatcontent(contantString);
                    messageHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Auto-scroll happens only when the reader is already at the bottom,
                            // so scrolling back through history is not interrupted.
                            if (chatScrollView.isAtBottom()) {
                                chatAdapter.addMessageWithFlag(chatData, true);
                                chatScrollView.removeCallbacks(scrollToBottomTask);
                                chatScrollView.postDelayed(scrollToBottomTask, 150);
                            } else {
                                chatAdapter.addMessageWithFlag(chatData, true);
                            }
                        }
                    });
                }
            } else {
                // 剩余消息为红包、广告、弹窗消息
                String content = jsonObject.optString("content");

                // Types 1 and 5 open a coupon, 3 an activity deposit and 7 a lucky draw, each only
                // while the screen is not paused and after leaving full screen. Types 2, 4, 6 and
                // 8 reload the red-envelope panel, and any other type is ignored.
                if (TextUtils.equals("1", type)) {
                    if (paused == false) {
                        if (player != null && mediaController.isFullscreen()) {
                            mediaController.setFullscreen(false);
                        }
                        // "0" marks a socket-triggered coupon; the panel passes "1" instead.
                        loadCoupon(content, "0");
                    }
                } else if (TextUtils.equals("2", type)) {
                    loadAdvertising();
                } else if (TextUtils.equals("3", type)) {
                    if (paused == false) {
                        if (player != null && mediaController.isFullscreen()) {
                            mediaController.setFullscreen(false);
                        }
                        loadActivityCommodity(content, type);
                    }

                } else if (TextUtils.equals("4", type)) {
                    loadAdvertising();
                } else if (TextUtils.equals("5", type)) {
                    if (paused == false) {
                        if (player != null && mediaController.isFullscreen()) {
                            mediaController.setFullscreen(false);
                        }
                        loadCoupon(content, "0");
                    }
                } else if (TextUtils.equals("6", type)) {
                    loadAdvertising();
                } else if (TextUtils.equals("7", type)) {
                    if (paused == false) {
                        if (player != null && mediaController.isFullscreen()) {
                            mediaController.setFullscreen(false);
                        }
                        loadLuckDraw(content, type);
                    }
                } else if (TextUtils.equals("8", type)) {
                    loadAdvertising();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a sender "7" message as a teacher line with no name or avatar, unless chat is closed.
     */
    public final void addTeacherChat(String message) {
        if (chatClosed == false) {
            Chatlog chatData = new Chatlog();
            chatData.setIcourl("");
            chatData.setNickname("");
            chatData.setTeach(true);
            chatData.setChatcontent(message);
            messageHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (chatScrollView.isAtBottom()) {
                        chatAdapter.addMessageWithFlag(chatData, true);
                        chatScrollView.removeCallbacks(scrollToBottomTask);
                        chatScrollView.postDelayed(scrollToBottomTask, 150);
                    } else {
                        chatAdapter.addMessageWithFlag(chatData, true);
                    }
                }
            });
        }
    }

    /**
     * Builds a chat row from an SDK message. Another user's empty name becomes "游客", and any
     * sender in the fixed list of fourteen ids is shown as "主持人". For the user's own id, the
     * account's uid is checked against the same list; otherwise the nickname and cached avatar are
     * used.
     */
    public final void addChatMessage(final ChatListAdapter adapter, IMessageModel iMessageModel, final boolean isHit) {
        final Chatlog chatData = new Chatlog();
        String icourl, nickname;

        // 以下账号的消息显示为主持人
        if (!TextUtils.equals(iMessageModel.getFrom().getUserId(), parametersBean.getBjy_uid())) {
            nickname = iMessageModel.getFrom().getName();
            icourl = iMessageModel.getFrom().getAvatar();
            String uide = iMessageModel.getFrom().getUserId();
            if (TextUtils.isEmpty(nickname)) {
                nickname = "游客";
            }
            if (uide != null
                    && (uide.equals("A896A3DBB17F42F6")
                    || uide.equals("014F4E0FB0BA7CB3")
                    || uide.equals("AAD5DAB6908A11C9")
                    || uide.equals("01A3DC414A2583B6")
                    || uide.equals("0FE4C9BFBDB150EB")
                    || uide.equals("16A7CED5EB64C541")
                    || uide.equals("91C6F54835DE124E")
                    || uide.equals("9BD75018B7F03980")
                    || uide.equals("4D1290D12DE5E11D")
                    || uide.equals("B0F051FBBA753910")
                    || uide.equals("E7C4583D78F90064")
                    || uide.equals("16724682BD964E3A")
                    || uide.equals("3474A154164B159B")
                    || uide.equals("462D049EB2338AFA"))) {
                nickname = "主持人";
            }
        } else {
            String uid = App.loadAccount(context).getUid();
            if (uid != null
                    && (uid.equals("A896A3DBB17F42F6")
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
                    || uid.equals("462D049EB2338AFA")
            )) {
                nickname = "主持人";
            } else {
                nickname = this.nickname;
            }
            icourl = App.loadAccount(context).getIcon();
        }

        // isHit is passed through to the adapter unchanged.
        chatData.setIcourl(icourl);
        chatData.setNickname(nickname);
        chatData.setChatcontent(iMessageModel.getContent());
        messageHandler.post(new Runnable() {
            @Override
            public void run() {
                if (chatScrollView.isAtBottom()) {
                    adapter.addMessageWithFlag(chatData, isHit);
                    chatScrollView.removeCallbacks(scrollToBottomTask);
                    chatScrollView.postDelayed(scrollToBottomTask, 150);
                } else {
                    adapter.addMessageWithFlag(chatData, isHit);
                }
            }
        });
    }

    /**
     * 处理101的管理员聊天消息
     */
    public final void handleChatJsonMessage(JSONObject jsonObject) {
        // Reads the avatar, name and text from the nested "content" object of a type 101 message;
        // nothing is added before chatAdapter exists.
        JSONObject contentJsonObject = jsonObject.optJSONObject("content");
        String icourl = contentJsonObject.optString("icourl");
        String nickname = contentJsonObject.optString("nickname");
        String content = contentJsonObject.optString("content");
        final Chatlog chatData = new Chatlog();
        chatData.setIcourl(icourl);
        chatData.setNickname(nickname);
        chatData.setChatcontent(content);
        if (chatAdapter != null) {
            messageHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (chatScrollView.isAtBottom()) {
                        chatAdapter.addMessageWithFlag(chatData, true);
                        chatScrollView.removeCallbacks(scrollToBottomTask);
                        chatScrollView.postDelayed(scrollToBottomTask, 150);
                    } else {
                        chatAdapter.addMessageWithFlag(chatData, true);
                    }
                }
            });
        }
    }

    /**
     * 显示自己发送成功的聊天消息
     */
    public final void addLocalChat(String message) {
        // Shows a line the server accepted. Unlike incoming messages, it always scrolls to the
        // bottom and uses addMessage rather than addMessageWithFlag.
        final Chatlog chatData = new Chatlog();
        chatData.setChatcontent(message);
        chatData.setNickname(nickname);
        chatData.setIcourl(App.loadAccount(context).getIcon());
        if (chatAdapter != null) {
            messageHandler.post(new Runnable() {
                @Override
                public void run() {
                    chatAdapter.addMessage(chatData);
                    chatScrollView.removeCallbacks(scrollToBottomTask);
                    chatScrollView.postDelayed(scrollToBottomTask, 150);
                }
            });
        }
    }

    /**
     * One countdown tick. At or below 1000 ms left it fetches the room parameters and stops
     * ticking; otherwise it shows the time and posts message 0 again after a second. For example,
     * 93784000 ms is 93784 s, shown as 1天 2时 3分 4秒.
     */
    public final void updateCountdown() {
        remainingMillis = startDate.getTime() - System.currentTimeMillis();
        if (remainingMillis <= 1000) {
            loadRoomParams();
            return;
        }
        mediaController.showCountdown(
                formatDays(remainingMillis),
                formatHours(remainingMillis),
                formatMinutes(remainingMillis),
                formatSeconds(remainingMillis));
        messageHandler.sendEmptyMessageDelayed(0,
                1000);
    }

    /**
     * Whole days left, from seconds / 3600 / 24; for example, 93784 s gives 1. The other three
     * formatters repeat the same split and each returns one part.
     */
    public final String formatDays(long millis) {
        String format = "";
        try {
            long second = millis / 1000;
            long s = 0;
            long m = 0;
            long h = 0;
            long d = 0;
            s = second % 60;
            m = second / 60 % 60;
            h = second / 3600 % 24;
            d = second / 3600 / 24;
            format = d + "天";
        } catch (Exception e) {
            e.printStackTrace();
            format = "未获取时间";
        }
        return format;
    }

    /**
     * Hours within the day, from seconds / 3600 % 24; 93784 s gives 26 % 24 = 2.
     */
    public final String formatHours(long millis) {
        String format = "";
        try {
            long second = millis / 1000;
            long s = 0;
            long m = 0;
            long h = 0;
            long d = 0;
            s = second % 60;
            m = second / 60 % 60;
            h = second / 3600 % 24;
            d = second / 3600 / 24;
            format = h + "时";
        } catch (Exception e) {
            e.printStackTrace();
            format = "未获取时间";
        }
        return format;
    }

    /**
     * Minutes within the hour, from seconds / 60 % 60; 93784 s gives 1563 % 60 = 3.
     */
    public final String formatMinutes(long millis) {
        String format = "";
        try {
            long second = millis / 1000;
            long s = 0;
            long m = 0;
            long h = 0;
            long d = 0;
            s = second % 60;
            m = second / 60 % 60;
            h = second / 3600 % 24;
            d = second / 3600 / 24;
            format = m + "分";
        } catch (Exception e) {
            e.printStackTrace();
            format = "未获取时间";
        }
        return format;
    }

    /**
     * Seconds within the minute; 93784 % 60 = 4.
     */
    public final String formatSeconds(long millis) {
        String format = "";
        try {
            long second = millis / 1000;
            long s = 0;
            long m = 0;
            long h = 0;
            long d = 0;
            s = second % 60;
            m = second / 60 % 60;
            h = second / 3600 % 24;
            d = second / 3600 / 24;
            format = s + "秒";
        } catch (Exception e) {
            e.printStackTrace();
            format = "未获取时间";
        }
        return format;
    }

    /**
     * Request 1 is the nickname editor: success reloads the nickname and continues to the sign,
     * and any other result closes the screen. Request 11 brings back the chat text for the send
     * button.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                loadNickname();
            } else {
                dismissDialogs();
                finish();
            }
        } else if (requestCode == 11) {
            if (resultCode == RESULT_OK) {
                chatMessage = data.getStringExtra("msg");
                AppLog.info(className, "onActivityResult: " + chatMessage);
                chatInput.setText(chatMessage);
            }
        }
    }

    /**
     * The first call builds a horizontal list over redEnvelopeList that snaps one page at a time,
     * and starts paging. Later calls only return to the first item and refresh.
     */
    public final void initRedEnvelopeList() {
        if (redEnvelopeAdapter == null) {
            redEnvelopeAdapter = new RedEnvelopeAdapter(context, redEnvelopeList);
            RecyclerViewLinearLayoutManager linearLayoutManager = new RecyclerViewLinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
            redEnvelopeRecycler.setLayoutManager(linearLayoutManager);
            redEnvelopeRecycler.setHasFixedSize(true);
            redEnvelopeRecycler.setAdapter(redEnvelopeAdapter);
            redEnvelopeRecycler.scrollToPosition(0);
            PagerSnapHelper snapHelper = new PagerSnapHelper();
            snapHelper.attachToRecyclerView(redEnvelopeRecycler);
            // 定时滚动到下一项
            redEnvelopeScroller = Executors.newScheduledThreadPool(1);
            redEnvelopeScroller.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    redEnvelopeRecycler.post(new Runnable() {
                        @Override
                        public void run() {
                            redEnvelopeRecycler.smoothScrollToPosition(linearLayoutManager.findFirstVisibleItemPosition() + 1);
                        }
                    });
                }
            }, 5000, 10000, TimeUnit.MILLISECONDS);
            // Taps are throttled to one per 1000 ms. Coupons reopen with type "1", activities go
            // through the deposit flow with type "4", and draws with type "8".
            redEnvelopeAdapter.setClickListener(new RedEnvelopeAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    if (!ClickThrottle.isIntervalElapsed(1000)) {
                        return;
                    }
                    RedEnvelopeCouponList redEnvelopeCouponBean = redEnvelopeList.get(position % redEnvelopeList.size());
                    if (redEnvelopeCouponBean.getRedType() == 1) {
                        loadCoupon(redEnvelopeCouponBean.getId(), "1");
                    } else if (redEnvelopeCouponBean.getRedType() == 2) {
                        loadActivityCommodityAgain(redEnvelopeCouponBean.getId(), "4");
                    } else if (redEnvelopeCouponBean.getRedType() == 3) {
                        loadLuckDraw(redEnvelopeCouponBean.getId(), "8");
                    }

                }
            });
        } else {
            redEnvelopeRecycler.scrollToPosition(0);
            redEnvelopeAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Requests the panel contents, and handleAdvertising rebuilds redEnvelopeList and sends
     * message 12. Called after the sign, for socket types 2, 4, 6 and 8, and from onResume when a
     * refresh flag is set.
     */
    public final void loadAdvertising() {
        showDialogWithMessage("   ", true);
        HashMap params = new HashMap<>();
        params.put("liveId", channelNumber);
        params.put("uid", App.loadAccount(context).getUid());
        params.put("sessionid", App.loadAccount(context)
                .getSessionid());
        params.put("liveType", "1");
        if (!TextUtils.isEmpty(adType)) {
            params.put("type", adType);
        }
        VolleyHttpUtil.sendPostRequest(
                context,
                className,
                App.serverUrl + "/zypublicclass/getadvertising_v2",
                "新版直播广告", params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        handleAdvertising(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        handleAdvertisingError(volleyError);
                    }
                });
    }

    /**
     * type is "0" for socket-triggered coupons and "1" for taps in the panel; it goes to
     * RedEnvelopeActivity as "redtype".
     */
    public final void loadCoupon(String couponId, String type) {
        showDialogWithMessage("   ", true);
        HashMap params = new HashMap<>();
        params.put("uid", App.loadAccount(context).getUid());
        params.put("sessionid", App.loadAccount(context)
                .getSessionid());
        params.put("couponId", couponId);
        VolleyHttpUtil.sendPostRequest(
                context,
                className,
                App.serverUrl + "/coupon/findConponById",
                "优惠券详情", params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        openRedCoupon(type, response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        handleCouponError(volleyError);
                    }
                });
    }

    /**
     * No loading dialog is opened here, though openDeposit and the error handler dismiss one. In
     * handleDeposit, type "3" opens SingleDepositActivity and "4" picks a screen by order state.
     */
    public final void loadActivityCommodity(String activityId, String type) {
        HashMap params = new HashMap<>();
        params.put("uid", App.loadAccount(context).getUid());
        params.put("sessionid", App.loadAccount(context)
                .getSessionid());
        params.put("activityId", activityId);
        VolleyHttpUtil.sendPostRequest(
                context,
                className,
                App.serverUrl + "/commodity/getZYActivityCommodity",
                "获取卓优活动商品详情", params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        openDeposit(activityId, type, response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        handleActivityError(volleyError);
                    }
                });
    }

    /**
     * type "7" comes from the socket and "8" from the panel; startDraw treats them differently
     * when the user may not draw.
     */
    public final void loadLuckDraw(String luckId, String type) {
        HashMap params = new HashMap<>();
        params.put("uid", App.loadAccount(context).getUid());
        params.put("sessionid", App.loadAccount(context)
                .getSessionid());
        params.put("luckId", luckId);
        params.put("from", "androidapp");
        VolleyHttpUtil.sendPostRequest(
                context,
                className,
                App.serverUrl + "/coupon/getLuckDrawDetail",
                "获取抽奖活动详情", params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        openDrawDetail(type, response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        handleLuckDrawError(volleyError);
                    }
                });
    }

    /**
     * The response goes to handlePrizeList, whose behaviour depends on drawType at the moment it
     * arrives.
     */
    public final void loadPrizeList() {
        HashMap params = new HashMap<>();
        params.put("uid", App.loadAccount(context).getUid());
        params.put("sessionid", App.loadAccount(context)
                .getSessionid());
        params.put("liveId", channelNumber);
        params.put("from", "androidapp");
        params.put("liveType", "1");
        VolleyHttpUtil.sendPostRequest(
                context,
                className,
                App.serverUrl + "/coupon/getPrizeList",
                "获取抽奖活动奖品", params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        handlePrizeList(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        handlePrizeError(volleyError);
                    }
                });
    }

    /**
     * Needs parametersBean and sign; every re-entry path checks sign first.
     */
    public final void enterRoomWithParams() {
        enterRoom(this, parametersBean.getRoom_id(), parametersBean.getBjy_uid(),
                nickname, userType, sign, App.loadAccount(context).getIcon());
    }

    /**
     * Share data for the media controller. Module "26" returns four values with a description
     * naming the category and course, and other modules return three. Any exception yields null.
     */
    @Override
    public String[] getShareData() {
        try {
            if (TextUtils.equals(module, "26")) {
                String categoryName = getIntent().getStringExtra("categoryname");
                // Falls back to the selected category's exam title when the intent carries no
                // category name.
                if (categoryName == null) {
                    categoryName = App.loadSelectedCategory().homeSelectCourse.getExamTitle();
                }
                String desc = "正在直播|" + categoryName + "《" + courseInfo.getTitle() + "》";
                return new String[]{"https://www.quizbank.example/zbk/" + channelNumber + ".html", desc, liveTitle, String.valueOf(R.mipmap.applog)};
            } else {
                return new String[]{"https://www.quizbank.example/zbk/" + channelNumber + ".html", "正在直播-" + liveTitle, String.valueOf(R.mipmap.applog)};
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Shows the prize entry only when the list has items. drawType 1 opens or refreshes the dialog
     * and 3 refreshes it only while it is showing. Types 1, 2 and 3 all reset "showdrawlist" to 0,
     * so the next onResume does not reload.
     */
    private void handlePrizeList(String response) {
        prizeBean = new Gson().fromJson(response, MyPrizeBean.class);
        if (!EmptyUtils.isEmpty2(prizeBean)) {
            if (prizeBean.getList() != null && prizeBean.getList().size() > 0) {
                if (prizeEntryView != null) {
                    prizeEntryView.setVisibility(View.VISIBLE);
                }
                if (drawType == 1) {
                    PrefsStore prefsStore = new PrefsStore(context, null,
                            Context.MODE_PRIVATE);
                    PrefsStore.PrefsEditor editor = prefsStore.edit();
                    editor.putInt("showdrawlist", 0);
                    editor.apply();
                    if (drawDialog == null) {
                        drawDialog = new PrizeListDialog(this, context, prizeBean);
                    }
                    drawDialog.setPrizeBean(prizeBean);
                    drawDialog.show();
                } else if (drawType == 2) {
                    PrefsStore prefsStore = new PrefsStore(context, null,
                            Context.MODE_PRIVATE);
                    PrefsStore.PrefsEditor editor = prefsStore.edit();
                    editor.putInt("showdrawlist", 0);
                    editor.apply();
                } else if (drawType == 3) {
                    if (drawDialog == null) {
                        drawDialog = new PrizeListDialog(this, context, prizeBean);
                    }
                    if (drawDialog.isShowing()) {
                        drawDialog.setPrizeBean(prizeBean);
                    }
                    PrefsStore prefsStore = new PrefsStore(context, null,
                            Context.MODE_PRIVATE);
                    PrefsStore.PrefsEditor editor = prefsStore.edit();
                    editor.putInt("showdrawlist", 0);
                    editor.apply();
                }
            } else {
                if (prizeEntryView != null) {
                    prizeEntryView.setVisibility(View.GONE);
                }
            }
        } else {
            if (prizeEntryView != null) {
                prizeEntryView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Rebuilds redEnvelopeList from three arrays and sends message 12. The per-second runnable is
     * removed first so it does not read the list while it is being rebuilt.
     */
    private void handleAdvertising(String response) {

        dismissDialogs();
        redEnvelopeList.clear();
        if (redEnvelopeRunnable != null) {
            messageHandler.removeCallbacks(redEnvelopeRunnable);
        }
        try {
            JSONObject jsonObject = new JSONObject(response);

            if (jsonObject.has("couponList")) {
                for (int i = 0; i < jsonObject.optJSONArray("couponList").length(); i++) {
                    JSONObject object = jsonObject.optJSONArray("couponList").getJSONObject(i);
                    RedEnvelopeCouponList redEnvelopeBean = new Gson().fromJson(object.toString(), RedEnvelopeCouponList.class);
                    //普通红包
                    redEnvelopeBean.setRedType(1);
                    // Expired coupons are skipped outright.
                    if (TextUtils.equals("00:00:00", redEnvelopeBean.getTimerHintDate())) {
                        continue;
                    }
                    // A coupon is kept when drawn plus receiving cardinality is still below the
                    // total, or equals it while drawCouponCout is positive. For example, with a
                    // total of 100, 60 + 10 = 70 keeps it, while 90 + 10 = 100 keeps it only when
                    // drawCouponCout > 0.
                    if (redEnvelopeBean.getTotalDrawCouponCount() + redEnvelopeBean.getReceivingCardinality() == redEnvelopeBean.getTotalNum()
                            && redEnvelopeBean.getDrawCouponCout() > 0) {
                        redEnvelopeList.add(redEnvelopeBean);
                    } else if (redEnvelopeBean.getTotalDrawCouponCount() + redEnvelopeBean.getReceivingCardinality() < redEnvelopeBean.getTotalNum()) {
                        //剩余没领完
                        redEnvelopeList.add(redEnvelopeBean);
                    }
                }
            }
            // Activity items are built field by field, with redType 2.
            if (jsonObject.has("djList")) {
                for (int i = 0; i < jsonObject.optJSONArray("djList").length(); i++) {
                    JSONObject object = jsonObject.optJSONArray("djList").getJSONObject(i);
                    RedEnvelopeCouponList redEnvelopeBean = new RedEnvelopeCouponList();
                    //卓优活动
                    redEnvelopeBean.setRedType(2);
                    redEnvelopeBean.setId(object.optString("id"));
                    redEnvelopeBean.setType(object.optString("type"));
                    redEnvelopeBean.setCutPrice(object.optString("cutPrice"));
                    redEnvelopeBean.setRate(object.optString("rate"));
                    redEnvelopeBean.setZyOrderState(object.optString("zyOrderState"));
                    redEnvelopeBean.setCommodityId(object.optString("commodityId"));
                    redEnvelopeBean.setOrderGuid(object.optString("orderGuid"));
                    redEnvelopeBean.setOrderId(object.optString("orderId"));
                    redEnvelopeList.add(redEnvelopeBean);
                }
            }
            // Draw items carry only id and title, with redType 3.
            if (jsonObject.has("drawPrizeList")) {
                for (int i = 0; i < jsonObject.optJSONArray("drawPrizeList").length(); i++) {
                    JSONObject object = jsonObject.optJSONArray("drawPrizeList").getJSONObject(i);
                    RedEnvelopeCouponList redEnvelopeBean = new RedEnvelopeCouponList();
                    //抽奖
                    redEnvelopeBean.setRedType(3);
                    redEnvelopeBean.setId(object.optString("id"));
                    redEnvelopeBean.setTitle(object.optString("title"));
                    redEnvelopeList.add(redEnvelopeBean);
                }
            }

            // Sent even for an empty list, which hides the panel. If parsing throws before this
            // point, no message is sent and the panel's visibility is left as it was.
            messageHandler.sendEmptyMessage(12);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void handleActivityError(VolleyError error) {
        dismissDialogs();
    }

    private void openDrawDetail(final String type, String response) {
        drawDetail = new Gson().fromJson(response, DrawDetailBean.class);
        startDraw(type);
    }

    /**
     * Type "7" with no draw power does nothing, while type "8" with none opens DrawToastActivity.
     * Otherwise every slot gets the default image and each prize image is downloaded, and the draw
     * screen opens when all downloads finish or after 3000 ms.
     */
    public final void startDraw(String type) {
        drawImagePaths.clear();
        if (TextUtils.equals("7", type) && drawDetail.getDrawPower() == 0) {
            return;
        }
        if (TextUtils.equals("8", type) && drawDetail.getDrawPower() == 0) {
            startActivity(new Intent(context, DrawToastActivity.class).putExtra("toasttype", "1"));
        } else {
            imageLoadCount = 0;
            drawOpened = false;
            File defaultFile = FileUtils.saveTempBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.draw_default_img), context);
            // The default image fills every slot first, so a failed or slow download still leaves
            // a usable path.
            for (int i = 0; i < drawDetail.getPrizeList().size(); i++) {
                drawImagePaths.add(defaultFile.getAbsolutePath());
            }
            for (int i = 0; i < drawDetail.getPrizeList().size(); i++) {
                String imageUrl = drawDetail.getPrizeList().get(i).getImg();
                downloadDrawImage(imageUrl, i);
            }
            // The draw screen opens either when every prize image has finished in a download
            // callback, or after 3000 ms, whichever comes first. drawOpened keeps it from opening
            // twice.
            messageHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!drawOpened) {
                        openDrawActivityOnce();
                    }
                }
            }, 3000);
        }
    }

    /**
     * Opens the coupon screen with request code 23 and passes type on as "redtype".
     */
    private void openRedCoupon(final String type, String response) {
        dismissDialogs();
        RedCouponDetail couponBean = new Gson().fromJson(response, RedCouponDetail.class);
        startActivityForResult(new Intent(context, RedEnvelopeActivity.class).putExtra("redCouponDetail", couponBean).putExtra("redtype", type), 23);
    }

    private void handleLuckDrawError(VolleyError error) {
        dismissDialogs();
    }


    /**
     * The requested id is stored on the parsed bean, which handleDeposit passes to
     * DepositActActActivity when the order state is "-1".
     */
    private void openDeposit(final String id, final String type, final String response) {
        dismissDialogs();
        SingleDepositBean depositBean = new Gson().fromJson(response, SingleDepositBean.class);
        depositBean.setId(id);
        handleDeposit(depositBean, type);
    }

    private void handlePrizeError(VolleyError error) {
        dismissDialogs();
    }

    private void handleCouponError(VolleyError error) {
        dismissDialogs();
    }

    private void handleAdvertisingError(VolleyError error) {
        dismissDialogs();
    }

    /**
     * Downloads one prize image at most 5000 × 5000 in ARGB_8888 and saves it with the position as
     * suffix. Success and failure both count toward imageLoadCount. For example, with three
     * prizes, two successes and one failure open the draw screen with one default image.
     */
    public void downloadDrawImage(String imageUrl, final int position) {
        ImageRequest imageRequest = new ImageRequest(
                imageUrl,
                new Response.Listener<Bitmap>() {
                    @Override
                    public void onResponse(Bitmap bitmap) {
                        File savePath = FileUtils.saveTempBitmapWithSuffix(bitmap, context, "" + position);
                        drawImagePaths.set(position, savePath.getAbsolutePath());
                        imageLoadCount++;
                        if (imageLoadCount == drawDetail.getPrizeList().size()) {
                            openDrawActivityOnce();
                        }
                    }
                }, 5000, 5000, Bitmap.Config.ARGB_8888,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        imageLoadCount++;
                        if (imageLoadCount == drawDetail.getPrizeList().size()) {
                            openDrawActivityOnce();
                        }
                    }
                });
        App.requestQueue.add(imageRequest);
    }

    /**
     * Shared by the download callbacks and the 3000 ms timeout in startDraw.
     */
    private void openDrawActivityOnce() {
        if (!drawOpened) {
            drawOpened = true;
            openDrawActivity();
        }
    }

    /**
     * Hands the collected paths to the draw screen. drawOpened is already set when this runs, so a
     * draw skipped while paused is not opened later by the timeout.
     */
    public final void openDrawActivity() {
        if (paused) {
            return;
        }
        drawDetail.setDrawurllist(drawImagePaths);
        startActivity(new Intent(context, DrawActivity.class).putExtra("drawdetailbean", drawDetail).putExtra("liveId", channelNumber));
    }

    /**
     * Type "3" opens the single-deposit screen with request code 23. Type "4" maps zyOrderState:
     * "-1" opens the activity page, "0" and "1" the payment page, and "2" the result page; other
     * states do nothing.
     */
    public final void handleDeposit(SingleDepositBean singleDepositBean, String type) {
        if (TextUtils.equals("3", type)) {
            startActivityForResult(new Intent(context, SingleDepositActivity.class).putExtra("SingleDepositBean", singleDepositBean), 23);
        } else if (TextUtils.equals("4", type)) {
            switch (singleDepositBean.getZyOrderState()) {
                case "-1":
                    startActivity(new Intent(this, DepositActActActivity.class).putExtra("activityId", singleDepositBean.getId()));
                    break;
                case "0":
                    startActivity(new Intent(this, DepositOrderPayActivity.class).putExtra("orderGuid", singleDepositBean.getOrderGuid()).putExtra("commodityId", singleDepositBean.getCommodityId()));
                    break;
                case "1":
                    startActivity(new Intent(this, DepositOrderPayActivity.class).putExtra("orderGuid", singleDepositBean.getOrderGuid()).putExtra("commodityId", singleDepositBean.getCommodityId()));
                    break;
                case "2":
                    startActivity(new Intent(this, DepositOrderPayResultActivity.class).putExtra("orderGuid", singleDepositBean.getOrderGuid()).putExtra("commodityId", singleDepositBean.getCommodityId()));
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * Delegates to loadActivityCommodity with the same arguments.
     */
    public final void loadActivityCommodityAgain(final String id, final String type) {
        loadActivityCommodity(id, type);
    }

    /**
     * Clears paused and re-enables the logger. Each of the two refresh flags reloads the panel
     * once and is then cleared. A stored showdrawlist of 1, 2 or 3 becomes drawType and reloads
     * the prize list through message 101.
     */
    @Override
    public void onResume() {
        super.onResume();
        paused = false;
        if (liveRoomManager != null && liveRoomManager.getEnabled() == false) {
            liveRoomManager.setEnabled(true);
        }
        PrefsStore prefsStore = new PrefsStore(context, null,
                Context.MODE_PRIVATE);
        boolean state = prefsStore.getBoolean("redenvelopestate", false);
        if (state) {
            loadAdvertising();
            PrefsStore.PrefsEditor prefsEditor = prefsStore.edit();
            prefsEditor.putBoolean("redenvelopestate", false);
            prefsEditor.apply();
        }

        boolean RedFresshState = prefsStore.getBoolean("redopenstate", false);
        if (RedFresshState) {
            loadAdvertising();
            PrefsStore.PrefsEditor prefsEditor = prefsStore.edit();
            prefsEditor.putBoolean("redopenstate", false);
            prefsEditor.apply();
        }

        drawType = prefsStore.getInt("showdrawlist", 0);
        if (drawType == 1 || drawType == 2 || drawType == 3) {
            messageHandler.sendEmptyMessage(101);
        }
    }

    /**
     * Pausing blocks popups from socket messages and the draw screen until onResume.
     */
    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    /**
     * -1 means no connection. When a connection returns during a live class and no reconnect is
     * marked, it leaves and re-enters the room once and marks the reconnect. When the connection
     * drops while a reconnect is marked, it only warns.
     */
    @Override
    public void onNetworkChanged(int netType) {
        if (netType != -1) {
            if (!reconnecting && living) {
                CustomToast.makeToast(context, "网络连接成功，正在重连...", Toast.LENGTH_LONG).show();
                if (liveRoom != null) {
                    liveRoom.quitRoom();
                }
                if (sign != null) {
                    enterRoomWithParams();
                } else {
                    loadBjySign();
                }
                reconnecting = true;
            }
        } else {
            if (reconnecting && living) {
                CustomToast.makeToast(context, "连接断开，正在重连...", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Wires the menu button. Until initViews binds closeChatTv it only shows a loading toast.
     * After that, the popup is built once, shown below the button, and its toggle label resynced
     * on every show.
     */
    public final void initAdviseButton() {
        findViewById(R.id.id_ll_to_advise).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (closeChatTv == null) {
                    CustomToast.makeToast(context, "直播聊天室正在加载中，请稍后再试", Toast.LENGTH_LONG).show();
                    return;
                }

                if (chatMenuPopup == null) {
                    chatMenuPopup = new ChatMenuPopup();
                    chatMenuPopup.showAsDropDown(findViewById(R.id.id_ll_to_advise));
                    chatMenuPopup.refreshChatToggle();
                } else {
                    chatMenuPopup.showAsDropDown(findViewById(R.id.id_ll_to_advise));
                    chatMenuPopup.refreshChatToggle();
                }
            }
        });
    }

    /**
     * Drop-down menu with a feedback entry and a chat toggle. It writes chatNoticeTv and
     * chatToggleTv in the outer activity and toggles the same chatClosed state as the close-chat
     * button.
     */
    public class ChatMenuPopup extends PopupWindow {
        public ChatMenuPopup() {
            super();
            View contentView = LayoutInflater.from(context).inflate(R.layout.bjy_live_pop, null, false);
            setContentView(contentView);
            setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            // Focusable so the popup takes input while shown.
            setFocusable(true);
            chatNoticeTv = contentView.findViewById(R.id.report_tv);
            chatNoticeTv.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    startActivity(new Intent(context, LiveFeedbackActivity.class));
                    dismiss();
                }
            });
            chatToggleTv = contentView.findViewById(R.id.close_chat_tv);
            chatToggleTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Mirrors the close-chat button: both labels are updated, closing clears
                    // messages, and the popup closes after either choice.
                    if (chatClosed) {
                        chatClosed = false;
                        closeChatTv.setText("关闭聊天消息");
                        closeChatTv.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.mipmap.chat_close_img), null, null);

                        chatToggleTv.setText("关闭消息");
                        chatToggleTv.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.mipmap.chat_close_img_new), null, null, null);
                    } else {
                        chatClosed = true;
                        chatAdapter.clearMessages();

                        closeChatTv.setText("开启聊天消息");
                        closeChatTv.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.mipmap.chat_open_img), null, null);

                        chatToggleTv.setText("开启消息");
                        chatToggleTv.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.mipmap.chat_open_img_new), null, null, null);
                    }

                    dismiss();
                }
            });
        }

        /**
         * Keeps the default drop-down placement below the anchor.
         */
        @Override
        public void showAsDropDown(View anchor) {
            Rect rect = new Rect();
            anchor.getGlobalVisibleRect(rect);
            super.showAsDropDown(anchor);
        }

        /**
         * Syncs the label and icon with chatClosed, which the main button may have changed while
         * the popup was hidden.
         */
        public void refreshChatToggle() {

            if (chatClosed) {
                chatToggleTv.setText("开启消息");
                chatToggleTv.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.mipmap.chat_open_img_new), null, null, null);
            } else {
                chatToggleTv.setText("关闭消息");
                chatToggleTv.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.mipmap.chat_close_img_new), null, null, null);
            }
        }
    }
}
