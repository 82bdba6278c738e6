/*
 * Wraps the one MessageDialog made in the constructor. Each setter forwards to that dialog and
 * returns the builder so calls chain, and nothing appears until show. isShowing reads the same
 * dialog, so a caller can keep the builder and check it before showing again.
 */
package cn.talnono.view;

import android.content.Context;

/**
 * Builds a MessageDialog with a message and confirm/cancel buttons. Written from its callers
 * (BaseActivity, ReminderTask, BaseNetFragment).
 */
public class AlertDialogBuilder {

    protected final MessageDialog dialog;

    public AlertDialogBuilder(Context context) {
        dialog = new MessageDialog(context);
    }

    public static AlertDialogBuilder create(Context context) {
        return new AlertDialogBuilder(context);
    }

    public AlertDialogBuilder setTitle(CharSequence title) {
        dialog.setTitle(title);
        return this;
    }

    public AlertDialogBuilder setMessage(CharSequence message, int gravity) {
        dialog.setMessage(message, gravity);
        return this;
    }

    /**
     * Positive maps to the dialog's confirm button and negative to its cancel button.
     */
    public AlertDialogBuilder setPositiveButton(CharSequence text, BaseDialog.ButtonCallback callback) {
        dialog.setConfirmButton(text, callback);
        return this;
    }

    public AlertDialogBuilder setNegativeButton(CharSequence text, BaseDialog.ButtonCallback callback) {
        dialog.setCancelButton(text, callback);
        return this;
    }

    public AlertDialogBuilder setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return this;
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void show() {
        dialog.show();
    }
}
