/*
 * Fills each row of a download list with an item title and, by searching the hosting activity's
 * download records, a state label and a size text. getView inflates or reuses a row, keeps its
 * three text views in a DownloadViewHolder stored as the row's tag, sets the title and then calls
 * bindState. bindState walks activity.downloadInfos and, on every bind, reads activity.courseId,
 * memberSystemId and defaultType. It takes the label, background, text color and size from the
 * first record that matches, and rows with no match get the default "下载" look. The activity's
 * download list must be non-null when rows are drawn, since its size is read directly.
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

import com.prisavan.activities.DownloadListActivity;
import com.prisavan.bean.DowmloadListData;
import com.prisavan.download.DownloadInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载列表的适配器
 */
public class DownloadListAdapter2 extends BaseAdapter {

    /**
     * Rows to show, one per entry; the caller's list is kept by reference, so changes to it appear
     * after notifyDataSetChanged.
     */
    public List<DowmloadListData.ListBean> beans;
    /**
     * Supplies the inflater context, the resources, and the download records and ids that
     * bindState matches against.
     */
    public DownloadListActivity activity;
    /**
     * Compared with each record's pdf type; a null value matches only records whose pdf type is
     * also null, because TextUtils.equals treats two nulls as equal.
     */
    public String courseKey;
    /**
     * moduleType is stored as courseKey and becomes the last part of the match made in
     * bindState.
     */
    public DownloadListAdapter2(DownloadListActivity activity, List<DowmloadListData.ListBean> beans,
                                String moduleType) {
        new ArrayList<>();
        this.activity = activity;
        this.beans = beans;
        this.courseKey = moduleType;
    }


    @Override
    public int getCount() {
        // A null list gives an empty list view instead of failing.
        return beans != null ? beans.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return beans.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are plain positions, so they do not stay with an item when beans changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DownloadViewHolder viewHolder;
        // A null convertView means no row is free to recycle, so one is inflated and its views are
        // looked up once and kept in the holder.
        if (convertView == null) {
            convertView=LayoutInflater.from(activity).inflate(R.layout.item_download,null);
            viewHolder = new DownloadViewHolder();
            viewHolder.titleTv = convertView.findViewById(R.id.item_download_title_tv);
            viewHolder.sizeTv = convertView.findViewById(R.id.item_download_size_tv);
            viewHolder.stateTv = convertView.findViewById(R.id.item_download_state_tv);

            convertView.setTag(viewHolder);
        } else {
            // A recycled row already carries its holder in the tag, so findViewById is skipped;
            // the title, state and size are all bound again because the row still shows its old
            // item.
            viewHolder = (DownloadViewHolder) convertView.getTag();
        }
        DowmloadListData.ListBean bean= (DowmloadListData.ListBean) getItem(position);
        viewHolder.titleTv.setText(bean.getTitle());
        bindState(bean, viewHolder);

        return convertView;
    }

    /**
     * Finds the first record whose five keys all equal this row's and styles stateTv and sizeTv
     * from its state; any later matches are ignored. downloadInfo doubles as the found flag: it is
     * cleared after each record that does not match, and only the matching branch leaves the loop
     * before that clear. So it is non-null after the loop only when a match exists, and it stays
     * null for an empty download list.
     */
    public void bindState(DowmloadListData.ListBean bean, DownloadViewHolder viewHolder){ DownloadInfo downloadInfo=null;
        for (int i = 0; i < activity.downloadInfos.size(); i++) {
            downloadInfo = activity.downloadInfos.get(i);
            // Each part is compared with its own field: course, commodity or member system, module
            // or default type, item id, then pdf type or courseKey.
            boolean isSame=TextUtils.equals(activity.courseId,downloadInfo.getCourseid())&&TextUtils.equals(activity.memberSystemId,downloadInfo.getCommodityid())
                    &&TextUtils.equals(activity.defaultType,downloadInfo.getModuleid())&&TextUtils.equals(bean.getId(),downloadInfo.getAlyurlid())
                    &&TextUtils.equals(courseKey,downloadInfo.getPdftype());
            if (isSame) {
                // States 0 and 1 share the orange "下载中" look, and 3 and 4 share the grey "已暂停"
                // look. Any value other than 0 to 4 falls back to the "下载" look with "未知" size.
                // Every numbered state shows the downloaded length and the total length as two
                // formatted sizes joined by a slash.
                switch (downloadInfo.getAlystate()) {
                    case 0:
                        viewHolder.stateTv.setVisibility(View.VISIBLE);
                        viewHolder.stateTv.setText("下载中");
                        viewHolder.stateTv.setBackground(activity.getDrawable(R.drawable.selector_button_item_downloading));
                        viewHolder.stateTv.setTextColor(activity.getResources().getColor(R.color.gff6b00));
                        viewHolder.sizeTv.setText(FileUtils.formatFileSize(downloadInfo.getDownloadedlength()) + "/" + FileUtils.formatFileSize(downloadInfo.getFilelength()));
                        break;
                    case 1:
                        viewHolder.stateTv.setVisibility(View.VISIBLE);
                        viewHolder.stateTv.setText("下载中");
                        viewHolder.stateTv.setBackground(activity.getDrawable(R.drawable.selector_button_item_downloading));
                        viewHolder.stateTv.setTextColor(activity.getResources().getColor(R.color.gff6b00));
                        viewHolder.sizeTv.setText(FileUtils.formatFileSize(downloadInfo.getDownloadedlength()) + "/" + FileUtils.formatFileSize(downloadInfo.getFilelength()));

                        break;
                    case 2:
                        viewHolder.stateTv.setText("查看");
                        viewHolder.stateTv.setBackground(activity.getDrawable(R.drawable.selector_button_item_download_stop));
                        viewHolder.stateTv.setTextColor(activity.getResources().getColor(R.color.g999999));
                        viewHolder.sizeTv.setText(FileUtils.formatFileSize(downloadInfo.getDownloadedlength()) + "/" + FileUtils.formatFileSize(downloadInfo.getFilelength()));
                        break;
                    case 3:
                        viewHolder.stateTv.setVisibility(View.VISIBLE);
                        viewHolder.stateTv.setText("已暂停");
                        viewHolder.stateTv.setBackground(activity.getDrawable(R.drawable.selector_button_item_download_stop));
                        viewHolder.stateTv.setTextColor(activity.getResources().getColor(R.color.g999999));
                        viewHolder.sizeTv.setText(FileUtils.formatFileSize(downloadInfo.getDownloadedlength()) + "/" + FileUtils.formatFileSize(downloadInfo.getFilelength()));
                        break;
                    case 4:
                        viewHolder.stateTv.setVisibility(View.VISIBLE);
                        viewHolder.stateTv.setText("已暂停");
                        viewHolder.stateTv.setBackground(activity.getDrawable(R.drawable.selector_button_item_download_stop));
                        viewHolder.stateTv.setTextColor(activity.getResources().getColor(R.color.g999999));
                        viewHolder.sizeTv.setText(FileUtils.formatFileSize(downloadInfo.getDownloadedlength()) + "/" + FileUtils.formatFileSize(downloadInfo.getFilelength()));
                        break;
                    default:
                        viewHolder.stateTv.setVisibility(View.VISIBLE);
                        viewHolder.stateTv.setText("下载");
                        viewHolder.stateTv.setBackground(activity.getDrawable(R.drawable.selector_button_item_download));
                        viewHolder.stateTv.setTextColor(activity.getResources().getColor(R.color.g333333));
                        viewHolder.sizeTv.setText("未知");

                        break;
                }
                // Leaves the for loop, not just the switch, so the matched record is not cleared
                // by the reset below.
                break;
            }
            // 未匹配的记录不保留
            downloadInfo = null;
        }
        // Reached with null when nothing matched; it sets the same look as the switch default, so
        // a recycled row drops any state left from its previous item.
        if(downloadInfo==null){
            viewHolder.stateTv.setVisibility(View.VISIBLE);
            viewHolder.stateTv.setText("下载");
            viewHolder.stateTv.setBackground(activity.getDrawable(R.drawable.selector_button_item_download));
            viewHolder.stateTv.setTextColor(activity.getResources().getColor(R.color.g333333));
            viewHolder.sizeTv.setText("未知");
        }
    }

    /**
     * Holds a row's three text views; getView stores it as the row's tag.
     */
    public class DownloadViewHolder {
        public TextView titleTv;
        public TextView sizeTv;
        public TextView stateTv;

    }

}
