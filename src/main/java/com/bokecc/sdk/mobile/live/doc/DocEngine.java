/*
 * Routes document display commands to one of two web views held by a DocView: an X5 web view or
 * the system web view, chosen once in init. init stores the load URL and play scene, picks the
 * backend (never X5 for local replay, otherwise the engine-wide X5 switch), gives the new web view
 * its timeout and callback, starts loading, then adds the cover view. Every later call checks that
 * the DocView exists, looks up the chosen web view and forwards to it, doing nothing if that view
 * is absent. The docMode field decides which of the two page-change methods acts.
 */
package com.bokecc.sdk.mobile.live.doc;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;

import com.bokecc.sdk.mobile.live.DWLive;
import com.bokecc.sdk.mobile.live.DWLiveEngine;
import com.bokecc.sdk.mobile.live.DWPlayScene;
import com.bokecc.sdk.mobile.live.logging.ELog;
import com.bokecc.sdk.mobile.live.widget.CoverView;
import com.bokecc.sdk.mobile.live.widget.DocView;
import com.bokecc.sdk.mobile.live.widget.DocWebView;
import com.bokecc.sdk.mobile.live.widget.X5DocWebView;

public class DocEngine {
    private static final String TAG = "a";

    private DWPlayScene playScene;
    /**
     * Decided in init; it stays false before init, so calls made earlier are sent to the system
     * web view.
     */
    private boolean useX5;

    private final DocView docView;
    /**
     * Set only by init; resetDoc reloads from it and does nothing while it is still null or empty.
     */
    private String url;

    /**
     * Defaults to normal mode; changePage and changePageIfNotNormal read it to decide whether they
     * forward a page change.
     */
    private DWLive.DocModeType docMode = DWLive.DocModeType.NORMAL_MODE;

    /**
     * docView may be null; every method then returns without effect, and init also logs an error.
     */
    public DocEngine(DocView docView) {
        this.docView = docView;
    }

    /**
     * 初始化DocEngine
     *
     * @param playScene 当前播放场景
     * @param url       ppt加载地址
     * @param timeOut   超时时间
     * @param callback  ppt回调
     */
    public void init(DWPlayScene playScene, String url, int timeOut, DocCallback callback) {
        if (docView == null) {
            ELog.e(TAG, "DocEngine is not init");
            return;
        }

        this.url = url;
        this.playScene = playScene;

        // 本地回放不使用X5
        if (playScene == DWPlayScene.LOCAL_REPLAY) {
            this.useX5 = false;
        } else {
            // Any other scene follows the global X5 switch on the engine singleton, read once
            // here, so a later change to that switch does not reach this engine until init runs
            // again.
            this.useX5 = DWLiveEngine.getInstance().isEnableX5();
        }

        if (useX5) {
            // The web view is created first and then fetched back; if DocView yields none, the
            // timeout, callback and load are all skipped without an error.
            docView.addX5WebView();

            X5DocWebView x5WebView = docView.getX5DocWebView();
            if (x5WebView != null) {
                x5WebView.setTimeOut(timeOut);
                x5WebView.setCallBack(callback);
                x5WebView.loadDpFramework(url);
            }

        } else {
            docView.addWebView();

            DocWebView docWebView = docView.getSystemWebView();
            if (docWebView != null) {
                docWebView.setTimeOut(timeOut);
                docWebView.setCallBack(callback);
                docWebView.loadDpFramework(url);
            }
        }

        // 加载封面View
        docView.addCoverView();
    }


    /**
     * 刷新封面
     *
     * @param url        封面地址
     * @param isEnablePH 是否启用封面
     */
    public void setCover(String url, boolean isEnablePH) {
        if (docView == null) {
            return;
        }

        // Enabling or disabling the cover happens even when getCoverImage returns null right
        // after.
        docView.enableCover(isEnablePH);

        CoverView coverImage = docView.getCoverImage();
        if (coverImage != null) {
            // The URL and the fixed size 1000 by 600 are passed to CoverView.setCover unchanged.
            coverImage.setCover(url, 1000, 600);
        }
    }

    /**
     * 绘制增量消息
     *
     * @param msg 增量消息
     */
    public void drawCache(String msg) {
        if (docView == null) {
            return;
        }

        // The message string is passed through unparsed to cacheAndDraw on whichever backend init
        // chose.
        if (useX5) {
            X5DocWebView x5DocWebView = docView.getX5DocWebView();
            if (x5DocWebView != null) {
                x5DocWebView.cacheAndDraw(msg);
            }
        } else {
            DocWebView docWebView = docView.getSystemWebView();
            if (docWebView != null) {
                docWebView.cacheAndDraw(msg);
            }
        }
    }

    // 改变PPT页码
    public void changePage(String pageInfo) {
        // In free mode this path drops page changes; changePageIfNotNormal is the one that still
        // delivers them then.
        if (docMode == DWLive.DocModeType.FREE_MODE) {
            return;
        }

        if (docView == null) {
            return;
        }
        if (useX5) {
            X5DocWebView x5DocWebView = docView.getX5DocWebView();
            if (x5DocWebView != null) {
                x5DocWebView.changePage(pageInfo);
            }
        } else {
            DocWebView docWebView = docView.getSystemWebView();
            if (docWebView != null) {
                docWebView.changePage(pageInfo);
            }
        }
    }

    /**
     * 非普通模式下，改变PPT页码
     *
     * @param pageInfo   页码信息
     * @return 是否已处理
     */
    public boolean changePageIfNotNormal(String pageInfo) {
        // Counterpart of changePage: it acts only outside normal mode. Example: in FREE_MODE
        // changePage returns early while this forwards and returns true; in NORMAL_MODE this
        // returns false and only changePage forwards.
        if (docMode == DWLive.DocModeType.NORMAL_MODE) {
            return false;
        }
        if (docView == null) {
            return false;
        }
        if (useX5) {
            X5DocWebView x5DocWebView = docView.getX5DocWebView();
            if (x5DocWebView != null) {
                x5DocWebView.changePage(pageInfo);
            }
        } else {
            DocWebView docWebView = docView.getSystemWebView();
            if (docWebView != null) {
                docWebView.changePage(pageInfo);
            }
        }
        // Returns true once the mode and DocView checks pass, even if no web view was found to
        // forward to.
        return true;
    }

    /**
     * 设置背景颜色
     *
     * @param color 颜色值
     */
    public void setBackgroundColor(String color) {
        if (docView == null) {
            return;
        }

        View coverImageView = docView.getCoverImage();
        if (coverImageView != null) {
            // Color.parseColor throws IllegalArgumentException for a string it cannot parse; since
            // the cover is painted first, such a failure leaves the web view's background
            // unchanged. The web view itself gets the raw string.
            coverImageView.setBackgroundColor(Color.parseColor(color));
        }

        if (useX5) {
            X5DocWebView x5DocWebView = docView.getX5DocWebView();
            if (x5DocWebView != null) {
                x5DocWebView.setBackgroundColor(color);
            }
        } else {
            DocWebView docWebView = docView.getSystemWebView();
            if (docWebView != null) {
                docWebView.setBackgroundColor(color);
            }
        }
    }

    /**
     * 缓存历史绘制消息
     *
     * @param msg 历史绘制消息
     */
    public void cacheHistory(String msg) {
        if (docView == null) {
            return;
        }
        if (useX5) {
            X5DocWebView x5DocWebView = docView.getX5DocWebView();
            if (x5DocWebView != null) {
                // History messages go to cacheHistoryDraws, not the cacheAndDraw path that
                // drawCache uses.
                x5DocWebView.cacheHistoryDraws(msg);
            }
        } else {
            DocWebView docWebView = docView.getSystemWebView();
            if (docWebView != null) {
                docWebView.cacheHistoryDraws(msg);
            }
        }
    }

    // 重置PPT
    public void resetDoc() {
        if (docView == null) {
            return;
        }
        // Before init, or when init got an empty URL, there is nothing to reload, so the reset is
        // skipped.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (useX5) {
            X5DocWebView x5DocWebView = docView.getX5DocWebView();
            if (x5DocWebView != null) {
                x5DocWebView.resetWebView(url);
            }
        } else {
            DocWebView docWebView = docView.getSystemWebView();
            if (docWebView != null) {
                docWebView.resetWebView(url);
            }
        }
    }

    public void release() {
        if (docView == null) {
            return;
        }
        // Release is left to DocView regardless of backend; this engine's fields, including url
        // and useX5, are not cleared.
        docView.release();
    }

    // 重新调整文档尺寸
    public void resize() {
        if (docView == null) {
            return;
        }
        // Only the active web view is resized; the cover view gets no call here.
        if (useX5) {
            X5DocWebView x5DocWebView = docView.getX5DocWebView();
            if (x5DocWebView != null) {
                x5DocWebView.dpResize();
            }
        } else {
            DocWebView docWebView = docView.getSystemWebView();
            if (docWebView != null) {
                docWebView.dpResize();
            }
        }
    }

    // 重置文档加载状态
    public void resetLoading() {
        if (docView == null) {
            return;
        }
        if (useX5) {
            X5DocWebView x5DocWebView = docView.getX5DocWebView();
            if (x5DocWebView != null) {
                // Unlike resetDoc, this does not use the stored URL; it only calls docLoadingReset
                // on the active backend.
                x5DocWebView.docLoadingReset();
            }
        } else {
            DocWebView docWebView = docView.getSystemWebView();
            if (docWebView != null) {
                docWebView.docLoadingReset();
            }
        }
    }

    /**
     * 设置文档填充模式
     *
     * @param enable 是否适应宽度
     */
    public void setFitWidth(boolean enable) {
        if (docView == null) {
            return;
        }
        if (useX5) {
            X5DocWebView x5DocWebView = docView.getX5DocWebView();
            if (x5DocWebView != null) {
                x5DocWebView.setDocFitWidth(enable);
            }
        } else {
            DocWebView docWebView = docView.getSystemWebView();
            if (docWebView != null) {
                docWebView.setDocFitWidth(enable);
            }
        }
        // The cover gets the same fit-width flag after the web view, so both follow one fill
        // setting.
        CoverView coverView = docView.getCoverImage();
        if (coverView != null) {
            coverView.setDocFitWidth(enable);
        }
    }

    /**
     * 显示封面
     *
     * @param coverUrl     封面地址
     * @param enableCache  是否启用封面
     */
    public void showCover(String coverUrl, boolean enableCache) {
        if (docView == null) {
            return;
        }
        // Same steps as setCover but ends in CoverView.showCover; the enableCache flag feeds the
        // same enableCover switch.
        docView.enableCover(enableCache);

        CoverView coverImage = docView.getCoverImage();
        if (coverImage != null) {
            coverImage.showCover(coverUrl, 1000, 600);
        }
    }

    /**
     * PPT动画效果切换
     *
     * @param animationInfo 动画效果信息
     */
    public void changeAnimation(String animationInfo) {
        // The debug log is written before the DocView check, so it appears even when nothing is
        // forwarded.
        ELog.d(TAG, "doAnimation");
        if (docView == null) {
            return;
        }
        if (useX5) {
            X5DocWebView x5DocWebView = docView.getX5DocWebView();
            if (x5DocWebView != null) {
                x5DocWebView.animationChange(animationInfo);
            }
        } else {
            DocWebView docWebView = docView.getSystemWebView();
            if (docWebView != null) {
                docWebView.animationChange(animationInfo);
            }
        }
    }

    /**
     * 清除绘制内容
     */
    public void clearDraw() {
        if (docView == null) {
            return;
        }

        // Only the active web view's drawing state is cleared; the cover view is not touched.
        if (useX5) {
            X5DocWebView x5DocWebView = docView.getX5DocWebView();
            if (x5DocWebView != null) {
                x5DocWebView.clearDrawInfo();
            }
        } else {
            DocWebView docWebView = docView.getSystemWebView();
            if (docWebView != null) {
                docWebView.clearDrawInfo();
            }
        }
    }

    /**
     * The scroll switch goes only to the active web view; the cover has no matching call here.
     */
    public void setScrollable(boolean enable) {
        if (docView == null) {
            return;
        }

        if (useX5) {
            X5DocWebView x5DocWebView = docView.getX5DocWebView();
            if (x5DocWebView != null) {
                x5DocWebView.setScrollable(enable);
            }
        } else {
            DocWebView systemWebView = docView.getSystemWebView();
            if (systemWebView != null) {
                systemWebView.setScrollable(enable);
            }
        }
    }

    /**
     * 设置CoverView和WebView的ScaleType
     *
     * @param type ScaleType
     */
    public void setScaleType(DocView.ScaleType type) {
        if (docView == null) {
            return;
        }

        CoverView coverView = docView.getCoverImage();
        if (coverView != null) {
            // Each ScaleType constant maps to an integer code CoverView takes: FIT_XY to 2,
            // CROP_CENTER to 3, CENTER_INSIDE to 1. Any other value leaves the cover's scale type
            // as it was, but requestLayout still runs.
            if (type == DocView.ScaleType.FIT_XY) {
                coverView.setScaleType(2);
            } else if (type == DocView.ScaleType.CROP_CENTER) {
                coverView.setScaleType(3);
            } else if (type == DocView.ScaleType.CENTER_INSIDE) {
                coverView.setScaleType(1);
            }
            coverView.requestLayout();
        }

        if (useX5) {
            X5DocWebView x5DocWebView = docView.getX5DocWebView();
            if (x5DocWebView != null) {
                // The web view receives the enum itself, not the integer code used for the cover.
                x5DocWebView.setScaleType(type);
            }
        } else {
            DocWebView systemWebView = docView.getSystemWebView();
            if (systemWebView != null) {
                systemWebView.setScaleType(type);
            }
        }
    }

    public void setDocMode(DWLive.DocModeType docMode) {
        // Only stores the mode; nothing is redrawn, so it affects the next page-change call. With
        // a null mode neither enum check matches, so both page-change methods would forward.
        this.docMode = docMode;
    }
}
