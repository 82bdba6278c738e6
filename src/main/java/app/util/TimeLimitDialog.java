/*
 * Shows one of two centered, full-width dialogs, chosen by the text passed in. When the text
 * equals "9000109" it shows a purchase layout, whose buy button calls OnBuyListener and then
 * closes. Any other text is shown as a message in a time layout that has a single dismiss button.
 * In both cases the window is styled the same way, and back presses and outside taps are disabled.
 */
package app.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cn.talnono.R;

public class TimeLimitDialog extends Dialog {
    public OnBuyListener buyListener;
    /**
     * The text both selects the layout and, outside the "9000109" case, is the message shown.
     */
    public String text;
    /**
     * Only the four-argument constructor sets this; otherwise it stays false. True hides the title
     * in the purchase layout.
     */
    public boolean showTitle;

    public TimeLimitDialog(Context context, String text) {
        super(context);
        this.text = text;
    }

    public TimeLimitDialog(Context context, String text, boolean showTitle, OnBuyListener buyListener) {
        super(context);
        this.buyListener = buyListener;
        this.text = text;
        this.showTitle = showTitle;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView textView;
        if (text.equals("9000109")){
            setContentView(R.layout.dialog_run_out_of_time);
            if (showTitle) {
                ((TextView) findViewById(R.id.id_tv_title)).setVisibility(View.GONE);
            }
            findViewById(R.id.id_tv_cancel).setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    dismiss();
                }
            });
            findViewById(R.id.id_to_buy).setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    // The two-argument constructor leaves buyListener null, so the buy button then
                    // only dismisses.
                    if (buyListener != null){
                        buyListener.onBuy();
                    }
                    dismiss();
                }
            });

        }else {
            setContentView(R.layout.dialog_free_time);
            textView = findViewById(R.id.id_tv_time);
            textView.setText(text);
            findViewById(R.id.id_to_study).setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    dismiss();
                }
            });
        }

        // The window is made full width and content height, centered, with a transparent
        // background and no padding.
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.CENTER);
            window.getDecorView().setBackgroundColor(Color.TRANSPARENT);
            window.getDecorView().setPadding(0,0,0,0);
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(layoutParams);
        }
        setCanceledOnTouchOutside(false);
        // Together with the line above, this means the dialog closes only through its buttons.
        setCancelable(false);
        // This runs after either branch, so the close view is looked up in whichever layout was
        // set.
        findViewById(R.id.id_dialog_cancel).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void setOnDismissListener(OnDismissListener listener) {
        super.setOnDismissListener(listener);
    }

    public interface OnBuyListener {
        void onBuy();
    }
}
