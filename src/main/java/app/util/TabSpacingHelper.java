/*
 * Resizes each tab of a Material TabLayout to the width of its label and puts equal margins on
 * both sides, deferred with post. It reaches each tab's label by reflection on a private field, so
 * it depends on the library's internal view structure.
 */
package app.util;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import java.lang.reflect.Field;

public class TabSpacingHelper {

    /**
     *  设置TabLayout的间距
     * @param tabLayout TabLayout对象
     * @param spacing   间距
     */
    public static void applyTabSpacing(TabLayout tabLayout, int spacing) {
        // Posting defers the work to the view's message queue, so tabs added before the call exist
        // by the time it runs and usually have a width.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // The first child of the TabLayout is taken to be the strip that holds one
                    // view per tab.
                    LinearLayout tabStrip = (LinearLayout) tabLayout.getChildAt(0);
                    for (int i = 0; i < tabStrip.getChildCount(); i++) {
                        View tabView = tabStrip.getChildAt(i);
                        // Reads the private tab field textView (the material library's name) by
                        // reflection.
                        Field textViewField = tabView.getClass().getDeclaredField("textView");
                        textViewField.setAccessible(true);
                        TextView mTextView = (TextView) textViewField.get(tabView);
                        tabView.setPadding(0, 0, 0, 0);
                        int width = mTextView.getWidth();
                        // A label not yet laid out reports 0. measure(0, 0) uses an unspecified
                        // spec, so the measured width is the text's natural width.
                        if (width == 0) {
                            mTextView.measure(0, 0);
                            width = mTextView.getMeasuredWidth();
                        }
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tabView.getLayoutParams();
                        params.width = width;
                        // With margins on both sides, neighbouring labels end up 2 × spacing
                        // apart; for example, spacing 12 gives a 24 px gap.
                        params.leftMargin = spacing;
                        params.rightMargin = spacing;
                        tabView.setLayoutParams(params);
                        tabView.invalidate();
                    }
                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
