/*
 * Wraps a caller-supplied view and theme in a dialog centred on screen. Width and height are pixel
 * values applied only when positive, so new CustomDialog(ctx, 600, 0, view, style) gets a 600 px
 * width and the default height.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 自定义布局的居中对话框；width/height 为 0 时按布局自身大小。
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context, int width, int height, View layout, int style) {
        super(context, style);
        setContentView(layout);
        Window window = getWindow();
        // Guarded so a dialog without a window skips sizing instead of throwing.
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.CENTER;
            if (width > 0) {
                params.width = width;
            }
            if (height > 0) {
                params.height = height;
            }
            window.setAttributes(params);
        }
    }
}
