/*
 * Binds LocalCacheBean rows for MyCachedModuleActivity. Each row shows a module title, its course
 * title, a total size, and a checkbox shown only in the activity's edit mode. The list passed in
 * is kept by reference, while the edit flag and the selection test come from the activity on each
 * bind, so both are current whenever rows are bound.
 */
package app.download.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.talnono.R;

import app.download4.FileUtils;
import com.prisavan.bean.LocalCacheBean;
import com.prisavan.download.activities.MyCachedModuleActivity;

import java.util.ArrayList;

public class MyCachedModuleAdapter extends BaseAdapter {
    /**
     * The caller's list itself is kept. A null list is allowed and gives zero rows through
     * getCount.
     */
    public ArrayList<LocalCacheBean> items;
    public MyCachedModuleActivity activity;

    public MyCachedModuleAdapter(MyCachedModuleActivity activity, ArrayList<LocalCacheBean> items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across inserts or removals.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CachedModuleHolder itemViews = null;
        // Views are looked up only for a new row. A recycled row gets its holder back from the
        // tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_mycached_module, null);
            itemViews = new CachedModuleHolder();
            itemViews.checkBox = convertView.findViewById(R.id.item_download_checkbox);
            itemViews.titleView = convertView.findViewById(R.id.item_download_title_tv);
            itemViews.courseView = convertView.findViewById(R.id.item_download_course_tv);
            itemViews.sizeView = convertView.findViewById(R.id.item_download_size_tv);
            convertView.setTag(itemViews);
        } else {
            itemViews = (CachedModuleHolder) convertView.getTag();
        }
        LocalCacheBean bean = (LocalCacheBean) getItem(position);
        // Both checked states are set because a recycled row keeps the checkbox state of the row
        // it showed before.
        if (activity.editMode) {
            itemViews.checkBox.setVisibility(View.VISIBLE);
            if (activity.isSelected(bean)) {
                itemViews.checkBox.setChecked(true);
            } else {
                itemViews.checkBox.setChecked(false);
            }
        } else {
            itemViews.checkBox.setVisibility(View.GONE);
        }
        // Shows the module title, the course title and the formatted total size. Unlike the
        // commodity rows, there is no file count.
        itemViews.titleView.setText(bean.getModuletitle());
        itemViews.courseView.setText(bean.getCoursetitle());
        itemViews.sizeView.setText(FileUtils.formatFileSize(bean.getFilesize()));
        return convertView;
    }

    /**
     * The text views are private but still reachable from getView, since an outer class may access
     * a nested class's private members.
     */
    public class CachedModuleHolder {

        private TextView titleView;
        private TextView courseView;
        private TextView sizeView;
        public CheckBox checkBox;
    }


}
