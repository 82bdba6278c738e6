/*
 * Shows a course's videos as an expandable list and lets the user cache one video or every
 * uncached video on the page for offline viewing. onCreate reads the download manager's lists and
 * builds the views, then posts the video-list request; its response is parsed into either a
 * two-level layout (grade 2, groups keyed by name) or a three-level layout (grade 3, picked
 * through a drop-down). Tapping a lesson or the download-all button sends a second request for
 * play URLs. Its response goes through the handler to a single-video or batch download. A
 * repeating refresh task re-reads download state so each row's status and the bottom bar's count
 * stay current.
 */
package cn.talnono.offline;

import app.download3.DownloadState;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.prisavan.App;
import cn.talnono.R;
import cn.talnono.domain.TvList;
import com.prisavan.bean.TvOnelist;
import com.prisavan.bean.TvTwolist;
import cn.talnono.main.BaseActivity;
import cn.talnono.main.MainAct;
import cn.talnono.view.BottomBar;
import app.ui.CustomToast;

import app.util.CourseCacheHelper;
import app.util.CourseDownloader;
import app.util.NetworkUtils2;

import com.alibaba.cloudapi.sdk.enums.HttpMethod;
import com.alibaba.cloudapi.sdk.enums.ParamPosition;
import com.alibaba.cloudapi.sdk.model.ApiRequest;
import com.google.gson.Gson;

import app.download.DownloadCache;
import download2.VodDownloadManager;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OfflineCachingViewVideoActNew extends BaseActivity {
    /**
     * Message codes for the handler below. The code named GET_VIDEO_LIST_FAIL is sent after play
     * URLs arrive for a download-all request and starts the batch download; it does not signal a
     * failed list request.
     */
    private static final int GET_VIDEO_LIST_SUCCESS = 9;
    // 单个视频下载
    private static final int DOWNLOAD_ONE_ALL = 11;
    private static final int GET_VIDEO_LIST_FAIL = 12;

    private BottomBar bottomBar;
    /**
     * Filled from getFinishedInfos on create and on every refresh. The row binders match lesson
     * vids against it, and the 100-video limit checks count it.
     */
    public List<DownloadInfo> downloadInfos;// 下载的视频
    public List<DownloadInfo> downloadingInfos;// 正在下载的视频
    private ExpandableListView listView;
    public TextView selectorText;// 课程选择按钮
    private LessonPopupWindow popupWindow;// 课程选择下拉列表
    private TwoLevelVideoAdapter adapter;
    private GroupedVideoAdapter groupedAdapter;
    private long lastClickTime = 0;
    /**
     * Holds -1 until initViews first reads the unfinished count, then the value from the latest
     * refresh.
     */
    private int downloadCount = -1;
    private TvTwolist selectedLesson;
    private TvOnelist selectedOneItem;// 选中的
    /**
     * Set true only by a lesson tap. When the play-URL response arrives it chooses the
     * single-video path; false chooses the batch path. Both single-download methods reset it to
     * false.
     */
    private boolean autoPlay = false;
    private String selectedVid;
    /**
     * Sent as the channelnumber parameter: one vid after a lesson tap, or every pending vid joined
     * by "|" after download-all.
     */
    private String selectedVids;
    private String selectedTitle;
    private String learnType;
    private String typeTitle;
    /**
     * Replaced by the "grade" field of the list response. Only 2 and 3 select a layout; any other
     * value leaves the list empty.
     */
    private int grade = 2;
    private String firstPlayUrl;
    /**
     * Decoded play URLs in the order the response lists them. A new list replaces this one on each
     * play-URL response, and the batch downloader receives it beside the titles and ids.
     */
    private ArrayList<String> playUrls;
    private boolean onWifi;
    // 按钮班名称列表 ( 二级列表）
    private ArrayList<TvList> lessonList = new ArrayList<>();
    // 待下载的课时列表（二级）
    private ArrayList<TvTwolist> downloadList = new ArrayList<>();
    // 总课时列表（二级）
    private ArrayList<TvTwolist> allLessonList = new ArrayList<>();
    // 当前课时列表（二级）
    private ArrayList<TvOnelist> oneLevelList = new ArrayList<>();
    /**
     * Maps each grade-2 group name to its lessons. GroupedVideoAdapter holds this same map, so
     * clearing or refilling it here changes what that adapter shows.
     */
    private HashMap<String, ArrayList<TvOnelist>> hashMap = new HashMap<>();
    // 按钮班名称列表（一级）
    private ArrayList<String> groupName = new ArrayList<>();
    // 待下载的课时列表（一级）
    private ArrayList<TvOnelist> downloadOneLevelList = new ArrayList<>();
    // 总课时列表（一级）
    private ArrayList<TvOnelist> allOneLevelList = new ArrayList<>();
    /**
     * The download manager singleton. It is fetched in onCreate before initViews, which reads its
     * unfinished list.
     */
    private DownloadManager2 instance;

    /**
     * Created with the no-argument constructor while the activity is built, so it delivers
     * messages and posted runnables on the main thread. That lets network callbacks route UI work
     * through it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                // 视频列表获取成功
                case GET_VIDEO_LIST_SUCCESS:
                    // A grade-2 list needs no drop-down, so the selector is hidden and every group
                    // is shown expanded.
                    if (grade == 2) {
                        selectorText.setVisibility(View.GONE);
                        showGroupedList();
                    } else if (grade == 3) {
                        adapter = new TwoLevelVideoAdapter(appContext, oneLevelList);
                        listView.setAdapter(adapter);
                        selectorText.setVisibility(View.VISIBLE);
                        // Reads the first entry, so this path relies on loadTwoLevelGroups having
                        // added at least one course.
                        selectorText.setText(lessonList.get(0).getOne());
                        popupWindow = new LessonPopupWindow(appContext, lessonList);
                        selectorText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (popupWindow.isShowing()) {
                                    popupWindow.dismiss();
                                } else {
                                    popupWindow.showAsDropDown(selectorText);
                                }
                            }
                        });
                        // Runs after setAdapter because selectGroup notifies the adapter and
                        // expands groups, which needs the adapter in place.
                        selectGroup(0);
                    }
                    // Starts the periodic status refresh one second after the list is shown. The
                    // refresh task then reschedules itself.
                    handler.postDelayed(refreshTask, 1000);
                    break;

                // 批量下载
                case GET_VIDEO_LIST_FAIL:
                    // The batch downloader receives onWifi, so the network type is read just
                    // before the call.
                    updateWifiState();
                    if (grade == 2) {
                        launchBatchOneLevel();
                    } else if (grade == 3) {
                        launchBatchTwoLevel();
                    }
                    break;

                // 下载单个视频
                case DOWNLOAD_ONE_ALL:
                    // Reached when a lesson tap led to the play-URL request; firstPlayUrl and
                    // selectedVid are set by then.
                    if (grade == 2) {
                        downloadSingleOneLevel();
                    } else if (grade == 3) {
                        downloadSingleTwoLevel();
                    }
                    break;
            }
        }
    };

    /**
     * Re-reads both download lists from the manager, updates the bottom bar's count and redraws
     * the visible adapter, then posts itself again 3 seconds later. onDestroy removes it from the
     * handler, which ends the cycle.
     */
    Runnable refreshTask = new Runnable() {

        @Override
        public void run() {
            // 获取下载信息列表
            downloadInfos = instance.getFinishedInfos();
            // 获取正在下载的数据集合
            downloadingInfos = instance.getUnfinishedInfos();
            // Example: three unfinished downloads give a count of 3 and the bar shows 3 after
            // reset; with none, the bar is only reset.
            downloadCount = downloadingInfos.size();

            if (downloadCount > 0) {
                bottomBar.reset();
                try {
                    bottomBar.add2(downloadCount); // 显示正在下载的视频个数
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                bottomBar.reset();
            }

            // Redrawing makes every visible row run its bind method against the fresh
            // downloadInfos. With any grade other than 2 or 3, no adapter is touched.
            if (grade == 2) {
                // 一级课程刷新
                groupedAdapter.notifyDataSetChanged();
            } else if (grade == 3) {
                adapter.notifyDataSetChanged();
            }

            // 每隔3秒刷新一次视频的下载信息
            handler.postDelayed(this, 3 * 1000);
        }
    };

    /**
     * Sets onWifi from the active network type. Both the single and the batch download pass it on
     * to their downloaders.
     */
    private void updateWifiState() {
        ConnectivityManager conMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no network, which counts as non-wifi.
        if (conMan.getActiveNetworkInfo() != null
                && conMan.getActiveNetworkInfo().getType() == ConnectivityManager.TYPE_WIFI) {
            // wifi
            onWifi = true;
        } else {
            // 非wifi
            onWifi = false;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_offline_caching_tvfragment);
        App.registerActivity(this);
        learnType = getIntent().getStringExtra("mLearnType");
        typeTitle = getIntent().getStringExtra("TypeTitle");
        // The manager's lists are loaded before initViews because initViews reads
        // downloadingInfos.size() for the bottom bar.
        instance = DownloadManager2.getInstance();
        // 获取下载信息列表
        downloadInfos = instance.getFinishedInfos();
        // 获取正在下载的数据集合
        downloadingInfos = instance.getUnfinishedInfos();
        initViews();

    }

    @Override
    public void onResume() {
        // Rebuilds the pending-download list from the full list for the current grade.
        // Download-all removes entries from the pending list in place, so without this a later tap
        // would see a shortened list. On the first resume the list request has not answered yet,
        // so both lists are still empty.
        super.onResume();
        // 二级课程
        if (grade == 2) {
            if (downloadOneLevelList.size() > 0) {
                downloadOneLevelList.clear();
            }
            for (int i = 0; i < allOneLevelList.size(); i++) {
                downloadOneLevelList.add(allOneLevelList.get(i));
            }
        }

        // 三级课程
        else if (grade == 3) {
            if (downloadList.size() > 0) {
                downloadList.clear();
            }
            for (int i = 0; i < allLessonList.size(); i++) {
                downloadList.add(allLessonList.get(i));
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the pending refresh runnable and any queued messages, so nothing touches the views
        // after the activity is gone.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * 初始化上下控件
     */
    private void initViews() {
        // 全部下载按钮
        findViewById(R.id.all_offline).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Taps within 2000 ms of the last accepted tap are ignored. The same lastClickTime
                // also throttles lesson taps, so a lesson tap blocks download-all for 2 seconds
                // too.
                if (System.currentTimeMillis() - lastClickTime > 2000) {
                    lastClickTime = System.currentTimeMillis();
                    // 一级课程
                    if (grade == 2) {
                        //一键下载
                        downloadAllOneLevel();
                    }
                    // 三级课程
                    else if (grade == 3) {
                        downloadAllTwoLevel();
                    }
                }
            }
        });

        bottomBar = (BottomBar) findViewById(R.id.check_offline);
        bottomBar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The type extra 0 is passed to the cache directory screen; its meaning is decided
                // there.
                startActivity(new Intent(appContext, CacheDirectoryActivity.class).putExtra(
                        "type", 0));
            }
        });

        // Sets the bar's initial count from the list loaded in onCreate; the refresh task keeps it
        // current afterwards.
        downloadCount = downloadingInfos.size();
        if (downloadCount > 0) {
            try {
                bottomBar.add2(downloadCount);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            bottomBar.reset();
        }

        listView = (ExpandableListView) findViewById(R.id.act_offline_caching_expandablelistview);
        // Removes the default expand arrow; groups are expanded in code instead.
        listView.setGroupIndicator(null);
        // 可折叠的ListView的点击事件
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                        int childPosition, long id) {
                if (System.currentTimeMillis() - lastClickTime > 2000) {
                    lastClickTime = System.currentTimeMillis();
                    // The limit counts finished downloads here plus entries from two other
                    // download stores. For example, 90 + 6 + 4 = 100 reaches the limit, so the tap
                    // shows the toast and returns false.
                    if (downloadInfos.size()
                            + VodDownloadManager.getInstance().getInfos().size()
                            + DownloadCache.getInstance(appContext).getDownloadInfos().size() >= 100) {
                        CustomToast.makeToast(appContext, "您最多只能缓存100个视频,\n如果还需要下载视频，\n请先到离线缓存管理界面删除已经看过的视频！", Toast.LENGTH_LONG).show();
                        return false;
                    }
                    // In grade 2 the tapped position maps to a lesson through groupName, then
                    // hashMap.
                    if (grade == 2) {
                        // 获取选中的一级课程
                        ArrayList<TvOnelist> childTvOneList = hashMap.get(groupName.get(groupPosition));
                        selectedOneItem = childTvOneList.get(childPosition);
                        if (CourseCacheHelper.isInCacheList(appContext, selectedOneItem.getVid())) {
                            CustomToast.makeToast(appContext, "您已缓存过该视频", Toast.LENGTH_LONG).show();
                            return false;
                        }
                        // The title records the path to the lesson, for example group "Unit 1" and
                        // lesson "Intro" give "Unit 1|Intro".
                        selectedTitle = groupName.get(groupPosition)
                                + "|" + selectedOneItem.getTitle();
                        selectedVid = selectedOneItem.getVid();
                        // A single tap sends a one-vid channelnumber, so the response holds one
                        // URL and firstPlayUrl is that video's.
                        selectedVids = selectedVid;
                    } else if (grade == 3) {
                        // 获取选中的二级课程课时
                        selectedLesson = oneLevelList.get(groupPosition).getTwolist().get(childPosition);
                        if (CourseCacheHelper.isInCacheList(appContext, selectedLesson.getVid())) {
                            CustomToast.makeToast(appContext, "您已缓存过该视频", Toast.LENGTH_LONG).show();
                            return false;
                        }
                        // Three-part title: the selected course from the drop-down, the sub-course
                        // and the lesson, for example "A|B|C".
                        selectedTitle = selectorText.getText()
                                .toString()
                                + "|"
                                + oneLevelList.get(groupPosition)
                                .getTwo()
                                + "|" + selectedLesson.getTitle();
                        selectedVid = selectedLesson.getVid();
                        selectedVids = selectedVid;
                    }
                    // Marks this request as a single download so the play-URL response goes to
                    // DOWNLOAD_ONE_ALL instead of the batch path.
                    autoPlay = true;
                    requestVideoCodes();
                }

                // Returns true for every tap past the throttle that reaches this point, including
                // ones that start a request; throttled taps also return true.
                return true;
            }
        });

        // 选择课程按钮
        selectorText = (TextView) findViewById(R.id.act_live_home_past_lesson_pop_text);
        requestVideoList();
    }

    /**
     * 网络获取课程视频列表
     */
    private void requestVideoList() {

        // With no current course no request is sent, so the list stays empty and the refresh task
        // is never started.
        if (App.getInstance().course == null) {
            return;
        }
        ApiRequest request = new ApiRequest(HttpMethod.POST_FORM, "/video/getvideolist_v3");
        request.addParam("sessionid", App.getAccount(appContext).getSessionid(), ParamPosition.BODY, false);
        request.addParam("uid", App.getAccount(appContext).getUid(), ParamPosition.BODY, false);
        request.addParam("courseid", String.valueOf(App.getInstance().course.getCourseId()),
                ParamPosition.BODY, false);
        request.addParam("type", learnType, ParamPosition.BODY, false);
        request.addParam("videosource", "aly", ParamPosition.BODY, false);
        // 传本机获取的ip地址
        request.addParam("ip", NetworkUtils2.getIpAddress(), ParamPosition.BODY, false);
        request.addParam("from", "androidapp", ParamPosition.BODY,
                false);
        // The final argument is the code that onJsonResult switches on; 1 marks this as the list
        // request.
        requestApiWithCode(request, "javaapi", 1);
    }


    /**
     * 加载一级课程数据
     * 遍历onelist, Hashmap<group, childlist>
     */
    private void loadOneLevelGroups(JSONArray listArr) {
        // An empty or missing array returns before the clears, so the previous groups stay shown.
        if (listArr == null || listArr.length() == 0) {
            return;
        }
        // The group map and the name list are cleared together because the adapter indexes one
        // through the other.
        hashMap.clear();
        groupName.clear();
        for (int i = 0; i < listArr.length(); i++) {
            JSONObject obj = listArr.optJSONObject(i);
            groupName.add(obj.optString("one"));
            JSONArray onelistJsonArray = obj.optJSONArray("onelist");
            ArrayList<TvOnelist> childTvOnelist = new ArrayList<>();
            if (onelistJsonArray != null && onelistJsonArray.length() != 0) {
                for (int j = 0; j < onelistJsonArray.length(); j++) {
                    JSONObject childobj = onelistJsonArray.optJSONObject(j);
                    TvOnelist dto = new Gson().fromJson(childobj.toString(), TvOnelist.class);
                    childTvOnelist.add(dto);
                    // Each parsed lesson goes to three lists: its group's children, the
                    // pending-download list, and the full list that onResume restores from.
                    downloadOneLevelList.add(dto);
                    allOneLevelList.add(dto);
                }
            }
            // Keyed by name. If two groups share a name, the later child list replaces the earlier
            // one while groupName holds the name twice.
            hashMap.put(groupName.get(i), childTvOnelist);
        }

    }

    /**
     * 加载二级课程数据
     */
    private void loadTwoLevelGroups(JSONArray listArr) {
        // Builds the three-level tree: each array entry becomes a course with its "one" name, each
        // "onelist" entry becomes a sub-course with its "two" name, and each "twolist" entry is
        // parsed into a lesson with Gson. Courses are appended to lessonList, which this method
        // does not clear.
        for (int i = 0; i < listArr.length(); i++) {
            JSONObject obj = listArr.optJSONObject(i);
            // 一级课程
            TvList tvlist = new TvList();
            tvlist.setOne(obj.optString("one"));
            ArrayList<TvOnelist> onelist = new ArrayList<TvOnelist>();
            if (obj.has("onelist")) {
                JSONArray onelistJsonArray = obj
                        .optJSONArray("onelist");
                for (int j = 0; j < onelistJsonArray.length(); j++) {
                    // 二级课程
                    JSONObject CourseItemobj = onelistJsonArray.optJSONObject(j);
                    TvOnelist tvcourse = new TvOnelist();
                    tvcourse.setTwo(CourseItemobj.optString("two"));
                    JSONArray twolistJsonArray = null;
                    // 课时列表
                    ArrayList<TvTwolist> twolist = new ArrayList<TvTwolist>();
                    if (CourseItemobj.has("twolist")) {
                        twolistJsonArray = CourseItemobj.optJSONArray("twolist");
                        for (int k = 0; k < twolistJsonArray.length(); k++) {
                            // 课时
                            JSONObject lessonobj = twolistJsonArray.optJSONObject(k);
                            TvTwolist tvlessonlist = new Gson().fromJson(lessonobj.toString(), TvTwolist.class);
                            twolist.add(tvlessonlist);
                        }
                    }
                    tvcourse.setTwolist(twolist);
                    onelist.add(tvcourse);
                }
            }
            tvlist.setOnelist(onelist);

            lessonList.add(tvlist);
        }
    }

    // 按所选清晰度（流畅、标清、高清）请求视频地址
    private void requestVideoCodes() {
        // Requests play URLs for every vid in selectedVids at the chosen quality. The same request
        // serves both the single and the batch paths; autoPlay decides which one handles the
        // reply.
        ApiRequest request = new ApiRequest(HttpMethod.POST_FORM, "/video/getvideocode_batch");
        request.addParam("sessionid", App.getAccount(appContext).getSessionid(), ParamPosition.BODY, false);
        request.addParam("uid", App.getAccount(appContext).getUid(), ParamPosition.BODY, false);
        request.addParam("type", learnType, ParamPosition.BODY, false);
        request.addParam("channelnumber", selectedVids, ParamPosition.BODY, false);
        request.addParam("videosource", "aly", ParamPosition.BODY, false);
        request.addParam("courseid", String.valueOf(App.getInstance().course.getCourseId()),
                ParamPosition.BODY, false);
        String definition = null;
        // Maps the setting 0, 1, 2 to "ld", "sd", "hd". Any other value leaves definition null,
        // and that null is added as the parameter.
        switch (MainAct.downloadDefinition) {
            case 0:
                definition = "ld";
                break;
            case 1:
                definition = "sd";
                break;
            case 2:
                definition = "hd";
                break;
        }
        request.addParam("definition", definition, ParamPosition.BODY, false);
        // Code 2 routes the reply to the play-URL branch of onJsonResult.
        requestApiWithCode(request, "javaapi", 2);
    }


    private void loadPlayUrls(JSONArray list) {
        // A fresh list per response, so URLs from an earlier request never mix into the batch
        // call.
        playUrls = new ArrayList<String>();
        for (int i = 0; i < list.length(); i++) {
            String playUrl = list.optJSONObject(i).optString("url");
            try {
                // If decoding throws, the stack trace is printed and the still-encoded URL is
                // added, so the list keeps one entry per response item.
                playUrl = URLDecoder.decode(playUrl, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            playUrls.add(playUrl);
            // Only the decoded URL of the first entry is kept. It is reassigned on every pass,
            // but it always reads index 0. The single-video download uses this value.
            firstPlayUrl = playUrls.get(0);
        }

    }

    @Override
    protected void onJsonResult(JSONObject json, int jsonObject) {
        super.onJsonResult(json, jsonObject);
        // optInt gives 0 when "errcode" is absent, so a reply without it is handled as a success.
        int errcode = json.optInt("errcode");

        switch (jsonObject) {
            case 1:
                if (errcode == 0) {
                    // The grade comes from the reply, so the layout chosen later follows the
                    // server. A missing grade reads as 0 and loads nothing.
                    grade = json.optInt("grade");
                    if (json.has("list")) {
                        JSONArray listArr = json.optJSONArray("list");
                        if (grade == 2) {
                            loadOneLevelGroups(listArr);
                        } else if (grade == 3) {
                            loadTwoLevelGroups(listArr);
                        }
                    }
                    // Sent after any reply with errcode 0, even without "list", so the handler
                    // always starts the refresh task in that case.
                    handler.sendEmptyMessage(GET_VIDEO_LIST_SUCCESS);

                }
                break;

            case 2:
                if (errcode == 0) {
                    if (json.has("list")) {
                        JSONArray list = json.optJSONArray("list");

                        // An empty URL list cancels a pending single download by clearing autoPlay
                        // and sends no message.
                        if (list != null && list.length() > 0) {
                            loadPlayUrls(list);
                        } else {
                            autoPlay = false;
                            break;
                        }
                        // A lesson tap set autoPlay, so that reply downloads one video; a
                        // download-all reply starts the batch.
                        if (autoPlay) {
                            handler.sendEmptyMessage(DOWNLOAD_ONE_ALL);
                        } else {
                            handler.sendEmptyMessage(GET_VIDEO_LIST_FAIL);
                        }
                    }
                }
                break;
        }
    }

    /**
     * 课程选择下拉列表
     */

    private class LessonPopupWindow extends PopupWindow {

        /**
         * Drop-down of course names for grade 3. Picking an entry calls selectGroup to swap the
         * lessons, shows the name in the selector and closes itself.
         */
        public LessonPopupWindow(Context context, ArrayList<TvList> groupList) {
            super(context);

            View view = LayoutInflater.from(context).inflate(R.layout.live_home_act_past_lesson_pop,
                    null);
            final ListView lessonListView = (ListView) view
                    .findViewById(R.id.live_home_act_past_lesson_pop_listview);
            LessonItemAdapter adapter = new LessonItemAdapter(context, 0, groupList);
            lessonListView.setAdapter(adapter);

            lessonListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Reads from the activity's lessonList; the adapter was built on the same
                    // list, so positions match.
                    TvList key = lessonList.get(position);
                    // 更新课时数据
                    selectGroup(position);
                    if (selectorText != null) {
                        selectorText.setText(key.getOne());
                    }
                    dismiss();
                }
            });
            // The popup spans the screen width and is as tall as its content, unless
            // showAsDropDown sets a height.
            setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            setOutsideTouchable(true);
            setFocusable(true);
            // A transparent background drawable together with outside-touchable and focusable lets
            // a tap outside dismiss the popup on the platform versions this code targets.
            ColorDrawable dw = new ColorDrawable(0x00000000);

            setBackgroundDrawable(dw);
            setContentView(view);
        }

        @Override
        public void showAsDropDown(View anchor) {
            // On API 24 and above, the height is set to the space below the anchor. For example, a
            // 1920-pixel screen with the anchor's bottom at 400 gives 1520.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Rect rect = new Rect();
                anchor.getGlobalVisibleRect(rect);
                int h = anchor.getResources().getDisplayMetrics().heightPixels - rect.bottom;
                setHeight(h);
            }
            super.showAsDropDown(anchor);
        }

        public class LessonItemAdapter extends ArrayAdapter<TvList> {

            /**
             * The resource id 0 is never inflated because getView below builds each row itself.
             */
            public LessonItemAdapter(Context context, int textViewResourceId, List<TvList> objects) {
                super(context, textViewResourceId, objects);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TvList key = getItem(position);
                View v = LayoutInflater.from(getContext()).inflate(
                        R.layout.live_home_act_past_lesson_pop_item, null);
                TextView tv = (TextView) v
                        .findViewById(R.id.live_home_act_past_lesson_pop_listview_item);

                // The entry whose name equals the selector's text is shown in the highlight
                // colour; all others are grey.
                if (TextUtils.equals(selectorText.getText().toString(), key.getOne())) {
                    tv.setTextColor(getResources().getColor(R.color.g3880e6));
                } else {
                    tv.setTextColor(getResources().getColor(R.color.gb3b3b3));
                }
                tv.setText(key.getOne());
                return v;
            }
        }
    }

    /**
     * 显示一级课程
     */
    private void showGroupedList() {
        // 一级课程
        groupedAdapter = new GroupedVideoAdapter(this.appContext, hashMap, groupName);
        // Expands as many groups as the map holds so every lesson is visible at once.
        listView.setAdapter(groupedAdapter);
        groupedAdapter.notifyDataSetChanged();
        // 展开所有group
        for (int i = 0; i < hashMap.size(); i++) {
            listView.expandGroup(i);
        }
    }

    /**
     * 下载单个一级课程
     */
    private void downloadSingleOneLevel() {
        // Cleared first so the next play-URL reply falls back to the batch path unless another tap
        // sets it again.
        autoPlay = false;
        if (CourseCacheHelper.isInCacheList(appContext, selectedVid)) {
            showMessage("您已缓存过该视频");
        } else {
            updateWifiState();
            // firstPlayUrl was filled by loadPlayUrls from this request's reply, and the wifi
            // state is refreshed just before use.
            CourseCacheHelper.downloadCourseUrl(this, onWifi, firstPlayUrl, selectedTitle, selectedVid, learnType, typeTitle, true);
        }
    }

    /**
     * 下载当前页面一级课程所有课时
     */
    private void downloadAllOneLevel() {
        // Drops every pending lesson whose vid matches a finished download's urlid.
        for (int i = 0; i < downloadOneLevelList.size(); i++) {
            // 当前标题下的课时
            TvOnelist lesson = downloadOneLevelList.get(i);
            for (int j = 0; j < downloadInfos.size(); j++) {
                // 下载列表中的课时id
                String s = downloadInfos.get(j).getUrlid();
                if (TextUtils.equals(lesson.getVid(), s)) {
                    downloadOneLevelList.remove(i);
                    // After a removal the scan restarts from index 0 (i becomes -1, then the loop
                    // increments it), so shifted entries are not skipped.
                    i = -1;
                    break;
                }
            }
        }
        // Keeps only as many lessons as fit under 100 together with the finished downloads,
        // removing from the end. For example, 95 finished and 8 pending leave the first 5.
        if (downloadOneLevelList.size() > 100 - downloadInfos.size()) {
            for (int x = downloadOneLevelList.size() - 1; x < downloadOneLevelList.size(); x = downloadOneLevelList
                    .size() - 1) {
                if (downloadOneLevelList.size() <= 100 - downloadInfos.size()) {
                    break;
                }
                // 直接从downloadOneLevelList集合中移除不需要添加到缓存列表的课时
                downloadOneLevelList.remove(x);
            }
        }
        // Nothing pending and all three stores at 100 or more means the limit blocked the request.
        // Nothing pending below the limit means everything is already cached.
        if (downloadOneLevelList.size() < 1
                && downloadInfos.size()
                + VodDownloadManager.getInstance().getInfos().size()
                + DownloadCache
                .getInstance(appContext).getDownloadInfos().size() >= 100) {
            showMessage("您最多只能缓存100个视频,\n如果还需要下载视频，\n请先到离线缓存管理界面删除已经看过的视频！");
            return;
        }
        if (downloadOneLevelList.size() < 1) {
            showMessage("您已缓存过当前页面所有视频");
            return;
        }
        // Joins the remaining vids with "|" between them, for example a, b, c give "a|b|c".
        StringBuffer s = new StringBuffer();
        boolean flag = false;
        for (int i = 0; i < downloadOneLevelList.size(); i++) {
            if (flag && downloadOneLevelList.size() > 0
                    && !downloadOneLevelList.toString().endsWith("|")) {
                s.append("|");
            }
            s.append(downloadOneLevelList.get(i).getVid());
            flag = true;
        }
        // The vids go out in list order; launchBatchOneLevel later builds its id list in the same
        // order.
        selectedVids = s.toString();
        requestVideoCodes();
    }

    /**
     * 批量下载待下载的一级课程课时
     */
    private void launchBatchOneLevel() {
        // Runs once play URLs for the pending lessons have arrived. It collects a "group|title"
        // label and the vid for each pending lesson and hands them to the batch downloader with
        // the URLs.
        ArrayList<String> selectedTitles = new ArrayList<String>();
        ArrayList<String> urlids = new ArrayList<String>();
        for (int i = 0; i < downloadOneLevelList.size(); i++) {
            String urlid = downloadOneLevelList.get(i).getVid();
            for (int m = 0; m < groupName.size(); m++) {
                //课程班级数
                for (int j = 0; j < hashMap.get(groupName.get(m)).size(); j++) {
                    // A title is added for every group entry whose vid matches. A vid found in two
                    // groups adds two titles, and one found in none adds no title, while urlids
                    // always gets exactly one entry.
                    if (TextUtils.equals(urlid, hashMap.get(groupName.get(m)).get(j).getVid())) {
                        selectedTitles.add(groupName.get(m)
                                + "|" + hashMap.get(groupName.get(m)).get(j).getTitle());
                    }
                }
            }
            urlids.add(downloadOneLevelList.get(i).getVid());
        }
        // onWifi was refreshed by the handler just before this call.
        CourseDownloader.downloadCurrentCourse(this, onWifi, playUrls, selectedTitles, urlids, learnType, typeTitle, true);
    }

    /***************************
     * 二级课程相关********************************************************************
     ******
     **/

    /**
     * 三级课程 视频列表 子Adapter
     */
    public class TwoLevelVideoAdapter extends BaseExpandableListAdapter {
        /**
         * The same oneLevelList the activity refills in selectGroup, so notifyDataSetChanged shows
         * the new course without a new adapter.
         */
        private ArrayList<TvOnelist> items;
        private Context context;

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return getChildItem(groupPosition, childPosition);
        }

        public TwoLevelVideoAdapter(Context context, ArrayList<TvOnelist> groupList) {
            this.context = context;
            items = groupList;
        }

        @Override
        public int getGroupCount() {
            // Both branches return the size.
            return items.size() == 0 ? 0 : items.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return items.size() == 0 ? 0 : items.get(groupPosition).getTwolist().size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return items.get(groupPosition);
        }

        public TvTwolist getChildItem(int groupPosition, int childPosition) {
            return items.get(groupPosition).getTwolist().get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                                 ViewGroup parent) {
            // 一级课程里每个Item的View
            convertView = LayoutInflater.from(context).inflate(R.layout.item_video_history_parent,
                    null);
            TextView tv = (TextView) convertView.findViewById(R.id.act_video_history_text);
            tv.setText(items.get(groupPosition).getTwo());
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                                 View convertView, ViewGroup parent) {
            VideoViewHolder holder;
            // Rows are recycled: a new view stores its holder as a tag, and a reused view reads
            // the holder back.
            if (convertView == null) {
                // 课程下的每个课时的view
                convertView = LayoutInflater.from(context)
                        .inflate(R.layout.item_offline_viewvideo, null);
                holder = new VideoViewHolder();
                // 课时标题
                holder.icon = (ImageView) convertView.findViewById(R.id.offline_image);
                holder.titleView = (TextView) convertView.findViewById(R.id.tvTitle_live_home_item);
                holder.statusView = (TextView) convertView.findViewById(R.id.past_course_try);
                convertView.setTag(holder);
            } else {
                holder = (VideoViewHolder) convertView.getTag();
            }
            TvTwolist lesson = items.get(groupPosition)
                    .getTwolist().get(childPosition);
            // 正常状态
            holder.icon.setBackgroundResource(R.drawable.radios);
            // Each row is reset to the not-cached look before binding, because a recycled view may
            // still show the colours of a cached lesson.
            holder.titleView.setTextColor(context.getResources().getColor(R.color.g333333));
            holder.statusView.setTextColor(context.getResources().getColor(R.color.gb3b3b3));
            holder.statusView.setText("未离线");
            // 判断下载状态更改视频显示状态
            bindTwoLevelState(lesson, holder);
            holder.titleView.setText(lesson.getTitle());
            return convertView;
        }

        public class VideoViewHolder {
            public ImageView icon;
            public TextView titleView;
            public TextView statusView;
        }

        /**
         * 根据当前视频的下载状态更改视频显示状态
         *
         * @param lesson 当前课时
         * @param holder 该课时的View
         */
        public void bindTwoLevelState(TvTwolist lesson, VideoViewHolder holder) {
            // Looks for the lesson's vid among the download manager's finished infos. Waiting,
            // started, error and stopped show "离线中", finished shows "已离线", and other states show
            // the default look. If several infos match, the last one decides; with no match the
            // row keeps the reset look.
            int bluecolor = context.getResources().getColor(R.color.g3880e6);
            int grashcolor = context.getResources().getColor(R.color.g333333);
            int graycolor = context.getResources().getColor(R.color.gb3b3b3);
            // downloadInfos is replaced on each refresh, so this reads the latest list every time
            // a row is drawn.
            for (int i = 0; i < downloadInfos.size(); i++) {
                // 是否是当前课时
                if (TextUtils.equals(downloadInfos.get(i).getUrlid(), lesson.getVid())) {
                    DownloadState downloadState = downloadInfos.get(i).getState();
                    switch (downloadState) {
                        case WAITING:
                            // 等待时为蓝色
                            holder.icon.setBackgroundResource(R.drawable.brush_roadl);
                            holder.statusView.setTextColor(bluecolor);
                            holder.titleView.setTextColor(bluecolor);
                            holder.statusView.setText("离线中");
                            break;

                        case STARTED:
                            holder.icon.setBackgroundResource(R.drawable.brush_roadl);
                            holder.statusView.setTextColor(bluecolor);
                            holder.titleView.setTextColor(bluecolor);
                            holder.statusView.setText("离线中");
                            break;

                        case ERROR:
                            holder.icon.setBackgroundResource(R.drawable.brush_roadl);
                            holder.statusView.setTextColor(bluecolor);
                            holder.titleView.setTextColor(bluecolor);
                            holder.statusView.setText("离线中");
                            break;

                        case STOPPED:
                            holder.icon.setBackgroundResource(R.drawable.brush_roadl);
                            holder.statusView.setTextColor(bluecolor);
                            holder.titleView.setTextColor(bluecolor);
                            holder.statusView.setText("离线中");
                            break;
                        // Only a finished download changes the status text to "已离线"; its colours
                        // match the in-progress states.
                        case FINISHED:
                            // 完成离线
                            holder.icon.setBackgroundResource(R.drawable.brush_roadl);
                            holder.statusView.setTextColor(bluecolor);
                            holder.titleView.setTextColor(bluecolor);
                            holder.statusView.setText("已离线");
                            break;
                        // Any other state restores the same look getChildView set before binding.
                        default:
                            // 未下载
                            holder.icon.setBackgroundResource(R.drawable.radios);
                            holder.titleView.setTextColor(grashcolor);
                            holder.statusView.setTextColor(graycolor);
                            holder.statusView.setText("未离线");
                            break;
                    }
                }
            }
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }

    /**
     * 一级课程 视频列表 Adapter
     */
    public class GroupedVideoAdapter extends BaseExpandableListAdapter {
        /**
         * Shares the activity's map and name list by reference; group order comes from groupList,
         * and children come from the map.
         */
        private HashMap<String, ArrayList<TvOnelist>> hashMap;
        private Context context;
        private ArrayList<String> groupList;

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return getChildItem(groupPosition, childPosition);
        }

        @Override
        public Object getGroup(int groupPosition) {
            return getGroupItems(groupPosition);
        }

        public GroupedVideoAdapter(Context context,
                                   HashMap<String, ArrayList<TvOnelist>> hashMap,
                                   ArrayList<String> groupList) {
            this.context = context;
            this.hashMap = hashMap;
            this.groupList = groupList;
        }

        @Override
        public int getGroupCount() {
            // The count is the number of map keys, which equals groupList's length only while
            // every name is unique.
            return hashMap.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // 获取当前标题下的课时集合
            ArrayList<TvOnelist> childlist = hashMap.get(groupList.get(groupPosition));
            return childlist.size();
        }

        public ArrayList<TvOnelist> getGroupItems(int groupPosition) {
            return hashMap.get(groupList.get(groupPosition));
        }

        public TvOnelist getChildItem(int groupPosition, int childPosition) {
            return hashMap.get(groupList.get(groupPosition)).get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                                 ViewGroup parent) {
            // 一级课程里每个Item的View
            convertView = LayoutInflater.from(context).inflate(R.layout.item_video_history_parent,
                    null);
            TextView tv = (TextView) convertView.findViewById(R.id.act_video_history_text);
            tv.setText(groupList.get(groupPosition));
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                                 View convertView, ViewGroup parent) {
            VideoViewHolder holder;
            if (convertView == null) {
                // 课程下的每个课时的view
                convertView = LayoutInflater.from(context)
                        .inflate(R.layout.item_offline_viewvideo, null);
                holder = new VideoViewHolder();
                // 课时标题
                holder.icon = (ImageView) convertView.findViewById(R.id.offline_image);
                holder.titleView = (TextView) convertView.findViewById(R.id.tvTitle_live_home_item);
                holder.statusView = (TextView) convertView.findViewById(R.id.past_course_try);
                convertView.setTag(holder);
            } else {
                holder = (VideoViewHolder) convertView.getTag();
            }
            TvOnelist lesson = getChildItem(groupPosition, childPosition);
            // 正常状态
            holder.icon.setBackgroundResource(R.drawable.radios);
            // Reset before binding so a recycled row does not keep another lesson's cached
            // colours.
            holder.titleView.setTextColor(context.getResources().getColor(R.color.g333333));
            holder.statusView.setTextColor(context.getResources().getColor(R.color.gb3b3b3));
            holder.statusView.setText("未离线");
            // 判断下载状态更改视频显示状态
            bindOneLevelState(lesson, holder);
            holder.titleView.setText(lesson.getTitle());
            return convertView;
        }

        public class VideoViewHolder {
            public ImageView icon;
            public TextView titleView;
            public TextView statusView;
        }

        /**
         * 根据当前视频的下载状态更改视频显示状态
         *
         * @param lesson 当前课时
         * @param holder 该课时的View
         */
        public void bindOneLevelState(TvOnelist lesson, VideoViewHolder holder) {
            // Same matching as the three-level binder, but applied to a grade-2 lesson's vid.
            int bluecolor = context.getResources().getColor(R.color.g3880e6);
            int grashcolor = context.getResources().getColor(R.color.g333333);
            int graycolor = context.getResources().getColor(R.color.gb3b3b3);
            for (int i = 0; i < downloadInfos.size(); i++) {
                // 是否是当前课时
                if (TextUtils.equals(downloadInfos.get(i).getUrlid(), lesson.getVid())) {
                    DownloadState downloadState = downloadInfos.get(i).getState();
                    switch (downloadState) {
                        case WAITING:
                            // 等待时为蓝色
                            holder.icon.setBackgroundResource(R.drawable.brush_roadl);
                            holder.statusView.setTextColor(bluecolor);
                            holder.titleView.setTextColor(bluecolor);
                            holder.statusView.setText("离线中");
                            break;

                        case STARTED:
                            holder.icon.setBackgroundResource(R.drawable.brush_roadl);
                            holder.statusView.setTextColor(bluecolor);
                            holder.titleView.setTextColor(bluecolor);
                            holder.statusView.setText("离线中");
                            break;

                        case ERROR:
                            holder.icon.setBackgroundResource(R.drawable.brush_roadl);
                            holder.statusView.setTextColor(bluecolor);
                            holder.titleView.setTextColor(bluecolor);
                            holder.statusView.setText("离线中");
                            break;

                        case STOPPED:
                            holder.icon.setBackgroundResource(R.drawable.brush_roadl);
                            holder.statusView.setTextColor(bluecolor);
                            holder.titleView.setTextColor(bluecolor);
                            holder.statusView.setText("离线中");
                            break;
                        case FINISHED:
                            // 完成离线
                            holder.icon.setBackgroundResource(R.drawable.brush_roadl);
                            holder.statusView.setTextColor(bluecolor);
                            holder.titleView.setTextColor(bluecolor);
                            holder.statusView.setText("已离线");
                            break;
                        default:
                            // 未下载
                            holder.icon.setBackgroundResource(R.drawable.radios);
                            holder.titleView.setTextColor(grashcolor);
                            holder.statusView.setTextColor(graycolor);
                            holder.statusView.setText("未离线");
                            break;
                    }
                }
            }
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }

    /**
     * Replaces the shown lessons with those of the course at position. It first clears the
     * sub-course list and both lesson lists, then refills them from that course. A position past
     * the end leaves everything empty. The adapter must already exist because it is notified here.
     */
    private void selectGroup(int position) {
        downloadList.clear();
        allLessonList.clear();
        oneLevelList.clear();
        for (int i = 0; i < lessonList.size(); i++) {
            // Copies the course's sub-courses into the list the three-level adapter shares, then
            // notifies it.
            if (position == i) {
                oneLevelList.addAll(lessonList.get(i).getOnelist());
                break;
            }
        }
        // 更新课时列表
        adapter.notifyDataSetChanged();
        // 展开所有子课程
        for (int k = 0; k < oneLevelList.size(); k++) {
            // 一级课程
            for (int l = 0; l < oneLevelList.get(k).getTwolist().size(); l++) {
                // 二级子课程
                allLessonList.add(oneLevelList.get(k).getTwolist().get(l));
                downloadList.add(oneLevelList.get(k).getTwolist().get(l));
            }
            // Each sub-course group is expanded while its lessons are added to both the full and
            // the pending lists.
            listView.expandGroup(k);
        }
    }

    /**
     * 下载当前页面二级课程所有课时
     */
    private void downloadAllTwoLevel() {
        // Removes pending lessons already in the finished downloads, restarting from index 0 after
        // each removal, the same way the grade-2 version does.
        for (int i = 0; i < downloadList.size(); i++) {
            // 当前标题下的课时
            TvTwolist lesson = downloadList.get(i);
            for (int j = 0; j < downloadInfos.size(); j++) {
                // 下载列表中的课时id
                String s = downloadInfos.get(j).getUrlid();
                if (TextUtils.equals(lesson.getVid(), s)) {
                    downloadList.remove(i);
                    i = -1;
                    break;
                }
            }
        }
        // Trims from the end until the pending count fits under 100 together with the finished
        // downloads.
        if (downloadList.size() > 100 - downloadInfos.size()) {
            for (int x = downloadList.size() - 1; x < downloadList.size(); x = downloadList
                    .size() - 1) {
                if (downloadList.size() <= 100 - downloadInfos.size()) {
                    break;
                }
                // 直接从downloadList集合中移除不需要添加到缓存列表的课时
                downloadList.remove(x);
            }
        }
        if (downloadList.size() < 1
                && downloadInfos.size()
                + VodDownloadManager.getInstance().getInfos().size()
                + DownloadCache
                .getInstance(appContext).getDownloadInfos().size() >= 100) {
            CustomToast.makeToast(appContext, "您最多只能缓存100个视频,\n如果还需要下载视频，\n请先到离线缓存管理界面删除已经看过的视频！",
                    Toast.LENGTH_LONG).show();
            return;
        }
        if (downloadList.size() < 1) {
            CustomToast.makeToast(appContext, "您已缓存过当前页面所有视频", Toast.LENGTH_LONG).show();
            return;
        }
        // Builds the "|"-joined vid string in list order; launchBatchTwoLevel walks the list in
        // the same order.
        StringBuffer s = new StringBuffer();
        boolean flag = false;
        for (int i = 0; i < downloadList.size(); i++) {
            if (flag && downloadList.size() > 0
                    && !downloadList.toString().endsWith("|")) {
                s.append("|");
            }
            s.append(downloadList.get(i).getVid());
            flag = true;
        }
        selectedVids = s.toString();
        requestVideoCodes();
    }

    /**
     * 下载单个二级课程课时
     */
    private void downloadSingleTwoLevel() {
        // Resets autoPlay so a later download-all reply is not taken as a single download.
        autoPlay = false;
        if (CourseCacheHelper.isInCacheList(appContext, selectedVid)) {
            CustomToast.makeToast(appContext, "您已缓存过该视频", Toast.LENGTH_LONG).show();
        } else {
            updateWifiState();
            CourseCacheHelper.downloadCourseUrl(this, onWifi, firstPlayUrl, selectedTitle, selectedVid, learnType, typeTitle, true);
        }
    }

    /**
     * 批量缓存待下载的二级课程课时
     */
    private void launchBatchTwoLevel() {
        // Labels each pending lesson as "course|sub-course|lesson", with the course taken from the
        // selector's current text, and searches only the sub-courses of the selected course.
        ArrayList<String> selectedTitles = new ArrayList<String>();
        ArrayList<String> urlids = new ArrayList<String>();
        for (int i = 0; i < downloadList.size(); i++) {
            String urlid = downloadList.get(i).getVid();
            for (int j = 0; j < oneLevelList.size(); j++) {
                for (int k = 0; k < oneLevelList.get(j).getTwolist().size(); k++) {
                    if (TextUtils.equals(urlid, oneLevelList.get(j).getTwolist().get(k).getVid())) {
                        selectedTitles.add(selectorText.getText().toString()
                                + "|" + oneLevelList.get(j).getTwo()
                                + "|" + downloadList.get(i).getTitle());
                    }
                }
            }
            urlids.add(downloadList.get(i).getVid());
        }
        // Passes the URLs, titles and ids for the batch; urlids holds exactly one entry per
        // pending lesson.
        CourseDownloader.downloadCurrentCourse(this, onWifi, playUrls, selectedTitles, urlids,
                learnType, typeTitle, true);
    }


}
