package cn.talnono.vitamio;

import android.os.Bundle;
import android.view.WindowManager;

import cn.talnono.main.BaseActivity;

/**
 * Base of the screens that play through a VitamioVideoView (live and replay rooms, lesson and
 * question videos). It keeps the screen on while the screen is up, lets a subclass style the status
 * bar once its window exists, and releases the player when the screen goes away.
 */
public abstract class VitamioBaseActivity extends BaseActivity {

    public abstract VitamioVideoView getVideoView();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setupStatusBar();
    }

    /**
     * Subclasses colour the status bar here; the base leaves the window as it is.
     */
    public void setupStatusBar() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (getVideoView() != null) {
            getVideoView().release(true);
        }
    }
}
