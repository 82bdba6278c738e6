package download;

import android.view.View;

import com.prisavan.offline.DownloadPDFInfo;

import java.io.File;

import org.xutils.common.Callback;
import org.xutils.x;

/**
 * Row of a handout (PDF) being downloaded: binds its views by {@code @ViewInject} and receives the
 * progress of the {@link PdfDownloadManager} task the row was handed to.
 */
public abstract class DownloadCallback {
    public DownloadPDFInfo downloadInfo;

    public DownloadCallback(View view, DownloadPDFInfo downloadInfo) {
        this.downloadInfo = downloadInfo;
        x.view().inject(this, view);
    }

    public final DownloadPDFInfo getDownloadInfo() {
        return downloadInfo;
    }

    /** The task now reports into this row for the given record. */
    public void onReload(DownloadPDFInfo videoInfo) {
        this.downloadInfo = videoInfo;
    }

    public abstract void onWaiting();

    public abstract void onStarted();

    public abstract void onLoading(long total, long current);

    public abstract void onSuccess(File result);

    public abstract void onError(Throwable ex, boolean isOnCallback);

    public abstract void onCancelled(Callback.CancelledException cex);
}
