/*
 * Shows the user's courses by name and opens MyCourseDetailActivity when a row is tapped.
 * setCourses copies the given entries into the adapter's own list and notifies the view. getView
 * binds the name and attaches a click listener for that position. On a tap, the course is
 * serialized with Gson and passed as the "course" string extra.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.talnono.R;

import com.prisavan.activities.MyCourseDetailActivity;
import com.prisavan.bean.MyCourse;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class MyCourseAdapter extends BaseAdapter {
    public Context       context;
    /**
     * setCourses clears and refills this list rather than replacing it, so later changes to the
     * caller's own list do not reach the adapter.
     */
    public List<MyCourse> courses = new ArrayList<>();

    public MyCourseAdapter(Context context) {
        this.context = context;
    }

    /**
     * Reads courses at tap time, so the course sent is whatever sits at index i when the row is
     * tapped.
     */
    private void openCourseDetail(int i, View view) {
        Intent intent = new Intent(context, MyCourseDetailActivity.class);
        intent.putExtra("course", new Gson().toJson(courses.get(i)));
        context.startActivity(intent);
    }

    public void setCourses(List<MyCourse> courses) {
        this.courses.clear();
        this.courses.addAll(courses);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return courses.size();
    }

    @Override
    public Object getItem(int i) {
        return courses.get(i);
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
            convertView = LayoutInflater.from(context).inflate(R.layout.com_my_course_item,
                    viewGroup, false);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.setTitleView((TextView) convertView
                .findViewById(R.id.tv_course_name));
        holder.getTitleView().setText(courses.get(i).getCourseName());
        // A new listener is set on every bind, so a recycled row opens the course now at its
        // position, not the one it showed before.
        convertView.setOnClickListener(v -> openCourseDetail(i, v));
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
