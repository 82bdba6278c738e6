/*
 * Queues a selected batch of video courses for download through VideoDownloadManager.
 * cacheVideoListWithTitle fills in the selected home course title and calls
 * cacheVideoListWithDialog, which always asks for batch confirmation. cacheVideoListOrDialog
 * follows the same flow but lets the caller choose showAlert. Both go through an optional
 * mobile-data prompt to confirmCacheVideoList, which walks the parallel id, name and URL lists
 * either after its own dialog or right away.
 */
package app.download2;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.prisavan.App;
import com.prisavan.activities.BaseApiActivity;

import java.util.ArrayList;

import org.xutils.ex.DbException;

import app.util.AppUtils;

import app.ui.BaseDialog;
import app.ui.CustomToast;

import download.VideoDownloadManager;

/**
 * 功能：对选中的视频课程批量做缓存
 */

public class VideoCourseCacheHelper {

    /**
     * Same lookup as the single-video check: true means the video is already listed, with a toast
     * only when showInfo is set. This class's batch methods do not call it.
     */
    public static boolean checkCacheable(Context context, String encodeUrl, boolean showInfo) {
        if(VideoDownloadManager.getInstance().isInCacheList(encodeUrl) && showInfo){
            CustomToast.makeToast(context,"该视频已在缓存列表中，\n无法缓存",Toast.LENGTH_LONG).show();
        }
        return VideoDownloadManager.getInstance().isInCacheList(encodeUrl);
    }

    /**
     * 非WiFi时弹出移动网络确认对话框，再确认缓存选中的视频课程
     */
    public static void cacheVideoListWithDialog(final BaseApiActivity activity,
                                 boolean isMobileNetwork,
                                 final ArrayList<String> ids,
                                 final ArrayList<String> names,
                                 final ArrayList<String> urls,
                                 final String categoryTitle,
                                 final String coursewareTitle,
                                 final String coursewarePictureUrl,
                                 final boolean memberCanCache) {
        // The catch covers only showing the dialogs; DbException from the downloads is handled
        // inside confirmCacheVideoList.
        try {
            // A false flag shows the mobile-data prompt first; a true flag opens the batch
            // confirmation directly.
            if (!isMobileNetwork) {
                activity.showTwoButtonAlert(null, "当前处于移动数据网络，确定继续？", "确定", new BaseDialog.ButtonCallback() {
                    @Override
                    public void onButtonClick(int which, View view) {
                        // showAlert is fixed to true here, so confirming the mobile-data prompt
                        // leads to a second, batch confirmation dialog.
                        cacheVideoListNow(activity, ids, names, urls, categoryTitle, coursewareTitle, coursewarePictureUrl,memberCanCache,true);
                    }
                }, "取消", null);
            } else {
                confirmCacheVideoList(activity, ids, names, urls, categoryTitle, coursewareTitle, coursewarePictureUrl,memberCanCache,true);
            }
        } catch (Exception e) {
            e.printStackTrace();
            CustomToast.makeToast(activity, "下载出错", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Same as cacheVideoListWithDialog, except showAlert comes from the caller. With showAlert
     * false and the network flag true, the batch is queued with no dialog at all.
     */
    public static void cacheVideoListOrDialog(final BaseApiActivity activity,
                                                    boolean isMobileNetwork,
                                                    final ArrayList<String> ids,
                                                    final ArrayList<String> names,
                                                    final ArrayList<String> urls,
                                                    final String categoryTitle,
                                                    final String coursewareTitle,
                                                    final String coursewarePictureUrl,
                                                    final boolean memberCanCache,final boolean showAlert) {
        try {
            if (!isMobileNetwork) {
                activity.showTwoButtonAlert(null, "当前处于移动数据网络，确定继续？", "确定", new BaseDialog.ButtonCallback() {
                    @Override
                    public void onButtonClick(int which, View view) {
                        cacheVideoListNow(activity, ids, names, urls, categoryTitle, coursewareTitle, coursewarePictureUrl,memberCanCache,showAlert);
                    }
                }, "取消", null);
            } else {
                confirmCacheVideoList(activity, ids, names, urls, categoryTitle, coursewareTitle, coursewarePictureUrl,memberCanCache,showAlert);
            }
        } catch (Exception e) {
            e.printStackTrace();
            CustomToast.makeToast(activity, "下载出错", Toast.LENGTH_SHORT).show();
        }
    }

    public static void cacheVideoListNow(final BaseApiActivity activity,
                                          final ArrayList<String> ids,
                                          final ArrayList<String> names,
                                          final ArrayList<String> urls,
                                          String categoryTitle,
                                          String coursewareTitle,
                                          String
                                                  coursewarePictureUrl, boolean memberCanCache,boolean showAlert) {
        // Forwards its arguments unchanged, keeping the caller's showAlert choice.
        confirmCacheVideoList(activity, ids, names, urls, categoryTitle, coursewareTitle, coursewarePictureUrl,memberCanCache,showAlert);
    }

    /**
     * 确认缓存视频课程
     * @param categoryTitle 科目目录（code）
     * @param pictureUrl    图片链接
     * @param coursewareTitle   课程名称
     * @param showAlert     是否先弹出确认对话框
     */
    public static void confirmCacheVideoList(final BaseApiActivity activity,
                                            final ArrayList<String> ids,
                                            final ArrayList<String> names,
                                            final ArrayList<String> urls,
                                            final String categoryTitle,
                                            final String coursewareTitle,
                                            final String pictureUrl,
                                            final boolean memberCanCache,
                                              final boolean showAlert) {
        // showAlert chooses between asking first and queuing immediately; both branches run the
        // same loop.
        if(showAlert){
            activity.showTwoButtonAlert(null, "确定缓存选中的视频课程么？", "确定", new BaseDialog.ButtonCallback() {
                @Override
                public void onButtonClick(int which, View view) {
                    try {
                        // ids, names and urls are read at the same index, so names and urls need
                        // at least ids.size() entries; an empty ids list queues nothing and shows
                        // no message.
                        for (int i = 0; i < ids.size(); i++) {
                            String videoId = AppUtils.encodeUrl(ids.get(i));
                            // Only index 0 carries memberCanCache and later items pass false: for
                            // three items with memberCanCache true, the flags are true, false,
                            // false.
                            VideoDownloadManager.getInstance().addDownload(videoId, names.get(i), urls.get(i), pictureUrl,i==0?memberCanCache:false);
                        }
                    } catch (DbException e) {
                        e.printStackTrace();
                        CustomToast.makeToast(activity, "下载出错", Toast.LENGTH_SHORT).show();
                    }
                }
            }, "取消", null);
        }else{
            try {
                for (int i = 0; i < ids.size(); i++) {
                    String videoId = AppUtils.encodeUrl(ids.get(i));
                    // Same per-item encoding and memberCanCache rule as the dialog branch, run
                    // without confirmation.
                    VideoDownloadManager.getInstance().addDownload(videoId, names.get(i), urls.get(i), pictureUrl,i==0?memberCanCache:false);
                }
            } catch (DbException e) {
                e.printStackTrace();
                CustomToast.makeToast(activity, "下载出错", Toast.LENGTH_SHORT).show();
            }
        }
    }


    public static void cacheVideoListWithTitle(BaseApiActivity activity,boolean isMobileNetwork,ArrayList<String> ids, ArrayList<String> names, ArrayList<String> urls, String coursewareTitle, String pictureUrl,boolean memberCanCache) {
        // The title of the selected home course from App.loadSelectedCategory() becomes
        // categoryTitle, and the dialog flow always asks for confirmation.
        cacheVideoListWithDialog(activity,isMobileNetwork,ids,names,urls, App.loadSelectedCategory().homeSelectCourse.getTitle(),coursewareTitle,pictureUrl,memberCanCache);
    }
}
