/*
 * Shows one numbered tab per homework question in a horizontal strip, colored by whether the
 * answer was right. setHomeworks stores the list and builds the tabs through populateTabs. A tap
 * on a tab calls notifyItemClick, which reports the index to the listener. setPosition then moves
 * the triangle marker to that tab and scrolls the tab into view.
 */
package com.prisavan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.talnono.R;

import com.prisavan.bean.HomeworkResult;

import java.util.List;

import app.util.DensityUtil2;

/**
 * 答案及解析水平滑动
 */
public class AnswerParsHorizontalScrollView extends HorizontalScrollView {

    public List<HomeworkResult.Homework> homeworks;
    public LinearLayout tabList;
    /**
     * 滚动条滑动偏移的大小
     */
    public int scrollOffset = 0;

    /**
     * 每屏幕(控件)宽度
     */
    public int viewWidth = 0;
    /**
     * 根布局
     */
    public View rootView;
    /**
     * 上下文
     */
    public Context context;
    public OnItemClickListener itemClickListener;
    /**
     * item被点击监听事件接口
     */
    public interface OnItemClickListener {
        void onItemClick(int position, View v);
    }

    /**
     * 设置item点中监听事件
     * @param itemClickListener
     */
    public void setOnItemOnClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
    /**
     * 条目点中回调，通知监听并改变点中状态
     * @param position，条目中索引
     * @param v
     */
    private void notifyItemClick(int position, View v) {
        if (itemClickListener != null) {
            itemClickListener.onItemClick(position, v);
        }
        // The listener sees the click before the triangle moves and the strip scrolls.
        setPosition(position);
    }

    public AnswerParsHorizontalScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AnswerParsHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }
    /**
     * 填写条目信息
     */
    public void setHomeworks(List<HomeworkResult.Homework> homeworks){
        this.homeworks = homeworks;
        // A null or empty list keeps whatever tabs were built before.
        if (this.homeworks != null && this.homeworks.size()>0){
            this.populateTabs();
        }
    }

    /**
     * 实例化内部组件，为组件加实例
     */
    public final void populateTabs(){
        // Inflating with this as root attaches a fresh layout on every call, so the row of an
        // earlier call is removed first and setHomeworks again replaces it.
        removeAllViews();
        rootView = LinearLayout.inflate(context, R.layout.answer_pars_scroll_view, this);
        tabList = (LinearLayout) rootView.findViewById(R.id.tab_list_linear);
        for (int i = 0; i <homeworks.size(); i++ ){
            HomeworkResult.Homework item = homeworks.get(i);
            View view = LinearLayout.inflate(context, R.layout.answer_pars_scroll_view_item, null);

            TextView item1 = view.findViewById(R.id.item);
            // Tabs are numbered from 1, so index 0 shows "1".
            item1.setText(i+1+"");

            // Only "1" counts as right; null or any other value gets the error background.
            if ("1".equals(item.getIsRight())){
                item1.setBackgroundResource(R.drawable.answer_pars_item_ok);
            }else {
                item1.setBackgroundResource(R.drawable.answer_pars_item_error);
            }
            //增加点中事件
            final int index = i;
            view.setOnClickListener(v -> notifyItemClick(index, v));
            tabList.addView(view);
        }
    }

    /**
     * 设置选中条目
     * @param position，选中条目索引
     */
    public void setPosition(int position){
        // Needs populateTabs to have run, since tabList is set there. A position at or past the
        // child count does nothing.
        if (position<tabList.getChildCount()) {
            View child = tabList.getChildAt(position);//找到子View
            for (int i = 0; i < tabList.getChildCount(); i++) {
                if (i != position) {
                    tabList.getChildAt(i).findViewById(R.id.triangle).setVisibility(View.INVISIBLE);
                } else {
                    tabList.getChildAt(i).findViewById(R.id.triangle).setVisibility(View.VISIBLE);
                }
            }
            //超过右边界时向左移动，差值为当前位置右下标-布局右下标
            viewWidth = getWidth();
            // The child's right edge lies beyond the visible window. With scrollOffset 0, width
            // 300 and right 360, the strip scrolls by 60 plus 10dp and scrollOffset becomes 60, so
            // the recorded offset leaves out the 10dp margin.
            if (scrollOffset + viewWidth < child.getRight()) {//right和left是相对父View的
                this.smoothScrollBy(child.getRight() - (scrollOffset + viewWidth) + DensityUtil2.dpToPx(context, 10), 0);
                scrollOffset += child.getRight() - (scrollOffset + viewWidth);
            }
            //超过左边界时向右方移动
            if (scrollOffset > child.getLeft()) {
                this.smoothScrollBy(child.getLeft() - scrollOffset - DensityUtil2.dpToPx(context, 10), 0);
                scrollOffset += child.getLeft() - scrollOffset;
            }
        }
    }
}
