/*
 * Shows chosen pictures in a list view, each a path or URL loaded with Glide. The special entry
 * "paizhao" shows an add-image placeholder and no remove button. The adapter works on the caller's
 * list directly. trimPictures cuts that list down in place when it holds more than maxCount plus
 * one entries, both at construction and in setPictures. Tapping a remove button deletes that entry
 * from the same list, and removal does not trim again.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.talnono.R;

import java.util.ArrayList;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import app.util.RoundedCornersTransformation;
import com.bumptech.glide.Glide;

public class SubmitPicAdapter extends BaseAdapter {

    public Context context;
    public ArrayList<String> pictures;
    /**
     * Upper bound used by trimPictures; the list may keep maxCount entries plus its last one.
     */
    public int maxCount;

    public SubmitPicAdapter(Context context, ArrayList<String> pictures,int maxPic) {
        this.context = context;
        this.pictures = pictures;
        this.maxCount = maxPic;

        // Trims without notifying, since no view observes the adapter yet.
        trimPictures();
    }

    /**
     * 移除指定位置的图片
     *
     * @param position
     * @param view
     */
    private void removeItem(int position, View view) {
        // Removes from the shared list, so the caller's list shrinks too; the refresh binds every
        // row again with its new position.
        pictures.remove(position);
        notifyDataSetChanged();
    }

    /**
     * 超出 maxCount 时删除多余图片，保留最后一项
     */
    public final void trimPictures() {
        // Keeps the first maxCount entries and the last one. With maxCount 3 and six entries, i
        // runs from 4 down to 3, removing index 4 and then index 3, which leaves indices 0, 1, 2
        // and the old 5. Going from high to low keeps each index valid after the removal before
        // it. A null list is left alone.
        if (pictures != null && pictures.size() > maxCount + 1) {
            for (int i = pictures.size() - 2; i > maxCount - 1; i--) {
                pictures.remove(i);
            }
        }
    }

    @Override
    public int getCount() {
        return pictures == null ? 0 : pictures.size();
    }

    @Override
    public String getItem(int position) {
        return pictures.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setPictures(ArrayList<String> pics) {
        // Takes the new list by reference, trims it in place, then redraws.
        this.pictures = pics;
        trimPictures();
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SubmitViewHolder viewHolder;

        if (convertView == null) {
            viewHolder = new SubmitViewHolder();

            convertView = LayoutInflater.from(context).inflate(R.layout.item_submit_question_copy, null);
            viewHolder.picView = (ImageView) convertView.findViewById(R.id.pic_iv);
            viewHolder.removeView = (ImageView) convertView.findViewById(R.id.remove);
            viewHolder.picLayout = (LinearLayout) convertView.findViewById(R.id.pic_layout);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (SubmitViewHolder) convertView.getTag();
        }

        String item = getItem(position);
        if ("paizhao".equals(item)) {// 添加图片
            viewHolder.removeView.setVisibility(View.GONE);
        } else {// 显示图片
            viewHolder.removeView.setVisibility(View.VISIBLE);
            // The listener keeps this bind's position; that stays correct because each removal
            // notifies the view and every row is bound again.
            viewHolder.removeView.setOnClickListener(v -> removeItem(position, v));
        }
        // Both kinds of entry go through Glide, and only the add entry gets find_add_img as its
        // placeholder. The image is center-cropped and then given corners rounded by 7, and RESULT
        // caches the transformed image on disk.
        Glide.with(context).load(item).placeholder("paizhao".equals(item) ? R.mipmap.find_add_img : 0).transform(new CenterCrop(context),new RoundedCornersTransformation(context,7)).diskCacheStrategy(DiskCacheStrategy.RESULT).into(viewHolder.picView);

        return convertView;
    }


    public class SubmitViewHolder {
        public ImageView picView;//图片
        public ImageView removeView;//移除按钮
        public LinearLayout picLayout;
    }
}
