package app.player;

import android.os.Bundle;
import android.view.WindowManager;

import com.prisavan.activities.BaseApiActivity;
import com.prisavan.exoplayer.ShortVideoPlayerView;

/**
 * Same lifecycle wiring as ExoPlayerActivity, but driving a ShortVideoPlayerView with different
 * hook names.
 */
public abstract class ShortVideoActivity extends BaseApiActivity{
    public abstract ShortVideoPlayerView getVideoView();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        //保持屏幕常亮
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreateBase(savedInstanceState);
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
            // Resume calls onStart on the view, not an onHostResume counterpart.
            getVideoView().onStart();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (getVideoView()!=null){
            // onStop calls playFromUi, unlike ExoPlayerActivity which pauses here.
            getVideoView().playFromUi();
        }
    }
}
