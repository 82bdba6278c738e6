/*
 * Binds VIP-centre modules to list rows showing an icon, title and description, and loads icons
 * with Glide with an error image as fallback. setModules shows the whole given list, while
 * setTopModules shows only its first four entries as a subList view. Rows are inflated once and
 * reused through a view holder stored in the view's tag.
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

import com.prisavan.bean.VipCentreAllData;


import java.util.List;
import com.bumptech.glide.Glide;

public class VipCentreAdapter extends BaseAdapter {

    public List<VipCentreAllData.ModuleListBean> modules;
    public LayoutInflater inflater;
    public Context context;

    public VipCentreAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * icon加载
     */
    public final void loadIcon(ImageView course_image_niv, String icon) {
        // Both branches make the same call. A null or empty icon leaves Glide showing the error
        // image, and each call replaces any load still pending on a recycled view.
        if (icon != null && icon.length() > 0) {
            Glide.with(context).load(icon).error(R.mipmap.default_error).into(course_image_niv);
        } else {
            Glide.with(context).load(icon).error(R.mipmap.default_error).into(course_image_niv);
        }
    }

    public void setModules(List<VipCentreAllData.ModuleListBean> modules) {
        this.modules = modules;
        notifyDataSetChanged();
    }

    public void setTopModules(List<VipCentreAllData.ModuleListBean> modules) {
        this.modules = modules;
        // subList(0, 4) throws IndexOutOfBoundsException when fewer than four modules are given.
        // The result is a view backed by the caller's list, so changes to that list show through.
        this.modules = modules.subList(0, 4);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list before either setter is called counts as zero rows.
        return modules == null ? 0 : modules.size();
    }

    @Override
    public Object getItem(int i) {
        return modules.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        VipCentreViewHolder holder;
        if (view == null) {
            holder = new VipCentreViewHolder();
            // Inflating with a null parent means the layout root's own layout params are not
            // applied.
            view = inflater.inflate(R.layout.adapter_vip_centre, null);
            holder.contentView = (TextView) view.findViewById(R.id.id_content);
            holder.iconView = (ImageView) view.findViewById(R.id.course_image_niv);
            holder.titleView = (TextView) view.findViewById(R.id.id_title);
            view.setTag(holder);
        } else {
            holder = (VipCentreViewHolder) view.getTag();
        }
        // Empty fields are cleared so a recycled row does not keep the previous module's
        // icon, title or text.
        if (modules.get(i).getIcon() != null && !modules.get(i).getIcon().isEmpty()) {
            loadIcon(holder.iconView, modules.get(i).getIcon());
        } else {
            loadIcon(holder.iconView, null);
        }
        if (modules.get(i).getTitle() != null && !modules.get(i).getTitle().isEmpty()) {
            holder.titleView.setText(modules.get(i).getTitle());
        } else {
            holder.titleView.setText("");
        }
        if (modules.get(i).getDescribe() != null && !modules.get(i).getDescribe().isEmpty()) {
            holder.contentView.setText(modules.get(i).getDescribe());
        } else {
            holder.contentView.setText("");
        }
        return view;
    }

    /**
     * A non-static inner class, so each holder keeps a reference to its adapter.
     */
    public class VipCentreViewHolder {
        public ImageView iconView;
        public TextView titleView;
        public TextView contentView;
    }

}
