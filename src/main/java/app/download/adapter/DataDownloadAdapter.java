/*
 * Binds DataDownloadActivity's dataList of DownloadInfo records into rows, each with a title, a
 * line of finish time and size, and a checkbox shown only in the activity's edit mode. Rows are
 * read straight from the activity's list on each call. The adapter holds no list of its own and
 * shows whatever that list holds when rows are bound.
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
import com.prisavan.download.DownloadInfo;
import com.prisavan.download.activities.DataDownloadActivity;

/**
 * 已下载资料列表的适配器
 *
 * @ClassName: DataDownloadAdapter
 */
public class DataDownloadAdapter extends BaseAdapter {

    public DataDownloadActivity activity;

    public DataDownloadAdapter(DataDownloadActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        // A null dataList counts as empty, so getItem is never reached for it.
        return activity.dataList != null ? activity.dataList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return activity.dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DataItemHolder itemViews = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_data_download, null);
            itemViews = new DataItemHolder();
            itemViews.titleView = convertView.findViewById(R.id.item_data_download_title_tv);
            itemViews.sizeView = convertView.findViewById(R.id.item_data_download_size_tv);
            itemViews.checkBox = convertView.findViewById(R.id.item_data_download_checkbox);
            convertView.setTag(itemViews);
        } else {
            itemViews = (DataItemHolder) convertView.getTag();
        }
        DownloadInfo bean = (DownloadInfo) getItem(position);
        // Both checked states are set because a recycled row keeps the previous row's check.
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
        // The title gets a fixed ".pdf" suffix, so a record titled "Notes" shows as "Notes.pdf".
        itemViews.titleView.setText(bean.getDownloadtitle()+".pdf");
        // Shows the finish time, three spaces, then the formatted file length. A null finish time
        // shows as the text "null" through string concatenation.
        itemViews.sizeView.setText(bean.getFinishtime()+"   "+FileUtils.formatFileSize(bean.getFilelength()));
        return convertView;
    }

    public class DataItemHolder {

        public TextView titleView;
        public TextView sizeView;
        public CheckBox checkBox;
    }
}
