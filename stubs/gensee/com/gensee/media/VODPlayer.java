/* Stand-in for the Gensee webcast/VOD SDK (not served by any registry): only the members this app calls. */
package com.gensee.media;

import com.gensee.entity.DocInfo;
import com.gensee.entity.VodObject;
import com.gensee.view.GSDocViewGx;
import com.gensee.view.GSVideoViewEx;
import com.gensee.vod.Site;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Plays a recording: by its id from the site, or a downloaded file by its path. The stand-in renders no picture and
 * no sound; it keeps the play clock the screens show: onInit with the length (ms), onPosition every second while
 * playing, onSeek, onPlayPause/onPlayResume, onPlayStop at the end. A downloaded file's length is read from its
 * constant-bitrate MPEG audio frames. Errors: onError(1) no such recording or unreadable file.
 */
public class VODPlayer {
    public interface OnVodPlayListener {
        void onVideoStart();

        void onInit(int result, boolean haveVideo, int duration, java.util.List<DocInfo> docInfos);

        void onPlayStop();

        void onPlayPause();

        void onPlayResume();

        void onCaching(boolean caching);

        void onVideoSize(int position, int width, int height);

        void onLayoutSet(int position, int layout);

        void onPosition(int position);

        void onSeek(int position);

        void onAudioLevel(int level);

        void onError(int errCode);

        void onDocInfo(java.util.List<DocInfo> docInfos);

        void onPageSize(int position, int width, int height);
    }

    public static final int ERR_PLAY = 1;
    private static final int[] MPEG1_L3_KBPS = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};
    private static final int[] MPEG2_L3_KBPS = {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160};

    private final ScheduledExecutorService clock = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "gensee-vod-clock");
        t.setDaemon(true);
        return t;
    });
    private ScheduledFuture<?> ticking;
    private OnVodPlayListener listener;
    private volatile int duration;
    private volatile int position;
    private volatile boolean playing;
    private boolean released;

    public void setGSVideoView(GSVideoViewEx view) {
    }

    public void setGSDocViewGx(GSDocViewGx view) {
    }

    /**
     * Starts a recording from its beginning.
     *
     * @param vodIdOrPath the recording's id on the site, or the path of its downloaded file
     * @param param       accepted as the SDK takes it; the stand-in needs none
     * @param flag        accepted as the SDK takes it; the stand-in needs none
     */
    public synchronized void play(final String vodIdOrPath, OnVodPlayListener l, String param, boolean flag) {
        if (released) {
            return;
        }
        stopClock();
        listener = l;
        position = 0;
        playing = false;
        clock.execute(() -> {
            int length = length(vodIdOrPath);
            if (length <= 0) {
                listener.onError(ERR_PLAY);
                return;
            }
            duration = length;
            listener.onInit(0, false, length, new ArrayList<DocInfo>());
            listener.onVideoStart();
            synchronized (VODPlayer.this) {
                playing = true;
                startClock();
            }
        });
    }

    private static int length(String vodIdOrPath) {
        if (vodIdOrPath == null) {
            return -1;
        }
        File file = new File(vodIdOrPath);
        if (file.isFile()) {
            return fileLength(file);
        }
        VodObject detail = Site.detail(vodIdOrPath);
        return detail == null ? -1 : (int) detail.getDuration();
    }

    /** Milliseconds of a constant-bitrate MPEG audio file, from its first frame's bitrate; -1 if it is none. */
    static int fileLength(File file) {
        byte[] head = new byte[4];
        try (InputStream in = new FileInputStream(file)) {
            if (in.read(head) < 4) {
                return -1;
            }
        } catch (IOException e) {
            return -1;
        }
        if ((head[0] & 0xFF) != 0xFF || (head[1] & 0xE0) != 0xE0 || ((head[1] >> 1) & 3) != 1) {
            return -1;
        }
        int version = (head[1] >> 3) & 3;
        int kbps = (version == 3 ? MPEG1_L3_KBPS : MPEG2_L3_KBPS)[(head[2] >> 4) & 0x0F];
        return kbps == 0 ? -1 : (int) (file.length() * 8 / kbps);
    }

    private void startClock() {
        ticking = clock.scheduleAtFixedRate(this::tick, 1000, 1000, TimeUnit.MILLISECONDS);
    }

    private void stopClock() {
        if (ticking != null) {
            ticking.cancel(false);
            ticking = null;
        }
    }

    private synchronized void tick() {
        if (!playing) {
            return;
        }
        position = Math.min(duration, position + 1000);
        if (position >= duration) {
            playing = false;
            stopClock();
            listener.onPlayStop();
        } else {
            listener.onPosition(position);
        }
    }

    public synchronized void pause() {
        if (playing) {
            playing = false;
            stopClock();
            listener.onPlayPause();
        }
    }

    public synchronized void resume() {
        if (!playing && listener != null && duration > 0 && position < duration && !released) {
            playing = true;
            startClock();
            listener.onPlayResume();
        }
    }

    public synchronized void seekTo(int ms) {
        if (listener == null || duration <= 0) {
            return;
        }
        position = Math.max(0, Math.min(duration, ms));
        listener.onSeek(position);
    }

    public synchronized void stop() {
        stopClock();
        if (playing && listener != null) {
            playing = false;
            listener.onPlayStop();
        }
        playing = false;
    }

    public synchronized void release() {
        stop();
        released = true;
        clock.shutdownNow();
    }
}
