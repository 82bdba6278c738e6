/*
 * Draws the banner's page dots in a RecyclerView, with one item per page. The item at
 * selectedPosition gets the chosen image and every other item gets the unchosen one. When the
 * banner page changes, the owner calls setSelectedPosition, which stores the new index and rebinds
 * all items so the highlight moves.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import cn.talnono.R;

public class BannerIndicatorAdapter extends RecyclerView.Adapter<BannerIndicatorAdapter.BannerViewHolder> {

    /**
     * getItemCount returns this as it is, so it must equal the banner's page count for the dots to
     * line up with the pages.
     */
    public int count;

    public int selectedPosition;
    public Context context;

    public BannerIndicatorAdapter(int count, int currentPosition, Context context) {
        this.count = count;
        this.selectedPosition = currentPosition;
        this.context = context;

    }

    @Override
    public int getItemCount() {
        return count;
    }

    @Override
    public void onBindViewHolder(BannerViewHolder holder, int position) {
        // Only an exact match highlights a dot, so a selectedPosition outside 0..count-1 leaves
        // every dot in the unchosen image.
        if(selectedPosition ==position){
            holder.getIcon().setImageResource(R.mipmap.home_banner_choose);
        }else{
            holder.getIcon().setImageResource(R.mipmap.home_banner_choose_false);
        }

    }

    @Override
    public BannerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View layout = LayoutInflater.from(context).inflate(R.layout.com_cr_icon_item_radius_banner, parent, false);
        return new BannerViewHolder(layout);
    }


    public class BannerViewHolder extends RecyclerView.ViewHolder {

        public ImageView iconView;

        public BannerViewHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.cr_tv);
        }

        public ImageView getIcon() {
            return iconView;
        }
    }


    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        // Rebinds every dot rather than just the old and new ones, which keeps the update simple
        // because the previous index is not stored.
        notifyDataSetChanged();
    }
}
