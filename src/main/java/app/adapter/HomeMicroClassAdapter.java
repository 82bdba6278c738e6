/*
 * Shows homepage micro classes as cards with a cover loaded by Glide, a title wrapped after nine
 * characters, a study count and an optional duration, and forwards taps to a listener. The list is
 * empty until setItems supplies data and refreshes the whole adapter.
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
import com.prisavan.view.RoundAnyImageView;

import java.util.ArrayList;

import app.util.TimeUtil;
import com.bumptech.glide.Glide;

public class HomeMicroClassAdapter extends RecyclerView.Adapter<HomeMicroClassAdapter.HomeMicroClassViewHolder> {
    /******** Context *******/
    public Context context;
    /******** 数据 ********/
    public ArrayList<HomepageMicroClass> items;
    public HomeMicroClassAdapter.HomeItemClickListener listener;

    /**
     * Only the context is taken here; it is used to inflate rows and to load covers.
     */
    public HomeMicroClassAdapter(Context context) {
        this.context = context;
    }

    @Override
    public HomeMicroClassViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_home_page_micro_class_home, parent, false);
        HomeMicroClassViewHolder viewHolder = new HomeMicroClassViewHolder(view);
        return viewHolder;

    }

    @Override
    public void onBindViewHolder(HomeMicroClassViewHolder holder, int position) {
        HomepageMicroClass item = items.get(position);
        /************* 加载图标 *************/
        Glide
                .with(context)
                .load(item.getVerticalCover())
                .error(R.mipmap.default_error)
                .into(HomeMicroClassViewHolder.getCover(holder));
        // Rebound on each bind so the lambda uses this row's position; listener must be set before
        // a tap since handleItemClick does not check it for null.
        holder.itemView.setOnClickListener(v -> {
            handleItemClick(position, v);
        });
        /************* 主标题 *************/
        if (item.getTitle() != null) {
            // A null title leaves the row blank instead of reaching wrapTitle, which calls
            // length() on it.
            HomeMicroClassViewHolder.getTitle(holder).setText(wrapTitle(item.getTitle()));
        } else {
            HomeMicroClassViewHolder.getTitle(holder).setText("");
        }
        HomeMicroClassViewHolder.getStudyNum(holder).setText(String.valueOf(item.getFictLearnNum() + item.getPlayNum()));
        // Timelength is treated as a string of seconds: "0" hides the duration, anything else is
        // parsed and multiplied by 1000, so "95" becomes 95000 ms for TimeUtil.formatHms. A null
        // or non-numeric value throws here.
        if (item.getTimelength().equals("0")) {
            HomeMicroClassViewHolder.getDuration(holder).setVisibility(View.GONE);
        } else {
            HomeMicroClassViewHolder.getDuration(holder).setVisibility(View.VISIBLE);
            HomeMicroClassViewHolder.getDuration(holder).setText(TimeUtil.formatHms(Long.valueOf(item.getTimelength()) * 1000));
        }
    }

    @Override
    public int getItemCount() {
        // items is null until setItems is called, which counts as no rows.
        return items == null ? 0 : items.size();
    }

    public static class HomeMicroClassViewHolder extends RecyclerView.ViewHolder {

        public TextView titleTv;//标题
        public RoundAnyImageView coverIv;//封面
        public TextView studyNumTv;//观看数
        public TextView durationTv;// 视频时长

        public HomeMicroClassViewHolder(View itemView) {
            super(itemView);
            coverIv = (RoundAnyImageView) itemView.findViewById(R.id.item_homepage_microclass_icon);
            titleTv = (TextView) itemView.findViewById(R.id.item_homepage_microclass_titletv);
            studyNumTv = (TextView) itemView.findViewById(R.id.id_tv_study_num);
            durationTv = (TextView) itemView.findViewById(R.id.video_times);
        }

        public static RoundAnyImageView getCover(HomeMicroClassViewHolder holder) {
            return holder.coverIv;
        }

        public static TextView getStudyNum(HomeMicroClassViewHolder holder) {
            return holder.studyNumTv;
        }

        public static TextView getDuration(HomeMicroClassViewHolder holder) {
            return holder.durationTv;
        }

        public static TextView getTitle(HomeMicroClassViewHolder holder) {
            return holder.titleTv;
        }
    }

    /**
     * Replaces the list reference with the given one and redraws all rows.
     */
    public void setItems(ArrayList<HomepageMicroClass> homepageMicroClasses) {
        // 设置数据
        this.items = homepageMicroClasses;
        notifyDataSetChanged();
    }

    /**
     * Inserts one line break after the ninth character: a 12-character title becomes 9 characters,
     * a newline and the last 3. Longer titles still get only one break, so the second line can
     * exceed nine characters.
     */
    public final String wrapTitle(String s) {
        if (s.length() > 9) {
            return s.substring(0, 9) + "\n" + s.substring(9, s.length());
        } else {
            return s;
        }
    }

    private void handleItemClick(int position, View v) {
        listener.onItemClick(v, position);
    }

    public void setItemClickListener(HomeMicroClassAdapter.HomeItemClickListener listener) {
        this.listener = listener;
    }

    //首页微课条目点击
    public interface HomeItemClickListener {
        void onItemClick(View v, int position);
    }
}
