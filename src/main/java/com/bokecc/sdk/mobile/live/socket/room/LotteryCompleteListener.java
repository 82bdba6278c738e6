/*
 * Handles the lottery_complete socket event. It parses the payload into a LotteryAction with
 * status 2, then asks DWLive.getLotteryOwn for this viewer's result for that lotteryId. That
 * request gets a LotteryWinCallback carrying this listener and the action. The callback later uses
 * both public fields: listener to deliver the action, and eventHandler for its main-thread
 * Handler.
 */
package com.bokecc.sdk.mobile.live.socket.room;

import com.bokecc.sdk.mobile.live.DWLive;
import com.bokecc.sdk.mobile.live.DWLiveListener;
import com.bokecc.sdk.mobile.live.logging.ELog;
import com.bokecc.sdk.mobile.live.pojo.LotteryAction;
import com.bokecc.socket.emitter.Emitter;

import org.json.JSONException;
import org.json.JSONObject;

public class LotteryCompleteListener implements Emitter.Listener {

    private static final String TAG = "SocketEventHandler";

    public final DWLiveListener listener;
    public final SocketEventHandler eventHandler;

    public LotteryCompleteListener(SocketEventHandler socketEventHandler, DWLiveListener dwLiveListener) {
        this.eventHandler = socketEventHandler;
        this.listener = dwLiveListener;
    }

    @Override
    public void call(Object... args) {
        LotteryAction lotteryAction = null;
        String roomId = null;
        String lotteryId = null;
        try {
            JSONObject jsonObject = new JSONObject(args[0].toString());
            lotteryAction = new LotteryAction(jsonObject);
            lotteryAction.setLotteryStatus(2);

            if (jsonObject.has("roomId")) {
                roomId = jsonObject.getString("roomId");
            }

            if (jsonObject.has("lotteryId")) {
                lotteryId = jsonObject.getString("lotteryId");
            }

        } catch (JSONException e) {
            ELog.e(TAG, "registLotteryCompleteListener:" + e.getLocalizedMessage());
        }
        // This runs even when parsing failed, so lotteryId or the action can be null here. A null
        // action makes LotteryWinCallback.onSuccess do nothing.
        DWLive.getInstance().getLotteryOwn(lotteryId, new LotteryWinCallback(LotteryCompleteListener.this, lotteryAction));
    }
}
