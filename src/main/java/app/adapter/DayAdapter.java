/*
 * Binds one day's micro-class video per row: a cover image through Glide, a title split over two
 * lines, an optional duration, a study count and a weekday label. setItems keeps the caller's list
 * by reference and rebinds everything, and getItemCount treats a null list as empty. The weekday
 * label comes from the row position: position 0 is labelled as today and each later row as one day
 * earlier. Clicks reach the listener with the clicked view and the position captured at bind time.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.talnono.R;

import com.prisavan.bean.ByDayToVideoData;
import com.prisavan.view.RoundAnyImageView;

import java.util.Calendar;
import java.util.List;

import app.util.TimeUtil;
import com.bumptech.glide.Glide;

// 适配器
public class DayAdapter extends RecyclerView.Adapter<DayAdapter.DayViewHolder> {


    public Context context;
    public List<ByDayToVideoData.DataBean> items;

    public OnItemClickListener listener;

    public DayAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List<ByDayToVideoData.DataBean> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public DayViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_home_page_micro_class_by_day, null);
        return new DayViewHolder(view);
    }

    // 将布局layout与控件views关联起来,然后设置onClick事件，触发该事件时，我们会调用OnItemClickListener中的onItemClick方法
    @Override
    public void onBindViewHolder(DayViewHolder holder, final int position) {

        ByDayToVideoData.DataBean item = items.get(position);
        // The lambda keeps the position of this bind, which holds only while every list change is
        // followed by a full rebind, as setItems does. A listener must be set before any click,
        // because onItemClick calls it without a check.
        holder.itemView.setOnClickListener(v -> onItemClick(position, v));
        // A null photo or title clears the recycled view's previous image or text.
        if (item.getPhoto() != null) {
            Glide.with(context)
                    .load(item.getPhoto())
                    .into(DayViewHolder.getIconView(holder));
        } else {
            Glide.clear(DayViewHolder.getIconView(holder));
        }
        if (item.getTitle() != null) {
            DayViewHolder.getTitleView(holder).setText(truncateTitle(item.getTitle()));
        } else {
            DayViewHolder.getTitleView(holder).setText("");
        }
        // A time of 0 hides the duration view. Any other value is treated as seconds and turned
        // into milliseconds for TimeUtil.formatHms, so 90 becomes 90000. Visibility is set in both
        // branches, so a recycled row never keeps the previous state.
        if (item.getTime() == 0) {
            DayViewHolder.getDurationView(holder).setVisibility(View.GONE);
        } else {
            DayViewHolder.getDurationView(holder).setVisibility(View.VISIBLE);
            DayViewHolder.getDurationView(holder).setText(TimeUtil.formatHms(
                    item.getTime() * 1000));
        }

        DayViewHolder.getStudyNumView(holder).setText(item.getFolw());
        // Position 0 passes 7, a full week, so it names today. Position 1 passes 6 and names
        // yesterday.
        DayViewHolder.getWeekView(holder).setText(getWeekDayName(7 - position));
    }

    /**
     * Breaks titles longer than 10 characters after the tenth character, so "ABCDEFGHIJKL" becomes
     * "ABCDEFGHIJ" and "KL" on two lines. Shorter titles come back unchanged. The title must be
     * non-null, which the caller checks.
     */
    public final String truncateTitle(String title) {
        if (title.length() > 10) {
            return title.substring(0, 10) + "\n" + title.substring(10, title.length());
        }
        return title;
    }

    public class DayViewHolder extends RecyclerView.ViewHolder {

        public RoundAnyImageView iconView;
        public TextView titleView, weekView, studyNumView, durationView;

        public DayViewHolder(View itemView) {
            super(itemView);
            iconView = (RoundAnyImageView) itemView.findViewById(R.id.item_homepage_microclass_icon);
            titleView = (TextView) itemView.findViewById(R.id.item_homepage_microclass_titletv);
            weekView = (TextView) itemView.findViewById(R.id.id_tv_week);
            studyNumView = (TextView) itemView.findViewById(R.id.id_tv_study_num);
            durationView = (TextView) itemView.findViewById(R.id.video_times);
        }

        public static RoundAnyImageView getIconView(DayViewHolder holder) {
            return holder.iconView;
        }

        public static TextView getStudyNumView(DayViewHolder holder) {
            return holder.studyNumView;
        }

        public static TextView getTitleView(DayViewHolder holder) {
            return holder.titleView;
        }

        public static TextView getDurationView(DayViewHolder holder) {
            return holder.durationView;
        }

        public static TextView getWeekView(DayViewHolder holder) {
            return holder.weekView;
        }
    }

    /**
     * Adds afterDate to Calendar's DAY_OF_WEEK (Sunday = 1 through Saturday = 7) and maps the sum
     * modulo 7 to a weekday name, so remainder 0 is Saturday and 1 is Sunday. On a Wednesday (4)
     * with afterDate 6, 10 % 7 = 3 gives 周二. A negative sum gives a negative remainder in Java, so
     * no case matches and the empty string is returned.
     */
    public String getWeekDayName(int afterDate) {
        String weekDayName = new String("");
        Calendar mCalendar = Calendar.getInstance();
        mCalendar.setTimeInMillis(System.currentTimeMillis());
        int week = mCalendar.get(Calendar.DAY_OF_WEEK) + afterDate;
        switch (week % 7) {
            case 0:
                weekDayName = "周六";
                break;
            case 1:
                weekDayName = "周日";
                break;
            case 2:
                weekDayName = "周一";
                break;
            case 3:
                weekDayName = "周二";
                break;
            case 4:
                weekDayName = "周三";
                break;
            case 5:
                weekDayName = "周四";
                break;
            case 6:
                weekDayName = "周五";
                break;
        }
        return weekDayName;
    }

    private void onItemClick(int position, View view) {
        listener.onItemClick(view, position);
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

}
