/* Stand-in for the Baijiayun SDK (not served by any registry): only the members this app calls. */
package com.baijiayun.download;

import android.os.Handler;
import android.os.Looper;

import com.baijiahulian.common.networkv2.HttpException;
import com.baijiayun.download.constant.TaskStatus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** One download: fetches its file over HTTP with resume (Range), reporting on the main thread. */
public class DownloadTask {
    private final DownloadManager manager;
    private final DownloadModel model;
    private final Handler main = new Handler(Looper.getMainLooper());
    private DownloadListener listener;
    private volatile Thread worker;

    DownloadTask(DownloadManager manager, DownloadModel model) {
        this.manager = manager;
        this.model = model;
    }

    public DownloadModel getVideoDownloadInfo() {
        return model;
    }

    /** The signal file (PPT and chat of a playback) travels inside the same download here. */
    public DownloadModel getSignalDownloadInfo() {
        return model;
    }

    public void setDownloadListener(DownloadListener listener) {
        this.listener = listener;
    }

    public TaskStatus getTaskStatus() {
        for (TaskStatus s : TaskStatus.values()) {
            if (s.getType() == model.status) {
                return s;
            }
        }
        return TaskStatus.New;
    }

    public long getTotalLength() {
        return model.totalLength;
    }

    public long getDownloadedLength() {
        return model.downloadLength;
    }

    /** Percent done, 0 to 100. */
    public float getProgress() {
        return model.totalLength <= 0 ? 0 : model.downloadLength * 100f / model.totalLength;
    }

    public String getVideoFilePath() {
        return model.targetFolder == null ? null : new File(model.targetFolder, model.targetName).getPath();
    }

    /** Starts or resumes the transfer; a finished task tells its listener so again. */
    public synchronized void start() {
        if (model.status == TaskStatus.Finish.getType()) {
            post(l -> l.onFinish(this));
            return;
        }
        if (worker != null) {
            return;
        }
        model.status = TaskStatus.Downloading.getType();
        post(l -> l.onStarted(this));
        worker = new Thread(this::run, "bjy-download");
        worker.start();
    }

    public synchronized void pause() {
        Thread w = worker;
        worker = null;
        if (w != null) {
            w.interrupt();
        }
        if (model.status == TaskStatus.Downloading.getType() || model.status == TaskStatus.New.getType()) {
            model.status = TaskStatus.Pause.getType();
            manager.save();
            post(l -> l.onPaused(this));
        }
    }

    void cancel() {
        Thread w = worker;
        worker = null;
        if (w != null) {
            w.interrupt();
        }
        model.status = TaskStatus.Cancel.getType();
    }

    void notifyDeleted() {
        post(l -> l.onDeleted(this));
    }

    private void run() {
        File file = new File(getVideoFilePath());
        HttpURLConnection conn = null;
        try {
            file.getParentFile().mkdirs();
            long have = file.isFile() ? file.length() : 0;
            conn = (HttpURLConnection) new URL(model.url).openConnection();
            if (have > 0) {
                conn.setRequestProperty("Range", "bytes=" + have + "-");
            }
            int code = conn.getResponseCode();
            if (code != 200 && code != 206) {
                throw new HttpException(code, "HTTP " + code);
            }
            if (code == 200) {
                have = 0;
            }
            model.totalLength = have + conn.getContentLengthLong();
            model.downloadLength = have;
            try (InputStream in = conn.getInputStream(); FileOutputStream out = new FileOutputStream(file, have > 0)) {
                byte[] buf = new byte[16 * 1024];
                int n;
                long lastReport = 0;
                while ((n = in.read(buf)) > 0) {
                    if (worker != Thread.currentThread()) {
                        return;
                    }
                    out.write(buf, 0, n);
                    model.downloadLength += n;
                    long now = System.currentTimeMillis();
                    if (now - lastReport > 200) {
                        lastReport = now;
                        post(l -> l.onProgress(this));
                    }
                }
            }
            synchronized (this) {
                if (worker != Thread.currentThread()) {
                    return;
                }
                worker = null;
                model.status = TaskStatus.Finish.getType();
            }
            manager.save();
            post(l -> l.onProgress(this));
            post(l -> l.onFinish(this));
        } catch (Exception e) {
            synchronized (this) {
                if (worker != Thread.currentThread()) {
                    return;
                }
                worker = null;
                model.status = TaskStatus.Error.getType();
            }
            manager.save();
            HttpException error = e instanceof HttpException ? (HttpException) e : new HttpException(-1, String.valueOf(e.getMessage()));
            post(l -> l.onError(this, error));
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private interface Call {
        void on(DownloadListener listener);
    }

    private void post(Call call) {
        main.post(() -> {
            DownloadListener l = listener;
            if (l != null) {
                call.on(l);
            }
        });
    }
}
