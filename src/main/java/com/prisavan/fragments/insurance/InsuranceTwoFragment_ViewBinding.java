/*
 * Connects InsuranceTwoFragment to eight checkbox views found under a given root view. The
 * constructor looks up each of checkbox1 to checkbox8 twice. The first lookup returns a plain View
 * that gets a click listener, which forwards to target.changeCheckBoxs. The second returns a
 * CheckBox that goes into target.checkBoxes. The stored views and the target are the state unbind
 * reads later, so unbind can only follow construction, and it undoes both the listeners and the
 * array assignment.
 */
package com.prisavan.fragments.insurance;

import android.view.View;
import android.widget.CheckBox;

import butterknife.Unbinder;

import cn.talnono.R;

import binding.ClickListener;
import binding.ViewFinder;

/**
 * Keeps the fragment and the eight views that have listeners, so unbind can reach them after the
 * constructor returns.
 */
public class InsuranceTwoFragment_ViewBinding implements Unbinder {
    public InsuranceTwoFragment target;
    /**
     * viewCheckbox1 to viewCheckbox8 each hold the view found for the matching id from checkbox1
     * to checkbox8, one field per id, so their listeners can be detached later.
     */
    public View viewCheckbox1;

    public View viewCheckbox2;

    public View viewCheckbox3;
    public View viewCheckbox4;
    public View viewCheckbox5;
    public View viewCheckbox6;
    public View viewCheckbox7;
    public View viewCheckbox8;

    /**
     * resource is the root in which every id is searched. The string arguments name the binding
     * being made and are passed along with each lookup.
     */
    public InsuranceTwoFragment_ViewBinding(final InsuranceTwoFragment target, View resource) {
        this.target = target;
    // All eight listeners have the same shape: the clicked view p0 is cast to CheckBox before the
    // call, so changeCheckBoxs receives the tapped box itself and not its position.
    View view =ViewFinder.findRequiredView(resource, R.id.checkbox1, "method 'changeCheckBoxs'");
    this.viewCheckbox1 = view;
        view.setOnClickListener(new ClickListener() {
        @Override
        public void doClick(View p0) {
            target.changeCheckBoxs(ViewFinder.castParam(p0, "doClick", 0, "changeCheckBoxs", 0, CheckBox.class));
        }
    });
    View view2 = ViewFinder.findRequiredView(resource, R.id.checkbox2, "method 'changeCheckBoxs'");
       this.viewCheckbox2 = view2;
        view2.setOnClickListener(new ClickListener() {
        @Override
        public void doClick(View p0) {
            target.changeCheckBoxs(ViewFinder.castParam(p0, "doClick", 0, "changeCheckBoxs", 0, CheckBox.class));
        }
    });
    View view3 = ViewFinder.findRequiredView(resource, R.id.checkbox3, "method 'changeCheckBoxs'");
       this.viewCheckbox3 = view3;
        view3.setOnClickListener(new ClickListener() {
        @Override
        public void doClick(View p0) {
            target.changeCheckBoxs(ViewFinder.castParam(p0, "doClick", 0, "changeCheckBoxs", 0, CheckBox.class));
        }
    });
    View view4 = ViewFinder.findRequiredView(resource, R.id.checkbox4, "method 'changeCheckBoxs'");
       this.viewCheckbox4 = view4;
        view4.setOnClickListener(new ClickListener() {
        @Override
        public void doClick(View p0) {
            target.changeCheckBoxs(ViewFinder.castParam(p0, "doClick", 0, "changeCheckBoxs", 0, CheckBox.class));
        }
    });
    View view5 = ViewFinder.findRequiredView(resource, R.id.checkbox5, "method 'changeCheckBoxs'");
       this.viewCheckbox5 = view5;
        view5.setOnClickListener(new ClickListener() {
        @Override
        public void doClick(View p0) {
            target.changeCheckBoxs(ViewFinder.castParam(p0, "doClick", 0, "changeCheckBoxs", 0, CheckBox.class));
        }
    });
    View view6 =ViewFinder.findRequiredView(resource, R.id.checkbox6, "method 'changeCheckBoxs'");
    this.viewCheckbox6 = view6;
       view6.setOnClickListener(new ClickListener() {
        @Override
        public void doClick(View p0) {
            target.changeCheckBoxs(ViewFinder.castParam(p0, "doClick", 0, "changeCheckBoxs", 0, CheckBox.class));
        }
    });
    View view7 = ViewFinder.findRequiredView(resource, R.id.checkbox7, "method 'changeCheckBoxs'");
    this.viewCheckbox7= view7;
        view7.setOnClickListener(new ClickListener() {
        @Override
        public void doClick(View p0) {
            target.changeCheckBoxs(ViewFinder.castParam(p0, "doClick", 0, "changeCheckBoxs", 0, CheckBox.class));
        }
    });
    View view8 = ViewFinder.findRequiredView(resource, R.id.checkbox8, "method 'changeCheckBoxs'");
       this.viewCheckbox8 = view8;
        view8.setOnClickListener(new ClickListener() {
        @Override
        public void doClick(View p0) {
            target.changeCheckBoxs(ViewFinder.castParam(p0, "doClick", 0, "changeCheckBoxs", 0, CheckBox.class));
        }
    });
        // The array runs from checkbox1 to checkbox8, so target.checkBoxes[0] is checkbox1 and
        // index 7 is checkbox8. filteringNull receives the array only after all eight typed
        // lookups have run.
        target.checkBoxes = ViewFinder.filteringNull(new CheckBox[]{ViewFinder.findRequiredViewAsType(resource, R.id.checkbox1, "field 'checkBoxes'", CheckBox.class), ViewFinder.findRequiredViewAsType(resource, R.id.checkbox2, "field 'checkBoxes'", CheckBox.class), ViewFinder.findRequiredViewAsType(resource, R.id.checkbox3, "field 'checkBoxes'", CheckBox.class), ViewFinder.findRequiredViewAsType(resource, R.id.checkbox4, "field 'checkBoxes'", CheckBox.class), ViewFinder.findRequiredViewAsType(resource, R.id.checkbox5, "field 'checkBoxes'", CheckBox.class), ViewFinder.findRequiredViewAsType(resource, R.id.checkbox6, "field 'checkBoxes'", CheckBox.class), ViewFinder.findRequiredViewAsType(resource, R.id.checkbox7, "field 'checkBoxes'", CheckBox.class), ViewFinder.findRequiredViewAsType(resource, R.id.checkbox8, "field 'checkBoxes'", CheckBox.class)});
    }

    /**
     * Releases target.checkBoxes and the stored views with their listeners.
     */
    @Override
    public void unbind() {
        // The fragment is copied to a local before the field is cleared, so its checkBoxes can
        // still be released afterwards.
        InsuranceTwoFragment target = this.target;
        this.target = null;
        target.checkBoxes = null;
        // Listeners are removed through the stored fields before those fields are nulled below; in
        // the reverse order there would be no references left to detach them from.
        View[] views = {viewCheckbox1, viewCheckbox2, viewCheckbox3, viewCheckbox4, viewCheckbox5, viewCheckbox6, viewCheckbox7, viewCheckbox8};
        for (View view : views) {
            view.setOnClickListener(null);
        }
        // Dropping the references means this binding no longer holds on to the checkbox views.
        viewCheckbox1 = viewCheckbox2 = viewCheckbox3 = viewCheckbox4 = null;
        viewCheckbox5 = viewCheckbox6 = viewCheckbox7 = viewCheckbox8 = null;
    }
}
