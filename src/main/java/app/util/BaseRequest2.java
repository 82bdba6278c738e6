/*
 * Runs a subclass's periodic task: start() schedules onTick on a single-thread executor at a fixed
 * delay of periodMillis. cancel() stops the schedule, shuts the executor down and passes a
 * listener's hash code to VolleyHttpUtil.cancelRequests. Subclasses supply onTick and the response
 * listener. start can be called again after cancel because it replaces an executor that has been
 * shut down.
 */
package app.util;

import com.android.volley.Response;
import com.prisavan.activities.BaseApiActivity;

import java.util.TimerTask;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public abstract class BaseRequest2 {
    public long periodMillis = 30 * 1000l; // default 30s
    public ScheduledExecutorService executor = new ScheduledThreadPoolExecutor(1);
    public ScheduledFuture future;
    public BaseApiActivity activity;

    public abstract void onTick();
    public abstract Response.Listener<String> createListener();

    public BaseRequest2(BaseApiActivity activity) {
        this.activity = activity;
    }

    public void cancel() {
        if (future != null) {
            future.cancel(true);
            future = null;
        }
        executor.shutdown();
        if(createListener()!=null)
            VolleyHttpUtil.cancelRequests(createListener().hashCode());
    }

    public void start() {
        // A non-null future means a schedule is already running, so repeated calls do not stack up
        // ticks.
        if (future != null) return;
        if (executor.isShutdown()) executor = new ScheduledThreadPoolExecutor(1);
        // The first tick comes one full period after start, and each later tick comes one period
        // after the previous one finishes; with the default that is 30 s each time.
        future = executor.scheduleWithFixedDelay(new TickTask(),
                periodMillis, periodMillis, TimeUnit.MILLISECONDS);
    }

    public class TickTask extends TimerTask {
        @Override
        public void run() {
            // Runs on the executor's thread, not on the thread that called start.
            onTick();
        }
    }
}
