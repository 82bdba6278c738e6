/*
 * ExpandableListView that measures itself tall enough for all its visible group and child rows,
 * for use inside a ScrollView, by overriding only onMeasure.
 */
package com.prisavan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ExpandableListView;

/**
 * 自定义ExpandableListView控件不带滚动条，通常用来和ScrollView搭配使用
 *
 */
public class MyExpandableList extends ExpandableListView {

	public MyExpandableList(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 高度按最大值测量，以展开显示全部内容
	 */
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Shifting by 2 keeps the size within the 30 bits a MeasureSpec holds for it.
		super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(
				Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST));
	}

}
