/*
 * Plays a course's videos: the activity loads the course video list from the server, picks the
 * video to show, fetches that video's player id and token, and hands them to the SDK player bound
 * to the page. The list can be one, two or three levels deep (grade 1 to 3), and the chosen
 * position is kept in static index fields on ViewVideoAct and saved per user, course and module in
 * preferences. Progress moves through handler messages: 10 after the list arrives, 11 after the
 * play address arrives, 2 for periodic position reports and 21 for each second of trial countdown.
 * Below the player a three-page pager shows the list, handout and teacher pages, and its fragments
 * are rebuilt whenever new data arrives. For courses not bought, a trial countdown runs only while
 * the video plays, and play is refused once the remaining time is zero.
 */
package com.prisavan.baijiayun.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.talnono.R;

import app.download2.CoursewareCacheHelper;
import app.dialog.DownloadDialog;
import app.download.DownloadHelper;
import app.settings.SettingsManager;
import app.ui.VideoOperationDialog;

import com.android.volley.VolleyError;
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
import com.prisavan.activities.CommodityDetailsActivity;
import com.prisavan.activities.MainActivity;
import com.prisavan.activities.SelectServicesActivity;
import com.prisavan.activities.SignAnAgreementActivity;
import com.prisavan.activities.ViewVideoAct;
import com.prisavan.baijiayun.fragment.BJYViewVideoListFragment;
import com.prisavan.baijiayun.view.BJYVideoMediaController;
import com.prisavan.bean.MotionVideoData;
import com.prisavan.bean.VideolistOne;
import com.prisavan.bean.VideolistThree;
import com.prisavan.bean.VideolistTwo;
import com.prisavan.fragments.HandOutFragment;
import com.prisavan.fragments.IntroductionTeachersFragment;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.AppUtils;
import app.util.CipherUtil;
import app.util.NetworkUtils2;
import app.util.PermissionUtil;
import app.util.PlayPositionReporter;
import app.util.PrefsStore;
import app.util.StudyLogger;
import app.util.TimeLimitDialog;
import app.util.VolleyHttpUtil;

/**
 * 课程视频列表播放
 */
public class BJYViewVideoAct extends BaseApiActivity implements View.OnClickListener, BJYVideoMediaController.OnDownloadListener,
        BJYVideoMediaController.OnScaleChangeListener, BJYVideoMediaController.ShareInfoProvider,
        BJYVideoMediaController.OnNetworkChangeListener, BJYVideoMediaController.OnLockChangeListener {


    /**
     * Set from the play-address response only when it says "1" (never cleared there), and set both
     * ways by the evaluation-detail response before it is passed to VideoOperationDialog.
     */
    public boolean isEvaluation = false;
    public boolean isPreparing = false;
    /**
     * Parsed from the play-address response (api 775); stays null until then, so download, pager
     * pages 1 and 2 and message 11 depend on that response having arrived.
     */
    public MotionVideoData motionVideoData = null;
    /**
     * True until the first STATE_PREPARED, which clears it; only that first prepare may leave the
     * video paused when the controller reports it completed.
     */
    public boolean canAutoPlay = true;
    /**
     * Last position read by message 2; -1 until the first read.
     */
    public long currentPosition = -1;
    public View bottomLayout, statusBackground, titleBar;
    public BJYVideoMediaController mediaController;
    public BJYPlayerView playerView;
    public LinearLayout shipingLayout, jiangyiLayout, teacherLayout;
    public TextView shipingTv, jiangyiTv, teacherTv;
    public View linePre1, linePre2, linePre3;
    public VideoPagerAdapter pagerAdapter;
    public List<Fragment> fragments;
    public View videoLayout;
    public ImageView addImage;
    public BJYViewVideoListFragment listFragment;
    /**
     * Top-level list entries; for grade 2 and 3 the deeper levels hang off getOnelist() and
     * getTwolist(). The parse methods clear and refill this same list, and the list page receives
     * it through its arguments bundle.
     */
    public ArrayList<VideolistOne> videoList = new ArrayList<VideolistOne>();
    public VideolistOne selectedFirst;
    public VideolistTwo selectedSecond;
    public VideolistThree selectedThird;
    /**
     * Course, category and commodity titles from the intent, passed on unchanged to the video
     * operation dialog.
     */
    public String courseTitle, categoryTitle, commodityTitle;
    /**
     * token comes from the "parameters" object of the play-address response and, with vid, is what
     * the player and the download helper need.
     */
    public String categoryId, memberSystemId, isShare, token;
    public String shareTitle, shareContent;
    /**
     * True after a successful list or play-address response, false after error 10003; the
     * evaluation button opens the sign-agreement prompt while it is false.
     */
    public boolean hasSigned;

    /**
     * While true, back presses are ignored entirely; only setFullscreen2 changes it.
     */
    public boolean isFullscreen = false;
    public ViewPager viewPager;
    /**
     * Player video id from the play-address response; it is parsed with Long.parseLong, unlike
     * knowPointId, which is the list item id sent to the server.
     */
    public String vid;
    public IBJYVideoPlayer player;
    /**
     * Reports watched time for knowPointId from its own timer, through playTimerTask.
     */
    public StudyLogger playPresenter;
    public TextView expirationTv, videoNumberTv, timeTv, leftTitleTv, titleBarName;
    /**
     * grade is the list depth (1, 2 or 3) and starts at 2 until the server sends one;
     * restWatchTime is the trial seconds left; isBuy is 1 when the course is bought.
     */
    public int grade = 2, freeWatchLength, restWatchTime, videoCount, isBuy, isShowFreeCard;
    public RelativeLayout buyBar;
    public String validDay;
    public String module;
    public String courseId, lastTitle, title, typeTitle, videoTitle, historyTitle;
    public String modelTitle;
    /**
     * Sends the current play position for knowPointId on each heartbeat (message 2).
     */
    public PlayPositionReporter historyPresenter;
    /**
     * Preference store keyed by uid + courseId + module, holding the three saved list indices.
     */
    public PrefsStore historyPrefs;
    public boolean isHomeVideo, isUnit;
    /**
     * isTrialCountingDown means trial time applies to this video; isTrialPaused means the
     * countdown is not posted and should restart on the next STATE_STARTED.
     */
    public boolean isTrialCountingDown, isTrialPaused;
    /**
     * Id of the selected list item; select*LevelVideo and requestVideoAddress overwrite it, and
     * every report and request uses it.
     */
    public String knowPointId;
    public boolean isPushPage;
    /**
     * True only between STATE_STARTED and the next idle, paused, stopped, completed or error
     * state; playTimerTask reports watch time only while it is set.
     */
    public boolean isPlaying11;


    /**
     * Receives successful responses by the index given when the request was made: 775 for the play
     * address, 4641 for the evaluation detail.
     */
    @Override
    public void onJsonSuccess(JSONObject response, int apiIndex) {
        switch (apiIndex) {
            case 775:
                // Saves the indices chosen by select*LevelVideo before anything else, so reopening
                // the course restores this video even if parsing below fails.
                saveVideoPosition();
                hasSigned = true;
                motionVideoData = new Gson().fromJson(response.toString(), MotionVideoData.class);
                JSONObject parameterObj = null;
                try {
                    // "parameters" is a JSON object carried as a string; if it is absent optString
                    // gives "", the JSONObject constructor throws, parameterObj stays null and the
                    // player is not set up.
                    parameterObj = new JSONObject(response.optString("parameters").toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (parameterObj != null) {
                    vid = parameterObj.optString("vid");
                    token = parameterObj.optString("token");
                    mediaController.setTitle(motionVideoData.getTitle());
                    mediaController.setVodId(vid);
                    // When the course is not bought and no trial time is left, checkBuyRequired
                    // shows the buy dialog and the video is not loaded into the player.
                    if (!checkBuyRequired()) {
                        setupOnlineVideo(vid, token);

                    }
                }
                // The titles and cover are still applied here, and message 11 rebuilds the pages
                // so the handout and teacher pages receive motionVideoData.
                if (motionVideoData != null) {
                    if ("1".equals(motionVideoData.getIsEvaluation())) {
                        isEvaluation = true;
                    }
                    videoTitle = motionVideoData.getTitle();
                    mediaController.setVideocover(motionVideoData.getCover());
                    messageHandler.sendEmptyMessage(11);
                } else {
                    showErrorRes(R.string.unknown_error);
                }
                break;
            case 4641:
                // Unlike the 775 branch, this one also sets the flag back to false, so it reflects
                // the latest evaluation-detail response.
                if ("1".equals(response.optString("isEvaluation"))) {
                    isEvaluation = true;
                } else {
                    isEvaluation = false;
                }

                VideoOperationDialog videoOperationDialog = new VideoOperationDialog(this);
                videoOperationDialog.setVideoInfo(categoryTitle, categoryId, courseTitle, courseId, commodityTitle,
                        modelTitle, module, knowPointId, "3", isEvaluation, memberSystemId, "" + isBuy);
                videoOperationDialog.showOperationDialog();
                break;
        }
    }

    /**
     * Does nothing when either value is empty; vid must be a decimal number, because
     * Long.parseLong throws NumberFormatException on anything else.
     */
    public final void setupOnlineVideo(String vid, String token) {

        if(TextUtils.isEmpty(vid) || TextUtils.isEmpty(token)) {
            return;
        }

        player.setupOnlineVideoWithId(Long.parseLong(vid), token);
    }

    /**
     * Each run takes one second off restWatchTime, sends message 21 to update or end the trial,
     * and posts itself again one second later. The chain stops only when removeCallbacks is called
     * (onPause, pause or stop states, or message 21 at zero) or when onDestroy clears the handler.
     */
    public Runnable countdownRunnable = new Runnable() {

        @Override
        public void run() {
            restWatchTime--;
            messageHandler.sendEmptyMessage(21);

            BJYViewVideoAct.this.messageHandler.postDelayed(this, 1000);
        }

    };

    /**
     * Asks the server for the evaluation detail of the current video; knowPointId is sent as vid
     * with an empty liveId, and the result comes back to onJsonSuccess as index 4641.
     */
    public void loadEvaluation() {
        HashMap<String, String> iparams = new HashMap<String, String>();
        iparams.put("sessionid", App.loadAccount(context).getSessionid());
        iparams.put("uid", App.loadAccount(context).getUid());
        iparams.put("courseId", courseId);
        iparams.put("market", App.channelName);
        iparams.put("module", module);
        iparams.put("liveId", "");
        iparams.put("vid", knowPointId);
        // 获取视频评价
        this.requestApiWithIndex(App.apiBaseUrl + "/knowPoint/getEvaluationDetail", "获取视频评价详情", iparams,
                4641);
    }

    //倒计时，播放时间，字符串格式
    public final String formatDuration(int duration) {
        // Splits seconds into hours, minutes and seconds, each padded to two digits: 3725 gives 1,
        // 125/60 = 2 and 5, so "01:02:05". Hours are not capped, so 360000 gives "100:00:00".
        String hour = String.format("%02d", duration / 3600);
        String min = String.format("%02d", (duration % 3600) / 60);
        String sec = String.format("%02d", duration % 60);
        return hour + ":" + min + ":" + sec;
    }

    /**
     * Only play-address failures (775) are handled here: 40036 means not bought and offers buying
     * or leaving the page, and 10003 means no signed agreement, which also clears hasSigned.
     */
    @Override
    public void sendErrorMessage(int what, int error, String msg) {
        if (what == 775) {
            if (error == 40036) {
                showTwoButtonAlertCancelable(null, "您尚未购买，无法学习本视频内容", "去购买", (which, view) -> openCommodityDetail(which, view), "返 回", (which, view) -> onCancelClick(which, view), true);
            } else if (error == 10003) {
                hasSigned = false;
                showTwoButtonAlertCancelable(null, "您还未签署相关协议，\n请签署后再来学习。", "去签署", (which, view) -> openSignAgreement(which, view), "返 回", null, true);
            }
        }
    }

    @Override
    public String[] getShareInfo() {
        onPlayStart();
        String content = "题海站致力于用人工智能让考试变得更简单，我在这里刷题通过了考试";
        return new String[]{shareTitle, shareContent, content};
    }

    @Override
    public void handleOtherMessage(Message msg) {
        switch (msg.what) {
            case 2:
                if (player != null) {

                    // Case 2, the heartbeat: the position is reported only when a video id is
                    // known and playback has moved past zero, so nothing is sent before the first
                    // frame.
                    currentPosition = player.getCurrentPosition();

                    if (!TextUtils.isEmpty(knowPointId) && currentPosition > 0L) {
                        historyPresenter.reportVideoPosition(knowPointId, String.valueOf(currentPosition), module, videoTitle, courseId);
                    }
                }
                break;

            case 21:
                // Case 21, one countdown tick. At zero the buy bar appears, a final position and
                // watch report is queued, the countdown is stopped and the player is stopped and
                // released; checkBuyRequired then shows the buy dialog, since the countdown is
                // armed only for courses not bought.
                if (restWatchTime == 0) {
                    buyBar.setVisibility(View.VISIBLE);
                    messageHandler.obtainMessage(2).sendToTarget();
                    if (player != null && !TextUtils.isEmpty(knowPointId)) {
                        // 上报完成
                        playPresenter.reportWatchVod(knowPointId, module);
                    }
                    isTrialCountingDown = false;
                    timeTv.setText("");
                    leftTitleTv.setText("体验卡已过期");
                    player.stop();
                    player.release();
                    mediaController.showPausedState();
                    messageHandler.removeCallbacks(countdownRunnable);
                    checkBuyRequired();
                } else {
                    // Under 300 seconds (five minutes) the buy bar is shown: 299 shows it, 300
                    // hides it.
                    if (restWatchTime < 300) {
                        buyBar.setVisibility(View.VISIBLE);

                    } else {
                        buyBar.setVisibility(View.GONE);
                    }
                    timeTv.setText(AppUtils.formatDuration(restWatchTime));
                }
                break;

            // Case 10, sent once the list response has been handled. It fills the header, picks
            // the video for the current grade, builds or rebuilds the pages, marks the choice in
            // the list and requests its play address.
            case 10:
                if (!TextUtils.isEmpty(validDay)) {
                    expirationTv.setText("到期时间：" + validDay);
                } else {
                    expirationTv.setVisibility(View.GONE);
                }
                videoNumberTv.setText("共" + videoCount + "个视频");
                // 选中视频
                if (grade == 1) {
                    selectFirstLevelVideo();
                } else if (grade == 2) {
                    selectSecondLevelVideo();
                } else if (grade == 3) {
                    selectThirdLevelVideo();
                }

                // The adapter is created once; later arrivals rebuild its fragments instead,
                // because the pager already holds this adapter.
                if (pagerAdapter == null) {
                    pagerAdapter = new VideoPagerAdapter(getSupportFragmentManager());
                    viewPager.setAdapter(pagerAdapter);
                    viewPager.setCurrentItem(0);
                } else {
                    pagerAdapter.refreshFragments();
                }

                // 选中第一个视频
                if (grade == 1) {
                    listFragment.markFirstLevelChecked();
                } else if (grade == 2) {
                    listFragment.markSecondLevelChecked();
                } else if (grade == 3) {
                    listFragment.markThirdLevelChecked();

                }
                // Uses the knowPointId just chosen by select*LevelVideo, so the selection must run
                // before this call.
                requestPlayAddressNow();
                break;
            // Case 11, sent after the play address arrives. For the chapter-course page title the
            // video is also saved as the chapter history entry.
            case 11:
                if (TextUtils.equals("章节课", title)) {
                    SettingsManager.getInstance().saveChapterVideo(context, motionVideoData.getTitle(), courseId, knowPointId);
                }

                // The rebuild is what hands the newly parsed motionVideoData to the handout and
                // teacher pages through getItem.
                if (pagerAdapter == null) {
                    pagerAdapter = new VideoPagerAdapter(getSupportFragmentManager());
                    viewPager.setAdapter(pagerAdapter);
                    viewPager.setCurrentItem(0);
                } else {
                    pagerAdapter.refreshFragments();
                }

                // 选中第一个视频
                if (grade == 1) {
                    listFragment.markFirstLevelChecked();
                } else if (grade == 2) {
                    listFragment.markSecondLevelChecked();
                } else if (grade == 3) {
                    listFragment.markThirdLevelChecked();

                }
                break;
            default:
                super.handleOtherMessage(msg);
                break;
        }
    }

    /**
     * Copies the launch extras into fields; typeTitle falls back to title when missing or empty.
     */
    public final void readIntentExtras(Intent intent) {
        title = intent.getStringExtra("title");
        typeTitle = intent.getStringExtra("typeTitle");
        if (typeTitle == null || typeTitle.isEmpty()) {
            typeTitle = title;
        }
        module = intent.getStringExtra("module");
        courseId = intent.getStringExtra("courseId");
        historyTitle = intent.getStringExtra("videohistoryTitle");
        isHomeVideo = intent.getBooleanExtra("isHomeVideo", false);
        isUnit = intent.getBooleanExtra("isUnit", false);
        knowPointId = intent.getStringExtra("kpid");
        memberSystemId = intent.getStringExtra("memberSystemid");
        isPushPage = intent.getBooleanExtra("isPushPage", false);
        categoryId = intent.getStringExtra("categoryId");
        courseTitle = intent.getStringExtra("coursetitle");
        categoryTitle = intent.getStringExtra("categorytitle");
        commodityTitle = intent.getStringExtra("commoditytitle");
        modelTitle = intent.getStringExtra("modelTitle");

        // The key joins the strings with no separator: uid "12", course "3" and module "v" give
        // "123v".
        String historyKey = App.loadAccount(context).getUid() + courseId + module;
        historyPrefs = new PrefsStore(context, historyKey, 0);
        // Restores the saved indices (0 when none) into both the working and the selected static
        // indices on ViewVideoAct, which the select*LevelVideo methods then start from.
        ViewVideoAct.firstIndex = ViewVideoAct.selectedFirst = historyPrefs.getInt("video_first_postion", 0);
        ViewVideoAct.secondIndex = ViewVideoAct.selectedSecond = historyPrefs.getInt("video_second_postion", 0);
        ViewVideoAct.thirdIndex = ViewVideoAct.selectedThird = historyPrefs.getInt("video_third_postion", 0);
    }

    /**
     * Three pages backed by the prebuilt fragments list: 0 is the video list, 1 the handout, 2 the
     * teacher introduction. getItem attaches argument bundles instead of creating fragments.
     */
    public class VideoPagerAdapter extends FragmentPagerAdapter {

        public FragmentManager fragmentManager;

        public VideoPagerAdapter(FragmentManager fm) {
            super(fm);
            this.fragmentManager = fm;
        }

        @Override
        public Fragment getItem(int position) {
            Bundle bundle = new Bundle();
            // The list page gets the selected id, the list itself, the history title and the depth
            // under the key "gradle", which it uses to show and mark the right level.
            if (position == 0) {
                bundle.putString("kpid", knowPointId);
                bundle.putString("module", module);
                bundle.putBoolean("isExpand", true);
                bundle.putSerializable("beanlist", videoList);
                bundle.putString("videohistoryTitle", historyTitle);
                bundle.putInt("gradle", grade);
                bundle.putString("isshare", isShare);
                bundle.putString("courseId", courseId);
                bundle.putString("module", module);
                if (isPushPage) {
                    bundle.putBoolean("isPushPage", true);
                }
                fragments.get(position).setArguments(bundle);
            } else if (position == 1) {
                // Before the play address arrives the handout page gets only kpid; afterwards it
                // also gets the full video data, its title and courseware url.
                if (motionVideoData != null) {
                    bundle.putString("motionVideoData", new Gson().toJson(motionVideoData));
                    bundle.putString("title", motionVideoData.getTitle());
                    bundle.putString("kejianurl", motionVideoData.getKejianurl());
                }
                bundle.putString("kpid", knowPointId);
                fragments.get(position).setArguments(bundle);
            } else if (position == 2) {
                // Gson serializes a null motionVideoData as "null", so the teacher page may
                // receive that text before the play address arrives.
                bundle.putString("motionVideoData", new Gson().toJson(motionVideoData));
                fragments.get(position).setArguments(bundle);
            }

            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        /**
         * Removes every fragment the manager holds, builds a new list, handout and teacher
         * fragment in the same order, and notifies the pager. commitNow makes the removal finish
         * first, so the pager cannot find the old fragments and asks getItem for the new ones.
         */
        public void refreshFragments() {
            List<Fragment> fragmentList = fragmentManager.getFragments();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            for (Fragment fragment : fragmentList) {
                transaction.remove(fragment);
            }
            transaction.commitNow();
            fragments.clear();
            listFragment = new BJYViewVideoListFragment();
            fragments.add(listFragment);
            fragments.add(new HandOutFragment());
            fragments.add(new IntroductionTeachersFragment());
            pagerAdapter.notifyDataSetChanged();

        }
    }

    /**
     * Builds the fragment list before any view work; its order (list, handout, teacher) must match
     * getItem, the tab click ids and the page listener.
     */
    public final void initViews() {
        fragments = new ArrayList<Fragment>();
        listFragment = new BJYViewVideoListFragment();
        fragments.add(listFragment);
        fragments.add(new HandOutFragment());
        fragments.add(new IntroductionTeachersFragment());
        bottomLayout = findViewById(R.id.act_bjy_video_bottom_layout);
        statusBackground = findViewById(R.id.statu_background);
        titleBar = findViewById(R.id.title_bar);
        expirationTv = (TextView) findViewById(R.id.expiration_time_tv);
        videoNumberTv = (TextView) findViewById(R.id.video_number_tv);
        titleBarName = (TextView) findViewById(R.id.title_bar_name);
        titleBarName.setText(title);
        shipingLayout = (LinearLayout) findViewById(R.id.shiping_ll);
        jiangyiLayout = (LinearLayout) findViewById(R.id.jiangyi_ll);
        teacherLayout = (LinearLayout) findViewById(R.id.teacher_ll);
        shipingTv = (TextView) findViewById(R.id.shiping_tv);
        jiangyiTv = (TextView) findViewById(R.id.jiangyi_Tv);
        teacherTv = (TextView) findViewById(R.id.teacher_Tv);
        linePre1 = findViewById(R.id.lineforbuypre1s);
        linePre2 = findViewById(R.id.lineforbuypre2s);
        linePre3 = findViewById(R.id.lineforbuypre3s);
        addImage = (ImageView) findViewById(R.id.id_add_img);
        addImage.setOnClickListener(this);
        shipingLayout.setOnClickListener(this);
        jiangyiLayout.setOnClickListener(this);
        teacherLayout.setOnClickListener(this);
        viewPager = (ViewPager) findViewById(R.id.id_view_pager);
        // A limit of 2 keeps all three pages created, so switching tabs does not rebuild them.
        viewPager.setOffscreenPageLimit(2);
        //  默认把讲义选项作为主页面
        viewPager.setCurrentItem(1);
        // Swiping updates the tab highlight; tab clicks in onClick call the same highlight methods
        // directly.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                switch (position) {
                    case 0:
                        highlightShipingTab();
                        break;
                    case 1:
                        highlightJiangyiTab();
                        break;
                    case 2:
                        highlightTeacherTab();
                        break;
                }
            }
        });
        buyBar = (RelativeLayout) findViewById(R.id.id_rl_one);
        buyBar.setOnClickListener(this);

        timeTv = (TextView) findViewById(R.id.id_tv_time);
        leftTitleTv = (TextView) findViewById(R.id.id_tv_left_title);
    }

    /**
     * Creates the SDK player with no looping, no background audio and resume from the last break
     * point, preferring definitions from 1080P down to SD in that order; the activity lifecycle
     * and context are passed to the builder.
     */
    public final void initPlayer() {
        videoLayout = findViewById(R.id.fragment_video_layout);
        playerView = (BJYPlayerView) findViewById(R.id.activity_new_video_fl);
        mediaController = (BJYVideoMediaController) findViewById(R.id.fragment_video_alivc_controller);
        playerView.setAspectRatio(AspectRatio.AspectRatio_MATCH_PARENT);
        playerView.setBackgroundResource(R.mipmap.defualt_video_cover_image);
        player = new VideoPlayerFactory.Builder()
                //是否单曲循环
                .setSupportLooping(false)
                //是否开启后台播放
                .setSupportBackgroundAudio(false)
                .setSupportBreakPointPlay(true)
                .setPreferredDefinitions(new ArrayList<VideoDefinition>() {
                    {
                        add(VideoDefinition._1080P);
                        add(VideoDefinition._720P);
                        add(VideoDefinition.SHD);
                        add(VideoDefinition.HD);
                        add(VideoDefinition.SD);
                    }
                })
                //添加生命周期
                .setLifecycle(getLifecycle())
                .setContext(this)
                .build();
        // The player is bound to the view and the controller is given the player before
        // setupPlayerListeners, whose callbacks write into the controller's widgets.
        player.bindPlayerView(playerView);
        playerView.setRenderType(0);
        mediaController.setOnScaleChangeListener(this);
        mediaController.setShareListener(this);
        mediaController.setNetWorkChangeListener(this);
        mediaController.setOnDownloadListener(this);
        mediaController.setOnLockChangeListener(this);
        mediaController.setParentLayout(videoLayout);
        mediaController.setPlayer(player);

        setupPlayerListeners();

        player.supportLooping(false);

    }

    /**
     * Opens the agreement page for this course with "from" false; used by the evaluation button's
     * prompt.
     */
    private void onSignClick(int which, View view) {
        context.startActivity(new Intent(context, SignAnAgreementActivity.class).putExtra("courseId", courseId).putExtra("from", false));
    }

    /**
     * Opens the commodity page for this member system and course, from the not-bought prompt.
     */
    private void openCommodityDetail(int which, View view) {
        Intent intent = new Intent(context, CommodityDetailsActivity.class);
        intent.putExtra("id", memberSystemId);
        intent.putExtra("courseId", courseId);
        startActivity(intent);
    }

    private void openSignAgreement(int which, View view) {
        context.startActivity(new Intent(context, SignAnAgreementActivity.class).putExtra("courseId", courseId).putExtra("from", false));
    }

    /**
     * Declining to buy closes the video page.
     */
    private void onCancelClick(int which, View view) {
        finish();
    }

    /**
     * Does nothing before the play-address response has set motionVideoData. The dialog offers the
     * video, which needs a vid, and the courseware, and is shown with flags saying whether each is
     * already cached.
     */
    @Override
    public void onDownloadClick(boolean showDialog) {
        if (motionVideoData == null) {
            return;
        }
        DownloadDialog downloadDialog = new DownloadDialog(this, new DownloadDialog.DownloadCallback() {
            @Override
            public void onVideoDownload() {
                if (!TextUtils.isEmpty(vid)) {
                    // The video download passes the player id and token from the play-address
                    // response together with knowPointId and the titles used to name and group the
                    // download.
                    DownloadHelper.startDownloadLimitedFlagged(
                            true,
                            (BaseApiActivity) BJYViewVideoAct.this.context,
                            showDialog,
                            knowPointId,
                            vid,
                            token,
                            getVideoTitle(),
                            title,
                            module,
                            typeTitle,
                            true,
                            false,
                            DownloadType.Video
                    );
                } else {
                    showErrorMessage("视频ID为空，无法下载");
                }
            }

            @Override
            public void onCoursewareDownload() {
                if (motionVideoData != null)
                    CoursewareCacheHelper.cacheCoursewareNow((BaseApiActivity) BJYViewVideoAct.this.context, motionVideoData.getKejianurl(),
                            BJYViewVideoAct.this.getVideoTitle(), motionVideoData.getVideoListsId(), BJYViewVideoAct.this.getVideoTitle(), true);
            }
        });
        downloadDialog.show(
                DownloadHelper.checkTvidCached(context, knowPointId, false),
                CoursewareCacheHelper.checkCacheable(context, motionVideoData.getVideoListsId(), false),
                getVideoTitle(),
                motionVideoData.getKejianurl()
        );
    }

    @Override
    public void onNetworkChanged(boolean isOpenScreen) {

    }

    @Override
    public void onLockChange(boolean isLock) {
    }


    /**
     * Asks for light status-bar mode and falls back to a fixed status-bar color when that call
     * returns false.
     */
    @Override
    public void initStatusBar() {
        super.initStatusBar();

        if (!PermissionUtil.setStatusBarLightMode(this, true)) {
            PermissionUtil.setStatusBarColor(this, 1426063360);
        }
    }

    /**
     * A page marked fullscreen through setFullscreen2 swallows back; otherwise a fullscreen
     * controller returns to portrait, and only then does back leave the page.
     */
    @Override
    public void onBackPressed() {
        if (isFullscreen) {
            return;
        }
        //视频在全屏时，返回竖屏
        if (player != null && mediaController.isFullscreenMode()) {
            mediaController.setFullscreen(false);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The evaluation button needs a signed agreement, the buy bar opens the commodity page, and
     * the three tabs switch pages and set the highlight at once.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.id_add_img:
                //视频评价
                if (hasSigned) {
                    loadEvaluation();
                } else {
                    showTwoButtonAlertCancelable(null, "您还未签署相关协议，\n请签署后再来学习。", "去签署", (which, dialogView) -> onSignClick(which, dialogView), "返 回", null, true);
                }

                break;
            case R.id.id_rl_one:
                Intent intent = new Intent(context, CommodityDetailsActivity.class);
                intent.putExtra("id", memberSystemId);
                intent.putExtra("courseId", courseId);
                startActivity(intent);
                break;
            case R.id.shiping_ll:
                viewPager.setCurrentItem(0);
                highlightShipingTab();
                break;
            case R.id.jiangyi_ll:
                viewPager.setCurrentItem(1);
                highlightJiangyiTab();
                break;
            case R.id.teacher_ll:
                viewPager.setCurrentItem(2);
                highlightTeacherTab();
                break;
        }
    }

    /**
     * Each highlight method gives the chosen tab the theme color and its underline, and gives the
     * other two the grey color with hidden underlines.
     */
    public final void highlightShipingTab() {
        shipingTv.setTextColor(getResources().getColor(R.color.theme_bar_title));
        jiangyiTv.setTextColor(getResources().getColor(R.color.g333333));
        teacherTv.setTextColor(getResources().getColor(R.color.g333333));
        linePre1.setVisibility(View.VISIBLE);
        linePre2.setVisibility(View.GONE);
        linePre3.setVisibility(View.GONE);
    }

    public final void highlightJiangyiTab() {
        jiangyiTv.setTextColor(getResources().getColor(R.color.theme_bar_title));
        shipingTv.setTextColor(getResources().getColor(R.color.g333333));
        teacherTv.setTextColor(getResources().getColor(R.color.g333333));
        linePre1.setVisibility(View.GONE);
        linePre2.setVisibility(View.VISIBLE);
        linePre3.setVisibility(View.GONE);
    }

    public final void highlightTeacherTab() {
        teacherTv.setTextColor(getResources().getColor(R.color.theme_bar_title));
        shipingTv.setTextColor(getResources().getColor(R.color.g333333));
        jiangyiTv.setTextColor(getResources().getColor(R.color.g333333));
        linePre1.setVisibility(View.GONE);
        linePre2.setVisibility(View.GONE);
        linePre3.setVisibility(View.VISIBLE);
    }

    /**
     * Returns true and shows the buy dialog whenever the course is not bought and no trial seconds
     * remain; with isBuy 1 it returns false whatever the time. A new dialog is created on each
     * call, and freeWatchLength 0 is passed as its flag.
     */
    public boolean checkBuyRequired() {
        if (isBuy != 1 && restWatchTime == 0) {
            TimeLimitDialog dialog = new TimeLimitDialog(this, "9000109",
                    freeWatchLength == 0, new TimeLimitDialog.OnBuyListener(){

                @Override
                public void onBuy() {
                    // 体验卡已用完，购买产品
                    Intent intent = new Intent(context, CommodityDetailsActivity.class);
                    intent.putExtra("id", memberSystemId);
                    intent.putExtra("courseId", courseId);
                    startActivity(intent);
                }
            });
            dialog.show();
            return true;
        }
        return false;
    }

    /**
     * Sets the flag that makes onBackPressed ignore back presses.
     */
    public void setFullscreen2(boolean fullscreen) {
        isFullscreen = fullscreen;
    }

    /**
     * Order matters: the layout must be set before views are looked up, intent extras before
     * initViews (the title bar reads title), and the player before loadVideoList, because the list
     * response updates the controller.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the screen on while this page is in the foreground.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.act_video_new_bjy);
        MainActivity.isVideoPageOpen = true;
        readIntentExtras(getIntent()); //加载传递过来的基本参数
        initViews();
        initPlayer();
        loadVideoList(module);
        // Starts the two reporting timers; their intervals are set inside StudyLogger and
        // PlayPositionReporter.
        playPresenter = new StudyLogger(context);
        playPresenter.startTimer(playTimerTask);
        playPresenter.setCourseId(courseId);
        historyPresenter = new PlayPositionReporter(context);
        historyPresenter.startTimer(heartbeatTask);
    }

    /**
     * Stops both timers, drops all queued handler messages and posted runnables (including the
     * countdown), and releases the player.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (playPresenter != null) {
            playPresenter.cancelTimer();
        }
        if (null != historyPresenter) {
            historyPresenter.cancelTask();
        }
        if (messageHandler != null) {
            messageHandler.removeCallbacksAndMessages(null);
        }

        if (player != null) {
            player.release();
        }
    }

    /**
     * Stops the trial countdown while the page is hidden; marking it paused lets the next
     * STATE_STARTED restart it.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (isTrialCountingDown) {
            isTrialPaused = true;
            messageHandler.removeCallbacks(countdownRunnable);
        }

    }

    /**
     * Turns the reporters back on, reloads the full list when SettingsManager asks for a refresh,
     * and after a payment from a unit page reloads the list once, clearing the static payment flag
     * so it does not repeat.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (playPresenter != null && !playPresenter.getEnabled()) {
            playPresenter.setEnabled(true);
        }
        if (historyPresenter != null && !historyPresenter.getEnabled()) {
            historyPresenter.setEnabled(true);
        }
        if (SettingsManager.getInstance().shouldRefresh(context)) {
            loadVideoList(module);
        }

        if(isUnit && SelectServicesActivity.paySuccess) {
            loadVideoListWithTrial();
            SelectServicesActivity.paySuccess = false;
        }
    }

    /**
     * Same request as loadVideoList, but its response only replaces grade and the list and
     * rebuilds the pages; purchase state, trial time and the selection are left as they were.
     */
    public void loadVideoListWithTrial() {
        if (courseId == null || module == null) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("courseid", courseId);
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("uid", App.loadAccount(context).getUid());
        params.put("type", module);
        params.put("ip", NetworkUtils2.getIpAddress());
        params.put("from", "androidapp");
        showLoading(false);
        VolleyHttpUtil.sendPostRequest(context, className,
                App.apiBaseUrl + "/video/getvideolist", "【动态视频】获取视频列表", params,
                stringResponse -> {
                    onVideoListResponse(stringResponse);
                }, error -> onVideoListError(error));
    }

    /**
     * 判断选中的一级课程视频,赋予视频的播放地址
     */
    public final void selectFirstLevelVideo() {
        // Finds the item whose vid equals knowPointId or, when no id is set, whose title equals
        // historyTitle; the last match wins, and with no match the restored index stays. An index
        // past the end falls back to 0: with 3 items and saved index 5, get(5) throws and item 0
        // is chosen. The chosen item's vid then becomes knowPointId and it is marked checked.
        if (videoList == null) {
            return;
        }

        for (int i = 0; i < videoList.size(); i++) {
            VideolistOne o = videoList.get(i);
            if (!TextUtils.isEmpty(knowPointId)) {
                if (TextUtils.equals(knowPointId, o.getVid())) {
                    ViewVideoAct.firstIndex = i;
                }
            } else if (!TextUtils.isEmpty(historyTitle)) {
                if (TextUtils.equals(o.getTitle(), historyTitle)) {
                    ViewVideoAct.firstIndex = i;
                }
            }
        }

        if (videoList.size() > 0) {
            try {
                selectedFirst = videoList.get(ViewVideoAct.firstIndex);
            } catch (IndexOutOfBoundsException e) {
                ViewVideoAct.firstIndex = 0;
                selectedFirst = videoList.get(ViewVideoAct.firstIndex);
            }
            knowPointId = selectedFirst.getVid();
            videoList.get(ViewVideoAct.firstIndex).setIscheck(true);
        }
    }

    /**
     * 判断选中的二级课程视频,赋予视频的播放地址
     */
    public final void selectSecondLevelVideo() {
        // Same matching over the second level, setting both indices. If the restored pair is
        // invalid it falls back to the first child of the first entry that has children: entries
        // [A without children, B with 2] and saved (0,0) give a null list for A, then (1,0). When
        // no entry has children it returns without changing knowPointId.
        if (videoList == null) {
            return;
        }

        for (int i = 0; i < videoList.size(); i++) {
            if (videoList.get(i).getOnelist() != null) {
                for (int j = 0; j < videoList.get(i).getOnelist().size(); j++) {
                    VideolistTwo o = videoList.get(i).getOnelist().get(j);
                    if (!TextUtils.isEmpty(knowPointId)) {
                        if (TextUtils.equals(knowPointId, o.getVid())) {
                            ViewVideoAct.firstIndex = i;
                            ViewVideoAct.secondIndex = j;
                        }
                    } else if (!TextUtils.isEmpty(historyTitle)) {
                        if (TextUtils.equals(o.getTitle(), historyTitle)) {
                            ViewVideoAct.firstIndex = i;
                            ViewVideoAct.secondIndex = j;
                        }
                    }
                }
            }
        }

        if (videoList.size() > 0) {
            try {
                selectedSecond = videoList.get(ViewVideoAct.firstIndex).getOnelist().get(ViewVideoAct.secondIndex);
            } catch (IndexOutOfBoundsException | NullPointerException e) {
                ViewVideoAct.firstIndex = 0;
                ViewVideoAct.secondIndex = 0;
                selectedSecond = null;
                for (int i = 0; i < videoList.size() && selectedSecond == null; i++) {
                    if (videoList.get(i).getOnelist() != null && videoList.get(i).getOnelist().size() > 0) {
                        ViewVideoAct.firstIndex = i;
                        selectedSecond = videoList.get(i).getOnelist().get(0);
                    }
                }
                if (selectedSecond == null) {
                    return;
                }
            }

            knowPointId = selectedSecond.getVid();
            videoList.get(ViewVideoAct.firstIndex).getOnelist().get(ViewVideoAct.secondIndex).setIscheck(true);
        }
    }

    /**
     * 判断选中的三级课程视频,赋予视频的播放地址
     */
    public final void selectThirdLevelVideo() {
        // Same matching over the third level with three indices; the fallback takes the first
        // child of the first second-level entry that has children. Here the parent second-level
        // entry is marked expanded rather than the item checked.
        if (videoList == null) {
            return;
        }

        for (int i = 0; i < videoList.size(); i++) {
            if (videoList.get(i).getOnelist() != null) {
                for (int j = 0; j < videoList.get(i).getOnelist().size(); j++) {
                    if (videoList.get(i).getOnelist().get(j).getTwolist() != null) {
                        for (int z = 0; z < videoList.get(i).getOnelist().get(j).getTwolist()
                                .size(); z++) {
                            VideolistThree o = videoList.get(i).getOnelist().get(j)
                                    .getTwolist().get(z);
                            if (!TextUtils.isEmpty(knowPointId)) {
                                if (TextUtils.equals(knowPointId, o.getVid())) {
                                    ViewVideoAct.firstIndex = i;
                                    ViewVideoAct.secondIndex = j;
                                    ViewVideoAct.thirdIndex = z;
                                }
                            } else if (!TextUtils.isEmpty(historyTitle)) {
                                if (TextUtils.equals(o.getTitle(), historyTitle)) {
                                    ViewVideoAct.firstIndex = i;
                                    ViewVideoAct.secondIndex = j;
                                    ViewVideoAct.thirdIndex = z;
                                }
                            }
                        }
                    }
                }
            }
        }

        if (videoList.size() > 0) {
            try {
                selectedThird = videoList.get(ViewVideoAct.firstIndex).getOnelist().get(ViewVideoAct.secondIndex)
                        .getTwolist().get(ViewVideoAct.thirdIndex);
            } catch (IndexOutOfBoundsException | NullPointerException e) {
                ViewVideoAct.firstIndex = 0;
                ViewVideoAct.secondIndex = 0;
                ViewVideoAct.thirdIndex = 0;
                selectedThird = null;
                for (int i = 0; i < videoList.size() && selectedThird == null; i++) {
                    if (videoList.get(i).getOnelist() == null) {
                        continue;
                    }
                    for (int j = 0; j < videoList.get(i).getOnelist().size() && selectedThird == null; j++) {
                        if (videoList.get(i).getOnelist().get(j).getTwolist() != null
                                && videoList.get(i).getOnelist().get(j).getTwolist().size() > 0) {
                            ViewVideoAct.firstIndex = i;
                            ViewVideoAct.secondIndex = j;
                            selectedThird = videoList.get(i).getOnelist().get(j).getTwolist().get(0);
                        }
                    }
                }
                if (selectedThird == null) {
                    return;
                }
            }

            knowPointId = selectedThird.getVid();
            videoList.get(ViewVideoAct.firstIndex).getOnelist().get(ViewVideoAct.secondIndex).setExpland(true);
        }
    }

    /**
     * Skips the request when courseId or module is missing; the response goes to
     * onVideoInfoResponse, which sets purchase and trial state and then sends message 10.
     */
    public void loadVideoList(String module) {
        if (courseId == null || module == null) {
            return;
        }

        HashMap<String, String> iparams = new HashMap<String, String>();
        iparams.put("uid", App.loadAccount(context).getUid());
        iparams.put("sessionid", App.loadAccount(context).getSessionid());
        iparams.put("courseid", courseId);
        iparams.put("type", module);
        iparams.put("ip", NetworkUtils2.getIpAddress());
        iparams.put("from", "androidapp");

        showLoading(false);

        VolleyHttpUtil.sendPostRequest(context, className,
                App.apiBaseUrl + "/video/getvideolist", "【动态视频】获取视频列表", iparams,
                stringResponse -> {
                    onVideoInfoResponse(stringResponse);
                }, error -> onVideoInfoError(error));
    }

    @Override
    public void onScaleChange(boolean hidden) {
        if(hidden) {
            titleBar.setVisibility(View.GONE);
            statusBackground.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
        } else{
            titleBar.setVisibility(View.VISIBLE);
            statusBackground.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.VISIBLE);
        }
    }

    public final void onPlayStart() {

    }

    /**
     * 心跳定时器
     */
    public TimerTask heartbeatTask = new TimerTask() {
        @Override
        public void run() {
            messageHandler.obtainMessage(2).sendToTarget();
        }
    };

    /**
     * 播放定时器
     */
    public TimerTask playTimerTask = new TimerTask() {
        @Override
        public void run() {
            if (player != null && !TextUtils.isEmpty(knowPointId) && isPlaying11) {
                // 上报完成
                playPresenter.reportWatchVod(knowPointId, module);
            }
        }
    };

    /**
     * Writes the three current indices asynchronously with apply(); the keys (spelled "postion")
     * must match those read in readIntentExtras.
     */
    public final void saveVideoPosition() {
        SharedPreferences.Editor editor = historyPrefs.edit();
        editor.putInt("video_first_postion", ViewVideoAct.firstIndex);
        editor.putInt("video_second_postion", ViewVideoAct.secondIndex);
        editor.putInt("video_third_postion", ViewVideoAct.thirdIndex);
        editor.apply();
    }

    /**
     * 获取视频名称
     */
    public String getVideoTitle() {
        if (!TextUtils.isEmpty(videoTitle)) {
            return videoTitle;
        } else {
            return null;
        }
    }

    /**
     * The time listener receives seconds: the controller's position fields take milliseconds,
     * while the seek bar and labels stay in seconds. At 65 of 600 s, seekPosition is 65000, the
     * bar shows 65/600 and the labels read 00:01:05 and 00:10:00.
     */
    public final void setupPlayerListeners() {
        player.addOnPlayingTimeChangeListener(new OnPlayingTimeChangeListener() {
            @Override
            public void onPlayingTimeChange(int currentPlayingTimeInSec, int durationInSec) {
                mediaController.seekPosition = currentPlayingTimeInSec*1000;
                mediaController.duration = durationInSec*1000;
                mediaController.progressSeekBar.setMax(durationInSec);
                mediaController.progressSeekBar.setProgress(currentPlayingTimeInSec);
                mediaController.currentTimeText.setText(formatDuration(currentPlayingTimeInSec));
                mediaController.totalTimeText.setText(formatDuration(durationInSec));
            }
        });
        player.addOnPlayerStatusChangeListener(new OnPlayerStatusChangeListener() {
            @Override
            public void onStatusChange(PlayerStatus newStatus) {
                switch (newStatus) {
                    case STATE_IDLE:
                        isPlaying11 = false;
                        break;
                    case STATE_INITIALIZED:
                        mediaController.controllerLayout.setVisibility(View.VISIBLE);
                        mediaController.loadingLayout.setVisibility(View.VISIBLE);
                        break;
                    case STATE_PREPARED:
                        // Only on the first prepare (canAutoPlay) and when the controller reports
                        // the video completed does the player stay paused with the paused controls
                        // shown; otherwise the start button, replay cover and loading view are
                        // hidden.
                        if(canAutoPlay && mediaController.isCompleted) {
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
                        canAutoPlay = false;
                        break;
                    case STATE_STARTED:
                        isPlaying11 = true;
                        // Restarts a paused trial countdown one second after playback starts; the
                        // flag check keeps a second copy of the runnable from being posted.
                        if (isTrialCountingDown && isTrialPaused) {
                            isTrialPaused = false;
                            messageHandler.postDelayed(countdownRunnable, 1000);
                        }
                        mediaController.loadingLayout.setVisibility(View.GONE);
                        mediaController.playButton.setImageResource(R.drawable.zhanshi_icon_pause);
                        break;
                    case STATE_PAUSED:
                        isPlaying11 = false;
                        if (isTrialCountingDown) {
                            isTrialPaused = true;
                            messageHandler.removeCallbacks(countdownRunnable);
                        }
                        mediaController.playButton.setImageResource(R.mipmap.zhanshi_icon_play);
                        break;
                    case STATE_STOPPED:
                        isPlaying11 = false;
                        if (isTrialCountingDown) {
                            isTrialPaused = true;
                            messageHandler.removeCallbacks(countdownRunnable);
                        }
                        break;
                    // On completion the player is paused and the replay layout replaces the
                    // controls.
                    case STATE_PLAYBACK_COMPLETED:
                        isPlaying11 = false;
                        player.pause();
                        mediaController.showReplayLayout(0);
                        mediaController.controllerLayout.setVisibility(View.GONE);
                        break;
                    case STATE_ERROR:
                        isPlaying11 = false;
                        break;
                }
            }
        });

    }
    /**
     * Requests the address of the current knowPointId with the loading dialog shown.
     */
    public final void requestPlayAddressNow() {
        requestPlayAddress( true);
    }

    public final void requestPlayAddress(boolean showDialog) {
        requestVideoAddress(courseId, module, knowPointId, showDialog);
    }

    /**
     * Refuses when the course needs buying, and does nothing for an empty id. The id becomes
     * knowPointId so later reports match the video being fetched; the definition is fixed to "ld",
     * and the result comes back as index 775.
     */
    public void requestVideoAddress(String courseId, String type, String vid, boolean showDialog) {
        if (checkBuyRequired()) {
            return;
        }
        if(TextUtils.isEmpty(vid))
            return;
        knowPointId = vid;
        HashMap<String, String> iparams = new HashMap<String, String>();
        iparams.put("uid", App.loadAccount(context).getUid());
        iparams.put("sessionid", App.loadAccount(context).getSessionid());
        iparams.put("courseid", courseId);
        iparams.put("type", type);
        if (isPushPage) {
            // From push pages the id is wrapped in a small JSON object with an empty date and
            // encrypted with CipherUtil before sending.
            String information = CipherUtil.encrypt("{\"vid\":\"" + vid + "\",\"date\":\"\"}", "YOUR_ENCRYPTION_KEY");
            iparams.put("vid", information);
        } else {
            iparams.put("vid", vid);

        }
        iparams.put("ip", NetworkUtils2.getIpAddress());
        iparams.put("definition", "ld");
        iparams.put("market", App.channelName);
        doRequest(App.apiBaseUrl + "/video/getvideocode", "【动态视频】获取视频地址", iparams,
                775, showDialog, true);
    }

    /**
     * Both list error handlers close the loading dialog and show a network-error toast, leaving
     * the current list and player as they were.
     */
    private void onVideoListError(VolleyError error) {
        dismissDialogs();
        showToast(R.string.network_error);
    }

    /**
     * A non-zero errcode returns right after closing the dialog. A parse error is only logged and
     * the pages are still rebuilt; message 10 is not sent, so no selection or play request
     * follows.
     */
    private void onVideoListResponse(String response) {
        dismissDialogs();
        try {
            JSONObject json = new JSONObject(response);
            if (json.optInt("errcode") != 0) {
                return;
            }
            grade = json.optInt("grade");
            if (json.has("list")) {
                JSONArray jsonList = json.optJSONArray("list");
                if (grade == 1) {
                    parseGradeOneList(jsonList);
                } else if (grade == 2) {
                    parseGradeTwoList(jsonList);
                } else if (grade == 3) {
                    parseGradeThreeList(jsonList);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (pagerAdapter != null) {
            pagerAdapter.refreshFragments();
        }
    }

    private void onVideoInfoError(VolleyError error) {
        dismissDialogs();
        showToast(R.string.network_error);
    }

    /**
     * A non-zero errcode returns early, leaving hasSigned unchanged and sending no message 10. A
     * JSON error is only logged, and the steps below still run with whatever fields were parsed
     * before it.
     */
    private void onVideoInfoResponse(String response) {
        dismissDialogs();
        try {
            JSONObject json = new JSONObject(response);
            if (json.optInt("errcode") != 0) {
                return;
            }
            modelTitle = json.optString("moduleName");
            isShare = json.optString("isshare");
            grade = json.optInt("grade");
            isBuy = json.optInt("isBuy");
            isShowFreeCard = json.optInt("isShowFreeCard");
            freeWatchLength = json.optInt("freeWatchLength");
            restWatchTime = json.optInt("restWatchTimeLength");
            videoCount = json.optInt("videoCount");
            validDay = json.optString("validay");
            if (json.has("list")) {
                JSONArray jsonList = json.optJSONArray("list");
                if (grade == 1) {
                    parseGradeOneList(jsonList);
                } else if (grade == 2) {
                    parseGradeTwoList(jsonList);
                } else if (grade == 3) {
                    parseGradeThreeList(jsonList);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        hasSigned = true;

        // When the course is not bought and a free card should be shown, message 10 and the
        // purchase and trial UI wait until that dialog is dismissed; the two branches otherwise do
        // the same work.
        if (isBuy == 0 && isShowFreeCard == 1) {
            TimeLimitDialog dialog = new TimeLimitDialog(this, AppUtils.toMinutes(freeWatchLength));
            dialog.show();
            dialog.setOnDismissListener(dialog1 -> {
                messageHandler.sendEmptyMessage(10);
                if (isBuy == 1) {
                    mediaController.setDownbtnvisibility(View.VISIBLE);
                    buyBar.setVisibility(View.GONE);
                } else {
                    mediaController.setDownbtnvisibility(View.GONE);
                    if (restWatchTime == 0) {
                        timeTv.setText("");
                        leftTitleTv.setText("体验卡已过期");
                    } else {
                        // The countdown is armed but left paused; countdownRunnable is first
                        // posted on STATE_STARTED.
                        isTrialCountingDown = true;
                        isTrialPaused = true;
                    }
                    // The buy bar appears only when a free length exists and under 300 seconds
                    // remain: freeWatchLength 600 with 120 left shows it, and freeWatchLength 0
                    // hides it.
                    if (freeWatchLength > 0) {
                        if (restWatchTime < 300) {
                            buyBar.setVisibility(View.VISIBLE);
                        } else {
                            buyBar.setVisibility(View.GONE);
                        }
                    } else {
                        buyBar.setVisibility(View.GONE);
                    }
                }
            });
        } else {
            messageHandler.sendEmptyMessage(10);
            if (isBuy == 1) {
                mediaController.setDownbtnvisibility(View.VISIBLE);
                buyBar.setVisibility(View.GONE);
            } else {
                mediaController.setDownbtnvisibility(View.GONE);
                if (restWatchTime == 0) {
                    timeTv.setText("");
                    leftTitleTv.setText("体验卡已过期");
                } else {
                    isTrialCountingDown = true;
                    isTrialPaused = true;
                }
                if (freeWatchLength > 0) {
                    if (restWatchTime < 300) {
                        buyBar.setVisibility(View.VISIBLE);
                    } else {
                        buyBar.setVisibility(View.GONE);
                    }
                } else {
                    buyBar.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * A null or empty array leaves the previous list untouched; otherwise the list is cleared and
     * each entry is mapped whole by Gson.
     */
    public final void parseGradeOneList(JSONArray jsonList) {
        if (jsonList != null && jsonList.length() != 0) {
            videoList.clear();
            for (int i = 0; i < jsonList.length(); i++) {
                JSONObject json = jsonList.optJSONObject(i);
                VideolistOne bean = new Gson().fromJson(json.toString(), VideolistOne.class);
                videoList.add(bean);
            }
        }
    }

    /**
     * Each top entry gets its "one" title and the Gson-mapped "onelist" children; setOnelist is
     * called only when children exist.
     */
    public final void parseGradeTwoList(JSONArray jsonList) {
        if (jsonList != null && jsonList.length() != 0) {
            videoList.clear();
            for (int i = 0; i < jsonList.length(); i++) {
                JSONObject json = jsonList.optJSONObject(i);
                VideolistOne bean = new VideolistOne();
                bean.setOne(json.optString("one"));

                JSONArray jsonTwoList = json.optJSONArray("onelist");
                ArrayList<VideolistTwo> beanTwoList = new ArrayList<VideolistTwo>();
                if (jsonTwoList != null && jsonTwoList.length() != 0) {
                    for (int x = 0; x < jsonTwoList.length(); x++) {
                        JSONObject jsonTwo = jsonTwoList.optJSONObject(x);
                        VideolistTwo beanTwo = new Gson().fromJson(jsonTwo.toString(), VideolistTwo.class);
                        beanTwoList.add(beanTwo);
                    }
                    bean.setOnelist(beanTwoList);
                }
                videoList.add(bean);
            }
        }
    }

    /**
     * Builds the three levels by hand; the first second-level entry of the first top entry starts
     * expanded, and its first item starts checked.
     */
    public final void parseGradeThreeList(JSONArray jsonList) {
        if (jsonList != null && jsonList.length() != 0) {
            videoList.clear();
            for (int i = 0; i < jsonList.length(); i++) {
                JSONObject json = jsonList.optJSONObject(i);
                VideolistOne bean = new VideolistOne();
                bean.setOne(json.optString("one"));

                JSONArray jsonTwoList = json.optJSONArray("onelist");
                ArrayList<VideolistTwo> beanTwoList = new ArrayList<VideolistTwo>();
                if (jsonTwoList != null && jsonTwoList.length() != 0) {
                    for (int x = 0; x < jsonTwoList.length(); x++) {
                        JSONObject jsonTwo = jsonTwoList.optJSONObject(x);
                        VideolistTwo beanTwo = new VideolistTwo();
                        beanTwo.setTwo(jsonTwo.optString("two"));

                        if (i == 0 && x == 0) {
                            beanTwo.setExpland(true);
                        }

                        JSONArray jsonThreeList = jsonTwo.optJSONArray("twolist");
                        ArrayList<VideolistThree> beanThreeList = new ArrayList<VideolistThree>();
                        if (jsonThreeList != null && jsonThreeList.length() != 0) {
                            for (int y = 0; y < jsonThreeList.length(); y++) {
                                JSONObject jsonThree = jsonThreeList.optJSONObject(y);
                                VideolistThree beanThree = new Gson().fromJson(jsonThree.toString(), VideolistThree.class);
                                if (i == 0 && x == 0 && y == 0) {
                                    beanThree.setIscheck(true);
                                }
                                beanThreeList.add(beanThree);
                            }
                            beanTwo.setTwolist(beanThreeList);
                        }
                        beanTwoList.add(beanTwo);
                    }
                    bean.setOnelist(beanTwoList);
                }
                videoList.add(bean);
            }
        }
    }
}
