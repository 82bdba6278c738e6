/* Stand-in for the CC live SDK (not served by any registry): only the members this app calls. */
package com.bokecc.sdk.mobile.live.pojo;

import org.json.JSONObject;

/** A viewer entering or leaving, when the room reminds of it. */
public class UserRedminAction {
    public enum ActionType {
        HDUSER_IN_REMIND, HDUSER_OUT_REMIND
    }

    private ActionType type;
    private String userId;
    private String userName;
    private String userRole;

    public static UserRedminAction getUserRemindAction(JSONObject json) {
        UserRedminAction action = new UserRedminAction();
        action.userId = json.optString("userId");
        action.userName = json.optString("userName");
        action.userRole = json.optString("userRole");
        return action;
    }

    public ActionType getType() {
        return type;
    }

    public void setType(ActionType type) {
        this.type = type;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserRole() {
        return userRole;
    }
}
