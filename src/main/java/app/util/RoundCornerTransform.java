package app.util;

import android.content.Context;

/** Another name the screens use for {@link RoundedCornersTransformation}. */
public class RoundCornerTransform extends RoundedCornersTransformation {

    public RoundCornerTransform(Context context, int dp) {
        super(context, dp);
    }
}
