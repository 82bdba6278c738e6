/*
 * Keeps one database-backed manager and loads every saved record when it is built; building the
 * manager starts no transfer. addDownload skips a urlid that is already listed, creates a save
 * path and calls addNewDownload. That method finds or creates the record, then either moves a
 * running task onto a new row or starts an HTTP get. DownloadTask callbacks write each state
 * change to the record and move it to downloadedList on success. tasks maps a record id to its
 * live task until onFinished.
 */
package download;

import android.text.TextUtils;
import android.widget.Toast;

import com.prisavan.offline.DownloadPDFInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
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
 * Downloads of handouts and courseware PDFs (table "pdfdownload"): each record is fetched by URL into
 * the app's download directory with xUtils' HTTP download (resumable), its state and progress kept
 * in the record. Records not finished are the downloading list, finished ones the downloaded list.
 */
public class PdfDownloadManager {
    /**
     * The field is volatile so the double-checked lock in getInstance never hands out a half-built
     * manager.
     */
    public static volatile PdfDownloadManager instance;

    static {
        // The static block runs before any instance exists, so the converter is registered before
        // the constructor reads DownloadState columns.
        ColumnConverterFactory.registerColumnConverter(DownloadState.class, new DownloadStateConverter());
    }

    /** Two files transfer at once; the rest wait on this executor. */
    public final Executor executor = new PriorityExecutor(2, true);
    public final List<DownloadPDFInfo> downloadingList = new ArrayList<DownloadPDFInfo>();
    public final List<DownloadPDFInfo> downloadedList = new ArrayList<DownloadPDFInfo>();
    /**
     * Maps a record id to its running task. onFinished removes the entry only while it still
     * points to that same task.
     */
    public final ConcurrentHashMap<Long, DownloadTask> tasks = new ConcurrentHashMap<Long, DownloadTask>();
    public DbManager db;

    public static PdfDownloadManager getInstance() {
        if (instance == null) {
            synchronized (PdfDownloadManager.class) {
                if (instance == null) {
                    instance = new PdfDownloadManager();
                }
            }
        }
        return instance;
    }

    /**
     * Every record not FINISHED, including ERROR and STOPPED ones, goes to the downloading list.
     */
    public PdfDownloadManager() {
        db = x.getDb(new DbManager.DaoConfig().setDbName("pdfdownload").setDbVersion(1));
        try {
            List<DownloadPDFInfo> infos = db.selector(DownloadPDFInfo.class).findAll();
            if (infos != null) {
                for (DownloadPDFInfo info : infos) {
                    if (info.getState() == DownloadState.FINISHED) {
                        downloadedList.add(info);
                    } else {
                        downloadingList.add(info);
                    }
                }
            }
        } catch (DbException e) {
            // If loading fails, the lists keep whatever was added before the exception.
            LogUtil.e(e.getMessage(), e);
        }
    }

    /** The records still downloading; the downloading screen lists and edits this list itself. */
    public List<DownloadPDFInfo> getDownloadList() {
        // This is the live list, not a copy, so edits made by callers change the manager's state.
        return downloadingList;
    }

    public List<DownloadPDFInfo> getDownloadingList() {
        return downloadingList;
    }

    public List<DownloadPDFInfo> getTasks() {
        return downloadingList;
    }

    public List<DownloadPDFInfo> getTaskList() {
        return downloadingList;
    }

    public List<DownloadPDFInfo> getDownloadedList() {
        return downloadedList;
    }

    public List<DownloadPDFInfo> getFinishedList() {
        return downloadedList;
    }

    /**
     * Returns a new list with finished records first, so callers can change it freely.
     */
    public List<DownloadPDFInfo> getAllDownloads() {
        List<DownloadPDFInfo> all = new ArrayList<DownloadPDFInfo>(downloadedList);
        all.addAll(downloadingList);
        return all;
    }

    public boolean isInCacheList(String urlid) {
        return find(urlid) != null;
    }

    /**
     * TextUtils.equals treats two nulls as equal, so a null urlid matches a record that has no
     * urlid.
     */
    public final DownloadPDFInfo find(String urlid) {
        for (DownloadPDFInfo info : getAllDownloads()) {
            if (TextUtils.equals(info.getUrlid(), urlid)) {
                return info;
            }
        }
        return null;
    }

    /**
     * Adds a handout to the cache list and starts it; one already listed is not added again.
     *
     * @param showNotify tells the user where the handout will be found (the first of a batch)
     */
    public void addDownload(String urlid, String label, String url, String categorylabel, boolean showNotify) throws DbException {
        if (isInCacheList(urlid)) {
            return;
        }
        // The save path is the download directory plus "pdf", the nanoTime value and ".pdf", which
        // gives each new handout its own file name.
        String savePath = FileUtils.getDownloadDirectory(x.app()) + "pdf" + System.nanoTime() + ".pdf";
        // The download resumes automatically, keeps the given file name and has no row attached.
        addNewDownload(url, label, urlid, savePath, categorylabel, true, false, null);
        if (showNotify) {
            CustomToast.makeToast(x.app(), "已开始下载，\n本课件请在我的缓存目录中查看", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Starts (or resumes) the download of a record, creating it on first call. A running task
     * only switches its progress to the given row.
     */
    public synchronized void addNewDownload(String url, String label, String urlid, String savePath, String categorylabel,
                                           boolean autoResume, boolean autoRename, DownloadCallback holder) throws DbException {
        // The path is made absolute so it compares equal to the stored fileSavePath.
        String fileSavePath = new File(savePath).getAbsolutePath();
        DownloadPDFInfo info = null;
        // A record matches only when both urlid and path agree. If several match, the last one
        // wins.
        for (DownloadPDFInfo item : downloadingList) {
            if (TextUtils.equals(item.getUrlid(), urlid) && TextUtils.equals(item.getFileSavePath(), fileSavePath)) {
                info = item;
            }
        }
        if (info == null) {
            // A record found only in the database is put into the downloading list.
            info = db.selector(DownloadPDFInfo.class).where("urlid", "=", urlid)
                    .and("fileSavePath", "=", fileSavePath).findFirst();
            if (info == null) {
                info = new DownloadPDFInfo();
                info.setUrl(url);
                info.setLabel(label);
                info.setUrlid(urlid);
                info.setCategorylabel(categorylabel);
                info.setFileSavePath(fileSavePath);
                info.setAutoResume(autoResume);
                info.setAutoRename(autoRename);
                info.setState(DownloadState.WAITING);
                // saveBindingId writes the generated id back to the record, and the task map
                // relies on that id.
                db.saveBindingId(info);
            }
            downloadingList.add(info);
        }
        DownloadTask task = tasks.get(info.getId());
        // A task that has been cancelled but not yet finished is replaced by a new one.
        if (task != null && !task.isCancelled()) {
            task.holder = holder;
            if (holder != null) {
                holder.onReload(info);
            }
            return;
        }
        task = new DownloadTask(info, holder);
        if (holder != null) {
            holder.onReload(info);
        }
        RequestParams params = new RequestParams(url);
        params.setAutoResume(info.isAutoResume());
        params.setAutoRename(info.isAutoRename());
        params.setSaveFilePath(info.getFileSavePath());
        params.setExecutor(executor);
        params.setCancelFast(true);
        // The task is registered before get is called, so callbacks that arrive early already find
        // it.
        tasks.put(info.getId(), task);
        // A cancel that arrives before this assignment only sets the flag.
        task.cancelable = x.http().get(params, task);
    }

    /**
     * The record stays in the downloading list, and onCancelled marks it STOPPED.
     */
    public void stopDownload(DownloadPDFInfo info) {
        DownloadTask task = tasks.get(info.getId());
        if (task != null) {
            task.cancel();
        }
    }

    /** Stops the download, deletes its record and its (partial) file. */
    public void removeDownload(DownloadPDFInfo info) throws DbException {
        // The transfer is stopped before its files are deleted. Both the save path and the same
        // path with ".tmp" are deleted.
        stopDownload(info);
        tasks.remove(info.getId());
        db.delete(info);
        downloadingList.remove(info);
        downloadedList.remove(info);
        FileUtils.deleteFile(info.getFileSavePath());
        FileUtils.deleteFile(info.getFileSavePath() + ".tmp");
    }

    public void updateDownloadInfo(DownloadPDFInfo info) throws DbException {
        db.update(info);
    }

    /**
     * Unlike updateDownloadInfo, this only logs a database error, so the task callbacks keep
     * running.
     */
    public final void save(DownloadPDFInfo info) {
        try {
            db.update(info);
        } catch (DbException e) {
            LogUtil.e(e.getMessage(), e);
        }
    }

    /** One HTTP download; updates its record and forwards each step to the row shown for it. */
    public class DownloadTask implements Callback.ProgressCallback<File>, Callback.Cancelable {
        public final DownloadPDFInfo info;
        public DownloadCallback holder;
        public Callback.Cancelable cancelable;
        public boolean cancelled;

        public DownloadTask(DownloadPDFInfo info, DownloadCallback holder) {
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
            // Only download progress counts; any other progress report is ignored.
            if (!isDownloading) {
                return;
            }
            info.setState(DownloadState.STARTED);
            info.setFileLength(total);
            // With a total of 2,000,000 bytes and 500,000 received, progress is 25. An unknown or
            // zero total gives 0.
            info.setProgress(total > 0 ? (int) (current * 100 / total) : 0);
            save(info);
            if (holder != null) holder.onLoading(total, current);
            // These two values are set after the save, so they reach the database on the next
            // save.
            info.setLoadingdata(System.currentTimeMillis());
            info.setCurrentold(current);
        }

        @Override
        public void onSuccess(File result) {
            info.setState(DownloadState.FINISHED);
            info.setProgress(100);
            info.setFileLength(result.length());
            // The path is taken from the result file rather than kept from the request.
            info.setFileSavePath(result.getAbsolutePath());
            save(info);
            downloadingList.remove(info);
            if (!downloadedList.contains(info)) {
                downloadedList.add(info);
            }
            if (holder != null) holder.onSuccess(result);
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            // The record stays in the downloading list with state ERROR.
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
            // The two-argument remove leaves alone a newer task that addNewDownload has put under
            // the same id.
            tasks.remove(info.getId(), this);
        }

        @Override
        public void cancel() {
            // The flag is set first, so isCancelled is true even when no request handle has been
            // assigned yet.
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
}
