/* Stand-in for ijkplayer (tv.danmaku.ijk.media.player; ijkplayer-java is not served by any registry): only the members this app calls. */
package tv.danmaku.ijk.media.player;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.util.HashMap;
import java.util.Map;

/**
 * The ijkplayer player. Its native decoder and renderer (FFmpeg) are not rebuilt: nothing is decoded or drawn. The
 * player keeps its options and state and plays a clock: prepareAsync reports prepared (and, with "start-on-prepared",
 * starts), the position runs at the set speed while started, seeks report completion; a stream's length is not
 * known (0).
 */
public class IjkMediaPlayer implements IMediaPlayer {
    public static final int OPT_CATEGORY_FORMAT = 1;
    public static final int OPT_CATEGORY_CODEC = 2;
    public static final int OPT_CATEGORY_SWS = 3;
    public static final int OPT_CATEGORY_PLAYER = 4;
    public static final int IJK_LOG_INFO = 4;
    public static final int IJK_LOG_ERROR = 6;
    public static final int SDL_FCC_RV32 = 0x32335652;

    private static int logLevel = IJK_LOG_INFO;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<String, Object> options = new HashMap<>();
    private String dataSource;
    private boolean prepared;
    private boolean playing;
    private boolean looping;
    private float speed = 1f;
    private long basePosition;
    private long startedAt;
    private OnPreparedListener preparedListener;
    private OnCompletionListener completionListener;
    private OnBufferingUpdateListener bufferingListener;
    private OnSeekCompleteListener seekListener;
    private OnVideoSizeChangedListener sizeListener;
    private OnErrorListener errorListener;
    private OnInfoListener infoListener;
    private OnNativeInvokeListener nativeInvokeListener;

    public interface OnNativeInvokeListener {
        boolean onNativeInvoke(int what, Bundle bundle);
    }

    public static void native_setLogLevel(int level) {
        logLevel = level;
    }

    /**
     * Options are only kept in a map keyed "category:name", and only the player category's
     * start-on-prepared is ever read here, whereas the real player hands each option to its native
     * core.
     */
    public void setOption(int category, String name, long value) {
        options.put(category + ":" + name, value);
    }

    public void setOption(int category, String name, String value) {
        options.put(category + ":" + name, value);
    }

    @Override
    public void setDataSource(String path) {
        dataSource = path;
    }

    @Override
    public void prepareAsync() {
        if (dataSource == null) {
            throw new IllegalStateException("no data source");
        }
        main.post(() -> {
            prepared = true;
            if (preparedListener != null) {
                preparedListener.onPrepared(this);
            }
            if (Long.valueOf(1L).equals(options.get(OPT_CATEGORY_PLAYER + ":start-on-prepared"))) {
                start();
            }
        });
    }

    @Override
    public void start() {
        if (!prepared) {
            throw new IllegalStateException("not prepared");
        }
        if (!playing) {
            playing = true;
            startedAt = SystemClock.elapsedRealtime();
        }
    }

    @Override
    public void pause() {
        basePosition = getCurrentPosition();
        playing = false;
    }

    @Override
    public void stop() {
        pause();
        prepared = false;
    }

    @Override
    public void release() {
        stop();
        main.removeCallbacksAndMessages(null);
    }

    @Override
    public void reset() {
        release();
        dataSource = null;
        basePosition = 0;
        options.clear();
    }

    @Override
    public void seekTo(long msec) {
        basePosition = Math.max(0, msec);
        startedAt = SystemClock.elapsedRealtime();
        main.post(() -> {
            if (seekListener != null) {
                seekListener.onSeekComplete(this);
            }
        });
    }

    @Override
    public boolean isPlaying() {
        return playing;
    }

    @Override
    public long getCurrentPosition() {
        return playing ? basePosition + (long) ((SystemClock.elapsedRealtime() - startedAt) * speed) : basePosition;
    }

    @Override
    public long getDuration() {
        return 0;
    }

    @Override
    public int getVideoWidth() {
        return 0;
    }

    @Override
    public int getVideoHeight() {
        return 0;
    }

    public void setSpeed(float speed) {
        basePosition = getCurrentPosition();
        startedAt = SystemClock.elapsedRealtime();
        this.speed = speed;
    }

    public float getSpeed(float speed) {
        return this.speed;
    }

    /**
     * These playback statistics always give 0 in this stub, while the real player reports measured
     * cache sizes, bit rate, frame rates and network speed.
     */
    public long getAudioCachedDuration() {
        return 0;
    }

    public long getVideoCachedDuration() {
        return 0;
    }

    public long getAudioCachedBytes() {
        return 0;
    }

    public long getVideoCachedBytes() {
        return 0;
    }

    public long getBitRate() {
        return 0;
    }

    public float getDropFrameRate() {
        return 0;
    }

    public float getVideoDecodeFramesPerSecond() {
        return 0;
    }

    public float getVideoOutputFramesPerSecond() {
        return 0;
    }

    public long getTcpSpeed() {
        return 0;
    }

    @Override
    public void setSurface(Surface surface) {
    }

    @Override
    public void setDisplay(SurfaceHolder holder) {
    }

    /**
     * Volume and the audio stream type are ignored here, unlike the real player, which applies
     * them to its audio output.
     */
    @Override
    public void setVolume(float left, float right) {
    }

    /**
     * Looping is stored but never acted on here. The completion, buffering, size, error, info and
     * native-invoke listeners are never called in this stub, while the real player calls them as
     * playback goes on.
     */
    @Override
    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    @Override
    public void setAudioStreamType(int streamType) {
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        preparedListener = listener;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        completionListener = listener;
    }

    @Override
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        bufferingListener = listener;
    }

    @Override
    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        seekListener = listener;
    }

    @Override
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        sizeListener = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        errorListener = listener;
    }

    @Override
    public void setOnInfoListener(OnInfoListener listener) {
        infoListener = listener;
    }

    public void setOnNativeInvokeListener(OnNativeInvokeListener listener) {
        nativeInvokeListener = listener;
    }
}
