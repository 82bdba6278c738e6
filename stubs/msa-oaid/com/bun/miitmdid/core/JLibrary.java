// Stand-in for the MSA OAID SDK's JLibrary (com.bun.miitmdid, not served): its entry loads the SDK's
// native device-id library, which is not rebuilt; there is nothing to load here.
package com.bun.miitmdid.core;

import android.content.Context;

public class JLibrary {
    public static void InitEntry(Context context) {
    }
}
