/*
 * Wraps a two-thread ScheduledThreadPoolExecutor behind a lazily created shared instance and
 * offers one-shot delayed, fixed-rate repeating and immediate submission of tasks. Each submit
 * method catches any Throwable from the pool, logs it, and reports failure by returning null or
 * false instead of throwing.
 */
package com.getui.gs.ias.thread;

import com.getui.gs.ias.util.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ScheduledExecutor {


    private static ScheduledExecutor instance = null;

    private final List<Future> futures = new ArrayList<>();
    private ScheduledThreadPoolExecutor executor = null;

    public ScheduledExecutor() {
        // Two core threads, so at most two scheduled or submitted tasks run at the same moment.
        executor = new ScheduledThreadPoolExecutor(2);
    }

    /**
     * Like WorkHandler this check is synchronized, so concurrent first calls share a single pool.
     */
    public static synchronized ScheduledExecutor getInstance() {

        if (instance == null) {
            instance = new ScheduledExecutor();
        }
        return instance;
    }

    public ScheduledFuture schedule(Runnable task, long delayMillis) {
        try {
            // A null task or a rejected submission throws, which is caught here and turned into a
            // null return.
            return executor.schedule(task, delayMillis, TimeUnit.MILLISECONDS);
        } catch (Throwable e) {
            Logger.error(e);
            return null;
        }
    }

    public ScheduledFuture scheduleRepeating(Runnable r, long initialDelay, long delay) {
        try {
            // Both times are in milliseconds and the period runs from start to start; a
            // non-positive period throws IllegalArgumentException, which ends up as null.
            return executor.scheduleAtFixedRate(r, initialDelay, delay, TimeUnit.MILLISECONDS);
        } catch (Throwable e) {
            Logger.error(e);
            return null;
        }
    }

    public boolean execute(Runnable task) {

        try {
            // True means only that the pool accepted the task, not that it has run.
            executor.execute(task);
            return true;
        } catch (Throwable e) {
            Logger.error(e);
            return false;
        }
    }
}
