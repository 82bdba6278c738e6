/*
 * Binds a list of short-video items to cards with a cover image, a title wrapped onto up to three
 * lines, a view count and a duration label. setItems supplies the data and refreshes the list;
 * before that the list is empty. Tapping a card passes the view and position to the
 * ItemClickListener set with setClickListener.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.talnono.R;

import com.prisavan.bean.HomeShortVideoData;
import com.prisavan.view.RoundAnyImageView;

import java.util.List;

import app.util.TimeUtil;
import com.bumptech.glide.Glide;

public class MicroClassAdapter3 extends RecyclerView.Adapter<MicroClassAdapter3.MicroClassViewHolder> {


    public interface ItemClickListener {
        void onItemClick(View v, int position);
    }

    public ItemClickListener clickListener;
    public Context context;
    /**
     * Null until setItems is called; getItemCount treats null as zero items.
     */
    public List<HomeShortVideoData.DataBean> items;


    public MicroClassAdapter3(Context context) {
        this.context = context;
    }

    @Override
    public void onBindViewHolder(final MicroClassViewHolder holder, final int position) {
        final HomeShortVideoData.DataBean advo = items.get(position);
        if (advo.getAdvoGraphic() != null) {
            // Glide loads the cover asynchronously into the image view. A null URL shows the
            // default error image instead.
            Glide.with(context).load(advo.getAdvoGraphic()).into(holder.getIcon());
        } else {
            holder.getIcon().setImageResource(R.mipmap.default_error);
        }
        // The position captured here is the one at bind time. onItemClick calls clickListener
        // without a null check, so setClickListener must be called before cards can be tapped.
        holder.itemView.setOnClickListener(v ->onItemClick(position,v));
        if (advo.getAdvoTitle() != null) {
            String advoTitle;
            advoTitle = advo.getAdvoTitle();
            // Calling this twice breaks a title into up to three lines. Example: 25 characters
            // give 10 + newline + 15, then the second pass wraps the text after that newline,
            // giving 10 + newline + 10 + newline + 5.
            advoTitle = wrapTitle(advoTitle);
            // 11 is the first 10 characters plus the newline that wrapTitle inserted, so the
            // second pass wraps only the text after the first break.
            if (advoTitle.length() > 11) {
                advoTitle = advoTitle.substring(0, 11) + wrapTitle(advoTitle.substring(11));
            }
            holder.getTitleView().setText(advoTitle);
        }
        // The count is concatenated with an empty string so setText gets text rather than an int.
        holder.getStudyNumView().setText(advo.getAdvoFlow() + "");
        // A zero duration hides the label. Otherwise the value is multiplied by 1000 before
        // formatting, so 90 is passed as 90000.
        if (advo.getAdvoDuration() == 0) holder.getDurationView().setVisibility(View.GONE);
        else {
            holder.getDurationView().setVisibility(View.VISIBLE);
            // VISIBLE is set again because a recycled holder may have been hidden by an earlier
            // zero-duration item.
            holder.getDurationView().setText(TimeUtil.formatHms(advo.getAdvoDuration() * 1000));
        }

    }


    @Override
    public MicroClassViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_home_page_micro_class_new, parent, false);
        MicroClassViewHolder holder = new MicroClassViewHolder(v);
        return holder;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public void setItems(List<HomeShortVideoData.DataBean> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Breaks after the 10th character only when the text is longer than 10: "abcdefghijkl" becomes
     * "abcdefghij\nkl", and a 10-character title is returned as it is.
     */
    public final String wrapTitle(String orign) {
        if (orign.length() > 10) {
            return orign.substring(0, 10) + "\n" + orign.substring(10, orign.length());
        }
        return orign;
    }

    private void onItemClick(int position, View v){
        clickListener.onItemClick(v,position);
    }


    public class MicroClassViewHolder extends RecyclerView.ViewHolder {

        public RoundAnyImageView iconView;
        public TextView titleView;
        public TextView studyNumView;
        public TextView durationView;

        public MicroClassViewHolder(View v) {
            super(v);
            iconView = (RoundAnyImageView) v.findViewById(R.id.item_homepage_microclass_icon);
            titleView = (TextView) v.findViewById(R.id.item_homepage_microclass_titletv);
            studyNumView = (TextView) v.findViewById(R.id.id_tv_study_num);
            durationView = (TextView) v.findViewById(R.id.video_times);
        }

        public RoundAnyImageView getIcon() {
            return iconView;
        }

        public TextView getStudyNumView() {
            return studyNumView;
        }

        public TextView getTitleView() {
            return titleView;
        }

        public TextView getDurationView() {
            return durationView;
        }
    }

    public void setClickListener(ItemClickListener itemClickListener) {
        this.clickListener = itemClickListener;
    }
}
