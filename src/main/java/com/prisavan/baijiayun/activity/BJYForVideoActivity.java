/*
 * Plays the videos of one course with a Baijiayun player and shows a catalog of one, two or three
 * levels, picked by the server's "grade" field. onCreate reads the course from the intent and
 * loads saved indices into static fields on ViewVideoAct. It then builds the views and the player
 * and requests the catalog. The catalog response fills videoList and posts message 10, which
 * restores the selection, builds the matching list, marks the checked item and requests the
 * current video's play code (call 775). That reply gives the vid and token passed to
 * setupOnlineVideo, while two timer tasks report the play position and a watch heartbeat until
 * onDestroy.
 */
package com.prisavan.baijiayun.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.adapter.FirstLevelAdapter;
import app.adapter.SecondLevelAdapter;
import app.adapter.VideoChapterAdapter;
import cn.talnono.R;
import com.android.volley.VolleyError;
import com.baijiayun.constant.VideoDefinition;
import com.baijiayun.videoplayer.IBJYVideoPlayer;
import com.baijiayun.videoplayer.VideoPlayerFactory;
import com.baijiayun.videoplayer.listeners.OnPlayerStatusChangeListener;
import com.baijiayun.videoplayer.listeners.OnPlayingTimeChangeListener;
import com.baijiayun.videoplayer.player.PlayerStatus;
import com.baijiayun.videoplayer.render.AspectRatio;
import com.baijiayun.videoplayer.widget.BJYPlayerView;
import com.prisavan.App;
import com.prisavan.activities.BaseApiActivity;
import com.prisavan.activities.MainActivity;
import com.prisavan.activities.SignAnAgreementActivity;
import com.prisavan.activities.ViewVideoAct;
import com.prisavan.baijiayun.view.BJYVideoMediaController;
import com.prisavan.bean.MotionVideoData;
import com.prisavan.bean.VideolistOne;
import com.prisavan.bean.VideolistThree;
import com.prisavan.bean.VideolistTwo;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.NetworkUtils2;
import app.util.PermissionUtil;
import app.util.PlayPositionReporter;
import app.util.PrefsStore;
import app.util.StudyLogger;
import app.util.VolleyHttpUtil;

/**
 *综合课程视频播放页面(三级目录)
 */
public class BJYForVideoActivity extends BaseApiActivity implements ExpandableListView.OnGroupExpandListener,
        ExpandableListView.OnChildClickListener, BJYVideoMediaController.OnScaleChangeListener
        , BJYVideoMediaController.OnNetworkChangeListener
        , BJYVideoMediaController.OnLockChangeListener {
    /**
     * title comes from the intent and is shown only when the catalog response has no moduleName;
     * module is sent as the "type" parameter and with the heartbeat.
     */
    public String title, module;
    /**
     * Keyed by uid + courseId + module in readIntentExtras, so saved catalog positions are kept
     * per account, course and module.
     */
    public PrefsStore prefs;
    /**
     * Last value read from the player by message 2; stays -1 until the first read.
     */
    public long playPosition = -1;
    /*基础数据*/
    public ArrayList<VideolistOne> videoList = new ArrayList<VideolistOne>();
    /**
     * selectedOne, selectedTwo and selectedThree hold the catalog item for the current grade, set
     * by the restore methods and the click handlers.
     */
    public VideolistOne selectedOne;
    public VideolistTwo selectedTwo;
    public VideolistThree selectedThree;
    /**
     * The vid whose play code was last requested; the restore methods search the catalog for it
     * and both reporters send it.
     */
    public String currentVid;
    /**
     * grade defaults to 2 but is overwritten by optInt in handleVideoListResponse, which yields 0
     * when the field is absent; with 0 no list is shown or refreshed.
     */
    public int grade = 2, videoCount;
    /**
     * Parsed from the 775 response; supplies the title and cover for the controller.
     */
    public MotionVideoData motionVideoData = null;
    public String courseId;
    /**
     * vid and token come from the nested "parameters" JSON of the 775 response and are handed to
     * setupOnlineVideo.
     */
    public String vid;
    public String token;
    public String videoTitle;
    public String moduleName;
    /**
     * Filled from the response field "validay"; when empty the expiration view is hidden.
     */
    public String validDate;
    /**
     * Passed unchanged to the second- and third-level adapters.
     */
    public String isShare;
    // 控件
    public View videoLayout;
    public View listLayout;
    public RelativeLayout titleBar;
    public View statusBarBackground;

    public BJYPlayerView playerView;
    public IBJYVideoPlayer player;
    public BJYVideoMediaController mediaController;

    /**
     * True until the first STATE_PREPARED; together with the controller's isCompleted it decides
     * whether that first prepare pauses instead of playing.
     */
    public boolean pendingPlay = true;
    /**
     * Kept in step with the player status listener; the heartbeat reports only while this is true.
     */
    public boolean playing = false;
    /**
     * Set from onLockChange; while true, onBackPressed returns without doing anything.
     */
    public boolean fullscreen = false;
    // 一级目录
    public ListView firstListView;
    public FirstLevelAdapter firstAdapter;
    // 二级目录
    public ExpandableListView secondListView;
    public SecondLevelAdapter secondAdapter;
    // 三级目录
    public ExpandableListView thirdListView;
    public VideoChapterAdapter thirdAdapter;

    public TextView titleText, expirationTimeView, videoNumberView;
    /*timer*/
    public StudyLogger playerHeartbeat;
    public PlayPositionReporter playRecordReporter;
 
    /**
     * Posts what=2 to messageHandler instead of touching the player itself; handleOtherMessage
     * reads the position and reports it.
     */
    public TimerTask progressTimerTask = new TimerTask() {
        @Override
        public void run() {
            messageHandler.obtainMessage(2).sendToTarget();
        }
    };

    /**
     * Reports a watch heartbeat only when a player exists, a current vid is set and playback is
     * running, so paused or stopped time is not logged.
     */
    public TimerTask heartbeatTimerTask = new TimerTask() {
        @Override
        public void run() {
            if (getPlayer(BJYForVideoActivity.this) != null
                    && !TextUtils.isEmpty(getCurrentVid(BJYForVideoActivity.this))) {
                if (isPlaying(BJYForVideoActivity.this)) {
                    getPlayerHeartbeat(BJYForVideoActivity.this).reportWatchVod(
                            getCurrentVid(BJYForVideoActivity.this), getModule(BJYForVideoActivity.this));
                }
            }
        }
    };

    /**
     * Handles only call 775 (the play-code request). The indices are saved first, so the item the
     * user just chose survives a restart even if the rest fails.
     */
    @Override
    public void onJsonSuccess(JSONObject obj, int callNo) {
        if (callNo == 775) {
            saveSelectionPosition();
            motionVideoData = new Gson().fromJson(obj.toString(), MotionVideoData.class);
            JSONObject videoJsonObject = null;
            try {
                // optString returns an empty string when "parameters" is missing, and parsing that
                // throws JSONException; videoJsonObject then stays null and no video source is
                // set.
                videoJsonObject = new JSONObject(obj.optString("parameters").toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (videoJsonObject != null) {
                vid = videoJsonObject.optString("vid");
                token = videoJsonObject.optString("token");
                // 设置页面标题
                mediaController.setTitle(motionVideoData.getTitle());
                mediaController.setVodId(vid);
                // Loads the new source into the player; setupOnlineVideo skips the call when
                // either value is empty.
                setupOnlineVideo(vid, token);
            }
            if (motionVideoData != null) {
                videoTitle = motionVideoData.getTitle();
                // 设置图片
                mediaController.setVideocover(motionVideoData.getCover());
                // Message 11 re-runs the refresh for the current grade, so the check mark moves to
                // the item whose code just arrived.
                messageHandler.sendEmptyMessage(11);
            } else{
                showErrorRes(R.string.unknown_error);
            }
        }
    }

    /**
     * Message 2 reports the play position, 10 builds the catalog after a list response, and 11
     * refreshes the checked item after a play-code response; other values go to the base class.
     */
    @Override
    public void handleOtherMessage(Message msg) {
        switch (msg.what) {
            case 2:
                // 上报当前播放位置
                if (player != null) {
                    playPosition = player.getCurrentPosition();
                    // The report is skipped while no vid is set or the position is still 0, so a
                    // just-loaded video does not overwrite a saved position with 0.
                    if (!TextUtils.isEmpty(currentVid) && playPosition > 0) {
                        playRecordReporter.reportVideoPosition(currentVid, String.valueOf(playPosition), module,
                                videoTitle, courseId);
                    }
                }
                break;
            case 10:
                // 设置目录
                // 到期时间
                if (!TextUtils.isEmpty(validDate)) {
                    expirationTimeView.setText("到期时间：" + validDate);
                } else {
                    expirationTimeView.setVisibility(View.GONE);
                }
                // 视频个数
                videoNumberView.setText("共" + videoCount + "个视频");
                // item选中
                if (grade == 1) {
                    restoreFirstLevelSelection();
                } else if (grade == 2) {
                    restoreSecondLevelSelection();
                } else if (grade == 3) {
                    restoreThirdLevelSelection();
                }
                // 不同目录设置不同控件样式
                setupListViews();
                // 设置目录数据
                if (grade == 1) {
                    refreshFirstLevelAdapter();
                } else if (grade == 2) {
                    refreshSecondLevelAdapter();
                } else if (grade == 3) {
                    refreshThirdLevelAdapter();
                }
                // Requests the play code for the restored currentVid; if no vid was found,
                // requestVideoCode returns at once.
                requestCurrentVideoCodeAuto();
                break;
            case 11:
                if (grade == 1) {
                    refreshFirstLevelAdapter();
                } else if (grade == 2) {
                    refreshSecondLevelAdapter();
                } else if (grade == 3) {
                    refreshThirdLevelAdapter();
                }
                break;
            default:
                super.handleOtherMessage(msg);
        }
    }

    /**
     * Scans the flat list for currentVid; with no break, the last matching index wins. If
     * currentVid is empty, the index loaded from preferences is used. An index out of range (for
     * example, saved 5 with only 3 items) falls back to 0. It then takes currentVid from the
     * chosen item and marks it checked.
     */
    public final void restoreFirstLevelSelection() {
        if (videoList == null) {
            return;
        }
        for (int i = 0; i < videoList.size(); i++) {
            VideolistOne one = videoList.get(i);
            if (!TextUtils.isEmpty(currentVid)) {
                if (TextUtils.equals(currentVid, one.getVid())) {
                    ViewVideoAct.selectedFirst = i;
                }
            }
        }
        if (videoList.size() > 0) {
            try {
                selectedOne = videoList.get(ViewVideoAct.selectedFirst);
            } catch (IndexOutOfBoundsException e) {
                ViewVideoAct.selectedFirst = 0;
                selectedOne = videoList.get(ViewVideoAct.selectedFirst);
            }
            currentVid = selectedOne.getVid();
            videoList.get(ViewVideoAct.selectedFirst).setIscheck(true);

        }
    }

    /**
     * Same as the first level, but it searches the two-level tree and stores both the group and
     * the child index. A stale index pair resets to the first child of the first group that has
     * children.
     */
    public final void restoreSecondLevelSelection() {
        if (videoList == null) {
            return;
        }
        for (int i = 0; i < videoList.size(); i++) {
            // Groups without a child list are skipped so the inner loop never dereferences null.
            if (videoList.get(i).getOnelist() == null) {
                continue;
            }
            for (int j = 0; j < videoList.get(i).getOnelist().size(); j++) {
                VideolistTwo two = videoList.get(i).getOnelist().get(j);
                if (!TextUtils.isEmpty(currentVid)) {
                    if (TextUtils.equals(currentVid, two.getVid())) {
                        ViewVideoAct.selectedFirst = i;
                        ViewVideoAct.selectedSecond = j;
                    }
                }
            }
        }
        if (videoList.size() > 0) {
            try {
                selectedTwo = videoList.get(ViewVideoAct.selectedFirst).getOnelist().get(ViewVideoAct.selectedSecond);
            } catch (IndexOutOfBoundsException | NullPointerException e) {
                ViewVideoAct.selectedFirst = 0;
                ViewVideoAct.selectedSecond = 0;
                selectedTwo = null;
                // The loop condition stops at the first group with children; selectedSecond stays
                // 0. Example: saved (1,4) where group 1 has 2 children and group 0 has 3, which
                // gives (0,0).
                for (int i = 0; i < videoList.size() && selectedTwo == null; i++) {
                    if (videoList.get(i).getOnelist() != null && videoList.get(i).getOnelist().size() > 0) {
                        ViewVideoAct.selectedFirst = i;
                        selectedTwo = videoList.get(i).getOnelist().get(0);
                    }
                }
                if (selectedTwo == null) {
                    // No group has any children, so currentVid and the check flags are left
                    // unchanged.
                    return;
                }
            }
            currentVid = selectedTwo.getVid();
            videoList.get(ViewVideoAct.selectedFirst).getOnelist().get(ViewVideoAct.selectedSecond).setIscheck(true);
        }
    }

    /**
     * Searches all three levels for currentVid. Stale indices reset to the first item of the first
     * second-level group that has items. Unlike the other
     * levels, this one marks the second-level group as expanded instead of checking an item; the
     * check itself is set later by refreshThirdLevelAdapter.
     */
    public final void restoreThirdLevelSelection() {
        if (videoList == null) {
            return;
        }
        for (int i = 0; i < videoList.size(); i++) {
            if (videoList.get(i).getOnelist() == null) {
                continue;
            }
            for (int j = 0; j < videoList.get(i).getOnelist().size(); j++) {
                if (videoList.get(i).getOnelist().get(j).getTwolist() == null) {
                    continue;
                }
                // Same search one level deeper; every matching vid overwrites all three indices,
                // so the last match wins.
                for (int k = 0; k < videoList.get(i).getOnelist().get(j).getTwolist().size(); k++) {
                    VideolistThree three = videoList.get(i).getOnelist().get(j).getTwolist().get(k);
                    if (!TextUtils.isEmpty(currentVid)) {
                        if (TextUtils.equals(currentVid, three.getVid())) {
                            ViewVideoAct.selectedFirst = i;
                            ViewVideoAct.selectedSecond = j;
                            ViewVideoAct.selectedThird = k;
                        }
                    }
                }
            }
        }
        if (videoList.size() > 0) {
            try {
                selectedThree = videoList.get(ViewVideoAct.selectedFirst).getOnelist().get(ViewVideoAct.selectedSecond)
                        .getTwolist().get(ViewVideoAct.selectedThird);
            } catch (IndexOutOfBoundsException | NullPointerException e) {
                ViewVideoAct.selectedFirst = 0;
                ViewVideoAct.selectedSecond = 0;
                ViewVideoAct.selectedThird = 0;
                selectedThree = null;
                // Both loop conditions test selectedThree, so the search ends at the first
                // second-level group with a non-empty list, and selectedThird stays 0.
                for (int i = 0; i < videoList.size() && selectedThree == null; i++) {
                    if (videoList.get(i).getOnelist() == null) {
                        continue;
                    }
                    for (int j = 0; j < videoList.get(i).getOnelist().size() && selectedThree == null; j++) {
                        if (videoList.get(i).getOnelist().get(j).getTwolist() != null
                                && videoList.get(i).getOnelist().get(j).getTwolist().size() > 0) {
                            ViewVideoAct.selectedFirst = i;
                            ViewVideoAct.selectedSecond = j;
                            selectedThree = videoList.get(i).getOnelist().get(j).getTwolist().get(0);
                        }
                    }
                }
                if (selectedThree == null) {
                    return;
                }
            }
            currentVid = selectedThree.getVid();
            // Opens the second-level group that holds the selection so the chosen chapter is
            // visible.
            videoList.get(ViewVideoAct.selectedFirst).getOnelist().get(ViewVideoAct.selectedSecond).setExpland(true);
        }
    }

    /**
     * Wires the player's callbacks to the controller and to the playing/pendingPlay flags. It
     * needs player and mediaController to be set, so initPlayer calls it after both exist.
     */
    public final void setupPlayerListeners() {
        player.addOnPlayingTimeChangeListener(new OnPlayingTimeChangeListener() {
            @Override
            public void onPlayingTimeChange(int currentTime, int totalTime) {
                // The callback's times are stored ×1000 in the controller's seekPosition and
                // duration, but the seek bar and labels use them as given, and formatTime reads
                // them as seconds. Example: currentTime 75 gives seekPosition 75000 and the label
                // 00:01:15.
                getMediaController(BJYForVideoActivity.this).seekPosition = currentTime * 1000;
                getMediaController(BJYForVideoActivity.this).duration = totalTime * 1000;
                getMediaController(BJYForVideoActivity.this).progressSeekBar.setMax(totalTime);
                getMediaController(BJYForVideoActivity.this).progressSeekBar.setProgress(currentTime);
                getMediaController(BJYForVideoActivity.this).currentTimeText
                        .setText(formatTimeOf(BJYForVideoActivity.this, currentTime));
                getMediaController(BJYForVideoActivity.this).totalTimeText
                        .setText(formatTimeOf(BJYForVideoActivity.this, totalTime));
            }
        });
        player.addOnPlayerStatusChangeListener(new OnPlayerStatusChangeListener() {
            @Override
            public void onStatusChange(PlayerStatus status) {
                switch (status) {
                    case STATE_ERROR:
                        setPlaying(BJYForVideoActivity.this, false);
                        break;
                    case STATE_INITIALIZED:
                        getMediaController(BJYForVideoActivity.this).controllerLayout.setVisibility(View.VISIBLE);
                        getMediaController(BJYForVideoActivity.this).loadingLayout.setVisibility(View.VISIBLE);
                        break;
                    case STATE_PREPARED: {
                        // When a finished video is reloaded on the first prepare, the player
                        // pauses and the controller shows its paused state. Otherwise only the
                        // start button, replay cover and spinner are hidden.
                        if (getPendingPlay(BJYForVideoActivity.this)
                                && getMediaController(BJYForVideoActivity.this).isCompleted) {
                            // 自动停止
                            getPlayer(BJYForVideoActivity.this).pause();
                            getMediaController(BJYForVideoActivity.this).playState = 1;
                            getMediaController(BJYForVideoActivity.this).playFirstButton.setVisibility(View.GONE);
                            getMediaController(BJYForVideoActivity.this).showPausedState();
                            getMediaController(BJYForVideoActivity.this).loadingLayout.setVisibility(View.GONE);
                        } else {
                            getMediaController(BJYForVideoActivity.this).playFirstButton.setVisibility(View.GONE);
                            getMediaController(BJYForVideoActivity.this).replayCoverImage.setVisibility(View.GONE);
                            getMediaController(BJYForVideoActivity.this).loadingLayout.setVisibility(View.GONE);
                        }
                        // Cleared after any first prepare, so only the first STATE_PREPARED after
                        // creation can take the auto-pause path.
                        setPendingPlay(BJYForVideoActivity.this, false);
                        break;
                    }
                    case STATE_STARTED:
                        setPlaying(BJYForVideoActivity.this, true);
                        getMediaController(BJYForVideoActivity.this).loadingLayout.setVisibility(View.GONE);
                        getMediaController(BJYForVideoActivity.this).playButton
                                .setImageResource(R.drawable.zhanshi_icon_pause);
                        break;
                    case STATE_STOPPED:
                        setPlaying(BJYForVideoActivity.this, false);
                        break;
                    case STATE_PLAYBACK_COMPLETED:
                        setPlaying(BJYForVideoActivity.this, false);
                        // Pauses at the end, because looping is off, and swaps the controls for
                        // the replay layout.
                        getPlayer(BJYForVideoActivity.this).pause();
                        getMediaController(BJYForVideoActivity.this).showReplayLayout(0);
                        getMediaController(BJYForVideoActivity.this).controllerLayout.setVisibility(View.GONE);
                        break;
                    case STATE_IDLE:
                        setPlaying(BJYForVideoActivity.this, false);
                        break;
                    case STATE_PAUSED:
                        setPlaying(BJYForVideoActivity.this, false);
                        getMediaController(BJYForVideoActivity.this).playButton
                                .setImageResource(R.mipmap.zhanshi_icon_play);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * apply() writes in the background; the keys, spelled "postion", must match the ones read in
     * readIntentExtras.
     */
    public final void saveSelectionPosition() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("for_video_first_postion", ViewVideoAct.selectedFirst);
        editor.putInt("for_video_second_postion", ViewVideoAct.selectedSecond);
        editor.putInt("for_video_third_postion", ViewVideoAct.selectedThird);
        editor.apply();
    }

    // 一级目录
    public final void parseFirstLevelList(JSONArray jsonArray) {
        // A null or empty array returns before clearing, so a previously loaded list is kept;
        // otherwise each element becomes one VideolistOne through Gson.
        JSONObject tempJson;
        if (jsonArray == null || jsonArray.length() == 0) {
            return;
        }
        videoList.clear();
        for (int i = 0; i < jsonArray.length(); i++) {
            tempJson = jsonArray.optJSONObject(i);
            VideolistOne p = new Gson().fromJson(tempJson.toString(), VideolistOne.class);
            videoList.add(p);
        }
    }

    // 二级目录
    public final void parseSecondLevelList(JSONArray jsonArray) {
        // Each group is built by hand from its "one" title, and its "onelist" children go through
        // Gson. setOnelist is called only when the array has items, which is why later code checks
        // getOnelist() for null.
        JSONObject tempJson, jsonlist;
        JSONArray subList;
        if (jsonArray == null || jsonArray.length() == 0) {
            return;
        }
        videoList.clear();
        for (int i = 0; i < jsonArray.length(); i++) {
            tempJson = jsonArray.optJSONObject(i);

            VideolistOne videolist = new VideolistOne();
            videolist.setOne(tempJson.optString("one"));

            subList = tempJson.optJSONArray("onelist");
            ArrayList<VideolistTwo> twoArrayList = new ArrayList<VideolistTwo>();
            if (subList != null && subList.length() != 0) {
                for (int j = 0; j < subList.length(); j++) {
                    jsonlist = subList.optJSONObject(j);
                    VideolistTwo two = new Gson().fromJson(jsonlist.toString(), VideolistTwo.class);
                    twoArrayList.add(two);
                }
                videolist.setOnelist(twoArrayList);
            }
            videoList.add(videolist);
        }
    }

    // 三级目录
    public final void parseThirdLevelList(JSONArray jsonArray) {
        // Three levels, with only the leaves parsed by Gson. The first second-level group of the
        // first group starts expanded and its first leaf starts checked; restore and refresh later
        // replace these defaults.
        JSONObject tempJson, fistChildJson, jsonlist;
        JSONArray firstChildList, subList;
        if (jsonArray == null || jsonArray.length() == 0) {
            return;
        }
        videoList.clear();
        for (int i = 0; i < jsonArray.length(); i++) {
            tempJson = jsonArray.optJSONObject(i);
            VideolistOne videolist = new VideolistOne();
            videolist.setOne(tempJson.optString("one"));
            firstChildList = tempJson.optJSONArray("onelist");
            ArrayList<VideolistTwo> twoArrayList = new ArrayList<VideolistTwo>();
            if (firstChildList != null && firstChildList.length() != 0) {
                for (int j = 0; j < firstChildList.length(); j++) {
                    fistChildJson = firstChildList.optJSONObject(j);
                    VideolistTwo two = new VideolistTwo();
                    two.setTwo(fistChildJson.optString("two"));
                    if (i == 0 && j == 0) {
                        two.setExpland(true);
                    }
                    subList = fistChildJson.optJSONArray("twolist");
                    ArrayList<VideolistThree> threeArrayList = new ArrayList<VideolistThree>();
                    if (subList != null && subList.length() != 0) {
                        for (int k = 0; k < subList.length(); k++) {
                            jsonlist = subList.optJSONObject(k);
                            VideolistThree three = new Gson().fromJson(jsonlist.toString(), VideolistThree.class);
                            if (i == 0 && j == 0 && k == 0) {
                                three.setIscheck(true);
                            }
                            threeArrayList.add(three);
                        }
                        two.setTwolist(threeArrayList);
                    }
                    twoArrayList.add(two);
                }
                videolist.setOnelist(twoArrayList);
            }
            videoList.add(videolist);
        }
    }

    /**
     * Splits a count of seconds into zero-padded hours, minutes and seconds. Example: 3725 gives
     * 01:02:05. An hour count above 99 simply prints more digits.
     */
    public final String formatTime(int time) {
        int hours = time / 3600;
        int minutes = time % 3600 / 60;
        int seconds = time % 3600 % 60;
        return String.format("%02d", hours) + ":" + String.format("%02d", minutes) + ":" + String.format("%02d", seconds);
    }

    /**
     * Registered on the third-level list; returning false leaves the click to default handling,
     * while chapter selection comes through the adapter's ChapterClickListener instead.
     */
    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        return false;
    }

    /**
     * Uses videoList indices as group positions and collapses every group except the one just
     * expanded and the one holding the selection, so at most two stay open.
     */
    @Override
    public void onGroupExpand(int groupPosition) {
        // 设置只展开一个二级列表
        for (int i = 0; i < videoList.size(); i++) {
            if (i != groupPosition && i != ViewVideoAct.selectedFirst) {
                thirdListView.collapseGroup(i);
            }
        }
    }

    /**
     * 获取视频请求
     */
    public void requestVideoCode(String courseId, String moudle, String vid, boolean isShowProgress) {
        // currentVid is set before the request is sent, so the reporters and any later restore
        // already target the requested vid. The reply comes back as call 775 through onJsonSuccess
        // or sendErrorMessage, and the definition is fixed to "ld".
        if (TextUtils.isEmpty(vid)) {
            return;
        }
        currentVid = vid;
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.loadAccount(context).getUid());
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("courseid", courseId);
        params.put("type", moudle);
        params.put("vid", vid);
        params.put("ip", NetworkUtils2.getIpAddress());
        params.put("definition", "ld");
        params.put("market", App.channelName);
        doRequest(App.serverUrl + "/video/getvideocode", "【动态视频】获取视频地址", params,
                775, isShowProgress, true);
    }

    /**
     * 获取目录数据
     */
    public void requestVideoList(String moudle) {
        // Returns without showing loading when courseId or module is missing, so no catalog is
        // built. The reply goes to handleVideoListResponse or handleVideoListError.
        if (courseId == null || moudle == null) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.loadAccount(context).getUid());
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("courseid", courseId);
        params.put("type", moudle);
        params.put("ip", NetworkUtils2.getIpAddress());
        params.put("from", "androidapp");
        showLoading(false);
        VolleyHttpUtil.sendPostRequest(context, className, App.serverUrl + "/video/getvideolist",
                "【动态视频】获取视频列表", params,
                //成功，执行的方法
                response -> handleVideoListResponse(response),
                //失败，执行的方法
                error -> handleVideoListError(error));
    }


    /**
     * A non-zero errcode or a JSONException leaves videoList as it was, but message 10 is still
     * posted, so the catalog UI is rebuilt from whatever the list holds.
     */
    private void handleVideoListResponse(String json) {
        dismissDialogs();
        JSONObject obj;
        try {
            obj = new JSONObject(json);
            if (obj.optInt("errcode") == 0) {
                moduleName = obj.optString("moduleName");
                isShare = obj.optString("isshare");
                // optInt yields 0 when "grade" is absent, and no parser branch matches 0.
                grade = obj.optInt("grade");
                videoCount = obj.optInt("videoCount");
                validDate = obj.optString("validay");
                if (obj.has("list")) {
                    JSONArray obj1 = obj.optJSONArray("list");
                    if (grade == 1) { //一级目录
                        parseFirstLevelList(obj1);
                    } else if (grade == 2) {// 二级目录
                        parseSecondLevelList(obj1);
                    } else if (grade == 3) {// 三级目录
                        parseThirdLevelList(obj1);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        messageHandler.sendEmptyMessage( 10);
        if (TextUtils.isEmpty(moduleName)) {
            titleText.setText(title);
        } else {
            titleText.setText(moduleName);
        }
    }

    /**
     * Unlike the success path, this posts no message 10, so no list is built and no play code is
     * requested.
     */
    private void handleVideoListError(VolleyError error) {
        dismissDialogs();
        showToast(R.string.network_error);
        if (TextUtils.isEmpty(moduleName)) {
            titleText.setText(title);
        } else {
            titleText.setText(moduleName);
        }
    }

    /**
     * 打开签署协议页面
     */
    private void openSignAgreement(int requestCode, View button) {
        // Opens the agreement screen for this course with "from" set to false; the parameters fit
        // the dialog button callback it is passed as.
        context.startActivity(new Intent(context, SignAnAgreementActivity.class)
                .putExtra("courseId", courseId).putExtra("from", false));
    }

    /**
     * Only error 10003 on the play-code request (775) opens the sign-agreement dialog; other
     * errors get no handling here.
     */
    @Override
    public void sendErrorMessage(int requestCode, int errorCode, String errorMsg) {
        if (requestCode == 775) {
            if (errorCode == 10003) {
                showTwoButtonAlertCancelable(null,
                        "您还未签署相关协议，\n请签署后再来学习。",
                        "去签署", this::openSignAgreement, "返 回", null, true);
            }
        }
    }

    /**
     * Must run before requestVideoList and any use of prefs, because it sets courseId, module and
     * the preferences store. Each saved index defaults to 0 and is copied into both the *Index and
     * selected* static fields.
     */
    public final void readIntentExtras(Intent intent) {
        title = intent.getStringExtra("title");
        module = intent.getStringExtra("module");
        courseId = intent.getStringExtra("courseId");
        String key = App.loadAccount(context).getUid() + courseId + module;
        prefs = new PrefsStore(context, key, 0);
        ViewVideoAct.firstIndex = prefs.getInt("for_video_first_postion", 0);
        ViewVideoAct.selectedFirst = ViewVideoAct.firstIndex;
        ViewVideoAct.secondIndex = prefs.getInt("for_video_second_postion", 0);
        ViewVideoAct.selectedSecond = ViewVideoAct.secondIndex;
        ViewVideoAct.thirdIndex = prefs.getInt("for_video_third_postion", 0);
        ViewVideoAct.selectedThird = ViewVideoAct.thirdIndex;
    }

    /**
     * When the light status-bar mode cannot be set, a translucent dark color is used so that
     * status-bar content stays readable.
     */
    @Override
    public void initStatusBar() {
        super.initStatusBar();
        if (!PermissionUtil.setStatusBarLightMode(this, true)) {
            PermissionUtil.setStatusBarColor(this, 0x55000000);
        }
    }

    /**
     * Builds the player with no looping or background audio, with breakpoint play, and with
     * definitions preferred from 1080P down to SD. It is tied to this activity's lifecycle and
     * bound to the view and controller, and it must run before any setupOnlineVideo call.
     */
    public final void initPlayer() {
        videoLayout = findViewById(R.id.fragment_video_layout);
        playerView = findViewById(R.id.activity_new_video_fl);
        mediaController = findViewById(R.id.fragment_video_alivc_controller);
        playerView.setAspectRatio(AspectRatio.AspectRatio_MATCH_PARENT);
        // 设置背景颜色
        playerView.setBackgroundResource(R.mipmap.defualt_video_cover_image);
        // 创建VideoPlayer,可进行视频播放相关操作
        player = new VideoPlayerFactory.Builder()
                .setSupportLooping(false)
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
                        }
                )
                .setLifecycle(getLifecycle())
                .setContext(this)
                .build();
        // 将VideoPlayer和VideoPlayerView进行绑定
        player.bindPlayerView(playerView);
        playerView.setRenderType(0);
        //缩放大小监听，大小屏
        mediaController.setOnScaleChangeListener(this);
        mediaController.setNetWorkChangeListener(this);
        mediaController.setOnLockChangeListener(this);
        mediaController.setParentLayout(videoLayout);
        // 将VideoPlayer和VideoControllerView进行绑定
        mediaController.setPlayer(player);
        //设置播放相关回调监听
        setupPlayerListeners();
        //设置视频是否循环播放
        player.supportLooping(false);
    }

    public final void initViews() {
        statusBarBackground = findViewById(R.id.statu_background);
        titleBar = findViewById(R.id.title_bar);
        titleText = findViewById(R.id.title_bar_name);
        expirationTimeView = findViewById(R.id.expiration_time_tv);
        videoNumberView = findViewById(R.id.video_number_tv);
        listLayout = findViewById(R.id.list_layout);
        firstListView = findViewById(R.id.first_listview);
        secondListView = findViewById(R.id.second_level_exlistview);
        thirdListView = findViewById(R.id.three_level_exlistview);
    }

    /**
     * Shows one of the three lists and hides the other two. Every handler follows the same order:
     * store the clicked indices in the static fields, set currentVid, then request the play code
     * with a progress dialog.
     */
    public final void setupListViews() {
        if (grade == 1) {
            firstListView.setVisibility(View.VISIBLE);
            secondListView.setVisibility(View.GONE);
            thirdListView.setVisibility(View.GONE);
            // 无视频提示
            firstListView.setEmptyView(findViewById(R.id.relayout_live));
            firstAdapter = new FirstLevelAdapter(context, videoList);
            firstListView.setAdapter(firstAdapter);
            firstListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Cleared on a user pick; onCreate sets it to true.
                    MainActivity.refreshOnResume = false;
                    selectedOne = videoList.get(position);
                    ViewVideoAct.selectedFirst = position;

                    setCurrentVid(BJYForVideoActivity.this, selectedOne.getVid());
                    requestVideoCode(courseId, module, getCurrentVid(BJYForVideoActivity.this), true);
                }
            });
        } else if (grade == 2) {
            firstListView.setVisibility(View.GONE);
            secondListView.setVisibility(View.VISIBLE);
            thirdListView.setVisibility(View.GONE);
            secondListView.setGroupIndicator(null);
            secondListView.setDivider(null);
            // 无视频提示
            secondListView.setEmptyView(findViewById(R.id.relayout_live));
            secondAdapter = new SecondLevelAdapter(context, videoList, isShare);
            secondListView.setAdapter(secondAdapter);
            secondListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                @Override
                public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                    MainActivity.refreshOnResume = false;
                    selectedTwo = videoList.get(groupPosition).getOnelist().get(childPosition);
                    ViewVideoAct.selectedFirst = groupPosition;
                    ViewVideoAct.selectedSecond = childPosition;

                    setCurrentVid(BJYForVideoActivity.this, selectedTwo.getVid());
                    requestVideoCode(courseId, module, getCurrentVid(BJYForVideoActivity.this), true);
                    return true;
                }
            });
        } else if (grade == 3) {
            firstListView.setVisibility(View.GONE);
            secondListView.setVisibility(View.GONE);
            thirdListView.setVisibility(View.VISIBLE);
            thirdListView.setGroupIndicator(null);
            // 无视频提示
            thirdListView.setEmptyView(findViewById(R.id.relayout_live));
            thirdAdapter = new VideoChapterAdapter(context, videoList, isShare);
            thirdListView.setAdapter(thirdAdapter);
            // Group expansion and plain child clicks go to this activity, while leaf selection
            // arrives through the adapter callback below.
            thirdListView.setOnGroupExpandListener(BJYForVideoActivity.this);
            thirdListView.setOnChildClickListener(BJYForVideoActivity.this);
            thirdAdapter.setClickListener(new VideoChapterAdapter.ChapterClickListener() {
                @Override
                public void onChapterClick(int firstPosition, int secondPosition, int thirdPosition) {
                    selectedThree = videoList.get(firstPosition).getOnelist().get(secondPosition)
                            .getTwolist().get(thirdPosition);
                    ViewVideoAct.selectedFirst = firstPosition;
                    ViewVideoAct.selectedSecond = secondPosition;
                    ViewVideoAct.selectedThird = thirdPosition;

                    setCurrentVid(BJYForVideoActivity.this, selectedThree.getVid());
                    requestVideoCode(courseId, module, getCurrentVid(BJYForVideoActivity.this), true);
                }
            });
            thirdListView.setGroupIndicator(null);
            thirdListView.setDividerHeight(0);
            thirdListView.setChildDivider(null);
            // Opens group 0 at first; refreshThirdLevelAdapter later expands the group that holds
            // the selection.
            thirdListView.expandGroup(0);
            thirdListView.setDrawSelectorOnTop(true);
        }

    }

    /**
     * Keeps the screen on during playback. Order matters: the intent is read first for courseId
     * and module, the views and player are built before the catalog request whose reply uses them,
     * and only then do the reporters start.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_bjy_for_video);
        MainActivity.refreshOnResume = true;
        readIntentExtras(getIntent());
        initViews();
        initPlayer();
        requestVideoList(module);

        playerHeartbeat = new StudyLogger(context);
        playerHeartbeat.startTimer(heartbeatTimerTask);
        playerHeartbeat.setCourseId(courseId);
        playRecordReporter = new PlayPositionReporter(context);
        playRecordReporter.startTimer(progressTimerTask);
    }

    /**
     * Turns the reporters back on if they were disabled while the activity was away.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (playerHeartbeat != null && (!playerHeartbeat.getEnabled())) {
            playerHeartbeat.setEnabled(true);
        }
        if (playRecordReporter != null && (!playRecordReporter.getEnabled())) {
            //如果关闭
            playRecordReporter.setEnabled(true);
        }
    }

 

    /**
     * 设置在线视频源
     */
    public final void setupOnlineVideo(String vid, String playAuth) {
        // Skips empty values. vid must be decimal digits, or Long.parseLong throws
        // NumberFormatException.
        if (TextUtils.isEmpty(vid) || TextUtils.isEmpty(playAuth)) {
            return;
        }
        player.setupOnlineVideoWithId(Long.parseLong(vid), playAuth);
    }

    /**
     * Unchecks every item and then checks selectedFirst, which restoreFirstLevelSelection or a
     * click must already have bounded; firstIndex follows the selection.
     */
    public void refreshFirstLevelAdapter() {
        if (videoList == null || videoList.size() < 1) {
            return;
        }
        for (int i = 0; i < videoList.size(); i++) {
            videoList.get(i).setIscheck(false);
        }
        ViewVideoAct.firstIndex = ViewVideoAct.selectedFirst;
        videoList.get(ViewVideoAct.selectedFirst).setIscheck(true);
        firstAdapter.notifyDataSetChanged();
    }

    /**
     * Same pattern at the second level. It also expands the group of the selection so the checked
     * child is visible, and it syncs firstIndex and secondIndex.
     */
    public void refreshSecondLevelAdapter() {
        if (videoList == null || videoList.size() < 1) {
            return;
        }
        for (int i = 0; i < videoList.size(); i++) {
            if (videoList.get(i).getOnelist() == null) {
                continue;
            }
            for (int j = 0; j < videoList.get(i).getOnelist().size(); j++) {
                videoList.get(i).getOnelist().get(j).setIscheck(false);
            }
        }
        ViewVideoAct.firstIndex = ViewVideoAct.selectedFirst;
        ViewVideoAct.secondIndex = ViewVideoAct.selectedSecond;
        videoList.get(ViewVideoAct.selectedFirst).getOnelist().get(ViewVideoAct.selectedSecond).setIscheck(true);
        secondListView.expandGroup(ViewVideoAct.selectedFirst);
        secondAdapter.notifyDataSetChanged();
    }

    /**
     * Unchecks every leaf, checks the selected one and expands its top-level group; all three
     * *Index statics follow the selection.
     */
    public void refreshThirdLevelAdapter() {
        if (videoList == null || videoList.size() < 1) {
            return;
        }
        for (int i = 0; i < videoList.size(); i++) {
            if (videoList.get(i).getOnelist() == null) {
                continue;
            }
            for (int j = 0; j < videoList.get(i).getOnelist().size(); j++) {
                if (videoList.get(i).getOnelist().get(j).getTwolist() == null) {
                    continue;
                }
                for (int k = 0; k < videoList.get(i).getOnelist().get(j).getTwolist().size(); k++) {
                    videoList.get(i).getOnelist().get(j).getTwolist().get(k).setIscheck(false);
                }
            }
        }
        ViewVideoAct.firstIndex = ViewVideoAct.selectedFirst;
        ViewVideoAct.secondIndex = ViewVideoAct.selectedSecond;
        ViewVideoAct.thirdIndex = ViewVideoAct.selectedThird;
        videoList.get(ViewVideoAct.selectedFirst).getOnelist().get(ViewVideoAct.selectedSecond)
                .getTwolist().get(ViewVideoAct.selectedThird).setIscheck(true);
        thirdAdapter.notifyDataSetChanged();
        thirdListView.expandGroup(ViewVideoAct.selectedFirst);
    }

    /**
     * While locked, back is swallowed; in fullscreen it only leaves fullscreen; otherwise the
     * activity closes.
     */
    @Override
    public void onBackPressed() {
        if (fullscreen) {
            return;
        }
        if (player != null && mediaController.isFullscreenMode()) {
            mediaController.setFullscreen(false);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Stops both reporters and drops queued messages 2, 10 and 11 so none runs after the player is
     * released.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (playerHeartbeat != null) {
            playerHeartbeat.cancelTimer();
        }
        if (playRecordReporter != null){
            playRecordReporter.cancelTask();
        }
        if (messageHandler!=null) {
            messageHandler.removeCallbacksAndMessages(null);
        }
        if (player != null) {
            player.release();
        }
    }

    /**
     * isVisible true hides the title bar, status-bar background and catalog so the video takes the
     * screen; false brings them back.
     */
    @Override
    public void onScaleChange(boolean isVisible) {
        if (isVisible) {
            titleBar.setVisibility(View.GONE);
            statusBarBackground.setVisibility(View.GONE);
            listLayout.setVisibility(View.GONE);
        } else {
            titleBar.setVisibility(View.VISIBLE);
            statusBarBackground.setVisibility(View.VISIBLE);
            listLayout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Stores the lock state that onBackPressed checks.
     */
    @Override
    public void onLockChange(boolean is) {
        this.fullscreen = is;
    }
    @Override
    public void onNetworkChanged(boolean isLock) {

    }

    public final void requestCurrentVideoCode(boolean showLoading) {
        requestVideoCode(courseId, module, currentVid, showLoading);
    }

    /**
     * Called after each catalog build to request the play code with a progress dialog.
     */
    public final void requestCurrentVideoCodeAuto() {
        requestCurrentVideoCode(true);
    }

    // store Getter & Setter

    public static IBJYVideoPlayer getPlayer(BJYForVideoActivity source) {
        // The static accessors below let the anonymous timer tasks and listeners read and write
        // this activity's fields through BJYForVideoActivity.this.
        return source.player;
    }

    public static BJYVideoMediaController getMediaController(BJYForVideoActivity source) {
        return source.mediaController;
    }

    public static String formatTimeOf(BJYForVideoActivity source, int a) {
        return source.formatTime(a);
    }

    public static String getCourseId(BJYForVideoActivity source) {
        return source.courseId;
    }

    public static boolean getPendingPlay(BJYForVideoActivity source) {
        return source.pendingPlay;
    }

    public static boolean isPlaying(BJYForVideoActivity source) {
        return source.playing;
    }

    public static String getCurrentVid(BJYForVideoActivity source) {
        return source.currentVid;
    }

    public static StudyLogger getPlayerHeartbeat(BJYForVideoActivity source) {
        return source.playerHeartbeat;
    }

    public static String getModule(BJYForVideoActivity source) {
        return source.module;
    }

    public static VideolistOne getSelectedOne(BJYForVideoActivity source) {
        return source.selectedOne;
    }

    public static VideolistTwo getSelectedTwo(BJYForVideoActivity source) {
        return source.selectedTwo;
    }

    public static VideolistThree getSelectedThree(BJYForVideoActivity source) {
        return source.selectedThree;
    }

    public static ArrayList getVideoList(BJYForVideoActivity source) {
        // Returned as a raw ArrayList; the elements are VideolistOne.
        return source.videoList;
    }

    public static void setPendingPlay(BJYForVideoActivity source, boolean a) {
        // Written only by the STATE_PREPARED handler, which clears it after the first prepare.
        source.pendingPlay = a;
    }

    public static void setPlaying(BJYForVideoActivity source, boolean a) {
        source.playing = a;
    }

    public static void setCurrentVid(BJYForVideoActivity source, String a) {
        source.currentVid = a;
    }

    public static void setSelectedOne(BJYForVideoActivity source, VideolistOne a) {
        source.selectedOne = a;
    }

    public static void setSelectedTwo(BJYForVideoActivity source, VideolistTwo a) {
        source.selectedTwo = a;
    }

    public static void setSelectedThree(BJYForVideoActivity source, VideolistThree a) {
        source.selectedThree = a;
    }
}
