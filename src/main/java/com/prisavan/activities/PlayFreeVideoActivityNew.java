/*
 * Plays free trial videos for a term and stops playback once the trial limit is reached. onCreate
 * requests the trial list (request code 13106). Its handler picks the first video, sets
 * freeLimitSeconds and requests that video's detail (code 821). The 821 response starts the player
 * and posts message 821, which builds or rebuilds the handout/catalog pager. Two timer tasks share
 * isPlaying5, currentVideoId and moduleId: one posts message 2, where the position is checked
 * against the limit and reported, and the other sends a watch heartbeat.
 */
package com.prisavan.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import androidx.fragment.app.FragmentPagerAdapter;

import androidx.core.content.ContextCompat;

import cn.talnono.R;

import app.player.ExoPlayerActivity;
import app.ui.CustomToast;

import com.prisavan.App;
import com.prisavan.bean.FreeVideo;
import com.prisavan.bean.MotionVideoData;
import com.prisavan.exoplayer.ExoVideoView;
import com.prisavan.exoplayer.OrientationMonitor;
import com.prisavan.fragments.FreeCatalogFragment;
import com.prisavan.fragments.HandOutFragment;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

import app.util.PermissionUtil;
import app.util.PlayPositionReporter;
import app.util.StudyLogger;

/**
 * 视频播放页（新版播放器）
 * 使用 ExoVideoView 等控件
 */
public class PlayFreeVideoActivityNew extends ExoPlayerActivity implements View.OnClickListener, ExoVideoView.VideoListener {

    public ExoVideoView player;
    public RelativeLayout handoutLayout, catalogLayout, teacherLayout;
    public TextView handoutText, catalogText, teacherText;

    public View handoutLine, catalogLine, teacherLine;

    /**
     * Set true only when playback reaches PLAYING below the trial limit; while it is false,
     * neither timer task nor message 2 reports anything.
     */
    public boolean isPlaying5 = false;

    /**
     * Last sampled position in whole seconds: the player's milliseconds divided by 1000.
     */
    public long playPosition = 0;
    public String currentVideoId;
    public String courseId, termId, grade, moduleId;
    /**
     * Detail of the current video from the 821 response; handed to the handout fragment as JSON.
     */
    public MotionVideoData motionVideoData;
    /**
     * Compared with whole-second positions in isWithinFreeLimit. It stays 0 until the trial list
     * arrives, and with 0 every position, including 0, counts as over the limit.
     */
    public long freeLimitSeconds = 0; // 试听时长(秒)

    public ViewPager viewPager;
    public VideoPagerAdapter pagerAdapter;
    public List<Fragment> fragments;
    public View statusBar;

    /**
     * Group index of the current video in the trial list, or -1 when playback came from playVideo;
     * passed to the catalog fragment.
     */
    public int expandIndex;
    public FreeVideo freeVideo;
    public FreeVideo.ListBean videoListBean;
    public PlayPositionReporter progressReporter;
    public StudyLogger playRecordManager;

    /**
     * Does not read the player itself; it posts message 2 so that handleOtherMessage samples and
     * reports the position on the handler.
     */
    public final TimerTask progressTask = new TimerTask() {
        @Override
        public void run() {
            messageHandler.obtainMessage(2).sendToTarget();
        }
    };

    /**
     * Watch-time heartbeat; skipped while paused, after the trial ends, or before a video id is
     * known.
     */
    public final TimerTask heartbeatTask = new TimerTask() {
        @Override
        public void run() {
            if (isPlaying5 && !TextUtils.isEmpty(currentVideoId) && !TextUtils.isEmpty(moduleId)) {
                playRecordManager.reportWatchVod(currentVideoId, moduleId);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exo_play_class);
        Intent intent = getIntent();
        termId = intent.getStringExtra("termid");
        grade = intent.getStringExtra("grad");
        // Fixed module value, matching the module parameter hard-coded in requestVideoDetail.
        moduleId = "99999";
        // The course comes from the app's selected category, not the intent; it is reused for
        // logging, position reports and the detail request.
        courseId = App.loadSelectedCategory().firstCourse.getId();

        initViews();
        initPlayer();
        // Only sends the list request; playback starts later, from onJsonSuccess.
        loadCatalog();

        // The timers start after the catalog request, but their tasks stay silent until isPlaying5
        // becomes true, so nothing is reported before a video plays.
        playRecordManager = new StudyLogger(context);
        playRecordManager.startTimer(heartbeatTask);
        playRecordManager.setCourseId(courseId);
        progressReporter = new PlayPositionReporter(context);
        progressReporter.startTimer(progressTask);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Turns both reporters back on if they are disabled when the activity returns to the
        // foreground.
        if (playRecordManager != null && !playRecordManager.getEnabled()) {
            playRecordManager.setEnabled(true);
        }
        if (progressReporter != null && !progressReporter.getEnabled()) {
            progressReporter.setEnabled(true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (playRecordManager != null) {
            playRecordManager.cancelTimer();
        }
        if (progressReporter != null) {
            progressReporter.cancelTask();
        }
        // Drops queued messages, such as a pending message 2, so they are not handled after the
        // player is gone.
        if (messageHandler != null) {
            messageHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onDefinitionSelected(int definition) {
        // Reloads the current video's detail with the newly chosen definition and keeps
        // expandIndex; cueVideo passes false where playVideo passes true.
        cueVideo(currentVideoId, expandIndex);
        CustomToast.makeToast(context, "正在为您切换" + player.getDefinitionLabel(true), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onScreenOrientationChanged(OrientationMonitor.ScreenOrientation screenOrientation) {
        // Landscape hides the system status bar and the in-layout status bar view and locks the
        // screen to landscape; portrait only shows both again.
        if (screenOrientation == OrientationMonitor.ScreenOrientation.LANDSCAPE) {
            PermissionUtil.setStatusBarVisible(this, false);
            PermissionUtil.setLandscapeOrientation(this);
            statusBar.setVisibility(View.GONE);

        } else {
            PermissionUtil.setStatusBarVisible(this, true);
            statusBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public ExoVideoView getVideoView() {
        return player;
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while the player is locked.
        if (player.getIsLock())
            return;
        finish();
    }

    @Override
    public void sendErrorMessage(final int requestCode, final int dataCode, final String message) {
        // For the detail request (821) with data code 10003, a confirm dialog leads to the
        // agreement screen instead of the default error handling; every other error goes to the
        // base class.
        if (requestCode == 821 && dataCode == 10003) {
            showConfirmDialog(message, (which, view) -> openSignAgreement(which, view));
        } else {
            super.sendErrorMessage(requestCode, dataCode, message);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the handout and catalog tabs switch pages; the teacher tab is hidden and has no
        // case here.
        switch (v.getId()) {
            case R.id.handout_rl:
                viewPager.setCurrentItem(0);
                break;
            case R.id.catalog_rl:
                viewPager.setCurrentItem(1);
                break;
        }
    }

    @Override
    public void handleOtherMessage(Message msg) {
        switch (msg.what) {
            // The position in milliseconds is floored to seconds. For example, 45800 ms gives 45,
            // which is reported under a 60-second limit. At 60000 ms the value 60 is not below 60,
            // so the trial-end dialog opens instead. Position 0 is never reported.
            case 2: {
                if (isPlaying5) {
                    playPosition = player.getCurrentPosition() / 1000;
                    if (isWithinFreeLimit(playPosition)) {
                        if (!TextUtils.isEmpty(currentVideoId) && playPosition > 0) {
                            progressReporter.reportVideoPosition(currentVideoId, String.valueOf(playPosition), moduleId, player.getTitle(), courseId);
                        }
                    } else {
                        showTrialEndDialog();
                    }
                }
                break;
            }
            case 821:
                // On the first 821 response, the adapter is created once and the catalog page
                // (index 1) is opened.
                if (pagerAdapter == null) {
                    pagerAdapter = new VideoPagerAdapter(getSupportFragmentManager());
                    viewPager.setAdapter(pagerAdapter);
                    viewPager.setCurrentItem(1);
                }
                // When the catalog fragment marks that a video was picked, the flag is cleared and
                // both fragments are rebuilt so that they get the new video's arguments from
                // getItem.
                if (((FreeCatalogFragment) fragments.get(1)).videoSelected) {
                    ((FreeCatalogFragment) fragments.get(1)).videoSelected = false;
                    pagerAdapter.refreshFragments();
                }
                break;
        }
        // Every message, including 2 and 821, is also passed to the base handler.
        super.handleOtherMessage(msg);
    }

    @Override
    public void onJsonSuccess(JSONObject json, int requestCode) {
        switch (requestCode) {
            case 13106:
                // For grade "2" the response holds groups of videos. The first group with a
                // non-empty video list supplies its first video, and that group's index becomes
                // expandIndex.
                if ("2".equals(grade)) {
                    freeVideo = new Gson().fromJson(json.toString(), FreeVideo.class);
                    if ((freeVideo != null) && (freeVideo.getList() != null)) {
                        for (int i = 0; i < freeVideo.getList().size(); i++) {
                            if (freeVideo.getList().get(i) != null) {
                                if (freeVideo.getList().get(i).getVideoList() != null && freeVideo.getList().get(i).getVideoList().size() > 0) {
                                    currentVideoId = freeVideo.getList().get(i).getVideoList().get(0).getId();
                                    Long limitedTime = freeVideo.getList().get(i).getVideoList().get(0).getLimitedTime();
                                    // The per-video limit wins; without it, the list-wide limit
                                    // from the response is used.
                                    if (limitedTime == null) {
                                        freeLimitSeconds = freeVideo.getLimitedTime();
                                    } else {
                                        freeLimitSeconds = limitedTime;
                                    }
                                    requestVideoDetail(currentVideoId, i, true);
                                    // Stops at the first playable group so that only one detail
                                    // request is sent.
                                    break;
                                }
                            }
                        }
                    }
                } else {
                    // For grade "1", "list" holds videos directly, and they are wrapped in a
                    // single ListBean for the catalog fragment. Any other grade value loads
                    // nothing.
                    if ("1".equals(grade)) {
                        JSONArray jsonArray = json.optJSONArray("list"); //试听视频的数组
                        if (jsonArray != null && jsonArray.length() > 0) {
                            videoListBean = new FreeVideo.ListBean();
                            List<FreeVideo.ListBean.Video> videoList = new ArrayList<>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                FreeVideo.ListBean.Video video = new Gson().fromJson(jsonArray.optJSONObject(i).toString(), FreeVideo.ListBean.Video.class);
                                videoList.add(video);
                            }
                            videoListBean.setVideoList(videoList);
                            if (videoList.size() > 0) {
                                currentVideoId = videoList.get(0).getId();
                                Long limitedTime = videoList.get(0).getLimitedTime();
                                // Without a per-video limit, the top-level limitedTime string is
                                // copied into the first video; if the video still reports no
                                // limit, 60 seconds is used.
                                if (limitedTime == null) {
                                    videoList.get(0).setLimitedTime(json.optString("limitedTime"));
                                    freeLimitSeconds = videoList.get(0).getLimitedTime() == null ? 60 : videoList.get(0).getLimitedTime();
                                } else {
                                    freeLimitSeconds = limitedTime;
                                }
                                // playVideo passes expandIndex -1, since this layout has no
                                // groups.
                                playVideo(currentVideoId);
                            }
                        }
                    }
                }

                break;
            case 821:
                // Starts the video from the returned address without resuming a saved position.
                // Message 821 is posted even after a null parse, so the pager is still built.
                motionVideoData = new Gson().fromJson(json.toString(), MotionVideoData.class);
                if (motionVideoData != null) {
                    player.setCoverUrl(motionVideoData.getCover())
                            .setDownloadEnabled(false).playUrlNoResume(motionVideoData.getVideocode(), motionVideoData.getTitle());
                } else {
                    showToast(R.string.unknown_error);
                }
                messageHandler.sendEmptyMessage(821);
                break;
            default:
                super.onJsonSuccess(json, requestCode);
                break;
        }
    }

    public void initPlayer() {
        player = (ExoVideoView) findViewById(R.id.exo_video_player);
        player.setVideoListener(this);
    }

    /**
     * The fragments list is built here, before any adapter exists; the adapter is only attached
     * after the first 821 response.
     */
    public final void initViews() {
        fragments = new ArrayList<>();
        fragments.add(new HandOutFragment());
        fragments.add(new FreeCatalogFragment());

        statusBar = findViewById(R.id.exo_status_bar);

        handoutLayout = (RelativeLayout) findViewById(R.id.handout_rl);
        handoutLayout.setOnClickListener(this);
        catalogLayout = (RelativeLayout) findViewById(R.id.catalog_rl);
        catalogLayout.setOnClickListener(this);
        teacherLayout = (RelativeLayout) findViewById(R.id.teacher_rl);
        teacherLine = findViewById(R.id.teacher_line);
        teacherLayout.setOnClickListener(this);
        teacherLayout.setVisibility(View.GONE);

        handoutText = (TextView) findViewById(R.id.handout_tv);
        catalogText = (TextView) findViewById(R.id.catalog_tv);
        teacherText = (TextView) findViewById(R.id.teacher_tv);

        handoutLine = findViewById(R.id.handout_line);
        catalogLine = findViewById(R.id.catalog_line);

        viewPager = (ViewPager) findViewById(R.id.id_view_pager);

        // Keeps the tab highlight in step with swipes as well as with taps.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int i) {
                updateTabs(i);
            }
        });
    }

    @Override
    public void onPlaybackStateChanged(ExoVideoView.PlaybackState playbackState) {
        // Reaching PLAYING at or beyond freeLimitSeconds opens the trial-end dialog and does not
        // turn reporting on; any other state stops reporting.
        if (playbackState == ExoVideoView.PlaybackState.PLAYING) {
            // 获取当前播放时长
            long currentPosition = player.getCurrentPosition() / 1000;
            // 判断是否在规定试听时长内
            if (isWithinFreeLimit(currentPosition)) {
                player.setFullscreenEnabled(true);
                isPlaying5 = true;
            } else {
                showTrialEndDialog();
            }
        } else { //暂停、stop、error
            isPlaying5 = false;
        }
    }

    /**
     * Highlights the selected tab's text and underline; positions other than 0 and 1 change
     * nothing.
     */
    public final void updateTabs(int position) {
        if (position == 0) {
            handoutText.setTextColor(ContextCompat.getColor(context, R.color.theme_bar_title));
            handoutLine.setVisibility(View.VISIBLE);
            catalogText.setTextColor(ContextCompat.getColor(context, R.color.g333333));
            catalogLine.setVisibility(View.GONE);
        } else if (position == 1) {
            handoutText.setTextColor(ContextCompat.getColor(context, R.color.g333333));
            handoutLine.setVisibility(View.GONE);
            catalogText.setTextColor(ContextCompat.getColor(context, R.color.theme_bar_title));
            catalogLine.setVisibility(View.VISIBLE);
        }
    }

    public void playVideo(String kpid) {
        requestVideoDetail(kpid, -1, true);
    }

    public void cueVideo(String kpid, int expandIndex) {
        requestVideoDetail(kpid, expandIndex, false);
    }

    /**
     * Stores kpid and expandIndex before sending, so the 821 response, the pager arguments and
     * both timers all refer to the new video.
     */
    public void requestVideoDetail(String kpid, int expandIndex, boolean isPlay) {
        currentVideoId = kpid;
        this.expandIndex = expandIndex;
        Map<String, String> map = new HashMap<>();
        map.put("uid", App.loadAccount(context).getUid());
        map.put("sessionid", App.loadAccount(context).getSessionid());
        map.put("vid", kpid);
        map.put("module", "99999");
        // Sends the player's current definition, which is how onDefinitionSelected switches
        // quality.
        map.put("definition", player.getDefinition());
        map.put("courseid", App.loadSelectedCategory().firstCourse.getId());
        doRequest(App.apiBaseUrl + "/video/getFreeVideoDetail", "【免费试听】获取新版试听视频地址", map, 821, isPlay, true);
    }

    public final void loadCatalog() {
        requestVideoList();
    }

    public void requestVideoList() {
        Map<String, String> map = new HashMap<>();
        map.put("termid", termId);
        // The response is handled in onJsonSuccess under request code 13106.
        requestApiWithIndex(App.apiBaseUrl + "/video/getFreeVideoList", "【免费试听】获取新版试听视频列表_Cloned", map, 13106);
    }

    /**
     * The comparison is strict: with a 60-second limit, 59 passes and 60 fails.
     */
    public final boolean isWithinFreeLimit(long playedSeconds) {
        return playedSeconds < freeLimitSeconds;
    }

    public final void showTrialEndDialog() {
        // Pauses only if the player was set to play, and clears isPlaying5 so that no position or
        // heartbeat is sent while the dialog is shown.
        if (player.getPlayWhenReady()) {
            player.pausePlayback();
            isPlaying5 = false;
        }
        showTwoButtonAlert(
                "温馨提示",
                "免费试听已结束，是否继续观看？",
                "继续观看",
                (which, view) -> openServiceSelection(which, view),
                "取消",
                (which, view) -> releaseLock(which, view)
        );
    }

    private void openSignAgreement(int which, View view) {
        this.context.startActivity(new Intent(this.context, SignAnAgreementActivity.class).putExtra("courseId", courseId).putExtra("from", false));
        finish();
    }

    /**
     * Opens SelectServicesActivity with fromid 4 and the current video id, course and module.
     */
    private void openServiceSelection(int which, View view) {
        startActivity(new Intent(this, SelectServicesActivity.class).putExtra("fromid", 4)
                .putExtra("memberSystemid", currentVideoId).putExtra("courseId", courseId).putExtra("module", moduleId)
        );
    }

    /**
     * Cancel only leaves fullscreen when in landscape; it does not resume playback.
     */
    private void releaseLock(int which, View view) {
        if (player.isLandscapeMode()) {
            player.setFullscreenEnabled(false);
        }
    }

    /**
     * Pager over the activity's shared fragments list; arguments are rebuilt from the activity's
     * current fields each time getItem runs.
     */
    public class VideoPagerAdapter extends FragmentPagerAdapter {
        public FragmentManager fragmentManager;

        public VideoPagerAdapter(FragmentManager fm) {
            super(fm);
            this.fragmentManager = fm;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            Bundle bundle = new Bundle();
            // Page 0 gets the video detail and id. Page 1 gets the trial list, the id and
            // expandIndex; grade 2 fills freeVideo, grade 1 fills videoListBean, and the other one
            // is null.
            if (position == 0) {
                bundle.putString("motionVideoData", new Gson().toJson(motionVideoData));
                bundle.putString("kpid", currentVideoId);
                fragments.get(position).setArguments(bundle);
            } else if (position == 1) {
                bundle.putString("freeVideo", new Gson().toJson(freeVideo));
                bundle.putString("videoList", new Gson().toJson(videoListBean));
                bundle.putString("kpid", currentVideoId);
                bundle.putInt("expandIndex", expandIndex);
                fragments.get(position).setArguments(bundle);
            }
            return fragments.get(position);
        }

        /**
         * Removes every fragment the manager holds and runs that removal at once, then puts in
         * fresh instances. notifyDataSetChanged, together with POSITION_NONE, makes the pager call
         * getItem again so the new fragments receive current arguments.
         */
        public void refreshFragments() {
            List<Fragment> oldFragments = fragmentManager.getFragments();
            FragmentTransaction ft = fragmentManager.beginTransaction();
            for (Fragment fragment : oldFragments) {
                ft.remove(fragment);
            }
            ft.commit();
            fragmentManager.executePendingTransactions();
            fragments.clear();
            fragments.add(new HandOutFragment());
            fragments.add(new FreeCatalogFragment());
            notifyDataSetChanged();
        }

        @Override
        public int getItemPosition(Object object) {
            // Every page counts as changed, so refreshFragments always forces the pages to be
            // re-created.
            return POSITION_NONE;
        }
    }
}
