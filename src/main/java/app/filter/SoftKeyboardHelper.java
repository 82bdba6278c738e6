/*
 * Builder-style helper: create it, then call setPanel, setContentView and bindEditText before any
 * touch, because the listeners and helpers use those fields without null checks. When switching
 * between the keyboard and the panel, it pins the content view's current height by setting its
 * LinearLayout weight to 0, and sets the weight back to 1 after a delay, so the content does not
 * jump. The measured keyboard height is saved under "soft_input_height" in a private PrefsStore,
 * so the panel can match it even when the keyboard is not open.
 */
package app.filter;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import app.util.DensityUtil2;
import app.util.PrefsStore;

/**
 * Switches between the soft keyboard and a panel shown in its place,
 * keeping the content view's height stable while switching.
 */
public class SoftKeyboardHelper {
    public Activity activity;
    public InputMethodManager inputMethodManager;
    public EditText editText;
    public View panel;
    public View contentView;
    public PrefsStore preferences;

    public interface ToggleListener {
        void onToggle(View toggleView, boolean shown);
    }

    public ToggleListener toggleListener;

    /**
     * Fetches the input method manager and opens the PrefsStore; the edit text, panel, content
     * view and listener stay null until their setters are called.
     */
    public static SoftKeyboardHelper create(Activity activity) {
        SoftKeyboardHelper softKeyboardHelper = new SoftKeyboardHelper();
        softKeyboardHelper.activity = activity;
        softKeyboardHelper.inputMethodManager = (InputMethodManager) activity.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        softKeyboardHelper.preferences = new PrefsStore(activity, "KyeBoardUtil",
                Context.MODE_PRIVATE);

        return softKeyboardHelper;
    }

    /**
     * Requests focus at once. On touch release while the panel is open, it pins the content
     * height, hides the panel, shows the keyboard and notifies the listener with a null view. The
     * weight is restored after two nested 200 ms delays, about 400 ms in total.
     */
    public SoftKeyboardHelper bindEditText(EditText editText) {
        this.editText = editText;
        this.editText.requestFocus();
        this.editText.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if(panel.isShown()){
                        resetContentWeight();
                        hidePanel(true);
                        if(null != toggleListener){
                            toggleListener.onToggle(null, false);
                        }
                        // delay for show soft input
                        editText.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                restoreContentWeight();
                            }
                        }, 200L);
                    }
                    // Returning false lets the EditText handle the touch as usual, such as placing
                    // the cursor.
                    return false;
                }
                return false;
            }
        });
        return this;
    }

    /**
     * Each click flips the panel. Hiding the panel brings the keyboard back. Showing it hides the
     * keyboard, and the content height is pinned only when the keyboard was open, because only
     * then would the content grow for a moment.
     */
    public SoftKeyboardHelper bindToggleView(View toggleView) {
        toggleView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (panel.isShown()) {
                    resetContentWeight();
                    hidePanel(true);
                    restoreContentWeight();

                   if(null != toggleListener){
                        toggleListener.onToggle(v, false);
                    }

                } else {
                    // isKeyboardShown measures the height and saves it, and showPanel then
                    // measures it again.
                    if (isKeyboardShown()) {
                        resetContentWeight();
                        showPanel();
                        restoreContentWeight();
                    } else{
                        showPanel();
                    }
                    if(null != toggleListener){
                        toggleListener.onToggle(v, true);
                    }

                }
            }
        });
        return this;
    }

    public SoftKeyboardHelper setPanel(View panel) {
        this.panel = panel;
        return this;
    }

    public SoftKeyboardHelper setContentView(View contentView) {
        this.contentView = contentView;
        return this;
    }

    public void setToggleListener(ToggleListener toggleListener) {
        this.toggleListener = toggleListener;
    }

    /**
     * Sets the weight back to 1 after 200 ms. The cast needs the content view's parent to be a
     * LinearLayout; otherwise it throws ClassCastException.
     */
    private void restoreContentWeight() {
        editText.postDelayed(new Runnable() {
            @Override
            public void run() {
                final LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) contentView.getLayoutParams();
                layoutParams.weight = 1;
            }
        }, 200L);
    }

    /**
     * Reset weight of content view.
     */
    private void resetContentWeight() {
        // Pins the measured height and sets the weight to 0, so the content keeps its size while
        // the keyboard or panel changes.
        final LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) contentView.getLayoutParams();
        // Hold origin height
        layoutParams.height = contentView.getHeight();
        layoutParams.weight = 0;
    }

    /**
     * Hide the panel
     */
    private void hidePanel(boolean show) {
        if (panel.isShown()) {
            panel.setVisibility(View.GONE);
            if(show) {
                showKeyboard();
            }
        }
    }

    /**
     * Show the panel
     */
    private void showPanel() {
        // The height comes from the live keyboard height, or from the saved value, or from one
        // third of the usable height; for example, a usable height of 1800 gives 600 pixels.
        int softInputHeight = getSoftInputHeight();
        if (softInputHeight == 0) {
            softInputHeight = preferences.getInt("soft_input_height",
                   DensityUtil2.getUsableHeight(activity) / 3);
        }
        // Hides the keyboard, then sets the panel to the keyboard's height, so the content area
        // stays the same size.
        hideKeyboard();

        ViewGroup.LayoutParams layoutParams = panel.getLayoutParams();
        layoutParams.height = softInputHeight;
        panel.setVisibility(View.VISIBLE);
    }

    /**
     * Get the height of soft input panel
     */
    private int getSoftInputHeight() {
        // The height is the root view height minus the visible frame bottom and the navigation
        // bar. For example, 2000 - 1200 - 100 = 700; with the keyboard closed, the result is about
        // 0.
        Rect r = new Rect();
        /*
         * Decor view is activity's root view, it includes the content view and
         * title bar(if have).
         */
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
        // Calculate the height of soft input panel
        int softInputHeight = activity.getWindow().getDecorView().getRootView().getHeight()
                - r.bottom - getNavigationBarHeight();
        if (softInputHeight < 0) {
            Log.w("KyeBoardUtil", "KyeBoardUtil--Warning: value of softInputHeight is below zero!");
            softInputHeight = 0;
        }
        // Only positive heights are saved, so a closed keyboard never overwrites the last known
        // height.
        if (softInputHeight > 0) {
            PrefsStore.PrefsEditor editor = preferences.edit();
            editor.putInt("soft_input_height", softInputHeight);
            editor.apply();
        }
        return softInputHeight;
    }

    /**
     * Hide soft input panel
     */
    public void hideKeyboard() {
        // Needs bindEditText first, because it uses the edit text's window token.
        inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(),
                0);
    }

    /**
     * Show the keyboard
     */
    private void showKeyboard() {
        // Posts the showSoftInput call so it runs after the focus request is handled on the view's
        // message queue.
        editText.requestFocus();
        editText.post(new Runnable() {
            @Override
            public void run() {
                inputMethodManager.showSoftInput(editText, 0);
            }
        });

    }

    /**
     * Get the height of bottom navigation bar
     */
    @TargetApi(17)
    private int getNavigationBarHeight() {
        // Returns real display height minus usable height, or 0 when they are equal;
        // getRealMetrics needs API 17.
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // 可使用窗口的大小
        int usableHeight = dm.heightPixels;
        // 屏幕的物理尺寸
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        int realHeight = dm.heightPixels;
        if (realHeight > usableHeight) {
            return realHeight - usableHeight;
        } else {
            return 0;
        }
    }

    /**
     * Check if keyboard is being show
     */
    private boolean isKeyboardShown() {
        // Also saves the measured height as a side effect, through getSoftInputHeight.
        return getSoftInputHeight() != 0;
    }
}
