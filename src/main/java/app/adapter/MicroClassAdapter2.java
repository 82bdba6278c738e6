/*
 * Binds homepage micro-class entries into a RecyclerView, each card showing a cover loaded through
 * App.imageLoader, a title, a study count and an optional duration. Row taps go to the
 * ItemClickListener registered with setOnItemClickListener, together with the tapped view and the
 * bound position. Items come from setItems, which redraws everything; a null list gives zero
 * items.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.talnono.R;

import com.prisavan.App;
import com.prisavan.bean.HomepageMicroClass;
import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;

import app.util.TimeUtil;

/**
 * 首页微课适配器
 */
public class MicroClassAdapter2 extends RecyclerView.Adapter <MicroClassAdapter2.MicroClassViewHolder> {


    public Context context;
    public ArrayList<HomepageMicroClass> items;
    public ItemClickListener itemClickListener;

    public interface ItemClickListener {
        void onItemClick(View v,int position);
    }

    public class MicroClassViewHolder extends RecyclerView.ViewHolder {
        public NetworkImageView cover;
        public TextView title;
        public TextView studyNum;
        public TextView duration;

        public MicroClassViewHolder(View v){
            super(v);
            cover = (NetworkImageView) v.findViewById(R.id.item_homepage_microclass_icon);
            title = (TextView) v.findViewById(R.id.item_homepage_microclass_titletv);
            studyNum = (TextView) v.findViewById(R.id.id_tv_study_num);
            duration = (TextView) v.findViewById(R.id.video_times);
        }
    }

    @Override
   public void onBindViewHolder(MicroClassViewHolder M, int p) {
        final int  position=p;
        final HomepageMicroClass hmc = items.get(p);
        // The fallback image is set explicitly, which also clears any cover left on a recycled
        // holder.
        if(hmc.getVerticalCover()!=null){
            M.cover.setImageUrl(hmc.getVerticalCover(),App.imageLoader);
        }else{
            //没有封面时显示默认图
            M.cover.setImageResource(R.mipmap.default_error);
        }
        // A listener must be registered before the first tap, since notifyItemClicked calls it
        // without a null check.
        M.itemView.setOnClickListener(v->notifyItemClicked(position,v));
        // With a null title the TextView keeps its old text, which on a recycled holder belongs to
        // an earlier item.
        if(hmc.getTitle() != null){
            M.title.setText(hmc.getTitle());
        }
        M.studyNum.setText(hmc.getFictLearnNum()+hmc.getPlayNum()+"");

        // "0" hides the duration; any other value is multiplied by 1000 before TimeUtil.formatHms,
        // e.g. "90" passes 90000, and a non-numeric value makes Long.valueOf throw
        // NumberFormatException.
        if(hmc.getTimelength().equals("0")) {
            M.duration.setVisibility(View.GONE);
        }else{
            M.duration.setVisibility(View.VISIBLE);
            M.duration.setText(
                    TimeUtil.formatHms(Long.valueOf(hmc.getTimelength()) * 1000));
        }
        //特殊处理右侧选项
        if(position%2==1){
            // Odd positions get 20 px of left padding and even ones 20 px of right padding,
            // leaving a 20 px gap between an even item and the odd item after it.
            M.itemView.setPadding(20,0,0,0);
        }else{
            M.itemView.setPadding(0,0,20,0);
        }
    }

    @Override
    public int getItemCount() {
        return items==null?0:items.size();
    }

    public MicroClassAdapter2(Context context){
        super();
        this.context = context;
    }

    @Override
    public MicroClassViewHolder onCreateViewHolder(ViewGroup p,int v) {
        // Inflated against the RecyclerView without attaching, because RecyclerView adds the view
        // itself.
        View contentView = LayoutInflater.from(context).inflate(R.layout.item_home_page_micro_class,p,false);
        return new MicroClassViewHolder(contentView);
    }

    public void setItems(ArrayList<HomepageMicroClass> items){
        this.items = items;
        this.notifyDataSetChanged();
    }

    private void notifyItemClicked(int p,View v){
       itemClickListener.onItemClick(v,p);
    }

    public void setOnItemClickListener(ItemClickListener itemClickListener){
        this.itemClickListener = itemClickListener;
    }
}
