/*
 * Overlays a live-video player with touch controls and buttons. A single tap shows or hides the
 * top, bottom and side bars, and a delayed Handler message hides them again. Once setLiving(true)
 * is called, a vertical drag on the left half changes window brightness and on the right half
 * changes music volume, with a small overlay showing the level. Button clicks all go through one
 * onClick, which handles back, fullscreen, a PPT/video switch reported to a listener, the
 * definition passed to the LPPlayer, and a share popup that sends data from a ShareInfoProvider to
 * WeChat. Fullscreen resizes the view given to setParentLayout, so that must be set before
 * toggling.
 */
package com.prisavan.baijiayun.view;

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
import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.wrapper.LPPlayer;
import com.prisavan.App;
import com.prisavan.activities.BaseApiActivity;
import com.prisavan.baijiayun.activity.BJYLiveChatRoomActivity;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * 直播的控制器
 */
public class BJYLiveMediaController extends FrameLayout implements View.OnClickListener {

    /**
     * The Activity passed to the constructor. Many methods cast it to Activity, and the share code
     * casts it to BaseApiActivity, so other context types fail with a ClassCastException.
     */
    public Context context;

    /**
     * Container for the day, hour, minute and second texts. It is shown once by the first
     * showCountdown call.
     */
    public LinearLayout live_countdown;

    public View backButton;
    public TextView titleView;
    public View shareButton;
    public ImageView fullscreenButton;
    public TextView screenCutText;
    public TextView fullScreenCutText;
    /**
     * Stays null until setPlayer is called. While it is null, switchDefinition does not change the
     * quality, and showSeekProgress and the seek branch of handleScroll do nothing.
     */
    public LPPlayer player;
    public NetworkImageView mNetworkImageView;
    /**
     * Cover image URL for the pre-live screen. When it is empty, showCountdown uses a bundled
     * background instead of loading it.
     */
    public String videoCover;
    public TextView liveRelativeLayout;

    public View gestureLayout;
    public AppCompatSeekBar gestureSeekBar;
    public ImageView gestureImage;

    public View initLayout;

    public TextView liveStartTimeText;
    public ImageView noLiveBackButton;

    public TextView highDefinitionText;
    public TextView standardDefinitionText;
    public TextView fluencyDefinitionText;
    public TextView definitionSwitchingText;

    public View topLayout;
    public View bottomLayout;
    public View definitionLayout;
    public View screenRightLayout;
    public View fullScreenRightLayout;
    public TextView countdownDayText;
    public TextView countdownHourText;
    public TextView countdownMinuteText;
    public TextView countdownSecondText;


    /**
     * Message codes for the handler. Each code lets its own pending delayed hide be replaced
     * without affecting the other.
     */
    private static final int HIDECONTROLLER = 1;
    private static final int HIDEDEFINITIONLAYOUT = 6;

    /**
     * While false, onTouchEvent returns false, so no gesture, tap or drag is handled. setLiving
     * sets it and also hides the pre-live layout.
     */
    public boolean living = false;

    /**
     * Layout height saved by setParentLayout, then written back when fullscreen is left. If it was
     * MATCH_PARENT or WRAP_CONTENT, that constant is what gets restored.
     */
    public int parentHeight;
    public View parentLayout;

    public boolean isFullscreen() {
        return fullscreen;
    }

    /**
     * The current fullscreen state. applyFullscreen and updateFullscreenState write it, and it
     * selects which side layout showControlLayouts uses.
     */
    public boolean fullscreen = false;

    /**
     * Flag flipped by both switch buttons and by toggleScreenCut, then passed to
     * pptAndVideoListener together with fullscreen. setisclicks overwrites it without notifying
     * anyone.
     */
    public boolean screenCutOn = true;
    public SharePopupWindow sharePopup;

    public interface OnPPPTandVideoListener {

        void onScreenCutChanged(boolean isScreenCutOn, boolean isFullScreen);
    }

    /**
     * Receives the new screenCutOn value after each toggle. The windowed button and
     * toggleScreenCut skip the call when it is null.
     */
    public OnPPPTandVideoListener pptAndVideoListener;

    /**
     * Notified at the end of a successful applyFullscreen with the new fullscreen flag and the
     * current screenCutOn.
     */
    public OnScaleChangeListener scaleChangeListener;

    public interface OnScaleChangeListener {
        void onScaleChanged(boolean isFullScreen, boolean isScreenCutOn);
    }

    /**
     * Seek state for a horizontal drag. seekPosition accumulates across scroll events,
     * lastSeekPosition keeps the value from the previous event, and seeking is cleared on finger
     * up or cancel.
     */
    public long seekPosition;
    public boolean seeking;
    public long lastSeekPosition;

    public Activity activity;

    /**
     * A mode is picked on the first scroll of a drag and kept until onTouchEvent sees ACTION_UP or
     * ACTION_CANCEL. Because of this, a drag that changes direction halfway stays in its first
     * mode.
     */
    public enum GestureMode {None, Volume, Brightness, SeekToForwardOrBackward}

    public GestureDetector gestureDetector;
    public GestureMode gestureMode = GestureMode.None;
    /**
     * Volume as a percentage from 0 to 100 of maxVolume. It is kept as a float so that small
     * per-event scroll changes add up instead of being truncated away.
     */
    public float currentVolume;
    public int maxVolume;
    public AudioManager audioManager;
    public WindowManager.LayoutParams windowParams;
    /**
     * Length that horizontal seeking scales against. A value of zero or less makes the seek branch
     * of handleScroll return false.
     */
    public long duration;

    public String title;

    /**
     * The cast requires an Activity context. Layout inflation and the brightness and audio setup
     * all happen here, during construction.
     */
    public BJYLiveMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
        activity = (Activity) context;
        init(context);
    }

    public final void init(Context context) {
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.baijiayun_live_media_controller, this);

        gestureDetector = new GestureDetector(context, new GestureListener());
        windowParams = ((Activity) this.context).getWindow().getAttributes();
        // The system setting runs from 0 to 255, while the window attribute expects 0 to 1. For
        // example, 128 becomes about 0.502. The params object is only applied to the window later,
        // in handleScroll.
        windowParams.screenBrightness = getScreenBrightness((Activity) this.context) / 255f;

        audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Stores volume as a percentage of the music stream maximum. For example, index 9 of a
        // maximum of 15 gives 60.
        currentVolume = (float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / maxVolume * 100;
        initViews(v);
    }

    /**
     * Returns 0 when the setting cannot be read, after printing the exception. The window
     * brightness then starts at 0 in init.
     */
    public final int getScreenBrightness(Activity activity) {
        int value = 0;
        ContentResolver cr = activity.getContentResolver();
        try {
            value = Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }


    /**
     * All lookups must finish before setListeners, because it attaches click handlers to the
     * fields they fill.
     */
    public final void initViews(View v) {
        findScreenViews(v);
        findGestureViews(v);
        findTopViews(v);
        findBottomViews(v);
        findDefinitionViews(v);
        setListeners();
    }

    public final void findDefinitionViews(View v) {
        definitionLayout = v.findViewById(R.id.baijiayun_definition_layout);
        highDefinitionText = (TextView) v.findViewById(R.id.high_definition);
        standardDefinitionText = (TextView) v.findViewById(R.id.standard_definition);
        fluencyDefinitionText = (TextView) v.findViewById(R.id.fluency_definition);
    }

    public final void findScreenViews(View v) {
        screenRightLayout = v.findViewById(R.id.screen_right_layout);
        screenCutText = (TextView) v.findViewById(R.id.screen_cut_text);
        fullScreenRightLayout = v.findViewById(R.id.fuul_screen_right_layout);
        fullScreenCutText = (TextView) v.findViewById(R.id.fuul_screen_cut_text);
    }

    public final void findTopViews(View v) {
        topLayout = v.findViewById(R.id.toplayout);
        titleView = (TextView) v.findViewById(R.id.baijiayun_video_title);
        backButton = v.findViewById(R.id.baijiayun_video_back);
        shareButton = v.findViewById(R.id.baijiayun_video_share);
    }

    public final void findBottomViews(View v) {
        bottomLayout = v.findViewById(R.id.bottomlayout);
        fullscreenButton = (ImageView) v.findViewById(R.id.baijiayun_media_controller_fullscreen);
        definitionSwitchingText = (TextView) v.findViewById(R.id.definition_switching);
    }

    public final void findGestureViews(View v) {
        initLayout = v.findViewById(R.id.baijiayun_media_controller_init_layout);
        liveStartTimeText = (TextView) v.findViewById(R.id.live_startime);
        noLiveBackButton = (ImageView) v.findViewById(R.id.no_live_back);
        live_countdown = (LinearLayout) v.findViewById(R.id.live_countdown);
        // inflate with a non-null root and attachToRoot returns that root, so v is this view. That
        // means these this.findViewById calls search the same tree as v.findViewById.
        countdownDayText = (TextView) findViewById(R.id.tvlive_cutdowntimeday);
        countdownHourText = (TextView) findViewById(R.id.tvlive_cutdowntimehour);
        countdownMinuteText = (TextView) findViewById(R.id.tvlive_cutdowntimeminute);
        countdownSecondText = (TextView) findViewById(R.id.tvlive_cutdowntimesecond);
        gestureLayout = v.findViewById(R.id.vitamio_media_controller_gesture_layout);
        gestureSeekBar = (AppCompatSeekBar) v.findViewById(R.id.vitamio_media_controller_gesture_seek);
        // The bar only displays values and cannot be dragged. Its maximum of 100 matches the
        // percentages passed to showGestureProgress.
        gestureSeekBar.setEnabled(false);
        gestureSeekBar.setMax(100);
        gestureImage = (ImageView) v.findViewById(R.id.vitamio_media_controller_gesture_image);
        mNetworkImageView = (NetworkImageView) v.findViewById(R.id.video_image);
        liveRelativeLayout = (TextView) v.findViewById(R.id.live_relativelayout);
    }

    public final void setListeners() {
        backButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        fullscreenButton.setOnClickListener(this);
        screenCutText.setOnClickListener(this);
        fullScreenCutText.setOnClickListener(this);
        definitionSwitchingText.setOnClickListener(this);
        //没有视频的返回
        noLiveBackButton.setOnClickListener(this);
        highDefinitionText.setOnClickListener(this);
        standardDefinitionText.setOnClickListener(this);
        fluencyDefinitionText.setOnClickListener(this);
    }

    public long lastClickTime = 0;

    @Override
    public void onClick(View v) {
        // Clicks less than 3000 ms after the previous accepted click are dropped. This applies to
        // every button handled here except the definition choices, including the back button. The
        // time is recorded only after a click passes this check.
        if (v != highDefinitionText && v != standardDefinitionText && v != fluencyDefinitionText
                && System.currentTimeMillis() - lastClickTime < 3000) {
            return;
        }
        lastClickTime = System.currentTimeMillis();
        // Dispatches on the id of the clicked view. Ids without a case are ignored, though they
        // still update lastClickTime above.
        switch (v.getId()) {
            case R.id.baijiayun_video_back:
                // In fullscreen, back first returns to the windowed layout. Only a back press
                // while windowed reaches the Activity.
                if (fullscreen) {
                    setFullscreen(false);
                } else {
                    if (context != null)
                        ((Activity) context).onBackPressed();
                }
                break;
            case R.id.baijiayun_video_share:
                share();
                break;
            case R.id.baijiayun_media_controller_fullscreen:
                toggleFullscreen();
                break;
            case R.id.screen_cut_text:
                // In the chat room activity, a press while screenCutOn is true and the video is
                // hidden only reveals the video layout. The flag is not toggled and the listener
                // is not called; later presses toggle as usual.
                if (activity instanceof BJYLiveChatRoomActivity) {
                    if (screenCutOn && !((BJYLiveChatRoomActivity) activity).videoVisible) {
                        //如果页面没有当前的视频就出现
                        ((BJYLiveChatRoomActivity) activity).videoLayout.setVisibility(VISIBLE);
                        ((BJYLiveChatRoomActivity) activity).videoVisible = true;
                        break;
                    } else {
                        if (screenCutOn) {
                            screenCutOn = false;
                        } else {
                            screenCutOn = true;
                        }
                        if (pptAndVideoListener != null) {
                            pptAndVideoListener.onScreenCutChanged(screenCutOn, fullscreen);
                        }
                        break;
                    }
                }
                // In any other activity, the button just flips screenCutOn and reports it.
                if (screenCutOn) {
                    screenCutOn = false;
                } else {
                    screenCutOn = true;
                }
                if (pptAndVideoListener != null) {
                    pptAndVideoListener.onScreenCutChanged(screenCutOn, fullscreen);
                }
                break;
            // The fullscreen switch button flips the same flag, without the chat-room video check.
            case R.id.fuul_screen_cut_text:
                if (screenCutOn) {
                    screenCutOn = false;
                } else {
                    screenCutOn = true;
                }
                pptAndVideoListener.onScreenCutChanged(screenCutOn, fullscreen);
                break;
            case R.id.no_live_back:
                if (context != null)
                    ((Activity) context).onBackPressed();
                break;
            // The indexes map to 1080P, Std and Low in switchDefinition.
            case R.id.high_definition:
                switchDefinition(0);
                break;
            case R.id.standard_definition:
                switchDefinition(1);
                break;
            case R.id.fluency_definition:
                switchDefinition(2);
                break;
            // Opens the definition choices and hides the bars. It then queues HIDEDEFINITIONLAYOUT
            // to close the choices after 3000 ms unless one is picked first.
            case R.id.definition_switching:
                definitionLayout.setVisibility(VISIBLE);
                hideControls();
                scheduleHideGesture(3000);
                break;
        }
    }

    /**
     * Same toggle as the buttons, but callable from code. The listener is skipped when it is null.
     */
    public void toggleScreenCut() {
        if (screenCutOn) {
            screenCutOn = false;
        } else {
            screenCutOn = true;
        }
        if (pptAndVideoListener != null) {
            pptAndVideoListener.onScreenCutChanged(screenCutOn, fullscreen);
        }
    }

    /**
     * When living is true, every touch is consumed. The detector sees each event so that taps and
     * scrolls are recognised.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!living) {
            return false;
        }
        if (gestureDetector != null) {
            gestureDetector.onTouchEvent(event);
            // The end of a drag resets the mode so the next drag chooses again. It also clears the
            // seek flag and hides the gesture overlay after a short delay.
            if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                gestureMode = GestureMode.None;
                if (seeking) {
                    if (player != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                            }
                        });
                    }
                    seeking = false;
                }
                hideGestureLayout();
            }
            return true;
        }
        return false;
    }

    /**
     * A Handler built without a Looper binds to the constructing thread's looper. The view is
     * created on the UI thread, so the hide messages run there.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                //取消更改画质的显示
                case HIDEDEFINITIONLAYOUT:
                    hideDefinitionLayout();
                    break;
                case HIDECONTROLLER:
                    hideControls();
                    break;
            }
        }
    };
    /**
     * Tracks whether the bars are logically shown. hideControls only acts when it is true, and
     * onSingleTapUp uses it to decide between hiding and showing.
     */
    public boolean controlsShown = false;

    public class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // The dominant axis of the first scroll picks the mode. For example, distanceX 12 and
            // distanceY 5 selects seeking. A mostly vertical scroll starting left of the middle
            // selects brightness; one starting at or right of it selects volume.
            if (gestureMode == GestureMode.None) {
                if (Math.abs(distanceX) > Math.abs(distanceY)) {
                    gestureMode = GestureMode.SeekToForwardOrBackward;
                } else {
                    if (e1.getX() < getWidth() / 2) {
                        gestureMode = GestureMode.Brightness;
                    } else {
                        gestureMode = GestureMode.Volume;
                    }
                }
            }
            return handleScroll(e1, e2, distanceX, distanceY);
        }

        /**
         * Consumes double taps so they have no other effect.
         */
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return true;
        }

        /**
         * Toggles the bars. Showing them starts a 3000 ms auto-hide.
         */
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (controlsShown) {
                hideControls();
            } else {
                showControls(3000);
            }
            return true;
        }
    }

    /**
     * Applies one scroll step of the current mode and returns true, except in the seek cases that
     * bail out early. distanceX and distanceY are the change since the previous event, so each
     * call adds a small increment.
     */
    public final boolean handleScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (gestureMode == GestureMode.SeekToForwardOrBackward) {
            if (living) {
                return false;
            }
            if (player == null) {
                return false;
            }
            // distanceX is the previous x minus the current x, so a drag to the right is negative
            // and the minus sign makes it a forward seek. For example, on a 1000 px view, a 50 px
            // step to the right with duration 600000 gives delta 30000.
            float scale = distanceX / getWidth() * -1;
            long duration = this.duration;
            if (duration <= 0) {
                return false;
            }
            if (seeking) {
                seekPosition = lastSeekPosition;
            }
            int delta = (int) (duration * scale);
            seekPosition += delta;
            // Clamps the position to the range 0 to duration - 1000. The upper clamp applies only
            // when duration is over 1000.
            if (seekPosition < 0) {
                seekPosition = 0;
            } else if (duration > 1000 && seekPosition > duration - 1000) {
                seekPosition = duration - 1000;
            }
            seeking = true;
            lastSeekPosition = seekPosition;
            if (delta > 0) {
                showSeekProgress(R.drawable.vitamio_media_seek_forward, seekPosition);
            } else {
                showSeekProgress(R.drawable.vitamio_media_seek_backward, seekPosition);
            }
        } else if (gestureMode == GestureMode.Brightness) {
            // Dragging up gives a positive distanceY and so raises brightness. The factor 3 means
            // a drag of one third of the view height covers the whole range. For example, a 900 px
            // view with a 30 px step adds 0.1. The result is clamped to 0.01..1.
            float scale = distanceY / getHeight();
            float alpha = windowParams.screenBrightness + scale * 3;
            if (alpha < 0.01) {
                alpha = 0.01f;
            } else if (alpha > 1) {
                alpha = 1f;
            }
            windowParams.screenBrightness = alpha;
            ((Activity) context).getWindow().setAttributes(windowParams);
            showGestureProgress(R.drawable.vitamio_media_gesture_brightness, (int) (alpha * 100));
        } else if (gestureMode == GestureMode.Volume) {
            float scale = distanceY / getHeight();
            // For example, on a 900 px view with a 9 px step and maxVolume 15: 0.01 × 15 × 100 ×
            // 0.4 adds 6 points. A level of 60% then sets stream index 60 × 15 / 100 = 9. Flag 0
            // shows no system volume UI.
            currentVolume += scale * maxVolume * 100 * 0.4f;
            if (currentVolume < 0) {
                currentVolume = 0;
            } else if (currentVolume > 100) {
                currentVolume = 100;
            }
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) (currentVolume * maxVolume / 100), 0);
            showGestureProgress(R.drawable.vitamio_media_gesture_volume, (int) (currentVolume));
        }
        return true;
    }


    public final void hideDefinitionLayout() {
        definitionLayout.setVisibility(GONE);
    }

    /**
     * Shows the mode icon together with the bar at the given percentage.
     */
    public final void showGestureProgress(int resId, int progress) {
        gestureImage.setImageResource(resId);
        if (gestureSeekBar.getVisibility() != VISIBLE) {
            gestureSeekBar.setVisibility(VISIBLE);
        }
        gestureSeekBar.setProgress(progress);
        gestureLayout.setVisibility(VISIBLE);
    }

    /**
     * For seeking, only the direction icon is shown and the bar is hidden.
     */
    public final void showSeekProgress(int resId, long targetPosition) {
        if (player == null) {
            return;
        }
        gestureImage.setImageResource(resId);
        if (gestureSeekBar.getVisibility() != GONE) {
            gestureSeekBar.setVisibility(GONE);
        }
        gestureLayout.setVisibility(VISIBLE);
    }


    /**
     * Only the first call, while countdownCount is 0, sets up the pre-live screen. That setup
     * shows its views and chooses between the bundled background and the cover URL loaded through
     * App.imageLoader. Every call, including the first, writes the four texts as given.
     */
    public void showCountdown(String day, String hh, String mm, String ss) {
        if (countdownCount == 0) {
            initLayout.setVisibility(VISIBLE);
            liveStartTimeText.setVisibility(VISIBLE);
            live_countdown.setVisibility(VISIBLE);
            noLiveBackButton.setVisibility(VISIBLE);
            if (TextUtils.isEmpty(videoCover)) {
                initLayout.setBackgroundResource(R.mipmap.player_live_cutdwon_background);
                liveRelativeLayout.setVisibility(GONE);
            } else {
                mNetworkImageView.setDefaultImageResId(R.mipmap.player_live_cutdwon_background);
                mNetworkImageView.setErrorImageResId(R.mipmap.player_live_cutdwon_background);
                mNetworkImageView.setImageUrl(videoCover, App.imageLoader);
                liveRelativeLayout.setVisibility(VISIBLE);
            }

        }

        countdownDayText.setText(day);
        countdownHourText.setText(hh);
        countdownMinuteText.setText(mm);
        countdownSecondText.setText(ss);
        countdownCount++;
    }

    public int countdownCount = 0;

    /**
     * Besides setting the flag, this always hides the pre-live layout, even when living is set to
     * false.
     */
    public void setLiving(boolean living) {
        this.living = living;
        initLayout.setVisibility(GONE);
    }

    /**
     * Hides the overlay 10 ms after the finger lifts. It does nothing when the overlay is already
     * gone.
     */
    public final void hideGestureLayout() {
        if (gestureLayout.getVisibility() != GONE) {
            gestureLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    gestureLayout.setVisibility(GONE);
                }
            }, 10);
        }
    }

    /**
     * Queues the HIDEDEFINITIONLAYOUT message, so it closes the definition choices, not the
     * gesture overlay. Any earlier pending one is removed, so only the latest timeout counts. A
     * timeout of 0 queues nothing.
     */
    public final void scheduleHideGesture(final int timeOutMs) {
        Message hideMessage = handler.obtainMessage(HIDEDEFINITIONLAYOUT);
        if (timeOutMs != 0) {
            handler.removeMessages(HIDEDEFINITIONLAYOUT);
            handler.sendMessageDelayed(hideMessage, timeOutMs);
        }
    }

    public void hideShareButton() {
        shareButton.setVisibility(GONE);
    }

    /**
     * Hides the bars first so the popup is not covered or competing with them.
     */
    public final void share() {
        hideControls();
        showSharePopup();
    }

    /**
     * Returns null when no provider is set. The provider defines the array layout that
     * setShareData expects.
     */
    public String[] getShareInfo() {
        if (shareInfoProvider != null) {
            return shareInfoProvider.getShareData();
        }
        return null;
    }

    /**
     * The popup is created lazily once and reused. It is shown before setShareData runs, and the
     * provider is queried twice in this method.
     */
    public final void showSharePopup() {
        if (getShareInfo() == null) {
            Toast.makeText(context, "目前无法分享！", Toast.LENGTH_SHORT).show();
            return;
        }
        if (sharePopup == null) {
            sharePopup = new SharePopupWindow(context);
        }
        if (sharePopup != null) {
            sharePopup.showAtLocation(this, Gravity.RIGHT, 0, 0);
            sharePopup.setShareData(getShareInfo());
        }
    }

    /**
     * A full-size, transparent, focusable popup with share buttons. Tapping its root view
     * dismisses it. Four buttons are registered, but only the two WeChat ids have cases in
     * onClick, so the others do nothing.
     */
    public class SharePopupWindow extends PopupWindow implements OnClickListener {

        public String shareUrl;
        public String shareTitle;
        public String shareDescription;
        public String shareImage;


        public SharePopupWindow(Context context) {
            super(context);

            View view = LayoutInflater.from(context).inflate(R.layout.vitamio_media_share_pop_layout, null);

            view.findViewById(R.id.vitamio_media_controller_share_qq).setOnClickListener(this);
            view.findViewById(R.id.vitamio_media_controller_share_qzone).setOnClickListener(this);
            view.findViewById(R.id.vitamio_media_controller_share_wx).setOnClickListener(this);
            view.findViewById(R.id.vitamio_media_controller_share_wxfriend_circle).setOnClickListener(this);

            setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            setOutsideTouchable(true);
            setAnimationStyle(R.style.vitamio_share_popupwindow_anim);
            setFocusable(true);
            setBackgroundDrawable(new ColorDrawable(0));

            setContentView(view);
            // A tap anywhere on the popup outside the buttons dismisses it. The buttons consume
            // their own clicks.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            setContentView(view);
        }

        /**
         * Returns a new opaque ARGB_8888 bitmap of the same size, with each pixel blended onto
         * white by its alpha. The input is read pixel by pixel in row-major order. A null input
         * gives null.
         */
        public Bitmap fadeBitmap(Bitmap bmp) {
            //判断传入的bitmap是否为空
            if (bmp == null) {
                return null;
            }
            //获取图片的宽度
            int bmpWidth = bmp.getWidth();
            //获取图片的高度
            int bmpHeight = bmp.getHeight();
            // 设置一个长度为图片宽度*图片高度的int数
            int[] pixels = new int[bmpWidth * bmpHeight];
            int arrayIndex = 0;
            for (int i = 0; i < bmpHeight; i++) {
                for (int j = 0; j < bmpWidth; j++) {
                    int pixel = bmp.getPixel(j, i);
                    pixels[arrayIndex] = fadeColor(pixel);
                    arrayIndex++;
                }
            }
            return Bitmap.createBitmap(pixels, bmpWidth, bmpHeight, Bitmap.Config.ARGB_8888);
        }

        //对像素点进行颜色处理
        public final int fadeColor(int color) {
            int alpha = Color.alpha(color);
            int red = Color.red(color);
            int green = Color.green(color);
            int blue = Color.blue(color);
            red = blendChannel(red, alpha);
            green = blendChannel(green, alpha);
            blue = blendChannel(blue, alpha);
            return Color.rgb(red, green, blue);
        }

        //按透明度将颜色通道与白色背景混合
        public final int blendChannel(int color, int alpha) {
            int bg = 255;
            int fg = color;
            int a = alpha;
            // Integer blend of the channel with white. For example, channel 200 at alpha 128 gives
            // 25600/255 = 100 plus 255×127/255 = 127, which is 227. Alpha 255 keeps the channel
            // and alpha 0 gives 255.
            int ret = fg * a / 255 + bg * (255 - a) / 255;
            if (ret > 255) {
                return 255;
            } else {
                return ret;
            }
        }

        /**
         * Registers the static BaseApiActivity.appId on a fresh API instance before asking whether
         * the app is installed. The cast requires the context to be a BaseApiActivity.
         */
        public final boolean isWeChatInstalled() {
            IWXAPI msgApi = WXAPIFactory.createWXAPI(context, null);
            BaseApiActivity b = (BaseApiActivity) context;
            msgApi.registerApp(BaseApiActivity.appId);
            return msgApi.isWXAppInstalled();
        }

        /**
         * 添加本地图片并设置缩略图
         *
         * @param localPath 图片本地路径
         * @throws Exception
         */
        public final void attachLocalImage(WXMediaMessage message, String localPath) throws Exception {
            //获取图片并设置缩略图
            Bitmap thumb = null;
            // A missing file is only printed here and leaves thumb null. An IOException from close
            // propagates to the caller.
            InputStream is = null;
            try {
                is = new FileInputStream(localPath);
                thumb = BitmapFactory.decodeStream(is);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                if (is != null) {
                    is.close();
                }
            }
            WXImageObject imgObj = new WXImageObject(thumb);
            message.mediaObject = imgObj;
            // The thumbnail is forced to 150×150 with filtering, whatever the source aspect ratio.
            // The full bitmap is recycled after both objects are set.
            Bitmap thumbBmp = Bitmap.createScaledBitmap(thumb, 150, 150, true);
            message.setThumbImage(thumbBmp);
            thumb.recycle();
        }


        /**
         * Needs at least three entries. With fewer, a toast appears and the fields keep their
         * values from the previous call. A fourth entry is optional and stays as a string until
         * shareToWeChat parses it.
         */
        public void setShareData(String[] data) {
            if (data == null || data.length < 3) {
                Toast.makeText(context, "错误的分享格式", Toast.LENGTH_SHORT).show();
                return;
            }
            this.shareUrl = data[0];
            this.shareTitle = data[1];
            this.shareDescription = data[2];
            //data0为网址,data1为标题，data2为详细介绍,data3为图片资源id
            if (data.length > 3) {
                this.shareImage = data[3];
            }
        }


        /**
         * Has two paths. When title and description are both empty, url is treated as a local file
         * path and shared as an image. Otherwise url is shared as a webpage with a faded
         * thumbnail. Scene 0 targets a chat session and any other value targets the timeline.
         * Exceptions propagate to onClick.
         */
        public void shareToWeChat(int scene, String url, String title, String description, String imageUrl) throws Exception {
            if (!isWeChatInstalled()) {
                ((BaseApiActivity) context).showErrorMessage("安装微信客户端方可分享");
                return;
            }
            WXWebpageObject webpage = null;
            WXMediaMessage mediaMessage = null;

            if (TextUtils.isEmpty(title) && TextUtils.isEmpty(description)) {//如果该值标题等为空
                mediaMessage = new WXMediaMessage();
                attachLocalImage(mediaMessage, url);
            } else {
                webpage = new WXWebpageObject();
                webpage.webpageUrl = url;
                mediaMessage = new WXMediaMessage(webpage);
                if (TextUtils.isEmpty(imageUrl)) {
                    //获取图标并改变透明度
                    Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), R.mipmap.applog);
                    Bitmap thumbBmp = fadeBitmap(bmp);
                    mediaMessage.setThumbImage(thumbBmp);
                    thumbBmp.recycle();
                } else {
                    // imageUrl must be a numeric drawable resource id. Any other text throws
                    // NumberFormatException, which onClick turns into a failure toast.
                    Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), Integer.parseInt(imageUrl));
                    Bitmap thumbBmp = fadeBitmap(bmp);
                    mediaMessage.setThumbImage(thumbBmp);
                    thumbBmp.recycle();
                }
            }
            mediaMessage.title = title;
            mediaMessage.description = description;

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The current time in milliseconds serves as the transaction string that labels this
            // request.
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.message = mediaMessage;
            req.scene = (scene == 0) ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
            // The request goes through the static BaseApiActivity.wxApi, not the instance created
            // in isWeChatInstalled.
            BaseApiActivity.wxApi.sendReq(req);
        }


        /**
         * Any exception from sharing is printed and shown as the "分享失败" toast, so a failed share
         * never leaves this method.
         */
        @Override
        public void onClick(View v) {
            try {
                switch (v.getId()) {
                    case R.id.vitamio_media_controller_share_wxfriend_circle:
                        shareToWeChat(1, shareUrl, shareTitle, shareDescription, shareImage);
                        break;
                    case R.id.vitamio_media_controller_share_wx:
                        shareToWeChat(0, shareUrl, shareTitle, shareDescription, shareImage);
                        break;
                }
            } catch (Exception e) {
                Toast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }
    }

    public void setVideoCover(String videoCover) {
        this.videoCover = videoCover;
    }

    /**
     * Index 0 maps to 1080P, 1 to Std and 2 to Low. Any other index keeps the 720P default with a
     * null label. The label and quality change only when a player is set, but the choice layout
     * always closes.
     */
    public final void switchDefinition(int index) {
        String btn = null;
        LPConstants.VideoDefinition quality = LPConstants.VideoDefinition._720P;
        switch (index) {
            case 0:
                quality = LPConstants.VideoDefinition._1080P;
                btn = "高清";
                break;
            case 1:
                quality = LPConstants.VideoDefinition.Std;
                btn = "标清";
                break;
            case 2:
                quality = LPConstants.VideoDefinition.Low;
                btn = "流畅";
                break;
        }
        if (player != null) {
            definitionSwitchingText.setText(btn);//更换清晰度的文字
            player.changeVideoDefinition(null, quality);
        }
        definitionLayout.setVisibility(GONE);
    }

    public void setOnPPPTandVideoListener(OnPPPTandVideoListener pptAndVideoListener) {
        this.pptAndVideoListener = pptAndVideoListener;
    }

    public void setOnScaleChangeListener(OnScaleChangeListener scaleChangeListener) {
        this.scaleChangeListener = scaleChangeListener;
    }

    /**
     * A null parentLayout is printed and makes the method return before anything changes.
     * Fullscreen makes the parent match its container and sets the window fullscreen flag; leaving
     * it restores parentHeight and clears the flag. After that it applies the orientation, updates
     * the controls and notifies scaleChangeListener. Later exceptions are printed, not rethrown.
     */
    public void applyFullscreen(boolean fullscreen, int orientation) {
        try {
            if (parentLayout == null)
                throw new IllegalArgumentException("视频播放器VitamioVideoView的父布局mParentLayout不允许为空");
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        Activity activity = (Activity) context;
        final ViewGroup.LayoutParams lp = parentLayout.getLayoutParams();
        try {
            if (fullscreen) {
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
                parentLayout.setLayoutParams(lp);
                // 0x400: 全屏窗口标志
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else {
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                lp.height = parentHeight;
                parentLayout.setLayoutParams(lp);
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
            activity.setRequestedOrientation(orientation);
            this.fullscreen = fullscreen;
            updateFullscreenState(fullscreen);
            if (scaleChangeListener != null) {
                scaleChangeListener.onScaleChanged(this.fullscreen, screenCutOn);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Refreshes the button icon and bottom bar, then shows the controls with a 3000 ms auto-hide,
     * so the bars appear after every mode change.
     */
    public void updateFullscreenState(boolean fullscreen) {
        this.fullscreen = fullscreen;
        updateFullscreenIcon();
        showBottomLayout();
        showControls(3000);
    }

    /**
     * Makes the bar visible in both modes. The attached animation is the in-from-bottom one in
     * fullscreen and the out-to-bottom one otherwise.
     */
    public final void showBottomLayout() {
        bottomLayout.setVisibility(VISIBLE);
        bottomLayout.setAnimation(fullscreen ? createInAnimation(context, false)
                : createOutAnimation(context, false));
    }

    /**
     * true loads the out-to-top animation and false the out-to-bottom one. The start time is set
     * to now so the animation runs as soon as setAnimation attaches it.
     */
    public final Animation createOutAnimation(Context context, boolean down) {
        Animation animation;
        if (down)
            animation = AnimationUtils.loadAnimation(context, R.anim.vitamio_media_out_to_top);
        else
            animation = AnimationUtils.loadAnimation(context, R.anim.vitamio_media_out_to_bottom);
        animation.setInterpolator(new AccelerateInterpolator());
        animation.setStartTime(SystemClock.uptimeMillis());
        return animation;
    }

    /**
     * true loads the in-from-top animation and false the in-from-bottom one. The start time is set
     * to now, as in createOutAnimation.
     */
    public final Animation createInAnimation(Context context, boolean form) {
        Animation animation;
        if (form)
            animation = AnimationUtils.loadAnimation(context, R.anim.vitamio_media_in_from_top);
        else
            animation = AnimationUtils.loadAnimation(context, R.anim.vitamio_media_in_from_bottom);
        animation.setInterpolator(new AccelerateInterpolator());
        animation.setStartTime(SystemClock.uptimeMillis());
        return animation;
    }


    public void toggleFullscreen() {
        if (fullscreen) {
            setFullscreen(false);
        } else {
            setFullscreen(true);
        }
    }

    /**
     * Only hides layouts that are currently visible, so repeated calls do not replay animations.
     * The top and both side layouts slide up, and the bottom slides down.
     */
    public final void hideControlLayouts() {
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
     * Clears controlsShown only when the bars were shown. Pending hide messages are left queued.
     */
    public void hideControls() {
        if (controlsShown) {
            hideControlLayouts();
            controlsShown = false;
        }
    }

    /**
     * Each call refreshes the title and restarts the HIDECONTROLLER timer, so the bars hide
     * timeOutMs after the last show. A timeout of 0 schedules no hide.
     */
    public void showControls(final int timeOutMs) {
        if (!controlsShown) {
            controlsShown = true;
        }
        if (titleView != null)
            this.titleView.setText(title);
        showControlLayouts();
        if (getVisibility() == GONE) {
            setVisibility(VISIBLE);
        }
        Message hideMessage = handler.obtainMessage(HIDECONTROLLER);
        if (timeOutMs != 0) {
            handler.removeMessages(HIDECONTROLLER);
            handler.sendMessageDelayed(hideMessage, timeOutMs);
        }
    }

    /**
     * In fullscreen, the top, bottom and fullscreen side layouts are shown and the windowed side
     * layout is hidden. Windowed mode does the reverse for the side layouts and also picks the
     * switch label.
     */
    public final void showControlLayouts() {
        if (this.fullscreen) {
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
            // In the chat room activity, the label reads "视频" when a press would reveal the hidden
            // video, matching the first branch of onClick.
            if (activity instanceof BJYLiveChatRoomActivity) {
                if (screenCutOn && !((BJYLiveChatRoomActivity) activity).videoVisible) {
                    //如果直播界面没有当前视频,切换界面就为"视频"
                    screenCutText.setText("视频");
                } else {
                    screenCutText.setText("切换");
                }
            }
        }
    }

    /**
     * Fullscreen maps to landscape and windowed to portrait. The orientation is applied inside
     * applyFullscreen.
     */
    public void setFullscreen(boolean fullscreen) {
        int orientation = fullscreen ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        try {
            applyFullscreen(fullscreen, orientation);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Also paints the parent black. The height is read from the layout params at the moment of the
     * call, so this must run before any fullscreen switch.
     */
    public void setParentLayout(View parentLayout) {
        this.parentLayout = parentLayout;
        if (parentLayout != null) {
            parentLayout.setBackgroundColor(getResources().getColor(android.R.color.black));
            parentHeight = parentLayout.getLayoutParams().height;
        }
    }


    /**
     * The icon reflects the action available next: the zoom-in drawable in fullscreen and the
     * fullscreen drawable otherwise.
     */
    public final void updateFullscreenIcon() {
        fullscreenButton.setImageResource(fullscreen ? R.drawable.vitamio_media_zoom_in
                : R.drawable.vitamio_media_fullscreen);
    }

    /**
     * Enables definition switching once the player is set.
     */
    public void setPlayer(LPPlayer player) {
        this.player = player;

    }

    /**
     * Source of the array read by getShareInfo. Without it, sharing only shows the "目前无法分享！"
     * toast.
     */
    public ShareInfoProvider shareInfoProvider;

    public void setShareListener(ShareInfoProvider shareInfoProvider) {
        this.shareInfoProvider = shareInfoProvider;
    }

    public interface ShareInfoProvider {
        String[] getShareData();
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Sets screenCutOn directly. Unlike the toggles, this does not notify pptAndVideoListener.
     */
    public void setisclicks(boolean boger) {
        this.screenCutOn = boger;
    }
}
