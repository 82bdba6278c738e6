/*
 * Binds live-module entries into a single item layout with BaseQuickAdapter, setting each entry's
 * title and icon and reporting taps on the entry to an OnModuleClickListener.
 */
package app.adapter;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.talnono.R;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.prisavan.App;
import com.prisavan.bean.BKVipData;
import com.prisavan.view.HomePageViewImageView;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

/**
 * Grid or list adapter for live module entries, built on BaseQuickAdapter with a single item
 * layout.
 */
public class ModuleAdapter2 extends BaseQuickAdapter<BKVipData.liveModuleNew.ListBean, BaseViewHolder> {
    public OnModuleClickListener clickListener;

    public ModuleAdapter2() {
        // BaseQuickAdapter inflates item_module_child for every item, since only this one layout
        // is passed.
        super(R.layout.item_module_child);
    }

    @Override
    public void convert(BaseViewHolder helper, final BKVipData.liveModuleNew.ListBean item) {
        // 初始化控件
        TextView titleView = helper.getView(R.id.id_writtenwords_tv);
        HomePageViewImageView networkImageView = helper.getView(R.id.id_bkw_icon);
        RelativeLayout layout = helper.getView(R.id.id_module);
        titleView.setText(item.getTitle());
        networkImageView.setImageUrl(item.getIcon(), App.imageLoader);

        // 设置点击监听器
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read from the holder at tap time, not at bind time, so it
                // reflects the item's current place in the list; setClickListener must have been
                // called before a tap.
                getClickListener(ModuleAdapter2.this).onModuleClick(view, helper.getAdapterPosition(), item);
            }
        });
    }

    public static OnModuleClickListener getClickListener(ModuleAdapter2 adapter) {
        return adapter.clickListener;
    }

    public void setClickListener(OnModuleClickListener listener) {
        this.clickListener = listener;
    }

    public interface OnModuleClickListener {
        void onModuleClick(View v, int position, BKVipData.liveModuleNew.ListBean moduleList);
    }
}
