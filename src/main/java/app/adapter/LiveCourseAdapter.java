/*
 * Backs a ListView of live lesson sessions. Each row shows a lesson number, title, date and
 * duration, and status badges. setData supplies the list and a study mode. getView recycles rows
 * through a ViewHolder kept in the view tag, then updateItemState resets each badge and sets it
 * from the item's state, practice state and last-study flag. Taps on a row's events area go to the
 * listener set through setListener, with the position and the item.
 */
package app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.talnono.R;

import com.prisavan.bean.LivePreview;

import java.util.List;

import app.util.AppLog;
import app.util.ClickThrottle;

public class LiveCourseAdapter extends BaseAdapter {
    public Context context;
    public List<LivePreview> items;
    public  int selectedIndex=0;
    public OnLiveItemClickListener listener;

    /**
     * Non-zero lets the last-studied lesson show the learning badge. When it is 0, that badge
     * stays hidden on every row.
     */
    public int studyMode;
    public LiveCourseAdapter(Context context) {
        this.context = context;
    }

    /**
     * Replaces the list reference and the study mode and asks the ListView to redraw. Passing null
     * empties the list, since getCount then returns 0.
     */
    public void setData(List<LivePreview> data,int studyMode){
        this.items = data;
        notifyDataSetChanged();
        this.studyMode=studyMode;
    }

    @Override
    public LivePreview getItem(int position) {
        // Null only when no list has been set. In that case getCount is 0, so no row asks for an
        // item.
        if (items!=null){
            return items.get(position);
        }else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getCount() {
        return items==null?0:items.size();
    }

    public class ViewHolder{
        public TextView numberText;
        public TextView titleText;
        public TextView timeText;
        public TextView verticalLine;
        public TextView stateText;
        public TextView learningText;
        public TextView playbackText;
        public TextView practiceText;
        public LinearLayout eventsLayout;
        public LinearLayout horizontalLayout;
        public TextView occupyingText;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder holder;
        // A new view is inflated and its children looked up once. A recycled view brings its
        // holder back through the tag, so each bind must set every field again to clear the
        // previous row's state.
        if (view==null){
            view= LayoutInflater.from(context).inflate(R.layout.new_item_livecourse, parent,false);
            holder =new ViewHolder();
            holder.numberText =view.findViewById(R.id.id_numbers_tv);
            holder.titleText =view.findViewById(R.id.id_title_tv);
            holder.timeText =view.findViewById(R.id.id_time_tv);
            holder.verticalLine =view.findViewById(R.id.id_vertical_line);
            holder.stateText =view.findViewById(R.id.id_state_tv);
            holder.learningText =view.findViewById(R.id.id_stat_learning);
            holder.playbackText =view.findViewById(R.id.id_playitback);
            holder.practiceText =view.findViewById(R.id.id_practice);
            holder.horizontalLayout =view.findViewById(R.id.item_horizontal_linearLayout);
            holder.eventsLayout =view.findViewById(R.id.id_liner_events);
            holder.occupyingText =view.findViewById(R.id.id_tv_occupying);
            view.setTag(holder);
        }else {
            holder= (ViewHolder) view.getTag();
        }

        updateItemState(position,holder);
        // Lesson numbers count from 1, so position 0 shows 第1节.
        holder.numberText.setText("第"+ (position+1) +"节");
        final LivePreview item = getItem(position);
        // Concatenating with an empty string turns a null title into the text "null" instead of
        // failing.
        holder.titleText.setText(""+item.getTitle());
        // Date and duration are joined by U+2000, a wide space character.
        holder.timeText.setText(item.getLiveDate()+"\u2000"+item.getLiveDuration());
        // A new listener is set on each bind, so the captured position and item match the row
        // being shown.
        holder.eventsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are dropped while ClickThrottle.isIntervalElapsed(2000) returns false.
                if (!ClickThrottle.isIntervalElapsed(2000)) return;
                listener.onItemClick(v,position,item);
            }
        });
        return view;
    }

    /**
     * Each value is turned into text with +"" so the comparisons below work on strings. A null
     * value becomes "null" and matches none of the branches.
     */
    public void updateItemState(final int position, ViewHolder holder){
        LivePreview item = getItem(position);
        final String studyStat = item.getState()+"";
        final String practisStat = item.getPractiseState()+"";
        final String isLastStudy = item.getIsLastStudy()+"";

        // The divider and state text are reset first because a recycled row may still carry
        // another lesson's values.
        holder.verticalLine.setVisibility(View.VISIBLE);
        holder.stateText.setText("");
        AppLog.logError("标题",item.getTitle());

       // A pending lesson shows 未开始 in gray. An upcoming one shows its own state text in orange.
       // Both keep the placeholder visible and hide playback.
       if (TextUtils.equals("待开始",studyStat+"")){
            holder.stateText.setText("未开始");
            holder.horizontalLayout.setVisibility(View.VISIBLE);
            holder.stateText.setTextColor(context.getResources().getColor(R.color.g999999));
            holder.occupyingText.setVisibility(View.VISIBLE);
           holder.playbackText.setVisibility(View.GONE);
        }else if (TextUtils.equals("即将开始",studyStat+"")){
            holder.stateText.setText(studyStat+"");
            holder.horizontalLayout.setVisibility(View.VISIBLE);
            holder.stateText.setTextColor(context.getResources().getColor(R.color.gff6020));
            holder.occupyingText.setVisibility(View.VISIBLE);
            holder.playbackText.setVisibility(View.GONE);
        }else {
           // For any other state, rows flagged to show unwatched get the orange 未观看 label and the
           // playback button. All other rows hide the divider, the state text and playback.
           if (item.getIsShowUnWactch() == 1) {
               holder.occupyingText.setVisibility(View.GONE);
               holder.stateText.setText("未观看");
               holder.stateText.setTextColor(context.getResources().getColor(R.color.gff6020));
               holder.playbackText.setVisibility(View.VISIBLE);
           } else {
               holder.occupyingText.setVisibility(View.GONE);
               holder.verticalLine.setVisibility(View.GONE);
               holder.playbackText.setVisibility(View.GONE);
               holder.stateText.setVisibility(View.GONE);
           }
        }

       // Practice states other than "2" hide practiceText.
       if (TextUtils.equals("0",practisStat+"")){
           holder.practiceText.setVisibility(View.GONE);
       }else if (TextUtils.equals("2",practisStat+"")){
           holder.practiceText.setVisibility(View.VISIBLE);
        }else{
           holder.practiceText.setVisibility(View.GONE);
        }

        // When the mode is non-zero, the row whose isLastStudy is "1" shows the learning badge and
        // hides the divider and state text. In mode 0 that row only hides them. Every other row
        // has its state text made visible again, which undoes a hide from the unwatched branch
        // above.
        if (studyMode!=0){
            if (TextUtils.equals("1",isLastStudy+"")){
                holder.learningText.setVisibility(View.VISIBLE);
                holder.verticalLine.setVisibility(View.GONE);
                holder.stateText.setVisibility(View.GONE);
            }else {
                holder.learningText.setVisibility(View.GONE);
                holder.stateText.setVisibility(View.VISIBLE);
            }
        }else {
            if (TextUtils.equals("1",isLastStudy+"")){
                holder.learningText.setVisibility(View.GONE);
                holder.verticalLine.setVisibility(View.GONE);
                holder.stateText.setVisibility(View.GONE);
            }else {
                holder.learningText.setVisibility(View.GONE);
                holder.stateText.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * Must be set before any row is tapped, because the click handler in getView calls it
     * directly.
     */
    public void setListener(OnLiveItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the tapped view, the row position and the lesson bound to that row.
     */
    public interface OnLiveItemClickListener {
        void onItemClick(View view, int position, LivePreview livePreview);
    }


}
