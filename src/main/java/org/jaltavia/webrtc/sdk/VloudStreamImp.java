/*
 * Wraps a native stream handle and forwards most calls to it after checkNotClosed. The constructor
 * creates the native stream from a config, reads its id, caches the handle and registers a
 * DelegatingObserver, and that step also builds the frame processor chain. setCapturer wires up
 * local capture: it creates a VideoSource, a SurfaceTextureHelper, a beauty processor when a
 * helper exists, and a logo processor. startRecording and pause then start and stop capture, sized
 * from the last configured video encoding. Video sinks are tracked in an identity map from sink to
 * native sink handle under sinkLock, so each sink is added natively once and removal frees its
 * native sink. takeSnapshot reuses a single preview sink that hands back one frame per request as
 * a Bitmap.
 */
package org.jaltavia.webrtc.sdk;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.webrtc.ContextUtils;
import org.webrtc.Logging;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoFrame;
import org.webrtc.VideoSink;
import org.webrtc.VideoSource;
import com.baijiayun.utils.LogUtil;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

import org.jaltavia.webrtc.sdk.audio.AudioSink;
import org.jaltavia.webrtc.sdk.bean.VloudStreamConfig;
import org.jaltavia.webrtc.sdk.video.VideoLogoProcessor;

import imaging.FrameUtils;
import video.beauty.BeautyFrameProcessor;
import video.beauty.FrameInterceptor;
import video.beauty.FrameProcessorChain;

public class VloudStreamImp extends VloudStream {
    /**
     * Keyed by identity, so two distinct sinks that compare equal still get separate native sinks.
     * Each value is the handle from nativeAddVideoSink, which removeSink later hands to
     * nativeRemoveVideoSink.
     */
    public final IdentityHashMap<VideoSink, Long> sinkHandles = new IdentityHashMap<>();
    public final IdentityHashMap<AudioSink, Long> audioSinkHandles = new IdentityHashMap<>();
    public final Object sinkLock = new Object();
    public final Object configLock = new Object();
    public long nativeHandle;
    /**
     * Registered with the native stream once, by registerObserver; setObserver swaps only the
     * target inside it.
     */
    public DelegatingObserver observerHolder = new DelegatingObserver();
    public SurfaceTextureHelper surfaceHelper = null;
    public VideoCapturer capturer = null;
    public VideoSource videoSource;
    public FrameProcessorChain videoProcessorChain;
    public VideoLogoProcessor logoProcessor;
    public boolean initialized = false;
    public BeautyFrameProcessor frameHandler;
    public FrameInterceptor seiInfo;
    // 暂停视频时使用的占位图
    public Bitmap muteImage = null;
    /**
     * Kept between 5 and 10 by setOverlay and passed along with muteImage to setVideoMuteImage.
     */
    public int muteImageLevel = 5;
    public VideoSink previewSink;
    /**
     * Set by takeSnapshot and cleared by the preview sink once it has taken a frame; read and
     * written only under snapshotLock.
     */
    public boolean previewActive;
    private SnapshotCallback snapshotCallback;
    private final Object snapshotLock = new Object();
    public String streamId;
    public Map<String, String> relations;
    public int rotationMode =0;
    public int mirrorMode =0;
    public VloudStreamImp(VloudStreamConfig config) {
        // The returned handle is the value checkNotClosed tests against zero.
        nativeHandle = VloudStreamImp.nativeCreate(config);
        streamId = nativeGetStreamId();
        nativeCache(nativeHandle);
        // Besides registering the observer, this creates videoProcessorChain, which setCapturer
        // hands to the video source and fills with processors.
        registerObserver();
        initialized = true;
        relations = new HashMap<>();
        LogUtil.i("VloudStream","VloudStreamImp ctor #1, "+streamId);
    }

    @Override
    public void startLocalAudio(int type) {
        checkNotClosed();
        nativeStartLocalAudio(type);
    }

    @Override
    public void start() {
        checkNotClosed();
        nativeStartGetStatus();
    }

    @Override
    public void stop() {
        checkNotClosed();
        nativeStopGetAudioLevel();
    }

    @Override
    public void startPreview() {
        checkNotClosed();
        nativeStopGetStatus();
    }

    @Override
    public void stopPreview() {
        Logging.report(Logging.Severity.LS_INFO, "VloudRTC", "subscribe " + streamId);
        checkNotClosed();
        nativeSubscribe();
    }

    @Override
    public void takeSnapshot(final SnapshotCallback callback) {
        // The callback and the flag are set together under the lock, so the sink never pairs a new
        // flag with an old callback.
        synchronized (snapshotLock) {
            snapshotCallback = callback;
            previewActive = true;
        }
        // The preview sink is created and added only once; later calls just re-arm the flag and
        // replace the callback.
        if (previewSink == null) {
            previewSink = new VideoSink() {
                @Override
                public void onFrame(VideoFrame videoFrame) {
                    // 只截取 previewActive 置位后的下一帧
                    SnapshotCallback cb;
                    // The flag is cleared inside the lock, so each request yields exactly one
                    // frame even if frames arrive concurrently; encoding then happens outside the
                    // lock.
                    synchronized (snapshotLock) {
                        if (!previewActive || snapshotCallback == null) {
                            return;
                        }
                        cb = snapshotCallback;
                        previewActive = false;
                    }
                    // The frame is encoded to JPEG at quality 100 and decoded back into a Bitmap.
                    // The callback runs on whichever thread delivers the frame.
                    byte[] jpegData = FrameUtils.encodeToJpeg(videoFrame,100);
                    Bitmap bitmap = BitmapFactory.decodeByteArray(jpegData, 0, jpegData.length);
                    cb.onSnapshot(bitmap);
                }

                @Override
                public boolean isPreview() {
                    return true;
                }

            };
            addSink(previewSink);
        }
    }

    @Override
    public void setFrameRate(int frameRate) {
        checkNotClosed();
        nativeToggleVideoStream(frameRate);
    }

    @Override
    public void pause() {
        // stopCapture can throw InterruptedException; the interrupt status is restored.
        // nativeUnPreview is reached only when a capturer exists and the stop returned normally.
        try {
            if (capturer != null) {
                capturer.stopCapture();
                nativeUnPreview();
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            e.printStackTrace();
        }
    }

    @Override
    public void resume() {
        Logging.report(Logging.Severity.LS_INFO, "VloudRTC", "unpublish");
        checkNotClosed();
        //stop capture
        pause();
        //stop push stream
        nativeUnPublish(true);
    }

    @Override
    public void setMute(boolean mute) {
        checkNotClosed();
        // Muting stops capture before the native call, but unmuting does not restart it here;
        // startRecording does that.
        if (mute){
            //stop capture
            pause();
        }
        nativeUnPublish(mute);
    }

    @Override
    public void reset() {
        Logging.report(Logging.Severity.LS_INFO, "VloudRTC", "unsubscribe " + streamId);
        checkNotClosed();
        nativeUnSubscribe();
    }

    public void addLogoWithBitmap(String uuid, Bitmap bitmap, int x, int y, int destWidth, int destHeight, double transparency){
        if(logoProcessor != null){
            logoProcessor.prepare();
        }

       // The buffer is sized to the bitmap's byte count and filled in the bitmap's own pixel
       // format. The source size and the requested destination size are then sent together.
       // Transparency is scaled to 0..255 and narrowed to a byte: 0.5 gives 127, and 1.0 gives
       // 255, stored as the byte -1.
       ByteBuffer byteBuffer = ByteBuffer.allocate(bitmap.getByteCount());
        bitmap.copyPixelsToBuffer(byteBuffer);
       nativeAddImageLogo(uuid,byteBuffer.array(),x,y,bitmap.getWidth(),bitmap.getHeight(),destWidth,destHeight,(byte)(255 * transparency));

    }

    public final void checkNotClosed() {
        // A zero handle marks the stream as closed; every method that calls this throws
        // IllegalStateException instead of reaching native code.
        if (nativeHandle == 0L) {
            throw new IllegalStateException("VloudStream has been close.");
        }
    }

    public void registerObserver() {
        nativeRegisterObserver(observerHolder);
        videoProcessorChain = new FrameProcessorChain();
    }

    @Override
    public void addSink(VideoSink videoSink) {
        checkNotClosed();
        LogUtil.d("VloudStream","addRender for "+streamId+"  "+videoSink+nativeHandle+"  "+sinkHandles.size());
        if (videoSink == null) {
            throw new IllegalArgumentException("The VideoSink is not allowed to be null");
        }
        // Tags the renderer's resource name with "|" plus the stream id; removeSink strips that
        // tag again.
        if(videoSink instanceof SurfaceViewRenderer){
            SurfaceViewRenderer svr = ((SurfaceViewRenderer)videoSink);
            svr.setResourceName(svr.getResourceName()+"|"+streamId);
        }

        synchronized (sinkLock) {
            // Checking and inserting happen under one lock, so a sink added twice, even from two
            // threads, gets only one native sink.
            if (!sinkHandles.containsKey(videoSink)) {
                long nativeSinkHandle = nativeAddVideoSink(videoSink);
                sinkHandles.put(videoSink, nativeSinkHandle);
            }
        }
    }

    @Override
    public void setEnableAudio(boolean enabled) {
        checkNotClosed();
        nativeEnableAudio(enabled);
    }

    @Override
    public void setEnableVideo(boolean enabled) {
        checkNotClosed();
        nativeEnableAudioTrack(enabled);
    }

    @Override
    public void setMirror(boolean isMirror) {
        checkNotClosed();
        // When a placeholder image and a source are present and the flag is false, the source is
        // given muteImage and no native call is made. Otherwise the flag goes to native code and
        // any placeholder is cleared.
        if (muteImage != null && videoSource != null && !isMirror) {
            videoSource.setVideoMuteImage(muteImage, muteImageLevel);
        } else {
            nativeEnableVideo(isMirror);
            if (videoSource != null) {
                videoSource.setVideoMuteImage(null, muteImageLevel);
            }
        }
    }

    @Override
    public void finalize() throws Throwable {
        super.finalize();
        LogUtil.d("VloudStream", "finalize(): [] " + this);
    }

    @Override
    public void setVisible(boolean enabled) {
        checkNotClosed();
        // Hiding with a placeholder set keeps capture running and sends the image instead.
        // Otherwise hiding stops capture and showing restarts it before the native track is
        // toggled and any placeholder is cleared.
        if (muteImage != null && videoSource != null && !enabled) {
            videoSource.setVideoMuteImage(muteImage, muteImageLevel);
        } else {
            if(enabled){
                startRecording();
            }else {
                pause();
            }
            nativeEnableVideoTrack(enabled);
            if (videoSource != null) {
                videoSource.setVideoMuteImage(null, muteImageLevel);
            }
        }
    }

    @Override
    public VloudStreamConfig getConfig() {
        checkNotClosed();
        return nativeGetConfig();
    }
    
    @Override
    public int getStreamType() {
        checkNotClosed();
        return nativeGetRecordVolume();
    }

    @Override
    public String getUserId() {
        checkNotClosed();
        return nativeGetUserId();
    }

    @Override
    public void startRecording() {
        // getConfig performs the closed check for this method. The last encoding in the list sets
        // the size. Capture runs 5 fps above the configured rate and the source adapts its output
        // to the configured rate: a 15 fps config captures at 20 and outputs 15. With no encodings
        // nothing happens.
        VloudStreamConfig config = getConfig();
        if(!config.getVideoEncodings().isEmpty()){
            VloudStreamConfig.VideoEncoding encoding = config.getVideoEncodings().get(config.getVideoEncodings().size() - 1);
            if(capturer != null){
                capturer.startCapture(encoding.getWidth(),encoding.getHeight(), config.getFrameRate() + 5);
                nativePreview();
            }
            if(videoSource != null){
                videoSource.adaptOutputFormat(encoding.getWidth(),encoding.getHeight(), config.getFrameRate());
            }
        }
    }

    @Override
    public void stopRecording() {
        Logging.report(Logging.Severity.LS_INFO, "VloudRTC", "publish");
        checkNotClosed();
        //start capture
        startRecording();
        //publish stream
        nativePublish();
    }

    @Override
    public void release() {
        // Tears down in order: the logo processor, the beauty processor (also removed from the
        // client globals), the chain, the preview sink, then the capturer, the source and the
        // surface helper. Each is disposed only if it was created.
        checkNotClosed();
        LogUtil.i("VloudStream","Release VloudStream("+streamId+") start");
        if(logoProcessor != null){
            logoProcessor.release();
            logoProcessor = null;
        }

        if(frameHandler != null){
            frameHandler.release();
            VloudClient.getClientGlobals().removeBeautyProcessor(frameHandler);
            frameHandler = null;
        }

        if (videoProcessorChain != null) {
            videoProcessorChain.release();
            videoProcessorChain = null;
        }
        if (previewSink != null) {
            removeSink(previewSink);
            previewSink = null;
        }
        if (capturer != null) {
            try {
                capturer.stopCapture();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                // Like pause(), an interrupted stop is logged and release goes on to dispose the
                // later resources.
                e.printStackTrace();
            }
            capturer.dispose();
            capturer = null;
        }
        if (videoSource != null) {
            videoSource.dispose();
            this.videoSource = null;
        }
        if (surfaceHelper != null) {
            surfaceHelper.dispose();
        }
        LogUtil.i("VloudStream","Release VloudStream("+streamId+") end");
    }

    @Override
    public void removeSink(VideoSink videoSink) {
        checkNotClosed();
        LogUtil.d("VloudStream","removeRender for "+streamId+"  "+videoSink+nativeHandle+"  "+sinkHandles.size());
        if(videoSink instanceof SurfaceViewRenderer){
            SurfaceViewRenderer svr = ((SurfaceViewRenderer)videoSink);
            String resName = svr.getResourceName();
            // Splits on the "|" plus stream id tag that addSink appended and joins the pieces,
            // dropping every copy of it: "cam|s1" with stream id s1 becomes "cam".
            String[] arr = resName.split("\\|"+streamId);
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < arr.length; i++) {
                String s = arr[i];
                builder.append(s);
            }
            svr.setResourceName(builder.toString());
        }
        Long nativeSinkHandle;
        // Only the map removal is locked; the native removal happens outside the lock. A sink that
        // was never added yields null, so no native call is made.
        synchronized (sinkLock) {
            nativeSinkHandle = sinkHandles.remove(videoSink);
        }
        if (nativeSinkHandle != null) {
            nativeRemoveVideoSink(nativeSinkHandle);
        }
    }

    @Override
    public boolean pushAudio(byte[] b, int len) {
        checkNotClosed();
        return nativeSendSEIMsg(b,len);
    }

    @Override
    public void setExtraInfo(FrameInterceptor seiInfo) {
        // Stored so that a beauty processor created later by setCapturer also receives it; it is
        // applied at once if one already exists.
        this.seiInfo = seiInfo;
        if(frameHandler != null){
            frameHandler.setFrameInterceptor(seiInfo);
        }
    }

    @Override
    public void setOrientation(int orientation) {
        checkNotClosed();
        nativeSetRecordVolume(orientation);
    }

    @Override
    public void setCapturer(VideoCapturer videoCapturer, int orientation) {
        checkNotClosed();
        capturer = videoCapturer;
        // The native source handle is shared by the Java VideoSource, the logo processor and
        // nativeSetVideoSource below.
        long sourceHandle = nativeCreateVideoSource(false);
        videoSource = new VideoSource(sourceHandle);
        videoSource.setOrientationMode(orientation);

        // May yield null; frameHandler is then left unset and the beauty steps are skipped.
        surfaceHelper = SurfaceTextureHelper.create("CaptureThread", VloudClient.getEglBase().getEglBaseContext());
        // The chain is attached to the source before processors are added, and the beauty
        // processor is added ahead of the logo processor.
        videoSource.setVideoProcessor(videoProcessorChain);
        logoProcessor = new VideoLogoProcessor(sourceHandle);

        if(surfaceHelper != null){
            frameHandler = new BeautyFrameProcessor(surfaceHelper.getHandler());
            VloudClient.getClientGlobals().setRenderHandler(surfaceHelper.getHandler());

            VloudClient.getClientGlobals().addBeautyProcessor(frameHandler);
            VloudClient.getClientGlobals().setYuvConverter(frameHandler.getYuvConverter());

            if(seiInfo != null){
                frameHandler.setFrameInterceptor(seiInfo);
            }
        }
        if(frameHandler != null){
            videoProcessorChain.addProcessor(frameHandler);
        }
        videoProcessorChain.addProcessor(logoProcessor);
        // The capturer delivers frames into the source's observer. The helper passed here may be
        // null, as noted above.
        videoCapturer.initialize(surfaceHelper, ContextUtils.getApplicationContext(), videoSource.getCapturerObserver());
        // The source is linked to the native stream last, after the capturer and the processors
        // are in place.
        nativeSetVideoSource(sourceHandle);
    }

    @Override
    public void setMirrorMode(MirrorMode mode) {
        checkNotClosed();
        // HORIZON_MIRROR maps to 1, VERTICAL_MIRROR to 2 and HORIZON_VERTICAL_MIRROR to 3; any
        // other value, including null, sends 0.
        int intMode = 0;
        if (mode == MirrorMode.HORIZON_MIRROR) {
            intMode = 1;
        } else if (mode == MirrorMode.VERTICAL_MIRROR) {
            intMode = 2;
        } else if (mode == MirrorMode.HORIZON_VERTICAL_MIRROR) {
            intMode = 3;
        }
        nativeSetVideoEncoderMirror(intMode);
    }

    @Override
    public void setRotation(VideoRotation rotation) {
        checkNotClosed();
        // 90 maps to 1, 180 to 2 and 270 to 3; any other rotation, including null, sends 0.
        int rotationInt = 0;
        if (rotation == VideoRotation.KVIDEOROTATION_90) {
            rotationInt = 1;
        } else if (rotation == VideoRotation.KVIDEOROTATION_180) {
            rotationInt = 2;
        } else if (rotation == VideoRotation.KVIDEOROTATION_270) {
            rotationInt = 3;
        }
        nativeSetVideoEncoderRotation(rotationInt);
    }

    @Override
    public void setOverlay(Bitmap bitmap, int level) {
        // Clamps the level into 5..10: 3 becomes 5 and 12 becomes 10. The bitmap and level are
        // only stored here; setMirror and setVisible apply them.
        if (level < 5) {
            level = 5;
        } else if (level > 10) {
            level = 10;
        }
        this.muteImageLevel = level;
        this.muteImage = bitmap;
    }

    @Override
    public void setVolume(double layerVol) {
        checkNotClosed();
        nativeSetVolume(layerVol);
    }

    @Override
    public void setBitrate(int bitrate) {
        checkNotClosed();
        nativeStartGetAudioLevel(bitrate);
    }


    private native static long nativeCreate(VloudStreamConfig config);

    private native static long nativeCreateVideoSource(boolean b);

    private native NativeObserverHold nativeRegisterObserver(VloudStreamObserver observer);

    private native void nativeSetVideoSource(long nativeSourceHandle);

    private native void nativeCache(long nativeHandle);

    private native void nativeUnRegisterObserver();

    private native boolean nativeIsVideoEnable();

    private native boolean nativeIsAudioEnable();

    private native boolean nativeHasVideo();

    private native boolean nativeHasAudio();

    private native String nativeGetUserId();

    private native long nativeAddAudioSink(AudioSink sink);

    private native long nativeAddVideoSink(VideoSink sink);

    private native void nativeEnableVideo(boolean enable);

    private native void nativeEnableAudio(boolean enable);

    private native void nativeEnableVideoTrack(boolean enable);

    private native void nativeEnableAudioTrack(boolean enable);

    private native void nativeSetRecordVolume(int volume);

    private native int nativeGetRecordVolume();

    private native void nativePublish();

    private native void nativeUnPublish(boolean publish);

    private native void nativeSubscribe();

    private native void nativeUnSubscribe();

    private native void nativePreview();

    private native void nativeUnPreview();

    private native void nativeRequestKeyframe();

    private native void nativeUnSetVideoCapture();

    private native void nativeSetConfig(VloudStreamConfig config);

    private native void nativeStartLocalAudio(int type);

    private native void nativeStartGetStatus();

    private native void nativeStopGetStatus();

    private native void nativeStartGetAudioLevel(int interval);

    private native void nativeStopGetAudioLevel();

    private native void nativeStartBridge(String bridge, int width, int height);

    private native void nativeStopBridge();

    private native String nativeGetBridgeUrl();

    private native String nativeGetStreamId();

    private native String nativeGetRoomId();

    private native VloudStreamConfig nativeGetConfig();

    private native Map<String, String> nativeRelationalMap();

    private native void nativeRelease();

    private native boolean nativeSendSEIMsg(byte[] b,int len);

    private native void nativeToggleVideoStream(int frameRate);

    private native boolean nativeIsLocal();

    private native void nativeAddTextLogo(String uuid, String text, String textColor, int x ,int y ,int width, int height, byte al);

    private native void nativeAddImageLogo(String b, byte[] slice, int x ,int y ,int sliceWidth, int sliceHeight, int canvasWidth, int canvasHeight, byte al);

    private native void nativeRemoveLogo(String uuid);

    private native void nativeSetVideoEncoderMirror(int mirrorMode);

    private native void nativeSetVideoEncoderRotation(int rotation);

    private native void nativeSetVolume(double volume);


    private native void nativeReplaceVideoTrack(long trackHandle);


    private native void nativeReplaceAudioTrack(boolean enable);


    private native void nativeRemoveVideoSink(long videoSink);


    private native void nativeRemoveAudioSink(long audioSink);

    @Override
    public String getStreamId() {
        return streamId;
    }

    @Override
    public void setTag(String tag) {
        // Passes the tag to nativeRemoveLogo, which uses the same key that addWatermark passes as
        // the logo uuid.
        nativeRemoveLogo(tag);
    }

    @Override
    public void addWatermark(String tag, Bitmap bitmap, int x, int y, double transparency) {
        // The destination size equals the bitmap's own size, so the watermark is drawn unscaled.
        addLogoWithBitmap(tag,bitmap,x,y,bitmap.getWidth(),bitmap.getHeight(),transparency);
    }

    @Override
    public void setObserver(VloudStreamObserver observer) {
        observerHolder.setObserver(observer);
    }

    public enum ConnectionState {
        INITED,
        CONNECTING,
        FAILED,
        DISCONNECTED,
        CONNECTED,
        CLOSED;

        private ConnectionState() {
        }
    }
}
