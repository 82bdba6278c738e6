/*
 * Backs a RecyclerView of recorded-course cards, each showing a cover image, a title and a video
 * count. replaceVideos copies new data into the adapter's own list and refreshes every item.
 * onBindViewHolder reads from that list and routes cover taps to the listener registered through
 * setItemClickListener.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.talnono.R;

import com.prisavan.App;
import com.prisavan.bean.VideoLearningListBean;
import com.prisavan.view.HomePageViewImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 录播列表适配器
 */
public class VideoListAdapter
        extends RecyclerView.Adapter<VideoListAdapter.VideoViewHolder> {

    /**
     * This stays null until setItemClickListener is called, and taps before that are ignored.
     */
    private OnVideoItemClickListener itemClickListener = null;
    private List<VideoLearningListBean> videos = new ArrayList();

    // 替换数据
    public void replaceVideos(List<VideoLearningListBean> videos) {
        // Copying instead of keeping the argument means later changes to the caller's list do not
        // alter what is displayed.
        this.videos.clear();
        this.videos.addAll(videos);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final VideoViewHolder holder, final int position) {
        final VideoLearningListBean video = videos.get(position);
        // The fallback images are set before the URL so a placeholder shows while the image loads
        // and after a failed load; loading goes through the shared App.imageLoader.
        holder.cover.setErrorImageResId(R.mipmap.blank_space_map);
        holder.cover.setDefaultImageResId(R.mipmap.blank_space_map);
        holder.cover.setImageUrl(video.getCover(), App.imageLoader);
        holder.title.setText(video.getTitle());
        holder.videoCount.setText(video.getVideocount());
        // Only the cover is clickable. The listener field is read at click time, so a listener set
        // after binding still receives clicks, while position is the value captured when the item
        // was bound.
        holder.cover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(view, video, position);
                }
            }
        });
    }

    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The item is inflated against the parent without attaching, so its XML layout parameters
        // apply.
        View view = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.item_video_list, parent, false);
        return new VideoViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    public void setItemClickListener(OnVideoItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    class VideoViewHolder
            extends RecyclerView.ViewHolder {
        private HomePageViewImageView cover;
        private TextView title;
        private TextView videoCount;


        /**
         * Child views are found once per holder and reused for every item bound to it.
         */
        public VideoViewHolder(View itemView) {
            super(itemView);
            cover = (HomePageViewImageView) itemView.findViewById(R.id.image);
            title = (TextView) itemView.findViewById(R.id.title);
            videoCount = (TextView) itemView.findViewById(R.id.much);
        }
    }


    public interface OnVideoItemClickListener {
        void onItemClick(View view, VideoLearningListBean videoLearningListBean, int position);
    }

}
