/*
 * Shows a course module's videos as a two- or three-level expandable list fetched from the server,
 * and opens the chosen video or a way to unlock it. onCreate reads the intent extras into static
 * fields and builds both list views over one shared videoList. It then requests either the
 * knowledge-point list (module "14") or the video list. onJsonSuccess parses the reply into
 * videoList and posts message 1, whose handler shows the list view that matches grade and starts a
 * 5-second poll that marks downloaded videos. Clicks store static selection indices, open a player
 * or an unlock path based on purchase, free and share flags, and then highlight the chosen row.
 */
package com.prisavan.activities;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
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
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import app.adapter.SecondLevelAdapter2;
import app.adapter.ThreeLevelViewHolder;
import app.adapter.VideoExpandableAdapter;
import app.download.DownloadCache;
import app.ui.CustomToast;

import cn.talnono.R;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.baijiayun.BaijiayunDownloadInfo;
import com.prisavan.baijiayun.activity.BJYTvActivity;
import com.prisavan.baijiayun.activity.BJYViewVideoAct;
import com.prisavan.bean.VideolistOne;
import com.prisavan.bean.VideolistThree;
import com.prisavan.bean.VideolistTwo;
import com.prisavan.offline.DownloadVideoInfo;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.settings.SettingsManager;

import app.util.NetworkUtils2;
import app.util.PermissionUtil;
import app.util.ShareHelper;
import app.util.VolleyHttpUtil;

import download.VideoDownloadManager;

/**
 * 视频模块列表页 - 动态视频
 */
public class VideoModuleListActivity extends BaseApiActivity
        implements ExpandableListView.OnGroupExpandListener,
        ExpandableListView.OnChildClickListener {

    /**
     * Course, module, title and member-system ids copied from the intent by readIntentExtras.
     * Being static, they are shared by every instance and outlive this activity. memberSystemId is
     * replaced by the server's memberSysId once the video list loads.
     */
    public static String courseId;
    public static String moduleId;
    public static String moduleTitle;
    public static String memberSystemId;

    public TextView titleTextView;
    public ExpandableListView secondLevelListView;
    public ExpandableListView threeLevelListView;
    public SecondLevelAdapter2 secondLevelAdapter;
    public VideoExpandableAdapter threeLevelAdapter;

    /**
     * Positions of the row last clicked, at the first, second and third level of videoList. The
     * click handlers write them before calling the mark methods, which read these fields rather
     * than taking arguments.
     */
    public static int selectedFirstIndex;
    public static int selectedSecondIndex;
    public static int selectedThirdIndex;
    /**
     * Copied from the selected indices each time a mark method runs.
     */
    public static int lastFirstIndex;
    public static int lastSecondIndex;
    public static int lastThirdIndex;

    /**
     * Depth of the list. 2 shows secondLevelListView over VideolistTwo rows, and 3 shows
     * threeLevelListView over VideolistThree rows; any other value changes neither view's
     * visibility. It starts from the intent, is forced to 3 for module "14", and is overwritten by
     * the video-list reply.
     */
    public int grade = 2;
    /**
     * Server "isshare" flag. "1" lets isfree==2 videos play. Any other value, including null
     * before a video-list reply, opens the share dialog instead.
     */
    public String isShare;
    /**
     * Single backing list handed to both adapters. The parse methods clear and refill it in place,
     * so the adapters see new rows after notifyDataSetChanged.
     */
    public ArrayList<VideolistOne> videoList = new ArrayList<>();
    /**
     * Time of the last accepted video open, used by the 2000 ms double-tap guard. Its initial 0
     * lets the first click through.
     */
    public long lastClickTime = 0;

    /**
     * Video provider from the "Videosource" extra, default 1. The value 3 selects the Baijiayun
     * players and download cache; other values select the ordinary ones.
     */
    public static int videoSource;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_module);
        // Extras must be read before initViews, which shows moduleTitle, and before the request,
        // which sends courseId and moduleId.
        readIntentExtras(getIntent());
        initViews();
        if (TextUtils.equals("14", moduleId)) {
            // 知识模块
            requestKnowPointList();
        } else {
            // 动态视频
            requestVideoList();
        }
    }

    @Override
    public void initStatusBar() {
        super.initStatusBar();
        if (!PermissionUtil.setStatusBarLightMode(this, true)) {
            // Falls back to a fixed status bar colour when light-mode status bar text cannot be
            // set.
            PermissionUtil.setStatusBarColor(this, 1426063360);
        }
    }

    public final void readIntentExtras(Intent intent) {
        videoSource = intent.getIntExtra("Videosource", 1);
        memberSystemId = intent.getStringExtra("videoProductID");
        moduleTitle = intent.getStringExtra("moduletitle");
        moduleId = intent.getStringExtra("moduleid");
        courseId = intent.getStringExtra("courseId");
        grade = intent.getIntExtra("grade", 2);

        // The knowledge-point reply carries no grade, so this forced value is the one
        // handleOtherMessage uses on that path.
        if (TextUtils.equals("14", moduleId)) {
            // 知识模块为3级
            grade = 3;
        }
    }

    public final void initViews() {
        titleTextView = findViewById(R.id.title_tv);
        titleTextView.setText(moduleTitle);

        // 初始化二级列表
        secondLevelListView = findViewById(R.id.second_level_exlistview);
        secondLevelListView.setGroupIndicator(null);
        secondLevelListView.setDividerHeight(0);
        secondLevelListView.setChildDivider(null);
        secondLevelListView.setEmptyView(findViewById(R.id.novideomodule));
        // isShare is still null here; the adapters receive the real flag later through setFreeFlag
        // and setKeyword.
        secondLevelAdapter = new SecondLevelAdapter2(context, videoList, isShare);
        secondLevelListView.setAdapter(secondLevelAdapter);
        // The indices are stored before opening and marking because markSecondLevelChecked reads
        // the static fields. Returning true consumes the click.
        secondLevelListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                selectedFirstIndex = groupPosition;
                selectedSecondIndex = childPosition;
                openSecondLevelVideo(groupPosition, childPosition);
                markSecondLevelChecked();
                return true;
            }
        });

        // 初始化三级列表
        threeLevelListView = findViewById(R.id.three_level_exlistview);
        threeLevelListView.setGroupIndicator(null);
        threeLevelAdapter = new VideoExpandableAdapter(context, videoList, isShare);
        threeLevelListView.setAdapter(threeLevelAdapter);
        threeLevelListView.setOnGroupExpandListener(this);
        threeLevelListView.setOnChildClickListener(this);
        // Three-level row taps are handled through the adapter's own callback, which passes all
        // three indices. They follow the same order: store the indices, open the video, then mark
        // the row.
        threeLevelAdapter.setChildClickListener(new VideoExpandableAdapter.ChildClickListener() {
            @Override
            public void onChildSelected(int firstIndex, int secondIndex, int thirdIndex, ThreeLevelViewHolder holder) {
                selectedFirstIndex = firstIndex;
                selectedSecondIndex = secondIndex;
                selectedThirdIndex = thirdIndex;
                openThreeLevelVideo(firstIndex, secondIndex, thirdIndex);
                markThreeLevelChecked();
            }
        });
        threeLevelListView.setGroupIndicator(null);
        threeLevelListView.setDividerHeight(0);
        threeLevelListView.setChildDivider(null);
        // Group 0 is expanded before any data arrives; onGroupExpand then keeps only one group
        // open at a time.
        threeLevelListView.expandGroup(0);
        threeLevelListView.setDrawSelectorOnTop(true);
        threeLevelListView.setEmptyView(findViewById(R.id.novideomodule));
    }

    /* =================== 网络请求 =================== */

    public final void requestKnowPointList() {
        // Asks for the knowledge-point chapter list. 25139 is the action id that onJsonSuccess
        // matches to parse the fst/snd/trd tree.
        HashMap<String, String> params = new HashMap<>();
        params.put("courseid", courseId);
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("uid", App.loadAccount(context).getUid());
        showLoading(true);
        doRequest(App.baseUrl + "/knowPoint/getlist", "【章节课】获取章节考点列表",
                params, 25139, true, false);
    }

    public final void requestVideoList() {
        // Fetches the dynamic-video list for this course, with moduleId sent as the type. The
        // reply's grade picks the parser and the list view. 543306566 is the action id checked in
        // onJsonSuccess.
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.loadAccount(context).getUid());
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("courseid", courseId);
        params.put("type", moduleId);
        params.put("ip", NetworkUtils2.getIpAddress());
        params.put("from", "androidapp");
        showLoading(true);
        doRequest(App.baseUrl + "/video/getvideolist", "【动态视频】获取视频列表",
                params, 543306566, true, false);
    }

    @Override
    public void onJsonSuccess(JSONObject json, int action) {
        super.onJsonSuccess(json, action);
        // Both branches post message 1 even when the expected key is missing. The list is then
        // redrawn from whatever videoList already holds, and polling still starts.
        if (action == 25139) {
            if (json.has("fst")) {
                parseFirstLevelList(json.optJSONArray("fst"));
            }
            messageHandler.sendEmptyMessage(1);
        } else if (action == 543306566) {
            if (json.has("list")) {
                // grade is taken from the reply only when "list" exists. optInt yields 0 for a
                // missing key, and grade 0 matches neither parser nor list view.
                grade = json.optInt("grade");
                memberSystemId = json.optString("memberSysId");
                isShare = json.optString("isshare");
                JSONArray list = json.optJSONArray("list");
                if (grade == 2) {
                    parseGradeTwoList(list);
                } else if (grade == 3) {
                    parseGradeThreeList(list);
                }
            }
            messageHandler.sendEmptyMessage(1);
        }
    }

    /**
     * Handles the message 1 posted after each reply. It makes visible the list that matches grade,
     * refreshes it, and schedules pollRunnable 5000 ms later. Other message codes go to the base
     * class.
     */
    @Override
    public void handleOtherMessage(Message msg) {
        switch (msg.what) {
            case 1:
                if (grade == 2) {
                    secondLevelListView.setVisibility(View.VISIBLE);
                    threeLevelListView.setVisibility(View.GONE);
                    refreshSecondLevel();
                } else if (grade == 3) {
                    secondLevelListView.setVisibility(View.GONE);
                    threeLevelListView.setVisibility(View.VISIBLE);
                    refreshThreeLevel();
                }
                // Each handled reply schedules pollRunnable again; onDestroy removes its pending
                // posts.
                messageHandler.postDelayed(pollRunnable, 5000);
                break;
            default:
                super.handleOtherMessage(msg);
                break;
        }
    }

    /**
     * Marks rows whose video is already downloaded. For each stored download it scans every row at
     * the current grade and sets down on rows with the same vid. It then pushes isShare to the
     * visible adapter, redraws, and reposts itself every 5000 ms. Flags are only ever set to true
     * here. Example: a download with vodid "a" and rows with vid "a" in two chapters marks both
     * rows.
     */
    public Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            if (videoSource == 3) {
                // 百家云
                List<BaijiayunDownloadInfo> infos = DownloadCache.getInstance(context).getDownloadInfos();
                for (int i = 0; i < infos.size(); i++) {
                    if (grade == 2) {
                        for (int j = 0; j < videoList.size(); j++) {
                            // Chapters without a second-level list are skipped, because the
                            // parsers leave onelist unset when that array is empty or missing.
                            if (videoList.get(j).getOnelist() == null) continue;
                            for (int k = 0; k < videoList.get(j).getOnelist().size(); k++) {
                                VideolistTwo bean = videoList.get(j).getOnelist().get(k);
                                if (TextUtils.equals(infos.get(i).getVodid(), bean.getVid())) {
                                    bean.setDown(true);
                                }
                            }
                        }
                    } else if (grade == 3) {
                        for (int j = 0; j < videoList.size(); j++) {
                            if (videoList.get(j).getOnelist() == null) continue;
                            for (int k = 0; k < videoList.get(j).getOnelist().size(); k++) {
                                if (videoList.get(j).getOnelist().get(k).getTwolist() == null) continue;
                                for (int m = 0; m < videoList.get(j).getOnelist().get(k).getTwolist().size(); m++) {
                                    VideolistThree bean = videoList.get(j).getOnelist().get(k).getTwolist().get(m);
                                    if (TextUtils.equals(infos.get(i).getVodid(), bean.getVid())) {
                                        bean.setDown(true);
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                List<DownloadVideoInfo> infos = VideoDownloadManager.getInstance().getDownloadList();
                for (int i = 0; i < infos.size(); i++) {
                    if (grade == 2) {
                        for (int j = 0; j < videoList.size(); j++) {
                            if (videoList.get(j).getOnelist() == null) continue;
                            for (int k = 0; k < videoList.get(j).getOnelist().size(); k++) {
                                VideolistTwo bean = videoList.get(j).getOnelist().get(k);
                                if (TextUtils.equals(infos.get(i).getUrlid(), bean.getVid())) {
                                    bean.setDown(true);
                                }
                            }
                        }
                    } else if (grade == 3) {
                        for (int j = 0; j < videoList.size(); j++) {
                            if (videoList.get(j).getOnelist() == null) continue;
                            for (int k = 0; k < videoList.get(j).getOnelist().size(); k++) {
                                if (videoList.get(j).getOnelist().get(k).getTwolist() == null) continue;
                                for (int m = 0; m < videoList.get(j).getOnelist().get(k).getTwolist().size(); m++) {
                                    VideolistThree bean = videoList.get(j).getOnelist().get(k).getTwolist().get(m);
                                    if (TextUtils.equals(infos.get(i).getUrlid(), bean.getVid())) {
                                        bean.setDown(true);
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Only the adapter for the current grade is refreshed; the other list is hidden.
            if (grade == 2) {
                secondLevelAdapter.setFreeFlag(isShare);
                secondLevelAdapter.notifyDataSetChanged();
            } else if (grade == 3) {
                threeLevelAdapter.setKeyword(isShare);
                threeLevelAdapter.notifyDataSetChanged();
            }
            messageHandler.postDelayed(this, 5000);
        }
    };

    /* =================== 数据解析 =================== */

    public final void parseFirstLevelList(JSONArray array) {
        // Builds the three-level tree from the knowledge-point reply (fst, then snd, then trd). A
        // null or empty array returns before clear(), so the previous rows stay on screen.
        if (array == null || array.length() == 0) {
            return;
        }
        videoList.clear();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            VideolistOne oneBean = new VideolistOne();
            oneBean.setOne(item.optString("name"));
            oneBean.setJindu(item.optString("jindu"));

            JSONArray secondArray = item.optJSONArray("snd");
            ArrayList<VideolistTwo> twoList = new ArrayList<>();
            // An empty or missing snd leaves onelist unset on this chapter. The chapter is still
            // added, and readers skip it through their null checks.
            if (secondArray != null && secondArray.length() != 0) {
                for (int j = 0; j < secondArray.length(); j++) {
                    JSONObject second = secondArray.optJSONObject(j);
                    VideolistTwo twoBean = new VideolistTwo();
                    twoBean.setTwo(second.optString("name"));
                    // Only the first section of the first chapter starts expanded, and only its
                    // first item starts checked, which gives a default highlighted row.
                    if (i == 0 && j == 0) {
                        twoBean.setExpland(true);
                    }

                    JSONArray thirdArray = second.optJSONArray("trd");
                    ArrayList<VideolistThree> threeList = new ArrayList<>();
                    if (thirdArray != null && thirdArray.length() != 0) {
                        for (int k = 0; k < thirdArray.length(); k++) {
                            JSONObject third = thirdArray.optJSONObject(k);
                            VideolistThree threeBean = new VideolistThree();
                            threeBean.setVid(third.optString("id"));
                            threeBean.setTitle(third.optString("name"));
                            // isfree and isbuy drive the access decision in openThreeLevelVideo.
                            // isbuy 1 or isfree 1 plays the video; isfree 2 also needs isShare
                            // "1".
                            threeBean.setIsfree(third.optInt("isfree"));
                            threeBean.setIsbuy(third.optInt("isbuy"));
                            threeBean.setCover(third.optString("cover"));
                            threeBean.setState(third.optInt("state"));
                            if (i == 0 && j == 0 && k == 0) {
                                threeBean.setIscheck(true);
                            }
                            threeList.add(threeBean);
                        }
                        twoBean.setTwolist(threeList);
                    }
                    twoList.add(twoBean);
                }
                oneBean.setOnelist(twoList);
            }
            videoList.add(oneBean);
        }
    }

    /**
     * Parses a grade-2 video reply, where each chapter ("one") holds an "onelist" of videos. Gson
     * maps each video straight onto VideolistTwo, so the JSON keys must match that class's field
     * names. No row is pre-expanded or pre-checked. A null or empty array leaves videoList
     * untouched.
     */
    public final void parseGradeTwoList(JSONArray array) {
        if (array == null || array.length() == 0) {
            return;
        }
        videoList.clear();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            VideolistOne oneBean = new VideolistOne();
            oneBean.setOne(item.optString("one"));
            oneBean.setJindu(item.optString("jindu"));

            JSONArray twoArray = item.optJSONArray("onelist");
            ArrayList<VideolistTwo> twoList = new ArrayList<>();
            if (twoArray != null && twoArray.length() != 0) {
                for (int j = 0; j < twoArray.length(); j++) {
                    JSONObject second = twoArray.optJSONObject(j);
                    VideolistTwo twoBean = new Gson().fromJson(second.toString(), VideolistTwo.class);
                    twoList.add(twoBean);
                }
                oneBean.setOnelist(twoList);
            }
            videoList.add(oneBean);
        }
    }

    /**
     * Parses a grade-3 video reply. Chapters ("one"/"onelist") and sections ("two"/"twolist") are
     * built by hand, and leaf videos are mapped by Gson onto VideolistThree. As in
     * parseFirstLevelList, the first section starts expanded and its first video starts checked.
     * Null or empty input keeps the old rows.
     */
    public final void parseGradeThreeList(JSONArray array) {
        if (array == null || array.length() == 0) {
            return;
        }
        videoList.clear();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            VideolistOne oneBean = new VideolistOne();
            oneBean.setOne(item.optString("one"));
            oneBean.setJindu(item.optString("jindu"));

            JSONArray twoArray = item.optJSONArray("onelist");
            ArrayList<VideolistTwo> twoList = new ArrayList<>();
            if (twoArray != null && twoArray.length() != 0) {
                for (int j = 0; j < twoArray.length(); j++) {
                    JSONObject second = twoArray.optJSONObject(j);
                    VideolistTwo twoBean = new VideolistTwo();
                    twoBean.setTwo(second.optString("two"));
                    if (i == 0 && j == 0) {
                        twoBean.setExpland(true);
                    }

                    JSONArray threeArray = second.optJSONArray("twolist");
                    ArrayList<VideolistThree> threeList = new ArrayList<>();
                    if (threeArray != null && threeArray.length() != 0) {
                        for (int k = 0; k < threeArray.length(); k++) {
                            JSONObject third = threeArray.optJSONObject(k);
                            VideolistThree threeBean = new Gson().fromJson(third.toString(), VideolistThree.class);
                            if (i == 0 && j == 0 && k == 0) {
                                threeBean.setIscheck(true);
                            }
                            threeList.add(threeBean);
                        }
                        twoBean.setTwolist(threeList);
                    }
                    twoList.add(twoBean);
                }
                oneBean.setOnelist(twoList);
            }
            videoList.add(oneBean);
        }
    }

    /* =================== 刷新UI =================== */

    public final void refreshSecondLevel() {
        // expandGroup(0) opens the first chapter so its videos are visible without a tap.
        secondLevelAdapter.setFreeFlag(isShare);
        secondLevelAdapter.notifyDataSetChanged();
        secondLevelListView.expandGroup(0);
    }

    public final void refreshThreeLevel() {
        // The share flag is pushed first so that rows drawn by notifyDataSetChanged use the
        // current value.
        threeLevelAdapter.setKeyword(isShare);
        threeLevelAdapter.notifyDataSetChanged();
    }

    /* =================== 视频打开 =================== */

    public void openSecondLevelVideo(int firstIndex, int secondIndex) {
        // Looks up the clicked grade-2 row. The indices come from the list view, which renders
        // this same videoList.
        VideolistTwo bean = videoList.get(firstIndex).getOnelist().get(secondIndex);
        // Player choice: module "14" uses TvActivity (BJYTvActivity when videoSource is 3), and
        // other modules use ViewVideoAct (BJYViewVideoAct when videoSource is 3).
        Class<?> targetClass = ViewVideoAct.class;
        if (TextUtils.equals("14", moduleId)) {
            // 知识模块
            targetClass = TvActivity.class;
            if (videoSource == 3) {
                targetClass = BJYTvActivity.class;
            }
        } else if (videoSource == 3) {
            targetClass = BJYViewVideoAct.class;
        }

        // Access order: a bought video (isbuy 1) or a free one (isfree 1) opens the player. isfree
        // 2 opens it only when isShare is "1" and otherwise shows the share dialog. Any other
        // isfree opens SelectServicesActivity. Each launch needs more than 2000 ms since the last
        // accepted one: with lastClickTime 10000, a tap at 11500 is ignored and a tap at 12100
        // opens.
        if (bean.getIsbuy() == 1) {
            long currentTime = System.currentTimeMillis();
            if (currentTime - lastClickTime > 2000) {
                lastClickTime = currentTime;
                // kpid carries the row's vid. title holds the module title, while the row's own
                // title goes in videohistoryTitle.
                Intent intent = new Intent(context, targetClass);
                intent.putExtra("title", moduleTitle);
                intent.putExtra("memberSystemid", memberSystemId);
                intent.putExtra("module", moduleId);
                intent.putExtra("isHomeVideo", true);
                intent.putExtra("videohistoryTitle", bean.getTitle());
                intent.putExtra("kpid", bean.getVid());
                intent.putExtra("courseId", courseId);
                startActivity(intent);
            }
        } else {
            if (bean.getIsfree() == 1) {
                long currentTime = System.currentTimeMillis();
                if (currentTime - lastClickTime > 2000) {
                    lastClickTime = currentTime;
                    Intent intent = new Intent(context, targetClass);
                    intent.putExtra("title", moduleTitle);
                    intent.putExtra("memberSystemid", memberSystemId);
                    intent.putExtra("module", moduleId);
                    intent.putExtra("isHomeVideo", true);
                    intent.putExtra("videohistoryTitle", bean.getTitle());
                    intent.putExtra("kpid", bean.getVid());
                    intent.putExtra("courseId", courseId);
                    startActivity(intent);
                }
            } else if (bean.getIsfree() == 2) {
                if (TextUtils.equals("1", isShare)) {
                    long currentTime = System.currentTimeMillis();
                    if (currentTime - lastClickTime > 2000) {
                        lastClickTime = currentTime;
                        Intent intent = new Intent(context, targetClass);
                        intent.putExtra("title", moduleTitle);
                        intent.putExtra("memberSystemid", memberSystemId);
                        intent.putExtra("module", moduleId);
                        intent.putExtra("isHomeVideo", true);
                        intent.putExtra("videohistoryTitle", bean.getTitle());
                        intent.putExtra("kpid", bean.getVid());
                        intent.putExtra("courseId", courseId);
                        startActivity(intent);
                    }
                } else {
                    // The share dialog does not update lastClickTime, so the 2000 ms guard does
                    // not apply to it.
                    showSharePopup();
                }
            } else {
                long currentTime = System.currentTimeMillis();
                if (currentTime - lastClickTime > 2000) {
                    lastClickTime = currentTime;
                    // Rows that are neither bought nor free lead to SelectServicesActivity with
                    // the course, module and member-system ids instead of a player.
                    Intent intent = new Intent(this, SelectServicesActivity.class);
                    intent.putExtra("memberSystemid", memberSystemId);
                    intent.putExtra("IsIL_Transfer", true);
                    intent.putExtra("courseId", courseId);
                    intent.putExtra("module", moduleId);
                    startActivity(intent);
                }
            }
        }
    }

    /**
     * Three-level counterpart of openSecondLevelVideo. It picks the VideolistThree leaf at the
     * three indices and applies the same player choice, access rules and 2000 ms guard. The
     * indices come from the adapter callback set in initViews.
     */
    public void openThreeLevelVideo(int firstIndex, int secondIndex, int thirdIndex) {
        VideolistThree bean = videoList.get(firstIndex).getOnelist().get(secondIndex).getTwolist().get(thirdIndex);
        Class<?> targetClass = ViewVideoAct.class;
        if (TextUtils.equals("14", moduleId)) {
            // 知识模块
            targetClass = TvActivity.class;
            if (videoSource == 3) {
                targetClass = BJYTvActivity.class;
            }
        } else if (videoSource == 3) {
            targetClass = BJYViewVideoAct.class;
        }

        if (bean.getIsbuy() == 1) {
            long currentTime = System.currentTimeMillis();
            if (currentTime - lastClickTime > 2000) {
                lastClickTime = currentTime;
                Intent intent = new Intent(context, targetClass);
                intent.putExtra("title", moduleTitle);
                intent.putExtra("memberSystemid", memberSystemId);
                intent.putExtra("module", moduleId);
                intent.putExtra("videohistoryTitle", bean.getTitle());
                intent.putExtra("isHomeVideo", true);
                intent.putExtra("kpid", bean.getVid());
                intent.putExtra("courseId", courseId);
                startActivity(intent);
            }
        } else {
            if (bean.getIsfree() == 1) {
                long currentTime = System.currentTimeMillis();
                if (currentTime - lastClickTime > 2000) {
                    lastClickTime = currentTime;
                    Intent intent = new Intent(context, targetClass);
                    intent.putExtra("title", moduleTitle);
                    intent.putExtra("memberSystemid", memberSystemId);
                    intent.putExtra("module", moduleId);
                    intent.putExtra("videohistoryTitle", bean.getTitle());
                    intent.putExtra("isHomeVideo", true);
                    intent.putExtra("kpid", bean.getVid());
                    intent.putExtra("courseId", courseId);
                    startActivity(intent);
                }
            } else if (bean.getIsfree() == 2) {
                if (TextUtils.equals("1", isShare)) {
                    long currentTime = System.currentTimeMillis();
                    if (currentTime - lastClickTime > 2000) {
                        lastClickTime = currentTime;
                        Intent intent = new Intent(context, targetClass);
                        intent.putExtra("title", moduleTitle);
                        intent.putExtra("memberSystemid", memberSystemId);
                        intent.putExtra("module", moduleId);
                        intent.putExtra("videohistoryTitle", bean.getTitle());
                        intent.putExtra("isHomeVideo", true);
                        intent.putExtra("kpid", bean.getVid());
                        intent.putExtra("courseId", courseId);
                        startActivity(intent);
                    }
                } else {
                    showSharePopup();
                }
            } else {
                long currentTime = System.currentTimeMillis();
                if (currentTime - lastClickTime > 2000) {
                    lastClickTime = currentTime;
                    Intent intent = new Intent(this, SelectServicesActivity.class);
                    intent.putExtra("memberSystemid", memberSystemId);
                    intent.putExtra("IsIL_Transfer", true);
                    intent.putExtra("courseId", courseId);
                    intent.putExtra("module", moduleId);
                    startActivity(intent);
                }
            }
        }
    }

    /* =================== 选中标记 =================== */

    public final void markSecondLevelChecked() {
        // Clears every second-level check and then checks only the selected row, so exactly one
        // row stays highlighted. It also expands the selected row's chapter.
        if (videoList == null) return;
        for (int i = 0; i < videoList.size(); i++) {
            if (videoList.get(i).getOnelist() == null) continue;
            for (int j = 0; j < videoList.get(i).getOnelist().size(); j++) {
                videoList.get(i).getOnelist().get(j).setIscheck(false);
            }
        }
        lastFirstIndex = selectedFirstIndex;
        lastSecondIndex = selectedSecondIndex;
        // Relies on selectedFirstIndex and selectedSecondIndex, which the click listener sets just
        // before this call.
        videoList.get(selectedFirstIndex).getOnelist().get(selectedSecondIndex).setIscheck(true);
        secondLevelListView.expandGroup(selectedFirstIndex);
        secondLevelAdapter.setFreeFlag(isShare);
        secondLevelAdapter.notifyDataSetChanged();
    }

    public final void markThreeLevelChecked() {
        // Applies the same single-selection rule across all third-level leaves, skipping sections
        // that have no twolist.
        if (videoList == null) return;
        for (int i = 0; i < videoList.size(); i++) {
            if (videoList.get(i).getOnelist() == null) continue;
            for (int j = 0; j < videoList.get(i).getOnelist().size(); j++) {
                if (videoList.get(i).getOnelist().get(j).getTwolist() == null) continue;
                for (int k = 0; k < videoList.get(i).getOnelist().get(j).getTwolist().size(); k++) {
                    videoList.get(i).getOnelist().get(j).getTwolist().get(k).setIscheck(false);
                }
            }
        }
        lastFirstIndex = selectedFirstIndex;
        lastSecondIndex = selectedSecondIndex;
        lastThirdIndex = selectedThirdIndex;
        videoList.get(selectedFirstIndex).getOnelist().get(selectedSecondIndex).getTwolist().get(selectedThirdIndex).setIscheck(true);
        threeLevelAdapter.setKeyword(isShare);
        threeLevelAdapter.notifyDataSetChanged();
    }

    /* =================== 分享解锁 =================== */

    public final void showSharePopup() {
        // Builds a full-screen dialog from com_brush_problem_popw that back presses and outside
        // taps cannot cancel; only the close button or the share button dismisses it.
        Dialog dialog = new Dialog(context, R.style.dialog_style);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        View window = LayoutInflater.from(context).inflate(R.layout.com_brush_problem_popw, null);
        final Window window_popup = dialog.getWindow();
        window_popup.setGravity(Gravity.CENTER);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        window_popup.getDecorView().setBackgroundColor(Color.TRANSPARENT);
        window_popup.getDecorView().setPadding(0, 0, 0, 0);
        window_popup.getAttributes();
        // The window is sized from the default display so that the transparent dialog covers the
        // whole screen.
        Display d = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = window_popup.getAttributes();
        // 屏幕的高;
        lp.height = d.getHeight();
        // 屏幕宽度
        lp.width = d.getWidth();
        window_popup.setAttributes(lp);
        View sharefriend = window.findViewById(R.id.popw_btn);
        sharefriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves the share_wx image to SignShare.png and sends it to the WeChat timeline
                // (sendType 1) as an image, because title and content are empty. The post runs 100
                // ms later, after the dialog has been dismissed.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Bitmap bmp = BitmapFactory.decodeResource(VideoModuleListActivity.this.getResources(), R.mipmap.share_wx,
                                null);
                        String filepath = ShareHelper.saveBitmapToFile(bmp, "/SignShare.png");
                        shareToWeChat(1, filepath, "", "", 0);
                    }
                }, 100);
                dialog.dismiss();
                // The unlock request is sent 5000 ms after the tap whatever the share outcome. A
                // successful reply refreshes the list so the new isshare value takes effect.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        requestShareUnlock();
                    }
                }, 5000);
            }
        });

        View close = window.findViewById(R.id.close_iv);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(window);
        dialog.show();
    }

    /**
     * Posts the share-unlock request for this course and module. errcode 0 shows the success
     * message and reruns the list request through onRefresh; any other errcode shows a failure
     * message. A reply that is not JSON shows the network error toast, and a Volley error only
     * dismisses the loading dialog.
     */
    public void requestShareUnlock() {
        HashMap<String, String> params = new HashMap<>();
        params.put("courseid", courseId);
        params.put("uid", App.loadAccount(context).getUid());
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("module", moduleId);
        showLoading(true);
        VolleyHttpUtil.sendPostRequest(context, className, App.baseUrl + "/knowPoint/sharingUnlock", "【章节课】分享解锁免费视频", params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        dismissDialogs();
                        try {
                            JSONObject object = new JSONObject(response);
                            if (object.optInt("errcode") == 0) {
                                showErrorMessage("恭喜你，解锁成功");
                                onRefresh();
                            } else {
                                showErrorMessage("解锁失败");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            dismissDialogs();
                            showToast(R.string.network_error);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dismissDialogs();
                    }
                });
    }

    /**
     * Sends an image or a web page to WeChat. When title and content are both empty, the file at
     * uri is sent as an image. Otherwise uri is a web page URL, with the app logo (thumb 0) or the
     * given drawable as thumbnail. sendType 0 targets a chat session and any other value the
     * timeline. It returns early with a toast when WeChat is not installed.
     */
    public void shareToWeChat(int sendType, String uri, String title, String content, int thumb) {
        final boolean b = isWeChatInstalled();
        if (!b) {
            CustomToast.makeToast(context, "安装微信可分享", Toast.LENGTH_LONG).show();
            return;
        }
        WXMediaMessage msg;
        if (TextUtils.isEmpty(title) && TextUtils.isEmpty(content)) {// 分享图片
            msg = new WXMediaMessage();
            attachThumbImage(msg, uri);
        } else {
            WXWebpageObject webPage = new WXWebpageObject();
            webPage.webpageUrl = uri;
            msg = new WXMediaMessage(webPage);
            if (thumb == 0) {
                Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.applog);
                msg.setThumbImage(bmp);
                bmp.recycle();
            } else {
                Bitmap bmp = BitmapFactory.decodeResource(VideoModuleListActivity.this.getResources(), thumb);
                msg.setThumbImage(bmp);
                bmp.recycle();
            }
        }
        msg.title = title;
        msg.description = content;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Uses the current time as the transaction id, so each request carries a distinct value.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = sendType == 0 ? SendMessageToWX.Req.WXSceneSession
                : SendMessageToWX.Req.WXSceneTimeline;
        wxApi.sendReq(req);
    }

    /**
     * Creates and registers a new IWXAPI with the app id from resources on every call, then asks
     * it whether WeChat is installed.
     */
    public final boolean isWeChatInstalled() {
        IWXAPI mWxApi = WXAPIFactory.createWXAPI(this, null);
        mWxApi.registerApp(getString(R.string.wx_app_id));
        return mWxApi.isWXAppInstalled();
    }

    /**
     * Loads the image file at uri into the message as a WXImageObject plus a 150x150 scaled
     * thumbnail. If the file cannot be read or decoded, msg is left with no media object and no
     * thumbnail.
     */
    public final void attachThumbImage(WXMediaMessage msg, String uri) {
        Bitmap bmp = null;
        try (FileInputStream in = new FileInputStream(uri)) {
            bmp = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (bmp == null) {
            return;
        }
        WXImageObject imgObj = new WXImageObject(bmp);
        msg.mediaObject = imgObj;
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 150, 150, true);
        msg.setThumbImage(thumbBmp);
        bmp.recycle();
    }

    /* =================== 生命周期 =================== */

    @Override
    public void onResume() {
        super.onResume();
        // Re-requests the list when SettingsManager reports that a refresh is due.
        if (SettingsManager.getInstance().shouldRefresh(context)) {
            onRefresh();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes pending posts of pollRunnable so the poll no longer touches this destroyed
        // activity's views and adapters.
        if (pollRunnable != null) {
            messageHandler.removeCallbacks(pollRunnable);
        }
    }

    /**
     * Makes the same request choice as onCreate; it runs on resume when a refresh is due and after
     * a successful unlock.
     */
    public final void onRefresh() {
        if (TextUtils.equals("14", moduleId)) {
            requestKnowPointList();
        } else {
            requestVideoList();
        }
    }

    /**
     * Returning false leaves three-level child clicks to the list's default handling; selection
     * goes through the adapter callback set in initViews.
     */
    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        return false;
    }

    /**
     * Keeps one three-level group open at a time: expanding group 2 of four collapses groups 0, 1
     * and 3.
     */
    @Override
    public void onGroupExpand(int groupPosition) {
        for (int i = 0; i < videoList.size(); i++) {
            if (i != groupPosition) {
                threeLevelListView.collapseGroup(i);
            }
        }
    }
}
