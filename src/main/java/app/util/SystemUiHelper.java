/*
 * A lazily created singleton that switches a view's system UI between two flag sets. setFullScreen
 * hides the status bar in sticky immersive mode, so bars that are swiped in hide again.
 * setNormalScreen keeps only the layout flags, which leaves content laid out behind the visible
 * status bar with stable insets, so it does not jump between the two modes.
 */
package app.util;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

public class SystemUiHelper {

    public static SystemUiHelper instance;

    public static SystemUiHelper getInstance() {
        if (instance == null) {
            synchronized (SystemUiHelper.class) {
                if (instance == null) {
                    instance = new SystemUiHelper();
                }
            }
        }
        return instance;
    }

    // 设置全屏
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void setFullScreen(View view) {
        int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        view.setSystemUiVisibility(uiOptions);
    }

    // 恢复普通模式
    public void setNormalScreen(View view) {
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        view.setSystemUiVisibility(uiOptions);
    }
}
