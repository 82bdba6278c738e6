package app.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

import cn.talnono.R;

/**
 * 自定义居中Toast (the centred toast of cn.talnono.view.CustomToast).
 */
public class CustomToast extends Toast {

    private static final Map<String, CustomToast> TAGGED = new HashMap<>();

    public CustomToast(Context context) {
        super(context);
    }

    /**
     * Returns null when context is null; callers must check for it. The inflate then fails inside
     * the try, and only the stack trace is printed.
     */
    public static CustomToast makeToast(Context context, CharSequence text, int duration) {
        CustomToast result = null;
        if (context != null) {
            result = new CustomToast(context);
        }
        try {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.my_toast, null);
            TextView tv = (TextView) view.findViewById(R.id.my_toast_text);
            tv.setText(text);
            result.setView(view);
            result.setGravity(Gravity.CENTER, 0, 0);
            result.setDuration(duration);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static CustomToast makeText(Context context, int resId, int duration) {
        return makeToast(context, context.getText(resId), duration);
    }

    /** A toast shown under a tag replaces the one still showing under the same tag. */
    public static CustomToast makeCustomToastWithTag(Context context, CharSequence text, int duration, String tag) {
        CustomToast previous = TAGGED.get(tag);
        if (previous != null) {
            previous.cancel();
        }
        CustomToast toast = makeToast(context != null ? context.getApplicationContext() : null, text, duration);
        TAGGED.put(tag, toast);
        return toast;
    }
}
