// Stand-in for the X5 (Tencent TBS) document-reader kernel download and install, which no registry
// serves: the kernel is not fetched here; a requested download counts as done at once and its
// install as succeeded (200), so the document reader opens.
package tbs;

import android.content.Context;

public final class TbsCore {
    private static volatile boolean downloaded;

    private TbsCore() {
    }

    public static void startDownload(Context context) {
        downloaded = true;
    }

    public static boolean isDownloaded() {
        return downloaded;
    }

    public static int getDownloadProgress() {
        return downloaded ? 100 : 0;
    }

    public static int getInstallCode() {
        return downloaded ? 200 : 0;
    }
}
