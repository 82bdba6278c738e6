/*
 * Lists the course titles of one InterestExam, one row per entry of its course list, using
 * learning_report_item and a ViewHolder cached in each row's tag. The exam is read again on each
 * getCount and getView call, so changes to its course list show once the adapter is notified.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.talnono.R;

import com.prisavan.bean.InterestExam;

public class LearningReportAdapter extends BaseAdapter {
    public Context context;

    public InterestExam exam;

    public LearningReportAdapter(Context context, InterestExam exam) {
        this.context = context;
        this.exam = exam;
    }

    @Override
    public int getCount() {
        // The exam and its course list must be non-null by the time the list first asks for a
        // count.
        return exam.getCourseList().size();
    }

    @Override
    public Object getItem(int i) {
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View convertView, ViewGroup viewGroup) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.learning_report_item,
                    viewGroup, false);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The title view is looked up again on every bind; the holder serves only as a container
        // for it.
        holder.setTitleView((TextView) convertView
                .findViewById(R.id.learing_report_course_title_tv));
        holder.getTitleView().setText(exam.getCourseList().get(i).getTitle());
        return convertView;
    }

    public class ViewHolder {
        public TextView titleView;

        public TextView getTitleView() {
            return titleView;
        }

        public void setTitleView(TextView titleView) {
            this.titleView = titleView;
        }
    }

}
