package com.prisavan.view;

/**
 * Told by VpSwipeRefreshLayout how a vertical drag goes: onPull(released, down) with released
 * true when the finger is lifted, down true for a pull downwards and false for one upwards.
 */
public interface OnPullListener {
    void onPull(boolean released, boolean down);
}
