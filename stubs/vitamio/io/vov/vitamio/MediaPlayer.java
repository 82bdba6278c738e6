/* Stand-in for the Vitamio player library (io.vov.vitamio, served by no registry): only the members this app calls. */
package io.vov.vitamio;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceHolder;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Vitamio's player. Decoding and drawing frames is a device that can't be had here: the stand-in opens the data
 * source, learns its length from the stream (an MPEG audio stream's bit rate and size), and keeps the play clock
 * (prepare, start, pause, seek, speed, completion) on the main looper, calling the listeners as the player does.
 * No frame is drawn: the video size is 0 x 0 and no current frame can be taken.
 */
public class MediaPlayer {
    public static final int MEDIA_ERROR_UNKNOWN = 1;
    public static final int MEDIA_ERROR_IO = -5;
    public static final int MEDIA_ERROR_UNSUPPORTED = -1010;
    public static final int MEDIA_INFO_BUFFERING_START = 701;
    public static final int MEDIA_INFO_BUFFERING_END = 702;
    public static final int MEDIA_INFO_DOWNLOAD_RATE_CHANGED = 901;

    public interface OnPreparedListener {
        void onPrepared(MediaPlayer mp);
    }

    public interface OnCompletionListener {
        void onCompletion(MediaPlayer mp);
    }

    public interface OnErrorListener {
        boolean onError(MediaPlayer mp, int what, int extra);
    }

    public interface OnBufferingUpdateListener {
        void onBufferingUpdate(MediaPlayer mp, int percent);
    }

    public interface OnInfoListener {
        boolean onInfo(MediaPlayer mp, int what, int extra);
    }

    public interface OnSeekCompleteListener {
        void onSeekComplete(MediaPlayer mp);
    }

    public interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(MediaPlayer mp, int width, int height);
    }

    private static final int IDLE = 0, INITIALIZED = 1, PREPARING = 2, PREPARED = 3, STARTED = 4, PAUSED = 5,
            COMPLETED = 6, ERROR = -1, RELEASED = -2;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnPreparedListener onPrepared;
    private OnCompletionListener onCompletion;
    private OnErrorListener onError;
    private OnBufferingUpdateListener onBuffering;
    private OnInfoListener onInfo;
    private OnSeekCompleteListener onSeekComplete;
    private OnVideoSizeChangedListener onVideoSize;

    private Context context;
    private Uri uri;
    private Map<String, String> headers;
    private int state = IDLE;
    private long duration;
    private long basePosition;
    private long baseTime;
    private float speed = 1f;

    private final Runnable complete = new Runnable() {
        @Override
        public void run() {
            if (state != STARTED) {
                return;
            }
            basePosition = duration;
            state = COMPLETED;
            if (onCompletion != null) {
                onCompletion.onCompletion(MediaPlayer.this);
            }
        }
    };

    public MediaPlayer(Context context) {
        this(context, false);
    }

    public MediaPlayer(Context context, boolean preferHWDecoder) {
        this.context = context;
    }

    public void setDataSource(Context context, Uri uri, Map<String, String> headers) throws IOException {
        if (uri == null) {
            throw new IllegalArgumentException("no data source");
        }
        this.context = context;
        this.uri = uri;
        this.headers = headers;
        state = INITIALIZED;
    }

    public void setDataSource(String path) throws IOException {
        setDataSource(context, Uri.parse(path), null);
    }

    public void prepareAsync() {
        if (state != INITIALIZED) {
            throw new IllegalStateException("prepareAsync in state " + state);
        }
        state = PREPARING;
        final Uri source = uri;
        new Thread(new Runnable() {
            @Override
            public void run() {
                long length;
                int error = 0;
                try {
                    length = probeDuration(source);
                    if (length <= 0) {
                        error = MEDIA_ERROR_UNSUPPORTED;
                    }
                } catch (IOException e) {
                    length = 0;
                    error = MEDIA_ERROR_IO;
                }
                final long found = length;
                final int failure = error;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (state != PREPARING || source != uri) {
                            return;
                        }
                        if (failure != 0) {
                            fail(failure);
                            return;
                        }
                        duration = found;
                        basePosition = 0;
                        state = PREPARED;
                        if (onVideoSize != null) {
                            onVideoSize.onVideoSizeChanged(MediaPlayer.this, 0, 0);
                        }
                        if (onPrepared != null) {
                            onPrepared.onPrepared(MediaPlayer.this);
                        }
                        if (onBuffering != null && state != RELEASED) {
                            // Buffering is reported once, as 100, right after prepare; Vitamio
                            // reports the percentage as the stream downloads.
                            onBuffering.onBufferingUpdate(MediaPlayer.this, 100);
                        }
                    }
                });
            }
        }, "vitamio-prepare").start();
    }

    private void fail(int extra) {
        handler.removeCallbacks(complete);
        state = ERROR;
        if (onError != null && onError.onError(this, MEDIA_ERROR_UNKNOWN, extra)) {
            return;
        }
        if (onCompletion != null) {
            onCompletion.onCompletion(this);
        }
    }

    /** Milliseconds of the stream at the uri, read from its first MPEG audio frame and its size; 0 when unknown. */
    private long probeDuration(Uri source) throws IOException {
        String scheme = source.getScheme();
        InputStream in;
        long size;
        HttpURLConnection connection = null;
        if (scheme != null && scheme.startsWith("http")) {
            connection = (HttpURLConnection) new URL(source.toString()).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            if (connection.getResponseCode() >= 400) {
                connection.disconnect();
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            size = connection.getContentLengthLong();
            in = connection.getInputStream();
        } else {
            File file = new File(scheme == null || "file".equals(scheme) ? source.getPath() : source.toString());
            size = file.length();
            in = new FileInputStream(file);
        }
        try {
            byte[] head = new byte[4];
            int read = 0;
            while (read < 4) {
                int n = in.read(head, read, 4 - read);
                if (n < 0) {
                    return 0;
                }
                read += n;
            }
            int bitrate = mpegBitrate(head);
            // The length comes from the first frame's bit rate and the stream size, so it is exact
            // only for constant bit rate audio; Vitamio reads the duration from the container. A
            // stream that does not open with an MPEG audio frame header gives 0 and fails prepare
            // as unsupported, unlike Vitamio, which plays it. Such streams include one with a
            // leading tag, and any video. Example: 4,000,000 bytes at 128 kbps give 4,000,000 ×
            // 8000 / 128000 = 250,000 ms.
            return bitrate <= 0 || size <= 0 ? 0 : size * 8000L / bitrate;
        } finally {
            in.close();
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static final int[][] BITRATES = {
            {0, 32, 64, 96, 128, 160, 192, 224, 256, 288, 320, 352, 384, 416, 448}, // MPEG-1 layer I
            {0, 32, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 384},    // MPEG-1 layer II
            {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320},     // MPEG-1 layer III
            {0, 32, 48, 56, 64, 80, 96, 112, 128, 144, 160, 176, 192, 224, 256},    // MPEG-2/2.5 layer I
            {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160}};        // MPEG-2/2.5 layer II, III

    /** Bits per second of the MPEG audio frame header in h, or 0 when h is none. */
    private static int mpegBitrate(byte[] h) {
        if ((h[0] & 0xFF) != 0xFF || (h[1] & 0xE0) != 0xE0) {
            return 0;
        }
        int version = (h[1] >> 3) & 3;
        int layer = (h[1] >> 1) & 3;
        int index = (h[2] >> 4) & 0xF;
        if (version == 1 || layer == 0 || index == 0 || index == 15) {
            return 0;
        }
        int table = version == 3 ? 3 - layer : (layer == 3 ? 3 : 4);
        return BITRATES[table][index] * 1000;
    }

    /**
     * The surface is ignored because no frame is drawn here; Vitamio renders video into it.
     */
    public void setDisplay(SurfaceHolder holder) {
    }

    /**
     * This stub ignores the setting, whereas Vitamio keeps the screen on through the display
     * holder during playback.
     */
    public void setScreenOnWhilePlaying(boolean screenOn) {
    }

    /**
     * This stub ignores the size and buffers nothing, whereas Vitamio sizes its streaming buffer
     * from it.
     */
    public void setBufferSize(long bufferSize) {
    }

    public void setVideoChroma(int chroma) {
    }

    public void start() {
        if (state == PREPARED || state == PAUSED || state == COMPLETED) {
            if (state == COMPLETED) {
                basePosition = 0;
            }
            state = STARTED;
            baseTime = SystemClock.uptimeMillis();
            scheduleCompletion();
        }
    }

    public void pause() {
        if (state == STARTED) {
            basePosition = getCurrentPosition();
            state = PAUSED;
            handler.removeCallbacks(complete);
        }
    }

    public void stop() {
        pause();
        state = PREPARED;
        basePosition = 0;
    }

    public void seekTo(long msec) {
        if (state < PREPARED) {
            return;
        }
        basePosition = Math.max(0, Math.min(duration, msec));
        baseTime = SystemClock.uptimeMillis();
        if (state == COMPLETED) {
            state = PAUSED;
        }
        if (state == STARTED) {
            scheduleCompletion();
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (onSeekComplete != null && state >= PREPARED) {
                    onSeekComplete.onSeekComplete(MediaPlayer.this);
                }
            }
        });
    }

    public void setPlaybackSpeed(float speed) {
        if (speed <= 0) {
            return;
        }
        if (state == STARTED) {
            basePosition = getCurrentPosition();
            baseTime = SystemClock.uptimeMillis();
        }
        this.speed = speed;
        if (state == STARTED) {
            scheduleCompletion();
        }
    }

    private void scheduleCompletion() {
        handler.removeCallbacks(complete);
        handler.postDelayed(complete, (long) Math.ceil((duration - basePosition) / speed));
    }

    public boolean isPlaying() {
        return state == STARTED;
    }

    public long getCurrentPosition() {
        if (state == STARTED) {
            return Math.min(duration, basePosition + (long) ((SystemClock.uptimeMillis() - baseTime) * speed));
        }
        return state >= PREPARED ? basePosition : 0;
    }

    public long getDuration() {
        return state >= PREPARED ? duration : 0;
    }

    public int getVideoWidth() {
        return 0;
    }

    public int getVideoHeight() {
        return 0;
    }

    public float getVideoAspectRatio() {
        return 0f;
    }

    /** No frame is drawn here. */
    public Bitmap getCurrentFrame() {
        return null;
    }

    public long audioTrackInit() {
        return 0;
    }

    public void audioInitedOk(long audioTrack) {
    }

    public void reset() {
        handler.removeCallbacks(complete);
        state = IDLE;
        uri = null;
        duration = 0;
        basePosition = 0;
    }

    public void release() {
        reset();
        state = RELEASED;
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        onPrepared = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletion = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        onError = listener;
    }

    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        onBuffering = listener;
    }

    /**
     * This stub stores the listener but never calls it. Vitamio sends buffering start, buffering
     * end and download rate notices through it.
     */
    public void setOnInfoListener(OnInfoListener listener) {
        onInfo = listener;
    }

    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        onSeekComplete = listener;
    }

    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        onVideoSize = listener;
    }
}
