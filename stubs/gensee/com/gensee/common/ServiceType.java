/* Stand-in for the Gensee webcast/VOD SDK (not served by any registry): only the members this app calls. */
package com.gensee.common;

/** The kind of Gensee site a room or recording belongs to. */
public enum ServiceType {
    ST_MEETING,
    ST_CASTLINE,
    ST_TRAINING
}
