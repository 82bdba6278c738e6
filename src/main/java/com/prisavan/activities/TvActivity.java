/*
 * Plays a course's knowledge-point videos from a three-level chapter tree and decides which point
 * plays next. Startup reads intent extras, binds views, starts two timer tasks and requests the
 * chapter list. That response is parsed into classList and re-posted to the message handler, which
 * picks the current point, requests its detail, and builds or rebuilds the two-page pager. The
 * detail response starts playback from the stored position and clears awaitingNewVideo, so
 * position reports resume only once the new video is set. knowPointId, module and classList are
 * shared by the timers, the pager, the download dialog and both next-point walks, and the last
 * point chosen is saved per user and course.
 */
package com.prisavan.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import app.dialog.DownloadDialog;
import app.download2.CoursewareCacheHelper;
import app.download2.VideoCacheHelper;
import app.player.ExoPlayerActivity;
import app.settings.SettingsManager;
import app.ui.BaseDialog;
import app.ui.CustomToast;
import app.ui.VideoOperationDialog;
import app.util.PermissionUtil;
import app.util.PlayPositionReporter;
import app.util.PrefsStore;
import app.util.StudyLogger;

import cn.talnono.R;

import com.prisavan.App;
import com.prisavan.bean.ClassListBaen;
import com.prisavan.bean.HandoutBean;
import com.prisavan.exoplayer.ExoVideoView;
import com.prisavan.exoplayer.OrientationMonitor;
import com.prisavan.fragments.HandOutFragment;
import com.prisavan.fragments.NationalIntensiveFragment;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 国家教材精讲
 */

public class TvActivity extends ExoPlayerActivity implements View.OnClickListener {

    /**
     * MSG_GET_POSITION is only posted by progressTask to the handler. The other three are request
     * tags, and MSG_GET_ALL_KNOWPOINT is also reused as the handler message sent after the
     * chapter-list response.
     */
    private static final int MSG_GET_POSITION = 2;
    private static final int MSG_GET_KNOWPOINT_DETAIL = 776;
    private static final int MSG_EVALUATION_DETAIL = 4641;
    private static final int MSG_GET_ALL_KNOWPOINT = 25139;

    public ViewPager viewPager;
    public ImageView addImage;
    public List<Fragment> fragments;
    public TextView expireTimeView;
    public TextView videoCountView;
    public TextView titleView;
    /**
     * Detail of the loaded point. It stays null until the first detail response, and the download
     * click does nothing while it is null.
     */
    public HandoutBean handoutBean;
    public String memberSystemId;
    public String title;
    /**
     * Id of the point being shown. It is set before its detail request returns, and both
     * next-point walks find the current position in classList by this id.
     */
    public String knowPointId;
    public String courseId;
    public String validDay;
    public String isBuy;
    public int videoCount;
    /**
     * Chapter tree (getFst, getSnd, getTrd) parsed from the chapter-list response. The next-point
     * walks read it unchecked, and it is first assigned only when that response arrives.
     */
    public ClassListBaen classList;
    public String module;
    /**
     * Only the value 1 makes loadChaptersIfClass request the chapter list. The intent default is
     * 1, and every request started by a next-point walk sets it back to 1.
     */
    public int classMode;
    public boolean isEvaluation = false;
    /**
     * Set true by any detail or chapter-list success and false on errcode 10003. The comment
     * button opens the evaluation request only while this is true.
     */
    public boolean isSigned;
    public LinearLayout videoTabLayout;
    public LinearLayout noteTabLayout;
    public TextView videoTabText;
    public TextView noteTabText;
    public View videoTabLine;
    public View noteTabLine;
    public CoursePagerAdapter pagerAdapter;
    public ExoVideoView videoPlayer;
    /**
     * Set once a next-point walk issues a request. After that, each pager rebuild tries to
     * highlight knowPointId in the chapter list.
     */
    public boolean isPlayingKnowPoint = false;
    public PrefsStore prefs;

    /**
     * 从首页的点播进入
     */
    public boolean isHomeVideo;
    public String modelTitle;
    public String productTitle;
    public String categoryId;
    public String courseTitle;
    public String categoryTitle;
    public String commodityTitle;

    /**
     * isPlaying latches true at the first PLAYING state. isVideoPlaying is true only while in
     * PLAYING. isPaused mirrors control visibility and cancels the automatic switch after a video
     * ends.
     */
    public boolean isPlaying = false;
    public boolean isVideoPlaying = false;
    public boolean isPaused = false;
    public long playPosition = -1;
    /**
     * Throttle for points that are neither bought nor free: a request goes out only when more than
     * 4000 ms have passed since the last one. For example, with a switch at 10000 ms, a try at
     * 13000 ms is blocked and one at 14001 ms goes through.
     */
    public long lastAutoSwitchTime = 0L;
    public long autoSwitchIntervalMs = 4000L;
    //新考点的视频尚未载入时，不上报播放进度
    private boolean awaitingNewVideo = false;
    /**
     * Posts MSG_GET_POSITION instead of reading the player itself, so the read happens in
     * handleOtherMessage on the handler's thread.
     */
    public TimerTask progressTask = new TimerTask() {
        @Override
        public void run() {
            messageHandler.obtainMessage(MSG_GET_POSITION).sendToTarget();
        }
    };
    public StudyLogger recordManager;
    public PlayPositionReporter studyTimeRecorder;
    /**
     * Reports watching for the current point and module on each tick, but only while a point id is
     * set and the player is in the PLAYING state.
     */
    public TimerTask recordTask = new TimerTask() {
        @Override
        public void run() {
            if (!TextUtils.isEmpty(knowPointId)) {
                if (isVideoPlaying) {
                    recordManager.reportWatchVod(knowPointId, module);
                }
            }
        }
    };
    public String handoutName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tv);
        ((View) findViewById(R.id.linear_lbl_tv_list).getParent()).setVisibility(View.GONE); // the shared layout's other strip (TvAct's)
        // Extras must be read before bindViews, which shows the title, and before the timers and
        // chapter request, which use courseId, module and knowPointId.
        readIntentExtras(getIntent());
        bindViews();
        setupListeners();

        // Both timers start before any video loads. Their tasks check the playing state first, so
        // early ticks report nothing.
        recordManager = new StudyLogger(context);
        recordManager.startTimer(recordTask);
        recordManager.setCourseId(courseId);
        studyTimeRecorder = new PlayPositionReporter(context);
        studyTimeRecorder.startTimer(progressTask);

        // Starts the chain: chapter list, then the handler, then the current point's detail, then
        // playback.
        refreshChapters();
    }

    public final void readIntentExtras(Intent intent) {
        courseId = intent.getStringExtra("courseId");

        // Preferences are keyed by the user id followed by the course id, so the saved last-play
        // point is kept per user and per course.
        String uidCourse = App.loadAccount(context).getUid() + courseId;
        prefs = new PrefsStore(context, uidCourse, Context.MODE_PRIVATE);
        // An explicit kpid extra wins. Otherwise the point saved by a next-point walk is restored,
        // and if that is empty too, the walk starts from the first point.
        knowPointId = getIntent().getStringExtra("kpid");
        if (TextUtils.isEmpty(knowPointId))
            knowPointId = prefs.getString("kpid_gjjcjj_lastPlay","");
        title = getIntent().getStringExtra("title");
        if (title == null) {
            title = "国家教材精讲";
        }
        module = getIntent().getStringExtra("module");
        classMode = getIntent().getIntExtra("isClass", 1);
        //从首页的点播进入
        isHomeVideo = intent.getBooleanExtra("isHomeVideo", false);
        memberSystemId = intent.getStringExtra("memberSystemid");
        modelTitle = intent.getStringExtra("modelTitle");
        categoryId = intent.getStringExtra("categoryId");
        courseTitle = intent.getStringExtra("coursetitle");
        categoryTitle = intent.getStringExtra("categorytitle");
        commodityTitle = intent.getStringExtra("commoditytitle");
    }

    public final void bindViews() {
        viewPager = findViewById(R.id.id_view_pager);
        videoPlayer = findViewById(R.id.exo_video_player);
        videoPlayer.setReplayText("视频已播放完成，点击重新播放\n即将自动进入下一个视频");
        videoTabLayout = findViewById(R.id.shiping_ll);
        noteTabLayout = findViewById(R.id.jiangyi_ll);
        videoTabText = findViewById(R.id.shiping_tv);
        noteTabText = findViewById(R.id.jiangyi_Tv);
        videoTabLine = findViewById(R.id.lineforbuypre1s);
        noteTabLine = findViewById(R.id.lineforbuypre2s);
        expireTimeView = findViewById(R.id.id_expirationtime_tv);
        videoCountView = findViewById(R.id.id_number_tv);
        titleView = findViewById(R.id.title_bar_name);
        titleView.setText(title);
        addImage = findViewById(R.id.id_add_img);
        addImage.setOnClickListener(this);

        initFragments();
    }

    public final void setupListeners() {
        videoTabLayout.setOnClickListener(this);
        noteTabLayout.setOnClickListener(this);

        videoPlayer.setVideoListener(new ExoVideoView.VideoListener() {
            @Override
            public void onDefinitionSelected(int which) {
                CustomToast.makeToast(context, "正在为您切换" + videoPlayer.getDefinitionLabel(true),
                        Toast.LENGTH_SHORT).show();
                // Reloads the chapter list. Its handler step replays the current point, and
                // loadKnowPointDetail sends the newly selected definition with that request.
                loadChaptersIfClass(false);
            }

            @Override
            public void onScreenOrientationChanged(OrientationMonitor.ScreenOrientation screenOrientation) {
                // Landscape hides the status bar, system UI, status background and title bar.
                // Portrait shows the status bar, background and title bar again.
                if (screenOrientation == OrientationMonitor.ScreenOrientation.LANDSCAPE) {
                    PermissionUtil.setStatusBarVisible(TvActivity.this, false);
                    PermissionUtil.hideSystemUi(TvActivity.this);
                    findViewById(R.id.statu_background).setVisibility(View.GONE);
                    findViewById(R.id.title_bar).setVisibility(View.GONE);
                } else {
                    PermissionUtil.setStatusBarVisible(TvActivity.this, true);
                    findViewById(R.id.statu_background).setVisibility(View.VISIBLE);
                    findViewById(R.id.title_bar).setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onDownloadClicked(boolean isHomeVideo) {
                // Downloads are offered only after a detail response has supplied handout data.
                if (handoutBean == null) {
                    return;
                }
                DownloadDialog dialog = new DownloadDialog(TvActivity.this,
                        new DownloadDialog.DownloadCallback() {
                            @Override
                            public void onVideoDownload() {
                                VideoCacheHelper.cacheVideoDecoded(TvActivity.this, true,
                                        videoPlayer.getDownloadUrl(), getDisplayTitle(),
                                        knowPointId, module, "国家精讲",
                                        true, false);
                            }

                            @Override
                            public void onCoursewareDownload() {
                                if (handoutBean != null) {
                                    CoursewareCacheHelper.cacheCoursewareNow(
                                            (BaseApiActivity)context,
                                            handoutBean.getLecturenotes(), getDisplayTitle(),
                                            knowPointId, getDisplayTitle(), true);
                                }
                            }
                        });
                // The dialog gets whether this point's video and courseware can be cached, plus
                // the display title and the lecture-notes URL.
                dialog.show(
                        VideoCacheHelper.checkCacheable(context, knowPointId, false),
                        CoursewareCacheHelper.checkCacheable(context, knowPointId, false),
                        getDisplayTitle(), handoutBean.getLecturenotes());
            }

            @Override
            public void onControlsVisibilityChanged(boolean isVisible) {
                // If the controls become visible during the end-of-video delay, the automatic
                // switch below is cancelled.
                isPaused = isVisible;
            }

            @Override
            public void onPlaybackStateChanged(ExoVideoView.PlaybackState state) {
                // isVideoPlaying gates both the watch report and the position report.
                isVideoPlaying = state == ExoVideoView.PlaybackState.PLAYING;
                if (!isPlaying && isVideoPlaying)
                    isPlaying = true;
                // On ENDED, isPaused is cleared and the next point is played 3000 ms later, unless
                // the controls were shown in the meantime. onDestroy removes this runnable along
                // with all other handler callbacks.
                if (state == ExoVideoView.PlaybackState.ENDED) {
                    isPaused = false;
                    messageHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (isPaused)
                                return;
                            playNextVideo();
                        }
                    }, 3 * 1000);
                }
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Keeps the tab underline in step with swipes. Only pages 0 and 1 exist.
                switch (position) {
                    case 0:
                        showVideoTabLine();
                        break;
                    case 1:
                        showNoteTabLine();
                        break;
                }
            }
        });
    }

    public final void initFragments() {
        // With two pages, a limit of 2 keeps both fragments alive while switching between them.
        viewPager.setOffscreenPageLimit(2);//设置缓存数量
        // Holds the page instances the adapter hands out. refreshFragments replaces them, so casts
        // of fragments.get(0) always see the newest instance.
        fragments = new ArrayList<>();
        fragments.add(new NationalIntensiveFragment());
        fragments.add(new HandOutFragment());
    }

    public final void refreshChapters() {
        loadChaptersIfClass(true);
    }

    public final void loadChaptersIfClass(boolean showDialog) {
        // With any other classMode, neither the chapter list nor playback is loaded.
        if (classMode == 1) {
            loadKnowPoints();
        }
    }

    public void loadKnowPoints() {
        //获取课程知识点
        Map<String, String> params = new HashMap<>();
        params.put("courseid", courseId);
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("uid", App.loadAccount(context).getUid());
        showLoading(false);
        // The reply arrives in onJsonSuccess under MSG_GET_ALL_KNOWPOINT. For this tag,
        // sendErrorMessage shows its own dialogs for errcodes 10003 and 40036.
        super.doRequest(App.apiBaseUrl + "/knowPoint/getlist", "【章节课】获取章节考点列表", params, MSG_GET_ALL_KNOWPOINT, false, true);
    }

    public final void showNoteTabLine() {
        videoTabLine.setVisibility(View.GONE);
        noteTabLine.setVisibility(View.VISIBLE);
    }

    public final void showVideoTabLine() {
        videoTabLine.setVisibility(View.VISIBLE);
        noteTabLine.setVisibility(View.GONE);
    }

    /**
     * Serves the two pages from fragments and fills their arguments from the activity's current
     * state each time the pager asks for a page.
     */
    public class CoursePagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {

        public FragmentManager fm;

        public CoursePagerAdapter(FragmentManager fm) {
            super(fm);
            this.fm = fm;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            //创建Fragment数据
            Bundle bundle = new Bundle();
            // Arguments are written into the existing instance from fragments, not into a new one,
            // so they reflect classList, knowPointId and handoutBean at the moment the page is
            // requested.
            switch (position) {
                case 0:
                    //向NationalIntensiveFragment传递章节列表
                    bundle.putString("ClassListBaen", new Gson().toJson(classList));
                    bundle.putString("courseId", courseId);
                    bundle.putString("kpid", knowPointId);
                    bundle.putString("module", module);
                    bundle.putBoolean("isUpDataSet", true);
                    bundle.putInt("tag",1);
                    break;
                case 1:
                    // The handout page gets arguments only when both the name and the
                    // lecture-notes URL are present. Otherwise its bundle stays empty, as on a
                    // list-path rebuild before any detail response.
                    if (handoutBean != null && handoutBean.getName() != null
                            && handoutBean.getLecturenotes() != null) {
                        bundle.putInt("isClass", classMode);
                        bundle.putInt("tag", 1);
                        bundle.putString("kpid", knowPointId);
                        bundle.putString("title", handoutBean.getName());
                        bundle.putString("kejianurl", handoutBean.getLecturenotes());
                    }
                    break;
            }
            //fragment需要绑定的参数
            fragments.get(position).setArguments(bundle);
            //绑定参数之后再传递给适配器
            return fragments.get(position);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes notifyDataSetChanged drop and re-add every page, which lets
            // refreshFragments swap in new instances.
            return POSITION_NONE;
        }

        /**
         * 更新fragment
         */
        public void refreshFragments() {
            // Removes every fragment the manager holds, not only the two pages. commitNow finishes
            // the removal before the new instances are added and the pager is notified.
            List<Fragment> fragmentList = fm.getFragments();
            FragmentTransaction fragmentTransaction = fm.beginTransaction();
            for (Fragment fragment : fragmentList) {
                fragmentTransaction.remove(fragment);
            }
            fragmentTransaction.commitNow();
            fragments.clear();
            fragments.add(new NationalIntensiveFragment());
            fragments.add(new HandOutFragment());
            pagerAdapter.notifyDataSetChanged();
        }
    }

    public void playKnowPoint(String courseId, String module, String knowPointId) {
        loadKnowPointDetail(courseId, module, knowPointId, true);
    }

    @Override
    public ExoVideoView getVideoView() {
        return videoPlayer;
    }

    public String getDisplayTitle() {
        // Joins product title and handout name with no separator: "A" and "B" give "AB". An empty
        // or null productTitle gives the handout name alone.
        if (!TextUtils.isEmpty(productTitle)) {
            return productTitle + handoutName;
        } else {
            return handoutName;
        }
    }

    /**
     * 发送请求获取播放地址
     */
    public void loadKnowPointDetail(String courseId, String module, String kpid, boolean showDialog) {
        // An empty id is ignored. Otherwise module and knowPointId are updated before the response
        // arrives; position reports wait until the new point's video is set up.
        if (TextUtils.isEmpty(kpid))
            return;
        this.module = module;
        this.knowPointId = kpid;
        this.awaitingNewVideo = true;

        Map<String, String> params = new HashMap<>();
        params.put("uid", App.loadAccount(context).getUid());
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("kpid", kpid);
        params.put("courseid", courseId);
        params.put("market", App.channelName);
        // The player's current definition is sent here, which is how a definition change takes
        // effect when the point is replayed.
        params.put("definition", videoPlayer.getDefinition());
        params.put("module", module);
        params.put("from", "androidapp");
        // Success arrives in onJsonSuccess under MSG_GET_KNOWPOINT_DETAIL.
        super.doRequest(App.apiBaseUrl + "/knowPoint/getdetail", "【章节课】获取考点详情", params, MSG_GET_KNOWPOINT_DETAIL, showDialog, true);
    }

    @Override
    public void onBackPressed() {
        // While the player is locked, back does nothing. In landscape it calls
        // applyFullscreen(true) on the player instead of leaving the activity.
        if (videoPlayer.getIsLock()) {
            return;
        }
        if (videoPlayer != null && videoPlayer.isLandscapeMode()) {
            videoPlayer.applyFullscreen(true);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-enables both reporters on every resume if they were disabled, and reloads the chapter
        // list when SettingsManager asks for a refresh.
        if (recordManager != null && !recordManager.getEnabled()) {
            recordManager.setEnabled(true);
        }
        if (studyTimeRecorder != null && !studyTimeRecorder.getEnabled()) {
            studyTimeRecorder.setEnabled(true);
        }
        if (SettingsManager.getInstance().shouldRefresh(context)) {
            refreshChapters();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (recordManager != null)
            recordManager.cancelTimer();
        if (studyTimeRecorder != null)
            studyTimeRecorder.cancelTask();
        if (messageHandler != null) {
            // A null token removes all pending messages and runnables, including the delayed
            // automatic switch and any queued position read.
            messageHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void handleOtherMessage(Message msg) {
        switch (msg.what) {
            case MSG_GET_ALL_KNOWPOINT:
                // Requests the current point first. The pager is then created on the first list
                // response and rebuilt on later ones.
                playNextVideoNow();
                if (pagerAdapter == null) {
                    pagerAdapter = new CoursePagerAdapter(getSupportFragmentManager());
                    viewPager.setAdapter(pagerAdapter);
                    viewPager.setCurrentItem(0);
                } else {
                    pagerAdapter.refreshFragments();
                }
                // The new chapter fragment may not have its adapter yet, in which case no
                // highlight is set here. The detail response's rebuild tries again.
                if (isPlayingKnowPoint && ((NationalIntensiveFragment) fragments.get(0)).adapter != null) {
                    ((NationalIntensiveFragment) fragments.get(0)).adapter.setCurrentKpid(knowPointId);
                }
                break;
            case MSG_GET_POSITION:
                // Position is read in milliseconds and reported in whole seconds, so 125400 ms is
                // sent as "125". A zero position, a non-playing state or a pending new video skips
                // the report.
                playPosition = videoPlayer.getCurrentPosition();
                if (!TextUtils.isEmpty(knowPointId) && playPosition > 0 && isVideoPlaying && !awaitingNewVideo) {
                    studyTimeRecorder.reportVideoPosition(knowPointId, String.valueOf(playPosition / 1000), module,productTitle,courseId);
                }
                break;
            default:
                super.handleOtherMessage(msg);
                break;
        }
    }

    /**
     * 播放当前考点对应的视频
     */
    public final void playNextVideoNow() {
        // Finds the point matching knowPointId and requests that same point. The triple loop keeps
        // the last match, and with no match, for example an empty id, the indices stay at 0, 0, 0.
        int widthover = 0;
        int heightover = 0;
        int zeroing = 0;
        int Lengthforgrade1 = classList.getFst().size();
        for (int i = 0; i < classList.getFst().size(); i++) {
            for (int j = 0; j < classList.getFst().get(i).getSnd().size(); j++) {
                for (int k = 0; k < classList.getFst().get(i).getSnd().get(j).getTrd().size(); k++) {
                    if (TextUtils.equals(classList.getFst().get(i).getSnd().get(j).getTrd().get(k).getId(), knowPointId)) {
                        widthover = i;
                        heightover = j;
                        zeroing = k;
                    }
                }
            }
        }
        // Guards the lookups below against an empty tree, or an empty second level at the chosen
        // first-level index.
        if (classList.getFst().isEmpty() || classList.getFst().get(widthover).getSnd().isEmpty()) {
            return;
        }
        int Lengthcatalogue = classList.getFst().get(widthover).getSnd().size();
        int goodscatalogueLength = classList.getFst().get(widthover).getSnd().get(heightover).getTrd().size();
        // A found index is always below its list size, so this branch runs only when the default
        // 0, 0, 0 hits an empty third-level list. It then moves to the next group, then the next
        // first-level entry, and wraps to 0, 0, 0 past the end.
        if (zeroing >= goodscatalogueLength) {
            heightover = heightover + 1;
            if (heightover >= Lengthcatalogue) {
                widthover = widthover + 1;
                if (widthover >= Lengthforgrade1) {
                    widthover = 0;
                    heightover = 0;
                    zeroing = 0;
                } else {
                    heightover = 0;
                    zeroing = 0;
                }
            } else {
                zeroing = 0;
            }
        }
        // Rejects a target whose list is empty or too short after the move, for example a wrap to
        // 0, 0, 0 when that group has no points.
        if (!hasPoint(widthover, heightover, zeroing)) {
            return;
        }
        ClassListBaen.FstBean.SndBean.TrdBean trdBean = classList.getFst().get(widthover).getSnd().get(heightover).getTrd().get(zeroing);
        String nextVideoKpid = null;
        //是否购买   买了自动播放下一个
        if ("1".equals(trdBean.getIsbuy())) {
            isPlayingKnowPoint = true;
            playKnowPoint(courseId, module, trdBean.getId());
            classMode = 1;
            videoPlayer.setDownloadEnabled(true);
            nextVideoKpid = trdBean.getId();
        } else {
            videoPlayer.setDownloadEnabled(false);
            //没买但是时试听
            if (trdBean.getIsfree() == 1) {
                isPlayingKnowPoint = true;
                playKnowPoint(courseId, module, trdBean.getId());
                classMode = 1;
                nextVideoKpid = trdBean.getId();
            } else {
                // This throttle keeps an unbought point from re-requesting in a tight loop. When
                // it blocks, nextVideoKpid stays null and the stored last-play id is kept.
                long currTimeMillis = System.currentTimeMillis();
                if (currTimeMillis - lastAutoSwitchTime > autoSwitchIntervalMs) {
                    lastAutoSwitchTime = currTimeMillis;
                    isPlayingKnowPoint = true;
                    playKnowPoint(courseId, module, trdBean.getId());
                    classMode = 1;
                    nextVideoKpid = trdBean.getId();
                }
            }
        }
        String keyPlay = "kpid_gjjcjj_lastPlay",
                keyCourse = "courseid_gjjcjj";
        // The last-play id and course id are saved only when a request was issued. apply runs in
        // both cases.
        PrefsStore.PrefsEditor editor = prefs.edit();
        if (nextVideoKpid != null) {
            editor.putString(keyPlay, nextVideoKpid)
                    .putString(keyCourse, courseId);
        }
        editor.apply();
    }

    /**
     * True when all three indices are inside their lists. The && checks run in order, so each
     * later lookup only runs once the earlier index is known to be in range.
     */
    private boolean hasPoint(int fst, int snd, int trd) {
        return fst < classList.getFst().size() && snd < classList.getFst().get(fst).getSnd().size()
                && trd < classList.getFst().get(fst).getSnd().get(snd).getTrd().size();
    }

    /**
     * 播放下一个视频
     */
    public void playNextVideo() {
        // Same search as playNextVideoNow, but it then moves one point forward instead of
        // replaying the current point.
        int widthover = 0;
        int heightover = 0;
        int zeroing = 0;
        int Lengthforgrade1 = classList.getFst().size();
        for (int i = 0; i < classList.getFst().size(); i++) {
            for (int j = 0; j < classList.getFst().get(i).getSnd().size(); j++) {
                for (int k = 0; k < classList.getFst().get(i).getSnd().get(j).getTrd().size(); k++) {
                    if (TextUtils.equals(classList.getFst().get(i).getSnd().get(j).getTrd().get(k).getId(), knowPointId)) {
                        widthover = i;
                        heightover = j;
                        zeroing = k;
                    }
                }
            }
        }
        if (classList.getFst().isEmpty() || classList.getFst().get(widthover).getSnd().isEmpty()) {
            return;
        }
        int Lengthcatalogue = classList.getFst().get(widthover).getSnd().size();
        int goodscatalogueLength = classList.getFst().get(widthover).getSnd().get(heightover).getTrd().size();
        // Example: with one first-level entry holding groups of 3 and 2 points, the point at (0,
        // 0, 2) moves to (0, 1, 0). The point at (0, 1, 1) is past that entry's last group, so the
        // walk wraps to (0, 0, 0).
        if (zeroing + 1 >= goodscatalogueLength) {
            heightover = heightover + 1;
            if (heightover >= Lengthcatalogue) {
                widthover = widthover + 1;
                if (widthover >= Lengthforgrade1) {
                    widthover = 0;
                    heightover = 0;
                    zeroing = 0;
                } else {
                    heightover = 0;
                    zeroing = 0;
                }
            } else {
                zeroing = 0;
            }
        } else {
            // Otherwise the next point in the same group is chosen, so (0, 0, 1) becomes (0, 0,
            // 2).
            zeroing = zeroing + 1;
        }
        if (!hasPoint(widthover, heightover, zeroing)) {
            return;
        }
        ClassListBaen.FstBean.SndBean.TrdBean trdBean = classList.getFst().get(widthover).getSnd().get(heightover).getTrd().get(zeroing);
        String nextVideoKpid = null;
        // Same purchase rules as playNextVideoNow: bought points enable download, free points play
        // without it, and all other points go through the throttle.
        if ("1".equals(trdBean.getIsbuy())) {
            isPlayingKnowPoint = true;
            playKnowPoint(courseId, module, trdBean.getId());
            classMode = 1;
            videoPlayer.setDownloadEnabled(true);
            nextVideoKpid = trdBean.getId();
        } else {
            videoPlayer.setDownloadEnabled(false);
            if (trdBean.getIsfree() == 1) {
                isPlayingKnowPoint = true;
                playKnowPoint(courseId, module, trdBean.getId());
                classMode = 1;
                nextVideoKpid = trdBean.getId();
            } else {
                // Same throttle as in playNextVideoNow. When it blocks, nothing plays and the
                // stored last-play id is kept.
                long currTimeMillis = System.currentTimeMillis();
                if (currTimeMillis - lastAutoSwitchTime > autoSwitchIntervalMs) {
                    lastAutoSwitchTime = currTimeMillis;
                    isPlayingKnowPoint = true;
                    playKnowPoint(courseId, module, trdBean.getId());
                    classMode = 1;
                    nextVideoKpid = trdBean.getId();
                }
            }
        }
        String keyPlay = "kpid_gjjcjj_lastPlay",
                keyCourse = "courseid_gjjcjj";
        // As in playNextVideoNow, the saved point changes only when a request was issued.
        PrefsStore.PrefsEditor editor = prefs.edit();
        if (nextVideoKpid != null) {
            editor.putString(keyPlay, nextVideoKpid)
                    .putString(keyCourse, courseId);
        }
        editor.apply();
    }

    @Override
    public void onJsonSuccess(JSONObject json, int tag) {
        switch (tag) {
            case MSG_GET_KNOWPOINT_DETAIL:
                // Any detail response marks the user as signed, even before the errcode is
                // checked.
                isSigned = true;
                // An errcode of 40036 in a success body shows errmsg and stops, leaving
                // handoutBean and the player as they were.
                if (json.optInt("errcode") == 40036) {
                    showErrorMessage(json.optString("errmsg"));
                    return;
                }
                handoutBean = new Gson().fromJson(json.toString(),
                        HandoutBean.class);
                if (handoutBean != null) {
                    // productTitle is reset on every detail response, then taken from the selected
                    // category's first course when one exists.
                    productTitle = "";
                    if (App.loadSelectedCategory().firstCourse != null) {
                        productTitle = App.loadSelectedCategory().firstCourse.getTitle();
                    }
                    handoutName = handoutBean.getName();
                    // lastposition is a seconds string. Only the part before the first dot is kept
                    // and converted to milliseconds, so "125.6" gives 125000 and "90" gives 90000.
                    if (handoutBean.getLastposition().contains(".")) {
                        String position = handoutBean.getLastposition().substring(0,handoutBean.getLastposition().indexOf("."));
                        videoPlayer.setCoverUrl(handoutBean.getCover())
                                .disableStatusBarOnFullscreen()
                                .playUrlFromPosition(handoutBean.getVideocode(), handoutName, Double.valueOf(position)
                                        .longValue() * 1000);
                    } else {
                        videoPlayer.setCoverUrl(handoutBean.getCover())
                                .disableStatusBarOnFullscreen()
                                .playUrlFromPosition(handoutBean.getVideocode(), handoutName, Double.valueOf(handoutBean.getLastposition()).longValue() * 1000);
                    }
                    // Position reports are allowed again only now that the new video is set.
                    videoPlayer.setChannelNumber(knowPointId);
                    awaitingNewVideo = false;
                    if ("1".equals(handoutBean.getIsEvaluation()))
                        isEvaluation = true;
                    else
                        isEvaluation = false;
                    //更新讲义和评论数据
                    if (pagerAdapter == null) {
                        // The pager is created on the first response and rebuilt afterwards, so
                        // the handout page receives the new name and lecture-notes URL.
                        pagerAdapter = new CoursePagerAdapter(getSupportFragmentManager());
                        viewPager.setAdapter(pagerAdapter);
                        viewPager.setCurrentItem(0);
                    } else {
                        pagerAdapter.refreshFragments();
                    }
                    // As in the list path, highlighting is skipped while the chapter fragment's
                    // adapter does not exist yet.
                    if (isPlayingKnowPoint && ((NationalIntensiveFragment) fragments.get(0)).adapter != null){
                        ((NationalIntensiveFragment) fragments.get(0)).adapter.setCurrentKpid(knowPointId);
                    }
                } else {
                    showErrorRes(R.string.unknown_error);
                }
                break;
            case MSG_GET_ALL_KNOWPOINT:
                isSigned = true;
                // The video count and expiry come from the list body. An empty validay hides the
                // expiry line.
                videoCount = json.optInt("videoCount");
                validDay = json.optString("validay");
                isBuy = json.optString("isBuy");
                if (!TextUtils.isEmpty(validDay)) {
                    expireTimeView.setText("到期时间：" + validDay);
                } else {
                    expireTimeView.setVisibility(View.GONE);
                }
                videoCountView.setText("共" + videoCount + "个视频");
                // The parsed tree is passed to the handler rather than used here, so point
                // selection and the pager rebuild run in handleOtherMessage.
                classList = new Gson().fromJson(json.toString(), ClassListBaen.class);
                if (classList != null) {
                    messageHandler.sendEmptyMessage(MSG_GET_ALL_KNOWPOINT);
                } else {
                    showErrorRes(R.string.unknown_error);
                }
                break;
            case MSG_EVALUATION_DETAIL:
                // Refreshes the evaluation flag from this reply before the dialog reads it.
                if ("1".equals(json.optString("isEvaluation"))) {
                    isEvaluation = true;
                } else {
                    isEvaluation = false;
                }
                VideoOperationDialog operationDialog = new VideoOperationDialog(TvActivity.this);
                // The dialog gets the category, course, commodity and point ids and titles, plus
                // the evaluation and purchase flags. isBuy comes from the last chapter-list
                // response.
                operationDialog.setVideoInfo(categoryTitle, categoryId, courseTitle, courseId,
                        commodityTitle, title, module, knowPointId, "1", isEvaluation, memberSystemId, isBuy);
                operationDialog.showOperationDialog();
                break;
            default:
                super.onJsonSuccess(json, tag);
                break;
        }
    }

    @Override
    public void sendErrorMessage(int tag, int errcode, String errmsg) {
        // Only the detail and chapter-list requests get these dialogs. 10003 marks the user
        // unsigned and offers signing, with back simply closing the dialog.
        if (tag == MSG_GET_KNOWPOINT_DETAIL || tag == MSG_GET_ALL_KNOWPOINT) {
            if (errcode == 10003) {//代表未签名
                isSigned = false;
                showTwoButtonAlertCancelable(null, "您还未签署相关协议，\n请签署后再来学习。", "去签署", new BaseDialog.ButtonCallback() {
                    @Override
                    public void onButtonClick(int which, View view) {
                        onSignClick(which, view);
                    }
                }, "返 回", null, true);
                return;
            }
            if (errcode == 40036) {//代表未购买
                // The buy button leads to a purchase screen, and the back button closes this
                // activity.
                showTwoButtonAlertCancelable(null,
                        "您尚未购买，无法学习本视频内容", "去购买", (which, view) -> {
                            onBuyClick(which, view);
                        }, "返 回", (which, view) -> {
                            onCloseClick(which, view);
                        }, true);
                return;
            }
        }
        // Other errcodes, and every errcode for other tags, fall back to the base handling.
        super.sendErrorMessage(tag, errcode, errmsg);
    }

    private void onSignClick(int which, View view) {
        context.startActivity(new Intent(context, SignAnAgreementActivity.class)
                .putExtra("courseId", courseId)
                .putExtra("from", false));
    }

    private void onBuyClick(int which, View view) {
        // Entries from the home on-demand list go to the service selection screen with the member
        // system, course and module. Other entries open the VIP course list.
        if (isHomeVideo) {
            Intent intent = new Intent(this, SelectServicesActivity.class);
            intent.putExtra("memberSystemid", memberSystemId);
            intent.putExtra("upcoursetag", 1);
            intent.putExtra("IsIL_Transfer", true);
            intent.putExtra("courseId", courseId);
            intent.putExtra("module", module);
            startActivity(intent);
        } else {
            context.startActivity(new Intent(context, VIPCoursesActivity.class));
        }
    }

    private void onCloseClick(int which, View view) {
        finish();
    }

    /**
     * Requests the evaluation state for the current point: vid carries knowPointId and liveId is
     * sent empty. The reply is handled under MSG_EVALUATION_DETAIL.
     */
    public void loadEvaluationDetail() {
        Map<String, String> params = new HashMap<>();
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("uid", App.loadAccount(context).getUid());
        params.put("courseId", courseId);
        params.put("market", App.channelName);  //渠道标识
        params.put("module", module); //课程类型
        params.put("liveId", ""); //直播id
        params.put("vid", knowPointId);//点播课程id
        requestApiWithIndex(App.apiBaseUrl + "/knowPoint/getEvaluationDetail", "获取视频评价详情", params, MSG_EVALUATION_DETAIL);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.dwgobcak_iv:
                finish();
                break;
            case R.id.jiangyi_ll:
                showNoteTabLine();
                if (viewPager != null) {
                    viewPager.setCurrentItem(1);
                }
                break;
            case R.id.shiping_ll:
                showVideoTabLine();
                if (viewPager != null) {
                    viewPager.setCurrentItem(0);
                }
                break;
            case R.id.id_add_img:
                //点击进行评论
                if (isSigned) {
                    // For signed users, the evaluation reply is what opens the operation dialog.
                    // Unsigned users get the same signing prompt as errcode 10003.
                    loadEvaluationDetail();
                } else {
                    showTwoButtonAlertCancelable(null, "您还未签署相关协议，\n请签署后再来学习。", "去签署", new BaseDialog.ButtonCallback() {
                        @Override
                        public void onButtonClick(int which, View view) {
                            context.startActivity(new Intent(context, SignAnAgreementActivity.class)
                                    .putExtra("courseId", courseId)
                                    .putExtra("from", false));
                        }
                    }, "返 回", null, true);
                }
                break;
        }
    }
}
