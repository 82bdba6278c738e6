/*
 * The same chaining wrapper over one MessageDialog as AlertDialogBuilder, but its buttons take
 * MessageDialog.ButtonClickListener. Each listener is adapted to BaseDialog's callback by a method
 * reference, so the dialog's callback arguments reach onButtonClick unchanged.
 */
package cn.talnono.view;

import android.content.Context;

/**
 * Builds a MessageDialog with a title whose buttons report to MessageDialog.ButtonClickListener.
 * Written from its caller (BaseActivity.showAlertDialogCancelable).
 */
public class MessageDialogBuilder {

    /**
     * There is one dialog per builder, so calling show again shows the same dialog.
     */
    private final MessageDialog dialog;

    public MessageDialogBuilder(Context context) {
        dialog = new MessageDialog(context);
    }

    public static MessageDialogBuilder create(Context context) {
        return new MessageDialogBuilder(context);
    }

    public MessageDialogBuilder setTitle(CharSequence title) {
        dialog.setTitle(title);
        return this;
    }

    public MessageDialogBuilder setMessage(CharSequence message, int gravity) {
        dialog.setMessage(message, gravity);
        return this;
    }

    public MessageDialogBuilder setPositiveButton(CharSequence text, MessageDialog.ButtonClickListener listener) {
        // A null listener is passed on as null rather than wrapped, so the button is set with no
        // callback.
        dialog.setConfirmButton(text, listener == null ? null : listener::onButtonClick);
        return this;
    }

    public MessageDialogBuilder setNegativeButton(CharSequence text, MessageDialog.ButtonClickListener listener) {
        dialog.setCancelButton(text, listener == null ? null : listener::onButtonClick);
        return this;
    }

    public MessageDialogBuilder setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return this;
    }

    public void show() {
        dialog.show();
    }
}
