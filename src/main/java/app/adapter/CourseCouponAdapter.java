/*
 * Binds each Coupon to an item_coupon row: the title with the "-优惠券" suffix removed, the price
 * formatted through the yuan string resource, and the validity text. The choosing flag is fixed at
 * construction. A row's selected state comes from the coupon's own isSelect flag, so the caller
 * changes that flag and refreshes the list to move the selection.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prisavan.bean.Coupon;

import java.util.List;

import cn.talnono.R;

/**
 * The other version's course coupons (its coupon list and expired coupons): name, amount and validity; while a
 * coupon is being chosen for an order (choosing), the chosen row shows as selected.
 */
public class CourseCouponAdapter extends BaseAdapter {

    private final Context context;
    private final List<Coupon> coupons;
    private final boolean choosing;

    public CourseCouponAdapter(Context context, List<Coupon> coupons, boolean choosing) {
        this.context = context;
        this.coupons = coupons;
        this.choosing = choosing;
    }

    @Override
    public int getCount() {
        // A null list counts as empty. getItem and getView still index the list directly, so they
        // are only safe for positions below this count.
        return coupons == null ? 0 : coupons.size();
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
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated against parent without attaching, so the row gets the list's layout params.
            // Recycled rows skip this step, which is why every field below is rewritten on each
            // bind.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_coupon, parent, false);
        }
        Coupon coupon = coupons.get(position);
        ((TextView) convertView.findViewById(R.id.lbl_name)).setText(coupon.getTitle().replace("-优惠券", ""));
        ((TextView) convertView.findViewById(R.id.lbl_amount)).setText(String.format(context.getString(R.string.yuan), coupon.getPrice()));
        ((TextView) convertView.findViewById(R.id.lbl_validity_period)).setText(coupon.getValidtime());
        // Set on every bind, including to false, because a recycled row may still carry another
        // coupon's selected state.
        convertView.setSelected(choosing && coupon.isSelect());
        return convertView;
    }
}
