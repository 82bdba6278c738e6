/* Stand-in for the CC live SDK (not served by any registry): only the members this app calls. */
package com.bokecc.sdk.mobile.live.replay.pojo;

import java.util.ArrayList;
import java.util.List;

/** Where a document page's stroke files are kept on the device. */
public class ReplayCacheDrawData {
    public String docId;
    public int pageNum;
    public List<String> filePaths = new ArrayList<>();
}
