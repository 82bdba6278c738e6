/*
 * Plays a course's videos in a player view above four tabbed fragments, and reports study time,
 * play position and watch history while doing so. initViews requests the chapter tree,
 * onJsonResult parses it, and handler message 1 picks the saved or first play and calls
 * loadKnowPointDetail, which fills the tab texts and starts the player. When playback completes,
 * playNextVideo advances the selection and makes the same call. The selection is held both in
 * parentPosition/childPosition/childIndex and in chapterFragment's selected fields, and
 * coursePrefs saves it after each successful load.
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
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prisavan.App;
import cn.talnono.R;
import cn.talnono.ask.VideoEvaluationAct;
import com.prisavan.baijiayun.view.BJYVideoMediaController;
import com.prisavan.bean.TvChapter;
import com.prisavan.bean.TvPlay;
import com.prisavan.bean.TvSection;
import cn.talnono.domain.VideoHistory;
import cn.talnono.main.BaseActivity;
import cn.talnono.main.HomeFragment;
import cn.talnono.main.MainAct;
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

import app.tv.TvExampleFragment;
import app.tv.TvHandoutsFragment;
import app.tv.TvIntroFragment;
import app.tv.TvListFragment;

import download.CacheLauncher;

import app.net.CloudApiClient;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

import app.util.OnlineStatusTask;
import app.util.PlayPositionReporter;
import app.util.StudyLogger;
import app.util.ReminderTask;
import app.util.Logger;

/**
 * Acts as the media controller's listener for network, download, scale and share callbacks, and as
 * the share dialog's content provider, so all of them read the current point's fields held here.
 */
public class BJYTvActivity extends BaseActivity implements View.OnClickListener, BJYVideoMediaController.OnNetworkChangeListener, BJYVideoMediaController.OnDownloadListener, BJYVideoMediaController.OnScaleChangeListener, BJYVideoMediaController.ShareInfoProvider, ShareDialog.ShareContentProvider {

    /**
     * Scratch references reused by onJsonResult while it builds the tree; once parsing ends they
     * point at the last chapter, section and play built.
     */
    public TvChapter currentChapter;
    public TvSection currentSection;
    public TvPlay currentPlay;
    public ArrayList<TvPlay> sectionPlays;
    /**
     * Id of the point whose detail last loaded successfully; both timer tasks read it and return
     * early while it is empty.
     */
    private String currentKpid;
    /**
     * Integer.MIN_VALUE means no tab has been chosen yet, so the first switchTab call always
     * builds a transaction.
     */
    private int currentTab = Integer.MIN_VALUE;
    private ImageView moreButton;
    private PlayPositionReporter playPositionReporter;
    public RelativeLayout tvImageLayout;
    private View titleBar;
    private View bottomLayout;
    /**
     * Both trackers are started in initViews, started again in onResume and stopped in onPause and
     * onDestroy; each receives the literal "14" that this class also passes to every reporter and
     * to the history entry.
     */
    private ReminderTask viewCountTracker;
    private OnlineStatusTask studyTimeTracker;
    private StudyLogger learnRecordReporter;
    private String shareUrl;
    /**
     * Set to the loaded point's kpid after playback setup; sent as vod_id to the evaluation check
     * and to the evaluation screen.
     */
    private String currentVodId;
    private String shareContent;
    private View statusBarBackground;
    public TextView titleText;
    private LinearLayout listTab, lectureTab, detailTab, exampleTab;
    private View listTabLine, lectureTabLine, detailTabLine, exampleTabLine;
    private TextView listTabText, lectureTabText, detailTabText, exampleTabText;
    public TvListFragment chapterFragment;
    public TvHandoutsFragment lectureFragment;
    public TvIntroFragment detailFragment;
    public TvExampleFragment exampleFragment;
    public SharedPreferences coursePrefs, userPrefs;
    /**
     * Activity-side copies of the chapter, section and play indices; playNextVideo advances these
     * and copies each new value into chapterFragment.
     */
    public int parentPosition, childPosition, childIndex, engineMode;
    /**
     * All text fields here except knowPointId are overwritten from the detail response on each
     * successful load; knowPointName holds the "chapter|section|" prefix built by the caller.
     */
    public String videoCode, videoTitle, briefText, detailText, lectureNotes, knowPointName, knowPointId;

    /**
     * Run by learnRecordReporter's timer; until the first detail load succeeds currentKpid is
     * null, so early ticks send nothing.
     */
    private TimerTask studyTimerTask = new TimerTask() {
        @Override
        public void run() {
            if (TextUtils.isEmpty(currentKpid)) return;
            learnRecordReporter.reportWatchVod(currentKpid, "14");
        }
    };
    /**
     * Run by playPositionReporter's timer. A positive player position replaces lastPlayPosition,
     * and a report goes out only when a point is loaded and the stored position is at least 1; for
     * example, right after a new load lastPlayPosition is -1 and a reading of 0 sends nothing.
     */
    private TimerTask progressSaveTask = new TimerTask() {
        @Override
        public void run() {
            if (player == null) return;
            if (player.getCurrentPosition() > 0) {
                lastPlayPosition = player.getCurrentPosition();
            }
            if (TextUtils.isEmpty(currentKpid) || lastPlayPosition < 1) return;
            try {
                playPositionReporter.report(currentKpid, String.valueOf(lastPlayPosition), "14", videoTitle);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Reset to -1 by each successful detail load, so a position from the previous video is not
     * reported under the new kpid.
     */
    private long lastPlayPosition = -1;

    public String exampleContent = null, questionTypeName = null, exampleJson = null;
    /**
     * Tag that onJsonResult matches to recognise the chapter list response among other JSON
     * results.
     */
    private int chaptersRequestCode = 10000;
    public ArrayList<TvChapter> chapters = new ArrayList<>();
    public ArrayList<TvSection> chapterSections;
    private View videoLayout;

    private IBJYVideoPlayer player;
    private BJYPlayerView playerView;
    private BJYVideoMediaController mediaController;

    private String vid;
    private String playToken;

    public boolean isFirstLoad = true;
    public boolean canPlay = false;
    /**
     * onBackPressed leaves directly only while both flags are true. leaveConfirmed starts true and
     * every assignment in this class sets it to true, so the evaluation dialog appears exactly
     * when checkEvaluation has set notEvaluated to false.
     */
    private boolean leaveConfirmed = true;
    private boolean notEvaluated = true;

    /**
     * Stays null if initHistoryPrefs throws; loadVideoHistory then always builds a fresh entry and
     * saveWatchHistory writes nothing.
     */
    private SharedPreferences historyPrefs;
    private VideoHistory videoHistory;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bjy_tv);
        ((View) findViewById(R.id.shiping_ll).getParent()).setVisibility(View.GONE); // the shared layout's other tabs (the program's BJYTvActivity's)
        initHistoryPrefs(appContext);
        // With this flag true, the STATE_PREPARED handler pauses the first prepared video and
        // shows the play-first button and cover instead of letting it play.
        MainAct.isRefreshing = true;
        initViews();
        // The player is built after initViews has sent the list request; the player and controller
        // are set up before this method returns, ahead of the detail load that uses them.
        initPlayer();
        learnRecordReporter = new StudyLogger(appContext);
        // The reporters are created before their timers start because each task calls its reporter
        // on every tick.
        learnRecordReporter.startTimer(studyTimerTask);
        playPositionReporter = new PlayPositionReporter(appContext);
        playPositionReporter.setCourse(App.getInstance().course);
        // The course is passed before the timer starts, so the first report already carries it.
        playPositionReporter.startTimer(progressSaveTask);
    }

    private void initHistoryPrefs(Context context) {
        // A failure here leaves historyPrefs null, which turns watch history off for this screen
        // without stopping playback.
        try {
            historyPrefs = VideoHistory.getSharedPreferences(context, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void checkEvaluation() {
        // Asks the server whether the current vod has an evaluation. Any other errcode sets both
        // flags to true so back leaves at once. A failed request leaves both flags as they were.
        ApiRequest request = new ApiRequest(HttpMethod.POST_FORM, "/course/isEvaluation");
        request.addParam("sessionid", App.getAccount(appContext).getSessionid(), ParamPosition.BODY, false);
        request.addParam("uid", App.getAccount(appContext).getUid(), ParamPosition.BODY, false);
        request.addParam("islive", "0", ParamPosition.BODY, false);
        request.addParam("vod_id", currentVodId, ParamPosition.BODY, false);
        CloudApiClient.getInstance().sendRequest(request, new ApiCallback() {
            @Override
            public void onFailure(ApiRequest req, Exception e) {
                dismissLoading();
                e.printStackTrace();
            }

            @Override
            public void onResponse(ApiRequest req, ApiResponse res) {
                dismissLoading();
                try {
                    String string = CloudApiClient.readResponse(res, req);
                    JSONObject jsonObject = new JSONObject(string);
                    int errcode = jsonObject.optInt("errcode");
                    // errcode 0 clears notEvaluated, so the next back press shows the evaluation
                    // dialog instead of leaving.
                    if (errcode == 0) {
                        notEvaluated = false;
                    } else {
                        leaveConfirmed = true;
                        notEvaluated = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void initViews() {
        statusBarBackground = findViewById(R.id.statu_background);
        exampleTab = (LinearLayout) findViewById(R.id.linear_lbl_tv_example);
        lectureTab = (LinearLayout) findViewById(R.id.linear_lbl_tv_jiangyi);
        detailTab = (LinearLayout) findViewById(R.id.linear_lbl_tv_jingjie);
        listTab = (LinearLayout) findViewById(R.id.linear_lbl_tv_list);
        // All four tab containers, the back button and the more button go to this class's onClick,
        // which dispatches on the view id.
        exampleTab.setOnClickListener(this);
        lectureTab.setOnClickListener(this);
        detailTab.setOnClickListener(this);
        listTab.setOnClickListener(this);
        findViewById(R.id.act_tv_back).setOnClickListener(this);
        listTabText = (TextView) findViewById(R.id.lbl_tv_list);
        lectureTabText = (TextView) findViewById(R.id.lbl_tv_jiangyi);
        detailTabText = (TextView) findViewById(R.id.lbl_tv_jingjie);
        exampleTabText = (TextView) findViewById(R.id.lbl_tv_example);
        listTabLine = findViewById(R.id.line_lbl_tv_list);
        lectureTabLine = findViewById(R.id.line_lbl_jiangyi);
        detailTabLine = findViewById(R.id.line_lbl_jingjie);
        exampleTabLine = findViewById(R.id.line_lbl_example);
        moreButton = (ImageView) findViewById(R.id.tv_more);
        moreButton.setOnClickListener(this);
        titleBar = findViewById(R.id.title_bar);
        tvImageLayout = (RelativeLayout) findViewById(R.id.tv_image);
        bottomLayout = findViewById(R.id.act_video_bottom_layout);
        titleText = (TextView) findViewById(R.id.title_bar_name);
        viewCountTracker = new ReminderTask(this, "14");
        studyTimeTracker = new OnlineStatusTask(this, "14");
        // The trackers start here and again in onResume, so they are running from the first frame
        // the screen shows.
        viewCountTracker.start();
        studyTimeTracker.start();
        // The title falls back to the layout's own text when no course is selected.
        if (App.getInstance().course != null)
            titleText.setText(App.getInstance().course.getCourseName());
        bottomLayout.setVisibility(View.VISIBLE);
        tvImageLayout.setVisibility(View.GONE);
        // The list request is asynchronous; its response is handled in onJsonResult and then
        // handler message 1, both of which read chapterFragment.
        loadKnowPoints();
        // switchTab(1) creates chapterFragment, which loadPlayProgressPrefs writes into just
        // below, so this call must stay ahead of it.
        switchTab(1);
        if (App.getInstance().course != null) {
            loadPlayProgressPrefs();
        }
    }

    private void initPlayer() {
        videoLayout = findViewById(R.id.fragment_video_layout);
        playerView = (BJYPlayerView) findViewById(R.id.activity_new_video_fl);
        mediaController = (BJYVideoMediaController) findViewById(R.id.fragment_video_alivc_controller);

        playerView.setAspectRatio(AspectRatio.AspectRatio_MATCH_PARENT);
        playerView.setBackgroundResource(R.drawable.explain_vedio);
        // Builds a non-looping player without background audio, with breakpoint resume on, SD as
        // the preferred definition and tied to this activity's lifecycle.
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
        // The controller receives the player before the listeners are added, and the listeners
        // write straight into the controller's fields and views.
        mediaController.setPlayer(player);
        setupPlayerListeners();
        player.supportLooping(false);
    }

    private void setupPlayerListeners() {
        // The player reports seconds. The controller's seekPosition and duration hold milliseconds
        // while the seek bar and labels use seconds; for example i = 75 and i1 = 600 give
        // seekPosition 75000, bar 75 of 600 and labels 00:01:15 / 00:10:00.
        player.addOnPlayingTimeChangeListener(new OnPlayingTimeChangeListener() {
            @Override
            public void onPlayingTimeChange(int i, int i1) {
                mediaController.seekPosition = i * 1000;
                mediaController.duration = i1 * 1000;
                mediaController.progressSeekBar.setMax(i1);
                mediaController.progressSeekBar.setProgress(i);
                mediaController.currentTimeText.setText(formatTime(i));
                mediaController.totalTimeText.setText(formatTime(i1));
            }
        });
        player.addOnPlayerStatusChangeListener(new OnPlayerStatusChangeListener() {
            @Override
            public void onStatusChange(PlayerStatus playerStatus) {
                switch (playerStatus) {
                    // Pause and completion both save history, so the stored progress follows the
                    // last reported position.
                    case STATE_PAUSED:
                        saveWatchHistory();
                        mediaController.playButton.setImageResource(R.drawable.zhanshi_icon_play);
                        break;
                    case STATE_STARTED:
                        mediaController.playButton.setImageResource(R.drawable.zhanshi_icon_pause);
                        break;
                    case STATE_PREPARED:
                        // playState 1 and the visible play-first button leave the prepared video
                        // waiting for the user's tap.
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
                    // History is saved before playNextVideo, because the next successful detail
                    // load replaces videoHistory and knowPointId.
                    case STATE_PLAYBACK_COMPLETED:
                        saveWatchHistory();
                        playNextVideo();
                        break;
                }
            }
        });
    }

    private void loadPlayProgressPrefs() {
        // Two preference files are opened: one keyed by user and course, for example "user_7_3"
        // for uid 7 and course 3, and one keyed by user alone.
        coursePrefs = getSharedPreferences("user_" + App.getAccount(appContext).getUid() + "_" + App.getInstance().course.getCourseId(), Context.MODE_PRIVATE);
        userPrefs = getSharedPreferences("user_" + App.getAccount(appContext).getUid(), Context.MODE_PRIVATE);
        // Each saved index defaults to 0 and is written both to the activity field and to the
        // fragment's selection, so the first list load restores the last position.
        parentPosition = chapterFragment.selectedChapter = coursePrefs.getInt("pPosition_bjy", 0);
        childPosition = chapterFragment.selectedSection = coursePrefs.getInt("cPosition_bjy", 0);
        childIndex = chapterFragment.selectedPlay = coursePrefs.getInt("cIndex_bjy", 0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.act_tv_back:
                onBackPressed();
                break;
            case R.id.linear_lbl_tv_list:
                // switchTab(1) already highlights the list tab itself; the other three tabs get
                // their highlight only from the calls here.
                switchTab(1);
                highlightListTab();
                break;
            case R.id.linear_lbl_tv_jiangyi:
                switchTab(2);
                highlightLectureTab();
                break;
            case R.id.linear_lbl_tv_jingjie:
                switchTab(3);
                highlightDetailTab();
                break;
            case R.id.linear_lbl_tv_example:
                switchTab(4);
                highlightExampleTab();
                break;
            case R.id.tv_more:
                // Sharing needs a loaded title and point id, which exist only after a successful
                // detail load.
                if (TextUtils.isEmpty(videoTitle) || TextUtils.isEmpty(knowPointId)) {
                    return;
                }
                ShareDialog dialog = new ShareDialog(appContext);
                dialog.setShareContentProvider(this);
                // buildShareInfo runs before setShareContent so the dialog gets the current
                // point's url and text.
                buildShareInfo();
                dialog.setShareContent(shareUrl, shareContent, "学优堂致力于用人工智能让考试变得更简单，我在这里刷题通过了考试！");
                dialog.showAt(R.id.act_video_root);
                break;
        }
    }

    @Override
    protected void onJsonResult(JSONObject json, int requestcode) {
        super.onJsonResult(json, requestcode);
        // Responses with other request codes are left to the base class; a non-zero errcode leaves
        // the lists untouched and sends no message.
        if (requestcode == chaptersRequestCode) {
            if (json.optInt("errcode") == 0) {
                // Clearing first stops a repeated response from appending a second copy of the
                // tree.
                chapters.clear();
                // The tree has three levels: fst holds chapters, each chapter's snd holds
                // sections, and each section's trd holds plays. A missing level gives an empty
                // list, never null.
                if (json.has("fst")) {
                    JSONArray fst = json.optJSONArray("fst");
                    for (int i = 0; i < fst.length(); i++) {
                        // A new section list is made per chapter and a new play list per section,
                        // so chapters never share a list.
                        chapterSections = new ArrayList<>();
                        JSONObject jsonObject = fst.optJSONObject(i);
                        currentChapter = new TvChapter();
                        currentChapter.setId(jsonObject.optString("id"));
                        currentChapter.setName(jsonObject.optString("name"));
                        if (jsonObject.has("snd")) {
                            JSONArray snd = jsonObject.optJSONArray("snd");
                            for (int j = 0; j < snd.length(); j++) {
                                JSONObject jsonObject1 = snd.optJSONObject(j);
                                currentSection = new TvSection();
                                // Only the first section of the first chapter starts expanded, and
                                // only the first play of that section starts checked.
                                if (j == 0 && i == 0)
                                    currentSection.setExpland(true);
                                currentSection.setId(jsonObject1.optString("id"));
                                currentSection.setName(jsonObject1.optString("name"));
                                sectionPlays = new ArrayList<>();
                                if (jsonObject1.has("trd")) {
                                    JSONArray trd = jsonObject1.optJSONArray("trd");
                                    for (int k = 0; k < trd.length(); k++) {
                                        JSONObject jsonObject2 = trd.optJSONObject(k);
                                        currentPlay = new TvPlay();
                                        if (i == 0 && j == 0 && k == 0)
                                            currentPlay.setIscheck(true);
                                        currentPlay.setId(jsonObject2.optString("id"));
                                        currentPlay.setName(jsonObject2.optString("name"));
                                        currentPlay.setState(jsonObject2.optInt("state"));
                                        currentPlay.setIsfree(jsonObject2.optInt("isfree"));
                                        currentPlay.setCover(jsonObject2.optString("cover"));
                                        sectionPlays.add(currentPlay);
                                    }
                                }
                                currentSection.setTvPlays(sectionPlays);
                                chapterSections.add(currentSection);
                            }
                        }
                        currentChapter.setTvSections(chapterSections);
                        chapters.add(currentChapter);
                    }
                }
                // The adapter refresh and the choice of the first play to load are left to handler
                // message 1.
                uiHandler.sendEmptyMessage(1);
            }
        }
    }

    /**
     * Message 1 follows the chapter list parse, message 2 follows a detail parse to set tab
     * visibility, and message 3 starts the evaluation check.
     */
    public Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    chapterFragment.chapterAdapter.notifyDataSetChanged();
                    try {
                        // Uses the restored indices; if they no longer fit the tree, for example a
                        // saved play index 5 in a section that now has 3 plays, get throws and the
                        // catch below takes over.
                        String kpid = chapterFragment.chapterAdapter.getSection(chapterFragment.selectedChapter, chapterFragment.selectedSection).getTvPlays().get(chapterFragment.selectedPlay).getId();
                        // The title passed on is "chapter|section|", which becomes knowPointName
                        // and later prefixes the share title.
                        String title = chapterFragment.chapterAdapter.chapters.get(chapterFragment.selectedChapter).getName() + "|" +
                                chapterFragment.chapterAdapter.getSection(chapterFragment.selectedChapter, chapterFragment.selectedSection).getName() + "|";
                        chapterFragment.chapterAdapter.getSection(chapterFragment.selectedChapter, chapterFragment.selectedSection).setExpland(true);
                        loadKnowPointDetail(kpid, title);
                    } catch (Exception e) {
                        // Fallback path: reset both the activity copies and the fragment selection
                        // to 0,0,0 so that the two stay in step. Nothing is loaded if the list is
                        // empty or the first section has no plays.
                        parentPosition = chapterFragment.selectedChapter = 0;
                        childPosition = chapterFragment.selectedSection = 0;
                        childIndex = chapterFragment.selectedPlay = 0;
                        if (chapterFragment.chapterAdapter.chapters.isEmpty()
                                || chapterFragment.chapterAdapter.chapters.get(0).getTvSections().isEmpty()
                                || chapterFragment.chapterAdapter.getSection(0, 0).getTvPlays().isEmpty()) {
                            break;
                        }
                        String kpid = chapterFragment.chapterAdapter.getSection(chapterFragment.selectedChapter, chapterFragment.selectedSection).getTvPlays().get(chapterFragment.selectedPlay).getId();
                        String title = chapterFragment.chapterAdapter.chapters.get(chapterFragment.selectedChapter).getName() + "|" +
                                chapterFragment.chapterAdapter.getSection(chapterFragment.selectedChapter, chapterFragment.selectedSection).getName() + "|";
                        chapterFragment.chapterAdapter.getSection(chapterFragment.selectedChapter, chapterFragment.selectedSection).setExpland(true);
                        loadKnowPointDetail(kpid, title);
                    }
                    // Runs after either path except the empty-tree break, and sets the
                    // controller's cover to the selected play's cover.
                    mediaController.setVideocover(chapterFragment.chapterAdapter.getSection(chapterFragment.selectedChapter, chapterFragment.selectedSection).getTvPlays().get(chapterFragment.selectedPlay).getCover());
                    break;
                case 2:
                    updateTabVisibility();
                    break;
                case 3:
                    checkEvaluation();
                    break;
            }
        }
    };

    public void switchTab(int type) {
        // Choosing the tab that is already shown returns without a transaction.
        if (currentTab == Integer.MIN_VALUE || currentTab != type) {
            currentTab = type;
        } else {
            return;
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        switch (type) {
            case 1:
                // Fragments are created lazily and then reused, so each keeps its instance across
                // tab switches.
                if (chapterFragment == null) chapterFragment = new TvListFragment();
                fragmentTransaction.replace(R.id.tv_content, chapterFragment);
                highlightListTab();
                break;
            case 2:
                if (lectureFragment == null) lectureFragment = new TvHandoutsFragment();
                fragmentTransaction.replace(R.id.tv_content, lectureFragment);
                break;
            case 3:
                if (detailFragment == null) detailFragment = new TvIntroFragment();
                fragmentTransaction.replace(R.id.tv_content, detailFragment);
                break;
            case 4:
                if (exampleFragment == null) exampleFragment = new TvExampleFragment();
                fragmentTransaction.replace(R.id.tv_content, exampleFragment);
                break;
        }
        // commitAllowingStateLoss lets a switch go through even after the activity state has been
        // saved, at the cost of that transaction not being restored.
        fragmentTransaction.commitAllowingStateLoss();
    }

    private void highlightListTab() {
        // Each highlight method gives one tab the accent text and underline colours and sets the
        // other three to grey text with an underline in the page background colour.
        listTabText.setTextColor(getResources().getColor(R.color.g3880e6));
        listTabLine.setBackgroundColor(getResources().getColor(R.color.g3880e6));
        lectureTabText.setTextColor(getResources().getColor(R.color.gb3b3b3));
        lectureTabLine.setBackgroundColor(getResources().getColor(R.color.app_Page_background_f5f5f5));
        detailTabText.setTextColor(getResources().getColor(R.color.gb3b3b3));
        detailTabLine.setBackgroundColor(getResources().getColor(R.color.app_Page_background_f5f5f5));
        exampleTabText.setTextColor(getResources().getColor(R.color.gb3b3b3));
        exampleTabLine.setBackgroundColor(getResources().getColor(R.color.app_Page_background_f5f5f5));
    }

    private void highlightLectureTab() {
        listTabText.setTextColor(getResources().getColor(R.color.gb3b3b3));
        listTabLine.setBackgroundColor(getResources().getColor(R.color.app_Page_background_f5f5f5));
        lectureTabText.setTextColor(getResources().getColor(R.color.g3880e6));
        lectureTabLine.setBackgroundColor(getResources().getColor(R.color.g3880e6));
        detailTabText.setTextColor(getResources().getColor(R.color.gb3b3b3));
        detailTabLine.setBackgroundColor(getResources().getColor(R.color.app_Page_background_f5f5f5));
        exampleTabText.setTextColor(getResources().getColor(R.color.gb3b3b3));
        exampleTabLine.setBackgroundColor(getResources().getColor(R.color.app_Page_background_f5f5f5));
    }

    private void highlightDetailTab() {
        listTabText.setTextColor(getResources().getColor(R.color.gb3b3b3));
        listTabLine.setBackgroundColor(getResources().getColor(R.color.app_Page_background_f5f5f5));
        lectureTabText.setTextColor(getResources().getColor(R.color.gb3b3b3));
        lectureTabLine.setBackgroundColor(getResources().getColor(R.color.app_Page_background_f5f5f5));
        detailTabText.setTextColor(getResources().getColor(R.color.g3880e6));
        detailTabLine.setBackgroundColor(getResources().getColor(R.color.g3880e6));
        exampleTabText.setTextColor(getResources().getColor(R.color.gb3b3b3));
        exampleTabLine.setBackgroundColor(getResources().getColor(R.color.app_Page_background_f5f5f5));
    }

    private void highlightExampleTab() {
        listTabText.setTextColor(getResources().getColor(R.color.gb3b3b3));
        listTabLine.setBackgroundColor(getResources().getColor(R.color.app_Page_background_f5f5f5));
        lectureTabText.setTextColor(getResources().getColor(R.color.gb3b3b3));
        lectureTabLine.setBackgroundColor(getResources().getColor(R.color.app_Page_background_f5f5f5));
        detailTabText.setTextColor(getResources().getColor(R.color.gb3b3b3));
        detailTabLine.setBackgroundColor(getResources().getColor(R.color.app_Page_background_f5f5f5));
        exampleTabText.setTextColor(getResources().getColor(R.color.g3880e6));
        exampleTabLine.setBackgroundColor(getResources().getColor(R.color.g3880e6));
    }

    private void updateTabVisibility() {
        // Called through message 2 after each successful detail parse. The list tab is always
        // shown; the lecture tab hides when the notes are empty.
        if (TextUtils.isEmpty(lectureNotes)) {
            lectureTab.setVisibility(View.GONE);
        } else {
            lectureTab.setVisibility(View.VISIBLE);
        }
        // "{}" also results from an example that failed to parse, so both cases hide the example
        // tab.
        if (exampleJson.equals("{}")) {
            exampleTab.setVisibility(View.GONE);
        } else {
            exampleTab.setVisibility(View.VISIBLE);
        }
        // The detail tab stays visible while either the brief or the detailed text has content.
        if (TextUtils.isEmpty(briefText) && TextUtils.isEmpty(detailText)) {
            detailTab.setVisibility(View.GONE);
        } else {
            detailTab.setVisibility(View.VISIBLE);
        }
    }

    private void buildShareInfo() {
        // On either early return shareUrl and shareContent keep their earlier values, which are
        // null before the first build.
        if (TextUtils.isEmpty(videoTitle)) return;
        if (MainAct.currentExam == null) return;
        String examName = MainAct.currentExam.getTitle();
        // The title is percent-encoded with Uri.encode so spaces or separators in it cannot break
        // the query string.
        shareUrl = "http://www.share-site.example/h5_zb/kdjj.html?cid=" + App.getInstance().course.getCourseId() + "&type=" + 14 + "&kpid=" + knowPointId + "&title=" + Uri.encode(videoTitle);
        shareContent = "[国家教材精讲]" + examName + "-" + videoTitle;
        Logger.error("shareUrl", shareUrl);
    }

    public void loadKnowPoints() {
        // Any loading indicator is dismissed first, and without a selected course no request is
        // sent.
        dismissLoading();
        if (App.getInstance().course == null) {
            return;
        }
        ApiRequest request = new ApiRequest(HttpMethod.POST_FORM, "/knowpoint/getlist");
        // The request actually sent is built by newCourseRequest with the session, user, course
        // and version fields, plus havevideo=1.
        request = newCourseRequest("/knowpoint/getlist");
        request.addParam("havevideo", "1", ParamPosition.BODY, false);
        // The request code lets onJsonResult pick this response out from others.
        requestApiWithCode(request, "javaapi", chaptersRequestCode);
    }

    public void loadKnowPointDetail(final String kpid, final String name) {
        if (App.getInstance().course == null) {
            return;
        }
        final ApiRequest request = new ApiRequest(HttpMethod.POST_FORM, "/knowpoint/getdetail");
        // Only this request, built by newCourseRequest, is sent; it carries the session, user,
        // course, version and kpid fields.
        final ApiRequest knowPointsDetailRequest = newCourseRequest("/knowpoint/getdetail");
        knowPointsDetailRequest.addParam("kpid", kpid, ParamPosition.BODY, false);
        // currentKpid and knowPointId are set when the request succeeds. The timer tasks and the
        // share dialog therefore keep the previous id if the request fails.
        // Category "10" asks for the "sd" definition; every other category asks for "ld".
        if (TextUtils.equals("10", App.getInstance().course.getCategoryid())) {
            knowPointsDetailRequest.addParam("definition", "sd", ParamPosition.BODY, false);
        } else {
            knowPointsDetailRequest.addParam("definition", "ld", ParamPosition.BODY, false);
        }
        CloudApiClient.getInstance().sendRequest(knowPointsDetailRequest, new ApiCallback() {
            @Override
            public void onFailure(ApiRequest req, Exception e) {
                // A network failure changes no state, so the previous video and selection remain.
                dismissLoading();
            }

            @Override
            public void onResponse(ApiRequest req, ApiResponse res) {
                dismissLoading();
                String result = null;
                try {
                    // If reading the body fails, result stays null and the decode step below
                    // swallows its own error, so the failure surfaces at the JSON parse and ends
                    // in the toast.
                    result = CloudApiClient.readResponse(res, req);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    // The body is URL-decoded before parsing; if decoding fails the raw text is
                    // parsed instead.
                    result = URLDecoder.decode(result, "utf-8");
                } catch (Exception e) {
                }
                try {
                    JSONObject object = new JSONObject(result);
                    int errcode = object.optInt("errcode");
                    // On success the steps run in this order: text fields, message 2 for tab
                    // visibility, vid and token, history, playback, currentVodId, message 3 for
                    // the evaluation check, then the checked flag, saved indices and list refresh.
                    if (errcode == 0) {
                        knowPointName = name;
                        lastPlayPosition = -1;
                        currentKpid = knowPointId = kpid;
                        isFirstLoad = false;
                        canPlay = true;
                        videoCode = object.optString("videocode");
                        videoTitle = object.optString("name");
                        briefText = object.optString("jianjie").trim();
                        detailText = object.optString("xiangjie").trim();
                        lectureNotes = object.optString("lecturenotes").trim();
                        exampleJson = object.optString("example").trim();
                        // exampleJson should itself be a JSON object string. If it is not, it is
                        // treated as an empty example.
                        JSONObject exampleObject;
                        try {
                            exampleObject = new JSONObject(exampleJson);
                        } catch (Exception ex) {
                            exampleJson = "{}";
                            exampleObject = new JSONObject();
                        }
                        exampleContent = exampleObject.optString("content");
                        engineMode = exampleObject.optInt("enginemode");
                        questionTypeName = exampleObject.optString("quetypename");
                        uiHandler.sendEmptyMessage(2);
                        // parameters is itself a JSON string inside the response; the vid and
                        // token read from it drive playback and are later passed to the download
                        // call.
                        JSONObject parametersObj = new JSONObject(object.optString("parameters").toString());
                        vid = parametersObj.optString("vid");
                        playToken = parametersObj.optString("token");
                        mediaController.setTitle(videoTitle);
                        mediaController.setVodId(vid);
                        // The history entry is built before playback starts, so the pause and
                        // completion callbacks have an entry to save.
                        loadVideoHistory(kpid);
                        // If vid is not a decimal number, playOnlineVideo throws and every step
                        // after it is skipped, so currentVodId keeps its old value and the toast
                        // shows.
                        playOnlineVideo(vid, playToken);
                        currentVodId = kpid;
                        uiHandler.sendEmptyMessage(3);
                        // Clears the first checked play found, breaking out of all three loops at
                        // once, then checks the newly selected play, so the list keeps one
                        // highlighted entry provided at most one was checked before.
                        for (int s = 0; s < chapterFragment.chapterAdapter.chapters.size(); s++) {
                            boolean skip = false;
                            TvChapter chapter = chapterFragment.chapterAdapter.chapters.get(s);
                            for (int k = 0; k < chapter.getTvSections().size(); k++) {
                                TvSection section = chapter.getTvSections().get(k);
                                for (int i = 0; i < section.getTvPlays().size(); i++) {
                                    TvPlay play = section.getTvPlays().get(i);
                                    if (play.ischeck()) {
                                        play.setIscheck(false);
                                        skip = true;
                                        break;
                                    }
                                }
                                if (skip) break;
                            }
                            if (skip) break;
                        }
                        chapterFragment.chapterAdapter.getSection(chapterFragment.selectedChapter, chapterFragment.selectedSection).getTvPlays().get(chapterFragment.selectedPlay).setIscheck(true);
                        if (App.getInstance().course != null && coursePrefs != null) {
                            // The three indices are committed separately and are read back by
                            // loadPlayProgressPrefs on the next start.
                            coursePrefs.edit().putInt("pPosition_bjy", chapterFragment.selectedChapter).commit();
                            coursePrefs.edit().putInt("cPosition_bjy", chapterFragment.selectedSection).commit();
                            coursePrefs.edit().putInt("cIndex_bjy", chapterFragment.selectedPlay).commit();
                        }
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                chapterFragment.chapterAdapter.notifyDataSetChanged();
                            }
                        });
                    } else if (errcode == 40002) {
                        parentPosition = chapterFragment.selectedChapter = 0;
                        childPosition = chapterFragment.selectedSection = 0;
                        childIndex = chapterFragment.selectedPlay = 0;
                        canPlay = false;
                        if (App.getInstance().course != null && coursePrefs != null) {
                            coursePrefs.edit().putInt("pPosition_bjy", chapterFragment.selectedChapter).commit();
                            coursePrefs.edit().putInt("cPosition_bjy", chapterFragment.selectedSection).commit();
                            coursePrefs.edit().putInt("cIndex_bjy", chapterFragment.selectedPlay).commit();
                        }
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                showAlertDialogWithCancel(null, "你尚未购买此课程，是否立即购买", "立即购买", new BaseDialog.ButtonCallback() {
                                    @Override
                                    public void onButtonClick(int flags, View view) {
                                        new DefaultCommodityFetcher(BJYTvActivity.this).fetchDefaultCommodity(null);
                                    }
                                }, "暂不购买", null);
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception in parsing or setup ends here and shows a short toast through
                    // the handler.
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            CustomToast.makeToast(appContext, "未知错误", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }

    /**
     * vid must be a decimal number string; anything else throws NumberFormatException, which the
     * caller's catch handles.
     */
    private void playOnlineVideo(String vidStr, String token) {
        // The player loads the online video from the numeric id and its token.
        player.setupOnlineVideoWithId(Long.parseLong(vidStr), token);
    }

    public String getShareTitle() {
        // knowPointName ends with "|", so a chapter "A", section "B" and video "C" give "A|B|C";
        // without a name, the video title alone is used.
        return !TextUtils.isEmpty(knowPointName) ? knowPointName + videoTitle : videoTitle;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (learnRecordReporter != null && !learnRecordReporter.getEnabled()) {
            learnRecordReporter.setEnabled(true);
        }
        if (playPositionReporter != null && !playPositionReporter.getEnabled()) {
            playPositionReporter.setEnabled(true);
        }
        if (studyTimeTracker != null) {
            studyTimeTracker.start();
        }
        if (viewCountTracker != null) {
            viewCountTracker.start();
        }
    }

    @Override
    public void onPause() {
        // The reporters are disabled but their timers are not cancelled here; only onDestroy
        // cancels them.
        super.onPause();
        if (learnRecordReporter != null && learnRecordReporter.getEnabled()) {
            learnRecordReporter.setEnabled(false);
        }
        if (playPositionReporter != null && playPositionReporter.getEnabled()) {
            playPositionReporter.setEnabled(false);
        }
        if (studyTimeTracker != null) {
            studyTimeTracker.stop();
        }
        if (viewCountTracker != null) {
            viewCountTracker.stop();
        }
    }

    @Override
    public void onDestroy() {
        // Timers are cancelled and trackers stopped, pending handler messages are dropped so no
        // message 1, 2 or 3 reaches views after destruction, and history is saved before the
        // player is released.
        super.onDestroy();
        if (learnRecordReporter != null) {
            learnRecordReporter.cancelTimer();
        }
        if (playPositionReporter != null) {
            playPositionReporter.cancelTask();
        }
        if (studyTimeTracker != null) {
            studyTimeTracker.stop();
        }
        if (viewCountTracker != null) {
            viewCountTracker.stop();
        }
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
        }
        if (player != null) {
            saveWatchHistory();
            player.release();
        }
    }

    @Override
    public void onBackPressed() {
        // Back first leaves fullscreen; with a player present it leaves only while both flags are
        // true, and otherwise shows the evaluation dialog; with no player it goes straight to the
        // default back action.
        if (player != null && mediaController.isFullscreenMode()) {
            mediaController.setFullscreen(false);
        } else if (player != null) {
            if (leaveConfirmed && notEvaluated) {
                // The player is stopped before the activity finishes so playback does not continue
                // behind the next screen.
                player.stop();
                super.onBackPressed();
            } else {
                showEvaluationDialog();
            }
        } else {
            super.onBackPressed();
        }
    }

    private void showEvaluationDialog() {
        // A centred, title-less dialog with a transparent, padding-free window as wide as the
        // screen.
        final Dialog dialog = new Dialog(this);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        View inflate = LayoutInflater.from(appContext).inflate(R.layout.act_evaluate_dialog, null);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        window.getDecorView().setBackgroundColor(Color.TRANSPARENT);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        // Both buttons set both flags to true before calling onBackPressed, so that call passes
        // the check and leaves instead of reopening this dialog.
        inflate.findViewById(R.id.sevaluate_leave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                leaveConfirmed = true;
                notEvaluated = true;
                onBackPressed();
                dialog.dismiss();
            }
        });
        inflate.findViewById(R.id.evaluate_evaluate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                leaveConfirmed = true;
                notEvaluated = true;
                // The evaluation screen receives the same "14", the course id and the current vod
                // id, and is started before this activity goes back.
                startActivity(new Intent(appContext, VideoEvaluationAct.class)
                        .putExtra("LearnType", "14")
                        .putExtra("islive", "0")
                        .putExtra("courseid", App.getInstance().course.getCourseId())
                        .putExtra("vod_id", currentVodId)
                        .putExtra("isLiving", false));
                onBackPressed();
                dialog.dismiss();
            }
        });
        dialog.setContentView(inflate);
        dialog.show();
    }

    /**
     * 初始化 请求
     */
    public ApiRequest newCourseRequest(String api) {
        // Every course request carries the session id, user id, course id and version "1.0" in the
        // form body; it reads the current course, so callers check it for null first.
        ApiRequest request = new ApiRequest(HttpMethod.POST_FORM, api);
        request.addParam("sessionid", App.getAccount(appContext).getSessionid(), ParamPosition.BODY, false);
        request.addParam("uid", App.getAccount(appContext).getUid(), ParamPosition.BODY, false);
        request.addParam("courseid", String.valueOf(App.getInstance().course.getCourseId()), ParamPosition.BODY, false);
        request.addParam("version", "1.0", ParamPosition.BODY, false);
        return request;
    }

    public void openOfflineCache() {
        if (player != null) {
            // Two checks on the home config: "0" in banxing_tiku, or anything other than "1" in
            // m14, blocks caching with a buy message. When the config is null both checks pass.
            if (HomeFragment.homeConfig != null && TextUtils.equals("0", HomeFragment.homeConfig.optString("banxing_tiku"))) {
                showMessage("请购买课程后使用");
                return;
            }
            if (HomeFragment.homeConfig != null && !TextUtils.equals("1", HomeFragment.homeConfig.optString("m14"))) {
                showMessage("请购买课程后使用");
                return;
            }
            // The offline cache screen gets the same "14" used throughout this class.
            startActivity(new Intent(appContext, OfflineCachingBJYTvActivity.class)
                    .putExtra("mLearnType", "14"));
        } else {
            CustomToast.makeToast(appContext, "未知错误", Toast.LENGTH_SHORT).show();
        }
    }

    public void playNextVideo() {
        // The next play is counted from the activity-side indices, and all three sizes below are
        // taken from the current position before any index moves.
        chapterFragment.selectedChapter = parentPosition;
        chapterFragment.selectedSection = childPosition;
        chapterFragment.selectedPlay = ++childIndex;
        //章列表有多长
        int x = chapterFragment.chapterAdapter.chapters.size();
        //章节点有多长
        int y = chapterFragment.chapterAdapter.getSection(parentPosition, childPosition).getTvPlays().size();
        //当前章的节有多长
        int y1 = chapterFragment.chapterAdapter.chapters.get(parentPosition).getTvSections().size();
        String kpid, title;
        // Example: at (0,1,2) with three plays in section 1 and two sections in chapter 0,
        // childIndex becomes 3, which is not below 3, so the section moves to 2, which is not
        // below 2, so the chapter moves to 1; if chapter 1 exists play (1,0,0) loads, otherwise it
        // wraps to (0,0,0).
        if (childIndex < y) {
            kpid = chapterFragment.chapterAdapter.getSection(parentPosition, childPosition).getTvPlays().get(childIndex).getId();
            title = chapterFragment.chapterAdapter.chapters.get(parentPosition).getName() + "|" + chapterFragment.chapterAdapter.getSection(parentPosition, childPosition).getName() + "|";
        } else {
            chapterFragment.selectedSection = childPosition = ++childPosition;
            chapterFragment.selectedPlay = childIndex = 0;
            if (childPosition < y1) {
                kpid = chapterFragment.chapterAdapter.getSection(parentPosition, childPosition).getTvPlays().get(childIndex).getId();
                title = chapterFragment.chapterAdapter.chapters.get(parentPosition).getName() + "|" + chapterFragment.chapterAdapter.getSection(parentPosition, childPosition).getName() + "|";
                // The section moved into is expanded so the newly selected play is visible in the
                // list.
                chapterFragment.chapterAdapter.getSection(parentPosition, childPosition).setExpland(true);
            } else {
                chapterFragment.selectedChapter = parentPosition = ++parentPosition;
                chapterFragment.selectedSection = childPosition = 0;
                chapterFragment.selectedPlay = childIndex = 0;
                if (parentPosition < x) {
                    kpid = chapterFragment.chapterAdapter.getSection(parentPosition, 0).getTvPlays().get(0).getId();
                    title = chapterFragment.chapterAdapter.chapters.get(parentPosition).getName() + "|" + chapterFragment.chapterAdapter.getSection(parentPosition, 0).getName() + "|";
                    chapterFragment.chapterAdapter.getSection(parentPosition, childPosition).setExpland(true);
                } else {
                    chapterFragment.selectedChapter = parentPosition = 0;
                    chapterFragment.selectedSection = childPosition = 0;
                    chapterFragment.selectedPlay = childIndex = 0;
                    kpid = chapterFragment.chapterAdapter.getSection(0, 0).getTvPlays().get(0).getId();
                    title = chapterFragment.chapterAdapter.chapters.get(0).getName() + "|" + chapterFragment.chapterAdapter.getSection(0, 0).getName() + "|";
                    chapterFragment.chapterAdapter.getSection(0, 0).setExpland(true);
                }
            }
        }
        // Every branch ends with one detail load, which also saves the new indices and marks the
        // play checked.
        loadKnowPointDetail(kpid, title);
    }

    @Override
    public void onNetworkChanged(boolean isWifi) {
    }

    public void onDownloadRequest() {
        openOfflineCache();
    }

    @Override
    public void onScaleChange(boolean isFullscreen) {
        if(isFullscreen){
            titleBar.setVisibility(View.GONE);
            statusBarBackground.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
        }else{
            titleBar.setVisibility(View.VISIBLE);
            statusBarBackground.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDownloadClick(boolean download) {
        // Uses the point id, vid, token and share title from the last successful detail load, so a
        // download started before any load carries empty or null values.
        CacheLauncher.startCache(null, (BaseActivity) appContext, download, knowPointId, vid, playToken, getShareTitle(), App.getInstance().course.getCourseName(), "14", "国家教材精讲", true, DownloadType.Video);
    }

    @Override
    public String[] getShareInfo() {
        buildShareInfo();
        String[] shareInfo = new String[3];
        shareInfo[0] = shareUrl;
        shareInfo[1] = shareContent;
        shareInfo[2] = "学优堂致力于用人工智能让考试变得更简单，我在这里刷题通过了考试";
        return shareInfo;
    }

    /**
     * 时间格式化
     */
    private String formatTime(int time) {
        // Turns seconds into zero-padded HH:MM:SS; for example 3725 gives 01:02:05. Hours are not
        // capped, so 360000 seconds gives 100:00:00.
        StringBuilder builder = new StringBuilder();
        builder.append(String.format("%02d", time / 3600)).append(":")
                .append(String.format("%02d", (time % 3600) / 60)).append(":")
                .append(String.format("%02d", (time % 3600) % 60));
        return builder.toString();
    }


    /**
     * Called with the kpid, so entries are stored per point. A missing key yields "", which Gson
     * parses to null, and a new entry is built; both branches set the same fields.
     */
    private void loadVideoHistory(String vid) {
        videoHistory = null;
        if (historyPrefs != null) {
            videoHistory = new Gson().fromJson(historyPrefs.getString(vid, ""), VideoHistory.class);
        }
        if (videoHistory != null) {
            videoHistory.setVid(vid);
            videoHistory.setTitle(TextUtils.isEmpty(videoTitle) ? "" : videoTitle);
            videoHistory.setCourse(App.getInstance().course);
            videoHistory.setLearntype("14");
            videoHistory.setTypeName("国家教材精讲");
        } else {
            videoHistory = new VideoHistory();
            videoHistory.setVid(vid);
            videoHistory.setTitle(TextUtils.isEmpty(videoTitle) ? "" : videoTitle);
            videoHistory.setCourse(App.getInstance().course);
            videoHistory.setLearntype("14");
            videoHistory.setTypeName("国家教材精讲");
        }
    }

    /**
     * Progress is stored in seconds from the controller's millisecond position, under the same
     * knowPointId key that loadVideoHistory reads; apply writes in the background.
     */
    private void saveWatchHistory() {
        if (historyPrefs == null) return;
        if (TextUtils.isEmpty(knowPointId) || videoHistory == null) return;
        videoHistory.setProgress(mediaController.seekPosition / 1000L);
        videoHistory.setWatchTime(new Date());
        historyPrefs.edit().putString(knowPointId, videoHistory.toJson()).apply();
        Logger.debug(activityName, videoHistory.toJson());
    }
}
