/*
 * Lists purchasable goods in one of two modes that share one row layout. setShoppingItems shows
 * Shopping entries and showBkktItems shows Shopping.ShopBkkt entries. Each of them sets the
 * showingBkkt flag that getCount, getItem and getView all consult. getView numbers the row from 1,
 * sets the cover and title, and shows a current price with enlarged digits above a struck-through
 * original price. useAltPrice, fixed at construction, makes the current price field show the
 * original price string.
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
import android.widget.TextView;

import cn.talnono.R;

import com.prisavan.App;
import com.prisavan.bean.Shopping;
import com.prisavan.view.HomePageViewImageView;

import java.util.List;

/**
 * 商品列表适配器
 */
public class ShopListAdapter extends BaseAdapter {

    public Context context;
    public List<Shopping> shoppingItems;
    public List<Shopping.ShopBkkt> bkktItems;

    public boolean useAltPrice = false;
    // 判断当前适配器展示的内容
    public boolean showingBkkt = false;

    public ShopListAdapter(Context context, boolean useAltPrice) {
        this.context = context;
        this.useAltPrice = useAltPrice;
    }

    /**
     * Switches to bkkt mode and holds the given list object itself rather than a copy, then
     * refreshes.
     */
    public void showBkktItems(String title, List<Shopping.ShopBkkt> items) {
        showingBkkt = true;
        bkktItems = items;
        notifyDataSetChanged();
    }

    public void setShoppingItems(List<Shopping> items) {
        showingBkkt = false;
        shoppingItems = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list for the active mode counts as empty, so no rows are requested.
        if (showingBkkt) {
            return bkktItems != null ? bkktItems.size() : 0;
        }
        return shoppingItems != null ? shoppingItems.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        if (showingBkkt) {
            return bkktItems.get(i);
        }
        return shoppingItems.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ShopViewHolder holder;
        if (view == null) {
            holder = new ShopViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_merchandise, null);
            holder.numberView = (TextView) view.findViewById(R.id.numbertv);
            holder.coverView = (HomePageViewImageView) view.findViewById(R.id.item_cover_icon);
            holder.titleView = (TextView) view.findViewById(R.id.titletv);
            holder.priceView = (TextView) view.findViewById(R.id.money);
            holder.originalPriceView = (TextView) view.findViewById(R.id.original_cost_tv);
            holder.headView = (TextView) view.findViewById(R.id.goheadtv);
            view.setTag(holder);
        } else {
            holder = (ShopViewHolder) view.getTag();
        }

        // Row numbers are 1-based, so position 0 shows 1.
        holder.numberView.setText("" + (i + 1));

        holder.headView.setVisibility(View.VISIBLE);
        String originPrice = "";
        String currentPrice = "";

        if (showingBkkt) {
            Shopping.ShopBkkt bkkt = (Shopping.ShopBkkt) getItem(i);

            // Every occurrence of .00 is removed, e.g. 199.00 becomes 199. The current price gets
            // a ¥ prefix, and the original price gets none.
            originPrice = bkkt.gettPrice().replace(".00", "");
            currentPrice = "¥" + bkkt.getPrice().replace(".00", "");
            if (useAltPrice) {
                currentPrice = originPrice;
            }

            holder.coverView.setImageUrl(bkkt.getCover(), App.imageLoader);

            // The title falls back from title-banxing, to categoryTitle-banxing, to banxing alone,
            // whenever the earlier parts are null or empty.
            if (!TextUtils.isEmpty(bkkt.getTitle())) {
                String titleText = bkkt.getTitle() + "-" + bkkt.getBanxing();
                holder.titleView.setText(titleText);
            } else if (!TextUtils.isEmpty(bkkt.getCategoryTitle())) {
                String titleText = bkkt.getCategoryTitle() + "-" + bkkt.getBanxing();
                holder.titleView.setText(titleText);
            } else if (TextUtils.isEmpty(bkkt.getCategoryTitle()) && TextUtils.isEmpty(bkkt.getTitle())) {
                String titleText = bkkt.getBanxing();
                holder.titleView.setText(titleText);
            }
        } else {
            Shopping shopping = (Shopping) getItem(i);
            originPrice = shopping.getPrice().replace(".00", "");
            currentPrice = "¥" + shopping.getGoodsPrice().replace(".00", "");
            if (useAltPrice) {
                currentPrice = originPrice;
            }

            holder.coverView.setImageUrl(shopping.getCoverUrl(), App.imageLoader);

            // Shopping rows prefer the long title and fall back to the short one.
            if (!TextUtils.isEmpty(shopping.getLongTitle())) {
                holder.titleView.setText(shopping.getLongTitle());
            } else {
                holder.titleView.setText(shopping.getTitle());
            }

        }

        // The span runs from index 1, so the first character, normally ¥, keeps its size and the
        // rest is drawn 1.4 times larger; e.g. ¥199 enlarges only 199. The length check keeps a
        // span off an empty string.
        SpannableString spannableString = new SpannableString(currentPrice);
        if (currentPrice.length() > 0) {
            spannableString.setSpan(new RelativeSizeSpan(1.4f), 1, currentPrice.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        holder.priceView.setText(spannableString);

        // setFlags replaces all of the paint's flags with the strike-through flag alone.
        holder.originalPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);//显示删除线
        holder.originalPriceView.setText("原价" + originPrice);
        return view;
    }

    public class ShopViewHolder {
        public TextView numberView;
        public TextView titleView;
        public TextView priceView;
        public TextView originalPriceView;
        public TextView headView;
        public HomePageViewImageView coverView;
    }
}
