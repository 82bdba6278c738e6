// Stand-in for Umeng's (retired) update service (com.umeng, not served): the answer of an update check.
package com.umeng.update;

public class UpdateResponse {
    public boolean hasUpdate;
    public String version;
    public String updateLog;
    public String path;
}
