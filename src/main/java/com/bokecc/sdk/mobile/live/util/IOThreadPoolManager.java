/*
 * Lazily created singleton wrapping a thread pool for background tasks. The pool is built on the
 * first execute call and thrown away by destroy; the next execute then builds a new one. The task
 * queue and thread factory are static, so every pool built over the singleton's lifetime shares
 * them. cancel and destroy do nothing when no pool exists.
 */
package com.bokecc.sdk.mobile.live.util;

import com.bokecc.sdk.mobile.live.logging.ELog;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class IOThreadPoolManager {

    /**
     * task thread pool
     */
    private ThreadPoolExecutor executor;

    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    private static final int MIN_POOL_SIZE = 1;
    /**
     * For example, 8 processors give 5 core and 40 maximum threads, while 2 processors give 3 core
     * and 10 maximum threads.
     */
    private static final int CORE_POOL_SIZE = Math.min(CPU_COUNT + 1, 5);
    private static final int MAX_POOL_SIZE = CPU_COUNT * 5;
    private static final String LOG_TAG = "IOThreadPoolManager";

    /**
     * 线程池等待队列
     */
    private static final LinkedBlockingQueue<Runnable> taskQueue = new LinkedBlockingQueue<>();

    /**
     * 线程工厂
     */
    private static final ThreadFactory threadFactory = new ThreadFactory() {
        public final AtomicInteger threadNumber = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            // Threads are named "IOThreadPoolManager #1", "#2" and so on. The counter is static
            // and keeps counting across pools rebuilt after destroy.
            return new Thread(r, LOG_TAG + " #" + threadNumber.getAndIncrement());
        }
    };

    private IOThreadPoolManager() {
    }

    public static IOThreadPoolManager getInstance() {
        return InstanceHolder.instance;
    }

    public static class InstanceHolder {
        public static IOThreadPoolManager instance = new IOThreadPoolManager();
    }


    public void cancel(Runnable task) {
        if (executor != null) {
            executor.getQueue().remove(task);
        }
    }

    public void destroy() {
        if (executor != null) {
            // Empties the shared queue first, so waiting tasks are not left behind for the next
            // pool built on the same queue.
            for (Runnable r : executor.getQueue()) {
                executor.remove(r);
            }
            // shutdownNow interrupts running tasks. Clearing the field lets a later execute build
            // a fresh pool.
            executor.shutdownNow();
            executor = null;
        }
    }

    /**
     * 首次执行时创建线程池
     */
    public void execute(Runnable runnable) {
        if (executor == null) {
            executor = new ThreadPoolExecutor(CORE_POOL_SIZE,MAX_POOL_SIZE, 1, TimeUnit.MINUTES,
                    taskQueue, threadFactory,new ThreadPoolExecutor.CallerRunsPolicy()){
            };
        }
        try {
            // Once the pool is shut down, tasks are silently skipped. Exceptions from submit are
            // logged and not rethrown to the caller.
            if (!executor.isShutdown()) {
                executor.submit(runnable);
            }
        } catch (Exception e) {
            ELog.e(LOG_TAG, e.toString());
        }
    }
}
