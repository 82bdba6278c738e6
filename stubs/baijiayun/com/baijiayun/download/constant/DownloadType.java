/* Stand-in for the Baijiayun SDK (not served by any registry): only the members this app calls. */
package com.baijiayun.download.constant;

public enum DownloadType {
    Video, Playback
}
