/*
 * Shows filter groups, each as a title above a grid of options drawn by ScreeningGridAdapter.
 * Tapping an option makes it the only chosen one in its group by setting the choose flag on the
 * ScreeningData items. It then reports the group's value and the chosen id to
 * OnScreenSelectListener and refreshes the grid. setScreeningList keeps the given list rather than
 * a copy, so selections change the caller's data directly.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.talnono.R;

import com.prisavan.bean.ScreeningData;
import com.prisavan.tools.myGridView.MyGridView;

import java.util.List;

public class ScreeningAdapter extends BaseAdapter {
    /**
     * Null until setScreeningList is called, and getCount reports 0 in that case.
     */
    public List<ScreeningData> screeningList;
    public Context context;
    public LayoutInflater inflater;
    public OnScreenSelectListener listener;

    public ScreeningAdapter(Context context, OnScreenSelectListener listener) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.listener = listener;
    }

    public void setScreeningList(List<ScreeningData> screeningList) {
        this.screeningList = screeningList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return screeningList == null ? 0 : screeningList.size();
    }

    @Override
    public Object getItem(int position) {
        return screeningList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ScreeningHolder holder;
        if (convertView == null) {
            holder = new ScreeningHolder();
            // Inflated with a null parent, so the layout params on the XML root are not applied.
            convertView = inflater.inflate(R.layout.adapter_course_right, null);
            holder.titleView = convertView.findViewById(R.id.id_class_name);
            holder.gridView = convertView.findViewById(R.id.id_grid_view);
            convertView.setTag(holder);
        } else {

            holder = (ScreeningHolder) convertView.getTag();
        }
        // A new grid adapter is made on every getView, so a recycled row never keeps another
        // group's options.
        final ScreeningGridAdapter courseAdapter = new ScreeningGridAdapter(context);
        holder.gridView.setAdapter(courseAdapter);


        holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Exactly the tapped index is set to true and all others to false. With 4 options
                // and i = 2, the flags become false, false, true, false, and selectId is option
                // 2's id. If i is past the end, none is chosen and selectId stays "".
                String selectId = "";
                for (int index = 0; index < screeningList.get(position).getList().size(); index++) {
                    if (index == i) {
                        screeningList.get(position).getList().get(index).setChoose(true);
                        selectId = screeningList.get(position).getList().get(index).getId();
                    } else {
                        screeningList.get(position).getList().get(index).setChoose(false);
                    }

                }
                if (listener != null){
                    // getValue tells the listener which filter changed, and selectId tells it
                    // which option.
                    listener.onScreenSelected(screeningList.get(position).getValue(),selectId);
                }
                // Gives the updated flags back to the grid adapter so it can show the new choice.
                courseAdapter.setListEntity(screeningList.get(position).getList());
            }
        });

        courseAdapter.setListEntity(screeningList.get(position).getList());

        holder.titleView.setText(screeningList.get(position).getTitle());
        return convertView;
    }

    public class ScreeningHolder {
        public TextView titleView;
        public MyGridView gridView;
    }

    public interface OnScreenSelectListener{
        void onScreenSelected(int ofFilter,String id);
    }
}
