/*
 * Binds the video rows of VideoChooseDownloadActivity, each with a title, a size line, a state
 * label, a completion image and an edit-mode checkbox. getView recycles rows through
 * ChooseItemHolder and then calls updateItemState, which picks its data source from the activity's
 * videoSource. Source "1" reads the stored records in videoCachedList. Source "3" reads
 * bjyCachedList, asks bjyInfoDao for the live DownloadTask, copies the task's status, progress and
 * lengths into the record, and saves it. Binding a matching source "3" row therefore both draws
 * the record and refreshes it in the database.
 */
package app.download.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.talnono.R;

import app.download4.FileUtils;
import com.baijiayun.download.DownloadTask;
import com.prisavan.bean.ChooseVideoDownBean;
import com.prisavan.download.DownloadInfo;
import com.prisavan.download.activities.VideoChooseDownloadActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.xutils.ex.DbException;

/**
 * 选择下载视频列表的适配器
 */
public class ChooseVideoDownloadAdapter extends BaseAdapter {

    /**
     * The caller's list itself is kept, not a copy, and a null list gives zero rows through
     * getCount.
     */
    public ArrayList<ChooseVideoDownBean> items;
    public VideoChooseDownloadActivity activity;

    public ChooseVideoDownloadAdapter(VideoChooseDownloadActivity activity, ArrayList<ChooseVideoDownBean> items) {
        this.activity = activity;
        this.items = items;
    }


    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // There is no check here. getCount gives 0 rows for a null list, so no position is asked
        // for then.
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when rows are added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChooseItemHolder itemViews = null;
        // Views are looked up only for a new row. A recycled row brings its holder back from the
        // view tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_choose_video_down, null);
            itemViews = new ChooseItemHolder();
            itemViews.titleView = convertView.findViewById(R.id.item_download_title_tv);
            itemViews.sizeView = convertView.findViewById(R.id.item_download_size_tv);
            itemViews.checkBox = convertView.findViewById(R.id.item_download_checkbox);
            itemViews.stateView = convertView.findViewById(R.id.item_download_state_tv);
            itemViews.imageView = convertView.findViewById(R.id.item_download_imageview);
            convertView.setTag(itemViews);
        } else {
            itemViews = (ChooseItemHolder) convertView.getTag();
        }
        // The video image is set on every bind, while updateItemState decides whether it is
        // visible.
        itemViews.imageView.setImageResource(R.mipmap.video_download_img);
        ChooseVideoDownBean bean = (ChooseVideoDownBean) getItem(position);
        itemViews.titleView.setText(bean.getDownloadtitle());
        // Both checked states are set because a recycled row keeps the checkbox state of the row
        // it showed before.
        if (activity.isEditing) {
            itemViews.checkBox.setVisibility(View.VISIBLE);
            if (activity.isSelected(bean)) {
                itemViews.checkBox.setChecked(true);
            } else {
                itemViews.checkBox.setChecked(false);
            }
        } else {
            itemViews.checkBox.setVisibility(View.GONE);
        }
        // For a videoSource other than "1" or "3", updateItemState sets nothing. The image, label
        // and size then stay as the recycled row left them.
        updateItemState(bean, itemViews);
        return convertView;
    }

    /**
     * Chooses the record list by videoSource and stops at the first record whose course, commodity
     * and module ids match the activity's and whose video id matches the row's kpid. The video id
     * comes from getAlyurlid for source "1" and from getBjytvid for source "3". The two sources
     * read state codes differently: for "1", 2 is complete and 3 or 4 paused, while for "3", 4 is
     * complete and 2 or 3 paused. In both, 0 and 1 mean downloading.
     */
    public void updateItemState(ChooseVideoDownBean bean, ChooseItemHolder itemViews) {
        if (TextUtils.equals("1", activity.videoSource)) {
            // itemInfo is the found flag. It is non-null after the loop only when the loop left
            // through the break on a match, and an empty videoCachedList leaves it null.
            DownloadInfo itemInfo=null;
            for (int i = 0; i < activity.videoCachedList.size(); i++) {

                itemInfo = activity.videoCachedList.get(i);
                // Each of the four ids is compared on its own. The first match wins because of the
                // break below.
                if (TextUtils.equals(String.valueOf(activity.courseId), String.valueOf(itemInfo.getCourseid()))
                        && TextUtils.equals(String.valueOf(activity.commodityId), String.valueOf(itemInfo.getCommodityid()))
                        && TextUtils.equals(String.valueOf(activity.moduleId), String.valueOf(itemInfo.getModuleid()))
                        && TextUtils.equals(String.valueOf(bean.getKpid()), String.valueOf(itemInfo.getAlyurlid()))
                ) {
                    // Source "1" only reads the stored record. Unlike source "3", nothing is
                    // refreshed or saved here.
                    switch (itemInfo.getAlystate()) {
                        case 0:
                        case 1:
                            itemViews.imageView.setVisibility(View.GONE);
                            itemViews.stateView.setVisibility(View.VISIBLE);
                            itemViews.stateView.setText("下载中");
                            itemViews.stateView.setBackground(activity.getDrawable(R.drawable.selector_button_item_downloading));
                            itemViews.stateView.setTextColor(activity.getResources().getColor(R.color.gff6b00));
                            itemViews.sizeView.setText(FileUtils.formatFileSize(itemInfo.getDownloadedlength())
                                    + "/" + FileUtils.formatFileSize(itemInfo.getFilelength()));
                            break;
                        // Completed: the image shows and the label is hidden.
                        case 2:
                            itemViews.imageView.setVisibility(View.VISIBLE);
                            itemViews.stateView.setVisibility(View.GONE);
                            itemViews.sizeView.setText(FileUtils.formatFileSize(itemInfo.getDownloadedlength())
                                    + "/" + FileUtils.formatFileSize(itemInfo.getFilelength()));
                            break;
                        case 3:
                        case 4:
                            itemViews.imageView.setVisibility(View.GONE);
                            itemViews.stateView.setVisibility(View.VISIBLE);
                            itemViews.stateView.setText("已暂停");
                            itemViews.stateView.setBackground(activity.getDrawable(R.drawable.selector_button_item_download_stop));
                            itemViews.stateView.setTextColor(activity.getResources().getColor(R.color.g999999));
                            itemViews.sizeView.setText(FileUtils.formatFileSize(itemInfo.getDownloadedlength())
                                    + "/" + FileUtils.formatFileSize(itemInfo.getFilelength()));
                            break;
                        // An unrecognised code on a matched record looks like a row with no
                        // record. The block after the loop is skipped because itemInfo stays set.
                        default:
                            itemViews.imageView.setVisibility(View.GONE);
                            itemViews.stateView.setVisibility(View.VISIBLE);
                            itemViews.stateView.setText("下载");
                            itemViews.stateView.setBackground(activity.getDrawable(R.drawable.selector_button_item_download));
                            itemViews.stateView.setTextColor(activity.getResources().getColor(R.color.g333333));
                            itemViews.sizeView.setText("未知");
                            break;
                    }
                    // The first match wins and leaves itemInfo non-null.
                    break;
                }
                // 未匹配时清空，循环结束后显示默认状态
                itemInfo = null;
            }
            if (itemInfo == null){
                itemViews.imageView.setVisibility(View.GONE);
                itemViews.stateView.setVisibility(View.VISIBLE);
                itemViews.stateView.setText("下载");
                itemViews.stateView.setBackground(activity.getDrawable(R.drawable.selector_button_item_download));
                itemViews.stateView.setTextColor(activity.getResources().getColor(R.color.g333333));
                itemViews.sizeView.setText("未知");

            }
        } else if (TextUtils.equals("3", activity.videoSource)) {
            // info is non-null after the loop only if the loop reached the break at its end. That
            // happens only for a matching record, or never when bjyCachedList is empty.
            DownloadInfo info=null;
            for (int i = 0; i < activity.bjyCachedList.size(); i++) {
                info = activity.bjyCachedList.get(i);
                // The id test is negated so that mismatches skip ahead with continue and the
                // matched path runs below without extra nesting.
                if (!(TextUtils.equals(String.valueOf(info.getCourseid()), String.valueOf(activity.courseId))
                        && TextUtils.equals(String.valueOf(info.getCommodityid()), String.valueOf(activity.commodityId))
                        && TextUtils.equals(String.valueOf(info.getModuleid()), String.valueOf(activity.moduleId))
                        && TextUtils.equals(String.valueOf(info.getBjytvid()), String.valueOf(bean.getKpid())))) {
                    // 未匹配时清空，循环结束后显示默认状态
                    info = null;
                    continue;
                }
                // The state is read before any task refresh, so this switch picks the label from
                // the stored state. A new status copied in from the task only shows on the next
                // bind. For example, a record stored as 1 whose task now reports another status
                // type is still drawn as downloading this time, but is saved with the new status.
                int state = info.getBjystate();
                // The task is looked up by the record's vod id as a Long and by its type. It may
                // be null, and every refresh below is skipped when it is.
                DownloadTask task = activity.bjyInfoDao.getTask(Long.valueOf(info.getBjyvodid()), info.getBjytype());
                switch (state) {
                    case 0:
                    case 1:
                        if (task != null) {
                            // Copies the task's status type, its progress narrowed by an int cast,
                            // and both lengths into the record. The row then draws from these
                            // fresh values.
                            info.setBjystate(task.getTaskStatus().getType());
                            info.setProgress((int) task.getProgress());
                            info.setDownloadedlength(task.getDownloadedLength());
                            info.setFilelength(task.getTotalLength());
                            try {
                                // A failed save is only printed. The row still shows the values
                                // just copied into the in-memory record.
                                activity.bjyInfoDao.updateDownloadInfo(info);
                            } catch (DbException e) {
                                e.printStackTrace();
                            }
                        }
                        itemViews.imageView.setVisibility(View.GONE);
                        itemViews.stateView.setVisibility(View.VISIBLE);
                        itemViews.stateView.setText("下载中");
                        itemViews.stateView.setBackground(activity.getDrawable(R.drawable.selector_button_item_downloading));
                        itemViews.stateView.setTextColor(activity.getResources().getColor(R.color.gff6b00));
                        itemViews.sizeView.setText(FileUtils.formatFileSize(info.getDownloadedlength())
                                + "/" + FileUtils.formatFileSize(info.getFilelength()));
                        break;
                    case 4:
                        // The record is refreshed only while it has no finish time. A completed
                        // record is therefore written once, the first time it is bound with a live
                        // task, and later binds find the finish time set and skip this. This path
                        // also stores the task's video file path.
                        if (task != null && TextUtils.isEmpty(info.getFinishtime())) {
                            info.setBjystate(task.getTaskStatus().getType());
                            info.setProgress((int) task.getProgress());
                            info.setDownloadedlength(task.getDownloadedLength());
                            info.setFilesavepath(task.getVideoFilePath());
                            info.setFilelength(task.getTotalLength());
                            // Stamps the finish time from the current local time in the yyyy-MM-dd
                            // HH:mm:ss pattern.
                            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            Long millis = System.currentTimeMillis();
                            info.setFinishtime(formatter.format(millis));                            //下载完成的时间
                            try {
                                activity.bjyInfoDao.updateDownloadInfo(info);
                            } catch (DbException e) {
                                e.printStackTrace();
                            }
                        }
                        itemViews.imageView.setVisibility(View.VISIBLE);
                        itemViews.stateView.setVisibility(View.GONE);
                        itemViews.sizeView.setText(FileUtils.formatFileSize(info.getDownloadedlength())
                                + "/" + FileUtils.formatFileSize(info.getFilelength()));

                        break;
                    case 2:
                    case 3:
                        // Same refresh as the downloading case, without the file path or the
                        // finish time.
                        if (task != null) {
                            info.setBjystate(task.getTaskStatus().getType());
                            info.setProgress((int) task.getProgress());
                            info.setDownloadedlength(task.getDownloadedLength());
                            info.setFilelength(task.getTotalLength());
                            try {
                                activity.bjyInfoDao.updateDownloadInfo(info);
                            } catch (DbException e) {
                                e.printStackTrace();
                            }
                        }
                        itemViews.imageView.setVisibility(View.GONE);
                        itemViews.stateView.setVisibility(View.VISIBLE);
                        itemViews.stateView.setText("已暂停");
                        itemViews.stateView.setBackground(activity.getDrawable(R.drawable.selector_button_item_download_stop));
                        itemViews.stateView.setTextColor(activity.getResources().getColor(R.color.g999999));
                        itemViews.sizeView.setText(FileUtils.formatFileSize(info.getDownloadedlength())
                                + "/" + FileUtils.formatFileSize(info.getFilelength()));
                        break;
                    // Unrecognised codes get no refresh and show the no-record look. The break
                    // after the switch still leaves info set, so the default block is not run
                    // again.
                    default:
                        itemViews.imageView.setVisibility(View.GONE);
                        itemViews.stateView.setVisibility(View.VISIBLE);
                        itemViews.stateView.setText("下载");
                        itemViews.stateView.setBackground(activity.getDrawable(R.drawable.selector_button_item_download));
                        itemViews.stateView.setTextColor(activity.getResources().getColor(R.color.g333333));
                        itemViews.sizeView.setText("未知");
                        break;
                }
                // Reached only after a match, since every mismatch continued earlier.
                break;
            }
            // Covers both no match and an empty bjyCachedList.
            if (info == null){
                itemViews.imageView.setVisibility(View.GONE);
                itemViews.stateView.setVisibility(View.VISIBLE);
                itemViews.stateView.setText("下载");
                itemViews.stateView.setBackground(activity.getDrawable(R.drawable.selector_button_item_download));
                itemViews.stateView.setTextColor(activity.getResources().getColor(R.color.g333333));
                itemViews.sizeView.setText("未知");

            }
        }
    }

    /**
     * Caches the five views of one row so a recycled row skips findViewById. It is stored as the
     * row's tag.
     */
    public class ChooseItemHolder {

        public TextView titleView;
        public TextView sizeView;
        public TextView stateView;
        public CheckBox checkBox;
        public ImageView imageView;


    }


}
