/*
 * Shows one evening paper's title, date and HTML body, and drives a shared audio player for the
 * papers that have audio. initViews reads the paper id and the list filters from the Intent, then
 * sends two POST requests. loadDetail fills the text through onDetailResponse and bindDetail, and
 * loadList pages the paper list through onListResponse into eveningList. startPlayback,
 * queuePlaylist and onListResponse turn eveningList into the parallel audioUrls, ids and titles
 * lists plus playIndex, and hand them to playerBinder. Once the player service connects,
 * refreshPlayerViews syncs the controls and registers a status listener, and progressUpdater polls
 * the position every second until onDestroy.
 */
package com.prisavan.activities;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.bean.EveningPaper;
import com.prisavan.bean.EveningPaperDetailBean;
import com.prisavan.service.PlayerService;
import com.prisavan.view.xlist.XListView;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import cn.talnono.R;

import app.adapter.EveningPaperAdapter2;
import app.ui.CustomToast;
import app.util.AppUtils;
import app.util.DensityUtil2;
import app.util.HtmlImageGetter;
import app.util.DebouncedClickListener;
import app.util.PermissionUtil;
import app.util.VolleyHttpUtil;

/**
 * Serves as the pull-to-refresh listener of the play-list dialog's XListView and as the click
 * handler for the controls that are not routed through controlClickListener.
 */
public class EveningPaperDetailsActivity extends BaseApiActivity implements XListView.XListViewListener, View.OnClickListener {

    public TextView titleText;
    public TextView dateText;
    public TextView contentText;
    public RelativeLayout mediaTopLayout;
    public LinearLayout mediaBottomLayout, moreLayout, playModeLayout, speedLayout, clockLayout, contentLayout;
    public ImageView topPlayButton, bottomPlayButton, resetButton, leftButton, rightButton, moreButton;
    public TextView currentTimeText, totalTimeText, playModeText, speedText, clockCloseText;
    public ImageView playModeIcon;
    public SeekBar seekBar;
    /**
     * Formats millisecond positions and countdowns as a Date, so only the minutes and seconds
     * fields are printed and any hour part of a long value is dropped.
     */
    public SimpleDateFormat timeFormat = new SimpleDateFormat("mm:ss");
    /**
     * Tracks whether the extra-controls row is open; the more button flips it.
     */
    public boolean moreExpanded = false;
    /**
     * Play-mode flag for the in-page toggle only, true after switching to mode 1. It is kept apart
     * from dialogSequentialPlay, so each control flips from its own last choice.
     */
    public boolean sequentialPlay = false;
    public Handler handler = new Handler();
    /**
     * currentEveningId is the paper this page shows and is compared with the player's current
     * track name to decide whether the controls belong to this page. currentId, currentTitle and
     * audioUrl are scratch values that are overwritten while the queue lists are built.
     */
    public String currentId, currentEveningId, currentTitle, audioUrl;
    public Dialog playListDialog, clockDialog;
    public TextView noTimerText, finishCurrentText, finishTwoText, finishThreeText, timer15Text, timer30Text;
    public ImageView dialogPlayModeIcon;
    public TextView dialogPlayModeText;
    public boolean dialogSequentialPlay = false;
    /**
     * Either 0 or 1 as sent to playerBinder.setPlayMode; 0 goes with the sequential label and
     * icon, 1 with the single-lesson loop label and icon.
     */
    public int playMode;
    /**
     * audioUrls, ids and titles are parallel: index i in each describes the same paper, and
     * playIndex points into them.
     */
    public List<String> audioUrls;
    public List<String> ids;
    public List<String> titles;
    public CountDownTimer clockTimer;
    /**
     * The 1-based page of 10 rows last requested from the list endpoint; after a first-page load
     * it jumps to the last page that the enlarged first page covered.
     */
    public int pageNumber = 1;
    /**
     * True for the initial load and for pull-to-refresh, which clear eveningList and use the
     * enlarged page size; false for load-more requests.
     */
    public boolean isFirstPage;
    public int playIndex;
    /**
     * Gates the player status listener, whose reactions run only while this is true; onClick,
     * onPlayStateChanged and refreshPlayerViews set it.
     */
    public boolean isCurrentPlaying;
    /**
     * Total number of pages counted in pages of 10 rows, compared with pageNumber to decide
     * whether more can be loaded.
     */
    public int totalPages;
    /**
     * Accumulated list entries whose isUploadAudio is "1"; the same list is handed to the adapter
     * and to the player binder.
     */
    public List<EveningPaper.EveningList> eveningList;
    public XListView playListView;
    public EveningPaperAdapter2 adapter;
    /**
     * List filters read from the Intent, sent with each list request and passed on to the binder.
     */
    public String type, label, sortType;
    /**
     * pageIndex sets the first load's size to pageIndex * 10 rows; both values are passed on to
     * setEveningPaper unchanged.
     */
    public int pageIndex, listIndex;
    /**
     * Set once the player status listener is registered, so later refreshPlayerViews calls don't
     * add a second one.
     */
    public boolean playerListenerAdded;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_evening_paper_details);
        enableBindOnStart();
        setSuspendedDisabled();

        initViews();
    }

    /**
     * Wires the views and listeners before any request is sent, because the response handlers
     * write into these fields. The detail loads only when the Intent carries an id, while the list
     * is always loaded as a first page.
     */
    public final void initViews() {
        findViewById(R.id.image_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 设置播放状态监听器
        setPlaybackListener(new PlaybackStateListener() {
            @Override
            public void onPlayStateChanged(boolean isPlaying) {
                // 只有当前播放的是本页面的内容时才更新按钮状态
                if (currentEveningId != null && currentEveningId.equals(getCurrentTrackName())) {
                    // Icons change only while the player's track matches this paper;
                    // isCurrentPlaying is raised only by the play event that reveals a hidden
                    // bottom bar.
                    if (isPlaying) {
                        // 确保mediaBottomLayout可见
                        if (mediaBottomLayout.getVisibility() == View.GONE) {
                            isCurrentPlaying = true;
                            mediaBottomLayout.setVisibility(View.VISIBLE);
                        }
                        topPlayButton.setImageDrawable(getResources().getDrawable(R.mipmap.icon_media_play_yellow));
                        bottomPlayButton.setImageDrawable(getResources().getDrawable(R.mipmap.icon_media_play_gray));
                    } else {
                        topPlayButton.setImageDrawable(getResources().getDrawable(R.mipmap.icon_media_stop_yellow));
                        bottomPlayButton.setImageDrawable(getResources().getDrawable(R.mipmap.icon_media_stop_gray));
                    }
                }
                // 更新晚报列表中的播放状态（即使mediaBottomLayout隐藏也要更新）
                updatePlayState(isPlaying);
            }
        });

        titleText = findViewById(R.id.tv_evening_title);
        dateText = findViewById(R.id.tv_evening_date);
        contentText = findViewById(R.id.tv_evening_content);
        mediaTopLayout = findViewById(R.id.layout_media_top);
        mediaBottomLayout = findViewById(R.id.layout_media_bottom);
        contentLayout = findViewById(R.id.layout_content);

        topPlayButton = findViewById(R.id.iv_media_play_top);
        bottomPlayButton = findViewById(R.id.iv_media_play_bottom);
        seekBar = findViewById(R.id.seekBar);
        currentTimeText = findViewById(R.id.tv_player_time);
        totalTimeText = findViewById(R.id.tv_player_all_time);
        resetButton = findViewById(R.id.iv_media_play_reset);
        leftButton = findViewById(R.id.iv_media_play_left);
        rightButton = findViewById(R.id.iv_media_play_right);
        moreButton = findViewById(R.id.iv_media_play_more);
        moreLayout = findViewById(R.id.layout_more);
        playModeLayout = findViewById(R.id.layout_play_xh);
        speedLayout = findViewById(R.id.layout_play_speed);
        clockLayout = findViewById(R.id.layout_play_clock);

        playModeIcon = findViewById(R.id.iv_xh);
        playModeText = findViewById(R.id.tv_xh);
        speedText = findViewById(R.id.tv_speed);
        clockCloseText = findViewById(R.id.tv_clock_close);

        // Mode, speed, previous and next go through controlClickListener; clock, more, reset and
        // both play buttons go to onClick.
        playModeLayout.setOnClickListener(controlClickListener);
        speedLayout.setOnClickListener(controlClickListener);
        clockLayout.setOnClickListener(this);
        moreButton.setOnClickListener(this);

        resetButton.setOnClickListener(this);
        leftButton.setOnClickListener(controlClickListener);
        rightButton.setOnClickListener(controlClickListener);
        topPlayButton.setOnClickListener(this);
        bottomPlayButton.setOnClickListener(this);

        // With no id extra no detail loads and currentEveningId stays null, so the player
        // callbacks never treat the current track as this page's paper.
        currentEveningId = getIntent().getStringExtra("id");
        if (currentEveningId != null) {
            loadDetail(currentEveningId);
        }

        type = getIntent().getStringExtra("type");
        // The extra key is spelled "lable", as written here.
        label = getIntent().getStringExtra("lable");
        sortType = getIntent().getStringExtra("sortType");
        // Both default to 0; with pageIndex 0 the first list request asks for a page size of 0.
        pageIndex = getIntent().getIntExtra("pageIndex", 0);
        listIndex = getIntent().getIntExtra("listIndex", 0);
        // The lists are created before loadList so that onListResponse can clear and fill them.
        eveningList = new ArrayList<>();
        audioUrls = new ArrayList<>();
        ids = new ArrayList<>();
        titles = new ArrayList<>();
        isFirstPage = true;
        loadList();
    }

    /**
     * Called when the play list is pulled to load more; onListError steps pageNumber back if the
     * request fails, so a retry asks for the same page.
     */
    @Override
    public void onLoadMore() {
        isFirstPage = false;
        pageNumber++;
        loadList();
    }

    /**
     * Restarts from page 1 with the first-page size; onListResponse then clears eveningList before
     * adding rows.
     */
    @Override
    public void onRefresh() {
        isFirstPage = true;
        pageNumber = 1;
        loadList();
    }

    @Override
    public void initStatusBar() {
        PermissionUtil.setStatusBarColor(this, getResources().getColor(R.color.g2F3F60));
        PermissionUtil.setStatusBarLightMode(this, false);
    }

    /**
     * Ends both the refresh and the load-more indicators, whichever started, and stamps the
     * refresh time only on success. It does nothing until the play-list dialog has created
     * playListView.
     */
    public void finishRefresh(boolean isSuccess) {
        if (playListView != null) {
            playListView.stopRefresh();
            playListView.stopLoadMore();
            if (isSuccess) {
                playListView.setRefreshTime(AppUtils.formatNow("yyyy-MM-dd HH:mm:ss"));
            }
        }
    }

    /**
     * currentEveningId changes before the request returns, so the play buttons and the queue index
     * follow the requested paper at once. The reply goes to onDetailResponse or onDetailError.
     */
    public void loadDetail(String id) {
        currentEveningId = id;
        HashMap<String, String> params = new HashMap<>();
        // uid and sessionid come from the stored account and are added to every request this page
        // sends.
        params.put("uid", App.loadAccount(context).getUid());
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("id", id);
        VolleyHttpUtil.sendPostRequest(context, "EveningPaperDetailsActivity", App.apiHost + "/zy/getZyEveningPaperDetail",
                "【晚报】获取卓优晚报详情", params,
                this::onDetailResponse, this::onDetailError);
    }

    /**
     * Builds the list request from the Intent filters and the paging state; the reply goes to
     * onListResponse or onListError.
     */
    public void loadList() {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.loadAccount(context).getUid());
        params.put("sessionid", App.loadAccount(context).getSessionid());
        // An empty label or the "全部" label sends no label filter at all.
        if (!"".equals(label) && !"全部".equals(label))
            params.put("label", label);
        params.put("type", type);
        params.put("sortType", sortType);
        // After a first-page load, pageNumber is moved to the last page that the page size
        // covered, so the next load-more asks for the page after it.
        if (isFirstPage) {
            params.put("pageIndex", String.valueOf(pageNumber));
            params.put("pageSize", String.valueOf(pageIndex * 10));
        } else {
            params.put("pageIndex", String.valueOf(pageNumber));
            params.put("pageSize", String.valueOf(10));
        }

        VolleyHttpUtil.sendPostRequest(context, "EveningPaperDetailsActivity", App.apiHost + "/zy/getZyEveningPaperList",
                "获取卓优晚报列表", params,
                this::onListResponse, this::onListError);
    }


    /**
     * errcode is read with optInt, which gives 0 when the key is missing, so a reply without
     * errcode counts as success and is parsed as a detail bean. Unparseable JSON only prints a
     * stack trace and shows nothing to the user.
     */
    private void onDetailResponse(String response) {
        dismissDialogs();
        try {
            JSONObject json = new JSONObject(response);
            int code = json.optInt("errcode");
            String errMsg = json.optString("errmsg");
            if (code == 0) {
                EveningPaperDetailBean readHistoryBean = new Gson().fromJson(response, EveningPaperDetailBean.class);
                bindDetail(readHistoryBean);
            } else {
                CustomToast.makeToast(context, errMsg, Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Any network failure shows the generic network-error toast; the page keeps whatever it showed
     * before.
     */
    private void onDetailError(VolleyError volleyError) {
        dismissDialogs();
        showToast(R.string.network_error);
    }

    /**
     * On success the page is parsed, a first-page load resets eveningList and pageNumber, and only
     * entries with audio are appended. Then the list rows are re-marked if the player is playing,
     * load-more is enabled while pageNumber is below totalPages, and for later pages the player
     * queue is given the longer list. The same optInt rule as in onDetailResponse applies to
     * errcode.
     */
    private void onListResponse(String response) {
        dismissDialogs();
        try {
            JSONObject json = new JSONObject(response);
            int code = json.optInt("errcode");
            String errMsg = json.optString("errmsg");
            if (code == 0) {
                EveningPaper readHistoryBean = new Gson().fromJson(response, EveningPaper.class);
                boolean isCanLoadMore = true;
                finishRefresh(true);
                if (isFirstPage) {
                    eveningList.clear();
                    // Example with pageIndex 3: the request asked for page 1 with 30 rows, so
                    // pageNumber becomes 3. A server total of 4 pages then gives totalPages 12,
                    // and the next load-more asks for page 4 of 10 rows, the rows after the first
                    // 30. With pageIndex 0, pageNumber becomes 1.
                    pageNumber = Math.max(pageIndex, 1);
                }
                // A first page counts its pages in its own size of pageIndex * 10 rows, so in pages
                // of 10 there are pageNumber times as many.
                totalPages = readHistoryBean.getTotalPage() * (isFirstPage ? pageNumber : 1);

                if (readHistoryBean.getList() != null && readHistoryBean.getList().size() > 0) {
                    for (int i = 0; i < readHistoryBean.getList().size(); i++) {
                        // Entries without uploaded audio are dropped, so eveningList and the play
                        // list hold only papers that can be played.
                        if (readHistoryBean.getList().get(i).getIsUploadAudio().equals("1")) {
                            eveningList.add(readHistoryBean.getList().get(i));
                        }
                    }
                    // Re-marks the play flags on the merged list while audio plays. This can start
                    // another load-more through updatePlayState if the playing paper is still the
                    // last entry.
                    if (playerBinder != null && playerBinder.isPlaying()){
                        updatePlayState(true);
                    }

                    if (null != playListView) {
                        // When pageNumber reaches totalPages, for example page 12 of 12, the
                        // load-more footer is turned off.
                        if (pageNumber >= totalPages) {
                            isCanLoadMore = false;
                        }
                        playListView.setPullLoadEnable(isCanLoadMore);
                        if (adapter != null) {
                            adapter.setEveningList(eveningList);
                        }
                    }
                    // The player queue is rebuilt here only for later pages. audioUrls, ids and
                    // titles are rebuilt from the whole eveningList after each load.
                    if (!isFirstPage) {
                        audioUrls = new ArrayList<>();
                        ids = new ArrayList<>();
                        titles = new ArrayList<>();
                        for (int i = 0; i < eveningList.size(); i++) {
                            if (eveningList.get(i).getIsUploadAudio().equals("1")) {
                                audioUrl = eveningList.get(i).getAudioMaterial();
                                currentId = eveningList.get(i).getId();
                                currentTitle = eveningList.get(i).getTitle();
                                audioUrls.add(audioUrl);
                                ids.add(currentId);
                                titles.add(currentTitle);
                            }
                            for (int j = 0; j < ids.size(); j++) {
                                if (ids.get(j).equals(currentEveningId)) {
                                    playIndex = j;
                                }
                            }
                        }
                        // The queue is handed over only when the binder exists, at least one URL
                        // was collected and the player's play type is 0. setMorningPaper receives
                        // the list, the start index playIndex and the count.
                        if (playerBinder != null && audioUrls.size() > 0 && playerBinder.getPlayType() == 0) {
                            PlayerService.PlayerBinder binder = playerBinder;
                            binder.setMorningPaper(audioUrls, playIndex, audioUrls.size());
                            binder.setIds(ids);
                            binder.setTitles(titles);
                            binder.setPlayType(0);
                            binder.setWindowMode(false);
                            binder.setEveningPaper(type, label, sortType, pageIndex, listIndex, eveningList);
                        }
                    }
                }
            } else {
                CustomToast.makeToast(context, errMsg, Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A failed load-more steps pageNumber back so that the next attempt asks for the same page; a
     * failed first page leaves pageNumber as it was.
     */
    private void onListError(VolleyError volleyError) {
        dismissDialogs();
        finishRefresh(false);
        if (!isFirstPage) {
            pageNumber--;
        }
        showToast(R.string.network_error);
    }

    /**
     * isUploadAudio "0" hides both media bars and gives the content a zero top margin; "1" shows
     * the top bar and gives a 15 dp top margin. The 85 dp bottom margin is the same in both cases,
     * and any other value leaves the layout as it was. The title, date and body are set in every
     * case.
     */
    public void bindDetail(EveningPaperDetailBean detailBean) {
        if (TextUtils.equals("0", detailBean.getIsUploadAudio())) {
            mediaTopLayout.setVisibility(View.GONE);
            mediaBottomLayout.setVisibility(View.GONE);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(DensityUtil2.dpToPx(context, 15), DensityUtil2.dpToPx(context, 0), DensityUtil2.dpToPx(context, 15), DensityUtil2.dpToPx(context, 85));
            contentLayout.setLayoutParams(layoutParams);
        } else if (TextUtils.equals("1", detailBean.getIsUploadAudio())) {
            mediaTopLayout.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(DensityUtil2.dpToPx(context, 15), DensityUtil2.dpToPx(context, 15), DensityUtil2.dpToPx(context, 15), DensityUtil2.dpToPx(context, 85));
            contentLayout.setLayoutParams(layoutParams);
        }
        titleText.setText(detailBean.getTitle());
        dateText.setText("发布时间：" + detailBean.getDate());

        String content = detailBean.getContent();
        //第二个参数imgGetter是实现ImageGetter类
        //第三个参数TagHandler为空
        contentText.setText(Html.fromHtml(content, new HtmlImageGetter(this, contentText), null));
    }

    /**
     * Handles previous, next, speed and play-mode taps; each case calls playerBinder directly, so
     * these controls need the service to be bound.
     */
    public DebouncedClickListener controlClickListener = new DebouncedClickListener() {
        @Override
        public void onDebouncedClick(View v) {
            switch (v.getId()) {
                case R.id.iv_media_play_left:
                    playerBinder.playPrevious();
                    break;

                case R.id.iv_media_play_right:
                    playerBinder.playNext();
                    break;

                case R.id.layout_play_speed:
                    // Speed cycles 1.0x, 1.25x, 1.5x, 2.0x, 0.75x and back to 1.0x, keyed on the
                    // label text, and a label that matches none of these cases leaves the speed
                    // unchanged. refreshPlayerViews writes the label as the player's speed plus
                    // "x", so the cycle continues only when that text is one of these strings.
                    switch (speedText.getText().toString()) {
                        case "1.0x":
                            speedText.setText("1.25x");
                            playerBinder.setPlaybackSpeed(1.25f);
                            break;
                        case "1.5x":
                            speedText.setText("2.0x");
                            playerBinder.setPlaybackSpeed(2.0f);
                            break;
                        case "2.0x":
                            speedText.setText("0.75x");
                            playerBinder.setPlaybackSpeed(0.75f);
                            break;
                        case "0.75x":
                            speedText.setText("1.0x");
                            playerBinder.setPlaybackSpeed(1.0f);
                            break;
                        case "1.25x":
                            speedText.setText("1.5x");
                            playerBinder.setPlaybackSpeed(1.5f);
                            break;
                    }
                    break;

                case R.id.layout_play_xh:
                    // Flips between mode 0 and mode 1, updating the reset button, the label and
                    // the icon before the player is told.
                    if (sequentialPlay) {
                        resetButton.setImageDrawable(getResources().getDrawable(R.mipmap.icon_media_player_sx));
                        playModeText.setText("顺序播放");
                        playModeIcon.setImageResource(R.mipmap.icon_play_sx);
                        playMode = 0;
                        sequentialPlay = false;
                    } else {
                        resetButton.setImageDrawable(getResources().getDrawable(R.mipmap.icon_media_player_xh));
                        playModeText.setText("单课循环");
                        playModeIcon.setImageResource(R.mipmap.icon_play_xh);
                        playMode = 1;
                        sequentialPlay = true;
                    }
                    playerBinder.setPlayMode(playMode);
                    break;
                default:
                    speedText.setText("1.0x");
                    playerBinder.setPlaybackSpeed(1.0f);
                    break;
            }
        }
    };

    /**
     * Marks only the entry whose id equals the player's current track name with isPlaying and
     * clears the flag on every other entry, then pushes the list to the adapter. An empty track
     * name leaves the flags untouched. If the playing paper is the last loaded entry and pages
     * remain, the next page is fetched so onListResponse can extend the queue.
     */
    public final void updatePlayState(boolean isPlaying) {
        if (eveningList != null && eveningList.size() > 0) {
            if (getCurrentTrackName().isEmpty()) {
                return;
            }
            for (int i = 0; i < eveningList.size(); i++) {
                if (getCurrentTrackName().equals(eveningList.get(i).getId())) {
                    eveningList.get(i).setPlay(isPlaying);
                } else {
                    eveningList.get(i).setPlay(false);
                }
            }
            if (adapter != null) {
                adapter.setEveningList(eveningList);
            }
            if (pageNumber < totalPages && getCurrentTrackName().equals(eveningList.get(eveningList.size() - 1).getId())) {
                isFirstPage = false;
                pageNumber++;
                loadList();
            }
        }
    }

    /**
     * Polls the player once a second: the position always, and the duration and seek bar maximum
     * only while playing. It reposts itself after every run, even with no binder, so it keeps
     * running until onDestroy removes it.
     */
    public Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (seekBar != null && playerBinder != null) {
                seekBar.setProgress(playerBinder.getPosition());
                if (playerBinder.isPlaying()) {
                    seekBar.setMax(playerBinder.getDuration());
                }
            }
            if (playerBinder != null) {
                currentTimeText.setText(timeFormat.format(playerBinder.getPosition()));
                if (playerBinder.isPlaying()) {
                    totalTimeText.setText(timeFormat.format(playerBinder.getDuration()));
                }
            }
            handler.postDelayed(progressUpdater, 1000);
        }
    };

    /**
     * Removing progressUpdater ends its one-second repost chain, and cancelling clockTimer stops
     * its ticks from writing to the views after the page is gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(progressUpdater);
        if (clockTimer != null) {
            clockTimer.cancel();
            clockTimer = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The top button marks this page as the player's owner through isCurrentPlaying before
            // it acts, so the status listener reacts to what follows.
            case R.id.iv_media_play_top:
                suspendedWindowShown = true;
                isCurrentPlaying = true;
                // While playing, it pauses if the track is this paper; otherwise it stops that
                // track and queues this page starting from currentEveningId.
                if (playerBinder.isPlaying()) {
                    if (getCurrentTrackName().equals(currentEveningId)) {
                        playerBinder.pausePlayback();
                    } else {
                        playerBinder.stopPlayback();
                        startPlayback();
                        mediaBottomLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    mediaBottomLayout.setVisibility(View.VISIBLE);
                    // When not playing, a non-empty track name means the player already holds
                    // something: it is resumed if it is this paper and replaced otherwise.
                    if (!getCurrentTrackName().isEmpty()) {
                        if (getCurrentTrackName().equals(currentEveningId)) {
                            playerBinder.resumePlayback();
                        } else {
                            playerBinder.stopPlayback();
                            startPlayback();
                        }
                    } else {
                        // With no track name, PlayerService is started only while the static
                        // loadingFlag is false; once set, the flag stops any page from starting it
                        // again while it stays true.
                        if (!BaseApiActivity.loadingFlag) {
                            BaseApiActivity.loadingFlag = true;
                            startService(new Intent(context, PlayerService.class));
                        }
                        startPlayback();
                    }
                }
                break;

            // The bottom button only pauses or resumes whatever the player holds and does not
            // check which paper it is.
            case R.id.iv_media_play_bottom:
                suspendedWindowShown = true;
                if (playerBinder.isPlaying()) {
                    playerBinder.pausePlayback();
                } else {
                    playerBinder.resumePlayback();
                }
                break;

            // The reset button opens the play-list dialog (position 0); the clock row opens the
            // sleep-timer dialog (position 2).
            case R.id.iv_media_play_reset:
                showPlayerDialog(0);
                break;

            case R.id.iv_media_play_more:
                if (moreExpanded) {
                    moreLayout.setVisibility(View.GONE);
                    moreExpanded = false;
                } else {
                    moreLayout.setVisibility(View.VISIBLE);
                    moreExpanded = true;
                }
                break;

            case R.id.layout_play_clock:
                showPlayerDialog(2);
                break;
        }
    }

    /**
     * Builds the queue from eveningList and hands it to playerBinder with playIndex as the start;
     * if there are no audio entries, nothing is sent. playerBinder must already be bound, and
     * restartPlayback runs after the URLs, ids and titles are set.
     */
    public final void startPlayback() {
        // The queue lists are rebuilt from eveningList on each call, and playIndex points to the
        // last matching entry.
        audioUrls = new ArrayList<>();
        ids = new ArrayList<>();
        titles = new ArrayList<>();
        for (int i = 0; i < eveningList.size(); i++) {
            if (eveningList.get(i).getIsUploadAudio().equals("1")) {
                audioUrl = eveningList.get(i).getAudioMaterial();
                currentId = eveningList.get(i).getId();
                currentTitle = eveningList.get(i).getTitle();
                audioUrls.add(audioUrl);
                ids.add(currentId);
                titles.add(currentTitle);
            }
            // Example: ids [a, b, c] with currentEveningId b give playIndex 1. If currentEveningId
            // is not in the list, playIndex keeps the value it had before.
            for (int j = 0; j < ids.size(); j++) {
                if (ids.get(j).equals(currentEveningId)) {
                    playIndex = j;
                }
            }
        }
        if (audioUrls.size() > 0) {
            PlayerService.PlayerBinder binder = playerBinder;
            binder.setMorningPaper(audioUrls, playIndex, audioUrls.size());
            binder.setIds(ids);
            binder.setTitles(titles);
            binder.restartPlayback();
            binder.setPlayType(0);
            binder.setWindowMode(false);
            binder.setEveningPaper(type, label, sortType, pageIndex, listIndex, eveningList);
        }
    }

    /**
     * Each dialog is built on first use and then reused; the play-list dialog reads the player's
     * mode again each time it opens. Positions other than 0 and 2 do nothing.
     */
    public final void showPlayerDialog(int position) {
        switch (position) {
            case 0:
                if (playListDialog == null) {
                    createPlayListDialog();
                }
                if (getPlayer().getPlayMode() == 0) {
                    dialogPlayModeText.setText("顺序播放");
                    dialogPlayModeIcon.setImageResource(R.mipmap.icon_play_sx);
                } else {
                    dialogPlayModeText.setText("单课循环");
                    dialogPlayModeIcon.setImageResource(R.mipmap.icon_play_xh);
                }
                playListDialog.show();
                break;

            case 2:
                if (clockDialog == null) {
                    createClockDialog();
                }
                clockDialog.show();
                break;
        }
    }

    /**
     * Maps the player's timer state to the clock label. States 0 to 3 give fixed labels that match
     * the selectPage choices in bindClockOptions. States 4 and 5, the values startSleepTimer
     * receives for 15 and 30 minutes, restart a local countdown. Other states leave the label
     * unchanged, and nothing happens until the label view and the player exist.
     */
    public final void updateClockText() {
        if (clockCloseText != null && getPlayer() != null) {
            switch (getPlayer().getState()) {
                case 0:
                    clockCloseText.setText("定时关闭");
                    break;
                case 1:
                    clockCloseText.setText("播完本节");
                    break;
                case 2:
                    clockCloseText.setText("播完2节");
                    break;
                case 3:
                    clockCloseText.setText("播完3节");
                    break;
                case 4: // 15分钟倒计时
                case 5: // 30分钟倒计时
                    // Any earlier clockTimer is cancelled before it is replaced here.
                    if (clockTimer != null) {
                        clockTimer.cancel();
                    }
                    // The countdown starts from the player's getTimeRemaining value and ticks
                    // every second, so after a reconnect the label follows the player's timer
                    // instead of starting again at 15 or 30 minutes.
                    clockTimer = new CountDownTimer(getPlayer().getTimeRemaining(), 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            if (clockCloseText != null) {
                                clockCloseText.setText(timeFormat.format(millisUntilFinished));
                            }
                        }
                        @Override
                        public void onFinish() {
                            clockCloseText.setText("00:00");
                            clockTimer.cancel();
                            clockTimer = null; // 清理计时器
                        }
                    };
                    clockTimer.start();
                    break;
            }
        }
    }

    /**
     * Builds the bottom play-list dialog once. playListView and adapter exist only after this
     * runs, which is why finishRefresh and onListResponse check them for null. Load-more starts
     * enabled only while pageNumber is below totalPages.
     */
    public final void createPlayListDialog() {
        playListDialog = new Dialog(context, R.style.dialog_bottom_full);
        playListDialog.setCanceledOnTouchOutside(true);
        playListDialog.setCancelable(true);
        Window window = playListDialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.shop_animation);
            View view = View.inflate(context, R.layout.dialog_evening_list, null);
            playListView = view.findViewById(R.id.play_list);
            playListView.setPullLoadEnable(pageNumber < totalPages);
            playListView.setPullRefreshEnable(true);
            playListView.setXListViewListener(this);
            // createAdapter assigns the adapter field, so the next line can fill it with
            // eveningList.
            playListView.setAdapter(createAdapter());
            adapter.setEveningList(eveningList);
            dialogPlayModeIcon = view.findViewById(R.id.iv_play_type);
            dialogPlayModeText = view.findViewById(R.id.tv_play);
            view.findViewById(R.id.id_ll_play_type).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Works like the in-page toggle but keeps its own dialogSequentialPlay flag,
                    // and updates both the page and the dialog labels.
                    if (dialogSequentialPlay) {
                        resetButton.setImageDrawable(getResources().getDrawable(R.mipmap.icon_media_player_sx));
                        playModeText.setText("顺序播放");
                        playModeIcon.setImageResource(R.mipmap.icon_play_sx);

                        dialogPlayModeText.setText("顺序播放");
                        dialogPlayModeIcon.setImageResource(R.mipmap.icon_play_sx);

                        playMode = 0;
                        dialogSequentialPlay = false;
                    } else {
                        resetButton.setImageDrawable(getResources().getDrawable(R.mipmap.icon_media_player_xh));
                        playModeText.setText("单课循环");
                        playModeIcon.setImageResource(R.mipmap.icon_play_xh);

                        dialogPlayModeText.setText("单课循环");
                        dialogPlayModeIcon.setImageResource(R.mipmap.icon_play_xh);

                        playMode = 1;
                        dialogSequentialPlay = true;
                    }
                    playerBinder.setPlayMode(playMode);
                }
            });
            view.findViewById(R.id.tv_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playListDialog.dismiss();
                }
            });
            window.setContentView(view);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Tapping the paper that is already the current track only closes the dialog. Any other paper
     * loads its detail, stops playback and queues the tapped list starting at that paper.
     */
    public EveningPaperAdapter2 createAdapter() {
        adapter = new EveningPaperAdapter2(context, new EveningPaperAdapter2.OnPaperClickListener() {
            @Override
            public void onPaperClick(List<EveningPaper.EveningList> list, EveningPaper.EveningList item, int listIndex) {
                if (item.getId().equals(getCurrentTrackName())) {
                    playListDialog.dismiss();
                } else {
                    loadDetail(item.getId());
                    playerBinder.stopPlayback();
                    queuePlaylist(list, item);
                }
            }
        });
        return adapter;
    }

    /**
     * Builds the queue from the tapped list and points playIndex at the tapped item. Example: in a
     * list of 5 where entries 2 and 4 have no audio, 3 ids remain, and tapping the fifth entry
     * gives playIndex 2. The binder is fed only when playIndex lies inside the rebuilt lists, and
     * setEveningPaper receives eveningList rather than list.
     */
    public final void queuePlaylist(List<EveningPaper.EveningList> list, EveningPaper.EveningList item) {
        audioUrls = new ArrayList<>();
        ids = new ArrayList<>();
        titles = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getIsUploadAudio().equals("1")) {
                audioUrl = list.get(i).getAudioMaterial();
                currentId = list.get(i).getId();
                currentTitle = list.get(i).getTitle();
                audioUrls.add(audioUrl);
                ids.add(currentId);
                titles.add(currentTitle);
            }
        }
        for (int j = 0; j < ids.size(); j++) {
            if (ids.get(j).equals(item.getId())) {
                playIndex = j;
            }
        }
        if (playIndex < ids.size()){
            PlayerService.PlayerBinder binder = playerBinder;
            binder.setMorningPaper(audioUrls, playIndex, audioUrls.size());
            binder.setIds(ids);
            binder.setTitles(titles);
            binder.restartPlayback();
            binder.setPlayType(0);
            binder.setWindowMode(false);
            binder.setEveningPaper(type, label, sortType, pageIndex, listIndex, eveningList);
        }

    }

    /**
     * Builds the sleep-timer dialog once; bindClockOptions must run after the six option views are
     * found, because it sets listeners on them.
     */
    public final void createClockDialog() {
        clockDialog = new Dialog(context, R.style.dialog_bottom_full);
        clockDialog.setCanceledOnTouchOutside(true);
        clockDialog.setCancelable(true);
        Window window = clockDialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.shop_animation);
            View view = View.inflate(context, R.layout.dialog_play_clock, null);
            noTimerText = view.findViewById(R.id.tv_no_open);
            finishCurrentText = view.findViewById(R.id.tv_play_bj);
            finishTwoText = view.findViewById(R.id.tv_play_lj);
            finishThreeText = view.findViewById(R.id.tv_play_sj);
            timer15Text = view.findViewById(R.id.tv_play_15m);
            timer30Text = view.findViewById(R.id.tv_play_30m);
            bindClockOptions();
            TextView cancelText = view.findViewById(R.id.tv_cancel);
            cancelText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clockDialog.dismiss();
                }
            });
            window.setContentView(view);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Options 0 to 3 cancel any running countdown, set the matching label and call selectPage with
     * that number. The 15- and 30-minute options call startSleepTimer with states 4 and 5 and
     * start a local countdown that updates the label every second.
     */
    public final void bindClockOptions() {
        noTimerText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clockTimer != null) {
                    clockTimer.cancel();
                    clockTimer = null;
                }
                clockCloseText.setText("定时关闭");
                playerBinder.selectPage(0);
                clockDialog.dismiss();
            }
        });
        finishCurrentText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clockTimer != null) {
                    clockTimer.cancel();
                    clockTimer = null;
                }
                clockCloseText.setText("播完本节");
                playerBinder.selectPage(1);
                clockDialog.dismiss();
            }
        });
        finishTwoText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clockTimer != null) {
                    clockTimer.cancel();
                    clockTimer = null;
                }
                clockCloseText.setText("播完2节");
                playerBinder.selectPage(2);
                clockDialog.dismiss();
            }
        });
        finishThreeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clockTimer != null) {
                    clockTimer.cancel();
                    clockTimer = null;
                }
                clockCloseText.setText("播完3节");
                playerBinder.selectPage(3);
                clockDialog.dismiss();
            }
        });
        timer15Text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clockDialog.dismiss();
                playerBinder.startSleepTimer(4, 15);
                if (clockTimer != null) {
                    clockTimer.cancel();
                    clockTimer = null;
                }
                // 15 * 60 * 1000 = 900000 ms; this countdown only drives the label, while
                // startSleepTimer above drives the player.
                clockTimer = new CountDownTimer(15 * 60 * 1000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        clockCloseText.setText(timeFormat.format(millisUntilFinished));
                    }
                    @Override
                    public void onFinish() {
                        clockCloseText.setText("00:00");
                        clockTimer.cancel();
                        clockTimer = null;
                    }
                };
                clockTimer.start();
            }
        });
        timer30Text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playerBinder.startSleepTimer(5, 30);
                if (clockTimer != null) {
                    clockTimer.cancel();
                    clockTimer = null;
                }
                clockDialog.dismiss();
                // 30 * 60 * 1000 = 1800000 ms, ticking every 1000 ms in the same way as the
                // 15-minute option.
                clockTimer = new CountDownTimer(30 * 60 * 1000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        clockCloseText.setText(timeFormat.format(millisUntilFinished));
                    }
                    @Override
                    public void onFinish() {
                        clockCloseText.setText("00:00");
                        clockTimer.cancel();
                        clockTimer = null;
                    }
                };
                clockTimer.start();
            }
        });
    }

    /**
     * Runs once playerBinder is available: it syncs the controls, sets up seeking and starts
     * progressUpdater.
     */
    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        super.onServiceConnected(className, service);
        if (getPlayer() != null) {
            refreshPlayerViews();
        }
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags are forwarded to seekTo, so the setProgress calls from
                // progressUpdater and refreshPlayerViews never cause a seek.
                if (fromUser) {
                    playerBinder.seekTo(seekBar.getProgress());
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });
        handler.post(progressUpdater);
    }

    /**
     * Copies the player's mode, speed and timer state onto the controls. The bottom bar and the
     * live play icons show only when the player's track is this page's paper; otherwise the
     * stopped icons show and the bar is hidden.
     */
    public final void refreshPlayerViews() {
        if (getPlayer().getPlayMode() == 0) {
            resetButton.setImageDrawable(getResources().getDrawable(R.mipmap.icon_media_player_sx));
            playModeText.setText("顺序播放");
            playModeIcon.setImageResource(R.mipmap.icon_play_sx);
        } else if (1 == getPlayer().getPlayMode()) {
            resetButton.setImageDrawable(getResources().getDrawable(R.mipmap.icon_media_player_xh));
            playModeText.setText("单课循环");
            playModeIcon.setImageResource(R.mipmap.icon_play_xh);
        }
        speedText.setText(getPlayer().getSpeed() + "x");
        updateClockText();
        if (this.currentEveningId != null && !this.currentEveningId.isEmpty()) {
            this.isCurrentPlaying = this.currentEveningId.equals(getCurrentTrackName());

            if (this.currentEveningId.equals(getCurrentTrackName())) {
                mediaBottomLayout.setVisibility(View.VISIBLE);
                if (playerBinder.isPlaying()) {
                    topPlayButton.setImageDrawable(getResources().getDrawable(R.mipmap.icon_media_play_yellow));
                    bottomPlayButton.setImageDrawable(getResources().getDrawable(R.mipmap.icon_media_play_gray));
                } else {
                    topPlayButton.setImageDrawable(getResources().getDrawable(R.mipmap.icon_media_stop_yellow));
                    bottomPlayButton.setImageDrawable(getResources().getDrawable(R.mipmap.icon_media_stop_gray));
                }
            } else {
                topPlayButton.setImageDrawable(getResources().getDrawable(R.mipmap.icon_media_stop_yellow));
                bottomPlayButton.setImageDrawable(getResources().getDrawable(R.mipmap.icon_media_stop_gray));
                mediaBottomLayout.setVisibility(View.GONE);
            }
        } else {
            topPlayButton.setImageDrawable(getResources().getDrawable(R.mipmap.icon_media_stop_yellow));
            bottomPlayButton.setImageDrawable(getResources().getDrawable(R.mipmap.icon_media_stop_gray));
            mediaBottomLayout.setVisibility(View.GONE);
        }

        // 更新晚报列表中的播放状态
        if (playerBinder.isPlaying()){
            updatePlayState(true);
        }

        // The listener is added only once, and its reactions run only while the page is not
        // finishing and isCurrentPlaying is true. State 3 clears the countdown, calls
        // selectPage(0) and restores the default clock label. State 7 reloads the detail, and
        // state 12 refreshes the clock label. States 3 and 12 also show the stopped icons.
        if (!playerListenerAdded) {
            playerListenerAdded = true;
            registerPlayerListener(new PlayerService.PlayStatusListener() {
                @Override
                public void onStatusChanged(int state) {
                    if (!isFinishing() && isCurrentPlaying) {
                        switch (state) {
                            case 3:
                                if (clockTimer != null) {
                                    clockTimer.cancel();
                                    clockTimer = null;
                                }

                                playerBinder.selectPage(0);
                                clockCloseText.setText("定时关闭");

                                topPlayButton.setImageDrawable(getResources().getDrawable(R.mipmap.icon_media_stop_yellow));
                                bottomPlayButton.setImageDrawable(getResources().getDrawable(R.mipmap.icon_media_stop_gray));
                                break;

                            case 7:
                                // The current track name is used as a paper id here, so the text
                                // on the page follows whichever track the player now reports.
                                loadDetail(getCurrentTrackName());
                                break;

                            case 12:
                                updateClockText();
                                topPlayButton.setImageDrawable(getResources().getDrawable(R.mipmap.icon_media_stop_yellow));
                                bottomPlayButton.setImageDrawable(getResources().getDrawable(R.mipmap.icon_media_stop_gray));
                                break;
                        }
                    }
                }
            });
        }

        // Sets the seek bar and the time labels at once instead of waiting up to a second for
        // progressUpdater; unlike the poller, it sets the maximum even when nothing is playing.
        if (seekBar != null && playerBinder != null) {
            seekBar.setProgress(playerBinder.getPosition());
            seekBar.setMax(playerBinder.getDuration());
        }
        if (playerBinder != null) {
            currentTimeText.setText(timeFormat.format(playerBinder.getPosition()));
            if (playerBinder.isPlaying()) {
                totalTimeText.setText(timeFormat.format(playerBinder.getDuration()));
            }
        }
    }

}
