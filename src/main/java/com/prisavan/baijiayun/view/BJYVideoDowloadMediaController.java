/*
 * A player control overlay that inflates its own layout and drives an IBJYVideoPlayer from
 * buttons, a seek bar and touch gestures. Taps flow through a GestureDetector: horizontal drags
 * seek, vertical drags on the left or right half change window brightness or music volume, and
 * single taps show or hide the control bars. A main-thread Handler hides the controls (message 1)
 * and the toast (message 4) after a delay. Fullscreen and lock flags decide which bars appear. A
 * network receiver pauses non-local playback when the connection drops or changes to mobile.
 * setParentLayout must be called before any fullscreen switch.
 */
package com.prisavan.baijiayun.view;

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
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatSeekBar;

import app.util.ScreenUtils;

import com.baijiayun.videoplayer.IBJYVideoPlayer;

import app.util.AppLog;
import app.util.NetworkChangeReceiver;

import app.ui.CustomToast;

/**
 * The enclosing context must be an Activity, because init, brightness changes, the back button and
 * fullscreen switching all cast it to one.
 */
public class BJYVideoDowloadMediaController extends FrameLayout implements View.OnClickListener, NetworkChangeReceiver.NetworkListener {
    public OnScaleChangeListener scaleChangeListener;
    public ShareListener mShareListener;
    public OnDownloadListener mOnDownloadListener;
    public NetWorkChangeListener networkListener;
    public WindowManager.LayoutParams windowParams;
    public NetworkChangeReceiver mNetworkMonitor;
    public OnLockChangeListener mOnLockChangeListener;
    //头部区操作区
    public View topViewGroup;
    public View backToClass;
    public TextView zhanshiVitamioMediaControllerTitle;
    //底部操作区
    public View bottomViewGroup;
    public TextView currentTimeTextView;
    public TextView totalTimeTextView;
    public ImageView pauseresumeplay;
    public AppCompatSeekBar seekBar;
    //右边操作区
    public View rightViewGroup;
    public TextView mySeedTextivew;
    public View flowLayout;
    public TextView flowTextView;
    public ImageView lockBtn;
    public View toastLayout;
    public ImageView toastImageView;
    public TextView toastTextView;
    public IBJYVideoPlayer player;
    public String title;
    public Context context;
    public boolean local;
    /**
     * Target seek position in milliseconds. It accumulates across scroll events during a
     * horizontal drag.
     */
    public long seekPosition;
    public SpeedPopupWindow speedPopupWindow;
    public long duration;
    public View gestureMotionLayout;
    public View mParentLayout;
    public View vitamioMediaControllerGestureTextLayout;
    /**
     * Original height of the parent layout, captured in setParentLayout and restored when
     * fullscreen is left.
     */
    public int mParentLayoutHeight;
    public TextView gestureCurrentPositionTextView;
    public TextView gestureDurationTextView;
    public AppCompatSeekBar gestureSeekBar;
    /**
     * Set only by onNetworkChanged. Nothing else shown reads it.
     */
    public boolean isWifi;
    public ImageView gestureImage;
    /**
     * True after a switch to mobile data paused playback, cleared again when wifi returns.
     */
    public boolean isPausedByNet;
    /**
     * When true, fullscreen shows only the lock button, and seek and double-tap gestures are
     * refused.
     */
    public boolean locked;
    public AudioManager audioManager;
    public RelativeLayout rootLayout;
    public int maxVolume;
    /**
     * Volume as a percentage from 0 to 100, not a stream index. handleGestureScroll maps it back
     * onto 0..maxVolume.
     */
    public float currentVolume;
    /**
     * True from the first seek scroll until the finger lifts. On the lift, onTouchEvent performs
     * the actual seek.
     */
    public boolean isSeeking;
    /**
     * Last clamped seek position in milliseconds. It is the value sent to the player on release.
     */
    public long mSeekStartPosition;
    public GestureDetector mGestureDetector;
    /**
     * Chosen on the first scroll of a drag and kept until ACTION_UP or ACTION_CANCEL, so a drag
     * cannot switch between seek, brightness and volume midway.
     */
    public GestureState gestureState = GestureState.None;
    /**
     * 0 means playing and 1 means paused, as togglePlayPause reads it. The network callbacks also
     * write 1.
     */
    public int playState = 0;
    /**
     * Tracks whether the bars are logically shown. Single taps use it to decide between show and
     * hide.
     */
    public boolean controlsShown = false;
    public boolean fullscreen = true;
    public boolean reservedFlag = false;
    public int defaultOffset = 0;
    public int defaultStep = 20;
    /**
     * Created on the thread that builds the view, normally the UI thread, so its delayed hides
     * touch views there.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Sent by showControls after its timeout. It also closes the speed popup, which is
                // how the popup auto-dismisses.
                case 1://隐藏控制View
                    hideControls();
                    //速度弹出
                    if (speedPopupWindow != null && speedPopupWindow.isShowing()) {
                        speedPopupWindow.dismiss();
                    }
                    break;
                // Sent by showToastWithAction when it has a positive duration.
                case 4://toastView
                    if (toastLayout.getVisibility() != View.GONE) {
                        toastLayout.setVisibility(View.GONE);
                    }
                    break;
            }

        }
    };

    /**
     * Used by layout inflation. Everything is set up in init, so the view is usable as soon as it
     * is constructed.
     */
    public BJYVideoDowloadMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Binds the right-side area and the speed label. bindListeners later reads mySeedTextivew, so
     * this must run first.
     */
    public final void bindRightViews(View rootView) {
        //右边操作区
        rightViewGroup = rootView.findViewById(cn.talnono.R.id.screen_right_layout);
        mySeedTextivew=(TextView)rootView.findViewById(cn.talnono.R.id.seed_cut_text);
    }

    public final void bindTopViews(View rootView) {
        //头部区操作区
        topViewGroup = rootView.findViewById(cn.talnono.R.id.toplayout);
        //课程ID，标题
        zhanshiVitamioMediaControllerTitle = (TextView) rootView.findViewById(cn.talnono.R.id.zhanshi_video_title);
        //返回按钮
        backToClass = rootView.findViewById(cn.talnono.R.id.zhanshi_video_back);
    }

    /**
     * Builds a fresh enter animation on every call, with its start time set to now, so that
     * setAnimation plays it right away. isTop picks the slide-from-top resource, otherwise
     * slide-from-bottom.
     */
    public final Animation createInAnimation(Context context, boolean isTop) {
        Animation a;
        if (isTop)
            a = AnimationUtils.loadAnimation(context, cn.talnono.R.anim.vitamio_media_in_from_top);
        else
            a = AnimationUtils.loadAnimation(context, cn.talnono.R.anim.vitamio_media_in_from_bottom);
        a.setInterpolator(new AccelerateInterpolator());
        a.setStartTime(SystemClock.uptimeMillis());
        return a;
    }

    /**
     * Mirror of createInAnimation that uses the slide-out resources for hiding a bar.
     */
    public final Animation createOutAnimation(Context context, boolean isTop) {
        Animation a;
        if (isTop)
            a = AnimationUtils.loadAnimation(context, cn.talnono.R.anim.vitamio_media_out_to_top);
        else
            a = AnimationUtils.loadAnimation(context, cn.talnono.R.anim.vitamio_media_out_to_bottom);
        a.setInterpolator(new AccelerateInterpolator());
        a.setStartTime(SystemClock.uptimeMillis());
        return a;
    }

    /**
     * Reapplies visibility to the top bar, bottom bar and lock button for the new mode, then shows
     * controls with a 3-second auto-hide.
     */
    public void updateFullscreenViews(boolean isFullscreen) {
        this.fullscreen = isFullscreen;
        updateTopLayout();
        updateBottomLayout();
        updateLockButton();
        showControls(3000);
    }

    /**
     * Flips the lock, tells the listener, swaps the lock icon and shows a 1.5 s toast. Locking
     * hides the three bars but leaves lockBtn alone, so the user can still tap it to unlock.
     */
    public final void toggleLock() {
        locked = !locked;
        if (mOnLockChangeListener != null)
            mOnLockChangeListener.onLockChanged(locked);
        lockBtn.setImageResource(locked ? cn.talnono.R.drawable.vitamio_media_lock : cn.talnono.R.drawable.vitamio_media_unlock);
        showToast(locked ? cn.talnono.R.drawable.vitamio_media_lock_toast : cn.talnono.R.drawable.vitamio_media_unlock_toast, "屏幕已" + (locked ? "锁定" : "解锁"), 1500);
        // Each bar is hidden only if not already GONE, so an out-animation is not replayed on a
        // view that is already hidden.
        if (locked) {
            if (topViewGroup.getVisibility() != View.GONE) {
                topViewGroup.setVisibility(View.GONE);
                topViewGroup.setAnimation(createOutAnimation(context, true));
            }
            if (bottomViewGroup.getVisibility() != View.GONE) {
                bottomViewGroup.setVisibility(View.GONE);
                bottomViewGroup.setAnimation(createOutAnimation(context, false));
            }
            if (rightViewGroup.getVisibility() != View.GONE) {
                rightViewGroup.setVisibility(View.GONE);
                rightViewGroup.setAnimation(createOutAnimation(context, true));
            }
        } else
            showControls(3000);
    }

    /**
     * playState 0 pauses only when the player reports it is playing. Otherwise nothing changes and
     * the state stays 0, so a tap during buffering does nothing. playState 1 always resumes if a
     * player is set.
     */
    public final void togglePlayPause() {
        if (playState == 0) {
            if (player != null && player.isPlaying()) {
                player.pause();
                pauseresumeplay.setImageResource(cn.talnono.R.mipmap.zhanshi_icon_play);
                playState = 1;
            }
        } else if (playState == 1) {
            if (player != null) {
                player.play();
                pauseresumeplay.setImageResource(cn.talnono.R.drawable.zhanshi_icon_pause);
                playState = 0;
            }
        }
    }

    /**
     * Registers this view as the NetworkListener. Any failure while creating the receiver is
     * printed and leaves mNetworkMonitor null, which unregisterNetworkMonitor tolerates.
     */
    public final void initNetworkMonitor() {
        try {
            mNetworkMonitor = new NetworkChangeReceiver(context, this);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resizes the parent, toggles FLAG_FULLSCREEN on the Activity window and requests the given
     * orientation. It then refreshes the bars and notifies scaleChangeListener.
     */
    public void setFullscreenMode(boolean fullscreen, int orientation) {
        try {
            // With no parent layout, the exception is thrown and caught right away, so the call
            // just prints a trace and returns without changing anything.
            if (mParentLayout == null) {
                throw new IllegalArgumentException("百家云视频播放器的父布局mParentLayout不允许为空");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        Activity activity = (Activity) context;
        //获取父布局的布局参数
        ViewGroup.LayoutParams layoutParams = mParentLayout.getLayoutParams();
        try {
            if (fullscreen) {
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                mParentLayout.setLayoutParams(layoutParams);
                //隐藏状态栏
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                activity.setRequestedOrientation(orientation);
            } else {
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                // Restores the height recorded in setParentLayout, which may be a fixed pixel
                // value or a LayoutParams constant such as WRAP_CONTENT.
                layoutParams.height = mParentLayoutHeight;
                mParentLayout.setLayoutParams(layoutParams);
                //取消隐藏
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                activity.setRequestedOrientation(orientation);
            }
            // Set here and again inside updateFullscreenViews, so that listeners run after both
            // the flag and the views agree.
            this.fullscreen = fullscreen;
            updateFullscreenViews(this.fullscreen);
            if (scaleChangeListener != null) {
                scaleChangeListener.onScaleChanged(this.fullscreen);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Shows the bars and this view, then reschedules the hide. A nonzero timeout first removes any
     * pending message 1, so repeated calls extend the visible time instead of stacking hides. A
     * timeout of 0 neither schedules nor cancels a hide.
     */
    public void showControls(int timeout) {
        if (!controlsShown) {
            controlsShown = true;
        }
        //设置下标题文字
        if (zhanshiVitamioMediaControllerTitle != null) {
            zhanshiVitamioMediaControllerTitle.setText(title);
        }
        //显示Views
        showViews();
        if (this.getVisibility() == View.GONE)
            this.setVisibility(View.VISIBLE);
        //发送消息进行最终的控制显示和隐藏
        Message hideMessage = handler.obtainMessage(1);
        // For example, showControls(3000) right after an earlier showControls(3000) cancels the
        // first hide, so the bars stay up for 3 s counted from the second call.
        if (timeout != 0) {
            handler.removeMessages(1);
            //1对应着发过去的消息码
            handler.sendMessageDelayed(hideMessage, timeout);
        }
    }

    /**
     * In fullscreen with the lock on, only the lock button is brought back. Outside fullscreen the
     * lock button is left as it is and all three bars are shown.
     */
    public final void showViews() {
        if (fullscreen) {
            if (!locked) {
                if (topViewGroup.getVisibility() != View.VISIBLE) {
                    topViewGroup.setVisibility(View.VISIBLE);
                    topViewGroup.setAnimation(createInAnimation(context, true));
                }
                if (bottomViewGroup.getVisibility() != View.VISIBLE) {
                    bottomViewGroup.setVisibility(View.VISIBLE);
                    bottomViewGroup.setAnimation(createInAnimation(context, true));
                }
                if (rightViewGroup.getVisibility() != View.VISIBLE) {
                    rightViewGroup.setVisibility(View.VISIBLE);
                    rightViewGroup.setAnimation(createInAnimation(context, true));
                }
            }
            // The lock button uses the platform slide-in animation, not the vitamio resources, and
            // appears only in fullscreen.
            if (lockBtn.getVisibility() != View.VISIBLE) {
                lockBtn.setVisibility(View.VISIBLE);
                lockBtn.setAnimation(AnimationUtils.makeInAnimation(context, true));
            }
        } else {
            if (topViewGroup.getVisibility() != View.VISIBLE) {
                topViewGroup.setVisibility(View.VISIBLE);
                topViewGroup.setAnimation(createInAnimation(context, true));
            }
            if (bottomViewGroup.getVisibility() != View.VISIBLE) {
                bottomViewGroup.setVisibility(View.VISIBLE);
                bottomViewGroup.setAnimation(createInAnimation(context, true));
            }
            if (rightViewGroup.getVisibility() != View.VISIBLE) {
                rightViewGroup.setVisibility(View.VISIBLE);
                rightViewGroup.setAnimation(createInAnimation(context, true));
            }
        }
    }

    /**
     * Convenience wrapper with no tap action. Tapping the toast still dismisses it early.
     */
    public void showToast(int iconResId, CharSequence text, long duration) {
        showToastWithAction(iconResId, text, duration, null);
    }

    /**
     * Gesture HUD for brightness and volume. It shows the 0-100 bar (its max is fixed to 100 in
     * bindGestureViews) and hides the time text.
     */
    public final void showGestureProgress(int iconResId, int value) {
        gestureImage.setImageResource(iconResId);
        if (gestureSeekBar.getVisibility() != View.VISIBLE) {
            gestureSeekBar.setVisibility(View.VISIBLE);
        }
        if (vitamioMediaControllerGestureTextLayout.getVisibility() != View.GONE) {
            vitamioMediaControllerGestureTextLayout.setVisibility(View.GONE);
        }
        gestureSeekBar.setProgress(value);
        gestureMotionLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Gesture HUD for seeking. It shows target and total time as text and hides the bar. pos and
     * duration are in milliseconds and are divided by 1000 before formatting.
     */
    public final void showSeekProgress(int iconResId, long pos) {
        if (player == null) {
            return;
        }

        gestureImage.setImageResource(iconResId);
        if (gestureSeekBar.getVisibility() != View.GONE) {
            gestureSeekBar.setVisibility(View.GONE);
        }
        if (vitamioMediaControllerGestureTextLayout.getVisibility() != View.VISIBLE) {
            vitamioMediaControllerGestureTextLayout.setVisibility(View.VISIBLE);
        }
        gestureDurationTextView.setText(formatTime(duration / 1000));
        gestureCurrentPositionTextView.setText(formatTime(pos / 1000));
        gestureMotionLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Builds a new popup on each call, sized to the current height of rootLayout.
     */
    public final void showSpeedPopupWindow(View v) {
        if (player == null) {
            return;
        }
        speedPopupWindow = new SpeedPopupWindow(context);
        // Calling showControls(10000) and then hideControls hides the bars but leaves message 1
        // queued. Ten seconds later that message finds the controls already hidden and dismisses
        // the popup if it is still open.
        showControls(10000);
        hideControls();
        // Fullscreen pins the popup to the right edge. Otherwise it drops from the top bar, offset
        // by screen width minus the popup width and moved up by the bar height.
        if (isFullscreen()) {
            speedPopupWindow.showAtLocation(v, Gravity.CENTER_VERTICAL | Gravity.RIGHT, 0, 0);
        } else {
            int w = ScreenUtils.getScreenWidth(context);
            speedPopupWindow.showAsDropDown(topViewGroup, w - speedPopupWindow.getWidth(), -topViewGroup.getHeight());
        }
    }

    /**
     * Shows the toast overlay. An iconResId of 0 hides the icon. A duration of 0 or less keeps the
     * toast until it is tapped.
     */
    public void showToastWithAction(int iconResId, CharSequence text, long duration,
                                    final OnClickListener onAction) {
        toastLayout.setVisibility(View.VISIBLE);
        if (iconResId == 0) {
            toastImageView.setVisibility(View.GONE);
        } else {
            toastImageView.setImageResource(iconResId);
            if (toastImageView.getVisibility() != View.VISIBLE)
                toastImageView.setVisibility(View.VISIBLE);
        }
        toastTextView.setText(text);
        // Clears any pending hide from an earlier toast, so a new toast is not cut short by the
        // old timer.
        handler.removeMessages(4);
        if (duration > 0)
            handler.sendEmptyMessageDelayed(4, duration);
        // Tapping runs the optional action first, then cancels the timer and hides the toast.
        toastLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onAction != null)
                    onAction.onClick(v);
                handler.removeMessages(4);
                toastLayout.setVisibility(View.GONE);

            }
        });
    }

    /**
     * Called from onDetachedFromWindow. Returns quietly if the monitor was never created, and
     * prints any error from unregistering.
     */
    public final void unregisterNetworkMonitor() {
        try {
            if (mNetworkMonitor == null)
                return;
            //对关闭activity时解绑广播
            mNetworkMonitor.unregister();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Fullscreen hides the bottom bar while locked and shows it while unlocked. Outside fullscreen
     * it is always visible. The animation is chosen by the fullscreen flag alone, whatever the
     * visibility result.
     */
    public final void updateBottomLayout() {
        if (fullscreen && locked && bottomViewGroup.getVisibility() != View.GONE)
            bottomViewGroup.setVisibility(View.GONE);
        else if (fullscreen && !locked && bottomViewGroup.getVisibility() != View.VISIBLE)
            bottomViewGroup.setVisibility(View.VISIBLE);
        else if (!fullscreen && bottomViewGroup.getVisibility() != View.VISIBLE)
            bottomViewGroup.setVisibility(View.VISIBLE);
        bottomViewGroup.setAnimation(fullscreen ? createInAnimation(context, false) : createOutAnimation(context, false));
    }

    /**
     * The lock button exists only in fullscreen. The icon still reflects the lock state even when
     * the button is hidden.
     */
    public final void updateLockButton() {
        lockBtn.setImageResource(locked ? cn.talnono.R.drawable.vitamio_media_lock : cn.talnono.R.drawable.vitamio_media_unlock);
        lockBtn.setVisibility(fullscreen ? View.VISIBLE : View.GONE);
        lockBtn.setAnimation(fullscreen ? AnimationUtils.makeInAnimation(context, true) : AnimationUtils.makeOutAnimation(context, false));
    }

    /**
     * The top bar is visible only in fullscreen and unlocked. Any other combination hides it.
     */
    public final void updateTopLayout() {
        if (fullscreen && !locked)
            topViewGroup.setVisibility(View.VISIBLE);
        else if (topViewGroup.getVisibility() != View.GONE)
            topViewGroup.setVisibility(View.GONE);
        topViewGroup.setAnimation(fullscreen ? createInAnimation(context, true) : createOutAnimation(context, true));
    }

    /**
     * Returns null when no ShareListener is set.
     */
    public String[] getShareInfo() {
        if (mShareListener != null)
            return mShareListener.getShareInfo3();
        return null;
    }

    /**
     * Receives -1 for disconnected, 0 for mobile and 1 for wifi, and ignores any other value.
     * Local playback is left alone in every case.
     */
    @Override
    public void onNetworkChanged(int newMobile) {
        switch (newMobile) {
            // A disconnect pauses and shows a toast, but leaves playState and isPausedByNet
            // unchanged.
            case -1:
                if (player != null && !local) {
                    player.pause();
                    CustomToast.makeToast(context, "网络已断开，请检查网络~", Toast.LENGTH_SHORT).show();
                }
                break;
            // Mobile data pauses playback and reports false to the listener. playState 1 makes the
            // next play/pause tap resume playback.
            case 0://移动网络
                if (!local) {
                    isWifi = false;
                    isPausedByNet = true;
                    if (player != null) {
                        player.pause();
                    }
                    if (networkListener != null) {
                        networkListener.onNetWorkChanged(false);
                    }
                    playState = 1;
                }
                break;
            // Wifi hides the flow notice and reports true, without resuming playback itself.
            // Setting playState to 1 makes the next tap call play.
            case 1://wifi
                if (!local) {
                    isWifi = true;
                    if (player != null) {
                        hideFlowLayout();
                    }
                    isPausedByNet = false;
                    if (networkListener != null) {
                        networkListener.onNetWorkChanged(true);
                    }
                    playState = 1;
                }
                break;
        }
    }

    /**
     * Applies one scroll step for the gesture already chosen in onScroll. Returns false when a
     * seek is refused because of the lock, no player or no duration. Brightness and volume ignore
     * the lock.
     */
    public final boolean handleGestureScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (gestureState == GestureState.SeekToForwardOrBackward) {
            // 左右滑动屏幕 调整位置
            if (locked) {
                return false;
            }
            if (player == null) {
                return false;
            }
            // distanceX is the previous x minus the current x, so it is negative when the finger
            // moves right. It is expressed here as a fraction of the view width.
            float mCurrentPosition = distanceX / getWidth();
            // duration must be a positive millisecond value set by the caller, otherwise seek
            // drags do nothing.
            if (duration <= 0) {
                return false;
            }
            // mSeekStartPosition always holds the last clamped value, so this continues from where
            // the previous step ended.
            if (isSeeking)
                seekPosition = mSeekStartPosition;
            // For example, with duration 600000 ms, width 1000 px and a 50 px drag to the right,
            // distanceX is -50, the fraction is -0.05 and change is +30000, so the seek moves 30 s
            // forward.
            int change = (int) (duration * mCurrentPosition * -1.0f);
            seekPosition += change;
            // Clamps to 0..duration-1000. For a 600000 ms video the farthest target is 599000 ms.
            // Durations of 1000 ms or less get only the lower bound.
            if (seekPosition < 0) {
                seekPosition = 0;
            } else if (duration > 1000 && seekPosition > duration - 1000) {
                seekPosition = duration - 1000;
            }
            // The player is not touched yet. The seek happens once, on finger release in
            // onTouchEvent.
            isSeeking = true;
            mSeekStartPosition = seekPosition;
            // A change of 0 counts as backward for choosing the icon.
            if (change > 0) {
                showSeekProgress(cn.talnono.R.drawable.vitamio_media_seek_forward, seekPosition);
            } else {
                showSeekProgress(cn.talnono.R.drawable.vitamio_media_seek_backward, seekPosition);
            }
        } else if (gestureState == GestureState.Brightness) { // 左侧上下滑动 调整亮度
            // distanceY is positive when the finger moves up. A drag of the full view height
            // changes brightness by 3.0. For example, 100 px up on a 1000 px view adds 0.3, taking
            // 0.5 to 0.8.
            float b = distanceY / getHeight() * 3.0f;
            //windowParams.screenBrightness-->即使activity的亮度属性
            float brightness = windowParams.screenBrightness + b;
            // Floored at 0.01, not 0, and capped at 1.0, so the window never reaches the lowest
            // brightness value through this gesture.
            if (brightness < 0.01)
                brightness = 0.01f;
            else if (brightness > 1.0f)
                brightness = 1.0f;
            // Writes into the Activity window attributes captured in init, so the change applies
            // to this window only and not to the system setting.
            windowParams.screenBrightness = brightness;
            //亮度值 范围是0.0--1.0 并设置参数
            ((Activity) context).getWindow().setAttributes(windowParams);
            // Shows brightness on the 0-100 bar, for example 0.8 is shown as 80.
            showGestureProgress(cn.talnono.R.drawable.vitamio_media_gesture_brightness, (int) (brightness * 100));
        } else if (gestureState == GestureState.Volume) { // 右侧上下滑动 调整音量
            // The percentage step scales with maxVolume. With maxVolume 15, a 50 px upward drag on
            // a 1000 px view gives 15 × 0.05 × 40 = 30 points.
            float volume = maxVolume * (distanceY / getHeight()) * 100f * 0.4f;
            //不断更新currentVolume这个变量
            currentVolume += volume;
            // Continuing that example, 40 + 30 = 70%, which maps to (int)(70 × 15 / 100) = 10 as
            // the stream index set below.
            if (currentVolume < 0)//超出最小值
                currentVolume = 0;
            else if (currentVolume > 100)//超出最大值
                currentVolume = 100;
            //获得最终正确音量值
            int setV = (int) (currentVolume * maxVolume / 100f);
            // Flags 0 means the system volume UI is not shown. The gesture HUD replaces it.
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, setV, 0);
            showGestureProgress(cn.talnono.R.drawable.vitamio_media_gesture_volume, (int) currentVolume);
        }
        // Returning true marks the scroll as handled, whether or not any state matched.
        return true;
    }

    /**
     * Single dispatcher for the back, play/pause, lock and speed views that are registered in
     * bindListeners.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case cn.talnono.R.id.pauseresumeplay:
                togglePlayPause();
                break;
            case cn.talnono.R.id.zhanshi_video_back:
                if (context != null) {
                    ((Activity) context).onBackPressed();
                }
                break;
            case cn.talnono.R.id.vitamio_media_controller_lock:
                toggleLock();
                break;
            // The speed popup is anchored to rootLayout, which is used in fullscreen to position
            // it at the right edge.
            case cn.talnono.R.id.seed_cut_text:
                showSpeedPopupWindow(rootLayout);
                break;
            default:
                break;
        }
    }

    /**
     * Detaching releases the network receiver, so it does not outlive the view.
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // After this the view no longer reacts to network changes, even if it is attached again,
        // because init registers only once.
        unregisterNetworkMonitor();
    }

    /**
     * Consumes every event while a detector exists, so the detector receives the full down/move/up
     * sequence. Without the detector, events pass on.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Always non-null after init, so in practice every touch is consumed here.
        if (mGestureDetector != null) {
            AppLog.debug(getClass().getSimpleName(), "mGestureDetector onTouch");
            mGestureDetector.onTouchEvent(event);
            // End of a gesture: reset the mode so the next drag is classified again, commit any
            // pending seek, and hide the HUD.
            if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                gestureState = GestureState.None;
                if (isSeeking) {
                    if (player != null) {
                        // Posted so that it runs after the current touch dispatch.
                        // mSeekStartPosition is cast to int and then divided to whole seconds,
                        // because both the seek bar and player.seek work in seconds here.
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                seekBar.setProgress((int) mSeekStartPosition / 1000);
                                player.seek((int) mSeekStartPosition / 1000);
                            }
                        });
                    }
                    // Cleared right away, so the posted runnable is the only seek issued for this
                    // drag.
                    isSeeking = false;
                }
                // Hides the HUD if it is showing. The 10 ms delay comes from
                // hideGestureLayoutDelayed.
                hideGestureLayoutDelayed();
                AppLog.debug(getClass().getSimpleName(), "mGestureDetector onCancel");
            }
            // Returned even for ACTION_DOWN, which is required for the detector to go on receiving
            // the moves of this gesture.
            return true;
        }
        return false;
    }

    /**
     * Inner listener, so it reads and writes the controller's gestureState, locked flag and player
     * directly.
     */
    public class GestureListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * Own toggle counter for double taps. It is not synchronized with playState or with the
         * play/pause icon.
         */
        public int tapNumber = 0;

        /**
         * Alternates pause and play on double tap. It is refused while locked or with no player
         * set.
         */
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (locked) {
                return false;
            }
            if (player == null) {
                return false;
            }
            if (tapNumber == 0) {
                player.pause();
                tapNumber = 1;
            } else {
                player.play();
                tapNumber = 0;
            }
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // The mode is decided only on the first scroll event of a drag, from whichever axis
            // moved more. A tie counts as vertical.
            if (gestureState == GestureState.None) {
                if (Math.abs(distanceX) > Math.abs(distanceY)) {
                    gestureState = GestureState.SeekToForwardOrBackward;
                } else {// 调整亮度或者调整音量
                    // The horizontal start point decides the mode. On a 1080 px wide view, x < 540
                    // adjusts brightness and anything else adjusts volume.
                    if (e1.getX() < getWidth() / 2) {
                        gestureState = GestureState.Brightness;
                    } else {
                        gestureState = GestureState.Volume;
                    }
                }
            }
            return handleGestureScroll(e1, e2, distanceX, distanceY);
        }

        /**
         * Plain tap toggles the bars, using a 3 s auto-hide when showing them. This method is not
         * consulted for double taps.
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
     * Reads the system brightness setting, 0 to 255 as noted in init. Any failure returns 0, which
     * init then turns into a window brightness of 0.
     */
    public final int getScreenBrightness(Activity activity) {
        ContentResolver contentResolver = activity.getContentResolver();
        int brightness;
        //获取当前手机屏幕亮度值
        try {
            // Looks up the setting by its literal key, which matches
            // Settings.System.SCREEN_BRIGHTNESS.
            brightness = Settings.System.getInt(contentResolver, "screen_brightness");
        } catch (Exception e) {
            e.printStackTrace();
            brightness = 0;
        }
        return brightness;
    }

    //  将秒数格式化为 小时:分钟:秒
    public final String formatTime(long time) {
        // Input is whole seconds. For example 3725 gives 1 hour, 125 % 60... more exactly (3725 %
        // 3600) / 60 = 2 minutes and 125 % 60 = 5 seconds, producing "01:02:05". Hours are not
        // wrapped at 24.
        long hour = time / 3600;
        long minute = (time % 3600) / 60;
        long second = (time % 3600) % 60;

        return String.format("%02d", hour) + ":" + String.format("%02d", minute) + ":" + String.format("%02d", second);
    }

    /**
     * Does nothing unless the controls are marked shown. It does not cancel a pending message 1,
     * so a later hide message can still dismiss the speed popup.
     */
    public void hideControls() {
        if (controlsShown) {
            hideViews();
            controlsShown = false;
        }
    }

    /**
     * Hides all four groups, including the lock button, each only if it is currently VISIBLE, so
     * views that are already gone are not animated.
     */
    public final void hideViews() {
        if (topViewGroup.getVisibility() == View.VISIBLE) {
            topViewGroup.setVisibility(View.GONE);
            topViewGroup.setAnimation(createOutAnimation(context, true));
        }
        if (rightViewGroup.getVisibility() == View.VISIBLE) {
            rightViewGroup.setVisibility(View.GONE);
            rightViewGroup.setAnimation(createOutAnimation(context, true));
        }
        if (bottomViewGroup.getVisibility() == View.VISIBLE) {
            bottomViewGroup.setVisibility(View.GONE);
            bottomViewGroup.setAnimation(createOutAnimation(context, false));
        }
        if (lockBtn.getVisibility() == View.VISIBLE) {
            lockBtn.setVisibility(View.GONE);
            lockBtn.setAnimation(AnimationUtils.makeOutAnimation(context, false));
        }
    }

    /**
     * Hides the flow notice shown while on mobile data. onNetworkChanged calls it when wifi
     * returns.
     */
    public void hideFlowLayout() {
        if (flowLayout.getVisibility() != View.GONE) {
            flowLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the gesture HUD after 10 ms on the HUD view's own queue. If the HUD is already GONE,
     * nothing is posted.
     */
    public final void hideGestureLayoutDelayed() {
        if (gestureMotionLayout.getVisibility() != View.GONE) {
            gestureMotionLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    gestureMotionLayout.setVisibility(View.GONE);
                }
            }, 10);
        }
    }

    /**
     * Inflates the layout into this FrameLayout. It then sets up the detector, window brightness
     * and audio state, registers the network receiver and finally binds views and listeners.
     */
    public void init(Context context) {
        this.context = context;
        View rootView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(cn.talnono.R.layout.baijiayun_dowload_video_media_controller, this);
        // The root found here is used as the speed popup height and anchor, so it must exist in
        // the inflated layout.
        rootLayout = (RelativeLayout) findViewById(cn.talnono.R.id.res1);
        // The detector is created before any view binding. onTouchEvent depends on it being
        // non-null.
        mGestureDetector = new GestureDetector(context, new GestureListener());
        //系统亮度范围是0--255，窗口亮度范围是0.0--1.0
        windowParams = ((Activity) this.context).getWindow().getAttributes();
        // Converts the 0-255 system value to the window's 0.0-1.0 range. For example 128 becomes
        // about 0.502, which is the starting point for brightness drags.
        windowParams.screenBrightness = getScreenBrightness((Activity) this.context) / 255.0f;
        audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Stored as a percentage, for example index 6 of 15 becomes 40.0. A maxVolume of 0 would
        // divide by zero here.
        currentVolume = (float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / maxVolume * 100.0f;
        // Registered here, once per view. unregisterNetworkMonitor in onDetachedFromWindow undoes
        // it.
        initNetworkMonitor();
        // Binding comes last because it needs rootView, and bindListeners needs all the bound
        // fields.
        bindViews(rootView);
    }

    /**
     * The seek bar bound here is driven in seconds, both by onTouchEvent and by
     * onStopTrackingTouch.
     */
    public final void bindBottomViews(View rootView) {
        //底部操作区
        bottomViewGroup = rootView.findViewById(cn.talnono.R.id.bottomlayout);
        seekBar = (AppCompatSeekBar) rootView.findViewById(cn.talnono.R.id.seekbarpalyviedo);
        pauseresumeplay = (ImageView) rootView.findViewById(cn.talnono.R.id.pauseresumeplay);
        currentTimeTextView = (TextView) rootView.findViewById(cn.talnono.R.id.palynowtime);
        totalTimeTextView = (TextView) rootView.findViewById(cn.talnono.R.id.palyalltime);
    }

    /**
     * Binds the flow notice, gesture HUD, lock button and toast views, and sets up the HUD bar as
     * a display-only 0-100 gauge.
     */
    public final void bindGestureViews(View rootView) {
        flowLayout = rootView.findViewById(cn.talnono.R.id.vitamio_media_controller_flow_layout);
        flowTextView = (TextView) rootView.findViewById(cn.talnono.R.id.vitamio_media_controller_flow_text);
        gestureMotionLayout = rootView.findViewById(cn.talnono.R.id.vitamio_media_controller_gesture_layout);
        gestureCurrentPositionTextView = (TextView) rootView.findViewById(cn.talnono.R.id.vitamio_media_controller_gesture_text_curposition);
        vitamioMediaControllerGestureTextLayout = rootView.findViewById(cn.talnono.R.id.vitamio_media_controller_gesture_text);
        gestureDurationTextView = (TextView) rootView.findViewById(cn.talnono.R.id.vitamio_media_controller_gesture_text_duration);
        gestureSeekBar = (AppCompatSeekBar) rootView.findViewById(cn.talnono.R.id.vitamio_media_controller_gesture_seek);
        lockBtn = (ImageView) rootView.findViewById(cn.talnono.R.id.vitamio_media_controller_lock);
        toastLayout = rootView.findViewById(cn.talnono.R.id.vitamio_media_controller_toast_layout);
        toastImageView = (ImageView) rootView.findViewById(cn.talnono.R.id.vitamio_media_controller_toast_icon);
        toastTextView = (TextView) rootView.findViewById(cn.talnono.R.id.vitamio_media_controller_toast_text);
        // Disabled so that the HUD bar only shows values and cannot be dragged by the user.
        gestureSeekBar.setEnabled(false);
        gestureSeekBar.setMax(100);
        gestureImage = (ImageView) rootView.findViewById(cn.talnono.R.id.vitamio_media_controller_gesture_image);
    }

    /**
     * Needs the views from the right, top, bottom and gesture binders. Calling it before them
     * would leave null views to register on.
     */
    public final void bindListeners() {
        backToClass.setOnClickListener(this);
        mySeedTextivew.setOnClickListener(this);
        lockBtn.setOnClickListener(this);
        pauseresumeplay.setOnClickListener(this);
        // Only the release of the thumb triggers a seek. Progress changes while dragging are
        // ignored.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                if (player != null) {
                    int progress = bar.getProgress();
                    // The progress value is passed straight to player.seek, in the same second
                    // units used in onTouchEvent.
                    player.seek(progress);
                }
            }

            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }
        });
    }

    /**
     * Order matters only in that bindListeners must run after the four binders.
     */
    public final void bindViews(View rootView) {
        bindRightViews(rootView);
        bindGestureViews(rootView);
        bindTopViews(rootView);
        bindBottomViews(rootView);
        // After this every click target routes to onClick, and the seek bar routes to the player.
        bindListeners();
    }

    public boolean isFullscreen() {
        return fullscreen;
    }

    /**
     * Maps true to landscape and false to portrait, then delegates to setFullscreenMode, which
     * already handles a missing parent layout.
     */
    public void setFullscreen(boolean fullscreen) {
        try {
            int screenOrientation = (fullscreen == true ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            setFullscreenMode(fullscreen, screenOrientation);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks the content as local. onNetworkChanged then ignores all connectivity changes.
     */
    public void setLocal(boolean local) {
        this.local = local;
    }

    public void setNetWorkChangeListener(NetWorkChangeListener networkListener) {
        this.networkListener = networkListener;
    }

    public void setOnDownloadListener(OnDownloadListener mOnDownloadListener) {
        this.mOnDownloadListener = mOnDownloadListener;
    }

    public void setOnLockChangeListener(OnLockChangeListener mOnLockChangeListener) {
        this.mOnLockChangeListener = mOnLockChangeListener;
    }

    public void setOnScaleChangeListener(OnScaleChangeListener mOnScaleChangeListener) {
        this.scaleChangeListener = mOnScaleChangeListener;
    }

    /**
     * Most playback actions return early or are skipped while this is null.
     */
    public void setPlayer(IBJYVideoPlayer player) {
        this.player = player;
    }

    public void setShareListener(ShareListener mShareListener) {
        this.mShareListener = mShareListener;
    }

    /**
     * Applied to the title view on each showControls call, not immediately.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Must be called before any fullscreen switch. It paints the parent black and records its
     * current layout height for restoring later. A null parent keeps the earlier height value.
     */
    public void setParentLayout(View parentLayout) {
        this.mParentLayout = parentLayout;
        // getLayoutParams must be non-null here, so the parent should already be attached to a
        // layout or have params assigned.
        if (parentLayout != null) {
            //设置黑色给播放器当背景
            parentLayout.setBackgroundColor(getResources().getColor(android.R.color.black));
            //记录父布局原始高度
            mParentLayoutHeight = parentLayout.getLayoutParams().height;
        }
    }

    /**
     * Called from toggleLock with the new state, before the icon and toast update.
     */
    public interface OnLockChangeListener {
        void onLockChanged(boolean locked);
    }

    /**
     * Declares no methods, so the stored listener is never called back.
     */
    public interface OnDownloadListener {
    }

    /**
     * Receives true on wifi and false on mobile data. Disconnects are not reported.
     */
    public interface NetWorkChangeListener {
        void onNetWorkChanged(boolean isWifi);
    }

    /**
     * 弹出速度
     */
    public class SpeedPopupWindow extends PopupWindow implements View.OnClickListener {
        /**
         * Sized to rootLayout's height at construction time. Focusable and outside-touchable, so a
         * tap outside or the back key closes it.
         */
        public SpeedPopupWindow(Context context) {
            super(context);
            //获取布局
            View view = LayoutInflater.from(context).inflate(cn.talnono.R.layout.bjy_media_speed_pop_layout, null);
            //设置菜单弹出框宽
            setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            //设置菜单弹出框高
            setHeight(rootLayout.getHeight());
            setBackgroundDrawable(context.getResources().getDrawable(cn.talnono.R.color.SpeedPopWin_bg));
            // Focus lets the popup take the back key and outside taps instead of the player
            // screen.
            setFocusable(true);
            setAnimationStyle(cn.talnono.R.style.speed_pop_animation);
            setOutsideTouchable(true);
            setContentView(view);
            bindSpeedOptions(view);
        }


        /**
         * Registers the seven speed options. Each id maps to one rate in onClick.
         */
        public final void bindSpeedOptions(View view) {
            //使用.xml获取的布局对象来操作对应的item
            view.findViewById(cn.talnono.R.id.zhanshi_0_5).setOnClickListener(this);
            view.findViewById(cn.talnono.R.id.zhanshi_0_75).setOnClickListener(this);
            view.findViewById(cn.talnono.R.id.zhanshi_1_0).setOnClickListener(this);
            view.findViewById(cn.talnono.R.id.zhanshi_1_25).setOnClickListener(this);
            view.findViewById(cn.talnono.R.id.zhanshi_1_50).setOnClickListener(this);
            view.findViewById(cn.talnono.R.id.zhanshi_1_75).setOnClickListener(this);
            view.findViewById(cn.talnono.R.id.zhanshi_2_0).setOnClickListener(this);
        }

        /**
         * Updates the speed label, applies the rate and closes the popup. An unknown id leaves the
         * label unchanged but still applies 1.0.
         */
        @Override
        public void onClick(View v) {
            if (player == null) {
                return;
            }
            // Default rate, used when no case matches.
            float rate = 1;
            switch (v.getId()) {
                case cn.talnono.R.id.zhanshi_0_5:
                    mySeedTextivew.setText("0.5X");
                    rate = 0.5f;
                    break;
                case cn.talnono.R.id.zhanshi_0_75:
                    mySeedTextivew.setText("0.75X");
                    rate = 0.75f;
                    break;
                case cn.talnono.R.id.zhanshi_1_0:
                    mySeedTextivew.setText("1.0X");
                    rate = 1.0f;
                    break;
                case cn.talnono.R.id.zhanshi_1_25:
                    mySeedTextivew.setText("1.25X");
                    rate = 1.25f;
                    break;
                case cn.talnono.R.id.zhanshi_1_50:
                    mySeedTextivew.setText("1.50X");
                    rate = 1.5f;
                    break;
                case cn.talnono.R.id.zhanshi_1_75:
                    mySeedTextivew.setText("1.75X");
                    rate = 1.75f;
                    break;
                case cn.talnono.R.id.zhanshi_2_0:
                    mySeedTextivew.setText("2.0X");
                    rate = 2.0f;
                    break;
                default:
                    break;
            }
            if (player != null) {
                player.setPlayRate(rate);
            }
            // Closes the popup after every valid choice. The pending message 1 from
            // showSpeedPopupWindow then finds it already closed.
            dismiss();
        }
    }

    /**
     * Called after a fullscreen switch with the new mode.
     */
    public interface OnScaleChangeListener {
        void onScaleChanged(boolean isFullScreen);
    }

    /**
     * Supplies the array returned by getShareInfo.
     */
    public interface ShareListener {
        String[] getShareInfo3();
    }

    //滑动的三种模式
    public enum GestureState {
        /**
         * None means no drag is in progress. The other three are the drag modes chosen once per
         * gesture in onScroll.
         */
        None, Volume, Brightness, SeekToForwardOrBackward
    }
}
