/*
 * Runnable that makes the appointment callback's chat adapter redraw its whole list. It is posted
 * when the profile lookup fails.
 */
package com.prisavan.cclive.activity;

class AppointmentNotifyAdapterTask implements Runnable {
        private final AppointmentProfileCallback callback;

        AppointmentNotifyAdapterTask(AppointmentProfileCallback callback) {
            this.callback = callback;
        }

        public void run() {
            callback.adapter.notifyDataSetChanged();
        }
    }
