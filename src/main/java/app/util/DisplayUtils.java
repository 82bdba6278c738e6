package app.util;

import android.content.res.ColorStateList;

/** Density helpers of {@link DensityUtil2}, and button text colours. */
public class DisplayUtils extends DensityUtil2 {

    /** normal 为平时的颜色，pressed 为按下时的颜色 */
    public static ColorStateList createColorStateList(int normal, int pressed) {
        return new ColorStateList(
                new int[][]{{android.R.attr.state_pressed}, {}},
                new int[]{pressed, normal});
    }
}
