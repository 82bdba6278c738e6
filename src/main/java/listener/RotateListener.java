package listener;

import android.animation.ValueAnimator;
import android.widget.ImageView;

/** Events of the lucky-draw wheel ({@link com.prisavan.view.luckydraw.WheelSurfView}). */
public interface RotateListener {
    /** The wheel stopped on slice {@code what} (1-based, as given to startRotate) with its title. */
    void onRotateEnd(int what, String reward);

    /** The wheel's centre "go" button was tapped. */
    void onStartClick(ImageView goImageView);

    /** A frame of the spin. */
    void onRotating(ValueAnimator animator);
}
