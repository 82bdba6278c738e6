/*
 * Lists recent live sessions grouped by day. Each row shows a date heading and an inner list of
 * that day's sessions, filled by RecentLiveAdapter2. Headings that match the stored today or
 * tomorrow strings are replaced with 今天 or 明天. Tapping a session opens LiveDetailsActivity, chosen
 * by its state number and by comparing its start and end times with the current time through
 * isBeforeNow.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.talnono.R;

import com.prisavan.activities.LiveDetailsActivity;
import com.prisavan.bean.RecentLiveData;
import com.prisavan.view.MyListView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import app.util.AppUtils;

/**直播模板二的列表适配器
 *
 */

public class LiveTemplateTwoAdapter extends BaseAdapter {
    public Context context;
    public List<RecentLiveData.ListBeanX> recentList;
    public String todayText, tomorrowText;
    public LayoutInflater inflater;

    /**
     * The today and tomorrow strings are computed once here, not on each bind.
     */
    public LiveTemplateTwoAdapter(Context context) {
        this.context = context;
        todayText = formatDayOffset(0);
        tomorrowText = formatDayOffset(1);
        this.inflater = LayoutInflater.from(this.context);
    }

    /*时间日期判断*/
    public final boolean isBeforeNow(String endtime) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        try {
            //现在的时间
            Date now = sdf.parse(AppUtils.nowDateTime());
            Date end = sdf.parse(endtime);

            // The nested conditional amounts to end <= now.
            return end.getTime() < now.getTime() ? true : end.getTime() == now.getTime() ? true : false;
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return false;
    }
    /*获取相对今天偏移若干天的日期*/
    public String formatDayOffset(int offset){
        Date date = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM月dd日");
        Calendar cal = new GregorianCalendar();
        cal.setTime(date);
        String tmp = "";
        try {
            cal.add(Calendar.DATE, offset);
            tmp = dateFormat.format(cal.getTime());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tmp;
    }

    /**
     * Keeps the caller's list by reference, not as a copy.
     */
    public void setRecentLives(List<RecentLiveData.ListBeanX> recentList) {
        this.recentList = recentList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return recentList == null ? 0 : recentList.size();
    }

    @Override
    public Object getItem(int position) {
        return recentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LiveDayHolder holder = null;
        View view = null;
        if (convertView == null) {
            holder = new LiveDayHolder();
            view = inflater.inflate(R.layout.adapter_recent_live_two, null);
            holder.dateView = (TextView) view.findViewById(R.id.id_tv_title);
            holder.innerList = (MyListView) view.findViewById(R.id.id_my_list);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (LiveDayHolder) view.getTag();
        }

        // The heading labels depend on an exact string match with the precomputed today and
        // tomorrow strings.
        if (todayText.equals(recentList.get(position).getDate())){
            holder.dateView.setText("今天");
        }else if (tomorrowText.equals(recentList.get(position).getDate())){
            holder.dateView.setText("明天");
        }else{
            holder.dateView.setText(recentList.get(position).getDate());
        }

        // A new inner adapter is created on every bind, including for recycled rows.
        RecentLiveAdapter2 recentLiveAdapter = new RecentLiveAdapter2(context, recentList.get(position).getList());
        holder.innerList.setAdapter(recentLiveAdapter);

        holder.innerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position2, long id) {
                // A state number of 1 means a replay exists. That branch passes id and attr
                // converted to strings and a fixed liveState.
                if (TextUtils.equals("1", String.valueOf(recentList.get(position).getList().get(position2).getStateNum()))) {
                    //有回播的情况
                    Intent intent = new Intent(context, LiveDetailsActivity.class);
                    intent.putExtra("liveId", String.valueOf(recentList.get(position).getList().get(position2).getId()));
                    intent.putExtra("attr", String.valueOf(recentList.get(position).getList().get(position2).getAttr()));//直播间状态
                    intent.putExtra("liveState", "看回放");
                    context.startActivity(intent);
                } else {
                    // If the start time is still ahead, the session opens. Otherwise it opens only
                    // if the end time is still ahead, so a session that has ended and has no
                    // replay ignores the tap. These branches put id and attr as returned, without
                    // converting them to String.
                    if (!isBeforeNow(recentList.get(position).getList().get(position2).getStarttime())) {
                        //没开播的时候
                        Intent intent = new Intent(context, LiveDetailsActivity.class);
                        intent.putExtra("liveId", recentList.get(position).getList().get(position2).getId());
                        intent.putExtra("attr", recentList.get(position).getList().get(position2).getAttr());//直播间状态
                        intent.putExtra("liveState", String.valueOf(recentList.get(position).getList().get(position2).getStateNum()));
                        context.startActivity(intent);
                    }else if (!isBeforeNow(recentList.get(position).getList().get(position2).getEndtime())) {
                        //没发回播的时候
                        Intent intent = new Intent(context, LiveDetailsActivity.class);
                        intent.putExtra("liveId", recentList.get(position).getList().get(position2).getId());
                        intent.putExtra("attr", recentList.get(position).getList().get(position2).getAttr());//直播间状态
                        intent.putExtra("liveState", String.valueOf(recentList.get(position).getList().get(position2).getStateNum()));
                        context.startActivity(intent);
                    }
                }
            }
        });

        return view;
    }

    public class LiveDayHolder {
        public MyListView innerList;
        /**
         * Receives the item's date, or the 今天 or 明天 label.
         */
        public TextView dateView;//近期直播的日期
    }

}
