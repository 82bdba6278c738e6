/* Stand-in for the CC live SDK (not served by any registry): the stream manager base that an engine's
   live manager extends; only the members the app's managers use. */
package com.bokecc.common.stream;

import android.content.Context;
import android.graphics.Outline;
import android.graphics.Matrix;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewOutlineProvider;

import com.bokecc.common.stream.bean.RemoteStream;

import java.util.List;

/** One live stream engine behind the SDK's room: preview, publish, play remote streams, report to the callback. */
public abstract class BaseLiveManager {
    protected CCStreamCallback liveManagerListener;

    public abstract String getStreamId();
    public abstract void init();
    public abstract void destroy();
    public abstract void setResolution(int size, boolean isPortrait);
    public abstract void setResolution(int size);
    public abstract View startPreview2(Context context, int renderMode);
    public abstract SurfaceView startPreview(Context context, int renderMode);
    public abstract void stopPreview();
    public abstract void setLocalVideoMirrorMode(boolean isMirror);
    public abstract void setVideoMirrorMode(int mirrorMode);
    public abstract void setRemoteVideoMirrorMode(RemoteStream remoteStream, boolean isMirror);
    public abstract void closePlayer();
    public abstract void enableLocalAudio(boolean isEnable);
    public abstract void enableLocalVideo(boolean isEnable);
    public abstract void joinChannel();
    public abstract void leaveChannel();
    public abstract void muteRemoteAudioStream(RemoteStream remoteStream, boolean isMute);
    public abstract void muteRemoteVideoStream(RemoteStream remoteStream, boolean isMute);
    public abstract void onSpeakAnswer(String token, String sdp);
    public abstract void onSpeakIceCandidate(String token, int sessionId, String candidate);
    public abstract void onSpeakOffer(String token, String sdp);
    public abstract void receiveSpeakPeerList(List<String> speaklist);
    public abstract boolean startPlay(View remoteSurface, String token, boolean onlyVideo, CCStreamPlayerCallback liveUserCallback);
    public abstract void pausePlay();
    public abstract void resumePlay();
    public abstract void stopPlay();
    public abstract void seekToPlayer(long duration);
    public abstract long mediaPlayerCurrentPosition();
    public abstract long mediaPlayerDuration();
    public abstract void setAppOrientation(int orientation);
    public abstract boolean setCameraType(boolean isFlontType);
    public abstract boolean switchCamera();
    public abstract boolean rotateView(View view, int degree, int scaleFactor, int scaleOffset);
    public abstract boolean setViewCorner(View view, int corner);
    public abstract void setVolume(int volume);
    public abstract SurfaceView setupRemoteVideo(Context context, RemoteStream remoteStream, int renderMode);
    public abstract SurfaceView setupRemoteVideo(Context context, RemoteStream remoteStream, int renderMode, boolean isMirror);
    public abstract View setupRemoteVideo2(Context context, RemoteStream remoteStream, int renderMode, boolean isMirror);
    public abstract void stopRemoteVideo(RemoteStream remoteStream);
    public abstract void startPublish();
    public abstract void stopPublish();
    public abstract TextureView createTextureView(Context context);
    public abstract SurfaceView createRendererView(Context context);

    /** Turns the view's picture by degree about its centre, scaled by scaleFactor / scaleOffset. */
    protected boolean rotateTextureView(TextureView view, int degree, int scaleFactor, int scaleOffset) {
        if (view == null || scaleOffset == 0) {
            return false;
        }
        float scale = scaleFactor * 1f / scaleOffset;
        Matrix matrix = new Matrix();
        matrix.postRotate(degree, view.getWidth() / 2f, view.getHeight() / 2f);
        matrix.postScale(scale, scale, view.getWidth() / 2f, view.getHeight() / 2f);
        view.setTransform(matrix);
        return true;
    }

    /** Clips the view to a rectangle with corners of the given radius (px). */
    protected boolean setTextureViewCorner(TextureView view, final int corner) {
        if (view == null) {
            return false;
        }
        view.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View v, Outline outline) {
                outline.setRoundRect(0, 0, v.getWidth(), v.getHeight(), corner);
            }
        });
        view.setClipToOutline(true);
        return true;
    }
}
