/*
 * Renders a list of practice records, one row per StudyHistory, with a title and creation time. A
 * record whose state prints as "1" also shows elapsed time, a right/total count and an accuracy
 * ring. getView reuses rows through a tag holder, and formatDuration turns milliseconds into hour,
 * minute and second text.
 */
package app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cn.talnono.R;

import com.prisavan.bean.StudyHistory;
import com.prisavan.view.RoundProgressBar_Brushrcord;

import java.util.List;

/**
 * 刷题记录使用
 */
public class StudyHistoryAdapter2 extends ArrayAdapter<StudyHistory> {

    public Context context;

    public StudyHistoryAdapter2(Context context, List<StudyHistory> resource) {
        super(context, 0, resource);
        this.context = context;
    }

    public class StudyHistoryViewHolder {
        public TextView titleView;
        public TextView timerView;
        public TextView solvingTimeView;
        public RoundProgressBar_Brushrcord progressView;
    }

    /**
     * Takes milliseconds. For 3,725,000 ms that is 3725 s, giving 1 hour, 2 minutes and 5 seconds,
     * so the result is "1时2分5秒". Under an hour the hour part is left out. Hours wrap at 24, so
     * whole days are dropped.
     */
    public final String formatDuration(int duration) {
        String result;
        try {
            int second = duration / 1000 % 60;
            int minute = duration / 1000 / 60 % 60;
            int hour = duration / 1000 / 60 / 60 % 24;

            if (hour > 0) {
                result = hour + "时" + minute + "分" + second + "秒";
            } else {
                result = minute + "分" + second + "秒";
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = "未获取时间";
        }
        return result;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        StudyHistoryViewHolder holder;

        if (convertView == null) {
            holder = new StudyHistoryViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_brushrcord, null);
            holder.titleView = (TextView) convertView.findViewById(R.id.id_title);
            holder.timerView = (TextView) convertView.findViewById(R.id.id_texttimer);
            holder.solvingTimeView = (TextView) convertView.findViewById(R.id.id_solvingtime);
            holder.progressView = (RoundProgressBar_Brushrcord) convertView.findViewById(R.id.id_circle_progress);
            convertView.setTag(holder);
        } else {
            holder = (StudyHistoryViewHolder) convertView.getTag();
        }

        StudyHistory history = getItem(position);
        holder.titleView.setText(history.getTitle());
        // With an empty create time the solving time view is cleared.
        if (!TextUtils.isEmpty(history.getCreatetime())) {
            // Every '-' becomes '.', so "yyyy-MM-dd" is shown as "yyyy.MM.dd".
            String time = history.getCreatetime().replace('-', '.');
            holder.solvingTimeView.setText("" + time);
        } else {
            holder.solvingTimeView.setText("");
        }
        // State is compared as text, so only a value that prints as "1" shows the views. Any other
        // state hides both views.
        if (TextUtils.equals("1", String.valueOf(history.getState()))) {
            // 复用的条目可能已被隐藏
            holder.timerView.setVisibility(View.VISIBLE);
            holder.progressView.setVisibility(View.VISIBLE);
            // wastetime is multiplied by 1000 because formatDuration expects milliseconds. A
            // wastetime of 125 shows "2分5秒".
            holder.timerView.setText(formatDuration(history.getWastetime() * 1000) + "　已练习" + history.getRightnum() + "/" + history.getTotal() + "道");
            holder.progressView.setmTextType("正确率");
            // A value of "85.5%" becomes "85.5". The ring then gets the rounded value 86, the unit
            // "%" and the text "85.5". An empty value after stripping falls back to "0".
            String brush = history.getAccuracy().replace("%", "");
            if (TextUtils.isEmpty(brush)) {
                brush = "0";
            }
            float num = Float.valueOf(brush);
            holder.progressView.startAnimation(Math.round(num), "%", brush);
        } else if (TextUtils.equals("2", String.valueOf(history.getState()))) {
            holder.timerView.setVisibility(View.GONE);
            holder.progressView.setVisibility(View.GONE);
        } else {
            holder.timerView.setVisibility(View.GONE);
            holder.progressView.setVisibility(View.GONE);
        }
        return convertView;
    }
}
