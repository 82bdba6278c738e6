/*
 * Drives a choice list in three display modes. Mode 1 lists exams by short title and highlights
 * the selected one, while modes 2 and 3 show numbered answer-card cells styled by each entry's
 * card state. Whether an ExamByCategory was passed decides which list backs the count and getItem:
 * with one, both come from its exam list, and without one, from courses. getView reads the exam
 * list in mode 1 and the courses list in modes 2 and 3, so the constructor used and the mode must
 * agree.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.talnono.R;

import com.prisavan.bean.ExamByCategory;
import com.prisavan.bean.SelectCourseGridData;

import java.util.List;

/**
 * 选择科目
 */
public class SelectCourseChooseAdapter extends BaseAdapter {
    /**
     * Index of the highlighted row in mode 1; it starts at the first row.
     */
    private int selectedIndex = 0;
    private List<SelectCourseGridData> courses;
    private ExamByCategory exam;
    private LayoutInflater inflater;
    private Context context;
    /**
     * Chooses the row styling in getView; both constructors overwrite the default of 1.
     */
    private int mode = 1;

    /**
     * 设置选中的位置并刷新列表
     */
    public void setSelectedIndex(int index) {
        // notifyDataSetInvalidated makes the attached view rebuild its rows, so the highlight
        // color moves to the new index.
        selectedIndex = index;
        notifyDataSetInvalidated();
    }

    public SelectCourseChooseAdapter(int mode, Context context, List<SelectCourseGridData> courses) {
        this.courses = courses;
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.mode = mode;
    }

    /**
     * Giving an exam makes getCount and getItem use the exam list instead of courses, even in
     * modes 2 and 3.
     */
    public SelectCourseChooseAdapter(int mode, Context context, List<SelectCourseGridData> courses, ExamByCategory exam) {
        this.courses = courses;
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.mode = mode;
        this.exam = exam;
    }

    @Override
    public int getCount() {
        if (exam == null) {
            return courses != null ? courses.size() : 0;
        } else {
            return exam.getExamList().size();
        }
    }

    @Override
    public Object getItem(int i) {
        if (exam == null) {
            // With neither list, the index itself is returned as a boxed Integer.
            return courses != null ? courses.get(i) : i;
        } else {
            return exam.getExamList().get(i);
        }
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        SelectCourseHolder holder;
        if (view == null) {
            holder = new SelectCourseHolder();
            view = inflater.inflate(R.layout.adapter_select_course_choose_fragment, null);
            holder.numTv = view.findViewById(R.id.id_num);
            holder.toolsLayout = view.findViewById(R.id.id_rl_tools);
            holder.contentTv = view.findViewById(R.id.id_context);
            view.setTag(holder);
        } else {
            holder = (SelectCourseHolder) view.getTag();
        }
        // Mode 1 shows the tool layout with the exam's short title and hides the number cell. For
        // example, with selectedIndex 2 only row 2 gets the theme color and every other row gets
        // g333333.
        if (mode == 1) {
            holder.toolsLayout.setVisibility(View.VISIBLE);
            holder.numTv.setVisibility(View.GONE);
            holder.contentTv.setText(exam.getExamList().get(i).getShorttitle());
            if (selectedIndex == i) {
                holder.contentTv.setTextColor(context.getResources().getColor(R.color.theme_home_bar_text));
            } else {
                holder.contentTv.setTextColor(context.getResources().getColor(R.color.g333333));
            }
        } else if (mode == 2) {
            holder.toolsLayout.setVisibility(View.GONE);
            holder.numTv.setVisibility(View.VISIBLE);
            holder.numTv.setText(courses.get(i).getTitle());
            // In mode 2, a card state of "2" or empty gets the plain radio shape with dark text;
            // any other state gets the answered-card shape with white text.
            if (courses.get(i).getCardState().equals("2") || courses.get(i).getCardState().equals("")) {
                holder.numTv.setBackgroundResource(R.drawable.shape_adapter_choose_radio);
                holder.numTv.setTextColor(context.getResources().getColor(R.color.g333333));
            } else {
                holder.numTv.setBackgroundResource(R.drawable.shape_adapter_answer_card);
                holder.numTv.setTextColor(context.getResources().getColor(R.color.gffffff));
            }
        } else if (mode == 3) {
            holder.toolsLayout.setVisibility(View.GONE);
            holder.numTv.setVisibility(View.VISIBLE);
            holder.numTv.setText(courses.get(i).getTitle());
            // Mode 3 maps the states "3", "4", "2" or empty, and "1" to four different backgrounds
            // and text colors. Any other state matches no branch, so the cell keeps the background
            // and color the reused view last had.
            if (courses.get(i).getCardState().equals("3")) {
                holder.numTv.setBackgroundResource(R.drawable.shape_adapter_choose_card_one);
                holder.numTv.setTextColor(context.getResources().getColor(R.color.gffffff));
            } else if (courses.get(i).getCardState().equals("4")) {
                holder.numTv.setBackgroundResource(R.drawable.shape_adapter_choose_card_two);
                holder.numTv.setTextColor(context.getResources().getColor(R.color.gffffff));
            } else if (courses.get(i).getCardState().equals("2") || courses.get(i).getCardState().equals("")) {
                holder.numTv.setBackgroundResource(R.drawable.shape_adapter_choose_radio);
                holder.numTv.setTextColor(context.getResources().getColor(R.color.g333333));
            } else if (courses.get(i).getCardState().equals("1")) {
                holder.numTv.setBackgroundResource(R.drawable.shape_adapter_choose_card_three);
                holder.numTv.setTextColor(context.getResources().getColor(R.color.ge93434));
            }
        }
        return view;
    }

    /**
     * Caches the three views of one row; the mode decides which of them are visible.
     */
    public class SelectCourseHolder {
        private TextView contentTv;
        private RelativeLayout toolsLayout;
        private TextView numTv;
    }
}
