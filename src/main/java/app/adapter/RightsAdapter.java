/*
 * Fills a list of permission rows, each with a title, a description and a state label. Rows are
 * recycled through a ViewHolder kept in the view tag. The state flag of each RightsManagementData
 * chooses both the label text and its colour.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.talnono.R;

import com.prisavan.bean.RightsManagementData;

import java.util.List;

public class RightsAdapter extends BaseAdapter {
    public Context context;
    public LayoutInflater mInflater;
    public List<RightsManagementData> items;
    public RightsAdapter(Context context) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
    }

    public void setItems(List<RightsManagementData> items) {
        // Keeps a reference and does not call notifyDataSetChanged, so the caller must refresh the
        // list.
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list counts as empty until setItems is called.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Inflates with no parent, so the list sets the row's layout params when it attaches
            // it.
            view = mInflater.inflate(R.layout.adapter_rights_management, null);
            viewHolder.titleTv = (TextView) view.findViewById(R.id.id_tv_title);
            viewHolder.contentTv = (TextView) view.findViewById(R.id.id_tv_content);
            viewHolder.stateTv = (TextView) view.findViewById(R.id.id_tv_state);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            view = convertView;
        }
        viewHolder.titleTv.setText(items.get(position).getTitle());
        viewHolder.contentTv.setText(items.get(position).getContent());
        // A true state shows the granted label "已允许" in grey. A false state shows the settings
        // prompt "权限设置" in the other colour.
        if (items.get(position).getState()) {
            viewHolder.stateTv.setTextColor(context.getResources().getColor(R.color.g8b8b8b));
            viewHolder.stateTv.setText("已允许");
        } else {
            viewHolder.stateTv.setTextColor(context.getResources().getColor(R.color.g6d8feb));
            viewHolder.stateTv.setText("权限设置");
        }


        return view;
    }

    public class ViewHolder {
        public TextView titleTv;
        public TextView contentTv;
        public TextView stateTv;

    }
}
