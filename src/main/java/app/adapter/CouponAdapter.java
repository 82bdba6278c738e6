/*
 * Shows two coupon lists in one Android list as a single sequence: every bkktCoupons entry comes
 * first, then every coupons entry, so each position-based method subtracts bkktCoupons.size() to
 * reach the second list. Selection is a flag stored on the coupon beans themselves. selectItem
 * leaves only the chosen flag set across both lists, and the view holder turns each flag into a
 * checked or unchecked icon. CouponViewHolder fills the same row layout from either bean type,
 * choosing a discount-rate or an amount-off look from the coupon type.
 */
package app.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.talnono.R;

import com.prisavan.bean.UseableCoupon;

import java.math.BigDecimal;
import java.util.List;

public class CouponAdapter extends BaseAdapter {
    private List<UseableCoupon> coupons;
    /**
     * Occupies positions 0 to size-1; any position at or past its size belongs to coupons.
     */
    private List<UseableCoupon.BkktData> bkktCoupons;

    private Context context;
    private double orderMoney;

    public CouponAdapter(List<UseableCoupon> coupons, double orderMoney, Context context) {
        this.coupons = coupons;
        this.orderMoney = orderMoney;
        this.context = context;
    }

    /**
     * Clears one row's flag without touching the others. With two bkkt coupons, item 3 maps to
     * coupons index 1. The refresh redraws the rows so each icon follows its flag.
     */
    public void deselectItem(int item) {
        if (bkktCoupons.size() > item) {
            bkktCoupons.get(item).setSelect(false);
        } else {
            coupons.get(item - bkktCoupons.size()).setSelect(false);
        }

        notifyDataSetChanged();
    }

    /**
     * Empties the very list objects the constructor received, so any other holder of those lists
     * sees them empty too.
     */
    public void clear() {
        bkktCoupons.clear();
        coupons.clear();
        notifyDataSetChanged();
    }

    /**
     * Single choice across both lists: the chosen bean is flagged and every other bean in both
     * lists is unflagged. With two bkkt coupons and position 4, coupons index 2 is selected and
     * both bkkt coupons are cleared.
     */
    public void selectItem(int position) {
        if (bkktCoupons.size() > position) {
            for (int i = 0; i < bkktCoupons.size(); i++) {
                if (position == i) {
                    bkktCoupons.get(i).setSelect(true);
                } else {
                    bkktCoupons.get(i).setSelect(false);
                }
            }
            for (int j = 0; j < coupons.size(); j++) {
                coupons.get(j).setSelect(false);
            }
        } else {
            for (int i = 0; i < coupons.size(); i++) {
                if ((position - bkktCoupons.size()) == i) {
                    coupons.get(i).setSelect(true);
                } else {
                    coupons.get(i).setSelect(false);
                }
            }
            for (int j = 0; j < bkktCoupons.size(); j++) {
                bkktCoupons.get(j).setSelect(false);
            }
        }

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        int count = 0;

        // Here a null list counts as zero rows.
        count = bkktCoupons == null ? 0 : bkktCoupons.size();

        count += coupons == null ? 0 : coupons.size();

        return count;
    }

    /**
     * Kket优惠劵列表
     */
    public CouponAdapter(List<UseableCoupon> coupons, List<UseableCoupon.BkktData> bkktCoupons, double orderMoney, Context context) {
        // Both lists are kept by reference, so selectItem and deselectItem change the flags on the
        // caller's own beans.
        this.coupons = coupons;
        this.bkktCoupons = bkktCoupons;
        this.context = context;
    }

    @Override
    public Object getItem(int position) {
        // Returns a UseableCoupon.BkktData for the first positions and a UseableCoupon after them,
        // so a caller must check the type before casting.
        if (bkktCoupons.size() > position) {
            return bkktCoupons.get(position);
        }
        return coupons.get(position - bkktCoupons.size());
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CouponViewHolder holder;
        // Inflates only for a new row and keeps the holder in the tag. Recycled rows reuse that
        // holder, so every bind must set each view it touches.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_useable_coupon, parent, false);
            holder = new CouponViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (CouponViewHolder) convertView.getTag();
        }

        // Uses the same split as getItem: the position decides which bean type, and so which bind
        // method, fills the row.
        if (bkktCoupons.size() > position) {
            holder.bindBkktCoupon(bkktCoupons.get(position));
        } else {
            holder.bindCoupon(coupons.get(position - bkktCoupons.size()));
        }

        return convertView;
    }

    /**
     * viewHolder
     */
    public class CouponViewHolder {
        private RelativeLayout rootLayout;
        private ImageView checkIcon;            //选中标志
        private TextView moneyView;             //金额正面标志
        private TextView discountView;          //折扣金额
        private TextView foldView;              //折扣折面标志
        private TextView rulesView;             //使用说明，必须大于多少钱才能用
        private TextView titleView;             //适用课程
        private TextView startTimeView;         //开始使用时间
        private TextView endTimeView;           //截至使用时间
        private TextView scopeView;

        public CouponViewHolder(View view) {
            rootLayout = view.findViewById(R.id.id_tokuten_parent);
            checkIcon = view.findViewById(R.id.pay_safe_cb_alipay);
            moneyView = view.findViewById(R.id.money_fl);
            discountView = view.findViewById(R.id.discountMoney);
            foldView = view.findViewById(R.id.fold_tv);
            rulesView = view.findViewById(R.id.rulesOfUse);
            titleView = view.findViewById(R.id.title);
            startTimeView = view.findViewById(R.id.id_start_time);
            endTimeView = view.findViewById(R.id.id_end_time);
            scopeView = view.findViewById(R.id.commodityScope);
        }

        /**
         * Coupon type "1" is shown as a discount rate and any other type as an amount off. Parsing
         * getDiscountMoney or getNeedMoney throws NumberFormatException for text that is not a
         * number, and these parses sit outside the try block.
         */
        public void bindCoupon(UseableCoupon coupon) {
            if (coupon.getCouponType().equals("1")) {
                // BigDecimal.valueOf starts from the double's decimal string, so multiplying by
                // ten is exact on that form. For example, "0.85" gives 8.5 and shows as "8.5", and
                // "0.8" gives 8.0 and shows as "8".
                double zkNum = BigDecimal.valueOf(Double.parseDouble(coupon.getDiscountMoney())).multiply(BigDecimal.TEN).doubleValue();
                discountView.setText(String.valueOf(zkNum).replace(".0", ""));
                // INVISIBLE keeps the money sign's space in the layout while the rate suffix is
                // shown.
                moneyView.setVisibility(View.INVISIBLE);
                foldView.setVisibility(View.VISIBLE);
            } else {
                moneyView.setVisibility(View.VISIBLE);
                // An amount such as "20.00" parses to 20.0 and prints as "20"; "20.5" stays
                // "20.5".
                discountView.setText(String.valueOf((Double.parseDouble(coupon.getDiscountMoney()))).replace(".00", "").replace(".0", ""));
                foldView.setVisibility(View.GONE);
            }
            // A positive threshold such as "100.00" reads "满100元可用". Zero or less gives the
            // no-threshold text.
            if (Double.valueOf(coupon.getNeedMoney()) > 0) {
                rulesView.setText("满" + coupon.getNeedMoney().replace(".00", "") + "元可用");
            } else {
                rulesView.setText("无门槛使用");
            }
            startTimeView.setText(coupon.getStarttime() + "至");
            endTimeView.setText(coupon.getEndtime());
            if (coupon.isSelect()) {
                checkIcon.setBackgroundResource(R.mipmap.tokuten);
            } else {
                checkIcon.setBackgroundResource(R.mipmap.no_tokuten);
            }
            // Only the title is guarded. If building it throws, the stack trace is printed and the
            // title view is not updated.
            try {
                String title = "";
                // Scope "notAll" gets the partial-goods note; any other value gets the all-courses
                // note.
                if (coupon.getCommodityScope().equals("notAll")) {
                    title = coupon.getTitle() + " (部分商品可用)";
                } else {
                    title = coupon.getTitle() + " (全部课程可用)";
                }
                SpannableString ss = new SpannableString(title);
                // Greys everything from the first " (" to the end, which is the appended scope
                // note. For "Math (全部课程可用)" the span starts at index 4. If the title itself
                // contains " (", the grey starts there instead.
                ss.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.g999999)),
                        title.indexOf(" ("),
                        title.length(),
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                titleView.setText(ss);

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        /**
         * Fills the same row layout from the other bean type. "allcategorydiscount" is shown as a
         * rate and other types as an amount off; getPrice must parse as a number.
         */
        public void bindBkktCoupon(UseableCoupon.BkktData coupon) {
            if ("allcategorydiscount".equals(coupon.getCoupontype())) {
                double zkNum = BigDecimal.valueOf(Double.parseDouble(coupon.getPrice())).multiply(BigDecimal.TEN).doubleValue();
                discountView.setText(String.valueOf(zkNum).replace(".0", ""));
                moneyView.setVisibility(View.INVISIBLE);
                foldView.setVisibility(View.VISIBLE);
            } else {
                moneyView.setVisibility(View.VISIBLE);
                discountView.setText(String.valueOf((Double.parseDouble(coupon.getPrice()))).replace(".00", "").replace(".0", ""));
                foldView.setVisibility(View.GONE);
            }
            // The empty check runs before parsing, so an empty threshold means no threshold rather
            // than a parse failure.
            if (!coupon.getNeedamount().isEmpty() && Double.valueOf(coupon.getNeedamount()) > 0) {
                rulesView.setText("满" + coupon.getNeedamount().replace(".00", "") + "元可用");
            } else {
                rulesView.setText("无门槛使用");
            }
            startTimeView.setText(coupon.getStarttime() + "至");
            // The end of the validity range comes from getValidtime.
            endTimeView.setText(coupon.getValidtime());
            if (coupon.isSelect()) {
                checkIcon.setBackgroundResource(R.mipmap.tokuten);
            } else {
                checkIcon.setBackgroundResource(R.mipmap.no_tokuten);
            }
            try {
                String title = "";
                // Only the two "allcategory" types count as usable on all courses; every other
                // type gets the partial-goods note.
                if ("allcategorydiscount".equals(coupon.getCoupontype()) || "allcategoryrebate".equals(coupon.getCoupontype())) {
                    title = coupon.getTitle() + " (全部课程可用)";
                } else {
                    title = coupon.getTitle() + " (部分商品可用)";
                }
                SpannableString ss = new SpannableString(title);
                ss.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.g999999)),
                        title.indexOf(" ("),
                        title.length(),
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                titleView.setText(ss);

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
}
