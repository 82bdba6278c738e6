package video;

/**
 * The room engine's video encoder settings: picture size, frame rate, bitrate (kbps), orientation
 * and codec. A new config holds the engines' default of 640x360 at 15 fps and 800 kbps, automatic
 * orientation, H264.
 */
public class VideoEncoderConfig {

    public enum OrientationMode {
        ORIENTATION_MODE_AUTO,
        ORIENTATION_MODE_PORTRAIT,
        ORIENTATION_MODE_LANDSACPE
    }

    public enum VideoCodec {
        H264,
        VP8
    }

    public static class Dimensions {
        public int width;
        public int height;

        public Dimensions(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    public Dimensions dimensions = new Dimensions(640, 360);
    public int fps = 15;
    public int bitrate = 800;
    public OrientationMode orientationMode = OrientationMode.ORIENTATION_MODE_AUTO;
    public VideoCodec codec = VideoCodec.H264;

    @Override
    public String toString() {
        return "VideoEncoderConfig{" + dimensions.width + "x" + dimensions.height + ", fps=" + fps
                + ", bitrate=" + bitrate + ", orientationMode=" + orientationMode + ", codec=" + codec + "}";
    }
}
