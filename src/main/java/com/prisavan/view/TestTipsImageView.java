package com.prisavan.view;

import android.content.Context;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

/**
 * Cover image of a micro-class (test tips) row, loaded from the network like the other covers.
 */
public class TestTipsImageView extends NetworkImageView {

    public TestTipsImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
