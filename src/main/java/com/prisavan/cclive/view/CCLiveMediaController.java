/*
 * Overlay for a live or replay video view that shows and auto-hides its top, bottom and side bars,
 * and handles fullscreen, touch gestures, a pre-broadcast countdown and a share popup. Taps and
 * scrolls pass through a GestureDetector into GestureHandler, which fixes one GestureState per
 * gesture and lets handleScroll change seek position, window brightness or music volume. Fading
 * runs on uiHandler messages: MSG_FADE_OUT hides the bars and what 6 hides the definition panel.
 * setParentLayout must run before any fullscreen switch, since applyFullscreen resizes that parent
 * and restores its recorded height. Share data comes from the CCLiveControllerListener and is sent
 * to WeChat through the nested SharePopupWindow.
 */
package com.prisavan.cclive.view;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatSeekBar;

import cn.talnono.R;

import com.android.volley.toolbox.NetworkImageView;
import com.prisavan.App;
import com.prisavan.activities.BaseApiActivity;
import com.prisavan.cclive.activity.CCLiveChatRoomActivity;
import com.bokecc.sdk.mobile.live.DWLive;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import app.listener.CCLiveControllerListener;
import app.util.ClickThrottle;

import java.io.FileInputStream;
import java.io.IOException;

/**
 * Must be created with an Activity as its context, because the constructor, init, applyFullscreen
 * and the back buttons all cast context to Activity.
 */
public class CCLiveMediaController extends FrameLayout implements View.OnClickListener {

    public Context context;
    public Activity activity;

    public View topLayout, bottomLayout;
    public ImageView fullscreenButton;
    public ImageView gestureImage;
    public TextView titleView, liveStartTime, definitionSwitch, highDefinition, standardDefinition, fluencyDefinition;
    public TextView screenCutText, fullScreenCutText;
    public LinearLayout liveCountdown;
    public View backView, shareView;

    public NetworkImageView videoImage;
    public TextView liveRelativeLayout;
    public View definitionLayout;
    public View initLayout;
    public ImageView noLiveBack;
    public TextView countdownDay,countdownHour,countdownMinute,countdownSecond;

    public View gestureLayout;

    public View parentLayout;
    public SharePopupWindow sharePopup;

    public CCLiveControllerListener ccListener;
    /**
     * True while the bars are meant to be visible; a single tap calls hideControls or showControls
     * depending on it.
     */
    public boolean controlsShown = false;
    /**
     * Decides which right-side layout updateControlViews shows and which icon the fullscreen
     * button gets.
     */
    public boolean fullscreen = false;
    /**
     * While true, handleScroll refuses horizontal seek gestures, so only non-live playback can be
     * scrubbed.
     */
    public boolean living = false;
    /**
     * Set by handleScroll during a horizontal drag and cleared on ACTION_UP or ACTION_CANCEL in
     * onTouchEvent.
     */
    public boolean seeking;
    /**
     * Milliseconds; duration must be above 0 for a seek gesture to do anything, and seekPosition
     * is clamped between 0 and duration - 1000.
     */
    public long seekPosition, seekStartPosition, duration;
    /**
     * Toggled by the screen-cut buttons and passed to the listener's layoutVideo and
     * setLayoutForScreen together with the fullscreen state.
     */
    public boolean screenCutEnabled = true;
    // 仅在第一次显示倒计时时初始化界面
    public int countdownCalls = 0;
    public View screenRightLayout;
    public View fullScreenRightLayout;

    /**
     * what code of the bar auto-hide message; the definition panel auto-hide uses what 6 instead.
     */
    private static final int MSG_FADE_OUT = 1;
    /**
     * Height taken from the parent's layout params in setParentLayout and put back when leaving
     * fullscreen.
     */
    public int parentHeight;

    public DWLive dwLive;
    public String videoCover;

    /**
     * Marks the stream as live and hides the countdown screen that showCountdown put up.
     */
    public void setLiving(boolean living) {
        this.living = living;
        initLayout.setVisibility(GONE);
    }

    public void setFullscreen(boolean isFullscreen) {
        // Landscape for fullscreen, portrait otherwise; applyFullscreen already catches its own
        // exceptions, so the catch here only guards the call itself.
        int ration = isFullscreen ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

        try {
            applyFullscreen(isFullscreen, ration);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 设置父布局
     */
    public void setParentLayout(View parent) {
        this.parentLayout = parent;
        if (this.parentLayout != null) {
            this.parentLayout.setBackgroundColor(getResources().getColor(android.R.color.black));
            // The parent must already have layout params. The value read here may be an exact
            // pixel size or a MATCH_PARENT or WRAP_CONTENT constant, and it is what the
            // non-fullscreen state restores.
            parentHeight = parent.getLayoutParams().height;
        }
    }

    public CCLiveMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Throws ClassCastException if the view is inflated with a context that is not an
        // Activity.
        activity = (Activity) context;
        init(context);
    }

    /**
     * Created while the controller is being constructed, so it is bound to that thread's looper.
     * Its delayed messages drive the auto-hide of the bars and of the definition panel.
     */
    public Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_FADE_OUT:
                    hideControls();
                    break;
                case 6:
                    hideDefinitionLayout();
                default:
                    break;
            }
        }
    };

    public GestureDetector gestureDetector;
    /**
     * Chosen on the first scroll event of a gesture and held until the finger lifts, so one drag
     * cannot switch from volume to brightness halfway.
     */
    public GestureState gestureState = GestureState.None;

    /**
     * The Activity window's own attribute object; handleScroll edits its screenBrightness and
     * writes it back with setAttributes.
     */
    public WindowManager.LayoutParams windowParams;
    public int maxVolume;
    /**
     * Kept as a percentage from 0 to 100, not in stream steps; handleScroll converts it back with
     * currentVolume * maxVolume / 100.
     */
    public float currentVolume;
    public AudioManager audioManager;
    public AppCompatSeekBar gestureSeekBar;
    public boolean isFullscreen(){
        return fullscreen;
    }
    public final void init(Context context) {
        this.context = context;
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as root attaches the layout to the controller, so findViewById on
        // controlView or on this reaches the same children.
        View controlView = layoutInflater.inflate(R.layout.cc_live_media_controller, this);

        // 监听器
        gestureDetector = new GestureDetector(context,new GestureHandler());
        windowParams = ((Activity) this.context).getWindow().getAttributes();
        // System brightness runs 0-255 while window brightness runs 0.0-1.0, so a setting of 128
        // becomes 128 / 255 ≈ 0.50. If the setting can't be read, getScreenBrightness returns 0
        // and the window starts at 0.
        windowParams.screenBrightness = getScreenBrightness((Activity) this.context) / 255f;

        audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // For example, 7 of 15 steps gives 7 / 15 * 100 ≈ 46.7; the float casts keep the division
        // from truncating to 0.
        currentVolume = (float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / (float) maxVolume * 100.0F;

        bindViews(controlView);
    }

    /**
     * Slides a bar in from the top or the bottom edge depending on isTopLayout.
     */
    public final Animation createInAnimation(Context context, boolean isTopLayout) {
        Animation animation;
        if (isTopLayout) {
            animation = AnimationUtils.loadAnimation(context, R.anim.vitamio_media_in_from_top);
        } else {
            animation = AnimationUtils.loadAnimation(context, R.anim.vitamio_media_in_from_bottom);
        }
        animation.setInterpolator(new AccelerateInterpolator());
        // Setting the start time to the current uptime makes the animation run at once when it is
        // attached through setAnimation.
        animation.setStartTime(SystemClock.uptimeMillis());
        return animation;
    }

    /**
     * Mirror of createInAnimation; hideAllViews uses the top variant for the top and side bars and
     * the bottom variant only for the bottom bar.
     */
    public final Animation createOutAnimation(Context context, boolean isTopLayout) {
        Animation animation;
        if (isTopLayout) {
            animation = AnimationUtils.loadAnimation(context, R.anim.vitamio_media_out_to_top);
        } else {
            animation = AnimationUtils.loadAnimation(context, R.anim.vitamio_media_out_to_bottom);
        }
        animation.setInterpolator(new AccelerateInterpolator());
        animation.setStartTime(SystemClock.uptimeMillis());
        return animation;
    }

    public final void bindTopViews(View view) {
        topLayout = view.findViewById(R.id.toplayout);
        titleView = (TextView) view.findViewById(R.id.cc_video_title);
        backView = view.findViewById(R.id.cc_video_back);
        shareView = view.findViewById(R.id.cc_video_share);
    }

    public final void bindScreenCutViews(View view) {
        screenRightLayout = view.findViewById(R.id.screen_right_layout);
        screenCutText = (TextView) view.findViewById(R.id.screen_cut_text);

        // Fullscreen twin of the screen-cut button; after updateControlViews exactly one of the
        // two right-side layouts is visible.
        fullScreenRightLayout = view.findViewById(R.id.fuul_screen_right_layout);
        fullScreenCutText = (TextView) view.findViewById(R.id.fuul_screen_cut_text);
    }

    public final void bindLiveViews(View view) {
        initLayout = view.findViewById(R.id.cc_media_controller_init_layout);
        liveStartTime = (TextView) view.findViewById(R.id.live_startime);
        noLiveBack = (ImageView) view.findViewById(R.id.no_live_back);
        liveCountdown = (LinearLayout) view.findViewById(R.id.live_countdown);
        // Looked up on this controller rather than on view; both reach the same inflated tree.
        countdownDay = findViewById(R.id.tvlive_cutdowntimeday);
        countdownHour = findViewById(R.id.tvlive_cutdowntimehour);
        countdownMinute = findViewById(R.id.tvlive_cutdowntimeminute);
        countdownSecond = findViewById(R.id.tvlive_cutdowntimesecond);

        // 手势布局
        gestureLayout = view.findViewById(R.id.vitamio_media_controller_gesture_layout);
        gestureSeekBar = view.findViewById(R.id.vitamio_media_controller_gesture_seek);
        // The bar only displays gesture levels, so user dragging is turned off; a max of 100 lets
        // brightness and volume be shown as percentages.
        gestureSeekBar.setEnabled(false);
        gestureSeekBar.setMax(100);
        // 手势图片
        gestureImage = view.findViewById(R.id.vitamio_media_controller_gesture_image);
        // 视频的图片
        videoImage = view.findViewById(R.id.video_image);
        liveRelativeLayout = (TextView) view.findViewById(R.id.live_relativelayout);
    }

    public final void bindBottomViews(View view) {
        bottomLayout = view.findViewById(R.id.bottomlayout);
        fullscreenButton = (ImageView) view.findViewById(R.id.cc_media_controller_fullscreen);
        definitionSwitch = (TextView) view.findViewById(R.id.definition_switching);
    }

    public final void bindDefinitionViews(View view) {
        definitionLayout = view.findViewById(R.id.cc_definition_layout);
        highDefinition = (TextView) view.findViewById(R.id.high_definition);
        standardDefinition = (TextView) view.findViewById(R.id.standard_definition);
        fluencyDefinition = (TextView) view.findViewById(R.id.fluency_definition);
    }

    /**
     * Each listed view is routed to onClick below, which branches on the view id.
     */
    public final void bindClickListeners() {
        backView.setOnClickListener(this);
        shareView.setOnClickListener(this);

        fullscreenButton.setOnClickListener(this);
        screenCutText.setOnClickListener(this);
        fullScreenCutText.setOnClickListener(this);
        definitionSwitch.setOnClickListener(this);

        noLiveBack.setOnClickListener(this);
        highDefinition.setOnClickListener(this);
        standardDefinition.setOnClickListener(this);
        fluencyDefinition.setOnClickListener(this);
    }

    public final void bindViews(View controlView) {
        bindScreenCutViews(controlView);
        bindLiveViews(controlView);
        bindTopViews(controlView);
        bindBottomViews(controlView);
        bindDefinitionViews(controlView);
        // Runs after every bind* lookup, since it dereferences views that each of them sets.
        bindClickListeners();
    }

    /**
     * Goes through setFullscreen, so the requested orientation follows the new state.
     */
    public void toggleFullscreen() {
        if (this.fullscreen) {
            setFullscreen(false);
        } else {
            setFullscreen(true);
        }
    }

    /**
     * Resizes parentLayout to fill the screen or back to parentHeight, adds or clears
     * FLAG_FULLSCREEN and requests the orientation, then refreshes the bars and tells the
     * listener.
     */
    public void applyFullscreen(boolean isFullscreen, int requestedOrientation) {
        try {

            if (parentLayout == null) {
                // Thrown and caught within this same method, so a missing parent only logs a stack
                // trace and leaves fullscreen unchanged.
                throw new IllegalArgumentException("视频播放器CC直播的父布局mParentLayout不允许为空");
            }

            final Activity currentActivity = (Activity) context;
            ViewGroup.LayoutParams playParams = parentLayout.getLayoutParams();
            if (isFullscreen) {
                playParams.width = LayoutParams.MATCH_PARENT;
                playParams.height = LayoutParams.MATCH_PARENT;
                parentLayout.setLayoutParams(playParams);
                currentActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                currentActivity.setRequestedOrientation(requestedOrientation);
            } else {
                playParams.width = LayoutParams.MATCH_PARENT;
                playParams.height = parentHeight;
                parentLayout.setLayoutParams(playParams);
                currentActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                currentActivity.setRequestedOrientation(requestedOrientation);
            }

            // Set before the listener call so that setLayoutForScreen receives the new state.
            fullscreen = isFullscreen;
            applyFullscreenState(isFullscreen);
            if (ccListener != null) {
                ccListener.setLayoutForScreen(fullscreen, screenCutEnabled);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Can be called on its own to refresh the icon and bars without touching the window; it shows
     * the bottom bar and restarts the 3000 ms auto-hide.
     */
    public void applyFullscreenState(boolean isFullscreen) {
        fullscreen = isFullscreen;
        updateFullscreenIcon();
        showBottomLayout();
        showControls(3000);
    }

    public final void updateFullscreenIcon() {
        // The zoom-in icon is used while fullscreen and the fullscreen icon otherwise.
        fullscreenButton.setImageResource((this.fullscreen ? R.drawable.vitamio_media_zoom_in : R.drawable.vitamio_media_fullscreen));
    }

    public final void showBottomLayout() {
        bottomLayout.setVisibility(VISIBLE);
        bottomLayout.setAnimation(createInAnimation(context, false));
    }

    // 隐藏切换码流的弹出框
    public final void hideDefinitionLayout() {
        definitionLayout.setVisibility(GONE);
    }

    public final void selectDefinition(int definition) {
    }

    /**
     * Flips screenCutEnabled and hands the new value and the current fullscreen state to the
     * listener's layoutVideo.
     */
    public void switchScreenCut() {
        if (screenCutEnabled) {
            screenCutEnabled = false;
        } else {
            screenCutEnabled = true;
        }
        if (ccListener != null) {
            ccListener.layoutVideo(screenCutEnabled, fullscreen);
        }
    }

    @Override
    public void onClick(View v) {
        // 防止频繁点击; the definition choices are exempt, as they come within 3 s of opening the
        // panel, which hides after 3 s.
        if (v != highDefinition && v != standardDefinition && v != fluencyDefinition
                && !ClickThrottle.isIntervalElapsed(3000)) {
            return;
        }
        // Back leaves fullscreen first, and only calls onBackPressed when the view is already in
        // portrait.
        switch (v.getId()) {
            case R.id.cc_video_back:
                if (fullscreen){
                    setFullscreen(false);
                }else {
                    if (context != null) {
                        ((Activity) context).onBackPressed();
                    }
                }
                break;
            case R.id.cc_media_controller_fullscreen:
                toggleFullscreen();
                break;
            case R.id.definition_switching:
                // Opens the definition panel in place of the bars; scheduleHide posts what 6 so
                // the panel closes after 3000 ms, and opening it again restarts that timer.
                definitionLayout.setVisibility(VISIBLE);
                hideControls();
                scheduleHide(3000);
                break;
            case R.id.high_definition:
                selectDefinition(0);
                break;
            case R.id.standard_definition:
                selectDefinition(1);
                break;
            case R.id.fluency_definition:
                selectDefinition(2);
                break;
            case R.id.no_live_back:
                if (context != null) {
                    ((Activity) context).onBackPressed();
                }
                break;
            case R.id.cc_video_share:
                hideAndShare();
                break;
            case R.id.screen_cut_text:
                // Inside the chat room activity, when screen cut is on and the video layout is
                // hidden, a tap only reveals the video; otherwise it toggles screenCutEnabled as
                // the other buttons do.
                if(activity instanceof CCLiveChatRoomActivity) {
                    if (screenCutEnabled && !((CCLiveChatRoomActivity) activity).videoVisible) {
                        ((CCLiveChatRoomActivity) activity).ccLiveVideoLayout.setVisibility(VISIBLE);
                        ((CCLiveChatRoomActivity) activity).videoVisible = true;
                    } else {
                        if (screenCutEnabled) {
                            screenCutEnabled = false;
                        } else {
                            screenCutEnabled = true;
                        }
                        if (ccListener != null) {
                            ccListener.layoutVideo(screenCutEnabled, fullscreen);
                        }
                    }
                }
                else {
                    if (screenCutEnabled) {
                        screenCutEnabled = false;
                    } else {
                        screenCutEnabled = true;
                    }
                    if (ccListener != null) {
                        ccListener.layoutVideo(screenCutEnabled, fullscreen);
                    }
                }
                break;
            case R.id.fuul_screen_cut_text:
                // The fullscreen button always toggles, with no check on the video's visibility.
                if (screenCutEnabled) {
                    screenCutEnabled = false;
                } else {
                    screenCutEnabled = true;
                }
                if (ccListener != null) {
                    ccListener.layoutVideo(screenCutEnabled, fullscreen);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (gestureDetector != null) {
            gestureDetector.onTouchEvent(event);
            // 手势结束时重置状态并隐藏手势提示
            if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                // Resetting here lets the next gesture choose its own type in onScroll.
                gestureState = GestureState.None;
                if (seeking) {
                    seeking = false;
                }
                hideGestureDelayed();
            }
            return true;
        }
        return false;
    }

    // 手势类型，枚举
    public enum GestureState {
        None,
        Volume,
        Brightness,
        SeekToForwardOrBackward
    }

    // 获取屏幕亮度值，0-255
    public final int getScreenBrightness(Activity activity) {
        int nowBrightnessValue = 0;
        ContentResolver resolver = activity.getContentResolver();
        try {
            // Throws SettingNotFoundException when the setting is missing; the catch then keeps 0
            // as the result.
            nowBrightnessValue = android.provider.Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return nowBrightnessValue;
    }

    // 显示手势区域
    public final void showGestureProgress(int resImg, int value) {
        gestureImage.setImageResource(resImg);
        // showSeekProgress hides the level bar, so brightness and volume make it visible again
        // each time.
        if (gestureSeekBar.getVisibility() != VISIBLE) {
            gestureSeekBar.setVisibility(VISIBLE);
        }
        gestureSeekBar.setProgress(value);
        gestureLayout.setVisibility(VISIBLE);
    }
    /**
     * Seeks show only the forward or backward icon, with the level bar hidden; nothing is shown
     * while no DWLive is set.
     */
    public final void showSeekProgress(int resImg, long targetPosition) {
        if (dwLive == null) {
            return;
        }

        gestureImage.setImageResource(resImg);
        if (gestureSeekBar.getVisibility() != GONE) {
            gestureSeekBar.setVisibility(GONE);
        }
        gestureLayout.setVisibility(VISIBLE);
    }


    public final void hideGestureDelayed() {
        if (gestureLayout.getVisibility() == GONE) {
            return;
        }
        // Hides the panel 10 ms later through the view's message queue rather than at once;
        // returns early when the panel is already gone.
        gestureLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                gestureLayout.setVisibility(GONE);
            }
        }, 10L);
    }

    /**
     * Returns false when a seek gesture can't be applied (live stream, no DWLive, or duration not
     * above 0), and onScroll hands that result back to the detector.
     */
    public final boolean handleScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        boolean handled = true;
        if (gestureState == GestureState.SeekToForwardOrBackward) {
            if (living){
                return false;
            }else if (dwLive != null) {
                // GestureDetector reports distanceX as previous x minus current x, so a right drag
                // is negative and the -1 below turns it into a forward seek. For width 1000,
                // distanceX -10 and duration 600000 ms: percent is -0.01 and deltaTime is 6000 ms
                // forward.
                float percent = distanceX / getWidth();
                if (duration > 0) {
                    if (seeking) {
                        seekPosition = seekStartPosition;
                    }
                    int deltaTime = (int) (duration * percent * -1);
                    seekPosition = seekPosition + deltaTime;
                    if (seekPosition < 0) {
                        seekPosition = 0;
                    } else {
                        // Keeps at least one second before the end: a 600000 ms clip caps at
                        // 599000. Clips of 1000 ms or less are clamped only at 0.
                        if (duration > 1000 && seekPosition > duration - 1000) {
                            seekPosition = duration - 1000;
                        }
                    }
                    seeking = true;
                    // Stored so the next scroll event continues from this position.
                    seekStartPosition = seekPosition;
                    if (deltaTime > 0) {
                        showSeekProgress(R.drawable.vitamio_media_seek_forward, seekPosition);
                    } else {
                        showSeekProgress(R.drawable.vitamio_media_seek_backward, seekPosition);
                    }
                } else {
                    handled = false;
                }
            } else {
                handled = false;
            }
        } else if (gestureState == GestureState.Brightness) {
            // distanceY is previous y minus current y, so an upward drag is positive and
            // brightens. The factor 3 means a full-height drag moves brightness by 3.0: with
            // height 600 and distanceY 20, brightness rises by 0.1.
            float percent = distanceY / getHeight();
            windowParams.screenBrightness += (percent * 3.0f);
            // The floor of 0.01 keeps the window from going fully dark, and 1.0 is the window
            // maximum.
            if (windowParams.screenBrightness < 0.01f) {
                windowParams.screenBrightness = 0.01f;
            } else {
                if (windowParams.screenBrightness > 1.0f) {
                    windowParams.screenBrightness = 1.0f;
                }
            }
            ((Activity) context).getWindow().setAttributes(windowParams);
            showGestureProgress(R.drawable.vitamio_media_gesture_brightness, (int) (windowParams.screenBrightness * 100));
        } else if (gestureState == GestureState.Volume) {
            float percent = distanceY / getHeight();
            // The increment scales with maxVolume: with maxVolume 15, height 600 and distanceY 6,
            // percent is 0.01 and the volume gains 15 * 0.01 * 100 * 0.4 = 6 points.
            currentVolume += maxVolume * percent * 100 * 0.4f;
            if (currentVolume < 0.0f) {
                currentVolume = 0.0f;
            } else {
                if (currentVolume > 100.0f) {
                    currentVolume = 100.0f;
                }
            }
            // Converted back to stream steps with truncation: 52.7 % of 15 is 7.9, which is set as
            // 7. Flags 0 means no system volume panel is requested.
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) (currentVolume * maxVolume / 100), 0);
            showGestureProgress(R.drawable.vitamio_media_gesture_volume, (int) (currentVolume));
        }
        return handled;
    }

    /**
     * A timeout of 0 shows the bars without scheduling a hide, and it also leaves any pending
     * MSG_FADE_OUT in place.
     */
    public void showControls(int timeout) {
        if (!controlsShown) {
            controlsShown = true;
        }

        final Message message;

        if (titleView != null) {
            // The title comes from setTitle and is rewritten on every show.
            titleView.setText(title);
        }

        updateControlViews();
        if (getVisibility() == GONE) {
            setVisibility(VISIBLE);
        }
        message = uiHandler.obtainMessage(MSG_FADE_OUT);
        if (timeout != 0) {
            // Removing the pending message first restarts the timer, so repeated taps extend the
            // visible time instead of stacking hides.
            uiHandler.removeMessages(MSG_FADE_OUT);
            uiHandler.sendMessageDelayed(message, timeout);
        }
    }

    /**
     * getShareInfo is called twice, so the listener's getShareData runs once for the check and
     * again for the popup data. The popup is created on first use and then reused.
     */
    public final void showShareMenu() {
        if (getShareInfo() == null) {
            Toast.makeText(context, "目前无法分享！", Toast.LENGTH_SHORT).show();
            return;
        }
        if (sharePopup == null) {
            sharePopup = new SharePopupWindow(context);
        }
        if (sharePopup != null) {
            // Shown over the whole controller; setShareInfo runs after it opens and fills the
            // fields that are read only when a share button is clicked.
            sharePopup.showAtLocation(CCLiveMediaController.this, Gravity.RIGHT, 0, 0);
            sharePopup.setShareInfo(getShareInfo());
        }
    }

    /**
     * Translates detector callbacks: a single tap toggles the bars, a double tap is consumed with
     * no effect, and scrolls go to handleScroll.
     */
    public class GestureHandler extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (controlsShown) {
                hideControls();
            } else {
                showControls(3000);
            }
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return true;
        }
        //e1：The first down motion event that started the scrolling.
        //e2：The move motion event that triggered the current onScroll.
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // The dominant axis of the first scroll step fixes the gesture: horizontal seeks,
            // while vertical changes brightness on the left half and volume on the right half.
            if (gestureState == GestureState.None) {
                if (Math.abs(distanceX) > Math.abs(distanceY)) {
                    gestureState = GestureState.SeekToForwardOrBackward;
                } else {
                    if (e1.getX() < getWidth() / 2) {
                        gestureState = GestureState.Brightness;
                    } else {
                        gestureState = GestureState.Volume;
                    }
                }
            }
            return handleScroll(e1, e2, distanceX, distanceY);
        }
    }

    public void setDWLive(DWLive dwLive) {
        this.dwLive = dwLive;
    }

    /**
     * Shows the top and bottom bars in both modes and exactly one right-side layout. A view is
     * touched only when its visibility changes, so bars that are already visible don't replay the
     * in animation.
     */
    public final void updateControlViews() {
        if (fullscreen) {
            if (topLayout.getVisibility() != VISIBLE) {
                topLayout.setVisibility(VISIBLE);
                topLayout.setAnimation(createInAnimation(context, true));
            }
            if (bottomLayout.getVisibility() != VISIBLE) {
                bottomLayout.setVisibility(VISIBLE);
                bottomLayout.setAnimation(createInAnimation(context, true));
            }
            if (fullScreenRightLayout.getVisibility() != VISIBLE) {
                fullScreenRightLayout.setVisibility(VISIBLE);
                fullScreenRightLayout.setAnimation(createInAnimation(context, true));
            }
            if (screenRightLayout.getVisibility() == VISIBLE) {
                screenRightLayout.setVisibility(GONE);
                screenRightLayout.setAnimation(createInAnimation(context, true));
            }

        } else {
            if (topLayout.getVisibility() != VISIBLE) {
                topLayout.setVisibility(VISIBLE);
                topLayout.setAnimation(createInAnimation(context, true));
            }
            if (bottomLayout.getVisibility() != VISIBLE) {
                bottomLayout.setVisibility(VISIBLE);
                bottomLayout.setAnimation(createInAnimation(context, true));
            }
            if (fullScreenRightLayout.getVisibility() == VISIBLE) {
                fullScreenRightLayout.setVisibility(GONE);
                fullScreenRightLayout.setAnimation(createInAnimation(context, true));
            }
            if (screenRightLayout.getVisibility() != VISIBLE) {
                screenRightLayout.setVisibility(VISIBLE);
                screenRightLayout.setAnimation(createInAnimation(context, true));
            }

            // In the chat room the portrait button reads 视频 when a tap would reveal the hidden
            // video (see onClick) and 切换 when it would toggle screen cut.
            if(activity instanceof CCLiveChatRoomActivity) {
                if (screenCutEnabled && !((CCLiveChatRoomActivity) activity).videoVisible) {
                    screenCutText.setText("视频");
                } else {
                    screenCutText.setText("切换");
                }
            }
        }
    }

    /**
     * Guarded by controlsShown, so a fade message that arrives after a manual hide does nothing.
     */
    public void hideControls() {
        if (controlsShown) {
            hideAllViews();
            controlsShown = false;
        }

    }

    public final void hideAllViews() {
        if (topLayout.getVisibility() == VISIBLE) {
            topLayout.setVisibility(GONE);
            topLayout.setAnimation(createOutAnimation(context, true));
        }
        if (fullScreenRightLayout.getVisibility() == VISIBLE) {
            fullScreenRightLayout.setVisibility(GONE);
            fullScreenRightLayout.setAnimation(createOutAnimation(context, true));
        }
        if (screenRightLayout.getVisibility() == VISIBLE) {
            screenRightLayout.setVisibility(GONE);
            screenRightLayout.setAnimation(createOutAnimation(context, true));
        }
        if (bottomLayout.getVisibility() == VISIBLE) {
            bottomLayout.setVisibility(GONE);
            bottomLayout.setAnimation(createOutAnimation(context, false));
        }
    }

    /**
     * Same restart pattern as showControls, but for the definition panel under what 6.
     */
    public final void scheduleHide(int timeout) {
        final Message message = uiHandler.obtainMessage(6);
        if (timeout != 0) {
            uiHandler.removeMessages(6);
            uiHandler.sendMessageDelayed(message, timeout);
        }
    }

    /**
     * Called repeatedly with the remaining time as strings, but setup runs only on the first call,
     * so a cover set later through setVideoCover isn't picked up. With no cover, the countdown
     * background fills initLayout; with a cover, the image loads through App.imageLoader and shows
     * the same background while loading or on error.
     */
    public void showCountdown(String day, String hour, String min, String second) {
        if (countdownCalls == 0) {
            initLayout.setVisibility(VISIBLE);
            liveStartTime.setVisibility(VISIBLE);
            liveCountdown.setVisibility(VISIBLE);
            noLiveBack.setVisibility(VISIBLE);
            if (TextUtils.isEmpty(videoCover)) {
                initLayout.setBackgroundResource(R.mipmap.player_live_cutdwon_background);
                liveRelativeLayout.setVisibility(GONE);
            } else {
                videoImage.setDefaultImageResId(R.mipmap.player_live_cutdwon_background);
                videoImage.setErrorImageResId(R.mipmap.player_live_cutdwon_background);
                videoImage.setImageUrl(videoCover, App.imageLoader);
                liveRelativeLayout.setVisibility(VISIBLE);
            }
        }
        countdownDay.setText(day);
        countdownHour.setText(hour);
        countdownMinute.setText(min);
        countdownSecond.setText(second);
        // Only whether it is zero matters; it grows on every tick.
        countdownCalls++;
    }

    /**
     * Null without a listener, which makes showShareMenu show a toast instead of the popup.
     */
    public String[] getShareInfo() {
        if (this.ccListener != null) {
            return this.ccListener.getShareData();
        }
        return null;
    }

    public final void hideAndShare() {
        hideControls();
        showShareMenu();
    }

    public void hideShareButton() {
        shareView.setVisibility(View.GONE);
    }

    public String title;

    /*设置播放器标题*/
    public void setTitle(String videoTitle) {
        this.title = videoTitle;
    }

    // 视频图像
    public void setVideoCover(String videoCover) {
        this.videoCover = videoCover;
    }

    /**
     * Sets the flag without notifying the listener, unlike switchScreenCut.
     */
    public void setisclicks(boolean screenCutEnabled) {
        this.screenCutEnabled = screenCutEnabled;
    }

    public void setCCLiveControllerListener(CCLiveControllerListener ccListener) {
        this.ccListener = ccListener;
    }

    /**
     * Full-screen popup with share buttons; setShareInfo must fill its fields before a button is
     * pressed.
     */
    public class SharePopupWindow extends PopupWindow implements View.OnClickListener {
        public String shareUrl;
        public String shareTitle;
        public String shareDescription;
        public String shareImage;

        public SharePopupWindow(Context context) {
            super(context);
            View shareView = LayoutInflater.from(context).inflate(R.layout.vitamio_media_share_pop_layout, null);

            shareView.findViewById(R.id.vitamio_media_controller_share_qq).setOnClickListener(this);
            shareView.findViewById(R.id.vitamio_media_controller_share_qzone).setOnClickListener(this);
            shareView.findViewById(R.id.vitamio_media_controller_share_wx).setOnClickListener(this);
            shareView.findViewById(R.id.vitamio_media_controller_share_wxfriend_circle).setOnClickListener(this);

            // Full-size popup with a transparent background. The content view's own click listener
            // dismisses it for any tap that a share button does not take.
            int h = ViewGroup.LayoutParams.MATCH_PARENT;
            int w = ViewGroup.LayoutParams.MATCH_PARENT;
            setWidth(w);
            setHeight(h);
            setOutsideTouchable(true);
            setAnimationStyle(R.style.vitamio_share_popupwindow_anim);
            setFocusable(true);
            setBackgroundDrawable(new ColorDrawable(0));
            setContentView(shareView);
            shareView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            setContentView(shareView);

        }

        /**
         * Expects url, title and description plus an optional fourth image entry; fewer than three
         * entries shows a toast and keeps the previous values.
         */
        public void setShareInfo(String[] shareInfo) {
            if (shareInfo == null || shareInfo.length < 3) {
                Toast.makeText(context, "错误的分享格式", Toast.LENGTH_SHORT).show();
                return;
            }
            shareUrl = shareInfo[0];
            shareTitle = shareInfo[1];
            shareDescription = shareInfo[2];
            if (shareInfo.length > 3) {
                shareImage = shareInfo[3];
            }
        }

        public final int blendChannel(int channel,int alpha){
            // Composites one channel over white as channel * alpha / 255 + (255 - alpha): channel
            // 0 at alpha 128 gives 127, and a fully opaque channel stays unchanged. Integer
            // division truncates, and the cap bounds the result at 255.
            final int tmp=channel*alpha/255+255-alpha;
            return (tmp<=255)? tmp:255;
        }

        public final int blendPixel(int pixel) {
            final int a = Color.alpha(pixel);
            final int r = Color.red(pixel);
            final int g = Color.green(pixel);
            final int b = Color.blue(pixel);

            // Color.rgb makes the pixel opaque, so a translucent pixel becomes its colour as seen
            // over white.
            return Color.rgb(
                    blendChannel(r,a),
                    blendChannel(g,a),
                    blendChannel(b,a)
            );
        }

        /**
         * Returns a new opaque ARGB_8888 bitmap of the same size and does not recycle the source;
         * null in gives null out. Pixels are read with getPixel in row-major order, matching the
         * running index into pixels.
         */
        public Bitmap applyPixelFilter(Bitmap src) {
            if(null==src){
                return null;
            }
            final int width =src.getWidth();
            final int height=src.getHeight();
            final int [] pixels=new int[width*height];

            int index=0;
            for (int y = 0; y < height; ++y) {
                for (int x = 0; x < width; ++x,++index) {
                    final  int pixel=src.getPixel(x,y);
                    pixels[index]=blendPixel(pixel);
                }
            }
            return Bitmap.createBitmap(pixels,width,height, Bitmap.Config.ARGB_8888);
        }

        public final boolean isWeChatInstalled() {
            IWXAPI mIWXAPI= WXAPIFactory.createWXAPI(context, null);

            // 将该app注册到微信
            mIWXAPI.registerApp(((BaseApiActivity) context).appId);
            return mIWXAPI.isWXAppInstalled();
        }

        /**
         * 设置图片到微信
         */
        public final void setImageMedia(WXMediaMessage msg, String imageUrl) throws Exception {
            Bitmap bmp = null;
            // imageUrl is opened as a local file path, not fetched over the network; any exception
            // beyond IOException propagates to the popup's onClick.
            try (FileInputStream in = new FileInputStream(imageUrl)) {
                bmp = BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                e.printStackTrace();
            }
            WXImageObject imgObj = new WXImageObject(bmp);
            msg.mediaObject = imgObj;
            //设置缩略图
            Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 150, 150, true);
            // Scaled to 150 x 150 regardless of aspect ratio, and set as the thumbnail before the
            // full bitmap is recycled.
            msg.setThumbImage(thumbBmp);
            bmp.recycle();
        }

        /**
         * flag 0 sends to a chat session and any other value to the timeline. When title and
         * description are both empty, url is treated as a local image file; otherwise it becomes a
         * web page link with a thumbnail.
         */
        public void shareToWeChat(int flag, String url, String title, String desciption, String localImage ) throws Exception {
            if (!isWeChatInstalled()) {
                ((BaseApiActivity) context).showErrorMessage("安装微信客户端方可分享");
                return;
            }

            WXMediaMessage msg = null;
            if (TextUtils.isEmpty(title) && TextUtils.isEmpty(desciption)) {
                msg = new WXMediaMessage();
                setImageMedia(msg, url);
            } else {
                WXWebpageObject webpage = new WXWebpageObject();
                webpage.webpageUrl = url; // 链接
                msg = new WXMediaMessage(webpage);
                // Without a local image, the app icon resource becomes the thumbnail after
                // applyPixelFilter flattens it onto white.
                if (TextUtils.isEmpty(localImage)) {
                    Bitmap thumb =  applyPixelFilter(BitmapFactory.decodeResource(context.getResources(), R.mipmap.applog));
                    msg.setThumbImage(thumb);
                    thumb.recycle();
                }else{
                    // localImage is parsed as a drawable resource id, so a non-numeric value
                    // throws NumberFormatException, which reaches onClick's catch and its toast.
                    Bitmap thumb = applyPixelFilter(BitmapFactory.decodeResource(context.getResources(), Integer.parseInt(localImage)));
                    msg.setThumbImage(thumb);
                    thumb.recycle();
                }
            }
            msg.title = title;
            msg.description = desciption;

            // 构造一个Req
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = String.valueOf(System.currentTimeMillis()); // transaction字段用于唯一标识一个请求
            req.message = msg;
            req.scene = (flag == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline);

            // 调用api接口，发送数据到微信
            BaseApiActivity.wxApi.sendReq(req);
        }

        @Override
        public void onClick(View v) {
            // Any exception thrown while sharing, such as a missing image file or a bad resource
            // id, ends in a failure toast and a logged stack trace.
            try {
                switch (v.getId()) {
                    case R.id.vitamio_media_controller_share_qq:
                        break;

                    case R.id.vitamio_media_controller_share_qzone:
                        break;

                    case R.id.vitamio_media_controller_share_wx:
                        shareToWeChat(0,shareUrl,shareTitle,shareDescription,shareImage);
                        break;

                    case R.id.vitamio_media_controller_share_wxfriend_circle:
                        shareToWeChat(1,shareUrl,shareTitle,shareDescription,shareImage);
                        break;

                    default:
                        break;
                }
            } catch (Exception e) {
                Toast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }
    }
}
