package app.nativeload;

import java.util.concurrent.atomic.AtomicBoolean;

public class LibraryLoader {

    public static AtomicBoolean loading = new AtomicBoolean(false);

    // 正在加载时的并发调用直接跳过
    public static void loadLibrary(String libName) {
        // Only the caller that flips the flag from false to true loads; any concurrent caller
        // returns at once without waiting, so it may proceed before the library is loaded.
        if (loading.compareAndSet(false, true)) {
            try {
                System.loadLibrary(libName);
            } finally {
                loading.set(false);
            }
        }
    }
}
