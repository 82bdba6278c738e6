/*
 * GridView measured against a very large AT_MOST height, so all rows are laid out and the grid
 * does not scroll on its own inside a scrolling parent.
 */
package cn.talnono.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 此类表示自定义的一个GridView,该GridView无滚动条
 */
public class NoScrollGridView extends GridView {
    public NoScrollGridView(Context context,
                            AttributeSet attrs) {
        super(context, attrs);
    }

    public NoScrollGridView(Context context) {
        super(context);
    }

    public NoScrollGridView(Context context,
                            AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);

        // The 50 is added to the size part of the packed spec, which raises the limit by 50 px.
        super.onMeasure(widthMeasureSpec, expandSpec+50);
    }
}
