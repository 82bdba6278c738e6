/*
 * Runs a video room that plays either a live stream or a replay ("vod") and pairs it with a chat
 * page and, for replays, a handout page. parseIntent reads the intent extras and the parameters
 * JSON, configures the player and asks the server for the user's nickname. The nickname reply, or
 * the local fallback, leads to setupChatPager. For replays, setupChatPager starts the watch-time
 * and position timers and requests the last play position. Playback is started by messages on
 * messageHandler: 0x1312 carries the saved position, and loadParamsWhat follows a definition
 * change. The lifecycle methods pause and resume the timers, and onDestroy cancels them and clears
 * queued messages.
 */
package com.prisavan.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import androidx.fragment.app.FragmentPagerAdapter;
import cn.talnono.R;
import androidx.core.content.ContextCompat;
import app.download2.CoursewareCacheHelper;
import app.download2.VideoCourseCacheHelper;
import app.dialog.DownloadDialog;
import app.player.ExoPlayerActivity;
import app.ui.CustomToast;

import com.prisavan.App;
import com.prisavan.bean.HomeSelectCourse;
import com.prisavan.bean.LiveParametersV2;
import com.prisavan.exoplayer.ExoVideoView;
import com.prisavan.exoplayer.OrientationMonitor;
import com.prisavan.fragments.HandOutFragment;
import com.prisavan.zhanshi.fragment.ChatFragment;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;

import org.json.JSONObject;

import app.util.AppUtils;
import app.util.CountdownTimer;
import app.util.LiveRoomLoader;
import app.util.PermissionUtil;
import app.util.PlayPositionReporter;
import app.util.ShareHelper;
import app.util.StudyLogger;
import app.util.WxFunctionUtil;

/**
 * 直播间
 */
public class LiveChatRoomActivity extends ExoPlayerActivity implements View.OnClickListener, ExoVideoView.VideoListener {

    /**
     * Top strip that onScreenOrientationChanged shows in portrait and hides in landscape.
     */
    private View statusBarView;
    private ExoVideoView videoView;
    private View chooseBtnView;
    private TextView chatTextView;
    private TextView handoutsTextView;
    private ViewPager viewPager;
    /**
     * Rebuilt on every setupChatPager call: the chat page is always at index 0, and a handout page
     * is added at index 1 only for replays.
     */
    private List<Fragment> fragments;
    /**
     * Falls back to the livetype from liveParameters when the extra is empty. Module "25" skips
     * creating chatHelper, and "26" selects the course-style share link.
     */
    private String module;//直播模块 用于统计直播时间
    // 直播节点编号
    private String channelNumber;

    // 直播课程列表数据类
    private HomeSelectCourse.CourseListBean course;
    /**
     * Holds at most one running timer task: heartbeatTask for previews, or statusPollTask for
     * replays and for live once the countdown ends. The old timer is cancelled before a new one
     * replaces it.
     */
    private StudyLogger liveTimer;
    /**
     * Created unless the module is "25". It is started in onResume only while the video plays, and
     * cancelled in onPause and onDestroy.
     */
    private CountdownTimer chatHelper;
    /**
     * First parsed from the intent extra, then replaced wholesale by each requestVideoCode
     * response.
     */
    private LiveParametersV2 liveParameters;
    // 直播倒计时
    private long countdownMillis;
    /**
     * Serves both as the request action id in requestVideoCode and as the handler message that
     * starts playback; countdownWhat is the next value, 0x11.
     */
    private final int loadParamsWhat = 0x00010;
    private final int countdownWhat = loadParamsWhat + 1;
    private String beginTime;
    private String nickName, icon;
    private String title, talkRoomId;
    /**
     * hasPlayed turns true on the first PLAYING state; liveFlag is set from message 0x1316.
     */
    private Boolean liveFlag = Boolean.FALSE, hasPlayed = Boolean.FALSE;// 是否直播中
    /**
     * True only while the player reports PLAYING; it gates every report and the chat timer
     * restart.
     */
    private boolean isPlaying3 = false;
    private boolean isLivePreview;
    /**
     * Saved position taken from arg1 of message 0x1312; it stays null until that message arrives.
     */
    private Integer startPosition;
    private PlayPositionReporter watchRecorder;
    /**
     * Current position in milliseconds, sampled on each progressTask tick. Any value above 1 wins
     * over startPosition when playback restarts, so a definition change resumes where the viewer
     * was.
     */
    private long playPosition = 0;
    /**
     * True unless liveParameters' state is "vod"; this one flag chooses between live and replay
     * behaviour throughout.
     */
    private boolean isLive = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_chat_room);

        // Views must exist before parseIntent, because it configures videoView and chooseBtnView.
        initViews();
        parseIntent(getIntent());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (liveTimer != null) {
            liveTimer.cancelTimer();
        }
        if (watchRecorder != null) {
            watchRecorder.cancelTask();
        }
        if (chatHelper != null) {
            chatHelper.cancel();
        }

        // Drops pending countdown ticks and queued progress messages so no handler code runs after
        // the activity is destroyed.
        if (messageHandler != null) {
            messageHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Timers are disabled rather than cancelled so onResume can re-enable them.
        if (liveTimer != null && liveTimer.getEnabled())
            liveTimer.setEnabled(false);
        if (watchRecorder != null && watchRecorder.getEnabled())
            watchRecorder.setEnabled(false);
        if (chatHelper != null) {
            chatHelper.cancel();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The chat timer restarts only if the video was still playing.
        if (chatHelper != null && isPlaying3)
            chatHelper.start();
        if (liveTimer != null && !liveTimer.getEnabled())
            liveTimer.setEnabled(true);
        if (watchRecorder != null && !watchRecorder.getEnabled())
            watchRecorder.setEnabled(true);
    }

    @Override
    public ExoVideoView getVideoView() {
        return videoView;
    }

    @Override
    public void initStatusBar() {
        PermissionUtil.setStatusBarLightMode(this, false);
        PermissionUtil.hideSystemUi(this);
    }

    @Override
    public void onScreenOrientationChanged(OrientationMonitor.ScreenOrientation orientation) {
        // Landscape hides both the status bar and the system UI; portrait restores only the status
        // bar.
        if (orientation == OrientationMonitor.ScreenOrientation.LANDSCAPE) {
            PermissionUtil.setStatusBarVisible(this, false);
            PermissionUtil.hideSystemUi(this);
            statusBarView.setVisibility(View.GONE);
        } else {
            PermissionUtil.setStatusBarVisible(this, true);
            statusBarView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 7 << 8 (1792) is the request code used by openNicknameEditor. Whatever the result code,
        // the nickname is reread from the stored account and the pager is built.
        switch (requestCode) {//设置昵称返回
            case 7 << 8:
                loadNickname();
                break;

            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        if (videoView.getIsLock()) {
            return;
        }
        // In landscape, back first leaves fullscreen; a second press closes the room.
        if (null != videoView && videoView.isLandscapeMode()) {
            videoView.setFullscreenEnabled(false);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        // Taps switch the page and recolor the tabs; swipes recolor through the listener set in
        // initViews.
        if (i == R.id.chat_text) {
            viewPager.setCurrentItem(0);
            updateTabColors(true);
        } else if (i == R.id.handouts_text) {
            viewPager.setCurrentItem(1);
            updateTabColors(false);
        }
    }

    @Override
    public void handleOtherMessage(Message msg) {
        switch (msg.what) {
            case loadParamsWhat:
                // Parameters from requestVideoCode have arrived. Playback restarts at playPosition
                // if it is above 1, otherwise at startPosition, otherwise at 0.
                dismissDialogs();
                videoView.playUrlFromPosition(liveParameters.getVideocode(), liveParameters.getTitle(),
                        playPosition > 1 ? playPosition : (startPosition != null ? startPosition : 0));
                videoView.setChannelNumber(channelNumber); // 设置当前播放地址的参数
                break;
            case countdownWhat:
                checkCountdown();
                break;
            // Reply to requestLastPlayPosition, with the position in arg1. Unless a newer
            // playPosition exists, it starts playback from that point.
            case 0x1312://获取最后一次播放点
                startPosition = msg.arg1;
                dismissDialogs();
                videoView.playUrlFromPosition(liveParameters.getVideocode(), liveParameters.getTitle(),
                        playPosition > 1 ? playPosition : startPosition);
                videoView.setChannelNumber(channelNumber); // 设置当前播放地址的参数
                break;
            case 0x1316://获取直播时播放状态： 直播中
                liveFlag = (Boolean) msg.obj;
                break;
            // Posted by progressTask on each tick. The position is reported in whole seconds, so
            // 125400 ms is sent as "125", and only while playing with channel and module known.
            case 0X02://刷新当前播放播放时间
                setResult(Activity.RESULT_OK);
                playPosition = videoView.getCurrentPosition();
                if (TextUtils.isEmpty(channelNumber) || TextUtils.isEmpty(module)) {
                    return;
                }
                if (playPosition > 0 && isPlaying3) {
                    watchRecorder.reportVideoPosition(channelNumber, String.valueOf(playPosition / 1000), module, title, course.getId());
                }
                break;
            default:
                super.handleOtherMessage(msg);
                break;
        }
    }

    @Override
    public void sendErrorMessage(int msgWhat, int errorCode, String hint) {
        // Any error closes dialogs. A failed nickname request falls back to the stored nickname,
        // so the chat still opens.
        dismissDialogs();
        switch (msgWhat) {
            case 0x1319:
                loadNickname();
                break;
            default:
                super.sendErrorMessage(msgWhat, errorCode, hint);
                break;
        }
    }

    @Override
    public void onRequestFailed(int requestCode) {
        super.onRequestFailed(requestCode);
        dismissDialogs();
    }

    @Override
    public void onPlaybackStateChanged(ExoVideoView.PlaybackState playbackState) {
        // Any state other than PLAYING clears the flag, which stops the timer tasks from reporting
        // during pause or buffering.
        this.isPlaying3 = playbackState == ExoVideoView.PlaybackState.PLAYING;
        // 初次播放
        if (isPlaying3 && !hasPlayed) {
            hasPlayed = true;
        }
    }

    @Override
    public void onDefinitionSelected(int definition) {
        // Fetches the parameters again with the new definition. The response goes through
        // onJsonSuccess to loadParamsWhat, which resumes at playPosition.
        requestVideoCode();
        CustomToast.makeToast(context, "正在为您切换" + videoView.getDefinitionLabel(true),
                Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDownloadClicked(boolean isClick) {
        // Single-item lists, because the cache helper takes lists. The download URL is also passed
        // as the third list.
        final ArrayList<String> videoUrls = new ArrayList<>();
        videoUrls.add(videoView.getDownloadUrl());
        final ArrayList<String> videoTitles = new ArrayList<>();
        videoTitles.add(videoView.getTitle());
        // Any exception while building or showing the dialog is printed, and no dialog appears.
        try {
            new DownloadDialog(this, new DownloadDialog.DownloadCallback() {
                @Override
                public void onVideoDownload() {
                    VideoCourseCacheHelper.cacheVideoListOrDialog(LiveChatRoomActivity.this, true,
                            videoUrls, videoTitles, videoUrls,
                            course.getTitle(), module, "直播正式课", true, false);
                }

                @Override
                public void onCoursewareDownload() {
                    if (liveParameters != null) {
                        CoursewareCacheHelper.cacheCoursewareNow((BaseApiActivity) context, liveParameters.getKejian(), videoView.getTitle(), liveParameters.getKejianId(),
                                videoView.getTitle(), true);
                    }
                }
            }).show(VideoCourseCacheHelper.checkCacheable(context, videoView.getDownloadUrl(), false), CoursewareCacheHelper.checkCacheable(context, liveParameters.getKejianId(), false),
                    videoView.getTitle(), liveParameters.getKejian());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 定时刷新当前播放位置
     */
    private TimerTask progressTask = new TimerTask() {
        @Override
        public void run() {
            // Runs on the timer thread, so it posts to the handler instead of reading the player
            // directly.
            messageHandler.obtainMessage(0X02).sendToTarget();
        }
    };

    /**
     * 按节点编号获取视频参数
     */
    private void requestVideoCode() {
        // Uid and session come from the stored account, and the definition comes from the player's
        // current choice.
        Map<String, String> map = new HashMap<>(6);
        map.put("uid", App.loadAccount(context).getUid());
        map.put("sessionid", App.loadAccount(context).getSessionid());
        map.put("channelnumber", channelNumber);
        map.put("definition", videoView.getDefinition());
        // The action id loadParamsWhat routes the response to the matching case in onJsonSuccess.
        doRequest(App.apiBaseUrl + "/live/getvideocodebychannelnumber_v2", "【班级】读取直播节点相关参数_v2",
                map, loadParamsWhat, false, true);
    }

    /**
     * 上报观看时长
     */
    private TimerTask statusPollTask = new TimerTask() {
        @Override
        public void run() {
            // Runs on the timer thread. It does nothing until channel and module are known, and it
            // counts only while playing. The live or replay endpoint is picked by isLive.
            if (TextUtils.isEmpty(channelNumber) || TextUtils.isEmpty(module)) {
                return;
            }
            if (isPlaying3) {
                if (isLive) {
                    // 直播上报观看时长
                    liveTimer.reportWatchLive(channelNumber, module);
                } else {
                    // 回放上报观看时长
                    liveTimer.reportWatchVod(channelNumber, module);
                }

            }
        }
    };

    private void requestNickname() {
        Map<String, String> map = new HashMap<>(6);
        map.put("uid", App.loadAccount(context).getUid());
        // Action 0x1319 routes success to onJsonSuccess and failure to sendErrorMessage, and both
        // end in setupChatPager.
        doRequest(App.apiBaseUrl + "/live/getnickname_v2", "【直播】聊天室_获取昵称和头像", map,
                0x1319, false, false);
    }

    /**
     * 上报直播预览时长
     */
    private TimerTask heartbeatTask = new TimerTask() {
        @Override
        public void run() {
            // Same guards as statusPollTask, but always sends the preview report.
            if (TextUtils.isEmpty(channelNumber) || TextUtils.isEmpty(module)) {
                return;
            }
            if (isPlaying3) {
                // 直播上报预览时长
                liveTimer.reportLivePreview(channelNumber, module);
            }
        }
    };

    private void parseIntent(Intent data) {
        // With no intent, only a toast is shown and every field stays unset.
        if (null == data) {
            showToast(R.string.unknown_error);
            return;
        }
        String courseId = data.getStringExtra("courseId");
        String courseName = data.getStringExtra("courseName");
        channelNumber = data.getStringExtra("channelnumber");
        module = data.getStringExtra("module");
        isLivePreview = data.getBooleanExtra("isLivePreview", false);
        liveParameters = new Gson().fromJson(data.getStringExtra("liveParameters"), LiveParametersV2.class);
        // Without a courseId, the first course of the selected category is used. Otherwise a
        // minimal course bean is built, with a default title when no name is given.
        if (TextUtils.isEmpty(courseId)) {
            course = App.loadSelectedCategory().firstCourse;
        } else {
            course = new HomeSelectCourse.CourseListBean();
            course.setId(courseId);
            if (TextUtils.isEmpty(courseName)) {
                course.setTitle("直播聊天室");
            } else {
                course.setTitle(courseName);
            }
        }

        // A preview starts its heartbeat at once, before the nickname reply arrives.
        if (isLivePreview) {
            liveTimer = new StudyLogger(this);
            liveTimer.setCourse(course);
            liveTimer.startTimer(heartbeatTask);
        }

        if (!"25".equals(module)) {
            chatHelper = new CountdownTimer(this, module, course);
            chatHelper.setCourse(course);
        }
        if (liveParameters != null) {
            // Any state other than "vod" counts as live. An empty title falls back to the first
            // course's title.
            isLive = !"vod".equals(liveParameters.getState());
            title = liveParameters.getTitle();
            if (TextUtils.isEmpty(title)) {
                title = App.loadSelectedCategory().firstCourse.getTitle();
            }
            if (TextUtils.isEmpty(module)) {
                module = liveParameters.getLivetype();
            }
            talkRoomId = liveParameters.getTalkroomid();
            // The choose button is shown only for replays.
            chooseBtnView.setVisibility(isLive ? View.GONE : View.VISIBLE);
            videoView.setCoverUrl(liveParameters.getCover())
                    .setLiveDefinition(isLive)
                    .setShareVisible(true).showDefinitionOptions();
            // Download is offered only for a plain replay, never for live or preview.
            if (!isLive && !isLivePreview) {
                videoView.setDownloadEnabled(true);
            } else {
                videoView.setDownloadEnabled(false);
            }
            // The loading indicator stays until a later request handler dismisses dialogs.
            showLoading(true);
            requestNickname();
        } else {
            showToast(R.string.unknown_error);
        }
    }

    @Override
    public void onJsonSuccess(JSONObject response, int actionId) {
        switch (actionId) {
            case loadParamsWhat:
                // A null parse shows an error toast and starts no playback.
                liveParameters = new Gson().fromJson(response.toString(), LiveParametersV2.class);
                if (liveParameters != null) {
                    messageHandler.obtainMessage(loadParamsWhat).sendToTarget();    //播放视频
                } else {
                    showToast(R.string.unknown_error);
                }
                break;
            case 0x1319:
                nickName = response.optString("nickName");
                icon = response.optString("icon");
                // A non-empty icon is stored on the account object.
                if (!TextUtils.isEmpty(icon)) {
                    App.loadAccount(context).setIcon("" + icon);
                }
                // An empty nickname prompts the user. Setting it goes through onActivityResult,
                // and cancelling goes through onNicknameRetry; both end in setupChatPager.
                if (TextUtils.isEmpty(nickName)) {
                    showTwoButtonAlert("温馨提示", "请先设置您的昵称~", "立即设置", this::openNicknameEditor, "取消", this::onNicknameRetry);
                } else {
                    setupChatPager();
                }
                break;
            default:
                super.onJsonSuccess(response, actionId);
                break;
        }
    }

    private void setupChatPager() {
        // Runs first: a live room shows an exit-only dialog, while a replay starts its timers and
        // the position request.
        prepareLivePlayback();
        fragments = new ArrayList<>();
        ChatFragment chatFragment = new ChatFragment();
        Bundle bz = new Bundle();
        // Arguments for the chat page, including room id and live start and end times from
        // liveParameters.
        bz.putBoolean("isLive", isLive);
        bz.putBoolean("isLivePreview", isLivePreview);
        bz.putString("livesource", liveParameters.getLivesource());
        bz.putString("icon", icon);
        bz.putString("liveNickName", nickName);
        bz.putString("roomid", liveParameters.getTalkroomid());
        bz.putString("title", title);
        bz.putString("channelnumber", channelNumber);
        bz.putString("begintime", liveParameters.getLiveStartTime());
        bz.putString("endtime", liveParameters.getLiveEndTime());
        chatFragment.setArguments(bz);
        fragments.add(chatFragment);
        // Replays also get the handout page, keyed by channelNumber and carrying the courseware
        // URL.
        if (!isLive) {
            HandOutFragment handOuFragment = new HandOutFragment();
            bz = new Bundle();
            bz.putString("kpid", channelNumber);
            bz.putString("title", title);
            bz.putString("kejianurl", liveParameters.getKejian());
            bz.putInt("tag", 10);
            handOuFragment.setArguments(bz);
            fragments.add(handOuFragment);
        }
        // A new adapter is set on each call, so a repeated nickname path replaces the pages.
        viewPager.setAdapter(new ChatPagerAdapter(getSupportFragmentManager()));
    }

    private void prepareLivePlayback() {
        if (isLive) {
            // Live playback only shows a notice whose confirm button finishes the activity.
            showConfirmDialog("直播正在完善中，请耐心等待！", this::onExitConfirm);
        } else {
            // Cancels the preview heartbeat first, so only statusPollTask keeps reporting.
            if (liveTimer != null) {
                liveTimer.cancelTimer();
            }
            liveTimer = new StudyLogger(this);
            liveTimer.setCourse(course);
            liveTimer.startTimer(statusPollTask);

            // 回放开始轮询视频时间
            watchRecorder = new PlayPositionReporter(this);
            // Ticks progressTask, which posts message 0X02.
            watchRecorder.startTimer(progressTask);
            // 获取最后一次播放位置
            LiveRoomLoader.requestLastPlayPosition(context, messageHandler, course.getId(), module, channelNumber);
        }
    }

    private void onExitConfirm(int which, View view) {
        this.finish();
    }

    private void initViews() {
        statusBarView = findViewById(R.id.status_bar);
        videoView = findViewById(R.id.exo_video_player);
        videoView.setVideoListener(this);
        // Sharing is hidden when WxFunctionUtil reports function 0 as blocked.
        if (WxFunctionUtil.isFunctionBlocked(0)) {
            videoView.setShareVisible(false);
        } else {
            videoView.setShareVisible(true);
        }

        chooseBtnView = findViewById(R.id.id_choose_btn);
        chatTextView = findViewById(R.id.chat_text);
        chatTextView.setOnClickListener(this);

        handoutsTextView = findViewById(R.id.handouts_text);
        handoutsTextView.setOnClickListener(this);

        viewPager = findViewById(R.id.container_vp);
        // Keeps the tab colors in step when the user swipes between pages.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int newPosition) {
                updateTabColors(newPosition == 0);
            }
        });
    }

    private void checkCountdown() {
        // Milliseconds from now until beginTime. Above one second, the countdown is shown and
        // rechecked one second later, so 65000 ms shows a 65-second countdown and then recomputes.
        countdownMillis = AppUtils.durationMillis(AppUtils.nowDateTime(), beginTime);
        if (countdownMillis > 1000) {   //未开始直播
            dismissDialogs();
            showCountdown();
        } else {
            // Within one second of the start, or past it, the player switches to live mode and a
            // fresh watch-time poll replaces any running timer.
            videoView.setLiveMode(true);
            if (liveTimer != null) {
                liveTimer.cancelTimer();
            }
            liveTimer = new StudyLogger(this);
            liveTimer.setCourse(course);
            liveTimer.startTimer(statusPollTask);
        }
    }

    /**
     * 开始直播倒计时
     */
    private void showCountdown() {
        // Queues countdownWhat, which calls checkCountdown again; onDestroy removes any pending
        // tick.
        videoView.setLiveCountDownTxt(AppUtils.splitDuration(countdownMillis / 1000));
        messageHandler.sendEmptyMessageDelayed(countdownWhat, 1000);
    }

    /**
     * 更新选项卡颜色
     */
    private void updateTabColors(boolean isChatSelected) {
        // The selected tab gets the theme color and the other turns grey.
        chatTextView.setTextColor(ContextCompat.getColor(this, isChatSelected ? R.color.theme_bar_title : R.color.gb3b3b3));
        handoutsTextView.setTextColor(ContextCompat.getColor(this, isChatSelected ? R.color.gb3b3b3 : R.color.theme_bar_title));
    }


    private class ChatPagerAdapter extends FragmentPagerAdapter {
        ChatPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            return fragments.get(i);
        }

        @Override
        public int getCount() {
            // Reports zero pages until setupChatPager has built the list.
            return (fragments != null) ? fragments.size() : 0;
        }
    }

    @Override
    public void onShareClicked() {

        String url;
        // Module "26" shares a course-details link with URL-encoded course, title and category
        // names. Other modules share a chatroom link. In both, live and replay use different title
        // prefixes and texts.
        if ("26".equals(module)) {
            url = "http://www.live-share.example/live/h5liveDetailsView?cid="
                    + course.getId() + "&channelnumber=" + channelNumber + "&roomid=" + talkRoomId + "&coursename="
                    + Uri.encode(course.getTitle()) + "&livetitle=" + Uri.encode(title) + "&source=YTK&categoryname="
                    + Uri.encode(App.loadSelectedCategory().buyedCategory.getTitle());
            String linkTitle;
            String linkContent;
            if (isLive) {// 直播
                linkTitle = "正在直播|" + App.loadSelectedCategory().buyedCategory.getTitle() + "《"
                        + course.getTitle() + "》";
                linkContent = title;
            } else {     // 回放
                linkTitle = "直播回放|" + App.loadSelectedCategory().buyedCategory.getTitle() + "《"
                        + course.getTitle() + "》";
                linkContent = "针对零基础学员的直播课程，互动式教学，真人在线直播。";
            }
            ShareHelper.showShareDialog(context, url,
                    linkTitle, linkContent, R.mipmap.applog);
        } else {
            url = "http://www.live-share.example/weixin/chatroom?roomid=" + talkRoomId + "&channelnumber="
                    + channelNumber + "&url=&source=YTK&title=" + Uri.encode(title);
            String linkTitle;
            String linkContent;
            if (isLive) {// 直播
                linkTitle = "正在直播-" + title;
                linkContent = title;
            } else {     // 回放
                linkTitle = "直播回放-" + title;
                linkContent = "针对零基础学员的直播课程，互动式教学，真人在线直播。";
            }
            ShareHelper.showShareDialog(context, url, linkTitle, linkContent, R.mipmap.applog);
        }
    }

    private void openNicknameEditor(int which, View view) {
        Intent intent = new Intent(context, ModifyNicknameActivity.class);
        intent.putExtra("title", "编辑昵称");
        // The result returns to onActivityResult under the same request code.
        startActivityForResult(intent, 7 << 8);
    }

    private void onNicknameRetry(int which, View view) {
        // Cancel still opens the chat, using the stored nickname.
        loadNickname();
    }

    private void loadNickname() {
        // Reads the nickname from the stored account, which may still be empty, then builds the
        // pages.
        nickName = App.loadAccount(context).getNickname();
        setupChatPager();
    }

}
