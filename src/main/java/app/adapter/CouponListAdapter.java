/*
 * Lists the goods a coupon applies to, each with a checkbox, in a ListView. Each row shows a
 * title, a price (favorable or list price), a struck-through original price, up to three tags and
 * a discount line chosen by the coupon's type. Checked states live in a static map keyed by
 * position, which the constructor replaces with a fresh map seeded to false. Any code reading
 * getCheckedMap therefore sees the state of the most recently built adapter.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.talnono.R;

import com.prisavan.bean.RedCouponDetail;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;

/**
 * 可选购商品列表
 *
 */
public class CouponListAdapter extends BaseAdapter {
    public Context context;
    public RedCouponDetail coupon;
    public List<RedCouponDetail.CouponInfo.List> items;
    public boolean useListPrice;
    /**
     * Static, so it is shared by all instances and each constructor call discards the previous
     * map.
     */
    public static HashMap<Integer, Boolean> checkedMap;

    public CouponListAdapter(Context context, RedCouponDetail coupon, List<RedCouponDetail.CouponInfo.List> items, boolean useListPrice) {
        super();
        this.context = context;
        this.coupon = coupon;
        this.items = items;
        this.useListPrice = useListPrice;
        // Must run before initCheckedStates, which writes into this map through getCheckedMap.
        checkedMap = new HashMap<Integer, Boolean>();
        initCheckedStates();
    }

    /**
     * Seeds every position with false; getView treats a missing key as unchecked. A null items
     * list fails here even though getCount tolerates null.
     */
    public final void initCheckedStates() {
        for (int i = 0; i < items.size(); i++) {
            getCheckedMap().put(i, false);
        }
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CouponViewHolder holder = null;
        if (convertView == null) {
            holder = new CouponViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_much_list,
                    null);
            holder.checkBox = (CheckBox) convertView
                    .findViewById(R.id.item_ck);
            holder.titleText = (TextView) convertView.findViewById(R.id.titletv);
            holder.moneyText = (TextView) convertView.findViewById(R.id.money);
            holder.originalPriceText = (TextView)convertView.findViewById(R.id.original_cost_tv);
            holder.tagLayout = convertView.findViewById(R.id.tag_layout);
            holder.tagText1 = (TextView) convertView.findViewById(R.id.tag_tv1);
            holder.tagText2 = (TextView) convertView.findViewById(R.id.tag_tv2);
            holder.tagText3 = (TextView) convertView.findViewById(R.id.tag_tv3);
            holder.discountText = (TextView) convertView.findViewById(R.id.tv_you_hui);
            convertView.setTag(holder);
        } else {
            holder = (CouponViewHolder) convertView.getTag();
        }
        final RedCouponDetail.CouponInfo.List item = (RedCouponDetail.CouponInfo.List) getItem(position);
        // Title prefix order: course name first, then category name, otherwise the commodity title
        // alone.
        if (!TextUtils.isEmpty(item.getCourseName())) {
            holder.titleText.setText(item.getCourseName() + "—" + item.getCommodityTitle());
        } else if (!TextUtils.isEmpty(item.getCategoryName())) {
            holder.titleText.setText(item.getCategoryName() + "—" + item.getCommodityTitle());
        } else if (TextUtils.isEmpty(item.getCourseName()) && TextUtils.isEmpty(item.getCategoryName())) {
            holder.titleText.setText(item.getCommodityTitle());
        }
        // Only a literal ".00" is dropped, so "99.00" becomes "¥99" while "99.50" stays "¥99.50".
        String content1 = "¥" +item.getFavorablePrice().replace(".00", "");
        if (useListPrice){
            content1 = "¥" +item.getPrice().replace(".00", "");
        }
        // The check reads the favorable price even when the list price is shown, and forces "¥0"
        // whenever that price is negative. A value that does not parse as a number throws here.
        if (Double.parseDouble(item.getFavorablePrice())<0){
            content1 = "¥" +0;
        }
        SpannableString spanString = new SpannableString(content1);
        RelativeSizeSpan span = new RelativeSizeSpan(1.4f);
        // Enlarges everything after the leading "¥" to 1.4 times the base size, so the currency
        // sign stays small.
        spanString.setSpan(span, 1, content1.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        holder.moneyText.setText(spanString);

        // Strike-through is added to the existing paint flags, so flags such as anti-aliasing are
        // kept on this view.
        holder.originalPriceText.setPaintFlags(holder.originalPriceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        holder.originalPriceText.setText(item.getPrice().replace(".00", ""));

        holder.checkBox.setVisibility(View.VISIBLE);
        // Boolean.TRUE.equals treats a missing or null entry as unchecked.
        holder.checkBox.setChecked(Boolean.TRUE.equals(getCheckedMap().get(position)));
        // Exactly one to three tags fill that many slots and hide the rest. Longer tag lists keep
        // the layout visible but hide all three slots. A null or empty list hides the whole
        // layout.
        if (item.getTagList() != null && item.getTagList().size() > 0) {
            holder.tagLayout.setVisibility(View.VISIBLE);
            switch (item.getTagList().size()) {
                case 1:
                    holder.tagText1.setText(item.getTagList().get(0));
                    holder.tagText1.setVisibility(View.VISIBLE);
                    holder.tagText2.setVisibility(View.GONE);
                    holder.tagText3.setVisibility(View.GONE);
                    break;
                case 2:
                    holder.tagText1.setText(item.getTagList().get(0));
                    holder.tagText2.setText(item.getTagList().get(1));
                    holder.tagText1.setVisibility(View.VISIBLE);
                    holder.tagText2.setVisibility(View.VISIBLE);
                    holder.tagText3.setVisibility(View.GONE);
                    break;
                case 3:
                    holder.tagText1.setText(item.getTagList().get(0));
                    holder.tagText2.setText(item.getTagList().get(1));
                    holder.tagText3.setText(item.getTagList().get(2));
                    holder.tagText1.setVisibility(View.VISIBLE);
                    holder.tagText2.setVisibility(View.VISIBLE);
                    holder.tagText3.setVisibility(View.VISIBLE);
                    break;
                default:
                    holder.tagText1.setVisibility(View.GONE);
                    holder.tagText2.setVisibility(View.GONE);
                    holder.tagText3.setVisibility(View.GONE);
                    break;
            }
        } else {
            holder.tagLayout.setVisibility(View.GONE);
        }


        // Coupon type "1" is shown as a discount rate; type "2" as an amount off. Any other type
        // leaves discountText with whatever a recycled row last held.
        if(TextUtils.equals("1",coupon.getCouponInfo().getCouponType())){
            if (!TextUtils.isEmpty(item.getDiscount())){
                // Multiplies the rate by ten and strips trailing zeros. For example, "0.85" gives
                // 8.5 and "8.5折优惠", and "0.8" gives 8.0, stripped to "8". The replace then removes
                // any remaining ".0".
                holder.discountText.setText("下单立享"+(new BigDecimal(item.getDiscount()).multiply(BigDecimal.TEN)
                        .stripTrailingZeros().toPlainString() + "折优惠").replace(".0", ""));
            }else {
                // With no per-item discount, the coupon's own discount money is used as the rate
                // in the same way.
                holder.discountText.setText("下单立享"+(new BigDecimal(
                        coupon.getCouponInfo().getDiscountMoney()).multiply(BigDecimal.TEN)
                        .stripTrailingZeros().toPlainString() + "折优惠").replace(".0", ""));
            }

        }else if(TextUtils.equals("2",coupon.getCouponInfo().getCouponType())){
            if (!TextUtils.isEmpty(item.getNeedMoney())){
                // Whether or not the per-item need money is zero in any of these spellings, the
                // item's discount is shown as the amount.
                if(TextUtils.equals("0",item.getNeedMoney()) || TextUtils.equals("0.0",item.getNeedMoney()) || TextUtils.equals("0.00",item.getNeedMoney())){
                    holder.discountText.setText("下单立减"+  item.getDiscount().replace(".00","")  +"元");
                }else {
                    holder.discountText.setText("下单立减"+  item.getDiscount().replace(".00","")  +"元");
                }

            }else {
                if(TextUtils.equals("0",coupon.getCouponInfo().getNeedMoney()) || TextUtils.equals("0.0",coupon.getCouponInfo().getNeedMoney()) || TextUtils.equals("0.00",coupon.getCouponInfo().getNeedMoney())){
                    holder.discountText.setText("下单立减"+  coupon.getCouponInfo().getDiscountMoney().replace(".00","")  +"元");
                }else {
                    holder.discountText.setText("下单立减"+  coupon.getCouponInfo().getDiscountMoney().replace(".00","")  +"元");
                }
            }
        }

        return convertView;
    }

    /**
     * Returns the static map, so the state belongs to the most recently constructed adapter.
     */
    public static HashMap<Integer, Boolean> getCheckedMap() {
        return checkedMap;
    }

    public class CouponViewHolder {
        public View tagLayout;
        public TextView tagText1,tagText2,tagText3;
        public CheckBox checkBox;
        public TextView titleText;
        public TextView moneyText;
        public TextView discountText;
        public TextView originalPriceText;
    }

}
