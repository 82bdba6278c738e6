/*
 * Callback contract for a live room. It extends RtcEngineListener with room-level events for
 * entering and leaving, role changes, transcode tasks starting and stopping, and mixed streams
 * being added, updated or removed. The remaining methods restate engine callbacks with @Override
 * and unchanged signatures, so an implementer must still handle each of them.
 */
package com.baijiayun.blive.listener;

import android.os.Bundle;

import com.baijiayun.blive.bean.MixSteamAddressBean;
import com.baijiayun.blive.context.BLiveDef;

import java.util.ArrayList;

import rtc.model.ConnectionState;
import rtc.model.RtcEngineListener;
import rtc.VoiceVolumeInfo;
import stats.RtcStatistics;

/**
 * RTC Engine 的回调
 */
public interface BLiveListener extends RtcEngineListener {

    void onEnterBLiveRoom(long elapsed);

    void onExitBLiveRoom(int reason);

    /**
     * There are two role-switch overloads, one taking an int role and a stream id and one taking
     * the BLiveRoleType enum; an implementer must provide both.
     */
    void onSwitchRole(int role, String streamId);

    void onSwitchRole(BLiveDef.BLiveRoleType role);

    /**
     * Task ids arrive as strings, the same type RoomServer emits on its start and stop
     * mix-transcode subjects.
     */
    void onStartTranscode(String taskId);

    void onStopTranscode(String taskId);

    /**
     * Marked deprecated but still part of the interface, so implementers must define it.
     */
    @Deprecated
    void onStreamConnectionChange(String streamId, ConnectionState state);

    /**
     * MixSteamAddressBean is the type RoomServer publishes on its stream-added and stream-updated
     * subjects; removal passes only the stream id.
     */
    void onMixStreamAdded(String streamId, MixSteamAddressBean addressBean);

    void onMixStreamUpdate(String streamId, MixSteamAddressBean addressBean);

    void onMixStreamRemoved(String streamId);

    @Override
    void onEnterRoom(final long elapsed);

    @Override
    void onExitRoom(final int reason);

    @Override
    void onSendFirstLocalVideoFrame(final int width);

    @Override
    void onSendFirstLocalAudioFrame();

    @Override
    void onUserVoiceVolume(final ArrayList<VoiceVolumeInfo> usersVolumes, final int totalVolume);

    @Override
    void onRecvSEIMsg(final String userId, final byte[] data);

    @Override
    void onRecvCustomCmdMsg(final String userId, final int cmdId, final int seq, final byte[] msg);

    @Override
    void onMissCustomCmdMsg(final String userId, final int cmdId, final int errCode, final int missed);

    @Override
    void onScreenCaptureStarted();

    @Override
    void onScreenCaptureStoped(final int isReason);

    @Override
    void onScreenCapturePaused();

    @Override
    void onScreenCaptureResumed();

    @Override
    void onFirstAudioFrame(final String userId);

    @Override
    void onFirstVideoFrame(final String userId, final int width, final int height, final int elapsed);

    @Override
    void onUserVideoAvailable(final String userId, boolean isAvailable);

    @Override
    void onUserAudioAvailable(final String userId, boolean isAvailable);

    @Override
    void onUserSubStreamAvailable(final String userId, boolean isAvailable);

    @Override
    void onStatistics(final RtcStatistics statistics);

    @Override
    void onConnectionLost();

    @Override
    void onTryToReconnect();

    @Override
    void onConnectionRecovery();

    @Override
    void onRemoteUserEnterRoom(final String userId);

    @Override
    void onRemoteUserLeaveRoom(final String userId, final int reason);

    @Override
    void onError(final int error, final String msg, final Bundle extraInfo);
}
