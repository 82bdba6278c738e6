/*
 * Lists a user's coupons in a ListView, with the course coupons (bkktCoupons) ahead of the general
 * coupons: position i reads bkktCoupons while i is below its size, and reads coupons at i minus
 * that size otherwise. setCoupons copies both lists into the adapter's own. getView picks a branch
 * by that same split and fills a CouponViewHolder kept as the row tag. The button in each row
 * opens the matching screen through openBkktCoupon or openMyCoupon. The status fixed at
 * construction decides which panel every row shows, and showFooter adds an end-of-list panel on
 * the final row.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.talnono.R;

import app.ui.CustomToast;

import com.prisavan.activities.CombinationOfCouponsGoodsListAct;
import com.prisavan.activities.CommondityChooseActivity;
import com.prisavan.bean.MyCoupn;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class CouponAdapter3 extends BaseAdapter {
    public Context context;

    //为0 全部优惠券 为1 已使用 为2 已失效
    public int status;
    /**
     * Both lists are refilled in place by setCoupons rather than replaced, so the adapter always
     * reads its own lists.
     */
    public List<MyCoupn> coupons = new ArrayList<>();
    public List<MyCoupn.BkktData> bkktCoupons = new ArrayList<>();
    public boolean showFooter;

    /**
     * @param status 为0 全部优惠券 为1 已使用 为2 已失效
     */
    public CouponAdapter3(Context context, int status) {
        this.context = context;
        this.status = status;
    }

    /**
     * Copies the contents of both arguments, so the caller may reuse its lists afterwards; neither
     * argument may be null, since addAll rejects null.
     */
    public void setCoupons(List<MyCoupn> coupons, List<MyCoupn.BkktData> bkktCoupons) {
        this.coupons.clear();
        this.coupons.addAll(coupons);
        this.bkktCoupons.clear();
        this.bkktCoupons.addAll(bkktCoupons);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return bkktCoupons.size() + coupons.size();
    }

    @Override
    public Object getItem(int i) {
        // Example: with 3 course coupons and 4 general ones, i = 2 returns bkktCoupons.get(2) and
        // i = 4 returns coupons.get(1).
        if (bkktCoupons.size() > i) {
            return bkktCoupons.get(i);
        } else {
            return coupons.get(i - bkktCoupons.size());
        }
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        CouponViewHolder couponViewHolder = null;
        // The holder is built only for freshly inflated rows; a recycled row reuses its tag, so
        // every branch below must set each field it touches again.
        if (view == null) {
            couponViewHolder = new CouponViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.my_coupon_item, viewGroup, false);
            couponViewHolder.discountMoneyTv = view.findViewById(R.id.discount_money_tv);
            couponViewHolder.needMoneyTv = view.findViewById(R.id.need_money_tv);
            couponViewHolder.titleTv = view.findViewById(R.id.title_tv);
            couponViewHolder.commodityScopeTv = view.findViewById(R.id.commodity_scope_tv);
            couponViewHolder.startTimeTv = view.findViewById(R.id.star_time_tv);
            couponViewHolder.endTimeTv = view.findViewById(R.id.end_time_tv);
            couponViewHolder.usedLl = view.findViewById(R.id.used_ll);
            couponViewHolder.unUsedLl = view.findViewById(R.id.un_used_ll);
            couponViewHolder.couponIv = view.findViewById(R.id.coupon_iv);
            couponViewHolder.noMoreLl = view.findViewById(R.id.no_more_ll);
            couponViewHolder.usedTv = view.findViewById(R.id.used_tv);
            couponViewHolder.moneyTv = view.findViewById(R.id.money_tv);
            couponViewHolder.foldTv = view.findViewById(R.id.fold_tv);
            view.setTag(couponViewHolder);
        } else {
            couponViewHolder = (CouponViewHolder) view.getTag();
        }

        if (bkktCoupons.size() > i) {//先判断课程券
            final MyCoupn.BkktData coupon = bkktCoupons.get(i);

            // For a discount coupon the price is a fraction scaled by ten for display: "0.85"
            // becomes 8.5 and "0.8" becomes 8.0. The price must parse as a number, or parseDouble
            // throws.
            if ("allcategorydiscount".equals(coupon.getCoupontype())) {//折扣券
                couponViewHolder.foldTv.setVisibility(View.VISIBLE);
                couponViewHolder.foldTv.setText("折");
                couponViewHolder.moneyTv.setVisibility(View.GONE);
                couponViewHolder.discountMoneyTv.setText(String.valueOf(BigDecimal.valueOf(Double.parseDouble(coupon.getPrice())).multiply(BigDecimal.TEN).doubleValue()));
            } else {//优惠券
                couponViewHolder.moneyTv.setVisibility(View.VISIBLE);
                couponViewHolder.foldTv.setVisibility(View.GONE);
                // A cash coupon's price has ".00" removed, so "50.00" shows as "50" while "49.50"
                // stays as it is.
                String price = coupon.getPrice().replace(".00", "");
                couponViewHolder.discountMoneyTv.setText(price);
            }
            //满多少元可用
            if (coupon.getNeedamount().isEmpty() || Double.valueOf(coupon.getNeedamount()) <= 0) {
                // An empty threshold, or one of zero or less, counts as no minimum; otherwise
                // ".00" is dropped, so "100.00" reads as 100. A non-empty value must parse as a
                // number.
                couponViewHolder.needMoneyTv.setText("无门槛使用");
            } else {
                couponViewHolder.needMoneyTv.setText("满" + coupon.getNeedamount().replace(".00", "") + "元可用");
            }

            // Only the two all-category coupon types apply to every product; any other type, a
            // null one included, is labelled as partial.
            if ("allcategorydiscount".equals(coupon.getCoupontype()) || "allcategoryrebate".equals(coupon.getCoupontype())) {
                couponViewHolder.commodityScopeTv.setText("(全部商品可用)");
            } else {
                couponViewHolder.commodityScopeTv.setText("(部分商品可用)");
            }

            //已使用 过期 未使用
            if (status == 0) {
                // status is fixed per adapter, so every row takes the same branch: 0 shows the use
                // panel, and 1 and 2 show the stamp panel with the used or expired image. Any
                // other value leaves both panels as the layout or an earlier bind left them.
                couponViewHolder.usedLl.setVisibility(View.VISIBLE);
            } else if (status == 1) {
                couponViewHolder.unUsedLl.setVisibility(View.VISIBLE);
                couponViewHolder.couponIv.setImageResource(R.mipmap.used_coupon);
            } else if (status == 2) {
                couponViewHolder.unUsedLl.setVisibility(View.VISIBLE);
                couponViewHolder.couponIv.setImageResource(R.mipmap.expired_coupon);
            }
            //显示没有更多优惠券了
            if (i + 1 == (coupons.size() + bkktCoupons.size()) && showFooter) {//页面底部显示出 面板 i从0开始的
                // The footer appears only on the overall last row while showFooter is set. With 2
                // course and 3 general coupons that row is i = 4, so a course row gets the footer
                // only when there are no general coupons. The else hides it again on recycled
                // rows.
                couponViewHolder.noMoreLl.setVisibility(View.VISIBLE);
            } else {
                couponViewHolder.noMoreLl.setVisibility(View.GONE);
            }
            //标题
            couponViewHolder.titleTv.setText(coupon.getTitle());
            //开始时间
            if (!TextUtils.isEmpty(coupon.getStarttime())) {
                couponViewHolder.startTimeTv.setText(coupon.getStarttime() + "至");
            } else {
                couponViewHolder.startTimeTv.setText("");
            }
            //结束时间
            if (!TextUtils.isEmpty(coupon.getValidtime())) {
                couponViewHolder.endTimeTv.setText(coupon.getValidtime());
            } else {
                couponViewHolder.endTimeTv.setText("");
            }
            //使用优惠券
            couponViewHolder.usedTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A new listener is attached on every bind, so a recycled row opens the coupon
                    // it now shows, captured through the final local.
                    openBkktCoupon(coupon, view);
                }
            });
        } else {//显示公共券
            // General coupons are indexed after the course coupons, so i = 5 with 3 course coupons
            // reads coupons.get(2).
            final MyCoupn coupon = coupons.get(i - bkktCoupons.size());
            // Type "2" is a cash coupon and anything else, null included, is a discount coupon; in
            // either case a couponGetType of "2" adds a suffix label after the amount.
            if ("2".equals(coupon.getCouponType())) {//优惠券
                if (TextUtils.equals("2", coupon.getCouponGetType())) {
                    couponViewHolder.moneyTv.setVisibility(View.VISIBLE);
                    couponViewHolder.foldTv.setVisibility(View.VISIBLE);
                    couponViewHolder.foldTv.setText("起");
                    couponViewHolder.discountMoneyTv.setText(coupon.getDiscountMoney().replace(".00", ""));
                } else{
                    couponViewHolder.moneyTv.setVisibility(View.VISIBLE);
                    couponViewHolder.foldTv.setVisibility(View.GONE);
                    couponViewHolder.discountMoneyTv.setText(coupon.getDiscountMoney().replace(".00", ""));
                }
            } else {//折扣券
                if (TextUtils.equals("2", coupon.getCouponGetType())){
                    couponViewHolder.foldTv.setVisibility(View.VISIBLE);
                    couponViewHolder.moneyTv.setVisibility(View.GONE);
                    couponViewHolder.foldTv.setText("折起");
                    // Same scaling as for course coupons: a discount money of "0.75" shows as 7.5,
                    // and the value must parse as a number.
                    couponViewHolder.discountMoneyTv.setText(String.valueOf(BigDecimal.valueOf(Double.parseDouble(coupon.getDiscountMoney())).multiply(BigDecimal.TEN).doubleValue()));
                } else{
                    couponViewHolder.foldTv.setVisibility(View.VISIBLE);
                    couponViewHolder.moneyTv.setVisibility(View.GONE);
                    couponViewHolder.foldTv.setText("折");
                    couponViewHolder.discountMoneyTv.setText(String.valueOf(BigDecimal.valueOf(Double.parseDouble(coupon.getDiscountMoney())).multiply(BigDecimal.TEN).doubleValue()));

                }

            }
            //满多少元可用
            if (Double.valueOf(coupon.getNeedMoney()) > 0) {
                // getNeedMoney must hold a parsable number here; a value above zero such as
                // "30.00" reads as 30, and anything else reads as no minimum.
                couponViewHolder.needMoneyTv.setText("满" + coupon.getNeedMoney().replace(".00", "") + "元可用");
            } else {
                couponViewHolder.needMoneyTv.setText("无门槛使用");
            }
            // Only the exact value "notAll" marks a partial scope; every other value, null
            // included, shows the all-products label.
            if ("notAll".equals(coupon.getCommodityScope())) {
                couponViewHolder.commodityScopeTv.setText("(部分商品可用)");
            } else {
                couponViewHolder.commodityScopeTv.setText("(全部商品可用)");
            }

            //已使用 过期 未使用
            if (status == 0) {
                couponViewHolder.usedLl.setVisibility(View.VISIBLE);
            } else if (status == 1) {
                couponViewHolder.unUsedLl.setVisibility(View.VISIBLE);
                couponViewHolder.couponIv.setImageResource(R.mipmap.used_coupon);
            } else if (status == 2) {
                couponViewHolder.unUsedLl.setVisibility(View.VISIBLE);
                couponViewHolder.couponIv.setImageResource(R.mipmap.expired_coupon);
            }
            //显示没有更多优惠券了
            if (i + 1 == (coupons.size() + bkktCoupons.size()) && showFooter) {//页面底部显示出 面板 i从0开始的
                couponViewHolder.noMoreLl.setVisibility(View.VISIBLE);
            } else {
                couponViewHolder.noMoreLl.setVisibility(View.GONE);
            }
            //标题
            couponViewHolder.titleTv.setText(coupon.getTitle());
            //开始时间
            if (!TextUtils.isEmpty(coupon.getStarttime())) {
                couponViewHolder.startTimeTv.setText(coupon.getStarttime() + "至");
            } else {
                couponViewHolder.startTimeTv.setText("");
            }
            //结束时间
            if (!TextUtils.isEmpty(coupon.getEndtime())) {
                // General coupons end at getEndtime, where course coupons use getValidtime.
                couponViewHolder.endTimeTv.setText(coupon.getEndtime());
            } else {
                couponViewHolder.endTimeTv.setText("");
            }
            //使用优惠券
            couponViewHolder.usedTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openMyCoupon(coupon, view);
                }
            });
        }
        return view;
    }

    /*
     * 使用课程券
     * */
    private void openBkktCoupon(MyCoupn.BkktData coupon, View view) {
        // A state of "2" means the coupon is already tied to an order, so a toast is shown and no
        // screen opens.
        if ("2".equals(coupon.getState())) {
            CustomToast.makeToast(context, "已有订单使用了此优惠券哦~", Toast.LENGTH_SHORT).show();
            return;
        }
        // Course coupons always open the product chooser with isBkkt true and an empty
        // commidityType, passing the coupon's own type, price, end time and threshold as extras.
        Intent intent = new Intent(context, CommondityChooseActivity.class);
        intent.putExtra("couponId", coupon.getCouponid())
                .putExtra("isBkkt", true)
                .putExtra("isMyCoupon", false)
                .putExtra("commidityType", "")
                .putExtra("couponType", coupon.getCoupontype())
                .putExtra("discountMoney", coupon.getPrice())
                .putExtra("endTime", coupon.getValidtime())
                .putExtra("needMoney", coupon.getNeedamount());
        context.startActivity(intent);
    }

    /**
     * 使用优惠券，组合优惠券打开组合商品列表
     */
    private void openMyCoupon(MyCoupn coupon, View view) {
        // A status of "2" blocks use with the same toast as the course-coupon path.
        if ("2".equals(coupon.getStatus())) {
            CustomToast.makeToast(context, "已有订单使用了此优惠券哦~", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.equals("2", coupon.getCouponGetType())) {//组合优惠券
            // Combination coupons open their goods list keyed by getId, whereas the chooser below
            // is keyed by getCouponId.
            Intent intent = new Intent(context, CombinationOfCouponsGoodsListAct.class);
            intent.putExtra("couponId", coupon.getId());
            context.startActivity(intent);
        } else {
            // Every other general coupon opens the chooser with isMyCoupon true, passing its own
            // type, commodity type, amount, end time and threshold.
            Intent intent = new Intent(context, CommondityChooseActivity.class);
            intent.putExtra("couponId", coupon.getCouponId())
                    .putExtra("isBkkt", false)
                    .putExtra("isMyCoupon", true)
                    .putExtra("commidityType", coupon.getCommidityType())
                    .putExtra("discountMoney", coupon.getDiscountMoney())
                    .putExtra("endTime", coupon.getEndtime())
                    .putExtra("couponType", coupon.getCouponType())
                    .putExtra("needMoney", coupon.getNeedMoney());
            context.startActivity(intent);
        }
    }

    //是否在底部显示 没有更多优惠券了
    public void setShowFooter(boolean showFooter) {
        // Only stores the flag; no redraw is requested here, so it takes effect on rows bound
        // after it is set.
        this.showFooter = showFooter;
    }

    public class CouponViewHolder {
        public TextView discountMoneyTv;//优惠金额
        public TextView needMoneyTv;//满几元可用
        public TextView titleTv;
        public TextView commodityScopeTv;
        public TextView startTimeTv;
        public TextView endTimeTv;
        public LinearLayout usedLl;
        public LinearLayout unUsedLl;
        public ImageView couponIv;
        public LinearLayout noMoreLl;

        public TextView usedTv;//使用优惠券


        public TextView moneyTv;//￥
        public TextView foldTv;// 折
    }
}
