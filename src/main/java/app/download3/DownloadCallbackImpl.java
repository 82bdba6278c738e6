/*
 * Handles each xUtils progress event the same way. It first writes the record's state, plus
 * lengths and progress for loading and success, and stores it through save(). Then it forwards the
 * event to the attached viewHolder, if any. setDownloadInfo and setDownloadManager must run before
 * the first event, since update and removeTask use both directly. switchViewHolder lets another
 * row take over a running download.
 */
package app.download3;

import com.prisavan.download.DownloadInfo;

import java.io.File;
import java.text.SimpleDateFormat;

import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.ex.DbException;

/**
 * The HTTP download callback of one {@link DownloadManager3} record: keeps the record's state,
 * length and progress up to date in its database and hands each step to the row shown for it.
 */
public class DownloadCallbackImpl implements Callback.ProgressCallback<File>, Callback.Cancelable {
    /**
     * May be null, and every forward checks it. Its info is pointed at the record whenever it is
     * set or switched.
     */
    public DownloadCallback viewHolder;
    public DownloadInfo downloadInfo;
    public DownloadManager3 downloadManager;
    /**
     * The running request's handle, which cancel() forwards to.
     */
    public Callback.Cancelable cancelable;
    /**
     * Set only by cancel() and never cleared.
     */
    public boolean cancelled;

    public DownloadCallbackImpl(DownloadCallback viewHolder) {
        this.viewHolder = viewHolder;
    }

    public void setDownloadManager(DownloadManager3 downloadManager) {
        this.downloadManager = downloadManager;
    }

    public void setDownloadInfo(DownloadInfo downloadInfo) {
        this.downloadInfo = downloadInfo;
        if (viewHolder != null) {
            viewHolder.info = downloadInfo;
        }
    }

    public void setCancelable(Callback.Cancelable cancelable) {
        this.cancelable = cancelable;
    }

    public void switchViewHolder(DownloadCallback viewHolder) {
        this.viewHolder = viewHolder;
        if (viewHolder != null) {
            viewHolder.info = downloadInfo;
        }
    }

    /**
     * Subclasses override this to store the record through a different manager.
     */
    public void save() throws DbException {
        downloadManager.updateDownloadInfo(downloadInfo);
    }

    public void removeTask() {
        // The two-argument remove only deletes the entry if it still maps to this callback, so a
        // newer task registered for the same record stays.
        downloadManager.cancelableMap.remove(downloadInfo, this);
    }

    /**
     * Final, so subclasses change how the record is stored through save() and not the state steps.
     * A database error is logged and swallowed, leaving the in-memory state ahead of the stored
     * one.
     */
    public final void update(DownloadState state) {
        downloadInfo.setAlystate(state.getValue());
        try {
            save();
        } catch (DbException e) {
            LogUtil.e(e.getMessage(), e);
        }
    }

    @Override
    public void onWaiting() {
        update(DownloadState.WAITING);
        if (viewHolder != null) viewHolder.onWaiting();
    }

    @Override
    public void onStarted() {
        update(DownloadState.STARTED);
        if (viewHolder != null) viewHolder.onStarted();
    }

    @Override
    public void onLoading(long total, long current, boolean isDownloading) {
        // Progress events not flagged as downloading are ignored.
        if (!isDownloading) {
            return;
        }
        downloadInfo.setFilelength(total);
        downloadInfo.setDownloadedlength(current);
        // Multiplies before dividing in long arithmetic. Example: current 500000 of total 2000000
        // gives 50000000 / 2000000 = 25. A zero or negative total gives 0 instead of dividing.
        downloadInfo.setProgress(total > 0 ? (int) (current * 100 / total) : 0);
        // Every progress event writes the database once.
        update(DownloadState.STARTED);
        if (viewHolder != null) viewHolder.onLoading(total, current);
        // The event time and position are set after save(), so they reach the database only at the
        // next save.
        downloadInfo.setAlyloadingdata(System.currentTimeMillis());
        downloadInfo.setAlycurrentold(current);
    }

    @Override
    public void onSuccess(File result) {
        downloadInfo.setProgress(100);
        // Both lengths come from the finished file, so they equal its size on disk.
        downloadInfo.setFilelength(result.length());
        downloadInfo.setDownloadedlength(result.length());
        // Formatted with a new formatter in the device's default time zone.
        downloadInfo.setFinishtime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(System.currentTimeMillis()));
        update(DownloadState.FINISHED);
        if (viewHolder != null) viewHolder.onSuccess(result);
    }

    @Override
    public void onError(Throwable ex, boolean isOnCallback) {
        update(DownloadState.ERROR);
        if (viewHolder != null) viewHolder.onError(ex, isOnCallback);
    }

    @Override
    public void onCancelled(Callback.CancelledException cex) {
        // A cancel is stored as STOPPED, which is kept apart from ERROR.
        update(DownloadState.STOPPED);
        if (viewHolder != null) viewHolder.onCancelled(cex);
    }

    @Override
    public void onFinished() {
        // xUtils calls this after success, error or cancel, so the task leaves the manager's map
        // on every outcome.
        removeTask();
    }

    @Override
    public void cancel() {
        // Set before forwarding, so isCancelled reports true even if no request handle is attached
        // yet.
        cancelled = true;
        if (cancelable != null) {
            cancelable.cancel();
        }
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }
}
