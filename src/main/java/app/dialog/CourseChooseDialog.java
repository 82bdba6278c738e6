package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import cn.talnono.R;

/**
 * Full-width dialog holding the exam picker grid of the course shop; the caller supplies the view
 * and places the window.
 */
public class CourseChooseDialog extends Dialog {

    public CourseChooseDialog(Context context, View layout) {
        super(context, R.style.dialog_style);
        setContentView(layout);
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            window.setAttributes(params);
        }
    }
}
