/*
 * Lists short videos in a ListView with a cover, a title, an optional duration, a date and a play
 * count. The date shown is only the part of advoCaTime before its first space, so "day time" shows
 * as "day". setVideos swaps the list and refreshes; until it is called the adapter has no rows.
 * getView reuses rows through a holder in the view tag and sets every view on each bind, so a
 * recycled row shows only the current video.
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

import com.prisavan.App;
import com.prisavan.bean.HomeShortVideoData;
import com.prisavan.view.HomePageViewImageView;

import java.util.List;

import app.util.TimeUtil;

public class ShortVideoAdapter extends BaseAdapter {

    public Context context;
    public List<HomeShortVideoData.DataBean> videos;

    public ShortVideoAdapter(Context context) {
        this.context = context;
    }

    /**
     * Replaces the list reference and notifies, so the ListView reads the count again and rebinds.
     */
    public void setVideos(List<HomeShortVideoData.DataBean> videos) {
        this.videos = videos;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // The list is null until setVideos is called, and that counts as empty.
        return videos == null ? 0 : videos.size();
    }

    @Override
    public Object getItem(int position) {
        return videos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ShortVideoViewHolder mHolder;
        if (convertView == null) {
            mHolder = new ShortVideoViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_short_video_play, null);
            mHolder.coverImage = convertView.findViewById(R.id.item_homepage_microclass_icon);
            mHolder.playCountText = convertView.findViewById(R.id.video_times);
            mHolder.dateText = convertView.findViewById(R.id.item_homepage_microclass_titletv);
            mHolder.durationText = convertView.findViewById(R.id.id_tv_time);
            mHolder.titleText = convertView.findViewById(R.id.id_tv_study_num);
            mHolder.itemLayout = convertView.findViewById(R.id.id_ll_item);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ShortVideoViewHolder) convertView.getTag();
        }
        // 获取对应位置的视频数据
        HomeShortVideoData.DataBean dataBean = videos.get(position);
        // 设置视频封面
        if (dataBean.getAdvoGraphic() != null) {
            // Null cover or title clears the recycled row's previous value.
            mHolder.coverImage.setImageUrl(dataBean.getAdvoGraphic(), App.imageLoader);
        } else {
            mHolder.coverImage.setImageUrl(null, App.imageLoader);
        }
        if (dataBean.getAdvoTitle() != null) {
            mHolder.dateText.setText(dataBean.getAdvoTitle());
        } else {
            mHolder.dateText.setText("");
        }
        // A duration of 0 hides playCountText, the view that holds the formatted duration. Any
        // other value shows it again, since a recycled row may have hidden it.
        if (dataBean.getAdvoDuration() == 0) {
            mHolder.playCountText.setVisibility(View.GONE);
        } else {
            mHolder.playCountText.setVisibility(View.VISIBLE);
            // Multiplying by 1000L works in long arithmetic, so large durations cannot overflow
            // int; for example 90 becomes 90000 before formatting.
            mHolder.playCountText.setText(TimeUtil.formatHms(dataBean.getAdvoDuration() * 1000L));
        }
        // 设置时间
        mHolder.durationText.setText(dataBean.getAdvoCaTime().split(" ")[0]);
        // 设置播放次数
        mHolder.titleText.setText(dataBean.getAdvoFlow() + "次播放");
        // The play count is joined as text, so 35 shows as "35次播放".
        return convertView;
    }

    /**
     * 避免反复调用findviewById
     */
    public class ShortVideoViewHolder {
        /**
         * These fields are filled once for each inflated row in getView.
         */
        public HomePageViewImageView coverImage;
        public TextView playCountText;
        public TextView dateText;
        public TextView durationText;
        public TextView titleText;
        public LinearLayout itemLayout;

    }

}
