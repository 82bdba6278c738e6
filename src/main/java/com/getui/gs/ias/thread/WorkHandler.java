/*
 * Runs tasks on one dedicated Android HandlerThread through a Handler bound to its Looper, so
 * posted tasks execute one at a time, in due-time order, off the caller's thread. The shared
 * instance is created lazily, and creating it starts the thread.
 */
package com.getui.gs.ias.thread;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.getui.gs.ias.util.Logger;

public class WorkHandler {

    private static volatile WorkHandler instance = null;

    private Handler handler;

    private HandlerThread thread = new HandlerThread("GS-IAS-3.0.0.0") {
        @Override
        public void run() {
            // Logs the looper thread's id once before the message loop starts.
            Logger.debug("HandlerThread thread id:" + Thread.currentThread().getId());
            super.run();
        }
    };


    /**
     * Double-checked locking on a volatile field, so every caller sees one fully constructed
     * instance.
     */
    public static WorkHandler getInstance() {

        if (instance == null) {
            synchronized (WorkHandler.class) {
                if (instance == null) {
                    instance = new WorkHandler();
                }
            }
        }
        return instance;
    }

    public WorkHandler() {
        // The thread must be started before getLooper, which blocks until the looper is prepared
        // and returns null otherwise.
        thread.start();
        handler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Plain messages are only logged; Runnables posted through post bypass
                // handleMessage and run directly.
                Logger.debug("thread id:" + Thread.currentThread().getId());
            }
        };
    }

    public void post(Runnable task) {

        // A zero delay still queues the task behind messages that are already due.
        postDelayed(task, 0);
    }

    public void postDelayed(Runnable task, long delayMillis) {

        try {
            if (handler != null) {
                handler.postDelayed(task, delayMillis);
            }
        } catch (Throwable e) {
            Logger.error(e);
        }
    }
}
