/*
 * Shows a course's videos in an expandable list and starts offline caching for a single video or
 * for a whole group. setupAdapter picks the adapter from the host activity's data. Two-level
 * livePlayback (grade 2) gets OfflineCourseModeAdapter. Three-level livePlayback (grade 3) gets
 * CourseDownloadAdapter with listType 2, and classList gets it with listType 1. A click or group
 * action records its target in shared fields (batchMode, currentVid, the selected lists) and then
 * calls fetchVideoUrls. A successful reply fills the url lists, or the vid, token and channel
 * lists, and sends message 11; its handler starts a single or a batch download according to
 * batchMode. A runnable reposted every five seconds reloads the activity's download lists,
 * recomputes the isdownall flags and the cache-all button, and redraws the adapters.
 */
package com.prisavan.offline.fragment;

import app.cache.CourseDownloadAdapter;
import app.cache.OfflineCourseModeAdapter;
import app.download.DownloadHelper;
import app.download.DownloadLauncher;
import app.download2.VideoCacheHelper;
import app.download2.VideoCourseCacheHelper;
import app.download3.FileUtils;
import app.settings.SettingsManager;
import app.ui.BaseDialog;
import app.ui.CustomToast;
import app.util.DateUtil;
import app.util.NetworkUtils2;
import app.util.VolleyHttpUtil;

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

import cn.talnono.R;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baijiayun.download.constant.DownloadType;
import com.prisavan.App;
import com.prisavan.activities.SignAnAgreementActivity;
import com.prisavan.activities.VIPCoursesActivity;
import com.prisavan.bean.ClassListBaen;
import com.prisavan.bean.LivePlayback;
import com.prisavan.fragments.BaseFragmentNew;
import com.prisavan.offline.activity.SelectCourseListActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the listener for both adapters: child clicks, group actions and second-level actions
 * from CourseDownloadAdapter, and group downloads from OfflineCourseModeAdapter. Every request
 * goes through the same fields, so only the latest click or group action decides what the next
 * message 11 starts.
 */
public class SelectcourseDowloadshipingfragment extends BaseFragmentNew implements ExpandableListView.OnGroupExpandListener, CourseDownloadAdapter.ChildClickListener, CourseDownloadAdapter.GroupDownloadListener, CourseDownloadAdapter.ItemActionListener, OfflineCourseModeAdapter.DownloadClickListener {
    public ExpandableListView listView;
    /**
     * Set only for classList data or three-level livePlayback and left null in grade 2 mode, which
     * is why refreshTask and setupAdapter check it before use.
     */
    public CourseDownloadAdapter listAdapter;
    /**
     * Set only in grade 2 mode; refreshTask checks it for null before redrawing.
     */
    public OfflineCourseModeAdapter videoAdapter;
    /**
     * Host activity, cast in onCreate. Nearly every method reads course data, download lists,
     * flags and views from it, so the fragment works only inside SelectCourseListActivity.
     */
    public SelectCourseListActivity activity;
    /**
     * 1 when the adapter shows classList, 2 when it shows three-level livePlayback. It stays 0 in
     * grade 2 mode, where onChildClick and onGroupExpand then take no branch.
     */
    public int listType;

    /**
     * Id of the last single-clicked video, used both for the already-cached check and as the id
     * sent by fetchVideoUrls.
     */
    public String currentVid;
    /**
     * Holds the names of the clicked item's levels joined by DateUtil.joinNonEmpty. It is passed
     * on to the single-download helpers.
     */
    public String currentUrl;
    /**
     * Read by messageHandler when message 11 arrives: false runs startSingleDownload, true runs
     * dispatchDownload. Each click handler and group action sets it before its request.
     */
    public boolean batchMode = false;
    /**
     * Decoded addresses from the last non-videoSource-3 reply, in reply order. It is cleared and
     * refilled by parseUrlList and passed whole to the batch helpers.
     */
    public ArrayList<String> urlList = new ArrayList();
    /**
     * vidList, tokenList and channelList are cleared and refilled together from bjy_list, so index
     * i of each describes the same reply entry.
     */
    public ArrayList<String> vidList = new ArrayList();
    public ArrayList<String> tokenList = new ArrayList();
    public ArrayList<String> channelList = new ArrayList();
    /**
     * firstVid, firstToken and firstChannel copy entry 0 of the last bjy_list; startSingleDownload
     * uses only these three.
     */
    public String firstVid;
    public String firstToken;
    public String firstChannel;
    /**
     * Set only when the reply list has exactly one entry; otherwise it keeps its earlier value.
     * Used by the single download for sources other than 3.
     */
    public String singleUrl;

    public View rootView;

    /**
     * Bought or free third-level items chosen by the last classList group action, after
     * already-downloaded ones are removed and the list is capped. startClassBatchDownload reads
     * names and ids from it.
     */
    public ArrayList<ClassListBaen.FstBean.SndBean.TrdBean> selectedClasses = new ArrayList();
    /**
     * Same role for three-level livePlayback actions (onListGroupDownload and
     * onOnelistItemAction), read by startTwoListDownload.
     */
    public ArrayList<LivePlayback.ListBean.OnelistBean.TwolistBean> selectedTwoLists = new ArrayList<>();
    /**
     * Same role for grade 2 group downloads (onDownloadClick), read by startOneListDownload.
     */
    public ArrayList<LivePlayback.ListBean.OnelistBean> selectedOneLists = new ArrayList<>();

    /**
     * Pipe-joined ids of the current selection, as last sent to fetchVideoUrls.
     */
    public String joinedIds;
    /**
     * Refreshed by checkWifi just before each download starts and passed to the download helpers.
     */
    public boolean onWifi;
    /**
     * Recomputed by checkAllDownloaded on each refresh when the download tab is active. True
     * disables the cache-all button; it starts true, so the button begins disabled until the first
     * refresh.
     */
    public boolean allDownloaded = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast throws ClassCastException under any other activity. It runs in onCreate so the
        // field is set before onCreateView schedules refreshTask.
        activity = (SelectCourseListActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.selectcoursedw_shiping_layout, container,
                false);
        // Only finds the list and its empty view; no adapter is attached here, so the empty view
        // shows until setupAdapter runs.
        initListView(rootView);
        // First refresh runs one second after the view is built. refreshTask then reposts itself
        // every five seconds, and only onDestroy ends the chain.
        messageHandler.postDelayed(refreshTask,1000);
        return rootView;
    }

    public final void initListView(View rootView) {
        listView = (ExpandableListView) rootView.findViewById(R.id.course_shipingclass_list_elvs);
        // 设置空视图
        View no_download = rootView.findViewById(R.id.nodownvideo);
        // ExpandableListView shows this view instead of the list while there is no adapter or the
        // adapter has no groups.
        listView.setEmptyView(no_download);
    }

    /**
     * Builds and attaches the adapter for whichever data the activity holds and wires the click
     * paths. Grade 2 uses the list's own child click listener plus videoAdapter's download
     * listener. The CourseDownloadAdapter cases route child clicks and group actions back to this
     * fragment's interface methods.
     */
    public void setupAdapter() {
        // livePlayback wins over classList when both are set. A livePlayback grade other than 2 or
        // 3 attaches no adapter and leaves listType unchanged.
        if (activity.livePlayback != null) {
            if (activity.grade == 2) {
                videoAdapter = new OfflineCourseModeAdapter(activity, activity.livePlayback);
                listView.setAdapter(videoAdapter);
                listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                    @Override
                    public boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition, long id) {
                        // Single mode, so message 11 from this request runs startSingleDownload.
                        batchMode = false;
                        // groupPosition picks the list entry and childPosition picks its onelist
                        // entry; the positions come straight from the list view, so they index the
                        // same data videoAdapter was built from.
                        LivePlayback.ListBean.OnelistBean onelistBean = activity.livePlayback.getList().get(groupPosition).getOnelist().get(childPosition);
                        currentVid = onelistBean.getVid();
                        // Grade 2 has only two levels, so the middle part is null and only the
                        // group name and the vid are joined.
                        currentUrl = DateUtil.joinNonEmpty(activity.livePlayback.getList().get(groupPosition).getOne(), null, onelistBean.getVid());
                        // Download needs isbuy or isfree equal to "1". TextUtils.equals returns
                        // false against null, so a missing flag counts as not bought and only the
                        // toast shows.
                        if (!TextUtils.equals(onelistBean.getIsbuy(), "1") && !TextUtils.equals(onelistBean.getIsfree(), "1")) {
                            CustomToast.makeToast(activity, "当前视频暂未购买，暂不支持下载~", Toast.LENGTH_SHORT).show();
                        } else if (VideoCacheHelper.isCacheable(context, currentVid)) {
                            CustomToast.makeToast(context, "您已缓存过该视频", Toast.LENGTH_LONG).show();
                        } else {
                            // The reply is handled asynchronously; the download starts only when
                            // message 11 arrives.
                            fetchVideoUrls(currentVid);
                        }
                        // Returning true marks the click as handled by this listener.
                        return true;
                    }
                });
                listView.setDividerHeight(0);
                listView.setGroupIndicator(null);
                // Group download buttons in this adapter call onDownloadClick on this fragment.
                videoAdapter.setListener(this);
            } else if (activity.grade == 3) {
                // listType 2 lets onChildClick and onGroupExpand read positions against
                // livePlayback's three levels.
                listType = 2;
                listAdapter = new CourseDownloadAdapter(activity, activity.livePlayback, 2);
                listView.setAdapter(listAdapter);
            }
        } else if (activity.classList != null) {
            listType = 1;
            // listType 1 makes positions index classList's fst, snd and trd levels.
            listAdapter = new CourseDownloadAdapter(activity, activity.classList, 1);
            listView.setAdapter(listAdapter);
        }
        // Shared by both CourseDownloadAdapter cases: child clicks go to onChildClick, group
        // buttons to onFstGroupDownload or onListGroupDownload, and item buttons to
        // onSndItemAction or onOnelistItemAction.
        if (listAdapter != null) {
            listAdapter.setChildClickListener(this);
            listAdapter.setGroupDownloadListener(this);
            listAdapter.setItemListener(this);
        }
    }

    //拿到视频地址后开始下载
    public Handler messageHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Only message 11 is handled; fetchVideoUrls sends it once a reply has filled the
            // address lists.
            if (msg.what == 11){
                // batchMode is read when the message is handled, not when the request was sent, so
                // whatever click came last decides the path.
                if (batchMode){
                    dispatchDownload();
                }else {
                    startSingleDownload();
                }
            }
            // Passed on to the base class after the local handling, whatever the message code.
            super.handleMessage(msg);
        }
    };
    //定时刷新列表
    public Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            // Source 3 reads baijiayunManager and the other sources read videoDownloadManager. The
            // pair for the unused source keeps whatever it held before.
            if (activity.videoSource == 3) {
                activity.baijiayunDownloaded = activity.baijiayunManager.getFinishedInfos();// 已下载的列表
                activity.baijiayunPending = activity.baijiayunManager.getUnfinishedInfos();//正在下载的列表
            } else{
                activity.downloadedVideos = activity.videoDownloadManager.getDownloadedList(); // 已下载的列表
                activity.downloadingVideos = activity.videoDownloadManager.getDownloadingList(); // 正在下载的列表
            }

            // The remaining updates run only for tab 1; the repost at the end runs on every tab,
            // so the loop never stops while the fragment lives.
            if (activity.currentTab == 1) {
                // The count adds both sources' pending lists and the pending PDFs. For example, 2
                // downloading videos, 1 PDF and 0 pending source-3 items show 3.
                activity.cacheCount = activity.downloadingVideos.size() + activity.downloadingPdfs.size() + activity.baijiayunPending.size(); //  获取所有正在下载的数量
                // Reset before sumDownloadedLength so each run sums from zero instead of adding to
                // the last run's total.
                activity.totalFileLength = 0; // 初始化已下载内存

                activity.sumDownloadedLength(); // 已下载的视频总大小
                // 更新每一项的下载状态
                updateDownloadFlags();

                // 更新全部下载状态
                checkAllDownloaded();

                // reset clears the bar first so addCount shows the current count rather than
                // adding to the last one.
                if (activity.cacheCount > 0) {
                    activity.bottomBar.reset();
                    // Any exception from addCount is printed and dropped, so the rest of the
                    // refresh still runs.
                    try {
                        activity.bottomBar.addCount(activity.cacheCount);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    activity.bottomBar.reset();
                }
                // Two different FileUtils classes are used: app.download4 formats the downloaded
                // total and app.download3 formats the free storage.
                activity.downloadedText.setText("已下载" + app.download4.FileUtils.formatFileSize(activity.totalFileLength)); // 更新已下载内存大小
                activity.remainingText.setText("剩余" + FileUtils.formatSize(FileUtils.getAvailableStorage(), false)); // 更新剩余存储空间
                // Redraws whichever adapter setupAdapter created; the other is null.
                if (listAdapter != null) listAdapter.notifyDataSetChanged();
                if (videoAdapter != null) videoAdapter.notifyDataSetChanged();

                // Grey, disabled button when everything is downloaded, themed and enabled
                // otherwise.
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
            // Five-second period; the runnable posts itself again from inside run.
            messageHandler.postDelayed(this, 5 * 1000);
        }
    };

    //更新下载状态
    public final void updateDownloadFlags(){
        // Writes isdownall on every group level from the activity's downloaded lists. isClass 0
        // walks livePlayback by grade, and any other value walks classList. A leaf counts as
        // downloaded when a downloaded entry's tvid (source 3) or urlid (other sources) equals its
        // vid, or its id for classList.
        if (activity.isClass == 0) {
            if (activity.livePlayback != null) {
                if (activity.grade == 2) {
                    // Grade 2: only the top list entries get a flag; the onelist children are
                    // leaves and get none.
                    for (int i = 0; i < activity.livePlayback.getList().size(); i++) {
                        LivePlayback.ListBean listBean = activity.livePlayback.getList().get(i);
                        // Reset for each group, so one group's missing child does not affect the
                        // next group.
                        boolean isAll = true;
                        for (int o = 0; o < listBean.getOnelist().size(); o++) {
                            LivePlayback.ListBean.OnelistBean onelistBean = listBean.getOnelist().get(o);
                            // Source 3 compares against baijiayunDownloaded by tvid; the else
                            // branch does the same against downloadedVideos by urlid.
                            if (activity.videoSource == 3) {
                                boolean isdown = true;
                                // A match breaks out with isdown still true; reaching the last
                                // index without a match sets it false. With downloaded [a,b], vid
                                // b breaks at x=1 and stays true, and vid c reaches x=1 unmatched
                                // and becomes false.
                                for (int x = 0; x < activity.baijiayunDownloaded.size(); x++) {
                                    if (TextUtils.equals(activity.baijiayunDownloaded.get(x).getTvid(),onelistBean.getVid())) {
                                        break;
                                    }
                                    if (x == activity.baijiayunDownloaded.size()-1){
                                        isdown = false;
                                    }
                                }
                                //是否有下载的
                                if (activity.baijiayunDownloaded == null ||activity.baijiayunDownloaded.size()<1){
                                    // An empty list skips the loop and leaves isdown true, so this
                                    // check is what marks every child as not downloaded in that
                                    // case.
                                    isdown = false;
                                }

                                if (isdown) {
                                    // Written once per child, so the value left on listBean is
                                    // true only if every child in its onelist matched.
                                    listBean.setIsdownall(isAll);
                                }else {
                                    // Once false, isAll stays false for the rest of the group, so
                                    // later matching children write false too.
                                    isAll = false;
                                    listBean.setIsdownall(false);
                                }
                            } else {
                                // Same scan as the source 3 branch, against downloadedVideos and
                                // its urlid.
                                boolean isdown = true;
                                for (int x = 0; x < activity.downloadedVideos.size(); x++) {
                                    if (TextUtils.equals(activity.downloadedVideos.get(x).getUrlid(), onelistBean.getVid())) {
                                        break;
                                    }
                                    if (x == activity.downloadedVideos.size()-1){
                                        isdown = false;
                                    }
                                }
                                if (activity.downloadedVideos == null ||activity.downloadedVideos.size()<1){
                                    isdown = false;
                                }

                                if (isdown) {
                                    listBean.setIsdownall(isAll);
                                }else {
                                    isAll = false;
                                    listBean.setIsdownall(false);
                                }
                            }
                        }
                    }
                } else if (activity.grade == 3) {
                    // Grade 3: each onelist entry gets a flag from its twolist leaves, and each
                    // list entry gets a flag from its onelist entries.
                    for (int j = 0; j < activity.livePlayback.getList().size(); j++) {
                        LivePlayback.ListBean listBean = activity.livePlayback.getList().get(j);
                        boolean isAll = true;
                        for (int k = 0; k < listBean.getOnelist().size(); k++) {
                            LivePlayback.ListBean.OnelistBean onelistBean = listBean.getOnelist().get(k);

                            // True until one twolist leaf is missing. An empty twolist leaves it
                            // true, so that onelist counts as fully downloaded.
                            boolean isAllone = true;
                            for (int i = 0; i < onelistBean.getTwolist().size(); i++) {
                                LivePlayback.ListBean.OnelistBean.TwolistBean snd = onelistBean.getTwolist().get(i);
                                //二级item 是否已经下载
                                if (activity.videoSource == 3) {
                                    boolean isdown = true;
                                    for (int x = 0; x < activity.baijiayunDownloaded.size(); x++) {
                                        if (TextUtils.equals(activity.baijiayunDownloaded.get(x).getTvid(),snd.getVid())) {
                                            break;
                                        }
                                        if (x == activity.baijiayunDownloaded.size()-1){
                                            isdown = false;
                                        }
                                    }
                                    //是否有下载的
                                    if (activity.baijiayunDownloaded == null ||activity.baijiayunDownloaded.size()<1){
                                        isdown = false;
                                    }

                                    if (isdown) {
                                    }else {
                                        // Only the missing case acts; a found leaf leaves isAllone
                                        // as it is.
                                        isAllone = false;
                                    }
                                }else {
                                    boolean isdown = true;
                                    for (int x = 0; x < activity.downloadedVideos.size(); x++) {
                                        if (TextUtils.equals(activity.downloadedVideos.get(x).getUrlid(), snd.getVid())) {
                                            break;
                                        }
                                        if (x == activity.downloadedVideos.size()-1){
                                            isdown = false;
                                        }
                                    }
                                    if (activity.downloadedVideos == null ||activity.downloadedVideos.size()<1){
                                        isdown = false;
                                    }

                                    if (isdown) {
                                    }else {
                                        isAllone = false;
                                    }
                                }
                            }
                            // Written after all its leaves are checked. For example, twolist [a,b]
                            // with only a downloaded gives false.
                            onelistBean.setIsdownall(isAllone);
                            if (!isAllone){
                                isAll = false;
                            }
                        }

                        // True only if every onelist entry under it was true; an empty onelist
                        // gives true.
                        listBean.setIsdownall(isAll);

                    }
                }
            }
        } else {
            // classList has three levels: trd items are the leaves, snd gets a flag from its trd
            // items and fst from its snd entries.
            if (activity.classList != null) {
                for (int i = 0; i < activity.classList.getFst().size(); i++) {

                    ClassListBaen.FstBean fst = activity.classList.getFst().get(i);

                    // Per fst entry; any snd entry with a missing leaf turns it false.
                    boolean isAllone = true;

                    for (int j = 0; j < fst.getSnd().size(); j++) {
                        ClassListBaen.FstBean.SndBean snd = fst.getSnd().get(j);

                        // Per snd entry; an empty trd list leaves it true.
                        boolean isAllTwo = true;
                        for (int k = 0; k < snd.getTrd().size(); k++) {
                            ClassListBaen.FstBean.SndBean.TrdBean trd = snd.getTrd().get(k);
                            //三级item 是否已经下载
                            if (activity.videoSource == 3) {
                                boolean isdown = true;
                                for (int x = 0; x < activity.baijiayunDownloaded.size(); x++) {
                                    // classList leaves are matched by getId rather than a vid.
                                    if (TextUtils.equals(activity.baijiayunDownloaded.get(x).getTvid(),trd.getId())) {
                                        break;
                                    }
                                    if (x == activity.baijiayunDownloaded.size()-1){
                                        isdown = false;
                                    }
                                }
                                //是否有下载的
                                if (activity.baijiayunDownloaded == null ||activity.baijiayunDownloaded.size()<1){
                                    isdown = false;
                                }

                                if (isdown) {
                                }else {
                                    isAllTwo = false;
                                }
                            } else {
                                boolean isdown = true;
                                for (int x = 0; x < activity.downloadedVideos.size(); x++) {
                                    if (TextUtils.equals(activity.downloadedVideos.get(x).getUrlid(), trd.getId())) {
                                        break;
                                    }
                                    if (x == activity.downloadedVideos.size()-1){
                                        isdown = false;
                                    }
                                }
                                if (activity.downloadedVideos == null ||activity.downloadedVideos.size()<1){
                                    isdown = false;
                                }

                                if (isdown) {
                                }else {
                                    isAllTwo = false;
                                }
                            }
                        }
                        // Written after every trd item of this snd entry is checked.
                        snd.setIsdownall(isAllTwo);
                        if (!isAllTwo){
                            isAllone = false;
                        }
                    }
                    // True only if every snd entry under it was true.
                    fst.setIsdownall(isAllone);

                }
            }
        }
    }

    //检测是否全部都已经下载
    public final void checkAllDownloaded() {
        // Sets allDownloaded by flattening all leaves of the current shape and counting matching
        // pairs of leaf and downloaded entry, then comparing with the leaf count. Leaves [a,b,c]
        // with downloaded [a,c] give 2 against 3, so the result is false. With no leaves the count
        // is 0 against 0, which gives true. When livePlayback is null or its grade is neither 2
        // nor 3, the field keeps its last value.
        if (activity.isClass == 0) {
            if (activity.livePlayback != null) {
                if (activity.grade == 2) {
                    // Grade 2 leaves are the onelist entries of every list entry.
                    ArrayList<LivePlayback.ListBean.OnelistBean> itemlist = new ArrayList<>();
                    for (int i = 0; i < activity.livePlayback.getList().size(); i++) {
                        LivePlayback.ListBean one = activity.livePlayback.getList().get(i);
                        for (int j = 0; j < one.getOnelist().size(); j++) {
                            itemlist.add(one.getOnelist().get(j));
                        }
                    }
                    // Source 3 matches by tvid against baijiayunDownloaded; the other sources
                    // match by urlid against downloadedVideos.
                    if (activity.videoSource == 3) {
                        int isdwon = 0;
                        for (int i = 0; i < itemlist.size(); i++) {
                            LivePlayback.ListBean.OnelistBean trd = itemlist.get(i);
                            for (int o = 0; o < activity.baijiayunDownloaded.size(); o++) {
                                if (TextUtils.equals(activity.baijiayunDownloaded.get(o).getTvid(), trd.getVid())) {
                                    isdwon++;
                                }
                            }
                        }
                        // Every pair is counted, so the total depends on how many downloaded
                        // entries share a leaf's vid.
                        if (isdwon == itemlist.size()) {
                            allDownloaded = true;
                        } else {
                            allDownloaded = false;
                        }
                    } else {
                        int isdwon = 0;
                        for (int i = 0; i < itemlist.size(); i++) {
                            LivePlayback.ListBean.OnelistBean trd = itemlist.get(i);
                            for (int o = 0; o < activity.downloadedVideos.size(); o++) {
                                if (TextUtils.equals(activity.downloadedVideos.get(o).getUrlid(), trd.getVid())) {
                                    isdwon++;
                                }
                            }
                        }
                        if (isdwon == itemlist.size()) {
                            allDownloaded = true;
                        } else {
                            allDownloaded = false;
                        }
                    }
                } else if (activity.grade == 3) {
                    // Grade 3 leaves are the twolist entries under every onelist entry.
                    ArrayList<LivePlayback.ListBean.OnelistBean.TwolistBean> itemlist = new ArrayList<>();
                    for (int i = 0; i < activity.livePlayback.getList().size(); i++) {
                        LivePlayback.ListBean one = activity.livePlayback.getList().get(i);
                        for (int j = 0; j < one.getOnelist().size(); j++) {
                            LivePlayback.ListBean.OnelistBean two = one.getOnelist().get(j);
                            for (int k = 0; k < two.getTwolist().size(); k++) {
                                itemlist.add(two.getTwolist().get(k));
                            }
                        }
                    }
                    if (activity.videoSource == 3) {
                        int isdwon = 0;
                        for (int i = 0; i < itemlist.size(); i++) {
                            LivePlayback.ListBean.OnelistBean.TwolistBean trd = itemlist.get(i);
                            for (int o = 0; o < activity.baijiayunDownloaded.size(); o++) {
                                if (TextUtils.equals(activity.baijiayunDownloaded.get(o).getTvid(), trd.getVid())) {
                                    isdwon++;
                                }
                            }
                        }
                        if (isdwon == itemlist.size()) {
                            allDownloaded = true;
                        } else {
                            allDownloaded = false;
                        }
                    } else {
                        int isdwon = 0;
                        for (int i = 0; i < itemlist.size(); i++) {
                            LivePlayback.ListBean.OnelistBean.TwolistBean trd = itemlist.get(i);
                            for (int o = 0; o < activity.downloadedVideos.size(); o++) {
                                if (TextUtils.equals(activity.downloadedVideos.get(o).getUrlid(), trd.getVid())) {
                                    isdwon++;
                                }
                            }
                        }
                        if (isdwon == itemlist.size()) {
                            allDownloaded = true;
                        } else {
                            allDownloaded = false;
                        }
                    }
                }
            }
        } else {
            if (activity.classList != null) {
                // classList leaves are all trd items, matched by id.
                ArrayList<ClassListBaen.FstBean.SndBean.TrdBean> itemlist = new ArrayList<>();
                for (int i = 0; i < activity.classList.getFst().size(); i++) {

                    ClassListBaen.FstBean fst = activity.classList.getFst().get(i);

                    for (int j = 0; j < fst.getSnd().size(); j++) {
                        ClassListBaen.FstBean.SndBean snd = fst.getSnd().get(j);

                        for (int k = 0; k < snd.getTrd().size(); k++) {
                            itemlist.add(snd.getTrd().get(k));
                        }
                    }
                }
                // Same counting as in the livePlayback branches, for both sources.
                if (activity.videoSource == 3) {
                    int isdwon = 0;
                    for (int i = 0; i < itemlist.size(); i++) {
                        ClassListBaen.FstBean.SndBean.TrdBean trd = itemlist.get(i);
                        for (int o = 0; o < activity.baijiayunDownloaded.size(); o++) {
                            if (TextUtils.equals(activity.baijiayunDownloaded.get(o).getTvid(), trd.getId())) {
                                isdwon++;
                            }
                        }
                    }
                    if (isdwon == itemlist.size()) {
                        allDownloaded = true;
                    } else {
                        allDownloaded = false;
                    }
                } else {
                    int isdwon = 0;
                    for (int i = 0; i < itemlist.size(); i++) {
                        ClassListBaen.FstBean.SndBean.TrdBean trd = itemlist.get(i);
                        for (int o = 0; o < activity.downloadedVideos.size(); o++) {
                            if (TextUtils.equals(activity.downloadedVideos.get(o).getUrlid(), trd.getId())) {
                                isdwon++;
                            }
                        }
                    }
                    if (isdwon == itemlist.size()) {
                        allDownloaded = true;
                    } else {
                        allDownloaded = false;
                    }
                }
            }
        }
    }

    /**
     * Starts one video from the last reply. Source 3 uses the first bjy_list entry's channel, vid
     * and token. Other sources use singleUrl, which the reply updates only when its list has
     * exactly one entry. Both calls also receive currentUrl, currentVid (non-3 sources only), the
     * course title, model and modelTitle.
     */
    public final void startSingleDownload() {

        // Network type is checked right before the start so the helper gets the current Wi-Fi
        // state.
        checkWifi();
        if (activity.videoSource == 3) {
            // DownloadType.Video tells the source 3 helper what kind of item to fetch.
            DownloadHelper.startDownloadLimited(true, activity, onWifi, firstChannel, firstVid, firstToken, currentUrl, activity.course.getTitle(), activity.model, activity.modelTitle,true,DownloadType.Video);
        } else {
            VideoCacheHelper.cacheVideo(activity, onWifi, singleUrl, currentUrl, currentVid, activity.course.getTitle(), activity.model, activity.modelTitle,true,true);
        }
    }

    /**
     * Picks the batch starter for the last group action: class lists when isClass is 1, otherwise
     * one-list or two-list by grade. Any other grade starts nothing.
     */
    public final void dispatchDownload() {
        if (activity.isClass == 1) {
            startClassBatchDownload();
        } else {
            switch (activity.grade) {
                case 2:
                    startOneListDownload();
                    break;
                case 3:
                    startTwoListDownload();
                    break;
            }
        }
    }

    /**
     * Sets onWifi from the current network info; the download helpers receive it as an argument.
     */
    public final void checkWifi() {
        NetworkInfo networkInfo = NetworkUtils2.getNetworkInfo(activity);
        // No network info, for example with no active connection, counts as not Wi-Fi.
        if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            onWifi = true;
        } else {
            onWifi = false;
        }
    }

    /**
     * Rebuilds urlList from the reply's list array, one URL-decoded address per entry, in reply
     * order.
     */
    public final void parseUrlList(JSONArray playlist) {
        // Cleared first so addresses from an earlier reply never mix with this one.
        if (urlList != null && urlList.size() > 0) {
            urlList.clear();
        }

        for (int i = 0; i < playlist.length(); i++) {
            JSONObject item = playlist.optJSONObject(i);
            // optString gives an empty string when an entry has no url key, so the list still gets
            // one element per entry.
            String url = item.optString("url");

            try {
                // UTF-8 decoding turns %XX escapes and '+' back into characters. If decoding
                // throws, the raw value is kept and still added.
                url = URLDecoder.decode(url, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            urlList.add(url);

            // A one-entry reply also becomes the single-download address; longer replies leave
            // singleUrl unchanged.
            if (playlist.length() == 1) {
                singleUrl = url;
            }
        }
    }

    /**
     * Keeps at most one group open by collapsing every other group when one expands. This applies
     * only to classList (listType 1) and to three-level livePlayback.
     */
    @Override
    public void onGroupExpand(int groupPosition) {
        int i;
        //手风琴
        if (listType == 1) {
            for (i = 0; i < activity.classList.getFst().size(); i++) {
                if (i != groupPosition) {
                    listView.collapseGroup(i);
                }
            }
        } else if (listType == 2 && activity.grade == 3) {
            for (i = 0; i < activity.livePlayback.getList().size(); i++) {
                if (i != groupPosition) {
                    listView.collapseGroup(i);
                }
            }
        }
    }

    /**
     * Called by CourseDownloadAdapter with group, second-level and third-level positions for a
     * leaf click. It sets single mode, reads the leaf's id, name path and purchase flags, then
     * shows a toast or calls fetchVideoUrls.
     */
    @Override
    public void onChildClick(int p1, int p2, int p3) {
        this.batchMode = false;
        // Start as null or 0 so that, with listType 0, neither branch runs and the not-bought
        // toast shows.
        String isdown = null;
        int isfree = 0;
        String onefree = null;
        if (this.listType == 1) {
            // classList leaves use their id as the video id.
            this.currentVid = this.activity.classList.getFst().get(p1).getSnd().get(p2).getTrd().get(p3).getId();
            // All three level names are joined here, unlike the grade 2 click, which passes null
            // for the middle part.
            this.currentUrl = DateUtil.joinNonEmpty(this.activity.classList.getFst().get(p1).getName(), this.activity.classList.getFst().get(p1).getSnd().get(p2).getName(), this.activity.classList.getFst().get(p1).getSnd().get(p2).getTrd().get(p3).getName());
            isdown = this.activity.classList.getFst().get(p1).getSnd().get(p2).getTrd().get(p3).getIsbuy();
            // classList's isfree is an int, so it is compared with 1 below, while twolist's isfree
            // is a string compared with "1".
            isfree = this.activity.classList.getFst().get(p1).getSnd().get(p2).getTrd().get(p3).getIsfree();
        } else if (this.listType == 2) {
            this.currentVid = this.activity.livePlayback.getList().get(p1).getOnelist().get(p2).getTwolist().get(p3).getVid();
            this.currentUrl = DateUtil.joinNonEmpty(this.activity.livePlayback.getList().get(p1).getOne(), this.activity.livePlayback.getList().get(p1).getOnelist().get(p2).getTwo(), this.activity.livePlayback.getList().get(p1).getOnelist().get(p2).getTwolist().get(p3).getTitle());
            isdown = this.activity.livePlayback.getList().get(p1).getOnelist().get(p2).getTwolist().get(p3).getIsbuy();
            onefree = this.activity.livePlayback.getList().get(p1).getOnelist().get(p2).getTwolist().get(p3).getIsfree();
        }
        // Any one flag is enough: bought, free as int, or free as string.
        if (TextUtils.equals(isdown, "1") || (isfree == 1) || TextUtils.equals(onefree, "1")) {
            // Same already-cached check as the grade 2 click; true means no request is made.
            boolean iscache = VideoCacheHelper.isCacheable(this.context, this.currentVid);
            if (iscache) {
                CustomToast.makeToast(this.context, "您已缓存过该视频", Toast.LENGTH_LONG).show();
            } else {
                fetchVideoUrls(this.currentVid);
            }
        } else {
            CustomToast.makeToast(this.activity, "当前视频暂未购买，暂不支持下载~", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Posts the course, account, chosen definition, type and channelnumber (one id or several ids
     * joined with "|") to getVideocodeBatch. The reply fills the lists for the current videoSource
     * and sends message 11. errcode 10004 and 10003 open dialogs, and any other non-zero code
     * shows errmsg. Nothing starts unless errcode is 0 and the matching array has entries.
     */
    public void fetchVideoUrls(String id) {
        HashMap map = new HashMap<>();
        map.put("courseid", this.activity.course.getId());
        map.put("uid", App.loadAccount(this.context).getUid());
        map.put("sessionid", App.loadAccount(this.context).getSessionid());
        map.put("definition", SettingsManager.getInstance().getDefinition(this.context));
        // channelnumber carries either currentVid for a click or joinedIds for a batch; the server
        // reply decides how many entries come back.
        map.put("channelnumber", id);
        // type is the activity's model value, which is also passed to the download helpers.
        map.put("type", this.activity.model);

        VolleyHttpUtil.sendPostRequest(this.context, this.tag, App.apiBaseUrl + "/knowPoint/getVideocodeBatch", "【章节课】批量获取视频地址", map, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject data = new JSONObject(response.toString());
                    int errcode = data.optInt("errcode");
                    String message = data.optString("errmsg");
                    // Success. The reply is read by videoSource: source 3 reads bjy_list, other
                    // sources read list.
                    if (errcode == 0) {
                        if (SelectcourseDowloadshipingfragment.this.activity.videoSource == 3) {
                            // For bjy, message 11 is sent only when the response's bjy_list holds
                            // an entry; without one nothing starts. The three lists are cleared
                            // and refilled in response order, so their indices line up.
                            if (data.has("bjy_list")) {
                                JSONArray bjylist = data.optJSONArray("bjy_list");
                                if (bjylist != null && bjylist.length() > 0) {
                                    SelectcourseDowloadshipingfragment.this.tokenList.clear();
                                    SelectcourseDowloadshipingfragment.this.vidList.clear();
                                    SelectcourseDowloadshipingfragment.this.channelList.clear();
                                    for (int i = 0; i < bjylist.length(); i++) {
                                        JSONObject object = bjylist.optJSONObject(i);
                                        // Each entry's vid and token sit in its parameters object,
                                        // while channelnumber sits on the entry itself.
                                        JSONObject parameters = object.optJSONObject("parameters");
                                        if (i == 0) {
                                            SelectcourseDowloadshipingfragment.this.firstVid = parameters.optString("vid");
                                            SelectcourseDowloadshipingfragment.this.firstToken = parameters.optString("token");
                                            SelectcourseDowloadshipingfragment.this.firstChannel = object.optString("channelnumber");
                                        }
                                        SelectcourseDowloadshipingfragment.this.vidList.add(parameters.optString("vid"));
                                        SelectcourseDowloadshipingfragment.this.tokenList.add(parameters.optString("token"));
                                        SelectcourseDowloadshipingfragment.this.channelList.add(object.optString("channelnumber"));
                                    }
                                    messageHandler.sendEmptyMessage(11);
                                }
                            }
                        } else if (data.has("list")) {
                            // Message 11 is sent only when the list holds at least one entry, so
                            // nothing starts with the previous response's addresses.
                            JSONArray playlist = data.optJSONArray("list");
                            if (playlist != null && playlist.length() > 0) {
                                // parseUrlList replaces urlList and may set singleUrl before the
                                // message is queued, so the handler sees the new addresses.
                                SelectcourseDowloadshipingfragment.this.parseUrlList(playlist);
                                messageHandler.sendEmptyMessage(11);
                            }

                        }
                    } else if (errcode == 10004) {
                        SelectcourseDowloadshipingfragment.this.context.getResources();
                        // Cancelable dialog: the confirm button opens VIPCoursesActivity with the
                        // home selection's category id, and the cancel button hides the loading
                        // indicator.
                        SelectcourseDowloadshipingfragment.this.activity.showTwoButtonAlertCancelable(SelectcourseDowloadshipingfragment.this.context.getResources().getString(R.string.buy_course_title), SelectcourseDowloadshipingfragment.this.context.getResources().getString(R.string.buy_course_content), SelectcourseDowloadshipingfragment.this.context.getResources().getString(R.string.buy_course_title), new BaseDialog.ButtonCallback() {
                            @Override
                            public void onButtonClick(int id, View view) {
                                Intent intent = new Intent(SelectcourseDowloadshipingfragment.this.context, VIPCoursesActivity.class);
                                intent.putExtra("CateID", App.getInstance().homeSelectCourse.getCategoryId());
                                SelectcourseDowloadshipingfragment.this.context.startActivity(intent);
                            }
                        }, SelectcourseDowloadshipingfragment.this.context.getResources().getString(R.string.buy_course_cancel), new BaseDialog.ButtonCallback() {
                            @Override
                            public void onButtonClick(int id, View view) {
                                SelectcourseDowloadshipingfragment.this.dismissLoading();
                            }
                        }, true);
                    } else if (errcode == 10003) {
                        SelectcourseDowloadshipingfragment.this.getResources();
                        // The confirm button opens SignAnAgreementActivity for this course with
                        // from set to false; the back button hides the loading indicator.
                        SelectcourseDowloadshipingfragment.this.activity.showTwoButtonAlertCancelable((String) null, "您还未签署相关协议，\n请签署后再来学习。", "立即签署", new BaseDialog.ButtonCallback() {
                            @Override
                            public void onButtonClick(int id, View view) {
                                SelectcourseDowloadshipingfragment.this.context.startActivity(new Intent(SelectcourseDowloadshipingfragment.this.context, SignAnAgreementActivity.class).putExtra("courseId", SelectcourseDowloadshipingfragment.this.activity.course.getId()).putExtra("from", false));
                            }
                        }, "返 回", new BaseDialog.ButtonCallback() {
                            @Override
                            public void onButtonClick(int id, View view) {
                                SelectcourseDowloadshipingfragment.this.dismissLoading();
                            }
                        }, true);
                    } else {
                        // Any other code shows the server's errmsg.
                        SelectcourseDowloadshipingfragment.this.showMessage(message);
                    }
                } catch (JSONException e) {
                    // A reply that is not valid JSON is only printed; no message is sent and
                    // nothing starts.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network failure the loading indicator is hidden and a network error toast
                // is shown; the lists keep their earlier contents.
                SelectcourseDowloadshipingfragment.this.dismissLoading();
                SelectcourseDowloadshipingfragment.this.showToast(R.string.network_error);
            }
        });
    }

    /**
     * Batch download of every trd item under one fst entry. It keeps bought or free items, drops
     * those already downloaded, caps the count so the cached total stays at 100, then requests
     * addresses for the pipe-joined ids.
     */
    @Override
    public void onFstGroupDownload(ClassListBaen.FstBean first) {
        this.batchMode = true;

        // Cleared so the selection holds only this group's items.
        if (this.selectedClasses.size() > 0)
            this.selectedClasses.clear();
        ArrayList<ClassListBaen.FstBean.SndBean.TrdBean> allowed = new ArrayList<>();

        for (int j = 0; j < first.getSnd().size(); j++) {
            ClassListBaen.FstBean.SndBean second = first.getSnd().get(j);
            for (int k = 0; k < second.getTrd().size(); k++) {
                ClassListBaen.FstBean.SndBean.TrdBean classbean = second.getTrd().get(k);
                // Kept when isbuy is "1" or the int isfree is 1.
                if (TextUtils.equals(classbean.getIsbuy(), "1") || (classbean.getIsfree() == 1)) {
                    allowed.add(classbean);
                }
            }
        }
        this.selectedClasses.addAll(allowed);

        // The cap check and the empty checks run inside this loop, so they are tested as each item
        // is visited, not once at the end.
        for (int loop = 0; loop < this.selectedClasses.size(); loop++) {
            ClassListBaen.FstBean.SndBean.TrdBean classbean = this.selectedClasses.get(loop);
            if (this.activity.videoSource == 3) {
                for (int a = 0; a < this.activity.baijiayunDownloaded.size(); a++) {
                    String tvid = this.activity.baijiayunDownloaded.get(a).getTvid();
                    if (TextUtils.equals(classbean.getId(), tvid)) {
                        this.selectedClasses.remove(loop);
                        // After a removal the indices shift, so loop is set to -1 and the loop++
                        // restarts the scan at 0 with the shorter list.
                        loop = -1;
                        break;
                    }
                }
                // At the last index, items are dropped from the end while the selection is larger
                // than 100 minus the downloaded count. For example, 95 downloaded and 8 selected
                // leave 5.
                if (loop == this.selectedClasses.size() - 1 && this.selectedClasses.size() > 100 - this.activity.baijiayunDownloaded.size()) {
                    for (int i = this.selectedClasses.size() - 1; i < this.selectedClasses.size() && this.selectedClasses.size() > 100 - this.activity.baijiayunDownloaded.size(); i = this.selectedClasses.size() - 1) {
                        this.selectedClasses.remove(i);
                    }
                }
                // An empty selection with 100 or more downloaded shows the limit toast; an empty
                // one otherwise, such as all already downloaded or none bought, returns silently.
                if (this.selectedClasses.size() < 1 && this.activity.baijiayunDownloaded.size() >= 100) {
                    CustomToast.makeToast(this.context, "您最多只能缓存100个视频,\n如果还需要下载视频，\n请先到离线缓存管理界面删除已经看过的视频！", Toast.LENGTH_LONG).show();
                    return;
                } else if (this.selectedClasses.size() < 1)
                    return;
            } else {
                for (int a = 0; a < this.activity.downloadedVideos.size(); a++) {
                    String tvid = this.activity.downloadedVideos.get(a).getUrlid();
                    if (TextUtils.equals(classbean.getId(), tvid)) {
                        this.selectedClasses.remove(loop);
                        loop = -1;
                        break;
                    }
                }
                if (loop == this.selectedClasses.size() - 1 && this.selectedClasses.size() > 100 - this.activity.downloadedVideos.size()) {
                    for (int i = this.selectedClasses.size() - 1; i < this.selectedClasses.size() && this.selectedClasses.size() > 100 - this.activity.downloadedVideos.size(); i = this.selectedClasses.size() - 1) {
                        this.selectedClasses.remove(i);
                    }
                }
                if (this.selectedClasses.size() < 1 && this.activity.downloadedVideos.size() >= 100) {
                    CustomToast.makeToast(this.context, "您最多只能缓存100个视频,\n如果还需要下载视频，\n请先到离线缓存管理界面删除已经看过的视频！", Toast.LENGTH_LONG).show();
                    return;
                } else if (this.selectedClasses.size() < 1) {
                    return;
                }
            }
        }

        // Builds the id list with "|" before every id after the first, so ids 12, 15 and 20 become
        // "12|15|20".
        StringBuffer idBuffer = new StringBuffer();
        boolean needSeparator = false;
        for (int i = 0; i < this.selectedClasses.size(); i++) {
            if (needSeparator && this.selectedClasses.size() > 0 && !this.selectedClasses.toString().endsWith("|")) {
                idBuffer.append("|");
            }
            idBuffer.append(this.selectedClasses.get(i).getId());
            needSeparator = true;
        }
        // Stored as joinedIds and used as the channelnumber of one request for the whole group.
        this.joinedIds = idBuffer.toString();
        fetchVideoUrls(this.joinedIds);
    }

    /**
     * Same steps as onFstGroupDownload for the trd items of one snd entry. Here the
     * already-downloaded scan finishes before the cap and the empty checks run once after it.
     */
    @Override
    public void onSndItemAction(ClassListBaen.FstBean.SndBean second) {
        this.batchMode = true;
        if (this.selectedClasses.size() > 0)
            this.selectedClasses.clear();
        ArrayList<ClassListBaen.FstBean.SndBean.TrdBean> allowed = new ArrayList<>();
        for (int k = 0; k < second.getTrd().size(); k++) {
            ClassListBaen.FstBean.SndBean.TrdBean classbean = second.getTrd().get(k);
            if (TextUtils.equals(classbean.getIsbuy(), "1") || (classbean.getIsfree() == 1)) {
                allowed.add(classbean);
            }
        }
        this.selectedClasses.addAll(allowed);
        // Source 3 removes items whose id equals a baijiayunDownloaded tvid; the else branch uses
        // downloadedVideos urlid.
        if (this.activity.videoSource == 3) {
            for (int loop = 0; loop < this.selectedClasses.size(); loop++) {
                ClassListBaen.FstBean.SndBean.TrdBean classbean = this.selectedClasses.get(loop);
                for (int a = 0; a < this.activity.baijiayunDownloaded.size(); a++) {
                    String tvid = this.activity.baijiayunDownloaded.get(a).getTvid();
                    if (TextUtils.equals(classbean.getId(), tvid)) {
                        this.selectedClasses.remove(loop);
                        loop = -1;
                        break;
                    }
                }
            }
            // Drops items from the end until at most 100 minus the downloaded count remain; 98
            // downloaded and 4 selected leave 2.
            if (this.selectedClasses.size() > 100 - this.activity.baijiayunDownloaded.size()) {
                for (int i = this.selectedClasses.size() - 1; i < this.selectedClasses.size() && this.selectedClasses.size() > 100 - this.activity.baijiayunDownloaded.size(); i = this.selectedClasses.size() - 1) {
                    this.selectedClasses.remove(i);
                }
            }
            // Limit toast only when nothing is left and 100 or more are already downloaded; any
            // other empty case returns without a message.
            if (this.selectedClasses.size() < 1 && this.activity.baijiayunDownloaded.size() >= 100) {
                CustomToast.makeToast(this.context, "您最多只能缓存100个视频,\n如果还需要下载视频，\n请先到离线缓存管理界面删除已经看过的视频！", Toast.LENGTH_LONG).show();
                return;
            } else if (this.selectedClasses.size() < 1)
                return;
        } else {
            for (int loop = 0; loop < this.selectedClasses.size(); loop++) {
                ClassListBaen.FstBean.SndBean.TrdBean classbean = this.selectedClasses.get(loop);
                for (int a = 0; a < this.activity.downloadedVideos.size(); a++) {
                    String tvid = this.activity.downloadedVideos.get(a).getUrlid();
                    if (TextUtils.equals(classbean.getId(), tvid)) {
                        this.selectedClasses.remove(loop);
                        loop = -1;
                        break;
                    }
                }
            }
            if (this.selectedClasses.size() > 100 - this.activity.downloadedVideos.size()) {
                for (int i = this.selectedClasses.size() - 1; i < this.selectedClasses.size() && this.selectedClasses.size() > 100 - this.activity.downloadedVideos.size(); i = this.selectedClasses.size() - 1) {
                    this.selectedClasses.remove(i);
                }
            }
            if (this.selectedClasses.size() < 1 && this.activity.downloadedVideos.size() >= 100) {
                CustomToast.makeToast(this.context, "您最多只能缓存100个视频,\n如果还需要下载视频，\n请先到离线缓存管理界面删除已经看过的视频！", Toast.LENGTH_LONG).show();
                return;
            } else if (this.selectedClasses.size() < 1) {
                return;
            }
        }
        StringBuffer idBuffer = new StringBuffer();
        boolean needSeparator = false;
        for (int i = 0; i < this.selectedClasses.size(); i++) {
            if (needSeparator && this.selectedClasses.size() > 0 && !this.selectedClasses.toString().endsWith("|")) {
                idBuffer.append("|");
            }
            idBuffer.append(this.selectedClasses.get(i).getId());
            needSeparator = true;
        }
        this.joinedIds = idBuffer.toString();
        fetchVideoUrls(this.joinedIds);
    }

    /**
     * Batch download of every twolist leaf under one three-level livePlayback group, into
     * selectedTwoLists. It filters, trims and joins vids the same way as the classList actions.
     */
    @Override
    public void onListGroupDownload(LivePlayback.ListBean bean) {
        this.batchMode = true;
        if (this.selectedTwoLists.size() > 0)
            this.selectedTwoLists.clear();
        ArrayList<LivePlayback.ListBean.OnelistBean.TwolistBean> allowed = new ArrayList<>();
        for (int k = 0; k < bean.getOnelist().size(); k++) {
            LivePlayback.ListBean.OnelistBean onelistBean = bean.getOnelist().get(k);
            for (int m = 0; m < onelistBean.getTwolist().size(); m++) {
                LivePlayback.ListBean.OnelistBean.TwolistBean two = onelistBean.getTwolist().get(m);
                // twolist flags are strings, so both are compared with "1".
                if (TextUtils.equals(two.getIsbuy(), "1") || TextUtils.equals(two.getIsfree(), "1"))
                    allowed.add(two);
            }
        }
        this.selectedTwoLists.addAll(allowed);
        if (this.activity.videoSource == 3) {
            // Removal restarts the scan at 0, as in the other group actions, so every remaining
            // item is checked against the downloaded list.
            for (int loop = 0; loop < this.selectedTwoLists.size(); loop++) {
                LivePlayback.ListBean.OnelistBean.TwolistBean twolist = this.selectedTwoLists.get(loop);
                for (int a = 0; a < this.activity.baijiayunDownloaded.size(); a++) {
                    String tvid = this.activity.baijiayunDownloaded.get(a).getTvid();
                    if (TextUtils.equals(twolist.getVid(), tvid)) {
                        this.selectedTwoLists.remove(loop);
                        loop = -1;
                        break;
                    }
                }
            }
            // Cap against the 100-video total, removing from the end of the selection.
            if (this.selectedTwoLists.size() > 100 - this.activity.baijiayunDownloaded.size()) {
                for (int i = this.selectedTwoLists.size() - 1; i < this.selectedTwoLists.size() && this.selectedTwoLists.size() > 100 - this.activity.baijiayunDownloaded.size(); i = this.selectedTwoLists.size() - 1) {
                    this.selectedTwoLists.remove(i);
                }
            }
            if (this.selectedTwoLists.size() < 1 && this.activity.baijiayunDownloaded.size() >= 100) {
                CustomToast.makeToast(this.context, "您最多只能缓存100个视频,\n如果还需要下载视频，\n请先到离线缓存管理界面删除已经看过的视频！", Toast.LENGTH_LONG).show();
                return;
            } else if (this.selectedTwoLists.size() < 1)
                return;
        } else {
            for (int loop = 0; loop < this.selectedTwoLists.size(); loop++) {
                LivePlayback.ListBean.OnelistBean.TwolistBean twolist = this.selectedTwoLists.get(loop);
                for (int a = 0; a < this.activity.downloadedVideos.size(); a++) {
                    String tvid = this.activity.downloadedVideos.get(a).getUrlid();
                    if (TextUtils.equals(twolist.getVid(), tvid)) {
                        this.selectedTwoLists.remove(loop);
                        loop = -1;
                        break;
                    }
                }
            }
            if (this.selectedTwoLists.size() > 100 - this.activity.downloadedVideos.size()) {
                for (int i = this.selectedTwoLists.size() - 1; i < this.selectedTwoLists.size() && this.selectedTwoLists.size() > 100 - this.activity.downloadedVideos.size(); i = this.selectedTwoLists.size() - 1) {
                    this.selectedTwoLists.remove(i);
                }
            }
            if (this.selectedTwoLists.size() < 1 && this.activity.downloadedVideos.size() >= 100) {
                CustomToast.makeToast(this.context, "您最多只能缓存100个视频,\n如果还需要下载视频，\n请先到离线缓存管理界面删除已经看过的视频！", Toast.LENGTH_LONG).show();
                return;
            } else if (this.selectedTwoLists.size() < 1) {
                return;
            }
        }
        StringBuffer idBuffer = new StringBuffer();
        boolean needSeparator = false;
        for (int i = 0; i < this.selectedTwoLists.size(); i++) {
            if (needSeparator && this.selectedTwoLists.size() > 0 && !this.selectedTwoLists.toString().endsWith("|")) {
                idBuffer.append("|");
            }
            idBuffer.append(this.selectedTwoLists.get(i).getVid());
            needSeparator = true;
        }
        this.joinedIds = idBuffer.toString();
        fetchVideoUrls(this.joinedIds);
    }

    /**
     * Batch download of the twolist leaves of a single onelist entry, into selectedTwoLists with
     * the same filter, trim and join.
     */
    @Override
    public void onOnelistItemAction(LivePlayback.ListBean.OnelistBean oneListBean) {
        this.batchMode = true;
        if (this.selectedTwoLists.size() > 0)
            this.selectedTwoLists.clear();
        ArrayList<LivePlayback.ListBean.OnelistBean.TwolistBean> allowed = new ArrayList<>();
        for (int m = 0; m < oneListBean.getTwolist().size(); m++) {
            LivePlayback.ListBean.OnelistBean.TwolistBean two = oneListBean.getTwolist().get(m);
            // Same purchase rule as onListGroupDownload: isbuy or isfree equal to "1".
            if (TextUtils.equals(two.getIsbuy(), "1") || TextUtils.equals(two.getIsfree(), "1"))
                allowed.add(two);
        }
        this.selectedTwoLists.addAll(allowed);
        if (this.activity.videoSource == 3) {
            for (int loop = 0; loop < this.selectedTwoLists.size(); loop++) {
                LivePlayback.ListBean.OnelistBean.TwolistBean twolist = this.selectedTwoLists.get(loop);
                for (int a = 0; a < this.activity.baijiayunDownloaded.size(); a++) {
                    String tvid = this.activity.baijiayunDownloaded.get(a).getTvid();
                    if (TextUtils.equals(twolist.getVid(), tvid)) {
                        this.selectedTwoLists.remove(loop);
                        loop = -1;
                        break;
                    }
                }
            }
            if (this.selectedTwoLists.size() > 100 - this.activity.baijiayunDownloaded.size()) {
                for (int i = this.selectedTwoLists.size() - 1; i < this.selectedTwoLists.size() && this.selectedTwoLists.size() > 100 - this.activity.baijiayunDownloaded.size(); i = this.selectedTwoLists.size() - 1) {
                    this.selectedTwoLists.remove(i);
                }
            }
            if (this.selectedTwoLists.size() < 1 && this.activity.baijiayunDownloaded.size() >= 100) {
                CustomToast.makeToast(this.context, "您最多只能缓存100个视频,\n如果还需要下载视频，\n请先到离线缓存管理界面删除已经看过的视频！", Toast.LENGTH_LONG).show();
                return;
            } else if (this.selectedTwoLists.size() < 1)
                return;
        } else {
            for (int loop = 0; loop < this.selectedTwoLists.size(); loop++) {
                LivePlayback.ListBean.OnelistBean.TwolistBean twolist = this.selectedTwoLists.get(loop);
                for (int a = 0; a < this.activity.downloadedVideos.size(); a++) {
                    String tvid = this.activity.downloadedVideos.get(a).getUrlid();
                    if (TextUtils.equals(twolist.getVid(), tvid)) {
                        this.selectedTwoLists.remove(loop);
                        loop = -1;
                        break;
                    }
                }
            }
            if (this.selectedTwoLists.size() > 100 - this.activity.downloadedVideos.size()) {
                for (int i = this.selectedTwoLists.size() - 1; i < this.selectedTwoLists.size() && this.selectedTwoLists.size() > 100 - this.activity.downloadedVideos.size(); i = this.selectedTwoLists.size() - 1) {
                    this.selectedTwoLists.remove(i);
                }
            }
            if (this.selectedTwoLists.size() < 1 && this.activity.downloadedVideos.size() >= 100) {
                CustomToast.makeToast(this.context, "您最多只能缓存100个视频,\n如果还需要下载视频，\n请先到离线缓存管理界面删除已经看过的视频！", Toast.LENGTH_LONG).show();
                return;
            } else if (this.selectedTwoLists.size() < 1) {
                return;
            }
        }
        StringBuffer idBuffer = new StringBuffer();
        boolean needSeparator = false;
        for (int i = 0; i < this.selectedTwoLists.size(); i++) {
            if (needSeparator && this.selectedTwoLists.size() > 0 && !this.selectedTwoLists.toString().endsWith("|")) {
                idBuffer.append("|");
            }
            idBuffer.append(this.selectedTwoLists.get(i).getVid());
            needSeparator = true;
        }
        this.joinedIds = idBuffer.toString();
        fetchVideoUrls(this.joinedIds);
    }

    /**
     * Grade 2 group download from OfflineCourseModeAdapter: the onelist entries of one list entry
     * go into selectedOneLists, are filtered, trimmed and joined by vid, and are requested in one
     * call.
     */
    @Override
    public void onDownloadClick(LivePlayback.ListBean concise) {
        this.batchMode = true;
        if (this.selectedOneLists.size() > 0)
            this.selectedOneLists.clear();
        ArrayList<LivePlayback.ListBean.OnelistBean> allowed = new ArrayList<>();
        for (int k = 0; k < concise.getOnelist().size(); k++) {
            LivePlayback.ListBean.OnelistBean classbean = concise.getOnelist().get(k);
            // Kept when isbuy or isfree is "1"; the vid is what gets matched and joined below.
            if (TextUtils.equals(classbean.getIsbuy(), "1") || TextUtils.equals(classbean.getIsfree(), "1"))
                allowed.add(classbean);
        }
        this.selectedOneLists.addAll(allowed);
        if (this.activity.videoSource == 3) {
            for (int loop = 0; loop < this.selectedOneLists.size(); loop++) {
                LivePlayback.ListBean.OnelistBean classbean = this.selectedOneLists.get(loop);
                for (int a = 0; a < this.activity.baijiayunDownloaded.size(); a++) {
                    String tvid = this.activity.baijiayunDownloaded.get(a).getTvid();
                    if (TextUtils.equals(classbean.getVid(), tvid)) {
                        this.selectedOneLists.remove(loop);
                        loop = -1;
                        break;
                    }
                }
            }
            // With 100 or more already downloaded, the limit is zero or below, so the selection is
            // trimmed further.
            if (this.selectedOneLists.size() > 100 - this.activity.baijiayunDownloaded.size()) {
                for (int i = this.selectedOneLists.size() - 1; i < this.selectedOneLists.size() && this.selectedOneLists.size() > 100 - this.activity.baijiayunDownloaded.size(); i = this.selectedOneLists.size() - 1) {
                    this.selectedOneLists.remove(i);
                }
            }
            if (this.selectedOneLists.size() < 1 && this.activity.baijiayunDownloaded.size() >= 100) {
                CustomToast.makeToast(this.context, "您最多只能缓存100个视频,\n如果还需要下载视频，\n请先到离线缓存管理界面删除已经看过的视频！", Toast.LENGTH_LONG).show();
                return;
            } else if (this.selectedOneLists.size() < 1)
                return;
        } else {
            for (int loop = 0; loop < this.selectedOneLists.size(); loop++) {
                LivePlayback.ListBean.OnelistBean classbean = this.selectedOneLists.get(loop);
                for (int a = 0; a < this.activity.downloadedVideos.size(); a++) {
                    String tvid = this.activity.downloadedVideos.get(a).getUrlid();
                    if (TextUtils.equals(classbean.getVid(), tvid)) {
                        this.selectedOneLists.remove(loop);
                        loop = -1;
                        break;
                    }
                }
            }
            if (this.selectedOneLists.size() > 100 - this.activity.downloadedVideos.size()) {
                for (int i = this.selectedOneLists.size() - 1; i < this.selectedOneLists.size() && this.selectedOneLists.size() > 100 - this.activity.downloadedVideos.size(); i = this.selectedOneLists.size() - 1) {
                    this.selectedOneLists.remove(i);
                }
            }
            if (this.selectedOneLists.size() < 1 && this.activity.downloadedVideos.size() >= 100) {
                CustomToast.makeToast(this.context, "您最多只能缓存100个视频,\n如果还需要下载视频，\n请先到离线缓存管理界面删除已经看过的视频！", Toast.LENGTH_LONG).show();
                return;
            } else if (this.selectedOneLists.size() < 1) {
                return;
            }
        }
        StringBuffer idBuffer = new StringBuffer();
        boolean needSeparator = false;
        for (int i = 0; i < this.selectedOneLists.size(); i++) {
            if (needSeparator && this.selectedOneLists.size() > 0 && !this.selectedOneLists.toString().endsWith("|")) {
                idBuffer.append("|");
            }
            idBuffer.append(this.selectedOneLists.get(i).getVid());
            needSeparator = true;
        }
        this.joinedIds = idBuffer.toString();
        fetchVideoUrls(this.joinedIds);
    }

    /**
     * Starts the grade 2 batch. Titles and vids come from selectedOneLists in selection order,
     * while urlList and the source 3 lists come from the reply in reply order; the helpers receive
     * them side by side.
     */
    public final void startOneListDownload() {
        checkWifi();
        ArrayList<String> titleList = new ArrayList<>();
        // This local list hides the vidList field. The source 3 call uses the field through
        // this.vidList, and the other call uses the local vids.
        ArrayList<String> vidList = new ArrayList<>();
        for (int i = 0; i < selectedOneLists.size(); i++) {
            titleList.add(selectedOneLists.get(i).getTitle());
            vidList.add(selectedOneLists.get(i).getVid());
        }
        if (activity.videoSource == 3) {
            // Source 3 gets the reply's channel, vid and token lists together with the selection
            // titles.
            DownloadLauncher.checkAndStartDownload(activity, onWifi, channelList, this.vidList, this.tokenList, titleList, activity.course.getTitle(), activity.model, activity.modelTitle,true,DownloadType.Video);
        } else {
            // Other sources get the decoded urlList with the selection titles and vids.
            VideoCourseCacheHelper.cacheVideoListWithDialog(activity, onWifi, urlList, titleList, vidList, activity.course.getTitle(), activity.model, activity.modelTitle,true);
        }
    }

    /**
     * Same as startOneListDownload, built from selectedTwoLists for three-level livePlayback.
     */
    public final void startTwoListDownload() {
        checkWifi();
        ArrayList<String> titleList = new ArrayList<>();
        ArrayList<String> vidList = new ArrayList<>();
        for (int i = 0; i < selectedTwoLists.size(); i++) {
            titleList.add(selectedTwoLists.get(i).getTitle());
            vidList.add(selectedTwoLists.get(i).getVid());
        }
        if (activity.videoSource == 3) {
            DownloadLauncher.checkAndStartDownload(activity, onWifi, channelList, this.vidList, this.tokenList, titleList, activity.course.getTitle(), activity.model, activity.modelTitle,true,DownloadType.Video);
        } else {
            VideoCourseCacheHelper.cacheVideoListWithDialog(activity, onWifi, urlList, titleList, vidList, activity.course.getTitle(), activity.model, activity.modelTitle,true);
        }
    }

    /**
     * Same as startOneListDownload, built from selectedClasses for classList.
     */
    public final void startClassBatchDownload() {
        checkWifi();
        ArrayList<String> titleList = new ArrayList<>();
        ArrayList<String> vidList = new ArrayList<>();
        for (int i = 0; i < selectedClasses.size(); i++) {
            // classList items give their name as the title and their id as the vid.
            titleList.add(selectedClasses.get(i).getName());
            vidList.add(selectedClasses.get(i).getId());
        }
        if (activity.videoSource == 3) {
            DownloadLauncher.checkAndStartDownload(activity, onWifi, channelList, this.vidList, this.tokenList, titleList, activity.course.getTitle(), activity.model, activity.modelTitle,true,DownloadType.Video);
        } else {
            VideoCourseCacheHelper.cacheVideoListWithDialog(activity, onWifi, urlList, titleList, vidList, activity.course.getTitle(), activity.model, activity.modelTitle,true);
        }

    }

    /**
     * Clears the handler's queue so the self-posting refreshTask stops and a pending message 11
     * never starts a download after the fragment is gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (messageHandler != null) {
            // A null token removes every callback and message on this handler, including
            // refreshTask.
            messageHandler.removeCallbacksAndMessages(null);
        }
    }

}
