package app.download3;

import org.xutils.ex.DbException;

/**
 * The HTTP download callback of one {@link DownloadManager2} record (the Aliyun video downloads),
 * working as {@link DownloadCallbackImpl} does for DownloadManager3.
 */
public class DownloadTask2 extends DownloadCallbackImpl {
    public DownloadManager2 manager;

    public DownloadTask2(DownloadCallback viewHolder) {
        super(viewHolder);
    }

    public void setDownloadManager(DownloadManager2 manager) {
        this.manager = manager;
    }

    @Override
    public void save() throws DbException {
        manager.updateDownloadInfo(downloadInfo);
    }

    @Override
    public void removeTask() {
        manager.runningTasks.remove(downloadInfo, this);
    }
}
