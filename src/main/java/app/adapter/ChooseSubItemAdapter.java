/*
 * Shows course titles as selectable buttons in a RecyclerView, highlights one of them, and passes
 * taps to an optional listener. Callers feed it through updateData, which replaces the courses and
 * sets both a selected position and a selected id. They can also call setSelectedPosition, which
 * moves only the position. Both calls redraw every row, and onBindViewHolder styles each title
 * from the two stored values and reports a tap with the bound position and course.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.talnono.R;

import com.prisavan.bean.HomeSelectCourse;

import java.util.ArrayList;
import java.util.List;

public class ChooseSubItemAdapter extends RecyclerView.Adapter<ChooseSubItemAdapter.ViewHolder> {

    /**
     * Owned list that updateData clears and refills; it is never reassigned, so it is never null.
     */
    private List<HomeSelectCourse.CourseListBean> courses = new ArrayList<>();
    private Context context;
    /**
     * -1 matches no adapter position, so no row gets the selected style from the position check.
     */
    private int selectedPosition = -1; // 当前选中项的位置
    private String selectedId;

    public interface OnItemClickListener {
        void onItemClick(View view, int position,HomeSelectCourse.CourseListBean courseListBean);
    }

    private OnItemClickListener listener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        private TextView titleView;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.cur_exam_tv);
        }
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.choose_study_sub_item, parent, false);
        // Stored here because onBindViewHolder needs it for colors and drawables; RecyclerView
        // creates a holder before binding it, so it is set by then.
        context = parent.getContext();
        return new ViewHolder(view);
    }


    /**
     * The items are added into courses rather than keeping successList, so later changes to the
     * caller's list do not reach the adapter until the next call.
     */
    public void updateData(List<HomeSelectCourse.CourseListBean> successList, int pos,String selectedId) {
        courses.clear();
        courses.addAll(successList);
        // 设置选中项状态
        selectedPosition = pos;
        this.selectedId = selectedId;
        notifyDataSetChanged();
    }


    // 更新选中项位置并刷新
    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        notifyDataSetChanged();
    }


    @Override
    public int getItemCount() {
        return courses != null ? courses.size() : 0;
    }


    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.titleView.setText(courses.get(position).getTitle());

        // A null selectedId never equals an id, so every row takes the unselected style here.
        if (courses.get(position).getId().equals(selectedId)){
            holder.titleView.setTextColor(context.getResources().getColor(R.color.gfecc34));
            holder.titleView.setBackground(context.getResources().getDrawable(R.drawable.shape_fc2_choose_sub_btn));
        } else {
            holder.titleView.setTextColor(context.getResources().getColor(R.color.g6e6e6e));
            holder.titleView.setBackground(context.getResources().getDrawable(R.drawable.shape_fc1_choose_sub_btn));
        }

        holder.titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(v, position,courses.get(position));
                }
            }
        });


        // 选中状态处理
        if (position == selectedPosition) {
            // This runs after the id check and sets both color and background again, so the
            // selected position decides what the row finally shows: with selectedPosition 2, only
            // row 2 is highlighted, whatever selectedId holds.
            holder.titleView.setTextColor(context.getResources().getColor(R.color.gfecc34));
            holder.titleView.setBackground(context.getResources().getDrawable(R.drawable.shape_fc2_choose_sub_btn));
        } else {
            holder.titleView.setTextColor(context.getResources().getColor(R.color.g6e6e6e));
            holder.titleView.setBackground(context.getResources().getDrawable(R.drawable.shape_fc1_choose_sub_btn));
        }


    }
}
