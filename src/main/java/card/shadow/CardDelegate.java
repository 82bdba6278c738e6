/*
 * Declares the card operations that a delegate performs on a CardHost. They set up and change its
 * background, color, radius and elevation, read back the shadow size and minimum size, and
 * recompute radius and padding.
 */
package card.shadow;

import android.content.Context;
import android.content.res.ColorStateList;

public interface CardDelegate {
    void initialize(CardHost host, Context context, ColorStateList backgroundColor
            , float radius, float elevation, float maxElevation);

    void updateRadius(CardHost host , float maxShadowSize);

    void setColor(CardHost host,ColorStateList backgroundColor);

    ColorStateList getColor(CardHost host);

    float getElevation2(CardHost host);

    float getRadius(CardHost host);

    void refreshRadius(CardHost cardHost);

    void setRadius(CardHost cardHost, float radius);

    float getMinWidth(CardHost cardHost);

    void setElevation2(CardHost host, float elevation);

    void refreshPadding(CardHost host);

    float getShadowSize(CardHost host);

    void release();

    float getMinHeight(CardHost host);
}
