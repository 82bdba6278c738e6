/*
 * Draws one tab label per fragment in a RecyclerView and marks the label at selectedIndex as
 * selected, leaving the rest unselected. The public style field chooses the item layout:
 * HORIZONTAL_RADIUS uses the rounded layout, and any other value, including null, uses the plain
 * one. Style is read only when holders are created, so changing it affects only holders created
 * afterwards.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import cn.talnono.R;

import java.util.List;

public class TabIndicatorAdapter extends RecyclerView.Adapter<TabIndicatorAdapter.TabIndicatorHolder> {
    public List<Fragment> fragments;
    /**
     * The adapter never changes this itself. A caller updates it and refreshes to move the
     * selection.
     */
    public int selectedIndex;
    public Context context;
    /**
     * Null by default, which selects the plain layout.
     */
    public IndicatorStyle style;


    public TabIndicatorAdapter(List<Fragment> fragments, int select, Context context) {
        this.fragments = fragments;
        this.selectedIndex = select;
        this.context = context;
    }

    @Override
    public void onBindViewHolder(TabIndicatorHolder holder, int position) {
        // Only the matching position is marked selected. Others are cleared explicitly because
        // holders are recycled.
        if (this.selectedIndex == position) {
            if (style == IndicatorStyle.HORIZONTAL_RADIUS) {
                holder.label.setSelected(true);
            } else
                holder.label.setSelected(true);
        } else {
            holder.label.setSelected(false);
        }
    }

    @Override
    public TabIndicatorHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        if (style == IndicatorStyle.HORIZONTAL_RADIUS) {
            view = LayoutInflater.from(context).inflate(R.layout.com_cr_icon_item_radius, parent, false);
        } else
            view = LayoutInflater.from(context).inflate(R.layout.com_cr_icon_item, parent, false);

        return new TabIndicatorHolder(view);
    }

    @Override
    public int getItemCount() {
        // Only the number of fragments is used; the fragment objects themselves are not read here.
        return fragments.size();
    }

    public class TabIndicatorHolder extends RecyclerView.ViewHolder {
        public TextView label;

        public TabIndicatorHolder(View itemView) {
            super(itemView);
            label = (TextView) itemView.findViewById(R.id.cr_tv);
        }
    }


    public enum IndicatorStyle {
        HORIZONTAL_RADIUS
    }
}
