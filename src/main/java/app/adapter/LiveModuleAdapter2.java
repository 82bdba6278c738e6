/*
 * Binds a RecyclerView of live modules, each row showing a title and a network icon, and passes
 * taps to an OnLiveItemClickListener with the row position and module. The context is taken from
 * the parent in onCreateViewHolder, not from a constructor. setModules replaces the data and
 * redraws every item.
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

public class LiveModuleAdapter2 extends RecyclerView.Adapter<LiveModuleAdapter2.LiveModuleHolder> {

    /**
     * Set from the parent each time a holder is created; it stays null until the first
     * onCreateViewHolder.
     */
    private Context context;
    private List<YTKVipClassData.LiveModuleList> modules;
    private OnLiveItemClickListener listener;


    /**
     * Stores the list and calls notifyDataSetChanged, which binds all visible holders again.
     */
    public void setModules(List<YTKVipClassData.LiveModuleList> modules) {
        this.modules = modules;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        if (modules == null) return 0;
        return modules.size();
    }

    @Override
    public void onBindViewHolder(LiveModuleAdapter2.LiveModuleHolder vodModuleHolder, int position1) {
        // Copied into a final local so the anonymous click listener can capture it; it holds the
        // position at bind time.
        final int position = position1;

        final YTKVipClassData.LiveModuleList module = modules.get(position);

        // A null entry skips binding, so that holder keeps the title, icon and click handler it
        // last had.
        if (module != null) {
            vodModuleHolder.getTitleView().setText(module.getTitle());

            vodModuleHolder.getIconView().setImageUrl(module.getIcon(), App.imageLoader);
            // A new listener is attached on every bind, replacing the one left from the holder's
            // previous item.
            vodModuleHolder.getClickLayout().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // setListener must have been called before any tap, because listener is used
                    // here without a null check.
                    listener.onItemClick(v, position, module);

                }
            });
        }
    }

    @Override
    public LiveModuleHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.adpter_bkvip_item, parent, false);
        return new LiveModuleHolder(view);
    }

    /**
     * Looks up the click area, title and icon once, when the holder is created.
     */
    public class LiveModuleHolder extends RecyclerView.ViewHolder {
        private LinearLayout clickLayout;
        private TextView titleTv;
        private HomePageViewImageView iconView;

        public LiveModuleHolder(View itemView) {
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

    public void setListener(OnLiveItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the tapped view, the position it was bound at and the module shown there.
     */
    public interface OnLiveItemClickListener {
        public void onItemClick(View v, int position, YTKVipClassData.LiveModuleList m);
    }
}
