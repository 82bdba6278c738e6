/*
 * Splits a course list into at most two grid pages of icons, each page being a RecyclerView with a
 * four-column grid and its own MyCourseIconAdapter. setCourses copies the given list into the
 * adapter's own list and refreshes. getItemCount reports 2 pages only when there are more than 8
 * courses. Icon taps go to pageListener when the context is a MainActivity, and otherwise to the
 * context itself.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.talnono.R;

import com.prisavan.activities.MainActivity;
import com.prisavan.bean.MyCourseNewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 智能题库recycleview图标适配器
 */

public class QuesbankPageAdapter extends RecyclerView.Adapter<QuesbankPageAdapter.QuesbankPageViewHolder> {
    public List<MyCourseNewModel> courses;
    public Context context;
    /**
     * Holds only the adapter made by the most recent bind; each page's RecyclerView keeps its own.
     */
    public MyCourseIconAdapter pageAdapter;
    public String title;
    public MyCourseIconAdapter.OnIconClickListener pageListener;

    public QuesbankPageAdapter() {
        super();
        courses = new ArrayList<>();
    }

    public class QuesbankPageViewHolder extends RecyclerView.ViewHolder {
        public RecyclerView recyclerView;

        public QuesbankPageViewHolder(View itemView) {
            super(itemView);
            recyclerView = (RecyclerView) itemView.findViewById(R.id.intelligent_quesbank_page_rv);
            // Reads the outer context field, so onCreateViewHolder must set that field before it
            // builds the holder.
            GridLayoutManager linearLayoutManager = new GridLayoutManager(context , 4 ,GridLayoutManager.VERTICAL ,false);
            linearLayoutManager.requestLayout();
            recyclerView.setLayoutManager(linearLayoutManager);
        }
    }

    @Override
    public QuesbankPageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.intelligent_quesbank_page_item, parent, false);
        // Must run before the holder is built, since the holder's grid layout manager reads this
        // field.
        context = parent.getContext();
        return new QuesbankPageAdapter.QuesbankPageViewHolderImpl(view);
    }

    public void setCourses(List<MyCourseNewModel> courses,String title) {
        // Copies the elements, so later changes to the caller's list don't reach the pages until
        // setCourses runs again; a null argument throws in addAll.
        this.courses.clear();
        this.courses.addAll(courses);
        this.title = title;
        notifyDataSetChanged();

    }

    @Override
    public void onBindViewHolder(QuesbankPageViewHolder holder, int position) {//将数据赋值给view
        List<MyCourseNewModel> pageCourses = new ArrayList<>();
        // Each bind slices courses for its position and builds the page's inner adapter anew, so
        // a new course list or a holder rebound to the other page shows that page's courses.
        if (position == 0) {

            // Page 0 takes the first 8 courses and page 1 the rest. For example, 11 courses give
            // pages of 8 and 3 icons, while exactly 8 courses give one page of 8.
            if (courses.size() > 8) {
                pageCourses.clear();
                pageCourses.addAll(courses.subList(0,8));
            } else {
                pageCourses.clear();
                pageCourses.addAll(courses.subList(0,courses.size()));
            }
        } else if (position == 1) {
            pageCourses.clear();
            pageCourses.addAll(courses.subList(8,courses.size()));
        }
        pageAdapter = new MyCourseIconAdapter(pageCourses,title);
        holder.recyclerView.setAdapter(pageAdapter);
        if (context instanceof MainActivity) {
            pageAdapter.setOnIconClickListener(pageListener);
        } else {
            // Outside MainActivity the context must implement OnIconClickListener, or this cast
            // throws.
            pageAdapter.setOnIconClickListener((MyCourseIconAdapter.OnIconClickListener) context);
        }
    }

    /**
     * 此处返回页数
     */
    @Override
    public int getItemCount() {
        // More than 8 courses means a second page, so page 1's subList always starts at a valid
        // index of 8.
        return courses.size() > 8 ? 2 : 1;
    }

    public void setOnPageListener(MyCourseIconAdapter.OnIconClickListener pageListener) {
        this.pageListener = pageListener;
    }


    public class QuesbankPageViewHolderImpl extends QuesbankPageAdapter.QuesbankPageViewHolder {
        public QuesbankPageViewHolderImpl(View itemView) {
            super(itemView);
        }
    }

}
