/*
 * Shows one course's chapter lessons. It fetches the course's modules (terms) and picks one, then
 * fetches that module's chapter list. The list is rendered either as an expandable chapter list or
 * as a flattened, sorted tree, and a tapped lesson opens the matching video player. On start,
 * onCreate calls initViews, which calls loadCachedChapters; for the same user and course this
 * shows cached data at once, then onResume runs onRefresh → loadChapterTree → loadVideoList →
 * handleVideoList → handler → showChapters. The prefs store opened in onCreate holds the raw
 * module JSON, the last chapter JSON, the chosen term, the course and user the cache belongs to,
 * and the continue-study entries. The fields term, module, selectedBean and the static classTrem
 * are shared state that every loader and tab click overwrites, so they must be set before
 * loadVideoList or openVideo runs.
 */
package com.prisavan.activities;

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
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.talnono.R;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.baijiayun.activity.BJYViewVideoAct;
import com.prisavan.bean.ChaptersAndLessons;
import com.prisavan.bean.ClassTrem;
import com.prisavan.bean.HomeSelectCourse;
import com.prisavan.bean.TreePoint;
import com.prisavan.fragments.ClassFragment;
import com.prisavan.loginandregister.ChooseLoginModeActivity;
import com.prisavan.offline.activity.ChapterClassDowloadActivity;
import com.prisavan.view.CirCleBarView;
import com.prisavan.view.MyExpandableList;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.EmptyUtils;
import app.util.NetworkUtils2;
import app.util.PrefsStore;
import app.util.VolleyHttpUtil;

import app.ui.BaseDialog;
import app.ui.CourseDropMenu;

import app.adapter.ChapterListAdapter2;
import app.adapter.ChapterTreeAdapter;

import app.util.TreeUtils;

import download.PdfDownloadManager;
import download.VideoDownloadManager;

/**
 * <p>
 * 课程班级课次班级Activity
 *
 */

public class ChapterLessonActivity extends BaseApiActivity implements ExpandableListView.OnGroupExpandListener, ChapterListAdapter2.ChapterSelectListener, SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    /**
     * Last parsed chapter response, restored from the cache in loadCachedChapters or set by
     * handleVideoList; the click handlers, onGroupExpand, buildTreePoints and the download and
     * video intents all index into it.
     */
    public ChaptersAndLessons chaptersAndLessons;
    public Context context2;
    /**
     * Used only when the response grade is "2"; for any other grade the chapters appear as a tree
     * in lessonList instead.
     */
    public MyExpandableList chapterList;
    public CirCleBarView progressBar2;
    public TextView learnedTimeView;
    public TextView totalTimeView;
    public ImageView downloadIcon;
    public ListView lessonList;

    /**
     * Module entry for the chosen term; its module string is copied into module, and it is
     * serialized as classTrembean into the download intent.
     */
    public ClassTrem.ListBean selectedBean;
    public ChapterListAdapter2 chapterAdapter;
    public ChapterTreeAdapter lessonAdapter;
    /**
     * Flattened chapter, section and lesson nodes built by buildTreePoints and ordered by
     * sortTreePoints; the same list instance is given to ChapterTreeAdapter, so it is cleared and
     * refilled in place rather than replaced.
     */
    public List<TreePoint> treePoints = new ArrayList<>();
    /**
     * Maps a tree point's ID to the point; filled in sortTreePoints and used by the comparator to
     * look up parents and depths.
     */
    public HashMap<String, TreePoint> treePointMap = new HashMap<>();

    /**
     * 顶部切换
     **/
    public RelativeLayout titleBar;
    public TextView leftTab;
    public TextView rightTab;
    public LinearLayout banqiLayout;

    public TextView titleTV;
    public ImageView backIv;
    public LinearLayout floatView;
    public TextView currentChapterTitle;
    public RelativeLayout networkLayout;
    public PrefsStore prefs;
    public SwipeRefreshLayout refreshLayout;

    /**
     * Static, so the parsed module list outlives this instance; loadChapterTree and
     * loadCachedChapters replace it, while handleVideoList and the term tab clicks read its list.
     */
    public static ClassTrem classTrem = new ClassTrem();
    /**
     * Read from the isFristIn preference in onCreate; onDestroy stores false, so it is true only
     * until this screen has been destroyed once. It only controls whether the multi-window popup
     * appears.
     */
    public static boolean isFirstIn = false;
    /**
     * Chosen term, "1" or "2": the left tab sets "1", the right tab "2". It is saved as isBanqi
     * with each chapter response, which makes the cache and the continue-study keys per term.
     */
    public String term = "1";
    /**
     * Lesson ID loaded by updateFloatView and passed to openVideo by the continue button.
     */
    public String continueKpid;
    /**
     * Module ID of selectedBean; sent as the type parameter of the list and video code requests
     * and as module to the video source request.
     */
    public String module;
    public String floatTitle;
    /**
     * Page size handed to CourseDropMenu.
     */
    public int pageSize = 10;
    public PrefsStore numberPrefs;
    public PrefsStore.PrefsEditor prefsEditor;

    // 点击下载的次数
    public int downloadClickCount = 0;
    /**
     * Module requested from outside through App.loginCount; while non-zero it decides which module
     * is selected, ahead of term.
     */
    public int moduleId = 0;
    public String categoryId;
    public String courseId;
    public PrefsStore pointPrefs;
    public ClassFragment.ChapterPopup classPopup;
    /**
     * While true, loadChapterTree shows the loading dialog and updateNetworkView shows the network
     * error; onRefresh and loadChapterTree both clear it, so only the very first load shows them.
     */
    public boolean firstLoad = true;
    public HomeSelectCourse.CourseListBean courseBean;


    /**
     * Created while the activity is constructed, so messages are handled on the main thread;
     * message 1, posted by handleVideoList, renders the chapters and stops the refresh spinner.
     */
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                showChapters(chaptersAndLessons);
                refreshLayout.setRefreshing(false);
            }
            super.handleMessage(msg);
        }


    };

    /**
     * Sets up layout and theme, reads the course extras, then runs initViews; the extras must be
     * read first because initViews ends in loadCachedChapters, which compares courseId with the
     * cache.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.class_fragment_layout);
        backIv = (ImageView) findViewById(R.id.gobcak_iv);
        // The back arrow shows only when the runtime class is exactly this one; a subclass has
        // another simple name and hides it.
        if (ChapterLessonActivity.this.getClass().getSimpleName().equals("ChapterLessonActivity")) {
            backIv.setVisibility(View.VISIBLE);
        }else {
            backIv.setVisibility(View.GONE);
        }
        context2 = this;
        prefs = new PrefsStore(context2, null, Context.MODE_PRIVATE);
        isFirstIn = prefs.getBoolean("isFristIn", true);
        // Template 0 uses the white title shapes and shows the split line; any other template ID
        // uses the themed shapes and hides it.
        if (MainActivity.homeSelectCourse.getTemplateId() == 0) {
            findViewById(R.id.main_view_background).setBackground(getResources().getDrawable(R.drawable.shape_white_theme_bar_title));
            findViewById(R.id.title_bar_rl).setBackground(getResources().getDrawable(R.drawable.shape_white_theme_bar_title));
            findViewById(R.id.state_bar_split_line).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.main_view_background).setBackground(getResources().getDrawable(R.drawable.shape_theme_bar_title));
            findViewById(R.id.title_bar_rl).setBackground(getResources().getDrawable(R.drawable.shape_theme_bar_title));
            findViewById(R.id.state_bar_split_line).setVisibility(View.GONE);
        }
        if(getIntent() != null){
            categoryId = getIntent().getStringExtra("categoryId");
            courseId = getIntent().getStringExtra("courseId");
            // courseListBean arrives as JSON; it supplies the title in loadChapterTree when
            // courseId is set, and is replaced there by the user's stored default course when
            // courseId is empty.
            courseBean = new Gson().fromJson(getIntent().getStringExtra("courseListBean"), HomeSelectCourse.CourseListBean.class);
        }
        initViews();
        // The ad request only runs when analytics are enabled; categoryId is concatenated, so a
        // missing extra is sent as "null".
        if(App.enableAnalytics){
            MainActivity.requestAdList("modalBanner",""+categoryId,courseId,"1","8",context2);
        }
    }

    /**
     * Storing false here is what turns isFirstIn off for every later creation of this screen.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        PrefsStore.PrefsEditor editor = prefs.edit();
        editor.putBoolean("isFristIn", false);
        editor.apply();
    }

    /**
     * Collapses every other group so at most one chapter is open; the loop bound comes from
     * chaptersAndLessons, which is the same response the adapter was built from.
     */
    @Override
    public void onGroupExpand(int groupPosition) {
        for (int i = 0; i < chaptersAndLessons.getList().size(); i++) {
            if (i != groupPosition) {
                chapterList.collapseGroup(i);
            }
        }
    }

    /**
     * Lesson is found through three index levels (chapter, section, lesson) of the current
     * response. A bought lesson goes straight to openVideo. A free one ("1") first goes through
     * requestVideoUrl so the server can demand a login. isfree "2" shows the problem dialog, and
     * anything else opens the product details for memberSysId.
     */
    @Override
    public void onChildItemClick(int groupPosition, int childPosition, int childPosition2) {
        ChaptersAndLessons.ListBean.OnelistBean.TwolistBean lessons = chaptersAndLessons.getList().get(groupPosition).getOnelist().get(childPosition).getTwolist().get(childPosition2);

        if ("1".equals(lessons.getIsbuy())) {
            //付费课程
            openVideo(lessons.getVid());
        } else {
            if ("1".equals(lessons.getIsfree())) {
                //免费课程
                requestVideoUrl(lessons.getVid());
            } else {
                if ("2".equals(lessons.getIsfree())) {
                    showProblemDialog();
                } else {
                    Intent intent = new Intent(context2, CommodityDetailsActivity.class);
                    intent.putExtra("id", chaptersAndLessons.getMemberSysId());
                    startActivityForResult(intent, 0);
                }
            }
        }
    }

    /**
     * Same decision chain as onChildItemClick, but for a second-level item picked by chapter and
     * section index.
     */
    @Override
    public void onNestedItemClick(int groupPosition, int childPosition) {
        ChaptersAndLessons.ListBean.OnelistBean lessons = chaptersAndLessons.getList().get(groupPosition).getOnelist().get(childPosition);

        if ("1".equals(lessons.getIsbuy())) {
            //付费课程
            openVideo(lessons.getVid());
        } else {
            if ("1".equals(lessons.getIsfree())) { // 免费课程
                requestVideoUrl(lessons.getVid());
            } else if ("2".equals(lessons.getIsfree())) {
                showProblemDialog();
            } else {
                Intent intent = new Intent(context2, CommodityDetailsActivity.class);
                intent.putExtra("id", chaptersAndLessons.getMemberSysId());
                startActivityForResult(intent, 0);
            }
        }
    }

    /**
     * Shows the chapter popup under the download icon on entering multi-window mode, but only
     * while isFirstIn is true.
     */
    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);

        if (isInMultiWindowMode) {
            if (isFirstIn) {
                classPopup = new ClassFragment.ChapterPopup(context2);
                classPopup.showAsDropDown(downloadIcon, 0, 0, 5);
            }
        }
    }

    /**
     * Clears firstLoad before reloading, so a pull to refresh or onResume never shows the loading
     * dialog.
     */
    @Override
    public void onRefresh() {
        firstLoad = false;
        loadChapterTree(courseId);
    }

    /**
     * Sets the title, then asks the server for the course's module list. It normalizes the terms
     * and picks the module for term (or for moduleId), then calls loadVideoList for it. Errors and
     * an empty list hide the lists and stop the spinner. The check uses the courseId field while
     * the request sends the parameter; every caller in this class passes the field.
     */
    public void loadChapterTree(String courseId) {

        if (!TextUtils.isEmpty(this.courseId)) {
            // Titles longer than 10 characters get an 11-em cap on the title view.
            if (courseBean.getTitle().length() > 10) {
                titleTV.setMaxEms(11);
            }
        } else {
            // With no course in the intent, the user's default course is read from a store named
            // after their uid.
            PrefsStore educationPrefs = new PrefsStore(context2, "user_" + App.loadAccount(context2).getUid(), Context.MODE_PRIVATE);
            courseBean = new Gson().fromJson(educationPrefs.getString("default_course", ""), HomeSelectCourse.CourseListBean.class);
        }
        titleTV.setText(courseBean.getTitle());
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("courseid", courseId);
        params.put("market", App.channelName);
        if (firstLoad) {
            showLoading(false);
        }
        firstLoad = false;

        VolleyHttpUtil.sendPostRequest(context2, className, App.apiHost + "/video/getKnowPointVideoModuleList", "【章节课】读取章节课模块列表", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int errcode = jsonObject.optInt("errcode");
                    if (errcode == 0) {
                        // The raw response is cached before the term fixes below, so
                        // loadCachedChapters has to repeat them when it reads the cache.
                        PrefsStore.PrefsEditor editor = prefs.edit();
                        editor.putString("classTrem", jsonObject.toString());
                        editor.apply();

                        classTrem = new Gson().fromJson(jsonObject.toString(), ClassTrem.class);
                        // A single module is taken as is, whatever its term, and the tabs are left
                        // untouched.
                        if (classTrem != null && classTrem.getList().size() == 1) {
                            selectedBean = classTrem.getList().get(0);
                            if (selectedBean != null) {
                                module = selectedBean.getModule();
                            }
                            loadVideoList();
                        } else {

                            if (classTrem != null) {
                                // Two modules with the same term are split into one of each. If
                                // both are "1", the first becomes "2", giving [2, 1]. If both are
                                // "2", the second becomes "1", giving [2, 1] too. Any other shared
                                // term is left alone.
                                if (classTrem.getList().size() == 2) {
                                    if (classTrem.getList().get(0).getTerm().equals(classTrem.getList().get(1).getTerm())) {
                                        //都是上下半期，则需修改
                                        if (classTrem.getList().get(0).getTerm().equals("1")) {
                                            classTrem.getList().get(0).setTerm("2");
                                        } else if (classTrem.getList().get(0).getTerm().equals("2")) {
                                            classTrem.getList().get(1).setTerm("1");
                                        }
                                    }
                                }

                                // With more than two modules, only the first with term "1" and the
                                // first with term "2" are kept, in that order. If neither term
                                // occurs, the list ends up empty.
                                if (classTrem.getList().size() > 2) {
                                    List<ClassTrem.ListBean> listST = new ArrayList<>();

                                    for (ClassTrem.ListBean it : classTrem.getList()) {
                                        if (it.getTerm().equals("1")) {
                                            listST.add(it);
                                            break;
                                        }
                                    }

                                    for (ClassTrem.ListBean it : classTrem.getList()) {
                                        if (it.getTerm().equals("2")) {
                                            listST.add(it);
                                            break;
                                        }
                                    }

                                    classTrem.getList().clear();
                                    classTrem.getList().addAll(listST);
                                }

                                // A pending moduleId overrides the current term with the term of
                                // the matching module.
                                if (moduleId != 0) {
                                    // Scans every module, so if several share the ID, the term of
                                    // the last match wins.
                                    for (int i = 0; i < classTrem.getList().size(); i++) {
                                        if (classTrem.getList().get(i).getModule().equals(String.valueOf(moduleId))) {
                                            term = classTrem.getList().get(i).getTerm();
                                        }
                                    }
                                }

                                // Picks the first module of the current term, sets the tab look
                                // and loads its chapters; the break ensures one list request. If
                                // no module has that term, nothing is loaded.
                                for (int i = 0; i < classTrem.getList().size(); i++) {
                                    if (term.equals(classTrem.getList().get(i).getTerm())) {
                                        selectedBean = classTrem.getList().get(i);

                                        if ("1".equals(term)) {
                                            updateTermTabs(true);
                                        } else {
                                            updateTermTabs(false);
                                        }
                                        if (selectedBean != null) {
                                            module = selectedBean.getModule();
                                        }
                                        loadVideoList();
                                        break;
                                    }
                                }
                            }
                        }

                        // Checked after all branches, so a list left empty by the filter above
                        // also lands here with the lists hidden.
                        if (EmptyUtils.isEmpty2(classTrem.getList())) {
                            dismissDialogs();
                            showErrorMessage("暂无章节课");
                            refreshLayout.setRefreshing(false);
                            chapterList.setVisibility(View.GONE);
                            lessonList.setVisibility(View.GONE);
                        }

                    } else {
                        // A non-zero errcode shows the server's errmsg and leaves the current
                        // lists as they are.
                        dismissDialogs();
                        refreshLayout.setRefreshing(false);
                        showErrorMessage(jsonObject.optString("errmsg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    dismissDialogs();
                    refreshLayout.setRefreshing(false);
                    showErrorMessage(getString(R.string.unknown_error));
                }


            }
        }, error -> handleChapterTreeError(error));
    }

    /**
     * Requests the chapter list of the current module; module must already be set from
     * selectedBean. courseid is sent only when present, and the response goes to handleVideoList.
     */
    public void loadVideoList() {
        HashMap<String, String> params = new HashMap<String, String>();
        if (!TextUtils.isEmpty(courseId)) {
            params.put("courseid", courseId);
        }
        params.put("sessionid", App.loadAccount(context2).getSessionid());
        params.put("uid", App.loadAccount(context2).getUid());
        params.put("type", module);
        params.put("ip", NetworkUtils2.getIpAddress());
        params.put("from", "androidapp");
        VolleyHttpUtil.sendPostRequest(context2, className, App.apiHost + "/video/getvideolist", "【动态视频】获取视频列表", params, response -> handleVideoList(response),
                error -> handleVideoListError(error));
    }

    /**
     * Asks the server for a video code before playing a free lesson; an empty vid does nothing.
     * The loading dialog opened here is closed by handleVideoCode or onVideoCodeError.
     */
    public void requestVideoUrl(String vid) {
        if (TextUtils.isEmpty(vid)) {
            return;
        }

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid", App.loadAccount(context2).getUid());
        params.put("sessionid", App.loadAccount(context2).getSessionid());
        params.put("vid", vid);
        params.put("type", module);
        if (!TextUtils.isEmpty(courseId)) {
            params.put("courseid", courseId);
        }
        params.put("market", App.channelName);
        params.put("definition", "ld");
        params.put("ip", NetworkUtils2.getIpAddress());
        showLoading(false);
        VolleyHttpUtil.sendPostRequest(context2, className, App.apiHost + "/video/getvideocode", "【动态视频】获取视频地址", params, response -> handleVideoCode(vid, response),
                error -> onVideoCodeError(error));
    }


    /**
     * Full-screen login prompt that can't be dismissed by touch or back; it only closes through
     * its two buttons.
     */
    public void showLoginDialog() {
        final Dialog loginPopView = new Dialog(context2, R.style.dialog_style);
        loginPopView.setCanceledOnTouchOutside(false);
        loginPopView.setCancelable(false);

        View viewDialog = LayoutInflater.from(context2).inflate(
                R.layout.com_brush_login_popw, null);

        Window window = loginPopView.getWindow();
        window.setGravity(Gravity.CENTER);
        loginPopView.requestWindowFeature(Window.FEATURE_NO_TITLE);
        window.getDecorView().setBackgroundColor(Color.TRANSPARENT);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();

        Display getOrient = this.getWindowManager().getDefaultDisplay();

        lp = window.getAttributes();
        // Window height and width are set to the whole display, so the transparent dialog covers
        // the screen and centers the inflated view.
        lp.height = getOrient.getHeight();
        lp.width = getOrient.getWidth();
        window.setAttributes(lp);
        viewDialog.findViewById(R.id.popw_btn).setOnClickListener(view -> goToLogin(loginPopView, view));
        viewDialog.findViewById(R.id.close_iv).setOnClickListener(view -> onLoginClose(loginPopView, view));

        loginPopView.setContentView(viewDialog);
        loginPopView.show();
    }

    /**
     * Opens the login mode screen and closes the prompt.
     */
    private void goToLogin(Dialog loginPopView, View v) {
        startActivity(new Intent(context2, ChooseLoginModeActivity.class));
        loginPopView.dismiss();
    }

    public static void onLoginClose(Dialog loginPopView, View v) {
        loginPopView.dismiss();
    }


    /**
     * Same full-screen, non-cancelable layout as showLoginDialog, built from the problem layout;
     * both of its buttons only dismiss it.
     */
    public void showProblemDialog() {
        final Dialog loginPopView = new Dialog(context2, R.style.dialog_style);
        loginPopView.setCanceledOnTouchOutside(false);
        loginPopView.setCancelable(false);

        View viewDialog = LayoutInflater.from(context2).inflate(
                R.layout.com_brush_problem_popw, null);

        Window window = loginPopView.getWindow();
        window.setGravity(Gravity.CENTER);
        loginPopView.requestWindowFeature(Window.FEATURE_NO_TITLE);
        window.getDecorView().setBackgroundColor(Color.TRANSPARENT);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();

        Display getOrient = this.getWindowManager().getDefaultDisplay();

        lp = window.getAttributes();
        lp.height = getOrient.getHeight();
        lp.width = getOrient.getWidth();
        window.setAttributes(lp);
        viewDialog.findViewById(R.id.popw_btn).setOnClickListener(view -> onProblemConfirm(loginPopView, view));
        viewDialog.findViewById(R.id.close_iv).setOnClickListener(view -> onProblemClose(loginPopView, view));

        loginPopView.setContentView(viewDialog);
        loginPopView.show();
    }

    public static void onProblemConfirm(Dialog loginPopView, View v) {
        loginPopView.dismiss();
    }

    public static void onProblemClose(Dialog loginPopView, View v) {
        loginPopView.dismiss();
    }


    /**
     * Shows the cached chapters when the cache belongs to the current user and course. It restores
     * classTrem and term, normalizes the terms exactly as loadChapterTree does, and selects a
     * module, which also starts loadVideoList. In every other case it falls back to
     * loadChapterTree.
     */
    public final void loadCachedChapters() {
        // App.loginCount is taken over into moduleId and reset to 0, so a requested module is
        // applied once.
        if (App.loginCount != 0) {
            moduleId = App.loginCount;
            App.loginCount = 0;
        }
        // The cache owner check compares the current uid with the uid that handleVideoList stored
        // with the last response.
        if (App.loadAccount(context2).getUid().equals(prefs.getString("uid", "1"))) {
            // A null courseId never matches. It is the cache owner check, together with the uid
            // stored as "uid".
            if (courseId != null && courseId.equals(prefs.getString("courseId", "1"))) {
                classTrem = new Gson().fromJson(prefs.getString("classTrem", "1"), ClassTrem.class);
                // The term saved with the cached chapters is restored, so the tabs show the term
                // that was last loaded.
                term = prefs.getString("isBanqi", "1");
                if (term.equals("1")) {
                    updateTermTabs(true);
                } else {
                    updateTermTabs(false);
                }
                // An empty or missing cached list falls back to a network load.
                if (classTrem.getList() != null && classTrem.getList().size() > 0) {
                    // The term tabs are shown only with two or more modules and a working network.
                    if (classTrem.getList().size() < 2) {//单一模块情况
                        banqiLayout.setVisibility(View.GONE);
                    } else {
                        if (!NetworkUtils2.isNetworkAvailable(this)) {
                            banqiLayout.setVisibility(View.GONE);
                        }else{
                            banqiLayout.setVisibility(View.VISIBLE);
                        }
                    }

                    // Same split of two equal terms as in loadChapterTree: both "1" gives [2, 1],
                    // and both "2" gives [2, 1].
                    if (classTrem.getList().size() == 2) {
                        if (classTrem.getList().get(0).getTerm().equals(classTrem.getList().get(1).getTerm())) {
                            //都是上下半期，则需修改
                            if (classTrem.getList().get(0).getTerm().equals("1")) {
                                classTrem.getList().get(0).setTerm("2");
                            } else if (classTrem.getList().get(0).getTerm().equals("2")) {
                                classTrem.getList().get(1).setTerm("1");
                            }
                        }
                    }

                    // Same reduction as in loadChapterTree: the first "1" module and the first "2"
                    // module are kept.
                    if (classTrem.getList().size() > 2) {
                        List<ClassTrem.ListBean> listST = new ArrayList<>();

                        for (ClassTrem.ListBean it : classTrem.getList()) {
                            if (it.getTerm().equals("1")) {
                                listST.add(it);
                                break;
                            }
                        }

                        for (ClassTrem.ListBean it : classTrem.getList()) {
                            if (it.getTerm().equals("2")) {
                                listST.add(it);
                                break;
                            }
                        }

                        classTrem.getList().clear();
                        classTrem.getList().addAll(listST);
                    }

                    // There is no break here, so every matching module starts loadVideoList and
                    // the last match stays selected. With a moduleId, matching is by module;
                    // otherwise it is by term. The tabs use the second-entry look when the
                    // selection is the second module.
                    for (int i = 0; i < classTrem.getList().size(); i++) {
                        if (moduleId != 0) {
                            if (classTrem.getList().get(i).getModule().equals(String.valueOf(moduleId))) {
                                selectedBean = classTrem.getList().get(i);
                                if (selectedBean != null) {
                                    module = selectedBean.getModule();
                                    if (classTrem.getList().size() > 1) {
                                        updateTermTabs(selectedBean.getModule().equals(classTrem.getList().get(1).getModule()));
                                    }
                                }
                                loadVideoList();
                            }
                        } else {
                            if (term.equals(classTrem.getList().get(i).getTerm())) {
                                selectedBean = classTrem.getList().get(i);
                                if (selectedBean != null) {
                                    module = selectedBean.getModule();
                                    if (classTrem.getList().size() > 1) {
                                        updateTermTabs(selectedBean.getModule().equals(classTrem.getList().get(1).getModule()));
                                    }
                                }
                                loadVideoList();
                            }
                        }
                    }

                    // Re-applies module and the tab look for the final selection after the loop.
                    if (selectedBean != null) {
                        module = selectedBean.getModule();

                        if (classTrem.getList().size() > 1) {
                            updateTermTabs(selectedBean.getModule().equals(classTrem.getList().get(1).getModule()));
                        }
                    }
                    // Cached chapters render at once; the response from loadVideoList replaces
                    // them through the handler when it arrives.
                    chaptersAndLessons = new Gson().fromJson(prefs.getString("chaptersAndLessons", "1"), ChaptersAndLessons.class);
                    showChapters(chaptersAndLessons);
                } else {
                    loadChapterTree(courseId);
                }
            } else {
                loadChapterTree(courseId);
            }
        } else {
            loadChapterTree(courseId);
        }

    }

    /**
     * Binds the views and listeners, then loads the cache. The stored download click count is read
     * into downloadClickCount and then removed from its store. As a result it carries over only to
     * the next time this screen is created.
     */
    public final void initViews() {
        numberPrefs = new PrefsStore(context2, "number", Context.MODE_PRIVATE);
        downloadClickCount = numberPrefs.getInt("number", 0);
        prefsEditor = numberPrefs.edit();
        prefsEditor.clear();
        prefsEditor.apply();

        findViewById(R.id.continue_study_btn).setOnClickListener(this);
        findViewById(R.id.float_btn_close).setOnClickListener(this);

        floatView = (LinearLayout) findViewById(R.id.float_view);
        currentChapterTitle = (TextView) findViewById(R.id.current_study_chapter_title);
        // The spinner color uses the theme bar color; pulling calls onRefresh.
        refreshLayout = ((SwipeRefreshLayout) findViewById(R.id.onrefresh_srl));
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.theme_bar_title));
        refreshLayout.setOnRefreshListener(this);

        lessonList = (ListView) findViewById(R.id.classlist_v);
        lessonList.setFocusable(false);

        currentChapterTitle = (TextView) findViewById(R.id.current_study_chapter_title);
        downloadIcon = (ImageView) findViewById(R.id.download_iv);
        downloadIcon.setOnClickListener(this);

        learnedTimeView = (TextView) findViewById(R.id.learinged_tv);
        totalTimeView = (TextView) findViewById(R.id.all_learing_tv);

        progressBar2 = (CirCleBarView) findViewById(R.id.upload_pic_count);

        chapterList = (MyExpandableList) findViewById(R.id.class_list_elv);

        titleBar = ((RelativeLayout) findViewById(R.id.title_bar_rl));
        rightTab = ((TextView) findViewById(R.id.right_tv));
        rightTab.setOnClickListener(this);
        leftTab = ((TextView) findViewById(R.id.left_tv));
        leftTab.setOnClickListener(this);
        titleTV = (TextView) findViewById(R.id.title_tv);
        // Only this exact class drops the title's drawable and click listener; a subclass keeps
        // the title as a course picker.
        if ("ChapterLessonActivity".equals(ChapterLessonActivity.this.getClass().getSimpleName())) {
            titleTV.setCompoundDrawables(null, null, null, null);
            titleTV.setOnClickListener(null);
        }

        banqiLayout = (LinearLayout) findViewById(R.id.banqi_ll);
        networkLayout = (RelativeLayout) findViewById(R.id.rl_network);
        findViewById(R.id.no_network_refresh).setOnClickListener(this);

        // Must be last, since it can start requests whose handlers use every view bound above.
        loadCachedChapters();

    }

    /**
     * true uses the "one" drawables and is passed when term "1" or the first module is active;
     * false uses the other pair.
     */
    public final void updateTermTabs(boolean top) {
        if (top) {
            rightTab.setBackground(getResources().getDrawable(R.drawable.com_shangqiban_open_one));
            leftTab.setBackground(getResources().getDrawable(R.drawable.com_shangqiban_close_one));
        } else {
            rightTab.setBackground(getResources().getDrawable(R.drawable.com_shangqiban_open));
            leftTab.setBackground(getResources().getDrawable(R.drawable.com_shangqiban_close));
        }
    }

    /**
     * Online: hides the network layout, shows the list and refreshes the continue-study float.
     * Offline: hides the list and the float, shows the network layout and a toast, plus the error
     * view on the first load.
     */
    public final void updateNetworkView(boolean isAvailable) {
        if (isAvailable) {
            networkLayout.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.VISIBLE);
            updateFloatView();
        } else {
            if (firstLoad) {
                showNetworkError();
            }
            floatView.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.GONE);
            networkLayout.setVisibility(View.VISIBLE);
            showToast(R.string.network_error);
        }
    }

    /**
     * The float stays hidden for good once its close button has stored false. Otherwise it shows
     * when both a title and a lesson ID are stored for this user, course and term. For uid "42",
     * course "7" and term "1", the keys are float_btn_chapter_42_71 and
     * float_btn_chapter_42_71_title.
     */
    public final void updateFloatView() {
        if (prefs.getBoolean("float_btn_chapter_close", true) && !TextUtils.isEmpty(courseId)) {
            floatTitle = prefs.getString("float_btn_chapter_" + App.loadAccount(context2).getUid() + "_" + courseId + prefs.getString("isBanqi", "1") + "_title",
                    "");
            continueKpid = prefs.getString("float_btn_chapter_" + App.loadAccount(context2).getUid() + "_" + courseId + prefs.getString("isBanqi", "1"), "");

            if (TextUtils.isEmpty(floatTitle) || TextUtils.isEmpty(continueKpid)) {
                floatView.setVisibility(View.GONE);
                return;
            }

            currentChapterTitle.setText(floatTitle);
            floatView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Orders treePoints in display order: each parent comes before its children, and siblings
     * follow DISPLAY_ORDER. Nodes are then marked expanded according to the saved parent points.
     */
    public void sortTreePoints() {
        for (TreePoint point : treePoints) {
            treePointMap.put(point.getID(), point);
        }
        // Nodes of different depth are compared by walking the deeper one up through treePointMap.
        // A direct child sorts after its parent. Nodes at the same depth with different parents
        // are compared through their parents, so a node's whole subtree stays together.
        Collections.sort(treePoints, new Comparator<TreePoint>() {
            @Override
            public int compare(TreePoint point1, TreePoint point2) {
                int deep1 = TreeUtils.getLevel(point1, treePointMap);
                int deep2 = TreeUtils.getLevel(point2, treePointMap);
                if (deep1 == deep2) {//深度一样
                    if (point1.getPARENTID().equals(point2.getPARENTID())) {
                        // Siblings sort by DISPLAY_ORDER; with equal orders the first argument is
                        // placed first.
                        return point1.getDISPLAY_ORDER() <= point2.getDISPLAY_ORDER() ? -1 : 1;
                    } else {
                        return this.compare(TreeUtils.findById(point1.getPARENTID(), treePointMap), TreeUtils.findById(point2.getPARENTID(), treePointMap));
                    }
                } else if (deep1 > deep2) {
                    // A direct child is placed right after its parent; otherwise the deeper node's
                    // parent is compared with the other node.
                    if (point1.getPARENTID().equals(point2.getID())) {
                        return 1;
                    } else {
                        return this.compare(TreeUtils.findById(point1.getPARENTID(), treePointMap), point2);
                    }
                } else {
                    if (point2.getPARENTID().equals(point1.getID())) {
                        return -1;
                    } else {
                        return this.compare(point1, TreeUtils.findById(point2.getPARENTID(), treePointMap));
                    }
                }
            }
        });

        // 判断默认展开
        for (int i = 0; i < treePoints.size(); i++) { // 循环知识点
            // The saved expansion applies only when it was stored for this course; the points
            // whose IDs match parentPoint or parentPoint1 are expanded.
            if (!TextUtils.isEmpty(courseId) && courseId.equals(pointPrefs.getString("courseid", "1"))) {
                if (treePoints.get(i).getID().equals(pointPrefs.getString("parentPoint", "-1"))) {
                    treePoints.get(i).setExpand(true);
                }
                if (treePoints.get(i).getID().equals(pointPrefs.getString("parentPoint1", "-1"))) {
                    treePoints.get(i).setExpand(true);
                }
            }
        }
        // Refreshes the adapter, which holds the same treePoints list.
        if (lessonAdapter != null) {
            lessonAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Handles the chapter list response. On errcode 0 it sets the term tab visibility, parses the
     * chapters and caches them together with the term, course and uid that loadCachedChapters
     * checks. It then posts message 1 so showChapters runs through the handler. A non-zero errcode
     * or bad JSON only closes the dialog.
     */
    private void handleVideoList(String result) {
        dismissDialogs();
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(result);
            int errcode = jsonObject.optInt("errcode");
            if (errcode == 0) {
                // Tabs are shown only when the module list has two or more entries and the network
                // is up.
                if (classTrem.getList().size() < 2) {
                    banqiLayout.setVisibility(View.GONE);
                } else {
                    if (!NetworkUtils2.isNetworkAvailable(this)) {
                        banqiLayout.setVisibility(View.GONE);
                    }else{
                        banqiLayout.setVisibility(View.VISIBLE);
                    }
                }

                chaptersAndLessons = new Gson().fromJson(jsonObject.toString(), ChaptersAndLessons.class);
                // 更新缓存

                PrefsStore.PrefsEditor editor = prefs.edit();
                // Each successful response replaces the cached chapters and records the term,
                // course and user it belongs to. courseId is stored only when present.
                editor.putString("chaptersAndLessons", jsonObject.toString());
                editor.putString("isBanqi", term);
                if (!TextUtils.isEmpty(courseId)) {
                    editor.putString("courseId", courseId);
                }
                editor.putString("uid", App.loadAccount(context2).getUid());
                editor.apply();
                // 显示章节条目
                handler.sendEmptyMessage(1);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns seconds into hours and minutes; leftover seconds are dropped. For 3725 it gives
     * 3725/3600 = 1 hour and (3725 − 3600)/60 = 2 minutes.
     */
    public final String formatDuration(int second) {
        return second / 3600 + "时" + (second - second / 3600 * 3600) / 60 + "分";
    }

    /**
     * Renders one chapter response: the network view, watched and total time, the progress ring,
     * and then one of the two list styles. A null response does nothing.
     */
    public final void showChapters(ChaptersAndLessons chaptersAndLesson) {
        if (chaptersAndLesson == null) {
            return;
        }

        updateNetworkView(NetworkUtils2.isNetworkAvailable(context2));
        chapterList.setVisibility(View.VISIBLE);
        lessonList.setVisibility(View.VISIBLE);
        // A missing time string counts as "0"; the value is parsed with Integer.valueOf before
        // formatting.
        learnedTimeView.setText(formatDuration(Integer.valueOf(chaptersAndLesson.getTotalWatchTimeLength() == null ? "0" : chaptersAndLesson.getTotalWatchTimeLength())));
        totalTimeView.setText(formatDuration(Integer.valueOf(chaptersAndLesson.getTotalTimeLength() == null ? "0" : chaptersAndLesson.getTotalTimeLength())));
        // Progress is watched divided by total, as a percentage truncated to an int. For example,
        // 1800 of 3600 seconds gives 0.5, so 50.
        float total = Float.valueOf(chaptersAndLesson.getTotalWatchTimeLength() == null ? "0" : chaptersAndLesson.getTotalWatchTimeLength())
                / Float.valueOf(chaptersAndLesson.getTotalTimeLength() == null ? "0" : chaptersAndLesson.getTotalTimeLength());
        progressBar2.setProgress((int) (total * 100));
        // Grade "2" uses the expandable chapter list with one-group-open behavior; any other grade
        // shows the tree, but only when courseId is set.
        if (chaptersAndLesson.getGrade() != null && "2".equals(chaptersAndLesson.getGrade())) {
            // 设置每条每条目的展开或收起
            chapterList.setOnGroupExpandListener(this);
            chapterAdapter = new ChapterListAdapter2(context2, chaptersAndLesson, this, module);
            chapterAdapter.setListener(this);
            chapterList.setAdapter(chapterAdapter);
        } else {

            // The adapter gets the treePoints and treePointMap instances first; buildTreePoints
            // then fills them in place.
            if (!TextUtils.isEmpty(courseId)) {
                lessonAdapter = new ChapterTreeAdapter(module, this, treePoints, treePointMap, courseId, chaptersAndLesson, pointPrefs);
                buildTreePoints();
                lessonList.setOnItemClickListener((parent, view, position, id) -> {
                    onLessonItemClick(parent, view, position, id);
                });
                lessonList.setAdapter(lessonAdapter);
            }
        }
    }

    /**
     * Passes the tapped row position to the tree adapter, which does the handling.
     */
    private void onLessonItemClick(AdapterView<?> parent, View view, int position, long id) {
        lessonAdapter.onItemClick(position);
    }

    /**
     * Flattens the three-level response into TreePoint nodes. IDs come from a counter that starts
     * at 1000 and is increased before each node, so the first chapter is 1001. Chapters get parent
     * "0". Sections get the ID of their chapter, and lessons the ID of their section.
     */
    public final void buildTreePoints() {
        treePoints.clear();
        pointPrefs = new PrefsStore(context2, "parentPoint", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();

        // Example with one chapter holding two sections of one lesson each: chapter 1001, section
        // 1002 (parent 1001), lesson 1003 (parent 1002), section 1004 (parent 1001), lesson 1005
        // (parent 1004).
        int parent = 1000;
        int parent_1 = 0;  // 二级第一个
        int parent_2 = 0;  // 三级 第一个

        // 按展开顺序组装
        for (int i = 0; i < chaptersAndLessons.getList().size(); i++) {
            parent++;

            treePoints.add(new TreePoint("" + parent, chaptersAndLessons.getList().get(i).getOne(), 0 + "", "0", i, chaptersAndLessons.getList().get(i), null, true));
            for (int j = 0; j < chaptersAndLessons.getList().get(i).getOnelist().size(); j++) {

                // Set when j is 0, before the counter moves, so parent_1 holds the chapter's ID
                // for all of its sections.
                if (j == 0) { //二级第一个
                    parent_1 = parent;
                }

                parent++;

                treePoints.add(new TreePoint("" + parent, chaptersAndLessons.getList().get(i).getOnelist().get(j).getTwo(), "" + parent_1, "1", j, null, null, true));
                for (int k = 0; k < chaptersAndLessons.getList().get(i).getOnelist().get(j).getTwolist().size(); k++) {

                    // Set when k is 0, before the counter moves, so parent_2 holds the current
                    // section's ID for all of its lessons.
                    if (k == 0) { //三级第一个
                        parent_2 = parent;
                    }

                    parent++;
                    treePoints.add(new TreePoint("" + parent, chaptersAndLessons.getList().get(i).getOnelist().get(j).getTwolist().get(k).getTitle(), "" + parent_2, "2", k, null, chaptersAndLessons.getList().get(i).getOnelist().get(j).getTwolist().get(k), true));
                }
            }
        }

        Collections.shuffle(treePoints);
        // The sort sets the final order and the saved expansion, whatever order the list is in
        // beforehand.
        sortTreePoints();
    }

    /**
     * A failed list request shows the offline view.
     */
    private void handleVideoListError(VolleyError error) {
        dismissDialogs();
        updateNetworkView(false);
    }

    /**
     * errcode 0 opens the video. 20003 shows the login prompt. Any other code only closes the
     * loading dialog.
     */
    private void handleVideoCode(String vid, String result) {
        dismissDialogs();
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(result);
            int errcode = jsonObject.optInt("errcode");
            String errmsg = jsonObject.optString("errmsg");
            if (errcode == 0) { // 跳转到播放视频activity
                openVideo(vid);
            } else if (errcode == 20003) { // 提示登录
                showLoginDialog();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only closes the loading dialog opened by requestVideoUrl.
     */
    private void onVideoCodeError(VolleyError error) {
        dismissDialogs();
    }

    /**
     * A failed module list request shows the offline view and stops the pull-to-refresh spinner.
     */
    private void handleChapterTreeError(VolleyError error){
        dismissDialogs();
        updateNetworkView(false);
        refreshLayout.setRefreshing(false);
    }

    /**
     * Asks which player serves the current module, then starts it with the whole chapter response,
     * the lesson ID and the module. Source 1 and source 3 each map to a player; any other value or
     * bad JSON shows the generic error. Nothing happens without a courseId.
     */
    public final void openVideo(String kpid) {
        if (TextUtils.isEmpty(courseId)) {
            return;
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("module", module);
        params.put("courseid", courseId);
        VolleyHttpUtil.sendPostRequest(context2, className, App.apiHost + "/video/getModuleVideoSource", "【班级】根据模块ID获取视频模块视频源", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Class viedioClass = null;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int videoSource = jsonObject.optInt("videosource");

                    if (videoSource == 1) {
                        viedioClass = ViewVideoAct.class;
                    } else if (videoSource == 3) {
                        viedioClass = BJYViewVideoAct.class;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (viedioClass == null) {
                    showErrorMessage(getString(R.string.unknown_error));
                    return;
                }
                Intent intent = new Intent(context2, viedioClass);
                // The player receives the entire chapter response as JSON, not just the tapped
                // lesson.
                intent.putExtra("chaptersAndLessons", new Gson().toJson(chaptersAndLessons));
                intent.putExtra("kpid", kpid);
                intent.putExtra("module", module);
                intent.putExtra("title", "章节课");
                intent.putExtra("isUnit", true);
                if (!TextUtils.isEmpty(courseId)) {
                    intent.putExtra("courseId", courseId);
                }
                context2.startActivity(intent);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showErrorMessage(getString(R.string.unknown_error));
            }
        });

    }

    /**
     * Dispatches the screen's buttons: download, continue study, close float, retry when offline,
     * the two term tabs and the title picker.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.download_iv://下载
                // With no network info, only a toast is shown.
                final NetworkInfo networkInfo = NetworkUtils2.getNetworkInfo(context2);
                if (networkInfo == null) {
                    showToast(R.string.network_error);
                } else {
                    // On mobile data the first click of this screen's life shows a confirmation
                    // and stores the count. Later clicks open the download screen directly, as on
                    // WiFi.
                    if (networkInfo.getType() != ConnectivityManager.TYPE_WIFI) {
                        /* 使用流量的情况*/
                        if (++downloadClickCount == 1) {
                            prefsEditor = numberPrefs.edit();
                            prefsEditor.putInt("number", downloadClickCount);
                            prefsEditor.apply();

                            showTwoButtonAlert("", "使用2G/3G/4G网络下载内容\n会消耗较多流量，确定要下载么？", "确定",
                                    new BaseDialog.ButtonCallback() {

                                        @Override
                                        public void onButtonClick(int alertID, View view) {
                                            Intent intent = new Intent(context2,
                                                    ChapterClassDowloadActivity.class);
                                            intent.putExtra("chaptersAndLessons",
                                                    new Gson().toJson(chaptersAndLessons));
                                            intent.putExtra("course",
                                                    new Gson().toJson(MainActivity.selectedCourseBean));
                                            intent.putExtra("classTrembean",
                                                    new Gson().toJson(selectedBean));
                                            context2.startActivity(intent);
                                        }

                                    }, "取消", (alertID, view) -> {
                                        onDownloadCancel(alertID, view);
                                    });
                        } else {
                            Intent intent = new Intent(context2,
                                    ChapterClassDowloadActivity.class);
                            intent.putExtra("chaptersAndLessons",
                                    new Gson().toJson(chaptersAndLessons));
                            intent.putExtra("course", new Gson().toJson(MainActivity.selectedCourseBean));
                            intent.putExtra("classTrembean", new Gson().toJson(selectedBean));
                            context2.startActivity(intent);
                        }
                    } else {
                        /* 使用WIFI的情况*/
                        Intent intent = new Intent(context2,
                                ChapterClassDowloadActivity.class);
                        intent.putExtra("chaptersAndLessons",
                                new Gson().toJson(chaptersAndLessons));
                        intent.putExtra("course", new Gson().toJson(MainActivity.selectedCourseBean));
                        intent.putExtra("classTrembean", new Gson().toJson(selectedBean));
                        context2.startActivity(intent);
                    }
                }
                break;
            case R.id.continue_study_btn: // 继续学习
                if (NetworkUtils2.isNetworkAvailable(context2)) { // 网络处于连接状态
                    openVideo(continueKpid);
                } else {
                    showToast(R.string.network_error);
                }
                break;
            // Stores false, which keeps the continue-study float hidden from then on (see
            // updateFloatView).
            case R.id.float_btn_close: // 关闭
                PrefsStore.PrefsEditor editor = prefs.edit();
                editor.putBoolean("float_btn_chapter_close", false);
                editor.apply();
                floatView.setVisibility(View.GONE);
                break;
            // Retry goes through the cache check again, falling back to a network load.
            case R.id.no_network_refresh: // 网络刷新
                loadCachedChapters();
                break;
            // Switches to term "2" and loads each module with that term; after normalization that
            // is normally just one.
            case R.id.right_tv:
                term = "2";
                updateTermTabs(false);
                for (int i = 0; i < classTrem.getList().size(); i++) {
                    if (term.equals(classTrem.getList().get(i).getTerm())) {
                        selectedBean = classTrem.getList().get(i);
                        if (selectedBean != null) {
                            module = selectedBean.getModule();
                        }
                        loadVideoList();

                    }
                }

                break;
            // Switches to term "1"; same loop as the right tab.
            case R.id.left_tv:
                term = "1";
                updateTermTabs(true);
                for (int i = 0; i < classTrem.getList().size(); i++) {
                    if (term.equals(classTrem.getList().get(i).getTerm())) {
                        selectedBean = classTrem.getList().get(i);
                        if (selectedBean != null) {
                            module = selectedBean.getModule();
                        }
                        loadVideoList();
                    }
                }


                break;
            case R.id.title_tv:
                showChapterPicker();
                break;
        }
    }

    /**
     * Opens the course drop-down under the title bar and flips the title arrow up; it flips back
     * down when the menu closes.
     */
    public final void showChapterPicker() {
        CourseDropMenu menu = new CourseDropMenu(this, MainActivity.homeSelectCourse, titleTV.getText().toString(), pageSize);
        menu.showAsDropDown(titleBar);
        updateTitleArrow(true);
        menu.setOnDismissListener(() -> {
            onTitlePickerDismiss();
        });
    }

    private void onTitlePickerDismiss() {
        updateTitleArrow(false);
    }

    /**
     * 更新标题栏箭头显示
     *
     * @param showArrowUp 是否向上显示
     */
    public void updateTitleArrow(boolean showArrowUp) {
        if (showArrowUp) {
            Drawable drawable = getResources().getDrawable(R.mipmap.tab_icon_pullup);
            // setCompoundDrawables draws only with bounds set, so the icon is given its intrinsic
            // minimum size first.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            titleTV.setCompoundDrawables(null, null, drawable, null);
        } else {
            Drawable drawable = getResources().getDrawable(
                    R.mipmap.tab_icon_pulldown);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            titleTV.setCompoundDrawables(null, null, drawable, null);
        }
    }

    /**
     * Cancel in the mobile-data warning only closes the dialog.
     */
    private void onDownloadCancel(int alertID, View view) {
        dismissDialogs();
    }

    /**
     * Runs on every return to the screen: it refreshes the network view, reloads the module list
     * through onRefresh and updates the download icon.
     */
    @Override
    public void onResume() {
        super.onResume();
        updateNetworkView(NetworkUtils2.isNetworkAvailable(context2));
        onRefresh();
        updateDownloadIcon();
    }

    /**
     * Shows the badged download icon while any PDF or video download task exists.
     */
    public final void updateDownloadIcon() {
        if (PdfDownloadManager.getInstance().getTaskList().size() > 0 || VideoDownloadManager
                .getInstance().getTaskList().size() > 0) {
            downloadIcon.setImageResource(cn.talnono.R.mipmap.have_paopao);
        } else {
            downloadIcon.setImageResource(R.mipmap.class_download);
        }
    }

}
