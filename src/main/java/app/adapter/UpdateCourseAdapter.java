/*
 * Lists UpdateCourse items in the platform two-line row: the title on the first line and the price
 * prefixed with "¥" on the second. The list is held by reference, so changes to it show after
 * notifyDataSetChanged.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prisavan.bean.UpdateCourse;

import java.util.List;

/** The study-hour upgrades a course can buy: each row its title and price. */
public class UpdateCourseAdapter extends BaseAdapter {

    private final Context context;
    private final List<UpdateCourse> courses;

    public UpdateCourseAdapter(Context context, List<UpdateCourse> courses) {
        this.context = context;
        this.courses = courses;
    }

    @Override
    public int getCount() {
        // A null list shows no rows.
        return courses == null ? 0 : courses.size();
    }

    @Override
    public Object getItem(int position) {
        return courses.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Recycled rows skip inflation and keep their view, and both text lines are
            // overwritten below.
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        UpdateCourse course = courses.get(position);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(course.getUpdatetitle());
        ((TextView) convertView.findViewById(android.R.id.text2)).setText("¥" + course.getPrice());
        return convertView;
    }
}
