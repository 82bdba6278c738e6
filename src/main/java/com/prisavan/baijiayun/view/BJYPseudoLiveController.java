/*
 * A FrameLayout overlay for a video player that inflates its own controller layout, binds its
 * buttons and routes every click through one throttled onClick. A single tap shows or hides the
 * top, bottom and side bars, and a Handler hides them again after a timeout. The first scroll of
 * each touch fixes a gesture mode that changes screen brightness, media volume or a seek position,
 * and the touch-up ends it. Fullscreen resizes the view given to setParentLayout, rotates the
 * Activity and tells listeners, so setParentLayout must be called first. The context must be an
 * Activity, and sharing also needs a BaseApiActivity and a ShareInfoProvider.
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
import com.baijiayun.constant.VideoDefinition;
import com.baijiayun.videoplayer.IBJYVideoPlayer;
import com.prisavan.activities.BaseApiActivity;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.FileInputStream;
import java.io.IOException;

public class BJYPseudoLiveController extends FrameLayout implements View.OnClickListener {
    /**
     * Handler message codes for the two auto-hide timers. Because they differ, removeMessages can
     * cancel one timer without touching the other.
     */
    private static final int HIDE_CONTROLS_MESSAGE = 0X01;
    private static final int HIDE_DEFINITION_MESSAGE = 0x06;
    /**
     * Stays null until setPlayer is called. changeDefinition, the seek gesture and
     * showSeekProgress do nothing with the player while it is null.
     */
    public IBJYVideoPlayer mPlayer;

    public Activity activity;

    public LinearLayout countdownLayout;//倒计时布局
    public TextView countdownDayView;//倒计时天数
    public TextView countdownHourView;//倒计时小时
    public TextView countdownMinuteView;//倒计时分钟
    public TextView countdownSecondView;//倒计时秒
    public ImageView noLiveBackView;//未开课无视频播放界面返回按钮
    public ImageView fullscreenButton;//全屏按钮
    public View gestureLayout;
    public ImageView gestureImage;
    public AppCompatSeekBar gestureSeekBar;
    public NetworkImageView coverImage;//视频封面图片
    public GestureDetector gestureDetector;//手势
    public View topLayout;
    public TextView titleView;//直播标题
    public View backButton;//顶部返回
    public View shareButton;//分享按钮
    public View bottomLayout;//底部栏
    public View screenRightLayout;//非全屏右侧栏
    public View fullScreenRightLayout;//全屏右侧栏
    public TextView screenCutText;//非全屏右侧切换
    public TextView fullScreenCutText;//全屏右侧切换
    public TextView definitionSwitchView;//视频质量切换类
    public View definitionLayout;//清晰度底部选择栏
    public TextView highDefinitionView;//高清
    public TextView standardDefinitionView;//标清
    public TextView fluencyDefinitionView;//流畅
    public View liveInitLayout;//未开直播界面
    public TextView liveStartTimeView;//直播开始时间
    public TextView liveRelativeLayout;

    public View parentLayout;
    /**
     * Copied from the parent's layout params in setParentLayout and written back when leaving
     * fullscreen. It may be a LayoutParams constant such as MATCH_PARENT rather than a pixel size.
     */
    public int parentHeight;//非全屏时Controller容器的高度
    public Context context;
    public boolean controlsShown = false;
    public boolean fullscreen = false;
    /**
     * seeking, seekStart and seekPosition hold a running seek position in milliseconds during a
     * horizontal drag. seeking is cleared on touch-up or cancel.
     */
    public boolean seeking;
    public long seekStart;
    public long duration;
    public long seekPosition;
    /**
     * Gates touch: onTouchEvent consumes nothing while this is false. setLiving also hides
     * liveInitLayout.
     */
    public boolean living = false;
    //窗口属性
    public WindowManager.LayoutParams windowParams;
    /* Volume */
    public AudioManager audioManager;
    /* Volume max */
    public int maxVolume;
    /* Current volume */
    public float volume;
    public SharePopupWindow sharePopup;//分享弹出框
    public String title;//直播标题
    public String videoCover;//视频封面
    public ScaleChangeListener mScaleChangeListener;
    /**
     * Flipped by both side "cut" buttons and by toggleScreenCut. Its current value goes to
     * ScreenCutListener and ScaleChangeListener.
     */
    public boolean isclicks = true;//右侧切换按钮状态，随回调传出
    public ShareInfoProvider shareListener;
    /**
     * Chosen on the first scroll of a touch and reset to None on ACTION_UP or ACTION_CANCEL, so
     * one drag never switches between seek, brightness and volume.
     */
    public GestureMode gestureMode = GestureMode.None;

    public BJYPseudoLiveController(Context context, AttributeSet attr) {
        super(context, attr);
        // The cast throws ClassCastException if the view is inflated with a non-Activity context,
        // such as a wrapped or application context.
        activity = (Activity) context;
        initView(context);
    }

    public int unusedCounter = 0;
    public long lastClickTime = 0;

    @Override
    public void onClick(View view) {
        // Any click within 3000 ms of the last accepted click is dropped, across all buttons.
        // Opening the picker clears lastClickTime, so a definition choice is accepted at once.
        // lastClickTime moves only when a click is accepted.
        if (System.currentTimeMillis() - lastClickTime < 3000) return;
        lastClickTime = System.currentTimeMillis();
        switch (view.getId()) {
            // 返回
            case R.id.baijiayun_video_back:
                // In fullscreen, back only leaves fullscreen. The Activity gets onBackPressed only
                // in windowed mode.
                if (this.fullscreen) {
                    setFullscreen(false);
                } else if (context != null) {
                    ((Activity) context).onBackPressed();
                }
                break;
            // 分享
            case R.id.baijiayun_video_share:
                shareVideo();
                break;
            case R.id.baijiayun_media_controller_fullscreen://全屏按钮
                toggleFullscreen();
                break;
            case R.id.fuul_screen_cut_text://全屏右侧切换
                // Both cut buttons flip the same flag, then report the new value with the current
                // fullscreen state. Example: isclicks true becomes false, so the listener gets
                // (false, fullscreen).
                if (isclicks) {
                    isclicks = false;
                } else {
                    isclicks = true;
                }
                if (screenCutListener != null) {
                    screenCutListener.onScreenCutChanged(isclicks, fullscreen);
                }
                break;
            case R.id.screen_cut_text://非全屏右侧切换
                if (isclicks) {
                    isclicks = false;
                } else {
                    isclicks = true;
                }
                if (screenCutListener != null) {
                    screenCutListener.onScreenCutChanged(isclicks, fullscreen);
                }
                break;
            case R.id.no_live_back: //无播放界面返回键
                if (context != null) {
                    ((Activity) context).onBackPressed();
                }
                break;
            case R.id.definition_switching://显示清晰度选择布局
                // The picker is shown while the control bars are hidden, and it closes by itself
                // after 3000 ms unless a choice closes it sooner.
                definitionLayout.setVisibility(View.VISIBLE);
                hideControls();
                hideDefinitionDelayed(3000);
                lastClickTime = 0;
                break;
            case R.id.high_definition://高清
                // Picker indices: 0 is high, 1 is standard and 2 is fluency. changeDefinition maps
                // each to a VideoDefinition.
                changeDefinition(0);
                break;
            case R.id.standard_definition://标清
                changeDefinition(1);
                break;
            case R.id.fluency_definition://流畅
                changeDefinition(2);
                break;
        }
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that builds the view, normally the
     * main thread, so the delayed hides run there.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message paramAnonymousMessage) {
            switch (paramAnonymousMessage.what) {
                case HIDE_CONTROLS_MESSAGE:
                    hideControls();
                    break;
                case HIDE_DEFINITION_MESSAGE:
                    hideDefinitionLayout();
                    break;

            }
            super.handleMessage(paramAnonymousMessage);
        }
    };

    public final void initView(Context context) {
        this.context = context;
        // Inflating with this as root attaches the layout's children to the controller and returns
        // the controller itself. That is why rootView.findViewById and this.findViewById find the
        // same views.
        View rootView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.baijiayun_live_media_controller, this);
        //视频控制栏手势
        gestureDetector = new GestureDetector(context, new GestureListener());
        // The Activity window's attributes are kept and edited in place by the brightness gesture.
        // The system brightness (0–255) is scaled to 0–1; for example, 128 becomes about 0.502. A
        // failed read gives 0.
        windowParams = ((Activity) this.context).getWindow().getAttributes();
        windowParams.screenBrightness = getScreenBrightness((Activity) this.context) / 255f;
        audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Converts the stream index to a percentage. Example: index 7 of max 15 gives 7 / 15 * 100
        // ≈ 46.7.
        volume = (float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / maxVolume * 100;
        initViews(rootView);
    }

    /**
     * 点击屏幕空白处时隐藏或显示控件
     */
    public class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent downEvent, MotionEvent currentEvent, float distanceX, float distanceY) {
            // The mode is picked only while None. A drag that is mostly horizontal seeks.
            // Otherwise the start point decides: on a 1080 px wide view, a vertical drag starting
            // at x = 300 controls brightness and one starting at x = 800 controls volume.
            if (gestureMode == GestureMode.None) {
                if (Math.abs(distanceX) > Math.abs(distanceY)) {
                    gestureMode = GestureMode.SeekToForwardOrBackward;
                } else if (downEvent.getX() < getWidth() / 2) {
                    gestureMode = GestureMode.Brightness;
                } else {
                    gestureMode = GestureMode.Volume;
                }
            }
            return onGestureScroll(downEvent, currentEvent, distanceX, distanceY);
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // Double taps are consumed with no action.
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent ev) {
            // A tap toggles the bars. Showing them arms the 3000 ms auto-hide.
            if (controlsShown) {
                hideControls();
            } else {
                showControls(DEFAULT_TIMEOUT);
            }
            return true;
        }
    }

    public enum GestureMode {
        None, Volume, Brightness, SeekToForwardOrBackward
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While not living the event is not consumed, so the detector never sees the stream.
        // Otherwise returning true keeps the following move and up events coming here.
        if (!living) return false;
        if (gestureDetector != null) {
            gestureDetector.onTouchEvent(event);
            // At the end of every touch the mode is cleared so the next drag chooses again, and
            // the gesture overlay is hidden shortly after.
            if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                gestureMode = GestureMode.None;//取消手势
                if (seeking) {
                    if (mPlayer != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                            }
                        });
                    }
                    seeking = false;
                }
                hideGestureLayoutDelayed();
            }
            return true;
        }
        return false;
    }

    public final boolean onGestureScroll(MotionEvent downEvent, MotionEvent currentEvent, float distanceX, float distanceY) {
        if (gestureMode == GestureMode.SeekToForwardOrBackward) {
            // This mode takes effect only when not living, and it also needs a player and a known
            // positive duration.
            if (living) return false;
            if (mPlayer == null) return false;
            // GestureDetector reports distanceX as previous x minus current x, so a rightward drag
            // is negative and the -1 turns it into a forward step. Example: width 1000, duration
            // 600000 ms, distanceX -10 gives -0.01 and seekValue +6000 ms.
            float newDistanceX = distanceX / getWidth();
            if (duration <= 0) return false;
            if (seeking) seekPosition = seekStart;
            int seekValue = (int) (duration * newDistanceX * -1);
            seekPosition += seekValue;
            // Clamps to 0 and, for clips over one second, to one second before the end. Example:
            // duration 60000 and a total of 59500 gives 59000.
            if (seekPosition < 0) seekPosition = 0;
            else if (duration > 1000 && seekPosition > duration - 1000) seekPosition = duration - 1000;
            seeking = true;
            seekStart = seekPosition;
            // The icon follows the sign of this step only. A step of zero shows the backward icon.
            if (seekValue > 0) showSeekProgress(R.drawable.vitamio_media_seek_forward, seekPosition);
            else showSeekProgress(R.drawable.vitamio_media_seek_backward, seekPosition);
        } else if (gestureMode == GestureMode.Brightness) {
            // An upward drag gives positive distanceY and raises brightness. The factor 3 means a
            // drag of one third of the height spans the whole range; for example, height 600 and
            // distanceY 20 gives +0.1.
            float newDistanceY = distanceY / getHeight();
            float value = windowParams.screenBrightness + newDistanceY * 3;
            // Brightness is kept within 0.01 and 1.0.
            if (value < 0.01) value = 0.01f;
            else if (value > 1) value = 1;
            windowParams.screenBrightness = value;
            ((Activity) context).getWindow().setAttributes(windowParams);
            showGestureProgress(R.drawable.vitamio_media_gesture_brightness, (int) (value * 100));
        } else if (gestureMode == GestureMode.Volume) {
            // Each step changes volume by maxVolume * (dy / height) * 40 percentage points.
            // Example: max 15, height 600, dy 10 gives +10 points.
            volume = (volume + maxVolume * (distanceY / getHeight()) * 100 * 0.4f);
            if (volume < 0) volume = 0;
            else if (volume > 100) volume = 100;
            // The percentage is turned back into a stream index with truncation: 46.7% of 15 gives
            // 7. Flags 0 set the volume without showing the system volume UI.
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) (volume * maxVolume / 100), 0);
            showGestureProgress(R.drawable.vitamio_media_gesture_volume, (int) volume);
        }
        return true;
    }

    /**
     * 绑定控件并设置点击事件
     */
    public final void initViews(View rootView) {
        // Every bind step must run before bindClickListeners, which dereferences the button fields
        // they fill.
        bindTopRightViews(rootView);
        bindLiveViews(rootView);
        bindTopViews(rootView);
        bindBottomViews(rootView);
        bindDefinitionViews(rootView);
        bindClickListeners();
    }

    public final void hideControlsAnimated() {
        // Each bar that is showing is set GONE and given a slide-out animation: the top and side
        // bars leave upward, the bottom bar downward.
        if (topLayout.getVisibility() == View.VISIBLE) {
            topLayout.setVisibility(View.GONE);
            topLayout.setAnimation(createOutAnimation(context, true));
        }
        if (fullScreenRightLayout.getVisibility() == View.VISIBLE) {
            fullScreenRightLayout.setVisibility(View.GONE);
            fullScreenRightLayout.setAnimation(createOutAnimation(context, true));
        }
        if (screenRightLayout.getVisibility() == View.VISIBLE) {
            screenRightLayout.setVisibility(View.GONE);
            screenRightLayout.setAnimation(createOutAnimation(context, true));
        }
        if (bottomLayout.getVisibility() == View.VISIBLE) {
            bottomLayout.setVisibility(View.GONE);
            bottomLayout.setAnimation(createOutAnimation(context, false));
        }
    }

    /**
     * Delay in milliseconds for the controls' auto-hide, used by taps and by fullscreen changes.
     */
    private static final int DEFAULT_TIMEOUT = 3000;

    /**
     * 隐藏播放控制区域
     */
    public void hideControls() {
        // Guarded by controlsShown, so repeated calls do nothing until the controls are shown
        // again.
        if (controlsShown) {
            hideControlsAnimated();
            controlsShown = false;
        }
    }

    /**
     * paramInt is the auto-hide delay in ms. With 0 no hide is scheduled and the bars stay until
     * hidden. The title text is refreshed on every call.
     */
    public void showControls(int paramInt) {
        if (!controlsShown) {
            controlsShown = true;
        }

        if (titleView != null) {
            titleView.setText(this.title);
        }

        updateControlVisibility();

        if (getVisibility() == View.GONE) {
            setVisibility(View.VISIBLE);
        }
        Message localMessage = handler.obtainMessage(HIDE_CONTROLS_MESSAGE);
        if (paramInt != 0) {
            // Any pending hide is removed first, so the timer restarts from now. Example: shown at
            // t = 0 and again at t = 2000 with 3000 means the bars hide at t = 5000.
            handler.removeMessages(HIDE_CONTROLS_MESSAGE);
            handler.sendMessageDelayed(localMessage, paramInt);
        }
    }

    public final void updateControlVisibility() {
        // Top and bottom bars show in both modes. Only the side bar differs: the fullscreen one in
        // fullscreen, the windowed one otherwise, and the other is set GONE. Views already in the
        // right state are left alone.
        if (this.fullscreen) {
            if (this.topLayout.getVisibility() != View.VISIBLE) {
                this.topLayout.setVisibility(View.VISIBLE);
                this.topLayout.setAnimation(createInAnimation(this.context, true));
            }
            if (this.bottomLayout.getVisibility() != View.VISIBLE) {
                this.bottomLayout.setVisibility(View.VISIBLE);
                this.bottomLayout.setAnimation(createInAnimation(this.context, true));
            }
            if (this.fullScreenRightLayout.getVisibility() != View.VISIBLE) {
                this.fullScreenRightLayout.setVisibility(View.VISIBLE);
                this.fullScreenRightLayout.setAnimation(createInAnimation(this.context, true));
            }
            if (this.screenRightLayout.getVisibility() == View.VISIBLE) {
                this.screenRightLayout.setVisibility(View.GONE);
                this.screenRightLayout.setAnimation(createInAnimation(this.context, true));
            }
        } else {
            if (this.topLayout.getVisibility() != View.VISIBLE) {
                this.topLayout.setVisibility(View.VISIBLE);
                this.topLayout.setAnimation(createInAnimation(this.context, true));
            }
            if (this.bottomLayout.getVisibility() != View.VISIBLE) {
                this.bottomLayout.setVisibility(View.VISIBLE);
                this.bottomLayout.setAnimation(createInAnimation(this.context, true));
            }
            if (this.fullScreenRightLayout.getVisibility() == View.VISIBLE) {
                this.fullScreenRightLayout.setVisibility(View.GONE);
                this.fullScreenRightLayout.setAnimation(createInAnimation(this.context, true));
            }
            if (this.screenRightLayout.getVisibility() != View.VISIBLE) {
                this.screenRightLayout.setVisibility(View.VISIBLE);
                this.screenRightLayout.setAnimation(createInAnimation(this.context, true));
            }
        }
    }

    public final void hideGestureLayoutDelayed() {
        // Hides the brightness, volume or seek overlay 10 ms after the touch ends, and only if it
        // is still showing.
        if (gestureLayout.getVisibility() != View.GONE)
            gestureLayout.postDelayed(new Runnable() {
                
                @Override
                public void run() {
                    gestureLayout.setVisibility(GONE);
                }
            }, 10);
    }

    public final void bindLiveViews(View rootView) {
        this.liveInitLayout = rootView.findViewById(R.id.baijiayun_media_controller_init_layout);
        this.liveStartTimeView = (TextView) rootView.findViewById(R.id.live_startime);
        this.noLiveBackView = (ImageView) rootView.findViewById(R.id.no_live_back);
        this.countdownLayout = (LinearLayout) rootView.findViewById(R.id.live_countdown);
        this.countdownDayView = (TextView) this.findViewById(R.id.tvlive_cutdowntimeday);
        this.countdownHourView = (TextView) this.findViewById(R.id.tvlive_cutdowntimehour);
        this.countdownMinuteView = (TextView) this.findViewById(R.id.tvlive_cutdowntimeminute);
        this.countdownSecondView = (TextView) this.findViewById(R.id.tvlive_cutdowntimesecond);

        this.gestureLayout = rootView.findViewById(R.id.vitamio_media_controller_gesture_layout);
        this.gestureSeekBar = (AppCompatSeekBar) rootView.findViewById(R.id.vitamio_media_controller_gesture_seek);
        // The bar only displays values. It is disabled for touch, and its 0–100 range matches the
        // percentages that showGestureProgress passes in.
        this.gestureSeekBar.setEnabled(false);
        this.gestureSeekBar.setMax(100);
        this.gestureImage = (ImageView) rootView.findViewById(R.id.vitamio_media_controller_gesture_image);
        this.coverImage = (NetworkImageView) rootView.findViewById(R.id.video_image);
        this.liveRelativeLayout = (TextView) rootView.findViewById(R.id.live_relativelayout);
    }

    public final void bindTopRightViews(View rootView) {
        this.screenRightLayout = rootView.findViewById(R.id.screen_right_layout);
        this.screenCutText = (TextView) rootView.findViewById(R.id.screen_cut_text);
        this.fullScreenRightLayout = rootView.findViewById(R.id.fuul_screen_right_layout);
        this.fullScreenCutText = (TextView) rootView.findViewById(R.id.fuul_screen_cut_text);
    }

    public final void bindTopViews(View rootView) {
        this.topLayout = rootView.findViewById(R.id.toplayout);
        this.titleView = (TextView) rootView.findViewById(R.id.baijiayun_video_title);
        this.backButton = rootView.findViewById(R.id.baijiayun_video_back);
        this.shareButton = rootView.findViewById(R.id.baijiayun_video_share);
    }

    public final void bindDefinitionViews(View rootView) {
        this.definitionLayout = rootView.findViewById(R.id.baijiayun_definition_layout);
        this.highDefinitionView = (TextView) rootView.findViewById(R.id.high_definition);
        this.standardDefinitionView = (TextView) rootView.findViewById(R.id.standard_definition);
        this.fluencyDefinitionView = (TextView) rootView.findViewById(R.id.fluency_definition);
    }

    public final void bindBottomViews(View rootView) {
        this.bottomLayout = rootView.findViewById(R.id.bottomlayout);
        this.fullscreenButton = (ImageView) rootView.findViewById(R.id.baijiayun_media_controller_fullscreen);
        this.definitionSwitchView = (TextView) rootView.findViewById(R.id.definition_switching);
    }

    /**
     * Every one of the ten buttons goes to this class's onClick, which tells them apart by view
     * id.
     */
    public final void bindClickListeners() {
        this.backButton.setOnClickListener(this);
        this.shareButton.setOnClickListener(this);
        this.fullscreenButton.setOnClickListener(this);
        this.screenCutText.setOnClickListener(this);
        this.fullScreenCutText.setOnClickListener(this);
        this.definitionSwitchView.setOnClickListener(this);
        this.noLiveBackView.setOnClickListener(this);
        this.highDefinitionView.setOnClickListener(this);
        this.standardDefinitionView.setOnClickListener(this);
        this.fluencyDefinitionView.setOnClickListener(this);
    }

    /**
     * The bars are hidden before the share popup opens over the controller.
     */
    public final void shareVideo() {
        hideControls();
        showSharePopup();
    }

    public void toggleFullscreen() {
        if (isFullscreen()) setFullscreen(false);
        else setFullscreen(true);
    }

    public final void hideDefinitionLayout() {
        definitionLayout.setVisibility(View.GONE);
    }

    /**
     * A delay of 0 schedules nothing. Otherwise any earlier definition hide is replaced, so the
     * picker closes delay ms after the latest call.
     */
    public final void hideDefinitionDelayed(int delay) {
        Message message = handler.obtainMessage(HIDE_DEFINITION_MESSAGE);
        if (delay != 0) {
            handler.removeMessages(HIDE_DEFINITION_MESSAGE);
            handler.sendMessageDelayed(message, delay);
        }
    }

    public void hideShareButton() {
        shareButton.setVisibility(GONE);
    }

    /**
     * Maps 0 → 1080P, 1 → SHD and 2 → SD. Any other index keeps _720P and leaves the label text
     * null. The label and definition change only when a player is set, but the picker is closed in
     * every case.
     */
    public final void changeDefinition(int resourceType) {//清晰度切换
        String text = null;
        VideoDefinition definition = VideoDefinition._720P;
        switch (resourceType) {
            case 0:
                definition = VideoDefinition._1080P;
                text = "高清";
                break;
            case 1:
                definition = VideoDefinition.SHD;
                text = "标清";
                break;
            case 2:
                definition = VideoDefinition.SD;
                text = "流畅";
                break;
        }
        if (mPlayer != null) {
            definitionSwitchView.setText(text);
            mPlayer.changeDefinition(definition);
        }
        hideDefinitionLayout();
    }

    /**
     * The brightness and volume modes show the progress bar with a 0–100 value. The seek mode
     * hides the bar and shows only its icon.
     */
    public final void showGestureProgress(int resId, int seekProgress) {
        gestureImage.setImageResource(resId);
        if (gestureSeekBar.getVisibility() != View.VISIBLE) gestureSeekBar.setVisibility(View.VISIBLE);
        gestureSeekBar.setProgress(seekProgress);
        gestureLayout.setVisibility(View.VISIBLE);
    }

    public final void showSeekProgress(int resId, long positionMs) {
        if (mPlayer == null) return;
        gestureImage.setImageResource(resId);
        if (gestureSeekBar.getVisibility() != View.GONE) gestureSeekBar.setVisibility(View.GONE);
        gestureLayout.setVisibility(View.VISIBLE);
    }

    public final void showSharePopup() {
        // Without a ShareInfoProvider a toast is shown and nothing opens. The popup is built once,
        // then reused and refilled with fresh share data each time it opens.
        if (getShareInfo() == null) {
            Toast.makeText(context, "目前无法分享！", Toast.LENGTH_SHORT).show();
            return;
        }
        if (sharePopup == null) sharePopup = new SharePopupWindow(context);
        if (sharePopup == null) return;
        sharePopup.showAtLocation(BJYPseudoLiveController.this, Gravity.RIGHT, 0, 0);
        sharePopup.setShareContent(getShareInfo());
    }

    public interface ShareInfoProvider {
        String[] getShareData();
    }

    public boolean isFullscreen() {
        return fullscreen;
    }

    public void setFullscreen(boolean fullscreen) {
        // Fullscreen asks for landscape and windowed mode for portrait. Exceptions from applying
        // it are only logged.
        int target = fullscreen ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        try {
            applyFullscreen(fullscreen, target);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Must be called before any fullscreen change, because applyFullscreen returns early while
     * parentLayout is null. The height recorded here is what leaving fullscreen restores.
     */
    public void setParentLayout(View pParentLayout) {
        this.parentLayout = pParentLayout;
        if (this.parentLayout != null) {
            this.parentLayout.setBackgroundColor(getResources().getColor(android.R.color.black));
            ViewGroup.LayoutParams layoutParams = this.parentLayout.getLayoutParams();
            parentHeight = layoutParams.height;
        }
    }

    /**
     * 同步全屏状态并刷新全屏图标与控制栏
     */
    public void onFullscreenChanged(boolean fullscreen) {
        // Sets the flag, then redraws the icon, the bottom bar and the side bars in their order,
        // so the icon and side bar match the new mode.
        this.fullscreen = fullscreen;
        updateFullscreenIcon();
        showBottomBar();
        showControls(DEFAULT_TIMEOUT);
    }

    public final void updateFullscreenIcon() {
        // The button shows the zoom-in icon while in fullscreen and the fullscreen icon otherwise.
        int resId = fullscreen ? R.drawable.vitamio_media_zoom_in : R.drawable.vitamio_media_fullscreen;
        fullscreenButton.setImageResource(resId);
    }

    /**
     * The bottom bar is always made visible. Only the animation depends on the mode: slide in from
     * the bottom in fullscreen, slide out to the bottom otherwise.
     */
    public final void showBottomBar() {
        bottomLayout.setVisibility(View.VISIBLE);
        if (fullscreen) bottomLayout.setAnimation(createInAnimation(context, false));
        else bottomLayout.setAnimation(createOutAnimation(context, false));
    }

    /**
     * liveInitLayout is hidden whatever value is passed.
     */
    public void setLiving(boolean pLiving) {
        this.living = pLiving;
        this.liveInitLayout.setVisibility(View.GONE);
    }

    /**
     * 设置视频封面图
     */
    public void setVideoCover(String videoCover) {
        // Only stored; nothing in this class loads it into coverImage.
        this.videoCover = videoCover;
    }

    /**
     * A full-window popup with a transparent background. Tapping its background dismisses it. Of
     * the four share items only the two WeChat ones match a case in onClick; the QQ and Qzone ids
     * do nothing.
     */
    public class SharePopupWindow extends PopupWindow implements View.OnClickListener {
        public String shareUrl;
        public String shareTitle;
        public String shareDescription;
        public String shareThumb;

        public SharePopupWindow(Context context) {
            super(context);
            View rootView = LayoutInflater.from(context).inflate(R.layout.vitamio_media_share_pop_layout, null);
            rootView.findViewById(R.id.vitamio_media_controller_share_qq).setOnClickListener(this);
            rootView.findViewById(R.id.vitamio_media_controller_share_qzone).setOnClickListener(this);
            rootView.findViewById(R.id.vitamio_media_controller_share_wx).setOnClickListener(this);
            rootView.findViewById(R.id.vitamio_media_controller_share_wxfriend_circle).setOnClickListener(this);

            setWidth(WindowManager.LayoutParams.FILL_PARENT);
            setHeight(WindowManager.LayoutParams.FILL_PARENT);
            setOutsideTouchable(true);
            setAnimationStyle(R.style.vitamio_share_popupwindow_anim);
            setFocusable(true);
            setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

            setContentView(rootView);
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SharePopupWindow.this.dismiss();
                }
            });
            setContentView(rootView);
        }

        /**
         * Expected layout: [0] URL or image path, [1] title, [2] description, and an optional [3]
         * thumbnail given as a drawable resource id in decimal. An array shorter than 3 shows a
         * toast and keeps the previous values.
         */
        public void setShareContent(String[] share) {
            if (share == null || share.length < 3) {
                Toast.makeText(context, "错误的分享格式", Toast.LENGTH_SHORT).show();
                return;
            }

            shareUrl = share[0];
            shareTitle = share[1];
            shareDescription = share[2];

            if (share.length > 3) shareThumb = share[3];
        }

        /**
         * 将带透明度的图片合成到白色背景上
         */
        public Bitmap toFadedBitmap(Bitmap bmp) {
            if (bmp == null) return null;
            int width = bmp.getWidth();
            int height = bmp.getHeight();
            int[] pix = new int[width * height];

            for (int h = 0; h < height; h++) {
                for (int w = 0; w < width; w++) {
                    pix[w + h * width] = blendPixel(bmp.getPixel(w, h));
                }
            }

            return Bitmap.createBitmap(pix, width, height, Bitmap.Config.ARGB_8888);
        }

        public final int blendPixel(int color) {
            int alpha = Color.alpha(color);
            int red = Color.red(color);
            int green = Color.green(color);
            int blue = Color.blue(color);

            int newRed = blendChannel(red, alpha);
            int newGreen = blendChannel(green, alpha);
            int newBlue = blendChannel(blue, alpha);

            return Color.rgb(newRed, newGreen, newBlue);
        }

        /**
         * Per channel, (255 − alpha) + color * alpha / 255, capped at 255. Example: alpha 128,
         * color 0 gives 127 + 0 = 127; alpha 0 gives pure white 255; alpha 255 keeps the color.
         */
        public final int blendChannel(int color, int alpha) {
            int base = 255 - alpha;
            int result = base + (color * alpha / 255);
            return result <= 0xFF ? result : 0xFF;
        }

        /**
         * Builds an API object, registers the app id from BaseApiActivity and asks whether the
         * WeChat client is installed. The context must be a BaseApiActivity.
         */
        public final boolean isWeChatInstalled() {
            IWXAPI wxApi = WXAPIFactory.createWXAPI(context, null);
            BaseApiActivity baseActivity = (BaseApiActivity) context;
            wxApi.registerApp(BaseApiActivity.appId);
            return wxApi.isWXAppInstalled();
        }

        /**
         * Reads pathName as a local image file and uses it both as the shared image and, scaled to
         * 150×150, as the thumbnail, then recycles the full bitmap. An IOException while opening
         * or reading the file is only logged.
         */
        public final void attachImageThumb(WXMediaMessage msg, String pathName) throws Exception {
            WXImageObject imgObj = null;
            Bitmap bmp = null;
            // 设置缩略图
            try (FileInputStream in = new FileInputStream(pathName)) {
                bmp = BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                e.printStackTrace();
            }
            imgObj = new WXImageObject(bmp);
            msg.mediaObject = imgObj;
            Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 150, 150, true);
            msg.setThumbImage(thumbBmp);
            bmp.recycle();
        }

        /**
         * shareType 0 targets a chat session and any other value targets the timeline. When
         * description and content are both empty, path is shared as a local image file; otherwise
         * it is shared as a web page URL with a faded thumbnail. That thumbnail is the app icon,
         * or thumb parsed as a resource id.
         */
        public void shareToWeChat(int shareType, String path, String description, String content, String thumb) throws Exception {
            // 检测是否安装WeChat客户端，未安装则不共享
            if (!isWeChatInstalled()) {
                ((BaseApiActivity) context).showErrorMessage("安装微信客户端方可分享");
                return;
            }

            WXMediaMessage msg;

            if (TextUtils.isEmpty(description) && TextUtils.isEmpty(content)) {
                msg = new WXMediaMessage();
                attachImageThumb(msg, path);
            } else {
                WXWebpageObject webpage = new WXWebpageObject();
                webpage.webpageUrl = path;
                msg = new WXMediaMessage(webpage);

                if (TextUtils.isEmpty(thumb)) {
                    Bitmap thumbBmp = toFadedBitmap(BitmapFactory.decodeResource(context.getResources(), R.mipmap.applog));
                    msg.setThumbImage(thumbBmp);
                    thumbBmp.recycle();
                } else {
                    Bitmap thumbBmp = toFadedBitmap(BitmapFactory.decodeResource(
                            context.getResources(),
                            Integer.parseInt(thumb)
                    ));

                    msg.setThumbImage(thumbBmp);
                    thumbBmp.recycle();
                }
            }

            msg.title = description;
            msg.description = content;
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The current time in ms tags the request as its transaction string.
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.message = msg;
            req.scene = shareType == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;

            // The request goes through the static BaseApiActivity.wxApi, not the instance made in
            // isWeChatInstalled.
            BaseApiActivity.wxApi.sendReq(req);
        }

        @Override
        public void onClick(View view) {
            // Any exception from sharing, such as a non-numeric thumb failing Integer.parseInt,
            // ends here with a "share failed" toast.
            try {
                switch (view.getId()) {
                    case R.id.vitamio_media_controller_share_wx:
                        shareToWeChat(0, shareUrl, shareTitle, shareDescription, shareThumb);
                        break;
                    case R.id.vitamio_media_controller_share_wxfriend_circle:
                        shareToWeChat(1, shareUrl, shareTitle, shareDescription, shareThumb);
                        break;
                }
            } catch (Exception e) {
                Toast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }
    }

    // 获取系统的亮度,全局的，非只是当前应用
    public final int getScreenBrightness(Activity activity) {
        // Reads the device-wide brightness (0–255). Any failure is logged and 0 is returned.
        int nowBrightnessValue = 0;
        ContentResolver resolver = activity.getContentResolver();
        try {
            nowBrightnessValue = android.provider.Settings.System.getInt(
                    resolver, Settings.System.SCREEN_BRIGHTNESS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return nowBrightnessValue;
    }

    /**
     * 创建屏幕进入动画，isVertical为true时从顶部进入，否则从底部进入
     */
    public final Animation createInAnimation(Context context, boolean isVertical) {
        Animation animation;
        if (isVertical) {
            animation = AnimationUtils.loadAnimation(context, R.anim.vitamio_media_in_from_top);
        } else {
            animation = AnimationUtils.loadAnimation(context, R.anim.vitamio_media_in_from_bottom);
        }
        // Both animation builders use an accelerating interpolator and set the start time to now,
        // so the animation begins when the view is next drawn.
        animation.setInterpolator(new AccelerateInterpolator());
        animation.setStartTime(SystemClock.uptimeMillis());
        return animation;
    }

    /**
     * 创建屏幕退出时的动画，isVertical为true时向顶部退出，否则向底部退出
     */
    public final Animation createOutAnimation(Context context, boolean isVertical) {
        Animation animation;

        if (isVertical) {
            animation = AnimationUtils.loadAnimation(context, R.anim.vitamio_media_out_to_top);
        } else {
            animation = AnimationUtils.loadAnimation(context, R.anim.vitamio_media_out_to_bottom);
        }
        animation.setInterpolator(new AccelerateInterpolator());
        animation.setStartTime(SystemClock.uptimeMillis());
        return animation;
    }

    /**
     * With no parentLayout the change is only logged and nothing changes. Otherwise the parent
     * fills the window or goes back to parentHeight, the window's fullscreen flag is added or
     * cleared, and orientation is requested. Then the state and listeners are updated. If anything
     * before the state update throws, fullscreen stays unchanged.
     */
    public void applyFullscreen(boolean fullscreen, final int target) {
        try {
            if (this.parentLayout == null)
                throw new IllegalArgumentException("视频播放器VitamioVideoView的父布局mParentLayout不允许为空");
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        Activity activityInstance = (Activity) this.context;
        ViewGroup.LayoutParams localLayoutParams = this.parentLayout.getLayoutParams();
        try {
            if (fullscreen) {

                localLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                localLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                this.parentLayout.setLayoutParams(localLayoutParams);
                activityInstance.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                activityInstance.setRequestedOrientation(target);

            } else {

                localLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                localLayoutParams.height = parentHeight;
                this.parentLayout.setLayoutParams(localLayoutParams);
                activityInstance.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                activityInstance.setRequestedOrientation(target);

            }

            this.fullscreen = fullscreen;
            onFullscreenChanged(fullscreen);

            if (mScaleChangeListener != null) {
                mScaleChangeListener.onScaleChanged(this.fullscreen, isclicks);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface ScaleChangeListener {
        /**
         * Receives the new fullscreen state and the current isclicks value after each successful
         * fullscreen change.
         */
        void onScaleChanged(boolean isFullScreen, boolean paramBoolean);
    }

    public void setOnScaleChangeListener(ScaleChangeListener scaleChangeListener) {
        this.mScaleChangeListener = scaleChangeListener;
    }

    public ScreenCutListener screenCutListener;

    public interface ScreenCutListener {
        void onScreenCutChanged(boolean screenCutEnabled, boolean fullScreenRight);
    }

    /**
     * 切换右侧按钮状态并通知监听
     */
    public void toggleScreenCut() {
        // Does the same flip and notification as the cut buttons, but without onClick's 3000 ms
        // throttle.
        if (isclicks) {
            isclicks = false;
        } else {
            isclicks = true;
        }
        if (screenCutListener != null) {
            screenCutListener.onScreenCutChanged(isclicks, fullscreen);
        }
    }

    /**
     * Registers the listener that the cut buttons and toggleScreenCut notify.
     */
    public void setOnPPPTandVideoListener(ScreenCutListener listener) {
        this.screenCutListener = listener;
    }

    /**
     * Sets the flag silently; no listener is told.
     */
    public void setisclicks(boolean isclicks) {
        this.isclicks = isclicks;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Returns null when no provider is set. Otherwise it returns whatever the provider gives,
     * which may itself be null.
     */
    public String[] getShareInfo() {
        if (shareListener != null) return shareListener.getShareData();
        else return null;
    }

    public void setShareListener(ShareInfoProvider listener) {
        this.shareListener = listener;
    }

    public void setPlayer(IBJYVideoPlayer player) {
        this.mPlayer = player;
    }

}
