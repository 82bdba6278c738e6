/*
 * Chainable builder around MessageDialog, an inner BaseDialog subclass that shows an optional
 * title and a message plus buttons. The dialog is created in the constructor, so every setter
 * works on the same instance. Button labels and callbacks, cancelability and dismissal are passed
 * straight to BaseDialog methods.
 */
package app.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import cn.talnono.R;

public class TextDialogBuilder {

    public MessageDialog dialog;
    public Context context;

    public static TextDialogBuilder create(Context context) {
        return new TextDialogBuilder(context);
    }

    public TextDialogBuilder(Context context) {
        this.context = context;
        // The content layout is fixed here, and the window is then sized to wrap its content in
        // both directions.
        dialog = new MessageDialog(context, R.layout.com_textdialog_layout);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(lp);
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public TextDialogBuilder setCancelable(boolean cancelable) {
        dialog.setCancelable2(cancelable);
        return this;
    }

    public void dismiss() {
        dialog.dismissDialog();
    }

    public TextDialogBuilder setMessage(CharSequence message) {
        dialog.setMessage(message);
        return this;
    }

    public TextDialogBuilder setTitleAndMessage(String title,CharSequence message,int gravity){
        dialog.setTitleAndMessage(title,message,gravity);
        return this;
    }

    public TextDialogBuilder setNegativeButton(String text, BaseDialog.ButtonCallback callback) {
        dialog.setCancelText(text, callback);
        return this;
    }

    public TextDialogBuilder setPositiveButton(String text, BaseDialog.ButtonCallback callback) {
        dialog.setConfirmText(text, callback);
        return this;
    }

    /**
     * Shortcut for a positive button whose label is the app_confirm string resource.
     */
    public TextDialogBuilder setConfirmButton(BaseDialog.ButtonCallback callback) {
        dialog.setConfirmText(context.getString(R.string.app_confirm), callback);
        return this;
    }

    public void show() {
        dialog.show();
    }


    public class MessageDialog extends BaseDialog {

        public TextView messageView, titleView;

        /**
         * Inflates the given layout, keeps its message and title views, and hands the layout to
         * BaseDialog with null layout params.
         */
        public MessageDialog(Context context, int layoutResId) {
            super(context);
            View view = getInflater().inflate(layoutResId, null);
            messageView = (TextView) view.findViewById(R.id.message_tv);
            titleView = (TextView) view.findViewById(R.id.title_tv);
            addContentView(view, null);
        }

        /**
         * Passes on to setTitleAndMessage with no title, so the title view is hidden and both
         * views are centred: setMessage("Saved") shows only "Saved", centred. An empty message
         * hides the message view.
         */
        public void setMessage(CharSequence msg) {
            messageView.setText(msg);
            setTitleAndMessage(null,msg,Gravity.CENTER);
        }

        public void setTitleAndMessage(String title,CharSequence msg,int gravity){
            // TextUtils.isEmpty treats null and "" the same, so either one hides the title.
            if (TextUtils.isEmpty(title)) {
                titleView.setVisibility(View.GONE);
            } else {
                titleView.setText(title);
                titleView.setVisibility(View.VISIBLE);
            }
            // The same gravity applies to both the title and the message.
            titleView.setGravity(gravity);
            messageView.setGravity(gravity);
            if(TextUtils.isEmpty(msg)){
                messageView.setVisibility(View.GONE);
            }else{
                messageView.setText(msg);
                messageView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void addContentView(View view, ViewGroup.LayoutParams params) {
            super.addContentView(view, params);
        }
    }

}
