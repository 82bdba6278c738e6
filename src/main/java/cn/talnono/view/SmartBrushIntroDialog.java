/*
 * Shows an introduction dialog that cannot be cancelled and closes only through its acknowledge
 * button. The button first notifies the optional listener, then dismisses.
 */
package cn.talnono.view;

import android.app.Dialog;
import android.content.Context;
import androidx.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;

import cn.talnono.R;

/**
 * @Description: (自定义智能推辅导讲解)
 */
public class SmartBrushIntroDialog extends Dialog {
    private Context context;
    private OnKnownListener listener;
    private LayoutInflater inflater;

    public SmartBrushIntroDialog(@NonNull Context context) {
        super(context, R.style.dialog_style);
        this.context = context;
        initViews();
    }

    private void initViews() {
        inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.dialog_smartbrushintroduce, null);

        // A transparent window background means only the inflated layout is visible.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        setContentView(view);

        // Outside taps and the back key are both ignored, so the button is the user's only way to
        // close it.
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        findViewById(R.id.bt_knowed).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before dismiss, while the dialog is still showing. With no
                // listener set, the button just closes the dialog.
                if (listener != null)
                    listener.onKnown();
                dismiss();
            }
        });
    }

    public void setOnKnownListener(OnKnownListener listener) {
        this.listener = listener;
    }

    public interface OnKnownListener {
        void onKnown();
    }
}
