/* Stand-in for the Gensee webcast/VOD SDK (not served by any registry): only the members this app calls. */
package com.gensee.download;

/** One recording in the downloader's list. */
public class VodDownLoadEntity {
    private final String downLoadId;
    volatile int nStatus = VodDownLoadStatus.WAIT.getStatus();
    volatile int nPercent;
    volatile String localPath;

    VodDownLoadEntity(String downLoadId) {
        this.downLoadId = downLoadId;
    }

    public String getDownLoadId() {
        return downLoadId;
    }

    public int getnStatus() {
        return nStatus;
    }

    public int getnPercent() {
        return nPercent;
    }

    public String getLocalPath() {
        return localPath;
    }
}
