/*
 * Shows the knowledge points of a report section as list rows. The list and a showLine flag are
 * given at construction and held as passed. getView inflates or recycles a row, and a
 * ReportViewHolder looks up the row's views once. bind then sets the point's title and hides the
 * divider line when showLine is true.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.talnono.R;

import com.prisavan.bean.DetailsReport;

import java.util.List;

/**
 * Class: ReportChildAdapter
 * 报告界面知识点
 */

public class ReportChildAdapter extends BaseAdapter {
    public Context context;
    public boolean showLine;
    public List<DetailsReport.UnMasterListBean.KnowPointListBean> knowPoints;

    public ReportChildAdapter(Context context, List<DetailsReport.UnMasterListBean.KnowPointListBean> list, boolean showLine) {
        this.context = context;
        this.knowPoints = list;
        this.showLine = showLine;
    }

    @Override
    public int getCount() {
        return knowPoints.size();
    }

    @Override
    public Object getItem(int position) {
        return knowPoints.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ReportViewHolder holder;
        if (view == null) {
            // Inflating with a null parent means the root layout params from the item XML are not
            // applied to the row.
            view = LayoutInflater.from(context).inflate(R.layout.com_report_child_child_item, null);
            holder = new ReportViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ReportViewHolder) view.getTag();
        }
        holder.bind(knowPoints.get(position), showLine);
        return view;
    }

    public class ReportViewHolder {
        //知识点标题
        public TextView titleView;
        //知识点前面的图标
        public ImageView iconView;
        //学完知识点的数量
        public TextView finishedView;
        //知识点总数量
        public TextView allView;
        //线条
        public View lineView;

        public ReportViewHolder(View view) {
            titleView = (TextView) view.findViewById(R.id.childChildTV);
            iconView = (ImageView) view.findViewById(R.id.parenticon_iv);
            finishedView = (TextView) view.findViewById(R.id.finsh_tv);
            allView = (TextView) view.findViewById(R.id.all_tv);
            lineView = view.findViewById(R.id.line1_v);
        }

        /**
         * Only the title and the line visibility are written here, and the flag comes from the
         * adapter-wide showLine value.
         */
        public void bind(DetailsReport.UnMasterListBean.KnowPointListBean item, boolean showLine) {
            titleView.setText(item.getTitle());
            if (showLine){
                lineView.setVisibility(View.GONE);
            }
        }
    }

}
