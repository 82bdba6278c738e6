/*
 * Shows image URLs through Glide with center-crop and rounded corners, and puts a remove icon on
 * every entry except the "paizhao" one. trimItems caps the list each time it is passed to the
 * constructor or setItems, changing the caller's list in place. removeItem deletes an entry by the
 * position captured at bind time and redraws the rows.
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

import app.util.RoundedCornersTransformation;


import com.bumptech.glide.load.resource.bitmap.CenterCrop;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import com.bumptech.glide.Glide;

/***
 * 直播间图片
 *
 */
public class PictureAdapter extends BaseAdapter {


    public Context context;
    public ArrayList<String> items;
    public int limit;


    public PictureAdapter(Context context, ArrayList<String> items, int limit) {
        this.context = context;
        this.items = items;
        this.limit = limit;
        trimItems();
    }



    /**
     * Removes by position from the caller's list in place, then refreshes so every row rebinds
     * with a fresh position.
     */
    private void removeItem(int position, View view ){
        items.remove(position);
        notifyDataSetChanged();
    }

    public final void trimItems() {
        // Keeps the first limit entries plus the final one, removing backward so lower indices
        // stay valid. With limit 3 and six items, indices 4 and 3 go, which leaves 0, 1, 2 and 5.
        if (items != null && items.size() > limit + 1) {
            // 多余的图片部分移除
            for (int i = items.size() - 2; i > limit - 1; i--) {
                items.remove(i);
            }
        }
    }

    public void setItems(ArrayList<String> items) {
        this.items = items;
        trimItems();
        notifyDataSetChanged();
    }

    @Override
    public  View  getView(  final int position , View  convertView , ViewGroup  parent) {
       PictureViewHolder  holder;
       if(convertView==null){
        holder=new PictureViewHolder();
           convertView =LayoutInflater.from(context).inflate(R.layout.item_living_picture, null);
           holder.picView = (ImageView)convertView.findViewById(R.id.pic_iv);
           holder.removeView = (ImageView)convertView.findViewById(R.id.remove);
           holder.layoutView = (LinearLayout)convertView.findViewById(R.id.pic_layout);
           convertView.setTag(holder);
        }else {
           holder = (PictureViewHolder) convertView.getTag();
               }
        String  url=getItem(position);
        // The "paizhao" entry hides its remove icon. Rows can be recycled, so every other row must
        // set the icon visible again.
        if("paizhao".equals(url)){
            holder.removeView.setVisibility(View.GONE);
        }else {
            holder.removeView.setVisibility(View.VISIBLE);
            holder.removeView.setOnClickListener(v -> {
                removeItem(position,v);
            });
        }
        // CenterCrop runs before the rounding with radius 7. RESULT stores the transformed image
        // on disk instead of the source.
        Glide.with(context).load( url).transform(new CenterCrop(context), new RoundedCornersTransformation  (context ,7 )).diskCacheStrategy(DiskCacheStrategy.RESULT).into( holder.picView );
        return convertView;
    }

    @Override
    public String getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getCount() {
        // A null list reports zero rows, so getView and getItem are never reached for it.
        return items == null ? 0 : items.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class PictureViewHolder {
        public ImageView picView;
        public ImageView removeView;
        public LinearLayout layoutView;

    }
}
