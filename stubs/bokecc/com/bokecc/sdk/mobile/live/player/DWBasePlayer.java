/* Stand-in for the CC live SDK (not served by any registry): only the members this app calls. */
package com.bokecc.sdk.mobile.live.player;

import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import com.bokecc.sdk.mobile.live.Exception.DWLiveException;

/**
 * The CC player. Video decoding and rendering are a device that can't be had here: the player keeps
 * the play clock (state, position, speed, seek, completion) on the main looper and reports it through
 * PlayerEvent as the real player does once frames play.
 */
public abstract class DWBasePlayer {
    public static final int MEDIA_ERROR_NET_ERROR = -1004;
    public static final int MEDIA_ERROR_TIMEOUT = -110;

    public enum State {
        IDLE, PREPARING, PREPARED, PLAYING, PAUSED, BUFFERING, PLAYBACK_COMPLETED, ERROR
    }

    protected final Handler handler = new Handler(Looper.getMainLooper());
    protected PlayerEvent event;
    protected State state = State.IDLE;
    protected Surface surface;
    protected long position;
    protected long duration;
    protected float speed = 1f;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (state != State.PLAYING) {
                return;
            }
            position += 1000;
            if (duration > 0 && position >= duration) {
                position = duration;
                setState(State.PLAYBACK_COMPLETED);
                if (event != null) {
                    event.onCompletion();
                }
                return;
            }
            handler.postDelayed(this, (long) (1000 / speed));
        }
    };

    public void setPlayerEvent(PlayerEvent event) {
        this.event = event;
    }

    public void setPlayerEventListener(PlayerEvent event) {
        this.event = event;
    }

    public void setSurface(Surface surface) {
        this.surface = surface;
    }

    /** Prepares a stream of the given length in milliseconds (0 for a live stream) and starts it. */
    protected void open(long durationMs) {
        handler.removeCallbacks(tick);
        duration = durationMs;
        setState(State.PREPARING);
        handler.post(() -> {
            if (state != State.PREPARING) {
                return;
            }
            setState(State.PREPARED);
            if (event != null) {
                event.onPrepared();
            }
            start();
        });
    }

    protected void fail(int what, DWLiveException e) {
        handler.removeCallbacks(tick);
        setState(State.ERROR);
        if (event != null) {
            event.onError(what, e);
        }
    }

    protected void start() {
        setState(State.PLAYING);
        handler.postDelayed(tick, (long) (1000 / speed));
    }

    public void pause() {
        if (state == State.PLAYING) {
            handler.removeCallbacks(tick);
            setState(State.PAUSED);
        }
    }

    public void resume() {
        if (state == State.PAUSED || state == State.PREPARED) {
            start();
        }
    }

    public void stop() {
        handler.removeCallbacks(tick);
        setState(State.IDLE);
    }

    public void seekTo(long ms) {
        position = Math.max(0, duration > 0 ? Math.min(duration, ms) : ms);
        if (event != null) {
            event.onSeekComplete();
        }
    }

    public boolean isPlaying() {
        return state == State.PLAYING;
    }

    public boolean isInPlaybackState() {
        return state == State.PLAYING || state == State.PAUSED || state == State.PREPARED || state == State.PLAYBACK_COMPLETED;
    }

    public long getCurrentPosition() {
        return position;
    }

    public long getDuration() {
        return duration;
    }

    public void setSpeed(float speed) {
        if (speed > 0) {
            this.speed = speed;
        }
    }

    protected void setState(State newState) {
        state = newState;
        if (event != null) {
            event.onPlayStateChange(newState);
        }
    }
}
