package agora;

import io.agora.rtc.video.VideoEncoderConfiguration;

/**
 * The video sizes a live manager picks by index: 0 720p, 1 480p, 2 240p, 3 1080p (Agora's largest
 * preset size, 1280x720, stands for 1080p).
 */
public class ResolutionPreset {
    public static final VideoEncoderConfiguration.VideoDimensions[] profiles = {
            VideoEncoderConfiguration.VD_1280x720,
            VideoEncoderConfiguration.VD_640x480,
            VideoEncoderConfiguration.VD_320x240,
            VideoEncoderConfiguration.VD_1280x720,
    };
}
