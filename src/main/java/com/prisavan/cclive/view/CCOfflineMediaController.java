/*
 * A media-controller overlay for offline replay: it inflates its own layout, shows and auto-hides
 * top, bottom and right-side bars, and routes button clicks to a replay player, the host
 * CCOfflineActivity and a CCReplayControllerListener. Touches go through a GestureDetector whose
 * listener does three things: a single tap toggles the bars, a double tap pauses or resumes, and a
 * drag becomes a seek, a window-brightness change or a music-volume change. Fullscreen switching
 * resizes the parent layout given to setParentLayout and rotates the activity, then reapplies
 * every bar's visibility. A Handler owned by the view hides the bars and speed popup on message 1
 * and the toast on message 4 after delays. setPlayer, setDWLiveLocalReplay and setParentLayout
 * must be called before seeking, speed, replay or fullscreen switching can take effect.
 */
package com.prisavan.cclive.view;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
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

import androidx.appcompat.widget.AppCompatSeekBar;

import com.prisavan.cclive.activity.CCOfflineActivity;
import com.bokecc.sdk.mobile.live.replay.DWLiveLocalReplay;
import com.bokecc.sdk.mobile.live.replay.DWReplayPlayer;

import app.util.ScreenUtils;
import cn.talnono.R;
import app.listener.CCReplayControllerListener;
import app.util.ClickThrottle;

public class CCOfflineMediaController extends FrameLayout implements
		View.OnClickListener {
	public Context context;
	public DWReplayPlayer player;
	public DWLiveLocalReplay localReplay;
	public RelativeLayout rootLayout;
	public LinearLayout replayLayout;
	public TextView replayButton;
	public TextView replayTipsText;
	public RelativeLayout videoControllerLayout;
	public View screenRightLayout; // 标清模式边缘地带右侧全凭布局
	public TextView screenCutText; // 标清时候视频和ppt切换模式的按钮
	public View fullScreenRightLayout; // 全屏模式右侧边缘地带全凭布局
	public TextView fullScreenCutText; // 全屏时候视频和ppt切换模式的按钮
	public TextView seedCutText; // 标清时候控制速度的按钮
	public TextView seedScreenCutText; // 全屏时控制速度的按钮
	public View topLayout;
	public TextView titleView; // 当前视频播放的title
	public ImageView lockButton; // 锁屏按钮
	public View bottomLayout;
	public ImageView fullscreenButton;
	public AppCompatSeekBar progressSeekBar;
	public ImageView playPauseView;
	public TextView currentTimeView;
	public TextView totalTimeView;
	public View backView; // 返回按钮
	public View toastLayout; // toast上层布局
	public ImageView toastIcon;
	public TextView toastText;
	public GestureDetector gestureDetector;
	/**
	 * The drag axis is chosen on the first scroll of a gesture; it is reset to None on finger up
	 * or cancel, so the next drag chooses again.
	 */
	public GestureMode gestureMode = GestureMode.None;
	public View gestureLayout;
	public int pendingFlag = 0;
	public TextView gesturePositionView;
	public View gestureText;
	public TextView gestureDurationView;
	public AppCompatSeekBar gestureSeekBar;
	public ImageView gestureImage;
	/**
	 * Set true by show() and false by hideController(); single taps use it to decide between
	 * showing and hiding.
	 */
	public boolean controlsShown = false;
	/**
	 * While true, horizontal seek drags and double taps are ignored and the bars stay hidden in
	 * fullscreen; brightness and volume drags still work.
	 */
	public boolean screenLocked = false;
	public boolean isFullscreen = false;
	/**
	 * Set during a horizontal drag; when the finger lifts, onTouchEvent seeks the player to
	 * seekTarget and clears this flag.
	 */
	public boolean seeking;
	/**
	 * Positions are in milliseconds: showSeekFeedback divides them by 1000 before formatting them
	 * as seconds.
	 */
	public long currentPosition;
	public long duration;
	/**
	 * Flipped by toggleVideoMode and reported to the listener, while setisclicks changes it
	 * without any notification.
	 */
	public boolean videoMode = true;// false表示是ppt,true表示是视频
	/**
	 * The last clamped position computed by a seek drag; later scroll steps in the same drag
	 * continue from it.
	 */
	public long seekTarget;
	public int retryCount = 0;
	public int gestureThreshold = 20;
	/***父组件**/
	public View parentLayout;
	/**
	 * Captured by setParentLayout and restored by switchOrientation when leaving fullscreen.
	 */
	public int parentLayoutHeight;//竖屏高度
	/**
	 * The activity window's attribute object; brightness drags change screenBrightness within 0.01
	 * to 1 and push it back with setAttributes.
	 */
	public WindowManager.LayoutParams windowParams;
	// 多媒体相关
	public AudioManager audioManager;
	/**
	 * Upper bound of the music stream index; volume is kept as a percentage of it, from 0 to 100.
	 */
	public int maxVolume;
	// 当前声音大小
	public float volume;
	/**
	 * Recreated on each speed-button press; handler message 1 dismisses it if it is still showing.
	 */
	public SpeedPopupWindow speedPopup;
	public CharSequence replayTipText = "当前视频已播放完成";
	public SeekListener seekListener;
	public Activity activity;
	/**回调监听**/
	public CCReplayControllerListener replayListener;

	/**
	 * Called from onTouchEvent after a drag seek; in the shown code it fires only when the target
	 * is 0.
	 */
	public interface SeekListener {
		void onSeekTo(long time);
	}

	/**
	 * The context must be an Activity, since it is cast here and reused for the window,
	 * orientation and back handling; several click paths further cast it to CCOfflineActivity.
	 */
	public CCOfflineMediaController(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.activity = (Activity)context;
		initView(context);
	}

	/**
	 * 更新全屏按钮图标
	 */
	public final void updateFullscreenIcon() {
		fullscreenButton
				.setImageResource(isFullscreen ? R.drawable.vitamio_media_zoom_in
						: R.drawable.vitamio_media_fullscreen);
	}

	public final void initView(Context context) {
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with this view as root attaches the layout to the controller itself, so
		// findViewById on either view finds the same children.
		View viewPlayLayout = inflater.inflate(R.layout.cc_offline_media_controller, this);
		rootLayout = (RelativeLayout) findViewById(R.id.res1);
		videoControllerLayout = (RelativeLayout) viewPlayLayout
				.findViewById(R.id.video_controller_rl);
		gestureDetector = new GestureDetector(context, new GestureListener());
		windowParams = ((Activity) this.context).getWindow().getAttributes();
		// 获取当前亮度值
		windowParams.screenBrightness = getScreenBrightness((Activity) this.context) / 255.0f;
		audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
		// Volume is then tracked as a percentage: a stream level of 7 with a maximum of 15 gives
		// about 46.7, which drag gestures raise or lower.
		maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// 当前媒体音量
		int streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		// 当前媒体音量比上手机音量最大值，获得当前音量的百分比，目的是为了后面设置百分比增加减少音量
		volume = (float) streamVolume / (float) maxVolume * 100;
        /**视图初始化**/
		bindViews(viewPlayLayout);
	}

	/**
	 * setClickListeners must run last because it uses views found by the earlier binders.
	 */
	public final void bindViews(View viewPlayLayout) {
		bindScreenViews(viewPlayLayout);
		bindGestureViews(viewPlayLayout);
		bindTopViews(viewPlayLayout);
		bindBottomViews(viewPlayLayout);
		bindReplayViews(viewPlayLayout);
		setClickListeners();
	}

	public final void bindReplayViews(View viewPlayLayout) {
		replayLayout = (LinearLayout) viewPlayLayout.findViewById(R.id.play_complete_replay);
		replayButton = (TextView) viewPlayLayout.findViewById(R.id.cc_video_replay_tv);
		replayTipsText = (TextView) viewPlayLayout.findViewById(R.id.cc_video_replay_tips_tv);
	}

	public final void bindScreenViews(View viewPlayLayout) {
		screenRightLayout = viewPlayLayout.findViewById(R.id.screen_right_layout);
		screenCutText = (TextView) viewPlayLayout.findViewById(R.id.screen_cut_text);
		fullScreenRightLayout = viewPlayLayout.findViewById(R.id.fuul_screen_right_layout);
		fullScreenCutText = (TextView) viewPlayLayout.findViewById(R.id.fuul_screen_cut_text);
		seedCutText = (TextView) viewPlayLayout.findViewById(R.id.seed_cut_text);
		seedScreenCutText = (TextView) viewPlayLayout.findViewById(R.id.seed_screen_cut_text);
	}

	public final void bindTopViews(View viewPlayLayout) {
		topLayout = viewPlayLayout.findViewById(R.id.toplayout);
		titleView = (TextView) viewPlayLayout.findViewById(R.id.cc_video_title);
		backView = viewPlayLayout.findViewById(R.id.cc_video_back);
	}

	public final void bindBottomViews(View viewPlayLayout) {
		bottomLayout = viewPlayLayout.findViewById(R.id.bottomlayout);
		fullscreenButton = (ImageView) viewPlayLayout.findViewById(R.id.cc_media_controller_fullscreen);
		progressSeekBar = (AppCompatSeekBar) viewPlayLayout.findViewById(R.id.seekbarpalyviedo);
		progressSeekBar.setProgress(0);
		playPauseView = (ImageView) viewPlayLayout.findViewById(R.id.pauseresumeplay);
		currentTimeView = (TextView) viewPlayLayout.findViewById(R.id.palynowtime);
		totalTimeView = (TextView) viewPlayLayout.findViewById(R.id.palyalltime);
	}

	public final void bindGestureViews(View viewPlayLayout) {
		gestureLayout = viewPlayLayout.findViewById(R.id.vitamio_media_controller_gesture_layout);
		gesturePositionView = (TextView) viewPlayLayout.findViewById(R.id.vitamio_media_controller_gesture_text_curposition);
		gestureText = viewPlayLayout.findViewById(R.id.vitamio_media_controller_gesture_text);
		gestureDurationView = (TextView) viewPlayLayout.findViewById(R.id.vitamio_media_controller_gesture_text_duration);
		gestureSeekBar = (AppCompatSeekBar) viewPlayLayout.findViewById(R.id.vitamio_media_controller_gesture_seek);
		lockButton = (ImageView) viewPlayLayout.findViewById(R.id.vitamio_media_controller_lock);
		toastLayout = viewPlayLayout.findViewById(R.id.vitamio_media_controller_toast_layout);
		toastIcon = (ImageView) viewPlayLayout.findViewById(R.id.vitamio_media_controller_toast_icon);
		toastText = (TextView) viewPlayLayout.findViewById(R.id.vitamio_media_controller_toast_text);
		// The gesture bar only displays a 0-100 brightness or volume value, so it is disabled to
		// block dragging it.
		gestureSeekBar.setEnabled(false);
		gestureSeekBar.setMax(100);
		gestureImage = (ImageView) viewPlayLayout.findViewById(R.id.vitamio_media_controller_gesture_image);
	}

	public final void setClickListeners() {
		backView.setOnClickListener(this);
		fullscreenButton.setOnClickListener(this);
		screenCutText.setOnClickListener(this);
		fullScreenCutText.setOnClickListener(this);
		seedScreenCutText.setOnClickListener(this);
		seedCutText.setOnClickListener(this);
		lockButton.setOnClickListener(this);
		replayButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// 防抖判断, 间隔3秒
		if (!ClickThrottle.isIntervalElapsed(3000))
			return;
		// Clicks are dispatched by view id; the ClickThrottle check above applies to all of them
		// alike.
		switch (v.getId()) {
		case R.id.cc_media_controller_fullscreen:// 全屏按钮
			toggleFullscreen();
			break;
		case R.id.cc_video_back:// 返回按钮
			// In fullscreen the back button only returns to portrait; otherwise it forwards to the
			// activity's back handling.
			if (isFullscreen) {
				setFullscreen(false);
			} else {
				if (context != null) {
					((Activity) context).onBackPressed();
				}
			}
			break;
		case R.id.cc_video_replay_tv:
			// The completion panel is hidden first; the replay restart only happens when the seek
			// bar, player and local replay are all set, restarting from 0 with the progress bar
			// reset to match.
			showReplayComplete(View.GONE);
			if(progressSeekBar!=null&&player!=null&&localReplay!=null){
				videoControllerLayout.setVisibility(View.VISIBLE);
				progressSeekBar.setProgress(0);
				localReplay.retryReplay(0);
			}
			break;
		case R.id.fuul_screen_cut_text:
			toggleVideoMode();
			break;
		// In video mode, when the host's video layout is hidden, the first press only reveals it
		// and sets the host flag; later presses toggle between video and PPT.
		case R.id.screen_cut_text:
			// 视频布局未显示时先将其显示
			if(videoMode&&!((CCOfflineActivity)activity).ccVideoVisible){
				((CCOfflineActivity)activity).ccVideoLayout.setVisibility(View.VISIBLE);
				((CCOfflineActivity)activity).ccVideoVisible = true;
			}else{
				toggleVideoMode();
			}
			break;
		// Both speed buttons open the same popup, anchored on the root layout.
		case R.id.seed_cut_text:
		case R.id.seed_screen_cut_text:
			// 倍速播放
			showSpeedPopup(rootLayout);
			break;
		case R.id.vitamio_media_controller_lock:
			// 锁屏/解锁
			toggleLock();
			break;
		}
	}

	/**
	 * 出现动画
	 */
	public final Animation createShowAnimation(Context context, boolean fromTop) {
		// Each call loads a fresh animation whose start time is the current uptime, so
		// setAnimation on a just-toggled view plays it immediately.
		Animation animation;
		if (fromTop) {
			animation = AnimationUtils.loadAnimation(context, R.anim.vitamio_media_in_from_top);
		} else {
			animation = AnimationUtils.loadAnimation(context, R.anim.vitamio_media_in_from_bottom);
		}
		animation.setInterpolator(new AccelerateInterpolator());
		animation.setStartTime(SystemClock.uptimeMillis());
		return animation;
	}

	/**
	 * 隐藏动画
	 */
	public final Animation createHideAnimation(Context context, boolean toTop) {
		Animation animation;
		if (toTop) {
			animation = AnimationUtils.loadAnimation(context, R.anim.vitamio_media_out_to_top);
		} else {
			animation = AnimationUtils.loadAnimation(context, R.anim.vitamio_media_out_to_bottom);
		}
		animation.setInterpolator(new AccelerateInterpolator());
		animation.setStartTime(SystemClock.uptimeMillis());
		return animation;
	}

	/**
	 * 切换锁屏模式
	 */
	public final void toggleLock() {
		// Flipping first means the listener, icon and toast all see the new state. Locking hides
		// the bars at once, while unlocking restores them through show(3000), which also restarts
		// the auto-hide timer.
		screenLocked = !screenLocked;
		if (replayListener != null) {
			replayListener.onLockChanged(screenLocked);
		}
		lockButton.setImageResource(screenLocked ? R.drawable.vitamio_media_lock
				: R.drawable.vitamio_media_unlock);
		showToast(
				screenLocked ? R.drawable.vitamio_media_lock_toast
						: R.drawable.vitamio_media_unlock_toast,
				"屏幕已"+(screenLocked?"锁定":"解锁"),
				1500);
		if (screenLocked) {
			if (topLayout.getVisibility() != GONE) {
				topLayout.setVisibility(GONE);
				topLayout.setAnimation(createHideAnimation(context, true));
			}
			if (bottomLayout.getVisibility() != GONE) {
				bottomLayout.setVisibility(GONE);
				bottomLayout.setAnimation(createHideAnimation(context, false));
			}
			// The fullscreen right panel is hidden only in fullscreen, and toggleLock leaves the
			// lock button visible so it can be pressed again.
			if (isFullscreen && fullScreenRightLayout.getVisibility() != GONE) {
				fullScreenRightLayout.setVisibility(GONE);
				fullScreenRightLayout.setAnimation(createHideAnimation(context, false));
			}
		} else {
			show(3000);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning true whenever a detector exists keeps this view receiving the rest of the
		// gesture, which GestureDetector needs in order to see scrolls and double taps.
		if (gestureDetector != null) {
			gestureDetector.onTouchEvent(event);
			// Finger up or cancel ends a gesture: the mode resets so the next drag picks its axis
			// again, and a pending drag seek is committed.
			if (event.getActionMasked() == MotionEvent.ACTION_UP
					|| event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
				gestureMode = GestureMode.None;
				if (seeking) {
					if (player != null) {
						// The seek is posted rather than run inline, so it runs after the current
						// touch dispatch and reads seekTarget at that time.
						handler.post(new Runnable() {
							@Override
							public void run() {
								progressSeekBar.setProgress((int) seekTarget);
								player.seekTo((int) seekTarget);
								if(seekListener!=null&&seekTarget==0){
									seekListener.onSeekTo(seekTarget);
								}
							}
						});
					}
					seeking = false;
				}
				// This runs on every finger up, so brightness and volume overlays also close about
				// 10 ms after the drag ends.
				hideGestureLayoutDelayed();
			}
			return true;
		}
		return false;
	}

	public final void hideGestureLayoutDelayed() {
		if (gestureLayout.getVisibility() != GONE) {
			gestureLayout.postDelayed(new Runnable() {
				@Override
				public void run() {
					gestureLayout.setVisibility(View.GONE);
				}
			}, 10);
		}
	}
	/**
	 * 获取屏幕亮度 系统亮度值范围为0-255
	 */
	public final int getScreenBrightness(Activity activity) {
		// Returns 0 when the setting cannot be read, which initView turns into a brightness of 0.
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
	 * Splits a count of seconds into hours, minutes and seconds; 3725 gives 01:02:05. Hours are
	 * not wrapped at 24, and callers pass seconds, not milliseconds.
	 */
	public final String formatTime(long time) {
		long h = time / 3600;
		long m = time % 3600 / 60;
		long s = time % 60;
		return String.format("%02d", h) + ":" + String.format("%02d", m) + ":"
				+ String.format("%02d", s);
	}

	/**
	 * Bound to the looper of the thread that constructs the view. Message 1 hides the bars and any
	 * open speed popup; message 4 hides the toast.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:// 隐藏HideController
				hideController();
				//隐藏速度调节的弹窗
				if(speedPopup != null && speedPopup.isShowing()){
					speedPopup.dismiss();
				}
				break;
			case 4://隐藏掉出现提示的view
				if(toastLayout.getVisibility() != GONE){
					toastLayout.setVisibility(View.GONE);
				}
			}
		}
	};

	public void setPlayer(DWReplayPlayer player) {
		this.player = player;
	}

	/**
	 * 显示控制栏, timeout 毫秒后自动隐藏
	 *
	 * @param timeout
	 */
	public void show(int timeout) {
		// 无论如何都显示控制控件
		if (!controlsShown) {
			controlsShown = true;
		}
		// The title is only pushed into the title view once a player is set; setTitle alone does
		// not update it.
		if (titleView != null && player != null) {
			titleView.setText(title);
		}
		// 显示控件
		updateControllerVisibility();
		// 触发显示事件
		if (getVisibility() == GONE) {
			setVisibility(VISIBLE);
		}
		// A nonzero timeout replaces any queued hide with one due after that many ms. A timeout of
		// 0 schedules nothing and leaves any earlier hide in place.
		Message msg = handler.obtainMessage(1);
		if (timeout != 0) {
			handler.removeMessages(1); // 移除HideController
			handler.sendMessageDelayed(msg, timeout); // 后隐藏
		}
	}

	/**
	 * 更新控制器的可见性
	 */
	public final void updateControllerVisibility() {
		// In fullscreen the top, bottom and fullscreen right panels appear unless locked, and the
		// portrait right panel is hidden. The lock button appears even when locked so it can be
		// pressed to unlock.
		if (isFullscreen) {
			if (!screenLocked) {
				if (topLayout.getVisibility() != VISIBLE) {
					topLayout.setVisibility(VISIBLE);
					topLayout.setAnimation(createShowAnimation(context, true));
				}
				if (bottomLayout.getVisibility() != VISIBLE) {
					bottomLayout.setVisibility(VISIBLE);
					bottomLayout.setAnimation(createShowAnimation(context, true));
				}
				if (fullScreenRightLayout.getVisibility() != VISIBLE) {
					fullScreenRightLayout.setVisibility(VISIBLE);
					fullScreenRightLayout.setAnimation(createShowAnimation(context, true));
				}
				if (screenRightLayout.getVisibility() == VISIBLE) {
					screenRightLayout.setVisibility(View.GONE);
					screenRightLayout.setAnimation(createShowAnimation(context, true));
				}
			}
			if (lockButton.getVisibility() != VISIBLE) {
				lockButton.setVisibility(VISIBLE);
				lockButton.setAnimation(AnimationUtils.makeInAnimation(context, true));
			}
		} else {
			// In portrait the fullscreen right panel is hidden and the portrait right panel is
			// shown, with the same slide-in for the top and bottom bars.
			if (topLayout.getVisibility() != VISIBLE) {
				topLayout.setVisibility(VISIBLE);
				topLayout.setAnimation(createShowAnimation(context, true));
			}
			if (bottomLayout.getVisibility() != VISIBLE) {
				bottomLayout.setVisibility(VISIBLE);
				bottomLayout.setAnimation(createShowAnimation(context, true));
			}
			if (fullScreenRightLayout.getVisibility() == VISIBLE) {
				fullScreenRightLayout.setVisibility(View.GONE);
				fullScreenRightLayout.setAnimation(createShowAnimation(context, true));
			}
			if (screenRightLayout.getVisibility() != VISIBLE) {
				screenRightLayout.setVisibility(View.VISIBLE);
				screenRightLayout.setAnimation(createShowAnimation(context, true));
			}
			// The toggle label offers the video view when video mode is on but the host's video
			// layout is hidden, and shows the switch label in PPT mode.
			if (videoMode) {
				if(!((CCOfflineActivity)activity).ccVideoVisible){
					screenCutText.setText("视频");
				}
			} else {
				screenCutText.setText("切换");
			}
		}
	}

	public void setFullscreen(boolean fullscreen) {
		// Entering fullscreen requests landscape and leaving it requests portrait.
		int requestedOrientation = !fullscreen ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
				: ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
		try {
			switchOrientation(fullscreen, requestedOrientation);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 切换屏幕横竖屏
	 *
	 * @param orientation
	 */
	public void switchOrientation(boolean fullScreen, int orientation) {
		try {
			// Without a parent layout nothing changes: the exception thrown below is caught and
			// printed by this method itself.
			if (this.parentLayout != null) {
				Activity activity = (Activity) context;
				ViewGroup.LayoutParams lp = this.parentLayout.getLayoutParams();
				// Fullscreen stretches the parent to fill the window; leaving restores the height
				// recorded by setParentLayout. The fullscreen window flag and the requested
				// orientation change together with the size.
				if (fullScreen) {
					// 全屏
					lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
					lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
					this.parentLayout.setLayoutParams(lp);
					activity.getWindow().addFlags(
							WindowManager.LayoutParams.FLAG_FULLSCREEN);
					activity.setRequestedOrientation(orientation);
				} else {
					// 恢复竖屏
					lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
					lp.height = parentLayoutHeight;
					this.parentLayout.setLayoutParams(lp);
					activity.getWindow().clearFlags(
							WindowManager.LayoutParams.FLAG_FULLSCREEN);
					activity.setRequestedOrientation(orientation);
				}
				// isFullscreen is updated only after the window changes. applyFullscreenState then
				// refreshes the icon and every bar, and the listener is told the new screen state
				// along with the current video mode.
				isFullscreen = fullScreen;
				applyFullscreenState(isFullscreen);
				if (replayListener != null) {
					replayListener.setLayoutForScreen(isFullscreen,videoMode);
				}
			} else {
				throw new IllegalArgumentException(
						"视频播放器ZhanShiVideoView的父布局mParentLayout不允许为空");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Ends with show(3000), so every fullscreen change leaves the controls visible with a fresh
	 * three-second auto-hide.
	 */
	public void applyFullscreenState(boolean isFullscreen) {
		this.isFullscreen = isFullscreen;
		updateFullscreenIcon();
        updateTopLayout();
        updateRightLayout();
        updateBottomLayout();
        updateLockButton();
		// 显示
		show(3000);
	}
	/**
	 * 更新 top 布局
	 */
	public final void updateTopLayout() {
		// 当播放器为 全屏时
		if (isFullscreen && !screenLocked) {
			// 顶部蒙版层可视状态
			topLayout.setVisibility(VISIBLE);
		} else if (topLayout.getVisibility() != GONE) {
			topLayout.setVisibility(GONE);
		}
		// Entering fullscreen slides the top bar in, and leaving attaches the hide animation. In
		// portrait the top bar is hidden here, but the show(3000) call that applyFullscreenState
		// makes afterwards makes it visible again.
		Animation showAnimation = null;
		if(isFullscreen){
			//当前出现的动画
			showAnimation = createShowAnimation(context, true);
		}else{
			//当前隐藏的动画
			showAnimation = createHideAnimation(context, true);
		};
		topLayout.setAnimation(showAnimation);
	}
	/**
	 * 更新 右侧边角布局
	 */
	public final void updateRightLayout() {
		// 全屏且未锁定时
		if (fullScreenRightLayout.getVisibility() != VISIBLE && isFullscreen && !screenLocked ) {
			// 显示右侧边角模块
			fullScreenRightLayout .setVisibility(VISIBLE);
		} else if (fullScreenRightLayout.getVisibility() != VISIBLE && isFullscreen && screenLocked ) {
			// 隐藏右侧边角模块
			fullScreenRightLayout .setVisibility(View.GONE);
		}

		// The right panel's visibility only changes in fullscreen; in portrait it is left as is
		// and gets the hide animation, and updateControllerVisibility in the following show call
		// hides it.
		Animation showAnimation = null;
		if(isFullscreen){
			//当前出现的动画
			showAnimation = createShowAnimation(context, true);
		}else{
			//当前隐藏的动画
			showAnimation = createHideAnimation(context, true);
		};
		fullScreenRightLayout.setAnimation(showAnimation);
	}
	/**
	 * 更新 bottom 布局
	 */
	public final void updateBottomLayout() {
		// 是否在全屏锁定时隐藏底部栏
		if (isFullscreen && screenLocked && bottomLayout.getVisibility() != GONE) {
			// 底部栏隐藏
			bottomLayout.setVisibility(GONE);
		} else if (isFullscreen && !screenLocked && bottomLayout.getVisibility() != VISIBLE) {
			// 底部栏可见
			bottomLayout.setVisibility(VISIBLE);
		} else if (!isFullscreen && bottomLayout.getVisibility() != VISIBLE) {
			// 底部栏可见
			bottomLayout.setVisibility(VISIBLE);
		}
		// The bottom bar is hidden only when in fullscreen and locked, and is visible otherwise;
		// its animation slides in from, or out to, the bottom depending on fullscreen.
		Animation showAnimation = null;
		if(isFullscreen){
			//当前出现的动画
			showAnimation = createShowAnimation(context, false);
		}else{
			//当前隐藏的动画
			showAnimation = createHideAnimation(context, false);
		};
		bottomLayout.setAnimation(showAnimation);
	}
	/**
	 * 更新 Lock 按钮图标
	 */
	public final void updateLockButton() {
		// 更新锁屏按钮图标
		lockButton.setImageResource(screenLocked ? R.drawable.vitamio_media_lock : R.drawable.vitamio_media_unlock);
		// 更新锁屏按钮可见性
		lockButton.setVisibility(isFullscreen ? VISIBLE : GONE);
		// The lock button is visible only in fullscreen, with an icon that matches the lock state.
		Animation showAnimation = null;
		if(isFullscreen){
			//当前出现的动画
			showAnimation = AnimationUtils.makeInAnimation(context, true);
		}else{
			//当前隐藏的动画
			showAnimation = AnimationUtils.makeOutAnimation(context, false);
		};
		lockButton.setAnimation(showAnimation);
	}

	/**
	 * 切换视频/PPT模式
	 */
	public void toggleVideoMode() {
		// This only flips the mode and reports it with the fullscreen flag; the listener does the
		// layout change itself.
		if (videoMode) {
			videoMode = false;
		} else {
			videoMode = true;
		}
		if (replayListener != null) {
			replayListener.layoutVideo(videoMode,isFullscreen);
		}
	}
	/**
	 * 设置父布局并记录当前竖屏高度
	 * @param parentLayout
	 */
	public void setParentLayout(View parentLayout){
		this.parentLayout = parentLayout;
		//视频区域背景为黑色
		if(this.parentLayout!=null){
			this.parentLayout.setBackgroundColor(getResources().getColor(android.R.color.black));
			// The height is read from the layout params at this moment, so this must run once the
			// parent has its portrait height and before any fullscreen switch. A MATCH_PARENT or
			// WRAP_CONTENT height is stored as its negative constant.
			parentLayoutHeight = parentLayout.getLayoutParams().height;
		}
	}

	/**
	 * 切换全屏
	 */
	public void toggleFullscreen() {
		if (isFullscreen) {
			setFullscreen(false);
		} else {
			setFullscreen(true);
		}
	}

	/**
	 * 设置播放完成后重播布局的可见性
	 *
	 * @param visibility
	 */
	public void showReplayComplete(int visibility) {
		// The tip text is refreshed from replayTipText, so a setReplayTipTxt call shows up the
		// next time the panel is set visible.
		replayLayout.setVisibility(visibility);
		replayTipsText.setText(replayTipText);
	}

	/**
	 * 手势控制
	 */
	public class GestureListener extends GestureDetector.SimpleOnGestureListener {
		// 双击切换状态
		public int doubleTapToggle = 0;

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			//是否显示控制栏
			if (controlsShown) {
				// Single taps toggle the bars; showing them again starts the three-second
				// auto-hide.
				hideController();
			} else {
				show(3000); // 默认为3秒后隐藏
			}
			return true;
		}
		//双击事件
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			// Returning false while locked leaves the double tap unhandled.
			if (screenLocked) {
				return false;
			}
			// The flag alternates on each double tap: 0 pauses through the host activity and moves
			// to 1, and the next double tap resumes and returns to 0.
			if (doubleTapToggle == 0) {
				((CCOfflineActivity)getActivity(CCOfflineMediaController.this)).pausePlayback();
				doubleTapToggle = 1;
			} else {
				((CCOfflineActivity)getActivity(CCOfflineMediaController.this)).resumePlayback();
				doubleTapToggle = 0;
			}
			return true;
		}

		//快进和后退或者音量和亮度调节
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// The mode is chosen once per gesture from the first scroll step. A mostly horizontal
			// move seeks; otherwise the starting x picks brightness on the left half and volume on
			// the right half.
			if (gestureMode == GestureMode.None) {
				if (Math.abs(distanceX) > Math.abs(distanceY)) {//快进和后退
					gestureMode = GestureMode.SeekToForwardOrBackward;
				} else {
					if (e1.getX() < getWidth() / 2) {
						gestureMode = GestureMode.Brightness;
					} else {
						gestureMode = GestureMode.Volume;
					}
				}
			}
			return handleGestureScroll(e1, e2, distanceX, distanceY);
		}
	}
	/**
	 * 处理手势
	 * @param distanceX
	 * @param distanceY
	 *
	 */
	public final boolean handleGestureScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		// Seek drags map horizontal distance to a fraction of the duration. GestureDetector
		// reports distanceX as previous x minus current x, so dragging right gives a negative
		// value, which the sign flip turns into a forward skip. Example: duration 600000, width
		// 1080 and distanceX -108 give parts -0.1 and a skip of 60000, one minute forward.
		if (gestureMode == GestureMode.SeekToForwardOrBackward) {
			// 锁定屏幕时无效
			if (screenLocked) {
				return false;
			}
			if (player == null) {
				return false;
			}
			float parts = distanceX / getWidth();
			if (duration <= 0) {
				return false;
			}
			// Within one drag each step continues from the last target instead of the player
			// position, so the steps add up.
			if (seeking) {
				this.currentPosition = seekTarget;
			}
			int skip = (int) (duration * parts * -1.00F);
			currentPosition = this.currentPosition + skip;
			// The target is clamped to 0 and, for durations over one second, to one second before
			// the end; with a duration of 600000 the upper limit is 599000.
			if (currentPosition < 0) {
				currentPosition = 0;
			} else if (duration > 1000 && currentPosition > duration - 1000) {
				// 如果范围大于1秒
				currentPosition = duration - 1000;
			}
			seeking = true;
			seekTarget = currentPosition;
			// A skip of 0 shows the backward icon.
			if (skip > 0) {
				showSeekFeedback(R.drawable.vitamio_media_seek_forward, currentPosition);
			} else {
				showSeekFeedback(R.drawable.vitamio_media_seek_backward, currentPosition);
			}
		} else if (gestureMode == GestureMode.Brightness) {
			// An upward move gives a positive distanceY and raises brightness. With a height of
			// 2000, a distanceY of 200 adds 0.1 * 3 = 0.3; the result is clamped to 0.01-1 and
			// applied to the window at once.
			float parts = distanceY / getHeight();
			// 亮度范围 0.01 ~ 1.00
			windowParams.screenBrightness += parts * 3;
			if (windowParams.screenBrightness < 0.01) {
				windowParams.screenBrightness = 0.01f;
			} else if (windowParams.screenBrightness > 1) {
				windowParams.screenBrightness = 1;
			}
			((Activity) context).getWindow().setAttributes(windowParams);
			showGestureFeedback(R.drawable.vitamio_media_gesture_brightness, (int) (windowParams.screenBrightness * 100));
		} else if (gestureMode == GestureMode.Volume) {
			// The volume percentage changes by the distance fraction times maxVolume times 40.
			// With maxVolume 15 and a step of one tenth of the height that is 60 points, so 20
			// becomes 80; after clamping to 0-100, 80 percent of 15 gives stream index 12.
			float parts = distanceY / getHeight();
			volume += parts * maxVolume * 100 * 0.4F;
			if (volume < 0) {
				volume = 0;
			} else if (volume > 100) {
				volume = 100;
			}
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
					(int) (volume * maxVolume / 100), 0); // 设置媒体声音(0 - maxVolume)
			showGestureFeedback(R.drawable.vitamio_media_gesture_volume, (int) volume);
		}
		return true;
	}

	/**
	 * Used for brightness and volume: it shows the icon and the 0-100 bar and hides the time text.
	 */
	public final void showGestureFeedback(int resId, int position) {
		gestureImage.setImageResource(resId);
		if (gestureSeekBar.getVisibility() != VISIBLE) {
			gestureSeekBar.setVisibility(VISIBLE);
		}
		if (gestureText.getVisibility() != GONE) {
			gestureText.setVisibility(GONE);
		}
		gestureSeekBar.setProgress(position);
		gestureLayout.setVisibility(VISIBLE);
	}

	/**
	 * Used for seek drags: it swaps the bar for time text that shows the target and the total,
	 * both converted from milliseconds to seconds.
	 */
	public final void showSeekFeedback(int resId, long time) {
		if (player == null)
			return;
		gestureImage.setImageResource(resId);
		if (gestureSeekBar.getVisibility() != GONE) {
			gestureSeekBar.setVisibility(GONE);
		}
		if (gestureText.getVisibility() != VISIBLE) {
			gestureText.setVisibility(VISIBLE);
		}
		gestureDurationView.setText(formatTime(duration / 1000));
		gesturePositionView.setText(formatTime(time / 1000));
		gestureLayout.setVisibility(VISIBLE);
	}

	/**
	 * 显示倍速选择弹窗
	 */
	public final void showSpeedPopup(View anchor) {
		// Needs both a player and a local replay. show(10000) queues a hide in 10 seconds and
		// hideController then hides the bars at once; that queued message later dismisses the
		// popup if it is still open.
		if (player != null && localReplay != null) {
			speedPopup = new SpeedPopupWindow(context);
			show(10000);
			hideController();
			// In fullscreen the popup sits at the right edge, vertically centred over the root
			// layout; in portrait it drops from the top bar, shifted up by the bar's height so it
			// covers the bar.
			if (isFullscreen()) {
				speedPopup.showAtLocation(anchor, Gravity.RIGHT | Gravity.CENTER_VERTICAL, 0, 0);
			} else {
				int screenWidth = ScreenUtils.getScreenWidth(context);
				speedPopup.showAsDropDown(topLayout, screenWidth - speedPopup.getWidth(), -topLayout.getHeight());
			}
		}
	}

	public class SpeedPopupWindow extends PopupWindow implements
			View.OnClickListener {

		public SpeedPopupWindow(Context context) {
			super(context);
			LayoutInflater mInflater = LayoutInflater.from(context);
			View mMenuView = mInflater.inflate(R.layout.cc_media_speed_pop_layout,
					null);
			this.setWidth(LayoutParams.WRAP_CONTENT);
			// The popup is as tall as the root layout at creation time; because it is focusable
			// and outside-touchable, a tap outside closes it.
			this.setHeight(rootLayout.getHeight());
			this.setBackgroundDrawable(context.getResources().getDrawable(R.color.SpeedPopWin_bg));
			this.setFocusable(true);
			this.setAnimationStyle(R.style.speed_pop_animation);
			this.setOutsideTouchable(true);
			this.setContentView(mMenuView);
			bindSpeedOptions(mMenuView);
		}

		public final void bindSpeedOptions(View mMenuView) {
			mMenuView.findViewById(R.id.zhanshi_0_5).setOnClickListener(this);
			mMenuView.findViewById(R.id.zhanshi_0_75).setOnClickListener(this);
			mMenuView.findViewById(R.id.zhanshi_1_0).setOnClickListener(this);
			mMenuView.findViewById(R.id.zhanshi_1_25).setOnClickListener(this);
			mMenuView.findViewById(R.id.zhanshi_1_50).setOnClickListener(this);
			mMenuView.findViewById(R.id.zhanshi_1_75).setOnClickListener(this);
			mMenuView.findViewById(R.id.zhanshi_2_0).setOnClickListener(this);
		}

		@Override
		public void onClick(View view) {
			if (player == null) {
				return;
			}
			// Unmatched ids fall back to normal speed 1.0. Each choice updates the portrait speed
			// label, sets the player speed and closes the popup.
			float value = 1.0f;
			switch (view.getId()) {
			case R.id.zhanshi_0_5:
				value = 0.5f;
				seedCutText.setText("0.5X");
				break;
			case R.id.zhanshi_0_75:
				value = 0.75f;
				seedCutText.setText("0.75X");
				break;
			case R.id.zhanshi_1_0:
				value = 1.0f;
				seedCutText.setText("1.0X");
				break;
			case R.id.zhanshi_1_25:
				value = 1.25f;
				seedCutText.setText("1.25X");
				break;
			case R.id.zhanshi_1_50:
				value = 1.50f;
				seedCutText.setText("1.50X");
				break;
			case R.id.zhanshi_1_75:
				value = 1.75f;
				seedCutText.setText("1.75X");
				break;
			case R.id.zhanshi_2_0:
				value = 2.0f;
				seedCutText.setText("2.0X");
				break;
			}
			if (player != null) {
				player.setSpeed(value);
			}
			dismiss();
		}
	}

	/**
	 * None means no drag axis has been chosen yet for the current gesture.
	 */
	public enum GestureMode {
		None, Volume, Brightness, SeekToForwardOrBackward
	}

	/**
	 * Guarded by controlsShown, so repeated calls do nothing and the flag keeps matching the bars.
	 */
	public void hideController() {
		if (controlsShown) {
			hideAllViews();
			controlsShown = false;
		}
	}

	/**
	 * 隐藏所有控件
	 */
	public final void hideAllViews() {
		// Each view is hidden only if it is visible, so hide animations do not play again on views
		// already gone.
		if (topLayout.getVisibility() == VISIBLE) {
			topLayout.setVisibility(GONE);
			topLayout.setAnimation(createHideAnimation(context, true));
		}
		if (fullScreenRightLayout.getVisibility() == VISIBLE) {
			fullScreenRightLayout.setVisibility(View.GONE);
			fullScreenRightLayout.setAnimation(createHideAnimation(context, true));
		}
		if (screenRightLayout.getVisibility() == VISIBLE) {
			screenRightLayout.setVisibility(View.GONE);
			screenRightLayout.setAnimation(createHideAnimation(context, true));
		}
		if (bottomLayout.getVisibility() == VISIBLE) {
			bottomLayout.setVisibility(GONE);
			bottomLayout.setAnimation(createHideAnimation(context, false));
		}
		if (lockButton.getVisibility() == VISIBLE) {
			lockButton.setVisibility(GONE);
			lockButton.setAnimation(AnimationUtils.makeOutAnimation(context, false));
		}
	}
	/**
	 * 显示出现提示弹窗
	 *
	 * @param text
	 * @param iconResId
	 * @param delayMills
	 */
	public void showToast(int iconResId, CharSequence text, long delayMills) {
		// Shows a toast with no extra tap action.
		showToastInternal(iconResId, text, delayMills,null);
	}
	/**
	 * 显示toast
	 * @param iconResId
	 * @param text
	 * @param delayMills
	 * @param listener
	 */
	public void showToastInternal(int iconResId, CharSequence text, long delayMills,final View.OnClickListener listener) {
		// An icon id of 0 hides the icon. A positive delay replaces any pending toast hide with
		// one due after delayMills, while zero or a negative value keeps the toast until it is
		// tapped. Each call replaces the tap handler, which runs the given listener if there is
		// one, then cancels the pending hide and hides the toast.
		toastLayout.setVisibility(VISIBLE);
		if(iconResId == 0){
			toastIcon.setVisibility(GONE);
		}else {
			toastIcon.setImageResource(iconResId);
			if (toastIcon.getVisibility() != VISIBLE) {
				toastIcon.setVisibility(VISIBLE);
			}
		}
		toastText.setText(text);
		handler.removeMessages(4);
		if(delayMills > 0){
			handler.sendEmptyMessageDelayed(4,delayMills);
		}
		toastLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if(listener != null){
					listener.onClick(view);
				}
				handler.removeMessages(4);
				toastLayout.setVisibility(GONE);
			}
		});
	}
	/**
	 * 设置当前标题
	 * @param title
	 */
	public void setTitle(String title) {
		// Only stored here; show() copies it to the title view when a player is set.
		this.title = title;
	}
	/**
	 * 设置当前是否为视频模式
	 * @param videoMode
	 */
	public void setisclicks(boolean videoMode) {
		// Unlike toggleVideoMode, this sets the mode without notifying the listener.
		this.videoMode = videoMode;

	}
	/**
	 * 是否全屏
	 * @return
	 */
	public boolean isFullscreen(){
		return this.isFullscreen;
	}
	public String title;

	/**
	 * 设置当前视频播放完成提示的内容
	 * @param charSequence
	 */
	public void setReplayTipTxt(CharSequence charSequence) {
		replayTipText = charSequence;
	}

	public void setSeekListener(SeekListener l){
		seekListener = l;
	}




	/**
	 * These static accessors expose the given controller's fields and gesture handling to callers
	 * that hold a reference to it.
	 */
	public static Activity getActivity(CCOfflineMediaController cc) {
		return cc.activity;
	}

	public static GestureMode getGestureMode(CCOfflineMediaController cc) {
		return cc.gestureMode;
	}

	public static View getGestureLayout(CCOfflineMediaController cc) {
		return cc.gestureLayout;
	}

	public static Handler getMessageHandler(CCOfflineMediaController cc) {
		return cc.handler;
	}

	public static boolean isScreenLocked(CCOfflineMediaController cc) {
		return cc.screenLocked;
	}

	public static DWReplayPlayer getPlayer(CCOfflineMediaController cc) {
		return cc.player;
	}

	public static boolean isControlsShown(CCOfflineMediaController cc) {
		return cc.controlsShown;
	}

	public static View getToastLayout(CCOfflineMediaController cc) {
		return cc.toastLayout;
	}

	public static RelativeLayout getRootLayout(CCOfflineMediaController cc) {
		return cc.rootLayout;
	}

	public static TextView getSpeedText(CCOfflineMediaController cc) {
		return cc.seedCutText;
	}

	public static long getSeekTarget(CCOfflineMediaController cc) {
		return cc.seekTarget;
	}

	public static SpeedPopupWindow getSpeedPopup(CCOfflineMediaController cc) {
		return cc.speedPopup;
	}

	public static void setGestureMode(CCOfflineMediaController cc, GestureMode gestureMode) {
		cc.gestureMode = gestureMode;
	}

	/**
	 * Delegates to handleGestureScroll on the given controller, using that controller's current
	 * gesture mode.
	 */
	public static boolean handleGestureScrollFor(CCOfflineMediaController cc,
			MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return cc.handleGestureScroll(e1, e2, distanceX, distanceY);
	}

	/**
	 * 设置回调监听
	 * @param mediaListener
	 */
	public void setCCReplayControllerListener(CCReplayControllerListener mediaListener) {
		this.replayListener = mediaListener;
	}

	/**
	 * Needed along with the player by the replay button and the speed popup.
	 */
	public void setDWLiveLocalReplay(DWLiveLocalReplay dwLiveLocalReplay) {
		this.localReplay = dwLiveLocalReplay;
	}
}
