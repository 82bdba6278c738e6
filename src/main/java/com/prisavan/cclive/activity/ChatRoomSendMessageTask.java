/*
 * Adds the callback's Chatlog to the adapter. If the chat list was already at the bottom, it also
 * cancels any pending scrollToBottomRunnable and reposts it 150 ms later, so only one scroll stays
 * queued. Otherwise the view is left where it is.
 */
package com.prisavan.cclive.activity;

class ChatRoomSendMessageTask implements Runnable {
        private final ChatRoomProfileCallback callback;

        ChatRoomSendMessageTask(ChatRoomProfileCallback callback) {
            this.callback = callback;
        }

        public void run() {
            if (callback.activity.chatScrollView.isAtBottom()) {
                callback.adapter.addMessageWithFlag(callback.chatlog, callback.flag);
                callback.activity.chatScrollView.removeCallbacks(callback.activity.scrollToBottomRunnable);
                callback.activity.chatScrollView.postDelayed(callback.activity.scrollToBottomRunnable, 150L);
            } else {
                callback.adapter.addMessageWithFlag(callback.chatlog, callback.flag);
            }

        }
    }
