package cn.talnono.util;

import android.content.Context;

import app.util.InputMethodHelper;

/** Another name the screens use for {@link InputMethodHelper}. */
public class InputMethodUtils extends InputMethodHelper {

    public static void hide(Context context) {
        hideKeyboard(context);
    }
}
