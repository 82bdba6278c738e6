/*
 * Feeds a list view with chapter rows that the user can tick on and off. Each row is drawn from a
 * ChapterUnti through ChapterViewHolder.bind, and a click on the row calls toggleSelected, which
 * flips the item's has flag and repaints the marker at once. The flag lives on the item, not on
 * the view, and bind reads it again whenever a recycled row is reused, so a selection survives
 * scrolling.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.talnono.R;

import com.prisavan.bean.ChapterUnti;

import java.io.Serializable;
import java.util.List;

public class ChapterAdapter extends BaseAdapter {
    /**
     * Held by reference. A null list counts as empty in getCount, and items are changed in place
     * when a selection flips.
     */
    public List<ChapterUnti> chapters;
    public Context context;

    public ChapterAdapter(Context context) {
        this.context = context;
    }

    /**
     * Replaces the whole list and asks the list view to redraw every visible row.
     */
    public void setChapters(List<ChapterUnti> chapters) {
        this.chapters = chapters;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (this.chapters != null) {
            return this.chapters.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return this.chapters.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChapterViewHolder holder;
        // Inflating against parent with attachToRoot false gives the row the parent's layout
        // params without adding it. The holder is cached in the tag so recycled rows skip the
        // findViewById calls.
        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.adapter_study_knowpoint, parent, false);
            holder = new ChapterViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ChapterViewHolder) convertView.getTag();
        }
        // The question count becomes text through + "", so an int 12 turns into "12" before bind
        // puts it inside the count label.
        holder.bind(this.chapters.get(position).getTitle(), this.chapters.get(position).getUnitQuestionNum() + "", position);
        final ChapterViewHolder clickHolder = holder;
        // The listener is set on every bind because the view may be recycled from another
        // position. The captured position points it at the current row.
        holder.itemLayout.setOnClickListener(view -> clickHolder.toggleSelected(position));
        return convertView;
    }

    public class ChapterViewHolder implements Serializable {
        public RelativeLayout itemLayout;
        public TextView numText;
        public TextView selectBackground;
        public TextView selectRound;
        public TextView titleText;

        public ChapterViewHolder(View itemView) {
            this.titleText = (TextView) itemView.findViewById(R.id.title_tv);
            this.itemLayout = (RelativeLayout) itemView.findViewById(R.id.item_rv);
            this.numText = (TextView) itemView.findViewById(R.id.num_tv);
            this.selectBackground = (TextView) itemView.findViewById(R.id.select_bg);
            this.selectRound = (TextView) itemView.findViewById(R.id.select_round);
        }

        /**
         * Flips the item's has flag and updates the marker views directly, without
         * notifyDataSetChanged, so only this row is redrawn.
         */
        public void toggleSelected(int position) {
            if (ChapterAdapter.this.chapters.get(position).isHas()) {
                this.selectRound.setVisibility(View.GONE);
                this.selectBackground.setBackground(ChapterAdapter.this.context.getResources().getDrawable(R.drawable.adapter_study_select));
                ChapterAdapter.this.chapters.get(position).setHas(false);
                return;
            }
            this.selectRound.setVisibility(View.VISIBLE);
            this.selectBackground.setBackground(ChapterAdapter.this.context.getResources().getDrawable(R.drawable.adapter_study_selected));
            ChapterAdapter.this.chapters.get(position).setHas(true);
        }

        public void bind(String title, String num, int position) {
            if (!(title == null || "".equals(title))) {
                this.titleText.setText(title);
            }
            if (!(num == null || "".equals(num))) {
                this.numText.setText("共" + num + "题");
            }
            if (ChapterAdapter.this.chapters.get(position).isHas()) {
                this.selectRound.setVisibility(View.VISIBLE);
                this.selectBackground.setBackground(ChapterAdapter.this.context.getResources().getDrawable(R.drawable.adapter_study_selected));
                return;
            }
            this.selectRound.setVisibility(View.GONE);
            this.selectBackground.setBackground(ChapterAdapter.this.context.getResources().getDrawable(R.drawable.adapter_study_select));
        }
    }
}
