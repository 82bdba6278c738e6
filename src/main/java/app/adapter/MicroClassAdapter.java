/*
 * Supplies RecyclerView rows for micro-class entries, each row holding an ExoVideoPlayer and a
 * cover view. Binding only passes the entry's like state to the player and shows the cover.
 * appendMicroClasses grows the list when more entries arrive.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.talnono.R;

import com.prisavan.bean.HomepageMicroClass;
import com.prisavan.exoplayer.ExoVideoPlayer;

import java.util.ArrayList;

/**
 * 首页微课适配器
 *
 */
public class MicroClassAdapter extends RecyclerView.Adapter<MicroClassAdapter.MicroClassViewHolder> {

    public Context context;
    public ArrayList<HomepageMicroClass> microClasses;

    public MicroClassAdapter(Context context, ArrayList<HomepageMicroClass> microClasses) {
        this.context = context;
        // The list is kept by reference, so appendMicroClasses also adds into the list the caller
        // passed in.
        this.microClasses = microClasses;
    }

    @Override
    public MicroClassViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_micro_class_play, parent, false);
        return new MicroClassViewHolder(view);
    }


    @Override
    public void onBindViewHolder(MicroClassViewHolder holder, int position) {
        HomepageMicroClass hmc = microClasses.get(position);
        holder.player.setLikeState(hmc.getIsLike());

        // The cover is made visible on every bind, so a recycled row starts with its cover shown
        // again.
        holder.coverView.setVisibility(View.VISIBLE);
    }

    public void appendMicroClasses(ArrayList<HomepageMicroClass> list) {
        microClasses.addAll(list);
        // This is a full refresh that rebinds every row, not only the appended range.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return microClasses.size();
    }

    public class MicroClassViewHolder extends RecyclerView.ViewHolder {

        public ExoVideoPlayer player;
        public TextView coverView;

        public MicroClassViewHolder(View view) {
            super(view);
            player = view.findViewById(R.id.exoplayer);
            coverView = view.findViewById(R.id.coverimg);

        }
    }
}
