/*
 * Polls a MediaPlayer every two seconds on a background Timer thread and reports a freeze for one
 * user to a single listener. The listener is read on each tick, so addStreamQualityRtmpEvent
 * should be called before startCheckFreeze.
 */
package com.baijiayun.blive.player;

import java.util.Timer;
import java.util.TimerTask;

public class StreamQualityRtmp {
    private final String TAG = "StreamQualityRtmp";
    private Timer mReportTimer;
    private StreamQualityRtmpEvent mStreamQualityRtmpEvent;
    private String mUserId;
    private MediaPlayer mPlayer;

    public StreamQualityRtmp(String userId, MediaPlayer player) {
        mUserId = userId;
        mPlayer = player;
    }

    /**
     * 开始检测卡顿状态
     */
    public void startCheckFreeze() {
        // Repeated starts keep the one running timer; the first tick runs at once.
        if (null == mReportTimer) {
            mReportTimer = new Timer();
            mReportTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Either condition alone counts, so 4 fps with audio queued still reports a
                    // freeze.
                    if (mPlayer.isAudioQueueEmpty() || mPlayer.getVideoOutputFps() < 5) {
                        mStreamQualityRtmpEvent.onRemoteFrameFreeze(mUserId);
                    }
                }
            }, 0, 2000);
        }
    }

    /**
     * 停止检测卡顿状态
     */
    public void stopCheckFreeze() {
        if (null != mReportTimer) {
            mReportTimer.cancel();
            mReportTimer.purge();
            // A cancelled Timer cannot be rescheduled, so clearing it lets a later start create a
            // new one.
            mReportTimer = null;
        }
    }

    /**
     * Replaces any earlier listener.
     */
    public void addStreamQualityRtmpEvent(StreamQualityRtmpEvent streamQualityRtmpEvent) {
        mStreamQualityRtmpEvent = streamQualityRtmpEvent;
    }

    public interface StreamQualityRtmpEvent {
        void onRemoteFrameFreeze(String mUserId); // 卡顿
    }
}
