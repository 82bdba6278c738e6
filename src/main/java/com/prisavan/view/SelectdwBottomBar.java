/*
 * A bottom-bar layout with a numeric badge. The constructor inflates a layout into this view and
 * hides the badge, addCount adds to a running total and shows it, and reset zeroes the total and
 * hides the badge again.
 */
package com.prisavan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.talnono.R;

public class SelectdwBottomBar extends RelativeLayout {
	public Context context;
	public TextView badgeView;
	public int badgeCount = 0;

	public SelectdwBottomBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);

	}

	public SelectdwBottomBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;

		LayoutInflater inflater = LayoutInflater.from(context);
		// attachToRoot is true, so the inflated layout is added as a child of this view. The badge
		// TextView is looked up inside it.
		RelativeLayout layview = (RelativeLayout) inflater.inflate(R.layout.selectdw_baottonbar, this, true);
		badgeView = (TextView) layview.findViewById(R.id.shuzi_dw);
		badgeView.setVisibility(GONE);
	}

	/**
	 * n = 0 still shows the badge with the current total. A negative n throws a checked Exception
	 * and leaves the count unchanged.
	 */
	public void addCount(int n) throws Exception {
		if (n >= 0) {
			badgeView.setVisibility(VISIBLE);
			badgeCount += n;
			// Totals of 100 or more display "99+", while badgeCount keeps the exact sum.
			if (badgeCount < 100) {
				badgeView.setText(badgeCount + "");
			} else {
				badgeView.setText("99+");
			}

		} else {
			throw new Exception(SelectdwBottomBar.class.getSimpleName() + " add(int n).The param must be a positive num");
		}
	}

	public void reset() {
		badgeCount = 0;
		badgeView.setVisibility(GONE);
	}

}
