/* Stand-in for the Gensee webcast/VOD SDK (not served by any registry): only the members this app calls. */
package com.gensee.download;

import android.content.Context;

import com.gensee.vod.Site;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Downloads recordings from the site into a folder, one at a time, resuming a partial file where it stopped
 * (GET <site>/gensee/file/<id> with a Range). Reports each step to its listener on the transfer's thread:
 * onDLPrepare, onDLStart, onDLPosition (percent), onDLFinish (the file's path), onDLStop, onDLError
 * (ERR_NET: the site can't be reached or answers no file; ERR_WRITE: the file can't be written).
 */
public class VodDownLoader {
    public static final int ERR_NET = 1;
    public static final int ERR_WRITE = 2;

    public interface OnDownloadListener {
        void onDLFinish(String downLoadId, String localPath);

        void onDLPrepare(String downLoadId);

        void onDLPosition(String downLoadId, int percent);

        void onDLStart(String downLoadId);

        void onDLStop(String downLoadId);

        void onDLError(String downLoadId, int errCode);
    }

    private static VodDownLoader instance;
    private final List<VodDownLoadEntity> entities = new ArrayList<VodDownLoadEntity>();
    private OnDownloadListener listener;
    private File dir;
    private boolean autoNext = true;
    private VodDownLoadEntity running;
    private Thread transfer;

    private VodDownLoader() {
    }

    public static synchronized VodDownLoader instance(Context context, OnDownloadListener listener, String dir) {
        if (instance == null) {
            instance = new VodDownLoader();
        }
        instance.listener = listener;
        instance.dir = new File(dir);
        return instance;
    }

    public synchronized void setAutoDownloadNext(boolean autoNext) {
        this.autoNext = autoNext;
    }

    public synchronized List<VodDownLoadEntity> getDownloadList() {
        return new ArrayList<VodDownLoadEntity>(entities);
    }

    private VodDownLoadEntity find(String id) {
        for (VodDownLoadEntity e : entities) {
            if (e.getDownLoadId().equals(id)) {
                return e;
            }
        }
        return null;
    }

    /** Starts the next waiting recording when none is transferring. */
    public synchronized void download() {
        if (running != null) {
            return;
        }
        for (VodDownLoadEntity e : entities) {
            if (e.nStatus == VodDownLoadStatus.WAIT.getStatus()) {
                start(e);
                return;
            }
        }
    }

    /** Queues a recording (again, if it was stopped or failed) and starts it when it is its turn; 0 when queued. */
    public synchronized int download(String downLoadId) {
        VodDownLoadEntity e = find(downLoadId);
        if (e == null) {
            e = new VodDownLoadEntity(downLoadId);
            entities.add(e);
        } else if (e.nStatus == VodDownLoadStatus.FINISH.getStatus() || e == running) {
            return 0;
        }
        e.nStatus = VodDownLoadStatus.WAIT.getStatus();
        download();
        return 0;
    }

    public synchronized void stop(String downLoadId) {
        VodDownLoadEntity e = find(downLoadId);
        if (e == null || e.nStatus == VodDownLoadStatus.FINISH.getStatus()) {
            return;
        }
        e.nStatus = VodDownLoadStatus.STOP.getStatus();
        if (e == running) {
            transfer.interrupt();
        } else if (listener != null) {
            listener.onDLStop(downLoadId);
        }
    }

    /** Stops the recording's transfer, drops it from the list and deletes its file. */
    public synchronized void delete(String downLoadId) {
        VodDownLoadEntity e = find(downLoadId);
        if (e == null) {
            return;
        }
        entities.remove(e);
        if (e == running) {
            e.nStatus = VodDownLoadStatus.STOP.getStatus();
            transfer.interrupt();
        }
        file(downLoadId).delete();
    }

    private File file(String id) {
        return new File(dir, id + ".mp3");
    }

    private void start(final VodDownLoadEntity e) {
        running = e;
        e.nStatus = VodDownLoadStatus.BEGIN.getStatus();
        transfer = new Thread(new Runnable() {
            @Override
            public void run() {
                transfer(e);
            }
        }, "gensee-download");
        transfer.start();
    }

    private void transfer(VodDownLoadEntity e) {
        String id = e.getDownLoadId();
        OnDownloadListener l = listener;
        if (l != null) l.onDLPrepare(id);
        File out = file(id);
        int error = 0;
        HttpURLConnection conn = null;
        try {
            dir.mkdirs();
            long have = out.length();
            conn = (HttpURLConnection) new URL(Site.fileUrl(id)).openConnection();
            if (have > 0) {
                conn.setRequestProperty("Range", "bytes=" + have + "-");
            }
            int code = conn.getResponseCode();
            if (code == 416) {
                have = out.length();
            } else if (code != 200 && code != 206) {
                error = ERR_NET;
            } else {
                boolean append = code == 206;
                long total = (append ? have : 0) + conn.getContentLengthLong();
                e.nStatus = VodDownLoadStatus.DOWNLOADING.getStatus();
                if (l != null) l.onDLStart(id);
                try (InputStream in = conn.getInputStream(); OutputStream os = new FileOutputStream(out, append)) {
                    long done = append ? have : 0;
                    byte[] buf = new byte[8192];
                    int lastPercent = -1;
                    for (int n; (n = in.read(buf)) > 0; ) {
                        if (Thread.currentThread().isInterrupted()) {
                            break;
                        }
                        os.write(buf, 0, n);
                        done += n;
                        int percent = total > 0 ? (int) (done * 100 / total) : 0;
                        e.nPercent = percent;
                        if (percent != lastPercent && l != null) {
                            lastPercent = percent;
                            l.onDLPosition(id, percent);
                        }
                    }
                } catch (IOException io) {
                    error = Thread.currentThread().isInterrupted() ? 0 : ERR_WRITE;
                }
            }
        } catch (IOException io) {
            error = ERR_NET;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        boolean stopped;
        synchronized (this) {
            running = null;
            stopped = e.nStatus == VodDownLoadStatus.STOP.getStatus();
            if (!stopped) {
                e.nStatus = error == 0 ? VodDownLoadStatus.FINISH.getStatus() : VodDownLoadStatus.FAILED.getStatus();
                if (error == 0) {
                    e.nPercent = 100;
                    e.localPath = out.getAbsolutePath();
                }
            }
        }
        if (l != null) {
            if (stopped) {
                l.onDLStop(id);
            } else if (error == 0) {
                l.onDLFinish(id, out.getAbsolutePath());
            } else {
                l.onDLError(id, error);
            }
        }
        synchronized (this) {
            if (autoNext) {
                download();
            }
        }
    }
}
