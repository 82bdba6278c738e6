package com.prisavan.cclive.activity;

/**
 * Adds the message on the handler thread, and only re-scrolls when the user was already at the
 * bottom, so reading history is not interrupted.
 */
class AppointmentSendMessageTask implements Runnable {
        private final AppointmentProfileCallback callback;

        AppointmentSendMessageTask(AppointmentProfileCallback callback) {
            this.callback = callback;
        }

        public void run() {
            if (CCAppointmentLiveActivity.getScrollView(callback.activity).isAtBottom()) {
                callback.adapter.addMessageWithFlag(callback.chatlog, callback.flag);
                // Removing the pending scroll first means a burst of messages gives one scroll 150
                // ms after the last one, not one per message.
                CCAppointmentLiveActivity.getScrollView(callback.activity).removeCallbacks(CCAppointmentLiveActivity.getScrollRunnable(callback.activity));
                CCAppointmentLiveActivity.getScrollView(callback.activity).postDelayed(CCAppointmentLiveActivity.getScrollRunnable(callback.activity), 150L);
            } else {
                callback.adapter.addMessageWithFlag(callback.chatlog, callback.flag);
            }

        }
    }
