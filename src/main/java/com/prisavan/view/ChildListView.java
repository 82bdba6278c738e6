/*
 * A ListView that measures tall enough to show all its rows and never intercepts touches, for use
 * inside another scrolling container.
 */
package com.prisavan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * 展开全部条目且不拦截触摸事件的ListView
 */
public class ChildListView extends ListView {
        public ChildListView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        /**
         * The size must fit below the MeasureSpec mode bits; AT_MOST with this bound lets the list
         * report its full content height.
         */
        @Override
        public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            //进行测量
            int expandSpec = MeasureSpec.makeMeasureSpec(
                    Integer.MAX_VALUE >> 3, MeasureSpec.AT_MOST);
            //最大整形数向右移动3位 --->536870911像素
            super.onMeasure(widthMeasureSpec, expandSpec);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            //不拦截触摸事件，交给子View处理
            return false;
        }
    }
