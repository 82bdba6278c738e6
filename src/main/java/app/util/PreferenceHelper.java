package app.util;

import android.content.Context;

/** Another name the screens use for {@link PrefsStore}. */
public class PreferenceHelper extends PrefsStore {

    public PreferenceHelper(Context context, String name, int mode) {
        super(context, name, mode);
    }
}
