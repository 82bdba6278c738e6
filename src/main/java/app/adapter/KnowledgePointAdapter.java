/*
 * Feeds a list view from one of three knowledge-point lists held side by side, with tabType
 * choosing which one is shown: 1 reads wknowPoints, 2 reads mknowPoints and 3 reads uknowPoints.
 * setData replaces all three lists and the tab at once, while setTabType only switches the tab.
 * Both call notifyDataSetChanged, so the view asks getCount and getView again. getView reuses rows
 * through a holder stored in the row's tag, writes the item title and sets the visibility of two
 * line views, topLine and bottomLine, from the row's place in the current list.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.talnono.R;

import com.prisavan.bean.BKKTLearningAnalysisData;

import java.util.List;

public class KnowledgePointAdapter extends BaseAdapter {
    public LayoutInflater inflater;
    public List<BKKTLearningAnalysisData.UnitListBean.WknowPointArrayBean> wknowPoints;
    public List<BKKTLearningAnalysisData.UnitListBean.MknowPointArrayBean> mknowPoints;
    public List<BKKTLearningAnalysisData.UnitListBean.UknowPointArrayBean> uknowPoints;
    /**
     * Starts at 1, so before any setData call getCount reads wknowPoints, which is still null and
     * gives 0.
     */
    public int tabType = 1;

    public KnowledgePointAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Parameters arrive in u, w, m order, unlike the tab numbering where 1 is w, 2 is m and 3 is
     * u; the three element types differ, so the compiler rejects a swapped order.
     */
    public void setData(List<BKKTLearningAnalysisData.UnitListBean.UknowPointArrayBean> uknowPoints,
                        List<BKKTLearningAnalysisData.UnitListBean.WknowPointArrayBean> wknowPoints,
                        List<BKKTLearningAnalysisData.UnitListBean.MknowPointArrayBean> mknowPoints,
                        int tabType) {
        this.uknowPoints = uknowPoints;
        this.wknowPoints = wknowPoints;
        this.mknowPoints = mknowPoints;
        this.tabType = tabType;
        notifyDataSetChanged();
    }

    /**
     * Keeps all three lists and only changes which one the adapter reports; a value outside 1 to 3
     * makes getCount return 0, so the list shows empty.
     */
    public void setTabType(int tabType){
        this.tabType = tabType;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so setData may pass null for a tab that has no data.
        if(tabType == 1){
            return wknowPoints == null? 0:wknowPoints.size();
        }else if(tabType == 2){
            return mknowPoints == null? 0:mknowPoints.size();
        }else if(tabType == 3){
            return uknowPoints == null? 0:uknowPoints.size();
        }else{
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        // Returns the bean from the list the current tab selects, or null for a tab value outside
        // 1 to 3.
        if(tabType == 1){
            return wknowPoints.get(position);
        }else if(tabType == 2){
            return mknowPoints.get(position);
        }else if(tabType == 3){
            return uknowPoints.get(position);
        }else{
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        KnowledgePointViewHolder holder = null;
        // A fresh row inflates the layout and caches its three views in a holder stored as the
        // view's tag; a recycled convertView hands back the same holder from its tag, so
        // findViewById runs once per inflated row.
        if (convertView == null) {
            holder = new KnowledgePointViewHolder();
            convertView = inflater.inflate(R.layout.adapter_bkkt_learning_analysis, null);
            holder.titleText = convertView.findViewById(R.id.id_view_title);
            holder.topLine = convertView.findViewById(R.id.id_view_top);
            holder.bottomLine = convertView.findViewById(R.id.id_view_bottom);
            convertView.setTag(holder);
        } else {
            holder = (KnowledgePointViewHolder) convertView.getTag();
        }
        // Each tab branch applies the same rule to its own list: a single row hides both lines,
        // the first row hides its top line, the last row hides its bottom line and middle rows
        // show both. For 4 items, row 0 shows only bottomLine, rows 1 and 2 show both lines and
        // row 3 shows only topLine.
        if(tabType == 1){
            // The two-item case gives the same result as the general rule below, since there row 1
            // is also the last row.
            if(wknowPoints.size() == 1){
                holder.topLine.setVisibility(View.INVISIBLE);
                holder.bottomLine.setVisibility(View.INVISIBLE);
            }else if(wknowPoints.size() == 2){
                if(position == 0){
                    holder.topLine.setVisibility(View.INVISIBLE);
                    holder.bottomLine.setVisibility(View.VISIBLE);
                }else if(position == 1){
                    holder.topLine.setVisibility(View.VISIBLE);
                    holder.bottomLine.setVisibility(View.INVISIBLE);
                }
            }else{
                if (position == 0) {
                    holder.topLine.setVisibility(View.INVISIBLE);
                    holder.bottomLine.setVisibility(View.VISIBLE);
                } else if (position == wknowPoints.size() - 1) {
                    holder.topLine.setVisibility(View.VISIBLE);
                    holder.bottomLine.setVisibility(View.INVISIBLE);
                } else {
                    holder.topLine.setVisibility(View.VISIBLE);
                    holder.bottomLine.setVisibility(View.VISIBLE);
                }
            }
            holder.titleText.setText(wknowPoints.get(position).getTitle());
        }else if(tabType == 2){
            if(mknowPoints.size() == 1){
                holder.topLine.setVisibility(View.INVISIBLE);
                holder.bottomLine.setVisibility(View.INVISIBLE);
            }else if(mknowPoints.size() == 2){
                if(position == 0){
                    holder.topLine.setVisibility(View.INVISIBLE);
                    holder.bottomLine.setVisibility(View.VISIBLE);
                }else if(position == 1){
                    holder.topLine.setVisibility(View.VISIBLE);
                    holder.bottomLine.setVisibility(View.INVISIBLE);
                }
            }else{
                if (position == 0) {
                    holder.topLine.setVisibility(View.INVISIBLE);
                    holder.bottomLine.setVisibility(View.VISIBLE);
                } else if (position == mknowPoints.size() - 1) {
                    holder.topLine.setVisibility(View.VISIBLE);
                    holder.bottomLine.setVisibility(View.INVISIBLE);
                } else {
                    holder.topLine.setVisibility(View.VISIBLE);
                    holder.bottomLine.setVisibility(View.VISIBLE);
                }
            }
            holder.titleText.setText(mknowPoints.get(position).getTitle());
        }else if(tabType == 3){
            if(uknowPoints.size() == 1){
                holder.topLine.setVisibility(View.INVISIBLE);
                holder.bottomLine.setVisibility(View.INVISIBLE);
            }else if(uknowPoints.size() == 2){
                if(position == 0){
                    holder.topLine.setVisibility(View.INVISIBLE);
                    holder.bottomLine.setVisibility(View.VISIBLE);
                }else if(position == 1){
                    holder.topLine.setVisibility(View.VISIBLE);
                    holder.bottomLine.setVisibility(View.INVISIBLE);
                }
            }else{
                if (position == 0) {
                    holder.topLine.setVisibility(View.INVISIBLE);
                    holder.bottomLine.setVisibility(View.VISIBLE);
                } else if (position == uknowPoints.size() - 1) {
                    holder.topLine.setVisibility(View.VISIBLE);
                    holder.bottomLine.setVisibility(View.INVISIBLE);
                } else {
                    holder.topLine.setVisibility(View.VISIBLE);
                    holder.bottomLine.setVisibility(View.VISIBLE);
                }
            }
            holder.titleText.setText(uknowPoints.get(position).getTitle());
        }
        return convertView;
    }

    /**
     * Holds the views looked up once per inflated row; an instance lives in that row's tag for as
     * long as the row is recycled.
     */
    public class KnowledgePointViewHolder {
        public TextView titleText; //知识点
        public View topLine, bottomLine;
    }
}
