/* Stand-in for the Gensee webcast/VOD SDK (not served by any registry): only the members this app calls. */
package com.gensee.common;

/** SDK-wide switches. */
public final class GenseeConfig {
    /** Ask the site for FLV streams; the stand-in's streams are one format, so it only records the choice. */
    public static boolean isForceFlv;

    private GenseeConfig() {
    }
}
