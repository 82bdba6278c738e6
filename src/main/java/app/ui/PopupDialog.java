/*
 * Base class for bottom-anchored dialogs whose content view a subclass builds lazily. The
 * constructor records the screen size and sets up a transparent, full-width Dialog around a
 * FrameLayout. The first show() runs onPrepare, createContent and onContentCreated once; later
 * calls just show the dialog again. Back presses and dismissals both route to cancel(), which
 * subclasses can override.
 */
package app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import cn.talnono.R;

import app.util.DisplayHelper;

public abstract class PopupDialog<V extends View> implements DialogInterface.OnKeyListener, DialogInterface.OnDismissListener {

    public Activity activity;
    public FrameLayout container;
    public Dialog dialog;
    public boolean created = false;
    public int screenWidth;
    public int screenHeight;

    public PopupDialog(Activity activity) {
        this.activity = activity;
        DisplayMetrics metrics = DisplayHelper.getMetrics(activity);
        screenWidth = metrics.widthPixels;
        // Screen size must be set before initDialog, which uses screenWidth for the default width.
        screenHeight = metrics.heightPixels;
        initDialog();
    }

    public final void initDialog() {
        container = new FrameLayout(activity);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
        );
        container.setLayoutParams(params);
        container.setFocusable(true);
        container.setFocusableInTouchMode(true);

        dialog = new Dialog(activity, R.style.dialog_style);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.setOnKeyListener(this);
        dialog.setOnDismissListener(this);
        Window window = dialog.getWindow();
        if(window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // requestFeature has to come before setContentView on the window, or the platform
            // throws.
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.setContentView(container);
        }
        setSize(screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void setContent(View view) {
        container.removeAllViews();
        container.addView(view);
    }

    public void setWidth(int width) {
        // Height stays at WRAP_CONTENT through setSize's handling of 0.
        setSize(width, 0);
    }

    /**
     * 0 means the default for either side, and a width of -1 means screen width. setSize(0, 0)
     * gives screenWidth by WRAP_CONTENT, and setWidth(500) gives 500 by WRAP_CONTENT. A height of
     * -1 stays MATCH_PARENT.
     */
    public void setSize(int width, int height) {
        if(width == -1) width = screenWidth;
        if(width == 0 && height == 0) {
            width = screenWidth;
            height = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else if (width == 0) {
            width = screenWidth;
        } else if (height == 0){
            height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        ViewGroup.LayoutParams params = container.getLayoutParams();
        if(params == null) {
            params = new ViewGroup.LayoutParams(width, height);
        } else {
            params.width = width;
            params.height = height;
        }
        container.setLayoutParams(params);
    }

    public final void show() {
        // created makes content creation happen once per instance, and the container keeps the
        // view between shows.
        if(created) {
            dialog.show();
            onShown();
            return;
        }
        onPrepare();
        V view = createContent();
        setContent(view);
        onContentCreated(view);
        created = true;
        dialog.show();
        onShown();
    }

    public void onPrepare() {

    }

    public abstract V createContent();

    public void onContentCreated(V content) {

    }

    public void cancel() {
        dismiss();
    }

    public final void dismiss() {
        dialog.dismiss();
    }


    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // The back key on ACTION_DOWN triggers onBackPressed. Returning false leaves the event to
        // the dialog, which is cancelable and closes on back.
        if ((event.getAction() == KeyEvent.ACTION_DOWN)
                && (keyCode == KeyEvent.KEYCODE_BACK)) {
            onBackPressed();
        }
        return false;
    }

    /**
     * onKey does not use this return value.
     */
    public boolean onBackPressed() {
        cancel();
        return false;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        cancel();
    }

    public void onShown() {

    }
    public Window getWindow() {
        return dialog.getWindow();
    }

    public void setCancelableOutside(boolean cancelable) {
        dialog.setCanceledOnTouchOutside(cancelable);
    }
}
