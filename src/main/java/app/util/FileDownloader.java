/*
 * Downloads a URL into a local file on its own thread and reports back through a ResultCallback.
 * run() calls download(), which streams the HTTP body into the file and posts progress through
 * notifyProgress each time the whole percentage changes. On success run() posts onFile, and
 * failure messages go to onText through notifyError. Every listener call is posted to a Handler on
 * the main looper, so callbacks run on the UI thread while the blocking network and disk work
 * stays on this thread.
 */
package app.util;

import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;

import cn.talnono.ResultCallback;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileDownloader extends Thread {

    /**
     * Built on the main looper, so posted runnables run on the UI thread whichever thread
     * constructs the downloader.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private String url;
    private ResultCallback listener;
    private File file;

    public FileDownloader(String url, File file, ResultCallback listener) {
        this.url = url;
        this.file = file;
        this.listener = listener;
    }

    @Override
    public void run() {
        try {
            // download() reports its own failures through notifyError and then returns false, so
            // nothing more is posted here; only success posts onFile.
            final boolean downloaded = download(this.url, this.file);
            if (downloaded) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // With a null listener every result is dropped without any error.
                        if (listener != null) {
                            listener.onFile(file);
                        }
                    }
                });
            }
        } catch (Exception e) {
            // Catches anything that escapes download(); getMessage() may be null, and that null is
            // passed to onText unchanged.
            notifyError(e.getMessage());
        }
    }

    private void notifyError(final String message) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onText(message);
                }
            }
        });
    }

    /**
     * Called only when the integer percentage has changed, so each post carries a new value.
     */
    private synchronized void notifyProgress(final int value) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onIndex(value);
                }
            }
        });
    }

    public boolean download(String urlString, File file) {
        // Sets a StrictMode policy on the calling thread (the download thread when run() is used)
        // that detects disk reads, disk writes and network access and only logs the violations.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().detectDiskReads().detectDiskWrites().detectNetwork().penaltyLog().build();
        StrictMode.setThreadPolicy(policy);

        HttpURLConnection conn = null;
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            URL sourceUrl = new URL(urlString);
            conn = (HttpURLConnection) sourceUrl.openConnection();
            if (conn == null) {
                notifyError("Connection连接失败");
                return false;
            }
            //1.设置读取超时时间
            conn.setReadTimeout(10000);
            //2.设置请求方式
            conn.setRequestMethod("GET");
            //3.取消压缩
            conn.setRequestProperty("Accept-Encoding","");
            conn.setDoInput(true);
            conn.connect();
            int code = conn.getResponseCode();
            if (code == 200) {
                // getContentLength() returns -1 when the server sends no length, which makes every
                // percentage below 0.
                int maxLength = conn.getContentLength();
                //2.使用URLConnection拿到一个InputStream
                is = conn.getInputStream();
                //4.创建文件输出流
                fos = new FileOutputStream(file);
                //5.创建一个byte数组，每次读取1K
                byte[] buffer = new byte[1024];
                // Byte count so far, held in an int; it is used only to compute the percentage.
                int curLength = 0;
                int len;
                int precent = 0, lastprecent = 0;
                //6.循环读取InputStream
                while ((len = is.read(buffer)) != -1) {
                    //7.写入本地
                    fos.write(buffer, 0, len);
                    //8.计算进度
                    curLength += len;
                    // Example: with maxLength 2048 and 1024-byte reads, the first read gives 50
                    // and the second gives 100. With an unknown length the percentage stays 0,
                    // equal to lastprecent, so no progress is ever posted.
                    precent = maxLength > 0 ? (int) (curLength * 100.0 / maxLength) : 0;
                    //9.通知UI线程，更新进度
                    synchronized (this) {
                        // Posting only on change limits a download to at most 100 progress posts
                        // (1 to 100), however many 1 KB reads it takes.
                        if (precent != lastprecent) {
                            notifyProgress(precent);
                            lastprecent = precent;
                        }
                    }
                }

                // The streams are closed here on success, and the finally block closes them again
                // through closeQuietly, which swallows any error from the second close.
                fos.flush();
                fos.close();
                is.close();
                return true;
            }
            else {
                //10.数据请求不到
                notifyError("下载失败" + conn.getResponseCode());
            }
        }
        catch (Exception e) {
            // Errors from opening, reading or writing, including a FileOutputStream that cannot be
            // created, end here and return false.
            notifyError(e.getMessage());
        }
        finally {
            // Runs on every path, including after the early returns, so the connection is always
            // disconnected once it has been opened.
            closeQuietly(fos);
            closeQuietly(is);
            if (conn != null) {
                conn.disconnect();
            }
        }
        return false;
    }

    /**
     * Skips null and ignores any exception from close(), so cleanup cannot hide the real result.
     */
    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (Exception ignored) {
            }
        }
    }

}
