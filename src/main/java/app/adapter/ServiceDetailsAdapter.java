/*
 * Fills a list with service names, showing each name as a title under a fixed description chosen
 * by matching the name exactly against three known strings. setItems copies the given names into
 * the adapter's own list and refreshes it. getView reuses recycled row views through a holder
 * stored in each view's tag.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.talnono.R;

import java.util.ArrayList;
import java.util.List;

public class ServiceDetailsAdapter extends BaseAdapter {

    public Context context;
    /**
     * setItems copies into this list rather than keeping the caller's list, so later changes to
     * the caller's list only show after another setItems call. Passing null to setItems makes
     * addAll throw.
     */
    public List<String> items = new ArrayList<>();

    public ServiceDetailsAdapter(Context context) {
        this.context = context;
    }

    public  void setItems(List<String> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ServiceViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_service_details, parent, false);
            holder = new ServiceViewHolder();
            holder.titleView = convertView.findViewById(R.id.id_title_tv);
            holder.detailsView = convertView.findViewById(R.id.id_details_tv);
            convertView.setTag(holder);
        }else {
            holder = (ServiceViewHolder) convertView.getTag();
        }
        holder.titleView.setText(items.get(position)+"");
        // Any name other than the three known ones gets an empty description, which also clears
        // text left on a recycled row.
        if (items.get(position).toString().equals("严选优师")){
            holder.detailsView.setText("严选每一位老师，确保教学效果落地");
        }else if (items.get(position).toString().equals("高清视频")){
            holder.detailsView.setText("大纲全部考点高清视频讲解，移动课堂APP，\n随时随地听课");
        }else if (items.get(position).toString().equals("在线答疑")){
            holder.detailsView.setText("24小时老师线上答疑服务，随时随地提问");
        }else {
            holder.detailsView.setText("");
        }
        return convertView;
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int postion) {
        return items != null ? items.get(postion) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class ServiceViewHolder {
        public TextView titleView;
        public TextView detailsView;
    }
}
