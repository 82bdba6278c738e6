/*
 * Relays questionnaire events from the live-room socket to a DWLiveListener. Each register method
 * subscribes one callback to a named event on the SocketEmitter. That callback parses the JSON
 * payload and then does one of two things: it builds an HTTP request keyed by the viewer's key and
 * forwards the success result, or it passes the parsed fields straight on. Listener calls from
 * socket events and from fetchQuestionnaire are posted through one shared main-looper Handler,
 * while submitAnswer reports its outcome directly from the request callback. Parse failures and
 * request failures are only logged.
 */
package com.bokecc.sdk.mobile.live.socket.room;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.bokecc.sdk.mobile.live.DWLiveListener;
import com.bokecc.sdk.mobile.live.http.request.QuestionnaireInfoRequest;
import com.bokecc.sdk.mobile.live.http.request.QuestionnaireStatisRequest;
import com.bokecc.sdk.mobile.live.http.request.QuestionnaireSubmitRequest;
import com.bokecc.sdk.mobile.live.api.request.RequestCallback;
import com.bokecc.sdk.mobile.live.socket.SocketEmitter;
import com.bokecc.sdk.mobile.live.socket.connection.SocketCallback;
import com.bokecc.sdk.mobile.live.logging.ELog;
import com.bokecc.sdk.mobile.live.pojo.QuestionnaireInfo;
import com.bokecc.sdk.mobile.live.pojo.QuestionnaireStatisInfo;
import com.bokecc.sdk.mobile.live.pojo.RoomInfo;
import com.bokecc.sdk.mobile.live.pojo.Viewer;
import com.bokecc.sdk.mobile.live.socket.SocketQuestionnaireHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 问卷
 */

public class QuestionnaireSocketHandler {

    private static final String             TAG             = "SocketQuestionnaire";

    private static final int                DEFAULT_TIMEOUT = 10000;

    /**
     * Bound to the main looper, so every Runnable posted here runs on the UI thread no matter
     * which thread delivered the socket event or the HTTP result; all register and fetch methods
     * of this instance share it.
     */
    private Handler                         mainHandler;

    public QuestionnaireSocketHandler() {
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Subscribes to "questionnaire_publish". A null listener or emitter makes registration a
     * silent no-op. The pushed event supplies only an id, and the full questionnaire comes from a
     * QuestionnaireInfoRequest whose success alone reaches onQuestionnairePublish.
     */
    public void registerPublishListener(final DWLiveListener listener, final SocketEmitter emitter, final boolean secret, final Viewer viewer) {
        if (null == listener || null == emitter) {
            return;
        }
        emitter.on("questionnaire_publish", new SocketCallback() {
            @Override
            public void call(Object... args) {

                try {
                    JSONObject json = new JSONObject(args[0].toString());
                    // A payload without questionnaireId yields a null id instead of a
                    // JSONException, which is the same null id that fetchQuestionnaire passes.
                    String questionnaireId = json.has("questionnaireId") ? json.getString("questionnaireId") : null;

                    /* 请求问卷信息 */
                    QuestionnaireInfoRequest request = new QuestionnaireInfoRequest(questionnaireId, viewer.getKey(), new RequestCallback<QuestionnaireInfo>() {
                        @Override
                        public void onSuccess(final QuestionnaireInfo questionnaireInfo) {
                            // Hops to the main thread through the shared handler before the
                            // listener is touched.
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onQuestionnairePublish(questionnaireInfo);
                                }
                            });
                        }

                        @Override
                        public void onFailure(int code, String msg) {
                            // Failures are only logged and the listener is never told, so this
                            // questionnaire simply never appears.
                            Log.e(TAG, "get questionnaireInfo fail,code =  " + code);
                        }
                    });
                } catch (JSONException e) {
                    ELog.e(TAG,  "registQuestionnaireListener:" + e.toString());
                }
            }
        });
    }

    /**
     * Follows the same flow as the publish listener, but for "questionnaire_publish_statis". Here
     * a missing questionnaireId makes getString throw, so the event is dropped. Fetched statistics
     * go to onQuestionnaireStatis.
     */
    public void registerStatisListener(final DWLiveListener listener, final SocketEmitter emitter, final boolean secret, final Viewer viewer) {
        if (null == listener || null == emitter) {
            return;
        }
        emitter.on("questionnaire_publish_statis", new SocketCallback() {
            @Override
            public void call(Object... args) {

                try {
                    JSONObject json = new JSONObject(args[0].toString());
                    String questionnaireId = json.getString("questionnaireId");

                    QuestionnaireStatisRequest request = new QuestionnaireStatisRequest(
                            questionnaireId, viewer.getKey(), new RequestCallback<QuestionnaireStatisInfo>() {
                        @Override
                        public void onSuccess(final QuestionnaireStatisInfo statisInfo) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onQuestionnaireStatis(statisInfo);
                                }
                            });
                        }

                        @Override
                        public void onFailure(int i, String s) {
                            Log.e(TAG, "get questionnaire statis fail,code = " + i);
                        }
                    });
                } catch (JSONException exception) {
                    exception.printStackTrace();
                }
            }
        });
    }

    /**
     * Handles "questionnaire_publish_stop" with no HTTP round trip: the id from the payload goes
     * straight to onQuestionnaireStop. The id is declared final so the posted Runnable can capture
     * it.
     */
    public void registerStopListener(final DWLiveListener listener, SocketEmitter emitter) {
        if (null == listener || null == emitter) {
            return;
        }
        emitter.on("questionnaire_publish_stop", new SocketCallback() {
            @Override
            public void call(Object... args) {

                try {
                    JSONObject json = new JSONObject(args[0].toString());
                    final String questionnaireId = json.getString("questionnaireId");
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onQuestionnaireStop(questionnaireId);
                        }
                    });
                } catch (JSONException exception) {
                    exception.printStackTrace();
                }
            }
        });
    }

    /**
     * For "external_questionnaire_publish", the payload needs both title and externalUrl. If
     * either is missing, getString throws and nothing is delivered.
     */
    public void registerExternalListener(final DWLiveListener listener, SocketEmitter emitter, final boolean secret, final Viewer viewer) {
        if (null == listener || null == emitter) {
            return;
        }
        emitter.on("external_questionnaire_publish", new SocketCallback() {
            @Override
            public void call(Object... args) {

                try {
                    JSONObject json = new JSONObject(args[0].toString());
                    final String title = json.getString("title");
                    final String url = json.getString("externalUrl");
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onExeternalQuestionnairePublish(title, url);
                        }
                    });
                } catch (JSONException exception) {
                    exception.printStackTrace();
                }
            }
        });
    }

    /**
     * Builds a submit request from the room id, the viewer's id, name and key, and the question id
     * and answer. Unlike the socket paths, the result is not posted to the main handler, so
     * onSubmitResult runs on whatever thread invokes the request callback. On failure, the
     * server's code and message are discarded, and the listener gets false with a fixed message.
     */
    public void submitAnswer(final SocketQuestionnaireHandler.QuestionnaireListener listener, Viewer viewer, RoomInfo roomInfo, boolean secret, String questionnaireId, String questionId, String answer) {
        QuestionnaireSubmitRequest request = new QuestionnaireSubmitRequest(questionnaireId, roomInfo.getId(), questionId,
                viewer.getId(), viewer.getName(), answer, viewer.getKey(), new RequestCallback<String>() {

            @Override
            public void onSuccess(final String v) {
                listener.onSubmitResult(true, v);
            }

            @Override
            public void onFailure(int code, String msg) {
                listener.onSubmitResult(false, "提交问卷失败！");
            }
        });
    }

    /**
     * Pulls the questionnaire on demand with a null questionnaire id and delivers a success
     * through the same onQuestionnairePublish callback as a pushed publish. When the listener is
     * null, the method logs an error and builds no request.
     */
    public void fetchQuestionnaire(final DWLiveListener listener, boolean secret, Viewer viewer) {
        if (listener == null) {
            Log.e(TAG, "dwLiveListener is null, can't fetch questionnaire");
            return;
        }

        QuestionnaireInfoRequest request = new QuestionnaireInfoRequest(null, viewer.getKey(), new RequestCallback<QuestionnaireInfo>() {
            @Override
            public void onSuccess(final QuestionnaireInfo questionnaireInfo) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onQuestionnairePublish(questionnaireInfo);
                    }
                });
            }

            @Override
            public void onFailure(int code, String msg) {
                Log.i(TAG, "get questionnaire info fail,code = " + code);
            }
        });
    }
}
