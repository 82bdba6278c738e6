/*
 * Fills rows for monthly exams with a title, a coloured result and a "start至end" period. getView
 * reuses cached views through a ViewHolder tag. It picks the result colour and text from the
 * exam's numeric state, then rebuilds the period on every bind from the raw start and end strings.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cn.talnono.R;
import cn.talnono.domain.MonthlyExam;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 月考列表的适配器
 */
public class MonthlyExamAdapter extends ArrayAdapter<MonthlyExam> {
    private Context context;
    private int layoutId;

    public MonthlyExamAdapter(Context context, int layoutId,
                              List<MonthlyExam> datas) {
        super(context, layoutId, datas);
        this.layoutId = layoutId;
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(getContext()).inflate(layoutId,
                    null);
            holder.titleView = (TextView) convertView
                    .findViewById(R.id.select_unit_name);
            holder.resultView = (TextView) convertView
                    .findViewById(R.id.select_unit_answer);
            holder.periodView = (TextView) convertView
                    .findViewById(R.id.select_unit_nums);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        MonthlyExam data = getItem(position);
        holder.titleView.setText(data.getTitle().trim());
        // States 2 and 3 share the blue result colour; every other state uses the other colour
        // resource.
        if (data.getState() == 2 || data.getState() == 3) {
            holder.resultView.setTextColor(context.getResources().getColor(R.color.blue));
        } else {
            holder.resultView.setTextColor(context.getResources().getColor(R.color.jdpay_txt_use_desc));
        }
        // Only state 3 shows a score, as the accuracy value followed by "分"; every other state
        // shows its state name.
        if (data.getState() == 3) {
            holder.resultView.setText(data.getAccuracy() + "分");
        } else {
            holder.resultView.setText(data.getStatename());
        }
        String startTime = null;
        String endTime = null;
        // The pattern covers only the date. parse(String) reads from the start of the text and
        // ignores what follows, so a value shaped yyyy-MM-dd HH:mm still parses.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        //考试开始时间
        Date d1 = null;
        try {
            d1 = simpleDateFormat.parse(data.getStarttime());
        } catch (ParseException e1) {
            e1.printStackTrace();
        }
        // The start text is built from the month, "月", the day, "日" and then the raw string from
        // index 11 on. For a yyyy-MM-dd HH:mm value, that last part is the HH:mm after the space
        // at index 10.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(d1);
        int day = calendar.get(Calendar.DATE);
        // Calendar.MONTH counts from 0, so adding 1 gives the calendar month, e.g. 0 becomes 1.
        int month = calendar.get(Calendar.MONTH) + 1;
        //给文本框赋值开始时间
        startTime = month + "月" + day + "日" + data.getStarttime().substring(11, data.getStarttime().length());
        //考试结束时间
        Date d2 = null;
        try {
            d2 = simpleDateFormat.parse(data.getEndtime());
        } catch (ParseException e1) {
            e1.printStackTrace();
        }
        // A fresh Calendar is taken for the end time, built the same way as the start.
        calendar = Calendar.getInstance();
        calendar.setTime(d2);
        int end_day = calendar.get(Calendar.DATE);
        int end_month = calendar.get(Calendar.MONTH) + 1;
        //给文本框赋值结束时间
        endTime = end_month + "月" + end_day + "日" + data.getEndtime().substring(11, data.getEndtime().length());
        // Joins the two parts with "至" into text of the form M月D日HH:mm至M月D日HH:mm.
        holder.periodView.setText(startTime + "至" + endTime);
        return convertView;
    }

    /**
     * holder
     *
     */
    class ViewHolder {
        private TextView titleView;
        private TextView resultView;
        private TextView periodView;
    }
}
