/*
 * Loads the chat log and the question-and-answer log of a replay in one GET request and packs both
 * into a ReplayChatStore. onParserBody reads the "meta" object and passes the "chatLog",
 * "question" and "answer" arrays through SortUtils.jsonArraySort with the key "time". It builds
 * chat messages into a TreeSet and questions into a map keyed by question id. Answers are then
 * attached to the question they name, so the question pass must run before the answer pass. An
 * element that fails to parse aborts the whole result with a DWLiveException.
 */
package com.bokecc.sdk.mobile.live.replay.request;

import android.text.TextUtils;

import com.bokecc.common.http.listener.RequestListener;
import com.bokecc.sdk.mobile.live.Exception.DWLiveException;
import com.bokecc.sdk.mobile.live.Exception.ErrorCode;
import com.bokecc.sdk.mobile.live.api.request.LiveRequest;
import com.bokecc.sdk.mobile.live.api.request.RequestCallback;
import com.bokecc.sdk.mobile.live.parse.info.ReplayChatStore;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayChatMsg;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayQAMsg;
import com.bokecc.sdk.mobile.live.util.SortUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReplayChatQaRequest extends LiveRequest implements RequestListener {

    private final String tag = ReplayChatQaRequest.class.getSimpleName();


    public ReplayChatQaRequest(String userId,
                               String roomId,
                               String liveId,
                               String recordId,
                               RequestCallback<ReplayChatStore> request) {
        super(request);
        Map<String, String> params = new HashMap<String, String>();
        params.put("userid", userId);
        params.put("roomid", roomId);
        params.put("liveid", liveId);
        // recordid is optional and dropped when null or empty; the other three ids are always
        // sent.
        if (!TextUtils.isEmpty(recordId)) {
            params.put("recordid", recordId);
        }
        onGet("https://view.streamhost.example/api/view/replay/v2/chatqa/info", params, this);
    }

    @Override
    public void onRequestSuccess(Object result) {
        callback.onSuccess(result);
    }

    @Override
    public void onRequestCancel() {

    }

    @Override
    public void onRequestFailed(int errorCode, String errorMsg) {
        callback.onFailure(errorCode, errorMsg);
    }

    @Override
    public Object onParserBody(JSONObject object) throws Exception {
        // getJSONObject throws when "meta" is missing, so such a response fails instead of
        // returning an empty store.
        JSONObject json = object.getJSONObject("meta");

        ReplayChatStore replayChatStore = new ReplayChatStore();


        // Without "chatLog", setChatMsgs is never called, and the store keeps whatever chat
        // messages ReplayChatStore starts with.
        if (json.has("chatLog")) {
            JSONArray chatLog = new JSONArray(
                    SortUtils.jsonArraySort(json.optJSONArray("chatLog"),
                            "time", false));


            // ReplayChatMsg serves as its own comparator here. TreeSet keeps the order that
            // comparator gives and drops any message that compares equal to one already added.
            TreeSet<ReplayChatMsg> chatSet = new TreeSet<ReplayChatMsg>(new ReplayChatMsg());

            try {
                for (int i = 0; i < chatLog.length(); i++) {
                    ReplayChatMsg chatMsg = new ReplayChatMsg(chatLog.getJSONObject(i));
                    chatSet.add(chatMsg);
                }
            } catch (Exception e) {
                // Any failure inside the loop, including a malformed element, becomes a
                // DWLiveException with ErrorCode.GET_CHAT_FAILED, and messages already built are
                // discarded.
                throw new DWLiveException(ErrorCode.GET_CHAT_FAILED, "获取聊天数据失败");
            }

            int chatSize = chatSet.size();
            replayChatStore.setChatMsgs(chatSet);
        }

        // Created before the "question" check, so the store always gets a map, empty when no
        // questions are present.
        Map<String, ReplayQAMsg> qaMap = new HashMap<>();
        if (json.has("question")) {
            JSONArray questionLog = new JSONArray(
                    SortUtils.jsonArraySort(json.optJSONArray("question"),
                            "time", false));

            try {
                for (int i = 0, length = questionLog.length(); i < length; i++) {
                    ReplayQAMsg replayQAMsg = new ReplayQAMsg();
                    replayQAMsg.setQuestionMsg(questionLog.getJSONObject(i));
                    // Questions are keyed by their question id; a repeated id keeps the later
                    // entry.
                    qaMap.put(replayQAMsg.getReplayQuestionMsg().getQuestionId(),
                            replayQAMsg);
                }
            } catch (Exception e) {
                throw new DWLiveException(ErrorCode.GET_QUESTIONNAIRE_FAILED, "获取问答数据失败");
            }
        }

        if (json.has("answer")) {
            JSONArray answerLog = new JSONArray(
                    SortUtils.jsonArraySort(json.optJSONArray("answer"),
                            "time", false));

            try {
                for (int i = 0, length = answerLog.length(); i < length; i++) {
                    // Answers whose isPrivate equals 1 are skipped. A missing isPrivate makes
                    // getInt throw, which fails the whole parse.
                    if (answerLog.getJSONObject(i).getInt("isPrivate") != 1) {
                        // An answer's encryptId is looked up as a question id; answers with no
                        // matching question are dropped silently.
                        String questionId = answerLog.getJSONObject(i).getString("encryptId");
                        ReplayQAMsg replayQAMsg = qaMap.get(questionId);

                        if (qaMap.get(questionId) != null && replayQAMsg != null) {
                            replayQAMsg.setAnswerMsg(answerLog.getJSONObject(i));
                        }
                    }
                }
            } catch (Exception e) {
                // Answer failures share GET_QUESTIONNAIRE_FAILED with question failures, so the
                // error code doesn't tell the two passes apart.
                throw new DWLiveException(ErrorCode.GET_QUESTIONNAIRE_FAILED, "获取问答数据失败");
            }
        }
        replayChatStore.setQaMsgs(qaMap);
        return replayChatStore;
    }

    @Override
    public boolean onHandleCode(int code, String msg, Object data) {
        return false;
    }

}
