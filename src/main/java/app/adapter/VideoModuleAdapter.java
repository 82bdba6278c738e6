/*
 * Populates a RecyclerView of home-page video modules, each row showing "shortTitle|title", a
 * learner count and a cover image loaded by Glide. setModules swaps in the caller's list and
 * redraws. Taps on a row's layout go through notifyModuleClick to an optional
 * OnModuleClickListener, together with the bound HomeVideoModuleList.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.talnono.R;

import com.prisavan.bean.HomeVideoModuleList;
import com.prisavan.view.RoundAnyImageView;

import java.util.ArrayList;
import java.util.List;
import com.bumptech.glide.Glide;

public class VideoModuleAdapter extends RecyclerView.Adapter<VideoModuleAdapter.ModuleViewHolder> {
    /**
     * Starts empty, but setModules may replace it with the caller's list or with null;
     * getItemCount guards against null.
     */
    public List<HomeVideoModuleList> modules = new ArrayList<HomeVideoModuleList>();
    public Context context;
    public OnModuleClickListener listener = null;


    /**
     * Clicks are silently ignored while no listener is registered.
     */
    private void notifyModuleClick(HomeVideoModuleList module, View view) {
        if (listener != null) {
            listener.onModuleClick(view, module);
        }
    }

    @NonNull
    @Override
    public ModuleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The parent's context is stored here for the Glide loads in onBindViewHolder, since no
        // constructor sets it.
        context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.item_home_video_module_list, parent, false);
        return new ModuleViewHolder(view);
    }


    public void setModules(List<HomeVideoModuleList> modules) {
        this.modules = modules;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull ModuleViewHolder holder, @SuppressLint("RecyclerView") int position) {
        /**初始化条目数据**/
        HomeVideoModuleList moduleList = modules.get(position);
        holder.titleView.setText(moduleList.getShortTitle() + "|" +moduleList.getTitle());
        // The learner count is followed by the suffix 人学习.
        holder.numView.setText(moduleList.getStudyNum() +"人学习");
        // The same default image serves as the placeholder while loading and as the fallback when
        // the load fails, so a recycled row shows it instead of another module's cover.
        Glide.with(context).load(moduleList.getCover()).placeholder(R.mipmap.image_default_item_video_module).error(R.mipmap.image_default_item_video_module).into(holder.coverView);

        /**item ll初始化点击事件**/
        holder.itemLayout.setOnClickListener(view -> notifyModuleClick(moduleList, view));
    }

    /**
     * Passing null turns click reporting off, because notifyModuleClick checks for it.
     */
    public void setListener(OnModuleClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        if (modules == null) return 0;
        return modules.size();
    }

    public class ModuleViewHolder extends RecyclerView.ViewHolder {

        public TextView titleView;
        public TextView numView;
        public RoundAnyImageView coverView;
        public LinearLayout itemLayout;

        public ModuleViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.txt_video_title);
            numView = itemView.findViewById(R.id.tx_video_nummber);
            coverView = itemView.findViewById(R.id.image_video_icon);
            itemLayout = itemView.findViewById(R.id.home_video_module_item_ll);
        }
    }


    /**
     * 自定义接口
     */
    public interface OnModuleClickListener {
        /**
         * Receives the tapped row's view and the module object captured when the row was bound.
         */
        void onModuleClick(View view, HomeVideoModuleList module);
    }

}
