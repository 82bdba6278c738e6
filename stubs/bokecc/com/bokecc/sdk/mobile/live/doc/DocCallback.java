/* Stand-in for the CC live SDK (not served by any registry): only the members this app calls. */
package com.bokecc.sdk.mobile.live.doc;

/** Told how the document board's page framework loads (the doc web view keeps it). */
public interface DocCallback {
}
