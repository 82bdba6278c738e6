/*
 * Fills the watch-history list, where each row shows a cover, a title, the watched duration and
 * the time of the record. updateData stores the caller's list and a live flag, then refreshes.
 * getView reads both, uses the flag only to pick the live or video placeholder image, and turns
 * the stored seconds into text through formatDuration. Until updateData is first called the list
 * is null and getCount reports 0.
 */
package app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.talnono.R;

import com.prisavan.bean.RecordListBean;


import java.util.List;
import com.bumptech.glide.Glide;

/**
 * 程序的主要功能：直播列表适配器(观看记录)
 */
public class WatchRecordAdapter
        extends BaseAdapter {

    List<RecordListBean.LiveRecordList> records;
    private Context context;
    /**
     * When true every row uses the live placeholder icon, and when false the video one, until the
     * next updateData.
     */
    private boolean live;

    public WatchRecordAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        if (records != null)
            return records.size();
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The caller's list is kept by reference, so changes made to it later appear on the next
     * refresh.
     */
    public void updateData(List<RecordListBean.LiveRecordList> records, boolean live) {
        this.records = records;
        this.live=live;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position,  View convertView,  ViewGroup parent) {
        RecordViewHolder holder;
        View view = null;
        if (convertView == null) {
            holder = new RecordViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_record_list, parent, false);
            holder.cover = (ImageView) view.findViewById(R.id.iv_cover);
            holder.title = (TextView) view.findViewById(R.id.tv_title);
            holder.watchTime = (TextView) view.findViewById(R.id.tv_watch_time);
            holder.date = (TextView) view.findViewById(R.id.tv_date);
            holder.totalTime = (TextView) view.findViewById(R.id.tv_total_time);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (RecordViewHolder) view.getTag();
        }
        //绘制每个具体的itemView
        if (live)
        Glide.with(context).load(records.get(position).getCoverurl())
                .placeholder(R.mipmap.default_icon_live).error(R.mipmap.default_icon_live)
                .into(holder.cover);
        else
            Glide.with(context).load(records.get(position).getCoverurl())
                    .placeholder(R.mipmap.default_icon_video).error(R.mipmap.default_icon_video)
                    .into(holder.cover);
        //视频标题
        holder.title.setText(records.get(position).getTitle());
        //已观看
        if (TextUtils.isEmpty(records.get(position).getDuration()))
            holder.watchTime.setText("已观看0秒");
        else {
            // A non-empty duration must be whole seconds written as digits, because otherwise
            // formatDuration throws NumberFormatException.
            String watchingtime = formatDuration(records.get(position).getDuration());
            holder.watchTime.setText("已观看" + watchingtime);
        }
        //观看记录的时间
        if (!TextUtils.isEmpty(records.get(position).getAddtime())) {
            // Dashes become dots and the last two characters are cut off, so the text needs at
            // least two characters or substring throws.
            String addtime = records.get(position).getAddtime().replace('-', '.');
            addtime = addtime.substring(0, addtime.length() - 2);
            holder.date.setText("" + addtime);

        } else {
            // An empty time shows a fixed zero placeholder instead.
            holder.date.setText("00:00:00"); // 00:00:00 时分秒（格式）
        }
        return view;
    }

    /**
     * Splits a count of seconds into hours, minutes and seconds. Any positive hour count shows
     * hours only: 3725 gives "1时" and drops the 2 minutes and 5 seconds. Below an hour, under 60
     * seconds shows seconds only (45 gives "45秒"), and otherwise minutes and seconds (125 gives
     * "2分5秒").
     */
    public static String formatDuration(String durations) {
        int duration=Integer.valueOf(durations);
        // Taking the remainder by 3600 and then by 60 leaves the same value as duration % 60.
        int second = duration % 3600 % 60 % 60;//秒
        int minute = (duration / 60) % 60;//分
        int hour = duration / 3600;//时
        String str = "";
        if (hour > 0) {
            str = hour + "时";
        } else if (minute < 1) {
            if (hour == 0)
                str = second + "秒";
            else
                str = hour + "时" + minute + "分" + second + "秒";

        } else if (minute >= 1 && minute < 10) {
            if (hour == 0)
                str = minute + "分" + second + "秒";
            else
                str = hour + "时" + minute + "分" + second + "秒";
        } else {
            if (hour == 0)
                str = minute + "分" + second + "秒";
            else
                str = hour + "时" + minute + "分" + second + "秒";
        }
        return str;
    }


    /**
     * Filled once at inflation and carried with the recycled row through its tag.
     */
    class RecordViewHolder {
        private ImageView cover;
        private TextView title;
        private TextView watchTime;
        private TextView date;
        private TextView totalTime;
    }
}
