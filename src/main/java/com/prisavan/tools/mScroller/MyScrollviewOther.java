package com.prisavan.tools.mScroller;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * ScrollView around a chat list that keeps track of whether it stands at the bottom: new messages
 * scroll the chat down only while it does and while the user is not pressing the list
 * (setIsDown). The after-scroll methods mark it as standing at the bottom after a fullScroll.
 */
public class MyScrollviewOther extends ScrollView {

    private static final int BOTTOM_SLOP = 10;
    private boolean atBottom = true;
    private boolean isDown = false;

    public MyScrollviewOther(Context context) {
        super(context);
    }

    public MyScrollviewOther(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        View child = getChildAt(0);
        if (child != null) {
            atBottom = child.getBottom() - (getHeight() + getScrollY()) <= BOTTOM_SLOP;
        }
    }

    public void setIsDown(boolean isDown) {
        this.isDown = isDown;
    }

    public boolean isAtBottom() {
        return atBottom && !isDown;
    }

    public void afterFullScroll() {
        atBottom = true;
    }
}
