/* Stand-in for the Baijiayun SDK (not served by any registry): only the members this app calls. */
package com.baijiayun.download;

import com.baijiayun.download.constant.DownloadType;

/** What a task downloads and where it lands; the app passes it between screens as JSON. */
public class DownloadModel {
    public long videoId;
    public long roomId;
    public long sessionId;
    public String token;
    public String title;
    public String extraInfo;
    public DownloadType downloadType;
    public String url;
    public String targetFolder;
    public String targetName;
    public long totalLength;
    public long downloadLength;
    public int status;
}
