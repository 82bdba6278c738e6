/*
 * Relays Q&A traffic between the live-room socket and a DWLiveListener. Three register methods
 * subscribe to the "question", "publish_question" and "answer" events, parse their JSON payloads
 * and post the results to the listener on the main thread through a shared Handler. sendQuestion
 * goes the other way and emits a question message built from the viewer and the text. Every path
 * first checks the template's QA view setting. A value of "0" drops incoming events and makes
 * sendQuestion report the no-permission message instead of emitting.
 */
package com.bokecc.sdk.mobile.live.socket.room;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.bokecc.sdk.mobile.live.DWLiveListener;
import com.bokecc.sdk.mobile.live.socket.SocketEmitter;
import com.bokecc.sdk.mobile.live.socket.connection.SocketCallback;
import com.bokecc.sdk.mobile.live.pojo.Answer;
import com.bokecc.sdk.mobile.live.pojo.Question;
import com.bokecc.sdk.mobile.live.pojo.TemplateInfo;
import com.bokecc.sdk.mobile.live.pojo.Viewer;

import org.json.JSONException;
import org.json.JSONObject;

public final class SocketQaHandler {


    private static final String TAG = "SocketQaHandler";

    private static final String NO_PERMISSION_MESSAGE = "您没有提问的权限";

    /**
     * Template QA view value meaning Q&A is off for the room. It is compared with equals on this
     * constant, so a null qaView counts as enabled.
     */
    private static final String DISABLED_QA_VIEW = "0";

    private Handler mainHandler;

    public SocketQaHandler() {
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public void registerQuestionListener(final DWLiveListener listener, SocketEmitter emitter, final TemplateInfo templateInfo) {
        if (null == listener || null == emitter || null == templateInfo) {
            return;
        }
        emitter.on("question", new SocketCallback() {
            @Override
            public void call(Object... args) {
                // Checked on every event rather than once at registration, so it uses the
                // template's value at the moment the event arrives.
                if (DISABLED_QA_VIEW.equals(templateInfo.getQaView())) {
                    return;
                }
                Question question = null;
                try {
                    // Expects the payload itself to be a String. A JSON error leaves question
                    // null, and the event is dropped after logging.
                    question = new Question(new JSONObject((String) args[0]));
                } catch (JSONException e) {
                    Log.e(TAG, e.getMessage());
                }
                if (question == null) {
                    return;
                }

                final Question msg = question;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onQuestion(msg);
                    }
                });
            }
        });
    }


    public void registerPublishQuestionListener(final DWLiveListener listener, SocketEmitter emitter, final TemplateInfo templateInfo) {
        if (null == listener || null == emitter || null == templateInfo) {
            return;
        }
        emitter.on("publish_question", new SocketCallback() {
            @Override
            public void call(Object... args) {

                if (DISABLED_QA_VIEW.equals(templateInfo.getQaView())) {
                    return;
                }

                try {
                    final JSONObject js = new JSONObject(args[0].toString());

                    // The value field holds a JSON document encoded as a string, so it is parsed a
                    // second time. For example, {"value":"{\"questionId\":\"q1\"}"} ends in
                    // onPublishQuestion("q1").
                    JSONObject obj = new JSONObject(js.getString("value"));

                    final String questionId = obj.getString("questionId");

                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onPublishQuestion(questionId);
                        }
                    });
                } catch (JSONException e) {
                    Log.e(TAG, e.getMessage());
                }
            }
        });
    }

    public void registerAnswerListener(final DWLiveListener listener, SocketEmitter emitter, final TemplateInfo templateInfo, final Viewer viewer) {
        if (null == listener || null == emitter || null == templateInfo || null == viewer) {
            return;
        }
        emitter.on("answer", new SocketCallback() {
            @Override
            public void call(Object... args) {
                if (DISABLED_QA_VIEW.equals(templateInfo.getQaView())) {
                    return;
                }

                try {
                    JSONObject json = new JSONObject((String) args[0]);
                    JSONObject value = json.getJSONObject("value");
                    // Private answers reach only the viewer who asked. With isPrivate 1 and
                    // questionUserId "u2", a viewer whose id is "u1" returns here and never sees
                    // the answer. Any other isPrivate value is treated as public, and a missing
                    // isPrivate throws, which drops the answer.
                    if (value.getInt("isPrivate") == 1) {
                        if (!viewer.getId().equals(value.getString("questionUserId"))) {
                            return;
                        }
                    }
                    // Answer is built from the whole payload, not just from the value object
                    // checked above.
                    Answer answer = new Answer(json);
                    final Answer msg = answer;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onAnswer(msg);
                        }
                    });
                } catch (JSONException e) {
                    Log.e(TAG, "" + e);
                }
            }
        });
    }

    /**
     * templateInfo, viewer and emitter are dereferenced without checks, so only listener may be
     * null. A JSONException while building the message propagates to the caller.
     */
    public void sendQuestion(DWLiveListener listener, SocketEmitter emitter, TemplateInfo templateInfo, Viewer viewer, String content) throws JSONException {
        // 判断是否拥有提问的权限
        if (DISABLED_QA_VIEW.equals(templateInfo.getQaView())) {
            if (listener != null) {
                listener.onInformation(NO_PERMISSION_MESSAGE);
            }
            return;
        }
        // Sends {"action":"question","value":{"userId":…,"userName":…,"content":…}}, serialized to
        // a string, on the "question" event.
        JSONObject parent = new JSONObject();
        JSONObject value = new JSONObject();
        value.put("userId", viewer.getId());
        value.put("userName", viewer.getName());
        value.put("content", content);
        parent.put("value", value);
        parent.put("action", "question");
        emitter.emit("question", parent.toString());
    }
}
