/*
 * Picks the load strategy from the replay cache's version file.
 */
package com.bokecc.sdk.mobile.live.replay.load.strategy;

import com.bokecc.sdk.mobile.live.replay.load.strategy.impl.ReplayV1LoadStrategy;
import com.bokecc.sdk.mobile.live.replay.load.strategy.impl.ReplayV2LoadStrategy;

/**
 * 文件描述：{@link ReplayLoadStrategy} 工厂实现
 */
public class ReplayLoadStrategyFactory extends LoadStrategyFactory {

    @Override
    public ReplayLoadStrategy createStrategy(String url) {
        // The argument is read as a cache directory, not a remote address. Any result other than
        // V2, including an unreadable file, yields V1.
        int version = ReplayVersionDetector.detectVersion(url);
        if (version == ReplayVersionDetector.VERSION_V2) {
            return new ReplayV2LoadStrategy();
        } else {
            return new ReplayV1LoadStrategy();
        }
    }
}
