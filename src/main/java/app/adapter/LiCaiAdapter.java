/*
 * Shows finance entries as rows, each with an icon, a name and a summary. replaceItems swaps in a
 * new set of entries and tells the list view to refresh. getView then inflates or recycles a row
 * and fills its three views from the entry at that position.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.talnono.R;

import com.prisavan.bean.LiCaiItemBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 理财条目的适配器
 */
public class LiCaiAdapter extends BaseAdapter {


    public List<LiCaiItemBean> items = new ArrayList<>();

    /**
     * Clears the list and copies all of list into it, so later changes to the caller's list do not
     * reach the adapter until it is called again; a null list makes addAll throw.
     */
    public void  replaceItems(List<LiCaiItemBean> list) {
        items.clear();
        items.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public  LiCaiItemBean getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Turns off the lint warning about loading a drawable through Resources.getDrawable(int)
     * instead of a compat helper.
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LiCaiViewHolder viewHolder;

        if (convertView == null) {
            viewHolder = new LiCaiViewHolder();

            // Inflating with parent and attachToRoot false keeps the row's layout parameters,
            // while the list view adds the row itself.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_main_licai_layout, parent, false);
            viewHolder.iconIv = convertView.findViewById(R.id.icon_iv);
            viewHolder.titleTv =  convertView.findViewById(R.id.title_tv);
            viewHolder.summaryTv =  convertView.findViewById(R.id.summary_tv);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (LiCaiViewHolder) convertView.getTag();
        }

        // getIcon is used as a drawable resource id, and an id that does not name a drawable makes
        // getDrawable throw.
        Drawable icon=parent.getContext().getResources().getDrawable(items.get(position).getIcon());
        viewHolder.iconIv.setImageDrawable(icon);
        viewHolder.titleTv.setText(items.get(position).getName());
        viewHolder.summaryTv.setText(items.get(position).getSummary());

        return convertView;
    }

    public class LiCaiViewHolder {
        public ImageView iconIv;
        public TextView titleTv;
        public TextView summaryTv;

    }
}
