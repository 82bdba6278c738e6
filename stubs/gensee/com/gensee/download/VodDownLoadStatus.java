/* Stand-in for the Gensee webcast/VOD SDK (not served by any registry): only the members this app calls. */
package com.gensee.download;

/** A recording download's state, as the number the downloader reports and the app stores. */
public enum VodDownLoadStatus {
    /** queued, waiting for its turn */
    WAIT(-2),
    /** asking the site for the file */
    BEGIN(-1),
    /** stopped by the user */
    STOP(0),
    /** transferring */
    DOWNLOADING(1),
    FINISH(2),
    /** refused by the site */
    DENY(3),
    /** the transfer failed */
    FAILED(4);

    private final int status;

    VodDownLoadStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
