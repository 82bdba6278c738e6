/*
 * Lets the user pick items from one course module and batch-download them as videos or as
 * handouts, each on its own ViewPager tab. onCreate reads the intent extras and snapshots the
 * cached download lists. It then requests either the chapter tree (moduleId "14") or the video
 * list, whose parsed beans fill videoBeans and allBeans before message 1 builds the pager. In edit
 * mode taps fill selectedBeans, and the down button hands a copy to a prepare method that drops
 * cached items, trims to quota and requests URLs. That response posts message 2 or 3 to start the
 * download, and helper completion calls onComplete to leave edit mode.
 */
package com.prisavan.download.activities;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baijiayun.download.constant.DownloadType;
import com.prisavan.App;
import com.prisavan.activities.BaseApiActivity;
import com.prisavan.activities.SignAnAgreementActivity;
import com.prisavan.activities.VIPCoursesActivity;
import com.prisavan.bean.ChooseVideoDownBean;
import com.prisavan.download.DownloadInfo;
import com.prisavan.download.fragments.ChoosePDFDownFragment;
import com.prisavan.download.fragments.ChooseVideoDownFragment;
import com.prisavan.view.NoScrollViewPager;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.download3.DownloadManager3;
import app.download3.DownloadRepository;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.download4.BatchDownloadHelper;
import app.download4.DownloadBatchHelper;

import app.util.NetworkUtils2;
import app.settings.SettingsManager;
import app.util.VolleyHttpUtil;

import app.ui.BaseDialog;
import app.ui.CustomToast;

import cn.talnono.R;

/**
 * 章节课选择下载Activity
 * 支持视频和讲义下载
 */
public class VideoChooseDownloadActivity extends BaseApiActivity implements View.OnClickListener, BatchDownloadHelper.BatchDownloadListener, DownloadBatchHelper.DownloadCallback {

    // 标题
    public TextView titleTv;
    /**
     * Edit button; enterEditMode sets its text to "取消" and exitEditMode to "编辑", and onClick
     * decides whether a tap toggles edit mode or only clears the selection.
     */
    public TextView compileTv;

    // 视频讲义切换按钮
    public LinearLayout videoLl;
    /**
     * Tab header for handouts; tapping it selects page 1 and sets tabType to 2, mirroring what a
     * swipe does in onPageSelected.
     */
    public LinearLayout handoutLl;
    public TextView videoTv;
    public TextView handoutTv;
    public View videoLine;
    public View handoutLine;
    /**
     * Paging is switched off with setNoScroll(true) while editing, so a swipe cannot move to the
     * other tab while a selection is being made.
     */
    public NoScrollViewPager viewPager;

    /**
     * Both fragments stay null until initViewPager runs on message 1, which is why every refresh
     * call in this class checks them for null first.
     */
    public ChooseVideoDownFragment videoFragment;
    public ChoosePDFDownFragment pdfFragment;
    /**
     * Holds the pages in order, video at index 0 and handouts at 1; the adapter reads this list,
     * and onPageSelected maps those two positions to tabType 1 and 2.
     */
    public List<Fragment> fragments = new ArrayList<>();
    public androidx.fragment.app.FragmentPagerAdapter pagerAdapter;

    // 当前Tab类型：1视频 2讲义
    public int tabType = 1;

    // 底部操作栏
    public LinearLayout editLl;
    /**
     * Its label and selectAllFlag are kept in step by refreshSelectionUi.
     */
    public TextView selectAllTv;
    /**
     * Shows the selected count in full-width brackets, or nothing when the selection is empty.
     */
    public TextView selectedNumTv;
    /**
     * Tapping it starts downloadSelected, but only when selectedBeans is not empty.
     */
    public LinearLayout downLl;
    /**
     * Turns the accent colour when at least one item is selected and grey otherwise;
     * refreshSelectionUi sets this.
     */
    public TextView downTv;

    // 参数
    public String categoryTitle;
    /**
     * Sent as "CateID" to VIPCoursesActivity when the server answers errcode 10004, and passed on
     * to the download helpers.
     */
    public String categoryId;
    public String courseTitle;
    /**
     * Sent as courseid in every request, compared against cached rows to skip items already
     * downloaded, and passed to SignAnAgreementActivity on errcode 10003.
     */
    public String courseId;
    public String commodityTitle;
    /**
     * Part of the four-part key used to spot items that are already cached.
     */
    public String commodityId;
    public String moduleTitle;
    /**
     * Decides the first request: "14" loads the chapter tree, and any other value loads the video
     * list with this value as type. It is also part of the cache key.
     */
    public String moduleId;
    /**
     * On the video tab, "1" takes the plain URL path and "3" takes the bjy path; with any other
     * value downloadSelected does nothing for videos.
     */
    public String videoSource;
    /**
     * Nesting depth of the list, passed to the download helpers; parseGradeList overwrites it with
     * the server's value, and parseTreeResponse sets it to "3".
     */
    public String grade = "3";

    public DownloadManager3 downloadInfoDao;
    /**
     * Snapshot of cached rows of type "1", read only in initManagers; used for de-duplication and,
     * together with bjyCachedList, for the shared 100-item video quota.
     */
    public List<DownloadInfo> videoCachedList;
    /**
     * Snapshot of cached rows of type "4", read only in initManagers; it alone counts toward the
     * handout quota.
     */
    public List<DownloadInfo> pdfCachedList;
    public DownloadRepository bjyInfoDao;
    public List<DownloadInfo> bjyCachedList;
    /**
     * Refreshed by checkWifi right before each download hand-off, so the helpers see the network
     * state at that moment.
     */
    public boolean isWifi;

    /**
     * Every parser adds each bean to both this list and allBeans. The video tab counts this one
     * and the handout tab counts allBeans.
     */
    public ArrayList<ChooseVideoDownBean> videoBeans = new ArrayList<>();
    public ArrayList<ChooseVideoDownBean> allBeans = new ArrayList<>();

    /**
     * True between enterEditMode and exitEditMode; tab changes and helper completion force it back
     * to false.
     */
    public boolean isEditing = false;

    /**
     * Runs plain URL video downloads and handout downloads; its completion listener is onComplete.
     */
    public BatchDownloadHelper downloadCenter;
    /**
     * Runs the bjy video downloads; its callback is also onComplete.
     */
    public DownloadBatchHelper videoDownloader;

    /**
     * Linear scan that relies on ChooseVideoDownBean.equals, so its cost grows with the size of
     * the selection.
     */
    public boolean isSelected(ChooseVideoDownBean bean) {
        for (int i = 0; i < selectedBeans.size(); i++) {
            if (selectedBeans.get(i).equals(bean)) {
                return true;
            }
        }
        return false;
    }

    /**
     * One selection shared by both tabs. It is cleared on every entry to and exit from edit mode,
     * so picks never carry over between tabs.
     */
    public ArrayList<ChooseVideoDownBean> selectedBeans = new ArrayList<>();
    /**
     * True means the next tap on the select-all button selects everything, and false means it
     * clears; refreshSelectionUi recomputes it after each change.
     */
    public boolean selectAllFlag = true;

    /**
     * Filled by parseVideoUrls in response order and matched to selectedToDownload by index when
     * empty URLs are dropped.
     */
    public ArrayList<String> videoUrls = new ArrayList<>();
    /**
     * bjyVids and bjyTokens are filled together from bjy_list, one vid and one token per entry, so
     * they stay index-aligned.
     */
    public ArrayList<String> bjyVids = new ArrayList<>();
    public ArrayList<String> bjyTokens = new ArrayList<>();
    /**
     * Handout URLs in response order, matched by index to selectedToDownload in startPdfDownload.
     */
    public ArrayList<String> kejianUrls = new ArrayList<>();

    /**
     * Working copy of the selection that the prepare methods filter and trim, so the on-screen
     * selectedBeans stays untouched until edit mode ends.
     */
    public ArrayList<ChooseVideoDownBean> selectedToDownload = new ArrayList<>();

    /**
     * Time of the last URL batch request; both fetch methods read and write it to drop repeat
     * requests within 1500 ms.
     */
    public long lastRequestTime = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Calls super.onCreate first.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dynamicvideo_choosedownload);

        // Cached lists must be read before any download is prepared, and readIntentExtras must run
        // before initViews because initViews shows moduleTitle.
        initManagers();
        readIntentExtras(getIntent());
        initViews();

        // The chapter-tree request and the video-list request are answered under different
        // indexes, and onJsonSuccess routes each to its own parser.
        if (TextUtils.equals("14", moduleId)) {
            loadChapterList();
        } else {
            loadVideoList();
        }
    }

    /**
     * Reads the three cached lists once; nothing else in this class reloads them during the
     * activity's life.
     */
    public final void initManagers() {
        downloadInfoDao = DownloadManager3.getInstance();
        videoCachedList = downloadInfoDao.getAllInfoList("1");
        pdfCachedList = downloadInfoDao.getAllInfoList("4");
        bjyInfoDao = DownloadRepository.getIns(context);
        bjyCachedList = bjyInfoDao.getAllInfoList();

        downloadCenter = new BatchDownloadHelper();
        // Both helpers report completion to onComplete, so either kind of download ends edit mode
        // the same way.
        downloadCenter.setListener(this::onComplete);

        videoDownloader = new DownloadBatchHelper();
        videoDownloader.setCallback(this::onComplete);
    }

    /**
     * Binds the header, tab and bottom-bar views and registers this activity as the click listener
     * for the views onClick handles.
     */
    public final void initViews() {
        titleTv = findViewById(R.id.title_tv);
        compileTv = findViewById(R.id.compile_tv);
        compileTv.setOnClickListener(this);

        // 切换按钮
        videoLl = findViewById(R.id.video_ll);
        handoutLl = findViewById(R.id.handout_ll);
        videoLl.setOnClickListener(this);
        handoutLl.setOnClickListener(this);
        videoTv = findViewById(R.id.video_tv);
        handoutTv = findViewById(R.id.handout_Tv);
        videoLine = findViewById(R.id.lineforbuypre1);
        handoutLine = findViewById(R.id.lineforbuypre2);
        viewPager = findViewById(R.id.viewpager);

        // 底部操作栏
        editLl = findViewById(R.id.edit_ll);
        downTv = findViewById(R.id.downtv);
        selectAllTv = findViewById(R.id.all_selecte_tv);
        selectAllTv.setOnClickListener(this);
        selectedNumTv = findViewById(R.id.selected_num);
        downLl = findViewById(R.id.down_ll);
        downLl.setOnClickListener(this);

        titleTv.setText(moduleTitle);
    }

    /**
     * Runs from message 1 after the list is parsed, so the fragments are created only once data is
     * present.
     */
    public final void initViewPager() {
        videoFragment = new ChooseVideoDownFragment();
        pdfFragment = new ChoosePDFDownFragment();
        fragments.add(videoFragment);
        fragments.add(pdfFragment);

        // The adapter serves the fragments list directly, so its page order follows the order in
        // which the fragments were added above.
        pagerAdapter = new androidx.fragment.app.FragmentPagerAdapter(this.getSupportFragmentManager()) {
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

        // Swipes update the tab styling and tabType here, the same way the tab clicks in onClick
        // do.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (position == 0) {
                    tabType = 1;
                    videoLine.setVisibility(View.VISIBLE);
                    videoTv.setTextColor(getResources().getColor(R.color.g333333));
                    handoutTv.setTextColor(getResources().getColor(R.color.g999999));
                    handoutLine.setVisibility(View.INVISIBLE);
                    // Leaving edit mode on a page change clears the shared selectedBeans, so items
                    // picked on one tab cannot be downloaded from the other.
                    if (isEditing) {
                        exitEditMode();
                        refreshSelectionUi();
                    }
                } else if (position == 1) {
                    tabType = 2;
                    videoLine.setVisibility(View.INVISIBLE);
                    videoTv.setTextColor(getResources().getColor(R.color.g999999));
                    handoutTv.setTextColor(getResources().getColor(R.color.g333333));
                    handoutLine.setVisibility(View.VISIBLE);
                    if (isEditing) {
                        exitEditMode();
                        refreshSelectionUi();
                    }
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * 读取Intent参数
     */
    public final void readIntentExtras(Intent intent) {
        // The intent keys are mixed case as written; commodity, module and videosource values are
        // read from lower-case keys.
        categoryTitle = intent.getStringExtra("categoryTitle");
        categoryId = intent.getStringExtra("categoryId");
        courseTitle = intent.getStringExtra("courseTitle");
        courseId = intent.getStringExtra("courseId");
        commodityTitle = intent.getStringExtra("commoditytitle");
        commodityId = intent.getStringExtra("commodityid");
        moduleTitle = intent.getStringExtra("moduletitle");
        moduleId = intent.getStringExtra("moduleid");
        videoSource = intent.getStringExtra("videosource");
    }

    /**
     * 加载动态视频列表
     */
    public final void loadVideoList() {
        // Builds the POST parameters from the logged-in account and the intent values; type
        // carries moduleId.
        Map<String, String> map = new HashMap<>();
        map.put("courseid", courseId);
        map.put("sessionid", App.loadAccount(context).getSessionid());
        map.put("uid", App.loadAccount(context).getUid());
        map.put("type", moduleId);
        map.put("ip", NetworkUtils2.getIpAddress());
        map.put("from", "androidapp");

        // The loading dialog stays up until the base class handles the response; the result is
        // routed back by the index passed last.
        showLoading(false);
        requestApiWithIndex(App.apiBaseUrl + "/video/getvideolist", "【动态视频】获取视频列表", map, 543306566);
    }

    @Override
    public void onJsonSuccess(JSONObject jsonObj, int index) {
        // The base class runs first. The index then picks the parser: 25139 matches
        // loadChapterList and 543306566 matches loadVideoList.
        super.onJsonSuccess(jsonObj, index);
        if (index == 25139) {
            parseTreeResponse(jsonObj);
            // The pager is built through the handler only after parsing, so the fragments see the
            // filled lists when they first appear.
            messageHandler.sendEmptyMessage(1);
        } else if (index == 543306566) {
            parseGradeList(jsonObj);
            messageHandler.sendEmptyMessage(1);
        }
    }

    @Override
    public void handleOtherMessage(Message msg) {
        // Messages 1, 2 and 3 build the pager, start the video hand-off and start the handout
        // hand-off; any other value goes to the base class.
        switch (msg.what) {
            case 1:
                initViewPager();
                break;
            case 2:
                startVideoDownload2();
                break;
            case 3:
                startPdfDownload();
                break;
            default:
                super.handleOtherMessage(msg);
                break;
        }
    }

    public final void parseGradeList(JSONObject object) {
        // optString returns an empty string when grade is missing; then no branch below matches
        // and both lists stay empty, though message 1 still builds the pager.
        grade = object.optString("grade");
        if (object.has("list")) {
            JSONArray array = object.optJSONArray("list");
            if (TextUtils.equals("1", grade)) {
                parseFlatVideos(array);
            } else if (TextUtils.equals("2", grade)) {
                parseTwoLevelVideos(array);
            } else if (TextUtils.equals("3", grade)) {
                parseThreeLevelVideos(array);
            }
        }
    }

    /**
     * The chapter tree is three levels deep under fst, snd and trd, so grade is fixed to "3"
     * regardless of the response.
     */
    public final void parseTreeResponse(JSONObject object) {
        grade = "3";
        if (object.has("fst")) {
            JSONArray arrayFirst = object.optJSONArray("fst");
            // An empty or missing fst leaves both lists empty and returns early; missing snd or
            // trd arrays only skip that branch.
            if (arrayFirst == null || arrayFirst.length() == 0) {
                return;
            }
            for (int i = 0; i < arrayFirst.length(); i++) {
                JSONObject firstObj = arrayFirst.optJSONObject(i);
                String firstTitle = firstObj.optString("name");

                JSONArray arraySecond = firstObj.optJSONArray("snd");
                if (arraySecond == null || arraySecond.length() == 0) {
                    continue;
                }
                for (int j = 0; j < arraySecond.length(); j++) {
                    JSONObject secondObj = arraySecond.optJSONObject(j);
                    String secondTitle = secondObj.optString("name");

                    JSONArray arrayThird = secondObj.optJSONArray("trd");
                    if (arrayThird == null || arrayThird.length() == 0) {
                        continue;
                    }
                    // Only the third level makes beans, carrying both parent names. For example,
                    // one fst node with two snd nodes holding 2 and 3 trd nodes yields 5 beans.
                    for (int k = 0; k < arrayThird.length(); k++) {
                        JSONObject thirdObj = arrayThird.optJSONObject(k);
                        String title = thirdObj.optString("name");
                        String id = thirdObj.optString("id");

                        ChooseVideoDownBean bean = new ChooseVideoDownBean();
                        bean.setFirsttitle(firstTitle);
                        bean.setSecondtitle(secondTitle);
                        bean.setKpid(id);
                        bean.setDownloadtitle(title);
                        videoBeans.add(bean);
                        allBeans.add(bean);
                    }
                }
            }
        }
    }

    /**
     * Grade "1": a flat list of title and vid pairs, with vid stored as kpid and no parent titles
     * set.
     */
    public final void parseFlatVideos(JSONArray array) {
        if (array == null || array.length() == 0) {
            return;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject titleObj = array.optJSONObject(i);
            String title = titleObj.optString("title");
            String vid = titleObj.optString("vid");

            ChooseVideoDownBean bean = new ChooseVideoDownBean();
            bean.setKpid(vid);
            bean.setDownloadtitle(title);
            videoBeans.add(bean);
            allBeans.add(bean);
        }
    }

    /**
     * Grade "2": groups named by one, each holding onelist entries; the group name becomes the
     * first title of every bean in it.
     */
    public final void parseTwoLevelVideos(JSONArray array) {
        if (array == null || array.length() == 0) {
            return;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject firstObj = array.optJSONObject(i);
            String firstTitle = firstObj.optString("one");

            JSONArray secondArray = firstObj.optJSONArray("onelist");
            if (secondArray == null || secondArray.length() == 0) {
                continue;
            }
            for (int j = 0; j < secondArray.length(); j++) {
                JSONObject titleObj = secondArray.optJSONObject(j);
                String title = titleObj.optString("title");
                String vid = titleObj.optString("vid");

                ChooseVideoDownBean bean = new ChooseVideoDownBean();
                bean.setFirsttitle(firstTitle);
                bean.setKpid(vid);
                bean.setDownloadtitle(title);
                videoBeans.add(bean);
                allBeans.add(bean);
            }
        }
    }

    /**
     * Grade "3": one and onelist hold groups named by two, which hold twolist entries; each bean
     * gets both group names.
     */
    public final void parseThreeLevelVideos(JSONArray array) {
        if (array == null || array.length() == 0) {
            return;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject firstObj = array.optJSONObject(i);
            String firstTitle = firstObj.optString("one");

            JSONArray secondArray = firstObj.optJSONArray("onelist");
            if (secondArray == null || secondArray.length() == 0) {
                continue;
            }
            for (int j = 0; j < secondArray.length(); j++) {
                JSONObject secondObj = secondArray.optJSONObject(j);
                String secondTitle = secondObj.optString("two");

                JSONArray thirdArray = secondObj.optJSONArray("twolist");
                if (thirdArray == null || thirdArray.length() == 0) {
                    continue;
                }
                for (int k = 0; k < thirdArray.length(); k++) {
                    JSONObject titleObj = thirdArray.optJSONObject(k);
                    String title = titleObj.optString("title");
                    String vid = titleObj.optString("vid");

                    ChooseVideoDownBean bean = new ChooseVideoDownBean();
                    bean.setFirsttitle(firstTitle);
                    bean.setSecondtitle(secondTitle);
                    bean.setKpid(vid);
                    bean.setDownloadtitle(title);
                    videoBeans.add(bean);
                    allBeans.add(bean);
                }
            }
        }
    }

    /**
     * Edit mode can be entered only when the current tab has items, but it can always be left.
     */
    public final void toggleEditMode() {
        boolean hasData = false;
        if (tabType == 1) {
            hasData = videoBeans.size() > 0;
        } else {
            hasData = allBeans.size() > 0;
        }
        if (isEditing || hasData) {
            if (!isEditing) {
                enterEditMode();
            } else {
                exitEditMode();
            }
        }
    }

    /**
     * 进入编辑模式
     */
    public void enterEditMode() {
        // The flag is set before the fragment refresh below, so the redraw reads the new state.
        isEditing = true;
        viewPager.setNoScroll(true);
        compileTv.setText("取消");
        editLl.setVisibility(View.VISIBLE);
        // Starts each edit session with an empty selection.
        selectedBeans.clear();
        // Only the fragment of the visible tab is asked to redraw.
        if (tabType == 2) {
            if (pdfFragment != null) {
                pdfFragment.refreshAdapter();
            }
        } else {
            if (videoFragment != null) {
                videoFragment.notifyAdapterChanged();
            }
        }
    }

    /**
     * 退出编辑模式
     */
    public void exitEditMode() {
        // Mirrors enterEditMode: unlocks paging, hides the bottom bar and drops the selection.
        isEditing = false;
        viewPager.setNoScroll(false);
        compileTv.setText("编辑");
        editLl.setVisibility(View.GONE);
        selectedBeans.clear();
        if (tabType == 2) {
            if (pdfFragment != null) {
                pdfFragment.refreshAdapter();
            }
        } else {
            if (videoFragment != null) {
                videoFragment.notifyAdapterChanged();
            }
        }
    }

    /**
     * The selection is copied so that the filtering in the prepare methods removes items only from
     * selectedToDownload.
     */
    public final void downloadSelected() {
        if (selectedToDownload != null && selectedToDownload.size() > 0) {
            selectedToDownload.clear();
        }
        selectedToDownload.addAll(selectedBeans);

        // The video tab branches on videoSource, and the handout tab always takes the handout
        // path.
        if (tabType == 1) {
            if (TextUtils.equals("1", videoSource)) {
                prepareVideoDownload();
            } else if (TextUtils.equals("3", videoSource)) {
                prepareBjyDownload();
            }
        } else {
            prepareKejianDownload();
        }
    }

    /**
     * 准备普通视频源下载数据
     */
    public final void prepareVideoDownload() {
        // Drops items whose kpid is empty or already cached, then trims to the quota, then sends
        // the remaining ids in one batch request.
        for (int j = 0; j < selectedToDownload.size(); j++) {
            ChooseVideoDownBean chooseVideoDownBean = selectedToDownload.get(j);
            if (!TextUtils.isEmpty(chooseVideoDownBean.getKpid())) {
                boolean exist = false;
                for (int i = 0; i < videoCachedList.size(); i++) {
                    DownloadInfo cachedItem = videoCachedList.get(i);
                    // The de-duplication compares courseId, commodityId, moduleId and kpid each on
                    // its own with the cached row's four parts, using its alyurl id in place of
                    // kpid.
                    if (TextUtils.equals(courseId, cachedItem.getCourseid()) && TextUtils.equals(commodityId, cachedItem.getCommodityid())
                            && TextUtils.equals(moduleId, cachedItem.getModuleid()) && TextUtils.equals(chooseVideoDownBean.getKpid(), cachedItem.getAlyurlid())) {
                        // After a removal, j is set to -1 so the loop's j++ restarts the scan at
                        // 0; the list has shifted left and every index is checked again.
                        selectedToDownload.remove(j);
                        j = -1;
                        exist = true;
                        break;
                    }
                }
                if (exist) {
                    continue;
                }
            } else {
                // An item without a kpid cannot be requested, so it is removed and the scan
                // restarts the same way.
                selectedToDownload.remove(j);
                j = -1;
            }
        }

        // Video and Baijiayun downloads share one quota of 100. Items are trimmed from the end of
        // the selection to fit. For example, with 60 video and 30 Baijiayun items cached,
        // surplusNum is 10, so a selection of 15 keeps its first 10. If more than 100 are already
        // cached, surplusNum is held at 0 and every item is removed.
        int surplusNum = Math.max(0, 100 - videoCachedList.size() - bjyCachedList.size());
        if (selectedToDownload.size() > surplusNum) {
            // i is reset to the last index after each removal, so the loop ends only through the
            // break; at size 0, i is -1 and the size check breaks because surplusNum is at least
            // 0.
            for (int i = selectedToDownload.size() - 1; i < selectedToDownload.size(); i = selectedToDownload.size() - 1) {
                if (selectedToDownload.size() > surplusNum) {
                    selectedToDownload.remove(i);
                } else {
                    break;
                }
            }
        }
        // The toast appears only when nothing is left and the quota is full. If the items were
        // dropped as cached or without ids, the method returns silently at the next check.
        if (selectedToDownload.size() < 1 && videoCachedList.size() + bjyCachedList.size() >= 100) {
            CustomToast.makeToast(context, "您最多只能缓存100个视频,\n如果还需要下载视频，\n请先到离线缓存管理界面删除已经看过的视频！", Toast.LENGTH_LONG).show();
            return;
        }
        if (selectedToDownload.size() < 1) {
            return;
        }
        // Joins the kpids with a "|" before every id but the first; ids 11, 12 and 13 become
        // 11|12|13.
        StringBuffer buffer = new StringBuffer();
        boolean append = false;
        for (int n = 0; n < selectedToDownload.size(); n++) {
            if (append && (selectedToDownload.size() > 0) && !selectedToDownload.toString().endsWith("|")) {
                buffer.append("|");
            }
            buffer.append(selectedToDownload.get(n).getKpid());
            append = true;
        }
        // The joined string is sent as channelnumber; fetchVideoUrls picks its response branch
        // from videoSource.
        fetchVideoUrls(buffer.toString());
    }

    /**
     * 准备百家云视频源下载数据
     */
    public final void prepareBjyDownload() {
        // Same steps as prepareVideoDownload, but items are checked against bjyCachedList, so rows
        // cached through the plain path do not block a bjy item.
        for (int j = 0; j < selectedToDownload.size(); j++) {
            ChooseVideoDownBean chooseVideoDownBean = selectedToDownload.get(j);
            if (!TextUtils.isEmpty(chooseVideoDownBean.getKpid())) {
                boolean exist = false;
                for (int i = 0; i < bjyCachedList.size(); i++) {
                    DownloadInfo cachedItem = bjyCachedList.get(i);
                    // This compares the same four parts as the plain video path, but the cached
                    // side is keyed by its Baijiayun vid.
                    if (TextUtils.equals(courseId, cachedItem.getCourseid()) && TextUtils.equals(commodityId, cachedItem.getCommodityid())
                            && TextUtils.equals(moduleId, cachedItem.getModuleid()) && TextUtils.equals(chooseVideoDownBean.getKpid(), cachedItem.getBjytvid())) {
                        selectedToDownload.remove(j);
                        j = -1;
                        exist = true;
                        break;
                    }
                }
                if (exist) {
                    continue;
                }
            } else {
                selectedToDownload.remove(j);
                j = -1;
            }
        }

        // Shares the plain video quota: both cached lists count toward the same 100.
        int surplusNum = Math.max(0, 100 - videoCachedList.size() - bjyCachedList.size());
        if (selectedToDownload.size() > surplusNum) {
            for (int i = selectedToDownload.size() - 1; i < selectedToDownload.size(); i = selectedToDownload.size() - 1) {
                if (selectedToDownload.size() > surplusNum) {
                    selectedToDownload.remove(i);
                } else {
                    break;
                }
            }
        }
        // Same video-quota message as the plain path, shown only when nothing remains and the
        // combined cache already holds 100 or more.
        if (selectedToDownload.size() < 1 && videoCachedList.size() + bjyCachedList.size() >= 100) {
            CustomToast.makeToast(context, "您最多只能缓存100个视频,\n如果还需要下载视频，\n请先到离线缓存管理界面删除已经看过的视频！", Toast.LENGTH_LONG).show();
            return;
        }
        if (selectedToDownload.size() < 1) {
            return;
        }
        StringBuffer buffer = new StringBuffer();
        boolean append = false;
        for (int n = 0; n < selectedToDownload.size(); n++) {
            if (append && (selectedToDownload.size() > 0) && !selectedToDownload.toString().endsWith("|")) {
                buffer.append("|");
            }
            buffer.append(selectedToDownload.get(n).getKpid());
            append = true;
        }
        // Uses the same batch endpoint as the plain path; the response branch on videoSource "3"
        // reads bjy_list instead of list.
        fetchVideoUrls(buffer.toString());
    }

    /**
     * 准备讲义下载数据
     */
    public final void prepareKejianDownload() {
        // Same filtering as the video paths, but checked against cached PDF rows matched by alyurl
        // id.
        for (int j = 0; j < selectedToDownload.size(); j++) {
            ChooseVideoDownBean chooseVideoDownBean = selectedToDownload.get(j);
            if (!TextUtils.isEmpty(chooseVideoDownBean.getKpid())) {
                boolean exist = false;
                for (int i = 0; i < pdfCachedList.size(); i++) {
                    DownloadInfo cachedItem = pdfCachedList.get(i);
                    if (TextUtils.equals(courseId, cachedItem.getCourseid()) && TextUtils.equals(commodityId, cachedItem.getCommodityid())
                            && TextUtils.equals(moduleId, cachedItem.getModuleid()) && TextUtils.equals(chooseVideoDownBean.getKpid(), cachedItem.getAlyurlid())) {
                        selectedToDownload.remove(j);
                        j = -1;
                        exist = true;
                        break;
                    }
                }
                if (exist) {
                    continue;
                }
            } else {
                selectedToDownload.remove(j);
                j = -1;
            }
        }
        // Handouts have their own 100-item quota, counted only against cached PDFs and independent
        // of the video count. For example, with 95 handouts cached, a selection of 8 keeps its
        // first 5. If more than 100 are already cached, the quota is held at 0.
        int surplusNum = Math.max(0, 100 - pdfCachedList.size());
        if (selectedToDownload.size() > surplusNum) {
            for (int i = selectedToDownload.size() - 1; i < selectedToDownload.size(); i = selectedToDownload.size() - 1) {
                if (selectedToDownload.size() > surplusNum) {
                    selectedToDownload.remove(i);
                } else {
                    break;
                }
            }
        }
        // The handout message appears only when nothing remains and the PDF cache alone holds 100
        // or more.
        if (selectedToDownload.size() < 1 && pdfCachedList.size() >= 100) {
            CustomToast.makeToast(context, "您最多只能缓存100个讲义,\n如果还需要下载讲义，\n请先到离线缓存管理界面删除已经看过的讲义！", Toast.LENGTH_LONG).show();
            return;
        }
        if (selectedToDownload.size() < 1) {
            return;
        }
        StringBuffer buffer = new StringBuffer();
        boolean append = false;
        for (int n = 0; n < selectedToDownload.size(); n++) {
            if (append && (selectedToDownload.size() > 0) && !selectedToDownload.toString().endsWith("|")) {
                buffer.append("|");
            }
            buffer.append(selectedToDownload.get(n).getKpid());
            append = true;
        }
        // The joined ids go to the handout URL endpoint instead of the video one.
        fetchKejianUrls(buffer.toString());
    }

    /**
     * Empties the selection but stays in edit mode; both the edit button and the select-all button
     * use this.
     */
    public final void clearSelection() {
        selectedBeans.clear();
        if (tabType == 2) {
            if (pdfFragment != null) {
                pdfFragment.refreshAdapter();
            }
        } else {
            if (videoFragment != null) {
                videoFragment.notifyAdapterChanged();
            }
        }
        refreshSelectionUi();
    }

    /**
     * Recomputes the select-all label, selectAllFlag, the download colour and the count from the
     * selection size alone.
     */
    public void refreshSelectionUi() {
        boolean selectAll;
        if (tabType == 1) {
            // Only the sizes are compared: with 5 videos and 5 selected the label becomes "取消全选"
            // and selectAllFlag turns false, so the next tap clears.
            selectAll = selectedBeans.size() > 0 && videoBeans.size() == selectedBeans.size();
        } else {
            selectAll = selectedBeans.size() > 0 && allBeans.size() == selectedBeans.size();
        }
        if (selectAll) {
            selectAllTv.setText("取消全选");
            selectAllFlag = false;
        } else {
            selectAllTv.setText("全选");
            selectAllFlag = true;
        }
        // The count and colour show whether the down button will act, since onClick ignores it
        // with an empty selection.
        if (selectedBeans.size() > 0) {
            downTv.setTextColor(getResources().getColor(R.color.gff6b00));
            selectedNumTv.setText("（" + selectedBeans.size() + "）");
        } else {
            downTv.setTextColor(getResources().getColor(R.color.g999999));
            selectedNumTv.setText("");
        }
    }

    @Override
    public void onComplete() {
        // Both download helpers call this when a batch is handed off, and it does nothing if the
        // user already left edit mode.
        if (isEditing) {
            exitEditMode();
            refreshSelectionUi();
        }
    }

    public final void checkWifi() {
        // getActiveNetworkInfo returns null when no network is active, which leaves isWifi false
        // here.
        ConnectivityManager systemService = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = systemService.getActiveNetworkInfo();
        if (activeNetworkInfo != null && activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            isWifi = true;
        } else {
            isWifi = false;
        }
    }

    public final void selectAll() {
        // Clearing first keeps the selection free of duplicates when select-all is tapped again.
        selectedBeans.clear();
        if (tabType == 2) {
            // Copies every bean of the current tab's list, so the selection size then equals that
            // list's size and refreshSelectionUi shows the cancel-all label.
            for (int i = 0; i < allBeans.size(); i++) {
                selectedBeans.add(allBeans.get(i));
            }
            if (pdfFragment != null) {
                pdfFragment.refreshAdapter();
            }
        } else {
            for (int i = 0; i < videoBeans.size(); i++) {
                selectedBeans.add(videoBeans.get(i));
            }
            if (videoFragment != null) {
                videoFragment.notifyAdapterChanged();
            }
        }
        refreshSelectionUi();
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id to the edit button, the two tab headers, select-all and download.
        switch (v.getId()) {
            case R.id.compile_tv:
                // With items selected, the edit button only clears them. A second tap with nothing
                // selected then leaves edit mode.
                if (selectedBeans.size() == 0) {
                    toggleEditMode();
                } else {
                    clearSelection();
                }
                break;
            case R.id.video_ll:
                // Tab clicks still work while paging is locked, and switching tabs ends edit mode
                // so the shared selection is dropped.
                tabType = 1;
                videoLine.setVisibility(View.VISIBLE);
                videoTv.setTextColor(getResources().getColor(R.color.g333333));
                handoutTv.setTextColor(getResources().getColor(R.color.g999999));
                handoutLine.setVisibility(View.INVISIBLE);
                if (viewPager != null) {
                    // Moving the pager also triggers onPageSelected when the page changes, which
                    // applies the same styling for that position.
                    viewPager.setCurrentItem(0);
                }
                if (isEditing) {
                    exitEditMode();
                    refreshSelectionUi();
                }
                break;
            case R.id.handout_ll:
                tabType = 2;
                videoLine.setVisibility(View.INVISIBLE);
                videoTv.setTextColor(getResources().getColor(R.color.g999999));
                handoutTv.setTextColor(getResources().getColor(R.color.g333333));
                handoutLine.setVisibility(View.VISIBLE);
                if (viewPager != null) {
                    viewPager.setCurrentItem(1);
                }
                if (isEditing) {
                    exitEditMode();
                    refreshSelectionUi();
                }
                break;
            case R.id.all_selecte_tv:
                // selectAllFlag was set by the last refreshSelectionUi and decides whether this
                // tap selects all or clears.
                if (selectAllFlag) {
                    selectAll();
                } else {
                    clearSelection();
                }
                break;
            case R.id.down_ll:
                // An empty selection makes the down button do nothing, which matches its grey
                // colour in refreshSelectionUi.
                if (selectedBeans.size() > 0) {
                    downloadSelected();
                }
                break;
        }
    }

    /**
     * 加载章节课知识点列表
     */
    public final void loadChapterList() {
        // Sends only course and account fields; the answer returns under index 25139 and is parsed
        // as a three-level tree.
        Map<String, String> params = new HashMap<>();
        params.put("courseid", courseId);
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("uid", App.loadAccount(context).getUid());
        showLoading(false);
        requestApiWithIndex(App.apiBaseUrl + "/knowPoint/getlist", "【章节课】获取章节考点列表", params, 25139);
    }

    /**
     * 获取课件下载地址
     */
    public void fetchKejianUrls(String channel) {
        // Drops a call made within 1500 ms of the last batch request; for example, a second tap
        // 800 ms after the first is ignored. fetchVideoUrls shares this timer.
        if (System.currentTimeMillis() - lastRequestTime < 1500) {
            return;
        }
        lastRequestTime = System.currentTimeMillis();
        Map<String, String> params = new HashMap<>();
        params.put("uid", App.loadAccount(context).getUid());
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("channelnumber", channel);
        params.put("courseid", courseId);
        params.put("type", moduleId);
        // The loading dialog is dismissed first thing in both the success and error listeners.
        showLoading(false);
        VolleyHttpUtil.sendPostRequest(context, className, App.apiBaseUrl + "/knowPoint/getKejianList", "【章节课】批量获取讲义地址", params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        dismissDialogs();
                        try {
                            // Only errcode 0 leads to a download; 10004 and 10003 open dialogs,
                            // and other codes show the server's errmsg.
                            JSONObject jsonjb = new JSONObject(response.toString());
                            int errcode = jsonjb.optInt("errcode");
                            String errmsg = jsonjb.optString("errmsg");
                            if (errcode == 0) {
                                if (jsonjb.has("list")) {
                                    JSONArray arr = jsonjb.optJSONArray("list");
                                    if (arr != null && arr.length() > 0) {
                                        parseKejianUrls(arr);
                                    }
                                    // Message 3 is sent whenever list is present, even when it is
                                    // empty, and startPdfDownload then works with whatever
                                    // kejianUrls holds.
                                    messageHandler.sendEmptyMessage(3);
                                }
                            } else if (errcode == 10004) {
                                context.getResources();
                                // Offers the course purchase page for errcode 10004, passing
                                // categoryId as CateID; the other button only closes the dialog.
                                showTwoButtonAlertCancelable(context.getResources().getString(R.string.buy_course_title),
                                        context.getResources().getString(R.string.buy_course_content),
                                        context.getResources().getString(R.string.buy_course_title),
                                        new BaseDialog.ButtonCallback() {
                                            @Override
                                            public void onButtonClick(int id, View view) {
                                                Intent intent = new Intent(context, VIPCoursesActivity.class);
                                                intent.putExtra("CateID", categoryId);
                                                context.startActivity(intent);
                                            }
                                        },
                                        context.getResources().getString(R.string.buy_course_cancel),
                                        new BaseDialog.ButtonCallback() {
                                            @Override
                                            public void onButtonClick(int id, View view) {
                                                dismissDialogs();
                                            }
                                        }, true);
                            } else if (errcode == 10003) {
                                getResources();
                                // Offers the agreement screen for errcode 10003 for this course,
                                // with from set to false; the other button only closes the dialog.
                                showTwoButtonAlertCancelable(null,
                                        "您还未签署相关协议，\n请签署后再来学习。",
                                        "立即签署",
                                        new BaseDialog.ButtonCallback() {
                                            @Override
                                            public void onButtonClick(int id, View view) {
                                                context.startActivity(new Intent(context, SignAnAgreementActivity.class)
                                                        .putExtra("courseId", courseId)
                                                        .putExtra("from", false)
                                                );
                                            }
                                        },
                                        "返 回",
                                        new BaseDialog.ButtonCallback() {
                                            @Override
                                            public void onButtonClick(int id, View view) {
                                                dismissDialogs();
                                            }
                                        }, true);
                            } else {
                                showErrorMessage(errmsg);
                            }
                        } catch (JSONException e) {
                            // A malformed body is only logged; the loading dialog is already gone
                            // and no message is sent.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a network failure the dialog is closed and a network error toast is
                        // shown; nothing is retried.
                        dismissDialogs();
                        showToast(R.string.network_error);
                    }
                });
    }

    /**
     * 批量获取视频地址
     */
    public void fetchVideoUrls(String channel) {
        // Shares the 1500 ms guard and timer with fetchKejianUrls.
        if (System.currentTimeMillis() - lastRequestTime < 1500) {
            return;
        }
        lastRequestTime = System.currentTimeMillis();
        Map<String, String> params = new HashMap<>();
        params.put("courseid", courseId);
        params.put("uid", App.loadAccount(context).getUid());
        params.put("sessionid", App.loadAccount(context).getSessionid());
        // Adds the user's chosen definition from SettingsManager, which the handout request does
        // not send.
        params.put("definition", SettingsManager.getInstance().getDefinition(context));
        params.put("channelnumber", channel);
        params.put("type", moduleId);
        showLoading(false);

        VolleyHttpUtil.sendPostRequest(context, className, App.apiBaseUrl + "/knowPoint/getVideocodeBatch", "【章节课】批量获取视频地址", params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String arg0) {
                        dismissDialogs();
                        try {
                            JSONObject jsonjb = new JSONObject(arg0.toString());
                            int errcode = jsonjb.optInt("errcode");
                            String errmsg = jsonjb.optString("errmsg");

                            if (errcode == 0) {
                                // The bjy path reads bjy_list and the plain path reads list; each
                                // fills its own lists before message 2 starts the hand-off.
                                if (TextUtils.equals(videoSource, "3")) {
                                    if (jsonjb.has("bjy_list")) {
                                        JSONArray bjy_list = jsonjb.optJSONArray("bjy_list");
                                        if (bjy_list != null) {
                                            // vids and tokens are cleared together and appended in
                                            // pairs, so index i in each refers to the same
                                            // bjy_list entry.
                                            bjyTokens.clear();
                                            bjyVids.clear();
                                            for (int i = 0; i < bjy_list.length(); i++) {
                                                JSONObject bjyJcb = bjy_list.optJSONObject(i);
                                                JSONObject parameters = bjyJcb.optJSONObject("parameters");
                                                bjyVids.add(parameters.optString("vid"));
                                                bjyTokens.add(parameters.optString("token"));
                                            }
                                            // Message 2 is sent only when bjy_list is present and
                                            // not null.
                                            messageHandler.sendEmptyMessage(2);
                                        }
                                    }
                                } else {
                                    if (jsonjb.has("list")) {
                                        JSONArray arr = jsonjb.optJSONArray("list");
                                        if (arr != null && arr.length() > 0) {
                                            parseVideoUrls(arr);
                                        }
                                        // As with handouts, message 2 follows whenever list is
                                        // present, even when empty.
                                        messageHandler.sendEmptyMessage(2);
                                    }
                                }
                            } else if (errcode == 10004) {
                                context.getResources();
                                // Same purchase and agreement dialogs as fetchKejianUrls, shown
                                // for the same errcodes.
                                showTwoButtonAlertCancelable(context.getResources().getString(R.string.buy_course_title),
                                        context.getResources().getString(R.string.buy_course_content),
                                        context.getResources().getString(R.string.buy_course_title),
                                        new BaseDialog.ButtonCallback() {
                                            @Override
                                            public void onButtonClick(int id, View view) {
                                                Intent intent = new Intent(context, VIPCoursesActivity.class);
                                                intent.putExtra("CateID", categoryId);
                                                context.startActivity(intent);
                                            }
                                        },
                                        context.getResources().getString(R.string.buy_course_cancel),
                                        new BaseDialog.ButtonCallback() {
                                            @Override
                                            public void onButtonClick(int id, View view) {
                                                dismissDialogs();
                                            }
                                        }, true);
                            } else if (errcode == 10003) {
                                getResources();
                                showTwoButtonAlertCancelable(null,
                                        "您还未签署相关协议，\n请签署后再来学习。",
                                        "立即签署",
                                        new BaseDialog.ButtonCallback() {
                                            @Override
                                            public void onButtonClick(int id, View view) {
                                                context.startActivity(new Intent(context, SignAnAgreementActivity.class)
                                                        .putExtra("courseId", courseId)
                                                        .putExtra("from", false)
                                                );
                                            }
                                        },
                                        "返 回",
                                        new BaseDialog.ButtonCallback() {
                                            @Override
                                            public void onButtonClick(int id, View view) {
                                                dismissDialogs();
                                            }
                                        }, true);
                            } else {
                                // Any other non-zero errcode shows the server's errmsg and starts
                                // no download.
                                showErrorMessage(errmsg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dismissDialogs();
                        showToast(R.string.network_error);
                    }
                });
    }

    /**
     * Replaces videoUrls with the percent-decoded url of each entry, in response order.
     */
    public final void parseVideoUrls(JSONArray arr) {
        if (videoUrls != null && videoUrls.size() > 0) {
            videoUrls.clear();
        }
        for (int i = 0; i < arr.length(); i++) {
            JSONObject object = arr.optJSONObject(i);
            // Stops at the first entry without a url key, so later entries are not read and
            // videoUrls can end up shorter than the response.
            if (!object.has("url")) {
                return;
            }
            String $url = object.optString("url");
            try {
                // URLDecoder turns %XX escapes and "+" into characters; if decoding throws, the
                // raw value is kept.
                $url = URLDecoder.decode($url, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            videoUrls.add($url);
        }
    }

    /**
     * Unlike parseVideoUrls this reads every entry; a missing kejian key gives an empty string,
     * which startPdfDownload later counts as having no address.
     */
    public final void parseKejianUrls(JSONArray arr) {
        if (kejianUrls != null && kejianUrls.size() > 0) {
            kejianUrls.clear();
        }
        for (int i = 0; i < arr.length(); i++) {
            JSONObject object = arr.optJSONObject(i);
            String $url = object.optString("kejian");
            try {
                $url = URLDecoder.decode($url, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            kejianUrls.add($url);
        }
    }

    /**
     * For the plain path, removes items whose URL is empty, tells the user how many were dropped,
     * and hands the rest to the helper that matches videoSource.
     */
    public final void startVideoDownload2() {
        String title = null;
        int failedCount = 0;

        if (TextUtils.equals("1", videoSource)) {
            for (int i = 0; i < videoUrls.size(); i++) {
                // URLs and items are removed at the same index, then the scan restarts at 0. For
                // example, URLs a, empty, c lose index 1 from both lists and give a count of 1.
                if (TextUtils.isEmpty(videoUrls.get(i))) {
                    // Only the last dropped title is kept, so the toast names one item and the
                    // total count.
                    title = selectedToDownload.get(i).getDownloadtitle();
                    failedCount++;
                    videoUrls.remove(i);
                    selectedToDownload.remove(i);
                    i = -1;
                }
            }
            if (!TextUtils.isEmpty(title) && failedCount > 0) {
                CustomToast.makeToast(context, title + "等一共" + failedCount + "个视频暂无下载地址", Toast.LENGTH_LONG).show();
            }
            // If every URL was empty there is nothing to hand off, and edit mode stays on.
            if (selectedToDownload.size() < 1) {
                return;
            }
        }

        // Read just before the hand-off so the helper gets the current network type.
        checkWifi();

        ArrayList<String> titles = new ArrayList<>();
        ArrayList<String> ids = new ArrayList<>();
        ArrayList<String> firstTitles = new ArrayList<>();
        ArrayList<String> secondTitles = new ArrayList<>();
        // Builds four parallel lists from the filtered items, so index i in each describes the
        // same download.
        for (int i = 0; i < selectedToDownload.size(); i++) {
            titles.add(selectedToDownload.get(i).getDownloadtitle());
            ids.add(selectedToDownload.get(i).getKpid());
            firstTitles.add(selectedToDownload.get(i).getFirsttitle());
            secondTitles.add(selectedToDownload.get(i).getSecondtitle());
        }

        if (TextUtils.equals("1", videoSource)) {
            // The plain helper gets the URL list; the bjy helper below gets the vids and tokens
            // instead, with no empty-URL filtering applied on that path.
            BatchDownloadHelper.confirmMobileVideoDownload(this, isWifi, videoUrls, categoryTitle, categoryId, courseTitle, courseId, commodityTitle, commodityId, moduleTitle, moduleId, titles, grade, firstTitles, secondTitles, ids, true, true);
        } else if (TextUtils.equals("3", videoSource)) {
            DownloadBatchHelper.downloadChecked(this, isWifi, categoryTitle, categoryId, courseTitle, courseId, commodityTitle, commodityId, moduleTitle, moduleId, titles, grade, firstTitles, secondTitles, ids, bjyVids, bjyTokens, true, DownloadType.Video);
        }
    }

    /**
     * Same drop-and-report steps as the video path, applied to kejianUrls and reported as
     * handouts.
     */
    public final void startPdfDownload() {
        String title = null;
        int failedCount = 0;
        for (int i = 0; i < kejianUrls.size(); i++) {
            if (TextUtils.isEmpty(kejianUrls.get(i))) {
                title = selectedToDownload.get(i).getDownloadtitle();
                failedCount++;
                kejianUrls.remove(i);
                selectedToDownload.remove(i);
                i = -1;
            }
        }
        if (!TextUtils.isEmpty(title) && failedCount > 0) {
            CustomToast.makeToast(context, title + "等一共" + failedCount + "个讲义暂无下载地址", Toast.LENGTH_LONG).show();
        }
        if (selectedToDownload.size() < 1) {
            return;
        }

        checkWifi();

        ArrayList<String> titles = new ArrayList<>();
        ArrayList<String> ids = new ArrayList<>();
        ArrayList<String> firstTitles = new ArrayList<>();
        ArrayList<String> secondTitles = new ArrayList<>();
        for (int i = 0; i < selectedToDownload.size(); i++) {
            titles.add(selectedToDownload.get(i).getDownloadtitle());
            ids.add(selectedToDownload.get(i).getKpid());
            firstTitles.add(selectedToDownload.get(i).getFirsttitle());
            secondTitles.add(selectedToDownload.get(i).getSecondtitle());
        }
        // The type "4" passed here is the same value initManagers uses to read pdfCachedList.
        BatchDownloadHelper.confirmMobilePdfDownload(this, isWifi, kejianUrls, categoryTitle, categoryId, courseTitle, courseId, commodityTitle, commodityId, moduleTitle, moduleId, "4", titles, grade, firstTitles, secondTitles, ids, true, true);
    }

    @Override
    public void onDestroy() {
        // Calls super.onDestroy before touching the handler.
        super.onDestroy();
        if (messageHandler != null) {
            messageHandler.removeCallbacks(null);
        }
    }
}
