/*
 * Refreshes the callback's adapter, so the list still redraws after a failed profile lookup.
 */
package com.prisavan.zhanshi.fragment;

public class NotifyAdapterRunnable implements Runnable {
    public final ProfileLookupCallback callback;

    public NotifyAdapterRunnable(ProfileLookupCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() { callback.adapter.notifyDataSetChanged(); }
}
