/*
 * LinearLayout sized from the system status bar height, read from the platform status_bar_height
 * dimension; the height is 0 before KitKat or when that resource is missing. The layout attribute
 * at index 0 chooses a mode. Mode 0, the default and also the value used without attributes, makes
 * the view exactly as tall as the status bar. Mode 1 keeps normal measuring and adds the status
 * bar height as top padding.
 */
package cn.talnono.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import androidx.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import cn.talnono.R;

/**
 * 获取手机状态栏高度   4.4以下设置为0
 */

public class StatusBarHeightView extends LinearLayout {
    // 手机状态栏的高度
    private int statusBarHeight;
    //布局的模式
    private int statusBarMode;

    public StatusBarHeightView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        loadStatusBarHeight(attrs);
    }

    public StatusBarHeightView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadStatusBarHeight(attrs);
    }


    public StatusBarHeightView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr);
        loadStatusBarHeight(attrs);
    }

    private void loadStatusBarHeight(@Nullable AttributeSet attrs) {
        //获取status_bar_height资源的ID
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        // Before KitKat the height is 0, so mode 0 collapses the view and mode 1 adds no padding.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (resourceId > 0) {
                //根据资源ID获取响应的尺寸值
                statusBarHeight = getResources().getDimensionPixelSize(resourceId);
            }
        } else {
            statusBarHeight = 0;
        }

        //从布局中获取配置参数
        if (attrs != null) {
            TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.StatusBarHeightView);
            statusBarMode = array.getInt(0, 0);
            array.recycle();
        }

        if (statusBarMode == 1) {
            //拓展并沉浸式状态栏
            setPadding(0, statusBarHeight, 0, 0);
        }
    }


    /**
     * 重写一下父类的onMeasure方法，模式为0时让View的高度等于状态栏的高度
     *
     * @param widthMeasureSpec
     * @param heightMeasureSpec
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (statusBarMode == 0) {

            //重新设置布局大小
            setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec)
                    , statusBarHeight);
        } else {
            //使用父类原始的方法，让其自适应
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
