/* Stand-in for the Baijiayun SDK (not served by any registry): only the members this app calls. */
package com.baijiayun.videoplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baijiayun.constant.VideoDefinition;
import com.baijiayun.videoplayer.listeners.OnPlayerStatusChangeListener;
import com.baijiayun.videoplayer.listeners.OnPlayingTimeChangeListener;
import com.baijiayun.videoplayer.player.PlayerStatus;
import com.baijiayun.videoplayer.widget.BJYPlayerView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The player the factory builds. The video renderer and the vod servers are a device and a host that
 * can't be had here: the player keeps the play clock (position, rate, pause, seek, completion) on the
 * main looper and reports it through the SDK's listeners, as the real player does once a frame plays.
 * A video's length is unknown without its server, so online videos run for {@link #DEFAULT_DURATION}
 * seconds; a local file runs one second per 100 KB of it. A source is prepared on the next turn of the main
 * looper, as the real player prepares it in the background, and then starts playing by itself as the SDK's player
 * does; a pause asked for before that, or by a listener told of the preparation, keeps it paused.
 */
public class VideoPlayer implements IBJYVideoPlayer {
    public static int DEFAULT_DURATION = 600;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<OnPlayerStatusChangeListener> statusListeners = new ArrayList<>();
    private final List<OnPlayingTimeChangeListener> timeListeners = new ArrayList<>();
    private PlayerStatus status = PlayerStatus.STATE_IDLE;
    private VideoDefinition definition;
    private boolean looping;
    private float rate = 1f;
    private int position;
    private int duration;
    private long videoId;
    private String source;
    private BJYPlayerView playerView;
    private boolean preparing;
    private boolean playWhenPrepared;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (status != PlayerStatus.STATE_STARTED) {
                return;
            }
            position = Math.min(duration, position + 1);
            notifyTime();
            if (position >= duration) {
                if (looping) {
                    position = 0;
                } else {
                    setStatus(PlayerStatus.STATE_PLAYBACK_COMPLETED);
                    return;
                }
            }
            handler.postDelayed(this, (long) (1000 / rate));
        }
    };

    private final Runnable prepared = new Runnable() {
        @Override
        public void run() {
            preparing = false;
            setStatus(PlayerStatus.STATE_PREPARED);
            notifyTime();
            if (playWhenPrepared) {
                playWhenPrepared = false;
                play();
            }
        }
    };

    VideoPlayer(Context context, VideoDefinition definition) {
        this.definition = definition;
    }

    @Override
    public void setupOnlineVideoWithId(long videoId, String token) {
        this.videoId = videoId;
        this.source = String.valueOf(videoId);
        prepare(DEFAULT_DURATION);
    }

    @Override
    public void setupLocalVideoWithFilePath(String path) {
        this.source = path;
        File file = path == null ? null : new File(path);
        if (file == null || !file.isFile()) {
            setStatus(PlayerStatus.STATE_ERROR);
            return;
        }
        prepare((int) Math.max(1, file.length() / (100 * 1024)));
    }

    private void prepare(int seconds) {
        handler.removeCallbacks(tick);
        handler.removeCallbacks(prepared);
        position = 0;
        duration = seconds;
        playWhenPrepared = true;
        preparing = true;
        setStatus(PlayerStatus.STATE_INITIALIZED);
        handler.post(prepared);
    }

    @Override
    public void bindPlayerView(BJYPlayerView playerView) {
        this.playerView = playerView;
    }

    @Override
    public void play() {
        if (source == null || status == PlayerStatus.STATE_ERROR) {
            return;
        }
        if (preparing) {
            playWhenPrepared = true;
            return;
        }
        if (status == PlayerStatus.STATE_PLAYBACK_COMPLETED || status == PlayerStatus.STATE_STOPPED) {
            position = 0;
        }
        handler.removeCallbacks(tick);
        setStatus(PlayerStatus.STATE_STARTED);
        handler.postDelayed(tick, (long) (1000 / rate));
    }

    @Override
    public void play(int startSecond) {
        seek(startSecond);
        play();
    }

    /** Plays on from where the video stands (from the start once it has completed or stopped, as play does). */
    @Override
    public void rePlay() {
        play();
    }

    @Override
    public void pause() {
        playWhenPrepared = false;
        if (status == PlayerStatus.STATE_STARTED) {
            handler.removeCallbacks(tick);
            setStatus(PlayerStatus.STATE_PAUSED);
        }
    }

    @Override
    public void stop() {
        handler.removeCallbacks(tick);
        handler.removeCallbacks(prepared);
        preparing = false;
        playWhenPrepared = false;
        if (source != null) {
            setStatus(PlayerStatus.STATE_STOPPED);
        }
    }

    @Override
    public void release() {
        handler.removeCallbacks(tick);
        handler.removeCallbacks(prepared);
        preparing = false;
        playWhenPrepared = false;
        statusListeners.clear();
        timeListeners.clear();
        source = null;
        status = PlayerStatus.STATE_IDLE;
    }

    @Override
    public void seek(int second) {
        position = Math.max(0, Math.min(duration, second));
        notifyTime();
    }

    @Override
    public boolean isPlaying() {
        return status == PlayerStatus.STATE_STARTED;
    }

    @Override
    public int getCurrentPosition() {
        return position;
    }

    @Override
    public int getDuration() {
        return duration;
    }

    @Override
    public void setPlayRate(float rate) {
        if (rate > 0) {
            this.rate = rate;
        }
    }

    @Override
    public void supportLooping(boolean looping) {
        this.looping = looping;
    }

    @Override
    public void changeDefinition(VideoDefinition definition) {
        this.definition = definition;
    }

    @Override
    public void addOnPlayerStatusChangeListener(OnPlayerStatusChangeListener listener) {
        if (listener != null) {
            statusListeners.add(listener);
        }
    }

    @Override
    public void addOnPlayingTimeChangeListener(OnPlayingTimeChangeListener listener) {
        if (listener != null) {
            timeListeners.add(listener);
        }
    }

    private void setStatus(PlayerStatus newStatus) {
        status = newStatus;
        for (OnPlayerStatusChangeListener l : new ArrayList<>(statusListeners)) {
            l.onStatusChange(newStatus);
        }
    }

    private void notifyTime() {
        for (OnPlayingTimeChangeListener l : new ArrayList<>(timeListeners)) {
            l.onPlayingTimeChange(position, duration);
        }
    }
}
