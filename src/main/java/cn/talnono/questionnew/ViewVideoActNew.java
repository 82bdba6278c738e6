/*
 * Plays a course's recorded videos from a server-supplied catalogue and keeps the playlist, the
 * Vitamio player and several reporting timers in step. onCreate reads the intent, binds views and
 * the player, then loadVideoList fetches the catalogue and parses it into tvLists as a two-level
 * (group, video) or three-level (group, section, video) tree, depending on the reply's grade.
 * Handler message 10 then picks a starting video. Each selection runs two independent requests:
 * loadLastPosition for the resume point and loadVideoCode for the playable code, whose success
 * sends message 11 to mark and open the video and message 3 to check evaluation status. The static
 * index fields hold the current and last-marked positions, and the completion listener advances
 * them to the next video, wrapping to the start. Back presses may be held for an evaluation
 * dialog, and share, download and offline-cache requests from the player are answered here.
 */
package cn.talnono.questionnew;

import android.app.Dialog;
import android.content.Intent;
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
import android.widget.ImageView;
import android.widget.TextView;

import com.prisavan.App;
import cn.talnono.R;
import cn.talnono.ask.VideoEvaluationAct;
import com.prisavan.bean.Course;
import cn.talnono.domain.TvList;
import com.prisavan.bean.TvOnelist;
import com.prisavan.bean.TvTwolist;
import cn.talnono.main.BaseActivity;
import cn.talnono.main.HomeFragment;
import cn.talnono.main.MainAct;
import cn.talnono.offline.DownloadManager2;
import cn.talnono.offline.OfflineCachingViewVideoActNew;
import cn.talnono.pc.DefaultCommodityFetcher;
import cn.talnono.view.BaseDialog;
import cn.talnono.view.ShareDialog;
import cn.talnono.vitamio.VitamioBaseActivity;
import cn.talnono.vitamio.VitamioMediaController;
import cn.talnono.vitamio.VitamioVideoView;
import app.util.CourseCacheHelper;
import app.util.Logger;
import app.util.NetworkUtils2;
import app.util.OnlineStatusTask;
import app.util.PlayPositionReporter;
import app.util.ReminderTask;
import app.util.StudyLogger;
import app.net.CloudApiClient;
import adapter.FirstLevelAdapter;
import adapter.SecondLevelAdapter;

import com.alibaba.cloudapi.sdk.enums.HttpMethod;
import com.alibaba.cloudapi.sdk.enums.ParamPosition;
import com.alibaba.cloudapi.sdk.model.ApiCallback;
import com.alibaba.cloudapi.sdk.model.ApiRequest;
import com.alibaba.cloudapi.sdk.model.ApiResponse;
import com.android.volley.toolbox.NetworkImageView;
import com.google.gson.Gson;

import io.vov.vitamio.MediaPlayer;

import java.util.ArrayList;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 视频播放页面
 */
public class ViewVideoActNew extends VitamioBaseActivity implements View.OnClickListener,
        ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupExpandListener, DownloadManager2.OfflineCacheListener,
        ShareDialog.ShareContentProvider, VitamioVideoView.DownloadListener2, VitamioVideoView.NetworkChangeListener,
        VitamioVideoView.OnScaleChangeListener, VitamioVideoView.ShareListener {
    /**
     * Group path of the current video, such as "Ch1|" for two levels or "Ch1|Sec2|" for three. It
     * is set only when a video code request succeeds and is put in front of download titles.
     */
    public String prefix;
    private ImageView videoPlayButton;
    private NetworkImageView coverImage;
    private VitamioVideoView videoView;
    private VitamioMediaController mediaController;
    private View bottomLayout;
    private View titleBar;
    public TextView titleText;
    /**
     * Shows the two-level catalogue and is visible only when gradeType is 2; its adapter reads the
     * same tvLists as the three-level adapter.
     */
    private ExpandableListView secondLevelList;
    /**
     * Shows the three-level catalogue and is visible only when gradeType is 3.
     */
    private ExpandableListView thirdLevelList;
    private FirstLevelAdapter firstLevelAdapter;
    private SecondLevelAdapter secondLevelAdapter;
    private View statusBackground; // 状态栏背景
    private View videoLayout;
    private boolean fromVideoHistory; // 是否从历史记录跳过来
    private String historyTitle; // 历史记录里的title
    private String videoTitle;
    /**
     * Current position in the catalogue: group, item within the group, and, for three levels only,
     * video within the section. They are static, so they outlive a single instance of this
     * activity, and playFirstLevel and playSecondLevel check them against new data before using
     * them.
     */
    public static int firstIndex;
    public static int secondIndex;
    public static int thirdIndex;
    /**
     * Indices of the item most recently marked as checked. The completion handlers advance from
     * these, not from firstIndex, secondIndex and thirdIndex.
     */
    public static int savedFirstIndex;
    public static int savedSecondIndex;
    public static int savedThirdIndex;
    /**
     * Rebuilt by buildShareInfo on each share request. When a check there fails, the previous
     * values, or null, remain.
     */
    private String shareUrl;
    private String shareTitle;
    /**
     * Learning-type code from the intent. It is sent with every request and chooses the
     * share-title label.
     */
    private String learnType;
    private String power;
    private Course course; // 当前课程
    /**
     * videoId, currentVid and vodId all hold a vid. videoId and currentVid are set as soon as
     * loadVideoCode is called, while vodId changes only after the code request succeeds, so vodId
     * names the video whose videoCode is loaded.
     */
    private String videoId;
    private String videoName;
    private String videoCode;
    private String vodId;
    /**
     * Selected leaf for two-level data; its title becomes the player title once its code arrives.
     */
    private TvOnelist selectedOne;
    /**
     * Selected leaf for three-level data, used the same way when gradeType is 3.
     */
    public TvTwolist selectedTwo;
    public String coverUrl;
    private boolean networkConnected;
    private OnlineStatusTask onlineStatusTask;
    private ReminderTask reminderTask;


    // 评价
    private boolean leaveAllowed = true; // 忽略标志
    /**
     * A back press leaves directly only while both leaveAllowed and evaluationNotDone are true.
     * checkEvaluation clears evaluationNotDone when the server answers with errcode 0, which sends
     * the next back press to the evaluation dialog.
     */
    private boolean evaluationNotDone = true; // 评价标志
    private int gradeType = 2; // 如果是2层结构,显示第一第二层 ;如果是3层结构，添加第三层
    /**
     * Catalogue tree shared by both adapters and read through the index fields. It is cleared and
     * refilled only when a reply carries a non-empty list.
     */
    private ArrayList<TvList> tvLists = new ArrayList<>();

    /**
     * True from playVideo until the next video code reply or onPause; while it is set, onResume
     * hides the play button.
     */
    public boolean seekPending = false;
    /**
     * Resume point in seconds for the video being loaded. It is reset to 0 before each position
     * request and multiplied by 1000 when handed to the player.
     */
    private long lastPosition;
    private String currentVid;
    private StudyLogger studyLogger;
    private PlayPositionReporter playPositionReporter;
    /**
     * Periodic study-time report for the current vid. It is started in onCreate, enabled only
     * between onResume and onPause, and cancelled in onDestroy.
     */
    private TimerTask reportTask = new TimerTask() {
        @Override
        public void run() {
            // Skips the tick until a video has been requested and a learning type is known.
            if (TextUtils.isEmpty(currentVid) || TextUtils.isEmpty(learnType)) {
                return;
            }
            studyLogger.reportWatchVod(currentVid, learnType);
        }
    };
    /**
     * Periodic report of how far playback of playingVid has got. It is enabled, disabled and
     * cancelled with the activity lifecycle in the same way as reportTask.
     */
    private TimerTask playPositionTask = new TimerTask() {

        @Override
        public void run() {
            if (videoView == null) {
                return;
            }
            // The position is read in milliseconds and cut to whole seconds, e.g. 65400 ms becomes
            // 65. A position of 0 leaves the previous value in place.
            if (videoView.getCurrentPosition() > 0) {
                playSeconds = videoView.getCurrentPosition() / 1000;
            }
            // playVideo resets playSeconds to -1, so nothing is reported for a newly opened video
            // until the player has passed its first second.
            if (TextUtils.isEmpty(playingVid) || playSeconds < 1) {
                return;
            }
            playPositionReporter.report(playingVid, String.valueOf(playSeconds), learnType, videoView.getTitle());
        }
    };
    /**
     * Last whole-second position; -1 means no position has been read yet for playingVid.
     */
    private long playSeconds = -1;
    /**
     * vid of the video last opened by playVideo. It can differ from currentVid while a new code
     * request is pending.
     */
    private String playingVid;
    /**
     * Request callbacks send these codes instead of changing lists and player directly, so that
     * work runs in handleMessage on the handler's thread. 3 checks evaluation, 10 starts playback
     * after the catalogue loads, 11 marks and opens the video whose code just arrived, and 12
     * offers purchase.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 3:
                    checkEvaluation(); // 获取评价状态
                    break;
                // Sent after the catalogue reply. It shows the list view that matches the depth
                // and picks the starting video; a gradeType other than 2 or 3, such as 0 when
                // grade is missing, shows neither list and starts nothing.
                case 10:
                    if (gradeType == 2) {
                        secondLevelList.setVisibility(View.VISIBLE);
                        thirdLevelList.setVisibility(View.GONE);
                        playFirstLevel();
                    } else if (gradeType == 3) {
                        secondLevelList.setVisibility(View.GONE);
                        thirdLevelList.setVisibility(View.VISIBLE);
                        playSecondLevel();
                    }
                    break;
                // Sent only after a successful video code reply, so videoCode is already set when
                // playVideo runs inside the marking methods.
                case 11:
                    if (gradeType == 2) {
                        markFirstLevelChecked();
                    } else if (gradeType == 3) {
                        markSecondLevelChecked();
                    }
                    break;
                // Sent when the video code request returns a nonzero errcode.
                case 12:
                    showBuyDialog();
                    break;
                default:
                    break;
            }
        }

        ;
    };

    /**
     * When a video ends, advances to the next one in catalogue order using the saved indices,
     * wrapping to the first video after the last.
     */
    private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            if (gradeType == 2) {
                playNextOneLevel();
            } else if (gradeType == 3) {
                playNextSecondLevel();
            }
        }
    };

    /**
     * Joins the group path with the player title, e.g. prefix "Ch1|" and title "Lesson 2" give
     * "Ch1|Lesson 2"; an empty prefix gives the title alone.
     */
    public String getDownloadTitle() {
        if (!TextUtils.isEmpty(prefix)) {
            return prefix + videoView.getTitle();
        }
        return videoView.getTitle();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.registerActivity(this);
        // While this flag is true, the video code reply leaves the cover as it is. Picking a video
        // in the two-level list or pressing play sets it false.
        MainAct.isRefreshing = true;
        setContentView(R.layout.act_video_new);
        findViewById(R.id.exo_video_player).setVisibility(View.GONE); // the shared layout's other player (ViewVideoAct/TvActivity's)
        findViewById(R.id.video_view_tab).setVisibility(View.GONE); // and its tabs (ViewVideoAct's)
        // Extras must be read before bindViews, which shows the title and passes learnType to the
        // status and reminder tasks.
        loadIntentExtras(getIntent());
        bindViews();
        // Player listeners are attached before loadVideoList, so the first video opened through
        // message 11 already has the completion and prepared handlers.
        initPlayer();
        loadVideoList();
        // The timers start here, but each reporter is switched on and off in onResume and onPause.
        studyLogger = new StudyLogger(appContext);
        studyLogger.startTimer(reportTask);
        playPositionReporter = new PlayPositionReporter(appContext);
        playPositionReporter.setCourse(App.getInstance().course);
        playPositionReporter.startTimer(playPositionTask);
    }

    private void loadIntentExtras(Intent intent) {
        fromVideoHistory = intent.getBooleanExtra("fromvideoHistory", false);
        // The history title is read only when the caller sets the history flag; playFirstLevel and
        // playSecondLevel use it to reopen the last watched video.
        if (fromVideoHistory) {
            historyTitle = intent.getStringExtra("videohistoryTitle");
        }
        videoTitle = intent.getStringExtra("title");
        learnType = intent.getStringExtra("LearnType");
        power = intent.getStringExtra("power");
        // The course comes from the application singleton, not the intent. When it is null, each
        // request method returns before sending anything.
        course = App.getInstance().course;
    }

    private void bindViews() {
        statusBackground = findViewById(R.id.statu_background);
        findViewById(R.id.act_tv_back).setOnClickListener(this);
        coverImage = (NetworkImageView) findViewById(R.id.video_cover);
        videoPlayButton = (ImageView) findViewById(R.id.video_play);
        videoPlayButton.setOnClickListener(this);
        titleBar = findViewById(R.id.title_bar);
        titleText = (TextView) findViewById(R.id.title_bar_name);
        titleText.setText(videoTitle);
        bottomLayout = findViewById(R.id.act_video_bottom_layout);
        findViewById(R.id.tv_more).setOnClickListener(this);
        // Registered here and removed again in onDestroy.
        DownloadManager2.getInstance().addListener(this);
        onlineStatusTask = new OnlineStatusTask(this, learnType);
        reminderTask = new ReminderTask(this, learnType);
        // 列表
        secondLevelList = (ExpandableListView) findViewById(R.id.second_level_exlistview);
        secondLevelList.setGroupIndicator(null);
        secondLevelList.setEmptyView(findViewById(R.id.relayout_live));
        firstLevelAdapter = new FirstLevelAdapter(appContext, tvLists);
        secondLevelList.setAdapter(firstLevelAdapter);
        // A two-level child click selects the video directly: the group and child positions become
        // firstIndex and secondIndex, and both the resume point and the video code are requested.
        // The item is marked as checked only when the code reply sends message 11.
        secondLevelList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {
                // Clearing the flag lets the code reply show the cover image and play button for
                // this chosen video.
                MainAct.isRefreshing = false;
                selectedOne = tvLists.get(groupPosition).getOnelist().get(childPosition);
                firstIndex = groupPosition;
                secondIndex = childPosition;
                coverUrl = selectedOne.getCover();
                loadLastPosition(selectedOne.getVid());
                loadVideoCode(selectedOne.getVid(), tvLists.get(groupPosition).getOne() + "|"); // 加载视频码
                return true;
            }
        });

        // The three-level list sends group expansion to onGroupExpand, which keeps a single group
        // open.
        thirdLevelList = (ExpandableListView) findViewById(R.id.three_level_exlistview);
        thirdLevelList.setGroupIndicator(null);
        thirdLevelList.setEmptyView(findViewById(R.id.relayout_live));
        // Unlike the two-level adapter, this one also receives the activity itself.
        secondLevelAdapter = new SecondLevelAdapter(appContext, tvLists, this);
        thirdLevelList.setAdapter(secondLevelAdapter);
        thirdLevelList.setOnGroupExpandListener(this);
        thirdLevelList.setOnChildClickListener(this);
        thirdLevelList.setGroupIndicator(null);
        thirdLevelList.setDividerHeight(0);
        thirdLevelList.setChildDivider(null);
        thirdLevelList.expandGroup(0);
        thirdLevelList.setDrawSelectorOnTop(true);
    }

    private void initPlayer() {
        videoLayout = findViewById(R.id.act_video_layout);
        videoView = (VitamioVideoView) findViewById(R.id.act_video_alivc_player);
        mediaController = (VitamioMediaController) findViewById(R.id.act_video_alivc_controller);
        videoView.setParentLayout(videoLayout);
        videoView.setMediaController(mediaController);
        videoView.setCourseInfo(course, learnType, videoTitle);
        // The completion and prepared listeners drive automatic advance and the pause after
        // opening.
        videoView.setOnCompletionListener(completionListener);
        videoView.setOnPreparedListener(preparedListener);
        videoView.setNetWorkChangeListener(this);
        videoView.setOnScaleChangeListener(this);
        videoView.setShareListener(this);
        videoView.setDownLoadListener(this);
        videoView.setLiving(false);
    }

    /**
     * Builds shareUrl and shareTitle from the course, learning type, current vid, current exam and
     * player title. Each missing input shows the same message and returns without changing the
     * share fields.
     */
    private void buildShareInfo() {
        if ((course == null) || (course.getCourseId() == 0)) {
            showMessage("内部格式错误");
            return;
        }
        if (TextUtils.isEmpty(learnType)) {
            showMessage("内部格式错误");
            return;
        }
        if (TextUtils.isEmpty(videoId)) {
            showMessage("内部格式错误");
            return;
        }
        if (MainAct.currentExam == null){
            showMessage("内部格式错误");
            return;
        }
        String examName = MainAct.currentExam.getTitle();
        if (videoView != null) {
            // The player title is used here, so videoName follows whichever title the player last
            // received.
            videoName = videoView.getTitle();
        }
        // The video name is URI-encoded for the query string; the course id, type and vid are
        // inserted as they are.
        shareUrl = "http://www.video-share.example/h5_zb/kdjj.html?cid=" + course.getCourseId() + "&type=" + learnType + "&kpid=" + videoId + "&title=" + Uri.encode(videoName);
        shareTitle = "";
        // Four learning types get a fixed label, and any other uses the page title; e.g. title
        // "Intro", exam "E" and video "V" give "[Intro]E-V".
        if (learnType.equals("14")) {
            shareTitle = "[国家教材精讲]" + examName + "-" + videoName;

        } else if (learnType.equals("18")) {
            shareTitle = "[考前串讲]" + examName + "-" + videoName;

        } else if (learnType.equals("23")) {
            shareTitle = "[习题精讲]" + examName + "-" + videoName;

        } else if (learnType.equals("36")) {
            shareTitle = "[入门导学]" + examName + "-" + videoName;

        } else {
            shareTitle = "[" + videoTitle + "]" + examName + "-" + videoName;
        }
        Logger.error("shareUrl", shareUrl);
    }

    /**
     * 获取视频列表
     */
    private void loadVideoList() {
        // Without a course nothing is requested, so message 10 is never sent and the lists stay
        // empty.
        if (App.getInstance().course == null)
            return;
        ApiRequest request = new ApiRequest(HttpMethod.POST_FORM, "/video/getvideolist_v3");
        request.addParam("sessionid", App.getAccount(appContext).getSessionid(), ParamPosition.BODY, false);
        request.addParam("uid", App.getAccount(appContext).getUid(), ParamPosition.BODY, false);
        request.addParam("courseid", String.valueOf(App.getInstance().course.getCourseId()), ParamPosition.BODY, false);
        request.addParam("type", learnType, ParamPosition.BODY, false);
        request.addParam("videosource", "aly", ParamPosition.BODY, false);
        request.addParam("ip", NetworkUtils2.getIpAddress(), ParamPosition.BODY, false);
        request.addParam("from", "androidapp", ParamPosition.BODY, false);
        CloudApiClient.getInstance().sendRequest(request, new ApiCallback() {

            @Override
            public void onFailure(ApiRequest r, Exception e) {
                dismissLoading();
                e.printStackTrace();
            }

            @Override
            public void onResponse(ApiRequest r, ApiResponse response) {
                dismissLoading();
                try {
                    String s = CloudApiClient.readResponse(response, r);
                    JSONObject json = new JSONObject(s);
                    // A nonzero errcode returns before message 10, so no video is chosen. A parse
                    // exception instead falls through to the catch and still sends 10 with
                    // whatever tvLists holds.
                    if (0 != json.optInt("errcode")) {
                        return;
                    }
                    // grade selects the tree depth; optInt gives 0 when it is missing, which
                    // matches neither parser.
                    gradeType = json.optInt("grade");
                    if (json.has("list")) {
                        JSONArray array = json.optJSONArray("list");
                        if (gradeType == 2) {
                            loadFirstLevel(array);
                        } else if (gradeType == 3) {
                            loadSecondLevel(array);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Also reached when list is absent, so the starting video is chosen from the
                // existing, possibly empty, tvLists.
                handler.sendEmptyMessage(10);
            }
        });

    }

    /**
     * 解析二层数据
     */
    private void loadFirstLevel(JSONArray array) {
        // An empty reply leaves the previous catalogue untouched.
        if (array == null || array.length() == 0)
            return;
        tvLists.clear();
        for (int i = 0; i < array.length(); i++) {
            JSONObject oneObject = array.optJSONObject(i);
            TvList tvList = new TvList();
            // Each group has a title under one and its videos under onelist. Each video object is
            // turned whole into a TvOnelist by Gson.
            tvList.setOne(oneObject.optString("one"));

            JSONArray arrayList = oneObject.optJSONArray("onelist");
            ArrayList<TvOnelist> onelist = new ArrayList<TvOnelist>();
            // For a group with no videos, setOnelist is skipped; the later loops check
            // getOnelist() for null.
            if (arrayList != null && arrayList.length() != 0) {
                for (int j = 0; j < arrayList.length(); j++) {
                    JSONObject onelistOnje = arrayList.optJSONObject(j);
                    Gson gson = new Gson();
                    TvOnelist tvList2 = gson.fromJson(onelistOnje.toString(), TvOnelist.class);
                    onelist.add(tvList2);
                }
                tvList.setOnelist(onelist);
            }
            tvLists.add(tvList);
        }
    }

    /**
     * 解析三层数据
     */
    private void loadSecondLevel(JSONArray array) {
        // As in loadFirstLevel, an empty reply keeps the old tree.
        if (array == null || array.length() == 0)
            return;
        tvLists.clear();
        for (int i = 0; i < array.length(); i++) {
            JSONObject oneObject = array.optJSONObject(i);
            TvList tvList = new TvList();
            tvList.setOne(oneObject.optString("one"));

            JSONArray arrayList = oneObject.optJSONArray("onelist");
            ArrayList<TvOnelist> onelist = new ArrayList<TvOnelist>();
            if (arrayList != null && arrayList.length() != 0) {
                for (int j = 0; j < arrayList.length(); j++) {
                    JSONObject onelistOnje = arrayList.optJSONObject(j);
                    TvOnelist tvList2 = new TvOnelist();
                    tvList2.setTwo(onelistOnje.optString("two"));
                    // The first section of the first group starts expanded and its first video
                    // starts checked, so the list shows a selection before any code reply arrives.
                    if (i == 0 && j == 0)
                        tvList2.setExpland(true);
                    // Each section has a title under two and its videos under twolist.
                    JSONArray twoArray = onelistOnje.optJSONArray("twolist");
                    ArrayList<TvTwolist> twoList = new ArrayList<TvTwolist>();
                    if (twoArray != null && twoArray.length() != 0) {
                        for (int j2 = 0; j2 < twoArray.length(); j2++) {
                            JSONObject twoObject = twoArray.optJSONObject(j2);
                            Gson gson = new Gson();
                            TvTwolist twolist = gson.fromJson(twoObject.toString(), TvTwolist.class);
                            if (i == 0 && j == 0 && j2 == 0) {
                                twolist.setIscheck(true);
                            }
                            twoList.add(twolist);
                        }
                        tvList2.setTwolist(twoList);
                    }
                    onelist.add(tvList2);
                }
                tvList.setOnelist(onelist);
            }
            tvLists.add(tvList);
        }

    }

    /**
     * 查看视频吗
     *
     * @param vid    当前视频vid
     * @param prefix 视频标签
     */
    public void loadVideoCode(final String vid, final String prefix) {
        showLoading(false);
        if (App.getInstance().course == null)
            return;
        // videoId and currentVid change at once, so the study report switches to this vid even
        // before its code arrives; vodId and videoCode follow only on success.
        videoId = vid;
        currentVid = vid;
        ApiRequest request = new ApiRequest(HttpMethod.POST_FORM, "/video/getvideocode");
        request.addParam("sessionid", App.getAccount(appContext).getSessionid(), ParamPosition.BODY, false);
        request.addParam("uid", App.getAccount(appContext).getUid(), ParamPosition.BODY, false);
        request.addParam("courseid", String.valueOf(App.getInstance().course.getCourseId()), ParamPosition.BODY, false);
        request.addParam("type", learnType, ParamPosition.BODY, false);
        request.addParam("videosource", "aly", ParamPosition.BODY, false);
        request.addParam("ip", NetworkUtils2.getIpAddress(), ParamPosition.BODY, false);
        request.addParam("vid", vid, ParamPosition.BODY, false);
        request.addParam("definition", "ld", ParamPosition.BODY, false);

        CloudApiClient.getInstance().sendRequest(request, new ApiCallback() {

            @Override
            public void onFailure(ApiRequest r, Exception e) {
                dismissLoading();
                e.printStackTrace();
            }

            @Override
            public void onResponse(ApiRequest request, ApiResponse response) {
                dismissLoading();
                try {
                    String s = CloudApiClient.readResponse(response, request);
                    JSONObject json = new JSONObject(s);
                    int errcode = json.optInt("errcode");
                    // Cleared before errcode is checked, so any reply that parses ends the pending
                    // state set by playVideo.
                    seekPending = false;
                    if (0 == errcode) {
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                // 播放状态根据封面图图片加载情况作出对应的播放状态
                                if (!MainAct.isRefreshing && !TextUtils.isEmpty(coverUrl)) {
                                    videoPlayButton.setVisibility(View.VISIBLE);
                                    coverImage.setVisibility(View.VISIBLE);
                                    coverImage.setImageUrl(coverUrl, App.imageLoader);
                                } else if (!MainAct.isRefreshing && TextUtils.isEmpty(coverUrl)) {
                                    coverImage.setVisibility(View.VISIBLE);
                                    videoPlayButton.setVisibility(View.VISIBLE);
                                    coverImage.setImageUrl(coverUrl, App.imageLoader);
                                    coverImage.setErrorImageResId(R.drawable.defualt_video_cover_image);
                                    coverImage.setDefaultImageResId(R.drawable.defualt_video_cover_image);
                                }
                            }
                        });
                        // The prefix is stored only on success, so a failed request keeps the
                        // previous video's prefix for downloads.
                        ViewVideoActNew.this.prefix = prefix;
                        videoCode = json.optString("videocode");
                        vodId = vid;
                        // Message 11 is queued before message 3, so the video is marked and opened
                        // before its evaluation status is requested, and checkEvaluation reads the
                        // vodId set just above.
                        handler.sendEmptyMessage(11);
                        handler.sendEmptyMessage(3);
                        if (videoView != null) {
                            // The player title, which getDownloadTitle and buildShareInfo read,
                            // comes from the selected leaf for the current depth.
                            if (gradeType == 2) {
                                videoView.setTitle(selectedOne.getTitle());
                            } else if (gradeType == 3) {
                                videoView.setTitle(selectedTwo.getTitle());
                            }
                            videoView.setChannelNumber(vid);
                        }
                    } else {
                        handler.sendEmptyMessage(12);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Asks for the saved resume point of a vid. It runs alongside loadVideoCode, and playVideo
     * reads lastPosition, so this reply decides where playback starts.
     */
    public void loadLastPosition(final String code) {
        if (App.getInstance().course == null)
            return;
        // Reset first, so a video without a saved point opens at 0 even if this reply never
        // arrives.
        lastPosition = 0;
        ApiRequest request = new ApiRequest(HttpMethod.POST_FORM, "/getlastplayposition");
        request.addParam("code", code, ParamPosition.BODY, false);
        request.addParam("uid", App.getAccount(appContext).getUid(), ParamPosition.BODY, false);
        request.addParam("courseid", String.valueOf(App.getInstance().course.getCourseId()), ParamPosition.BODY, false);
        request.addParam("type", learnType, ParamPosition.BODY, false);
        CloudApiClient.getInstance().sendRequest(request, new ApiCallback() {

            @Override
            public void onFailure(ApiRequest request, Exception e) {
            }

            @Override
            public void onResponse(ApiRequest request, ApiResponse response) {
                try {
                    String s = CloudApiClient.readResponse(response, request);
                    JSONObject json = new JSONObject(s);
                    if (0 == json.optInt("errcode")) {
                        // lastposition is in seconds; a value of 90 opens the player at 90000 ms.
                        lastPosition = json.optLong("lastposition");
                        if (lastPosition != 0) {
                            // The video code reply may have come first and opened this video at 0.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Reopens only while the loaded code still belongs to this
                                    // vid, so a late reply for a video that has since been
                                    // replaced is ignored.
                                    if (TextUtils.equals(code, vodId)) {
                                        playVideo(videoCode);
                                    }
                                }
                            });
                            // Only when a saved point was found, the next-episode layout appears
                            // after three seconds and hides three seconds later.
                            handler.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    mediaController.nextEpisodeLayout.setVisibility(View.VISIBLE);
                                    handler.postDelayed(new Runnable() {

                                        @Override
                                        public void run() {
                                            mediaController.nextEpisodeLayout.setVisibility(View.GONE);
                                        }
                                    }, 3000);
                                }
                            }, 3000);
                        }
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
        // Results are passed on to BaseActivity.tencentApi whenever that static field is set.
        if (BaseActivity.tencentApi != null) {
            BaseActivity.tencentApi.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onJsonResult(JSONObject json, int type) {
        super.onJsonResult(json, type);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reporting runs only while the activity is in the foreground; onPause switches it off
        // again.
        if (studyLogger != null && !studyLogger.getEnabled()) {
            studyLogger.setEnabled(true);
        }
        if (playPositionReporter != null && !playPositionReporter.getEnabled()) {
            playPositionReporter.setEnabled(true);
        }
        if (videoView != null) {
            // onLifeCycle receives 1 on resume and 0 on pause.
            videoView.onLifeCycle(1);
        }
        if (onlineStatusTask != null) {
            onlineStatusTask.start();
        }
        if (reminderTask != null) {
            reminderTask.start();
        }
        // A pending playVideo means the player is opening, so the play button is hidden again on
        // return.
        if (seekPending && videoPlayButton.getVisibility() == View.VISIBLE) {
            videoPlayButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (studyLogger != null && studyLogger.getEnabled()) {
            studyLogger.setEnabled(false);
        }
        if (playPositionReporter != null && playPositionReporter.getEnabled()) {
            playPositionReporter.setEnabled(false);
        }
        if (videoView != null) {
            // Pausing ends any pending open, so the next onResume leaves the play button alone.
            seekPending = false;
            videoView.onLifeCycle(0);
        }
        if (onlineStatusTask != null) {
            onlineStatusTask.stop();
        }
        if (reminderTask != null) {
            reminderTask.stop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering the download listener and stopping the timers and tasks keeps them from
        // calling into this activity after it is destroyed.
        DownloadManager2.getInstance().removeListener(this);
        if (studyLogger != null) {
            studyLogger.cancelTimer();
        }
        if (playPositionReporter != null) {
            playPositionReporter.cancelTask();
        }
        if (onlineStatusTask != null) {
            onlineStatusTask.stop();
        }
        if (reminderTask != null) {
            reminderTask.stop();
        }
        if (handler != null) {
            // Removes queued messages, the prepared-state poll and the delayed next-episode
            // runnables.
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onBackPressed() {
        // In always-landscape mode the back key only leaves fullscreen.
        if (videoView != null && videoView.isAlwaysLandscape()) {
            videoView.setFullscreen(false);
        } else if (videoView != null) {
            if (MainAct.debugMode) {
                MainAct.showTips = false;
            }
            // With both flags true no evaluation prompt is owed, and the player is released before
            // leaving. Otherwise the dialog is shown; each of its buttons sets both flags and
            // calls onBackPressed again, which then leaves.
            if (leaveAllowed && evaluationNotDone) {
                videoView.release(true);
                super.onBackPressed();
            } else {
                showEvaluationDialog();
            }
        } else {
            if (MainAct.debugMode) {
                MainAct.showTips = false;
            }
            super.onBackPressed();
        }
    }

    /**
     * 显示评价
     */
    private void showEvaluationDialog() {
        // Full-width dialog with no title, centred on a transparent background, dismissible by
        // touch outside or back.
        final Dialog dialog = new Dialog(ViewVideoActNew.this);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        LayoutInflater inflater = LayoutInflater.from(ViewVideoActNew.this);
        View view = inflater.inflate(R.layout.act_evaluate_dialog, null);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        window.getDecorView().setBackgroundColor(Color.TRANSPARENT);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        // Skip button: leaves without evaluating.
        view.findViewById(R.id.sevaluate_leave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                leaveAllowed = true; // 用户主动忽略评价，离开
                evaluationNotDone = true;
                onBackPressed();
                dialog.dismiss();
            }
        });
        // Evaluate button: opens the evaluation screen for vodId as recorded video, then leaves
        // this screen.
        view.findViewById(R.id.evaluate_evaluate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                leaveAllowed = true;
                evaluationNotDone = true;
                startActivity(new Intent(ViewVideoActNew.this, VideoEvaluationAct.class)
                        .putExtra("LearnType", learnType)
                        .putExtra("islive", "0")
                        .putExtra("courseid", App.getInstance().course.getCourseId())
                        .putExtra("vod_id", vodId)
                        .putExtra("isLiving", false));
                onBackPressed();
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
        dialog.show();
    }


    @Override
    public void onNetworkChanged(boolean networkConnected) {
        this.networkConnected = networkConnected;
    }

    @Override
    public void onScaleChange(boolean isFullscreen) {
        // Fullscreen hides the title bar, the list area and the status-bar background; leaving
        // fullscreen shows all three again.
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
    public void onDownloadRequested(boolean isAudio) {
        // Downloads from the URL held in the player's tag, titled with the group path and tagged
        // with the current vid and learning type.
        CourseCacheHelper.downloadCourseUrl(this, isAudio, videoView.getTag().getDownloadUrl(),
                getDownloadTitle(), videoId, learnType, videoTitle, true);
    }

    @Override
    public String[] getShareContent() {
        // Share info is rebuilt on each call so it matches the player's current title; if a check
        // fails, the previous values are returned.
        buildShareInfo();
        return new String[]{shareUrl, shareTitle,
                "示例学堂致力于用人工智能让考试变得更简单，我在这里刷题通过了考试"};
    }

    /**
     * Once the player is prepared, it is paused as soon as it reports playing, checking every 100
     * ms until then. The video therefore waits until the play button calls start.
     */
    MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(final MediaPlayer mp) {
            if (mp == null) {
                return;
            }
            // 准备完成后轮询，直到开始播放再交给播放器处理
            if (mp.isPlaying()) {
                videoView.pause();
            } else {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mp.isPlaying()) {
                            videoView.pause();
                        } else {
                            // Posts this same runnable again, so the check repeats until the
                            // player starts.
                            handler.postDelayed(this, 100);
                        }
                    }
                }, 100);
            }
        }
    };

    /**
     * Opens the code at lastPosition, converted from seconds to milliseconds, then records the vid
     * being played and clears the reported position. When the code is empty, as before the first
     * successful code reply, nothing changes.
     */
    private void playVideo(String videoCode) {
        if (videoView == null || TextUtils.isEmpty(videoCode)) {
            return;
        }
        seekPending = true;
        videoView.setVideoLastPostion(lastPosition * 1000);
        videoView.open(videoCode);
        playSeconds = -1;
        // playingVid follows vodId, the video whose code was loaded.
        playingVid = vodId;
    }

    /**
     * 查看是否有评价权限
     */
    private void checkEvaluation() {
        // Asks whether vodId, as recorded video (islive 0), can be evaluated. errcode 0 makes the
        // next back press show the evaluation dialog, and any other errcode lets it leave
        // directly; a failed request leaves the flags unchanged.
        ApiRequest request = new ApiRequest(HttpMethod.POST_FORM, "/course/isEvaluation");
        request.addParam("sessionid", App.getAccount(appContext)
                .getSessionid(), ParamPosition.BODY, false);
        request.addParam("uid", App.getAccount(appContext)
                .getUid(), ParamPosition.BODY, false);
        request.addParam("islive", "0", ParamPosition.BODY, false);
        request.addParam("vod_id", vodId, ParamPosition.BODY, false);
        CloudApiClient.getInstance().sendRequest(request, new ApiCallback() {
            @Override
            public void onFailure(ApiRequest request, Exception e) {
                dismissLoading();
                e.printStackTrace();
            }

            @Override
            public void onResponse(ApiRequest r, ApiResponse response) {
                dismissLoading();
                try {
                    String s = CloudApiClient.readResponse(response, r);
                    JSONObject jsonObject = new JSONObject(s);
                    if (jsonObject.optInt("errcode") == 0) { // 未评价
                        evaluationNotDone = false;
                    } else { // 已评价
                        leaveAllowed = true;
                        evaluationNotDone = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * 提示购买Dialog
     */
    private void showBuyDialog() {
        // Confirm shows a loading indicator and fetches the default commodity; cancel only closes
        // the dialog.
        showAlertDialogWithCancel(null, "你尚未购买此课程，是否立即购买", "立即购买", new BaseDialog.ButtonCallback() {
            @Override
            public void onButtonClick(int which, View v) {
                showLoading(true);
                new DefaultCommodityFetcher(ViewVideoActNew.this).fetchDefaultCommodity(null);
            }
        }, "暂不购买", null);
    }

    /**
     * 判断当前视频列表应该播放第几个
     */
    private void markFirstLevelChecked() {
        // Clears every check in the two-level tree, marks the item at firstIndex and secondIndex,
        // and saves those indices as the base for automatic advance before opening the video.
        if (tvLists == null)
            return;
        /** 设置第一第二层选中状态 **/
        for (int i = 0; i < tvLists.size(); i++) {
            if (tvLists.get(i).getOnelist() == null)
                continue;
            for (int j = 0; j < tvLists.get(i).getOnelist().size(); j++) {
                tvLists.get(i).getOnelist().get(j).setIscheck(false);
            }
        }
        // Saved before playVideo, so the completion listener advances from the video actually
        // opened.
        savedFirstIndex = firstIndex;
        savedSecondIndex = secondIndex;
        tvLists.get(firstIndex).getOnelist().get(secondIndex).setIscheck(true);
        // Expanding the group keeps the marked video visible in the list.
        secondLevelList.expandGroup(firstIndex);
        firstLevelAdapter.notifyDataSetChanged();
        playVideo(videoCode);
    }

    /**
     * Three-level version of markFirstLevelChecked: only leaf checks are cleared, and section
     * expansion is left as it is.
     */
    private void markSecondLevelChecked() {
        if (tvLists == null)
            return;
        /** 标记第三层选中状态 **/
        for (int i = 0; i < tvLists.size(); i++) {
            if (tvLists.get(i).getOnelist() == null)
                continue;
            for (int j = 0; j < tvLists.get(i).getOnelist().size(); j++) {
                if (tvLists.get(i).getOnelist().get(j).getTwolist() == null)
                    continue;
                for (int k = 0; k < tvLists.get(i).getOnelist().get(j).getTwolist().size(); k++) {
                    tvLists.get(i).getOnelist().get(j).getTwolist().get(k).setIscheck(false);
                }
            }
        }
        savedFirstIndex = firstIndex;
        savedSecondIndex = secondIndex;
        savedThirdIndex = thirdIndex;
        tvLists.get(firstIndex).getOnelist().get(secondIndex).getTwolist().get(thirdIndex).setIscheck(true);
        secondLevelAdapter.notifyDataSetChanged();
        playVideo(videoCode);
    }

    /**
     * 播放第一层视频列表
     */
    private void playFirstLevel() {
        // Picks the starting two-level video. A title match with historyTitle comes first, then
        // the current static indices, then the first non-empty group when those do not fit. It
        // sets the cover directly and requests the resume point and the code.
        firstLevelAdapter.notifyDataSetChanged();
        // 如果是从历史记录跳过来的,记录了上次选择的position,需要设置为上次播放到的集数
        if (!TextUtils.isEmpty(historyTitle)) {
            if (tvLists == null)
                return;
            // tvList
            for (int i = 0; i < tvLists.size(); i++) {
                if (tvLists.get(i).getOnelist() == null)
                    continue;
                // oneList
                for (int j = 0; j < tvLists.get(i).getOnelist().size(); j++) {
                    // 如果是上次播放的节
                    if (TextUtils.equals(tvLists.get(i).getOnelist().get(j).getTitle(), historyTitle)) {
                        firstIndex = i; // 上次选中的第一层
                        secondIndex = j; // 上次选中的第二层
                    }
                }
            }
        }
        // The first group with a onelist is used when the saved or history indices no longer fit
        // the new data.
        if (tvLists.size() > 0) {
            try {
                selectedOne = tvLists.get(firstIndex).getOnelist().get(secondIndex);
            } catch (IndexOutOfBoundsException | NullPointerException e) {
                firstIndex = 0;
                secondIndex = 0;
                selectedOne = null;
                for (int i = 0; i < tvLists.size() && selectedOne == null; i++) {
                    if (tvLists.get(i).getOnelist() != null && tvLists.get(i).getOnelist().size() > 0) {
                        firstIndex = i;
                        selectedOne = tvLists.get(i).getOnelist().get(0);
                    }
                }
                if (selectedOne == null) {
                    return;
                }
            }
            // videoName comes from the list here; buildShareInfo later replaces it with the player
            // title.
            videoId = selectedOne.getVid();
            videoName = selectedOne.getTitle();
            loadLastPosition(videoId);
            setCover(selectedOne.getCover());
            // The group title plus "|" becomes the prefix, e.g. group "Ch1" gives "Ch1|".
            loadVideoCode(videoId, tvLists.get(firstIndex).getOne() + "|"); // 加载视频码
            secondLevelList.expandGroup(firstIndex);
        }
    }

    /**
     * Three-level version of playFirstLevel: historyTitle is matched against leaves, and the
     * fallback walks sections in order.
     */
    private void playSecondLevel() {
        secondLevelAdapter.notifyDataSetChanged();
        if (tvLists == null)
            return;
        // 如果是从历史记录跳过来的,记录了上次选择的position,需要设置为上次播放到的集数
        if (!TextUtils.isEmpty(historyTitle)) {
            // tvList
            for (int i = 0; i < tvLists.size(); i++) {
                if (tvLists.get(i).getOnelist() == null)
                    continue;
                //oneList
                for (int j = 0; j < tvLists.get(i).getOnelist().size(); j++) {
                    if (tvLists.get(i).getOnelist().get(j).getTwolist() == null)
                        continue;
                    for (int k = 0; k < tvLists.get(i).getOnelist().get(j).getTwolist().size(); k++) {
                        // 如果是上次播放的节
                        if (TextUtils.equals(tvLists.get(i).getOnelist().get(j).getTwolist().get(k).getTitle(), historyTitle)) {
                            firstIndex = i; // 上次选中的第一层
                            secondIndex = j; // 上次选中的第二层
                            thirdIndex = k;
                        }
                    }
                }
            }
        }
        if (tvLists.size() > 0) {
            try {
                // The fallback is the first leaf of the first section that has a twolist.
                selectedTwo = tvLists.get(firstIndex).getOnelist().get(secondIndex).getTwolist().get(thirdIndex);
            } catch (IndexOutOfBoundsException | NullPointerException e) {
                firstIndex = 0;
                secondIndex = 0;
                thirdIndex = 0;
                selectedTwo = null;
                for (int i = 0; i < tvLists.size() && selectedTwo == null; i++) {
                    if (tvLists.get(i).getOnelist() == null) {
                        continue;
                    }
                    for (int j = 0; j < tvLists.get(i).getOnelist().size() && selectedTwo == null; j++) {
                        if (tvLists.get(i).getOnelist().get(j).getTwolist() != null
                                && tvLists.get(i).getOnelist().get(j).getTwolist().size() > 0) {
                            firstIndex = i;
                            secondIndex = j;
                            selectedTwo = tvLists.get(i).getOnelist().get(j).getTwolist().get(0);
                        }
                    }
                }
                if (selectedTwo == null) {
                    return;
                }
            }
            videoId = selectedTwo.getVid();
            videoName = selectedTwo.getTitle();
            loadLastPosition(videoId);
            setCover(selectedTwo.getCover());
            // The prefix joins group and section titles, e.g. "Ch1" and "Sec2" give "Ch1|Sec2|".
            loadVideoCode(videoId, tvLists.get(firstIndex).getOne() + "|" + tvLists.get(firstIndex).getOnelist().get(secondIndex).getTwo() + "|");
        }
    }

    /**
     * Shows the cover and play button in both cases; with no URL, only the placeholder drawable is
     * set and no image is requested.
     */
    private void setCover(String cover) {
        if (!TextUtils.isEmpty(cover)) {
            coverImage.setVisibility(View.VISIBLE);
            videoPlayButton.setVisibility(View.VISIBLE);
            coverImage.setImageUrl(cover, App.imageLoader);
        } else {
            coverImage.setVisibility(View.VISIBLE);
            videoPlayButton.setVisibility(View.VISIBLE);
            coverImage.setDefaultImageResId(R.drawable.defualt_video_cover_image);
        }
    }

    @Override
    public void openOfflineCache() {
        // When the home config sets banxing_tiku to "0" or "4", the offline cache screen is
        // refused with a message; a missing config lets it open.
        if ((HomeFragment.homeConfig != null) && (TextUtils.equals("0", HomeFragment.homeConfig.optString("banxing_tiku")) || TextUtils
                .equals("4", HomeFragment.homeConfig.optString("banxing_tiku")))) {
            showMessage("请购买课程后使用");
            return;
        }
        startActivity(new Intent(this, OfflineCachingViewVideoActNew.class).putExtra("mLearnType", learnType).putExtra("TypeTitle", videoTitle));
    }

    @Override
    public VitamioVideoView getVideoView() {
        return null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.act_tv_back:
                onBackPressed();
                break;
            case R.id.tv_more:// 分享
                ShareDialog shareDialog = new ShareDialog(appContext);
                shareDialog.setShareContentProvider(this);
                // Share fields are rebuilt just before the dialog opens, and the dialog also gets
                // this activity as its content provider.
                buildShareInfo();
                shareDialog.setShareContent(shareUrl, shareTitle,
                        "示例学堂致力于用人工智能让考试变得更简单，我在这里刷题通过了考试！");
                shareDialog.showAt(R.id.act_video_root);
                break;
            case R.id.video_play:
                // Play does nothing until a video code has been loaded.
                if (TextUtils.isEmpty(videoCode) || videoView == null) {
                    return;
                }
                // Clearing the flag makes later code replies show the cover for the next video.
                MainAct.isRefreshing = false;
                videoPlayButton.setVisibility(View.GONE);
                coverImage.setVisibility(View.GONE);
                // Starts the player that the prepared listener paused.
                videoView.start();
                break;
            default:
                break;
        }
    }

    public void onFullscreenChanged(boolean isFullscreen) {
    }

    // 根据列表播放下一集
    public void playNextOneLevel() {
        // Moves one video forward from the saved position, carrying into the next group and
        // wrapping to the start after the last group. Example: saved (0,2) with three videos in
        // group 0 becomes (1,0); saved (2,1) as the last video of the last of three groups becomes
        // (0,0).
        firstIndex = savedFirstIndex;
        secondIndex = ++savedSecondIndex;
        int size = tvLists.size();
        // size2 is taken from the current group, before any carry.
        int size2 = tvLists.get(firstIndex).getOnelist().size();

        // 判断第二层是否大于当前计数
        if (savedSecondIndex < size2) {
            secondIndex = savedSecondIndex;
        } else { // 大于则执行计算下一个第一层Index,并播放
            savedFirstIndex++;
            savedSecondIndex = 0;
            secondIndex = 0;
            // 和数据大小进行比较 不小于则重置为0 否则继续+1
            if (savedFirstIndex < size) {
                firstIndex = savedFirstIndex;
            } else {
                savedFirstIndex = 0;
                firstIndex = 0;
                savedSecondIndex = 0;
                secondIndex = 0;
            }
        }
        // The saved indices select the video; marking it and saving the indices again happen when
        // the code reply sends message 11.
        selectedOne = tvLists.get(savedFirstIndex).getOnelist().get(savedSecondIndex);
        // coverUrl is updated for the code reply's cover display; isRefreshing is not changed
        // here.
        coverUrl = selectedOne.getCover();
        loadLastPosition(selectedOne.getVid());
        loadVideoCode(selectedOne.getVid(), tvLists.get(savedFirstIndex).getOne() + "|"); // 加载视频码
    }

    // 根据列表播放下一集
    private void playNextSecondLevel() {
        // Advances through three levels with carries. Past the last video of a section it moves to
        // the next section, past the last section to the next group, and past the last group back
        // to (0,0,0), marking the section moved into as expanded. Example: saved (0,1,3) with four
        // videos in section 1 and two sections in group 0 becomes (1,0,0).
        firstIndex = savedFirstIndex;
        secondIndex = savedSecondIndex;
        thirdIndex = ++savedThirdIndex;
        // 第一层最大值
        int size = tvLists.size();
        // 第二层最大值
        int size2 = tvLists.get(savedFirstIndex).getOnelist().size();
        // 第三层最大值
        int size3 = secondLevelAdapter.getOnelist(savedFirstIndex, savedSecondIndex).getTwolist().size();

        if (savedThirdIndex < size3) { // 第三层大于计数
            secondLevelAdapter.getOnelist(savedFirstIndex, savedSecondIndex).getTwolist().get(savedThirdIndex).getVid();
        } else { // 第三层 全部播放完成
            savedSecondIndex++;
            secondIndex = savedSecondIndex;
            savedThirdIndex = 0;
            thirdIndex = 0;
            // 第二层大于计数
            if (savedSecondIndex < size2) {
                secondLevelAdapter.getOnelist(savedFirstIndex, savedSecondIndex).getTwolist().get(0).getVid();
                secondLevelAdapter.getOnelist(savedFirstIndex, savedSecondIndex).setExpland(true);
            } else { // 第二层 全部播放完成
                savedFirstIndex++;
                firstIndex = savedFirstIndex;
                savedSecondIndex = 0;
                secondIndex = 0;
                savedThirdIndex = 0;
                thirdIndex = 0;
                // 第一层大于计数
                if (savedFirstIndex < size) {
                    secondLevelAdapter.getOnelist(savedFirstIndex, 0).getTwolist().get(0).getVid();
                    secondLevelAdapter.getOnelist(savedFirstIndex, savedSecondIndex).setExpland(true);
                } else { // 第一层 全部撸完
                    savedFirstIndex = 0;
                    firstIndex = 0;
                    savedSecondIndex = 0;
                    secondIndex = 0;
                    savedThirdIndex = 0;
                    firstIndex = 0;
                    secondLevelAdapter.getOnelist(0, 0).getTwolist().get(0).getVid();
                    secondLevelAdapter.getOnelist(0, 0).setExpland(true);
                }
            }
        }
        // The selected leaf is read through the adapter's getOnelist at the saved indices.
        selectedTwo = secondLevelAdapter.getOnelist(savedFirstIndex, savedSecondIndex).getTwolist().get(savedThirdIndex);
        coverUrl = selectedTwo.getCover();
        loadLastPosition(selectedTwo.getVid());
        // The prefix is built from the adapter's dataList group title and the section title, in
        // the same form as in playSecondLevel.
        loadVideoCode(selectedTwo.getVid(), secondLevelAdapter.dataList.get(savedFirstIndex).getOne() + "|" + secondLevelAdapter.getOnelist(savedFirstIndex, savedSecondIndex).getTwo() + "|");
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, final int groupPosition,
                                final int childPosition, long id) {
        // Returns false, so this listener leaves three-level child clicks unconsumed.
        return false;
    }

    @Override
    public void onGroupExpand(int position) {
        // Collapses every other group, so only the group just expanded stays open.
        for (int i = 0; i < tvLists.size(); i++) {
            if (i != position) {
                thirdLevelList.collapseGroup(i);
            }
        }
    }
}
