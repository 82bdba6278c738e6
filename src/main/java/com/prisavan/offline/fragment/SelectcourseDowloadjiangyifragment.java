/*
 * Lets the user cache course handouts for offline use, drawing the data from the hosting
 * SelectCourseListActivity: either a chapter tree (classList) or a two- or three-level
 * live-playback tree (livePlayback). A single-item click or a group download button collects the
 * items that are bought or free, drops those already among activity.downloadedPdfs, caps the total
 * at 100 cached files, and sends the id (or ids joined by "|") to requestKejianList. On a
 * successful response with a non-empty list, parseKejianArray fills kejianUrls and firstKejian and
 * message 11 goes to refreshHandler, which reads fromGroupSelect to pick downloadWholeCourse for a
 * single item or startSelectedDownload for a batch. A runnable on the same handler re-reads the
 * download lists every 5 seconds and, while activity.currentTab is 2, refreshes the checkmarks,
 * counters and the cache-all button.
 */
package com.prisavan.offline.fragment;

import app.cache.DownloadListAdapter;
import app.cache.OfflineCourseAdapter;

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

import cn.talnono.R;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.activities.SignAnAgreementActivity;
import com.prisavan.activities.VIPCoursesActivity;
import com.prisavan.bean.ClassListBaen.FstBean;
import com.prisavan.bean.ClassListBaen.FstBean.SndBean;
import com.prisavan.bean.ClassListBaen.FstBean.SndBean.TrdBean;
import com.prisavan.bean.LivePlayback.ListBean;
import com.prisavan.bean.LivePlayback.ListBean.OnelistBean;
import com.prisavan.bean.LivePlayback.ListBean.OnelistBean.TwolistBean;
import com.prisavan.fragments.BaseFragmentNew;
import com.prisavan.offline.activity.SelectCourseListActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.download3.FileUtils;
import app.ui.BaseDialog;
import app.ui.CustomToast;
import app.util.DateUtil;
import app.util.VolleyHttpUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择课程下载讲义
 */
public class SelectcourseDowloadjiangyifragment extends BaseFragmentNew implements ExpandableListView.OnGroupExpandListener, DownloadListAdapter.ChildClickListener, DownloadListAdapter.GroupDownloadListener, DownloadListAdapter.ItemActionListener, OfflineCourseAdapter.DownloadClickListener {
    /**
     * Assigned in onCreate by casting getActivity(); nearly every method here reads trees,
     * download lists and views from it, so none of them may run before onCreate.
     */
    public SelectCourseListActivity activity;
    public View rootView;
    public ExpandableListView expandableListView;// 展开列表控件
    public DownloadListAdapter expandableAdapter;// 离线缓存Adapter
    public OfflineCourseAdapter liveAdapter;// 直播课Adapter
    /**
     * 1 when the chapter tree feeds a DownloadListAdapter, 2 when the three-level live tree does;
     * it stays 0 for the grade-2 live list, which uses liveAdapter. onChildItemClick and
     * onGroupExpand use it to decide which tree to index.
     */
    public int listType;
    // 单次缓存相关变量
    public boolean isWifi; //标识当前网络 true为wifi状态下
    /**
     * Filled by parseKejianArray from entry 0 of the last response and passed only to the
     * single-item cacheCourseware call.
     */
    public String firstKejian;//课件面
    /**
     * currentId and currentTitle are set by a single-item click and read later, after the network
     * reply, by downloadWholeCourse.
     */
    public String currentId;
    public String currentTitle;
    /**
     * Set false by single clicks and true by every batch callback; message 11 checks it after the
     * asynchronous reply, so it decides the route for whichever click came last before the reply.
     */
    public boolean fromGroupSelect = false;
    /**
     * Ids joined by "|" for the last batch request, e.g. "A|C".
     */
    public String channelNumbers;//章节id
    /**
     * Decoded handout URLs from the last successful response; parseKejianArray clears and refills
     * it, and the three batch methods pass it on.
     */
    public ArrayList<String> kejianUrls = new ArrayList<String>();
    /**
     * Rebuilt by onGroupDownload and onChildDownload for the chapter tree; showClassDownloadDialog
     * reads it.
     */
    public ArrayList<TrdBean> selectedLessons = new ArrayList<TrdBean>();// 批量缓存节点集合
    /**
     * Rebuilt by onLiveGroupDownload and onLiveChildDownload for the grade-3 live tree;
     * showLiveTwoDownloadDialog reads it.
     */
    public ArrayList<OnelistBean.TwolistBean> selectedSubLessons = new ArrayList<>();
    /**
     * Rebuilt by onDownloadClick for the grade-2 live list; showLiveOneDownloadDialog reads it.
     */
    public ArrayList<OnelistBean> selectedLessonGroups = new ArrayList<>();
    /**
     * Starts true and is recomputed by updateAllDownloadedFlag each tick; when true, the refresh
     * disables the cache-all button.
     */
    public boolean allDownloaded = true;

    // 定时刷新下载状态
    public Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            // 缓存集合
            activity.downloadedPdfs = activity.pdfDownloadManager.getDownloadedList(); // 已下载PDF
            activity.downloadingPdfs = activity.pdfDownloadManager.getDownloadingList(); // 下载中PDF
            // 刷新UI
            if (activity.currentTab == 2) {
                // For example, 2 downloading videos, 1 downloading PDF and 0 pending items give 3
                // on the bottom bar.
                activity.cacheCount = activity.downloadingVideos.size() + activity.downloadingPdfs.size() + activity.baijiayunPending.size();
                // Zeroed on each tick before activity.sumDownloadedLength() runs; the
                // downloadedText label below formats whatever value the field holds afterwards.
                activity.totalFileLength = 0;
                activity.sumDownloadedLength();
                // 刷新下载项对号标识
                markDownloadedItems();
                // 刷新全选状态
                updateAllDownloadedFlag();
                if (activity.cacheCount > 0) {
                    // reset() runs on both branches; only a positive count goes on to addCount,
                    // and any exception from addCount is printed and does not stop the tick.
                    activity.bottomBar.reset();
                    try {
                        activity.bottomBar.addCount(activity.cacheCount);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    activity.bottomBar.reset();
                }
                // Two different FileUtils classes are used: app.download4 formats the downloaded
                // total, and the imported app.download3 one formats the free storage.
                activity.downloadedText.setText("已下载" + app.download4.FileUtils.formatFileSize(activity.totalFileLength));
                activity.remainingText.setText("剩余" + FileUtils.formatSize(FileUtils.getAvailableStorage(), false));
                // These notifies run after markDownloadedItems and updateAllDownloadedFlag have
                // set the isdownall flags and allDownloaded on this tick, so the redraw shows
                // current state; a null adapter means that tree was not set up.
                if (expandableAdapter != null) {
                    expandableAdapter.notifyDataSetChanged();
                }
                if (liveAdapter != null) {
                    liveAdapter.notifyDataSetChanged();
                }
                // All items downloaded gives a disabled, grey cache-all button; otherwise it is
                // enabled with the theme colour and the other background.
                if (allDownloaded) {
                    activity.cacheAllButton.setEnabled(false);
                    activity.cacheAllButton.setTextColor(activity.getResources().getColor(R.color.gb3b3b3));
                    activity.cacheAllButton.setBackgroundResource(R.drawable.shape_undown_all);
                } else {
                    activity.cacheAllButton.setEnabled(true);
                    activity.cacheAllButton.setTextColor(activity.getResources().getColor(R.color.theme_bar_title));
                    activity.cacheAllButton.setBackgroundResource(R.drawable.delete_files_all_shape);
                }
            }
            // Reposted unconditionally, even when the tab is not 2, so the loop keeps running
            // until removeCallbacksAndMessages in onDestroy.
            refreshHandler.postDelayed(this, 5000);
        }
    };
    /**
     * Carries both the periodic refreshRunnable and message 11 from requestKejianList. The
     * no-argument Handler binds to the Looper of the thread that builds the fragment.
     */
    public Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 11 is the only code handled; it arrives only after a successful response with a
            // non-empty list, so kejianUrls and firstKejian are already filled.
            if (msg.what == 11) {
                if (fromGroupSelect) {
                    //如果是从组主动下载（批量）
                    startSelectedDownload();
                } else {
                    //单个下载
                    downloadWholeCourse();
                }
            }
            super.handleMessage(msg);
        }
    };

    // 标记已下载项
    public final void markDownloadedItems() {
        // isClass 0 walks the live tree (grade 2 or 3); any other value walks the chapter tree. In
        // each inner scan, a match breaks out early, and reaching the last index without a match
        // clears isDownAll. An empty downloadedPdfs skips the scan, so the check after it clears
        // the flag. Example: a SndBean with Trd ids A and B and downloaded [A]: A matches at l=0,
        // B misses at l=0, which is the last index, so the SndBean and its FstBean are marked not
        // fully downloaded.
        if (activity.isClass == 0) {
            if (activity.livePlayback != null) {
                if (activity.grade == 2) {
                    for (int i = 0; i < activity.livePlayback.getList().size(); i++) {
                        ListBean bean = activity.livePlayback.getList().get(i);
                        for (int j = 0; j < bean.getOnelist().size(); j++) {
                            OnelistBean onelistBean = bean.getOnelist().get(j);
                            boolean isDownAll = true;
                            for (int k = 0; k < activity.downloadedPdfs.size(); k++) {
                                if (TextUtils.equals(activity.downloadedPdfs.get(k).getUrlid(), onelistBean.getVid())) {
                                    break;
                                }
                                if (k == activity.downloadedPdfs.size() - 1) {
                                    isDownAll = false;
                                }
                            }
                            if (activity.downloadedPdfs == null || activity.downloadedPdfs.size() < 1) {
                                isDownAll = false;
                            }
                            bean.setIsdownall(isDownAll);
                        }
                    }
                } else if (activity.grade == 3) {
                    for (int i = 0; i < activity.livePlayback.getList().size(); i++) {
                        ListBean bean = activity.livePlayback.getList().get(i);
                        boolean isDownAllOne = true;
                        for (int j = 0; j < bean.getOnelist().size(); j++) {
                            OnelistBean onelistBean = bean.getOnelist().get(j);
                            boolean isDownAll = true;
                            for (int k = 0; k < onelistBean.getTwolist().size(); k++) {
                                TwolistBean twolistBean = onelistBean.getTwolist().get(k);
                                for (int l = 0; l < activity.downloadedPdfs.size(); l++) {
                                    if (TextUtils.equals(activity.downloadedPdfs.get(l).getUrlid(), twolistBean.getVid())) {
                                        break;
                                    }
                                    if (l == activity.downloadedPdfs.size() - 1) {
                                        isDownAll = false;
                                    }
                                }
                                if (activity.downloadedPdfs == null || activity.downloadedPdfs.size() < 1) {
                                    isDownAll = false;
                                }
                            }
                            onelistBean.setIsdownall(isDownAll);
                            if (!isDownAll) {
                                isDownAllOne = false;
                            }
                        }
                        bean.setIsdownall(isDownAllOne);
                    }
                }
            }
        } else {
            if (activity.classList != null) {
                for (int i = 0; i < activity.classList.getFst().size(); i++) {
                    FstBean bean = activity.classList.getFst().get(i);
                    boolean isDownAllOne = true;
                    for (int j = 0; j < bean.getSnd().size(); j++) {
                        SndBean sndBean = bean.getSnd().get(j);
                        boolean isDownAll = true;
                        for (int k = 0; k < sndBean.getTrd().size(); k++) {
                            TrdBean trdBean = sndBean.getTrd().get(k);
                            for (int l = 0; l < activity.downloadedPdfs.size(); l++) {
                                if (TextUtils.equals(activity.downloadedPdfs.get(l).getUrlid(), trdBean.getId())) {
                                    break;
                                }
                                if (l == activity.downloadedPdfs.size() - 1) {
                                    isDownAll = false;
                                }
                            }
                            if (activity.downloadedPdfs == null || activity.downloadedPdfs.size() < 1) {
                                isDownAll = false;
                            }
                        }
                        sndBean.setIsdownall(isDownAll);
                        if (!isDownAll) {
                            isDownAllOne = false;
                        }
                    }
                    bean.setIsdownall(isDownAllOne);
                }
            }
        }
    }

    // 初始化扩展ListView
    public void setupExpandableList() {
        // Picks the adapter from the activity's data: a grade-2 live list gets
        // OfflineCourseAdapter with its own child click handler; a grade-3 live tree or the
        // chapter tree gets DownloadListAdapter with type 2 or 1, and listType is set to match.
        if (activity.livePlayback != null) {
            if (activity.grade == 2) {
                liveAdapter = new OfflineCourseAdapter(activity, activity.livePlayback);
                expandableListView.setAdapter(liveAdapter);
                expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                    @Override
                    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                        // A single click, so message 11 will route to downloadWholeCourse.
                        fromGroupSelect = false;
                        OnelistBean bean = activity.livePlayback.getList().get(groupPosition).getOnelist().get(childPosition);
                        currentId = bean.getVid();
                        // The grade-2 list has no middle level, so null is passed for the middle
                        // title part.
                        currentTitle = DateUtil.joinNonEmpty(activity.livePlayback.getList().get(groupPosition).getOne(), null, bean.getTitle());
                        String isBuy = bean.getIsbuy();
                        String isFree = bean.getIsfree();
                        // TextUtils.equals is null-tolerant, so a missing flag counts as not
                        // bought and not free.
                        if (TextUtils.equals(isBuy, "1") || TextUtils.equals(isFree, "1")) {
                            //已购买或者免费课程
                            if (CoursewareCacheHelper.isCacheable(context, currentId)) {
                                CustomToast.makeToast(context, "您已缓存过该讲义", Toast.LENGTH_LONG).show();
                            } else {
                                requestKejianList(currentId);
                            }
                        }else {
                            CustomToast.makeToast(activity, "当前讲义暂未购买，暂不支持下载~", Toast.LENGTH_SHORT).show();
                        }
                        // Returning true marks the click as handled.
                        return true;
                    }
                });
                // Divider and group indicator are cleared only on this grade-2 path.
                expandableListView.setDividerHeight(0);
                expandableListView.setGroupIndicator(null);
                // Group download buttons in this adapter call onDownloadClick.
                liveAdapter.setListener(SelectcourseDowloadjiangyifragment.this);
            } else if (activity.grade == 3) {
                listType = 2;
                expandableAdapter = new DownloadListAdapter(activity, activity.livePlayback, 2);
                expandableListView.setAdapter(expandableAdapter);
            }
        } else {
            if (activity.classList != null) {
                //显示章节列表
                listType = 1;
                expandableAdapter = new DownloadListAdapter(activity, activity.classList, 1);
                expandableListView.setAdapter(expandableAdapter);
            }
        }
        // Only DownloadListAdapter gets these listeners; the grade-2 path wired its own above.
        if (expandableAdapter != null) {
            expandableAdapter.setChildClickListener(SelectcourseDowloadjiangyifragment.this);
            expandableAdapter.setGroupListener(SelectcourseDowloadjiangyifragment.this);
            expandableAdapter.setItemListener(SelectcourseDowloadjiangyifragment.this);
        }
    }

    //单个下载
    public final void downloadWholeCourse() {
        // Uses currentId and currentTitle from the click and firstKejian from parseKejianArray, so
        // it must run after both, as message 11 ensures.
        updateWifiState();
        CoursewareCacheHelper.cacheCourseware(activity, isWifi, firstKejian, currentTitle, currentId, activity.course.getTitle(), activity.model, activity.modelTitle, true);
    }

    //    从组主动下载（批量）
    public final void startSelectedDownload() {
        // isClass 1 is checked first; grade is consulted only for other isClass values, and a
        // grade other than 2 or 3 starts nothing.
        if (activity.isClass == 1) {//章节课
            showClassDownloadDialog();
        } else if (activity.grade == 2) {
            showLiveOneDownloadDialog();
        } else if (activity.grade == 3) {
            showLiveTwoDownloadDialog();
        }
    }

    /**
     * Despite the name, no dialog is built here; it refreshes isWifi and hands the chapter
     * selection straight to CourseCacheHelper.cacheCourses.
     */
    public final void showClassDownloadDialog() {
        //判断网络状态
        ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetInfo != null && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            isWifi = true;
        } else {
            isWifi = false;
        }
        // Names and ids are built in the same loop, so index i of each list refers to the same
        // TrdBean.
        ArrayList<String> downLolad = new ArrayList<String>();
        ArrayList<String> downLoladID = new ArrayList<String>();
        for (int i = 0; i < selectedLessons.size(); i++) {
            downLolad.add(selectedLessons.get(i).getName());
            downLoladID.add(selectedLessons.get(i).getId());
        }
        CourseCacheHelper.cacheCourses(activity, isWifi, kejianUrls, downLolad, downLoladID, activity.course.getTitle(), activity.model, activity.modelTitle, true);
    }

    /**
     * The grade-3 counterpart: titles and vids come from selectedSubLessons, index-aligned.
     */
    public final void showLiveTwoDownloadDialog() {
        //判断网络状态
        ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetInfo != null && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            isWifi = true;
        } else {
            isWifi = false;
        }
        ArrayList<String> downLolad = new ArrayList<String>();
        ArrayList<String> downLoladID = new ArrayList<String>();
        for (int i = 0; i < selectedSubLessons.size(); i++) {
            downLolad.add(selectedSubLessons.get(i).getTitle());
            downLoladID.add(selectedSubLessons.get(i).getVid());
        }
        CourseCacheHelper.cacheCourses(activity, isWifi, kejianUrls, downLolad, downLoladID, activity.course.getTitle(), activity.model, activity.modelTitle, true);
    }

    /**
     * The grade-2 counterpart: titles and vids come from selectedLessonGroups, index-aligned.
     */
    public final void showLiveOneDownloadDialog() {
        //判断网络状态
        ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetInfo != null && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            isWifi = true;
        } else {
            isWifi = false;
        }
        ArrayList<String> downLolad = new ArrayList<String>();
        ArrayList<String> downLoladID = new ArrayList<String>();
        for (int i = 0; i < selectedLessonGroups.size(); i++) {
            downLolad.add(selectedLessonGroups.get(i).getTitle());
            downLoladID.add(selectedLessonGroups.get(i).getVid());
        }
        CourseCacheHelper.cacheCourses(activity, isWifi, kejianUrls, downLolad, downLoladID, activity.course.getTitle(), activity.model, activity.modelTitle, true);
    }

    /**
     * Called by DownloadListAdapter with group, child and grandchild indices. The chapter tree
     * stores isfree as an int and the live tree as a string, so they are kept in separate
     * variables. With listType 0 no branch runs, everything stays null or 0, and the not-bought
     * toast shows.
     */
    @Override
    public void onChildItemClick(int groupPosition, int childPosition, int childPosition2) {
        fromGroupSelect = false;
        String isBuy = null;
        int isFree = 0;
        String isChildFree = null;
        if (listType == 1) {
            currentId = activity.classList.getFst().get(groupPosition).getSnd().get(childPosition).getTrd().get(childPosition2).getId();
            currentTitle = DateUtil.joinNonEmpty(activity.classList.getFst().get(groupPosition).getName(), activity.classList.getFst().get(groupPosition).getSnd().get(childPosition).getName(), activity.classList.getFst().get(groupPosition).getSnd().get(childPosition).getTrd().get(childPosition2).getName());
            isBuy = activity.classList.getFst().get(groupPosition).getSnd().get(childPosition).getTrd().get(childPosition2).getIsbuy();
            isFree = activity.classList.getFst().get(groupPosition).getSnd().get(childPosition).getTrd().get(childPosition2).getIsfree();
        } else if (listType == 2) {
            currentId = activity.livePlayback.getList().get(groupPosition).getOnelist().get(childPosition).getTwolist().get(childPosition2).getVid();
            currentTitle = DateUtil.joinNonEmpty(activity.livePlayback.getList().get(groupPosition).getOne(), activity.livePlayback.getList().get(groupPosition).getOnelist().get(childPosition).getTwo(), activity.livePlayback.getList().get(groupPosition).getOnelist().get(childPosition).getTwolist().get(childPosition2).getTitle());
            isBuy = activity.livePlayback.getList().get(groupPosition).getOnelist().get(childPosition).getTwolist().get(childPosition2).getIsbuy();
            isChildFree = activity.livePlayback.getList().get(groupPosition).getOnelist().get(childPosition).getTwolist().get(childPosition2).getIsfree();
        }
        // Example: a chapter item with isbuy "0" and isfree 1 passes; a live item with isbuy null
        // and isfree "0" fails.
        if (TextUtils.equals(isBuy, "1") || isFree == 1 || TextUtils.equals(isChildFree, "1")) {
            if (CoursewareCacheHelper.isCacheable(context, currentId)) {
                CustomToast.makeToast(context, "您已缓存过该课件", Toast.LENGTH_LONG).show();
            } else {
                requestKejianList(currentId);
            }
        } else {
            CustomToast.makeToast(activity, "当前课件暂未购买，暂不支持下载~", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Collapses every other group so only one stays open; for a grade-2 live list listType is 0
     * and nothing is collapsed.
     */
    @Override
    public void onGroupExpand(int groupPosition) {
        if (listType == 1) {
            for (int i = 0; i < activity.classList.getFst().size(); i++) {
                if (i != groupPosition) {
                    expandableListView.collapseGroup(i);
                }
            }
        } else if (listType == 2) {
            if (activity.grade == 3) {
                //三级才需要只展开1个
                for (int i = 0; i < activity.livePlayback.getList().size(); i++) {
                    if (i != groupPosition) {
                        expandableListView.collapseGroup(i);
                    }
                }
            }
        }
    }

    /**
     * Batch download of one first-level chapter: every Trd under each Snd that is bought or free
     * is gathered, then filtered and capped as below.
     */
    @Override
    public void onGroupDownload(FstBean byGroup) {
        fromGroupSelect = true;
        if (selectedLessons.size() > 0) {
            selectedLessons.clear();
        }
        ArrayList<TrdBean> curSecondGroupChilds = new ArrayList<TrdBean>();
        for (int i = 0; i < byGroup.getSnd().size(); i++) {
            SndBean sndBean = byGroup.getSnd().get(i);
            for (int j = 0; j < sndBean.getTrd().size(); j++) {
                TrdBean trdBean = sndBean.getTrd().get(j);
                if (TextUtils.equals(trdBean.getIsbuy(), "1") || trdBean.getIsfree() == 1) {
                    curSecondGroupChilds.add(trdBean);
                }
            }
        }
        // 选择未下载的项目，最多100个，超过的项不操作
        selectedLessons.addAll(curSecondGroupChilds);
        // After a removal, i is set to -1, so the loop restarts from 0 once i++ runs. Example:
        // [A,B,C] with B downloaded becomes [A,C] and is rescanned from A.
        for (int i = 0; i < selectedLessons.size(); i++) {
            TrdBean trdBean = selectedLessons.get(i);
            for (int j = 0; j < activity.downloadedPdfs.size(); j++) {
                String urlid = activity.downloadedPdfs.get(j).getUrlid();
                if (TextUtils.equals(trdBean.getId(), urlid)) {
                    selectedLessons.remove(i);
                    i = -1;
                    break;
                }
            }
        }
        // Keeps at most 100 minus downloaded items, dropping from the end. Example: 95 downloaded
        // and 8 selected leave the first 5; at 100 or more downloaded the limit is 0 or less and
        // the list empties.
        if (selectedLessons.size() > 100 - activity.downloadedPdfs.size()) {
            for (int i = selectedLessons.size() - 1; i >= 0 && i < selectedLessons.size() && selectedLessons.size() > 100 - activity.downloadedPdfs.size(); i = selectedLessons.size() - 1) {
                selectedLessons.remove(i);
            }
        }
        // An empty selection with the cap reached shows the limit toast; an empty selection under
        // the cap, where everything was already downloaded or nothing was bought, returns
        // silently.
        if (selectedLessons.size() < 1 && activity.downloadedPdfs.size() >= 100) {
            CustomToast.makeToast(context, "您最多只能缓存100个课件,\n如果还需要下载课件，\n请先到离线缓存管理界面删除已经看过的课件！", Toast.LENGTH_LONG).show();
            return;
        }
        if (selectedLessons.size() < 1) {
            return;
        }
        // isHaveID keeps a separator off the front. ArrayList.toString() ends with "]", so the
        // endsWith test never blocks a separator. Example: ids A and C give "A|C".
        StringBuffer stringBuffer = new StringBuffer();
        boolean isHaveID = false;
        for (int i = 0; i < selectedLessons.size(); i++) {
            if (isHaveID && selectedLessons.size() > 0 && !selectedLessons.toString().endsWith("|")) {
                stringBuffer.append("|");
            }
            stringBuffer.append(selectedLessons.get(i).getId());
            isHaveID = true;
        }
        // Sent as channelnumber; a successful reply leads to message 11, which routes to
        // startSelectedDownload because fromGroupSelect is true.
        channelNumbers = stringBuffer.toString();
        //执行批量加入下载队列操作
        requestKejianList(channelNumbers);
    }

    /**
     * Same steps as onGroupDownload, but for the Trd items of one second-level SndBean only.
     */
    @Override
    public void onChildDownload(SndBean bySecond) {
        fromGroupSelect = true;
        if (selectedLessons.size() > 0) {
            selectedLessons.clear();
        }
        ArrayList<TrdBean> curSecondGroupChilds = new ArrayList<TrdBean>();
        for (int i = 0; i < bySecond.getTrd().size(); i++) {
            TrdBean trdBean = bySecond.getTrd().get(i);
            if (TextUtils.equals(trdBean.getIsbuy(), "1") || trdBean.getIsfree() == 1) {
                curSecondGroupChilds.add(trdBean);
            }
        }
        // 选择未下载的项目，最多100个，超过的项不操作
        selectedLessons.addAll(curSecondGroupChilds);
        for (int i = 0; i < selectedLessons.size(); i++) {
            TrdBean trdBean = selectedLessons.get(i);
            for (int j = 0; j < activity.downloadedPdfs.size(); j++) {
                String urlid = activity.downloadedPdfs.get(j).getUrlid();
                if (TextUtils.equals(trdBean.getId(), urlid)) {
                    selectedLessons.remove(i);
                    i = -1;
                    break;
                }
            }
        }
        if (selectedLessons.size() > 100 - activity.downloadedPdfs.size()) {
            for (int i = selectedLessons.size() - 1; i >= 0 && i < selectedLessons.size() && selectedLessons.size() > 100 - activity.downloadedPdfs.size(); i = selectedLessons.size() - 1) {
                selectedLessons.remove(i);
            }
        }
        if (selectedLessons.size() < 1 && activity.downloadedPdfs.size() >= 100) {
            CustomToast.makeToast(context, "您最多只能缓存100个课件,\n如果还需要下载课件，\n请先到离线缓存管理界面删除已经看过的课件！", Toast.LENGTH_LONG).show();
            return;
        }
        if (selectedLessons.size() < 1) {
            return;
        }
        StringBuffer stringBuffer = new StringBuffer();
        boolean isHaveID = false;
        for (int i = 0; i < selectedLessons.size(); i++) {
            if (isHaveID && selectedLessons.size() > 0 && !selectedLessons.toString().endsWith("|")) {
                stringBuffer.append("|");
            }
            stringBuffer.append(selectedLessons.get(i).getId());
            isHaveID = true;
        }
        channelNumbers = stringBuffer.toString();
        //执行批量加入下载队列操作
        requestKejianList(channelNumbers);
    }

    /**
     * Live grade-3 batch for one ListBean: gathers its twolist items across all OnelistBeans,
     * compares vids against urlid, and caps at 100 as in onGroupDownload.
     */
    @Override
    public void onLiveGroupDownload(ListBean byGroupOne) {
        fromGroupSelect = true;
        if (selectedSubLessons.size() > 0) {
            selectedSubLessons.clear();
        }
        ArrayList<TwolistBean> curSecondGroupChilds = new ArrayList<>();
        for (int i = 0; i < byGroupOne.getOnelist().size(); i++) {
            OnelistBean onelistBean = byGroupOne.getOnelist().get(i);
            for (int j = 0; j < onelistBean.getTwolist().size(); j++) {
                TwolistBean twolistBean = onelistBean.getTwolist().get(j);
                // Here isfree is a string, unlike the chapter tree's int.
                if (TextUtils.equals(twolistBean.getIsbuy(), "1") || TextUtils.equals(twolistBean.getIsfree(), "1")) {
                    curSecondGroupChilds.add(twolistBean);
                }
            }
        }
        // 选择未下载的项目，最多100个，超过的项不操作
        selectedSubLessons.addAll(curSecondGroupChilds);
        for (int i = 0; i < selectedSubLessons.size(); i++) {
            TwolistBean trdBean = selectedSubLessons.get(i);
            for (int j = 0; j < activity.downloadedPdfs.size(); j++) {
                String urlid = activity.downloadedPdfs.get(j).getUrlid();
                if (TextUtils.equals(trdBean.getVid(), urlid)) {
                    selectedSubLessons.remove(i);
                    i = -1;
                    break;
                }
            }
        }
        if (selectedSubLessons.size() > 100 - activity.downloadedPdfs.size()) {
            for (int i = selectedSubLessons.size() - 1; i >= 0 && i < selectedSubLessons.size() && selectedSubLessons.size() > 100 - activity.downloadedPdfs.size(); i = selectedSubLessons.size() - 1) {
                selectedSubLessons.remove(i);
            }
        }
        if (selectedSubLessons.size() < 1 && activity.downloadedPdfs.size() >= 100) {
            CustomToast.makeToast(context, "您最多只能缓存100个课件,\n如果还需要下载课件，\n请先到离线缓存管理界面删除已经看过的课件！", Toast.LENGTH_LONG).show();
            return;
        }
        if (selectedSubLessons.size() < 1) {
            return;
        }
        StringBuffer stringBuffer = new StringBuffer();
        boolean isHaveID = false;
        for (int i = 0; i < selectedSubLessons.size(); i++) {
            if (isHaveID && selectedSubLessons.size() > 0 && !selectedSubLessons.toString().endsWith("|")) {
                stringBuffer.append("|");
            }
            stringBuffer.append(selectedSubLessons.get(i).getVid());
            isHaveID = true;
        }
        channelNumbers = stringBuffer.toString();
        //执行批量加入下载队列操作
        requestKejianList(channelNumbers);
    }

    /**
     * Same as onLiveGroupDownload, limited to the twolist of one OnelistBean.
     */
    @Override
    public void onLiveChildDownload(OnelistBean byGroupTwo) {
        fromGroupSelect = true;
        if (selectedSubLessons.size() > 0) {
            selectedSubLessons.clear();
        }
        ArrayList<TwolistBean> curSecondGroupChilds = new ArrayList<TwolistBean>();
        for (int i = 0; i < byGroupTwo.getTwolist().size(); i++) {
            TwolistBean twolistBean = byGroupTwo.getTwolist().get(i);
            if (TextUtils.equals(twolistBean.getIsbuy(), "1") || TextUtils.equals(twolistBean.getIsfree(), "1")) {
                curSecondGroupChilds.add(twolistBean);
            }
        }
        // 选择未下载的项目，最多100个，超过的项不操作
        selectedSubLessons.addAll(curSecondGroupChilds);
        for (int i = 0; i < selectedSubLessons.size(); i++) {
            TwolistBean twolistBean = selectedSubLessons.get(i);
            for (int j = 0; j < activity.downloadedPdfs.size(); j++) {
                String urlid = activity.downloadedPdfs.get(j).getUrlid();
                if (TextUtils.equals(twolistBean.getVid(), urlid)) {
                    selectedSubLessons.remove(i);
                    i = -1;
                    break;
                }
            }
        }
        if (selectedSubLessons.size() > 100 - activity.downloadedPdfs.size()) {
            for (int i = selectedSubLessons.size() - 1; i >= 0 && i < selectedSubLessons.size() && selectedSubLessons.size() > 100 - activity.downloadedPdfs.size(); i = selectedSubLessons.size() - 1) {
                selectedSubLessons.remove(i);
            }
        }
        if (selectedSubLessons.size() < 1 && activity.downloadedPdfs.size() >= 100) {
            CustomToast.makeToast(context, "您最多只能缓存100个课件,\n如果还需要下载课件，\n请先到离线缓存管理界面删除已经看过的课件！", Toast.LENGTH_LONG).show();
            return;
        }
        if (selectedSubLessons.size() < 1) {
            return;
        }
        StringBuffer stringBuffer = new StringBuffer();
        boolean isHaveID = false;
        for (int i = 0; i < selectedSubLessons.size(); i++) {
            if (isHaveID && selectedSubLessons.size() > 0 && !selectedSubLessons.toString().endsWith("|")) {
                stringBuffer.append("|");
            }
            stringBuffer.append(selectedSubLessons.get(i).getVid());
            isHaveID = true;
        }
        channelNumbers = stringBuffer.toString();
        //执行批量加入下载队列操作
        requestKejianList(channelNumbers);
    }

    /**
     * Grade-2 batch, called from OfflineCourseAdapter: the OnelistBeans of one ListBean are the
     * downloadable units, matched by vid.
     */
    @Override
    public void onDownloadClick(ListBean bean) {
        fromGroupSelect = true;
        if (selectedLessonGroups.size() > 0) {
            selectedLessonGroups.clear();
        }
        ArrayList<OnelistBean> curSecondGroupChilds = new ArrayList<OnelistBean>();
        for (int i = 0; i < bean.getOnelist().size(); i++) {
            OnelistBean onelistBean = bean.getOnelist().get(i);
            if (TextUtils.equals(onelistBean.getIsbuy(), "1") || TextUtils.equals(onelistBean.getIsfree(), "1")) {
                curSecondGroupChilds.add(onelistBean);
            }
        }
        // 选择未下载的项目，最多100个，超过的项不操作
        selectedLessonGroups.addAll(curSecondGroupChilds);
        for (int i = 0; i < selectedLessonGroups.size(); i++) {
            OnelistBean onelistBean = selectedLessonGroups.get(i);
            for (int j = 0; j < activity.downloadedPdfs.size(); j++) {
                String urlid = activity.downloadedPdfs.get(j).getUrlid();
                if (TextUtils.equals(onelistBean.getVid(), urlid)) {
                    selectedLessonGroups.remove(i);
                    i = -1;
                    break;
                }
            }
        }
        if (selectedLessonGroups.size() > 100 - activity.downloadedPdfs.size()) {
            for (int i = selectedLessonGroups.size() - 1; i >= 0 && i < selectedLessonGroups.size() && selectedLessonGroups.size() > 100 - activity.downloadedPdfs.size(); i = selectedLessonGroups.size() - 1) {
                selectedLessonGroups.remove(i);
            }
        }
        if (selectedLessonGroups.size() < 1 && activity.downloadedPdfs.size() >= 100) {
            CustomToast.makeToast(context, "您最多只能缓存100个课件,\n如果还需要下载课件，\n请先到离线缓存管理界面删除已经看过的课件！", Toast.LENGTH_LONG).show();
            return;
        }
        if (selectedLessonGroups.size() < 1) {
            return;
        }
        StringBuffer stringBuffer = new StringBuffer();
        boolean isHaveID = false;
        for (int i = 0; i < selectedLessonGroups.size(); i++) {
            if (isHaveID && selectedLessonGroups.size() > 0 && !selectedLessonGroups.toString().endsWith("|")) {
                stringBuffer.append("|");
            }
            stringBuffer.append(selectedLessonGroups.get(i).getVid());
            isHaveID = true;
        }
        channelNumbers = stringBuffer.toString();
        //执行批量加入下载队列操作
        requestKejianList(channelNumbers);
    }

    /**
     * Runs before onCreateView, so activity is set before the refresh loop starts.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (SelectCourseListActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching, since the framework adds the returned view to container.
        rootView = inflater.inflate(R.layout.selectcoursedw_jiangyi_layout, container, false);
        bindExpandableList(rootView);
        // 启动定时更新下载任务进度
        refreshHandler.postDelayed(refreshRunnable, 1000);
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Passing null removes every pending runnable and message on this handler, which stops
        // both the refresh loop and any queued message 11.
        super.onDestroy();
        if (refreshHandler != null) {
            refreshHandler.removeCallbacksAndMessages(null);
        }
    }

    public final void bindExpandableList(View v) {
        // The nodownvideo view is shown in place of the list while its adapter has no groups.
        expandableListView = (ExpandableListView) v.findViewById(R.id.course_jiangyiclass_list_elvs);
        expandableListView.setEmptyView(v.findViewById(R.id.nodownvideo));
    }

    /**
     * Flattens every leaf item of the active tree and counts how many (leaf, downloaded) pairs
     * match. The flag is true only when the count equals the leaf count, so an empty tree gives 0
     * == 0 and true. With a null tree, or a grade other than 2 or 3, the flag keeps its previous
     * value.
     */
    public final void updateAllDownloadedFlag() {
        if (activity.isClass == 0) {
            if (activity.livePlayback != null) {
                if (activity.grade == 2) {
                    ArrayList<OnelistBean> onelistBeens = new ArrayList<>();
                    for (int i = 0; i < activity.livePlayback.getList().size(); i++) {
                        ListBean bean = activity.livePlayback.getList().get(i);
                        for (int j = 0; j < bean.getOnelist().size(); j++) {
                            onelistBeens.add(bean.getOnelist().get(j));
                        }
                    }
                    // Example: 3 leaf items with 2 matches leave count 2, not 3, so allDownloaded
                    // is false; a urlid listed twice counts twice.
                    int count = 0;
                    for (int i = 0; i < onelistBeens.size(); i++) {
                        for (int j = 0; j < activity.downloadedPdfs.size(); j++) {
                            String urlid = activity.downloadedPdfs.get(j).getUrlid();
                            if (TextUtils.equals(urlid, onelistBeens.get(i).getVid())) {
                                count++;
                            }
                        }
                    }
                    if (count == onelistBeens.size()) {
                        allDownloaded = true;
                    } else {
                        allDownloaded = false;
                    }
                } else if (activity.grade == 3) {
                    ArrayList<TwolistBean> twolistBeens = new ArrayList<>();
                    for (int i = 0; i < activity.livePlayback.getList().size(); i++) {
                        ListBean bean = activity.livePlayback.getList().get(i);
                        for (int j = 0; j < bean.getOnelist().size(); j++) {
                            OnelistBean onelistBean = bean.getOnelist().get(j);
                            for (int k = 0; k < onelistBean.getTwolist().size(); k++) {
                                twolistBeens.add(onelistBean.getTwolist().get(k));
                            }
                        }
                    }
                    int count = 0;
                    for (int i = 0; i < twolistBeens.size(); i++) {
                        for (int j = 0; j < activity.downloadedPdfs.size(); j++) {
                            String urlid = activity.downloadedPdfs.get(j).getUrlid();
                            if (TextUtils.equals(urlid, twolistBeens.get(i).getVid())) {
                                count++;
                            }
                        }
                    }
                    if (count == twolistBeens.size()) {
                        allDownloaded = true;
                    } else {
                        allDownloaded = false;
                    }
                }
            }
        } else {
            if (activity.classList != null) {
                //章节课
                ArrayList<TrdBean> trdBeens = new ArrayList<>();
                for (int i = 0; i < activity.classList.getFst().size(); i++) {
                    FstBean bean = activity.classList.getFst().get(i);
                    for (int j = 0; j < bean.getSnd().size(); j++) {
                        SndBean sndBean = bean.getSnd().get(j);
                        for (int k = 0; k < sndBean.getTrd().size(); k++) {
                            trdBeens.add(sndBean.getTrd().get(k));
                        }
                    }
                }
                int count = 0;
                for (int i = 0; i < trdBeens.size(); i++) {
                    for (int j = 0; j < activity.downloadedPdfs.size(); j++) {
                        String urlid = activity.downloadedPdfs.get(j).getUrlid();
                        if (TextUtils.equals(urlid, trdBeens.get(i).getId())) {
                            count++;
                        }
                    }
                }
                if (count == trdBeens.size()) {
                    allDownloaded = true;
                } else {
                    allDownloaded = false;
                }
            }
        }
    }

    /**
     * @description 判断网络状态
     */
    public final void updateWifiState() {
        // No active network (a null NetworkInfo) and any non-Wi-Fi type both give false.
        ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetInfo != null && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            isWifi = true;
        } else {
            isWifi = false;
        }
    }

    /**
     * @description 解析课件面
     */
    public final void parseKejianArray(JSONArray array) {
        // Clears the previous response's URLs so a batch never mixes two requests.
        if (kejianUrls != null && kejianUrls.size() > 0) {
            kejianUrls.clear();
        }
        for (int j = 0; j < array.length(); j++) {
            // optString yields "" when the entry has no "kejian" key.
            String kejianUrl = array.optJSONObject(j).optString("kejian");
            try {
                // A failing decode is only printed, and the raw string is kept.
                kejianUrl = URLDecoder.decode(kejianUrl, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            kejianUrls.add(kejianUrl);
            // Rewritten on every pass from entry 0's raw, undecoded value; this is the string
            // downloadWholeCourse uses.
            firstKejian = array.optJSONObject(0).optString("kejian");
        }
    }

    /**
     * @param channelnumber 以“|”分隔的课件id
     * @description 批量获取讲义地址
     */
    public void requestKejianList(final String channelnumber) {
        // channelnumber holds one id for a single click or "|"-joined ids for a batch; type is
        // activity.model and courseid is the activity's course id.
        Map<String, String> params = new HashMap<>();
        params.put("uid", App.loadAccount(context).getUid());
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("channelnumber", channelnumber);
        params.put("courseid", activity.course.getId());
        params.put("type", activity.model);
        // The POST goes to App.baseUrl plus the handout-list path, tagged with this fragment's
        // tag.
        VolleyHttpUtil.sendPostRequest(context, tag, App.baseUrl + "/knowPoint/getKejianList", "【章节课】批量获取讲义地址", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response.toString());
                    // Return codes: 0 success, 10004 course not bought, 10003 agreement not
                    // signed; any other code shows errmsg. A JSONException is only printed, and
                    // the user sees nothing.
                    int errcode = object.optInt("errcode");
                    String errmsg = object.optString("errmsg");
                    if (errcode == 0) {
                        // A success without a "list" key starts no download.
                        if (object.has("list")) {
                            JSONArray array = object.optJSONArray("list");
                            // Message 11 is sent only when the array holds an entry, so nothing
                            // starts with the previous request's kejianUrls and firstKejian.
                            if (array != null && array.length() > 0) {
                                parseKejianArray(array);
                                refreshHandler.sendEmptyMessage(11);
                            }
                        }
                    } else if (errcode == 10004) {
                        context.getResources();
                        // Offers a purchase: the confirm button opens VIPCoursesActivity with the
                        // home-selected category id as CateID; cancel only dismisses the loading
                        // indicator.
                        activity.showTwoButtonAlertCancelable(context.getResources().getString(R.string.buy_course_title),
                                context.getResources().getString(R.string.buy_course_content),
                                context.getResources().getString(R.string.buy_course_title),
                                new BaseDialog.ButtonCallback() {
                                    @Override
                                    public void onButtonClick(int whichButton, View view) {
                                        Intent intent = new Intent(context, VIPCoursesActivity.class);
                                        intent.putExtra("CateID", App.loadSelectedCategory().homeSelectCourse.getCategoryId());
                                        context.startActivity(intent);
                                    }
                                }, context.getResources().getString(R.string.buy_course_cancel),
                                new BaseDialog.ButtonCallback() {
                                    @Override
                                    public void onButtonClick(int whichButton, View view) {
                                        dismissLoading();
                                    }
                                }, true);
                    } else if (errcode == 10003) {
                        getResources();
                        // Agreement prompt: the sign button opens SignAnAgreementActivity for this
                        // course id with from=false; back only dismisses loading.
                        activity.showTwoButtonAlertCancelable(null,
                                "您还未签署相关协议，\n请签署后再来学习。",
                                "立即签署", new BaseDialog.ButtonCallback() {
                                    @Override
                                    public void onButtonClick(int whichButton, View view) {
                                        //签约
                                        context.startActivity(new Intent(context, SignAnAgreementActivity.class).putExtra("courseId", activity.course.getId()).putExtra("from", false));
                                    }
                                }, "返 回", new BaseDialog.ButtonCallback() {
                                    @Override
                                    public void onButtonClick(int whichButton, View view) {
                                        dismissLoading();
                                    }
                                }, true);
                    } else {
                        // Any other non-zero errcode shows the server's errmsg as is.
                        showMessage(errmsg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A transport failure clears the loading state and shows the generic network
                // error, and nothing is downloaded.
                dismissLoading();
                showToast(R.string.network_error);
            }
        });
    }
}
