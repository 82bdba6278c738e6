/*
 * Lets the user pick a course's handouts to cache offline and passes the chosen ones to the cache
 * helpers. A click from a list adapter collects one lesson id, or a "|"-joined batch of bought or
 * free items not yet downloaded, and requestKejianUrls posts it to getKejianList. parseKejianList
 * stores the returned addresses and channel numbers, then message 11 on refreshHandler starts a
 * single or batch cache depending on batchMode. Class grade "3" uses a three-level list and grade
 * "2" a two-level one. A task reposted every five seconds rereads the host activity's download
 * lists and redraws counts, flags and buttons.
 */
package com.prisavan.offline.fragment;

import app.cache.ChapterDownloadAdapter2;
import app.cache.ChapterDownloadAdapter3;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.Toast;

import app.download2.CourseCacheHelper;
import app.download2.CoursewareCacheHelper;

import app.ui.BaseDialog;
import app.ui.CustomToast;

import app.util.DateUtil;
import app.util.VolleyHttpUtil;

import cn.talnono.R;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.activities.SignAnAgreementActivity;
import com.prisavan.activities.VIPCoursesActivity;
import com.prisavan.bean.ChaptersAndLessons;
import com.prisavan.fragments.BaseFragmentNew;
import com.prisavan.offline.activity.ChapterClassDowloadActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.download3.FileUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 离线缓存下载-Fragment(讲义)
 */
public class SelectDowloadjiangyifragment extends BaseFragmentNew implements ExpandableListView.OnGroupExpandListener,
        ChapterDownloadAdapter3.OnChildItemClickListener, ChapterDownloadAdapter3.OnGroupDownloadListener, ChapterDownloadAdapter3.OnSectionDownloadListener, ChapterDownloadAdapter2.DownloadClickListener {

    /**
     * Host activity, assigned in onCreate. It owns the shared state read here: the chapter tree,
     * the class and course beans, the downloaded and downloading lists, and the bottom widgets.
     */
    public ChapterClassDowloadActivity activity;
    public ExpandableListView expandableList;
    public ChapterDownloadAdapter3 chapterAdapter;
    public ChapterDownloadAdapter2 classAdapter;
    public boolean onWifi = false;//当前是否为wifi环境
    /**
     * Address of element 0 of the last getKejianList response, stored as received (not
     * URL-decoded). startDownloadAll uses it as the single file to cache.
     */
    public String firstKejian;//第一个课件地址
    public boolean batchMode = false;//当前是否为批量下载
    /**
     * currentVid and currentFileName are set by single-item clicks and read by startDownloadAll.
     * vidList keeps the last "|"-joined batch sent to the server.
     */
    public String currentVid, vidList, currentFileName;
    /**
     * True when every leaf item of the tree has a matching entry in downloadedPdfs. It is
     * recomputed by updateAllDownloaded, and refreshTask uses it to enable or grey out the
     * cache-all button.
     */
    public boolean allDownloaded;

    /**
     * Parallel to channelNumbers: index i of both lists comes from element i of the same response,
     * and both are passed together to CourseCacheHelper.cacheCourses.
     */
    public ArrayList<String> kejianNames = new ArrayList<>();
    public ArrayList<String> channelNumbers = new ArrayList<>();
    /**
     * Lessons queued by onDownload or onGroupDownload for the grade "3" batch path.
     * startDownloadLevelTwo reads their titles.
     */
    public ArrayList<ChaptersAndLessons.ListBean.OnelistBean.TwolistBean> pendingLessons = new ArrayList<>();
    /**
     * Sections queued by onDownloadClick for the grade "2" batch path. startDownloadLevelOne reads
     * their titles.
     */
    public ArrayList<ChaptersAndLessons.ListBean.OnelistBean> pendingSections = new ArrayList<>();

    /**
     * Bound to the looper of the thread that creates the fragment. It carries both the periodic
     * refreshTask and message 11, which the response listener sends after a successful parse.
     */
    public Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 11:
                    // batchMode holds whatever the last click handler set, so a response arriving
                    // after a later click follows the newer mode.
                    if (batchMode) {
                        downloadSelected();
                    } else {
                        startDownloadAll();
                    }
                    break;
            }
            // Any message other than 11 is passed on unhandled.
            super.handleMessage(msg);
        }
    };

    /**
     * Polls the activity's PDF download manager. The first run is posted from onCreateView and the
     * task reposts itself at the end.
     */
    public Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            // 重新获取数据并更新适配器
            activity.downloadedPdfs = activity.pdfDownloadManager.getDownloadedList();
            activity.downloadingPdfs = activity.pdfDownloadManager.getDownloadingList();
            // The badge counts downloading PDFs plus both downloading video lists, so video
            // downloads from the activity also show here.
            activity.downloadCount = activity.downloadingPdfs.size() + activity.downloadingVideos.size()+activity.downloadingBjyVideos.size();
            // Reset before computeTotalFileSize so the total is rebuilt rather than added onto the
            // previous pass.
            activity.totalFileSize = 0L;
            // All list, badge and button updates happen only for content type 2. For other types
            // the task still reposts itself but only refreshes the two lists and the count.
            if (activity.contentType == 2) {
                activity.computeTotalFileSize();
                // Flags are refreshed before notifyDataSetChanged below so the adapters draw the
                // new per-group and per-section state.
                updateDownloadFlags();
                updateAllDownloaded();
                if (activity.downloadCount > 0) {
                    // The bar is reset in both branches, so the badge is set afresh from
                    // downloadCount each pass instead of growing.
                    activity.bottomBar.reset();
                    try {
                        activity.bottomBar.addCount(activity.downloadCount);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    activity.bottomBar.reset();
                }
                activity.downloadedTv.setText("已下载" + app.download4.FileUtils.formatFileSize(activity.totalFileSize));
                // Free space uses the download3 formatter while the downloaded total uses the
                // download4 one.
                String availableSize = FileUtils.formatSize(FileUtils.getAvailableStorage(), false);
                activity.remainingTv.setText("剩余" + availableSize);
                if (chapterAdapter != null) {
                    chapterAdapter.notifyDataSetChanged();
                }

                if (classAdapter != null) {
                    classAdapter.notifyDataSetChanged();
                }

                // An empty tree also counts as all downloaded, so the button is disabled then too.
                if (allDownloaded) {
                    activity.cacheAllTv.setEnabled(false);
                    activity.cacheAllTv.setTextColor(activity.getResources().getColor(R.color.gb3b3b3));
                    activity.cacheAllTv.setBackgroundResource(R.drawable.shape_undown_all);
                } else {
                    activity.cacheAllTv.setEnabled(true);
                    activity.cacheAllTv.setTextColor(activity.getResources().getColor(R.color.theme_bar_title));
                    activity.cacheAllTv.setBackgroundResource(R.drawable.delete_files_all_shape);
                }
            }

            // 延迟5秒后再次执行此任务
            refreshHandler.postDelayed(this, 5000);
        }
    };
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stored before onCreateView runs, so the code there can rely on activity being set.
        activity = (ChapterClassDowloadActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.selectdw_jiangyi_layout, container, false);
        expandableList = (ExpandableListView) view.findViewById(R.id.jiangyiclass_list_elv);
        // The "nothing to download" view shows whenever the adapter reports no groups.
        expandableList.setEmptyView(view.findViewById(R.id.nodownvideo));
        // Must run after expandableList is assigned, because it attaches the adapter and listeners
        // to it.
        setupListView(view);
        // First refresh after one second. Later ones follow every five seconds from refreshTask
        // itself.
        refreshHandler.postDelayed(refreshTask, 1000);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (refreshHandler != null) {
            // Passing null removes both the pending refreshTask and any queued message 11, so no
            // download starts after the fragment is destroyed.
            refreshHandler.removeCallbacksAndMessages(null);
        }
    }


    /**
     * Registered only for grade "3". It keeps a single group open by collapsing every other index
     * up to the size of the chapter list.
     */
    @Override
    public void onGroupExpand(int groupPosition) {
        for (int i = 0; i < activity.chaptersAndLessons.getList().size(); i++) {
            if (i != groupPosition) {
                expandableList.collapseGroup(i);
            }
        }
    }

    /**
     * Sets isdownall on each node of the tree. For grade "3", a section stays true only if every
     * lesson's vid matches some downloaded urlid, and a group stays true only if all its sections
     * do. For example, a section with lessons A and B where only A is downloaded gets false, and
     * so does its group. A section with no lessons stays true.
     */
    public final void updateDownloadFlags() {
        if (TextUtils.equals("3", activity.classBean.getGrade())) {
            //这是四级分类
            for (int i = 0; i < activity.chaptersAndLessons.getList().size(); i++) {
                boolean isTwoDown = true;
                ChaptersAndLessons.ListBean threelist;
                threelist = activity.chaptersAndLessons.getList().get(i);
                for (int j = 0; j < threelist.getOnelist().size(); j++) {
                    boolean isThreeDown = true;
                    ChaptersAndLessons.ListBean.OnelistBean twolist;
                    twolist = threelist.getOnelist().get(j);
                    for (int k = 0; k < twolist.getTwolist().size(); k++) {
                        ChaptersAndLessons.ListBean.OnelistBean.TwolistBean onelist;
                        onelist = twolist.getTwolist().get(k);

                        // A lesson is found when any urlid matches its vid. Reaching the last
                        // index without a match marks the section as not fully downloaded.
                        for (int l = 0; l < activity.downloadedPdfs.size(); l++) {
                            String url = activity.downloadedPdfs.get(l).getUrlid();
                            if (TextUtils.equals(url, onelist.getVid())) {
                                break;
                            } else {
                                if (l == activity.downloadedPdfs.size() - 1) {
                                    isThreeDown = false;
                                }
                            }
                        }
                        // With an empty downloaded list the loop above never runs, so the section
                        // is forced to false here.
                        if (activity.downloadedPdfs == null || activity.downloadedPdfs.size() < 1) {
                            isThreeDown = false;
                        }
                    }
                    twolist.setIsdownall(isThreeDown);
                    if (!isThreeDown) {
                        isTwoDown = false;
                    }
                }
                threelist.setIsdownall(isTwoDown);
            }
        } else if (TextUtils.equals("2", activity.classBean.getGrade())) {
            //这是三级分类
            for (int i = 0; i < activity.chaptersAndLessons.getList().size(); i++) {
                ChaptersAndLessons.ListBean twolist;
                twolist = activity.chaptersAndLessons.getList().get(i);
                for (int j = 0; j < twolist.getOnelist().size(); j++) {
                    ChaptersAndLessons.ListBean.OnelistBean onelist;
                    onelist = twolist.getOnelist().get(j);
                    boolean isThreeDown = true;
                    for (int k = 0; k < activity.downloadedPdfs.size(); k++) {
                        String url = activity.downloadedPdfs.get(k).getUrlid();
                        if (TextUtils.equals(url, onelist.getVid())) {
                            break;
                        } else {
                            if (k == activity.downloadedPdfs.size() - 1) {
                                isThreeDown = false;
                            }
                        }
                    }
                    if (activity.downloadedPdfs == null || activity.downloadedPdfs.size() < 1) {
                        isThreeDown = false;
                    }
                    twolist.setIsdownall(isThreeDown);
                }
            }
        }

    }

    public final void startDownloadAll() {
        // Refreshes onWifi right before caching so the helper sees the current connection type.
        updateWifiState();
        // Single-item path: it uses the address, file name and vid saved by the last click and
        // parse.
        CoursewareCacheHelper.cacheCoursewareDecoded(activity, onWifi, firstKejian, currentFileName, currentVid, activity.classBean.getModule(), activity.classBean.getTitle(), true);
    }

    /**
     * Batch path chosen by the class grade. Any other grade starts nothing.
     */
    public final void downloadSelected() {
        if (TextUtils.equals("3", activity.classBean.getGrade())) {
            startDownloadLevelTwo();
        } else if (TextUtils.equals("2", activity.classBean.getGrade())) {
            startDownloadLevelOne();
        }
    }

    @Override
    public void onChildClick2(int groupPosition, int childPosition, int secondChildPosition) {
        batchMode = false;
        ChaptersAndLessons.ListBean twolist;
        twolist = activity.chaptersAndLessons.getList().get(groupPosition);
        ChaptersAndLessons.ListBean.OnelistBean onelist;
        onelist = twolist.getOnelist().get(childPosition);
        ChaptersAndLessons.ListBean.OnelistBean.TwolistBean twoList;
        twoList = onelist.getTwolist().get(secondChildPosition);
        // Only a lesson marked bought ("1") or free ("1") may continue. Otherwise a toast is shown
        // and nothing is requested.
        if (TextUtils.equals(twoList.getIsbuy(),"1")||TextUtils.equals(twoList.getIsfree(),"1")){
        }else {
            CustomToast.makeToast(activity, "当前讲义暂未购买，暂不支持下载~", Toast.LENGTH_SHORT).show();
            return;
        }
        currentVid = twoList.getVid();
        // File name is built by DateUtil.joinNonEmpty from the group's one-level text and the
        // lesson title.
        currentFileName = DateUtil.joinNonEmpty(activity.chaptersAndLessons.getList().get(groupPosition).getOne(), null, twoList.getTitle());
        // A true result from isCacheable is treated as already cached, so no request is made.
        if (CoursewareCacheHelper.isCacheable(context, currentVid)) {
            CustomToast.makeToast(context, "您已缓存过该讲义", Toast.LENGTH_LONG).show();
        } else {
            requestKejianUrls(currentVid);
        }
    }

    @Override
    public void onDownload(ChaptersAndLessons.ListBean.OnelistBean oneListBean) {
        batchMode = true;
        // The queue is cleared first so lessons from an earlier batch are never resent.
        if (pendingLessons.size()>0){
            pendingLessons.clear();
        }
        ChaptersAndLessons.ListBean.OnelistBean onelist;
        onelist= oneListBean;
        ArrayList<ChaptersAndLessons.ListBean.OnelistBean.TwolistBean> copy = new ArrayList<>();
        for (int k=0;k<onelist.getTwolist().size();k++){
            ChaptersAndLessons.ListBean.OnelistBean.TwolistBean twoList;
            twoList = onelist.getTwolist().get(k);
            if (TextUtils.equals(twoList.getIsbuy(), "1")||TextUtils.equals(twoList.getIsfree(), "1")) {
                copy.add(twoList);
            }
        }
        pendingLessons.addAll(copy);
        for (int i = 0; i < pendingLessons.size(); i++) {
            ChaptersAndLessons.ListBean.OnelistBean.TwolistBean twoList;
            twoList = pendingLessons.get(i);
            for (int j=0;j<activity.downloadedPdfs.size();j++) {
                String url = activity.downloadedPdfs.get(j).getUrlid();
                if (TextUtils.equals(twoList.getVid(), url)) {
                    // Removing shifts later items down, so i is set to -1 and the loop's i++
                    // restarts the scan from index 0.
                    pendingLessons.remove(i);
                    i = -1;
                    break;
                }
            }
        }
        // Keeps the queue within the 100-handout limit. With 95 downloaded and 8 queued, the loop
        // drops from the end until 5 remain.
        if (pendingLessons.size() > 100 - activity.downloadedPdfs.size()) {
            // The loop index is re-read as the last position after each removal. When the limit is
            // negative (over 100 downloaded), the queue is emptied and i becomes -1, which ends
            // the loop.
            for (int i = pendingLessons.size() - 1; i >= 0 && i < pendingLessons.size() && pendingLessons.size() > 100 - activity.downloadedPdfs.size(); i = pendingLessons.size() - 1) {
                pendingLessons.remove(i);
            }
        }
        // An empty queue means nothing to fetch. The limit toast is shown only when 100 or more
        // are already downloaded; otherwise it returns silently.
        if (pendingLessons.size() < 1) {
            if (activity.downloadedPdfs.size() >= 100) {
                CustomToast.makeToast(context, "您最多只能缓存100个讲义,\n如果还需要下载讲义，\n请先到离线缓存管理界面删除已经看过的讲义！", Toast.LENGTH_LONG).show();
                return;
            } else {
                return;
            }
        }
        StringBuffer sb = new StringBuffer();
        // Joins vids with "|" before every vid but the first, e.g. a, b, c become "a|b|c".
        for (int i = 0, index = 0; index < pendingLessons.size(); index++) {
            if (index != 0 && pendingLessons.size() > 0 && !pendingLessons.toString().endsWith("|")) {//如果已经添加过了，在之后添加的时候前面添加|,并且当前数组中仍然有数据
                sb.append("|");
            }
            String vid = pendingLessons.get(index).getVid();
            sb.append(vid);
            i++;
        }
        vidList = sb.toString();
        // Goes through the same 1.5-second throttle as single clicks, so a quick repeat tap is
        // dropped.
        requestKejianUrls(vidList);
    }

    @Override
    public void onDownloadClick(ChaptersAndLessons.ListBean listBean) {
        batchMode = true;
        if (pendingSections.size()>0){
            pendingSections.clear();
        }
        ChaptersAndLessons.ListBean twolist;
        twolist= listBean;
        ArrayList<ChaptersAndLessons.ListBean.OnelistBean> copy = new ArrayList<>();
        for (int k=0;k<twolist.getOnelist().size();k++){
            ChaptersAndLessons.ListBean.OnelistBean onelist;
            onelist = twolist.getOnelist().get(k);
            if (TextUtils.equals(onelist.getIsbuy(), "1")||TextUtils.equals(onelist.getIsfree(), "1")) {
                copy.add(onelist);
            }
        }
        pendingSections.addAll(copy);
        for (int i = 0; i < pendingSections.size(); i++) {
            ChaptersAndLessons.ListBean.OnelistBean onelist;
            onelist = pendingSections.get(i);
            for (int j=0;j<activity.downloadedPdfs.size();j++) {
                String url = activity.downloadedPdfs.get(j).getUrlid();
                if (TextUtils.equals(onelist.getVid(), url)) {
                    // Same restart-from-zero step as in onDownload, because removal shifts
                    // indices.
                    pendingSections.remove(i);
                    i = -1;
                    break;
                }
            }
        }
        // With 98 downloaded and 4 queued sections, two are dropped from the end.
        if (pendingSections.size() > 100 - activity.downloadedPdfs.size()) {
            for (int i = pendingSections.size() - 1; i >= 0 && i < pendingSections.size() && pendingSections.size() > 100 - activity.downloadedPdfs.size(); i = pendingSections.size() - 1) {
                pendingSections.remove(i);
            }
        }
        if (pendingSections.size() < 1) {
            if (activity.downloadedPdfs.size() >= 100) {
                CustomToast.makeToast(context, "您最多只能缓存100个讲义,\n如果还需要下载讲义，\n请先到离线缓存管理界面删除已经看过的讲义！", Toast.LENGTH_LONG).show();
                return;
            } else {
                return;
            }
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0, index = 0; index < pendingSections.size(); index++) {
            if (index != 0 && pendingSections.size() > 0 && !pendingSections.toString().endsWith("|")) {//如果已经添加过了，在之后添加的时候前面添加|,并且当前数组中仍然有数据
                sb.append("|");
            }
            String vid = pendingSections.get(index).getVid();
            sb.append(vid);
            i++;
        }
        vidList = sb.toString();
        // Fills vidList before the request. The batch download later reads pendingSections.
        requestKejianUrls(vidList);
    }

    @Override
    public void onGroupDownload(ChaptersAndLessons.ListBean listBean) {
        batchMode = true;
        if (pendingLessons.size()>0){
            pendingLessons.clear();
        }
        // Only bought or free lessons enter the copy, so locked ones are skipped silently rather
        // than refused with a toast.
        ArrayList<ChaptersAndLessons.ListBean.OnelistBean.TwolistBean> copy = new ArrayList<>();
        for (int k=0;k<listBean.getOnelist().size();k++){
            ChaptersAndLessons.ListBean.OnelistBean onelist;
            onelist = listBean.getOnelist().get(k);
            for (int l=0;l<onelist.getTwolist().size();l++){
                ChaptersAndLessons.ListBean.OnelistBean.TwolistBean twoList;
                twoList = onelist.getTwolist().get(l);
                if (TextUtils.equals(twoList.getIsbuy(), "1")||TextUtils.equals(twoList.getIsfree(), "1")) {
                    copy.add(twoList);
                }
            }
        }
        pendingLessons.addAll(copy);
        for (int i = 0; i < pendingLessons.size(); i++) {
            ChaptersAndLessons.ListBean.OnelistBean.TwolistBean twoList;
            twoList = pendingLessons.get(i);
            for (int j=0;j<activity.downloadedPdfs.size();j++) {
                String url = activity.downloadedPdfs.get(j).getUrlid();
                if (TextUtils.equals(twoList.getVid(), url)) {
                    // Restarts the scan after each removal so no shifted item is skipped.
                    pendingLessons.remove(i);
                    i = -1;
                    break;
                }
            }
        }
        // Caps the whole-group batch the same way. With 100 already downloaded, the queue empties
        // and the limit toast below appears.
        if (pendingLessons.size() > 100 - activity.downloadedPdfs.size()) {
            for (int i = pendingLessons.size() - 1; i >= 0 && i < pendingLessons.size() && pendingLessons.size() > 100 - activity.downloadedPdfs.size(); i = pendingLessons.size() - 1) {
                pendingLessons.remove(i);
            }
        }
        if (pendingLessons.size() < 1) {
            if (activity.downloadedPdfs.size() >= 100) {
                CustomToast.makeToast(context, "您最多只能缓存100个讲义,\n如果还需要下载讲义，\n请先到离线缓存管理界面删除已经看过的讲义！", Toast.LENGTH_LONG).show();
                return;
            } else {
                return;
            }
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0, index = 0; index < pendingLessons.size(); index++) {
            if (index != 0 && pendingLessons.size() > 0 && !pendingLessons.toString().endsWith("|")) {//如果已经添加过了，在之后添加的时候前面添加|,并且当前数组中仍然有数据
                sb.append("|");
            }
            String vid = pendingLessons.get(index).getVid();
            sb.append(vid);
            i++;
        }
        vidList = sb.toString();
        // Both batch paths share vidList and the throttle timestamp.
        requestKejianUrls(vidList);
    }

    /**
     * Batch cache for grade "3". Display names come from pendingLessons, while addresses and
     * channel numbers come from the last parseKejianList call.
     */
    public final void startDownloadLevelTwo() {
        updateWifiState();
        ArrayList<String> coursewareNames = new ArrayList<>();
        ArrayList<String> vids = new ArrayList<>();
        for (int i = 0; i < pendingLessons.size(); i++) {
            coursewareNames.add(pendingLessons.get(i).getTitle());
            vids.add(pendingLessons.get(i).getVid());
        }
        // The trailing true is passed the same way on both batch paths and on the single path.
        CourseCacheHelper.cacheCourses(activity,
                onWifi, kejianNames, coursewareNames, channelNumbers, activity.course.getTitle(), activity.classBean.getModule(), activity.classBean.getTitle(), true);
    }

    /**
     * Grade "2" counterpart of startDownloadLevelTwo, taking its names from pendingSections.
     */
    public final void startDownloadLevelOne() {
        updateWifiState();
        ArrayList<String> coursewareNames = new ArrayList<>();
        ArrayList<String> vids = new ArrayList<>();
        for (int i = 0; i < pendingSections.size(); i++) {
            coursewareNames.add(pendingSections.get(i).getTitle());
            vids.add(pendingSections.get(i).getVid());
        }
        CourseCacheHelper.cacheCourses(activity,
                onWifi, kejianNames, coursewareNames, channelNumbers, activity.course.getTitle(), activity.classBean.getModule(), activity.classBean.getTitle(), true);
    }

    /**
     * 更新当前是否为wifi环境
     */
    public final void updateWifiState() {
        // When there is no active network, getActiveNetworkInfo gives null and the else branch
        // sets false.
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info != null && info.getType() == ConnectivityManager.TYPE_WIFI) {
            onWifi = true;
        } else {
            onWifi = false;
        }
    }

    /**
     * 解析课件和频道号
     */
    public final void parseKejianList(JSONArray list) {
        // kejianNames and channelNumbers are emptied before each parse, so they hold only the latest response.
        if (kejianNames != null && kejianNames.size() > 0) {
            kejianNames.clear();
        }
        channelNumbers.clear();
        // Each address is URL-decoded as UTF-8. If decoding throws, the raw value is kept and
        // still added, so the two lists stay the same length.
        for (int i = 0; i < list.length(); i++) {
            String kejian = list.optJSONObject(i).optString("kejian");
            String channelNumber = list.optJSONObject(i).optString("channelnumber");
            try {
                kejian = URLDecoder.decode(kejian, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            kejianNames.add(kejian);
            channelNumbers.add(channelNumber);
            // Re-read on every pass but always from index 0, undecoded. An empty array leaves the
            // previous value.
            firstKejian = list.optJSONObject(0).optString("kejian");
        }
    }

    /**
     * Flags and allDownloaded are computed before the adapter is built so the first draw is
     * correct. The grade decides which adapter and which callbacks are used.
     */
    public final void setupListView(View view) {
        updateDownloadFlags();
        updateAllDownloaded();
        if (TextUtils.equals("3", activity.classBean.getGrade())) {
            //这是四级分类，有二级下拉列表
            expandableList.setOnGroupExpandListener(this);
            // The grade "3" adapter gets this fragment as its lesson click, group download and
            // section download listener.
            chapterAdapter = new ChapterDownloadAdapter3(activity, activity.chaptersAndLessons);
            expandableList.setAdapter(chapterAdapter);
            chapterAdapter.setChildClickListener(this);
            chapterAdapter.setGroupDownloadListener(this);
            chapterAdapter.setSectionDownloadListener(this);

        } else if (TextUtils.equals("2", activity.classBean.getGrade())) {
            //这是三级分类，只有一级列表
            classAdapter = new ChapterDownloadAdapter2(activity,
                    activity.chaptersAndLessons);
            expandableList.setAdapter(classAdapter);
            expandableList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                @Override
                public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                    batchMode = false;
                    ChaptersAndLessons.ListBean.OnelistBean onelist;
                    onelist = activity.chaptersAndLessons.getList().get(groupPosition).getOnelist().get(childPosition);
                    currentVid = onelist.getVid();
                    currentFileName = DateUtil.joinNonEmpty(activity.chaptersAndLessons.getList().get(groupPosition).getOne(), null, onelist.getTitle());
                    if (TextUtils.equals(onelist.getIsbuy(), "1")||TextUtils.equals(onelist.getIsfree(),"1")) {
                    }else {
                        CustomToast.makeToast(activity, "当前讲义暂未购买，暂不支持下载~", Toast.LENGTH_SHORT).show();
                        // Returning true marks the click as handled in both the refused and the
                        // accepted branch.
                        return true;
                    }
                    if (CoursewareCacheHelper.isCacheable(context,
                            currentVid)) {
                        CustomToast.makeToast(context,
                                "您已缓存过该讲义", Toast.LENGTH_LONG).show();
                    } else {
                        requestKejianUrls(currentVid);
                    }
                    return true;
                }
            });
            // The grade "2" adapter reports group download taps back through onDownloadClick.
            classAdapter.setCacheAdapter(this);
        }
    }

    /**
     * 拿到课件的真实地址
     */
    public void requestKejianUrls(String vid) {
        long currentTime = System.currentTimeMillis();
        // Throttle: with a request at 10000 ms, one at 11000 is dropped and one at 11600 is sent.
        // Dropped calls do not move lastRequestTime.
        if (currentTime - lastRequestTime < 1500) {
            // 如果距离上次请求时间小于1.5秒，则不处理
            return;
        }
        lastRequestTime = currentTime;
        final Map<String, String> params = new HashMap<>();
        params.put("uid", App.loadAccount(context).getUid());
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("channelnumber", vid);
        params.put("courseid", activity.course.getId());
        params.put("type", activity.classBean.getModule());
        VolleyHttpUtil.sendPostRequest(context, tag, App.apiBaseUrl +
                        "/knowPoint/getKejianList",
                "【章节课】批量获取讲义地址", params, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject json = new JSONObject(response.toString());
                            int errcode = json.optInt("errcode");
                            String errmsg = json.optString("errmsg");
                            if (errcode == 0) {
                                if (json.has("list")) {
                                    JSONArray list = json.optJSONArray("list");
                                    // A success with a missing or empty list starts nothing and
                                    // shows nothing.
                                    if (list != null && list.length()>0) {
                                        parseKejianList(list);
                                        refreshHandler.sendEmptyMessage(11);
                                    }
                                }
                            } else if (errcode == 10004) { //未购买本课程
                                context.getResources();
                                String title = context.getResources().getString(R.string.buy_course_title);
                                String content = context.getResources().getString(R.string.buy_course_content);
                                String yes = context.getResources().getString(R.string.buy_course_title);
                                String no = context.getResources().getString(R.string.buy_course_cancel);
                                // Course not bought. The confirm button opens the VIP page for the
                                // category chosen on the home screen, and cancel only dismisses
                                // the loading state.
                                activity.showTwoButtonAlertCancelable(title, content, yes, new BaseDialog.ButtonCallback() {
                                    @Override
                                    public void onButtonClick(int button, View view) {
                                        // 跳转至VIP会员页面
                                        Intent intent = new Intent(context, VIPCoursesActivity.class);
                                        intent.putExtra("CateID", App.loadSelectedCategory().homeSelectCourse.getCategoryId());
                                        context.startActivity(intent);
                                    }
                                }, no, new BaseDialog.ButtonCallback() {
                                    @Override
                                    public void onButtonClick(int button, View view) {
                                        dismissLoading();
                                    }
                                }, true);
                            } else if (errcode == 10003) { //需要签署协议
                                // 跳转至签署协议页面
                                SelectDowloadjiangyifragment.this.getResources();
                                // Agreement not signed. The confirm button opens the signing
                                // screen with the course id and a from flag of false.
                                activity.showTwoButtonAlertCancelable(null,
                                        "您还未签署相关协议，\n请签署后再来学习。",
                                        "立即签署", new BaseDialog.ButtonCallback() {
                                            @Override
                                            public void onButtonClick(int button, View view) {
                                                Intent intent = new Intent(context, SignAnAgreementActivity.class);
                                                intent.putExtra("courseId", activity.course.getId());
                                                intent.putExtra("from",false);
                                                context.startActivity(intent);
                                            }
                                        }, "返 回", new BaseDialog.ButtonCallback() {
                                            @Override
                                            public void onButtonClick(int button, View view) {
                                                dismissLoading();
                                            }
                                        }, true);
                            } else {
                                CustomToast.makeToast(context, errmsg, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError arg0) {
                        // Transport failures clear the loading state and show the generic
                        // network-error toast.
                        dismissLoading();
                        showToast(R.string.network_error);
                    }
                });
    }

    /**
     * Time in milliseconds of the last request that was actually sent. It starts at 0, so the
     * first call always passes.
     */
    public long lastRequestTime = 0;

    /**
     * Counts every leaf whose vid matches a downloaded urlid and compares that count with the
     * number of leaves. For example, 10 lessons with 7 matches gives false. With no leaves the
     * count is 0 == 0, which gives true.
     */
    public final void updateAllDownloaded() {
        if (TextUtils.equals("3", activity.classBean.getGrade())) {
            ArrayList<ChaptersAndLessons.ListBean.OnelistBean.TwolistBean> copyLessons = new ArrayList<ChaptersAndLessons.ListBean.OnelistBean.TwolistBean>();
            for (int i = 0; i < activity.chaptersAndLessons.getList().size(); i++) {
                ChaptersAndLessons.ListBean twoLevel;
                twoLevel= activity.chaptersAndLessons.getList().get(i);
                for (int j = 0; j < twoLevel.getOnelist().size(); j++) {
                    ChaptersAndLessons.ListBean.OnelistBean lessons;
                    lessons = twoLevel.getOnelist().get(j);
                    // Grade "3" leaves are lessons from every section of every group.
                    copyLessons.addAll(lessons.getTwolist());
                }
            }
            int fileSum=0;
            for (int k=0;k<copyLessons.size();k++){
                for (int l=0;l<activity.downloadedPdfs.size();l++){
                    if (TextUtils.equals(activity.downloadedPdfs.get(l).getUrlid(), copyLessons.get(k).getVid())) {
                        fileSum++;
                    }
                }
            }
            if (fileSum==copyLessons.size()){
                allDownloaded=true;
            }else {
                allDownloaded=false;
            }
        } else  if (TextUtils.equals("2", activity.classBean.getGrade())){
            // Grade "2" leaves are the sections themselves.
            ArrayList<ChaptersAndLessons.ListBean.OnelistBean> copySections = new ArrayList<ChaptersAndLessons.ListBean.OnelistBean>();
            for (int i = 0; i < activity.chaptersAndLessons.getList().size(); i++) {
                ChaptersAndLessons.ListBean twoLevel;
                twoLevel= activity.chaptersAndLessons.getList().get(i);
                for (int j = 0; j < twoLevel.getOnelist().size(); j++) {
                    ChaptersAndLessons.ListBean.OnelistBean lessons;
                    lessons = twoLevel.getOnelist().get(j);
                    copySections.add(lessons);
                }
            }
            int fileSum=0;
            for (int k=0;k<copySections.size();k++){
                for (int l=0;l<activity.downloadedPdfs.size();l++){
                    if (TextUtils.equals(activity.downloadedPdfs.get(l).getUrlid(), copySections.get(k).getVid())) {
                        fileSum++;
                    }
                }
            }
            if (fileSum==copySections.size()){
                allDownloaded=true;
            }else {
                allDownloaded=false;
            }
        }
    }
    }
