/*
 * Plays a course's on-demand videos and shows their catalog as either a two-level or a three-level
 * expandable list; the grade field of the list response decides which. onCreate requests the
 * catalog, and its callback posts RefreshListGroup to uiHandler. The refresh methods then pick a
 * starting item (from a history title, the static selection or the first item) and call
 * loadVideoCode, whose success posts WhatSelectedParttern to set up the player and mark the item,
 * and WhatEvaluation to fetch the evaluation state. The static selected* indices hold what was
 * chosen and the playing* indices what is playing; the mark methods copy the first into the
 * second, and the play-next methods advance from the second. Progress goes into a per-video
 * history entry saved on pause, completion and destroy, while two timer tasks report the watched
 * video and its position.
 */
package cn.talnono.baijiayun.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import adapter.FirstLevelAdapter;
import adapter.Level3Adapter;

import app.util.Logger;
import app.util.NetworkUtils2;
import app.util.OnlineStatusTask;
import app.util.PlayPositionReporter;
import app.util.ReminderTask;
import app.util.StudyLogger;

import com.prisavan.App;
import cn.talnono.R;
import cn.talnono.ask.VideoEvaluationAct;
import com.prisavan.baijiayun.view.BJYVideoMediaController;
import com.prisavan.bean.Course;
import cn.talnono.domain.TvList;
import com.prisavan.bean.TvOnelist;
import com.prisavan.bean.TvTwolist;
import cn.talnono.domain.VideoHistory;
import cn.talnono.main.BaseActivity;
import cn.talnono.main.HomeFragment;
import cn.talnono.main.MainAct;
import cn.talnono.offline.OfflineCachingViewVideoActNew;
import cn.talnono.pc.DefaultCommodityFetcher;
import cn.talnono.view.BaseDialog;
import app.ui.CustomToast;
import cn.talnono.view.ShareDialog;

import com.alibaba.cloudapi.sdk.enums.HttpMethod;
import com.alibaba.cloudapi.sdk.enums.ParamPosition;
import com.alibaba.cloudapi.sdk.model.ApiCallback;
import com.alibaba.cloudapi.sdk.model.ApiRequest;
import com.alibaba.cloudapi.sdk.model.ApiResponse;
import com.baijiayun.constant.VideoDefinition;
import com.baijiayun.download.constant.DownloadType;
import com.baijiayun.videoplayer.IBJYVideoPlayer;
import com.baijiayun.videoplayer.VideoPlayerFactory;
import com.baijiayun.videoplayer.listeners.OnPlayerStatusChangeListener;
import com.baijiayun.videoplayer.listeners.OnPlayingTimeChangeListener;
import com.baijiayun.videoplayer.player.PlayerStatus;
import com.baijiayun.videoplayer.render.AspectRatio;
import com.baijiayun.videoplayer.widget.BJYPlayerView;
import com.google.gson.Gson;

import download.CacheLauncher;

import java.util.ArrayList;
import java.util.Date;
import java.util.TimerTask;

import app.net.CloudApiClient;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the listener for its own toolbar clicks, the level-3 list's group expansion and child
 * clicks, and the media controller's network, download, scale and share callbacks, so all of these
 * paths end in this activity's shared fields.
 */
public class BjyViewVideoActNew extends BaseActivity implements View.OnClickListener,
        ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupExpandListener,
        BJYVideoMediaController.OnNetworkChangeListener, BJYVideoMediaController.OnDownloadListener,
        BJYVideoMediaController.OnScaleChangeListener, BJYVideoMediaController.ShareInfoProvider, ShareDialog.ShareContentProvider {

    /**
     * Message codes handled by uiHandler; each one moves a step of the load sequence onto the
     * handler.
     */
    private static final int WhatEvaluation = 3;
    private static final int RefreshListGroup = 10;
    private static final int WhatSelectedParttern = 11;
    private static final int WhatBuy = 12;

    /**
     * Together with canLeaveEvaluate this gates onBackPressed: while either flag is false, a back
     * press opens the evaluation dialog instead of leaving.
     */
    private boolean leaveConfirmed = true;
    /**
     * Cleared by checkIsEvaluation when the server reports errcode 0, which makes the next back
     * press show the evaluation dialog.
     */
    private boolean canLeaveEvaluate = true;
    private String vodVid;// 评价用
    /**
     * Stays 2 until the list response arrives; after that it holds whatever grade the server sent,
     * and values other than 2 or 3 make the refresh, mark and play-next branches do nothing.
     */
    private int gradeLevel = 2;//2为两级列表，3为三级列表
    /**
     * Shared by both adapters, so clearing and refilling it in the parse methods changes what both
     * lists show once they are notified.
     */
    private ArrayList<TvList> catalogList = new ArrayList<>();
    private boolean pendingDownload;
    private TvOnelist currentItem;//当前播放，二级
    public TvTwolist currentGrandChild;//当前展示的三级列表
    /**
     * The selected* fields are static, so they outlive this activity and let a later visit restore
     * the previous choice; they may point at a child that has not finished loading yet.
     */
    public static int selectedGroup;//用户选择的分组id
    public static int selectedChild;//用户选择的子分组id
    public static int selectedGrandChild;//返回或恢复显示时从此处拿取已选项，三级
    /**
     * The playing* fields are copied from the selected* fields only after a video code loads
     * successfully, and the play-next methods advance from them.
     */
    public static int playingGroup;//当前正播放的分组id
    public static int playingChild;//当前正播放的二级标题id
    public static int playingGrandChild;//三级当前播放的子集

    private BJYPlayerView playerView;
    private IBJYVideoPlayer player;

    private BJYVideoMediaController mediaController;
    private View videoLayout;
    private View statusBackground;
    public TextView titleTextView;
    private View titleBar;
    private View bottomLayout;
    private OnlineStatusTask screenStatusTracker;
    private ReminderTask networkStatusTracker;
    private ExpandableListView level2List;
    private ExpandableListView level3List;
    private FirstLevelAdapter level2Adapter;
    private Level3Adapter level3Adapter;
    private String courseTitle;
    private String learnType;
    private String power;
    private Course course;
    //播放参数
    private String vodId;
    /**
     * vodId and playToken come from the getvideocode response and are passed together to
     * setupOnlineVideo and to the download launcher.
     */
    private String playToken;
    public String sharePrefix;
    private String shareUrl;
    private String shareText;
    private boolean fromHistory;
    private String historyTitle;
    private String currentVid;
    private String currentTitle;
    private SharedPreferences historyPrefs;
    private VideoHistory history;
    private StudyLogger playRecordManager;
    private String watchVid;
    private String playingTitle;
    /**
     * Sentinel -1 means no position has been seen yet; watchTimeTask overwrites it with whole
     * seconds.
     */
    private long watchMinutes = -1;
    private PlayPositionReporter studyRecorder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // isRefreshing starts true so that the first video prepared after opening is paused with
        // its cover shown rather than autoplayed; a level-2 child click clears it.
        App.registerActivity(this);
        MainAct.isRefreshing = true;
        setContentView(R.layout.act_bjy_video_new);

        // The order matters: the intent extras must be read before initLevel2Views sets the title
        // and creates the trackers from learnType, and the player must exist before
        // requestVideoList's callback leads to setupOnlineVideo.
        initHistoryPrefs(appContext);
        readIntentExtras(getIntent());
        initLevel2Views();
        initPlayerViews();
        requestVideoList();

        playRecordManager = new StudyLogger(appContext);
        // Both timers start right away; their tasks return early until loadVideoCode has set
        // watchVid.
        playRecordManager.startTimer(studyRecordTask);

        studyRecorder = new PlayPositionReporter(appContext);
        studyRecorder.setCourse(App.getInstance().course);
        studyRecorder.startTimer(watchTimeTask);
    }

    private void initHistoryPrefs(Context context) {
        try {
            // Any failure leaves historyPrefs null, and then saveHistoryEntry skips the stored
            // lookup and saveWatchProgress returns without writing.
            historyPrefs = VideoHistory.getSharedPreferences(context, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void readIntentExtras(Intent intent) {
        fromHistory = intent.getBooleanExtra("fromvideoHistory", false);
        // historyTitle is kept only when the activity was opened from history; the refresh methods
        // use it to reselect the entry whose title matches.
        if (fromHistory)
            historyTitle = intent.getStringExtra("videohistoryTitle");

        courseTitle = intent.getStringExtra("title");//直播，精讲，网课等
        learnType = intent.getStringExtra("LearnType");
        power = intent.getStringExtra("power");
        course = App.getInstance().course;
    }

    private void initLevel2Views() {
        statusBackground = findViewById(R.id.statu_background);
        findViewById(R.id.act_tv_back).setOnClickListener(this);
        titleBar = findViewById(R.id.title_bar);
        titleTextView = (TextView) findViewById(R.id.title_bar_name);
        titleTextView.setText(courseTitle);
        bottomLayout = findViewById(R.id.act_video_bottom_layout);
        findViewById(R.id.tv_more).setOnClickListener(this);

        screenStatusTracker = new OnlineStatusTask(BjyViewVideoActNew.this, learnType);
        networkStatusTracker = new ReminderTask(BjyViewVideoActNew.this, learnType);

        //两级适配器
        level2List = (ExpandableListView) findViewById(R.id.second_level_exlistview);
        level2List.setGroupIndicator(null);
        level2List.setEmptyView(findViewById(R.id.relayout_live));
        level2Adapter = new FirstLevelAdapter(appContext, catalogList);
        level2List.setAdapter(level2Adapter);
        // A level-2 click records the choice in the selected* fields and starts loading; the
        // playing* fields and the check marks change only if the code request succeeds.
        level2List.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                MainAct.isRefreshing = false;
                currentItem = catalogList.get(groupPosition).getOnelist().get(childPosition);
                selectedGroup = groupPosition;
                selectedChild = childPosition;
                // The prefix is the group name plus "|", later joined with the title by
                // getShareTitle.
                loadVideoCode(currentItem.getVid(), catalogList.get(groupPosition).getOne() + "|");
                return true;
            }
        });
        level3List = (ExpandableListView) findViewById(R.id.three_level_exlistview);
        level3List.setGroupIndicator(null);
        level3List.setEmptyView(findViewById(R.id.relayout_live));
        // Both lists are created up front with the same data; the RefreshListGroup handler shows
        // one and hides the other once the grade is known.
        level3Adapter = new Level3Adapter(appContext, catalogList, this);
        level3List.setAdapter(level3Adapter);
        // onGroupExpand collapses every other group, so only one level-3 group stays open at a
        // time.
        level3List.setOnGroupExpandListener(this);

        level3List.setOnChildClickListener(this);
        level3List.setGroupIndicator(null);
        level3List.setDividerHeight(0);
        level3List.setChildDivider(null);
        level3List.expandGroup(0);
        level3List.setDrawSelectorOnTop(true);
    }

    private void initPlayerViews() {
        videoLayout = findViewById(R.id.act_video_layout);
        playerView = (BJYPlayerView) findViewById(R.id.activity_new_video_fl);
        mediaController = (BJYVideoMediaController) findViewById(R.id.fragment_video_alivc_controller);

        playerView.setAspectRatio(AspectRatio.AspectRatio_MATCH_PARENT);
        playerView.setBackgroundResource(R.drawable.explain_vedio);
        // The player keeps a breakpoint position per video, prefers SD definition, does not loop
        // and follows this activity's lifecycle.
        player = new VideoPlayerFactory.Builder()
                .setSupportLooping(false)
                .setSupportBackgroundAudio(false)
                .setSupportBreakPointPlay(true, appContext)
                .setPreferredDefinitions(new ArrayList<VideoDefinition>() {{
                    add(VideoDefinition.SD);
                }})
                .setLifecycle(getLifecycle())
                .build();

        player.bindPlayerView(playerView);
        playerView.setRenderType(0);

        mediaController.setOnScaleChangeListener(this);
        mediaController.setShareListener(this);
        mediaController.setNetWorkChangeListener(this);
        mediaController.setOnDownloadListener(this);

        mediaController.setParentLayout(videoLayout);
        // The controller receives the player before the listeners are bound, because the listeners
        // write into the controller's fields and widgets.
        mediaController.setPlayer(player);
        bindPlayerListeners();
        player.supportLooping(false);
    }

    //播放器监听
    private void bindPlayerListeners() {
        player.addOnPlayingTimeChangeListener(new OnPlayingTimeChangeListener() {
            @Override
            public void onPlayingTimeChange(int currentTime, int totalTime) {
                // The player reports seconds; the controller keeps milliseconds in seekPosition
                // and duration, while the seek bar and labels stay in seconds. For example, 125 s
                // of a 3600 s video sets seekPosition 125000 and a bar of max 3600 at 125.
                mediaController.seekPosition = currentTime * 1000;
                mediaController.duration = totalTime * 1000;
                mediaController.progressSeekBar.setMax(totalTime);
                mediaController.progressSeekBar.setProgress(currentTime);
                mediaController.currentTimeText.setText(formatTime(currentTime));
                mediaController.totalTimeText.setText(formatTime(totalTime));
            }
        });

        player.addOnPlayerStatusChangeListener(new OnPlayerStatusChangeListener() {
            @Override
            public void onStatusChange(PlayerStatus status) {
                switch (status) {
                    case STATE_PAUSED:
                        mediaController.playButton.setImageResource(R.drawable.zhanshi_icon_play);
                        // Pausing persists the progress, so leaving the screen or pausing by hand
                        // both write the current position into history.
                        saveWatchProgress();
                        break;
                    case STATE_STARTED:
                        mediaController.playButton.setImageResource(R.drawable.zhanshi_icon_pause);
                        break;
                    case STATE_PREPARED:
                        // While isRefreshing is still true, the prepared video is paused at once
                        // and the play-first button and cover are shown, so the user must start
                        // it.
                        if (MainAct.isRefreshing) {
                            player.pause();
                            mediaController.playState = 1;
                            mediaController.playFirstButton.setVisibility(View.VISIBLE);
                            mediaController.showCoverImage();
                        } else {
                            mediaController.playFirstButton.setVisibility(View.GONE);
                            mediaController.replayCoverImage.setVisibility(View.GONE);
                        }
                        break;
                    case STATE_PLAYBACK_COMPLETED:
                        // On completion, progress is saved first; then the next item plays,
                        // following the list shape.
                        saveWatchProgress();
                        if (gradeLevel == 2)
                            playNextLevel2();
                        else if (gradeLevel == 3)
                            playNextLevel3();
                        break;
                }
            }
        });
    }

    private void buildShareUrl() {
        // Each missing input (course id, learnType, currentVid or the current exam) shows the same
        // message and returns, leaving shareUrl and shareText as they were after the last
        // successful build, or null.
        if (course == null || course.getCourseId() == 0) {
            showMessage("内部格式错误");
            return;
        }
        if (TextUtils.isEmpty(learnType)) {
            showMessage("内部格式错误");
            return;
        }
        if (TextUtils.isEmpty(currentVid)) {
            showMessage("内部格式错误");
            return;
        }

        if (MainAct.currentExam == null) {
            showMessage("内部格式错误");
            return;
        }
        String title = MainAct.currentExam.getTitle();
        // playingTitle, set once a code request succeeds, wins over currentTitle, so a share names
        // what is actually playing.
        if (playingTitle != null) {
            currentTitle = playingTitle;
        }
        // Only the title is URL-encoded with Uri.encode; the other query values are added as they
        // are.
        shareUrl = "http://www.study-portal.example/h5_zb/kdjj.html?cid=" + course.getCourseId() + "&type=" + learnType
                + "&kpid=" + currentVid + "&title=" + Uri.encode(currentTitle);

        shareText = "";

        // Four learnType codes get a fixed bracketed label; any other code uses courseTitle in
        // brackets, followed by the exam title and the video title.
        if (learnType.equals("14")) {
            shareText = "[国家教材精讲]" + title + "-" + currentTitle;
        } else if (learnType.equals("18"))
            shareText = "[考前串讲]" + title + "-" + currentTitle;
        else if (learnType.equals("23"))
            shareText = "[习题精讲]" + title + "-" + currentTitle;
        else if (learnType.equals("36"))
            shareText = "[入门导学]" + title + "-" + currentTitle;
        else
            shareText = "[" + courseTitle + "]" + title + "-" + currentTitle;

        Logger.error("shareUrl", shareUrl);
    }

    private void requestVideoList() {
        // Without a course nothing is requested, so the list stays empty and no video is loaded.
        if (App.getInstance().course == null)
            return;

        ApiRequest  request=new ApiRequest(HttpMethod.POST_FORM, "/video/getvideolist_v3");
        request.addParam("sessionid", App.loadAccount(appContext).getSessionid(), ParamPosition.BODY, false);
        request.addParam("uid", App.loadAccount(appContext).getUid(), ParamPosition.BODY, false);
        request.addParam("courseid", String.valueOf(App.getInstance().course.getCourseId()), ParamPosition.BODY, false);
        request.addParam("type", learnType, ParamPosition.BODY, false);
        request.addParam("videosource", "aly", ParamPosition.BODY, false);
        request.addParam("ip", NetworkUtils2.getIpAddress(), ParamPosition.BODY, false);
        request.addParam("from", "androidapp", ParamPosition.BODY, false);
        CloudApiClient.getInstance().sendRequest(request, new ApiCallback() {
            @Override
            public void onFailure(ApiRequest request, Exception e) {
                dismissLoading();
                e.printStackTrace();
            }

            @Override
            public void onResponse(ApiRequest request, ApiResponse response) {
                dismissLoading();
                try {
                    String json = CloudApiClient.readResponse(response, request);
                    JSONObject object = new JSONObject(json);

                    // A nonzero errcode returns from the whole callback, so RefreshListGroup is
                    // never posted and nothing loads; a parse exception, by contrast, still falls
                    // through to the refresh.
                    if (object.optInt("errcode") != 0)
                        return;

                    // optInt yields 0 for a missing grade, and then neither parser runs and the
                    // handler shows neither list.
                    gradeLevel = object.optInt("grade");
                    if (object.has("list")) {
                        JSONArray array = object.optJSONArray("list");
                        if (gradeLevel == 2)
                            parseLevel2(array);
                        else if (gradeLevel == 3)
                            parseLevel3(array);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The list refresh and the first video load happen on uiHandler, not inside this
                // callback.
                uiHandler.sendEmptyMessage(RefreshListGroup);
            }
        });
    }

    private void parseLevel2(JSONArray array) {
        // An empty or missing array returns before the clear, so any earlier catalog stays in
        // place.
        if (array == null || array.length() == 0)
            return;

        catalogList.clear();
        for (int groupIndex = 0; groupIndex < array.length(); groupIndex++) {
            JSONObject groupJson = array.optJSONObject(groupIndex);
            TvList group = new TvList();
            group.setOne(groupJson.optString("one"));

            JSONArray children = groupJson.optJSONArray("onelist");
            ArrayList<TvOnelist> list2 = new ArrayList<>();
            // A group without children never gets setOnelist called; later loops therefore
            // null-check getOnelist before using it.
            if (children != null && children.length() != 0) {
                for (int childIndex = 0; childIndex < children.length(); childIndex++) {
                    JSONObject childJson = children.optJSONObject(childIndex);
                    Gson gson = new Gson();
                    // Each level-2 item is mapped straight from its JSON by Gson, so the TvOnelist
                    // field names must match the response keys.
                    list2.add(gson.fromJson(childJson.toString(), TvOnelist.class));
                }
                group.setOnelist(list2);
            }
            catalogList.add(group);
        }
    }

    private void parseLevel3(JSONArray array) {
        if (array == null || array.length() == 0)
            return;

        catalogList.clear();
        for (int i = 0; i < array.length(); i++) {
            JSONObject groupJson = array.optJSONObject(i);
            TvList group = new TvList();
            group.setOne(groupJson.optString("one"));

            JSONArray children = groupJson.optJSONArray("onelist");
            ArrayList<TvOnelist> childList = new ArrayList<>();
            if (children != null && children.length() != 0) {
                for (int j = 0; j < children.length(); j++) {
                    JSONObject childJson = children.optJSONObject(j);
                    TvOnelist child = new TvOnelist();
                    //level2
                    child.setTwo(childJson.optString("two"));
                    // Only the first level-2 node of the first group starts expanded, and only the
                    // first leaf beneath it starts checked.
                    if (i == 0 && j == 0)
                        child.setExpland(true);
                    //level3
                    JSONArray children3 = childJson.optJSONArray("twolist");
                    ArrayList<TvTwolist> childList3 = new ArrayList<>();
                    if (children3 != null && children3.length() != 0) {
                        for (int k = 0; k < children3.length(); k++) {
                            JSONObject childJson3 = children3.optJSONObject(k);
                            Gson gson = new Gson();
                            // Level-3 leaves are Gson-mapped, whereas the level-2 node here is
                            // built by hand and keeps only its "two" name and its leaf list.
                            TvTwolist child3 = gson.fromJson(childJson3.toString(), TvTwolist.class);
                            if (i == 0 && j == 0 && k == 0)
                                child3.setIscheck(true);
                            childList3.add(child3);
                        }

                        child.setTwolist(childList3);
                    }
                    childList.add(child);
                }
                group.setOnelist(childList);
            }
            catalogList.add(group);
        }
    }

    private String formatTime(int totalSeconds) {
        // Splits seconds into zero-padded hours, minutes and seconds; 3725 gives 1, 2 and 5, so
        // the result is "01:02:05".
        int hour = totalSeconds / 3600;
        int minute = (totalSeconds % 3600) / 60;
        int second = totalSeconds % 60;
        return String.format("%02d", hour) + ":" + String.format("%02d", minute) + ":" + String.format("%02d", second);
    }

    public void loadVideoCode(final String vid, final String prefix) {
        // The loading indicator shows before the course check; both network callbacks dismiss it.
        showLoading(false);

        if (App.getInstance().course == null) {
            return;
        }

        // currentVid and watchVid change before the response, so the study timer starts reporting
        // this vid even if the request later fails.
        currentVid = vid;
        watchVid = vid;
        ApiRequest request = new ApiRequest(HttpMethod.POST_FORM, "/video/getvideocode");
        request.addParam("sessionid", App.loadAccount(appContext).getSessionid(), ParamPosition.BODY, false);
        request.addParam("uid", App.loadAccount(appContext).getUid(), ParamPosition.BODY, false);
        request.addParam("courseid", String.valueOf(App.getInstance().course.getCourseId()), ParamPosition.BODY, false);
        request.addParam("type", learnType, ParamPosition.BODY, false);
        request.addParam("videosource", "aly", ParamPosition.BODY, false);
        request.addParam("ip", NetworkUtils2.getIpAddress(), ParamPosition.BODY, false);
        request.addParam("vid", vid, ParamPosition.BODY, false);
        request.addParam("definition", "ld", ParamPosition.BODY, false);

        CloudApiClient.getInstance().sendRequest(request, new ApiCallback() {
            @Override
            public void onFailure(ApiRequest request, Exception e) {
                dismissLoading();
                e.printStackTrace();
            }

            @Override
            public void onResponse(ApiRequest request, ApiResponse response) {
                dismissLoading();

                try {
                    String json = CloudApiClient.readResponse(response, request);
                    JSONObject result = new JSONObject(json);
                    // Success stores the play parameters and history entry, then posts the
                    // mark-and-play and the evaluation steps; any nonzero errcode is handled as
                    // "not purchased" and posts WhatBuy.
                    if (result.optInt("errcode") == 0) {
                        sharePrefix = prefix;
                        // "parameters" holds its own JSON text, so it is parsed a second time to
                        // read vid and token.
                        JSONObject object = new JSONObject(result.optString("parameters").toString());
                        vodId = object.optString("vid");
                        playToken = object.optString("token");
                        // Precondition: currentItem (grade 2) or currentGrandChild (grade 3) must
                        // already point at the requested item, because the title is read from it,
                        // not from the response.
                        if (gradeLevel == 2)
                            currentTitle = currentItem.getTitle();
                        else if (gradeLevel == 3)
                            currentTitle = currentGrandChild.getTitle();
                        // This only builds the history entry in memory; saveWatchProgress writes
                        // it.
                        saveHistoryEntry(vid);
                        mediaController.setVodId(vodId);
                        // vodVid keeps the catalog vid, while vodId is the player's id from the
                        // response; evaluation and caching use vodVid.
                        vodVid = vid;
                        uiHandler.sendEmptyMessage(WhatSelectedParttern);
                        uiHandler.sendEmptyMessage(WhatEvaluation);
                        if (mediaController != null) {
                            if (gradeLevel == 2) {
                                playingTitle = currentItem.getTitle();
                                mediaController.setTitle(currentItem.getTitle());
                            } else if (gradeLevel == 3) {
                                playingTitle = currentGrandChild.getTitle();
                                mediaController.setTitle(currentGrandChild.getTitle());
                            }
                        }
                    } else
                        uiHandler.sendEmptyMessage(WhatBuy);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void saveHistoryEntry(String vid) {
        history = null;
        if (historyPrefs != null) {
            Gson gson = new Gson();
            // Entries are keyed by currentVid; an empty or missing string leaves history null, and
            // a new entry is built instead.
            history = gson.fromJson(historyPrefs.getString(currentVid, ""), VideoHistory.class);
        }
        // Both branches set the same fields; an existing entry keeps any other stored values, such
        // as its earlier progress, until the next save overwrites them.
        if (history != null) {
            history.setVid(vid);
            history.setTitle(TextUtils.isEmpty(currentTitle) ? "" : currentTitle);
            history.setCourse(App.getInstance().course);
            history.setLearntype(learnType);
            history.setTypeName(courseTitle);
        } else {
            history = new VideoHistory();
            history.setVid(vid);
            history.setTitle(TextUtils.isEmpty(currentTitle) ? "" : currentTitle);
            history.setCourse(App.getInstance().course);
            history.setLearntype(learnType);
            history.setTypeName(courseTitle);
        }
    }

    private void saveWatchProgress() {
        // Nothing is written until a video has been requested and saveHistoryEntry has run.
        if (historyPrefs == null || TextUtils.isEmpty(currentVid) || history == null)
            return;

        // Progress is stored in whole seconds: a seekPosition of 125400 ms is saved as 125.
        history.setProgress(mediaController.seekPosition / 1000);
        history.setWatchTime(new Date());
        // The entry is written asynchronously with apply, under the video's vid as key, together
        // with the current watch time.
        historyPrefs.edit().putString(currentVid, history.toJson()).apply();
        Logger.debug(activityName, history.toJson());
    }

    private void checkIsEvaluation() {
        ApiRequest  request=new ApiRequest(HttpMethod.POST_FORM, "/course/isEvaluation");
        request.addParam("sessionid", App.loadAccount(appContext).getSessionid(), ParamPosition.BODY, false);
        request.addParam("uid", App.loadAccount(appContext).getUid(), ParamPosition.BODY, false);
        request.addParam("islive", "0", ParamPosition.BODY, false);
        // The evaluation state is looked up by the catalog vid, not by the player's vodId.
        request.addParam("vod_id", vodVid, ParamPosition.BODY, false);
        CloudApiClient.getInstance().sendRequest(request, new ApiCallback() {
            @Override
            public void onFailure(ApiRequest request, Exception e) {
                dismissLoading();
                e.printStackTrace();
            }

            @Override
            public void onResponse(ApiRequest request, ApiResponse response) {
                dismissLoading();
                try {
                    String json = CloudApiClient.readResponse(response, request);
                    JSONObject jsonObject = new JSONObject(json);
                    // 成功之后，它说明是没有评论过，失败就是已评论过
                    if (jsonObject.optInt("errcode") == 0) {
                        // With canLeaveEvaluate false, the next back press opens the evaluation
                        // dialog.
                        canLeaveEvaluate = false;
                    } else {
                        leaveConfirmed = true;
                        canLeaveEvaluate = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // tencentApi comes from the base class; results are forwarded to it only when it exists.
        if (tencentApi != null)
            tencentApi.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onJsonResult(JSONObject json, int position) {
        super.onJsonResult(json, position);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The recorders are enabled only while the activity is resumed; onPause turns them off,
        // and the trackers start and stop on the same schedule.
        if (playRecordManager != null && !playRecordManager.getEnabled())
            playRecordManager.setEnabled(true);
        if (studyRecorder != null && !studyRecorder.getEnabled())
            studyRecorder.setEnabled(true);
        if (screenStatusTracker != null) screenStatusTracker.start();
        if (networkStatusTracker != null) networkStatusTracker.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (playRecordManager != null && playRecordManager.getEnabled())
            playRecordManager.setEnabled(false);
        if (studyRecorder != null && studyRecorder.getEnabled())
            studyRecorder.setEnabled(false);
        if (screenStatusTracker != null) screenStatusTracker.stop();
        if (networkStatusTracker != null) networkStatusTracker.stop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Timers, trackers and pending handler messages are stopped before the player is released,
        // so no queued step touches a released player.
        if (playRecordManager != null) playRecordManager.cancelTimer();
        if (studyRecorder != null) studyRecorder.cancelTask();
        if (screenStatusTracker != null) screenStatusTracker.stop();
        if (networkStatusTracker != null) networkStatusTracker.stop();
        if (uiHandler != null) uiHandler.removeCallbacksAndMessages(null);
        if (player != null) {
            // Progress is saved before release, while the controller still holds the last
            // position.
            saveWatchProgress();
            player.release();
        }
    }

    @Override
    public void onBackPressed() {
        // Back first leaves fullscreen; only a back press outside fullscreen can open the
        // evaluation dialog or stop playback and finish.
        if (player != null && mediaController.isFullscreenMode()) {
            mediaController.setFullscreen(false);
        } else if (player != null) {
            if (!leaveConfirmed || !canLeaveEvaluate)
                showEvaluateDialog();
            else {
                player.stop();
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    private void showEvaluateDialog() {
        final Dialog dialog = new Dialog(BjyViewVideoActNew.this);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        View view = LayoutInflater.from(BjyViewVideoActNew.this).inflate(R.layout.act_evaluate_dialog, null);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        // The title feature is requested before setContentView, which the window requires; the
        // transparent, zero-padding, full-width window lets the inflated layout supply its own
        // look.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        window.getDecorView().setBackgroundColor(Color.TRANSPARENT);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        view.findViewById(R.id.sevaluate_leave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags before calling onBackPressed again makes that call take the
                // stop-and-finish branch instead of reopening this dialog.
                leaveConfirmed = true;
                canLeaveEvaluate = true;
                onBackPressed();
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.evaluate_evaluate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                leaveConfirmed = true;
                canLeaveEvaluate = true;
                // The evaluation screen is started before this activity finishes itself, and it
                // receives the catalog vid as vod_id.
                startActivity(new Intent(BjyViewVideoActNew.this, VideoEvaluationAct.class).putExtra("LearnType", learnType).putExtra("islive",
                        "0").putExtra("courseid", App.getInstance().course.getCourseId()).putExtra("vod_id", vodVid).putExtra("isLiving", false));
                onBackPressed();
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
        dialog.show();
    }

    @Override
    public void onNetworkChanged(boolean available) {
        // Stores the controller's network availability report in pendingDownload.
        pendingDownload = available;
    }

    @Override
    public void onScaleChange(boolean isFullscreen) {
        // Fullscreen hides the title bar, bottom layout and status background; leaving it shows
        // all three again.
        if (isFullscreen) {
            titleBar.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
            statusBackground.setVisibility(View.GONE);
        } else {
            titleBar.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.VISIBLE);
            statusBackground.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDownloadClick(boolean isAudioSelected) {
        // The cache entry uses vodId and playToken from the last successful code request and
        // getShareTitle as its display title.
        CacheLauncher.startCache(null, (BaseActivity) appContext, isAudioSelected, vodVid, vodId, playToken, getShareTitle(), App.getInstance().course.getCourseName(), "14", courseTitle, true, DownloadType.Video);
    }

    @Override
    public String[] getShareInfo() {
        // The URL and text are rebuilt on each call, so they follow whatever is playing at that
        // moment.
        buildShareUrl();
        return new String[]{shareUrl, shareText, "知学堂致力于用人工智能让考试变得更简单，我在这里刷题通过了考试"};
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_more:
                ShareDialog shareDialog = new ShareDialog(appContext);
                shareDialog.setShareContentProvider(this);
                // Builds the content before showing the dialog; if a check fails, the dialog still
                // opens with the previous or null values.
                buildShareUrl();
                shareDialog.setShareContent(shareUrl, shareText, "知学堂致力于用人工智能让考试变得更简单，我在这里刷题通过了考试！");
                shareDialog.showAt(R.id.act_video_root);
                break;
            case R.id.act_tv_back:
                onBackPressed();
                break;
        }
    }

    @Override
    public void openOfflineCache() {
        if (player != null) {
            if (HomeFragment.homeConfig != null) {
                // A banxing_tiku value of "0" or "4" in the home config blocks offline caching
                // with a message; without a home config the check is skipped.
                if (TextUtils.equals("0", HomeFragment.homeConfig.optString("banxing_tiku"))
                        || TextUtils.equals("4", HomeFragment.homeConfig.optString("banxing_tiku"))) {
                    showMessage("请购买课程后使用");
                    return;
                }
            }
            startActivity(new Intent(this, OfflineCachingViewVideoActNew.class).putExtra("mLearnType", learnType).putExtra("TypeTitle",
                    courseTitle));
        } else {
            CustomToast.makeToast(appContext, "未知错误", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onGroupExpand(int groupPosition) {
        for (int i = 0; i < catalogList.size(); i++) {
            // Collapses every other group so that only the newly expanded one stays open.
            if (i != groupPosition)
                level3List.collapseGroup(i);
        }
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // Returning false means level-3 child clicks are not consumed here.
        return false;
    }

    //更新
    private void markLevel2Selected() {
        // Playback is set up before the list bookkeeping, so the video starts even if the catalog
        // checks below return early.
        setupOnlineVideo(vodId, playToken);
        if (catalogList == null) return;
        for (int i = 0; i < catalogList.size(); i++) {
            if (catalogList.get(i).getOnelist() != null) {
                for (int j = 0; j < catalogList.get(i).getOnelist().size(); j++) {
                    catalogList.get(i).getOnelist().get(j).setIscheck(false);
                }
            }
        }
        // This is where a selection becomes the playing item; playNextLevel2 advances from these
        // values.
        playingGroup = selectedGroup;
        playingChild = selectedChild;
        // Precondition: selectedGroup and selectedChild must index an existing child, or this
        // throws inside the handler.
        catalogList.get(selectedGroup).getOnelist().get(selectedChild).setIscheck(true);
        level2List.expandGroup(selectedGroup);
        level2Adapter.notifyDataSetChanged();
    }

    private void markLevel3Selected() {
        // The level-3 version clears every leaf's check flag, then marks only the selected leaf,
        // and copies all three indices into the playing* fields.
        setupOnlineVideo(vodId, playToken);
        if (catalogList == null) {
            return;
        }
        for (int i = 0; i < catalogList.size(); i++) {
            if (catalogList.get(i).getOnelist() != null) {
                for (int j = 0; j < catalogList.get(i).getOnelist().size(); j++) {
                    if (catalogList.get(i).getOnelist().get(j).getTwolist() != null) {
                        for (int k = 0; k < catalogList.get(i).getOnelist().get(j).getTwolist().size(); k++) {
                            catalogList.get(i).getOnelist().get(j).getTwolist().get(k).setIscheck(false);
                        }
                    }
                }
            }
        }

        playingGroup = selectedGroup;
        playingChild = selectedChild;
        playingGrandChild = selectedGrandChild;
        catalogList.get(selectedGroup).getOnelist().get(selectedChild).getTwolist().get(selectedGrandChild).setIscheck(true);
        level3Adapter.notifyDataSetChanged();
    }

    private void setupOnlineVideo(String videoId, String playToken) {
        // videoId must be a decimal number, because Long.parseLong throws NumberFormatException
        // for anything else.
        player.setupOnlineVideoWithId(Long.parseLong(videoId), playToken);
    }

    /**
     * With a history title, the last matching child wins. If no title matches, the static
     * selection from an earlier visit is used. An index out of range falls back to the first child
     * of the first group that has children.
     */
    private void refreshLevel2() {
        level2Adapter.notifyDataSetChanged();
        if (!TextUtils.isEmpty(historyTitle)) {
            if (catalogList == null) {
                return;
            }
            for (int i = 0; i < catalogList.size(); i++) {
                if (catalogList.get(i).getOnelist() != null) {
                    for (int j = 0; j < catalogList.get(i).getOnelist().size(); j++) {
                        if (TextUtils.equals(catalogList.get(i).getOnelist().get(j).getTitle(), historyTitle)) {
                            selectedGroup = i;
                            selectedChild = j;
                        }
                    }
                }
            }
        }

        if (catalogList.size() > 0) {
            try {
                // Missing lists and out-of-range indices both end in the catch, which resets the
                // selection to the first group that has children.
                currentItem = catalogList.get(selectedGroup).getOnelist().get(selectedChild);
            } catch (IndexOutOfBoundsException | NullPointerException e) {
                selectedGroup = 0;
                selectedChild = 0;
                currentItem = null;
                for (int i = 0; i < catalogList.size() && currentItem == null; i++) {
                    if (catalogList.get(i).getOnelist() != null && catalogList.get(i).getOnelist().size() > 0) {
                        selectedGroup = i;
                        currentItem = catalogList.get(i).getOnelist().get(0);
                    }
                }
                // If no group has children there is nothing to play, and the method stops without
                // loading anything.
                if (currentItem == null) {
                    return;
                }
            }
            currentVid = currentItem.getVid();
            currentTitle = currentItem.getTitle();
            mediaController.setVideocover(currentItem.getCover());
            // The cover is set before the request, so it shows while the code loads and while the
            // prepared video waits paused.
            loadVideoCode(currentVid, catalogList.get(selectedGroup).getOne() + "|");
            level2List.expandGroup(selectedGroup);
        }
    }

    private void refreshLevel3() {
        // Same flow as refreshLevel2, but the match and the fallback work at leaf level; the
        // prefix includes both the group name and the level-2 name, for example "G|T|".
        level3Adapter.notifyDataSetChanged();
        if (catalogList == null) return;
        if (!TextUtils.isEmpty(historyTitle)) {
            for (int i = 0; i < catalogList.size(); i++) {
                if (catalogList.get(i).getOnelist() != null) {
                    for (int j = 0; j < catalogList.get(i).getOnelist().size(); j++) {
                        if (catalogList.get(i).getOnelist().get(j).getTwolist() != null) {
                            for (int k = 0; k < catalogList.get(i).getOnelist().get(j).getTwolist().size(); k++) {
                                if (TextUtils.equals(catalogList.get(i).getOnelist().get(j).getTwolist().get(k).getTitle(), historyTitle)) {
                                    selectedGroup = i;
                                    selectedChild = j;
                                    BjyViewVideoActNew.selectedGrandChild = k;
                                }
                            }
                        }
                    }
                }
            }
        }
        if (catalogList.size() > 0) {
            try {
                // A stale static index, or a level-2 node with no leaf list, throws here and sends
                // the code to the fallback search.
                currentGrandChild = catalogList.get(selectedGroup).getOnelist().get(selectedChild).getTwolist().get(selectedGrandChild);
            } catch (IndexOutOfBoundsException | NullPointerException e) {
                selectedGroup = 0;
                selectedChild = 0;
                selectedGrandChild = 0;
                currentGrandChild = null;
                // The search stops at the first level-2 node that has at least one leaf and
                // selects its first leaf.
                for (int i = 0; i < catalogList.size() && currentGrandChild == null; i++) {
                    if (catalogList.get(i).getOnelist() == null) {
                        continue;
                    }
                    for (int j = 0; j < catalogList.get(i).getOnelist().size() && currentGrandChild == null; j++) {
                        if (catalogList.get(i).getOnelist().get(j).getTwolist() != null
                                && catalogList.get(i).getOnelist().get(j).getTwolist().size() > 0) {
                            selectedGroup = i;
                            selectedChild = j;
                            currentGrandChild = catalogList.get(i).getOnelist().get(j).getTwolist().get(0);
                        }
                    }
                }
                if (currentGrandChild == null) {
                    return;
                }
            }
            currentVid = currentGrandChild.getVid();
            currentTitle = currentGrandChild.getTitle();
            mediaController.setVideocover(currentGrandChild.getCover());
            loadVideoCode(currentVid, catalogList.get(selectedGroup).getOne() + "|" + catalogList.get(selectedGroup).getOnelist().get(selectedChild).getTwo() + "|");
        }
    }

    /**
     * Advances within the playing group and moves to the next group when the child index runs out,
     * wrapping to (0,0) after the last group. With group sizes [3,2], (0,2) goes to (1,0), and
     * (1,1) goes to (0,0).
     */
    public void playNextLevel2() {
        selectedGroup = playingGroup;
        selectedChild = ++playingChild;

        int groupCount = catalogList.size();
        // The child count is read from the group that was playing, before any move to the next
        // group.
        int childCount = catalogList.get(selectedGroup).getOnelist().size();

        if (playingChild < childCount) {
            selectedChild = playingChild;
        } else {
            playingGroup++;
            playingChild = 0;
            selectedChild = 0;

            if (playingGroup < groupCount)
                selectedGroup = playingGroup;
            else {
                playingGroup = 0;
                selectedGroup = 0;
                playingChild = 0;
                selectedChild = 0;
            }
        }

        // The next item is always read from playingGroup and playingChild after they are updated;
        // selected* is kept in step so that markLevel2Selected copies the same values back.
        currentItem = catalogList.get(playingGroup).getOnelist().get(playingChild);
        loadVideoCode(currentItem.getVid(), catalogList.get(playingGroup).getOne() + "|");
    }

    /**
     * Advances the leaf index first, then the level-2 index, then the group, wrapping to (0,0,0)
     * after the last group; each node it moves into is marked expanded.
     */
    private void playNextLevel3() {
        selectedGroup = playingGroup;
        selectedChild = playingChild;
        selectedGrandChild = ++playingGrandChild;

        int groupCount = catalogList.size();
        int childCount = catalogList.get(playingGroup).getOnelist().size();
        // The leaf count is read through the adapter for the node that was playing, before any
        // move.
        int grandChildCount = level3Adapter.getOnelist(playingGroup, playingChild).getTwolist().size();

        if (playingGrandChild < grandChildCount) {
            level3Adapter.getOnelist(playingGroup, playingChild).getTwolist().get(playingGrandChild).getVid();
        } else {
            playingChild++;
            selectedChild = playingChild;
            playingGrandChild = 0;
            selectedGrandChild = playingGrandChild;

            if (playingChild < childCount) {
                level3Adapter.getOnelist(playingGroup, playingChild).getTwolist().get(playingGrandChild).getVid();
                level3Adapter.getOnelist(playingGroup, playingChild).setExpland(true);
            } else {
                playingGroup++;
                selectedGroup = playingGroup;
                playingChild = 0;
                selectedChild = playingChild;
                playingGrandChild = 0;
                selectedGrandChild = playingGrandChild;

                if (playingGroup < groupCount) {
                    level3Adapter.getOnelist(playingGroup, playingChild).getTwolist().get(playingGrandChild).getVid();
                    level3Adapter.getOnelist(playingGroup, playingChild).setExpland(true);
                } else {
                    playingGroup = 0;
                    selectedGroup = 0;
                    playingChild = 0;
                    selectedChild = 0;
                    playingGrandChild = 0;
                    selectedGrandChild = 0;

                    selectedGroup = 0;
                    level3Adapter.getOnelist(selectedGroup, selectedChild).getTwolist().get(selectedGrandChild).getVid();
                    level3Adapter.getOnelist(playingGroup, playingChild).setExpland(true);
                }
            }
        }

        // The adapter's lists are used to find the next leaf and to build the "group|two|" prefix,
        // since they hold the same catalog.
        currentGrandChild = level3Adapter.getOnelist(playingGroup, playingChild).getTwolist().get(playingGrandChild);
        loadVideoCode(currentGrandChild.getVid(), level3Adapter.groupList.get(playingGroup).getOne() + "|" + level3Adapter.getOnelist(playingGroup, playingChild).getTwo() + "|");
    }

    public String getShareTitle() {
        // The title is prefix plus title, so group "Ch1" and title "Intro" give "Ch1|Intro";
        // without a prefix it is just playingTitle.
        String title = "";
        if (!TextUtils.isEmpty(sharePrefix))
            title = sharePrefix + playingTitle;
        else
            title = playingTitle;
        return title;
    }

    /**
     * Created as a field, so it binds to the looper of the thread that builds the activity;
     * removeCallbacksAndMessages in onDestroy clears anything still queued.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case RefreshListGroup:
                    // The grade chosen by the list response decides which list is visible and
                    // which refresh runs.
                    if (gradeLevel == 2) {
                        level2List.setVisibility(View.VISIBLE);
                        level3List.setVisibility(View.GONE);
                        refreshLevel2();
                    } else if (gradeLevel == 3) {
                        level2List.setVisibility(View.GONE);
                        level3List.setVisibility(View.VISIBLE);
                        refreshLevel3();
                    }
                    break;
                case WhatBuy:
                    showBuyDialog();
                    break;
                case WhatSelectedParttern:
                    // Only the handler path calls the mark methods, so player setup always follows
                    // a successful code request.
                    if (gradeLevel == 2)
                        markLevel2Selected();
                    else if (gradeLevel == 3)
                        markLevel3Selected();
                    break;
                case WhatEvaluation:
                    checkIsEvaluation();
                    break;
            }
        }
    };

    private void showBuyDialog() {
        // The confirm button shows loading and fetches the default commodity; the "not now" button
        // has no callback.
        showAlertDialogWithCancel(null, "你尚未购买此课程，是否立即购买", "立即购买", new BaseDialog.ButtonCallback() {
            @Override
            public void onButtonClick(int whichButton, View v) {
                showLoading(true);
                new DefaultCommodityFetcher(BjyViewVideoActNew.this).fetchDefaultCommodity(null);
            }
        }, "暂不购买", null);
    }

    private TimerTask studyRecordTask = new TimerTask() {
        @Override
        public void run() {
            // Reports the last requested vid together with learnType on each tick, once
            // loadVideoCode has set watchVid.
            if (TextUtils.isEmpty(watchVid) || TextUtils.isEmpty(learnType))
                return;
            else {
                playRecordManager.reportWatchVod(watchVid, learnType);
            }
        }
    };

    private TimerTask watchTimeTask = new TimerTask() {
        @Override
        public void run() {
            // Returns until the player view exists; mediaController is read after this check.
            if (playerView == null)
                return;

            // watchMinutes stays -1 until the controller has a positive seekTarget. It holds the
            // position in whole seconds, the unit of the reported last position. Reporting starts
            // only once it reaches 1, and later reports reuse the last value.
            if (mediaController.seekPosition > 0)
                watchMinutes = mediaController.seekPosition / 1000;
            if (TextUtils.isEmpty(watchVid) || watchMinutes < 1)
                return;
            else {
                // Reports the position in seconds as text, together with learnType and the title
                // of the item playing.
                studyRecorder.report(watchVid, String.valueOf(watchMinutes), learnType, playingTitle);
            }
        }
    };

}
