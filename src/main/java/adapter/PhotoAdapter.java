/*
 * Shows a question's photo cells in a grid backed by a caller-owned list of path strings, one cell
 * per entry in list order. Each cell uses an ImageView whose remove control is hidden. The
 * "paizhao" entry draws the add-photo icon, and every other entry is loaded by Glide from its
 * path.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.talnono.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;

/**
 * The photos a question is asked with: one cell per chosen local path, and the "paizhao" entry as the add-photo
 * cell. Photos are removed on the preview screen, so the cells have no remove button.
 */
public class PhotoAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<String> photoPaths;

    public PhotoAdapter(Context context, ArrayList<String> photoPaths) {
        this.context = context;
        this.photoPaths = photoPaths;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the grid draws no cells instead of failing.
        return photoPaths == null ? 0 : photoPaths.size();
    }

    @Override
    public String getItem(int position) {
        return photoPaths.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflated with no parent, so the layout's own root size settings are not applied
            // against the grid.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_submit_question_copy, null);
            holder = new ViewHolder();
            holder.photoView = (ImageView) convertView.findViewById(R.id.pic_iv);
            // Hidden once when the row is created; reused rows keep it hidden.
            convertView.findViewById(R.id.remove).setVisibility(View.GONE);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        String path = getItem(position);
        // Compared as "paizhao".equals(path), so a null path falls through to Glide rather than
        // throwing here.
        if ("paizhao".equals(path)) {
            holder.photoView.setImageResource(R.mipmap.find_add_img);
        } else {
            // Disk caching is off for these local files; the placeholder shows while a photo
            // loads.
            Glide.with(context).load(path).centerCrop().placeholder(R.mipmap.default_error)
                    .diskCacheStrategy(DiskCacheStrategy.NONE).into(holder.photoView);
        }
        return convertView;
    }

    class ViewHolder {
        ImageView photoView;
    }
}
