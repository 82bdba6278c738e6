/*
 * Connects the practice flow between the socket, the HTTP request classes and a DWLiveListener.
 * The practice_publish, practice_close and practice_stop events are subscribed through
 * SocketEmitter.on. Publish only carries an id, so its handler fetches the full PracticeInfo with
 * PracticeInfoRequest before notifying. The direct methods for info, submit, rank and statistics
 * each build a request with the viewer's key and a RequestCallback. Every listener call is posted
 * to one main-looper Handler; request failures are only logged, and so are parse failures in two
 * of the three socket handlers.
 */
package com.bokecc.sdk.mobile.live.socket.room;

import android.os.Handler;
import android.os.Looper;

import com.bokecc.sdk.mobile.live.DWLiveListener;
import com.bokecc.sdk.mobile.live.api.request.RequestCallback;
import com.bokecc.sdk.mobile.live.http.request.PracticeInfoRequest;
import com.bokecc.sdk.mobile.live.http.request.PracticeRankRequest;
import com.bokecc.sdk.mobile.live.http.request.PracticeStatisRequest;
import com.bokecc.sdk.mobile.live.http.request.PracticeSubmitRequest;
import com.bokecc.sdk.mobile.live.logging.ELog;
import com.bokecc.sdk.mobile.live.pojo.PracticeInfo;
import com.bokecc.sdk.mobile.live.pojo.PracticeRankInfo;
import com.bokecc.sdk.mobile.live.pojo.PracticeStatisInfo;
import com.bokecc.sdk.mobile.live.pojo.PracticeSubmitResultInfo;
import com.bokecc.sdk.mobile.live.pojo.Viewer;
import com.bokecc.sdk.mobile.live.socket.SocketEmitter;
import com.bokecc.sdk.mobile.live.socket.connection.SocketCallback;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PracticeEventHandler {
    private final static String TAG = "c";

    /**
     * Bound to the main looper in the constructor. Every DWLiveListener call in this class is
     * posted through it, so the app's listener runs on the Android main thread whichever thread
     * the socket or HTTP callback arrives on.
     */
    private final Handler mainHandler;

    public PracticeEventHandler() {
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * 注册习题发布事件监听
     * @param dwLiveListener
     * @param socket
     * @param viewer
     */
    public void registerPracticePublishListener(final DWLiveListener dwLiveListener, SocketEmitter socket,
                                                final Viewer viewer) {
        // With a null listener or socket nothing is subscribed, so later practice_publish events
        // are not handled at all.
        if (dwLiveListener == null || socket == null) {
            return;
        }

        socket.on("practice_publish", new SocketCallback() {
            @Override
            public void call(Object... args) {
                // Stays null if the payload can't be parsed or has no practiceId; the check below
                // then returns before any request is built.
                String practiceId = null;
                try {
                    JSONObject jsonObject = new JSONObject(args[0].toString());
                    practiceId = jsonObject.getString("practiceId");
                } catch (JSONException e) {
                    ELog.e(TAG, "onPracticePublishListener" + e.toString());
                }
                if (practiceId == null) {
                    ELog.e(TAG, "onPracticePublishListener practiceId is null");
                    return;
                }
                // The event only names the practice, so the full PracticeInfo is requested with
                // the viewer's key and that id, and only a non-null result reaches
                // onPracticePublish. viewer is read here on each event, not at registration.
                new PracticeInfoRequest(viewer.getKey(), practiceId, new RequestCallback<PracticeInfo>() {
                    @Override
                    public void onSuccess(final PracticeInfo data) {
                        if (data != null) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    dwLiveListener.onPracticePublish(data);
                                }
                            });
                        }
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        ELog.i(TAG, "get real practice fail, code = " + code);
                    }
                });
            }
        });
    }

    /**
     * 注册习题关闭事件监听
     * @param dwLiveListener
     * @param socket
     */
    public void registerPracticeCloseListener(final DWLiveListener dwLiveListener, SocketEmitter socket) {
        if (dwLiveListener == null || socket == null) {
            return;
        }

        socket.on("practice_close", new SocketCallback() {
            @Override
            public void call(Object... args) {
                try {
                    // practiceId is read before anything is posted, so a payload without it is
                    // logged and onPracticeClose is not called.
                    JSONObject jsonObject = new JSONObject(args[0].toString());
                    final String practiceId = jsonObject.getString("practiceId");
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            dwLiveListener.onPracticeClose(practiceId);
                        }
                    });
                } catch (JSONException e) {
                    ELog.e(TAG, e.toString());
                }
            }
        });
    }

    /**
     * 请求习题
     * @param dwLiveListener
     * @param viewer
     */
    public void requestPracticeInfo(final DWLiveListener dwLiveListener, Viewer viewer) {
        if (dwLiveListener == null) {
            return;
        }

        // This uses the same request class as the publish path but passes a null practiceId. The
        // result is delivered through the same onPracticePublish callback that a practice_publish
        // event triggers.
        new PracticeInfoRequest(viewer.getKey(), null, new RequestCallback<PracticeInfo>() {
            @Override
            public void onSuccess(final PracticeInfo data) {
                if (data != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            dwLiveListener.onPracticePublish(data);
                        }
                    });
                }
            }

            @Override
            public void onFailure(int code, String message) {
                ELog.i(TAG, "get real practice fail, code = " + code);
            }
        });
    }

    /**
     * 注册习题停止事件监听
     * @param dwLiveListener
     * @param socket
     */
    public void registerPracticeStopListener(final DWLiveListener dwLiveListener, SocketEmitter socket) {
        if (dwLiveListener == null || socket == null) {
            return;
        }

        socket.on("practice_stop", new SocketCallback() {
            @Override
            public void call(Object... args) {
                try {
                    // A parse failure here only prints the stack trace rather than logging through
                    // ELog, and onPracticeStop is not called.
                    JSONObject jsonObject = new JSONObject(args[0].toString());
                    final String practiceId = jsonObject.getString("practiceId");
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            dwLiveListener.onPracticeStop(practiceId);
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 习题提交
     * @param viewer
     * @param dwLiveListener
     * @param practiceId
     * @param answer
     */
    public void submitPractice(Viewer viewer, final DWLiveListener dwLiveListener,
                               String practiceId, ArrayList<String> answer) {
        // viewer supplies the request key, so a null viewer or listener skips the submission
        // entirely with no callback.
        if (dwLiveListener == null || viewer == null) {
            return;
        }
        // The answer list is flattened into a comma list with no spaces. For example, ["A", "C"]
        // prints as "[A, C]", dropping the brackets gives "A, C", and removing spaces gives "A,C".
        // An empty list prints "[]" (length 2), giving "". Spaces inside an answer are removed
        // too.
        String listStr = answer.toString();
        String choiceUrl = listStr.length() > 2 ? listStr.substring(1, listStr.length() - 1) : "";
        choiceUrl = choiceUrl.replaceAll(" ", "");
        new PracticeSubmitRequest(viewer.getKey(), practiceId, choiceUrl,
                new RequestCallback<PracticeSubmitResultInfo>() {
            @Override
            public void onSuccess(final PracticeSubmitResultInfo data) {
                if (data != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            dwLiveListener.onPracticeSubmitResult(data);
                        }
                    });
                }
            }

            @Override
            public void onFailure(int code, String message) {
                ELog.e(TAG, "practice submit fail,code = " + code);
            }
        });
    }

    /**
     * 请求习题排行信息
     * @param viewer
     * @param dwLiveListener
     * @param practiceId
     */
    public void requestPracticeRank(Viewer viewer, final DWLiveListener dwLiveListener, String practiceId) {
        if (dwLiveListener == null || viewer == null) {
            return;
        }

        // Ranking for practiceId is requested with the viewer's key. The early return means
        // onPracticRanking is only ever called with non-null data.
        new PracticeRankRequest(viewer.getKey(), practiceId, new RequestCallback<PracticeRankInfo>() {
            @Override
            public void onSuccess(final PracticeRankInfo data) {
                if (data == null) {
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        dwLiveListener.onPracticRanking(data);
                    }
                });
            }

            @Override
            public void onFailure(int code, String message) {
                ELog.i(TAG, "get practice rank fail, code = " + code);
            }
        });
    }

    /**
     * 请求练习统计
     * @param viewer
     * @param dwLiveListener
     * @param practiceId
     */
    public void requestPracticeStatis(Viewer viewer, final DWLiveListener dwLiveListener, String practiceId) {
        if (dwLiveListener == null || viewer == null) {
            return;
        }

        // Statistics for practiceId are requested with the viewer's key. A null result produces no
        // callback, and a failure is only logged with its code.
        new PracticeStatisRequest(viewer.getKey(), practiceId, new RequestCallback<PracticeStatisInfo>() {
            @Override
            public void onSuccess(final PracticeStatisInfo data) {
                if (data != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            dwLiveListener.onPracticStatis(data);
                        }
                    });
                }
            }

            @Override
            public void onFailure(int code, String message) {
                ELog.i(TAG, "get practice statis failed, code = " + code);
            }
        });
    }
}
