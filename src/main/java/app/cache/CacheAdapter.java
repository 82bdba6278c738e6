/*
 * Binds the offline cache screen's downloaded PDF entries to list rows, each showing the entry's
 * label and its file length formatted by FileUtils. getView inflates download_handout_item only
 * when no recycled row is offered and keeps the row's views in a CacheViewHolder tag. On every
 * bind it reads the activity's editing flag and isSelected(position), so the list must be
 * refreshed after either changes for the select boxes to follow.
 */
package app.cache;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.talnono.R;

import com.prisavan.offline.DownloadPDFInfo;
import com.prisavan.offline.activity.MyCacheInActivity;

import app.download4.FileUtils;

import java.util.ArrayList;

/**
 * 离线缓存界面 离线资料Adapter
 */
public class CacheAdapter extends BaseAdapter {
    public MyCacheInActivity activity;
    public ArrayList<DownloadPDFInfo> files;

    /**
     * Holds a row's child views so a recycled row skips the findViewById lookups.
     */
    public class CacheViewHolder {
        public TextView sizeText;
        public TextView nameText;
        public CheckBox selectBox;
        public ImageView pdfIcon;
    }

    /**
     * Keeps the caller's list reference rather than a copy, so entries added or removed there
     * appear once the list is refreshed.
     */
    public CacheAdapter(MyCacheInActivity activity, ArrayList<DownloadPDFInfo> files) {
        this.activity = activity;
        this.files = files;
    }

    @Override
    public int getCount() {
        return files.size();
    }

    @Override
    public Object getItem(int position) {
        return files.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so they shift when entries are removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CacheViewHolder cacheViewHolder;
        // A null convertView means no recycled row is available; the row is inflated against
        // parent with attachToRoot false so the list attaches it itself.
        if (convertView == null) {
            cacheViewHolder = new CacheViewHolder();
            convertView = LayoutInflater.from(activity).inflate(R.layout.download_handout_item, parent, false);
            cacheViewHolder.sizeText = (TextView) convertView.findViewById(R.id.download_pdf_size_tv);
            cacheViewHolder.nameText = (TextView) convertView.findViewById(R.id.download_pdf_tv);
            cacheViewHolder.selectBox = (CheckBox) convertView.findViewById(R.id.select_item_rb);
            cacheViewHolder.pdfIcon = (ImageView) convertView.findViewById(R.id.pdf_iv);
            convertView.setTag(cacheViewHolder);
        } else {
            cacheViewHolder = (CacheViewHolder) convertView.getTag();
        }
        // Recycled rows keep the previous row's state, so both branches set the select box's
        // visibility, and editing mode also sets its selection.
        if (activity.editing) {
            cacheViewHolder.selectBox.setVisibility(View.VISIBLE);
            if (activity.isSelected(position)) {
                cacheViewHolder.selectBox.setSelected(true);
            } else {
                cacheViewHolder.selectBox.setSelected(false);
            }
        } else {
            cacheViewHolder.selectBox.setVisibility(View.GONE);
        }
        //名称
        cacheViewHolder.nameText.setText(files.get(position).getLabel());
        //尺寸
        cacheViewHolder.sizeText.setText(FileUtils.formatFileSize(files.get(position).getFileLength()));
        return convertView;
    }
}
