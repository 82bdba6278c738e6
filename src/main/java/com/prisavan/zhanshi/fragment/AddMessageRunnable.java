package com.prisavan.zhanshi.fragment;

public class AddMessageRunnable implements Runnable {
    public final ProfileLookupCallback callback;

    public AddMessageRunnable(ProfileLookupCallback callback) {
        this.callback = callback;
    }

    /**
     * Adds the message in both branches, but only schedules a scroll when the view was already at
     * the bottom, so a user reading older messages is not pulled down.
     */
    @Override
    public void run() {
        if (ChatFragment.getScrollView(callback.chatFragment).isAtBottom()) {
            callback.adapter.addMessage(callback.chatlog, callback.scroll);
            // Removing the pending scroll first means a burst of messages yields a single scroll
            // 150 ms after the last one.
            ChatFragment.getScrollView(callback.chatFragment).removeCallbacks(ChatFragment.getScrollTask(callback.chatFragment));
            ChatFragment.getScrollView(callback.chatFragment).postDelayed(ChatFragment.getScrollTask(callback.chatFragment), 150);
        } else {
            callback.adapter.addMessage(callback.chatlog, callback.scroll);
        }
    }
}
