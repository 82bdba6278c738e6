/*
 * Implements the card operations by keeping a RoundRectDrawable as the host's background and the
 * platform elevation on the host view. initialize installs that drawable first, and every other
 * method reads it back through getCardDrawable, so they all need initialize to have run. Radius
 * work flows through updateRadius: it hands the host's padding flags to the drawable, then
 * recomputes host padding from the drawable's radius and shadow size.
 */
package card.shadow;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.View;

public class ShadowCardDelegate implements CardDelegate {
    @Override
    public void initialize(CardHost host, Context context, ColorStateList backgroundColor, float radius, float elevation, float maxElevation) {
       RoundRectDrawable backgroundDrawable = new RoundRectDrawable(backgroundColor, radius);
        host.setBackground(backgroundDrawable);
        View hostView = host.getHostView();
        hostView.setClipToOutline(true);
        // The view's own elevation is set from elevation, while maxElevation goes only to the
        // drawable as its shadow size.
        hostView.setElevation(elevation);
        // Must come after setBackground, because updateRadius fetches the drawable through
        // host.getBackground().
        updateRadius(host,maxElevation);
    }

    @Override
    public void updateRadius(CardHost cardHost, float maxShadowSize) {
        RoundRectDrawable drawable = getCardDrawable(cardHost);
        boolean useCompatPadding = cardHost.getUseCompatPadding();
        boolean preventCornerOverlap = cardHost.getPreventCornerOverlap();
        drawable.setRadiusWithPadding(maxShadowSize,useCompatPadding,preventCornerOverlap);
        updatePadding(cardHost);
    }
    /**
     * Clears padding when compat padding is off. Otherwise each side gets the rounded-up shadow
     * padding: radius 8 and shadow size 10 with overlap prevention give ceil(10.93)=11
     * horizontally and ceil(14.93)=15 vertically.
     */
    public void updatePadding(CardHost host) {
        if (!host.getUseCompatPadding()) {
            host.setPadding(0, 0, 0, 0);
            return;
        }

        float radius = getRadius(host);
        float shadowSize = getShadowSize(host);
        int hPadding = (int) Math.ceil(RoundRectShadowDrawable.horizontalPadding(radius, shadowSize
                , host.getPreventCornerOverlap()));
        int vPadding = (int) Math.ceil(RoundRectShadowDrawable.verticalPadding(radius, shadowSize
                , host.getPreventCornerOverlap()));
        host.setPadding(hPadding, vPadding, hPadding, vPadding);

    }

    @Override
    public void setColor(CardHost host, ColorStateList backgroundColor) {
        getCardDrawable(host).setColor(backgroundColor);
    }

    @Override
    public ColorStateList getColor(CardHost host) {
        return getCardDrawable(host).getColor();
    }

    @Override
    public float getElevation2(CardHost host) {
        return host.getHostView().getElevation();
    }

    @Override
    public float getRadius(CardHost host) {
        return getCardDrawable(host).getRadius();
    }

    @Override
    public void refreshRadius(CardHost cardHost) {
        // Reruns updateRadius with the drawable's current shadow size, so it picks up a new radius
        // or changed host flags.
        updateRadius(cardHost,getShadowSize(cardHost));
    }

    @Override
    public void setRadius(CardHost host, float radius) {
        // Changes only the drawable. Host padding is recomputed only when refreshRadius or
        // refreshPadding runs afterwards.
        getCardDrawable(host).setRadius(radius);
    }

    @Override
    public float getMinWidth(CardHost host) {
        // Leaves room for the shadow on both sides, so shadow size 10 gives 20.
        return getShadowSize(host) * 2;
    }

    @Override
    public void setElevation2(CardHost host, float elevation) {
        host.getHostView().setElevation(elevation);
    }

    @Override
    public void refreshPadding(CardHost cardHost) {
        // Does the same work as refreshRadius, since updateRadius always ends by recomputing
        // padding.
        updateRadius(cardHost, getShadowSize(cardHost));
    }


    @Override
    public float getShadowSize(CardHost host) {
        return getCardDrawable(host).getShadowSize();
    }

    @Override
    public void release() {
        // do nothing
    }

    @Override
    public float getMinHeight(CardHost host) {
        return getShadowSize(host) * 2;
    }

    /**
     * Casts the host background. A background that is not a RoundRectDrawable throws
     * ClassCastException, and a null background makes the callers fail with NullPointerException.
     */
    public final RoundRectDrawable getCardDrawable(CardHost host) {
        return (RoundRectDrawable) host.getBackground();
    }
}
