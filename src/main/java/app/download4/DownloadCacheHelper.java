package app.download4;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import app.download3.DownloadManager3;

import app.ui.BaseDialog;
import app.ui.CustomToast;

import com.prisavan.activities.BaseApiActivity;

import org.xutils.ex.DbException;

/**
 * 课件缓存工具类
 */

public class DownloadCacheHelper {

    /**
     * 检查PDF是否已存在于缓存列表
     * 用户手动点击时检测
     *
     * @param cx          上下文环境
     * @param commodityId 课件ID
     * @param courseId    课程ID
     * @param moduleId    章节ID
     * @param pdfType     PDF类型
     * @param pdfTitle    PDF课件标题
     * @param showToast   是否显示提示
     * @return true :已经存在 , false : 不存在
     */
    public static boolean checkPdfCached(Context cx, String commodityId, String courseId,
                                         String moduleId, String pdfType, String pdfTitle, boolean showToast) {
        // The database lookup runs twice, once for the toast and once for the return value. If
        // another thread adds a row in between, the two answers can differ.
        if (DownloadManager3.getInstance().isExistPDFInDB(commodityId, courseId, moduleId, pdfType, pdfTitle) && showToast) {
            CustomToast.makeToast(cx, "该课件已在缓存列表中，\n无法缓存", Toast.LENGTH_LONG).show();
        }
        return DownloadManager3.getInstance().isExistPDFInDB(commodityId, courseId, moduleId, pdfType, pdfTitle);
    }


    /**
     * 检查视频是否已存在于缓存列表
     * 用户手动点击时检测
     *
     * @param cx          上下文环境
     * @param commodityId 课件ID
     * @param courseId    课程ID
     * @param moduleId    章节ID
     * @param pdfType     PDF类型
     * @param alyState    视频播放状态
     * @param showToast   是否显示提示
     * @return true :已经存在 , false : 不存在
     */
    public static boolean checkVideoCached(Context cx, String commodityId, String courseId,
                                           String moduleId, String pdfType, String alyState,
                                           boolean showToast) {
        if (DownloadManager3.getInstance().isExistVideoInDB(commodityId, courseId, moduleId, pdfType, alyState) && showToast) {
            CustomToast.makeToast(cx, "该视频已在缓存列表中，\n无法缓存", Toast.LENGTH_LONG).show();
        }
        return DownloadManager3.getInstance().isExistVideoInDB(commodityId, courseId, moduleId, pdfType, alyState);
    }

/*******************************************************************PDF缓存**************************************************************************/

    /**
     * 缓存PDF
     *
     * @param context      上下文环境
     * @param isNotCheck   是否跳过移动数据网络提示
     * @param pdf_type     PDF类型
     * @param categorytitle 分类标题
     * @param sourcetitle  商品标题
     * @param coursetitle  课程标题
     * @param commodityid  商品id
     * @param moduletitle  章节标题
     * @param courseid     课程Id
     * @param file_url     课件链接
     * @param moduleid     章节id
     * @param pdftitle     课件标题
     * @param file_type    课件后缀名
     * @param filetag      课件完整文件名(fileId + "." + file_Type)
     * @param terrace      终端类型
     * @param alystate     视频播放状态
     * @param pdfname      文件名
     * @param startDownAutomatic    开始自动下载（是否开始数据请求，创建下载任务）
     * @param isDefaultDownAll      为true时先弹窗由用户确认
     */
    public static void cachePdf(BaseApiActivity context, boolean isNotCheck, String pdf_type, String categorytitle,
                                String sourcetitle, String coursetitle, String commodityid, String moduletitle,
                                String courseid, String file_url, String moduleid, String pdftitle,
                                String file_type, String filetag,
                                String terrace, String alystate,
                                String pdfname, boolean startDownAutomatic, boolean isDefaultDownAll) {

        // The duplicate check runs before any dialog, so an item that is already cached never
        // reaches startPDFDownload through this path. The check matches pdfname, not pdftitle.
        if (checkPdfCached(context, commodityid, courseid, moduleid, pdf_type, pdfname, true)) {
            return;
        }
        try {
            // When isNotCheck is false, the user must first confirm the mobile-data warning.
            // Choosing cancel (a null callback) drops the request without any toast.
            if (!isNotCheck) {
                context.showTwoButtonAlert(null, "当前处于移动数据网络，确定继续？",
                        "确定", new BaseDialog.ButtonCallback() {
                            @Override
                            public void onButtonClick(int which, View mRootView) {
                                // This goes through requestCachePdf, which forwards to
                                // confirmCachePdf, so a second confirmation dialog can follow when
                                // isDefaultDownAll is true.
                                requestCachePdf(context, pdf_type, categorytitle, sourcetitle, coursetitle,
                                        commodityid, moduletitle, courseid, file_url, moduleid, pdftitle,
                                        file_type, filetag,
                                        terrace, alystate,
                                        pdfname, startDownAutomatic, isDefaultDownAll);
                            }
                        }, "取消", null);
            } else {
                confirmCachePdf(context, pdf_type, categorytitle, sourcetitle, coursetitle, commodityid,
                        moduletitle, courseid, file_url, moduleid, pdftitle, file_type, filetag, terrace,
                        alystate, pdfname, startDownAutomatic, isDefaultDownAll);
            }
        } catch (Exception e) {
            e.printStackTrace();
            CustomToast.makeToast(context, "下载出错", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 预处理缓存PDF
     * 由用户确定是否缓存
     *
     * @param context      上下文环境
     * @param pdf_type     PDF类型
     * @param categorytitle 分类标题
     * @param sourcetitle  商品标题
     * @param coursetitle  课程标题
     * @param commodityid  商品id
     * @param moduletitle  章节标题
     * @param courseid     课程Id
     * @param file_url     课件链接
     * @param moduleid     章节id
     * @param pdftitle     课件标题
     * @param file_type    课件类型
     * @param filetag      课件文件id
     * @param terrace      终端类型
     * @param alystate     视频播放状态
     * @param pdfname      文件名
     * @param startDownAutomatic    开始自动下载（是否开始数据请求，创建下载任务）
     * @param isDefaultDownAll      为true时先弹窗由用户确认
     */
    public static void confirmCachePdf(final BaseApiActivity context, final String pdf_type, final String categorytitle,
                                       final String sourcetitle, final String coursetitle, final String commodityid,
                                       final String moduletitle, final String courseid, final String file_url,
                                       final String moduleid, final String pdftitle, final String file_type,
                                       final String filetag, final String terrace, final String alystate,
                                       final String pdfname, final boolean startDownAutomatic, final boolean isDefaultDownAll) {
        //校验用户是否确认进行缓存
        if (isDefaultDownAll) {
            context.showTwoButtonAlert(null, "确定缓存该课件么？",
                    "确定", new BaseDialog.ButtonCallback() {
                        @Override
                        public void onButtonClick(int which, View mRootView) {
                            try {
                                // The download starts only from the confirm button. A DbException
                                // is reported with the same toast used for the non-dialog path.
                                DownloadManager3.getInstance().startPDFDownload(pdf_type, categorytitle,
                                        sourcetitle, coursetitle, commodityid, moduletitle, courseid, file_url,
                                        moduleid, pdftitle, file_type, filetag, terrace, alystate, pdfname,
                                        startDownAutomatic);
                            } catch (DbException e) {
                                e.printStackTrace();
                                CustomToast.makeToast(context, "下载出错", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }, "取消", null);
        } else {
            try {
                DownloadManager3.getInstance().startPDFDownload(pdf_type, categorytitle,
                        sourcetitle, coursetitle, commodityid, moduletitle, courseid, file_url,
                        moduleid, pdftitle, file_type, filetag, terrace, alystate, pdfname,
                        startDownAutomatic);
            } catch (DbException e) {
                e.printStackTrace();
                CustomToast.makeToast(context, "下载出错", Toast.LENGTH_SHORT).show();
            }
        }
    }
/*******************************************************************视频缓存**************************************************************************/

    /**
     * 缓存视频
     *
     * @param context       上下文环境
     * @param isNotCheck    是否跳过移动数据网络提示
     * @param pdf_type      视频类型
     * @param categorytitle 分类标题
     * @param sourcetitle   商品标题
     * @param coursetitle   课程标题
     * @param commodityid   商品id
     * @param moduletitle   章节标题
     * @param courseid      课程Id
     * @param file_url      课件链接
     * @param moduleid      章节id
     * @param pdftitle      课件标题
     * @param file_type     课件类型
     * @param filetag       课件文件id
     * @param terrace       终端类型
     * @param alystate      视频播放状态
     * @param startDownAutomatic       开始自动下载（是否开始数据请求，创建下载任务）
     * @param isDefaultDownAll      为true时先弹窗由用户确认
     */
    public static void cacheVideo(BaseApiActivity context, boolean isNotCheck, String pdf_type,
                                  String categorytitle, String sourcetitle, String coursetitle,
                                  String commodityid, String moduletitle, String courseid,
                                  String file_url, String moduleid, String pdftitle, String file_type,
                                  String filetag, String terrace, String alystate, boolean startDownAutomatic,
                                  boolean isDefaultDownAll) {

        //检查缓存列表是否已存在
        if (checkVideoCached(context, commodityid, courseid, moduleid, pdf_type, alystate, true)) {
            return;
        }

        try {
            if (!isNotCheck) {
                // This has the same mobile-data gate as cachePdf; cancelling simply abandons the
                // request.
                context.showTwoButtonAlert(null, "当前处于移动数据网络，确定继续？",
                        "确定", new BaseDialog.ButtonCallback() {
                            @Override
                            public void onButtonClick(int which, View mRootView) {
                                requestCacheVideo(context, pdf_type, categorytitle, sourcetitle, coursetitle,
                                        commodityid, moduletitle, courseid, file_url, moduleid, pdftitle,
                                        file_type, filetag, terrace, alystate, startDownAutomatic, isDefaultDownAll);
                            }
                        }, "取消", null);
            } else {
                confirmCacheVideo(context, pdf_type, categorytitle, sourcetitle, coursetitle, commodityid,
                        moduletitle, courseid, file_url, moduleid, pdftitle, file_type, filetag, terrace,
                        alystate, startDownAutomatic, isDefaultDownAll);
            }
        } catch (Exception e) {
            e.printStackTrace();
            CustomToast.makeToast(context, "下载出错", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * 预处理缓存视频
     * 由用户确定是否缓存
     *
     * @param context      上下文环境
     * @param pdf_type     视频类型
     * @param categorytitle 分类标题
     * @param sourcetitle  商品标题
     * @param coursetitle  课程标题
     * @param commodityid  商品id
     * @param moduletitle  章节标题
     * @param courseid     课程Id
     * @param file_url     课件链接
     * @param moduleid     章节id
     * @param pdftitle     课件标题
     * @param file_type    课件类型
     * @param filetag      课件文件id
     * @param terrace      终端类型
     * @param alystate     视频播放状态
     * @param startDownAutomatic       开始自动下载（是否开始数据请求，创建下载任务）
     * @param isDefaultDownAll      为true时先弹窗由用户确认
     */
    public static void confirmCacheVideo(final BaseApiActivity context, final String pdf_type, final String categorytitle,
                                         final String sourcetitle, final String coursetitle, final String commodityid,
                                         final String moduletitle, final String courseid, final String file_url,
                                         final String moduleid, final String pdftitle, final String file_type,
                                         final String filetag, final String terrace, final String alystate,
                                         final boolean startDownAutomatic, final boolean isDefaultDownAll) {
        // This follows the same two-path rule as confirmCachePdf: with a dialog it waits for
        // confirm, without one it calls startVideoDownload directly.
        if (isDefaultDownAll) {
            context.showTwoButtonAlert(null,
                    "确定缓存该视频课程么？",
                    "确定", new BaseDialog.ButtonCallback() {
                        @Override
                        public void onButtonClick(int which, View mRootView) {
                            try {
                                DownloadManager3.getInstance().startVideoDownload(pdf_type, categorytitle,
                                        sourcetitle, coursetitle, commodityid, moduletitle, courseid, file_url,
                                        moduleid, pdftitle, file_type, filetag, terrace, alystate,
                                        startDownAutomatic);
                            } catch (DbException e) {
                                e.printStackTrace();
                                CustomToast.makeToast(context, "下载出错", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }, "取消", null);
        } else {
            try {
                DownloadManager3.getInstance().startVideoDownload(pdf_type, categorytitle,
                        sourcetitle, coursetitle, commodityid, moduletitle, courseid, file_url,
                        moduleid, pdftitle, file_type, filetag, terrace, alystate,
                        startDownAutomatic);
            } catch (DbException e) {
                e.printStackTrace();
                CustomToast.makeToast(context, "下载出错", Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * 缓存PDF
     */
    public static void requestCachePdf(final BaseApiActivity context, final String pdf_type, final String categorytitle,
                                       final String sourcetitle, final String coursetitle, final String commodityid,
                                       final String moduletitle, final String courseid, final String pdf_url,
                                       final String moduleid, final String pdftitle, final String pdf_type2,
                                       final String filetag, String terrace, String alystate,
                                       final String pdfname, final boolean startDownAutomatic, final boolean isDefaultDownAll) {
        // The parameters are forwarded in order, and pdf_type2 becomes file_type. terrace and
        // alystate are not final, but they are only read here, outside any inner class.
        confirmCachePdf(context, pdf_type, categorytitle, sourcetitle, coursetitle, commodityid, moduletitle,
                courseid, pdf_url, moduleid, pdftitle, pdf_type2, filetag, terrace, alystate, pdfname,
                startDownAutomatic, isDefaultDownAll);
    }


    /**
     * 缓存视频
     */
    public static void requestCacheVideo(final BaseApiActivity context, final String pdf_type, final String categorytitle,
                                         final String sourcetitle, final String coursetitle, final String commodityid,
                                         final String moduletitle, final String courseid, final String pdf_url,
                                         final String moduleid, final String pdftitle, final String pdf_type2,
                                         final String filetag, String terrace, String alystate,
                                         final boolean startDownAutomatic, final boolean isDefaultDownAll) {
        // Pure forwarder to confirmCacheVideo; pdf_url maps to file_url and pdf_type2 maps to
        // file_type.
        confirmCacheVideo(context, pdf_type, categorytitle, sourcetitle, coursetitle, commodityid, moduletitle, courseid, pdf_url, moduleid, pdftitle, pdf_type2, filetag, terrace, alystate, startDownAutomatic, isDefaultDownAll);
    }
}
