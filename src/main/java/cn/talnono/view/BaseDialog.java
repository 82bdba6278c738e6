/*
 * Wraps a platform Dialog, styled with dialog_style, around a fixed layout that holds a content
 * area and up to two buttons. Callers or subclasses add views to the content area, register
 * confirm and cancel buttons, then call show(). The button setters only record text, listener and
 * a flag, and show() turns those flags into visibility and background choices. A button click
 * dismisses the dialog first and then reports which button was pressed. The cancelable setting is
 * likewise stored and only pushed to the dialog when show() runs.
 */
package cn.talnono.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.talnono.R;

public class BaseDialog {

    protected LayoutInflater inflater;
    protected Context context;

    private Dialog dialog;
    /**
     * Set by the button setters and never cleared, so a button once registered stays visible on
     * every later show().
     */
    private boolean confirmShown = false;
    private boolean cancelShown = false;
    private boolean cancelable = false;
    private LinearLayout contentLayout;
    private Button confirmButton;
    private Button cancelButton;
    private View halfLine;

    public BaseDialog(Context context) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        dialog = new Dialog(context, R.style.dialog_style);

        dialog.setCancelable(cancelable);

        // initViews is overridable and runs from this constructor, so an override runs before the
        // subclass's own field initialisers, and one that skips super leaves the content layout
        // and buttons unset.
        initViews();
    }

    protected void initViews() {
        View rootView = getInflater().inflate(R.layout.com_basedialog_layout, null);
        dialog.setContentView(rootView);

        contentLayout = (LinearLayout) rootView.findViewById(R.id.content_layout);
        confirmButton = (Button) rootView.findViewById(R.id.dialog_button_confirm);
        halfLine = rootView.findViewById(R.id.helf_line);
        cancelButton = (Button) rootView.findViewById(R.id.dialog_button_cancel);

        // All three start hidden, and show() reveals them according to the flags.
        confirmButton.setVisibility(View.GONE);
        halfLine.setVisibility(View.GONE);
        cancelButton.setVisibility(View.GONE);
    }

    protected LayoutInflater getInflater() {
        // Rebuilds the inflater from context when the field is null.
        if (inflater == null) {
            inflater = LayoutInflater.from(context);
        }
        return inflater;
    }

    protected void addContentView(View view, ViewGroup.LayoutParams params) {
        // With no params the view fills the width and wraps its height.
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        contentLayout.addView(view, params);
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public void setConfirmButton(CharSequence text, ButtonCallback buttonCallback) {
        showConfirmButton(text, buttonCallback);
    }

    private void showConfirmButton(CharSequence text, ButtonCallback buttonCallback) {
        confirmShown = true;
        if (!TextUtils.isEmpty(text)) {
            confirmButton.setText(text);
        } else {
            // Null or empty text falls back to a built-in default label, as the cancel button does
            // below.
            confirmButton.setText("确定");
        }
        confirmButton.setOnClickListener(new ButtonClickListener(confirmButton, buttonCallback));
    }

    public void setCancelButton(CharSequence text, ButtonCallback buttonCallback) {
        showCancelButton(text, buttonCallback);
    }

    private void showCancelButton(CharSequence text, ButtonCallback buttonCallback) {
        cancelShown = true;
        if (!TextUtils.isEmpty(text)) {
            cancelButton.setText(text);
        } else {
            cancelButton.setText("取消");
        }
        cancelButton.setOnClickListener(new ButtonClickListener(cancelButton, buttonCallback));

    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void show() {
        // Applied here rather than in setCancelable, so a change takes effect on the next show().
        dialog.setCancelable(cancelable);

        if (cancelShown) {
            cancelButton.setVisibility(View.VISIBLE);
            cancelButton.setBackgroundResource(R.drawable.com_btn_confirm_selector);
        }
        if (confirmShown) {
            confirmButton.setVisibility(View.VISIBLE);
            confirmButton.setBackgroundResource(R.drawable.com_btn_confirm_selector);
        }
        // With both buttons, the single-button backgrounds set just above are replaced by left and
        // right variants and the divider between them is shown.
        if (cancelShown && confirmShown) {
            halfLine.setVisibility(View.VISIBLE);
            cancelButton.setBackgroundResource(R.drawable.com_btn_confirm_selector_left);
            confirmButton.setBackgroundResource(R.drawable.com_btn_confirm_selector_right);
        }

        try {
            // If context is not an Activity the cast throws, the exception is printed and the
            // dialog is still shown; a finishing Activity skips showing.
            if (((Activity) context).isFinishing()) {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Calling show() on a visible dialog only refreshes the buttons.
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public Window getWindow() {
        return dialog.getWindow();
    }

    class ButtonClickListener implements View.OnClickListener {

        private ButtonCallback callback;

        public ButtonClickListener(View view, ButtonCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onClick(View view) {
            dialog.dismiss();
            if (callback != null) {
                // Dismissal happens before the callback, so a callback that calls show() again
                // reopens the dialog.
                callback.onButtonClick(view == confirmButton ? 0 : 1, view);
            }
        }

    }

    public interface ButtonCallback {
        /**
         * @param index 点击的是confirm button 还是cancel button，对应按钮的位置 确认键index=0 ；取消键index=1；
         */
        void onButtonClick(int index, View view);
    }

}
