/*
 * Shows one list row per cached course entry, with its title, the number of files it holds and
 * their combined size. Each row counts and sums four lists on the item: PDFs, videos, "ZhanShi"
 * videos and "BaiJiaYun" videos. Rows are recycled: a new row is inflated only when no old view is
 * supplied, and its three text views are kept in a ViewHolder stored as the view's tag. Every bind
 * then rewrites all three texts, so no stale values carry over from a reused row.
 */
package app.cache;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.talnono.R;

import app.download4.FileUtils;

import com.prisavan.bean.PdfAndMovieData;

import java.util.List;

public class CacheListAdapter extends BaseAdapter {


    /**
     * The caller's list is stored by reference, not copied; getCount and getItem read it directly,
     * so it must be non-null before the adapter is first asked for its size.
     */
    public List<PdfAndMovieData> items;
    public Context context;


    public CacheListAdapter(Context context, List<PdfAndMovieData> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the row position, so it changes whenever items are inserted or removed
        // ahead of a row.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        ViewHolder viewHolder;

        // A null convertView means there is no recycled row to reuse, so the layout is inflated
        // once and its text views are cached in the tag for later binds.
        if (null == convertView) {
            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.com_my_cache_item, parent, false);
            ViewHolder.setTitle(viewHolder, (TextView) convertView.findViewById(R.id.cache_title_tv));
            ViewHolder.setFileCount(viewHolder, (TextView) convertView.findViewById(R.id.files_num_tv));
            ViewHolder.setFileSize(viewHolder, (TextView) convertView.findViewById(R.id.files_size_tv));
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        PdfAndMovieData item = (PdfAndMovieData) getItem(position);

        ViewHolder.getTitle(viewHolder).setText(item.getTitle());
        // The count is the sum of the four list sizes, e.g. 2 videos, 1 PDF and no other entries
        // gives "3"; each list must be non-null or this line fails.
        ViewHolder.getFileCount(viewHolder).setText(String.valueOf(item.getPdfList().size() + item.getVideoList().size() +
                item.getZhanShiVideoList().size() + item.getBaiJiaYunVideoList().size()));


        // Sums getFileLength over the same four lists into a long, e.g. videos of 100 and 200 plus
        // one PDF of 50 gives 350. The size guards only skip empty loops; they do not change the
        // sum.
        long fileLength = 0;
        if (item.getVideoList().size() != 0) {
            for (int j = 0; j < item.getVideoList().size(); j++) {
                fileLength += item.getVideoList().get(j).getFileLength();
            }
        }


        if (item.getPdfList().size() > 0) {
            for (int i = 0; i < item.getPdfList().size(); i++) {
                fileLength += item.getPdfList().get(i).getFileLength();
            }
        }

        if (item.getZhanShiVideoList().size()>0){
            for (int i = 0;i<item.getZhanShiVideoList().size();i++){
                fileLength += item.getZhanShiVideoList().get(i).getFileLength();
            }
        }

        if (item.getBaiJiaYunVideoList().size()>0){
            for (int i = 0;i<item.getBaiJiaYunVideoList().size();i++){
                fileLength += item.getBaiJiaYunVideoList().get(i).getFileLength();
            }
        }




        String s = FileUtils.formatFileSize(fileLength);

        // When the formatted size is exactly "0", the size field is left blank instead of showing
        // a zero.
        ViewHolder.getFileSize(viewHolder).setText(TextUtils.equals(s, "0") ? "" : s);

        return convertView;

    }

    /**
     * Holds the three text views of one inflated row so getView does not look them up again on
     * each bind.
     */
    public static class ViewHolder {
        public TextView title;
        public TextView fileCount;
        public TextView fileSize;

        public static TextView getFileCount(ViewHolder instance) {
            return instance.fileCount;
        }

        public static TextView getFileSize(ViewHolder instance) {
            return instance.fileSize;
        }

        public static TextView getTitle(ViewHolder instance) {
            return instance.title;
        }

        public static void setFileCount(ViewHolder instance, TextView value) {
            instance.fileCount = value;
        }

        public static void setFileSize(ViewHolder instance, TextView value) {
            instance.fileSize = value;
        }

        public static void setTitle(ViewHolder instance, TextView value) {
            instance.title = value;
        }


    }
}
