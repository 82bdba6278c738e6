/*
 * Draws and drives the touch controls laid over a BaiJiaYun video player: a top bar with title and
 * back button, a bottom bar with progress, a right bar with a playback-speed button, a lock
 * button, a gesture feedback panel, a small toast and a flow overlay. Every touch goes through a
 * GestureDetector. A tap toggles the bars, and a double tap asks the host activity to pause or
 * resume. A drag seeks, changes window brightness or changes music-stream volume, depending on its
 * first direction and on which side it starts. One Handler queue carries both the timed hide of
 * the bars (message 1) and the timed hide of the toast (message 4). Player state callbacks pause
 * playback behind the flow overlay or on network loss, and orientation callbacks resize the parent
 * layout, which must be given through setParentLayout first.
 */
package cn.talnono.baijiayun.view;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import androidx.annotation.AttrRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSeekBar;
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
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.talnono.R;
import cn.talnono.baijiayun.activity.BaiJiaYunLiveListeningTestAct;
import cn.talnono.main.MainAct;
import app.ui.CustomToast;
import cn.talnono.vitamio.MediaPlayerHelper;
import cn.talnono.vitamio.OrientationSensor;

import com.baijiayun.videoplayer.IBJYVideoPlayer;

public class BaiJiaYunLiveListeningTestMediaController extends FrameLayout implements View.OnClickListener, MediaPlayerHelper.PlayerStateListener, OrientationSensor.OrientationListener{

    private Context context;
    /**
     * Public so the host activity can update the time labels, progress bar and play button
     * directly; this class itself only writes progressBar.
     */
    public TextView currentTimeView, totalTimeView;
    public ImageView playPauseButton;
    public AppCompatSeekBar progressBar;
    private BaiJiaYunLiveListeningTestAct activity;
    private GestureDetector gestureDetector;
    private PlaybackSpeedPopup speedPopup;
    public long seekPosition;// 新的播放位置
    /**
     * Must be set by the host in milliseconds; seek drags are ignored while it is 0 or less.
     */
    public long duration;// 总时长

    public int playState = 0;

    private IBJYVideoPlayer player;
    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * constructs the view. Message 1 is the auto-hide of the bars scheduled by showControls;
     * message 4 is the auto-hide of the toast scheduled by showToastWithAction.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    hideControls();
                    // A speed popup still open when the timed hide fires is dismissed together
                    // with the bars.
                    if(speedPopup != null && speedPopup.isShowing()){
                        speedPopup.dismiss();
                    }
                    break;
                case 4:
                    if (toastLayout.getVisibility() != View.GONE)
                        toastLayout.setVisibility(View.GONE);
                    break;
            }
        }
    };

    /**
     * Chosen once per drag in onScroll and reset to None on finger up or cancel, so a drag that
     * starts horizontal keeps seeking even if it later turns vertical.
     */
    private enum GestureMode {
        None, Volume, Brightness, SeekToForwardOrBackward
    }
    // 控制视图
    private boolean controlsVisible = false;
    /**
     * Starts true, so until applyOrientation or refreshFullscreen runs, the bars and lock button
     * behave as in fullscreen.
     */
    private boolean fullscreen = true;
    private boolean controlsEnabled = true;

    private View topLayout, bottomLayout, rightLayout, gestureLayout, gestureTextLayout, toastLayout, backButton;

    private TextView titleView, speedText, gestureDurationView, gestureCurPositionView, toastText, flowText;
    private AppCompatSeekBar gestureSeekBar;
    private ImageView lockButton, gestureImage, toastIcon;
    private View flowLayout;

    /**
     * Each constructor casts the context to BaiJiaYunLiveListeningTestAct, so creating this view
     * in any other context throws ClassCastException; initView and the back button also cast it to
     * Activity.
     */
    public BaiJiaYunLiveListeningTestMediaController(@NonNull Context context) {
        super(context);
        activity = (BaiJiaYunLiveListeningTestAct) context;
        initView(context);
    }

    public BaiJiaYunLiveListeningTestMediaController(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        activity = (BaiJiaYunLiveListeningTestAct) context;
        initView(context);
    }

    public BaiJiaYunLiveListeningTestMediaController(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        activity = (BaiJiaYunLiveListeningTestAct) context;
        initView(context);
    }

    /**
     * While player is null, seek drags, the speed popup, the flow overlay and the title refresh
     * are all skipped.
     */
    public void setPlayer(IBJYVideoPlayer player) {
        this.player = player;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Copied into the top bar each time showControls runs with a player set; setTitle alone does
     * not update the view.
     */
    private String title;

    private void initView(Context context) {
        this.context = context;
        // Inflating with this view as root attaches the layout's children to this FrameLayout, and
        // v is this view itself.
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.bjy_live_listening_test_media_controller, this);
        // 手势识别器
        gestureDetector = new GestureDetector(context, new MediaGestureListener());
        // 获取窗口参数
        windowParams = ((Activity) this.context).getWindow().getAttributes();
        // 设置当前windowParams的屏幕亮度值
        windowParams.screenBrightness = getSystemBrightness((Activity) this.context) / 255f;

        // AudioManager对象
        audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);// 系统最大音量
        // Kept as a percentage so volume drags can move it in fine steps; e.g. stream volume 5 of
        // max 15 gives 33.3.
        currentVolume = (float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / maxVolume * 100F;
        initMediaHelper();
        bindViews(v);
    }

    // 当前手势的方式
    private GestureMode gestureMode = GestureMode.None;
    // 系统最大音量
    private int maxVolume;
    // 当前音量[0~100]
    private float currentVolume;
    private AudioManager audioManager;
    // 是否正在调整进度条
    private boolean seeking;
    /**
     * Last position in milliseconds chosen by a seek drag; onTouchEvent sends it to the player, in
     * seconds, when the finger lifts.
     */
    private long seekTarget;
    // windowParams参数
    private WindowManager.LayoutParams windowParams;

    /**
     * A failure to build the helper is only logged and leaves mediaHelper null, which
     * releaseMediaHelper checks for.
     */
    private void initMediaHelper() {
        try {
            mediaHelper = new MediaPlayerHelper(context, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private MediaPlayerHelper mediaHelper;

    /**
     * Releases the helper through unregister on every detach; a later reattach does not create a
     * new one, since initMediaHelper only runs from the constructors.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        releaseMediaHelper();
    }

    private void releaseMediaHelper() {
        try {
            if (mediaHelper != null) {
                mediaHelper.unregister();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * setClickListeners must run last because it needs backButton, speedText and lockButton, which
     * the three bind calls before it set.
     */
    private void bindViews(View view) {

        bindRightViews(view);
        bindGestureViews(view);
        bindTopViews(view);
        bindBottomViews(view);
        setClickListeners();
    }
    /**
     * The position argument is ignored. Only the four listed orientations act, each forwarding to
     * applyOrientation with landscape meaning fullscreen; any other value leaves the screen as it
     * is.
     */
    @Override
    public void onOrientationChanged(int position, OrientationSensor.Orientation orientation) {
        if (orientation == OrientationSensor.Orientation.PORTRAIT) {
            applyOrientation(false, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (orientation == OrientationSensor.Orientation.REVERSE_PORTRAIT) {
            applyOrientation(false, ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
        } else if (orientation == OrientationSensor.Orientation.LANDSCAPE) {
            applyOrientation(true, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (orientation == OrientationSensor.Orientation.REVERSE_LANDSCAPE) {
            applyOrientation(true, ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
        }
    }

    /**
     * playbackStarted and pausedByPlayer record the last state seen by onPlayerStateChanged and
     * the flow overlay; locked is flipped by the lock button and blocks seek drags, double taps
     * and the bars.
     */
    private boolean playbackStarted;
    private boolean pausedByPlayer;
    private boolean locked;


    /**
     * State 0 pauses playback and shows the flow overlay, unless the course is not purchased and
     * MainAct.courseExists is already 1. Tapping the overlay sets MainAct.courseExists to 1 for unpurchased users, so
     * later state-0 events no longer pause. State 1 hides the overlay. State -1 pauses and shows a
     * network-lost toast.
     */
    @Override
    public void onPlayerStateChanged(int stateCode) {
        // When MainAct.noWifiAlert is true the pause happens whatever courseExists holds, and
        // tapping the overlay leaves courseExists unchanged, so the next state-0 event pauses
        // again.
        if (stateCode == 0) {
            playbackStarted = false;
            if(MainAct.noWifiAlert || MainAct.courseExists != 1){
                if(player != null){
                    // A new listener replaces the previous one on each state-0 event; it reads the
                    // player field at click time, clears pausedByPlayer, resumes playback and
                    // hides the overlay.
                    flowText.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(!MainAct.noWifiAlert){
                                MainAct.courseExists = 1;
                            }
                            pausedByPlayer = false;
                            player.play();
                            hideFlowLayout();
                        }
                    });
                    showFlowLayout();
                }
                // pausedByPlayer is set even when player is null, in which case no overlay is
                // shown and nothing is paused.
                pausedByPlayer = true;
                if (player != null) {
                    player.pause();
                }
            }
        } else if (stateCode == 1) {
            playbackStarted = true;
            if (player != null) {
                hideFlowLayout();
            }
            pausedByPlayer = false;
        } else if (stateCode == -1) {
            // Network loss pauses without the overlay and without touching pausedByPlayer; with no
            // player neither the pause nor the toast happens.
            if (player != null) {
                player.pause();
                CustomToast.makeToast(context,"网络已断开，请检查网络~",Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void bindTopViews(View v) {
        topLayout = v.findViewById(R.id.toplayout);
        titleView = (TextView) v.findViewById(R.id.baijiayun_video_title);
        backButton = v.findViewById(R.id.baijiayun_video_back);
    }

    private void bindBottomViews(View v) {
        bottomLayout = v.findViewById(R.id.bottomlayout);
        progressBar = (AppCompatSeekBar) v.findViewById(R.id.seekbarpalyviedo);
        progressBar.setProgress(0);
        playPauseButton = (ImageView) v.findViewById(R.id.pauseresumeplay);
        currentTimeView = (TextView) v.findViewById(R.id.palynowtime);
        totalTimeView = (TextView) v.findViewById(R.id.palyalltime);
    }

    private void bindRightViews(View v) {
        rightLayout = v.findViewById(R.id.fuul_screen_right_layout);
        speedText = (TextView) v.findViewById(R.id.seed_screen_cut_text);
    }

    /**
     * Besides finding views, this turns the gesture seek bar into a read-only 0..100 gauge, the
     * range that showVolumeBrightnessFeedback writes into.
     */
    private void bindGestureViews(View v) {
        flowLayout = v.findViewById(R.id.vitamio_media_controller_flow_layout);
        flowText = (TextView) v.findViewById(R.id.vitamio_media_controller_flow_text);
        gestureLayout = v.findViewById(R.id.vitamio_media_controller_gesture_layout);
        gestureCurPositionView = (TextView) v.findViewById(R.id.vitamio_media_controller_gesture_text_curposition);
        gestureTextLayout = v.findViewById(R.id.vitamio_media_controller_gesture_text);
        gestureDurationView = (TextView) v.findViewById(R.id.vitamio_media_controller_gesture_text_duration);
        gestureSeekBar = (AppCompatSeekBar) v.findViewById(R.id.vitamio_media_controller_gesture_seek);
        lockButton = (ImageView) v.findViewById(R.id.vitamio_media_controller_lock);
        toastLayout = v.findViewById(R.id.vitamio_media_controller_toast_layout);
        toastIcon = (ImageView) v.findViewById(R.id.vitamio_media_controller_toast_icon);
        toastText = (TextView) v.findViewById(R.id.vitamio_media_controller_toast_text);
        gestureSeekBar.setEnabled(false);
        gestureSeekBar.setMax(100);
        gestureImage = (ImageView) v.findViewById(R.id.vitamio_media_controller_gesture_image);
    }

    private void setClickListeners() {
        backButton.setOnClickListener(this);
        speedText.setOnClickListener(this);
        lockButton.setOnClickListener(this);
    }

    /**
     * One click handler for the back, speed and lock buttons, dispatched on view id.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.baijiayun_video_back) {
            // The back button acts as the system back key for the host activity.
            if (context != null) {
                ((Activity)context).onBackPressed();
            }
        } else if (id == R.id.seed_screen_cut_text) {
            showSpeedPopup(speedText, 1);
        } else if (id == R.id.vitamio_media_controller_lock) {
            toggleLock();
        }
    }

    /**
     * Does nothing without a player. Each call builds a fresh popup and stores it in speedPopup,
     * so handler message 1 dismisses the latest one. Type 0 drops down below the anchor,
     * right-aligned on API levels above 19 where the gravity overload is used. Type 1 centres it,
     * and any other type builds the popup without showing it.
     */
    private void showSpeedPopup(View view, int type){
        if(player == null){
            return;
        }
        speedPopup = new PlaybackSpeedPopup(context);
        if(speedPopup != null){
            if(type == 0){
                if (Build.VERSION.SDK_INT > 19) {
                    speedPopup.showAsDropDown(view, 0, 0, Gravity.RIGHT);
                } else {
                    speedPopup.showAsDropDown(view);
                }
            }else if(type == 1){
                speedPopup.showAtLocation(view, Gravity.CENTER, 0, 0);
            }
        }
    }

    /**
     * Popup offering five fixed playback rates; it is an inner class so its clicks can update the
     * outer speed label and player.
     */
    public class PlaybackSpeedPopup extends PopupWindow implements View.OnClickListener {

        public PlaybackSpeedPopup(Context context) {
            super(context);
            View view = LayoutInflater.from(context).inflate(R.layout.zhanshi_media_speed_pop_layout, null);
            setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            // A background drawable together with focusable and outside-touchable lets a touch
            // outside the popup dismiss it.
            setBackgroundDrawable(context.getResources().getDrawable(R.color.transparent));
            setFocusable(true);
            setOutsideTouchable(true);
            setContentView(view);
            bindItemClicks(view);
        }

        private void bindItemClicks(View v) {
            v.findViewById(R.id.zhanshi_1_0).setOnClickListener(this);
            v.findViewById(R.id.zhanshi_1_25).setOnClickListener(this);
            v.findViewById(R.id.zhanshi_1_50).setOnClickListener(this);
            v.findViewById(R.id.zhanshi_1_75).setOnClickListener(this);
            v.findViewById(R.id.zhanshi_2_0).setOnClickListener(this);
        }

        /**
         * Each item writes its label into the speed button, sets the matching rate on the player,
         * then dismisses; an unknown id only dismisses. With no player it returns and the popup
         * stays open.
         */
        @Override
        public void onClick(View view) {
            if(player == null){
                return;
            }
            int id = view.getId();
            if (id == R.id.zhanshi_1_0) {
                BaiJiaYunLiveListeningTestMediaController.this.speedText.setText("1.0X");
                player.setPlayRate(1.0f);
            } else if (id == R.id.zhanshi_1_25) {
                BaiJiaYunLiveListeningTestMediaController.this.speedText.setText("1.25X");
                player.setPlayRate(1.25f);
            } else if (id == R.id.zhanshi_1_50) {
                BaiJiaYunLiveListeningTestMediaController.this.speedText.setText("1.50X");
                player.setPlayRate(1.50f);
            } else if (id == R.id.zhanshi_1_75) {
                BaiJiaYunLiveListeningTestMediaController.this.speedText.setText("1.75X");
                player.setPlayRate(1.75f);
            } else if (id == R.id.zhanshi_2_0) {
                BaiJiaYunLiveListeningTestMediaController.this.speedText.setText("2.0X");
                player.setPlayRate(2.0f);
            }
            this.dismiss();
        }
    }


    /**
     * Feeds every touch to the gesture detector and returns true while the detector exists, so
     * this view consumes the whole touch stream.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (gestureDetector != null) {
            gestureDetector.onTouchEvent(event);
            // Finger up or cancel ends a gesture: the drag mode is cleared, a pending seek is
            // applied and the feedback panel is hidden.
            if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                gestureMode = GestureMode.None;
                if (seeking) {
                    if (null != player) {
                        // Posted rather than run directly, so the progress bar and player are
                        // updated after this touch event has returned.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The cast binds before the division: seekTarget is narrowed to
                                // int, then integer-divided to whole seconds. For example, 125400
                                // ms gives 125 for both the progress bar and the player seek.
                                progressBar.setProgress((int) seekTarget / 1000);
                                player.seek((int) seekTarget / 1000);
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
     * 手势监听处理
     */
    private class MediaGestureListener extends GestureDetector.SimpleOnGestureListener {
        /**
         * Flips on every unlocked double tap and is never read back from the player, so the first
         * double tap always calls pausePlayback.
         */
        int doubleTapToggle = 0;

        /**
         * A tap toggles the bars even when locked; in fullscreen, a locked showControls brings
         * back only the lock button so the user can unlock.
         */
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (controlsVisible) {
                hideControls();
            } else {
                showControls(3000);
            }
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (locked) {
                return false;
            }
            if (doubleTapToggle == 0) {
                activity.pausePlayback();
                doubleTapToggle = 1;
            } else {
                activity.resumePlayback();
                doubleTapToggle = 0;
            }
            return true;
        }

        /**
         * distanceX and distanceY are the previous position minus the current one. The mode is
         * fixed on the first scroll of a drag: a mostly horizontal step means seek; otherwise the
         * start point decides, with the left half for brightness and the right half for volume.
         */
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (gestureMode == GestureMode.None) {
                if (Math.abs(distanceX) > Math.abs(distanceY)) {
                    gestureMode = GestureMode.SeekToForwardOrBackward;
                } else {
                    if (e1.getX() < (getWidth() / 2)) {
                        gestureMode = GestureMode.Brightness;
                    } else {
                        gestureMode = GestureMode.Volume;
                    }
                }
            }
            return handleScroll(e1, e2, distanceX, distanceY);
        }
    }

    /**
     * Applies one scroll step for the current mode and returns true. Seek steps return false
     * instead when locked, without a player, or when duration is not positive; brightness and
     * volume are not blocked by the lock.
     */
    private boolean handleScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (gestureMode == GestureMode.SeekToForwardOrBackward) {
            if (locked) {
                return false;
            }

            if (player == null) {
                return false;
            }
            // Converts the horizontal step to a share of the view width, then of the duration,
            // with the sign flipped so a rightward move seeks forward. E.g. width 1000 px,
            // duration 600000 ms, a 50 px move right gives distanceX -50, deltaPerc -0.05 and
            // delta 30000 ms.
            float deltaPerc = distanceX / this.getWidth();
            long delta;
            if (duration <= 0)
                return false;
            // 增、减视频 进度值
            if (seeking) {
                // Inside an ongoing drag each step continues from the last target. The first step
                // starts from whatever seekPosition holds, since that field is public and is not
                // reset here.
                seekPosition = seekTarget;
            }
            delta = (int) (deltaPerc * duration * -1);
            seekPosition += delta;
            // Clamped to 0..duration-1000 ms, so a drag cannot target the last second; durations
            // of 1000 ms or less are only clamped at 0.
            if (seekPosition < 0) {
                seekPosition = 0;
            } else if (duration > 1000L && seekPosition > duration - 1000L) {
                seekPosition = duration - 1000L;
            }
            seeking = true;
            seekTarget = seekPosition;
            // The icon shows the direction of this single step, not of the whole drag; a zero step
            // shows the backward icon.
            if (delta > 0) {
                showSeekFeedback(R.drawable.vitamio_media_seek_forward, seekPosition);
            } else {
                showSeekFeedback(R.drawable.vitamio_media_seek_backward, seekPosition);
            }
        } else if (gestureMode == GestureMode.Brightness) {
            // 通过Y轴距离 计算增加、降低的 屏幕亮度百分比
            float deltaBright = distanceY / (float) (this.getHeight());
            // 计算增加、降低后的 亮度值百分比
            float gestureBright = windowParams.screenBrightness + (deltaBright * 3.0f);
            // 设置 亮度百分比
            if (gestureBright < 0.01) {
                // Clamped to 0.01..1. A full-height drag changes brightness by 3.0, so a third of
                // the height spans the range; e.g. height 1200 px and a 100 px upward move add
                // 100/1200*3 = 0.25.
                gestureBright = 0.01F;
            } else if (gestureBright > 1) {
                gestureBright = 1;
            }
            // Only this window's brightness changes, not the system setting; windowParams was
            // first filled in initView from the system value.
            windowParams.screenBrightness = gestureBright;
            ((Activity) context).getWindow().setAttributes(windowParams);
            showVolumeBrightnessFeedback(R.drawable.vitamio_media_gesture_brightness, (int) (gestureBright * 100));
        } else if (gestureMode == GestureMode.Volume) {
            // Volume works in percent: a full-height drag moves it by maxVolume*40 points. For
            // example, with max 15 and height 1000 px, a 10 px upward move adds 10/1000*15*100*0.4
            // = 6 points.
            float deltaVolume = distanceY / (float) this.getHeight();
            deltaVolume *= (float) maxVolume * 100.0f * 0.4f;
            this.currentVolume += deltaVolume;
            if (this.currentVolume < 0.0f) {
                this.currentVolume = 0.0F;
            } else if (this.currentVolume > 100.0f) {
                this.currentVolume = 100.0F;
            }
            // The percent is mapped back to stream steps with truncation, e.g. 50% of 15 gives 7;
            // flag 0 shows no system volume panel.
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) ((this.currentVolume * (float) maxVolume) / 100.0f), 0);
            showVolumeBrightnessFeedback(R.drawable.vitamio_media_gesture_volume, (int) this.currentVolume);
        }
        return true;
    }

    /**
     * Seek feedback shows the icon and the target over the duration as text, with the gauge
     * hidden; both values are milliseconds cut down to whole seconds.
     */
    private void showSeekFeedback(@DrawableRes int imageRes, long pos) {
        if (player == null)
            return;
        gestureImage.setImageResource(imageRes);
        if (gestureSeekBar.getVisibility() != View.GONE)
            gestureSeekBar.setVisibility(View.GONE);
        if (gestureTextLayout.getVisibility() != View.VISIBLE)
            gestureTextLayout.setVisibility(View.VISIBLE);
        gestureDurationView.setText(formatTime(duration / 1000));
        gestureCurPositionView.setText(formatTime(pos / 1000));
        gestureLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Formats whole seconds as hh:mm:ss with at least two digits per field, e.g. 3725 gives
     * 01:02:05. Hours are not wrapped, so 360000 gives 100:00:00.
     */
    private String formatTime(long seconds) {
        return String.format("%02d", seconds / 60 / 60) + ":" + String.format("%02d", (seconds / 60) % 60) + ":" + String.format("%02d", seconds % 60);
    }

    /**
     * Volume and brightness feedback show the icon and gauge instead of text; percent must be in
     * 0..100 to match the gauge's max.
     */
    private void showVolumeBrightnessFeedback(@DrawableRes int imageRes, int percent) {
        gestureImage.setImageResource(imageRes);
        if (gestureSeekBar.getVisibility() != View.VISIBLE)
            gestureSeekBar.setVisibility(View.VISIBLE);
        if (gestureTextLayout.getVisibility() != View.GONE)
            gestureTextLayout.setVisibility(View.GONE);
        gestureSeekBar.setProgress(percent);
        gestureLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the panel 10 ms later through the view's message queue, and only if it was not already
     * gone at call time.
     */
    private void hideGestureLayout() {
        if (gestureLayout.getVisibility() != View.GONE) {
            gestureLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    gestureLayout.setVisibility(View.GONE);
                }
            }, 10);
        }
    }

    /*
    * 获取系统亮度，范围[0~255]
    * */
    private int getSystemBrightness(Activity activity) {
        // Stays 0 when the setting cannot be read, which initView then turns into a window
        // brightness of 0.
        int systemBrightness = 0;
        ContentResolver contentResolver = activity.getContentResolver();
        try {
            systemBrightness = Settings.System.getInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return systemBrightness;
    }

    public void hideFlowLayout() {
        if (flowLayout.getVisibility() != View.GONE) {
            flowLayout.setVisibility(View.GONE);
        }
    }

    public void showFlowLayout() {
        if (flowLayout.getVisibility() != View.VISIBLE) {
            flowLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The lock icon follows locked. The button is shown and slides in only in fullscreen, and
     * slides out and is set GONE otherwise.
     */
    private void updateLockButton() {
        lockButton.setImageResource(locked ? R.drawable.vitamio_media_lock : R.drawable.vitamio_media_unlock);
        lockButton.setVisibility(fullscreen ? View.VISIBLE : View.GONE);
        lockButton.setAnimation(fullscreen ? AnimationUtils.makeInAnimation(context, true) : AnimationUtils.makeOutAnimation(context, false));
    }

    // 控制视图的显示
    public void hideControls() {
        // Does nothing when the bars are already marked hidden, so a timed hide arriving after a
        // manual hide changes nothing.
        if (controlsVisible) {
            hideControlsAnimated();
            this.controlsVisible = false;
        }
    }

    /**
     * Marks the bars visible, refreshes the title and animates the bars in, then re-arms the
     * auto-hide. A timeout of 0 schedules nothing and leaves any hide already queued in place; a
     * non-zero timeout replaces it.
     */
    public void showControls(int timeout) {
        if (!controlsVisible) {
            this.controlsVisible = true;
        }
        if(titleView != null && player != null){
            titleView.setText(title);
        }
        showControlsAnimated();
        if (this.getVisibility() == GONE) {
            this.setVisibility(View.VISIBLE);
        }
        Message msg = handler.obtainMessage(1);
        if (timeout != 0) {
            handler.removeMessages(1);
            handler.sendMessageDelayed(msg, timeout);
        }
    }

    /**
     * In fullscreen, a locked controller shows only the lock button, and an unlocked one shows the
     * top, bottom and right bars too. Outside fullscreen, the right bar is set GONE and the lock
     * button is left alone.
     */
    private void showControlsAnimated() {
        if (fullscreen) {
            if (!locked) {
                if (topLayout.getVisibility() != View.VISIBLE) {
                    topLayout.setVisibility(View.VISIBLE);
                    topLayout.setAnimation(createInAnimation(context, true));
                }
                if (bottomLayout.getVisibility() != View.VISIBLE) {
                    bottomLayout.setVisibility(View.VISIBLE);
                    bottomLayout.setAnimation(createInAnimation(context, true));
                }
                if (rightLayout.getVisibility() != View.VISIBLE) {
                    rightLayout.setVisibility(View.VISIBLE);
                    rightLayout.setAnimation(createInAnimation(context, true));
                }
            }
            if (lockButton.getVisibility() != View.VISIBLE) {
                lockButton.setVisibility(View.VISIBLE);
                lockButton.setAnimation(AnimationUtils.makeInAnimation(context, true));
            }
        } else {
            if (topLayout.getVisibility() != View.VISIBLE) {
                topLayout.setVisibility(View.VISIBLE);
                topLayout.setAnimation(createInAnimation(context, true));
            }
            if (bottomLayout.getVisibility() != View.VISIBLE) {
                bottomLayout.setVisibility(View.VISIBLE);
                bottomLayout.setAnimation(createInAnimation(context, true));
            }
            if (rightLayout.getVisibility() == View.VISIBLE) {
                rightLayout.setVisibility(View.GONE);
                rightLayout.setAnimation(createInAnimation(context, true));
            }
        }
    }

    /**
     * Hides every bar and the lock button regardless of fullscreen or lock. The bottom bar slides
     * down, the top and right bars slide up, and the lock button uses the platform slide-out
     * animation.
     */
    private void hideControlsAnimated() {
        if (topLayout.getVisibility() == View.VISIBLE) {
            topLayout.setVisibility(View.GONE);
            topLayout.setAnimation(createOutAnimation(context, true));
        }
        if (rightLayout.getVisibility() == View.VISIBLE) {
            rightLayout.setVisibility(View.GONE);
            rightLayout.setAnimation(createOutAnimation(context, true));
        }
        if (bottomLayout.getVisibility() == View.VISIBLE) {
            bottomLayout.setVisibility(View.GONE);
            bottomLayout.setAnimation(createOutAnimation(context, false));
        }
        if (lockButton.getVisibility() == View.VISIBLE) {
            lockButton.setVisibility(View.GONE);
            lockButton.setAnimation(AnimationUtils.makeOutAnimation(context, false));
        }
    }

    /**
     * Flips the lock, updates its icon and shows a 1.5 s toast. Locking hides the top and bottom
     * bars, and the right bar only in fullscreen, leaving controlsVisible as it was; unlocking
     * shows the bars with a 3 s auto-hide.
     */
    private void toggleLock() {
        locked = !locked;
        lockButton.setImageResource(locked ? R.drawable.vitamio_media_lock : R.drawable.vitamio_media_unlock);
        showToast(locked ? R.drawable.vitamio_media_lock_toast : R.drawable.vitamio_media_unlock_toast, "屏幕已" + (locked ? "锁定" : "解锁"), 1500);
        if (locked) {
            if (topLayout.getVisibility() != View.GONE) {
                topLayout.setVisibility(View.GONE);
                topLayout.setAnimation(createOutAnimation(context, true));
            }
            if (bottomLayout.getVisibility() != View.GONE) {
                bottomLayout.setVisibility(View.GONE);
                bottomLayout.setAnimation(createOutAnimation(context, false));
            }
            if (fullscreen && rightLayout.getVisibility() != View.GONE) {
                rightLayout.setVisibility(View.GONE);
                rightLayout.setAnimation(createOutAnimation(context, false));
            }
        } else {
            showControls(3000);
        }
    }

    public void showToast(@DrawableRes int iconResId, CharSequence text, long timeoutMS) {
        showToastWithAction(iconResId, text, timeoutMS, null);
    }

    /**
     * Only one toast view exists: a new call replaces its text and icon and cancels the previous
     * timed hide before scheduling its own. An icon id of 0 hides the icon, and a timeout of 0 or
     * less keeps the toast until it is tapped. A tap runs the optional action first, then hides
     * the toast and cancels its timer.
     */
    public void showToastWithAction(@DrawableRes int iconResId, CharSequence text, long timeoutMS, final OnClickListener action) {
        toastLayout.setVisibility(View.VISIBLE);

        if (iconResId == 0) {
            toastIcon.setVisibility(View.GONE);
        } else {
            toastIcon.setImageResource(iconResId);
            if (toastIcon.getVisibility() != View.VISIBLE)
                toastIcon.setVisibility(View.VISIBLE);
        }

        toastText.setText(text);
        handler.removeMessages(4);
        if (timeoutMS > 0)
            handler.sendEmptyMessageDelayed(4, timeoutMS);

        toastLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (action != null)
                    action.onClick(view);
                handler.removeMessages(4);
                toastLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Setting the start time to now makes the animation play as soon as setAnimation attaches it
     * to a view; createOutAnimation below does the same.
     */
    private Animation createInAnimation(Context context, boolean fromTop) {
        Animation anim = fromTop ? AnimationUtils.loadAnimation(context, R.anim.vitamio_media_in_from_top) : AnimationUtils.loadAnimation(context, R.anim.vitamio_media_in_from_bottom);
        anim.setInterpolator(new AccelerateInterpolator());
        anim.setStartTime(SystemClock.uptimeMillis());
        return anim;
    }

    private Animation createOutAnimation(Context context, boolean toTop) {
        Animation anim = (toTop) ? AnimationUtils.loadAnimation(context, R.anim.vitamio_media_out_to_top) : AnimationUtils.loadAnimation(context, R.anim.vitamio_media_out_to_bottom);
        anim.setInterpolator(new AccelerateInterpolator());
        anim.setStartTime(SystemClock.uptimeMillis());
        return anim;
    }

    /**
     * parentHeight holds the parent's layout height captured in setParentLayout; it is restored
     * when leaving fullscreen.
     */
    private View parentLayout;
    private int parentHeight;

    /**
     * Must be called before any orientation change, and the parent must already have layout params
     * because their height is read at once.
     */
    public void setParentLayout(View parentLayout) {
        this.parentLayout = parentLayout;
        if (this.parentLayout != null) {
            parentLayout.setBackgroundColor(getResources().getColor(android.R.color.black));
            parentHeight = parentLayout.getLayoutParams().height;
        }
    }

    /**
     * Landscape for fullscreen, portrait otherwise; the reverse orientations come only from
     * onOrientationChanged.
     */
    public void setFullscreen(boolean fullScreen) {
        int activityOrientation = fullScreen ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        try {
            applyOrientation(fullScreen, activityOrientation);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    //旋转屏幕
    public void applyOrientation(boolean fullScreen, int activityOrientation) {
        // Without a parent layout, this logs, shows a toast and returns, leaving the window and
        // the fullscreen flag unchanged.
        try {
            if (parentLayout == null) {
                throw new IllegalArgumentException("视频播放器ZhanShiVideoView的父布局mParentLayout不允许为空");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, "mParentLayout为空", Toast.LENGTH_SHORT).show();
            return;
        }

        Activity activity = (Activity) context;
        ViewGroup.LayoutParams lp = this.parentLayout.getLayoutParams();
        try {
            // Fullscreen stretches the parent over the whole window and hides the status bar with
            // FLAG_FULLSCREEN. Leaving restores the height saved by setParentLayout and clears the
            // flag; both branches then request the given orientation.
            if (fullScreen) {
                lp.width = LayoutParams.MATCH_PARENT;
                lp.height = LayoutParams.MATCH_PARENT;
                this.parentLayout.setLayoutParams(lp);
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                activity.setRequestedOrientation(activityOrientation);
            } else {
                lp.width = LayoutParams.MATCH_PARENT;
                lp.height = this.parentHeight;
                this.parentLayout.setLayoutParams(lp);
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                activity.setRequestedOrientation(activityOrientation);
            }
            // Set only after the window changes succeed; an exception before this point leaves the
            // previous mode in place.
            this.fullscreen = fullScreen;
            refreshFullscreen(fullScreen);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /*
    * 设置全屏状态
    * @param fullScreen true：全屏状态，false：非全屏状态
    *
    * */
    public void refreshFullscreen(boolean fullscreen) {
        // Lays out the bars for the new mode, then calls showControls(3000), so every mode change
        // shows the controls and schedules their hide in 3 s.
        this.fullscreen = fullscreen;

        // 刷新顶部
        updateTopBar();
        // 刷新右侧
        updateRightBar();
        updateBottomBar();
        updateLockButton();

        showControls(3000);
    }

    /**
     * The bottom bar is set GONE only when fullscreen and locked, and made visible otherwise. The
     * slide-in animation is used in fullscreen and slide-out outside it, whatever visibility
     * resulted.
     */
    private void updateBottomBar() {
        if (this.fullscreen && locked && bottomLayout.getVisibility() != View.GONE) {
            bottomLayout.setVisibility(View.GONE);
        } else if (this.fullscreen && !locked && bottomLayout.getVisibility() != View.VISIBLE) {
            bottomLayout.setVisibility(View.VISIBLE);
        } else if (!this.fullscreen && bottomLayout.getVisibility() != View.VISIBLE) {
            bottomLayout.setVisibility(View.VISIBLE);
        }
        bottomLayout.setAnimation(this.fullscreen ? createInAnimation(context, false) : createOutAnimation(context, false));
    }

    /**
     * The top bar stays visible only when fullscreen and unlocked. In portrait it is set GONE
     * here, but the showControls call that follows in refreshFullscreen makes it visible again.
     */
    private void updateTopBar() {
        if (this.fullscreen && !locked) {
            topLayout.setVisibility(View.VISIBLE);
        } else if (topLayout.getVisibility() != View.GONE) {
            topLayout.setVisibility(View.GONE);
        }
        topLayout.setAnimation(this.fullscreen ? createInAnimation(context, true) : createOutAnimation(context, true));
    }

    /**
     * Only a bar that is not visible is changed: in fullscreen it becomes visible when unlocked
     * and GONE when locked. A bar that is already visible is left to showControlsAnimated, which
     * hides it outside fullscreen.
     */
    private void updateRightBar() {
        if (rightLayout.getVisibility() != View.VISIBLE && this.fullscreen && !locked) {
            rightLayout.setVisibility(View.VISIBLE);
        } else if (rightLayout.getVisibility() != View.VISIBLE && this.fullscreen && locked) {
            rightLayout.setVisibility(View.GONE);
        }
        rightLayout.setAnimation(this.fullscreen ? createInAnimation(context, true) : createOutAnimation(context, true));
    }
}
