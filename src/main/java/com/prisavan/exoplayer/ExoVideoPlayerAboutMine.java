/*
 * A PlayerView subclass that builds and owns its own SimpleExoPlayer and lays a tap-to-dismiss
 * text toast over the video. playUrl and playUri load and start media, and the other public
 * methods pause, resume or release that one player. A player listener keeps playState in step with
 * ExoPlayer's playback state, and on ENDED it calls toggleOrReplay. Double taps reach
 * GestureHandler through onTouchEvent and switch between a paused overlay and playback. Message 4
 * on toastHandler is the one shared signal that hides the toast.
 */
package com.prisavan.exoplayer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.talnono.R;

import com.google.android.exoplayer2.ui.PlayerView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.MediaItem;

public class ExoVideoPlayerAboutMine extends PlayerView {
	public SimpleExoPlayer player;
	/**
	 * Only the player listener writes this value, so it reads BUFFERING until the first state
	 * callback arrives.
	 */
	public PlayerState playState = PlayerState.BUFFERING;
	public View toastView;
	public TextView toastText;
	public GestureDetector gestureDetector;

	@SuppressLint("HandlerLeak")
	public Handler toastHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 4: // 隐藏toast提示框
				if (toastView != null) {
					toastView.setVisibility(View.GONE);
				}
				break;
			default:
				break;

			}
		};
	};

	public ExoVideoPlayerAboutMine(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ExoVideoPlayerAboutMine(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		// The player is created here and never replaced, so every method below works on this one
		// instance.
		player = new SimpleExoPlayer.Builder(context).build();
		gestureDetector = new GestureDetector(context, new GestureHandler());
		View t = FrameLayout.inflate(context, R.layout.exo_layout_play_toast, null);
		toastView = t.findViewById(R.id.exo_toast);
		toastText = (TextView) t.findViewById(R.id.exo_toast_text);
		setPlayer(player);
		// Adding at index getChildCount puts the toast after every existing child, so it draws
		// above the video surface and the controller.
		addView(t, getChildCount());
		toastView.setVisibility(GONE);

		// 添加监听播放事件
		addPlayerListener();
	}
	//播放URL
	public void playUrl(String url,String title) {
		try {
			// If decoding fails, the raw string is parsed as given. For example, "a%20b+c" decodes
			// to "a b c".
			url = URLDecoder.decode(url, "utf-8");
		} catch (UnsupportedEncodingException | IllegalArgumentException e) {
			e.printStackTrace();
		}
		playUri(Uri.parse(url),title);
	}

	public void playUri(Uri uri, String title) {
		if (player != null) {
			MediaItem mediaItem = MediaItem.fromUri(uri);
			player.setMediaItem(mediaItem);
			player.setPlayWhenReady(true);
			player.prepare();

		}
	}

	public void pausePlayback() {
		if (player != null) {
			player.setPlayWhenReady(false);
		}
	}

	public void resumePlayback() {
		if (player != null) {
			player.setPlayWhenReady(true);
		}
	}

	public void pause() {
		pausePlayback();
	}

	public void releasePlayer() {
		if (player != null) {
			player.release();
		}
	}

	public PlayerState getPlayState() {
		return this.playState;
	}

	/** 根据当前播放状态调用播放器：已结束时调用 j()，否则调用 E() */
	public void toggleOrReplay() {
		if (player == null) {
			return;
		}
		// At ENDED, play() alone would not restart, so the player seeks back to the default
		// position; in any other state it just plays.
		if(getPlayState() == PlayerState.ENDED){
			player.seekToDefaultPosition();
		}else{
			player.play();
		}
	}

	/**
	 * 显示toast提示
	 * 
	 * @param iconRes
	 *            图标（未使用）
	 * @param text
	 *            toast文字
	 * @param duration
	 *            持续显示时间(毫秒)
	 * @param onClick
	 *            点击事件（未使用，点击toast会将其隐藏）
	 */
	public void showToast(int iconRes, CharSequence text, long duration, OnClickListener onClick) {
		// Because the text contains this 14-character phrase, it has at least 14 characters and
		// the 0–14 spans stay in range. The spans match the phrase only when the text begins with
		// it.
		if (text.toString().contains("视频已播放完成，点击重新播放")) {// 放大并着色提示文字的前14个字符
			SpannableStringBuilder t = new SpannableStringBuilder(text);
			t.setSpan(new RelativeSizeSpan((float) 1.1), 0, 14, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			t.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.yellow)), 0, 14,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			toastText.setText(t);
		} else {
			toastText.setText(text);
		}

		// Clearing the pending hide keeps an earlier toast's timer from cutting this one short. A
		// duration of 0 or less leaves the toast up until it is tapped.
		toastHandler.removeMessages(4); // 停掉隐藏toast提示框的handler
		if (duration > 0) {
			toastHandler.sendEmptyMessageDelayed(4, duration); // 继续发送延时消息
		}

		// A tap always hides the toast; the onClick argument is never attached.
		toastView.setOnClickListener(v -> onToastClicked(v));
		toastView.setVisibility(View.VISIBLE);
	}

	/***
	 * 监听播放状态
	 */
	public final void addPlayerListener() {
		player.addListener(new Player.EventListener() {
			@Override
			public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

				// Cases 1–4 are ExoPlayer's STATE_IDLE, STATE_BUFFERING, STATE_READY and
				// STATE_ENDED. READY is split by playWhenReady into PLAYING or PAUSE.
				switch (playbackState) {
					case 1:
						playState = PlayerState.IDLE;
						break;
					case 2:
						playState = PlayerState.BUFFERING;
						break;
					case 3:
						if (playWhenReady) {
							playState = PlayerState.PLAYING;
						} else {
							playState = PlayerState.PAUSE;
						}
						break;
					case 4:
						playState = PlayerState.ENDED;
						// playState is already ENDED here, so toggleOrReplay takes its seek
						// branch.
						toggleOrReplay();
						break;
					default:
						break;
				}
			}
		});
	}

	/**
	 * 播放状态
	 *
	 */
	public enum PlayerState {
		IDLE, BUFFERING, PLAYING, PAUSE, ENDED;
	}
	/**
	 * 继续播放按钮点击事件
	 */
	private void onResumeClicked(View view) {
		resumePlayback();
	}

	/**
	 * toast点击
	 */
	private void onToastClicked(View view) {
		toastHandler.obtainMessage(4).sendToTarget();
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The detector sees every event, but the result comes from super, so gestures never mark
		// the event as consumed.
		if(gestureDetector !=null){
			gestureDetector.onTouchEvent(event);
		}
		return super.onTouchEvent(event);
	}

	public class GestureHandler extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			// Double taps only act in STATE_READY (3). While playing, a double tap pauses and
			// shows the overlay; while paused, it hides the toast and resumes.
			if (player.getPlaybackState() == 3) {
				if (player.getPlayWhenReady()) {
					// 播放中双击暂停
					showPausedOverlay(true);
				} else {
					toastHandler.obtainMessage(4).sendToTarget();
					// 暂停中双击播放
					resumePlayback();
				}
			}
			return super.onDoubleTap(e);
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

			return false;
		}
	}


	/**
	 * 显示暂停时浮层
	 * @param pause 是否显示暂停提示浮层
	 */
	public void showPausedOverlay(boolean pause) {
		if (player != null) {
			// Playback always pauses, even when pause is false; the flag only decides whether the
			// "已暂停" toast is shown. With duration 0, that toast stays up until it is tapped or a
			// double tap resumes play.
			player.setPlayWhenReady(false);
			if (pause) {
				hideController();
				toastView.setVisibility(View.VISIBLE);
				showToast(R.drawable.exo_ic_play_20dip, "已暂停", 0, this::onResumeClicked);
			}
		}
	}
}
