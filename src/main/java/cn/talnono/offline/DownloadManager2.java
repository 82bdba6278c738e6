package cn.talnono.offline;

import android.text.TextUtils;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;

import org.xutils.DbManager;
import org.xutils.common.Callback;
import org.xutils.common.task.PriorityExecutor;
import org.xutils.common.util.LogUtil;
import org.xutils.db.converter.ColumnConverterFactory;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.x;

import app.download3.DownloadState;
import app.download3.DownloadStateConverter;
import app.download4.FileUtils;
import app.ui.CustomToast;

/**
 * Offline cache of the course videos (table "download"): each record is fetched by URL into the app's download
 * directory with xUtils' HTTP download (resumable), its state and progress kept in the record. Records not finished
 * make the downloading list, finished ones the downloaded list. Player screens listen for the cache list showing.
 */
public class DownloadManager2 {
    public static volatile DownloadManager2 instance;

    static {
        ColumnConverterFactory.registerColumnConverter(DownloadState.class, new DownloadStateConverter());
    }

    /** Screens that offer the offline cache (players); told when the downloading list empties or fills. */
    public interface OfflineCacheListener {
        default void openOfflineCache() {
        }

        default void onCacheStateChanged(boolean isCacheStateShowing) {
        }
    }

    /** Two videos transfer at once; the rest wait on this executor. */
    public final Executor executor = new PriorityExecutor(2, true);
    private final List<DownloadInfo> infos = new ArrayList<DownloadInfo>();
    private final ConcurrentHashMap<Long, DownloadTask> tasks = new ConcurrentHashMap<Long, DownloadTask>();
    private final List<OfflineCacheListener> listeners = new CopyOnWriteArrayList<OfflineCacheListener>();
    public DbManager db;

    public static DownloadManager2 getInstance() {
        if (instance == null) {
            synchronized (DownloadManager2.class) {
                if (instance == null) {
                    instance = new DownloadManager2();
                }
            }
        }
        return instance;
    }

    private DownloadManager2() {
        db = x.getDb(new DbManager.DaoConfig().setDbName("download").setDbVersion(1));
        try {
            List<DownloadInfo> stored = db.selector(DownloadInfo.class).findAll();
            if (stored != null) {
                for (DownloadInfo info : stored) {
                    // no transfer survives the process: an unfinished record waits for the user to start it again
                    if (info.getState().getValue() < DownloadState.FINISHED.getValue()) {
                        info.setState(DownloadState.STOPPED);
                    }
                    infos.add(info);
                }
            }
        } catch (DbException e) {
            LogUtil.e(e.getMessage(), e);
        }
    }

    public void addListener(OfflineCacheListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(OfflineCacheListener listener) {
        listeners.remove(listener);
    }

    private void notifyCacheState() {
        boolean showing = !getUnfinishedInfos().isEmpty();
        for (OfflineCacheListener listener : listeners) {
            listener.onCacheStateChanged(showing);
        }
    }

    /** Whether a record downloads from this address. */
    public boolean isInDownloadList(String url) {
        for (DownloadInfo info : infos) {
            if (TextUtils.equals(info.getUrl(), url)) {
                return true;
            }
        }
        return false;
    }

    /** Whether the video of this id is in the cache list. */
    public boolean isInCacheList(String urlid) {
        for (DownloadInfo info : infos) {
            if (TextUtils.equals(info.getUrlid(), urlid)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Adds a video to the cache list and starts it.
     *
     * @param showNotify tells the user where the video will be found (the first of a batch)
     */
    public void addDownload(String url, String label, String urlid, String categorylabel, boolean showNotify) throws DbException {
        String savePath = FileUtils.getDownloadDirectory(x.app()) + "tv_" + System.nanoTime() + ".mp4";
        startDownload(url, label, urlid, savePath, categorylabel, true, false, null);
        if (showNotify) {
            CustomToast.makeToast(x.app(), "已加入缓存列表，\n请在离线缓存中查看", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Starts (or resumes) the download of a record, creating it on first call. A running task only switches its
     * progress to the given row.
     */
    public synchronized void startDownload(String url, String label, String urlid, String savePath, String categorylabel,
                                           boolean autoResume, boolean autoRename, BaseDownloadViewHolder holder) throws DbException {
        String fileSavePath = new File(savePath).getAbsolutePath();
        DownloadInfo info = null;
        for (DownloadInfo item : infos) {
            if (TextUtils.equals(item.getLabel(), label) && TextUtils.equals(item.getFileSavePath(), fileSavePath)) {
                info = item;
            }
        }
        if (info == null) {
            info = db.selector(DownloadInfo.class).where("label", "=", label)
                    .and("fileSavePath", "=", fileSavePath).findFirst();
            if (info == null) {
                info = new DownloadInfo();
                info.setUrl(url);
                info.setLabel(label);
                info.setUrlid(urlid);
                info.setCategorylabel(categorylabel);
                info.setFileSavePath(fileSavePath);
                info.setAutoResume(autoResume);
                info.setAutoRename(autoRename);
                info.setState(DownloadState.WAITING);
                db.saveBindingId(info);
            }
            infos.add(info);
        }
        DownloadTask task = tasks.get(info.getId());
        if (task != null) {
            // a stopped transfer that has not ended yet still locks the file: it starts again once it ends
            task.restart = task.isCancelled();
            task.holder = holder;
            if (holder != null) {
                holder.update(info);
            }
            return;
        }
        task = new DownloadTask(info, holder);
        if (holder != null) {
            holder.update(info);
        }
        RequestParams params = new RequestParams(url);
        params.setAutoResume(info.isAutoResume());
        params.setAutoRename(info.isAutoRename());
        params.setSaveFilePath(info.getFileSavePath());
        params.setExecutor(executor);
        params.setCancelFast(true);
        tasks.put(info.getId(), task);
        task.cancelable = x.http().get(params, task);
        notifyCacheState();
    }

    public void stopDownload(DownloadInfo info) {
        DownloadTask task = tasks.get(info.getId());
        if (task != null) {
            task.cancel();
        }
    }

    public void stopAllDownload() {
        for (DownloadTask task : tasks.values()) {
            task.cancel();
        }
    }

    /** Stops the download and deletes its record; the caller deletes the file. */
    public void removeDownload(DownloadInfo info) throws DbException {
        stopDownload(info);
        tasks.remove(info.getId());
        db.delete(info);
        infos.remove(info);
        notifyCacheState();
    }

    /** Every record, in the order added (the list itself). */
    public List<DownloadInfo> getInfos() {
        return infos;
    }

    public List<DownloadInfo> getFinishedInfos() {
        List<DownloadInfo> finished = new ArrayList<DownloadInfo>();
        for (DownloadInfo info : infos) {
            if (info.getState() == DownloadState.FINISHED) {
                finished.add(info);
            }
        }
        return finished;
    }

    public List<DownloadInfo> getUnfinishedInfos() {
        List<DownloadInfo> unfinished = new ArrayList<DownloadInfo>();
        for (DownloadInfo info : infos) {
            if (info.getState() != DownloadState.FINISHED) {
                unfinished.add(info);
            }
        }
        return unfinished;
    }

    private void save(DownloadInfo info) {
        try {
            db.update(info);
        } catch (DbException e) {
            LogUtil.e(e.getMessage(), e);
        }
    }

    /** One HTTP download; updates its record and forwards each step to the row shown for it. */
    private class DownloadTask implements Callback.ProgressCallback<File>, Callback.Cancelable {
        final DownloadInfo info;
        BaseDownloadViewHolder holder;
        Callback.Cancelable cancelable;
        boolean cancelled;
        boolean restart;

        DownloadTask(DownloadInfo info, BaseDownloadViewHolder holder) {
            this.info = info;
            this.holder = holder;
        }

        @Override
        public void onWaiting() {
            info.setState(DownloadState.WAITING);
            save(info);
            if (holder != null) holder.onWaiting();
        }

        @Override
        public void onStarted() {
            info.setState(DownloadState.STARTED);
            save(info);
            if (holder != null) holder.onStarted();
        }

        @Override
        public void onLoading(long total, long current, boolean isDownloading) {
            if (!isDownloading) {
                return;
            }
            info.setState(DownloadState.STARTED);
            info.setFileLength(total);
            info.setProgress(total > 0 ? (int) (current * 100 / total) : 0);
            save(info);
            if (holder != null) holder.onLoading(total, current);
            info.setLoadingdata(System.currentTimeMillis());
            info.setCurrentold(current);
        }

        @Override
        public void onSuccess(File result) {
            info.setState(DownloadState.FINISHED);
            info.setProgress(100);
            info.setFileLength(result.length());
            info.setFileSavePath(result.getAbsolutePath());
            save(info);
            if (holder != null) holder.onSuccess(result);
            notifyCacheState();
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            info.setState(DownloadState.ERROR);
            save(info);
            if (holder != null) holder.onError(ex, isOnCallback);
        }

        @Override
        public void onCancelled(Callback.CancelledException cex) {
            info.setState(DownloadState.STOPPED);
            save(info);
            if (holder != null) holder.onCancelled(cex);
        }

        @Override
        public void onFinished() {
            tasks.remove(info.getId(), this);
            if (restart) {
                try {
                    startDownload(info.getUrl(), info.getLabel(), info.getUrlid(), info.getFileSavePath(),
                            info.getCategorylabel(), info.isAutoResume(), info.isAutoRename(), holder);
                } catch (DbException e) {
                    LogUtil.e(e.getMessage(), e);
                }
            }
        }

        @Override
        public void cancel() {
            cancelled = true;
            restart = false;
            if (cancelable != null) {
                cancelable.cancel();
            }
        }

        @Override
        public boolean isCancelled() {
            return cancelled;
        }
    }
}
