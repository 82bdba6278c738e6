/*
 * Builds the home screen's live-session rows, each with a two-digit sequence number, the title, a
 * date and duration line, and a status label. getView binds each row from the Vip_list item at its
 * position and hands the status label to updateLiveState, which reads the item's
 * HomeLiveModuleDateLately value. The list passed to the constructor is used by reference and may
 * be null, which gives an empty list.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.talnono.R;

import com.prisavan.bean.LiveList;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * 程序的主要功能：首页直播列表适配器
 */
public class LiveListAdapter extends BaseAdapter {
    private ArrayList<LiveList.Vip_list> liveList;
    private Context context;

    public LiveListAdapter(Context context, ArrayList<LiveList.Vip_list> ziXunData){
        this.context=context;
        this.liveList=ziXunData;
    }
    @Override
    public int getCount() {
        return liveList ==null?0: liveList.size();
    }

    @Override
    public Object getItem(int position) {
        return liveList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LiveViewHolder holder;
        View view = null;
        if (convertView == null) {
            holder = new LiveViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_home_live_list, null);
            holder.serialNumber = (TextView) view.findViewById(R.id.serial_number);
            holder.liveTime = (TextView) view.findViewById(R.id.live_time);
            holder.title = (TextView) view.findViewById(R.id.title);
            holder.liveState = (TextView) view.findViewById(R.id.live_state);
            holder.divider = view.findViewById(R.id.view);
            view.setTag(holder);
        } else {
            holder = (LiveViewHolder) convertView.getTag();
            view = convertView;
        }

        // Horizontal padding of 45 pixels on each side is set on every bind.
        view.setPadding(45,0,45,0);
        updateLiveState(position,holder);
        LiveList.Vip_list vipList=(LiveList.Vip_list) getItem(position);


        // Positions below 9 get a leading zero: position 0 shows "01", position 8 shows "09" and
        // position 9 shows "10".
        if (position < 9)
            holder.serialNumber.setText("0"+(position+1));
        else
            holder.serialNumber.setText(position+1+""); // 序列号
        holder.title.setText(vipList.getTitle());
        // A new formatter is made on each bind; only the day and month of the parsed value are
        // used below.
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
        Date date = null;
        try {
            // A missing or unparsable live day leaves date null, and the date is then left out
            // of the label; getLiveday is expected as "yyyy-MM-dd".
            date = vipList.getLiveday() == null ? null : sdf1.parse(vipList.getLiveday());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // When parsing failed, the Calendar still holds the current time, but its day and month
        // are not shown because the label checks date again.
        Calendar ca = Calendar.getInstance();  //得到一个Calendar的实例
        if (date != null) {
            ca.setTime(date);
        }
        int day = ca.get(Calendar.DAY_OF_MONTH);  //日
        int month = ca.get(Calendar.MONTH)+1;     //月
        String d=String.valueOf(day);
        String m=String.valueOf(month);
            // Day and month are padded to two digits, so month 3 and day 5 become "03.05".
            if(day<10){
                d = "0"+day;
            }
            if(month<10){
                m = "0"+month;
            }
        // With month 3 and day 5 the label reads "直播 | 03.05  " followed by the duration text;
        // without a date it is "直播 | " plus the duration.
        holder.liveTime.setText("直播"+" | "+ (date != null ? m+"."+d+"  " : "")+vipList.getLiveDuration());
        return view;
    }

    /**
     * Sets the status label from the item at position and touches only liveState, so it can be
     * called on a bound holder without rebinding the rest of the row.
     */
    public void updateLiveState(int position,LiveViewHolder holder){
        LiveList.Vip_list vipList=(LiveList.Vip_list) getItem(position);
        String getHomeLiveModuleDateLately = vipList.getHomeLiveModuleDateLately();
        if(getHomeLiveModuleDateLately!=null) {
            holder.liveState.setVisibility(View.VISIBLE);
            // "1" and "0" are fixed codes, and any other non-null value is shown as countdown text
            // with "后开始" appended, so "10分钟" becomes "10分钟后开始".
            if (getHomeLiveModuleDateLately.equals("1")) {
                // 正在直播中
                holder.liveState.setText("直播中");
                holder.liveState.setTextColor(context.getResources().getColor(R.color.gfd5e5a));
            } else if (getHomeLiveModuleDateLately.equals("0")) {
                // 直播已结束
                holder.liveState.setText("已结束");
                holder.liveState.setTextColor(context.getResources().getColor(R.color.gc2c2c2));
            } else {  // 即将开始
                holder.liveState.setText(getHomeLiveModuleDateLately+"后开始");
                holder.liveState.setTextColor(context.getResources().getColor(R.color.g3cde6a));
            }
        }else {
            // Hidden when the item has no state; a reused row shows it again for an item that has one.
            holder.liveState.setVisibility(View.GONE);
        }
    }

     /**
      * Fields are filled once at inflation and reused when the row is recycled through its tag.
      */
     public class LiveViewHolder {
        View divider;
        TextView serialNumber; // 序号
        TextView liveTime; // 直播时间
        TextView title;
        TextView liveState; // 已结束/正在直播中
    }
}
