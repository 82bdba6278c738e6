/*
 * Wraps a Vitamio MediaPlayer in a SurfaceView and drives it through integer states: currentState
 * says where the player is, and targetState says where callers want it. A URL enters through open
 * or openUrl, which saves the previous video's progress, rebuilds a VideoHistory record kept in
 * SharedPreferences and stores videoUri. initMediaPlayer builds the player once both that URI and
 * a surface exist, and the handler fields react to prepare, size, seek, buffering, completion and
 * error callbacks. Network events from MediaPlayerHelper can hold playback behind a flow prompt,
 * orientation events from OrientationSensor resize the parent, and definition switches ask a
 * server for a new address.
 */
package cn.talnono.vitamio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import androidx.annotation.NonNull;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import com.prisavan.App;
import com.prisavan.bean.Course;
import cn.talnono.domain.VideoHistory;
import cn.talnono.main.MainAct;
import app.ui.CustomToast;

import com.alibaba.cloudapi.sdk.enums.HttpMethod;
import com.alibaba.cloudapi.sdk.enums.ParamPosition;
import com.alibaba.cloudapi.sdk.model.ApiCallback;
import com.alibaba.cloudapi.sdk.model.ApiRequest;
import com.alibaba.cloudapi.sdk.model.ApiResponse;
import com.google.gson.Gson;

import io.vov.vitamio.MediaPlayer;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Date;
import java.util.Map;

import org.json.JSONObject;

import app.net.CloudApiClient;
import app.util.AppUtils;
import app.util.Logger;
import app.util.NetworkUtils2;
import app.download2.VideoCacheHelper;

/**
 * Implements both controller interfaces itself, so attachController hands this one object to the
 * controller twice; it also listens to MediaPlayerHelper for network states and to
 * OrientationSensor for rotation.
 */
public class VitamioVideoView extends SurfaceView implements VitamioMediaController.ExtraPlayerControl, VitamioMediaController.PlayerControl, MediaPlayerHelper.PlayerStateListener, OrientationSensor.OrientationListener {

	/**
	 * Layout modes for applyLayout. setVideoLayoutRatio turns ABSOLUTELY, SEVENTYFIVE_PERCENT and
	 * HALF_SCREEN into factors 1, 0.75 and 0.5, while FULLSCREEN and CUSTOM get 0 there and are
	 * resolved inside applyLayout; getRatioModel and setRatioModel map the modes to codes 0 to 4.
	 */
	public static enum AspectRatio {
		VIDEO_LAYOUT_FULLSCREEN, VIDEO_LAYOUT_ABSOLUTELY, VIDEO_LAYOUT_SEVENTYFIVE_PERCENT, VIDEO_LAYOUT_HALF_SCREEN, VIDEO_LAYOUT_CUSTOM
	}

	/**
	 * Told true when onPlayerStateChanged receives state 1 and false on state 0.
	 */
	public static interface NetworkChangeListener {
		void onNetworkChanged(boolean numbernet);
	}

	/**
	 * Receives downloadEnabled, which only network state 1 sets to true and state 0 sets back to
	 * false.
	 */
	public static interface DownloadListener2 {
		void onDownloadRequested(boolean judgeNet);
	}

	/**
	 * Supplies the share text returned by getShareInfo; with no listener the controller gets null.
	 */
	public static interface ShareListener {
		String[] getShareContent();
	}

	/**
	 * Notified at the end of setFullscreenMode, after the parent has been resized and the layout
	 * reapplied.
	 */
	public static interface OnScaleChangeListener {
		void onScaleChange(boolean fullscreen);
	}

	private static final String TAG = "VitamioVideo";
	// 屏幕高纵比
	private float screenAspect;
	private Context context;
	private boolean alwaysLandscape;
	private boolean living;
	private boolean landscapeLocked;
	private String url;
	/**
	 * Start position in milliseconds for the video being opened; saveHistory copies it into the
	 * record for non-local video, and saveProgress overwrites it when the playing URL equals url.
	 */
	public long lastPosition;
	/**
	 * When true, a buffering start without network skips the first toast.
	 */
	private boolean cached = false;

	// 播放状态：-1 错误，0 空闲，1 准备中，2 已准备，3 播放，4 暂停，5 完成
	private int currentState = 0;
	/**
	 * Uses the same codes as currentState and records the caller's request, so a start or pause
	 * asked for before preparation is honoured when onPrepared runs.
	 */
	private int targetState = 0;
	private AspectRatio aspectRatioMode = AspectRatio.VIDEO_LAYOUT_ABSOLUTELY;
	/**
	 * Scale in 0 to 1 applied to the fitted size in CUSTOM mode while alwaysLandscape is set; 0
	 * keeps the plain fit.
	 */
	private float customRatio = 0;
	/**
	 * Index last accepted by switchDefinition; setLiving(true) resets it to 0.
	 */
	private int definition = 0;
	private String liveStreamUrl;
	/**
	 * Clamped to 0.5 to 2 by setPlayBackSpeed and handed to every new player in onPrepared.
	 */
	private float playbackSpeed = 1.0f;
	/**
	 * Reaches the player as 0 only when it is 0; any other value is passed as 1.
	 */
	private int videoChroma = 1;
	/**
	 * 512 * 1024 = 524288; used only for local playback, while remote sources get a buffer size of
	 * 0.
	 */
	private int bufferSize = 512 * 1024;
	private SurfaceHolder surfaceHolder = null;
	private MediaPlayer.OnPreparedListener preparedListener;
	private MediaPlayer.OnCompletionListener completionListener;
	private MediaPlayer.OnErrorListener errorListener;
	private MediaPlayer.OnBufferingUpdateListener bufferingUpdateListener;
	private MediaPlayer.OnSeekCompleteListener seekCompleteListener;
	private MediaPlayer.OnInfoListener infoListener;
	private MediaPlayer mediaPlayer = null;
	/**
	 * Read when each MediaPlayer is constructed, which is why setHardWareDecoder reopens the URL
	 * after changing it.
	 */
	private boolean hardWareDecoder = false;
	private VitamioMediaController mediaController;
	/**
	 * Adds a second toast when buffering starts with no network.
	 */
	private boolean listenOnly = false;
	private String title;
	private Course course;
	/**
	 * Created in init and again in onAttachedToWindow after a detach cleared it; it reports
	 * network states to onPlayerStateChanged.
	 */
	private MediaPlayerHelper networkReceiver;
	/**
	 * Sent by switchDefinition as the channel number, the knowledge point id or the video id,
	 * depending on type.
	 */
	private String videoId;
	/**
	 * The url that was handed to the current player's data source; needsDefinitionSwitch and
	 * saveProgress compare url against it.
	 */
	private String playingUrl;
	/**
	 * Set by network state 0; while true for non-local video, start and initMediaPlayer show the
	 * flow prompt instead of playing, and confirming the prompt clears it.
	 */
	private boolean flowPending;
	private NetworkChangeListener networkChangeListener;
	private DownloadListener2 downloadListener;
	private ShareListener shareListener;
	private OnScaleChangeListener scaleChangeListener;
	/**
	 * Record for the current url, rebuilt by saveHistory, persisted by saveProgress and returned
	 * by getTag.
	 */
	private VideoHistory history;
	private boolean local;
	/**
	 * Store returned by VideoHistory.getSharedPreferences for the current local flag; setLocal
	 * fetches it again.
	 */
	private SharedPreferences preferences;
	/**
	 * Type code: "25" and "26" route definition switches to the live channel endpoint, "14" to the
	 * knowledge point endpoint, anything else to the generic one.
	 */
	private String type = "0";
	private String typeName;
	/**
	 * Seek target in milliseconds kept while the player is not playable; a seek that reaches the
	 * player clears it, and so does openUriWithHeaders.
	 */
	private long pendingSeek;
	private View parentLayout;
	/**
	 * Copied from the parent's layout params in setParentLayout; restored when leaving fullscreen.
	 * While it is 0, applyLayout reports error 995 and changes nothing.
	 */
	private int parentLayoutHeight;
	private String playFinishPrompt = "视频播放完成\n即将播放下一条";
	private boolean downloadEnabled;

	public VitamioVideoView(Context context) {
		super(context);
		init(context);
	}

	public VitamioVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public VitamioVideoView(Context context,
			AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * Shared by all three constructors. Registers the network receiver and the surface callback
	 * with a 32-bit RGBA format; the player itself is built later, once surfaceCreated supplies a
	 * holder.
	 */
	private void init(Context context) {
		this.context = context;
		registerReceiver();
		videoWidth = 0;
		videoHeight = 0;
		getHolder().setFormat(PixelFormat.RGBA_8888);
		getHolder().addCallback(surfaceCallback);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB
				&& hardWareDecoder) {
			getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
		setFocusable(true);
		setFocusableInTouchMode(true);
		requestFocus();
		currentState = 0;
		targetState = 0;

		// Makes the hardware volume keys control the music stream while this Activity is in front;
		// a non-Activity context skips it.
		if (context instanceof Activity) {
			((Activity) context).setVolumeControlStream(AudioManager.STREAM_MUSIC);
		}
		// Height over width from MainAct, e.g. 1920 / 1080 = 1.78 on a portrait phone; a zero or
		// negative ratio stores 0, which applyLayout treats as a screen not taller than wide.
		float ratio = (float) MainAct.screenHeight / (float) MainAct.screenWidth;
		if (!(ratio <= 0)) {
			screenAspect = MainAct.screenHeight / (float) MainAct.screenWidth;
		} else {
			screenAspect = 0;
		}
		// local is still false here, so the remote store is chosen; setLocal repeats this once the
		// caller sets the flag.
		initPreferences(context);
	}

	/**
	 * Restores the registration that onDetachedFromWindow dropped; the null check avoids a second
	 * helper right after init.
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (networkReceiver == null) {
			registerReceiver();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		unregisterReceiver();
	}

	/**
	 * Constructing the helper with this view as its listener is the registration, and unregister()
	 * undoes it; a failure is only logged.
	 */
	private void registerReceiver() {
		try {
			networkReceiver = new MediaPlayerHelper(context, VitamioVideoView.this);
			Logger.debug(TAG, "RegisterReceiver");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Clearing the field lets onAttachedToWindow know it must register again.
	 */
	private void unregisterReceiver() {
		try {
			if (networkReceiver != null) {
				networkReceiver.unregister();
				networkReceiver = null;
				Logger.debug(TAG, "unRegisterReceiver");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rebuilds the in-memory record for url: loads the JSON stored under
	 * VideoHistory.deleteDefitionFlag(url) or starts a new record when Gson yields nothing, then
	 * fills in url, title, course and type. Nothing is written to the store here; saveProgress
	 * persists the record later.
	 */
	private void saveHistory(String url) {
		try {
			history = null;
			if (preferences != null) {
				String jsonstrString = preferences.getString(VideoHistory.deleteDefitionFlag(url), "");
				history = new Gson().fromJson(jsonstrString, VideoHistory.class);
			}
			if (history != null) {
				// Local playback keeps the stored progress instead of the caller's start position.
				if (!local) {
					history.setProgress(lastPosition);
				}
				history.setUrl(url);
				// Only an existing record gets its definition-specific URL slot filled; a new
				// record carries just url.
				setDefinitionUrl(history, url);
				history.setTitle(TextUtils.isEmpty(title) ? "" : title);
				history.setCourse(course);
				history.setLearntype(type);
				history.setTypeName(typeName);
			} else {
				history = new VideoHistory();
				if (!local) {
					history.setProgress(lastPosition);
				}
				history.setUrl(url);
				history.setTitle(TextUtils.isEmpty(title) ? "" : title);
				history.setCourse(course);
				history.setLearntype(type);
				history.setTypeName(typeName);
			}
		} catch (Exception e) {
			// Goes through reportError, so the controller shows its error view with code 998.
			reportError(e, 998);
		}
	}

	/**
	 * Files url into the ld, sd or hd slot by the flag VideoHistory reads from it (0, 1 or 2); any
	 * other flag leaves all slots as they were.
	 */
	private void setDefinitionUrl(VideoHistory history, String url) {
		switch (VideoHistory.getDefinitionFlag(url)) {
			case 0:
				history.setLdUrl(url);
				break;
			case 1:
				history.setSdUrl(url);
				break;
			case 2:
				history.setHdUrl(url);
				break;
			default:
				break;
		}
	}

	/**
	 * Shared by open, retry and setHardWareDecoder. needCheck false forces a reload even of the
	 * URL already playing; true lets needsDefinitionSwitch skip an unchanged one. Returns false
	 * only in that skipped case, since openUri always returns true.
	 */
	private boolean openUrl(String url, boolean needCheck) {
		try {
			// Decodes percent escapes first, so the comparisons with playingUrl and the preference
			// keys use the decoded form; the player later receives AppUtils.encodeUrl of it.
			url = URLDecoder.decode(url, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		Logger.debug(TAG, url);
		// The playing video's record is saved under its own key before url changes; lastPosition
		// stays as the caller set it for the video being opened.
		long position = lastPosition;
		saveProgress();
		lastPosition = position;
		this.url = url;
		// Returning here leaves url updated but the player untouched.
		if (needCheck && !needsDefinitionSwitch()) {
			return false;
		}
		// Live streams keep no history record.
		if (!isLiving()) {
			saveHistory(url);
		}
		// Recorded URLs pass through AppUtils.encodeUrl before playback; live URLs are
		// played as given.
		return isLiving() ? openUri(Uri.parse(url)) : openUri(Uri.parse(AppUtils.encodeUrl(url)));
	}

	/**
	 * Reopening the URL that is already playing does nothing and returns false.
	 */
	public boolean open(String url) {
		return openUrl(url, true);
	}

	/**
	 * Decides whether openUrl must reload: false for an empty url or the URL already playing, true
	 * otherwise, including when nothing has played yet. When the new URL differs from playingUrl
	 * only by its definition flag (live or recorded form), a toast names the definition being
	 * switched to first.
	 */
	private boolean needsDefinitionSwitch() {
		if (TextUtils.isEmpty(url)) {
			return false;
		}
		if (!TextUtils.isEmpty(playingUrl)) {
			if (url.equals(playingUrl)) {
				return false;
			} else if (isLiving()) {
				if (TextUtils.equals(VideoHistory.deleteDefitionLiveFlag(playingUrl),
					VideoHistory.deleteDefitionLiveFlag(url))) {
					CustomToast.makeToast(context, "正在为您切换为" + VideoHistory.getDefinitionLiveString(url), Toast.LENGTH_SHORT).show();
					return true;
				}
			} else if (TextUtils.equals(VideoHistory.deleteDefitionFlag(playingUrl),
				VideoHistory.deleteDefitionFlag(url))) {
				String definitionString = VideoHistory.getDefinitionString(url);
				CustomToast.makeToast(context, "正在为您切换为" + definitionString, Toast.LENGTH_SHORT).show();
				return true;
			} else {
				return true;
			}
		}
		return true;
	}

	/**
	 * The title is read by saveHistory during open, so it must be stored before open runs.
	 */
	public boolean openWithTitle(String url, @NonNull String title) {
		this.title = title;
		return open(url);
	}

	public boolean openUri(Uri uri) {
		Logger.debug(TAG, uri + "");
		return openUriWithHeaders(uri, null);
	}

	/**
	 * Stores the target and asks for playback (targetState 3). Without a surface initMediaPlayer
	 * returns at once and surfaceCreated builds the player later from the same videoUri. A pending
	 * seek is dropped, so resuming relies on the recorded progress. Always returns true.
	 */
	public boolean openUriWithHeaders(Uri uri, Map<String, String> headers) {
		videoUri = uri;
		this.headers = headers;
		pendingSeek = 0;
		targetState = 3;
		initMediaPlayer();
		requestLayout();
		invalidate();
		return true;
	}

	/**
	 * Ties the player to the surface: creation builds or reattaches the player, destruction
	 * releases it.
	 */
	SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
		@Override
        public void surfaceChanged(SurfaceHolder surfaceholder, int format, int width, int height) {
			// A surface resize while play is wanted retries a seek that arrived before the player
			// was playable.
			boolean playing = (targetState == 3);
			if (mediaPlayer != null && playing && pendingSeek != 0) {
				seekTo(pendingSeek);
			}
		}

		@Override
        public void surfaceCreated(SurfaceHolder surfaceholder) {
			// Must be stored before initMediaPlayer, which returns early without a holder.
			surfaceHolder = surfaceholder;
			if (mediaPlayer != null) {
				mediaPlayer.setDisplay(surfaceHolder);
				restartPlayback();
			} else {
				initMediaPlayer();
			}
			// Orientation is followed only while a surface exists; surfaceDestroyed stops the
			// sensor again.
			startOrientationSensor();
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder surfaceholder) {
			Logger.debug(TAG, "surfaceDestroyed");
			surfaceHolder = null;
			if (mediaController != null)
				mediaController.hideControls();
			stopOrientationSensor();
			// The player cannot outlive its surface: it is released here keeping its target state,
			// and progress is saved first by release().
			release(false);
		}
	};
	/**
	 * Marks the player prepared, then resumes from the recorded position if any, else from a
	 * pending seek. When it seeks, seekHandler starts playback after the seek completes; otherwise
	 * playback starts here. The layout is applied before the outer prepared listener is told.
	 */
	MediaPlayer.OnPreparedListener preparedHandler = new MediaPlayer.OnPreparedListener() {
		@Override
		public void onPrepared(MediaPlayer mediaplayer) {
			Logger.debug(TAG, "onPrepared");
			currentState = 2;

			if (mediaController != null) {
				boolean enable = true;
				mediaController.setEnabled(enable);
			}

			videoWidth = mediaplayer.getVideoWidth();
			videoHeight = mediaplayer.getVideoHeight();
			// Each new player is given the stored speed, so a speed chosen earlier survives a
			// reopen.
			mediaPlayer.setPlaybackSpeed(playbackSpeed);

			/* let's check if we have a known last video watching position. */
			boolean seekable = false;
			// Resume only for a requested play or pause; after an error or completion (-1 or 5)
			// nothing is sought.
			if (targetState == 3 || targetState == 4) {
				// Stored progress wins over pendingSeek: a record of 120000 ms with pendingSeek
				// 3000 seeks to 120000.
				long recordtime = getRecordTimeInPreferences();
				if (recordtime != 0) {
					seekTo(recordtime);
					seekable = true;
				} else {
					if (pendingSeek != 0) {
						seekTo(pendingSeek);
						seekable = true;
					}
				}
			}
			Logger.debug(TAG, String.valueOf(seekable));
			// Without a seek: a known size applies the layout and starts unless pause was
			// requested; an unknown size starts only when play was requested, leaving the layout
			// to videoSizeHandler.
			if (!seekable) {
				if (videoWidth != 0 && videoHeight != 0) {
					setVideoLayoutRatio(aspectRatioMode);
					if (targetState != 4) start();
				} else if (targetState == 3) {
					start();
				}
			} else {
				// Playback starts later in seekHandler, provided targetState is still 3.
				setVideoLayoutRatio(aspectRatioMode);
			}

			if (mediaController != null) {
				mediaController.reset();
				mediaController.hideInitLayout();
			}

			if (preparedListener != null)
				preparedListener.onPrepared(mediaPlayer);
		}

	};
	/**
	 * Refits the layout when the stream reports its size; a 0 dimension leaves the layout as it
	 * is.
	 */
	MediaPlayer.OnVideoSizeChangedListener videoSizeHandler = new MediaPlayer.OnVideoSizeChangedListener() {
		@Override
		public void onVideoSizeChanged(MediaPlayer player, int width, int height) {
			Logger.debug(TAG, width + " " + height);
			videoWidth = player.getVideoWidth();
			videoHeight = player.getVideoHeight();
			if (videoWidth != 0 && videoHeight != 0)
				setVideoLayoutRatio(aspectRatioMode);
		}
	};
	/**
	 * Marks both states complete (5) before saveProgress, which skips the position read in state 5
	 * and stores -1; getRecordTimeInPreferences reads that back as 0, so the next open starts from
	 * the beginning.
	 */
	private MediaPlayer.OnCompletionListener completionHandler = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer player) {
			Logger.debug(TAG, "onCompletion");
			currentState = 5;
			targetState = 5;
			saveProgress();
			if (mediaController != null) {
				if (living) {
					mediaController.showToast(cn.talnono.R.drawable.vitamio_media_live, "直播已结束");
				} else {
					// The replay action reopens the same URL through retry, and only when a
					// network is available.
					mediaController.showToast(cn.talnono.R.drawable.vitamio_media_replay, playFinishPrompt,
							new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (NetworkUtils2.isNetworkAvailable(context)) {
								retry();
							}
						}
					});
				}
				mediaController.hideControls();
			}
			if (completionListener != null) {
				completionListener.onCompletion(mediaPlayer);
			}
		}
	};
	/**
	 * Handles both player errors and reportError's own (what 10000 with a code in extra),
	 * returning true on every path. With a url and videoUri set, the controller shows an error, or
	 * for live streams a waiting text; without them it shows a no-source text.
	 */
	private MediaPlayer.OnErrorListener errorHandler = new MediaPlayer.OnErrorListener() {
		@Override
		public boolean onError(MediaPlayer player, int what, int extra) {
			Logger.debug(TAG, "OnErrorListener " + what + " " + extra);
			currentState = -1;
			targetState = -1;
			if (!TextUtils.isEmpty(url) && videoUri != null) {
				if (mediaController != null) {
					mediaController.hideControls();
					// A live stream error is shown as loading with a waiting message rather than
					// as an error.
					if (living) {
						mediaController.showInitLoading();
						mediaController.setInitText("老师正在赶来的路上~");
					} else {
						mediaController.showError(what, extra);
					}
				}
				if (errorListener != null && errorListener.onError(mediaPlayer, what, extra)) {
					return true;
				}
				return true;
			}
			if (mediaController != null) {
				mediaController.showInitLoading();
				mediaController.setInitText(living ? "直播尚未开始" : "未加载视频源");
			}
			return true;
		}
	};
	/**
	 * Keeps the last percentage for getBufferPercentage.
	 */
	private MediaPlayer.OnBufferingUpdateListener bufferingHandler = new MediaPlayer.OnBufferingUpdateListener() {
		@Override
		public void onBufferingUpdate(MediaPlayer player,
				int percentage) {
			bufferPercentage = percentage;
			if (bufferingUpdateListener != null) {
				bufferingUpdateListener.onBufferingUpdate(
						player, percentage);
			}
		}
	};
	/**
	 * Pauses on buffering start and resumes on buffering end only if it did the pausing and the
	 * user has not paused since; download rate events only update the loading text. Every event is
	 * forwarded to infoListener.
	 */
	private MediaPlayer.OnInfoListener infoHandler = new MediaPlayer.OnInfoListener() {
		@Override
        public boolean onInfo(MediaPlayer mediaplayer, int what, int extra) {
			// On info code 704 the view creates the audio track through the player and passes its
			// handle back to the player.
			if (what == 704) {
				long audioTrack = mediaPlayer.audioTrackInit();
				mediaPlayer.audioInitedOk(audioTrack);
			}
			if (what != MediaPlayer.MEDIA_INFO_DOWNLOAD_RATE_CHANGED) {
				switch (what) {
					case MediaPlayer.MEDIA_INFO_BUFFERING_START:
						// pausedForBuffering marks this pause as automatic, so BUFFERING_END knows
						// it may resume.
						if (isPlaying()) {
							mediaPlayer.pause();
							pausedForBuffering = true;
						}
						if (mediaController != null) {
							// With a network only the spinner is shown; the toasts below fire only
							// when the network is gone.
							if (NetworkUtils2.isNetworkAvailable(context)) {
								mediaController.showLoading();
								break;
							}
							// Uncached playback raises the toast, and listen-only mode raises it
							// again; cached video outside listen-only mode buffers silently.
							if (!cached) {
								CustomToast.makeToast(context, "网络已断开，缓冲失败", Toast.LENGTH_SHORT).show();
							}
							if (listenOnly) {
								CustomToast.makeToast(context, "网络已断开，缓冲失败", Toast.LENGTH_SHORT).show();
							}
						}
						break;
					case MediaPlayer.MEDIA_INFO_BUFFERING_END:
						// A missing controller counts as not paused by the user.
						if (pausedForBuffering && (mediaController == null || !mediaController.isPausedByUser())) {
							mediaPlayer.start();
						}
						pausedForBuffering = false;
						if (mediaController != null) {
							mediaController.hideLoading();
						}
						break;
					default:
						break;
				}
			} else if (mediaController != null && mediaController.isLoadingVisible()) {
				// 下载速度
				mediaController.setLoadingText(extra);
			}
			if (infoListener != null) {
				infoListener.onInfo(mediaplayer, what, extra);
			}
			return true;
		}
	};
	/**
	 * Last size reported by the player, 0 until known; it feeds onMeasure and the holder's fixed
	 * size.
	 */
	private int videoWidth;
	private int videoHeight;

	/**
	 * Any seek completed while play is wanted starts playback, including the seek onPrepared
	 * issues to resume.
	 */
	private MediaPlayer.OnSeekCompleteListener seekHandler = new MediaPlayer.OnSeekCompleteListener() {

		@Override
		public void onSeekComplete(MediaPlayer player) {
			Logger.debug(TAG, "onSeekComplete");
			if (targetState == 3) {
				start();
				if (mediaController != null) {
					mediaController.showControlsDefault();
					mediaController.reset();
				}
			}
			if (seekCompleteListener != null) {
				seekCompleteListener.onSeekComplete(player);
			}
		}
	};
	/**
	 * Result of the last synchronous open; the switchDefinition reply handlers assign it again on
	 * the handler thread once the server answers.
	 */
	private boolean urlReady = true;
	/**
	 * Label sent to the server; an index outside 0 to 4 leaves the previous label in place.
	 */
	private String definitionSuffix = null;
	/**
	 * Cached length in milliseconds; -1 means unknown and is set for each new player and whenever
	 * the player is not playable.
	 */
	private long duration;
	private int bufferPercentage;
	/**
	 * Address received from the server or from playVideo, opened by the switchDefinition reply
	 * handlers.
	 */
	private String videoCode;
	private Uri videoUri;
	private Map<String, String> headers;
	/**
	 * Bounds applyLayout fits the video into; recomputed on each call together with
	 * screenWidthField.
	 */
	private int surfaceHeight;
	private int screenWidthField;
	private OrientationSensor orientationSensor;
	/**
	 * Set only by the pause onLifeCycle makes, so only that pause is undone on resume; start
	 * clears it.
	 */
	private boolean pausedByLifecycle;
	private boolean pausedForBuffering;

	/**
	 * A failure leaves preferences null, and saveHistory, saveProgress and
	 * getRecordTimeInPreferences each check for null and then skip the store.
	 */
	private void initPreferences(Context context) {
		try {
			preferences = VideoHistory.getSharedPreferences(context, local);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes the current position into the history record of the URL now playing; returns early
	 * for an unplayable player, a live stream or an unknown duration. More than 5 s before the end
	 * stores the position, except that the first 5 s store 0; the last 5 s, or state 5, store -1.
	 * With duration 600000: 4000 stores 0, 300000 stores 300000, 597000 stores -1.
	 */
	private void saveProgress() {
		long currentPosition = -1;
		try {
			if (!isPlayable()) return;
			if (isLiving()) {
				return;
			}
			long duration = getDuration();
			if (duration == -1) {
				return;
			}
			if (currentState != 5) {
				if (getCurrentPosition() + 5000 < getDuration()) {
					currentPosition = getCurrentPosition();
					if (currentPosition <= 5000) {
						currentPosition = 0;
					}
				} else if ((getCurrentPosition()) + 5000 < getDuration()) {
					currentPosition = 0;
				}
			}
			Logger.debug(TAG, currentPosition + "");
			// Writes only when playingUrl and url share the same flag-stripped key, and stores
			// under playingUrl's key, so every definition of one video shares a single record.
			if (preferences != null && !TextUtils.isEmpty(playingUrl) && history != null
					&& TextUtils.equals(VideoHistory.deleteDefitionFlag(playingUrl), VideoHistory.deleteDefitionFlag(url))) {
				// lastPosition follows the saved value only for the exact same URL; a pure
				// definition change keeps the caller's start position.
				if (TextUtils.equals(playingUrl, url)) {
					lastPosition = currentPosition;
				}
				history.setProgress(currentPosition);
				history.setWatchTime(new Date());
				// apply() queues the write without blocking, which matters because this runs from
				// callbacks and release.
				preferences.edit().putString(VideoHistory.deleteDefitionFlag(playingUrl), history.toJson()).apply();
				Logger.debug(TAG, history.toJson());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Start position for onPrepared: 0 for live streams or when preferences, url or history is
	 * missing. For non-local video a stored record is overwritten in memory with lastPosition, so
	 * the caller's position wins; local video uses the stored progress. Negative values become 0,
	 * and with no stored record lastPosition is returned, e.g. non-local with lastPosition 45000
	 * and a stored 90000 gives 45000.
	 */
	private long getRecordTimeInPreferences() {
		if (isLiving()) {
			return 0;
		}
		try {
			if (preferences != null && !TextUtils.isEmpty(url) && history != null) {
				try {
					String delete = VideoHistory.deleteDefitionFlag(url);
					String json = preferences.getString(delete, "");
					VideoHistory temp = new Gson().fromJson(json, VideoHistory.class);
					if (temp != null&&!local) {
						temp.setProgress(lastPosition);
					}
					if (temp == null) {
						return lastPosition;
					} else return temp.getProgress() >= 0 ? temp.getProgress() : 0;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	public void restartPlayback() {
		if ((surfaceHolder == null) && (currentState == 6)) {
			targetState = 7;
		} else if (currentState == 8) {
			initMediaPlayer();
		}
	}

	/**
	 * Builds a fresh player for videoUri; it needs both a URI and a surface, so whichever of
	 * openUriWithHeaders and surfaceCreated comes second gets past the first check. A pending flow
	 * prompt for non-local video defers creation until the user confirms.
	 */
	private void initMediaPlayer() {
		if ((videoUri == null) || (surfaceHolder == null)) {
			return;
		}
		// Confirming re-enters through openUriWithHeaders with the same URI and headers.
		if (!MainAct.isRefreshing && flowPending && !local) {
			if (mediaController != null) {
				mediaController.showFlow();
				mediaController.setFlowTextOnClickListener(new OnClickListener() {
                    @Override
					public void onClick(View v) {
						if (!MainAct.noWifiAlert) {
							// Unless MainAct.noWifiAlert is set, the confirmation is remembered in
							// MainAct.courseExists, which onPlayerStateChanged checks before
							// prompting again.
							MainAct.courseExists = 1;
						}
						flowPending = false;
						openUriWithHeaders(videoUri, headers);
						mediaController.hideFlow();
					}
				});
			}
			return;
		}
		/* 如果正在播放音乐，则停止播放 */
		Intent showIntent = new Intent("com.android.music.musicservicecommand");
		showIntent.putExtra("command", "pause");
		context.sendBroadcast(showIntent);

		Logger.debug(TAG, "initMediaPlayer");
		// Drops any previous player, saving its progress, but keeps targetState, so a pause
		// requested earlier survives the rebuild.
		release(false);
		try {
			// Reset so getDuration asks the new player instead of returning the old length.
			duration = -1;
			bufferPercentage = 0;

			mediaPlayer = new MediaPlayer(context, hardWareDecoder);
			mediaPlayer.setOnPreparedListener(preparedHandler);
			mediaPlayer.setOnVideoSizeChangedListener(videoSizeHandler);
			mediaPlayer.setOnCompletionListener(completionHandler);
			mediaPlayer.setOnErrorListener(errorHandler);
			mediaPlayer.setOnBufferingUpdateListener(bufferingHandler);
			mediaPlayer.setOnInfoListener(infoHandler);
			mediaPlayer.setOnSeekCompleteListener(seekHandler);
			Logger.debug(TAG, "setDataSource");
			mediaPlayer.setDataSource(context, this.videoUri, this.headers);
			// Recorded right after the data source is accepted; saveProgress and
			// needsDefinitionSwitch compare against it.
			playingUrl = url;
			mediaPlayer.setDisplay(surfaceHolder);
			if (local) {
				mediaPlayer.setBufferSize(bufferSize);
			} else {
				mediaPlayer.setBufferSize(0);
			}
			mediaPlayer.setVideoChroma(videoChroma == 0 ? 0 : 1);
			mediaPlayer.setScreenOnWhilePlaying(true);
			// Preparation runs asynchronously; preparedHandler continues the startup.
			mediaPlayer.prepareAsync();

			currentState = 1;
			// A requested pause (4) is kept; any other target becomes play.
			if (targetState != 4) targetState = 3;
			attachController();
			if (mediaController != null) {
				mediaController.showInitLoading();
				mediaController.showLoading();
				if (TextUtils.isEmpty(url) || TextUtils.isEmpty(videoUri.toString())) {
					mediaController.setInitText(living ? "直播尚未开始" : "未加载视频源");
				}
			}
		} catch (IllegalArgumentException illegalargumentexception) {
			Logger.debug(TAG, videoUri + "");
			Logger.debug(TAG, illegalargumentexception.toString());
			currentState = -1;
			targetState = -1;
			errorHandler.onError(mediaPlayer, 1, 0);
			return;
		} catch (IOException ioexception) {
			Logger.debug(TAG, videoUri + "");
			Logger.debug(TAG, ioexception.toString());
			currentState = -1;
			targetState = -1;
			errorHandler.onError(mediaPlayer, 1, 0);
		}

	}

	/**
	 * Gives this view to the controller as both control interfaces and copies the live, local and
	 * playable flags; it does nothing until both a player and a controller exist, so
	 * initMediaPlayer and setMediaController both call it.
	 */
	private void attachController() {
		if ((mediaPlayer != null) && (mediaController != null)) {
			mediaController.setMediaPlayer(this);
			mediaController.setExtraPlayer(this);
			mediaController.setLiving(living);
			mediaController.setEnabled(isPlayable());
			mediaController.setLocal(local);
			mediaController.hideControls();
			mediaController.reset();
		}
	}

	/**
	 * Saves progress first, while the player can still report its position. false keeps the
	 * requested state for the next player, true forgets it; with no player only the save runs.
	 */
	public void release(boolean cleartargetstate) {
		saveProgress();
		if (mediaPlayer != null) {
			Logger.debug("BaseVideoViewAct", "release" + cleartargetstate + "  " + hashCode());
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
			currentState = 0;
			if (cleartargetstate) {
				targetState = 0;
			}
		}
	}

	private void stopOrientationSensor() {
		if (orientationSensor != null) {
			Logger.debug(TAG, "取消重力感应");
			try {
				orientationSensor.stop();
			} catch (Exception e) {
				reportError(e, 999);
			}
		}
	}

	/**
	 * One sensor is kept across surfaces: the first call creates it with this view as listener,
	 * later calls restart it.
	 */
	private void startOrientationSensor() {
		if (orientationSensor != null) {
			try {
				orientationSensor.start();
			} catch (Exception e) {
				reportError(e, 1000);
			}
		} else if (orientationSensor == null) {
			Logger.debug(TAG, "启用重力感应");
			orientationSensor = new OrientationSensor(context);
			orientationSensor.setListener(VitamioVideoView.this);
			orientationSensor.start();
		}
	}

	private void setVideoLayoutRatio(AspectRatio aspect) {
		float ratio = 0.f;
		if (aspect == AspectRatio.VIDEO_LAYOUT_ABSOLUTELY) {
			ratio = 1.0f;
		} else if (aspect == AspectRatio.VIDEO_LAYOUT_SEVENTYFIVE_PERCENT) {
			ratio = 0.75f;
		} else if (aspect == AspectRatio.VIDEO_LAYOUT_HALF_SCREEN) {
			ratio = 0.5f;
		}
		applyLayout(aspect, ratio);
	}

	/**
	 * Clamps to 0 to 1 and switches to CUSTOM, e.g. 1.4 becomes 1 and -0.2 becomes 0; in landscape
	 * the CUSTOM layout reads customRatio, not this argument.
	 */
	private void setVideoLayoutRatio(float ratio) {
		if (ratio <= 0) {
			ratio = 0;
		} else if (ratio > 1) {
			ratio = 1;
		}
		aspectRatioMode = AspectRatio.VIDEO_LAYOUT_CUSTOM;
		applyLayout(AspectRatio.VIDEO_LAYOUT_CUSTOM, ratio);
	}

	/**
	 * Sizes the view within its bounds. In landscape the bounds are the screen dimensions swapped,
	 * and FULLSCREEN or a screen not taller than wide fills them; otherwise the video is fitted by
	 * its aspect ratio and scaled. In portrait the bounds are screen width by parent height, and a
	 * fit that overflows falls back to MATCH_PARENT.
	 */
	private void applyLayout(AspectRatio aspect, float ratio) {
		boolean empty = mediaPlayer == null;
		boolean parentEmpty = parentLayoutHeight == 0;
		if (empty || parentEmpty) {
			reportError(new NullPointerException("mMediaPlayer为空或父布局高为0"), 995);
			return;
		}
		float videoAspectRatio = mediaPlayer.getVideoAspectRatio();
		if (alwaysLandscape) {
			screenWidthField = MainAct.screenHeight;
			surfaceHeight = MainAct.screenWidth;
			ViewGroup.LayoutParams lp = getLayoutParams();
			if (aspect == AspectRatio.VIDEO_LAYOUT_FULLSCREEN) {
				lp.width = screenWidthField;
				lp.height = surfaceHeight;
			} else {
				if (screenAspect <= 1) {
					lp.width = screenWidthField;
					lp.height = surfaceHeight;
				} else {
					int surfaceWidth, surfaceHeight;
					// With bounds 1920 by 1080, aspect 16/9 gives 1920 by 1080, and aspect 0.5
					// gives height 1080 and width 540.
					if (videoAspectRatio > 1) {
						// 宽大于高
						surfaceWidth = this.screenWidthField;
						surfaceHeight = (int) (surfaceWidth / videoAspectRatio);
					} else {
						// 高大于宽
						surfaceHeight = this.surfaceHeight;
						surfaceWidth = (int) (surfaceHeight * videoAspectRatio);
					}
					Logger.debug(TAG, "setVideoLayoutRatio " + aspect);
					// CUSTOM scales by customRatio and the other modes by ratio; a factor outside
					// (0, 1] keeps the plain fit. SEVENTYFIVE_PERCENT on 1920 by 1080 gives 1440
					// by 810.
					if (aspect == AspectRatio.VIDEO_LAYOUT_CUSTOM) {
						if (!(customRatio <= 0) && !(customRatio > 1)) {
							lp.width = (int) (surfaceWidth * customRatio);
							lp.height = (int) (surfaceHeight * customRatio);
						} else {
							lp.width = surfaceWidth;
							lp.height = surfaceHeight;
						}
					} else {
						if (!(ratio <= 0) && !(ratio > 1)) {
							lp.width = (int) (surfaceWidth * ratio);
							lp.height = (int) (surfaceHeight * ratio);
						} else {
							lp.width = surfaceWidth;
							lp.height = surfaceHeight;
						}
					}
				}
			}
			Logger.debug(TAG, "lp.width " + lp.width);
			Logger.debug(TAG, "lp.height " + lp.height);
			setLayoutParams(lp);
		} else {
			surfaceHeight = parentLayoutHeight;
			screenWidthField = MainAct.screenWidth;
			ViewGroup.LayoutParams lp = getLayoutParams();
			// With screen width 1080 and parent height 600, aspect 16/9 gives 1080 by 607, taller
			// than 600, so both become MATCH_PARENT; aspect 2 gives 1080 by 540, which fits and is
			// kept.
			if (screenAspect > 1) {
				int surfaceWidth, surfaceHeight;
				if (videoAspectRatio > 1) {
					// 宽大于高
					surfaceWidth = this.screenWidthField;
					surfaceHeight = (int) (surfaceWidth / videoAspectRatio);
				} else {
					// 高大于宽
					surfaceHeight = this.surfaceHeight;
					surfaceWidth = (int) (surfaceHeight * videoAspectRatio);
				}
				Logger.debug("wyj", "surfaceHeight " + surfaceHeight + " surfaceWidth " + surfaceWidth);
				Logger.debug("wyj", "mSurfaceHeight " + this.surfaceHeight + " mParentLayoutHeight" + parentLayoutHeight);
				if (surfaceWidth > screenWidthField || surfaceHeight > parentLayoutHeight) {
					lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
					lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
				} else {
					lp.width = surfaceWidth;
					lp.height = surfaceHeight;
				}
				Logger.debug("wyj", "1 width " + (lp.width) + " height " + lp.height);
			} else {
				// A screen not taller than wide simply fills the parent.
				lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
				lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
				Logger.debug("wyj", "2 width " + (lp.width) + " height " + lp.height);
			}
			setLayoutParams(lp);
		}
		// The surface buffer stays at the video's own size and the system scales it to the view's
		// bounds.
		getHolder().setFixedSize(videoWidth, videoHeight);
	}

	/**
	 * getDefaultSize uses the video size only for an UNSPECIFIED spec; EXACTLY and AT_MOST take
	 * the spec size, so the layout params from applyLayout decide the result.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(videoWidth, widthMeasureSpec),
				getDefaultSize(videoHeight, heightMeasureSpec));
	}

	/**
	 * 设置播放控制器
	 */
	public void setMediaController(VitamioMediaController mediaController) {
		// The old controller is only hidden; it keeps its reference to this view.
		if (this.mediaController != null) {
			this.mediaController.hideControls();
		}
		this.mediaController = mediaController;
		attachController();
	}

	/**
	 * State 0 pauses once, unless already paused, and marks the pause as lifecycle-made; state 1
	 * resumes only such a pause, so a video the user paused stays paused.
	 */
	public void onLifeCycle(int state) {
		try {
			if (pausedByLifecycle && state == 1) {
				start();
				Logger.debug(TAG, "lifeCycleWithActivity start");
			} else if ((!pausedByLifecycle) && (currentState != 4)
					&& (state == 0)) {
				pausedByLifecycle = true;
				pause();
				Logger.debug(TAG, "lifeCycleWithActivity pause");
			}
		} catch (Exception e) {
			reportError(e, 994);
		}
	}

	/**
	 * True from prepared onward (2 to 5); false with no player, in error, idle or preparing. Most
	 * player calls here are guarded by it.
	 */
	protected boolean isPlayable() {
		return (mediaPlayer != null) && (currentState != -1)
				&& (currentState != 0)
				&& (currentState != 1);
	}

	public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
		preparedListener = listener;
	}

	public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
		completionListener = listener;
	}

	public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
		errorListener = listener;
	}

	public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener listener) {
		bufferingUpdateListener = listener;
	}

	public void setOnSeekCompleteListener(MediaPlayer.OnSeekCompleteListener listener) {
		seekCompleteListener = listener;
	}

	public void setOnInfoListener(MediaPlayer.OnInfoListener listener) {
		infoListener = listener;
	}

	public void setBufferSize(int size) {
		bufferSize = size;
	}

	/**
	 * VideoHistory.getSharedPreferences takes the local flag, so the store is fetched again.
	 */
	public void setLocal(boolean local) {
		this.local = local;
		initPreferences(context);
		if (mediaController != null)
			mediaController.setLocal(this.local);
	}

	public String getUrl() {
		return url;
	}

	public Uri getUri() {
		return videoUri;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public boolean isAlwaysLandscape() {
		return alwaysLandscape;
	}

	public int getVideoWidth() {
		return videoWidth;
	}

	public int getVideoHeight() {
		return videoHeight;
	}

	public AspectRatio getmAspectRatio() {
		return aspectRatioMode;
	}

	public void setAspectRatio(AspectRatio aspectRatio) {
		this.aspectRatioMode = aspectRatio;
		setVideoLayoutRatio(aspectRatio);
	}

	public float getRatio() {
		return customRatio;
	}

	/**
	 * Stored clamped, e.g. 0.6 scales the landscape fit to 60 percent, 1.5 becomes 1.
	 */
	public void setRatio(float ratio) {
		if (ratio <= 0) {
			ratio = 0;
		} else if (ratio > 1) {
			ratio = 1;
		}
		customRatio = ratio;
		setVideoLayoutRatio(ratio);
	}

	public void setVideoChroma(int videoChroma) {
		this.videoChroma = videoChroma;
	}

	/**
	 * Call once the parent has layout params; their height becomes the portrait height restored on
	 * leaving fullscreen and the bound applyLayout needs.
	 */
	public void setParentLayout(View parent) {
		this.parentLayout = parent;
		if (parentLayout != null) {
			parentLayout.setBackgroundColor(getResources().getColor(android.R.color.black));
			parentLayoutHeight = parent.getLayoutParams().height;
		}
	}

	public void setLiving(boolean living) {
		this.living = living;
		if (living) {
			definition = 0;
		}
		if (mediaController != null) {
			mediaController.setLiving(living);
		}
	}

	public boolean isLiving() {
		return living;
	}

	/**
	 * landscapeLocked stops onOrientationChanged from leaving landscape; later fullscreen changes
	 * update alwaysLandscape but not this lock.
	 */
	public void setAlwaysLandScape(boolean landscape) {
		alwaysLandscape = landscape;
		landscapeLocked = alwaysLandscape;
		if (mediaController != null) {
			mediaController.setAlwaysLandScape(landscape);
			mediaController.setFullscreen2(alwaysLandscape);
		}
	}

	/**
	 * Overrides View.getTag with a narrower return type, so it answers with the history record
	 * instead of a tag set through setTag.
	 */
	@Override
	public VideoHistory getTag() {
		return history;
	}

	/**
	 * While a flow prompt is pending for non-local video it shows the prompt and returns without
	 * touching targetState; confirming calls start again. Otherwise it plays if prepared and
	 * always records play as the target, so onPrepared starts a player that is still preparing.
	 */
	@Override
	public void start() {
		if (!MainAct.isRefreshing&&flowPending && !local) {
			if (mediaController != null) {
				mediaController.showFlow();
				mediaController.setFlowTextOnClickListener(new OnClickListener() {
                    @Override
					public void onClick(View v) {
						if (!MainAct.noWifiAlert) {
							MainAct.courseExists = 1;
						}
						flowPending = false;
						start();
						mediaController.hideFlow();
					}
				});
			}
			return;
		}
		if (isPlayable()) {
			mediaPlayer.start();
			if (mediaController != null) {
				mediaController.updatePlayIcon(true);
				mediaController.reset();
			}
			pausedForBuffering = false;
			pausedByLifecycle = false;
			currentState = 3;
		}
		targetState = 3;
	}

	/**
	 * Saves progress on an actual pause; targetState 4 is set even before preparation, so
	 * onPrepared will not start playback.
	 */
	@Override
	public void pause() {
		if (isPlayable()) {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.pause();
				saveProgress();
				if (mediaController != null) {
					mediaController.updatePlayIcon(false);
				}
				currentState = 4;
			}
		}
		targetState = 4;
	}

	/**
	 * Caches the first positive length; 0 or a negative answer is asked again next time. Returns
	 * -1 and clears the cache while not playable.
	 */
	@Override
	public long getDuration() {
		if (isPlayable()) {
			if (duration > 0) {
				return duration;
			}
			duration = mediaPlayer.getDuration();
			return duration;
		}
		duration = -1;
		return duration;
	}

	@Override
	public long getCurrentPosition() {
		if (isPlayable()) {
			return mediaPlayer.getCurrentPosition();
		}
		return 0;
	}

	/**
	 * Before preparation the position waits in pendingSeek for onPrepared or surfaceChanged; a
	 * seek after completion restarts playback.
	 */
	@Override
	public void seekTo(long position) {
		if (isPlayable()) {
			mediaPlayer.seekTo(position);
			pendingSeek = 0;
			if (currentState == 5) {
				if (mediaController != null) {
					mediaController.showControlsDefault();
				}
				start();
			}
		} else {
			pendingSeek = position;
		}
	}

	@Override
	public boolean isPlaying() {
		return (isPlayable()) && (mediaPlayer.isPlaying());
	}

	@Override
	public boolean isDoubleTapDisabled() {
		// This reports the completed state (5): a finished video takes no double tap.
		return currentState == 5;
	}

	public int getBufferPercentage() {
		if (mediaPlayer != null) {
			return bufferPercentage;
		}
		return 0;
	}

	/**
	 * Forces a reload of url even though it equals playingUrl.
	 */
	@Override
	public void retry() {
		openUrl(url, false);
	}

	/**
	 * Ignored while landscape is locked or the controller is locked; portrait orientations leave
	 * fullscreen and landscape ones enter it with the matching requested orientation.
	 */
	@Override
	public void onOrientationChanged(int angle, OrientationSensor.Orientation orientation) {
		if (landscapeLocked) {
			return;
		}
		if (mediaController != null && mediaController.isLocked()) {
			return;
		}
		if (orientation == OrientationSensor.Orientation.PORTRAIT) {
			setFullscreenMode(false, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else if (orientation == OrientationSensor.Orientation.REVERSE_PORTRAIT) {
			// Reverse portrait requests SENSOR_PORTRAIT, which lets the system choose either
			// portrait direction.
			setFullscreenMode(false, ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		} else if (orientation == OrientationSensor.Orientation.LANDSCAPE) {
			setFullscreenMode(true, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else if (orientation == OrientationSensor.Orientation.REVERSE_LANDSCAPE) {
			setFullscreenMode(true, ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
		}
	}

	@Override
	public void setFullscreen(boolean fullscreen) {
		int i = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
		if (!fullscreen) {
			i = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		}
		try {
			setFullscreenMode(fullscreen, i);
		} catch (Exception e) {
			reportError(e, 997);
		}
	}

	/**
	 * Grows the parent to fill the window or restores parentLayoutHeight, toggles the window's
	 * FULLSCREEN flag and requests the orientation; the context must be an Activity. A missing
	 * parentLayout is reported as error 996 with a toast.
	 */
	public void setFullscreenMode(boolean fullscreen, int orientation) {
		try {
			if (parentLayout == null) {
				throw new IllegalArgumentException("视频播放器VitamioVideoView的父布局mParentLayout不允许为空");
			}
		} catch (Exception e) {
			reportError(e, 996);
			CustomToast.makeToast(context, "mParentLayout为空", Toast.LENGTH_SHORT).show();
			return;
		}
		Activity activity = (Activity) context;
		ViewGroup.LayoutParams lp = parentLayout.getLayoutParams();
		try {
			if (fullscreen) {
				lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
				lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
				parentLayout.setLayoutParams(lp);
				activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				activity.setRequestedOrientation(orientation);
			} else {
				lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
				lp.height = parentLayoutHeight;
				parentLayout.setLayoutParams(lp);
				activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				activity.setRequestedOrientation(orientation);
			}
			// applyLayout reads this flag, so it must be set before setVideoLayoutRatio below.
			alwaysLandscape = fullscreen;
			if (mediaController != null) {
				Logger.debug(TAG, "onFullScreen");
				mediaController.setFullscreen2(fullscreen);
			}
			setVideoLayoutRatio(aspectRatioMode);
			if (scaleChangeListener != null) {
				scaleChangeListener.onScaleChange(fullscreen);
			}
		} catch (Exception e) {
			reportError(e, 997);
		}
	}

	@Override
	public Bitmap getCurrentFrame() {
		try {
			if (mediaPlayer != null) {
				if (isPlayable()) {
					return mediaPlayer.getCurrentFrame();
				}
			}
		} catch (Exception e) {
			reportError(e, 993);
		}
		return null;
	}

	/**
	 * Clamps to 0.5 to 2: 0.3 becomes 0.5, 3 becomes 2, 1.25 stays. A player not yet prepared
	 * receives the value in onPrepared.
	 */
	@Override
	public void setPlayBackSpeed(float speed) {
		try {
			if (speed <= 0.5) {
				playbackSpeed = 0.5f;
			} else if (speed >= 2) {
				playbackSpeed = 2f;
			} else {
				playbackSpeed = speed;
			}
			if (isPlayable()) {
				mediaPlayer.setPlaybackSpeed(playbackSpeed);
			}
		} catch (Exception e) {
			reportError(e, 992);
		}
	}

	@Override
	public float getPlayBackSpeed() {
		return playbackSpeed;
	}

	@Override
	public void download() {
		if (downloadListener != null) {
			downloadListener.onDownloadRequested(downloadEnabled);
		} else {
			CustomToast.makeToast(context, "暂未实现功能", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public boolean canDownload() {
		// False for live streams; otherwise the negation of VideoCacheHelper.checkCacheable for
		// the current URI, so videoUri must be set.
		return living ? false : !VideoCacheHelper.checkCacheable(context, videoUri.toString(), false);
	}

	/**
	 * Maps the index to a label, where live streams use 1 and 2 for bd and sd, then asks one of
	 * three endpoints chosen by type for that definition's address and opens the reply on the
	 * view's handler. The return value and the definition update use urlReady as it stands when
	 * the request is sent.
	 */
	@Override
	public boolean switchDefinition(final int definition) {
		switch (definition) {
			case 0:
				definitionSuffix = "ld";
				break;
			case 1:
				if (isLiving()) {
					definitionSuffix = "bd";
				} else {
					definitionSuffix = "sd";
				}
				break;
			case 2:
				if (isLiving()) {
					definitionSuffix = "sd";
				} else {
					definitionSuffix = "hd";
				}
				break;
			case 3:
				definitionSuffix = "hd";
				break;
			case 4:
				definitionSuffix = "od";
				break;
			default:
				break;
		}
		// Types 25 and 26 look up by channel number; the reply carries a video code and a
		// parameters object with the live stream addresses.
		if (TextUtils.equals("25", type) || TextUtils.equals("26", type)) {
			ApiRequest request = new ApiRequest(HttpMethod.POST_FORM, "/live/getvideocodebychannelnumber_v2");
			request.addParam("channelnumber", this.videoId, ParamPosition.BODY, false);
			request.addParam("uid", App.getAccount(context).getUid(), ParamPosition.BODY, false);
			request.addParam("sessionid", App.getAccount(context).getSessionid(), ParamPosition.BODY, false);
			request.addParam("definition", definitionSuffix, ParamPosition.BODY, false);
			CloudApiClient.getInstance().sendAsyncRequest(request, new ApiCallback() {
                @Override
				public void onFailure(ApiRequest request, Exception e) {
					e.printStackTrace();
				}

                @Override
				public void onResponse(ApiRequest request, ApiResponse response) {
					try {
						String result = CloudApiClient.readResponse(response, request);
						JSONObject object = new JSONObject(result);
						if (object.optInt("errcode") == 0) {
							// Occurrences of %20 are turned back into spaces, and open decodes the
							// rest.
							videoCode = object.optString("videocode").replaceAll("%20", " ");
							JSONObject jsonlive = new JSONObject(object.optString("parameters").toString());
							// Picks the stream field matching the index; an index outside 0 to 4
							// leaves liveStreamUrl unchanged.
							switch (definition) {
								case 0:
									liveStreamUrl = jsonlive.optString("livestream_flv_ld");
									break;
								case 1:
									liveStreamUrl = jsonlive.optString("livestream_flv_bd");
									break;
								case 2:
									liveStreamUrl = jsonlive.optString("livestream_flv_sd");
									break;
								case 3:
									liveStreamUrl = jsonlive.optString("livestream_flv_hd");
									break;
								case 4:
									liveStreamUrl = jsonlive.optString("livestream_flv_od");
									break;
								default:
									break;
							}
							// open touches the player and the controller, so it runs on the UI
							// thread through the view's handler.
							getHandler().post(new Runnable() {
								@Override
								public void run() {
									if (isLiving()) {
										urlReady = open(liveStreamUrl);
									} else {
										urlReady = open(videoCode);
									}
								}
							});
						}//错误码	0：成功
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		} else if (TextUtils.equals("14", type)) {
			ApiRequest request = new ApiRequest(HttpMethod.POST_FORM, "/knowpoint/getdetail");
			request.addParam("from", "androidapp", ParamPosition.BODY, false);
			request.addParam("ip", NetworkUtils2.getIpAddress(), ParamPosition.BODY, false);
			request.addParam("sessionid", App.getAccount(context).getSessionid(), ParamPosition.BODY, false);
			request.addParam("uid", App.getAccount(context).getUid(), ParamPosition.BODY, false);
			request.addParam("courseid", String.valueOf(course.getCourseId()), ParamPosition.BODY, false);
			request.addParam("version", "1.0", ParamPosition.BODY, false);
			request.addParam("kpid", videoId, ParamPosition.BODY, false);
			request.addParam("definition", definitionSuffix, ParamPosition.BODY, false);
			CloudApiClient.getInstance().sendAsyncRequest(request, new ApiCallback() {
				@Override
				public void onFailure(ApiRequest request, Exception e) {
				}

				@Override
				public void onResponse(ApiRequest request, ApiResponse response) {
					String result;
					try {
						result = CloudApiClient.readResponse(response, request);
					} catch (IOException e) {
						e.printStackTrace();
						result = null;
					}
					// This reply is URL-decoded as a whole before parsing; a failed decode keeps
					// the raw text.
					try {
						result = URLDecoder.decode(result, "utf-8");
					} catch (Exception e1) {
					}
					try {
						JSONObject object = new JSONObject(result);
						if (object.optInt("errcode") == 0) {
							videoCode = object.optString("videocode");
							getHandler().post(new Runnable() {
								@Override
								public void run() {
									urlReady = open(videoCode);
								}
							});
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		} else {
			// Every other type uses the generic video code endpoint, passing type along.
			ApiRequest request = new ApiRequest(HttpMethod.POST_FORM, "/getvideocode.ashx");
			request.addParam("sessionid", App.getAccount(context).getSessionid(), ParamPosition.BODY, false);
			request.addParam("uid", App.getAccount(context).getUid(), ParamPosition.BODY, false);
			request.addParam("courseid", String.valueOf(course.getCourseId()), ParamPosition.BODY, false);
			request.addParam("type", type, ParamPosition.BODY, false);
			request.addParam("videosource", "aly", ParamPosition.BODY, false);
			request.addParam("ip", NetworkUtils2.getIpAddress(), ParamPosition.BODY, false);
			request.addParam("vid", videoId, ParamPosition.BODY, false);
			request.addParam("definition", definitionSuffix, ParamPosition.BODY, false);
			CloudApiClient.getInstance().sendAsyncRequest(request, new ApiCallback() {
				@Override
				public void onFailure(ApiRequest request, Exception e) {
					e.printStackTrace();
				}

				@Override
				public void onResponse(ApiRequest request, ApiResponse response) {
					try {
						String result = CloudApiClient.readResponse(response, request);
						JSONObject object = new JSONObject(result);
						if (object.optInt("errcode") == 0) {
							videoCode = object.optString("videocode");
							getHandler().post(new Runnable() {
								@Override
								public void run() {
									urlReady = open(videoCode);
								}
							});
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
		if (urlReady) this.definition = definition;
		return urlReady;
	}

	@Override
	public int getDefinition() {
		return definition;
	}

	/**
	 * Ignored above API 23 (M) and when unchanged; otherwise reopens url so the new player is
	 * built with the chosen decoder.
	 */
	@Override
	public void setHardWareDecoder(boolean hardWareDecoder) {
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
			return;
		} else if (hardWareDecoder == this.hardWareDecoder) {
			return;
		} else {
			this.hardWareDecoder = hardWareDecoder;
			CustomToast.makeToast(context, "正在为您切换" + (this.hardWareDecoder ? "硬" : "软") + "解", Toast.LENGTH_SHORT).show();
			openUrl(url, false);
		}
	}

	@Override
	public boolean getHardWareDecoder() {
		return hardWareDecoder;
	}

	/**
	 * Codes match getRatioModel; 4 selects CUSTOM through setRatio(0), which keeps the plain fit.
	 */
	@Override
	public void setRatioModel(int ratioModel) {
		switch (ratioModel) {
			case 0:
				setAspectRatio(AspectRatio.VIDEO_LAYOUT_FULLSCREEN);
				break;
			case 1:
				setAspectRatio(AspectRatio.VIDEO_LAYOUT_ABSOLUTELY);
				break;
			case 2:
				setAspectRatio(AspectRatio.VIDEO_LAYOUT_SEVENTYFIVE_PERCENT);
				break;
			case 3:
				setAspectRatio(AspectRatio.VIDEO_LAYOUT_HALF_SCREEN);
				break;
			case 4:
				setRatio(0);
				break;
			default:
				break;
		}
	}

	@Override
	public String[] getShareInfo() {
		if (shareListener != null) {
			return shareListener.getShareContent();
		} else {
			return null;
		}
	}

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public int getRatioModel() {
		if (aspectRatioMode == AspectRatio.VIDEO_LAYOUT_ABSOLUTELY) {
			return 1;
		} else if (aspectRatioMode == AspectRatio.VIDEO_LAYOUT_FULLSCREEN) {
			return 0;
		} else if (aspectRatioMode == AspectRatio.VIDEO_LAYOUT_SEVENTYFIVE_PERCENT) {
			return 2;
		} else if (aspectRatioMode == AspectRatio.VIDEO_LAYOUT_HALF_SCREEN) {
			return 3;
		} else if (aspectRatioMode == AspectRatio.VIDEO_LAYOUT_CUSTOM) {
			return 4;
		}
		// Reached only when the mode is null, which reports ABSOLUTELY's code.
		return 1;
	}

	/**
	 * Handles the helper's states: -1 pauses a playable video with a disconnection toast; 1
	 * enables download, hides the prompt and clears flowPending; 0 disables download and, unless
	 * already confirmed or MainAct.isRefreshing is set, shows the flow prompt, sets flowPending
	 * and pauses non-local playback.
	 */
	@Override
	public void onPlayerStateChanged(int state) {
		switch (state) {
			case -1:
                if (!isPlayable()) return;
                pause();
                CustomToast.makeToast(context, "网络已断开，请检查网络~", Toast.LENGTH_SHORT).show();
                break;
			case 1:
				downloadEnabled = true;
				if (mediaController != null && isPlayable()) {
					mediaController.hideFlow();
				}
				flowPending = false;
				if (networkChangeListener != null) {
					networkChangeListener.onNetworkChanged(true);
				}
				break;
			case 0:
                downloadEnabled = false;
                // A confirmation recorded in courseExists, with noWifiAlert off, skips both the
                // prompt and the listener call.
                if (!MainAct.noWifiAlert && MainAct.courseExists == 1)
                    return;
                if (!MainAct.isRefreshing) {
                    if (mediaController != null) {
                        mediaController.setFlowTextOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!MainAct.noWifiAlert) {
                                    MainAct.courseExists = 1;
                                }
                                flowPending = false;
                                start();
                                mediaController.hideFlow();
                            }
                        });
                        mediaController.showFlow();
                    }
                    flowPending = true;
                    // Local files keep playing; flowPending only holds back non-local video.
                    if (isPlayable() && !local) {
                        pause();
                    }
                }
                if (networkChangeListener != null) {
                    networkChangeListener.onNetworkChanged(false);
                }
                break;
		}
	}

	public void setNetWorkChangeListener(NetworkChangeListener listener) {
		networkChangeListener = listener;
	}

	public void setDownLoadListener(DownloadListener2 listener) {
		downloadListener = listener;
	}

	public void setShareListener(ShareListener listener) {
		shareListener = listener;
	}

	public void setOnScaleChangeListener(OnScaleChangeListener scaleChangeListener) {
		this.scaleChangeListener = scaleChangeListener;
	}

	/**
	 * Supplies the course and type used by history records and switchDefinition; types other than
	 * 25 and 26 read course when switching definition.
	 */
	public void setCourseInfo(Course course, String mType, String typeName) {
		this.course = course;
		this.type = mType;
		this.typeName = typeName;
	}

	/**
	 * Plays the address its caller already holds (TvAct passes the point's videocode; the point's id stays the
	 * channel number a definition switch asks for again).
	 */
	public void playVideo(String videoCode) {
		this.videoCode = videoCode;
		// open returns false when this address is already playing, and urlReady keeps that result.
		urlReady = open(videoCode);
	}

	/**
	 * Call before open; openUrl restores this value after its own saveProgress.
	 */
	public void setVideoLastPostion(long lastPosition) {
		this.lastPosition = lastPosition;
	}

	/**
	 * Stored as videoId, which every definition request sends in some parameter.
	 */
	public void setChannelNumber(String channelNumber) {
		this.videoId = channelNumber;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setPlayfinishprompt(String playFinishPrompt) {
		this.playFinishPrompt = playFinishPrompt;
	}

	public void setisCached(boolean cached) {
		this.cached = cached;
	}

	public void setisListen(boolean listenOnly) {
		this.listenOnly = listenOnly;
	}

	/**
	 * Routes internal failures to errorHandler with what 10000 and the caller's code in extra,
	 * e.g. 995 from applyLayout; with a source set, the controller then shows its error view for
	 * that pair.
	 */
	private void reportError(Exception e, int code) {
		e.printStackTrace();
		errorHandler.onError(mediaPlayer, 10000, code);
	}
}
