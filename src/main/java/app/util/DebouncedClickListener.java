package app.util;

import android.view.View;

public abstract class DebouncedClickListener implements View.OnClickListener {
    /**
     * This is static, so a click on any debounced view blocks clicks on every other one for 1000
     * ms.
     */
    public static long lastClickTime = 0;

    /**
     * Only the first click within 1000 milliseconds is delivered;
     * the last click time is shared by all listeners.
     */
    @Override
    public void onClick(View v) {
        long currentClickTime = System.currentTimeMillis();
        // If the system clock moves backwards, the difference goes negative and clicks are dropped
        // until the clock passes the saved time again.
        if (currentClickTime - lastClickTime >= 1000) {
            lastClickTime = currentClickTime;
            onDebouncedClick(v);
        }
    }

    /**
     * Override this method to implement the actual click logic.
     *
     * @param v the clicked view
     */
    public abstract void onDebouncedClick(View v);
}
