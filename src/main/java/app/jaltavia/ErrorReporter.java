/*
 * Sends error reports as HTTP GET URLs, one at a time, on a dedicated thread. init stores the base
 * URL in a static field, starts ReportThread once and blocks until its loop has begun. enqueue
 * builds the full URL at once, so init should come first. The thread takes each task from the
 * deque, runs it, and waits on a latch for at most 20000 ms. A failed send sleeps retryDelayMs and
 * then puts the same task back at the head. shutdown pushes a StopTask to the head and clears the
 * loop flag.
 */
package app.jaltavia;

import android.os.Build;

import org.webrtc.ThreadUtils;
import com.baijiayun.utils.LogUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingDeque;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.NetworkUtils2;

public class ErrorReporter {
    /**
     * The field is static, so every ErrorReporter instance shares it and the latest init call
     * wins.
     */
    public static String reportBaseUrl;
    public static int retryDelayMs = 8000;

    public ReportThread reportThread;

    /**
     * A deque is used so that retried reports and the StopTask can jump ahead of reports already
     * waiting.
     */
    public BlockingDeque<ReportTask> reportQueue = new LinkedBlockingDeque<>();


    /**
     * The URL, including network type and carrier, is built here on the caller's thread, using the
     * values current at the time of enqueue.
     */
    public synchronized void enqueue( ReportParams params) {
        if (reportQueue != null) {
            UrlReportTask task = new UrlReportTask(params);
            reportQueue.addLast(task);
        }
    }

    /**
     * The StopTask goes to the head, so the thread exits after its current task and leaves queued
     * reports unsent. stopLoop also ends the loop at the next condition check.
     */
    public void shutdown() {
        reportQueue.addFirst(new StopTask());
        if (reportThread != null) {
            reportThread.stopLoop();
            reportThread = null;
        }
        LogUtil.i("BRTCSDKErrReport", "BRTCReport dispose");
    }

    /**
     * Only the first call starts a thread. Later calls only replace the shared base URL.
     */
    public void init( String baseUrl) {
        reportBaseUrl = baseUrl;
        if (reportThread == null) {
            reportThread = new ReportThread();
            reportThread.start();
            reportThread.waitForReady();
        }
        LogUtil.i("BRTCSDKErrReport", "BRTCReport init");
    }

    public static String getReportBaseUrl() {
        return reportBaseUrl;
    }

    public static int getRetryDelayMs() {
        return retryDelayMs;
    }

    /**
     * String.valueOf turns null into "null" before encoding. If UTF-8 were unsupported, the raw
     * text would be returned unencoded.
     */
    private static String encode(Object value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return String.valueOf(value);
        }
    }


    public interface TaskCallback {
        void onFinished();
        void onError();
    }

    public interface ReportTask {
        boolean execute( TaskCallback callback);
        String getTaskName();
    }

    public class UrlReportTask implements ReportTask {
        public String url;
        public int errorCode;

        public UrlReportTask( ReportParams params) {
            if (params != null) {
                buildUrl(params);
            }
        }

        @Override
        public boolean execute( TaskCallback callback) {
            // An empty URL is reported through onError. ReportThread ignores the boolean result.
            if (url.isEmpty()) {
                callback.onError();
                return false;
            }

            OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder().url(url).get().build();
            Call call = client.newCall(request);

            try {
                // A non-2xx response or any exception triggers retryLater. The finally block calls
                // onFinished in every case, so the waiting latch is released.
                Response response = call.execute();
                boolean success = response.isSuccessful();
                response.close();
                if (!success) {
                    retryLater();
                }
            } catch (Exception e) {
                retryLater();
                e.printStackTrace();
            } finally {
                callback.onFinished();
            }
            return true;
        }

        @Override
        public String getTaskName() {
            return "ReportTask";
        }

        /**
         * This runs on the report thread, so its sleep delays every later report. Because the task
         * is re-added at the head, a failing report is retried next for as long as it keeps
         * failing.
         */
        public final void retryLater() {
            LogUtil.w("BRTCSDKErrReport", "Failed to send error report, try after " + getRetryDelayMs() + " ms");
            try {
                Thread.sleep((long)getRetryDelayMs());
            } catch (InterruptedException e) {
                LogUtil.e("BRTCSDKErrReport", "addToQueueAfterFailed catch InterruptedException: "
                        + e.getMessage());
                e.printStackTrace();
                Thread.currentThread().interrupt();
            }
            reportQueue.addFirst(this);
        }
        /**
         * A null message becomes "" inside the ext JSON. Every parameter is URL-encoded except the
         * numeric err_code and the fixed sdk_ver and os values.
         */
        public final void buildUrl( ReportParams params) {
            JSONObject ext = new JSONObject();
            try {
                String errMsg = params.errorMessage == null?"":params.errorMessage;
                ext.put("err_msg", errMsg);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            errorCode = params.errorCode;
            String networkType = NetworkUtils2.getNetworkType();
            String carrierName = NetworkUtils2.getCarrierName();
            String reportUrl = getReportBaseUrl() + "?"
                    + "appid=" + encode(params.appId)
                    + "&rid=" + encode(params.roomId)
                    + "&uid=" + encode(params.userId)
                    + "&rtc_type=" + encode(params.rtcType)
                    + "&sig=" + encode(params.sign)
                    + "&sdk_ver=1.3.15"
                    + "&os=Android"
                    + "&os_ver=" + encode(Build.VERSION.RELEASE)
                    + "&err_code=" + params.errorCode
                    + "&network_type=" + encode(networkType)
                    + "&carrier_name=" + encode(carrierName)
                    + "&device=" + encode(android.os.Build.MANUFACTURER + Build.MODEL)
                    +  "&ext=" + encode(ext.toString());
            url = reportUrl;
            // the signature is masked in the log
            LogUtil.i("BRTCSDKErrReport", url.replace("&sig=" + encode(params.sign), "&sig=***"));
        }
    }

    /**
     * The loop recognises this task by its name, compared case-insensitively, and stops before
     * calling execute.
     */
    public class StopTask implements ReportTask {

        @Override
        public boolean execute( TaskCallback callback) {
            return false;
        }

        @Override
        public String getTaskName() {
            return "StopTask";
        }
    }

    public class ReportThread extends Thread {
        /**
         * The field is volatile because the report thread sets it, while waitForReady and stopLoop
         * read or clear it from other threads.
         */
        public volatile boolean ready;
        public ReportThread() {
        }

        @Override
        public void run() {
            super.run();
            ready = true;
            while (!isInterrupted() && ready) {
                try {
                    // take blocks until a task arrives, so a cleared ready flag alone cannot wake
                    // the thread; the StopTask placed by shutdown does.
                    ReportTask task = reportQueue.take();
                    if (task == null) {
                        continue;
                    }
                    if (task.getTaskName().compareToIgnoreCase("StopTask") == 0) {
                        LogUtil.i("BRTCSDKErrReport", "Receive stop task, quit thread loop");
                        break;
                    }
                    // Each task gets a fresh latch. The wait is capped at 20000 ms, even for a
                    // task that never calls back.
                    CountDownLatch latch = new CountDownLatch(1);
                    task.execute(new TaskCallback() {
                        @Override
                        public void onError() {
                            latch.countDown();
                        }
                        @Override
                        public void onFinished() {
                            latch.countDown();
                        }
                    });
                    ThreadUtils.awaitUninterruptibly(latch, 20000);
                } catch (InterruptedException e) {
                    LogUtil.e("BRTCSDKErrReport", "ReportThread catch InterruptedException: "
                            + e.getMessage());
                    e.printStackTrace();
                    // Setting the interrupt flag again makes the loop condition false, so the
                    // thread finishes.
                    Thread.currentThread().interrupt();
                }
            }
            LogUtil.i("BRTCSDKErrReport", "BRTCReport thread finished");
        }


        public final void stopLoop() {
            ready = false;
        }

        /**
         * Polls every 20 ms and logs on each wait until the report thread sets ready.
         */
        public final void waitForReady() {
            while (!ready) {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    LogUtil.e("BRTCSDKErrReport", "ReportThread waitForReady catch InterruptedException: "
                            + e.getMessage());
                    e.printStackTrace();
                    Thread.currentThread().interrupt();
                }
                LogUtil.i("BRTCSDKErrReport", "wait for " + ErrorReporter.class.getSimpleName());
            }
        }
    }
}
