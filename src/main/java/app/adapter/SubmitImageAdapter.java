/*
 * Manages a grid of picked image paths for a submission. One "paizhao" entry acts as the add-photo
 * slot and has no remove button. trimToLimit caps the list at limit images plus one trailing
 * entry, both when built and when updateImages swaps lists. Each non-"paizhao" row's remove icon
 * deletes its path from the list and redraws. Glide loads each path, using the add-photo image for
 * the "paizhao" slot.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.talnono.R;

import java.util.ArrayList;

import app.util.RoundedCornersTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.Glide;

public class SubmitImageAdapter extends BaseAdapter {
    public Context context;
    /**
     * Held by reference, so trimming and removals change the caller's list too.
     */
    public ArrayList<String> imagePaths;
    public int limit;

    public SubmitImageAdapter(Context context,ArrayList<String> imagePaths,int limit){
        this.context=context;
        this.imagePaths=imagePaths;
        this.limit=limit;
        trimToLimit();
    }

    /**
     * The view argument is unused; removal is by index and then the grid redraws.
     */
    private void removeItem(int position,View view){
        imagePaths.remove(position);
        notifyDataSetChanged();
    }

    public final void trimToLimit(){
        // Keeps the first limit entries plus the last one. For example, with limit 3 and 6
        // entries, indexes 4 and 3 are removed, leaving indexes 0 to 2 and the former last entry.
        if(imagePaths!=null && imagePaths.size()>limit+1){
            // Counts down, so each removal does not shift indexes still to be visited.
            for (int i=imagePaths.size()-2;i>limit-1;i--){
                imagePaths.remove(i);
            }
        }
    }

    public void updateImages(ArrayList<String> imagePaths){
        this.imagePaths=imagePaths;
        trimToLimit();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return imagePaths==null?0:imagePaths.size();
    }

    @Override
    public String getItem(int position) {
        return imagePaths.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        SubmitImageViewHolder viewHolder;
        if(convertView == null){
            viewHolder = new SubmitImageViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_submit_question, null);
            viewHolder.picView = (ImageView)convertView.findViewById(R.id.pic_iv);
            viewHolder.removeView = (ImageView) convertView.findViewById(R.id.remove);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (SubmitImageViewHolder)convertView.getTag();
        }
        String item = getItem(position);
        // The "paizhao" slot cannot be removed; every other row gets a fresh listener bound to its
        // current position.
        if("paizhao".equals(item)){
            viewHolder.removeView.setVisibility(View.GONE);
        }else{
            viewHolder.removeView.setVisibility(View.VISIBLE);
            viewHolder.removeView.setOnClickListener(v->{
                removeItem(position,v);
            });
        }
        // Placeholder and error images are chosen by the same test, so the "paizhao" slot shows
        // the add-photo image and real paths fall back to the error image. Images are
        // center-cropped, then given rounded corners of 7.
        Glide.with(context).load(item)
                .placeholder("paizhao".equals(item)?R.mipmap.find_add_img :R.mipmap.default_error)
                .error(!"paizhao".equals(item)?R.mipmap.default_error:R.mipmap.find_add_img)
                .transform(new CenterCrop(context),new RoundedCornersTransformation(context,7))
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .into(viewHolder.picView);

        return convertView;
    }

    public class SubmitImageViewHolder {
        public ImageView picView;
        public ImageView removeView;
    }

}
