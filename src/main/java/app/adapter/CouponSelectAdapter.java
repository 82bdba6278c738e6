/*
 * Lists coupons as single-choice ListView rows and tracks the chosen one in selectedCoupon,
 * matched by coupon id. getView fills each row with rate or amount text and resets it to the
 * unselected look. It then marks the row selected if its id matches selectedCoupon, telling the
 * listener with preSelect true. Tapping a row either moves the selection to it, unchecking every
 * visible row first, or clears it, and reports the change with preSelect false. Register the
 * listener with setSelectListener before rows are drawn so the initial preselection reaches it.
 */
package app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.talnono.R;

import app.util.AppUtils;

import com.prisavan.bean.YTKCoupon;

import java.util.List;

public class CouponSelectAdapter extends BaseAdapter {

    public Context            context;
    public List<YTKCoupon.Coupon> coupons;
    /**
     * The current choice; it starts as the coupon passed to the constructor and is null when
     * nothing is selected.
     */
    public  YTKCoupon.Coupon  selectedCoupon;
    public OnCouponSelectListener listener;

    public CouponSelectAdapter(Context context, List<YTKCoupon.Coupon> coupons, YTKCoupon.Coupon coupon) {
        this.context = context;
        this.coupons = coupons;
        this.selectedCoupon = coupon;
    }

    @Override
    public int getCount() {
        return coupons != null ? coupons.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return coupons.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final CouponViewHolder holder;
        if (convertView == null) {
            holder = new CouponViewHolder();
            // Inflated with no parent, so the layout params on the row's root element are not
            // applied from the list.
            convertView = LinearLayout.inflate(context, R.layout.select_coupon_item, null);
            holder.itemBackground = convertView.findViewById(R.id.item_bk);
            holder.typeText = convertView.findViewById(R.id.title_text);
            holder.amountText = convertView.findViewById(R.id.title);
            holder.titleText = convertView.findViewById(R.id.details_title);
            holder.timeText = convertView.findViewById(R.id.details_time);
            holder.checkBox = convertView.findViewById(R.id.check_box);
            convertView.setTag(holder);
        } else {
            holder = (CouponViewHolder) convertView.getTag();
        }
        final YTKCoupon.Coupon coupon = coupons.get(position);
        // Type "1" is a rate coupon whose discount money is a fraction, so 0.85 becomes 8.5 before
        // AppUtils.format1Decimal and the rate suffix is appended; any other type is shown as a
        // money amount.
        if ("1".equals(coupon.getCouponType())) {
            holder.amountText.setText(AppUtils.format1Decimal(Double.valueOf(coupon.getDiscountMoney()) * 10) + "折");
            holder.typeText.setText("折扣券");
            holder.titleText.setText(coupon.getTitle());
            holder.timeText.setText(coupon.getStarttime() + "至" + coupon.getEndtime());
        } else {
            holder.amountText.setText("￥" + AppUtils.formatNumber(Double.valueOf(coupon.getDiscountMoney())));
            // An empty or non-positive need-money value means no minimum spend; "100" yields the
            // minimum-spend label built from 100, while "0" falls through to the no-threshold
            // label.
            if (!"".equals(coupon.getNeedMoney()) && Double.valueOf(coupon.getNeedMoney()) > 0) {
                holder.typeText.setText("满" + AppUtils.formatNumber(Double.valueOf(coupon.getNeedMoney())) + "使用");
            } else {
                holder.typeText.setText("无门槛使用");
            }
            holder.titleText.setText(coupon.getTitle());
            holder.timeText.setText(coupon.getStarttime() + "至" + coupon.getEndtime());
        }

        // Every row is reset to the unselected background and an unchecked box first, because
        // convertView may be a recycled row that showed a selected coupon.
        holder.itemBackground.setBackgroundResource(R.mipmap.coupon_bk);
        holder.checkBox.setVisibility(View.VISIBLE);
        holder.checkBox.setChecked(false);

        // Compares ids rather than references, so an equal coupon loaded as a separate object
        // still matches; the listener is called again each time this row is rebound while it stays
        // selected.
        if (selectedCoupon != null && selectedCoupon.getCouponId().equals(coupon.getCouponId())) {
            holder.itemBackground.setBackgroundResource(R.mipmap.select_coupon);
            holder.checkBox.setChecked(true);
            if (listener != null) {
                listener.onCouponSelected(convertView, coupon, true);
            }
        }

        // The lambda needs an effectively final reference to the row view being returned.
        final View finalConvertView = convertView;
        convertView.setOnClickListener(v -> {
            // The checkbox state, not selectedCoupon, decides whether this tap selects or
            // deselects the row.
            if (!holder.checkBox.isChecked()) {
                // Clears only the rows currently attached to the parent; off-screen rows pick up
                // their state again from selectedCoupon when rebound, so selectedCoupon is moved to
                // the tapped coupon here.
                selectedCoupon = coupon;
                for (int i = 0; i < parent.getChildCount(); i++) {
                    // Each child carries a CouponViewHolder tag because every row is created by
                    // this getView.
                    CouponViewHolder item = (CouponViewHolder) parent.getChildAt(i).getTag();
                    item.itemBackground.setBackgroundResource(R.mipmap.coupon_bk);
                    item.checkBox.setChecked(false);
                }
                holder.itemBackground.setBackgroundResource(R.mipmap.select_coupon);
                holder.checkBox.setChecked(true);
                if (listener != null) {
                    listener.onCouponSelected(finalConvertView, coupon, false);
                }
            } else {
                // Tapping the checked row deselects it, so the listener receives a null coupon.
                selectedCoupon = null;
                holder.itemBackground.setBackgroundResource(R.mipmap.coupon_bk);
                holder.checkBox.setChecked(false);
                if (listener != null) {
                    listener.onCouponSelected(finalConvertView, null, false);
                }
            }
        });
        return convertView;
    }

    public void setSelectListener(OnCouponSelectListener listener) {
        this.listener = listener;
    }

    public class CouponViewHolder {
        public ImageView itemBackground;
        public TextView  typeText;
        public TextView  amountText;
        public TextView  titleText;
        public TextView timeText;
        public CheckBox  checkBox;
    }

    public interface OnCouponSelectListener {
        void onCouponSelected(View view, YTKCoupon.Coupon coupon, boolean preSelect);
    }
}
