/*
 * Shows purchased course entries in a RecyclerView, one row per MyCourseDetail with its title and
 * an expiry line. replaceCourses copies the given entries into the adapter's own list and rebinds
 * every row, and onBindViewHolder reads that list by position. A row click goes through its view
 * holder to the listener as the row's layout position.
 */
package app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.talnono.R;

import com.prisavan.bean.MyCourseDetail;

import java.util.ArrayList;
import java.util.List;

public class CourseListAdapter extends RecyclerView.Adapter<CourseListAdapter.CourseViewHolder> {
    /**
     * Owned by the adapter: replaceCourses empties and refills it instead of keeping the caller's
     * reference, so later edits to the caller's list show only after it is passed in again.
     */
    public List<MyCourseDetail> courses = new ArrayList<MyCourseDetail>();
    public Context context;
    public OnItemClickListener listener;

    public CourseListAdapter(Context context) {
        this.context = context;
    }

    @Override
    public CourseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(context, R.layout.com_my_course_detail_item, null);
        return new CourseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CourseViewHolder holder, int position) {
        CourseViewHolder.getTitleView(holder).setText(courses.get(position).getTitle());
        // The end time is shown exactly as the bean returns it, after the "valid until" label.
        CourseViewHolder.getTimeView(holder).setText("有效期至: " + courses.get(position).getEndTime());
    }

    public void replaceCourses(List<MyCourseDetail> courses) {
        this.courses.clear();
        this.courses.addAll(courses);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return courses.size();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }


    public class CourseViewHolder extends RecyclerView.ViewHolder {

        public TextView titleView;
        public TextView timeView;

        public CourseViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            timeView = (TextView) itemView.findViewById(R.id.tv_time);
            // Attached once per holder, not on each bind, so the position is read when the click
            // happens. A listener must be set before rows are clicked, since onClick calls it
            // directly.
            itemView.setOnClickListener(v -> onClick(v));
        }


        private void onClick(View view) {
            listener.onItemClick(getLayoutPosition());
        }


        public static TextView getTitleView(CourseViewHolder holder) {
            return holder.titleView;
        }


        public static TextView getTimeView(CourseViewHolder holder) {
            return holder.timeView;
        }
    }

    public interface OnItemClickListener {
        public void onItemClick(int position);
    }
}
