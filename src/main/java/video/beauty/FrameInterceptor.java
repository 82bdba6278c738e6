/*
 * Hook that can replace each frame before beautification and tracks capture state.
 */
package video.beauty;

import org.webrtc.VideoFrame;

public interface FrameInterceptor {
    void onCapturerStarted(boolean success);

    void onCapturerStopped();

    VideoFrame transform(VideoFrame frame);
}
