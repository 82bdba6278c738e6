/*
 * Shows course goods in a RecyclerView, binding each one's cover, title, sales count, price and an
 * optional promotion tag. onCreateViewHolder inflates one layout, and CourseViewHolder caches its
 * views. onBindViewHolder fills those views from the list entry at that position. Tapping a row
 * opens CommodityDetailsActivity with the good's id and course id. The list passed to the
 * constructor is the same list that is read and appended to.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtils;

import cn.talnono.R;

import com.prisavan.App;
import com.prisavan.activities.CommodityDetailsActivity;
import com.prisavan.bean.CourseGood;
import com.prisavan.view.CircleNetworkImage;

import java.util.List;

public class CourseGoodAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public Context context;
    public List<CourseGood> courseGoods;

    public CourseGoodAdapter(List<CourseGood> courseGoods, Context context) {
        this.courseGoods = courseGoods;
        this.context = context;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever returns CourseViewHolder.
        CourseViewHolder vHolder = (CourseViewHolder) holder;
        CourseGood good = courseGoods.get(position);
        // 加载图片
        loadCover(vHolder.coverImage, good.getCoverUrl());
        vHolder.titleText.setText(good.getLongTitle());
        vHolder.salesText.setText(good.getSalesVolume() + "人开通");
        vHolder.priceText.setText("￥" + good.getPrice());

        // The tag shows when isActivity is 1 and either the state is "4" or now falls inside the
        // activity window, start inclusive and end exclusive, judged by compareTo against
        // nowDateTime. Example: with state "2", a start before now and an end after now, isShow
        // stays true; once now reaches the end time it turns false.
        boolean isShow = true;
        if (!"4".equals(good.getState())) {
            if (AppUtils.nowDateTime().compareTo(good.getEndtime()) >= 0 || AppUtils.nowDateTime().compareTo(good.getStarttime()) < 0) {
                isShow = false;
            }
        }
        if (good.getIsActivity() == 1 && isShow) {
            vHolder.preferentialText.setText(good.getActivityTag());
            vHolder.preferentialText.setVisibility(View.VISIBLE);
        } else {
            vHolder.preferentialText.setVisibility(View.GONE);
        }
        // The details screen is started from the adapter's context. good is captured here, so the
        // intent carries this row's ids.
        vHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, CommodityDetailsActivity.class);
                intent.putExtra("id", good.getId());
                intent.putExtra("courseId", good.getCourseId());
                context.startActivity(intent);
            }
        });

    }

    /**
     * Null and empty urls are both passed to setImageUrl as "", so the image view is updated on
     * every bind whatever the data holds.
     */
    public final void loadCover(CircleNetworkImage networkImage, String url) {
        if (url != null && url.length() > 0) {
            networkImage.setImageUrl(url, App.imageLoader);
        } else {
            networkImage.setImageUrl("", App.imageLoader);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_course_detail_list, parent, false);
        return new CourseViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        // The list must be non-null; an empty list gives zero rows.
        return courseGoods.size();
    }

    /**
     * Appends in place to the list held since construction. No notify call is made here, so the
     * new rows appear only once the caller issues one.
     */
    public void addCourseGoods(List<CourseGood> courseGoods){
        this.courseGoods.addAll(courseGoods);
    }

    public class CourseViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout itemLayout;
        public CircleNetworkImage coverImage;
        public TextView titleText;
        public TextView salesText;
        public TextView priceText;
        public TextView preferentialText;
        public ImageView seckillIcon;
        public ImageView discountIcon;

        public CourseViewHolder(View itemView) {
            super(itemView);
            itemLayout = itemView.findViewById(R.id.ll_courseItem_grid);
            coverImage = itemView.findViewById(R.id.course_image_niv);
            titleText = itemView.findViewById(R.id.course_good_title);
            salesText = itemView.findViewById(R.id.sales_volume_tv);
            priceText = itemView.findViewById(R.id.price_tv);
            preferentialText = itemView.findViewById(R.id.preferential_tv);
            seckillIcon = itemView.findViewById(R.id.seckill_iv);
            discountIcon = itemView.findViewById(R.id.discount_iv);
        }
    }

}
