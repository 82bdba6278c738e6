/*
 * Drives a replay video overlay: it inflates its controller layout, binds the top, bottom, side,
 * gesture, toast and completion views, and updates them from taps, swipes, network changes and
 * button clicks. Touches go through a GestureDetector. Horizontal swipes build up a seek target
 * that is applied on finger-up, vertical swipes change window brightness on the left half and
 * music volume on the right, taps toggle the controls, and double taps pause or resume through the
 * host activity. One shared Handler auto-hides the controls (message 1) and the in-view toast
 * (message 4). Fullscreen switching resizes the parent given to setParentLayout, changes
 * orientation, then re-lays out the overlay; the lock state hides everything but the lock button.
 * Speed and share menus are popup windows, and the share menu sends pages or images through the
 * WeChat open SDK.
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatSeekBar;

import app.util.ScreenUtils;

import cn.talnono.R;

import com.prisavan.activities.BaseApiActivity;
import com.prisavan.cclive.activity.CCAppointmentLiveActivity;
import com.prisavan.cclive.activity.CCReplayChatRoomActivity;
import com.bokecc.sdk.mobile.live.replay.DWLiveReplay;
import com.bokecc.sdk.mobile.live.replay.DWReplayPlayer;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import app.listener.CCReplayControllerListener;

import java.io.FileInputStream;
import java.io.IOException;

import app.util.ClickThrottle;

import app.ui.CustomToast;

import app.network.NetworkChangeReceiver;

/**
 * Must be built with an Activity context: the constructor and initView cast it, and window
 * attributes, orientation changes and back presses all go through that Activity.
 */
public class CCReplayMediaController extends FrameLayout implements View.OnClickListener,
		NetworkChangeReceiver.NetworkListener {

	public Context context;

	/**
	 * Activity屏幕该View所在的布局容器
	 */
	public View parentLayout;
	/**
	 * controlsShown is true between showControls and the next hideControls; fullscreen is what
	 * isFullscreen returns and what every layout updater reads, so it has to be set before those
	 * updaters run.
	 */
	public boolean controlsShown=false,fullscreen=false;

	/**
	 * true表示可以进行画面点击切换
	 */
	public boolean clicksEnabled=true,switchEnabled=true;

	public int quality=0;

	public int seekStep=20;

	/**
	 * 手机网络切换事件的监听器
	 */
    public NetworkChangeReceiver networkReceiver;

    public LinearLayout replayCompleteLayout;
    public TextView replayButton;
    /**
     * Copied into replayTipsText each time setReplayCompleteVisibility runs, so setReplayTipTxt
     * takes effect on the next call.
     */
    public CharSequence replayTip = "当前视频已播放完成";

	public TextView replayTipsText;

	/**
	 * 是否锁屏
	 */
	public boolean screenLocked;

	/**
	 * 顶部布局
	 */
	public View topLayout;

	/**
	 * 底部布局
	 */
	public View bottomLayout;

	/**
	 * 播放器容器相对布局
	 */
	public RelativeLayout playerContainer;

	/**
	 * 播放控制器相对布局
	 */
	public RelativeLayout controllerLayout;
	/**
	 * 标题
	 */
	public TextView titleText;

	/**
	 * 全屏切换开关
	 */
	public ImageView fullscreenButton;

	/**
	 * 播放暂停按钮
	 */
	public ImageView playPauseButton;

	/**
	 * 当前的播放时间
	 */
	public TextView currentTimeText;

	/**
	 * 全部的播放时间
	 */
	public TextView totalTimeText;

	/**
	 * 下载按钮
	 */
	public ImageView downloadButton;

	/**
	 * 锁定屏幕按钮
	 */
	public ImageView lockButton;

	/**
	 * 流量播放视图布局
	 */
	public View flowLayout;

	/**
	 * 移动数据播放提示
	 */
	public TextView flowText;

	/**
	 * 全屏右边切换布局
	 */
	public View fullScreenCutLayout;

	/**
	 * 全屏右边切换文字
	 */
	public TextView fullScreenCutText;

	/**
	 * 非全屏右边切换按钮
	 */
	public View screenCutLayout;

	/**
	 * 右边level切换文字
	 */
	public TextView screenCutText;

	/**
	 * Second speed label: clicking it or seedCutText opens the same menu, but only seedCutText
	 * shows the chosen rate.
	 */
	public TextView seedScreenCutText;

	/**
	 * 倍速显示文字
	 */
	public TextView seedCutText;

	/**
	 * 分享视图
	 */
	public View shareButton;

	/**
	 * 分享视图菜单
	 */
	public SharePopup sharePopup;

	/**
	 * 速度切换布局
	 */
	public SpeedPopup speedPopup;

	/**
	 * 返回按钮
	 */
	public View backButton;

	/**
	 * Gesture overlay pieces: the bar variant (gestureSeekBar) shows brightness and volume, the
	 * text variant shows seek targets, and toastLayout is the in-view toast hidden by handler
	 * message 4.
	 */
	public View gestureLayout, gestureTextLayout, toastLayout;
	public TextView gestureDurationText,gestureCurPositionText, toastText;
	public AppCompatSeekBar seekBar, gestureSeekBar;

	public ImageView gestureImage, toastIcon;

	public AudioManager audioManager;

	/**
	 * The speed menu and the replay button both return early while this is null.
	 */
	public DWLiveReplay liveReplay;

	/**
	 * Times in milliseconds, as showSeekProgress divides them by 1000 before formatting;
	 * gestureStartPosition carries the running seek target between scroll events and is what the
	 * finger-up seek uses, while seekPosition is the working value handleScroll clamps.
	 */
	public long gestureStartPosition, duration, seekPosition;
	public DWReplayPlayer replayPlayer;

	/**
	 * currentVolume is a 0–100 percentage of maxVolume, the music stream's top index, kept as a
	 * float so small swipes add up; it becomes a stream index only when applied.
	 */
	public float currentVolume;
	public int maxVolume;

	/**
	 * The Activity window's attributes, read once in initView; handleScroll edits screenBrightness
	 * within 0.01–1 and writes the object back to the window.
	 */
	public WindowManager.LayoutParams windowParams;

	/**
	 * Chosen on the first scroll of a touch and kept until onTouchEvent resets it to None on
	 * ACTION_UP or ACTION_CANCEL.
	 */
	public GestureMode gestureMode = GestureMode.None;

	/**
	 * 单击音视频标记
	 */
	public int tapCount = 0;

	/**
	 * Set by onNetworkChanged and by the mobile-data prompt's click; playing is passed to the
	 * listener when download is clicked.
	 */
	public boolean paused, playing;

	/**
	 * True from the first seek scroll until finger-up, when onTouchEvent posts the seek and clears
	 * it.
	 */
	public boolean seeking;

	public enum GestureMode {
		None, Volume, Brightness, SeekToForwardOrBackward
	}

	/**
	 * Layout-params height of the parent as recorded by setParentLayout and restored when leaving
	 * fullscreen; it may be a pixel size or a size constant such as WRAP_CONTENT.
	 */
	public int parentHeight;

	public String vodId;
	public String title;

	public CCReplayControllerListener controllerListener;

	/**
	 * 手势滑动
	 */
	public GestureDetector gestureDetector;

	public Activity activity;

	/**
	 * 从头播放布局
	 */
	public RelativeLayout nextLayout;

	public OnSeekListener seekListener;


	/**
	 * After initView returns, every view field bound below is set, so callers can use them right
	 * after construction.
	 */
	public CCReplayMediaController(Context context, AttributeSet attrs) {
		super(context, attrs);
		activity=(Activity)context;
		initView(context);
	}

	public final void bindBottomViews(View rootView) {
		bottomLayout=rootView.findViewById(R.id.bottomlayout);
		fullscreenButton = ((ImageView) rootView.findViewById(R.id.cc_media_controller_fullscreen));
		seekBar = ((AppCompatSeekBar) rootView.findViewById(R.id.seekbarpalyviedo));
		seekBar.setProgress(0);
		playPauseButton = ((ImageView) rootView.findViewById(R.id.pauseresumeplay));
		currentTimeText = ((TextView) rootView.findViewById(R.id.palynowtime));
		totalTimeText = ((TextView) rootView.findViewById(R.id.palyalltime));
	}

	public final void bindGestureViews(View rootView) {
		flowLayout = rootView.findViewById(R.id.vitamio_media_controller_flow_layout);
		flowText = (TextView) rootView.findViewById(R.id.vitamio_media_controller_flow_text);
		gestureLayout = rootView.findViewById(R.id.vitamio_media_controller_gesture_layout);
		gestureCurPositionText = (TextView) rootView.findViewById(R.id.vitamio_media_controller_gesture_text_curposition);
		gestureTextLayout = rootView.findViewById(R.id.vitamio_media_controller_gesture_text);
		gestureDurationText = (TextView) rootView.findViewById(R.id.vitamio_media_controller_gesture_text_duration);
		gestureSeekBar = ((AppCompatSeekBar) rootView.findViewById(R.id.vitamio_media_controller_gesture_seek));
		lockButton = ((ImageView) rootView.findViewById(R.id.vitamio_media_controller_lock));
		toastLayout = rootView.findViewById(R.id.vitamio_media_controller_toast_layout);

		nextLayout = (RelativeLayout) rootView.findViewById(R.id.next0);
		nextLayout.setOnClickListener(this);

		toastIcon = (ImageView) rootView.findViewById(R.id.vitamio_media_controller_toast_icon);
		toastText = (TextView) rootView.findViewById(R.id.vitamio_media_controller_toast_text);
		// The gesture bar only displays values: disabled so it ignores touches, and scaled 0–100
		// to match the brightness and volume percentages passed to showGestureProgress.
		gestureSeekBar.setEnabled(false);
		gestureSeekBar.setMax(100);
		gestureImage = (ImageView) rootView.findViewById(R.id.vitamio_media_controller_gesture_image);
	}

	/**
	 * Each field used here must already be bound, which is why bindAllViews runs this last; every
	 * click here lands in this class's onClick and so passes its throttle check.
	 */
	public final void setClickListeners() {
		backButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);
		fullscreenButton.setOnClickListener(this);
		screenCutText.setOnClickListener(this);
		fullScreenCutText.setOnClickListener(this);
		seedScreenCutText.setOnClickListener(this);
		seedCutText.setOnClickListener(this);
		downloadButton.setOnClickListener(this);
		lockButton.setOnClickListener(this);
		replayButton.setOnClickListener(this);
	}

	public final void bindAllViews(View rootView) {
		bindScreenCutViews(rootView);
		bindGestureViews(rootView);
		bindTopViews(rootView);
		bindBottomViews(rootView);
        bindReplayViews(rootView);
		setClickListeners();
	}


	public final void bindReplayViews(View rootView) {
	    this.replayCompleteLayout=(LinearLayout)rootView.findViewById(R.id.play_complete_replay);
	    this.replayButton=(TextView)rootView.findViewById(R.id.cc_video_replay_tv);
        this.replayTipsText = (TextView) rootView.findViewById(R.id.cc_video_replay_tips_tv);
	}

	public final void bindScreenCutViews(View rootView) {
		screenCutLayout = rootView.findViewById(R.id.screen_right_layout);
		screenCutText= (TextView) rootView
				.findViewById(R.id.screen_cut_text);

		fullScreenCutLayout = rootView.findViewById(R.id.fuul_screen_right_layout);
		fullScreenCutText = (TextView) rootView
				.findViewById(R.id.fuul_screen_cut_text);
		seedCutText= (TextView) rootView.findViewById(R.id.seed_cut_text);
		seedScreenCutText=(TextView) rootView.findViewById(R.id.seed_screen_cut_text);
	}

	public final void bindTopViews(View rootView) {
		topLayout = rootView.findViewById(R.id.toplayout);
		titleText = (TextView) rootView.findViewById(R.id.cc_video_title);
		backButton = rootView.findViewById(R.id.cc_video_back);
		shareButton = rootView.findViewById(R.id.cc_video_share);
		downloadButton=(ImageView) rootView.findViewById(R.id.cc_video_download);
	}


	/**
	 * Created with the current thread's Looper when the view is built, so messages run on that
	 * thread; showControls and showToastWithListener remove pending copies of their message before
	 * scheduling a new one.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					hideControls();
					if (speedPopup != null && speedPopup.isShowing()) {
						speedPopup.dismiss();
					}
					break;
				case 4:
					if (toastLayout.getVisibility() != View.GONE) {
						toastLayout.setVisibility(View.GONE);
					}
					break;
				default:
					break;
			}
		}
	};

	/**
	 * 创建显示控制器的动画效果
	 *
     * @param from 是否从顶部开始进入视图
	 */
	public final Animation makeShowAnimation(Context context, boolean from) {
		Animation animation;
		if (from) {
			animation = AnimationUtils.loadAnimation(context,
					R.anim.vitamio_media_in_from_top);
		} else {
			animation = AnimationUtils.loadAnimation(context,
					R.anim.vitamio_media_in_from_bottom);
		}
		animation.setInterpolator(new AccelerateInterpolator());
		// With a start time of now, the animation begins on the next draw once attached through
		// setAnimation, without an explicit start call.
		animation.setStartTime(SystemClock.uptimeMillis());
		return animation;
	}

	/**
	 * 创建隐藏控制器的动画效果
	 *
     * @param to 是否向顶部消失视图
	 */
	public final Animation makeHideAnimation(Context context, boolean to) {
		Animation animation;
		if (to) {
			animation = AnimationUtils.loadAnimation(context,
					R.anim.vitamio_media_out_to_top);
		} else {
			animation = AnimationUtils.loadAnimation(context,
					R.anim.vitamio_media_out_to_bottom);
		}
		animation.setInterpolator(new AccelerateInterpolator());
		animation.setStartTime(SystemClock.uptimeMillis());
		return animation;

	}

	/**
	 * Stores the flag first because each update below reads it through isFullscreen, and ends by
	 * showing the controls with a 3000 ms auto-hide.
	 */
	public void updateLayoutForFullscreen(boolean is_fullscreen) {
		this.fullscreen=is_fullscreen;
		// 1.设置全屏和非全屏切换按钮样式
		updateFullscreenIcon();
		// 2.设置全屏和非全屏上部布局
		updateTopLayout();
		// 3.设置全屏和非全屏上部右侧切换布局
		updateUpperRightLayout();
		// 4.设置全屏和非全屏底部布局
		updateBottomLayout();
		// 5.设置锁屏按钮
		updateLockButton();

		showControls(3000);
	}

	public final void updateFullscreenIcon() {
		fullscreenButton
				.setImageResource(isFullscreen() ? R.drawable.vitamio_media_zoom_in
						: R.drawable.vitamio_media_fullscreen);
	}

	public final void updateTopLayout() {
		// 设置头部导航是否展示
		if (isFullscreen() && !screenLocked) {
			/*
             * 条件：1.全屏状态；2、非锁屏；
             */
			topLayout.setVisibility(View.VISIBLE);
		} else if (topLayout.getVisibility() != View.GONE) {
			topLayout.setVisibility(View.GONE);
		}
		// The animation follows only the fullscreen flag, so entering fullscreen plays the show
		// animation even when the lock left the bar hidden.
		topLayout
				.setAnimation(isFullscreen() ? makeShowAnimation(context, true)
						: makeHideAnimation(context, true));
	}

	public final void updateBottomLayout() {
		// 设置底部导航是否展示
		if (isFullscreen() && screenLocked
				&& bottomLayout.getVisibility() != View.GONE) {
			/*
             * 条件：1.显示状态；2.全屏状态；3.锁屏状态；
             */
			bottomLayout.setVisibility(View.GONE);
		} else if (isFullscreen() && !screenLocked
				&& bottomLayout.getVisibility() != View.VISIBLE) {
			/*
             * 条件：1.没有显示状态；2.全屏状态；3.不锁屏状态；
             */
			bottomLayout.setVisibility(View.VISIBLE);
		} else if (!isFullscreen()
				&& bottomLayout.getVisibility() != View.VISIBLE) {
			/*
             * 条件：1.没有展示状态；2.非全屏状态；
             */
			bottomLayout.setVisibility(View.VISIBLE);
		}
		bottomLayout
				.setAnimation(isFullscreen() ? makeShowAnimation(context,false)
						: makeHideAnimation(context, false));
	}

	public final void updateLockButton() {
		lockButton.setImageResource(screenLocked ? R.drawable.vitamio_media_lock : R.drawable.vitamio_media_unlock);

		// The lock button exists only in fullscreen; in portrait it is hidden whatever
		// screenLocked holds, and screenLocked keeps its value.
		if (isFullscreen()) {
			lockButton.setVisibility(View.VISIBLE);
			lockButton.setAnimation(AnimationUtils.makeInAnimation(context, true));
		} else {
			lockButton.setVisibility(View.GONE);
			lockButton.setAnimation(AnimationUtils.makeOutAnimation(context, false));
		}
	}

	/**
	 * 上部右侧方块
	 */
	public final void updateUpperRightLayout() {
		// Acts only while the panel is not VISIBLE, so an already shown panel stays shown here and
		// portrait leaves it untouched; updateControlsVisibility and hideAllViews cover those
		// cases.
		if (fullScreenCutLayout.getVisibility() != View.VISIBLE && isFullscreen()
				&& !screenLocked) {
			/*
             * 条件：1.没有展示状态；2.全屏状态；3,非锁屏状态;
             */
			fullScreenCutLayout.setVisibility(View.VISIBLE);
		} else if (fullScreenCutLayout.getVisibility() != View.VISIBLE && isFullscreen()
				&& screenLocked) {
			fullScreenCutLayout.setVisibility(View.GONE);
		}
		fullScreenCutLayout
				.setAnimation(isFullscreen() ? makeShowAnimation(context, true)
						: makeHideAnimation(context, true));
	}

	/**
	 * Locking hides the top and bottom bars and, in fullscreen, the side panel, but leaves the
	 * lock button so the user can unlock; unlocking shows the controls with a 3000 ms auto-hide. A
	 * 1500 ms toast reports the new state either way.
	 */
	public final void toggleLock() {
		screenLocked = !screenLocked;
		if (controllerListener != null) {
			controllerListener.onLockChanged(screenLocked);
		}

		lockButton.setImageResource(screenLocked ? R.drawable.vitamio_media_lock : R.drawable.vitamio_media_unlock);
		showToast(screenLocked ? R.drawable.vitamio_media_lock_toast : R.drawable.vitamio_media_unlock_toast, "屏幕已" + (screenLocked ? "锁定" : "解锁"), 1500);

		if (screenLocked) {
			if (topLayout.getVisibility() != View.GONE) {
				topLayout.setVisibility(View.GONE);
				topLayout.setAnimation(makeHideAnimation(context,true));
			}
			if (bottomLayout.getVisibility() != View.GONE) {
				bottomLayout.setVisibility(View.GONE);
				bottomLayout.setAnimation(makeHideAnimation(context,false));
			}
			if (isFullscreen() && fullScreenCutLayout.getVisibility() != View.GONE) {
				fullScreenCutLayout.setVisibility(View.GONE);
				fullScreenCutLayout.setAnimation(makeHideAnimation(context,false));
			}
		} else {
			showControls(3000);
		}
	}

    /**
	 * 设置回放结束视图是否显示
	 *
     * @param visibility 是否显示
     */
	public void setReplayCompleteVisibility(int visibility){
	    this.replayCompleteLayout.setVisibility(visibility);
		// The tip text is refreshed on every call, not only when showing.
		this.replayTipsText.setText(replayTip);
    }

	public void toggleFullscreen() {
		if (isFullscreen()) {
			setFullscreen(false);
		} else {
			setFullscreen(true);
		}
	}

	public final void share() {
		hideControls();
		showShareMenu();

	}



	/**
	 * A failure is only logged and leaves networkReceiver null, which releaseHelper checks for.
	 */
	public final void initHelper() {
		try {
			networkReceiver = new NetworkChangeReceiver(context, this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 设置是否全屏,并切换屏幕方向
	 * @param is_fullscreen
	 * @param orientation
	 */
	public void applyFullscreen(boolean is_fullscreen,int orientation) {
		// A null parent throws and is caught at once, so the call only logs and returns, with no
		// change to layout, orientation or the fullscreen flag.
		try {
			if (parentLayout == null) {
				throw new IllegalArgumentException(
						"视频播放器ZhanShiVideoView的父布局mParentLayout不允许为空");
			}
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		Activity mActivity = ((Activity) this.context);
		ViewGroup.LayoutParams params = parentLayout
				.getLayoutParams();
		try {
			// Fullscreen stretches the parent both ways and hides the status bar; leaving restores
			// the height saved by setParentLayout, so that method must run while the parent still
			// has its normal height.
			if (is_fullscreen) {
				params.width = ViewGroup.LayoutParams.MATCH_PARENT;
				params.height = ViewGroup.LayoutParams.MATCH_PARENT;
				parentLayout.setLayoutParams(params);
				mActivity.getWindow().addFlags(
						WindowManager.LayoutParams.FLAG_FULLSCREEN);

				mActivity.setRequestedOrientation(orientation);

			} else {
				params.width = ViewGroup.LayoutParams.MATCH_PARENT;
				params.height = this.parentHeight;
				parentLayout.setLayoutParams(params);
				mActivity.getWindow().clearFlags(
						WindowManager.LayoutParams.FLAG_FULLSCREEN);

				mActivity.setRequestedOrientation(orientation);
			}


			// Set only after the window and orientation changes succeed; the listener then gets
			// the new mode together with the current clicksEnabled.
			fullscreen = is_fullscreen;
			updateLayoutForFullscreen(is_fullscreen);
			if (controllerListener != null) {
				controllerListener.setLayoutForScreen(fullscreen,
						clicksEnabled);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Flips clicksEnabled and asks the listener to re-lay the video with the new value and the
	 * current fullscreen mode.
	 */
	public void toggleClicks() {
		if (clicksEnabled) {
			clicksEnabled = false;
		} else {
			clicksEnabled = true;
		}
		if (controllerListener != null) {
			controllerListener.layoutVideo(clicksEnabled, isFullscreen());
		}
	}



	/**
	 * 主动显示控制视图
	 */
	public void showControls(int timeout) {

            if (!this.controlsShown) {
				controlsShown = true;
            }

		// The title is written only once a player has been set.
		if (this.titleText != null && replayPlayer != null) {
			//如果在播放视频的时候，就显示视频的名称
			this.titleText.setText(this.title);
		}

		updateControlsVisibility();

		// The overlay itself is made visible too, in case it was set to GONE.
		if (getVisibility() == View.GONE) {
			setVisibility(View.VISIBLE);
		}
		// A positive timeout replaces any pending auto-hide, so each tap gives the controls a full
		// 3000 ms; a timeout of 0 schedules nothing and leaves an earlier pending hide in place.
		Message message = handler.obtainMessage(1);
		if (timeout != 0) {
			handler.removeMessages(1);
			handler.sendMessageDelayed(message, timeout);
		}
	}

	/**
	 * 更新控制视图展示隐藏
	 */
	public final void updateControlsVisibility() {
		// Locked fullscreen shows only the lock button. Unlocked fullscreen shows the top bar,
		// bottom bar and side panel and hides the portrait cut panel. Portrait shows top, bottom
		// and cut panel, hides the side panel and leaves the lock button as it is.
		if (isFullscreen()) {
			int speedVisibility = View.GONE;
			if (!screenLocked) {
				speedVisibility = View.VISIBLE;
				// 设置头部控制视图展示效果
				if (topLayout.getVisibility() != View.VISIBLE) {
					topLayout.setVisibility(View.VISIBLE);
					topLayout.setAnimation(makeShowAnimation(context, true));
				}
				// 底部控制视图展示效果
				if (bottomLayout.getVisibility() != View.VISIBLE) {
					bottomLayout.setVisibility(speedVisibility);
					bottomLayout.setAnimation(makeShowAnimation(context, true));
				}

				if (fullScreenCutLayout.getVisibility() != View.VISIBLE) {
					fullScreenCutLayout.setVisibility(speedVisibility);
					fullScreenCutLayout.setAnimation(makeShowAnimation(context, true));
				}
				//不全屏切换显示的布局隐藏动画
				if (screenCutLayout.getVisibility() == View.VISIBLE){
					screenCutLayout.setVisibility(View.GONE);
					screenCutLayout.setAnimation(makeShowAnimation(context, true));
				}
			}

			// 进行锁屏状态视图展示效果
			if (lockButton.getVisibility() != View.VISIBLE) {
				lockButton.setVisibility(View.VISIBLE);
				lockButton.setAnimation(AnimationUtils.makeInAnimation(context,
						true));
			}

		} else {
			if (topLayout.getVisibility() != View.VISIBLE) {
				topLayout.setVisibility(View.VISIBLE);

				topLayout.setAnimation(makeShowAnimation(context, true));
			}

			if (bottomLayout.getVisibility() != View.VISIBLE) {
				bottomLayout.setVisibility(View.VISIBLE);

				bottomLayout.setAnimation(makeShowAnimation(context, true));
			}
			if (fullScreenCutLayout.getVisibility() == View.VISIBLE){
				fullScreenCutLayout.setVisibility(View.GONE);
				fullScreenCutLayout.setAnimation(makeShowAnimation(context, true));
			}
			if (screenCutLayout.getVisibility() != View.VISIBLE){
				screenCutLayout.setVisibility(View.VISIBLE);
				screenCutLayout.setAnimation(makeShowAnimation(context, true));
			}
            // In portrait, the cut text reads "视频" until the video is shown, as long as clicks are
            // enabled. With clicks disabled it always reads "切换".
            if (clicksEnabled) {
            	if (activity instanceof CCReplayChatRoomActivity) {
        			if (!((CCReplayChatRoomActivity)activity).isCcVideoShown) {
        				screenCutText.setText("视频");
					}
                }
            	if (activity instanceof CCAppointmentLiveActivity) {
                    if (!((CCAppointmentLiveActivity) activity).liveSwitched) {
                        screenCutText.setText("视频");
                    }
                }
            }else {
            	screenCutText.setText("切换");
            }
        }
	}



		public void showFlowLayout() {
			if (flowLayout.getVisibility() != View.VISIBLE) {
				flowLayout.setVisibility(View.VISIBLE);
			}
		}

		/**
		 * Bar style for brightness and volume: progress is a 0–100 value and the time text is
		 * hidden.
		 */
		public final void showGestureProgress(int rId, int progress) {
			gestureImage.setImageResource(rId);
			if (gestureSeekBar.getVisibility() != View.VISIBLE) {
				gestureSeekBar.setVisibility(View.VISIBLE);
			}
			if (gestureTextLayout.getVisibility() != View.GONE) {
				gestureTextLayout.setVisibility(View.GONE);
			}
			gestureSeekBar.setProgress(progress);
			gestureLayout.setVisibility(View.VISIBLE);
		}

		/**
		 * Text style for seeking: 90500 ms of a 600000 ms clip shows 00:01:30 against 00:10:00.
		 * Does nothing until a player is set.
		 */
		public final void showSeekProgress(int rId, long seekPosition) {
			if (replayPlayer == null) {
				return;
			}
			gestureImage.setImageResource(rId);
			if (gestureSeekBar.getVisibility() != View.GONE) {
				gestureSeekBar.setVisibility(View.GONE);
			}
			if (gestureTextLayout.getVisibility() != View.VISIBLE) {
				gestureTextLayout.setVisibility(View.VISIBLE);
			}

			gestureDurationText.setText(formatTime(duration / 1000));
			gestureCurPositionText.setText(formatTime(seekPosition / 1000));
			gestureLayout.setVisibility(View.VISIBLE);
		}

		/**
		 * 将秒数转换为Time形式
		 *
	     * @param seconds 秒数
	     * @return 转化后时间形式
	     */
		public final String formatTime(long seconds) {
			// Hours, minutes and seconds are each padded to two digits, so 3725 gives 01:02:05;
			// hours of 100 or more print three digits.
			return String.format("%02d", seconds / 3600) + ":"
					+ String.format("%02d", seconds % 3600 / 60) + ":"
					+ String.format("%02d", seconds % 3600 % 60);
		}

		/**
		 * Hides the panel after a 10 ms delay rather than at once.
		 */
		public final void hideGesture() {
			if (gestureLayout.getVisibility() != View.GONE)
				gestureLayout.postDelayed(new Runnable() {

					@Override
					public void run() {
						gestureLayout.setVisibility(View.GONE);
					}
				}, 10);
		}


		public void hideFlowLayout() {
			if (flowLayout.getVisibility() != View.GONE) {
				flowLayout.setVisibility(View.GONE);
			}
		}

		/**
		 * Acts only when controlsShown is true, so an auto-hide message arriving after a manual
		 * hide changes nothing.
		 */
		public void hideControls() {
			// 隐藏视图控件的视图

			if (controlsShown) {
				hideAllViews();
				controlsShown = false;
			}
		}

		/**
		 * Each part is hidden only if VISIBLE, so repeated calls do not replay the hide
		 * animations.
		 */
		public final void hideAllViews() {


				if (topLayout.getVisibility() == View.VISIBLE) {
					topLayout.setVisibility(View.GONE);
					topLayout.setAnimation(makeHideAnimation(context, true));
				}
				if (fullScreenCutLayout.getVisibility() == View.VISIBLE){
					fullScreenCutLayout.setVisibility(View.GONE);
					fullScreenCutLayout.setAnimation(makeHideAnimation(context, true));
				}
				if (screenCutLayout.getVisibility() == View.VISIBLE){
					screenCutLayout.setVisibility(View.GONE);
					screenCutLayout.setAnimation(makeHideAnimation(context, true));
				}
				if (bottomLayout.getVisibility() == View.VISIBLE) {
					bottomLayout.setVisibility(View.GONE);
					bottomLayout.setAnimation(makeHideAnimation(context,false));
				}
				if (lockButton.getVisibility() == View.VISIBLE) {
					lockButton.setVisibility(View.GONE);
					lockButton.setAnimation(AnimationUtils.makeOutAnimation(context, false));
				}



		}

		public void hideShareButton() {
			if (shareButton.getVisibility() != View.GONE) {
				shareButton.setVisibility(View.GONE);
			}
		}

		/**
		 * 获取分享信息
		 *
         * @return 分享信息
         */
		public String[] getShareInfo() {
			// Without a listener this returns null, which SharePopup.setShareInfo reports as an
			// error.
			if (controllerListener != null) {
				return controllerListener.getShareData();
			}
			return null;
		}

		/**
		 * Inflates the layout into this view, then seeds the gestures from current levels: system
		 * brightness 0–255 scaled to 0–1 (128 gives about 0.50) and music volume as a percentage
		 * (7 of 15 gives about 46.7). Network registration and view binding come last.
		 */
		public final void initView(Context context) {
			this.context=context;
			/*-----加载控制器布局*/
			LayoutInflater inflate = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View mView = inflate.inflate(R.layout.cc_replay_media_controller, this);
			playerContainer=(RelativeLayout) this.findViewById(R.id.res1);
			controllerLayout=(RelativeLayout) mView.findViewById(R.id.video_controller_rl);
			gestureDetector = new GestureDetector(context, new GestureListener());

			windowParams = ((Activity) this.context).getWindow().getAttributes();
			windowParams.screenBrightness = getScreenBrightness((Activity) this.context) / 255f;

			audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
			maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			currentVolume = (float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / maxVolume * 100;
			initHelper();
			bindAllViews(mView);
		}

		private  void setDownimage(boolean islandscape){
		}


		@Override
		public void onDetachedFromWindow() {
			super.onDetachedFromWindow();
			// Unregisters the network receiver whenever the view leaves its window.
			releaseHelper();

		}

		public final void releaseHelper() {
			try {
				if (networkReceiver != null)

					networkReceiver.unregister();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * 是否全屏
		 */
		public boolean isFullscreen(){
			return fullscreen;
		}

		public void showToast(int resId, CharSequence text, long timeout) {
			showToastWithListener(resId, text, timeout, null);
		}

		/**
		 * A resId of 0 hides the icon. Pending hides are removed so the new text gets its full
		 * timeout, and a timeout of 0 or less keeps the toast until tapped. A tap runs
		 * clickListener, if any, then cancels the timer and hides the toast.
		 */
		public void showToastWithListener(final int resId, final CharSequence text, long timeout, final View.OnClickListener clickListener) {
			toastLayout.setVisibility(View.VISIBLE);
			if (resId == 0) {
				toastIcon.setVisibility(View.GONE);
			} else {
				toastIcon.setImageResource(resId);
				if (toastIcon.getVisibility() != View.VISIBLE) {
					toastIcon.setVisibility(View.VISIBLE);
				}
			}
			toastText.setText(text);
			handler.removeMessages(4);
			if (timeout > 0) {
				handler.sendEmptyMessageDelayed(4, timeout);
			}
			toastLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (clickListener != null) {
						clickListener.onClick(v);
					}
					handler.removeMessages(4);
					toastLayout.setVisibility(View.GONE);
				}
			});
		}

		/**
		 * 网络状态变化：0 移动网络，1 WiFi，-1 网络断开
		 */
		@Override
		public void onNetworkChanged(int status) {
			// On mobile data the replay is paused and marked paused, and the listener hears false;
			// if a player exists the prompt appears, and tapping its text resumes the player and
			// hides the prompt.
			if (status == 0) {
				playing = false;

				if (replayPlayer != null) {
					flowText.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							paused = false;
							replayPlayer.resume();
							hideFlowLayout();
						}
					});
					this.showFlowLayout();
				}
				paused = true;
				if (replayPlayer != null) {
					replayPlayer.pause();
				}
				if (controllerListener != null) {
					controllerListener.onPlayingChanged(false);
				}
			}else if (status == 1) {
				// On Wi-Fi the prompt is hidden and the flags and listener report playing; the
				// player itself is not called here.
				playing = true;
				if (replayPlayer != null)
					this.hideFlowLayout();
				paused = false;
				if (controllerListener != null) {
					controllerListener.onPlayingChanged(true);
				}
			}else if (status == -1) {
				// A disconnect pauses and shows a toast only when a player is set; flags and
				// listener stay unchanged.
				if (replayPlayer != null) {
					replayPlayer.pause();
					CustomToast.makeToast(context, "网络已断开，请检查网络~", Toast.LENGTH_SHORT)
							.show();
				}
			}
		}

		@Override
		public void onClick(View v) {
			// Any click is ignored when ClickThrottle.isIntervalElapsed(3000) returns false; the
			// check is shared by every button routed here.
			if (!ClickThrottle.isIntervalElapsed(3000)) {
				return;
			}

			switch (v.getId()) {
				case R.id.cc_video_back:// 返回按钮
					// In fullscreen the back button only leaves fullscreen; otherwise it forwards
					// to the Activity's back handling.
					if (fullscreen) {
						setFullscreen(false);
					}else {
						if (this.context != null) {
							((Activity) this.context).onBackPressed();
						}
					}
					break;
				case R.id.cc_video_share://分享
					share();
					break;
				case R.id.cc_media_controller_fullscreen://切换为全屏、非全屏
					toggleFullscreen();
					break;

				case R.id.vitamio_media_controller_lock:
					toggleLock();
					break;

				// In the two chat activities, the first press with clicks enabled only marks the
				// video shown, and in the replay chat room it also shows the video layout. Later
				// presses toggle clicks.
				case R.id.screen_cut_text://视频与聊天切换按钮
					if (activity instanceof CCReplayChatRoomActivity){
						if (clicksEnabled && !((CCReplayChatRoomActivity)activity).isCcVideoShown) {
							((CCReplayChatRoomActivity)activity).ccVideoLayout.setVisibility(VISIBLE);
							((CCReplayChatRoomActivity)activity).isCcVideoShown=true;
						}else {
							toggleClicks();
						}
					}else if (activity instanceof CCAppointmentLiveActivity) {

						if (clicksEnabled && !((CCAppointmentLiveActivity) activity).liveSwitched) {
							((CCAppointmentLiveActivity) activity).liveSwitched = true;
						} else {
							toggleClicks();
						}

					}else {
						toggleClicks();
					}
					break;
				// The fullscreen cut button always toggles clicks, with none of the first-press
				// handling of the portrait one.
				case R.id.fuul_screen_cut_text://视频与聊天切换按钮
					toggleClicks();
					break;
				case R.id.seed_cut_text:
				// Both speed labels open the same menu, anchored on the player container.
				case R.id.seed_screen_cut_text:
					showSpeedMenu(playerContainer);
					break;

				case R.id.cc_video_download:
					// 下载功能
					if (controllerListener != null) {
						controllerListener.onDownloadClicked(playing);
					}
					break;

				case R.id.next0:
					// Restarts from 0 and tells the seek listener about it.
					replayPlayer.seekTo(0L);
					nextLayout.setVisibility(View.GONE);
					if (seekListener != null) {
						seekListener.onSeek(0L);
					}


					break;
				case R.id.cc_video_replay_tv:
					// 回放


					setReplayCompleteVisibility(View.GONE);
					// The completion view has already been hidden here, so it disappears even when
					// a missing seek bar, player or replay object stops the restart.
					if (seekBar == null || replayPlayer == null || liveReplay == null){
						return;
					}

					controllerLayout.setVisibility(View.VISIBLE);
					seekBar.setProgress(0);
					// Restarts the replay from position 0 through the replay object, after showing
					// the controller and zeroing the seek bar.
					liveReplay.retryReplay(0L, false);
					break;


				default:
					break;
			}
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// Returns true whenever a detector exists so the rest of the touch stream keeps
			// arriving. On ACTION_UP or ACTION_CANCEL the mode resets, a pending seek is posted to
			// the handler and the gesture panel hides.
			GestureDetector detector = gestureDetector;
			if (detector != null) {
				detector.onTouchEvent(event);
				if (event.getActionMasked() == MotionEvent.ACTION_UP
						|| event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
					gestureMode = GestureMode.None;
					if (seeking) {
						if (replayPlayer != null) {
							// 手势滑动结束后跳转到目标进度
							handler.post(new Runnable() {
								@Override
								public void run() {
									// gestureStartPosition holds the final clamped target in
									// milliseconds; the seek listener hears about it only when
									// that target is 0.
									seekBar.setProgress((int) gestureStartPosition);
									replayPlayer.seekTo((int) gestureStartPosition);
									if (seekListener != null && gestureStartPosition == 0L) {
										seekListener.onSeek(gestureStartPosition);
									}
								}
							});
						}
						seeking = false;
					}
					hideGesture();
				}
				return true;
			}
			return false;
		}


		/**
		 * 倍速选择列表
		 */
		public class SpeedPopup extends PopupWindow implements
				View.OnClickListener {
			/**
			 * Built fresh each time the menu opens, so its height copies the player container's
			 * height at that moment; being focusable and outside-touchable lets a tap outside
			 * close it.
			 */
			@SuppressWarnings("deprecation")
			public SpeedPopup(Context context) {
				super(context);
				View view = LayoutInflater.from(context).inflate(
						R.layout.cc_media_speed_pop_layout, null);
				setWidth(LayoutParams.WRAP_CONTENT);
				setHeight(playerContainer.getHeight());
				setBackgroundDrawable(context.getResources().getDrawable(
						R.color.SpeedPopWin_bg));
				setFocusable(true);
				setAnimationStyle(R.style.speed_pop_animation);
				setOutsideTouchable(true);
				setContentView(view);

				bindSpeedButtons(view);
			}

			public final void bindSpeedButtons(View view) {
				view.findViewById(R.id.zhanshi_0_5).setOnClickListener(this);
				view.findViewById(R.id.zhanshi_0_75).setOnClickListener(this);
				view.findViewById(R.id.zhanshi_1_0).setOnClickListener(this);
				view.findViewById(R.id.zhanshi_1_25).setOnClickListener(this);
				view.findViewById(R.id.zhanshi_1_50).setOnClickListener(this);
				view.findViewById(R.id.zhanshi_1_75).setOnClickListener(this);
				view.findViewById(R.id.zhanshi_2_0).setOnClickListener(this);
			}




			@Override
			public void onClick(View v) {
				if (replayPlayer == null) {
					return;
				}

				// Defaults to 1.0 so an unmatched id resets normal speed; the 1.25 button, for
				// example, writes 1.25X to the label and sets 1.25f on the player, and then the
				// popup closes.
				float speed = 1.0f;
				switch (v.getId()) {
					case R.id.zhanshi_0_5:
						seedCutText.setText("0.5X");
						speed = 0.5f;
						break;

					case R.id.zhanshi_0_75:
						seedCutText.setText("0.75X");
						speed = 0.75f;
						break;

					case R.id.zhanshi_1_0:
						seedCutText.setText("1.0X");
						speed = 1.0f;
						break;

					case R.id.zhanshi_1_25:
						seedCutText.setText("1.25X");
						speed = 1.25f;
						break;

					case R.id.zhanshi_1_50:
						seedCutText.setText("1.50X");
						speed = 1.5f;
						break;

					case R.id.zhanshi_1_75:
						seedCutText.setText("1.75X");
						speed = 1.75f;
						break;

					case R.id.zhanshi_2_0:
						seedCutText.setText("2.0X");
						speed = 2.0f;
						break;

					default:
						break;
				}
				if (replayPlayer != null)
					replayPlayer.setSpeed(speed);
				dismiss();
			}
		}


		/**
		 * 显示变速列表
		 * @param view
		 */
		public final void showSpeedMenu(View view) {
			// Does nothing until both the player and the replay object are set. In fullscreen the
			// menu sits at the right edge, centred vertically; in portrait it drops from the top
			// bar, shifted right by the screen width less the popup width and up by the bar's
			// height so it overlaps the bar.
			if (replayPlayer == null || liveReplay==null) {
				return;
			}
			speedPopup = new SpeedPopup(context);

			// showControls leaves an auto-hide message queued for 10000 ms, and when it fires the
			// handler also dismisses this menu if it is still open; the controls themselves are
			// hidden at once.
			showControls(10000);
			hideControls();

			if (isFullscreen()) {
				speedPopup.showAtLocation(view, Gravity.RIGHT | Gravity.CENTER_VERTICAL, 0,0);
			} else {
				int screenWidth = ScreenUtils.getScreenWidth(context);
				speedPopup.showAsDropDown(topLayout, screenWidth
						- speedPopup.getWidth(), -topLayout.getHeight());
			}

		}

		public final void showShareMenu() {
			// Created once and reused; share data is reloaded from the listener every time it
			// opens.
			if (sharePopup == null) {
				sharePopup = new SharePopup(context);

			}
			if (sharePopup != null) {
				sharePopup.showAtLocation(this, Gravity.RIGHT, 0, 0);
				sharePopup.setShareInfo(getShareInfo());
			}
		}

		/**
		 * 分享菜单
		 */
		public class SharePopup extends PopupWindow implements View.OnClickListener {
			public String shareUrl, shareTitle, shareContent, shareImageDir;

			/**
			 * Covers the whole window with a transparent background; a tap anywhere on the content
			 * view outside the share buttons dismisses it.
			 */
			public SharePopup(Context context) {
				super(context);
				LayoutInflater inflater = LayoutInflater.from(context);
				View view = inflater.inflate(R.layout.vitamio_media_share_pop_layout, null);

				view.findViewById(R.id.vitamio_media_controller_share_qq).setOnClickListener(this);

				view.findViewById(R.id.vitamio_media_controller_share_qzone).setOnClickListener(this);
				view.findViewById(R.id.vitamio_media_controller_share_wx).setOnClickListener(this);
				view.findViewById(R.id.vitamio_media_controller_share_wxfriend_circle).setOnClickListener(this);


				setWidth(LayoutParams.MATCH_PARENT);
				setHeight(LayoutParams.MATCH_PARENT);

				setOutsideTouchable(true);
				// 动画效果
				this.setAnimationStyle(R.style.vitamio_share_popupwindow_anim);
				setFocusable(true);
				setBackgroundDrawable(new ColorDrawable(0));
				setContentView(view);
				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dismiss();
					}
				});
				setContentView(view);
			}

			public void setShareInfo(String[] shareInfo) {
				// Expects url, title and content at indices 0–2 and an optional image entry at
				// index 4; index 3 is not read. Null or fewer than three entries shows an error
				// toast and keeps the previous values.
				if (shareInfo == null || shareInfo.length < 3) {
					Toast.makeText(context, "错误的分享格式", Toast.LENGTH_SHORT).show();
					return;
				}
				this.shareUrl = shareInfo[0];
				this.shareTitle = shareInfo[1];
				this.shareContent = shareInfo[2];
				if (shareInfo.length > 4) {
					this.shareImageDir = shareInfo[4];
				}


			}

			@Override
			public void onClick(View v) {
				// Type 0 sends to a chat and 1 to the timeline; any exception while sharing, such
				// as a picPath that is not a number, ends in a failure toast.
				try {
					switch (v.getId()) {
						case R.id.vitamio_media_controller_share_wx:
							shareToWeChat(0, shareUrl, shareTitle, shareContent,shareImageDir);
							break;
						case R.id.vitamio_media_controller_share_wxfriend_circle:
							shareToWeChat(1, shareUrl, shareTitle, shareContent,shareImageDir);
							break;
						default:
							break;
					}

				} catch (Exception e) {
					Toast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			}


			/**
			 * Copies pixels row by row, so index = row × width + column, flattening each onto
			 * white; the result is a new opaque ARGB_8888 bitmap, and null input returns null.
			 */
			public Bitmap toBlendedBitmap(Bitmap srcBitmap) {
				if(srcBitmap == null){
					return  null;
				}
				int iBitmapWidth = srcBitmap.getWidth();
				int iBitmapHeight = srcBitmap.getHeight();
				int[] srcPixelColor = new int[iBitmapWidth * iBitmapHeight];
				int iDstIdx = 0;
				for (int wr = 0; wr < iBitmapHeight; wr++) {
					for (int wc = 0; wc < iBitmapWidth; wc++) {
						srcPixelColor[iDstIdx] = blendColor(srcBitmap.getPixel(wc, wr));
						iDstIdx++;
					}
				}

				Bitmap resultBitmap = Bitmap.createBitmap(
						srcPixelColor,
						iBitmapWidth,
						iBitmapHeight,
						Bitmap.Config.ARGB_8888);
				return resultBitmap;
			}


			/**
			 * Drops the alpha and returns an opaque colour with each channel blended onto white.
			 */
			public final int blendColor(int color) {
				int iAlpha = Color.alpha(color);
				int iRed = Color.red(color);
				int iGreen = Color.green(color);
				int iBlue = Color.blue(color);

				return Color.rgb(blendChannel(iRed, iAlpha), blendChannel(iGreen, iAlpha),
						blendChannel(iBlue, iAlpha));
			}

			/**
			 * 按透明度将颜色分量与白色背景混合，结果不超过255
			 */
			public final int blendChannel(int channel, int alpha) {
				// For channel 200 at alpha 128: 200*128/255 = 100, plus 255-128 = 127, gives 227;
				// alpha 255 keeps the channel, alpha 0 gives 255.
				int value = channel * alpha / 255 + 255 - alpha;
				return value <= 255 ? value : 255;
			}

			/**
			 * Builds its own API instance registered with BaseApiActivity.accessToken only to
			 * check installation; the request itself is sent through BaseApiActivity.wxApi.
			 */
			public final boolean isWeChatInstalled() {
				// 通过WXAPIFactory工厂获取IWXApI的示例
				IWXAPI api = WXAPIFactory.createWXAPI(context, null);

				// 将该app注册到微信
				api.registerApp(BaseApiActivity.accessToken);
				return api.isWXAppInstalled();
			}

			/**
			 * Decodes the file at dir, attaches it as the image object plus a 150×150 scaled
			 * thumbnail, then recycles the decoded bitmap; a read error is only logged.
			 */
			public final void setImageThumb(WXMediaMessage msg,String dir) throws Exception {
				Bitmap bmp=null;
				try (FileInputStream in = new FileInputStream(dir)) {
					bmp = BitmapFactory.decodeStream(in);
				} catch (IOException e) {
					e.printStackTrace();
				}
				WXImageObject mediaObject=new WXImageObject(bmp);
				msg.mediaObject = mediaObject;
				msg.setThumbImage(Bitmap.createScaledBitmap(bmp,150, 150, true));
				bmp.recycle();
			}

			public void shareToWeChat(int type,String shareUrl,
									  String shareTitle,
									  String shareContent,
									  String picPath) throws Exception {
				if(!isWeChatInstalled()){
					((BaseApiActivity)context).showErrorMessage("安装微信客户端方可分享");
					return;
				}
				WXMediaMessage msg;
				// With both title and content empty, shareUrl is read as a local image path and an
				// image message is sent. Otherwise a page message links to shareUrl, with a
				// thumbnail from the app icon or, when picPath is set, from the drawable whose
				// integer id picPath holds.
				if (TextUtils.isEmpty(shareTitle) && TextUtils.isEmpty(shareContent)) {
					msg = new WXMediaMessage();
					setImageThumb(msg,shareUrl);
				} else {
					WXWebpageObject webpage = new WXWebpageObject();
					webpage.webpageUrl = shareUrl;
					msg = new WXMediaMessage(webpage);
					if (TextUtils.isEmpty(picPath)){

						int bitmapId =R.mipmap.applog;
						Bitmap bmp =BitmapFactory.decodeResource(context.getResources(), bitmapId);
						bmp=toBlendedBitmap(bmp);
						Bitmap thumbBmp =bmp;
						msg.setThumbImage(thumbBmp);
						thumbBmp.recycle();
					}else{
						int bitmapId = Integer.parseInt(picPath);

						Bitmap bmp =BitmapFactory.decodeResource(context.getResources(), bitmapId);
						bmp=toBlendedBitmap(bmp);
						Bitmap thumbBmp = bmp;
						msg.setThumbImage(thumbBmp);
						thumbBmp.recycle();
					}
				}
				msg.title = shareTitle;
				msg.description = shareContent;
				SendMessageToWX.Req req = new SendMessageToWX.Req();
				// The current time in milliseconds serves as the transaction tag.
				req.transaction = String.valueOf(System.currentTimeMillis());
				req.message = msg;
				// 0 maps to a chat session; any other type maps to the timeline.
				req.scene =(type == 0) ? SendMessageToWX.Req.WXSceneSession
						: SendMessageToWX.Req.WXSceneTimeline;
				BaseApiActivity.wxApi.sendReq(req);
			}

		}

		/**
		 * 获取系统亮度值
		 * @param activity
		 * @return
		 */
		public final int getScreenBrightness(Activity activity) {
			// Reads the system brightness setting on its 0–255 scale; if reading fails it falls
			// back to 0, which initView turns into a window brightness of 0.
			ContentResolver contentResolver = activity.getContentResolver();
			int brightness;
			try {
				brightness = Settings.System.getInt(contentResolver,
						Settings.System.SCREEN_BRIGHTNESS);
			} catch (Exception e) {
				e.printStackTrace();
				brightness = 0;
			}
			return brightness;
		}

		/**
		 * 设置是否全屏，全屏时横屏，否则竖屏
		 * @param is_fullsreeen
		 */
		public void setFullscreen(boolean is_fullsreeen) {

			try {
				// Entering fullscreen requests landscape and leaving it requests portrait.
				applyFullscreen(is_fullsreeen, is_fullsreeen ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
						: ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}


		/**
		 * 设置该View所在屏幕的父布局
		 */
		public void setParentLayout(View parentLayout) {
			// A null parent is stored without other effect, and applyFullscreen will then return
			// without changing anything.
			this.parentLayout = parentLayout;
			if (parentLayout!=null) {
				parentLayout.setBackgroundColor(this.getResources().getColor(android.R.color.black));
				this.parentHeight = parentLayout.getLayoutParams().height;
			}
		}

		/**
		 * 手势滑动监听器
		 */
		public class GestureListener extends GestureDetector.SimpleOnGestureListener {
			/**
			 * Alternates 0 and 1 on each double tap: 0 means the next one pauses, 1 that it
			 * resumes. It counts only double taps, not pauses from other sources such as
			 * onNetworkChanged.
			 */
			public int doubleTapState=0;

			// 用于手势滑动
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceX and distanceY are the previous minus the current position. A mostly
				// horizontal first scroll picks seeking, and a vertical one picks brightness on
				// the left half or volume on the right; later scrolls keep that mode.
				if (gestureMode == GestureMode.None) {
					if (Math.abs(distanceX) > Math.abs(distanceY)) {
						gestureMode = GestureMode.SeekToForwardOrBackward;
					} else if (e1.getX() < getWidth() / 2) {
						gestureMode = GestureMode.Brightness;
					} else {
						gestureMode = GestureMode.Volume;
					}
				}

				return handleScroll(e1, e2, distanceX, distanceY);
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				// Any single tap toggles the controls, hiding them or showing them for 3000 ms;
				// when locked in fullscreen, showing adds only the lock button.
				if (controlsShown) {
					hideControls();
				} else {
					showControls(3000);
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// Ignored while locked; otherwise pauses or resumes through whichever of the two
				// host activities this is, and for other hosts only flips the state.
				if (screenLocked){
					return false;
				}
				if (doubleTapState==0){
					if (activity instanceof CCReplayChatRoomActivity){
						((CCReplayChatRoomActivity)activity).pausePlayback();
					}
					if (activity instanceof CCAppointmentLiveActivity) {
						((CCAppointmentLiveActivity) activity).pauseReplay();
					}
					doubleTapState=1;

				}else {
					if (activity instanceof CCReplayChatRoomActivity){
						((CCReplayChatRoomActivity)activity).resumePlayback();
					}
					if (activity instanceof CCAppointmentLiveActivity) {
						((CCAppointmentLiveActivity) activity).resumeReplay();
					}
					doubleTapState=0;
				}
				return true;
			}
		}

		public final boolean handleScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			if (gestureMode == GestureMode.SeekToForwardOrBackward) {
				if (screenLocked) {
					return false;
				}
				if (replayPlayer == null) {
					return false;
				}

				// 根据X轴移动大小表示前进后退的快慢
				float percent = distanceX / getWidth();
				if (duration <= 0) {
					return false;
				}

				// While seeking, each step builds on the previous target kept in
				// gestureStartPosition; the first step of a gesture starts from the current
				// seekPosition field.
				if (seeking) {
					seekPosition = gestureStartPosition;
				}
				// Dragging right makes distanceX negative, so position grows: on a 1000 px wide
				// view, distanceX = -50 with a 600000 ms duration gives percent -0.05 and 30000 ms
				// forward. The target is clamped to 0 and, for clips over 1000 ms, to duration
				// minus 1000.
				int position = (int) (duration * percent * -1.0F);
				seekPosition += position;
				if (seekPosition < 0) {
					seekPosition = 0;
				} else if (duration > 1000 && seekPosition > (duration - 1000)) {
					// 略微调整，防止播放到片尾结束报错
					seekPosition = duration - 1000;
				}
				
				seeking = true;
				gestureStartPosition = seekPosition;
				// The icon shows the direction of this step only, not of the total move.
				if (position > 0) {
					showSeekProgress(R.drawable.vitamio_media_seek_forward, seekPosition);
				} else {
					showSeekProgress(R.drawable.vitamio_media_seek_backward, seekPosition);
				}
			} else if (gestureMode == GestureMode.Brightness) {
				float percent = distanceY / getHeight();
				// Dragging up gives a positive distanceY, and the change is three times the
				// fraction of the height: 10 px on a 500 px view adds 0.06. The result stays
				// within 0.01–1 and applies to the window at once.
				float brightness = windowParams.screenBrightness + percent * 3;
				if (brightness < 0.01) {
					brightness = 0.01f;
				} else if (brightness > 1f) {
					brightness = 1f;
				}
				windowParams.screenBrightness = brightness;
				((Activity) this.context).getWindow().setAttributes(windowParams);
				showGestureProgress(R.drawable.vitamio_media_gesture_brightness, (int) (brightness * 100));
			} else if (gestureMode == GestureMode.Volume) {
				float percent = distanceY / getHeight();
				// The percentage moves by maxVolume × fraction × 100 × 0.4: with maxVolume 15, 10
				// px of 500 adds 12 points. The 0–100 value is then mapped to a stream index, so
				// 50 becomes 7 of 15, with no system volume UI.
				currentVolume += maxVolume * percent * 100 * 0.4f;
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

	public void setisclicks(boolean clicksenable) {
		// Unlike toggleClicks, this does not notify the listener.
		this.clicksEnabled=clicksenable;
	}


	/**
	 * 设置播放器
	 *
	 * @param replayPlayer 视频播放器
	 */
	public void setPlayer(DWReplayPlayer replayPlayer) {
		// The title, seek, speed and mobile-data prompt code paths check this and do nothing until
		// it is set.
		this.replayPlayer = replayPlayer;
	}

	public void setTitle(String title) {
		this.title=title;
	}

	public void setVodId(String vodId) {
		this.vodId=vodId;
	}

	/**
	 * Gets the position of seeks to the start: the restart button and finger-up seeks that land on
	 * 0 both report 0.
	 */
	public interface OnSeekListener {
		void onSeek(long seekTo);
	}

    public void setCCReplayControllerListener(CCReplayControllerListener listener) {
        this.controllerListener = listener;
    }

    public void setDownbtnvisibility(int tag){
        this.downloadButton.setVisibility(View.GONE);
    }

    public void setSeekListener(OnSeekListener seekListener) {
        this.seekListener = seekListener;
    }

    public void setDWLiveReplay(DWLiveReplay liveReplay){
	    this.liveReplay=liveReplay;
    }

    public void setReplayTipTxt(CharSequence tip){
	    this.replayTip = tip;
    }
}
