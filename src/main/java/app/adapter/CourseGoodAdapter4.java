/*
 * Binds a list of long-course goods to list rows. setGoods copies the caller's list into the
 * adapter's own list and refreshes. getView inflates or recycles a row, then fills the cover,
 * title, sales count, price and activity tag from the good at that position. A tap on the row's
 * grid layout opens CommodityDetailsActivity for that good. Child views are cached in a
 * GoodViewHolder stored as the row's tag, so each row runs its findViewById lookups only once.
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

import app.util.AppUtils;
import com.prisavan.App;
import com.prisavan.activities.CommodityDetailsActivity;
import com.prisavan.bean.CourseGood;
import com.prisavan.view.CircleNetworkImage;

import java.util.ArrayList;
import java.util.List;

/**
 * 长课课程商品 适配器
 */
public class CourseGoodAdapter4 extends BaseAdapter {

    public Context context;
    /**
     * Owned by the adapter and not replaced by setGoods, which empties and refills it, so the
     * caller's list object is not kept after the call.
     */
    public List<CourseGood> goods = new ArrayList<>();

    public CourseGoodAdapter4(Context context) {
        this.context = context;
    }

    /**
     * Clearing before addAll makes this a replace rather than an append. notifyDataSetChanged then
     * makes the list view call getCount and getView again.
     */
    public void setGoods(List<CourseGood> goods) {
        this.goods.clear();
        this.goods.addAll(goods);
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return goods.size();
    }

    @Override
    public Object getItem(int position) {
        return goods.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GoodViewHolder holder = null;
        if (convertView == null) { //重用setTag()方法对holder进行缓冲封存,缓冲中的就是getTag()的内容。
            holder = new GoodViewHolder();
            // Inflating with the parent but attachToRoot false applies the item XML's layout
            // params and leaves attaching the row to the list view.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_course_detail_list_two, parent, false);

            holder.setCourseImage((CircleNetworkImage) convertView.findViewById(R.id.course_image_niv));
            holder.setTitleView((TextView) convertView.findViewById(R.id.course_good_title));
            holder.setSalesView((TextView) convertView.findViewById(R.id.sales_volume_tv));
            holder.setPriceView((TextView) convertView.findViewById(R.id.price_tv));
            holder.setPreferentialView((TextView) convertView.findViewById(R.id.preferential_tv));
            holder.setGridLayout((LinearLayout) convertView.findViewById(R.id.ll_courseItem_grid));
            convertView.setTag(holder);
        } else {
            holder = (GoodViewHolder) convertView.getTag();
        }

        // Declared final so the click lambda below captures the good bound to this row.
        final CourseGood good = (CourseGood) getItem(position);

        holder.getCourseImage().setImageUrl(good.getCoverUrl(), App.imageLoader);
        holder.getTitleView().setText(good.getLongTitle());

        // Sales volume arrives as a string. A null or empty value shows 0人开通, and a non-numeric
        // string makes Integer.parseInt throw NumberFormatException.
        if (!TextUtils.isEmpty(good.getSalesVolume())) {
            int salesNum = Integer.parseInt(good.getSalesVolume());
            // From 10000 upward the count is shown in units of 10000 with a W suffix. An exact
            // multiple divides evenly, e.g. 20000 passes 2.0 to format1Decimal. Any other count
            // adds 0.1 first, e.g. 12345 passes 1.2345 + 0.1 = 1.3345.
            if (salesNum >= 10000) {
                if (salesNum % 10000 == 0) {
                    holder.getSalesView().setText(AppUtils.format1Decimal((salesNum * 1.0 / 10000)) + "W人开通");
                } else {
                    holder.getSalesView().setText(AppUtils.format1Decimal((salesNum * 1.0 / 10000 + 0.1)) + "W人开通");
                }

            } else {
                holder.getSalesView().setText(good.getSalesVolume() + "人开通");
            }

        } else {
            holder.getSalesView().setText("0人开通");
        }

        // A null, empty or zero goods price shows 免费, and a positive one is shown after ￥ with two
        // decimals. The string is parsed with Double.valueOf again at each check, so a non-numeric
        // value throws.
        if (!TextUtils.isEmpty(good.getGoodsPrice()) && Double.valueOf(good.getGoodsPrice()) != 0) {
            if (Double.valueOf(good.getGoodsPrice()) > 0) {
                holder.getPriceView().setText("￥" + AppUtils.format2Decimals(Double.valueOf(good.getGoodsPrice())));
            }
        } else {
            holder.getPriceView().setText("免费");
        }

        // An isActivity value of 1 marks an activity good. Hours to start are the duration from
        // now to the start time divided by 3.6E06 ms per hour. The tag shows when 0 < hours ≤
        // preheatHour (e.g. preheatHour 24 with a start 5 hours away), or when now is at or after
        // the start and before the end, judged by compareTo order.
        if (good.getIsActivity() == 1) {
            // 是活动的情况
            // 距活动开始的小时数
            double html = AppUtils.durationMillis(AppUtils.nowDateTime(), good.getStarttime()) / 3.6E06;
            // 预热时间+限时优惠时间
            if (html > 0 && html <= Double.valueOf(good.getPreheatHour()) ||
                    // 当前时间》开始时间 && 当前时间《结束时间
                    (AppUtils.nowDateTime().compareTo(good.getEndtime()) < 0 && AppUtils.nowDateTime().compareTo(good.getStarttime()) >= 0)) {
                // 在活动前预热时间内是活动标

                holder.getPreferentialView().setText(good.getActivityTag());
                // Visibility is set in every branch because a recycled row may still carry the tag
                // state of an earlier good.
                holder.getPreferentialView().setVisibility(View.VISIBLE);
                // 活动时间
                if (AppUtils.nowDateTime().compareTo(good.getEndtime()) < 0 && AppUtils.nowDateTime().compareTo(good.getStarttime()) >= 0) {
                    // The activity price from getPrice replaces the goods price set above only
                    // while the activity is running; during preheat the goods price stays. A null,
                    // empty or zero activity price shows 免费.
                    if (!TextUtils.isEmpty(good.getPrice()) && Double.valueOf(good.getPrice()) != 0) {
                        if (Double.valueOf(good.getPrice()) > 0) {
                            holder.getPriceView().setText("￥" + AppUtils.format2Decimals(Double.valueOf(good.getPrice())));
                        }
                    } else {
                        holder.getPriceView().setText("免费");
                    }
                }
            } else {
                holder.getPreferentialView().setVisibility(View.GONE);
            }
        } else {
            // 非活动
            holder.getPreferentialView().setVisibility(View.GONE);
        }

        // The listener is set again on every bind, so a recycled row opens the good now at this
        // position, not the one it showed before.
        holder.getGridLayout().setOnClickListener(v -> openCommodityDetail(good, v));
        return convertView;
    }

    //跳转商品详情
    private void openCommodityDetail(CourseGood good, View v) {
        // The details screen gets the good's id and course id as extras under the keys id and
        // courseId.
        Intent intent = new Intent(context, CommodityDetailsActivity.class);
        intent.putExtra("id", good.getId());
        intent.putExtra("courseId", good.getCourseId());
        context.startActivity(intent);

    }

    /**
     * Keeps the row's child views so getView can skip findViewById on recycled rows. Its getters
     * and setters only store and return them.
     */
    public class GoodViewHolder {
        public LinearLayout courseGridLayout;
        public CircleNetworkImage courseImage;
        public TextView titleView;//课程名称
        public TextView priceView;//价格
        public TextView preferentialView;//限时优惠
        public TextView salesView;//销售量

        public LinearLayout getGridLayout() {
            return courseGridLayout;
        }

        public void setGridLayout(LinearLayout courseGridLayout) {
            this.courseGridLayout = courseGridLayout;
        }

        public TextView getPreferentialView() {
            return preferentialView;
        }

        public void setPreferentialView(TextView preferentialView) {
            this.preferentialView = preferentialView;
        }

        public TextView getSalesView() {
            return salesView;
        }

        public void setSalesView(TextView salesView) {
            this.salesView = salesView;
        }

        public TextView getPriceView() {
            return priceView;
        }

        public void setPriceView(TextView priceView) {
            this.priceView = priceView;
        }

        public TextView getTitleView() {
            return titleView;
        }

        public void setTitleView(TextView titleView) {
            this.titleView = titleView;
        }

        public CircleNetworkImage getCourseImage() {
            return courseImage;
        }

        public void setCourseImage(CircleNetworkImage courseImage) {
            this.courseImage = courseImage;
        }
    }

}
