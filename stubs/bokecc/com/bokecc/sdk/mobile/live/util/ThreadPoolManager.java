/* Stand-in for the CC live SDK (not served by any registry): only the members this app calls. */
package com.bokecc.sdk.mobile.live.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/** The SDK's pool for parsing work (IOThreadPoolManager is the one for file and network IO). */
public class ThreadPoolManager {
    private static final ThreadPoolManager INSTANCE = new ThreadPoolManager();
    private final AtomicInteger count = new AtomicInteger(1);
    private final ExecutorService executor = Executors.newCachedThreadPool(
            r -> new Thread(r, "ThreadPoolManager #" + count.getAndIncrement()));

    private ThreadPoolManager() {
    }

    public static ThreadPoolManager getInstance() {
        return INSTANCE;
    }

    public void execute(Runnable task) {
        executor.execute(task);
    }
}
