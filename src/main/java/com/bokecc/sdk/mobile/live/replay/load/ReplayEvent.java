/*
 * Value object that a fetch task posts on the event bus and the V1 load strategy consumes. The
 * type code decides which payload slots are filled and how they are cast. Because data, extra and
 * drawData are untyped, producer and consumer must agree on each type. The time field doubles as a
 * sender stamp that the consumer compares with its task's creation time.
 */
package com.bokecc.sdk.mobile.live.replay.load;

import com.bokecc.sdk.mobile.live.replay.pojo.ReplayDrawData;

import java.util.List;

/**
 * 回放事件模型
 *
 */
public class ReplayEvent {

    public static final int TYPE_PROCESS_ERROR = 1;
    public static final int TYPE_PROCESS_FAILURE = 2;
    /**
     * Consumed with data cast to String, which is used as the document id.
     */
    public static final int TYPE_STRING_VALUE = 3;
    /*
    回放模版信息类型
    data 返回TemplateInfo
    extra 返回 RoomInfo
     */
    public static final int TYPE_TEMPLATE_ROOM = 4;
    public static final int TYPE_IDLE = 5;
    public static final int TYPE_PAGE_LIST = 6;
    // chat set
    public static final int TYPE_CHAT_SET = 7;
    // qna set
    public static final int TYPE_QA_SET = 8;
    // 绘画数据全部
    public static final int TYPE_DRAW_RESET = 9;
    // 绘画数据追加
    public static final int TYPE_DRAW_APPEND = 10;

    private int type;

    private String message;
    /**
     * Must equal the sending task's creation time, or the V1 strategy drops the event.
     */
    private long time;
    private Object data;

    private Object drawData;
    private Object extra;

    public Object getData() {
        return data;
    }

    public Object getExtra() {
        return extra;
    }

    public void setDrawData(Object drawData) {
        this.drawData = drawData;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public void setExtra(Object extra) {
        this.extra = extra;
    }

    public List<ReplayDrawData> getDrawDataList(){
        return (List<ReplayDrawData>) this.drawData;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public long getTime() {
        return time;
    }

    public int getType() {
        return type;
    }
}
