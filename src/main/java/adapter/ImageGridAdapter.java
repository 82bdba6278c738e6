/*
 * A BaseAdapter over a list of image URL strings. Each row inflates item_question_image once and
 * loads its URL into the NetworkImageView through App.imageLoader, with default_error as both the
 * placeholder and the error image. A null list counts as empty.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.prisavan.App;
import cn.talnono.R;

import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;

/** The pictures attached to a question: one network image per address (the detail screen opens it on a tap). */
public class ImageGridAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<String> imageUrls;

    public ImageGridAdapter(Context context, ArrayList<String> imageUrls) {
        this.context = context;
        this.imageUrls = imageUrls;
    }

    @Override
    public int getCount() {
        return imageUrls == null ? 0 : imageUrls.size();
    }

    @Override
    public String getItem(int position) {
        return imageUrls.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated without a parent and reused whenever a recycled view is passed.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_question_image, null);
        }
        // No holder is used, so this lookup runs on every bind.
        NetworkImageView image = (NetworkImageView) convertView.findViewById(R.id.netimage);
        // Both fallbacks are set before setImageUrl, so they are in place when loading starts.
        image.setDefaultImageResId(R.mipmap.default_error);
        image.setErrorImageResId(R.mipmap.default_error);
        image.setImageUrl(getItem(position), App.imageLoader);
        return convertView;
    }
}
