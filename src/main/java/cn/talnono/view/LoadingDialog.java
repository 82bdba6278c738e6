package cn.talnono.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.talnono.R;

/**
 * Loading window of the other version's screens (the app's progress layout) with an optional message.
 * Written from its callers (BaseActivity, UnitListLoader, CourseEntryController, BaseNetFragment).
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context, R.style.progress_style);
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.base_progress_dailog);
    }

    public static LoadingDialog create(Context context) {
        return new LoadingDialog(context);
    }

    public static LoadingDialog newInstance(Context context) {
        return new LoadingDialog(context);
    }

    public LoadingDialog setMessage(CharSequence message) {
        TextView textView = (TextView) findViewById(R.id.base_progress_dialog_message);
        textView.setText(message);
        textView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
        return this;
    }
}
