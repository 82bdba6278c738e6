package app.util;

import android.content.Context;
import android.view.View;

import androidx.swiperefreshlayout.widget.CircularProgressDrawable;

/** 加载中的转圈动画：start() 开始转动，stop() 停止 */
public class LoadingDrawable extends CircularProgressDrawable {

    public LoadingDrawable(Context context, View parent) {
        super(context);
    }

    public void setColors(int... colors) {
        setColorSchemeColors(colors);
    }

    /** 圆弧的起止位置，0 到 1 */
    public void setRange(float start, float end) {
        setStartEndTrim(start, end);
    }

    public void setScale(float scale) {
        setArrowScale(scale);
    }
}
