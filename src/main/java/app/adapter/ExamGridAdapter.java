/*
 * Shows exam titles in a grid cell per item and styles each cell by the item's chosen flag. There
 * are two looks, picked by mode: mode 1, which the one-argument constructor uses, and any other
 * value. setExams swaps in the list and refreshes, and getView reads the title and chosen flag for
 * each position.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.talnono.R;

import com.prisavan.bean.ExamByCategory;

import java.util.List;

public class ExamGridAdapter extends BaseAdapter {
    public List<ExamByCategory.ExamListBean> exams;
    public int mode;//显示模式，默认为1
    public Context context;

    public ExamGridAdapter(Context context) {
        this.context = context;
        mode = 1;
    }

    public ExamGridAdapter(Context context, int mode) {
        this.context = context;
        this.mode = mode;
    }

    @Override
    public int getCount() {
        // A null list, as before the first setExams call, counts as empty, so getView and getItem
        // are not called until exams is set.
        return exams == null ? 0 : exams.size();
    }

    @Override
    public Object getItem(int i) {
        return exams.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    public void setExams(List<ExamByCategory.ExamListBean> exams) {
        // Keeps the caller's list itself, so later changes to that list show after the next
        // notifyDataSetChanged.
        this.exams = exams;
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View view, final ViewGroup viewGroup) {

        ViewHolder holder;
        if (view == null){
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.adapter_choose_test_right, null);
            holder.titleView = view.findViewById(R.id.id_tv_title);
              view.setTag(holder);
        }else {
            holder = (ViewHolder) view.getTag();
        }
        // In mode 1, a chosen cell gets white text on the selector drawable, and any other cell
        // gets dark text on a flat light color. Text size is 14sp either way.
        if (mode == 1) {
            if (exams.get(position).isChoose()) {
                holder.titleView.setTextColor(context.getResources().getColor(R.color.white));
                holder.titleView.setBackground(context.getDrawable(R.drawable.selector_choose_test_right_color));

            } else {
                holder.titleView.setTextColor(context.getResources().getColor(R.color.g333333));
                holder.titleView.setBackgroundColor(context.getResources().getColor(R.color.gf8f8f8));
            }
            holder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        } else {

            // Any other mode uses 13sp and sets the typeface in both branches: bold when chosen
            // and normal otherwise. Setting it both ways keeps a recycled cell from carrying the
            // other state's weight.
            if (exams.get(position).isChoose()) {
                holder.titleView.setTextColor(context.getResources().getColor(R.color.g333333));
                holder.titleView.setBackgroundResource(R.drawable.choose_subject_choose);
                holder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                holder.titleView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            } else {
                holder.titleView.setTextColor(context.getResources().getColor(R.color.g666666));
                holder.titleView.setBackground(context.getDrawable(R.drawable.shape_choose_test_right_two));
                holder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                holder.titleView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            }

        }
        holder.titleView.setText(exams.get(position).getShorttitle());
        return view;
    }


    public class ViewHolder {
        public TextView titleView;
    }
}
