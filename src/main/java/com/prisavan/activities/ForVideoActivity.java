/*
 * Plays a course's videos in an ExoVideoView beside a list of them that is nested one, two or
 * three levels deep, as set by the "grade" field of the server's list response. onCreate reads the
 * intent extras and the saved selection, then asks for the list. parseVideoList fills videoList
 * and sends message 10, which restores the selection, builds the matching list view, refreshes the
 * check marks and requests the selected video's play address. A successful address reply saves the
 * selection, starts playback from the server's last position and sends message 11 to re-mark the
 * list. When a video ends, a delayed runnable plays the next one unless auto-next was switched
 * off. The selection and advance cursors are fields of ViewVideoAct that every locate, playNext
 * and refresh method reads and writes, while two timer tasks report heartbeats and the play
 * position during playback.
 */
package com.prisavan.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.talnono.R;

import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.bean.MotionVideoData;
import com.prisavan.bean.VideolistOne;
import com.prisavan.bean.VideolistThree;
import com.prisavan.bean.VideolistTwo;
import com.prisavan.exoplayer.ExoVideoView;
import com.prisavan.exoplayer.OrientationMonitor;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.player.ExoPlayerActivity;

import app.ui.CustomToast;

import app.adapter.FirstLevelAdapter;
import app.adapter.SecondLevelAdapter;
import app.adapter.VideoChapterAdapter;

import app.util.NetworkUtils2;
import app.util.PermissionUtil;
import app.util.PlayPositionReporter;
import app.util.PrefsStore;
import app.util.StudyLogger;
import app.util.VolleyHttpUtil;

/**
 * messageHandler, context, doRequest and the dialog helpers are not declared here, so they come
 * from ExoPlayerActivity; the overridden player callbacks feed playback state, definition and
 * auto-next changes into this class.
 */
public class ForVideoActivity extends ExoPlayerActivity
        implements ExoVideoView.VideoListener, ExpandableListView.OnGroupExpandListener, ExpandableListView.OnChildClickListener {

    /**
     * Tags the play-address request so that onJsonSuccess and sendErrorMessage handle only the
     * replies to that request.
     */
    private static final int REQ_VIDEO_CODE = 0x307;  // 775

    /**
     * Filled from "videoCount" in the list response and shown in the header text by message 10.
     */
    public int videoCount;
    public String title;
    public String courseId;
    public String module;
    /**
     * Read from "isshare" and passed to the second- and third-level adapters when they are built.
     */
    public String isShare;
    public String moduleName;

    public TextView titleBarName;
    public TextView expirationTimeTv;
    public TextView videoNumberTv;
    public ExoVideoView videoPlayer;
    public View statusBackground;
    public RelativeLayout titleBar;

    public View listLayout;
    public ListView firstListView;
    public ExpandableListView secondLevelListView;
    public FirstLevelAdapter firstAdapter;
    public SecondLevelAdapter secondAdapter;
    public VideoChapterAdapter thirdAdapter;
    public ExpandableListView thirdLevelListView;

    /**
     * Named from uid + courseId + module, so each user, course and module keeps its own three
     * saved selection indexes.
     */
    public PrefsStore preferences;

    /**
     * Set by onPlaybackStateChanged; both timer tasks report only while it is true.
     */
    public boolean isPlaying2 = false;
    /**
     * Player position in milliseconds from the last tick of message 2; it is reported in whole
     * seconds, e.g. 95500 is sent as "95".
     */
    public long lastPosition = -1;

    /**
     * On first load this is still null, so the locate methods match nothing and the indexes saved
     * in preferences decide the selection; after that it holds the vid that was last requested.
     */
    public String currentVid;
    public String videoTitle;
    /**
     * Starts at 2 until the list response sets it; optInt gives 0 for a missing "grade", and then
     * none of the grade branches in this class run.
     */
    public int grade = 2;
    /**
     * Taken from "validay"; when it is empty, message 10 hides the expiry text view.
     */
    public String validDay;          // 到期时间
    public StudyLogger heartbeatManager;
    public PlayPositionReporter playRecorder;
    public VideolistOne currentOne;
    public VideolistTwo currentTwo;
    public VideolistThree currentThree;
    public ArrayList<VideolistOne> videoList = new ArrayList<>();
    public MotionVideoData motionVideoData = null;
    /**
     * Reset to false on each ENDED state, so only a toggle made during the 3-second wait stops the
     * automatic advance.
     */
    public boolean autoNextDisabled = false;

    /**
     * Runs on the PlayPositionReporter timer; it posts message 2 so that the player position is
     * read in handleOtherMessage rather than in this task.
     */
    public TimerTask recordPositionTask = new TimerTask() {
        @Override
        public void run() {
            messageHandler.obtainMessage(2).sendToTarget();
        }
    };
    public TimerTask videoCodeTask = new TimerTask() {
        @Override
        public void run() {
            // Skips the heartbeat before any vid is set and whenever playback is not in the
            // PLAYING state.
            if (!TextUtils.isEmpty(ForVideoActivity.this.currentVid) && ForVideoActivity.this.isPlaying2) {
                ForVideoActivity.this.heartbeatManager.reportWatchVod(ForVideoActivity.this.currentVid, ForVideoActivity.this.module);
            }
        }
    };

    /**
     * Message codes: 2 samples and reports the play position, 10 finishes setup after the list
     * arrives, 11 re-marks the selected item; any other code goes to the superclass.
     */
    @Override
    public void handleOtherMessage(Message msg) {
        switch (msg.what) {
            // 记录播放位置
            case 2:
                // Sampled on every tick, even when paused, so lastPosition tracks the player; it
                // is reported only when it is positive and a video is playing.
                lastPosition = videoPlayer.getCurrentPosition();
                if (!TextUtils.isEmpty(currentVid) && lastPosition > 0 && isPlaying2) {
                    playRecorder.reportVideoPosition(currentVid, String.valueOf(lastPosition / 1000), module, videoTitle, courseId);
                }
                break;

            // 列表加载完成
            case 10:
                if (!TextUtils.isEmpty(validDay)) {
                    expirationTimeTv.setText("到期时间：" + validDay);
                } else {
                    expirationTimeTv.setVisibility(View.GONE);
                }
                videoNumberTv.setText("共" + videoCount + "个视频");
                // The locate step must come before setupListViews, because it sets the check and
                // expand flags on the model that the new adapter draws.
                if (grade == 1) {
                    locateFirstLevelSelection();
                } else if (grade == 2) {
                    locateSecondLevelSelection();
                } else if (grade == 3) {
                    locateThirdLevelSelection();
                }
                setupListViews();
                // The refresh methods call notifyDataSetChanged on the adapter that setupListViews
                // has just created, so they have to run after it.
                if (grade == 1) {
                    refreshFirstLevelChecks();
                } else if (grade == 2) {
                    refreshSecondLevelChecks();
                } else if (grade == 3) {
                    refreshThirdLevelChecks();
                }
                // Requests the vid that the locate step chose; if none was chosen,
                // requestVideoCode returns at once and nothing plays.
                requestCurrentVideoAuto();
                break;

            // 刷新选中状态
            case 11:
                if (grade == 1) {
                    refreshFirstLevelChecks();
                } else if (grade == 2) {
                    refreshSecondLevelChecks();
                } else if (grade == 3) {
                    refreshThirdLevelChecks();
                }
                break;

            default:
                super.handleOtherMessage(msg);
        }
    }

    @Override
    public void onPlaybackStateChanged(ExoVideoView.PlaybackState newState) {
        // Any state other than PLAYING clears the flag, which stops the heartbeat and position
        // reports.
        isPlaying2 = (newState == ExoVideoView.PlaybackState.PLAYING);
        // After a video ends, the next one starts 3000 ms later, in the order of the current
        // grade; the replay text set in initViews tells the user about this.
        if (newState == ExoVideoView.PlaybackState.ENDED) {
            autoNextDisabled = false;

            messageHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Checked when the delay runs out, so a change made through onAutoNextChanged
                    // during the wait still takes effect; onDestroy removes this runnable if it is
                    // still pending.
                    if (autoNextDisabled) return;
                    if (grade == 1) {
                        playNextFirstLevel();
                    } else if (grade == 2) {
                        playNextSecondLevel();
                    } else if (grade == 3) {
                        playNextThirdLevel();
                    }
                }
            }, 3000);
        }
    }

    @Override
    public void sendErrorMessage(int requestCode, int errorCode, String errorString) {
        // Error code 10003 opens a cancelable two-button dialog whose first button opens the
        // agreement screen; any other code shows errorString in a confirm dialog whose button
        // closes this activity.
        if (requestCode == REQ_VIDEO_CODE) {
            if (errorCode == 10003) {
                showTwoButtonAlertCancelable(null, "您还未签署相关协议，\n请签署后再来学习。", "去签署", (which, view) -> goSignAgreement(which, view), "返 回", null, true);
            } else {
                showConfirmDialog(errorString, (which, view) -> exitOnDialogButton(which, view));
            }
        }
    }

    private void goSignAgreement(int which, View n) {
        // Passes the course id and "from" = false; this activity stays underneath it and does not
        // finish.
        context.startActivity(new Intent(context, SignAnAgreementActivity.class).putExtra("courseId", courseId).putExtra("from", false));
    }

    private void exitOnDialogButton(int which, View n) {
        finish();
    }

    @Override
    public void onJsonSuccess(JSONObject json, int requestCode) {
        // The selection indexes set by a tap or an advance are saved before playback starts, so
        // they persist only once the address request has succeeded.
        if (requestCode == REQ_VIDEO_CODE) {
            // 保存选中的位置
            savePlayPosition();
            // 解析视频地址
            Gson gson = new Gson();
            // The whole reply is mapped by Gson; a null result shows the generic unknown-error
            // resource and leaves the current video and check marks as they were.
            motionVideoData = gson.fromJson(json.toString(), MotionVideoData.class);
            if (motionVideoData != null) {
                videoTitle = motionVideoData.getTitle();
                videoPlayer.setCoverUrl(motionVideoData.getCover()).disableStatusBarOnFullscreen();
                // The server's last position is in seconds and the player takes milliseconds, e.g.
                // 120 becomes 120000L.
                videoPlayer.playUrlFromPosition(motionVideoData.getVideocode(), motionVideoData.getTitle(), motionVideoData.getLastposition() * 1000L);
                videoPlayer.setChannelNumber(currentVid);
                // Marks the new item only once its address has arrived, so a failed request leaves
                // the old check mark in place.
                messageHandler.sendEmptyMessage(11);
            } else {
                showErrorRes(R.string.unknown_error);
            }
        }
    }

    /**
     * Sets currentVid before the request goes out, so the timers and the refresh methods use the
     * new vid even while it loads; an empty vid returns without changing anything.
     */
    public void requestVideoCode(String courseId, String module, String vid, boolean autoPlay) {
        if (TextUtils.isEmpty(vid)) return;
        currentVid = vid;

        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.loadAccount(context).getUid());
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("courseid", courseId);
        params.put("type", module);
        params.put("vid", vid);
        params.put("ip", NetworkUtils2.getIpAddress());
        // Sends the player's current definition, which is how onDefinitionSelected gets the newly
        // chosen quality into a fresh request.
        params.put("definition", videoPlayer.getDefinition());
        params.put("market", App.channelName);
        doRequest(
                App.baseUrl + "/video/getvideocode",
                "【动态视频】获取视频地址",
                params,
                REQ_VIDEO_CODE,
                autoPlay,
                true
        );
    }

    /**
     * Moves to the next item and wraps around after the last one, e.g. with 5 items and firstIndex
     * 4, it becomes 5, which equals the size, so it is set back to 0.
     */
    public void playNextFirstLevel() {
        ViewVideoAct.selectedFirst = ++ViewVideoAct.firstIndex;
        int videoListSize = videoList.size();
        if (ViewVideoAct.firstIndex == videoListSize) {
            // 到了最后一个，继续下一个位置为第一个视频
            ViewVideoAct.firstIndex = 0;
            ViewVideoAct.selectedFirst = 0;
        }
        // If the list holds a null entry here, no request is made and playback stays stopped.
        currentOne = videoList.get(ViewVideoAct.firstIndex);
        if (currentOne != null) {
            currentVid = currentOne.getVid();
            requestVideoCode(courseId, module, currentOne.getVid(), true);
        }
    }

    /**
     * Scans the flat list for currentVid, and the last match wins; if the saved index is out of
     * range it falls back to 0, then marks that item checked and takes its vid.
     */
    public final void locateFirstLevelSelection() {
        if (videoList == null) return;
        for (int i = 0; i < videoList.size(); i++) {
            VideolistOne videolistOne = videoList.get(i);
            //记住的VID
            if (!TextUtils.isEmpty(currentVid) && TextUtils.equals(currentVid, videolistOne.getVid())) {
                ViewVideoAct.selectedFirst = i;
            }
        }
        // On an empty list no selection is made and currentVid keeps its value.
        if (videoList.size() > 0) {
            try {
                currentOne = videoList.get(ViewVideoAct.selectedFirst);
            } catch (IndexOutOfBoundsException e) {
                ViewVideoAct.selectedFirst = 0;
                currentOne = videoList.get(ViewVideoAct.selectedFirst);
            }
            currentVid = currentOne.getVid();
            videoList.get(ViewVideoAct.selectedFirst).setIscheck(true);
        }
    }

    /**
     * Advances like a two-digit counter: next child in the same group, then the first child of the
     * next group, then (0,0) after the last group. E.g. group sizes [3,2]: from (0,2) it goes to
     * (1,0), and from (1,1) it goes to (0,0).
     */
    public void playNextSecondLevel() {

        ViewVideoAct.selectedFirst = ViewVideoAct.firstIndex;
        ViewVideoAct.selectedSecond = ++ViewVideoAct.secondIndex;

        int videoListSize = videoList.size();
        // selectedFirst was just set equal to firstIndex, so this is the size of the current
        // group.
        int oneListSize = videoList.get(ViewVideoAct.selectedFirst).getOnelist().size();
        if (ViewVideoAct.secondIndex < oneListSize) {
            ViewVideoAct.selectedSecond = ViewVideoAct.secondIndex;
        } else {
            // 进入下一个栏目
            ViewVideoAct.firstIndex++;
            ViewVideoAct.secondIndex = 0;
            ViewVideoAct.selectedSecond = ViewVideoAct.secondIndex;
            if (ViewVideoAct.firstIndex < videoListSize) {
                ViewVideoAct.selectedFirst = ViewVideoAct.firstIndex;
            } else {
                ViewVideoAct.firstIndex = 0;
                ViewVideoAct.selectedFirst = 0;
                ViewVideoAct.secondIndex = 0;
                ViewVideoAct.selectedSecond = 0;
            }
        }
        // In every branch the cursor and selection indexes are left equal, so this child is the
        // one that refreshSecondLevelChecks will mark.
        currentTwo = videoList.get(ViewVideoAct.firstIndex).getOnelist().get(ViewVideoAct.secondIndex);
        if (currentTwo != null) {
            currentVid = currentTwo.getVid();
            requestVideoCode(courseId, module, currentTwo.getVid(), true);
        }
    }

    /**
     * The last child whose vid matches currentVid wins; groups with a null child list are skipped.
     */
    public final void locateSecondLevelSelection() {
        if (videoList == null) return;
        for (int i = 0; i < videoList.size(); i++) {
            if (videoList.get(i).getOnelist() == null) continue;
            for (int j = 0; j < videoList.get(i).getOnelist().size(); j++) {
                VideolistTwo videolistTwo = videoList.get(i).getOnelist().get(j);
                if (!TextUtils.isEmpty(currentVid) && TextUtils.equals(currentVid, videolistTwo.getVid())) {
                    ViewVideoAct.selectedFirst = i;
                    ViewVideoAct.selectedSecond = j;
                }
            }
        }
        if (videoList.size() > 0) {
            try {
                currentTwo = videoList.get(ViewVideoAct.selectedFirst).getOnelist().get(ViewVideoAct.selectedSecond);
            } catch (IndexOutOfBoundsException | NullPointerException e) {
                ViewVideoAct.selectedFirst = 0;
                ViewVideoAct.selectedSecond = 0;
                currentTwo = null;
                for (int i = 0; i < videoList.size() && currentTwo == null; i++) {
                    if (videoList.get(i).getOnelist() != null && videoList.get(i).getOnelist().size() > 0) {
                        ViewVideoAct.selectedFirst = i;
                        currentTwo = videoList.get(i).getOnelist().get(0);
                    }
                }
                if (currentTwo == null) {
                    return;
                }
            }
            currentVid = currentTwo.getVid();
            // Sets the check flag on the model before any adapter exists; refreshSecondLevelChecks
            // later clears all flags and sets it again.
            videoList.get(ViewVideoAct.selectedFirst).getOnelist().get(ViewVideoAct.selectedSecond).setIscheck(true);
        }
    }

    /**
     * Advances like a three-digit counter: leaf, then chapter, then group, wrapping to (0,0,0).
     * Chapters are read through thirdAdapter.getChild, so setupListViews must already have built
     * the grade-3 adapter. E.g. at (0,0,1) in a chapter with 2 leaves, the leaf index 2 rolls over
     * to chapter (0,1), leaf 0.
     */
    public final void playNextThirdLevel() {
        ViewVideoAct.selectedFirst = ViewVideoAct.firstIndex;
        ViewVideoAct.selectedSecond = ViewVideoAct.secondIndex;
        ViewVideoAct.selectedThird = ++ViewVideoAct.thirdIndex;

        int videoListSize = videoList.size();
        int oneListSize = videoList.get(ViewVideoAct.firstIndex).getOnelist().size();
        // Leaf count of the chapter the adapter holds at (firstIndex, secondIndex).
        int twoListSize = thirdAdapter.getChild(ViewVideoAct.firstIndex, ViewVideoAct.secondIndex).getTwolist().size();

        if (ViewVideoAct.thirdIndex < twoListSize) {
            currentVid = thirdAdapter.getChild(ViewVideoAct.firstIndex, ViewVideoAct.secondIndex).getTwolist().get(ViewVideoAct.thirdIndex).getVid();
        } else {
            ViewVideoAct.selectedSecond = ++ViewVideoAct.secondIndex;
            ViewVideoAct.thirdIndex = 0;
            ViewVideoAct.selectedThird = ViewVideoAct.thirdIndex;
            if (ViewVideoAct.secondIndex < oneListSize) {
                currentVid = thirdAdapter.getChild(ViewVideoAct.firstIndex, ViewVideoAct.secondIndex).getTwolist().get(0).getVid();
                // A chapter reached by rolling over is flagged as expanded, so its leaves are
                // visible when the list is redrawn.
                thirdAdapter.getChild(ViewVideoAct.firstIndex, ViewVideoAct.secondIndex).setExpland(true);
            } else {
                ViewVideoAct.selectedFirst = ++ViewVideoAct.firstIndex;
                ViewVideoAct.secondIndex = 0;
                ViewVideoAct.selectedSecond = ViewVideoAct.secondIndex;
                ViewVideoAct.thirdIndex = 0;
                ViewVideoAct.selectedThird = 0;
                if (ViewVideoAct.firstIndex < videoListSize) {
                    currentVid = thirdAdapter.getChild(ViewVideoAct.firstIndex, 0).getTwolist().get(0).getVid();
                    thirdAdapter.getChild(ViewVideoAct.firstIndex, ViewVideoAct.secondIndex).setExpland(true);
                } else {
                    // Past the last group, every cursor and selection index goes back to the first
                    // leaf of the first chapter.
                    ViewVideoAct.firstIndex = 0;
                    ViewVideoAct.selectedFirst = 0;
                    ViewVideoAct.secondIndex = 0;
                    ViewVideoAct.selectedSecond = 0;
                    ViewVideoAct.thirdIndex = 0;
                    ViewVideoAct.selectedThird = 0;

                    currentVid = thirdAdapter.getChild(0, 0).getTwolist().get(0).getVid();
                    thirdAdapter.getChild(0, 0).setExpland(true);
                }
            }
        }
        // Each branch has left the three cursors pointing at the next leaf, so the vids chosen in
        // the branches are replaced by this lookup.
        currentThree = thirdAdapter.getChild(ViewVideoAct.firstIndex, ViewVideoAct.secondIndex).getTwolist().get(ViewVideoAct.thirdIndex);
        currentVid = currentThree.getVid();
        requestVideoCode(courseId, module, currentThree.getVid(), true);

    }

    /**
     * The last leaf whose vid matches currentVid wins; its chapter is flagged as expanded, and the
     * check mark is set later by refreshThirdLevelChecks in message 10.
     */
    public final void locateThirdLevelSelection() {
        if (videoList == null) return;
        for (int i = 0; i < videoList.size(); i++) {
            if (videoList.get(i).getOnelist() == null) continue;
            for (int j = 0; j < videoList.get(i).getOnelist().size(); j++) {
                if (videoList.get(i).getOnelist().get(j).getTwolist() == null) continue;
                for (int k = 0; k < videoList.get(i).getOnelist().get(j).getTwolist().size(); k++) {
                    VideolistThree videolistThree = videoList.get(i).getOnelist().get(j).getTwolist().get(k);
                    if (!TextUtils.isEmpty(currentVid) && TextUtils.equals(currentVid, videolistThree.getVid())) {
                        ViewVideoAct.selectedFirst = i;
                        ViewVideoAct.selectedSecond = j;
                        ViewVideoAct.selectedThird = k;
                    }
                }
            }
        }
        if (videoList.size() > 0) {
            try {
                // A stale saved triple falls back to the first leaf of the first chapter that has
                // leaves.
                currentThree = videoList.get(ViewVideoAct.selectedFirst).getOnelist().get(ViewVideoAct.selectedSecond).getTwolist().get(ViewVideoAct.selectedThird);
            } catch (IndexOutOfBoundsException | NullPointerException e) {
                ViewVideoAct.selectedFirst = 0;
                ViewVideoAct.selectedSecond = 0;
                ViewVideoAct.selectedThird = 0;
                currentThree = null;
                for (int i = 0; i < videoList.size() && currentThree == null; i++) {
                    if (videoList.get(i).getOnelist() == null) {
                        continue;
                    }
                    for (int j = 0; j < videoList.get(i).getOnelist().size() && currentThree == null; j++) {
                        if (videoList.get(i).getOnelist().get(j).getTwolist() != null
                                && videoList.get(i).getOnelist().get(j).getTwolist().size() > 0) {
                            ViewVideoAct.selectedFirst = i;
                            ViewVideoAct.selectedSecond = j;
                            currentThree = videoList.get(i).getOnelist().get(j).getTwolist().get(0);
                        }
                    }
                }
                // If no chapter has any leaf, the method returns with currentVid unchanged.
                if (currentThree == null) {
                    return;
                }
            }
            currentVid = currentThree.getVid();
            // Only the expand flag is set here; grade 3 marks its check through the refresh
            // method.
            videoList.get(ViewVideoAct.selectedFirst).getOnelist().get(ViewVideoAct.selectedSecond).setExpland(true);

        }
    }

    /**
     * These keys must match the ones read in readIntentExtras; apply() writes in the background,
     * and the values seed the cursors on the next launch.
     */
    public final void savePlayPosition() {
        // 记住当前选中的位置
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("for_video_first_postion", ViewVideoAct.selectedFirst);
        editor.putInt("for_video_second_postion", ViewVideoAct.selectedSecond);
        editor.putInt("for_video_third_postion", ViewVideoAct.selectedThird);
        editor.apply();
    }

    /**
     * A null or empty array returns before clear(), so videoList keeps its earlier contents;
     * otherwise every entry is replaced by a Gson-mapped item.
     */
    public final void parseFirstLevelList(JSONArray array) {
        if (array == null || array.length() == 0) {
            return;
        }
        videoList.clear();
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.optJSONObject(i);
            VideolistOne oneList = new Gson().fromJson(object.toString(), VideolistOne.class);
            videoList.add(oneList);
        }
    }

    /**
     * Each group keeps its "one" title and its Gson-mapped children; when "onelist" is missing or
     * empty, setOnelist is not called and the group keeps the default its class gives it.
     */
    public final void parseSecondLevelList(JSONArray array) {
        if (array == null || array.length() == 0) {
            return;
        }
        videoList.clear();
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.optJSONObject(i);
            VideolistOne oneList = new VideolistOne();
            oneList.setOne(object.optString("one"));
            // onelist
            JSONArray array2 = object.optJSONArray("onelist");
            ArrayList<VideolistTwo> list = new ArrayList<>();
            if (array2 != null && array2.length() != 0) {
                for (int j = 0; j < array2.length(); j++) {
                    JSONObject object2 = array2.optJSONObject(j);
                    VideolistTwo twoList = new Gson().fromJson(object2.toString(), VideolistTwo.class);
                    list.add(twoList);
                }
                oneList.setOnelist(list);
            }
            videoList.add(oneList);
        }
    }

    /**
     * Builds group, chapter and leaf objects by hand down to the leaves, which are mapped by Gson;
     * a null or empty array leaves videoList unchanged.
     */
    public final void parseThirdLevelList(JSONArray array) {
        if (array == null || array.length() == 0) {
            return;
        }
        videoList.clear();
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.optJSONObject(i);
            VideolistOne oneList = new VideolistOne();
            oneList.setOne(object.optString("one"));
            // onelist
            JSONArray array2 = object.optJSONArray("onelist");
            ArrayList<VideolistTwo> list = new ArrayList<>();
            if (array2 != null && array2.length() != 0) {
                for (int j = 0; j < array2.length(); j++) {
                    JSONObject object2 = array2.optJSONObject(j);
                    VideolistTwo videolistTwo = new VideolistTwo();
                    videolistTwo.setTwo(object2.optString("two"));
                    // The first chapter of the first group starts expanded, whatever the saved
                    // selection is.
                    if (i == 0 && j == 0) {
                        videolistTwo.setExpland(true);
                    }
                    // twolist
                    JSONArray array3 = object2.optJSONArray("twolist");
                    ArrayList<VideolistThree> list3 = new ArrayList<>();
                    if (array3 != null && array3.length() != 0) {
                        for (int k = 0; k < array3.length(); k++) {
                            JSONObject object3 = array3.optJSONObject(k);
                            VideolistThree threeList = new Gson().fromJson(object3.toString(), VideolistThree.class);
                            // The first leaf starts checked; refreshThirdLevelChecks later clears
                            // every leaf and checks the saved one.
                            if (i == 0 && j == 0 && k == 0) {
                                threeList.setIscheck(true);
                            }
                            list3.add(threeList);
                        }
                        videolistTwo.setTwolist(list3);
                    }
                    list.add(videolistTwo);
                }
                oneList.setOnelist(list);
            }
            videoList.add(oneList);
        }
    }

    @Override
    public ExoVideoView getVideoView() {
        return videoPlayer;
    }

    /**
     * The definition argument itself is not read; requestVideoCode picks up the new value from
     * videoPlayer.getDefinition(), and autoPlay is false for the re-request.
     */
    @Override
    public void onDefinitionSelected(int definition) {
        requestCurrentVideo(false);
        CustomToast.makeToast(context, "正在为您切换" + videoPlayer.getDefinitionLabel(true), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onAutoNextChanged(boolean disabled) {
        // Read by the runnable posted when a video ends.
        autoNextDisabled = disabled;
    }

    public final void requestCurrentVideo(boolean autoPlay) {
        requestVideoCode(courseId, module, currentVid, autoPlay);
    }

    /**
     * Used by message 10 so the first video starts on its own once the list is ready.
     */
    public final void requestCurrentVideoAuto() {
        requestCurrentVideo(true);
    }

    // 请求视频列表
    public void requestVideoList(String module) {
        // Without a course id or module no request is sent and no loading dialog appears.
        if (courseId == null || module == null) return;
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.loadAccount(context).getUid());
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("courseid", courseId);
        params.put("type", module);
        params.put("ip", NetworkUtils2.getIpAddress());
        params.put("from", "androidapp");
        // Both parseVideoList and onVideoListError dismiss this dialog.
        showLoading(false);
        VolleyHttpUtil.sendPostRequest(context, className, App.baseUrl + "/video/getvideolist", "【动态视频】获取视频列表",
                params, response -> parseVideoList(response),
                error -> onVideoListError(error)
        );
    }

    /**
     * Message 10 is sent even when errcode is non-zero or parsing throws, so the header, selection
     * and video request then run on whatever videoList holds; the title bar shows moduleName if it
     * is non-empty, else the intent title.
     */
    private void parseVideoList(String jsonStr) {
        dismissDialogs();
        try {
            JSONObject object = new JSONObject(jsonStr);
            if (object.optInt("errcode") == 0) {
                moduleName = object.optString("moduleName");
                // Overwrites the default of 2 before choosing the parser, so the list shape and
                // every later grade branch follow the server.
                grade = object.optInt("grade");
                isShare = object.optString("isshare");
                videoCount = object.optInt("videoCount");
                validDay = object.optString("validay");
                // Without a "list" key no parser runs and videoList keeps its contents.
                if (object.has("list")) {
                    JSONArray array = object.optJSONArray("list");
                    if (grade == 1) parseFirstLevelList(array);
                    else if (grade == 2) parseSecondLevelList(array);
                    else if (grade == 3) parseThirdLevelList(array);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        messageHandler.sendEmptyMessage(10);
        if (TextUtils.isEmpty(moduleName)) {
            titleBarName.setText(title);
        } else {
            titleBarName.setText(moduleName);
        }
    }

    /**
     * A network failure sends no message 10, so no list view is built and no video is requested;
     * only the title is set.
     */
    private void onVideoListError(VolleyError error) {
        dismissDialogs();
        showToast(R.string.network_error);
        if (TextUtils.isEmpty(moduleName)) {
            titleBarName.setText(title);
        } else {
            titleBarName.setText(moduleName);
        }
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // Returns false, so the click is not consumed here.
        return false;
    }

    @Override
    public void onGroupExpand(int groupPosition) {
        // Collapses every group except the one just opened and the selected group, so at most two
        // groups stay open.
        for (int index = 0; index < videoList.size(); index++) {
            if (index != groupPosition && index != ViewVideoAct.selectedFirst) {
                thirdLevelListView.collapseGroup(index);
            }
        }
    }

    /**
     * Must run before requestVideoList because it sets courseId and module; the saved indexes seed
     * both the selection and the advance cursors, and they are 0 when nothing has been saved.
     */
    public final void readIntentExtras(Intent n) {
        title = n.getStringExtra("title");
        module = n.getStringExtra("module");
        courseId = n.getStringExtra("courseId");
        // The preferences name is uid + courseId + module concatenated with no separator.
        String mName = App.loadAccount(context).getUid() + courseId + module;
        preferences = new PrefsStore(context, mName, Context.MODE_PRIVATE);
        ViewVideoAct.selectedFirst = ViewVideoAct.firstIndex = preferences.getInt("for_video_first_postion", 0);
        ViewVideoAct.selectedSecond = ViewVideoAct.secondIndex = preferences.getInt("for_video_second_postion", 0);
        ViewVideoAct.selectedThird = ViewVideoAct.thirdIndex = preferences.getInt("for_video_third_postion", 0);
    }

    /**
     * Shows one of the three list views by grade and builds a new adapter over the shared
     * videoList, so the flags set by the parse and locate steps are drawn; each tap sets the
     * selection indexes and currentVid, then requests that video with autoplay.
     */
    public final void setupListViews() {
        if (grade == 1) {
            firstListView.setVisibility(View.VISIBLE);
            secondLevelListView.setVisibility(View.GONE);
            thirdLevelListView.setVisibility(View.GONE);

            firstListView.setEmptyView(findViewById(R.id.relayout_live));
            firstAdapter = new FirstLevelAdapter(context, videoList);
            firstListView.setAdapter(firstAdapter);
            firstListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    // A manual tap sets MainActivity.autoPlayNext to false; the grade-2 handler
                    // does the same, but the grade-3 chapter tap does not.
                    MainActivity.autoPlayNext = false;
                    currentOne = videoList.get(position);
                    ViewVideoAct.selectedFirst = position;
                    currentVid = currentOne.getVid();
                    // The cursor (firstIndex) is not set here; refreshFirstLevelChecks copies it
                    // from selectedFirst once the address arrives.
                    requestVideoCode(courseId, module, currentVid, true);
                }
            });
        } else if (grade == 2) {
            firstListView.setVisibility(View.GONE);
            secondLevelListView.setVisibility(View.VISIBLE);
            thirdLevelListView.setVisibility(View.GONE);

            secondLevelListView.setGroupIndicator(null);
            secondLevelListView.setDividerHeight(0);
            secondLevelListView.setChildDivider(null);
            secondLevelListView.setEmptyView(findViewById(R.id.relayout_live));
            secondAdapter = new SecondLevelAdapter(context, videoList, isShare);
            secondLevelListView.setAdapter(secondAdapter);
            secondLevelListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                @Override
                public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                    MainActivity.autoPlayNext = false;
                    VideolistTwo twoList = videoList.get(groupPosition).getOnelist().get(childPosition);
                    currentTwo = twoList;
                    ViewVideoAct.selectedFirst = groupPosition;
                    ViewVideoAct.selectedSecond = childPosition;
                    currentVid = currentTwo.getVid();
                    requestVideoCode(courseId, module, currentVid, true);
                    // Returns true to consume the click after handling it.
                    return true;
                }
            });
        } else if (grade == 3) {
            firstListView.setVisibility(View.GONE);
            secondLevelListView.setVisibility(View.GONE);
            thirdLevelListView.setVisibility(View.VISIBLE);

            thirdLevelListView.setGroupIndicator(null);
            thirdLevelListView.setEmptyView(findViewById(R.id.relayout_live));
            thirdAdapter = new VideoChapterAdapter(context, videoList, isShare);
            thirdLevelListView.setAdapter(thirdAdapter);
            // Group expansion and child clicks go to this activity's onGroupExpand and
            // onChildClick.
            thirdLevelListView.setOnGroupExpandListener(ForVideoActivity.this);
            thirdLevelListView.setOnChildClickListener(ForVideoActivity.this);
            thirdAdapter.setClickListener(new VideoChapterAdapter.ChapterClickListener() {
                @Override
                public void onChapterClick(int groupPosition, int childPosition, int childChildPosition) {
                    // Chapter taps set the ViewVideoAct selection indexes; the advance cursor
                    // follows them when the check marks are refreshed.
                    currentThree = videoList.get(groupPosition).getOnelist().get(childPosition).getTwolist().get(childChildPosition);
                    ViewVideoAct.selectedFirst = groupPosition;
                    ViewVideoAct.selectedSecond = childPosition;
                    ViewVideoAct.selectedThird = childChildPosition;
                    currentVid = currentThree.getVid();
                    requestVideoCode(courseId, module, currentVid, true);
                }
            });
            thirdLevelListView.setGroupIndicator(null);
            thirdLevelListView.setDividerHeight(0);
            thirdLevelListView.setChildDivider(null);
            // Group 0 is opened first; refreshThirdLevelChecks later expands the selected group,
            // and onGroupExpand lets both stay open.
            thirdLevelListView.expandGroup(0);
            thirdLevelListView.setDrawSelectorOnTop(true);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters: extras first for courseId and module, then the views the callbacks use,
        // then the list request; the timer tasks check currentVid and isPlaying2, so ticks before
        // playback do nothing.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_for_video);
        readIntentExtras(getIntent());
        initViews();
        requestVideoList(module);
        heartbeatManager = new StudyLogger(context);
        heartbeatManager.startTimer(videoCodeTask);
        heartbeatManager.setCourseId(courseId);
        playRecorder = new PlayPositionReporter(context);
        playRecorder.startTimer(recordPositionTask);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-enables both reporters when they are found stopped on return to the screen.
        if (heartbeatManager != null && !heartbeatManager.isRunning()) {
            heartbeatManager.setEnabled(Boolean.TRUE);
        }
        if (playRecorder != null && !playRecorder.getEnabled()) {
            playRecorder.setEnabled(Boolean.TRUE);
        }
    }

    @Override
    public void onDestroy() {
        // Cancels both timers and removes every pending message and runnable, including a pending
        // auto-next.
        super.onDestroy();
        //关闭心跳计时器
        if (heartbeatManager != null) {
            heartbeatManager.cancelTimer();
        }
        //关闭播放记录计时器
        if (playRecorder != null) {
            playRecorder.cancelTask();
        }
        //handler销毁
        if (messageHandler != null) {
            messageHandler.removeCallbacksAndMessages(null);
        }
    }

    public final void initViews() {
        statusBackground = findViewById(R.id.statu_background);
        titleBar = findViewById(R.id.title_bar);
        titleBarName = findViewById(R.id.title_bar_name);
        expirationTimeTv = findViewById(R.id.expiration_time_tv);
        videoNumberTv = findViewById(R.id.video_number_tv);
        videoPlayer = findViewById(R.id.exo_video_player);
        // Playback callbacks start reaching this activity from here on.
        videoPlayer.setVideoListener(this);
        videoPlayer.setReplayText("视频已播放完成，点击重新播放\n即将自动进入下一个视频");
        // 去掉下载功能
        videoPlayer.setDownloadEnabled(false);

        listLayout = findViewById(R.id.list_layout);
        firstListView = findViewById(R.id.first_listview);
        secondLevelListView = findViewById(R.id.second_level_exlistview);
        thirdLevelListView = findViewById(R.id.three_level_exlistview);
    }

    @Override
    public void initStatusBar() {
        super.initStatusBar();
        if (!PermissionUtil.setStatusBarLightMode(this, true)) {
            PermissionUtil.setStatusBarColor(this, 1426063360);
        }
    }

    @Override
    public void onScreenOrientationChanged(OrientationMonitor.ScreenOrientation orientation) {
        // Landscape hides the status bar, title bar and list so the player fills the screen;
        // portrait shows them again.
        if (orientation == OrientationMonitor.ScreenOrientation.LANDSCAPE) { // 横屏
            PermissionUtil.setStatusBarLightMode(this, false);
            // 横屏状态下创建全屏需要调用一下方法
            PermissionUtil.setStatusBarVisible(this, false);
            statusBackground.setVisibility(View.GONE);
            titleBar.setVisibility(View.GONE);
            listLayout.setVisibility(View.GONE);
        } else {
            PermissionUtil.setStatusBarLightMode(this, true);
            statusBackground.setVisibility(View.VISIBLE);
            titleBar.setVisibility(View.VISIBLE);
            listLayout.setVisibility(View.VISIBLE);

            videoPlayer.disableStatusBarOnFullscreen();
        }
    }

    @Override
    public void onBackPressed() {
        // While the player is locked, back does nothing; in landscape it leaves fullscreen instead
        // of closing the screen.
        if (videoPlayer.getIsLock()) {
            return;
        }
        if (videoPlayer != null && videoPlayer.isLandscapeMode()) {
            videoPlayer.setFullscreenEnabled(false);
        } else {
            super.onBackPressed();
        }
    }

    // 刷新第一级视频的选中状态
    public void refreshFirstLevelChecks() {
        // Clears every check and marks selectedFirst; copying it into firstIndex makes the next
        // automatic advance continue from the item just chosen.
        if (videoList == null || videoList.size() == 0) return;
        for (int i = 0; i < videoList.size(); i++) {
            videoList.get(i).setIscheck(false);
        }
        ViewVideoAct.firstIndex = ViewVideoAct.selectedFirst;
        videoList.get(ViewVideoAct.selectedFirst).setIscheck(true);
        firstAdapter.notifyDataSetChanged();
    }

    // 刷新第二级视频的选中状态
    public void refreshSecondLevelChecks() {
        // Clears every child's check, copies the selection into the cursors, marks the selected
        // child and expands its group.
        if (videoList == null || videoList.size() == 0) return;
        for (int i = 0; i < videoList.size(); i++) {
            //加个空判断避免没有数据出异常
            if (videoList.get(i).getOnelist() == null) continue;
            for (int j = 0; j < videoList.get(i).getOnelist().size(); j++) {
                videoList.get(i).getOnelist().get(j).setIscheck(false);
            }
        }
        // 设置选中的位置
        ViewVideoAct.firstIndex = ViewVideoAct.selectedFirst;
        ViewVideoAct.secondIndex = ViewVideoAct.selectedSecond;
        videoList.get(ViewVideoAct.selectedFirst).getOnelist().get(ViewVideoAct.selectedSecond).setIscheck(true);
        secondLevelListView.expandGroup(ViewVideoAct.selectedFirst);
        secondAdapter.notifyDataSetChanged();
    }

    // 刷新第三级视频的选中状态
    public void refreshThirdLevelChecks() {
        // Clears every leaf's check, copies all three selection indexes into the cursors, marks
        // the selected leaf and expands its group.
        if (videoList == null || videoList.size() == 0) return;
        for (int i = 0; i < videoList.size(); i++) {
            //加个空判断避免没有数据出异常
            if (videoList.get(i).getOnelist() == null) continue;
            for (int j = 0; j < videoList.get(i).getOnelist().size(); j++) {
                if (videoList.get(i).getOnelist().get(j).getTwolist() == null)
                    continue;
                for (int k = 0; k < videoList.get(i).getOnelist().get(j).getTwolist().size(); k++) {
                    videoList.get(i).getOnelist().get(j).getTwolist().get(k).setIscheck(false);
                }
            }
        }
        // 设置选中的位置
        ViewVideoAct.firstIndex = ViewVideoAct.selectedFirst;
        ViewVideoAct.secondIndex = ViewVideoAct.selectedSecond;
        ViewVideoAct.thirdIndex = ViewVideoAct.selectedThird;
        videoList.get(ViewVideoAct.selectedFirst).getOnelist().get(ViewVideoAct.selectedSecond).getTwolist().get(ViewVideoAct.selectedThird).setIscheck(true);
        thirdAdapter.notifyDataSetChanged();
        thirdLevelListView.expandGroup(ViewVideoAct.selectedFirst);
    }

}
