/*
 * Wraps a centered Dialog with a transparent background, a label, a title and two text buttons,
 * and reports button taps to a Listener. Taps do not dismiss the dialog, so the listener or caller
 * must call dismiss().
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

public class LiveBrushDialog {

    public Dialog dialog;
    public TextView postView;
    public TextView titleView;
    public TextView labelView;
    public TextView cancelView;
    public Context context;
    /**
     * May stay null; taps are then ignored.
     */
    public LiveBrushDialog.Listener listener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public interface Listener {
        void onConfirm();

        void onCancel();
    }

    public LiveBrushDialog(Context context) {
        this.context = context;
        initView();
    }

    /**
     * Builds a fresh Dialog on each call. The constructor calls it once, so all view fields are
     * set before any setter runs.
     */
    public final void initView() {
        dialog = new Dialog(context);
        View view = LayoutInflater.from(context).inflate(R.layout.live_brush_questions_dialog, null);
        labelView = view.findViewById(R.id.lable);
        titleView = view.findViewById(R.id.title);
        cancelView = view.findViewById(R.id.cancel);
        postView = view.findViewById(R.id.post);
        postView.setOnClickListener(this::onPostClick);
        cancelView.setOnClickListener(this::onCancelClick);
        dialog.setContentView(view);
        WindowManager.LayoutParams lp = dialog.getWindow()
                .getAttributes();
        // Centers the window. The transparent background lets the layout's own drawing show in
        // place of the default dialog frame.
        lp.gravity = Gravity.CENTER;
        // 对话框默认位置
        dialog.getWindow().setAttributes(lp);
        dialog.getWindow().setBackgroundDrawableResource(
                R.color.transparent);// 自定义对话框样式
    }

    private void onPostClick(View v) {
        if (listener != null) {
            listener.onConfirm();
        }
    }

    private void onCancelClick(View v) {
        if (listener != null) {
            listener.onCancel();
        }
    }


    public void show() {
        dialog.show();
        // The width is set after show() and fixed at 260 dp converted to pixels; the height
        // follows the content.
        dialog.getWindow().setLayout(DensityUtil2.dpToPx(context, 260), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void dismiss() {
        dialog.dismiss();
    }

    /**
     * Each setter writes straight to its view and can be called before or after show().
     */
    public void setLabel(String label) {
       labelView.setText(label);
    }

    public void setTitle(String title) {
       titleView.setText(title);
    }

    public void setPostText(String text){
        postView.setText(text);
    }

}
