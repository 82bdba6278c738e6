/*
 * Wraps the shared TRTCCloud instance behind methods that take the app's own rtc.model enums and
 * config objects, translating each into SDK constants before calling the SDK. Most methods forward
 * straight to cloud. The ones with logic map enums, pick the nearest SDK resolution preset from a
 * width and height, or keep state between calls. Two pieces of state are shared: renderParams, a
 * single object that every remote-render setter mutates, and encoderParam plus localPreviewView.
 * enterRoom, setVideoEncoderConfig and startLocalPreview record these so restoreCameraPreview can
 * return from screen capture to the camera with the same settings.
 */
package app.trtc;

import android.content.Context;
import android.graphics.Bitmap;

import com.tencent.liteav.audio.TXAudioEffectManager;
import com.tencent.liteav.beauty.TXBeautyManager;
import com.tencent.liteav.device.TXDeviceManager;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCCloudListener;

import app.jaltavia.LayoutDirection;
import app.frame.FrameConverter;
import video.LocalRenderView;
import video.VideoEncoderConfig;
import rtc.model.EmptyHolder;
import rtc.model.FrameBuffer2;
import rtc.model.GSensorMode;
import rtc.model.LogLevel;
import rtc.model.RtcEngineListener;
import rtc.model.SystemVolumeType;
import rtc.model.VideoFillMode;
import rtc.model.VideoMirrorType;
import rtc.model.VideoRotation;
import rtc.model.VideoStreamType;
import rtc.model.VideoView;

public class TrtcEngine2 {
  public boolean autoStart = true;
  public TRTCCloud cloud;
  public TXCloudVideoView localPreviewView;
  public TRTCCloudDef.TRTCVideoEncParam encoderParam;
  public RtcEngineListener.GLContextListener frameCallback;
  /**
   * Read once, when the engine is constructed.
   */
  public final String sdkVersion = TRTCCloud.getSDKVersion();

  /**
   * Static, so this one value steers the encoder rotation chosen in setEncoderOrientation for
   * every instance.
   */
  public static boolean mirrorDefault = true;

  /**
   * Shared by setRemoteFillMode, setRemoteRotation and setRemoteRenderParams, but only the last
   * one sends it. Fill mode and rotation set for one user therefore carry into the next
   * setRemoteRenderParams call, for whatever user that call names.
   */
  public TRTCCloudDef.TRTCRenderParams renderParams = new TRTCCloudDef.TRTCRenderParams();

  /**
   * sharedInstance gives every engine built in the process the same SDK object, so state set
   * through one engine is seen by all.
   */
  public TrtcEngine2(Context context) {
    cloud = TRTCCloud.sharedInstance(context);
  }

  public void setGSensorMode(GSensorMode mode) {
    // Any mode other than the two layout modes, null included, leaves the sensor disabled.
    int gsensorMode = TRTCCloudDef.TRTC_GSENSOR_MODE_DISABLE;
    if (mode == GSensorMode.BRTC_GSENSOR_MODE_UIFIXLAYOUT) {
      gsensorMode = TRTCCloudDef.TRTC_GSENSOR_MODE_UIFIXLAYOUT;
    } else if (mode == GSensorMode.BRTC_GSENSOR_MODE_UIAUTOLAYOUT) {
      gsensorMode = TRTCCloudDef.TRTC_GSENSOR_MODE_UIAUTOLAYOUT;
    }

    cloud.setGSensorMode(gsensorMode);
  }

  /**
   * Returns 0 once the SDK listener is registered and -1 if cloud is null. The listener itself is
   * kept in frameCallback, and the adapter below reads that field on every callback.
   */
  public int setVideoFrameListener(int pixelFormat, int bufferType, RtcEngineListener.GLContextListener listener) {
    frameCallback = listener;
    if (cloud != null) {
      cloud.setLocalVideoProcessListener(pixelFormat, bufferType, new TRTCCloudListener.TRTCVideoFrameListener() {
        @Override
        public void onGLContextCreated() {
          // Copied to a local so that frameCallback being cleared between the null check and the
          // call cannot cause a NullPointerException.
          RtcEngineListener.GLContextListener callback = frameCallback;
          if (callback != null) {
            callback.onGLContextCreated();
          }
        }

        @Override
        public void onGLContextDestory() {
          RtcEngineListener.GLContextListener callback = frameCallback;
          if (callback != null) {
            callback.onGLContextDestroyed();
          }
        }

        @Override
        public int onProcessVideoFrame(TRTCCloudDef.TRTCVideoFrame srcFrame, TRTCCloudDef.TRTCVideoFrame dstFrame) {
          RtcEngineListener.GLContextListener callback = frameCallback;
          if (callback != null) {
            // The callback receives both frames converted to FrameBuffer2. Whatever it writes into
            // the destination buffer is copied back into dstFrame. With no callback set, dstFrame
            // is left untouched.
            FrameBuffer2 srcFrameBuffer = FrameConverter.fromSdk(srcFrame);
            FrameBuffer2 dstFrameBuffer = FrameConverter.fromSdk(dstFrame);
            callback.onRenderFrame(srcFrameBuffer, dstFrameBuffer);
            FrameConverter.copyToSdk(dstFrameBuffer, dstFrame);
          }

          // Always 0, whether or not a callback ran.
          return 0;
        }
      });
      return 0;
    }
    return -1;
  }

  /**
   * Builds a fresh params object rather than reusing renderParams, so local settings do not leak
   * into remote ones. HORIZONTAL gives 0° mirrored, VERTICAL gives 180° mirrored, and
   * HORIZONTAL_VERTICAL gives 180° unmirrored. Any other value, null included, keeps the 0°
   * unmirrored defaults set first. Nothing happens when cloud is null.
   */
  public void setLocalRenderOrientation(LayoutDirection direction) {
    if (cloud != null) {
      TRTCCloudDef.TRTCRenderParams params = new TRTCCloudDef.TRTCRenderParams();

      params.rotation = 0;
      params.mirrorType = TRTCCloudDef.TRTC_VIDEO_MIRROR_TYPE_DISABLE;

      if (direction == LayoutDirection.HORIZONTAL) {
        params.rotation = TRTCCloudDef.TRTC_VIDEO_ROTATION_0;
        params.mirrorType = TRTCCloudDef.TRTC_VIDEO_MIRROR_TYPE_ENABLE;
      } else if (direction == LayoutDirection.VERTICAL) {
        params.rotation = TRTCCloudDef.TRTC_VIDEO_ROTATION_180;
        params.mirrorType = TRTCCloudDef.TRTC_VIDEO_MIRROR_TYPE_ENABLE;
      } else if (direction == LayoutDirection.HORIZONTAL_VERTICAL) {
        params.rotation = TRTCCloudDef.TRTC_VIDEO_ROTATION_180;
        params.mirrorType = TRTCCloudDef.TRTC_VIDEO_MIRROR_TYPE_DISABLE;
      }

      cloud.setLocalRenderParams(params);
    }

  }

  public void setNetworkQosParam(EmptyHolder emptyHolder) {
    new TRTCCloudDef.TRTCNetworkQosParam();
    throw new NullPointerException();
  }

  /**
   * Only Fill maps to the SDK fill constant; Fit and any other value map to fit. A null mode
   * throws NullPointerException from the switch.
   */
  public static int toSdkFillMode(VideoFillMode mode) {
    switch (mode) {
      case BRTCVideoFillMode_Fill:
        return TRTCCloudDef.TRTC_VIDEO_RENDER_MODE_FILL;
      case BRTCVideoFillMode_Fit:
      default:
        return TRTCCloudDef.TRTC_VIDEO_RENDER_MODE_FIT;
    }
  }

  /**
   * Updates the shared renderParams as well as the per-user fill mode, so the choice also rides
   * along on the next setRemoteRenderParams call.
   */
  public void setRemoteFillMode(String userId, VideoFillMode videoFillMode) {
    renderParams.fillMode = toSdkFillMode(videoFillMode);
    cloud.setRemoteViewFillMode(userId, toSdkFillMode(videoFillMode));

  }

  public void setRemoteRenderParams(String userId, VideoStreamType videoStreamType, VideoMirrorType mirrorType) {

    // Stays 0 for any stream type other than Sub.
    int streamType = 0;
    if (videoStreamType == VideoStreamType.BRTCVideoStreamTypeSub) {
      streamType = TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_SUB;
    }

    // A null or unmatched mirror type leaves whatever mirror value renderParams already holds.
    if (mirrorType == VideoMirrorType.BRTCVideoMirrorTypeAuto) {
      renderParams.mirrorType = TRTCCloudDef.TRTC_VIDEO_MIRROR_TYPE_AUTO;
    } else if (mirrorType == VideoMirrorType.BRTCVideoMirrorTypeEnable) {
      renderParams.mirrorType = TRTCCloudDef.TRTC_VIDEO_MIRROR_TYPE_ENABLE;
    } else if (mirrorType == VideoMirrorType.BRTCVideoMirrorTypeDisable) {
      renderParams.mirrorType = TRTCCloudDef.TRTC_VIDEO_MIRROR_TYPE_DISABLE;
    }
    cloud.setRemoteRenderParams(userId, streamType, renderParams);
  }

  /**
   * The rotation value goes to the SDK as given and is also stored in renderParams for later
   * setRemoteRenderParams calls.
   */
  public void setRemoteRotation(String userId, int videoRotation) {
    renderParams.rotation = videoRotation;
    cloud.setRemoteViewRotation(userId, videoRotation);
  }

  public void setSystemVolumeType(SystemVolumeType systemVolumeType) {
    // Values outside the three cases make no SDK call; a null argument throws NullPointerException
    // from the switch.
    switch (systemVolumeType) {
      case BRTCSystemVolumeTypeAuto:
        cloud.setSystemVolumeType(TRTCCloudDef.TRTCSystemVolumeTypeAuto);
        break;
      case BRTCSystemVolumeTypeVOIP:
        cloud.setSystemVolumeType(TRTCCloudDef.TRTCSystemVolumeTypeVOIP);
        break;
      case BRTCSystemVolumeTypeMedia:
        cloud.setSystemVolumeType(TRTCCloudDef.TRTCSystemVolumeTypeMedia);
        break;
    }
  }

  /**
   * Mirroring is on only for HORIZONTAL and VERTICAL. The rotation depends on both the mode and
   * mirrorDefault. With mirrorDefault true, HORIZONTAL and any unlisted mode give 0°, while
   * VERTICAL and HORIZONTAL_VERTICAL give 180°. With it false, HORIZONTAL and HORIZONTAL_VERTICAL
   * give 90°, while VERTICAL and any unlisted mode give 270°.
   */
  public void setEncoderOrientation(LayoutDirection orientationMode) {
    boolean encoderMirror = (orientationMode == LayoutDirection.HORIZONTAL || orientationMode == LayoutDirection.VERTICAL);

    int encoderRotation = (mirrorDefault ? TRTCCloudDef.TRTC_VIDEO_ROTATION_0 : TRTCCloudDef.TRTC_VIDEO_ROTATION_270);
    if (orientationMode == LayoutDirection.HORIZONTAL) {
      encoderRotation = (mirrorDefault ? TRTCCloudDef.TRTC_VIDEO_ROTATION_0 : TRTCCloudDef.TRTC_VIDEO_ROTATION_90);
    } else if (orientationMode == LayoutDirection.VERTICAL) {
      encoderRotation = (mirrorDefault ? TRTCCloudDef.TRTC_VIDEO_ROTATION_180 : TRTCCloudDef.TRTC_VIDEO_ROTATION_270);
    } else if (orientationMode == LayoutDirection.HORIZONTAL_VERTICAL) {
      encoderRotation = (mirrorDefault ? TRTCCloudDef.TRTC_VIDEO_ROTATION_180 : TRTCCloudDef.TRTC_VIDEO_ROTATION_90);
    }

    cloud.setVideoEncoderMirror(encoderMirror);
    // Disabling the gravity-sensor mode here overrides whatever setGSensorMode chose, and it is
    // done before the fixed rotation is applied.
    cloud.setGSensorMode(TRTCCloudDef.TRTC_GSENSOR_MODE_DISABLE);
    cloud.setVideoEncoderRotation(encoderRotation);
  }

  /**
   * toEncParam runs twice: once for the copy kept in encoderParam, which restoreCameraPreview
   * reapplies after screen sharing, and once for the object passed to the SDK. A null config
   * stores and passes null.
   */
  public void setVideoEncoderConfig(VideoEncoderConfig config) {
    encoderParam = toEncParam(config);
    cloud.setVideoEncoderParam(toEncParam(config));
  }

  /**
   * Like setEncoderOrientation, this disables the gravity-sensor mode first. A rotation outside
   * the four listed values, or null, leaves the encoder rotation unchanged.
   */
  public void setEncoderRotation(VideoRotation videoRotation) {
    cloud.setGSensorMode(TRTCCloudDef.TRTC_GSENSOR_MODE_DISABLE);

    if (videoRotation == VideoRotation.BRTCVideoRotation_0) {
      cloud.setVideoEncoderRotation(TRTCCloudDef.TRTC_VIDEO_ROTATION_0);
    } else if (videoRotation == VideoRotation.BRTCVideoRotation_90) {
      cloud.setVideoEncoderRotation(TRTCCloudDef.TRTC_VIDEO_ROTATION_90);
    } else if (videoRotation == VideoRotation.BRTCVideoRotation_180) {
      cloud.setVideoEncoderRotation(TRTCCloudDef.TRTC_VIDEO_ROTATION_180);
    } else if (videoRotation == VideoRotation.BRTCVideoRotation_270) {
      cloud.setVideoEncoderRotation(TRTCCloudDef.TRTC_VIDEO_ROTATION_270);
    }
  }

  /**
   * view.getView() must be a TXCloudVideoView, as TxCanvas provides, or the cast throws
   * ClassCastException. The view is remembered so restoreCameraPreview can restart the preview in
   * it.
   */
  public void startLocalPreview(boolean isFront, VideoView view) {
    localPreviewView = (TXCloudVideoView) view.getView();
    cloud.startLocalPreview(isFront, localPreviewView);
  }

  /**
   * Stops the camera preview, then starts capture with an encoder param built from config. The
   * camera's own settings stay in encoderParam for restoreCameraPreview.
   */
  public void startScreenShare(VideoEncoderConfig config, LocalRenderView localRenderView) {
    TRTCCloudDef.TRTCScreenShareParams params = new TRTCCloudDef.TRTCScreenShareParams();
    params.floatingView = localRenderView.view;

    cloud.stopLocalPreview();
    cloud.startScreenCapture(toEncParam(config), params);
  }

  /**
   * Returns null for a null config, which enableSmallStream and startScreenShare pass on to the
   * SDK unchanged. The resolution becomes the nearest SDK preset chosen by toVideoResolution, so
   * the exact width and height are not kept. Bitrate and fps are copied as given.
   */
  public final TRTCCloudDef.TRTCVideoEncParam toEncParam(VideoEncoderConfig config) {
    if (config == null) {
      return null;
    }

    TRTCCloudDef.TRTCVideoEncParam encParam = new TRTCCloudDef.TRTCVideoEncParam();

    int width = config.dimensions.width;
    int height = config.dimensions.height;
    int bitrate = config.bitrate;

    encParam.videoResolution = toVideoResolution(width, height);
    encParam.videoBitrate = bitrate;
    encParam.videoFps = config.fps;
    encParam.videoResolutionMode = toResolutionMode(config.orientationMode);

    return encParam;
  }

  /**
   * LANDSCAPE is both the default and the mapping for ORIENTATION_MODE_LANDSACPE; only
   * ORIENTATION_MODE_PORTRAIT changes it.
   */
  public final int toResolutionMode(VideoEncoderConfig.OrientationMode orientationMode) {
    int resolutionMode = TRTCCloudDef.TRTC_VIDEO_RESOLUTION_MODE_LANDSCAPE;
    if (orientationMode == VideoEncoderConfig.OrientationMode.ORIENTATION_MODE_PORTRAIT) {
      resolutionMode = TRTCCloudDef.TRTC_VIDEO_RESOLUTION_MODE_PORTRAIT;
    } else if (orientationMode == VideoEncoderConfig.OrientationMode.ORIENTATION_MODE_LANDSACPE) {
      resolutionMode = TRTCCloudDef.TRTC_VIDEO_RESOLUTION_MODE_LANDSCAPE;
    }

    return resolutionMode;
  }

  /**
   * Matches a size to an SDK preset by its shorter side, within one of three families: square when
   * both sides are equal, 4:3 when longer/shorter is below 1.4, and 16:9 otherwise. The order of
   * width and height does not matter. For example, 640x360 has ratio 1.78 and shorter side 360,
   * giving 640_360. 640x480 has ratio 1.33 and gives 640_480, 200x200 gives 270_270, and 1080x1920
   * gives 1920_1080. Sizes above a family's largest threshold clamp to its largest preset.
   */
  public final int toVideoResolution(int width, int height) {
    int shorter = Math.min(width, height);
    int longer = Math.max(width, height);
    if (shorter == longer) {
      if (shorter <= 120) {
        return TRTCCloudDef.TRTC_VIDEO_RESOLUTION_120_120;
      } else if (shorter <= 160) {
        return TRTCCloudDef.TRTC_VIDEO_RESOLUTION_160_160;
      } else if (shorter <= 270) {
        return TRTCCloudDef.TRTC_VIDEO_RESOLUTION_270_270;
      } else {
        return TRTCCloudDef.TRTC_VIDEO_RESOLUTION_480_480;
      }
    } else {
      // Multiplying by 1.0 makes the division floating point. A zero shorter side with a non-zero
      // longer one gives Infinity, which falls into the 16:9 branch and returns 160_90. Both sides
      // zero take the square branch and return 120_120.
      if (longer * 1.0 / shorter < 1.4) {
        if (shorter <= 120) {
          return TRTCCloudDef.TRTC_VIDEO_RESOLUTION_160_120;
        } else if (shorter <= 180) {
          return TRTCCloudDef.TRTC_VIDEO_RESOLUTION_240_180;
        } else if (shorter <= 210) {
          return TRTCCloudDef.TRTC_VIDEO_RESOLUTION_280_210;
        } else if (shorter <= 240) {
          return TRTCCloudDef.TRTC_VIDEO_RESOLUTION_320_240;
        } else if (shorter <= 300) {
          return TRTCCloudDef.TRTC_VIDEO_RESOLUTION_400_300;
        } else if (shorter <= 360) {
          return TRTCCloudDef.TRTC_VIDEO_RESOLUTION_480_360;
        } else if (shorter <= 480) {
          return TRTCCloudDef.TRTC_VIDEO_RESOLUTION_640_480;
        } else {
          return TRTCCloudDef.TRTC_VIDEO_RESOLUTION_960_720;
        }
      } else {
        if (shorter <= 90) {
          return TRTCCloudDef.TRTC_VIDEO_RESOLUTION_160_90;
        } else if (shorter <= 144) {
          return TRTCCloudDef.TRTC_VIDEO_RESOLUTION_256_144;
        } else if (shorter <= 180) {
          return TRTCCloudDef.TRTC_VIDEO_RESOLUTION_320_180;
        } else if (shorter <= 270) {
          return TRTCCloudDef.TRTC_VIDEO_RESOLUTION_480_270;
        } else if (shorter <= 360) {
          return TRTCCloudDef.TRTC_VIDEO_RESOLUTION_640_360;
        } else if (shorter <= 540) {
          return TRTCCloudDef.TRTC_VIDEO_RESOLUTION_960_540;
        } else if (shorter <= 720) {
          return TRTCCloudDef.TRTC_VIDEO_RESOLUTION_1280_720;
        } else {
          return TRTCCloudDef.TRTC_VIDEO_RESOLUTION_1920_1080;
        }
      }
    }
  }

  /**
   * Undoes startScreenShare: stops screen capture and reapplies the stored camera encoder
   * settings, if any. It then restarts the preview with the front camera in the view last given to
   * startLocalPreview.
   */
  public void restoreCameraPreview() {
    cloud.stopScreenCapture();
    if (encoderParam != null) cloud.setVideoEncoderParam(encoderParam);
    cloud.startLocalPreview(true, localPreviewView);
  }

  /**
   * This getter and the two below return null when cloud is null instead of calling into it.
   */
  public TXAudioEffectManager getAudioEffectManager() {
    if (cloud != null)
      return cloud.getAudioEffectManager();
    else
      return null;
  }

  public TXBeautyManager getBeautyManager() {
    if (cloud != null)
      return cloud.getBeautyManager();
    else
      return null;
  }

  public TXDeviceManager getDeviceManager() {
    if (cloud != null)
      return cloud.getDeviceManager();
    else
      return null;


  }

  public void setCaptureVolume(int volume) {
    cloud.setAudioCaptureVolume(volume);
  }

  /**
   * Mutes all remote audio and video before installing the listener, so remote streams stay muted
   * until muteAllAudio(false) and muteAllVideo(false) are called.
   */
  public void setCloudListener(TRTCCloudListener listener) {
    cloud.muteAllRemoteAudio(true);
    cloud.muteAllRemoteVideoStreams(true);
    cloud.setListener(listener);
  }

  public void setPlayoutVolume(int volume) {
    cloud.setAudioPlayoutVolume(volume);
  }

  public void setAudioRoute(int route) {
    cloud.setAudioRoute(route);
  }

  public void setDefaultStreamRecvMode(boolean audio, boolean video) {
    cloud.setDefaultStreamRecvMode(audio, video);
  }

  public void setLocalFillMode(VideoFillMode mode) {
    cloud.setLocalViewFillMode(toSdkFillMode(mode));
  }

  public void setLocalRotation(int videoRotation) {
    cloud.setLocalViewRotation(videoRotation);
  }

  /**
   * Sends the enum's ordinal, so the order of the LogLevel constants must match the SDK's numeric
   * log levels; reordering them changes the level that gets set.
   */
  public void setLogLevel(LogLevel level) {
    TRTCCloud.setLogLevel(level.ordinal());
  }

  public void setRemoteVolume(String userId, int volume) {
    cloud.setRemoteAudioVolume(userId, volume);
  }

  public int setRemoteStreamType(String userId, int remoteStreamType) {
    return cloud.setRemoteVideoStreamType(userId, remoteStreamType);
  }

  public void setMuteImage(Bitmap bitmap, int fps) {
    cloud.setVideoMuteImage(bitmap, fps);
  }

  public void setWatermark(Bitmap bitmap, int streamType, float x, float y, float width) {
    cloud.setWatermark(bitmap, streamType, x, y, width);
  }

  public void takeSnapshot(final String userId, int streamType, TRTCCloudListener.TRTCSnapshotListener trtcSnapshotListener) {
    cloud.snapshotVideo(userId, streamType, trtcSnapshotListener);
  }

  public void startLocalAudio(int quality) {
    cloud.startLocalAudio(quality);
  }

  /**
   * Has the same TXCloudVideoView cast requirement as startLocalPreview.
   */
  public void startRemoteView(String userId, int streamType, VideoView view) {
    cloud.startRemoteView(userId, streamType, (TXCloudVideoView) view.getView());
  }

  public void stopLocalAudio() {
    cloud.stopLocalAudio();
  }

  public void stopLocalPreview() {
    cloud.stopLocalPreview();
  }

  public void stopRemoteView(String userId) {
    cloud.stopRemoteView(userId);
  }

  /**
   * Releases the shared SDK instance. cloud still points at it afterwards, and any other engine
   * holds the same instance.
   */
  public void destroy() {
    TRTCCloud.destroySharedInstance();
  }

  public void enableVolumeEvaluation(int intervalMs) {
    cloud.enableAudioVolumeEvaluation(intervalMs);
  }

  public void switchRole(int role) {
    cloud.switchRole(role);
  }

  /**
   * A null config yields a null encoder param from toEncParam.
   */
  public int enableSmallStream(boolean enable, VideoEncoderConfig config) {
    return cloud.enableEncSmallVideoStream(enable, toEncParam(config));
  }

  public int getCaptureVolume() {
    return cloud.getAudioCaptureVolume();
  }

  public int getPlayoutVolume() {
    return cloud.getAudioPlayoutVolume();
  }

  public void exitRoom() {
    cloud.exitRoom();
  }

  /**
   * Always enters in the live scene and applies the role from params. It then replaces the encoder
   * settings with a default VideoEncoderConfig and records that in encoderParam, so any earlier
   * setVideoEncoderConfig call is overwritten on entry.
   */
  public void enterRoom(TRTCCloudDef.TRTCParams params) {
    cloud.enterRoom(params, TRTCCloudDef.TRTC_APP_SCENE_LIVE);

    switchRole(params.role);

    VideoEncoderConfig video = new VideoEncoderConfig();
    encoderParam = toEncParam(video);
    cloud.setVideoEncoderParam(encoderParam);
  }

  public void muteAllAudio(boolean mute) {
    cloud.muteAllRemoteAudio(mute);
  }

  public void muteAllVideo(boolean mute) {
    cloud.muteAllRemoteVideoStreams(mute);
  }

  public void muteLocalAudio(boolean mute) {
    cloud.muteLocalAudio(mute);
  }

  public void muteLocalVideo(boolean mute) {
    cloud.muteLocalVideo(mute);
  }

  public void muteRemoteAudio(String userId, boolean mute) {
    cloud.muteRemoteAudio(userId, mute);
  }

  public void muteRemoteVideo(String userId, boolean mute) {
    cloud.muteRemoteVideoStream(userId, mute);
  }

  public void pauseScreenShare() {
    cloud.pauseScreenCapture();
  }

  public void resumeScreenShare() {
    cloud.resumeScreenCapture();
  }

  public boolean sendCustomMessage(int cmdId, byte[] data, boolean ordered, boolean reliable) {
    return cloud.sendCustomCmdMsg(cmdId, data, ordered, reliable);
  }

  public boolean sendSeiMessage(byte[] data, int repeatCount) {
    return cloud.sendSEIMsg(data, repeatCount);
  }
}
