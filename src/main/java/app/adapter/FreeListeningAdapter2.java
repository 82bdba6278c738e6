/*
 * Shows free lessons as rows with a cover image and a watch count, and reports row taps to a
 * listener. setFilteredItems rebuilds the adapter's own items list from a given list, keeping only
 * entries whose isliveclass is "0", and refreshes the view; getCount, getItem and getView all read
 * that list. Taps are handled by calling the listener given to setListener, so it must be set
 * before a row can be tapped.
 */
package app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.talnono.R;

import com.prisavan.App;
import com.prisavan.bean.FreeListeningBean;
import com.prisavan.view.HomePageViewImageView;

import java.util.ArrayList;
import java.util.List;

import app.util.DebouncedClickListener;

/**
 * 免费听课的适配器
 */
public class FreeListeningAdapter2 extends BaseAdapter {

    public Context context;
    public ItemClickListener listener;


    /**
     * Owned by the adapter: setFilteredItems clears it and copies entries in, so the caller's list
     * is never kept.
     */
    public List<FreeListeningBean.FreeListening> items = new ArrayList<>();

    /**
     * Entries whose isliveclass is null, "1" or anything other than "0" are dropped, and an empty
     * input leaves the list empty. filteredItems must be non-null, since its size is read.
     */
    public void setFilteredItems(List<FreeListeningBean.FreeListening> filteredItems) {
        items.clear();
        for (int i = 0; i < filteredItems.size(); i++) {
            if (TextUtils.equals(filteredItems.get(i).getIsliveclass(),"0")) {
                items.add(filteredItems.get(i));
            }
        }
        notifyDataSetChanged();
    }

    public FreeListeningAdapter2(Context context) {
        this.context = context;
    }


    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public FreeListeningBean.FreeListening getItem(int position) {
        return items != null ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final FreeViewHolder viewHolder;

        // Inflates a row only when there is none to reuse, and keeps the image, count and
        // container views in the tag.
        if(convertView == null){

            convertView = LayoutInflater.from(context).inflate(R.layout.act_free_listening_newadpter_item, null);
            viewHolder = new FreeViewHolder();
            viewHolder.imageView = convertView.findViewById(R.id.image);//HomePageViewImageView
            viewHolder.watchCountTv = convertView.findViewById(R.id.txt_watch_numm);
            viewHolder.containerLayout=convertView.findViewById(R.id.id_vod_rel);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (FreeViewHolder) convertView.getTag();
        }

        final FreeListeningBean.FreeListening item = getItem(position);
        if(item!=null){
            // The fallback images are set before the URL so they apply to this load;
            // App.imageLoader fetches the cover.
            viewHolder.imageView.setErrorImageResId(R.mipmap.freelisteningdefaultimage);
            viewHolder.imageView.setDefaultImageResId(R.mipmap.freelisteningdefaultimage);
            viewHolder.imageView.setImageUrl(item.getCover(),App.imageLoader);
            // The count is joined to the text as it is, so 12, for example, gives "12人观看".
            viewHolder.watchCountTv.setText(item.getWatchedTimes()+"人观看");
            if(TextUtils.equals(item.getIsliveclass(), "0")){
            }
            else if(TextUtils.equals(item.getIsliveclass(), "1")){
            }
        }

        // A new listener is set on every bind, so a recycled row reports its current position and
        // item rather than those of the row it was first made for.
        viewHolder.containerLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                listener.onItemClick(v, position, item);
            }
        });

        return convertView;
    }

    public void setListener(ItemClickListener listener){
        this.listener = listener;
    }

    public interface ItemClickListener{
        /**
         * Receives the tapped container view, the row position and the item bound at that
         * position.
         */
        void onItemClick(View view, int position, FreeListeningBean.FreeListening item);
    }

    public class FreeViewHolder{
        public HomePageViewImageView imageView;
        public TextView watchCountTv;
        public RelativeLayout containerLayout;
    }
}
