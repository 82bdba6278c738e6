// Stand-in for NewbieGuide 1.x (com.app.hubert.library, JitPack only): a first-run guide overlay drawn over
// an activity, one page after another, shown once per label unless told to always show.
package com.app.hubert.library;

import android.app.Activity;

public class NewbieGuide {
    public static final String TAG = "NewbieGuide";

    public static Builder with(Activity activity) {
        return new Builder(activity);
    }
}
