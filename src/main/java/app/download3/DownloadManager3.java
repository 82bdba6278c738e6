/*
 * Keeps one shared registry of video (terrace "1") and PDF (terrace "4") downloads, backed by an
 * xUtils SQLite table and mirrored in an in-memory list. The constructor loads the saved rows into
 * that list, and the query methods filter it by terrace and state. Each start entry checks the
 * 100-item cap and looks for a duplicate row in the database, then builds a fresh save path and
 * calls the matching overload. That overload finds or saves the row, starts an HTTP get on the
 * shared executor, records the callback in cancelableMap and updates the list. Stopping and
 * removing go through cancelableMap, and downloadListener hears the outcome of every entry call.
 */
package app.download3;

import android.text.TextUtils;
import android.widget.Toast;

import app.download4.FileUtils;
import app.ui.CustomToast;
import app.util.CacheManager;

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

/**
 * Reached through getInstance; it also acts as the database upgrade listener for the table it
 * opens.
 */
public class DownloadManager3 implements DbManager.DbUpgradeListener {

    //单例
    public static volatile DownloadManager3 instance;

    /**
     * Every download passes this executor through params.setExecutor, so at most two transfers run
     * at once and the rest wait in its queue.
     */
    public final Executor executor = new PriorityExecutor(2, true);//指定2个线程
    /**
     * Order is preserved: rows appear in load order, then in the order they are started. Finished
     * items stay in the list.
     */
    public final List<DownloadInfo> downloadList = new ArrayList<DownloadInfo>();//下载任务列表（视频和PDF，包括已下载）
    /**
     * Filled on every start, with the callback as the value; stopDownload and stopAllDownload
     * cancel through it.
     */
    public final ConcurrentHashMap<DownloadInfo, DownloadCallbackImpl> cancelableMap //下载任务与回调的映射map
        = new ConcurrentHashMap<DownloadInfo, DownloadCallbackImpl>(5);
    public DbManager dbManager;//下载数据库
    public OnDownloadSuccessListener downloadListener;


    static {
        // Runs once when the class loads, before any instance opens the database, so that
        // DownloadState columns can be read and written as integers.
        ColumnConverterFactory.registerColumnConverter(DownloadState.class, new DownloadStateConverter());
    }

    //构造器中进行数据的初始化
    public DownloadManager3() {
        // Version 2 is the current schema; opening a version 1 file triggers onUpgrade below.
        DbManager.DaoConfig daoConfig = new DbManager.DaoConfig()
            .setDbName("bkktdownload")
            .setDbVersion(2);
        //定义数据库更新监听器
        DbManager.DbUpgradeListener dbUpgradeListener = new DbManager.DbUpgradeListener() {
            @Override
            public void onUpgrade(DbManager dbManager, int oldVersion, int newVersion) {
                // Hands the migration to the instance's own onUpgrade, so the schema change lives
                // in one place.
                DownloadManager3.this.onUpgrade(dbManager, oldVersion, newVersion);
            }
        };
        daoConfig.setDbUpgradeListener(dbUpgradeListener);
        dbManager = x.getDb(daoConfig);
        try {
            // The code allows findAll to return null, so the loop below is guarded.
            List<DownloadInfo> infoList = dbManager.selector(DownloadInfo.class).findAll();
            //当数据库查询出来不为Null时，处理集合
            if (infoList != null) {
                for (DownloadInfo info : infoList) {
                    //四：PDF  一：视屏
                    if (TextUtils.equals(info.getTerrace(), "1") || TextUtils.equals(info.getTerrace(), "4")) {
                        //视屏或者pdf未下载完成时，加载时就改为已暂停
                        if (info.getAlystate() < DownloadState.FINISHED.getValue()) {
                            // The change is made only in memory; the row keeps its old state until
                            // updateDownloadInfo is called. For example, a row saved as STARTED
                            // (1) because the app was killed is shown as STOPPED (3), since 1 < 2.
                            // Codes 2 and up are left as they are.
                            info.setAlystate(DownloadState.STOPPED.getValue());
                        }
                        // Rows with any other terrace are skipped, so they never show up in the
                        // lists or counts.
                        downloadList.add(info);
                    }
                }
            }

        } catch (DbException ex) {
            // A failed query is only logged, so the manager still gets built, with the list empty
            // or partly filled.
            LogUtil.e(ex.getMessage(), ex);
        }
    }

    //单例化下载器实例
    public static DownloadManager3 getInstance() {
        // Double-checked locking: the volatile field makes sure other threads see a fully
        // constructed instance, and the lock lets only one thread construct it.
        if (instance == null) {
            synchronized (DownloadManager3.class) {
                if (instance == null) {
                    instance = new DownloadManager3();
                }
            }
        }

        return instance;
    }

    //获取指定类型的所有下载信息集合(包括下载的和未下载的)
    public List<DownloadInfo> getAllInfoList(final String terrace) {
        List<DownloadInfo> listInfo = new ArrayList<DownloadInfo>();
        if (downloadList != null) {
            for (DownloadInfo info : downloadList) {
                if (TextUtils.equals(info.getTerrace(), terrace)) {
                    listInfo.add(info);
                }
            }
        }

        // Returns a new list on each call, so callers can change it without touching downloadList;
        // the elements are the same shared objects.
        return listInfo;
    }

    //获取列表中指定类型的下载信息数量
    public int getDownloadListCount(final String terrace) {
        List<DownloadInfo> listInfo = new ArrayList<DownloadInfo>();
        if (downloadList != null) {
            for (DownloadInfo info : downloadList) {
                if (TextUtils.equals(info.getTerrace(), terrace)) {
                    listInfo.add(info);
                }
            }
        }
        // Counts both finished and unfinished items; the start entries compare this number against
        // their cap of 100.
        return listInfo.size();
    }

    //获取指定类型的所有已经下载完成的信息集合
    public List<DownloadInfo> getDownloadedInfoList(String terrace) {
        List<DownloadInfo> listInfo = new ArrayList<DownloadInfo>();
        if (downloadList != null) {
            for (DownloadInfo info : downloadList) {
                // Only the exact FINISHED code counts here; every other code, including the ZIP
                // states, falls into getNotFinishedInfoList instead.
                if (info.getAlystate() == DownloadState.FINISHED.getValue() && TextUtils.equals(info.getTerrace(), terrace)) {
                    listInfo.add(info);
                }
            }
        }
        return listInfo;
    }

    //获取下载列表中指定类型未下载完成的信息集合
    public List<DownloadInfo> getNotFinishedInfoList(String terrace) {
        List<DownloadInfo> listInfo = new ArrayList<DownloadInfo>();
        if (downloadList != null) {
            for (DownloadInfo info : downloadList) {
                if (info.getAlystate() != DownloadState.FINISHED.getValue() && TextUtils.equals(info.getTerrace(), terrace)) {
                    listInfo.add(info);
                }
            }
        }
        return listInfo;
    }


    //下载列表中是否有正在下载的视频或PDF
    public boolean hsDownloading() {
        boolean bOK = false;
        if (downloadList != null) {
            for (DownloadInfo info : downloadList) {
                // True if any item of either terrace is WAITING (0) or STARTED (1).
                if (info.getAlystate() < DownloadState.FINISHED.getValue()) {
                    bOK = true;
                }
            }
        }
        return bOK;
    }

    /**
     * 该PDF是否存在下载数据库中
     *
     * @param alyurl   阿里路径url
     * @param alyurlid 阿里url的ID
     * @return true为已存在
     */
    public boolean isExistPDFInDB(String CourseID, String CommodityID, String ModuleID, final String alyurl, final String alyurlid) {
        boolean bOK = false;
        DownloadInfo info;
        try {
            // A PDF counts as a duplicate only when the URL, the URL id and all three ids match.
            info = dbManager.selector(DownloadInfo.class)
                .where("alyurl", "=", alyurl)
                .and("alyurlid", "=", alyurlid)
                .and("courseid", "=", CourseID)
                .and("commodityid", "=", CommodityID)
                .and("moduleid", "=", ModuleID)
                .findFirst();
            if (info != null) {
                bOK = true;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return bOK;

    }

    /**
     * 该Video视频是否存在下载数据库中
     *
     * @param alyurlid 阿里url的ID
     * @return true为已存在
     */
    public boolean isExistVideoInDB(String CourseID, String CommodityID, String ModuleID, final String alyurl, final String alyurlid) {
        boolean bOK = false;
        try {
            // Unlike the PDF check, the URL is not part of the match, so the same alyurlid under
            // the same course, commodity and module counts as a duplicate even with a different
            // URL.
            DownloadInfo info = dbManager.selector(DownloadInfo.class)
                .where("alyurlid", "=", alyurlid)
                .and("courseid", "=", CourseID)
                .and("commodityid", "=", CommodityID)
                .and("moduleid", "=", ModuleID)
                .findFirst();
            if (info != null) {
                bOK = true;
            }

        } catch (DbException e) {
            e.printStackTrace();
        }
        return bOK;
    }


    /**
     * 数据库版本更新监听器
     *
     * @param manager    数据库管理器
     * @param oldVersion 旧版本号
     * @param newVersion 新版本号
     */
    @Override
    public void onUpgrade(DbManager manager, int oldVersion, int newVersion) {
        //当数据库从1更新到2的时候添加lastPosition列
        if (oldVersion == 1 && newVersion == 2) {
            try {
                // Runs only for the exact 1→2 step; a failure is printed and the upgrade carries
                // on.
                manager.execNonQuery("Alter table download add column lastPosition INTEGER ");
            } catch (DbException e) {
                e.printStackTrace();
            }
        }

    }

    //删除单个下载任务及其本地文件
    public void removeDownload(DownloadInfo downloadInfo) throws DbException {
        // The transfer is cancelled first, so it is no longer running when its row and files are
        // deleted.
        stopDownload(downloadInfo);
        dbManager.delete(downloadInfo);
        downloadList.remove(downloadInfo);
        //文件不存在时删除未下载完成的临时文件
        if (CacheManager.isFileExists(downloadInfo.getFilesavepath())) {
            CacheManager.deleteFile(downloadInfo.getFilesavepath());
        } else {
            // The partial file is taken to be the save path plus ".tmp". For example,
            // /d/bkktdownload12.mp4 is deleted if it exists, and otherwise
            // /d/bkktdownload12.mp4.tmp is deleted.
            CacheManager.deleteFile(downloadInfo.getFilesavepath() + ".tmp");
        }
    }

    //停止单个下载任务
    public void stopDownload(final DownloadInfo downloadInfo) {

        // Returns null when the item was never started in this process, and then nothing is
        // cancelled.
        Callback.Cancelable cancelable = cancelableMap.get(downloadInfo);
        if (cancelable != null) {
            cancelable.cancel();
        }

    }

    //停止所有下载任务
    public void stopAllDownload() {
        // Only items in downloadList are looked up, so every cancel here matches a listed
        // download.
        for (DownloadInfo downloadInfo : downloadList) {
            Callback.Cancelable cancelable = cancelableMap.get(downloadInfo);
            if (cancelable != null) {
                cancelable.cancel();
            }
        }
    }

    /**
     * PDF下载入口，检查缓存数量和是否重复后开始下载
     *
     * @param alyurl         阿里url
     * @param alyurlid       阿里url的ID
     * @param isDownloadList 是否提示已开始下载
     * @return 是否已开始下载
     */
    public synchronized Boolean startPDFDownload(String alyurl, String categorytitle, String categoryid, String coursetitle, String courseid, String commoditytitle, String commodityid, String moduletitle, String moduleid, String pdftype, String downloadtitle, String tier, String firsttitle, String secondtitle, String alyurlid, Boolean isDownloadList) throws DbException {
        Boolean isDownload = false;
        // The count comes from the in-memory list, while the duplicate check below reads the
        // database.
        int count = getDownloadListCount("4");
        // The cap covers finished PDFs too. For example, 100 stored PDFs block a 101st until one
        // is removed.
        if (count >= 100) {
            CustomToast.makeToast(x.app(),
                    "您最多只能缓存100个课件,\n如果还需要下载课件，\n请先到离线缓存管理界面删除已经看过的课件！", Toast.LENGTH_LONG)
                    .show();

            if (downloadListener != null) {
                downloadListener.onResult(isDownload);
            }
        } else {
            if (isExistPDFInDB(courseid, commodityid, moduleid, alyurl, alyurlid)) {
                CustomToast.makeToast(x.app(),
                        "该课件已经存在下载列表中，\n不可重复添加下载！", Toast.LENGTH_LONG)
                        .show();

                if (downloadListener != null) {
                    downloadListener.onResult(isDownload);
                }
            } else {
                //点击进行下载
                if (FileUtils.isExternalStorageMounted()) {
                    // The name is the download directory string joined directly to "bkktdownload"
                    // and System.nanoTime(), with no extension, so each call gets a new path.
                    String target = FileUtils.getDownloadDirectory(x.app()) + "bkktdownload" + System.nanoTime();
                    //开始下载
                    startPDFDownload(alyurl, categorytitle, categoryid, coursetitle, courseid, commoditytitle, commodityid, moduletitle, moduleid, pdftype, downloadtitle, tier, firsttitle, secondtitle, alyurlid, target, true, false);
                    // Becomes true once the request is queued, not when the file has finished.
                    isDownload = true;

                    // isDownloadList must not be null, because it is unboxed here.
                    if (isDownloadList) {
                        CustomToast.makeToast(x.app(),
                                "已开始下载，\n本课件请在我的缓存目录中查看", Toast.LENGTH_LONG)
                                .show();
                    }
                } else {
                    CustomToast.makeToast(x.app(), "外部存储不可用", Toast.LENGTH_LONG)
                            .show();
                }

                // On every path, the listener gets exactly one onResult call per entry call, made
                // after any toast.
                if (downloadListener != null) {
                    downloadListener.onResult(isDownload);
                }
            }
        }
        return isDownload;
    }

    /**
     * PDF下载功能
     *
     * @param alyurl       阿里url
     * @param coursetitle  视频名字或课件名字
     * @param target       下载文件的保存路径
     */
    public synchronized void startPDFDownload(String alyurl, String categorytitle, String categoryid, String coursetitle, String courseid, String commoditytitle, String commodityid, String moduletitle, String moduleid, String pdftype, String downloadtitle, String teir, String firsttitle, String secondtitle, String alyurlid, String target, boolean autoResume, boolean autoRename)
            throws DbException {

        // The path is made absolute so that the lookup compares it in the same form it is stored
        // in.
        String fileSavePath = new File(target).getAbsolutePath();
        // Because the entry method always passes a new nanoTime path, this finds an existing row
        // only when a caller reuses an earlier target.
        DownloadInfo downloadInfo = dbManager.selector(DownloadInfo.class)
                .where("alyurl", "=", alyurl)
                .and("alyurlid", "=", alyurlid)
                .and("filesavepath", "=", fileSavePath)
                .findFirst();

        // Only a new row is filled in and saved; an existing row is reused as it is, including its
        // stored autoResume and autoRename.
        if (downloadInfo == null) {
            downloadInfo = new DownloadInfo();
            downloadInfo.setTerrace("4");//表示PDF
            downloadInfo.setAlyurl(alyurl);
            downloadInfo.setAlyurlid(alyurlid);
            downloadInfo.setCategorytitle(categorytitle);
            downloadInfo.setCategoryid(categoryid);
            downloadInfo.setCoursetitle(coursetitle);
            downloadInfo.setCourseid(courseid);
            downloadInfo.setCommoditytitle(commoditytitle);
            downloadInfo.setCommodityid(commodityid);
            downloadInfo.setModuletitle(moduletitle);
            downloadInfo.setModuleid(moduleid);
            downloadInfo.setPdftype(pdftype);
            downloadInfo.setDownloadtitle(downloadtitle);
            // format(Object) accepts the Long millis and produces, for example, "yyyy-MM-dd
            // HH:mm:ss" text for starttime.
            SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            downloadInfo.setStarttime(sf.format(System.currentTimeMillis()));
            downloadInfo.setTier(teir);
            if (!TextUtils.isEmpty(firsttitle)) {
                downloadInfo.setFirsttitle(firsttitle);
            }
            if (!TextUtils.isEmpty(secondtitle)) {
                downloadInfo.setSecondtitle(secondtitle);
            }
            downloadInfo.setFilesavepath(fileSavePath);

            downloadInfo.setAutoRename(autoRename);
            downloadInfo.setAutoResume(autoResume);
            // Saves the row and binds the generated id back to downloadInfo, before the request is
            // started.
            dbManager.saveBindingId(downloadInfo);
        }

        // The manager and info are attached before the request starts; the cancelable handle can
        // only be attached after get returns it.
        DownloadCallbackImpl callback = new DownloadCallbackImpl(null);
        callback.setDownloadManager(this);
        callback.setDownloadInfo(downloadInfo);
        RequestParams params = new RequestParams(alyurl);
        params.setAutoResume(downloadInfo.isAutoResume());
        params.setAutoRename(downloadInfo.isAutoRename());
        //下载文件的保存路径
        params.setSaveFilePath(downloadInfo.getFilesavepath());
        params.setExecutor(executor);
        // Lets cancel() stop the transfer as soon as it is called.
        params.setCancelFast(true);

        // Queues the request asynchronously and returns the handle at once, without waiting for
        // the transfer.
        Callback.Cancelable cancelable = x.http().get(params, callback);
        callback.setCancelable(cancelable);
        // A second start for the same info replaces the earlier map entry.
        cancelableMap.put(downloadInfo, callback);

        //更新下载列表，已存在时保持原位置
        if (downloadList.contains(downloadInfo)) {
            int index = downloadList.indexOf(downloadInfo);
            downloadList.remove(downloadInfo);
            downloadList.add(index, downloadInfo);
        } else {
            downloadList.add(downloadInfo);
        }
    }

    /**
     * 视频下载入口，检查缓存数量和是否重复后开始下载
     *
     * @param alyurl         阿里url
     * @param alyurlid       阿里url的ID
     * @param coursetitle    视频名字
     * @param isDownloadList 是否提示已开始下载
     * @return 是否已开始下载
     */
    public synchronized Boolean startVideoDownload(String alyurl, String categorytitle, String categoryid, String coursetitle, String courseid, String commoditytitle, String commodityid, String moduletitle, String moduleid, String downloadtitle, String teir, String firsttitle, String secondtitle, String alyurlid, Boolean isDownloadList) throws DbException {
        Boolean isDownload = false;
        // Same flow as startPDFDownload, but for terrace "1", with video wording in the toasts and
        // a ".mp4" save path.
        int count = getDownloadListCount("1");
        if (count >= 100) {
            CustomToast.makeToast(x.app(),
                    "您最多只能缓存100个视频,\n如果还需要下载视频，\n请先到离线缓存管理界面删除已经看过的视频！", Toast.LENGTH_LONG)
                    .show();

            if (downloadListener != null) {
                downloadListener.onResult(isDownload);
            }
        } else {
            // The duplicate check ignores alyurl; see isExistVideoInDB.
            if (isExistVideoInDB(courseid, commodityid, moduleid, alyurl, alyurlid)) {
                CustomToast.makeToast(x.app(),
                        "该视频已经存在下载列表中，\n不可重复添加下载！", Toast.LENGTH_LONG)
                        .show();

                if (downloadListener != null) {
                    downloadListener.onResult(isDownload);
                }
            } else {
                //点击进行下载
                if (FileUtils.isExternalStorageMounted()) {
                    // Example shape: directory + "bkktdownload" + a nanoTime value + ".mp4".
                    String target = FileUtils.getDownloadDirectory(x.app()) + "bkktdownload" + System.nanoTime() + ".mp4";
                    //开始下载
                    startVideoDownload(alyurl, categorytitle, categoryid, coursetitle, courseid, commoditytitle, commodityid, moduletitle, moduleid, downloadtitle, teir, firsttitle, secondtitle, alyurlid, target, true, false);
                    isDownload = true;

                    if (isDownloadList) {
                        CustomToast.makeToast(x.app(),
                                "已开始下载，\n本视频请在我的缓存目录中查看", Toast.LENGTH_LONG)
                                .show();
                    }
                } else {
                    CustomToast.makeToast(x.app(), "外部存储不可用", Toast.LENGTH_LONG)
                            .show();
                }

                if (downloadListener != null) {
                    downloadListener.onResult(isDownload);
                }
            }
        }
        return isDownload;
    }

    /**
     * 视频下载功能
     *
     * @param alyurl       阿里url
     * @param alyurlid     阿里url的ID
     * @param coursetitle  视频名字
     * @param target       下载文件的保存路径
     */

    public synchronized void startVideoDownload(String alyurl, String categorytitle, String categoryid, String coursetitle, String courseid, String commoditytitle, String commodityid, String moduletitle, String moduleid, String downloadtitle, String teir, String firsttitle, String secondtitle, String alyurlid, String target, boolean autoResume, boolean autoRename) throws DbException {

        String fileSavePath = new File(target).getAbsolutePath();
        // Matches on the URL id and path only, unlike the PDF overload, which also compares
        // alyurl.
        DownloadInfo downloadInfo = dbManager.selector(DownloadInfo.class)
                .where("alyurlid", "=", alyurlid)
                .and("filesavepath", "=", fileSavePath)
                .findFirst();

        if (downloadInfo == null) {
            downloadInfo = new DownloadInfo();
            // Terrace "1" is what getAllInfoList("1") and the video cap filter on.
            downloadInfo.setTerrace("1");//表示视频
            downloadInfo.setAlyurl(alyurl);
            downloadInfo.setCategorytitle(categorytitle);
            downloadInfo.setCategoryid(categoryid);
            downloadInfo.setCoursetitle(coursetitle);
            downloadInfo.setCourseid(courseid);
            downloadInfo.setCommoditytitle(commoditytitle);
            downloadInfo.setCommodityid(commodityid);
            downloadInfo.setModuletitle(moduletitle);
            downloadInfo.setModuleid(moduleid);
            downloadInfo.setDownloadtitle(downloadtitle);

            SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            downloadInfo.setStarttime(sf.format(System.currentTimeMillis()));
            downloadInfo.setTier(teir);
            if (!TextUtils.isEmpty(firsttitle)) {
                downloadInfo.setFirsttitle(firsttitle);
            }
            if (!TextUtils.isEmpty(secondtitle)) {
                downloadInfo.setSecondtitle(secondtitle);
            }
            downloadInfo.setAlyurlid(alyurlid);
            downloadInfo.setFilesavepath(fileSavePath);
            downloadInfo.setAutoRename(autoRename);
            downloadInfo.setAutoResume(autoResume);
            dbManager.saveBindingId(downloadInfo);
        }

        DownloadCallbackImpl callback = new DownloadCallbackImpl(null);
        callback.setDownloadManager(this);
        callback.setDownloadInfo(downloadInfo);
        RequestParams params = new RequestParams(alyurl);
        params.setAutoResume(downloadInfo.isAutoResume());
        params.setAutoRename(downloadInfo.isAutoRename());
        params.setSaveFilePath(downloadInfo.getFilesavepath());
        params.setExecutor(executor);
        params.setCancelFast(true);

        // The request is queued on the same two-thread executor as the PDFs, so videos and PDFs
        // share the two slots.
        Callback.Cancelable cancelable = x.http().get(params, callback);
        callback.setCancelable(cancelable);
        cancelableMap.put(downloadInfo, callback);

        //更新下载列表，已存在时保持原位置
        if (downloadList.contains(downloadInfo)) {
            int index = downloadList.indexOf(downloadInfo);
            downloadList.remove(downloadInfo);
            downloadList.add(index, downloadInfo);
        } else {
            downloadList.add(downloadInfo);
        }
    }

    //没有对应的下载任务时返回true
    public boolean ISstopDownload(DownloadInfo downloadInfo) {
        boolean isStopped = false;

        // This reports only whether a callback was ever registered for the info; it does not look
        // at the download's state or progress.
        Callback.Cancelable cancelable = cancelableMap.get(downloadInfo);
        if (cancelable == null) {
            isStopped = true;
        }
        return isStopped;
    }

    /**
     * Holds a single listener; setting a new one replaces the old one, and passing null turns
     * notifications off.
     */
    public void setOnDownLoadSuccessListener(OnDownloadSuccessListener listener) {
        this.downloadListener = listener;
    }

    public void updateDownloadInfo(DownloadInfo info) throws DbException {
        // Writes back the row's current fields, including any state changed in memory, such as the
        // STOPPED set during loading.
        dbManager.update(info);
    }

    //定义下载监听器接口方法
    public interface OnDownloadSuccessListener {
        /**
         * Receives true only when an entry method has queued a new download.
         */
        public void onResult(boolean isDownload);
    }
}
