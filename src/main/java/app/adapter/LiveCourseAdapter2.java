/*
 * Lists the sessions of a live course. Each row gets a 1-based session number, a title, a date
 * with duration, and labels whose visibility depends on the session's state, practice state and
 * last-studied flag. getView inflates or reuses a row, calls bindItem to set the labels, then
 * fills in the text and a click handler. Taps on a row's events layout go to the
 * OnItemClickListener set with setListener, but only when ClickThrottle allows them.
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

import com.prisavan.bean.NewLiveCourseData;

import app.util.AppLog;
import app.util.ClickThrottle;

import java.util.ArrayList;
import java.util.List;

public class LiveCourseAdapter2 extends BaseAdapter {
    public Context context;
    public List<NewLiveCourseData.VipListBean> items = new ArrayList<>();
    public int selected = 0;

    public LiveCourseAdapter2(Context activity) {
        this.context = activity;
    }

    public void setItems(List<NewLiveCourseData.VipListBean> items) {
        // Copies the incoming elements into the adapter's own list, so later changes to the
        // caller's list do not reach the adapter.
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public class ViewHolder {
        public TextView numbersTv; // 节次
        public TextView titleTv; // 标题
        public TextView timeTv; // 时间
        public TextView verticalLine; // 分割竖线
        public TextView stateTv; // 直播状态
        public TextView learningTv; // 上次学习 显示/隐藏
        public TextView playbackTv; // 回放 显示/隐藏
        public TextView practiceTv; // 随堂练习 显示/隐藏
        public LinearLayout horizontalLayout; // 横向容器
        public LinearLayout eventsLayout; // 直播列表点击事件
        public TextView occupyingTv; // 暂无占位
    }

    /**
     * Resolves the labels in two passes. The state chain sets the state text, the placeholder, the
     * playback label and the divider. The last-study check then runs second and decides stateTv's
     * final visibility, overriding the chain.
     */
    public void bindItem(int position, ViewHolder viewholder) {
        NewLiveCourseData.VipListBean currentItem = getItem(position);
        // Recycled rows may have the divider hidden or old state text left over, so both are reset
        // before the branches run.
        viewholder.verticalLine.setVisibility(View.VISIBLE); // 分割竖线 显示
        viewholder.stateTv.setText(""); // 清除字段
        AppLog.logError("标题",currentItem.getTitle());
            // The state is joined with "" so that a null state becomes the text "null" instead of
            // failing. It then matches none of the state strings and goes on to the unwatched
            // check.
            if (TextUtils.equals("待开始", "" + currentItem.getState())) {
            viewholder.stateTv.setText("未开始"); // 直播状态
            viewholder.horizontalLayout.setVisibility(View.VISIBLE); // 横向容器 显示
            viewholder.stateTv.setTextColor(context.getResources().getColor(R.color.g999999));
            viewholder.occupyingTv.setVisibility(View.VISIBLE); // 暂无占位 显示
            viewholder.playbackTv.setVisibility(View.GONE);
        } else if (TextUtils.equals("即将开始", "" + currentItem.getState())) {
                // Shows the server's state text as is, in the same colour as the unwatched label.
                viewholder.stateTv.setText("" + currentItem.getState()); // 直播状态
            viewholder.horizontalLayout.setVisibility(View.VISIBLE); // 横向容器 显示
            viewholder.stateTv.setTextColor(context.getResources().getColor(R.color.gff6020));
            viewholder.occupyingTv.setVisibility(View.VISIBLE); // 暂无占位 显示
            viewholder.playbackTv.setVisibility(View.GONE);
        } else if (currentItem.getIsShowUnWactch() == 1) { // 未观看
            viewholder.occupyingTv.setVisibility(View.GONE);
            viewholder.stateTv.setText("未观看");
            viewholder.stateTv.setTextColor(context.getResources().getColor(R.color.gff6020));
            viewholder.playbackTv.setVisibility(View.VISIBLE); // 回放 显示
        }  else {
            viewholder.occupyingTv.setVisibility(View.GONE);
            viewholder.verticalLine.setVisibility(View.GONE); // 分割竖线 隐藏
            viewholder.playbackTv.setVisibility(View.GONE);
            // This hide holds only when isLastStudy is "1". Otherwise the last-study block below
            // makes stateTv visible again, with empty text, because it was cleared at the start.
            viewholder.stateTv.setVisibility(View.GONE); // 直播状态 隐藏
        }

        // 随堂练习
        if(TextUtils.equals("0", "" + currentItem.getPractiseState())){
            // Practice states other than "2" hide the practice label.
            viewholder.practiceTv.setVisibility(View.GONE);
        }else if(TextUtils.equals("2", "" + currentItem.getPractiseState())){
            // Only a practice state of "2" shows the practice label.
            viewholder.practiceTv.setVisibility(View.VISIBLE);
        }else{
            viewholder.practiceTv.setVisibility(View.GONE);
        }

        // 只要上次学习=1, 显示`上次学习`, 隐藏`直播状态`和`分割线`
        if (TextUtils.equals("1", "" + currentItem.getIsLastStudy())) {
            viewholder.learningTv.setVisibility(View.VISIBLE);
            viewholder.verticalLine.setVisibility(View.GONE); // 分割竖线 隐藏
            // Runs after the state chain, so a last-studied row hides its state label and divider
            // whatever the chain decided.
            viewholder.stateTv.setVisibility(View.GONE); // 直播状态 隐藏
        } else {
            viewholder.learningTv.setVisibility(View.GONE);
            viewholder.stateTv.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewholder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.new_item_livecourse, parent, false);
            viewholder = new ViewHolder();
            viewholder.numbersTv = convertView.findViewById(R.id.id_numbers_tv);
            viewholder.titleTv = convertView.findViewById(R.id.id_title_tv);
            viewholder.timeTv = convertView.findViewById(R.id.id_time_tv);
            viewholder.verticalLine = convertView.findViewById(R.id.id_vertical_line);
            viewholder.stateTv = convertView.findViewById(R.id.id_state_tv);
            viewholder.learningTv = convertView.findViewById(R.id.id_stat_learning);
            viewholder.playbackTv = convertView.findViewById(R.id.id_playitback);
            viewholder.practiceTv = convertView.findViewById(R.id.id_practice);
            viewholder.horizontalLayout = convertView.findViewById(R.id.item_horizontal_linearLayout);
            viewholder.eventsLayout = convertView.findViewById(R.id.id_liner_events);
            viewholder.occupyingTv = convertView.findViewById(R.id.id_tv_occupying);
            convertView.setTag(viewholder);
        } else {
            viewholder = (ViewHolder) convertView.getTag();
        }
        bindItem(position, viewholder);
        // The session number is 1-based, so position 0 shows 第1节.
        viewholder.numbersTv.setText("第" + (position + 1) + "节");
        NewLiveCourseData.VipListBean mlistitem = getItem(position);
        viewholder.titleTv.setText("" + mlistitem.getTitle());
        // Joins the date and the duration with the Unicode en quad space, U+2000.
        viewholder.timeTv.setText(mlistitem.getLiveDate() + "\u2000" + mlistitem.getLiveDuration());
        viewholder.eventsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Drops the tap when ClickThrottle.isIntervalElapsed(2000) returns false.
                if (!ClickThrottle.isIntervalElapsed(2000)) return;
                // Needs setListener to have been called first. The captured position and item are
                // the ones from when the row was last bound.
                listener.onItemClick(v, position, mlistitem);
            }
        });
        return convertView;
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public NewLiveCourseData.VipListBean getItem(int position) {
        // items starts as an empty list and setItems only refills it, so the null branch is never
        // taken through the code shown here.
        return items != null ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int index, NewLiveCourseData.VipListBean dto);
    }

    public OnItemClickListener listener;

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

}
