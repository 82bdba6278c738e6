/* Stand-in for the Baijiayun SDK (not served by any registry): only the members this app calls. */
package com.baijiayun.utils;

public interface LogObserver {
    void onLog(String log, LogUtil.LogUtilLevel level);
}
