/*
 * Builds one tab per adapter page inside a horizontal strip, each tab a FrameLayout holding a
 * centred title and a bottom line, and keeps the selected index in currentItem. Tab clicks go
 * through setCurrentItem, which turns the pager, and the pager's page-change callback writes
 * currentItem back; both paths end in updateSelection, which recolours the titles and shows only
 * the selected tab's line. Layout setters rebuild every tab, colour setters only restyle them, and
 * an adapter data change rebuilds through the registered observer.
 */
package com.prisavan.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A scrolling row of text tabs bound to a ViewPager: one tab per page with the adapter's page
 * title, the selected tab in the select colour with a bottom line of the set width, height and
 * colour under it. Tapping a tab turns the pager; turning the pager moves the selection.
 */
public class ModifyTabLayout extends HorizontalScrollView {

    private final LinearLayout tabStrip;
    private ViewPager viewPager;
    private PagerAdapter adapter;
    private int currentItem = 0;
    /**
     * Height of each tab in px, or a LayoutParams constant.
     */
    private int viewHeight = ViewGroup.LayoutParams.MATCH_PARENT;
    private int bottomLineWidth = ViewGroup.LayoutParams.MATCH_PARENT;
    private int bottomLineHeight;
    private int bottomLineBgResId = 0;
    private float textSize = 14;
    private int textColorSelectId = 0;
    private int textColorUnSelectId = 0;

    /**
     * Rebuilds the tabs whenever the adapter reports a data change, for example after
     * notifyDataSetChanged.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            populateTabs();
        }
    };

    public ModifyTabLayout(Context context) {
        this(context, null);
    }

    public ModifyTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // fillViewport stretches the strip to the visible width so the weighted tabs can share it.
        setFillViewport(true);
        // Default line height of 2 dp, in px.
        bottomLineHeight = (int) (2 * getResources().getDisplayMetrics().density);
        tabStrip = new LinearLayout(context);
        tabStrip.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabStrip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setViewHeight(int height) {
        viewHeight = height;
        populateTabs();
    }

    public void setBottomLineWidth(int width) {
        bottomLineWidth = width;
        populateTabs();
    }

    public void setBottomLineHeight(int height) {
        bottomLineHeight = height;
        populateTabs();
    }

    public void setBottomLineHeightBgResId(int colorResId) {
        bottomLineBgResId = colorResId;
        populateTabs();
    }

    public void setTextSize(float sp) {
        textSize = sp;
        populateTabs();
    }

    public void setmTextColorSelectId(int colorResId) {
        textColorSelectId = colorResId;
        updateSelection();
    }

    public void setmTextColorUnSelectId(int colorResId) {
        textColorUnSelectId = colorResId;
        updateSelection();
    }

    public void setupWithViewPager(ViewPager pager) {
        // Unregisters from the previous adapter so a replaced adapter no longer triggers rebuilds
        // here.
        if (adapter != null) {
            adapter.unregisterDataSetObserver(observer);
        }
        viewPager = pager;
        adapter = pager == null ? null : pager.getAdapter();
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        if (pager != null) {
            // Keeps currentItem in step when the pager turns, whether by swipe or by code.
            pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    currentItem = position;
                    updateSelection();
                }
            });
            // Starts from the pager's current page so the right tab is highlighted at once.
            currentItem = pager.getCurrentItem();
        }
        populateTabs();
    }

    public void setCurrentItem(int position) {
        currentItem = position;
        if (viewPager != null && viewPager.getAdapter() != null
                && position >= 0 && position < viewPager.getAdapter().getCount()) {
            // An out-of-range position still becomes currentItem but leaves the pager alone; with
            // 3 pages, position 5 highlights no tab.
            viewPager.setCurrentItem(position);
        }
        updateSelection();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    private void populateTabs() {
        tabStrip.removeAllViews();
        // Picks up an adapter that was set on the pager after setupWithViewPager, and starts
        // observing it.
        if (viewPager != null && adapter == null) {
            adapter = viewPager.getAdapter();
            if (adapter != null) {
                adapter.registerDataSetObserver(observer);
            }
        }
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            final int index = i;
            FrameLayout tab = new FrameLayout(getContext());
            TextView title = new TextView(getContext());
            CharSequence text = adapter.getPageTitle(i);
            title.setText(text == null ? "" : text);
            title.setGravity(Gravity.CENTER);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            // The title is added first and the line second; updateSelection reads them by these
            // child indices.
            tab.addView(title, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            View line = new View(getContext());
            // An id of 0 leaves the line without a background.
            if (bottomLineBgResId != 0) {
                line.setBackgroundResource(bottomLineBgResId);
            }
            FrameLayout.LayoutParams lineParams = new FrameLayout.LayoutParams(bottomLineWidth, bottomLineHeight,
                    Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            tab.addView(line, lineParams);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Goes through setCurrentItem so a click both turns the pager and updates the
                    // highlight.
                    setCurrentItem(index);
                }
            });
            // Width 0 with weight 1 splits the strip equally among the tabs.
            tabStrip.addView(tab, new LinearLayout.LayoutParams(0, viewHeight, 1));
        }
        updateSelection();
    }

    private void updateSelection() {
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            ViewGroup tab = (ViewGroup) tabStrip.getChildAt(i);
            TextView title = (TextView) tab.getChildAt(0);
            View line = tab.getChildAt(1);
            boolean selected = i == currentItem;
            int colorId = selected ? textColorSelectId : textColorUnSelectId;
            // A colour id of 0 leaves the title's current colour as it is.
            if (colorId != 0) {
                title.setTextColor(ContextCompat.getColor(getContext(), colorId));
            }
            line.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
        }
    }
}
