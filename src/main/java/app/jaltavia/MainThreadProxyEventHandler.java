/*
 * Moves engine callbacks onto whatever thread the given Handler runs. Each interface method posts
 * a lambda that captures its arguments. The matching private notify method then runs on the
 * handler's thread, logs the event and forwards it to the listener. The handler is read when the
 * callback arrives. The listener is read only when the posted task runs, so the listener that
 * receives an event is whichever one is set at that moment. Callbacks that arrive while the
 * handler is null are dropped rather than queued. Posting every event through one Handler keeps
 * them in arrival order.
 */
package app.jaltavia;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.baijiayun.utils.LogUtil;

import java.util.ArrayList;
import java.util.Arrays;

import rtc.model.ErrorInfo;
import rtc.model.RtcEngineListener;
import stats.RtcStatistics;

/**
 * Re-posts every engine callback through the handler and forwards it to the listener there.
 */
public class MainThreadProxyEventHandler implements RtcEngineListener {
    /**
     * Log tag used by most notify methods. It is public and non-final, so reassigning it changes
     * the tag on all later log lines.
     */
    public static String TAG = "MainThreadProxyEventHan";
    /**
     * Queue that every callback is posted to; while it is null, incoming callbacks are discarded
     * with no log line and no forwarding.
     */
    public Handler handler;
    /**
     * Receives the forwarded events. It is checked for null only inside the posted task, so the
     * log line is still written when no listener is set.
     */
    public RtcEngineListener listener;

    /**
     * Neither argument is checked here; either may be null and either may be replaced later
     * through the public fields.
     */
    public MainThreadProxyEventHandler(Handler handler, RtcEngineListener listener) {
        this.handler = handler;
        this.listener = listener;
    }

    @Override
    public void onEnterRoom(long result) {
        if (handler != null) {
            handler.post(() -> notifyEnterRoom(result));
        }
    }

    @Override
    public void onError(int errorCode, String msg, Bundle extraInfo) {
        if (handler != null) {
            handler.post(() -> notifyError(errorCode, msg, extraInfo));
        }
    }

    @Override
    public void onExitRoom(int reason) {
        if (handler != null) {
            handler.post(() -> notifyLeaveRoom(reason));
        }
    }

    @Override
    public void onFirstAudioFrame(String userId) {
        if (handler != null) {
            handler.post(() -> notifyFirstAudioFrame(userId));
        }
    }

    @Override
    public void onFirstVideoFrame(String userId, int streamType, int width, int height) {
        // The post reorders the arguments to userId, width, height, streamType to match
        // notifyFirstVideoFrame, which restores the listener's order; both signatures must change
        // together.
        if (handler != null) {
            handler.post(() -> notifyFirstVideoFrame(userId, width, height, streamType));
        }
    }

    @Override
    public void onMissCustomCmdMsg(String userID, int cmdID, int errCode, int lostSize) {
        if (handler != null) {
            handler.post(() -> notifyMissCustomCmdMsg(userID, cmdID, errCode, lostSize));
        }
    }

    @Override
    public void onRecvCustomCmdMsg(String userID, int cmdID, int seq, byte[] message) {
        // The post moves message ahead of cmdID and seq, and notifyRecvCustomCmdMsg puts it back
        // last when calling the listener.
        if (handler != null) {
            handler.post(() -> notifyRecvCustomCmdMsg(userID, message, cmdID, seq));
        }
    }

    @Override
    public void onRecvSEIMsg(String userID, byte[] message) {
        if (handler != null) {
            handler.post(() -> notifyRecvSEIMsg(userID, message));
        }
    }

    @Override
    public void onRemoteUserEnterRoom(String userId) {
        if (handler != null) {
            handler.post(() -> notifyRemoteUserEnterRoom(userId));
        }
    }

    @Override
    public void onRemoteUserLeaveRoom(String userId, int reason) {
        if (handler != null) {
            handler.post(() -> notifyRemoteUserLeaveRoom(userId, reason));
        }
    }

    @Override
    public void onScreenCapturePaused() {
        if (handler != null) {
            handler.post(() -> notifyScreenCapturePaused());
        }
    }

    @Override
    public void onScreenCaptureResumed() {
        if (handler != null) {
            handler.post(() -> notifyScreenCaptureResumed());
        }
    }

    @Override
    public void onScreenCaptureStarted() {
        if (handler != null) {
            handler.post(() -> notifyScreenCaptureStarted());
        }
    }

    @Override
    public void onScreenCaptureStoped(int reason) {
        if (handler != null) {
            handler.post(() -> notifyScreenCaptureStopped(reason));
        }
    }

    @Override
    public void onSendFirstLocalAudioFrame() {
        if (handler != null) {
            handler.post(() -> notifySendFirstLocalAudioFrame());
        }
    }

    @Override
    public void onSendFirstLocalVideoFrame(int streamType) {
        if (handler != null) {
            handler.post(() -> notifySendFirstLocalVideoFrame(streamType));
        }
    }

    @Override
    public void onStatistics(RtcStatistics rtcStatistics) {
        if (handler != null) {
            handler.post(() -> notifyStatistics(rtcStatistics));
        }
    }

    @Override
    public void onTryToReconnect() {
        if (handler != null) {
            handler.post(() -> notifyTryToReconnect());
        }
    }

    @Override
    public void onUserAudioAvailable(String userId, boolean isVideoAvailable) {
        if (handler != null) {
            handler.post(() -> notifyUserAudioAvailable(userId, isVideoAvailable));
        }
    }

    @Override
    public void onUserSubStreamAvailable(String userId, boolean isVideoAvailable) {
        if (handler != null) {
            handler.post(() -> notifyUserSubStreamAvailable(userId, isVideoAvailable));
        }
    }

    @Override
    public void onUserVideoAvailable(String userId, boolean isVideoAvailable) {
        if (handler != null) {
            handler.post(() -> notifyUserVideoAvailable(userId, isVideoAvailable));
        }
    }

    @Override
    public void onUserVoiceVolume(ArrayList<ErrorInfo> userVolumes, int totalVolume) {
        if (handler != null) {
            handler.post(() -> notifyUserVoiceVolume(userVolumes, totalVolume));
        }
    }

    /**
     * Runs on the handler's thread; it logs before the listener check, so the event is recorded
     * even when no listener is attached.
     */
    private void notifyConnectionLost() {
        LogUtil.i(TAG, "onConnectionLost");
        if (listener != null) {
            listener.onConnectionLost();
        }
    }
    @Override
    public void onConnectionLost() {
        if (handler != null) {
            handler.post(() -> notifyConnectionLost());
        }
    }
    private void notifyConnectionRecovery() {
        LogUtil.i(TAG, "onConnectionRecovery");
        if (listener != null) {
            listener.onConnectionRecovery();
        }
    }
    @Override
    public void onConnectionRecovery() {
        if (handler != null) {
            handler.post(() -> notifyConnectionRecovery());
        }
    }
    private void notifyEnterRoom(long result) {
        LogUtil.i(TAG, "onEnterRoom: result-" + result);
        if (listener != null) {
            listener.onEnterRoom(result);
        }
    }

    private void notifyError(int errorCode, String msg, Bundle extraInfo) {
        // Logged at error level with only the code; msg and extraInfo reach the listener but are
        // not written to the log.
        LogUtil.e(TAG, "onError: errorCode-" + errorCode);
        if (listener != null) {
            listener.onError(errorCode, msg, extraInfo);
        }
    }

    private void notifyLeaveRoom(int reason) {
        LogUtil.i(TAG, "onLeaveRoom: reason-" + reason);
        if (listener != null) {
            // The notify name differs, but the event is forwarded to onExitRoom with the reason
            // unchanged.
            listener.onExitRoom(reason);
        }
    }


    private void notifyFirstAudioFrame(String userId) {
        LogUtil.i(TAG, "onFirstAudioFrame: uid-" + userId);
        if (listener != null) {
            listener.onFirstAudioFrame(userId);
        }
    }

    private void notifyFirstVideoFrame(String userId, int width, int height, int streamType) {
        LogUtil.i(TAG, "onFirstVideoFrame: uid-" + userId + ", " + width + "x" + height);
        if (listener != null) {
            // Passes streamType ahead of width and height, undoing the reordering applied when the
            // event was posted.
            listener.onFirstVideoFrame(userId, streamType, width, height);
        }
    }

    private void notifyMissCustomCmdMsg(String userID, int cmdID, int errCode, int lostSize) {
        // Logged at debug level with all four values, unlike the lifecycle events, which log at
        // info level.
        LogUtil.d(TAG, "onMissCustomCmdMsg: userId-" + userID + ", cmdID-" + cmdID + ", errCode-" + errCode + ", missed-" + lostSize);
        if (listener != null) {
            listener.onMissCustomCmdMsg(userID, cmdID, errCode, lostSize);
        }
    }

    private void notifyRecvCustomCmdMsg(String userID, byte[] message, int cmdID, int seq) {
        LogUtil.d(TAG, "onRecvSEIMsg: userId-" + userID + ", data-" + Arrays.toString(message));
        if (listener != null) {
            // The listener receives cmdID, seq and then message, the order in which
            // onRecvCustomCmdMsg got them from the engine.
            listener.onRecvCustomCmdMsg(userID, cmdID, seq, message);
        }
    }

    private void notifyRecvSEIMsg(String userID, byte[] message) {
        // Arrays.toString writes every byte into the log line, so a large payload gives a long
        // line; a null array prints as "null".
        LogUtil.d(TAG, "onRecvSEIMsg: userId-" + userID + ", data-" + Arrays.toString(message));
        if (listener != null) {
            listener.onRecvSEIMsg(userID, message);
        }
    }

    private void notifyRemoteUserEnterRoom(String userId) {
        LogUtil.i(TAG, "onRemoteUserEnterRoom: uid-" + userId);
        if (listener != null) {
            listener.onRemoteUserEnterRoom(userId);
        }
    }

    private void notifyRemoteUserLeaveRoom(String userId, int reason) {
        LogUtil.i(TAG, "onUserLeave: userId-" + userId + ", reason-" + reason);
        if (listener != null) {
            listener.onRemoteUserLeaveRoom(userId, reason);
        }
    }

    private void notifyScreenCapturePaused() {
        LogUtil.i(TAG, "onScreenCapturePaused");
        if (listener != null) {
            listener.onScreenCapturePaused();
        }
    }

    private void notifyScreenCaptureResumed() {
        LogUtil.i(TAG, "onScreenCaptureResumed");
        if (listener != null) {
            listener.onScreenCaptureResumed();
        }
    }

    private void notifyScreenCaptureStarted() {
        LogUtil.i(TAG, "onScreenCaptureStarted");
        if (listener != null) {
            listener.onScreenCaptureStarted();
        }
    }

    private void notifyScreenCaptureStopped(int reason) {
        // The engine-facing name onScreenCaptureStoped is kept on the listener call, while logging
        // uses the spelling onScreenCaptureStopped.
        LogUtil.i(TAG, "onScreenCaptureStopped: reason-" + reason);
        if (listener != null) {
            listener.onScreenCaptureStoped(reason);
        }
    }

    private void notifySendFirstLocalAudioFrame() {
        LogUtil.i(TAG, "onSendFirstLocalAudioFrame");
        if (listener != null) {
            listener.onSendFirstLocalAudioFrame();
        }
    }

    private void notifySendFirstLocalVideoFrame(int streamType) {
        LogUtil.i(TAG, "onSendFirstLocalVideoFrame: streamType-" + streamType);
        if (listener != null) {
            listener.onSendFirstLocalVideoFrame(streamType);
        }
    }

    private void notifyStatistics(RtcStatistics rtcStatistics) {
        // Writes directly through Log at verbose level instead of LogUtil. toString is called
        // unconditionally, so the statistics object must not be null or the task throws before the
        // listener is reached.
        Log.v(TAG, rtcStatistics.toString());
        if (listener != null) {
            listener.onStatistics(rtcStatistics);
        }
    }

    private void notifyTryToReconnect() {
        LogUtil.i(TAG, "onTryToReconnect");
        if (listener != null) {
            listener.onTryToReconnect();
        }
    }

    private void notifyUserAudioAvailable(String userId, boolean isVideoAvailable) {
        // The boolean, named isVideoAvailable here, is passed through unchanged as the flag given
        // to onUserAudioAvailable.
        LogUtil.i(TAG, "onUserAudioAvailable: uid-" + userId + ", available-" + isVideoAvailable);
        if (listener != null) {
            listener.onUserAudioAvailable(userId, isVideoAvailable);
        }
    }

    private void notifyUserSubStreamAvailable(String userId, boolean isVideoAvailable) {
        LogUtil.i(TAG, "onUserSubStreamAvailable: uid-" + userId + ", available-" + isVideoAvailable);
        if (listener != null) {
            listener.onUserSubStreamAvailable(userId, isVideoAvailable);
        }
    }

    private void notifyUserVideoAvailable(String userId, boolean isVideoAvailable) {
        LogUtil.i(TAG, "onUserVideoAvailable: uid-" + userId + ", available-" + isVideoAvailable);
        if (listener != null) {
            listener.onUserVideoAvailable(userId, isVideoAvailable);
        }
    }

    /**
     * Unlike the other notify methods, it writes no log line and only forwards the list and total.
     */
    private void notifyUserVoiceVolume(ArrayList<ErrorInfo> userVolumes, int totalVolume) {
        if (listener != null) {
            listener.onUserVoiceVolume(userVolumes, totalVolume);
        }
    }
}
