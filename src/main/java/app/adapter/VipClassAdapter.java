/*
 * Shows VIP class modules as recycler rows, each with a title, an icon loaded through
 * App.imageLoader and a clickable area that reports the module to a VipItemClickListener. setData
 * swaps in the caller's list and redraws everything. onCreateViewHolder inflates a row and records
 * the parent's context, and onBindViewHolder fills the row from the module at that position.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.talnono.R;

import com.prisavan.App;
import com.prisavan.bean.YTKVipClassData;
import com.prisavan.view.HomePageViewImageView;

import java.util.List;

public class VipClassAdapter extends RecyclerView.Adapter<VipClassAdapter.VipViewHolder> {
    public List<YTKVipClassData.VodModuleList> vipClasses;
    public Context context;
    public VipItemClickListener listener;

    public void setData(List<YTKVipClassData.VodModuleList> vipClasses) {
        // Keeps the caller's list itself, so later changes to it appear only after another
        // notifyDataSetChanged. A null list is accepted and counts as zero rows.
        this.vipClasses = vipClasses;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        if (vipClasses == null) {
            return 0;
        } else {
            return vipClasses.size();
        }
    }

    @Override
    public void onBindViewHolder(VipViewHolder holder, final int position) {
        final YTKVipClassData.VodModuleList moduleTitle = vipClasses.get(position);
        // A null entry leaves the recycled row as it was, including its old click listener.
        if (moduleTitle != null) {
            holder.getTitleView(holder).setText(moduleTitle.getTitle());
            holder.getIconView(holder).setImageUrl(moduleTitle.getIcon(), App.imageLoader);
            holder.getClickLayout(holder).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener receives the position captured at bind time, and it must be set
                    // with setItemListener before a click.
                    listener.onItemClick(v, position, moduleTitle);
                }
            });
        }
    }

    @Override
    public VipViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        // With attachToRoot false, the RecyclerView adds the row itself while the parent's layout
        // params still apply.
        View view = LayoutInflater.from(context).inflate(R.layout.adpter_bkvip_item, parent, false);
        return new VipViewHolder(view);
    }


    public static class VipViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public HomePageViewImageView iconView;
        public LinearLayout clickLayout;

        /**
         * Looks up the three child views once per row; the static getters simply return them.
         */
        public VipViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.id_writtenwords_tv);
            iconView = (HomePageViewImageView) itemView.findViewById(R.id.id_bkw_icon);
            clickLayout = (LinearLayout) itemView.findViewById(R.id.id_bkwclick);
        }

        public static LinearLayout getClickLayout(VipViewHolder holder) {
            return holder.clickLayout;
        }

        public static TextView getTitleView(VipViewHolder holder) {
            return holder.titleView;
        }

        public static HomePageViewImageView getIconView(VipViewHolder holder) {
            return holder.iconView;
        }
    }

    /**
     * 点击监听
     */
    public interface VipItemClickListener {
        void onItemClick(View v, int itemPosition, YTKVipClassData.VodModuleList moduleTitle);
    }

    public void setItemListener(VipItemClickListener listener) {
        this.listener = listener;
    }
}
