/*
 * Wraps a platform Dialog with a centred layout that holds a title, a label and two text buttons,
 * and passes button taps on to a DialogListener. The constructor builds the whole view, so the
 * setters can be called right after construction and before show. Neither button closes the dialog
 * by itself, so the listener has to call dismiss.
 */
package app.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import cn.talnono.R;

import app.util.DensityUtil2;

public class BrushQuestionsDialog {

    public Dialog dialog;
    public Context context;
    public TextView postView, cancelView, titleView, labelView;
    public DialogListener listener;

    public BrushQuestionsDialog(Context context) {
        this.context = context;
        createDialog();
    }


    public final void createDialog() {
        dialog = new Dialog(context);
        View view = LayoutInflater.from(context).inflate(R.layout.brush_questions_dialog, null);
        labelView = (TextView) view.findViewById(R.id.lable);
        titleView = (TextView) view.findViewById(R.id.title);
        cancelView = (TextView) view.findViewById(R.id.cancel);
        postView = (TextView) view.findViewById(R.id.post);

        // Method references send taps to private handlers that first check for a listener, so taps
        // made before setListener do nothing.
        postView.setOnClickListener(this::onPostClicked);
        cancelView.setOnClickListener(this::onCancelClicked);

        dialog.setContentView(view);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(lp);
        // The transparent window background lets the layout draw its own background instead of the
        // default dialog window background.
        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
    }

    private void onCancelClicked(View v) {
        if (listener != null) listener.onCancel();
    }

    private void onPostClicked(View v) {
        if (listener != null) listener.onConfirm();
    }

    public void show() {
        dialog.show();
        // Width is fixed at 260 dp, converted to pixels for this screen, and height follows the
        // content; it is set after show so it applies to the window being shown.
        dialog.getWindow().setLayout(DensityUtil2.dpToPx(context, 260), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void dismiss() {
        dialog.dismiss();
    }


    public void setLabel(String label) {
        labelView.setText(label);
    }

    public void setPostText(String postText) {
        postView.setText(postText);
    }

    public void setListener(DialogListener listener) {
        this.listener = listener;
    }

    public void setTitle(String s) {
        titleView.setText(s);
    }

    public interface DialogListener {
        void onCancel();
        void onConfirm();
    }


}
