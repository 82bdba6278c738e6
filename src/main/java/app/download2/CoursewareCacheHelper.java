/*
 * Checks whether a single courseware PDF is already in the PdfDownloadManager cache list and, if
 * not, queues it for download. cacheCourseware and cacheCoursewareDecoded run the duplicate check
 * and an optional mobile-data prompt, then the confirmation dialog in confirmCacheCourseware.
 * cacheCoursewareNow decodes the URL, checks silently and queues with no dialog. The duplicate
 * check always uses the encodeUrl argument, while the id handed to addDownload is
 * AppUtils.encodeUrl of the url argument.
 */
package app.download2;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.prisavan.App;
import com.prisavan.activities.BaseApiActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.xutils.ex.DbException;

import app.util.AppUtils;

import app.ui.BaseDialog;
import app.ui.CustomToast;

import download.PdfDownloadManager;

/**
 * 功能：判断能否做缓存，并缓存课件
 */

public class CoursewareCacheHelper {
    /**
     * 判断课件是否已在缓存列表中
     *
     * @param showInfo 已在列表中时是否提示
     * @return 已在缓存列表中时返回true
     */
    public static boolean checkCacheable(Context context, String encodeUrl, boolean showInfo) {
        // A true result means the item is already in the cache list, and every caller here then
        // returns early; the toast appears only when showInfo is also true.
        if (PdfDownloadManager.getInstance().isInCacheList(encodeUrl) && showInfo) {
            CustomToast.makeToast(context, "该课件已在缓存列表中，\n无法缓存", Toast.LENGTH_LONG).show();
        }
        return PdfDownloadManager.getInstance().isInCacheList(encodeUrl);
    }

    /**
     * 非WiFi时弹出移动网络确认对话框，再确认缓存
     *
     * @param url
     *            编码后作为缓存记录的id
     * @param encodeUrl
     *            需要下载的Url，也用于判断是否已在缓存列表中
     */
    public static void cacheCourseware(final BaseApiActivity activity, boolean isMobileNetwork, final String url, final String title, final String encodeUrl, final String itemInfo, final String keypointsIds, final String keypointColumnCode, final boolean memberCanCache) {
        // The id is derived before the duplicate check, and that check looks at encodeUrl, not at
        // this value.
        final String cachedUrl = AppUtils.encodeUrl(url);
        if (checkCacheable(activity, encodeUrl, true)) {
            return;
        }
        try {
            // A false flag shows the mobile-data prompt first. Its confirm button leads to the
            // same confirmation dialog that the true branch opens directly, so that path asks
            // twice.
            if (!isMobileNetwork) {
                activity.showTwoButtonAlert(null, "当前处于移动数据网络，确定继续？", "确定", new BaseDialog.ButtonCallback() {
                    @Override
                    public void onButtonClick(int which, View view) {
                        cacheCoursewareWithDialog(activity, cachedUrl, title, encodeUrl, itemInfo, keypointsIds, keypointColumnCode,memberCanCache);
                    }
                }, "取消", null);
            } else {
                confirmCacheCourseware(activity, cachedUrl, title, encodeUrl, itemInfo, keypointsIds, keypointColumnCode,memberCanCache);
            }
        } catch (Exception e) {
            e.printStackTrace();
            CustomToast.makeToast(activity, "下载出错", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 解码url后缓存课件，当前科目标题作为itemInfo
     */
    public static void cacheCoursewareDecoded(final BaseApiActivity activity, boolean isMobileNetwork, final String url, final String title, final String encodeUrl, final String keypointsIds, final String keypointColumnCode,final boolean memberCanCache) {
        String decodeUrl = url;
        try {
            // Percent escapes are decoded and '+' becomes a space, so "a%20b+c" turns into "a b
            // c". If the exception path runs, the raw url is kept.
            decodeUrl = URLDecoder.decode(url, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The title of the selected home course fills the itemInfo argument of cacheCourseware.
        cacheCourseware(activity, isMobileNetwork, decodeUrl, title, encodeUrl, App.loadSelectedCategory().homeSelectCourse.getTitle(), keypointsIds, keypointColumnCode,memberCanCache);
    }

    /**
     * Uses the same decoding, id derivation and duplicate check as the dialog path, but queues at
     * once. Here itemInfo becomes addDownload's fourth argument.
     */
    public static void cacheCoursewareNow(final BaseApiActivity activity, String url, final String title, String encodeUrl, String itemInfo, boolean memberCanCache) {
        try {
            url = URLDecoder.decode(url, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        final String cachedUrl = AppUtils.encodeUrl(url);
        // With showInfo false, an item already in the list is skipped without any toast.
        if (checkCacheable(activity, encodeUrl, false)) {
            return;
        }
        try {
            PdfDownloadManager.getInstance().addDownload(cachedUrl, title, encodeUrl, itemInfo, memberCanCache);
        } catch (DbException e) {
            e.printStackTrace();
            CustomToast.makeToast(activity, "下载出错", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 确认缓存该课件
     */
    public static void cacheCoursewareWithDialog(final BaseApiActivity activity, final String encodeUrl, final String title, final String coursewareUrl, final String itemInfo, final String keypointsIds, final String keypointColumnCode, final boolean memberCanCache) {
        // Forwards its arguments unchanged, so confirming the mobile-data prompt still leads to
        // the confirmation dialog.
        confirmCacheCourseware(activity, encodeUrl, title, coursewareUrl, itemInfo, keypointsIds, keypointColumnCode,memberCanCache);
    }

    public static boolean isCacheable(Context context, String url) {
        // Returns true when the url is already in the cache list, and shows no toast.
        return checkCacheable(context, url, false);
    }

    public static void confirmCacheCourseware(BaseApiActivity activity, final String encodeUrl, final String title, final String coursewareUrl, final String itemItem, final String keypointsIds, final String keypointColumnCode, final boolean memberCanCache) {
        activity.showTwoButtonAlert(null, "确定缓存该课件么？", "确定", new BaseDialog.ButtonCallback() {
            @Override
            public void onButtonClick(int which, View view) {
                try {
                    // keypointColumnCode is passed as addDownload's fourth argument; a DbException
                    // is reported with a short error toast.
                    PdfDownloadManager.getInstance().addDownload(encodeUrl, title, coursewareUrl, keypointColumnCode, memberCanCache);
                } catch (DbException e) {
                    e.printStackTrace();
                    CustomToast.makeToast(activity, "下载出错", Toast.LENGTH_SHORT).show();
                }
            }
        }, "取消", null);
    }
}
