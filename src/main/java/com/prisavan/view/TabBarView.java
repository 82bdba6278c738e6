/*
 * Horizontally scrolling row of text tabs built from a list of titles. setData stores the titles
 * and calls refreshTabs, which inflates one item per title into the container, lets the item
 * listener adjust each item, and then highlights the first tab. setSelectedPostion gives the
 * previously selected item the plain look again and the new one the highlighted look, keeping the
 * index in selectedPosition. The listener sees items only from rebuilds that run after it is set,
 * so it should be set before setData.
 */
package com.prisavan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.talnono.R;

import java.util.List;

public class TabBarView extends HorizontalScrollView {

    public Context context;
    public LinearLayout tabContainer;
    public LayoutInflater inflater;
    public View rootView;
    public List<String> titles;
    /**
     * Index of the highlighted child in tabContainer; it is stored even when no child exists at
     * that index.
     */
    public int selectedPosition = 0;
    public ItemListener itemListener;

    public TabBarView (Context context, AttributeSet attrs){
        this(context, attrs, 0);
    }

    public TabBarView (Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public final void init(Context context, AttributeSet attrs){
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.setBackgroundColor(getResources().getColor(R.color.white));
        this.setHorizontalScrollBarEnabled(false);
        // This hiding is undone straight away, because refreshTabs below sets the view visible
        // even when there are no titles yet.
        this.setVisibility(GONE);
        rootView = inflater.inflate(R.layout.tab_view_title, this);
        tabContainer = rootView.findViewById(R.id.evening_tab_list);
        refreshTabs();
    }

    /**
     * Clears and rebuilds every item on each call, so styling from earlier listener calls is lost
     * unless the listener reapplies it.
     */
    public final void refreshTabs(){
        tabContainer.removeAllViews();
        setVisibility(VISIBLE);
        if(titles != null){
            for(int i = 0; i < titles.size(); i++){
                View item = View.inflate(context, R.layout.tab_view_title_item, null);
                TextView title = item.findViewById(R.id.tab_item_title);
                title.setTextColor(getResources().getColor(R.color.g999999));
                title.setBackground(getResources().getDrawable(R.drawable.shape_evening_paper_lable));
                title.setText(titles.get(i));
                // The tag holds the title text, so a handler can tell which tab a view is from the
                // view alone.
                item.setTag(titles.get(i));
                Log.i("tt",titles.get(i));
                // Called before addView, so the listener gets the item while it has no parent yet.
                if(itemListener != null) {
                    itemListener.onItemBound(item, i);
                }
                tabContainer.addView(item);
            }
            // Resetting to 0 after a rebuild also replaces an old index that may point past the
            // new list.
            setSelectedPostion(0);
        }
    }

    public void setData(List<String> titles){
        this.titles = titles;
        refreshTabs();
    }

    /**
     * An out-of-range position finds no child, so nothing is highlighted, yet the index is still
     * stored; e.g. 5 on three tabs leaves all three plain and selectedPosition at 5.
     */
    public void setSelectedPostion(int position){
        // 默认未选中
        View lastView = tabContainer.getChildAt(selectedPosition);
        if(lastView != null){
            TextView title = lastView.findViewById(R.id.tab_item_title);
            title.setTextColor(getResources().getColor(R.color.g999999));
            title.setBackground(getResources().getDrawable(R.drawable.shape_evening_paper_lable));
        }

        // 指定位置选中
        View view = tabContainer.getChildAt(position);

        if(view != null){
            // 根据位置寻找View
            TextView title = view.findViewById(R.id.tab_item_title);
            title.setTextColor(getResources().getColor(R.color.g010101));
            title.setBackground(getResources().getDrawable(R.drawable.shape_evening_no_paper_lable));
        }

        this.selectedPosition = position;
    }

    public void setOnItemListener(ItemListener itemListener){
        this.itemListener = itemListener;
    }

    public static interface ItemListener{
        public void onItemBound(View view, int position);
    }
}
