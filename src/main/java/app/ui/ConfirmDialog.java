package app.ui;

import android.content.Context;

/** Another name the screens use for {@link BaseDialog}. */
public class ConfirmDialog extends BaseDialog {

    public ConfirmDialog(Context context) {
        super(context);
    }
}
