/*
 * Keeps the screen on and forwards lifecycle events to a ShortVideoPlayerView. Pause and stop both
 * pause the video, resume calls play, and destroy releases the view after the superclass finishes.
 */
package app.player;

import android.os.Bundle;
import android.view.WindowManager;

import com.prisavan.activities.BaseApiActivity;
import com.prisavan.exoplayer.ShortVideoPlayerView;

/**
 * Same lifecycle wiring as ExoPlayerActivity, driving a ShortVideoPlayerView.
 */
public abstract class ShortVideoActivity extends BaseApiActivity{
    /**
     * Returning null is allowed; each hook then does nothing beyond the superclass call.
     */
    public abstract ShortVideoPlayerView getVideoView();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        //保持屏幕常亮
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (getVideoView()!=null){
            getVideoView().release();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getVideoView()!=null){
            getVideoView().pauseVideo();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getVideoView()!=null){
            // Each return to the foreground calls play(), including the first onResume right after
            // onCreate.
            getVideoView().play();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (getVideoView()!=null){
            // Stopping pauses playback, as ExoPlayerActivity does.
            getVideoView().pauseVideo();
        }
    }
}
