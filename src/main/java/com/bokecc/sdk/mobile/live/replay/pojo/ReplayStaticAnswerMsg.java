/*
 * Holds one answer message from a replay, built either from a JSON object or field by field
 * through setters, and orders answers by their integer time. The JSON constructor requires id,
 * content, time, userName and userId, and throws JSONException when any of them is absent or
 * cannot be converted. The other keys are read only when present, so missing ones keep their field
 * defaults. Both compare and compareTo rank answers by time in ascending order.
 */
package com.bokecc.sdk.mobile.live.replay.pojo;

import java.io.Serializable;
import java.util.Comparator;

import org.json.JSONException;
import org.json.JSONObject;

public class ReplayStaticAnswerMsg implements Comparator<ReplayStaticAnswerMsg>, Comparable<ReplayStaticAnswerMsg>, Serializable {

    private String content; // 回答内容
    private String id; // 提问的问题消息ID
    private int time; // 教师发布问题消息的时间
    private String userId; // 提交回答的用户ID
    private String userName; // 提交回答的用户名称
    private int userRole; // 提交回答的用户角色
    private String userAvatar; //用户头像
    /**
     * Starts as an empty string, so getGroupId returns "" rather than null when the JSON had no
     * groupId key and no setter was called.
     */
    private String groupId = ""; // 回答所属的分组ID
    private int isPrivate; //是否为私聊。0公聊，1私聊

    private String triggerTime;

    public ReplayStaticAnswerMsg() {
    }

    @Override
    public int compare(ReplayStaticAnswerMsg o1, ReplayStaticAnswerMsg o2) {
        Integer time1 = o1.getTime();
        Integer time2 = o2.getTime();
        // Equal times return 0 here; compareTo would also give 0 for them, so this early return
        // does not change the result.
        if(time1.equals(time2)){
            return 0;
        }
        return time1.compareTo(time2);
    }

    @Override
    public int compareTo(ReplayStaticAnswerMsg another) {
        // Orders by plain subtraction of the two times, e.g. times 5 and 12 give -7, so this
        // answer sorts before the other.
        return this.time - another.time;
    }

    public ReplayStaticAnswerMsg(JSONObject answer) throws JSONException {
        id = answer.getString("id");
        content = answer.getString("content");
        // getInt accepts a number or a numeric string; any other value makes the constructor throw
        // before the optional keys are read.
        time = answer.getInt("time");
        userName = answer.getString("userName");
        userId = answer.getString("userId");
        // The optional keys are checked with has(), so an absent key leaves the default: null for
        // strings, 0 for ints, "" for groupId.
        if (answer.has("userAvatar")) userAvatar = answer.getString("userAvatar");
        if (answer.has("userRole")) userRole = answer.getInt("userRole");
        if (answer.has("groupId")) groupId = answer.getString("groupId");
        if (answer.has("isPrivate")) isPrivate = answer.getInt("isPrivate");
        if (answer.has("triggerTime")) triggerTime = answer.getString("triggerTime");
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    public void setUserAvatar(String userAvatar) {
        this.userAvatar = userAvatar;
    }

    public int getIsPrivate() {
        return isPrivate;
    }

    public void setIsPrivate(int isPrivate) {
        this.isPrivate = isPrivate;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setUserRole(int userRole) {
        this.userRole = userRole;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTriggerTime() {
        return triggerTime;
    }

    public void setTriggerTime(String triggerTime) {
        this.triggerTime = triggerTime;
    }

    /**
     * 获取回答的内容
     */
    public String getContent() {
        return content;
    }

    /**
     * 获取教师发布问题消息的时间
     */
    public int getTime() {
        return time;
    }

    /**
     * 获取提交回答的用户ID
     */
    public String getUserId() {
        return userId;
    }

    /**
     * 获取提交回答的用户名称
     */
    public String getUserName() {
        return userName;
    }

    /**
     * 获取提交回答的用户角色
     */
    public int getUserRole() {
        return userRole;
    }

    /**
     * 获取提交回答的用户角色描述
     */
    public String getUserRoleString() {
        // Maps role codes 1 to 4 to names. Any other value, including the default 0 when no
        // userRole key was parsed, yields "unknow".
        if (userRole == 1) {
            return "publisher";
        } else if (userRole == 2) {
            return "teacher";
        } else if (userRole == 3) {
            return "host";
        } else if (userRole == 4) {
            return "student";
        } else {
            return "unknow";
        }
    }

    public String getGroupId() {
        return groupId;
    }

    @Override
    public String toString() {
        // id, groupId, userAvatar and triggerTime are not part of this text.
        return "回答{" + "content='" + content + '\'' + ", time=" + time + ", userName='" + userName + '\'' + ", userId='"
                + userId + '\'' + ", userRole=" + userRole + ", isPrivate=" + isPrivate + "}";
    }
}
