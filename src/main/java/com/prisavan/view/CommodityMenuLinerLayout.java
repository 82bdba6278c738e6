/*
 * Builds a collapsible three-level course catalogue inside this vertical container. setData adds
 * one first-level row per list entry. An entry with a sub-list becomes an expandable header, and
 * clicking it rebuilds its second-level rows through addSecondItems. Second-level entries with
 * their own list expand the same way through addThirdItems. Holders stored as view tags let these
 * handlers find sibling rows and collapse them, so opening one group closes the others at that
 * level. Leaf rows at every level pass their bean and level (1, 2 or 3) to the registered
 * listener.
 */
package com.prisavan.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.talnono.R;

import com.prisavan.bean.ChaptersAndLessons;

import java.util.List;

import app.util.DensityUtil2;

public class CommodityMenuLinerLayout extends LinearLayout {//课程目录布局

    /**
     * Kept for inflating rows and for the dp-to-pixel conversions in setFirstExpanded.
     */
    public Context context;
    /**
     * Last value passed to setData; rows are built from it once, when it is set.
     */
    public ChaptersAndLessons data;
    public OnItemClickListener itemClickListener;//item点击事件回调

    public CommodityMenuLinerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommodityMenuLinerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }


    /**
     * 第一级
     */
    public class FirstHolder {
        /**
         * bottomLine gets its margins rewritten by setFirstExpanded; titleBox is the click target
         * when the entry has a sub-list.
         */
        public View bottomLine,
                titleBox;
        public TextView title,
                free;//该值为 1 时， 试看
        /**
         * Holds the second-level rows. Its visibility is the group's expanded state, which
         * addSecondItems reads to decide whether to open or close.
         */
        public LinearLayout twoList;
        public ImageView blackBottom;
    }

    /**
     * 第二级
     */
    public class SecondHolder {
        /**
         * topLine and bottomLine are the dividers that setSecondExpanded shows again around a
         * collapsed group.
         */
        public View titleBox,
                topLine,
                bottomLine;
        /**
         * Holds the third-level rows. Its visibility is this group's expanded state, which
         * addThirdItems reads.
         */
        public LinearLayout grade3;
        public TextView title,
                free;//该值为 1 时， 试看
        public ImageView blackBottom;
    }

    /**
     * 设置点击回调
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    /**
     * The listener is stored raw, so T is unchecked. The data argument is a ListBean for level 1,
     * an OnelistBean for level 2 and a TwolistBean for level 3.
     */
    public interface OnItemClickListener<T> {
        /**
         * @param level 数据等级，1，2，3
         */
        void onItemClick(T data, int level);
    }

    /**
     * 加载一级代码
     */
    public final void addFirstItem(ChaptersAndLessons.ListBean lBean) {
        View itemLayout = inflate(context, R.layout.commodity_menu_first, null);
        // A null bean adds no row.
        if (itemLayout == null || lBean == null) return;
        FirstHolder holder = new FirstHolder();
        // This inflation becomes the row that is tagged and added.
        View view = inflate(context, R.layout.commodity_menu_first, null);
        holder.bottomLine = view.findViewById(R.id.bottom_line);
        holder.titleBox = view.findViewById(R.id.title_box);
        holder.title = (TextView) view.findViewById(R.id.title);
        holder.free = (TextView) view.findViewById(R.id.free);
        holder.blackBottom = (ImageView) view.findViewById(R.id.black_bottom);
        holder.twoList= (LinearLayout) view.findViewById(R.id.two_list);
        // The tag lets addSecondItems reach every first-level holder through
        // getChildAt(i).getTag().
        view.setTag(holder);
        //添加数据
        holder.title.setText(lBean.getOne());

        // A non-empty sub-list makes a header: the arrow is shown, the title stays getOne(), and
        // only titleBox reacts to clicks. Otherwise the title becomes getTitle() and the whole row
        // is a leaf.
        if (lBean.getOnelist() != null && lBean.getOnelist().size() != 0){
            holder.free.setVisibility(View.GONE);
            holder.blackBottom.setVisibility(View.VISIBLE);
            holder.blackBottom.setBackgroundResource(R.mipmap.black_bottom);
            holder.titleBox.setOnClickListener(v -> onFirstBoxClick(holder,lBean,v));
        }else {
            holder.title.setText(lBean.getTitle());
            view.setOnClickListener(v -> onFirstItemClick(lBean,v));

            // Flags are checked in order: lock, then bought, then trial. An entry with both
            // isUnlock and isfree set to "1" shows the lock icon and no trial label.
            if ("1".equals(lBean.getIsUnlock())){
                holder.free.setVisibility(View.GONE);
                holder.blackBottom.setVisibility(View.VISIBLE);
                holder.blackBottom.setBackgroundResource(R.mipmap.item_lock);
            }else if ("1".equals(lBean.getIsbuy())){
                holder.free.setVisibility(View.GONE);
                holder.blackBottom.setVisibility(View.VISIBLE);
                holder.blackBottom.setBackgroundResource(R.mipmap.item_player_image);
            }else  if ("1".equals(lBean.getIsfree())) {//试看
                holder.free.setVisibility(View.VISIBLE);
                holder.free.setText("试看");
                holder.blackBottom.setVisibility(View.GONE);
            } else {
                // INVISIBLE keeps the label's space in the layout, unlike GONE on the lower
                // levels.
                holder.free.setVisibility(View.INVISIBLE);
                holder.blackBottom.setVisibility(View.GONE);
            }
        }

        addView(view);
    }

    /**
     * 第一级更多点击
     */
    private void onFirstBoxClick(FirstHolder holder, ChaptersAndLessons.ListBean lBean,View view) {
        addSecondItems(holder,lBean.getOnelist());
    }

    /**
     * 加载二级菜单代码
     *
     * @param holder1        一级holder
     * @param gradeItemsList 他的 二级菜单
     */
    public final void addSecondItems(FirstHolder holder1, List<ChaptersAndLessons.ListBean.OnelistBean> gradeItemsList) {
        if (holder1 == null||gradeItemsList == null) return;
        // Rows are rebuilt on every toggle, collapsing as well as expanding, so any third-level
        // group that was open inside is reset.
        holder1.twoList.removeAllViews();

        if (holder1.twoList.getVisibility() == VISIBLE) {
            setFirstExpanded(holder1, false);
        } else {
            // The cast needs every child of this layout to carry a FirstHolder tag, as
            // addFirstItem sets it.
            for (int i = 0; i < getChildCount(); i++) {
                setFirstExpanded((FirstHolder) getChildAt(i).getTag(), false);
            }
            setFirstExpanded(holder1, true);
        }

        for (int i = 0; i < gradeItemsList.size(); i++) {
            ChaptersAndLessons.ListBean.OnelistBean sItemBean = gradeItemsList.get(i);
            // A null entry is skipped but still counts toward i. If the last entry is null, the
            // row before it keeps its bottom line.
            if (sItemBean == null) continue;

            SecondHolder holder = new SecondHolder();

            View view = LayoutInflater.from(context).inflate(R.layout.commodity_menu_second, null);
            holder.titleBox = view.findViewById(R.id.title_box);
            holder.topLine = view.findViewById(R.id.top_line);
            holder.grade3 = (LinearLayout) view.findViewById(R.id.grade3);
            holder.title = view.findViewById(R.id.title);
            holder.bottomLine = view.findViewById(R.id.bottom_line);
            holder.free = view.findViewById(R.id.free);
            holder.blackBottom = view.findViewById(R.id.black_bottom);
            //第一条的顶头线不显示
            if (i == 0) {
                holder.topLine.setVisibility(View.INVISIBLE);
            }
            //最后一条的底部线不显示
            if (i == gradeItemsList.size() - 1) {
                holder.bottomLine.setVisibility(View.INVISIBLE);
            }
            // An empty or null title falls back to getTwo().
            String title = sItemBean.getTitle();
            if (TextUtils.isEmpty(title)){
                title = sItemBean.getTwo();
            }
            holder.title.setText(title);
            view.setTag(holder);

            if (sItemBean.getTwolist() != null && sItemBean.getTwolist().size() != 0){//有三级菜单情况
                holder.free.setVisibility(View.GONE);
                holder.blackBottom.setVisibility(View.VISIBLE);
                holder.blackBottom.setBackgroundResource(R.mipmap.black_bottom);
                // The lambda needs an effectively final copy of i. This index counts every list
                // entry, so it matches the child index in twoList only when no null entries were
                // skipped.
                int position = i;
                holder.titleBox.setOnClickListener(v -> onSecondBoxClick(holder,holder1,position,sItemBean,v));
            }else {//无三级菜单情况

                //去掉分割线
                holder.bottomLine.setVisibility(View.INVISIBLE);
                holder.topLine.setVisibility(View.INVISIBLE);
                // Leaf rows report level 2 to the listener.
                view.setOnClickListener(v -> onSecondItemClick(sItemBean,v));

                // Same order as the first level: lock, then bought, then trial.
                if ("1".equals(sItemBean.getIsUnlock())){
                    holder.free.setVisibility(View.GONE);
                    holder.blackBottom.setVisibility(View.VISIBLE);
                    holder.blackBottom.setBackgroundResource(R.mipmap.item_lock);
                }else if ("1".equals(sItemBean.getIsbuy())){
                    holder.free.setVisibility(View.GONE);
                    holder.blackBottom.setVisibility(View.VISIBLE);
                    holder.blackBottom.setBackgroundResource(R.mipmap.item_player_image);
                }else if ("1".equals(sItemBean.getIsfree())) {//试看
                    holder.free.setVisibility(View.VISIBLE);
                    holder.free.setText("试看");
                    holder.blackBottom.setVisibility(View.GONE);
                } else {
                    // GONE removes the label's space here, whereas the first level keeps it with
                    // INVISIBLE.
                    holder.free.setVisibility(View.GONE);
                    holder.blackBottom.setVisibility(View.GONE);
                }
            }
            holder1.twoList.addView(view);
        }
    }

    /**
     * 第二级更多点击
     */
    private void onSecondBoxClick(SecondHolder holder,FirstHolder holder1,int position, ChaptersAndLessons.ListBean.OnelistBean sItemBean,View v) {
        addThirdItems(holder,holder1,position,sItemBean.getTwolist());
    }

    /**
     * 添加三级菜单
     */
    public final void addThirdItems(SecondHolder holder2,FirstHolder holder1,int index, List<ChaptersAndLessons.ListBean.OnelistBean.TwolistBean> gradeItemsList) {
        if (holder2 == null||holder1 == null||gradeItemsList == null) return;
        // Like the second level, the third-level rows are rebuilt on each toggle.
        holder2.grade3.removeAllViews();
        if (holder2.grade3.getVisibility() == VISIBLE) {
            setSecondExpanded(holder2,holder1,index,false);
        } else {
            // Collapses every second-level sibling under this first-level group, passing each
            // sibling's own child index so that its neighbouring dividers are restored.
            for (int i = 0; i < holder1.twoList.getChildCount(); i++) {
                setSecondExpanded((SecondHolder) holder1.twoList.getChildAt(i).getTag(),holder1,i,false);
            }
            setSecondExpanded(holder2,holder1,index,true);
        }

        for (int i = 0; i < gradeItemsList.size(); i++) {
            ChaptersAndLessons.ListBean.OnelistBean.TwolistBean sItemBean = gradeItemsList.get(i);

            View view = LayoutInflater.from(context).inflate(R.layout.commodity_menu_third, null);
            TextView title = view.findViewById(R.id.title);
            TextView free = view.findViewById(R.id.free);
            ImageView blackBottom = view.findViewById(R.id.black_bottom);
            View bottomLine = view.findViewById(R.id.bottom_line);
            // Third-level rows copy the parent's bottom divider visibility at build time, so the
            // last second-level row's group shows no lines.
            if (holder2.bottomLine.getVisibility() == View.VISIBLE) {
                bottomLine.setVisibility(View.VISIBLE);
            } else {
                bottomLine.setVisibility(View.INVISIBLE);
            }

            // Only getTitle() is used here, with no fallback.
            title.setText(sItemBean.getTitle());
            view.setOnClickListener(v -> onThirdItemClick(sItemBean,v));
            if ("1".equals(sItemBean.getIsUnlock())){
                free.setVisibility(View.GONE);
                blackBottom.setVisibility(View.VISIBLE);
                blackBottom.setBackgroundResource(R.mipmap.item_lock);
            }else if ("1".equals(sItemBean.getIsbuy())){
                free.setVisibility(View.GONE);
                blackBottom.setVisibility(View.VISIBLE);
                blackBottom.setBackgroundResource(R.mipmap.item_player_image);
            }else  if ("1".equals(sItemBean.getIsfree())) {//试看
                free.setVisibility(View.VISIBLE);
                free.setText("试看");
                blackBottom.setVisibility(View.GONE);
            }else {
                free.setVisibility(View.GONE);
                blackBottom.setVisibility(View.GONE);
            }
            holder2.grade3.addView(view);
        }
    }

    /**
     * 处理一级布局点击状态
     */
    public final void setFirstExpanded(FirstHolder holder1, boolean isExpanded) {
        if (holder1 == null) return;
        // Collapsed shows the black_bottom arrow and puts 20dp above the bottom line. Expanded
        // shows black_top with 0dp, so the line sits right under the opened list.
        if (!isExpanded) {
            holder1.twoList.setVisibility(GONE);
            holder1.blackBottom.setBackgroundResource(R.mipmap.black_bottom);
            // The params are changed in place, and the cast needs the line's parent to supply
            // MarginLayoutParams.
            MarginLayoutParams param = (MarginLayoutParams) holder1.bottomLine.getLayoutParams();
            param.topMargin = DensityUtil2.dpToPx(context, 20.0F);
            param.leftMargin = DensityUtil2.dpToPx(context, 13.0F);
            param.rightMargin = DensityUtil2.dpToPx(context, 13.0F);
        } else {
            holder1.twoList.setVisibility(View.VISIBLE);
            holder1.blackBottom.setBackgroundResource(R.mipmap.black_top);
            MarginLayoutParams param = (MarginLayoutParams) holder1.bottomLine.getLayoutParams();
            param.topMargin = DensityUtil2.dpToPx(context, 0.0F);
            param.leftMargin = DensityUtil2.dpToPx(context, 13.0F);
            param.rightMargin = DensityUtil2.dpToPx(context, 13.0F);
        }
    }

    /**
     * 处理二级布局点击状态
     */
    public final void setSecondExpanded(SecondHolder holder2,FirstHolder holder1, int index3,boolean isExpanded) {
        if (holder2 == null||holder1 == null) return;

        // last is the bottom line of row index3 itself, fetched only when index3 is not the final
        // row. next is the top line of the following row. With 3 rows and index3 = 2, both stay
        // null and collapsing changes no divider.
        View last = null;
        if (index3 < holder1.twoList.getChildCount()-1) {
            last = holder1.twoList.getChildAt(index3).findViewById(R.id.bottom_line);
        }
        View next = null;
        if (index3+1 < holder1.twoList.getChildCount()) {
            next = holder1.twoList.getChildAt(index3 + 1).findViewById(R.id.top_line);
        }

        if (!isExpanded) {
            holder2.blackBottom.setBackgroundResource(R.mipmap.black_bottom);
            holder2.grade3.setVisibility(GONE);
            if (last != null) {
                last.setVisibility(View.VISIBLE);
            }
            if (next != null) {
                next.setVisibility(View.VISIBLE);
            }
        } else {
            // Opening changes visibility and the arrow image. The dividers are left as they are.
            holder2.grade3.setVisibility(View.VISIBLE);
            holder2.blackBottom.setBackgroundResource(R.mipmap.black_top);
        }
    }


    /**
     * 设置数据
     */
    public void setData(ChaptersAndLessons data) {
        // Each call appends rows to any already present.
        this.data = data;
        if (data != null) {
            if (data.getList() != null) {
                for (ChaptersAndLessons.ListBean bean : this.data.getList()) {
                    addFirstItem(bean);
                }
            }
        }
    }

    /**
     * 第一级点击
     */
    private void onFirstItemClick(ChaptersAndLessons.ListBean data,View view){
        // Leaf clicks are dropped when no listener is set. The same pattern holds at levels 2 and
        // 3.
        if (itemClickListener != null){
            itemClickListener.onItemClick(data,1);
        }
    }

    /**
     * 第二级点击
     */
    private void onSecondItemClick(ChaptersAndLessons.ListBean.OnelistBean data,View view){
        if (itemClickListener != null){
            itemClickListener.onItemClick(data,2);
        }
    }

    /**
     * 第三级点击
     */
    private void onThirdItemClick(ChaptersAndLessons.ListBean.OnelistBean.TwolistBean data,View view){
        if (itemClickListener != null){
            itemClickListener.onItemClick(data,3);
        }
    }


}
