/*
 * Wraps a plain Dialog built from the save_dialog layout, with a title text and one button,
 * centred on a transparent window and sized to 300 dp wide when shown. The button only calls the
 * optional DismissCallback; closing the dialog is left to the caller's dismiss().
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

public class SuccessDialog {

    public Dialog dialog;
    public Context context;

    public TextView titleView;

    public DismissCallback listener;

    public SuccessDialog(Context context) {
        this.context = context;
        initDialog();
    }

    public interface DismissCallback {
        void onConfirm();
    }

    public final void initDialog() {
        dialog = new Dialog(context);
        View dialogView = LayoutInflater.from(context).inflate(R.layout.save_dialog, null);
        dialog.setContentView(dialogView);

        // titleView is bound here in the constructor's call, so setTitle works as soon as the
        // constructor returns.
        titleView = dialogView.findViewById(R.id.title);
        TextView btnTextView = dialogView.findViewById(R.id.btn);
        btnTextView.setOnClickListener(this::onConfirmClicked);

        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(lp);
        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
    }


    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    private void onConfirmClicked(View view) {
        if (listener != null) {
            listener.onConfirm();
        }
    }

    public void show() {
        dialog.show();
        // The width is set after dialog.show() and again on every show: 300 dp converted by
        // DensityUtil2, with the height wrapping the content.
        if (dialog != null && dialog.getWindow() != null) {
            dialog.getWindow().setLayout(DensityUtil2.dpToPx(context, 300.0F), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    public void setListener(DismissCallback listener) {
        this.listener = listener;
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }
}
