/*
 * Feeds a RecyclerView with about-mine cards that repeat without end: getItemCount reports
 * Integer.MAX_VALUE unless exactly one item exists, and onBindViewHolder folds each adapter
 * position back into the list with a modulo. Each card shows either a large or a small image,
 * depending on the item's choose flag. The picture is picked by the item's index in the list, and
 * the card also shows the item's title and content text. onCreateViewHolder inflates the card
 * layout, and the holder looks up its four views once.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.talnono.R;

import com.prisavan.bean.AboutMineData;

import java.util.List;

public class AboutMineAdapter extends RecyclerView.Adapter<AboutMineAdapter.AboutMineViewHolder> {

    public Context context;
    public List<AboutMineData> items;

    public AboutMineAdapter(Context context, List<AboutMineData> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public void onBindViewHolder(AboutMineViewHolder holder, int position) {
        // Guards the modulo below against a zero divisor when the list is empty.
        if (items.size() > 0) {
            // Maps the virtual position onto a real index; with three items, position 7 gives 7 %
            // 3 = 1, the centre picture.
            int itemPosition = position % items.size();
            AboutMineData item = items.get(itemPosition);
            if (item != null) {
                boolean choose = item.isChoose();
                // Exactly one of the two image views is visible, and both visibilities are set on
                // every bind so a recycled holder shows the right one.
                if (choose) {
                    holder.largeImage.setVisibility(View.VISIBLE);
                    holder.smallImage.setVisibility(View.GONE);
                    // Index 1 takes the centre picture, 2 the right one, and 0 or any index above
                    // 2 the left one.
                    if (itemPosition == 1) {
                        holder.largeImage.setImageResource(R.mipmap.about_mine_fragment_center);
                    } else if (itemPosition == 2) {
                        holder.largeImage.setImageResource(R.mipmap.about_mine_fragment_right);
                    } else {
                        holder.largeImage.setImageResource(R.mipmap.about_mine_fragment_left);
                    }
                } else {
                    holder.largeImage.setVisibility(View.GONE);
                    holder.smallImage.setVisibility(View.VISIBLE);
                    if (itemPosition == 1) {
                        holder.smallImage.setImageResource(R.mipmap.about_mine_fragment_center_small);
                    } else if (itemPosition == 2) {
                        holder.smallImage.setImageResource(R.mipmap.about_mine_fragment_right_small);
                    } else {
                        holder.smallImage.setImageResource(R.mipmap.about_mine_fragment_left_small);
                    }
                }
                holder.titleText.setText(item.getTitle());
                holder.contentText.setText(item.getContent());
            }
        }
    }

    @Override
    public AboutMineViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_about_mine, parent, false);
        return new AboutMineViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // A single item is shown once rather than repeated; any other size, including zero,
        // reports the largest int, so scrolling in practice never reaches an end.
        return items.size() == 1 ? 1 : Integer.MAX_VALUE;
    }

    public class AboutMineViewHolder extends RecyclerView.ViewHolder {

        public ImageView largeImage;
        public ImageView smallImage;
        public TextView titleText;
        public TextView contentText;

        public AboutMineViewHolder(View itemView) {
            super(itemView);
            largeImage = itemView.findViewById(R.id.id_image);
            smallImage = itemView.findViewById(R.id.id_image_two);
            titleText = itemView.findViewById(R.id.id_tv_title);
            contentText = itemView.findViewById(R.id.id_tv_content);
        }
    }
}
