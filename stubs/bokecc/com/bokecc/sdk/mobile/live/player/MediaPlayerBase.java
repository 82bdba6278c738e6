/* Stand-in for the CC live SDK (not served by any registry): only the members this app calls. */
package com.bokecc.sdk.mobile.live.player;

import android.view.Surface;
import android.view.SurfaceHolder;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/** The SDK's player over a media engine (IjkPlayer is the ijkplayer one): the calls and what it reports. */
public abstract class MediaPlayerBase {
    /** What the player reports to the SDK. */
    public interface PlayerCallback {
        void onPrepared();

        void onCompletion();

        void onError(int what);

        void onInfo(int what, int extra);

        void onBufferUpdate(int percent);

        void onVideoSizeChanged(int width, int height);

        void onLoadAudioCost(long ms);

        void onLoadVideoCost(long ms);

        void onSeekCost(long ms);

        void onSeekComplete(IMediaPlayer mp);
    }

    protected PlayerCallback playerCallback;
    protected IMediaPlayer.OnCompletionListener completionListenerTarget;
    protected IMediaPlayer.OnInfoListener infoListenerTarget;
    protected IMediaPlayer.OnBufferingUpdateListener bufferingListenerTarget;
    protected IMediaPlayer.OnPreparedListener preparedListenerTarget;
    protected IMediaPlayer.OnVideoSizeChangedListener videoSizeListenerTarget;

    public void setPlayerCallback(PlayerCallback playerCallback) {
        this.playerCallback = playerCallback;
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener) {
        completionListenerTarget = listener;
    }

    public void setOnInfoListener(IMediaPlayer.OnInfoListener listener) {
        infoListenerTarget = listener;
    }

    public void setOnBufferingUpdateListener(IMediaPlayer.OnBufferingUpdateListener listener) {
        bufferingListenerTarget = listener;
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener) {
        preparedListenerTarget = listener;
    }

    public void setOnVideoSizeChangedListener(IMediaPlayer.OnVideoSizeChangedListener listener) {
        videoSizeListenerTarget = listener;
    }

    public abstract void init(boolean live);

    public abstract int getRotation();

    public abstract boolean isPlaying();

    public abstract long getCurrentPosition();

    public abstract long getDuration();

    public abstract void setDataSource(String dataSource);

    public abstract void prepareAsync();

    public abstract void start2();

    public abstract void pause();

    public abstract void stop();

    public abstract void release();

    public abstract void reset();

    public abstract void applyOptions();

    public abstract void seekTo(long msec);

    public abstract void setLooping(boolean looping);

    public abstract void setSpeed(float speed);

    public abstract float getSpeed(float speed);

    public abstract long getAudioCachedDuration();

    public abstract long getVideoCachedDuration();

    public abstract long getAudioCachedBytes();

    public abstract long getVideoCachedBytes();

    public abstract long getBitRate();

    public abstract float getDropFrameRate();

    public abstract void setLogEnabled(boolean flag);

    public abstract float getVideoDecodeFps();

    public abstract float getVideoOutputFps();

    public abstract void setVolume(float left, float right);

    public abstract long getTcpSpeed();

    public abstract void setSurface(Surface surface);

    public abstract int getVideoHeight();

    public abstract int getVideoWidth();

    public abstract void setCacheSeconds(int cacheSeconds);

    public abstract void setMediaCodecEnabled(boolean enabled);

    public abstract void setDisplay(SurfaceHolder surfaceHolder);

    public abstract void setLoadStartTime(long loadStartTime);
}
