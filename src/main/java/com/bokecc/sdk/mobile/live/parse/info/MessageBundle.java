/*
 * Carries one batch of parsed messages: broadcasts, questions, answers, chat messages, a page
 * info, an animation record and a note. Every collection and object starts as a fresh empty
 * instance, so the getters return non-null values until a setter replaces them. Only note starts
 * as null.
 */
package com.bokecc.sdk.mobile.live.parse.info;

import com.bokecc.sdk.mobile.live.pojo.Answer;
import com.bokecc.sdk.mobile.live.pojo.BroadCastMsg;
import com.bokecc.sdk.mobile.live.pojo.ChatMessage;
import com.bokecc.sdk.mobile.live.pojo.PageInfo;
import com.bokecc.sdk.mobile.live.pojo.Question;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayStaticPageAnimation;

import java.util.ArrayList;
import java.util.List;

public class MessageBundle {

    private ArrayList<BroadCastMsg> broadCastMsgs = new ArrayList<BroadCastMsg>();
    private List<Question> questions = new ArrayList<>();
    private List<Answer> answers = new ArrayList<>();
    private PageInfo pageInfo = new PageInfo();
    private String note;
    private ArrayList<ChatMessage> chatMessages = new ArrayList<ChatMessage>();// 聊天消息列表
    private ReplayStaticPageAnimation staticPageAnimation = new ReplayStaticPageAnimation();//动画信息

    /**
     * Setters store the caller's reference rather than copying it. Later changes to the passed
     * list show through the getters, and passing null makes the matching getter return null.
     */
    public void setAnswers(List<Answer> answers) {
        this.answers = answers;
    }

    public void setBroadCastMsgs(ArrayList<BroadCastMsg> broadCastMsgs) {
        this.broadCastMsgs = broadCastMsgs;
    }

    public void setChatMessages(ArrayList<ChatMessage> chatMessages) {
        this.chatMessages = chatMessages;
    }

    public void setQuestions(List<Question> questions) {
        this.questions = questions;
    }

    public void setPageInfo(PageInfo pageInfo) {
        this.pageInfo = pageInfo;
    }

    public List<Answer> getAnswers() {
        return answers;
    }

    public void setNote(String note) {
        this.note = note;
    }

    /**
     * Returns the same instance on each call, so callers can fill it in place.
     */
    public ReplayStaticPageAnimation getStaticPageAnimation() {
        return staticPageAnimation;
    }

    public void setStaticPageAnimation(ReplayStaticPageAnimation staticPageAnimation) {
        this.staticPageAnimation = staticPageAnimation;
    }

    public String getNote() {
        return note;
    }

    public ArrayList<ChatMessage> getChatMessages() {
        return chatMessages;
    }

    public ArrayList<BroadCastMsg> getBroadCastMsgs() {
        return broadCastMsgs;
    }

    public PageInfo getPageInfo() {
        return pageInfo;
    }

    public List<Question> getQuestions() {
        return questions;
    }
}
