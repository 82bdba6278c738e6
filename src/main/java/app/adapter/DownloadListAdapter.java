/*
 * Fills a list of downloadable items for one course page, matching each row against the hosting
 * activity's download records to show either progress or a download prompt. getView reuses rows
 * through a holder kept in the view's tag, sets the title, then hands off to bindDownloadState.
 * That method reads the activity's downloadInfos, courseId, commodityId and emptyId on every bind,
 * so those must be set before the list is shown. The adapter's courseKey is also part of the
 * match, so the same item id under another key counts as not downloaded.
 */
package app.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.talnono.R;

import app.download4.FileUtils;
import app.util.EmptyUtils;

import com.prisavan.bean.DataDownloadBean;
import com.prisavan.download.DownloadInfo;
import com.prisavan.download.activities.DataNewDownloadActivity;

import java.util.ArrayList;
import java.util.List;

public class DownloadListAdapter extends BaseAdapter {

    /**
     * Held by reference, not copied; changes the caller makes to this list show after
     * notifyDataSetChanged.
     */
    public List<DataDownloadBean.List> items;
    public DataNewDownloadActivity activity;
    /**
     * Compared with each record's pdftype in bindDownloadState; a record with any other value
     * never matches a row of this list.
     */
    public String courseKey;
    public DownloadListAdapter(DataNewDownloadActivity activity, List<DataDownloadBean.List> items, String courseKey) {
        new ArrayList<>();
        this.activity = activity;
        this.items = items;
        this.courseKey = courseKey;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows, so the adapter can be built before data arrives.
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
    public View getView(int position, View view, ViewGroup viewGroup) {
        final DownloadViewHolder holder;
        if (view == null) {
            // Inflated with no parent; the holder goes into the view's tag so a recycled row skips
            // the findViewById lookups below.
            view = LayoutInflater.from(activity).inflate(R.layout.item_download, null);
            holder = new DownloadViewHolder();
            holder.titleView = (TextView) view.findViewById(R.id.item_download_title_tv);
            holder.sizeView = (TextView) view.findViewById(R.id.item_download_size_tv);
            holder.stateView = (TextView) view.findViewById(R.id.item_download_state_tv);
            view.setTag(holder);
        } else {
            holder = (DownloadViewHolder) view.getTag();
        }
        DataDownloadBean.List item = (DataDownloadBean.List) getItem(position);
        holder.titleView.setText(item.getTitle());

        // Every bind sets the state and size text again, since a recycled row still shows the
        // previous item's values.
        bindDownloadState(item, holder);
        return view;

    }

    /**
     * Scans downloadInfos in order and stops at the first record matching all five fields; that
     * record's state picks the label, style and size text. The scan is linear in the number of
     * records and runs once per bound row.
     */
    public void bindDownloadState(DataDownloadBean.List data, DownloadViewHolder holder) {
        DownloadInfo mInfo = null;
        for (int i = 0; i < activity.downloadInfos.size(); i++) {
            DownloadInfo info = activity.downloadInfos.get(i);
            // Records match field by field, so different id splits that join to the same text do
            // not match.
            if (TextUtils.equals(activity.courseId, info.getCourseid()) && TextUtils.equals(activity.commodityId, info.getCommodityid())
                    && TextUtils.equals(activity.emptyId, info.getModuleid()) && TextUtils.equals(data.getId(), info.getAlyurlid())
                    && TextUtils.equals(courseKey, info.getPdftype())) {
                mInfo = info;
                // States 0 and 1 both render as downloading, 3 and 4 both as paused, and 2 shows
                // the view label. Any other value falls to default, which shows the download
                // prompt just like an item with no record. For example, a record in state 3 with
                // 2048 of 4096 bytes shows paused and formatFileSize(2048) + "/" +
                // formatFileSize(4096).
                switch (info.getAlystate()) {
                    case 0:
                        holder.stateView.setVisibility(View.VISIBLE);
                        holder.stateView.setText("下载中");
                        holder.stateView.setBackground(activity.getDrawable(R.drawable.selector_button_item_downloading));
                        holder.stateView.setTextColor(activity.getResources().getColor(R.color.gff6b00));
                        // Size reads as downloaded length over total length, both formatted by
                        // FileUtils.
                        holder.sizeView.setText(FileUtils.formatFileSize(info.getDownloadedlength()) + "/" + FileUtils.formatFileSize(info.getFilelength()));

                        break;
                    case 1:
                        holder.stateView.setVisibility(View.VISIBLE);
                        holder.stateView.setText("下载中");
                        holder.stateView.setBackground(activity.getDrawable(R.drawable.selector_button_item_downloading));
                        holder.stateView.setTextColor(activity.getResources().getColor(R.color.gff6b00));
                        holder.sizeView.setText(FileUtils.formatFileSize(info.getDownloadedlength()) + "/" + FileUtils.formatFileSize(info.getFilelength()));
                        break;
                    case 2:
                        holder.stateView.setText("查看");
                        holder.stateView.setBackground(activity.getDrawable(R.drawable.selector_button_item_download_stop));
                        holder.stateView.setTextColor(activity.getResources().getColor(R.color.g999999));
                        holder.sizeView.setText(FileUtils.formatFileSize(info.getDownloadedlength()) + "/" + FileUtils.formatFileSize(info.getFilelength()));
                        break;
                    case 3:
                        holder.stateView.setVisibility(View.VISIBLE);
                        holder.stateView.setText("已暂停");
                        holder.stateView.setBackground(activity.getDrawable(R.drawable.selector_button_item_download_stop));
                        holder.stateView.setTextColor(activity.getResources().getColor(R.color.g999999));
                        holder.sizeView.setText(FileUtils.formatFileSize(info.getDownloadedlength()) + "/" + FileUtils.formatFileSize(info.getFilelength()));
                        break;
                    case 4:
                        holder.stateView.setVisibility(View.VISIBLE);
                        holder.stateView.setText("已暂停");
                        holder.stateView.setBackground(activity.getDrawable(R.drawable.selector_button_item_download_stop));
                        holder.stateView.setTextColor(activity.getResources().getColor(R.color.g999999));
                        holder.sizeView.setText(FileUtils.formatFileSize(info.getDownloadedlength()) + "/" + FileUtils.formatFileSize(info.getFilelength()));
                        break;
                    default:
                        holder.stateView.setVisibility(View.VISIBLE);
                        holder.stateView.setText("下载");
                        holder.stateView.setBackground(activity.getDrawable(R.drawable.selector_button_item_download));
                        holder.stateView.setTextColor(activity.getResources().getColor(R.color.g333333));
                        // A null or empty size string from the item shows the unknown label
                        // instead.
                        if (TextUtils.isEmpty(data.getSize())) {
                            holder.sizeView.setText("未知");
                        } else {
                            holder.sizeView.setText(data.getSize());
                        }
                        break;
                }
                // Leaves the loop once a match is bound, so any later record with the same five
                // fields is ignored.
                break;
            }
        }
        // No matching record: show the download prompt and the item's own size text, falling back
        // to the unknown label whenever EmptyUtils.isEmpty2 reports the bean as empty or its size
        // is empty.
        if (mInfo == null) {
            holder.stateView.setVisibility(View.VISIBLE);
            holder.stateView.setText("下载");
            holder.stateView.setBackground(activity.getDrawable(R.drawable.selector_button_item_download));
            holder.stateView.setTextColor(activity.getResources().getColor(R.color.g333333));
            if (EmptyUtils.isEmpty2(data) || TextUtils.isEmpty(data.getSize())) {
                holder.sizeView.setText("未知");
            } else {
                holder.sizeView.setText(data.getSize());
            }
        }
    }


    /**
     * Caches the three row views, found once per inflated row.
     */
    public class DownloadViewHolder {

        public TextView titleView;
        public TextView sizeView;
        public TextView stateView;
    }
}
