/*
 * Lazily created singleton that switches a view's system UI flags between sticky immersive
 * fullscreen and a layout that stays drawn behind the system bars.
 */
package app.util;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

public class FullScreenHelper {
	private static FullScreenHelper instance = null;

	private FullScreenHelper() {
	}

	public static FullScreenHelper getInstance() {
		if (instance == null) {
			synchronized (FullScreenHelper.class) {
				if (instance == null) {
					instance = new FullScreenHelper();
				}
			}
		}
		return instance;
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	public void enterFullScreen(View fullScreenView) {
		// IMMERSIVE_STICKY requires KitKat, which the TargetApi annotation declares; FULLSCREEN
		// hides the status bar.
		fullScreenView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				| View.SYSTEM_UI_FLAG_FULLSCREEN);
	}

	public void exitFullScreen(View fullScreenView) {
		// Keeps the stable and fullscreen layout flags so content does not shift when the bars
		// reappear.
		fullScreenView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
	}
}
