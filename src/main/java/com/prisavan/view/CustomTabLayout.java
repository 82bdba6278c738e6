/*
 * A TabLayout whose tabs use a custom title view that is restyled when the selection changes. The
 * constructor registers the selection listener before any tab exists. setTabTitles builds every
 * tab with the unselected style and then adds one tab as selected, which fires the listener so
 * that tab takes the selected style. setTextStyles only replaces the stored values. Existing tabs
 * pick up new values at their next selection change. The static getters read the same fields.
 */
package com.prisavan.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.talnono.R;

import com.google.android.material.tabs.TabLayout;

import java.util.List;

public class CustomTabLayout extends TabLayout {

    public Context context;


    public CustomTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        // Registering here means the first addTab(tab, true) in setTabTitles already triggers
        // onTabSelected.
        addTabStateListener();
    }

    /**
     * Field initializers run after super() returns and before the rest of the constructor body, so
     * resources are available. These colours are resolved once, per instance.
     */
    public int selectedTextColor = getResources().getColor(R.color.g333333);
    public int unselectedTextColor = getResources().getColor(R.color.g999999);
    public int selectedTextStyle = Typeface.NORMAL;
    public int unselectedTextStyle = Typeface.NORMAL;

    /**
     * Both sizes are in sp, as setTextSize applies them with COMPLEX_UNIT_SP.
     */
    public float selectedTextSize = 17.0f;
    public float unselectedTextSize = 15.0f;

    /**
     * titleLayout must contain tab_text_title, and the listener also needs tab_iv. If selectedTab
     * matches no index, no tab is added as selected by this call.
     */
    public void setTabTitles(List<String> list, int titleLayout, int selectedTab) {

        int count = list.size();
        for (int i = 0; i < count; i++) {
            Tab tab = newTab().setCustomView(titleLayout);
            TextView titleTV = (TextView) tab.getCustomView()
                    .findViewById(R.id.tab_text_title);


            // Every tab starts unselected. Only selection through the listener gives one the
            // selected style.
            titleTV.setTextColor(unselectedTextColor);
            titleTV.setTextSize(TypedValue.COMPLEX_UNIT_SP,unselectedTextSize);
            titleTV.setTypeface(Typeface.defaultFromStyle(unselectedTextStyle));
            titleTV.setText(list.get(i));

            //当前项
            if (i == selectedTab) {
                // Selecting the tab here calls onTabSelected, and the previously selected tab gets
                // onTabUnselected.
                addTab(tab, true);
            }else {
                addTab(tab, false);
            }
        }

    }

    /**
     * Stores values only. No tab is restyled until its selection changes.
     */
    public void setTextStyles(int selectedTextColor,
                              int unselectedTextColor,
                              int selectedTextStyle,
                              int unselectedTextStyle,
                              float selectedTextSize,
                              float unselectedTextSize){
        this.selectedTextColor = selectedTextColor;
        this.selectedTextSize = selectedTextSize;
        this.selectedTextStyle = selectedTextStyle;
        this.unselectedTextColor = unselectedTextColor;
        this.unselectedTextSize = unselectedTextSize;
        this.unselectedTextStyle = unselectedTextStyle;
    }

    public final void addTabStateListener(){
        addOnTabSelectedListener(new OnTabSelectedListener() {
            @Override
            public void onTabSelected(Tab tab) {
                if (tab.getCustomView() != null) {
                    TextView titleTV = (TextView) tab.getCustomView()
                            .findViewById(R.id.tab_text_title);
                    ImageView iv = (ImageView) tab.getCustomView()
                            .findViewById(R.id.tab_iv);

                    //选中样式
                    titleTV.setTextColor(selectedTextColor);
                    titleTV.setTextSize(TypedValue.COMPLEX_UNIT_SP,selectedTextSize);
                    titleTV.setTypeface(Typeface.defaultFromStyle(selectedTextStyle));
                    titleTV.setVisibility(View.VISIBLE);
                    // The icon shows only on the selected tab.
                    iv.setVisibility(View.VISIBLE);

                }
            }

            @Override
            public void onTabUnselected(Tab tab) {
                if (tab.getCustomView() != null) {
                    TextView titleTV = (TextView) tab.getCustomView()
                            .findViewById(R.id.tab_text_title);
                    ImageView iv = (ImageView) tab.getCustomView()
                            .findViewById(R.id.tab_iv);
                    //未选中样式
                    titleTV.setTextColor(unselectedTextColor);
                    titleTV.setTextSize(TypedValue.COMPLEX_UNIT_SP,unselectedTextSize);
                    titleTV.setTypeface(Typeface.defaultFromStyle(unselectedTextStyle));
                    titleTV.setVisibility(View.VISIBLE);
                    // INVISIBLE keeps the icon's space, so an unselected tab keeps the same layout
                    // as a selected one.
                    iv.setVisibility(View.INVISIBLE);

                }

            }

            @Override
            public void onTabReselected(Tab tab) {

            }
        });
    }

    public static int getSelectedTextStyle(CustomTabLayout tabLayout){
        return tabLayout.selectedTextStyle;
    }

    public static int getSelectedTextColor(CustomTabLayout tabLayout){
        return tabLayout.selectedTextColor;
    }

    public static float getSelectedTextSize(CustomTabLayout tabLayout){
        return tabLayout.selectedTextSize;
    }
    public static int getUnselectedTextStyle(CustomTabLayout tabLayout){
        return tabLayout.unselectedTextStyle;
    }

    public static int getUnselectedTextColor(CustomTabLayout tabLayout){
        return tabLayout.unselectedTextColor;
    }

    public static float getUnselectedTextSize(CustomTabLayout tabLayout){
        return tabLayout.unselectedTextSize;
    }



}
