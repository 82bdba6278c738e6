/*
 * Binds a list of daily practice entries to list view rows, one row per entry, each showing a
 * title line and a "人做过" count. getView inflates a row only when no recycled view is offered. It
 * stores the two text views in a DailyViewHolder kept as the row's tag, and on reuse reads them
 * back from that tag, so findViewById runs once per row view.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.talnono.R;

import com.prisavan.bean.DailyPracticeBean;

import java.util.List;

public class DailyPracticeAdapter extends BaseAdapter {
    public List<DailyPracticeBean> items;
    public Context context;

    public DailyPracticeAdapter(List<DailyPracticeBean> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows instead of failing.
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
        DailyViewHolder holder;
        View view;
        if (convertView == null) {
            holder = new DailyViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_daily_practice, null);
            DailyViewHolder.setTitleView(holder, (TextView) view.findViewById(R.id.texttitle));
            DailyViewHolder.setCountView(holder, (TextView) view.findViewById(R.id.textmuch));
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (DailyViewHolder) view.getTag();
        }

        DailyPracticeBean item = (DailyPracticeBean) getItem(position);

        // Every hyphen is removed from the date and the course title is appended directly, e.g.
        // date "ab-cd" and title "X" show as "abcdX".
        holder.getTitleView(holder).setText(item.getDate().replace("-","")+item.getCourseTitle());
        // Shows the study count followed by "人做过", e.g. 5 becomes "5人做过".
        holder.getCountView(holder).setText(item.getStudyNum() + "人做过");
        return view;
    }

    public class DailyViewHolder {
        public TextView titleView;
        public TextView countView;

        public static TextView getCountView(DailyViewHolder holder) {
            return holder.countView;
        }

        public static void setCountView(DailyViewHolder holder, TextView countView) {
            holder.countView = countView;
        }

        public static TextView getTitleView(DailyViewHolder holder) {
            return holder.titleView;
        }

        public static void setTitleView(DailyViewHolder holder, TextView titleView) {
            holder.titleView = titleView;
        }
    }
}
