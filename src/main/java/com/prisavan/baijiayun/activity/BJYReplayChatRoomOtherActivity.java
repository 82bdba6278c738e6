/*
 * Plays back a recorded class session through the Baijiayun playback SDK, either streamed by room
 * id and token or from downloaded video and signal files, with a slide view, a video view and the
 * replayed chat list. onCreate reads the intent extras and, for streamed playback, first checks
 * the network; initViews then looks up the views, registers this activity with the media
 * controller, and calls joinRoom or setupPlayback to build the room and player and place both
 * views. initChatList runs after that and relies on the room it created. Controller callbacks move
 * the slide and player views between three frames, a study logger reports progress on a timer
 * while the screen is resumed, and the session can be shared to WeChat.
 */
package com.prisavan.baijiayun.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.talnono.R;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.baijiayun.BJYPlayerSDK;
import com.baijiayun.constant.VideoDefinition;
import com.baijiayun.download.DownloadModel;
import com.baijiayun.livecore.LiveSDK;
import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.playback.PBRoom;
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
import com.prisavan.baijiayun.view.BJYReplayMediaController;
import com.prisavan.bean.HomeSelectCourse;
import com.prisavan.view.EmojiconTextView;
import com.prisavan.view.MyListView;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.TimerTask;

import app.ui.BaseDialog;
import app.ui.CustomToast;
import app.util.AppKiller;
import app.util.CountdownTimer;
import app.util.DialDialog;
import app.util.NetworkUtils2;
import app.util.PermissionUtil;
import app.util.StudyLogger;
import chat.list.PlaybackChatAdapter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import org.json.JSONObject;

import app.config.AppConfigs;

/**
 * Serves as its own launch listener, passed to enterRoom, and as the media controller's listener
 * for view switching, network, scale and lock changes.
 */
public class BJYReplayChatRoomOtherActivity extends BaseApiActivity implements View.OnClickListener, LPLaunchListener,
        BJYReplayMediaController.PPTAndVideoListener, BJYReplayMediaController.NetworkChangeListener,
        BJYReplayMediaController.ScaleChangeListener, BJYReplayMediaController.LockChangeListener {

    /**
     * Width and height of the ratio used by adjustVideoHeight to size the top area from the screen
     * width.
     */
    public int aspectWidth = 320;

    public int aspectHeight = 180;
    public PBRoom playbackRoom;

    public PPTView pptView;
    public IBJYVideoPlayer videoPlayer;
    public BJYPlayerView playerView;

    public BJYReplayMediaController mediaController;
    public boolean isConnected;
    public RelativeLayout titleLayout;
    public String bjyRoomId;
    public String bjyToken;

    /**
     * When true, resuming from the pause button rebuilds the playback room through
     * createPlaybackRoom and then clears the flag.
     */
    public boolean needsRecreate = false;
    public MyListView chatList;
    public EmojiconTextView emptyChatText;
    public long roomNumber;
    public long sessionNumber;
    public String playToken;
    public Disposable chatSubscription;
    public int seekProgress;
    /**
     * Passed as the start string to joinRoom, where it is parsed into sessionNumber, so a value of
     * "0" gives session 0.
     */
    public String startTime6 = "0";
    public boolean isSeeking = false;
    public String courseId;
    public String courseName;
    public String channelNumber;
    public String module;
    public String liveId;
    public String title;
    public String mainArea;
    public HomeSelectCourse.CourseListBean courseItem;
    public CountdownTimer playbackHelper;
    public FrameLayout pptFrame;
    public FrameLayout videoFrame;
    public FrameLayout fullscreenFrame;
    public View bottomLayout;
    public View appStatusView;
    public StudyLogger vodRoom;
    /**
     * Run by the study logger's timer; it reports only when a channel number came in the intent.
     */
    public TimerTask progressTask = new TimerTask() {
        @Override
        public void run() {
            if (!TextUtils.isEmpty(channelNumber)) {
                vodRoom.reportStudyLog(channelNumber, "463", courseId);
            }
        }
    };
    public boolean exitConfirmed = false;
    public boolean chatAllowed = true;
    public boolean videoVisible = true;
    /**
     * Static, so the value is shared by every instance of this activity; it is updated by the chat
     * list's scroll listener.
     */
    public static boolean isAtBottom = true;
    public long lastTimestamp = 0;
    public View topLayout;
    public boolean isPortrait = true;
    public boolean isLoading = false;
    public boolean isLaunching = true;
    public boolean isLocalPlayback = false;
    /**
     * Filled by the Volley request started in loadShareThumbnail; it stays null until that request
     * succeeds, and shareToWeChat then uses the app icon.
     */
    public JSONObject extraJson = null;
    public Bitmap thumbBitmap;
    /**
     * While true, onBackPressed ignores the back key entirely.
     */
    public boolean isLocked = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置屏幕常亮
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_appointment_live_second);
        LiveSDK.customEnvironmentPrefix = getString(R.string.BJYhost);
        // Makes the SDK's default bitmap height equal to its default width, so default bitmaps are
        // square.
        LPConstants.DEFAULT_BITMAP_HEIGHT = LPConstants.DEFAULT_BITMAP_WIDTH;
        // Downloaded playback skips the network check, because its media comes from files named in
        // the intent.
        isLocalPlayback = getIntent().getBooleanExtra("BJYislocal", false);
        if (!isLocalPlayback) {
            // With no network a dialog is shown and onCreate returns before any view or room is
            // set up.
            boolean canContinue = checkNetworkOrPrompt();
            if (!canContinue) return;
            readIntentExtras(getIntent());
            initViews();
        } else {
            readIntentExtras(getIntent());
            initViews();
        }
    }


    @Override
    public void initStatusBar() {
        super.initStatusBar();
        // Falls back to a fixed status bar colour when light status bar mode can't be set.
        if (!PermissionUtil.setStatusBarLightMode(this, true)) {
            PermissionUtil.setStatusBarColor(this, 1426063360);
        }
    }

    /**
     * Returns false as soon as the dialog is shown, without waiting for it; the settings button
     * opens system settings and leaves this screen open, while cancel finishes it.
     */
    public final boolean checkNetworkOrPrompt() {
        if (!NetworkUtils2.isNetworkAvailable(this)) {
            showTwoButtonAlert(getString(R.string.app_alert), getString(R.string.app_no_network), getString(R.string.app_confirm), new BaseDialog.ButtonCallback() {
                @Override
                public void onButtonClick(int which, View view) {
                    Intent settingsIntent = new Intent(Settings.ACTION_SETTINGS);
                    startActivity(settingsIntent);
                }
            }, getString(R.string.app_cancel), new BaseDialog.ButtonCallback() {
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
     * Some extras are read from the intent argument and some from getIntent(); from onCreate both
     * are the same intent.
     */
    public final void readIntentExtras(Intent intent) {
        mainArea = getIntent().getStringExtra("mainArea");
        courseId = intent.getStringExtra("courseId");
        courseName = intent.getStringExtra("courseName");
        channelNumber = intent.getStringExtra("channelnumber");
        module = intent.getStringExtra("module");
        liveId = intent.getStringExtra("liveId");

        title = getIntent().getStringExtra("title");
        bjyRoomId = getIntent().getStringExtra("bjyroomid");
        bjyToken = getIntent().getStringExtra("bjytoken");
        String thumbnailUrl = getIntent().getStringExtra("share_thum_img_mini");
        // The thumbnail loads asynchronously, so a share made before it arrives uses the app icon.
        if (thumbnailUrl != null && !thumbnailUrl.isEmpty()) {
            loadShareThumbnail(thumbnailUrl);
        }

        // Without a course id, the first course of the stored selected category is used; otherwise
        // a course bean is built from the id, with a default title when no course name was passed.
        if (TextUtils.isEmpty(courseId)) {
            courseItem = App.loadSelectedCategory().firstCourse;
        } else {
            courseItem = new HomeSelectCourse.CourseListBean();
            courseItem.setId(courseId);
            if (TextUtils.isEmpty(courseName)) {
                courseItem.setTitle("聊天室");
            } else {
                courseItem.setTitle(courseName);
            }
        }
    }

    /**
     * Quits any room already joined before the numbers are parsed, so calling it again replaces
     * the session rather than running two at once.
     */
    public void joinRoom(String roomNumberString, String playTokenString, String startTimeString, boolean b) {
        if (playbackRoom != null) {
            playbackRoom.quitRoom();
        }
        roomNumber = Long.parseLong(roomNumberString);
        sessionNumber = Long.parseLong(startTimeString);
        playToken = playTokenString;
        try {
            setupPlayback();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requires initViews to have assigned mediaController, pptFrame and videoFrame first, because
     * the player is bound to the controller and the views are added to those frames here.
     */
    public final void setupPlayback() {
        if (TextUtils.isEmpty(playToken)) {
            playToken = "test12345678";
        }
        if (isLocalPlayback) {
            // For downloaded playback, the video and signal download models arrive in the intent
            // as JSON and are rebuilt with Gson.
            playbackRoom = BJYPlayerSDK.newPlaybackRoom(BJYReplayChatRoomOtherActivity.this,
                    new Gson().fromJson(getIntent().getStringExtra("videoDownloadModel"), DownloadModel.class),
                    new Gson().fromJson(getIntent().getStringExtra("signalDownloadModel"), DownloadModel.class));
        } else {
            playbackRoom = BJYPlayerSDK.newPlaybackRoom(BJYReplayChatRoomOtherActivity.this,
                    roomNumber, sessionNumber, playToken);
        }
        BJLog.e("Enter", "enter room " + System.currentTimeMillis());
        // Preferred definitions are listed from highest to lowest; breakpoint play is on, looping
        // and background audio are off, and the player follows this activity's lifecycle.
        videoPlayer = new VideoPlayerFactory.Builder()
                .setSupportLooping(false)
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
        videoPlayer.addOnPlayingTimeChangeListener(new OnPlayingTimeChangeListener() {
            @Override
            public void onPlayingTimeChange(int currentPosition, int duration) {
                // The controller keeps position and duration multiplied by 1000, while the seek
                // bar keeps the raw values; for example, position 65 of 3600 stores 65000 and
                // 3600000, the bar gets 65 of 3600, and the labels read 00:01:05 and 01:00:00.
                mediaController.seekProgress = currentPosition * 1000;
                mediaController.duration = duration * 1000;
                mediaController.progressSeekBar.setMax(duration);
                mediaController.progressSeekBar.setProgress(currentPosition);
                mediaController.currentTimeView.setText(formatTime(currentPosition));
                mediaController.totalTimeView.setText(formatTime(duration));
            }
        });
        videoPlayer.addOnPlayerStatusChangeListener(new OnPlayerStatusChangeListener() {
            @Override
            public void onStatusChange(PlayerStatus playerStatus) {
                // On completion the controls are hidden and the controller's completion view is
                // shown.
                if (playerStatus == PlayerStatus.STATE_PLAYBACK_COMPLETED) {
                    mediaController.videoControllerLayout.setVisibility(View.GONE);
                    mediaController.showPlayComplete(0);
                }
            }
        });
        // The player is bound to the room and to the controller before enterRoom, which reports
        // its progress to this activity through onLaunchSteps and the other launch callbacks.
        playbackRoom.bindPlayer(videoPlayer);
        mediaController.setPlayer(videoPlayer);
        playbackRoom.enterRoom(BJYReplayChatRoomOtherActivity.this);
        //回放学习记录
        if (!isLocalPlayback && videoPlayer != null && vodRoom == null) {
            vodRoom = new StudyLogger(BJYReplayChatRoomOtherActivity.this);
            vodRoom.setAction("watchvod");
            vodRoom.setCourse(courseItem);
            vodRoom.startTimer(progressTask);
        }
        // 初始化PPT VIEW
        pptView = new PPTView(context);
        pptView.setBackgroundColor(getResources().getColor(R.color.white));
        pptView.attachRoom(playbackRoom);
        // 初始化播放器 VIEW
        playerView = (BJYPlayerView) findViewById(R.id.playerView);
        playerView.setAspectRatio(AspectRatio.AspectRatio_FILL_PARENT);
        videoPlayer.bindPlayerView(playerView);
        playerView.setRenderType(1);
        videoFrame.removeAllViews();
        // When mainArea is "1" the player goes into the large slide frame and the slides into the
        // small video frame, the reverse of the default layout.
        if (TextUtils.equals("1", mainArea)) {
            pptFrame.addView(playerView);
            videoFrame.addView(pptView);
            mediaController.setisclicks(false);
        } else {
            pptFrame.addView(pptView);
            videoFrame.addView(playerView);
        }

    }

    @Override
    public void onBackPressed() {
        // A locked screen consumes back presses; otherwise back first leaves fullscreen, then
        // finishes only after the exit dialog has set exitConfirmed.
        if (isLocked) {
            return;
        }

        if (videoPlayer != null && mediaController.isFullscreen()) {
            mediaController.setFullscreen(false);
        } else if (exitConfirmed) {
            super.onBackPressed();
        } else {
            confirmExit();
        }
    }


    public final void quitRoom() {
        if (playbackRoom != null && playbackRoom.getCurrentUser() != null) {
            playbackRoom.quitRoom();
        }
        if (playbackRoom != null) {
            playbackRoom.quitRoom();
        }
    }

    /**
     * Views and controller listeners must be assigned before joinRoom or setupPlayback runs below,
     * since those place views into the frames looked up here.
     */
    public final void initViews() {
        mediaController = (BJYReplayMediaController) findViewById(R.id.videocontroller_replay);
        appStatusView = findViewById(R.id.appstatus);
        topLayout = findViewById(R.id.toplayout);
        mediaController.setParentLayout(topLayout);
        mediaController.setOnPPPTandVideoListener(BJYReplayChatRoomOtherActivity.this);
        // The network listener is registered only for streamed playback.
        if (!isLocalPlayback) {
            mediaController.setNetWorkChangeListener(BJYReplayChatRoomOtherActivity.this);
        }
        mediaController.setOnScaleChangeListener(BJYReplayChatRoomOtherActivity.this);
        mediaController.setOnLockChangeListener(BJYReplayChatRoomOtherActivity.this);
        mediaController.setTitle(title);
        mediaController.setVodId(bjyRoomId);
        mediaController.setLocal(true);
        titleLayout = (RelativeLayout) findViewById(R.id.id_tv_title);
        ((TextView) findViewById(R.id.tv_title)).setText(title);
        pptFrame = findViewById(R.id.pptframelayout);
        fullscreenFrame = findViewById(R.id.fullscreenframelayout);
        videoFrame = findViewById(R.id.videoframelayout);
        bottomLayout = findViewById(R.id.bottomlayout);
        chatList = findViewById(R.id.id_chat_container);
        findViewById(R.id.id_tv_change_window).setOnClickListener(this);
        findViewById(R.id.image_back).setOnClickListener(this);
        //开始初始化PlaybackRoom，并进入播放
        if (!isLocalPlayback) {
            // Both room id and token are needed to join; if either is missing only a toast is
            // shown, no room is created, and initChatList below leaves the chat list without an
            // adapter.
            if (!TextUtils.isEmpty(bjyRoomId) && !TextUtils.isEmpty(bjyToken)) {
                joinRoom(bjyRoomId, bjyToken, startTime6, true);
            } else {
                CustomToast mct = CustomToast.makeToast(BJYReplayChatRoomOtherActivity.this, "视频剪辑中，稍后再试!", Toast.LENGTH_LONG);
                mct.show();
            }
        } else {
            setupPlayback();
        }
        adjustVideoHeight();
        emptyChatText = (EmojiconTextView) findViewById(R.id.listView_act_chat_room_emtpy);
        emptyChatText.setText("聊天室暂无消息" + AppConfigs.EMOJI_LIST[5].getEmoji());
        chatList.setEmptyView(emptyChatText);
        initChatList();


        mediaController.pauseResumeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // currentState 0 means playing and 1 means paused; each tap pauses or resumes and
                // flips the state to match.
                if (mediaController.currentState == 0) {// 播放状态
                    pausePlayback();
                    mediaController.currentState = 1;
                } else if (mediaController.currentState == 1) {// 暂停状态
                    resumePlayback();
                    mediaController.currentState = 0;
                    if (needsRecreate) {
                        createPlaybackRoom();
                        needsRecreate = false;
                    }

                }
            }

        });
        mediaController.progressSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            /**滑动结束后，触发*/
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Seeks to the bar's raw progress, which uses the same units as the positions
                // reported by onPlayingTimeChange.
                if (videoPlayer != null) {
                    int progress = seekBar.getProgress();
                    seekProgress = progress;
                    videoPlayer.seek(progress);
                }
            }

            /**滑动条开始滑动时，触发*/
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                isSeeking = true;
            }

            /**滑动条滑动时，触发*/
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

        });
        chatList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The list counts as scrolled to the bottom when its last visible row is its last
                // row; for example, first 10 plus 5 visible equals 15 total. An empty list is
                // never at the bottom.
                if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount > 0) {
                    isAtBottom = true;
                } else {
                    isAtBottom = false;
                }
            }
        });

        findViewById(R.id.id_ll_bottom).setVisibility(View.GONE);
        findViewById(R.id.id_tv_change_window).setOnClickListener(this);
    }

    /**
     * Builds a new room the same way setupPlayback does, but does not bind a player or enter the
     * room.
     */
    public final void createPlaybackRoom() {
        if (isLocalPlayback) {
            playbackRoom = BJYPlayerSDK.newPlaybackRoom(BJYReplayChatRoomOtherActivity.this,
                    new Gson().fromJson(getIntent().getStringExtra("videoDownloadModel"), DownloadModel.class),
                    new Gson().fromJson(getIntent().getStringExtra("signalDownloadModel"), DownloadModel.class));
        } else {
            playbackRoom = BJYPlayerSDK.newPlaybackRoom(this, roomNumber, sessionNumber, playToken);
        }
    }

    /**
     * Does nothing when no room was created, so the list stays empty apart from its empty view.
     */
    public final void initChatList() {
        if (playbackRoom != null) {
            PlaybackChatAdapter chatAdapter = new PlaybackChatAdapter(context, playbackRoom);
            chatList.setAdapter(chatAdapter);
            // Chat changes from the room are delivered on the main thread before the adapter is
            // refreshed; the subscription is disposed in onDestroy.
            chatSubscription = playbackRoom.getChatVM().getObservableOfNotifyDataChange()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(integerList -> {
                        chatAdapter.notifyDataSetChanged();
                    });
            // Scrolls to the current message count so the newest messages are in view.
            chatList.setSelection(playbackRoom.getChatVM().getMessageCount());
        }
    }

    /**
     * Treats the value as seconds; for example, 3725 gives 01:02:05. Hours are not capped at 24.
     */
    public final String formatTime(int position) {
        String hour = String.format("%02d", position / 3600);
        String minute = String.format("%02d", position % 3600 / 60);
        String second = String.format("%02d", position % 3600 % 60);
        return hour + ":" + minute + ":" + second;
    }


    @Override
    public void onLaunchSuccess(PBRoom pbRoom) {
    }

    @Override
    public void onLaunchError(LPError error) {
        // A failed launch shows a dialog whose button finishes the screen.
        showConfirmDialog("进入直播回放失败，\n请退出重新尝试进入", new BaseDialog.ButtonCallback() {
            @Override
            public void onButtonClick(int which, View view) {
                finish();
            }
        });
    }

    @Override
    public void onLaunchSteps(int stepNum, int totalSteps) {
        // Only the first launch of a streamed session shows progress; steps 1 to 3 show the
        // loading dialog, and any other step clears isLaunching and dismisses it, so later steps
        // show nothing.
        if (isLaunching && !isLocalPlayback) {
            if (stepNum == 1 || stepNum == 2 || stepNum == 3) {
                showDialogWithMessage("正在加载视频", true);
            } else {
                isLaunching = false;
                dismissDialogs();
            }
        }
    }

    @Override
    public void onDestroy() {
        // The room is quit and the timers, pending handler messages, slide view and chat
        // subscription are released before the base class is destroyed.
        quitRoom();
        if (playbackHelper != null) {
            playbackHelper.cancel();
        }
        if (vodRoom != null) {
            vodRoom.cancelTimer();
        }
        if (messageHandler != null) {
            messageHandler.removeCallbacksAndMessages(null);
        }
        if (pptView != null) {
            pptView.destroy();
        }
        LPRxUtils.dispose(chatSubscription);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Disabling the logger while paused keeps study time from being reported while the screen
        // is not in front.
        if (vodRoom != null && vodRoom.getEnabled()) {
            vodRoom.setEnabled(false);
        }
        if (playbackHelper != null) {
            playbackHelper.cancel();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (vodRoom != null && !vodRoom.getEnabled()) {
            vodRoom.setEnabled(true);
        }
        // The helper is restarted only for module "26", but onPause cancels it for any module.
        if (TextUtils.equals(module, "26")) {
            if (playbackHelper != null) {
                playbackHelper.start();
            }
        }
    }

    @Override
    public void onClick(View view) {
        // image_back finishes the screen, id_tv_change_window asks the controller to toggle the
        // screen cut, and id_tv_Invite_Friends shares to WeChat.
        switch (view.getId()) {
            case R.id.btn_referm: {
                DialDialog.showDialog(this);
            }
            break;
            case R.id.close_baijiayun_video: {
                videoVisible = false;
            }
            break;
            case R.id.text_act_chat_room:
                CustomToast mct = CustomToast.makeToast(context, "回放课程不支持留言", Toast.LENGTH_SHORT);
                mct.show();
                break;
            case R.id.image_back: {
                finish();
            }
            break;
            case R.id.id_tv_change_window: {
                mediaController.toggleScreenCut();
            }
            break;
            case R.id.id_tv_Invite_Friends: {
                shareToWeChat();
            }
        }
    }

    /**
     * Every frame is emptied first because a view can have only one parent, and adding the slide
     * or player view while it still sits in another frame would throw.
     */
    @Override
    public void onPPTAndVideoSwitch(boolean isVideo, boolean isPPT) {
        isPortrait = isVideo;
        fullscreenFrame.removeAllViews();
        pptFrame.removeAllViews();
        videoFrame.removeAllViews();
        // isVideo puts the player in the main position; isPPT puts the main view into the visible
        // fullscreen frame, while otherwise the fullscreen frame is hidden and the views share the
        // normal frames.
        if (isVideo) {
            if (isPPT) {
                pptFrame.addView(pptView);
                fullscreenFrame.addView(playerView);
                fullscreenFrame.setVisibility(View.VISIBLE);
            } else {
                pptFrame.addView(pptView);
                videoFrame.addView(playerView);
                videoVisible = true;
                fullscreenFrame.setVisibility(View.GONE);
            }
        } else {
            if (isPPT) {
                fullscreenFrame.addView(pptView);
                pptFrame.addView(playerView);
                fullscreenFrame.setVisibility(View.VISIBLE);
            } else {
                videoFrame.addView(pptView);
                pptFrame.addView(playerView);
                fullscreenFrame.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Uses the same clear-then-add pattern as onPPTAndVideoSwitch; fullscreen also hides the
     * bottom layout, status area and title, and leaving fullscreen shows them again.
     */
    @Override
    public void onScaleChanged(boolean isFullscreen, boolean isVideo) {
        isPortrait = isVideo;
        fullscreenFrame.removeAllViews();
        pptFrame.removeAllViews();
        videoFrame.removeAllViews();
        if (isFullscreen) {
            if (isVideo) {
                pptFrame.addView(pptView);
                fullscreenFrame.addView(playerView);
            } else {
                fullscreenFrame.addView(pptView);
                pptFrame.addView(playerView);
            }
            fullscreenFrame.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.GONE);
            appStatusView.setVisibility(View.GONE);
            titleLayout.setVisibility(View.GONE);
        } else {
            if (isVideo) {
                pptFrame.addView(pptView);
                videoFrame.addView(playerView);
            } else {
                videoFrame.addView(pptView);
                pptFrame.addView(playerView);
            }
            fullscreenFrame.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.VISIBLE);
            appStatusView.setVisibility(View.VISIBLE);
            titleLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onLockChanged(boolean isLock) {
        isLocked = isLock;
    }

    @Override
    public void onNetworkChange(boolean isConnected) {
        this.isConnected = isConnected;
    }

    /**
     * Confirming sets exitConfirmed and calls onBackPressed again, so that the default back
     * handling now runs.
     */
    public final void confirmExit() {
        showTwoButtonAlert("提示", "是否退出直播回放？", "退出", new
                BaseDialog.ButtonCallback() {
                    @Override
                    public void onButtonClick(int
                                                      which, View view) {
                        exitConfirmed = true;
                        onBackPressed();
                    }
                }, "取消", null);
    }

    /**
     * Pausing swaps the button icon to play; resumePlayback swaps it back to pause only when the
     * player was not already playing.
     */
    public void pausePlayback() {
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
     * Volley scales the image to at most 500 by 500 in ARGB_8888; errors are ignored, which leaves
     * thumbBitmap null.
     */
    public void loadShareThumbnail(String imageUrl) {
        Response.Listener<Bitmap> listener = new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap bitmap) {
                thumbBitmap = bitmap;
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        };
        ImageRequest imageRequest = new ImageRequest(imageUrl, listener, 500, 500,
                Bitmap.Config.ARGB_8888, errorListener);
        App.requestQueue.add(imageRequest);
    }

    /**
     * Creates a WeChat API instance and registers the app id on each call just to ask whether the
     * app is installed.
     */
    public final boolean isWeChatInstalled() {
        IWXAPI wxApi = WXAPIFactory.createWXAPI(context, null);
        wxApi.registerApp(appId);
        return wxApi.isWXAppInstalled();
    }

    public void shareToWeChat() {
        if (!isWeChatInstalled()) {
            CustomToast.makeToast(context, "安装微信可分享", Toast.LENGTH_LONG).show();
            return;
        }

        String urlforsendshape = "http://share.example/ow/" + liveId;
        WXMediaMessage message;
        // Without a title the message is built from an image by attachLocalImage; with a title it
        // becomes a web page link with a thumbnail.
        if (TextUtils.isEmpty(title)) {
            message = new WXMediaMessage();
            attachLocalImage(message, urlforsendshape);
        } else {
            WXWebpageObject webpageObj = new WXWebpageObject();
            webpageObj.webpageUrl = urlforsendshape;
            message = new WXMediaMessage(webpageObj);
            Bitmap thumb;
            if (thumbBitmap != null) {
                // The downloaded thumbnail is composited onto white by flattenAlpha and then
                // scaled to 200 by 200; without it, the app icon is decoded instead.
                Bitmap flat = flattenAlpha(thumbBitmap);
                thumb = Bitmap.createScaledBitmap(flat, 200, 200, true);
                message.setThumbImage(thumb);
            } else {
                thumb = BitmapFactory.decodeResource(context.getResources(), R.mipmap.applog);
                message.setThumbImage(thumb);
            }
            thumb.recycle();
        }


        message.title = title;
        message.description = "";
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds becomes the transaction string that identifies this
        // request.
        String sharetype = String.valueOf(System.currentTimeMillis());
        req.transaction = sharetype;
        req.message = message;
        // WXSceneSession sends the message to a single WeChat chat rather than the timeline.
        req.scene = SendMessageToWX.Req.WXSceneSession;
        wxApi.sendReq(req);
    }

    /**
     * Reads the path as a local file; an IOException or an undecodable file returns with the
     * message unchanged, otherwise the full bitmap becomes the image object and a 150 by 150 copy
     * becomes the thumbnail.
     */
    public final void attachLocalImage(WXMediaMessage message, String imgPath) {
        Bitmap bmp = null;
        try (FileInputStream fis = new FileInputStream(imgPath)) {
            bmp = BitmapFactory.decodeStream(fis);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (bmp == null) {
            return;
        }
        WXImageObject imgObj = new WXImageObject(bmp);
        message.mediaObject = imgObj;
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 150, 150, true);
        message.setThumbImage(thumbBmp);
        bmp.recycle();
    }

    /**
     * Height is the screen width scaled by aspectHeight over aspectWidth in integer math; a 1080
     * pixel wide screen gives 1080 * 180 / 320 = 607.
     */
    public final void adjustVideoHeight() {
        ViewGroup.LayoutParams layoutParams = topLayout.getLayoutParams();
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int screenWidth = displayMetrics.widthPixels;
        int calculatedHeight = screenWidth * aspectHeight / aspectWidth;
        layoutParams.height = calculatedHeight;
        topLayout.setLayoutParams(layoutParams);
    }

    /**
     * Reads pixels row by row, blends each onto white and builds a new ARGB_8888 bitmap from them;
     * the result is fully opaque because Color.rgb sets alpha to 255. A null source returns null.
     */
    public Bitmap flattenAlpha(Bitmap sourceBmp) {
        if (sourceBmp == null) {
            return null;
        }

        int width = sourceBmp.getWidth();
        int height = sourceBmp.getHeight();
        int total = width * height;
        int[] srcPixels = new int[total];
        int idx = 0;

        for (int y = 0; y < height; ++y) {
            for (int x = 0; x < width; ++x) {
                int pixel = sourceBmp.getPixel(x, y);
                int flattened = blendColorWithWhite(pixel);
                srcPixels[idx++] = flattened;
            }
        }

        return Bitmap.createBitmap(srcPixels, width, height, Bitmap.Config.ARGB_8888);
    }

    public final int blendColorWithWhite(int color) {
        int alpha = Color.alpha(color);
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);
        int blendedR = blendChannel(r, alpha);
        int blendedG = blendChannel(g, alpha);
        int blendedB = blendChannel(b, alpha);
        return Color.rgb(blendedR, blendedG, blendedB);
    }

    public final int blendChannel(int channel, int alpha) {
        // Composites one channel over white: the channel is weighted by alpha and the rest filled
        // with white; for example, channel 0 at alpha 128 gives 0 + 127 = 127, and alpha 0 always
        // gives 255.
        int t = 255 - alpha;
        int result = alpha * channel / 255 + t;
        return result <= 255 ? result : 255;
    }

    @Override
    public void handleOtherMessage(Message msg) {
        super.handleOtherMessage(msg);
        // Message 1000 shows its text, then finishes every activity and kills the app; message
        // 4886 sets chatAllowed from a Boolean payload; any other code also finishes every
        // activity and kills the app.
        switch (msg.what) {
            case 1000:
                showErrorMessage(String.valueOf(msg.obj));
                App.finishAllActivities();
                AppKiller.killApp();
                break;
            case 4886:
                chatAllowed = (Boolean) msg.obj;
                break;
            default:
                App.finishAllActivities();
                AppKiller.killApp();
        }
    }
}
