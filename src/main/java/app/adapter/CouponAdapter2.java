/*
 * Binds BangKao coupon rows for picking a single coupon. getView fills the amount, threshold,
 * title and validity, and draws a row checked when its couponid equals that of selectedCoupon. A
 * click on an unchecked row makes its coupon the selection, and a click on the checked row clears
 * it. Each click redraws the list through notifyDataSetChanged and then reports the row and the
 * new selection, possibly null, to the listener.
 */
package app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.talnono.R;

import app.util.AppUtils;

import com.prisavan.bean.BangKaoCoupon;

import java.util.List;

/**
 * List adapter for choosing at most one BangKao coupon (amount, minimum spend, title, validity);
 * the row whose couponid matches the preselected coupon is drawn checked, a tap moves the mark and
 * a tap on the checked row clears it (the listener then gets null).
 */
public class CouponAdapter2 extends BaseAdapter {

    public Context context;
    public List<BangKaoCoupon.Coupon> coupons;
    /**
     * The single selected coupon, starting as the one passed in; rows are matched to it by
     * couponid, not by object identity.
     */
    public BangKaoCoupon.Coupon selectedCoupon;
    /**
     * Optional; when null a click still changes the selection but nobody is told.
     */
    public OnCouponSelectListener listener;

    public CouponAdapter2(Context context, List<BangKaoCoupon.Coupon> coupons, BangKaoCoupon.Coupon coupon) {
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
        // Returns the coupon as Object, so callers must cast to BangKaoCoupon.Coupon.
        return coupons.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        final CouponViewHolder holder;
        if (convertView == null) {
            holder = new CouponViewHolder();
            // Inflated without a parent, so the item layout's root size settings are not applied
            // against the list.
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
        final BangKaoCoupon.Coupon coupon = coupons.get(position);
        holder.amountText.setText("￥" + AppUtils.formatNumber(coupon.getPrice()));
        String need = coupon.getNeedamount();
        // An empty or zero threshold shows the no-threshold label, for example "0" or ""; a
        // non-numeric value makes Double.valueOf throw.
        if (!TextUtils.isEmpty(need) && Double.valueOf(need) > 0) {
            holder.typeText.setText("满" + AppUtils.formatNumber(Double.valueOf(need)) + "使用");
        } else {
            holder.typeText.setText("无门槛使用");
        }
        holder.titleText.setText(coupon.getTitle());
        holder.timeText.setText(coupon.getStarttime() + "至" + coupon.getValidtime());

        // TextUtils.equals compares the ids as strings, so an equal id on a different object still
        // counts as selected.
        boolean checked = selectedCoupon != null && TextUtils.equals(selectedCoupon.getCouponid(), coupon.getCouponid());
        holder.itemBackground.setBackgroundResource(checked ? R.mipmap.select_coupon : R.mipmap.coupon_bk);
        // Forced visible on every bind so the check box shows on both new and reused rows.
        holder.checkBox.setVisibility(View.VISIBLE);
        holder.checkBox.setChecked(checked);

        final View row = convertView;
        // Replaced on each bind so a reused row acts on the coupon it now shows, not the one it
        // was first bound to.
        convertView.setOnClickListener(v -> {
            // Reads the check box as drawn at the last bind: a checked row clears the selection to
            // null, any other row makes its coupon the only selection.
            selectedCoupon = holder.checkBox.isChecked() ? null : coupon;
            // Redraws every row so the old mark and background go away and the new ones appear.
            notifyDataSetChanged();
            if (listener != null) {
                // Called after the redraw with the clicked row and the new selection, which is
                // null when the tap cleared it.
                listener.onCouponSelected(row, selectedCoupon);
            }
        });
        return convertView;
    }

    public void setSelectListener(OnCouponSelectListener listener) {
        this.listener = listener;
    }

    public class CouponViewHolder {
        public ImageView itemBackground;
        public TextView typeText;
        public TextView amountText;
        public TextView titleText;
        public TextView timeText;
        public CheckBox checkBox;
    }

    public interface OnCouponSelectListener {
        void onCouponSelected(View view, BangKaoCoupon.Coupon coupon);
    }
}
