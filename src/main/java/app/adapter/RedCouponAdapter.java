/*
 * Lists the coupon's applicable commodities as numbered rows, each with a cover, title, price,
 * struck-through original price and a checkbox whose state comes from a shared map. The
 * constructor replaces the static checkedMap and marks every position unchecked, so getView can
 * read a value for each row. Because the map is static, creating another adapter resets the
 * selection seen by all instances and by callers of getCheckedMap. Rows are reused through a
 * CouponViewHolder tag.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.talnono.R;

import com.prisavan.App;
import com.prisavan.bean.RedCouponDetail;
import com.prisavan.view.HomePageViewImageView;

import java.util.HashMap;
import java.util.List;

public class RedCouponAdapter extends BaseAdapter {
    public Context context;
    public List<RedCouponDetail.CouponInfo.List> coupons;
    /**
     * Keyed by row position. This class writes values only in initChecked, so any other change
     * must come from outside through getCheckedMap.
     */
    public static HashMap<Integer, Boolean> checkedMap;//存放每条listview的item项是否已选
    public boolean useOriginalPrice;

    public RedCouponAdapter(Context context, List<RedCouponDetail.CouponInfo.List> coupons, boolean useOriginalPrice) {
        this.context = context;
        this.coupons = coupons;
        this.useOriginalPrice = useOriginalPrice;
        checkedMap = new HashMap<Integer, Boolean>();
        initChecked();
    }

    //初始化选择状态
    public final void initChecked() {
        // Adds one false entry for each coupon present now. coupons must be non-null, and
        // positions added to the list later have no entry.
        for (int i = 0; i < coupons.size(); i++) {
            //默认初始化所有item未选择
            getCheckedMap().put(i, false);
        }
    }

    public static HashMap<Integer, Boolean> getCheckedMap() {
        return checkedMap;
    }

    @Override
    public int getCount() {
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
        CouponViewHolder holder;
        View view;
        if (convertView == null) {
            holder = new CouponViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_merchandise, null);
            holder.checkBox = (CheckBox) view.findViewById(R.id.item_ck);
            holder.numberView = (TextView) view.findViewById(R.id.numbertv);
            holder.coverView = (HomePageViewImageView) view.findViewById(R.id.item_cover_icon);
            holder.titleView = (TextView) view.findViewById(R.id.titletv);
            holder.moneyView = (TextView) view.findViewById(R.id.money);
            holder.originalPriceView = (TextView) view.findViewById(R.id.original_cost_tv);
            holder.goView = (TextView) view.findViewById(R.id.goheadtv);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (CouponViewHolder) view.getTag();
        }
        RedCouponDetail.CouponInfo.List coupon = (RedCouponDetail.CouponInfo.List) getItem(position);
        //数字
        holder.numberView.setText("" + (position + 1));
        holder.goView.setVisibility(View.VISIBLE);

        //标题
        if (!TextUtils.isEmpty(coupon.getCourseName())) {//courseName 优先显示
            holder.titleView.setText(coupon.getCourseName() + "—" + coupon.getCommodityTitle());
        } else if (!TextUtils.isEmpty(coupon.getCategoryName())) {//courseName categoryName 其次显示
            holder.titleView.setText(coupon.getCategoryName() + "—" + coupon.getCommodityTitle());
        } else if (TextUtils.isEmpty(coupon.getCourseName()) && TextUtils.isEmpty(coupon.getCategoryName())) {//无
            // This condition is true whenever it is reached, so the commodity title is shown alone
            // when both prefixes are empty.
            holder.titleView.setText(coupon.getCommodityTitle());
        }

        // replace removes every ".00" in the text, so "12.00" shows as "¥12", while "12.50" stays
        // "¥12.50".
        String moneyText = "¥" + coupon.getFavorablePrice().replace(".00", "");
        //默认显示优惠价格,useOriginalPrice 时显示原价格,优惠价格小于0时显示0
        if (useOriginalPrice) {
            moneyText = "¥" + coupon.getPrice().replace(".00", "");
        }
        // The negative check uses the favorable price even when the original price is shown, so a
        // favorable price of "-3" yields "¥0" in both modes. The price text must parse as a
        // double, or parseDouble throws NumberFormatException.
        double favorablePriceFloat = Double.parseDouble(coupon.getFavorablePrice());
        if (favorablePriceFloat < 0) {
            moneyText = "¥" + "0";
        }
        //价格
        SpannableString priceSpannable = new SpannableString(moneyText);
        // Enlarges everything after the currency sign by 1.4 times and leaves the sign at normal
        // size; for "¥12" the span covers indexes 1 to 3.
        priceSpannable.setSpan(new RelativeSizeSpan((float) 1.4), 1, moneyText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        holder.moneyView.setText(priceSpannable);

        //封面
        holder.coverView.setImageUrl(coupon.getCover(), App.imageLoader);

        //原价格
        holder.originalPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //中划线
        // setFlags replaces the paint's other flags with the strike-through flag. The view then
        // shows "原价" plus the price with ".00" removed.
        holder.originalPriceView.setText("原价" + coupon.getPrice().replace(".00", ""));

        //默认选中效果
        holder.checkBox.setVisibility(View.VISIBLE);
        // Unboxes the stored Boolean, so every shown position needs an entry from initChecked.
        holder.checkBox.setChecked(getCheckedMap().get(position));

        return view;
    }

    public class CouponViewHolder {

        public CheckBox checkBox;
        /**
         * 序号
         */
        public TextView numberView;

        /**
         * 封面
         */
        public HomePageViewImageView coverView;

        /**
         * 标题
         */
        public TextView titleView;

        /**
         * 价格
         */
        public TextView moneyView;

        /**
         * 原价
         */
        public TextView originalPriceView;

        /**
         * 立即去使用
         */
        public TextView goView;

    }
}
