/*
 * Feeds a RecyclerView with free course items, each row showing a cover, long title, claimed-count
 * text, an optional promotion tag and a claim icon. setCourses copies the items into the adapter's
 * own list and stores the Context, which binding later needs for drawables and for starting the
 * detail screen, so it must run before rows are bound. A tap on the claim icon goes to an optional
 * OnCollarClickListener, while a tap on the row opens CommodityDetailsActivity with the item's
 * ids.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.talnono.R;

import com.prisavan.App;
import com.prisavan.activities.CommodityDetailsActivity;
import com.prisavan.bean.CourseGood;
import com.prisavan.view.CircleNetworkImage;

import app.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class FreeCollarAdapter extends RecyclerView.Adapter<FreeCollarAdapter.CollarViewHolder> {

    public List<CourseGood> courses = new ArrayList<>();
    public Context context;
    public OnCollarClickListener listener;


    /**
     * Clears then adds, so the adapter list is never the caller's list; a null courses argument
     * would throw in addAll.
     */
    public void setCourses(List<CourseGood> courses, Context context) {
        this.context = context;
        this.courses.clear();
        this.courses.addAll(courses);
        this.notifyDataSetChanged();
    }

    @Override
    public CollarViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_free_collar,parent,false);
        return new CollarViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(CollarViewHolder holder, int position) {
        CourseGood courseGood = courses.get(position);
        holder.imageView.setImageUrl(courseGood.getCoverUrl(),App.imageLoader);
        holder.titleView.setText(courseGood.getLongTitle());
        // A null or empty sales string shows zero; any other value must parse as an int.
        if (!TextUtils.isEmpty(courseGood.getSalesVolume())){
            int salesVolume = Integer.parseInt(courseGood.getSalesVolume());
            // Counts of 10000 and up are shown in units of 10000 with a W suffix. An exact
            // multiple such as 30000 passes 3.0 to format1Decimal; otherwise 0.1 is added first,
            // so 12345 passes 1.3345.
            if (salesVolume>=10000) {
                if (salesVolume % 10000 ==0) {
                    holder.salesView.setText(AppUtils.format1Decimal(salesVolume / 10000.0) + "W人已领取");
                } else {
                    double dataD = salesVolume / 10000.0;
                    dataD+=0.1;
                    holder.salesView.setText(AppUtils.format1Decimal(dataD) + "W人已领取");
                }
            }else {
                holder.salesView.setText(courseGood.getSalesVolume() + "人已领取");
            }
        }else {
            holder.salesView.setText("0人已领取");
        }

        int isActivity = courseGood.getIsActivity();
        boolean isActivity2 = false;
        // Only items with isActivity 1 can show the tag; all others hide it, so a recycled row
        // drops an earlier tag.
        if (isActivity == 1) {
            // hours until the activity starts
            double preTime = AppUtils.durationMillis(AppUtils.nowDateTime(), courseGood.getStarttime()) / 3600000.0;
            // tag shows during the preheat hours before the start or while the activity runs
            if ((preTime > 0) && (preTime <= Double.valueOf(courseGood.getPreheatHour())) || (AppUtils.nowDateTime().compareTo(courseGood.getEndtime()) < 0) && (AppUtils.nowDateTime().compareTo(courseGood.getStarttime()) >= 0)) {
                // && binds tighter than ||, so the test reads as (inside the preheat window) or
                // (started and not yet ended); for example 1.5 hours before the start with a
                // preheat of 2 hours sets the flag.
                isActivity2 = true;
            }

            if (isActivity2) {
                holder.preferentialView.setText(courseGood.getActivityTag());
                holder.preferentialView.setVisibility(View.VISIBLE);
            } else {
                holder.preferentialView.setVisibility(View.GONE);
            }
        } else {
            holder.preferentialView.setVisibility(View.GONE);
        }

        // isDraw "1" and "0" pick the received and unreceived icons; any other value leaves the
        // icon as it was.
        if ("1".equals(courseGood.getIsDraw())){
            holder.receiveIcon.setImageDrawable(context.getResources().getDrawable(R.mipmap.free_collar_received));
        }else if ("0".equals(courseGood.getIsDraw())){
            holder.receiveIcon.setImageDrawable(context.getResources().getDrawable(R.mipmap.free_collar_unreceived));
        }

        // Listeners are set on every bind so each one captures the item now in this holder;
        // without a listener the tap does nothing.
        holder.receiveIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null){
                    listener.onCollarClick(v,position,courseGood);
                }
            }
        });


        holder.layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The detail screen gets the item id, the course id and the IsFreeCollarPage flag
                // set to true.
                Intent intent = new Intent(context, CommodityDetailsActivity.class);
                intent.putExtra("id",courseGood.getId());
                intent.putExtra("IsFreeCollarPage",true);
                intent.putExtra("courseId",courseGood.getCourseId());
                context.startActivity(intent);
            }
        });
    }

    public void setOnCollarClickListener(OnCollarClickListener onCollarClickListener){
        this.listener = onCollarClickListener;
    }


    @Override
    public int getItemCount() {
        return courses != null ? courses.size() : 0;
    }

    /**
     * Looks up all six child views once per created holder.
     */
    public class CollarViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout layout;
        public CircleNetworkImage imageView;//课程图片
        public TextView preferentialView;//优惠标签
        public TextView titleView;//课程名称
        public TextView salesView;//销售领取量
        public ImageView receiveIcon;//领取图标
        public CollarViewHolder(View itemView) {
            super(itemView);
            layout = (LinearLayout) itemView.findViewById(R.id.goto_course_details_ll);
            imageView = (CircleNetworkImage) itemView.findViewById(R.id.course_image_niv);
            preferentialView = (TextView) itemView.findViewById(R.id.preferential_tv);
            titleView = (TextView) itemView.findViewById(R.id.course_good_title);
            salesView = (TextView) itemView.findViewById(R.id.sales_volume_tv);
            receiveIcon = (ImageView) itemView.findViewById(R.id.is_receive_iv);
        }
    }

    public interface OnCollarClickListener{
        void onCollarClick(View view, int position, CourseGood courseGood);
    }
}
