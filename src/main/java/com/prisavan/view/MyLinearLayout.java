/*
 * A plain LinearLayout with only the constructor that layout inflation calls.
 */
package com.prisavan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class MyLinearLayout extends LinearLayout {
	public MyLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
