/*
 * Fetches a live room's history for one viewer with a GET that carries the user id, room id and
 * the viewer's key, then turns the response's meta object into a MessageBundle. The constructor
 * sends the request at once and registers itself as the listener. The parsed bundle then goes
 * through onParserBody and onRequestSuccess, or an error goes through onRequestFailed, to the
 * callback given at construction. Broadcasts, questions, answers and chat are each sorted by time
 * in ascending order, while page change and animation keep only their last entry. The viewer is
 * kept so that private answers can be limited to the viewer's own questions.
 */
package com.bokecc.sdk.mobile.live.http.request;

import com.bokecc.common.http.listener.RequestListener;
import com.bokecc.sdk.mobile.live.api.request.LiveRequest;
import com.bokecc.sdk.mobile.live.api.request.RequestCallback;
import com.bokecc.sdk.mobile.live.parse.info.MessageBundle;
import com.bokecc.sdk.mobile.live.logging.ELog;
import com.bokecc.sdk.mobile.live.pojo.Answer;
import com.bokecc.sdk.mobile.live.pojo.BroadCastMsg;
import com.bokecc.sdk.mobile.live.pojo.ChatMessage;
import com.bokecc.sdk.mobile.live.pojo.PageInfo;
import com.bokecc.sdk.mobile.live.pojo.Question;
import com.bokecc.sdk.mobile.live.pojo.Viewer;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayStaticPageAnimation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 直播历史消息请求
 */
public class HistoryInfoRequest extends LiveRequest<MessageBundle> implements RequestListener {

    /**
     * Log tag used by every message this parser writes.
     */
    private final String tag = HistoryInfoRequest.class.getSimpleName();
    /**
     * Read during parsing to match question authors against the viewer's id; its key is also sent
     * as a request parameter.
     */
    private final Viewer viewer;

    public HistoryInfoRequest(final String userId,
                              final String roomId,
                              final Viewer viewer,
                              RequestCallback<MessageBundle> callback) {
        super(callback);
        this.viewer = viewer;
        Map<String, String> params = new HashMap<String, String>();
        params.put("userid", userId);
        params.put("roomid", roomId);
        params.put("key", viewer.getKey());
        // Sent from the constructor, so creating the object starts the request, and this object
        // receives the outcome.
        onGet("https://view.live-platform.example/api/view/info", params, this);
    }

    @Override
    public Object onParserBody(JSONObject body) throws Exception {
        MessageBundle messageBundle = new MessageBundle();
        // getJSONObject throws when meta is absent, which fails the parse instead of returning an
        // empty bundle.
        JSONObject jsonObject = body.getJSONObject("meta");
        String isPublishing = jsonObject.getString("isPublishing");
        // Any value other than the string "1", for example "0", ends parsing with null, so no
        // history is delivered for a room that is not publishing.
        if (!"1".equals(isPublishing)) {
            ELog.d(tag, "parseHistoryInfoJsonObject isPublishing:" + isPublishing);
            return null;
        }
        // Stays null, leaving the bundle's broadcast list unset, when the array is absent or
        // empty.
        ArrayList<BroadCastMsg> broadCastMsgList = null;
        JSONArray broadcastArray = jsonObject.optJSONArray("broadcast");
        if (broadcastArray != null && broadcastArray.length() > 0) {
            broadCastMsgList = new ArrayList<>();
            // A JSONException on one element stops the loop but keeps the messages already parsed;
            // those are still sorted and stored.
            try {
                for (int i = 0; i < broadcastArray.length(); i++) {
                    BroadCastMsg broadCastMsg = new BroadCastMsg(broadcastArray
                            .getJSONObject(i));
                    broadCastMsgList.add(broadCastMsg);
                }
            } catch (JSONException e) {
                ELog.e(tag, "parseHistoryBroadcast error");
            }
            //排序
            if (broadCastMsgList.size() > 1) {
                // Sorts in ascending order by time compared as Integers; times 30, 10, 20 end up
                // in the order 10, 20, 30.
                Collections.sort(broadCastMsgList, new Comparator<BroadCastMsg>() {
                    @Override
                    public int compare(BroadCastMsg milestone1,
                                       BroadCastMsg milestone2) {
                        return (Integer.valueOf(milestone1.getTime())
                                .compareTo(Integer.valueOf(milestone2.getTime())));
                    }
                });
            }
            messageBundle.setBroadCastMsgs(broadCastMsgList);
        }

        // Ids of questions asked by this viewer. The question loop fills it and the answer loop
        // reads it, so questions must be parsed before answers.
        List<String> privateAnswerQuestionId = new ArrayList<String>();
        List<Question> questions = new ArrayList<>();
        // 历史问题
        JSONArray questionArray = jsonObject
                .optJSONArray("question");
        if (questionArray != null && questionArray.length() > 0) {
            for (int i = 0; i < questionArray.length(); i++) {
                Question question = new Question();
                question.setHistoryQuestion(questionArray
                        .getJSONObject(i));
                questions.add(question);
                // 收集自己的私有回答问题id
                if (viewer.getId().equals(question.getQuestionUserId())) {
                    privateAnswerQuestionId.add(question.getId());
                }
            }
            //排序
            if (questions.size() > 1) {
                Collections.sort(questions, new Comparator<Question>() {
                    @Override
                    public int compare(Question milestone1,
                                       Question milestone2) {
                        // If a time cannot be converted to an Integer, the pair counts as equal
                        // and is logged, so one bad entry does not abort the sort.
                        try {
                            return (Integer.valueOf(milestone1.getTime())
                                    .compareTo(Integer.valueOf(milestone2.getTime())));
                        } catch (Exception e) {
                            ELog.e(tag, "sort questions error o1 = "+milestone1.toString()+"  o2 = "+milestone2.toString());
                            return 0;
                        }
                    }
                });
            }
            messageBundle.setQuestions(questions);
        }
        // 历史回答
        List<Answer> answers = null;
        JSONArray answerArray = jsonObject
                .optJSONArray("answer");
        // Unlike the other sections there is no length check here, so an empty array still sets an
        // empty, non-null answer list.
        if (answerArray != null) {
            answers = new ArrayList<Answer>();
            for (int i = 0; i < answerArray.length(); i++) {
                int isPrivate = answerArray.getJSONObject(i).getInt(
                        "isPrivate");
                String answerId = answerArray.getJSONObject(i).getString("encryptId");
                // 私有回答需属于自己才加入列表中
                if (isPrivate != 1
                        || privateAnswerQuestionId.contains(answerId)) {
                    Answer answer = new Answer();
                    answer.setHistoryAnswer((JSONObject) answerArray.get(i));
                    answers.add(answer);
                }
            }
            // Sorted by receive time rather than by time; a conversion failure counts as equal and
            // is logged.
            Collections.sort(answers, new Comparator<Answer>() {
                @Override
                public int compare(Answer o1, Answer o2) {
                    try {
                        return (Integer.valueOf(o1.getReceiveTime()).compareTo(Integer.valueOf(o2.getReceiveTime())));
                    } catch (Exception e) {
                        ELog.e(tag, "sort Answer error o1 = "+o1.toString()+"  o2 = "+o2.toString());
                        return 0;
                    }
                }
            });
            messageBundle.setAnswers(answers);
        }
        ArrayList<ChatMessage> chatMessages = null;
        JSONArray historyArray = jsonObject.optJSONArray("chatLog");
        // Parsed only when present and non-empty. A malformed element makes getJSONObject throw
        // out of onParserBody, as in the question loop.
        if (historyArray != null && historyArray.length() > 0) {
            chatMessages = new ArrayList<ChatMessage>();
            for (int i = 0; i < historyArray.length(); i++) {
                ChatMessage chatMsg = new ChatMessage();
                chatMsg.setHistoryChat(historyArray.getJSONObject(i));
                chatMessages.add(chatMsg);
            }
            // 按照时间排序
            Collections.sort(chatMessages, new Comparator<ChatMessage>() {
                @Override
                public int compare(ChatMessage message1, ChatMessage message2) {
                    try {
                        return (Integer.valueOf(message1.getTime()).compareTo(Integer.valueOf(message2.getTime())));
                    } catch (Exception e) {
                        ELog.e(tag, "sort ChatMessage error o1 = "+message1.toString()+"  o2 = "+message2.toString());
                        return 0;
                    }
                }
            });
            messageBundle.setChatMessages(chatMessages);
        }

        JSONArray historyPageChange = jsonObject.optJSONArray("pageChange");
        if (historyPageChange != null) {
            try {
                if (historyPageChange.length() > 0) {
                    // Only the last page change is kept as the current page, and its raw JSON is
                    // stored alongside the parsed fields.
                    JSONObject historyInfo = historyPageChange.getJSONObject(historyPageChange.length() - 1);
                    PageInfo pageInfo = new PageInfo();
                    pageInfo.setHistoryPageInfo(historyInfo, true);
                    pageInfo.setJsonString(historyInfo.toString());
                    messageBundle.setPageInfo(pageInfo);
                }
            } catch (JSONException e) {
                ELog.e(tag, String.format("historyPageChange:%s", e.toString()));
            }
        }

        //历史动效
        JSONArray historyAnimation = jsonObject.optJSONArray("animation");
        if (historyAnimation != null) {
            try {
                if (historyAnimation.length() > 0) {
                    // Likewise only the last animation entry is used; a JSONException here is
                    // logged and leaves the animation unset.
                    JSONObject jsonObject1 = historyAnimation.getJSONObject(historyAnimation.length() - 1);
                    ReplayStaticPageAnimation replayStaticPageAnimation = new ReplayStaticPageAnimation(jsonObject1);
                    messageBundle.setStaticPageAnimation(replayStaticPageAnimation);
                }
            } catch (JSONException e) {
                ELog.e(tag, String.format("historyAnimation:%s", e.toString()));
            }
        }

        //历史涂鸦
        JSONArray historyDraw = jsonObject.optJSONArray("draw");
        if (historyDraw != null) {
            // Stored as the raw array text without parsing, so an empty array still sets "[]".
            messageBundle.setNote(historyDraw.toString());
        }
        return messageBundle;
    }

    @Override
    public boolean onHandleCode(int code, String errInfo, Object body) {
        return false;
    }

    @Override
    public void onRequestSuccess(Object resp) {
        // Casts the object built by onParserBody back to MessageBundle for the typed callback.
        callback.onSuccess((MessageBundle) resp);
    }

    @Override
    public void onRequestFailed(int code, String msg) {
        callback.onFailure(code, msg);
    }

    @Override
    public void onRequestCancel() {

    }
}
