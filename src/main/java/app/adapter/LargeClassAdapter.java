/*
 * Lists exam categories as sections, each with a title and a three-column grid of that category's
 * entries. Every bind builds a fresh ExamCategoryAdapter for the row's category and gives it the
 * hosting Context as its item click listener. That Context must therefore implement
 * ExamCategoryAdapter.ExamItemListener.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.talnono.R;

import com.prisavan.bean.ExamByCategory;

import java.util.ArrayList;
import java.util.List;

/**
 * 程序的主要功能: 题库下分类列表大类中间的Item适配器
 */

public class LargeClassAdapter extends BaseAdapter {
    private Context context;
    private List<ExamByCategory> categories = new ArrayList<>();
    /**
     * The caller's list replaces the empty default and is used by reference.
     */
    public LargeClassAdapter(Context context,List<ExamByCategory> categories){
        this.context=context;
        this.categories=categories;
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public Object getItem(int i) {
        return categories.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        LargeClassViewHolder mViewHolder;
        if(null==view){
            mViewHolder=new LargeClassViewHolder();
            // Inflating against the parent without attaching lets the row's XML layout parameters
            // take effect.
            view= LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_large_class_item_two,viewGroup, false);
            view.setTag(mViewHolder);
        }else{
            mViewHolder=(LargeClassViewHolder)view.getTag();
        }
        mViewHolder.recyclerView = (RecyclerView) view.findViewById(R.id.category_rv);
        mViewHolder.title = (TextView) view.findViewById(R.id.category_tv);
        mViewHolder.title.setText(categories.get(i).getTitle());
        // A new grid manager and adapter on each bind mean a recycled row shows the current
        // category's entries rather than the previous one's.
        GridLayoutManager mGridLayoutManager=new GridLayoutManager(context,3);
        mViewHolder.recyclerView.setLayoutManager(mGridLayoutManager);
        ExamByCategory mExamByCategory=new ExamByCategory();
        mExamByCategory= categories.get(i);
        ExamCategoryAdapter mExamCategoryAdapter=new ExamCategoryAdapter(mExamByCategory,context);
        mViewHolder.recyclerView.setAdapter(mExamCategoryAdapter);
        // The cast throws ClassCastException when context does not implement the listener
        // interface.
        mExamCategoryAdapter.setItemClickListener((ExamCategoryAdapter.ExamItemListener) context);
        return view;
    }


    class LargeClassViewHolder{
        private TextView title;
        private RecyclerView recyclerView;
    }
}
