/*
 * Shows a list of SetQuestionNumberData entries in a RecyclerView, with each row displaying the
 * entry's title and marking its layout selected when the entry is chosen. Data arrives through
 * setData, which replaces the list and forces a full rebind. Taps and long presses on a row are
 * passed to the single OnItemClickListener, which has to be registered before the user can touch a
 * row.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.talnono.R;

import com.prisavan.bean.SetQuestionNumberData;

import java.util.List;

public class QuestionNumberAdapter extends RecyclerView.Adapter<QuestionNumberAdapter.QuestionViewHolder> {
    /**
     * Holds the caller's list by reference and stays null until setData is called; getItemCount
     * counts that as zero rows.
     */
    public List<SetQuestionNumberData> items;
    public Context context;

    @Override
    public void onBindViewHolder(QuestionViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        // Concatenating with an empty string turns the title into text whatever its declared type.
        holder.getChoiceText().setText(""+items.get(position).getTitle());
        // Both branches set the selected state because a reused holder keeps whatever state its
        // previous row left on the layout.
        if (items.get(position).isChoose())holder.getRelateLayout().setSelected(true);
        else holder.getRelateLayout().setSelected(false);
        holder.itemView.setOnClickListener(view -> onItemClick(position, view));
        holder.itemView.setOnLongClickListener(view -> onLongClick(view));

    }

    /**
     * Returning true consumes the long press, so the ordinary click listener does not also fire
     * for the same gesture.
     */
    private boolean onLongClick(View view) {
        listener.onItemLongClick(view);
        return true;
    }

    public OnItemClickListener listener;

    @Override
    public QuestionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The context is taken from the parent each time a holder is created, not passed in
        // through a constructor.
        context = parent.getContext();
        View inflate = LayoutInflater.from(context).inflate(R.layout.item_select_course, parent, false);
        return new QuestionViewHolder(inflate);
    }

    public void setData(List<SetQuestionNumberData> items) {
        this.items = items;
        // Rebinds every visible row, since the adapter is not told which entries changed.
        notifyDataSetChanged();
    }

    private void onItemClick(int position, View view) {
        listener.onItemClick(view, position);
    }

    /**
     * Must be called before any row is tapped or long-pressed, because both handlers call the
     * listener without a null check.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // Until items are set through setData the list is shown empty.
        return items == null ? 0 : items.size();
    }

    public class QuestionViewHolder extends RecyclerView.ViewHolder{
        public TextView choiceText;
        public RelativeLayout relateLayout;

        public TextView getChoiceText() {
            return choiceText;
        }

        public RelativeLayout getRelateLayout() {
            return relateLayout;
        }

        public QuestionViewHolder(View itemView) {
            super(itemView);
            choiceText = itemView.findViewById(R.id.id_choice_tv);
            relateLayout = itemView.findViewById(R.id.id_relate);

        }
    }

    public interface OnItemClickListener{
        public void onItemClick(View view, int position);
        public void onItemLongClick(View view);
    }
}
