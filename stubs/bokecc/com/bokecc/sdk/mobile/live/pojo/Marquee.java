/* Stand-in for the CC live SDK (not served by any registry): only the members this app calls. */
package com.bokecc.sdk.mobile.live.pojo;

/** The running text over the video (the viewer's name when the room asks for one and sets none). */
public class Marquee {
    private String content;

    public Marquee() {
    }

    public Marquee(String content) {
        this.content = content;
    }

    public static String getDefault(String viewerName) {
        return viewerName == null ? "" : viewerName;
    }

    public String getContent() {
        return content;
    }
}
