/*
 * Runs one MediaPlayer per user id to pull and render remote streams. It forwards player events to
 * a single BLiveRtmpEventObserver. Three maps keyed by uid hold the player, the parameters needed
 * to replay it, and a StreamQualityRtmp freeze checker that reports back through
 * onRemoteFrameFreeze. playAV creates or replaces a player, while playAVClose and dispose tear
 * players down. stopOrRestartAvStream first closes players and keeps their parameters flagged
 * isAutoClose, then recreates them through playAV. A player error schedules that
 * close-then-restart up to five times before error -73 goes to the observer.
 */
package com.baijiayun.blive.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.baijiayun.blive.context.BLiveError;
import com.baijiayun.utils.LogUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BLiveRtmpEngine implements StreamQualityRtmp.StreamQualityRtmpEvent {
    private static final String TAG = "bjyrtc-BJYRtmpEngine";
    /**
     * Application context stored by the first getInstance call and used by player.init and by
     * replacement SurfaceRenderViews. It stays null until getInstance has run.
     */
    private static Context mContext;
    private static BLiveRtmpEngine mInstance;

    private ConcurrentHashMap<String, MediaPlayer> mediaPlayerList;
    /**
     * Replay parameters per uid. An entry outlives its player after an automatic close, with
     * isAutoClose set, so the restart pass can find it.
     */
    private HashMap<String, MediaPlayer.AVParameters> mAVParams;
    private ConcurrentHashMap<String, StreamQualityRtmp> mRemoteCalculator;
    private BLiveRtmpEventObserver mRtmpEventObserver;
    private int mDisplayMode;
    /**
     * Shared by all players. It sets both the retry delay and the five-retry limit in onError, and
     * any player's onPrepared resets it to 0.
     */
    private int restartTimes;
    /**
     * Copied into AVParameters when a player is created, so it affects only players created after
     * setBufferTcp.
     */
    private float mBufferTcp;

    private String appId;
    private String roomId;
    private String userId;
    private String userNumber;
    private String reportUrl;

    public static BLiveRtmpEngine getInstance(Context context) {
        // Double-checked creation. The context argument matters only on the first call, and later
        // calls return the existing engine.
        if (mInstance == null) {
            synchronized (BLiveRtmpEngine.class) {
                if (mInstance == null) {
                    mContext = context.getApplicationContext();
                    mInstance = new BLiveRtmpEngine();
                }
            }
        }
        return mInstance;
    }

    public BLiveRtmpEngine() {
        mediaPlayerList = new ConcurrentHashMap<>();
        mAVParams = new HashMap<>();
        mRemoteCalculator = new ConcurrentHashMap<>();
        mRtmpEventObserver = null;
        mDisplayMode = 0;
        restartTimes = 0;
        appId = "";
        roomId = "";
        userId = "";
        userNumber = "";
        reportUrl = "";
    }

    /**
     * The freeze checkers are stopped before their players are disposed; when no player exists
     * nothing is released, but the stored params are cleared and the observer is still dropped.
     */
    public void dispose() {
        if (mediaPlayerList.size() > 0) {
            for (Map.Entry<String, StreamQualityRtmp> entry : mRemoteCalculator.entrySet()) {
                entry.getValue().stopCheckFreeze();
            }
            mRemoteCalculator.clear();
            for (MediaPlayer player : mediaPlayerList.values()) {
                player.dispose();
            }
            mediaPlayerList.clear();
        }
        mAVParams.clear();
        mRtmpEventObserver = null;
        LogUtil.i(TAG, "dispose BJYRtmpEngine");
    }

    public long getCurrentPosition(final String uid) {
        // Like the other per-uid getters, this returns 0 or UINT when there is no player for the
        // uid.
        if (mediaPlayerList.isEmpty()) {
            return 0L;
        }
        MediaPlayer player = mediaPlayerList.get(uid);
        return player != null ? player.getCurrentPosition() : 0L;
    }

    public long getDuration(final String uid) {
        if (mediaPlayerList.isEmpty()) {
            return 0L;
        }
        MediaPlayer player = mediaPlayerList.get(uid);
        return player != null ? player.getDuration() : 0L;
    }

    public MediaPlayer.PLAYER_STATE getState(final String uid) {
        if (mediaPlayerList.isEmpty()) {
            return MediaPlayer.PLAYER_STATE.UINT;
        }
        MediaPlayer player = mediaPlayerList.get(uid);
        return player != null ? player.getState() : MediaPlayer.PLAYER_STATE.UINT;
    }

    @Override
    public void onRemoteFrameFreeze(String user) {
        // Freeze reports are dropped, without logging, while no observer is set.
        if (mRtmpEventObserver != null) {
            mRtmpEventObserver.onRtmpLag(user);
            LogUtil.i(TAG, "rtmp  onRemoteFrameFreeze is frozen uid:" + user);
        }
    }

    public void pause(final String uid) {
        if (mediaPlayerList.isEmpty()) {
            return;
        }
        MediaPlayer player = mediaPlayerList.get(uid);
        if (player != null) {
            player.pause();
        }
    }

    public void playAV(final String uid, final String url, final boolean a, final boolean v, final BLiveView canvas, int sessType) {
        LogUtil.i(TAG, "playAV, uid=" + uid + ", url=" + url + ", a=" + a + ", v=" + v + ", sessionType=" + sessType + ", canvas=" + canvas);
        // A null or empty url, or audio and video both disabled, reports error -6 and creates no
        // player.
        if (url == null || url.isEmpty() || (!a && !v)) {
            if (mRtmpEventObserver != null) {
                mRtmpEventObserver.onOccurError(BLiveError.getNewError(-6), uid);
            }
            return;
        }
        // If the uid already has a player that is still CREATING, only its render view is updated
        // and the new url and flags are ignored. Otherwise the old checker, player and parameters
        // are removed first.
        if (mediaPlayerList.containsKey(uid)) {
            final MediaPlayer oldPlayer = mediaPlayerList.get(uid);
            LogUtil.w(TAG, "Exist player, current state=" + oldPlayer.getState());
            if (oldPlayer.getState() == MediaPlayer.PLAYER_STATE.CREATING) {
                LogUtil.w(TAG, "Previous player[uid=" + uid + "] is creating, discard this playAV action");
                oldPlayer.setRenderView(canvas);
                return;
            }
            StreamQualityRtmp streamQualityRtmp = mRemoteCalculator.get(uid);
            if (streamQualityRtmp != null) {
                streamQualityRtmp.stopCheckFreeze();
                mRemoteCalculator.remove(uid);
            }
            oldPlayer.dispose();
            mediaPlayerList.remove(uid);
            mAVParams.remove(uid);
        }
        LogUtil.i(TAG, "Create a new bjy media player");
        final MediaPlayer.AVParameters avParameters = new MediaPlayer.AVParameters(uid, url, canvas, sessType, a, v, false, mBufferTcp);
        final MediaPlayer player = new MediaPlayer(avParameters);
        // Passes false to enableMediaCodec for every player this engine creates.
        player.enableMediaCodec(false);
        player.setRenderView(canvas);
        player.setMixedStreamDisplayMode(mDisplayMode);
        player.setReportParams(appId, roomId, userId, userNumber, reportUrl);
        // On init failure the player is not stored in any map and the observer gets no error.
        if (!player.init(mContext)) {
            LogUtil.e(TAG, "Failed to init bjy media player");
            return;
        }
        player.setObserver(new MediaPlayerObserver() {
            @Override
            public void onPrepared() {
                LogUtil.i(TAG, "~ bjy media player prepared ~ video size: " + player.getVideoWidth() + "x" + player.getVideoHeight());
                if (mRtmpEventObserver != null) {
                    mRtmpEventObserver.onRemoteVideoAvailable(uid, sessType);
                    mRtmpEventObserver.onFirstFrameAvailable(uid, sessType);
                    // The retry counter is reset only when an observer is set.
                    restartTimes = 0;
                }
            }

            @Override
            public void onBufferingUpdate(int percent) {
                if (mRtmpEventObserver != null) {
                    mRtmpEventObserver.onBufferingUpdate(player.getId(), sessType, percent);
                }
            }

            @Override
            public void onCompletion() {
                if (mRtmpEventObserver != null) {
                    mRtmpEventObserver.onCompletion(player.getId(), sessType);
                }
            }

            @Override
            public void onError(final int what, final int extra) {
                // The delay uses restartTimes when the error arrives: 1000 + 1000 × restartTimes
                // ms, so at 2 the wait is 3000 ms. The limit check inside runs on the main looper
                // and post-increments, so values 0 to 4 retry, which is five retries, and the
                // sixth error reports -73.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(() -> {
                    LogUtil.e(TAG, "pull stream error what=" + what + ", extra=" + extra + ", auto close and pull again restartTimes=" + restartTimes);
                    // 重拉次数有上限，避免出现无限重拉
                    if (restartTimes++ < 5) {
                        LogUtil.w(TAG, "pull stream error, retry");
                        // Closing marks the parameters isAutoClose, and that flag is what lets the
                        // restart call replay the stream. Reversing the two calls would replay
                        // nothing.
                        stopOrRestartAvStream(true, uid);
                        stopOrRestartAvStream(false, uid);
                    } else if (mRtmpEventObserver != null) {
                        mRtmpEventObserver.onOccurError(BLiveError.getNewError(-73), uid);
                    }
                }, 1000 + restartTimes * 1000);
            }

            @Override
            public void onSeekComplete() {
                if (mRtmpEventObserver != null) {
                    mRtmpEventObserver.onSeekComplete(player.getId(), sessType);
                }
            }

            @Override
            public void onVideoSizeChanged(int width, int height) {
                LogUtil.i(TAG, "rtmp stream video size changed to: " + width + "x" + height);
                if (mRtmpEventObserver != null) {
                    mRtmpEventObserver.onFrameResolutionChanged(width, height, 0, sessType, player.getId());
                }
            }
        });
        // The maps are filled only after init succeeds and the observer is attached. Freeze
        // checking starts right away.
        mediaPlayerList.put(uid, player);
        mAVParams.put(uid, avParameters);
        StreamQualityRtmp streamQualityRtmp = new StreamQualityRtmp(uid, player);
        streamQualityRtmp.addStreamQualityRtmpEvent(this);
        streamQualityRtmp.startCheckFreeze();
        mRemoteCalculator.put(uid, streamQualityRtmp);
    }

    public void playAVClose(final String uid, int sessionType) {
        LogUtil.i(TAG, "playAVClose, uid=" + uid + ", sessionType=" + sessionType + ", player size=" + mediaPlayerList.size());
        if (mediaPlayerList.isEmpty()) {
            return;
        }
        // sessionType is used only in the log. The checker and parameters are removed even when no
        // player exists for the uid.
        StreamQualityRtmp streamQualityRtmp = mRemoteCalculator.get(uid);
        if (streamQualityRtmp != null) {
            streamQualityRtmp.stopCheckFreeze();
            mRemoteCalculator.remove(uid);
        }
        final MediaPlayer player = mediaPlayerList.get(uid);
        if (player != null) {
            player.dispose();
            mediaPlayerList.remove(uid);
            LogUtil.d(TAG, "remove mediaPlayerList key=" + uid);
        }
        mediaPlayerList.remove(uid);
        mAVParams.remove(uid);
    }

    public void resume(final String uid) {
        if (mediaPlayerList.isEmpty()) {
            return;
        }
        MediaPlayer player = mediaPlayerList.get(uid);
        if (player != null) {
            player.resume();
        }
    }

    public void seekTo(final String uid, final int position) {
        if (mediaPlayerList.isEmpty()) {
            return;
        }
        MediaPlayer player = mediaPlayerList.get(uid);
        if (player != null) {
            player.seekTo(position);
        }
    }

    public void setReportParams(String appId, String roomId, String userId, String userNumber, String url) {
        this.appId = appId;
        this.roomId = roomId;
        this.userId = userId;
        this.userNumber = userNumber;
        this.reportUrl = url;
    }

    public void setSpeed(final String uid, final float speed) {
        if (!mediaPlayerList.isEmpty()) {
            // A speed of zero or less is ignored.
            if (speed <= 0f) {
                return;
            }
            MediaPlayer player = mediaPlayerList.get(uid);
            if (player != null) {
                player.setSpeed(speed);
            }
        }
    }

    public void stopOrRestartAvStream(boolean isClose, final String uid) {
        LogUtil.i(TAG, "stopOrRestartAvStream, stop:" + isClose + ", uid:" + uid + ", av params size:" + mAVParams.size());
        for (String key : mAVParams.keySet()) {
            // A null or empty uid selects every stored stream; otherwise keys are matched ignoring
            // case.
            if (uid != null && !uid.isEmpty() && key.compareToIgnoreCase(uid) != 0) {
                continue;
            }
            // Close acts only where a player exists. It keeps the parameters, flagged isAutoClose,
            // so the restart pass replays exactly those streams.
            if (isClose) {
                MediaPlayer player = mediaPlayerList.get(key);
                if (player != null) {
                    StreamQualityRtmp streamQualityRtmp = mRemoteCalculator.get(key);
                    if (streamQualityRtmp != null) {
                        streamQualityRtmp.stopCheckFreeze();
                        mRemoteCalculator.remove(key);
                    }
                    LogUtil.w(TAG, "Dispose bjy media player[uid=" + key + "] automatically");
                    player.dispose();
                    mediaPlayerList.remove(key);
                    mAVParams.get(key).isAutoClose = true;
                }
            } else if (mAVParams.get(key).isAutoClose) {
                LogUtil.w(TAG, "Replay bjy media player[uid=" + key + "] automatically");
                mAVParams.get(key).isAutoClose = false;
                BLiveView canvas = mAVParams.get(key).view;
                // When the old view has a parent, it is swapped for a fresh SurfaceRenderView in
                // that parent before replaying. Without a parent, the old view is reused.
                if (canvas != null) {
                    LogUtil.i(TAG, "remove old surface view from parent");
                    View uikitCanvas = canvas.getView();
                    ViewGroup parent = (ViewGroup) uikitCanvas.getParent();
                    if (parent != null) {
                        parent.removeView(uikitCanvas);
                        LogUtil.i(TAG, "create a new surface view");
                        mAVParams.get(key).view = new SurfaceRenderView(mContext);
                        parent.addView(mAVParams.get(key).view.getView());
                    }
                    if (mAVParams.get(key) != null) {
                        // playAV stores new parameters under the same key with isAutoClose false.
                        // This replaces a value and does not add or remove a key during the loop.
                        playAV(mAVParams.get(key).uid, mAVParams.get(key).url, mAVParams.get(key).enableAudio,
                                mAVParams.get(key).enableVideo, mAVParams.get(key).view, mAVParams.get(key).sessType);
                    }
                } else {
                    LogUtil.e(TAG, "Surface view disappeared, cannot play automatically");
                }
            }
        }
    }

    public void setBufferTcp(float bufferTcp) {
        mBufferTcp = bufferTcp;
    }

    public void setDisplayMode(int mode) {
        // Applied through setMixedStreamDisplayMode only to players created afterwards.
        mDisplayMode = mode;
    }

    public void setRtmpEngineObserver(BLiveRtmpEventObserver observer) {
        // Only one observer is kept; null silences all events, and dispose also clears it.
        mRtmpEventObserver = observer;
    }
}
