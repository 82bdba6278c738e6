/*
 * Shows a RecyclerView list of BKVipData.TikuModuleList entries, one row each with a title and an
 * icon loaded through App.imageLoader. setItems replaces the list and redraws every row. A tap on
 * a row's click layout goes to the listener set by setListener, with the view, the position and
 * the entry. The view holder looks up its three child views once, when the row layout is inflated.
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
import com.prisavan.bean.BKVipData;
import com.prisavan.view.HomePageViewImageView;

import java.util.List;

public class BkvipAdapter extends RecyclerView.Adapter<BkvipAdapter.BkvipViewHolder> {

    /**
     * The caller's own list is stored, not copied, so changes made to it later appear only after
     * setItems or another notify call.
     */
    public List<BKVipData.TikuModuleList> items;
    public Context context;
    public BkvipClickListener listener;

    public void setItems(List<BKVipData.TikuModuleList> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(BkvipViewHolder holder, final int position) {
        final BKVipData.TikuModuleList entity = items.get(position);
        // A null entry binds nothing, so a recycled row keeps its earlier title, icon and click
        // handler.
        if (entity != null) {
            holder.getTitleView().setText(entity.getTitle());
            holder.getIconView().setImageUrl(entity.getIcon(), App.imageLoader);
            holder.getClickLayout().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is the one captured when the row was bound. setListener must
                    // have been called before the first tap.
                    listener.onItemClick(v, position,entity);
                }
            });
        }
    }

    @Override
    public BkvipViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // context is taken from the parent on every create. Inflating with the parent and
        // attachToRoot false gives the row layout params from the RecyclerView without adding it
        // to the parent here.
        context = viewGroup.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.adpter_bkvip_item, viewGroup, false);
        return new BkvipViewHolder(view);
    }

    public void setListener(BkvipClickListener listener) {
        this.listener = listener;
    }

    public interface BkvipClickListener {
        void onItemClick(View v, int position, BKVipData.TikuModuleList entity);
    }

    public class BkvipViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public HomePageViewImageView iconView;
        public LinearLayout clickLayout;

        public BkvipViewHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.id_writtenwords_tv);
            iconView = (HomePageViewImageView) view.findViewById(R.id.id_bkw_icon);
            clickLayout = (LinearLayout) view.findViewById(R.id.id_bkwclick);
        }

        public TextView getTitleView() {
            return titleView;
        }

        public HomePageViewImageView getIconView() {
            return iconView;
        }

        public LinearLayout getClickLayout() {
            return clickLayout;
        }
    }
}
