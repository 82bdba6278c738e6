/*
 * Binds a copy of a list of MyCourseNewModel to icon rows in a RecyclerView, each showing an icon
 * and a title and, only when sourcePage equals "MyCourseActivityNew", a status text or a button
 * text. The Context field is filled in onCreateViewHolder from the parent view. Row taps go to an
 * optional OnIconClickListener along with the position and course; without a listener they do
 * nothing.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.talnono.R;

import com.prisavan.App;
import com.prisavan.bean.MyCourseNewModel;
import com.prisavan.view.SelectNetWorkImage;

import java.util.ArrayList;
import java.util.List;

public class MyCourseIconAdapter extends RecyclerView.Adapter<MyCourseIconAdapter.IconViewHolder> {
    public List<MyCourseNewModel> courses;
    public Context context;
    public String sourcePage;
    public OnIconClickListener listener;

    /**
     * Copies the items into a fresh list, so later changes to the caller's list are not seen; a
     * null list would throw in addAll.
     */
    public MyCourseIconAdapter(List<MyCourseNewModel> courses, String sourcePage){
        this.courses = new ArrayList<>();
        this.courses.clear();
        this.courses.addAll(courses);
        this.sourcePage = sourcePage;
    }

    @Override
    public int getItemCount() {
        return courses != null?courses.size():0;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(IconViewHolder holder, int position) {

        // A zero-saturation ColorMatrix turns the icon gray; it is rebuilt on each bind and
        // applied only to courses with isBuy "0" or "2" whose isUpdate is not "1".
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(0);
        ColorMatrixColorFilter grayColorFilter = new ColorMatrixColorFilter(cm);
        MyCourseNewModel course = courses.get(position);

        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null){
                    listener.onIconClick(v,position,course);
                }
            }
        });

        holder.iconImage.setImageUrl(course.getIcon(), App.imageLoader);
        holder.titleView.setText(course.getTitle());
        // isBuy picks the status: "1" shows the remaining days, so restDay 12 gives 剩余12天; "0"
        // shows 未开通 and "2" shows 续费 as the button text; any other value clears the filter and
        // hides both texts.
        if ("MyCourseActivityNew".equals(sourcePage)) {
            if ("1".equals(course.getIsBuy())) {//未到期
                holder.buttonTipsView.setVisibility(View.GONE);
                holder.tipsView.setVisibility(View.VISIBLE);
                holder.tipsView.setText("剩余" + course.getRestDay() + "天");
            } else if ("0".equals(course.getIsBuy())) {//未开通
                holder.tipsView.setVisibility(View.GONE);
                holder.buttonTipsView.setVisibility(View.VISIBLE);
                holder.buttonTipsView.setText("未开通");
                if (!"1".equals(course.getIsUpdate())){
                    holder.iconImage.setColorFilter(grayColorFilter);
                }
            } else if ("2".equals(course.getIsBuy())) {//已到期
                holder.tipsView.setVisibility(View.GONE);
                holder.buttonTipsView.setVisibility(View.VISIBLE);
                holder.buttonTipsView.setText("续费");
                if (!"1".equals(course.getIsUpdate())){
                    holder.iconImage.setColorFilter(grayColorFilter);
                }
            } else {
                holder.iconImage.setColorFilter(null);
                holder.tipsView.setVisibility(View.INVISIBLE);
                holder.buttonTipsView.setVisibility(View.GONE);
            }
        }else {
            // Other pages hide both tip views with INVISIBLE rather than GONE, so they still take
            // up their space in the row.
            holder.buttonTipsView.setVisibility(View.INVISIBLE);
            holder.tipsView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public IconViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Context is taken here, so it stays null until the first view holder is created.
        context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.com_mycourse_icon_item,parent,false);
        return new IconViewHolder(view);
    }

    /**
     * Caches the icon, the title, the two tip texts and the clickable container for one row.
     */
    public class IconViewHolder extends RecyclerView.ViewHolder {
        public SelectNetWorkImage iconImage;
        public TextView titleView;
        public TextView tipsView;
        public TextView buttonTipsView;
        public RelativeLayout layout;
        public IconViewHolder(View itemView) {
            super(itemView);
            iconImage = (SelectNetWorkImage) itemView.findViewById(R.id.image_snwi);
            titleView = (TextView) itemView.findViewById(R.id.subject_tv);
            tipsView = (TextView) itemView.findViewById(R.id.tips_tv);
            buttonTipsView = (TextView) itemView.findViewById(R.id.tips_btn_tv);
            layout = (RelativeLayout) itemView.findViewById(R.id.mycourse_icon_rl);
        }
    }

    public void setOnIconClickListener(OnIconClickListener onIconClickListener){
        this.listener = onIconClickListener;
    }

    public interface OnIconClickListener{
        void onIconClick(View view, int position, MyCourseNewModel course);
    }
}
