/*
 * Starts one video download through DownloadManager2 after a duplicate check and up to two
 * dialogs. checkAndDownloadVideo first asks DownloadManager2 whether the video is already stored,
 * showing a toast and stopping if so. Otherwise it prompts on mobile data and then reaches
 * confirmVideoDownload, directly on Wi-Fi or through downloadVideo after the prompt.
 * confirmVideoDownload asks again only when isVideo is true.
 */
package app.download4;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.prisavan.activities.BaseApiActivity;

import app.download3.DownloadManager2;
import app.ui.BaseDialog;
import app.ui.CustomToast;

import org.xutils.ex.DbException;

/**
 * 单个下载
 */
public class SingleDownloadHelper {

    /**
     * Queries the database twice, once for the toast and once for the returned value.
     * checkAndDownloadVideo passes fileName in the coursName position.
     */
    public static boolean checkVideoExists(Context context, String sectionId, String lessonId, String videoId, String courseId, String coursName, boolean showToast) {
        if (DownloadManager2.getInstance().isExistVideoInDB(sectionId, lessonId, videoId, courseId, coursName) && showToast) {
            CustomToast.makeToast(context, "该视频已在缓存列表中，\n无法缓存", Toast.LENGTH_LONG).show();
        }
        return DownloadManager2.getInstance().isExistVideoInDB(sectionId, lessonId, videoId, courseId, coursName);
    }

    public static void checkAndDownloadVideo(BaseApiActivity activity, boolean isWifi, final String courseId,final String courseName,
                                             final String chapterId,final String chapterName, final String sectionId,final String sectionName,
                                             final String lessonId, final String lessonName, final String videoId, final String videoTitle,
                                             final String coverPic,final String teacherName,final String videoSize, final String fileName ,final boolean isToast, final boolean isVideo) {
        // Always passes true, so the duplicate toast appears whenever the video exists, and
        // nothing else runs in that case.
        if (checkVideoExists(activity,sectionId,lessonId,videoId,courseId,fileName, true)) {
            return; // 提前返回
        }

        // Only showing the dialog and the Wi-Fi path run inside this try; the callback's work
        // happens later, after this method returns.
        try {
            // 非WiFi网络时先提示用户确认
            if (!isWifi){
                activity.showTwoButtonAlert(null,"当前处于移动数据网络，确定继续？", "确定", new BaseDialog.ButtonCallback() {
                    @Override
                    public void onButtonClick(int buttonIndex, View view) {
                        downloadVideo(activity,courseId,courseName,chapterId,chapterName,sectionId,sectionName,lessonId,
                                lessonName,videoId,videoTitle,coverPic,teacherName,videoSize,fileName,isToast,isVideo);
                    }
                }, "取消", null);
            }else {
                confirmVideoDownload(activity,courseId,courseName,chapterId,chapterName,sectionId,sectionName,lessonId,
                        lessonName,videoId,videoTitle,coverPic,teacherName,videoSize,fileName,isToast,isVideo);
            }
        }catch (Exception e){
            e.printStackTrace();
            CustomToast.makeToast(activity, "下载出错", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Forwarder used by the mobile-data dialog. Its arguments keep the same order as
     * confirmVideoDownload.
     */
    public static void downloadVideo(final BaseApiActivity activity, String courseId, String courseName,
                                      String chapterId, String chapterName, String sectionId, String sectionName,
                                      String lessonId, String lessonName, String videoId, String videoTitle,
                                      String coverPic, String teacherName, String videoSize, String fileName,
                                      boolean isToast, boolean isVideo) {
        confirmVideoDownload(activity,courseId,courseName,chapterId,chapterName,sectionId,sectionName,lessonId,
                lessonName,videoId,videoTitle,coverPic,teacherName,videoSize,fileName,isToast,isVideo);
    }


    /**
     * isVideo selects whether a confirmation dialog is shown. isToast is handed to
     * DownloadManager2 and not used here, and this class shows no toast of its own on success.
     */
    public static void confirmVideoDownload(final BaseApiActivity activity, final String courseId,
                                             final String courseName,final String chapterId,final String chapterName,
                                             final String sectionId,final String sectionName, final String lessonId,final String lessonName,
                                             final String videoId,final String videoTitle,
                                             final String coverPic,final String teacherName,
                                             final String videoSize,final String fileName,
                                             final boolean isToast, final boolean isVideo) {
        if (isVideo){
            activity.showTwoButtonAlert(null, "确定缓存该视频课程么？", "确定", new BaseDialog.ButtonCallback() {
                @Override
                public void onButtonClick(int buttonIndex, View view) {
                    // On DbException only the error toast reports the failure; this helper has no
                    // completion callback.
                    try {
                        DownloadManager2.getInstance().startVideoDownload(courseId, courseName,chapterId,chapterName,sectionId,sectionName,lessonId,
                                lessonName,videoId,videoTitle,coverPic,teacherName,videoSize,fileName,isToast);
                    } catch (DbException e) {
                        e.printStackTrace();
                        CustomToast.makeToast(activity, "下载出错", Toast.LENGTH_SHORT).show();
                    }
                }
            }, "取消", null);
        }else {
            // Runs immediately on the caller's thread, with no prompt.
            try {
                DownloadManager2.getInstance().startVideoDownload(courseId, courseName,chapterId,chapterName,sectionId,sectionName,lessonId,
                        lessonName,videoId,videoTitle,coverPic,teacherName,videoSize,fileName,isToast);
            } catch (DbException e) {
                e.printStackTrace();
                CustomToast.makeToast(activity, "下载出错", Toast.LENGTH_SHORT).show();
            }
        }
    }

}
