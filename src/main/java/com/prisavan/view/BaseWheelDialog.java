/*
 * Keeps the wheel styling as public fields and copies them onto each WheelView built by
 * createWheelView and each label TextView built by createTextView, so subclasses choose the look
 * by setting fields before they build their content. The constructor replaces the selected and
 * label colours with the activity's theme colours, so a subclass that wants other colours has to
 * set them after super() returns.
 */
package com.prisavan.view;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.talnono.R;

import androidx.core.content.ContextCompat;
import app.ui.BaseDialog2;

/**
 * 可以滚动的弹窗基类
 */
public abstract class BaseWheelDialog extends BaseDialog2<View> {

    public float lineSpacing = 2.0F;
    public int textPadding = -1;
    public int textSize = 16;
    public Typeface typeface = Typeface.DEFAULT;
    /**
     * Colour of the unselected wheel items; selectedTextColor is used for the selected item, and
     * textColor only for labels made by createTextView.
     */
    public int normalTextColor = 0xFFBBBBBB;
    public int selectedTextColor = 0xFF0288CE;
    public int textColor = 0xFF0288CE;
    public int offset = 3;
    public boolean cycleDisable = true;
    public boolean useWeight = true;
    public boolean autoFitText = true;
    public WheelView.DividerConfig dividerConfig = new WheelView.DividerConfig();

    public BaseWheelDialog(Activity activity) {
        super(activity);
        int themeBar = ContextCompat.getColor(activity, R.color.theme_home_button_end);
        int themeBarTitle = ContextCompat.getColor(activity, R.color.theme_home_button_text);
        // The theme colour replaces the field defaults for the selected item and for labels, and
        // is also passed to the divider and both button colour setters.
        selectedTextColor = themeBar;
        textColor = themeBar;
        setDividerColor(themeBar);
        setLeftButtonTextColor(themeBar);
        setRightButtonTextColor(themeBar);
        messageTextColor = themeBarTitle;
        if (dividerConfig == null) {
            dividerConfig = new WheelView.DividerConfig();
        }
        dividerConfig.setColor(themeBarTitle);
    }

    /**
     * Labels use textColor, not selectedTextColor, and TextView.setTextSize takes textSize in sp,
     * so 16 means 16sp.
     */
    public TextView createTextView() {
        TextView label = new TextView(activity);
        label.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        label.setTextColor(textColor);
        label.setTextSize(textSize);
        return label;
    }

    /**
     * Reads every styling field at call time, so changes made after a wheel exists do not reach
     * that wheel.
     */
    public WheelView createWheelView() {
        WheelView wheelView = new WheelView(activity);
        wheelView.setLineSpaceMultiplier(lineSpacing);
        wheelView.setTextPadding(textPadding);
        wheelView.setTextSize(textSize);
        wheelView.setTypeface(typeface);
        wheelView.setTextColor(normalTextColor, selectedTextColor);
        wheelView.setDividerConfig(dividerConfig);
        wheelView.setOffset(offset);
        wheelView.setCycleDisable(cycleDisable);
        wheelView.setUseWeight(useWeight);
        wheelView.setTextSizeAutoFit(autoFitText);
        return wheelView;
    }

    /**
     * Only stores the flag, so it affects wheels made by later createWheelView calls.
     */
    public void setCycleDisable(boolean cycleDisable) {
        this.cycleDisable = cycleDisable;
    }
}
