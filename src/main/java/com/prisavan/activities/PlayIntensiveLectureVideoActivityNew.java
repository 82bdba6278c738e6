/*
 * Runs the playback screen for an intensive-lecture video product. It fetches the product details
 * and each group's child videos over HTTP, picks a video to start with, and shows a catalog page
 * and a handout page in a ViewPager below an ExoVideoView. Network callbacks, timer tasks and
 * catalog selections hand their work to messageHandler as numbered messages, which
 * handleOtherMessage dispatches: 1 and 3 play a selection, 2 saves the position, 21 ticks the
 * trial countdown, and 265 picks the starting video and builds the pager. Most steps read the
 * parsed details from the static index_data5, so those messages assume the details have already
 * been loaded. For unbought products, a per-second countdown of remaining trial time gates
 * playback through canWatchCurrent, and play positions are saved on destroy and restored on the
 * next visit to the same course and module.
 */
package com.prisavan.activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import app.dialog.DownloadDialog;
import app.download2.CoursewareCacheHelper;
import app.download2.VideoCacheHelper;
import app.player.ExoPlayerActivity;
import app.settings.SettingsManager;
import app.ui.CustomToast;
import app.util.AppLog;
import app.util.AppUtils;
import app.util.DialDialog;
import app.util.NetworkUtils2;
import app.util.PermissionUtil;
import app.util.PlayPositionReporter;
import app.util.PrefsStore;
import app.util.StudyLogger;
import app.util.TimeLimitDialog;
import app.util.TryLoginDialog;
import app.util.VolleyHttpUtil;

import cn.talnono.R;

import com.prisavan.App;
import com.prisavan.bean.IntensiveLecture;
import com.prisavan.exoplayer.ExoVideoView;
import com.prisavan.exoplayer.OrientationMonitor;
import com.prisavan.fragments.HandOutFragment;
import com.prisavan.fragments.IntensiveCatalogFragment;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 播放精讲课堂视频（ExoPlayer 版）
 * 包含目录、讲义和视频播放，支持收藏、购买、试看倒计时和下载功能
 */
public class PlayIntensiveLectureVideoActivityNew extends ExoPlayerActivity implements View.OnClickListener, ExoVideoView.VideoListener {

    /**
     * Parsed product details, replaced on every successful detail load. The field is static, so it
     * is shared by every instance and outlives the activity. updateThread decrements its remaining
     * trial time in place.
     */
    public static IntensiveLecture index_data5;
    /**
     * URL of the current video's handout. It is static and is set to "" when the chosen video
     * cannot be watched; the handout page and the courseware download read it.
     */
    public static String courseware_url;
    /**
     * Static flag checked by onBackPressed. The evaluation dialog is offered only while it is
     * false and a video has started playing. Several paths set it to true; advanceToNextItem sets
     * it from the next item's evaluation flag.
     */
    public static boolean isFinished = true;
    public static boolean isLocalVideo;

    // --- 当前播放信息 ---
    public String videoSource;
    /**
     * Module name, overwritten from each detail response and saved with the play positions in
     * onDestroy.
     */
    public String module;
    /**
     * Course id, taken from the intent or the app's first course, then overwritten by each detail
     * response.
     */
    public String courseId;
    /**
     * Id of the video last picked from the catalog. Position saving (message 2) and watch logging
     * require it to be non-empty.
     */
    public String videoid;

    /**
     * Watch-duration logger, driven by TwentyTimerTask.
     */
    public StudyLogger detailPresenter;
    /**
     * Group that the catalog expands when no group has been recorded as playing.
     */
    public int defaultExpandIndex;
    /**
     * Position reporter, driven by PRtask.
     */
    public PlayPositionReporter playRecordPresenter;
    public ViewPager contentPager;
    public List<Fragment> fragments;
    public PageAdapter pagerAdapter;

    // --- 试看/购买状态区 ---
    public LinearLayout buyLayout;

    /**
     * The same two fragment instances are reused for the life of the activity, including across
     * pager refreshes.
     */
    public IntensiveCatalogFragment playlistService;
    public HandOutFragment handoutService;

    /**
     * Product id from the intent's "videoProductID" extra. It is used as the detail request id,
     * the commodity id for favorites, and the catalog/handout argument.
     */
    public String jjMemberID;
    /**
     * Id of the video last handed to the player, passed to the catalog page so it can mark the
     * current item.
     */
    public String currentVideoId;
    public String videoTitle;
    public String currentVideoName;
    public PrefsStore prefsStore;
    /**
     * Not read or written in this file.
     */
    public boolean is_added;
    /**
     * Catalog depth selector. "2" uses two levels (group then video); any other non-empty value
     * uses three levels (group, section, item). A non-empty grade from the detail response
     * replaces the intent value.
     */
    public String grade;
    /**
     * Id of the item that message 265 started (three-level path) or that message 3 played, passed
     * to the catalog page.
     */
    public String playId;

    // --- 试看计时 ---
    public boolean isTimerBegan;
    /**
     * True while the countdown is stopped. Together with isTimerBegan, it lets the next PLAYING
     * state restart the countdown.
     */
    public boolean isTimerPause;

    /**
     * Banner that shows the remaining trial time or the expired label.
     */
    public RelativeLayout trialBanner;
    public TextView trialTimeText;
    public TextView trialStatusText;

    // --- 播放记录上下文 ---
    public String saved_courseId;
    /**
     * Module saved on the last destroy. It defaults to "", so a first visit never counts as a
     * match.
     */
    public String saved_module;

    // --- Tab 切换区 ---
    public RelativeLayout handOutTab;
    public RelativeLayout catalogTab;
    public TextView handOutTabText;
    public TextView catalogTabText;

    // --- 顶部控制区 ---
    public TextView consultText;
    public CheckBox collectionCheckBox;
    public TextView buyButton;
    public View handOutIndicator;
    public View catalogIndicator;
    /**
     * Status bar placeholder, hidden in landscape.
     */
    public View statusBarView;

    // --- 播放器 ---
    public ExoVideoView playerView;

    // --- 状态标志 ---
    public boolean isPlaying7 = false;
    /**
     * Last position read from the player in milliseconds; it is reported in whole seconds.
     */
    public long view_position = 0L;
    /**
     * Latches to true on the first PLAYING state and never resets. Back presses offer the
     * evaluation dialog only after this.
     */
    public boolean isVideoStarted = false;

    // --- 播放定位索引 ---
    public int playing_position_child = -1;
    /**
     * Catalog indexes of the playing video; -1 means none. onDestroy saves them and initData
     * restores them. item is used only by the three-level catalog.
     */
    public int playing_position_group = -1;
    public int playing_position_item = -1;

    //控制条是否显示，控制条显示时，不自动播放下一个视频
    public boolean isControlsVisiable = false;

    /**
     * 进度记录定时任务
     */
    public TimerTask PRtask = new TimerTask() {

        // Only posts message 2, so the position is read and reported in handleOtherMessage rather
        // than in the timer task itself.
        @Override
        public void run() {
            messageHandler.sendEmptyMessage(2);
        }
    };

    /**
     * 播放时长记录定时任务
     */
    public TimerTask TwentyTimerTask = new TimerTask() {

        @Override
        public void run() {
            // Reports only while playing and with a selected video id and module. It reports
            // videoSource, not videoid.
            if (isPlaying7 && !TextUtils.isEmpty(videoid)
                    && !TextUtils.isEmpty(module)) {
                detailPresenter.reportWatchVod(
                        videoSource,
                        module);
            }
        }
    };

    /**
     * 倒计时
     */
    public Runnable updateThread = new Runnable() {
        @Override
        public void run() {
            // The countdown works on the static details object, so the decrement is visible to
            // every reader of index_data5.
            IntensiveLecture data = index_data5;
            // One call per second, so the value counts seconds. For example, 301 becomes 300 after
            // one tick.
            data.setRestWatchTimeLength(data.getRestWatchTimeLength() - 1);
            messageHandler.sendEmptyMessage(21);
            // Reschedules itself every second until removeCallbacks is called from onPause, a
            // PAUSE state or the expiry branch of message 21.
            messageHandler.postDelayed(this, 1000L);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView looks up its views.
        setContentView(R.layout.activity_exo_play_intensive_lecture_class);

        // 获取从上一页面传递过来的参数
        if (getIntent() != null) {
            jjMemberID = getIntent().getStringExtra("videoProductID");
            // 确保课程id不为空，默认为 App 中当前的课程 id
            if (!TextUtils.isEmpty(getIntent().getStringExtra("courseId"))) {
                // An empty extra counts as missing, so the app's first course id is used instead.
                courseId = getIntent().getStringExtra("courseId");
            } else {
                courseId = App.getInstance().firstCourse.getId();
            }
            grade = getIntent().getStringExtra("grade");
        }
        // 初始化播放记录
        prefsStore = new PrefsStore(context, null, 0);
        // prefsStore is created first because initData reads from it, and initView runs before
        // initData so the pager and banners exist when data arrives.
        initView();

        // 初始化服务
        detailPresenter = new StudyLogger(context);
        detailPresenter.setEnabled(Boolean.TRUE);
        // Both timers start before any details exist. Their guards (isPlaying7, non-empty videoid)
        // keep them idle until a video plays.
        detailPresenter.startTimer(TwentyTimerTask);

        detailPresenter.setCourseId(courseId);

        playRecordPresenter = new PlayPositionReporter(context);
        playRecordPresenter.setEnabled(Boolean.TRUE);
        // PRtask drives message 2, the periodic saving of the play position.
        playRecordPresenter.startTimer(PRtask);

        // 初始化播放状态并加载详情
        initData();
    }

    @Override
    public void onDestroy() {
        // The base class is destroyed first; after that, timers and pending handler work are
        // stopped so no message touches the finished screen.
        super.onDestroy();
        if (detailPresenter != null) {
            detailPresenter.cancelTimer();
        }
        if (playRecordPresenter != null) {
            playRecordPresenter.cancelTask();
        }
        if (messageHandler != null) {
            // A null token removes every pending message and runnable, including the countdown and
            // any delayed auto-advance.
            messageHandler.removeCallbacksAndMessages(null);
        }

        // These keys are what initData reads next time. message 265 restores these positions only
        // when both courseId and module match.
        PrefsStore.Editor editor = prefsStore.edit();
        editor.putInt("groupPosition", playing_position_group);
        editor.putInt("childPosition", playing_position_child);
        editor.putInt("lastPosition", playing_position_item);
        editor.putString("courseId", courseId);
        editor.putString("module", module);
        editor.apply();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the countdown while the screen is in the background. Marking it paused lets the
        // next PLAYING state restart it.
        if (isTimerBegan) {
            isTimerPause = true;
            messageHandler.removeCallbacks(updateThread);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-enables the reporters if something disabled them while the screen was away.
        if (detailPresenter != null && !detailPresenter.getEnabled()) {
            detailPresenter.setEnabled(Boolean.TRUE);
        }
        if (playRecordPresenter != null && !playRecordPresenter.getEnabled()) {
            playRecordPresenter.setEnabled(Boolean.TRUE);
        }
        // A refresh reruns the whole detail load, which again schedules message 265 and so
        // restarts playback choice.
        if (SettingsManager.getInstance().shouldRefresh(context)) {
            loadIntensiveLectureDetailsVolley();
        }
    }

    /**
     * 初始化播放记录与页面
     */
    public final void initData() {
        // Missing keys give -1 (no recorded position) and "" for the saved course and module.
        playing_position_group = prefsStore.getInt("groupPosition", -1);
        playing_position_child = prefsStore.getInt("childPosition", -1);
        playing_position_item = prefsStore.getInt("lastPosition", -1);
        saved_courseId = prefsStore.getString("courseId", "");
        saved_module = prefsStore.getString("module", "");
        fragments = new ArrayList<>();
        // 初始化两个 Fragment：目录和讲义
        playlistService = new IntensiveCatalogFragment();
        handoutService = new HandOutFragment();
        fragments.add(playlistService);
        fragments.add(handoutService);

        // 加载详情数据
        loadIntensiveLectureDetailsVolley();
    }

    /**
     * 初始化视图控件
     */
    public final void initView() {
        // 初始化播放器
        playerView = (ExoVideoView) findViewById(R.id.exo_video_player);
        // This activity receives playback state, control visibility, download and orientation
        // callbacks.
        playerView.setVideoListener(this);
        // Users see this text once a video ends. The message-265 auto-advance happens 3 s later.
        playerView.setReplayText("视频已播放完成，点击重新播放\n即将自动进入下一个视频");
        // 初始化购买按钮和试看提示
        buyLayout = (LinearLayout) findViewById(R.id.id_ll_one);
        consultText = (TextView) findViewById(R.id.zixun_tv);
        consultText.setOnClickListener(this);
        collectionCheckBox = (CheckBox) findViewById(R.id.collection_cb);
        collectionCheckBox.setOnClickListener(this);
        buyButton = (TextView) findViewById(R.id.id_to_buy);
        buyButton.setOnClickListener(this);
        statusBarView = findViewById(R.id.exo_status_bar);

        // 初始化讲义 Tab
        handOutTab = (RelativeLayout) findViewById(R.id.handout_rl);
        handOutTab.setOnClickListener(this);
        handOutTabText = (TextView) findViewById(R.id.handout_tv);
        handOutIndicator = findViewById(R.id.handout_line);

        // 初始化目录 Tab
        catalogTab = (RelativeLayout) findViewById(R.id.catalog_rl);
        catalogTab.setOnClickListener(this);
        catalogTabText = (TextView) findViewById(R.id.catalog_tv);
        catalogIndicator = findViewById(R.id.catalog_line);
        contentPager = (ViewPager) findViewById(R.id.id_view_pager);

        // 设置 ViewPager 页面切换监听
        contentPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                updateTabSelection(position);
            }
        });

        // 初始化试看/购买提示区
        trialBanner = (RelativeLayout) findViewById(R.id.id_rl_one);
        trialTimeText = (TextView) findViewById(R.id.id_tv_time);
        trialStatusText = (TextView) findViewById(R.id.id_tv_left_title);
        // The next-step link in the trial banner opens the same purchase screen as the buy button.
        findViewById(R.id.id_tv_to_next).setOnClickListener(this);
    }

    public final void updateTabSelection(int position) {
        // Page 1 is the handout and page 0 the catalog; any other index leaves the tabs unchanged.
        if (position == 1) {
            // 讲义被选中
            handOutTabText.setTextColor(ContextCompat.getColor(context, R.color.theme_bar_title));
            catalogTabText.setTextColor(ContextCompat.getColor(context, R.color.g333333));
            handOutIndicator.setVisibility(View.VISIBLE);
            catalogIndicator.setVisibility(View.GONE);
        } else if (position == 0) {
            // 目录被选中
            handOutTabText.setTextColor(ContextCompat.getColor(context, R.color.g333333));
            catalogTabText.setTextColor(ContextCompat.getColor(context, R.color.theme_bar_title));
            handOutIndicator.setVisibility(View.GONE);
            catalogIndicator.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void handleOtherMessage(Message msg) {
        switch (msg.what) {
            // 目录中的视频被选中
            case 1: {
                // Message 1 plays a two-level catalog entry at the group and child set by
                // playFromCatalog. The indexes must be valid, because nothing here catches
                // out-of-range values.
                IntensiveLecture.FstBean.SndBean video_package = index_data5.getFst().get(playing_position_group).getSnd().get(playing_position_child);
                // lastposition is in seconds and the player takes milliseconds. For example, 90
                // becomes 90000.
                videoSource = video_package.getVideosource();
                videoTitle = App.getInstance().firstCourse != null ? App.getInstance().firstCourse.getTitle() : "";
                currentVideoName = video_package.getName();

                // 设置播放信息
                playerView
                        .setCoverUrl(video_package.getCover())
                        .playUrlFromPosition(video_package.getVideosource(), video_package.getName(), video_package.getLastposition() * 1000L);
                playerView.setChannelNumber(videoSource);

                currentVideoId = video_package.getId();
                courseware_url = video_package.getKejianUrl();
                isLocalVideo = true;

                // The handout page is refreshed in place with the new video's URL, name and id.
                if (handoutService != null) {
                    handoutService.updateContent(
                            courseware_url,
                            currentVideoName,
                            currentVideoId
                    );
                }

                // Only the value "1" marks the video as done with evaluation; any other value
                // leaves isFinished unchanged.
                if ("1".equals(video_package.getIsEvaluation())) {
                    isFinished = true;
                }
                break;
            }

            // 保存播放进度
            case 2:
                // Runs every PRtask tick and once when the trial expires.
                view_position = playerView.getCurrentPosition();
                if (!TextUtils.isEmpty(videoid)) {
                    // Nothing is reported before playback starts or while paused. For example,
                    // 125400 ms is sent as "125".
                    if (view_position > 0L && isPlaying7) {
                        playRecordPresenter.reportVideoPosition(
                                videoid,
                                String.valueOf(view_position / 1000L),
                                module,
                                videoTitle,
                                courseId
                        );
                    }
                }
                break;

            // 初始化全局播放参数
            case 265:
                // Three-level path for any non-empty grade other than "2". A null or empty grade,
                // or "2", takes the two-level branch below.
                if (!TextUtils.isEmpty(grade) && !grade.equals("2")) {
                    // 如果课程和模块变更，则重置播放状态
                    if (!saved_courseId.equals(courseId) || !saved_module.equals(module)) {
                        defaultExpandIndex = 0;
                        playing_position_group = -1;
                        playing_position_child = -1;

                        // Only group 0 is searched: the first section with a non-empty item list
                        // supplies the starting item.
                        if (index_data5.getFst() != null && index_data5.getFst().get(defaultExpandIndex) != null && index_data5.getFst().get(defaultExpandIndex).getSnd() != null) {
                            for (int i = 0; i < index_data5.getFst().get(defaultExpandIndex).getSnd().size(); i++) {
                                // 存在默认选中的第一条数据，则直接退出循环
                                if (index_data5.getFst().get(defaultExpandIndex).getSnd().get(i) != null && index_data5.getFst().get(defaultExpandIndex).getSnd().get(i).getList() != null && index_data5.getFst().get(defaultExpandIndex).getSnd().get(i).getList().size() > 0) {

                                    IntensiveLecture.FstBean.SndBean.ListBean videoInfo = index_data5.getFst().get(defaultExpandIndex).getSnd().get(i).getList().get(0);

                                    // When the trial is used up, canWatchCurrent has already shown
                                    // the purchase dialog. Only the cover is shown and the handout
                                    // URL is cleared.
                                    if (canWatchCurrent()) {
                                        courseware_url = videoInfo.getKejianUrl();
                                        isLocalVideo = false;
                                        playId = videoInfo.getId();

                                        playerView
                                                .setCoverUrl(videoInfo.getCover())
                                                .playUrlAt(videoInfo.getVideosource(), videoInfo.getLastposition() * 1000L, videoInfo.getName());
                                        currentVideoId = videoInfo.getId();
                                    } else {
                                        playerView.setCoverUrl(videoInfo.getCover());
                                        courseware_url = "";
                                    }

                                    break;
                                }
                            }
                        }
                    } else {
                        // Restoring needs all three saved indexes and a non-empty section list in
                        // the saved group.
                        if (playing_position_group != -1 && playing_position_child != -1 && playing_position_item != -1 && index_data5.getFst().get(playing_position_group) != null && index_data5.getFst().get(playing_position_group).getSnd().size() > 0) {
                            IntensiveLecture.FstBean.SndBean.ListBean video_package;
                            // 如果播放记录中播放的视频位置无效，则默认播放第一条
                            try {
                                // Any lookup failure, such as lists that shrank since the last
                                // session, falls back to the very first item.
                                video_package = index_data5.getFst().get(playing_position_group).getSnd().get(playing_position_child).getList().get(playing_position_item);
                                videoSource = video_package.getVideosource();
                            } catch (Exception e) {
                                video_package = index_data5.getFst().get(0).getSnd().get(0).getList().get(0);
                                videoSource = video_package.getVideosource();
                            }
                            if (canWatchCurrent()) {
                                courseware_url = video_package.getKejianUrl();
                                isLocalVideo = true;
                                playId = video_package.getId();

                                playerView
                                        .setCoverUrl(video_package.getCover())
                                        .playUrlAt(video_package.getVideosource(), video_package.getLastposition() * 1000L, video_package.getName());
                                currentVideoId = video_package.getId();
                            } else {
                                playerView.setCoverUrl(video_package.getCover());
                                courseware_url = "";
                            }
                        }
                    }
                } else {
                    // Two-level path: starts at the first video of the first group that has any
                    // videos.
                    if (!saved_courseId.equals(courseId) || !saved_module.equals(module)) {
                        defaultExpandIndex = 0;
                        playing_position_group = -1;
                        playing_position_child = -1;

                        for (int i = 0; i < index_data5.getFst().size(); i++) {
                            // 存在默认选中的第一条数据，则直接退出循环
                            if (index_data5.getFst().get(i) != null && index_data5.getFst().get(i).getSnd() != null && index_data5.getFst().get(i).getSnd().size() > 0) {

                                IntensiveLecture.FstBean.SndBean videoInfo = index_data5.getFst().get(i).getSnd().get(0);
                                videoSource = videoInfo.getVideosource();

                                if (canWatchCurrent()) {
                                    courseware_url = videoInfo.getKejianUrl();
                                    isLocalVideo = false;

                                    playerView
                                            .setCoverUrl(videoInfo.getCover())
                                            .playUrlAt(videoInfo.getVideosource(), videoInfo.getLastposition() * 1000L, videoInfo.getName());
                                    currentVideoId = videoInfo.getId();
                                } else {
                                    playerView.setCoverUrl(videoInfo.getCover());
                                    courseware_url = "";
                                }

                                break;
                            }
                        }
                    } else {
                        // Restores the saved group and child. The item index is not needed at this
                        // depth.
                        if (playing_position_group != -1 && playing_position_child != -1 && index_data5.getFst().get(playing_position_group) != null && index_data5.getFst().get(playing_position_group).getSnd().size() > 0) {
                            IntensiveLecture.FstBean.SndBean video_package;
                            // 如果播放记录中播放的视频位置无效，则默认播放第一条
                            try {
                                // An invalid saved index falls back to the first video of group 0.
                                video_package = index_data5.getFst().get(playing_position_group).getSnd().get(playing_position_child);
                                videoSource = video_package.getVideosource();
                            } catch (Exception e) {
                                video_package = index_data5.getFst().get(0).getSnd().get(0);
                                videoSource = video_package.getVideosource();
                            }
                            if (canWatchCurrent()) {
                                courseware_url = video_package.getKejianUrl();
                                isLocalVideo = true;
                                playerView
                                        .setCoverUrl(video_package.getCover())
                                        .playUrlAt(video_package.getVideosource(), video_package.getLastposition() * 1000L, video_package.getName());
                                currentVideoId = video_package.getId();
                            } else {
                                playerView.setCoverUrl(video_package.getCover());
                                courseware_url = "";
                            }
                        }
                    }
                }

                // 当有数据时更新 ViewPager Adapter
                if (pagerAdapter == null) {
                    // The first arrival builds the adapter on the catalog page. Later arrivals
                    // from repeated detail loads rebuild both pages so they get the new arguments.
                    pagerAdapter = new PageAdapter(getSupportFragmentManager());
                    contentPager.setAdapter(pagerAdapter);
                    // 设置默认显示第一个 Tab（目录），将 currentItem 设置为 0
                    contentPager.setCurrentItem(0);
                } else {
                    pagerAdapter.refreshFragments();
                }
                // Closes the dialogs opened around the detail load.
                dismissDialogs();
                break;

            // 播放列表播放：根据列表选中的 position 刷新播放状态
            case 3: {
                // Message 3 plays the item at the three indexes set by playSelectedVideo.
                IntensiveLecture.FstBean.SndBean.ListBean video = index_data5.getFst().get(playing_position_group).getSnd().get(playing_position_child).getList().get(playing_position_item);
                videoSource = video.getVideosource();
                videoTitle = App.getInstance().firstCourse != null ? App.getInstance().firstCourse.getTitle() : "";
                currentVideoName = video.getName();

                // 初始化播放器并设置资源信息
                playId = video.getId();
                playerView.setCoverUrl(video.getCover())
                        .playUrlFromPosition(video.getVideosource(), video.getName(), video.getLastposition() * 1000L);
                playerView.setChannelNumber(videoSource);

                currentVideoId = video.getId();
                courseware_url = video.getKejianUrl();
                isLocalVideo = true;

                if (handoutService != null) {
                    handoutService.updateContent(
                            courseware_url,
                            currentVideoName,
                            currentVideoId
                    );
                }

                // As in message 1, only "1" sets isFinished.
                if ("1".equals(video.getIsEvaluation())) {
                    isFinished = true;
                }
                break;
            }
            case 21:
                // Message 21 is posted by each countdown tick after the decrement, so reaching
                // exactly 0 ends the trial.
                if (index_data5.getRestWatchTimeLength() == 0) {
                    trialBanner.setVisibility(View.VISIBLE);
                    // Saves the position and logs watch time once more before the player is
                    // released.
                    messageHandler.sendEmptyMessage(2);
                    if (!TextUtils.isEmpty(videoid)
                            && !TextUtils.isEmpty(module)) {
                        detailPresenter.reportWatchVod(
                                videoSource,
                                module);
                    }
                    // Clearing isTimerBegan keeps later PLAYING states from restarting the
                    // countdown.
                    isTimerBegan = false;
                    trialTimeText.setText("");
                    trialStatusText.setText("体验卡已过期");
                    playerView.pauseVideo();
                    // The player is released, not just paused, so the expired video cannot be
                    // resumed from its controls.
                    playerView.releasePlayer();
                    playerView.setCoverVisibility(View.VISIBLE);
                    messageHandler.removeCallbacks(updateThread);
                    // Called for its side effect: with no time left it shows the purchase dialog.
                    canWatchCurrent();
                } else {
                    //小于5分钟提醒剩余多少时间
                    if (index_data5.getRestWatchTimeLength() < 300) {
                        // The banner appears under five minutes (300 s). For example, 299 shows it
                        // and 300 hides it.
                        trialBanner.setVisibility(View.VISIBLE);
                    } else {
                        trialBanner.setVisibility(View.GONE);
                    }
                    trialTimeText.setText(AppUtils.formatDuration(index_data5.getRestWatchTimeLength()));
                }
                break;
            default:
        }
        // Every message, handled here or not, is passed on to the base class.
        super.handleOtherMessage(msg);
    }

    /**
     * 显示评价对话框
     */
    public final void showEvaluateDialog() {
        // Asks, when leaving, whether to rate the video. onBackPressed shows it only while
        // isFinished is false after playback started.
        final Dialog dialog = new Dialog(this, R.style.dialog_style);
        View v = LayoutInflater.from(this).inflate(R.layout.act_evaluate_dialog, null);
        Window window = dialog.getWindow();
        ((TextView) v.findViewById(R.id.title_tv)).setText("视频评价");

        if (window != null) {
            window.setGravity(Gravity.CENTER);
            // The window feature is requested before setContentView below, as the Dialog API
            // requires.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            window.getDecorView().setBackgroundColor(Color.TRANSPARENT);
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = window.getAttributes();
            // Full width and content height, centred.
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }

        v.findViewById(R.id.sevaluate_leave).setOnClickListener(v1 -> {
            // isFinished is set first so the onBackPressed call below leaves the screen instead of
            // showing this dialog again.
            isFinished = true;

            onBackPressed();
            dialog.dismiss();
        });

        v.findViewById(R.id.evaluate_evaluate).setOnClickListener(v12 -> {
            // Opens the rating screen with type "3" for the current module and video id. The
            // player screen stays open.
            startActivity(new Intent(context, VideoEvaluationActivity.class)
                    .putExtra("module", module)
                    .putExtra("type", "3")
                    .putExtra("videoid", videoid));

            dialog.dismiss();
        });

        dialog.setContentView(v);
        dialog.show();
    }

    /**
     * 检查当前是否可观看，不可观看时弹出购买对话框
     */
    public final boolean canWatchCurrent() {
        // 未购买且试看时间为 0 时不允许播放
        if (index_data5.getIsBuy() != 1 && index_data5.getRestWatchTimeLength() == 0) {
            // Unbought with zero trial seconds left is the only blocking case. The dialog's
            // boolean tells it whether the product had no free time at all. Each blocked call
            // shows a new dialog.
            new TimeLimitDialog(this, "9000109", index_data5.getFreeWatchLength() == 0, new TimeLimitDialog.OnBuyListener() {
                @Override
                public void onBuy() {
                    // Purchase opens the service selection screen with the same extras as the buy
                    // button.
                    Intent intent = new Intent(PlayIntensiveLectureVideoActivityNew.this, SelectServicesActivity.class);
                    intent.putExtra("memberSystemid", index_data5.getVideoMemberId());
                    intent.putExtra("upcoursetag", 1);
                    intent.putExtra("IsIL_Transfer", true);
                    intent.putExtra("courseId", courseId);
                    intent.putExtra("module", module);
                    startActivity(intent);
                }
            }).show();
            // Callers stop before touching the player when this returns false.
            return false;
        }

        return true;
    }

    @Override
    public void onBackPressed() {
        // A locked screen swallows back presses entirely.
        if (playerView.getIsLock()) {
            return;
        }
        if (playerView != null && playerView.isLandscapeMode()) {
            // In landscape, back only leaves fullscreen.
            playerView.applyFullscreen(true);
        } else if (!isFinished && isVideoStarted) {
            // The evaluation dialog decides whether to leave.
            showEvaluateDialog();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.zixun_tv:
                // Consult opens the dial dialog.
                DialDialog.showDialog(this);
                break;

            case R.id.id_to_buy:
            // The buy button and the banner's next-step link share one handler.
            case R.id.id_tv_to_next:
                Intent intent = new Intent(this, SelectServicesActivity.class);
                intent.putExtra("memberSystemid", index_data5.getVideoMemberId());
                intent.putExtra("upcoursetag", 1);
                intent.putExtra("IsIL_Transfer", true);
                intent.putExtra("courseId", courseId);
                intent.putExtra("module", module);
                startActivity(intent);
                break;
            case R.id.handout_rl:
                contentPager.setCurrentItem(1);
                break;
            case R.id.catalog_rl:
                contentPager.setCurrentItem(0);
                break;

            // 收藏。将收藏状态同步到服务器
            case R.id.collection_cb:
                // The checkbox has already toggled when the click arrives, so isChecked is the
                // requested new state.
                if (NetworkUtils2.isNetworkAvailable(this)) {
                    // When App.isDebugBuild is true, nothing is sent: the box is unchecked and
                    // TryLoginDialog is shown.
                    if (!App.isDebugBuild) {
                        if (index_data5 != null) {
                            // Server errors are not rolled back here; the box keeps its new state
                            // even if the request fails.
                            if (collectionCheckBox.isChecked()) {
                                collectCommodity();
                            } else {
                                cancelCollectCommodity();
                            }
                        }
                    } else {
                        collectionCheckBox.setChecked(false);
                        TryLoginDialog.showTryLoginDialog(context);
                    }
                } else {
                    // Offline, the toggle is kept and only a toast is shown.
                    showToast(R.string.network_error);
                }
                break;

            default:

                break;
        }
    }

    /**
     * ViewPager 适配器，包含两个 Fragment：目录和讲义
     */
    public class PageAdapter extends FragmentPagerAdapter {
        /**
         * Kept so refreshFragments can remove the fragments it holds.
         */
        public FragmentManager fm;

        public PageAdapter(FragmentManager fm) {
            super(fm);
            this.fm = fm;
        }

        @Override
        public int getCount() {
            // Always two pages, one per fragment in fragments.
            return fragments.size();
        }

        /**
         * POSITION_NONE makes notifyDataSetChanged drop and re-request every page, so getItem
         * rebuilds arguments from the current state.
         */
        @Override
        public int getItemPosition(Object object) {
            // 总是返回 POSITION_NONE，刷新时重建页面
            return POSITION_NONE;
        }

        @Override
        public Fragment getItem(int position) {
            // Arguments are rebuilt from the current fields each time a page is requested,
            // replacing any set earlier on the same instance.
            Bundle bundle = new Bundle();
            if (position == 0) {
                Gson gson = new Gson();
                // The catalog page gets the whole details object as Gson JSON, including child
                // lists merged by loadChildVideos up to now.
                bundle.putString("IntensiveLectureDetails", gson.toJson(index_data5));
                bundle.putString("videoProductID", jjMemberID);
                bundle.putString("grade", grade);
                bundle.putString("playId", playId);
                // currentVideoId is left out when empty, rather than passed as an empty value.
                if (!TextUtils.isEmpty(currentVideoId))
                    bundle.putString("currentVideoId", currentVideoId);

                bundle.putString("module", module);
                bundle.putString("courseId", courseId);
                // Expands the playing group when known, otherwise defaultExpandIndex.
                bundle.putInt("expandIndex", playing_position_group != -1 ? playing_position_group : defaultExpandIndex);
                fragments.get(position).setArguments(bundle);
            } else if (position == 1) {
                // The handout page gets the current handout URL, which may be "" when the video
                // cannot be watched.
                bundle.putString("kejianurl", courseware_url);
                bundle.putString("kpid", jjMemberID);
                bundle.putString("title", currentVideoName);
                fragments.get(position).setArguments(bundle);
            }
            // getItem returns the stored instances instead of creating new ones; refreshFragments
            // relies on this to re-add the same two fragments.
            return fragments.get(position);
        }

        public void refreshFragments() {
            // 从 FragmentManager 中移除旧实例
            List<Fragment> oldFragments = fm.getFragments();
            // Removes every fragment the manager holds, not only the two pages, so they can be
            // re-added with fresh arguments.
            FragmentTransaction transaction = fm.beginTransaction();
            for (Fragment fragment : oldFragments) {
                transaction.remove(fragment);
            }
            transaction.commit();
            // Runs the removal immediately so it finishes before the pager asks for pages again.
            fm.executePendingTransactions();

            // Rebuilding the list keeps catalog at 0 and handout at 1.
            fragments.clear();

            fragments.add(playlistService);
            fragments.add(handoutService);

            // With getItemPosition returning POSITION_NONE, this makes the pager call getItem for
            // both pages again.
            pagerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 播放目录中选中的视频
     */
    public void playFromCatalog(
            String video_id,
            int groupPosition,
            int childposition,
            String videoSource) {
        // A blocked trial stops here, before any state changes, and the purchase dialog has
        // already been shown.
        if (!canWatchCurrent())
            return;
        // The indexes are stored before the check below, so they change even when no message is
        // sent.
        this.videoSource = videoSource;
        this.videoid = video_id;
        this.playing_position_child = childposition;
        this.playing_position_group = groupPosition;

        IntensiveLecture currentLecture = index_data5;
        // Message 1 is posted only when the two-level entry exists. Out-of-range indexes throw
        // here instead.
        if (currentLecture != null && currentLecture.getFst() != null && index_data5.getFst().get(groupPosition).getSnd().get(childposition) != null) {
            messageHandler.sendEmptyMessage(1);
        }
    }

    /**
     * 播放列表中选中的视频
     */
    public void playSelectedVideo(
            String video_id,
            int groupPosition,
            int childposition,
            int position) {
        // Same gate as playFromCatalog.
        if (!canWatchCurrent())
            return;
        this.videoid = video_id;
        this.playing_position_item = position;
        this.playing_position_child = childposition;
        this.playing_position_group = groupPosition;

        IntensiveLecture currentLecture = index_data5;
        // Message 3 is posted only when the section has an item list.
        if (currentLecture != null && currentLecture.getFst() != null && index_data5.getFst().get(groupPosition).getSnd().get(childposition) != null && index_data5.getFst().get(groupPosition).getSnd().get(childposition).getList() != null) {
            messageHandler.sendEmptyMessage(3);
        }
    }

    @Override
    public void initStatusBar() {
        // The screen starts with the status bar and system UI hidden.
        PermissionUtil.setStatusBarVisible(this, false);
        PermissionUtil.hideSystemUi(this);
    }

    /**
     * 下载按钮点击：弹出视频和课件的下载选项
     */
    @Override
    public void onDownloadClicked(boolean fullScreen) {
        // The dialog is told whether the video and the courseware can be cached, and the
        // courseware option uses the current handout URL.
        new DownloadDialog(this, new DownloadDialog.DownloadCallback() {

            @Override
            public void onVideoDownload() {
                // Caches the player's current download URL and title under videoSource and module.
                VideoCacheHelper.cacheVideoDecoded(PlayIntensiveLectureVideoActivityNew.this, true, playerView.getDownloadUrl(), playerView.getTitle(), videoSource, module, playerView.getTitle(), true, false);
            }

            @Override
            public void onCoursewareDownload() {
                // Courseware is cached only when a non-empty handout URL exists. A blocked video
                // has "", which skips it.
                if (courseware_url != null && courseware_url.length() > 0) {
                    // The cast assumes context is a BaseApiActivity.
                    CoursewareCacheHelper.cacheCoursewareNow((BaseApiActivity) context, courseware_url, playerView.getTitle(), videoSource, playerView.getTitle(), true);
                }
            }
        }).show(
                VideoCacheHelper.checkCacheable(context, videoSource, false),
                CoursewareCacheHelper.checkCacheable(context, videoSource, false),
                playerView.getTitle(),
                courseware_url
        );
    }

    /**
     * 视频状态监听回调
     */
    @Override
    public void onPlaybackStateChanged(ExoVideoView.PlaybackState state) {
        // While unbought with no trial time left, every state change is ignored. isPlaying7 and
        // the countdown then keep their last values. So are the player's first states, reported
        // on resume before the lecture's details have arrived.
        if (index_data5 == null || index_data5.getIsBuy() != 1 && index_data5.getRestWatchTimeLength() == 0) {
            return;
        }

        // Any state other than PLAYING, such as pause, buffering or end, counts as not playing for
        // the timer tasks and position saving.
        isPlaying7 = state == ExoVideoView.PlaybackState.PLAYING;

        if (state == ExoVideoView.PlaybackState.PLAYING) {
            // The countdown restarts only if it began and is paused. The first tick comes one
            // second later, so resuming never charges an instant second.
            if (isTimerBegan && isTimerPause) {
                isTimerPause = false;
                // Detail loading sets both flags, so the first PLAYING state after load starts the
                // countdown.
                messageHandler.postDelayed(updateThread, 1000L);
            }
        } else if (state == ExoVideoView.PlaybackState.PAUSE && isTimerBegan) {
            // A pause stops the countdown so time is charged only while the video plays.
            isTimerPause = true;
            messageHandler.removeCallbacks(updateThread);
        }

        if (!isVideoStarted && isPlaying7) {
            isVideoStarted = true;
        }
        // Auto-advance waits 3 s. If the controls appear in that time it is skipped, so a user
        // looking at the replay prompt keeps control.
        if (state == ExoVideoView.PlaybackState.ENDED) {
            isControlsVisiable = false;
            messageHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isControlsVisiable) return;
                    // Grade "2" advances through the two-level catalog, "3" through the
                    // three-level one, and any other grade does not advance.
                    if (TextUtils.equals(grade, "2")) {
                        playNextVideo();
                    } else if (TextUtils.equals(grade, "3")) {
                        advanceToNextItem();
                    }
                }
            }, 3000L);
        }
    }

    /**
     * 播放下一个视频（二级目录），到末尾后从第一个有视频的分组重新开始
     */
    public void playNextVideo() {
        // Negative indexes mean nothing has played yet, so advancing starts from group 0, child 0.
        if (this.playing_position_child < 0) {
            this.playing_position_child = 0;
        }

        if (this.playing_position_group < 0) {
            this.playing_position_group = 0;
        }

        // Case 1: a later video exists in the same group. For example, with 3 videos at child 1,
        // child becomes 2.
        if (index_data5.getFst().get(playing_position_group).getSnd().size() - 1 > this.playing_position_child) {
            this.playing_position_child++;
            // The catalog page is shown before the fragment is asked to play the entry.
            contentPager.setCurrentItem(0);
            playlistService.playVideo(playing_position_group, playing_position_child);
        } else if (index_data5.getFst().size() - 1 > this.playing_position_group) {
            // 找到下一个有视频的分组
            while (true) {
                // Case 2: searches forward for the next group with videos and skips empty ones. If
                // the last group is passed, group becomes -1 and the search continues from group
                // 0.
                if (index_data5.getFst().size() - 1 > this.playing_position_group) {
                    this.playing_position_group++;
                    // For example, with group sizes [2, 0, 3] at group 0 and child 1, group 1 is
                    // skipped and group 2, child 0 plays.
                    if (index_data5.getFst().get(playing_position_group).getSnd().size() > 0) {
                        this.playing_position_child = 0;
                        contentPager.setCurrentItem(0);
                        playlistService.playVideo(playing_position_group, playing_position_child);
                        return;
                    }
                } else {
                    this.playing_position_group = -1;
                }
            }
        } else {
            // Case 3: the last video of the last group wraps around to child 0 of the first
            // non-empty group.
            this.playing_position_group = -1;
            this.playing_position_child = 0;
            // The pre-increment tests groups 0, 1, … in turn. With sizes [2, 0, 3] the loop stops
            // at group 0.
            while (index_data5.getFst().size() - 1 > this.playing_position_group
                    && index_data5.getFst().get(++this.playing_position_group).getSnd().size() <= 0) {
            }
            contentPager.setCurrentItem(0);
            playlistService.playVideo(playing_position_group, playing_position_child);
        }
    }

    /**
     * 自动播放下一条：课堂视频的连播逻辑（播放完成后在时间间隔后自动播放下一条）
     */
    public final void advanceToNextItem() {
        // As in playNextVideo, -1 indexes start the walk at the first item.
        if (this.playing_position_child < 0) {
            this.playing_position_child = 0;
        }

        if (this.playing_position_group < 0) {
            this.playing_position_group = 0;
        }

        if (this.playing_position_item < 0) {
            this.playing_position_item = 0;
        }

        // The indexes advance like an odometer: the item first, then the section, then the group,
        // each wrapping to 0. For example, section sizes [3, 1] at item 2 of section 0 move to
        // section 1, item 0.
        if (this.playing_position_item < index_data5.getFst().get(playing_position_group).getSnd().get(playing_position_child).getList().size() - 1) {
            this.playing_position_item++;
        } else {
            this.playing_position_item = 0;
            if (this.playing_position_child < index_data5.getFst().get(playing_position_group).getSnd().size() - 1) {
                this.playing_position_child++;
            } else {
                this.playing_position_child = 0;
                this.playing_position_item = 0;
                // After the last group, everything wraps to (0, 0, 0).
                if (this.playing_position_group < index_data5.getFst().size() - 1) {
                    this.playing_position_group++;
                } else {
                    this.playing_position_group = 0;
                    this.playing_position_child = 0;
                    this.playing_position_item = 0;
                }
            }
        }

        // The next item is read from the catalog fragment's adapter, not from index_data5.
        IntensiveLecture.FstBean.SndBean.ListBean video_package2 = playlistService.catalogAdapter.getListItem(playing_position_group, playing_position_child, playing_position_item);

        // The indexes advance either way, but only bought products play the next item on their
        // own.
        if (index_data5.getIsBuy() == 1) {
            currentVideoId = video_package2.getId();

            // playSelectedVideo rechecks access and posts message 3.
            playSelectedVideo(
                    currentVideoId,
                    playing_position_group,
                    playing_position_child,
                    playing_position_item
            );

            // Highlights the new item in the catalog and expands its group.
            playlistService.catalogAdapter.updatePlayback(currentVideoId, playing_position_group, playing_position_child);
            playlistService.catalogListView.expandGroup(playing_position_group);
            // Only an evaluation flag of "0" leaves the video open for evaluation on exit.
            isFinished = !"0".equals(video_package2.getIsEvaluation());
        }
    }

    /**
     * 收藏
     */
    public final void collectCommodity() {

        // Favoriting identifies the product by jjMemberID, with type "2", under the saved
        // account's uid and session id.
        final HashMap params = new HashMap<>();

        params.put("uid", App.loadAccount(context).getUid());
        params.put("sessionid", App.loadAccount(context).getSessionid());

        params.put("commodityid", jjMemberID);
        params.put("type", "2");

        // The response is JSON with an integer errcode. 0 means success; other codes are ignored
        // silently.
        VolleyHttpUtil.sendPostRequest(context, className, App.baseUrl + "/commodity/commodityCollect", "【选课】收藏商品", params, response -> {
            try {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.optInt("errcode") == 0) {
                    // On success the favorite is also recorded locally through SettingsManager for
                    // this product and module.
                    CustomToast.makeToast(context, "收藏成功", Toast.LENGTH_SHORT).show();
                    //记录收藏动作
                    SettingsManager.getInstance().saveCollection(context, jjMemberID, module);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, error -> AppLog.debug("Error", error.getMessage()));
    }

    /**
     * 取消收藏
     */
    public final void cancelCollectCommodity() {

        // Same parameters as collectCommodity, sent to the delete endpoint.
        final HashMap params = new HashMap<>();

        params.put("uid", App.loadAccount(context).getUid());
        params.put("sessionid", App.loadAccount(context).getSessionid());

        params.put("commodityid", jjMemberID);
        params.put("type", "2");

        VolleyHttpUtil.sendPostRequest(context, className, App.baseUrl + "/commodity/deleteCommodityCollect", "【选课】取消收藏选课商品", params, response -> {
            try {
                JSONObject jsonObject = new JSONObject(response);
                // On success only a toast is shown; the local record that collectCommodity saved
                // is not touched here.
                if (jsonObject.optInt("errcode") == 0) {
                    CustomToast.makeToast(context, "取消成功", Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, error -> AppLog.debug("Error", error.getMessage()));
    }

    /**
     * 获取到精讲课堂视频详情数据
     */
    public void loadIntensiveLectureDetailsVolley() {

        // The detail request sends the account, the channel market and the product id.
        final HashMap params = new HashMap<>();

        params.put("uid", App.loadAccount(context).getUid());
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("market", App.channelName);
        params.put("id", jjMemberID);
        showLoading(false);
        // This runs on create, on resume when a refresh is due, and on every definition change.
        // Each run replaces index_data5 and reschedules message 265.
        VolleyHttpUtil.sendPostRequest(context, className, App.baseUrl + "/ytkVideo/findVideoGoodsDetail", "【动态视频】获取精讲课堂详情", params, response -> {
            try {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.optInt("errcode") == 0) {
                    Gson gson = new Gson();
                    // The whole response object is mapped onto IntensiveLecture, so top-level
                    // fields such as isBuy, grade and fst come straight from it.
                    index_data5 = gson.fromJson(jsonObject.toString(), IntensiveLecture.class);
                    if (index_data5 != null) {
                        // A missing or empty grade keeps the value from the intent.
                        if (index_data5.getGrade() != null && !index_data5.getGrade().isEmpty()) {
                            grade = index_data5.getGrade();
                        }
                        module = index_data5.getModule();

                        courseId = index_data5.getCourseId();

                        // One child request per group. Each response appends its videos to that
                        // group's snd list after it arrives, independently of message 265.
                        for (int i = 0; i < index_data5.getFst().size(); i++) {
                            loadChildVideos(
                                    i,
                                    index_data5.getFst().get(i).getId()
                            );
                        }
                        // isBuy == 1 means bought. In that case there is no trial logic: downloads
                        // are enabled and the buy layout and banner are hidden.
                        if (index_data5.getIsBuy() == 1) {
                            playerView.setDownloadEnabled(true);

                            // Message 265 runs 1.5 s after the details arrive; nothing waits for
                            // the child-video responses.
                            messageHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    showLoading(true);
                                    messageHandler.sendEmptyMessage(265);
                                }
                            }, 1500L);

                            buyLayout.setVisibility(View.GONE);
                            trialBanner.setVisibility(View.GONE);

                        } else {
                            // Unbought: downloads are disabled and the favorite box follows
                            // isCollect, where only "1" counts as favorited.
                            playerView.setDownloadEnabled(false);
                            if ("1".equals(index_data5.getIsCollect())) {
                                collectionCheckBox.setChecked(true);
                            } else {
                                collectionCheckBox.setChecked(false);
                            }
                            // With the free card flag set, the trial setup waits until the user
                            // dismisses the free-time dialog.
                            if (index_data5.getIsShowFreeCard() == 1) {
                                // The free length is converted to minutes for the dialog.
                                TimeLimitDialog dialog = new TimeLimitDialog(PlayIntensiveLectureVideoActivityNew.this, AppUtils.toMinutes(index_data5.getFreeWatchLength()));
                                dialog.show();
                                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialogInterface) {
                                        // From here on, the dismiss handler repeats the non-card
                                        // branch below.
                                        messageHandler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                showLoading(true);
                                                messageHandler.sendEmptyMessage(265);
                                            }
                                        }, 1500L);

                                        // Zero remaining time shows the expired label and never
                                        // arms the countdown.
                                        if (index_data5.getRestWatchTimeLength() == 0) {
                                            trialTimeText.setText("");
                                            trialStatusText.setText("体验卡已过期");
                                        } else {
                                            // Arms the countdown in a paused state.
                                            // onPlaybackStateChanged starts it on the next PLAYING
                                            // state.
                                            isTimerBegan = true;
                                            isTimerPause = true;
                                        }

                                        // The banner shows only for products with free time that
                                        // have less than 300 s left.
                                        if (index_data5.getFreeWatchLength() > 0) {
                                            //小于5分钟提醒剩余多少时间
                                            if (index_data5.getRestWatchTimeLength() < 300) {
                                                trialBanner.setVisibility(View.VISIBLE);
                                            } else {
                                                trialBanner.setVisibility(View.GONE);
                                            }
                                        } else {
                                            trialBanner.setVisibility(View.GONE);
                                        }
                                    }
                                });

                            } else {
                                // Same scheduling and trial setup as the dismiss handler above,
                                // without the dialog.
                                messageHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        showLoading(true);
                                        messageHandler.sendEmptyMessage(265);
                                    }
                                }, 1500L);

                                if (index_data5.getRestWatchTimeLength() == 0) {
                                    trialTimeText.setText("");
                                    trialStatusText.setText("体验卡已过期");
                                } else {
                                    isTimerBegan = true;
                                    isTimerPause = true;
                                }

                                // A product with no free watch length never shows the banner.
                                if (index_data5.getFreeWatchLength() > 0) {

                                    //小于5分钟提醒剩余多少时间
                                    if (index_data5.getRestWatchTimeLength() < 300) {
                                        trialBanner.setVisibility(View.VISIBLE);
                                    } else {
                                        trialBanner.setVisibility(View.GONE);
                                    }
                                } else {
                                    trialBanner.setVisibility(View.GONE);
                                }

                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, error -> AppLog.debug("Error", error.getMessage()));
    }

    /**
     * 请求服务器上的子视频列表
     */
    public final void loadChildVideos(
            final int position,
            String id) {
        // Each call adds its own request; the courseId and module sent are whatever the fields
        // hold at call time.
        final HashMap params = new HashMap<>();

        params.put("uid", App.loadAccount(context).getUid());
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("market", App.channelName);
        params.put("courseId", courseId);
        params.put("module", module);
        params.put("id", id);
        showLoading(false);
        // position is the group's index in index_data5 when the request was made, and the response
        // is merged there.
        VolleyHttpUtil.sendPostRequest(context, className, App.baseUrl + "/ytkVideo/findChildVideo", "【动态视频】根据扶节点id获取视频列表", params, response -> {
            List<IntensiveLecture.FstBean.SndBean> video_obj_list;
            try {
                // Results are collected in a fresh list so a failed response adds nothing.
                video_obj_list = new ArrayList<>();
                video_obj_list.clear();

                JSONObject jsonObject = new JSONObject(response);
                // A non-zero errcode drops the response.
                if (jsonObject.optInt("errcode") != 0) {
                    return;
                }
                // getJSONArray throws when "snd" is missing; the catch below then drops the
                // response.
                JSONArray video_list = jsonObject.getJSONArray("snd");

                for (int i = 0; i < video_list.length(); i++) {
                    JSONObject video_object = (JSONObject) video_list.get(i);
                    video_obj_list.add(new Gson().fromJson(video_object.toString(), IntensiveLecture.FstBean.SndBean.class));
                }

                // 只接受与请求的父节点对应的数据
                if (!id.equals(jsonObject.optString("id"))) {
                    // A response whose id differs from the requested parent id is discarded.
                    return;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
            // The merge appends to the current index_data5. Failures such as a group index no
            // longer present are swallowed.
            try {
                index_data5.getFst().get(position).getSnd().addAll(video_obj_list);
            } catch (Exception ignored) {
            }
        }, error -> AppLog.debug("Error", error.getMessage()));
    }

    @Override
    public void onToastClicked() {
        // With no details loaded yet, only an error toast is shown.
        if (index_data5 == null) {
            showToast(R.string.unknown_error);
            return;
        }
        // Passes the first-play flag before the access check.
        playerView.setIsFirst(true);
        // 未购买且试看时间用完时弹出购买弹窗，否则继续播放
        if (index_data5.getIsBuy() != 1 && index_data5.getRestWatchTimeLength() == 0) {
            // Repeats canWatchCurrent's check and dialog inline, so a toast tap after expiry
            // offers purchase instead of resuming.
            new TimeLimitDialog(PlayIntensiveLectureVideoActivityNew.this, "9000109", index_data5.getFreeWatchLength() == 0, new TimeLimitDialog.OnBuyListener() {
                @Override
                public void onBuy() {
                    Intent intent = new Intent(PlayIntensiveLectureVideoActivityNew.this, SelectServicesActivity.class);
                    intent.putExtra("memberSystemid", index_data5.getVideoMemberId());
                    intent.putExtra("upcoursetag", 1);
                    intent.putExtra("IsIL_Transfer", true);
                    intent.putExtra("courseId", courseId);
                    intent.putExtra("module", module);
                    startActivity(intent);
                }
            }).show();
            return;
        }
        // Otherwise playback resumes from where it stopped.
        playerView.resumePlayback();
    }

    @Override
    public void onScreenOrientationChanged(OrientationMonitor.ScreenOrientation orientation) {
        // Landscape hides the status bar, system UI and buy layout so the video fills the screen.
        if (orientation == OrientationMonitor.ScreenOrientation.LANDSCAPE) {
            PermissionUtil.setStatusBarVisible(this, false);
            PermissionUtil.hideSystemUi(this);
            statusBarView.setVisibility(View.GONE);
            buyLayout.setVisibility(View.GONE);
        } else {
            // Portrait restores the status bar and shows the buy layout again only for unbought
            // products.
            PermissionUtil.setStatusBarVisible(this, true);
            statusBarView.setVisibility(View.VISIBLE);
            if (index_data5.getIsBuy() != 1) {
                buyLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onDefinitionSelected(int definition) {
        // A definition change reloads the details, which reschedules message 265 and restarts the
        // chosen video from its saved position.
        loadIntensiveLectureDetailsVolley();
        // The toast uses the player's label for the selected definition.
        CustomToast.makeToast(context, "正在为您切换" + playerView.getDefinitionLabel(true), Toast.LENGTH_SHORT).show();
    }

    @Override
    public ExoVideoView getVideoView() {
        // Gives the base class the player view that this screen owns.
        return playerView;
    }

    @Override
    public void onControlsVisibilityChanged(boolean visible) {
        // Read by the delayed auto-advance after a video ends.
        this.isControlsVisiable = visible;
    }
}
