/*
 * Shows one purchased course item. It fetches the item's detail from the server and builds the
 * article, video, homework, lianxi, note, feeling and evaluation rows into detailContainer
 * according to configureType, showing each row as locked or open. onCreate reads the intent
 * extras. initData then either builds the type "5" views at once or loads the detail and lets
 * handleConfigureListResponse call setupViewsByType a single time. Later refreshes (resume, swipe,
 * finished playback) go through loadChildList and handleConfigureTypeData, which only update rows
 * that already exist. Video plays in an IBJYVideoPlayer or an ExoVideoView, chosen by the
 * livesource of the video detail, and a StudyLogger timer reports study time while one of them
 * plays.
 */
package com.prisavan.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.baijiayun.constant.VideoDefinition;
import com.baijiayun.videoplayer.IBJYVideoPlayer;
import com.baijiayun.videoplayer.VideoPlayerFactory;
import com.baijiayun.videoplayer.player.PlayerStatus;
import com.baijiayun.videoplayer.render.AspectRatio;
import com.baijiayun.videoplayer.widget.BJYPlayerView;
import com.prisavan.App;
import com.prisavan.baijiayun.view.BJYVideoMediaController;
import com.prisavan.bean.Attachment;
import com.prisavan.bean.HomeworkResult;
import com.prisavan.bean.LastPaperResult;
import com.prisavan.bean.MyBoughtCourseDetail;
import com.prisavan.bean.MyCourseListBean;
import com.prisavan.exoplayer.ExoVideoView;
import com.prisavan.exoplayer.OrientationMonitor;
import com.prisavan.offline.activity.PDFLookActivity;
import cn.talnono.view.FullRatingBar;
import com.prisavan.view.RoundAnyImageView;
import com.prisavan.view.VpSwipeRefreshLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import cn.talnono.R;

import app.util.DownloadListener2;
import app.util.FileDownloader;


import app.ui.BaseDialog;
import app.ui.CustomToast;

import app.util.AppLog;
import app.util.AppUtils;
import app.util.DebouncedClickListener;
import app.util.DensityUtil2;
import app.util.PaperFlow;
import app.util.StudyLogger;
import app.util.VolleyHttpUtil;
import com.bumptech.glide.Glide;

/**
 * Besides being the screen's activity, this class receives the BJY media controller's scale,
 * network and lock callbacks, the ExoVideoView playback and orientation callbacks, plain view
 * clicks and star-rating changes. All of them update fields of this same instance, so these fields
 * act as shared state across the callbacks.
 */
public class MyBoughtCourseDetailActivity extends BaseApiActivity implements BJYVideoMediaController.OnScaleChangeListener, BJYVideoMediaController.OnNetworkChangeListener, ExoVideoView.VideoListener, View.OnClickListener, FullRatingBar.OnRatingChangeListener, BJYVideoMediaController.OnLockChangeListener
{

    public View ganwuView;
    public TextView teacherReviewsEditText;
    public View articleView;
    public TextView teacherReviewsMoreText;
    public View evaluationView;
    public LinearLayout teacherAttachmentLayout;
    /**
     * Last configure detail parsed by Gson from getConfigureChildList. Each successful load or
     * refresh replaces it. It stays null for configureType "5", because initData and
     * refreshChildList never request it for that type, so only code that does not read it may run
     * in that case.
     */
    public MyBoughtCourseDetail courseDetail;
    public View referenceAnalysisLayout;
    public RoundAnyImageView coverImage;
    public TextView referenceAnalysisText;
    public ImageView playVideoButton;
    public TextView referenceMoreText;
    public LinearLayout videoNumberLayout;
    public TextView lockGanwuText;
    public TextView videoNumberText;
    public TextView ganwuContentText;
    public ImageView videoLockIcon;
    public ImageView ganwuLockIcon;
    public TextView videoStateText;
    public RelativeLayout playRelayout;
    /**
     * Course id from the intent. It is sent with every study log report and passed on to the
     * article, note, feeling and practice pages.
     */
    public String courseId;
    public FrameLayout videoLayout;// 默认全屏区域
    public String moduleId;
    public BJYPlayerView playerView;// 播放器view
    /**
     * Created in onCreate, where its timer is started with progressTask. onResume re-enables it if
     * it was disabled, and onDestroy cancels the timer.
     */
    public StudyLogger playerHelper;
    /**
     * Assigned only in initVideoPlayer, which only setupVideoView calls, so it is null for every
     * type except "1". The lifecycle and back handlers check for null before using it.
     */
    public IBJYVideoPlayer player;// 播放控制器
    public BJYVideoMediaController mediaController;// 播放控制控件
    /**
     * Optional list entry from the intent. refreshVideoState checks it for null before reading its
     * rate.
     */
    public MyCourseListBean.ListBean myCourseListBean;
    /**
     * Found only in setupVideoView. It is null for the other types, which onResume, onStop,
     * onPause and onDestroy all check.
     */
    public ExoVideoView exoVideoView;
    public String childId;
    public String configureId;
    public String titleValue;
    public View swipeContainer;
    /**
     * Raw "lock" extra from the intent. It is sent as isLock on both child-list requests and
     * copied into lockStateCode by initData.
     */
    public String lockState;
    public TextView evaluationNumberText;
    public String courseTitle;
    /**
     * The FullRatingBar in the evaluation row. This activity listens to its rating changes, and it
     * is made unclickable once a rating exists or has been submitted.
     */
    public FullRatingBar lockStateValue;
    public String catalogId;
    public TextView evaluationTipText;
    public String chapterTitle;
    public ImageView evaluationIcon;
    /**
     * Last nonzero star value received by onRatingChange. The submit itself uses the callback
     * argument, not this field.
     */
    public float rating;
    /**
     * Last paper loaded by handleNewPaperResponse or handleRecordPaperResponse.
     * openStudyPage("zuoye") reads its paper id, question id, time and answer from it, and shows
     * the no-homework alert while it is null.
     */
    public HomeworkResult homeworkResult;
    public View lianxiLine1;
    /**
     * Shared text field in which the last write wins: the biji content, the ganwu content or the
     * homework user answer, whichever response arrived last. openStudyPage passes it as "content"
     * to the biji and ganwu editors.
     */
    public String noteContent;
    public View lianxiLine2;
    public TextView lianxiNumberText;
    /**
     * Filled from the video detail's channelnumber. It is empty until a video has been loaded, so
     * progressTask sends no reports before playback is set up.
     */
    public String channelNumber;
    public TextView lianxiActionText;
    public TextView lianxiScoreText;
    public LinearLayout lianxiUnlockLayout;
    public ImageView lianxiLockIcon;
    public LinearLayout numberLayout;
    public View bijiLine;
    public TextView bijiNumberText;
    public TextView bijiLockText;
    public TextView bijiContentText;
    public ImageView bijiLockIcon;
    public TextView articleNumberText;
    public TextView articleTitleText;
    public TextView articleContentText;
    public ImageView articleLockIcon;
    public TextView titleText;
    public LinearLayout articleContentLayout;
    public LinearLayout detailContainer;
    public ImageView joinLabelIcon;
    public RelativeLayout fullLayout;
    public TextView homeworkTitleText;
    public VpSwipeRefreshLayout swipeContainer2;
    public TextView homeworkLockText;
    /**
     * Starts as the "type" extra and is replaced by courseDetail.getConfigureType() after every
     * successful load. It selects which rows are built and refreshed, and it is sent as "type"
     * when a new paper is loaded.
     */
    public String configureType;
    public ImageView homeworkLockIconView;
    public LinearLayout answerLayout;
    public View videoContainerView;
    public TextView homeworkShowMoreText;
    public View lianxiView;
    public TextView homeworkEditText;
    public View bijiView;
    public LinearLayout homeworkAttachmentLayout;
    public View homeworkView;
    public View teacherReviewsLayout;
    /**
     * Mirrors the media controller's lock through onLockChange. While it is true, back presses on
     * the BJY path are swallowed.
     */
    public boolean fullscreenLocked = false;
    /**
     * Compared with "0" (open) by the article, homework and feeling rows and by the video row's
     * click alert. Only initData sets it, from the intent, so server responses do not change it.
     */
    public String lockStateCode = "0";
    /**
     * Pixel width of the video area, taken once from coverImage on the first handleLiveInfo and
     * reused by every later resize. It is 0 until then, which would give a zero height in the
     * resize formulas.
     */
    public int videoWidth = 0;
    /**
     * True selects the ExoVideoView path (livesource 1) and false selects the IBJYVideoPlayer path
     * (livesource 3). It decides which player progressTask asks about and which branch
     * onBackPressed takes.
     */
    public boolean isLive = false;
    /**
     * Updated by onPlaybackStateChanged. It is the "is playing" test progressTask uses for the
     * ExoVideoView path.
     */
    public boolean isPlaying4 = false;
    /**
     * Lets onResume skip its refresh the first time, because onCreate's initData has just started
     * the initial load.
     */
    public boolean isFirstResume = true;

    /**
     * Runs on the StudyLogger timer. It reports a study log for channelNumber, moduleId and
     * courseId only while the active player is actually playing, so paused or unloaded video adds
     * no time.
     */
    public final TimerTask progressTask = new TimerTask() {

        @Override
        public void run() {
            // BJY path: the player must exist and report isPlaying. The ExoVideoView path below
            // relies on the isPlaying4 flag instead of querying the view.
            if (!isLive) {
                if (!TextUtils.isEmpty(channelNumber) && player != null && player.isPlaying()) {
                    playerHelper.reportStudyLog(channelNumber, moduleId, courseId);
                }
            } else if (!TextUtils.isEmpty(channelNumber) && exoVideoView != null) {
                if (isPlaying4) {
                    playerHelper.reportStudyLog(channelNumber, moduleId, courseId);
                }
            }
        }
    };

    /**
     * True once the item has a rating, either from the server or from a confirmed submission.
     * While it is set, onRatingChange shows no confirmation dialog.
     */
    public boolean evaluatedFlag = false;
    /**
     * Cleared when a paper request returns a nonzero errcode, which makes the zuoye click show the
     * no-homework alert. Nothing in this class sets it back to true.
     */
    public boolean homeworkAvailable = true;
    /**
     * Set by setupViewsByType so that handleConfigureTypeData knows whether to build the rows or
     * only refresh them. Rows are never built twice.
     */
    private boolean sectionViewsCreated = false;

    /**
     * Debounced so that rapid taps open at most one page. Each case checks its own lock code
     * against "0" and either opens the page through openStudyPage or shows a not-unlocked alert.
     */
    public DebouncedClickListener itemClickListener = new DebouncedClickListener() {
        @Override
        public void onDebouncedClick(View view) {
            switch (view.getId()) {
                case R.id.lockzuoye:
                case R.id.zuoyesuo: {
                    // Homework and ganwu (and wenzhang below) use the intent-based lockStateCode.
                    // For type "5", where courseDetail is null, the ganwu branch of openStudyPage
                    // does not read the detail it is given.
                    if (TextUtils.equals(getLockState(MyBoughtCourseDetailActivity.this), "0")) {
                        openStudyPage("zuoye", getCourseDetail(MyBoughtCourseDetailActivity.this));
                    } else {
                        showSimpleAlert(null, "课后作业尚未解锁", "确定", null);
                    }
                }
                break;
                case R.id.view_coursedetail_biji: {
                    // The biji row uses the server's noteLock. That row exists only for types "0",
                    // "1" and "4", and those types have loaded courseDetail before they are built.
                    if (TextUtils.equals(getCourseDetail(MyBoughtCourseDetailActivity.this).getNoteLock(), "0")) {
                        openStudyPage("biji", getCourseDetail(MyBoughtCourseDetailActivity.this));
                    } else {
                        showSimpleAlert(null, "学习笔记尚未解锁", "确定", null);
                    }
                }
                break;
                case R.id.view_coursedetail_ganwu: {
                    if (TextUtils.equals(getLockState(MyBoughtCourseDetailActivity.this), "0")) {
                        openStudyPage("ganwu", getCourseDetail(MyBoughtCourseDetailActivity.this));
                    } else {
                        showSimpleAlert(null, "学习感悟尚未解锁", "确定", null);
                    }
                }
                break;
                case R.id.view_coursedetail_lianxi: {
                    // The lianxi row is gated by the server's taskLock rather than by the intent
                    // lock code.
                    if (TextUtils.equals(getCourseDetail(MyBoughtCourseDetailActivity.this).getTaskLock(), "0")) {
                        openStudyPage("lianxi", getCourseDetail(MyBoughtCourseDetailActivity.this));
                    } else {
                        showSimpleAlert(null, "随堂练习尚未解锁", "确定", null);
                    }
                }
                break;
                case R.id.view_coursedetail_wenzhang: {
                    if (TextUtils.equals(getLockState(MyBoughtCourseDetailActivity.this), "0")) {
                        openStudyPage("wenzhang", getCourseDetail(MyBoughtCourseDetailActivity.this));
                    } else {
                        showSimpleAlert(null, "文章阅读尚未解锁", "确定", null);
                    }
                }
                break;
                default:
                    break;
            }
        }
    };

    /**
     * The order matters here: the keep-screen-on flag and the study timer are set up first, the
     * extras are read before initViews and initData use them, and initData starts the first
     * network load.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_bought_course_detail);
        //使app在前台时设备不会锁屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        playerHelper = new StudyLogger(this);
        // The timer starts before any video exists. progressTask tolerates this, since
        // channelNumber stays empty and the players stay null until a video detail arrives.
        playerHelper.startTimer(progressTask);
        playerHelper.setAction("zywatchvod");

        readIntentExtras();

        initViews();

        initData();
    }

    /**
     * Every string extra may be null when the launcher omitted it. TextUtils.equals treats a null
     * lock as locked, because null is not equal to "0".
     */
    public final void readIntentExtras() {
        titleValue = getIntent().getStringExtra("Title");
        childId = getIntent().getStringExtra("ChildId");
        configureId = getIntent().getStringExtra("Id");
        configureType = getIntent().getStringExtra("type");
        lockState = getIntent().getStringExtra("lock");
        courseId = getIntent().getStringExtra("courseId");
        courseTitle = getIntent().getStringExtra("courseTitle");
        moduleId = getIntent().getStringExtra("moduleId");
        catalogId = getIntent().getStringExtra("catalogId");
        chapterTitle = getIntent().getStringExtra("chapterTitle");
        myCourseListBean = (MyCourseListBean.ListBean) getIntent().getSerializableExtra("myCourseListBean");

    }

    /**
     * Binds only the static views of the activity layout. The section rows are inflated later by
     * the setup methods once configureType is known.
     */
    public final void initViews() {
        // 返回按钮
        findViewById(R.id.iv_back).setOnClickListener(this);
        titleText = findViewById(R.id.title);
        detailContainer = findViewById(R.id.linear_detail);
        fullLayout = findViewById(R.id.full_layout);
        swipeContainer2 = findViewById(R.id.swipe_container);
        swipeContainer2.setColorSchemeResources(R.color.theme_bar_title);
        // A swipe is routed through onRefresh, which decides whether there is anything to reload.
        swipeContainer2.setOnRefreshListener(this::onRefresh);

    }

    /**
     * For type "5" there is no child list to fetch, so the spinner is stopped at once. For other
     * types it is stopped later by handleConfigureTypeData, by the errcode branch of
     * handleChildListResponse, or by onChildListError.
     */
    private void onRefresh() {
        if (!TextUtils.equals("5", configureType)) {
            refreshChildList();
        } else {
            swipeContainer2.setRefreshing(false);
        }
    }

    /**
     * 初始化数据
     */
    public void initData() {
        // Copies the intent lock into lockStateCode, which the lock checks read.
        lockStateCode=lockState;
        configureType=configureType;

        titleText.setText(titleValue);

        // Type "5" builds the feeling row straight away without a server detail. Any other value
        // first loads the configure detail, whose response carries the real configureType and
        // builds the rows.
        if (TextUtils.equals("5", configureType))
        {
            setupViewsByType();
        }
        else
        {
            loadConfigureList();
        }

    }

    /**
     * 上次作答
     */
    public void loadLastPaper() {
        // First step of the homework flow. The response either reopens the last paper through
        // loadRecordPaper or starts a new one through loadNewPaper. All such requests show a
        // loading dialog that their success or error handler dismisses.
        Map<String, String> params = new HashMap<>();
        params.put("uid", App.loadAccount(context).getUid());
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("configureId", configureId);
        showLoading(false);
        VolleyHttpUtil.sendPostRequest(context, className, App.apiBaseUrl + "/zyMyCourse/getLastPaper",
                "卓优_我的课程_获取上次学习试卷",
                params,
                response -> handleLastPaperResponse(response),
                error -> onLastPaperError(error));

    }

    /**
     * 开始做题
     */
    public void loadNewPaper(String configureId, String pageId) {
        // Requests a fresh paper. pageId is a new 32-character id from generateRandomId, and
        // configureType is sent as "type".
        Map<String, String> params = new HashMap<>();
        params.put("uid", App.loadAccount(context).getUid());
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("configureId", configureId);
        params.put("pageid", pageId);
        params.put("type", configureType);
        showLoading(false);
        VolleyHttpUtil.sendPostRequest(context, className, App.apiBaseUrl + "/zyMyCourse/loadnewpaper",
                "卓优_我的课程_获取新学习试卷",
                params,
                response -> handleNewPaperResponse(response),
                error -> onNewPaperError(error));
    }

    /**
     * 获取答题报告
     */
    public void loadRecordPaper(String paperId) {
        // Loads an existing paper's answers and reports. paperId is also captured by the response
        // lambda so that the handler can fill it in when the response omits it.
        Map<String, String> params = new HashMap<>();
        params.put("uid", App.loadAccount(context).getUid());
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("paperid", paperId);
        showLoading(false);
        VolleyHttpUtil.sendPostRequest(context, className, App.apiBaseUrl + "/zyMyCourse/loadrecordpaper",
                "卓优_我的课程_获取答题报告或历史试卷",
                params,
                response -> handleRecordPaperResponse(paperId, response),
                error -> onRecordPaperError(error));
    }

    /**
     * 卓优-我的课程-获取学习内容详情
     */
    public void loadChildList() {
        // Same endpoint and parameters as loadConfigureList. The difference lies in the response
        // path: this one refreshes existing rows through handleConfigureTypeData and stops the
        // swipe spinner.
        Map<String, String> param = new HashMap<>();
        param.put("uid", App.loadAccount(context).getUid());
        param.put("sessionid", App.loadAccount(context).getSessionid());
        param.put("configureId", configureId);
        param.put("isLock", lockState);
        showLoading(false);
        VolleyHttpUtil.sendPostRequest(context, className, App.apiBaseUrl + "/zyMyCourse/getConfigureChildList",
                "卓优_我的课程_获取学习内容详情",
                param,
                response -> handleChildListResponse(response),
                error -> onChildListError(error));

    }


    @Override
    public void onClick(View v) {
        // The play button starts the video-detail request, which ends in handleLiveInfo. The video
        // row only reacts when it is locked, and an unlocked row does nothing here.
        switch (v.getId()) {
            case R.id.play_video: {
                loadVideoDetail();
            }
            break;
            case R.id.iv_back: {
                onBackPressed();
            }
            break;
            case R.id.view_coursedetail_video: {
                // Uses the intent-based lockStateCode, while refreshVideoState shows the row's
                // lock from courseDetail.getConfigureLock().
                if (!TextUtils.equals(lockStateCode, "0")) {
                    showSimpleAlert(null, "精讲视频尚未解锁", "确定", null);
                }
            }
            break;

            default:
                break;
        }
    }

    @Override
    public void onResume() {
        // The logger is re-enabled on each resume. Every resume after the first reloads the rows,
        // so that changes made in the pages opened from here, such as notes, ratings or homework,
        // appear on return.
        super.onResume();
        if (playerHelper != null && !playerHelper.getEnabled())
        {
            playerHelper.setEnabled(Boolean.TRUE);
        }

        if (!isFirstResume)
        {
            refreshChildList();
        }
        isFirstResume = false;

        // ExoVideoView is resumed last, after the refresh has been started.
        if (exoVideoView != null) {
            exoVideoView.onResume();
        }
    }

    @Override
    public void onStop() {
        // Pauses ExoVideoView playback when the activity is no longer visible. The BJY player is
        // paused earlier, in onPause.
        super.onStop();
        if (exoVideoView != null)
        {
            exoVideoView.pauseVideo();
        }
    }

    @Override
    public void onPause() {
        // Pauses both players when the activity loses focus. Each player is null-checked because
        // only type "1" creates them.
        super.onPause();
        if (player != null) {
            player.pause();
        }
        PlayerView exoPlayerView = exoVideoView;
        if (exoPlayerView != null) {
            exoPlayerView.onPause();
        }
    }

    @Override
    public void onDestroy() {
        // Releases the BJY player, stops the study timer so progressTask no longer runs, and
        // releases ExoVideoView. Each step is guarded by a null check.
        super.onDestroy();
        if (player != null) {
            player.release();
        }
        if (playerHelper != null)
        {
            playerHelper.cancelTimer();
        }
        if (exoVideoView != null) {
            exoVideoView.releasePlayer();
        }
    }

    @Override
    public void onBackPressed() {
        // Chooses the handler by player path. A locked controller swallows the press, a fullscreen
        // player is returned to portrait, and only otherwise is the activity closed. On the BJY
        // path mediaController is non-null whenever player is, because initVideoPlayer sets both.
        if (!isLive)
        {
            // 锁屏状态下不响应返回键
            if (fullscreenLocked) {
                return;
            }
            // 播放器不为空 且 全屏
            if (player != null && mediaController.isFullscreenMode()) {
                //设置为竖屏
                mediaController.setFullscreen(false);

            } else {
                super.onBackPressed();
            }
        }
        else
        {
            // 锁屏状态下不响应返回键
            if (exoVideoView.getIsLock()) {
                return;
            }
            // 全屏状态
            if (exoVideoView != null && exoVideoView.isLandscapeMode())
            {
                // Leaves landscape instead of closing the activity. A second back press then
                // reaches super.onBackPressed.
                exoVideoView.setFullscreenEnabled(false);
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    public void onScaleChange(boolean isVertical) {
        // 全屏
        if (isVertical) {
            // Moves the same videoLayout between the inline playRelayout and the fullscreen
            // fullLayout. A view can have only one parent, so it is removed from one container
            // before it is added to the other.
            playRelayout.removeView(videoLayout);
            fullLayout.addView(videoLayout);
            fullLayout.setVisibility(View.VISIBLE);
        } else {
            fullLayout.removeView(videoLayout);
            playRelayout.addView(videoLayout);
            fullLayout.setVisibility(View.GONE);
            // Inline size is restored as 16:9 from videoWidth, e.g. a width of 1080 gives a height
            // of 1080*9/16 = 607 after integer division.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) videoLayout.getLayoutParams();
            params.width = videoWidth;
            params.height = videoWidth * 9 / 16;
            videoLayout.setLayoutParams(params);
        }
    }




    @Override
    public void onRatingChange(float stars) {
        // A zero value is ignored, so a cleared bar never prompts. When the item is already rated,
        // evaluatedFlag suppresses the dialog.
        if (stars == 0) {
            return;
        }
        rating = stars;
        if (!evaluatedFlag) {
            showTwoButtonAlert("提示", "请确认是否给出该评价？", "确定", new BaseDialog.ButtonCallback() {
                @Override
                public void onButtonClick(int which, View v) {
                    evaluatedFlag = true;
                    // The float star value is truncated to int for the request, e.g. 3.5 is sent
                    // as "3". The bar is disabled right away so that a second rating cannot be
                    // started while the request is running.
                    submitEvaluation((int) stars);
                    lockStateValue.setClickable(false);
                }
            }, "取消", new BaseDialog.ButtonCallback() {
                @Override
                public void onButtonClick(int which, View v) {
                    // Cancelling clears the bar to zero and keeps it clickable, so the user can
                    // rate again.
                    evaluatedFlag = false;
                    lockStateValue.setStar(0);
                    lockStateValue.setClickable(true);
                }
            });
        }
    }




    /**
     * Initial detail load. Its response stores courseDetail, adopts the server's configureType and
     * builds the rows. Failures only show a toast, which leaves the container empty.
     */
    public void loadConfigureList() {
        Map<String, String> param = new HashMap<>();
        param.put("uid", App.loadAccount(context).getUid());
        param.put("sessionid", App.loadAccount(context).getSessionid());
        param.put("configureId", configureId);
        param.put("isLock", lockState);
        showLoading(false);
        VolleyHttpUtil.sendPostRequest(context, className, App.apiBaseUrl + "/zyMyCourse/getConfigureChildList",
                "卓优_我的课程_获取学习内容详情",
                param,
                response -> handleConfigureListResponse(response),
                error -> onConfigureListError(error));
    }

    /**
     * 获取笔记或感悟详情
     */
    public void loadSectionData(String type) {
        // "biji" fetches the note by configureId and childId. "ganwu" fetches the feeling by
        // catalogId. Any other type does nothing. Both responses write their text into
        // noteContent.
        switch (type) {
            case "biji":
                Map<String, String> params = new HashMap<>();
                params.put("uid", App.loadAccount(context).getUid());
                params.put("sessionid", App.loadAccount(context).getSessionid());
                params.put("configureId", configureId);
                params.put("configureChildId", childId);
                showLoading(false);
                VolleyHttpUtil.sendPostRequest(context, className, App.apiBaseUrl + "/zy/getNoteByconfigureId",
                        "获取笔记详情",
                        params,
                        response -> handleNoteResponse(response),
                        error -> onNoteError(error));
                break;
            case "ganwu":
                Map<String, String> param = new HashMap<>();
                param.put("uid", App.loadAccount(context).getUid());
                param.put("sessionid", App.loadAccount(context).getSessionid());
                param.put("catalogId", catalogId);
                showLoading(false);
                VolleyHttpUtil.sendPostRequest(context, className, App.apiBaseUrl + "/zy/getPerceptionBycatelogId",
                        "获取学习感悟",
                        param,
                        response -> handleFeelingResponse(response),
                        error -> onFeelingError(error));
                break;
            default:
                break;
        }
    }

    /**
     * Requests the playable video detail for this configure id. A success is passed whole to
     * handleLiveInfo.
     */
    public void loadVideoDetail() {
        Map<String, String> params = new HashMap<>();
        params.put("uid", App.loadAccount(context).getUid());
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("configureId", configureId);
        showLoading(false);
        VolleyHttpUtil.sendPostRequest(context, className, App.apiBaseUrl + "/zyMyCourse/getVideoDetailByConfigureId",
                "卓优_我的课程_获取视频详情",
                params,
                response -> handleVideoDetailResponse(response),
                error -> onVideoDetailError(error));

    }

    /**
     * 根据视频来源初始化对应的播放器
     */
    public void handleLiveInfo(String videoInfo) {

            // Hides the play button and cover and sizes videoLayout from the cover's width. It
            // then picks the player from livesource: 3 uses the BJY player with a vid and token,
            // and 1 uses ExoVideoView with a URL. Any other livesource starts no player, and the
            // cover and button stay hidden.
            playVideoButton.setVisibility(View.GONE);
            coverImage.setVisibility(View.GONE);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) videoLayout.getLayoutParams();
            // The width is captured only on the first call, while the cover is still laid out.
            // Later calls reuse it, so a hidden cover cannot yield a zero width.
            if (videoWidth == 0) {
                videoWidth = coverImage.getWidth();
                params.width = videoWidth;
            }
            else
            {
                params.width = videoWidth;
            }

            try {
                JSONObject object = new JSONObject(videoInfo);
                channelNumber = object.optString("channelnumber");
                int liveSource = object.optInt("livesource");
                // livesource 3 plays through the BJY player in a 16:9 box, e.g. a width of 1080
                // gives a height of 607.
                if (liveSource == 3) {
                    isLive = false;
                    params.height = params.width * 9 / 16;
                    videoLayout.setLayoutParams(params);
                    videoLayout.setVisibility(View.VISIBLE);
                    // "parameters" holds a JSON object encoded as a string, so it is parsed a
                    // second time to read vid and token.
                    JSONObject parameters = new JSONObject(object.optString("parameters"));
                    String vid = parameters.optString("vid");
                    String token = parameters.optString("token");
                    mediaController.setVodId(vid);
                    setupOnlineVideo(vid, token);
                } else if (liveSource == 1) {
                    // livesource 1 plays a URL from "videocode" in ExoVideoView with a 4:3 box,
                    // e.g. a width of 1080 gives a height of 810.
                    isLive = true;
                    params.height = params.width * 3 / 4;
                    exoVideoView.setLayoutParams(params);
                    exoVideoView.setVisibility(View.VISIBLE);
                    setupVodVideo(object.optString("videocode"));
                }
            } catch (JSONException e) {
                // A malformed detail is only printed. In that case the button and cover are
                // already hidden and no player starts.
                e.printStackTrace();
            }

    }

    private void checkZuoyeLineCount() {
        // Runs from a post() after setText, because a TextView's line count is only known after
        // layout. More than seven lines reveals the "more" toggle, which matches the seven-line
        // limit that toggleZuoyeExpand restores.
        if (homeworkEditText.getLineCount() > 7) {
            homeworkShowMoreText.setVisibility(View.VISIBLE);
        }
    }

    private void toggleZuoyeExpand(View v) {
        // The tag holds the expanded state as a Boolean. setupHomeworkView initialises it to
        // false, so the cast never sees null. Each click flips the tag, the label and the arrow
        // icon.
        boolean isShowMore = (boolean) v.getTag();
        if (!isShowMore) {
            v.setTag(true);
            homeworkShowMoreText.setText("收起");
            Drawable drawable = getDrawable(R.mipmap.course_detail_jiantou_huang_up);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            homeworkShowMoreText.setCompoundDrawables(null, null, drawable, null);
            // Integer.MAX_VALUE removes the line cap. The collapse branch puts back the seven-line
            // cap.
            homeworkEditText.setMaxLines(Integer.MAX_VALUE);
        } else {
            v.setTag(false);
            homeworkShowMoreText.setText("展开更多");
            Drawable drawable = getDrawable(R.mipmap.course_detail_jiantou_huang_xia);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            homeworkShowMoreText.setCompoundDrawables(null, null, drawable, null);
            homeworkEditText.setMaxLines(7);
        }
    }

    private void checkTeacherReviewLineCount() {
        // Same seven-line rule as checkZuoyeLineCount, applied to the teacher review text.
        if (teacherReviewsEditText.getLineCount() > 7) {
            teacherReviewsMoreText.setVisibility(View.VISIBLE);
        }
    }

    private void toggleTeacherReviewExpand(View v) {
        // Same toggle as toggleZuoyeExpand, for the teacher review text. Its tag is initialised in
        // setupHomeworkView.
        boolean isShowMore = (boolean) v.getTag();
        if (!isShowMore) {
            v.setTag(true);
            teacherReviewsMoreText.setText("收起");
            Drawable drawable = getDrawable(R.mipmap.course_detail_jiantou_huang_up);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            teacherReviewsMoreText.setCompoundDrawables(null, null, drawable, null);
            teacherReviewsEditText.setMaxLines(Integer.MAX_VALUE);
        } else {
            v.setTag(false);
            teacherReviewsMoreText.setText("展开更多");
            Drawable drawable = getDrawable(R.mipmap.course_detail_jiantou_huang_xia);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            teacherReviewsMoreText.setCompoundDrawables(null, null, drawable, null);
            teacherReviewsEditText.setMaxLines(7);
        }
    }

    private void toggleReferenceExpand(View v) {
        // Same toggle for the reference analysis text. Its "more" link is revealed by the Runnable
        // posted in updateHomeworkViews.
        boolean isShowMore = (boolean) v.getTag();
        if (!isShowMore) {
            v.setTag(true);
            referenceMoreText.setText("收起");
            Drawable drawable = getDrawable(R.mipmap.course_detail_jiantou_huang_up);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            referenceMoreText.setCompoundDrawables(null, null, drawable, null);
            referenceAnalysisText.setMaxLines(Integer.MAX_VALUE);
        } else {
            v.setTag(false);
            referenceMoreText.setText("展开更多");
            Drawable drawable = getDrawable(R.mipmap.course_detail_jiantou_huang_xia);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            referenceMoreText.setCompoundDrawables(null, null, drawable, null);
            referenceAnalysisText.setMaxLines(7);
        }
    }

    public final String generateRandomId() {
        // Removes the four hyphens from a random UUID. The 36-character form has hyphens at
        // indexes 8, 13, 18 and 23, so the slices [0,8), [9,13), [14,18), [19,23) and [24,36) join
        // into 32 hex characters. The result is used as the pageid of a new paper.
        String id = UUID.randomUUID().toString();
        String substring = id.substring(0, 8);
        String substring1 = id.substring(9, 13);
        String substring2 = id.substring(14, 18);
        String substring3 = id.substring(19, 23);
        String substring4 = id.substring(24);
        return substring + substring1 + substring2 + substring3 + substring4;

    }

    /**
     * 在线视频
     */
    public final void setupOnlineVideo(String vid, String token) {
        // vid must be numeric text, because Long.parseLong throws NumberFormatException otherwise.
        // handleLiveInfo only catches JSONException.
        player.setupOnlineVideoWithId(Long.parseLong(vid), token);
    }

    public final void setupVodVideo(String url) {
        // Plays the URL taken from "videocode" in ExoVideoView.
        exoVideoView.playUrl(url, "");
    }

    public final void refreshChildList() {
        // Type "5" has no child list, so only the feeling row's text is reloaded. Every other type
        // reloads the detail and refreshes its rows.
        if (!TextUtils.equals("5", configureType)) {
            loadChildList();
        } else {
            refreshFeelingState();
        }
    }

    public void setupViewsByType() {
        // Sets the flag first, so that any type value, even one with no case below, counts as
        // built, and later refreshes never try to build again. Type "2" and unknown types add no
        // rows.
        sectionViewsCreated = true;
        switch (configureType) {
            case "0":
                setupArticleView();
                break;
            case "1":
                setupVideoView();
                break;
            case "3":
                setupHomeworkView();
                break;
            case "4":
                setupLianxiView();
                break;
            case "5":
                setupFeelingView();
                break;
            default:
                break;
        }
    }
    public final void setupHomeworkView() {
        // inflate the layout and add to container
        homeworkView = LayoutInflater.from(this).inflate(R.layout.view_coursedetail_zuoye, null);
        // Inflated without a parent, so the root's XML layout params are ignored and the container
        // applies its own defaults.
        detailContainer.addView(homeworkView);
        // initialize homework view
        homeworkEditText = homeworkView.findViewById(R.id.zuoye_edit);
        homeworkShowMoreText = homeworkView.findViewById(R.id.zuoye_show_more);
        // Each expandable text keeps its expanded state in its tag. The toggles cast the tag to
        // boolean, so it must start as false.
        homeworkShowMoreText.setTag(false);
        homeworkLockIconView = homeworkView.findViewById(R.id.zuoyesuo);
        homeworkTitleText = homeworkView.findViewById(R.id.zuoye_title);
        homeworkLockText = homeworkView.findViewById(R.id.lockzuoye);
        answerLayout = homeworkView.findViewById(R.id.answerlayout);
        // The homework lock text is clickable. itemClickListener opens the zuoye editor or shows
        // the locked alert.
        homeworkLockText.setOnClickListener(itemClickListener);
        homeworkAttachmentLayout = homeworkView.findViewById(R.id.zuoye_attachment);
        teacherReviewsLayout = homeworkView.findViewById(R.id.teacher_reviews);
        teacherReviewsEditText = homeworkView.findViewById(R.id.teacher_reviews_edit);
        teacherReviewsMoreText = homeworkView.findViewById(R.id.teacher_reviews_shwo_more);
        teacherReviewsMoreText.setTag(false);
        teacherAttachmentLayout = homeworkView.findViewById(R.id.teacher_reviews_attachment);
        referenceAnalysisLayout = homeworkView.findViewById(R.id.reference_analysis_layout);
        referenceAnalysisText = homeworkView.findViewById(R.id.zuoye_reference_analysis_edit);
        referenceMoreText = homeworkView.findViewById(R.id.zuoye_reference_analysis_show_more);
        referenceMoreText.setTag(false);

        // 获取作业详情
        refreshHomeworkState();

    }

    /**
     * 更新作业内容 包含
     * 老师点评
     * 作业答案解析状态
     *
     * @param zuoyeText1 作业答案
     * @param pingyuText1 老师点评
     * @param jiexiText1 参考解析
     */
    public void updateHomeworkViews(String zuoyeText1, String pingyuText1, String jiexiText1) {
        // An empty answer gives the "write" action style with the orange arrow. A non-empty answer
        // shows the answer text and, when a reference analysis exists, that analysis as well. The
        // teacher review is handled separately and shown whenever it is non-empty. The layouts are
        // only made visible here, never hidden again.
        if (TextUtils.isEmpty(zuoyeText1))
        {
            homeworkLockText.setTextColor(getResources().getColor(R.color.gff8e35));
            Drawable drawable = getResources().getDrawable(R.mipmap.course_detail_jiantou_huang);
            homeworkLockText.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
            homeworkLockText.setText("写作业");
        }
        else
        {
            homeworkLockText.setText("编辑作业");
            // The stored answer is HTML. It is converted and flattened to plain text, so the
            // answer box shows no formatting, unlike the review and analysis boxes, which keep
            // their spans.
            homeworkEditText.setText(Html.fromHtml(zuoyeText1).toString());
            homeworkEditText.post(() -> checkZuoyeLineCount());
            // The reference analysis is shown only together with an existing answer. An item with
            // no answer hides the analysis even when the server sent one.
            if (!TextUtils.isEmpty(jiexiText1))
            {
                referenceAnalysisLayout.setVisibility(View.VISIBLE);
                referenceAnalysisText.setText(Html.fromHtml(jiexiText1));
                // Posted so that the line count is measured after layout. The static getters read
                // the fields of this same activity instance.
                referenceAnalysisText.post(new Runnable() {
                    @Override
                    public void run() {
                        if (getReferenceAnalysisText(MyBoughtCourseDetailActivity.this).getLineCount()>7){
                            getReferenceMoreText(MyBoughtCourseDetailActivity.this).setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        }
        if (!TextUtils.isEmpty(pingyuText1))
        {
            teacherReviewsLayout.setVisibility(View.VISIBLE);
            teacherReviewsEditText.setText(Html.fromHtml(pingyuText1));

            // Line count is checked after layout, as for the homework answer.
            teacherReviewsEditText.post(() -> checkTeacherReviewLineCount());
        }
    }

    public final void setupFeelingView() {
        // inflate the layout and add to container
        ganwuView = LayoutInflater.from(this).inflate(R.layout.view_coursedetail_ganwu, null);
        // The feeling row has no lianxi, biji or evaluation rows. The whole row view is the click
        // target, and itemClickListener gates it by lockStateCode.
        detailContainer.addView(ganwuView);
        ganwuLockIcon = ganwuView.findViewById(R.id.ganwusuo);
        lockGanwuText = ganwuView.findViewById(R.id.lockganwu);
        ganwuContentText = ganwuView.findViewById(R.id.ganwu_content);
        ganwuView.setOnClickListener(itemClickListener);
        refreshFeelingState();
    }

    /**
     * Empty text shows the orange "take note" action and the not-complete badge. Any text shows
     * the grey "edit" action, the complete badge and the note itself. The content view is only
     * made visible here, so hiding it is left to the refresh methods' locked branches.
     */
    public void updateNoteText(String noteText1) {
        if (TextUtils.isEmpty(noteText1)) {
            bijiLockText.setTextColor(getResources().getColor(R.color.gff8e35));
            bijiLockText.setText("记笔记");
            bijiNumberText.setBackgroundResource(R.mipmap.item_mycourse_third_nocomplete);
            Drawable drawable = getResources().getDrawable(R.mipmap.course_detail_jiantou_huang);
            bijiLockText.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
        } else {
            bijiLockText.setTextColor(getResources().getColor(R.color.g999999));
            bijiLockText.setText("编辑笔记");
            bijiNumberText.setBackgroundResource(R.mipmap.item_mycourse_third_complete);
            Drawable drawable = getResources().getDrawable(R.mipmap.course_detail_jiantou_hui);
            bijiLockText.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
            bijiContentText.setVisibility(View.VISIBLE);
            bijiContentText.setText(noteText1);
        }
    }

    /**
     * The action text stays orange with the same arrow in both states. Only its label and the
     * visibility of the content change.
     */
    public void updateFeelingText(String noteText1) {
        if (TextUtils.isEmpty(noteText1)) {
            ganwuContentText.setVisibility(View.GONE);
            lockGanwuText.setText("写感悟");
        } else {
            ganwuContentText.setVisibility(View.VISIBLE);
            lockGanwuText.setText("编辑感悟");
            ganwuContentText.setText(noteText1);
        }
        lockGanwuText.setTextColor(getResources().getColor(R.color.gff8e35));
        Drawable drawable = getResources().getDrawable(R.mipmap.course_detail_jiantou_huang);
        lockGanwuText.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);

    }

    /**
     * 更新老师点评的附件列表
     */
    public void showTeacherAttachments(List<Attachment> list) {
        // Clears the old list first, so that repeated loads do not add duplicate rows. An
        // attachment whose local file is missing, or whose title maps outside the cache folder, is
        // shown with the download icon.
        teacherAttachmentLayout.removeAllViews();
        for (Attachment attachment : list) {
            // The flag is true when the file has to be fetched before it can be opened.
            boolean isDownload = false;
            File file = getAttachmentFile(attachment);
            if (file != null && file.exists()) {
                isDownload = false; // 已经下载，直接打开
            } else {
                isDownload = true; // 未下载，需要先下载
            }
            View createAttachmentView = createAttachmentView(attachment, isDownload);
            teacherAttachmentLayout.addView(createAttachmentView);
        }
    }

    /**
     * 更新作业中的附件列表
     */
    public void showHomeworkAttachments(List<Attachment> list) {
        // Same rule as showTeacherAttachments, applied to the student's homework attachments.
        homeworkAttachmentLayout.removeAllViews();
        for (Attachment attachment : list) {
            boolean isDownload = false;
            File file = getAttachmentFile(attachment);
            if (file != null && file.exists()) {
                isDownload = false; // 已经下载，直接打开
            } else {
                isDownload = true; // 未下载，需要先下载
            }
            View createAttachmentView = createAttachmentView(attachment, isDownload);
            homeworkAttachmentLayout.addView(createAttachmentView);
        }
    }

    /**
     * 解析附件列表
     */
    public final List<Attachment> parseAttachments(String attachments) {
        // Splits the text on ";" into entries. An entry "name.pdf,files/name.pdf" gives the title
        // "name.pdf" and the url "files/name.pdf". An entry whose first comma part contains "http"
        // is used whole as the url, with the text after the last "/" as the title. An entry
        // without a comma does the same. Null or empty input returns an empty list.
        List<Attachment> attachmentList = new ArrayList<>();
        if (!TextUtils.isEmpty(attachments)) {
            String[] array = attachments.split(";");
            for (int i = 0; i < array.length; i++) {
                String title;
                String url;
                // 解析附件
                if (array[i].split(",").length >= 2) {
                    // In this branch url keeps the full entry, including any text after the comma.
                    if (array[i].split(",")[0].contains("http")) {
                        title = array[i].substring(array[i].lastIndexOf("/") + 1);
                        url = array[i];
                    } else {
                        title = array[i].split(",")[0];
                        url = array[i].split(",")[1];
                    }
                } else {
                    String substring = array[i].split(",")[0];
                    title = substring.substring(substring.lastIndexOf("/") + 1);
                    url = array[i].split(",")[0];
                }
                // The extension keeps its dot and is read from the last "." of the url, e.g.
                // "files/a.b.pdf" gives ".pdf".
                String substring1 = url.substring(url.lastIndexOf("."));
                Attachment attachment = new Attachment(title, url, substring1);
                attachmentList.add(attachment);
            }
        }
        return attachmentList;
    }

    /**
     * 打开附件
     */
    private void openAttachment(Attachment attachment, ProgressBar bar, View text) {
        // Resolves the local file, downloads it if it is missing, and opens images in
        // PictureViewerActivity and PDFs in PDFLookActivity. The listed audio, video, office,
        // archive and text types show the unsupported toast, and other extensions do nothing. A
        // null file means the title maps outside the cache folder and is treated as unsupported.
        File file = getAttachmentFile(attachment);
        if (file == null) {
            CustomToast.makeToast(context, "暂不支持打开该类型的文件", Toast.LENGTH_LONG).show();
            return;
        }
        // The cache subfolder may not exist yet on the first download, so it is created before
        // FileDownloader writes into it.
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        Intent intent = null;
        // The progress bar of this row shows the download. On success the same extension dispatch
        // runs with the downloaded file, and on error the bar is hidden and the message is
        // toasted.
        if (!file.exists()) {
            bar.setVisibility(View.VISIBLE);
            // 下载
            CustomToast.makeToast(this, "正在下载", Toast.LENGTH_SHORT).show();
            new FileDownloader(attachment.getUrl(), file, new DownloadListener2() {
                @Override
                public void onError(String msg) {
                    bar.setVisibility(View.GONE);
                    Toast.makeText(MyBoughtCourseDetailActivity.this, msg, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(File file) {
                    bar.setVisibility(View.GONE);
                    // The extension is taken after the last "." of the saved name and lowercased,
                    // so "Scan.JPG" is matched as "jpg".
                    String substring = file.getName().substring
                            (file.getName().lastIndexOf(".") + 1, file.getName().length()).toLowerCase();
                    Intent intent = null;
                    switch (substring) {
                        case "png":
                        case "jpg":
                        case "gif":
                        case "bmp":
                        case "jpeg":
                            intent = new Intent();
                            intent.setClass(context, PictureViewerActivity.class);
                            intent.putExtra("filePath", file.getPath());
                            intent.putExtra("fileName", file.getName());
                            break;
                        case "mp3":
                        case "mp4":
                        case "3gp":
                            CustomToast.makeToast(context, "暂不支持打开该类型的文件", Toast.LENGTH_LONG).show();
                            break;
                        case "doc":
                        case "docx":
                            CustomToast.makeToast(context, "暂不支持打开该类型的文件", Toast.LENGTH_LONG).show();
                            break;
                        case "xls":
                        case "xlsx":
                            CustomToast.makeToast(context, "暂不支持打开该类型的文件", Toast.LENGTH_LONG).show();
                            break;
                        case "ppt":
                        case "pptx":
                            CustomToast.makeToast(context, "暂不支持打开该类型的文件", Toast.LENGTH_LONG).show();
                            break;
                        case "zip":
                            CustomToast.makeToast(context, "暂不支持打开该类型的文件", Toast.LENGTH_LONG).show();
                            break;
                        case "rtf":
                            CustomToast.makeToast(context, "暂不支持打开该类型的文件", Toast.LENGTH_LONG).show();
                            break;
                        case "txt":
                            CustomToast.makeToast(context, "暂不支持打开该类型的文件", Toast.LENGTH_LONG).show();
                            break;
                        case "rar":
                            CustomToast.makeToast(context, "暂不支持打开该类型的文件", Toast.LENGTH_LONG).show();
                            break;
                        case "pdf":
                            intent = new Intent();
                            intent.setClass(context, PDFLookActivity.class);
                            intent.putExtra("pdfPath", file.getPath());
                            intent.putExtra("pdfUrl", attachment.getUrl());
                            intent.putExtra("pdfName", file.getName());
                            break;
                        default:
                            break;
                    }

                    // Only images and PDFs build an intent. The other cases either toast or fall
                    // through, and then no activity is started.
                    if (intent != null) {
                        startActivity(intent);
                    }
                }

                @Override
                public void onProgress(int progress) {
                    bar.setProgress(progress);
                }
            }).start();
        } else {
            // Same extension dispatch as in onSuccess above, for a file that is already cached.
            String substring = file.getName().substring
                    (file.getName().lastIndexOf(".") + 1, file.getName().length()).toLowerCase();
            switch (substring) {
                case "png":
                case "jpg":
                case "gif":
                case "bmp":
                case "jpeg":
                    intent = new Intent();
                    intent.setClass(context, PictureViewerActivity.class);
                    intent.putExtra("filePath", file.getPath());
                    intent.putExtra("fileName", file.getName());
                    break;
                case "mp3":
                case "mp4":
                case "3gp":
                    CustomToast.makeToast(context, "暂不支持打开该类型的文件", Toast.LENGTH_LONG).show();
                    break;
                case "doc":
                case "docx":
                    CustomToast.makeToast(context, "暂不支持打开该类型的文件", Toast.LENGTH_LONG).show();
                    break;
                case "xls":
                case "xlsx":
                    CustomToast.makeToast(context, "暂不支持打开该类型的文件", Toast.LENGTH_LONG).show();
                    break;
                case "ppt":
                case "pptx":
                    CustomToast.makeToast(context, "暂不支持打开该类型的文件", Toast.LENGTH_LONG).show();
                    break;
                case "zip":
                    CustomToast.makeToast(context, "暂不支持打开该类型的文件", Toast.LENGTH_LONG).show();
                    break;
                case "rtf":
                    CustomToast.makeToast(context, "暂不支持打开该类型的文件", Toast.LENGTH_LONG).show();
                    break;
                case "txt":
                    CustomToast.makeToast(context, "暂不支持打开该类型的文件", Toast.LENGTH_LONG).show();
                    break;
                case "rar":
                    CustomToast.makeToast(context, "暂不支持打开该类型的文件", Toast.LENGTH_LONG).show();
                    break;
                case "pdf":
                    intent = new Intent();
                    intent.setClass(context, PDFLookActivity.class);
                    intent.putExtra("pdfPath", file.getPath());
                    intent.putExtra("pdfUrl", attachment.getUrl());
                    intent.putExtra("pdfName", file.getName());
                    break;
                default:
                    break;
            }
            if (intent != null) {
                startActivity(intent);
            }
        }
    }


    /**
     * 附件在本地缓存目录中的文件，不在该目录内时返回 null
     */
    private File getAttachmentFile(Attachment attachment) {
        // Maps the attachment title to a file in the "zy" folder of the external cache dir. When
        // the title's canonical path does not lie under that folder, e.g. "../a.pdf", which
        // resolves one level up, it returns null. An IOException during canonicalisation also
        // gives null, and callers treat null as unsupported.
        File dir = new File(getExternalCacheDir(), "zy");
        File file = new File(dir, attachment.getTitle());
        try {
            if (!file.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
                return null;
            }
        } catch (IOException e) {
            return null;
        }
        return file;
    }

    /**
     * 创建附件列表项目视图
     *
     * @param attachment 附件
     * @param isDownload 是否需要下载
     * @return 附件列表项目视图
     */
    public final View createAttachmentView(Attachment attachment, boolean isDownload) {
        // Builds one attachment row with its icon, title and an optional download mark. Its
        // progress bar is handed to openAttachment, so downloads report progress on the row that
        // was tapped.
        View Layout = LinearLayout.inflate(this, R.layout.attachment_list_item, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Margins of 1dp at the sides and 5dp above and below, converted to pixels for this
        // device's density.
        params.setMargins(DensityUtil2.dpToPx(this, 1.0f),
                DensityUtil2.dpToPx(this, 5.0f),
                DensityUtil2.dpToPx(this, 1.0f),
                DensityUtil2.dpToPx(this, 5.0f));
        Layout.setLayoutParams(params);
        ProgressBar loadingProgress = Layout.findViewById(R.id.study_loading_progress_one);
        ImageView icon = Layout.findViewById(R.id.icon);
        TextView title = Layout.findViewById(R.id.title);
        ImageView download = Layout.findViewById(R.id.download);
        icon.setImageResource(attachment.getIconId());
        title.setText(attachment.getTitle());
        if (isDownload) {
            download.setVisibility(View.VISIBLE);
        } else {
            download.setVisibility(View.GONE);
        }
        // isDownload only sets the icon. The click always goes through openAttachment, which
        // checks the file again at tap time.
        Layout.setOnClickListener(v -> openAttachment(attachment, loadingProgress, v));
        return Layout;
    }

    /**
     * Uses the intent lock code. When open, it shows the action and fetches the feeling text,
     * whose response fills the row through updateFeelingText. When locked, it shows the lock icon
     * and hides both the action and the content.
     */
    public final void refreshFeelingState() {
        if (TextUtils.equals(lockStateCode, "0")) {
            ganwuLockIcon.setVisibility(View.GONE);
            lockGanwuText.setVisibility(View.VISIBLE);
            loadSectionData("ganwu");
        } else {
            ganwuLockIcon.setVisibility(View.VISIBLE);
            lockGanwuText.setVisibility(View.GONE);
            ganwuContentText.setVisibility(View.GONE);
        }
    }

    /**
     * Refresh for type "0". The article row follows lockStateCode, while the lianxi, biji and
     * evaluation rows follow server fields of courseDetail, so courseDetail must be loaded before
     * this runs.
     */
    public final void refreshArticleState() {
        if (TextUtils.equals(lockStateCode, "0")) {
            articleNumberText.setBackgroundResource(R.mipmap.item_mycourse_third_complete);
            articleLockIcon.setVisibility(View.GONE);
            articleContentLayout.setVisibility(View.VISIBLE);
            articleTitleText.setText(courseDetail.getTitle());
            articleContentText.setText(courseDetail.getSub_title());
        } else {
            articleNumberText.setBackgroundResource(R.mipmap.item_mycourse_third_nocomplete);
            articleLockIcon.setVisibility(View.VISIBLE);
            articleContentLayout.setVisibility(View.GONE);
        }
        // The lianxi row exists only when getIsShowTask() was "1" at setup, hence the null check.
        if (lianxiView != null) {
            if (TextUtils.equals(courseDetail.getTaskLock(), "0")) {
                lianxiLockIcon.setVisibility(View.GONE);
                lianxiActionText.setVisibility(View.VISIBLE);
                if (courseDetail.getTaskFinish() == 1) {
                    lianxiNumberText.setBackgroundResource(R.mipmap.item_mycourse_third_complete);
                } else {
                    lianxiNumberText.setBackgroundResource(R.mipmap.item_mycourse_third_nocomplete);
                }
                // getAccuracy() must be numeric text, because Double.parseDouble throws otherwise.
                // A score is shown only when the formatted value is at least 0 and
                // getIsShowScore() is "1". In that case the row switches to the grey "done" style,
                // and otherwise it shows the orange start action.
                if (Integer.valueOf(AppUtils.formatInteger(Double.valueOf(Double.parseDouble(courseDetail.getAccuracy())))) >= 0
                        && TextUtils.equals("1", courseDetail.getIsShowScore())) {
                    lianxiUnlockLayout.setVisibility(View.VISIBLE);
                    SpannableString spannableString = new SpannableString(courseDetail.getAccuracy() + "分");
                    // Enlarges only the score digits, not the trailing unit character, e.g. "85"
                    // plus the unit enlarges indexes 0 to 2 by 1.8x.
                    spannableString.setSpan(new RelativeSizeSpan(1.8f), 0, courseDetail.getAccuracy().length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    lianxiScoreText.setText(spannableString);
                    Drawable drawable = MyBoughtCourseDetailActivity.this.getResources().getDrawable(R.mipmap.course_detail_jiantou_hui);
                    lianxiActionText.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
                    lianxiActionText.setTextColor(MyBoughtCourseDetailActivity.this.getResources().getColor(R.color.g999999));
                    lianxiActionText.setText("已完成");
                } else {
                    lianxiUnlockLayout.setVisibility(View.GONE);
                    Drawable drawable = MyBoughtCourseDetailActivity.this.getResources().getDrawable(R.mipmap.course_detail_jiantou_huang);
                    lianxiActionText.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
                    lianxiActionText.setTextColor(MyBoughtCourseDetailActivity.this.getResources().getColor(R.color.gff8e35));
                    lianxiActionText.setText("开始练习");
                }
            } else {
                lianxiLockIcon.setVisibility(View.VISIBLE);
                lianxiActionText.setVisibility(View.GONE);
                lianxiUnlockLayout.setVisibility(View.GONE);
            }
        }
        // An open biji row also reloads the note on every refresh. handleNoteResponse then
        // replaces the default label set here when a note exists.
        if (TextUtils.equals(courseDetail.getNoteLock(), "0")) {
            bijiLockIcon.setVisibility(View.GONE);
            bijiLockText.setVisibility(View.VISIBLE);
            bijiLockText.setText("记笔记");
            Drawable drawable = MyBoughtCourseDetailActivity.this.getResources().getDrawable(R.mipmap.course_detail_jiantou_huang);
            bijiLockText.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
            loadSectionData("biji");
        } else {
            bijiLockIcon.setVisibility(View.VISIBLE);
            bijiLockText.setVisibility(View.GONE);
            bijiContentText.setVisibility(View.GONE);
        }
        AppLog.e("EvaluateStar == ",courseDetail.getEvaluateStar());
        // Null, empty and "0" all mean not rated. Any other value must parse as a float, and it
        // sets the bar and locks it.
        if (!TextUtils.isEmpty(courseDetail.getEvaluateStar()) && !TextUtils.equals(courseDetail.getEvaluateStar(), "0")) {
            evaluatedFlag = true;
            lockStateValue.setClickable(false);
            lockStateValue.setStar(Float.parseFloat(courseDetail.getEvaluateStar()));// 刷新为已评价
            evaluationNumberText.setBackgroundResource(R.mipmap.item_mycourse_third_complete);
            evaluationTipText.setVisibility(View.INVISIBLE);
            evaluationIcon.setVisibility(View.VISIBLE);
        } else {
            evaluatedFlag = false;
            lockStateValue.setClickable(true);
            lockStateValue.setStar(0);// 刷新为未评价
            evaluationIcon.setVisibility(View.INVISIBLE);
            evaluationTipText.setVisibility(View.VISIBLE);
            evaluationTipText.setText("轻点评分");
            evaluationNumberText.setBackgroundResource(R.mipmap.item_mycourse_third_nocomplete);
        }
    }

    /***
     * 提交评价
     */
    public void submitEvaluation(int star) {
        // Sends the truncated star count as text with both catalogId and configureId. The outcome
        // is applied by handleEvaluateResponse.
        Map<String, String> params = new HashMap<>();
        params.put("uid", App.loadAccount(context).getUid());
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("catalogId", catalogId);
        params.put("configureId", configureId);
        params.put("star", "" + star);
        showLoading(false);
        VolleyHttpUtil.sendPostRequest(context, className, App.apiBaseUrl + "/zy/addEvaluate",
                "卓优内容评价",
                params,
                response -> handleEvaluateResponse(response),
                error -> onEvaluateError(error));
    }

    /**
     * 视频进度更新
     */
    private void updatePlayTime(final int position, final int duration) {
        // The callback values are used unscaled for the seek bar and the time labels, and
        // multiplied by 1000 for the controller's seekPosition and duration fields. For example,
        // 125 and 600 give 125000 and 600000, with labels 00:02:05 and 00:10:00.
        BJYVideoMediaController controller = mediaController;
        controller.seekPosition = position * 1000;
        controller.duration = duration * 1000;
        controller.progressSeekBar.setMax(duration);
        mediaController.progressSeekBar.setProgress(position);
        mediaController.currentTimeText.setText(formatSeconds(position));
        mediaController.totalTimeText.setText(formatSeconds(duration));
    }

    /**
     * 播放器状态改变
     */
    private void onPlayerStatusChanged(PlayerStatus playerStatus) {
        // Drives the custom controller from the BJY player state: the play/pause icon, the
        // first-frame cover, the loading layout and the replay panel. States without a case are
        // ignored.
        switch (playerStatus) {
            case STATE_PAUSED:
                mediaController.playButton.setImageResource(R.mipmap.zhanshi_icon_play);
                break;
            case STATE_STARTED:
                // 隐藏首帧
                mediaController.replayCoverImage.setVisibility(View.GONE);
                mediaController.playButton.setImageResource(R.drawable.zhanshi_icon_pause);
                break;
            case STATE_PREPARED:
                // When a finished video is prepared again, it is held paused in the controller's
                // paused state rather than starting playback.
                if (mediaController.isCompleted) {
                    player.pause();
                    mediaController.playState = 1;
                    mediaController.replayCoverImage.setVisibility(View.GONE);
                    mediaController.showPausedState();
                } else {
                    mediaController.replayCoverImage.setVisibility(View.GONE);
                    mediaController.playFirstButton.setVisibility(View.GONE);
                }
                // 隐藏首帧
                mediaController.replayCoverImage.setVisibility(View.GONE);
                break;
            case STATE_INITIALIZED:
                mediaController.loadingLayout.setVisibility(View.VISIBLE);
                mediaController.replayCoverImage.setVisibility(View.VISIBLE);
                break;
            case STATE_PLAYBACK_COMPLETED:
                // Reloads the rows so that the server's finished state reaches the video row, then
                // holds the player paused and shows the replay panel.
                refreshChildList();
                player.pause();
                mediaController.showReplayLayout(View.VISIBLE);
                mediaController.loadingLayout.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }
    @SuppressLint("DefaultLocale")
    public final String formatSeconds(int seconds) {
        // Splits whole seconds into hours, minutes and seconds, each padded to at least two
        // digits. For example, 3725 gives "01:02:05", and 360000 gives "100:00:00", because hours
        // are not capped.
        return String.format("%02d", seconds / 3600) + ":" +
                String.format("%02d", (seconds % 3600) / 60) + ":" +
                String.format("%02d", seconds % 60);
    }

    private void onLastPaperError(VolleyError error) {
        dismissDialogs();
        showToast(R.string.network_error);
    }

    /**
     * Parsing into JSONObject first means malformed text is caught as JSONException before Gson
     * runs. A non-empty paperid other than "0" resumes that paper, anything else starts a new one,
     * and a nonzero errcode only toasts errmsg.
     */
    private void handleLastPaperResponse(String response) {
        dismissDialogs();
        try {
            JSONObject jsonObject = new JSONObject(response);
            LastPaperResult lastPaperResult = new Gson().fromJson(jsonObject.toString(), LastPaperResult.class);
            if (lastPaperResult.getErrcode() == 0) {
                if (!TextUtils.isEmpty(lastPaperResult.getPaperid())
                        && !TextUtils.equals("0", lastPaperResult.getPaperid())) {
                    // 从上次学习继续
                    loadRecordPaper(lastPaperResult.getPaperid());
                } else {
                    // 开始学习
                    loadNewPaper(configureId, generateRandomId());
                }
            } else {
                CustomToast.makeToast(context, lastPaperResult.getErrmsg(), Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void onNewPaperError(VolleyError error) {
        dismissDialogs();
        showToast(R.string.network_error);
    }

    /**
     * Shows the first question's title, answer, review and analysis. getList() must hold at least
     * one entry when errcode is 0. Unlike the record path, no attachments are shown here.
     */
    private void handleNewPaperResponse(String response) {
        dismissDialogs();
        try {
            JSONObject jsonObject = new JSONObject(response);
            homeworkResult = new Gson().fromJson(jsonObject.toString(), HomeworkResult.class);
            if (homeworkResult.getErrcode() == 0) {
                homeworkTitleText.setText(homeworkResult.getList().get(0).getTitle());
                noteContent = homeworkResult.getList().get(0).getUserAnswer();
                updateHomeworkViews(noteContent,
                        homeworkResult.getList().get(0).getHomework_correcting(),
                        homeworkResult.getList().get(0).getExplanation());
            } else {
                // Marks homework as unavailable, so that the zuoye click shows the no-homework
                // alert.
                homeworkAvailable = false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void onRecordPaperError(VolleyError error) {
        dismissDialogs();
        showToast(R.string.network_error);
    }

    /**
     * Same display as handleNewPaperResponse, plus both attachment lists, which are parsed from
     * their ";"-separated strings.
     */
    private void handleRecordPaperResponse(String paperId, String response) {
        dismissDialogs();
        try {
            JSONObject jsonObject = new JSONObject(response);
            homeworkResult = new Gson().fromJson(jsonObject.toString(), HomeworkResult.class);
            if (homeworkResult.getErrcode() == 0) {
                homeworkTitleText.setText(homeworkResult.getList().get(0).getTitle());
                noteContent = homeworkResult.getList().get(0).getUserAnswer();
                updateHomeworkViews(noteContent,
                        homeworkResult.getList().get(0).getHomework_correcting(),
                        homeworkResult.getList().get(0).getExplanation());
                showHomeworkAttachments(parseAttachments(homeworkResult.getList().get(0).getEnclosures()));
                showTeacherAttachments(parseAttachments(homeworkResult.getList().get(0).getTeacherEnclosures()));
            } else {
                homeworkAvailable = false;
            }
            // When the response omits paperid, the id that was requested is stored, so that
            // openStudyPage can still pass it to the editor.
            if (TextUtils.isEmpty(homeworkResult.getPaperid())) {
                homeworkResult.setPaperid(paperId);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops the swipe spinner as well, since this request also backs pull-to-refresh. The other
     * error handlers only close the dialog and toast.
     */
    private void onChildListError(VolleyError error) {
        dismissDialogs();
        swipeContainer2.setRefreshing(false);
        showToast(R.string.network_error);
    }

    private void onConfigureListError(VolleyError error) {
        dismissDialogs();
        showToast(R.string.network_error);
    }

    private void onVideoDetailError(VolleyError error) {
        dismissDialogs();
        showToast(R.string.network_error);
    }

    private void onNoteError(VolleyError error) {
        dismissDialogs();
        showToast(R.string.network_error);
    }

    private void onEvaluateError(VolleyError error) {
        dismissDialogs();
        showToast(R.string.network_error);
    }

    /**
     * On success, refreshing the rows is left to handleConfigureTypeData, which also stops the
     * spinner. The errcode branch stops it here instead.
     */
    private void handleChildListResponse(String response) {
        dismissDialogs();
        try {
            JSONObject jsonObject = new JSONObject(response);
            int errcode = jsonObject.optInt("errcode");
            String errmsg = jsonObject.optString("errmsg");
            if (errcode == 0) {
                handleConfigureTypeData(jsonObject.toString());
            } else {
                Toast.makeText(context, errmsg, Toast.LENGTH_SHORT).show();
                swipeContainer2.setRefreshing(false);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Adopts the server's configureType before building, so that the rows match the server rather
     * than the intent extra.
     */
    private void handleConfigureListResponse(String response) {
        dismissDialogs();
        try {
            JSONObject jsonObject = new JSONObject(response);
            int errcode = jsonObject.optInt("errcode");
            String errmsg = jsonObject.optString("errmsg");
            if (errcode == 0) {
                courseDetail = new Gson().fromJson(jsonObject.toString(), MyBoughtCourseDetail.class);
                configureType = courseDetail.getConfigureType();
                setupViewsByType();
            } else {
                Toast.makeText(context, errmsg, Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only a zero errcode reaches handleLiveInfo. Otherwise the server message is toasted and the
     * cover and play button stay as they were.
     */
    private void handleVideoDetailResponse(String response) {
        dismissDialogs();
        try {
            JSONObject jsonObject = new JSONObject(response);
            int errcode = jsonObject.optInt("errcode");
            String errmsg = jsonObject.optString("errmsg");
            if (errcode == 0) {
                handleLiveInfo(jsonObject.toString());
            } else {
                Toast.makeText(context, errmsg, Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void handleNoteResponse(String response) {
        dismissDialogs();
        try {
            JSONObject jsonObject = new JSONObject(response);
            int errcode = jsonObject.optInt("errcode");
            String errmsg = jsonObject.optString("errmsg");
            if (errcode == 0) {
                // The assignment inside the call stores the note text in noteContent and then
                // renders it. An absent "content" field becomes the empty string from optString,
                // which shows the "take note" state.
                updateNoteText(noteContent = jsonObject.optString("content"));
            } else {
                Toast.makeText(context, errmsg, Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Both outcomes end with the bar locked. A success keeps the stars the user chose, and a
     * failure resets them to the value the server already had.
     */
    private void handleEvaluateResponse(String response) {
        dismissDialogs();
        try {
            JSONObject jsonObject = new JSONObject(response);
            int errcode = jsonObject.optInt("errcode");
            String errmsg = jsonObject.optString("errmsg");
            if (errcode == 0) {
                Toast.makeText(context, "评价成功!", Toast.LENGTH_SHORT).show();
                markEvaluatedSuccess();
            } else {
                Toast.makeText(context, errmsg, Toast.LENGTH_SHORT).show();
                markEvaluated();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void onFeelingError(VolleyError error) {
        dismissDialogs();
        showToast(R.string.network_error);
    }

    /**
     * The feeling text is stored in noteContent in the same way as the note, so noteContent holds
     * whichever section responded last.
     */
    private void handleFeelingResponse(String response) {
        dismissDialogs();
        try {
            JSONObject jsonObject = new JSONObject(response);
            int errcode = jsonObject.optInt("errcode");
            String errmsg = jsonObject.optString("errmsg");
            if (errcode == 0) {
                updateFeelingText(noteContent = jsonObject.optString("content"));
            } else {
                Toast.makeText(context, errmsg, Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 评价提交失败时按已有评价显示
     */
    public void markEvaluated() {
        // Used when the server rejects a submission. The star value comes from courseDetail as
        // last loaded, not from the value just submitted, and the tip text is left as it was.
        evaluatedFlag = true;
        lockStateValue.setClickable(false);
        evaluationIcon.setVisibility(View.VISIBLE);
        // This branch shows the rating the server already holds. An empty value means no previous
        // rating and shows 0 stars.
        String evaluateStar = courseDetail.getEvaluateStar();
        lockStateValue.setStar(TextUtils.isEmpty(evaluateStar) ? 0 : Float.parseFloat(evaluateStar));
        evaluationNumberText.setBackgroundResource(R.mipmap.item_mycourse_third_complete);
    }

    /**
     * 评价提交成功
     */
    public void markEvaluatedSuccess() {
        // Does not call setStar, so the bar keeps the star count the user picked and confirmed.
        evaluatedFlag = true;
        evaluationIcon.setVisibility(View.VISIBLE);
        lockStateValue.setClickable(false);
        evaluationNumberText.setBackgroundResource(R.mipmap.item_mycourse_third_complete);
    }

    public void handleConfigureTypeData(String response) {
        // The spinner is stopped before parsing, so a successful refresh always clears it.
        swipeContainer2.setRefreshing(false);
        Gson gson = new Gson();
        courseDetail = gson.fromJson(response, MyBoughtCourseDetail.class);
        // A refresh takes the type from the new response. If the first load never built the
        // views, they are built now; otherwise only the views that already exist are updated.
        // If the type differed from the one used at setup, the refresh would touch views
        // that were never created.
        configureType=courseDetail.getConfigureType();
        if (!sectionViewsCreated) {
            setupViewsByType();
            return;
        }
        // Only the refresh method of the current type runs, and it updates the rows built for that
        // type.
        switch (configureType) {
            case "0":
                refreshArticleState();
                break;
            case "1":
                refreshVideoState();
                break;
            case "3":
                refreshHomeworkState();
                break;
            case "4":
                refreshLianxiState();
                break;
            case "5":
                refreshFeelingState();
                break;
            default:
                break;
        }
    }

    /**
     * Refresh for type "4", where the lianxi row comes first. numberLayout is looked up only in
     * setupLianxiView, which is the only builder whose rows reach this method.
     */
    public final void refreshLianxiState() {
        if (lianxiView != null) {
            if (TextUtils.equals(courseDetail.getTaskLock(), "0")) {
                lianxiLockIcon.setVisibility(View.GONE);
                lianxiActionText.setVisibility(View.VISIBLE);
                if (courseDetail.getTaskFinish() == 1) {
                    lianxiNumberText.setBackgroundResource(R.mipmap.item_mycourse_third_complete);
                } else {
                    lianxiNumberText.setBackgroundResource(R.mipmap.item_mycourse_third_nocomplete);
                }
                if (Integer.valueOf(AppUtils.formatInteger(Double.valueOf(Double.parseDouble(courseDetail.getAccuracy())))) >= 0
                        && TextUtils.equals("1", courseDetail.getIsShowScore())) {
                    lianxiUnlockLayout.setVisibility(View.VISIBLE);
                    SpannableString spannableString = new SpannableString(courseDetail.getAccuracy() + "分");
                    spannableString.setSpan(new RelativeSizeSpan(1.8f), 0, courseDetail.getAccuracy().length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    lianxiScoreText.setText(spannableString);
                    Drawable drawable = MyBoughtCourseDetailActivity.this.getResources().getDrawable(R.mipmap.course_detail_jiantou_hui);
                    lianxiActionText.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
                    lianxiActionText.setTextColor(MyBoughtCourseDetailActivity.this.getResources().getColor(R.color.g999999));
                    lianxiActionText.setText("已完成");
                } else {
                    lianxiUnlockLayout.setVisibility(View.GONE);
                    Drawable drawable = MyBoughtCourseDetailActivity.this.getResources().getDrawable(R.mipmap.course_detail_jiantou_huang);
                    lianxiActionText.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
                    lianxiActionText.setTextColor(MyBoughtCourseDetailActivity.this.getResources().getColor(R.color.gff8e35));
                    lianxiActionText.setText("开始练习");
                }
            } else {
                lianxiLockIcon.setVisibility(View.VISIBLE);
                lianxiActionText.setVisibility(View.GONE);
                lianxiUnlockLayout.setVisibility(View.GONE);
            }
        }
        // Without a lianxi row, the biji row's number badge area is hidden, keeping the space but
        // showing no number.
        if (lianxiView == null) {
            numberLayout.setVisibility(View.INVISIBLE);
        }
        if (TextUtils.equals(courseDetail.getNoteLock(), "0")) {
            bijiLockIcon.setVisibility(View.GONE);
            bijiLockText.setVisibility(View.VISIBLE);
            bijiLockText.setText("记笔记");
            Drawable drawable = MyBoughtCourseDetailActivity.this.getResources().getDrawable(R.mipmap.course_detail_jiantou_huang);
            bijiLockText.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
            loadSectionData("biji");
        } else {
            bijiLockIcon.setVisibility(View.VISIBLE);
            bijiLockText.setVisibility(View.GONE);
            bijiContentText.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(courseDetail.getEvaluateStar()) && !TextUtils.equals(courseDetail.getEvaluateStar(), "0")) {
            evaluatedFlag = true;
            lockStateValue.setClickable(false);
            lockStateValue.setStar(Float.parseFloat(courseDetail.getEvaluateStar()));// 刷新为已评价
            evaluationNumberText.setBackgroundResource(R.mipmap.item_mycourse_third_complete);
            evaluationTipText.setVisibility(View.INVISIBLE);
            evaluationIcon.setVisibility(View.VISIBLE);
        } else {
            evaluatedFlag = false;
            lockStateValue.setClickable(true);
            lockStateValue.setStar(0);// 刷新为未评价
            evaluationIcon.setVisibility(View.INVISIBLE);
            evaluationTipText.setVisibility(View.VISIBLE);
            evaluationTipText.setText("轻点评分");
            evaluationNumberText.setBackgroundResource(R.mipmap.item_mycourse_third_nocomplete);
        }
    }

    /**
     * Uses the intent lock code. When open, it reloads the homework through loadLastPaper on every
     * refresh. When locked, it shows only the lock icon, and tapping it reaches itemClickListener,
     * which shows the alert.
     */
    public final void refreshHomeworkState() {

        if (TextUtils.equals(lockStateCode, "0")) {
            homeworkLockIconView.setVisibility(View.GONE);
            answerLayout.setVisibility(View.VISIBLE);
            homeworkTitleText.setVisibility(View.VISIBLE);
            // The expand listeners are set again on every open refresh. A listener replaces the
            // previous one, so the toggles do not stack.
            loadLastPaper(); // 获取作业详情
            // set listeners for expand/collapse buttons
            homeworkShowMoreText.setOnClickListener(this::toggleZuoyeExpand);
            teacherReviewsMoreText.setOnClickListener(this::toggleTeacherReviewExpand);
            referenceMoreText.setOnClickListener(this::toggleReferenceExpand);
        } else {
            homeworkLockIconView.setVisibility(View.VISIBLE);
            homeworkLockIconView.setOnClickListener(itemClickListener);
            answerLayout.setVisibility(View.GONE);
            homeworkTitleText.setVisibility(View.GONE);
        }
    }

    /**
     * The order of addView calls sets the vertical order: video, optional lianxi, biji,
     * evaluation. The container must hold videoContainerView before initVideoPlayer runs, because
     * that method looks up the player views through the activity's findViewById.
     */
    public final void setupVideoView() {
        videoContainerView = LayoutInflater.from(this).inflate(R.layout.view_coursedetail_video, null);
        if (TextUtils.equals("1", courseDetail.getIsShowTask())) {
            lianxiView = LayoutInflater.from(this).inflate(R.layout.view_coursedetail_lianxi, null);
        }
        bijiView = LayoutInflater.from(this).inflate(R.layout.view_coursedetail_biji, null);
        evaluationView = LayoutInflater.from(this).inflate(R.layout.view_coursedetail_evaluation, null);
        detailContainer.addView(videoContainerView);
        if (lianxiView != null) {
            detailContainer.addView(lianxiView);
        }
        detailContainer.addView(bijiView);
        detailContainer.addView(evaluationView);
        coverImage = videoContainerView.findViewById(R.id.course_detail_shiping_cover);
        mediaController = videoContainerView.findViewById(R.id.fragment_video_alivc_controller);
        playVideoButton = videoContainerView.findViewById(R.id.play_video);
        videoNumberLayout = videoContainerView.findViewById(R.id.shipingnumberlayout);
        videoNumberText = videoContainerView.findViewById(R.id.shipingnumber);
        videoLockIcon = videoContainerView.findViewById(R.id.shipingsuo);
        videoStateText = videoContainerView.findViewById(R.id.shiping_state_tv);
        playRelayout = videoContainerView.findViewById(R.id.play_relayout);
        videoLayout = videoContainerView.findViewById(R.id.fragment_video_layout);
        exoVideoView = videoContainerView.findViewById(R.id.exo_video_player);
        exoVideoView.setDefinition(true);
        exoVideoView.setVideoListener(this);

        playVideoButton.setOnClickListener(this);
        videoContainerView.setOnClickListener(this);
        // Must come after videoLayout is found, since the controller is given videoLayout as its
        // parent layout.
        initVideoPlayer(); //初始化视频播放器
        if (lianxiView != null) {
            lianxiLine1 = lianxiView.findViewById(R.id.lianixiview1);
            lianxiLine2 = lianxiView.findViewById(R.id.lianixiview2);
            lianxiNumberText = lianxiView.findViewById(R.id.lianxinumber);
            lianxiLockIcon = lianxiView.findViewById(R.id.lianxisuo);
            lianxiActionText = lianxiView.findViewById(R.id.doworkorlockreport);
            lianxiScoreText = lianxiView.findViewById(R.id.lianxi_score);
            lianxiUnlockLayout = lianxiView.findViewById(R.id.lianxijiesuolayout);
            lianxiView.setOnClickListener(this.itemClickListener);
        }
        bijiNumberText = bijiView.findViewById(R.id.bijiumber);
        bijiLockIcon = bijiView.findViewById(R.id.bijisuo);
        bijiLockText = bijiView.findViewById(R.id.lockbiji);
        bijiContentText = bijiView.findViewById(R.id.biji_content);
        bijiView.setOnClickListener(this.itemClickListener);

        swipeContainer = evaluationView.findViewById(R.id.evaluation_view1);
        evaluationNumberText = evaluationView.findViewById(R.id.evaluation_number);
        lockStateValue = evaluationView.findViewById(R.id.evaluation_start);
        evaluationTipText = evaluationView.findViewById(R.id.is_evaluation_tv);
        evaluationIcon = evaluationView.findViewById(R.id.is_evaluation_iv);
        lockStateValue.setOnRatingChangeListener(this);
        // Only the video setup also sets the bar's rate-change listener. Both listeners point at
        // this activity.
        lockStateValue.setOnRateChangeListener(this);
        refreshVideoState();
    }

    /**
     * Builds the article, optional lianxi, biji and evaluation rows, then fills them through
     * refreshArticleState. Tapping the article row goes through itemClickListener, gated by
     * lockStateCode.
     */
    public final void setupArticleView() {
        articleView = LayoutInflater.from(this).inflate(R.layout.view_coursedetail_wenzhang, null);
        if (TextUtils.equals("1", courseDetail.getIsShowTask())) {
            lianxiView = LayoutInflater.from(this).inflate(R.layout.view_coursedetail_lianxi, null);
        }
        bijiView = LayoutInflater.from(this).inflate(R.layout.view_coursedetail_biji, null);
        evaluationView = LayoutInflater.from(this).inflate(R.layout.view_coursedetail_evaluation, null);
        detailContainer.addView(articleView);
        if (lianxiView != null) {
            detailContainer.addView(lianxiView);
        }
        detailContainer.addView(bijiView);
        detailContainer.addView(evaluationView);
        articleNumberText = articleView.findViewById(R.id.wenzhangnumber);
        articleLockIcon = articleView.findViewById(R.id.wenzhangsuo);
        articleTitleText = articleView.findViewById(R.id.wenzhang_title);
        articleContentText = articleView.findViewById(R.id.wenzhang_content);
        articleContentLayout = articleView.findViewById(R.id.wenzhangcontentlayout);
        joinLabelIcon = articleView.findViewById(R.id.ic_join_label);
        articleView.setOnClickListener(this.itemClickListener);
        if (lianxiView != null) {
            lianxiLine1 = lianxiView.findViewById(R.id.lianixiview1);
            lianxiLine2 = lianxiView.findViewById(R.id.lianixiview2);
            lianxiNumberText = lianxiView.findViewById(R.id.lianxinumber);
            lianxiLockIcon = lianxiView.findViewById(R.id.lianxisuo);
            lianxiActionText = lianxiView.findViewById(R.id.doworkorlockreport);
            lianxiScoreText = lianxiView.findViewById(R.id.lianxi_score);
            lianxiUnlockLayout = lianxiView.findViewById(R.id.lianxijiesuolayout);
            lianxiView.setOnClickListener(this.itemClickListener);
        }
        bijiNumberText = bijiView.findViewById(R.id.bijiumber);
        bijiLockIcon = bijiView.findViewById(R.id.bijisuo);
        bijiLockText = bijiView.findViewById(R.id.lockbiji);
        bijiContentText = bijiView.findViewById(R.id.biji_content);
        bijiView.setOnClickListener(this.itemClickListener);

        swipeContainer = evaluationView.findViewById(R.id.evaluation_view1);
        evaluationNumberText = evaluationView.findViewById(R.id.evaluation_number);
        lockStateValue = evaluationView.findViewById(R.id.evaluation_start);
        evaluationTipText = evaluationView.findViewById(R.id.is_evaluation_tv);
        evaluationIcon = evaluationView.findViewById(R.id.is_evaluation_iv);
        lockStateValue.setOnRatingChangeListener(this);
        // 刷新状态文本
        refreshArticleState();
    }


    /**
     * Builds the optional lianxi, biji and evaluation rows with no header row. Without the lianxi
     * row, refreshLianxiState hides the biji number area through numberLayout, which is found only
     * here.
     */
    public final void setupLianxiView() {
        if (TextUtils.equals("1", courseDetail.getIsShowTask())) {
            lianxiView = LayoutInflater.from(this).inflate(R.layout.view_coursedetail_lianxi, null);
        }
        bijiView = LayoutInflater.from(this).inflate(R.layout.view_coursedetail_biji, null);
        evaluationView = LayoutInflater.from(this).inflate(R.layout.view_coursedetail_evaluation, null);
        if (lianxiView != null) {
            detailContainer.addView(lianxiView);
        }
        detailContainer.addView(bijiView);
        detailContainer.addView(evaluationView);
        if (lianxiView != null) {
            lianxiLine1 = lianxiView.findViewById(R.id.lianixiview1);
            lianxiLine2 = lianxiView.findViewById(R.id.lianixiview2);
            lianxiNumberText = lianxiView.findViewById(R.id.lianxinumber);
            lianxiLockIcon = lianxiView.findViewById(R.id.lianxisuo);
            lianxiActionText = lianxiView.findViewById(R.id.doworkorlockreport);
            lianxiScoreText = lianxiView.findViewById(R.id.lianxi_score);
            lianxiUnlockLayout = lianxiView.findViewById(R.id.lianxijiesuolayout);
            lianxiView.setOnClickListener(this.itemClickListener);
            // Hides the lianxiview1 line of the lianxi row, which here is the first row in the
            // container.
            lianxiLine1.setVisibility(View.INVISIBLE);
        }
        numberLayout = bijiView.findViewById(R.id.numberlayout);
        bijiLine = bijiView.findViewById(R.id.bijiview1);
        bijiNumberText = bijiView.findViewById(R.id.bijiumber);
        bijiLockIcon = bijiView.findViewById(R.id.bijisuo);
        bijiLockText = bijiView.findViewById(R.id.lockbiji);
        bijiContentText = bijiView.findViewById(R.id.biji_content);
        bijiView.setOnClickListener(this.itemClickListener);

        swipeContainer = evaluationView.findViewById(R.id.evaluation_view1);
        evaluationNumberText = evaluationView.findViewById(R.id.evaluation_number);
        lockStateValue = evaluationView.findViewById(R.id.evaluation_start);
        evaluationTipText = evaluationView.findViewById(R.id.is_evaluation_tv);
        evaluationIcon = evaluationView.findViewById(R.id.is_evaluation_iv);
        lockStateValue.setOnRatingChangeListener(this);
        // 刷新状态
        refreshLianxiState();

    }

    /**
     * Refresh for type "1". The video row follows courseDetail.getConfigureLock(): when open, it
     * shows the cover loaded by Glide with a default image for loading and error, the completion
     * badge and the watched state. The lianxi, biji and evaluation rows follow the same rules as
     * in refreshArticleState.
     */
    public final void refreshVideoState() {
        if (TextUtils.equals(courseDetail.getConfigureLock(), "0")) {
            videoLockIcon.setVisibility(View.GONE);
            videoStateText.setVisibility(View.VISIBLE);
            playRelayout.setVisibility(View.VISIBLE);
            coverImage.setVisibility(View.VISIBLE);
            playVideoButton.setVisibility(View.VISIBLE);
            Glide.with(context).load(courseDetail.getCover()).placeholder(R.mipmap.course_detail_default).error(R.mipmap.course_detail_default).into(coverImage);
            // A rate of 80 or more, i.e. greater than 79, earns the complete badge. A missing list
            // entry counts as not complete.
            if (myCourseListBean!= null && myCourseListBean.getRate()>79){
                videoNumberText.setBackgroundResource(R.mipmap.item_mycourse_third_complete);
            }else {
                videoNumberText.setBackgroundResource(R.mipmap.item_mycourse_third_nocomplete);
            }
            // getConfigureFinish() must be non-null here, since equals is called on it. "1" gives
            // the grey watched label.
            if (courseDetail.getConfigureFinish().equals("1")) {
                videoStateText.setTextColor(getResources().getColor(R.color.g999999));
                videoStateText.setText("已观看");
            } else {
                videoStateText.setTextColor(getResources().getColor(R.color.gff8e35));
                videoStateText.setText("待观看");
            }
        } else {
            // When locked, the whole player area is hidden, so neither the cover nor the play
            // button can be tapped.
            videoLockIcon.setVisibility(View.VISIBLE);
            videoStateText.setVisibility(View.GONE);
            playRelayout.setVisibility(View.GONE);
        }
        if (lianxiView != null) {
            if (TextUtils.equals(courseDetail.getTaskLock(), "0")) {
                lianxiLockIcon.setVisibility(View.GONE);
                lianxiActionText.setVisibility(View.VISIBLE);
                if (courseDetail.getTaskFinish() == 1) {
                    lianxiNumberText.setBackgroundResource(R.mipmap.item_mycourse_third_complete);
                } else {
                    lianxiNumberText.setBackgroundResource(R.mipmap.item_mycourse_third_nocomplete);
                }
                if (Integer.valueOf(AppUtils.formatInteger(Double.valueOf(Double.parseDouble(courseDetail.getAccuracy())))) >= 0
                        && TextUtils.equals("1", courseDetail.getIsShowScore())) {
                    lianxiUnlockLayout.setVisibility(View.VISIBLE);
                    SpannableString spannableString = new SpannableString(courseDetail.getAccuracy() + "分");
                    spannableString.setSpan(new RelativeSizeSpan(1.8f), 0, courseDetail.getAccuracy().length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    lianxiScoreText.setText(spannableString);
                    Drawable drawable = MyBoughtCourseDetailActivity.this.getResources().getDrawable(R.mipmap.course_detail_jiantou_hui);
                    lianxiActionText.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
                    lianxiActionText.setTextColor(MyBoughtCourseDetailActivity.this.getResources().getColor(R.color.g999999));
                    lianxiActionText.setText("已完成");
                } else {
                    lianxiUnlockLayout.setVisibility(View.GONE);
                    Drawable drawable = MyBoughtCourseDetailActivity.this.getResources().getDrawable(R.mipmap.course_detail_jiantou_huang);
                    lianxiActionText.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
                    lianxiActionText.setTextColor(MyBoughtCourseDetailActivity.this.getResources().getColor(R.color.gff8e35));
                    lianxiActionText.setText("开始练习");
                }
            } else {
                lianxiLockIcon.setVisibility(View.VISIBLE);
                lianxiActionText.setVisibility(View.GONE);
                lianxiUnlockLayout.setVisibility(View.GONE);
            }
        }
        if (TextUtils.equals(courseDetail.getNoteLock(), "0")) {
            bijiLockIcon.setVisibility(View.GONE);
            bijiLockText.setVisibility(View.VISIBLE);
            bijiLockText.setText("记笔记");
            Drawable drawable = MyBoughtCourseDetailActivity.this.getResources().getDrawable(R.mipmap.course_detail_jiantou_huang);
            bijiLockText.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
            loadSectionData("biji");
        } else {
            bijiLockIcon.setVisibility(View.VISIBLE);
            bijiLockText.setVisibility(View.GONE);
            bijiContentText.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(courseDetail.getEvaluateStar()) && !TextUtils.equals(courseDetail.getEvaluateStar(), "0")) {
            evaluatedFlag = true;
            lockStateValue.setClickable(false);
            lockStateValue.setStar(Float.parseFloat(courseDetail.getEvaluateStar()));// 刷新为已评价
            evaluationNumberText.setBackgroundResource(R.mipmap.item_mycourse_third_complete);
            evaluationTipText.setVisibility(View.INVISIBLE);
            evaluationIcon.setVisibility(View.VISIBLE);
        } else {
            evaluatedFlag = false;
            lockStateValue.setClickable(true);
            lockStateValue.setStar(0);// 刷新为未评价
            evaluationIcon.setVisibility(View.INVISIBLE);
            evaluationTipText.setVisibility(View.VISIBLE);
            evaluationTipText.setText("轻点评分");
            evaluationNumberText.setBackgroundResource(R.mipmap.item_mycourse_third_nocomplete);
        }
    }

    @Override
    public void onLockChange(boolean isLock) {
        // Lets onBackPressed ignore back presses while the controller is locked.
        fullscreenLocked = isLock;
    }

    @Override
    public void onNetworkChanged(boolean isFullscreen) {
    }

    @Override
    public void onPlaybackStateChanged(ExoVideoView.PlaybackState state) {
        // progressTask reads this flag to report study time for the ExoVideoView path, so the flag
        // must follow every state change.
        isPlaying4 = state == ExoVideoView.PlaybackState.PLAYING;
    }

    @Override
    public void onScreenOrientationChanged(OrientationMonitor.ScreenOrientation screenOrientation) {
        // Landscape moves ExoVideoView into fullLayout, and portrait moves it back into
        // playRelayout, with the view removed from one parent before it is added to the other.
        if (screenOrientation == OrientationMonitor.ScreenOrientation.LANDSCAPE) {
            playRelayout.removeView(exoVideoView);
            fullLayout.addView(exoVideoView);
            fullLayout.setVisibility(View.VISIBLE);
        } else {
            fullLayout.removeView(exoVideoView);
            playRelayout.addView(exoVideoView);
            fullLayout.setVisibility(View.GONE);
            // The portrait size is rebuilt as 4:3 from videoWidth, e.g. 1080 gives 810, using the
            // layout params object read from videoLayout.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) videoLayout.getLayoutParams();
            params.width = videoWidth;
            params.height = videoWidth * 3 / 4;
            exoVideoView.setLayoutParams(params);
        }
    }

    /**
     * 初始化视频播放器
     */
    public final void initVideoPlayer() {
        // Sets up the BJY player for the video row: it binds the player view, connects the custom
        // controller and registers the time and status listeners. setupVideoView calls it once,
        // after the row is attached.
        playerView = (BJYPlayerView) findViewById(R.id.activity_new_video_fl);
        mediaController = (BJYVideoMediaController) findViewById(R.id.fragment_video_alivc_controller);

        playerView.setAspectRatio(AspectRatio.AspectRatio_MATCH_PARENT);
        playerView.setBackgroundResource(R.color.black);
        // No looping, no background audio, resume from the last position, SD as the only preferred
        // definition, and a player tied to this activity's lifecycle.
        player = new VideoPlayerFactory.Builder()
                .setSupportLooping(false)   //设置视频不循环播放
                .setSupportBackgroundAudio(false)    //设置不支持后台播放
                .setSupportBreakPointPlay(true) //设置支持断点续播
                .setPreferredDefinitions(new ArrayList<VideoDefinition>() {         //设置清晰度优选列表
                    {
                        add(VideoDefinition.SD);
                    }
                })
                .setLifecycle(MyBoughtCourseDetailActivity.this.getLifecycle())  //设置播放器实例的生命周期
                .setContext(this)
                .build();

        // The player view is bound before the controller gets the player, so the controller only
        // acts on a player that can already render.
        player.bindPlayerView(playerView);
        playerView.setRenderType(0);

        mediaController.setOnScaleChangeListener(this);
        mediaController.setNetWorkChangeListener(this);
        mediaController.setOnLockChangeListener(this);
        // Registers this activity for scale, network and lock changes, which is how onScaleChange,
        // onNetworkChanged and onLockChange are reached. The download button is hidden.
        mediaController.setParentLayout(videoLayout);
        mediaController.setPlayer(player);
        mediaController.setDownbtnvisibility(View.GONE);

        bindPlayerListeners();
        player.supportLooping(false);
    }

    /**
     * Starts the page that matches the row key. The lock has already been checked by the caller.
     * Only the "wenzhang" case reads the courseDetail argument, which may be null for type "5".
     */
    public void openStudyPage(String type, MyBoughtCourseDetail courseDetail) {
        switch (type) {
            case "lianxi":
                // The practice paper is started through PaperFlow with this item's ids and type.
                PaperFlow.startBoughtCoursePaper(
                        context, className, configureId, courseId, chapterTitle,
                        false, configureType);
                break;
            case "wenzhang":
                // Tells the article page whether a lianxi task is shown, taken from
                // getIsShowTask() being "1".
                boolean isHasWork = TextUtils.equals(courseDetail.getIsShowTask(), "1");
                context.startActivity(new Intent(context, ZyArticleDetailsActivity.class)
                        .putExtra("configureId", configureId)
                        .putExtra("isHasWork", isHasWork)
                        .putExtra("courseTitle", courseTitle)
                        .putExtra("chapterHeadings", chapterTitle)
                        .putExtra("type", configureType)
                        .putExtra("courseId", courseId));
                break;
            case "biji":
                // State "1" opens the editor for the note, with the last loaded noteContent as its
                // initial text.
                Intent intent = new Intent(context, ZyEditBoxActivity.class);
                intent.putExtra("state", "1");
                intent.putExtra("courseId", courseId);
                intent.putExtra("configureId", configureId);
                intent.putExtra("content", noteContent);
                context.startActivity(intent);
                break;
            case "ganwu":
                // State "3" opens the editor for the feeling, keyed by catalogId rather than
                // configureId.
                context.startActivity(new Intent(context, ZyEditBoxActivity.class)
                        .putExtra("state", "3")
                        .putExtra("courseId", courseId)
                        .putExtra("catalogId", catalogId)
                        .putExtra("content", noteContent));
                break;
            case "zuoye":
                // State "2" opens the homework editor with the loaded paper's ids, time and first
                // question's answer and attachments. Without a loaded paper, or after an error
                // code, it shows the no-homework alert instead.
                if (!homeworkAvailable || homeworkResult == null) {
                    showSimpleAlert(null, "暂无课后作业哦！", "确定", null);
                } else {
                    Intent intent12 = new Intent(context, ZyEditBoxActivity.class);
                    intent12.putExtra("state", "2");
                    intent12.putExtra("paperid", homeworkResult.getPaperid());
                    intent12.putExtra("lastqid", homeworkResult.getLastQid());
                    intent12.putExtra("qid", homeworkResult.getList().get(0).getQid());
                    intent12.putExtra("wastetime", homeworkResult.getWasteTime());
                    intent12.putExtra("totalwastetime", homeworkResult.getWasteTime());
                    intent12.putExtra("content", homeworkResult.getList().get(0).getUserAnswer());
                    intent12.putExtra("enclosures", homeworkResult.getList().get(0).getEnclosures());
                    context.startActivity(intent12);
                }
                break;
            default:
                break;
        }
    }

    /**
     * The time listener feeds updatePlayTime and the status listener feeds onPlayerStatusChanged.
     * player must already be built.
     */
    public final void bindPlayerListeners() {
        player.addOnPlayingTimeChangeListener((position, duration) -> updatePlayTime(position, duration));
        player.addOnPlayerStatusChangeListener(MyBoughtCourseDetailActivity.this::onPlayerStatusChanged);
    }

    /**
     * Static accessors over the instance fields. The listener and the posted Runnable use them
     * with this activity as the argument.
     */
    public static IBJYVideoPlayer getPlayer(MyBoughtCourseDetailActivity activity) {
        return activity.player;
    }

    public static String getChannelNumber(MyBoughtCourseDetailActivity activity) {
        return activity.channelNumber;
    }

    public static String getCourseId(MyBoughtCourseDetailActivity activity) {
        return activity.courseId;
    }

    public static ExoVideoView getExoVideoView(MyBoughtCourseDetailActivity activity) {
        return activity.exoVideoView;
    }

    public static boolean isLive(MyBoughtCourseDetailActivity activity) {
        return activity.isLive;
    }

    public static StudyLogger getPlayerHelper(MyBoughtCourseDetailActivity activity) {
        return activity.playerHelper;
    }

    public static TextView getReferenceAnalysisText(MyBoughtCourseDetailActivity activity) {
        return activity.referenceAnalysisText;
    }

    public static TextView getReferenceMoreText(MyBoughtCourseDetailActivity activity) {
        return activity.referenceMoreText;
    }

    public static String getModuleId(MyBoughtCourseDetailActivity activity) {
        return activity.moduleId;
    }

    /**
     * Returns null until the configure detail has loaded, and always for type "5".
     */
    public static MyBoughtCourseDetail getCourseDetail(MyBoughtCourseDetailActivity activity) {
        return activity.courseDetail;
    }

    /**
     * Returns the intent-based lock code, where "0" means open.
     */
    public static String getLockState(MyBoughtCourseDetailActivity activity) {
        return activity.lockStateCode;
    }

    /**
     * Sets the rated flag that onRatingChange checks before prompting.
     */
    public static void setEvaluated(MyBoughtCourseDetailActivity activity, boolean flag) {
        activity.evaluatedFlag = flag;
    }
}
