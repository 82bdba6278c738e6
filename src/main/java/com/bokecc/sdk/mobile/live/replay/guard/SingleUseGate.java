package com.bokecc.sdk.mobile.live.replay.guard;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 一次性门闩。
 * <p>
 * 用 {@link AtomicBoolean#compareAndSet} 保证只有第一个调用方能拿到门闩。
 * </p>
 */
public class SingleUseGate {

    private AtomicBoolean claimed = new AtomicBoolean(false);

    /**
     * 尝试获取门闩。
     *
     * @return true 表示本次调用拿到门闩；
     *         false 表示门闩已被先前调用拿走。
     */
    public boolean tryClaim() {
        // Only the first call flips false to true and gets true; every later call from any thread
        // gets false, and nothing resets the gate.
        return claimed.compareAndSet(false, true);
    }
}
