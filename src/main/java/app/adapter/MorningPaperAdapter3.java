/*
 * Lists morning-paper entries from one MorningPaperBean, drawing each as either a plain daily row
 * or a weekly row with a cover image loaded by Glide. The constructor reads the bean's list once,
 * so a list object the bean gets later is not seen. The context must be a MorningPaperActivity,
 * since the constructor casts it. Tapping a row starts MorningDetailsActivity with that row's id
 * and the whole list, so the details screen receives the same entries.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.talnono.R;

import com.bumptech.glide.Glide;
import com.prisavan.activities.MorningDetailsActivity;
import com.prisavan.activities.MorningPaperActivity;
import com.prisavan.bean.MorningPaper;

import java.io.Serializable;
import java.util.List;

public class MorningPaperAdapter3 extends BaseAdapter {
    public MorningPaper.MorningPaperBean paperBean;
    /**
     * Same list object that paperBean.getList() returned at construction; it may be null, which
     * getCount reports as zero rows.
     */
    public List<MorningPaper.MorningPaperBean.MorningPaperListBean> papers;
    public Context context;
    public OnPaperClickListener listener;
    public MorningPaperActivity activity;


    public MorningPaperAdapter3(Context context, MorningPaper.MorningPaperBean paperBean) {
        this.context = context;
        this.paperBean = paperBean;
        this.papers = paperBean.getList();
        // The cast throws ClassCastException if the adapter is built from any other context, such
        // as the application context.
        activity = (MorningPaperActivity) this.context;
    }

    // 跳转早报细节
    private void openDetails(int position, View view) {
        Intent intent = new Intent(context, MorningDetailsActivity.class);
        // Extras: "id" is the tapped entry's id and "list" is the full entry list, whose runtime
        // class must be Serializable for the cast to succeed.
        intent.putExtra("id", papers.get(position).getId());
        intent.putExtra("list", (Serializable) papers);//传递列表
        context.startActivity(intent);
    }

    @Override
    public int getCount() {
        // A null list and an empty list both give 0 rows.
        if (papers == null || papers.size() <= 0) {
            return 0;
        } else {
            return papers.size();
        }
    }

    @Override
    public Object getItem(int position) {
        return papers.get(position);
    }

    @Override
    public long getItemId(int itemId) {
        // The row id is just the position, so ids shift whenever the list changes.
        return itemId;
    }

    @SuppressLint ("LongLogTag")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MorningPaperViewHolder holder;
        if (convertView == null) {
            holder = new MorningPaperViewHolder();
            // Each row inflates both the daily and the weekly layout, and the holder keeps the
            // views of both; one of the two layouts is hidden on every bind.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_morning_paper_second, null);
            holder.setSecondBodyLayout((LinearLayout) convertView.findViewById(R.id.paper_second_body_layout));
            holder.setWeekBodyLayout((LinearLayout) convertView.findViewById(R.id.paper_week_body_layout));
            holder.setWeekImageView((ImageView) convertView.findViewById(R.id.paper_week_image));
            holder.setSecondTitleView((TextView) convertView.findViewById(R.id.paper_second_title));
            holder.setSecondTypeView((TextView) convertView.findViewById(R.id.paper_second_type));
            holder.setSecondDateView((TextView) convertView.findViewById(R.id.paper_second_date));
            holder.setWeekTitleView((TextView) convertView.findViewById(R.id.paper_week_title));
            holder.setWeekTypeView((TextView) convertView.findViewById(R.id.paper_week_type));
            holder.setWeekDateView((TextView) convertView.findViewById(R.id.paper_week_date));
            holder.setLineOneView(convertView.findViewById(R.id.display_line_one));
            holder.setLineTwoView(convertView.findViewById(R.id.display_line_two));
            convertView.setTag(holder);
        } else {
            holder = (MorningPaperViewHolder) convertView.getTag();
        }

        // Only the exact string "0" picks the daily layout; any other type, null included, draws
        // the weekly layout.
        if ("0".equals(papers.get(position).getType())) {
            // 普通早报
            holder.getSecondBodyLayout().setVisibility(View.VISIBLE);
            // The other layout is hidden every time, since a recycled row may have shown the other
            // kind.
            holder.getWeekBodyLayout().setVisibility(View.GONE);
            holder.getSecondTitleView().setText(papers.get(position).getTitle());
            holder.getSecondTypeView().setText("早报");
            holder.getSecondDateView().setText(papers.get(position).getOnlineDate());
        } else {
            // 周报
            holder.getWeekBodyLayout().setVisibility(View.VISIBLE);
            holder.getSecondBodyLayout().setVisibility(View.GONE);
            holder.getWeekTitleView().setText(papers.get(position).getTitle());
            // The weekly cover comes from the entry's week photo value and is loaded into the
            // holder's image view with this adapter's context.
            Glide.with(context).load(papers.get(position).getWeekPhoto()).into(holder.getWeekImageView());
            holder.getWeekTypeView().setText("一周新闻解读");
            holder.getWeekDateView().setText(papers.get(position).getOnlineDate());
        }
        // Divider lines are hidden only under the final row; for example, with 5 entries only
        // position 4 hides them. Every other row shows them again, since a recycled last row may
        // come back in the middle of the list.
        if (position == papers.size() - 1) {
            // 如果是最后一个
            holder.getLineOneView().setVisibility(View.GONE);
            holder.getLineTwoView().setVisibility(View.GONE);
        } else {
            holder.getLineOneView().setVisibility(View.VISIBLE);
            holder.getLineTwoView().setVisibility(View.VISIBLE);
        }
        // A new lambda on each bind captures this position, so a recycled row opens the entry it
        // now shows.
        convertView.setOnClickListener((v) -> {
            openDetails(position, v);
        });
        return convertView;
    }

    /**
     * One no-argument callback (callers pass a lambda); the stored listener is never called by
     * this adapter.
     */
    public interface OnPaperClickListener {
        void onPaperClick();
    }

    /**
     * 设置点击回调
     */
    public void setListener(OnPaperClickListener listener) {
        this.listener = listener;
    }

    /**
     * Holds the views of both layouts for one row; they are set once at inflation through the
     * setters and read on each bind through the getters.
     */
    public class MorningPaperViewHolder {

        private LinearLayout secondBodyLayout;
        private LinearLayout weekBodyLayout;
        private TextView secondTitleView;
        private TextView secondTypeView;
        private TextView secondDateView;
        private TextView weekTitleView;
        private ImageView weekImageView;
        private TextView weekTypeView;
        private TextView weekDateView;
        //横线
        private View lineOneView;
        private View lineTwoView;

        public LinearLayout getSecondBodyLayout() {
            return secondBodyLayout;
        }

        public void setSecondBodyLayout(LinearLayout secondBodyLayout) {
            this.secondBodyLayout = secondBodyLayout;
        }

        public LinearLayout getWeekBodyLayout() {
            return weekBodyLayout;
        }

        public void setWeekBodyLayout(LinearLayout weekBodyLayout) {
            this.weekBodyLayout = weekBodyLayout;
        }

        public TextView getSecondTitleView() {
            return secondTitleView;
        }

        public void setSecondTitleView(TextView secondTitleView) {
            this.secondTitleView = secondTitleView;
        }

        public TextView getSecondTypeView() {
            return secondTypeView;
        }

        public void setSecondTypeView(TextView secondTypeView) {
            this.secondTypeView = secondTypeView;
        }

        public TextView getSecondDateView() {
            return secondDateView;
        }

        public void setSecondDateView(TextView secondDateView) {
            this.secondDateView = secondDateView;
        }

        public TextView getWeekTitleView() {
            return weekTitleView;
        }

        public void setWeekTitleView(TextView weekTitleView) {
            this.weekTitleView = weekTitleView;
        }

        public TextView getWeekTypeView() {
            return weekTypeView;
        }

        public void setWeekTypeView(TextView weekTypeView) {
            this.weekTypeView = weekTypeView;
        }

        public TextView getWeekDateView() {
            return weekDateView;
        }

        public void setWeekDateView(TextView weekDateView) {
            this.weekDateView = weekDateView;
        }

        public ImageView getWeekImageView() {
            return weekImageView;
        }

        public void setWeekImageView(ImageView weekImageView) {
            this.weekImageView = weekImageView;
        }

        public View getLineOneView() {
            return lineOneView;
        }

        public void setLineOneView(View lineOneView) {
            this.lineOneView = lineOneView;
        }

        public View getLineTwoView() {
            return lineTwoView;
        }

        public void setLineTwoView(View lineTwoView) {
            this.lineTwoView = lineTwoView;
        }
    }
}
