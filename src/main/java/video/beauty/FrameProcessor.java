/*
 * Stage in the capture chain that transforms frames and tracks capture state.
 */
package video.beauty;

import org.webrtc.VideoFrame;

public interface FrameProcessor {
    void onCapturerStarted(boolean success);

    void onCapturerStopped();

    VideoFrame processFrame(VideoFrame frame);
}
