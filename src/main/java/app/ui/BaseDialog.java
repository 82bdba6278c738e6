/*
 * Builds a generic dialog from a shared layout that has a content area and up to two buttons.
 * Callers add content views, enable buttons with showConfirmButton or showCancelButton, then call
 * show(). The button flags and the cancelable flag are only stored until show() applies them.
 * Clicking a button dismisses the dialog and reports which button it was through ButtonCallback.
 */
package app.ui;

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

    public Context context;

    public Dialog dialog;

    public Button confirmButton;// 确认按钮
    public Button cancelButton;// 取消按钮
    public View dividerView;
    public boolean confirmShown = false;// 是否显示确认按钮
    public boolean cancelShown = false;// 是否显示取消按钮
    /**
     * Applied to the Dialog in the constructor and again in show(), so a change made through
     * setCancelable2 takes effect on the next show().
     */
    public boolean cancelable = false;// 是否可取消Dialog
    public LinearLayout contentLayout;
    public LayoutInflater inflater;

    public BaseDialog(Context c) {
        inflater = LayoutInflater.from(c);
        context = c;
        dialog = new Dialog(c, R.style.dialog_style);
        dialog.setCancelable(cancelable);
        // initViews needs dialog to exist already, because it sets the dialog's content view.
        initViews();
    }

    public LayoutInflater getInflater() {
        // Falls back to inflating from context if inflater is null, since initViews goes through
        // this getter.
        if (inflater == null) {
            inflater = LayoutInflater.from(context);
        }
        return inflater;
    }

    public Window getWindow(){
        return dialog.getWindow();
    }

    public boolean isShowing(){
        return dialog.isShowing();
    }

    public void addContentView(View v, ViewGroup.LayoutParams params) {
        // A null params means full width and content height inside contentLayout.
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        contentLayout.addView(v, params);
    }

    /**
     * Has no effect on a dialog that is already showing until show() is called again.
     */
    public void setCancelable2(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void initViews() {
        View contentView = getInflater().inflate(R.layout.com_basedialog_layout, null);
        dialog.setContentView(contentView);
        contentLayout = (LinearLayout) contentView.findViewById(R.id.content_layout);
        confirmButton = (Button) contentView.findViewById(R.id.dialog_button_confirm);
        dividerView = contentView.findViewById(R.id.helf_line);
        cancelButton = (Button) contentView.findViewById(R.id.dialog_button_cancel);
        // All three start hidden; show() reveals them according to the shown flags.
        confirmButton.setVisibility(View.GONE);
        dividerView.setVisibility(View.GONE);
        cancelButton.setVisibility(View.GONE);
    }

    public final void showConfirmButton(CharSequence text, ButtonCallback confirmButtonCallback) {
        confirmShown = true;
        // Empty or null text falls back to the default label.
        if (!TextUtils.isEmpty(text)) {
            confirmButton.setText(text);
        } else {
            confirmButton.setText("确定");
        }
        // Calling this again replaces the previous listener and callback.
        confirmButton.setOnClickListener(new ButtonClickListener(confirmButton, confirmButtonCallback));
    }

    public final void showCancelButton(CharSequence text, ButtonCallback cancelButtonCallback) {
        cancelShown = true;
        if (!TextUtils.isEmpty(text)) {
            cancelButton.setText(text);
        } else {
            cancelButton.setText("取消");
        }
        cancelButton.setOnClickListener(new ButtonClickListener(cancelButton, cancelButtonCallback));
    }

    public void setConfirmText(CharSequence text, ButtonCallback callback) {
        showConfirmButton(text, callback);
    }

    public void setCancelText(CharSequence text, ButtonCallback callback) {
        showCancelButton(text, callback);
    }

    public void show() {
        dialog.setCancelable(cancelable);
        // With one button, that button gets the full-width selector. With both, the block below
        // swaps in the left and right variants and shows the divider.
        if (cancelShown) {
            cancelButton.setVisibility(View.VISIBLE);
            cancelButton.setBackgroundResource(R.drawable.com_btn_confirm_selector);
        }

        if (confirmShown) {
            confirmButton.setVisibility(View.VISIBLE);
            confirmButton.setBackgroundResource(R.drawable.com_btn_confirm_selector);
        }

        if (cancelShown && confirmShown) {
            dividerView.setVisibility(View.VISIBLE);
            cancelButton.setBackgroundResource(R.drawable.com_btn_confirm_selector_left);
            confirmButton.setBackgroundResource(R.drawable.com_btn_confirm_selector_right);
        }
        try {
            // Skips showing when the Activity is finishing. If context is not an Activity, the
            // cast throws, the exception is printed, and the dialog is still shown.
            if (((Activity) context).isFinishing()) {
                return;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!dialog.isShowing())
            dialog.show();

    }

    /**
     * which is 0 for the confirm button and 1 for any other button.
     */
    public interface ButtonCallback {
        public void onButtonClick(int which, View clickedView);
    }

    public class ButtonClickListener implements View.OnClickListener {
        public ButtonCallback callback;

        public ButtonClickListener(View button, ButtonCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onClick(View v) {
            // The dialog is dismissed before the callback runs, so a callback may show the dialog
            // again.
            getDialog().dismiss();
            if (callback != null) {
                callback.onButtonClick(v == getConfirmButton() ? 0 : 1, v);
            }
        }
    }

    private Button getConfirmButton() {
        return confirmButton;
    }

    private Dialog getDialog() {
        return dialog;
    }
}
