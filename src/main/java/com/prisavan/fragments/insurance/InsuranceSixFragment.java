/*
 * Lets the user pick a monthly house-loan amount from a fixed list on a NumberPicker and stores it
 * in the questionnaire's preferences under "onevalue_houseLoan". The stored value is "0" for no
 * loan and otherwise the digits before "元" in the chosen option. initViews saves the default once,
 * then saves again on every picker change and on confirm before advancing. Two reflection helpers
 * restyle the picker by writing its private divider drawable and selector-wheel paint.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import cn.talnono.R;

import com.prisavan.activities.QuestionnaireActivity;
import com.prisavan.fragments.BaseFragmentNew;

import java.lang.reflect.Field;

public class InsuranceSixFragment extends BaseFragmentNew implements NumberPicker.Formatter {
    public View rootView;
    public QuestionnaireActivity questionnaire;
    public TextView stepBackView;
    public NumberPicker numberPicker;
    public Button confirmButton;
    /**
     * The list has 21 entries: index 0 means no loan, and index k from 1 to 20 is k×1000 yuan, so
     * index 3 is "3000元".
     */
    public String[] houseLoanOptions = new String[]{"无房贷", "1000元", "2000元", "3000元", "4000元",
            "5000元", "6000元", "7000元", "8000元","9000元",
            "10000元", "11000元", "12000元", "13000元","14000元",
            "15000元", "16000元", "17000元", "18000元","19000元", "20000元",
    };
    public String loanValue = "0";

    /**
     * Only the first EditText child that succeeds is recolored before the method returns.
     * getDeclaredField on the picker's runtime class finds only fields declared in that exact
     * class, so for a subclass it throws NoSuchFieldException. That is logged, and the loop moves
     * on to the next child.
     */
    public static void setPickerTextColor(NumberPicker picker, int color) {
        final int count = picker.getChildCount();

        for (int i = 0; i < count; i++) {
            View child = picker.getChildAt(i);
            if (child instanceof EditText) {
                try {
                    Field selectorWheelPaintField =
                            picker.getClass().getDeclaredField("mSelectorWheelPaint");

                    selectorWheelPaintField.setAccessible(true);
                    ((Paint) selectorWheelPaintField.get(picker)).setColor(color);
                    ((EditText) child).setTextColor(color);
                    // invalidate makes the wheel redraw with the new paint color.
                    picker.invalidate();
                    return;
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

    public void initViews(){
        if (getActivity()!= null){
            questionnaire = (QuestionnaireActivity) getActivity();
        }
        // The default "0" is saved up front so the preference is set even if the picker is never
        // touched.
        questionnaire.saveToPreferences("onevalue_houseLoan", ""+loanValue, questionnaire);

        stepBackView = rootView.findViewById(R.id.stepback);
        stepBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                questionnaire.previousPage();
            }
        });

        numberPicker = rootView.findViewById(R.id.numberpicker);
        numberPicker.setDisplayedValues(houseLoanOptions);
        numberPicker.setMinValue(0);
        // The range runs from 0 to length−1, so every picker value indexes exactly one entry in
        // houseLoanOptions.
        numberPicker.setMaxValue(houseLoanOptions.length-1);
        removeSelectionDivider();
        setPickerTextColor(numberPicker, Color.BLACK);
        numberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int i, int j) {
                // Example: j = 3 gives "3000元"; indexOf("元") is 4, so substring(0, 4) yields
                // "3000".
                if (houseLoanOptions[j].equals("无房贷")){
                    loanValue = "0";
                }else {
                    String option = houseLoanOptions[j];
                    loanValue = option.substring(0, option.indexOf("元"));
                }

                questionnaire.saveToPreferences("onevalue_houseLoan", ""+loanValue, questionnaire);
            }
        });

        confirmButton = rootView.findViewById(R.id.btn_confirm);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                questionnaire.saveToPreferences("onevalue_houseLoan", ""+loanValue, questionnaire);
                questionnaire.nextPage();
            }
        });
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.insurance_sixlayout, null);
        initViews();
        return rootView;
    }

    /**
     * Scans the fields declared on NumberPicker itself for mSelectionDivider and replaces it with
     * a white drawable. If no such field exists, nothing changes and nothing is logged.
     * numberPicker must already be assigned when this runs.
     */
    public final void removeSelectionDivider() {
        Field[] pickerFields = NumberPicker.class.getDeclaredFields();
        for (Field pf: pickerFields){
            if (pf.getName().equals("mSelectionDivider")) {
                pf.setAccessible(true);
                try {
                    pf.set(numberPicker, new ColorDrawable(Color.WHITE));
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (Resources.NotFoundException e){
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public String format(int i) {
        return houseLoanOptions[i];
    }
}
