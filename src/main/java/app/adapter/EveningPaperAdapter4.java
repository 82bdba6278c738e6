/*
 * Lists audio items in a ListView. Each row is numbered from 1, the playing item is marked with an
 * icon and a highlight color, and a "no more" footer appears under the last row when showNoMore is
 * set. setData replaces the contents. showNoMore is a public flag read in getView, so a change
 * shows only when the rows are drawn again. A row tap is forwarded to the
 * OnEveningPaperClickListener with the whole list, the tapped item and its position.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.talnono.R;

import com.prisavan.bean.MorningAudio;

import java.util.ArrayList;
import java.util.List;

public class EveningPaperAdapter4 extends BaseAdapter {
    public Context context;
    /**
     * Filled by copying in setData, so the caller's list object is not kept.
     */
    public List<MorningAudio.MorningAudioList> morningAudios = new ArrayList<>();
    public LayoutInflater inflater;
    public OnEveningPaperClickListener listener;
    /**
     * Affects only the last row's footer, and is read each time that row is bound.
     */
    public boolean showNoMore;

    public EveningPaperAdapter4(Context context, OnEveningPaperClickListener clickListener) {
        this.context = context;
        listener = clickListener;
        inflater = LayoutInflater.from(context);
    }

    public void setData(List<MorningAudio.MorningAudioList> morningAudioList) {
        morningAudios.clear();
        morningAudios.addAll(morningAudioList);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        EveningPaperHolder evening;
        if (convertView == null) {
            // Inflated with a null parent, so the layout params on the XML root are not applied.
            convertView = inflater.inflate(R.layout.adapter_main_evening_paper, null);
            evening = new EveningPaperHolder();
            evening.numView = convertView.findViewById(R.id.tv_num);
            evening.playIcon = convertView.findViewById(R.id.iv_num);
            evening.titleView = convertView.findViewById(R.id.tv_title);
            evening.labelView = convertView.findViewById(R.id.tv_label);
            evening.timeView = convertView.findViewById(R.id.tv_time);
            evening.noMoreLayout = convertView.findViewById(R.id.no_more_ll);
            convertView.setTag(evening);
        } else {
            evening = (EveningPaperHolder) convertView.getTag();
        }
        // When the title is null, the text view is not touched and keeps whatever it showed
        // before.
        if (morningAudios.get(position).getTitle() != null) {
            evening.titleView.setText(morningAudios.get(position).getTitle());
        }

        // With 5 items, only position 4 (4 + 1 == 5) can show the footer, and only when showNoMore
        // is true. Every other row hides it explicitly because rows are recycled.
        if (position+1 == morningAudios.size() && showNoMore){
            evening.noMoreLayout.setVisibility(View.VISIBLE);
        }else {
            evening.noMoreLayout.setVisibility(View.GONE);
        }

        // The playing flag swaps the row number for the play icon and changes the title color.
        // Both branches set every view because rows are recycled.
        if (morningAudios.get(position).isPlay()) {
            evening.numView.setVisibility(View.GONE);
            evening.playIcon.setVisibility(View.VISIBLE);
            evening.titleView.setTextColor(context.getResources().getColor(R.color.gff992f));
        } else {
            evening.numView.setVisibility(View.VISIBLE);
            evening.playIcon.setVisibility(View.GONE);
            evening.titleView.setTextColor(context.getResources().getColor(R.color.g333333));
        }
        // Positions start at 0, so the number shown is position + 1.
        evening.numView.setText(String.valueOf(position + 1));
        // Every row gets the same label.
        evening.labelView.setText("资讯快报");
        if (morningAudios.get(position).getOnlineDate() != null) {
            evening.timeView.setText(morningAudios.get(position).getOnlineDate());
        }
        // The lambda captures this call's position, and setting it again replaces the click
        // handler of a recycled row.
        convertView.setOnClickListener(v -> {
            notifyItemClick(position, v);
        });

        return convertView;
    }
    /**
     * Passes the adapter's own list object rather than a copy. The listener comes from the
     * constructor, and a null listener would throw here on the first click.
     */
    private void notifyItemClick(int position, View view) {
        listener.onAudioClick(morningAudios, morningAudios.get(position), position);
    }

    @Override
    public int getCount() {
        // Returns 0 when the list is null.
        return morningAudios == null ? 0 : morningAudios.size();
    }

    @Override
    public Object getItem(int position) {
        return morningAudios.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class EveningPaperHolder {
        public TextView numView;
        public ImageView playIcon;
        public TextView titleView;
        public TextView labelView;
        public TextView timeView;
        public LinearLayout noMoreLayout;
    }

    /**
     * 晨间音频点击事件监听
     */
    public  interface  OnEveningPaperClickListener {
        void onAudioClick(List<MorningAudio.MorningAudioList> audios, MorningAudio.MorningAudioList data, int position);
    }
}
