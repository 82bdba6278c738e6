/*
 * Lists promotion commodities with a cover image, title, a price and a derived cumulative price.
 * updateCommodities replaces the contents of the adapter's own list and triggers a redraw; getView
 * recycles rows through a CommodityViewHolder kept in the view tag and computes the cumulative
 * price from the row's price strings. Cover images load through NetworkImageView with the shared
 * App.imageLoader, falling back to a bundled image when the entry has no URL.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.talnono.R;

import com.android.volley.toolbox.NetworkImageView;
import com.prisavan.App;
import com.prisavan.bean.PromotionCenterData;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品列表
 */
public class CommodityAdapter extends BaseAdapter {

    /**
     * The adapter owns this list instance; it is filled by copying and never swapped, so it starts
     * empty rather than null.
     */
    public List<PromotionCenterData.CommodityListBean> commodities = new ArrayList<>();

    public Context context;
    public CommodityAdapter(Context context) {
        this.context = context;
    }

    /**
     * Clearing and copying means later changes to the caller's list do not reach the adapter until
     * the next call; a null argument makes ArrayList.addAll throw.
     */
    public void updateCommodities(List<PromotionCenterData.CommodityListBean> commodities){
        this.commodities.clear();
        this.commodities.addAll(commodities);
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {

        if(this.commodities!=null){
            return this.commodities.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CommodityViewHolder holder;
        if (convertView == null) {
            holder = new CommodityViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.cumulative_commdiy_item, null);
            holder.setCoverImage(convertView.findViewById(R.id.commdity_img_niv));
            holder.setTitle(convertView.findViewById(R.id.commdity_title_tv));
            holder.setPrice(convertView.findViewById(R.id.commdity_price_tv));
            holder.setCumulativePrice(convertView.findViewById(R.id.cumulative_price_tv));
            holder.setCumulativeButton(convertView.findViewById(R.id.cumulativebtn_tv));
            holder.setPreferentialTag(convertView.findViewById(R.id.preferential_tv));
            convertView.setTag(holder);
        } else {
            holder = (CommodityViewHolder) convertView.getTag();
        }
        holder.getTitle().setText(commodities.get(position).getLongTitle());
        holder.getPreferentialTag().setText(commodities.get(position).getActivityTag());
        Double dd;
        // isActivity 1 uses getPrice as the base, any other value uses getGoodsPrice. The shown
        // price is the base and the cumulative price is base times getCommissionProportion, both
        // parsed from strings, so a non-numeric value throws NumberFormatException here. Example:
        // price "20.5" and proportion "0.1" show ￥20.50 and ￥2.05.
        if(commodities.get(position).getIsActivity()==1){
            dd =Double.valueOf(commodities.get(position).getPrice())*Float.valueOf(commodities.get(position).getCommissionProportion());
            holder.getPrice3().setText("￥"+String.format("%.2f", Float.valueOf(commodities.get(position).getPrice())));
            // The activity tag is shown only in this branch; the else hides it again for recycled
            // rows.
            holder.getPreferentialTag().setVisibility(View.VISIBLE);
        }else {
            dd =Double.valueOf(commodities.get(position).getGoodsPrice())*Float.valueOf(commodities.get(position).getCommissionProportion());
            holder.getPrice3().setText("￥" + String.format("%.2f", Float.valueOf(commodities.get(position).getGoodsPrice())));
            holder.getPreferentialTag().setVisibility(View.GONE);
        }

        // A null or whitespace-only URL takes the fallback branch.
        if(commodities.get(position).getCoverUrl()!=null&&commodities.get(position).getCoverUrl().trim().length()>0){
            holder.getCoverImage().setImageUrl(commodities.get(position).getCoverUrl(), App.imageLoader);
        }else{
            // Giving the view a new URL first replaces any URL a recycled row still holds, then
            // the local high_banner image is set as the picture.
            holder.getCoverImage().setImageUrl("error", App.imageLoader);
            holder.getCoverImage().setImageResource(R.mipmap.high_banner);
        }
        // %.2f rounds to two decimals; dd is assigned in both branches above.
        holder.getCumulativePrice().setText("￥" + String.format("%.2f", dd));
        return convertView;
    }

    /**
     * One row's child views; getPrice3 returns the view set through setPrice.
     */
    public class CommodityViewHolder {
        public NetworkImageView coverImage;//封面
        public TextView price;
        public TextView title;
        public TextView cumulativePrice;
        public TextView cumulativeButton;
        public TextView preferentialTag;

        public NetworkImageView getCoverImage() {
            return coverImage;
        }

        public void setCoverImage(NetworkImageView coverImage) {
            this.coverImage = coverImage;
        }

        public TextView getPrice3() {
            return price;
        }

        public void setPrice(TextView price) {
            this.price = price;
        }

        public TextView getTitle() {
            return title;
        }

        public void setTitle(TextView title) {
            this.title = title;
        }

        public TextView getCumulativePrice() {
            return cumulativePrice;
        }

        public void setCumulativePrice(TextView cumulativePrice) {
            this.cumulativePrice = cumulativePrice;
        }

        public void setCumulativeButton(TextView cumulativeButton) {
            this.cumulativeButton = cumulativeButton;
        }

        public TextView getPreferentialTag() {
            return preferentialTag;
        }

        public void setPreferentialTag(TextView preferentialTag) {
            this.preferentialTag = preferentialTag;
        }
    }

}
