/*
 * RecyclerView adapter over a course list and a list of chosen courses, both held by reference.
 * Each bind marks the row selected when any chosen entry has an id equal to the course's non-null
 * id. Clicks and long clicks on a row are forwarded to itemListener, which receives only the View,
 * so the listener has to work out the position itself.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisavan.bean.HomeSelectCourse;

import java.util.List;

import cn.talnono.R;

/**
 * The subjects of an exam to pick from (SelectSubjectActivity): one row per subject, shown selected when it is among
 * the chosen ones; taps go to the listener, which toggles the row.
 */
public class CourseAdapter extends RecyclerView.Adapter<CourseAdapter.ViewHolder> {
    /**
     * Neither list is copied; changes the caller makes show after the next notify.
     */
    public List<HomeSelectCourse.CourseListBean> courses;
    public List<HomeSelectCourse.CourseListBean> selected;
    public ItemListener itemListener;

    public CourseAdapter(List<HomeSelectCourse.CourseListBean> courses, List<HomeSelectCourse.CourseListBean> selected) {
        this.courses = courses;
        this.selected = selected;
    }

    public void setItemListener(ItemListener itemListener) {
        this.itemListener = itemListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_select_subject, parent, false);
        // The listener is read at click time, so a setItemListener call made after the holders
        // exist still takes effect; with no listener set, clicks do nothing.
        v.setOnClickListener(view -> {
            if (itemListener != null) itemListener.onItemClick(view);
        });
        v.setOnLongClickListener(view -> {
            if (itemListener != null) itemListener.onItemLongClick(view);
            // Returns true even when there is no listener, so the long press counts as handled and
            // no click follows it.
            return true;
        });
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        HomeSelectCourse.CourseListBean course = courses.get(position);
        holder.title.setText(course.getTitle());
        boolean chosen = false;
        // A null selected list means no row is chosen. Each row scans the whole list, and a course
        // with a null id never matches.
        if (selected != null) {
            for (HomeSelectCourse.CourseListBean s : selected) {
                if (course.getId() != null && course.getId().equals(s.getId())) chosen = true;
            }
        }
        holder.itemView.setSelected(chosen);
    }

    @Override
    public int getItemCount() {
        // A null course list gives zero rows.
        return courses == null ? 0 : courses.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView title;

        public ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.subject_title_tv);
        }
    }

    public interface ItemListener {
        void onItemClick(View v);

        void onItemLongClick(View v);
    }
}
