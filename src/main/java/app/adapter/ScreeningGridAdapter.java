/*
 * Fills a grid with ScreeningData.Data entries, each shown as one text cell whose text color and
 * background follow the entry's isChoose flag. setListEntity swaps the list and redraws, and
 * getView reuses cells through a holder kept in the view tag.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.talnono.R;

import com.prisavan.bean.ScreeningData;

import java.util.List;

public class ScreeningGridAdapter extends BaseAdapter {

    public Context context;
    public List<ScreeningData.Data> list;

    /**
     * This context is used for inflation and for every color and drawable lookup.
     */
    public ScreeningGridAdapter(Context context) {
        this.context = context;
    }

    public void setListEntity(List<ScreeningData.Data> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list == null ? 0 :list.size();
    }

    @Override
    public Object getItem(int position) {
        // Not guarded for a null list. The grid asks only for positions below getCount, which is 0
        // while the list is null.
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ScreeningViewHolder holder;
        if (convertView == null) {
            holder = new ScreeningViewHolder();
            // Inflated without a parent, so the layout_* attributes of the cell's root view are
            // not applied.
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_screening_grid, null);
            holder.setTitleView(convertView.findViewById(R.id.id_tv_title));
            convertView.setTag(holder);
        } else {
            holder = (ScreeningViewHolder) convertView.getTag();
        }

        // Both branches set text color and background, so a recycled cell never keeps the previous
        // entry's selection look.
        if (list.get(position).isChoose()) {
            holder.getTitleView().setTextColor(context.getResources().getColor(R.color.g333333));
            holder.getTitleView().setBackground(context.getDrawable(R.drawable.selector_choose_grid_true));
        } else {
            holder.getTitleView().setTextColor(context.getResources().getColor(R.color.g5d5d5d));
            holder.getTitleView().setBackground(context.getDrawable(R.drawable.selector_choose_grid_false));
        }
        holder.getTitleView().setText(list.get(position).getTitle());
        return convertView;
    }

    public class ScreeningViewHolder {
        public TextView titleTv;

        public TextView getTitleView() {
            return titleTv;
        }

        public void setTitleView(TextView titleTv) {
            this.titleTv = titleTv;
        }
    }

}
