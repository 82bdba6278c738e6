/*
 * Plays a course's video lectures with notes, detail and example tabs beside the player. The
 * lecture list reply is turned from nested "fst"/"snd"/"trd" JSON into chapters, sections and
 * plays, then handler message 1 picks the saved chapter/section/play indices and requests that
 * item's last position and detail. The detail reply fills the text fields, starts playback, marks
 * the item in the list and saves the indices in per-user, per-course SharedPreferences; playNext
 * walks the same indices forward on completion. Timers report watch time and position while
 * resumed, and leaving is gated on an evaluation status fetched after each detail load.
 */
package cn.talnono.tvnew;

import android.app.Dialog;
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
import com.prisavan.bean.TvChapter;
import com.prisavan.bean.TvPlay;
import com.prisavan.bean.TvSection;
import cn.talnono.main.BaseActivity;
import cn.talnono.main.HomeFragment;
import cn.talnono.main.MainAct;
import cn.talnono.offline.DownloadManager2;
import cn.talnono.offline.OfflineCachingTvFragment;
import cn.talnono.pc.DefaultCommodityFetcher;
import cn.talnono.view.BaseDialog;
import app.ui.CustomToast;
import cn.talnono.view.ShareDialog;
import cn.talnono.vitamio.VitamioMediaController;
import cn.talnono.vitamio.VitamioVideoView;

import com.alibaba.cloudapi.sdk.enums.HttpMethod;
import com.alibaba.cloudapi.sdk.enums.ParamPosition;
import com.alibaba.cloudapi.sdk.model.ApiCallback;
import com.alibaba.cloudapi.sdk.model.ApiRequest;
import com.alibaba.cloudapi.sdk.model.ApiResponse;
import com.android.volley.toolbox.NetworkImageView;

import io.vov.vitamio.MediaPlayer;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.TimerTask;

import app.net.CloudApiClient;

import org.json.JSONArray;
import org.json.JSONObject;

import app.util.OnlineStatusTask;
import app.util.PlayPositionReporter;
import app.util.ReminderTask;
import app.util.StudyLogger;
import app.util.Logger;
import app.util.CourseCacheHelper;

/**
 * Activity that is its own listener for the player's network, scale, share and download callbacks,
 * for share content and for offline-cache state. The public fields chapterPosition,
 * sectionPosition and highlightDetailTab mirror chapterFragment's selectedChapter, selectedSection
 * and selectedPlay; restoreProgress, playNext and the fallback paths set both copies together,
 * while loadDetail saves only the fragment's copies.
 */
public class TvAct extends BaseActivity implements View.OnClickListener, DownloadManager2.OfflineCacheListener, ShareDialog.ShareContentProvider, VitamioVideoView.NetworkChangeListener, VitamioVideoView.OnScaleChangeListener, VitamioVideoView.ShareListener, VitamioVideoView.DownloadListener2 {
    private View                                         videoLayout;
    public  VitamioVideoView        videoView;
    public  VitamioMediaController mediaController;
    public  RelativeLayout                               tvImage;
    private View                                         bottomLayout;
    private View                                       titleBar;
    private View    statusBackground;
    private boolean fullscreen ;
    
    public TextView titleBarName;
    private LinearLayout listTabLayout;
    private LinearLayout notesTabLayout;
    private LinearLayout detailTabLayout;
    private LinearLayout exampleTabLayout;

    private View listTabLine;
    private View notesTabLine;
    private View detailTabLine;
    private View exampleTabLine;

    private TextView listTabText;
    private TextView notesTabText;
    private TextView detailTabText;
    private TextView exampleTabText;

    /**
     * Integer.MIN_VALUE means no tab has been shown yet, so the first switchTab call always runs,
     * while later calls repeating the current mode return early.
     */
    private int     tabMode     = Integer.MIN_VALUE;
    /**
     * Named "user_<uid>_<courseId>" and holding the keys pPosition, cPosition and cIndex; it stays
     * null when no course is set, and every write checks for that.
     */
    public  SharedPreferences progressPrefs;
    public  SharedPreferences userPrefs;
    
    /**
     * Chapter index of the current item, saved under pPosition.
     */
    public int chapterPosition;
    /**
     * Section index within that chapter, saved under cPosition.
     */
    public int sectionPosition;
    /**
     * Play index within that section, saved under cIndex; playNext pre-increments it to move on.
     */
    public int highlightDetailTab;

    /**
     * Holds "quetypename" from the parsed example JSON.
     */
    public String  initViews;
    /**
     * Trimmed "example" string from the detail reply; the exact text "{}" hides the example tab.
     */
    public  String example;
    /**
     * Holds "enginemode" from the example JSON, 0 when absent.
     */
    public  int    checkEvaluation;
    public  String content;

    
    public String lectureNotes;
    /**
     * Trimmed "jianjie" from the detail reply; the detail tab hides only when both this and
     * detailText are empty.
     */
    public String buildShareInfo;
    public String detailText;
    /**
     * Code from the detail reply that is handed to the player; the play button does nothing while
     * it is empty.
     */
    public String videoCode;

    public String kpName;
    private NetworkImageView coverImage;
    private ImageView playButton;
    private ImageView moreButton;

    /**
     * Cover of the selected play, taken from the list entry rather than the detail reply; an empty
     * value makes showCover fall back to the default image.
     */
    public  String coverUrl;
    public  boolean loaded  = true;
    /**
     * Set true only inside startPlayback, and cleared by each detail reply and by onPause;
     * loadLastPosition restarts playback only while it is true.
     */
    public  boolean playing = false;//视频是否正在播放

    private StudyLogger course;
    private ReminderTask posCourseTask;
    private OnlineStatusTask posAllTask;

    public  String kpId;
    private String shareUrl;
    private String shareText;
    /**
     * Saved position that startPlayback multiplies by 1000 before handing it to the player;
     * loadLastPosition resets it to 0 before each query, so a new item starts at 0 unless a
     * nonzero reply arrives.
     */
    private long   lastPosition;
    public  String chapterName;

    /**
     * Rebuilt from scratch on every successful list reply; the scratch fields below are
     * overwritten while parsing and end up pointing at the last parsed entries.
     */
    public ArrayList<TvChapter> chapters = new ArrayList();
    public TvChapter chapter;
	public ArrayList<TvSection> sections;
	public TvSection section;
	public ArrayList<TvPlay> plays;
	public TvPlay play;
	/**
	 * Tag that matches the lecture list request to its reply in onJsonResult; loadDetail does not
	 * use it.
	 */
	private int requestTypeDetail = 10000;
	public TvChapterFragment chapterFragment;
	/**
	 * Set by loadDetail as soon as a request is sent, so both timer callbacks start reporting the
	 * new id before its reply arrives; while it is empty they report nothing.
	 */
	private String knowPointId;
	private PlayPositionReporter videoPosition;
	/**
	 * Runs on the StudyLogger timer started in onCreate and reports the current lecture id with
	 * type code "14".
	 */
	private TimerTask posCourseTaskCallback = new TimerTask() {
        @Override
        public void run() {
            if (!TextUtils.isEmpty(knowPointId)) {
                course.reportWatchVod(knowPointId, "14");
            }
        }
    };
    /**
     * Runs on the PlayPositionReporter timer and reports the playhead in whole seconds together
     * with the player's title. Example: a position of 65,400 ms gives playSeconds 65; 900 ms gives
     * 0, which is not reported.
     */
    private TimerTask videoPositionCallback = new TimerTask() {
        @Override
        public void run() {
            // The timer can fire while teardown is under way, so a missing view ends the run.
            if(videoView == null){
                return;
            }
            // A position of 0 leaves playSeconds at its last value, so the last known second is
            // reported again rather than 0.
            if (videoView.getCurrentPosition() > 0) {
                playSeconds = videoView.getCurrentPosition() / 1000;
            }
            // Nothing is sent until at least one whole second has been seen since loadDetail reset
            // the counter to -1.
            if (!TextUtils.isEmpty(knowPointId) && playSeconds >= 1) {
                videoPosition.report(knowPointId, String.valueOf(playSeconds), "14", videoView.getTitle());
            }
        }
    };
    /**
     * -1 means nothing to report for the current item; loadDetail resets it on each successful
     * reply.
     */
    private long playSeconds = -1;
    
	public TvHandoutsFragment lectureFragment;
	public TvExampleFragment exampleFragment;
	public TvBiosFragment detailFragment;
    /**
     * Id of the item whose detail last loaded; sent to the evaluation query and compared in
     * loadLastPosition so a late position reply only restarts that same item.
     */
    private String vodId;

    /**
     * Both flags must be true for back to leave directly; requestEvaluation clears evaluated on
     * errcode 0, and both dialog buttons set both flags back to true.
     */
    private boolean    canExit   = true;//有没有提交过评测，有就直接退出，没有就弹出对话框
    private boolean    evaluated = true;

    /**
     * Order matters: the layout must be set before any findViewById, and initView creates
     * chapterFragment and sends the list request before initPlayerView binds videoView. This works
     * because the list reply reaches the UI through handler message 1, which the main thread
     * handles only after onCreate returns.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tv);
        findViewById(R.id.exo_video_player).setVisibility(View.GONE); // the shared layout's other player (ViewVideoAct/TvActivity's)
        ((View) findViewById(R.id.shiping_ll).getParent()).setVisibility(View.GONE); // and its tabs (TvActivity's)
        // While this flag is true the detail reply skips its cover-and-button block; only tapping
        // play clears it.
        MainAct.isRefreshing = true;
        initView();
        initPlayerView();
        course = new StudyLogger(this.appContext);
        // Starts periodic reporting through posCourseTaskCallback; onPause disables and onResume
        // re-enables the logger, and onDestroy cancels its timer.
        this.course.startTimer(this.posCourseTaskCallback);
        videoPosition = new PlayPositionReporter(this.appContext);
        // The reporter is given the current course before its timer starts calling
        // videoPositionCallback.
        videoPosition.setCourse(App.getInstance().course);
        videoPosition.startTimer(videoPositionCallback);
    }

    /**
     * Binds the player views and registers this activity for every player callback; completion
     * goes to playNext and preparation to preparedListener. The course info passes type code "14"
     * with the section title.
     */
    private void initPlayerView() {
	videoLayout = findViewById(R.id.fragment_video_layout);
	videoView = (VitamioVideoView) findViewById(R.id.fragment_video_alivc_player);
	mediaController = (VitamioMediaController) findViewById(R.id.fragment_video_alivc_controller);

	  videoView.setParentLayout(videoLayout);
        //把mediaController设置给播放器
        videoView.setMediaController(mediaController);
        videoView.setNetWorkChangeListener(this);
        videoView.setOnScaleChangeListener(this);
        videoView.setShareListener(this);
        videoView.setDownLoadListener(this);
        videoView.setOnCompletionListener(completionListener);
        videoView.setOnPreparedListener(preparedListener);
        videoView.setCourseInfo(App.getInstance().course, "14", "国家教材精讲");
        videoView.setLiving(false);
    }


	 /**
	  * Fires when an item ends; playNext picks the next play, wrapping to the first one after the
	  * last chapter.
	  */
	 private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
	        @Override
	        public void onCompletion(MediaPlayer mediaPlayer) {
	            playNext();
	        }
	    };
	    /**
	     * Holds a freshly prepared item paused: if it already plays it is paused at once,
	     * otherwise a runnable checks every 100 ms and pauses it the first time it is found
	     * playing. The polling stops only once it pauses or when onDestroy clears the handler.
	     */
	    MediaPlayer.OnPreparedListener preparedListener= new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(final MediaPlayer mediaPlayer) {
                if(mediaPlayer == null){
                    return;
                }
                if(mediaPlayer.isPlaying()){
                	videoView.pause();
               } else {
                    // Reposts itself with the same 100 ms delay until the player reports that it
                    // is playing.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mediaPlayer.isPlaying()) {
                            	videoView.pause();
                            } else {
                                handler.postDelayed(this,100);
                            }
                        }
                    },100);
                }
            }
        };

   

    /**
     * Binds the tab strip, title bar and cover views, starts the two reminder tasks, then requests
     * the list, shows the list tab and restores progress. switchTab(1) must come before
     * restoreProgress because restoreProgress writes into chapterFragment, which switchTab
     * creates.
     */
    private void initView() {
    	
    	coverImage = (NetworkImageView) this.findViewById(R.id.video_cover);
        playButton = (ImageView) this.findViewById(R.id.video_play);
        playButton.setOnClickListener(this);

        statusBackground = findViewById(R.id.statu_background);

        exampleTabLayout = (LinearLayout) findViewById(R.id.linear_lbl_tv_example);
        notesTabLayout = (LinearLayout) findViewById(R.id.linear_lbl_tv_jiangyi);
        detailTabLayout = (LinearLayout) findViewById(R.id.linear_lbl_tv_jingjie);
        listTabLayout = (LinearLayout) findViewById(R.id.linear_lbl_tv_list);

        exampleTabLayout.setOnClickListener(this);
        notesTabLayout.setOnClickListener(this);
        detailTabLayout.setOnClickListener(this);
        listTabLayout.setOnClickListener(this);

        findViewById(R.id.act_tv_back).setOnClickListener(this);

        listTabText = (TextView) findViewById(R.id.lbl_tv_list);
        notesTabText = (TextView) findViewById(R.id.lbl_tv_jiangyi);
        detailTabText = (TextView) findViewById(R.id.lbl_tv_jingjie);
        exampleTabText = (TextView) findViewById(R.id.lbl_tv_example);

        listTabLine = findViewById(R.id.line_lbl_tv_list);
        notesTabLine = findViewById(R.id.line_lbl_jiangyi);
        detailTabLine = findViewById(R.id.line_lbl_jingjie);
        exampleTabLine = findViewById(R.id.line_lbl_example);

        moreButton = (ImageView) this.findViewById(R.id.tv_more);
        moreButton.setOnClickListener(this);

        titleBar = this.findViewById(R.id.title_bar);

        tvImage = (RelativeLayout) this.findViewById(R.id.tv_image);
        bottomLayout = this.findViewById(R.id.act_video_bottom_layout);

        titleBarName = (TextView) this.findViewById(R.id.title_bar_name);

        // Both tasks use type code "14"; they start here, start again in each onResume and stop in
        // onPause and onDestroy.
        posCourseTask = new ReminderTask(this, "14");
        posAllTask = new OnlineStatusTask(this, "14");
    
        posCourseTask.start();
        posAllTask.start();

        // With no course the title keeps the text from the layout.
        if (App.getInstance().course != null) {
            titleBarName.setText(App.getInstance().course.getCourseName());
        }
        bottomLayout.setVisibility(View.VISIBLE);
        tvImage.setVisibility(View.GONE);

        // Asynchronous; the reply arrives in onJsonResult with the tag requestTypeDetail.
        loadKnowPoints();
        
        switchTab(1);

        // Without a course progressPrefs stays null, so later saves are skipped and the indices
        // stay at 0.
        if (App.getInstance().course != null) {
            restoreProgress();
        }

    }

    /**
     * Loads the saved indices into both the activity fields and chapterFragment. Missing keys read
     * as 0, so a first visit starts at chapter 0, section 0, play 0. Example: uid 42 and course 7
     * give the file "user_42_7". Mode 0 is private mode.
     */
    private void restoreProgress() {
        progressPrefs = this.getSharedPreferences(
                "user_" + App.getAccount(this.appContext).getUid() + "_" + App.getInstance().course.getCourseId(), 0);
        userPrefs = this.getSharedPreferences("user_" + App.getAccount(this.appContext).getUid(), 0);

        chapterPosition = progressPrefs.getInt("pPosition", 0);
        sectionPosition = progressPrefs.getInt("cPosition", 0);
        highlightDetailTab = progressPrefs.getInt("cIndex", 0);
        // The fragment copies are what handler message 1 reads when choosing the item to load.
        chapterFragment.selectedChapter = chapterPosition;
        chapterFragment.selectedSection = sectionPosition;
        chapterFragment.selectedPlay = highlightDetailTab;
    }

    /**
     * Routes taps on back, the four tabs, the play button and the more button; tab taps swap the
     * content and recolor the strip.
     */
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        switch (viewId) {
        case R.id.act_tv_back:
            onBackPressed();
            break;
        case R.id.linear_lbl_tv_list:
            switchTab(1);
            updateListTabStyle();
            break;
        case R.id.linear_lbl_tv_jiangyi:
            switchTab(2);
            updateNotesTabStyle();
            break;
        case R.id.linear_lbl_tv_jingjie:
            switchTab(3);
            updateDetailTabStyle();
            break;
        case R.id.linear_lbl_tv_example:
            switchTab(4);
            updateExampleTabStyle();
            break;
        // Starts the already loaded item. Both guards stop a tap made before a detail reply has
        // set videoCode.
        case R.id.video_play:
            if (TextUtils.isEmpty(videoCode)) {
                return;
            }
            if (videoView == null) {
                return;
            }
            // Clearing the flag lets later detail replies show the cover and play button for the
            // next item.
            MainAct.isRefreshing = false;
            // 隐藏封面和播放按钮
            playButton.setVisibility(View.GONE);
            coverImage.setVisibility(View.GONE);
            // 起动播放引擎
            videoView.start();
            break;
        // Sharing needs a loaded item; prepareShare refreshes shareUrl and shareText, and if it
        // returns early the values of the last prepared item, or null, are passed on.
        case R.id.tv_more:
            if (TextUtils.isEmpty(kpName) || TextUtils.isEmpty(kpId)) {
                return;
            }
            ShareDialog shareDialog = new ShareDialog(appContext);
            shareDialog.setShareContentProvider(this);
            prepareShare();
            shareDialog.setShareContent(shareUrl, shareText, "示例学堂致力于用人工智能让考试变得更简单，我在这里刷题通过了考试！");
            shareDialog.showAt(R.id.act_video_root);
            break;

        default:
            break;
        }
    }

    /**
     * Handles the lecture list reply. A missing errcode reads as 0 and counts as success; any
     * other value leaves the old list and selection untouched and sends no message. Each "fst"
     * entry becomes a chapter, each "snd" entry a section and each "trd" entry a play. Example:
     * two "fst" entries with three "snd" entries each give two chapters of three sections.
     */
    @Override
    protected void onJsonResult(JSONObject json,int tag){
        super.onJsonResult( json, tag);
        if (tag == requestTypeDetail) {
            int errcode = json.optInt("errcode");
            if (errcode == 0) {
            	// Cleared first so a repeated reply does not append duplicate chapters.
            	chapters.clear();
                if (json.has("fst")) {
                    JSONArray array = json.optJSONArray("fst");
                    for (int i = 0; i < array.length(); i++) {
                    	// A new list per chapter, so chapters never share a section list; a
                    	// chapter without "snd" keeps an empty one.
                    	sections = new ArrayList<TvSection>();
                        JSONObject chapterObject = array.optJSONObject(i);
                        chapter = new TvChapter();
                        chapter.setId(chapterObject.optString("id"));
                        chapter.setName(chapterObject.optString("name"));

                        if(chapterObject.has("snd")) {
                            JSONArray chapterArray = chapterObject.optJSONArray("snd");
                            for (int j = 0; j < chapterArray.length(); j++) {
                                JSONObject sectionObject = chapterArray.optJSONObject(j);
                                section = new TvSection();

                                // Only the first section of the first chapter starts expanded.
                                if(j==0&&i==0){
                                	section.setExpland(true);
                                }
                                section.setId(sectionObject.optString("id"));
                                section.setName(sectionObject.optString("name"));
                                plays = new ArrayList<TvPlay>();
                                if(sectionObject.has("trd")) {
                                    JSONArray playArray = sectionObject.optJSONArray("trd");
                                    for (int k = 0; k < playArray.length(); k++) {
                                        JSONObject playObject = playArray.optJSONObject(k);
                                        play = new TvPlay();
                                // Only the very first play of the whole list starts checked;
                                // loadDetail later moves this mark to the item actually loaded.
                                if(i==0&&j==0&&k==0){
                                	play.setIscheck(true);
                                }
                                        play.setId(playObject.optString("id"));
                                        play.setName(playObject.optString("name"));
                                        // Absent "state" or "isfree" read as 0.
                                        play.setState(playObject.optInt("state"));
                                        play.setIsfree(playObject.optInt("isfree"));
                                        play.setCover(playObject.optString("cover"));
                                        plays.add(play);
                                    }
                                }
                                section.setTvPlays(plays);
                                sections.add(section);
                            }
                        }
                        chapter.setTvSections(sections);
                        chapters.add(chapter);
                    }
                }
                // Message 1 runs on the main thread and reads the list through chapterFragment's
                // adapter.
                handler.sendEmptyMessage(1);
            }
        }
}
    /**
     * Swaps the content area between list (1), notes (2), detail (3) and example (4). Each
     * fragment is created once and reused on later swaps, and repeating the current mode does
     * nothing. Only mode 1 recolors the strip here; onClick recolors for the others.
     */
    public void switchTab(int mode) {
        if (tabMode != Integer.MIN_VALUE && tabMode == mode) {
            return;
        }
        tabMode = mode;
        FragmentManager fm = this.getSupportFragmentManager();
        FragmentTransaction trx = fm.beginTransaction();
        switch (mode) {
        case 1:
            if (chapterFragment == null) {
            	chapterFragment = new TvChapterFragment();
            }
            trx.replace(R.id.tv_content, chapterFragment);
            updateListTabStyle();
            break;
        case 2:
            if (lectureFragment == null) {
            	lectureFragment = new TvHandoutsFragment();
            }
            trx.replace(R.id.tv_content, lectureFragment);
            break;
        case 3:
            if (detailFragment == null) {
            	detailFragment = new TvBiosFragment();
            }
            trx.replace(R.id.tv_content, detailFragment);
            break;
        case 4:
            if (exampleFragment == null) {
            	exampleFragment = new TvExampleFragment();
            }
            trx.replace(R.id.tv_content, exampleFragment);
            break;
        }
        // commitAllowingStateLoss lets the swap run even after the activity state has been saved,
        // at the cost of the swap not being part of any restored state.
        trx.commitAllowingStateLoss();
    }

    /**
     * Highlights the list tab's text and underline and greys the other three; the other three
     * style methods follow the same pattern for their own tab.
     */
    private void updateListTabStyle() {
        listTabText.setTextColor(this.getResources().getColor(R.color.g3880e6));
        listTabLine.setBackgroundColor(this.getResources().getColor(R.color.g3880e6));
        notesTabText.setTextColor(this.getResources().getColor(R.color.gb3b3b3));
        notesTabLine.setBackgroundColor(this.getResources().getColor(R.color.app_Page_background_f5f5f5));
        detailTabText.setTextColor(this.getResources().getColor(R.color.gb3b3b3));
        detailTabLine.setBackgroundColor(this.getResources().getColor(R.color.app_Page_background_f5f5f5));
        exampleTabText.setTextColor(this.getResources().getColor(R.color.gb3b3b3));
        exampleTabLine.setBackgroundColor(this.getResources().getColor(R.color.app_Page_background_f5f5f5));
    }

    private void updateNotesTabStyle() {
        listTabText.setTextColor(this.getResources().getColor(R.color.gb3b3b3));
        listTabLine.setBackgroundColor(this.getResources().getColor(R.color.app_Page_background_f5f5f5));
        notesTabText.setTextColor(this.getResources().getColor(R.color.g3880e6));
        notesTabLine.setBackgroundColor(this.getResources().getColor(R.color.g3880e6));
        detailTabText.setTextColor(this.getResources().getColor(R.color.gb3b3b3));
        detailTabLine.setBackgroundColor(this.getResources().getColor(R.color.app_Page_background_f5f5f5));
        exampleTabText.setTextColor(this.getResources().getColor(R.color.gb3b3b3));
        exampleTabLine.setBackgroundColor(this.getResources().getColor(R.color.app_Page_background_f5f5f5));
    }

    private void updateDetailTabStyle() {
        listTabText.setTextColor(this.getResources().getColor(R.color.gb3b3b3));
        listTabLine.setBackgroundColor(this.getResources().getColor(R.color.app_Page_background_f5f5f5));
        notesTabText.setTextColor(this.getResources().getColor(R.color.gb3b3b3));
        notesTabLine.setBackgroundColor(this.getResources().getColor(R.color.app_Page_background_f5f5f5));
        detailTabText.setTextColor(this.getResources().getColor(R.color.g3880e6));
        detailTabLine.setBackgroundColor(this.getResources().getColor(R.color.g3880e6));
        exampleTabText.setTextColor(this.getResources().getColor(R.color.gb3b3b3));
        exampleTabLine.setBackgroundColor(this.getResources().getColor(R.color.app_Page_background_f5f5f5));
    }

    private void updateExampleTabStyle() {
        listTabText.setTextColor(this.getResources().getColor(R.color.gb3b3b3));
        listTabLine.setBackgroundColor(this.getResources().getColor(R.color.app_Page_background_f5f5f5));
        notesTabText.setTextColor(this.getResources().getColor(R.color.gb3b3b3));
        notesTabLine.setBackgroundColor(this.getResources().getColor(R.color.app_Page_background_f5f5f5));
        detailTabText.setTextColor(this.getResources().getColor(R.color.gb3b3b3));
        detailTabLine.setBackgroundColor(this.getResources().getColor(R.color.app_Page_background_f5f5f5));
        exampleTabText.setTextColor(this.getResources().getColor(R.color.g3880e6));
        exampleTabLine.setBackgroundColor(this.getResources().getColor(R.color.g3880e6));
    }

    /**
     * Run through handler message 2 after each detail reply, so the tabs follow the loaded item's
     * content.
     */
    private void updateTabVisibility() {

        // Empty lecture notes hide the notes tab.
        if (TextUtils.isEmpty(lectureNotes)) {
            notesTabLayout.setVisibility(View.GONE);
        } else {
            notesTabLayout.setVisibility(View.VISIBLE);
        }

        // Relies on example having been set, which a detail reply does before it sends message 2.
        if (example.equals("{}")) {
            exampleTabLayout.setVisibility(View.GONE);
        } else {
            exampleTabLayout.setVisibility(View.VISIBLE);
        }

        if (TextUtils.isEmpty(buildShareInfo) && TextUtils.isEmpty(detailText)) {
            detailTabLayout.setVisibility(View.GONE);
        } else {
            detailTabLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds shareUrl and shareText for the loaded item. It returns early, leaving both unchanged,
     * when no item name is known or MainAct.currentExam is null. kpName is percent-encoded with
     * Uri.encode, so a space becomes %20; the text is the fixed bracketed label, the exam title, a
     * dash and the item name.
     */
    private void prepareShare() {
        if (TextUtils.isEmpty(kpName)) {
            return;
        }
        if (MainAct.currentExam == null) {
            return;
        }
        String paperTitle = MainAct.currentExam.getTitle();
        // Also reads the current course, so a course must be set when this runs.
        shareUrl = "http://share.example/h5_zb/kdjj.html?cid=" + App.getInstance().course.getCourseId() + "&type=14" + "&kpid="
                + kpId + "&title=" + Uri.encode(kpName);
        shareText = "[国家教材精讲]" + paperTitle + "-" + kpName;
        Logger.error("shareUrl", shareUrl);
    }


    public void loadKnowPoints() {
    	dismissLoading();
    	if(App.getInstance().course == null){
    		return;
    	}
        ApiRequest request = new ApiRequest(HttpMethod.POST_FORM, "/knowpoint/getlist");
        request = newApiRequest("/knowpoint/getlist");
        request.addParam("havevideo", "1", ParamPosition.BODY, false);
        // The reply comes back through onJsonResult with the tag requestTypeDetail.
        this.requestApiWithCode(request, "javaapi", requestTypeDetail);
    }
    /**
     * Requests the detail of one play and, on success, fills the item fields, updates the tabs,
     * starts playback, moves the list's check mark and saves the indices. chapterName1 is the
     * "chapter|section|" prefix used later by getTitleWithPrefix. The saved indices are
     * chapterFragment's selected ones, so callers set those before calling.
     */
    public void loadDetail(final String kpid,String chapterName1) {
        if (App.getInstance().course == null) {
            return;
        }
        ApiRequest request = new ApiRequest(HttpMethod.POST_FORM, "/knowpoint/getdetail");
        request = newApiRequest("/knowpoint/getdetail");
        request.addParam("kpid", kpid, ParamPosition.BODY, false);
        // Set before the reply, so the reporting timers and the share checks see the new id at
        // once.
        knowPointId = kpid;
        kpId = kpid;
        // Course category "10" asks for definition "sd", every other category for "ld".
        if (TextUtils.equals("10", App.getInstance().course.getCategoryid())) {
            request.addParam("definition", "sd", ParamPosition.BODY, false);
        } else {
            request.addParam("definition", "ld", ParamPosition.BODY, false);
        }
        CloudApiClient.getInstance().sendRequest(request, new ApiCallback() {
            @Override
            public void onResponse(ApiRequest request, ApiResponse response) {
            	dismissLoading();
                // A read failure leaves this null; decoding then throws into the empty catch and
                // the JSON parse throws into the outer catch, so nothing changes except the
                // loading indicator.
                String responseString = null;
				try {
					responseString = CloudApiClient.readResponse(response, request);
				} catch (IOException e) {
					e.printStackTrace();
				}
                // A decoding failure keeps the raw string.
                try {
                	responseString = URLDecoder.decode(responseString, "utf-8");
                } catch (Exception e) {
                }
                try {
                    JSONObject apiPlayResponse = new JSONObject(responseString);
                    int errcode = apiPlayResponse.optInt("errcode");
                    // Cleared before the errcode check, so an error reply also leaves playing
                    // false.
                    playing=false;
                    if (errcode == 0) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                            	// Cover and play button appear only after the user has tapped play
                            	// once; with an empty coverUrl the default image is set as both
                            	// error and placeholder.
                            	if(!MainAct.isRefreshing&&!TextUtils.isEmpty(coverUrl)){
                                    playButton.setVisibility(View.VISIBLE);
                                    coverImage.setVisibility(View.VISIBLE);
                                    coverImage.setImageUrl(coverUrl, App.imageLoader);
                                }else if(!MainAct.isRefreshing&&TextUtils.isEmpty(coverUrl)){
                                    coverImage.setVisibility(View.VISIBLE);
                                    playButton.setVisibility(View.VISIBLE);
                                	coverImage.setImageUrl(coverUrl, App.imageLoader);
                                	coverImage.setErrorImageResId(R.drawable.defualt_video_cover_image);
                                	coverImage.setDefaultImageResId(R.drawable.defualt_video_cover_image);
                                }
                            }
                        });
                        
                        // Stored with its trailing "|", for example "Chapter 1|Section 2|".
                        chapterName = chapterName1;
                        // Resets the seconds counter so the position timer does not report the
                        // previous item's second under the new id.
                        playSeconds = -1;
                        loaded = false;
                        videoCode = apiPlayResponse.optString("videocode");
                        kpName = apiPlayResponse.optString("name");
                        buildShareInfo = apiPlayResponse.optString("jianjie").trim();
                        detailText = apiPlayResponse.optString("xiangjie").trim();
                        lectureNotes = apiPlayResponse.optString("lecturenotes").trim();
                        example = apiPlayResponse.optString("example").trim();
                        // A non-JSON "example" throws here, skipping playback, list marking and
                        // saving for this reply.
                        JSONObject jsonObject = new JSONObject(example);
                        content = jsonObject.optString("content");
                        checkEvaluation = jsonObject.optInt("enginemode");
                        initViews = jsonObject.optString("quetypename");
                        // Message 2 updates tab visibility on the main thread.
                        handler.sendEmptyMessage(2);
                        if(videoView != null){
                            videoView.setTitle(kpName);
                            videoView.setChannelNumber(kpid);
                        }
                        // Playback is posted to the main thread. It uses the lastPosition value
                        // held at that moment. If the separate loadLastPosition reply comes later,
                        // that reply restarts playback at the saved point.
                        startPlayback(videoCode);
                        vodId= kpid;
                        // Message 3 queries the evaluation status for vodId, which was set just
                        // above.
                        handler.sendEmptyMessage(3);// 查询评测状态

                        // 清除原选中项，再标记当前播放项
                        boolean isSetCheck = false;
                        // Clears the first checked play found; all three loops stop at that one.
                        for(int i = 0;i<chapterFragment.chapterAdapter.chapters.size();i++){
                            TvChapter chapter = chapterFragment.chapterAdapter.chapters.get(i);
                            for(int j = 0;j<chapter.getTvSections().size();j++){
                            	TvSection section = chapter.getTvSections().get(j);
                                for(int k = 0;k<section.getTvPlays().size();k++){
                                	TvPlay play = section.getTvPlays().get(k);
                                    if(play.ischeck()){
                                    	play.setIscheck(false);
                                        isSetCheck = true;
                                        break;
                                    }
                                }
                                if(isSetCheck){
                                    break;
                                }
                            }
                            if(isSetCheck) {
                                break;
                            }
                        }
                        // Marks the play at chapterFragment's selected indices; out-of-range
                        // indices throw into the outer catch before the indices are saved.
                        chapterFragment.chapterAdapter.getSection(chapterFragment.selectedChapter,chapterFragment.selectedSection).getTvPlays().get(chapterFragment.selectedPlay).setIscheck(true);
                        // Three separate synchronous commits store the same indices that
                        // restoreProgress reads back.
                        if (App.getInstance().course != null &&progressPrefs!=null) {
                            progressPrefs.edit().putInt("pPosition", chapterFragment.selectedChapter).commit();
                            progressPrefs.edit().putInt("cPosition",chapterFragment.selectedSection).commit();
                            progressPrefs.edit().putInt("cIndex",chapterFragment.selectedPlay).commit();
                        }
                        // The adapter refresh is posted so it runs on the main thread.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                            	chapterFragment.chapterAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                    else if (errcode == 40002) {
                    	// Errcode 40002 resets all six index copies and the saved ones to 0, then
                    	// offers a purchase dialog; the buy button fetches the default commodity
                    	// and the other button has no callback.
                    	chapterFragment.selectedChapter = 0;
                    	chapterPosition = 0;
                        chapterFragment.selectedSection = 0;
                    	sectionPosition = 0;
                        chapterFragment.selectedPlay = 0;
                        highlightDetailTab = 0;

                        if (App.getInstance().course != null &&progressPrefs!=null) {
                            progressPrefs.edit().putInt("pPosition", 0).commit();
                            progressPrefs.edit().putInt("cPosition", 0).commit();
                            progressPrefs.edit().putInt("cIndex", 0).commit();
                        }
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                showAlertDialogWithCancel(null, "你尚未购买此课程，是否立即购买", "立即购买", new BaseDialog.ButtonCallback() {
                                    @Override
                                    public void onButtonClick(int code, View i) {
                                        new DefaultCommodityFetcher(TvAct.this).fetchDefaultCommodity(null);
                                    }
                                }, "暂不购买", null);
                            }
                        });
                        return;
                    }
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // A failed request only hides the loading indicator; the item fields stay as they
            // were.
            @Override
            public void onFailure(ApiRequest request, Exception e) {
            	dismissLoading();
            }

        });
    }

    /**
     * Builds the download title. Example: chapterName "Ch1|Sec2|" and kpName "Intro" give
     * "Ch1|Sec2|Intro"; with no chapterName only kpName is returned.
     */
    public String getTitleWithPrefix() {
        return !TextUtils.isEmpty(chapterName) ? chapterName + kpName : kpName;
    }

    /**
     * Shows the cover and play button in both cases; an empty URL gets the default image.
     */
    private void showCover(String vodPicture) {
        if (!TextUtils.isEmpty(vodPicture)) {
            coverImage.setVisibility(View.VISIBLE);
            playButton.setVisibility(View.VISIBLE);
            coverImage.setImageUrl(vodPicture, App.imageLoader);
        } else {
            coverImage.setVisibility(View.VISIBLE);
            playButton.setVisibility(View.VISIBLE);
            coverImage.setDefaultImageResId(R.drawable.defualt_video_cover_image);
        }
    }
    /**
     * Queries the saved playback position of one play. A nonzero reply restarts that play at the
     * position if it is still the one playing, then after 3 s shows the controller's hint for
     * another 3 s. The parameter shadows the videoCode field, so inside the runnable the field is
     * reached as TvAct.this.videoCode.
     */
    public void loadLastPosition(String videoCode) {
        if (App.getInstance().course == null) {
            return;
        }
        // Resetting first means a startPlayback that runs before the reply starts the new item at
        // 0.
        lastPosition = 0;
        // Built directly rather than through newApiRequest, so it sends code, uid, courseid and
        // type "14" but no sessionid or version.
        ApiRequest request = new ApiRequest(HttpMethod.POST_FORM, "/getlastplayposition");
        request.addParam("code", videoCode, ParamPosition.BODY, false);
        request.addParam("uid", App.getAccount(this.appContext).getUid(), ParamPosition.BODY, false);
        request.addParam("courseid", String.valueOf(App.getInstance().course.getCourseId()), ParamPosition.BODY, false);
        request.addParam("type", "14", ParamPosition.BODY, false);
        CloudApiClient.getInstance().sendRequest(request, new ApiCallback() {
            @Override
            public void onResponse(ApiRequest request, ApiResponse response) {
                try {
                    String responseString = CloudApiClient.readResponse(response, request);
                    JSONObject apiPlayResponse = new JSONObject(responseString);
                    int errcode = apiPlayResponse.optInt("errcode");
                    if (errcode == 0) {
                        lastPosition = apiPlayResponse.optLong("lastposition");
                        // Zero means nothing saved, so neither the restart nor the hint is
                        // scheduled.
                        if (lastPosition != 0) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // The detail reply may already have started this item at 0.
                                    if (playing && TextUtils.equals(videoCode, vodId)) {
                                        startPlayback(TvAct.this.videoCode);
                                    }
                                }
                            });
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                	mediaController.lastPositionHint.setVisibility(View.VISIBLE);
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                        	mediaController.lastPositionHint.setVisibility(View.GONE);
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

            // A failed request leaves lastPosition at 0.
            @Override
            public void onFailure(ApiRequest request, Exception e) {

            }

        });
    }
	
    /**
     * Adds the common session, user, course and version "1.0" parameters; the course must be set,
     * so callers check App.getInstance().course first.
     */
    public ApiRequest newApiRequest(String pathPattern) {
        ApiRequest request = new ApiRequest(HttpMethod.POST_FORM, pathPattern);
        request.addParam("sessionid", App.getAccount(appContext).getSessionid(), ParamPosition.BODY, false);
        request.addParam("uid", App.getAccount(appContext).getUid(), ParamPosition.BODY, false);
        request.addParam("courseid", String.valueOf(App.getInstance().course.getCourseId()), ParamPosition.BODY, false);
        request.addParam("version", "1.0", ParamPosition.BODY, false);
        return request;
    }

    /**
     * Undoes onPause: re-enables both reporters, passes lifecycle code 1 to the player and starts
     * both reminder tasks again.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (course != null && course.getEnabled() == false) {
            course.setEnabled(Boolean.valueOf(true));
        }

        if (videoPosition != null && videoPosition.getEnabled() == false) {
        	videoPosition.setEnabled(Boolean.valueOf(true));
        }
        if(videoView != null) {
        	videoView.onLifeCycle(1);
        }
        if (posAllTask != null) {
            posAllTask.start();
        }

        if (posCourseTask != null) {
            posCourseTask.start();
        }
        // Hides the play button while an item is marked as playing.
        if (playing && playButton.getVisibility() == View.VISIBLE) {
            playButton.setVisibility(View.GONE);
        }
    }

    /**
     * Mirrors onResume: disables both reporters, clears playing, passes lifecycle code 0 to the
     * player and stops both reminder tasks.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (course != null && course.getEnabled() == true) {
            course.setEnabled(Boolean.valueOf(false));
        }

        if (videoPosition != null && videoPosition.getEnabled() == true) {
        	videoPosition.setEnabled(Boolean.valueOf(false));
        }
        if(videoView != null) {
        	playing = false;
        	videoView.onLifeCycle(0);
        }

        if (posAllTask != null) {
            posAllTask.stop();
        }

        if (posCourseTask != null) {
            posCourseTask.stop();
        }
    }

    /**
     * Cancels both timers and stops the tasks; clearing the handler drops pending messages and
     * runnables such as the 100 ms pause poll and the hint timers, so none of them touch the views
     * after destruction.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (course != null) {
            course.cancelTimer();
        }

        if (videoPosition != null) {
        	videoPosition.cancelTask();
        }

        if (posAllTask != null) {
            posAllTask.stop();
        }

        if (posCourseTask != null) {
            posCourseTask.stop();
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * In locked landscape, back first leaves fullscreen. Otherwise it releases the player and
     * leaves only when both canExit and evaluated are true, and shows the evaluation dialog when
     * either is false. Without a player it is a plain back.
     */
    @Override
    public void onBackPressed() {
        if(videoView != null&&videoView.isAlwaysLandscape()){
        	videoView.setFullscreen(false);
        }else if(videoView != null) {
            if (canExit && evaluated) {
            	videoView.release(true);
                super.onBackPressed();
            }else {
                showEvaluateDialog();
            }
        }else {
            super.onBackPressed();
        }
    }

    /**
     * Builds a full-width, title-less, centered dialog with a transparent background. Both buttons
     * set canExit and evaluated to true and call onBackPressed again, which then passes the gate
     * and finishes; the evaluate button first starts VideoEvaluationAct for vodId.
     */
    private void showEvaluateDialog() {
        Dialog dialog = new Dialog(this);
        View contentView = LayoutInflater.from(this).inflate(R.layout.act_evaluate_dialog, null);

        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        // requestWindowFeature has to run before setContentView, which this method calls at its
        // end.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogWindow.getDecorView().setBackgroundColor(Color.TRANSPARENT);
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams params = dialogWindow.getAttributes();
        params.width = WindowManager.LayoutParams.FILL_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(params);
        contentView.findViewById(R.id.sevaluate_leave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                canExit = true;
                evaluated = true;
                onBackPressed();
                dialog.dismiss();
            }
        });
        contentView.findViewById(R.id.evaluate_evaluate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                canExit = true;
                evaluated = true;
                // The extras carry learning type "14", a non-live flag, the course id and vodId.
                startActivity(new Intent(TvAct.this, VideoEvaluationAct.class).putExtra("LearnType", "14")
                        .putExtra("islive", "0").putExtra("courseid", App.getInstance().course.getCourseId())
                        .putExtra("vod_id", vodId).putExtra("isLiving", false));

                onBackPressed();
                dialog.dismiss();
            }
        });
        dialog.setContentView(contentView);
        dialog.show();
    }
	/**
	 * Stores the player's network flag in the fullscreen field.
	 */
	@Override
	public void onNetworkChanged(boolean isMobileNetwork_or_noNetwork) {
		fullscreen = isMobileNetwork_or_noNetwork;
		
	}
	
	/**
	 * Hands the download URL from the player's tag to CourseCacheHelper, with the
	 * "chapter|section|name" title from getTitleWithPrefix and the item id.
	 */
	@Override
	public void onDownloadRequested(boolean explicit) {
		CourseCacheHelper.downloadCourseUrl(this, explicit,
			videoView.getTag().getDownloadUrl(), getTitleWithPrefix(), kpId, "14", "国家教材精讲", true);
		
	}
	/**
	 * Rebuilds the share data each time it is asked, so it matches the loaded item.
	 */
	@Override
	public String[] getShareContent() {
            prepareShare();
	        return new String[]{shareUrl, shareText, "示例学堂致力于用人工智能让考试变得更简单，我在这里刷题通过了考试"};
	    }
	/**
	 * Fullscreen hides the title bar, status background and bottom area so the player fills the
	 * screen; leaving it shows them again.
	 */
	@Override
	public void onScaleChange(boolean isFullscreen) {
		if (isFullscreen) {
            titleBar.setVisibility(View.GONE);
            statusBackground.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
        } else {
            titleBar.setVisibility(View.VISIBLE);
            statusBackground.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.VISIBLE);
        }
	}
	/**
	 * Posted to the main thread; an empty vid is ignored. Example: lastPosition 125 is passed to
	 * the player as 125000.
	 */
	private void startPlayback(final String vid) {
	        handler.post(new Runnable() {
	            @Override
	            public void run() {
	            	if(!TextUtils.isEmpty(vid)){
	                    playing = true;
	                    videoView.setVideoLastPostion(lastPosition * 1000);
	                    videoView.playVideo(vid);
	                    
	            	}	
	            }
	        });

	    }

	 /**
	  * Created during construction on the main thread, so it runs on the main looper. Message 1
	  * picks the item after a list reply, 2 updates tab visibility after a detail reply, and 3
	  * queries the evaluation status.
	  */
	 public Handler handler = new Handler() {
	        @Override
	        public void handleMessage(Message msg) {
	            super.handleMessage(msg);
	            switch (msg.what) {
	                case 1:
	                	chapterFragment.chapterAdapter.notifyDataSetChanged();
	                    // The saved indices may point outside the new list, for example if the
	                    // course now has fewer chapters. Any exception falls back to the first
	                    // item, 0/0/0. If that item does not exist either, nothing is loaded.
	                    try{
	                    	// Cover, id and name all come from the same three selected indices.
	                    	coverUrl = chapterFragment.chapterAdapter.getSection(chapterFragment.selectedChapter, chapterFragment.selectedSection).getTvPlays().get(chapterFragment.selectedPlay).getCover();
	                        String id = chapterFragment.chapterAdapter.getSection(chapterFragment.selectedChapter, chapterFragment.selectedSection).getTvPlays().get(chapterFragment.selectedPlay).getId();
	                        // The name becomes the "chapter|section|" prefix that loadDetail
	                        // stores.
	                        String name = chapterFragment.chapterAdapter.chapters.get(chapterFragment.selectedChapter).getName() + "|" + chapterFragment.chapterAdapter.getSection(chapterFragment.selectedChapter, chapterFragment.selectedSection).getName() + "|";		
	                        // Expands the selected section so its item shows in the list.
	                        chapterFragment.chapterAdapter.getSection(chapterFragment.selectedChapter, chapterFragment.selectedSection).setExpland(true);
	                        // loadLastPosition runs first so its reset of lastPosition to 0 comes
	                        // before any playback the detail reply starts.
	                        loadLastPosition(id);
	                        loadDetail(id, name);
	                    }catch (Exception e){
	                    	chapterFragment.selectedChapter = 0;
	                    	chapterPosition = 0;
	                        chapterFragment.selectedSection = 0;
	                    	sectionPosition = 0;
	                        chapterFragment.selectedPlay = 0;
	                        highlightDetailTab = 0;
	                        try{
	                        coverUrl = chapterFragment.chapterAdapter.getSection(chapterFragment.selectedChapter, chapterFragment.selectedSection).getTvPlays().get(chapterFragment.selectedPlay).getCover();
	                        String id = chapterFragment.chapterAdapter.getSection(chapterFragment.selectedChapter, chapterFragment.selectedSection).getTvPlays().get(chapterFragment.selectedPlay).getId();
	                        String name = chapterFragment.chapterAdapter.chapters.get(chapterFragment.selectedChapter).getName() + "|" + chapterFragment.chapterAdapter.getSection(chapterFragment.selectedChapter, chapterFragment.selectedSection).getName() + "|";		
	                        chapterFragment.chapterAdapter.getSection(chapterFragment.selectedChapter, chapterFragment.selectedSection).setExpland(true);
	                        loadLastPosition(id);
	                        loadDetail(id, name);
	                        }catch (Exception e2){
	                            e2.printStackTrace();
	                            // The break skips showCover when even the first item cannot be
	                            // read.
	                            break;
	                        }
	                    }
                        // Shown for whichever item was chosen; the controller keeps the same
                        // cover.
                        showCover(coverUrl);
                        mediaController.setVideocover(coverUrl);
	                    break;
	                case 2:
	                    updateTabVisibility();
	                    break;
	                case 3:
                        requestEvaluation();
	                    break;
	            }
	        }
	    };


	    /**
	     * Opens offline caching only when a player exists; with a null homeConfig both checks
	     * pass. A "banxing_tiku" value of "0" or an "m14" value other than "1" shows the purchase
	     * message instead.
	     */
	    public void openOfflineCache() {
	        if(videoView != null) {
	        	if(HomeFragment.homeConfig != null && TextUtils.equals("0", HomeFragment.homeConfig.optString("banxing_tiku"))){
	        		showMessage("请购买课程后使用");
	                return;
	        	}
	        	if(HomeFragment.homeConfig != null && !TextUtils.equals("1", HomeFragment.homeConfig.optString("m14"))) {
	                showMessage("请购买课程后使用");
	                return;
	            }
	            // Started as an activity with learning type "14".
	            startActivity(new Intent(appContext, OfflineCachingTvFragment.class)
	                    .putExtra("mLearnType", "14"));
	        }else {
	        	CustomToast toast = CustomToast.makeToast(
						appContext, "未知错误", Toast.LENGTH_SHORT);
				toast.show();
	        }
	    }
	    /**
	     * Routes the request to openOfflineCache.
	     */
	    public void onOfflineCacheRequested() {
	    	openOfflineCache();
	    }
	    /**
	     * Cache state changes need no handling here.
	     */
	    @Override
	    public void onCacheStateChanged(boolean isCacheStateShowing) {
	    }
	    
	    /**
	     * Moves to the next play: the next one in the section, else the first of the next section,
	     * else the first of the next chapter, else back to 0/0/0. Example with one chapter whose
	     * sections hold 3 and 1 plays: from 0/0/2 the index becomes 3, equal to the size, so it
	     * goes to 0/1/0; from 0/1/0 there is no next section or chapter, so it wraps to 0/0/0. The
	     * chosen section must hold at least one play, because get(0) is called on it.
	     */
	    public void playNext() {
	    	chapterFragment.selectedChapter = chapterPosition;
        	chapterFragment.selectedSection = sectionPosition;
        	// The pre-increment stores the candidate index in both copies; the branches below
        	// overwrite it when it runs past the section.
        	chapterFragment.selectedPlay = ++highlightDetailTab;
	        int chapterSize = chapterFragment.chapterAdapter.chapters.size();
	        // Both sizes are taken for the current chapter and section before any index moves.
	        int sectionSize = chapterFragment.chapterAdapter.chapters.get(chapterPosition).getTvSections().size();
	        int playSize = chapterFragment.chapterAdapter.getSection(chapterPosition,sectionPosition).getTvPlays().size();
	        String id;
	        String name;
	        if (highlightDetailTab < playSize) {
	        	id =chapterFragment.chapterAdapter.getSection(chapterPosition,sectionPosition).getTvPlays().get(highlightDetailTab).getId();
	            name = chapterFragment.chapterAdapter.chapters.get(chapterPosition).getName() + "|" + chapterFragment.chapterAdapter.getSection(chapterPosition,sectionPosition).getName() + "|";
	        	coverUrl = chapterFragment.chapterAdapter.getSection(chapterPosition,sectionPosition).getTvPlays().get(highlightDetailTab).getCover();
	        } else {
	        	sectionPosition++;
	        	chapterFragment.selectedSection = sectionPosition;
	        	highlightDetailTab = 0;
	        	chapterFragment.selectedPlay = 0;
	            if (sectionPosition < sectionSize) {
	            	id =chapterFragment.chapterAdapter.getSection(chapterPosition,sectionPosition).getTvPlays().get(0).getId();
		            name = chapterFragment.chapterAdapter.chapters.get(chapterPosition).getName() + "|" + chapterFragment.chapterAdapter.getSection(chapterPosition,sectionPosition).getName() + "|";
		        	coverUrl = chapterFragment.chapterAdapter.getSection(chapterPosition,sectionPosition).getTvPlays().get(0).getCover();
			        chapterFragment.chapterAdapter.getSection(chapterPosition,sectionPosition).setExpland(true);
	            } else {
	            	chapterPosition++;
	            	chapterFragment.selectedChapter = chapterPosition;
		        	sectionPosition = 0;
		        	chapterFragment.selectedSection = 0;
		        	highlightDetailTab = 0;
		        	chapterFragment.selectedPlay = 0;
	                if (chapterPosition < chapterSize) {
	                	id =chapterFragment.chapterAdapter.getSection(chapterPosition,0).getTvPlays().get(0).getId();
			            name = chapterFragment.chapterAdapter.chapters.get(chapterPosition).getName() + "|" + chapterFragment.chapterAdapter.getSection(chapterPosition,0).getName() + "|";
			        	coverUrl = chapterFragment.chapterAdapter.getSection(chapterPosition,0).getTvPlays().get(0).getCover();
				        // sectionPosition is already 0 here, so this expands the new chapter's
				        // first section.
				        chapterFragment.chapterAdapter.getSection(chapterPosition,sectionPosition).setExpland(true);
	                } else {
	                    chapterFragment.selectedChapter = 0;
	                	chapterPosition = 0;
	                    chapterFragment.selectedSection = 0;
	                	sectionPosition = 0;
	                    chapterFragment.selectedPlay = 0;
	                    highlightDetailTab = 0;
	                	id =chapterFragment.chapterAdapter.getSection(0,0).getTvPlays().get(0).getId();
			            name = chapterFragment.chapterAdapter.chapters.get(0).getName() + "|" + chapterFragment.chapterAdapter.getSection(0,0).getName() + "|";
			        	coverUrl =chapterFragment.chapterAdapter. getSection(0,0).getTvPlays().get(0).getCover();
				        chapterFragment.chapterAdapter.getSection(0,0).setExpland(true);
	                }
	            }
	        }
	        // Same order as message 1: position first, then detail.
	        loadLastPosition(id);
	        loadDetail(id, name);
	    }
	    /**
	     * Sends vodId to the evaluation endpoint; errcode 0 clears evaluated so back shows the
	     * dialog, and any other errcode sets both flags so back leaves directly. A failed request
	     * or unreadable reply leaves both flags unchanged.
	     */
	    private void requestEvaluation() {
            ApiRequest request = new ApiRequest(HttpMethod.POST_FORM, "/course/isEvaluation");
            request.addParam("sessionid", App.getAccount(appContext).getSessionid(), ParamPosition.BODY, false);
            request.addParam("uid", App.getAccount(appContext).getUid(), ParamPosition.BODY, false);
            request.addParam("islive", "0", ParamPosition.BODY, false);
            request.addParam("vod_id", vodId, ParamPosition.BODY, false);
            CloudApiClient.getInstance().sendRequest(request, new ApiCallback() {
                @Override
                public void onResponse(ApiRequest request, ApiResponse response) {
                	dismissLoading();
                    try {
                        String responseData = CloudApiClient.readResponse(response, request);
                        JSONObject jsonObject = new JSONObject(responseData);
                        if (jsonObject.optInt("errcode") == 0) {
                            evaluated = false;
                        }else {
                            canExit = true;
                            evaluated = true;
                        }
                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                }


                @Override
                public void onFailure(ApiRequest request, Exception e) {
                	dismissLoading();
                    e.printStackTrace();
                }
            });
        }
}
