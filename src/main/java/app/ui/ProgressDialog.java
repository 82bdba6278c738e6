/*
 * Loading dialog that shows a spinning CircularProgressDrawable and an optional message. A static
 * instance tracks the current dialog: create() sets it, onStart fills it when empty, and onStop
 * clears it if it still points here. The spinner is built on the first window focus change and
 * runs only while the window has focus.
 */
package app.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import cn.talnono.R;

import androidx.swiperefreshlayout.widget.CircularProgressDrawable;

public class ProgressDialog extends Dialog {

    /**
     * Holds at most one dialog. setMessage returns this value, which can be a different dialog
     * than the one it was called on.
     */
    public static ProgressDialog instance = null;

    public Context context = null;

    /**
     * loading view 动画
     */
    public CircularProgressDrawable loader = null;

    /**
     * loading view drawable 容器
     */
    public ImageView imageView = null;

    /**
     * 颜色 数据
     */
    public int colors[] = new int[]{
            Color.parseColor("#fecc34")
    };

    public ProgressDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
        // Replaces the initial color with a theme color from resources, so the spinner uses that
        // color.
        colors[0]=context.getResources().getColor(R.color.theme_bar_title);
    }

    public static ProgressDialog create(Context context) {
        // On an exception the stack trace is printed and whatever instance holds at that point is
        // returned. That is the new dialog if the constructor succeeded, otherwise the earlier
        // value, which may be null.
        try {
            instance = new ProgressDialog(context, R.style.progress_style);
            instance.setCanceledOnTouchOutside(false);
            instance.setContentView(R.layout.base_progress_dailog);
            WindowManager.LayoutParams lp = instance.getWindow().getAttributes();
            lp.gravity = Gravity.CENTER;
            lp.dimAmount = 0.1f;
            instance.getWindow().setAttributes(lp);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return instance;
    }

    public ProgressDialog setMessage(CharSequence message) {

        // A dialog reused after its dismiss cleared instance becomes the current one again.
        if (instance == null ) {
            instance = this;
        }

        // A null or empty message leaves the text view as the layout set it.
        if (message != null && message.length() > 0) {
            final TextView textView = (TextView) findViewById(R.id.base_progress_dialog_message);
            textView.setVisibility(View.VISIBLE);
            textView.setText(message);
            textView.invalidate();
        }
        return instance;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // No spinner work is done while no dialog is tracked.
        if (instance == null) {
            return;
        }

        if (imageView == null) {
            imageView = (ImageView) findViewById(R.id.base_progress_dialog_image);
        }

        if (loader == null) {
            loader = new CircularProgressDrawable(getContext());
            loader.setColorSchemeColors(colors);
            loader.setAlpha(0xff);
            // Draws an arc from 0 to 60% of the circle, with arrow scale 1.
            loader.setStartEndTrim(0, 0.6f);
            loader.setArrowScale(1f);
            imageView.setImageDrawable(loader);
        }

        if (hasFocus) {
            loader.start();
        } else {
            loader.stop();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (instance == null) {
            instance = this;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (instance == this) {
            instance = null;
        }
    }

}
