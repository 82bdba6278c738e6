/*
 * Each call to create wraps the given resources and bitmap in a new CircularDrawable.
 */
package app.drawable;

import android.content.res.Resources;
import android.graphics.Bitmap;

public class DrawableFactory {

    public static CircularDrawable create(Resources res, Bitmap bitmap) {
        return new CircularDrawable(res, bitmap);
    }
}
