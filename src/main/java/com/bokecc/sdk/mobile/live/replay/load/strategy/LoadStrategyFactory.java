/*
 * Abstract factory that returns a replay load strategy chosen for a given path.
 */
package com.bokecc.sdk.mobile.live.replay.load.strategy;

/**
 * 文件描述：加载策略抽象工厂
 */
public abstract class LoadStrategyFactory {

    public abstract ReplayLoadStrategy createStrategy(String url);
}
