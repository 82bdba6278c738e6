/*
 * Runnable that makes the chat room callback's TeacherChatAdapter redraw its whole list. It is
 * posted when the profile lookup fails.
 */
package com.prisavan.cclive.activity;

class ChatRoomNotifyAdapterTask implements Runnable {
        private final ChatRoomProfileCallback callback;

        ChatRoomNotifyAdapterTask(ChatRoomProfileCallback callback) {
            this.callback = callback;
        }

        public void run() {
            callback.adapter.notifyDataSetChanged();
        }
    }
