/*
 * Shows watched-video history rows in a ListView: cover image, title, watched duration and date.
 * addItems appends data to a list that is created with the adapter, then notifies. getView
 * recycles rows through a VideoViewHolder whose bind fills the views. formatDuration turns a count
 * of seconds into hour, minute and second text.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.talnono.R;

import com.android.volley.toolbox.NetworkImageView;
import com.prisavan.App;
import com.prisavan.bean.LiveOrVodListData;

import java.util.ArrayList;
import java.util.List;

import app.util.EmptyUtils;

public class VideoListAdapter2 extends BaseAdapter {
    public Context context;
    /**
     * Starts as an empty list so addItems can append at once.
     */
    public List<LiveOrVodListData.Details> items=new ArrayList<>();

    public VideoListAdapter2(Context context) {
        this.context = context;
    }

    public class VideoViewHolder{
        public NetworkImageView coverImage;
        public TextView titleText;
        public TextView watchedText;
        public TextView dateText;

        public VideoViewHolder(View view) {
            coverImage = view.findViewById(R.id.video_image);
            titleText = view.findViewById(R.id.video_title);
            watchedText = view.findViewById(R.id.alerady_watch_time);
            dateText = view.findViewById(R.id.watch_date);
        }

        public void bind(String coverUrl,String title,String duration,String addtime){
            // When EmptyUtils.isEmpty2 reports no cover URL, the default cover is set and the URL
            // cleared to null. NetworkImageView then shows the default instead of a recycled row's
            // image.
            if (!EmptyUtils.isEmpty2(coverUrl)) {
                coverImage.setImageUrl(coverUrl, App.imageLoader);
            } else {
                coverImage.setDefaultImageResId(R.mipmap.defualt_video_cover_image);
                coverImage.setImageUrl(null, App.imageLoader);
            }
            titleText.setText(title);
            watchedText.setText("已观看" + formatDuration(duration));
            // Keeps the first 16 characters of addtime. A shorter string throws
            // StringIndexOutOfBoundsException, and a null one throws NullPointerException.
            dateText.setText(addtime.substring(0, 16));
        }
    }

    public void addItems(List<LiveOrVodListData.Details> data){
        this.items.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * The input is whole seconds as text. Null or a non-positive value gives 0秒, and a non-numeric
     * string makes Integer.valueOf throw NumberFormatException.
     */
    public String formatDuration(String value) {
        String formatStr = "";
        if (value == null || Integer.valueOf(value) <= 0) {
            formatStr += "" + "0秒";
        } else {

            long uint_hour = 60 * 60;
            long uint_minute = 60;
            long uint_second = 1;

            formatStr = "";
            long time = Integer.valueOf(value);
            // Hours, then minutes, then seconds are taken from the remainder. For 3725: 1 hour
            // leaves 125, 2 minutes leave 5, and 5 seconds remain, giving 1时2分5秒.
            long hour = time / uint_hour;
            time = time - hour * uint_hour;
            long minute = time / uint_minute;
            time = time - minute * uint_minute;
            long second = time / uint_second;
            time = time - second * uint_second;

            // Zero parts are left out, so 3600 gives 1时 and 65 gives 1分5秒.
            if (hour > 0) {
                formatStr += hour + "时";
            }

            if (minute > 0) {
                formatStr += minute + "分";
            }

            if (second > 0) {
                formatStr += second + "秒";
            }
        }

        return formatStr;
    }

    @Override
    public LiveOrVodListData.Details getItem(int position) {
        return items.get(position-1);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getCount() {
        return items==null?0:items.size();
    }

    /**
     * Replaces the list without notifying. The old rows stay on screen until a later notify, such
     * as the one in addItems.
     */
    public void clear() {
        this.items = new ArrayList<>();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        VideoViewHolder holder;
        if (convertView==null){
            convertView=LayoutInflater.from(context).inflate(R.layout.adapter_liveorvideo, null);
            holder=new VideoViewHolder(convertView);
            convertView.setTag(holder);
        }else {
            holder= (VideoViewHolder) convertView.getTag();
        }


       // All four fields are read from the element at this position.
       holder.bind(items.get(position).getCoverurl(),
               items.get(position).getTitle(),
               items.get(position).getDuration(),
               items.get(position).getAddtime());

        return convertView;
    }

}
