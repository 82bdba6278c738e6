/*
 * Keeps the app's list of download records, stored as BaijiayunDownloadInfo rows in a local
 * database and mirrored in memory, in step with the tasks held by the SDK DownloadManager. A
 * record and its task are linked only by the record's vodid and type, which findTask matches
 * against each task's videoId (type 1) or roomId (type 0). addDownload saves or reuses a record,
 * then asks the manager to build a task asynchronously. Success starts the task on the main
 * thread, while failure removes the record again if no matching task exists. getInstance builds
 * the single shared instance and reapplies the preferred definition order on every later call.
 */
package app.download;

import android.content.Context;
import android.widget.Toast;

import com.baijiayun.constant.VideoDefinition;
import com.baijiayun.download.DownloadManager;
import com.baijiayun.download.DownloadTask;
import com.baijiayun.download.constant.DownloadType;
import com.baijiayun.download.constant.TaskStatus;
import com.prisavan.activities.MainActivity;
import com.prisavan.baijiayun.BaijiayunDownloadInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;

import org.xutils.DbManager;
import org.xutils.common.util.LogUtil;
import org.xutils.ex.DbException;
import org.xutils.x;

import app.ui.CustomToast;

public class DownloadCache {

    /**
     * Static and reassigned each time the constructor runs; the null checks in the start, resume
     * and pause methods guard against use before any instance exists.
     */
    public static DownloadManager downloadManager;
    public Context context;
    public DbManager db;
    /**
     * In-memory copy of the database rows, filled by the constructor and kept in step by
     * addDownload and removeDownload; getDownloadInfos hands out this same list.
     */
    public final List<BaijiayunDownloadInfo> downloadInfos = new ArrayList<>();

    /**
     * Default preference order; replaced on construction and on each later getInstance call
     * according to MainActivity.videoDefinition.
     */
    public static List<VideoDefinition> videoDefinitions =
            new ArrayList<>(Arrays.asList(VideoDefinition.SD,
                                          VideoDefinition.HD,
                                          VideoDefinition.SHD,
                                          VideoDefinition._720P,
                                          VideoDefinition._1080P));

    /**
     * Set once by getInstance; later calls return it and ignore their context argument.
     */
    public static DownloadCache instance;

    public DownloadCache(Context context) {
        this.context = context;
        // Opens the local database that holds the download records, at version 1.
        db = x.getDb(new DbManager.DaoConfig()
                              .setDbName("baijiayunvod")
                              .setDbVersion(1));
        try {
            // Restores every saved record so the list survives restarts; a null result leaves the
            // list empty.
            List<BaijiayunDownloadInfo> bindingIds = db.selector(BaijiayunDownloadInfo.class).findAll();
            if (bindingIds != null) {
                for (BaijiayunDownloadInfo downloadBinding : bindingIds) {
                    downloadInfos.add(downloadBinding);
                }
            }
        } catch (DbException e) {
            // A query failure is only logged, so the cache starts with no records instead of
            // failing construction.
            LogUtil.d(e.getMessage(), e);
        }
        downloadManager = DownloadManager.getInstance(context);

        // Downloads go to a subfolder of the app's external files directory.
        downloadManager.setTargetFolder(context.getExternalFilesDir("") + "/bkkt/baijiayunvod/");
        // Picks the preferred definition order from the stored setting: 0 puts SD first, 1 puts HD
        // first, 2 puts SHD first, and any other value falls back to the order for 0. 720P and
        // 1080P stay last in every case. For example, a setting of 1 gives HD, SHD, SD, 720P,
        // 1080P.
        switch (MainActivity.videoDefinition) {
            case 0:
                videoDefinitions = new ArrayList<>(Arrays.asList(VideoDefinition.SD,
                                                                 VideoDefinition.HD,
                                                                 VideoDefinition.SHD,
                                                                 VideoDefinition._720P,
                                                                 VideoDefinition._1080P));
                break;
            case 1:
                videoDefinitions = new ArrayList<>(Arrays.asList(VideoDefinition.HD,
                                                                 VideoDefinition.SHD,
                                                                 VideoDefinition.SD,
                                                                 VideoDefinition._720P,
                                                                 VideoDefinition._1080P));
                break;
            case 2:
                videoDefinitions = new ArrayList<>(Arrays.asList(VideoDefinition.SHD,
                                                                 VideoDefinition.SD,
                                                                 VideoDefinition.HD,
                                                                 VideoDefinition._720P,
                                                                 VideoDefinition._1080P));
                break;
            default:
                videoDefinitions = new ArrayList<>(Arrays.asList(VideoDefinition.SD,
                                                                 VideoDefinition.HD,
                                                                 VideoDefinition.SHD,
                                                                 VideoDefinition._720P,
                                                                 VideoDefinition._1080P));
                break;
        }
        // The preference list is handed to the manager first, then loadDownloadInfo is called;
        // getInstance repeats this same pair on every later access.
        downloadManager.setPreferredDefinitionList(videoDefinitions);
        downloadManager.loadDownloadInfo();
    }

    /**
     * Double-checked creation under the class lock; only the first call constructs, so only its
     * context is used. The else branch runs on each later call, so every getInstance call after
     * the first also resets the definition order and calls loadDownloadInfo, including the
     * repeated calls made inside loops elsewhere.
     */
    public static DownloadCache getInstance(Context context) {
        if (instance == null) {
            synchronized (DownloadCache.class) {
                if (instance == null) {
                    instance = new DownloadCache(context);
                }
            }
        } else {
            // Reapply the preferred definition order on every later access
            switch (MainActivity.videoDefinition) {
                case 0:
                    videoDefinitions = new ArrayList<>(Arrays.asList(VideoDefinition.SD,
                                                                     VideoDefinition.HD,
                                                                     VideoDefinition.SHD,
                                                                     VideoDefinition._720P,
                                                                     VideoDefinition._1080P));
                    break;
                case 1:
                    videoDefinitions = new ArrayList<>(Arrays.asList(VideoDefinition.HD,
                                                                     VideoDefinition.SHD,
                                                                     VideoDefinition.SD,
                                                                     VideoDefinition._720P,
                                                                     VideoDefinition._1080P));
                    break;
                case 2:
                    videoDefinitions = new ArrayList<>(Arrays.asList(VideoDefinition.SHD,
                                                                     VideoDefinition.SD,
                                                                     VideoDefinition.HD,
                                                                     VideoDefinition._720P,
                                                                     VideoDefinition._1080P));
                    break;
                default:
                    videoDefinitions = new ArrayList<>(Arrays.asList(VideoDefinition.SD,
                                                                     VideoDefinition.HD,
                                                                     VideoDefinition.SHD,
                                                                     VideoDefinition._720P,
                                                                     VideoDefinition._1080P));
                    break;
            }
            downloadManager.setPreferredDefinitionList(videoDefinitions);
            downloadManager.loadDownloadInfo();
        }
        return instance;
    }

    public List<DownloadTask> getAllTasks() {
        // Returns null only while no manager has been created.
        return downloadManager == null ? null : downloadManager.getAllTasks();


    }

    /*创建下载项*/
    public void addDownload(String type, String tvid, String vodId, String token, String label,
                            DownloadType downloadType) throws DbException {
        // Video looks up by videoId (type 1) and Playback by roomId (type 0); any other type
        // leaves task null. Long.valueOf throws NumberFormatException for a non-numeric vodId
        // before anything is saved.
        DownloadTask task = null;
        if (downloadType == DownloadType.Video) {
            task = findTask(Long.valueOf(vodId), 1);
        } else if (downloadType == DownloadType.Playback){
            task = findTask(Long.valueOf(vodId),0);
        }

        BaijiayunDownloadInfo downloadBinding = null;
        try {
            // An existing row with the same label and vodid is reused, so adding the same item
            // twice creates no second row. A query failure is logged and treated as no match.
            downloadBinding = db.selector(BaijiayunDownloadInfo.class).where("label", "=", label)
                    .and("vodid", "=", vodId).findFirst();
        } catch (DbException e) {
            e.printStackTrace();
        }
        if (downloadBinding == null) {
            downloadBinding = new BaijiayunDownloadInfo();
            downloadBinding.setAutoRename(false);
            downloadBinding.setAutoResume(true);
            downloadBinding.setLabel(label);
            downloadBinding.setTvid(tvid);
            downloadBinding.setVodid(vodId);
            downloadBinding.setToken(token);
            if (downloadType == DownloadType.Video) {
                downloadBinding.setType(1);
            } else if (downloadType == DownloadType.Playback){
                downloadBinding.setType(0);
            }
            downloadBinding.setCategorylabel(type);
            // The file length is filled in only when a matching task already exists; otherwise it
            // is left unset.
            if (task != null) {
                downloadBinding.setFileLength(task.getTotalLength());
            }
            downloadBinding.setFileSavePath(null);
            // New records are marked Downloading before any task has been created.
            downloadBinding.setState(TaskStatus.Downloading.getType());
            try {
                // A save failure is only logged; the record is still added to the list and the
                // download is still started.
                db.saveBindingId(downloadBinding);
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
        // contains and indexOf use the record's equals, and a match is replaced in place to keep
        // its position. For example, with [A, B, C] and B re-added, the index is 1, B is removed
        // and the new object is inserted at 1, giving [A, B', C].
        if (downloadInfos.contains(downloadBinding)) {
            int index = downloadInfos.indexOf(downloadBinding);
            downloadInfos.remove(downloadBinding);
            downloadInfos.add(index, downloadBinding);
        } else {
            downloadInfos.add(downloadBinding);
        }

        // Any type other than Video takes the playback path.
        if (downloadType == DownloadType.Video) {
            startVideoDownload(type, Long.valueOf(vodId), token,downloadBinding);
        } else {
            startPlaybackDownload(type, Long.valueOf(vodId), token,downloadBinding);
        }
    }

    public final void startPlaybackDownload(String type, long vodId, String token, BaijiayunDownloadInfo downloadBinding) {
        if(downloadManager!=null){
            // Task creation is asynchronous and the result is observed on the main thread. A
            // success starts the task, and an error goes to onPlaybackError together with this
            // record.
            downloadManager.newPlaybackDownloadTask(type,vodId,0L,token,"BKWBJYInfo",-1).observeOn(AndroidSchedulers.mainThread()).
                    subscribe(downloadTask -> startLoadedTask(downloadTask), error -> onPlaybackError(downloadBinding,error));
        }
    }

    /**
     * Success handler for playback tasks; it starts the task as soon as it is created.
     */
    public static void startLoadedTask(DownloadTask downloadTask) throws Exception {
        downloadTask.start();
    }

    public final void startVideoDownload(String type, long vodId, String token, BaijiayunDownloadInfo downloadBinding) {
        if(downloadManager!=null){
            // Same flow as startPlaybackDownload, with errors routed to onVideoError.
            downloadManager.newVideoDownloadTask(type,vodId,token,"BKWBJYInfo").observeOn(AndroidSchedulers.mainThread()).
                    subscribe(downloadTask -> startNewTask(downloadTask), error -> onVideoError(downloadBinding,error));
        }
    }

    public static void startNewTask(DownloadTask downloadTask) throws Exception {
        // Success handler for video tasks, identical to startLoadedTask.
        downloadTask.start();
    }

    /*开始或继续某下载任务*/
    public void resumeTask(BaijiayunDownloadInfo downloadBinding) {
        if(downloadManager!=null){
            // The stored vodid is parsed back to a long, and the stored type (0 or 1, as set in
            // addDownload) selects which task id is compared.
            DownloadTask task = findTask(Long.parseLong(downloadBinding.getVodid()), downloadBinding.getType());
            // Does nothing when no task matches the stored id and type.
            if (task != null) {
                task.start();
            }
        }
    }


    /*暂停某下载任务*/
    public void pauseTask(BaijiayunDownloadInfo downloadBinding) {
        if(downloadManager!=null){
            DownloadTask task = findTask(Long.parseLong(downloadBinding.getVodid()), downloadBinding.getType());
            // Does nothing when no task matches the stored id and type.
            if (task != null) {
                task.pause();
            }
        }
    }

    public void removeDownload(BaijiayunDownloadInfo downloadBinding) throws DbException {
        // The SDK task is deleted first when one matches, then the database row and the in-memory
        // entry are removed.
        DownloadTask task = findTask(Long.parseLong(downloadBinding.getVodid()), downloadBinding.getType());
        if (task != null) {
            downloadManager.deleteTask(task);
        }
        db.delete(downloadBinding);
        downloadInfos.remove(downloadBinding);
        updateInfo(downloadBinding);
    }

    /**
     * Applies pauseTask to each record in order; records without a matching task are skipped
     * silently.
     */
    public void pauseTasks(List<BaijiayunDownloadInfo> downloadBindings) {
        for (BaijiayunDownloadInfo downloadBinding : downloadBindings) {
            pauseTask(downloadBinding);
        }
    }

    /**
     * Applies resumeTask to each record in order, with the same silent skip for records that have
     * no task.
     */
    public void resumeTasks(List<BaijiayunDownloadInfo> downloadBindings) {
        for (BaijiayunDownloadInfo downloadBinding : downloadBindings) {
            resumeTask(downloadBinding);
        }
    }

    public List<BaijiayunDownloadInfo> getDownloadInfos() {
        List<BaijiayunDownloadInfo> downloadBindings = new ArrayList<>();
        // Returns the shared list itself, not a copy, so callers that modify it change the cache's
        // state.
        return downloadInfos != null ? downloadInfos : downloadBindings;
    }

    public List<BaijiayunDownloadInfo> getFinishedInfos() {
        List<BaijiayunDownloadInfo> downloadBindings = new ArrayList<>();
        if (downloadInfos != null) {
            for (BaijiayunDownloadInfo downloadBinding : downloadInfos) {
                // Finished means the stored state equals TaskStatus.Finish's type.
                // getUnfinishedInfos takes the complement, so every record lands in exactly one of
                // the two lists.
                if (downloadBinding.getState() == TaskStatus.Finish.getType()) {
                    downloadBindings.add(downloadBinding);
                }
            }
        }
        return downloadBindings;
    }

    public List<BaijiayunDownloadInfo> getUnfinishedInfos() {
        List<BaijiayunDownloadInfo> downloadBindings = new ArrayList<>();
        if (downloadInfos != null) {
            for (BaijiayunDownloadInfo downloadBinding : downloadInfos) {
                if (downloadBinding.getState() != TaskStatus.Finish.getType()) {
                    downloadBindings.add(downloadBinding);
                }
            }
        }
        return downloadBindings;
    }

    public void updateInfo(BaijiayunDownloadInfo downloadBinding) throws DbException {
        // Writes the record's current fields back to its database row.
        db.update(downloadBinding);
    }

    // Type 0 (playback) matches by room id, type 1 (video) by video id
    public DownloadTask findTask(long id, int videoType) {
        DownloadTask task = null;
        // Linear scan that returns the first task whose id matches. For any type other than 0 or 1
        // the compared id stays 0, so only an id of 0 would match.
        for (int i = 0; i < downloadManager.getAllTasks().size(); i++) {
            task = downloadManager.getAllTasks().get(i);
            long idDownLoad = 0;
            if (videoType == 0) {
                idDownLoad = task.getVideoDownloadInfo().roomId;
            } else if (videoType == 1) {
                idDownLoad = task.getVideoDownloadInfo().videoId;
            }
            if (idDownLoad == id) {
                return task;
            }
        }
        return null;
    }

    private void onPlaybackError(BaijiayunDownloadInfo downloadBinding, Throwable throwable) throws Exception {
        throwable.printStackTrace();
        // Shows the error message to the user, then rolls back the entry unless a task for it
        // already exists.
        CustomToast.makeToast(x.app(), "回放下载" + throwable.getMessage(), Toast.LENGTH_LONG).show();
        // removeDownload deletes the database row and the list entry as well as any task, so a
        // failed creation leaves no trace of the record.
        if (findTask(Long.parseLong(downloadBinding.getVodid()), downloadBinding.getType()) == null) {
            removeDownload(downloadBinding);
        }
    }

    private void onVideoError(BaijiayunDownloadInfo downloadBinding, Throwable throwable) throws Exception {
        throwable.printStackTrace();
        CustomToast.makeToast(x.app(), "点播下载" + throwable.getMessage(), Toast.LENGTH_LONG).show();
        // Same handling as onPlaybackError, with a video-specific prefix on the message.
        if (findTask(Long.parseLong(downloadBinding.getVodid()), downloadBinding.getType()) == null) {
            removeDownload(downloadBinding);
        }
    }

}
