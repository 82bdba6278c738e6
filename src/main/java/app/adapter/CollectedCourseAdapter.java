/*
 * Shows a list of collected courses, one row per CollectedCourse, each with a rounded cover image,
 * a title and a price. setCourses swaps in a new list and asks the attached list view to redraw.
 * getView then builds a row or reuses one, taking a CollectedCourseHolder from the row's tag so
 * each row's child views are looked up only once.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.talnono.R;

import com.prisavan.App;
import com.prisavan.bean.CollectedCourse;
import com.prisavan.view.CircleNetworkImage;

import app.util.AppUtils;
import app.util.DensityUtil2;

import java.util.ArrayList;
import java.util.List;

public class CollectedCourseAdapter extends BaseAdapter {

    private Context context;
    /**
     * Starts as an empty list, so getCount returns 0 until setCourses is called.
     */
    private List<CollectedCourse> courses = new ArrayList<>();

    public CollectedCourseAdapter(Context context) {
        this.context = context;
    }

    /**
     * Stores the given list itself, then notifies so the visible rows are bound again from it.
     */
    public void setCourses(List<CollectedCourse> courses) {
        this.courses = courses;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return courses.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CollectedCourseHolder holder;
        // A null convertView means there is no row to recycle, so one is inflated, its views are
        // found once and the holder is stored in the tag for later reuse.
        if (convertView == null) {
            holder = new CollectedCourseHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.collected_lessons_adapter_item, parent, false);
            holder.setTitleView(convertView.findViewById(R.id.collected_course_title_tv));
            holder.setCoverView(convertView.findViewById(R.id.collected_course_niv));
            // The 7dp corner rounding is converted to pixels and set only when the row is created,
            // because it stays on the view when the row is recycled.
            holder.getCoverView().setRounded(true, DensityUtil2.dpToPx(context, 7.0F));
            holder.setPriceView(convertView.findViewById(R.id.true_price_tv));
            convertView.setTag(holder);
        } else {
            holder = (CollectedCourseHolder) convertView.getTag();
        }

        // The title is prefixed with the course name if there is one, otherwise with the category
        // name, otherwise it is shown alone. For example, course name "Math" and title "Unit 1"
        // give "Math-Unit 1", while an empty course name and category "Exam" give "Exam-Unit 1".
        if (courses.get(position).getCoursename() != null && !courses.get(position).getCoursename().isEmpty()) {
            holder.getTitleView().setText(courses.get(position).getCoursename() + "-" + courses.get(position).getTitle());
        } else {
            if (courses.get(position).getCategoryname() != null && !courses.get(position).getCategoryname().isEmpty()) {
                holder.getTitleView().setText(courses.get(position).getCategoryname() + "-" + courses.get(position).getTitle());
            } else {
                holder.getTitleView().setText(courses.get(position).getTitle());
            }
        }
        holder.getCoverView().setImageUrl(courses.get(position).getCover(), App.imageLoader);
        // The price goes through Double.valueOf and AppUtils.formatInteger, and String.format then
        // adds the ￥ prefix.
        holder.getPriceView().setText(String.format("￥%s", AppUtils.formatInteger(Double.valueOf(courses.get(position).getPrice()))));
        return convertView;
    }

    /**
     * Holds the three child views of one row so getView can rebind them without calling
     * findViewById again.
     */
    public class CollectedCourseHolder {
        private CircleNetworkImage coverView;
        private TextView titleTv;
        private TextView priceTv;

        public CircleNetworkImage getCoverView() {
            return this.coverView;
        }

        public TextView getTitleView() {
            return this.titleTv;
        }

        public TextView getPriceView() {
            return this.priceTv;
        }

        public void setCoverView(CircleNetworkImage coverView) {
            this.coverView = coverView;
        }

        public void setTitleView(TextView titleTv) {
            this.titleTv = titleTv;
        }

        public void setPriceView(TextView priceTv) {
            this.priceTv = priceTv;
        }
    }
}
