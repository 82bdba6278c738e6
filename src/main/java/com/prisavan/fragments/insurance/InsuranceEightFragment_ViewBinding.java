/*
 * Binder for InsuranceEightFragment. The constructor looks up the four checkboxes in the inflated
 * view, sends each click to changeRadios and fills the fragment's radios list. unbind removes
 * those click listeners and drops the references, so it must follow the constructor on the same
 * instance.
 */
package com.prisavan.fragments.insurance;

import android.view.View;
import android.widget.CheckBox;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import butterknife.Unbinder;

import cn.talnono.R;

public class InsuranceEightFragment_ViewBinding implements Unbinder {
    public InsuranceEightFragment target;
    /**
     * Each checkbox view is kept here so unbind can clear its click listener.
     */
    public View checkbox1View;
    public View checkbox2View;
    public View checkbox3View;
    public View checkbox4View;

    public InsuranceEightFragment_ViewBinding(final InsuranceEightFragment target, View view) {
        this.target = target;

        // findRequiredView throws when the id is absent from the layout. The description string
        // names the binding in that error.
        View checkbox1 = Utils.findRequiredView(view, R.id.checkbox1, "method 'changeRadios'");
        checkbox1View = checkbox1;
        // The debouncing listener drops a rapid repeat click. castParam turns the clicked view
        // into the CheckBox that changeRadios expects.
        checkbox1.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.changeRadios(Utils.castParam(clickedView,"doClick",0,"changeRadios",0, CheckBox.class));
            }
        });
        View checkbox2 = Utils.findRequiredView(view, R.id.checkbox2, "method 'changeRadios'");
        checkbox2View = checkbox2;
        checkbox2.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.changeRadios(Utils.castParam(clickedView,"doClick",0,"changeRadios",0, CheckBox.class));
            }
        });
        View checkbox3 = Utils.findRequiredView(view, R.id.checkbox3, "method 'changeRadios'");
        checkbox3View = checkbox3;
        checkbox3.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.changeRadios(Utils.castParam(clickedView,"doClick",0,"changeRadios",0, CheckBox.class));
            }
        });
        View checkbox4 = Utils.findRequiredView(view, R.id.checkbox4, "method 'changeRadios'");
        checkbox4View = checkbox4;
        checkbox4.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.changeRadios(Utils.castParam(clickedView,"doClick",0,"changeRadios",0, CheckBox.class));
            }
        });
        // The list keeps the order checkbox1 to checkbox4. listFilteringNull leaves out any null
        // entries.
        target.radios = Utils.listFilteringNull(new CheckBox[]{
                Utils.findRequiredViewAsType(view, R.id.checkbox1, "field 'radios'", CheckBox.class),
                Utils.findRequiredViewAsType(view, R.id.checkbox2, "field 'radios'", CheckBox.class),
                Utils.findRequiredViewAsType(view, R.id.checkbox3, "field 'radios'", CheckBox.class),
                Utils.findRequiredViewAsType(view, R.id.checkbox4, "field 'radios'", CheckBox.class)});
    }

    @Override
    public void unbind() {
        // target is cleared first, so the binder no longer holds the fragment after unbind.
        InsuranceEightFragment target = this.target;
        this.target = null;
        target.radios = null;
        checkbox1View.setOnClickListener(null);
        checkbox1View = null;
        checkbox2View.setOnClickListener(null);
        checkbox2View = null;
        checkbox3View.setOnClickListener(null);
        checkbox3View = null;
        checkbox4View.setOnClickListener(null);
        checkbox4View = null;
    }
}
