/*
 * Checks that MyScrollviewOther reports being at the bottom only when it is scrolled fully down
 * and no press is flagged. The test builds the view with tall content, lays it out by hand and
 * moves it directly.
 */
package com.prisavan.tools.mScroller;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * New chat lines follow the bottom only while the view stands at the bottom and the user does not
 * press the list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MyScrollviewOtherTest {

    @Test
    public void autoScrollNeedsTheBottomAndNoFingerOnTheList() {
        MyScrollviewOther scroll = new MyScrollviewOther(RuntimeEnvironment.getApplication());
        View content = new View(RuntimeEnvironment.getApplication());
        content.setMinimumHeight(1000);
        scroll.addView(content, new FrameLayout.LayoutParams(100, 1000));
        // Measuring and laying out by hand gives a 200-pixel viewport over 1000 pixels of content,
        // so the furthest scroll offset is 1000 - 200 = 800.
        scroll.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        scroll.layout(0, 0, 100, 200);

        scroll.scrollTo(0, 100);
        assertFalse("scrolled up to older lines", scroll.isAtBottom());
        scroll.scrollTo(0, 800);
        assertTrue(scroll.isAtBottom());
        // At the same offset of 800, setIsDown alone flips the answer, so the press flag counts on
        // its own, apart from position.
        scroll.setIsDown(true);
        assertFalse("finger on the list", scroll.isAtBottom());
        scroll.setIsDown(false);
        assertTrue(scroll.isAtBottom());
    }
}
