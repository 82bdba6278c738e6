/*
 * Lists the videos of one catalogue section in a ListView-style widget, marking the video whose id
 * equals currentVideoId with a playing icon. The list and the current id are given to the
 * constructor. getView reuses rows through a FreeVideoViewHolder kept in the tag. The holder's
 * bind method then writes every visible part of a row from one video.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.talnono.R;

import com.prisavan.bean.FreeVideo;

import java.util.List;

public class VideoCatalogAdapter extends BaseAdapter {
    public List<FreeVideo.ListBean.Video> videos;
    /**
     * Compared with each video's id in bind to choose the playing icon.
     */
    public String currentVideoId;

    public VideoCatalogAdapter(List<FreeVideo.ListBean.Video> videos, String currentVideoId) {
        this.videos = videos;
        this.currentVideoId = currentVideoId;
    }


    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public int getCount() {
        return videos != null ? videos.size() : 0;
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

        FreeVideoViewHolder viewHolder;

        if (convertView == null) {
            // The inflater is taken from the parent's context, since this adapter holds no context
            // of its own.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.com_class_child_child_item, null);
            viewHolder = new FreeVideoViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (FreeVideoViewHolder) convertView.getTag();
        }

        viewHolder.bind(videos.get(position));
        return convertView;
    }

    /**
     * Finds the row's child views once and registers itself as the click listener for the buy text
     * and the lock icon.
     */
    public class FreeVideoViewHolder implements View.OnClickListener {
        public TextView titleText;  //子标题
        public TextView buyText;  //购买
        public View lineView;  //横线
        public ImageView playIcon; //视频播放
        public View line1View;
        public ImageView lockIcon; //锁

        public FreeVideoViewHolder(View view) {
            titleText = (TextView) view.findViewById(R.id.childChildTV);
            lineView = view.findViewById(R.id.line_v);
            line1View = view.findViewById(R.id.line1_v);
            buyText = (TextView) view.findViewById(R.id.buy_tv);
            playIcon = (ImageView) view.findViewById(R.id.play_tv);
            lockIcon = (ImageView) view.findViewById(R.id.lock_iv);
            // Setting a listener makes these two views clickable, so taps on them go to onClick
            // below.
            buyText.setOnClickListener(this);
            lockIcon.setOnClickListener(this);
        }

        public void bind(FreeVideo.ListBean.Video video) {
            titleText.setText(video.getTitle());
            playIcon.setVisibility(View.VISIBLE);
            // The icon is reset to the default play image first, so a recycled row that showed the
            // playing video does not keep that icon.
            playIcon.setImageResource(R.mipmap.class_play);
            if (currentVideoId.equals(video.getId())) {
                playIcon.setImageResource(R.mipmap.playing);
            }
            // Both lines, the buy text and the lock are hidden on every bind, leaving only the
            // title and play icon visible.
            lineView.setVisibility(View.GONE);
            line1View.setVisibility(View.GONE);
            buyText.setVisibility(View.GONE);
            lockIcon.setVisibility(View.GONE);

        }

        @Override
        public void onClick(View v) {
            //点击不做处理
        }


    }

}
