package app.ui;

/** Another name the screens use for the dialogs of {@link BaseDialog}. */
public class DialogUtil {

    public interface ButtonCallback extends BaseDialog.ButtonCallback {
    }
}
