/*
 * Extends the AppCompat seek bar so that a drag only starts when the finger goes down near the
 * left end; a press farther right is swallowed along with the moves after it, until the next
 * press.
 */
package cn.talnono.view;

import android.content.Context;
import androidx.appcompat.widget.AppCompatSeekBar;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 *文件名：VerificationSeekBar
 *包名：cn.talnono.view
 */
public class VerificationSeekBar extends AppCompatSeekBar {

    private int slideThreshold = 80;
    private boolean dragEnabled = true;

    public VerificationSeekBar(Context context) {
        super(context);
    }

    public VerificationSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerificationSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 自定义的seek bar
     * 如果按下位置超过阙值 不再响应进度的改变
     *
     * @param event the touch event
     * @return flag
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            dragEnabled = true;
            // Rejects presses with x above 100 pixels (threshold 80 plus 20): x 100 passes, x 101
            // does not.
            if (x - slideThreshold > 20) {
                dragEnabled = false;
                return true;
            }
        }

        // Up and cancel events still reach the seek bar while dragging is off.
        if (event.getAction() == MotionEvent.ACTION_MOVE && !dragEnabled) {
            return true;
        }

        return super.dispatchTouchEvent(event);
    }
}
