/*
 * Shows LiveModule categories as an icon plus a short title. setModules copies the given entries
 * into the adapter's own list and notifies. getView recycles rows through a holder stored in the
 * tag and picks the icon from the short title via ResourceIconMapper.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.talnono.R;

import com.prisavan.bean.LiveModule;

import java.util.ArrayList;
import java.util.List;

import app.util.ResourceIconMapper;

/**
 * 类别列表适配器
 *
 */
public class ModuleAdapter extends BaseAdapter{

    public Context context;
    /**
     * This list is owned by the adapter: setModules clears and refills it, so later changes to the
     * caller's list do not reach the adapter.
     */
    public List<LiveModule> modules = new ArrayList<>();

    public ModuleAdapter(Context context) {
        this.context = context;
    }

    public void setModules(List<LiveModule> list) {
        modules.clear();
        modules.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return modules != null ? modules.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return modules != null ? modules.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        LiveModule module = (LiveModule) getItem(position);
        LiveModuleViewHolder viewHolder;
        // A fresh row is inflated with the parent but not attached to it, so it keeps the parent's
        // layout parameters while the list attaches it; a recycled row reuses the holder from its
        // tag.
        if (view == null) {
            // 使用视图持有者模式来提高性能
            view = LayoutInflater.from(context).inflate(R.layout.item_live_list_module, viewGroup, false);
            viewHolder = new LiveModuleViewHolder();
            viewHolder.imageView = view.findViewById(R.id.itemImage);
            viewHolder.textView = view.findViewById(R.id.itemText);
            view.setTag(viewHolder);
        } else {
            viewHolder = (LiveModuleViewHolder) view.getTag();
        }
        // 设置数据到视图上
        viewHolder.imageView.setBackgroundResource(ResourceIconMapper.getCategoryIcon(module.getShorttitle()));
        // The icon and the text both come from getShorttitle(), so entries with equal short titles
        // look the same.
        viewHolder.textView.setText(module.getShorttitle());
        return view;
    }

    public class LiveModuleViewHolder {
        public ImageView imageView;
        public TextView textView;
    }
}
