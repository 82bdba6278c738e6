/*
 * Shows question-bank modules in a RecyclerView, each row with a title and icon, and passes row
 * taps to an OnTikuClickListener with the position and module data. setTikuModules replaces the
 * list and redraws everything. onCreateViewHolder inflates rows and records the parent's context,
 * and onBindViewHolder fills them through the holder's static getters.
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

public class TikuModuleAdapter extends RecyclerView.Adapter<TikuModuleAdapter.ViewHolder> {
    public Context context;
    public List<YTKVipClassData.TikuModuleList> tikuModules;
    public OnTikuClickListener clickListener;

    /**
     * 设置题库数据
     */
    public void setTikuModules(List<YTKVipClassData.TikuModuleList> tikuModules) {
        // A null list is allowed and makes getItemCount return 0; the list is kept by reference.
        this.tikuModules = tikuModules;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return (tikuModules == null ? 0 : tikuModules.size());
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // 获取当前题库模块项
        final YTKVipClassData.TikuModuleList tikuData = tikuModules.get(position);
        // A null entry skips binding entirely, so a recycled holder keeps the title, icon and
        // listener it was last given.
        if (tikuData != null) {
            // 设置题库标题和图标
            ViewHolder.getTitleView(holder).setText(tikuData.getTitle());
            ViewHolder.getIconView(holder).setImageUrl(tikuData.getIcon(), App.imageLoader);

            // 设置点击事件
            ViewHolder.getClickLayout(holder).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // 调用监听器
                    getClickListener(TikuModuleAdapter.this).onTikuClick(view, position, tikuData);
                }
            });
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The context field is filled only here, when a holder is created.
        context = parent.getContext();
        // 加载自定义布局
        View view = LayoutInflater.from(context).inflate(R.layout.adpter_bkvip_item, parent, false);
        return new ViewHolder(view);
    }

    // 自定义ViewHolder
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public HomePageViewImageView iconView;
        public LinearLayout clickLayout;

        public static LinearLayout getClickLayout(ViewHolder holder) {
            return holder.clickLayout;
        }

        public static TextView getTitleView(ViewHolder holder) {
            return holder.titleView;
        }

        public static HomePageViewImageView getIconView(ViewHolder holder) {
            return holder.iconView;
        }

        public ViewHolder(View view) {
            super(view);
            // 初始化视图
            titleView = view.findViewById(R.id.id_writtenwords_tv);
            iconView = view.findViewById(R.id.id_bkw_icon);
            clickLayout = view.findViewById(R.id.id_bkwclick);
        }

    }

    // 获取点击监听器
    public static OnTikuClickListener getClickListener(TikuModuleAdapter adapter) {
        return adapter.clickListener;
    }

    // 设置点击监听器
    public void setClickListener(OnTikuClickListener listener) {
        this.clickListener = listener;
    }

    // 定义点击监听器接口
    public interface OnTikuClickListener {
        void onTikuClick(View v, int position, YTKVipClassData.TikuModuleList tikuData);
    }
}
