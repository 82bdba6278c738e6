/*
 * Wraps a list of values of any type in a single wheel picker. Each value becomes display text
 * (Float and Double with two decimals), the wheel shows those texts, and the index the wheel
 * reports is kept as selectedIndex. createView, called by the base picker, builds the wheel with
 * an optional label beside it and an optional fixed width. confirm passes the last selected index
 * to the confirm listener. setItems may be called before or after the view exists, and once it
 * exists it also refreshes the wheel.
 */
package cn.talnono.view;

import android.app.Activity;
import androidx.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util.DensityUtil2;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class OptionPicker<T> extends AbstractWheelPicker {

    public interface OnPickerItemSelectedListener<T> {
        void onItemSelected(int index, T item);
    }

    public interface OnPickerConfirmListener<T> {
        void onConfirmed(int selectedIndex);
    }


    /**
     * Null until createView runs; setItems checks for that before touching it.
     */
    private WheelView wheelView;
    private int selectedIndex;
    private List<T> items;
    private List<String> itemTexts;
    private OnPickerItemSelectedListener<T> itemSelectListener;
    private OnPickerConfirmListener<T> confirmListener;
    private String label;
    private int fixedWidth;

    public OptionPicker(Activity activity, List<T> items) {
        super(activity);
        this.items = new ArrayList<>();
        this.itemTexts = new ArrayList<>();
        this.selectedIndex = 0;
        // An empty label means createView adds no label view. The -99 width below is the sentinel
        // for no fixed width.
        this.label = "";
        this.fixedWidth = -99;
        setItems(items);
    }

    public void setItems(List<T> items) {
        // Null or empty input is ignored, keeping the previous items and texts. Otherwise the
        // caller's list is kept by reference and its display texts are rebuilt.
        if (items == null || items.size() == 0)
            return;

        this.items = items;
        itemTexts.clear();
        for (T item : items) {
            itemTexts.add(toDisplayText(item));
        }
        if (wheelView != null) {
            wheelView.setData(itemTexts, selectedIndex);
        }
    }


    /**
     * Out-of-range indexes are ignored. This does not move an existing wheel; it only takes effect
     * at the next setData call.
     */
    public void setSelectedIndex(int selectedIndex) {
        if (selectedIndex >= 0 && selectedIndex < items.size()) {
            this.selectedIndex = selectedIndex;
        }
    }

    public void setConfirmListener(OnPickerConfirmListener<T> confirmListener) {
        this.confirmListener = confirmListener;
    }

    @NonNull
    @Override
    protected View createView() {
        // The constructor quietly ignores empty lists, so this fires when a picker was built with
        // null or empty items and never given any.
        if (items.size() == 0) {
            throw new IllegalArgumentException("Items can't be empty");
        }
        LinearLayout rootView = new LinearLayout(context);
        rootView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        rootView.setOrientation(LinearLayout.HORIZONTAL);
        rootView.setGravity( Gravity.CENTER);

        wheelView = createWheelView();
        rootView.addView(wheelView);
        // Without a label the wheel takes the base class's pickerWidth. With a label it wraps its
        // content so the label fits beside it.
        if(TextUtils.isEmpty(label)) {
            wheelView.setLayoutParams(new LinearLayout.LayoutParams(
                    pickerWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
        } else {
            wheelView.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            TextView labelView = createTextView();
            labelView.setText(label);
            rootView.addView(labelView);
        }

        wheelView.setData(itemTexts, selectedIndex);
        wheelView.setOnItemSelectListener(new WheelView.OnWheelItemSelectListener() {
            @Override
            public void onItemSelected(int index) {
                // Keeps selectedIndex in step with scrolling, so confirm reports whatever the
                // wheel last reported.
                selectedIndex = index;
                if (itemSelectListener != null)
                    itemSelectListener.onItemSelected(selectedIndex, items.get(index));
            }
        });

        // A fixed width in dp overrides both layout cases above. It is converted to pixels with
        // DensityUtil2.dpToPx.
        if (fixedWidth != -99) {
            ViewGroup.LayoutParams layoutParams = wheelView.getLayoutParams();
            layoutParams.width = DensityUtil2.dpToPx(context, fixedWidth);
            wheelView.setLayoutParams(layoutParams);
        }
        return rootView;
    }

    private String toDisplayText(T t) {
        String itemText = null;
        if(t instanceof Float || t instanceof Double) {
            // For example, 3.14159 shows as "3.14" and a Double of 2 as "2.00". Every other type
            // uses toString.
            DecimalFormat df = new DecimalFormat("0.00");
            itemText = df.format(t);
        }else{
            itemText = t.toString();
        }
        return itemText;
    }

    @Override
    public void confirm() {
        // Passes only the index; the listener has to look up the value itself.
        if (confirmListener != null) {
            confirmListener.onConfirmed(selectedIndex);
        }
    }


}
