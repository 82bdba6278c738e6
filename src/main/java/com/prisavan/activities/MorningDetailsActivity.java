/*
 * Shows one morning paper's detail page and drives audio playback of the paper list through a
 * bound player service. Opening the page reads an id from the intent, requests that item's detail
 * (result code 1578805) to fill the header and two adapters, and requests page one of the audio
 * list (result code 1578806) into audioList. Playback starts by copying audioList into three
 * parallel path, id and title lists that are handed to playerBinder, and later pages are appended
 * and sent again as the player reaches the last loaded item. Once the service connects, a
 * one-second polling task keeps the seek bar and time labels current, and player status callbacks
 * update icons, the sleep-timer label and the shown item. Play mode, speed and sleep timer are set
 * from a bottom panel and two bottom dialogs built on first use, with the mode state mirrored
 * between panel and playlist dialog.
 */
package com.prisavan.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.prisavan.App;
import com.prisavan.bean.MorningAudio;
import com.prisavan.bean.MorningBean;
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

import app.util.DebouncedClickListener;
import app.util.AppUtils;

import app.adapter.MorningAdapter;
import app.adapter.EveningPaperAdapter4;
import app.adapter.MorningHeaderAdapter;

/**
 * 早报詳情
 */
public class MorningDetailsActivity extends BaseApiActivity implements View.OnClickListener, XListView.XListViewListener {

    /**
     * Built once by createPlayListDialog on the first openPanel(0) and reused afterwards, so its
     * list and paging state persist between showings.
     */
    public Dialog playListDialog;
    public XListView playListView;
    /**
     * Built once by createClockDialog on the first openPanel(2); the option views below are
     * assigned only then, and setClickCallback relies on them being found first.
     */
    public Dialog clockDialog;
    public EveningPaperAdapter4 eveningAdapter;
    public List<MorningBean.MorningListBean> morningList;
    public ImageView headerPlayIcon;
    public ImageView bottomPlayIcon;
    public RecyclerView audioRecyclerView;
    public NestedScrollView scrollView;
    public TextView headerTitleText;
    public TextView publishTimeText;
    /**
     * date, title and uploadAudioFlag are filled from the detail response; uploadAudioFlag decides
     * whether vipLayout is shown.
     */
    public String date;
    public String title;
    public String uploadAudioFlag;
    public LinearLayout vipLayout;
    /**
     * Id of the item this page shows, compared with the player's current track name to decide
     * whether the bottom bar and play icons reflect this page; it is set from the intent and
     * replaced by each requestDetail.
     */
    public String currentId;
    /**
     * True when this page's item was the player's current track at the last refreshPlayerUi, or
     * once it starts playing; status callbacks are ignored while it is false.
     */
    public boolean isCurrentPlaying;
    public TextView totalTimeText;
    public LinearLayout mediaBottomLayout;
    public AppCompatSeekBar mSeekBar;
    public TextView currentTimeText;
    public ImageView playLeftIcon;
    public ImageView playRightIcon;
    public ImageView resetIcon;
    public ImageView moreIcon;
    /**
     * Tracks whether moreLayout is shown; the more icon flips it.
     */
    public boolean moreVisible = false;
    public LinearLayout moreLayout;
    public LinearLayout loopLayout;
    public LinearLayout speedLayout;
    public LinearLayout clockLayout;
    public ImageView loopIcon;
    public ImageView playTypeIcon;
    public TextView loopText;
    public TextView speedText;
    public TextView clockCloseText;
    /**
     * singleLoop backs the bottom-panel toggle and dialogSingleLoop the playlist-dialog toggle;
     * each toggle copies its result into the other so either button flips from the real current
     * mode.
     */
    public boolean singleLoop = false;
    public boolean dialogSingleLoop = false;
    /**
     * Last mode sent to the player: 0 plays in order and 1 repeats one item, the same values
     * refreshPlayerUi reads back from getPlayMode.
     */
    public int playMode;
    /**
     * Formats millisecond values as minutes and seconds, e.g. 90500 ms shows as 1:30; position,
     * duration and countdown labels all use it.
     */
    public SimpleDateFormat mSdf = new SimpleDateFormat("m:ss");
    public boolean listenerRegistered;
    public int initialPage = 1;
    /**
     * Loaded audio items across all fetched pages; only items with non-empty audio material are
     * added, so code building the queue from it does not filter again.
     */
    public List<MorningAudio.MorningAudioList> audioList;
    /**
     * Parallel lists: index i in each describes the same track and currentIndex points into them;
     * they are always cleared and rebuilt together before being sent to the player.
     */
    public List<String> audioPaths = new ArrayList<>();
    public List<String> audioIds = new ArrayList<>();
    public List<String> audioTitles = new ArrayList<>();
    public int currentIndex;
    /**
     * 1-based page last requested; compared with totalPages to enable load-more and to fetch ahead
     * in syncPlayState.
     */
    public int pageIndex = 1;
    /**
     * True for a pull-to-refresh, so the response clears audioList first; false for load-more,
     * whose response appends and sends the queue again.
     */
    public boolean isRefreshing;
    public TextView playTypeText;
    public int totalPages;
    public MorningAdapter morningAdapter;
    public MorningHeaderAdapter headerAdapter;
    public Handler handler = new Handler();
    /**
     * Polls the player once a second; duration and seek bar max are refreshed only while playing,
     * so a paused track keeps the last known total.
     */
    public Runnable progressTask = new Runnable() {
        @SuppressLint("LongLogTag")
        @Override
        public void run() {
            if (mSeekBar != null && playerBinder != null) {
                mSeekBar.setProgress(playerBinder.getPosition());
                if (playerBinder.isPlaying()) {
                    mSeekBar.setMax(playerBinder.getDuration());
                }
            }
            if (playerBinder != null) {
                currentTimeText.setText(mSdf.format(playerBinder.getPosition()));
                if (playerBinder.isPlaying()) {
                    totalTimeText.setText(mSdf.format(playerBinder.getDuration()));
                }
            }
            // Reposting itself keeps the loop alive; onDestroy removes it, otherwise it would keep
            // touching views after the activity is gone.
            handler.postDelayed(this, 1000);
        }
    };
    /**
     * Local countdown that mirrors the player's timed sleep option in clockCloseText; every path
     * that starts a new one cancels and nulls the old one first, so only one updates the label.
     */
    public CountDownTimer mCountDownTimer;
    public TextView clockOffView;
    public TextView finishThisSectionView;
    public TextView finishTwoSectionView;
    public TextView finishThreeSectionView;
    public TextView clock15mView;
    public TextView clock30mView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_morning_details);
        enableBindOnStart();
        setSuspendedDisabled();
        initStatusBar();
        initActivity();
        initViews();
    }

    /**
     * Runs when the player service binds; the UI is synced only if a player is available, while
     * the seek listener and polling start in either case.
     */
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        super.onServiceConnected(name, service);
        if (getPlayer() != null) {
            refreshPlayerUi();
        }
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek; progress set by the polling task arrives with fromUser
                // false and so does not feed back into the player.
                if (fromUser) {
                    playerBinder.seekTo(seekBar.getProgress());
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });
        handler.post(progressTask);
    }

    /**
     * Stores the id before sending, so the response handled under 1578805 and later track
     * comparisons refer to the requested item; passing the player's current track makes the page
     * follow the player.
     */
    public final void requestDetail(String currentId) {
        HashMap<String, String> map = new HashMap<>();
        map.put("uid", App.loadAccount(context).getUid());
        map.put("sessionid", App.loadAccount(context).getSessionid());
        map.put("market", App.channelName);
        map.put("id", currentId);
        this.currentId = currentId;
        requestApiWithIndex(App.baseUrl + "/zy/getZyMorningPaperDetail", "晨光_今日早报_早报详情", map, 1578805);
    }

    /**
     * Wires the six clock dialog options. The four "play through" options cancel the local
     * countdown and pass 0 to 3 to selectPage, the same numbers updateClockText maps back to these
     * labels; the two timed options start a player sleep timer plus a matching local countdown.
     */
    public final void setClickCallback() {
        clockOffView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mCountDownTimer != null) {
                    mCountDownTimer.cancel();
                    mCountDownTimer = null;
                }
                // Option 0 switches the sleep timer off.
                clockCloseText.setText("定时关闭");
                playerBinder.selectPage(0);
                clockDialog.dismiss();
            }
        });
        finishThisSectionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mCountDownTimer != null) {
                    mCountDownTimer.cancel();
                    mCountDownTimer = null;
                }
                clockCloseText.setText("播完本节");
                playerBinder.selectPage(1);
                clockDialog.dismiss();
            }
        });
        finishTwoSectionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mCountDownTimer != null) {
                    mCountDownTimer.cancel();
                    mCountDownTimer = null;
                }
                clockCloseText.setText("播完2节");
                playerBinder.selectPage(2);
                clockDialog.dismiss();
            }
        });
        finishThreeSectionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mCountDownTimer != null) {
                    mCountDownTimer.cancel();
                    mCountDownTimer = null;
                }
                clockCloseText.setText("播完3节");
                playerBinder.selectPage(3);
                clockDialog.dismiss();
            }
        });
        clock15mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clockDialog.dismiss();
                // The first argument 4 here, and 5 for 30 minutes, are the states updateClockText
                // treats as timed, so reopening the page rebuilds this countdown from the player's
                // remaining time.
                playerBinder.startSleepTimer(4, 15);
                if (mCountDownTimer != null) {
                    mCountDownTimer.cancel();
                    mCountDownTimer = null;
                }
                // 15 * 60 * 1000 = 900000 ms, ticking each second; the first tick shows about
                // 15:00 and the label counts down from there.
                mCountDownTimer = new CountDownTimer(15 * 60 * 1000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        clockCloseText.setText(mSdf.format(millisUntilFinished));
                    }

                    @Override
                    public void onFinish() {
                        // The label keeps 00:00 until a status callback or updateClockText
                        // replaces it.
                        clockCloseText.setText("00:00");
                        mCountDownTimer.cancel();
                        mCountDownTimer = null;
                    }
                };
                mCountDownTimer.start();
            }
        });
        clock30mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same flow as the 15-minute option, with state 5 and 30 * 60 * 1000 = 1800000 ms.
                playerBinder.startSleepTimer(5, 30);
                if (mCountDownTimer != null) {
                    mCountDownTimer.cancel();
                    mCountDownTimer = null;
                }
                clockDialog.dismiss();
                mCountDownTimer = new CountDownTimer(30 * 60 * 1000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        clockCloseText.setText(mSdf.format(millisUntilFinished));
                    }

                    @Override
                    public void onFinish() {
                        clockCloseText.setText("00:00");
                        mCountDownTimer.cancel();
                        mCountDownTimer = null;
                    }
                };
                mCountDownTimer.start();
            }
        });
    }

    /**
     * Builds the sleep-timer dialog; the option views are found in the inflated layout before
     * setClickCallback, which dereferences them. If the window is null no content is set and the
     * option fields stay null.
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
            clockOffView = view.findViewById(R.id.tv_no_open);
            finishThisSectionView = view.findViewById(R.id.tv_play_bj);
            finishTwoSectionView = view.findViewById(R.id.tv_play_lj);
            finishThreeSectionView = view.findViewById(R.id.tv_play_sj);
            clock15mView = view.findViewById(R.id.tv_play_15m);
            clock30mView = view.findViewById(R.id.tv_play_30m);
            setClickCallback();
            TextView cancelView = view.findViewById(R.id.tv_cancel);
            cancelView.setOnClickListener(new View.OnClickListener() {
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
     * Builds the playlist dialog; createEveningAdapter also assigns the eveningAdapter field, so
     * the setData call below fills the same adapter just set on the list.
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
            // Load-more is offered only while pages remain, e.g. pageIndex 2 with totalPages 2
            // disables it.
            playListView.setPullLoadEnable(pageIndex < totalPages);
            playListView.setPullRefreshEnable(true);
            playListView.setXListViewListener(this);
            EveningPaperAdapter4 adapter4 = createEveningAdapter();
            playListView.setAdapter(adapter4);
            eveningAdapter.setData(audioList);
            playTypeIcon = view.findViewById(R.id.iv_play_type);
            playTypeText = view.findViewById(R.id.tv_play);
            view.findViewById(R.id.id_ll_play_type).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // dialogSingleLoop and singleLoop in the bottom panel are kept in step, so a
                    // tap in either place switches away from the current mode.
                    if (dialogSingleLoop) {
                        resetIcon.setImageDrawable(getResources().getDrawable(R.mipmap.icon_media_player_sx));
                        loopText.setText("顺序播放");
                        loopIcon.setImageResource(R.mipmap.icon_play_sx);
                        playTypeText.setText("顺序播放");
                        playTypeIcon.setImageResource(R.mipmap.icon_play_sx);
                        playMode = 0;
                        dialogSingleLoop = false;
                    } else {
                        resetIcon.setImageDrawable(getResources().getDrawable(R.mipmap.icon_media_player_xh));
                        loopText.setText("单课循环");
                        loopIcon.setImageResource(R.mipmap.icon_play_xh);
                        playTypeText.setText("单课循环");
                        playTypeIcon.setImageResource(R.mipmap.icon_play_xh);
                        playMode = 1;
                        dialogSingleLoop = true;
                    }
                    singleLoop = dialogSingleLoop;
                    playerBinder.setPlayMode(playMode);
                }
            });
            TextView closeView = view.findViewById(R.id.tv_close);
            closeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    playListDialog.dismiss();
                }
            });
            window.setContentView(view);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * The three path, id and title lists are cleared and rebuilt from data here, and currentIndex
     * picks the last match.
     */
    public final void setPlaylistAndPlay(List<MorningAudio.MorningAudioList> data, MorningAudio.MorningAudioList audio) {
        // Items without audio are skipped so the three lists stay aligned with playable tracks;
        // e.g. data A, B (no audio), C gives two entries, and currentIndex becomes 1 when audio is
        // C.
        audioPaths.clear();
        audioIds.clear();
        audioTitles.clear();
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).getAudioMaterial().equals("") || data.get(i).getAudioMaterial() == null)
                continue;
            audioPaths.add(data.get(i).getAudioMaterial());
            audioIds.add(data.get(i).getId());
            audioTitles.add(data.get(i).getTitle());
        }
        // If no id matches, currentIndex keeps its previous value.
        for (int i = 0; i < audioIds.size(); i++) {
            if (audioIds.get(i).equals(audio.getId())) {
                currentIndex = i;
            }
        }
        // The queue goes over as paths, start index and count before playback restarts;
        // setPlayType(1) marks it as this list, which onJsonWithData checks before sending later
        // pages.
        playerBinder.setMorningPaper(audioPaths, currentIndex, audioPaths.size());
        playerBinder.setIds(audioIds);
        playerBinder.setTitles(audioTitles);
        playerBinder.restartPlayback();
        playerBinder.setPlayType(1);
    }

    /**
     * Syncs all player-dependent UI from the player: mode icons and both loop flags, speed label,
     * clock label, bottom bar visibility, play icons, seek bar and times. It dereferences
     * getPlayer() straight away, so callers check it for null first.
     */
    public final void refreshPlayerUi() {
        if (getPlayer().getPlayMode() == 0) {
            resetIcon.setImageDrawable(getResources().getDrawable(R.mipmap.icon_media_player_sx));
            loopText.setText("顺序播放");
            loopIcon.setImageResource(R.mipmap.icon_play_sx);
        } else if (1 == getPlayer().getPlayMode()) {
            resetIcon.setImageDrawable(getResources().getDrawable(R.mipmap.icon_media_player_xh));
            loopText.setText("单课循环");
            loopIcon.setImageResource(R.mipmap.icon_play_xh);
        }
        singleLoop = getPlayer().getPlayMode() == 1;
        dialogSingleLoop = singleLoop;
        // The label is built from the float speed, e.g. 1.25 gives "1.25x" and 1.0 gives "1.0x",
        // the same strings the speed button cycles through.
        speedText.setText(getPlayer().getSpeed() + "x");
        // For timed sleep modes this replaces any running countdown with a new one.
        updateClockText();

        // The bottom bar is shown only when this page's id is the player's current track; with no
        // id, or another track loaded, it is hidden and both icons show stopped.
        if (currentId != null && !currentId.isEmpty()) {
            isCurrentPlaying = currentId.equals(getCurrentTrackName());
            if (currentId.equals(getCurrentTrackName())) {
                mediaBottomLayout.setVisibility(View.VISIBLE);
                if (playerBinder.isPlaying()) {
                    headerPlayIcon.setImageDrawable(getResources().getDrawable(R.mipmap.icon_media_play_yellow));
                    bottomPlayIcon.setImageDrawable(getResources().getDrawable(R.mipmap.icon_media_play_gray));
                } else {
                    headerPlayIcon.setImageDrawable(getResources().getDrawable(R.mipmap.icon_media_stop_yellow));
                    bottomPlayIcon.setImageDrawable(getResources().getDrawable(R.mipmap.icon_media_stop_gray));
                }
            } else {
                headerPlayIcon.setImageDrawable(getResources().getDrawable(R.mipmap.icon_media_stop_yellow));
                bottomPlayIcon.setImageDrawable(getResources().getDrawable(R.mipmap.icon_media_stop_gray));
                mediaBottomLayout.setVisibility(View.GONE);
            }
        } else {
            headerPlayIcon.setImageDrawable(getResources().getDrawable(R.mipmap.icon_media_stop_yellow));
            bottomPlayIcon.setImageDrawable(getResources().getDrawable(R.mipmap.icon_media_stop_gray));
            mediaBottomLayout.setVisibility(View.GONE);
        }

        // Marks the playing item in audioList, which may also fetch the next page when that item
        // is the last one loaded.
        if (playerBinder.isPlaying()) {
            syncPlayState(true);
        }
        // refreshPlayerUi runs on every service connection; the flag keeps the status listener
        // from being registered more than once.
        if (!listenerRegistered) {
            listenerRegistered = true;
            registerPlayerListener(new PlayerService.PlayStatusListener() {
                @Override
                public void onStatusChanged(int status) {
                    // Callbacks are dropped once finishing, or when this page's item is not the
                    // player's current one.
                    if (isFinishing() || !isCurrentPlaying) {
                        return;
                    }
                    switch (status) {
                        // Status 3 clears the sleep selection both locally and in the player and
                        // shows stopped icons.
                        case 3:
                            if (mCountDownTimer != null) {
                                mCountDownTimer.cancel();
                                mCountDownTimer = null;
                            }
                            playerBinder.selectPage(0);
                            clockCloseText.setText("定时关闭");
                            headerPlayIcon.setImageDrawable(getResources().getDrawable(R.mipmap.icon_media_stop_yellow));
                            bottomPlayIcon.setImageDrawable(getResources().getDrawable(R.mipmap.icon_media_stop_gray));
                            break;
                        // Status 7 reloads the detail for whatever id the player now reports, so
                        // the page moves to that item.
                        case 7:
                            requestDetail(getCurrentTrackName());
                            break;
                        // Status 12 reads the player's sleep state back into the label and shows
                        // stopped icons.
                        case 12:
                            updateClockText();
                            headerPlayIcon.setImageDrawable(getResources().getDrawable(R.mipmap.icon_media_stop_yellow));
                            bottomPlayIcon.setImageDrawable(getResources().getDrawable(R.mipmap.icon_media_stop_gray));
                            break;
                    }
                }
            });
        }
        if (mSeekBar != null && playerBinder != null) {
            mSeekBar.setProgress(playerBinder.getPosition());
            // Unlike the polling task, the max is set here even when paused, so the bar is scaled
            // right after connecting.
            mSeekBar.setMax(playerBinder.getDuration());
        }

        if (playerBinder != null) {
            currentTimeText.setText(mSdf.format(playerBinder.getPosition()));
            if (playerBinder.isPlaying()) {
                totalTimeText.setText(mSdf.format(playerBinder.getDuration()));
            }
        }
    }

    /**
     * Maps the player's sleep state to the label: 0 to 3 give fixed texts and 4 or 5 rebuild the
     * countdown from the player's remaining time; any other state leaves the label as it is.
     * Returns early if the label or player is not ready yet.
     */
    public final void updateClockText() {
        if (clockCloseText == null || getPlayer() == null) {
            return;
        }
        int sleepMode = getPlayer().getState();
        switch (sleepMode) {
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
            case 4:
            case 5:
                // Any running mCountDownTimer is cancelled before it is replaced.
                if (mCountDownTimer != null) {
                    mCountDownTimer.cancel();
                    mCountDownTimer = null;
                }
                // Example: with 610000 ms remaining the first tick shows 10:10.
                mCountDownTimer = new CountDownTimer(getPlayer().getTimeRemaining(), 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (clockCloseText != null) {
                            clockCloseText.setText(mSdf.format(millisUntilFinished));
                        }
                    }

                    @Override
                    public void onFinish() {
                        clockCloseText.setText("00:00");
                        mCountDownTimer.cancel();
                        mCountDownTimer = null;
                    }
                };
                mCountDownTimer.start();
                break;
        }
    }

    @Override
    public void onJsonWithData(JSONObject jsonObject, int resultCode, Object data) {
        super.onJsonWithData(jsonObject, resultCode, data);
        switch (resultCode) {
            case 1578806:
                int errcode = jsonObject.optInt("errcode");
                if (errcode == 0) {
                    Gson gson = new Gson();
                    MorningAudio audioBean = gson.fromJson(jsonObject.toString(), MorningAudio.class);
                    // Pull indicators stop here on success and in the else branch on failure.
                    finishLoading(true);
                    if (isRefreshing) {
                        audioList.clear();
                    }
                    // totalPages is updated even when the page brings no items, which can switch
                    // load-more off.
                    totalPages = audioBean.getTotalPage();
                    if (audioBean.getList() != null && audioBean.getList().size() > 0) {
                        for (int i = 0; i < audioBean.getList().size(); i++) {
                            if (audioBean.getList().get(i).getAudioMaterial() == null || audioBean.getList().get(i).getAudioMaterial().equals(""))
                                continue;
                            audioList.add(audioBean.getList().get(i));
                        }
                        // Marking the playing item again covers items that arrived with this page.
                        if (playerBinder != null && playerBinder.isPlaying()) {
                            syncPlayState(true);
                        }
                        if (playListView != null) {
                            playListView.setPullLoadEnable(pageIndex < totalPages);
                            if (eveningAdapter != null) {
                                eveningAdapter.setData(audioList);
                            }
                        }

                        // On a load-more, the path, id and title lists are rebuilt from every item
                        // in audioList.
                        if (!isRefreshing) {
                            audioPaths.clear();
                            audioIds.clear();
                            audioTitles.clear();
                            for (int i = 0; i < audioList.size(); i++) {
                                audioPaths.add(audioList.get(i).getAudioMaterial());
                                audioIds.add(audioList.get(i).getId());
                                audioTitles.add(audioList.get(i).getTitle());
                            }
                            // As elsewhere, the last match wins and no match keeps the old index.
                            for (int i = 0; i < audioIds.size(); i++) {
                                if (audioIds.get(i).equals(currentId)) {
                                    currentIndex = i;
                                }
                            }
                            if (playerBinder != null) {
                                // Only sends the longer queue when the player is playing this list
                                // (play type 1), so a queue set elsewhere is left alone; playback
                                // is not restarted, the player just gets the new items appended.
                                if (audioPaths.size() > 0 && playerBinder.getPlayType() == 1) {
                                    playerBinder.setMorningPaper(audioPaths, currentIndex, audioPaths.size());
                                    playerBinder.setIds(audioIds);
                                    playerBinder.setTitles(audioTitles);
                                }
                            }
                        }

                    }


                } else {
                    finishLoading(false);
                    // A failed load-more rolls the page back, so pageIndex 3 failing returns to 2
                    // and the next load-more asks for 3 again.
                    if (!isRefreshing && pageIndex > 1) {
                        pageIndex--;
                    }
                }
                break;
            case 1578805:
                // A JSONException from a missing key leaves that field and the ones after it at
                // their previous values, and the UI below is still updated with them.
                try {
                    date = jsonObject.getString("date");
                    title = jsonObject.getString("title");
                    uploadAudioFlag = jsonObject.getString("isUploadAudio");
                    Gson gson = new Gson();
                    morningList = gson.fromJson(jsonObject.toString(), MorningBean.class).getMorningList();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                headerTitleText.setText(title);
                publishTimeText.setText("发布时间：" + date);
                headerAdapter.setList(morningList);
                morningAdapter.setList(morningList);
                // Any flag other than "0" shows vipLayout; "0" or a missing flag also hides the
                // bottom player bar.
                if (uploadAudioFlag != null && !uploadAudioFlag.equals("0")) {
                    vipLayout.setVisibility(View.VISIBLE);

                } else {
                    mediaBottomLayout.setVisibility(View.GONE);
                    vipLayout.setVisibility(View.GONE);
                }
                break;
        }
    }

    /**
     * Marks the item whose id is the player's current track with isPlaying and clears the flag on
     * all others, then refreshes the playlist adapter. Returns early with no items or no current
     * track.
     */
    public final void syncPlayState(boolean isPlaying) {
        if (audioList == null || audioList.size() <= 0 || getCurrentTrackName().isEmpty()) {
            return;
        }
        for (int i = 0; i < audioList.size(); i++) {
            if (getCurrentTrackName().equals(audioList.get(i).getId())) {
                audioList.get(i).setPlay(isPlaying);
            } else {
                audioList.get(i).setPlay(false);
            }
        }
        if (eveningAdapter != null) {
            eveningAdapter.setData(audioList);
        }
        // When the last loaded item is playing, fetch the next page
        if (pageIndex < totalPages) {
            if (getCurrentTrackName().equals(audioList.get(audioList.size() - 1).getId())) {
                // Treated as a load-more, so the response appends to audioList and sends the
                // extended queue to the player.
                isRefreshing = false;
                pageIndex++;
                loadAudioList();
            }
        }
    }

    /**
     * Clears and rebuilds the path, id and title lists from audioList before handing them over.
     */
    public final void startPlayback() {
        audioPaths.clear();
        audioIds.clear();
        audioTitles.clear();
        // No filtering is needed because audioList only ever receives items with audio material.
        for (int i = 0; i < audioList.size(); i++) {
            audioPaths.add(audioList.get(i).getAudioMaterial());
            audioIds.add(audioList.get(i).getId());
            audioTitles.add(audioList.get(i).getTitle());
        }
        // No match leaves currentIndex unchanged from the last queue built.
        for (int i = 0; i < audioIds.size(); i++) {
            if (audioIds.get(i).equals(currentId)) {
                currentIndex = i;
            }
        }
        // With an empty list nothing is sent and playback does not start.
        if (audioPaths.size() > 0) {
            playerBinder.setMorningPaper(audioPaths, currentIndex, audioPaths.size());
            playerBinder.setIds(audioIds);
            playerBinder.setTitles(audioTitles);
            playerBinder.restartPlayback();
            playerBinder.setPlayType(1);
        }
    }

    @Override
    public void onLoadMore() {
        isRefreshing = false;
        pageIndex++;
        loadAudioList();
    }

    /**
     * Requests one page of 10 with fixed filter and sort values; the response arrives in
     * onJsonWithData under result code 1578806.
     */
    public final void loadAudioList() {
        HashMap<String, String> map = new HashMap<>();
        map.put("uid", App.loadAccount(context).getUid());
        map.put("sessionid", App.loadAccount(context).getSessionid());
        map.put("market", App.channelName);
        map.put("isHaveAudio", "0");
        map.put("sortType", "0");
        map.put("pageIndex", String.valueOf(pageIndex));
        map.put("pageSize", "10");
        doRequest(App.baseUrl + "/zy/getZyMorningPaperAudioList", "获取晨光今日早报音频列表", map, 1578806, false, false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_media_play_reset:
                openPanel(0);
                break;
            case R.id.layout_play_clock:
                openPanel(2);
                break;
            case R.id.iv_media_play_more:
                if (moreVisible) {
                    moreLayout.setVisibility(View.GONE);
                    moreVisible = false;
                } else {
                    moreLayout.setVisibility(View.VISIBLE);
                    moreVisible = true;
                }
                break;
            case R.id.broadcast:
                // Header button: this item playing pauses it; another item playing is stopped and
                // replaced by this list; nothing playing resumes this item or rebuilds the queue
                // from it.
                BaseApiActivity.suspendedWindowShown = true;
                if (playerBinder.isPlaying()) {
                    if (getCurrentTrackName().equals(currentId)) {
                        playerBinder.pausePlayback();
                    } else {
                        playerBinder.stopPlayback();
                        startPlayback();
                        mediaBottomLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    mediaBottomLayout.setVisibility(View.VISIBLE);
                    if (!getCurrentTrackName().isEmpty()) {
                        if (getCurrentTrackName().equals(currentId)) {
                            playerBinder.resumePlayback();
                        } else {
                            playerBinder.stopPlayback();
                            startPlayback();
                        }
                    } else {
                        // With no current track the service is started only while the shared
                        // loadingFlag is unset, then the queue is built.
                        if (!BaseApiActivity.loadingFlag) {
                            BaseApiActivity.loadingFlag = true;
                            startService(new Intent(context, PlayerService.class));
                        }
                        startPlayback();
                    }
                }
                break;
            case R.id.iv_media_play_bottom:
                BaseApiActivity.suspendedWindowShown = true;
                // The bottom button only toggles the current track and never rebuilds the queue.
                if (playerBinder.isPlaying()) {
                    playerBinder.pausePlayback();
                } else {
                    playerBinder.resumePlayback();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Handles the seek, loop and speed controls of the bottom panel.
     */
    public DebouncedClickListener playControlListener = new DebouncedClickListener() {
        @Override
        public void onDebouncedClick(View v) {
            switch (v.getId()) {
                case R.id.iv_media_play_left:
                    playerBinder.seekBack();
                    break;
                case R.id.iv_media_play_right:
                    playerBinder.seekForward();
                    break;
                case R.id.layout_play_xh:
                    // Flips from singleLoop and copies the result into dialogSingleLoop so the
                    // playlist dialog stays in step.
                    if (singleLoop) {
                        resetIcon.setImageDrawable(getResources().getDrawable(R.mipmap.icon_media_player_sx));
                        loopText.setText("顺序播放");
                        loopIcon.setImageResource(R.mipmap.icon_play_sx);
                        playMode = 0;
                        singleLoop = false;
                    } else {
                        resetIcon.setImageDrawable(getResources().getDrawable(R.mipmap.icon_media_player_xh));
                        loopText.setText("单课循环");
                        loopIcon.setImageResource(R.mipmap.icon_play_xh);
                        playMode = 1;
                        singleLoop = true;
                    }
                    dialogSingleLoop = singleLoop;
                    playerBinder.setPlayMode(playMode);
                    break;
                case R.id.layout_play_speed:
                    // Speed cycles 0.75x, 1.0x, 1.25x, 1.5x, 2.0x and back to 0.75x by matching
                    // the label text; any other label leaves the speed unchanged.
                    String speed = speedText.getText().toString();
                    switch (speed) {
                        case "0.75x":
                            speedText.setText("1.0x");
                            playerBinder.setPlaybackSpeed(1.0f);
                            break;
                        case "1.0x":
                            speedText.setText("1.25x");
                            playerBinder.setPlaybackSpeed(1.25f);
                            break;
                        case "1.25x":
                            speedText.setText("1.5x");
                            playerBinder.setPlaybackSpeed(1.5f);
                            break;
                        case "1.5x":
                            speedText.setText("2.0x");
                            playerBinder.setPlaybackSpeed(2.0f);
                            break;
                        case "2.0x":
                            speedText.setText("0.75x");
                            playerBinder.setPlaybackSpeed(0.75f);
                            break;
                        default:
                            break;
                    }
                    break;
            }
        }
    };

    /**
     * Opens panel 0 (playlist) or 2 (sleep timer), building each dialog on first use; other values
     * do nothing. The playlist header is reset from the player's mode on each showing so it
     * matches changes made in the bottom panel.
     */
    public final void openPanel(int i) {
        switch (i) {
            case 0:
                if (playListDialog == null) {
                    createPlayListDialog();
                }
                if (getPlayer().getPlayMode() == 0) {
                    playTypeText.setText("顺序播放");
                    playTypeIcon.setImageResource(R.mipmap.icon_play_sx);
                } else {
                    playTypeText.setText("单课循环");
                    playTypeIcon.setImageResource(R.mipmap.icon_play_xh);
                }
                playListDialog.show();
                break;
            case 2:
                if (clockDialog == null) {
                    createClockDialog();
                }
                clockDialog.show();
                break;
            default:
                break;

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(progressTask);
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
    }

    /**
     * Scrolls the outer NestedScrollView so a child row inside a group's nested list lands
     * topOffset pixels below the top, using groupTop + childTop - topOffset, e.g. 800 + 120 - 100
     * = 820. Does nothing if the group view is not laid out or childPosition is not among the
     * nested list's attached children.
     */
    public void scrollToItem(int groupPosition, int childPosition, int topOffset) {
        View groupView = audioRecyclerView.getLayoutManager().findViewByPosition(groupPosition);
        if (groupView != null) {
            // 获取父条目的位置
            int groupTop = groupView.getTop();
            // 获取内嵌 RecyclerView
            RecyclerView nestedRecyclerView = groupView.findViewById(R.id.msRecyclerView);

            if (nestedRecyclerView != null) {
                // 获取子条目的位置
                if (childPosition < nestedRecyclerView.getChildCount()) {
                    int childTop = nestedRecyclerView.getChildAt(childPosition).getTop();
                    // 滚动到指定位置
                    scrollView.smoothScrollTo(0, groupTop + childTop -topOffset);
                }
            }
        }

    }

    /**
     * Stops both pull indicators whatever kind of request finished; only a successful load updates
     * the shown refresh time.
     */
    public void finishLoading(boolean success) {
        if (playListView != null) {
            playListView.stopRefresh();
            playListView.stopLoadMore();
            if (success) {
                playListView.setRefreshTime(AppUtils.formatNow("yyyy-MM-dd HH:mm:ss"));
            }
        }
    }

    @Override
    public void onRefresh() {
        pageIndex = 1;
        isRefreshing = true;
        loadAudioList();
    }

    /**
     * Reads the item id from the intent, requests its detail, binds views and listeners, then
     * loads page one of the audio list; audioList must exist before loadAudioList because the
     * response adds to it.
     */
    public void initViews() {
        currentId = getIntent().getStringExtra("id");
        findViewById(R.id.gobcak_iv).setOnClickListener(v -> closePage(v));
        requestDetail(currentId);
        scrollView = findViewById(R.id.mNScrollView);
        totalTimeText = findViewById(R.id.tv_player_all_time);
        mediaBottomLayout = findViewById(R.id.layout_media_bottom);
        bottomPlayIcon = findViewById(R.id.iv_media_play_bottom);
        playLeftIcon = findViewById(R.id.iv_media_play_left);
        playRightIcon = findViewById(R.id.iv_media_play_right);
        currentTimeText = findViewById(R.id.tv_player_time);
        resetIcon = findViewById(R.id.iv_media_play_reset);
        moreIcon = findViewById(R.id.iv_media_play_more);
        mSeekBar = findViewById(R.id.seekBar);
        resetIcon.setOnClickListener(this);
        bottomPlayIcon.setOnClickListener(this);
        moreIcon.setOnClickListener(this);
        playLeftIcon.setOnClickListener(playControlListener);
        playRightIcon.setOnClickListener(playControlListener);
        moreLayout = findViewById(R.id.layout_more);
        loopLayout = findViewById(R.id.layout_play_xh);
        speedLayout = findViewById(R.id.layout_play_speed);
        clockLayout = findViewById(R.id.layout_play_clock);
        loopIcon = findViewById(R.id.iv_xh);
        loopText = findViewById(R.id.tv_xh);
        speedText = findViewById(R.id.tv_speed);
        clockCloseText = findViewById(R.id.tv_clock_close);
        loopLayout.setOnClickListener(playControlListener);
        speedLayout.setOnClickListener(playControlListener);
        clockLayout.setOnClickListener(this);
        morningAdapter = new MorningAdapter();
        headerAdapter = new MorningHeaderAdapter();
        audioRecyclerView = findViewById(R.id.mRecyclerView);
        audioRecyclerView.setAdapter(morningAdapter);
        // The header view takes adapter position 0, which is why the header click listener adds 1
        // to the group position before scrolling.
        morningAdapter.addHeaderView(View.inflate(this, R.layout.layout_moring_details_header, null));
        headerTitleText = morningAdapter.getHeaderLayout().findViewById(R.id.title_tvt);
        publishTimeText = morningAdapter.getHeaderLayout().findViewById(R.id.fabu_time);
        vipLayout = morningAdapter.getHeaderLayout().findViewById(R.id.main_mine_vip);
        headerPlayIcon = morningAdapter.getHeaderLayout().findViewById(R.id.broadcast);
        headerPlayIcon.setOnClickListener(this);
        RecyclerView mHeaderRecyclerView = morningAdapter.getHeaderLayout().findViewById(R.id.mHeaderRecyclerView);
        mHeaderRecyclerView.setAdapter(headerAdapter);
        headerAdapter.setListener(new MorningHeaderAdapter.OnMorningChildClickListener() {
            @Override
            public void onChildClick(int groupPosition, int childPosition, View groupView, View childView, int topOffset) {
                scrollToItem(groupPosition + 1, childPosition, topOffset);
                audioRecyclerView.setAdapter(morningAdapter);
            }
        });
        setPlaybackListener(new PlaybackStateListener() {
            @Override
            public void onPlayStateChanged(boolean isPlaying) {
                // Icons change only when the player's track is this page's item, but syncPlayState
                // runs on every change so the playlist marks stay current.
                if (currentId.equals(getCurrentTrackName())) {
                    if (isPlaying) {
                        isCurrentPlaying = true;
                        if (mediaBottomLayout.getVisibility() == View.GONE) {
                            mediaBottomLayout.setVisibility(View.VISIBLE);
                        }
                        headerPlayIcon.setImageDrawable(getResources().getDrawable(R.mipmap.icon_media_play_yellow));
                        bottomPlayIcon.setImageDrawable(getResources().getDrawable(R.mipmap.icon_media_play_gray));
                    } else {
                        headerPlayIcon.setImageDrawable(getResources().getDrawable(R.mipmap.icon_media_stop_yellow));
                        bottomPlayIcon.setImageDrawable(getResources().getDrawable(R.mipmap.icon_media_stop_gray));
                    }
                }
                syncPlayState(isPlaying);
            }
        });
        if (audioList == null) {
            audioList = new ArrayList<>();
        }
        loadAudioList();
    }

    /**
     * Creates the playlist adapter and stores it in eveningAdapter. Tapping the current track
     * closes the dialog; tapping another stops playback, rebuilds the queue from the tapped list
     * and starts it, then loads that item's detail so the page follows.
     */
    public EveningPaperAdapter4 createEveningAdapter() {
        eveningAdapter = new EveningPaperAdapter4(context, new EveningPaperAdapter4.OnEveningPaperClickListener() {

            @Override
            public void onAudioClick(List<MorningAudio.MorningAudioList> data, MorningAudio.MorningAudioList audioList, int position) {
                if (audioList.getId().equals(getCurrentTrackName())) {
                    playListDialog.dismiss();
                } else {
                    playerBinder.stopPlayback();
                    setPlaylistAndPlay(data, audioList);
                    requestDetail(audioList.getId());
                }
            }
        });
        return eveningAdapter;
    }

    /**
     * Back button handler; it only finishes the activity.
     */
    private void closePage(View v) {
        finish();
    }
}
