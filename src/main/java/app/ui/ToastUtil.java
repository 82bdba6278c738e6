package app.ui;

import android.content.Context;

/** Another name the screens use for {@link CustomToast}. */
public class ToastUtil extends CustomToast {

    public ToastUtil(Context context) {
        super(context);
    }
}
