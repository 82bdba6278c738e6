/*
 * Renders a list of live sessions, each with a teacher avatar, date, duration, title, state and an
 * optional module name. getView reuses row holders and sets padding so the first and last rows get
 * extra outer spacing. It then calls bindState to turn the item's timer hint into a state label, a
 * color and a title ellipsis mode. The date label comes from the item's live day in "yyyy-MM-dd"
 * form and is shown as a two-digit month and day. The list passed to the constructor is held
 * directly, not copied.
 */
package app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.talnono.R;

import com.prisavan.App;
import com.prisavan.bean.LiveListData;
import com.prisavan.view.CircleNetworkImage;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 *class desc: 直播列表
 */
public class LiveListAdapter4 extends BaseAdapter {

    /**
     * Held exactly as passed to the constructor; getItem and getCount both handle it being null.
     */
    public List<LiveListData.VipListBean> items;
    public Context context;

    public LiveListAdapter4(Context context, List<LiveListData.VipListBean> items) {
        this.context = context;
        this.items = items;
    }


    /**
     * Reads the timer hint and picks one of four states: "1", "0", text containing "即将开始", or
     * anything else. Any exception while reading, such as a null bean returned by getItem, is
     * treated as "0". A null hint leaves the state views unchanged.
     */
    public final void bindState(int position, LiveListHolder holder) {
        String timer;
        LiveListData.VipListBean bean = getItem(position);
        try {
            timer = bean.getTimerHintDateLately();
        } catch (Exception e) {
            timer = "0";
        }
        if (timer != null) {
            holder.liveTimer.setVisibility(View.GONE);
            if (timer.equals("1")) {
                holder.stateText.setText("直播中");
                holder.stateText.setTextColor(context.getResources().getColor(R.color.theme_bar_title));
                holder.titleText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            } else if (timer.equals("0")) {
                holder.stateText.setText("回放中");
                holder.stateText.setTextColor(context.getResources().getColor(R.color.gb3b3b3));
                holder.titleText.setEllipsize(TextUtils.TruncateAt.END);
            } else if (timer.contains("即将开始")) {
                holder.stateText.setText("即将开始");
                holder.stateText.setTextColor(context.getResources().getColor(R.color.theme_home_button_end));
                holder.titleText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                holder.liveTimer.setTextColor(context.getResources().getColor(R.color.theme_home_button_end));
                // Drops the first four characters. For example, "即将开始 10" becomes " 10".
                holder.liveTimer.setText(timer.substring(4));
            } else {
                holder.stateText.setText("未开始");
                holder.stateText.setTextColor(context.getResources().getColor(R.color.gb3b3b3));
                holder.titleText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LiveListHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_classfragment_listview_live, parent, false);
            holder = new LiveListHolder();
            holder.teacherIcon = convertView.findViewById(R.id.item_live_teacher_icon);
            holder.dateText = convertView.findViewById(R.id.date_text);
            holder.timeText = convertView.findViewById(R.id.time_text);
            holder.teacherName = convertView.findViewById(R.id.techer_name);
            holder.titleText = convertView.findViewById(R.id.title);
            holder.stateText = convertView.findViewById(R.id.state_text);
            holder.courseName = convertView.findViewById(R.id.course_name);
            holder.moduleName = convertView.findViewById(R.id.moudle_name);
            holder.liveTimer = convertView.findViewById(R.id.live_timer);
            convertView.setTag(holder);
        } else {
            holder = (LiveListHolder) convertView.getTag();
        }

        // Padding is in pixels. The first row gets 18 on top, the last row 18 at the bottom, and
        // other rows 9 on both. A one-item list takes the first-row padding because position 0 is
        // checked first.
        if (position == 0) {
            convertView.setPadding(20, 18, 20, 9);
        } else if (position == items.size() - 1) {
            convertView.setPadding(20, 9, 20, 18);
        } else {
            convertView.setPadding(20, 9, 20, 9);
        }

        bindState(position, holder);

        LiveListData.VipListBean item = getItem(position);

        // A new formatter is built for each row, and parsing with it is strict about the
        // "yyyy-MM-dd" pattern.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Date date = null;
        try {
            // If the live day is empty or does not parse, date stays null and the date label is
            // left blank.
            if (!TextUtils.isEmpty(item.getLiveday())) {
                date = format.parse(item.getLiveday());
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // When date is null, the calendar holds the current time, but those values are discarded
        // because the label is set blank below.
        Calendar calendar = Calendar.getInstance();
        if (date != null) {
            calendar.setTime(date);
        }
        // Calendar.MONTH counts from 0, hence the + 1. A live day on the fifth of March gives
        // month 2 + 1 = 3 and day 5, which display as "03月05日".
        int day = calendar.get(Calendar.DATE);
        int month = calendar.get(Calendar.MONTH) + 1;
        String dayStr = String.valueOf(day);
        String monthStr = String.valueOf(month);
        // Both fields are zero-padded to two digits, so 9 becomes "09" and 10 stays "10".
        if (day < 10) {
            dayStr = "0" + day;
        }
        if (month < 10) {
            monthStr = "0" + monthStr;
        }

        holder.dateText.setText(date == null ? "" : monthStr + "月" + dayStr + "日");
        holder.timeText.setText(item.getLiveDuration());
        // The avatar loads through the shared App.imageLoader.
        holder.teacherIcon.setImageUrl(item.getTeachericon(), App.imageLoader);
        holder.titleText.setText(item.getTitle());
        // Removes the word "老师" from the teacher name. A null teacher shows as empty.
        holder.teacherName.setText(item.getTeacher() == null ? "" : item.getTeacher().replaceAll("老师", ""));
        holder.courseName.setText(item.getCourseName());
        // The module label is hidden when empty and shown otherwise. Both branches set visibility
        // because rows are recycled.
        if (TextUtils.isEmpty(item.getLivemodule_title())) {
            holder.moduleName.setVisibility(View.GONE);
        } else {
            holder.moduleName.setVisibility(View.VISIBLE);
            holder.moduleName.setText(item.getLivemodule_title());
        }

        return convertView;
    }

    @Override
    public LiveListData.VipListBean getItem(int position) {
        try {
            return items.get(position);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public int getCount() {
        // Returns 0 when the list is null.
        return items == null ? 0 : items.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class LiveListHolder {
        public CircleNetworkImage teacherIcon;
        public TextView dateText;
        public TextView timeText;
        public TextView teacherName;
        public TextView titleText;
        public TextView stateText;
        public TextView courseName;
        public TextView moduleName;
        public TextView liveTimer;
    }
}
