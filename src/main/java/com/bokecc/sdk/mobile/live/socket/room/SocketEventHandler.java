/*
 * Subscribes a DWLiveListener to room interaction events on a SocketEmitter (lotteries, votes,
 * rollcalls, prizes) and sends the viewer's rollcall and vote replies over a socket. Each listener
 * call is posted to one main-looper Handler. start_vote and start_rollcall store ids in fields
 * that replyVote, replyVoteOptions and answerRollcall later echo back, so a reply needs its start
 * event first. Lottery create and cancel share a repeat filter with LotteryWinCallback through the
 * action stored in DWLive. lottery_complete is delegated to LotteryCompleteListener, which reaches
 * the Handler via getMainHandler.
 */
package com.bokecc.sdk.mobile.live.socket.room;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.bokecc.sdk.mobile.live.DWLive;
import com.bokecc.sdk.mobile.live.DWLiveListener;
import com.bokecc.sdk.mobile.live.logging.ELog;
import com.bokecc.sdk.mobile.live.pojo.LotteryAction;
import com.bokecc.sdk.mobile.live.pojo.Viewer;
import com.bokecc.sdk.mobile.live.socket.SocketEmitter;
import com.bokecc.sdk.mobile.live.socket.connection.SocketCallback;
import com.bokecc.socket.emitter.Emitter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Event handlers for socket events
 */
public final class SocketEventHandler {

    private static final String TAG = "SocketEventHandler";

    /**
     * Created on the main looper in the constructor and never replaced. Posting through one
     * Handler keeps listener calls in the order they were posted.
     */
    private Handler mainHandler;

    // Unique Rollcall ID
    private String rollcallId;
    // Publisher ID
    private String rollcallPublisherId;
    // Unique Voting ID
    private String voteId;
    // Publisher ID
    private String votePublisherId;

    public SocketEventHandler() {
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Package-private so that LotteryWinCallback, in the same package, can post its result to this
     * same main-thread Handler.
     */
    Handler getMainHandler() {
        return mainHandler;
    }

    /**
     * Registers a start lottery event handler
     *
     * @param dwLiveListener {@link DWLiveListener}
     * @param socket         {@link SocketEmitter}
     */
    public void registerStartLotteryListener(final DWLiveListener dwLiveListener, SocketEmitter socket) {

        // A null listener or socket leaves the event unsubscribed. Every register method in this
        // class starts with these same two checks.
        if (dwLiveListener == null) {
            return;
        }

        if (socket == null) {
            return;
        }

        socket.on("start_lottery", new SocketCallback() {
            @Override
            public void call(Object... args) {
                try {
                    // Only lotteryId is read from start_lottery. A payload without it is logged
                    // and produces no onStartLottery call.
                    final String lotteryId = new JSONObject(args[0].toString()).getString("lotteryId");
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            dwLiveListener.onStartLottery(lotteryId);
                        }
                    });
                } catch (JSONException e) {
                    Log.e(TAG, "registStartLotteryListener:" + e.toString());
                }
            }
        });

    }

    /**
     * Registers a lottery created handler
     *
     * @param dwLiveListener {@link DWLiveListener}
     * @param socket         {@link SocketEmitter}
     */
    public void registerLotteryCreateListener(final DWLiveListener dwLiveListener, SocketEmitter socket) {

        if (dwLiveListener == null) {
            return;
        }

        if (socket == null) {
            return;
        }

        socket.on("lottery_create", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                // Assigned only inside the try, and the catch returns, so past the try block
                // lotteryAction always holds a parsed action.
                final LotteryAction lotteryAction;
                try {
                    JSONObject jsonObject = new JSONObject(args[0].toString());
                    lotteryAction = new LotteryAction(jsonObject);
                    // Create sets status 0, cancel sets 1 and complete sets 2, so the statuses
                    // differ by event even though all three are delivered through onLottery.
                    lotteryAction.setLotteryStatus(0);
                    lotteryAction.setHaveLottery(true);
                } catch (JSONException e) {
                    ELog.e(TAG, "registStartNewLotteryListener:" + e.getLocalizedMessage());
                    return;
                }

                if (lotteryAction != null) {

                    // When getLotteryRepetition is true, an action equal to DWLive's stored one is
                    // skipped; otherwise it replaces the stored one. For example, if the same
                    // payload arrives twice and LotteryAction.equals treats the results as equal,
                    // onLottery fires once. When it is false, every event is posted and nothing is
                    // stored.
                    if (DWLive.getInstance().getLotteryRepetition()) {
                        LotteryAction lotteryActionTem = DWLive.getInstance().getLotteryAction();

                        if (lotteryActionTem != null && lotteryActionTem.equals(lotteryAction)) {
                            ELog.e(TAG, "registStartNewLotteryListener:LotteryAction repeats");
                            return;
                        }
                        DWLive.getInstance().setLotteryAction(lotteryAction);
                    }

                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            dwLiveListener.onLottery(lotteryAction);
                        }
                    });
                }
            }
        });

    }

    /**
     * Registers a start vote handler
     *
     * @param dwLiveListener {@link DWLiveListener}
     * @param socket         {@link SocketEmitter}
     */
    public void registerStartVoteListener(final DWLiveListener dwLiveListener, SocketEmitter socket) {

        if (dwLiveListener == null) {
            return;
        }

        if (socket == null) {
            return;
        }

        socket.on("start_vote", new SocketCallback() {
            @Override
            public void call(Object... args) {
                try {
                    JSONObject jsonObject = new JSONObject(args[0].toString());
                    // All four keys are required. A missing key throws before the post, but any
                    // ids read before it have already been stored.
                    final int voteCount = jsonObject.getInt("voteCount");
                    final int voteType = jsonObject.getInt("voteType");
                    // Kept for replyVote and replyVoteOptions, which send voteId and publisherId
                    // back in reply_vote; the next start_vote overwrites them.
                    voteId = jsonObject.getString("voteId");
                    votePublisherId = jsonObject.getString("publisherId");
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            dwLiveListener.onVoteStart(voteCount, voteType);
                        }
                    });
                } catch (JSONException e) {
                    Log.e(TAG, e.getLocalizedMessage());
                }
            }
        });
    }

    /**
     * Registers a stop lottery event handler
     *
     * @param dwLiveListener {@link DWLiveListener}
     * @param socket         {@link SocketEmitter}
     */
    public void registerStopLotteryListener(final DWLiveListener dwLiveListener, SocketEmitter socket) {

        if (dwLiveListener == null) {
            return;
        }

        if (socket == null) {
            return;
        }

        socket.on("stop_lottery", new SocketCallback() {
            @Override
            public void call(Object... args) {
                try {
                    // This mirrors start_lottery: a payload without lotteryId is logged and
                    // onStopLottery is not called.
                    final String lotteryId = new JSONObject(args[0].toString()).getString("lotteryId");
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            dwLiveListener.onStopLottery(lotteryId);
                        }
                    });
                } catch (JSONException e) {
                    Log.e(TAG, e.getLocalizedMessage());
                }
            }
        });
    }

    /**
     * Registers a stop vote handler
     *
     * @param dwLiveListener {@link DWLiveListener}
     * @param socket         {@link SocketEmitter}
     */
    public void registerStopVoteListener(final DWLiveListener dwLiveListener, SocketEmitter socket) {

        if (dwLiveListener == null) {
            return;
        }

        if (socket == null) {
            return;
        }

        socket.on("stop_vote", new SocketCallback() {
            @Override
            public void call(Object... args) {
                // Nothing is read from the stop_vote payload. voteId and votePublisherId are left
                // unchanged, so a reply sent after stop still carries them.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        dwLiveListener.onVoteStop();
                    }
                });
            }
        });
    }

    /**
     * Registers a publish vote result handler
     *
     * @param dwLiveListener {@link DWLiveListener}
     * @param socket         {@link SocketEmitter}
     */
    public void registerVoteResultListener(final DWLiveListener dwLiveListener, SocketEmitter socket) {

        if (dwLiveListener == null) {
            return;
        }

        if (socket == null) {
            return;
        }

        socket.on("vote_result", new SocketCallback() {
            @Override
            public void call(Object... args) {
                try {
                    // The whole parsed object is handed to onVoteResult unchanged; no fields are
                    // checked here.
                    final JSONObject jsonObject = new JSONObject(args[0].toString());
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            dwLiveListener.onVoteResult(jsonObject);
                        }
                    });
                } catch (JSONException e) {
                    Log.e(TAG, e.getLocalizedMessage());
                }
            }
        });
    }

    /**
     * Registers a start rollcall event handler
     *
     * @param dwLiveListener {@link DWLiveListener}
     * @param socket         {@link SocketEmitter}
     */
    public void registerStartRollcallListener(final DWLiveListener dwLiveListener, SocketEmitter socket) {

        if (dwLiveListener == null) {
            return;
        }

        if (socket == null) {
            return;
        }

        socket.on("start_rollcall", new SocketCallback() {
            @Override
            public void call(Object... args) {
                try {
                    JSONObject jsonObject = new JSONObject(args[0].toString());
                    // duration goes to onRollCall. rollcallId and publisherId are only stored, for
                    // answerRollcall to send back; the next start_rollcall overwrites them.
                    final int duration = jsonObject.getInt("duration");
                    rollcallId = jsonObject.getString("rollcallId");
                    rollcallPublisherId = jsonObject.getString("publisherId");
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            dwLiveListener.onRollCall(duration);
                        }
                    });
                } catch (JSONException e) {
                    Log.e(TAG, e.getLocalizedMessage());
                }
            }
        });
    }

    /**
     * Registers a lottery win handler
     *
     * @param dwLiveListener {@link DWLiveListener}
     * @param socket         {@link SocketEmitter}
     * @param viewer         {@link Viewer}
     */
    public void registerWinLotteryListener(final DWLiveListener dwLiveListener, SocketEmitter socket, final Viewer viewer) {

        if (dwLiveListener == null) {
            return;
        }

        if (socket == null) {
            return;
        }

        socket.on("win_lottery", new SocketCallback() {
            @Override
            public void call(Object... args) {
                try {
                    JSONObject jsonObject = new JSONObject(args[0].toString());
                    // All five keys are read before anything is posted, so a single missing key
                    // suppresses both the start notice and the result.
                    final int remainNum = jsonObject.getInt("remainNum");
                    final String lotteryCode = jsonObject.getString("lotteryCode");
                    final String winnerId = jsonObject.getString("viewerId");
                    final String winnerName = jsonObject.getString("viewerName");
                    final String lotteryId = jsonObject.getString("lotteryId");

                    // More draws remain: notify lottery start
                    if (remainNum > 0) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                dwLiveListener.onStartLottery(lotteryId);
                            }
                        });
                    }

                    // A win needs both the viewer's id and name to match. Only the winner receives
                    // lotteryCode; others get null with the same lotteryId and winner name. Posted
                    // after the start notice on the same Handler, the result arrives second:
                    // remainNum 2 yields onStartLottery then onLotteryResult, while remainNum 0
                    // yields only the result.
                    if (viewer.getId().equals(winnerId) && viewer.getName().equals(winnerName)) {

                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                dwLiveListener.onLotteryResult(true, lotteryCode, lotteryId, winnerName);
                            }
                        });

                    } else {

                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                dwLiveListener.onLotteryResult(false, null, lotteryId, winnerName);
                            }
                        });
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "registWinLotteryListener:" + e.toString());
                }
            }
        });
    }

    /**
     * Registers a lottery complete handler
     *
     * @param dwLiveListener {@link DWLiveListener}
     * @param socket         {@link SocketEmitter}
     */
    public void registerLotteryCompleteListener(final DWLiveListener dwLiveListener, SocketEmitter socket) {

        if (dwLiveListener == null) {
            return;
        }

        if (socket == null) {
            return;
        }

        // The listener gets this handler so its win-info callback can post through getMainHandler.
        // Unlike the other lottery events, a parse failure here still leads to the getLotteryOwn
        // request.
        socket.on("lottery_complete", new LotteryCompleteListener(this, dwLiveListener));

    }

    /**
     * Registers a send prize handler
     *
     * @param dwLiveListener {@link DWLiveListener}
     * @param socket         {@link SocketEmitter}
     */
    public void registerPrizeSendListener(final DWLiveListener dwLiveListener, SocketEmitter socket) {

        if (dwLiveListener == null) {
            return;
        }

        if (socket == null) {
            return;
        }

        socket.on("prize_send", new SocketCallback() {
            @Override
            public void call(Object... args) {
                try {
                    JSONObject jsonObject = new JSONObject(args[0].toString());
                    // viewerId, viewerName and type are all required; a payload missing any of
                    // them is logged and onPrizeSend is not called.
                    final String viewerId = jsonObject.getString("viewerId");
                    final String viewerName = jsonObject.getString("viewerName");
                    final int type = jsonObject.getInt("type");
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            dwLiveListener.onPrizeSend(type, viewerId, viewerName);
                        }
                    });
                } catch (JSONException e) {
                    Log.e(TAG, e.getLocalizedMessage());
                }
            }
        });
    }

    /**
     * Registers a lottery cancel handler
     *
     * @param dwLiveListener {@link DWLiveListener}
     * @param socket         {@link SocketEmitter}
     */
    public void registerLotteryCancelListener(final DWLiveListener dwLiveListener, SocketEmitter socket) {

        if (dwLiveListener == null) {
            return;
        }

        if (socket == null) {
            return;
        }

        socket.on("lottery_cancel", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                final LotteryAction lotteryAction;
                try {
                    JSONObject jsonObject = new JSONObject(args[0].toString());
                    lotteryAction = new LotteryAction(jsonObject);
                    // Same flow as lottery_create but with status 1. The repeat check compares
                    // against the same action stored in DWLive, so a cancel equal to the stored
                    // action is not delivered.
                    lotteryAction.setLotteryStatus(1);
                    lotteryAction.setHaveLottery(true);
                } catch (JSONException e) {
                    ELog.e(TAG, "registLotteryCancelListener:" + e.getLocalizedMessage());
                    return;
                }

                if (lotteryAction != null) {

                    if (DWLive.getInstance().getLotteryRepetition()) {
                        LotteryAction lotteryActionTem = DWLive.getInstance().getLotteryAction();
                        if (lotteryActionTem != null && lotteryActionTem.equals(lotteryAction)) {
                            ELog.e(TAG, "registLotteryCancelListener:LotteryAction repeats");
                            return;
                        }
                        DWLive.getInstance().setLotteryAction(lotteryAction);
                    }
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            dwLiveListener.onLottery(lotteryAction);
                        }
                    });
                }
            }
        });

    }


    /**
     * Answer the Rollcall
     *
     * @param socket Socket.io
     * @param userId   User ID
     * @param userName User Name
     */
    public void answerRollcall(SocketEmitter socket, String userId, String userName) {


        // Sends the rollcallId and publisherId saved by the last start_rollcall. Before any
        // start_rollcall they are null, and org.json's put removes a key whose value is null, so
        // the message then carries only userId and userName.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("userId", userId);
            jsonObject.put("userName", userName);
            jsonObject.put("rollcallId", rollcallId);
            jsonObject.put("publisherId", rollcallPublisherId);
            socket.emit("answer_rollcall", jsonObject.toString());
        } catch (JSONException e) {
            Log.e(TAG, e.getLocalizedMessage());
        }
    }

    /**
     * Replies a vote with the given option.
     *
     * @param socket    Socket.io
     * @param option Voting option
     */
    public void replyVote(SocketEmitter socket, int option) {
        // voteOption is a single int here, while replyVoteOptions sends the same event with an
        // array. Both use the ids from the last start_vote; before one arrives, those null values
        // leave voteId and publisherId out of the message.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("voteId", voteId);
            jsonObject.put("voteOption", option);
            jsonObject.put("publisherId", votePublisherId);
            socket.emit("reply_vote", jsonObject.toString());
        } catch (JSONException e) {
            Log.e(TAG, e.getLocalizedMessage());
        }
    }

    /**
     * Replies a vote with the given options.
     *
     * @param socket     Socket.io
     * @param options Voting options
     */
    public void replyVoteOptions(SocketEmitter socket, ArrayList<Integer> options) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("voteId", voteId);
            // The list becomes a JSON array under the same voteOption key that replyVote fills
            // with one int; for example, options [0, 2] produce "voteOption":[0,2].
            jsonObject.put("voteOption", new JSONArray(options));
            jsonObject.put("publisherId", votePublisherId);
            socket.emit("reply_vote", jsonObject.toString());
        } catch (JSONException e) {
            Log.e(TAG, e.getLocalizedMessage());
        }
    }
}
