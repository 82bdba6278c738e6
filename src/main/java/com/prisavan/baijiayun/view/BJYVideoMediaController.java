/*
 * Overlays a BaiJiaYun video player with controls and drives the IBJYVideoPlayer handed in through
 * setPlayer. The constructor inflates the controller layout, finds the views and wires their
 * clicks. It also registers a NetworkChangeReceiver whose callbacks pause playback and show a
 * mobile-data prompt. Touches go through a GestureDetector: the first scroll of a drag picks seek,
 * brightness or volume, and lifting the finger commits a pending seek. A Handler hides the bars
 * and the toast after a delay. Full-screen switching resizes the view passed to setParentLayout,
 * so that view must be set first. A share popup sends web pages or images to WeChat.
 */
package com.prisavan.baijiayun.view;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatSeekBar;

import cn.talnono.R;

import app.download.DownloadHelper;

import app.util.ScreenUtils;

import com.android.volley.toolbox.NetworkImageView;
import com.baijiayun.download.constant.DownloadType;
import com.baijiayun.videoplayer.IBJYVideoPlayer;
import com.prisavan.App;
import com.prisavan.activities.BaseApiActivity;
import com.prisavan.baijiayun.activity.BJYPlayIntensiveLectureVideoActivityNew;
import com.prisavan.baijiayun.activity.BJYViewVideoAct;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.FileInputStream;
import java.io.IOException;

import app.util.AppLog;
import app.util.NetworkChangeReceiver;

import app.ui.CustomToast;

/**
 * 百家云自定义播放器控制器，用来显示播放器上面的各种UI控制按钮和显示信息。
 */
public class BJYVideoMediaController extends FrameLayout implements View.OnClickListener, NetworkChangeReceiver.NetworkListener {

    /**
     * Kept from init and cast to Activity in init, applyScreenMode, handleScroll and the back
     * button, so this view must be inflated with an Activity context.
     */
    public Context context;
    public AudioManager audioManager;
    /**
     * The window's attribute object, read once in init; the brightness gesture changes its
     * screenBrightness and writes it back with setAttributes.
     */
    public WindowManager.LayoutParams windowParams;
    public GestureDetector gestureDetector;
    /**
     * Highest STREAM_MUSIC index, used to turn the 0–100 currentVolume percentage back into a
     * stream index.
     */
    public int maxVolume;
    /**
     * Target position in milliseconds built up during a horizontal drag. The first step of a drag
     * adds to whatever it already holds: 0 before any drag, or the value the last drag ended on.
     */
    public long seekPosition;
    /**
     * Milliseconds, as formatTime(duration / 1000) shows. No method here assigns it, and
     * handleScroll ignores horizontal drags while it is 0 or less.
     */
    public long duration;
    /**
     * Seek target saved after each scroll step; on ACTION_UP onTouchEvent divides it by 1000 and
     * passes the result to setProgress and seek.
     */
    public long mSeekStart;
    /**
     * A percentage from 0 to 100, not a stream index: with stream volume 6 of a maximum of 15,
     * init stores 6 / 15 * 100 = 40.0.
     */
    public float currentVolume;//当前声音大小
    /**
     * Set by the first seek scroll step and cleared on ACTION_UP or ACTION_CANCEL once the final
     * seek has been posted.
     */
    public boolean isSeeking;//正在seek进度
    /**
     * In this class it is written only by onNetworkChanged and read only when forwarding a
     * download click; it is not queried from the player.
     */
    public boolean isPlaying;
    /**
     * Set when the network callback reports type 0; cleared by type 1 or by a tap on the flow
     * prompt text.
     */
    public boolean waitingMobileConfirm;//移动网络下等待用户确认继续播放
    /**
     * Flipped by toggleLock. While true, full-screen showControlViews brings back only the lock
     * button, and double tap and horizontal seek are ignored. Brightness and volume drags still
     * work.
     */
    public boolean videoLock=false;//视频是否锁定
    /**
     * When true, the share button click does nothing.
     */
    public boolean fromRecording=false;
    public String title;
    public String vodId;
    /**
     * The view that applyScreenMode resizes; applyScreenMode returns without any change while it
     * is null.
     */
    public View parentLayout;//父级布局需要传的值
    public View backButton;//后退按钮
    public TextView titleText;//视频标题
    public ImageView playFirstButton;//开始前大按钮
    public View screenRightLayout;//视频全屏右侧按钮等布局
    public RelativeLayout controllerLayout;//控制布局
    public View topLayout;//顶部控制条
    public View shareButton;//分享按钮
    public ImageView fullscreenButton;//全屏按钮
    public TextView cutText;//右侧速率
    public View bottomLayout;//底部布局
    public ImageView downloadButton;//下载按钮
    public ImageView lockButton;//锁按钮
    public View flowLayout;//流量提示布局
    public TextView flowText;
    public RelativeLayout nextLayout;//重新播放布局
    public View gestureLayout;//手势view
    public View gestureTextLayout;
    public TextView gestureDurationText;
    public TextView gestureCurPositionText;
    public AppCompatSeekBar gestureSeekBar;
    public LinearLayout loadingLayout;//loading缓冲
    public LinearLayout replayLayout;//重播所有布局
    public TextView replayButton;//重播按钮
    public TextView replayTipsText;//重播提示
    public View toastLayout;//提示界面
    public ImageView toastIcon;//提示图标
    public TextView toastText;//提示内容

    public ImageView playButton;//播放
    public AppCompatSeekBar progressSeekBar;//进度条
    public TextView currentTimeText;
    public TextView totalTimeText;
    public IBJYVideoPlayer player;//播放器
    public ImageView gestureImage;//手势图片
    /**
     * Captured once in setParentLayout and restored when leaving full screen, so later changes to
     * the parent's height are not seen here.
     */
    public int parentHeight;//父级布局的高度
    /**
     * Tracks whether the bars were last shown or hidden through showController and hideController;
     * a single tap picks its action from it.
     */
    public boolean controllerShown = false;//控制器隐藏还是显示
    public boolean isFullscreen = false;//是否是全屏
    /**
     * Set when the network callback pauses for mobile data and cleared by type 1 or by a tap on
     * the flow prompt.
     */
    public boolean isPausedForNetwork;
    public int replayCount = 0;
    public int seekStepLimit = 20;
    /**
     * Copied into replayTipsText on every showReplayLayout call, including calls that hide the
     * layout.
     */
    public CharSequence replayTipText = "当前视频已播放完成";
    public OnScaleChangeListener scaleChangeListener;
    public OnLockChangeListener lockChangeListener;
    public OnReplayChangeListener replayChangeListener;
    public OnDownloadListener downloadListener;
    public OnNetworkChangeListener networkChangeListener;
    public ShareInfoProvider shareListener;
    /**
     * Rebuilt on each showSpeedPopup call; the HIDE_CONTROLLER message dismisses it if it is still
     * open.
     */
    public SpeedPopupWindow speedPopup;
    /**
     * Created on first use by showSharePopup and reused afterwards.
     */
    public SharePopupWindow sharePopup;
    /**
     * The NetworkChangeReceiver created in initOrientationHelper with this controller as its
     * listener; it is unregistered when the view is detached.
     */
    public NetworkChangeReceiver orientationHelper;

    public NetworkImageView replayCoverImage;
    public String coverUrl;//封面图片地址
    /**
     * Stays None between drags; onScroll sets it on the first step and onTouchEvent resets it on
     * ACTION_UP or ACTION_CANCEL.
     */
    public GestureType gestureType = GestureType.None;
    /**
     * Decides togglePlay's branch: with 0 the next press pauses, with 1 the next press plays.
     * onNetworkChanged also rewrites it.
     */
    public int playState = 0;// 0 为播放 ，1为暂停
    /** True while the replay layout shown at the end of the video is up. */
    public boolean isCompleted;

    /**
     * The XML constructor; init runs at once, so the inflating context must already be an
     * Activity.
     */
    public BJYVideoMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /** 设置全屏布局的高高度 */
    public void setParentLayout(View parentLayout) {
        // Besides storing the view, paints it black and records its current layout height for the
        // return from full screen.
        this.parentLayout = parentLayout;
        if (this.parentLayout != null) {
            this.parentLayout.setBackgroundColor(getResources().getColor(android.R.color.black));
            ViewGroup.LayoutParams params = parentLayout.getLayoutParams();
            parentHeight=params.height;
        }
    }

    /** 注册网络状态变化接收器 */
    public final void initOrientationHelper() {
        // Any exception during construction is printed and leaves orientationHelper null;
        // releaseOrientationHelper checks for null before unregistering.
        try {
            orientationHelper = new NetworkChangeReceiver(context, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**  初始化布局 */
    public void init(Context context) {
        this.context = context;
        // Inflates the controller layout into this FrameLayout, then reads window brightness and
        // stream volume before the views are found.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View root =inflater.inflate(R.layout.baijiayun_video_media_controller, this);
        gestureDetector = new GestureDetector(context, new GestureListener());
        // Fails with a ClassCastException when the context is not an Activity.
        windowParams = ((Activity) context).getWindow().getAttributes();
        // 初始化亮度为现在的亮度.
        windowParams.screenBrightness = getScreenBrightness((Activity) context) / 255f;
        //初始化系统音量
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // getScreenBrightness returns the 0–255 system value, or 0 when it can't be read, and the
        // division above maps it to the window's 0–1 range: 128 becomes about 0.502. The window is
        // not changed until the first brightness drag.
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // The cast applies to the stream volume before the division, so the percentage keeps its
        // fraction instead of truncating to 0.
        currentVolume = (float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / maxVolume * 100;
        // The receiver is registered before initViews fills flowText and the other views that
        // onNetworkChanged uses.
        initOrientationHelper();
        initViews(root);
    }

    /**初始化各个按钮控件 */
    public final void initViews(View view) {
        //初始化右边控件
        initRightViews(view);

        //初始化中间控件
        initCenterViews(view);

        //初始化顶部控件
        initTopViews(view);

        //初始化底部控件
        initBottomViews(view);

        //给各个控件设置监听器
        setListeners();
    }

    /** 初始化中间控件 */
    public final void initCenterViews(View view) {
        // Also wires the replay button and the replay-from-start layout here, since setListeners
        // does not cover them.
        controllerLayout = (RelativeLayout) view.findViewById(R.id.video_controller_rl);//控制布局
        flowLayout = view.findViewById(R.id.vitamio_media_controller_flow_layout);
        flowText = (TextView) view.findViewById(R.id.vitamio_media_controller_flow_text);
        loadingLayout = (LinearLayout) view.findViewById(R.id.bjy_video_loading_ll);
        replayLayout = (LinearLayout) view.findViewById(R.id.play_complete_replay);
        replayButton = (TextView) view.findViewById(R.id.bjy_video_replay_tv);
        replayTipsText = (TextView) view.findViewById(R.id.bjy_video_replay_tips_tv);
        // Click handling goes through the shared onClick, so the purchase and permission checks
        // apply to replay too.
        replayButton.setOnClickListener(this);
        gestureLayout = view.findViewById(R.id.vitamio_media_controller_gesture_layout);
        gestureCurPositionText = (TextView) view.findViewById(R.id.vitamio_media_controller_gesture_text_curposition);
        gestureTextLayout = view.findViewById(R.id.vitamio_media_controller_gesture_text);
        gestureDurationText = (TextView) view.findViewById(R.id.vitamio_media_controller_gesture_text_duration);
        gestureSeekBar = (AppCompatSeekBar) view.findViewById(R.id.vitamio_media_controller_gesture_seek);
        lockButton = (ImageView) view.findViewById(R.id.vitamio_media_controller_lock);
        toastLayout = view.findViewById(R.id.vitamio_media_controller_toast_layout);
        nextLayout = (RelativeLayout) view.findViewById(R.id.next0);
        // The next0 layout seeks to the start without a null check on player.
        nextLayout.setOnClickListener(this);
        toastIcon = (ImageView) view.findViewById(R.id.vitamio_media_controller_toast_icon);
        toastText = (TextView) view.findViewById(R.id.vitamio_media_controller_toast_text);
        // The gesture bar only displays values: it is disabled for touch, and its maximum of 100
        // matches the percentages that brightness and volume drags pass to showGestureIndicator.
        gestureSeekBar.setEnabled(false);
        gestureSeekBar.setMax(100);
        gestureImage = (ImageView) view.findViewById(R.id.vitamio_media_controller_gesture_image);
    }

    /**初始化右边布局 */
    public final void initRightViews(View view) {

        // Looks up the right-side panel and the speed label that opens the speed popup.
        screenRightLayout = view.findViewById(R.id.screen_right_layout);
        cutText = (TextView) view.findViewById(R.id.seed_cut_text);
    }

    /**初始化顶部布局 */
    public final void initTopViews(View view) {
        // Looks up the top bar with its title, back, share and download controls.
        topLayout = view.findViewById(R.id.toplayout);
        titleText = (TextView) view.findViewById(R.id.zhanshi_video_title);
        backButton = view.findViewById(R.id.zhanshi_video_back);
        shareButton = view.findViewById(R.id.zhanshi_video_share);
        downloadButton = (ImageView) view.findViewById(R.id.zhanshi_video_download);
    }
    /**初始化底部布局 */
    public final void initBottomViews(View view) {
        // Looks up the bottom bar, the progress bar, the time labels, the big first-play button
        // and the cover image that togglePlay hides.
        bottomLayout = view.findViewById(R.id.bottomlayout);
        fullscreenButton = (ImageView) view.findViewById(R.id.zhanshi_media_controller_fullscreen);
        progressSeekBar = (AppCompatSeekBar) view.findViewById(R.id.seekbarpalyviedo);
        playButton = (ImageView) view.findViewById(R.id.pauseresumeplay);
        currentTimeText = (TextView) view.findViewById(R.id.palynowtime);
        totalTimeText = (TextView) view.findViewById(R.id.palyalltime);
        playFirstButton = (ImageView) view.findViewById(R.id.vitamio_media_controller_play_first_in);
        replayCoverImage=(NetworkImageView) view.findViewById(R.id.replay_video_image);
    }

    /** 设置播放器各个按钮的监听器 */
    public final void setListeners() {
        // Must run after all the init*Views calls, since it uses views found in the top and bottom
        // sections.
        backButton.setOnClickListener(this);
        cutText.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        fullscreenButton.setOnClickListener(this);
        // Only the end of a drag acts; progress changes while dragging do nothing here.
        progressSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Progress is passed to seek unchanged. The drag-release path in onTouchEvent
                // feeds setProgress and seek the same value in seconds, so both paths use one unit
                // for bar progress and seek positions.
                if (player != null) {
                    int position=seekBar.getProgress();
                    player.seek(position);
                }
            }
        });
        downloadButton.setOnClickListener(this);
        lockButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        playFirstButton.setOnClickListener(this);
    }

    /**
     * 设置播放器
     */
    public void setPlayer(IBJYVideoPlayer player) {
        // Most controls check for null, but the next0 click and a double tap use player directly,
        // so it must be set before the user can reach them.
        this.player = player;
    }

    /**设置标题 */
    public void setTitle(String title) {
        this.title = title;
    }

    /** 获取标题 */
    public String getmTitle() {
        return title;
    }

    /** 设置点播的视频ID */
    public void setVodId(String vodId) {
        this.vodId = vodId;
    }

    /** 设置是否是录播视频 */
    public void setfromVideoRecordingAct(boolean fromRecording) {
        this.fromRecording = fromRecording;
    }

    /** 设置隐藏下载按钮的操作 */
    public void setDownbtnvisibility(int visibility) {
        downloadButton.setVisibility(View.GONE);
    }

    /** 设置重播提示文案 */
    public void setReplayTipTxt(CharSequence replayTipText) {
        this.replayTipText = replayTipText;
    }

    /**
     * 百家云播放器封面图片
     * @param gImgUrl 封面图片地址
     */
    public void setVideocover(String gImgUrl){
        // While this is null, showCoverImage does nothing.
        coverUrl=gImgUrl;
    }

    /**
     * The argument is an auto-hide delay in milliseconds; 0 shows the bars without scheduling a
     * hide and leaves any hide already queued in place.
     */
    public void showController(int i) {
        // Asks DownloadHelper whether vodId is already cached as a video and passes the opposite
        // to setDownimage.
        if (DownloadHelper.isCached(vodId, DownloadType.Video)) {
            setDownimage(false);
        } else {
            setDownimage(true);
        }
        if (!controllerShown) {
            controllerShown = true;
        }
        // The title set through setTitle is copied into the label on every show, so a later
        // setTitle shows up the next time the controller appears.
        if (titleText != null) {
            titleText.setText(title);
        }
        showControlViews();
        // Only GONE is undone here; an INVISIBLE controller stays invisible.
        if (getVisibility() == GONE) {
            setVisibility(VISIBLE);
        }

        // Removing before sending restarts the timer. With taps at 0 s and 2 s, each calling
        // showController(3000), the bars hide at 5 s, not at 3 s.
        Message msg = handler.obtainMessage(HIDE_CONTROLLER);
        if (i != 0) {

            handler.removeMessages(HIDE_CONTROLLER);
            handler.sendMessageDelayed(msg, i);
        }
    }

    /**
     * Does nothing when the flag is already false, so a second call doesn't replay the out
     * animations.
     */
    public void hideController() {
        if (controllerShown) {
            hideControlViews();
            controllerShown = false;
        }
    }

    private void setDownimage(boolean isImg) {
    }

    /**
     * Both flow methods check the current visibility first, so repeated network callbacks don't
     * reset the view state.
     */
    public void showFlowLayout() {
        if (flowLayout.getVisibility() != VISIBLE) {
            flowLayout.setVisibility(VISIBLE);
        }
    }

    public void hideFlowLayout() {
        if (flowLayout.getVisibility() != GONE) {
            flowLayout.setVisibility(GONE);
        }
    }

    /** 显示视频播放到结尾的重播布局 */
    public void showReplayLayout(int visibility) {
        // isCompleted is updated before the view changes, so it matches the visibility passed in
        // on every call.
        isCompleted = visibility == VISIBLE;
        replayLayout.setVisibility(visibility);
        replayTipsText.setText(replayTipText);
    }


    /**
     * In full screen with the lock on, only the lock button appears. Outside full screen the lock
     * button is left alone and the three bars are shown whatever the lock state.
     */
    public final void showControlViews() {
        if (isFullscreen) {
            if (!videoLock) {
                if (topLayout.getVisibility() != VISIBLE) {
                    topLayout.setVisibility(VISIBLE);
                    topLayout.setAnimation(getInAnimation(context, true));
                }
                if (bottomLayout.getVisibility() != VISIBLE) {
                    bottomLayout.setVisibility(VISIBLE);
                    bottomLayout.setAnimation(getInAnimation(context, true));
                }
                if (screenRightLayout.getVisibility() != VISIBLE) {
                    screenRightLayout.setVisibility(VISIBLE);
                    screenRightLayout.setAnimation(getInAnimation(context, true));
                }
            }
            if (lockButton.getVisibility() != VISIBLE) {
                lockButton.setVisibility(VISIBLE);
                lockButton.setAnimation(AnimationUtils.makeInAnimation(context, true));
            }

        } else {

            if (topLayout.getVisibility() != VISIBLE) {

                topLayout.setVisibility(VISIBLE);
                topLayout.setAnimation(getInAnimation(context, true));
            }
            if (bottomLayout.getVisibility() != VISIBLE) {
                bottomLayout.setVisibility(VISIBLE);
                bottomLayout.setAnimation(getInAnimation(context, true));
            }
            if (screenRightLayout.getVisibility() != VISIBLE) {
                screenRightLayout.setVisibility(VISIBLE);
                screenRightLayout.setAnimation(getInAnimation(context, true));
            }
        }
    }

    /**
     * Hides all four pieces whatever the full-screen and lock state; each view changes only if it
     * is currently visible.
     */
    public final void hideControlViews() {
        if (topLayout.getVisibility() == VISIBLE) {
            topLayout.setVisibility(GONE);
            topLayout.setAnimation(getOutAnimation(context, true));
        }
        if (screenRightLayout.getVisibility() == VISIBLE) {
            screenRightLayout.setVisibility(GONE);
            screenRightLayout.setAnimation(getOutAnimation(context, true));
        }
        if (bottomLayout.getVisibility() == VISIBLE) {
            bottomLayout.setVisibility(GONE);
            bottomLayout.setAnimation(getOutAnimation(context, false));
        }

        if (lockButton.getVisibility() == VISIBLE) {
            lockButton.setVisibility(GONE);
            lockButton.setAnimation(AnimationUtils.makeOutAnimation(context, false));
        }
    }

    /**
     * Visibility is checked when this is called; the hide itself runs 10 ms later on the gesture
     * view's message queue.
     */
    public final void hideGestureLater() {
        if (gestureLayout.getVisibility() != GONE) {
            gestureLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    gestureLayout.setVisibility(GONE);
                }
            }, 10);
        }
    }

    /** Shows the paused state: the play icon on the play button, over the cover image. */
    public void showPausedState() {
        // Changes only the button icon and the cover: neither playState nor the player is touched,
        // so togglePlay's next branch is unchanged.
        playButton.setImageResource(R.mipmap.zhanshi_icon_play);
        showCoverImage();
    }

    /**
     * 显示封面图片
     */
    public void showCoverImage() {
        // Loads the image through the app-wide Volley image loader; togglePlay hides the cover
        // again on the next press.
        if (coverUrl != null) {
            replayCoverImage.setVisibility(View.VISIBLE);
            replayCoverImage.setImageUrl(coverUrl, App.imageLoader);
        }
    }

    /**
     * 分享,包括标题，描述，链接，封面
     *
     * @return 包含分享信息的字符串数组，格式为 shareURL， shareTitle， shareContent， shareImgUrl
     */
    public String[] getShareInfo() {
        // With no provider set this returns null, and SharePopupWindow.setShareInfo then shows an
        // error toast.
        if (shareListener != null) {
            return shareListener.getShareInfo();
        } else {
            return null;
        }
    }

    /**
     * 网络类型变化：0 时暂停并显示流量提示，1 时隐藏提示，-1 时暂停并提示网络断开
     */
    @Override
    public void onNetworkChanged(int networkType) {
        // Type 0 pauses and asks for confirmation, type 1 clears the prompt, type -1 pauses with a
        // disconnect toast; any other value is ignored.
        if (networkType == 0) {
            isPlaying = false;
            isPausedForNetwork = true;
            if (this.player != null) {
                // The click listener and the visible prompt are set up only when a player exists
                // at this moment. The listener reads the player field at click time and leaves
                // playState at 1, so the next togglePlay press takes the play branch.
                flowText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        isPausedForNetwork = false;
                        waitingMobileConfirm = false;
                        player.play();
                        hideFlowLayout();
                    }
                });
                showFlowLayout();
            }
            // Unlike the prompt, the flags, the pause, the listener callback and playState are
            // updated even when no player is set.
            waitingMobileConfirm = true;
            if (player != null) {
                player.pause();
            }
            if (networkChangeListener != null) {
                networkChangeListener.onNetworkChanged(false);
            }
            playState = 1;
        } else if (networkType == 1) {
            isPausedForNetwork = false;
            isPlaying = true;
            if (this.player != null) {
                hideFlowLayout();
            }
            waitingMobileConfirm = false;
            if (networkChangeListener != null) {
                networkChangeListener.onNetworkChanged(true);
            }
            // Type 1 does not resume playback; it only mirrors the player: 0 if it reports
            // playing, otherwise 1, which includes a null player.
            playState = (player != null && player.isPlaying()) ? 0 : 1;
        } else if (networkType == -1) {
            // Only pauses and shows the toast when a player exists; the flags and playState keep
            // their values.
            if (player != null) {
                player.pause();
                CustomToast.makeToast(context, "网络已断开，请检查网络~", Toast.LENGTH_SHORT).show();
            }
        }
    }

    // 显示时的动画效果
    public final Animation getInAnimation(Context context, boolean left2right) {
        // true loads the slide in from the top and false the slide in from the bottom. Setting the
        // start time to now makes the animation begin when the view is next drawn after
        // setAnimation.
        Animation animation = null;
        if (left2right) {
            animation = AnimationUtils.loadAnimation(context, R.anim.vitamio_media_in_from_top);
        } else {
            animation = AnimationUtils.loadAnimation(context, R.anim.vitamio_media_in_from_bottom);
        }

        animation.setInterpolator(new AccelerateInterpolator());
        animation.setStartTime(SystemClock.uptimeMillis());
        return animation;
    }

    /**
     * true slides out to the top and false out to the bottom, starting from the current uptime
     * just like the in animation.
     */
    public final Animation getOutAnimation(Context context, boolean top2bottom) {
        Animation animation = null;
        if (top2bottom) {
            animation = AnimationUtils.loadAnimation(context, R.anim.vitamio_media_out_to_top);
        } else {
            animation = AnimationUtils.loadAnimation(context, R.anim.vitamio_media_out_to_bottom);
        }

        animation.setInterpolator(new AccelerateInterpolator());
        animation.setStartTime(SystemClock.uptimeMillis());
        return animation;
    }

    /**
     * What codes for the handler below; showController schedules HIDE_CONTROLLER and
     * showToastWithListener schedules HIDE_TOAST.
     */
    private static final int HIDE_CONTROLLER = 1;
    private static final int HIDE_TOAST = 4;
    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * creates this view.
     */
    public Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                // A timed hide also closes an open speed popup, which is how the 10-second
                // schedule in showSpeedPopup dismisses it.
                case HIDE_CONTROLLER:
                    hideController();
                    if (speedPopup != null && speedPopup.isShowing()) {
                        speedPopup.dismiss();
                    }
                    break;
                case HIDE_TOAST:
                    // Hides the toast only if it is still visible; a toast tapped away earlier is
                    // left alone.
                    if (toastLayout.getVisibility() != GONE) {
                        toastLayout.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    };

    /**
     * The buy and permission checks run before the switch, so a blocked state drops every button
     * here, back and full screen included. The speed and share popups have their own listeners and
     * are not gated.
     */
    @Override
    public void onClick(View v) {

        //判断是否显示购买提示框
        if(context instanceof BJYViewVideoAct){
            if(((BJYViewVideoAct) context).checkBuyRequired()) return;
        }
        if(context instanceof BJYPlayIntensiveLectureVideoActivityNew){
            if(!((BJYPlayIntensiveLectureVideoActivityNew) context).checkPlayPermission()) return;
        }
        switch (v.getId()) {
            case R.id.pauseresumeplay://开始
            case R.id.vitamio_media_controller_play_first_in:
                togglePlay();
                break;

            // Seeks to the start and hides the layout but does not call play, and player is used
            // without a null check.
            case R.id.next0:
                player.seek(0);
                nextLayout.setVisibility(GONE);
                break;
            case R.id.zhanshi_media_controller_fullscreen:
                toggleFullscreen();
                break;
            case R.id.vitamio_media_controller_lock:
                toggleLock();
                break;
            // Back leaves full screen first and only otherwise forwards to the Activity's back
            // handling.
            case R.id.zhanshi_video_back:
                if (isFullscreen) {
                    setFullscreen(false);
                } else {
                    if (context != null) {
                        ((Activity) context).onBackPressed();
                    }
                }
                break;
            case R.id.seed_cut_text:
                showSpeedPopup(controllerLayout);
                break;
            // Share does nothing for recorded videos.
            case R.id.zhanshi_video_share:
                if (!fromRecording) {
                    showSharePanel();

                }
                break;
            // Hiding the replay layout also clears isCompleted. The reset is posted, so it runs
            // after this click returns, and it leaves playState unchanged.
            case R.id.bjy_video_replay_tv:
                showReplayLayout(GONE);
                if(player!=null){
                    if(progressSeekBar!=null) {
                        controllerLayout.setVisibility(View.VISIBLE);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                progressSeekBar.setProgress(0);
                                player.seek(0);
                                player.play();
                                if(replayChangeListener!=null){
                                    replayChangeListener.onReplayChange(true);
                                }
                            }
                        });
                    }
                }
                break;
            // Forwards this controller's isPlaying flag, which only the network callback updates.
            case R.id.zhanshi_video_download:
                if (downloadListener != null) {
                    downloadListener.onDownloadClick(isPlaying);
                }
                break;
        }
    }

    /**
     * Full screen requests landscape and leaving it requests portrait; exceptions are printed and
     * swallowed.
     */
    public void setFullscreen(boolean fullscreen) {
        int orientation = fullscreen ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        try {
            applyScreenMode(fullscreen, orientation);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return;
    }

    /**
     * 应用屏幕模式

     * @param fullscreen
     * @param orientation
     */
    public void applyScreenMode(boolean fullscreen, int orientation) {

        // The null check throws and catches its own exception only to print a stack trace; the
        // method then returns with no layout, flag or listener change.
        try {
            if (null == parentLayout) {
                throw new IllegalArgumentException("百家云视频播放器的父布局mParentLayout不允许为空");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        Activity activity = (Activity) context;
        ViewGroup.LayoutParams params = parentLayout.getLayoutParams();
        try {
            if (fullscreen) {

                // Full screen fills the parent in both directions; the window's fullscreen flag
                // hides the status bar.
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                parentLayout.setLayoutParams(params);
                //设置全屏
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                //设置横竖屏
                activity.setRequestedOrientation(orientation);
            } else {

                // Width is MATCH_PARENT in both branches; only the height goes back, to the value
                // recorded in setParentLayout.
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                params.height = parentHeight;
                parentLayout.setLayoutParams(params);
                //取消全屏
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                //设置横竖屏
                activity.setRequestedOrientation(orientation);
            }
            // The flag is set only after the layout and window calls succeed; if one throws, the
            // flag, the button icons and scaleChangeListener all keep the old state.
            isFullscreen = fullscreen;

            // The UI refresh runs before the listener hears about the new state.
            onFullscreenChanged(isFullscreen);
            //设置缩放大小监听事件
            if (null != scaleChangeListener) {
                scaleChangeListener.onScaleChange(isFullscreen);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 全屏状态发生变化
     *
     * @param isfullscreen
     */
    public void onFullscreenChanged(boolean isfullscreen) {
        // Public, so it can refresh the icons and bars for a state without resizing anything. It
        // ends with showController(3000), so the bars stay up for three seconds after each switch.
        isFullscreen = isfullscreen;
        updateFullscreenButton();
        updateTopLayout();
        updateBottomLayout();
        updateLockButton();
        showController(3000);
    }

    /**
     * 更新顶部布局
     */
    public final void updateTopLayout() {
        // Outside full screen the top bar is hidden here, but onFullscreenChanged calls
        // showController next, and that shows it again.
        if (isFullscreen && !videoLock) {
            topLayout.setVisibility(VISIBLE);
        } else if (topLayout.getVisibility() != GONE) {
            topLayout.setVisibility(GONE);
        }
        Animation erro = isFullscreen ? getInAnimation(context, true) : getOutAnimation(context, true);
        topLayout.setAnimation(erro);

    }

    /**
     * 更新底部布局
     */
    public final void updateBottomLayout() {

        // Full screen and locked hides the bar, full screen and unlocked shows it, and outside
        // full screen it is always shown.
        if (isFullscreen && videoLock && bottomLayout.getVisibility() != GONE) {
            bottomLayout.setVisibility(GONE);

        } else if (isFullscreen && !videoLock) {
            if (bottomLayout.getVisibility() != VISIBLE) {
                bottomLayout.setVisibility(VISIBLE);
            }
        } else if (!isFullscreen) {
            if (bottomLayout.getVisibility() != VISIBLE) {
                bottomLayout.setVisibility(VISIBLE);
            }
        }
        Animation erro = isFullscreen ? getInAnimation(context, false) : getOutAnimation(context, false);
        bottomLayout.setAnimation(erro);

    }

    /**
     * 更新锁屏按钮
     */
    public final void updateLockButton() {

        // The icon follows videoLock, and the button can be visible only in full screen.
        lockButton.setImageResource(videoLock ? R.drawable.vitamio_media_lock : R.drawable.vitamio_media_unlock);
        int visiblity = isFullscreen ? VISIBLE : GONE;
        lockButton.setVisibility(visiblity);
        Animation erro = isFullscreen ? AnimationUtils.makeInAnimation(context, true) : AnimationUtils.makeOutAnimation(context, false);
        lockButton.setAnimation(erro);

    }

    /**
     * 更新全屏按钮
     */
    public final void updateFullscreenButton() {
        // The icon follows isFullscreen: the zoom-in drawable in full screen, the fullscreen
        // drawable otherwise.
        fullscreenButton.setImageResource(isFullscreen ? R.drawable.vitamio_media_zoom_in : R.drawable.vitamio_media_fullscreen);
    }

    /**
     * 切换全屏
     */
    public void toggleFullscreen() {
        // Goes through setFullscreen, so orientation, layout size and listeners all change
        // together.
        if (isFullscreen) {
            setFullscreen(false);
        } else {
            setFullscreen(true);
        }
    }

    /**
     * 切换锁屏
     */
    public final void toggleLock() {

        // The listener hears the new lock state before the icon, toast and bars change.
        videoLock = !videoLock;
        if (null != lockChangeListener) {
            lockChangeListener.onLockChange(videoLock);
        }

        int imageId = videoLock ? R.drawable.vitamio_media_lock : R.drawable.vitamio_media_unlock;
        lockButton.setImageResource(imageId);
        String erro = "屏幕已" + (videoLock ? "锁定" : "解锁");

        int toastImageId = videoLock ? R.drawable.vitamio_media_lock_toast : R.drawable.vitamio_media_unlock_toast;


        // The toast hides itself after 1500 ms through the HIDE_TOAST message.
        showToast(toastImageId, erro, 1500);
        // Locking hides the three bars at once; unlocking brings them back through showController
        // with a three-second auto-hide.
        if (videoLock) {

            // 锁屏的时候隐藏
            if (topLayout.getVisibility() != GONE) {
                topLayout.setVisibility(GONE);
                topLayout.setAnimation(getOutAnimation(context, true));
            }
            if (bottomLayout.getVisibility() != GONE) {
                bottomLayout.setVisibility(GONE);
                bottomLayout.setAnimation(getOutAnimation(context, false));
            }
            if (screenRightLayout.getVisibility() != GONE) {
                screenRightLayout.setVisibility(GONE);
                screenRightLayout.setAnimation(getInAnimation(context, true));
            }

        } else {
            showController(3000);
        }

    }

    // 设置监听器
    public void setOnScaleChangeListener(OnScaleChangeListener listener) {
        // One listener at a time; a new call replaces the old one.
        scaleChangeListener = listener;
    }

    // 缩放回调
    public interface OnScaleChangeListener {
        /**
         * Receives the new full-screen state after applyScreenMode has resized the layout.
         */
        void onScaleChange(boolean isfullscreen);
    }

    public void setNetWorkChangeListener(OnNetworkChangeListener listener) {
        // One listener at a time; it is told about types 0 and 1 only.
        networkChangeListener = listener;
    }

    // 设置网络状态回调
    public interface OnNetworkChangeListener {
        /**
         * Receives false for type 0 and true for type 1; type -1 does not call it.
         */
        void onNetworkChanged(boolean isMobile);
    }

    // 设置锁的回调
    public interface OnLockChangeListener {
        /**
         * Receives the lock state after it has been flipped.
         */
        void onLockChange(boolean isLock);
    }

    public void setOnLockChangeListener(OnLockChangeListener listener) {
        lockChangeListener = listener;
    }

    // 设置重播回调
    public interface OnReplayChangeListener {
        /**
         * Called with true from the posted replay step, after the seek to 0 and play.
         */
        void onReplayChange(boolean isClick);
    }

    public void setOnReplayChangeListener(OnReplayChangeListener listener) {
        replayChangeListener = listener;
    }

    public void setOnDownloadListener(OnDownloadListener listener) {
        downloadListener = listener;
    }

    public interface OnDownloadListener {
        /**
         * Receives the controller's isPlaying flag at click time.
         */
        void onDownloadClick(boolean isPlaying);
    }

    public void setShareListener(ShareInfoProvider listener) {
        shareListener = listener;
    }

    public interface ShareInfoProvider {
        /**
         * setShareInfo needs at least three entries; a fourth one, when present, is used as the
         * thumbnail.
         */
        String[] getShareInfo();
    }

    /**
     * 控制视频播放与暂停
     */
    public void togglePlay() {
        // With state 0 the player is paused only if it reports playing; otherwise nothing changes
        // and the state stays 0. With state 1 play is called whenever a player exists.
        if (playState == 0) {//播放
            if (player != null && player.isPlaying()) {
                player.pause();
                playButton.setImageResource(R.mipmap.zhanshi_icon_play);
                playState = 1;
            }
        } else if (playState == 1) {//暂停
            if (player != null) {
                player.play();
                playButton.setImageResource(R.drawable.zhanshi_icon_pause);
                playState = 0;
            }
        }
        // Whatever branch ran, the first-play button and the cover are hidden, so the first press
        // uncovers the video.
        if(playFirstButton.getVisibility()==VISIBLE){
            playFirstButton.setVisibility(GONE);
        }
        if(replayCoverImage.getVisibility()==VISIBLE){
            replayCoverImage.setVisibility(GONE);
        }
    }

    /**
     * 显示速率
     */
    public final void showSpeedPopup(View view) {
        // Without a player no popup appears.
        if (player == null) {
            return;
        }
        // showController(10000) queues a hide in 10 s, and hideController then hides the bars at
        // once. The queued message stays, so the popup is dismissed after 10 s unless a later
        // showController call with a nonzero delay replaces it.
        speedPopup = new SpeedPopupWindow(context);
        showController(10000);
        hideController();
        //全屏显示
        if (isFullscreenMode()) {
            // Full screen places the popup at the right edge, centered vertically over the
            // controller layout.
            speedPopup.showAtLocation(view, Gravity.RIGHT | Gravity.CENTER_VERTICAL, 0, 0);
        } else {
            //竖屏显示
            int screenWidth = ScreenUtils.getScreenWidth(context);
            // In portrait the popup drops down from the top bar; the negative y offset of the
            // bar's height lifts it up to the bar's top edge.
            View btnView = topLayout;
            //显示位置为逆向显示，在控制按钮的上方
            speedPopup.showAsDropDown(btnView, screenWidth - speedPopup.getWidth(), -btnView.getHeight());
        }
    }

    public boolean isFullscreenMode() {
        return (isFullscreen);
    }

    /**
     * An inner class, so it reads the controller's player, controllerLayout and cutText directly.
     */
    public class SpeedPopupWindow extends PopupWindow implements View.OnClickListener {

        public SpeedPopupWindow(Context context) {
            super(context);
            // init view
            LayoutInflater infalter = LayoutInflater.from(context);
            View speedLayout = infalter.inflate(R.layout.bjy_media_speed_pop_layout, null);
            setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            // The popup's height copies the controller layout's height at construction, so it
            // matches the space the controls take up.
            setHeight(controllerLayout.getHeight());
            setBackgroundDrawable(context.getResources().getDrawable(R.color.SpeedPopWin_bg));
            //设置PopupWindow出现和消失动画
            this.setAnimationStyle(R.style.speed_pop_animation);
            // Focusable with outside touch enabled and a background set, so a touch outside the
            // popup closes it.
            setFocusable(true);
            setOutsideTouchable(true);
            setContentView(speedLayout);
            initSpeedLayout(speedLayout);

        }

        // 添加监听
        public final void initSpeedLayout(View speedLayout) {
            // Seven speed buttons, from 0.5X to 2.0X, all routed to this popup's onClick.
            speedLayout.findViewById(R.id.zhanshi_0_5).setOnClickListener(this);
            speedLayout.findViewById(R.id.zhanshi_0_75).setOnClickListener(this);
            speedLayout.findViewById(R.id.zhanshi_1_0).setOnClickListener(this);
            speedLayout.findViewById(R.id.zhanshi_1_25).setOnClickListener(this);
            speedLayout.findViewById(R.id.zhanshi_1_50).setOnClickListener(this);
            speedLayout.findViewById(R.id.zhanshi_1_75).setOnClickListener(this);
            speedLayout.findViewById(R.id.zhanshi_2_0).setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // An id that matches no case keeps the default of 1.0.
            Float speed = 1.0f;
            // Without a player the method returns before dismiss, so the popup stays open.
            if (player == null) {
                return;
            }
            switch (v.getId()) {
                case R.id.zhanshi_0_5:
                    // Each case sets the label and the matching rate together, so the label always
                    // names the rate sent to the player.
                    cutText.setText("0.5X");
                    speed = 0.50f;
                    break;
                case R.id.zhanshi_0_75:
                    cutText.setText("0.75X");
                    speed = 0.75f;
                    break;
                case R.id.zhanshi_1_0:
                    cutText.setText("1.0X");
                    speed = 1.00f;
                    break;
                case R.id.zhanshi_1_25:
                    cutText.setText("1.25X");
                    speed = 1.25f;
                    break;
                case R.id.zhanshi_1_50:
                    cutText.setText("1.50X");
                    speed = 1.50f;
                    break;
                case R.id.zhanshi_1_75:
                    cutText.setText("1.75X");
                    speed = 1.75f;
                    break;
                case R.id.zhanshi_2_0:
                    cutText.setText("2.0X");
                    speed = 2.00f;
                    break;
            }
            if (player != null) {
                player.setPlayRate(speed);
            }
            // Any handled click closes the popup after the rate is applied.
            dismiss();
        }
    }

    // 分享窗口
    public final void showSharePanel() {
        // The bars are hidden first so they don't show over the share sheet.
        hideController();
        showSharePopup();
    }

    /**
     * 显示分享popuwindow
     */
    public final void showSharePopup() {
        // The popup is built once; share info is read again on every show, after the popup is
        // already on screen.
        if (sharePopup == null) {
            sharePopup = new SharePopupWindow(context);
        }
        if (sharePopup != null) {
            sharePopup.showAtLocation(BJYVideoMediaController.this, Gravity.RIGHT, 0, 0);
            // If the info is rejected, the popup stays open and keeps the fields from the last
            // accepted info.
            sharePopup.setShareInfo(getShareInfo());
        }

    }

    /**
     * Feeds taps and scrolls from onTouchEvent into the controller's show, hide, play and gesture
     * logic.
     */
    public class GestureListener extends GestureDetector.SimpleOnGestureListener {
        /**
         * Tracks double-tap pause and play on its own, so it can differ from playState and the
         * play button icon.
         */
        public int tapToggle = 0;

        public GestureListener() {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // A single tap toggles the bars; showing them uses a three-second auto-hide.
            if (controllerShown) {
                hideController();
            } else {
                showController(3000);
            }

            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // While locked, double taps are ignored.
            if (videoLock) return false;
            if (tapToggle == 0) {
                // The player is used without a null check, so setPlayer must have been called
                // first.
                player.pause();
                tapToggle = 1;
            } else {
                player.play();
                tapToggle = 0;
            }

            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, final float distanceX, final float distanceY) {
            //根据首次滑动方向锁定手势类型：水平方向调进度，垂直方向左半边调亮度、右半边调音量
            if (gestureType == GestureType.None) {
                if (Math.abs(distanceX) > Math.abs(distanceY)) {
                    gestureType = GestureType.SeekToForwardOrBackward;
                } else {
                    if (e1.getX() < getWidth() / 2) {//左边调亮度
                        gestureType = GestureType.Brightness;
                    } else {
                        gestureType = GestureType.Volume;
                    }
                }
            }

            return handleScroll(e1, e2, distanceX, distanceY);
        }

    }

    /**
     * Returns false only when a seek step is refused for the lock, a missing player or an unknown
     * duration; the other paths return true.
     */
    public final boolean handleScroll(MotionEvent e1, MotionEvent e2, final float distanceX, final float distanceY) {
        if (gestureType == GestureType.SeekToForwardOrBackward) {
            if (videoLock) return false;
            if (player == null) return false;
            // GestureDetector's distanceX is the previous x minus the current x, so a rightward
            // drag is negative, and the -1 below turns it into forward. Width 1000 px, duration
            // 600000 ms and 50 px to the right give percent -0.05 and index 30000: thirty seconds
            // forward.
            float percent = distanceX / getWidth();
            long duration = this.duration;
            // duration is in milliseconds, as formatTime(duration / 1000) shows. Until it is set
            // above 0, horizontal drags do nothing.
            if (duration <= 0) return false;
            // Restores the position saved after the previous step of this drag.
            if (isSeeking) {
                seekPosition = mSeekStart;
            }
            int index = (int) (duration * percent  * -1);
            seekPosition += index;
            // Keeps the target between 0 and one second before the end: for 600000 ms the upper
            // limit is 599000. Durations of one second or less get no upper limit.
            if (seekPosition < 0) {
                seekPosition = 0;
            } else if (duration > 1000 && seekPosition > duration - 1000) {
                seekPosition = duration - 1000;
            }
            isSeeking = true;
            mSeekStart = seekPosition;
            // An index of 0 counts as backward for the icon.
            if (index > 0) {
                showSeekIndicator(R.drawable.vitamio_media_seek_forward, seekPosition);
            } else {
                showSeekIndicator(R.drawable.vitamio_media_seek_backward, seekPosition);
            }

        } else if (gestureType == GestureType.Brightness) {
            // distanceY is previous y minus current y, so an upward swipe is positive and raises
            // brightness. The factor 3 means one third of the height spans the whole range: on a
            // 900 px view, 30 px up adds 0.1.
            float percent = distanceY / getHeight();
            float brightness = windowParams.screenBrightness + percent * 3f;
            // Clamped to the window range from 0.01 to 1; only this window's brightness changes,
            // not the system setting.
            if (brightness < 0.01) {
                brightness = 0.01f;
            } else if (brightness > 1f) {
                brightness = 1f;
            }
            windowParams.screenBrightness = brightness;
            ((Activity) context).getWindow().setAttributes(windowParams);
            // Scaled to 0–100 to match the indicator bar's maximum set in initCenterViews.
            int screenBrightness = (int) (brightness * 100);
            showGestureIndicator(R.drawable.vitamio_media_gesture_brightness, screenBrightness);

        } else if (gestureType == GestureType.Volume) {
            // The step grows with maxVolume: with a maximum of 15, a height of 1000 and 10 px up,
            // percent is 0.01 and the volume rises by 15 * 0.01 * 100 * 0.4 = 6 points.
            float percent = distanceY / getHeight();
            currentVolume = currentVolume + maxVolume * percent * 100 * 0.4f;
            if (currentVolume < 0) {
                currentVolume = 0;
            } else if (currentVolume > 100) {
                currentVolume = 100;
            }
            // The percentage is converted back to an index and truncated: 46 percent of 15 gives
            // 6.9, which becomes 6. Flag 0 shows no system volume UI.
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) (currentVolume * maxVolume / 100), 0);
            showGestureIndicator(R.drawable.vitamio_media_gesture_volume, (int) currentVolume);
        }
        return true;
    }

    /**
     * Reads the system brightness, usually 0–255; when the setting can't be read, the exception is
     * printed and 0 is returned.
     */
    public final int getScreenBrightness(Activity context) {
        ContentResolver contentResolver = context.getContentResolver();
        int defVal = 0;
        try {
            return Settings.System.getInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defVal;
    }

    /**
     * Used by brightness and volume drags: shows the percentage bar, hides the time text and sets
     * progress 0–100.
     */
    public final void showGestureIndicator(int dr, int volume) {
        gestureImage.setImageResource(dr);
        if (gestureSeekBar.getVisibility() != VISIBLE) {
            gestureSeekBar.setVisibility(View.VISIBLE);
        }
        if (gestureTextLayout.getVisibility() != GONE) {
            gestureTextLayout.setVisibility(GONE);
        }
        gestureSeekBar.setProgress(volume);
        gestureLayout.setVisibility(View.VISIBLE);

    }

    /**
     * Used by horizontal drags: shows the time text instead of the bar, converting milliseconds to
     * seconds for formatTime.
     */
    public final void showSeekIndicator(int drawId, long position) {
        if (player == null) return;
        gestureImage.setImageResource(drawId);
        if (gestureSeekBar.getVisibility() != GONE) {
            gestureSeekBar.setVisibility(GONE);
        }

        if (gestureTextLayout.getVisibility() != VISIBLE) {
            gestureTextLayout.setVisibility(VISIBLE);
        }
        gestureDurationText.setText(formatTime(duration / 1000));
        gestureCurPositionText.setText(formatTime(position / 1000));
        gestureLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Turns seconds into HH:MM:SS: 3725 gives 01:02:05. Hours are not capped, so 100 hours prints
     * as 100.
     */
    public final String formatTime(long l) {

        StringBuilder sb = new StringBuilder();
        sb.append(String.format("%02d", l / 3600)).append(":").append(String.format("%02d", (l % 3600) / 60)).append(":").append(String.format("%02d", l % 60));
        return sb.toString();
    }


    /**
     * initOrientationHelper is called only from init in this class, so a view attached again after
     * detaching gets no network callbacks.
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        releaseOrientationHelper();
    }

    /**
     * 注销网络状态监听
     */
    public final void releaseOrientationHelper() {
        // Unregister failures are printed and swallowed so detaching can't crash.
        try {
            if (null != orientationHelper) {
                orientationHelper.unregister();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true also consumes ACTION_DOWN, which keeps the following move and up events
        // coming to this view and the detector.
        if (gestureDetector != null) {
            AppLog.debug(getClass().getSimpleName(), "mGestureDetector onTouch");
            gestureDetector.onTouchEvent(event);
            // The end of any gesture resets the gesture type, commits a pending seek and schedules
            // the indicator to hide.
            if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                gestureType = GestureType.None;
                if (isSeeking) {
                    if (player != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The cast binds before the division, turning milliseconds into
                                // seconds: 125400 gives 125. The runnable reads mSeekStart when it
                                // runs, after isSeeking has already been cleared below.
                                progressSeekBar.setProgress((int) mSeekStart/1000);
                                player.seek((int) mSeekStart/1000);
                            }
                        });
                    }
                    isSeeking = false;
                }
                hideGestureLater();
                AppLog.debug(getClass().getSimpleName(), "mGestureDetector onCancel");
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * The toast has no extra click action, but a tap still closes it.
     */
    public void showToast(int resId, CharSequence msg, long durationMs) {
        showToastWithListener(resId, msg, durationMs, null);
    }

    /**
     * A resId of 0 hides the icon. A durationMs of 0 or less keeps the toast up until it is
     * tapped. Removing the pending HIDE_TOAST first gives the newest toast its full time.
     */
    public void showToastWithListener(int resId, CharSequence msg, long durationMs, final View.OnClickListener listener) {
        toastLayout.setVisibility(VISIBLE);
        if (resId == 0) {
            toastIcon.setVisibility(GONE);
        } else {
            toastIcon.setImageResource(resId);
            if (toastIcon.getVisibility() != VISIBLE) {
                toastIcon.setVisibility(VISIBLE);
            }
        }
        toastText.setText(msg);
        handler.removeMessages(HIDE_TOAST);
        if(durationMs > 0){
            handler.sendEmptyMessageDelayed(HIDE_TOAST, durationMs);
        }
        // A tap runs the caller's listener, if any, then cancels the timed hide and closes the
        // toast.
        toastLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
                handler.removeMessages(HIDE_TOAST);
                toastLayout.setVisibility(GONE);
            }
        });
    }

    /**
     * Chosen once per drag in onScroll and read by handleScroll for every step of that drag.
     */
    public enum GestureType {
        /**
         * 此滑动手势暂时还没判断过类型
         */
        None,
        /**
         * 调音量
         */
        Volume,
        /**
         * 调背光
         */
        Brightness,
        /**
         * 快进快退
         */
        SeekToForwardOrBackward
    }
    /**
     * A full-screen, transparent popup whose onClick sends the current share fields to WeChat as a
     * chat or a Moments post.
     */
    public class SharePopupWindow extends PopupWindow implements View.OnClickListener {
        /**
         * The four share fields are filled by setShareInfo and keep their old values when new info
         * is rejected.
         */
        public String shareUrl;
        public String shareTitle;
        public String shareDesc;
        /**
         * Parsed as an integer drawable resource id in shareToWeiXin, not used as a URL.
         */
        public String shareThumb;

        public SharePopupWindow(Context context) {
            super(context);
            // 获取LayoutInflater实例
            LayoutInflater mLayoutInflater = LayoutInflater.from(context);
            // 解析布局文件，返回相对应的View
            View contenView = mLayoutInflater.inflate(R.layout.vitamio_media_share_pop_layout, null);
            // 获取布局文件中的控件
            contenView.findViewById(R.id.vitamio_media_controller_share_qq).setOnClickListener(this);
            contenView.findViewById(R.id.vitamio_media_controller_share_qzone).setOnClickListener(this);
            contenView.findViewById(R.id.vitamio_media_controller_share_wx).setOnClickListener(this);
            contenView.findViewById(R.id.vitamio_media_controller_share_wxfriend_circle).setOnClickListener(this);

            setWidth(LayoutParams.MATCH_PARENT);
            setHeight(LayoutParams.MATCH_PARENT);

            setOutsideTouchable(true);
            setAnimationStyle(R.style.vitamio_share_popupwindow_anim);

            setFocusable(true);

            // The drawable is fully transparent, so nothing shows behind the content, and the
            // popup still has a background for outside-touch dismissal.
            ColorDrawable cd = new ColorDrawable(0x0000);
            setBackgroundDrawable(cd);
            setContentView(contenView);

            // 点击弹框内容区域时关闭弹框
            contenView.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    dismiss();
                }
            });
            setContentView(contenView);
        }

        /**
         * Creates a WeChat API object, registers it with BaseApiActivity.accessToken as the app id
         * and reports whether the WeChat app is installed.
         */
        public final boolean isWXappInstalledAndSupported() {
            IWXAPI msgApi = WXAPIFactory.createWXAPI(context, null);
            msgApi.registerApp(BaseApiActivity.accessToken);
            return msgApi.isWXAppInstalled();
        }

        /**
         * Treats the string as a local file path. The full bitmap becomes the image object, and a
         * 150 x 150 copy becomes the thumbnail before the full bitmap is recycled.
         */
        public final void setImageMessage(WXMediaMessage msg, String thumbImage) throws Exception {
            Bitmap imageBmp = null;
            try (FileInputStream fis = new FileInputStream(thumbImage)) {
                imageBmp = BitmapFactory.decodeStream(fis);
            } catch (IOException e) {
                e.printStackTrace();
            }
            WXImageObject imageObject = new WXImageObject(imageBmp);
            msg.mediaObject = imageObject;
            Bitmap thumbBmp = Bitmap.createScaledBitmap(imageBmp, 150, 150, true);
            imageBmp.recycle();
            msg.setThumbImage(thumbBmp);
        }

        /**
         * Needs at least three entries in the order url, title, description; otherwise it shows an
         * error toast and the old fields stay.
         */
        public void setShareInfo(String[] shareInfo) {
            if (shareInfo == null || shareInfo.length < 3) {
                Toast.makeText(context, "错误的分享格式", Toast.LENGTH_SHORT).show();
                return;
            }

            shareUrl = shareInfo[0];
            shareTitle = shareInfo[1];
            shareDesc = shareInfo[2];
            if (shareInfo.length > 3) {
                shareThumb = shareInfo[3];
            }
        }

        /**
         * Any exception from the share, such as a thumbnail string that isn't a number, is caught
         * and shown as a share-failed toast.
         */
        @Override
        public void onClick(View v) {
            try {
                switch (v.getId()) {
                    case R.id.vitamio_media_controller_share_wx:
                        shareToWeiXin(SendMessageToWX.Req.WXSceneSession, shareUrl, shareTitle, shareDesc,
                                shareThumb);
                        break;
                    case R.id.vitamio_media_controller_share_wxfriend_circle:
                        shareToWeiXin(SendMessageToWX.Req.WXSceneTimeline, shareUrl, shareTitle, shareDesc,
                                shareThumb);
                        break;
                }
            } catch (Exception e) {
                Toast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }

        /**
         * Needs a BaseApiActivity context for the missing-app message. With both title and
         * description empty, shareUrl is sent as a local image file; otherwise it is sent as a web
         * page link.
         */
        public void shareToWeiXin(int flag, String shareUrl, String title, String description, String thumb)
                throws Exception {
            // 检查微信是否安装
            if (!isWXappInstalledAndSupported()) {
                ((BaseApiActivity) context).showErrorMessage("安装微信客户端方可分享");
                return;
            }
            WXMediaMessage msg = null;

            // 标题和描述都为空时分享图片
            if (TextUtils.isEmpty(title) && TextUtils.isEmpty(description)) {
                // Image-only shares get their thumbnail in setImageMessage, from the same file.
                msg = new WXMediaMessage();
                setImageMessage(msg, shareUrl);
            } else {
                // 初始化一个WXWebpageObject对象
                WXWebpageObject pageObject = new WXWebpageObject();
                pageObject.webpageUrl = shareUrl;
                // 用WXWebpageObject对象初始化一个WXMediaMessage对象
                msg = new WXMediaMessage(pageObject);
                // An empty thumbnail string falls back to the app's applog mipmap; any other value
                // must parse as a resource id.
                if (TextUtils.isEmpty(thumb)) {
                    Bitmap thumbBmp = BitmapFactory.decodeResource(context.getResources(),
                            R.mipmap.applog);
                    msg.setThumbImage(thumbBmp);// 设置缩略图
                    thumbBmp.recycle();
                } else {
                    Bitmap thumbBmp = BitmapFactory.decodeResource(context.getResources(),
                            Integer.parseInt(thumb));
                    msg.setThumbImage(thumbBmp);// 设置缩略图
                    thumbBmp.recycle();
                }
            }

            // 设置消息标题,描述
            msg.title = title;
            msg.description = description;
            // 构造一个Req
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The current time in milliseconds gives each request its own transaction string.
            req.transaction = String.valueOf(System.currentTimeMillis());
            // transaction字段用于唯一标识一个请求.
            req.message = msg;
            // Callers pass WXSceneSession or WXSceneTimeline; a flag equal to 0 maps to a chat
            // share, and any other value maps to Moments.
            req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
            // 调用API接口发送消息到微信
            BaseApiActivity.wxApi.sendReq(req);
        }

    }


}
