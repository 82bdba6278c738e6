/*
 * Feeds a RecyclerView of home-page module tiles. onCreateViewHolder sizes each tile from the
 * screen width: a third of the width minus 50 dp, with a height of 40% of that width.
 * onBindViewHolder sets the title, picks one of three backgrounds in turn by position, loads the
 * icon URL with Glide, and sends taps to OnModuleClickListener. The context is taken from the
 * first parent seen in onCreateViewHolder, and bind depends on that, because a holder is always
 * created before it is bound.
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

import app.util.DensityUtil2;
import app.util.ScreenUtils;


import com.prisavan.bean.Model;

import java.util.List;
import com.bumptech.glide.Glide;

/**
 * 首页顶部功能模块
 */
public class HomeModuleAdapter extends RecyclerView.Adapter<HomeModuleAdapter.ModuleHolder> {
    /**
     * Null until the first onCreateViewHolder call fills it from the parent.
     */
    public Context context;
    public OnModuleClickListener listener;
    public List<Model> models;

    public HomeModuleAdapter(List<Model> models){
        this.models=models;
    }

    public class ModuleHolder extends RecyclerView.ViewHolder {
        public TextView titleTv;//标题
        public LinearLayout itemLl;
        public ImageView iconIv;
        public ImageView bgIv;

        public ModuleHolder(View itemView) {
            super(itemView);
            titleTv = (TextView) itemView.findViewById(R.id.modelname_tv);
            itemLl = (LinearLayout) itemView.findViewById(R.id.modelitem_ll);
            bgIv = (ImageView) itemView.findViewById(R.id.modelitembg_iv);
            iconIv = (ImageView) itemView.findViewById(R.id.modelitemicon_iv);
        }
    }

    @Override
    public void onBindViewHolder(ModuleHolder holder, final int position) {
        // A position beyond the list leaves the holder as it was instead of throwing.
        if (models != null && models.size() > position) {
            final Model model = models.get(position);
            holder.titleTv.setText(model.getTitle());
            // Backgrounds repeat every three tiles: positions 0 and 3 get bg1, 1 and 4 get bg2, 2
            // and 5 get bg3. A position is never negative, so the default branch is not reached.
            switch (position % 3) {
                case 0:
                    holder.bgIv.setImageResource(R.mipmap.home_moudle_bg1);
                    break;
                case 1:
                    holder.bgIv.setImageResource(R.mipmap.home_moudle_bg2);
                    break;
                case 2:
                    holder.bgIv.setImageResource(R.mipmap.home_moudle_bg3);
                    break;
                default:
                    holder.bgIv.setImageResource(R.mipmap.home_moudle_bg1);
                    break;
            }
            Glide.with(context).load(model.getImgUrl()).into(holder.iconIv);
            // A new listener is made on each bind, capturing this position and model, so recycled
            // tiles report their current item.
            holder.itemLl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClick2(v, position, model);
                    }
                }
            });

        }

    }

    @Override
    public ModuleHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (context == null) {
            context = parent.getContext();
        }
        View rootView = LayoutInflater.from(context).inflate(R.layout.com_home_icon_itemnew, parent, false);
        ModuleHolder moduleHolder = new ModuleHolder(rootView);
        ViewGroup.LayoutParams params = moduleHolder.itemLl.getLayoutParams();
        // Example: on a 1080 px screen where 50 dp is 150 px, the width is (1080 − 150) / 3 = 310
        // and the height is 310 × 0.4 = 124. intValue drops any fraction.
        int itemWidth = new Float((ScreenUtils.getScreenWidth(context) - DensityUtil2.dpToPx(context, 50.0F)) / 3.0F).intValue();
        params.width = itemWidth;
        params.height = new Float(itemWidth * 0.4f).intValue();
        moduleHolder.itemLl.setLayoutParams(params);
        return moduleHolder;
    }

    @Override
    public int getItemCount() {
        if (models != null) {
            return models.size();
        }
        return 0;
    }

    public void setListener(OnModuleClickListener listener) {
        this.listener = listener;
    }

    public interface OnModuleClickListener {
        void onClick2(View view, int position, Model model);
    }


}
