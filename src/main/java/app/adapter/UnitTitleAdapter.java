/*
 * Drives a RecyclerView of unit title chips built from BKKTLearningTitleData. setTitles replaces
 * the list and redraws. Each bound chip shows the title, takes a selected or unselected background
 * from isCheck(), and forwards taps with the bound position to the OnUnitClickListener set through
 * setListener.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.talnono.R;

import com.prisavan.bean.BKKTLearningTitleData;

import java.util.List;

public class UnitTitleAdapter extends RecyclerView.Adapter<UnitTitleAdapter.TitleViewHolder>  {
    public Context context;
    /**
     * Null until setTitles is called; getItemCount returns 0 in that case.
     */
    public List<BKKTLearningTitleData> titles;

    public OnUnitClickListener listener;



    public void setTitles(List<BKKTLearningTitleData> titles) {
        this.titles = titles;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull TitleViewHolder holder, @SuppressLint("RecyclerView") int position) {
        holder.numView.setText(titles.get(position).getTitle());
        // Both branches set a background, so a recycled chip never keeps another item's selection
        // state.
        if (titles.get(position).isCheck()){
            holder.numView.setBackgroundResource(R.drawable.shape_bkkt_learning_true);
        } else {
            holder.numView.setBackgroundResource(R.drawable.shape_bkkt_learning_false);
        }
        holder.numView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the position captured at bind time. setListener must have been called
                // before any tap, because listener is used without a null check.
                listener.onItemClick(v,position);
            }
        });
    }

    @NonNull
    @Override
    public TitleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The context is taken from the parent when a holder is created, because no constructor
        // sets it.
        context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_bkkt_learning_title, parent, false);
        return new TitleViewHolder(view);
    }

    public void setListener(OnUnitClickListener listener) {
        this.listener = listener;
    }
    public interface OnUnitClickListener {
        void onItemClick(View view, int position);
    }



    @Override
    public int getItemCount() {
        if (titles == null) return 0;
        return titles.size();
    }

    public class TitleViewHolder extends RecyclerView.ViewHolder {
        public TextView numView;
        public TitleViewHolder(@NonNull View itemView) {
            super(itemView);
            numView = itemView.findViewById(R.id.id_tv_num);
        }
    }
}
