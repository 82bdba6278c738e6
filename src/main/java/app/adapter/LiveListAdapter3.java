/*
 * Binds live-class entries to list rows. setItems copies the given entries into the adapter's own
 * list. getView inflates or recycles a row and caches its child views in a LiveViewHolder. It then
 * calls updateState for the status label, countdown and title ellipsizing, and fills the date,
 * duration, teacher icon, title, teacher, course and module name. updateState is public and takes
 * a holder, so it can also refresh only the status part of a row already bound. It reads the
 * static LiveLearningActivity.currentIndex shared with that activity.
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
import com.prisavan.activities.LiveLearningActivity;
import com.prisavan.bean.LiveList;
import com.prisavan.view.CircleNetworkImage;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 直播列表适配器
 */
public class LiveListAdapter3 extends BaseAdapter {
    public Context context;
    public List<LiveList.Vip_list> items = new ArrayList<>();

    public LiveListAdapter3(Context context) {
        this.context = context;
    }

    public void setItems(List<LiveList.Vip_list> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * The string from getTimerHintDateLately picks the branch: null hides both status and
     * countdown, "1" means live, "0" means replay. Any other value is treated as countdown text
     * and shown after 倒计时.
     */
    public void updateState(int position, LiveViewHolder holder) {
        LiveList.Vip_list list = getItem(position);
        String timerHintDateLately = list.getTimerHintDateLately();
        if (timerHintDateLately != null) {
            holder.getStateText().setVisibility(View.VISIBLE);
            // Live rows get the orange colour and a marquee title, and the countdown is hidden.
            if (timerHintDateLately.equals("1")) {
                holder.setStateText("直播中");
                holder.getStateText().setTextColor(context.getResources().getColor(R.color.gf8a92f));
                holder.getLiveTimer().setVisibility(View.GONE);
                holder.getTitle().setEllipsize(TextUtils.TruncateAt.MARQUEE);

            } else if (timerHintDateLately.equals("0")) {
                // Replay rows use grey and end-ellipsis, and the countdown is hidden.
                holder.setStateText("回放中");
                holder.getStateText().setTextColor(context.getResources().getColor(R.color.gb3b3b3));
                holder.getLiveTimer().setVisibility(View.GONE);
                holder.getTitle().setEllipsize(TextUtils.TruncateAt.END);
            } else {
                // start_time stays 0 when the start date cannot be parsed. That makes the
                // difference below negative, so the row shows 即将开始.
                long start_time = 0;
                try {
                    start_time = list.getStartDate().getTime();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // 86400000 ms is one day. A start at least a day away shows 未开始 in grey, unless
                // this row is the activity's currentIndex. A start less than a day away, or the
                // current row, shows 即将开始 in orange with a marquee title. E.g. a start 30 hours
                // away on another row gives 未开始, while one 2 hours away gives 即将开始.
                if ((start_time - System.currentTimeMillis() >= 86400000)
                        && position != LiveLearningActivity.currentIndex) {

                    holder.setStateText("未开始");
                    holder.getStateText().setTextColor(context.getResources().getColor(R.color.gb3b3b3));
                    holder.getLiveTimer().setTextColor(context.getResources().getColor(R.color.gb3b3b3));
                    holder.getTitle().setEllipsize(TextUtils.TruncateAt.END);

                } else {
                    holder.setStateText("即将开始");
                    holder.getStateText().setTextColor(context.getResources().getColor(R.color.gf8a92f));
                    holder.getLiveTimer().setTextColor(context.getResources().getColor(R.color.gf8a92f));
                    holder.getTitle().setEllipsize(TextUtils.TruncateAt.MARQUEE);
                }
                // The countdown is made visible here because the live and replay branches hide it,
                // and a recycled row may come from either of them.
                holder.getLiveTimer().setVisibility(View.VISIBLE);
                holder.getLiveTimer().setText("倒计时 " + timerHintDateLately);
            }
        } else {
            holder.getStateText().setVisibility(View.GONE);
            holder.getLiveTimer().setVisibility(View.GONE);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LiveViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_classfragment_listview_live_new, parent, false);

            viewHolder = new LiveViewHolder();
            viewHolder.setTeacherIconView((CircleNetworkImage) convertView.findViewById(R.id.item_live_teacher_icon));
            viewHolder.setDateView((TextView) convertView.findViewById(R.id.date_text));
            viewHolder.setTimeView((TextView) convertView.findViewById(R.id.time_text));
            viewHolder.setTeacherName((TextView) convertView.findViewById(R.id.techer_name));
            viewHolder.setTitle((TextView) convertView.findViewById(R.id.title));
            viewHolder.setStateTextView((TextView) convertView.findViewById(R.id.state_text));
            viewHolder.setLiveTimer((TextView) convertView.findViewById(R.id.live_timer));
            viewHolder.setCourseNameView((TextView) convertView.findViewById(R.id.course_name));
            viewHolder.setModuleNameView((TextView) convertView.findViewById(R.id.moudle_name));
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (LiveViewHolder) convertView.getTag();
        }

        // The status is set first. updateState reads the entry itself through getItem, so it needs
        // only the position and the holder.
        updateState(position, viewHolder);

        LiveList.Vip_list list = getItem(position);
        // Liveday is expected as yyyy-MM-dd. On a parse failure, parse stays null and the date
        // label is left empty.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Date parse = null;
        try {
            parse = list.getLiveday() == null ? null : formatter.parse(list.getLiveday());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // With no parsed date the calendar keeps the current time, but those fields are not shown
        // because the label falls back to empty.
        Calendar instance = Calendar.getInstance();
        if (parse != null) {
            instance.setTime(parse);
        }
        // Calendar.MONTH is zero-based, hence month + 1 for display and the < 9 test for padding:
        // index 8 shows 09 and index 9 shows 10. Day 5 of month index 2 gives 03月05日.
        int date = instance.get(Calendar.DATE);
        int month = instance.get(Calendar.MONTH);
        String ri = String.valueOf(date);
        String yue = String.valueOf(month + 1);
        if (date < 10) {
            ri = "0" + ri;
        }
        if (month < 9) {
            yue = "0" + yue;
        }
        viewHolder.getDateView().setText(parse != null ? yue + "月" + ri + "日" : "");
        viewHolder.getTimeView().setText(list.getLiveDuration());
        viewHolder.getTeacherIconView().setImageUrl(list.getTeachericon(), App.imageLoader);
        viewHolder.setTitleText(list.getTitle());
        viewHolder.setTeacherNameText(list.getTeacher());
        viewHolder.setCourseNameText(list.getCourseName());
        String liveModule_title = list.getLivemodule_title();
        // The module name view is hidden when the title is null or empty and made visible
        // otherwise, since a recycled row may have hidden it.
        if (TextUtils.isEmpty(liveModule_title)) {
            viewHolder.getModuleNameView().setVisibility(View.GONE);
        } else {
            viewHolder.getModuleNameView().setVisibility(View.VISIBLE);
            viewHolder.getModuleNameView().setText(liveModule_title);

        }
        return convertView;
    }

    @Override
    public LiveList.Vip_list getItem(int position) {
        return items != null ? items.get(position) : null;
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Caches the row's child views. Some setters store a view while others, such as setTitleText,
     * setTeacherNameText, setCourseNameText and setStateText, write text into a stored view, so
     * the view setters must run before the text setters.
     */
    public class LiveViewHolder {
        public TextView dateView;
        public TextView timeView;
        public CircleNetworkImage teacherIconView;
        public TextView teacherNameView;
        public TextView titleView;
        public TextView stateTextView;
        public TextView liveTimer;//直播倒计时
        public TextView courseNameView;//课程名称
        public TextView moduleNameView;//直播小节名称

        public void setCourseNameView(TextView courseNameView) {
            this.courseNameView = courseNameView;
        }

        public TextView getModuleNameView() {
            return moduleNameView;
        }

        public void setModuleNameView(TextView moduleNameView) {
            this.moduleNameView = moduleNameView;
        }

        public void setCourseNameText(String courseNameText) {
            this.courseNameView.setText(courseNameText);
        }

        public TextView getLiveTimer() {
            return liveTimer;
        }

        public void setLiveTimer(TextView liveTimer) {
            this.liveTimer = liveTimer;
        }

        public TextView getDateView() {
            return dateView;
        }

        public void setDateView(TextView dateView) {
            this.dateView = dateView;
        }

        public TextView getTimeView() {
            return timeView;
        }

        public void setTimeView(TextView timeView) {
            this.timeView = timeView;
        }

        public CircleNetworkImage getTeacherIconView() {
            return teacherIconView;
        }

        public void setTeacherIconView(CircleNetworkImage teacherIconView) {
            this.teacherIconView = teacherIconView;
        }

        public void setTitleText(String titleText) {
            this.titleView.setText(titleText);
        }

        public TextView getTitle() {
            return titleView;
        }

        public void setTitle(TextView titleView) {
            this.titleView = titleView;
        }

        public void setTeacherNameText(String teacherName) {
            this.teacherNameView.setText(teacherName);
        }

        public void setTeacherName(TextView teacherNameView) {
            this.teacherNameView = teacherNameView;
        }

        public void setStateText(String text) {
            this.stateTextView.setText(text);
        }

        public TextView getStateText() {
            return stateTextView;
        }

        public void setStateTextView(TextView stateTextView) {
            this.stateTextView = stateTextView;
        }

    }
}
