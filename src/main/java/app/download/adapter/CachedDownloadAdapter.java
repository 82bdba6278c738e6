/*
 * Backs a list of cached downloads held in the activity's videoDownloads list, and reads the
 * activity's editMode flag and isSelected check for each row. getView reuses row views through a
 * holder stored as the row's tag, fills in the title and checkbox, then hands the entry to
 * bindState. bindState picks the cover, state label and size text from the entry's getTerrace
 * value and its state code. For getTerrace "3" entries, getView also calls bindDownloadTask, which
 * finds the matching task through the activity's pdfDownloadDao and attaches a listener. That
 * listener copies task progress into the same DownloadInfo on every event and writes it back
 * through that DAO.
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

import app.download4.FileUtils;

import cn.talnono.R;

import com.baijiahulian.common.networkv2.HttpException;
import com.baijiayun.download.DownloadListener;
import com.baijiayun.download.DownloadTask;
import com.prisavan.download.DownloadInfo;
import com.prisavan.download.activities.MyCachedListActivity;

import java.text.SimpleDateFormat;

import org.xutils.ex.DbException;

/**
 * 公共下载管理适配器
 */
public class CachedDownloadAdapter extends BaseAdapter {
    /**
     * The adapter keeps no other state: on every bind it reads the activity's list, edit flag,
     * selection and DAO.
     */
    public MyCachedListActivity activity;

    public CachedDownloadAdapter(MyCachedListActivity activity) {
        this.activity = activity;
    }

    /**
     * Caches one row's child views so a recycled row skips the findViewById lookups. It is an
     * inner class, so each holder also keeps a reference to its adapter.
     */
    public class DownloadViewHolder {
        public ImageView coverView;// 封面视图
        public TextView titleView;// 文字标题视图
        public TextView sizeView;// 文件大小视图
        public CheckBox checkBox;// 选择框
        public TextView stateView; // 状态视图
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows. getItem assumes the list is non-null, which holds
        // whenever getCount has reported rows.
        return activity.videoDownloads == null ? 0 : activity.videoDownloads.size();
    }

    @Override
    public Object getItem(int position) {
        return activity.videoDownloads.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are positions, so they shift when entries are removed from the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        DownloadViewHolder holder = null;
        // Only a new row inflates the layout and resolves its child views; a recycled row takes
        // its holder back from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_cached_video, null);
            holder = new DownloadViewHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.item_cached_title_tv);
            holder.sizeView = (TextView) convertView.findViewById(R.id.item_cached_size_tv);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.item_cached_checkbox);
            holder.stateView = (TextView) convertView.findViewById(R.id.item_cached_state_tv);
            holder.coverView = (ImageView) convertView.findViewById(R.id.item_cached_imageview);
            convertView.setTag(holder);
        } else {
            holder = (DownloadViewHolder) convertView.getTag();
        }
        // Set on every bind because a recycled row may still show another entry's state; bindState
        // then decides whether the cover is visible.
        holder.coverView.setImageResource(R.mipmap.video_download_img);
        DownloadInfo entity = (DownloadInfo) getItem(position);
        holder.titleView.setText(entity.getDownloadtitle());
        // The checkbox mirrors the activity's selection only in edit mode. Outside edit mode the
        // box is hidden, but its checked state is left as it was last set.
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
        // bindState runs before the task binding. A getTerrace "3" row therefore shows the state
        // already stored in the entry, not the task state that bindDownloadTask copies in
        // afterwards.
        bindState(entity, holder);
        if (TextUtils.equals("3", entity.getTerrace())) {
            // Runs on every bind of such a row, so each rebind replaces the task's listener and
            // writes the entry back to the database again.
            bindDownloadTask(entity);
        }
        return convertView;
    }

    //重新绑定下载任务的监听，并把任务状态写回数据库
    public final void bindDownloadTask(DownloadInfo info) {
        // Looks up the task by getBjyvodid and getBjytype. When no task matches, nothing is bound
        // and nothing is written.
        DownloadTask task = activity.pdfDownloadDao.getTask(Long.valueOf(info.getBjyvodid()), info.getBjytype());
        if (task != null) {
            // The listener captures this same DownloadInfo, so task events update the object the
            // row reads. The listener does not notify the adapter, so the row text changes only on
            // a later rebind.
            task.setDownloadListener(new DownloadListener() {
                @Override
                public void onStarted(DownloadTask downloadTask) {
                    // Each callback copies status, progress, downloaded length and total length
                    // into the entry, with progress cast to int before it is stored.
                    info.setBjystate(downloadTask.getTaskStatus().getType());
                    info.setProgress((int) downloadTask.getProgress());
                    info.setDownloadedlength(downloadTask.getDownloadedLength());
                    info.setFilelength(downloadTask.getTotalLength());
                    try {
                        // A database failure is only printed, so the in-memory entry and the
                        // stored record can then differ.
                        getActivity(CachedDownloadAdapter.this).pdfDownloadDao.updateDownloadInfo(info);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onProgress(DownloadTask downloadTask) {
                    info.setBjystate(downloadTask.getTaskStatus().getType());
                    info.setProgress((int) downloadTask.getProgress());
                    info.setDownloadedlength(downloadTask.getDownloadedLength());
                    info.setFilelength(downloadTask.getTotalLength());
                    try {
                        getActivity(CachedDownloadAdapter.this).pdfDownloadDao.updateDownloadInfo(info);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(DownloadTask downloadTask, HttpException e) {
                    // An error is recorded like any other status change; the HttpException itself
                    // is not stored.
                    info.setBjystate(downloadTask.getTaskStatus().getType());
                    info.setProgress((int) downloadTask.getProgress());
                    info.setDownloadedlength(downloadTask.getDownloadedLength());
                    info.setFilelength(downloadTask.getTotalLength());
                    try {
                        getActivity(CachedDownloadAdapter.this).pdfDownloadDao.updateDownloadInfo(info);
                    } catch (DbException e2) {
                        e2.printStackTrace();
                    }
                }

                @Override
                public void onPaused(DownloadTask downloadTask) {
                    info.setBjystate(downloadTask.getTaskStatus().getType());
                    info.setProgress((int) downloadTask.getProgress());
                    info.setDownloadedlength(downloadTask.getDownloadedLength());
                    info.setFilelength(downloadTask.getTotalLength());
                    try {
                        getActivity(CachedDownloadAdapter.this).pdfDownloadDao.updateDownloadInfo(info);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFinish(DownloadTask downloadTask) {
                    info.setBjystate(downloadTask.getTaskStatus().getType());
                    info.setProgress((int) downloadTask.getProgress());
                    info.setDownloadedlength(downloadTask.getDownloadedLength());
                    // Only the finish event stores the file path and a finish time.
                    // DateFormat.format accepts the Long from currentTimeMillis as a Number of
                    // milliseconds and renders it in the default time zone.
                    info.setFilesavepath(downloadTask.getVideoFilePath());
                    info.setFilelength(downloadTask.getTotalLength());
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    info.setFinishtime(simpleDateFormat.format(System.currentTimeMillis()));
                    try {
                        getActivity(CachedDownloadAdapter.this).pdfDownloadDao.updateDownloadInfo(info);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onDeleted(DownloadTask downloadTask) {

                }
            });
            // Seeds the entry from the task's current state right away, so the stored record is
            // updated even if no event fires. Unlike the listener's progress callbacks, this path
            // also stores the file path.
            info.setBjystate(task.getTaskStatus().getType());
            info.setFilesavepath(task.getVideoFilePath());
            info.setFilelength(task.getTotalLength());
            info.setProgress((int) task.getProgress());
            info.setDownloadedlength(task.getDownloadedLength());
            try {
                activity.pdfDownloadDao.updateDownloadInfo(info);
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
    }

    //供内部类调用，以获取activity
    public static MyCachedListActivity getActivity(CachedDownloadAdapter adapter) {
        // Returns the activity the adapter was constructed with; the anonymous listener reaches it
        // through CachedDownloadAdapter.this.
        return adapter.activity;
    }

    //按平台和下载状态设置条目显示
    public void bindState(DownloadInfo entity, DownloadViewHolder holder) {
        // Each getTerrace branch reads its own state field: "1" and "5" use getAlystate, while "3"
        // uses getBjystate. In every branch, a code that falls to default shows the paused label.
        if (TextUtils.equals("1", entity.getTerrace())) {
            switch (entity.getAlystate()) {
                case 0:
                case 1:
                    //  准备和开始情况
                    holder.coverView.setVisibility(View.GONE);
                    holder.stateView.setVisibility(View.VISIBLE);
                    holder.stateView.setText("下载中");
                    holder.stateView.setBackground(activity.getDrawable(R.drawable.selector_button_item_downloading));
                    holder.stateView.setTextColor(activity.getResources().getColor(R.color.gff6b00));
                    // Size text is the downloaded size, a slash, then the total size, each passed
                    // through FileUtils.formatFileSize.
                    holder.sizeView.setText(FileUtils.formatFileSize(entity.getDownloadedlength()) + "/" + FileUtils.formatFileSize(entity.getFilelength()));
                    break;
                // For getTerrace "1", only code 2 shows the cover and hides the label. For
                // example, 1 shows the downloading label and 3 shows the paused one.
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
        } else if (TextUtils.equals("2", entity.getTerrace())) {
            //仅重置复用条目的显示
            holder.coverView.setVisibility(View.VISIBLE);
            holder.stateView.setVisibility(View.GONE);
            holder.sizeView.setText("");
        } else if (TextUtils.equals("3", entity.getTerrace())) {
            //BaiJiaYun
            switch (entity.getBjystate()) {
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
                // For getBjystate, only 4 shows the cover with no label. 0 and 1 show downloading,
                // and any other value, such as 2 or 3, shows paused.
                case 4:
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
        } else if (TextUtils.equals("5", entity.getTerrace())) {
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
                // For getTerrace "5", codes 2 and 6 through 11 show the cover. Codes 3, 4, 5 and
                // anything above 11 show paused.
                case 2:
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                case 11:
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

    }


}
