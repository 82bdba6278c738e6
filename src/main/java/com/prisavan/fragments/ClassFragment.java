/*
 * Shows a course's chapter lessons: it loads the course's module (term) list, selects one module,
 * loads that module's lesson tree and renders it either in an expandable list or as a flattened,
 * sorted tree in a ListView. On creation, restoreLocalData reuses the module list and lesson JSON
 * cached in prefs when the same user and course were already opened earlier the same day.
 * Otherwise it calls loadChapterTerms, which picks a module and calls loadVideoList;
 * handleVideoList caches the reply and posts to handler6, which calls renderLessons. Lesson clicks
 * pass purchase and free checks before playVideo asks the server for the video source and starts
 * one of two player activities. The static classTerm and the fields term, moduleId, selectebBean
 * and chaptersAndLessons tie these steps together, so term and moduleId must be set before
 * loadVideoList or playVideo runs.
 */
package com.prisavan.fragments;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.talnono.R;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.activities.CommodityDetailsActivity;
import com.prisavan.activities.MainActivity;
import com.prisavan.activities.SelectServicesActivity;
import com.prisavan.activities.ViewVideoAct;
import com.prisavan.baijiayun.activity.BJYViewVideoAct;
import com.prisavan.bean.ChaptersAndLessons;
import com.prisavan.bean.ClassTrem;
import com.prisavan.bean.TreePoint;
import com.prisavan.loginandregister.ChooseLoginModeActivity;
import com.prisavan.offline.activity.ChapterClassDowloadActivity;
import com.prisavan.view.CirCleBarView;
import com.prisavan.view.MyExpandableList;
import com.google.gson.Gson;

import app.util.TreeUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.NetworkUtils2;
import app.util.EmptyUtils;
import app.util.PrefsStore;
import app.util.AppUtils;
import app.util.VolleyHttpUtil;
import app.util.TimeLimitDialog;

import app.ui.BaseDialog;
import app.ui.CourseDropMenu;

import app.adapter.ChapterListAdapter2;
import app.adapter.ChapterTreeAdapter;

import download.PdfDownloadManager;
import download.VideoDownloadManager;

import app.theme.ThemeUtils;

public class ClassFragment extends BaseFragmentNew implements ExpandableListView.OnGroupExpandListener, ChapterListAdapter2.ChapterSelectListener, View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {


    /**
     * Holds the flattened tree built by buildTreePoints; renderLessons uses it whenever the lesson
     * grade is not "2".
     */
    public ListView class_listview;
    /**
     * Used only when the lesson grade is "2"; onGroupExpand keeps at most one group open in it.
     */
    public MyExpandableList exlist;

    /***
     * 章节课列表请求失败时显示
     */
    public RelativeLayout rl_network;

    /**
     * Shows the watched share of total time as a whole percentage, set in renderLessons.
     */
    public CirCleBarView cirCleBarView;
    /**
     * Static, so it is shared across instances of this fragment; it is replaced from the network
     * in loadChapterTerms or from prefs in restoreLocalData, and both paths trim its list to at
     * most two entries.
     */
    public static ClassTrem classTerm = new ClassTrem();

    /**
     * Module of the selected entry; loadVideoList and loadVideoCode send it as "type", and
     * playVideo sends it as "module".
     */
    public String moduleId;
    /**
     * 待选中的模块ID
     */
    public int pendingModule = 0;
    /**
     * Term tabs: leftTv selects term "1" and rightTv selects term "2".
     */
    public TextView rightTv, leftTv;
    /**
     * Container of the term tabs; it is shown only when there are at least two modules and a
     * network is available.
     */
    public LinearLayout banqiLayout;
    /**
     * Term of the selected module, "1" or "2"; handleVideoList stores it under "isBanqi", which
     * restoreLocalData and restoreFloatButton read back.
     */
    public String term = "1";

    /**
     * Also sent as JSON to the download activity.
     */
    public ClassTrem.ListBean selectebBean;//当前选中的模块

    /**
     * The first two show watched and total time, formatted by formatTime.
     */
    public TextView learinged_tv, all_learing_tv, titleTv;

    /**
     * Continue-study bar; restoreFloatButton shows it only when a stored title and vid both exist,
     * and showContent(false) hides it.
     */
    public LinearLayout float_view;
    /**
     * 悬浮按钮对应的章节标题
     */
    public String float_btn_title;

    /**
     * 当前悬浮按钮对应视屏视频
     */
    public String currentVid;
    /**
     * Download entry; updateDownloadIcon swaps its image, and it anchors ChapterPopup.
     */
    public ImageView cacheIcon;
    /**
     * Anchor under which showTermPopup drops the CourseDropMenu.
     */
    public RelativeLayout re_title;
    public TextView currentChapterTitleTv;
    /**
     * Pull-to-refresh wrapper; every load path clears its spinner on both success and failure,
     * except in a few branches.
     */
    public SwipeRefreshLayout refreshLayout;
    /**
     * Gates both the loading dialog in loadChapterTerms and showNetworkError in showContent; it
     * turns false after the first term request or any pull-to-refresh.
     */
    public boolean isFirstLoad = true;
    /**
     * Passed to CourseDropMenu; nothing in this class changes it.
     */
    public int term_tag = 1;
    /**
     * 当前class界面下载的点击次数
     */
    public int downloadClickCount = 0;
    /**
     * Store named "number" that holds only downloadClickCount.
     */
    public PrefsStore sharedPreferences;
    public PrefsStore.PrefsEditor numberEditor;
    /**
     * Store named "parentPoint"; sortTreePoints reads "courseId", "parentPoint" and "parentPoint1"
     * from it to re-expand nodes, and the tree adapter also receives it.
     */
    public PrefsStore treePointStore;


    /**
     * Loaded from "isFristIn" (default true); onDestroy writes false, so the multi-window popup
     * appears only until this fragment has been destroyed once.
     */
    public static boolean isFirstIn;

    /**
     * Root view inflated in onCreateView.
     */
    public View v;
    public Context context;
    public PrefsStore prefs;
    public ChapterListAdapter2 expandableAdapter;
    /**
     * Created in renderLessons for the non-grade-2 layout; sortTreePoints refreshes it when it
     * exists.
     */
    public ChapterTreeAdapter treeAdapter;
    /**
     * Flat list of tree nodes for all three levels, in display order after sortTreePoints.
     */
    public List<TreePoint> treePoint = new ArrayList<>();
    /**
     * Index from node ID string to node, used by TreeUtils and by the sort comparator to walk up
     * to parents.
     */
    public HashMap<String, TreePoint> treePointMaps = new HashMap<>();
    public MainActivity activity;
    /**
     * Replaced by handleVideoList or restoreLocalData; lesson clicks, playVideo and the download
     * intent all read it.
     */
    public ChaptersAndLessons chaptersAndLessons;// 章节课对象
    public ChapterPopup popupWindow;

    /**
     * The no-argument Handler uses the looper of the thread that creates the fragment, so
     * rendering runs there instead of inside the Volley callback.
     */
    @SuppressLint("HandlerLeak")
    public Handler handler6 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only what == 1, sent by handleVideoList, triggers rendering; any other message is
            // passed to the base class.
            if (msg.what == 1) {
                renderLessons(chaptersAndLessons);
                refreshLayout.setRefreshing(false);
            }
            super.handleMessage(msg);
        }
    };


    /**
     * Wrap-content, focusable popup whose content is the chapter hint layout;
     * onMultiWindowModeChanged shows it under the download icon.
     */
    public static class ChapterPopup extends PopupWindow {

        public ChapterPopup(Context context) {
            super(context);

            View view = LayoutInflater.from(context).inflate(
                    R.layout.zhangjieke_pop_layout, null);
            this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            // 设置此参数获得焦点,否则无法点击
            this.setFocusable(true);
            // A background drawable lets outside touches dismiss a PopupWindow; the transparent
            // color keeps it invisible.
            this.setBackgroundDrawable(context.getResources().getDrawable(
                    R.color.transparent));
            this.setOutsideTouchable(true);

            this.setContentView(view);


        }


    }

    /**
     * activity, prefs and context must be assigned before initViews, because initViews ends in
     * restoreLocalData, which reads prefs and the account through context.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflates with no parent and does not attach; the fragment manager attaches the returned
        // view.
        View contentView = inflater.inflate(R.layout.class_fragment_layout, null, false);
        v = contentView;
        activity = (MainActivity) getActivity();

        // Default store, whose name argument is null; it holds the caches ("classTrem",
        // "chaptersAndLessons", "isBanqi", "courseId", "uid"), the day key and the float-button
        // flags.
        prefs = new PrefsStore(activity, null, 0);
        isFirstIn = prefs.getBoolean("isFristIn", true);
        context = getActivity();

        // A template id of 0 selects the default theme; any other id applies the template theme to
        // the same root view.
        if (MainActivity.homeSelectCourse.getTemplateId() == 0) {
            ThemeUtils.applyDefaultTheme(activity, v);
        } else {
            ThemeUtils.applyTemplateTheme(activity, v);
        }
        initViews(v);
        // The ad request runs only when analytics are enabled and uses the selected category and
        // first course.
        if (App.enableAnalytics) {
            MainActivity.requestAdList("modalBanner", "" + App.loadSelectedCategory().homeSelectCourse.getCategoryId(), App.loadSelectedCategory().firstCourse.getId(), "1", "8", context);
        }
        return contentView;
    }

    /**
     * Binds views and listeners first, then calls restoreLocalData last, because restoring data
     * fills and toggles these views.
     */
    public final void initViews(View v) {
        // Reads the saved click count, then clears the store immediately, so a stored count
        // survives only until the next initViews.
        sharedPreferences = new PrefsStore(context, "number", 0);
        downloadClickCount = sharedPreferences.getInt("number", 0);
        numberEditor = sharedPreferences.edit();
        numberEditor.clear();
        numberEditor.commit();

        v.findViewById(R.id.continue_study_btn).setOnClickListener(this);
        v.findViewById(R.id.float_btn_close).setOnClickListener(this);
        float_view = (LinearLayout) v.findViewById(R.id.float_view);
        currentChapterTitleTv = (TextView) v.findViewById(R.id.current_study_chapter_title);
        refreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.onrefresh_srl);
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.theme_bar_title));
        refreshLayout.setOnRefreshListener(this);
        class_listview = (ListView) v.findViewById(R.id.classlist_v);
        // Keeps the tree list from taking focus.
        class_listview.setFocusable(false);


        currentChapterTitleTv = (TextView) v.findViewById(R.id.current_study_chapter_title);
        // 下载缓存功能
        cacheIcon = (ImageView) v.findViewById(R.id.download_iv);

        cacheIcon.setOnClickListener(this);


        learinged_tv = v.findViewById(R.id.learinged_tv);
        all_learing_tv = v.findViewById(R.id.all_learing_tv);

        cirCleBarView = (CirCleBarView) v.findViewById(R.id.upload_pic_count);
        exlist = ((MyExpandableList) v.findViewById(R.id.class_list_elv));
        re_title = ((RelativeLayout) v.findViewById(R.id.title_bar_rl));
        rightTv = (TextView) v.findViewById(R.id.right_tv);
        rightTv.setOnClickListener(this);
        leftTv = (TextView) v.findViewById(R.id.left_tv);
        leftTv.setOnClickListener(this);

        titleTv = v.findViewById(R.id.title_tv);
        // The title is set only when a first course exists; titles longer than 10 characters are
        // capped at a width of 11 ems.
        if (App.loadSelectedCategory().firstCourse != null) {
            if (App.loadSelectedCategory().firstCourse.getTitle().length() > 10) {
                titleTv.setMaxEms(11);
            }
            titleTv.setText(App.loadSelectedCategory().firstCourse.getTitle());
        }
        titleTv.setOnClickListener(this);
        banqiLayout = (LinearLayout) v.findViewById(R.id.banqi_ll);
        rl_network = v.findViewById(R.id.rl_network);
        v.findViewById(R.id.no_network_refresh).setOnClickListener(this);

        // Either restores the cached lessons or starts the network load, depending on user, course
        // and day.
        restoreLocalData();
    }

    /**
     * On entering multi-window mode, and only while isFirstIn is true, shows the chapter hint
     * popup below the download icon.
     */
    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        if (isInMultiWindowMode) {
            if (isFirstIn) {
                popupWindow = new ChapterPopup(context);
                popupWindow.showAsDropDown(cacheIcon, 0, 0, Gravity.RIGHT);
            }
        }
    }


    /**
     * true applies the "_one" variants of both tab backgrounds and false applies the plain
     * variants; nothing changes while the fragment is detached.
     */
    public final void updateTermTabs(boolean termOne) {
        if (termOne) {
            if (getActivity() != null) {
                rightTv.setBackground(getActivity().getResources().getDrawable(
                        R.drawable.com_shangqiban_open_one));
                leftTv.setBackground(getActivity().getResources().getDrawable(
                        R.drawable.com_shangqiban_close_one));
            }
        } else {
            if (getActivity() != null) {
                rightTv.setBackground(getActivity().getResources().getDrawable(
                        R.drawable.com_shangqiban_open));
                leftTv.setBackground(getActivity().getResources().getDrawable(
                        R.drawable.com_shangqiban_close));
            }
        }
    }

    /**
     * Cancel button of the mobile-data confirmation; it only dismisses the loading dialog, and no
     * download screen starts.
     */
    private void onCancelDownload(int which, View cancelView) {
        dismissLoading();
    }


    /**
     * 获取模块列表接口数据
     */
    public void loadChapterTerms(final String courseid) {
        // The course id comes from the caller and the market comes from App.channelName.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("courseid", courseid);
        params.put("market", App.channelName);
        // The blocking loading dialog appears only on the very first load; refreshes rely on the
        // swipe spinner.
        if (isFirstLoad) {
            showLoading(false);
            isFirstLoad = false;
        }
        VolleyHttpUtil.sendPostRequest(context, tag, App.apiBaseUrl + "/video/getKnowPointVideoModuleList", "【章节课】读取章节课模块列表", params, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            JSONObject jsonbject = new JSONObject(response);
                            int intcode = jsonbject.optInt("errcode");
                            // errcode 0 means success; any other code only stops the loading
                            // dialog and spinner.
                            if (0 == intcode) {

                                // Raw JSON is cached under "classTrem" for restoreLocalData to
                                // reuse.
                                PrefsStore.PrefsEditor edit = prefs.edit();
                                edit.putString("classTrem", jsonbject.toString());
                                edit.apply();
                                classTerm = new Gson().fromJson(jsonbject.toString(), ClassTrem.class);
                                // With exactly one module it is selected whatever its term, and
                                // its video list is requested at once.
                                if (classTerm != null && classTerm.getList().size() == 1) {
                                    /**
                                     * 初始化默认选择列表第一项
                                     */
                                    selectebBean = classTerm.getList().get(0);
                                    if (selectebBean != null) {
                                        moduleId = selectebBean.getModule();
                                    }
                                    loadVideoList();
                                } else {
                                    if (classTerm != null) {
                                        //判断上下半班数据列表视频数据相同的情况
                                        if (classTerm.getList().size() == 2) {
                                            // Two entries with the same term get distinct ones:
                                            // ["1","1"] becomes ["2","1"] and ["2","2"] becomes
                                            // ["2","1"]; equal terms other than "1" and "2" are
                                            // left as they are.
                                            if (classTerm.getList().get(0).getTerm().equals(
                                                    classTerm.getList().get(1).getTerm())) {
                                                if (classTerm.getList().get(0).getTerm().equals("1")) {
                                                    classTerm.getList().get(0).setTerm("2");
                                                } else if (classTerm.getList().get(0).getTerm().equals("2")) {
                                                    classTerm.getList().get(1).setTerm("1");
                                                }
                                            }
                                        }

                                        // Keeps the first term-"1" entry, then the first term-"2"
                                        // entry; for example [2a,1a,1b,2b] becomes [1a,2a]. If one
                                        // of the terms is missing, one entry remains, and if both
                                        // are missing the list ends up empty.
                                        if (classTerm.getList().size() > 2) {
                                            List<ClassTrem.ListBean> list = new ArrayList<>();
                                            for (ClassTrem.ListBean b : classTerm.getList()) {
                                                if (b.getTerm().equals("1")) {
                                                    list.add(b);
                                                    break;
                                                }
                                            }
                                            for (ClassTrem.ListBean b : classTerm.getList()) {
                                                if (b.getTerm().equals("2")) {
                                                    list.add(b);
                                                    break;
                                                }
                                            }
                                            classTerm.getList().clear();
                                            classTerm.getList().addAll(list);
                                        }
                                        // A pending module selects the term of the matching
                                        // module.
                                        if (pendingModule != 0) {
                                            // There is no break, so the last entry whose module
                                            // equals pendingModule sets term.
                                            for (int i = 0; i < classTerm.getList().size(); i++) {
                                                if (classTerm.getList().get(i).getModule().equals(String.valueOf(pendingModule))) {
                                                    term = classTerm.getList().get(i).getTerm();
                                                }
                                            }
                                        }
                                        // Selects the first entry with the current term, updates
                                        // the tabs, records moduleId and requests its videos; if
                                        // no entry has that term, nothing is selected and no video
                                        // list is requested here.
                                        for (int i = 0; i < classTerm.getList().size(); i++) {
                                            if (term.equals(classTerm.getList().get(i).getTerm())) {
                                                selectebBean = classTerm.getList().get(i);
                                                if ("1".equals(term)) {
                                                    updateTermTabs(true);
                                                } else {
                                                    updateTermTabs(false);
                                                }
                                                if (selectebBean != null) {
                                                    moduleId = selectebBean.getModule();
                                                }
                                                loadVideoList();
                                                break;
                                            }
                                        }
                                    }
                                }
                                // Runs after both branches: an empty module list stops the
                                // loaders, shows the empty-lessons message and hides both lists.
                                if (EmptyUtils.isEmpty2(classTerm.getList())) {
                                    dismissLoading();
                                    showMessage("暂无章节课");
                                    refreshLayout.setRefreshing(false);
                                    exlist.setVisibility(View.GONE);
                                    class_listview.setVisibility(View.GONE);
                                }
                            } else {
                                dismissLoading();
                                refreshLayout.setRefreshing(false);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            dismissLoading();
                            showContent(false);
                            refreshLayout.setRefreshing(false);
                        }
                    }
                }

                , error -> onChapterListError(error));
    }

    //加载视频列表
    public void loadVideoList() {

        // courseid is added only when a first course exists; session and uid come from the stored
        // account, and "type" is moduleId, so a module must be selected before this call.
        HashMap<String, String> params = new HashMap<String, String>();
        if (App.loadSelectedCategory().firstCourse != null) {
            params.put("courseid", App.loadSelectedCategory().firstCourse.getId());
        }
        params.put("sessionid", App.loadAccount(context).getSessionid());

        params.put("uid", App.loadAccount(context).getUid());

        params.put("type", moduleId);

        params.put("ip", NetworkUtils2.getIpAddress());
        params.put("from", "androidapp");

        // The reply goes to handleVideoList and failures go to onVideoListError.
        VolleyHttpUtil.sendPostRequest(context, tag, App.apiBaseUrl + "/video/getvideolist", "【动态视频】获取视频列表", params, response -> handleVideoList(response), error -> onVideoListError(error));
    }

    //加载视频源码
    public void loadVideoCode(final String vid) {
        // An empty vid returns before any dialog or request.
        if (TextUtils.isEmpty(vid)) {
            return;
        }

        HashMap<String, String> params = new HashMap<String, String>();

        params.put("uid", App.loadAccount(context).getUid());
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("vid", vid);// 动态id
        params.put("type", moduleId);
        if (App.loadSelectedCategory().firstCourse != null) {
            params.put("courseid", App.loadSelectedCategory().firstCourse.getId());
        }
        params.put("market", App.channelName);
        // Always requests the "ld" definition.
        params.put("definition", "ld");
        params.put("ip", NetworkUtils2.getIpAddress());
        // The loading dialog shown here is dismissed by both onVideoCodeResponse and
        // onVideoCodeError.
        showLoading(false);
        VolleyHttpUtil.sendPostRequest(context, tag, App.apiBaseUrl + "/video/getvideocode", "【动态视频】获取视频地址", params, response -> onVideoCodeResponse(vid, response), error -> onVideoCodeError(error));
    }

    private void onVideoCodeError(VolleyError error) {
        dismissLoading();
    }

    /**
     * The reply serves only as a gate: errcode 0 continues to playVideo, which makes its own
     * request for the video source; 20003 opens the login dialog; any other code, or unparsable
     * JSON, does nothing more.
     */
    private void onVideoCodeResponse(String vid, String response) {
        dismissLoading();
        try {
            JSONObject jsonbject = new JSONObject(response);
            int intcode = jsonbject.optInt("errcode");
            String strmsg = jsonbject.optString("errmsg");
            if (0 == intcode) {
                playVideo(vid);
            } else if (20003 == intcode) {
                showLoginDialog();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A failed video-list request switches to the network-error panel.
     */
    private void onVideoListError(VolleyError error) {
        dismissLoading();
        showContent(false);
    }

    /**
     * On errcode 0, updates tab visibility, may show the free-watch dialog, parses and caches the
     * lessons, then posts message 1 so handler6 renders them.
     */
    private void handleVideoList(String response) {
        dismissLoading();
        try {
            JSONObject jsonObject = new JSONObject(response);
            int code = jsonObject.optInt("errcode");
            if (code == 0) {
                int iswatch = jsonObject.optInt("isShowFreeCard"); // 1-是
                int freeWatchLength = jsonObject.optInt("freeWatchLength");

                // The term tabs appear only when there are two modules and a network is available.
                if (classTerm.getList().size() < 2) {
                    banqiLayout.setVisibility(View.GONE);
                } else {
                    if (!NetworkUtils2.isNetworkAvailable(activity)) {
                        banqiLayout.setVisibility(View.GONE);
                    } else {
                        banqiLayout.setVisibility(View.VISIBLE);
                    }
                }

                // isShowFreeCard == 1 opens the time-limit dialog with freeWatchLength converted
                // by AppUtils.toMinutes; this is skipped while detached.
                if (iswatch == 1) {
                    if (getActivity() != null) {
                        String remainWatchLength = AppUtils.toMinutes(freeWatchLength);
                        new TimeLimitDialog(getActivity(), remainWatchLength).show();
                    }
                }

                // These keys are the ones restoreLocalData checks: "uid" and "courseId" must match
                // the current user and course before "chaptersAndLessons" and "isBanqi" are
                // reused.
                chaptersAndLessons = new Gson().fromJson(jsonObject.toString(), ChaptersAndLessons.class);
                PrefsStore.PrefsEditor edit = prefs.edit();
                edit.putString("chaptersAndLessons", jsonObject.toString());
                edit.putString("isBanqi", term);
                if (App.loadSelectedCategory().firstCourse != null) {
                    edit.putString("courseId", App.loadSelectedCategory().firstCourse.getId());
                }
                edit.putString("uid", App.loadAccount(context).getUid());
                edit.apply();
                // Rendering is deferred to handler6 rather than done inline.
                handler6.sendEmptyMessage(1);
            } else {
                // A non-zero errcode only stops the spinner and keeps the previous lessons on
                // screen.
                refreshLayout.setRefreshing(false);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Failure of the module-list request: stops the loaders and shows the error panel.
     */
    private void onChapterListError(VolleyError error) {
        dismissLoading();
        showContent(false);
        refreshLayout.setRefreshing(false);
    }

    /**
     * true hides the error panel, shows the list and restores the float button; false hides the
     * list and the float bar, shows the error panel and a toast, and calls showNetworkError only
     * while isFirstLoad is still true.
     */
    public final void showContent(boolean result) {
        if (result) {
            rl_network.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.VISIBLE);
            restoreFloatButton();
        } else {
            if (isFirstLoad) {
                showNetworkError();
            }
            float_view.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.GONE);
            rl_network.setVisibility(View.VISIBLE);

            showToast(R.string.network_error);
        }
    }


    /**
     * Grade-2 lesson click, indexed as group, chapter and lesson. Bought lessons play at once;
     * free ("1") ones first pass loadVideoCode; isfree "2" shows the question-bank dialog; any
     * other value does nothing.
     */
    @Override
    public void onChildItemClick(int groupPosition,
                                 int chapterPosition, int lessonPosition) {
        ChaptersAndLessons.ListBean.OnelistBean.TwolistBean c = chaptersAndLessons
                .getList().get(groupPosition)
                .getOnelist().get(chapterPosition)
                .getTwolist().get(lessonPosition);
        if ("1".equals(c.getIsbuy())) {
            playVideo(c.getVid());
        } else {
            if ("1".equals(c.getIsfree())) {
                loadVideoCode(c.getVid());
            } else if ("2".equals(c.getIsfree())) {
                showProblemDialog();
            }
        }
    }


    /**
     * Returns without a request when there is no first course; otherwise it asks for the module's
     * video source and opens the matching player.
     */
    public final void playVideo(final String kpid) {
        if (App.loadSelectedCategory().firstCourse == null) {
            return;
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("module", moduleId);//模块ID
        params.put("courseid", App.loadSelectedCategory().firstCourse.getId());
        VolleyHttpUtil.sendPostRequest(context, tag, App.apiBaseUrl + "/video/getModuleVideoSource", "【班级】根据模块ID获取视频模块视频源", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // If the JSON cannot be parsed or videosource is not 1 or 3, clazz stays null, and
                // no Intent is built.
                Class clazz = null;

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int videosource = jsonObject.optInt("videosource");
                    if (videosource == 1) {
                        clazz = ViewVideoAct.class;
                    } else if (videosource == 3) {
                        clazz = BJYViewVideoAct.class;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // A missing or unknown source shows the unknown-error message.
                if (clazz == null) {
                    showMessage(getString(R.string.unknown_error));
                    return;
                }

                // The player receives the whole lesson tree as JSON, plus the clicked vid as
                // "kpid" and the module id.
                Intent intent = new Intent(context, clazz);
                intent.putExtra("chaptersAndLessons", new Gson().toJson(chaptersAndLessons));
                intent.putExtra("kpid", kpid);
                intent.putExtra("module", moduleId);
                intent.putExtra("title", "章节课");
                intent.putExtra("isUnit", true);
                if (App.loadSelectedCategory().firstCourse != null) {
                    intent.putExtra("courseId", App.loadSelectedCategory().firstCourse.getId());
                }
                context.startActivity(intent);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure shows the same unknown-error message.
                showMessage(getString(R.string.unknown_error));
            }
        });
    }

    /**
     * 加载登陆框
     */
    public void showLoginDialog() {
        // The dialog cannot be cancelled by back or outside touch, so only its two buttons close
        // it.
        final Dialog dialog = new Dialog(context, R.style.dialog_style);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        View view = LayoutInflater.from(context).inflate(
                R.layout.com_brush_login_popw, null);

        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);// 设置弹出位置

        // Android requires window features to be requested before content is set, so this comes
        // before setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        //设置dialog背景
        window.getDecorView().setBackgroundColor(Color.TRANSPARENT);
        window.getDecorView().setPadding(0, 0, 0, 0);//消除边距

        window.getAttributes();

        Display display = activity.getWindowManager().getDefaultDisplay();

        WindowManager.LayoutParams p = window.getAttributes(); // 获取对话框当前的参数值

        // The dialog window is sized to the full display dimensions.
        p.height = display.getHeight();     //高度设置为屏幕
        p.width = display.getWidth();    //宽度设置为屏幕

        window.setAttributes(p);     //设置生效
        view.findViewById(R.id.popw_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View clickedView) {

                // Starts the login mode chooser, then closes the dialog.
                startActivity(new Intent(context, ChooseLoginModeActivity.class));
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.close_iv).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View clickedView) {
                dialog.dismiss();
            }
        });

        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * 加载题库的绿框提示信息
     */
    public void showProblemDialog() {
        // Built the same way as showLoginDialog, but both of its buttons only dismiss it.
        final Dialog dialog = new Dialog(context, R.style.dialog_style);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        View view = LayoutInflater.from(context).inflate(
                R.layout.com_brush_problem_popw, null);

        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);// 设置弹出位置

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        //设置dialog背景
        window.getDecorView().setBackgroundColor(Color.TRANSPARENT);
        window.getDecorView().setPadding(0, 0, 0, 0);//消除边距

        window.getAttributes();

        Display display = activity.getWindowManager().getDefaultDisplay();

        WindowManager.LayoutParams p = window.getAttributes(); // 获取对话框当前的参数值

        p.height = display.getHeight();     //高度设置为屏幕
        p.width = display.getWidth();    //宽度设置为屏幕

        window.setAttributes(p);     //设置生效
        view.findViewById(R.id.popw_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View clickedView) {


                dialog.dismiss();
            }
        });
        view.findViewById(R.id.close_iv).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View clickedView) {
                dialog.dismiss();
            }
        });

        dialog.setContentView(view);
        dialog.show();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.download_iv:
                // No active network info means no network, so a toast is shown and nothing opens.
                NetworkInfo info = NetworkUtils2.getNetworkInfo(context);
                if (info == null) {
                    showToast(R.string.network_error);
                    break;
                }
                // Without any modules there is nothing to download.
                if (EmptyUtils.isEmpty2(classTerm.getList())) {
                    showMessage("暂无章节课");
                    break;
                }

                // On a non-WiFi network, only the click that brings downloadClickCount to 1 asks
                // for confirmation and stores the count; see the field comment for how the count
                // resets.
                if (info.getType() != ConnectivityManager.TYPE_WIFI) {
                    downloadClickCount++;
                    if (downloadClickCount == 1) {
                        numberEditor = sharedPreferences.edit();
                        numberEditor.putInt("number", downloadClickCount);
                        numberEditor.commit();
                        // Confirming opens the download screen with the lesson tree, the selected
                        // course and the selected module as JSON; cancelling goes to
                        // onCancelDownload.
                        activity.showTwoButtonAlert("", ("使用2G/3G/4G网络下载内容\n会消耗较多流量，确定要下载么？"), "确定",
                                new BaseDialog.ButtonCallback() {

                                    @Override
                                    public void onButtonClick(int which, View v) {

                                        Intent intent = new Intent(
                                                context,
                                                ChapterClassDowloadActivity.class);
                                        intent.putExtra(
                                                "chaptersAndLessons",
                                                new Gson().toJson(chaptersAndLessons));
                                        intent.putExtra("course",
                                                new Gson()
                                                        .toJson(MainActivity.selectedCourseBean));
                                        intent.putExtra(
                                                "classTrembean",
                                                new Gson()
                                                        .toJson(selectebBean));
                                        context.startActivity(intent);
                                    }
                                }, "取消", (which, cancelView) -> onCancelDownload(which, cancelView));

                    } else {
                        // Later mobile-network clicks skip the confirmation and open the same
                        // screen with the same extras.
                        Intent intent = new Intent(context,
                                ChapterClassDowloadActivity.class);
                        intent.putExtra("chaptersAndLessons",
                                new Gson().toJson(chaptersAndLessons));
                        intent.putExtra("course",
                                new Gson().toJson(MainActivity.selectedCourseBean));
                        intent.putExtra("classTrembean",
                                new Gson().toJson(selectebBean));
                        context.startActivity(intent);
                    }
                } else {
                    // On WiFi the download screen opens directly.
                    Intent intent = new Intent(context,
                            ChapterClassDowloadActivity.class);
                    intent.putExtra("chaptersAndLessons",
                            new Gson().toJson(chaptersAndLessons));
                    intent.putExtra("course",
                            new Gson().toJson(MainActivity.selectedCourseBean));
                    intent.putExtra("classTrembean",
                            new Gson().toJson(selectebBean));
                    context.startActivity(intent);
                }

                break;

            case R.id.title_tv://创建待选课PopupWindow
                showTermPopup();
                break;
            // There is no break, so every entry whose term is "1" is selected in turn and each
            // issues its own loadVideoList; the last one stays in selectebBean.
            case R.id.left_tv:
                term = "1";
                updateTermTabs(true);
                for (int i = 0; i < classTerm.getList().size(); i++) {
                    if (term.equals(classTerm.getList().get(i).getTerm())) {
                        selectebBean = classTerm.getList().get(i);
                        if (selectebBean != null) {
                            moduleId = selectebBean.getModule();
                        }
                        loadVideoList();
                    }
                }
                break;
            case R.id.right_tv:
                // Mirror of the left tab for term "2".
                term = "2";
                updateTermTabs(false);
                for (int i = 0; i < classTerm.getList().size(); i++) {
                    if (term.equals(classTerm.getList().get(i).getTerm())) {
                        selectebBean = classTerm.getList().get(i);
                        if (selectebBean != null) {
                            moduleId = selectebBean.getModule();
                        }
                        loadVideoList();
                    }
                }
                break;
            // Retrying from the error panel repeats the cache-or-network decision.
            case R.id.no_network_refresh:
                restoreLocalData();
                break;
            case R.id.continue_study_btn://悬浮按钮继续播放当前章节
                // Plays the vid restored by restoreFloatButton, but only when a network is
                // available.
                if (NetworkUtils2.isNetworkAvailable(context)) {
                    playVideo(currentVid);
                } else {
                    showToast(R.string.network_error);
                }
                break;
            case R.id.float_btn_close://悬浮按钮关闭
                // Storing false makes restoreFloatButton skip its work while the key stays false,
                // so the bar stays hidden.
                PrefsStore.PrefsEditor edit = prefs.edit();
                edit.putBoolean("float_btn_chapter_close", false);
                edit.apply();
                float_view.setVisibility(View.GONE);
                break;

            default:
                break;
        }
    }


    /**
     * Flips the title arrow up while the course menu is open; the dismiss listener flips it back
     * down.
     */
    public final void showTermPopup() {
        CourseDropMenu popuWindow = new CourseDropMenu(activity, MainActivity.homeSelectCourse, titleTv.getText().toString(), term_tag);
        popuWindow.showAsDropDown(re_title);
        setTitleArrow(true);
        popuWindow.setOnDismissListener(() -> onTermPopupDismiss());
    }

    private void onTermPopupDismiss() {
        setTitleArrow(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume picks the content panel or the error panel from the current network state.
        showContent(NetworkUtils2.isNetworkAvailable(context));

        // After a successful payment the lessons reload once, and the flag is reset so later
        // resumes do not reload again.
        if (SelectServicesActivity.paySuccess) {
            onRefresh();
            SelectServicesActivity.paySuccess = false;
        }

        updateDownloadIcon();
    }

    /**
     * Any pending PDF or video download task switches the icon to the badge image.
     */
    public final void updateDownloadIcon() {
        if (PdfDownloadManager.getInstance().getTasks().size() > 0 || VideoDownloadManager.getInstance().getTasks().size() > 0) {
            cacheIcon.setImageResource(R.mipmap.have_paopao);
        } else
            cacheIcon.setImageResource(R.mipmap.class_download);
    }

    /**
     * Like restoreLocalData, this loads nothing when firstCourse is null; the spinner is stopped.
     */
    @Override
    public void onRefresh() {
        // Clearing isFirstLoad means no loading dialog appears (the swipe spinner shows instead)
        // and showContent(false) skips showNetworkError.
        isFirstLoad = false;
        if (App.loadSelectedCategory().firstCourse == null) {
            refreshLayout.setRefreshing(false);
            return;
        }
        loadChapterTerms(App.loadSelectedCategory().firstCourse.getId());
    }


    /**
     * Collapses every group other than the one just expanded, so the list behaves as an accordion.
     */
    @Override
    public void onGroupExpand(int groupPosition) {
        for (int i = 0; i < chaptersAndLessons.getList().size(); i++) {
            if (i != groupPosition) {
                exlist.collapseGroup(i);
            }
        }
    }

    public final void restoreLocalData() {

        // A non-zero App.loginCount becomes pendingModule and is reset, so it is consumed once.
        if (App.loginCount != 0) {
            pendingModule = App.loginCount;
            App.loginCount = 0;
        }

        if (App.loadSelectedCategory().firstCourse != null) {
            // The cache is reused only when the stored uid and courseId match the current ones;
            // when nothing is stored, the default "1" is compared instead.
            if (App.loadAccount(context).getUid().equals(prefs.getString("uid", "1"))) {
                if (App.loadSelectedCategory().firstCourse.getId().equals(prefs.getString("courseId", "1"))) {
                    // The cached module list and term are restored before the day check, so the
                    // tabs reflect the last session even when the data is reloaded afterwards.
                    classTerm = new Gson().fromJson(prefs.getString("classTrem", "1"), ClassTrem.class);

                    term = prefs.getString("isBanqi", "1");
                    if (term.equals("1")) {
                        updateTermTabs(true);
                    } else {
                        updateTermTabs(false);
                    }
                    // isTodayChecked is evaluated first and records today's key, so the first open
                    // of a course on a given day falls through to loadChapterTerms and later opens
                    // that day use the cache.
                    if (isTodayChecked() && classTerm.getList() != null && classTerm.getList().size() > 0) {

                        if (classTerm.getList().size() < 2) {
                            banqiLayout.setVisibility(View.GONE);
                        } else {
                            if (!NetworkUtils2.isNetworkAvailable(activity)) {
                                banqiLayout.setVisibility(View.GONE);
                            } else {
                                banqiLayout.setVisibility(View.VISIBLE);
                            }

                        }

                        // Same term repair and trimming as in loadChapterTerms, applied to the
                        // cached list.
                        if (classTerm.getList().size() == 2) {
                            if (classTerm.getList().get(0).getTerm().equals(
                                    classTerm.getList().get(1).getTerm())) {
                                if (classTerm.getList().get(0).getTerm().equals("1")) {
                                    classTerm.getList().get(0).setTerm("2");
                                } else if (classTerm.getList().get(0).getTerm().equals("2")) {
                                    classTerm.getList().get(1).setTerm("1");
                                }
                            }
                        }

                        if (classTerm.getList().size() > 2) {
                            List<ClassTrem.ListBean> list = new ArrayList<>();
                            for (ClassTrem.ListBean b : classTerm.getList()) {
                                if (b.getTerm().equals("1")) {
                                    list.add(b);
                                    break;
                                }
                            }
                            for (ClassTrem.ListBean b : classTerm.getList()) {
                                if (b.getTerm().equals("2")) {
                                    list.add(b);
                                    break;
                                }
                            }
                            classTerm.getList().clear();
                            classTerm.getList().addAll(list);
                        }
                        // With a pending module, entries whose module matches are selected;
                        // otherwise entries whose term matches are selected. Each match requests
                        // its video list. updateTermTabs gets true when the selection is the
                        // second entry's module.
                        for (int i = 0; i < classTerm.getList().size(); i++) {
                            if (pendingModule != 0) {
                                if (classTerm.getList().get(i).getModule().equals(String.valueOf(pendingModule))) {
                                    selectebBean = classTerm.getList().get(i);
                                    if (selectebBean != null) {
                                        moduleId = selectebBean.getModule();
                                        if (classTerm.getList().size() > 1)
                                            updateTermTabs(selectebBean.getModule().equals(classTerm.getList().get(1).getModule()));
                                    }

                                    loadVideoList();
                                }
                            } else {
                                if (term.equals(classTerm.getList().get(i).getTerm())) {
                                    selectebBean = classTerm.getList().get(i);
                                    if (selectebBean != null) {
                                        moduleId = selectebBean.getModule();
                                        if (classTerm.getList().size() > 1)
                                            updateTermTabs(selectebBean.getModule().equals(classTerm.getList().get(1).getModule()));
                                    }
                                    loadVideoList();
                                }
                            }

                        }

                        // selectebBean may still hold a bean from an earlier selection; moduleId
                        // and the tabs are then taken from it. If it is null and there is exactly
                        // one module, that module is selected and its videos are requested.
                        if (selectebBean != null) {
                            moduleId = selectebBean.getModule();
                            if (classTerm.getList().size() > 1)
                                updateTermTabs(selectebBean.getModule().equals(classTerm.getList().get(1).getModule()));
                        } else {
                            if (classTerm.getList().size() == 1) {
                                term = classTerm.getList().get(0).getTerm();
                                selectebBean = classTerm.getList().get(0);
                                moduleId = selectebBean.getModule();
                                loadVideoList();
                            }
                        }

                        // The cached lessons render at once; a video list requested above replaces
                        // them when handleVideoList returns.
                        chaptersAndLessons = new Gson().fromJson(prefs.getString("chaptersAndLessons", "1"), ChaptersAndLessons.class);
                        renderLessons(chaptersAndLessons);
                    } else {
                        // A stale day or an empty cached list reloads from the network.
                        loadChapterTerms(App.loadSelectedCategory().firstCourse.getId());
                    }
                } else {
                    loadChapterTerms(App.loadSelectedCategory().firstCourse.getId());
                }
            } else {
                loadChapterTerms(App.loadSelectedCategory().firstCourse.getId());
            }
        }
    }

    /**
     * Runs only while "float_btn_chapter_close" is true (its default) and a first course exists.
     */
    public final void restoreFloatButton() {
        if (prefs.getBoolean("float_btn_chapter_close", true)) {
            if (App.loadSelectedCategory().firstCourse == null) {
                return;
            }
            // Both keys join uid, course id and term with no separator between the last two; for
            // uid 42, course 7 and term "1" they are "float_btn_chapter_42_71_title" and
            // "float_btn_chapter_42_71".
            float_btn_title = prefs.getString("float_btn_chapter_" + App.loadAccount(context).getUid() + "_" + App.loadSelectedCategory().firstCourse.getId() + prefs.getString("isBanqi", "1") + "_title", "");
            currentVid = prefs.getString("float_btn_chapter_" + App.loadAccount(context).getUid() + "_" + App.loadSelectedCategory().firstCourse.getId() + prefs.getString("isBanqi", "1"), "");
            // The bar appears only when both the title and the vid are non-empty.
            if (TextUtils.isEmpty(float_btn_title) || TextUtils.isEmpty(currentVid)) {
                float_view.setVisibility(View.GONE);
            } else {
                currentChapterTitleTv.setText(float_btn_title);
                float_view.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Expects a non-null firstCourse; callers check it first. Returns true only when the stored
     * key equals today's "year:month:day:courseId"; otherwise it stores today's key and returns
     * false. Calendar.MONTH is zero-based, so March gives 2.
     */
    public final boolean isTodayChecked() {

        Calendar c = Calendar.getInstance();
        int mYear = c.get(Calendar.YEAR); // 获取当前年份
        int mMonth = c.get(Calendar.MONTH);// 获取当前月份
        int mDay = c.get(Calendar.DAY_OF_MONTH);// 获取当前月份的日期号码

        String dateTime = prefs.getString("toDayTime", "1");
        String classForDay = mYear + ":" + mMonth + ":" + mDay + ":" + App.loadSelectedCategory().firstCourse.getId();
        if (dateTime != null) {
            if (!dateTime.equals(classForDay)) {
                PrefsStore.PrefsEditor edit = prefs.edit();
                edit.putString("toDayTime", classForDay);
                edit.apply();
                return false;
            } else {
                return true;
            }
        } else {
            PrefsStore.PrefsEditor edit = prefs.edit();
            edit.putString("toDayTime", classForDay);
            edit.apply();
            return false;
        }
    }


    /**
     * true shows the pull-up arrow while the menu is open, and false the pull-down arrow; the
     * bounds must be set because setCompoundDrawables uses them as they are.
     */
    public void setTitleArrow(boolean state) {
        Drawable drawable;

        if (state) {
            drawable = getResources().getDrawable(R.mipmap.tab_icon_pullup);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            titleTv.setCompoundDrawables(null, null, drawable, null);//画在右边
        } else {
            drawable = getResources().getDrawable(R.mipmap.tab_icon_pulldown);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            titleTv.setCompoundDrawables(null, null, drawable, null);//画在右边
        }
    }

    //重置数据
    public final void buildTreePoints() {
        // Node IDs start at 1001 and increase in visiting order. For example, the first part is
        // 1001 and its first chapter 1002, whose lessons are 1003 and 1004; the next chapter is
        // 1005, still with parent 1001. Roots have parent "0", and the levels are "0", "1" and
        // "2".
        treePoint.clear();
        treePointStore = new PrefsStore(context, "parentPoint", 0);
        numberEditor = prefs.edit();
        int parentId = 0;
        int parentId1 = 0;
        int m = 1000;
        for (int i = 0; i < chaptersAndLessons.getList().size(); i++) {
            m++;
            treePoint.add(new TreePoint(m + "", chaptersAndLessons.getList().get(i).getOne(), 0 + "", "0", i, chaptersAndLessons.getList().get(i), null, true));
            for (int j = 0; j < chaptersAndLessons.getList().get(i).getOnelist().size(); j++) {
                // parentId is captured before m advances, so it equals the current part's ID;
                // parentId1 likewise equals the current chapter's ID.
                if (j == 0) {
                    parentId = m;
                }
                m++;
                treePoint.add(new TreePoint(m + "", chaptersAndLessons.getList().get(i).getOnelist().get(j).getTwo(), parentId + "", "1", j, null, null, true));
                for (int k = 0; k < chaptersAndLessons.getList().get(i).getOnelist().get(j).getTwolist().size(); k++) {
                    if (k == 0) {
                        parentId1 = m;
                    }
                    m++;
                    treePoint.add(new TreePoint(m + "", chaptersAndLessons.getList().get(i).getOnelist().get(j).getTwolist().get(k).getTitle(), parentId1 + "", "2", k, null, chaptersAndLessons.getList().get(i).getOnelist().get(j).getTwolist().get(k), true));
                }
            }
        }
        // The final order comes from the comparator alone: each node's display order is its loop
        // index, so siblings never tie.
        Collections.shuffle(treePoint);
        sortTreePoints();
    }


    /**
     * 按层级排序树节点，并恢复上次展开的节点
     */
    public void sortTreePoints() {
        // The map must be filled before sorting, because the comparator looks up levels and
        // parents through it.
        for (TreePoint treePoint : treePoint) {
            treePointMaps.put(treePoint.getID(), treePoint);
        }
        Collections.sort(treePoint, new Comparator<TreePoint>() {
            @Override
            public int compare(TreePoint o1, TreePoint o2) {
                // Yields a depth-first order: a parent comes before its children, siblings follow
                // display order, and nodes under different parents are ordered by their ancestors.
                // For example, lesson 1003 against chapter 1005 compares parent 1002 with 1005;
                // both are level 1 under 1001 with orders 0 and 1, so the lesson comes first.
                if (TreeUtils.getLevel(o1, treePointMaps) == TreeUtils.getLevel(o2, treePointMaps)) {  // 同级比较
                    if (o1.getPARENTID().equals(o2.getPARENTID())) { //同一父级
                        return o1.getDISPLAY_ORDER() <= o2.getDISPLAY_ORDER() ? -1 : 1;
                    } else {  //不同父级
                        return compare(TreeUtils.findById(o1.getPARENTID(), treePointMaps),
                                TreeUtils.findById(o2.getPARENTID(), treePointMaps));
                    }
                } else if (TreeUtils.getLevel(o1, treePointMaps) > TreeUtils.getLevel(o2, treePointMaps)) {   //不同级且o1 深度比o2 深
                    if (o1.getPARENTID().equals(o2.getID())) {
                        return 1;
                    } else {
                        return compare(TreeUtils.findById(o1.getPARENTID(), treePointMaps), o2);  //递归比较直到在同级为止，进行比较排序
                    }
                } else { //不同级且o2深度比o1深
                    if (o2.getPARENTID().equals(o1.getID())) {
                        return -1;
                    } else {
                        return compare(o1, TreeUtils.findById(o2.getPARENTID(), treePointMaps));  //递归比较
                    }
                }
            }

        });
        // IDs are regenerated the same way each time, so the stored parentPoint IDs pick out the
        // same positions; they are applied only when the stored course matches the current one.
        for (int i = 0; i < treePoint.size(); i++) {
            if (App.loadSelectedCategory().firstCourse != null) {
                if (App.loadSelectedCategory().firstCourse.getId().equals(treePointStore.getString("courseId", "1"))) {
                    if (treePoint.get(i).getID().equals(treePointStore.getString("parentPoint", "-1"))) {
                        treePoint.get(i).setExpand(true);
                    }
                    if (treePoint.get(i).getID().equals(treePointStore.getString("parentPoint1", "-1"))) {
                        treePoint.get(i).setExpand(true);
                    }
                }
            }
        }
        // When called from renderLessons the adapter already exists, so the new order is
        // displayed.
        if (treeAdapter != null) {
            treeAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Passes the clicked row position to the tree adapter, which handles expanding and playing.
     */
    private void onTreeItemClick(AdapterView<?> parent, View view, int position, long id) {
        treeAdapter.onItemClick(position);
    }

    // 秒数转为“x时y分”
    public final String formatTime(int seconds) {
        // The remaining seconds are dropped: 3725 gives 1 hour and (3725 - 3600) / 60 = 1 minute,
        // so "1时1分".
        int hours = seconds / 3600;
        return hours + "时" + (seconds - hours * 3600) / 60 + "分";
    }

    public final void renderLessons(ChaptersAndLessons chaptersAndLessons) {
        // A null lesson object, for example from an empty cache, leaves the screen unchanged.
        if (null == chaptersAndLessons) {
            return;
        }
        showContent(NetworkUtils2.isNetworkAvailable(context));
        exlist.setVisibility(View.VISIBLE);
        class_listview.setVisibility(View.VISIBLE);

        // Missing time strings count as 0.
        int totalTimeLength = Integer.valueOf(chaptersAndLessons.getTotalWatchTimeLength() == null ? "0" : chaptersAndLessons.getTotalWatchTimeLength());
        learinged_tv.setText(formatTime(totalTimeLength));

        int allTimeLengh = Integer.valueOf(chaptersAndLessons.getTotalTimeLength() == null ? "0" : chaptersAndLessons.getTotalTimeLength());
        all_learing_tv.setText(formatTime(allTimeLengh));


        float f1 = Float.valueOf(chaptersAndLessons.getTotalWatchTimeLength() == null ? "0" : chaptersAndLessons.getTotalWatchTimeLength());
        float f2 = Float.valueOf(chaptersAndLessons.getTotalTimeLength() == null ? "0" : chaptersAndLessons.getTotalTimeLength());
        // The percentage is truncated; 1800 watched of 3600 gives 50, and when both are 0 the NaN
        // ratio casts to 0.
        float f = f1 / f2;

        int x = (int) (f * 100);
        cirCleBarView.setProgress(x);

        // Grade "2" uses the nested adapter with this fragment as click listener; any other grade
        // builds the tree, and only when a first course exists.
        if (chaptersAndLessons.getGrade() != null && "2".equals(chaptersAndLessons.getGrade())) {
            exlist.setOnGroupExpandListener(this);
            expandableAdapter = new ChapterListAdapter2(context, chaptersAndLessons, activity, moduleId);
            expandableAdapter.setListener(this);
            exlist.setAdapter(expandableAdapter);
        } else {
            if (App.loadSelectedCategory().firstCourse != null) {
                // The adapter is created before buildTreePoints, so the sortTreePoints call at the
                // end of building can refresh it.
                treeAdapter = new ChapterTreeAdapter(moduleId, activity, treePoint, treePointMaps, App.loadSelectedCategory().firstCourse.getId(), chaptersAndLessons, treePointStore);
                buildTreePoints();
                class_listview.setOnItemClickListener((parent, view, position, id) -> onTreeItemClick(parent, view, position, id));
                class_listview.setAdapter(treeAdapter);
            }
        }

    }

    @Override
    public void onNestedItemClick(int parentIndex, int childIndex) {
        // Two-level click for grade "2" chapters, with the same bought and free rules as
        // onChildItemClick. Any other isfree value opens the product details for the lesson set's
        // member id.
        ChaptersAndLessons.ListBean.OnelistBean c = chaptersAndLessons.getList().get(parentIndex).getOnelist().get(childIndex);
        if ("1".equals(c.getIsbuy())) {
            playVideo(c.getVid());
        } else {
            if ("1".equals(c.getIsfree())) {
                loadVideoCode(c.getVid());
            } else if ("2".equals(c.getIsfree())) {
                showProblemDialog();
            } else {
                Intent intent = new Intent(context, CommodityDetailsActivity.class);
                intent.putExtra("id", chaptersAndLessons.getMemberSysId());
                startActivityForResult(intent, 0);
            }
        }
    }

    @Override
    public void onDestroy() {
        // commit writes synchronously, so the flag is saved before the fragment goes away.
        super.onDestroy();
        PrefsStore.PrefsEditor edit = prefs.edit();
        edit.putBoolean("isFristIn", false);
        edit.commit();
    }
}
