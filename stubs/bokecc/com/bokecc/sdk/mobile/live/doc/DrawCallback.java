/* Stand-in for the CC live SDK (not served by any registry): only the members this app calls. */
package com.bokecc.sdk.mobile.live.doc;

import com.bokecc.sdk.mobile.live.DWPlayScene;

/** Hands due strokes (a JSON array's text) to the document view that draws them. */
public interface DrawCallback {
    void onCacheAndDraw(DWPlayScene scene, String drawArray);
}
