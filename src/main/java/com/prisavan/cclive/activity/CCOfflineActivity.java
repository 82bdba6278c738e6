/*
 * Plays back a downloaded replay recording offline. onCreate loads the download record whose id
 * comes in the Intent, binds the views, and connects a replay player, a document view and a
 * texture view to a shared replay manager. If the record is not yet in the ZIP_FINISH state, the
 * saved file is first unzipped, with retries, and the record is updated with the new path; message
 * 1 then starts the replay through prepareLocalPlayback. After the player is prepared, a
 * one-second ticker drives the seek bar, and a two-second ticker moves chat messages that are due
 * at the playback position from allChatMsgs into the list adapter; seeks reset that chat cursor.
 * Layout callbacks move the document and video views between three containers, and onDestroy
 * writes the last position, in seconds, back to the record.
 */
package com.prisavan.cclive.activity;

import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import cn.talnono.R;

import com.prisavan.activities.BaseApiActivity;
import com.prisavan.cclive.view.CCOfflineMediaController;
import com.prisavan.download.DownloadInfo;
import com.prisavan.view.EmojiconTextView;
import com.prisavan.fragments.HandOutFragment;
import com.bokecc.sdk.mobile.live.Exception.DWLiveException;
import com.bokecc.sdk.mobile.live.player.DWBasePlayer;
import com.bokecc.sdk.mobile.live.player.PlayerEvent;
import com.bokecc.sdk.mobile.live.replay.DWLiveLocalReplay;
import com.bokecc.sdk.mobile.live.replay.DWReplayPlayer;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayChatMsg;
import com.bokecc.sdk.mobile.live.widget.DocView;

import app.listener.CCReplayControllerListener;
import app.listener.ReplayEventHandler;

import adapter.ChatMessageAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

import app.download3.DownloadManager2;
import app.download3.DownloadState;
import app.download3.FileUtils;

import app.download4.UnzipTask;

import app.live.ReplayManager;

import app.ui.BaseDialog;

import app.config.AppConfigs;

import app.util.AppLog;
import app.util.PermissionUtil;

import org.xutils.ex.DbException;

public class CCOfflineActivity extends BaseApiActivity
        implements View.OnClickListener, CCReplayControllerListener, ReplayEventHandler,
        CCOfflineMediaController.SeekListener {

    public ImageButton closeCcVideoButton;
    public CCOfflineMediaController mediaController;

    public View appStatusView;
    public View topLayout;

    public FrameLayout pptContainer;
    public FrameLayout videoContainer;
    public FrameLayout fullscreenContainer;

    public View showChatLayout;
    public View bottomLayout;
    public View ccVideoLayout;

    /**
     * Counts unzip attempts. unzipFile increments it before each attempt, and the error handler
     * gives up once it exceeds 3, so at most four attempts run.
     */
    public int retryCount = 0;
    public UnzipTask unzipTask;
    public DownloadManager2 downloadDao;
    public DownloadInfo downloadInfo;

    public ReplayManager playbackManager;
    public DWLiveLocalReplay localReplay;
    public DWReplayPlayer replayPlayer;

    public DocView docView;
    public TextureView videoTextureView;
    public SurfaceTexture surfaceTexture;
    /**
     * The 320x180 pair is used only as a ratio by adjustVideoHeight to size the top layout from
     * the screen width.
     */
    public int videoWidth = 320;
    public int videoHeight = 180;

    /**
     * Seek bar progress, in milliseconds, captured when a drag starts; it is compared with the
     * progress on release to detect a backward seek.
     */
    public int seekStartProgress;
    public ListView chatListView;
    public EmojiconTextView emptyChatView;

    /**
     * Static, so it is shared by every instance. The list scroll listener writes it and chatTicker
     * reads it to decide whether to jump to the newest message.
     */
    public static boolean autoScroll = true;
    public ChatMessageAdapter chatAdapter;
    /**
     * Scratch list that chatTicker clears and refills on each pass with the messages picked in
     * that pass.
     */
    public List<ReplayChatMsg> shownChatMsgs = new ArrayList<>();
    /**
     * Every chat message passed to onChatMessage, in arrival order; chatIndex and the rewind
     * rebuild both index into it.
     */
    public List<ReplayChatMsg> allChatMsgs = new ArrayList<>();
    /**
     * Playback second that the chat ticker last handled. A current second below it is treated as a
     * rewind and triggers a full rebuild of the shown messages.
     */
    public int currentSecond = 0;
    /**
     * Position in allChatMsgs where the forward chat scan resumes on the next tick.
     */
    public int chatIndex = 0;

    public TextView chatRoomTab, handoutTab;
    public FrameLayout chatRoomFrame;
    public HandOutFragment handOutFragment;

    /**
     * True while the user drags the seek bar, so updateProgress does not move the bar under the
     * user's finger.
     */
    public boolean seeking = false;
    /**
     * When set, the next resume from the play button also restarts the replay from 0 through
     * rewindPlayer, then the flag is cleared.
     */
    public boolean needResume = false;
    /**
     * True when the document view fills the large pptContainer and the video sits in the small
     * videoContainer.
     */
    public boolean pptMain = true;
    /**
     * Lock state reported by the media controller; while it is true, onBackPressed does nothing.
     */
    public boolean fullscreen = false;

    /**
     * Cleared when the close button hides the small video, and set again by layoutVideo when the
     * video returns to its small container.
     */
    public boolean ccVideoVisible = true;
    public boolean pendingFlag = false;
    /**
     * Time of the first tap on the swap button, used to detect a second tap within one second.
     */
    public long lastClickTime = 0;
    /**
     * Last playback position in whole seconds, truncated; onDestroy stores it in the download
     * record.
     */
    public long lastPosition = 0;
    public long ccDownInfoId;

    @Override
    public void initStatusBar() {
        PermissionUtil.setStatusBarLightMode(this, false);
        PermissionUtil.setTransparentStatusBar(this);
    }

    /**
     * Must run after downloadDao is assigned. The id defaults to 0 when the extra is absent.
     * initVideoPlayer and onCreate then read the record this method loads.
     */
    public final void loadDownloadInfo(Intent intent) {
        ccDownInfoId = intent.getLongExtra("ccdowninfoID", 0);
        downloadInfo = downloadDao.findTableIDDowninfo(ccDownInfoId);
    }

    /**
     * topLayout is bound before adjustVideoHeight runs, because that method resizes it.
     */
    public final void initViews() {
        mediaController = (CCOfflineMediaController) findViewById(R.id.videocontroller);
        appStatusView = findViewById(R.id.appstatus);
        topLayout = findViewById(R.id.toplayout);
        showChatLayout = findViewById(R.id.show_chat_layout);
        pptContainer = (FrameLayout) findViewById(R.id.pptframelayout);
        fullscreenContainer = (FrameLayout) findViewById(R.id.fullscreenframelayout);
        videoContainer = (FrameLayout) findViewById(R.id.videoframelayout);
        bottomLayout = findViewById(R.id.bottomlayout);
        ccVideoLayout = findViewById(R.id.cc_video_layout);
        closeCcVideoButton = (ImageButton) findViewById(R.id.close_cc_video);
        chatListView = (ListView) findViewById(R.id.listview);
        chatRoomTab = (TextView) findViewById(R.id.text_chatroom);
        handoutTab = (TextView) findViewById(R.id.text_handouts);
        chatRoomFrame = (FrameLayout) findViewById(R.id.chatroom_frame);
        handoutTab.setOnClickListener(this);
        chatRoomTab.setOnClickListener(this);
        closeCcVideoButton.setOnClickListener(this);
        adjustVideoHeight();
        emptyChatView = (EmojiconTextView) findViewById(R.id.listView_act_chat_room_emtpy);
        emptyChatView.setText("\u804a\u5929\u5ba4\u6682\u65e0\u6d88\u606f" + AppConfigs.EMOJI_LIST[5].getEmoji());
        chatListView.setEmptyView(emptyChatView);

        // mediaController.pendingFlag tracks the button state: 0 means playing, so a tap pauses
        // and sets it to 1; 1 means paused, so a tap resumes and sets it back to 0.
        mediaController.playPauseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mediaController.pendingFlag == 0) {
                    pausePlayback();
                    mediaController.pendingFlag = 1;
                } else if (mediaController.pendingFlag == 1) {
                    resumePlayback();
                    mediaController.pendingFlag = 0;
                    if (needResume) {
                        rewindPlayer();
                        needResume = false;
                    }
                }
            }
        });

        mediaController.progressSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                seeking = true;
                seekStartProgress = seekBar.getProgress();
            }

            // Progress is in milliseconds because onPrepared sets the bar maximum to the player
            // duration. For example, a drag from 90000 to 30000 counts as backward, so
            // currentSecond becomes 30 and chatIndex 0. The next chat tick then sees second 30,
            // which is not below 30, and appends every message due by 30 s to the cleared adapter.
            // A forward drag leaves the chat state alone, and the forward scan catches up on the
            // next tick.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                seeking = false;
                if (replayPlayer != null) {
                    int progress = seekBar.getProgress();
                    replayPlayer.seekTo(progress);
                }
                int progress = seekBar.getProgress();
                if (progress - seekStartProgress < 0) {
                    currentSecond = seekBar.getProgress() / 1000;
                    chatIndex = 0;
                    messageHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The adapter is cleared through the handler so the change runs as a
                            // posted task on the handler's thread, after this listener returns.
                            chatAdapter.clear();
                        }
                    });
                }
            }
        });

        chatAdapter = new ChatMessageAdapter(context);
        chatListView.setAdapter(chatAdapter);
        chatListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Keep following new messages only while the list is scrolled to the bottom
                if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount > 0) {
                    autoScroll = true;
                } else {
                    autoScroll = false;
                }
            }
        });
        findViewById(R.id.changepptvideo).setOnClickListener(this);
    }

    /**
     * Requires downloadInfo to be loaded. The stored last position is in seconds and is converted
     * to milliseconds for the player, so 125 becomes 125000. The document view starts in
     * pptContainer and the video in videoContainer, which matches the initial pptMain value of
     * true.
     */
    public final void initVideoPlayer() {
        videoTextureView = (TextureView) findViewById(R.id.textureview);
        pptContainer = (FrameLayout) findViewById(R.id.pptframelayout);
        playbackManager = ReplayManager.getInstance();
        docView = new DocView(context);
        docView.setScrollable(false);
        docView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        docView.setDocScaleType(DocView.ScaleType.FIT_XY);
        replayPlayer = new DWReplayPlayer(context);
        replayPlayer.setLastPosition(downloadInfo.getLastPosition() * 1000l);
        localReplay = DWLiveLocalReplay.getInstance();
        // The surface listener hands the texture to the player once the TextureView's surface
        // exists, so the player has nowhere to draw before that.
        videoTextureView.setSurfaceTextureListener(surfaceListener);
        replayPlayer.setPlayerEvent(playerListener);
        videoContainer.removeAllViews();
        videoContainer.addView(videoTextureView);
        playbackManager.setPlayer(replayPlayer);
        playbackManager.setDocView(docView);
        playbackManager.setEventHandler(this);
        pptContainer.addView(docView);
        mediaController.setParentLayout(topLayout);
        mediaController.setCCReplayControllerListener(this);
        mediaController.setDWLiveLocalReplay(localReplay);
        mediaController.setPlayer(replayPlayer);
        mediaController.setTitle(downloadInfo.getDownloadtitle());
    }

    /**
     * Re-posts itself every second whatever the player state, and refreshes the display only while
     * the player is in a playback state. onPrepared starts it, and only removeCallbacksAndMessages
     * in onDestroy stops it.
     */
    public Runnable progressTicker = new Runnable() {
        @Override
        public void run() {
            if (replayPlayer != null && replayPlayer.isInPlaybackState()) {
                refreshProgress();
            }
            messageHandler.postDelayed(progressTicker, 1000);
        }
    };

    /**
     * Pauses the player and shows the play icon, so the button offers to resume.
     */
    public void pausePlayback() {
        if (replayPlayer != null) {
            replayPlayer.pause();
            mediaController.playPauseView.setImageResource(R.mipmap.zhanshi_icon_play);
        }
    }

    /**
     * Resumes only if the player is not already playing, then shows the pause icon.
     */
    public void resumePlayback() {
        if (replayPlayer != null && !replayPlayer.isPlaying()) {
            replayPlayer.resume();
            mediaController.playPauseView.setImageResource(R.drawable.zhanshi_icon_pause);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_ccoffline);
        downloadDao = DownloadManager2.getInstance();
        loadDownloadInfo(getIntent());
        initViews();
        initVideoPlayer();
        // In the ZIP_FINISH state the saved path already points at the unzipped content, so
        // playback can start at once. Otherwise a loading dialog stays up until the unzip succeeds
        // or fails for good.
        if (downloadInfo.getAlystate() == DownloadState.ZIP_FINISH.getValue()) {
            messageHandler.sendEmptyMessage(1);
        } else {
            showLoadingDialog("\u6b63\u5728\u52a0\u8f7d\u79bb\u7ebf\u89c6\u9891\uff0c\u8bf7\u8010\u5fc3\u7b49\u5f85...");
            unzipFile();
        }
    }

    /**
     * Message 1 is sent from onCreate or from a successful unzip. Both routes lead to the same
     * replay start.
     */
    @Override
    public void handleOtherMessage(Message msg) {
        super.handleOtherMessage(msg);
        if (msg.what == 1) {
            prepareLocalPlayback();
        }
    }

    /**
     * The record's save path serves as the record id. After an unzip it is the extracted path
     * without the archive extension.
     */
    public final void prepareLocalPlayback() {
        playbackManager.setRecordId(downloadInfo.getFilesavepath());
        playbackManager.prepare();
        playbackManager.startReplay();
    }

    /**
     * retryReplay(0) restarts the replay from the beginning.
     */
    public final void rewindPlayer() {
        playbackManager.retryReplay(0);
    }

    /**
     * On the first availability it wraps the texture in a Surface for the player and keeps the
     * texture. When the TextureView becomes available again after being moved to another
     * container, the kept texture is reattached, so the player keeps drawing into the same
     * surface.
     */
    public final TextureView.SurfaceTextureListener surfaceListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            if (surfaceTexture != null) {
                videoTextureView.setSurfaceTexture(surfaceTexture);
            } else {
                surfaceTexture = surface;
                Surface videoSurface = new Surface(surface);
                replayPlayer.setSurface(videoSurface);
            }
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            // Returning false tells TextureView not to release the SurfaceTexture, which keeps
            // surfaceTexture valid for reattachment after a container swap.
            return false;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        }
    };

    public final PlayerEvent playerListener = new PlayerEvent() {
        @Override
        public void onPrepared() {
            // The duration is in milliseconds. It sets the seek bar maximum directly, and the
            // total-time label divides it by 1000 to get seconds, so 3725000 shows as 01:02:05.
            dismissDialogs();
            mediaController.duration = replayPlayer.getDuration();
            mediaController.progressSeekBar.setMax((int) replayPlayer.getDuration());
            mediaController.totalTimeView.setText(formatTime((int) replayPlayer.getDuration() / 1000));
            messageHandler.post(progressTicker);
            AppLog.warn("\u64ad\u653e\u72b6\u6001", "\u89c6\u9891\u5df2\u51c6\u5907\u597d");
        }

        @Override
        public void onCompletion() {
        }

        @Override
        public void onError(int i, DWLiveException e) {
        }

        @Override
        public void onBufferUpdate(int i) {
        }

        @Override
        public void onSeekComplete() {
        }

        @Override
        public void onBufferSpeed(float speed) {
        }

        @Override
        public void onVideoSizeChanged(int width, int height) {
        }

        @Override
        public void onPlayStateChange(DWBasePlayer.State state) {
            // On completion the controls are hidden and the replay-complete view is shown. The
            // static isPlaying flag is true only in the PLAYING state.
            if (state == DWBasePlayer.State.PLAYBACK_COMPLETED) {
                mediaController.videoControllerLayout.setVisibility(View.GONE);
                mediaController.showReplayComplete(0);
            }
            if (state == DWBasePlayer.State.PLAYING) {
                BaseApiActivity.isPlaying = true;
            } else {
                BaseApiActivity.isPlaying = false;
            }
            AppLog.warn("\u64ad\u653e\u72b6\u6001", state.toString());
        }
    };

    /**
     * When paused within 500 ms of the end, the display snaps to the full duration. With a
     * duration of 600000 and a paused position of 599700, the bar shows 600000 rather than 599700.
     */
    public final void refreshProgress() {
        if (!replayPlayer.isPlaying() && replayPlayer.getDuration() - replayPlayer.getCurrentPosition() < 500) {
            updateProgress(replayPlayer.getDuration());
        } else {
            updateProgress(replayPlayer.getCurrentPosition());
        }
    }

    /**
     * The seek bar gets the position rounded to a whole second: 12499 becomes 12000 and 12500
     * becomes 13000. The label and lastPosition both truncate, so 12999 shows 00:00:12. The cast
     * binds before the division, so the label uses the int value of the position.
     */
    public final void updateProgress(long currentPosition) {
        long videoSecond = Math.round(currentPosition / 1000.0) * 1000;
        if (!seeking) {
            mediaController.progressSeekBar.setProgress((int) videoSecond);
            mediaController.currentTimeView.setText(formatTime((int) currentPosition / 1000));
        }
        mediaController.currentPosition = currentPosition;
        lastPosition = currentPosition / 1000l;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The handout fragment is created with its arguments on the first tap only and just
            // shown on later taps. The chat tab only toggles frame visibility and leaves the
            // fragment in place.
            case R.id.text_handouts:
                chatRoomTab.setTextColor(getResources().getColor(R.color.gb3b3b3));
                handoutTab.setTextColor(getResources().getColor(R.color.theme_bar_title));
                showChatLayout.setVisibility(View.GONE);
                chatRoomFrame.setVisibility(View.VISIBLE);
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                if (this.handOutFragment == null) {
                    this.handOutFragment = new HandOutFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("kpid", downloadInfo.getAlyurlid());
                    bundle.putString("title", downloadInfo.getDownloadtitle());
                    bundle.putString("kejianurl", "");
                    bundle.putInt("tag", 10);
                    this.handOutFragment.setArguments(bundle);
                    transaction.add(R.id.chatroom_frame, this.handOutFragment);
                } else {
                    transaction.show(this.handOutFragment);
                }
                transaction.commit();
                break;
            case R.id.text_chatroom:
                chatRoomTab.setTextColor(getResources().getColor(R.color.theme_bar_title));
                handoutTab.setTextColor(getResources().getColor(R.color.gb3b3b3));
                showChatLayout.setVisibility(View.VISIBLE);
                chatRoomFrame.setVisibility(View.GONE);
                break;
            case R.id.close_cc_video:
                ccVideoVisible = false;
                ccVideoLayout.setVisibility(View.GONE);
                break;
            case R.id.changepptvideo:
                // Swap PPT and video only when clicked again within one second
                if (System.currentTimeMillis() - lastClickTime <= 1000) {
                    fullscreenContainer.removeAllViews();
                    pptContainer.removeAllViews();
                    videoContainer.removeAllViews();
                    // All three containers are emptied first because Android refuses to add a view
                    // that still has a parent.
                    if (pptMain) {
                        videoContainer.addView(docView);
                        pptContainer.addView(videoTextureView);
                        ccVideoLayout.setVisibility(View.VISIBLE);
                        closeCcVideoButton.setVisibility(View.GONE);
                        mediaController.setisclicks(false);
                        pptMain = false;
                    } else {
                        pptContainer.addView(docView);
                        videoContainer.addView(videoTextureView);
                        closeCcVideoButton.setVisibility(View.VISIBLE);
                        mediaController.setisclicks(true);
                        pptMain = true;
                    }
                    break;
                } else {
                    lastClickTime = System.currentTimeMillis();
                    break;
                }
        }
    }

    /**
     * Resets the chat cursor for a controller seek in either direction. For example, a seekTime of
     * 45300 gives currentSecond 45. The next tick then rescans from index 0 and appends every
     * message due by that second.
     */
    @Override
    public void onSeekTo(long seekTime) {
        currentSecond = (int) (seekTime / 1000);
        chatIndex = 0;
        messageHandler.post(new Runnable() {
            @Override
            public void run() {
                chatAdapter.clear();
            }
        });
    }

    /**
     * Runs only while playing, and re-posts itself every two seconds. In the rewind branch it
     * rebuilds the list from every message due by the current second and always jumps to the
     * bottom. In the forward branch it scans from chatIndex and appends the due ones, jumping to
     * the bottom only when autoScroll is set. For example, with times 5, 10 and 20, chatIndex 0
     * and second 12, it appends 5 and 10 and moves chatIndex to 2. At second 14 it scans only
     * index 2, and 20 is not yet due.
     */
    public Runnable chatTicker = new Runnable() {
        @Override
        public void run() {
            if (replayPlayer != null && replayPlayer.isPlaying()) {
                // The position is rounded to the nearest second, so 12600 ms counts as second 13.
                int second = Math.round(replayPlayer.getCurrentPosition() / 1000.0f);
                if (second < currentSecond) {
                    shownChatMsgs.clear();
                    for (ReplayChatMsg chatMsg : allChatMsgs) {
                        if (!TextUtils.isEmpty(String.valueOf(chatMsg.getTime()))
                                && second >= chatMsg.getTime()) {
                            shownChatMsgs.add(chatMsg);
                        }
                    }
                    // The forward scan goes on after the messages shown here.
                    chatIndex = shownChatMsgs.size();
                    currentSecond = second;
                    if (chatAdapter != null) {
                        chatAdapter.clear();
                        chatAdapter.setMessages(shownChatMsgs);
                    }
                    if (chatAdapter != null
                            && chatAdapter.getCount() > 0
                            && chatListView != null) {
                        chatListView.setSelection(chatAdapter.getCount());
                    }
                } else {
                    shownChatMsgs.clear();
                    for (int i = chatIndex; i < allChatMsgs.size(); i++) {
                        ReplayChatMsg chatMsg = allChatMsgs.get(i);
                        if (!TextUtils.isEmpty(String.valueOf(chatMsg.getTime()))
                                && chatMsg.getTime() <= second) {
                            shownChatMsgs.add(chatMsg);
                        }
                    }
                    chatIndex += shownChatMsgs.size();
                    currentSecond = second;
                    if (chatAdapter != null) {
                        chatAdapter.addMessages(shownChatMsgs);
                    }
                    if (autoScroll
                            && chatAdapter != null
                            && chatAdapter.getCount() > 0
                            && chatListView != null) {
                        chatListView.setSelection(chatAdapter.getCount());
                    }
                }
            }
            messageHandler.postDelayed(chatTicker, 2 * 1000);
        }
    };

    /**
     * Marks the record ZIPING before starting, then unzips the saved file into a folder path that
     * is the file path without its extension. The attempt count grows on each call, including the
     * retry calls made from onError.
     */
    public final void unzipFile() {
        retryCount++;
        downloadInfo.setAlystate(DownloadState.ZIPING.getValue());
        try {
            downloadDao.updateDownloadInfo(downloadInfo);
        } catch (DbException e) {
            e.printStackTrace();
        }
        final File file = new File(downloadInfo.getFilesavepath());
        unzipTask = new UnzipTask(new UnzipTask.UnzipListener() {
            @Override
            public void onSuccess() {
                // The state and the new path are saved before message 1 is sent, so
                // prepareLocalPlayback reads the unzipped path. If the update throws, the message
                // is not sent.
                try {
                    downloadInfo.setAlystate(DownloadState.ZIP_FINISH.getValue());
                    downloadInfo.setFilesavepath(FileUtils.getPathWithoutExtension(file));
                    downloadDao.updateDownloadInfo(downloadInfo);
                    messageHandler.sendEmptyMessage(1);
                    dismissDialogs();
                } catch (DbException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int progress, String path) {
                // The fourth failure sees retryCount 4, which is more than 3. It then posts a
                // dialog to the handler, and its button finishes the activity.
                if (retryCount > 3) {
                    messageHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            dismissDialogs();
                            showConfirmDialog("\u6253\u5f00\u79bb\u7ebf\u89c6\u9891\u5931\u8d25\uff0c\u8bf7\u9000\u51fa\u91cd\u8bd5\u6216\u8005\u5220\u9664\u89c6\u9891\u91cd\u65b0\u4e0b\u8f7d", new BaseDialog.ButtonCallback() {
                                @Override
                                public void onButtonClick(int which, View view) {
                                    finish();
                                }
                            });
                        }
                    });
                } else {
                    // Earlier failures record ZIP_ERROR and start a new attempt through unzipFile,
                    // which first sets the state back to ZIPING.
                    try {
                        downloadInfo.setAlystate(DownloadState.ZIP_ERROR.getValue());
                        downloadDao.updateDownloadInfo(downloadInfo);
                        unzipFile();
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, file, FileUtils.getPathWithoutExtension(file));
        unzipTask.start3();
    }

    /**
     * Sets the top layout height to width × 180 / 320 with integer division. For example, a
     * 1080-pixel-wide screen gives 194400 / 320 = 607.
     */
    public final void adjustVideoHeight() {
        ViewGroup.LayoutParams layoutParams = topLayout.getLayoutParams();
        layoutParams.height = getResources().getDisplayMetrics().widthPixels * videoHeight / videoWidth;
        topLayout.setLayoutParams(layoutParams);
    }

    /**
     * Appends the set in its iteration order, which is the TreeSet's sort order, and then starts
     * the chat ticker. The forward scan relies on that order when it resumes at chatIndex.
     */
    @Override
    public void onChatMessage(TreeSet<ReplayChatMsg> chatMsgs) {
        Iterator iterator = chatMsgs.iterator();
        while (iterator.hasNext()) {
            ReplayChatMsg chatMsg = (ReplayChatMsg) iterator.next();
            allChatMsgs.add(chatMsg);
        }
        messageHandler.post(chatTicker);
    }

    @Override
    public void onLockChanged(boolean fullscreen) {
        // Only records the lock state; onBackPressed reads it.
        this.fullscreen = fullscreen;
    }

    /**
     * In fullscreen, the main view takes fullscreenContainer while the other goes to pptContainer,
     * and the bottom panel and status view are hidden. Out of fullscreen, the views return to the
     * large and small containers and those panels are shown again.
     */
    @Override
    public void setLayoutForScreen(boolean fullscreen, boolean pptMain) {
        this.pptMain = pptMain;
        fullscreenContainer.removeAllViews();
        pptContainer.removeAllViews();
        videoContainer.removeAllViews();
        if (fullscreen) {
            if (pptMain) {
                pptContainer.addView(docView);
                fullscreenContainer.addView(videoTextureView);
            } else {
                fullscreenContainer.addView(docView);
                pptContainer.addView(videoTextureView);
            }
            fullscreenContainer.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.GONE);
            appStatusView.setVisibility(View.GONE);
        } else {
            if (pptMain) {
                pptContainer.addView(docView);
                videoContainer.addView(videoTextureView);
                closeCcVideoButton.setVisibility(View.VISIBLE);
            } else {
                videoContainer.addView(docView);
                pptContainer.addView(videoTextureView);
                ccVideoLayout.setVisibility(View.VISIBLE);
                closeCcVideoButton.setVisibility(View.GONE);
            }
            fullscreenContainer.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.VISIBLE);
            appStatusView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void layoutVideo(boolean isPptMain, boolean isFullscreen) {
        // Same rebuild as setLayoutForScreen. In the non-fullscreen PPT-main case it also marks the
        // small video as visible again.
        this.pptMain = isPptMain;
        fullscreenContainer.removeAllViews();
        pptContainer.removeAllViews();
        videoContainer.removeAllViews();
        // Unlike setLayoutForScreen, this leaves bottomLayout and appStatusView as they are.
        if (isPptMain) {
            if (isFullscreen) {
                pptContainer.addView(docView);
                fullscreenContainer.addView(videoTextureView);
                fullscreenContainer.setVisibility(View.VISIBLE);
            } else {
                pptContainer.addView(docView);
                videoContainer.addView(videoTextureView);
                ccVideoVisible = true;
                closeCcVideoButton.setVisibility(View.VISIBLE);
                fullscreenContainer.setVisibility(View.GONE);
            }
        } else if (isFullscreen) {
            fullscreenContainer.addView(docView);
            pptContainer.addView(videoTextureView);
            fullscreenContainer.setVisibility(View.VISIBLE);
        } else {
            videoContainer.addView(docView);
            pptContainer.addView(videoTextureView);
            closeCcVideoButton.setVisibility(View.GONE);
            fullscreenContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        // While locked, back is swallowed. Otherwise it first leaves controller fullscreen, and
        // only a back press outside fullscreen closes the activity.
        if (fullscreen) {
            return;
        }
        if (replayPlayer != null && mediaController.isFullscreen()) {
            mediaController.setFullscreen(false);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (playbackManager != null) {
            playbackManager.pause();
        }
    }

    /**
     * Restarts through startReplay, the same call prepareLocalPlayback uses to begin playback.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (playbackManager != null) {
            playbackManager.startReplay();
        }
    }

    /**
     * Saves the last position only if a player was created. It then destroys the manager,
     * interrupts any unzip thread, and removes all handler callbacks, which stops both tickers and
     * any pending message 1.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (replayPlayer != null) {
            downloadInfo.setLastPosition(lastPosition);
            try {
                downloadDao.updateDownloadInfo(downloadInfo);
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
        if (playbackManager != null) {
            playbackManager.destroy();
        }
        if (unzipTask != null) {
            unzipTask.thread.interrupt();
        }
        if (messageHandler != null) {
            messageHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Converts seconds to HH:MM:SS. For example, 3725 gives 01:02:05. Hours are not capped, so
     * 360000 gives 100:00:00.
     */
    public final String formatTime(int time) {
        int hour = time / 3600;
        int mint = (time % 3600) / 60;
        int sec = ((time % 3600) % 60);
        return String.format("%02d", hour)
                + ":" + String.format("%02d", mint)
                + ":" + String.format("%02d", sec);
    }
}
