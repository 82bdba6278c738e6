/*
 * Queues a batch of videos through DownloadRepository after one or two confirmation dialogs.
 * downloadChecked forwards to confirmMobileDownload. On mobile data that method asks first and
 * then reaches cacheSelectedVideos through confirmAndQueue; on Wi-Fi it calls cacheSelectedVideos
 * directly. cacheSelectedVideos always asks for confirmation before looping over the selected
 * items, so mobile users see two prompts. A static callback shared by all callers is notified
 * after a batch is queued.
 */
package app.download4;

import android.view.View;
import android.widget.Toast;

import com.baijiayun.download.constant.DownloadType;
import com.prisavan.activities.BaseApiActivity;

import java.util.ArrayList;

import org.xutils.ex.DbException;
import org.xutils.x;

import app.download3.DownloadRepository;
import app.ui.BaseDialog;
import app.ui.CustomToast;

/**
 * 批量下载
 */
public class DownloadBatchHelper {

    /**
     * Process-wide state, read only when the confirm button is pressed, so the latest value at
     * that moment is the one notified.
     */
    public static DownloadCallback callback;
    public static void confirmMobileDownload(final BaseApiActivity activity, boolean isWifi, final String courseId,
                                             final String courseName, final String chapterId,final String chapterName,
                                             final String sectionId,final String sectionName, final String lessonId,final String lessonName,
                                             final ArrayList<String> videoId, final String teacherName,
                                             final ArrayList<String> videoTitle,final ArrayList<String> coverPic,
                                             final ArrayList<String> playUrl,final ArrayList<String> videoSize,final ArrayList<String> videoTime,
                                             final boolean isDownload,final DownloadType type) {
        try {
            // 非WiFi网络时先提示用户确认
            if (!isWifi){
                // Unlike the dialogs in BatchDownloadHelper, this one has a title.
                activity.showTwoButtonAlert("提示","当前处于移动数据网络，确定继续？", "确定", new BaseDialog.ButtonCallback() {
                    @Override
                    public void onButtonClick(int buttonIndex, View view) {
                        confirmAndQueue(activity,courseId,courseName,chapterId,chapterName,sectionId,sectionName, lessonId,
                                lessonName,videoId,teacherName,videoTitle,coverPic,playUrl,videoSize,videoTime,isDownload,type);
                    }
                }, "取消", null);
            }else {
                cacheSelectedVideos(activity,courseId,courseName,chapterId,chapterName,sectionId,sectionName, lessonId,
                        lessonName,videoId,teacherName,videoTitle,coverPic,playUrl,videoSize,videoTime,isDownload,type);
            }
        } catch (Exception e) {
            e.printStackTrace();
            CustomToast.makeToast(activity, "下载出错", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Plain forwarder. The untyped lists must hold Strings, because cacheSelectedVideos reads them
     * as String.
     */
    public static void confirmAndQueue(final BaseApiActivity activity, final String courseId,
                                        final String courseName, String chapterId, final String chapterName, String sectionId, final String sectionName, final String lessonId,
                                        final String lessonName, final ArrayList ids, final String teacherName, final ArrayList titles,
                                        final ArrayList covers, final ArrayList urls, final ArrayList sizes,
                                        final ArrayList durations, final boolean isDownload, final DownloadType type) {
        cacheSelectedVideos(activity, courseId, courseName, chapterId, chapterName, sectionId, sectionName, lessonId,
                lessonName, ids, teacherName, titles, covers, urls, sizes,
                durations, isDownload, type);
    }

    /**
     * The loop length comes from urls, so ids, titles, covers, sizes and durations need at least
     * urls.size() elements, and extra ids are ignored. Every item in the batch is started with the
     * same type.
     */
    public static void cacheSelectedVideos(final BaseApiActivity activity, final String courseId,
                                             final String courseName, final String chapterId,final String chapterName,
                                             final String sectionId,final String sectionName, final String lessonId,final String lessonName,
                                             final ArrayList<String> ids, final String teacherName,
                                             final ArrayList<String> titles,final ArrayList<String> covers,
                                             final ArrayList<String> urls,final ArrayList<String> sizes, final ArrayList<String> durations,
                                             final boolean isDownload,final DownloadType type
                                             ) {

        // Cancel passes a null callback, so declining queues nothing and the callback is not
        // fired.
        activity.showTwoButtonAlert("提示", "确定缓存选中的视频课程么？", "确定", new BaseDialog.ButtonCallback() {
            @Override
            public void onButtonClick(int buttonIndex, View view) {
                try {
                    for (int i = 0; i < urls.size(); i++) {
                        DownloadRepository.getIns(activity).startDownload(courseId,courseName,chapterId,chapterName,sectionId,sectionName,lessonId,
                                lessonName, ids.get(i), teacherName, titles.get(i), covers.get(i), urls.get(i), sizes.get(i), durations.get(i), type);
                    }
                    // isDownload only controls this success toast; the items are queued either
                    // way. The toast uses the application context from x.app(), not the activity.
                    if (isDownload) {
                        CustomToast.makeToast(x.app(), "已开始下载，\n本视频请在我的缓存目录中查看", Toast.LENGTH_LONG).show();
                    }
                    // Reached only if no DbException was thrown. Items queued before a failure
                    // remain queued.
                    if(getCallback()!=null){
                        getCallback().onComplete();
                    }
                } catch (DbException e) {
                    e.printStackTrace();
                    CustomToast.makeToast(x.app(), "下载出错", Toast.LENGTH_SHORT).show();
                }
            }
        }, "取消", null);
    }

    /**
     * An instance method that writes the static field, so calling it on any instance replaces the
     * callback for every caller.
     */
    public void setCallback(DownloadCallback callback) {
        DownloadBatchHelper.callback = callback;
    }

    public static DownloadCallback getCallback() {
        return callback;
    }

    public interface DownloadCallback{
        void onComplete();
    }

    /**
     * Alias of confirmMobileDownload that passes the same arguments in the same order.
     */
    public static void downloadChecked(final BaseApiActivity activity, boolean isWifi, final String courseId,
                                       final String courseName,final String chapterId,final String chapterName, final String sectionId,final String sectionName,
                                       final String lessonId, final String lessonName,final ArrayList<String> videoId, final String teacherName,
                                       final ArrayList<String> videoTitle,final ArrayList<String> coverPic,
                                       final ArrayList<String> playUrl,final ArrayList<String> videoSize,final ArrayList<String> videoTime,
                                       final boolean isDownload,final DownloadType type) {

        confirmMobileDownload(activity, isWifi, courseId, courseName,chapterId,chapterName,
                sectionId,sectionName,lessonId,lessonName,videoId, teacherName,videoTitle,coverPic,playUrl,videoSize,videoTime,isDownload,type);

    }
}
