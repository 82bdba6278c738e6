/* Stand-in for the CC live SDK (not served by any registry): only the members this app calls. */
package com.bokecc.sdk.mobile.live.replay.pojo;

/** What is drawn on a record's document at a second of the record. */
public interface ReplayDrawInterface {
    int getTime();
}
