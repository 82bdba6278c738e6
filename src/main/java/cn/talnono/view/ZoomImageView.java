package cn.talnono.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

/**
 * A full-screen network image that grows out of the thumbnail it was opened from: setStartBounds gives the
 * thumbnail's size and its place on the screen, prepareTransition arms the zoom, which runs once the image is
 * shown and the view laid out.
 */
public class ZoomImageView extends NetworkImageView {
    private static final long DURATION = 300;

    private int startWidth;
    private int startHeight;
    private int startX;
    private int startY;
    private boolean transitionPending;

    public ZoomImageView(Context context) {
        super(context);
    }

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStartBounds(int width, int height, int x, int y) {
        startWidth = width;
        startHeight = height;
        startX = x;
        startY = y;
    }

    public void prepareTransition() {
        transitionPending = true;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (drawable != null) {
            post(this::runTransition);
        }
    }

    private void runTransition() {
        if (!transitionPending || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        transitionPending = false;
        if (startWidth <= 0 || startHeight <= 0) {
            return;
        }
        int[] own = new int[2];
        getLocationOnScreen(own);
        setPivotX(0);
        setPivotY(0);
        setScaleX((float) startWidth / getWidth());
        setScaleY((float) startHeight / getHeight());
        setTranslationX(startX - own[0]);
        setTranslationY(startY - own[1]);
        animate().scaleX(1f).scaleY(1f).translationX(0).translationY(0).setDuration(DURATION).start();
    }
}
