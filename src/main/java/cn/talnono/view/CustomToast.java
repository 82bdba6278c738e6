/*
 * Builds a Toast that shows the given text in a view inflated from a custom layout, centred on
 * screen with the requested duration. Callers get it from the static factory and still call show
 * themselves.
 */
package cn.talnono.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.talnono.R;

/**
 * 自定义居中Toast
 */
public class CustomToast extends Toast {

    public CustomToast(Context context) {
        super(context);
    }

    public static CustomToast makeToast(Context context, CharSequence text,
                                        int duration) {
        CustomToast result = null;
        if (context != null) {
            result = new CustomToast(context);
        }
        // Any failure during inflation or setup is caught and printed, and whatever was built so
        // far is returned. When context is null, result stays null, the first call below throws,
        // and null is returned.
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

}
