/*
 * Shows images loaded by Glide from each EditBoxData file URL, with one shared placeholder and
 * error image. setItems swaps in a new list and redraws everything; a null list counts as empty.
 * Taps on an image go through a DebouncedClickListener to the item click listener, which receives
 * the bound position.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import cn.talnono.R;

import app.util.DebouncedClickListener;


import com.prisavan.bean.EditBoxData;

import java.util.List;
import com.bumptech.glide.Glide;

public class EditBoxAdapter
        extends RecyclerView.Adapter<EditBoxAdapter.ImageViewHolder> {

    public List<EditBoxData> items;
    public OnItemClickListener itemClickListener;
    public Context context;

    public EditBoxAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List<EditBoxData> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(ImageViewHolder holder, final int position) {
        // The same default image stands in while loading and when loading fails, so a recycled
        // holder does not keep showing its previous picture.
        Glide.with(context).load(items.get(position).getFileUrl()).placeholder(R.mipmap.default_error).error(R.mipmap.default_error).into(holder.image);
        // A click handler is attached only if the listener was set before this bind, so set it
        // before calling setItems.
        if (itemClickListener != null) {
            holder.image.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    // Reports the position captured at bind time, which is the index into items.
                    itemClickListener.onItemClick(position);
                }
            });
        }
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ImageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_edit_box_recycler, parent, false));
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public class ImageViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;

        public ImageViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.id_image);
        }
    }
}
