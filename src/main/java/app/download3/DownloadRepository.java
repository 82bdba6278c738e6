/*
 * Keeps download records for terrace "3" in a local xUtils database and an in-memory list, and
 * drives the matching tasks of the shared DownloadManager. getIns creates one repository, which
 * opens the database, loads those records and configures the manager. Each later getIns call
 * reapplies the definition order from MainActivity.videoDefinition and reloads the manager's
 * download info. startDownload finds or creates a record, puts it in infoList and asks the manager
 * for a video or playback task, which is started on the main thread or, on error, removed again.
 * Records reach their tasks only through getTask, which matches bjyvodid against a task's roomId
 * or videoId depending on bjytype, so start, stop and delete depend on that id and type staying
 * consistent.
 */
package app.download3;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.baijiayun.constant.VideoDefinition;
import com.baijiayun.download.DownloadManager;
import com.baijiayun.download.DownloadTask;
import com.baijiayun.download.constant.DownloadType;
import com.baijiayun.download.constant.TaskStatus;
import com.prisavan.activities.MainActivity;
import com.prisavan.download.DownloadInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;

import org.xutils.DbManager;
import org.xutils.common.util.LogUtil;
import org.xutils.ex.DbException;
import org.xutils.x;

import app.ui.CustomToast;

/**
 * 缓存
 */

public class DownloadRepository implements DbManager.DbUpgradeListener {

    /**
     * Database handle opened in the constructor; every record read and write in this class goes
     * through it.
     */
    public DbManager dbManager;
    /**
     * Singleton created lazily by getIns.
     */
    public static DownloadRepository ins;
    /**
     * Set from DownloadManager.getInstance in the constructor; getTask uses it without a null
     * check, so anything that reaches getTask needs the constructor to have run.
     */
    public static DownloadManager manager;
    /**
     * In-memory copy of the terrace "3" records, filled in the constructor and kept in step by
     * startDownload and the delete methods; getAllInfoList hands out this same list, not a copy.
     */
    public final List<DownloadInfo> infoList = new ArrayList<>();
    // 清晰度优先级列表：排在前面的清晰度优先下载
    public static List<VideoDefinition> preferredDefinitions = new ArrayList<>(Arrays.asList(VideoDefinition.SD, VideoDefinition.HD, VideoDefinition.SHD, VideoDefinition._720P, VideoDefinition._1080P));

    /**
     * Double-checked locking creates the repository once; the constructor already applies the
     * definition order, so only later calls take the else branch, which rebuilds the order and
     * pushes it to the manager again, letting a changed setting take effect on the next getIns.
     */
    public static DownloadRepository getIns(Context context) {
        if (ins == null) {
            synchronized (DownloadRepository.class) {
                if (ins == null) {
                    ins = new DownloadRepository(context);
                }
            }
        } else {

        // Values 0, 1 and 2 put SD, HD or SHD first, anything else falls back to the order for 0,
        // and 720P and 1080P always stay last; for example 1 gives HD, SHD, SD, 720P, 1080P.
        switch (MainActivity.videoDefinition){
            case 0:
                preferredDefinitions = new ArrayList<>(Arrays.asList(VideoDefinition.SD,VideoDefinition.HD,VideoDefinition.SHD, VideoDefinition._720P, VideoDefinition._1080P));
                break;
            case 1:
                preferredDefinitions = new ArrayList<>(Arrays.asList(VideoDefinition.HD, VideoDefinition.SHD,VideoDefinition.SD, VideoDefinition._720P, VideoDefinition._1080P));
                break;
            case 2:
                preferredDefinitions = new ArrayList<>(Arrays.asList(VideoDefinition.SHD,VideoDefinition.SD,VideoDefinition.HD,VideoDefinition._720P,VideoDefinition._1080P));
                break;
            default:
                preferredDefinitions = new ArrayList<>(Arrays.asList(VideoDefinition.SD,VideoDefinition.HD,VideoDefinition.SHD, VideoDefinition._720P, VideoDefinition._1080P));
                break;
        }
        // A new list object is built above, so the manager only sees the new order through this
        // call, not through the static field.
        manager.setPreferredDefinitionList(preferredDefinitions);
        manager.loadDownloadInfo();
    }
        return ins;
    }

    public DownloadRepository(Context context) {
        // Database "bkktdownload" at version 2; opening a version-1 database runs onUpgrade
        // through this listener.
        DbManager.DaoConfig daoConfig = new DbManager.DaoConfig().setDbName("bkktdownload").setDbVersion(2);
        daoConfig.setDbUpgradeListener(this::onUpgrade);
        dbManager = x.getDb(daoConfig);
        try {
            // Only records with terrace "3" are kept; a null result or a read failure leaves
            // infoList empty, and the manager is still set up below.
            List<DownloadInfo> downloadInfos = dbManager.selector(DownloadInfo.class).findAll();
            if (downloadInfos != null) {
                for (DownloadInfo downloadInfo : downloadInfos) {
                    if (TextUtils.equals(downloadInfo.getTerrace(), "3")) {
                        infoList.add(downloadInfo);
                    }
                }
            }
        } catch (DbException e) {
            LogUtil.d(e.getMessage(), e);
        }
        manager = DownloadManager.getInstance(context);
// 设置下载文件夹
        manager.setTargetFolder(context.getExternalFilesDir("")+"/bkkt/baijiayunvod/");
// 所有下载任务都会优先下载此码率
        switch (MainActivity.videoDefinition){
            // Same mapping as in getIns, run once for the first instance.
            case 0:
                preferredDefinitions = new ArrayList<>(Arrays.asList(VideoDefinition.SD,VideoDefinition.HD,VideoDefinition.SHD, VideoDefinition._720P, VideoDefinition._1080P));
                break;
            case 1:
                preferredDefinitions = new ArrayList<>(Arrays.asList(VideoDefinition.HD, VideoDefinition.SHD,VideoDefinition.SD, VideoDefinition._720P, VideoDefinition._1080P));
                break;
            case 2:
                preferredDefinitions = new ArrayList<>(Arrays.asList(VideoDefinition.SHD,VideoDefinition.SD,VideoDefinition.HD,VideoDefinition._720P,VideoDefinition._1080P));
                break;
            default:
                preferredDefinitions = new ArrayList<>(Arrays.asList(VideoDefinition.SD,VideoDefinition.HD,VideoDefinition.SHD, VideoDefinition._720P, VideoDefinition._1080P));
                break;
        }
        manager.setPreferredDefinitionList(preferredDefinitions);
        manager.loadDownloadInfo();
    }

    @Override
    public void onUpgrade(DbManager db, int oldVersion, int newVersion) {
        // Only the step from 1 to 2 adds the lastPosition column; any other version pair changes
        // nothing, and a failed ALTER is printed while the upgrade carries on.
        if (oldVersion == 1 && newVersion == 2){
            try {
                db.execNonQuery("Alter table download add column lastPosition INTEGER ");
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes the record back by its id; a failed write surfaces as DbException to the caller.
     */
    public void updateDownloadInfo(DownloadInfo downloadInfo) throws DbException {
        dbManager.update(downloadInfo);
    }

    /**
     * Error handler of the playback task subscription: prints the error, shows a long toast of a
     * label plus the message on the application context, then deletes the record so a failed
     * download does not stay listed.
     */
    private void onDownloadError(DownloadInfo downloadInfo, Throwable throwable) throws Exception {
        throwable.printStackTrace();
        CustomToast.makeToast(x.app(),"回放下载"+throwable.getMessage(),Toast.LENGTH_LONG).show();
        delete(downloadInfo);
    }
    /**
     * Same steps for the video task subscription.
     */
    private void onPlaybackError(DownloadInfo downloadInfo, Throwable throwable) throws Exception {
        throwable.printStackTrace();
        CustomToast.makeToast(x.app(),"点播下载"+throwable.getMessage(),Toast.LENGTH_LONG).show();
        delete(downloadInfo);
    }

    /**
     * Returns null, not an empty list, while the manager is unset.
     */
    public List<DownloadTask> getDownloadList() {
        return manager == null ? null : manager.getAllTasks();
    }

    public void delete(DownloadInfo downloadInfo) throws DbException {
        // bjyvodid must parse as a long or NumberFormatException is thrown before anything is
        // removed; bjytype selects roomId or videoId matching in getTask.
        DownloadTask tempTask = getTask(Long.parseLong(downloadInfo.getBjyvodid()), downloadInfo.getBjytype());
        if (tempTask != null) {
            manager.deleteTask(tempTask);
        }
        // The row and the in-memory entry are removed even when no task was found.
        dbManager.delete(downloadInfo);
        infoList.remove(downloadInfo);
        updateDownloadInfo(downloadInfo);
    }

    /**
     * getTask returns null when no task matches, so start and stop skip records that have no task.
     */
    public void start(DownloadInfo downloadInfo) {
        if (manager == null) return;
        final DownloadTask tempTask = getTask(Long.parseLong(downloadInfo.getBjyvodid()), downloadInfo.getBjytype());
        if (tempTask != null) tempTask.start();
    }

    /**
     * Each record is handled on its own; one without a matching task is skipped, but a non-numeric
     * bjyvodid ends the loop with an exception.
     */
    public void start(List<DownloadInfo> downloadInfos) {
        if (manager == null) return;
        for (int i = 0; i < downloadInfos.size(); i++) {
            final DownloadTask tempTask = getTask(Long.parseLong(downloadInfos.get(i).getBjyvodid()), downloadInfos.get(i).getBjytype());
            if (tempTask != null) tempTask.start();
        }
    }

    /**
     * Pauses the task instead of deleting it; the record stays in the database and in infoList.
     */
    public void stop(DownloadInfo downloadInfo) {
        if (manager == null) return;
        DownloadTask tempTask = getTask(Long.parseLong(downloadInfo.getBjyvodid()), downloadInfo.getBjytype());
        if (tempTask != null) tempTask.pause();
    }

    public void stop(List<DownloadInfo> downloadInfos) {
        if (manager == null) return;
        for (int i = 0; i < downloadInfos.size(); i++) {
            final DownloadTask tempTask = getTask(Long.parseLong(downloadInfos.get(i).getBjyvodid()), downloadInfos.get(i).getBjytype());
            if (tempTask != null) tempTask.pause();
        }
    }

    /**
     * Unlike the single-record delete, this does nothing when the manager is unset; rows are
     * removed one by one, so a DbException midway leaves earlier records deleted and later ones
     * untouched.
     */
    public void delete(List<DownloadInfo> downloadInfos) throws DbException {
        if (manager == null) return;
        for (int i = 0; i < downloadInfos.size(); i++) {
            final DownloadTask tempTask = getTask(Long.parseLong(downloadInfos.get(i).getBjyvodid()), downloadInfos.get(i).getBjytype());
            final DownloadInfo tempDownloadInfo = downloadInfos.get(i);
            dbManager.delete(tempDownloadInfo);
            infoList.remove(tempDownloadInfo);
            manager.deleteTask(tempTask);
        }

    }

    /**
     * infoList is final and never null, so this returns the shared list itself and changes made by
     * the caller change the repository's list.
     */
    public List<DownloadInfo> getAllInfoList() {
        List<DownloadInfo> list = new ArrayList<>();
        if (infoList != null) {
            list = infoList;
        }
        return list;
    }

    /**
     * Builds a new list on each call from records whose bjystate equals the Finish type;
     * getNotFinishedInfoList returns exactly the rest, so together the two split infoList.
     */
    public List<DownloadInfo> getDownloadedInfoList() {
        List<DownloadInfo> list = new ArrayList<>();
        if (infoList != null) {
            for (DownloadInfo info : infoList) {
                if (info.getBjystate() == TaskStatus.Finish.getType()) {
                    list.add(info);
                }
            }
        }
        return list;
    }

    public List<DownloadInfo> getNotFinishedInfoList() {
        List<DownloadInfo> list = new ArrayList<>();
        if (infoList != null) {
            for (DownloadInfo info : infoList) {
                if (info.getBjystate() != TaskStatus.Finish.getType()) {
                    list.add(info);
                }
            }
        }
        return list;
    }



    /**
     * bjyvodid must be numeric; Long.valueOf throws on anything else before any record is written.
     */
    public void startDownload(String categorytitle, String categoryid, String coursetitle, String courseid
            , String commoditytitle, String commodityid, String moduletitle, String moduleid
            , String downloadtitle, String tier, String firsttitle, String secondtitle, String bjytvid, String bjyvodid, String bjytoken, DownloadType bjytype) throws DbException {
        DownloadTask tempTask = null;
        // Video maps to type 1 and Playback to 0, the same codes stored in bjytype and read by
        // getTask; an existing task supplies sizes and file path for a newly created record.
        if (bjytype == DownloadType.Video) {
            tempTask = getTask(Long.valueOf(bjyvodid), 1);
        } else if (bjytype == DownloadType.Playback) {
            tempTask = getTask(Long.valueOf(bjyvodid), 0);
        }
        DownloadInfo downloadInfo = null;

        try {
            // An existing record must match tvid, vodid and token together; a query failure is
            // printed and treated as no match, so a new record is created.
            downloadInfo = dbManager.selector(DownloadInfo.class).where("bjytvid",
                    "=", bjytvid).and("bjyvodid", "=", bjyvodid).and("bjytoken", "=", bjytoken).findFirst();
        } catch (DbException e) {
            e.printStackTrace();
        }
        // New records start in state Downloading with a start time formatted as year-month-day
        // hour:minute:second; empty first and second titles are left unset.
        if (downloadInfo == null) {
            downloadInfo = new DownloadInfo();
            downloadInfo.setTerrace("3");
            downloadInfo.setCategorytitle(categorytitle);
            downloadInfo.setCategoryid(categoryid);
            downloadInfo.setCoursetitle(coursetitle);
            downloadInfo.setCourseid(courseid);
            downloadInfo.setCommoditytitle(commoditytitle);
            downloadInfo.setCommodityid(commodityid);
            downloadInfo.setModuletitle(moduletitle);
            downloadInfo.setModuleid(moduleid);
            downloadInfo.setDownloadtitle(downloadtitle);
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            downloadInfo.setStarttime(simpleDateFormat.format(System.currentTimeMillis()));
            downloadInfo.setTier(tier);
            if (!TextUtils.isEmpty(firsttitle)) {
                downloadInfo.setFirsttitle(firsttitle);
            }
            if (!TextUtils.isEmpty(secondtitle)) {
                downloadInfo.setSecondtitle(secondtitle);
            }
            downloadInfo.setBjytvid(bjytvid);
            downloadInfo.setBjyvodid(bjyvodid);
            downloadInfo.setBjytoken(bjytoken);
            downloadInfo.setAutoRename(false);
            downloadInfo.setAutoResume(true);
            if (bjytype == DownloadType.Video) {
                downloadInfo.setBjytype(1);
            } else if (bjytype == DownloadType.Playback) {
                downloadInfo.setBjytype(0);
            }
            if (tempTask != null) {
                downloadInfo.setFilelength(tempTask.getTotalLength());
                downloadInfo.setDownloadedlength(tempTask.getDownloadedLength());
                downloadInfo.setFilesavepath(tempTask.getVideoFilePath());
            }
            downloadInfo.setBjystate(TaskStatus.Downloading.getType());
            try {
                // saveBindingId writes the generated id back onto the object; a failure is printed
                // and passed to the caller, and the record is neither listed nor downloaded.
                dbManager.saveBindingId(downloadInfo);
            } catch (DbException e) {
                e.printStackTrace();
                throw e;
            }
        }
        // If infoList already holds an equal record, the object read here takes its place at the
        // same index so list order is kept; otherwise the record is appended.
        if (infoList.contains(downloadInfo)) {
            int currentSetPosition = infoList.indexOf(downloadInfo);
            infoList.remove(downloadInfo);
            infoList.add(currentSetPosition, downloadInfo);
        } else {
            infoList.add(downloadInfo);
        }
        // Any type other than Video, including one with no mapping above, goes to the playback
        // path.
        if (bjytype == DownloadType.Video) {
            startVideoDownload(downloadtitle, Long.valueOf(bjyvodid), bjytoken, downloadInfo);
        } else {
            startPlaybackDownload(downloadtitle, Long.valueOf(bjyvodid), bjytoken, downloadInfo);
        }
    }

    // type 0 回放 1 点播
    public DownloadTask getTask(long videoId, int type) {
        // Returns the first task whose roomId (type 0) or videoId (type 1) equals videoId, or
        // null; any other type compares against 0, and getAllTasks is read again on every loop
        // step.
        DownloadTask tempTask = null;
        for (int i = 0; i < manager.getAllTasks().size(); i++) {
            final DownloadTask temp = manager.getAllTasks().get(i);
            long id = 0;
            if (type == 0) {
                id = temp.getVideoDownloadInfo().roomId;
            } else if (type == 1) {
                id = temp.getVideoDownloadInfo().videoId;
            }
            if (id == videoId) {
                tempTask = temp;
                break;
            }
        }
        return tempTask;
    }



    public static void startVideoTask(final DownloadTask task) throws Exception {
        task.start();
    }

    public final void startVideoDownload(String title, long videoId, String playToken, DownloadInfo downloadInfo) {
        if (manager != null) {

            // The new task arrives on the main thread; success starts it and an error removes the
            // record through onPlaybackError, while with no manager nothing happens and the record
            // stays listed.
            manager.newVideoDownloadTask(title, videoId, playToken, "BKKTBJYInfo")
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(task -> startVideoTask(task), throwable -> onPlaybackError(downloadInfo, throwable));
        }
    }

    public static void startPlaybackTask(final DownloadTask task) throws Exception {
        task.start();
    }


    public final void startPlaybackDownload(String title, long vodId, String playToken, DownloadInfo downloadInfo) {
        if (manager != null) {

            // Same flow as startVideoDownload, with errors routed to onDownloadError.
            manager.newPlaybackDownloadTask(title, vodId, 0, playToken, "BKKTBJYInfo", -1)
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(task -> startPlaybackTask(task), throwable -> onDownloadError(downloadInfo, throwable));
        }
    }

}
