package app.nativeload;

import java.util.concurrent.atomic.AtomicBoolean;

public class LibraryLoader {

    public static AtomicBoolean loading = new AtomicBoolean(false);

    // 正在加载时的并发调用等待前一次加载完成后再加载自己的库
    public static synchronized void loadLibrary(String libName) {
        // Callers take turns, so a concurrent caller waits for the load in progress and then
        // loads its own library.
        if (loading.compareAndSet(false, true)) {
            try {
                System.loadLibrary(libName);
            } finally {
                loading.set(false);
            }
        }
    }
}
