/*
 * Lets the user pick a date no later than the present moment and posts each change on the default
 * EventBus as a JSON string with ispage "3". onCreateView inflates the layout and then runs
 * initDatePicker. That method recolours the picker's dividers, caps the date, sets the starting
 * date and attaches the listener, and the listener keeps selectedDate in step with the picker.
 */
package com.prisavan.fragments.insurance;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import org.greenrobot.eventbus.EventBus;

import cn.talnono.R;

import com.alibaba.fastjson.JSONObject;
import com.prisavan.fragments.BaseFragmentNew;

import java.lang.reflect.Field;

public class TabThreeFragment extends BaseFragmentNew {
    public View rootView;
    public DatePicker datePicker;
    /**
     * Keeps this initial value until the first change event overwrites it.
     */
    public String selectedDate="1988-08-08";

    public final void setDividerColor(DatePicker datePicker) {
        // Assumes the picker's spinner layout, where two nested LinearLayouts hold only
        // NumberPicker children; any other structure throws ClassCastException. In each column,
        // the first field named mSelectionDivider receives the parsed colour, and the break then
        // moves on to the next column.
        LinearLayout llt1 = (LinearLayout) datePicker.getChildAt(0);
        LinearLayout llt2 = (LinearLayout) llt1.getChildAt(0);
        for (int i = 0; i < llt2.getChildCount(); i++) {
            NumberPicker numberPicker = (NumberPicker) llt2.getChildAt(i) ;
            Field[] pickerFields2 = NumberPicker.class.getDeclaredFields();
            for (Field pf : pickerFields2) {
                if ("mSelectionDivider".equals(pf.getName())) {
                    pf.setAccessible(true);
                    try {
                        pf.set(numberPicker, new ColorDrawable(Color.parseColor("#FFFBF5")));
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                    break;
                }
            }
        }

    }

    public void initDatePicker(){
        datePicker = (DatePicker) rootView.findViewById(R.id.date_picker);
        setDividerColor(datePicker);
        // Dates later than the current time cannot be selected.
        datePicker.setMaxDate(System.currentTimeMillis());
        // Month 0 is January, because the month argument is zero-based.
        datePicker.init(1980, 0, 1, new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // monthOfYear is shifted by one and no part is zero-padded, so year 1990,
                // monthOfYear 4 and day 7 give "1990-5-7".
                selectedDate = year+"-"+(monthOfYear+1)+"-"+dayOfMonth;
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("datetime", selectedDate);
                jsonObject.put("ispage", "3");
                EventBus.getDefault().post("" + jsonObject);
            }
        });

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_tab_three, null);
        initDatePicker();

        return rootView;
    }
}
