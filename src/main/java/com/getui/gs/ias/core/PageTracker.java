/*
 * Tracks which screen the user is on by listening to Activity lifecycle callbacks and saving
 * PageInfo2 records through PageEventDao or ConfigStore. On resume it checks for a session
 * restart, handles a deep link that can turn on mark mode, adds layout and scroll listeners to the
 * decor view, and schedules checkPageChange either at once or after 500 ms, depending on whether
 * the activity hosts fragments. Page state (currentPage, previousPage, pageEnterTime) changes only
 * in checkPageChange. onActivityPaused copies that state into the SdkConfig paused fields, and
 * onActivityStopped and the next resume read those fields to build records. In mark mode it wraps
 * the accessibility delegates of clickable views and draws rectangles in an overlay window over
 * views that match the current page's view configs. Work is spread over the main thread,
 * ScheduledExecutor and WorkHandler, and a pending scheduled task is cancelled before a new one
 * replaces it.
 */
package com.getui.gs.ias.core;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import com.getui.gs.ias.config.bean.ViewConfig;
import com.getui.gs.ias.db.dao.ConfigStore;
import com.getui.gs.ias.db.dao.PageEventDao;
import com.getui.gs.ias.data.db.model.PageInfo2;
import com.getui.gs.ias.data.store.AppPauseRecorder;
import com.getui.gs.ias.floatwindow.FloatWindowCallback;
import com.getui.gs.ias.floatwindow.FloatWindowListener;
import com.getui.gs.ias.floatwindow.FloatWindowManager;
import com.getui.gs.ias.floatwindow.MarkRect;
import com.getui.gs.ias.floatwindow.MarkView;
import com.getui.gs.ias.floatwindow.ViewIdentifier;
import com.getui.gs.ias.thread.ScheduledExecutor;
import com.getui.gs.ias.thread.WorkHandler;
import com.getui.gs.ias.util.CommonUtil;
import com.getui.gs.ias.util.DeviceInfo2;
import com.getui.gs.ias.util.Logger;
import com.getui.gs.ias.util.NetworkUtil;
import com.getui.gs.ias.util.ToastUtil;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;
import java.util.concurrent.ScheduledFuture;

/**
 * Activity生命周期管理
 */
@TargetApi(14)
public class PageTracker implements Application.ActivityLifecycleCallbacks {

    /**
     * Signature of the page now shown. It starts empty, so savePageRecord saves nothing until a
     * first page has been resolved.
     */
    private String currentPage = "";
    /**
     * Page shown before currentPage; it is stored as the "from" value of records.
     */
    private String previousPage = "";

    /**
     * Millisecond time at which currentPage became current. It is reset on every resume check and
     * becomes the enter time of the next saved record.
     */
    private long pageEnterTime;
    /**
     * Moment of an in-activity page switch, used as the exit time of the page being left.
     */
    private long pageSwitchTime;// 页面切换时间

    /**
     * Most recently resumed activity, held weakly. Deferred tasks read it when they run, so they
     * act on whichever activity is current at that moment.
     */
    public WeakReference<Activity> activityRef;

    /**
     * The single pending delayed page check. Every scheduler cancels it first, so only the latest
     * 500 ms check runs.
     */
    private ScheduledFuture pageChangeFuture;
    /**
     * Pending mark-drawing task. It is cancelled on pause, when the float window hides, and before
     * a redraw is rescheduled.
     */
    private ScheduledFuture markDrawFuture;

    /**
     * Delegate most recently installed by hookView. It is overwritten for every hooked view, so it
     * refers only to the last one.
     */
    public HookAccessibilityDelegate hookDelegate;

    //已添加监听的根视图
    private final WeakHashMap<View, Boolean> hookedRootViews = new WeakHashMap<>();

    /**
     * Resolves the page signature and sign title. Its callback fires when a page is selected
     * inside the activity and schedules a non-resume check, so a change found there is saved as a
     * record. Cancelling the previous future folds rapid selections into one check 500 ms after
     * the last one.
     */
    private PageTracker2 pageSignResolver = new PageTracker2(new PageTracker2.PageSelectCallback() {
        @Override
        public void onPageSelected() {
            if (pageChangeFuture != null) {
                pageChangeFuture.cancel(true);
            }
            //检查页面切换需要等待一段时间
            pageChangeFuture = ScheduledExecutor.getInstance().schedule(new Runnable() {
                @Override
                public void run() {
                    try {
                        checkPageChange(activityRef.get(), false);
                    } catch (Throwable e) {
                        Logger.error(e);
                    }
                }
            }, 500);
        }
    });

    /**
     * Writes one record for the page being left: pageName is the exited page, from is its
     * predecessor, and isExit is always "0". It returns without saving while currentPage is empty.
     */
    private void savePageRecord(Activity activity, String pageName, long pageEnterTime, long exitTime, String from) {
        try {
            if (activity == null || TextUtils.isEmpty(currentPage)) {
                Logger.debug("activity is null or page name is null,save return...");
                return;
            }
            // Read before checkPageChange calls resetTitle, so the sign title still belongs to the
            // page being left.
            String page = pageSignResolver.title;
            String title = activity.getTitle().toString();
            String isExit = "0";

            PageInfo2.PageInfoBuilder builder = new PageInfo2.PageInfoBuilder();
            builder.setPageName(pageName)
                    .setFrom(from)
                    .setExitTime(exitTime)
                    .setEnterTime(pageEnterTime)
                    .setTitle(title)
                    .setSignTitle(page)
                    .setIsExit(isExit);

            PageEventDao.getInstance().save(builder.build());

            Logger.debug("pageName:" + pageName + ", enterTime:" + pageEnterTime +
                    ", exitTime:" + exitTime + ", from:" + from + " title : " + title + ", isExit : " + isExit +
                    (page == null ? "" : page));
        } catch (Throwable e) {
            Logger.error(e);
        }
    }

    private long appStopTime;

    //埋点view
    private MarkView markView;

    private int statusBarHeight;

    //窗口类型
    private int windowType = -1;

    //mainHandler
    private Handler mainHandler;

    /**
     * new Handler() binds to the calling thread's Looper, so mainHandler posts to the main thread
     * only if the tracker is built there. floatWindowCallback is already set here because field
     * initializers run before the constructor body.
     */
    public PageTracker() {
        Logger.debug("activity life start listen,first init");
        mainHandler = new Handler();
        statusBarHeight = CommonUtil.getStatusBarHeight();
        markView = new MarkView(floatWindowCallback, 1);

        floatWindowListener = new FloatWindowListener() {
            @Override
            public void onShow() {
                scheduleDrawMarkView();
            }

            @Override
            public void onHide() {
                // Clearing runs on the UI thread because markView changes views. Cancelling the
                // pending draw stops marks from coming back after the window hides.
                SdkConfig.topActivityRef.get().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        markView.clear();
                    }
                });
                // 取消待绘制的埋点view
                if (markDrawFuture != null) {
                    markDrawFuture.cancel(true);
                }
            }
        };
    }

    /**
     * Builds a record from the SdkConfig paused snapshot written by savePageInfo, so it describes
     * the page that was on screen at the last pause. Returns null if building throws.
     */
    private PageInfo2 buildPageInfo(final String isExit) {
        try {
            return new PageInfo2.PageInfoBuilder()
                    .setFrom(SdkConfig.pausedFromPage)
                    .setEnterTime(SdkConfig.pausedEnterTime)
                    .setExitTime(SdkConfig.pausedExitTime)
                    .setPageName(SdkConfig.pausedPage)
                    .setTitle(SdkConfig.pausedTitle)
                    .setSignTitle(SdkConfig.pausedSignTitle)
                    .setIsExit(isExit)
                    .build();
        } catch (Exception e) {
            Logger.error(e);
        }
        return null;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(final Activity activity) {
        ScheduledExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    checkAppResume();
                } catch (Throwable e) {
                    Logger.error(e);
                }
            }
        });
        if (!SdkConfig.trackEnabled) {
            return;
        }

        //深度链接
        handleDeepLink(activity);

        if (SdkConfig.markModeEnabled) {
            // topActivityRef is set before show so that the listener and drawMarkView use this
            // activity.
            SdkConfig.topActivityRef = new WeakReference<>(activity);
            registerFloatWindowListener();
            FloatWindowManager.getInstance().show();
        }
        // Each resume starts with a fresh, empty page view list.
        SdkConfig.pageViewList = new ArrayList<>();

        //开始Hook整个View树
        hookActivityViews(activity);

        // Assigned after hookActivityViews. The layout and scroll listeners read activityRef only
        // when they fire later, so they see this activity.
        activityRef = new WeakReference<>(activity);
        try {
            WorkHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {

                    // Drops any check still pending, including one scheduled by the
                    // pageSignResolver callback for the previous activity.
                    if (pageChangeFuture != null) {
                        // 如果延迟任务未执行，则先取消掉
                        pageChangeFuture.cancel(true);
                    }

                    Logger.debug("" + pageSignResolver.isFragmentActivity(activity));

                    // Both branches pass activityResume=true, so no record is saved; only the
                    // enter time and current page are reset. An activity that is not a fragment
                    // host is checked at once on the executor; this task is not stored in
                    // pageChangeFuture and cannot be cancelled. A fragment host is checked after
                    // 500 ms.
                    if (!pageSignResolver.isFragmentActivity(activity)) {
                        //非Fragment,立即检查页面切换
                        ScheduledExecutor.getInstance().execute(new Runnable() {
                            @Override
                            public void run() {
                                checkPageChange(activityRef.get(), true);
                            }
                        });
                    } else {
                        //延迟检查页面切换
                        try {
                            if (pageChangeFuture != null) {
                                pageChangeFuture.cancel(true);
                            }
                            pageChangeFuture = ScheduledExecutor.getInstance().schedule(new Runnable() {
                                @Override
                                public void run() {
                                    checkPageChange(activityRef.get(), true);
                                }
                            }, 500);
                        } catch (Throwable e) {
                            Logger.error(e);
                        }
                    }
                }
            });
        } catch (Throwable e) {
            Logger.error(e);
        }
    }

    /**
     * 注册浮窗是否展示或者隐藏监控
     */
    public void registerFloatWindowListener() {
        // Registers the listener only while both mark mode and tracking are on. Both
        // onActivityResumed and the deep link handler call this.
        try {
            if (SdkConfig.markModeEnabled && SdkConfig.trackEnabled) {
                //注册浮窗是否展示监听
                FloatWindowManager.getInstance().setFloatWindowListener(floatWindowListener);
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    @Override
    public void onActivityPaused(final Activity activity) {
        Logger.debug("page... onPaused");
        pageSignResolver.cancelPolling();

        ScheduledExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (SdkConfig.trackEnabled) {
                        savePageInfo(activity);
                    }
                    recordAppPause();
                } catch (Throwable e) {
                    Logger.error(e);
                }
            }
        });
        clearMarkView();

    }

    @Override
    public void onActivityStopped(final Activity activity) {
        if (SdkConfig.trackEnabled) {
            ScheduledExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        reportPageStop();
                    } catch (Throwable e) {
                        Logger.error(e);
                    }
                }
            });
        }

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    /**
     * Schedules the same resume-style check 500 ms later for the given activity, replacing any
     * pending check. The activity is captured directly rather than through activityRef.
     */
    public void scheduleActivityCheck(final Activity activity) {
        try {
            if (pageChangeFuture != null) {
                pageChangeFuture.cancel(true);
            }

            //检查页面切换需要等待一段时间
            pageChangeFuture = ScheduledExecutor.getInstance().schedule(new Runnable() {
                @Override
                public void run() {
                    try {
                        checkPageChange(activity, true);
                    } catch (Throwable e) {
                        Logger.error(e);
                    }
                }
            }, 500);

        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * 检查页面切换悄况
     *
     * @param activity       当前activity
     * @param activityResume 是否由resume触发
     */
    public void checkPageChange(Activity activity, boolean activityResume) {
        // Worked case without resume: A was entered at 1000 and B is detected at 5000. A is saved
        // with enter 1000, exit 5000 and from previousPage; then previousPage=A, currentPage=B,
        // pageEnterTime=5000. On resume the pages shift even when nothing changed, so returning to
        // A leaves previousPage and currentPage both A, which reportPageStop later turns into
        // "null".
        try {
            if (!SdkConfig.trackEnabled) {
                return;
            }

            if (activity == null) {
                Logger.debug("error: activity null...");
                return;
            }

            //获取当前页面签名，并保存给全局变量
            String pagePath = pageSignResolver.getPagePath(activity);
            // Published even when null, so other readers of SdkConfig see the latest result.
            SdkConfig.currentPageSign = pagePath;
            Logger.debug("current page sign:" + pagePath);

            // A null signature counts as unchanged, but on resume it still becomes currentPage,
            // after which savePageRecord skips saving.
            if (pagePath != null && !pagePath.equals(currentPage)) {

                Logger.debug(">>>>>> page changed <<<<<<<");

                if (!activityResume) {
                    pageSwitchTime = System.currentTimeMillis();
                    savePageRecord(activity, currentPage, pageEnterTime, pageSwitchTime, previousPage);
                    previousPage = currentPage;
                    currentPage = pagePath;
                    pageEnterTime = System.currentTimeMillis();
                    // resetTitle runs only after the record is saved, so the old page keeps its
                    // sign title.
                    pageSignResolver.resetTitle(activity);
                }

                // Views are hooked again after any detected change, on both the resume and the
                // non-resume path.
                hookActivityViews(activity);
            } else {
                Logger.debug("<<<<<< page not changed >>>>>>");
            }

            if (activityResume) {
                pageEnterTime = System.currentTimeMillis();
                previousPage = currentPage;
                currentPage = pagePath;
                pageSignResolver.resetTitle(activity);
            }

            //绘制埋点标识
            scheduleDrawMarkView();

        } catch (Throwable e) {
            Logger.error(e);
        }
    }

    /**
     * 处理深度链接，检查二维码有效性
     *
     * @param activity
     */
    public void handleDeepLink(final Activity activity) {
        // Handles only intent data that has a host and whose scheme contains "geshu". The host is
        // sent as a token for verification, and on success mark mode is turned on and configs are
        // loaded.
        try {
            if (!SdkConfig.trackEnabled || activity.getIntent() == null) {
                return;
            }

            final Uri data = activity.getIntent().getData();

            if (data == null || data.getHost() == null) {
                Logger.debug("getLoginToken: data == null || data.getHost() == null");
                return;
            }

            if (!data.getScheme().toString().contains("geshu")) {
                Logger.debug("getLoginToken: !data.getScheme().toString().contains(\"geshu\")");
                return;
            } else {
                //处理了之后需要置空
                activity.getIntent().setData(null);
            }

            final String host = data.getHost();
            if (NetworkUtil.isNetworkAvailable(SdkConfig.appContext)) {
                ScheduledExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        if (!BiUploader.getInstance().verifyToken(host)) {
                            showQrExpiredDialog(activity);
                            Logger.debug("二维码已过期，请重新扫描二维码");
                            return;
                        }

                        SdkConfig.markModeEnabled = true;
                        // The overlay work is posted to mainHandler because verification runs on
                        // the executor. trackEnabled is checked again because it may change before
                        // the post runs.
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {

                                if (!SdkConfig.trackEnabled) {
                                    return;
                                }
                                SdkConfig.topActivityRef = new WeakReference<>(activity);
                                registerFloatWindowListener();
                                FloatWindowManager.getInstance().show();
                                scheduleDrawMarkView();
                            }
                        });

                        // Config loading is requested on the executor thread after the overlay
                        // work has been posted.
                        BiUploader.getInstance().loadConfig();
                        BiUploader.getInstance().loadPageConfig();
                        BiUploader.getInstance().loadViewConfig();
                    }
                });

            } else {
                ToastUtil.showToast("");
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * 二维码过期提示
     *
     * @param activity
     */
    private void showQrExpiredDialog(final Activity activity) {
        // The dialog is built with the activity as its context. getButton is called after show
        // because the buttons exist only once the dialog has been shown.
        WorkHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                android.app.AlertDialog alertDialog = new android.app.AlertDialog.Builder(activity)
                        .setPositiveButton("", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        })
                        .setMessage("二维码已过期，请重新扫描二维码").create();
                alertDialog.show();
                alertDialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).
                        setTextColor(Color.BLUE);
            }
        });
    }

    /**
     * On the UI thread, walks the whole decor view tree and hooks every visible clickable view.
     */
    void hookRootView(final Activity activity) {
        if (activity == null) {
            return;
        }
        try {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    //获取activity的根视图
                    ViewGroup rootView = (ViewGroup)
                            activity.getWindow().getDecorView().getRootView();

                    //开始Hook整个View树
                    hookClickableChildren(rootView);
                }
            });
        } catch (Throwable e) {
            Logger.error(e);
        }
    }

    /**
     * Does nothing while baseConfs is null. Otherwise it adds the layout and scroll listeners to
     * the root view on the UI thread.
     */
    public void hookActivityViews(final Activity activity) {
        if (SdkConfig.baseConfs == null) {
            Logger.debug("当baseConfs为null 不对控件进行hook");
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    //获取activity的根视图,添加监听
                    View rootView = activity.getWindow().getDecorView().getRootView();

                    addLayoutListeners(rootView);
                } catch (Throwable e) {
                    Logger.error(e);
                }
            }
        });


    }

    /**
     * Depth-first walk. A child that is not VISIBLE is skipped together with its whole subtree,
     * because continue comes before the recursion.
     */
    private void hookClickableChildren(ViewGroup viewGroup) {
        try {
            int childCount = viewGroup.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = viewGroup.getChildAt(i);
                if (child == null || child.getVisibility() != View.VISIBLE) {
                    continue;
                }
                if (child.isClickable()) {
                    hookView(child);
                }
                if (child instanceof ViewGroup) {
                    hookClickableChildren((ViewGroup) child);
                }
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    //hook  View 的 accessibility
    public void hookView(View view) {
        // The instanceof check stops a wrapper from being wrapped again, so the repeated passes
        // from layout and scroll events do not stack delegates. When there is no delegate or the
        // lookup fails, null is wrapped.
        final View.AccessibilityDelegate delegate = getAccessibilityDelegate(view);
        if (!(delegate instanceof HookAccessibilityDelegate)) {
            hookDelegate = new HookAccessibilityDelegate(delegate);
            view.setAccessibilityDelegate(hookDelegate);
        }
    }

    private void addLayoutListeners(View rootView) {
        // put returns the previous value, and a non-null value means listeners are already
        // installed, so each root view gets them once. Weak keys let views that are no longer used
        // be collected.
        if (hookedRootViews.put(rootView, Boolean.TRUE) != null) {
            return;
        }
        //1、全局Layout变化时 hook 页面上所有控件
        rootView.getViewTreeObserver().
                addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Every layout event posts its own hook pass 200 ms later; the passes are
                        // not merged.
                        mainHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                hookComponents(activityRef.get());
                            }
                        }, 200);
                    }
                });

        //2、滑动时 hook 页面上所有控件并重绘埋点view
        rootView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hookComponents(activityRef.get());
                    }
                }, 200);

                // Scrolling moves views, so the marks are redrawn. scheduleDrawMarkView cancels
                // the previous draw, so only the last one inside its 300 ms delay runs.
                scheduleDrawMarkView();
            }
        });
    }

    /**
     * Three gates: the component hook switch, tracking, and baseConfs unless full collection is
     * on. Because hookActivityViews needs baseConfs, the listeners that call this exist only if
     * baseConfs was set when they were added.
     */
    public void hookComponents(Activity activity) {

        //控件 hook 总开关，后台可控
        if (!SdkConfig.componentHookEnabled) {
            Logger.debug("sdk.component.always.hook.enable 字段为 false 不对控件进行hook");
            return;
        }

        if (!SdkConfig.trackEnabled) {
            return;
        }

        if (SdkConfig.baseConfs == null && !SdkConfig.fullCollectEnabled) {
            Logger.debug("非全量采集的情况下 当baseConfs为null 不对控件进行hook");
            return;
        }

        hookRootView(activity);
    }

    /**
     * Looked up by reflection instead of being called directly. Any failure is logged and returns
     * null.
     */
    private static View.AccessibilityDelegate getAccessibilityDelegate(View view) {
        View.AccessibilityDelegate del = null;

        try {
            Method method = view.getClass().getMethod("getAccessibilityDelegate");
            del = (View.AccessibilityDelegate) method.invoke(view);
        } catch (Throwable e) {
            Logger.errorObject(e);
        }
        return del;
    }

    /**
     * 埋点层布局参数
     */
    private WindowManager.LayoutParams createMarkLayoutParams() {
        // The overlay can be neither focused nor touched, so input passes through to the app.
        // FLAG_LAYOUT_NO_LIMITS lets it extend beyond the screen bounds.
        WindowManager.LayoutParams layoutParams =
                new WindowManager.LayoutParams();
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        layoutParams.windowAnimations = 0;
        // -1 means not yet chosen, so the type is looked up once and then reused.
        if (windowType == -1) {
            windowType = getWindowType();
        }
        layoutParams.type = windowType;
        return layoutParams;
    }

    /**
     * 设定浮窗的type
     *
     * @return window type
     */
    private int getWindowType() {
        // Window type used for the mark overlay.
        return WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
    }

    /**
     * 画mark view
     */
    private void drawMarkView() {
        // Waits 300 ms, then runs on the UI thread of topActivityRef but scans the decor view of
        // activityRef.
        markDrawFuture = ScheduledExecutor.getInstance().schedule(new Runnable() {
            @Override
            public void run() {
                SdkConfig.topActivityRef.get().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Logger.debug(" ----   drawMarkView");
                            ViewGroup rootView = (ViewGroup) activityRef.get().getWindow().getDecorView().
                                    getRootView();
                            markClickableViews(rootView);
                        } catch (Exception e) {
                            Logger.error(e);
                        }
                    }
                });
            }
        }, 300);
    }

    private void scheduleDrawMarkView() {
        // The pending draw is cancelled even when mark mode is off, so turning mark mode off also
        // drops a scheduled draw.
        if (markDrawFuture != null) {
            markDrawFuture.cancel(true);
        }

        if (!SdkConfig.markModeEnabled) {
            return;
        }

        drawMarkView();
    }

    private void markClickableViews(ViewGroup rootView) {
        // With no configs for the current page, existing marks are removed and nothing is drawn.
        List<ViewConfig> monitoredElements = getMonitoredElements();
        if (monitoredElements == null || monitoredElements.size() == 0) {
            markView.clear();
            return;
        }

        List<View> clickableViews = new ArrayList<>();
        collectMatchingViews(rootView, monitoredElements, clickableViews);
        markView.clear();
        List<View> markPoints = new ArrayList<>();
        for (View view : clickableViews) {
            RectF rect = computeViewRect(view);
            // One pale yellow rectangle per matched view. A view matched by several configs is
            // listed, and drawn, more than once.
            markPoints.add(new MarkRect(SdkConfig.appContext, rect, Color.rgb(242, 235, 169)));
        }
        markView.show(markPoints, createMarkLayoutParams());
    }

    /**
     * Unlike hookClickableChildren, this recurses into every ViewGroup, hidden ones included. Each
     * candidate must be clickable, have a visible on-screen rect, be VISIBLE and be shown, and its
     * path must equal a config's non-empty view path.
     */
    private void collectMatchingViews(ViewGroup rootView, List<ViewConfig> configs, List<View> result) {
        int childCount = rootView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View target = rootView.getChildAt(i);
            if (target.isClickable() && target.getGlobalVisibleRect(new Rect())
                    && target.getVisibility() == View.VISIBLE && target.isShown()) {
                String path2 = ViewIdentifier.getViewPath(target);
                for (ViewConfig viewConfig : configs) {
                    if (!TextUtils.isEmpty(viewConfig.getViewPath()) && viewConfig.getViewPath().equals(path2)) {
                        result.add(target);
                    }
                }
            }

            if (rootView.getChildAt(i) instanceof ViewGroup) {
                collectMatchingViews(((ViewGroup) rootView.getChildAt(i)), configs, result);
            }
        }
    }

    /**
     * Keeps only the configs whose pageId appears in the current hierarchy path. Returns null both
     * when there are no configs and when none match, and callers treat the two cases the same.
     */
    private List<ViewConfig> getMonitoredElements() {
        ArrayList<ViewConfig> result = null;
        List<ViewConfig> viewConfigs = SdkConfig.viewConfigs;
        if (viewConfigs == null) {
            return result;
        }

        result = new ArrayList<>();

        for (int i = 0; i < viewConfigs.size(); i++) {
            // Evaluated again for each config; a pageId that appears twice in the path adds the
            // config twice.
            List<String> currentPageConfs = CommonUtil.getHierarchyPath();
            for (String eachPage :
                    currentPageConfs) {
                if (viewConfigs.get(i).getPageId().equals(eachPage)) {
                    result.add(viewConfigs.get(i));
                }
            }
        }

        if (result.size() < 1) {
            return null;
        } else {
            return result;
        }
    }

    /**
     * Converts screen coordinates into overlay coordinates by subtracting the status bar height.
     * Example: a 200x100 view at screen (40, 300) with a 60 px bar gives RectF(40, 240, 240, 340).
     */
    private RectF computeViewRect(View child) {
        int[] location = new int[2];
        child.getLocationOnScreen(location);
        return new RectF(location[0], location[1] - statusBarHeight, location[0] + child.getWidth(),
                location[1] + child.getHeight() - statusBarHeight);
    }

    //清除控件mark标记
    private void clearMarkView() {
        // Does nothing outside mark mode. Otherwise it cancels the pending draw so it cannot
        // repaint after the clear.
        if (!SdkConfig.markModeEnabled) {
            return;
        }
        if (markDrawFuture != null) {
            markDrawFuture.cancel(true);
        }
        markView.clear();
    }

    //当应用切换到后台时需要保存当前的page和页面标题
    private void savePageInfo(Activity activity) {
        // Snapshot taken on pause: the exit time is the pause moment, and the title is read from
        // the activity being paused.
        try {
            SdkConfig.pausedEnterTime = pageEnterTime;
            SdkConfig.pausedExitTime = System.currentTimeMillis();
            SdkConfig.pausedPage = currentPage;
            SdkConfig.pausedFromPage = previousPage;
            SdkConfig.pausedTitle = activity.getTitle().toString();

            SdkConfig.pausedSignTitle = pageSignResolver.title;
            Logger.debug("page... savePageInfo from" + previousPage);
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    private void recordAppPause() {
        try {
            // Kept in memory for checkAppResume and also passed to AppPauseRecorder.
            appStopTime = System.currentTimeMillis();
            AppPauseRecorder.record(SdkConfig.appContext, "", appStopTime);
            Logger.debug("RecoredApplicationPause ...,application pause");
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * Values for the isExit field of records.
     */
    private final String onFlag = "1";
    private final String offFlag = "0";

    private void reportLoginInfo() {
        try {
            // Example: a page entered at 10000 and paused at 14000 lasted 4000 ms, which is at
            // most 5000, so isExit is "1"; a pause at 16000 gives "0".
            String isExit = (SdkConfig.pausedExitTime - SdkConfig.pausedEnterTime) <= 5000 ? onFlag : offFlag;

            PageInfo2 pageInfo = buildPageInfo(isExit);
            PageEventDao.getInstance().save(pageInfo);
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    private void reportPageStop() {
        try {
            // An empty from value, or one equal to the page itself (as after returning to the same
            // page), is stored as the literal string "null".
            if (TextUtils.isEmpty(SdkConfig.pausedFromPage) || SdkConfig.pausedFromPage.equals(SdkConfig.pausedPage)) {
                SdkConfig.pausedFromPage = "null";
            }

            String isExit = offFlag;

            PageInfo2 pageInfo = buildPageInfo(isExit);

            Logger.debug("page... stoppedOfPageInfo from :" + SdkConfig.pausedFromPage + " , time interval : "
                    + (SdkConfig.pausedExitTime - SdkConfig.pausedEnterTime));

            //判断应用是不是退出到后台
            PowerManager powerManager = (PowerManager) SdkConfig.appContext.getSystemService(Context.POWER_SERVICE);
            boolean isScreenOn = powerManager.isScreenOn();

            // If the app is still in the foreground with the screen on, the record is saved
            // directly. Otherwise the app is treated as gone to the background: the float window
            // is dismissed, and the record and SDK end time are stored in ConfigStore.
            if (DeviceInfo2.isAppInForeground(SdkConfig.appContext) && isScreenOn) {
                PageEventDao.getInstance().save(pageInfo);
            } else {
                FloatWindowManager.getInstance().dismiss();
                ConfigStore.getInstance().savePageInfo(pageInfo);
                Logger.debug("save type11 endtime isAppOnForeground");
                ConfigStore.getInstance().saveSdkEndTime(System.currentTimeMillis());
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    private void checkAppResume() {
        try {
            long now = System.currentTimeMillis();
            Logger.debug("currentTime - applicationStopTime" + (now - appStopTime));

            // appStopTime is 0 until the first pause, so the first resume is never a cool start.
            // Both sides are milliseconds. Example: pause at 100000, resume at 160000,
            // sessionInterval 30000: 60000 > 30000, so it is a cool start.
            boolean coolStart = appStopTime > 0 && (now - appStopTime) > SdkConfig.sessionInterval;
            boolean isBackgroundStart = "1".equals(SdkConfig.backgroundStart);
            if (coolStart || isBackgroundStart) {
                if (SdkConfig.trackEnabled) {
                    reportLoginInfo();
                }

                IasCoreManager.getInstance().saveAppEventDuration();
            }

            // The background start flag is cleared in memory and in storage after every resume
            // check, so it takes effect once.
            SdkConfig.backgroundStart = "0";
            ConfigStore.getInstance().saveIsBackgroundStart("0");
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * 浮窗显示/隐藏监听
     */
    private FloatWindowListener floatWindowListener;

    /**
     * Only logs the outcome; it is given to MarkView in the constructor.
     */
    private FloatWindowCallback floatWindowCallback = new FloatWindowCallback() {
        @Override
        public void onSuccess() {
            Logger.debug("onSuccess");
        }

        @Override
        public void onFail() {
            Logger.debug("onFail");

        }
    };
}
