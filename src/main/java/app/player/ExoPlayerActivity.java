/*
 * Base activity that ties an ExoVideoView to the activity lifecycle. The screen is kept on while
 * the activity's window is showing. Pause, resume, stop and destroy each forward to the view after
 * the superclass call.
 */
package app.player;

import android.os.Bundle;
import android.view.WindowManager;

import com.prisavan.activities.BaseApiActivity;
import com.prisavan.exoplayer.ExoVideoView;

public abstract class ExoPlayerActivity extends BaseApiActivity{
    /**
     * Subclasses return their player view. Every lifecycle hook checks for null, so returning null
     * just skips the forwarding.
     */
    public abstract ExoVideoView getVideoView();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        //保持屏幕常亮
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Screen-on flag is set before the base setup runs.
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (getVideoView()!=null){
            getVideoView().releasePlayer();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getVideoView()!=null){
            getVideoView().pausePlayback();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getVideoView()!=null){
            getVideoView().resumePlayback();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (getVideoView()!=null){
            getVideoView().pauseVideo();
        }
    }
}
