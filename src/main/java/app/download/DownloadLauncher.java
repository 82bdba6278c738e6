/*
 * Runs the batch download flow, taking parallel lists in which each index describes one item by
 * tvid, vodid, token and video name. On mobile data a warning dialog comes first, then a
 * confirmation dialog; on Wi-Fi only the confirmation dialog shows. Confirming adds each item to
 * DownloadCache in list order and then shows one summary toast.
 */
package app.download;

import android.view.View;
import android.widget.Toast;

import com.baijiayun.download.constant.DownloadType;
import com.prisavan.activities.BaseApiActivity;

import java.util.ArrayList;

import org.xutils.ex.DbException;
import org.xutils.x;

import app.ui.BaseDialog;
import app.ui.CustomToast;
import app.util.TimeUtil;

public class DownloadLauncher {

    public static void checkNetworkAndDownload(final BaseApiActivity activity,
                                               boolean isWifi,
                                               final ArrayList<String> tvids,
                                               final ArrayList<String> vodids,
                                               final ArrayList<String> tokens,
                                               final ArrayList<String> videoNames,
                                               String courseName,
                                               String title,
                                               String serial,
                                               final boolean toastFlag,
                                               DownloadType downloadType) {
        // The try covers only showing the first dialog or the confirmation dialog; work done in
        // button callbacks runs later, outside it.
        try {
            if (!isWifi) {
                activity.showTwoButtonAlert("提示", "当前处于移动数据网络，确定继续？", "确定", new BaseDialog.ButtonCallback() {
                    @Override
                    public void onButtonClick(int position, View contentView) {
                        // Confirming the warning leads through startDownload to the confirmation
                        // dialog, so two dialogs appear in sequence on mobile data.
                        startDownload(activity, tvids, vodids, tokens, videoNames, courseName, title, serial, toastFlag, downloadType);
                    }
                }, "取消", null);
            } else {
                confirmCacheVideos(activity, tvids, vodids, tokens, videoNames, courseName, title, serial, toastFlag, downloadType);
            }
        } catch (Exception e) {
            e.printStackTrace();
            CustomToast.makeToast(activity, "下载出错", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The raw ArrayList parameters go to the typed confirmCacheVideos by unchecked conversion, so
     * their elements must be strings or the get calls there fail with ClassCastException.
     */
    public static void startDownload(final BaseApiActivity activity,
                                     final ArrayList tvids,
                                     final ArrayList vodids,
                                     final ArrayList tokens,
                                     final ArrayList videoNames,
                                     String courseName,
                                     String title,
                                     String serial,
                                     final boolean toastFlag,
                                     DownloadType downloadType) {
        confirmCacheVideos(activity, tvids, vodids, tokens, videoNames, courseName, title, serial, toastFlag, downloadType);
    }

    public static void checkAndStartDownload(final BaseApiActivity activity,
                                             boolean isWifi,
                                             final ArrayList<String> tvids,
                                             final ArrayList<String> vodids,
                                             final ArrayList<String> tokens,
                                             final ArrayList<String> videoNames,
                                             String courseName,
                                             String title,
                                             String serial,
                                             final boolean toastFlag,
                                             DownloadType downloadType) {


        // Thin wrapper that passes the same arguments to checkNetworkAndDownload.
        checkNetworkAndDownload(activity, isWifi, tvids, vodids, tokens, videoNames, courseName, title, serial, toastFlag,
                                downloadType);


    }


    public static void confirmCacheVideos(final BaseApiActivity activity,
                                          final ArrayList<String> tvids,
                                          final ArrayList<String> vodids,
                                          final ArrayList<String> tokens,
                                          final ArrayList<String> videoNames,
                                          String courseName,
                                          String title,
                                          String serial,
                                          final boolean toastFlag,
                                          final DownloadType downloadType) {
        activity.showTwoButtonAlert("提示", "确定缓存该视频课程么？", "确定", new BaseDialog.ButtonCallback() {
            @Override
            public void onButtonClick(int position, View contentView) {
                // The loop is bounded by tvids, so vodids, tokens and videoNames need at least as
                // many entries. A shorter list makes get throw IndexOutOfBoundsException, which
                // the DbException catch does not handle. For three tvids, indices 0, 1 and 2 are
                // read from every list.
                int index = 0;
                // Collects failures so that one error toast is shown after the loop instead of one
                // per item; the success toast shows only when no item failed and toastFlag is set.
                boolean failed = false;
                // A DbException on one item is logged and the loop moves on to the next item.
                while (index < tvids.size()) {
                    try {
                        // Each item calls getInstance, which after the first call reapplies the
                        // definition order, and addDownload, which starts its own asynchronous
                        // task creation.
                        DownloadCache.getInstance(activity)
                                .addDownload(TimeUtil.titleOrDefault(serial),
                                             tvids.get(index),
                                             vodids.get(index),
                                             tokens.get(index),
                                             videoNames.get(index),
                                             downloadType);
                    } catch (DbException e) {
                        e.printStackTrace();
                        failed = true;
                    }
                    index++;
                }
                if (failed) {
                    CustomToast.makeToast(x.app(), "下载出错", Toast.LENGTH_SHORT).show();
                } else if (toastFlag) {
                    CustomToast.makeToast(x.app(),
                                                "已开始下载，\n本视频请在缓存目录3中查看",
                                                Toast.LENGTH_LONG).show();
                }
            }
        }, "取消", null);

    }
}
