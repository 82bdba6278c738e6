/*
 * Abstract media stream API covering capture, preview, mute, sinks, recording, watermarks and
 * snapshots, with a static factory that always builds a VloudStreamImp from a config. Streams
 * created here are handed to a client's publishStream or subscribeStream. Rotation and mirroring
 * use the nested enums, and snapshots come back through SnapshotCallback.
 */
package org.jaltavia.webrtc.sdk;

import android.graphics.Bitmap;

import org.webrtc.VideoCapturer;
import org.webrtc.VideoSink;

import org.jaltavia.webrtc.sdk.bean.VloudStreamConfig;

import video.beauty.FrameInterceptor;

public abstract class VloudStream {

    /**
     * The config goes straight to the implementation's constructor without any check here.
     */
    public static VloudStream create(VloudStreamConfig config) {
        VloudStreamImp stream = new VloudStreamImp(config);
        return stream;
    }

    public abstract void setParameter(int value);

    public abstract void start();

    public abstract void stop();

    public abstract void startPreview();

    public abstract void stopPreview();

    public abstract void takeSnapshot(SnapshotCallback callback);

    public abstract void setFrameRate(int fps);

    public abstract void pause();

    public abstract void resume();

    public abstract void setMute(boolean mute);

    public abstract void reset();

    public abstract void addWatermark(String filepath, Bitmap srcWatermarkImg, int x, int y, double alpha);

    public abstract void addSink(VideoSink sink);

    public abstract void setEnableAudio(boolean istrue);

    public abstract void setEnableVideo(boolean istrue);

    public abstract void setMirror(boolean b);

    public abstract void setVisible(boolean visible);

    public abstract VloudStreamConfig getConfig();

    public abstract int getStreamType();

    public abstract String getStreamId();

    public abstract String getUserId();

    public abstract void startRecording();

    public abstract void stopRecording();

    public abstract void setObserver(VloudStreamObserver observer);

    public abstract void release();

    public abstract void setTag(String tag);

    public abstract void removeSink(VideoSink sink);

    public abstract boolean pushAudio(byte[] data, int length);

    public abstract void setExtraInfo(FrameInterceptor interceptor);

    public abstract void setOrientation(int orientation);

    public abstract void setCapturer(VideoCapturer track, int type);

    public abstract void setMirrorMode(MirrorMode mirror);

    public abstract void setRotation(VideoRotation rotate);

    public abstract void setOverlay(Bitmap img, int opacity);

    public abstract void setVolume(double volume);

    /**
     * Rotation in 90-degree steps from 0 to 270.
     */
    public static enum VideoRotation {
        KVIDEOROTATION_0, KVIDEOROTATION_90, KVIDEOROTATION_180, KVIDEOROTATION_270;
    }

    /**
     * No flip, horizontal flip, vertical flip, or both at once.
     */
    public static enum MirrorMode {
        NO_MIRROR, HORIZON_MIRROR, VERTICAL_MIRROR, HORIZON_VERTICAL_MIRROR;
    }

    public abstract void setBitrate(int bitrate);

    /**
     * Receives the captured frame as a Bitmap.
     */
    public static interface SnapshotCallback {
        public void onSnapshot(Bitmap bitmap);
    }
}
