/* Stand-in for the Vitamio player library (io.vov.vitamio, served by no registry): only the members this app calls. */
package io.vov.vitamio;

import android.content.Context;

/** The library's native decoders need no unpacking here: the stand-in player has none. */
public final class Vitamio {
    private Vitamio() {
    }

    public static boolean isInitialized(Context context) {
        return true;
    }
}
