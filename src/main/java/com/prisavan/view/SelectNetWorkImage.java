/*
 * A Volley NetworkImageView with only the XML-inflation constructor.
 */
package com.prisavan.view;

import android.content.Context;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

public class SelectNetWorkImage extends NetworkImageView {

	public SelectNetWorkImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
