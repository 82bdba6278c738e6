/*
 * Fills a ListView with course goods, each row showing a cover image, title, buyer count, price
 * and an optional activity tag, and opens a detail screen when the card is tapped. The style flag
 * picks one of two row layouts when a view is first inflated. Only the three-argument constructor
 * sets it, so recycled views always come from the same layout. getView builds the shown texts from
 * the good's string fields, parsing numbers as it goes. It compares the current time with the
 * good's start, end and preheat hours to decide whether the sale price and tag appear.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cn.talnono.R;

import com.prisavan.App;
import com.prisavan.activities.CommodityDetailsActivity;
import com.prisavan.bean.CourseGood;
import com.prisavan.view.CircleNetworkImage;

import app.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class CourseGoodAdapter2 extends BaseAdapter {

    /**
     * Adapter-owned list; setGoods and the three-argument constructor copy items into it rather
     * than keep the caller's list.
     */
    private List<CourseGood> goods = new ArrayList<>();
    private Context context;

    // 切换商品卡片样式
    private boolean isFindGoodStyle = false;

    public CourseGoodAdapter2(Context ctx) {
        this.context = ctx;
    }

    /**
     * Starts the detail screen with the good's id and course id as the extras "id" and "courseId".
     */
    private void openDetail(CourseGood good, View view) {
        Intent intent = new Intent();
        intent.setClass(context, CommodityDetailsActivity.class);//商品详情
        intent.putExtra("id", good.getId());
        intent.putExtra("courseId", good.getCourseId());
        context.startActivity(intent);
    }

    public void setGoods(List<CourseGood> goods) {
        this.goods.clear();
        this.goods.addAll(goods);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            if (isFindGoodStyle) {
                // 使用发现页商品样式
                convertView = LayoutInflater.from(context).inflate(R.layout.find_good_adapter_item, viewGroup, false);
            } else {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_course_detail_list_two, viewGroup, false);
            }
            // Both layouts must contain all six ids read here; a missing one leaves a null field,
            // and the binding code below would throw on first use.
            holder.coverImage = (CircleNetworkImage) convertView.findViewById(R.id.course_image_niv);
            holder.titleView = (TextView) convertView.findViewById(R.id.course_good_title);
            holder.salesVolumeView = (TextView) convertView.findViewById(R.id.sales_volume_tv);
            holder.priceView = (TextView) convertView.findViewById(R.id.price_tv);
            holder.preferentialView = (TextView) convertView.findViewById(R.id.preferential_tv);
            holder.gridLayout = (LinearLayout) convertView.findViewById(R.id.ll_courseItem_grid);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        CourseGood good = getItem(i);
        holder.coverImage.setImageUrl(good.getCoverUrl(), App.imageLoader);

        // Prefers the long title, then the short one, and otherwise clears the text so a recycled
        // row does not keep an old title.
        if (!TextUtils.isEmpty(good.getLongTitle())) {
            holder.titleView.setText(good.getLongTitle());
        } else if (!TextUtils.isEmpty(good.getTitle())) {
            holder.titleView.setText(good.getTitle());
        } else {
            holder.titleView.setText("");
        }


        if (!TextUtils.isEmpty(good.getSalesVolume())) {
            // Integer.parseInt throws NumberFormatException when the field is not plain integer
            // text.
            int tempSv = Integer.parseInt(good.getSalesVolume());
            // From 10000 up the count is shown in units of 10000: 20000 passes 2.0 to
            // format1Decimal, while 25000 is not a multiple and passes 2.5 + 0.1 = 2.6, so a
            // partial amount is pushed upward.
            if (tempSv >= 10000) {
                if (tempSv % 10000 == 0) {
                    holder.salesVolumeView.setText(AppUtils.format1Decimal(tempSv / 10000.) + "W人开通");
                } else {
                    holder.salesVolumeView.setText(AppUtils.format1Decimal(tempSv / 10000. + 0.1) + "W人开通");
                }
            } else {
                holder.salesVolumeView.setText(good.getSalesVolume() + "人开通");
            }
        } else {
            holder.salesVolumeView.setText("0人开通");
        }

        // Built up front but shown only while the activity runs; with an empty price the text is
        // just the currency sign.
        SpannableString salePrice = new SpannableString("￥" + (TextUtils.isEmpty(good.getPrice()) ? "" : AppUtils.format2Decimals(Double.valueOf(good.getPrice()))));
        RelativeSizeSpan bigSizeSpan = new RelativeSizeSpan(1.6f);
        // Starting the span at index 1 enlarges only the digits by 1.6 times and leaves the
        // currency sign at normal size.
        salePrice.setSpan(bigSizeSpan, 1, salePrice.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        // 设置原价，为空或为0时显示免费
        if (TextUtils.isEmpty(good.getGoodsPrice()) || Double.valueOf(good.getGoodsPrice()) == 0) {
            holder.priceView.setText("免费");
        } else if (Double.valueOf(good.getGoodsPrice()) > 0) {
            SpannableString originalPrice = new SpannableString("￥" + AppUtils.format2Decimals(Double.valueOf(good.getGoodsPrice())));
            originalPrice.setSpan(new RelativeSizeSpan(1.6f), 1, originalPrice.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            holder.priceView.setText(originalPrice);
        }

        // isActivity == 1 为活动商品
        if (good.getIsActivity() == 1) {
            // 活动预热时间
            double gaps = AppUtils.durationMillis(AppUtils.nowDateTime(), good.getStarttime()) / (1000 * 60 * 60d);
            // gaps is the millisecond span from durationMillis divided by 3,600,000, so it is in
            // hours: 7,200,000 ms gives 2.0, which counts as preheating when preheatHour is 2 or
            // more, while zero or negative gaps never do.
            boolean isPreheating = gaps > 0 && gaps <= Double.valueOf(good.getPreheatHour());

            // 当前时间不在活动时间内
            String nowStr = AppUtils.nowDateTime();
            // Time strings are compared as text, which orders them correctly only when both use
            // the same fixed-width layout; this is also true before the start time, so an activity
            // that has not begun and is outside the preheat window takes the finished branch.
            boolean isFinished = nowStr.compareTo(good.getEndtime()) >= 0 || nowStr.compareTo(good.getStarttime()) < 0;
            if (!isPreheating && isFinished) {
                // Only the find-page style shows a gray ended tag; the other layout hides the tag.
                if (isFinished && isFindGoodStyle) {
                    holder.preferentialView.setBackgroundColor(ContextCompat.getColor(context, R.color.g666666));
                    holder.preferentialView.setText("已结束");
                    holder.preferentialView.setVisibility(View.VISIBLE);
                } else {
                    holder.preferentialView.setVisibility(View.GONE);
                }
            } else {
                holder.preferentialView.setBackgroundColor(Color.RED);
                holder.preferentialView.setText(good.getActivityTag());
                holder.preferentialView.setVisibility(View.VISIBLE);

                // The sale price replaces the original only from the start time up to, not
                // including, the end time; during preheating the tag shows but the original price
                // stays.
                if (nowStr.compareTo(good.getEndtime()) < 0 && nowStr.compareTo(good.getStarttime()) >= 0) {
                    if (TextUtils.isEmpty(good.getPrice()) || Double.valueOf(good.getPrice()) == 0) {
                        holder.priceView.setText("免费");
                    } else if (Double.valueOf(good.getPrice()) > 0) {
                        holder.priceView.setText(salePrice);
                    }
                }
            }
        } else {
            holder.preferentialView.setVisibility(View.GONE);
        }
        // The lambda captures this row's good, so a recycled view gets a listener for the item it
        // now shows.
        holder.gridLayout.setOnClickListener(v -> openDetail(good, v));
        return convertView;
    }


    public CourseGoodAdapter2(Context context, List<CourseGood> goods, boolean isFindGoodStyle) {
        this.context = context;
        this.goods.clear();
        this.goods.addAll(goods);
        this.isFindGoodStyle = isFindGoodStyle;
        notifyDataSetChanged();
    }

    @Override
    public CourseGood getItem(int i) {
        return goods.get(i);
    }

    @Override
    public int getCount() {
        return goods.size();
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the item id.
        return i;
    }

    public class ViewHolder {
        private TextView titleView;
        private CircleNetworkImage coverImage;
        private TextView salesVolumeView;
        private TextView priceView;
        private TextView preferentialView;
        private LinearLayout gridLayout;

    }
}
