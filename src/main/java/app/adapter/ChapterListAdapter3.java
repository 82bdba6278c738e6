/*
 * Shows study chapters in a RecyclerView. setChapters copies the given list into the adapter's own
 * list and redraws. onBindViewHolder fills each row from its ChapterStudyInfo, cycling three
 * background images. Its study button passes the chapter id to the registered
 * ChapterClickListener. The context used for resources while binding is captured in
 * onCreateViewHolder, so binding relies on at least one holder having been created first.
 */
package app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.talnono.R;

import com.prisavan.bean.ChapterStudyInfo;

import java.util.ArrayList;
import java.util.List;

public class ChapterListAdapter3 extends RecyclerView.Adapter<ChapterListAdapter3.ChapterViewHolder> {

    /**
     * Owned by the adapter: setChapters copies entries in, so later changes to the caller's list
     * do not show here.
     */
    public List<ChapterStudyInfo> chapters = new ArrayList<>();
    public Context context;
    /**
     * Row images indexed by position modulo 3 in onBindViewHolder.
     */
    public static int[] chapterBackgrounds = new int[]{
            R.mipmap.chapter_list_item1_bg,
            R.mipmap.chapter_list_item2_bg,
            R.mipmap.chapter_list_item3_bg
    };
    public ChapterClickListener clickListener = null;
    /**
     * Clears before adding, so a call replaces the rows rather than appending.
     * notifyDataSetChanged then rebinds every visible row.
     */
    public void setChapters(List<ChapterStudyInfo> _chapters) {
        chapters.clear();
        chapters.addAll(_chapters);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(ChapterViewHolder holder, int position) {
        ChapterStudyInfo chapter = chapters.get(position);
        // Rows cycle through the three backgrounds; for example, position 4 gives 4 % 3 = 1 and
        // uses the second image.
        switch (position % 3) {
            case 0:
                holder.iconView.setImageResource(chapterBackgrounds[0]);
                break;
            case 1:
                holder.iconView.setImageResource(chapterBackgrounds[1]);
                break;
            case 2:
                holder.iconView.setImageResource(chapterBackgrounds[2]);
                break;
        }
        // Prefers the short title and falls back to the full title when the short one is null or
        // empty.
        holder.titleText.setText(!TextUtils.isEmpty(chapter.getShortTitle())?chapter.getShortTitle():chapter.getTitle());
        holder.numberText.setText("共" + chapter.getTotalUnit() + "章 ｜");
        // Any nonzero rate counts as started and gets the filled button with white text. Zero gets
        // the other drawable and color, so both branches must set all three button properties to
        // undo a recycled row's state.
        if (chapter.getStudyRate() != 0) {
            holder.percentText.setText("已学习" + chapter.getStudyRate() + "%");
            holder.studyButton.setBackground(context.getResources().getDrawable(R.drawable.shape_commodity_details_joinvip_btn));
            holder.studyButton.setTextColor(context.getResources().getColor(R.color.gffffff));
            holder.studyButton.setText("继续学习");
        } else {
            holder.percentText.setText("未学习");
            holder.studyButton.setBackground(context.getResources().getDrawable(R.drawable.shape_fc2_commodity_details_btn));
            holder.studyButton.setTextColor(context.getResources().getColor(R.color.gfdc936));
            holder.studyButton.setText("马上学习");
        }

        // A new listener is set on every bind, so a recycled holder never keeps the previous
        // chapter's id. The listener field is read at click time, so setting it after binding
        // still takes effect.
        holder.studyButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
               if (clickListener!=null){
                   clickListener.onChapterClick(view,chapter.getId());
               }
            }
        });


    }

    @Override
    public ChapterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stores the parent's context for the resource lookups in onBindViewHolder.
        context = parent.getContext();
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chapter_subject, parent, false);
        return new ChapterViewHolder(view);
    }

    public void setClickListener(ChapterClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface ChapterClickListener {
        /**
         * Receives the clicked button view and the chapter's id string.
         */
        void onChapterClick(View v,String chapterId);
    }


    public class ChapterViewHolder extends RecyclerView.ViewHolder {
        public ImageView iconView;
        public TextView titleText, numberText, percentText,studyButton;

        public ChapterViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.item_icon);
            titleText = itemView.findViewById(R.id.item_chaptername);
            numberText = itemView.findViewById(R.id.item_chapterNumber);
            percentText = itemView.findViewById(R.id.item_chapterPercentage);
            studyButton = itemView.findViewById(R.id.item_study);
        }
    }

    @Override
    public int getItemCount() {
        return chapters.size();
    }
}
