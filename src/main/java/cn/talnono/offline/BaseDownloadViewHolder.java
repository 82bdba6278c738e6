package cn.talnono.offline;

import android.view.View;

import java.io.File;

import org.xutils.common.Callback;
import org.xutils.x;


/**
 * Row of a video in the download lists: binds its views by {@code @ViewInject}/{@code @Event} and receives the
 * progress of the {@link DownloadManager2} task the row was handed to.
 */
public abstract class BaseDownloadViewHolder {
    protected DownloadInfo downloadInfo;

    public BaseDownloadViewHolder(View view, DownloadInfo downloadInfo) {
        this.downloadInfo = downloadInfo;
        x.view().inject(this, view);
    }

    public final DownloadInfo getDownloadInfo() {
        return downloadInfo;
    }

    /** The row now shows (and the task reports into it for) the given record. */
    public void update(DownloadInfo downloadInfo) {
        this.downloadInfo = downloadInfo;
    }

    public abstract void onWaiting();

    public abstract void onStarted();

    public abstract void onLoading(long total, long current);

    public abstract void onSuccess(File result);

    public abstract void onError(Throwable ex, boolean isOnCallback);

    public abstract void onCancelled(Callback.CancelledException cex);
}
