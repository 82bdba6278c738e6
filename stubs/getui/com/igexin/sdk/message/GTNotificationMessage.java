// Stand-in for the Getui push SDK (com.igexin, not served): a notification message with title and text.
package com.igexin.sdk.message;

/**
 * Fields are set only by this constructor; the SDK's message fills them through setters.
 */
public class GTNotificationMessage extends GTPushMessage {
    private final String taskId;
    private final String messageId;
    private final String title;
    private final String content;

    public GTNotificationMessage(String appid, String pkgName, String clientId, String taskId, String messageId,
                                 String title, String content) {
        super(appid, pkgName, clientId);
        this.taskId = taskId;
        this.messageId = messageId;
        this.title = title;
        this.content = content;
    }

    public String getTaskId() {
        return taskId;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
