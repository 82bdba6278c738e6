/*
 * Shows a wheel of amounts taken from values and posts the chosen amount on the default EventBus.
 * onCreateView inflates the layout and then calls initPicker, which needs rootView to be set.
 * initPicker binds numberPicker, maps indices 0 to 19 onto the displayed strings, and only then
 * restyles the picker through reflection, because both helpers act on the picker it has just
 * bound. The change listener turns the selected index back into a plain number string.
 */
package com.prisavan.fragments.insurance;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;

import org.greenrobot.eventbus.EventBus;

import cn.talnono.R;

import com.alibaba.fastjson.JSONObject;
import com.prisavan.fragments.BaseFragmentNew;

import java.lang.reflect.Field;

/**
 * Lets the user pick an amount from values and reports each change as JSON through EventBus with
 * ispage set to "5".
 */
public class TabFiveFragment extends BaseFragmentNew implements NumberPicker.Formatter {
    public View rootView;
    public NumberPicker numberPicker;
    /**
     * The display order is not ascending: indices 0 to 10 hold 10万 to 100万, and indices 11 to 19
     * hold 1万 to 9万. Every entry contains 万, which the listener's substring relies on.
     */
    public String[] values = {"10万","15万","20万", "30万", "40万", "50万", "60万", "70万", "80万", "90万", "100万", "1万", "2万","3万", "4万", "5万", "6万", "7万", "8万", "9万"};


    public void initPicker(){
        //设置NumberPicker的最大和最小值
        numberPicker = rootView.findViewById(R.id.numberpicker);
        numberPicker = rootView.findViewById(R.id.numberpicker);
        //设置NumberPicker要显示的数组
        numberPicker.setDisplayedValues(values);
        numberPicker.setMinValue(0);
        // The maximum is values.length - 1, so each index from 0 to 19 maps to exactly one
        // displayed string.
        numberPicker.setMaxValue(values.length - 1);

        //隐藏分割线
        hideSelectionDivider();

        //设置NumberPicker字体颜色
        setPickerTextColor(numberPicker, Color.BLACK);

        numberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {

                // The amount sent is the entry at newVal, the index now selected. For example,
                // moving to index 1 sends "15" taken from "15万".
                if (newVal < values.length) {
                    String s = values[newVal];
                    // Keeps the text before 万, so index 11 ("1万") sends "1" and index 10 ("100万")
                    // sends "100".
                    String amount = s.substring(0,s.indexOf("万"));
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("meny", amount);
                    jsonObject.put("ispage", "5");
                    // Concatenating with "" posts the JSON text as a String, so subscribers
                    // receive a String event rather than a JSONObject.
                    EventBus.getDefault().post("" + jsonObject);

                }

            }
        });
    }




    /**
     * Finds the first EditText child, sets the colour on both the wheel's private paint and that
     * EditText, and redraws; the break stops after the first success. The field is looked up on
     * the runtime class of numberPicker. If reflection fails, the warning is logged and the loop
     * goes on to any later children.
     */
    public final void setPickerTextColor(NumberPicker numberPicker, int color) {
        final int count = numberPicker.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = numberPicker.getChildAt(i);
            if (child instanceof EditText) {
                try {
                    Field selectorWheelPaintField = numberPicker.getClass()
                            .getDeclaredField("mSelectorWheelPaint");

                    selectorWheelPaintField.setAccessible(true);
                    ((Paint)selectorWheelPaintField.get(numberPicker)).setColor(color);
                    ((EditText) child).setTextColor(color);

                    numberPicker.invalidate();
                    break;

                } catch (NoSuchFieldException e) {
                    Log.w("setTextColor", e);

                } catch (IllegalAccessException e) {
                    Log.w("setTextColor", e);

                } catch (IllegalArgumentException e) {
                    Log.w("setTextColor", e);
                }
            }
        }
    }


    /**
     * Scans NumberPicker's declared fields for mSelectionDivider and replaces its value on the
     * numberPicker field with a white drawable. It therefore has to run after numberPicker is
     * assigned; failures are only printed.
     */
    public final void hideSelectionDivider() {
        for(Field f : NumberPicker.class.getDeclaredFields()) {
            if (f.getName().equals("mSelectionDivider")) {
                f.setAccessible(true);
                try {
                    f.set(numberPicker, new ColorDrawable(Color.WHITE));
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means the layout_ attributes on the layout's root are not
        // applied.
        rootView = inflater.inflate(R.layout.fragment_tab_five, null);
        initPicker();
        return rootView;
    }

    @Override
    public String format(int i) {
        // Valid only for i from 0 to 19; any other index throws ArrayIndexOutOfBoundsException.
        return values[i];
    }
}
