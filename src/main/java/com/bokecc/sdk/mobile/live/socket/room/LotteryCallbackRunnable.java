/*
 * Runnable posted to the main thread that passes a LotteryWinCallback's action to the
 * DWLiveListener held by its LotteryCompleteListener, through onLottery.
 */
package com.bokecc.sdk.mobile.live.socket.room;

public class LotteryCallbackRunnable implements Runnable {
    public final LotteryWinCallback winCallback;

    public LotteryCallbackRunnable(LotteryWinCallback callback) {
        winCallback = callback;
    }

    @Override
    public void run() {
        winCallback.completeListener.listener.onLottery(winCallback.action);
    }
}
