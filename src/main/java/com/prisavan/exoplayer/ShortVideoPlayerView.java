/*
 * Wraps an ExoPlayer PlayerView as a short-video player and adds its own layers for toasts,
 * gestures, a settings panel, a cover, loading and a control layer, which the constructor inflates
 * and stacks over the video. Player events reach onPlayerStateChanged and onPlayerError, which
 * switch these layers and report a PlayState to the optional PlayerCallback. Every click goes
 * through onClick, and touch drags pass through GestureListener into handleGestureScroll to seek,
 * change music volume or change window brightness. One Handler hides the toast on message 4 and
 * runs the once-a-second buffering speed text. Sensor readings and fullscreen clicks both end in
 * applyOrientation, and pause, end and release write watch progress through saveWatchHistory when
 * a PrefsStore is set.
 */
package com.prisavan.exoplayer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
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
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSeekBar;

import cn.talnono.R;
import cn.talnono.R.anim;
import cn.talnono.R.color;
import cn.talnono.R.drawable;
import cn.talnono.R.layout;
import cn.talnono.R.string;

import com.android.volley.toolbox.NetworkImageView;
import com.prisavan.App;
import com.prisavan.bean.VideoHistory;
import com.prisavan.exoplayer.OrientationMonitor.ScreenOrientation;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Date;
import java.util.Formatter;
import java.util.Locale;


import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

import com.google.android.exoplayer2.util.Assertions;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.util.Util;

import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.SimpleExoPlayer;

import app.util.AppLog;
import app.util.PrefsStore;

/**
 * 短视频专用播放器
 */
public class ShortVideoPlayerView extends PlayerView implements View.OnClickListener, Player.EventListener, OrientationMonitor.OrientationCallback, PlayerControlView.VisibilityListener, NetworkSpeedMonitor.NetworkChangeListener {

    /**
     * Optional listener for state, clicks and orientation; most call sites check it for null
     * before use.
     */
    public ShortVideoPlayerView.PlayerCallback playerCallback;
    /**
     * Created once in the constructor and attached with setPlayer; release frees it.
     */
    public ExoPlayer player;
    /**
     * Set in the constructor from createDataSourceFactory, which returns this field while it is
     * non-null, so each media source that playUri builds reuses the same factory.
     */
    public DataSource.Factory dataSourceFactory;
    public View backButton;
    public TextView titleView;
    public View topContainer;
    public View bottomContainer;
    public View bottomView;
    public View bottomLiveView;
    public View statusBar;
    public View controlStatusBar;
    public View loadingStatusBar;
    public TextView loadingSpeedView;
    public View loadingBackButton;
    public View controlBackButton;
    public View coverBackButton;
    public TextView speedTextView;
    public View speed05View;
    public View speed075View;
    public View speed1View;
    public View speed125View;
    public View speed15View;
    public View speed175View;
    public View speed2View;
    public TextView definitionTextView;
    public View defOriginalView;
    public View defFhdView;
    public View defHdView;
    public View defSdView;
    public View defNormalView;
    public NetworkImageView coverImage;
    public View scaleDefaultView;
    public View scaleFillView;
    public View scaleCenterView;
    public View playButton;
    public View shareView;
    public View moreView;
    public View fullscreenView;
    public View lockView;

    public View definitionContainer;
    public View speedContainer;
    public View frameRatioContainer;
    public View toastContainer;
    public View loadingView;
    public View controlView;
    public View moreOverlay;
    public View coverView;
    public View gestureOverlay;
    public ImageView toastIconView;
    public TextView toastTextView;
    public ImageView gestureIconView;
    public View gestureTextContainer;
    public AppCompatSeekBar gestureSeekBar;
    public TextView gestureCurrentView;
    public TextView gestureDurationView;
    public View toastView;
    public View selectedSpeedView;
    public View selectedScaleView;
    public View selectedDefinitionView;
    public GestureDetector gestureDetector;
    public Activity activity;
    public Context context;
    /**
     * Quality index from 0 to 4, read by getDefinitionLabel and setPreviousDefinitionView; the
     * constructor starts it at 4, and any value above 3 is treated the same as 4.
     */
    public int definitionIndex;
    /**
     * Layout height kept by applyOrientation before landscape switches the height to MATCH_PARENT,
     * so portrait can restore it; it is only captured while it is still 0 or less.
     */
    public int portraitHeight;
    public boolean isLocked;
    /**
     * Set by setFixedFullscreen; while true, sensor orientation requests are ignored and the back
     * buttons go to the activity instead of returning to portrait.
     */
    public boolean isFullscreen;
    public boolean autoRotate;
    /**
     * Current snapped speed, one of the quarter steps from 0.5 to 2.0; starts at 1.0.
     */
    public float playbackSpeed;
    public OrientationMonitor orientationHelper;
    /**
     * Target in ms built up during a horizontal drag; the player only seeks to it on finger up in
     * onTouchEvent.
     */
    public long seekTargetPosition;
    /**
     * True from the first horizontal drag step until finger up, so each step adds to
     * seekTargetPosition instead of the live position.
     */
    public boolean isSeeking;
    /**
     * The activity window's attributes object; the brightness gesture edits screenBrightness on it
     * and writes it back with setAttributes.
     */
    public WindowManager.LayoutParams windowParams;
    /**
     * Music volume as a percentage from 0 to 100, not a stream index; it is scaled to 0..maxVolume
     * only when applied.
     */
    public float currentVolume;
    public int maxVolume;
    public AudioManager audioManager;
    public ScaleMode scaleMode;
    /**
     * Monitor that calls onNetworkChanged on connection changes and supplies the speed text shown
     * while buffering.
     */
    public NetworkSpeedMonitor videoController;
    public StringBuilder formatBuilder;
    public Formatter formatter;
    /**
     * Store for watch history keyed by video URL; saveWatchHistory does nothing while it is null.
     */
    public PrefsStore historyPrefs;
    public VideoHistory currentHistory;
    public final String tag = this.getClass().getSimpleName();
    /**
     * Makes the first ENDED state be ignored; onPlayerStateChanged clears it there, and setIsFirst
     * can set it again.
     */
    public boolean isFirstPlay = true;
    /**
     * Last mode passed to applyOrientation; it decides whether the lock button comes back when the
     * settings panel closes.
     */
    public boolean landscapeMode = false;
    public Uri videoUri;
    /**
     * Message for the replay toast; showToast styles this exact text.
     */
    public CharSequence replayText;
    public ShortVideoPlayerView.GestureMode gestureMode;
    /**
     * Gate for scroll gestures in GestureListener; setControllerEnabled, the lock and the playback
     * state switch it.
     */
    public boolean controllerShown;
    /**
     * Set by onNetworkChanged; while false, share, speed and definition taps do nothing.
     */
    public boolean networkAvailable;
    public boolean isWifi;
    /**
     * Set once a cover URL is loaded; playUri shows the cover layer only when this is true.
     */
    public boolean coverLoaded;

    /**
     * Runs the toast's action and then hides the toast with message 4; with a null listener a tap
     * does nothing and the toast stays up.
     */
    private void dispatchOverlayClick(View.OnClickListener listener, View view) {
        if (listener != null) {
            listener.onClick(view);
            handler.obtainMessage(4).sendToTarget();
        }

    }

    /**
     * Reports playWhenReady, the request to play, so it is still true while buffering or after the
     * end.
     */
    private boolean getIsPlaying() {
        Assertions.checkState(this.player != null);
        return this.player.getPlayWhenReady();
    }

    /**
     * Only acts when the index changes and a callback exists, since the callback is told of the
     * new quality. The panel closes, playback pauses without the paused cover, and the loading
     * view stays up until a later READY state hides it.
     */
    private void setPlayingDefinition(int index) {
        if (this.definitionIndex != index && this.playerCallback != null) {
            this.showPanel(GONE);
            this.definitionIndex = index;
            this.playerCallback.onDefinitionChanged(index);
            this.pause(false);
            this.setLoadingVisibility(VISIBLE);
            this.updateDefinitionText();
        }

    }

    /**
     * Maps an index to its option view: 0 original, 1 fhd, 2 hd, 3 sd, and every other value,
     * including the default 4, the normal view. All five views must have been bound.
     */
    private void setPreviousDefinitionView(int definitionIndex) {
        Assertions.checkState(this.defNormalView != null && this.defSdView != null && this.defHdView != null && this.defFhdView != null && this.defOriginalView != null);
        switch (definitionIndex) {
            case 0:
                this.selectedDefinitionView = this.defOriginalView;
                break;
            case 1:
                this.selectedDefinitionView = this.defFhdView;
                break;
            case 2:
                this.selectedDefinitionView = this.defHdView;
                break;
            case 3:
                this.selectedDefinitionView = this.defSdView;
                break;
            default:
                this.selectedDefinitionView = this.defNormalView;
        }

    }

    /**
     * Shows the play prompt inside the cover; tapping it goes through onClick to onPlayStarted and
     * play.
     */
    public final void showCoverToast() {
        if (this.toastView != null) {
            this.toastView.setVisibility(VISIBLE);
        }

    }

    /**
     * Hides the controller and shows a toast with duration 0, so it stays until dismissed. Code 0
     * gets the network message; codes 3 and 4, which playUrl and playUri also pass for an empty
     * URL or a null URI, get the source error text; every other code gets a retry toast that shows
     * the code.
     */
    public void showError(int errorCode) {
        this.hideController();
        switch (errorCode) {
            case 0:
                this.showToast(drawable.exo_ic_play_20dip, this.context.getText(string.network_error), 0L);
                break;
            case 1:
            case 2:
            default:
                // On retry a player left idle is prepared again before resumeOrRestart, so its
                // media reloads before play is asked for.
                this.showToastWithAction(drawable.exo_ic_error, "发生错误了~（错误码：" + errorCode + "）点击重试", (view) -> {
                    if (this.player != null && this.getPlayState() == 1) {
                        this.player.prepare();
                    }
                    this.onPlayClick(view);
                });
                break;
            case 3:
            case 4:
                this.showToast(drawable.exo_ic_error, "视频源错误，请联系客服处理~", 0L);
        }

    }

    /**
     * Clears the loading view and the gesture overlay first so nothing covers the error toast,
     * then passes error.type to showError.
     */
    @Override
    public void onPlayerError(ExoPlaybackException error) {
        this.setLoadingVisibility(GONE);
        this.hideGestureOverlayDelayed();
        this.showError(error.type);
    }

    /**
     * In time mode value is a position in ms shown next to the duration; otherwise it is a level
     * from 0 to 100 drawn on the seek bar, whose max the constructor sets to 100. A visible toast
     * is hidden so the two overlays never show together.
     */
    public final void updateGestureOverlay(int iconRes, long value, boolean isTimeProgress) {
        if (this.gestureOverlay != null) {
            boolean toastShowing = this.isToastShowing();
            if (toastShowing) {
                this.toastContainer.setVisibility(GONE);
            }

            Assertions.checkState(this.gestureTextContainer != null && this.gestureSeekBar != null && this.gestureIconView != null);
            this.gestureTextContainer.setVisibility(isTimeProgress ? VISIBLE : GONE);
            this.gestureSeekBar.setVisibility(isTimeProgress ? GONE : VISIBLE);
            if (isTimeProgress) {
                Assertions.checkState(this.gestureCurrentView != null && this.gestureDurationView != null);
                this.gestureCurrentView.setVisibility(VISIBLE);
                this.gestureCurrentView.setText(Util.getStringForTime(this.formatBuilder, this.formatter, value));
                this.gestureDurationView.setVisibility(VISIBLE);
                this.gestureDurationView.setText(Util.getStringForTime(this.formatBuilder, this.formatter, this.player.getDuration()));
            } else {
                this.gestureSeekBar.setProgress((int) value);
            }

            this.gestureIconView.setVisibility(VISIBLE);
            this.gestureIconView.setImageResource(iconRes);
            this.gestureOverlay.setVisibility(VISIBLE);
        }

    }

    /**
     * All four back buttons are shown for landscape, one on each layer, so each must have been
     * found by bindViews.
     */
    public final void showBackButtons() {
        this.backButton.setVisibility(VISIBLE);
        this.controlBackButton.setVisibility(VISIBLE);
        this.loadingBackButton.setVisibility(VISIBLE);
        this.coverBackButton.setVisibility(VISIBLE);
    }

    /**
     * Each bar gets a fresh Animation: the status and top bars slide to or from the top, the
     * bottom bar to or from the bottom.
     */
    public final void animateControls(boolean show) {
        if (this.topContainer != null && this.bottomContainer != null && this.context != null) {
            if (show) {
                this.statusBar.setAnimation(this.createEnterAnimation(this.context, true));
                this.topContainer.setAnimation(this.createEnterAnimation(this.context, true));
                this.bottomContainer.setAnimation(this.createEnterAnimation(this.context, false));
            } else {
                this.statusBar.setAnimation(this.createExitAnimation(this.context, true));
                this.topContainer.setAnimation(this.createExitAnimation(this.context, true));
                this.bottomContainer.setAnimation(this.createExitAnimation(this.context, false));
            }

        }
    }

    /**
     * Toggles the cover layer; playUri and the READY state use it.
     */
    public void setCoverVisibility(int visibility) {
        if (this.coverView != null) {
            this.coverView.setVisibility(visibility);
        }

    }

    /**
     * Stops sensor-driven rotation; release calls it.
     */
    public void disableOrientationListener() {
        if (this.orientationHelper != null) {
            this.orientationHelper.stopListening();
        }

    }

    /**
     * Stops the network monitor; release calls it.
     */
    public void releaseVideoController() {
        if (this.videoController != null) {
            this.videoController.stop();
        }

    }

    /**
     * Acts only when the visibility changes, so repeated BUFFERING states do not stack
     * progressUpdater posts. Showing starts the speed text after 1 s, and hiding removes any
     * pending update.
     */
    public final void setLoadingVisibility(int visibility) {
        Assertions.checkState(this.loadingView != null && this.handler != null && this.loadingStatusBar != null);
        if (this.loadingView.getVisibility() != visibility) {
            // The loading layer's own status bar view shows only in landscape.
            this.loadingStatusBar.setVisibility(this.isLandscape() ? VISIBLE : GONE);
            this.loadingView.setVisibility(visibility);
            if (visibility == VISIBLE) {
                this.handler.postDelayed(this.progressUpdater, 1000L);
            } else {
                this.handler.removeCallbacks(this.progressUpdater);
            }

        }
    }

    /**
     * Applies one scroll step for the mode chosen in GestureListener.onScroll and returns whether
     * it was handled; None falls through and also returns true.
     */
    public final boolean handleGestureScroll(float distanceX, float distanceY) {
        switch (this.gestureMode) {
            case SeekToForwardOrBackward:
                if (this.player == null) {
                    return false;
                }

                // distanceX is last x minus current x, so a drag to the right is negative and
                // seeks forward: width 1000, duration 60000 and distanceX -10 give seekDelta 600
                // ms.
                float delta = distanceX / (float) this.getWidth();
                long duration = this.player.getDuration();
                // An unknown or zero duration cannot be mapped to a position, so the step is not
                // handled.
                if (duration <= 0L) {
                    return false;
                } else {
                    // During a drag each step builds on the pending target rather than the live
                    // position, because the real seek waits for finger up.
                    long basePosition = !this.isSeeking ? this.player.getCurrentPosition() : this.seekTargetPosition;
                    int seekDelta = (int) (delta * (float) duration * -1.0F);
                    long targetPosition = basePosition + seekDelta;
                    // The target is clamped to 0 and, for videos over 1 s, to 1 s before the end;
                    // duration 60000 with target 61000 gives 59000.
                    if (targetPosition >= 0L) {
                        if (duration > 1000L) {
                            targetPosition = targetPosition > duration - 1000L ? duration - 1000L : targetPosition;
                        }
                    } else {
                        targetPosition = 0L;
                    }

                    this.isSeeking = true;
                    this.seekTargetPosition = targetPosition;
                    this.updateGestureOverlay(seekDelta > 0 ? drawable.exo_icon_fastforward : drawable.exo_icon_rewind, targetPosition, true);
                    return true;
                }

            case Volume:
                // distanceY is positive when the finger moves up, so up raises volume. With
                // maxVolume 15, height 1000 and distanceY 10 the percentage rises by 15 × 0.01 ×
                // 100 × 0.4 = 6.
                float volumePercent = distanceY / this.getHeight();
                this.currentVolume += (float) this.maxVolume * volumePercent * 100.0F * 0.4F;
                if (this.currentVolume < 0.0F) {
                    this.currentVolume = 0.0F;
                } else if (this.currentVolume > 100.0F) {
                    this.currentVolume = 100.0F;
                }

                // The percentage is scaled back to a stream index, e.g. 50 percent of 15 truncates
                // to 7; flags 0 leave out the system volume UI.
                this.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) (this.currentVolume * (float) this.maxVolume / 100.0F), 0);
                this.updateGestureOverlay(this.currentVolume == 0.0F ? drawable.exo_ic_volume_mute : drawable.exo_ic_volume, (long) this.currentVolume, false);
                return true;
            case Brightness:
                // Three times the drag fraction is added, so a 10 px drag on a 1000 px view
                // changes brightness by 0.03, and the result is clamped to 0.01..1.
                float brightness = this.windowParams.screenBrightness + distanceY / this.getHeight() * 3.0F;
                if (brightness < 0.01D) {
                    brightness = 0.01F;
                } else if (brightness > 1.0F) {
                    brightness = 1.0F;
                }

                // The window only takes the new brightness once the edited attributes are set
                // back, which needs the context to be an Activity.
                this.windowParams.screenBrightness = brightness;
                ((Activity)this.context).getWindow().setAttributes(this.windowParams);
                this.updateGestureOverlay(drawable.exo_ic_sunny, (long) (100.0F * brightness), false);
                return true;
        }

        return true;
    }

    /**
     * Showing hides all three option groups, reveals the one for type (VIDEO_SETTING falls to the
     * scale options), hides the lock and the bars, and slides the overlay in. Hiding brings the
     * lock back only in landscape mode and restores the bars. The overlay's visibility is set last
     * so it matches the animation just attached.
     */
    public final void showMorePanel(int visibility, ShortVideoPlayerView.PanelType type) {
        Assertions.checkState(this.moreOverlay != null && this.context != null && this.frameRatioContainer != null);
        if (visibility == VISIBLE) {
            this.definitionContainer.setVisibility(GONE);
            this.speedContainer.setVisibility(GONE);
            this.frameRatioContainer.setVisibility(GONE);
            switch (type) {
                case DEFINITION:
                    this.lockView.setVisibility(GONE);
                    // The selected option is refreshed before the panel appears, so it matches the
                    // current quality.
                    this.updateDefinitionSelection();
                    this.definitionContainer.setVisibility(VISIBLE);
                    break;
                case SPEED:
                    this.lockView.setVisibility(GONE);
                    this.updateSpeedSelection();
                    this.speedContainer.setVisibility(VISIBLE);
                    break;
                default:
                    this.lockView.setVisibility(GONE);
                    this.frameRatioContainer.setVisibility(VISIBLE);
            }

            this.hideFullscreenUi();
            this.moreOverlay.setAnimation(AnimationUtils.makeInAnimation(this.context, false));
        } else {
            // The lock button is only offered in landscape mode, matching applyOrientation.
            if (!this.landscapeMode) {
                this.lockView.setVisibility(GONE);
            } else {
                this.lockView.setVisibility(VISIBLE);
            }

            this.hideController();
            this.showControlsUi();
            this.moreOverlay.setAnimation(AnimationUtils.makeOutAnimation(this.context, true));
        }

        this.moreOverlay.setVisibility(visibility);
    }

    /**
     * Returns the stored factory when one exists; otherwise builds a default one with a user agent
     * from Util.getUserAgent. The constructor stores the first result, so later calls reuse it.
     */
    public final DataSource.Factory createDataSourceFactory(Context context) {
        return this.dataSourceFactory == null ? new DefaultDataSourceFactory(context, Util.getUserAgent(context, "cn.talnono")) : this.dataSourceFactory;
    }

    /**
     * Shows or hides the control layer and its status bar. Hiding it while the player is idle
     * (state 1) resumes through resumeOrRestart; showing it while ready (state 3) and playing
     * pauses with the paused cover.
     */
    public final void setControlVisibility(int visibility) {
        if (this.controlView != null && this.controlStatusBar != null) {
            this.controlView.setVisibility(visibility);
            this.controlStatusBar.setVisibility(this.isLandscape() ? VISIBLE : GONE);
            if (visibility == GONE && this.getPlayState() == 1) {
                this.resumeOrRestart();
            } else if (visibility == VISIBLE && this.getPlayState() == 3 && this.getIsPlaying()) {
                this.pauseAndShowCover();
            }

        }
    }

    /**
     * true clears FLAG_FULLSCREEN so the status bar can show, false adds it; callers pass true
     * when controls come back and false when they hide.
     */
    public final void setFullscreenFlag(boolean fullscreen) {
        Assertions.checkState(this.activity != null);
        if (fullscreen) {
            this.activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            this.activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

    }

    /**
     * Reads the system brightness setting, 0 to 255 on standard devices; any failure is printed
     * and gives 0. The constructor divides the result by 255 to get a window brightness.
     */
    public final int readScreenBrightness(Activity activity) {
        ContentResolver resolver = activity.getContentResolver();
        int systemBrightness = 0;

        try {
            systemBrightness = Settings.System.getInt(resolver, "screen_brightness");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return systemBrightness;
    }

    /**
     * Shows a lasting paused toast whose tap calls play through onResumeClick; it needs the toast
     * container, lock view and player.
     */
    public final void showPausedCover(boolean hideController) {
        if (this.toastContainer != null && this.lockView != null && this.player != null) {
            if (hideController) {
                this.hideController();
            }

            this.toastContainer.setVisibility(VISIBLE);
            this.showToast(drawable.exo_ic_play_20dip, "已暂停", 0L, (view) -> {
                this.onResumeClick(view);
            });
        }
    }

    /**
     * The int states are ExoPlayer's: 1 idle, 2 buffering, 3 ready, 4 ended.
     */
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // Playback may not start while the control layer is on screen; it is paused at once
        // without the paused cover.
        if (playWhenReady && this.controlView != null && this.controlView.getVisibility() == VISIBLE) {
            this.pause(false);
        }

        switch (playbackState) {
            // Idle: scroll gestures are turned off until the player is ready again.
            case 1:
                this.setControllerEnabled(false);
                if (this.playerCallback != null) {
                    this.playerCallback.onPlayStateChanged(PlayState.IDLE);
                }
                break;
            // Buffering: the loading view and its once-a-second speed text start.
            case 2:
                this.setLoadingVisibility(VISIBLE);
                if (this.playerCallback != null) {
                    this.playerCallback.onPlayStateChanged(PlayState.BUFFERING);
                }
                break;
            // Ready: gestures come back, loading hides, and when playing the cover and any toast
            // are cleared before PLAYING is reported; otherwise PAUSE is reported.
            case 3:
                if (!this.controllerShown) {
                    this.setControllerEnabled(true);
                }

                this.setLoadingVisibility(GONE);
                if (this.handler != null && playWhenReady && this.isToastShowing()) {
                    this.handler.obtainMessage(4).sendToTarget();
                }

                if (playWhenReady) {
                    this.setCoverVisibility(GONE);
                    this.handler.obtainMessage(4).sendToTarget();
                    if (this.playerCallback != null) {
                        this.playerCallback.onPlayStateChanged(PlayState.PLAYING);
                    }
                } else if (this.playerCallback != null) {
                    this.playerCallback.onPlayStateChanged(PlayState.PAUSE);
                }
                break;
            // Ended: the first ended event only clears isFirstPlay. Later ones save history, where
            // a position near the end stores progress as -1, and show the replay toast.
            case 4:
                if (this.isFirstPlay) {
                    this.isFirstPlay = false;
                    return;
                }

                this.saveWatchHistory();
                this.showReplayCover();
                if (this.playerCallback != null) {
                    this.playerCallback.onPlayStateChanged(PlayState.ENDED);
                }
        }

    }

    /**
     * Hides the status, top and bottom bars and, only in landscape, adds FLAG_FULLSCREEN again;
     * the exit animation is attached after the views go GONE.
     */
    public final void hideFullscreenUi() {
        if (this.isLandscape()) {
            this.setFullscreenFlag(false);
        }

        this.statusBar.setVisibility(GONE);
        this.topContainer.setVisibility(GONE);
        this.bottomContainer.setVisibility(GONE);
        this.animateControls(false);
    }

    /**
     * Stops loading and leaves a replay toast until tapped; the tap calls resumeOrRestart, which
     * from the ended state seeks back to the start.
     */
    public final void showReplayCover() {
        if (this.toastContainer != null && this.lockView != null && this.player != null) {
            this.hideController();
            this.setLoadingVisibility(GONE);
            this.toastContainer.setVisibility(VISIBLE);
            this.showToast(drawable.exo_ic_replay, this.replayText, 0L, (view) -> {
                this.onReplayClick(view);
            });
        }

    }

    /**
     * Hides the gesture overlay 50 ms later instead of at once; does nothing when it is not
     * visible.
     */
    public final void hideGestureOverlayDelayed() {
        if (this.gestureOverlay != null && this.gestureOverlay.getVisibility() == VISIBLE) {
            this.handler.postDelayed(() -> {
                this.hideGestureOverlay();
            }, 50L);
        }

    }

    /**
     * Needs the container, both toast views and the handler, and ignores the call otherwise; icon
     * 0 hides the icon.
     */
    public void showToast(int icon, CharSequence message, long duration, View.OnClickListener clickListener) {
        if (this.toastContainer != null && this.toastIconView != null && this.toastTextView != null && this.handler != null) {
            this.toastContainer.setVisibility(VISIBLE);
            if (icon == 0) {
                this.toastIconView.setVisibility(GONE);
            } else {
                this.toastIconView.setImageResource(icon);
                this.toastIconView.setVisibility(VISIBLE);
            }

            // The replay message is styled: its first 14 characters, the whole replayText set in
            // the constructor, get 1.1x size and the yellow colour.
            if (message.toString().contains("视频已播放完成，点击重新播放")) {
                SpannableStringBuilder builder = new SpannableStringBuilder(message);
                builder.setSpan(new RelativeSizeSpan(1.1F), 0, 14, 33);
                builder.setSpan(new ForegroundColorSpan(this.getResources().getColor(color.yellow)), 0, 14, 33);
                this.toastTextView.setText(builder);
            } else {
                this.toastTextView.setText(message);
            }

            // A hide set by an earlier toast is cancelled so it cannot close this one early; a
            // positive duration sets a new hide, while 0 keeps the toast until tapped or until
            // message 4 comes from elsewhere.
            this.handler.removeMessages(4);
            if (duration > 0L) {
                this.handler.sendEmptyMessageDelayed(4, duration);
            }

            // The listener is replaced on each call, so only the newest toast's action runs.
            this.toastContainer.setOnClickListener((view) -> {
                this.dispatchOverlayClick(clickListener, view);
            });
        }
    }

    /**
     * Hides the navigation bar and, whenever the system UI visibility changes, applies a fixed
     * flag set again through onSystemUiVisibilityChange. applyOrientation removes this listener
     * when it returns to portrait.
     */
    public final void enterImmersiveMode() {
        this.activity.getWindow().getDecorView().setSystemUiVisibility(SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        this.activity.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener((visibility) -> {
            this.onSystemUiVisibilityChange(visibility);
        });
    }

    /**
     * Finds and wires every clickable child; each lookup is null-checked so a layout may leave
     * views out. Views in the inflated layers are searched inside their layer because several
     * layers use the ids exo_back and exo_status_bar. It must run after the constructor has
     * inflated loadingView, controlView, moreOverlay and coverView.
     */
    public final void bindViews() {
        this.backButton = this.findViewById(R.id.exo_back);
        if (this.backButton != null) {
            this.backButton.setOnClickListener(this);
        }

        this.shareView = this.findViewById(R.id.exo_share);
        if (this.shareView != null) {
            this.shareView.setOnClickListener(this);
        }

        this.moreView = this.findViewById(R.id.exo_more);
        if (this.moreView != null) {
            this.moreView.setOnClickListener(this);
        }

        this.fullscreenView = this.findViewById(R.id.exo_fullscreen);
        if (this.fullscreenView != null) {
            this.fullscreenView.setOnClickListener(this);
        }

        this.lockView = this.findViewById(R.id.exo_lock);
        if (this.lockView != null) {
            this.lockView.setOnClickListener(this);
        }

        this.speedTextView = (TextView)this.findViewById(R.id.exo_speed);
        if (this.speedTextView != null) {
            this.speedTextView.setOnClickListener(this);
        }

        this.definitionTextView = (TextView)this.findViewById(R.id.exo_definition);
        if (this.definitionTextView != null) {
            this.definitionTextView.setOnClickListener(this);
        }

        if (this.loadingView != null) {
            this.loadingStatusBar = this.loadingView.findViewById(R.id.exo_status_bar);
            this.loadingBackButton = this.loadingView.findViewById(R.id.exo_back);
            if (this.loadingBackButton != null) {
                this.loadingBackButton.setOnClickListener(this);
            }
        }

        if (this.controlView != null) {
            this.controlStatusBar = this.controlView.findViewById(R.id.exo_status_bar);
            this.playButton = this.controlView.findViewById(R.id.exo_btn_play);
            if (this.playButton != null) {
                this.playButton.setOnClickListener(this);
            }

            this.controlBackButton = this.controlView.findViewById(R.id.exo_back);
            if (this.controlBackButton != null) {
                this.controlBackButton.setOnClickListener(this);
            }
        }

        // The default scale option starts selected, matching the DEFAULT scaleMode set in the
        // constructor.
        if (this.moreOverlay != null) {
            this.scaleDefaultView = this.moreOverlay.findViewById(R.id.exo_frame_default);
            this.selectedScaleView = this.scaleDefaultView;
            if (this.scaleDefaultView != null) {
                this.scaleDefaultView.setSelected(true);
                this.scaleDefaultView.setOnClickListener(this);
            }

            this.scaleFillView = this.moreOverlay.findViewById(R.id.exo_frame_fixXY);
            if (this.scaleFillView != null) {
                this.scaleFillView.setOnClickListener(this);
            }

            this.scaleCenterView = this.moreOverlay.findViewById(R.id.exo_frame_centerCrop);
            if (this.scaleCenterView != null) {
                this.scaleCenterView.setOnClickListener(this);
            }
        }

        if (this.coverView != null) {
            this.coverImage = (NetworkImageView)this.coverView.findViewById(R.id.exo_video_cover);
            this.toastView = this.coverView.findViewById(R.id.exo_toast);
            if (this.toastView != null) {
                this.toastView.setOnClickListener(this);
            }

            this.coverBackButton = this.coverView.findViewById(R.id.exo_back);
            if (this.coverBackButton != null) {
                this.coverBackButton.setOnClickListener(this);
            }
        }

        // Both helpers assert that moreOverlay exists.
        this.bindSpeedViews();
        this.bindDefinitionViews();
    }

    /**
     * Starting state after construction: every overlay and the definition button are hidden, then
     * the top and bottom bars are shown. All the views it touches must exist.
     */
    public final void hideAllPanels() {
        this.toastContainer.setVisibility(GONE);
        this.gestureOverlay.setVisibility(GONE);
        this.loadingView.setVisibility(GONE);
        this.controlView.setVisibility(GONE);
        this.moreOverlay.setVisibility(GONE);
        this.definitionTextView.setVisibility(GONE);
        this.showControlsUi();
    }

    /**
     * Moves the selected mark from the old option to the one for definitionIndex; skipped if no
     * option was bound.
     */
    public final void updateDefinitionSelection() {
        if (this.selectedDefinitionView != null) {
            this.selectedDefinitionView.setSelected(false);
            this.setPreviousDefinitionView(this.definitionIndex);
            this.selectedDefinitionView.setSelected(true);
        }

    }

    /**
     * The normal option starts as the selected view, matching the default index 4.
     */
    public final void bindDefinitionViews() {
        Assertions.checkState(this.moreOverlay != null);
        this.defOriginalView = this.moreOverlay.findViewById(R.id.exo_definition_original_text);
        if (this.defOriginalView != null) {
            this.defOriginalView.setOnClickListener(this);
        }

        this.defFhdView = this.moreOverlay.findViewById(R.id.exo_definition_fhd_text);
        if (this.defFhdView != null) {
            this.defFhdView.setOnClickListener(this);
        }

        this.defHdView = this.moreOverlay.findViewById(R.id.exo_definition_hd_text);
        if (this.defHdView != null) {
            this.defHdView.setOnClickListener(this);
        }

        this.defSdView = this.moreOverlay.findViewById(R.id.exo_definition_sd_text);
        if (this.defSdView != null) {
            this.defSdView.setOnClickListener(this);
        }

        this.defNormalView = this.moreOverlay.findViewById(R.id.exo_definition_normal_text);
        this.selectedDefinitionView = this.defNormalView;
        if (this.defNormalView != null) {
            this.defNormalView.setOnClickListener(this);
        }

    }

    /**
     * speed1View starts as the selected view to match the starting 1.0 speed.
     */
    public final void bindSpeedViews() {
        Assertions.checkState(this.moreOverlay != null);
        this.speed05View = this.moreOverlay.findViewById(R.id.exo_speed_0_5);
        if (this.speed05View != null) {
            this.speed05View.setOnClickListener(this);
        }

        this.speed075View = this.moreOverlay.findViewById(R.id.exo_speed_0_75);
        if (this.speed075View != null) {
            this.speed075View.setOnClickListener(this);
        }

        this.speed1View = this.moreOverlay.findViewById(R.id.exo_speed_1);
        this.selectedSpeedView = this.speed1View;
        if (this.speed1View != null) {
            this.speed1View.setOnClickListener(this);
        }

        this.speed125View = this.moreOverlay.findViewById(R.id.exo_speed_1_25);
        if (this.speed125View != null) {
            this.speed125View.setOnClickListener(this);
        }

        this.speed15View = this.moreOverlay.findViewById(R.id.exo_speed_1_5);
        if (this.speed15View != null) {
            this.speed15View.setOnClickListener(this);
        }

        this.speed175View = this.moreOverlay.findViewById(R.id.exo_speed_1_75);
        if (this.speed175View != null) {
            this.speed175View.setOnClickListener(this);
        }

        this.speed2View = this.moreOverlay.findViewById(R.id.exo_speed_2);
        if (this.speed2View != null) {
            this.speed2View.setOnClickListener(this);
        }

    }

    /**
     * Passes 1 or 0, the ActivityInfo portrait and landscape constants, to applyOrientation; in
     * fixed fullscreen the toggle button is hidden first.
     */
    public final void setPortraitMode(boolean portrait) {
        Assertions.checkState(this.fullscreenView != null);
        if (this.isFullscreen && this.fullscreenView.getVisibility() == VISIBLE) {
            this.fullscreenView.setVisibility(GONE);
        }

        this.applyOrientation(portrait ? 1 : 0, !portrait);
    }

    /**
     * Locking turns off scroll gestures and hides the bars, and onTouchEvent also stops feeding
     * the detector while locked; unlocking undoes both.
     */
    public final void toggleLock() {
        if (this.lockView != null) {
            if (this.isLocked) {
                this.setControllerEnabled(true);
                this.lockView.setSelected(false);
                this.isLocked = false;
                this.showControlsUi();
            } else {
                this.setControllerEnabled(false);
                this.lockView.setSelected(true);
                this.isLocked = true;
                this.hideFullscreenUi();
            }
        }

    }

    /**
     * Reads the resource configuration, not landscapeMode, so it reports the real screen
     * orientation.
     */
    public final boolean isLandscape() {
        Assertions.checkState(this.context != null);
        return this.context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Moves the selected mark to the option that matches playbackSpeed.
     */
    public final void updateSpeedSelection() {
        if (this.selectedSpeedView != null) {
            this.selectedSpeedView.setSelected(false);
            this.updateSpeedIndicator();
            this.selectedSpeedView.setSelected(true);
        }

    }

    /**
     * -1 means no connection. Any other type marks the network available and clears a showing
     * toast; type 1, the Wi-Fi type, hides the control layer, which can resume an idle player, and
     * other types show it, which pauses playback in progress.
     */
    @Override
    public void onNetworkChanged(int networkType) {
        AppLog.info(this.tag, "onNetworkChange-- networkType：" + networkType);
        if (networkType != -1 && this.handler != null) {
            this.networkAvailable = true;
            if (this.isToastShowing()) {
                this.handler.obtainMessage(4).sendToTarget();
            }

            if (networkType == 1) {
                this.isWifi = true;
                this.setControlVisibility(GONE);
            } else {
                this.isWifi = false;
                this.setControlVisibility(VISIBLE);
            }
        } else {
            this.networkAvailable = false;
        }

    }

    /**
     * Called when the PlayerView controller shows or hides. When unlocked and in landscape, the
     * status bar follows the controller; an open settings panel closes either way.
     */
    @Override
    public void onVisibilityChange(int visibility) {
        if (!this.isLocked && this.isLandscape()) {
            if (visibility == VISIBLE) {
                this.setFullscreenFlag(true);
            } else {
                this.setFullscreenFlag(false);
            }
        }

        if (this.moreOverlay.getVisibility() == VISIBLE) {
            this.showPanel(GONE);
        }

    }

    /**
     * A fresh animation per call, with its start time set to now, so it runs as soon as
     * setAnimation attaches it.
     */
    public final Animation createEnterAnimation(Context context, boolean top) {
        Animation animation = top ? AnimationUtils.loadAnimation(context, anim.vitamio_media_in_from_top) : AnimationUtils.loadAnimation(context, anim.vitamio_media_in_from_bottom);
        animation.setInterpolator(new AccelerateInterpolator());
        animation.setStartTime(SystemClock.uptimeMillis());
        return animation;
    }

    /**
     * Ignored while fixed fullscreen. Portrait readings switch to portrait unless locked; every
     * other reading applies landscape with the sensor's orientation value, even when locked.
     */
    @Override
    public void onOrientationRequested(int orientation, ScreenOrientation screenDir) {
        AppLog.info(this.tag, "--onOrientationChanged ---- direction：" + screenDir);
        if (!this.isFullscreen) {
            switch (screenDir) {
                default:
                    this.applyOrientation(orientation, true);
                    break;
                case PORTRAIT:
                case REVERSE_PORTRAIT:
                    if (!this.isLocked) {
                        this.setPortraitMode(true);
                    }
            }

        }
    }

    /**
     * Exit version of createEnterAnimation, sliding out to the top or bottom.
     */
    public final Animation createExitAnimation(Context context, boolean top) {
        Animation animation = top ? AnimationUtils.loadAnimation(context, anim.vitamio_media_out_to_top) : AnimationUtils.loadAnimation(context, anim.vitamio_media_out_to_bottom);
        animation.setInterpolator(new AccelerateInterpolator());
        animation.setStartTime(SystemClock.uptimeMillis());
        return animation;
    }

    /**
     * Does nothing without a player or handler; a null URI shows error 4. Any toast is cleared and
     * the cover shows only if a cover image was set. The new source replaces the old one, a
     * positive start position is applied, and autoPlay picks between play and the cover's play
     * prompt.
     */
    public void playUri(Uri uri, CharSequence title, Long startMs, boolean autoPlay) {
        if (this.player != null) {
            if (this.handler == null) {
                return;
            }

            if (uri == null) {
                this.showError(4);
                return;
            }

            this.handler.obtainMessage(4).sendToTarget();
            this.setCoverVisibility(this.coverLoaded ? VISIBLE : GONE);
            this.videoUri = uri;
            this.setTitleText(title);
            this.player.prepare(new ProgressiveMediaSource.Factory(this.getDataSourceFactory()).createMediaSource(uri));
            if (startMs != null && startMs > 0L) {
                this.player.seekTo(startMs);
            }

            if (autoPlay) {
                this.play();
            } else {
                this.showCoverToast();
            }
        }

    }

    /**
     * Needs both a data source factory and a player; an empty URL shows error 3.
     */
    public void playUrl(String videoUrl, CharSequence title, Long startMs, boolean autoPlay) {
        if (this.dataSourceFactory != null && this.player != null) {
            if (TextUtils.isEmpty(videoUrl)) {
                this.showError(3);
                return;
            }

            try {
                if (videoUrl.contains("http://")) {
                    videoUrl = "https:" + videoUrl.substring(5);
                }

                // The URL is then percent-decoded as UTF-8; if that throws, the rewritten URL is
                // used as it is.
                videoUrl = URLDecoder.decode(videoUrl, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                AppLog.logError("VolleyHttp", "------- 视频链接URL解码错误 --- VideoView.java：" + e.getStackTrace()[0].getLineNumber());
                e.printStackTrace();
            }

            this.playUri(Uri.parse(videoUrl), title, startMs, autoPlay);
        }

    }

    /**
     * These position getters return 0 when there is no player.
     */
    public long getBufferedPosition() {
        return this.player != null ? this.player.getBufferedPosition() : 0L;
    }

    public long getCurrentPosition() {
        return this.player != null ? this.player.getCurrentPosition() : 0L;
    }

    public long getDuration() {
        return this.player != null ? this.player.getDuration() : 0L;
    }

    /**
     * Raw ExoPlayer state, 1 idle to 4 ended; asserts that a player exists.
     */
    public int getPlayState() {
        Assertions.checkState(this.player != null);
        return this.player.getPlaybackState();
    }

    /**
     * History is saved before pausing so the stored position is where playback stopped; showCover
     * adds the lasting paused toast and hides the controller.
     */
    public void pause(boolean showCover) {
        if (this.player != null) {
            this.saveWatchHistory();
            this.player.setPlayWhenReady(false);
            if (showCover) {
                this.showPausedCover(true);
            }

        }
    }

    /**
     * Reports onPlayClick and, 3 s later through the handler, onControlsToggled(false); the
     * delayed call reads the callback again when it runs.
     */
    public void play() {
        if (this.player != null) {
            if (this.playerCallback != null) {
                this.playerCallback.onPlayClick();
                this.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ShortVideoPlayerView.getPlayerCallbackHolder(ShortVideoPlayerView.this).onControlsToggled(false);
                    }
                }, 3000L);
            }

            this.player.setPlayWhenReady(true);
        }

    }

    /**
     * History is saved first because it reads the player's position and state. All handler
     * messages and runnables are dropped so no toast hide or speed update runs after release.
     */
    public void release() {
        this.saveWatchHistory();
        if (this.player != null) {
            this.player.release();
        }

        this.handler.removeCallbacksAndMessages(null);
        this.releaseVideoController();
        this.disableOrientationListener();
    }

    /**
     * From the ended state it seeks to the default position to start over; otherwise it calls
     * play. The callback gets onPlayClick and onControlsToggled(true) first.
     */
    public final void resumeOrRestart() {
        if (this.player != null) {
            if (this.playerCallback != null) {
                this.playerCallback.onPlayClick();
                this.playerCallback.onControlsToggled(true);
            }

            if (this.getPlayState() == 4) {
                this.player.seekToDefaultPosition();
            } else {
                this.player.play();
            }

        }
    }

    /**
     * Turns on or off the skip of the first ended event.
     */
    public void setIsFirst(boolean isFirst) {
        this.isFirstPlay = isFirst;
    }

    public ShortVideoPlayerView setPlayerCallback(ShortVideoPlayerView.PlayerCallback playerCallback) {
        this.playerCallback = playerCallback;
        return this;
    }

    /**
     * Acts only on a change and only once the orientation monitor exists. Fixing forces landscape
     * and stops the sensor; unfixing starts the sensor again but keeps the current orientation.
     */
    public ShortVideoPlayerView setFixedFullscreen(boolean fixed) {
        if (this.isFullscreen != fixed && this.orientationHelper != null) {
            this.isFullscreen = fixed;
            if (fixed) {
                this.setPortraitMode(false);
                this.orientationHelper.stopListening();
            } else {
                this.orientationHelper.startListening();
            }
        }

        return this;
    }

    /**
     * The button is marked selected for any index other than 4 and shows the full label.
     */
    public final void updateDefinitionText() {
        if (this.definitionTextView != null) {
            this.definitionTextView.setSelected(this.definitionIndex != 4);
            this.definitionTextView.setText(this.getDefinitionLabel(true));
        }

    }

    /**
     * One dispatcher for every bound view, matched by identity.
     */
    @Override
    public void onClick(View view) {
        if (this.backButton == view || this.controlBackButton == view || this.loadingBackButton == view || this.coverBackButton == view) {
            Assertions.checkState(this.context != null);
            // In fixed fullscreen or portrait the back tap goes to the activity; in landscape that
            // is not fixed it returns to portrait first.
            if (this.isFullscreen || !this.isLandscape()) {
                ((Activity)this.context).onBackPressed();
                return;
            }

            this.toggleFullscreen();
        } else if (this.shareView != view || !this.networkAvailable) {
            if (this.moreView == view) {
                this.showPanel(VISIBLE);
            } else if (this.fullscreenView == view) {
                this.toggleFullscreen();
            } else if (this.lockView == view) {
                this.toggleLock();
            } else if (this.speedTextView == view && this.networkAvailable) {
                this.showMorePanel(VISIBLE, ShortVideoPlayerView.PanelType.SPEED);
            } else if (this.speed05View == view) {
                // Each option passes its exact step, and setPlaybackSpeed ignores a tap on the
                // speed already in use.
                this.setPlaybackSpeed(0.5F, true);
            } else if (this.speed075View == view) {
                this.setPlaybackSpeed(0.75F, true);
            } else if (this.speed1View == view) {
                this.setPlaybackSpeed(1.0F, true);
            } else if (this.speed125View == view) {
                this.setPlaybackSpeed(1.25F, true);
            } else if (this.speed15View == view) {
                this.setPlaybackSpeed(1.5F, true);
            } else if (this.speed175View == view) {
                this.setPlaybackSpeed(1.75F, true);
            } else if (this.speed2View == view) {
                this.setPlaybackSpeed(2.0F, true);
            } else if (this.definitionTextView == view) {
                if (this.networkAvailable) {
                    this.showMorePanel(VISIBLE, ShortVideoPlayerView.PanelType.DEFINITION);
                }
            } else if (this.defOriginalView == view) {
                // Definition options pass their index; a tap on the current quality does nothing.
                this.setPlayingDefinition(0);
            } else if (this.defFhdView == view) {
                this.setPlayingDefinition(1);
            } else if (this.defHdView == view) {
                this.setPlayingDefinition(2);
            } else if (this.defSdView == view) {
                this.setPlayingDefinition(3);
            } else if (this.defNormalView == view) {
                this.setPlayingDefinition(4);
            } else if (this.playButton == view) {
                this.setControlVisibility(GONE);
                this.play();
            } else if (this.scaleDefaultView == view) {
                // Scale options set the resize mode and confirm it with a 1.5 s toast.
                this.setScaleMode(ScaleMode.DEFAULT);
                this.showToast(drawable.exo_ic_ratio, "画面尺寸已调整为默认", 1500L);
            } else if (this.scaleFillView == view) {
                this.showToast(drawable.exo_ic_ratio, "画面尺寸已调整为满屏", 1500L);
                this.setScaleMode(ScaleMode.FILL);
            } else if (this.scaleCenterView == view) {
                this.showToast(drawable.exo_ic_ratio, "画面尺寸已调整为拉伸", 1500L);
                this.setScaleMode(ScaleMode.CENTER);
            } else if (this.toastView == view) {
                if (this.playerCallback != null) {
                    this.playerCallback.onPlayStarted();
                }

                this.play();
            }

        } else {
            if (this.playerCallback != null) {
                this.playerCallback.onShareClick();
            }

        }
    }

    /**
     * Gestures are skipped while locked. On finger up or cancel the mode resets so the next drag
     * picks a fresh one, a pending seek is applied, and the overlay hides 50 ms later. The event
     * always reaches PlayerView too.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (this.gestureDetector != null && !this.isLocked) {
            this.gestureDetector.onTouchEvent(event);
            if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                this.gestureMode = ShortVideoPlayerView.GestureMode.None;
                if (this.isSeeking) {
                    if (this.player != null) {
                        this.player.seekTo(this.seekTargetPosition);
                    }

                    this.isSeeking = false;
                }

                this.hideGestureOverlayDelayed();
            }
        }

        return super.onTouchEvent(event);
    }

    /**
     * Acts only on a change; turning gestures off also hides the gesture overlay.
     */
    public ShortVideoPlayerView setControllerEnabled(boolean enabled) {
        if (this.controllerShown != enabled) {
            this.controllerShown = enabled;
            if (!this.controllerShown) {
                this.hideGestureOverlayDelayed();
            }
        }

        return this;
    }

    /**
     * Asserts that the share view was bound.
     */
    public ShortVideoPlayerView setShareVisible(boolean visible) {
        Assertions.checkState(this.shareView != null);
        if (visible) {
            this.shareView.setVisibility(VISIBLE);
        } else {
            this.shareView.setVisibility(GONE);
        }

        return this;
    }

    /**
     * Ignored when the value equals the current speed or there is no player. Values snap up to the
     * next step, e.g. 1.1 becomes 1.25 and 0.3 becomes 0.5; negative values and values above 2
     * fall back to 1.0. Any open panel is closed first.
     */
    @SuppressLint("SetTextI18n")
    public final void setPlaybackSpeed(float playbackSpeed, boolean showIndicator) {
        if (this.playbackSpeed != playbackSpeed && this.player != null) {
            this.showPanel(GONE);
            if (playbackSpeed >= 0.0F && playbackSpeed <= 0.5D) {
                this.playbackSpeed = 0.5F;
            } else if (playbackSpeed > 0.5D && playbackSpeed <= 0.75D) {
                this.playbackSpeed = 0.75F;
            } else if (playbackSpeed > 0.75D && playbackSpeed <= 1.0D) {
                this.playbackSpeed = 1.0F;
            } else if (playbackSpeed > 1.0D && playbackSpeed <= 1.25D) {
                this.playbackSpeed = 1.25F;
            } else if (playbackSpeed > 1.25D && playbackSpeed <= 1.5D) {
                this.playbackSpeed = 1.5F;
            } else if (playbackSpeed > 1.5D && playbackSpeed <= 1.75D) {
                this.playbackSpeed = 1.75F;
            } else if (playbackSpeed > 1.75D && playbackSpeed <= 2.0D) {
                this.playbackSpeed = 2.0F;
            } else {
                this.playbackSpeed = 1.0F;
            }

            // The label shows the float as text, e.g. 1.25x, and the button is marked selected for
            // any speed other than 1.0. With showIndicator a 1.5 s toast confirms; otherwise only
            // selectedSpeedView moves, without changing any selected mark.
            this.player.setPlaybackParameters(new PlaybackParameters(this.playbackSpeed));
            this.speedTextView.setSelected(this.playbackSpeed != 1.0F);
            this.speedTextView.setText(this.playbackSpeed + "x");
            if (showIndicator) {
                this.showToast(drawable.exo_ic_speed, "倍速播放已调整为" + this.playbackSpeed + "倍", 1500L);
            } else {
                this.updateSpeedIndicator();
            }
        }

    }

    /**
     * Only hides; INVISIBLE keeps the button's space, and passing false does not show it again.
     */
    public void setDefinition(boolean hidden) {
        if (this.definitionTextView != null && hidden) {
            this.definitionTextView.setVisibility(INVISIBLE);
        }

    }

    /**
     * Writes the title, URL, progress and time as JSON under the URL key, reusing one VideoHistory
     * object between saves.
     */
    public final void saveWatchHistory() {
        try {
            if (this.historyPrefs != null) {
                long currentPosition = this.getCurrentPosition();
                this.currentHistory = this.getLocalVideoHistory();
                this.currentHistory.setTitle(this.getTitle());
                this.currentHistory.setUrl(this.videoUri.toString());
                int playState = this.getPlayState();
                // Outside the ready and ended states the raw position is kept. In them, a position
                // within 5 s of the end stores -1 and one of 5 s or less stores 0; with duration
                // 60000, position 56000 stores -1 and 3000 stores 0.
                if (playState != 4 && playState != 3) {
                    this.currentHistory.setProgress(currentPosition);
                } else if (this.getCurrentPosition() + 5000L >= this.getDuration()) {
                    this.currentHistory.setProgress(-1L);
                } else if (currentPosition <= 5000L) {
                    this.currentHistory.setProgress(0L);
                } else {
                    this.currentHistory.setProgress(currentPosition);
                }

                this.currentHistory.setWatchTime(new Date());
                PrefsStore.Editor editor = this.historyPrefs.edit();
                editor.putString(this.currentHistory.getUrl(), this.currentHistory.toJson());
                editor.apply();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The float-to-double comparisons are exact because every step is a sum of powers of two; a
     * speed that matches none selects the 1x option.
     */
    public final void updateSpeedIndicator() {
        Assertions.checkState(this.speed05View != null && this.speed075View != null && this.speed1View != null && this.speed125View != null && this.speed15View != null && this.speed175View != null && this.speed2View != null);
        if (this.playbackSpeed == 0.5D) {
            this.selectedSpeedView = this.speed05View;
        } else if (this.playbackSpeed == 0.75D) {
            this.selectedSpeedView = this.speed075View;
        } else if (this.playbackSpeed == 1.25D) {
            this.selectedSpeedView = this.speed125View;
        } else if (this.playbackSpeed == 1.5D) {
            this.selectedSpeedView = this.speed15View;
        } else if (this.playbackSpeed == 1.75D) {
            this.selectedSpeedView = this.speed175View;
        } else if (this.playbackSpeed == 2.0D) {
            this.selectedSpeedView = this.speed2View;
        } else {
            this.selectedSpeedView = this.speed1View;
        }

    }

    /**
     * FILL maps to resize mode 3, CENTER to 4 (zoom) and DEFAULT to 0. selectedScaleView must already be
     * set by bindViews.
     */
    public ShortVideoPlayerView setScaleMode(ScaleMode scaleType) {
        // A repeated mode changes nothing, so the selected option stays as it is.
        if (this.scaleMode != scaleType) {
            this.scaleMode = scaleType;
            this.selectedScaleView.setSelected(false);
            switch (scaleType) {
                case FILL:
                    this.selectedScaleView = this.scaleFillView;
                    this.setResizeMode(3);
                    break;
                case CENTER:
                    this.setResizeMode(4);
                    this.selectedScaleView = this.scaleCenterView;
                    break;
                default:
                    this.selectedScaleView = this.scaleDefaultView;
                    this.setResizeMode(0);
            }

            this.selectedScaleView.setSelected(true);
        }

        return this;
    }

    /**
     * Resizes this view and drives the activity window for the chosen mode, then reports LANDSCAPE
     * or PORTRAIT to the callback; orientation goes straight to setRequestedOrientation.
     */
    public final void applyOrientation(int orientation, boolean landscape) {
        this.landscapeMode = landscape;
        Assertions.checkState(this.lockView != null && this.fullscreenView != null && this.activity != null && this.statusBar != null);
        ViewGroup.LayoutParams layoutParams = this.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // The portrait height must be captured before landscape replaces it with MATCH_PARENT, or
        // portrait could not restore it.
        if (this.portraitHeight <= 0) {
            this.portraitHeight = layoutParams.height;
        }

        this.loadingStatusBar.setVisibility(landscape ? VISIBLE : GONE);
        // Landscape fills the parent, keeps the screen on, hides navigation and shows the status
        // bar and every back button.
        if (landscape) {
            this.showBackButtons();
            this.lockView.setVisibility(VISIBLE);
            this.fullscreenView.setSelected(true);
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            this.setLayoutParams(layoutParams);
            this.activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            this.enterImmersiveMode();
            this.activity.setRequestedOrientation(orientation);
            this.statusBar.setVisibility(VISIBLE);
            if (this.playerCallback != null) {
                this.playerCallback.onOrientationChanged(ScreenOrientation.LANDSCAPE);
            }
        } else {
            // Portrait restores the saved height, keeps the screen on, shows system UI again and
            // clears FLAG_FULLSCREEN.
            if (!this.autoRotate) {
                this.disableAutoRotate();
            }

            this.lockView.setVisibility(GONE);
            this.fullscreenView.setSelected(false);
            layoutParams.height = this.portraitHeight;
            this.setLayoutParams(layoutParams);
            this.activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            // The immersive listener is removed before the flags are reset, so it cannot hide the
            // navigation bar again.
            this.activity.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(null);
            this.activity.getWindow().getDecorView().setSystemUiVisibility(SYSTEM_UI_FLAG_VISIBLE);
            this.setFullscreenFlag(true);
            this.activity.setRequestedOrientation(orientation);
            this.statusBar.setVisibility(GONE);
            if (this.playerCallback != null) {
                this.playerCallback.onOrientationChanged(ScreenOrientation.PORTRAIT);
            }
        }

    }

    /**
     * An empty title leaves the previous text in place.
     */
    public ShortVideoPlayerView setTitleText(CharSequence title) {
        if (!TextUtils.isEmpty(title) && this.titleView != null) {
            this.titleView.setText(title);
        }

        return this;
    }

    /**
     * Loads through App.imageLoader; an empty URL leaves coverLoaded unchanged, so playUri keeps
     * the cover hidden.
     */
    public ShortVideoPlayerView setCoverUrl(String imageUrl) {
        if (this.coverImage != null && !TextUtils.isEmpty(imageUrl)) {
            this.coverImage.setImageUrl(imageUrl, App.imageLoader);
            this.coverLoaded = true;
        }

        return this;
    }

    /**
     * Clears FLAG_FULLSCREEN, shows the status bar only in landscape, and slides the top and
     * bottom bars in.
     */
    public final void showControlsUi() {
        this.setFullscreenFlag(true);
        if (this.isLandscape()) {
            this.statusBar.setVisibility(VISIBLE);
        }

        this.topContainer.setVisibility(VISIBLE);
        this.bottomContainer.setVisibility(VISIBLE);
        this.animateControls(true);
    }

    /**
     * Tied to the looper of the thread that builds the view; the toasts, gesture hiding, the
     * delayed play callback and progressUpdater all share it.
     */
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 4 hides the toast
            if (msg.what == 4 && ShortVideoPlayerView.getToastContainer(ShortVideoPlayerView.this) != null) {
                ShortVideoPlayerView.getToastContainer(ShortVideoPlayerView.this).setVisibility(View.GONE);
            }

        }
    };
    /**
     * Shows the monitor's speed text and runs itself again every second while buffering; once the
     * state changes it stops, and setLoadingVisibility(GONE) also removes it.
     */
    public Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (ShortVideoPlayerView.getLoadingSpeedView(ShortVideoPlayerView.this) != null && ShortVideoPlayerView.getVideoController(ShortVideoPlayerView.this) != null) {
                ShortVideoPlayerView.getLoadingSpeedView(ShortVideoPlayerView.this).setText(ShortVideoPlayerView.getVideoController(ShortVideoPlayerView.this).getSpeedText());
            }

            if (ShortVideoPlayerView.this.getPlayState() == 2) {
                ShortVideoPlayerView.getHandler(ShortVideoPlayerView.this).postDelayed(this, 1000L);
            }

        }
    };

    /**
     * Static accessors that the inner classes use to reach the view's fields and methods.
     */
    public static View getToastContainer(ShortVideoPlayerView shortVideoPlayerView) {
        return shortVideoPlayerView.toastContainer;
    }

    public static PlayerCallback getPlayerCallbackHolder(ShortVideoPlayerView shortVideoPlayerView) {
        return shortVideoPlayerView.playerCallback;
    }

    public static void setGestureMode(ShortVideoPlayerView shortVideoPlayerView, ShortVideoPlayerView.GestureMode gestureMode) {
        shortVideoPlayerView.gestureMode = gestureMode;
    }

    public static boolean dispatchGestureScroll(ShortVideoPlayerView shortVideoPlayerView, float distX, float distY) {
        return shortVideoPlayerView.handleGestureScroll(distX, distY);
    }

    private void hideGestureOverlay() {
        this.gestureOverlay.setVisibility(GONE);
    }

    /**
     * Applies a fixed set of UI flags again each time the system changes them.
     */
    private void onSystemUiVisibilityChange(int visibility) {
        this.activity.getWindow().getDecorView().setSystemUiVisibility(5890);
    }

    /**
     * Retry action for the error toast.
     */
    private void onPlayClick(View view) {
        this.resumeOrRestart();
    }

    /**
     * Action for the paused toast.
     */
    private void onResumeClick(View view) {
        this.play();
    }

    /**
     * Action for the replay toast.
     */
    private void onReplayClick(View view) {
        this.resumeOrRestart();
    }

    public static ShortVideoPlayerView.GestureMode getGestureMode(ShortVideoPlayerView shortVideoPlayerView) {
        return shortVideoPlayerView.gestureMode;
    }

    public static ExoPlayer getPlayer(ShortVideoPlayerView shortVideoPlayerView) {
        return shortVideoPlayerView.player;
    }

    public static Handler getHandler(ShortVideoPlayerView shortVideoPlayerView) {
        return shortVideoPlayerView.handler;
    }

    public static boolean isControllerShown(ShortVideoPlayerView shortVideoPlayerView) {
        return shortVideoPlayerView.controllerShown;
    }

    public static TextView getLoadingSpeedView(ShortVideoPlayerView shortVideoPlayerView) {
        return shortVideoPlayerView.loadingSpeedView;
    }

    public static NetworkSpeedMonitor getVideoController(ShortVideoPlayerView shortVideoPlayerView) {
        return shortVideoPlayerView.videoController;
    }

    /**
     * Shows or hides the settings panel with its scale options; hiding follows the same close path
     * whatever the type.
     */
    public final void showPanel(int visibility) {
        this.showMorePanel(visibility, ShortVideoPlayerView.PanelType.VIDEO_SETTING);
    }

    /**
     * Full Chinese label for the button, or a short code for getDefinition; indexes above 3 use
     * the normal label.
     */
    public String getDefinitionLabel(boolean fullname) {
        String label;
        switch (this.definitionIndex) {
            case 0:
                label = fullname ? "原画" : "od";
                break;
            case 1:
                label = fullname ? "超清" : "fhd";
                break;
            case 2:
                label = fullname ? "高清" : "hd";
                break;
            case 3:
                label = fullname ? "标清" : "sd";
                break;
            default:
                label = fullname ? "普清" : "ld";
        }

        return label;
    }

    /**
     * Toast with no action; a tap on it does nothing.
     */
    public void showToast(int icon, CharSequence message, long duration) {
        this.showToast(icon, message, duration, null);
    }

    public ShortVideoPlayerView disableAutoRotate() {
        this.autoRotate = false;
        return this;
    }

    /**
     * Toast that stays until tapped; the tap runs clickListener and then hides it.
     */
    public void showToastWithAction(int icon, CharSequence message, View.OnClickListener clickListener) {
        this.showToast(icon, message, 0L, clickListener);
    }

    public void pauseVideo() {
        this.pauseAndShowCover();
    }

    /**
     * Switches to the other orientation, judged by the current configuration.
     */
    public final void toggleFullscreen() {
        this.setPortraitMode(this.isLandscape());
    }

    public boolean isLandscapeMode() {
        return this.isLandscape();
    }

    /**
     * True only when the toast container exists and is visible.
     */
    public final boolean isToastShowing() {
        return this.toastContainer != null && this.toastContainer.getVisibility() == VISIBLE;
    }

    @Override
    public void onSeekProcessed() {
        Player.EventListener.super.onSeekProcessed();
    }

    /**
     * Two-argument constructor used when the view is inflated from XML.
     */
    public ShortVideoPlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The context must be an Activity, since it is cast for window, orientation and brightness
     * access.
     */
    public ShortVideoPlayerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.controllerShown = true;
        this.networkAvailable = false;
        this.isWifi = false;
        this.coverLoaded = false;
        this.replayText = "视频已播放完成，点击重新播放";
        this.isLocked = false;
        this.isFullscreen = false;
        this.autoRotate = true;
        this.playbackSpeed = 1.0F;
        this.definitionIndex = 4;
        this.gestureMode = ShortVideoPlayerView.GestureMode.None;
        this.scaleMode = ScaleMode.DEFAULT;
        int toastResource = layout.short_video_layout_play_toast;
        int controlResource = layout.short_video_layout_play_network;
        int loadingResource = layout.short_video_layout_play_load;
        int gestureResource = layout.short_video_layout_play_gesture;
        int moreResource = layout.short_video_layout_play_more;
        // Styled attributes at indexes 0 to 3 can replace the gesture, loading, control and toast
        // layouts; the settings layout is fixed.
        if (attrs != null) {
            TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, R.styleable.shortVideoPlayerView, 0, 0);

            try {
                loadingResource = ta.getResourceId(1, layout.short_video_layout_play_load);
                toastResource = ta.getResourceId(3, layout.short_video_layout_play_toast);
                controlResource = ta.getResourceId(2, layout.short_video_layout_play_network);
                gestureResource = ta.getResourceId(0, layout.short_video_layout_play_gesture);
            } finally {
                ta.recycle();
            }
        }

        this.context = context;
        this.activity = (Activity)context;
        // The player, data source factory, gesture detector and both monitors are created here,
        // and the orientation monitor starts listening at once.
        this.player = new SimpleExoPlayer.Builder(context).build();
        this.dataSourceFactory = this.createDataSourceFactory(context);
        this.gestureDetector = new GestureDetector(this.context, new ShortVideoPlayerView.GestureListener());
        this.orientationHelper = new OrientationMonitor(this.context, this);
        this.orientationHelper.startListening();
        this.formatBuilder = new StringBuilder();
        this.formatter = new Formatter(this.formatBuilder, Locale.getDefault());
        this.videoController = new NetworkSpeedMonitor(this.context, this);
        this.windowParams = ((Activity)this.context).getWindow().getAttributes();
        // System brightness 128 gives about 0.5; the value only takes effect once a brightness
        // gesture writes the attributes back.
        this.windowParams.screenBrightness = (float)this.readScreenBrightness((Activity)this.context) / 255.0F;
        this.audioManager = (AudioManager)this.context.getSystemService("audio");
        if (this.audioManager != null) {
            this.maxVolume = this.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            // Example: stream volume 7 of 15 gives about 46.7 percent.
            this.currentVolume = (float) this.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / (float) this.maxVolume * 100.0F;
        }

        // This view listens to both the player and the controller's visibility.
        this.setPlayer(this.player);
        this.player.addListener(this);
        this.setControllerVisibilityListener(this);
        this.statusBar = this.findViewById(R.id.exo_status_bar);
        // The status bar starts hidden, as in portrait.
        this.statusBar.setVisibility(GONE);
        this.topContainer = this.findViewById(R.id.exo_controller_top_container);
        this.bottomContainer = this.findViewById(R.id.exo_controller_bottom_container);
        this.bottomView = this.findViewById(R.id.exo_bottom);
        this.bottomLiveView = this.findViewById(R.id.exo_bottom_live);
        this.titleView = (TextView)this.findViewById(R.id.exo_title_text);
        this.loadingView = inflate(context, loadingResource, (ViewGroup) null);
        this.loadingView.setClickable(true);
        this.loadingSpeedView = (TextView)this.loadingView.findViewById(R.id.exo_loading_speed_text);
        View toastInflated = inflate(context, toastResource, (ViewGroup) null);
        this.toastContainer = toastInflated.findViewById(R.id.exo_toast);
        this.toastIconView = (ImageView)toastInflated.findViewById(R.id.exo_toast_icon_20dp);
        this.toastTextView = (TextView)toastInflated.findViewById(R.id.exo_toast_text);
        this.gestureOverlay = inflate(context, gestureResource, (ViewGroup) null);
        this.gestureTextContainer = this.gestureOverlay.findViewById(R.id.exo_gesture_txt_container);
        this.gestureSeekBar = (AppCompatSeekBar)this.gestureOverlay.findViewById(R.id.exo_gesture_seek);
        // The gesture seek bar only displays a level, with a 0 to 100 range for volume and
        // brightness.
        this.gestureSeekBar.setEnabled(false);
        this.gestureSeekBar.setMax(100);
        this.gestureIconView = (ImageView)this.gestureOverlay.findViewById(R.id.exo_gesture_icon);
        this.gestureCurrentView = (TextView)this.gestureOverlay.findViewById(R.id.exo_gesture_text_curposition);
        this.gestureDurationView = (TextView)this.gestureOverlay.findViewById(R.id.exo_gesture_text_duration);
        this.controlView = inflate(context, controlResource, (ViewGroup) null);
        this.controlView.setClickable(true);
        this.moreOverlay = inflate(context, moreResource, (ViewGroup) null);
        this.speedContainer = this.moreOverlay.findViewById(R.id.exo_speed_container);
        this.frameRatioContainer = this.moreOverlay.findViewById(R.id.exo_frame_ratio);
        this.definitionContainer = this.moreOverlay.findViewById(R.id.exo_definition_container);
        this.coverView = inflate(context, layout.short_video_layout_cover, (ViewGroup) null);
        this.coverView.setClickable(true);
        // Each layer is added on top of the ones before, so the control layer draws above loading,
        // cover, settings, gesture and toast.
        this.addView(toastInflated, this.getChildCount());
        this.addView(this.gestureOverlay, this.getChildCount());
        this.addView(this.moreOverlay, this.getChildCount());
        this.addView(this.coverView, this.getChildCount());
        this.addView(this.loadingView, this.getChildCount());
        this.addView(this.controlView, this.getChildCount());
        // bindViews needs the inflated layers, and hideAllPanels then sets the starting
        // visibility.
        this.bindViews();
        this.hideAllPanels();
    }

    /**
     * Plays from the start with autoPlay on.
     */
    public void playUrlDefault(String videoUrl, CharSequence title) {
        this.playUrl(videoUrl, title, null, true);
    }

    /**
     * Returns the stored factory built in the constructor while it is set.
     */
    public DataSource.Factory getDataSourceFactory() {
        return this.createDataSourceFactory(this.getContext());
    }

    public String getDefinition() {
        return this.getDefinitionLabel(false);
    }

    /**
     * Empty string before any URI has been played.
     */
    public String getDownloadUrl() {
        return this.videoUri != null ? this.videoUri.toString() : "";
    }

    public ExoPlayer getExoPlayer() {
        return this.player;
    }

    public boolean getIsLock() {
        return this.isLocked;
    }

    /**
     * Creates the history object on first use and reuses it afterwards.
     */
    public VideoHistory getLocalVideoHistory() {
        return this.currentHistory == null ? new VideoHistory() : this.currentHistory;
    }

    public boolean getPlayWhenReady() {
        return this.getIsPlaying();
    }

    /**
     * Title as shown in the title view; saveWatchHistory stores it.
     */
    public String getTitle() {
        return this.titleView.getText().toString();
    }

    public void pauseAndShowCover() {
        this.pause(true);
    }

    /**
     * true forces landscape, false portrait.
     */
    public ShortVideoPlayerView setFullscreenEnabled(boolean enabled) {
        this.setPortraitMode(!enabled);
        return this;
    }

    /**
     * Turns double taps into play or pause and picks a gesture mode for each drag.
     */
    public class GestureListener extends GestureDetector.SimpleOnGestureListener {
        public GestureListener() {
        }

        /**
         * A double tap only toggles in the ready state: it pauses with the cover when playing and
         * plays otherwise.
         */
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (ShortVideoPlayerView.this.getPlayState() == 3) {
                if (ShortVideoPlayerView.getPlayer(ShortVideoPlayerView.this).getPlayWhenReady()) {
                    ShortVideoPlayerView.this.pauseAndShowCover();
                } else {
                    ShortVideoPlayerView.this.play();
                }
            }

            return super.onDoubleTap(e);
        }

        /**
         * Ignored while gestures are off, returning false. The first scroll of a drag fixes the
         * mode: mostly horizontal means seek, otherwise the left half of the view sets brightness
         * and the right half volume; on a 1080 px wide view a drag that starts at x 400 changes
         * brightness.
         */
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (ShortVideoPlayerView.isControllerShown(ShortVideoPlayerView.this)) {
                if (ShortVideoPlayerView.getGestureMode(ShortVideoPlayerView.this) == ShortVideoPlayerView.GestureMode.None) {
                    if (Math.abs(distanceX) > Math.abs(distanceY)) {
                        ShortVideoPlayerView.setGestureMode(ShortVideoPlayerView.this, ShortVideoPlayerView.GestureMode.SeekToForwardOrBackward);
                    } else if (e1.getX() < (float)(ShortVideoPlayerView.this.getWidth() / 2)) {
                        ShortVideoPlayerView.setGestureMode(ShortVideoPlayerView.this, ShortVideoPlayerView.GestureMode.Brightness);
                    } else {
                        ShortVideoPlayerView.setGestureMode(ShortVideoPlayerView.this, ShortVideoPlayerView.GestureMode.Volume);
                    }
                }

                return ShortVideoPlayerView.dispatchGestureScroll(ShortVideoPlayerView.this, distanceX, distanceY);
            } else {
                return false;
            }
        }
    }

    /**
     * None means no drag is in progress; the other values last until finger up.
     */
    public static enum GestureMode {
        None,
        Volume,
        Brightness,
        SeekToForwardOrBackward;
    }

    /**
     * Chosen in the settings panel and applied through setScaleMode.
     */
    public static enum ScaleMode {
        DEFAULT,
        FILL,
        CENTER;
    }

    /**
     * Which option group showMorePanel reveals; VIDEO_SETTING shows the scale options.
     */
    public static enum PanelType {
        VIDEO_SETTING,
        DEFINITION,
        SPEED;
    }

    /**
     * Reported to PlayerCallback; the ready state is split into PLAYING and PAUSE by
     * playWhenReady.
     */
    public static enum PlayState {
        IDLE,
        BUFFERING,
        PLAYING,
        PAUSE,
        ENDED;
    }

    /**
     * Every method has an empty default, so an implementer overrides only what it needs.
     */
    public interface PlayerCallback {
        default void onPlayStateChanged(ShortVideoPlayerView.PlayState state) {
        }

        default void onDefinitionChanged(int definitionIndex) {
        }

        default void onPlayClick() {
        }

        default void onPlayStarted() {
        }

        default void onOrientationChanged(ScreenOrientation orientation) {
        }

        default void onShareClick() {
        }

        default void onControlsToggled(boolean toggled) {
        }
    }
}
