/*
 * Image span whose drawable is loaded from a resource id on first use, then kept and reused.
 */
package app.filter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.style.DynamicDrawableSpan;

public class LazyEmojiSpan extends DynamicDrawableSpan {

    public final Context context;
    public final int resourceId;
    public final int size;

    public Drawable cachedDrawable;

    public LazyEmojiSpan(Context context, int resourceId, int size) {
        this.context = context;
        this.resourceId = resourceId;
        this.size = size;
    }

    /**
     * Loads once and sets square bounds of size by size pixels. If loading throws, the exception
     * is swallowed, null is returned and the next call tries again.
     */
    @Override
    public Drawable getDrawable() {
        if(cachedDrawable == null) {
            try {
                cachedDrawable = context.getResources().getDrawable(resourceId);
                cachedDrawable.setBounds(0, 0, size, size);
            }catch(Exception e) {
            }
        }

        return cachedDrawable;
    }

}
