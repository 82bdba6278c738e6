/*
 * Plays replay videos of a course's knowledge points and lets the user move through a three-level
 * chapter catalog. On start it reads the course from the Intent and requests the catalog. The
 * catalog reply, passed through messageHandler, picks a lesson, and that lesson's detail request
 * returns the vid and token given to the player. Two timer tasks report study records and playback
 * position. A completion listener waits three seconds and then calls playNextLesson, unless the
 * controller's replay callback cancels it. The chosen lesson id is saved per user and course, so a
 * later launch without a "kpid" extra resumes it, and a two-page ViewPager (catalog list and
 * handout) is rebuilt after each catalog or detail reply.
 */
package com.prisavan.baijiayun.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import cn.talnono.R;

import com.baijiayun.constant.VideoDefinition;
import com.baijiayun.download.constant.DownloadType;
import com.baijiayun.videoplayer.IBJYVideoPlayer;
import com.baijiayun.videoplayer.VideoPlayerFactory;
import com.baijiayun.videoplayer.listeners.OnPlayerStatusChangeListener;
import com.baijiayun.videoplayer.listeners.OnPlayingTimeChangeListener;
import com.baijiayun.videoplayer.player.PlayerStatus;
import com.baijiayun.videoplayer.render.AspectRatio;
import com.baijiayun.videoplayer.widget.BJYPlayerView;
import com.prisavan.App;
import com.prisavan.activities.BaseApiActivity;
import com.prisavan.activities.SelectServicesActivity;
import com.prisavan.activities.SignAnAgreementActivity;
import com.prisavan.activities.VIPCoursesActivity;
import com.prisavan.baijiayun.fragment.BJYTvListFragment;
import com.prisavan.baijiayun.view.BJYVideoMediaController;
import com.prisavan.bean.ClassListBaen;
import com.prisavan.bean.HandoutBean;
import com.prisavan.fragments.HandOutFragment;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import app.download2.CoursewareCacheHelper;
import app.dialog.DownloadDialog;
import app.download.DownloadHelper;
import app.settings.SettingsManager;
import app.ui.BaseDialog;
import app.ui.VideoOperationDialog;
import app.util.PlayPositionReporter;
import app.util.PrefsStore;
import app.util.StudyLogger;

/**
 * 回放视频播放页面
 */

public class BJYTvActivity extends BaseApiActivity implements View.OnClickListener, BJYVideoMediaController.OnDownloadListener, BJYVideoMediaController.OnScaleChangeListener, BJYVideoMediaController.ShareInfoProvider, BJYVideoMediaController.OnNetworkChangeListener, BJYVideoMediaController.OnReplayChangeListener, BJYVideoMediaController.OnLockChangeListener {

    /**
     * Request id of the knowledge-point detail call; onJsonSuccess and sendErrorMessage branch on
     * it.
     */
    private static final int OK_HTTP_GET_DETAIL = 776;
    private static final int ONEOFTV_EVALUATION_CODE = 4641;

    /**
     * Used both as the catalog request id and as the message what posted to messageHandler once
     * the catalog is parsed, so handleOtherMessage continues the work on the handler.
     */
    private static final int OK_HTTP_GET_CHAPTERS = 25139;
    /**
     * Message what posted by progressTask each time the progress timer fires.
     */
    private static final int TIMER_VIDEOPROGRESS = 2;

    public View fragmentVideoLayout;

    public BJYPlayerView playerView;

    public BJYVideoMediaController mediaController;
    public IBJYVideoPlayer player;
    public View statusBackground;
    public View titleBar, bottomLayout;

    public BJYTvPagerAdapter pagerAdapter;
    public String title;
    public ViewPager viewPager;
    public LinearLayout shipingLayout, jiangyiLayout;
    public TextView shipingTv, jiangyiTv;
    public View shipingLine, jiangyiLine;
    public List<Fragment> fragments;

    public String memberSystemId;//套餐ID
    public String categoryId;//一级分类ID
    public String courseTitle;//二级分类名称
    public String categoryTitle;//一级分类名称
    public String commodityTitle;//商品名称
    public ImageView addImg;//评价img
    public boolean isEvaluation = false;//是否可以评价
    public TextView expirationTv;//有效期
    public TextView videoCountTv;//视频个数
    public int videoCount;//视频个数
    public String validDay;//过期时间
    public String isBuy;//是否购买
    public TextView titleBarName;

    public boolean agreementSigned;//是否签署协议

    //课程ID
    public String courseId;

    //课件ID
    public String knowPointId;

    public String vid, token;

    //课件所属模块
    public String module;

    //课件所属课程名称
    public String parentTitle;

    //课件名称
    public String courseName;

    public boolean pendingFlag = false;

    //新课件的视频尚未载入时，不上报播放进度
    private boolean awaitingNewVideo = false;

    public StudyLogger studyRecordManager;//学习记录上报管理
    public PlayPositionReporter progressManager;//视频进度上报管理
    public ClassListBaen classList;
    public boolean needsListRefresh = false;

    /**
     * Last position read from the player on a progress tick; it stays -1 until the first tick with
     * a non-null player.
     */
    public long currentPosition = -1;
    /**
     * STATE_PREPARED clears this, so only the first prepared video can be held paused when the
     * controller marks it completed.
     */
    public boolean autoPlay = true;
    public HandoutBean handout;

    //锁屏状态
    public boolean screenLocked = false;

    public PrefsStore prefs;

    /**
     * Posts a message instead of reading the player itself, so the position is read and reported
     * in handleOtherMessage on messageHandler's thread.
     */
    public TimerTask progressTask = new TimerTask() {
        @Override
        public void run() {
            messageHandler.obtainMessage(TIMER_VIDEOPROGRESS).sendToTarget();
        }
    };
    /**
     * Reports a watch record for the current knowledge point and module; ticks before the player
     * exists, or while no id is known, report nothing.
     */
    public TimerTask recordTask = new TimerTask() {
        @Override
        public void run() {
            if (player == null) {
                return;
            }
            if (!TextUtils.isEmpty(knowPointId)) {
                studyRecordManager.reportWatchVod(knowPointId, module);
            }
        }
    };

    //为 true 时，播放结束后不自动播放下一个视频
    public boolean playbackFinished = false;

    //默认标题
    public String defaultTitle = "教材精讲";

    //全局-音视频分享内容
    public String shareTitle;
    public String shareUrl;

    /**
     * Together with clickIntervalMillis this throttles automatic switches to lessons that are
     * neither bought nor free; starting at 0 lets the first such switch through.
     */
    public long lastClickTime = 0; //最后一次切换的时间

    public long clickIntervalMillis = 4000;//禁止快速切换的时间间隔(毫秒)

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_bjy_tv);
        ((View) findViewById(R.id.linear_lbl_tv_list).getParent()).setVisibility(View.GONE); // the shared layout's other strip (the other version's BJYTvActivity's)
        //获取跳转时传递的参数
        Intent intent = getIntent();
        // readIntentExtras must run before initViews, because initViews shows the title and
        // already sends the catalog request, which reads isClass and courseId; so the catalog
        // request goes out before initPlayer creates the player.
        readIntentExtras(intent);
        initViews();
        initPlayer();

        /**
         * 初始化视频学习记录管理器
         */
        studyRecordManager = new StudyLogger(context);
        // recordTask runs on the record manager's timer; the course id is passed to the manager
        // after the timer is started.
        studyRecordManager.startTimer(recordTask);
        studyRecordManager.setCourseId(this.courseId);

        /**
         * 初始化视频播放进度管理器
         */
        progressManager = new PlayPositionReporter(context);
        // progressTask drives the TIMER_VIDEOPROGRESS messages handled in handleOtherMessage;
        // onDestroy cancels both timers.
        progressManager.startTimer(progressTask);
    }

    /**
     * 读取Intent传递过来的数据(知识点、课程ID、分类ID)
     */
    public final void readIntentExtras(Intent intent) {
        //courseId主键ID
        this.courseId = intent.getStringExtra("courseId");
        // The preferences store is keyed by user id plus course id, so each user keeps a separate
        // last-played lesson per course.
        String key = App.loadAccount(context).getUid() + this.courseId;
        prefs = new PrefsStore(context, key, 0);
        knowPointId = getIntent().getStringExtra("kpid");
        // Without a "kpid" extra, the lesson saved by the last switch is used. If nothing was
        // saved the id is empty and matches no catalog entry, so playLessonAfterCurrent falls back
        // to the first lesson.
        if (TextUtils.isEmpty(knowPointId)) {
            knowPointId = prefs.getString("kpid_gjjcjj_lastPlay", "");
        }
        title = getIntent().getStringExtra("title");
        if (title == null) {
            title = "国家教材精讲";
        }

        this.module = getIntent().getStringExtra("module");

        // Defaults to 1, which makes requestChaptersIfClass request the catalog.
        this.isClass = getIntent().getIntExtra("isClass", 1);

        isHomeVideo = intent.getBooleanExtra("isHomeVideo", false);
        //套餐id,判断跳转套餐支付
        memberSystemId = intent.getStringExtra("memberSystemid");
        //一级分类ID,用于评价
        categoryId = intent.getStringExtra("categoryId");
        //二级分类名称,用于评价
        courseTitle = intent.getStringExtra("coursetitle");
        //一级分类名称,用于评价
        categoryTitle = intent.getStringExtra("categorytitle");
        //商品名称，用于评价
        commodityTitle = intent.getStringExtra("commoditytitle");
    }

    //标识跳转自首页的点播课视频
    public boolean isHomeVideo;

    @Override
    public void onBackPressed() {
        if (screenLocked) {//锁屏时，屏蔽返回键
            return;
        }
        // While fullscreen, Back only leaves fullscreen; a second Back then reaches the normal
        // handling.
        if (this.player != null && mediaController.isFullscreenMode()) {//全屏时，退出全屏
            mediaController.setFullscreen(false);
        } else {
            super.onBackPressed();
        }
    }

    public final void initPlayer() {
        this.fragmentVideoLayout = this.findViewById(R.id.fragment_video_layout);
        this.playerView = this.findViewById(R.id.activity_new_video_fl);
        this.mediaController = findViewById(R.id.fragment_video_alivc_controller);
        this.mediaController.setReplayTipTxt("当前视频已播放完成\n即将自动进入下一个视频");
        this.playerView.setAspectRatio(AspectRatio.AspectRatio_MATCH_PARENT);
        this.playerView.setBackgroundResource(R.mipmap.defualt_video_cover_image);

        // The player prefers definitions in the listed order, from 1080P down to SD. It does not
        // loop or play background audio, resumes from a break point, and follows this activity's
        // lifecycle.
        this.player = new VideoPlayerFactory.Builder()
                .setSupportLooping(false).setSupportBackgroundAudio(false).setSupportBreakPointPlay(true)
                .setPreferredDefinitions(new ArrayList<VideoDefinition>() {
                    {
                        add(VideoDefinition._1080P);
                        add(VideoDefinition._720P);
                        add(VideoDefinition.SHD);
                        add(VideoDefinition.HD);
                        add(VideoDefinition.SD);
                    }
                }).setLifecycle(this.getLifecycle()).setContext(this).build();
        player.bindPlayerView(playerView);

        this.playerView.setRenderType(0);

        // The controller calls back into this activity for fullscreen, replay-cancel, share,
        // network, download and lock events.
        this.mediaController.setOnScaleChangeListener(this);
        this.mediaController.setOnReplayChangeListener(this);
        this.mediaController.setShareListener(this);
        this.mediaController.setNetWorkChangeListener(this);
        this.mediaController.setOnDownloadListener(this);
        this.mediaController.setOnLockChangeListener(this);

        this.mediaController.setParentLayout(this.fragmentVideoLayout);
        this.mediaController.setPlayer(this.player);

        // setupPlayerListeners dereferences player, so it can only run after the build above.
        this.setupPlayerListeners();

        this.player.supportLooping(false);

    }

    /*初始化控件*/
    public final void initViews() {
        statusBackground = findViewById(R.id.statu_background);
        titleBar = findViewById(R.id.title_bar);
        bottomLayout = findViewById(R.id.act_video_bottom_layout);
        viewPager = (ViewPager) findViewById(R.id.id_view_pager);
        shipingLayout = (LinearLayout) findViewById(R.id.shiping_ll);
        jiangyiLayout = (LinearLayout) findViewById(R.id.jiangyi_ll);
        shipingTv = (TextView) findViewById(R.id.shiping_tv);
        jiangyiTv = (TextView) findViewById(R.id.jiangyi_Tv);
        shipingLine = findViewById(R.id.lineforbuypre1s);
        jiangyiLine = findViewById(R.id.lineforbuypre2s);
        expirationTv = (TextView) findViewById(R.id.id_expirationtime_tv);
        videoCountTv = (TextView) findViewById(R.id.id_number_tv);
        addImg = findViewById(R.id.id_add_img);
        addImg.setOnClickListener(this);
        titleBarName = findViewById(R.id.title_bar_name);
        titleBarName.setText(title);

        shipingLayout.setOnClickListener(this);
        jiangyiLayout.setOnClickListener(this);

        // Swiping pages updates the tab underline the same way tapping a tab does in onClick.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                switch (position) {
                    case 0:
                        showVideoTab();

                        break;

                    case 1:
                        showHandoutTab();
                        break;
                }
            }
        });

        // Sends the catalog request when isClass is 1; initFragments then fills the fragments list
        // that the pager adapter reads later.
        this.refreshPlayback();

        initFragments();
    }

    /**
     * 初始化fragment列表
     */
    public final void initFragments() {
        // A limit of 2 keeps both pages alive while switching. Index 0 must stay the catalog list,
        // because getItem and the highlight code cast fragments.get(0) to BJYTvListFragment.
        viewPager.setOffscreenPageLimit(2);
        fragments = new ArrayList<Fragment>();
        fragments.add(new BJYTvListFragment());
        fragments.add(new HandOutFragment());
    }

    /**
     * 请求目录
     */
    public void requestKnowPointList() {
        // Session id and uid come from the stored account, and the loading indicator is shown
        // before the request is sent.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("courseid", this.courseId);
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("uid", App.loadAccount(context).getUid());

        //【章节课】获取章节考点列表
        showLoading(false);
        doRequest(App.apiBaseUrl + "/knowPoint/getlist", "【章节课】获取章节考点列表", params, OK_HTTP_GET_CHAPTERS, false, true);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onJsonSuccess(JSONObject json, int requestId) {
        switch (requestId) {
            case OK_HTTP_GET_CHAPTERS: {//获取目录列表信息
                // A successful catalog reply marks the agreement as signed, so tapping the
                // evaluation icon requests details instead of opening the signing dialog;
                // sendErrorMessage clears the flag on errcode 10003.
                this.agreementSigned = true;
                videoCount = json.optInt("videoCount");
                validDay = json.optString("validay");
                isBuy = json.optString("isBuy");
                // An empty expiry date hides the expiry label rather than showing the prefix
                // alone.
                if (!TextUtils.isEmpty(validDay)) {
                    expirationTv.setText("到期时间：" + validDay);
                } else {
                    expirationTv.setVisibility(View.GONE);
                }
                videoCountTv.setText("共" + videoCount + "个视频");
                // The whole reply is mapped onto ClassListBaen; choosing the lesson and rebuilding
                // the pager continue in handleOtherMessage when the posted message is processed.
                classList = new Gson().fromJson(json.toString(), ClassListBaen.class);
                if (classList != null) {
                    messageHandler.sendEmptyMessage(OK_HTTP_GET_CHAPTERS);
                    //直接播放最后一次看过的视频
                } else {
                    showErrorRes(R.string.unknown_error);
                }
                break;

            }
            case ONEOFTV_EVALUATION_CODE: {//视频评价
                // Only the string "1" enables evaluation; any other or missing value clears it
                // before the dialog opens.
                if ("1".equals(json.optString("isEvaluation"))) {
                    this.isEvaluation = true;
                } else {
                    this.isEvaluation = false;
                }
                VideoOperationDialog dd = new VideoOperationDialog(this);
                dd.setVideoInfo(categoryTitle, categoryId, courseTitle, courseId, commodityTitle, defaultTitle, module, knowPointId, "3", isEvaluation, memberSystemId, isBuy);
                dd.showOperationDialog();
            }
            break;
            case OK_HTTP_GET_DETAIL: {
                this.agreementSigned = true;
                // A success reply carrying errcode 40036 shows the server's message and returns
                // before the handout, player or pager change.
                int errcode = json.optInt("errcode");
                if (errcode == 40036) {//未购买本课程
                    showErrorMessage(json.optString("errmsg"));
                    return;
                }
                this.handout = new Gson().fromJson(json.toString(), HandoutBean.class);
                JSONObject jsonObject = null;
                try {
                    // "parameters" holds nested JSON text with vid and token. If it fails to
                    // parse, no video is set up, but the handout and pages are still refreshed
                    // below.
                    jsonObject = new JSONObject(json.optString("parameters").toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (jsonObject != null) {
                    vid = jsonObject.optString("vid");
                    token = jsonObject.optString("token");
                    mediaController.setTitle(handout.getName());
                    mediaController.setVodId(vid);
                    setupOnlineVideo(vid, token);
                }
                if (handout != null) {
                    // parentTitle comes from the selected category's first course and falls back
                    // to "", in which case getFullTitle uses courseName alone.
                    this.parentTitle = App.loadSelectedCategory().firstCourse != null ? App.loadSelectedCategory().firstCourse.getTitle() : "";
                    this.courseName = handout.getName();

                    mediaController.setVideocover(handout.getCover());
                    if ("1".equals(handout.getIsEvaluation())) {
                        this.isEvaluation = true;
                    }
                    // The first reply creates the adapter; later replies rebuild both pages so
                    // each fragment gets arguments for the new lesson.
                    if (pagerAdapter == null) {
                        pagerAdapter = new BJYTvPagerAdapter(getSupportFragmentManager());
                        viewPager.setAdapter(pagerAdapter);
                        viewPager.setCurrentItem(0);

                    } else {
                        pagerAdapter.resetFragments();
                    }

                    //去修改列表的点亮
                    if (this.needsListRefresh) {
                        BJYTvListFragment fragment = (BJYTvListFragment) fragments.get(0);
                        fragment.adapter.setPlayingId(knowPointId);
                    }
                } else {
                    showErrorRes(R.string.unknown_error);
                }
                break;
            }
            default:
                super.onJsonSuccess(json, requestId);
                break;
        }
    }

    @Override
    public void onReplayChange(boolean otherState) {
        // When the controller sets this to true, the runnable posted at playback completion
        // returns without starting the next lesson.
        playbackFinished = otherState;
    }

    /**
     * 自动播放下一个视频
     */
    public void playNextLesson() {
        // Locates the current lesson. The loops do not stop at a match, so with a duplicate id the
        // last one wins; with no match all indices stay 0.
        int formerFstIdx = 0;//临时变量，表示前一个视频在目录中的位置
        int formerSndIdx = 0;
        int formerTrdIdx = 0;
        for (int k = 0; k < classList.getFst().size(); k++) {
            for (int j = 0; j < classList.getFst().get(k).getSnd().size(); j++) {
                for (int i = 0; i < classList.getFst().get(k).getSnd().get(j).getTrd().size(); i++) {
                    if (TextUtils.equals(classList.getFst().get(k).getSnd().get(j).getTrd().get(i).getId(), knowPointId)) {
                        formerFstIdx = k;
                        formerSndIdx = j;
                        formerTrdIdx = i;
                    }
                }
            }
        }
        /**
         * 1,计算尺寸
         */
        if (classList.getFst().isEmpty() || classList.getFst().get(formerFstIdx).getSnd().isEmpty()) {
            return;
        }
        int fstSize = classList.getFst().size();
        int sndSize = classList.getFst().get(formerFstIdx).getSnd().size();
        int trdSize = classList.getFst().get(formerFstIdx).getSnd().get(formerSndIdx).getTrd().size();

        /**
         * 2.寻找下一个索引，只考虑目录上的索引+1
         */
        //尝试向下一个三级目录
        formerTrdIdx++;
        //如果抵达二级目录的末尾，则要向下一个二级目录
        if (formerTrdIdx >= trdSize) {
            //尝试向下个二级目录
            formerSndIdx++;
            // Example: 3 first-level nodes, the current lesson at (0,1,2), a second level of size
            // 2 and a third level of size 3. The third index becomes 3 ≥ 3 and the second becomes
            // 2 ≥ 2. The first becomes 1 < 3, which gives (1,0,0); past the last node everything
            // wraps to (0,0,0).
            if (formerSndIdx >= sndSize) {
                //如果抵达一级目录的末尾，则要向下个一级目录
                formerFstIdx++;
                //如果整个列表已经抵达末尾，则设置为0,从第1个开始播放
                if (formerFstIdx >= fstSize) {
                    formerFstIdx = 0;
                    formerSndIdx = 0;
                    formerTrdIdx = 0;
                }

                //否则设置二、三级为0，一级+1(上)
                else {
                    formerSndIdx = 0;
                    formerTrdIdx = 0;
                }
            }
            //否则设置三级为0，二级+1(上)
            else {
                formerTrdIdx = 0;
            }
        }

        //储存目标的知识点id
        String kpid = null;
        /**
         * 3.播放下一个视频
         */
        if (!hasLesson(formerFstIdx, formerSndIdx, formerTrdIdx)) {
            return;
        }
        ClassListBaen.FstBean.SndBean.TrdBean trdBean = classList.getFst().get(formerFstIdx).getSnd().get(formerSndIdx).getTrd().get(formerTrdIdx);
        // Bought lessons and free lessons (isfree 1) are always requested. Others are requested
        // only when more than clickIntervalMillis have passed since the last throttled switch; a
        // switch at 10000 ms blocks another until after 14000 ms.
        if (!"1".equals(trdBean.getIsbuy())) {
            if (trdBean.getIsfree() == 1) {
                // needsListRefresh makes the next pager rebuild highlight the new id in the list.
                this.needsListRefresh = true;
                requestKnowPointDetailDefault(this.courseId, this.module, trdBean.getId());
                // Setting isClass to 1 keeps a later refreshPlayback requesting the catalog.
                this.isClass = 1;
                kpid = trdBean.getId();
            } else {
                // 记录当前时间
                long currentClickTime = System.currentTimeMillis();
                // 距上次切换未超过间隔时间则不切换，kpid 保持为 null
                if (currentClickTime - lastClickTime > clickIntervalMillis) {
                    // 更新上次切换时间为当前时间
                    lastClickTime = currentClickTime;
                    this.needsListRefresh = true;
                    requestKnowPointDetailDefault(this.courseId, this.module, trdBean.getId());
                    this.isClass = 1;
                    kpid = trdBean.getId();
                }
            }
        } else {
            this.needsListRefresh = true;
            requestKnowPointDetailDefault(this.courseId, this.module, trdBean.getId());
            this.isClass = 1;
            kpid = trdBean.getId();
        }
        /**
         * 4.记录本次播放的
         */
        PrefsStore.PrefsEditor prefsEdit = prefs.edit();
        if (kpid != null) {
            // When the throttle skipped the request, kpid is null here, and the stored
            // last-played id is kept.
            prefsEdit.putString("kpid_gjjcjj_lastPlay", kpid).putString("courseid_gjjcjj",
                    courseId);
        }
        prefsEdit.apply();
    }

    @Override
    public String[] getShareInfo() {
        // prepareShareContent runs first, so the result carries whatever shareTitle and shareUrl
        // hold afterwards.
        prepareShareContent();
        // Order is title, url, then a fixed description text.
        return new String[]{shareTitle, shareUrl, "示例题库致力于用人工智能让考试变得更简单，我在这里刷题通过了考试"};
    }

    /**
     * Uses the same search as playNextLesson but does not advance the index, so it requests the
     * located lesson itself; it runs after each catalog reply to reload the last-played lesson.
     */
    public final void playLessonAfterCurrent() {
        int formerFstIdx = 0;//临时变量，表示当前视频在目录中的位置
        int formerSndIdx = 0;
        int formerTrdIdx = 0;
        for (int k = 0; k < classList.getFst().size(); k++) {
            for (int j = 0; j < classList.getFst().get(k).getSnd().size(); j++) {
                for (int i = 0; i < classList.getFst().get(k).getSnd().get(j).getTrd().size(); i++) {
                    if (TextUtils.equals(classList.getFst().get(k).getSnd().get(j).getTrd().get(i).getId(), knowPointId)) {
                        formerFstIdx = k;
                        formerSndIdx = j;
                        formerTrdIdx = i;
                    }
                }
            }
        }
        /**
         * 1,计算尺寸
         */
        if (classList.getFst().isEmpty() || classList.getFst().get(formerFstIdx).getSnd().isEmpty()) {
            return;
        }
        int fstSize = classList.getFst().size();
        int sndSize = classList.getFst().get(formerFstIdx).getSnd().size();
        // The third-level check below is true only when the located node's third level is empty.
        // For example, if no id matched and node (0,0) has no lessons, 0 ≥ 0 moves to (0,1,0); if
        // node 0 has only one second-level node, it moves to (1,0,0).
        int trdSize = classList.getFst().get(formerFstIdx).getSnd().get(formerSndIdx).getTrd().size();

        /**
         * 2.校验当前索引
         */
        //如果抵达二级目录的末尾，则要向下一个二级目录
        if (formerTrdIdx >= trdSize) {
            //尝试向下个二级目录
            formerSndIdx++;
            if (formerSndIdx >= sndSize) {
                //如果抵达一级目录的末尾，则要向下个一级目录
                formerFstIdx++;
                //如果整个列表已经抵达末尾，则设置为0,从第1个开始播放
                if (formerFstIdx >= fstSize) {
                    formerFstIdx = 0;
                    formerSndIdx = 0;
                    formerTrdIdx = 0;
                }
                //否则设置二、三级为0，一级+1(上)
                else {
                    formerSndIdx = 0;
                    formerTrdIdx = 0;
                }
            }
            //否则设置三级为0，二级+1(上)
            else {
                formerTrdIdx = 0;
            }
        }

        //储存目标的知识点id
        String kpid = null;
        /**
         * 3.播放该视频
         */
        if (!hasLesson(formerFstIdx, formerSndIdx, formerTrdIdx)) {
            return;
        }
        // Applies the same bought, free and throttle rules as playNextLesson before requesting the
        // lesson.
        ClassListBaen.FstBean.SndBean.TrdBean trdBean = classList.getFst().get(formerFstIdx).getSnd().get(formerSndIdx).getTrd().get(formerTrdIdx);
        if (!"1".equals(trdBean.getIsbuy())) {
            if (trdBean.getIsfree() == 1) {
                this.needsListRefresh = true;
                requestKnowPointDetailDefault(this.courseId, this.module, trdBean.getId());
                this.isClass = 1;
                kpid = trdBean.getId();
            } else {
                // 记录当前时间
                long currentClickTime = System.currentTimeMillis();
                // 距上次切换未超过间隔时间则不切换，kpid 保持为 null
                if (currentClickTime - lastClickTime > clickIntervalMillis) {
                    // 更新上次切换时间为当前时间
                    lastClickTime = currentClickTime;
                    this.needsListRefresh = true;
                    requestKnowPointDetailDefault(this.courseId, this.module, trdBean.getId());
                    this.isClass = 1;
                    kpid = trdBean.getId();
                }
            }
        } else {
            this.needsListRefresh = true;
            requestKnowPointDetailDefault(this.courseId, this.module, trdBean.getId());
            this.isClass = 1;
            kpid = trdBean.getId();
        }
        /**
         * 4.记录本次播放的
         */
        PrefsStore.PrefsEditor prefsEdit = prefs.edit();
        if (kpid != null) {
            prefsEdit.putString("kpid_gjjcjj_lastPlay", kpid).putString("courseid_gjjcjj",
                    courseId);
        }
        prefsEdit.apply();
    }

    /**
     * Checks each index against its own list from the top down, so an out-of-range first index is
     * caught before deeper lists are read.
     */
    private boolean hasLesson(int fst, int snd, int trd) {
        return fst < classList.getFst().size() && snd < classList.getFst().get(fst).getSnd().size()
                && trd < classList.getFst().get(fst).getSnd().get(snd).getTrd().size();
    }

    /**
     * 请求考点详情并自动播放
     */
    public void requestKnowPointDetailDefault(String courseId, String module, String knowPointId) {
        // Passes autoPlay true through to doRequest.
        this.requestKnowPointDetail(courseId, module, knowPointId, true);
    }

    /**
     * 请求考点、课程信息
     */
    public void requestKnowPointDetail(String courseId, String module, String knowPointId, boolean autoPlay) {
        // An empty id returns before any field changes, so the current lesson and reporting state
        // stay as they are.
        if (TextUtils.isEmpty(knowPointId)) {
            return;
        }
        // The fields are updated before the request is sent, so record reports use the new id
        // even if the request later fails. Progress reports wait until the new video is set up.
        this.module = module;
        this.knowPointId = knowPointId;
        this.awaitingNewVideo = true;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid", App.loadAccount(context).getUid());
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("kpid", knowPointId);
        params.put("courseid", courseId);
        params.put("market", App.channelName);
        params.put("definition", "ld");

        params.put("module", module);
        params.put("from", "androidapp");

        doRequest(App.apiBaseUrl + "/knowPoint/getdetail", "【章节课】获取考点详情", params, OK_HTTP_GET_DETAIL, autoPlay, true);

    }

    @Override
    public void onDownloadClick(boolean studyFree) {
        DownloadDialog dd = new DownloadDialog(this, new DownloadDialog.DownloadCallback() {
            @Override
            public void onVideoDownload() {
                // Video download needs the vid from the last detail reply; without it only an
                // error message is shown.
                if (!TextUtils.isEmpty(vid)) {
                    DownloadHelper.startDownloadLimitedFlagged(true, ((BaseApiActivity) context), studyFree,
                            knowPointId, vid, token, getFullTitle(), "", "14", title, true, false, DownloadType.Video);
                } else {
                    showErrorMessage("视频ID为空，无法下载");
                }
            }

            @Override
            public void onCoursewareDownload() {
                // Without a detail reply there is no handout, so courseware download does nothing.
                if (handout != null) {
                    String url = handout.getLecturenotes();
                    CoursewareCacheHelper.cacheCoursewareNow(((BaseApiActivity) BJYTvActivity.this.context), url, getFullTitle(), knowPointId, getFullTitle(), false);
                }
            }
        });
        // The lecture-notes argument is null until a detail response has arrived.
        dd.show(DownloadHelper.checkTvidCached(context, knowPointId, false), CoursewareCacheHelper.checkCacheable(context, knowPointId, false), getFullTitle(), handout != null ? handout.getLecturenotes() : null);

    }

    /**
     * 为 1 时请求章节列表
     */
    public int isClass;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dwgobcak_iv:
                this.finish();
                break;
            case R.id.shiping_ll:
                this.showVideoTab();
                if (viewPager != null) {
                    viewPager.setCurrentItem(0);
                }
                break;
            case R.id.jiangyi_ll://讲义
                this.showHandoutTab();
                if (viewPager != null) {
                    viewPager.setCurrentItem(1);
                }
                break;
            case R.id.id_add_img:
                // Until the agreement is known to be signed, the icon opens the signing dialog,
                // whose button starts SignAnAgreementActivity for this course.
                if (agreementSigned) {
                    requestEvaluationDetail();
                } else showTwoButtonAlertCancelable(null, "您还未签署相关协议，\n请签署后再来学习。", "去签署", new BaseDialog.ButtonCallback() {
                    @Override
                    public void onButtonClick(int dialogId, View v) {
                        BJYTvActivity.this.context.startActivity(new Intent(context,
                                SignAnAgreementActivity.class).putExtra("courseId", courseId).putExtra("from", false));
                    }
                }, "返 回", null, true);


                break;
        }
    }

    //请求视频评价详情
    public void requestEvaluationDetail() {
        // The "vid" parameter carries the knowledge-point id, not the player vid; onJsonSuccess
        // opens the evaluation dialog with the reply.
        HashMap<String, String> params = new HashMap<>();
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("uid", App.loadAccount(context).getUid());
        params.put("courseId", this.courseId);
        params.put("market", App.channelName);
        params.put("module", this.module);
        params.put("liveId", "");
        params.put("vid", knowPointId);
        requestApiWithIndex(App.apiBaseUrl + "/knowPoint/getEvaluationDetail", "获取视频评价详情", params, BJYTvActivity.ONEOFTV_EVALUATION_CODE);
    }

    @Override
    public void onDestroy() {
        // Cancelling the timers stops further reports. Clearing the handler drops a pending
        // auto-next runnable and any queued progress messages before the player is released.
        super.onDestroy();
        if (this.studyRecordManager != null) {
            this.studyRecordManager.cancelTimer();
        }
        if (this.progressManager != null) {
            this.progressManager.cancelTask();
        }
        if (this.messageHandler != null) {
            this.messageHandler.removeCallbacksAndMessages(null);
        }
        if (this.player != null) {
            player.release();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.studyRecordManager != null) {
            // Re-enables both report managers when they are disabled, so reporting resumes
            // whenever the activity returns to the foreground.
            if (!this.studyRecordManager.getEnabled()) {
                this.studyRecordManager.setEnabled(true);
            }
        }
        if (this.progressManager != null) {
            if (!this.progressManager.getEnabled()) {
                this.progressManager.setEnabled(true);
            }
        }

        // When the settings manager asks for a refresh, the catalog is requested again, which
        // reruns the lesson choice and the pager rebuild.
        boolean isPush = SettingsManager.getInstance().shouldRefresh(context);
        if (isPush) {
            //刷新课程列表
            this.refreshPlayback();
        }

    }

    public final void refreshPlayback() {
        //刷新课程列表
        this.requestChaptersIfClass(true);
    }

    public final void prepareShareContent() {
    }

    public final void requestChaptersIfClass(boolean force) {
        // Only isClass 1 requests the catalog; the force argument is not read.
        if (this.isClass == 1) {
            this.requestKnowPointList();
        }
    }

    public final void setupOnlineVideo(String vid, String token) {
        // Both vid and token must be non-empty, and vid must be a decimal number because it is
        // parsed with Long.parseLong. Clearing awaitingNewVideo here lets progress reports resume
        // for the new lesson.
        if (!TextUtils.isEmpty(vid) && !TextUtils.isEmpty(token)) {
            player.setupOnlineVideoWithId(Long.parseLong(vid), token);
            awaitingNewVideo = false;
        }
    }

    @SuppressLint("DefaultLocale")
    public final String formatTime(int seconds) {
        // Splits seconds into hours, minutes and seconds, each padded to two digits; 3725 gives
        // 01:02:05. Hours are not capped, so 360000 gives 100:00:00.
        return String.format("%02d", seconds / 3600) + ":" + String.format("%02d", (seconds % 3600) / 60) + ":" + String.format("%02d", (seconds % 60));
    }

    /**
     * 视频的整体名称
     */
    public String getFullTitle() {
        // Joins without a separator, so parentTitle "A" and courseName "B" give "AB". With an
        // empty parentTitle the result is courseName alone, which is null before the first detail
        // reply.
        return !TextUtils.isEmpty(this.parentTitle) ? (this.parentTitle + courseName) : this.courseName;
    }

    /**
     * Feeds the ViewPager from the activity's fragments list and rebuilds both pages when lesson
     * data changes.
     */
    public class BJYTvPagerAdapter extends FragmentPagerAdapter {
        public FragmentManager fragmentManager;

        public BJYTvPagerAdapter(FragmentManager fm) {
            super(fm);
            this.fragmentManager = fm;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes notifyDataSetChanged treat every page as gone, so after
            // resetFragments the ViewPager calls getItem again.
            return POSITION_NONE;
        }

        @Override
        public Fragment getItem(int position) {

            // Arguments are built when a page is created, so they reflect classList, knowPointId
            // and handout at that moment.
            Bundle bundle = new Bundle();
            if (position == 0) {
                // The catalog is passed as Gson JSON text under "ClassListBaen"; a null classList
                // becomes the text "null".
                String json = new Gson().toJson(classList);
                bundle.putString("ClassListBaen", json);

                bundle.putString("courseId", courseId);

                //课件ID
                bundle.putString("kpid", knowPointId);

                //课程所属模块
                bundle.putString("module", module);
                bundle.putBoolean("isUpDataSet", true);
                bundle.putInt("tag", 1);
            } else {
                // Until a handout with a name and lecture notes is loaded, the handout page gets
                // an empty bundle.
                if (handout != null && handout.getName() != null && handout.getLecturenotes() != null) {
                    bundle.putInt("isClass", isClass);
                    bundle.putInt("tag", 1);
                    bundle.putString("kpid", knowPointId);
                    bundle.putString("title", handout.getName());
                    bundle.putString("kejianurl", handout.getLecturenotes());
                }
            }
            fragments.get(position).setArguments(bundle);
            return fragments.get(position);
        }

        public void resetFragments() {
            // Removes every fragment the manager holds, not only the pager's. commitNow applies
            // the removal at once, so it has taken effect before new instances are created and
            // notifyDataSetChanged recreates the pages.
            List<Fragment> tags = fragmentManager.getFragments();
            FragmentTransaction trans = fragmentManager.beginTransaction();
            for (Fragment fm : tags) {
                trans.remove(fm);
            }
            trans.commitNow();

            fragments.clear();
            fragments.add(new BJYTvListFragment());
            fragments.add(new HandOutFragment());
            BJYTvActivity.this.pagerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Only the underline changes; the caller or the pager switches the page itself.
     */
    public final void showVideoTab() {
        shipingLine.setVisibility(View.VISIBLE);
        jiangyiLine.setVisibility(View.GONE);
    }

    public final void showHandoutTab() {
        shipingLine.setVisibility(View.GONE);
        jiangyiLine.setVisibility(View.VISIBLE);
    }

    @Override
    public void onScaleChange(boolean currentFullscreenState) {
        // Fullscreen hides the title bar, status background and bottom layout; leaving fullscreen
        // shows them again.
        if (currentFullscreenState) {
            titleBar.setVisibility(View.GONE);
            statusBackground.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
        } else {
            titleBar.setVisibility(View.VISIBLE);
            statusBackground.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onNetworkChanged(boolean isShow) {

    }

    @Override
    public void onLockChange(boolean isLock) {
        // onBackPressed ignores Back while this is true.
        screenLocked = isLock;
    }

    @Override
    public void handleOtherMessage(Message msg) {
        switch (msg.what) {
            // Reads the position on every tick but reports only when a lesson id is set, the new
            // lesson's video is set up, and the position is above 0.
            case TIMER_VIDEOPROGRESS: {//记录进度
                if (this.player != null) {
                    this.currentPosition = this.player.getCurrentPosition();
                    if (!TextUtils.isEmpty(this.knowPointId) && !this.awaitingNewVideo) {
                        long dd = this.currentPosition;
                        if (dd > 0) {
                            this.progressManager.reportVideoPosition(this.knowPointId, String.valueOf(dd), this.module, parentTitle, courseId);
                        }
                    }
                }
                break;
            }
            case OK_HTTP_GET_CHAPTERS: {
                // Reloads the last-played lesson before the pages are rebuilt, so the list already
                // gets the id set by requestKnowPointDetail.
                this.playLessonAfterCurrent();
                if (pagerAdapter == null) {
                    pagerAdapter = new BJYTvPagerAdapter(getSupportFragmentManager());
                    viewPager.setAdapter(pagerAdapter);
                    viewPager.setCurrentItem(0);

                } else {
                    pagerAdapter.resetFragments();
                }

                //去修改列表的点亮
                if (this.needsListRefresh) {
                    // The cast relies on index 0 holding the catalog list fragment.
                    BJYTvListFragment fragment = (BJYTvListFragment) fragments.get(0);
                    fragment.adapter.setPlayingId(knowPointId);
                }
                break;
            }
            default:
                super.handleOtherMessage(msg);
                break;
        }
    }

    /**
     * 监听播放器相关事件监听器
     */
    public final void setupPlayerListeners() {

        // Times are treated as seconds: the controller keeps them ×1000 in seekPosition and
        // duration, while the seek bar and labels use seconds. For example, 65 of 3600 gives
        // seekPosition 65000, a bar at 65/3600, and labels 00:01:05 and 01:00:00.
        this.player.addOnPlayingTimeChangeListener(new OnPlayingTimeChangeListener() {
            @Override
            public void onPlayingTimeChange(int playingTime, int totalTime) {
                mediaController.seekPosition = playingTime * 1000;
                mediaController.duration = totalTime * 1000;
                mediaController.progressSeekBar.setMax(totalTime);
                mediaController.progressSeekBar.setProgress(playingTime);
                mediaController.currentTimeText.setText(formatTime(playingTime));
                mediaController.totalTimeText.setText(formatTime(totalTime));
            }
        });

        this.player.addOnPlayerStatusChangeListener(new OnPlayerStatusChangeListener() {
            @Override
            public void onStatusChange(PlayerStatus playerStatus) {
                switch (playerStatus) {
                    // Initialization hides the replay layout and shows the controls and the
                    // loading view until STATE_PREPARED hides it.
                    case STATE_INITIALIZED: {
                        mediaController.showReplayLayout(View.GONE);
                        mediaController.controllerLayout.setVisibility(View.VISIBLE);
                        mediaController.loadingLayout.setVisibility(View.VISIBLE);
                        break;
                    }
                    case STATE_PREPARED: {
                        // When autoPlay is still set and the controller reports isCompleted, the
                        // prepared video is paused and shown paused instead of playing; otherwise
                        // only the first-play button, replay cover and loading view are hidden.
                        if (autoPlay && mediaController.isCompleted) {
                            player.pause();
                            mediaController.playState = 1;
                            mediaController.playFirstButton.setVisibility(View.GONE);
                            mediaController.showPausedState();

                            mediaController.loadingLayout.setVisibility(View.GONE);
                        } else {
                            mediaController.playFirstButton.setVisibility(View.GONE);
                            mediaController.replayCoverImage.setVisibility(View.GONE);
                            mediaController.loadingLayout.setVisibility(View.GONE);
                        }
                        autoPlay = false;

                        break;
                    }
                    case STATE_STARTED: {
                        //开始播放
                        mediaController.loadingLayout.setVisibility(View.GONE);
                        mediaController.playButton.setImageResource(R.drawable.zhanshi_icon_pause);
                        break;
                    }
                    case STATE_PAUSED: {
                        //暂停
                        mediaController.playButton.setImageResource(R.mipmap.zhanshi_icon_play);
                        break;
                    }
                    case STATE_PLAYBACK_COMPLETED: {//完成
                        //视频结束
                        player.pause();
                        mediaController.showReplayLayout(View.VISIBLE);
                        mediaController.controllerLayout.setVisibility(View.GONE);

                        //开始计时尝试播放下一个视频
                        playbackFinished = false;
                        // The flag is reset first, so only a replay choice made during the 3000 ms
                        // delay cancels the automatic playNextLesson; onDestroy also drops this
                        // runnable.
                        messageHandler.postDelayed(new Runnable() {
                                                       @Override
                                                       public void run() {
                                                           if (playbackFinished) {
                                                               return;
                                                           }
                                                           playNextLesson();
                                                       }
                                                   },
                                3000);
                        break;
                    }
                    default:
                        break;
                }
            }
        });
    }

    //请求错误返回
    @Override
    public void sendErrorMessage(int requestId, int errcode, String error) {
        // Only detail and catalog requests get the agreement and purchase dialogs; every other
        // error goes to the base handling.
        if (requestId == OK_HTTP_GET_DETAIL || requestId == OK_HTTP_GET_CHAPTERS) {
            if (errcode == 10003) {//未签署协议
                // Clearing agreementSigned also makes the evaluation icon show the signing dialog.
                agreementSigned = false;
                showTwoButtonAlertCancelable(null, "您还未签署相关协议，\n请签署后再来学习。", "去签署", new BaseDialog.ButtonCallback() {
                    @Override
                    public void onButtonClick(int dialogId, View v) {
                        goSign(dialogId, v);
                    }
                }, "返 回", null, true);

            } else if (errcode == 40036) {//未购买本课程
                // Unlike the signing dialog, this dialog's second button finishes the activity.
                showTwoButtonAlertCancelable(null, "您尚未购买，无法学习本视频内容", "去购买", new BaseDialog.ButtonCallback() {
                    @Override
                    public void onButtonClick(int dialogId, View v) {
                        BJYTvActivity.this.goBuy(dialogId, v);
                    }
                }, "返 回", new BaseDialog.ButtonCallback() {
                    @Override
                    public void onButtonClick(int dialogId, View v) {
                        BJYTvActivity.this.closeActivity(dialogId, v);
                    }
                }, true);

            } else {
                super.sendErrorMessage(requestId, errcode, error);
            }
        } else {
            super.sendErrorMessage(requestId, errcode, error);
        }

    }

    private void closeActivity(int dialogId, View v) {
        finish();
    }

    private void goBuy(int dialogId, View v) {
        Intent intent;
        // Home-page videos go to service selection with the package id, course and module; all
        // others open the VIP course list.
        if (isHomeVideo) {
            intent = new Intent(this, SelectServicesActivity.class);
            intent.putExtra("memberSystemid", memberSystemId);
            intent.putExtra("upcoursetag", 1);
            intent.putExtra("IsIL_Transfer", true);
            intent.putExtra("courseId", courseId);
            intent.putExtra("module", module);
            startActivity(intent);
        } else {
            intent = new Intent(this.context, VIPCoursesActivity.class);
            this.context.startActivity(intent);
        }
    }

    private void goSign(int dialogId, View v) {
        this.context.startActivity(new Intent(context,
                SignAnAgreementActivity.class).putExtra("courseId", courseId).putExtra("from", false));
    }
}
