/*
 * Base for tasks whose onTick() runs every 60 seconds on a java.util.Timer background thread,
 * first one period after start(). start() does nothing while a task is scheduled. stop() cancels
 * both the task and the timer, and start() creates a new Timer when needed, so a task can be
 * started again after stop().
 */
package app.util;

import cn.talnono.main.BaseActivity;

import com.alibaba.cloudapi.sdk.model.ApiCallback;

import java.util.Timer;
import java.util.TimerTask;

public abstract class PeriodicTask {

    protected BaseActivity activity;
    /**
     * A cancelled Timer cannot schedule again, which is why stop() drops it and start() builds a
     * new one.
     */
    private Timer timer = new Timer();
    private TimerTask task;
    private long period = 60000;
    protected ApiCallback callback;

    public PeriodicTask(BaseActivity activity) {
        this.activity = activity;
    }

    public void stop() {
        if (task != null) {
            task.cancel();
            task = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public void start() {
        if (task != null)
            return;
        task = new TickTask();
        if (timer == null)
            timer = new Timer();
        // Fixed-delay scheduling: the first tick comes after one full period, not at once.
        timer.schedule(task, period, period);
    }

    private class TickTask extends TimerTask {

        @Override
        public void run() {
            onTick();
        }

    }

    protected abstract void onTick();

    protected abstract ApiCallback createCallback();
}
