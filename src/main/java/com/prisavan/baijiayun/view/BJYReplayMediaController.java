/*
 * Overlays playback controls on a replay video player and turns touches into player,
 * screen-brightness and volume changes. onTouchEvent feeds every touch to a GestureDetector.
 * Single taps show or hide the bars, and double taps alternately pause and resume a hosting
 * BJYReplayChatRoomActivity. Drags choose seek, brightness or volume once per gesture, and a seek
 * reaches the player only when the finger lifts. The shared flags isFullscreen, isLocked and
 * isPortraitMode decide which bars every show and hide method uses; show2 re-applies them and
 * schedules hideHandler to fade the bars out. The host must pass an Activity context and supply
 * setPlayer, setParentLayout and duration before seeks and full-screen switches take effect, while
 * onNetworkChanged, a speed popup and a WeChat share popup act on the same player and views.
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatSeekBar;

import cn.talnono.R;

import com.baijiayun.download.constant.DownloadType;
import com.baijiayun.videoplayer.IBJYVideoPlayer;
import com.prisavan.activities.BaseApiActivity;
import com.prisavan.baijiayun.activity.BJYReplayChatRoomActivity;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.FileInputStream;
import java.io.IOException;

import app.download.DownloadHelper;
import app.network.NetworkChangeReceiver;
import app.ui.CustomToast;
import app.util.ScreenUtils;

// Playback controller layout for Baijiayun replay
public class BJYReplayMediaController extends FrameLayout implements View.OnClickListener, NetworkChangeReceiver.NetworkListener {
	/**
	 * Set through setPlayer; while it is null, most player actions here (seek drags, speed
	 * changes, replay, network pauses) are skipped.
	 */
	public IBJYVideoPlayer player;
	public Context context;
	/**
	 * Filled by the constructor's cast of its context, so the view can only be built with an
	 * Activity context; also used to reach BJYReplayChatRoomActivity members.
	 */
	public Activity activity;

	/**
	 * Message codes for hideHandler: FADE_OUT hides the bars and any open speed popup, HIDE_TOAST
	 * hides the toast layout.
	 */
	private static final int FADE_OUT = 1;
	private static final int HIDE_TOAST = 4;

	public int currentState = 0;
	/**
	 * Set by show2 and cleared only by hideController; toggleLock hides bars without clearing it,
	 * so a later single tap may call hideController on already hidden bars.
	 */
	public boolean isControllerShowing = false;
	public boolean isFullscreen = false;

	/**
	 * While true, onNetworkChanged ignores every event and setLocal hides the share and download
	 * buttons.
	 */
	public boolean isLocalPlayback = true;
	/**
	 * Set by network type 0 and cleared by type 1 or by tapping the flow overlay.
	 */
	public boolean isPausedByNetwork;
	/**
	 * Set true on network type 1 and false on type 0, then passed to
	 * DownloadListener2.onDownloadClick.
	 */
	public boolean isNetworkCellular;
	/**
	 * While locked in full screen only the lock button is shown, and seek drags and double taps
	 * are ignored; brightness and volume drags still work.
	 */
	public boolean isLocked;
	/**
	 * True from the first seek drag event until finger up or cancel, when onTouchEvent commits
	 * seekPosition to the player.
	 */
	public boolean isSeeking;
	public boolean isPortraitMode = true;
	public boolean isFromRecordingAct = true;

	public int unusedCounter = 0;
	public int defaultSeekStep = 20;
	/**
	 * Height taken from parentLayout's layout params in setParentLayout and restored by
	 * applyFullscreen when leaving full screen.
	 */
	public int parentLayoutHeight;
	public int maxVolume;

	/**
	 * Total length in milliseconds, set by the host; seek drags scale against it and do nothing
	 * while it is zero or negative.
	 */
	public long duration;
	/**
	 * Target position in milliseconds of the drag in progress; seekProgress keeps the same value
	 * after the gesture ends so the next drag starts from it.
	 */
	public long seekPosition;
	public long seekProgress;
	/**
	 * Time of the last accepted click in onClick, used to drop clicks that arrive within 3000 ms
	 * of it.
	 */
	public long lastClickTime = 0;

	/**
	 * Music stream volume as a percentage from 0 to 100, not a stream index; handleScroll converts
	 * it back using maxVolume.
	 */
	public float currentVolume;

	public String title;
	/**
	 * Passed to DownloadHelper.isCached each time show2 runs.
	 */
	public String vodId;
	// 播放完成后显示的提示文字
	public CharSequence replayTipText = "当前视频已播放完成";

	public SharePopup sharePopup;
	public DownloadListener2 downloadListener;
	public NetworkChangeListener networkChangeListener;
	public LockChangeListener lockChangeListener;
	public PPTAndVideoListener pptAndVideoListener;
	public ScaleChangeListener scaleChangeListener;
	public ShareListener shareListener;

	/**
	 * The activity window's attributes; brightness drags change screenBrightness here and write it
	 * back with setAttributes.
	 */
	public WindowManager.LayoutParams windowParams;
	public AudioManager audioManager;
	/**
	 * Kind of drag in progress, fixed by the first scroll event of a gesture and reset to None on
	 * finger up or cancel.
	 */
	public AudioMode gestureType = AudioMode.None;
	/**
	 * Receives network events for this controller; created in initOrientationSensor and
	 * unregistered when the view is detached.
	 */
	public NetworkChangeReceiver orientationSensor;
	public GestureDetector gestureDetector;

	public View parentLayout;
	public View topLayout;
	public View bottomLayout;
	public View screenRightLayout;
	public View fullScreenRightLayout;
	public View gestureLayout;
	public View gestureTextLayout;
	public View toastLayout;
	public View flowLayout;

	public AppCompatSeekBar progressSeekBar;
	public AppCompatSeekBar gestureSeekBar;
	public RelativeLayout nextLayout;

	public TextView totalTimeView;
	public TextView currentTimeView;
	public TextView titleView;
	public TextView toastText;
	public TextView screenCutText;
	public TextView fullScreenCutText;
	public TextView seedScreenCutText;
	public TextView seedCutText;
	public TextView gestureCurPositionText;
	public TextView gestureDurationText;
	public TextView replayTextView;
	public TextView flowText;
	// 播放完成后显示的说明信息
	public TextView replayTipsTextView;

	public View backButton;
	public View shareButton;

	public ImageView fullscreenButton;
	public ImageView pauseResumeButton;
	public ImageView gestureImage;
	public ImageView toastIcon;
	public ImageView lockButton;
	public ImageView downloadButton;

	public LinearLayout playCompleteLayout;

	/* play speed popup view */
	public RelativeLayout anchorLayout;
	public RelativeLayout videoControllerLayout;
	public SpeedPopup speedPopup;

	// Hides the controller and the toast after a delay
	public Handler hideHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// Besides the bars, a speed popup still open when the fade timer fires is
				// dismissed too.
				case FADE_OUT:
					hideController();
					if (null != speedPopup && speedPopup.isShowing()) {
						speedPopup.dismiss();
					}
					break;
				case HIDE_TOAST:
					// Checks visibility first so an already hidden toast is left untouched.
					if (toastLayout.getVisibility() != View.GONE)
						toastLayout.setVisibility(View.GONE);
					break;
			}
		}
	};

	/**
	 * The context is cast to Activity here and again in init, so inflating this view with any
	 * other context throws.
	 */
	public BJYReplayMediaController(Context context, AttributeSet attrs) {
		super(context, attrs);
		activity = (Activity) context;
		init(context);
	}

	/**
	 * Inflates the layout into this FrameLayout, reads the window and audio state that drags later
	 * adjust, and only then looks up the child views.
	 */
	public final void init(Context context) {
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(
					R.layout.bjy_replay_media_controller, this);
		anchorLayout = (RelativeLayout) findViewById(R.id.res1);
		videoControllerLayout = (RelativeLayout) view.findViewById(R.id.video_controller_rl);

		gestureDetector = new GestureDetector(context, new GestureListener());
		windowParams = ((Activity) this.context).getWindow().getAttributes();
		// The system brightness setting ranges from 0 to 255 and the window value from 0 to 1, so
		// a setting of 128 starts the window at about 0.50; a failed read gives 0.
		windowParams.screenBrightness = getScreenBrightness((Activity) this.context) / 255.0f;
		audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
		maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// Converts the stream index to a percentage, e.g. index 7 of a maximum 15 gives about
		// 46.7.
		currentVolume = (float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / maxVolume * 100;

		initOrientationSensor();
		initAllViews(view);
	}

	/**
	 * Returns the raw system brightness setting (0–255), or 0 when reading it throws.
	 */
	public final int getScreenBrightness(Activity activity) {
		int brightnessValue = 0;
		ContentResolver contentResolver = activity.getContentResolver();
		try {
			brightnessValue = Settings.System.getInt(contentResolver,
					Settings.System.SCREEN_BRIGHTNESS);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return brightnessValue;
	}

	/**
	 * Listener binding comes last because it needs views from every earlier init step.
	 */
	public final void initAllViews(View view) {
		initScreenCutViews(view);
		initGestureViews(view);
		initTopViews(view);
		initBottomViews(view);
		initReplayViews(view);
		bindClickListeners();
	}

	public final void initTopViews(View view) {
		topLayout = view.findViewById(R.id.toplayout);

		titleView = (TextView) view.findViewById(R.id.baijiayun_video_title);
		backButton = view.findViewById(R.id.baijiayun_video_back);
		shareButton = view.findViewById(R.id.baijiayun_video_share);
		downloadButton = (ImageView) view.findViewById(R.id.baijiayun_video_download);
	}

	public final void initBottomViews(View view) {
		bottomLayout = view.findViewById(R.id.bottomlayout);
		fullscreenButton = (ImageView) view.findViewById(R.id.baijiayun_media_controller_fullscreen);
		progressSeekBar = (AppCompatSeekBar) view.findViewById(R.id.seekbarpalyviedo);
		progressSeekBar.setProgress(0);
		pauseResumeButton = (ImageView) view.findViewById(R.id.pauseresumeplay);
		currentTimeView = (TextView) view.findViewById(R.id.palynowtime);
		totalTimeView = (TextView) view.findViewById(R.id.palyalltime);
	}

	public final void initReplayViews(View view) {
		playCompleteLayout = (LinearLayout) view.findViewById(R.id.play_complete_replay);
		replayTextView = (TextView) view.findViewById(R.id.bjy_video_replay_tv);
		replayTipsTextView = (TextView) view.findViewById(R.id.bjy_video_replay_tips_tv);
	}

	public final void initGestureViews(View view) {
		flowLayout = view.findViewById(R.id.vitamio_media_controller_flow_layout);
		flowText = (TextView) view.findViewById(R.id.vitamio_media_controller_flow_text);

		gestureLayout = view.findViewById(R.id.vitamio_media_controller_gesture_layout);
		gestureCurPositionText = (TextView) view.findViewById(R.id.vitamio_media_controller_gesture_text_curposition);
		gestureTextLayout = view.findViewById(R.id.vitamio_media_controller_gesture_text);
		gestureDurationText = (TextView) view.findViewById(R.id.vitamio_media_controller_gesture_text_duration);
		gestureSeekBar = (AppCompatSeekBar) view.findViewById(R.id.vitamio_media_controller_gesture_seek);
		lockButton = (ImageView) view.findViewById(R.id.vitamio_media_controller_lock);
		// nextLayout is bound here rather than in bindClickListeners; its click seeks to the
		// start.
		nextLayout = view.findViewById(R.id.next0);
		nextLayout.setOnClickListener(this);
		toastLayout = view.findViewById(R.id.vitamio_media_controller_toast_layout);
		toastIcon = (ImageView) view.findViewById(R.id.vitamio_media_controller_toast_icon);
		toastText = (TextView) view.findViewById(R.id.vitamio_media_controller_toast_text);

		// Display-only bar for brightness and volume, showing a percentage from 0 to 100.
		gestureSeekBar.setEnabled(false);
		gestureSeekBar.setMax(100);
		gestureImage = (ImageView) view.findViewById(R.id.vitamio_media_controller_gesture_image);
	}

	public final void initScreenCutViews(View view) {
		screenRightLayout = view.findViewById(R.id.screen_right_layout);
		screenCutText = (TextView) view.findViewById(R.id.screen_cut_text);
		fullScreenRightLayout = view.findViewById(R.id.fuul_screen_right_layout);
		fullScreenCutText = (TextView) view.findViewById(R.id.fuul_screen_cut_text);
		seedCutText = (TextView) view.findViewById(R.id.seed_cut_text);
		seedScreenCutText = (TextView) view.findViewById(R.id.seed_screen_cut_text);
	}

	public final void bindClickListeners() {
		backButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);
		fullscreenButton.setOnClickListener(this);
		screenCutText.setOnClickListener(this);
		fullScreenCutText.setOnClickListener(this);
		seedScreenCutText.setOnClickListener(this);
		seedCutText.setOnClickListener(this);
		downloadButton.setOnClickListener(this);
		lockButton.setOnClickListener(this);
		replayTextView.setOnClickListener(this);
	}

	/**
	 * Any exception from creating the receiver is printed and leaves the field null, which
	 * releaseOrientationSensor tolerates.
	 */
	public final void initOrientationSensor() {
		try {
			orientationSensor = new NetworkChangeReceiver(context, this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Picks a slide-in animation from the top or bottom edge with an accelerating curve.
	 */
	public final Animation getInAnimation(Context context, boolean slideFromTop) {
		Animation animation = slideFromTop
				? AnimationUtils.loadAnimation(context, R.anim.vitamio_media_in_from_top)
				: AnimationUtils.loadAnimation(context, R.anim.vitamio_media_in_from_bottom);
		animation.setInterpolator(new AccelerateInterpolator());
		// Setting the start time to now makes the animation run as soon as it is attached with
		// setAnimation.
		animation.setStartTime(SystemClock.uptimeMillis());
		return animation;
	}

	public final Animation getOutAnimation(Context context, boolean slideToTop) {
		Animation animation = slideToTop
				? AnimationUtils.loadAnimation(context, R.anim.vitamio_media_out_to_top)
				: AnimationUtils.loadAnimation(context, R.anim.vitamio_media_out_to_bottom);
		animation.setInterpolator(new AccelerateInterpolator());
		animation.setStartTime(SystemClock.uptimeMillis());
		return animation;
	}

	/**
	 * 更新全屏状态
	 * @param isFullscreen 是否全屏
	 */
	public void onFullscreenChanged(boolean isFullscreen) {
		this.isFullscreen = isFullscreen;

		// 更新UI状态
		updateFullscreenIcon();
		updateTopLayout();
		updateScreenRightLayout();
		updateBottomLayout();
		updateLockButton();

		// 显示控制栏
		show2(3000);
	}

	/**
	 * 更新全屏图标
	 */
	public final void updateFullscreenIcon() {
		fullscreenButton.setImageResource(
			isFullscreen ? R.drawable.vitamio_media_zoom_in : R.drawable.vitamio_media_fullscreen);
	}

	/**
	 * 更新锁定按钮状态
	 */
	public final void updateLockButton() {
		lockButton.setImageResource(
			isLocked ? R.drawable.vitamio_media_lock : R.drawable.vitamio_media_unlock);

		// The lock button is shown only in full screen and hidden otherwise.
		lockButton.setVisibility(isFullscreen ? VISIBLE : GONE);
		Animation anim = isFullscreen ?
			AnimationUtils.makeInAnimation(context, true) :
			AnimationUtils.makeOutAnimation(context, false);
		lockButton.setAnimation(anim);
	}

	/**
	 * 更新顶部布局状态
	 */
	public final void updateTopLayout() {
		// Visible only in full screen while unlocked; otherwise hidden until show2 brings it back
		// for the windowed layout.
		if (isFullscreen && !isLocked) {
			topLayout.setVisibility(VISIBLE);
		} else if (topLayout.getVisibility() != GONE) {
			topLayout.setVisibility(GONE);
		}

		Animation anim = isFullscreen ?
			getInAnimation(context, true) :
			getOutAnimation(context, true);
		topLayout.setAnimation(anim);
	}

	/**
	 * 更新右侧布局状态
	 */
	public final void updateScreenRightLayout() {
		// Acts only when the full-screen right layout is not visible and full screen is on; in
		// every other case its visibility is left for updateControllerVisibility.
		if (fullScreenRightLayout.getVisibility() != VISIBLE && isFullscreen && !isLocked) {
			fullScreenRightLayout.setVisibility(VISIBLE);
		} else if (fullScreenRightLayout.getVisibility() != VISIBLE && isFullscreen && isLocked) {
			fullScreenRightLayout.setVisibility(GONE);
		}

		Animation anim = isFullscreen ?
			getInAnimation(context, true) :
			getOutAnimation(context, true);
		fullScreenRightLayout.setAnimation(anim);
	}

	/**
	 * 更新底部布局状态
	 */
	public final void updateBottomLayout() {
		// Hidden when locked in full screen and shown in every other case; the visibility checks
		// avoid needless setVisibility calls.
		if (isFullscreen && isLocked && bottomLayout.getVisibility() != GONE) {
			bottomLayout.setVisibility(GONE);
		} else if (isFullscreen && !isLocked && bottomLayout.getVisibility() != VISIBLE) {
			bottomLayout.setVisibility(VISIBLE);
		} else if (!isFullscreen && bottomLayout.getVisibility() != VISIBLE) {
			bottomLayout.setVisibility(VISIBLE);
		}

		Animation anim = isFullscreen ?
			getInAnimation(context, false) :
			getOutAnimation(context, false);
		bottomLayout.setAnimation(anim);
	}

	public boolean isFullscreen() {
		return isFullscreen;
	}

	/**
	 * Flips isLocked, tells the listener first, then updates the icon and shows a 1.5 s toast.
	 */
	public final void toggleLock() {
		isLocked = !isLocked;

		if (null != lockChangeListener)
			lockChangeListener.onLockChanged(isLocked);

		lockButton.setImageResource(
			isLocked ? R.drawable.vitamio_media_lock : R.drawable.vitamio_media_unlock);

		showToast(isLocked ? R.drawable.vitamio_media_lock_toast : R.drawable.vitamio_media_unlock_toast,
			"屏幕已" + (isLocked ? "锁定" : "解锁"), 1500);

		// Locking hides the top, bottom and full-screen right bars but leaves the lock button
		// visible so the user can unlock.
		if (isLocked) {

			if (topLayout.getVisibility() != GONE) {
				topLayout.setVisibility(GONE);
				topLayout.setAnimation(getOutAnimation(context, true));
			}
			if (bottomLayout.getVisibility() != GONE) {
				bottomLayout.setVisibility(GONE);
				bottomLayout.setAnimation(getOutAnimation(context, false));
			}
			if (isFullscreen && fullScreenRightLayout.getVisibility() != GONE) {
				fullScreenRightLayout.setVisibility(GONE);
				fullScreenRightLayout.setAnimation(getOutAnimation(context, false));
			}
		} else {
			// Unlocking shows the bars again with a fresh three-second fade timer.
			show2(3000);
		}
	}

	/**
	 * Hides every bar, including the lock button, animating only those that were visible.
	 */
	public final void hideAllViews() {
		if (topLayout.getVisibility() == View.VISIBLE) {
			topLayout.setVisibility(View.GONE);
			topLayout.setAnimation(getOutAnimation(context, true));
		}
		if (fullScreenRightLayout.getVisibility() == View.VISIBLE) {
			fullScreenRightLayout.setVisibility(View.GONE);
			fullScreenRightLayout.setAnimation(getOutAnimation(context, true));
		}
		if (screenRightLayout.getVisibility() == View.VISIBLE) {
			screenRightLayout.setVisibility(View.GONE);
			screenRightLayout.setAnimation(getOutAnimation(context, true));
		}
		if (bottomLayout.getVisibility() == View.VISIBLE) {
			bottomLayout.setVisibility(View.GONE);
			bottomLayout.setAnimation(getOutAnimation(context, false));
		}
		if (lockButton.getVisibility() == View.VISIBLE) {
			lockButton.setVisibility(View.GONE);
			lockButton.setAnimation(AnimationUtils.makeOutAnimation(context, false));
		}
	}

	/**
	 * Refreshes the tip text each time, so a value set through setReplayTipTxt appears on the next
	 * call.
	 */
	public void showPlayComplete(int visibility) {
		playCompleteLayout.setVisibility(visibility);
		replayTipsTextView.setText(replayTipText);
	}

	public void showFlowLayout() {
		if (flowLayout.getVisibility() != View.VISIBLE) {
			flowLayout.setVisibility(View.VISIBLE);
		}
	}

	public void hideFlowLayout() {
		if (flowLayout.getVisibility() != View.GONE) {
			flowLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Waits 10 ms before hiding so the final drag update is drawn first; nothing is posted when
	 * the layout is already hidden.
	 */
	public final void hideGestureLayoutDelayed() {
		if (gestureLayout.getVisibility() != View.GONE)
			gestureLayout.postDelayed(new Runnable() {
				@Override
				public void run() {
					gestureLayout.setVisibility(View.GONE);
				}
			}, 10);
	}

	public void toggleFullscreen() {
		if (isFullscreen) {
			setFullscreen(false);
		} else {
			setFullscreen(true);
		}
	}

	/**
	 * Flips the video/PPT flag and reports it with the current full-screen state.
	 */
	public void toggleScreenCut() {
		if (isPortraitMode) {
			isPortraitMode = false;
		} else {
			isPortraitMode = true;
		}
		if (null != pptAndVideoListener) {
			pptAndVideoListener.onPPTAndVideoSwitch(isPortraitMode, isFullscreen);
		}
	}

	/**
	 * Handles codes -1, 0 and 1 from NetworkChangeReceiver; other codes fall through with no
	 * effect.
	 */
	@Override
	public void onNetworkChanged(int networkType) {
		if (isLocalPlayback)
			return;

		switch (networkType) {
			// Pauses and shows a short toast only when a player is set; the listener is not called
			// here.
			case -1:
				if (player != null) {
					player.pause();

					CustomToast.makeToast(context, "网络已断开，请检查网络~", Toast.LENGTH_SHORT).show();
				}
				break;
			// Clears the network pause and hides the flow overlay, but does not resume the player.
			case 1:
				isNetworkCellular = true;
				if (player != null)
					hideFlowLayout();

				isPausedByNetwork = false;
				if (null != networkChangeListener)
					networkChangeListener.onNetworkChange(true);
				break;
			case 0:
				isNetworkCellular = false;
				if (player != null) {
					// The resume listener is replaced on every type-0 event, so it always acts on
					// the current player.
					flowText.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							isPausedByNetwork = false;
							player.play();
							hideFlowLayout();
						}
					});
					showFlowLayout();

				}
				// The overlay appears before the pause, and the listener is then told the network
				// is unavailable.
				isPausedByNetwork = true;
				if (player != null) {
					player.pause();
				}
				if (null != networkChangeListener)
					networkChangeListener.onNetworkChange(false);
				break;
		}
	}

	// ###################### 必要的定义 ###################### //

	public enum AudioMode {
		/**
		 * None until the first scroll of a gesture picks one of the other three kinds.
		 */
		None,
		Volume,
		Brightness,
		SeekToForwardOrBackward
	}

	// 分享界面
	public class SharePopup extends PopupWindow implements OnClickListener {
		/**
		 * Filled by setShareInfo and read when a share target is tapped.
		 */
		public String shareUrl;
		public String shareTitle;
		public String shareDescription;
		public String shareThumb;

		/**
		 * Builds a full-size, focusable popup whose share targets route clicks to onClick below.
		 */
		public SharePopup(Context context) {
			super(context);
			View view = LayoutInflater.from(context).inflate(
				R.layout.vitamio_media_share_pop_layout, null);

			view.findViewById(R.id.vitamio_media_controller_share_qq)
					.setOnClickListener(this);
			view.findViewById(R.id.vitamio_media_controller_share_qzone)
					.setOnClickListener(this);
			view.findViewById(R.id.vitamio_media_controller_share_wx)
					.setOnClickListener(this);
			view.findViewById(
					R.id.vitamio_media_controller_share_wxfriend_circle)
					.setOnClickListener(this);

			this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
			this.setOutsideTouchable(true);

			// 设置动画
			this.setAnimationStyle(R.style.vitamio_share_popupwindow_anim);
			this.setFocusable(true);
			// A transparent background lets the content layout define the look.
			this.setBackgroundDrawable(new ColorDrawable(0));
			this.setContentView(view);
			// A tap on the content view outside any share target closes the popup.
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
			this.setContentView(view);
		}

		/**
		 * Needs at least three entries: page URL, title and description. A null or shorter array
		 * shows a toast and keeps the earlier values.
		 */
		public void setShareInfo(String[] info) {
			if (null == info || info.length < 3) {
				Toast.makeText(context, "错误的分享格式", Toast.LENGTH_SHORT).show();
				return;
			}
			shareUrl = info[0];
			shareTitle = info[1];
			shareDescription = info[2];
			// A thumbnail is read from index 4, and only when the array has five or more entries.
			if (info.length > 4)
				shareThumb = info[4];
		}

		@Override
		public void onClick(View v) {
			try {

				switch (v.getId()) {
					// 微信
					case R.id.vitamio_media_controller_share_wx:
						shareToWeChat(0, shareUrl, shareTitle, shareDescription,
							shareThumb);
						break;
					// 朋友圈
					case R.id.vitamio_media_controller_share_wxfriend_circle:
						shareToWeChat(1, shareUrl, shareTitle, shareDescription,
							shareThumb);
						break;
				}
			} catch (Exception e) {
				Toast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
		}

		/**
		 * Stops with an error message on the hosting BaseApiActivity when WeChat is missing, then
		 * sends through BaseApiActivity.wxApi.
		 */
		public void shareToWeChat(int type, String url, String title,
								  String desc, String thumb) throws Exception {
			if (!isWeChatInstalled()) {
				((BaseApiActivity) context).showErrorMessage("安装微信客户端方可分享");
				return;
			}
			WXMediaMessage msg;
			// A title or description (either one) makes a web-page share; when both are empty the
			// url is read as a local image file path instead.
			if (!(TextUtils.isEmpty(title) && TextUtils.isEmpty(desc))) {
				WXWebpageObject webpage = new WXWebpageObject();
				webpage.webpageUrl = url;
				msg = new WXMediaMessage(webpage);
				if (TextUtils.isEmpty(thumb)) {
					Bitmap logoBitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.applog);
					Bitmap compressBitmap = toWhiteBackground(logoBitmap);
					msg.setThumbImage(compressBitmap);
					compressBitmap.recycle();
				} else {
					// A non-empty thumb is parsed as a drawable resource id, so non-numeric text
					// throws and reaches onClick's catch.
					Bitmap thumbBitmap = BitmapFactory.decodeResource(context.getResources(), Integer.parseInt(thumb));
					Bitmap logoBitmap = toWhiteBackground(thumbBitmap);
					msg.setThumbImage(logoBitmap);
					logoBitmap.recycle();
				}
			} else {
				msg = new WXMediaMessage();
				setImageThumb(msg, url);
			}
			msg.title = title;
			msg.description = desc;
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			// The current time in milliseconds serves as the request's transaction string.
			req.transaction = String.valueOf(System.currentTimeMillis());
			req.message = msg;
			req.scene = type == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
			BaseApiActivity.wxApi.sendReq(req);
		}

		/**
		 * 将Bitmap背景由透明设置为白色
		 *
		 * @param bitmap 原始Bitmap图像
		 * @return 处理后的Bitmap图像（如果输入为null，则返回null）
		 */
		public Bitmap toWhiteBackground(Bitmap bitmap) {
			if (bitmap == null) return null;
			final int width = bitmap.getWidth();
			final int height = bitmap.getHeight();

			// Pixels are stored row by row, so pixel (x, y) sits at index y * width + x, the order
			// createBitmap reads with a stride equal to the width.
			int[] pixels = new int[width * height];
			int index = 0;

			// 遍历每个像素点进行混合处理
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					final int originalColor = bitmap.getPixel(x, y);
					pixels[index++] = blendWithWhite(originalColor);
				}
			}

			// 创建新位图并应用修改后的像素数据
			return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
		}

		/**
		 * 使用Alpha通道与白色进行混合
		 *
		 * @param color 原始颜色值(ARGB格式)
		 * @return 与白色混合后的颜色值
		 */
		public final int blendWithWhite(int color) {
			final int alpha = Color.alpha(color);
			final int red   = Color.red(color);
			final int green = Color.green(color);
			final int blue  = Color.blue(color);

			// 计算各通道混合后的颜色值
			final int blendedRed   = blendChannel(red,   alpha);
			final int blendedGreen = blendChannel(green, alpha);
			final int blendedBlue  = blendChannel(blue,  alpha);

			// Color.rgb gives full opacity, so the returned pixel is always opaque.
			return Color.rgb(blendedRed, blendedGreen, blendedBlue);
		}

		/**
		 * 单通道颜色混合计算
		 */
		public final int blendChannel(int channel, int alpha) {
			// Computes channel * alpha / 255 + (255 − alpha) with integer division, capped at 255;
			// e.g. channel 200 at alpha 128 gives 100 + 127 = 227, alpha 0 gives white and alpha
			// 255 keeps the channel.
			return (channel * alpha / 0xFF + 0xFF - alpha) <= 0xFF ?
					(channel * alpha / 0xFF + 0xFF - alpha) :
					0xFF;
		}

		public final boolean isWeChatInstalled() {
			// Creates and registers a new API object on every call, then asks it whether WeChat is
			// installed.
			IWXAPI api = WXAPIFactory.createWXAPI(context, null);
			api.registerApp(BaseApiActivity.appId);
			return api.isWXAppInstalled();
		}

		public final void setImageThumb(WXMediaMessage msg, String path)
				throws Exception {
			Bitmap b = null;
			// A failed read is printed and leaves b null; an exception from the later calls then
			// reaches onClick's catch.
			try (FileInputStream fis = new FileInputStream(path)) {
				b = BitmapFactory.decodeStream(fis);
			} catch (IOException e) {
				e.printStackTrace();
			}
			msg.mediaObject = new WXImageObject(b);
			// Scales to 150 × 150 regardless of the image's aspect ratio.
			Bitmap thumb = Bitmap.createScaledBitmap(b, 150, 150, true);
			msg.setThumbImage(thumb);
			b.recycle();
		}
	}

	// ScaleChange callback
	public static interface ScaleChangeListener {
		/**
		 * Called by applyFullscreen after the window changes, with the new full-screen flag and
		 * isPortraitMode.
		 */
		public void onScaleChanged(boolean isFullscreen, boolean isPortrait);
	}

	// Video/PPT toggle callback
	public static interface PPTAndVideoListener {
		/**
		 * Called by the screen-cut buttons and toggleScreenCut after isPortraitMode flips.
		 */
		public void onPPTAndVideoSwitch(boolean isPortrait, boolean isFullscreen);
	}

	// Download button callback
	public static interface DownloadListener2 {
		/**
		 * Called when the download button is tapped, with the last value of isNetworkCellular.
		 */
		public void onDownloadClick(boolean isNetworkCellular);
	}

	// Network change callback
	public static interface NetworkChangeListener {
		/**
		 * Receives true for network type 1 and false for type 0; type -1 does not call it.
		 */
		public void onNetworkChange(boolean isNetworkAvailable);
	}

	// Lock control callback
	public static interface LockChangeListener {
		/**
		 * Called by toggleLock with the new state before the view changes.
		 */
		public void onLockChanged(boolean isLocked);
	}

	// Share info callback
	public static interface ShareListener {
		/**
		 * Returns the array that setShareInfo reads: URL, title and description, plus an optional
		 * thumbnail resource id at index 4.
		 */
		public String[] getShareInfo2();
	}

	// 播放倍速选择滑动显示视图
	public class SpeedPopup extends PopupWindow implements OnClickListener
	{
		/**
		 * The height is copied from anchorLayout when the popup is built, so it is 0 if the anchor
		 * has not been laid out yet.
		 */
		public SpeedPopup(Context context)
		{
			super(context);
			View view = LayoutInflater.from(context).inflate(R.layout.bjy_media_speed_pop_layout, null);
			this.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
			this.setHeight(anchorLayout.getHeight());
			this.setBackgroundDrawable(context.getResources().getDrawable(R.color.SpeedPopWin_bg));
			this.setFocusable(true);
			this.setAnimationStyle(R.style.speed_pop_animation);
			this.setOutsideTouchable(true);
			this.setContentView(view);
			bindSpeedOptions(view);
		}

		public final void bindSpeedOptions(View view)
		{
			view.findViewById(R.id.zhanshi_0_5).setOnClickListener(this);
			view.findViewById(R.id.zhanshi_0_75).setOnClickListener(this);
			view.findViewById(R.id.zhanshi_1_0).setOnClickListener(this);
			view.findViewById(R.id.zhanshi_1_25).setOnClickListener(this);
			view.findViewById(R.id.zhanshi_1_50).setOnClickListener(this);
			view.findViewById(R.id.zhanshi_1_75).setOnClickListener(this);
			view.findViewById(R.id.zhanshi_2_0).setOnClickListener(this);
		}

		@Override
		public void onClick(View v)
		{
			// Without a player, choosing a speed neither changes a label nor closes the popup.
			if (null == player) {
				return;
			}

			// An unknown id keeps the labels as they are but still applies the 1.0 rate.
			float playRate = 1.0f;
			switch (v.getId()) {
				case R.id.zhanshi_0_5:
					seedCutText.setText("0.5X");
					seedScreenCutText.setText("0.5X");
					playRate = 0.5f;
					break;
				case R.id.zhanshi_0_75:
					seedCutText.setText("0.75X");
					seedScreenCutText.setText("0.75X");
					playRate = 0.75f;
					break;
				case R.id.zhanshi_1_0:
					seedCutText.setText("1.0X");
					seedScreenCutText.setText("1.0X");
					playRate = 1.0f;
					break;
				case R.id.zhanshi_1_25:
					seedCutText.setText("1.25X");
					seedScreenCutText.setText("1.25X");
					playRate = 1.25f;
					break;
				case R.id.zhanshi_1_50:
					seedCutText.setText("1.50X");
					seedScreenCutText.setText("1.50X");
					playRate = 1.5f;
					break;
				case R.id.zhanshi_1_75:
					seedCutText.setText("1.75X");
					seedScreenCutText.setText("1.75X");
					playRate = 1.75f;
					break;
				case R.id.zhanshi_2_0:
					seedCutText.setText("2.0X");
					seedScreenCutText.setText("2.0X");
					playRate = 2.0f;
					break;
				default:
					break;
			}
			if (player != null) {
				player.setPlayRate(playRate);
			}
			// Closes the popup after every handled choice.
			dismiss();
		}
	}

	// ###################### 滑动监听的处理 ###################### //

	public class GestureListener extends GestureDetector.SimpleOnGestureListener {

		/**
		 * 0 means the next double tap pauses and 1 means it resumes; this counter is tracked apart
		 * from the player's real state.
		 */
		public int tapCount = 0;

		/**
		 * Ignored while locked; otherwise it alternates between pause and resume on a
		 * BJYReplayChatRoomActivity host, and the counter flips for any host.
		 */
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			if (isLocked)
				return false;
            if (tapCount == 0) {
				if (activity instanceof BJYReplayChatRoomActivity) {
                    BJYReplayChatRoomActivity roomActivity = (BJYReplayChatRoomActivity) activity;
                    roomActivity.pausePlayback();
				}
                tapCount = 1;
			} else {
				if (activity instanceof BJYReplayChatRoomActivity) {
                    BJYReplayChatRoomActivity roomActivity = (BJYReplayChatRoomActivity) activity;
                    roomActivity.resumePlayback();
				}
                tapCount = 0;
			}
			return true;
		}

		/**
		 * Only the first scroll of a gesture picks the mode: mostly horizontal movement seeks, and
		 * vertical movement sets brightness in the left half and volume in the right.
		 */
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			if (gestureType == AudioMode.None) {
				if (Math.abs(distanceX) > Math.abs(distanceY)) {
					gestureType = AudioMode.SeekToForwardOrBackward;
				} else if (e1.getX() < getWidth() / 2) {
					gestureType = AudioMode.Brightness;
				} else {
					gestureType = AudioMode.Volume;
				}
			}
			return handleScroll(e1, e2, distanceX, distanceY);
		}

		/**
		 * Toggles the bars, showing them with a three-second fade timer.
		 */
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			if (isControllerShowing) {
				hideController();
			} else {
				show2(3000);
			}
			return true;
		}
	}

	/**
	 * Applies one scroll step for the mode fixed in gestureType; distanceX and distanceY are the
	 * previous touch point minus the current one, so a rightward or upward move gives negative or
	 * positive values respectively.
	 */
	public final boolean handleScroll(MotionEvent e1, MotionEvent e2, float distanceX,
								 float distanceY) {
		switch (gestureType) {
			case SeekToForwardOrBackward:
				if (isLocked)
					return false;
				if (player == null)
					return false;
				// Scales the step against the whole view width: width 1000, distanceX −10 and
				// duration 600000 give vtemp −0.01 and delta +6000 ms forward.
				float haflGWidth = (float) getWidth();
				float vtemp = distanceX / haflGWidth;
				if (duration <= 0)
					return false;
				final long oldPosition;
				if (isSeeking) {
					oldPosition = seekPosition;
				} else {
					oldPosition = seekProgress;
				}

				final long deltaMax = duration;
				final int delta = (int) (vtemp * deltaMax * -1.0f);
				long newPosition = oldPosition + delta;
				// Clamped to 0 at the start and, for clips longer than a second, to one second
				// before the end.
				if (newPosition < 0) {
					newPosition = 0;
				} else if (deltaMax > 1000 && newPosition > deltaMax - 1000) {
					newPosition = deltaMax - 1000;
				}
				seekProgress = newPosition;
				isSeeking = true;
				seekPosition = newPosition;
				// A zero step counts as backward for the icon.
				if (delta > 0) {
					showSeekGesture(R.drawable.vitamio_media_seek_forward, seekPosition);
				} else {
					showSeekGesture(R.drawable.vitamio_media_seek_backward,
							seekPosition);
				}
				break;
			case Brightness:
				float half_height_height = (float) getHeight();
				vtemp = distanceY / half_height_height;
				// Moving up by the full view height adds 3.0, e.g. distanceY 10 on a height of
				// 1000 adds 0.03; the result is kept between 0.01 and 1.0.
				float temp = windowParams.screenBrightness + vtemp * 3.0f;
				if (temp < 0.01) {
					temp = 0.01f;
				} else if (temp > 1.0f) {
					temp = 1.0f;
				}
				windowParams.screenBrightness = temp;
				((Activity) context).getWindow().setAttributes(windowParams);
				showGestureProgress(R.drawable.vitamio_media_gesture_brightness, (int) (temp * 100));
				break;
			case Volume:
				float straightHeight = (float) getHeight();
				vtemp = distanceY / straightHeight;
				// Example: maxVolume 15, height 1000 and distanceY 10 add 0.01 × 15 × 100 × 0.4 =
				// 6 percentage points, and the sum is then clamped to 0–100.
				temp = currentVolume + vtemp * maxVolume * 100.0f * 0.4f;
				currentVolume = temp;
				if (temp < 0.0f) {
					currentVolume = 0.0f;
				} else if (temp > 100.0f) {
					currentVolume = 100.0f;
				}
				// Converts back to a stream index with truncation: 50 percent of 15 gives 7.
				int index = (int) ((currentVolume * maxVolume) / 100.0f);
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, index, 0);
				showGestureProgress(R.drawable.vitamio_media_gesture_volume, (int) (currentVolume));
				break;
		}
		// Brightness and volume steps report the event as handled even while locked.
		return true;
	}

	/**
	 * Formats whole seconds as HH:MM:SS; e.g. 3725 gives 01:02:05, and the hour field simply grows
	 * past 99.
	 */
	public final String formatTime(long seconds) {
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append(String.format("%02d", seconds / 3600));
        long remainingSeconds = seconds % 3600;
        stringBuilder.append(":").append(String.format("%02d", remainingSeconds / 60));
		stringBuilder.append(":").append(String.format("%02d", remainingSeconds % 60));
		return stringBuilder.toString();
	}

	/**
	 * Seek feedback shows times instead of the bar; both values arrive in milliseconds and are
	 * shown in seconds.
	 */
	public final void showSeekGesture(int imageRes, long position) {
		if (player == null)
			return;
		gestureImage.setImageResource(imageRes);
		if (gestureSeekBar.getVisibility() != GONE)
			gestureSeekBar.setVisibility(GONE);
		if (gestureTextLayout.getVisibility() != VISIBLE)
			gestureTextLayout.setVisibility(VISIBLE);
		gestureDurationText.setText(formatTime((duration / 1000)));
		gestureCurPositionText.setText(formatTime((position / 1000)));
		gestureLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Always consumes the touch once the detector exists, so the detector sees each full gesture
	 * from down to up.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (gestureDetector != null) {
			gestureDetector.onTouchEvent(event);

			// The end of a gesture resets the drag mode and commits any seek that was in progress.
			if (event.getActionMasked() == MotionEvent.ACTION_UP
					|| event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
				gestureType = AudioMode.None;
				if (isSeeking) {
					if (player != null) {
						// The posted runnable reads seekPosition when it runs and converts
						// milliseconds to whole seconds for both the progress bar and player.seek.
						hideHandler.post(new Runnable() {

							@Override
							public void run() {
								progressSeekBar.setProgress((int) seekPosition / 1000);
								player.seek((int) seekPosition / 1000);
							}
						});
					}
					// Cleared right away, so the next drag starts from seekProgress.
					isSeeking = false;
				}
				hideGestureLayoutDelayed();
			}
			return true;
		} else {
			return false;
		}
	}

	// ###################### 公开接口 ###################### //

	public void applyFullscreen(boolean mIsFull, int orientation) {
		// A missing parentLayout throws inside this try and is caught, so the call only prints the
		// error and changes nothing.
		try {
			if (parentLayout == null) {
				throw new IllegalArgumentException("视频播放器ZhanShiVideoView的父布局mParentLayout不允许为空");
			} else {
				Activity activity = (Activity) context;
				ViewGroup.LayoutParams params = parentLayout.getLayoutParams();
				// Full screen fills the parent and hides the status bar; leaving it restores the
				// height saved by setParentLayout.
				if (mIsFull) {
					params.width = ViewGroup.LayoutParams.MATCH_PARENT;
					params.height = ViewGroup.LayoutParams.MATCH_PARENT;
					parentLayout.setLayoutParams(params);
					activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
					activity.setRequestedOrientation(orientation);
				} else {
					params.width = ViewGroup.LayoutParams.MATCH_PARENT;
					params.height = parentLayoutHeight;
					parentLayout.setLayoutParams(params);
					activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
					activity.setRequestedOrientation(orientation);
				}
				isFullscreen =  mIsFull;
				onFullscreenChanged(mIsFull);

				// The listener is called after the UI update, with the flag just set.
				if (null != scaleChangeListener) {
					scaleChangeListener.onScaleChanged(isFullscreen,isPortraitMode);
				}
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	/**
	 * Full screen always requests landscape and leaving it always requests portrait.
	 */
	public void setFullscreen(boolean mIsFull) {
		int orientation = mIsFull ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		try {
			applyFullscreen(mIsFull, orientation);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Exceptions during unregister are printed and not rethrown.
	 */
	public final void releaseOrientationSensor() {
		try {
			if (orientationSensor != null)
				orientationSensor.unregister();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		releaseOrientationSensor();
	}

	/**
	 * Does nothing unless show2 marked the bars as showing.
	 */
	public void hideController() {
		if (isControllerShowing) {
			hideAllViews();
			isControllerShowing = false;
		}
	}

	public void hideShareButton() {
		if (shareButton.getVisibility() != GONE)
			shareButton.setVisibility(GONE);
	}

	/**
	 * Marks the bars as showing, lays them out for the current mode, and with a non-zero timeout
	 * restarts the fade timer; a timeout of 0 keeps any earlier timer.
	 */
	public void show2(int timeout) {
		if (DownloadHelper.isCached(vodId, DownloadType.Playback)) {
			setDownimage(false);
		} else {
			setDownimage(true);
		}
		if (!isControllerShowing) {
			isControllerShowing = true;
		}
		if (titleView != null && player != null) {
			titleView.setText(title);
		}
		updateControllerVisibility();
		if (this.getVisibility() == GONE) {
			setVisibility(VISIBLE);
		}
		// Removing pending FADE_OUT messages first means each call starts a full new countdown.
		Message msg = hideHandler.obtainMessage(FADE_OUT);
		if (timeout != 0) {
			hideHandler.removeMessages(FADE_OUT);
			hideHandler.sendMessageDelayed(msg, timeout);
		}
	}

	/**
	 * 按全屏与锁定状态显示控制视图
	 */
	public final void updateControllerVisibility() {
		// In unlocked full screen, shows the top, bottom and full-screen right bars and hides the
		// windowed right bar; in full screen the lock button is shown even while locked.
		if (isFullscreen) {
			if (!isLocked) {

				if (topLayout.getVisibility() != VISIBLE) {
					topLayout.setVisibility(VISIBLE);
					topLayout.setAnimation(getInAnimation(context, true));
				}
				if (bottomLayout.getVisibility() != VISIBLE) {
					bottomLayout.setVisibility(VISIBLE);
					bottomLayout.setAnimation(getInAnimation(context, true));
				}
				if (fullScreenRightLayout.getVisibility() != VISIBLE) {
					fullScreenRightLayout.setVisibility(VISIBLE);
					fullScreenRightLayout.setAnimation(getInAnimation(context, true));
				}
				if (screenRightLayout.getVisibility() == VISIBLE) {
					screenRightLayout.setVisibility(GONE);
					screenRightLayout.setAnimation(getInAnimation(context, true));
				}
			}
			// This runs even while locked so the unlock control stays reachable.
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
			if (fullScreenRightLayout.getVisibility() == VISIBLE) {
				fullScreenRightLayout.setVisibility(GONE);
				fullScreenRightLayout.setAnimation(getInAnimation(context, true));
			}
			if (screenRightLayout.getVisibility() != VISIBLE) {
				screenRightLayout.setVisibility(VISIBLE);
				screenRightLayout.setAnimation(getInAnimation(context, true));
			}
			// 根据切换状态更新文案显示
			if(isPortraitMode) {
				// In the windowed layout the screen-cut label changes only for a chat room host
				// that has not shown its tip yet; in PPT mode one fixed label is always set.
				if (activity instanceof BJYReplayChatRoomActivity) {
					BJYReplayChatRoomActivity chatRoomActivity = (BJYReplayChatRoomActivity) activity;
					if (chatRoomActivity.isScreenCutTipShown == false) {
						screenCutText.setText("视频");
					}
				}
			} else {
				screenCutText.setText("切换");
			}
		}
	}

	public void showToast(int icon, CharSequence text, long duration) {
		showToast(icon, text, duration, null);
	}

	/**
	 * Shows the toast with an optional icon; a duration of 0 or less keeps it until it is tapped,
	 * and a tap runs the listener before hiding it.
	 */
	public void showToast(int icon, CharSequence text, long duration,
						  final View.OnClickListener l) {
		toastLayout.setVisibility(View.VISIBLE);

		if (icon != 0) {
			toastIcon.setImageResource(icon);
			if (toastIcon.getVisibility() != VISIBLE)
				toastIcon.setVisibility(VISIBLE);
		} else {
			toastIcon.setVisibility(GONE);
		}
		toastText.setText(text);
		// Cancels any earlier hide so the new toast gets its full duration.
		hideHandler.removeMessages(HIDE_TOAST);
		if (duration > 0) {
			hideHandler.sendEmptyMessageDelayed(HIDE_TOAST, duration);
		}
		toastLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (l != null)
					l.onClick(v);
				hideHandler.removeMessages(HIDE_TOAST);
				toastLayout.setVisibility(View.GONE);
			}
		});

	}

	public void setDownbtnvisibility(int visibility) {
        downloadButton.setVisibility(GONE);
	}

	public void setOnScaleChangeListener(ScaleChangeListener listener) {
		this.scaleChangeListener = listener;
	}

	public void setOnPPPTandVideoListener(PPTAndVideoListener listener) {
		this.pptAndVideoListener = listener;
	}

	public void setOnDownloadListener(DownloadListener2 listener) {
		this.downloadListener = listener;
	}

	public void setNetWorkChangeListener(NetworkChangeListener listener) {
		this.networkChangeListener = listener;
	}

	public void setShareListener(ShareListener listener) {
		this.shareListener = listener;
	}

	public void setOnLockChangeListener(LockChangeListener listener) {
		this.lockChangeListener = listener;
	}

	public void setVodId(String vodId) {
		this.vodId = vodId;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setReplayTipTxt(CharSequence replayTips) {
		this.replayTipText = replayTips;
	}

	public void setisclicks(boolean isvideo){
		this.isPortraitMode = isvideo;

	}

	/**
	 * Must be called before leaving full screen, while the parent still has its windowed height,
	 * because that height is saved here.
	 */
	public void setParentLayout(View parentLayout) {
		this.parentLayout = parentLayout;
		if (null != parentLayout) {
			parentLayout.setBackgroundColor(getResources().getColor(android.R.color.black));
			parentLayoutHeight = parentLayout.getLayoutParams().height;
		}
	}

	/**
	 * Switching to local playback hides the share and download buttons at once; switching back
	 * does not show them again.
	 */
	public void setLocal(boolean isLocal) {
		this.isLocalPlayback = isLocal;
		hideLockedControls();
	}

	public void setPlayer(IBJYVideoPlayer player) {
		this.player = player;
	}

	public void setfromVideoRecordingAct(boolean isAction) {
		this.isFromRecordingAct = isAction;
	}

	public final void hideLockedControls() {
		if (isLocalPlayback) {
			shareButton.setVisibility(GONE);
			downloadButton.setVisibility(GONE);
		}
	}

	/**
	 * Returns null when no ShareListener is set, which setShareInfo rejects with a toast.
	 */
	public String[] getShareInfo() {
		if (null != shareListener) {
			return shareListener.getShareInfo2();
		} else {
			return null;
		}
	}

	private void setDownimage(boolean v) {
	}

	// 亮度/音量变化显示
	public final void showGestureProgress(int imageRes, int progress) {
		// Brightness and volume feedback shows the percentage bar and hides the time text.
		gestureImage.setImageResource(imageRes);
		if (gestureSeekBar.getVisibility() != VISIBLE)
			gestureSeekBar.setVisibility(VISIBLE);
		if (gestureTextLayout.getVisibility() != GONE)
            gestureTextLayout.setVisibility(GONE);
		gestureSeekBar.setProgress(progress);
		gestureLayout.setVisibility(View.VISIBLE);
	}

	// 分享按钮
	public final void onShareClick() {
		// The bars are hidden first so they do not sit over the popup.
		hideController();
		this.showSharePopup();
	}

	// 分享弹窗
	public final void showSharePopup() {
		if (null == sharePopup)
			sharePopup = new SharePopup(context);
		if (null != sharePopup) {
			sharePopup.showAtLocation(this, Gravity.RIGHT, 0, 0);
			// Share data is read after the popup opens; the fields are only used when a target is
			// tapped.
			sharePopup.setShareInfo(getShareInfo());
		}
	}

	/**
	 * Creates a new popup each time, then starts a ten-second fade timer that also closes the
	 * popup if it is still open when the timer fires.
	 */
	public final void showSpeedPopup(View speedView) {
		if (null == player) {
			return;
		}
		speedPopup = new SpeedPopup(context);

		show2(10000);
		// show2 is called only for its timer and refresh; the bars are hidden at once so only the
		// popup stays visible.
		hideController();
		if (isFullscreen()) {
			speedPopup.showAtLocation(speedView, Gravity.RIGHT | Gravity.CENTER_VERTICAL, 0, 0);
		} else {
			int x = ScreenUtils.getScreenWidth(context);
			// The negative y offset lifts the drop-down by the top layout's height so it lines up
			// with that layout's top edge.
			speedPopup.showAsDropDown(topLayout, x - speedPopup.getWidth(), -topLayout.getHeight());
		}
	}

    /**
     * Every button shares one 3000 ms debounce: a click soon after any accepted click, even on
     * another button, is dropped.
     */
    @Override
    public void onClick(View v) {
		long currentTime = System.currentTimeMillis();
		if (lastClickTime == 0) {
			lastClickTime = currentTime;
		} else {
			if (currentTime - lastClickTime < 3000) {
				return;
			} else {
				lastClickTime = currentTime;
			}
		}
		switch (v.getId()) {
			// The replay click hides the completion view; playback restarts from 0 only when a
			// player and progress bar exist.
			case R.id.bjy_video_replay_tv: // 重新播放
				showPlayComplete(View.GONE);    // 隐藏重播视图
				if (progressSeekBar != null && player != null) {
					videoControllerLayout.setVisibility(View.VISIBLE);
					progressSeekBar.setProgress(0);// 更新进度条位置
					player.play(0);// 从头播放视频
				}
				break;
			case R.id.baijiayun_media_controller_fullscreen:
				this.toggleFullscreen();
				break;
			case R.id.baijiayun_video_download:
				if (null != downloadListener) {
					downloadListener.onDownloadClick(isNetworkCellular);
				}
				break;
			case R.id.baijiayun_video_back:
				// In full screen, back first returns to the portrait layout instead of leaving the
				// activity.
				if (this.isFullscreen) {
					this.setFullscreen(false);
				} else {
					if(context != null) {
						((Activity) context).onBackPressed();
					}
				}
				break;
			case R.id.baijiayun_video_share:
				onShareClick();
				break;
			case R.id.screen_cut_text: //切换视频和Ppt
				// On a chat room host, the first portrait-mode tap only shows the tip view and
				// sets the host's flag, and later taps switch between video and PPT.
				if (activity instanceof BJYReplayChatRoomActivity) {
					// 首次点击时仅显示提示视图，不切换视频和PPT
					if (isPortraitMode && ((BJYReplayChatRoomActivity)activity).isScreenCutTipShown == false) {
						BJYReplayChatRoomActivity roomActivity = (BJYReplayChatRoomActivity) activity;
						roomActivity.screenCutTipView.setVisibility(VISIBLE);
						roomActivity.isScreenCutTipShown = true;
					} else {
						if (isPortraitMode) {
							isPortraitMode = false;
						} else {
							isPortraitMode = true;
						}
						if (null != pptAndVideoListener) {
							pptAndVideoListener.onPPTAndVideoSwitch(isPortraitMode, isFullscreen);
						}
					}
				} else {
					if (isPortraitMode) {
						isPortraitMode = false;
					} else {
						isPortraitMode = true;
					}
					if (null != pptAndVideoListener) {
						pptAndVideoListener.onPPTAndVideoSwitch(isPortraitMode, isFullscreen);
					}
				}
				break;
			// The full-screen button always switches modes without the tip step.
			case R.id.fuul_screen_cut_text: //切换视频和Ppt
				if (isPortraitMode) {
					isPortraitMode = false;
				} else {
					isPortraitMode = true;
				}
				if (null != pptAndVideoListener) {
					pptAndVideoListener.onPPTAndVideoSwitch(isPortraitMode, isFullscreen);
				}
				break;
			// Both speed labels open the same popup anchored on anchorLayout.
			case R.id.seed_screen_cut_text://播放速度切换
				showSpeedPopup(anchorLayout);
				break;
			case R.id.seed_cut_text:
				showSpeedPopup(anchorLayout);
				break;
			case R.id.vitamio_media_controller_lock:
				toggleLock();
				break;
			// Jumps back to the start and hides the next prompt.
			case R.id.next0:
				// 重新跳转到开始
				player.seek(0);
				nextLayout.setVisibility(View.GONE);
				break;
			default:
				break;
		}
    }
}
