/*
 * Checks whether a video or playback is already cached, enforces a cap on cached videos, and
 * starts a single download through DownloadRepository. checkLimitAndDownload and
 * checkLimitAndDownloadOption count entries across DownloadManager3 and DownloadRepository and
 * stop at 100. Otherwise validateAndDownload checks the noLimit flag and looks for duplicates,
 * asks about mobile data if needed, and ends in downloadVideoWithConfirm. Duplicate detection
 * reads the repository list through getDownloadTasks and matches the id against the videoId or
 * roomId of each task, depending on the DownloadType.
 */
package app.download4;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.baijiayun.download.DownloadTask;
import com.baijiayun.download.constant.DownloadType;
import com.prisavan.activities.BaseApiActivity;

import java.util.ArrayList;
import java.util.List;

import app.download3.DownloadManager3;
import app.download3.DownloadRepository;
import app.ui.BaseDialog;
import app.ui.CustomToast;

import org.xutils.ex.DbException;
import org.xutils.x;

/**
 * 缓存检测
 */
public class DownloadChecker {
    /**
     * 获取下载任务列表
     *
     * @return 返回下载任务列表
     */
    public static List<DownloadTask> getDownloadTasks() {
        List<DownloadTask> downloadTasks;
        try {
            // Any exception from the repository yields an empty list, and a null result is
            // replaced below. Callers therefore never get null and can call size() directly.
            downloadTasks = DownloadRepository.getIns(x.app()).getDownloadList();
        } catch (Exception e) {
            downloadTasks = new ArrayList<>();
            e.printStackTrace();
        }

        if (downloadTasks == null) {
            downloadTasks = new ArrayList<>();
        }
        return downloadTasks;
    }

    /**
     * Compares id with videoId for Video tasks and with roomId for Playback tasks. For any other
     * type nothing matches and the result is false.
     */
    public static boolean isInDownloadList(String id, DownloadType type) {

        boolean isDownload = false;
        try {
            // getDownloadTasks() is called for the loop bound and again for each element, so the
            // repository list is fetched anew on every step.
            for (int i = 0; i < getDownloadTasks().size(); i++) {
                if (type == DownloadType.Video) {
                    // String.valueOf never returns null, so a null id never matches. A task
                    // without video info throws here, and the catch then reports true unless an
                    // earlier task already matched.
                    if (TextUtils.equals(String.valueOf(getDownloadTasks().get(i).getVideoDownloadInfo().videoId), id)) {
                        isDownload = true;
                        break;
                    }
                } else if (type == DownloadType.Playback) {
                    if (TextUtils.equals(String.valueOf(getDownloadTasks().get(i).getVideoDownloadInfo().roomId), id)) {
                        isDownload = true;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // 检查出错时按已在缓存列表中处理
            isDownload = true;
        }
        return isDownload;
    }

    /**
     * 检查视频是否已在缓存列表中，并可显示提示。
     *
     * @param context  上下文
     * @param id       视频的唯一标识符
     * @param type     下载类型
     * @param showToast 是否显示提示信息
     * @return 如果视频已在缓存列表中则返回 true，否则返回 false
     */
    public static boolean checkAlreadyDownloaded(Context context, String id, DownloadType type, boolean showToast) {
        // isInDownloadList runs twice, once for the toast and once for the result, and each run
        // queries the repository again. The two answers can differ if the list changes in between.
        if (isInDownloadList(id, type) && showToast) {
            CustomToast.makeToast(context, "该视频已在缓存列表中，\n无法缓存", Toast.LENGTH_LONG).show();
        }
        return isInDownloadList(id, type);
    }

    /**
     * The cap counts entries from DownloadManager3 (the list returned for "1") plus
     * DownloadRepository. With 60 and 40 entries the sum is 100 and the download is refused; with
     * 60 and 39 it proceeds. This method always passes isDownload as true, so the final step asks
     * for confirmation.
     */
    public static void checkLimitAndDownload(boolean noLimit,
                                             final BaseApiActivity activity, boolean isWifi,
                                             final String courseId, final String courseName, final String chapterId, final String chapterName,
                                             final String sectionId, final String sectionName,
                                             final String lessonId, final String lessonName,
                                             final String moduleId, final String moduleName,
                                             final String coverPic, final String teacherName,
                                             final String videoSize, final String videoId, final String videoTitle,
                                             final boolean showToast, final DownloadType type) {
        if (DownloadManager3.getInstance().getAllInfoList("1").size() + DownloadRepository.getIns(activity).getAllInfoList().size() >= 100) {
            CustomToast.makeToast(x.app(), "您最多只能缓存100个视频,\n如果还需要下载视频，\n请先到离线缓存管理界面删除已经看过的视频！", Toast.LENGTH_LONG).show();
        } else {
            validateAndDownload(noLimit, activity, isWifi, courseId, courseName, chapterId, chapterName, sectionId, sectionName, lessonId, lessonName, moduleId, moduleName, coverPic, teacherName, videoSize, videoId, videoTitle, showToast, true, type);
        }
    }

    /**
     * Same cap check as checkLimitAndDownload, but here the caller chooses isDownload, which
     * decides whether downloadVideoWithConfirm shows its dialog.
     */
    public static void checkLimitAndDownloadOption(boolean noLimit,
                                                   final BaseApiActivity activity, boolean isWifi,
                                                   final String courseId, final String courseName, final String chapterId, final String chapterName,
                                                   final String sectionId, final String sectionName,
                                                   final String lessonId, final String lessonName,
                                                   final String moduleId, final String moduleName,
                                                   final String coverPic, final String teacherName,
                                                   final String videoSize, final String videoId, final String videoTitle,
                                                   final boolean showToast, final boolean isDownload, final DownloadType type) {
        if (DownloadManager3.getInstance().getAllInfoList("1").size() + DownloadRepository.getIns(activity).getAllInfoList().size() >= 100) {
            CustomToast.makeToast(x.app(), "您最多只能缓存100个视频,\n如果还需要下载视频，\n请先到离线缓存管理界面删除已经看过的视频！", Toast.LENGTH_LONG).show();
        } else {
            validateAndDownload(noLimit, activity, isWifi, courseId, courseName, chapterId, chapterName, sectionId, sectionName, lessonId, lessonName, moduleId, moduleName, coverPic, teacherName, videoSize, videoId, videoTitle, showToast, isDownload, type);
        }
    }

    /**
     * When noLimit is false, only the error message is shown and nothing else runs. The duplicate
     * check comes before the network prompt, so a video that is already cached never reaches a
     * dialog.
     */
    public static void validateAndDownload(boolean noLimit, final BaseApiActivity activity, boolean isWifi,
                                            final String courseId, final String courseName,
                                            String chapterId, final String chapterName,
                                            String sectionId, final String sectionName,
                                            final String lessonId, final String lessonName,
                                            final String moduleId, final String moduleName,
                                            final String coverPic, final String teacherName,
                                            final String videoSize, final String videoId, final String videoTitle,
                                            final boolean showToast, final boolean isDownload, final DownloadType type) {
        if (!noLimit) {
            activity.showErrorMessage("请购买课程后使用");
        } else {
            // Passes true, so the duplicate toast is shown regardless of the caller's showToast.
            if (checkAlreadyDownloaded(activity, videoId, type, true)) {
                return; // 提前返回
            }

            // 继续处理下载逻辑
            try {
                if (!isWifi) {
                    // On mobile data the user confirms first, and the callback goes through
                    // downloadVideo; if isDownload is true, a second dialog follows.
                    activity.showTwoButtonAlert("提示", "当前处于移动数据网络，确定继续？", "确定", new BaseDialog.ButtonCallback() {
                        @Override
                        public void onButtonClick(int buttonIndex, View view) {
                            // 执行下载逻辑
                            downloadVideo(activity, courseId, courseName, chapterId, chapterName, sectionId, sectionName, lessonId, lessonName, moduleId, moduleName, coverPic, teacherName, videoSize, videoId, videoTitle, showToast, isDownload, type);
                        }
                    }, "取消", null);
                } else {
                    // The try covers only showing the dialog or this synchronous call. Work inside
                    // the dialog callbacks runs later and is not covered.
                    downloadVideoWithConfirm(activity, courseId, courseName, chapterId, chapterName, sectionId, sectionName, lessonId, lessonName, moduleId, moduleName, coverPic, teacherName, videoSize, videoId, videoTitle, showToast, isDownload, type);
                }
            } catch (Exception e) {
                e.printStackTrace();
                CustomToast.makeToast(activity, "下载出错", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Arguments are forwarded in this method's own declaration order, in which moduleId and
     * moduleName come before lessonId and lessonName; callers must use that order.
     */
    public static void downloadVideo(final BaseApiActivity activity, String courseId, String courseName,
                                      String chapterId, String chapterName, String sectionId, String sectionName,
                                      String moduleId, String moduleName, String lessonId, String lessonName,
                                      String coverPic, String teacherName, String videoSize, String videoId,
                                      String videoTitle, boolean showToast, boolean isDownload, DownloadType type) {
        downloadVideoWithConfirm(activity, courseId, courseName, chapterId, chapterName, sectionId, sectionName, moduleId, moduleName, lessonId, lessonName, coverPic, teacherName, videoSize, videoId, videoTitle, showToast, isDownload, type);
    }

    /**
     * isDownload picks whether a confirmation dialog comes before startDownload. isToast, which
     * callers fill from showToast, decides whether the started toast appears. Both branches queue
     * exactly one item.
     */
    public static void downloadVideoWithConfirm(final BaseApiActivity activity, final String courseId,
                                                 final String courseName, final String chapterId,
                                                 final String chapterName, final String sectionId,
                                                 final String sectionName, final String moduleId,
                                                 final String moduleName, final String lessonId,
                                                 final String lessonName, final String coverPic,
                                                 final String teacherName, final String videoSize,
                                                 final String videoId, final String videoTitle,
                                                 final boolean isToast, final boolean isDownload,
                                                 final DownloadType type) {
        if (isDownload) {
            activity.showTwoButtonAlert("提示", "确定缓存该视频课程么？", "确定", new BaseDialog.ButtonCallback() {
                @Override
                public void onButtonClick(int buttonIndex, View view) {
                    try {
                        // A DbException is logged and an error toast is shown instead of the
                        // success toast.
                        DownloadRepository.getIns(activity).startDownload(courseId, courseName, chapterId, chapterName,
                                sectionId, sectionName, moduleId, moduleName, lessonId, lessonName,
                                coverPic, teacherName, videoSize, videoId, videoTitle, type);
                        if (isToast) {
                            CustomToast.makeToast(x.app(), "已开始下载，\n本视频请在我的缓存目录中查看", Toast.LENGTH_LONG).show();
                        }
                    } catch (DbException e) {
                        e.printStackTrace();
                        CustomToast.makeToast(x.app(), "下载出错", Toast.LENGTH_SHORT).show();
                    }
                }
            }, "取消", null);
        } else {
            // Runs immediately on the caller's thread, with no prompt.
            try {
                DownloadRepository.getIns(activity).startDownload(courseId, courseName, chapterId, chapterName,
                        sectionId, sectionName, moduleId, moduleName, lessonId, lessonName,
                        coverPic, teacherName, videoSize, videoId, videoTitle, type);
                if (isToast) {
                    CustomToast.makeToast(x.app(), "已开始下载，\n本视频请在我的缓存目录中查看", Toast.LENGTH_LONG).show();
                }
            } catch (DbException e) {
                e.printStackTrace();
                // This branch shows the error toast on the activity, while the dialog branch uses
                // the application context.
                CustomToast.makeToast(activity, "下载出错", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
