/*
 * Shows an array of strings as tappable rows and forwards taps and long presses to a listener
 * supplied through setListener.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.talnono.R;

/**
 * 纠错适配器
 */
public class ErrorCorrectionAdapter extends RecyclerView.Adapter<ErrorCorrectionAdapter.ErrorViewHolder> {
    /**
     * Fixed at construction; its length is the row count and each entry becomes one row's title.
     */
    public final String[] items;
    public ErrorCorrectionListener listener;

    public ErrorCorrectionAdapter(String[] items) {
        this.items = items;
    }

    @Override
    public ErrorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ErrorViewHolder holder = new ErrorViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.com_error_correction_item, parent, false));
        // Handlers are attached once per created holder and pass the row view, not a position, so
        // the listener must identify the item from the view. listener must be set before the first
        // tap, since it is called without a null check.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               listener.onItemClick(v);
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                listener.onItemLongClick(v);
                // Returning true consumes the long press so it does not also count as a click.
                return true;
            }
        });
        return holder;
    }

    @Override
    public int getItemCount() {
        return items.length;
    }

    @Override
    public void onBindViewHolder(final ErrorViewHolder holder, int position) {
        // Binding only changes the title; iconTv and rootLayout keep whatever the layout gave
        // them.
        final String title = items[position];
        holder.titleTv.setText(title);
    }

    public class ErrorViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout rootLayout;
        public TextView titleTv;
        public TextView iconTv;
        public ErrorViewHolder(View itemView) {
            super(itemView);
            titleTv = (TextView) itemView.findViewById(R.id.mistyping_tv);
            iconTv = (TextView) itemView.findViewById(R.id.mistyping_iv);
            rootLayout = (RelativeLayout) itemView.findViewById(R.id.mistyping_rl);
        }

    }

    public interface ErrorCorrectionListener{
        void onItemClick(View v);
        void onItemLongClick(View v);
    }
    // 设置点击事件监听
    public void setListener(ErrorCorrectionListener listener) {
        this.listener = listener;
    }
}
