/*
 * Runs the player screen for an intensive-lecture course. It loads the lecture detail, then one
 * child-video list per top-level section, picks the video to start, requests its play code and
 * passes the returned vid and token to the video player. Control moves through messageHandler: the
 * detail response schedules message 265, which waits for every section list, chooses a saved or
 * first video and builds the catalog/handout pager; the play-code response (request code 775)
 * sends message 1, which sets up the player source. While a video plays, two TimerTasks report
 * study progress and play position, and for unbought lectures a one-second Runnable counts down
 * the free watching time through message 21. The last group, child and list indices, course id and
 * module are written to preferences in onDestroy and read back in initData so playback can resume.
 */
package com.prisavan.baijiayun.activity;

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
import androidx.viewpager.widget.ViewPager;

import app.download2.CoursewareCacheHelper;
import app.dialog.DownloadDialog;
import app.download.DownloadHelper;
import app.settings.SettingsManager;
import app.ui.CustomToast;
import app.util.AppLog;
import app.util.AppUtils;
import app.util.CipherUtil;
import app.util.DialDialog;
import app.util.NetworkUtils2;
import app.util.PermissionUtil;
import app.util.PlayPositionReporter;
import app.util.PrefsStore;
import app.util.StudyLogger;
import app.util.TimeLimitDialog;
import app.util.TryLoginDialog;
import app.util.VolleyHttpUtil;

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
import com.prisavan.activities.SelectServicesActivity;
import com.prisavan.activities.SignAnAgreementActivity;
import com.prisavan.activities.VideoEvaluationActivity;
import com.prisavan.baijiayun.fragment.BJYIntensiveCatalogFragment;
import com.prisavan.baijiayun.view.BJYVideoMediaController;
import com.prisavan.bean.IntensiveLecture;
import com.prisavan.bean.MotionVideoData;
import com.prisavan.fragments.HandOutFragment;
import com.prisavan.loginandregister.ChooseLoginModeActivity;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 精讲课堂视频播放界面
 */

public class BJYPlayIntensiveLectureVideoActivityNew extends BaseApiActivity implements View.OnClickListener, BJYVideoMediaController.OnDownloadListener,
        BJYVideoMediaController.OnScaleChangeListener, BJYVideoMediaController.ShareInfoProvider, BJYVideoMediaController.OnNetworkChangeListener,
        BJYVideoMediaController.OnLockChangeListener {
    public RelativeLayout catalogLayout, handoutLayout, freeTipLayout;
    public TextView handoutText, catalogText, freeTimeText, freeTitleText, consultText, buyText;
    public LinearLayout purchaseLayout;
    public ViewPager viewPager;
    /**
     * courseId comes from the intent or the selected course and is then overwritten by the lecture
     * detail. grade chooses the catalog depth: message 1 reads the list level only for "3", and
     * message 265 reads it for any non-empty value other than "2".
     */
    public String productId, moduleName, courseId, currentVideoId, grade, currentVideoListId;
    public List<Fragment> fragments;
    public boolean isPushPage;
    public LecturePagerAdapter pagerAdapter;
    /**
     * Static, so its value outlives this activity instance. It is set to "" whenever play
     * permission is refused, and the handout page receives it through the pager arguments.
     */
    public static String courseWareUrl;
    public BJYIntensiveCatalogFragment catalogFragment;
    public HandOutFragment handOutFragment;
    /**
     * Parsed lecture detail, held statically. The message handlers, the free-time countdown,
     * checkPlayPermission and the pager all read it, so they assume it is non-null once the detail
     * response has arrived.
     */
    public static IntensiveLecture lecture;
    /**
     * True when a saved or explicitly selected catalog position drives playback. False when
     * message 265 falls back to the first video.
     */
    public static boolean isCatalogVideo = false;
    public boolean isInitialized;
    public View catalogLine, handoutLine;
    public CheckBox collectCheckBox;
    /**
     * Cleared on the first STATE_PREPARED, so only the first prepared video can be held paused on
     * its cover.
     */
    public boolean isAutoPlay = true;//标记是否需要自动播放并显示封面图
    /**
     * Reset to 0 whenever message 265 ignores the saved position. The pager sends it as
     * expandIndex only while groupPosition is -1.
     */
    public int lastExpandIndex;//默认显示展开目录

    public com.baijiayun.videoplayer.widget.BJYPlayerView playerView;
    public View videoLayout, statusBarView, bottomLayout;
    public BJYVideoMediaController mediaController;
    public com.baijiayun.videoplayer.IBJYVideoPlayer videoPlayer;
    public MotionVideoData videoData = null;
    /**
     * vid and token come from the "parameters" object of the play-code response and are the values
     * the player needs. selectedVideoId is set only through the two select methods and is what the
     * evaluation screen receives.
     */
    public String vid, token, selectedVideoId;
    public StudyLogger progressManager;//学习进度汇报的管理类
    public PlayPositionReporter watchRecordManager;//记录的管理类

    /**
     * True only between STATE_STARTED and the next idle, paused, stopped, error or completed
     * status. progressTask reports only while it is set.
     */
    public boolean isPlaying10 = false;//标记是否开始播放
    public String shareTitle, shareDescription, courseTitle, videoTitle;

    public PrefsStore preferenceStore;
    /**
     * Last value read from the player by message 2, in the player's own position unit.
     */
    public long playPosition = 0;
    /**
     * All three indices start at -1, and initData loads them from preferences; -1 means no saved
     * position at that level.
     */
    public int lastPosition = -1;   //用来记录视频播放后 子列表下视频位置索引
    public int groupPosition = -1;  //用来记录视频播放后 当前集合展开位置
    public int childPosition = -1;  //用来记录视频播放后 当前集合下子列表位置索引
    public String savedCourseId;//记录上一次播放的课程id
    public String savedModuleName;//记录上一次的模块名称
    /**
     * Id of the video whose play code was last requested. It is set in playVideo only after the
     * permission check passes, and it differs from vid, which the server returns for the player.
     */
    public String videoId;//视频ID
    public boolean shouldShowEvaluate = false, hasEvaluated = false;//是否需要评价，是否已评价
    public static boolean evaluatePending = true;//是否有视频等等评价

    /**
     * 播放中 循环任务 上报观看记录
     */
    public TimerTask progressTask = new TimerTask() {
        @Override
        public void run() {
            if (videoPlayer != null && !TextUtils.isEmpty(videoId) && isPlaying10) {
                progressManager.reportWatchVod(videoId, moduleName);
            }
        }
    };

    /**
     * 播放中 循环任务 记录播放位置
     */
    public TimerTask playTimerTask = new TimerTask() {
        @Override
        public void run() {
            messageHandler.sendEmptyMessage(2);
        }
    };

    public boolean isFreeWatching, isFreeTimerPaused;
    /**
     * 免费观看 视频时长 定时任务
     */
    public Runnable timeTickRunnable = new Runnable() {
        @Override
        public void run() {
            lecture.setRestWatchTimeLength(lecture.getRestWatchTimeLength() - 1);
            messageHandler.sendEmptyMessage(21);
            // Reposting keeps the countdown running until removeCallbacks takes it off the queue.
            // Message 21 is queued before the repost, so the expiry check sees the value just
            // written.
            messageHandler.postDelayed(this, 1000);
        }
    };

    @Override
    public void initStatusBar() {
        PermissionUtil.setStatusBarLightMode(this, false);
        PermissionUtil.setTransparentStatusBar(this);
    }

    @Override
    public void onBackPressed() {
        if (videoPlayer != null && (mediaController.isFullscreenMode())) {
            mediaController.setFullscreen(false);
        } else if ((!hasEvaluated) && shouldShowEvaluate) {
            showEvaluateDialog();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * 收藏成功
     */
    private void handleCollectResult(String data) {
        try {
            JSONObject resultObject = new JSONObject(data);
            if (resultObject.optInt("errcode") == 0) {
                CustomToast.makeToast(context, "收藏成功", Toast.LENGTH_SHORT).show();
                SettingsManager.getInstance().saveCollection(context, productId, moduleName);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 取消收藏成功
     */
    private void handleCancelCollectResult(String data) {
        try {
            JSONObject resultObject = new JSONObject(data);
            if (resultObject.optInt("errcode") == 0) {
                CustomToast.makeToast(context, "取消成功", Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 录播视频详情数据成功
     */
    private void handleLectureDetail(String data) {
        try {
            JSONObject resultObject = new JSONObject(data);
            if (resultObject.optInt("errcode") == 0) {
                lecture = new Gson().fromJson(resultObject.toString(), IntensiveLecture.class);
                if (lecture != null) {
                    if (lecture.getGrade() != null && !lecture.getGrade().isEmpty()) {
                        grade = lecture.getGrade();
                    }
                    moduleName = lecture.getModule();
                    courseId = lecture.getCourseId();
                    // Set before any request goes out, so an answer that arrives early counts down
                    // from the full total. Example: with 3 sections it runs 3, 2, 1, 0 as each
                    // success or error arrives, and only at 0 does the poll proceed.
                    pendingChildLoads = lecture.getFst().size();
                    for (int i = 0; i < lecture.getFst().size(); i++) {
                        String fstid = lecture.getFst().get(i).getId();
                        loadChildVideos(i, fstid);//根据条件获取相应的模块的数据  保存到bean
                    }
                    // A bought lecture needs neither the purchase bar nor the free-time tip, and
                    // downloading is offered.
                    if (lecture.getIsBuy() == 1) {//已购买
                        // All three paths delay message 265 by 1500 ms, and again while child-list
                        // responses are outstanding, before choosing and requesting the first
                        // video. The child-list requests started above run in
                        // the meantime. Message 265 walks lecture.getFst().get(..).getSnd(), which
                        // those responses fill in.
                        messageHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (pendingChildLoads > 0) {
                                    messageHandler.postDelayed(this, 1500);
                                    return;
                                }
                                showLoading(true);
                                messageHandler.sendEmptyMessage(265);
                            }
                        }, 1500);
                        purchaseLayout.setVisibility(View.GONE);
                        freeTipLayout.setVisibility(View.GONE);
                        mediaController.setDownbtnvisibility(View.VISIBLE);
                    } else {//未购买
                        mediaController.setDownbtnvisibility(View.GONE);
                        if ("1".equals(lecture.getIsCollect())) {
                            collectCheckBox.setChecked(true);
                        } else {
                            collectCheckBox.setChecked(false);
                        }
                        // When the free card is shown, the wait for the first video starts only
                        // after the dialog is dismissed, so no video is chosen while the card is
                        // on screen.
                        if (lecture.getIsShowFreeCard() == 1) {
                            TimeLimitDialog timeLimitDialog = new TimeLimitDialog(BJYPlayIntensiveLectureVideoActivityNew.this, AppUtils.toMinutes(lecture.getFreeWatchLength()));
                            timeLimitDialog.show();
                            timeLimitDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialogInterface) {
                                    messageHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (pendingChildLoads > 0) {
                                                messageHandler.postDelayed(this, 1500);
                                                return;
                                            }
                                            showLoading(true);
                                            messageHandler.sendEmptyMessage(265);
                                        }
                                    }, 1500);
                                    // Zero remaining time shows the expired text and leaves the
                                    // countdown unarmed. Otherwise both flags are set, so the next
                                    // STATE_STARTED starts ticking.
                                    if (lecture.getRestWatchTimeLength() == 0) {
                                        freeTimeText.setText("");
                                        freeTitleText.setText("体验卡已过期");
                                    } else {
                                        isFreeWatching = true;
                                        isFreeTimerPaused = true;
                                    }
                                    // The tip is shown only when a free length exists and fewer
                                    // than 300 seconds remain. Example: 120 seconds left shows it,
                                    // and 600 seconds hides it.
                                    if (lecture.getFreeWatchLength() > 0) {
                                        if (lecture.getRestWatchTimeLength() < 300) {
                                            freeTipLayout.setVisibility(View.VISIBLE);
                                        } else {
                                            freeTipLayout.setVisibility(View.GONE);
                                        }
                                    } else {
                                        freeTipLayout.setVisibility(View.GONE);
                                    }
                                }
                            });
                        } else {
                            // Without a free card, the same wait and free-time setup run at once,
                            // with no dialog.
                            messageHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (pendingChildLoads > 0) {
                                        messageHandler.postDelayed(this, 1500);
                                        return;
                                    }
                                    showLoading(true);
                                    messageHandler.sendEmptyMessage(265);
                                }
                            }, 1500);
                            if (lecture.getRestWatchTimeLength() == 0) {
                                freeTimeText.setText("");
                                freeTitleText.setText("体验卡已过期");
                            } else {
                                isFreeWatching = true;
                                isFreeTimerPaused = true;
                            }
                            if (lecture.getFreeWatchLength() > 0) {
                                if (lecture.getRestWatchTimeLength() < 300) {
                                    freeTipLayout.setVisibility(View.VISIBLE);
                                } else {
                                    freeTipLayout.setVisibility(View.GONE);
                                }
                            } else {
                                freeTipLayout.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 子列表视频的数据
     */
    public List<IntensiveLecture.FstBean.SndBean> sectionBeans;

    /**
     * Number of child-list requests still waiting for an answer. The 1500 ms polls in
     * handleLectureDetail wait until it reaches zero.
     */
    private int pendingChildLoads;

    /**
     * Builds SndBean entries from the "snd" array and appends them to section i of the lecture.
     * They are added only when the response's id equals the section id that was requested, which
     * ties each answer to its own section even if answers arrive out of order. A failure while
     * appending leaves that section as it was.
     */
    private void handleChildVideos(String fstid, int i, String data) {
        // Decremented before parsing, so a malformed answer still releases the wait for message
        // 265.
        pendingChildLoads--;
        try {
            sectionBeans = new ArrayList<>();
            sectionBeans.clear();
            JSONObject resultObject = new JSONObject(data);
            if (resultObject.optInt("errcode") == 0) {
                JSONArray sndArray = resultObject.getJSONArray("snd");
                for (int j = 0; j < sndArray.length(); j++) {
                    JSONObject obi = (JSONObject) sndArray.get(j);
                    IntensiveLecture.FstBean.SndBean sndBean = new Gson().fromJson(obi.toString(), IntensiveLecture.FstBean.SndBean.class);
                    sectionBeans.add(sndBean);
                }
                String fst = resultObject.optString("id");
                if (fstid.equals(fst)) {
                    try {
                        lecture.getFst().get(i).getSnd().addAll(sectionBeans);
                    } catch (Exception e) {

                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void handleOtherMessage(Message msg) {
        switch (msg.what) {
            // Sent from onJsonSuccess once a play code is parsed. If a catalog position is known,
            // the courseware URL, list id and evaluation flag come from that item at the depth
            // grade selects. Titles are then refreshed, the player source is set and the handout
            // page is updated.
            case 1:
                if (groupPosition != -1) {
                    // Three-level catalog: section, child and list item, addressed by
                    // groupPosition, childPosition and lastPosition.
                    if (!TextUtils.isEmpty(grade) && grade.equals("3")) {
                        IntensiveLecture.FstBean.SndBean.ListBean listBean = lecture.getFst().get(groupPosition).getSnd().get(childPosition).getList().get(lastPosition);
                        courseWareUrl = listBean.getKejianUrl();
                        isCatalogVideo = true;
                        currentVideoListId = listBean.getId();
                        if ("1".equals(listBean.getIsEvaluation())) {
                            evaluatePending = true;
                        }
                    } else {
                        IntensiveLecture.FstBean.SndBean sndBean = lecture.getFst().get(groupPosition).getSnd().get(childPosition);
                        courseWareUrl = sndBean.getKejianUrl();
                        isCatalogVideo = true;
                        if ("1".equals(sndBean.getIsEvaluation())) {
                            evaluatePending = true;
                        }
                    }
                }
                // courseTitle is "" when no course is selected, so getFullVideoTitle falls back to
                // the video title alone.
                courseTitle = (App.loadSelectedCategory().selectedCourse != null ? App.loadSelectedCategory().selectedCourse.getTitle() : "");
                videoTitle = videoData.getTitle();

                // The source is set only when the response carried both vid and token.
                if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(vid)) {
                    setupVideoSource(vid, token);
                }
                if (handOutFragment != null) {
                    handOutFragment.updateContent(courseWareUrl, videoTitle, vid);
                }
                break;
            // Sent by playTimerTask and by the expiry path of message 21. It stops early when no
            // player exists, no video id is set or the position is not positive, so a zero
            // position is never reported.
            case 2:
                if (videoPlayer == null) {
                    break;
                }
                playPosition = videoPlayer.getCurrentPosition();

                if (TextUtils.isEmpty(videoId) || playPosition <= 0) {
                    break;
                }

                // 记录播放位置
                watchRecordManager.reportVideoPosition(videoId, String.valueOf(playPosition), moduleName, courseTitle, courseId);
                break;
            // Sent once per tick by timeTickRunnable.
            case 21:
                // At zero: show the tip, push one last position and progress report, stop and
                // release the player, stop ticking, and call checkPlayPermission. Because the
                // lecture is unbought and the remaining time is now 0, that call shows the buy
                // dialog.
                if (lecture.getRestWatchTimeLength() == 0) {
                    freeTipLayout.setVisibility(View.VISIBLE);
                    messageHandler.sendEmptyMessage(2);
                    if (videoPlayer != null && !TextUtils.isEmpty(videoId)) {
                        progressManager.reportWatchVod(videoId, moduleName);
                    }
                    isFreeWatching = false;
                    freeTimeText.setText("");
                    freeTitleText.setText("体验卡已过期");
                    videoPlayer.stop();
                    videoPlayer.release();
                    mediaController.showPausedState();
                    messageHandler.removeCallbacks(timeTickRunnable);
                    checkPlayPermission();
                } else {
                    // With time left, the tip appears only under 300 seconds. Example: at 299
                    // seconds it is visible, at 300 it is hidden.
                    if (lecture.getRestWatchTimeLength() < 300) {
                        freeTipLayout.setVisibility(View.VISIBLE);
                    } else {
                        freeTipLayout.setVisibility(View.GONE);
                    }
                    freeTimeText.setText(AppUtils.formatClock(lecture.getRestWatchTimeLength()));
                }
                break;

            // Sent when every child list has answered. It picks the video to start, then creates
            // the pager or rebuilds its pages so they carry the current lecture and position.
            case 265:
                if (lecture != null) {
                    // Any non-empty grade other than "2" uses the list level. A null or empty
                    // grade, or "2", uses the two-level branch below.
                    if (grade != null && !grade.isEmpty() && !grade.equals("2")) {
                        // The saved position is resumed only when the last course id and module
                        // both match this lecture and a saved position exists. Otherwise playback
                        // starts from the top and the saved indices are reset to -1.
                        if (savedCourseId.equals(courseId) && savedModuleName.equals(moduleName) && groupPosition != -1 && childPosition != -1 && lastPosition != -1) {
                            // The index checks repeat and also require a non-empty child list in
                            // the saved section. If the saved child or list index no longer fits,
                            // the first list item of the first child of the first section is used
                            // instead.
                            if (groupPosition != -1 && childPosition != -1 && lastPosition != -1 && lecture.getFst().get(groupPosition) != null && lecture.getFst().get(groupPosition).getSnd().size() > 0) {
                                IntensiveLecture.FstBean.SndBean.ListBean listBean;
                                try {
                                    listBean = lecture.getFst().get(groupPosition).getSnd().get(childPosition).getList().get(lastPosition);
                                } catch (Exception e) {
                                    listBean = lecture.getFst().get(0).getSnd().get(0).getList().get(0);
                                }
                                // When playback is allowed, the courseware, ids and cover are
                                // recorded and the play code is requested. Otherwise only the
                                // cover is shown and the courseware URL is cleared.
                                if (checkPlayPermission()) {
                                    courseWareUrl = listBean.getKejianUrl();
                                    isCatalogVideo = true;
                                    currentVideoListId = listBean.getId();
                                    mediaController.setVideocover(listBean.getCover());
                                    currentVideoId = listBean.getId();//获取第一个视频或者继续播放最后一个视频的id 然后赋值给Id  播放请求
                                    playVideo(currentVideoId);
                                } else {
                                    mediaController.setVideocover(listBean.getCover());
                                    courseWareUrl = "";
                                }
                            }
                        } else {
                            // No resume: the saved indices are dropped and the catalog opens its
                            // first section.
                            lastExpandIndex = 0;
                            groupPosition = -1;
                            childPosition = -1;
                            //默认点开第一大类下的第一个视频播放
                            if (lecture.getFst() != null && lecture.getFst().get(0) != null && lecture.getFst().get(0).getSnd() != null) {
                                for (int i = 0; i < lecture.getFst().get(0).getSnd().size(); i++) {
                                    if (lecture.getFst().get(0).getSnd().get(i) != null && lecture.getFst().get(0).getSnd().get(i).getList() != null && lecture.getFst().get(0).getSnd().get(i).getList().size() > 0) {
                                        IntensiveLecture.FstBean.SndBean.ListBean listBean = lecture.getFst().get(0).getSnd().get(i).getList().get(0);
                                        if (checkPlayPermission()) {
                                            currentVideoListId = listBean.getId();
                                            courseWareUrl = listBean.getKejianUrl();
                                            isCatalogVideo = false;
                                            mediaController.setVideocover(listBean.getCover());
                                            currentVideoId = listBean.getId();//获取第一个视频或者继续播放最后一个视频的id 然后赋值给Id
                                            playVideo(currentVideoId);
                                            break;
                                        } else {
                                            mediaController.setVideocover(listBean.getCover());
                                            courseWareUrl = "";
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        // Two-level catalog: resume needs matching course and module plus a saved
                        // group and child; lastPosition is not consulted.
                        if (savedCourseId.equals(courseId) && savedModuleName.equals(moduleName) && groupPosition != -1 && childPosition != -1) {
                            if (groupPosition != -1 && childPosition != -1 && lecture.getFst().get(groupPosition) != null && lecture.getFst().get(groupPosition).getSnd().size() > 0) {
                                IntensiveLecture.FstBean.SndBean sndBean;
                                try {
                                    // An out-of-range saved child falls back to the first child of
                                    // the first section.
                                    sndBean = lecture.getFst().get(groupPosition).getSnd().get(childPosition);
                                } catch (Exception e) {
                                    sndBean = lecture.getFst().get(0).getSnd().get(0);
                                }
                                if (checkPlayPermission()) {
                                    courseWareUrl = sndBean.getKejianUrl();
                                    isCatalogVideo = true;
                                    mediaController.setVideocover(sndBean.getCover());
                                    currentVideoId = sndBean.getId();//获取第一个视频或者继续播放最后一个视频的id 然后赋值给Id  播放请求
                                    playVideo(currentVideoId);
                                } else {
                                    mediaController.setVideocover(sndBean.getCover());
                                    courseWareUrl = "";
                                }

                            }
                        } else {
                            lastExpandIndex = 0;
                            groupPosition = -1;
                            childPosition = -1;
                            //默认点开第一大类下的第一个视频播放
                            if (lecture.getFst().size() > 0 && lecture.getFst().get(0) != null && lecture.getFst().get(0).getSnd() != null && lecture.getFst().get(0).getSnd().size() > 0) {
                                IntensiveLecture.FstBean.SndBean sndBean = lecture.getFst().get(0).getSnd().get(0);
                                if (checkPlayPermission()) {
                                    courseWareUrl = sndBean.getKejianUrl();
                                    isCatalogVideo = false;
                                    mediaController.setVideocover(sndBean.getCover());
                                    currentVideoId = sndBean.getId();//获取第一个视频或者继续播放最后一个视频的id 然后赋值给Id
                                    playVideo(currentVideoId);
                                } else {
                                    mediaController.setVideocover(sndBean.getCover());
                                    courseWareUrl = "";
                                }
                            }
                        }
                    }
                    // On the first pass the pager is created. Later passes, such as a detail
                    // reload from onResume, rebuild the pages so getItem runs again with fresh
                    // arguments.
                    if (pagerAdapter == null) {
                        pagerAdapter = new LecturePagerAdapter(getSupportFragmentManager());
                        viewPager.setAdapter(pagerAdapter);
                        viewPager.setCurrentItem(0);
                    } else {
                        pagerAdapter.refreshFragments();
                    }
                } else {
                    // Reached only if the detail produced no lecture object.
                    showNoData();
                }
                // Closes the loading dialog opened before the choice was made, on every path
                // through this message.
                dismissDialogs();
                break;
        }
        // Message codes not handled above still reach the base class.
        super.handleOtherMessage(msg);
    }

    /**
     * Stores the group and child indices so message 1 and onDestroy use them, then requests the
     * play code. lastPosition keeps its previous value.
     */
    public void selectVideo(String videoId, int position, int cPosition) {
        selectedVideoId = videoId;
        childPosition = cPosition;
        groupPosition = position;
        currentVideoId = videoId;
        playVideo(videoId);
    }

    /**
     * Same as selectVideo, but also records the list index used by the three-level catalog.
     */
    public void selectVideoWithPosition(String videoId, int position, int cPosition, int lastPosition) {
        selectedVideoId = videoId;
        // The parameter shadows the field, so the field is qualified with the activity.
        BJYPlayIntensiveLectureVideoActivityNew.this.lastPosition = lastPosition;
        childPosition = cPosition;
        groupPosition = position;
        currentVideoId = videoId;
        playVideo(videoId);
    }

    /**
     * 一级标题下的子列表视频
     */
    public final void loadChildVideos(int position, String fstid) {
        HashMap<String, String> map = new HashMap<>();
        map.put("uid", App.loadAccount(context).getUid());
        map.put("sessionid", App.loadAccount(context).getSessionid());
        map.put("market", App.channelName);
        map.put("courseId", courseId);
        map.put("module", moduleName);
        map.put("id", fstid);
        showLoading(false);
        VolleyHttpUtil.sendPostRequest(context, requestTag, App.apiBaseUrl + "/ytkVideo/findChildVideo", "【动态视频】根据扶节点id获取视频列表", map, response -> handleChildVideos(fstid, position, response), error -> {
            pendingChildLoads--;
            onChildVideosError(error);
        });
    }

    /**
     * 秒转时间
     */
    public final String formatPlayTime(int time) {
        return String.format("%02d", time / (60 * 60)) +
                ':' + String.format("%02d", (time % (60 * 60)) / 60) +
                ':' + String.format("%02d", (time % (60 * 60)) % 60);
    }

    /**
     * 初始化相关数据
     */
    public final void initData() {
        groupPosition = preferenceStore.getInt("groupPosition", -1);
        childPosition = preferenceStore.getInt("childPosition", -1);
        lastPosition = preferenceStore.getInt("lastPosition", -1);
        savedCourseId = preferenceStore.getString("courseId", "");
        savedModuleName = preferenceStore.getString("module", "");

        fragments = new ArrayList<>();
        catalogFragment = new BJYIntensiveCatalogFragment();
        handOutFragment = new HandOutFragment();
        fragments.add(catalogFragment);
        fragments.add(handOutFragment);

        loadVideoDetail();
    }

    /**
     * Builds the player with break-point play, no looping and no background audio, bound to the
     * activity lifecycle. Preferred definitions are listed from highest to lowest. The controller
     * is wired to this activity's listeners and to the player, and setupPlayerListeners runs only
     * after the player exists because it registers on it.
     */
    public final void initPlayer() {
        videoLayout = findViewById(cn.talnono.R.id.fragment_video_layout);
        playerView = findViewById(cn.talnono.R.id.activity_new_video_fl);
        mediaController = findViewById(cn.talnono.R.id.fragment_video_alivc_controller);
        playerView.setAspectRatio(AspectRatio.AspectRatio_MATCH_PARENT);
        playerView.setBackgroundResource(cn.talnono.R.mipmap.defualt_video_cover_image);
        videoPlayer = new VideoPlayerFactory.Builder()
                .setSupportLooping(false)
                .setSupportBackgroundAudio(false)
                .setSupportBreakPointPlay(true)
                .setPreferredDefinitions(new ArrayList<VideoDefinition>() {{
                    add(VideoDefinition._1080P);
                    add(VideoDefinition._720P);
                    add(VideoDefinition.SHD);
                    add(VideoDefinition.HD);
                    add(VideoDefinition.SD);
                }})
                .setLifecycle(getLifecycle())
                .setContext(this).build();
        videoPlayer.bindPlayerView(playerView);
        playerView.setRenderType(0);
        mediaController.setOnScaleChangeListener(this);
        mediaController.setShareListener(this);
        mediaController.setNetWorkChangeListener(this);
        mediaController.setOnDownloadListener(this);
        mediaController.setParentLayout(videoLayout);
        mediaController.setPlayer(videoPlayer);
        setupPlayerListeners();
    videoPlayer.supportLooping(false);
    }

    /**
     * Finds the tab, purchase, free-tip and pager views and routes their clicks to onClick.
     * Swiping the pager keeps the tab highlight in step with the page through updateTabState.
     */
    public final void initViews() {
        consultText = findViewById(cn.talnono.R.id.zixun_tv);
        consultText.setOnClickListener(this);
        collectCheckBox = findViewById(cn.talnono.R.id.collection_cb);
        collectCheckBox.setOnClickListener(this);
        buyText = findViewById(cn.talnono.R.id.id_to_buy);
        buyText.setOnClickListener(this);
        statusBarView = findViewById(cn.talnono.R.id.exo_status_bar);
        handoutLayout = findViewById(cn.talnono.R.id.handout_rl);
        handoutLayout.setOnClickListener(this);
        handoutText = findViewById(cn.talnono.R.id.handout_tv);
        handoutLine = findViewById(cn.talnono.R.id.handout_line);
        catalogLayout = findViewById(cn.talnono.R.id.catalog_rl);
        catalogLayout.setOnClickListener(this);
        catalogText = findViewById(cn.talnono.R.id.catalog_tv);
        catalogLine = findViewById(cn.talnono.R.id.catalog_line);
        purchaseLayout = findViewById(cn.talnono.R.id.id_ll_one);
        bottomLayout = findViewById(cn.talnono.R.id.act_video_bottom_layout);
        //viewpager
        viewPager = findViewById(cn.talnono.R.id.id_view_pager);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateTabState(position);
            }
        });
        freeTipLayout = findViewById(cn.talnono.R.id.id_rl_one);
        freeTimeText = findViewById(cn.talnono.R.id.id_tv_time);
        freeTitleText = findViewById(cn.talnono.R.id.id_tv_left_title);
        // Shares the buy action in onClick.
        findViewById(cn.talnono.R.id.id_tv_to_next).setOnClickListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(cn.talnono.R.layout.activity_exo_play_intensive_lecture_class_bjy);
        if (getIntent() != null) {
            productId = getIntent().getStringExtra("videoProductID");
            isPushPage = getIntent().getBooleanExtra("isPushPage", false);
            // An empty or missing courseId extra falls back to the id of the selected course.
            if (!TextUtils.isEmpty(getIntent().getStringExtra("courseId"))){
                courseId = getIntent().getStringExtra("courseId");
            }else {
                courseId = App.loadSelectedCategory().selectedCourse.getId();
            }
            grade = getIntent().getStringExtra("grade");
        }
        preferenceStore = new PrefsStore(context, null, 0);
        initViews();
        initPlayer();

        progressManager = new StudyLogger(context);
        progressManager.setEnabled(true);
        progressManager.startTimer(progressTask);
        progressManager.setCourseId(courseId);

        watchRecordManager = new PlayPositionReporter(context);
        watchRecordManager.setEnabled(true);
        watchRecordManager.startTimer(playTimerTask);

        initData();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (progressManager != null) {
            progressManager.cancelTimer();
        }
        if (watchRecordManager != null) {
            watchRecordManager.cancelTask();
        }
        if (messageHandler != null) {
            messageHandler.removeCallbacksAndMessages(null);
        }
        if (videoPlayer != null) {
            videoPlayer.release();
        }
        PrefsStore.PrefsEditor editor = preferenceStore.edit();
        editor.putInt("groupPosition", groupPosition);
        editor.putInt("childPosition", childPosition);
        editor.putInt("lastPosition", lastPosition);
        editor.putString("courseId", courseId);
        editor.putString("module", moduleName);
        editor.apply();
    }

    @Override
    public void onPause() {
        // Stops the countdown and marks it paused, so the next STATE_STARTED restarts it.
        super.onPause();
        if (isFreeWatching) {
            isFreeTimerPaused = true;
            messageHandler.removeCallbacks(timeTickRunnable);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (progressManager != null && !progressManager.getEnabled()) {
            progressManager.setEnabled(true);
        }
        if (watchRecordManager != null && !watchRecordManager.getEnabled()) {
            watchRecordManager.setEnabled(true);
        }

        //需要刷新时重新获取详情
        if (SettingsManager.getInstance().shouldRefresh(context)){
            loadVideoDetail();
        }
    }

    @Override
    public void sendErrorMessage(int requestCode, int errCode, String message) {
        switch (requestCode) {
            case 775://获取视频的地址
                if (errCode == 20003) {//用户未登录
                    showLoginPopup();
                } else {
                    showConfirmDialog(message, (which, view) -> onPurchaseDialogClick(errCode, which, view));
                }
                break;
            default:
                super.sendErrorMessage(requestCode, errCode, message);
                break;
        }
    }


    @Override
    public void onJsonSuccess(JSONObject response, int requestCode) {
        switch (requestCode) {
            case 775://获取视频播放地址
                videoData = new Gson().fromJson(response.toString(), MotionVideoData.class);
                JSONObject parametersObject = null;
                try {
                    // A missing or malformed "parameters" leaves parametersObject null, so vid and
                    // token keep their previous values.
                    parametersObject = new JSONObject(response.optString("parameters").toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (parametersObject != null) {
                    vid = parametersObject.optString("vid");
                    token = parametersObject.optString("token");
                    mediaController.setTitle(videoData.getTitle());
                    mediaController.setVodId(vid);
                }
                if (videoData != null) {
                    messageHandler.sendEmptyMessage(1);
                }
                break;
            default:
                super.onJsonSuccess(response, requestCode);
                break;
        }
    }

    public final void setupVideoSource(String vid, String token) {

        if (TextUtils.isEmpty(vid) || TextUtils.isEmpty(token)) {
            return;
        }
        videoPlayer.setupOnlineVideoWithId(Long.parseLong(vid), token);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case cn.talnono.R.id.collection_cb://收藏
                if (NetworkUtils2.isNetworkAvailable(this)) {
                    if (App.isDebugBuild) {
                        collectCheckBox.setChecked(false);
                        TryLoginDialog.showTryLoginDialog(context);
                    } else {
                        if (lecture != null) {
                            if (collectCheckBox.isChecked()) {
                                collectProduct();
                            } else {
                                cancelCollect();
                            }
                        }
                    }
                } else {
                    showToast(cn.talnono.R.string.network_error);
                }
                break;
            case cn.talnono.R.id.zixun_tv://咨询
                DialDialog.showDialog(this);
                break;
            case cn.talnono.R.id.handout_rl://讲义
                viewPager.setCurrentItem(1);
                break;
            case cn.talnono.R.id.id_to_buy://去购买
            // Both the buy button and the free-tip link open service selection for this lecture's
            // member id, course and module.
            case cn.talnono.R.id.id_tv_to_next:
                Intent intent = new Intent(BJYPlayIntensiveLectureVideoActivityNew.this, SelectServicesActivity.class);
                intent.putExtra("memberSystemid", lecture.getVideoMemberId());
                intent.putExtra("upcoursetag", 1);
                intent.putExtra("IsIL_Transfer", true);
                intent.putExtra("courseId", courseId);
                intent.putExtra("module", moduleName);
                startActivity(intent);
                break;
            case cn.talnono.R.id.catalog_rl://目录
                viewPager.setCurrentItem(0);
                break;
        }
    }

    private void onPurchaseDialogClick(int result, int index, View view) {
        // Result 10003 also opens the agreement-signing screen for this course. Every result
        // closes the dialogs and finishes this activity.
        if (result == 10003) {
            context.startActivity(new Intent(context, SignAnAgreementActivity.class).putExtra("courseId", courseId).putExtra("from", false));
        }
        dismissDialogs();
        finish();
    }

    private void onLeaveEvaluateClick(Dialog dialog, View v) {
        // Marks an evaluation as pending and runs the back handling again before closing the
        // dialog.
        evaluatePending = true;
        this.onBackPressed();
        dialog.dismiss();
    }

    public final void showEvaluateDialog() {
        // Full-width, centered dialog with a transparent background. One button leaves through
        // onLeaveEvaluateClick and the other opens the evaluation screen.
        final Dialog dialog = new Dialog(this, cn.talnono.R.style.dialog_style);
        View view = LayoutInflater.from(this).inflate(cn.talnono.R.layout.act_evaluate_dialog, null);
        Window window = dialog.getWindow();
        TextView titleText = (TextView) view.findViewById(cn.talnono.R.id.title_tv);
        titleText.setText("视频评价");
        if (window != null) {
            window.setGravity(Gravity.CENTER);
            // Android accepts requestWindowFeature only before content is set, so it comes before
            // setContentView.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            window.getDecorView().setBackgroundColor(Color.TRANSPARENT);
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }

        view.findViewById(cn.talnono.R.id.sevaluate_leave).setOnClickListener(v -> this.onLeaveEvaluateClick(dialog, v));
        view.findViewById(cn.talnono.R.id.evaluate_evaluate).setOnClickListener(v -> this.onEvaluateClick(dialog, v));

        dialog.setContentView(view);
        dialog.show();
    }

    private void onEvaluateClick(Dialog dialog, View v) {
        // Opens the evaluation for selectedVideoId in this module with type "3".
        startActivity(new Intent(context, VideoEvaluationActivity.class)
                .putExtra("module", moduleName).putExtra("type", "3").putExtra("videoid", selectedVideoId));
        dialog.dismiss();
    }

    /**
     * 登录弹窗
     */
    public void showLoginPopup() {
        Dialog dialog = new Dialog(context, cn.talnono.R.style.dialog_style);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        View view = LayoutInflater.from(context).inflate(cn.talnono.R.layout.com_brush_login_popw, null);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.CENTER);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            window.getDecorView().setBackgroundColor(Color.TRANSPARENT);
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }

        view.findViewById(cn.talnono.R.id.popw_btn).setOnClickListener(v -> this.onLoginModeClick(dialog, v));
        view.findViewById(cn.talnono.R.id.close_iv).setOnClickListener(v -> this.onCloseLoginClick(dialog, v));

        dialog.setContentView(view);
        dialog.show();
    }

    private void onLoginModeClick(Dialog dialog, View v) {
        startActivity(new Intent(context, ChooseLoginModeActivity.class));
        dialog.dismiss();
    }

    private void onCloseLoginClick(Dialog dialog, View v) {
        dialog.dismiss();
        finish();
    }

    public final void updateTabState(int position) {
        // Page 0 highlights the catalog tab and page 1 the handout tab. Any other position changes
        // nothing.
        if (position == 1) {
            handoutText.setTextColor(ContextCompat.getColor(context, cn.talnono.R.color.theme_bar_title));
            catalogText.setTextColor(ContextCompat.getColor(context, cn.talnono.R.color.g333333));
            handoutLine.setVisibility(View.VISIBLE);
            catalogLine.setVisibility(View.GONE);
        } else if (position == 0) {
            handoutText.setTextColor(ContextCompat.getColor(context, cn.talnono.R.color.g333333));
            catalogText.setTextColor(ContextCompat.getColor(context, cn.talnono.R.color.theme_bar_title));
            handoutLine.setVisibility(View.GONE);
            catalogLine.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 检查播放权限，未购买且体验时长用完时弹出购买提示
     */
    public boolean checkPlayPermission() {
        // Returns false only when the lecture is unbought and no free time is left. In that case
        // it also shows the time-limit dialog, flagged by whether the lecture offers any free
        // time, with a buy action that opens service selection. Callers such as playVideo and
        // message 265 skip playback on false.
        boolean isCheck = true;
        if (lecture.getIsBuy() != 1 && lecture.getRestWatchTimeLength() == 0) {
            new TimeLimitDialog(this, "9000109", lecture.getFreeWatchLength() == 0, new TimeLimitDialog.OnBuyListener() {
                @Override
                public void onBuy() {
                    Intent intent = new Intent(BJYPlayIntensiveLectureVideoActivityNew.this, SelectServicesActivity.class);
                    intent.putExtra("memberSystemid", lecture.getVideoMemberId());
                    intent.putExtra("upcoursetag", 1);
                    intent.putExtra("IsIL_Transfer", true);
                    intent.putExtra("courseId", courseId);
                    intent.putExtra("module", moduleName);
                    startActivity(intent);
                }
            }).show();
            isCheck = false;
        } else {
            isCheck = true;
        }
        return isCheck;
    }

    /**
     * 全屏切换时隐藏或显示下方布局
     */
    @Override
    public void onScaleChange(boolean isFullscreen) {
        // Fullscreen hides the status-bar spacer and the bottom tabs and pager; leaving fullscreen
        // shows them again.
        if (isFullscreen) {
            statusBarView.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
        } else {
            statusBarView.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onLockChange(boolean isLocked) {

    }

    @Override
    public void onNetworkChanged(boolean isMobile) {
    }

    public final void initShareText() {
    }

    /** The lecture could not be read: tells the user there is nothing to show. */
    public void showNoData() {
        CustomToast.makeToast(context, "暂无数据", Toast.LENGTH_SHORT).show();
    }

    /**
     * 分享的标题内容 与 描述内容
     */
    @Override
    public String[] getShareInfo() {
        // Refreshes the share text, then returns title, description and a fixed line, in that
        // order, for the controller.
        initShareText();
        return new String[]{shareTitle, shareDescription, "帮考网致力于用人工智能让考试变得更简单，我在这里刷题通过了考试"};
    }

    /**
     * 下载操作
     */
    @Override
    public void onDownloadClick(final boolean isSDCard) {
        final DownloadDialog dialog = new DownloadDialog(BJYPlayIntensiveLectureVideoActivityNew.this, new DownloadDialog.DownloadCallback() {
            @Override
            public void onVideoDownload() {
                // A video download needs the vid and token from the play-code response.
                if (!TextUtils.isEmpty(vid)) {
                    DownloadHelper.startDownloadLimitedFlagged(true, (BaseApiActivity) context, isSDCard, videoId,
                            vid, token, getFullVideoTitle(),
                            mediaController.getmTitle(), "14", mediaController.getmTitle(),
                            true, false, DownloadType.Video);
                } else {
                    showErrorMessage("视频ID为空，无法下载");
                }
            }

            @Override
            public void onCoursewareDownload() {
                if (videoData != null) {
                    CoursewareCacheHelper.cacheCoursewareNow((BaseApiActivity) context,
                            videoData.getKejianurl(), getFullVideoTitle(), videoData.getVideoListsId(), getFullVideoTitle(), true);
                }
            }
        });

        if (videoData == null) {
            return;
        }
        dialog.show(DownloadHelper.checkTvidCached(context, videoId, false),
                CoursewareCacheHelper.checkCacheable(context, videoData.getVideoListsId(), false), getFullVideoTitle(), videoData.getKejianurl());
    }

    /**
     * 收藏商品
     */
    public final void collectProduct() {
        HashMap<String, String> map = new HashMap<>();
        map.put("uid", App.loadAccount(context).getUid());
        map.put("sessionid", App.loadAccount(context).getSessionid());
        map.put("commodityid", productId);
        map.put("type", "2");
        VolleyHttpUtil.sendPostRequest(context, requestTag, App.apiBaseUrl + "/commodity/commodityCollect", "【选课】收藏商品", map, response -> handleCollectResult(response), error -> onCollectError(error));
    }

    /**
     * Mirrors collectProduct against the delete endpoint, with the result handled by
     * handleCancelCollectResult.
     */
    public final void cancelCollect() {
        HashMap<String, String> map = new HashMap<>();
        map.put("uid", App.loadAccount(context).getUid());
        map.put("sessionid", App.loadAccount(context).getSessionid());
        map.put("commodityid", productId);
        map.put("type", "2");
        VolleyHttpUtil.sendPostRequest(context, requestTag, App.apiBaseUrl + "/commodity/deleteCommodityCollect", "【选课】取消收藏选课商品", map, response -> handleCancelCollectResult(response), error -> onCancelCollectError(error));
    }

    /**
     * 获取完整的视频标题
     */
    public String getFullVideoTitle() {
        String title = "";
        if (!TextUtils.isEmpty(courseTitle)) {
            title = courseTitle + videoTitle;
        } else {
            title = videoTitle;
        }
        return title;
    }

    /**
     * 请求播放地址
     */
    public void playVideo(String vid) {
        if (!checkPlayPermission()) {
            return;
        }
        this.videoId = vid;
        HashMap<String, String> map = new HashMap<>();
        map.put("uid", App.loadAccount(context).getUid());
        map.put("sessionid", App.loadAccount(context).getSessionid());
        map.put("type", moduleName);
        map.put("courseid", courseId);
        map.put("market", App.channelName);
        map.put("definition", "ld");
        map.put("ip", NetworkUtils2.getIpAddress());
        if (isPushPage) {
            map.put("vid", CipherUtil.encrypt("{\"vid\":\"" + vid + "\",\"date\":\"\"}", "YOUR_VID_CIPHER_KEY"));
        } else {
            map.put("vid", vid);
        }
        doRequest(App.apiBaseUrl + "/video/getvideocode", "【动态视频】获取视频地址", map, 775, true, true);
    }


    /**
     * On failure, the loading dialog is closed, the no-data toast is shown and the error is
     * logged. On success, handleLectureDetail continues the loading chain.
     */
    public void loadVideoDetail() {
        HashMap<String, String> map = new HashMap<>();
        map.put("uid", App.loadAccount(context).getUid());
        map.put("sessionid", App.loadAccount(context).getSessionid());
        map.put("market", App.channelName);
        map.put("id", productId);

        showLoading(false);
        VolleyHttpUtil.sendPostRequest(context, requestTag, App.apiBaseUrl + "/ytkVideo/findVideoGoodsDetail", "【动态视频】获取精讲课堂详情", map, response -> handleLectureDetail(response), error -> {
            dismissDialogs();
            showNoData();
            onDetailError(error);
        });
    }

    /**
     * Logs the Volley error message and does nothing else.
     */
    public static void onCollectError(VolleyError error) {
        AppLog.warn("Error", error.getMessage());
    }

    public static void onCancelCollectError(VolleyError error) {
        AppLog.warn("Error", error.getMessage());
    }

    public static void onDetailError(VolleyError error) {
        AppLog.warn("Error", error.getMessage());
    }

    public static void onChildVideosError(VolleyError error) {
        AppLog.warn("Error", error.getMessage());
    }

    /**
     * Serves the two fixed pages, catalog and handout, and fills their arguments from the
     * activity's current state each time a page is created. POSITION_NONE makes the pager recreate
     * every page on notifyDataSetChanged.
     */
    public class LecturePagerAdapter extends FragmentPagerAdapter {

        public FragmentManager fragmentManager;

        public LecturePagerAdapter(FragmentManager fm) {
            super(fm);
            fragmentManager = fm;
        }

        @Override
        public Fragment getItem(int position) {
            Bundle bundle = new Bundle();
            if (position == 0) {
                // The catalog receives the whole lecture as JSON along with the current ids, so it
                // can mark the playing item.
                bundle.putString("IntensiveLectureDetails", new Gson().toJson(lecture));
                bundle.putString("videoProductID", productId);
                bundle.putString("grade", grade);
                bundle.putString("playId", currentVideoListId);
                if (!TextUtils.isEmpty(currentVideoId)) {
                    bundle.putString("currentVideoId", currentVideoId);
                }
                bundle.putString("module", moduleName);
                bundle.putString("courseId", courseId);
                // Opens the saved section when there is one, otherwise lastExpandIndex.
                bundle.putInt("expandIndex", groupPosition != -1 ? groupPosition : lastExpandIndex);
                // refreshFragments removes the fragments first, so these same instances can be
                // added again with new arguments.
                fragments.get(position).setArguments(bundle);
            } else if (position == 1) {
                bundle.putString("kejianurl", courseWareUrl);
                bundle.putString("kpid", productId);
                bundle.putString("title", videoTitle);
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
         * Removes every fragment the manager holds, runs the removal at once, then refills the
         * list with the same two instances and notifies the pager so getItem rebuilds both pages.
         */
        public void refreshFragments() {
            List<Fragment> fragments = fragmentManager.getFragments();
            androidx.fragment.app.FragmentTransaction transaction = fragmentManager.beginTransaction();
            for (Fragment fragment : fragments) {
                transaction.remove(fragment);
            }
            transaction.commit();
            // Finishes the removal before notifyDataSetChanged adds the pages back.
            fragmentManager.executePendingTransactions();

            BJYPlayIntensiveLectureVideoActivityNew.this.fragments.clear();
            BJYPlayIntensiveLectureVideoActivityNew.this.fragments.add(catalogFragment);
            BJYPlayIntensiveLectureVideoActivityNew.this.fragments.add(handOutFragment);
            pagerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Registers two listeners on the player. The time listener copies position and duration into
     * the controller, scaled by 1000 for its fields while the seek bar uses the raw values.
     * Example: position 65 and duration 600 give seekPosition 65000 and labels "00:01:05" and
     * "00:10:00". The status listener keeps isPlaying10 and the free-time countdown in step with
     * playback.
     */
    public final void setupPlayerListeners() {
        videoPlayer.addOnPlayingTimeChangeListener(new OnPlayingTimeChangeListener() {
            @Override
            public void onPlayingTimeChange(int position, int duration) {
                mediaController.seekPosition = (position * 1000);
                mediaController.duration = (duration * 1000);
                mediaController.progressSeekBar.setMax(duration);
                mediaController.progressSeekBar.setProgress(position);
                mediaController.currentTimeText.setText(formatPlayTime(position));
                mediaController.totalTimeText.setText(formatPlayTime(duration));
            }
        });
        videoPlayer.addOnPlayerStatusChangeListener(new OnPlayerStatusChangeListener() {
            @Override
            public void onStatusChange(PlayerStatus status) {
                // STARTED begins reporting and, when armed, the countdown. PAUSED and STOPPED halt
                // the countdown and mark it paused. PREPARED hides the loading layers, and
                // COMPLETED pauses and shows the replay layer.
                switch (status) {
                    case STATE_STARTED:
                        isPlaying10 = true;
                        if (isFreeWatching && isFreeTimerPaused) {
                            isFreeTimerPaused = false;
                            // The first tick comes one second after playback starts.
                            messageHandler.postDelayed(timeTickRunnable, 1000);
                        }
                        mediaController.loadingLayout.setVisibility(View.GONE);
                        mediaController.playButton.setImageResource(cn.talnono.R.drawable.zhanshi_icon_pause);
                        break;
                    case STATE_IDLE:
                        isPlaying10 = false;
                        break;
                    case STATE_INITIALIZED:
                        mediaController.controllerLayout.setVisibility(View.VISIBLE);
                        mediaController.loadingLayout.setVisibility(View.VISIBLE);
                        break;
                    case STATE_PREPARED:
                        // On the first preparation with auto-play flagged and the controller
                        // marked completed, the video is held paused with the paused controls
                        // showing.
                        if (isAutoPlay && mediaController.isCompleted) {
                            videoPlayer.pause();
                            mediaController.playState = 1;
                            mediaController.playFirstButton.setVisibility(View.GONE);
                            mediaController.showPausedState();
                            mediaController.loadingLayout.setVisibility(View.GONE);
                        } else {
                            mediaController.playFirstButton.setVisibility(View.GONE);
                            mediaController.replayCoverImage.setVisibility(View.GONE);
                            mediaController.loadingLayout.setVisibility(View.GONE);
                        }
                        // Cleared after the first preparation, so later videos go straight past
                        // the paused-cover branch.
                        isAutoPlay = false;
                        break;
                    case STATE_STOPPED:
                        isPlaying10 = false;
                        if (isFreeWatching) {
                            isFreeTimerPaused = true;
                            messageHandler.removeCallbacks(timeTickRunnable);
                        }
                        break;
                    case STATE_ERROR:
                        isPlaying10 = false;
                        break;
                    case STATE_PAUSED:
                        isPlaying10 = false;
                        if (isFreeWatching) {
                            isFreeTimerPaused = true;
                            messageHandler.removeCallbacks(timeTickRunnable);
                        }
                        mediaController.playButton.setImageResource(cn.talnono.R.mipmap.zhanshi_icon_play);
                        break;
                    case STATE_PLAYBACK_COMPLETED:
                        isPlaying10 = false;
                        videoPlayer.pause();
                        mediaController.showReplayLayout(View.VISIBLE);
                        mediaController.controllerLayout.setVisibility(View.GONE);
                        break;
                }
            }
        });
    }

}
