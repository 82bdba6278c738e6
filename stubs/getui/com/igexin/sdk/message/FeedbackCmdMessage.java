// Stand-in for the Getui push SDK (com.igexin, not served): the result of a feedback command (action 10006).
package com.igexin.sdk.message;

/**
 * Fields and action 10006 are set only by this constructor; the SDK uses setters.
 */
public class FeedbackCmdMessage extends GTCmdMessage {
    private final String taskId;
    private final String actionId;
    private final String result;
    private final long timeStamp;

    public FeedbackCmdMessage(String appid, String pkgName, String clientId, String taskId, String actionId,
                              String result, long timeStamp) {
        super(appid, pkgName, clientId, 10006);
        this.taskId = taskId;
        this.actionId = actionId;
        this.result = result;
        this.timeStamp = timeStamp;
    }

    public String getTaskId() {
        return taskId;
    }

    public String getActionId() {
        return actionId;
    }

    public String getResult() {
        return result;
    }

    public long getTimeStamp() {
        return timeStamp;
    }
}
