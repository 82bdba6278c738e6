package cn.talnono.view;

import android.content.Context;

/**
 * The message dialog builder under the name BaseAct and the question screens create it by.
 */
public class TextDialog extends AlertDialogBuilder {

    public TextDialog(Context context) {
        super(context);
    }

    public static TextDialog createDialog(Context context) {
        return new TextDialog(context);
    }
}
