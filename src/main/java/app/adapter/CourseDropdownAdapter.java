/*
 * Fills a dropdown list of courses from a list of CourseListBean. Each row shows the course title,
 * coloured one way for the row at selectedPosition and another way for the rest. Rows are recycled
 * through a ViewHolder kept in the view tag. getItemId turns each course id into a number with
 * Integer.valueOf.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.talnono.R;

import com.prisavan.bean.FanliCategory.ExamListBean.CourseListBean;

import java.util.ArrayList;
import java.util.List;

public class CourseDropdownAdapter extends BaseAdapter {
    public Context context;
    public List<CourseListBean> courses = new ArrayList<>();
    /**
     * Index of the highlighted row. It starts at 0, so the first course is highlighted until
     * setSelectedPosition changes it.
     */
    public int selectedPosition = 0;

    public CourseDropdownAdapter(Context co) {
        this.context = co;
    }

    public class ViewHolder {
        public TextView titleView;

        public ViewHolder(View view) {
            this.titleView =  view.findViewById(R.id.course_title_tv);
        }

        /**
         * Sets both the colour and the text on every bind, so a recycled row never keeps the
         * colour from its earlier position.
         */
        public final void bindTitle(Context context, String title, boolean selected) {
            if (selected) {
                titleView.setTextColor(context.getResources().getColor(R.color.alivc_gesture_text_color));
            } else {
                titleView.setTextColor(context.getResources().getColor(R.color.gb3b3b3));
            }
            titleView.setText(title);
        }
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewholder;
        if (convertView == null) {
            // Inflates with no parent. The layout params of the row's root come from the list when
            // the row is attached, not from the layout's parent.
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_liveorvod_coursechoose, null);
            viewholder = new ViewHolder(convertView);
            convertView.setTag(viewholder);
        }else {
            viewholder = (ViewHolder)convertView.getTag();
        }
        // Compares the position with selectedPosition to choose the highlight colour.
        viewholder.bindTitle(context, courses.get(position).getTitle(), position == selectedPosition);
        return convertView;
    }

    @Override
    public int getCount() {
        return courses != null ? courses.size() : 0;
    }

    @Override
    public CourseListBean getItem(int position) {
        return courses.get(position);
    }

    @Override
    public long getItemId(int position) {
        return Integer.valueOf(courses.get(position).getId());
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        // Does not call notifyDataSetChanged. Visible rows keep their old highlight until the
        // caller refreshes the adapter.
        this.selectedPosition = selectedPosition;
    }

    public void setCourses(List<CourseListBean> courses) {
        // Keeps a reference to the caller's list rather than a copy. Like setSelectedPosition, it
        // does not notify the list.
        this.courses = courses;
    }
}
