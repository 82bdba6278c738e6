/*
 * Reports the last play position of live lessons and recorded videos to the server, and runs a
 * periodic task on a single-thread scheduler. Both report methods return at once unless enabled is
 * true, so setEnabled(true) must come first. startTimer schedules the caller's task with a fixed
 * delay, rebuilding the executor if cancelTask shut it down. setCourse stores the course id that
 * report passes to reportVideoPosition.
 */
package app.util;

import android.content.Context;

import com.android.volley.VolleyError;
import com.prisavan.App;

import java.util.HashMap;
import java.util.TimerTask;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class PlayPositionReporter {
    public Context context;
    public ScheduledExecutorService executor;
    public Future scheduledTask;
    /**
     * Starts false, so nothing is reported until setEnabled(true). The checks unbox this value, so
     * it must not be set to null.
     */
    public Boolean enabled = false;

    public PlayPositionReporter(Context context) {
        this.context = context;
        executor = new ScheduledThreadPoolExecutor(1);
    }

    public void cancelTask() {
        if (scheduledTask != null) {
            // cancel(true) interrupts a run in progress. The executor is shut down only when a
            // task exists, and startTimer makes a new executor on its next call.
            scheduledTask.cancel(true);
            scheduledTask = null;
            executor.shutdown();
        }
    }

    public void reportLivePosition(final String code,
                                   final String lastPosition,
                                   final String type,
                                   final String playid,
                                   final String playname,
                                   final String courseId,
                                   final String termId) {
        // Disabled reporting sends no request at all.
        if (enabled == false) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("code", code);
        // The uid is read from the stored account on every report.
        params.put("uid", App.loadAccount(context).getUid());
        params.put("lastposition", lastPosition);
        params.put("type", type);
        params.put("courseid", courseId); // 课程id
        params.put("unitid", playid); // 节id
        params.put("unitname", playname); // 节名称
        params.put("termId", termId + ""); // 学期
        VolleyHttpUtil.sendPostRequest
                (context,
                        this.getClass().getSimpleName(),
                        App.baseUrl + "/live/setlastplayposition",
                        "【直播】设置用户观看最后的位置",
                        params, res -> {

                        },
                        error -> onLiveReportError(error)
                );
    }

    public static void onLiveReportError(VolleyError error) {

    }

    public void reportVideoPosition(final String code,
                                    final String lastPosition,
                                    final String type,
                                    final String playid,
                                    final String courseId) {
        if (enabled == false) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.loadAccount(context).getUid());
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("courseid", courseId); // 课程id
        params.put("type", type);
        params.put("code", code);
        params.put("lastposition", lastPosition);
        VolleyHttpUtil.sendPostRequest
                (context,
                        this.getClass().getSimpleName(),
                        App.baseUrl + "/video/setLastPlayPosition",
                        "【动态视频】设置某个视频最后播放的位置",
                        params, res -> {

                        },
                        error -> onVideoReportError(error)
                );
    }

    public static void onVideoReportError(VolleyError error) {

    }

    public void startTimer(TimerTask task) {
        /**
         * 开始定时上报
         */
        if (executor.isShutdown()) {
            executor = new ScheduledThreadPoolExecutor(1);
        }
        // The first run waits as long as the gap between runs: 30 s when App.isUpgrading or
        // App.isPlayerReady is set, 10 s otherwise.
        if (App.isUpgrading || App.isPlayerReady) {
            // scheduledTask holds only the latest scheduled task, and that is the one cancelTask
            // cancels.
            scheduledTask = executor.scheduleWithFixedDelay
                    (task,
                            30000,
                            30000,
                            TimeUnit.MILLISECONDS
                    );
        } else {
            scheduledTask = executor.scheduleWithFixedDelay
                    (task,
                            10000,
                            10000,
                            TimeUnit.MILLISECONDS
                    );
        }
    }

    /** The course the other version's players report positions under (set before reporting). */
    public String courseId;

    public void setCourse(com.prisavan.bean.Course course) {
        // A null course clears courseId; otherwise the course id is stored as a string.
        this.courseId = course == null ? null : String.valueOf(course.getCourseId());
    }

    /** A recorded video's position in the course set by setCourse; the title names the lesson. */
    public void report(String code, String lastPosition, String type, String title) {
        // courseId comes from the last setCourse call and is null if setCourse was never called.
        reportVideoPosition(code, lastPosition, type, title, courseId);
    }

    public Boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }
}
