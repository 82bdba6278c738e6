/*
 * A custom ExoPlayer view that plays one progressive media URL and lays its own overlays on top of
 * the player: loading, toast, gesture, settings panel, cover, live countdown and network prompt.
 * Player callbacks such as onPlayerStateChanged and onPlayerError drive which overlay is visible
 * and report a PlaybackState to the optional VideoListener. Touch gestures seek, change volume or
 * change brightness, and clicks switch speed, definition, resize mode, lock and fullscreen.
 * Fullscreen is done by asking the host Activity for an orientation and changing window flags, so
 * the view must be built with an Activity context. When history is on, the play position is saved
 * as JSON keyed by URL and read back on autoplay.
 */
package com.prisavan.exoplayer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSeekBar;

import com.android.volley.toolbox.NetworkImageView;
import com.prisavan.App;
import com.prisavan.bean.VideoHistory;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Date;
import java.util.Formatter;
import java.util.Locale;

import cn.talnono.R;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

import com.google.android.exoplayer2.util.Assertions;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.util.Util;

import app.util.PrefsStore;
import android.util.Log;

import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.SimpleExoPlayer;

/**
 * 支持性功能汇总：
 * 显示控制条、隐藏控制条、锁屏、播放完毕重新播放、播放失败重新连接，全屏播放时是否显示状态栏
 */

public class ExoVideoView extends PlayerView implements View.OnClickListener,
        Player.EventListener, OrientationMonitor.OrientationCallback,
        PlayerControlView.VisibilityListener, NetworkSpeedMonitor.NetworkChangeListener {
    /**
     * Log tag taken from the runtime class name, so a subclass logs under its own name.
     */
    public final String tag = getClass().getSimpleName();

    public Context context;
    public Activity activity;
    /**
     * Built in the constructor and released only by releasePlayer; most getters guard against
     * null, but getPlayState and getIsPlaying assert non-null instead.
     */
    public ExoPlayer player;
    public DataSource.Factory dataSourceFactory;
    public VideoListener videoListener;
    public PrefsStore historyPrefs;
    public OrientationMonitor orientationListener;
    public NetworkSpeedMonitor networkReceiver;

    /**
     * 加载显示控件
     */
    public View loadingView;
    public View gestureView;
    public View toastView;
    public View coverView;
    public View countdownView;
    public View networkView;

    // 控制条显示控件，播放控件下的二级菜单
    public View statusBar;
    public View topContainer;
    public View bottomContainer;
    public View bottomPanel;
    public View fullscreenButton;                      // 全屏按钮
    public View moreButton;                            // 更多设置
    public View lockButton;                            // 锁屏
    public View shareButton;                           // 分享按钮

    public TextView speedButton;                       // 速度设置
    public TextView definitionButton;                  // 清晰度设置
    public TextView liveDefinitionButton;              // 直播清晰度设置
    public ImageView downloadButton;
    public TextView titleText;

    // 加载相关
    public View loadingBackButton;
    public View loadingStatusBar;
    public TextView loadingSpeedText;

    public ImageView toastIcon;
    public TextView toastText;

    public View gestureTextContainer;
    public ImageView gestureIcon;
    public TextView gestureCurrentText;
    public TextView gestureDurationText;
    public AppCompatSeekBar gestureSeekBar;

    // 网络状态
    public View networkStatusBar;
    public View playButton;

    // 更多设置
    public View morePanel;

    // 设置倍速
    public View speedContainer, speed05Button, speed075Button,
            speed1Button, speed125Button, speed15Button, speed175Button, speed2Button;

    // 直播倒计时
    public TextView dayText, hourText, minuteText, secondText;

    // 设置清晰度
    public View definitionContainer, normalDefinitionView, sdDefinitionView,
            hdDefinitionView, fhdDefinitionView, originalDefinitionView;

    // 设置调整画面比例
    public View frameRatioContainer, frameDefault, frameFixXY, frameCenterCrop;

    public NetworkImageView coverImage;
    public View coverToast;

    public View liveBottomPanel;
    public View liveReplayTip;
    public TextView liveStartTip;
    public View countdownLayout;

    // 返回按钮、直播全屏按钮
    public View backButton, networkBackButton, loadingBackButton2Unused;

    public View coverBackButton, countdownBackButton, liveFullscreenButton;

    public CharSequence replayText = "视频已播放完成，点击重新播放";

    public GestureDetector gestureDetector;

    /**
     * Reused across saves: getLocalVideoHistory hands back this same object once it exists, so
     * each saveHistory overwrites its fields rather than making a new record.
     */
    public VideoHistory currentHistory;

    public Uri videoUri;

    public String channelNumber;

    /**
     * Shared buffer and formatter passed to Util.getStringForTime when the seek overlay prints the
     * current and total time.
     */
    public StringBuilder formatBuilder;
    public Formatter formatter;
    public AudioManager audioManager;
    public WindowManager.LayoutParams windowParams;
    /**
     * Volume kept as a 0 to 100 float so that small scroll steps add up between calls; the integer
     * stream volume is derived from it on each Volume gesture.
     */
    public float volumePercent;
    public int maxVolume;

    /**
     * Height of the view in portrait, captured by setFullscreen the first time it sees a positive
     * layout height and restored when leaving landscape.
     */
    public int portraitHeight;

    /**
     * Chosen on the first scroll event of a drag and held until ACTION_UP or ACTION_CANCEL resets
     * it to None, so one drag cannot switch between seek, volume and brightness.
     */
    public GestureMode gestureMode = GestureMode.None;
    public ResizeMode resizeMode = ResizeMode.DEFAULT;

    // 隐藏toast提示
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message code 4 is the only one handled and it hides the toast; showToastView,
            // playVideo, onNetworkChanged and others send or delay it to dismiss the toast.
            if (msg.what == 4 && toastView != null) {
                toastView.setVisibility(View.GONE);
            }
        }
    };

    // 定时更新加载界面网速
    public Runnable speedUpdater = new Runnable() {
        @Override
        public void run() {
            if (loadingSpeedText != null && networkReceiver != null) {
                loadingSpeedText.setText(networkReceiver.getSpeedText());
            }

            // Reposts itself once a second only while the player is in state 2 (buffering), so the
            // speed text stops updating as soon as buffering ends; setLoadingVisibility also
            // removes it.
            if (getPlayState() == 2) {
                handler.postDelayed(this, 1000);
            }
        }
    };

    public boolean locked = false;
    public boolean orientationFixed = false;
    /**
     * Gates scroll gestures in GestureListener.onScroll; set false when the player goes idle or
     * the screen is locked, and true again when the player becomes ready or is unlocked.
     */
    public boolean controlsShown = true;
    /**
     * True while a horizontal drag has a pending seek; the target is held in seekTargetPosition
     * and the real seekTo happens once the finger lifts.
     */
    public boolean seeking = false;
    public boolean networkConnected = false;
    /**
     * Set by setFullscreen to whether the view is in landscape; showPanel reads it to decide
     * whether the lock button comes back after the settings panel closes.
     */
    public boolean lockVisible = false;
    /**
     * When true, the next ended state (4) is ignored once and the flag is cleared, so no history
     * save or replay prompt is done for it; setIsFirst can arm it again.
     */
    public boolean isFirst = true;
    /**
     * Set only when setCoverUrl gets a non-empty URL; playVideo shows the cover overlay only in
     * that case.
     */
    public boolean coverLoaded = false;

    /**
     * 标志是否记录历史记录
     */
    public boolean historyEnabled = false;

    /**
     * 标志当前连接网络类型
     */
    public boolean onWifi = false;

    /**
     * 设置屏幕全屏时状态栏显示与否
     */
    public boolean statusBarOnFullscreen = true;

    /**
     * 判定是否为直播
     */
    public boolean liveMode = false;

    /**
     * 标志清晰度标识是否按直播规则取值
     */
    public boolean liveDefinition = false;

    /**
     * 标志是否尚未初始化直播倒计时界面
     */
    public boolean countdownPending = true;

    public float playbackSpeed = 1.0f;
    public long seekTargetPosition;
    /**
     * Definition index used by getDefinitionLabel and the definition panel: 0 to 3 map to the four
     * named qualities and 4 is the default normal quality, which leaves the definition button
     * unselected.
     */
    public int definitionIndex = 4;

    /**
     * Views currently marked selected in the speed, definition and resize lists; the update
     * methods clear the old one before picking and marking a new one.
     */
    public View selectedSpeedView, selectedDefinitionView, selectedFrameView;

    /**
     * Two-argument constructor for XML inflation; delegates with a default style of 0.
     */
    public ExoVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Builds the player and overlays in a fixed order: layouts are resolved from attributes, the
     * player and monitors are created, the overlays are inflated and stacked, then bindViews wires
     * listeners and resetViews sets the first visibility.
     */
    public ExoVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        int loadingLayoutId = R.layout.exo_layout_play_load;
        int toastLayoutId = R.layout.exo_layout_play_toast;
        int networkLayoutId = R.layout.exo_layout_play_network;
        int gestureLayoutId = R.layout.exo_layout_play_gesture;

        // Each overlay layout can be replaced from XML through the styleable indices read here;
        // anything not given keeps the built-in layout, and the TypedArray is recycled even if a
        // read throws.
        if (attrs != null) {
            TypedArray styledAttrs = context.getTheme().obtainStyledAttributes(attrs, R.styleable.shortVideoPlayerView, 0, 0);
            try {
                loadingLayoutId = styledAttrs.getResourceId(1, R.layout.exo_layout_play_load);
                toastLayoutId = styledAttrs.getResourceId(3, R.layout.exo_layout_play_toast);
                networkLayoutId = styledAttrs.getResourceId(2, R.layout.exo_layout_play_network);
                gestureLayoutId = styledAttrs.getResourceId(0, R.layout.exo_layout_play_gesture);
            } finally {
                styledAttrs.recycle();
            }
        }

        this.context = context;
        // The cast fails for any context that is not an Activity, so the view can only be inflated
        // in an Activity; window flags, orientation requests and back presses all go through this
        // field.
        this.activity = (Activity) context;

        player = new SimpleExoPlayer.Builder(context).build();

        dataSourceFactory = createDataSourceFactory(context);
        gestureDetector = new GestureDetector(this.context, new GestureListener());
        orientationListener = new OrientationMonitor(this.context, this);
        // Orientation callbacks start right away; setOrientationFixed, setLiveCountDownTxt and
        // releasePlayer stop them again.
        orientationListener.startListening();

        formatBuilder = new StringBuilder();
        formatter = new Formatter(formatBuilder, Locale.getDefault());

        networkReceiver = new NetworkSpeedMonitor(this.context, this);

        windowParams = ((Activity) this.context).getWindow().getAttributes();
        // Seeds the window brightness from the system setting, scaled from 0 to 255 down to 0 to
        // 1; if the setting cannot be read readScreenBrightness returns 0, so the window starts at
        // brightness 0. For example, a setting of 128 gives about 0.50.
        windowParams.screenBrightness = readScreenBrightness((Activity) this.context) / 255.0f;

        audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            // Converts the current music stream volume to a percentage; with a maximum of 15 and a
            // current volume of 6 this gives 40.
            volumePercent = (float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / maxVolume * 100.0f;
        }

        // The view registers itself both as a player listener and as the controller visibility
        // listener, so onPlayerStateChanged, onPlayerError and onVisibilityChange all arrive here.
        setPlayer(player);
        player.addListener(this);
        setControllerVisibilityListener(this);

        // These ids are looked up in the player's own controller layout, so that layout must
        // provide them.
        statusBar = (findViewById(R.id.exo_status_bar));
        statusBar.setVisibility(View.GONE);

        topContainer = findViewById(R.id.exo_controller_top_container);
        bottomContainer = findViewById(R.id.exo_controller_bottom_container);

        bottomPanel = (findViewById(R.id.exo_bottom));
        liveBottomPanel = (findViewById(R.id.exo_bottom_live));
        titleText = (findViewById(R.id.exo_title_text));

        // 加载菊花转菜单显示布局
        loadingView = FrameLayout.inflate(this.context, loadingLayoutId, null);
        // Making the loading, network, cover and countdown overlays clickable stops taps from
        // passing through to the player surface underneath.
        loadingView.setClickable(true);

        loadingSpeedText = loadingView.findViewById(R.id.exo_loading_speed_text);

        // PopUp toast 弹出消息提示布局
        View toast = FrameLayout.inflate(this.context, toastLayoutId, null);
        toastView = toast.findViewById(R.id.exo_toast);
        toastIcon = toast.findViewById(R.id.exo_toast_icon_20dp);
        toastText = toast.findViewById(R.id.exo_toast_text);

        // gestureView 设置快进、音量提示布局
        gestureView = FrameLayout.inflate(this.context, gestureLayoutId, null);
        gestureTextContainer = gestureView.findViewById(R.id.exo_gesture_txt_container);
        gestureSeekBar = gestureView.findViewById(R.id.exo_gesture_seek);
        // The gesture seek bar only displays a 0 to 100 value for volume and brightness and cannot
        // be dragged.
        gestureSeekBar.setEnabled(false);
        gestureSeekBar.setMax(100);
        gestureIcon = gestureView.findViewById(R.id.exo_gesture_icon);
        gestureCurrentText = gestureView.findViewById(R.id.exo_gesture_text_curposition);
        gestureDurationText = gestureView.findViewById(R.id.exo_gesture_text_duration);

        // networkView 非WiFi网络提示布局
        networkView = FrameLayout.inflate(this.context, networkLayoutId, null);
        networkView.setClickable(true);

        // morePanel 更多设置布局
        morePanel = FrameLayout.inflate(this.context, R.layout.exo_layout_play_more, null);
        speedContainer = morePanel.findViewById(R.id.exo_speed_container);
        frameRatioContainer = morePanel.findViewById(R.id.exo_frame_ratio);
        definitionContainer = morePanel.findViewById(R.id.exo_definition_container);

        // coverView 显示视频封面图布局
        coverView = FrameLayout.inflate(this.context, R.layout.exo_layout_cover, null);
        coverView.setClickable(true);

        // liveCountdownView 显示直播倒计时提示布局
        countdownView = FrameLayout.inflate(this.context, R.layout.exo_layout_live_countdown, null);
        countdownView.setClickable(true);

        liveReplayTip = countdownView.findViewById(R.id.live_replay_tip);
        liveStartTip = countdownView.findViewById(R.id.live_start_tip);
        countdownLayout = countdownView.findViewById(R.id.live_countdown);
        dayText = countdownView.findViewById(R.id.live_day);
        hourText = countdownView.findViewById(R.id.live_hour);
        minuteText = countdownView.findViewById(R.id.live_minute);
        secondText = countdownView.findViewById(R.id.live_seconds);

        // 依次将view添加到播放器布局中
        addView(toast, getChildCount());
        addView(gestureView, getChildCount());
        addView(morePanel, getChildCount());
        addView(coverView, getChildCount());
        addView(countdownView, getChildCount());
        addView(loadingView, getChildCount());
        addView(networkView, getChildCount());

        // Both calls depend on the overlays inflated above: bindViews looks up buttons inside them
        // and resetViews changes their visibility.
        bindViews();
        resetViews();
    }

    /**
     * 将播放控件相关按钮添加监听事件
     */
    public final void bindViews() {
        // Every button is wired to this view's onClick, which tells them apart by identity; a
        // missing id leaves the field null, and the null checks in onClick keep such a button from
        // matching.
        backButton = findViewById(R.id.exo_back);
        if (backButton != null) {
            backButton.setOnClickListener(this);
        }

        downloadButton = findViewById(R.id.exo_download);
        if (downloadButton != null) {
            downloadButton.setOnClickListener(this);
        }

        shareButton = findViewById(R.id.exo_share);
        if (shareButton != null) {
            shareButton.setOnClickListener(this);
        }

        moreButton = findViewById(R.id.exo_more);
        if (moreButton != null) {
            moreButton.setOnClickListener(this);
        }

        fullscreenButton = findViewById(R.id.exo_fullscreen);
        if (fullscreenButton != null) {
            fullscreenButton.setOnClickListener(this);
        }

        liveFullscreenButton = findViewById(R.id.exo_fullscreen_live);
        if (liveFullscreenButton != null) {
            liveFullscreenButton.setOnClickListener(this);
        }

        lockButton = findViewById(R.id.exo_lock);
        if (lockButton != null) {
            lockButton.setOnClickListener(this);
        }

        speedButton = findViewById(R.id.exo_speed);
        if (speedButton != null) {
            speedButton.setOnClickListener(this);
        }

        definitionButton = findViewById(R.id.exo_definition);
        if (definitionButton != null) {
            definitionButton.setOnClickListener(this);
        }

        liveDefinitionButton = findViewById(R.id.exo_definition_live);
        if (liveDefinitionButton != null) {
            liveDefinitionButton.setOnClickListener(this);
        }

        if (loadingView != null) {
            loadingStatusBar = loadingView.findViewById(R.id.exo_status_bar);

            loadingBackButton = loadingView.findViewById(R.id.exo_back);
            if (loadingBackButton != null) {
                loadingBackButton.setOnClickListener(this);
            }
        }

        if (networkView != null) {
            networkStatusBar = networkView.findViewById(R.id.exo_status_bar);

            playButton = networkView.findViewById(R.id.exo_btn_play);
            if (playButton != null) {
                playButton.setOnClickListener(this);
            }

            networkBackButton = networkView.findViewById(R.id.exo_back);
            if (networkBackButton != null) {
                networkBackButton.setOnClickListener(this);
            }
        }

        if (morePanel != null) {
            frameDefault = morePanel.findViewById(R.id.exo_frame_default);
            // The default resize option starts out selected; setScaleMode needs this field to be
            // non-null before it can swap the selection.
            selectedFrameView = frameDefault;

            if (frameDefault != null) {
                frameDefault.setSelected(true);
                frameDefault.setOnClickListener(this);
            }

            frameFixXY = morePanel.findViewById(R.id.exo_frame_fixXY);
            if (frameFixXY != null) {
                frameFixXY.setOnClickListener(this);
            }

            frameCenterCrop = morePanel.findViewById(R.id.exo_frame_centerCrop);
            if (frameCenterCrop != null) {
                frameCenterCrop.setOnClickListener(this);
            }
        }

        if (coverView != null) {
            coverImage = coverView.findViewById(R.id.exo_video_cover);

            coverToast = coverView.findViewById(R.id.exo_toast);
            if (coverToast != null) {
                coverToast.setOnClickListener(this);
            }

            coverBackButton = coverView.findViewById(R.id.exo_back);
            if (coverBackButton != null) {
                coverBackButton.setOnClickListener(this);
            }
        }

        if (countdownView != null) {
            countdownBackButton = countdownView.findViewById(R.id.exo_back);
            if (countdownBackButton != null) {
                countdownBackButton.setOnClickListener(this);
            }
        }

        // The speed and definition lists both live in morePanel, so they are bound only after the
        // panel is inflated.
        bindSpeedViews();
        bindDefinitionViews();
    }

    /**
     * 绑定设置播放速度按钮控件
     */
    public final void bindSpeedViews() {
        // Throws if morePanel has not been inflated yet, which guards the call order set by the
        // constructor.
        Assertions.checkState(morePanel != null);
        speed05Button = morePanel.findViewById(R.id.exo_speed_0_5);
        if (speed05Button != null) {
            speed05Button.setOnClickListener(this);
        }

        speed075Button = morePanel.findViewById(R.id.exo_speed_0_75);
        if (speed075Button != null) {
            speed075Button.setOnClickListener(this);
        }

        speed1Button = morePanel.findViewById(R.id.exo_speed_1);
        // The 1x option is the first selected speed, which matches the starting playbackSpeed of
        // 1.0.
        selectedSpeedView = speed1Button;
        if (speed1Button != null) {
            speed1Button.setOnClickListener(this);
        }

        speed125Button = morePanel.findViewById(R.id.exo_speed_1_25);
        if (speed125Button != null) {
            speed125Button.setOnClickListener(this);
        }

        speed15Button = morePanel.findViewById(R.id.exo_speed_1_5);
        if (speed15Button != null) {
            speed15Button.setOnClickListener(this);
        }

        speed175Button = morePanel.findViewById(R.id.exo_speed_1_75);
        if (speed175Button != null) {
            speed175Button.setOnClickListener(this);
        }

        speed2Button = morePanel.findViewById(R.id.exo_speed_2);
        if (speed2Button != null) {
            speed2Button.setOnClickListener(this);
        }
    }

    /**
     * 绑定设置清晰度按钮控件
     */
    public final void bindDefinitionViews() {
        Assertions.checkState(morePanel != null);
        originalDefinitionView = morePanel.findViewById(R.id.exo_definition_original_text);
        if (originalDefinitionView != null) {
            originalDefinitionView.setOnClickListener(this);
        }

        fhdDefinitionView = morePanel.findViewById(R.id.exo_definition_fhd_text);
        if (fhdDefinitionView != null) {
            fhdDefinitionView.setOnClickListener(this);
        }

        hdDefinitionView = morePanel.findViewById(R.id.exo_definition_hd_text);
        if (hdDefinitionView != null) {
            hdDefinitionView.setOnClickListener(this);
        }

        sdDefinitionView = morePanel.findViewById(R.id.exo_definition_sd_text);
        if (sdDefinitionView != null) {
            sdDefinitionView.setOnClickListener(this);
        }

        normalDefinitionView = morePanel.findViewById(R.id.exo_definition_normal_text);
        // The normal definition view starts selected, which matches definitionIndex starting at 4.
        selectedDefinitionView = normalDefinitionView;
        if (normalDefinitionView != null) {
            normalDefinitionView.setOnClickListener(this);
        }
    }

    /**
     * 重置界面布局
     */
    public final void resetViews() {
        // Hides every overlay, then shows or hides the definition button that matches the current
        // mode (live or on-demand) based on historyEnabled, and finishes by showing the controls.
        toastView.setVisibility(View.GONE);
        gestureView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        networkView.setVisibility(View.GONE);
        morePanel.setVisibility(View.GONE);
        countdownView.setVisibility(View.GONE);

        if (historyEnabled) {
            downloadButton.setVisibility(View.GONE);

            if (liveMode) {
                liveDefinitionButton.setVisibility(View.GONE);
            } else {
                definitionButton.setVisibility(View.GONE);
            }
        } else {
            downloadButton.setVisibility(View.GONE);

            if (liveMode) {
                liveDefinitionButton.setVisibility(View.VISIBLE);
            } else {
                definitionButton.setVisibility(View.VISIBLE);
            }
        }

        showControls();
    }

    /**
     * Which quantity the current drag changes; see GestureListener.onScroll for how it is chosen.
     */
    public enum GestureMode {
        None, Volume, Brightness, SeekToForwardOrBackward
    }

    /**
     * Resize choices offered in the settings panel; setScaleMode maps each to an
     * AspectRatioFrameLayout resize mode.
     */
    public enum ResizeMode {
        DEFAULT, FILL, CENTER
    }

    /**
     * Which list showPanel opens inside morePanel; VIDEO_SETTING shows the resize options.
     */
    public enum PanelType {
        VIDEO_SETTING, DEFINITION, SPEED
    }

    /**
     * All callbacks have empty defaults, so a listener overrides only what it needs; the view
     * calls them from the main thread in response to player, click and orientation events.
     */
    public interface VideoListener {
        default void onPlaybackStateChanged(PlaybackState playbackState) {
        }

        default void onScreenOrientationChanged(OrientationMonitor.ScreenOrientation orientation) {
        }

        default void onControlsVisibilityChanged(boolean isVisible) {
        }

        default void onShareClicked() {
        }

        default void onToastClicked() {
        }

        default void onDownloadClicked(boolean onWifi) {
        }

        default void onPlayStarted() {
        }

        default void onDefinitionSelected(int position) {
        }

        default void onAutoNextChanged(boolean disabled) {
        }
    }

    /**
     * Reduced playback states reported to VideoListener; READY is split into PLAYING or PAUSE by
     * playWhenReady.
     */
    public enum PlaybackState {
        IDLE, BUFFERING, PLAYING, PAUSE, ENDED
    }

    /**
     * 设置播放视频相关参数
     *
     * @param url         视频地址
     * @param videoTitle  标题
     * @param defPosition 起始播放位置
     * @param autoPlay    是否自动播放
     */
    public void playVideo(Uri url, CharSequence videoTitle, Long defPosition, boolean autoPlay) {
        // Does nothing when the player or handler is gone; a null URI shows the source error toast
        // instead of preparing anything.
        if (player != null && handler != null) {
            if (url == null) {
                showError(4);
                return;
            }
            // Any visible toast, such as a replay or error prompt from the previous video, is
            // dismissed before the new one loads.
            handler.obtainMessage(4).sendToTarget();
            setCoverVisibility(coverLoaded ? View.VISIBLE : View.GONE);

            videoUri = url;
            setTitleText(videoTitle);
            // prepare runs before any seek; when autoplay and history are both on, the saved
            // progress is sought after defPosition and so replaces it.
            player.prepare(new ProgressiveMediaSource.Factory(getDataSourceFactory()).createMediaSource(url));
            if (defPosition != null && defPosition > 0) {
                player.seekTo(defPosition);
            }

            // Without autoplay the media is prepared but not started, and the cover's tap prompt
            // is shown; tapping it calls resumePlayback.
            if (autoPlay) {
                if (historyEnabled) {
                    VideoHistory videoHistory = loadHistory(url.toString());
                    long position = videoHistory.getProgress();
                    player.seekTo(position);
                }
                resumePlayback();
            } else {
                showCover();
            }
        }
    }

    /**
     * Type -1 means no connection and clears networkConnected, which disables the download, share,
     * speed and definition buttons in onClick. Type 1 is treated as Wi-Fi and hides the prompt;
     * any other type shows the prompt, which pauses a playing video through setNetworkVisibility.
     */
    @Override
    public void onNetworkChanged(int networkType) {
        Log.e(tag, "onNetworkChange-- networkType：" + networkType);
        if (networkType == -1 || handler == null) {
            this.networkConnected = false;
        } else {
            this.networkConnected = true;

            if (isToastShowing()) {
                handler.obtainMessage(4).sendToTarget();
            }
            if (networkType == 1) {
                onWifi = true;
                setNetworkVisibility(View.GONE);
            } else {
                onWifi = false;
                setNetworkVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 控制条显示状态变化时处理状态栏与设置面板
     *
     * @param direction int
     */
    @Override
    public void onVisibilityChange(int direction) {
        // While unlocked in landscape, the status bar follows the controller: direction 0
        // (View.VISIBLE) clears the fullscreen flag and anything else sets it. The settings panel
        // is closed on every visibility change.
        if (!locked && isLandscape()) {
            switch (direction) {
                case 0:
                    setFullScreenFlag(true);
                    break;
                default:
                    setFullScreenFlag(false);
                    break;
            }
        }

        if (morePanel.getVisibility() == View.VISIBLE) {
            hidePanel(View.GONE);
        }
    }

    /**
     * Ignored when orientation is fixed; portrait sensor readings leave fullscreen unless the
     * screen is locked, and any other reading enters landscape with the orientation the monitor
     * requested.
     */
    @Override
    public void onOrientationRequested(int requestedOrientation, OrientationMonitor.ScreenOrientation orientation) {
        Log.e(tag, "--onOrientationChanged ---- direction：" + orientation);
        if (orientationFixed) {
            return;
        }

        switch (orientation) {
            case PORTRAIT:
            case REVERSE_PORTRAIT:
                if (!locked) {
                    applyFullscreen(true);
                }
                break;
            default:
                setFullscreen(requestedOrientation, true);
                break;
        }
    }

    /**
     * 手势左右滑动快进处理
     *
     * @param event MotionEvent
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Gestures are skipped entirely while locked. On lift or cancel the drag ends: a pending
        // seek is sent to the player once, at the last target computed by applyGesture, and the
        // gesture overlay is hidden shortly after.
        if (gestureDetector != null && !locked) {
            gestureDetector.onTouchEvent(event);

            if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                gestureMode = GestureMode.None;
                if (seeking) {
                    if (player != null) {
                        player.seekTo(seekTargetPosition);
                    }
                    seeking = false;
                }
                scheduleGestureHide();
            }
        }

        return super.onTouchEvent(event);
    }

    /**
     * 点击UI时处理方法
     *
     * @param v View
     */
    @Override
    public void onClick(View v) {
        // Buttons are matched by identity in order, so the first match wins; several actions also
        // need networkConnected, otherwise the click is ignored.
        if (backButton == v || networkBackButton == v || loadingBackButton == v || countdownBackButton == v || coverBackButton == v) {
            Assertions.checkState(context != null);
            // Back leaves the Activity when in portrait or when orientation is fixed; in landscape
            // it only returns to portrait.
            if (orientationFixed || !isLandscape()) {
                ((Activity) context).onBackPressed();
            } else {
                toggleFullscreen();
            }
        } else if (downloadButton == v && networkConnected) {
            if (videoListener != null) {
                videoListener.onDownloadClicked(onWifi);
            }
        } else if (shareButton == v && networkConnected) {
            if (videoListener != null) {
                videoListener.onShareClicked();
            }
        } else if (moreButton == v) {
            hidePanel(View.VISIBLE);
        } else if (fullscreenButton == v || liveFullscreenButton == v) {
            toggleFullscreen();
        } else if (lockButton == v) {
            toggleLock();
        } else if (speedButton == v && networkConnected) {
            showPanel(View.VISIBLE, PanelType.SPEED);
        } else if (speed05Button == v) {
            setPlaybackSpeed(0.5f, true);
        } else if (speed075Button == v) {
            setPlaybackSpeed(0.75f, true);
        } else if (speed1Button == v) {
            setPlaybackSpeed(1.0f, true);
        } else if (speed125Button == v) {
            setPlaybackSpeed(1.25f, true);
        } else if (speed15Button == v) {
            setPlaybackSpeed(1.5f, true);
        } else if (speed175Button == v) {
            setPlaybackSpeed(1.75f, true);
        } else if (speed2Button == v) {
            setPlaybackSpeed(2.0f, true);
        } else if (definitionButton == v || liveDefinitionButton == v) {
            if (networkConnected) {
                showPanel(View.VISIBLE, PanelType.DEFINITION);
            }
        } else if (originalDefinitionView == v) {
            setPlayingDefinition(0);
        } else if (fhdDefinitionView == v) {
            setPlayingDefinition(1);
        } else if (hdDefinitionView == v) {
            setPlayingDefinition(2);
        } else if (sdDefinitionView == v) {
            setPlayingDefinition(3);
        } else if (normalDefinitionView == v) {
            setPlayingDefinition(4);
        } else if (playButton == v) {
            setNetworkVisibility(View.GONE);
            resumePlayback();
        } else if (frameDefault == v) {
            setScaleMode(ResizeMode.DEFAULT);
            showToast(R.drawable.exo_ic_ratio, "画面尺寸已调整为默认", 1500);
        } else if (frameFixXY == v) {
            showToast(R.drawable.exo_ic_ratio, "画面尺寸已调整为满屏", 1500);
            setScaleMode(ResizeMode.FILL);
        } else if (frameCenterCrop == v) {
            showToast(R.drawable.exo_ic_ratio, "画面尺寸已调整为拉伸", 1500);
            setScaleMode(ResizeMode.CENTER);
        } else if (coverToast == v) {
            if (videoListener != null) {
                videoListener.onToastClicked();
            }
            resumePlayback();
        }
    }

    /**
     * 设置自定义回调方法
     *
     * @param listener 回调
     * @return ExoVideoView
     */
    public ExoVideoView setVideoListener(VideoListener listener) {
        this.videoListener = listener;
        return this;
    }

    /**
     * 设置是否存储播放历史
     *
     * @param historyEnabled 是否存储
     * @return ExoVideoView
     */
    public ExoVideoView setHistoryEnabled(boolean historyEnabled) {
        // Runs only on an actual change: resetViews picks the matching button layout, and
        // openHistoryPrefs opens the store for the new flag value.
        if (this.historyEnabled != historyEnabled) {
            this.historyEnabled = historyEnabled;
            resetViews();
            openHistoryPrefs();
        }
        return this;
    }

    /**
     * 设置分享按钮是否显示
     *
     * @param visible 是否显示
     * @return ExoVideoView
     */
    public ExoVideoView setShareVisible(boolean visible) {
        Assertions.checkState(shareButton != null);
        if (visible) {
            shareButton.setVisibility(View.VISIBLE);
        } else {
            shareButton.setVisibility(View.GONE);
        }
        return this;
    }

    /**
     * 设置封面图地址URL
     *
     * @param coverUrl 封面图地址
     * @return ExoVideoView
     */
    public ExoVideoView setCoverUrl(String coverUrl) {
        // The image is loaded through the shared App.imageLoader; an empty URL leaves coverLoaded
        // false, so playVideo keeps the cover hidden.
        if (coverImage != null && !TextUtils.isEmpty(coverUrl)) {
            coverImage.setImageUrl(coverUrl, App.imageLoader);
            coverLoaded = true;
        }
        return this;
    }

    /**
     * 设置控制条显示的标题
     *
     * @param title 标题
     * @return ExoVideoView
     */
    public ExoVideoView setTitleText(CharSequence title) {
        // An empty title leaves the previous title in place.
        if (!TextUtils.isEmpty(title) && titleText != null) {
            titleText.setText(title);
        }
        return this;
    }

    /**
     * 设置播放完成时重新播放的提示文本
     *
     * @param replayText 提示文本
     * @return ExoVideoView
     */
    public ExoVideoView setReplayText(CharSequence replayText) {
        this.replayText = replayText;
        return this;
    }

    /**
     * 设置是否全屏播放
     *
     * @param enabled 是否全屏
     * @return ExoVideoView
     */
    public ExoVideoView setFullscreenEnabled(boolean enabled) {
        // The argument is inverted because applyFullscreen takes a portrait flag: true asks for
        // landscape and false for portrait.
        applyFullscreen(!enabled);
        return this;
    }

    /**
     * 设置是否显示下载按钮
     *
     * @param enabled 是否显示
     * @return ExoVideoView
     */
    public ExoVideoView setDownloadEnabled(boolean enabled) {
        Assertions.checkState(downloadButton != null);
        if (enabled) {
            downloadButton.setVisibility(View.GONE);
        } else {
            downloadButton.setVisibility(View.GONE);
        }
        return this;
    }

    /**
     * 设置是否隐藏控制视图
     *
     * @param isShown 是否显示
     * @return ExoVideoView
     */
    public ExoVideoView setControlsShown(boolean isShown) {
        // Only a change does anything; hiding also schedules the gesture overlay to close, so an
        // open volume or seek overlay does not stay on screen.
        if (controlsShown != isShown) {
            controlsShown = isShown;
            if (!isShown) {
                scheduleGestureHide();
            }
        }
        return this;
    }

    /**
     * 设置是否将视频固定为某一朝向
     *
     * @param orientationFixed 是否固定
     * @return ExoVideoView
     */
    public ExoVideoView setOrientationFixed(boolean orientationFixed) {
        // Runs only on a change and only while an orientation monitor exists. The field is set
        // first so that applyFullscreen(false) both forces landscape and hides the fullscreen
        // button, then sensor updates stop; unfixing resumes them without changing the
        // orientation.
        if (this.orientationFixed != orientationFixed &&
                orientationListener != null) {
            this.orientationFixed = orientationFixed;

            if (orientationFixed) {
                applyFullscreen(false);

                orientationListener.stopListening();
            } else {
                orientationListener.startListening();
            }
        }
        return this;
    }

    /**
     * 设置清晰度按钮是否隐藏
     *
     * @param definitionEnabled 为true时隐藏
     */
    public void setDefinition(boolean definitionEnabled) {
        // Only hides the button; passing false does not show it again.
        if (definitionButton != null && definitionEnabled) {
            definitionButton.setVisibility(View.GONE);
        }
    }

    /**
     * Each mode maps to the resize codes 0, 3 and zoom passed to setResizeMode. selectedFrameView
     * must be non-null, which bindViews arranges.
     */
    public ExoVideoView setScaleMode(ResizeMode mode) {
        // No work when the mode is unchanged; otherwise the old option is unselected, the mode is
        // applied (0 and 3 are AspectRatioFrameLayout's fit and fill codes) and the new option is
        // selected.
        if (resizeMode != mode) {
            resizeMode = mode;

            selectedFrameView.setSelected(false);
            switch (resizeMode) {
                case FILL:
                    selectedFrameView = frameFixXY;
                    setResizeMode(3);
                    break;
                case CENTER:
                    setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM);
                    selectedFrameView = frameCenterCrop;
                    break;
                default:
                    selectedFrameView = frameDefault;
                    setResizeMode(0);
                    break;
            }
            selectedFrameView.setSelected(true);
        }
        return this;
    }

    /**
     * 获取是否为横屏模式
     *
     * @return 是否横屏
     */
    public boolean isLandscapeMode() {
        return isLandscape();
    }

    /**
     * 获取当前播放进度
     *
     * @return 播放进度
     */
    public long getCurrentPosition() {
        // Returns 0 once the player field is null, so callers such as saveHistory still get a
        // number.
        return player != null ? player.getCurrentPosition() : 0;
    }

    /**
     * 获取当前播放时的播放状态
     */
    public int getPlayState() {
        // Returns ExoPlayer's raw state: 1 idle, 2 buffering, 3 ready, 4 ended, the same numbers
        // compared throughout this class.
        Assertions.checkState(player != null);
        return player.getPlaybackState();
    }

    /**
     * 判断是否播放状态
     *
     * @return 获取当前播放状态
     */
    private boolean getIsPlaying() {
        // Reports playWhenReady, the user's intent to play, not whether frames are actually
        // advancing; a buffering player can return true.
        Assertions.checkState(player != null);
        return player.getPlayWhenReady();
    }

    public boolean getPlayWhenReady() {
        return getIsPlaying();
    }

    /**
     * 获取当前视频的总时长
     *
     * @return 总时长
     */
    public long getDuration() {
        return player != null ? player.getDuration() : 0;
    }

    public long getBufferedPosition() {
        return player != null ? player.getBufferedPosition() : 0;
    }

    public DataSource.Factory getDataSourceFactory() {
        // After the constructor the field is set, so createDataSourceFactory hands back that same
        // factory instead of building a new one.
        return createDataSourceFactory(getContext());
    }

    public String getDownloadUrl() {
        return videoUri != null ? videoUri.toString() : "";
    }

    /**
     * 获取清晰度
     *
     * @return 清晰度标识
     */
    public String getDefinition() {
        // Returns the short code for the current index, using the live codes when liveDefinition
        // is set.
        return getDefinitionLabel(false);
    }

    /**
     * 获取是否为锁屏模式
     *
     * @return 是否锁屏
     */
    public boolean getIsLock() {
        return locked;
    }

    /**
     * 获取ExoPlayer对象
     *
     * @return 播放器
     */
    public ExoPlayer getExoPlayer() {
        return player;
    }

    /**
     * 获取当前视频播放信息
     *
     * @return 播放记录
     */
    public VideoHistory getLocalVideoHistory() {
        // Returns a fresh empty record until saveHistory has stored one in currentHistory.
        return currentHistory == null ? new VideoHistory() : currentHistory;
    }

    /**
     * 获取控制条显示的标题文本
     *
     * @return 标题
     */
    public String getTitle() {
        return titleText.getText().toString();
    }

    public void setChannelNumber(String channelNumber) {
        this.channelNumber = channelNumber;
    }

    public void setIsFirst(boolean isFirst) {
        this.isFirst = isFirst;
    }

    /**
     * 设置数据源播放视频
     *
     * @param url        视频地址
     * @param videoTitle 标题
     */
    public void playUrl(String url, CharSequence videoTitle) {
        playUrlInternal(url, videoTitle, null, true);
    }

    /**
     * 设置数据源播放视频
     *
     * @param url         视频地址
     * @param videoTitle  标题
     * @param defPosition 起始播放位置
     */
    public void playUrlFromPosition(String url, CharSequence videoTitle, Long defPosition) {
        playUrlInternal(url, videoTitle, defPosition, true);
    }

    /**
     * Shared by the four playUrl variants. It returns silently when the player or factory is
     * missing, and shows error 3 for an empty string, before decoding the URL and handing it to
     * playVideo.
     */
    public void playUrlInternal(String url, CharSequence videoTitle, Long defPosition, boolean autoPlay) {
        if (dataSourceFactory == null || player == null) {
            return;
        }

        if (TextUtils.isEmpty(url)) {
            showError(3);
            return;
        }

        try {
            // URLDecoder also turns '+' into a space; if UTF-8 decoding fails the exception is
            // logged and the original string is played.
            url = URLDecoder.decode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log.e("VolleyHttp", "------- 视频链接URL解码错误 --- VideoView.java：" + e.getStackTrace()[0].getLineNumber());
            e.printStackTrace();
        }

        playVideo(Uri.parse(url), videoTitle, defPosition, autoPlay);
    }

    /**
     * 设置数据源播放视频
     *
     * @param url        视频地址
     * @param videoTitle 标题
     */
    public void playUrlNoResume(String url, CharSequence videoTitle) {
        playUrlAt(url, null, videoTitle);
    }

    /**
     * 设置数据源播放视频
     *
     * @param url         视频地址
     * @param defPosition 起始播放位置
     * @param videoTitle  标题
     */
    public void playUrlAt(String url, Long defPosition, CharSequence videoTitle) {
        playUrlInternal(url, videoTitle, defPosition, false);
    }

    /**
     * 暂停播放
     */
    public void pauseVideo() {
        pausePlayback();
    }

    /**
     * 暂停播放并保存历史记录
     */
    public void pausePlayer(boolean showToast) {
        // Saves history before pausing so the stored position matches where playback stopped; the
        // toast flag lets internal callers such as setPlayingDefinition pause without showing the
        // tap-to-resume prompt.
        if (player != null) {
            saveHistory();

            player.setPlayWhenReady(false);

            if (showToast) {
                showPauseToast(true);
            }
        }
    }

    /**
     * 暂停播放
     */
    public void pausePlayback() {
        pausePlayer(true);
    }

    /**
     * 恢复播放
     */
    public void resumePlayback() {
        // Nothing happens without a player. With a listener, it is told playback started and, 3
        // seconds later, that the controls are hidden; the delayed call stays queued until it runs
        // or releasePlayer clears the handler.
        if (player != null) {
            if (videoListener != null) {
                videoListener.onPlayStarted();

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        videoListener.onControlsVisibilityChanged(false);
                    }
                }, 3000);
            }

            player.setPlayWhenReady(true);
        }
    }

    /**
     * 开始播放
     */
    public final void startPlayback() {
        // Unlike resumePlayback, this tells the listener the controls are visible and handles the
        // ended state.
        if (player != null) {
            if (videoListener != null) {
                videoListener.onPlayStarted();
                videoListener.onControlsVisibilityChanged(true);
            }

            // In state 4 (ended) the player is moved back to its default position rather than told
            // to play, which is how the replay prompt restarts a finished video.
            if (getPlayState() == 4) {
                player.seekToDefaultPosition();
            } else {
                player.play();
            }
        }
    }

    /**
     * History is saved before release because saveHistory reads the player's position and state.
     * Clearing the handler then drops the timed toast hide, the speed updater and any delayed
     * listener call, and the network and orientation monitors are stopped.
     */
    public void releasePlayer() {
        saveHistory();

        if (player != null) {
            player.release();
        }

        handler.removeCallbacksAndMessages(null);

        stopNetworkListener();
        disableOrientationListener();
    }

    public void stopNetworkListener() {
        if (networkReceiver != null) {
            networkReceiver.stop();
        }
    }

    public void disableOrientationListener() {
        if (orientationListener != null) {
            orientationListener.stopListening();
        }
    }

    /**
     * 切换锁屏状态
     */
    public final void toggleLock() {
        // Locking hides the controls and sets locked, which makes onTouchEvent skip gestures and
        // onOrientationRequested keep landscape; unlocking reverses both and shows the controls.
        if (lockButton != null) {
            if (locked) {
                setControlsShown(true);
                lockButton.setSelected(false);
                locked = false;
                showControls();
            } else {
                setControlsShown(false);
                lockButton.setSelected(true);
                locked = true;
                hideControls();
            }
        }
    }

    /**
     * 切换屏幕
     */
    public final void toggleFullscreen() {
        // isLandscape reads the current configuration, so in landscape this asks for portrait and
        // in portrait for landscape.
        applyFullscreen(isLandscape());
    }

    /**
     * Takes a portrait flag: true requests portrait without the status bar, false requests
     * landscape with it. When orientation is fixed, the fullscreen button for the current mode is
     * hidden so the user cannot leave landscape.
     */
    public final void applyFullscreen(boolean portrait) {
        Assertions.checkState(fullscreenButton != null && liveFullscreenButton != null);
        if (liveMode) {
            if (orientationFixed && liveFullscreenButton.getVisibility() == View.VISIBLE) {
                liveFullscreenButton.setVisibility(View.GONE);
            }
        } else if (orientationFixed && fullscreenButton.getVisibility() == View.VISIBLE) {
            fullscreenButton.setVisibility(View.GONE);
        }

        setFullscreen(portrait ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, !portrait);
    }

    /**
     * Opening hides all three lists, shows the one asked for, hides the lock button and the
     * controls, and slides the panel in. Closing restores the lock button from lockVisible, hides
     * the built-in controller, shows the custom controls and slides the panel out.
     */
    public final void showPanel(int visibility, PanelType panelType) {
        Assertions.checkState(morePanel != null && context != null && frameRatioContainer != null);
        if (visibility == View.VISIBLE) {
            frameRatioContainer.setVisibility(View.GONE);
            speedContainer.setVisibility(View.GONE);
            definitionContainer.setVisibility(View.GONE);

            switch (panelType) {
                case DEFINITION:
                    lockButton.setVisibility(View.GONE);
                    updateDefinitionSelection();
                    definitionContainer.setVisibility(View.VISIBLE);
                    break;
                case SPEED:
                    lockButton.setVisibility(View.GONE);
                    updateSpeedSelection();
                    speedContainer.setVisibility(View.VISIBLE);
                    break;
                default:
                    lockButton.setVisibility(View.GONE);
                    frameRatioContainer.setVisibility(View.VISIBLE);
                    break;
            }

            hideControls();

            morePanel.setAnimation(AnimationUtils.makeInAnimation(context, false));
        } else {
            // The lock button is offered only in landscape, which setFullscreen records in
            // lockVisible.
            if (!lockVisible) {
                lockButton.setVisibility(View.GONE);
            } else {
                lockButton.setVisibility(View.VISIBLE);
            }
            hideController();
            showControls();

            morePanel.setAnimation(AnimationUtils.makeOutAnimation(context, true));
        }

        morePanel.setVisibility(visibility);
    }

    public final void hidePanel(int visibility) {
        showPanel(visibility, PanelType.VIDEO_SETTING);
    }

    /**
     * Called whenever the system UI visibility changes while in landscape; it sets the full
     * immersive flag set again whatever value it gets, so bars that reappear are hidden again.
     */
    private void applyImmersiveUi(int visibility) {
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /**
     * Only writes the flag; the portrait branch of setFullscreen reads it.
     */
    public ExoVideoView disableStatusBarOnFullscreen() {
        statusBarOnFullscreen = false;
        return this;
    }

    /**
     * Returns the existing field when it is set, so a factory is built once; the user agent is
     * made from the context and the fixed package name.
     */
    public final DataSource.Factory createDataSourceFactory(Context context) {
        return dataSourceFactory == null ? new DefaultDataSourceFactory(context,
                Util.getUserAgent(context, "cn.talnono")) : dataSourceFactory;
    }

    /**
     * Entry point for player state changes. A player that wants to play while the non-Wi-Fi prompt
     * is visible is paused first, then the state is turned into overlay changes and one reported
     * PlaybackState.
     */
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        if (playWhenReady && networkView != null && networkView.getVisibility() == View.VISIBLE) {
            pausePlayer(false);
        }

        switch (playbackState) {
            // State 1 (idle) turns scroll gestures off until the player is ready again.
            case 1:
                setControlsShown(false);
                if (videoListener != null) {
                    videoListener.onPlaybackStateChanged(PlaybackState.IDLE);
                }
                break;
            case 2:
                setLoadingVisibility(View.VISIBLE);
                if (videoListener != null) {
                    videoListener.onPlaybackStateChanged(PlaybackState.BUFFERING);
                }
                break;
            // State 3 (ready) turns gestures back on and hides loading; if it is playing, the
            // cover and any toast are removed, otherwise the pause is only reported.
            case 3:
                if (!controlsShown) {
                    setControlsShown(true);
                }

                setLoadingVisibility(View.GONE);

                if (handler != null && playWhenReady && isToastShowing()) {
                    handler.obtainMessage(4).sendToTarget();
                }

                if (playWhenReady) {
                    setCoverVisibility(View.GONE);

                    handler.obtainMessage(4).sendToTarget();
                    if (videoListener != null) {
                        videoListener.onPlaybackStateChanged(PlaybackState.PLAYING);
                    }
                } else {
                    if (videoListener != null) {
                        videoListener.onPlaybackStateChanged(PlaybackState.PAUSE);
                    }
                }

                break;
            case 4:
                // The first ended state after isFirst is armed is ignored; later ones save
                // history, show the replay prompt or the live countdown prompt, and report ENDED.
                if (isFirst) {
                    isFirst = false;
                } else {
                    saveHistory();

                    showReplayPrompt();
                    if (videoListener != null) {
                        videoListener.onPlaybackStateChanged(PlaybackState.ENDED);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Loading and gesture overlays are removed so the error toast is not hidden behind them; the
     * error type is passed to showError as its code.
     */
    @Override
    public void onPlayerError(ExoPlaybackException error) {
        setLoadingVisibility(View.GONE);
        scheduleGestureHide();

        showError(error.type);
    }

    @Override
    public void onSeekProcessed() {
        Player.EventListener.super.onSeekProcessed();
    }

    /**
     * Returns early when the raw speed equals the current speed. Otherwise the speed is snapped up
     * to the next step of 0.5, 0.75, 1, 1.25, 1.5, 1.75 or 2: for example 1.3 becomes 1.5, while
     * anything negative or above 2 becomes 1.
     */
    @SuppressLint("SetTextI18n")
    public final void setPlaybackSpeed(float speed, boolean showToast) {
        if (playbackSpeed == speed || player == null) {
            return;
        }
        hidePanel(View.GONE);
        if (speed >= 0f && speed <= 0.5d) {
            playbackSpeed = 0.5f;
        } else if (speed > 0.5d && speed <= 0.75d) {
            playbackSpeed = 0.75f;
        } else if (speed > 0.75d && speed <= 1.0f) {
            playbackSpeed = 1.0f;
        } else if (speed > 1.0f && speed <= 1.25d) {
            playbackSpeed = 1.25f;
        } else if (speed > 1.25d && speed <= 1.5d) {
            playbackSpeed = 1.5f;
        } else if (speed > 1.5d && speed <= 1.75d) {
            playbackSpeed = 1.75f;
        } else if (speed > 1.75d && speed <= 2.0f) {
            playbackSpeed = 2.0f;
        } else {
            playbackSpeed = 1.0f;
        }

        PlaybackParameters playbackParameters = new PlaybackParameters(playbackSpeed);
        player.setPlaybackParameters(playbackParameters);

        // The speed button is highlighted for every speed except 1x and shows the value, for
        // example "1.5X".
        speedButton.setSelected(playbackSpeed != 1.0f);
        speedButton.setText(playbackSpeed + "X");
        // Without the toast only the selected speed view reference is moved; its selected state is
        // updated the next time the speed panel opens.
        if (showToast) {
            showToast(R.drawable.exo_ic_speed, "倍速播放已调整为" + playbackSpeed + "倍", 1500);
        } else {
            syncSpeedIndicator();
        }
    }

    /**
     * Attaches slide animations to the status bar and both containers; the top ones move from or
     * to the top, the bottom container from or to the bottom. Returns without animating if any
     * container or the context is missing.
     */
    public final void animateControls(boolean show) {
        if (topContainer == null || bottomContainer == null || context == null) {
            return;
        }
        if (show) {
            statusBar.setAnimation(loadInAnimation(context, true));
            topContainer.setAnimation(loadInAnimation(context, true));
            bottomContainer.setAnimation(loadInAnimation(context, false));
        } else {
            statusBar.setAnimation(loadOutAnimation(context, true));
            topContainer.setAnimation(loadOutAnimation(context, true));
            bottomContainer.setAnimation(loadOutAnimation(context, false));
        }
    }

    /**
     * Both animation builders set the start time to now, so the animation runs as soon as it is
     * attached.
     */
    public final Animation loadInAnimation(Context context, boolean loadFromTop) {
        Animation animation;
        if (loadFromTop) {
            animation = AnimationUtils.loadAnimation(context, R.anim.vitamio_media_in_from_top);
        } else {
            animation = AnimationUtils.loadAnimation(context, R.anim.vitamio_media_in_from_bottom);
        }
        animation.setInterpolator(new AccelerateInterpolator());
        animation.setStartTime(SystemClock.uptimeMillis());
        return animation;
    }

    public final Animation loadOutAnimation(Context context, boolean moveToTop) {
        Animation animation;
        if (moveToTop) {
            animation = AnimationUtils.loadAnimation(context, R.anim.vitamio_media_out_to_top);
        } else {
            animation = AnimationUtils.loadAnimation(context, R.anim.vitamio_media_out_to_bottom);
        }
        animation.setInterpolator(new AccelerateInterpolator());
        animation.setStartTime(SystemClock.uptimeMillis());
        return animation;
    }

    /**
     * Switches between landscape (true) and portrait (false). Landscape stretches the view to
     * match its parent, shows the back and lock buttons, keeps the screen on, goes immersive and
     * reports LANDSCAPE. Portrait restores the saved height, removes the immersive listener,
     * clears system UI flags and reports PORTRAIT.
     */
    public final void setFullscreen(int orientation, boolean shouldShowStatusBar) {
        lockVisible = shouldShowStatusBar;
        Assertions.checkState(lockButton != null && fullscreenButton != null && activity != null && statusBar != null && liveFullscreenButton != null);

        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // The height must be captured before the landscape branch overwrites it with MATCH_PARENT;
        // otherwise the portrait branch would have nothing to restore.
        if (portraitHeight <= 0) {
            portraitHeight = layoutParams.height;
        }

        loadingStatusBar.setVisibility(shouldShowStatusBar ? View.VISIBLE : View.GONE);
        if (shouldShowStatusBar) { // landscape mode
            showBackButtons();
            lockButton.setVisibility(View.VISIBLE);
            if (liveMode) {
                liveFullscreenButton.setSelected(true);
            } else {
                fullscreenButton.setSelected(true);
            }

            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            setLayoutParams(layoutParams);

            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            enableImmersiveMode();
            activity.setRequestedOrientation(orientation);

            statusBar.setVisibility(View.VISIBLE);
            if (videoListener != null) {
                videoListener.onScreenOrientationChanged(OrientationMonitor.ScreenOrientation.LANDSCAPE);
            }
        } else { // portrait mode
            if (!statusBarOnFullscreen) {
                disableStatusBarOnFullscreen();
            }

            lockButton.setVisibility(View.GONE);
            if (liveMode) {
                liveFullscreenButton.setSelected(false);
            } else {
                fullscreenButton.setSelected(false);
            }

            // Removing the immersive listener before clearing the flags stops applyImmersiveUi
            // from hiding the bars again in portrait.
            layoutParams.height = portraitHeight;
            setLayoutParams(layoutParams);
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            activity.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(null);
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            setFullScreenFlag(true);
            activity.setRequestedOrientation(orientation);

            statusBar.setVisibility(View.GONE);
            if (videoListener != null) {
                videoListener.onScreenOrientationChanged(OrientationMonitor.ScreenOrientation.PORTRAIT);
            }
        }
    }

    /**
     * Controls the whole cover overlay; showCover only reveals the tap prompt inside it.
     */
    public void setCoverVisibility(int visibility) {
        if (coverView != null) {
            coverView.setVisibility(visibility);
        }
    }

    public final void showCover() {
        if (coverToast != null) {
            coverToast.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Clears the fullscreen window flag, so the system status bar shows whenever the controls do;
     * the view's own status bar is shown only in landscape.
     */
    public final void showControls() {
        setFullScreenFlag(true);

        if (isLandscape()) {
            statusBar.setVisibility(View.VISIBLE);
        }
        topContainer.setVisibility(View.VISIBLE);
        bottomContainer.setVisibility(View.VISIBLE);
        animateControls(true);
    }

    /**
     * The system status bar is hidden only in landscape; in portrait it stays visible while the
     * controls are hidden.
     */
    public final void hideControls() {
        if (isLandscape()) {
            setFullScreenFlag(false);
        }

        statusBar.setVisibility(View.GONE);
        topContainer.setVisibility(View.GONE);
        bottomContainer.setVisibility(View.GONE);
        animateControls(false);
    }

    /**
     * 显示网络状态
     *
     * @param visibility view
     */
    public final void setNetworkVisibility(int visibility) {
        // Both views must exist or nothing changes; the prompt's own status bar shows only in
        // landscape.
        if (networkView != null && networkStatusBar != null) {
            networkView.setVisibility(visibility);
            networkStatusBar.setVisibility(isLandscape() ? View.VISIBLE : View.GONE);

            // An idle player (state 1) is started whatever visibility is passed; a playing one
            // (state 3) is paused only when the prompt is shown.
            if (getPlayState() == 1) {
                startPlayback();
            } else if (visibility == View.VISIBLE && getPlayState() == 3 && getIsPlaying()) {
                pausePlayback();
            }
        }
    }

    /**
     * 设置按钮隐藏或显示，避免重复操作
     *
     * @param visibility view
     */
    public final void setLoadingVisibility(int visibility) {
        // Returns when the loading view already has the requested visibility, so repeated
        // buffering callbacks do not queue extra speed updates.
        Assertions.checkState(loadingView != null && handler != null && loadingStatusBar != null);
        if (loadingView.getVisibility() == visibility) {
            return;
        }
        loadingStatusBar.setVisibility(isLandscape() ? View.VISIBLE : View.GONE);
        loadingView.setVisibility(visibility);

        // When history is on, the speed text is hidden and no updates are scheduled; otherwise
        // showing loading starts speedUpdater after one second and hiding it stops the updates.
        if (historyEnabled && loadingSpeedText != null) { // 点播视频时，不需要显示网速
            handler.removeCallbacks(speedUpdater);
            loadingSpeedText.setVisibility(View.GONE);
        } else if (visibility == View.VISIBLE) {
            handler.postDelayed(speedUpdater, 1000);
        } else {
            handler.removeCallbacks(speedUpdater);
        }
    }

    /**
     * Hides the gesture overlay 50 ms later instead of at once, and only if it is currently
     * visible.
     */
    public final void scheduleGestureHide() {
        if (gestureView != null && gestureView.getVisibility() == View.VISIBLE) {
            handler.postDelayed(this::hideGestureView, 50);
        }
    }

    private void hideGestureView() {
        gestureView.setVisibility(View.GONE);
    }

    public void showToast(int icon, CharSequence text, long durationInMillis) {
        showToastView(icon, text, durationInMillis, null);
    }

    /**
     * 点击暂停弹出的tips提示，点击可恢复播放
     */
    public final void showPauseToast(boolean isResetButtons) {
        // With a duration of 0 the pause toast stays until tapped or dismissed by another event;
        // tapping calls resumePlayback and then hides the toast.
        if (toastView == null || lockButton == null || player == null) {
            return;
        }

        if (isResetButtons) {
            hideController();
        }
        toastView.setVisibility(View.VISIBLE);
        CharSequence pauseText = "已暂停";
        showToastView(R.drawable.exo_ic_play_20dip, pauseText, 0, this::onResumeClick);
    }

    public void showToastWithAction(int icon, CharSequence text, View.OnClickListener action) {
        showToastView(icon, text, 0, action);
    }

    /**
     * Live streams show the countdown overlay with its timer hidden and the replay tip visible;
     * on-demand video hides loading and shows a persistent replay toast that restarts playback
     * through startPlayback.
     */
    public final void showReplayPrompt() {
        if (liveMode) {
            countdownView.setVisibility(View.VISIBLE);
            countdownLayout.setVisibility(View.GONE);
            liveStartTip.setVisibility(View.VISIBLE);
            liveStartTip.setText("当前直播将在");
            liveReplayTip.setVisibility(View.VISIBLE);
        } else {
            if (toastView == null || lockButton == null || player == null) {
                return;
            }
            hideController();

            setLoadingVisibility(View.GONE);
            toastView.setVisibility(View.VISIBLE);
            showToastView(R.drawable.exo_ic_replay, replayText, 0, this::onReplayClick);
        }
    }

    /**
     * 显示toast提示，animDuration大于0时定时隐藏
     *
     * @param iconResourceId    int
     * @param text              CharSequence
     * @param animDuration      long
     * @param onClickListener   view click listener
     */
    public void showToastView(int iconResourceId, CharSequence text, long animDuration, View.OnClickListener onClickListener) {
        // Sets icon and text on the single shared toast, so a new toast replaces the old one; an
        // icon id of 0 hides the icon.
        if (toastView == null || toastIcon == null || toastText == null || handler == null) {
            return;
        }

        toastView.setVisibility(View.VISIBLE);
        if (iconResourceId == 0) {
            toastIcon.setVisibility(View.GONE);
        } else {
            toastIcon.setImageResource(iconResourceId);
            toastIcon.setVisibility(View.VISIBLE);
        }

        // When the text contains the default replay sentence, its first 14 characters (the length
        // of that sentence) are drawn yellow and 1.1 times larger.
        if (text.toString().contains("视频已播放完成，点击重新播放")) {
            SpannableStringBuilder style = new SpannableStringBuilder(text);
            style.setSpan(new RelativeSizeSpan(1.1f), 0, 14, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.yellow)), 0, 14, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            toastText.setText(style);
        } else {
            toastText.setText(text);
        }
        // A hide queued by an earlier timed toast is cancelled first, so it cannot close this one
        // early; a duration of 0 or less leaves the toast up.
        handler.removeMessages(4);
        if (animDuration > 0) {
            handler.sendEmptyMessageDelayed(4, animDuration);
        }

        // The click handler is replaced on every call, so a tap acts only on the latest toast's
        // action.
        toastView.setOnClickListener(v -> dispatchToastClick(onClickListener, v));
    }

    /**
     * The toast hides itself after a click only when it has an action; toasts shown without one
     * stay up until another message hides them.
     */
    private void dispatchToastClick(View.OnClickListener listener, View view) {
        if (listener != null) {
            listener.onClick(view);
            handler.obtainMessage(4).sendToTarget();
        }
    }

    /**
     * 处理视频播放时发生的错误
     *
     * @param error int
     */
    public void showError(int error) {
        // Code 0 shows the network error text, codes 3 and 4 show a source error with no action,
        // and any other code shows the code with a tap-to-retry action.
        hideController();

        if (error == 0) {
            showToast(R.drawable.exo_ic_play_20dip, context.getText(R.string.network_error), 0);
        } else if (error == 3 || error == 4) {
            showToast(R.drawable.exo_ic_error, "视频源错误，请联系客服处理~", 0);
        } else {
            showToastWithAction(R.drawable.exo_ic_error, "发生错误了~（错误码：" + error + "）点击重试", this::onRetryClick);
        }
    }

    /**
     * An idle player is prepared again with its last media before startPlayback asks it to play.
     */
    private void onRetryClick(View view) {
        if (player != null && getPlayState() == 1) {
            player.prepare();
        }
        startPlayback();
    }

    private void onResumeClick(View view) {
        resumePlayback();
    }

    private void onReplayClick(View view) {
        startPlayback();
    }

    public final boolean isToastShowing() {
        return toastView != null && toastView.getVisibility() == View.VISIBLE;
    }

    /**
     * Hides the navigation bar and installs applyImmersiveUi, which restores the immersive flags
     * each time the bars come back.
     */
    public final void enableImmersiveMode() {
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        activity.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(this::applyImmersiveUi);
    }

    /**
     * 显示各布局的返回按钮
     */
    public final void showBackButtons() {
        backButton.setVisibility(View.VISIBLE);
        networkBackButton.setVisibility(View.VISIBLE);
        loadingBackButton.setVisibility(View.VISIBLE);
        coverBackButton.setVisibility(View.VISIBLE);
    }

    /**
     * Reads the current configuration, not the requested orientation, so right after
     * setRequestedOrientation it still returns the old value until the configuration changes.
     */
    public final boolean isLandscape() {
        Assertions.checkState(context != null);
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * 保存观看视频进度
     */
    public final void saveHistory() {
        // Works only after openHistoryPrefs has opened a store, and records the title, URL,
        // progress and current time under the URL as key. Any exception, such as a missing URL, is
        // only printed, so a failed save never interrupts playback.
        try {
            if (historyPrefs != null) {
                long currentPosition = getCurrentPosition();

                currentHistory = getLocalVideoHistory();
                currentHistory.setTitle(getTitle());
                currentHistory.setUrl(videoUri.toString());

                // In states 3 and 4 the progress is adjusted: within 5 s of the end it becomes -1,
                // within the first 5 s it becomes 0. For a 600 000 ms video, 597 000 stores -1 and
                // 3 000 stores 0; other states store the raw position.
                int playState = getPlayState();
                if (playState == 3 || playState == 4) {
                    if (getCurrentPosition() + 5000 >= getDuration()) {
                        currentPosition = -1;
                    } else if (currentPosition <= 5000) {
                        currentPosition = 0;
                    }
                }
                currentHistory.setProgress(currentPosition);
                currentHistory.setWatchTime(new Date());

                PrefsStore.PrefsEditor editor = historyPrefs.edit();
                editor.putString(currentHistory.getUrl(), currentHistory.toJson());
                editor.apply();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 打开保存播放历史的存储
     */
    public final void openHistoryPrefs() {
        // The store chosen depends on historyEnabled; on failure historyPrefs keeps its old value,
        // which may be null and turns saveHistory into a no-op.
        Assertions.checkNotNull(context);
        try {
            historyPrefs = VideoHistory.getSharedPreferences(context, historyEnabled);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取观看视频的历史记录
     *
     * @param url String
     * @return videoHistory
     */
    public final VideoHistory loadHistory(String url) {
        // Always returns a record: a missing key reads as an empty string, and when that or bad
        // JSON yields no object, the new empty record is returned instead.
        VideoHistory videoHistory = new VideoHistory();

        if (historyPrefs != null) {
            try {
                String json = historyPrefs.getString(url, "");
                Gson gson = new Gson();
                VideoHistory vh = gson.fromJson(json, VideoHistory.class);
                if (vh != null) {
                    videoHistory = vh;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return videoHistory;
    }

    /**
     * true clears FLAG_FULLSCREEN so the system status bar is shown; false adds it so the bar is
     * hidden.
     */
    public final void setFullScreenFlag(boolean showStatusBar) {
        Assertions.checkState(activity != null);
        if (showStatusBar) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * Maps definitionIndex to a display name when isChinese is true, otherwise to a short code.
     * The live codes are shifted one step down, so index 1 gives "hd" live and "fhd" on demand;
     * index 4 or any unknown index gives "普清" or "ld".
     */
    public String getDefinitionLabel(boolean isChinese) {
        switch (definitionIndex) {
            case 0:
                return isChinese ? "原画" : "od";
            case 1:
                return isChinese ? "超清" : (liveDefinition ? "hd" : "fhd");
            case 2:
                return isChinese ? "高清" : (liveDefinition ? "sd" : "hd");
            case 3:
                return isChinese ? "标清" : (liveDefinition ? "bd" : "sd");
            default:
                break;
        }

        return isChinese ? "普清" : "ld";
    }

    /**
     * In live mode only the live button is updated; it is highlighted for any index other than the
     * default 4 and labelled with the display name.
     */
    public final void updateDefinitionLabel() {
        if (liveMode && liveDefinitionButton != null) {
            liveDefinitionButton.setSelected(definitionIndex != 4);
            liveDefinitionButton.setText(getDefinitionLabel(true));
            return;
        }
        if (definitionButton != null) {
            definitionButton.setSelected(definitionIndex != 4);
            definitionButton.setText(getDefinitionLabel(true));
        }
    }

    /**
     * Needs all seven speed views; it only moves the selectedSpeedView reference and leaves the
     * selected states alone. Any speed that is not an exact step falls back to the 1x view.
     */
    public final void syncSpeedIndicator() {
        Assertions.checkState(speed05Button != null && speed075Button != null &&
                speed1Button != null && speed125Button != null &&
                speed15Button != null && speed175Button != null &&
                speed2Button != null);

        if (playbackSpeed == 0.5f) {
            selectedSpeedView = speed05Button;
        } else if (playbackSpeed == 0.75f) {
            selectedSpeedView = speed075Button;
        } else if (playbackSpeed == 1.25f) {
            selectedSpeedView = speed125Button;
        } else if (playbackSpeed == 1.5f) {
            selectedSpeedView = speed15Button;
        } else if (playbackSpeed == 1.75f) {
            selectedSpeedView = speed175Button;
        } else if (playbackSpeed == 2.0f) {
            selectedSpeedView = speed2Button;
        } else {
            selectedSpeedView = speed1Button;
        }
    }

    /**
     * Clears the old selection before syncSpeedIndicator moves the reference, so exactly the view
     * for the current speed ends up selected.
     */
    public final void updateSpeedSelection() {
        if (selectedSpeedView != null) {
            selectedSpeedView.setSelected(false);
            syncSpeedIndicator();
            selectedSpeedView.setSelected(true);
        }
    }

    /**
     * Same pattern as the speed list: unselect, move the reference to the view for
     * definitionIndex, select.
     */
    public final void updateDefinitionSelection() {
        if (selectedDefinitionView != null) {
            selectedDefinitionView.setSelected(false);
            setPreviousDefinitionView(definitionIndex);
            selectedDefinitionView.setSelected(true);
        }
    }

    /**
     * 通过当前视频清晰度索引获取对应设置的view
     */
    private void setPreviousDefinitionView(int index) {
        // Index 0 to 3 pick the original, fhd, hd and sd views; any other index falls back to the
        // normal view.
        Assertions.checkState(normalDefinitionView != null && sdDefinitionView != null &&
                hdDefinitionView != null && fhdDefinitionView != null && originalDefinitionView != null);
        switch (index) {
            case 0:
                selectedDefinitionView = originalDefinitionView;
                break;
            case 1:
                selectedDefinitionView = fhdDefinitionView;
                break;
            case 2:
                selectedDefinitionView = hdDefinitionView;
                break;
            case 3:
                selectedDefinitionView = sdDefinitionView;
                break;
            default:
                selectedDefinitionView = normalDefinitionView;
                break;
        }
    }

    /**
     * 设置播放时的清晰度
     *
     * @param definitionIndex int
     */
    private void setPlayingDefinition(int definitionIndex) {
        // Nothing happens when the index is unchanged or no listener is set. Otherwise the panel
        // closes, the listener gets the new index, playback pauses without a toast and loading is
        // shown; this method does not change the media itself, and loading stays until the player
        // reports ready.
        if (this.definitionIndex != definitionIndex && videoListener != null) {
            hidePanel(View.GONE);

            this.definitionIndex = definitionIndex;
            videoListener.onDefinitionSelected(definitionIndex);

            pausePlayer(false);
            setLoadingVisibility(View.VISIBLE);
            updateDefinitionLabel();
        }
    }

    /**
     * 读取屏幕亮度
     *
     * @param activity Activity
     * @return int
     */
    public final int readScreenBrightness(Activity activity) {
        // Returns the system brightness setting in its 0 to 255 range, or 0 if it cannot be read.
        int defVal = 0;
        ContentResolver contentResolver = activity.getContentResolver();
        try {
            defVal = Settings.System.getInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defVal;
    }

    /**
     * GestureListener 双击暂停/播放，滑动调节进度、亮度与音量
     */
    public class GestureListener extends GestureDetector.SimpleOnGestureListener {
        /**
         * Double tap toggles pause and play only in state 3 (ready); in any other state it is
         * ignored.
         */
        @Override
        public boolean onDoubleTap(MotionEvent event) {
            if (getPlayState() == 3) {
                if (player.getPlayWhenReady()) {
                    pausePlayback();
                } else {
                    resumePlayback();
                }
            }

            return super.onDoubleTap(event);
        }

        /**
         * Scrolling is ignored while controlsShown is false. The first event of a drag fixes the
         * mode: mostly horizontal seeks, vertical on the left half changes brightness and on the
         * right half changes volume.
         */
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (controlsShown) {
                if (gestureMode == GestureMode.None) {
                    if (Math.abs(distanceX) > Math.abs(distanceY)) {
                        gestureMode = GestureMode.SeekToForwardOrBackward;
                    } else if (e1.getX() < (getWidth() / 2)) {
                        gestureMode = GestureMode.Brightness;
                    } else {
                        gestureMode = GestureMode.Volume;
                    }
                }

                return applyGesture(distanceX, distanceY);
            }

            return false;
        }
    }

    /**
     * 进行快进、音量和亮度的手势处理
     *
     * @param distanceX float
     * @param distanceY float
     * @return boolean
     */
    public final boolean applyGesture(float distanceX, float distanceY) {
        // Applies one scroll step to the mode chosen in onScroll and shows the result; it returns
        // false only when seeking is impossible because there is no player or no known duration.
        float percent;
        int gestureProgress;
        long newPosition;
        switch (gestureMode) {
            case SeekToForwardOrBackward:
                if (player == null) {
                    return false;
                }
                // Scroll distances are the previous point minus the current one, so dragging right
                // gives a negative distanceX and dragging up a positive distanceY.
                percent = distanceX / getWidth();
                long duration = player.getDuration();
                if (duration <= 0) {
                    return false;
                }
                long currentPosition;
                if (!seeking) {
                    currentPosition = player.getCurrentPosition();
                } else {
                    currentPosition = seekTargetPosition;
                }

                // Later steps of the same drag build on the pending target, not the player
                // position, so the jumps add up. For a 1000 px wide view, a 600 000 ms video and
                // distanceX -20, percent is -0.02 and the target moves forward by 12 000 ms.
                gestureProgress = (int) (percent * duration * -1);
                newPosition = currentPosition + gestureProgress;
                // The target is kept between 0 and one second before the end; the upper limit
                // applies only to media longer than one second.
                if (newPosition < 0) {
                    newPosition = 0;
                } else if (duration > 1000 && newPosition > duration - 1000) {
                    newPosition = duration - 1000;
                }

                seeking = true;
                seekTargetPosition = newPosition;

                int resIcon = gestureProgress > 0 ? R.drawable.exo_icon_fastforward : R.drawable.exo_icon_rewind;
                showGestureOverlay(resIcon, newPosition, true);
                break;
            case Volume:
                // Dragging up raises the volume. With height 1000, distanceY 10 and maxVolume 15,
                // percent is 0.01 and the volume percent rises by 15 × 0.01 × 100 × 0.4 = 6
                // points.
                percent = distanceY / getHeight();
                float curVolumePercent = volumePercent + maxVolume * percent * 100 * 0.4f;
                volumePercent = curVolumePercent;

                if (volumePercent < 0) {
                    volumePercent = 0;
                } else if (volumePercent > 100) {
                    volumePercent = 100;
                }

                // The percentage is turned back into a whole stream level and cut down; at 50
                // percent with a maximum of 15 the level is 7. Flags of 0 mean no system volume UI
                // is shown.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) (volumePercent * maxVolume / 100), 0);
                int resVolumeIcon;
                if (volumePercent == 0) {
                    resVolumeIcon = R.drawable.exo_ic_volume_mute;
                } else {
                    resVolumeIcon = R.drawable.exo_ic_volume;
                }

                showGestureOverlay(resVolumeIcon, (long) volumePercent, false);
                break;
            case Brightness:
                percent = distanceY / getHeight();

                // Brightness moves three times the fraction of the height dragged, so a 10 px drag
                // on a 1000 px view adds 0.03; it is kept between 0.01 and 1 and written back to
                // the Activity window.
                float attrsBrightness = (windowParams.screenBrightness) + 3 * percent;
                if (attrsBrightness < 0.01) {
                    attrsBrightness = 0.01f;
                } else if (attrsBrightness > 1) {
                    attrsBrightness = 1f;
                }
                windowParams.screenBrightness = attrsBrightness;
                ((Activity) context).getWindow().setAttributes(windowParams);
                showGestureOverlay(R.drawable.exo_ic_sunny, (long) ((attrsBrightness) * 100), false);
                break;

            default:
                break;
        }
        return true;
    }

    /**
     * 手势滑动显示区域
     *
     * @param iconResourceId int
     * @param position long
     * @param showTime boolean
     */
    public final void showGestureOverlay(int iconResourceId, long position, boolean showTime) {
        // Shows the gesture overlay and hides any toast. With showTime the position and duration
        // are shown as time text; otherwise the value is shown on the 0 to 100 seek bar.
        if (gestureView == null) {
            return;
        }

        if (isToastShowing()) {
            toastView.setVisibility(View.GONE);
        }

        Assertions.checkState(gestureTextContainer != null && gestureSeekBar != null && gestureIcon != null);
        gestureTextContainer.setVisibility(showTime ? View.VISIBLE : View.GONE);
        gestureSeekBar.setVisibility(showTime ? View.GONE : View.VISIBLE);
        if (showTime) {
            Assertions.checkState(gestureCurrentText != null && gestureDurationText != null);
            gestureCurrentText.setVisibility(View.VISIBLE);

            String currentText = Util.getStringForTime(formatBuilder, formatter, position);
            gestureCurrentText.setText(currentText);

            gestureDurationText.setVisibility(View.VISIBLE);
            String duration = Util.getStringForTime(formatBuilder, formatter, player.getDuration());
            gestureDurationText.setText(duration);
        } else {
            gestureSeekBar.setProgress((int) position);
        }

        gestureIcon.setVisibility(View.VISIBLE);
        gestureIcon.setImageResource(iconResourceId);
        gestureView.setVisibility(View.VISIBLE);
    }

    /**
     * Sets whether getDefinitionLabel uses the live codes.
     */
    public ExoVideoView setLiveDefinition(boolean definition) {
        if (liveDefinition != definition) {
            liveDefinition = definition;
        }
        return this;
    }

    /**
     * Runs only on a change. liveDefinition is set to match, the countdown overlay is hidden, and
     * the regular bottom panel is hidden while the live one is shown.
     */
    public ExoVideoView setLiveMode(boolean liveMode) {
        if (this.liveMode != liveMode) {
            this.liveMode = liveMode;

            liveDefinition = liveMode;
            setDownloadEnabled(false);

            countdownView.setVisibility(View.GONE);

            bottomPanel.setVisibility(View.GONE);

            liveBottomPanel.setVisibility(View.VISIBLE);
        }
        return this;
    }

    @SuppressLint("SetTextI18n")
    public void setLiveCountDownTxt(long[] countdown) {
        // The first call sets the countdown overlay up: any toast is dismissed, orientation
        // updates stop, the live codes are used and the timer is shown. countdownPending then
        // keeps later calls from doing this again.
        if (countdownPending) {
            if (toastView.getVisibility() == View.VISIBLE) {
                handler.obtainMessage(4).sendToTarget();
            }
            if (orientationListener != null) {
                orientationListener.stopListening();
            }

            liveDefinition = true;
            countdownView.setVisibility(View.VISIBLE);
            liveReplayTip.setVisibility(View.GONE);
            liveStartTip.setText("距直播开始还有");
            liveStartTip.setVisibility(View.VISIBLE);
            countdownLayout.setVisibility(View.VISIBLE);
            countdownBackButton.setVisibility(View.VISIBLE);

            countdownPending = false;
        }

        // Expects exactly four values (days, hours, minutes, seconds); any other length or null
        // shows a "no time" message and hides the timer.
        if (countdown == null || countdown.length != 4) {
            liveStartTip.setText("未获取时间");
            countdownLayout.setVisibility(View.GONE);
        } else {
            orientationListener.stopListening();

            dayText.setText(countdown[0] + "天");
            hourText.setText(countdown[1] + "时");
            minuteText.setText(countdown[2] + "分");
            secondText.setText(countdown[3] + "秒");
        }
    }

    /**
     * Makes all five definition options visible, including ones the layout may start hidden.
     */
    public ExoVideoView showDefinitionOptions() {
        normalDefinitionView.setVisibility(View.VISIBLE);
        sdDefinitionView.setVisibility(View.VISIBLE);
        hdDefinitionView.setVisibility(View.VISIBLE);
        fhdDefinitionView.setVisibility(View.VISIBLE);
        originalDefinitionView.setVisibility(View.VISIBLE);
        return this;
    }
}
