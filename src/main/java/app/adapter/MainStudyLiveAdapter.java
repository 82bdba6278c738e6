/*
 * Renders a timeline-style list of live lessons. Each row shows a title, weekday, day label, time
 * range, teacher and a state button whose text, colors and icon depend on the lesson's state
 * string. setLiveList swaps the list and refreshes, and getView recycles rows through a tagged
 * LiveViewHolder and rebinds every field, including the click handlers for the state button and
 * the homework link. Tapping a live, not-yet-started or replay lesson opens it through
 * LiveRoomLoader with the Context cast to BaseApiActivity, so the adapter must be built with such
 * an activity. Connector lines are hidden above the first row and below the last.
 */
package app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.talnono.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.prisavan.App;
import com.prisavan.activities.BaseApiActivity;
import com.prisavan.bean.MainStudyCourseData;
import com.prisavan.view.CircleNetworkImage;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import app.ui.CustomToast;
import app.util.AppUtils;
import app.util.DebouncedClickListener;
import app.util.LiveRoomLoader;

public class MainStudyLiveAdapter extends BaseAdapter {
    public Context context;
    /**
     * Null until setLiveList is called. getCount treats null as zero rows, while getItem and
     * getView read the list directly.
     */
    public List<MainStudyCourseData.LiveListBean> liveList;
    public LayoutInflater inflater;
    /**
     * Set through setHomeworkListener and called when a row's homework link is tapped.
     */
    public OnHomeworkClickListener homeworkListener;

    public MainStudyLiveAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Compares two date strings by calendar day only, using "yyyy-MM-dd", and returns
     * Date.compareTo's negative, zero or positive result. A ParseException makes it return -1,
     * which getView treats as "not today".
     */
    public int compareDate(String dateString1, String dateString2) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date date1 = sdf.parse(dateString1);
            Date date2 = sdf.parse(dateString2);
            return date1.compareTo(date2);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return -1;
    }


    // 时间转换后的格式
    public final String formatDate(String date) {
        // Turns a start time into year-month-day with no zero padding; Calendar months are
        // 0-based, hence the +1. For example, month index 2 and day 5 give "Y-3-5", which
        // compareDate can still parse with "yyyy-MM-dd". If parsing fails, the method returns ""
        // and compareDate then returns -1.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
        Date date1 = null;
        try {
            date1 = formatter.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (date1 == null) {
            return "";
        }
        GregorianCalendar gc = new GregorianCalendar();
        gc.setTime(date1);
        return gc.get(Calendar.YEAR) + "-" + (gc.get(Calendar.MONTH) + 1) + "-" + gc.get(Calendar.DAY_OF_MONTH);
    }


    public void setLiveList(List<MainStudyCourseData.LiveListBean> liveList) {
        this.liveList = liveList;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LiveViewHolder holder;
        if (convertView == null) {
            holder = new LiveViewHolder();
            convertView = inflater.inflate(R.layout.adapter_main_study_live, null);
            holder.bottomLine = convertView.findViewById(R.id.id_list_bottom_line);
            holder.listTopText = convertView.findViewById(R.id.id_tv_list_top);
            holder.topLineLayout = convertView.findViewById(R.id.id_tv_line_top);
            holder.lineLayout = convertView.findViewById(R.id.id_tv_line);
            holder.titleText = convertView.findViewById(R.id.id_tv_title);
            holder.timeText = convertView.findViewById(R.id.id_time);
            holder.teacherAvatar = convertView.findViewById(R.id.id_head_portrait);
            holder.teacherNameText = convertView.findViewById(R.id.id_tv_teacher_name);
            holder.dayText = convertView.findViewById(R.id.id_tv_today);
            holder.weekdayText = convertView.findViewById(R.id.id_tv_date);
            holder.stateText = convertView.findViewById(R.id.id_to_listen_class);
            holder.homeworkText = convertView.findViewById(R.id.id_class_work);
            holder.startImage = convertView.findViewById(R.id.id_image_start);
            holder.startLayout = convertView.findViewById(R.id.id_ll_start);
            convertView.setTag(holder);
        } else {
            holder = (LiveViewHolder) convertView.getTag();
        }

        holder.titleText.setText(liveList.get(position).getTitle());
        holder.weekdayText.setText(liveList.get(position).getDayOfWeek());
        // i is 0 only when today's date and the lesson's start date fall on the same calendar day.
        int i = compareDate(AppUtils.todayDate(), formatDate(liveList.get(position).getStarttime()));
        String dataStatus = "今天";
        if (i == 0) {
            dataStatus = "今天";
        } else {
            // Any other day shows the start time through AppUtils.toMonthDay in place of "今天".
            dataStatus = AppUtils.toMonthDay(liveList.get(position).getStarttime());
        }
        holder.dayText.setText(dataStatus);
        holder.timeText.setText(AppUtils.formatRange(liveList.get(position).getStarttime(),
                liveList.get(position).getEndtime()));

        // "未开始" and "剪辑中" share the grey style with no icon. The text is the state itself,
        // replaced below with "已过期" once the start time has passed.
        if (liveList.get(position).getState().equals("未开始") || liveList.get(position).getState().equals("剪辑中")) {
            holder.stateText.setText(liveList.get(position).getState());
            if (!TextUtils.isEmpty(liveList.get(position).getStarttime())) {
                try {
                    // Both the start time and the current timestamp from AppUtils are parsed with
                    // the same 24-hour pattern, so the two Dates can be compared directly. If
                    // either parse fails, the text falls back to the raw state.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date nowDate;
                    Date liveDate = sdf.parse(liveList.get(position).getStarttime());
                    String nowTime = AppUtils.nowDateTimeStamp();
                    nowDate = sdf.parse(nowTime);
                    if (nowDate.after(liveDate)) {
                        holder.stateText.setText("已过期");
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                    holder.stateText.setText(liveList.get(position).getState());
                }
            }

            // Each state branch sets the text color, background, compound drawable and startImage
            // visibility, because a recycled row keeps whatever the previous state set.
            holder.stateText.setTextColor(context.getResources().getColor(R.color.gaca9a9));
            holder.startLayout.setBackgroundResource(R.drawable.activity_main_study_remind_btn_bg);
            holder.stateText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            holder.startImage.setVisibility(View.GONE);
        } else if (liveList.get(position).getState().equals("看回放")) {
            holder.startImage.setVisibility(View.GONE);
            holder.stateText.setText("看回放");
            holder.startLayout.setBackgroundResource(R.drawable.fragment_main_study_btn_bg);
            holder.stateText.setTextColor(context.getResources().getColor(R.color.gff9c00));
            // The replay icon is placed to the left of the text, and startImage stays hidden.
            holder.stateText.setCompoundDrawablesWithIntrinsicBounds(context.getDrawable(R.mipmap.main_study_icon_replay), null,
                    null, null);
        } else if (liveList.get(position).getState().equals("直播中")) {
            holder.startImage.setVisibility(View.VISIBLE);
            holder.stateText.setText("直播中");
            holder.stateText.setTextColor(context.getResources().getColor(R.color.white));
            // Only the live branch shows startImage. Glide loads the living drawable into it with
            // result-level disk caching.
            Glide.with(context)
                    .load(R.drawable.icon_living_new_white)
                    .diskCacheStrategy(DiskCacheStrategy.RESULT).into(holder.startImage);

            holder.startLayout.setBackgroundResource(R.drawable.main_study_live_btn_bg);
            holder.stateText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }

        // A hasHomework of 0 hides the link. Any other value shows it and attaches a debounced
        // listener that passes this row's bean to homeworkListener.
        if (liveList.get(position).getHasHomework() == 0) {
            holder.homeworkText.setVisibility(View.GONE);
        } else {
            holder.homeworkText.setVisibility(View.VISIBLE);
            holder.homeworkText.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    homeworkListener.onHomeworkClick(liveList.get(position));
                }
            });
        }

        // The listener is reattached on every bind so that it uses the current position. It
        // re-reads the state from the list at click time rather than from the displayed text, so a
        // row showing "已过期" still dispatches by its underlying state.
        holder.stateText.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                switch (liveList.get(position).getState()) {
                    case "直播中":
                        // The three states that open a lesson all build LiveRoomLoader with the
                        // same activity, lesson id and "0". A state with no matching case does
                        // nothing.
                        new LiveRoomLoader((BaseApiActivity) context, liveList.get(position).getId(), "0");
                        break;
                    case "未开始":
                        new LiveRoomLoader((BaseApiActivity) context, liveList.get(position).getId(), "0");
                        break;
                    case "剪辑中":
                        // The editing state only shows a short toast.
                        CustomToast.makeToast(context, "剪辑中，请稍后在尝试", Toast.LENGTH_SHORT).show();
                        break;
                    case "看回放":
                        new LiveRoomLoader((BaseApiActivity) context, liveList.get(position).getId(), "0");
                        break;
                }
            }
        });

        // Null teacher info clears the name and avatar, so a recycled row doesn't show the
        // previous teacher.
        if (liveList.get(position).getTeacherInfo() != null) {
            holder.teacherNameText.setText(liveList.get(position).getTeacherInfo().getTeachername());
            holder.teacherAvatar.setImageUrl(liveList.get(position).getTeacherInfo().getTeachericon(), App.imageLoader);
        } else {
            holder.teacherNameText.setText("");
            holder.teacherAvatar.setImageUrl(null, App.imageLoader);
        }
        // The first row hides the connector above it and uses the top background, and every other
        // row shows the connector with the bottom background.
        if (position == 0) {
            holder.topLineLayout.setVisibility(View.GONE);
            holder.listTopText.setBackgroundResource(R.drawable.fragment_study_list_top_bg);
        } else {
            holder.topLineLayout.setVisibility(View.VISIBLE);
            holder.listTopText.setBackgroundResource(R.drawable.fragment_study_list_bottom_bg);
        }
        // The last row hides the connector and the bottom line below it. For example, with three
        // lessons, position 2 hides both and positions 0 and 1 show them.
        if (position == liveList.size() - 1) {
            holder.lineLayout.setVisibility(View.GONE);
            holder.bottomLine.setVisibility(View.GONE);
        } else {
            holder.lineLayout.setVisibility(View.VISIBLE);
            holder.bottomLine.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    public void setHomeworkListener(OnHomeworkClickListener homeworkListener) {
        this.homeworkListener = homeworkListener;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the ListView can be attached before setLiveList is
        // called.
        return liveList == null ? 0 : liveList.size();
    }

    @Override
    public Object getItem(int position) {
        return liveList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Holds the views found once per inflated row. getView stores it as the row's tag and reads it
     * back for recycled rows.
     */
    public class LiveViewHolder {
        public CircleNetworkImage teacherAvatar;
        public TextView titleText;
        public TextView teacherNameText;
        public TextView stateText;
        public TextView homeworkText;
        public TextView timeText;
        public TextView dayText;
        public TextView weekdayText;
        public TextView bottomLine;
        public TextView listTopText;
        public FrameLayout topLineLayout;
        public FrameLayout lineLayout;
        public LinearLayout startLayout;
        public ImageView startImage;
    }

    /**
     * Receives the bean of the row whose homework link was tapped.
     */
    public interface OnHomeworkClickListener {
        void onHomeworkClick(MainStudyCourseData.LiveListBean liveBean);
    }
}
