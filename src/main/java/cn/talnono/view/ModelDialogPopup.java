/*
 * Shows a full-width popup with four marking options and a cancel button. All four options share
 * one click listener supplied by the caller, who decides what each does, while the cancel button
 * only dismisses. A touch released above the top of the pop_layout view also dismisses the popup.
 */
package cn.talnono.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.talnono.R;

/**
 *
 * 弹出对话框
 */
public class ModelDialogPopup extends PopupWindow {
    private View contentView;
    private TextView importantText, difficultyText, noText, cancelMarkText;
    private Button cancelButton;


    /**
     * The same listener instance is set on all four options, so it has to tell them apart itself,
     * for example by the clicked view's id.
     */
    public ModelDialogPopup(Activity activity, final View.OnClickListener onClickListener) {
        super(activity);
        contentView = LayoutInflater.from(activity).inflate(
                R.layout.activity_model_dialog, null);
        setContentView(contentView);
        // Adjust-resize lets the popup window resize when the soft keyboard appears.
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setWidth(RelativeLayout.LayoutParams.MATCH_PARENT);
        setHeight(RelativeLayout.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        importantText = (TextView) contentView.findViewById(R.id.title_important);
        difficultyText = (TextView) contentView.findViewById(R.id.title_difficulty);
        noText = (TextView) contentView.findViewById(R.id.title_no);
        cancelMarkText = (TextView) contentView.findViewById(R.id.title_cancelmark);
        cancelButton = (Button) contentView.findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        importantText.setOnClickListener(onClickListener);
        difficultyText.setOnClickListener(onClickListener);
        noText.setOnClickListener(onClickListener);
        cancelMarkText.setOnClickListener(onClickListener);


        setBackgroundDrawable(new ColorDrawable(0));
        contentView.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                // Compares the release point's y, in the root view's coordinates, with
                // pop_layout's top as reported by getTop. For example, with the top at 800, a
                // release at y=500 dismisses and a release at 900 does not. Every event is
                // consumed by returning true.
                int height = contentView.findViewById(R.id.pop_layout).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height)
                        dismiss();
                }
                return true;
            }
        });
    }
}
