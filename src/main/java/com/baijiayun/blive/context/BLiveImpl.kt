/*
 * Implements the BLive singleton by passing most media calls straight to a shared RtcEngine2 and
 * running room entry through a BLiveContext. enterRoom either joins the engine room directly when
 * pure WebRTC mode is set, or starts a task queue from the context. Failed steps in that queue are
 * retried with a growing delay before the entry result reaches the listener. The listener,
 * conflict subscription, retry timer and task queue are shared state that release tears down, and
 * sharedInstance re-runs init on every call, replacing the context. setPureWebrtc should be called
 * before setListener and enterRoom, since both choose their path from that flag.
 */
package com.baijiayun.blive.context

import android.content.Context
import android.graphics.Bitmap
import android.util.Log

import com.baijiayun.blive.listener.BLiveListener
import com.baijiayun.blive.player.BLiveView
import com.baijiayun.blive.utils.BLiveLogger
import com.baijiayun.blive.utils.SDKTaskQueue

import ic.n_2

import java.util.concurrent.TimeUnit

import lc.c_2

import kc.a_2

import rtc.model.AudioQuality
import rtc.model.BeautyProcessor
import rtc.model.ConnectParams
import rtc.DeviceManager
import rtc.model.GSensorMode
import rtc.model.LogCallback
import rtc.model.LogLevel
import rtc.NetworkQosParam
import rtc.model.RenderParams
import rtc.model.RtcEngine2
import rtc.RtcListener
import rtc.SystemVolumeType
import rtc.model.VideoEncodeParams
import rtc.VideoRotation
import rtc.model.VideoStreamType
import rtc.model.VideoView
import rtc.model.ViewHolder

class BLiveImpl : BLive() {
    /**
     * Non-null only after a non-pure enterRoom; release stops it and sets it back to null.
     */
    private var launchQueue: SDKTaskQueue? = null
    private lateinit var context: Context
    private var bLiveListener: BLiveListener? = null
    private var disposableOfConflict: c_2? = null
    private var subscriptionOfPauseTimer: c_2? = null
    /**
     * Counts consecutive failed task steps; it is reset to 0 at the start of enterRoom and after
     * each step that succeeds.
     */
    private var reconnectTimer = 0
    /**
     * Wall-clock start of the last non-pure enterRoom in milliseconds, used to report how long
     * entry took.
     */
    private var enterRoomTime = 0L
    /**
     * Selects direct engine calls or the context path in enterRoom, setListener, exitRoom and
     * isAnchor.
     */
    private var isPureWebrtc = false
    private lateinit var brtc: RtcEngine2
    private lateinit var sdkContext: BLiveContext

    private fun init(context: Context) {
        this.context = context
        // The engine comes from RtcEngine2.sharedInstance, so repeated init calls on the singleton
        // keep using one engine until destroySharedInstance destroys it.
        this.brtc = RtcEngine2.sharedInstance(context)
        // On a repeat init the previous context is destroyed before it is replaced, so the
        // instance holds one live context at a time.
        if (this::sdkContext.isInitialized) {
            sdkContext.destroy()
        }
        this.sdkContext = BLiveContextImpl(context)

        // The conflict subscription is created again on every init call; the previous one is
        // disposed first, and release disposes the latest one.
        disposableOfConflict?.dispose()
        disposableOfConflict = sdkContext.roomServer.subjectOfConflictLogin
                .observeOn(a_2.a())
                .subscribe {
                    bLiveListener?.onError(-12, "登陆冲突", null)
                    this.exitRoom()
                }
    }

    /**
     * Failures with these codes end room entry at once instead of being retried.
     */
    private fun isDirectQuitError(error: BLiveError): Boolean {
        return error.code == -41
                || error.code == -65
                || error.code == -24
                || error.code == -23
    }

    private fun release() {
        // With no queue the state is null, which is not Initial, but the safe call makes stop a
        // no-op; a queue still in Initial state is dropped without being stopped.
        if (launchQueue?.state != SDKTaskQueue.TaskQueueState.Initial) {
            launchQueue?.stop()
        }
        launchQueue = null
        disposableOfConflict?.dispose()
        subscriptionOfPauseTimer?.dispose()
        // Exit is reported with 0 before the context is destroyed.
        bLiveListener?.onExitBLiveRoom(0)
        sdkContext.destroy()
    }

    override fun startLocalPreview(mirror: Boolean, view: VideoView?) {
        brtc.startLocalPreview(mirror, view)
    }

    override fun updateRemoteView(streamId: String?, view: VideoView?, streamType: VideoStreamType?) {
        brtc.updateRemoteView(streamId, streamType, view)
    }

    override fun stopLocalPreview() {
        brtc.stopLocalPreview()
    }

    override fun stopRemoteView(streamId: String?, streamType: VideoStreamType?) {
        brtc.stopRemoteView(streamId, streamType)
    }

    override fun stopLocalAudio() {
        brtc.stopLocalAudio()
    }

    override fun startRemoteView(streamId: String?, streamType: VideoStreamType?, view: VideoView?): BLiveError? {
        // Non-anchor roles get error -72 and the engine is not called; a null result means the
        // call went through.
        if (!isAnchor()) return BLiveError.getNewError(-72)
        brtc.startRemoteView(streamId, streamType, view)
        return null
    }

    override fun startScreenCapture(params: VideoEncodeParams?, displayView: ViewHolder?) {
        brtc.startScreenCapture(params, displayView)
    }

    override fun stopScreenCapture() {
        brtc.stopScreenCapture()
    }

    override fun pauseScreenCapture() {
        brtc.pauseScreenCapture()
    }

    override fun resumeScreenCapture() {
        brtc.resumeScreenCapture()
    }

    override fun setVideoEncoderParam(param: VideoEncodeParams?) {
        brtc.setVideoEncoderParam(param)
    }

    override fun setVideoEncoderRotation(rotation: VideoRotation?) {
        brtc.setVideoEncoderRotation(rotation)
    }

    override fun setVideoEncoderMirror(mirror: Boolean) {
        brtc.setVideoEncoderMirror(mirror)
    }

    override fun enableEncSmallVideoStream(enable: Boolean, params: VideoEncodeParams?): Int {
        return brtc.configureVideoStream(enable, params)
    }

    override fun setRemoteVideoStreamType(streamId: String?, streamType: VideoStreamType?): Int {
        return brtc.setRemoteVideoStreamType(streamId, streamType)
    }

    override fun setLocalVideoProcessListener(format: Int, maxBuffer: Int, listener: RtcListener.GLContextListener?): Int {
        return brtc.setVideoRenderer(format, maxBuffer, listener)
    }

    override fun setLocalRenderParams(renderParams: RenderParams?) {
        brtc.setVideoRenderParams(renderParams)
    }

    override fun setRemoteRenderParams(streamId: String?, streamType: VideoStreamType?, renderParams: RenderParams?) {
        brtc.setRemoteVideoRenderParams(streamId, streamType, renderParams)
    }

    override fun setVideoMuteImage(image: Bitmap?, fps: Int) {
        brtc.setVideoMuteImage(image, fps)
    }

    override fun setGSensorMode(mode: GSensorMode?) {
        brtc.setGSensorMode(mode)
    }

    override fun setNetworkQosParam(param: NetworkQosParam?) {
        brtc.setNetworkQosParam(param)
    }

    override fun callExperimentalAPI(jsonString: String?) {
        brtc.callExperimentalAPI(jsonString)
    }

    override fun snapShotVideo(streamId: String?, streamType: VideoStreamType?, callback: RtcListener.SnapshotCallback?) {
        brtc.snapshotRemoteVideo(streamId, streamType, callback)
    }

    override fun setWatermark(image: Bitmap?, stream: Int, x: Float, y: Float, scale: Float) {
        brtc.setLocalWatermark(image, stream, x, y, scale)
    }

    override fun setConsoleEnabled(enabled: Boolean) {
        brtc.setConsoleEnabled(enabled)
    }

    override fun setLogLevel(level: LogLevel?) {
        brtc.setLogLevel(level)
    }

    override fun setLogListener(listener: LogCallback?) {
        brtc.setLogListener(listener)
    }

    override fun setLogDirPath(logDirPath: String?) {
        brtc.setLogDirPath(logDirPath)
    }

    override fun startLocalAudio(quality: AudioQuality?) {
        brtc.startLocalAudio(quality)
    }

    override fun enableAudioVolumeEvaluation(interval: Int) {
        brtc.enableAudioVolumeEvaluation(interval)
    }

    override fun muteLocalAudio(mute: Boolean): BLiveError? {
        if (!isAnchor()) return BLiveError.getNewError(-72)
        brtc.muteLocalAudio(mute)
        return null
    }

    override fun muteLocalVideo(mute: Boolean): BLiveError? {
        if (!isAnchor()) return BLiveError.getNewError(-72)
        brtc.muteLocalVideo(mute)
        return null
    }

    override fun setPureWebrtc(isPureWebrtc: Boolean) {
        this.isPureWebrtc = isPureWebrtc
    }

    override fun isPureWebrtc(): Boolean {
        return isPureWebrtc
    }

    override fun sendSEIMsg(message: ByteArray?, repeatCount: Int): Boolean {
        return brtc.sendSEIMsg(message, repeatCount)
    }

    override fun sendCustomCmdMsg(cmd: Int, message: ByteArray?, reliable: Boolean, order: Boolean): Boolean {
        return brtc.sendCustomCmdMsg(cmd, message, reliable, order)
    }

    override fun getBeautyManager(): BeautyProcessor {
        return brtc.beautyManager
    }

    override fun getDeviceManager(): DeviceManager {
        return brtc.deviceManager
    }

    override fun muteRemoteAudio(streamId: String?, mute: Boolean) {
        brtc.muteRemoteAudio(streamId, mute)
    }

    override fun muteAllRemoteAudio(mute: Boolean) {
        brtc.muteAllRemoteAudio(mute)
    }

    override fun muteAllRemoteVideoStreams(isMute: Boolean) {
        brtc.muteAllRemoteVideoStreams(isMute)
    }

    override fun muteRemoteVideoStream(streamId: String?, isMute: Boolean) {
        brtc.muteRemoteVideo(streamId, isMute)
    }

    override fun setAudioCaptureVolume(volume: Int) {
        brtc.setAudioCaptureVolume(volume)
    }

    override fun setAudioPlayoutVolume(volume: Int) {
        brtc.setAudioPlayoutVolume(volume)
    }

    override fun setRemoteAudioVolume(streamId: String?, volume: Int) {
        brtc.setRemoteAudioVolume(streamId, volume)
    }

    override fun setAudioRoute(route: Int) {
        brtc.setAudioRoute(route)
    }

    override fun getAudioCaptureVolume(): Int {
        return brtc.audioCaptureVolume
    }

    override fun getAudioPlayoutVolume(): Int {
        return brtc.audioPlayoutVolume
    }

    override fun setSystemVolumeType(typeType: SystemVolumeType?) {
        brtc.setSystemVolumeType(typeType)
    }

    override fun enterRoom(params: BLiveDef.BLiveParams) {
        // Params are stored in both modes, because isAnchor later reads the role from them.
        sdkContext.setLiveParams(params)
        if (isPureWebrtc) {
            val connectParams = ConnectParams(params.appId,
                    params.roomId,
                    params.userId,
                    params.sig)
            brtc.joinRoom(connectParams)
            return
        }
        enterRoomTime = System.currentTimeMillis()
        reconnectTimer = 0
        // The listener decides after each task step whether the queue pauses, and receives the
        // final success callback.
        launchQueue = sdkContext.createRoomTaskQueue(object : SDKTaskQueue.BTaskQueueListener {
            // Returning true holds the queue, either so a timer can retry the step or so the
            // failure can end it.
            override fun areYouNeedPauseTheTaskQueue(taskQueue: SDKTaskQueue, currentTaskItem: SDKTaskQueue.TaskItem<*>): Boolean {
                val needPause = currentTaskItem.error != null
                if (needPause) {
                    reconnectTimer++
                    // retry after a delay that grows with each attempt, at most three times
                    if (reconnectTimer <= 3 && !(isDirectQuitError(currentTaskItem.error))) {
                        // Trace: the first failure waits 1 s, the second 2 s and the third 3 s; a
                        // fourth consecutive failure makes reconnectTimer 4 and falls through to
                        // reporting.
                        subscriptionOfPauseTimer = n_2.timer(reconnectTimer.toLong(), TimeUnit.SECONDS)
                                .observeOn(a_2.a())
                                .subscribe({
                                    launchQueue!!.retry()
                                })
                        return needPause
                    }
                    subscriptionOfPauseTimer?.dispose()
                    // On failure the entry callback receives the error code as a Long instead of
                    // an elapsed time.
                    bLiveListener?.onEnterBLiveRoom(currentTaskItem.error.code.toLong())
                    taskQueue.stop()
                    return true
                }
                // A step without an error resets the count, so the three-retry limit applies to
                // each run of consecutive failures.
                reconnectTimer = 0
                return needPause
            }

            override fun onTaskQueueFinished(queue: SDKTaskQueue?) {
                // The queue is stopped, and the listener receives the milliseconds since
                // enterRoom, for example 1500 when entry began 1.5 s earlier.
                queue!!.stop()
                BLiveLogger.d("BLive enter success")
                bLiveListener?.onEnterBLiveRoom(System.currentTimeMillis() - enterRoomTime)
            }

            override fun onTaskQueueShouldStart(queue: SDKTaskQueue?) {

            }
        })
        launchQueue?.start()
    }

    override fun exitRoom() {
        // release runs before the engine room is left, so the exit callback fires and the context
        // is destroyed first; the engine leaves only in pure mode or when the context reports a
        // WebRTC join.
        release()
        if (isPureWebrtc) {
            brtc.leaveRoom()
        } else if (sdkContext.isJoinWebRTCRoom) {
            brtc.leaveRoom()
        }
    }

    override fun setListener(listener: BLiveListener?) {
        bLiveListener = listener
        // In pure mode the listener goes to the engine, otherwise to the context; changing the
        // mode after this call leaves it attached to the other side.
        if (isPureWebrtc) {
            brtc.setRtcEngineListener(listener)
        } else {
            sdkContext.setBLiveListener(listener)
        }
    }

    override fun switchRole(role: BLiveDef.BLiveRoleType) {
        sdkContext.roomServer.switchRole(role)
    }

    override fun playMixStream(blView: BLiveView?, mixId: String?, videoId: String?, playAudio: Boolean, playVideo: Boolean) {
        sdkContext.playMixStream(blView, mixId, videoId, playAudio, playVideo)
    }

    override fun playMixStream(blView: BLiveView?, mixId: String?, playAudio: Boolean, playVideo: Boolean) {
        playMixStream(blView, mixId, "", playAudio, playVideo)
    }

    override fun stopMixStream(mixId: String?, videoId: String?) {
        sdkContext.stopMixStream(mixId, videoId)
    }

    override fun stopMixStream(mixId: String?) {
        stopMixStream(mixId, "")
    }

    override fun startMixTranscode(mixLayoutBean: BLiveDef.MixStreamParams) {
        sdkContext.startMixTranscode(mixLayoutBean)
    }

    override fun stopMixTranscode(mixId: String?) {
        sdkContext.stopMixTranscode(mixId)
    }

    private fun isAnchor(): Boolean {
        // Pure WebRTC mode always counts as anchor; otherwise the role comes from the params
        // stored by enterRoom, and a missing params object is not an anchor.
        return isPureWebrtc
                || sdkContext.liveParams?.type == BLiveDef.BLiveRoleType.BLiveRoleAnchor
    }

    companion object {
        private const val TAG = "BLive"

        /**
         * Holds the single instance across calls; only destroySharedInstance clears it.
         */
        private var bLive: BLiveImpl? = null

        @Synchronized
        fun sharedInstance(context: Context): BLive {
            if (bLive == null) {
                bLive = BLiveImpl()
                Log.i(TAG, "init a new blive instance")
            }
            bLive!!.init(context)
            return bLive!!
        }

        fun destroySharedInstance() {
            // Releases the instance, clears it so the next sharedInstance builds a new one, and
            // then destroys the shared engine.
            bLive?.release()
            bLive = null
            RtcEngine2.destroy()
        }
    }
}
