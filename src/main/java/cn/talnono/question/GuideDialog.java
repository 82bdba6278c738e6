/*
 * Shows the dialog_guide layout as a centred, content-sized modal dialog. Back presses and outside
 * touches do not close it, so a tap anywhere on its content is the only way to dismiss it.
 */
package cn.talnono.question;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import cn.talnono.R;

public class GuideDialog extends Dialog
{
    private WindowManager.LayoutParams mLayoutParams;

    public GuideDialog(Context context)
    {
        super(context, R.style.dialog_style);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_guide, null);
        this.setContentView(view);

        Window window = getWindow();

        // The window's current attributes are edited and then written back with setAttributes,
        // because changing the returned object alone is not applied to the window. Gravity CENTER
        // with WRAP_CONTENT on both sides keeps the dialog at the size of its content in the
        // middle of the screen.
        mLayoutParams = window.getAttributes();
        mLayoutParams.gravity = Gravity.CENTER;
        mLayoutParams.width = FrameLayout.LayoutParams.WRAP_CONTENT;
        mLayoutParams.height = FrameLayout.LayoutParams.WRAP_CONTENT;
        window.setAttributes(mLayoutParams);

        // With both cancel paths off, the click listener on the root view below is the only way to
        // close the dialog.
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
