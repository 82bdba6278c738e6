/*
 * Adds the callback's Chatlog to the adapter. Only if the list was at the bottom before adding, it
 * schedules chatScrollTask 150 ms later, and removing any pending copy first keeps at most one
 * scroll queued.
 */
package com.prisavan.cclive.activity;

class AppointmentSendMessageTask implements Runnable {
        private final AppointmentProfileCallback callback;

        AppointmentSendMessageTask(AppointmentProfileCallback callback) {
            this.callback = callback;
        }

        public void run() {
            if (callback.activity.scrollView.isAtBottom()) {
                callback.adapter.addMessageWithFlag(callback.chatlog, callback.flag);
                callback.activity.scrollView.removeCallbacks(callback.activity.chatScrollTask);
                callback.activity.scrollView.postDelayed(callback.activity.chatScrollTask, 150L);
            } else {
                callback.adapter.addMessageWithFlag(callback.chatlog, callback.flag);
            }

        }
    }
