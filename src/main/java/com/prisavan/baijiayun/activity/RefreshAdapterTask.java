/*
 * Runnable posted when a profile lookup fails; it only redraws the callback's adapter and adds no
 * chatlog.
 */
package com.prisavan.baijiayun.activity;

public class RefreshAdapterTask implements Runnable {
    public final ChatProfileCallback callback;

    public RefreshAdapterTask(ChatProfileCallback chatProfileCallback) {
        this.callback = chatProfileCallback;
    }

    @Override
    public void run() {
        this.callback.adapter.notifyDataSetChanged();
    }
}
