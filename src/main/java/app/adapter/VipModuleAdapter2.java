/*
 * Shows VIP modules in a ListView as cover images only. setModules stores the given list as it is
 * and refreshes, and getCount reports zero until a list is set. getView reuses a holder for the
 * image view and loads each module's cover through loadCover. loadCover uses the shared
 * App.imageLoader for a non-empty URL and otherwise sets a default image resource.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.talnono.R;

import com.prisavan.App;
import com.prisavan.bean.VipCentreAllData;
import com.prisavan.view.CircleNetworkImage;

import java.util.List;

public class VipModuleAdapter2 extends BaseAdapter {

    public Context context;
    /**
     * Null until setModules is called. The list is kept as given, not copied.
     */
    public List<VipCentreAllData.ListBean.ModuleListBeanX> modules;
    public LayoutInflater inflater;

    public VipModuleAdapter2(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }


    public void setModules(List<VipCentreAllData.ListBean.ModuleListBeanX> modules) {
        this.modules = modules;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return modules == null ? 0 : modules.size();
    }

    @Override
    public Object getItem(int position) {
        return modules.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        VipModuleHolder vipModuleHolder;
        if (convertView == null) {
            vipModuleHolder = new VipModuleHolder();
            // Inflated with a null parent, so the layout params on the XML root are not applied.
            convertView = inflater.inflate(R.layout.adapter_fragment_vip_centre, null);
            vipModuleHolder.coverImage = convertView.findViewById(R.id.course_image_niv);
            convertView.setTag(vipModuleHolder);
        } else {
            vipModuleHolder = (VipModuleHolder) convertView.getTag();
        }
        // A null or empty cover skips loadCover, and the image view is left untouched.
        if (modules.get(position).getCover() != null && !modules.get(position).getCover().isEmpty()) {
            loadCover(vipModuleHolder.coverImage, modules.get(position).getCover());
        }
        return convertView;
    }


    public class VipModuleHolder {
        public CircleNetworkImage coverImage;
    }

    /**
     * A non-empty URL loads through App.imageLoader, and a null or empty one sets the default
     * module image resource id.
     */
    public final void loadCover(CircleNetworkImage image, String url) {
        if (url != null && url.length() > 0) {
            image.setImageUrl(url, App.imageLoader);
        } else {
            image.setDefaultImageResId(R.mipmap.image_default_item_video_module);
        }
    }
}
