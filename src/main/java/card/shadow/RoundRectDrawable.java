/*
 * Draws a card background as an anti-aliased rounded rectangle, filled with the colour the
 * ColorStateList gives for the drawable's current state. When insetForPadding is set, updateBounds
 * shrinks the rectangle by the shadow padding that RoundRectShadowDrawable computes. The same
 * rectangle is used for drawing and for the view outline. Every change to the bounds, radius or
 * shadow settings recomputes the rectangle before the drawable is invalidated.
 */
package card.shadow;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * The card background: a rounded rectangle in the card colour, inset by the shadow size when the
 * card keeps padding for its shadow.
 */
public class RoundRectDrawable extends Drawable {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
    private final RectF boundsF = new RectF();
    private final Rect boundsI = new Rect();
    private float radius;
    private float shadowSize;
    private boolean insetForPadding;
    /**
     * Only passed on to the padding helpers; it does not change the radius that is drawn.
     */
    private boolean insetForRadius;
    private ColorStateList color;

    public RoundRectDrawable(ColorStateList backgroundColor, float radius) {
        this.radius = radius;
        setColor(backgroundColor);
    }

    /**
     * Recomputes the rectangle from the current bounds so the new padding shows without waiting
     * for a bounds change.
     */
    public void setRadiusWithPadding(float shadowSize, boolean insetForPadding, boolean insetForRadius) {
        this.shadowSize = shadowSize;
        this.insetForPadding = insetForPadding;
        this.insetForRadius = insetForRadius;
        updateBounds(getBounds());
        invalidateSelf();
    }

    public float getShadowSize() {
        return shadowSize;
    }

    public float getRadius() {
        return radius;
    }

    public void setRadius(float radius) {
        // An unchanged radius returns early and skips the recompute and the redraw.
        if (radius == this.radius) {
            return;
        }
        this.radius = radius;
        updateBounds(getBounds());
        invalidateSelf();
    }

    public ColorStateList getColor() {
        return color;
    }

    public void setColor(ColorStateList color) {
        // A null list becomes a transparent (0) colour list, so the later state lookups never see
        // null.
        this.color = color == null ? ColorStateList.valueOf(0) : color;
        paint.setColor(this.color.getColorForState(getState(), this.color.getDefaultColor()));
        invalidateSelf();
    }

    private void updateBounds(Rect bounds) {
        boundsF.set(bounds.left, bounds.top, bounds.right, bounds.bottom);
        boundsI.set(bounds);
        if (insetForPadding) {
            float h = RoundRectShadowDrawable.horizontalPadding(radius, shadowSize, insetForRadius);
            float v = RoundRectShadowDrawable.verticalPadding(radius, shadowSize, insetForRadius);
            // Rounds up to whole pixels. For example, a horizontal padding of 10.2 insets 11 px on
            // each side, so the fill does not reach into the shadow area.
            boundsI.inset((int) Math.ceil(h), (int) Math.ceil(v));
            // The float rectangle copies the integer one, so the drawn shape matches the outline
            // set in getOutline.
            boundsF.set(boundsI);
        }
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        updateBounds(bounds);
    }

    @Override
    protected boolean onStateChange(int[] state) {
        int newColor = color.getColorForState(state, color.getDefaultColor());
        // Returns false when the colour for the new state is unchanged, which tells the framework
        // that no redraw is needed.
        if (newColor == paint.getColor()) {
            return false;
        }
        paint.setColor(newColor);
        return true;
    }

    @Override
    public boolean isStateful() {
        return color.isStateful() || super.isStateful();
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawRoundRect(boundsF, radius, radius, paint);
    }

    @Override
    public void getOutline(Outline outline) {
        outline.setRoundRect(boundsI, radius);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Reports OPAQUE whatever colour or alpha is set.
        return PixelFormat.OPAQUE;
    }
}
