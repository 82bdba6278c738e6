/*
 * Queues a selected batch of lecture-note courses for PDF download through PdfDownloadManager,
 * after one or two confirmation dialogs. cacheCourseListWithTitle and cacheCourses are the entry
 * points. When the network flag is false, a mobile-data prompt comes first. Both branches end in
 * confirmCacheCourses, whose confirm button walks the parallel id, name and URL lists and adds one
 * download per entry. Nothing is queued until the user confirms the last dialog.
 */
package app.download2;

import android.view.View;
import android.widget.Toast;

import com.prisavan.App;
import com.prisavan.activities.BaseApiActivity;

import java.util.ArrayList;

import org.xutils.ex.DbException;

import app.util.AppUtils;

import app.ui.BaseDialog;
import app.ui.CustomToast;

import download.PdfDownloadManager;

/**
 * 功能：对选中的讲义课程批量做缓存
 */

public class CourseCacheHelper {
    /**
     * 非WiFi时弹出移动网络确认对话框，再确认缓存
     */
    public static void cacheCourses(final BaseApiActivity activity,
                                    boolean isMobileNetwork,
                                    final ArrayList<String> ids,
                                    final ArrayList<String> names,
                                    final ArrayList<String> urls,
                                    final String categoryTitle,
                                    final String coursewareTitle,
                                    final String coursewarePictureUrl,
                                    final boolean memberCanCache) {
        // The catch covers only building and showing the dialogs; the button callbacks run later,
        // and confirmCacheCourses handles their DbException itself.
        try {
            // A false flag shows the mobile-data prompt first; a true flag opens the batch
            // confirmation directly.
            if (!isMobileNetwork) {
                activity.showTwoButtonAlert(null, "当前处于移动数据网络，确定继续？", "确定", new BaseDialog.ButtonCallback() {
                    @Override
                    public void onButtonClick(int which, View view) {
                        // Confirming here opens the second, batch confirmation dialog, so this
                        // path asks twice; the cancel buttons have no callback, so cancelling
                        // queues nothing.
                        cacheCoursesNow(activity, ids, names, urls, categoryTitle, coursewareTitle, coursewarePictureUrl,memberCanCache);
                    }
                }, "取消", null);
            } else {
                confirmCacheCourses(activity, ids, names, urls, categoryTitle, coursewareTitle, coursewarePictureUrl,memberCanCache);
            }
        } catch (Exception e) {
            e.printStackTrace();
            CustomToast.makeToast(activity, "下载出错", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Forwards its arguments unchanged to confirmCacheCourses, so the mobile-data path still ends
     * in the batch confirmation.
     */
    public static void cacheCoursesNow(final BaseApiActivity activity,
                                        final ArrayList<String> ids,
                                        final ArrayList<String> names,
                                        final ArrayList<String> urls,
                                        String categoryTitle,
                                        String coursewareTitle,
                                        String coursewarePictureUrl,
                                        boolean memberCanCache) {
        confirmCacheCourses(activity, ids, names, urls, categoryTitle, coursewareTitle, coursewarePictureUrl,memberCanCache);
    }

    /**
     * 确认缓存选中的讲义课程
     *
     * @param categoryTitle    科目目录（code）
     * @param pictureUrl       图片链接
     * @param coursewareTitle  课程名称
     * @param memberCanCache   是否是会员才能缓存，只对第一项生效
     */
    public static void confirmCacheCourses(final BaseApiActivity activity,
                                            final ArrayList<String> ids,
                                            final ArrayList<String> names,
                                            final ArrayList<String> urls,
                                            final String categoryTitle,
                                            final String coursewareTitle,
                                            final String pictureUrl,
                                            final boolean memberCanCache) {
        activity.showTwoButtonAlert(null, "确定缓存选中的讲义课程么？", "确定", new BaseDialog.ButtonCallback() {
            @Override
            public void onButtonClick(int which, View view) {
                try {
                    // ids, names and urls are read at the same index, so names and urls need at
                    // least ids.size() entries; an empty ids list queues nothing and shows no
                    // message.
                    for (int i = 0; i < ids.size(); i++) {
                        String videoId = AppUtils.encodeUrl(ids.get(i));
                        // Only index 0 carries memberCanCache and every later item passes false:
                        // three selected items with memberCanCache true give the flags true,
                        // false, false.
                        PdfDownloadManager.getInstance().addDownload(videoId, names.get(i), urls.get(i), pictureUrl,i==0?memberCanCache:false);
                    }
                } catch (DbException e) {
                    e.printStackTrace();
                    CustomToast.makeToast(activity, "下载出错", Toast.LENGTH_SHORT).show();
                }
            }
        }, "取消", null);
    }

    public static void cacheCourseListWithTitle(BaseApiActivity activity,boolean isMobileNetwork,ArrayList<String> ids, ArrayList<String> names, ArrayList<String> urls, String coursewareTitle, String pictureUrl,boolean memberCanCache) {
        // Takes the title of the currently selected home course from App.loadSelectedCategory() as
        // categoryTitle, then follows the same dialog flow as cacheCourses.
        cacheCourses(activity,isMobileNetwork,ids,names,urls, App.loadSelectedCategory().homeSelectCourse.getTitle(),coursewareTitle,pictureUrl,memberCanCache);
    }
}
