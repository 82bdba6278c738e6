/*
 * Runnable posted to the chat activity's handler that adds the callback's filled chatlog, with its
 * flag, to the adapter.
 */
package com.prisavan.baijiayun.activity;

public class AppendChatLogTask implements Runnable {

    public final ChatProfileCallback callback;

    public AppendChatLogTask(ChatProfileCallback chatProfileCallback) {
        this.callback = chatProfileCallback;
    }

    @Override
    public void run() {
        this.callback.adapter.addMessageWithFlag(this.callback.chatlog, this.callback.flag);
    }
}
