/*
 * Scales ViewPager pages vertically by their offset: the current page is full height and
 * neighbours shrink linearly to 80%.
 */
package app.ui;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Description: ViewPager的item缩效果 ViewPager.setPageTransformer(false, new PageScaleTransformer());
 */

public class PageScaleTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
        if (position >= 1 || position <= -1) {
            page.setScaleY(0.8f);
        } else if (position < 0) {
            // At position -0.5 this gives 0.8 + 0.5 × 0.2 = 0.9, and at 0 it gives 1.0.
            page.setScaleY(0.8f + (position + 1) * (1 - 0.8f));
        } else {
            //1f-0.8f=0.2f
            page.setScaleY(0.8f + (1 - position) * (1 - 0.8f));
        }
    }
}
