/*
 * Adds the profile callback's chat log to the adapter. If the view was at the bottom beforehand,
 * one scroll to the bottom is scheduled 150 ms later.
 */
package com.prisavan.zhanshi.fragment;

public class AddMessageRunnable implements Runnable {
    public final ProfileLookupCallback callback;

    public AddMessageRunnable(ProfileLookupCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        if (callback.chatFragment.scrollView.isAtBottom()) {
            callback.adapter.addChatlog(callback.chatlog, callback.scroll);
            // Dropping any pending task first means a burst of messages scrolls only once.
            callback.chatFragment.scrollView.removeCallbacks(callback.chatFragment.scrollToBottomTask);
            callback.chatFragment.scrollView.postDelayed(callback.chatFragment.scrollToBottomTask, 150);
        } else {
            callback.adapter.addChatlog(callback.chatlog, callback.scroll);
        }
    }
}
