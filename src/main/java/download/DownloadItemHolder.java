package download;

import android.view.View;

import com.prisavan.offline.DownloadVideoInfo;

import java.io.File;

import org.xutils.common.Callback;
import org.xutils.x;

/**
 * Row of a video being downloaded: binds its views by {@code @ViewInject} and receives the
 * progress of the {@link VideoDownloadManager} task the row was handed to.
 */
public abstract class DownloadItemHolder {
    public DownloadVideoInfo downloadInfo;

    public DownloadItemHolder(View view, DownloadVideoInfo downloadInfo) {
        this.downloadInfo = downloadInfo;
        x.view().inject(this, view);
    }

    public final DownloadVideoInfo getDownloadInfo() {
        return downloadInfo;
    }

    /** The task now reports into this row for the given record. */
    public void onBindInfo(DownloadVideoInfo videoInfo) {
        this.downloadInfo = videoInfo;
    }

    public abstract void onWaiting();

    public abstract void onStarted();

    public abstract void onLoading(long total, long current);

    public abstract void onSuccess(File result);

    public abstract void onError(Throwable ex, boolean isOnCallback);

    public abstract void onCancelled(Callback.CancelledException cex);
}
