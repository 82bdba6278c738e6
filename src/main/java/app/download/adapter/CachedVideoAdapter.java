/*
 * Lists the activity's pdfDownloads entries using the same row layout and holder pattern as the
 * other cached-download adapter, but with a different cover image and no task binding. Each row's
 * cover, state label and size text depend only on getAlystate, while the checkbox follows the
 * activity's editMode flag and isSelected check.
 */
package app.download.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import app.download4.FileUtils;

import cn.talnono.R;

import com.prisavan.download.DownloadInfo;
import com.prisavan.download.activities.MyCachedListActivity;

public class CachedVideoAdapter extends BaseAdapter {
    /**
     * The list, edit flag and selection are read from the activity on every call, so changes there
     * appear on the next bind.
     */
    public MyCachedListActivity activity;

    public CachedVideoAdapter(MyCachedListActivity activity) {
        this.activity = activity;
    }

    //根据下载状态设置条目显示
    public void bindState(DownloadInfo entity, VideoViewHolder holder) {
        // State 0 or 1 shows the downloading label, and 2 shows the cover with no label. Any other
        // value, for example 3, shows the paused label; every branch sets the size text.
        switch (entity.getAlystate()) {
            case 0:
            case 1:
                //  准备和开始情况
                holder.coverView.setVisibility(View.GONE);
                holder.stateView.setVisibility(View.VISIBLE);
                holder.stateView.setText("下载中");
                holder.stateView.setBackground(activity.getDrawable(R.drawable.selector_button_item_downloading));
                holder.stateView.setTextColor(activity.getResources().getColor(R.color.gff6b00));
                holder.sizeView.setText(FileUtils.formatFileSize(entity.getDownloadedlength()) + "/" + FileUtils.formatFileSize(entity.getFilelength()));
                break;
            case 2:
                holder.coverView.setVisibility(View.VISIBLE);
                holder.stateView.setVisibility(View.GONE);
                holder.sizeView.setText(FileUtils.formatFileSize(entity.getDownloadedlength()) + "/" + FileUtils.formatFileSize(entity.getFilelength()));
                break;
            default:
                //  其他情况
                holder.coverView.setVisibility(View.GONE);
                holder.stateView.setVisibility(View.VISIBLE);
                holder.stateView.setText("已暂停");
                holder.stateView.setBackground(activity.getDrawable(R.drawable.selector_button_item_download_stop));
                holder.stateView.setTextColor(activity.getResources().getColor(R.color.g999999));
                holder.sizeView.setText(FileUtils.formatFileSize(entity.getDownloadedlength()) + "/" + FileUtils.formatFileSize(entity.getFilelength()));
                break;
        }
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows. getItem assumes the list is non-null, which holds
        // whenever getCount has reported rows.
        return activity.pdfDownloads == null ? 0 : activity.pdfDownloads.size();
    }

    @Override
    public Object getItem(int position) {
        return activity.pdfDownloads.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so ids shift when entries are removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        VideoViewHolder holder = null;
        // Only a new row inflates the layout; a recycled row reuses the holder stored in its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_cached_video, null);
            holder = new VideoViewHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.item_cached_title_tv);
            holder.sizeView = (TextView) convertView.findViewById(R.id.item_cached_size_tv);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.item_cached_checkbox);
            holder.stateView = (TextView) convertView.findViewById(R.id.item_cached_state_tv);
            holder.coverView = (ImageView) convertView.findViewById(R.id.item_cached_imageview);
            convertView.setTag(holder);
        } else {
            holder = (VideoViewHolder) convertView.getTag();
        }
        // The cover image is set on each bind, and bindState then decides whether it is visible.
        holder.coverView.setImageResource(R.mipmap.pdf_download_img);
        DownloadInfo entity = (DownloadInfo) getItem(position);
        holder.titleView.setText(entity.getDownloadtitle());
        // Outside edit mode only the checkbox's visibility changes; its checked state stays as
        // last set.
        if (activity.editMode) {
            holder.checkBox.setVisibility(View.VISIBLE);
            if (activity.isSelected(entity)) {
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }
        } else {
            holder.checkBox.setVisibility(View.GONE);
        }
        bindState(entity, holder);
        return convertView;
    }

    /**
     * Holds one row's child views. It is an inner class, so each instance keeps a reference to its
     * adapter.
     */
    public class VideoViewHolder {
        public ImageView coverView;// 封面视图
        public TextView titleView;// 文字标题视图
        public TextView sizeView;// 文件大小视图
        public CheckBox checkBox;// 选择框
        public TextView stateView; // 状态视图
    }
}
