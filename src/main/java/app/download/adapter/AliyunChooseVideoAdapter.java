/*
 * Binds a list of ChooseVideoDownBean rows, each with a title, a size line, a state label, a
 * completion image and an edit-mode checkbox, and takes each row's download state from the
 * pdfCachedList of the hosting VideoChooseDownloadActivity. getView recycles rows through
 * AliyunItemHolder and sets the fixed image, the title and the checkbox. It then calls
 * updateItemState, which matches the row against the cached records using the activity's course,
 * commodity and module ids plus the row's kpid. State is read only when a row is bound, so newer
 * cached states appear only after the rows are bound again.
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
import com.prisavan.bean.ChooseVideoDownBean;
import com.prisavan.download.DownloadInfo;
import com.prisavan.download.activities.VideoChooseDownloadActivity;

import java.util.ArrayList;

public class AliyunChooseVideoAdapter extends BaseAdapter {
    /**
     * The caller's list itself is kept, not a copy, so changes the caller makes to it show when
     * rows are bound again. A null list gives zero rows through getCount.
     */
    public ArrayList<ChooseVideoDownBean> items;
    /**
     * Host screen. It serves as the Context for inflating rows and loading drawables and colors.
     * It is also read for the edit flag, the selection test, the cached records and the three
     * shared ids.
     */
    public VideoChooseDownloadActivity activity;

    public AliyunChooseVideoAdapter(VideoChooseDownloadActivity activity, ArrayList<ChooseVideoDownBean> items) {
        this.activity = activity;
        this.items = items;
    }


    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // There is no null or range check here. The list only asks for positions below getCount,
        // which is 0 when items is null.
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when rows are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AliyunItemHolder itemViews = null;
        // Views are looked up only for a freshly inflated row. A recycled row brings its holder
        // back through the view tag set below.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_choose_video_down, null);
            itemViews = new AliyunItemHolder();
            itemViews.titleView = convertView.findViewById(R.id.item_download_title_tv);
            itemViews.sizeView = convertView.findViewById(R.id.item_download_size_tv);
            itemViews.checkBox = convertView.findViewById(R.id.item_download_checkbox);
            itemViews.stateView = convertView.findViewById(R.id.item_download_state_tv);
            itemViews.imageView = convertView.findViewById(R.id.item_download_imageview);
            convertView.setTag(itemViews);
        } else {
            itemViews = (AliyunItemHolder) convertView.getTag();
        }
        // The image is set on every bind, but whether it shows is decided in updateItemState.
        itemViews.imageView.setImageResource(R.mipmap.pdf_download_img);
        ChooseVideoDownBean bean = (ChooseVideoDownBean) getItem(position);
        itemViews.titleView.setText(bean.getDownloadtitle());
        // Both checked states are set explicitly because a recycled row still carries the checked
        // state of the row it showed before.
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
        // Runs last so the state label, size line and image visibility come from this row's own
        // record. Every path in updateItemState sets all three, so nothing from the recycled row
        // shows through.
        updateItemState(bean, itemViews);
        return convertView;
    }

    /**
     * Finds the cached record whose id matches this row and shows its state. Each of the four id
     * parts is compared on its own, so different id splits never match each other.
     */
    public void updateItemState(ChooseVideoDownBean bean, AliyunItemHolder aliyunItemHolder) {
        // itemInfo doubles as the found flag tested after the loop. With an empty pdfCachedList
        // the loop never runs, itemInfo stays null, and the row gets the default look.
        DownloadInfo itemInfo = null;
        for (int i = 0; i < activity.pdfCachedList.size(); i++) {

            itemInfo = activity.pdfCachedList.get(i);
            // String.valueOf turns both sides into text, so each id pair is compared by its text
            // whatever type each getter returns. A null id becomes the text "null".
            if (TextUtils.equals(String.valueOf(activity.courseId), String.valueOf(itemInfo.getCourseid()))
                    && TextUtils.equals(String.valueOf(activity.commodityId), String.valueOf(itemInfo.getCommodityid()))
                    && TextUtils.equals(String.valueOf(activity.moduleId), String.valueOf(itemInfo.getModuleid()))
                    && TextUtils.equals(String.valueOf(bean.getKpid()), String.valueOf(itemInfo.getAlyurlid()))
            ) {
                // State codes for this list: 0 and 1 show the "下载中" (downloading) label, 2 shows
                // the completion image with no label, and 3 and 4 show the "已暂停" (paused) label.
                // Any other code gets the same "下载" (download) look as a row with no record.
                switch (itemInfo.getAlystate()) {

                    case 0:
                    case 1:
                        aliyunItemHolder.imageView.setVisibility(View.GONE);
                        aliyunItemHolder.stateView.setVisibility(View.VISIBLE);
                        aliyunItemHolder.stateView.setText("下载中");
                        aliyunItemHolder.stateView.setBackground(activity.getDrawable(R.drawable.selector_button_item_downloading));
                        aliyunItemHolder.stateView.setTextColor(activity.getResources().getColor(R.color.gff6b00));
                        // The size line is the formatted downloaded length, a slash, then the
                        // formatted total length. A half-done download therefore shows two sizes,
                        // the first about half the second.
                        aliyunItemHolder.sizeView.setText(FileUtils.formatFileSize(itemInfo.getDownloadedlength())
                                + "/" + FileUtils.formatFileSize(itemInfo.getFilelength()));
                        break;
                    case 2:
                        aliyunItemHolder.imageView.setVisibility(View.VISIBLE);
                        // A completed row hides the label entirely. The label's old text and
                        // background stay set but do not show while it is GONE.
                        aliyunItemHolder.stateView.setVisibility(View.GONE);
                        aliyunItemHolder.sizeView.setText(FileUtils.formatFileSize(itemInfo.getDownloadedlength())
                                + "/" + FileUtils.formatFileSize(itemInfo.getFilelength()));
                        break;
                    case 3:
                        aliyunItemHolder.imageView.setVisibility(View.GONE);
                        aliyunItemHolder.stateView.setVisibility(View.VISIBLE);
                        aliyunItemHolder.stateView.setText("已暂停");
                        aliyunItemHolder.stateView.setBackground(activity.getDrawable(R.drawable.selector_button_item_download_stop));
                        aliyunItemHolder.stateView.setTextColor(activity.getResources().getColor(R.color.g999999));
                        aliyunItemHolder.sizeView.setText(FileUtils.formatFileSize(itemInfo.getDownloadedlength())
                                + "/" + FileUtils.formatFileSize(itemInfo.getFilelength()));
                        break;
                    case 4:
                        aliyunItemHolder.imageView.setVisibility(View.GONE);
                        aliyunItemHolder.stateView.setVisibility(View.VISIBLE);
                        aliyunItemHolder.stateView.setText("已暂停");
                        aliyunItemHolder.stateView.setBackground(activity.getDrawable(R.drawable.selector_button_item_download_stop));
                        aliyunItemHolder.stateView.setTextColor(activity.getResources().getColor(R.color.g999999));
                        aliyunItemHolder.sizeView.setText(FileUtils.formatFileSize(itemInfo.getDownloadedlength())
                                + "/" + FileUtils.formatFileSize(itemInfo.getFilelength()));
                        break;
                    // An unknown state keeps the matched record but looks like a row with no
                    // record. itemInfo stays non-null, so the block after the loop does not run.
                    default:
                        aliyunItemHolder.imageView.setVisibility(View.GONE);
                        aliyunItemHolder.stateView.setVisibility(View.VISIBLE);
                        aliyunItemHolder.stateView.setText("下载");
                        aliyunItemHolder.stateView.setBackground(activity.getDrawable(R.drawable.selector_button_item_download));
                        aliyunItemHolder.stateView.setTextColor(activity.getResources().getColor(R.color.g333333));
                        aliyunItemHolder.sizeView.setText("未知");
                        break;
                }
                // Ends the search at the first matching record and keeps itemInfo set, so the
                // default block below is skipped.
                break;
            }
            // 未匹配时清空，循环结束后显示默认状态
            itemInfo = null;
        }
        if (itemInfo == null) {
                aliyunItemHolder.imageView.setVisibility(View.GONE);
                aliyunItemHolder.stateView.setVisibility(View.VISIBLE);
                aliyunItemHolder.stateView.setText("下载");
                aliyunItemHolder.stateView.setBackground(activity.getDrawable(R.drawable.selector_button_item_download));
                aliyunItemHolder.stateView.setTextColor(activity.getResources().getColor(R.color.g333333));
                aliyunItemHolder.sizeView.setText("未知");

        }
    }


    /**
     * Caches the five views of one row so a recycled row skips the findViewById lookups. getView
     * stores it as the row's tag.
     */
    public class AliyunItemHolder {

        public TextView titleView;
        public TextView sizeView;
        public TextView stateView;
        public CheckBox checkBox;
        public ImageView imageView;


    }
}
