// Stand-in for SlidingMenu (com.jeremyfeinstein.slidingmenu, not served): a menu view laid behind the
// content; showMenu() reveals it by sliding the content aside, showContent() slides the content back.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
    public static final int TOUCHMODE_MARGIN = 0;
    public static final int TOUCHMODE_FULLSCREEN = 1;
    public static final int TOUCHMODE_NONE = 2;

    private static final float MENU_WIDTH_FRACTION = 0.8f;

    private final FrameLayout menuContainer;
    private final FrameLayout contentContainer;
    private int touchModeAbove = TOUCHMODE_MARGIN;
    private boolean menuShowing;

    public SlidingMenu(Context context) {
        this(context, null);
    }

    public SlidingMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        menuContainer = new FrameLayout(context);
        contentContainer = new FrameLayout(context);
        menuContainer.setVisibility(View.INVISIBLE);
        addView(menuContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(contentContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setMenu(View menu) {
        menuContainer.removeAllViews();
        menuContainer.addView(menu, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setContent(View content) {
        contentContainer.removeAllViews();
        contentContainer.addView(content, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * The touch mode is only stored in this stub, which handles no swipe gesture, unlike
     * SlidingMenu, where the mode decides which touches drag the menu open.
     */
    public void setTouchModeAbove(int touchModeAbove) {
        this.touchModeAbove = touchModeAbove;
    }

    public int getTouchModeAbove() {
        return touchModeAbove;
    }

    public boolean isMenuShowing() {
        return menuShowing;
    }

    public void showMenu() {
        menuShowing = true;
        menuContainer.setVisibility(View.VISIBLE);
        // The content jumps aside without animation here, unlike SlidingMenu, which scrolls it
        // smoothly.
        contentContainer.setTranslationX(getWidth() * MENU_WIDTH_FRACTION);
    }

    public void showContent() {
        menuShowing = false;
        contentContainer.setTranslationX(0);
        menuContainer.setVisibility(View.INVISIBLE);
    }

    public void toggle() {
        if (menuShowing) {
            showContent();
        } else {
            showMenu();
        }
    }
}
