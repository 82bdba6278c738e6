/*
 * Binds a RecyclerView of VodModule entries, each row with a title and a network icon, and reports
 * taps to an OnVodItemClickListener with the position and the module. It inflates the same row
 * layout and view ids as LiveModuleAdapter2 but takes a BKVipData.VodModule list. setModules
 * replaces the list and redraws, and the context comes from the parent when a holder is created.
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

public class VodModuleAdapter extends RecyclerView.Adapter<VodModuleAdapter.VodModuleHolder> {

    /**
     * Null until the first onCreateViewHolder, which takes it from the parent.
     */
    private Context context;
    private List<BKVipData.VodModule> modules;
    private OnVodItemClickListener listener;


    public void setModules(List<BKVipData.VodModule> modules) {
        this.modules = modules;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // With no list set yet, the adapter reports no items.
        if (modules == null) return 0;
        return modules.size();
    }

    @Override
    public void onBindViewHolder(VodModuleAdapter.VodModuleHolder vodNoFooterHolder, int position1) {
        // Final copy of the bound position so the click listener can capture it.
        final int position = position1;

        final BKVipData.VodModule module = modules.get(position);

        // Null modules are left unbound, so their holder keeps its previous content and click
        // handler.
        if (module != null) {
            vodNoFooterHolder.getTitleView().setText(module.getTitle());

            vodNoFooterHolder.getIconView().setImageUrl(module.getIcon(), App.imageLoader);
            vodNoFooterHolder.getClickLayout().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Requires setListener before any tap, because listener is called without a
                    // null check.
                    listener.onItemClick(v, position, module);

                }
            });
        }
    }

    @Override
    public VodModuleHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.adpter_bkvip_item, parent, false);
        return new VodModuleHolder(view);
    }

    /**
     * Finds the click area, title and icon once per holder.
     */
    public class VodModuleHolder extends RecyclerView.ViewHolder {
        private LinearLayout clickLayout;
        private TextView titleTv;
        private HomePageViewImageView iconView;

        public VodModuleHolder(View itemView) {
            super(itemView);

            titleTv = (TextView) itemView.findViewById(R.id.id_writtenwords_tv);
            iconView = (HomePageViewImageView) itemView.findViewById(R.id.id_bkw_icon);
            clickLayout = (LinearLayout) itemView.findViewById(R.id.id_bkwclick);

        }

        public LinearLayout getClickLayout() {
            return clickLayout;
        }

        public TextView getTitleView() {
            return titleTv;
        }

        public HomePageViewImageView getIconView() {
            return iconView;
        }
    }

    public void setListener(OnVodItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Gets the tapped view, the position at bind time and the module shown there.
     */
    public interface OnVodItemClickListener {
        public void onItemClick(View v, int position, BKVipData.VodModule m);
    }
}
