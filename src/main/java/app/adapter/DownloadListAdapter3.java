/*
 * Binds courseware items to item_download rows, each showing the title plus a state label and size
 * text taken from a matching download record. updateItemStatus scans downloadInfos linearly for
 * each row and styles the label from that record's alystate. The ids and the record list are
 * public fields read on every bind, so a caller can replace them and call notifyDataSetChanged to
 * redraw every state.
 */
package app.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.download4.FileUtils;

import cn.talnono.R;

import com.prisavan.activities.CoursewareDownloadActivity;
import com.prisavan.bean.DownDialogData;
import com.prisavan.download.DownloadInfo;

import java.util.List;

/**
 * The live class's courseware list with each file's download state. A file's download record is
 * the one whose course, commodity, module, channel, file type and file URL each match, as the
 * screen starts downloads with them (course, member system, module, channel, file type, file URL).
 */
public class DownloadListAdapter3 extends BaseAdapter {

    /**
     * Serves as the inflater context and as the source of swapFileType, drawables and colours, so
     * it must be a live activity.
     */
    public CoursewareDownloadActivity activity;
    public List<DownDialogData> items;
    public List<DownloadInfo> downloadInfos;
    public String channelNumber, courseId, memberSystemId, moduleId;

    public DownloadListAdapter3(CoursewareDownloadActivity activity, List<DownDialogData> items,
                                List<DownloadInfo> downloadInfos, String channelNumber, String courseId,
                                String memberSystemId, String moduleId) {
        this.activity = activity;
        this.items = items;
        this.downloadInfos = downloadInfos;
        this.channelNumber = channelNumber;
        this.courseId = courseId;
        this.memberSystemId = memberSystemId;
        this.moduleId = moduleId;
    }

    @Override
    public int getCount() {
        // A null item list shows no rows.
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DownloadViewHolder holder;
        if (convertView == null) {
            // Inflated with a null parent, so the XML root's layout params are not applied. The
            // holder goes into the tag so recycled rows skip the findViewById lookups.
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_download, null);
            holder = new DownloadViewHolder();
            holder.titleTv = convertView.findViewById(R.id.item_download_title_tv);
            holder.sizeTv = convertView.findViewById(R.id.item_download_size_tv);
            holder.stateTv = convertView.findViewById(R.id.item_download_state_tv);
            convertView.setTag(holder);
        } else {
            holder = (DownloadViewHolder) convertView.getTag();
        }
        DownDialogData data = items.get(position);
        holder.titleTv.setText(data.getTitle());
        // Every bind rewrites the state and size, so a recycled row never keeps the previous
        // item's state.
        updateItemStatus(data, holder, downloadInfos);
        return convertView;
    }

    /**
     * Shows the file's download state and size: in progress (0, 1), done (2, "查看"), paused (3, 4),
     * or "下载" with unknown size when it has no record.
     */
    public void updateItemStatus(DownDialogData data, DownloadViewHolder holder, List<DownloadInfo> infos) {
        DownloadInfo match = null;
        // The item's type is converted by the activity into the value that is compared with the
        // record's pdftype.
        String fileType = activity.swapFileType(data.getType());
        if (infos != null) {
            for (DownloadInfo info : infos) {
                // TextUtils.equals counts two nulls as equal, so a null id here matches a record
                // whose field is also null. The first record passing all six checks wins and any
                // later duplicates are ignored.
                if (TextUtils.equals(courseId, info.getCourseid()) && TextUtils.equals(memberSystemId, info.getCommodityid())
                        && TextUtils.equals(moduleId, info.getModuleid()) && TextUtils.equals(channelNumber, info.getAlyurlid())
                        && TextUtils.equals(fileType, info.getPdftype()) && TextUtils.equals(data.getFileUrl(), info.getAlyurl())) {
                    match = info;
                    break;
                }
            }
        }
        // Made visible again on each bind because show() never changes visibility.
        holder.stateTv.setVisibility(View.VISIBLE);
        if (match == null) {
            show(holder, "下载", R.drawable.selector_button_item_download, R.color.g333333, "未知");
            return;
        }
        // Built as the downloaded length and the total length, each formatted separately and
        // joined with a slash.
        String size = FileUtils.formatFileSize(match.getDownloadedlength()) + "/" + FileUtils.formatFileSize(match.getFilelength());
        switch (match.getAlystate()) {
            case 0:
            case 1:
                show(holder, "下载中", R.drawable.selector_button_item_downloading, R.color.gff6b00, size);
                break;
            case 2:
                show(holder, "查看", R.drawable.selector_button_item_download_stop, R.color.g999999, size);
                break;
            case 3:
            case 4:
                show(holder, "已暂停", R.drawable.selector_button_item_download_stop, R.color.g999999, size);
                break;
            // An unlisted state value gets the same look as having no record, so the known size is
            // replaced by "未知" even though a record exists.
            default:
                show(holder, "下载", R.drawable.selector_button_item_download, R.color.g333333, "未知");
                break;
        }
    }

    private void show(DownloadViewHolder holder, String state, int background, int color, String size) {
        holder.stateTv.setText(state);
        holder.stateTv.setBackground(activity.getDrawable(background));
        // color and background are resource ids such as R.color.g333333 and are resolved here, not
        // colour values.
        holder.stateTv.setTextColor(activity.getResources().getColor(color));
        holder.sizeTv.setText(size);
    }

    /**
     * A non-static inner class, so each holder keeps a reference to its adapter. It is filled once
     * per inflated row.
     */
    public class DownloadViewHolder {
        public TextView titleTv;
        public TextView sizeTv;
        public TextView stateTv;
    }
}
