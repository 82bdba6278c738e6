/*
 * Receives this viewer's lottery-win info for a completed lottery and attaches it to the
 * LotteryAction built from the lottery_complete payload. It filters repeats through the action
 * stored in DWLive, then posts a LotteryCallbackRunnable to the main-thread Handler of the owning
 * SocketEventHandler. On error the message is only logged, so the listener hears nothing.
 */
package com.bokecc.sdk.mobile.live.socket.room;

import com.bokecc.sdk.mobile.live.BaseCallback;
import com.bokecc.sdk.mobile.live.DWLive;
import com.bokecc.sdk.mobile.live.logging.ELog;
import com.bokecc.sdk.mobile.live.pojo.LotteryAction;
import com.bokecc.sdk.mobile.live.pojo.LotteryWinInfo;

public class LotteryWinCallback implements BaseCallback<LotteryWinInfo> {

    private static final String TAG = "SocketEventHandler";

    public final LotteryCompleteListener completeListener;
    public final LotteryAction action;

    @Override
    public void onSuccess(LotteryWinInfo data) {
            if (action != null) {
                action.setLotteryWinInfo(data);
                action.setHaveLottery(true);

                // When getLotteryRepetition is true, an action equal to the one DWLive last stored
                // is not delivered. Any other action becomes the stored one, so a later equal
                // action is skipped. When it is false, nothing is stored and every action is
                // posted.
                if (DWLive.getInstance().getLotteryRepetition()) {
                    LotteryAction lotteryActionTem = DWLive.getInstance().getLotteryAction();

                    if (lotteryActionTem != null && lotteryActionTem.equals(action)) {
                        ELog.e(TAG, "registLotteryCancelListener:LotteryAction repeats");
                        return;
                    }
                    DWLive.getInstance().setLotteryAction(action);
                }
                completeListener.eventHandler.getMainHandler().post(new LotteryCallbackRunnable(this));
            }
    }

    public LotteryWinCallback(LotteryCompleteListener completeListener, LotteryAction lotteryAction) {
        this.completeListener = completeListener;
        this.action = lotteryAction;
    }

    @Override
    public void onError(String error) {
        ELog.e(TAG, "registLotteryCompleteListener:" + error);
    }
}
