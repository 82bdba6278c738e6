/*
 * Shows a delete confirmation from the dialog_delete_download layout in the AlertDialog style over
 * a transparent window, closable with the back key or a tap outside. The cancel button only
 * dismisses it; the delete button notifies the optional DeleteConfirmListener and then dismisses.
 */
package app.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.talnono.R;

/**
 * <pre>
 *     删除前弹窗提示用户
 * </pre>
 */
public class DeleteConfirmDialog extends Dialog implements View.OnClickListener {

    public TextView cancelButton;
    public TextView deleteButton;
    public DeleteConfirmListener listener;

    public interface DeleteConfirmListener {
        void onConfirmDelete();
    }

    public DeleteConfirmDialog(Context context) {
        super(context, R.style.AlertDialog);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.dialog_delete_download, null);
        // Clearing the window background leaves only the inflated layout visible.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.setCanceledOnTouchOutside(true);
        this.setCancelable(true);
        setContentView(view);
        bindViews(view);
    }

    /**
     * Both ids must exist in the inflated layout; a missing one makes findViewById return null and
     * setOnClickListener throw.
     */
    public final void bindViews(View view) {
        cancelButton = (TextView) view.findViewById(R.id.button_cancle_checked);
        deleteButton = (TextView) view.findViewById(R.id.button_delete_checked);
        cancelButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // One listener serves both buttons, told apart by view id; clicks from any other view do
        // nothing.
        switch (v.getId()) {
            case R.id.button_cancle_checked:
                dismiss();
                break;
            case R.id.button_delete_checked:
                // Only the delete button notifies the listener, and it is optional. onConfirmDelete runs
                // before the dialog is dismissed.
                if (listener != null) {
                    listener.onConfirmDelete();
                }
                dismiss();
                break;
            default:
                break;
        }
    }

    public void setListener(DeleteConfirmListener listener) {
        this.listener = listener;
    }
}
