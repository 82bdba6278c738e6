/*
 * Binds a list of evening-paper entries to ListView rows showing period, title, label, date and
 * visits, with a play icon whose image and visibility follow each entry's upload and playing
 * flags. Tapping a row opens the details activity. It passes the tapped id, the whole list, and
 * the type, label, sort type and page index stored by setData. Tapping the play icon hands
 * position and entry to the OnPaperPlayListener given at construction. Rows are reused through a
 * view holder kept in the view's tag.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.talnono.R;

import com.prisavan.activities.EveningPaperDetailsActivity;
import com.prisavan.bean.EveningPaper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 晚报列表adapter
 */
public class EveningPaperAdapter3 extends BaseAdapter {
    public Context context;
    /**
     * Starts empty so getCount is zero before data arrives. setItems and setData assign the
     * caller's list reference in place of this one.
     */
    public List<EveningPaper.EveningList> items = new ArrayList<>();
    public OnPaperPlayListener playListener;
    public String label;//列表标签
    public String sortType;
    public int pageIndex;
    public String type;

    public EveningPaperAdapter3(Context context, OnPaperPlayListener playListener) {
        this.context = context;
        this.playListener = playListener;
    }

    @Override
    public int getCount() {
        // A null list passed to setItems or setData counts as no rows.
        return items == null ? 0 : items.size();
    }

    @Override
    public EveningPaper.EveningList getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        EveningPaperViewHolder holder;
        // Only a fresh row is inflated and has its views looked up. A recycled row reuses the
        // holder stored in its tag.
        if (convertView == null) {
            holder = new EveningPaperViewHolder();
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.item_evening_paper, parent, false);
            holder.numberView = (TextView) convertView.findViewById(R.id.video_number);
            holder.numberImageView = (ImageView) convertView.findViewById(R.id.video_number_image);
            holder.titleView = (TextView) convertView.findViewById(R.id.video_title);
            holder.typeView = (TextView) convertView.findViewById(R.id.video_type);
            holder.dateView = (TextView) convertView.findViewById(R.id.video_date);
            holder.playNumberView = (TextView) convertView.findViewById(R.id.play_number);
            holder.playView = (ImageView) convertView.findViewById(R.id.play_video);
            convertView.setTag(holder);
        } else {
            holder = (EveningPaperViewHolder) convertView.getTag();
        }
        final EveningPaper.EveningList item = getItem(position);
        // Only the string "0" hides the play icon; any other value, null included, shows it. Both
        // branches set visibility, so a recycled row never keeps the previous row's state.
        if ("0".equals(items.get(position).getIsUploadAudio())) {
            holder.playView.setVisibility(View.GONE);
        } else {
            holder.playView.setVisibility(View.VISIBLE);
        }
        //播放时切换背景
        if (items.get(position).isPlay()) {
            // The playing entry shows the play image and swaps its period text for the number
            // image. Other entries show the pause image and the period text.
            holder.playView.setImageResource(R.mipmap.evening_list_play);
            holder.numberView.setVisibility(View.GONE);
            holder.numberImageView.setVisibility(View.VISIBLE);
        } else {
            holder.playView.setImageResource(R.mipmap.evening_list_pause);
            holder.numberView.setVisibility(View.VISIBLE);
            holder.numberImageView.setVisibility(View.GONE);
        }
        holder.numberView.setText(items.get(position).getPeriod());
        holder.titleView.setText(items.get(position).getTitle());
        // The label is shown with a leading "#", so a label "News" appears as "#News".
        holder.typeView.setText("#" + items.get(position).getLabel());
        holder.dateView.setText(items.get(position).getOnlineDate());
        holder.playNumberView.setText(items.get(position).getVisits());
        /*跳转到晚报详情页面*/
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the details page with listIndex 2 and the paging values last given to
                // setData. The label travels under the key "lable".
                Intent intent = new Intent(context, EveningPaperDetailsActivity.class);
                intent.putExtra("id", items.get(position).getId());
                intent.putExtra("type", type);
                intent.putExtra("lable", label);
                intent.putExtra("sortType", sortType);
                intent.putExtra("pageIndex", pageIndex);
                intent.putExtra("listIndex", 2);
                // The cast requires the list's implementation to be Serializable, as ArrayList is.
                intent.putExtra("list", (Serializable) items);
                context.startActivity(intent);
            }
        });
        holder.playView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position and item are captured when the row is bound, so the listener receives
                // the entry this row showed at that moment.
                playListener.onPlay(position, item);
            }
        });
        return convertView;
    }

    public static class EveningPaperViewHolder {
        public TextView numberView;// 期数
        public TextView titleView;// 标题
        public TextView typeView;// 类型
        public TextView dateView;// 日期
        public TextView playNumberView;// 播放次数
        public ImageView playView, numberImageView;//播放图标
    }

    /**
     * Replaces only the list; type, label, sortType and pageIndex keep their last values for the
     * row click intent.
     */
    public void setItems(List<EveningPaper.EveningList> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * 设置数据列表
     *
     * @param items
     */
    public void setData(List<EveningPaper.EveningList> items, String type, String label, String sortType, int pageIndex) {
        this.type = type;
        this.label = label;
        this.sortType = sortType;
        this.pageIndex = pageIndex;
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * The adapter only reports taps. The play image changes only when an entry's isPlay value
     * changes and the list is redrawn.
     */
    public interface OnPaperPlayListener {
        void onPlay(int position, EveningPaper.EveningList item);
    }
}
