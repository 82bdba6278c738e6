package video.beauty;

import com.baijiayun.VideoFrame;

/**
 * Hook applied to each frame before beautification, notified of capture start and stop.
 */
public interface FrameInterceptor {
    void onCapturerStarted(boolean success);

    void onCapturerStopped();

    VideoFrame transform(VideoFrame frame);
}
