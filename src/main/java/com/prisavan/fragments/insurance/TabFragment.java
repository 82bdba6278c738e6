/*
 * Shows a date picker inside an inflated layout. The picker starts on a fixed date, and its change
 * listener has an empty body, so picked dates are not reported anywhere. newInstance builds the
 * fragment without arguments.
 */
package com.prisavan.fragments.insurance;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;

import androidx.fragment.app.Fragment;

import cn.talnono.R;

import com.prisavan.fragments.BaseFragmentNew;

public class TabFragment extends BaseFragmentNew {
    public View rootView;
    public DatePicker datePicker;

    public void initDatePicker() {
        datePicker = (DatePicker) rootView.findViewById(R.id.date_picker);
        // The month argument is zero-based, so 3 selects the fourth month.
        datePicker.init(2021, 3, 13, new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_tab, null);
        initDatePicker();
        return rootView;
    }


    public static Fragment newInstance() {
        return new TabFragment();
    }
}
