/* Stand-in for the CC live SDK (not served by any registry): only the members this app calls. */
package com.bokecc.sdk.mobile.live.pojo;

/** A roll call (check-in) the teacher starts. */
public class PunchAction {
    private String id;
    private String expireTime;
    private int remainDuration;
    private String tips;
    private Action type;

    public PunchAction() {
    }

    public String getId() {
        return id;
    }

    public String getExpireTime() {
        return expireTime;
    }

    public int getRemainDuration() {
        return remainDuration;
    }

    public String getTips() {
        return tips;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setExpireTime(String expireTime) {
        this.expireTime = expireTime;
    }

    public void setRemainDuration(int remainDuration) {
        this.remainDuration = remainDuration;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    public enum Action {
        START_PUNCH, STOP_PUNCH
    }

    public Action getType() {
        return type;
    }

    public void setType(Action type) {
        this.type = type;
    }
}
