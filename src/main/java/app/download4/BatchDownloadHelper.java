/*
 * Queues batches of PDF and video downloads through the DownloadManager3 singleton, optionally
 * behind confirmation dialogs. The confirmMobile methods show a mobile-data prompt when isWifi is
 * false and then go through downloadPdfList or downloadVideoList, which forward unchanged to
 * batchDownloadPdfs or batchDownloadVideos; on Wi-Fi they call the batch methods directly. Each
 * batch method walks downloadIDs and reads the item at the same index from every parallel list,
 * then notifies the shared static listener once after the whole loop. The listener is process-wide
 * state, so whichever caller set it last receives every completion.
 */
package app.download4;

import android.view.View;
import android.widget.Toast;

import com.prisavan.activities.BaseApiActivity;

import java.util.ArrayList;

import app.download3.DownloadManager3;
import app.ui.BaseDialog;
import app.ui.CustomToast;

import org.xutils.ex.DbException;

/**
 * 批量下载
 */
public class BatchDownloadHelper {

    /**
     * Shared by every caller and every batch. Both batch methods read it only after their loops
     * finish, so a listener set while a dialog is still open is the one that gets notified.
     */
    public static BatchDownloadListener listener;


    /**
     * Entry point for PDF batches. The try block only covers showing the dialog or running the
     * Wi-Fi path synchronously; the dialog callback runs later, after this method has returned, so
     * exceptions thrown there are not caught here.
     */
    public static void confirmMobilePdfDownload(final BaseApiActivity activity, boolean isWifi,
                                                final ArrayList<String> downloadIDs,final String courseId,
                                                final String courseName,final String chapterId,final String chapterName,
                                                final String sectionId,final String sectionName,final String lessonId,final String lessonName,
                                                final String teacherName,final ArrayList<String> pdfName,
                                                final String fileType,final ArrayList<String> postion,final ArrayList<String> fileSize,
                                                final ArrayList<String> fileTime,final boolean isCoursePdf,final boolean isToast) {

        try {
            // 非WiFi网络时先提示用户确认
            if (!isWifi){
                // Only the confirm button has a callback; cancel passes null, so dismissing queues
                // nothing and the listener is not notified.
                activity.showTwoButtonAlert(null, "当前处于移动数据网络，确定继续？", "确定", new BaseDialog.ButtonCallback() {
                    @Override
                    public void onButtonClick(int buttonIndex, View view) {
                        // Goes through downloadPdfList, which leads to a second dialog when
                        // isToast is true, so the user can see two prompts in a row.
                        downloadPdfList(activity,downloadIDs,courseId,courseName,chapterId,chapterName,sectionId,sectionName,lessonId,
                                lessonName,teacherName,pdfName,fileType,postion,fileSize,fileTime,
                                isCoursePdf, isToast);
                    }
                }, "取消", null);
            }else {
                // On Wi-Fi the mobile-data prompt is skipped, but batchDownloadPdfs may still ask
                // for confirmation, depending on isToast.
                batchDownloadPdfs(activity,downloadIDs,courseId,courseName,chapterId,chapterName,sectionId,sectionName,lessonId,
                        lessonName,teacherName,pdfName,fileType,postion,fileSize,fileTime,
                        isCoursePdf, isToast);
            }
        }catch (Exception e){
            e.printStackTrace();
            // Any exception from the Wi-Fi path ends up here as a generic error toast, including
            // an IndexOutOfBoundsException from lists shorter than downloadIDs.
            CustomToast.makeToast(activity, "下载出错", Toast.LENGTH_SHORT).show();
        }
    }



    /**
     * The raw ArrayList parameters are passed on to the typed batch method without a check, so the
     * lists must still hold Strings; a non-String element throws ClassCastException when it is
     * read there.
     */
    public static void downloadPdfList(final BaseApiActivity activity, final ArrayList downloadIDs, final String courseId,
                                        final String courseName, final String chapterId, final String chapterName,
                                        final String sectionId, final String sectionName, final String lessonId,
                                        final String lessonName, final String teacherName, final ArrayList pdfName,
                                        final String fileType, final ArrayList postion, final ArrayList fileSize,
                                        final ArrayList fileTime, final boolean isCoursePdf, final boolean isToast) {
        batchDownloadPdfs(activity,downloadIDs,courseId,courseName,chapterId,chapterName,sectionId,sectionName,lessonId,
                lessonName,teacherName,pdfName,fileType,postion,fileSize,fileTime,isCoursePdf, isToast);
    }


    /**
     * isToast selects whether a confirmation dialog is shown first; both branches run the same
     * loop and notification. pdfName, postion, fileSize and fileTime must each have at least
     * downloadIDs.size() elements, because index i is read from all of them. An empty downloadIDs
     * queues nothing but still notifies the listener.
     */
    public static void batchDownloadPdfs(final BaseApiActivity activity,final ArrayList<String> downloadIDs,final String courseId,
                                          final String courseName,final String chapterId,final String chapterName,
                                          final String sectionId,final String sectionName, final String lessonId,final String lessonName,
                                          final String teacherName,final ArrayList<String> pdfName,
                                          final String fileType, final ArrayList<String> postion,final ArrayList<String> fileSize,
                                          final ArrayList<String> fileTime, final boolean isCoursePdf, final boolean isToast
                                          ) {

        if (isToast) {
            activity.showTwoButtonAlert(null, "确定缓存选中的课件么？", "确定",
                    new BaseDialog.ButtonCallback() {
                        @Override
                        public void onButtonClick(int buttonIndex, View view) {
                            try {
                                for (int i = 0; i < downloadIDs.size(); i++) {
                                    // Only the first item receives isCoursePdf and every later one
                                    // gets false. With three IDs and isCoursePdf true, the calls
                                    // see true, false, false.
                                    DownloadManager3.getInstance().startPDFDownload(downloadIDs.get(i), courseId, courseName, chapterId, chapterName, sectionId,
                                            sectionName, lessonId, lessonName, teacherName, pdfName.get(i), fileType, postion.get(i),
                                            fileSize.get(i), fileTime.get(i), i == 0?isCoursePdf:false);
                                }
                                // Reached only if every startPDFDownload call returned normally. A
                                // DbException partway through leaves the earlier items queued and
                                // skips the notification.
                                if(getListener()!=null){
                                    getListener().onComplete();
                                }
                            } catch (DbException e) {
                                e.printStackTrace();
                                CustomToast.makeToast(activity, "下载出错", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }, "取消", null);
        } else {
            try {
                // Runs synchronously on the caller's thread, unlike the dialog branch.
                for (int i = 0; i < downloadIDs.size(); i++) {
                    DownloadManager3.getInstance().startPDFDownload(downloadIDs.get(i), courseId, courseName, chapterId, chapterName, sectionId,
                            sectionName, lessonId, lessonName, teacherName, pdfName.get(i), fileType, postion.get(i),
                            fileSize.get(i), fileTime.get(i), i == 0?isCoursePdf:false);
                }
                // Reads the static field directly, which is the same value getListener returns.
                if(listener!=null){
                    listener.onComplete();
                }
            } catch (DbException e) {
                e.printStackTrace();
                CustomToast.makeToast(activity, "下载出错", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Forwarder for the mobile-data path. Its parameter order puts videoTitle before teacherName,
     * the same order batchDownloadVideos uses.
     */
    public static void downloadVideoList(final BaseApiActivity activity, final ArrayList downloadIDs,
                                         final String courseId,
                                         final String courseName,final String chapterId,final String chapterName,
                                         final String sectionId,final String sectionName, final String lessonId,final String lessonName,
                                         final ArrayList videoTitle,final String teacherName,
                                         final ArrayList coverPic,final ArrayList videoSize,
                                         final ArrayList videotime,final boolean isToast, final boolean isVideo) {
        batchDownloadVideos(activity,downloadIDs,courseId,courseName,chapterId,chapterName,sectionId,sectionName,lessonId,
                lessonName,videoTitle,teacherName,coverPic,videoSize,videotime,isToast,isVideo);
    }

    /**
     * Video counterpart of confirmMobilePdfDownload with the same flow. On mobile data the confirm
     * button goes through downloadVideoList; on Wi-Fi batchDownloadVideos is called directly.
     */
    public static void confirmMobileVideoDownload(final BaseApiActivity activity, boolean isWifi,
                                                  final ArrayList<String> downloadIDs, final String courseId,
                                                  final String courseName, final String chapterId,final String chapterName,
                                                  final String sectionId, final String sectionName, final String lessonId,
                                                  final String lessonName, final ArrayList<String> videoTitle, final String teacherName,
                                                  final ArrayList<String> coverPic,final ArrayList<String> videoSize,
                                                  final ArrayList<String> videotime, final boolean isToast,final boolean isVideo) {
        try {
            if (!isWifi){
                activity.showTwoButtonAlert(null, "当前处于移动数据网络，确定继续？", "确定", new BaseDialog.ButtonCallback() {
                    @Override
                    public void onButtonClick(int buttonIndex, View view) {
                        downloadVideoList(activity,downloadIDs,courseId,courseName,chapterId,chapterName,sectionId,sectionName,lessonId,
                                lessonName,videoTitle,teacherName,coverPic,videoSize,videotime,isToast,isVideo);
                    }
                }, "取消", null);
            }else {
                batchDownloadVideos(activity,downloadIDs,courseId,courseName,chapterId,chapterName,sectionId,sectionName,lessonId,
                        lessonName,videoTitle,teacherName,coverPic,videoSize,videotime,isToast,isVideo);
            }
        }catch (Exception e){
            e.printStackTrace();
            CustomToast.makeToast(activity, "下载出错", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Unlike the PDF version, the dialog is chosen by isVideo, while isToast is forwarded to
     * DownloadManager3 for the first item only. videoTitle, coverPic, videoSize and videotime must
     * each be at least as long as downloadIDs.
     */
    public static void batchDownloadVideos(final BaseApiActivity activity, final ArrayList<String> downloadIDs,
                                            final String courseId, final String courseName, final String chapterId,
                                            final String chapterName, final String sectionId, final String sectionName,
                                            final String lessonId, final String lessonName, final ArrayList<String> videoTitle,
                                            final String teacherName, final ArrayList<String> coverPic,
                                            final ArrayList<String> videoSize, final ArrayList<String> videotime,
                                            final boolean isToast, final boolean isVideo) {

        if (isVideo) {
            activity.showTwoButtonAlert(null, "确定缓存选中的视频课程么？", "确定", new BaseDialog.ButtonCallback() {
                @Override
                public void onButtonClick(int buttonIndex, View view) {
                    try {
                        for (int i = 0; i < downloadIDs.size(); i++) {
                            // With two IDs and isToast true, startVideoDownload receives true and
                            // then false, so at most one item in a batch gets the flag.
                            DownloadManager3.getInstance().startVideoDownload(downloadIDs.get(i), courseId, courseName,
                                    chapterId, chapterName, sectionId, sectionName, lessonId, lessonName, videoTitle.get(i),
                                    teacherName, coverPic.get(i), videoSize.get(i), videotime.get(i), i == 0 ? isToast:false);
                        }

                        // Fired once per batch after all items, not once per item, and skipped if
                        // a DbException interrupts the loop.
                        if(getListener()!=null){
                            getListener().onComplete();
                        }
                    } catch (DbException e) {
                        e.printStackTrace();
                        CustomToast.makeToast(activity, "下载出错", Toast.LENGTH_SHORT).show();
                    }
                }
            }, "取消", null);
        } else {
            try {
                for (int i = 0; i < downloadIDs.size(); i++) {
                    DownloadManager3.getInstance().startVideoDownload(downloadIDs.get(i), courseId, courseName,
                            chapterId, chapterName, sectionId, sectionName, lessonId, lessonName, videoTitle.get(i),
                            teacherName, coverPic.get(i), videoSize.get(i), videotime.get(i), i == 0 ? isToast:false);
                }

                if(listener!=null){
                    listener.onComplete();
                }
            } catch (DbException e) {
                e.printStackTrace();
                // Items queued before the failing call stay queued; only this toast reports the
                // error.
                CustomToast.makeToast(activity, "下载出错", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * An instance method that writes a static field. Calling it on any instance replaces the
     * listener for all callers of the static batch methods, and passing null clears it.
     */
    public void setListener(BatchDownloadListener listener) {
        BatchDownloadHelper.listener = listener;
    }

    /**
     * May return null; both batch methods check for null before calling onComplete.
     */
    public static BatchDownloadListener getListener() {
        return listener;
    }

    /**
     * The callback takes no arguments, so the listener cannot tell which batch finished or how
     * many items it held.
     */
    public interface BatchDownloadListener{
        void onComplete();
    }

}
