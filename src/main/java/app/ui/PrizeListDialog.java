/*
 * Shows a bottom sheet that lists the user's prizes from a MyPrizeBean and opens the matching
 * screen when a row is tapped. The adapter reads the shared prizeBean field on every call, so new
 * data must go in through setPrizeBean to refresh the list. Each row's prizeType picks one of
 * three layouts (coupon, deposit/discount or physical prize) and its binder. Tapping a coupon row
 * posts a request for the coupon's details and opens the red-envelope screen on success. Tapping a
 * deposit row opens an order screen chosen by order state, and every tap also stores a
 * "showdrawlist" flag in preferences.
 */
package app.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.talnono.R;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.activities.BaseApiActivity;
import com.prisavan.activities.DepositActActActivity;
import com.prisavan.activities.DepositOrderPayActivity;
import com.prisavan.activities.DepositOrderPayResultActivity;
import com.prisavan.activities.RedEnvelopeActivity;
import com.prisavan.bean.MyPrizeBean;
import com.prisavan.bean.RedCouponDetail;
import com.google.gson.Gson;

import java.math.BigDecimal;
import java.util.HashMap;

import app.util.DensityUtil2;
import app.util.PrefsStore;
import app.util.VolleyHttpUtil;
import com.bumptech.glide.Glide;

/**
 * 底部弹窗-奖品列表
 */

public class PrizeListDialog extends Dialog{
	public Context context;
	public BaseApiActivity activity;

	public com.prisavan.bean.MyPrizeBean prizeBean;

	public PrizeListAdapter adapter;
	public ListView prizeListView;

	public PrizeListDialog(BaseApiActivity activity, Context context, com.prisavan.bean.MyPrizeBean prizeBean) {
		super(context);
		this.activity = activity;
		this.context = context;
		this.prizeBean = prizeBean;

		// The transparent background, zero decor padding, bottom gravity and full width with a
		// fixed 485dp height make the dialog sit flush against the bottom edge as a sheet.
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		setCanceledOnTouchOutside(true);
		setCancelable(true);
		getWindow().setGravity(Gravity.BOTTOM);
		getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
		getWindow().getDecorView().setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
		layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		layoutParams.height = DensityUtil2.dpToPx(context,485);
		getWindow().setAttributes(layoutParams);
		
		View view = LayoutInflater.from(context).inflate(R.layout.popupwindow_my_prize_list, null);
		setContentView(view);

		// Runs last because it builds the adapter, which reads the prizeBean assigned above.
		initViews(view);
	}

	public class PrizeListAdapter extends BaseAdapter {
		public Context context;

		public PrizeListAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			// A null list counts as empty, so the empty view is shown and getItem is never
			// reached.
			return prizeBean.getList()==null?0: prizeBean.getList().size();
		}

		@Override
		public Object getItem(int position) {
			return prizeBean.getList().get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			PrizeViewHolder holder = null;
			// Rows are recycled: a new row looks up its views once and keeps them in a holder tag,
			// and a reused row takes the holder back from the tag.
			if(convertView==null){
				holder = new PrizeViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.item_my_prize_list, null);

				//优惠券
				holder.couponLayout = convertView.findViewById(R.id.coupon_layout);
				holder.couponMunchTv = (TextView) convertView.findViewById(R.id.coupon_munch_tv);
				holder.couponDescribeTv = (TextView) convertView.findViewById(R.id.coupon_describe_tv);
				holder.couponTitleTv = (TextView) convertView.findViewById(R.id.coupon_title_tv);
				holder.couponTimeTv = (TextView) convertView.findViewById(R.id.coupon_time_tv);

				//奖品
				holder.prizeLayout = convertView.findViewById(R.id.prize_layout);
				holder.prizeIv = (ImageView) convertView.findViewById(R.id.prizeiv);
				holder.prizeTitleTv = (TextView) convertView.findViewById(R.id.prize_title_tv);
				holder.prizeGetwayTv = (TextView) convertView.findViewById(R.id.prize_getway_tv);

				//定金/折扣
				holder.dingjinLayout = convertView.findViewById(R.id.dingjin_layout);
				holder.dingjinMunchTv = (TextView) convertView.findViewById(R.id.dingjin_munch_tv);
				holder.dingjinTitleTv = (TextView) convertView.findViewById(R.id.dingjin_title_tv);
				holder.dingjinDescribeTv = (TextView) convertView.findViewById(R.id.dingjin_describe_tv);

				convertView.setTag(holder);
			}else{
				holder = (PrizeViewHolder) convertView.getTag();
			}

			final com.prisavan.bean.MyPrizeBean.List item = (com.prisavan.bean.MyPrizeBean.List)getItem(position);
			// Types -3, -2, 0 and 2 show the coupon layout, -1 and 1 the deposit layout, and 3 the
			// prize layout. Any other value sets nothing, so a recycled row keeps the layout and
			// text it last showed.
			switch (item.getPrizeType()){
				case -3:
					holder.couponLayout.setVisibility(View.VISIBLE);
					holder.dingjinLayout.setVisibility(View.GONE);
					holder.prizeLayout.setVisibility(View.GONE);

					// The type is passed on so the coupon binder can give -3 and 2 the
					// maximum-discount wording, and -2 and 0 the threshold wording.
					bindCouponItem(holder,item,-3);
					break;

				case -2:
					holder.couponLayout.setVisibility(View.VISIBLE);
					holder.dingjinLayout.setVisibility(View.GONE);
					holder.prizeLayout.setVisibility(View.GONE);

					bindCouponItem(holder,item,-2);
					break;

				case -1:
					holder.couponLayout.setVisibility(View.GONE);
					holder.dingjinLayout.setVisibility(View.VISIBLE);
					holder.prizeLayout.setVisibility(View.GONE);

					bindDepositItem(holder,item);
					break;

				case 0:
					holder.couponLayout.setVisibility(View.VISIBLE);
					holder.dingjinLayout.setVisibility(View.GONE);
					holder.prizeLayout.setVisibility(View.GONE);

					bindCouponItem(holder,item,0);
					break;

				case 1:
					holder.couponLayout.setVisibility(View.GONE);
					holder.dingjinLayout.setVisibility(View.VISIBLE);
					holder.prizeLayout.setVisibility(View.GONE);

					bindDepositItem(holder,item);
					break;

				case 2:
					holder.couponLayout.setVisibility(View.VISIBLE);
					holder.dingjinLayout.setVisibility(View.GONE);
					holder.prizeLayout.setVisibility(View.GONE);

					bindCouponItem(holder,item,2);
					break;

				case 3:
					holder.couponLayout.setVisibility(View.GONE);
					holder.dingjinLayout.setVisibility(View.GONE);
					holder.prizeLayout.setVisibility(View.VISIBLE);

					bindPrizeItem(holder,item);
					break;

			}
			
			return convertView;
		}

		public final void bindPrizeItem(PrizeViewHolder holder, com.prisavan.bean.MyPrizeBean.List item)
		{
			// Glide loads the image by URL into the ImageView without blocking this call.
			Glide.
			with(context).
			load(item.getPrizeImg()).
			into(holder.prizeIv);

			holder.prizeTitleTv.
			setText(item.getOther());

		}

		public final void bindCouponItem(PrizeViewHolder holder,
		com.prisavan.bean.MyPrizeBean.List couponBean,
		int type)
		{
			// Both dates have each "-" replaced by "." and are joined by an em dash.
			holder.couponTitleTv.
			setText(couponBean.getTitle());

			holder.couponTimeTv.
			setText(couponBean.getStarttimeDate().replace("-",".") +
			"—" +
			couponBean.getEndtimeDate().replace("-","."));

			// A couponType of "1" is a percentage discount and "2" a fixed deduction. Any other
			// value leaves the amount and description views as the recycled row last set them.
			if (TextUtils.equals("1", couponBean.getCouponType())){//打折

				String munch = "";//优惠券的折扣前景文字
				if (type == -3 || type == 2){
					// The double's text drops ".0", so "8" parses to 8.0, prints as "8.0", becomes
					// "8" and then "8折". A value of "8.5" stays "8.5折".
					munch = String.valueOf(Double.parseDouble(couponBean.getMaxDiscount())).replace(".0","");
					munch = munch + "折";
					holder.couponDescribeTv.setText("最低享"+munch);

				}else{
					double discount = Double.parseDouble(couponBean.getDiscountMoney());//获取折扣
                    // The fraction is multiplied by ten with BigDecimal to avoid binary rounding:
                    // "0.85" gives "8.5", and "0.9" gives "9.0", which stripTrailingZeros turns
                    // into "9".
                    munch = BigDecimal.valueOf(discount).multiply(BigDecimal.TEN).stripTrailingZeros().toPlainString();//*10并去.0处理
                    munch = munch + "折";
					// A threshold above zero shows "满…元可使用" with ".00" removed, so "100.00" reads
					// "满100元可使用". Zero or below shows the no-threshold text.
					if (Double.valueOf(couponBean.getNeedMoney()) > 0){
						holder.couponDescribeTv.
						setText("满"+couponBean.getNeedMoney().replace(".00","")+"元可使用");
					}else{
						holder.couponDescribeTv.setText("无门槛使用");
					}
				}
				SpannableString spannableString = new SpannableString(munch);
				//放大数字部分
				spannableString.setSpan(new RelativeSizeSpan(2f), 0, munch.length()-1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

				holder.couponMunchTv.
				setText(spannableString);

			}else if (TextUtils.equals("2", couponBean.getCouponType())){//抵用

				String munch = "";//优惠券的折扣前景文字
				if (type == -3 || type == 2){
					// The amount is prefixed with "¥" and loses ".00", so "20.00" gives "¥20".
					munch = "¥" + couponBean.getMaxDiscount().replace(".00","");
					holder.couponDescribeTv.
					setText("最高减"+couponBean.getMaxDiscount().replace(".00","")+"元");

				}else{
					munch = "¥" + couponBean.getDiscountMoney().replace(".00","");
					if (Double.valueOf(couponBean.getNeedMoney()) > 0){
						holder.couponDescribeTv.
						setText("满"+couponBean.getNeedMoney().replace(".00","")+"元可使用");
					}else{
						holder.couponDescribeTv.setText("无门槛使用");
					}
				}
				SpannableString spannableString = new SpannableString(munch);
				//放大数字部分
				spannableString.setSpan(new RelativeSizeSpan(2f), 1, munch.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

				holder.couponMunchTv.
				setText(spannableString);

			}
		}

		public final void bindDepositItem(PrizeViewHolder holder, com.prisavan.bean.MyPrizeBean.List item)
		{
			String fgTxt = "",bgTxt = "";
			if (TextUtils.equals("0", item.getType())){//定金
				// A type of "0" is a deposit: "50.00" gives "¥50", and a cutPrice of "200.00"
				// gives "付定金立减200元". Any other type is read as a rate.
				fgTxt = "¥" + item.getDepositAmount().replace(".00","");
                bgTxt = "付定金立减" + item.getCutPrice().replace(".00","") + "元";

			}else{//折扣
				double discount = Double.parseDouble(item.getRate());//获取折扣
                // The rate is scaled by 10 the same way as coupons, for example "0.9" gives
                // "9折" and "0.85" gives "8.5折".
                fgTxt = BigDecimal.valueOf(discount).multiply(BigDecimal.TEN).stripTrailingZeros().toPlainString()+"折";//*10并去.0处理
                bgTxt = "立享"+fgTxt+"优惠";

			}

			SpannableString spannableString = new SpannableString(fgTxt);
			//放大数字部分
			if (TextUtils.equals("0", item.getType())){//定金
                // The deposit text starts with "¥", so the enlarged span starts at 1. The discount
                // text ends with "折", so its span stops one character before the end.
                spannableString.setSpan(new RelativeSizeSpan(2f), 1, fgTxt.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			}else{
                spannableString.setSpan(new RelativeSizeSpan(2f), 0, fgTxt.length()-1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			}
			if (TextUtils.isEmpty(bgTxt)){
                bgTxt = item.getDescription();
			}

			holder.dingjinMunchTv.
			setText(spannableString);

			// The title comes straight from the item in both branches.
			holder.dingjinTitleTv.
			setText(item.getDjTitle());

			holder.dingjinDescribeTv.
			setText(bgTxt);

		}

		/**
		 * Holds the views of all three layouts, because one recycled row can switch between them
		 * on each bind.
		 */
		public class PrizeViewHolder
		{
			//优惠券
			public View couponLayout;
			public TextView couponMunchTv,couponDescribeTv,couponTitleTv,couponTimeTv;

			//实物
			public View prizeLayout;
			public ImageView prizeIv;
			public TextView prizeTitleTv,prizeGetwayTv;

			//定金/折扣
			public View dingjinLayout;
			public TextView dingjinMunchTv,dingjinTitleTv,dingjinDescribeTv;

		}
	}

	/**
	 * Coupon rows go straight to the detail request, and the dialog stays open until that request
	 * succeeds.
	 */
	private void handleCouponPrize(com.prisavan.bean.MyPrizeBean.List data)
	{
		requestCouponDetail(data);
	}

	private void handleOrderPrize(com.prisavan.bean.MyPrizeBean.List data)
	{
		openOrderPage(data);
	}

	/**
	 * Only the state is checked, and the dialog is not dismissed before the new screen opens.
	 */
	public final void openOrderPage(com.prisavan.bean.MyPrizeBean.List prizeItem)
	{
		// States "0" and "1" open the payment page and "2" the payment-result page, both keyed by
		// orderGuid and commodityId. "-1" opens the activity page with the item's id, and any
		// other state does nothing.
		switch (prizeItem.getZyOrderState()){
			case "0":
			case "1": {
				Intent intent = new Intent(context, DepositOrderPayActivity.class)
				.putExtra("orderGuid", prizeItem.getOrderGuid())
				.putExtra("commodityId", prizeItem.getCommodityId());
				context.startActivity(intent);
				return;
			}
			case "2": {
				Intent intent = new Intent(context, DepositOrderPayResultActivity.class)
				.putExtra("orderGuid", prizeItem.getOrderGuid())
				.putExtra("commodityId", prizeItem.getCommodityId());
				context.startActivity(intent);
				return;
			}

			case "-1":
				Intent intent = new Intent(context, DepositActActActivity.class)
				.putExtra("activityId", prizeItem.getId());
				context.startActivity(intent);
				break;

			default:
				return;
		}
	}

	public final void requestCouponDetail(com.prisavan.bean.MyPrizeBean.List data)
	{
		// The uid and session id come from the stored account, and the couponId selects which
		// coupon's details are fetched.
		HashMap params = new HashMap<>();
		params.put("uid",App.loadAccount(context).getUid());
		params.put("sessionid",App.loadAccount(context).getSessionid());
		params.put("couponId",data.getCouponId());
		VolleyHttpUtil.sendPostRequest(context,activity.className, App.baseUrl + "/coupon/findConponById",
									   "优惠券详情", params,
									   new Response.Listener<String>(){
										   @Override
										   public void onResponse(String p1)
										   {
											   // On success the raw response string is parsed and
											   // opened.
											   showCouponDetail(p1);
										   }
									   },
									   new Response.ErrorListener(){

										   @Override
										   public void onErrorResponse(VolleyError p1)
										   {
											   onCouponError(p1);
										   }
									   });
	}

	private Context getDialogContext(PrizeListDialog prizeListDialog)
	{
		return prizeListDialog.context;
	}

	private void showCouponDetail(String json)
	{
		// Gson maps the JSON onto RedCouponDetail. putExtra accepts the result only because that
		// type is Serializable or Parcelable.
		RedCouponDetail couponBean = (new Gson()).fromJson(json,RedCouponDetail.class);
		context.startActivity(new Intent(context, RedEnvelopeActivity.class)
		.putExtra("redCouponDetail",couponBean)
		.putExtra("redtype","1"));
		// The dialog closes only after the detail screen has been started, so a failed request
		// leaves the list open.
		dismiss();
	}

	private void onCouponError(VolleyError p1)
	{
		// On failure only the host activity's own dialogs are dismissed. This sheet stays open and
		// no message is shown here.
		activity.dismissDialogs();
	}

	/*改变奖品列表数据*/
	public void setPrizeBean(com.prisavan.bean.MyPrizeBean bean){
		prizeBean = bean;
		// The adapter is null only before initViews has run. notifyDataSetChanged makes the
		// ListView read the new prizeBean through getCount and getItem.
		if(adapter!=null)
			adapter.notifyDataSetChanged();
	}

	public final void initViews(View view)
	{
		view.findViewById(R.id.close_popup_iv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		prizeListView = (ListView)view.findViewById(R.id.listview);
		// The no-data layout replaces the list whenever the adapter reports zero rows.
		prizeListView.setEmptyView(view.findViewById(R.id.no_layout));
		adapter = new PrizeListAdapter(context);
		prizeListView.setAdapter(adapter);
		prizeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				com.prisavan.bean.MyPrizeBean.List item = (com.prisavan.bean.MyPrizeBean.List)parent.getItemAtPosition(position);
				// Type 3 and any unlisted type start no screen, but still reach the preference
				// write below.
				switch (item.getPrizeType()){
					case -3:
					case -2:
					case 2:
					case 0:
						handleCouponPrize(item);
						break;

					case -1:
					case 1:
						handleOrderPrize(item);
						break;
				}
				// The flag is written on every tap, whatever the type. apply queues the disk write
				// instead of waiting for it.
				SharedPreferences.Editor editor = (new PrefsStore(getDialogContext(PrizeListDialog.this),null,0)).edit();
				editor.putInt("showdrawlist",1);
				editor.apply();
			}
		});
	}
}
