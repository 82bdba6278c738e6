/*
 * Shows live sessions grouped by day in a ListView. Each day row holds a nested MyListView backed
 * by a LiveAdapter. In relative mode, today's and tomorrow's labels are computed once at
 * construction and matched against each day's date string to show 今天 or 明天. Tapping a session
 * chooses, from its state number and its start and end times, whether to open LiveDetailsActivity
 * as a replay or with its state, or to do nothing.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.talnono.R;

import com.prisavan.activities.LiveDetailsActivity;
import com.prisavan.bean.RecentLiveData;
import com.prisavan.view.MyListView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import app.util.AppUtils;

public class RecentLiveAdapter extends BaseAdapter {

    public Context context;
    public LayoutInflater inflater;
    public List<RecentLiveData.ListBeanX> days;
    /**
     * Month-day strings from formatDayOffset, only set when relativeDates is true. getView only
     * reads them in that mode.
     */
    public String today, tomorrow;
    /**
     * Also selects the three-argument LiveAdapter constructor and clears the date label's
     * drawables.
     */
    public boolean relativeDates;

    public RecentLiveAdapter(Context context, boolean relativeDates) {
        super();
        this.context = context;
        this.relativeDates = relativeDates;
        if (relativeDates) {
            today = formatDayOffset(0);
            tomorrow = formatDayOffset(1);
        }
        inflater = LayoutInflater.from(context);
    }

    /**
     * 判断某个时间是否已经不晚于当前时间
     *
     * @return 是否已过
     */
    public final boolean isDatePast(String dateStr) {
        // Stays false when either string fails to parse, so an unparseable time counts as not yet
        // reached.
        boolean isPast = false;
        // Both the current time from AppUtils and the argument must use this pattern, at second
        // precision.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date date1 = simpleDateFormat.parse(AppUtils.nowDateTime());//当前系统时间
            Date date2 = simpleDateFormat.parse(dateStr);//比较时间
            long now = date1.getTime(); //当前时间
            long end = date2.getTime(); //比较时间
            // Together with the next branch, a time equal to now already counts as past, so the
            // check is end <= now.
            if (end < now) {
                isPast = true;
            }else if(end == now){
                isPast = true;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return isPast;
    }

    /**
     * @param day 需要返回的日期值(相对当前系统的时间偏差值 0:当前 / 1:明天 / 2:后天..)
     * @return 日期值格式(01月01日)
     */
    public String formatDayOffset(int day) {
        String rDate = "";
        Date date = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM月dd日");
        // 将当前系统时间的Date型赋值给Calendar型
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(date);
        try {
            //将日期字段增加多少天
            calendar.add(Calendar.DATE, day);
            //显示中文格式日期
            rDate = dateFormat.format(calendar.getTime());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rDate;
    }

    public void setDays(List<RecentLiveData.ListBeanX> days) {
        // Keeps the caller's list by reference; a null list leaves getCount at zero.
        this.days = days;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (days == null) {
            return 0;
        }
        return days.size();
    }

    @Override
    public Object getItem(int position) {
        return days.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LiveDateViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new LiveDateViewHolder();
            convertView = inflater.inflate(R.layout.adapter_recent_live, null);
            viewHolder.dateText = (TextView) convertView.findViewById(R.id.id_tv_title);
            viewHolder.listView = (MyListView) convertView.findViewById(R.id.id_my_list);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (LiveDateViewHolder) convertView.getTag();
        }

        // A new inner adapter is built on every getView, so the nested list always reflects the
        // current day's entries.
        LiveAdapter adapter = null;
        if (relativeDates) {
            // Compared as exact strings, so the day's date must be in the same month-day format
            // that formatDayOffset produces.
            if (today.equals(days.get(position).getDate())) {
                viewHolder.dateText.setText("今天");
            } else if (tomorrow.equals(days.get(position).getDate())) {
                viewHolder.dateText.setText("明天");
            } else {
                viewHolder.dateText.setText(days.get(position).getDate());
            }

            viewHolder.dateText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            adapter = new LiveAdapter(context, days.get(position).getList(), 1);
        } else {
            viewHolder.dateText.setText(days.get(position).getDate());
            adapter = new LiveAdapter(context, days.get(position).getList());
        }
        viewHolder.listView.setAdapter(adapter);
        // The outer position is captured, and days is read again at click time. A session is
        // looked up by day and then by its index in the nested list.
        viewHolder.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {//一条直播
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position2, long id) {
                // State 1 opens replay mode, passing the id and attr as strings.
                if (TextUtils.equals("1", String.valueOf(days.get(position).getList().get(position2).getStateNum()))) {//当前直播看回放
                    Intent intent = new Intent(context, LiveDetailsActivity.class);
                    intent.putExtra("liveId", String.valueOf(days.get(position).getList().get(position2).getId()));
                    intent.putExtra("attr", String.valueOf(days.get(position).getList().get(position2).getAttr()));
                    intent.putExtra("liveState", "看回放");
                    context.startActivity(intent);
                } else {
                    // Other states open the details while the start time has not arrived, or while
                    // it has but the end time has not. Once the end time has passed, the tap does
                    // nothing.
                    if (!isDatePast(days.get(position).getList().get(position2).getStarttime())) {//未开播预约
                        Intent intent = new Intent(context, LiveDetailsActivity.class);
                        intent.putExtra("liveId", days.get(position).getList().get(position2).getId());
                        intent.putExtra("attr", days.get(position).getList().get(position2).getAttr());
                        intent.putExtra("liveState", String.valueOf(days.get(position).getList().get(position2).getStateNum()));
                        context.startActivity(intent);
                    } else {
                        if (!isDatePast(days.get(position).getList().get(position2).getEndtime())) {//开播中看直播
                            Intent intent = new Intent(context, LiveDetailsActivity.class);
                            intent.putExtra("liveId", days.get(position).getList().get(position2).getId());
                            intent.putExtra("attr", days.get(position).getList().get(position2).getAttr());
                            intent.putExtra("liveState", String.valueOf(days.get(position).getList().get(position2).getStateNum()));
                            context.startActivity(intent);
                        }
                    }
                }

            }
        });
        return convertView;
    }

    public class LiveDateViewHolder {
        public TextView dateText;
        public MyListView listView;
    }

}
