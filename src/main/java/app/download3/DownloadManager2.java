/*
 * Keeps download records in a local xUtils database and in memory, and starts, tracks, stops and
 * removes video downloads through xUtils HTTP. A lazily built singleton opens the database,
 * upgrading schema version 1 to 2, and loads the records of terrace "5", marking unfinished ones
 * as stopped. The checked startVideoDownload entry enforces a 100-record cap and a duplicate
 * check, builds a unique target path, and hands off to the lower-level overload. That overload
 * finds or saves the record, submits the request to a shared executor and registers the task in
 * runningTasks, which the stop and status methods consult.
 */
package app.download3;

import android.text.TextUtils;
import android.widget.Toast;

import com.prisavan.download.DownloadInfo;

import java.io.File;
import java.text.SimpleDateFormat;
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

import app.ui.CustomToast;
import app.util.CacheManager;
import app.download4.FileUtils;

/**
 * Acts as its own schema-upgrade listener; the constructor wires onUpgrade into the DaoConfig
 * before the database is opened.
 */
public class DownloadManager2 implements DbManager.DbUpgradeListener {
    /**
     * Called once at the end of every call to the checked startVideoDownload with that call's
     * result; left null, nothing is notified.
     */
    public DownloadListener2 listener;

    public interface DownloadListener2 {
        void onResult(boolean isSuccess);
    }

    public void setOnDownLoadSuccessListener(DownloadListener2 listener) {
        this.listener = listener;
    }

    /**
     * Counts in-memory records whose terrace equals the argument; TextUtils.equals treats two
     * nulls as equal, so a null terrace counts records with a null terrace. Used for the 100-video
     * cap.
     */
    public int getDownloadListCount(String terrace) {
        List<DownloadInfo> selectedCourse = new ArrayList<>();
        if (null != downloadInfos) {
            for (DownloadInfo downinfo : downloadInfos) {
                if (TextUtils.equals(downinfo.getTerrace(), terrace)) {
                    selectedCourse.add(downinfo);
                }
            }
        }
        return selectedCourse.size();
    }

    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built
     * manager.
     */
    public static volatile DownloadManager2 instance;
    public DbManager db;
    /**
     * Pool size 2, shared by every request this class submits, so at most two downloads run at
     * once and the rest queue.
     */
    public final Executor executor = new PriorityExecutor(2, true);
    public final List<DownloadInfo> downloadInfos;
    /**
     * A task is registered here when its download starts. Nothing in this class removes entries,
     * and ISstopDownload treats the presence of an entry as running.
     */
    public final ConcurrentHashMap<DownloadInfo, DownloadTask2> runningTasks;

    static {
        // Runs when the class loads, before any DbManager use, so DownloadState columns can be
        // converted when records are stored and read.
        ColumnConverterFactory.registerColumnConverter(DownloadState.class, new DownloadStateConverter());
    }

    public DownloadManager2() {
        downloadInfos = new ArrayList<>();
        runningTasks = new ConcurrentHashMap<>(5);
        DbManager.DaoConfig daoConfig = new DbManager.DaoConfig()
                .setDbName("bkktdownload")
                .setDbVersion(2);
        daoConfig.setDbUpgradeListener(this::onUpgrade);
        db = x.getDb(daoConfig);
        try {
            // Only terrace "5" rows are kept in memory. Any row below FINISHED is set to STOPPED
            // because no task exists after a fresh start. The change is made in memory only, not
            // written back.
            List<DownloadInfo> storedInfos = db.selector(DownloadInfo.class).findAll();
            if (null != storedInfos) {
                for (DownloadInfo storedInfo : storedInfos) {
                    if (TextUtils.equals(storedInfo.getTerrace(), "5")) {
                        if (storedInfo.getAlystate() < DownloadState.FINISHED.getValue()) {
                            storedInfo.setAlystate(DownloadState.STOPPED.getValue());
                        }
                        downloadInfos.add(storedInfo);
                    }
                }
            }
        } catch (DbException e) {
            // On a query failure the manager still builds, with an empty list.
            LogUtil.e(e.getMessage(), e);
        }
    }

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

    /**
     * Looks up the id that saveBindingId assigned; returns null when no row matches or the query
     * throws.
     */
    public DownloadInfo findTableIDDowninfo(long id) {
        try {
            return db.selector(DownloadInfo.class).where("id", "=", id).findFirst();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Returns a new list, so changing it leaves downloadInfos alone, but the records themselves
     * are shared.
     */
    public List<DownloadInfo> getAllInfoList(String terrace) {
        List<DownloadInfo> selectedCourse = new ArrayList<>();
        if (null != downloadInfos) {
            for (DownloadInfo downinfo : downloadInfos) {
                if (TextUtils.equals(downinfo.getTerrace(), terrace)) {
                    selectedCourse.add(downinfo);
                }
            }
        }
        return selectedCourse;
    }

    public List<DownloadInfo> getDownloadedInfoList(String terrace) {
        List<DownloadInfo> selectedCourse = new ArrayList<>();
        if (null != downloadInfos) {
            for (DownloadInfo downinfo : downloadInfos) {
                // Finished means the FINISHED value or any value above 5.
                if (downinfo.getAlystate() == DownloadState.FINISHED.getValue() || downinfo.getAlystate() > 5) {
                    if (TextUtils.equals(downinfo.getTerrace(), terrace)) {
                        selectedCourse.add(downinfo);
                    }
                }
            }
        }
        return selectedCourse;
    }

    public List<DownloadInfo> getNotFinishedInfoList(String terrace) {
        List<DownloadInfo> selectedCourse = new ArrayList<>();
        if (null != downloadInfos) {
            for (DownloadInfo downinfo : downloadInfos) {
                if (downinfo.getAlystate() != DownloadState.FINISHED.getValue()) {
                    // Together with getDownloadedInfoList this partitions every record: state 6
                    // goes only there, a value below 6 that is not FINISHED comes only here.
                    if (downinfo.getAlystate() < 6) {
                        if (TextUtils.equals(downinfo.getTerrace(), terrace)) {
                            selectedCourse.add(downinfo);
                        }
                    }

                }
            }
        }
        return selectedCourse;
    }

    /**
     * Scans every terrace and returns true if any record's state is below FINISHED.
     */
    public boolean hsDownloading() {
        boolean isloding = false;
        if (null != downloadInfos) {
            for (DownloadInfo downinfo : downloadInfos) {
                if (downinfo.getAlystate() < DownloadState.FINISHED.getValue()) {
                    isloding = true;
                }
            }
        }
        return isloding;
    }

    /**
     * Returns true when no task is registered for the record.
     */
    public boolean ISstopDownload(DownloadInfo downinfo) {
        boolean istop = false;
        Callback.Cancelable cancelable = runningTasks.get(downinfo);
        if (cancelable == null) {
            istop = true;
        }
        return istop;
    }

    // 判断数据库中是否存在
    public boolean isExistVideoInDB(String courseid, String commodityid, String moduleid,
                                    String cameraid, String alyurlid) {
        boolean exits = false;
        try {
            // Matches on alyurlid, courseid, commodityid and moduleid only; a query error makes
            // the method return false.
            DownloadInfo info = db.selector(DownloadInfo.class).where("alyurlid", "=", alyurlid)
                    .and("courseid", "=", courseid).and("commodityid", "=", commodityid)
                    .and("moduleid", "=", moduleid).findFirst();
            if (info != null) {
                exits = true;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return exits;
    }

    @Override
    public void onUpgrade(DbManager db, int oldVersion, int newVersion) {
        // Only the exact 1→2 upgrade adds the lastPosition column. A failure is printed and
        // opening continues.
        if (oldVersion == 1 && newVersion == 2) {
            try {
                db.execNonQuery("Alter table download add column " +
                        "lastPosition " + "INTEGER ");
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Cancels first so the task stops writing, then deletes the row, drops the record from memory
     * and deletes its directory. If db.delete throws, the memory entry and the files stay.
     */
    public void removeDownload(DownloadInfo downinfo) throws DbException {
        stopDownload(downinfo);
        db.delete(downinfo);
        downloadInfos.remove(downinfo);
        CacheManager.deleteDirectory(downinfo.getFilesavepath());
    }

    /**
     * Cancels only tasks whose records are in downloadInfos.
     */
    public void stopAllDownload() {
        for (DownloadInfo info : downloadInfos) {
            Callback.Cancelable cancelable = runningTasks.get(info);
            if (cancelable != null) {
                cancelable.cancel();
            }
        }
    }

    public void stopDownload(DownloadInfo downinfo) {
        Callback.Cancelable cancelable = runningTasks.get(downinfo);
        if (cancelable != null) {
            cancelable.cancel();
        }
    }


    /**
     * 阿里云视频开始下载
     *
     * @throws DbException
     */
    public synchronized Boolean startVideoDownload(final String alyurl, String coursecategorytitel,
                                      String coursecategoryid, String coursetitel,
                                      String courseid, String commoditytitel,
                                      String commodityid, String moduletitel,
                                      String moduleid, String cameratitel, String tier,
                                      String categorytitel, String categoryid, String alyurlid, Boolean isshow) throws
            DbException {
        Boolean success = false;
        // The cap counts every terrace "5" record in memory, finished ones included, so 100 stored
        // videos block a new start until one is removed.
        if (getDownloadListCount("5") >= 100) {
            CustomToast.makeToast(x.app(), "您最多只能缓存100个视频,\n" +
                    "如果还需要下载视频，\n" +
                    "请先到离线缓存管理界面删除已经看过的视频！", Toast.LENGTH_LONG).show();
            if (null != listener) {
                listener.onResult(success);
            }
            return success;
        }
        // 判断数据库中是否存在
        boolean isexit = isExistVideoInDB(courseid, commodityid, moduleid, alyurl,
                alyurlid);
        if (isexit) {
            CustomToast.makeToast(x.app(), "该视频已经存在下载列表中，\n" +
                    "不可重复添加下载！", Toast.LENGTH_LONG).show();
            if (null != listener) {
                listener.onResult(success);
            }
            return success;
        }

        // With storage unavailable, success stays false and the listener gets false.
        if (!FileUtils.isExternalStorageMounted()) {
            CustomToast.makeToast(x.app(), "外部存储不可用", Toast.LENGTH_LONG).show();
        } else {
            // 下载文件路径
            String nametime = "bkktdownload" + System.nanoTime();
            String temp = alyurl.substring(alyurl.lastIndexOf("/") + 1);
            temp = nametime + temp;
            String downloadPath = FileUtils
                    .getDownloadDirectory(x.app()) + temp;
            // Always starts with autoResume on and autoRename off.
            startVideoDownload(alyurl, coursecategorytitel, coursecategoryid, coursetitel,
                    courseid, commoditytitel, commodityid, moduletitel,
                    moduleid, cameratitel, tier, categorytitel,
                    categoryid, alyurlid, downloadPath, true,
                    false);
            success = true;
            if (isshow) {
                CustomToast.makeToast(x.app(), "已开始下载，\n" +
                        "本视频请在我的缓存目录中查看", Toast.LENGTH_LONG).show();
            }
        }
        if (null != listener) {
            listener.onResult(success);
        }
        return success;
    }

    /**
     * Reuses the stored row matching both alyurlid and the absolute target path, so a restart with
     * the same path resumes into the same file. Only a new row is filled and saved.
     */
    public synchronized void startVideoDownload(String alyurl,
                                                String coursecategorytitel, String coursecategoryid,
                                                String coursetitel, String courseid,
                                                String commoditytitel, String commodityid,
                                                String moduletitel, String moduleid,
                                                String cameratitel, String tier, String categorytitel,
                                                String categoryid, String alyurlid, String target,
                                                boolean autoResume, boolean autoRename) throws DbException {
        File file = new File(target);
        String filepath = file.getAbsolutePath();
        DownloadInfo downloadInfo = db.selector(DownloadInfo.class)
                .where("alyurlid", "=", alyurlid).and("filesavepath", "=", filepath)
                .findFirst();
        if (downloadInfo == null) {
            downloadInfo = new DownloadInfo();
            downloadInfo.setTerrace("5");
            downloadInfo.setAlyurl(alyurl); // 阿里url
            downloadInfo.setCategorytitle(coursecategorytitel);
            downloadInfo.setCategoryid(coursecategoryid);
            downloadInfo.setCoursetitle(coursetitel);
            downloadInfo.setCourseid(courseid);
            downloadInfo.setCommoditytitle(commoditytitel);
            downloadInfo.setCommodityid(commodityid);
            downloadInfo.setModuletitle(moduletitel);
            downloadInfo.setModuleid(moduleid);
            downloadInfo.setDownloadtitle(cameratitel);
            // Start time is stored as local-time text, not epoch milliseconds.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String date = sdf.format(System.currentTimeMillis());
            downloadInfo.setStarttime(date);
            downloadInfo.setTier(tier);
            // Empty or null values leave the first and second titles unset instead of storing
            // blanks.
            if (!TextUtils.isEmpty(categorytitel)) {
                downloadInfo.setFirsttitle(categorytitel);
            }
            if (!TextUtils.isEmpty(categoryid)) {
                downloadInfo.setSecondtitle(categoryid);
            }
            downloadInfo.setAlyurlid(alyurlid);// 阿里id
            downloadInfo.setFilesavepath(filepath);
            downloadInfo.setAutoRename(autoRename);
            downloadInfo.setAutoResume(autoResume);
            // saveBindingId writes the generated id back onto the object, which
            // findTableIDDowninfo later queries.
            db.saveBindingId(downloadInfo);
        }

        // The task gets the manager and record before the request is submitted, so its callbacks
        // can reach both.
        DownloadTask2 task = new DownloadTask2(null);
        task.setDownloadManager(this);
        task.setDownloadInfo(downloadInfo);

        RequestParams params = new RequestParams(alyurl);
        params.setAutoResume(downloadInfo.isAutoResume());
        params.setAutoRename(downloadInfo.isAutoRename());
        // Uses the record's stored path and flags, not the arguments, so a reused row keeps its
        // original settings.
        params.setSaveFilePath(downloadInfo.getFilesavepath());
        params.setExecutor(executor);
        params.setCancelFast(true);

        // The cancelable is kept on the task and the task is kept in runningTasks, replacing any
        // earlier entry for an equal key, so stopDownload can cancel it.
        Callback.Cancelable cancelable = x.http().get(params, task);
        task.setCancelable(cancelable);
        runningTasks.put(downloadInfo, task);
        // An equal record keeps its list position but is replaced by this instance, so the list
        // and the map hold the same object; a new record is appended at the end.
        if (downloadInfos.contains(downloadInfo)) {
            int downloadinfo = downloadInfos.indexOf(downloadInfo);
            downloadInfos.remove(downloadInfo);
            downloadInfos.add(downloadinfo, downloadInfo);
        } else {
            downloadInfos.add(downloadInfo);
        }
    }

    /**
     * Writes the record's fields to the database only; downloadInfos is not touched.
     */
    public void updateDownloadInfo(DownloadInfo downloadInfo) throws DbException {
        db.update(downloadInfo);
    }
}
