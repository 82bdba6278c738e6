/*
 * Shows home icons in a RecyclerView, each with a title, an image and an optional flash-sale tag,
 * and forwards taps and long presses to one listener. The list passed to the constructor is kept
 * as is and read on every bind and count. onBindViewHolder picks the image source in order of
 * preference and sets the tag from the item's isActivity code.
 */
package app.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.talnono.R;

import com.prisavan.App;
import com.prisavan.bean.Model;
import com.prisavan.view.SelectNetWorkImage;

import java.util.List;

public class HomeIconAdapter extends RecyclerView.Adapter<HomeIconAdapter.ViewHolder> {


    /**
     * The caller's list, kept by reference; getItemCount reads its size, so it must not be null.
     */
    private List<Model> models;
    private ItemClickListener listener;

    public HomeIconAdapter(List<Model> list) {
        this.models = list;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private SelectNetWorkImage iconView;
        private TextView titleView;
        private TextView activityTagView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            iconView = (SelectNetWorkImage) itemView.findViewById(R.id.image_snwi);
            titleView = (TextView) itemView.findViewById(R.id.subject_tv);
            activityTagView = (TextView) itemView.findViewById(R.id.isactivity_tv);
        }
    }

    @NonNull
    @Override
    public HomeIconAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.com_home_icon_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull HomeIconAdapter.ViewHolder holder, int position) {
        holder.titleView.setText(models.get(position).getTitle());

        // Uses the icon URL first, then imgUrl, and falls back to the bundled default image only
        // when both are null or empty.
        if (models.get(position).getIcon() != null && models.get(position).getIcon().length() > 0) {
            holder.iconView.setImageUrl(models.get(position).getIcon(), App.imageLoader);
        } else if (models.get(position).getImgUrl() != null && models.get(position).getImgUrl().length() > 0) {
            holder.iconView.setImageUrl(models.get(position).getImgUrl(), App.imageLoader);
        } else {
            holder.iconView.setDefaultImageResId(R.mipmap.main_icon_class_normal);
        }

        // models is already used above, so this null check never changes the result. An empty
        // isActivity hides the tag.
        if (models != null && !TextUtils.isEmpty(models.get(position).getIsActivity())) {
            switch (models.get(position).getIsActivity()) {

                // Codes "1" and "2" both show the same tag text; any other code hides it.
                case "1" :
                case "2" :
                    holder.activityTagView.setVisibility(View.VISIBLE);
                    holder.activityTagView.setText("秒杀");
                    break;
                default:
                    // INVISIBLE keeps the tag's space in the layout, so the row keeps the same
                    // size with or without a tag.
                    holder.activityTagView.setVisibility(View.INVISIBLE);
                    break;
            }
        } else {
            holder.activityTagView.setVisibility(View.INVISIBLE);
        }


        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Reports the position from this bind; with no listener set, taps do nothing.
                    listener.onItemClick(v,position);
                }
            }
        });

        holder.itemView.setOnLongClickListener(v -> handleLongClick(v));
    }

    /**
     * Returning true consumes the long press, so the normal click does not also fire; the listener
     * is called directly, so it must be set before a long press arrives.
     */
    private boolean handleLongClick(View view) {
        listener.onItemLongClick(view);
        return true;
    }


    public void setOnItemClickListener(ItemClickListener itemClickListener) {
        this.listener = itemClickListener;
    }


    @Override
    public int getItemCount() {
        return models.size();
    }

    public interface ItemClickListener {
        void onItemClick(View view,int position);
        /**
         * Empty default, so implementers need only provide onItemClick.
         */
        default void onItemLongClick(View view) {
        }
    }

}
