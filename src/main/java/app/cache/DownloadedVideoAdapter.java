/*
 * Lists every downloaded video on the offline cache screen from three separate sources shown one
 * after another: DownloadVideoInfo entries first, then ZhanShiDownloadInfo, then
 * BaijiayunDownloadInfo. getCount adds the three sizes, and getView maps a flat position to one
 * list by subtracting the sizes of the lists before it. Edit mode and selection come from the
 * activity's editing flag and isSelected(position), with positions counted across all three lists.
 */
package app.cache;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.talnono.R;

import com.prisavan.baijiayun.BaijiayunDownloadInfo;
import com.prisavan.offline.DownloadVideoInfo;
import com.prisavan.offline.activity.MyCacheInActivity;
import com.prisavan.zhanshi.ZhanShiDownloadInfo;

import app.download4.FileUtils;

import java.util.ArrayList;

/**
 * 离线缓存界面 视频Adapter
 */
public class DownloadedVideoAdapter extends BaseAdapter {
    public MyCacheInActivity activity;
    public ArrayList<DownloadVideoInfo> videoList;
    public ArrayList<ZhanShiDownloadInfo> zhanshiList;
    public ArrayList<BaijiayunDownloadInfo> baijiayunList;

    /**
     * Keeps the three list references as given; getCount reads the size of each.
     */
    public DownloadedVideoAdapter(MyCacheInActivity activity, ArrayList<DownloadVideoInfo> videos, ArrayList<ZhanShiDownloadInfo> zhanshis, ArrayList<BaijiayunDownloadInfo>
            baijiayunDownloadInfos) {
        this.activity = activity;
        videoList = videos;
        zhanshiList = zhanshis;
        baijiayunList = baijiayunDownloadInfos;
    }

    @Override
    public int getCount() {
        return videoList.size() + zhanshiList.size() + baijiayunList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns from videoList only; getView calls it only for positions below videoList's size.
        return videoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(activity).inflate(R.layout.download_video_item, parent,
                    false);
            holder.setPlayIcon((ImageView) convertView.findViewById(R.id.play_iv));
            holder.setSizeText((TextView) convertView.findViewById(R.id.download_video_size_tv));
            holder.setNameText((TextView) convertView.findViewById(R.id.download_video_tv));
            holder.selectBox = (CheckBox) convertView.findViewById(R.id.select_item_rb);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Edit mode swaps the play icon for the select box; both branches set visibility because
        // rows are recycled.
        if (activity.editing) {
            //显示选择框
            holder.selectBox.setVisibility(View.VISIBLE);
            //隐藏播放按钮
            holder.getPlayIcon().setVisibility(View.GONE);
            if (activity.isSelected(position)) {
                holder.selectBox.setSelected(true);
            } else {
                holder.selectBox.setSelected(false);
            }
        } else {
            holder.selectBox.setVisibility(View.GONE);
            //显示播放按钮
            holder.getPlayIcon().setVisibility(View.VISIBLE);
        }

        // VideoLength and zhanshiLength are the offsets where the second and third lists start;
        // e.g. sizes 2, 3 and 1 give 6 rows, position 4 maps to zhanshiList index 2 and position 5
        // to baijiayunList index 0.
        int VideoLength = 0;
        // A null list is replaced with an empty one so its length counts as 0.
        if (videoList == null) {
            videoList = new ArrayList<>();
        } else {
            VideoLength = videoList.size();
        }
        //1.优先显示普通视频下载数据
        if (VideoLength > position) {
            DownloadVideoInfo ro = (DownloadVideoInfo) getItem(position);
            holder.getNameText().setText(ro.getLabel());
            holder.getSizeText().setText(FileUtils.formatFileSize(ro.getFileLength()));
        } else {
            int zhanshiLength = 0;
            if (zhanshiList == null) {
                zhanshiList = new ArrayList<>();
            } else {
                zhanshiLength = zhanshiList.size();
            }
            //2.显示展视频下载数据
            if (zhanshiLength + VideoLength > position) {
                holder.getNameText().setText(zhanshiList.get(position - VideoLength).getLabel());
                String fileSize = FileUtils.formatFileSize(zhanshiList.get(position - VideoLength).getFileLength());
                // A formatted size equal to "0" is shown blank for the second and third sources.
                holder.getSizeText().setText(TextUtils.equals(fileSize, "0") ? "" : fileSize);
            } else {
                //3.显示百家云视频
                holder.getNameText().setText(baijiayunList.get(position - VideoLength - zhanshiLength).getLabel());
                String fileSize = FileUtils.formatFileSize(baijiayunList.get(position - VideoLength - zhanshiLength).getFileLength());
                holder.getSizeText().setText(TextUtils.equals(fileSize, "0") ? "" : fileSize);
            }
        }
        return convertView;
    }

    /**
     * Holds a row's views, set once through the setters when the row is inflated and read through
     * the getters on every bind.
     */
    public class ViewHolder {
        public TextView sizeText;
        public TextView nameText;
        public CheckBox selectBox;
        public ImageView playIcon;

        public TextView getSizeText() {
            return sizeText;
        }

        public TextView getNameText() {
            return nameText;
        }

        public ImageView getPlayIcon() {
            return playIcon;
        }

        public void setSizeText(TextView sizeText) {
            this.sizeText = sizeText;
        }

        public void setNameText(TextView nameText) {
            this.nameText = nameText;
        }

        public void setPlayIcon(ImageView playIcon) {
            this.playIcon = playIcon;
        }
    }
}
