/*
 * Supplies a RecyclerView with a fixed grid of four feature entries for the home screen. Each
 * entry's icon and title are chosen by position alone. A tap on an entry's container reports that
 * position to the listener registered through setListener.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.talnono.R;

import app.util.DebouncedClickListener;

/**
 * 首页探索发现
 */
public class FunctionGridAdapter extends RecyclerView.Adapter<FunctionGridAdapter.MainFindViewHolder> {
    /**
     * May stay null, in which case taps are ignored. The field is read at tap time, so a listener
     * set after binding still takes effect.
     */
    public FunctionGridListener listener = null;
    public LayoutInflater inflater;

    public FunctionGridAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    @Override
    public void onBindViewHolder(MainFindViewHolder holder, final int position) {
        // A new listener is attached on every bind so that it captures this bind's position. The
        // tap is delivered through DebouncedClickListener's onDebouncedClick rather than a plain
        // click callback.
        holder.getContainerLayout().setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (listener != null) {
                    listener.onItemClick(position);
                }
            }
        });
        // Positions 0 to 3 each map to one icon and one title; for example, position 2 shows the
        // calculator icon and its title.
        switch (position) {
            case 0:
                holder.getImageView().setImageResource(R.mipmap.icon_main_xly);
                holder.getTitleText().setText("训练营");
                break;
            case 1:
                holder.getImageView().setImageResource(R.mipmap.icon_main_fl);
                holder.getTitleText().setText("专属福利");
                break;
            case 2:
                holder.getImageView().setImageResource(R.mipmap.icon_main_jsq);
                holder.getTitleText().setText("理财计算器");
                break;
            case 3:
                holder.getImageView().setImageResource(R.mipmap.icon_main_ts);
                holder.getTitleText().setText("卓优听书");
                break;
                default:
                holder.getImageView().setImageResource(R.mipmap.icon_main_xly);
                break;
        }
    }

    @Override
    public MainFindViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.adapter_main_find_recycler, null);
        return new MainFindViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        // The count is fixed at four, matching cases 0 to 3 in onBindViewHolder.
        return 4;
    }

    /**
     * Looks up the title, the icon and the clickable container once for each created row.
     */
    public static class MainFindViewHolder extends RecyclerView.ViewHolder {
        public TextView titleText;
        public ImageView imageView;
        public LinearLayout containerLayout;

        public MainFindViewHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.id_title);
            imageView = itemView.findViewById(R.id.id_image);
            containerLayout = itemView.findViewById(R.id.id_ll_one);
        }

        public ImageView getImageView() {
            return imageView;
        }

        public LinearLayout getContainerLayout() {
            return containerLayout;
        }

        public TextView getTitleText() {
            return titleText;
        }
    }

    /**
     * Callback for taps; position is the grid index, 0 to 3, that was bound to the tapped entry.
     */
    public interface FunctionGridListener {
        void onItemClick(int position);
    }

    public void setListener(FunctionGridListener listener) {
        this.listener = listener;
    }

}
