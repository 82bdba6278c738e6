/*
 * Checks whether a single video is already in the VideoDownloadManager cache list and, if not,
 * queues it for download. cacheVideo is the core: it derives the record id, stops with a toast on
 * a duplicate and optionally shows a mobile-data prompt. It ends in confirmCacheVideo, which
 * either asks once more or adds the download directly, depending on showAlert. cacheVideoWithTitle
 * and cacheVideoDecoded first URL-decode the url and take the selected home course title as
 * itemInfo, then delegate to cacheVideo.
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

import download.VideoDownloadManager;

/**
 * 功能：判断能否做缓存，并缓存视频
 */

public class VideoCacheHelper {

    /**
     * 判断视频是否已在缓存列表中
     * @param showInfo 已在列表中时是否提示
     * @return 已在缓存列表中时返回true
     */
    public static boolean checkCacheable(Context context, String encodeUrl, boolean showInfo) {
        // A true result means the video is already listed, and the callers then stop; the toast is
        // shown only when showInfo is also true.
        if(VideoDownloadManager.getInstance().isInCacheList(encodeUrl) && showInfo){
            CustomToast.makeToast(context,"该视频已在缓存列表中，\n无法缓存",Toast.LENGTH_LONG).show();
        }
        return VideoDownloadManager.getInstance().isInCacheList(encodeUrl);
    }

    /**
     * 非WiFi时弹出移动网络确认对话框，再确认缓存
     * @param url   编码后作为缓存记录的id
     * @param encodeUrl  需要下载的Url，也用于判断是否已在缓存列表中
     */
    public static void cacheVideo(final BaseApiActivity activity,
                                  boolean isMobileNetwork,
                                  final String url,
                                  final String title,
                                  final String encodeUrl,
                                  final String itemInfo,
                                  final String keypointsIds,
                                  final String categoryCode,
                                  final boolean memberCanCache,final boolean showAlert) {
        // The record id is encoded from url, but the duplicate check just below uses encodeUrl,
        // the URL that is later downloaded.
        final String cachedUrl = AppUtils.encodeUrl(url);
        if(checkCacheable(activity,encodeUrl,true)){
            return;
        }
        try {
            // A false flag shows the mobile-data prompt. Its confirm button calls cacheVideoNow,
            // which still honours showAlert, so with showAlert true this path shows two dialogs
            // and with false only one.
            if (!isMobileNetwork) {
                activity.showTwoButtonAlert(null, "当前处于移动数据网络，确定继续？", "确定", new BaseDialog.ButtonCallback() {
                    @Override
                    public void onButtonClick(int which, View view) {
                        cacheVideoNow(activity,cachedUrl,title,encodeUrl,itemInfo,keypointsIds,categoryCode,memberCanCache,showAlert);
                    }
                }, "取消", null);
            }else{
                confirmCacheVideo(activity,cachedUrl,title,encodeUrl,itemInfo,keypointsIds,categoryCode,memberCanCache,showAlert);
            }
        } catch (Exception e) {
            // The catch covers only showing the dialog; DbException from the later download call
            // is handled inside confirmCacheVideo.
            e.printStackTrace();
            CustomToast.makeToast(activity,"下载出错", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 解码url后缓存视频，当前科目标题作为itemInfo，并弹出确认对话框
     */
    public static void cacheVideoWithTitle(final BaseApiActivity activity,
                                  boolean isMobileNetwork,
                                  final String url,
                                  final String title,
                                  final String encodeUrl,
                                  final String keypointsIds,
                                  final String categoryCode,
                                  final boolean memberCanCache) {
        String decodeUrl = url;
        try {
            // Percent escapes are decoded and '+' becomes a space, so "a%20b+c" becomes "a b c";
            // if the exception path runs, the raw url is used.
            decodeUrl = URLDecoder.decode(url,"utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // showAlert is fixed to true, so this entry always ends in the confirmation dialog;
        // cacheVideoDecoded is the same but lets the caller choose showAlert.
        cacheVideo(activity,isMobileNetwork,decodeUrl,title,encodeUrl, App.loadSelectedCategory().homeSelectCourse.getTitle(),keypointsIds,categoryCode,memberCanCache,true);
    }

    public static void cacheVideoDecoded(final BaseApiActivity activity,
                                         boolean isMobileNetwork,
                                         final String url,
                                         final String title,
                                         final String encodeUrl,
                                         final String keypointsIds,
                                         final String categoryCode,
                                         final boolean memberCanCache,final boolean showAlert) {
        String decodeUrl = url;
        try {
            decodeUrl = URLDecoder.decode(url,"utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The selected home course title becomes itemInfo; showAlert is passed through as given.
        cacheVideo(activity,isMobileNetwork,decodeUrl,title,encodeUrl, App.loadSelectedCategory().homeSelectCourse.getTitle(),keypointsIds,categoryCode,memberCanCache,showAlert);
    }

    public static void cacheVideoNow(final BaseApiActivity activity,
                                     final String url,
                                     final String title,
                                     final String encodeUrl,
                                     final String itemInfo,
                                     final String keypointsIds,
                                     final String categoryCode,
                                     final boolean memberCanCache,final boolean showAlert) {
        // Forwards its arguments unchanged, so the mobile-data path keeps the caller's showAlert
        // choice.
        confirmCacheVideo(activity,url,title,encodeUrl,itemInfo,keypointsIds,categoryCode,memberCanCache,showAlert);
    }

    public static void confirmCacheVideo(final BaseApiActivity activity, final String encodeUrl, final String title, final String coursewareUrl, final String itemInfo, final String keypointsIds, final String categoryCode, final boolean memberCanCache,final boolean showAlert) {
        // With showAlert false, the download is added at once with no confirmation; both branches
        // report a DbException with the same error toast.
        if(showAlert){
            activity.showTwoButtonAlert(null, "确定缓存该视频课程么？", "确定", new BaseDialog.ButtonCallback() {
                @Override
                public void onButtonClick(int which, View view) {
                    try {
                        // categoryCode is passed as addDownload's fourth argument, and
                        // memberCanCache as its fifth.
                        VideoDownloadManager.getInstance().addDownload(encodeUrl,title,coursewareUrl,categoryCode,memberCanCache);
                    } catch (DbException e) {
                        e.printStackTrace();
                        CustomToast.makeToast(activity,"下载出错", Toast.LENGTH_SHORT).show();
                    }
                }
            }, "取消", null);
        }else{
            try{
                VideoDownloadManager.getInstance().addDownload(encodeUrl,title,coursewareUrl,categoryCode,memberCanCache);
            } catch (DbException e) {
                e.printStackTrace();
                CustomToast.makeToast(activity,"下载出错", Toast.LENGTH_SHORT).show();
            }
        }
    }

    public static boolean isCacheable(Context context, String url) {
        // Returns true when the url is already in the video cache list, and shows no toast.
        return checkCacheable(context,url,false);
    }
}
