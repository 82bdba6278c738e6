/*
 * Hides, shows and queries the soft keyboard through InputMethodManager. hideKeyboard and
 * showKeyboard store the manager they fetch in the static inputMethodManager field, overwriting it
 * on each call.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import java.util.List;

public class InputMethodHelper {
    public static InputMethodManager inputMethodManager;

    /**
     * 隐藏键盘
     */
    public static void hideKeyboard(Context context) {
        if (context == null) {
            return;
        }
        // A null context returns early, but any non-null context must be an Activity; any other
        // Context throws ClassCastException here.
        Activity activity = (Activity) context;
        if (activity.getWindow() == null) {
            return;
        }

        // 若已弹出软键盘，则隐藏
        View currentFocusView = activity.getWindow().peekDecorView();
        // A decor view with no window token is not attached to a window, so there is no keyboard
        // to hide for it.
        if (currentFocusView != null && currentFocusView.getWindowToken() != null) {
            inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(currentFocusView.getWindowToken(), InputMethodManager.RESULT_UNCHANGED_SHOWN);
        }
    }

    /**
     * 输入法是否被激活
     *
     * @param context   上下文
     * @param editView  输入框
     * @return          true 被激活
     */
    public static boolean isKeyboardActive(Context context,View editView) {
        // The returned value is just what isActive reports for editView: whether that view is the
        // target the input method is currently serving.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // 查看当前获得焦点
        boolean isOpen = imm.isActive(editView);
        List<InputMethodInfo> mInputMethodProperties = imm.getEnabledInputMethodList();
        final int N = mInputMethodProperties.size();
        for (int i = 0; i < N; i++) {
            InputMethodInfo imi = mInputMethodProperties.get(i);
            // 当前输入法是默认输入法
            if (imi.getId().equals(
                    Settings.Secure.getString(context.getContentResolver(),
                            Settings.Secure.DEFAULT_INPUT_METHOD))) {
                break;
            }
        }
        return isOpen;
    }
    /**
     * 显示键盘
     */
    public static void showKeyboard(Context context, View view) {
        inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED asks for the keyboard even when the user has not requested it explicitly.
        inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_FORCED);
    }

}
