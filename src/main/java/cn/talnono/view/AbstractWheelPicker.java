/*
 * Base for pickers that build their wheel and label views from a shared set of styling fields.
 * Subclasses adjust the protected fields, then call createWheelView or createTextView. Each of
 * these copies the current values into a freshly made view, so a field change only reaches views
 * made afterwards.
 */
package cn.talnono.view;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 滚轮选择器抽象类
 *
 */
public abstract class AbstractWheelPicker extends BasePicker<View> {

    /* text */
    protected float lineSpaceMultiplier = 2;
    protected int textPadding = -1;
    protected int textSize = 16;
    protected Typeface typeface = Typeface.DEFAULT;

    /* divider  */
    protected int dividerColor = 0xFFBBBBBB;


    /* color */
    protected int selectedTextColor = 0xFF0288CE;
    protected int textColor = 0xFF0288CE;

    /* offset */
    protected int offset = 3;

    /**
     * Defaults to true and is the only field with a public setter here; set it before the wheels
     * are created, since createWheelView copies it once.
     */
    protected boolean cycleDisable = true;

    protected boolean useWeight = true;
    protected boolean textSizeAutoFit = true;

    protected WheelView.WheelDividerConfig dividerConfig = new WheelView.WheelDividerConfig();

    public AbstractWheelPicker(Activity activity) {
        super(activity);
    }

    public void setCycleDisable(boolean cycleDisable) {
        this.cycleDisable = cycleDisable;
    }

    protected WheelView createWheelView() {
        WheelView wheelView = new WheelView(activity);
        wheelView.setLineSpaceMultiplier(lineSpaceMultiplier);
        wheelView.setTextPadding(textPadding);
        wheelView.setTextSize(textSize);
        wheelView.setTypeface(typeface);
        // Only dividerColor and selectedTextColor reach the wheel; textColor is used by
        // createTextView alone.
        wheelView.setColors(dividerColor, selectedTextColor);
        wheelView.setDividerConfig(dividerConfig);
        wheelView.setOffset(offset);
        wheelView.setCycleDisable(cycleDisable);
        wheelView.setUseWeight(useWeight);
        wheelView.setTextSizeAutoFit(textSizeAutoFit);
        return wheelView;
    }

    protected TextView createTextView() {
        TextView textView = new TextView(activity);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(params);
        textView.setTextColor(textColor);
        // TextView.setTextSize(float) reads the value as scaled pixels, so the default 16 gives
        // 16sp labels.
        textView.setTextSize(textSize);
        return textView;
    }
}
