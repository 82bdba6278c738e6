/*
 * Binds a list of VideolistOne entries to list rows, recycling each row through a VideoViewHolder
 * stored as the view's tag. Each row shows the title in grey, or in a highlight colour with the
 * playing icon when the entry is checked. The buy button and the unit label are always hidden, and
 * the play icon is always shown.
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

import com.prisavan.bean.VideolistOne;

import java.util.ArrayList;

/**
 * 一级列表的adapter
 *
 */
public class FirstLevelAdapter extends BaseAdapter {

    public Context context;
    public ArrayList<VideolistOne> videos;
    public FirstLevelAdapter(Context context,  ArrayList<VideolistOne> videos) {
        super();
        this.context = context;
        this.videos = videos;
    }

    @Override
    public int getCount() {
        // A null list counts as empty; getItem still needs a non-null list for any position below
        // this count.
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
        VideoViewHolder holder;
        // Inflates and looks up the child views only for a fresh row; a recycled row reuses the
        // holder kept in its tag.
        if (convertView == null) {
            holder = new VideoViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.act_video_newadpter_child_item, null);
            holder.childTitleView = convertView.findViewById(R.id.childChildTV);
            holder.playIcon = convertView.findViewById(R.id.play_tv);
            holder.lockIcon = convertView.findViewById(R.id.lock_iv);
            holder.unitView = convertView.findViewById(R.id.tvIndicate_list_video_unit);
            holder.buyView = convertView.findViewById(R.id.buy_tv);
            convertView.setTag(holder);
        } else {
            holder = (VideoViewHolder) convertView.getTag();
        }
        VideolistOne video = (VideolistOne) getItem(position);
        holder.childTitleView.setText(video.getTitle());
        // Colour and unit visibility are reset before the checked test, because a recycled row may
        // still carry the highlighted state of another entry.
        holder.childTitleView.setTextColor(context.getResources().getColor(R.color.g999999));
        holder.unitView.setVisibility(View.GONE);
        if (video.ischeck()){
            holder.childTitleView.setTextColor(context.getResources().getColor(R.color.gffaf02));
            holder.childTitleView.setText(video.getTitle());
            holder.playIcon.setVisibility(View.VISIBLE);
            holder.playIcon.setImageResource(R.mipmap.playing);
        } else {
            // Unchecked rows get the normal play icon, so the playing icon never stays on a reused
            // row.
            holder.playIcon.setVisibility(View.VISIBLE);
            holder.playIcon.setImageResource(R.mipmap.class_play);
        }

        /**
         *隐藏购买按钮和单位标签，播放按钮一直显示
         */
        holder.buyView.setVisibility(View.GONE);
        holder.unitView.setVisibility(View.GONE);
        holder.playIcon.setVisibility(View.VISIBLE);

        return convertView;
    }

    public class VideoViewHolder {
        public TextView childTitleView;
        public TextView unitView;
        public ImageView lockIcon;
        public ImageView playIcon;
        public TextView buyView;

    }
}
