/*
 * Lets a user queue bulk offline downloads of the bought or free videos and handouts of one course
 * section. onCreate reads the download managers' current lists and the course and section from the
 * intent, sums the size of finished files for the footer, and builds a two-page pager with video
 * at position 0 and handouts at position 1. It then fetches either a class-course tree (isClass 1)
 * or a live-playback tree whose depth is given by grade, and prunes entries that are neither
 * bought nor free before the pages are refreshed. Pressing the cache-all button runs the collect
 * step for the current tab, which gathers eligible items, drops ones already downloaded, trims to
 * a limit of 100 and sends their ids joined by "|" to the server. The reply fills the url, token
 * and id lists, and the start step matching isClass and grade passes them to the download helpers.
 * The public fields are the state shared by these steps and by the asynchronous network callbacks.
 */
package com.prisavan.offline.activity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import androidx.fragment.app.FragmentPagerAdapter;
import app.download2.CourseCacheHelper;
import app.download2.VideoCourseCacheHelper;
import cn.talnono.R;
import app.download.DownloadCache;
import app.download.DownloadLauncher;
import app.download4.FileUtils;
import download.PdfDownloadManager;
import download.VideoDownloadManager;
import app.settings.SettingsManager;
import app.ui.BaseDialog;
import app.ui.CustomToast;
import app.util.NetworkUtils2;
import app.util.PermissionUtil;
import app.util.VolleyHttpUtil;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baijiayun.download.constant.DownloadType;
import com.prisavan.App;
import com.prisavan.activities.BaseApiActivity;
import com.prisavan.activities.SignAnAgreementActivity;
import com.prisavan.activities.VIPCoursesActivity;
import com.prisavan.baijiayun.BaijiayunDownloadInfo;
import com.prisavan.bean.ClassListBaen;
import com.prisavan.bean.HomeSelectCourse;
import com.prisavan.bean.LivePlayback;
import com.prisavan.offline.DownloadPDFInfo;
import com.prisavan.offline.DownloadVideoInfo;
import com.prisavan.offline.fragment.SelectcourseDowloadjiangyifragment;
import com.prisavan.offline.fragment.SelectcourseDowloadshipingfragment;
import com.prisavan.view.NoScrollViewPager;
import com.prisavan.view.SelectdwBottomBar;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener, so one onClick dispatches by view id for the back icon,
 * the footer bar, the cache-all button and both tab headers.
 */
public class SelectCourseListActivity extends BaseApiActivity implements View.OnClickListener{
    /**
     * Video page at pager position 0; refreshFragments casts this field to
     * SelectcourseDowloadshipingfragment, so anything stored here must keep that type.
     */
    public Fragment shipingFragment;
    /**
     * Handout page at pager position 1; refreshFragments casts it to
     * SelectcourseDowloadjiangyifragment.
     */
    public Fragment jiangyiFragment;

    /**
     * Tab headers; both are wired to onClick, which sets currentTab, restyles the tabs and moves
     * the pager to the matching page.
     */
    public LinearLayout shipingLayout,jiangyiLayout;
    public TextView shipingTab,jiangyiTab;
    /**
     * Underlines under the two tab titles; exactly one is VISIBLE at a time, toggled both by tab
     * clicks and by onPageSelected.
     */
    public View shipingLine,jiangyiLine;
    public ImageView backButton;
    /**
     * Cache-all button; what it queues depends on currentTab at the moment it is pressed.
     */
    public TextView cacheAllButton;
    public NoScrollViewPager viewPager;
    public FragmentPagerAdapter pagerAdapter;
    /**
     * Backing list for the pager adapter; a list index equals a page position, so createFragments
     * must add the video page before the handout page.
     */
    public List<Fragment> fragments = new ArrayList<>();
    /**
     * 1 means the video tab and 2 the handout tab; it starts at 1 to match the pager's first page
     * and is kept in step with swipes by onPageSelected, and no code here sets any other value.
     */
    public int currentTab = 1;
    /**
     * Footer that shows the pending download count and opens the cache manager screen when tapped.
     */
    public SelectdwBottomBar bottomBar;

    /*下载文件大小相关*/
    public TextView downloadedText;
    /**
     * Shows free device storage, read once in initViews; it does not update while the screen stays
     * open.
     */
    public TextView remainingText;
    /**
     * Running byte total of finished files across the three managers; sumDownloadedLength only
     * adds to it, so a second call would count every file again.
     */
    public long totalFileLength = 0;

    /*核心变量集*/
    public String model;
    /**
     * Section title from the "modeltitle" extra, passed to every download helper together with the
     * course title and model.
     */
    public String modelTitle;//标题
    /**
     * Only the value 1 takes the class-course path (knowPoint tree of TrdBean items keyed by
     * getId); any other value takes the live-playback path keyed by getVid and shaped by grade.
     */
    public int isClass;//默认0:非班级课
    /**
     * Pending-download count shown in the footer, computed once in initViews.
     */
    public int cacheCount; //缓存数量
    /**
     * Taken from the video-list reply. Only 2 and 3 are acted on: 2 means the downloadable items
     * are the OnelistBean entries under each list entry, 3 means the TwolistBean entries one level
     * deeper. With any other value the filter, collect and start dispatchers all do nothing.
     */
    public int grade;//动态视频-直播课层级
    /**
     * Stays 1 until the reply to requestModuleVideoSource replaces it; 3 selects the Baijiayun
     * path (bjy_list, DownloadCache, DownloadLauncher), and any other value the url path
     * (VideoDownloadManager lists, VideoCourseCacheHelper).
     */
    public int videoSource = 1;

    /*下载的课程*/
    public HomeSelectCourse.CourseListBean course;
    /*视频下载*/
    public ArrayList<String> urls = new ArrayList<>();
    /**
     * vids, tokens and channelNumbers are cleared and refilled together from a single bjy_list
     * reply, one entry per array element, so index i in all three describes the same video.
     */
    public ArrayList<String> vids = new ArrayList<>();
    public ArrayList<String> tokens = new ArrayList<>();
    public ArrayList<String> channelNumbers = new ArrayList<>();
    /*已经选中的班级课*/
    public ClassListBaen classList;
    /**
     * Class-course videos queued by the last collectClassVideos; startClassDownload reads their
     * names and ids only when the server replies, so the list has to stay unchanged between the
     * request and its reply.
     */
    public ArrayList<ClassListBaen.FstBean.SndBean.TrdBean> selectedClassItems = new ArrayList<>();
    /*已经选中的两级列表*/
    public LivePlayback livePlayback;
    /**
     * Grade-3 live videos queued by collectLiveTwoListVideos and read back by
     * startLiveTwoListDownload once the address reply arrives.
     */
    public ArrayList<LivePlayback.ListBean.OnelistBean.TwolistBean> selectedLiveTwoLists = new ArrayList<>();
    /*已经选中的一级列表*/
    public ArrayList<LivePlayback.ListBean.OnelistBean> selectedLiveOneLists = new ArrayList<>();
    /*视频请求的编号*/
    public String selectedIds;
    /*讲义下载*/
    public ArrayList<String> kejianUrls = new ArrayList<>();
    /*已经选中的班级课-讲义*/
    public ArrayList<ClassListBaen.FstBean.SndBean.TrdBean> pendingClassItems = new ArrayList<>();
    /**
     * "|"-joined ids last sent by a handout collect step to requestKejianList, in the same format
     * as selectedIds.
     */
    public String selectedVids;
    /*已经选中的两级列表-讲义*/
    public ArrayList<LivePlayback.ListBean.OnelistBean.TwolistBean> pendingLiveTwoLists = new ArrayList<>();
    /*已经选中的一级列表*/
    public ArrayList<LivePlayback.ListBean.OnelistBean> pendingLiveOneLists = new ArrayList<>();
    /*当前网络类型*/
    public boolean isWifi;

    /*百家云视频管理器*/
    public DownloadCache baijiayunManager;
    /**
     * Set once in initDownloadManagers; Baijiayun collect steps drop selections whose id equals
     * getTvid of an entry here and count its size against the 100-video limit.
     */
    public List<BaijiayunDownloadInfo> baijiayunDownloaded;
    /**
     * Its size feeds the footer count in initViews.
     */
    public List<BaijiayunDownloadInfo> baijiayunPending;

    /*视频管理器*/
    public VideoDownloadManager videoDownloadManager;
    /**
     * Url-path collect steps drop selections matching getUrlid of these entries and allow at most
     * 100 minus this size new videos.
     */
    public List<DownloadVideoInfo> downloadedVideos;
    /**
     * Its size is the footer count on the url path, unless it is zero.
     */
    public List<DownloadVideoInfo> downloadingVideos;

    /*PDF管理器*/
    public PdfDownloadManager pdfDownloadManager;
    /**
     * Every handout collect step matches selections against getUrlid here and caps new handouts at
     * 100 minus this size, whatever videoSource is.
     */
    public List<DownloadPDFInfo> downloadedPdfs;
    public List<DownloadPDFInfo> downloadingPdfs;

    @Override
    public void initStatusBar() {
        super.initStatusBar();
        // When setStatusBarLightMode reports failure, a fixed status bar color is set instead.
        if(!PermissionUtil.setStatusBarLightMode(this, true)){
            PermissionUtil.setStatusBarColor(this, 0x55000000);//自定义状态栏颜色
        }
    }

    /*检测当前网络*/
    public final void checkNetworkType() {
        // Every start step calls this first, so isWifi reflects the network at the moment a
        // download is queued rather than when the screen opened; the value is handed to the
        // download helpers.
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // Anything other than Wi-Fi, including mobile data or no active network, counts as not
        // Wi-Fi.
        if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            isWifi = true;
        } else {
            isWifi = false;
        }
    }

    //获取视频列表(动态视频课程)
    public void requestVideoList() {
        // The parameters carry the account session, the course id and the section (model); the
        // reply is the live-playback tree for that section plus its grade.
        Map<String, String> map = new HashMap<>();
        map.put("uid", App.loadAccount(context).getUid());
        map.put("sessionid",App.loadAccount(context).getSessionid());
        map.put("courseid", course.getId());
        map.put("type", model);
        map.put("ip", NetworkUtils2.getIpAddress());
        map.put("from","androidapp");
        // The loading dialog shown here is closed by dismissDialogs in both the success and the
        // error callback.
        showLoading(false);
        VolleyHttpUtil.sendPostRequest(context, className, App.apiBaseUrl + "/video/getvideolist", "【动态视频】获取视频列表", map, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dismissDialogs();

                try {
                    JSONObject obj = new JSONObject(response);
                    // optInt yields 0 when "errcode" is missing, so a reply without that key takes
                    // the success branch; any nonzero code leaves the pages as they were with no
                    // message.
                    int errCode = obj.optInt("errcode");
                    if (errCode == 0) {//请求成功
                        /*获取关键数据数据*/
                        grade=obj.optInt("grade");
                        // grade is read before this line so that the pruning below knows how deep
                        // the tree is; Gson then maps the whole reply onto LivePlayback.
                        livePlayback= new Gson().fromJson(obj.toString(),LivePlayback.class);
                        /*过滤*/
                        filterLiveByPurchase();
                        // The pages are refreshed only after pruning, so they are built from the
                        // tree with unbought, non-free entries already removed.
                        refreshFragments();
                    }
                } catch (JSONException e) {
                    // A malformed reply is only logged; the loading dialog was already dismissed,
                    // so the screen simply stays empty.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissDialogs();
                showToast(cn.talnono.R.string.network_error);
            }
        });
    }

    //根据模块ID获取视频模块视频源
    public final void requestModuleVideoSource(String type) {
        // No loading dialog is shown for this lookup, but both callbacks still call
        // dismissDialogs.
        Map<String,String> map = new HashMap<>();
        map.put("module",type);
        map.put("courseid",course.getId());
        // The reply arrives asynchronously after readIntentExtras returns, so code that runs later
        // in onCreate, such as the footer count in initViews, may still see the default
        // videoSource of 1.
        VolleyHttpUtil.sendPostRequest(context,className,App.apiBaseUrl+"/video/getModuleVideoSource","【班级】根据模块ID获取视频模块视频源",map,new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dismissDialogs();
                try {
                    JSONObject obj = new JSONObject(response);
                    int errCode = obj.optInt("errcode");
                    if(errCode == 0){
                        // On a nonzero errcode or a parse error videoSource keeps its previous
                        // value, which means the url path.
                        videoSource = obj.optInt("videosource");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissDialogs();
                showToast(cn.talnono.R.string.network_error);
            }
        });
    }

    //获取知识点列表
    public void requestKnowPointList() {
        // Used only on the class-course path; the reply is the three-level knowPoint tree (Fst,
        // Snd, Trd).
        Map<String,String> map = new HashMap<>();
        map.put("courseid",course.getId());
        map.put("sessionid", App.loadAccount(context).getSessionid());
        map.put("uid", App.loadAccount(context).getUid());
        showLoading(false);
        VolleyHttpUtil.sendPostRequest(context,className, App.apiBaseUrl + "/knowPoint/getlist","【章节课】获取章节考点列表",map, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dismissDialogs();
                try {
                    JSONObject obj = new JSONObject(response);
                    int errCode = obj.optInt("errcode");
                    if(errCode == 0){
                        /*获取关键数据数据*/
                        classList = new Gson().fromJson(obj.toString(), ClassListBaen.class);
                        // Pruning runs before refreshFragments for the same reason as on the live
                        // path: the pages are built from the already pruned tree.
                        filterClassByPurchase();
                        refreshFragments();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissDialogs();
                showToast(cn.talnono.R.string.network_error);

            }
        });
    }

    //批量获取讲义地址
    public void requestKejianList(String vids) {
        // vids is the "|"-joined id string built by a handout collect step; no loading dialog is
        // shown for this request.
        Map<String,String> map = new HashMap<>();
        map.put("uid", App.loadAccount(context).getUid());
        map.put("sessionid", App.loadAccount(context).getSessionid());
        map.put("channelnumber", vids);
        map.put("courseid", course.getId());
        map.put("type", model);
        VolleyHttpUtil.sendPostRequest(context, className, App.apiBaseUrl + "/knowPoint/getKejianList", "【章节课】批量获取讲义地址", map, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject obj = new JSONObject(response.toString());
                    int errCode = obj.optInt("errcode");
                    String errMsg = obj.optString("errmsg");
                    if (errCode == 0) {
                        if (obj.has("list")) {
                            // parseKejianUrls runs only for a non-empty array, while the start
                            // step below runs whenever the "list" key is present.
                            JSONArray kejianList = obj.optJSONArray("list");
                            if (kejianList != null && kejianList.length() > 0) {
                                parseKejianUrls(kejianList);
                            }
                            // This dispatch mirrors cacheKejianSelection, so the reply reaches the
                            // start step that pairs with the collect step that sent the request.
                            if (isClass == 1) {
                                startKejianClassDownload();
                            }else{
                                if (grade == 2) {
                                    startKejianOneListDownload();
                                }else if(grade == 3){
                                    startKejianTwoListDownload();
                                }
                            }
                        }
                    }else if (errCode == 10004) { //没有购买
                        // Error 10004 means the course is not purchased: the confirm button opens
                        // VIPCoursesActivity with the selected category id as "CateID", and the
                        // other button only closes the dialog; the dialog can also be cancelled.
                        context.getResources();
                        showTwoButtonAlertCancelable(
                                context.getResources().getString(R.string.buy_course_title),
                                context.getResources().getString(R.string.buy_course_content),
                                context.getResources().getString(R.string.buy_course_title), new BaseDialog.ButtonCallback() {
                                    @Override
                                    public void onButtonClick(int resultCode, View view) {
                                        Intent intent = new Intent(context, VIPCoursesActivity.class);
                                        intent.putExtra("CateID", App.loadSelectedCategory().homeSelectCourse.getCategoryId());
                                        context.startActivity(intent);
                                    }
                                },
                                context.getResources().getString(R.string.buy_course_cancel), new BaseDialog.ButtonCallback() {
                                    @Override
                                    public void onButtonClick(int resultCode, View view) {
                                        dismissDialogs();
                                    }
                                },true);
                    }else if (errCode == 10003) {//没有签署
                        // Error 10003 means the course agreement is not signed: confirming opens
                        // SignAnAgreementActivity with the course id as "courseId" and "from" set
                        // to false.
                        getResources();
                        showTwoButtonAlertCancelable(
                                null,
                                "您还未签署相关协议，\n请签署后再来学习。",
                                "立即签署",
                                new BaseDialog.ButtonCallback() {
                                    @Override
                                    public void onButtonClick(int resultCode, View view) {
                                        context.startActivity(new Intent(context, SignAnAgreementActivity.class)
                                                .putExtra("courseId", course.getId())
                                                .putExtra("from", false));
                                    }
                                }, "返 回",
                                new BaseDialog.ButtonCallback() {
                                    @Override
                                    public void onButtonClick(int resultCode, View view) {
                                        dismissDialogs();
                                    }
                                }, true);
                    }else {
                        // Any other nonzero errcode shows the server's errmsg unchanged and starts
                        // no download.
                        showErrorMessage(errMsg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissDialogs();
                showToast(cn.talnono.R.string.network_error);
            }
        });
    }

    //批量获取视频地址
    public void requestVideoCodes(String ids) {
        // Besides the ids, the request carries the playback definition chosen in settings, so the
        // returned addresses follow that setting.
        Map<String,String> map = new HashMap<>();
        map.put("courseid", course.getId());
        map.put("uid", App.loadAccount(context).getUid());
        map.put("sessionid", App.loadAccount(context).getSessionid());
        map.put("definition", SettingsManager.getInstance().getDefinition(context));
        map.put("channelnumber", ids);
        map.put("type", model);
        // One reply handler serves all three video collect steps; which parse branch and which
        // start step run depends on videoSource, isClass and grade when the reply arrives.
        VolleyHttpUtil.sendPostRequest(context, className, App.apiBaseUrl + "/knowPoint/getVideocodeBatch", "【章节课】批量获取视频地址", map, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject obj = new JSONObject(response.toString());
                    int errCode = obj.optInt("errcode");
                    String errMsg = obj.optString("errmsg");
                    if (errCode == 0) {
                        if (videoSource == 3) {//视频源 3:百家云
                            if (obj.has("bjy_list")) {//百家云视频列表
                                // Baijiayun path: the download starts only when the reply has a
                                // "bjy_list" key.
                                JSONArray bjyList = obj.optJSONArray("bjy_list");
                                if (bjyList != null) {
                                    // Cleared before refilling so a repeated request does not
                                    // append to the previous reply's entries; two old entries plus
                                    // a new reply of three leave three, not five.
                                    tokens.clear();
                                    vids.clear();
                                    channelNumbers.clear();
                                    // Each element supplies vid and token from its nested
                                    // "parameters" object and channelnumber from the element
                                    // itself.
                                    for (int i=0;i<bjyList.length();i++){
                                        JSONObject optListBean = bjyList.optJSONObject(i);
                                        JSONObject parameterss = optListBean.optJSONObject("parameters");
                                        vids.add(parameterss.optString("vid"));
                                        tokens.add(parameterss.optString("token"));
                                        channelNumbers.add(optListBean.optString("channelnumber"));
                                    }
                                }
                                //启动下载
                                if (isClass == 1) {
                                    // Class videos start with the three lists just filled and the
                                    // names taken from selectedClassItems.
                                    startClassDownload();
                                }else{
                                    // grade 2 leads to the one-level start step and grade 3 to the
                                    // two-level one; other grades start nothing.
                                    if (grade == 2) {
                                        startLiveOneListDownload();
                                    }else if(grade == 3){
                                        startLiveTwoListDownload();
                                    }
                                }
                            }
                        }else {
                            // Url path: the download starts only when the reply has a "list" key,
                            // and urls is replaced only for a non-empty array.
                            if (obj.has("list")) {
                                JSONArray urlList = obj.optJSONArray("list");
                                if (urlList != null && urlList.length() > 0) {
                                    // parseUrls keeps the server's array order, which the start
                                    // steps pair with names built from the selection lists.
                                    parseUrls(urlList);
                                }
                                //启动下载
                                if (isClass == 1) {
                                    /*video*/
                                    startClassDownload();
                                } else {
                                    // Same grade dispatch as in the Baijiayun branch.
                                    if (grade == 2) {
                                        /*live*/
                                        startLiveOneListDownload();
                                    }else if(grade == 3){
                                        /*live*/
                                        startLiveTwoListDownload();
                                    }
                                }
                            }
                        }
                    } else if (errCode == 10004) { //没有购买
                        // Same purchase dialog as in requestKejianList, leading to
                        // VIPCoursesActivity.
                        context.getResources();
                        showTwoButtonAlertCancelable(
                                context.getResources().getString(R.string.buy_course_title),
                                context.getResources().getString(R.string.buy_course_content),
                                context.getResources().getString(R.string.buy_course_title),
                                new BaseDialog.ButtonCallback() {
                                    @Override
                                    public void onButtonClick(int resultCode, View view) {
                                        Intent intent = new Intent(context, VIPCoursesActivity.class);
                                        intent.putExtra("CateID", App.loadSelectedCategory().homeSelectCourse.getCategoryId());
                                        context.startActivity(intent);
                                    }
                                },
                                context.getResources().getString(R.string.buy_course_cancel), new BaseDialog.ButtonCallback() {
                                    @Override
                                    public void onButtonClick(int resultCode, View view) {
                                        dismissDialogs();
                                    }
                                },true);
                    }else if (errCode == 10003) {//没有签署
                        // Same agreement dialog as in requestKejianList, leading to
                        // SignAnAgreementActivity.
                        getResources();
                        showTwoButtonAlertCancelable(
                                null,
                                "您还未签署相关协议，\n请签署后再来学习。",
                                "立即签署",
                                new BaseDialog.ButtonCallback() {
                                    @Override
                                    public void onButtonClick(int resultCode, View view) {
                                        context.startActivity(new Intent(context, SignAnAgreementActivity.class)
                                                .putExtra("courseId", course.getId())
                                                .putExtra("from", false));
                                    }
                                }, "返 回",
                                new BaseDialog.ButtonCallback() {
                                    @Override
                                    public void onButtonClick(int resultCode, View view) {
                                        dismissDialogs();
                                    }
                                }, true);
                    }else {
                        // Any other code shows the server's errmsg and starts no download.
                        showErrorMessage(errMsg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissDialogs();
                showToast(cn.talnono.R.string.network_error);
            }
        });
    }

    /**
     * Must run before any request, since every request reads course.getId() and most also send
     * model.
     */
    public final void readIntentExtras(Intent intent) {
        // Gson returns null for a null string, so a missing "course" extra falls through to the
        // course held by the selected category.
        course = new Gson().fromJson(intent.getStringExtra("course"), HomeSelectCourse.CourseListBean.class);
        /*为空的时候*/
        if (course == null) {
            // Fallback course, used so the course id and title are still available to the requests
            // and helpers.
            course = App.loadSelectedCategory().selectedCourse;
        }
        // model and isClass come from getIntent() while course and modelTitle come from the
        // parameter; onCreate passes getIntent(), so both read the same intent.
        model = getIntent().getStringExtra("model");
        isClass = getIntent().getIntExtra("isClass", 0);
        modelTitle=intent.getStringExtra("modeltitle");
        /*网络请求，判断当前模块视频来源*/
        requestModuleVideoSource(model);
    }

    /*初始化manager*/
    public final void initDownloadManagers() {
        // Must run before initViews, which reads downloadingVideos and baijiayunPending for the
        // footer, and before any collect step, which compares selections with the downloaded
        // lists.
        videoDownloadManager = VideoDownloadManager.getInstance();
        downloadedVideos = videoDownloadManager.getDownloadedList();//已下载
        downloadingVideos = videoDownloadManager.getDownloadingList();//正在下载

        pdfDownloadManager = PdfDownloadManager.getInstance();
        downloadedPdfs = pdfDownloadManager.getDownloadedList();//已下载
        downloadingPdfs = pdfDownloadManager.getDownloadingList();//正在下载

        // The Baijiayun cache is obtained with this activity as its context.
        baijiayunManager = DownloadCache.getInstance(this);
        baijiayunDownloaded = baijiayunManager.getFinishedInfos();// 百家云   已缓存
        baijiayunPending = baijiayunManager.getUnfinishedInfos();// 下载队列
    }

    /*初始化UI*/
    public final void initViews() {
        // Needs setContentView to have run, since every view here is looked up by id in that
        // layout.
        shipingLayout = findViewById(R.id.shiping_ll);
        jiangyiLayout = findViewById(R.id.jiangyi_ll);
        shipingLayout.setOnClickListener(this);
        jiangyiLayout.setOnClickListener(this);

        shipingTab = findViewById(R.id.shiping_tv);
        jiangyiTab = findViewById(R.id.jiangyi_Tv);
        shipingLine = findViewById(R.id.lineforbuypre1s);
        jiangyiLine = findViewById(R.id.lineforbuypre2s);

        backButton = findViewById(R.id.dwgobcak_iv);
        backButton.setOnClickListener(this);

        cacheAllButton = findViewById(R.id.huancunall_tv);
        cacheAllButton.setEnabled(true);
        cacheAllButton.setOnClickListener(this);

        bottomBar = findViewById(R.id.chakanhc_tvbar);
        bottomBar.setOnClickListener(this);

        /*百家云视频源*/
        if (videoSource == 3) {
            // Example: with videoSource 3 and four unfinished Baijiayun items the footer shows 4;
            // on the url path with no video downloads running but two unfinished Baijiayun items
            // it shows 2.
            cacheCount = baijiayunPending.size();
        }else{
            cacheCount=downloadingVideos.size();
            if (cacheCount == 0) {
                if (baijiayunPending.size() > 0) {
                    cacheCount = baijiayunPending.size();
                }
            }
        }

        // A positive count is added to the footer, otherwise the footer is reset; any exception
        // from addCount is only logged.
        if (cacheCount > 0) {
            try {
                bottomBar.addCount(cacheCount);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            bottomBar.reset();
        }

        downloadedText = findViewById(R.id.yixiazaiTv);
        remainingText = findViewById(R.id.shengyuTv);
        // Prints totalFileLength, so sumDownloadedLength must have run first, which onCreate
        // arranges.
        downloadedText.setText("已下载" + FileUtils.formatFileSize(totalFileLength));
        // Free storage is read once here and shown next to the downloaded total.
        remainingText.setText("剩余" + app.download3.FileUtils.formatSize(app.download3.FileUtils.getAvailableStorage(), false));
    }

    /*计算每个缓存文件的文件大小之和*/
    public void sumDownloadedLength() {
        // Each manager is skipped if null, and its finished list is queried again on every loop
        // pass; finished files of 10, 20 and 5 bytes add 35 to totalFileLength.
        if (videoDownloadManager != null) {
            for (int i = 0; i < videoDownloadManager.getFinishedList().size(); i++) {
                totalFileLength += videoDownloadManager.getFinishedList().get(i).getFileLength();
            }
        }

        if (pdfDownloadManager != null) {
            for (int i = 0; i < pdfDownloadManager.getFinishedList().size(); i++) {
                totalFileLength += pdfDownloadManager.getFinishedList().get(i).getFileLength();
            }
        }

        if (baijiayunManager != null) {
            for (int i = 0; i < baijiayunManager.getFinishedInfos().size(); i++) {
                totalFileLength += baijiayunManager.getFinishedInfos().get(i).getFileLength();
            }
        }
    }

    /*解析讲义URL*/
    public final void parseKejianUrls(JSONArray optList) {
        // Empties kejianUrls, then appends one decoded "kejian" value per array element in array
        // order; "a%20b.pdf" becomes "a b.pdf".
        if (kejianUrls != null && kejianUrls.size() > 0) {
            kejianUrls.clear();
        }
        for (int i = 0; i < optList.length(); i++) {
            JSONObject kejianObj = optList.optJSONObject(i);
            String url = kejianObj.optString("kejian");
            String channelnumber = kejianObj.optString("channelnumber");
            try {
                // If the encoding is rejected the exception is logged and the still-encoded string
                // is added.
                url = URLDecoder.decode(url, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            kejianUrls.add(url);
        }
    }

    /**
     * Same as parseKejianUrls but for the "url" field of video replies; urls is emptied first so
     * only the latest reply's addresses remain.
     */
    public final void parseUrls(JSONArray optList) {
        if (urls != null && urls.size() > 0) {
            urls.clear();
        }
        for (int i = 0; i < optList.length(); i++) {
            JSONObject obj = optList.optJSONObject(i);
            String url = obj.optString("url");
            try {
                url = URLDecoder.decode(url, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            urls.add(url);
        }
    }

    /**
     * Prunes livePlayback in place after each video-list reply. An entry is allowed when its isbuy
     * or isfree equals "1", and TextUtils.equals gives false when a value is null. With grade 3
     * the TwolistBean flags decide whether a OnelistBean is removed, and those results decide
     * whether the list entry goes; with grade 2 the OnelistBean flags decide directly. Other
     * grades leave the tree unchanged.
     */
    public final void filterLiveByPurchase() {
        if (grade==3) {
            // The size is re-read on each pass because entries are removed while the loop runs.
            for (int i = 0; i < livePlayback.getList().size(); i++) {
                LivePlayback.ListBean playback = livePlayback.getList().get(i);
                boolean remove = false;
                for (int j = 0; j < playback.getOnelist().size(); j++) {
                    LivePlayback.ListBean.OnelistBean onelistBean = playback.getOnelist().get(j);
                    boolean remove2 = false;
                    for (int k = 0; k < onelistBean.getTwolist().size(); k++) {
                        LivePlayback.ListBean.OnelistBean.TwolistBean twolistBean = onelistBean.getTwolist().get(k);
                        // Allow rule for grade 3, applied to each TwolistBean under the current
                        // OnelistBean.
                        if (TextUtils.equals(twolistBean.getIsbuy(), "1") || TextUtils.equals(twolistBean.getIsfree(),"1")) {
                            remove2 = false;
                        } else {
                            remove2 = true;
                        }
                    }
                    if (remove2) {
                        // Removal is by object, taking the OnelistBean out of its parent's list.
                        playback.getOnelist().remove(onelistBean);
                        // Removing shifts later entries down; setting j to -1 makes the loop's j++
                        // restart at index 0 of the shortened list so no entry is skipped.
                        j = -1;
                        remove = true;
                    } else {
                        remove = false;
                    }
                }
                if (remove) {
                    livePlayback.getList().remove(playback);
                    // After the list entry is removed, i-- makes the next pass read the entry that
                    // moved into position i.
                    i--;
                }
            }
        }else if (grade==2) {//LIVE 第一类
            // Grade-2 trees have no TwolistBean level, so the OnelistBean flags alone decide
            // whether a list entry is dropped.
            for (int i = 0; i < livePlayback.getList().size(); i++) {
                LivePlayback.ListBean playback = livePlayback.getList().get(i);
                boolean remove = false;
                for (int j = 0; j < playback.getOnelist().size(); j++) {
                    LivePlayback.ListBean.OnelistBean onelistBean = playback.getOnelist().get(j);
                    // Here isfree is a string compared with "1", as on the grade-3 path.
                    if (TextUtils.equals(onelistBean.getIsbuy(), "1")|| TextUtils.equals(onelistBean.getIsfree(),"1")) {
                        remove = false;
                    }else {
                        remove = true;
                    }
                }
                if (remove) {
                    livePlayback.getList().remove(playback);
                    // Same index step back as in the grade-3 branch, so the following entry is not
                    // skipped.
                    i--;
                }
            }
        }
    }

    /**
     * Prunes the class tree (Fst, Snd, Trd) in place with the same structure as the grade-3 live
     * filter: TrdBean flags decide whether a SndBean is removed, and those results decide whether
     * its FstBean goes. isbuy is compared with the string "1", while isfree is an int compared
     * with 1.
     */
    public final void filterClassByPurchase() {
        for (int i = 0; i < classList.getFst().size(); i++) {
            ClassListBaen.FstBean fstBean = classList.getFst().get(i);
            boolean remove = false;
            for (int j = 0; j < fstBean.getSnd().size(); j++) {
                ClassListBaen.FstBean.SndBean sndBean = fstBean.getSnd().get(j);
                boolean remove2 = false;
                for (int k = 0; k < sndBean.getTrd().size(); k++) {
                    ClassListBaen.FstBean.SndBean.TrdBean trdBean = sndBean.getTrd().get(k);
                    if (TextUtils.equals(trdBean.getIsbuy(), "1") || trdBean.getIsfree() == 1) {
                        remove2 = false;
                    }else {
                        remove2 = true;
                    }
                }
                if (remove2) {
                    fstBean.getSnd().remove(sndBean);
                    // Restarts the scan of the shortened Snd list at index 0 after the removal,
                    // for the same reason as in the live filter.
                    j = -1;
                    remove = true;
                } else {
                    remove = false;
                }
            }
            if (remove) {
                classList.getFst().remove(fstBean);
                // Steps back so the FstBean that moved into position i is examined next.
                i--;
            }
        }
    }

    /*填充列表*/
    public final void initViewPager() {
        viewPager = findViewById(R.id.download_viewPagers);
        // The adapter reads the fragments list on demand, so page count and order follow that
        // list; createFragments runs before this in onCreate.
        pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {

            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        };
        viewPager.setAdapter(pagerAdapter);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Mirrors the tab-click branches in onClick so that swiping and tapping leave the
                // same styling and currentTab; position 0 maps to tab 1 and position 1 to tab 2.
                switch (position) {
                    case 0:
                        currentTab = 1;
                        shipingLine.setVisibility(View.VISIBLE);
                        shipingTab.setTextColor(getResources().getColor(R.color.theme_bar_title));
                        jiangyiTab.setTextColor(getResources().getColor(R.color.g333333));
                        jiangyiLine.setVisibility(View.GONE);
                        break;
                    case 1:
                        currentTab = 2;
                        shipingLine.setVisibility(View.GONE);
                        jiangyiTab.setTextColor(getResources().getColor(R.color.theme_bar_title));
                        shipingTab.setTextColor(getResources().getColor(R.color.g333333));
                        jiangyiLine.setVisibility(View.VISIBLE);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /*初始化fragment*/
    public final void createFragments() {
        // Adding the video page first and the handout page second fixes positions 0 and 1;
        // onCreate calls this once, and a second call would append two more pages.
        shipingFragment = new SelectcourseDowloadshipingfragment();
        fragments.add(shipingFragment);

        jiangyiFragment = new SelectcourseDowloadjiangyifragment();
        fragments.add(jiangyiFragment);
    }

    /*刷新fragment*/
    public final void refreshFragments() {
        ((SelectcourseDowloadshipingfragment) shipingFragment).setupAdapter();
        ((SelectcourseDowloadjiangyifragment) jiangyiFragment).setupExpandableList();
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id; ids not listed here do nothing.
        switch (v.getId()) {
            case R.id.dwgobcak_iv:  //返回
                finish();
                break;
            // The footer bar opens MyCacheActivity, where cached files are managed.
            case R.id.chakanhc_tvbar:
                //跳转到缓存管理界面
                startActivity(new Intent(context, MyCacheActivity.class));
                break;
            case R.id.huancunall_tv://点击缓存
                // Tab 1 queues videos and tab 2 queues handouts.
                switch (currentTab) {
                    case 1:
                        cacheVideoSelection();
                        break;
                    case 2:
                        cacheKejianSelection();
                        break;
                }
                break;
            case R.id.shiping_ll://视频
                currentTab = 1;
                shipingLine.setVisibility(View.VISIBLE);
                shipingTab.setTextColor(getResources().getColor(R.color.theme_bar_title));
                jiangyiTab.setTextColor(getResources().getColor(R.color.g333333));
                jiangyiLine.setVisibility(View.GONE);
                if (viewPager != null) {
                    viewPager.setCurrentItem(0);
                }
                break;
            case R.id.jiangyi_ll://讲义
                currentTab = 2;
                shipingLine.setVisibility(View.GONE);
                jiangyiTab.setTextColor(getResources().getColor(R.color.theme_bar_title));
                shipingTab.setTextColor(getResources().getColor(R.color.g333333));
                jiangyiLine.setVisibility(View.VISIBLE);
                if (viewPager != null) {
                    viewPager.setCurrentItem(1);
                }
                break;
        }
    }

    /*保存班级选中数据*/
    public final void collectClassVideos() {
        // Gathers every bought or free TrdBean of the class tree, drops those already downloaded,
        // trims to the 100-video limit and sends their ids to requestVideoCodes;
        // startClassDownload then runs from the reply. The previous selection is cleared first so
        // repeated taps don't accumulate items.
        if (selectedClassItems.size() > 0) {
            selectedClassItems.clear();
        }
        ArrayList<ClassListBaen.FstBean.SndBean.TrdBean> collectList = new ArrayList<>();
        for (int i = 0; i < classList.getFst().size(); i++) {
            ClassListBaen.FstBean fstBean = classList.getFst().get(i);
            for (int j = 0; j < fstBean.getSnd().size(); j++) {
                ClassListBaen.FstBean.SndBean sndBean = fstBean.getSnd().get(j);
                for (int k = 0; k < sndBean.getTrd().size(); k++) {
                    ClassListBaen.FstBean.SndBean.TrdBean trdBean = sndBean.getTrd().get(k);
                    // Same allow rule as filterClassByPurchase, with isfree compared as an int.
                    if (TextUtils.equals(trdBean.getIsbuy(), "1") || trdBean.getIsfree() == 1) {
                        collectList.add(trdBean);
                    }
                }
            }
        }
        selectedClassItems.addAll(collectList);
        /*百家云视频源*/
        if (videoSource == 3) {
            /*检查是否与已下载文件中有相同项,如果有则从列表中剔除*/
            for (int i = 0; i < selectedClassItems.size(); i++) {
                // Baijiayun path: each selection is matched against getTvid of the finished
                // Baijiayun items.
                ClassListBaen.FstBean.SndBean.TrdBean trdBean = selectedClassItems.get(i);
                for (int k = 0; k < baijiayunDownloaded.size(); k++) {
                    String vidK = baijiayunDownloaded.get(k).getTvid();
                    if (TextUtils.equals(trdBean.getId(), vidK)) {
                        // After a removal i is set to -1 and the inner loop exits, so scanning
                        // restarts at index 0 of the shortened list; ids [5, 8, 9] with "8"
                        // already downloaded become [5, 9] and are rescanned from 5.
                        selectedClassItems.remove(i);
                        i = -1;
                        break;
                    }
                }
            }
            /*偏大调整到100*/
            if (selectedClassItems.size() > 100 - baijiayunDownloaded.size()) {
                // Removes from the end until the size is at most 100 minus the downloaded count;
                // with 97 Baijiayun videos downloaded and 6 selected, the first 3 remain.
                int j = selectedClassItems.size() - 1;
                while (j < selectedClassItems.size() && (selectedClassItems.size() > (100 - baijiayunDownloaded.size()))) {
                    selectedClassItems.remove(j);
                    j = selectedClassItems.size() - 1;
                }
            }
            /*已缓存满100个，不允许再下载了*/
            if (selectedClassItems.size() < 1 && baijiayunDownloaded.size() >= 100) {
                // Nothing is left and the limit is reached, so a long toast tells the user to
                // delete cached videos before downloading more.
                CustomToast.makeToast(context,"您最多只能缓存"
                                + 100 + "个视频,\n如果还需要下载视频，\n请先到离线缓存管理界面删除已经看过的视频！",
                        Toast.LENGTH_LONG).show();
                return;
            }
            if (selectedClassItems.size() < 1) {
                // Nothing is left but the limit is not reached (every item is already downloaded),
                // so it returns silently without a request.
                return;
            }
        } else {
            /*检查是否与已下载文件中有相同项,如果有则从列表中剔除*/
            for (int i = 0; i < selectedClassItems.size(); i++) {
                // Url path: each selection is matched against getUrlid of the downloaded videos.
                ClassListBaen.FstBean.SndBean.TrdBean trdBean = selectedClassItems.get(i);
                for (int k = 0; k < downloadedVideos.size(); k++) {
                    String vidK = downloadedVideos.get(k).getUrlid();
                    if (TextUtils.equals(trdBean.getId(), vidK)) {
                        selectedClassItems.remove(i);
                        i = -1;
                        break;
                    }
                }
            }
            /*偏大调整到100*/
            if (selectedClassItems.size() > 100 - downloadedVideos.size()) {
                // Same trimming from the end, against the count of downloaded videos.
                int j = selectedClassItems.size() - 1;
                while (j < selectedClassItems.size() && (selectedClassItems.size() > (100 - downloadedVideos.size()))) {
                    selectedClassItems.remove(j);
                    j = selectedClassItems.size() - 1;
                }
            }
            /*已缓存满100个，不允许再下载了*/
            if (selectedClassItems.size() < 1 && downloadedVideos.size() >= 100) {
                // Same limit toast as on the Baijiayun path.
                CustomToast.makeToast(context,"您最多只能缓存"
                                + 100 + "个视频,\n如果还需要下载视频，\n请先到离线缓存管理界面删除已经看过的视频！",
                        Toast.LENGTH_LONG).show();
                return;
            }
            if (selectedClassItems.size() < 1) {
                // Everything selected is already downloaded, so no request is sent.
                return;
            }
        }
        // Joins the ids with "|" between them in list order; [5, 9, 12] gives "5|9|12". This is
        // also the order startClassDownload uses for names and ids.
        StringBuffer s = new StringBuffer();
        boolean isFirst = false;
        for (int k = 0; k < selectedClassItems.size(); k++) {
            if (isFirst && selectedClassItems.size() > 0) {
                if (!selectedClassItems.toString().endsWith("|")) {
                    s.append("|");
                }
            }
            s.append(selectedClassItems.get(k).getId());
            isFirst = true;
        }
        selectedIds = s.toString();
        // The reply leads to startClassDownload while isClass is 1.
        requestVideoCodes(selectedIds);
    }

    /*启动视频下载【班级选中完整版】*/
    public final void startClassDownload() {
        // Runs from requestVideoCodes' reply; names and ids come from selectedClassItems in the
        // same order the ids were sent.
        checkNetworkType();
        ArrayList<String> names = new ArrayList<>();
        ArrayList<String> ids = new ArrayList<>();
        for (int m = 0; m < selectedClassItems.size(); m++) {
            names.add(selectedClassItems.get(m).getName());
            ids.add(selectedClassItems.get(m).getId());
        }
        if (videoSource == 3) {
            // Baijiayun: passes channelNumbers, vids and tokens from the reply together with the
            // names; the ids list built above is not passed on this path.
            DownloadLauncher.checkAndStartDownload(this, isWifi, channelNumbers, vids, tokens, names, course.getTitle(), model, modelTitle, true, DownloadType.Video);
        } else {
            // Url path: passes urls from the reply with the names and ids built above.
            VideoCourseCacheHelper.cacheVideoListWithDialog(this, isWifi, urls, names, ids, course.getTitle(), model, modelTitle, true);
        }
    }

    /*保存直播双列表选中数据*/
    public final void collectLiveTwoListVideos() {
        // Same steps as collectClassVideos for grade-3 live trees: every bought or free
        // TwolistBean is gathered, matched on getVid, trimmed to the limit and sent to
        // requestVideoCodes.
        if (selectedLiveTwoLists.size() > 0) {
            selectedLiveTwoLists.clear();
        }
        ArrayList<LivePlayback.ListBean.OnelistBean.TwolistBean> collectList = new ArrayList<>();
        for (int i = 0; i < livePlayback.getList().size(); i++) {
            LivePlayback.ListBean listBean = livePlayback.getList().get(i);
            for (int j = 0; j < listBean.getOnelist().size(); j++) {
                LivePlayback.ListBean.OnelistBean onelistBean = listBean.getOnelist().get(j);
                for (int k = 0; k < onelistBean.getTwolist().size(); k++) {
                    LivePlayback.ListBean.OnelistBean.TwolistBean twolistBean = onelistBean.getTwolist().get(k);
                    if (TextUtils.equals(twolistBean.getIsbuy(), "1") || TextUtils.equals(twolistBean.getIsfree(), "1")) {
                        collectList.add(twolistBean);
                    }
                }
            }
        }
        selectedLiveTwoLists.addAll(collectList);
        /*百家云视频源*/
        if (videoSource == 3) {
            /*检查是否与已下载文件中有相同项,如果有则从列表中剔除*/
            for (int i = 0; i < selectedLiveTwoLists.size(); i++) {
                LivePlayback.ListBean.OnelistBean.TwolistBean twolistBean = selectedLiveTwoLists.get(i);
                for (int k = 0; k < baijiayunDownloaded.size(); k++) {
                    String vidK = baijiayunDownloaded.get(k).getTvid();
                    if (TextUtils.equals(twolistBean.getVid(), vidK)) {
                        // Restarts the duplicate scan at index 0 after a removal so shifted
                        // entries are not skipped.
                        selectedLiveTwoLists.remove(i);
                        i = -1;
                        break;
                    }
                }
            }
            /*偏大调整到100*/
            if (selectedLiveTwoLists.size() > 100 - baijiayunDownloaded.size()) {
                int j = selectedLiveTwoLists.size() - 1;
                // Removes from the end while the list exceeds 100 minus the downloaded Baijiayun
                // count; with 100 already downloaded the list is trimmed toward zero.
                while (j < selectedLiveTwoLists.size() && (selectedLiveTwoLists.size() > (100 - baijiayunDownloaded.size()))) {
                    selectedLiveTwoLists.remove(j);
                    j = selectedLiveTwoLists.size() - 1;
                }
            }
            /*已缓存满100个，不允许再下载了*/
            if (selectedLiveTwoLists.size() < 1 && baijiayunDownloaded.size() >= 100) {
                // Limit reached with nothing left, so the user is told to delete cached videos
                // first.
                CustomToast.makeToast(context,"您最多只能缓存"
                                + 100 + "个视频,\n如果还需要下载视频，\n请先到离线缓存管理界面删除已经看过的视频！",
                        Toast.LENGTH_LONG).show();
                return;
            }
            if (selectedLiveTwoLists.size() < 1) {
                // Everything is already downloaded, so no request is sent.
                return;
            }
        } else {
            /*检查是否与已下载文件中有相同项,如果有则从列表中剔除*/
            for (int i = 0; i < selectedLiveTwoLists.size(); i++) {
                LivePlayback.ListBean.OnelistBean.TwolistBean twolistBean = selectedLiveTwoLists.get(i);
                for (int k = 0; k < downloadedVideos.size(); k++) {
                    String vidK = downloadedVideos.get(k).getUrlid();
                    // Url path compares the TwolistBean vid with getUrlid of downloaded videos.
                    if (TextUtils.equals(twolistBean.getVid(), vidK)) {
                        selectedLiveTwoLists.remove(i);
                        i = -1;
                        break;
                    }
                }
            }
            /*偏大调整到100*/
            if (selectedLiveTwoLists.size() > 100 - downloadedVideos.size()) {
                int j = selectedLiveTwoLists.size() - 1;
                // Same end-trimming as on the Baijiayun branch, against downloadedVideos.
                while (j < selectedLiveTwoLists.size() && (selectedLiveTwoLists.size() > (100 - downloadedVideos.size()))) {
                    selectedLiveTwoLists.remove(j);
                    j = selectedLiveTwoLists.size() - 1;
                }
            }
            /*已缓存满100个，不允许再下载了*/
            if (selectedLiveTwoLists.size() < 1 && downloadedVideos.size() >= 100) {
                CustomToast.makeToast(context,"您最多只能缓存"
                                + 100 + "个视频,\n如果还需要下载视频，\n请先到离线缓存管理界面删除已经看过的视频！",
                        Toast.LENGTH_LONG).show();
                return;
            }
            if (selectedLiveTwoLists.size() < 1) {
                return;
            }
        }
        StringBuffer s = new StringBuffer();
        boolean isFirst = false;
        for (int k = 0; k < selectedLiveTwoLists.size(); k++) {
            if (isFirst && selectedLiveTwoLists.size() > 0) {
                if (!selectedLiveTwoLists.toString().endsWith("|")) {
                    s.append("|");
                }
            }
            // Vids joined with "|" in list order, the same order startLiveTwoListDownload uses for
            // titles.
            s.append(selectedLiveTwoLists.get(k).getVid());
            isFirst = true;
        }
        selectedIds = s.toString();
        // The reply leads to startLiveTwoListDownload while isClass is not 1 and grade is 3.
        requestVideoCodes(selectedIds);
    }

    /*启动直播双列表下载【全版本】*/
    public final void startLiveTwoListDownload() {
        // Names are the TwolistBean titles and ids their vids, built in the order the vids were
        // sent.
        checkNetworkType();
        ArrayList<String> names = new ArrayList<>();
        ArrayList<String> ids = new ArrayList<>();
        for (int m = 0; m < selectedLiveTwoLists.size(); m++) {
            names.add(selectedLiveTwoLists.get(m).getTitle());
            ids.add(selectedLiveTwoLists.get(m).getVid());
        }
        if (videoSource == 3) {
            // Baijiayun start with the lists filled by the reply.
            DownloadLauncher.checkAndStartDownload(this, isWifi, channelNumbers, vids, tokens, names, course.getTitle(), model, modelTitle, true, DownloadType.Video);
        } else {
            // Url path start with the decoded urls from the reply.
            VideoCourseCacheHelper.cacheVideoListWithDialog(this, isWifi, urls, names, ids, course.getTitle(), model, modelTitle, true);
        }
    }

    /*保存直播单列表选中数据*/
    public final void collectLiveOneListVideos() {
        // Grade-2 version of the video collect step: the items are the OnelistBean entries
        // themselves, keyed by getVid.
        if (selectedLiveOneLists.size() > 0) {
            selectedLiveOneLists.clear();
        }
        ArrayList<LivePlayback.ListBean.OnelistBean> collectList = new ArrayList<>();
        for (int i = 0; i < livePlayback.getList().size(); i++) {
            LivePlayback.ListBean listBean = livePlayback.getList().get(i);
            for (int j = 0; j < listBean.getOnelist().size(); j++) {
                LivePlayback.ListBean.OnelistBean onelistBean = listBean.getOnelist().get(j);
                if (TextUtils.equals(onelistBean.getIsbuy(), "1") || TextUtils.equals(onelistBean.getIsfree(), "1")) {
                    collectList.add(onelistBean);
                }
            }
        }
        selectedLiveOneLists.addAll(collectList);
        /*百家云视频源*/
        if (videoSource == 3) {
            /*检查是否与已下载文件中有相同项,如果有则从列表中剔除*/
            for (int i = 0; i < selectedLiveOneLists.size(); i++) {
                LivePlayback.ListBean.OnelistBean twolistBean = selectedLiveOneLists.get(i);
                for (int k = 0; k < baijiayunDownloaded.size(); k++) {
                    String vidK = baijiayunDownloaded.get(k).getTvid();
                    if (TextUtils.equals(twolistBean.getVid(), vidK)) {
                        // Restarts the duplicate scan at index 0 after a removal.
                        selectedLiveOneLists.remove(i);
                        i = -1;
                        break;
                    }
                }
            }
            /*偏大调整到100*/
            if (selectedLiveOneLists.size() > 100 - baijiayunDownloaded.size()) {
                int j = selectedLiveOneLists.size() - 1;
                // Trims from the end to 100 minus the downloaded Baijiayun count; 98 downloaded
                // and 5 selected leave the first 2.
                while (j < selectedLiveOneLists.size() && (selectedLiveOneLists.size() > (100 - baijiayunDownloaded.size()))) {
                    selectedLiveOneLists.remove(j);
                    j = selectedLiveOneLists.size() - 1;
                }
            }
            /*已缓存满100个，不允许再下载了*/
            if (selectedLiveOneLists.size() < 1 && baijiayunDownloaded.size() >= 100) {
                // Limit reached with nothing left, so the toast asks the user to free cache slots.
                CustomToast.makeToast(context,"您最多只能缓存"
                                + 100 + "个视频,\n如果还需要下载视频，\n请先到离线缓存管理界面删除已经看过的视频！",
                        Toast.LENGTH_LONG).show();
                return;
            }
            if (selectedLiveOneLists.size() < 1) {
                return;
            }
        } else {
            /*检查是否与已下载文件中有相同项,如果有则从列表中剔除*/
            for (int i = 0; i < selectedLiveOneLists.size(); i++) {
                LivePlayback.ListBean.OnelistBean twolistBean = selectedLiveOneLists.get(i);
                for (int k = 0; k < downloadedVideos.size(); k++) {
                    // Url path compares against getUrlid of downloaded videos.
                    String vidK = downloadedVideos.get(k).getUrlid();
                    if (TextUtils.equals(twolistBean.getVid(), vidK)) {
                        selectedLiveOneLists.remove(i);
                        i = -1;
                        break;
                    }
                }
            }
            /*偏大调整到100*/
            if (selectedLiveOneLists.size() > 100 - downloadedVideos.size()) {
                int j = selectedLiveOneLists.size() - 1;
                // Same end-trimming against downloadedVideos.
                while (j < selectedLiveOneLists.size() && (selectedLiveOneLists.size() > (100 - downloadedVideos.size()))) {
                    selectedLiveOneLists.remove(j);
                    j = selectedLiveOneLists.size() - 1;
                }
            }
            /*已缓存满100个，不允许再下载了*/
            if (selectedLiveOneLists.size() < 1 && downloadedVideos.size() >= 100) {
                CustomToast.makeToast(context,"您最多只能缓存"
                                + 100 + "个视频,\n如果还需要下载视频，\n请先到离线缓存管理界面删除已经看过的视频！",
                        Toast.LENGTH_LONG).show();
                return;
            }
            if (selectedLiveOneLists.size() < 1) {
                return;
            }
        }
        StringBuffer s = new StringBuffer();
        boolean isFirst = false;
        for (int k = 0; k < selectedLiveOneLists.size(); k++) {
            if (isFirst && selectedLiveOneLists.size() > 0) {
                if (!selectedLiveOneLists.toString().endsWith("|")) {
                    s.append("|");
                }
            }
            // Vids joined with "|" in list order.
            s.append(selectedLiveOneLists.get(k).getVid());
            isFirst = true;
        }
        selectedIds = s.toString();
        // The reply leads to startLiveOneListDownload while grade is 2.
        requestVideoCodes(selectedIds);
    }

    /*启动直播单列表下载【全版本】*/
    public final void startLiveOneListDownload() {
        // Titles and vids come from selectedLiveOneLists in the order they were sent.
        checkNetworkType();
        ArrayList<String> names = new ArrayList<>();
        ArrayList<String> ids = new ArrayList<>();
        for (int m = 0; m < selectedLiveOneLists.size(); m++) {
            names.add(selectedLiveOneLists.get(m).getTitle());
            ids.add(selectedLiveOneLists.get(m).getVid());
        }
        if (videoSource == 3) {
            DownloadLauncher.checkAndStartDownload(this, isWifi, channelNumbers, vids, tokens, names, course.getTitle(), model, modelTitle, true, DownloadType.Video);
        } else {
            VideoCourseCacheHelper.cacheVideoListWithDialog(this, isWifi, urls, names, ids, course.getTitle(), model, modelTitle, true);
        }
    }

    /*启动视频缓存*/
    public final void cacheVideoSelection() {
        // Video-tab entry of the cache-all button: the class path when isClass is 1, otherwise
        // grade 2 or 3 picks the live collect step, and any other grade does nothing.
        if (isClass == 1) {
            /*班级选课*/
            collectClassVideos();
        } else {
            if (grade == 2) {/*直播单列表件*/
                collectLiveOneListVideos();
            } else if (grade == 3) {/*直播双列表*/
                collectLiveTwoListVideos();
            }
        }
    }

    /*保存直播双列表选中数据*/
    public final void collectKejianTwoLists() {
        // Handout version of the grade-3 collect: the same TwolistBean gathering, but into
        // pendingLiveTwoLists, matched against downloaded PDFs and sent to requestKejianList.
        if (pendingLiveTwoLists.size() > 0) {
            pendingLiveTwoLists.clear();
        }
        ArrayList<LivePlayback.ListBean.OnelistBean.TwolistBean> collectList = new ArrayList<>();
        for (int i = 0; i < livePlayback.getList().size(); i++) {
            LivePlayback.ListBean listBean = livePlayback.getList().get(i);
            for (int j = 0; j < listBean.getOnelist().size(); j++) {
                LivePlayback.ListBean.OnelistBean onelistBean = listBean.getOnelist().get(j);
                for (int k = 0; k < onelistBean.getTwolist().size(); k++) {
                    LivePlayback.ListBean.OnelistBean.TwolistBean twolistBean = onelistBean.getTwolist().get(k);
                    if (TextUtils.equals(twolistBean.getIsbuy(), "1") || TextUtils.equals(twolistBean.getIsfree(), "1")) {
                        collectList.add(twolistBean);
                    }
                }
            }
        }
        pendingLiveTwoLists.addAll(collectList);
        /*检查是否与已下载文件中有相同项,如果有则从列表中剔除*/
        for (int i = 0; i < pendingLiveTwoLists.size(); i++) {
            LivePlayback.ListBean.OnelistBean.TwolistBean twolistBean = pendingLiveTwoLists.get(i);
            for (int k = 0; k < downloadedPdfs.size(); k++) {
                // Handouts are matched against getUrlid of finished PDFs, whatever videoSource is.
                String vidK = downloadedPdfs.get(k).getUrlid();
                if (TextUtils.equals(twolistBean.getVid(), vidK)) {
                    pendingLiveTwoLists.remove(i);
                    i = -1;
                    break;
                }
            }
        }
        /*偏大调整到100*/
        if (pendingLiveTwoLists.size() > 100 - downloadedPdfs.size()) {
            int j = pendingLiveTwoLists.size() - 1;
            // The j >= 0 test ends the loop once the list is empty, which happens when
            // downloadedPdfs holds more than 100 entries and the limit 100 minus its size is
            // negative.
            while (j >= 0 && j < pendingLiveTwoLists.size() && (pendingLiveTwoLists.size() > (100 - downloadedPdfs.size()))) {
                pendingLiveTwoLists.remove(j);
                j = pendingLiveTwoLists.size() - 1;
            }
        }
        /*现在已经下载了pdf 100 不允许再下载了*/
        if (pendingLiveTwoLists.size() < 1 && downloadedPdfs.size() >= 100) {
            // Limit reached with nothing left, so a long toast asks the user to delete cached
            // handouts first.
            CustomToast.makeToast(context,"您最多只能缓存"
                            + 100 + "个课件,\n如果还需要下载课件，\n请先到离线缓存管理界面删除已经看过的课件！",
                    Toast.LENGTH_LONG).show();
            return;
        }
        if (pendingLiveTwoLists.size() < 1) {
            // Every handout is already downloaded, so no request is sent.
            return;
        }
        StringBuffer s = new StringBuffer();
        boolean isFirst = false;
        for (int k = 0; k < pendingLiveTwoLists.size(); k++) {
            if (isFirst && pendingLiveTwoLists.size() > 0) {
                if (!pendingLiveTwoLists.toString().endsWith("|")) {
                    s.append("|");
                }
            }
            // Vids joined with "|" in list order; [7, 11] gives "7|11".
            s.append(pendingLiveTwoLists.get(k).getVid());
            isFirst = true;
        }
        selectedVids = s.toString();
        // The reply leads to startKejianTwoListDownload while grade is 3.
        requestKejianList(selectedVids);
    }

    /*启动直播双列表下载*/
    public final void startKejianTwoListDownload() {
        // The local vids list hides the field of the same name, so the Baijiayun lists are left
        // untouched here.
        checkNetworkType();
        ArrayList<String> titles = new ArrayList<>();
        ArrayList<String> vids = new ArrayList<>();
        for (int m = 0; m < pendingLiveTwoLists.size(); m++) {
            titles.add(pendingLiveTwoLists.get(m).getTitle());
            vids.add(pendingLiveTwoLists.get(m).getVid());
        }
        // Passes the decoded kejianUrls from the reply with titles and vids in sending order.
        CourseCacheHelper.cacheCourses(SelectCourseListActivity.this, isWifi,kejianUrls, titles, vids, course.getTitle(), model, modelTitle,true);
    }

    /*保存直播单列表选中数据*/
    public final void collectKejianOneLists() {
        // Handout version of the grade-2 collect: bought or free OnelistBean entries, matched
        // against downloaded PDFs and sent to requestKejianList.
        if (pendingLiveOneLists.size() > 0) {
            pendingLiveOneLists.clear();
        }
        ArrayList<LivePlayback.ListBean.OnelistBean> collectList = new ArrayList<>();
        for (int i = 0; i < livePlayback.getList().size(); i++) {
            LivePlayback.ListBean listBean = livePlayback.getList().get(i);
            for (int j = 0; j < listBean.getOnelist().size(); j++) {
                LivePlayback.ListBean.OnelistBean onelistBean = listBean.getOnelist().get(j);
                if (TextUtils.equals(onelistBean.getIsbuy(), "1") || TextUtils.equals(onelistBean.getIsfree(), "1")) {
                    collectList.add(onelistBean);
                }
            }
        }
        pendingLiveOneLists.addAll(collectList);
        /*检查是否与已下载文件中有相同项,如果有则从列表中剔除*/
        for (int i = 0; i < pendingLiveOneLists.size(); i++) {
            LivePlayback.ListBean.OnelistBean twolistBean = pendingLiveOneLists.get(i);
            for (int k = 0; k < downloadedPdfs.size(); k++) {
                String vidK = downloadedPdfs.get(k).getUrlid();
                if (TextUtils.equals(twolistBean.getVid(), vidK)) {
                    // Restarts the duplicate scan at index 0 after a removal.
                    pendingLiveOneLists.remove(i);
                    i = -1;
                    break;
                }
            }
        }
        /*偏大调整到100*/
        if (pendingLiveOneLists.size() > 100 - downloadedPdfs.size()) {
            int j = pendingLiveOneLists.size() - 1;
            // Same guarded end-trimming as in collectKejianTwoLists; 96 PDFs downloaded and 9
            // selected leave the first 4.
            while (j >= 0 && j < pendingLiveOneLists.size() && (pendingLiveOneLists.size() > (100 - downloadedPdfs.size()))) {
                pendingLiveOneLists.remove(j);
                j = pendingLiveOneLists.size() - 1;
            }
        }
        /*现在已经下载了pdf 100 不允许再下载了*/
        if (pendingLiveOneLists.size() < 1 && downloadedPdfs.size() >= 100) {
            // Limit reached with nothing left, so the handout limit toast is shown.
            CustomToast.makeToast(context,"您最多只能缓存"
                            + 100 + "个课件,\n如果还需要下载课件，\n请先到离线缓存管理界面删除已经看过的课件！",
                    Toast.LENGTH_LONG).show();
            return;
        }
        if (pendingLiveOneLists.size() < 1) {
            return;
        }
        StringBuffer s = new StringBuffer();
        boolean isFirst = false;
        for (int k = 0; k < pendingLiveOneLists.size(); k++) {
            if (isFirst && pendingLiveOneLists.size() > 0) {
                if (!pendingLiveOneLists.toString().endsWith("|")) {
                    s.append("|");
                }
            }
            s.append(pendingLiveOneLists.get(k).getVid());
            isFirst = true;
        }
        selectedVids = s.toString();
        // The reply leads to startKejianOneListDownload while grade is 2.
        requestKejianList(selectedVids);
    }

    /*启动直播单列表下载*/
    public final void startKejianOneListDownload() {
        // Titles and vids come from pendingLiveOneLists; the local vids list hides the field of
        // the same name.
        checkNetworkType();
        ArrayList<String> titles = new ArrayList<>();
        ArrayList<String> vids = new ArrayList<>();
        for (int m = 0; m < pendingLiveOneLists.size(); m++) {
            titles.add(pendingLiveOneLists.get(m).getTitle());
            vids.add(pendingLiveOneLists.get(m).getVid());
        }
        // Passes the decoded kejianUrls from the reply to the course cache helper.
        CourseCacheHelper.cacheCourses(SelectCourseListActivity.this, isWifi,kejianUrls, titles, vids, course.getTitle(), model, modelTitle,true);
    
    }

    /*保存班级选中数据 讲义*/
    public final void collectKejianClassItems() {
        // Handout version of collectClassVideos: bought or free TrdBean entries, matched on getId
        // against downloaded PDFs, trimmed to 100 and sent to requestKejianList.
        if (pendingClassItems.size() > 0) {
            pendingClassItems.clear();
        }
        ArrayList<ClassListBaen.FstBean.SndBean.TrdBean> collectList = new ArrayList<>();
        for (int i = 0; i < classList.getFst().size(); i++) {
            ClassListBaen.FstBean fstBean = classList.getFst().get(i);
            for (int j = 0; j < fstBean.getSnd().size(); j++) {
                ClassListBaen.FstBean.SndBean sndBean = fstBean.getSnd().get(j);
                for (int k = 0; k < sndBean.getTrd().size(); k++) {
                    ClassListBaen.FstBean.SndBean.TrdBean trdBean = sndBean.getTrd().get(k);
                    if (TextUtils.equals(trdBean.getIsbuy(), "1") || trdBean.getIsfree() == 1) {
                        collectList.add(trdBean);
                    }
                }
            }
        }
        pendingClassItems.addAll(collectList);
        /*检查是否与已下载文件中有相同项,如果有则从列表中剔除*/
        for (int i = 0; i < pendingClassItems.size(); i++) {
            ClassListBaen.FstBean.SndBean.TrdBean trdBean = pendingClassItems.get(i);
            for (int k = 0; k < downloadedPdfs.size(); k++) {
                String vidK = downloadedPdfs.get(k).getUrlid();
                // A TrdBean id equal to a finished PDF's getUrlid is removed, and the scan
                // restarts at index 0.
                if (TextUtils.equals(trdBean.getId(), vidK)) {
                    pendingClassItems.remove(i);
                    i = -1;
                    break;
                }
            }
        }
        /*偏大调整到100*/
        if (pendingClassItems.size() > 100 - downloadedPdfs.size()) {
            int j = pendingClassItems.size() - 1;
            // Trims from the end while the list exceeds 100 minus the PDF count, stopping once it
            // is empty.
            while (j >= 0 && j < pendingClassItems.size() && (pendingClassItems.size() > (100 - downloadedPdfs.size()))) {
                pendingClassItems.remove(j);
                j = pendingClassItems.size() - 1;
            }
        }
        /*现在已经下载了pdf 100 不允许再下载了*/
        if (pendingClassItems.size() < 1 && downloadedPdfs.size() >= 100) {
            // Limit reached with nothing left, so the user is told to delete cached handouts.
            CustomToast.makeToast(context,"您最多只能缓存"
                            + 100 + "个课件,\n如果还需要下载课件，\n请先到离线缓存管理界面删除已经看过的课件！",
                    Toast.LENGTH_LONG).show();
            return;
        }
        if (pendingClassItems.size() < 1) {
            return;
        }
        StringBuffer s = new StringBuffer();
        boolean isFirst = false;
        for (int k = 0; k < pendingClassItems.size(); k++) {
            if (isFirst && pendingClassItems.size() > 0) {
                if (!pendingClassItems.toString().endsWith("|")) {
                    s.append("|");
                }
            }
            // Ids joined with "|" in list order.
            s.append(pendingClassItems.get(k).getId());
            isFirst = true;
        }
        selectedVids = s.toString();
        // The reply leads to startKejianClassDownload while isClass is 1.
        requestKejianList(selectedVids);
    }

    /*启动班级讲义缓存【班级选中完整版】*/
    public final void startKejianClassDownload() {
        // Names and ids come from pendingClassItems in the same order the ids were sent.
        checkNetworkType();
        ArrayList<String> names = new ArrayList<>();
        ArrayList<String> ids = new ArrayList<>();
        for (int m = 0; m < pendingClassItems.size(); m++) {
            names.add(pendingClassItems.get(m).getName());
            ids.add(pendingClassItems.get(m).getId());
        }
        // Passes the decoded kejianUrls from the reply with these names and ids.
        CourseCacheHelper.cacheCourses(SelectCourseListActivity.this, isWifi,kejianUrls, names, ids, course.getTitle(), model, modelTitle,true);
    }

    /*启动讲义下载*/
    public final void cacheKejianSelection() {
        // Handout-tab entry of the cache-all button, with the same isClass and grade dispatch as
        // cacheVideoSelection.
        if (isClass == 1) {
            /*班级选课*/
            collectKejianClassItems();
        } else {
            if (grade==2) {/*直播单列表件*/
                collectKejianOneLists();
            }else if(grade==3){/*直播双列表*/
                collectKejianTwoLists();
            }
        }
    }

    /**
     * The order of steps matters: managers first, since initViews reads their lists; then the
     * intent, which sets course, model and isClass used by every request; then the size sum, which
     * initViews prints; then views, fragments and pager; and finally the data request, whose reply
     * refreshes fragments that must already exist.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews and initViewPager look up views by id.
        setContentView(R.layout.selectcoursedowload_act_layout);
        initDownloadManagers();
        /*解析*/
        readIntentExtras(getIntent());
        /*已下载大小*/
        sumDownloadedLength();
        /*初始化视图*/
        initViews();
        /*填充容器*/
        createFragments();
        /*初始化容器*/
        initViewPager();
        /*请求数据*/
        if (isClass == 1) {
            //班级课：请求知识点列表
            requestKnowPointList();
        }else{
            //请求动态视频列表
            requestVideoList();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes every pending callback and message of the shared handler so none of them run
        // after the activity is destroyed.
        if (messageHandler != null) {
            messageHandler.removeCallbacksAndMessages(null);
        }
    }
}
