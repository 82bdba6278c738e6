/*
 * Holds one course detail record as six String fields, with plain accessors that store and return
 * values unchanged. It implements Serializable, and every field stays null until its setter is
 * called.
 */
package com.prisavan.bean;

import java.io.Serializable;

public class MyCourseDetail implements Serializable {

    private String orderGuid;
    /**
     * endTime is text like the other fields, so no date format is checked here; a caller that
     * compares or displays it as a date must parse it first.
     */
    private String endTime;
    private String module;

    private String type;
    private String memberSystemId;
    private String title;

    public String getEndTime() {
        return endTime;
    }

    public String getMemberSystemId() {
        return memberSystemId;
    }

    public String getModule() {
        return module;
    }

    public String getOrderGuid() {
        return orderGuid;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setMemberSystemId(String memberSystemId) {
        this.memberSystemId = memberSystemId;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public void setOrderGuid(String orderGuid) {
        this.orderGuid = orderGuid;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }
}
