/*
 * A LinearLayout that the user drags up and down by moving its top margin on each touch move. The
 * margin stays between 0 and the parent's height minus a 25dp gap, so a strip of the layout stays
 * in view at the bottom. The parent height is read on the first layout where it is still unknown,
 * and refreshLayout clears it so it is read again.
 */
package cn.talnono.questionnew;

import android.content.Context;
import androidx.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.util.DensityUtil2;

public class GroupOBJQuestionLayout extends LinearLayout {
	private int parentHeight;
	private int lastY;
	private int minBottomGap;

	public GroupOBJQuestionLayout(Context context) {
		super(context);
	}

	public GroupOBJQuestionLayout(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
	}

	public GroupOBJQuestionLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// A parent height of 0 leaves this at 0, so the next layout tries again; until then moves
		// only clamp at the top.
		if (parentHeight <= 0) {
			minBottomGap = DensityUtil2.dpToPx(getContext(), 25f);
			parentHeight = ((ViewGroup) getParent()).getHeight();
		}
	}

	/**
	 * Reads the parent height again on the next layout, after the parent has changed size.
	 */
	public void refreshLayout() {
		parentHeight = 0;
		requestLayout();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int minTop;
		int rawY = (int)event.getRawY();

		switch (event.getAction()){
			case MotionEvent.ACTION_DOWN:

				break;
			case MotionEvent.ACTION_MOVE:

				MarginLayoutParams lp = (MarginLayoutParams) getLayoutParams();
				// rawY is screen-based, so the change since the last event is the same wherever
				// the layout has moved.
				minTop = lp.topMargin + (rawY - lastY);
				if (minTop < 0) {
					minTop = 0;
				}

				// With parentHeight 1000 and a 75px gap, a top of 950 leaves 50, which is 75 or
				// less, so the top becomes 925.
				if (parentHeight > 0 && parentHeight - minTop <= minBottomGap) {
					minTop = parentHeight - minBottomGap;
				}

				lp.topMargin = minTop;
				setLayoutParams(lp);
				requestLayout();
				break;
			default:
				break;
		}
		// This is updated on every event, down included, so the first move is measured from the
		// touch-down point.
		lastY = rawY;
		return true;
	}
}
