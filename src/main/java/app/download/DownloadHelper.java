/*
 * Runs the single-item download flow for the UI: a purchase check, a duplicate check against the
 * SDK's existing tasks, an optional mobile-data warning dialog, an optional confirmation dialog,
 * and finally DownloadCache.addDownload. The two startDownloadLimited variants first enforce a cap
 * of 100 items counted across VideoDownloadManager and DownloadCache, then enter checkAndDownload,
 * which decides the dialog sequence. The lookup helpers treat any failure as already cached, so an
 * error blocks a new download.
 */
package app.download;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.baijiayun.download.DownloadTask;
import com.baijiayun.download.constant.DownloadType;
import com.prisavan.activities.BaseApiActivity;

import java.util.ArrayList;
import java.util.List;

import org.xutils.ex.DbException;
import org.xutils.x;

import app.ui.BaseDialog;
import app.ui.CustomToast;
import app.util.TimeUtil;
import download.VideoDownloadManager;

public class DownloadHelper {

    /**
     * Any exception, including one from creating the cache, yields an empty list so callers can
     * iterate without a null check.
     */
    public static List<DownloadTask> getAllTasks() {
        List<DownloadTask> tasks = null;
        try {
            tasks = DownloadCache.getInstance(x.app()).getAllTasks();
        } catch (Exception e) {
            tasks = new ArrayList<>();
            e.printStackTrace();
        }
        return tasks;
    }

    // A failed lookup counts as already cached
    public static boolean isTvidCached(String newTvid) {
        boolean b = false;
        try {
            // Linear scan over the cache records that stops at the first match. String.valueOf
            // turns a null tvid into the text null, so such a record matches only when newTvid is
            // that same four-letter text. Each step calls getInstance twice, which also reapplies
            // the definition order.
            for (int i = 0; i < DownloadCache.getInstance(x.app()).getDownloadInfos().size(); i++) {
                if (!TextUtils.equals(String.valueOf(DownloadCache.getInstance(x.app()).getDownloadInfos().get(i).getTvid()), newTvid)) {
                    b = false;
                } else {
                    b = true;
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            b = true;
        }
        return b;
    }

    // A failed lookup counts as already cached
    public static boolean isCached(String newVodId, DownloadType videoType) {
        boolean b = false;
        try {
            // Compares against each task's videoId for Video and its roomId for Playback; any
            // other type never matches, so the result is false unless an exception occurs.
            // getAllTasks is fetched again on every step.
            for (int i = 0; i < getAllTasks().size(); i++) {
                if (videoType == DownloadType.Video) {
                    if (!TextUtils.equals(String.valueOf(getAllTasks().get(i).getVideoDownloadInfo().videoId), newVodId)) {
                        b = false;
                    } else {
                        b = true;
                        break;
                    }
                } else if (videoType == DownloadType.Playback) {
                    if (!TextUtils.equals(String.valueOf(getAllTasks().get(i).getVideoDownloadInfo().roomId), newVodId)) {
                        b = false;
                    } else {
                        b = true;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            b = true;
        }
        return b;
    }

    public static boolean checkTvidCached(Context mContext, String newTvid, boolean isShowToast) {
        // The lookup runs twice, once for the toast and once for the result; the toast shows only
        // when the item is cached and isShowToast is true.
        if (isTvidCached(newTvid) && isShowToast) {
            CustomToast.makeToast(mContext, "该视频已在缓存列表中，\n无法缓存", Toast.LENGTH_LONG).show();
        }
        return isTvidCached(newTvid);
    }

    public static boolean checkCached(Context mContext, String newVodId, DownloadType videoType, boolean isShowToast) {
        // Same pattern as checkTvidCached, using the task-based lookup.
        if (isCached(newVodId, videoType) && isShowToast) {
            CustomToast.makeToast(mContext, "该视频已在缓存列表中，\n无法缓存", Toast.LENGTH_LONG).show();
        }
        return isCached(newVodId, videoType);
    }

    public static void startDownloadLimited(boolean can,
                                            BaseApiActivity activity,
                                            boolean isWifi,
                                            final String tvid,
                                            final String newVodid,
                                            String token,
                                            String videoName,
                                            String courseName, String title, String serial,
                                            final boolean toastFlag,
                                            DownloadType type) {
        // Counts the entries of both download systems together, and at 100 or more nothing starts.
        // For example, 60 plus 40 gives 100 and shows the limit toast, while 60 plus 39 proceeds.
        int count = VideoDownloadManager.getInstance().getAllDownloads().size() + DownloadCache.getInstance(activity).getDownloadInfos().size();
        if (count >= 100) {
            CustomToast.makeToast(x.app(), "您最多只能缓存100个视频,\n如果还需要下载视频，\n请先到离线缓存管理界面删除已经看过的视频！", Toast.LENGTH_LONG)
                    .show();
        } else {
            // Passes true for flag, so this path always asks for confirmation before adding.
            checkAndDownload(can, activity, isWifi, tvid, newVodid, token, videoName, courseName, title, serial, toastFlag, true,
                             type);
        }
    }

    public static void startDownloadLimitedFlagged(boolean can,
                                                   BaseApiActivity activity,
                                                   boolean isWifi,
                                                   final String tvid,
                                                   final String newVodid,
                                                   String token,
                                                   String videoName,
                                                   String courseName,
                                                   String title,
                                                   String serial,
                                                   final boolean toastFlag,
                                                   boolean flag,
                                                   DownloadType type) {
        int count = VideoDownloadManager.getInstance().getAllDownloads().size() + DownloadCache.getInstance(activity).getDownloadInfos().size();
        if (count >= 100) {
            CustomToast.makeToast(x.app(), "您最多只能缓存100个视频,\n如果还需要下载视频，\n请先到离线缓存管理界面删除已经看过的视频！", Toast.LENGTH_LONG)
                    .show();
        } else {
            // Here the caller's flag decides whether the confirmation dialog is shown.
            checkAndDownload(can, activity, isWifi, tvid, newVodid, token, videoName, courseName, title, serial, toastFlag, flag, type);
        }
    }

    public static void checkAndDownload(boolean can,
                                        BaseApiActivity activity,
                                        boolean isWifi,
                                        final String tvid,
                                        final String newVodid,
                                        String token,
                                        String videoName,
                                        String courseName,
                                        String title,
                                        String serial,
                                        final boolean toastFlag,
                                        boolean flag,
                                        DownloadType type) {

        // Checks run in order: purchase, then duplicate (with a toast), then network; each failing
        // check ends the call.
        if (!can) {
            activity.showErrorMessage("请购买课程后使用");
            return;
        }

        if (checkCached(activity, newVodid, type, true)) {
            return;
        }

        try {
            if (!isWifi) {
                // On mobile data a warning dialog comes first. Its confirm button leads through
                // startDownloadDirect to confirmAndDownload, so with flag true a second dialog
                // follows. Cancel has no callback.
                activity.showTwoButtonAlert("提示", "当前处于移动数据网络，确定继续？", "确定", new BaseDialog.ButtonCallback() {
                    @Override
                    public void onButtonClick(int position, View contentView) {
                        startDownloadDirect(activity, tvid, newVodid, token, videoName, courseName, title, serial, toastFlag, flag, type);
                    }
                }, "取消", null);
            } else {
                confirmAndDownload(activity, tvid, newVodid, token, videoName, courseName, title, serial, toastFlag, flag, type);
            }
        } catch (Exception e) {
            // Catches only exceptions raised while showing the dialog or running the Wi-Fi branch
            // synchronously; button callbacks run later, outside this try.
            e.printStackTrace();
            CustomToast.makeToast(activity, "下载出错", Toast.LENGTH_SHORT).show();
        }

    }

    public static void startDownloadDirect(final BaseApiActivity activity, final String tvid, final String newVodid, String token,
                                           String videoName,
                                           String courseName,
                                           String title, String serial,
                                           final boolean toastFlag,
                                           boolean flag,
                                           DownloadType type) {
        // Direct pass-through to confirmAndDownload with the same arguments.
        confirmAndDownload(activity, tvid, newVodid, token, videoName, courseName, title, serial, toastFlag, flag, type);
    }

    public static void confirmAndDownload(final BaseApiActivity activity,
                                          final String tvid,
                                          final String newVodid,
                                          String token,
                                          String videoName,
                                          String courseName,
                                          String title,
                                          String serial,
                                          final boolean toastFlag,
                                          boolean flag,
                                          final DownloadType downloadType) {
        // With flag true the download is added only when the confirm button is pressed; cancel
        // does nothing.
        if (flag) {
            activity.showTwoButtonAlert("提示", "确定缓存该视频课程么？", "确定", new BaseDialog.ButtonCallback() {
                @Override
                public void onButtonClick(int position, View contentView) {
                    try {
                        // The serial, passed through TimeUtil.titleOrDefault, becomes the record's
                        // category label, and videoName becomes its label, which together with
                        // vodId identifies an existing row.
                        DownloadCache.getInstance(activity)
                                .addDownload(TimeUtil.titleOrDefault(serial), tvid, newVodid, token, videoName, downloadType);
                        // This toast appears as soon as addDownload returns, before the
                        // asynchronous task creation finishes, so an error toast from
                        // DownloadCache can still follow.
                        if (toastFlag) {
                            CustomToast.makeToast(x.app(), "已开始下载，\n本视频请在缓存中查看", Toast.LENGTH_LONG).show();
                        }
                    } catch (DbException e) {
                        e.printStackTrace();
                        // Only DbException is caught here; other exceptions from addDownload, such
                        // as NumberFormatException for a non-numeric vodId, propagate out of the
                        // callback.
                        CustomToast.makeToast(activity, "下载出错", Toast.LENGTH_SHORT).show();
                    }
                }
            }, "取消", null);
        } else {
            try {
                // Without confirmation the download starts on this thread at once; a DbException
                // is logged and reported with an error toast.
                DownloadCache.getInstance(activity).addDownload(TimeUtil.titleOrDefault(serial), tvid, newVodid, token, videoName, downloadType);
                if (toastFlag) {
                    CustomToast.makeToast(x.app(), "已开始下载，\n本视频请在缓存中查看", Toast.LENGTH_LONG).show();
                }
            } catch (DbException e) {
                e.printStackTrace();
                CustomToast.makeToast(activity, "下载出错", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
