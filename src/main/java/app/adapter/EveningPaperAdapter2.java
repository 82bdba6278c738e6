/*
 * Lists evening paper entries in a ListView, marks the one that is playing, and reports taps to a
 * listener given at construction. setEveningList swaps in the caller's list and redraws. getView
 * reads period, title, label and date from each entry and swaps the period number for a play icon
 * on the playing entry. A tap passes the whole list, the tapped entry and its position to the
 * listener.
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

import com.prisavan.bean.EveningPaper;

import java.util.ArrayList;
import java.util.List;

public class EveningPaperAdapter2 extends BaseAdapter {

    /**
     * After setEveningList this refers to the caller's own list, so later edits to it show up on
     * the next redraw; null is allowed and makes getCount return 0.
     */
    private List<EveningPaper.EveningList> eveningList = new ArrayList<>();
    private LayoutInflater inflater;
    private Context context;
    private OnPaperClickListener listener;

    public interface OnPaperClickListener {
        void onPaperClick(List<EveningPaper.EveningList> list,EveningPaper.EveningList eveningList, int pos);
    }


    public EveningPaperAdapter2(Context mContext, OnPaperClickListener listener) {
        inflater = LayoutInflater.from(mContext);
        context = mContext;
        this.listener = listener;
    }

    public void setEveningList(List<EveningPaper.EveningList> eveningList) {
        this.eveningList = eveningList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return eveningList == null ? 0 : eveningList.size();

    }

    @Override
    public Object getItem(int position) {
        return eveningList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_main_evening_paper, null);
            holder = new ViewHolder();
            holder.periodView = (TextView) convertView.findViewById(R.id.tv_num);
            holder.playIcon = (ImageView) convertView.findViewById(R.id.iv_num);
            holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
            holder.labelView = (TextView) convertView.findViewById(R.id.tv_label);
            holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A playing entry hides the period number, shows the play icon and tints the title with
        // gff992f; every other entry gets the reverse, so recycled rows never keep the playing
        // look.
        if (eveningList.get(position).isPlay()) {
            holder.periodView.setVisibility(View.GONE);
            holder.playIcon.setVisibility(View.VISIBLE);
            holder.titleView.setTextColor(context.getResources().getColor(R.color.gff992f));
        } else {
            holder.periodView.setVisibility(View.VISIBLE);
            holder.playIcon.setVisibility(View.GONE);
            holder.titleView.setTextColor(context.getResources().getColor(R.color.g333333));
        }

        // Null fields clear the text on a recycled view, so a row does not show the values of
        // an earlier item.
        if (eveningList.get(position).getPeriod() != null) {
            holder.periodView.setText(eveningList.get(position).getPeriod());
        } else {
            holder.periodView.setText("");
        }

        if (eveningList.get(position).getTitle() != null) {
            holder.titleView.setText(eveningList.get(position).getTitle());
        } else {
            holder.titleView.setText("");
        }

        if (eveningList.get(position).getLabel() != null) {
            // The label is prefixed with "#", so a label of news shows as #news.
            holder.labelView.setText("#" + eveningList.get(position).getLabel());
        } else {
            holder.labelView.setText("");
        }

        if (eveningList.get(position).getDate() != null) {
            holder.timeView.setText(eveningList.get(position).getDate());
        } else {
            holder.timeView.setText("");
        }
        EveningPaper.EveningList data = eveningList.get(position);
        // data and position are fixed at bind time, so the click reports the entry this row showed
        // when it was last bound.
        convertView.setOnClickListener(v -> onItemClicked(data,position, v));
        return convertView;
    }

    /**
     * Passes the eveningList field itself, so the listener sees the same list the adapter draws
     * from.
     */
    private void onItemClicked(EveningPaper.EveningList data,int position, View v) {
        listener.onPaperClick(eveningList,data,position);
    }

    public class ViewHolder {
        TextView periodView;
        TextView titleView;
        TextView labelView;
        TextView timeView;
        ImageView playIcon;
    }
}
