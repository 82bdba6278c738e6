/*
 * Renders a user's purchased courses as list rows showing title, pin state, study minutes,
 * question count, accuracy and validity period. setCourseList supplies the data and triggers a
 * redraw. getView fills a recycled row and uses isExpired to choose between an expired notice and
 * a date range built by formatValidity. Tapping the pin icon reports the course id through
 * OnCourseIdClickListener and leaves the pin change to the caller.
 */
package app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.talnono.R;

import com.prisavan.bean.StudyMyCourseData;

import app.util.AppUtils;
import app.util.DebouncedClickListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class StudyMyCourseAdapter extends BaseAdapter {
    public Context context;
    public LayoutInflater inflater;
    /**
     * Null until setCourseList is called; getCount treats null as zero rows.
     */
    public List<StudyMyCourseData.ListBean> courseList;

    public OnCourseIdClickListener listener;


    public StudyMyCourseAdapter(Context context, OnCourseIdClickListener listener) {
        this.context = context;
        this.listener = listener;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Parses the current time from AppUtils.nowDateTime() and valiDate with the same pattern and
     * reports expiry when the end time is at or before now, so a validity equal to the current
     * second already counts as expired. A string that fails to parse yields false, so the row goes
     * on to formatValidity.
     */
    public final boolean isExpired(String valiDate) {
        // 假设日期格式为 yyyy-MM-dd HH:mm:ss
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date now = sdf.parse(AppUtils.nowDateTime());
            Date expireDate = sdf.parse(valiDate);
            if (expireDate.getTime() < now.getTime()) {
                return true;
            } else if (expireDate.getTime() == now.getTime()) {
                return true;
            }
        } catch (ParseException e) {
            e.printStackTrace();
            return false;
        }
        return false;
    }


    public void setCourseList(List<StudyMyCourseData.ListBean> courseList) {
        this.courseList = courseList;
        notifyDataSetChanged();
    }

    /**
     * 自定义接口
     */
    public interface OnCourseIdClickListener {
        void onIdClick(String id);
    }


    @Override
    public int getCount() {
        if (courseList == null) return 0;
        return courseList.size();
    }

    @Override
    public Object getItem(int position) {
        return courseList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Builds a dotted date range from two strings that start with yyyy-MM-dd, each at least ten
     * characters long. With equal years the year is written once, giving year plus buyDate's
     * ".MM.dd", then "-", then endTime's "MM.dd", i.e. YYYY.MM.dd-MM.dd. With different years both
     * full dates appear, as YYYY.MM.dd-YYYY.MM.dd.
     */
    public final String formatValidity(String buyDate, String endTime) {
        String subr = buyDate.substring(0, 4);
        String subr1 = endTime.substring(0, 4);
        if (subr.equals(subr1)) {
            // substring(4, 10) keeps buyDate's leading '-', which becomes the '.' after the year
            // once the year is prepended.
            subr = buyDate.substring(4, 10).replace("-", ".") + "-" + endTime.substring(5, 10).replace("-", ".");
            subr1 = buyDate.substring(0, 4);
            subr = subr1 + subr;
        } else {
            subr = buyDate.substring(0, 10).replace("-", ".") + "-" + endTime.substring(0, 10).replace("-", ".");
        }
        return subr;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CourseViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new CourseViewHolder();
            convertView = inflater.inflate(R.layout.adapter_study_my_course, null);
            viewHolder.titleView = convertView.findViewById(R.id.id_title);
            viewHolder.contentView = convertView.findViewById(R.id.id_tv_content);
            viewHolder.topImageView = convertView.findViewById(R.id.id_image_top);
            viewHolder.timeView = convertView.findViewById(R.id.id_tv_time);
            viewHolder.questionNumView = convertView.findViewById(R.id.id_tv_question_number);
            viewHolder.accuracyView = convertView.findViewById(R.id.id_tv_accuracy);
            viewHolder.lookVideoLayout = convertView.findViewById(R.id.id_ll_look_video);
            viewHolder.questionNumLayout = convertView.findViewById(R.id.id_ll_question_number);
            viewHolder.accuracyLayout = convertView.findViewById(R.id.id_ll_accuracy);
            viewHolder.isBuyView = convertView.findViewById(R.id.id_is_buy);
            viewHolder.timeValueView = convertView.findViewById(R.id.id_tv_time_value);
            viewHolder.newLayout = convertView.findViewById(R.id.new_rl_layout);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (CourseViewHolder) convertView.getTag();
        }
        // The category title is preferred; the course name is the fallback when it is null or
        // empty.
        if(courseList.get(position).getCategoryTitle()!=null && !courseList.get(position).getCategoryTitle().isEmpty()){
            viewHolder.titleView.setText(courseList.get(position).getCategoryTitle());
        }else{
            viewHolder.titleView.setText(courseList.get(position).getCourseName());
        }


        // The padding is computed after the title is set because it reads the title's length. It
        // is six tabs, plus one per title character, plus two more for 7 to 9 characters, three
        // for 10 to 11, and four for 12 or more. A title of 8 characters gives 6 + 8 + 2 = 16
        // tabs, which are prepended to the content text below.
        String tab = "\t\t\t\t\t\t";
        for (int i = 0; i < viewHolder.titleView.length(); i++) {
            tab += "\t";
        }
        if (viewHolder.titleView.length() >= 7 && viewHolder.titleView.length() <= 9) {
            tab += "\t\t";
        } else if (viewHolder.titleView.length() >= 10 && viewHolder.titleView.length() < 12) {
            tab += "\t\t\t";
        } else if (viewHolder.titleView.length() >= 12) {
            tab += "\t\t\t\t";
        }
        // 置顶
        if (courseList.get(position).getIsTop() > 0) {
            viewHolder.topImageView.setImageResource(R.mipmap.icon_to_top_true);
        } else {
            viewHolder.topImageView.setImageResource(R.mipmap.icon_to_top_false);
        }
        // A new listener is set on every bind, so a recycled icon reports the id of the row's
        // current position rather than the one it was first created for.
        viewHolder.topImageView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if(listener != null){
                    listener.onIdClick(courseList.get(position).getId());
                }
            }
        });
        //学习时长单位转换成分钟
        long minute = Long.parseLong(AppUtils.toMinutes(courseList.get(position).getVodTimeLength() +courseList.get(position).getLiveTimeLength()));
        // minute comes from passing getVodTimeLength() + getLiveTimeLength() to AppUtils.toMinutes
        // and parsing the returned string as a long; a non-numeric result throws
        // NumberFormatException.
        viewHolder.timeView.setText(String.valueOf(minute));
        //刷题量和正确率
        viewHolder.questionNumView.setText(courseList.get(position).getShuatiCount());
        viewHolder.accuracyView.setText(courseList.get(position).getAccuracy());
        // 判断显示类型  2就是详标    不是2显示上边的NEW的标签
        if (TextUtils.equals(courseList.get(position).getShowType(), "2")) {
            // Show type "2" and category ids 1424 and 1456 hide the NEW badge, and every other row
            // shows it, so a recycled row never keeps a stale visibility.
            viewHolder.newLayout.setVisibility(View.GONE);
        }   else if(TextUtils.equals("1424",String.valueOf(courseList.get(position).getCategoryId()))){
            viewHolder.newLayout.setVisibility(View.GONE);
        }else if(TextUtils.equals("1456",String.valueOf(courseList.get(position).getCategoryId()))){
            viewHolder.newLayout.setVisibility(View.GONE);
        }   else {
            viewHolder.newLayout.setVisibility(View.VISIBLE);
        }

        // 过期时间
        if (isExpired(courseList.get(position).getValiday())) {
            viewHolder.timeValueView.setText("课程已过期");
        } else {
            // Type 1 courses end at getEndTime(); other courses end at the validity date that
            // isExpired has just checked.
            if(courseList.get(position).getType() == 1){
                String endTime = formatValidity(courseList.get(position).getBuyDate(),courseList.get(position).getEndTime());
                viewHolder.timeValueView.setText(endTime);
            }else{
                String time = formatValidity(courseList.get(position).getBuyDate(),courseList.get(position).getValiday());
                viewHolder.timeValueView.setText(time);
            }
        }
        // The content line is the tab padding followed by the course name and the title, joined
        // without a separator.
        viewHolder.contentView.setText(tab+ courseList.get(position).getCourseName() + courseList.get(position).getTitle());
        return convertView;
    }

    public class CourseViewHolder {
        public TextView titleView;
        public TextView contentView;
        public ImageView topImageView;
        public TextView timeView;
        public LinearLayout lookVideoLayout;
        public TextView questionNumView;
        public LinearLayout questionNumLayout;
        public TextView accuracyView;
        public LinearLayout accuracyLayout;

        public TextView isBuyView;
        public TextView timeValueView;

        public RelativeLayout newLayout;
    }
}
