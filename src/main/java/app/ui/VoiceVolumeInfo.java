package app.ui;

import android.app.Activity;
import android.content.Context;

/** Another name the screens use for {@link FreeCollarPopup}: the QR-code popup of a free claim. */
public class VoiceVolumeInfo extends FreeCollarPopup {

    /** @param shareQuery the query the mini program opens with (categoryId, zfActivityId, title ...) */
    public VoiceVolumeInfo(Context context, String qrCodeUrl, String shareQuery) {
        super(context, qrCodeUrl, shareQuery);
    }

    public void show(int anchorViewId, Activity activity) {
        showAt(anchorViewId, activity);
    }
}
