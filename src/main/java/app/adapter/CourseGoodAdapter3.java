/*
 * Binds course goods to list rows that show a cover image, a title, a price and an optional
 * activity tag, and opens the detail screen when a row's detail area is tapped. setGoods copies
 * the items into the adapter's own list and refreshes the view. getView then reads each item by
 * position through getItem. The price starts as the goods price. Only while an activity is live is
 * it replaced by the activity price. The tag shows during the live window or during the preheat
 * hours before it.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.talnono.R;

import com.prisavan.App;
import com.prisavan.activities.CommodityDetailsActivity;
import com.prisavan.bean.CourseGood;
import com.prisavan.view.CircleNetworkImage;

import java.util.ArrayList;
import java.util.List;

import app.util.AppUtils;

public class CourseGoodAdapter3 extends BaseAdapter {

    public CourseGoodAdapter3(Context context) {
        this.context = context;
    }

    /**
     * 数据源
     */
    public List<CourseGood> goods = new ArrayList<>();
    public Context context;

    /**
     * Clears and then adds, so an empty list empties the view, and the adapter never keeps the
     * caller's list. A null argument throws from addAll.
     */
    public void setGoods(List<CourseGood> goods) {
        this.goods.clear();
        this.goods.addAll(goods);
        notifyDataSetChanged();
    }

    @Override
    public CourseGood getItem(int position) {
        return goods.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getCount() {
        return goods.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Each row is inflated once and its child views are cached in a ViewHolder stored as the
        // view's tag. Recycled rows reuse that tag, so every property set below must be set again
        // on each bind.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.course_good_adapter_item_bktk, parent, false);
            viewHolder.coverImage = convertView.findViewById(R.id.course_image_niv);
            viewHolder.titleText = convertView.findViewById(R.id.course_good_title);
            viewHolder.priceText = convertView.findViewById(R.id.price_tv);
            viewHolder.activityTagText = convertView.findViewById(R.id.preferential_tv);
            viewHolder.gotoDetailLayout = convertView.findViewById(R.id.goto_course_details_ll);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        CourseGood courseGood = getItem(position);
        viewHolder.coverImage.setImageUrl(courseGood.getCoverUrl(), App.imageLoader);
        viewHolder.titleText.setText(courseGood.getLongTitle());

        // Double.valueOf throws NumberFormatException for a non-numeric price. An empty or zero
        // goods price shows 免费, and a positive one shows getGoodsPrice.
        if (TextUtils.isEmpty(courseGood.getGoodsPrice())||Double.valueOf(courseGood.getGoodsPrice())==0){
            viewHolder.priceText.setText("免费");
        }else if(Double.valueOf(courseGood.getGoodsPrice())>0){
            viewHolder.priceText.setText("￥"+ AppUtils.format2Decimals(Double.valueOf(courseGood.getGoodsPrice())));
        }


        //活动信息
        if (courseGood.getIsActivity() == 1) {
            // 距活动开始的小时数
            double gap = AppUtils.durationMillis(AppUtils.nowDateTime(), courseGood.getStarttime()) / (1000 * 60 * 60.0);
            // gap is the number of hours from now until starttime: durationMillis divided by
            // 3,600,000. For example, with the start 3 hours away and preheatHour "5", gap is 3,
            // which lies in (0, 5], so the row is in preheat. Once the start has passed, gap is no
            // longer positive and preheat is over.
            boolean isPreheat = gap > 0 && gap <= Double.valueOf(courseGood.getPreheatHour());
            // The activity is live when now is on or after starttime and strictly before endtime.
            boolean isActivity = AppUtils.nowDateTime().compareTo(courseGood.getEndtime()) < 0 && AppUtils.nowDateTime().compareTo(courseGood.getStarttime()) >= 0;
            if (isPreheat || isActivity) {
                viewHolder.activityTagText.setText(courseGood.getActivityTag());
                viewHolder.activityTagText.setVisibility(View.VISIBLE);

                // Only inside the live window is the goods price replaced by the activity price
                // from getPrice. During preheat the tag appears, but the goods price set above
                // stays.
                if (AppUtils.nowDateTime().compareTo(courseGood.getEndtime()) < 0&&AppUtils.nowDateTime().compareTo(courseGood.getStarttime()) >= 0){
                    if (TextUtils.isEmpty(courseGood.getPrice())||Double.valueOf(courseGood.getPrice())==0){
                        viewHolder.priceText.setText("免费");
                    }else if(Double.valueOf(courseGood.getPrice())>0){
                        viewHolder.priceText.setText("￥"+ AppUtils.format2Decimals(Double.valueOf(courseGood.getPrice())));
                    }
                }

            } else {
                // The tag is hidden explicitly, in both this branch and the one below, because a
                // recycled row may still show it from an earlier item.
                viewHolder.activityTagText.setVisibility(View.GONE);
            }
        } else {
            viewHolder.activityTagText.setVisibility(View.GONE);
        }

        // The listener is set again on every bind, so a recycled row opens the item now at its
        // position rather than the one it first showed.
        viewHolder.gotoDetailLayout.setOnClickListener(view -> {
            openDetail(courseGood, view);
        });

        return convertView;
    }

    public class ViewHolder {
        public TextView titleText;
        public CircleNetworkImage coverImage;
        public LinearLayout gotoDetailLayout;
        public TextView activityTagText;
        public TextView priceText;
    }

    /**
     * 打开详情
     *
     * @param good 商品
     * @param view view
     */
    private void openDetail(CourseGood good, View view) {
        // The goods id and course id are passed as extras named "id" and "courseId" for the detail
        // screen to read.
        Intent intent = new Intent(context, CommodityDetailsActivity.class);
        intent.putExtra("id", good.getId());
        intent.putExtra("courseId", good.getCourseId());
        context.startActivity(intent);
    }
}
