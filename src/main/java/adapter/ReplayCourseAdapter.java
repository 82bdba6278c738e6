/*
 * Binds replay course entries to rows with a cover image, title, date and start time, a tryLabel
 * and a display state. The state shown follows the course's raw state text. The one exception is a
 * not-yet-started course, which shows "即将开始" when it starts within a day or when its row equals
 * the static LiveHomeAct.replayIndex. "即将开始" and "正在直播" get the g3880e6 colour and all other
 * states get gb3b3b3. Views are cached in a ViewHolder tag and reused.
 */
package adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prisavan.App;
import cn.talnono.R;
import com.prisavan.bean.ReplayCourse;
import cn.talnono.questionnew.LiveHomeAct;

import com.android.volley.toolbox.NetworkImageView;

import java.text.ParseException;
import java.util.ArrayList;

public class ReplayCourseAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private ArrayList<ReplayCourse> courses;
    private Context context;

    @Override
    public Object getItem(int i) {
        return getCourse(i);
    }

    public ReplayCourseAdapter(Context act, ArrayList<ReplayCourse> courses) {
        context = act;
        inflater = LayoutInflater.from(act);
        this.courses = courses;
    }

    public int getCount() {
        // A null list counts as zero rows.
        return courses == null ? 0 : courses.size();
    }

    public ReplayCourse getCourse(int index) {
        return courses.get(index);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_from_findfragment_course_child, null);
            holder.cover = (NetworkImageView) convertView.findViewById(R.id.live_item_head);
            holder.titleView = (TextView) convertView.findViewById(R.id.tvTitle_live_home_item);
            holder.stateView = (TextView) convertView.findViewById(R.id.tvstate);
            holder.timeView = (TextView) convertView.findViewById(R.id.tvTime_live_home_item);
            holder.tryLabel = (TextView) convertView.findViewById(R.id.past_course_try);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ReplayCourse course = getCourse(position);
        // Every row loads the same cover, the static LiveHomeAct.coverUrl, not an image taken from
        // the course.
        holder.cover.setImageUrl(LiveHomeAct.coverUrl, App.imageLoader);
        holder.cover.setDefaultImageResId(R.drawable.explain_vedio);
        holder.cover.setErrorImageResId(R.drawable.explain_vedio);
        holder.titleView.setText(course.getTitle());
        // The label shows when either free flag equals 1. Setting GONE in the other case keeps a
        // recycled row from still showing the label of an earlier course.
        if (course.getIsfree_replay() == 1 || course.getIsfree_live() == 1){
            holder.tryLabel.setVisibility(View.VISIBLE);
        }else {
            holder.tryLabel.setVisibility(View.GONE);
        }
        holder.timeView.setText(course.getDate() + "  " + course.getStarttime());
        String state = "未开始";
        //状态值和显示名称不同
        switch (course.getState()) {
            case "未开始"://未开始如果一天
                long startTime = 0;
                try {
                    // If getStartDate throws ParseException, startTime stays 0, so the difference
                    // below is negative and the row shows "即将开始".
                    startTime = course.getStartDate().getTime();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // 24 * 60 * 60 * 1000 is 86,400,000 ms, one day; it fits in an int and is widened
                // for the long comparison. A start time already in the past also gives a negative
                // difference, so it counts as "即将开始".
                if (startTime - System.currentTimeMillis() < 24 * 60 * 60 * 1000 || position == LiveHomeAct.replayIndex) {
                    state = "即将开始";//未开始且距离一天的显示即将开始
                } else {
                    state = "未开始";//距离超过一天仍显示未开始
                }
                break;
            case "正在直播":
                state = "正在直播";
                break;
            case "回看中":
                state = "回看中";
                break;
            case "剪辑中":
                state = "剪辑中";
                break;
            // Any state text not matched above, "直播中" included, is displayed as "正在直播".
            default:
                state = "正在直播";
                break;
        }
        // Only "即将开始" and "正在直播" get the highlight colour; "未开始", "回看中" and "剪辑中" are shown in
        // grey.
        if (TextUtils.equals("即将开始", state) || TextUtils.equals("正在直播", state)) {
            holder.stateView.setTextColor(context.getResources().getColor(R.color.g3880e6));
        } else {
            holder.stateView.setTextColor(context.getResources().getColor(R.color.gb3b3b3));
        }
        holder.stateView.setText(state);
        if (TextUtils.equals(course.getState(), "直播中")) {//状态为“直播中”时也用高亮色
            holder.stateView.setTextColor(context.getResources().getColor(R.color.g3880e6));
        }
        return convertView;
    }

    public class ViewHolder {
        private NetworkImageView cover;
        private TextView titleView;
        private TextView stateView;
        private TextView timeView;
        private TextView tryLabel;
    }

}
