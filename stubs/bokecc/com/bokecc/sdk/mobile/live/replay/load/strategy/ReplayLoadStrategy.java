/* Stand-in for the CC live SDK (not served by any registry): only the members this app calls. */
package com.bokecc.sdk.mobile.live.replay.load.strategy;

import com.bokecc.sdk.mobile.live.engine.DataEngine;

/** Loads a downloaded replay's data (one strategy per file layout) and hands it out as the record plays. */
public interface ReplayLoadStrategy {
    void load(String path, ReplayLoadCallback callback);

    void release();

    void updatePlayTime(long time, DataEngine.DataCallBack dataCallBack);
}
