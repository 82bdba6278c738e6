/*
 * Shows course titles in a RecyclerView and marks a row as selected when its id appears in a
 * separate list of selected courses. Clicks and long clicks go to one listener that receives only
 * the row view. The row's position is stored as the view's tag for the listener to read.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.talnono.R;

import com.prisavan.bean.HomeSelectCourse;

import java.util.List;

public class SelectCourseAdapter extends RecyclerView.Adapter<SelectCourseAdapter.ItemViewHolder> {


    public List<HomeSelectCourse.CourseListBean> courses;
    public List<HomeSelectCourse.CourseListBean> selectedCourses;
    public OnItemClickListener listener;

    public SelectCourseAdapter(List<HomeSelectCourse.CourseListBean> courses, List<HomeSelectCourse.CourseListBean> selectedCourses) {
        this.courses = courses;
        this.selectedCourses = selectedCourses;
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        holder.titleText.setText(courses.get(position).getTitle());
        //标记已选中的课程
        String id=courses.get(position).getId();
        boolean contain=false;
        for (HomeSelectCourse.CourseListBean selected:selectedCourses){
            if (id.equals(selected.getId())){
                contain=true;
                break;
            }
        }
        if (contain){
            holder.itemView.setSelected(true);
        }else{
            holder.itemView.setSelected(false);
        }
        // The tag is set again on every bind, so after recycling it holds the position the view
        // now shows.
        holder.itemView.setTag(position);
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ItemViewHolder holder = new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.com_list_examin_item, parent, false));
        // Listeners are attached once per holder and read the listener field at click time, so
        // setOnItemClickListener must be called before the first click.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onItemClick(view);
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                listener.onItemLongClick(view);
                // Returning true consumes the long press, so no ordinary click follows it.
                return true;
            }
        });
        return holder;
    }

    @Override
    public int getItemCount() {
        return courses.size();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        public final TextView titleText;

        public ItemViewHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.examin_tv);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view);

        void onItemLongClick(View view);
    }
}
