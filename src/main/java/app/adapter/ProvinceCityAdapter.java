/*
 * Binds a ListView of province or city entries. Each row shows the entry's name, a check mark when
 * the entry is marked chosen, and an arrow on the last row only. setProvinces keeps the list by
 * reference and rebinds, and a null list counts as empty. Selection state lives in the
 * ProvinceCityData items, so the caller changes it there and then rebinds.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.talnono.R;

import com.prisavan.bean.ProvinceCityData;

import java.util.List;

/**
 * 省份城市list的Adapter
 */
public class ProvinceCityAdapter extends BaseAdapter {
    public Context context;
    public List<ProvinceCityData> provinces;
    public LayoutInflater mInflater;

    public ProvinceCityAdapter(Context context) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return provinces == null ? 0 : provinces.size();
    }

    @Override
    public Object getItem(int position) {
        return provinces.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ProvinceCityAdapter.ViewHolder holder = null;
        if (convertView == null) {
            holder = new ProvinceCityAdapter.ViewHolder();
            convertView = mInflater.inflate(R.layout.adapter_province_city, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.id_tv_city_name);
            holder.checkView = (ImageView) convertView.findViewById(R.id.id_image_choose_true);
            holder.arrowView = (TextView) convertView.findViewById(R.id.id_tv_down);
            convertView.setTag(holder);
        } else {
            holder = (ProvinceCityAdapter.ViewHolder) convertView.getTag();
        }
        holder.nameView.setText(provinces.get(position).getCityName());
        // Color and check-mark visibility are set in both branches, so a recycled row never
        // carries over another entry's selection state.
        if (provinces.get(position).isChoose()) {
            // 被选中
            holder.nameView.setTextColor(context.getResources().getColor(R.color.gf7aa42));
            holder.checkView.setVisibility(View.VISIBLE);
        } else {
            // 没被选中
            holder.nameView.setTextColor(context.getResources().getColor(R.color.g333333));
            holder.checkView.setVisibility(View.GONE);
        }
        // Checked against the current size, so with 5 entries only position 4 shows the arrow.
        // Because both branches set it, a row that was last before the list grew loses its arrow
        // on rebind.
        if (position == provinces.size() - 1) {
            // 仅最后一个元素显示
            holder.arrowView.setVisibility(View.VISIBLE);
        } else {
            // 隐藏
            holder.arrowView.setVisibility(View.GONE);
        }

        return convertView;
    }

    public class ViewHolder {
        public TextView nameView, arrowView;
        public ImageView checkView;

    }

    public void setProvinces(List<ProvinceCityData> provinces) {
        this.provinces = provinces;
        // 通知数据改变
        notifyDataSetChanged();
    }
}
