/*
 * Feeds a list view with product rows from one of two sources: live-room items given to
 * setLiveItems, or plain items given to setShoppingItems. The liveMode flag, switched by whichever
 * setter ran last, decides which list getCount and getView read. getView inflates or reuses a row
 * through ViewHolder, then fills the image, title and price. It also attaches a debounced click
 * that opens a detail screen. Live rows send a coupon description built from the stored coupon
 * fields, and plain rows send the coupon id given to the constructor.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.talnono.R;

import app.util.AppUtils;
import app.util.DebouncedClickListener;

import com.prisavan.App;
import com.prisavan.activities.CommodityDetailsActivity;
import com.prisavan.activities.LiveMerchandiseDetailActivity;
import com.prisavan.bean.RedCouponDetail;
import com.prisavan.bean.Shopping;
import com.prisavan.view.CircleNetworkImage;

import java.util.List;

public class ShoppingAdapter extends BaseAdapter {

	private List<Shopping> shoppingList;
	private Context context;
	/**
	 * Rows for live mode, read only while liveMode is true.
	 */
	private List<Shopping.ShopBkkt> shopBkkts;
	/**
	 * Set by both setters. In live mode it is parsed as an integer for the coupon's commodity
	 * type.
	 */
	private String commodityType;
	/**
	 * Coupon fields stored by setLiveItems and copied into a fresh coupon description on every
	 * live-mode getView.
	 */
	private String discountMoney;
	private String endTime;
	private String couponType;
	private String needMoney;
	private String couponId;
	/**
	 * Rebuilt on each live-mode bind. The live click listener reads this field when the row is
	 * tapped.
	 */
	private RedCouponDetail couponDetail;
	private RedCouponDetail.CouponInfo couponInfo;
	/**
	 * Coupon id from the constructor, sent only to the plain product detail screen. It is separate
	 * from couponId, which setLiveItems sets for live mode.
	 */
	private String couponIdValue;
	/**
	 * Public and mutable. setLiveItems sets it true and setShoppingItems sets it false, which
	 * moves getCount and getView to the matching list.
	 */
	public boolean liveMode = false;

	/**
	 * Both lists start null, so getCount reports 0 until one of the setters runs.
	 */
	public ShoppingAdapter(Context context,String couponId) {
		super();
		this.context = context;
		this.couponIdValue = couponId;
	}

	/**
	 * 直播商品
	 */
	public void setLiveItems(String liveROOmId, List<Shopping.ShopBkkt> shopBkkts,
							 String commodityType,String discountMoney,String endTime,String couponType,String needMoney,String couponId) {
		liveMode = true;
		this.shopBkkts = shopBkkts;
		this.commodityType = commodityType;
		this.discountMoney = discountMoney;
		this.endTime = endTime;
		this.couponType = couponType;
		this.needMoney = needMoney;
		this.couponId = couponId;
		// Makes the list call getCount and getView again, now reading the list that matches the
		// new mode.
		notifyDataSetChanged();
	}

	/**
	 * 商品选择
	 */
	public void setShoppingItems(List<Shopping> shoppings,String commodityType ) {
		liveMode = false;
		this.shoppingList = shoppings;
		this.commodityType = commodityType;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		if(liveMode){
			// A null list counts as empty, so the view shows no rows instead of failing.
			return shopBkkts == null ? 0 : shopBkkts.size();
		}else{
			return shoppingList == null ? 0 : shoppingList.size();
		}
	}

	@Override
	public Shopping getItem(int position) {
		// Reads the plain list whatever the mode; getView calls it only in the plain-mode branch.
		return shoppingList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are stable only while the list order stays the
		// same.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder myViewHolder;
		// A new row is inflated only when the list has no recycled view; otherwise the holder
		// saved in the view's tag is reused, which avoids repeated findViewById lookups.
		if (convertView == null) {
			myViewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.commonditychoose_item, null);
			myViewHolder.setLayout((RelativeLayout)convertView.findViewById(R.id.shopping));
			myViewHolder.setImage((CircleNetworkImage)convertView.findViewById(R.id.shopping_img));
			myViewHolder.setTitle((TextView)convertView.findViewById(R.id.shopping_title));
			myViewHolder.setPrice((TextView)convertView.findViewById(R.id.shopping_price));
			myViewHolder.setTipText((TextView)convertView.findViewById(R.id.text_ts));
			// 绑定数据
			convertView.setTag(myViewHolder);
		} else {
			// 取出存入的控件
			myViewHolder = (ViewHolder) convertView.getTag();
		}

		double price;
		String courseListPrice;
		if(liveMode){
			// Declared final so the click listener below can capture this row's item.
			final Shopping.ShopBkkt shopBkkt = shopBkkts.get(position);
			couponDetail = new RedCouponDetail();
			couponInfo = new  RedCouponDetail.CouponInfo();
			//当前活动使用优惠券的商品
			if(TextUtils.isEmpty(commodityType)){
				couponInfo.setCommidityType(0);
			}else{
				couponInfo.setCommidityType(Integer.parseInt(commodityType));
			}
			couponInfo.setDiscountMoney(discountMoney);
			couponInfo.setEndtime(endTime);
			couponInfo.setCouponType(couponType);
			couponInfo.setCouponId(couponId);
			couponInfo.setNeedMoney(needMoney);
			couponInfo.setIsDraw("1");
			couponInfo.setMystate("0");
			couponDetail.setCouponInfo(couponInfo);
			// A cover that is null or only whitespace loads an empty URL with the default image. A
			// real URL loads with the same image as its error fallback. Both branches set the
			// image, so a recycled row never keeps a previous row's picture.
			if(shopBkkt.getCover() != null && shopBkkt.getCover().trim().length()>0){
				myViewHolder.getImage().setImageUrl(shopBkkt.getCover(), App.imageLoader);
				myViewHolder.getImage().setErrorImageResId(R.mipmap.freelisteningdefaultimage);
			}else{
				myViewHolder.getImage().setImageUrl("", App.imageLoader);
				myViewHolder.getImage().setDefaultImageResId(R.mipmap.freelisteningdefaultimage);
			}
			// title
			String titaleStr = (TextUtils.isEmpty(shopBkkt.getCategoryTitle()) ? "" : shopBkkt.getCategoryTitle() + "-")
					+ (TextUtils.isEmpty(shopBkkt.getTitle()) ? "" : shopBkkt.getTitle() + "-") + shopBkkt.getBanxing();

			myViewHolder.getTitle().setText(titaleStr);
			// Double.valueOf throws on null or non-numeric price text. The two-decimal result is
			// shown after the ¥ sign.
			price = Double.valueOf(shopBkkt.getPrice());
			courseListPrice = AppUtils.format2Decimals(price);
			myViewHolder.getPrice().setText("\u00a5" + courseListPrice);
			// Setting a new listener on every bind replaces the one left by the row's earlier
			// item, so a tap always opens the item now shown.
			myViewHolder.getLayout().setOnClickListener(new DebouncedClickListener() {
				@Override
				public void onDebouncedClick(View v) {
					Intent intent = new Intent(context, LiveMerchandiseDetailActivity.class);
					intent.putExtra("redCouponDetail",couponDetail);
					intent.putExtra("commodityId",shopBkkt.getId());
					intent.putExtra("bkwmess",shopBkkt);
					context.startActivity(intent);
				}
			});

		}else{
			Shopping shopping = getItem(position);
			if(shopping.getCoverUrl() != null && shopping.getCoverUrl().trim().length()>0){
				myViewHolder.getImage().setImageUrl(shopping.getCoverUrl(), App.imageLoader);
				myViewHolder.getImage().setErrorImageResId(R.mipmap.freelisteningdefaultimage);
			}else{
				myViewHolder.getImage().setImageUrl("", App.imageLoader);
				myViewHolder.getImage().setDefaultImageResId(R.mipmap.freelisteningdefaultimage);
			}
			// Plain rows show the long title as it is, without the dash-joined parts used in live
			// mode.
			myViewHolder.getTitle().setText(shopping.getLongTitle());
			price = Double.valueOf(shopping.getGoodsPrice());
			courseListPrice = AppUtils.format2Decimals(price);
			myViewHolder.getPrice().setText("\u00a5" + courseListPrice);
			myViewHolder.getLayout().setOnClickListener(new DebouncedClickListener() {
				@Override
				public void onDebouncedClick(View v) {
					Intent intent = new Intent(context, CommodityDetailsActivity.class);
					// Looks the item up again by the captured position when tapped, so it reads
					// the list as it is at click time.
					intent.putExtra("id", getItem(position).getId());
					intent.putExtra("couponId", couponIdValue);
					intent.putExtra("courseId", getItem(position).getCourseId());
					context.startActivity(intent);
				}
			});
		}
		return convertView;
	}

	/**
	 * Holds one row's child views, created once per inflated row and stored in the row's tag.
	 */
	class ViewHolder {

		private RelativeLayout layout;
		private CircleNetworkImage image;
		private TextView title;
		private TextView price;
		private TextView tipText;

		public RelativeLayout getLayout() {
			return layout;
		}

		public void setLayout(RelativeLayout layout) {
			this.layout = layout;
		}

		public TextView getTitle() {
			return title;
		}

		public void setTitle(TextView title) {
			this.title = title;
		}

		public CircleNetworkImage getImage() {
			return image;
		}

		public void setImage(CircleNetworkImage image) {
			this.image = image;
		}

		public TextView getPrice() {
			return price;
		}

		public void setPrice(TextView price) {
			this.price = price;
		}

		public void setTipText(TextView tipText) {
			this.tipText = tipText;
		}
	}



}
