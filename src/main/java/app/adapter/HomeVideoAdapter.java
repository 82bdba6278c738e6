/*
 * Lists short videos, filling each row with a cover image loaded through Glide, a title split onto
 * two lines after ten characters, a duration hidden when zero, and a count from getAdvoFlow. The
 * list comes in through setVideoList, which also refreshes the view.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.talnono.R;

import com.prisavan.bean.HomeShortVideoData;
import com.prisavan.view.RoundAnyImageView;

import java.util.List;

import app.util.TimeUtil;
import com.bumptech.glide.Glide;

public class HomeVideoAdapter extends BaseAdapter {
    /**
     * Null until setVideoList is called; getCount then reports no rows.
     */
    private List<HomeShortVideoData.DataBean> videoList;
    private Context context;

    public HomeVideoAdapter(Context context) {
        this.context = context;
    }

    /**
     * Keeps the given list object itself and redraws the rows.
     */
    public void setVideoList(List<HomeShortVideoData.DataBean> videoList) {
        this.videoList = videoList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return videoList == null ? 0 : videoList.size();
    }

    @Override
    public Object getItem(int i) {
        return videoList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        VideoViewHolder holder = null;

        if (view == null) {
            holder = new VideoViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_home_page_micro_class_new, null);

            // Despite the setter names, flowView gets the title text view and titleView gets the
            // study-count view, and the bind below uses them that way.
            holder.setCoverView(view.findViewById(R.id.item_homepage_microclass_icon));
            holder.setFlowView(view.findViewById(R.id.item_homepage_microclass_titletv));
            holder.setTitleView(view.findViewById(R.id.id_tv_study_num));
            holder.setItemLayout(view.findViewById(R.id.id_ll_item));
            holder.setDurationView(view.findViewById(R.id.video_times));

            view.setTag(holder);
        } else {
            holder = (VideoViewHolder) view.getTag();
        }

        final HomeShortVideoData.DataBean bean = videoList.get(position);

        if (bean.getAdvoGraphic() != null) {
            Glide.with(context).load(bean.getAdvoGraphic()).into(holder.getCoverView());
        }

        if (bean.getAdvoTitle() != null) {
            // The wrapped title goes into flowView.
            holder.getFlowView().setText(wrapTitle(bean.getAdvoTitle()));
        }

        // Zero hides the duration. Otherwise the value is multiplied by 1000 before formatting, so
        // 75 is passed as 75000.
        if (bean.getAdvoDuration() == 0) {
            holder.getDurationView().setVisibility(View.GONE);
        } else {
            holder.getDurationView().setVisibility(View.VISIBLE);
            holder.getDurationView().setText(TimeUtil.formatHms(bean.getAdvoDuration() * 1000));
        }

        // Concatenating with "" hands setText a string, so a numeric count is shown as text. A
        // bare int would pick the overload that reads a resource id.
        holder.getTitleView().setText(bean.getAdvoFlow() + "");

        return view;
    }

    class VideoViewHolder {
        private RoundAnyImageView coverView;
        private TextView titleView, flowView, durationView;
        private LinearLayout itemLayout;

        public RoundAnyImageView getCoverView() {
            return coverView;
        }

        public void setCoverView(RoundAnyImageView coverView) {
            this.coverView = coverView;
        }

        public TextView getTitleView() {
            return titleView;
        }

        public void setItemLayout(LinearLayout itemLayout) {
            this.itemLayout = itemLayout;
        }

        public void setTitleView(TextView titleView) {
            this.titleView = titleView;
        }

        public TextView getFlowView() {
            return flowView;
        }

        public void setFlowView(TextView flowView) {
            this.flowView = flowView;
        }

        public TextView getDurationView() {
            return durationView;
        }

        public void setDurationView(TextView durationView) {
            this.durationView = durationView;
        }
    }


    /**
     * Inserts a line break after the tenth character, so a 14-character title becomes 10
     * characters, a newline, then 4. Titles of ten or fewer are returned unchanged, and lengths
     * count UTF-16 units.
     */
    private String wrapTitle(String title) {
        if (title.length() > 10) {
            String topStr = title.substring(0, 10);
            String bottomStr = title.substring(10, title.length());
            return topStr + "\n" + bottomStr;
        } else {
            return title;
        }
    }
}
