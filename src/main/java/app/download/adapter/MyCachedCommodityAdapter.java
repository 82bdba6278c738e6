/*
 * Binds LocalCacheBean rows for MyCachedCommodityActivity. Each row shows a commodity title, a
 * category title, a file count, a total size, and a checkbox that appears only in the activity's
 * edit mode. The rows come from the list passed in, kept by reference, while the edit flag and the
 * selection test are read from the activity on every bind.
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
import com.prisavan.download.activities.MyCachedCommodityActivity;

import java.util.ArrayList;

/**
 * 已缓存课程的适配器
 *
 * @ClassName: MyCachedCommodityAdapter
 */
public class MyCachedCommodityAdapter extends BaseAdapter {

    /**
     * The caller's list itself is kept. Null is allowed and gives zero rows through getCount.
     */
    public ArrayList<LocalCacheBean> items;
    public MyCachedCommodityActivity activity;

    public MyCachedCommodityAdapter(MyCachedCommodityActivity activity, ArrayList<LocalCacheBean> items) {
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
        // The position doubles as the id, so ids move when rows are added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CachedCommodityHolder itemViews = null;
        // Views are looked up only for a new row. A recycled row gets its holder back from the
        // tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_mycached_commodity, null);
            itemViews = new CachedCommodityHolder();
            itemViews.checkBox = convertView.findViewById(R.id.item_download_checkbox);
            itemViews.titleView = convertView.findViewById(R.id.item_download_title_tv);
            itemViews.examView = convertView.findViewById(R.id.item_download_exam_tv);
            itemViews.membersView = convertView.findViewById(R.id.item_download_members_tv);
            itemViews.sizeView = convertView.findViewById(R.id.item_download_size_tv);
            convertView.setTag(itemViews);
        } else {
            itemViews = (CachedCommodityHolder) convertView.getTag();
        }
        LocalCacheBean bean = (LocalCacheBean) getItem(position);
        // Both checked states are set because a recycled row keeps the checkbox state of its
        // earlier row.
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
        itemViews.titleView.setText(bean.getCommoditytitle());
        itemViews.examView.setText(bean.getCategorytitle());
        // The file count is followed by "个文件" (files), so 3 shows as "3个文件".
        itemViews.membersView.setText(bean.getFilenums()+"个文件");
        itemViews.sizeView.setText(FileUtils.formatFileSize(bean.getFilesize()));
        return convertView;
    }

    /**
     * The text views are private, yet getView can set them because an outer class may reach a
     * nested class's private members.
     */
    public class CachedCommodityHolder {

        private TextView titleView;
        private TextView examView;
        private TextView membersView;
        private TextView sizeView;
        public CheckBox checkBox;
    }


}
