/*
 * Wires two checkboxes of an insurance questionnaire view to the target fragment. A click on
 * either box calls the target's changeRadios with the clicked view as a CheckBox. The target's
 * radios list is filled with both boxes in id order. unbind undoes all of this once: it clears the
 * list, detaches both listeners and drops the stored views.
 */
package com.prisavan.fragments.insurance;

import android.view.View;
import android.widget.CheckBox;

import butterknife.Unbinder;

import cn.talnono.R;

import binding.ClickListener;
import binding.ViewFinder;

public class InsuranceOneFragment_ViewBinding implements Unbinder {
  public InsuranceOneFragment target;

  public View checkbox1View;

  public View checkbox2View;

  public InsuranceOneFragment_ViewBinding(final InsuranceOneFragment target, View source) {
    this.target = target;

    View view;
    // The checkbox views are kept in fields only so that unbind can remove their click listeners
    // later.
    view = ViewFinder.findRequiredView(source, R.id.checkbox1, "method 'changeRadios'");
    checkbox1View = view;
    view.setOnClickListener(new ClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.changeRadios(ViewFinder.findClickedViewAsType(clickedView, "doClick", 0, "changeRadios", 0, CheckBox.class));
      }
    });
    view = ViewFinder.findRequiredView(source, R.id.checkbox2, "method 'changeRadios'");
    checkbox2View = view;
    view.setOnClickListener(new ClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.changeRadios(ViewFinder.findClickedViewAsType(clickedView, "doClick", 0, "changeRadios", 0, CheckBox.class));
      }
    });
    // checkbox1 comes first and checkbox2 second, so code that indexes radios sees that order.
    target.radios = ViewFinder.asList(new CheckBox[]{ViewFinder.findRequiredViewAsType(source, R.id.checkbox1, "field 'radios'", CheckBox.class), ViewFinder.findRequiredViewAsType(source, R.id.checkbox2, "field 'radios'", CheckBox.class)});
  }

  @Override
  public void unbind() {
    InsuranceOneFragment target = this.target;
    // target is nulled on the first call, so a second unbind throws here instead of clearing
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.radios = null;

    checkbox1View.setOnClickListener(null);
    checkbox1View = null;
    checkbox2View.setOnClickListener(null);
    checkbox2View = null;
  }
}
