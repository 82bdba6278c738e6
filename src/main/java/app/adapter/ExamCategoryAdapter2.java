/*
 * Renders a column of category titles in which each entry flagged by isChoose is highlighted.
 * setCategories keeps the caller's list and refreshes, and each bind reads isChoose from that
 * list, so a changed selection appears once the adapter is refreshed. The mode given at
 * construction picks one of two highlight styles, and the one-argument constructor uses mode 1.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.talnono.R;

import com.prisavan.bean.ExamByCategory;

import java.util.List;

/**
 * 左侧分类标题栏的适配器
 */

public class ExamCategoryAdapter2
        extends BaseAdapter {
    private Context context;
    private List<ExamByCategory> categories;
    /**
     * 显示样式：2 与其他取值的样式不同
     */
    private int mode;


    public ExamCategoryAdapter2(Context context){
        this.context = context;
        mode = 1;
    }

    /**
     * The list is held by reference, not copied; passing null empties the column because getCount
     * then reports 0.
     */
    public void setCategories(List<ExamByCategory> categories) {
        this.categories = categories;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return categories == null ? 0 : categories.size();
    }

    @Override
    public Object getItem(int position) {
        return categories.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ExamCategoryAdapter2.ExamCategoryViewHolder holder;
        View view = null;
        // Views are found once at inflation, kept in the holder, and travel with the recycled row
        // through its tag.
        if (convertView == null) {
            holder = new ExamCategoryAdapter2.ExamCategoryViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.adapter_choose_test_left, null);
            holder.title = (TextView) view.findViewById(R.id.id_tv_title);
            holder.divider= (ImageView) view.findViewById(R.id.id_image_line);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ExamCategoryAdapter2.ExamCategoryViewHolder) view.getTag();
        }
        // In mode 2 a chosen row is 15sp bold dark text on white with the divider shown, and other
        // rows are 14sp normal grey on the light background with the divider hidden. Each
        // attribute is set in both branches, so a recycled row never keeps the previous row's
        // style.
        if (mode ==2) {
            if (categories.get(position).isChoose()) {
                holder.title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                holder.title.setTextColor(context.getResources().getColor(R.color.g333333));
                holder.title.setBackgroundColor(context.getResources().getColor(R.color.white));
                holder.title.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                holder.divider.setVisibility(View.VISIBLE);
            } else {
                holder.title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                holder.title.setTextColor(context.getResources().getColor(R.color.g999999));
                holder.title.setBackgroundColor(context.getResources().getColor(R.color.gf8f8f8));
                holder.title.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                holder.divider.setVisibility(View.GONE);
            }
        }else {
            // In any other mode a chosen row is 20sp in the accent colour on white, and other rows
            // are 15sp dark text on the light background. Typeface and divider are not touched
            // here, so they stay as the layout defines them.
            if (categories.get(position).isChoose()) {
                holder.title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                holder.title.setTextColor(context.getResources().getColor(R.color.gecac4b));
                holder.title.setBackgroundColor(context.getResources().getColor(R.color.white));
            } else {
                holder.title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                holder.title.setTextColor(context.getResources().getColor(R.color.g333333));
                holder.title.setBackgroundColor(context.getResources().getColor(R.color.gf8f8f8));
            }
        }
        holder.title.setText(categories.get(position).getTitle());

        return view;
    }
    /**
     * This constructor lets the caller choose mode 2 styling; any value other than 2 behaves like
     * the default.
     */
    public ExamCategoryAdapter2(Context context,int mode){
        this.context = context;
        this.mode = mode;
    }

    class ExamCategoryViewHolder {
        TextView title;
        ImageView divider;
    }
}
