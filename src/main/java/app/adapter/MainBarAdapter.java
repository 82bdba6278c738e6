/*
 * Drives the main screen's bottom navigation bar in a RecyclerView, one cell per MainBarList item.
 * The cell whose numeric type equals selectedType is drawn as selected, using either a remote
 * selection icon or the selector state of a local drawable. Items of type "6" and "8" show a red
 * dot when their badge flag is on. In template type 0 with showRedDot set, the type "1" cell swaps
 * to a head layout. The badge and selection setters rebind the whole list at once, and
 * setShowRedDot waits for the next bind.
 */
package app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.talnono.R;

import androidx.core.content.ContextCompat;


import com.prisavan.bean.MainBarList;

import java.util.List;
import com.bumptech.glide.Glide;

/**
 * 主界面的底部导航栏的适配器
 */
public class MainBarAdapter extends RecyclerView.Adapter<MainBarAdapter.MainBarHolder> {
    public Context context;
    public List<MainBarList> items;
    public OnMainBarClickListener listener;
    /**
     * The value 3 switches titles to the template-2 colour selector, and 0 enables the head-layout
     * swap.
     */
    public int type; //用于区分学习的模板
    public boolean showRedDot = false;//头像上的红点
    /**
     * Compared with each item's type parsed as an integer.
     */
    public int selectedType;
    public boolean showBadge6;
    public boolean showBadge8;

    /**
     * The selected type comes first, ahead of the context.
     */
    public MainBarAdapter(int selectedType, Context context, List<MainBarList> items, int type, boolean showBadge6, boolean showBadge8) {
        this.context = context;
        this.items = items;
        this.type = type;
        this.selectedType = selectedType;
        this.showBadge6 = showBadge6;
        this.showBadge8 = showBadge8;
    }

    public class MainBarHolder extends RecyclerView.ViewHolder {
        public ImageView iconIv;
        public TextView titleTv;
        public TextView redDotTv;
        public RelativeLayout barLl, headLl;

        public MainBarHolder(View itemView) {
            super(itemView);
            redDotTv = (TextView) itemView.findViewById(R.id.main_mybar_red_dot);
            iconIv = (ImageView) itemView.findViewById(R.id.main_mybar_iv);
            titleTv = (TextView) itemView.findViewById(R.id.main_mybar_tv);
            barLl = (RelativeLayout) itemView.findViewById(R.id.main_mybar_ll);
            headLl = (RelativeLayout) itemView.findViewById(R.id.home_go_head);
        }
    }


    @Override
    public MainBarAdapter.MainBarHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(context).inflate(R.layout.mainbar_item, parent, false);
        MainBarHolder holder = new MainBarHolder(rootView);
        return holder;
    }

    @Override
    public void onBindViewHolder(MainBarHolder holder, final int position) {
        // If either remote URL is missing, the local selector drawable is used. Its selected state
        // is then toggled further down.
        if (TextUtils.isEmpty(items.get(position).getIcon()) || TextUtils.isEmpty(items.get(position).getSelectionIcon())) {
            holder.iconIv.setImageResource(items.get(position).getSelectorIconId());
        }
        if (type == 3) {
            holder.titleTv.setTextColor(ContextCompat.getColor(context, R.color.textcolor_main_template2_selector));

        }
        holder.titleTv.setText(items.get(position).getTitle());
        // Example: a type "6" item shows the dot only while showBadge6 is true, and a type "8"
        // item only while showBadge8 is true. All other types always hide it.
        if (((String.valueOf(6).equals(items.get(position).getType()) && showBadge6) || String.valueOf(8).equals(items.get(position).getType()) && showBadge8)) {
            holder.redDotTv.setVisibility(View.VISIBLE);
        } else {
            holder.redDotTv.setVisibility(View.GONE);
        }
        // The item type must be a decimal integer string, because Integer.valueOf throws on
        // anything else.
        if (selectedType == Integer.valueOf(items.get(position).getType())) {//选中状态
            holder.titleTv.setSelected(true);
            if (!TextUtils.isEmpty(items.get(position).getSelectionIcon())) {
                // The current drawable stays on screen as placeholder until the selection icon
                // loads.
                Glide.with(context).load(items.get(position).getSelectionIcon()).centerCrop().placeholder(holder.iconIv.getDrawable()).into(holder.iconIv);
            } else {
                holder.iconIv.setSelected(true);
            }
        } else {
            holder.titleTv.setSelected(false);
            if (!TextUtils.isEmpty(items.get(position).getIcon())) {
                // If the normal icon fails to load, the previous drawable is kept.
                Glide.with(context).load(items.get(position).getIcon()).error(holder.iconIv.getDrawable()).into(holder.iconIv);
            } else {
                holder.iconIv.setSelected(false);
            }
        }

        // Reassigned on each bind so the position matches the row's current item.
        holder.itemView.setOnClickListener(v -> onItemClick(position, v));

        // All three conditions must hold. Otherwise the normal bar layout is shown and the head
        // layout hidden, which also resets a recycled cell.
        if ((String.valueOf(1).equals(items.get(position).getType()) && type == 0 && showRedDot)) {
            holder.barLl.setVisibility(View.GONE);
            holder.headLl.setVisibility(View.VISIBLE);
            holder.headLl.setOnClickListener(v -> onHeadClick(v));
        } else {
            holder.barLl.setVisibility(View.VISIBLE);
            holder.headLl.setVisibility(View.GONE);
        }


    }

    @Override
    public int getItemCount() {
        // items must be non-null, because it is read with no guard.
        return items.size();
    }

    public boolean isShowRedDot() {
        return showRedDot;
    }

    private void onItemClick(int position, View view) {
        if (listener != null) {
            listener.onItemClick(view, position);
        }
    }

    private void onHeadClick(View view) {
        if (listener != null) {
            listener.onHeadClick(view);
        }
    }

    public void setShowBadge6Visible(boolean showBadge6) {
        this.showBadge6 = showBadge6;
        notifyDataSetChanged();
    }

    public void setBadge8Visible(boolean showBadge8) {
        this.showBadge8 = showBadge8;
        notifyDataSetChanged();
    }

    public void setSelectedType(int selectedType) {
        this.selectedType = selectedType;
        notifyDataSetChanged();
    }

    /**
     * No refresh happens here. The change shows up only when rows are next bound, for example
     * after one of the other setters calls notifyDataSetChanged.
     */
    public void setShowRedDot(boolean showRedDot) {
        this.showRedDot = showRedDot;
    }

    public void setListener(OnMainBarClickListener listener) {
        this.listener = listener;
    }

    /**
     * onItemClick gets the adapter position. onHeadClick fires only from the head layout shown in
     * the swap case.
     */
    public interface OnMainBarClickListener {
        void onItemClick(View view, int position);

        void onHeadClick(View view);
    }
}
