/*
 * Lists live classes in a BaseAdapter, turning each item's server state into a display label and
 * color. setItems copies the given items into the adapter's own list, and sortDateMatch records
 * the first item whose start time is not yet past before the view refreshes. getView uses that
 * index and a 24-hour window to upgrade waiting items to "即将开始". It also shows the raw state in a
 * second text view and loads one shared header image set through setImageUrl. getStartDateMillis
 * feeds both paths and yields 0 when the start date cannot be parsed.
 */
package app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.talnono.R;

import com.android.volley.toolbox.NetworkImageView;
import com.prisavan.App;
import com.prisavan.bean.LiveList;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

/**
 * 直播列表Adapter
 */

public class LiveListAdapter2 extends BaseAdapter {

    public Context context;
    /**
     * Index of the first upcoming item from sortDateMatch: it is -1 only until the first setItems
     * call, and 0 when no item is upcoming.
     */
    public int mCurrentDateMatchIndex = -1;
    /**
     * Set to 1 when sortDateMatch found an upcoming item, otherwise 0.
     */
    public int mCurrentDateMatchPosition = 0;
    public List<LiveList.Vip_list> lists = new ArrayList<>();
    /**
     * One image URL used for every row, set through setImageUrl.
     */
    public String imearl;

    public LiveListAdapter2(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return null != lists ? lists.size() : 0;
    }

    @Override
    public LiveList.Vip_list getItem(int i) {
        return null != lists ? lists.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Clears and refills the owned list, so the caller's list object is not kept. The match index
     * is recomputed before notifyDataSetChanged because getView reads it.
     */
    public void setItems(List<LiveList.Vip_list> items) {
        this.lists.clear();
        this.lists.addAll(items);
        sortDateMatch();
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LiveList.Vip_list item = getItem(position);
        LiveViewHolder holder ;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_live_class, parent, false);
            holder = new LiveViewHolder();
            holder.img_headimg = convertView.findViewById(R.id.live_item_head);
            holder.tvTitle = convertView.findViewById(R.id.tvTitle_live_home_item);
            holder.tvstate = convertView.findViewById(R.id.tvstate);
            holder.past_course_try = convertView.findViewById(R.id.past_course_try);
            holder.tvTime = convertView.findViewById(R.id.tvTime_live_home_item);
            convertView.setTag(holder);
        } else {
            holder = (LiveViewHolder) convertView.getTag();
        }
        // Skips loading for a null or empty URL, leaving the image view as it was.
        if (!"".equals(imearl) && null != imearl) {
            holder.img_headimg.setImageUrl(imearl, App.imageLoader);
        }
        holder.tvTitle.setText(item.getTitle());
        String queryState = item.getState();
        switch (queryState) {
            case "未开始":
            case "待开始":
                // A difference below 86,400,000 ms (one day) counts, including past starts and
                // unparsable dates whose millis are 0. A start 30 hours ahead stays "未开始" unless
                // it is the matched index.
                if (getStartDateMillis(item) - System.currentTimeMillis() < 1000 * 60 * 60 * 24
                        || position == mCurrentDateMatchIndex) {
                    queryState = "即将开始";
                } else {
                    queryState = "未开始";
                }
                break;
            case "正在直播":
                queryState = "正在直播";
                break;
            case "剪辑中":
                queryState = "剪辑中";
                break;
            case "回看中":
                queryState = "回看中";
                break;
            // Any unlisted state is shown as live.
            default:
                queryState = "正在直播";
                break;
        }

        // Only "即将开始" and "正在直播" get the first color resource, and all other labels get the
        // second.
        if (TextUtils.equals("即将开始", queryState) || TextUtils.equals("正在直播", queryState)) {
            holder.tvstate.setTextColor(context.getResources().getColor(R.color.gf8a92f));
        } else {
            holder.tvstate.setTextColor(context.getResources().getColor(R.color.gb3b3b3));
        }
        holder.tvstate.setText(queryState);
        // Shows the unconverted server state, unlike tvstate.
        holder.past_course_try.setText(item.getState());
        holder.tvTime.setText(item.getStartTime());
        return convertView;
    }

    private long getStartDateMillis(LiveList.Vip_list item) {
        long start = 0;
        try {
            start = item.getStartDate().getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return start;
    }

    public void setImageUrl(String location) {
        imearl = location;
    }

    public class LiveViewHolder {
        public NetworkImageView img_headimg;
        public TextView past_course_try;
        public TextView tvTitle;
        public TextView tvTime;
        public TextView tvstate;
    }


    /**
     * Scans all items in order and keeps the first one whose start minus now is zero or more, then
     * sets position to 1 so later matches are ignored. For starts 2 hours ago, 3 hours ahead and 5
     * days ahead, the result is index 1 and position 1. If all starts are past, both stay 0.
     */
    public final void sortDateMatch() {
        int index = 0;
        int position = 0;
        for (int i = 0; i < getCount(); i++) {
            LiveList.Vip_list item = getItem(i);
            long startDateMillis = getStartDateMillis(item);
            if (startDateMillis - System.currentTimeMillis() >= 0 && position == 0) {
                index = i;
                position = 1;
            }
        }
        mCurrentDateMatchIndex = index;
        mCurrentDateMatchPosition = position;
    }
}
