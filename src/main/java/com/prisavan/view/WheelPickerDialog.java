/*
 * Single-column wheel picker dialog. setItems turns the items into display strings,
 * createContentView shows them in one WheelView with an optional label after it, and the confirm
 * button reports the index last selected. selectedIndex is the shared state: setItems and
 * createContentView pass it to the wheel, the wheel's select listener updates it, and
 * onRightClicked hands it to the confirm listener.
 */
package com.prisavan.view;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util.DensityUtil2;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class WheelPickerDialog<T> extends BaseWheelDialog {
	public List<T> items = new ArrayList<>();
	public List<String> itemTexts = new ArrayList<>();
	public int selectedIndex = 0;
    public WheelView wheelView;
    public String label = "";
    /**
     * -99 means no fixed width; any other value is a width in dp, applied to the wheel after its
     * layout params are set.
     */
    public int itemWidth = -99;

    public OnConfirmListener<T> confirmListener;
    public OnItemPickedListener<T> itemListener;
    public interface OnConfirmListener<T> {
        void onConfirm(int index);
    }

    //这个过程没用
    public interface OnItemPickedListener<T> {
        void onItemPicked(int index, T item);
    }
    
    public WheelPickerDialog(Activity activity, List<T> items) {
        super(activity);
        setItems(items);
    }
    
    public final String formateItem(T item) {
        String itemText;
        // Float and Double get two decimals, so 2.5 becomes "2.50"; other types use toString, so a
        // null item throws NullPointerException.
        if (item instanceof Float || item instanceof Double) {
        	DecimalFormat fnum = new DecimalFormat("0.00");
        	itemText = fnum.format(item);
        } else {
        	itemText = item.toString();
        }
        return itemText;
    }
    
    public void setItems(List<T> dataItems) {
    	// A null or empty list is ignored and the previous items stay. Otherwise the list is
    	// stored by reference and its texts are rebuilt, so later changes to the caller's list
    	// change items but not itemTexts.
    	if ((dataItems != null) && (dataItems.size() != 0)) {
    		items = dataItems;
    		itemTexts.clear();
    		for (T item : dataItems) {
    			itemTexts.add(formateItem(item));
    		}
    		// Before createContentView has run there is no wheel yet, and the texts are applied
    		// when it is built.
    		if (wheelView != null) {
    			wheelView.setItems(itemTexts, selectedIndex);
    		}
    	}
    }

    public void setSelectedIndex(int index) {
    	// Out-of-range indexes are ignored, and a new index only reaches the wheel on the next
    	// setItems or createContentView.
    	if ((index >= 0) && (index < items.size())) {
    		selectedIndex = index;
    	}
    }

    @Override
    public View createContentView() {
    	// Fires when the dialog was built with an empty or null list, since setItems then left
    	// items empty.
    	if (items.size() == 0) {
    		throw new IllegalArgumentException("Items can't be empty");
    	}
        LinearLayout layout = new LinearLayout(activity);
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER);
        wheelView = createWheelView();
        layout.addView(wheelView);
        // Without a label the wheel is screenWidth wide; with one, the wheel wraps its content and
        // the label sits to its right in the centred row.
        if (TextUtils.isEmpty(label)) {
            wheelView.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, WindowManager.LayoutParams.WRAP_CONTENT));
        } else {
            wheelView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT));
            TextView labelView = createTextView();
            labelView.setText(label);
            layout.addView(labelView);
        }
        wheelView.setItems(itemTexts, selectedIndex);
        
        wheelView.setOnItemSelectListener(new WheelView.OnItemSelectListener() {
            @Override
			public void onSelected(int index) {
            	// Keeps selectedIndex in step with scrolling, so onRightClicked reports the last
            	// selected item.
            	selectedIndex = index;
                if (itemListener != null) {
                    itemListener.onItemPicked(selectedIndex, items.get(index));
                }
            }

        });

        // Runs after the width chosen above, so a set itemWidth overrides both the screen-width
        // and the wrap-content case.
        if (itemWidth != -99) {
            ViewGroup.LayoutParams params = wheelView.getLayoutParams();
            params.width = DensityUtil2.dpToPx(activity, itemWidth);
            wheelView.setLayoutParams(params);
        }
        return layout;
    }

    @Override
    public void onRightClicked() {
        if (confirmListener != null) {
            confirmListener.onConfirm(selectedIndex); //其它信息通过items得到
        }
    }

    public void setConfirmListener(OnConfirmListener<T> confirmListener) {
        this.confirmListener = confirmListener;
    }

}
