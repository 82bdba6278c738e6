/*
 * Shows the goods a red coupon applies to, with their original and discounted prices, and turns a
 * purchase tap into a server order followed by a payment screen. onCreate reads the
 * RedCouponDetail extra and binds the views. It then renders in one of two ways. For coupon get
 * type "2" it uses the goods list embedded in the coupon, and showSingleCoupon draws it. Otherwise
 * it requests a list from the server; onJsonSuccess fills shoppingList or shopBkktList and posts
 * message 1, and refreshCommodityList draws that. Pay taps store memberSystemId, createOrder posts
 * request 1664, and handleOtherMessage picks the payment activity.
 */
package com.prisavan.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.prisavan.App;
import com.prisavan.bean.RedCouponDetail;
import com.prisavan.bean.Shopping;
import com.prisavan.bean.Shopping.ShopBkkt;
import com.prisavan.view.HomePageViewImageView;
import com.google.gson.Gson;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.adapter.RedCouponAdapter;
import app.adapter.ShopListAdapter;
import cn.talnono.R;
import app.ui.BaseDialog;
import app.util.AppUtils;
import app.util.ClickThrottle;
import app.util.PermissionUtil;
import app.util.TimeUtil;
import app.util.TryLoginDialog;

/**
 * All state lives in public fields shared by the rendering, click and network callbacks.
 * couponDetail must be set before any other method runs, because nearly every branch reads its
 * CouponInfo.
 */
public class MerchandiseActivity extends BaseApiActivity implements View.OnClickListener {


    /**
     * Container for the single-item layout. It is made visible only when exactly one item is
     * available.
     */
    public View onlyLayout;

    public HomePageViewImageView coverImage;
    public TextView titleTv, moneyTv;
    public TextView onlyDetailTv, afterVolumePriceTv, onlyGoodsMoneyTv, onlyPaySureTv;

    /**
     * listLayout is shown whenever more than one item exists. muchPayLayout, the multi-select pay
     * bar, is shown only on the embedded-coupon path and hidden on the server-list path.
     */
    public View listLayout, muchPayLayout;
    public ListView listView;
    public TextView muchDetailTv, muchCombinationCouponPriceTv, muchAfterVolumePriceTv, muchGoodsMoneyTv, muchPaySureTv;

    /**
     * Set from the "redCouponDetail" extra. If the extra is absent this is null, and the first
     * getCouponInfo() call in onCreate throws.
     */
    public RedCouponDetail couponDetail;

    /**
     * Filled only by onJsonSuccess: shoppingList when commodity type is not 3, shopBkktList when
     * it is 3. Both lists are only appended to here and never cleared.
     */
    public List<Shopping> shoppingList = new ArrayList<Shopping>();
    public List<ShopBkkt> shopBkktList = new ArrayList<ShopBkkt>();


    //多选商品被选中的个数
    public int selectedCount = 0;

    /**
     * Created in initViews only when coupon get type is not "2". It backs the multi-item list in
     * refreshCommodityList.
     */
    public ShopListAdapter shoppingAdapter;
    /**
     * Created only in showSingleCoupon when the embedded coupon list has more than one entry.
     */
    public RedCouponAdapter couponAdapter;

    /**
     * orderGuid and orderId come from the 1664 order response. memberSystemId is set by a pay tap,
     * either to one id or to several ids joined with "|", and it is forwarded to the payment
     * screens.
     */
    public String orderGuid, memberSystemId, orderId;

    /**
     * Must be called before initViews, since initViews reads couponDetail to decide which adapter
     * to create.
     */
    public final void parseIntent(Intent intent) {
        couponDetail = (RedCouponDetail) intent.getSerializableExtra("redCouponDetail");
    }

    /**
     * Every ".0" is removed before parsing, so a timestamp ending in a fractional ".0" still
     * matches the pattern. A failure throws ParseException, and getCountdown absorbs it. The
     * default time zone of the device applies.
     */
    public Date parseEndTime() throws ParseException {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(couponDetail.getCouponInfo().getEndtime().replace(".0", ""));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_merchandise);
        // Sets the window width to the display width and gravity to bottom, so the activity is
        // drawn as a full-width panel pinned to the bottom of the screen.
        Display d = getWindowManager().getDefaultDisplay(); // 为获取屏幕宽、高
        android.view.WindowManager.LayoutParams p = getWindow().getAttributes(); // 获取对话框当前的参数值
        p.width = d.getWidth(); // 宽度设置为屏幕
        p.gravity = Gravity.BOTTOM;
        getWindow().setAttributes(p); // 设置生效

        // The order matters: parseIntent fills couponDetail, which initViews and the branch below
        // both read.
        parseIntent(getIntent());
        initViews();

        // Get type "2" renders at once from the coupon's own list. Any other get type fetches
        // goods from the server: commodity type 3 uses the commodity list endpoint and every other
        // type uses the usable-goods endpoint. Both requests use index 773, so they share one
        // response branch.
        if (TextUtils.equals("2", couponDetail.getCouponInfo().getCouponGetType())) {
            showSingleCoupon();
        }else{
            if (couponDetail.getCouponInfo().getCommidityType() == 3) {
                requestCommodityList();     //用商品列表的接口，获取课程的id
            } else {
                requestUsableGoods();
            }
        }

    }

    /**
     * Binds all views for both layouts and registers the click listeners that onClick dispatches
     * on.
     */
    public final void initViews() {
        onlyLayout = findViewById(R.id.only_layout);
        findViewById(R.id.only_detail_layout).setOnClickListener(this);
        coverImage = (HomePageViewImageView) findViewById(R.id.item_cover_icon);
        titleTv = (TextView) findViewById(R.id.titletv);
        moneyTv = (TextView) findViewById(R.id.money);
        onlyDetailTv = (TextView) findViewById(R.id.onlydetailtv);
        afterVolumePriceTv = (TextView) findViewById(R.id.only_after_the_volume_pricetv);
        onlyGoodsMoneyTv = (TextView) findViewById(R.id.only_goods_moneytv);
        onlyPaySureTv = (TextView) findViewById(R.id.onlypay_suretv);
        onlyPaySureTv.setOnClickListener(this);

        listLayout = findViewById(R.id.list_layout);
        muchPayLayout = findViewById(R.id.much_paylayout);
        listView = (ListView) findViewById(R.id.listview);
        muchDetailTv = (TextView) findViewById(R.id.muchdetailtv);
        muchCombinationCouponPriceTv = (TextView) findViewById(R.id.much_combinationcoupon_price_tv);
        muchAfterVolumePriceTv = (TextView) findViewById(R.id.much_after_the_volume_pricetv);
        muchGoodsMoneyTv = (TextView) findViewById(R.id.much_goods_moneytv);
        muchPaySureTv = (TextView) findViewById(R.id.muchpay_suretv);
        muchPaySureTv.setOnClickListener(this);

        // The embedded-coupon path installs its own checkbox listener in showSingleCoupon, so this
        // adapter and its detail-opening listener are set up only for the server-list paths.
        if (!(TextUtils.equals("2", couponDetail.getCouponInfo().getCouponGetType()))) {
            // The boolean passed is true whenever mystate is not "0". The same test decides
            // elsewhere whether discounted prices apply.
            shoppingAdapter = new ShopListAdapter(context, !TextUtils.equals("0", couponDetail.getCouponInfo().getMystate()));
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    String commodityId;
                    Intent intent = new Intent(context, LiveMerchandiseDetailActivity.class);
                    // The item's class depends on which list the adapter holds. Commodity type 3
                    // yields ShopBkkt items sent as "bkwmess"; other types yield Shopping items
                    // sent as "ytkmess".
                    if (couponDetail.getCouponInfo().getCommidityType() == 3) {
                        ShopBkkt shop = (ShopBkkt) parent.getItemAtPosition(position);
                        commodityId = shop.getId();
                        intent.putExtra("bkwmess", shop);
                    } else {
                        Shopping shoppingItem = (Shopping) parent.getItemAtPosition(position);
                        commodityId = shoppingItem.getId();
                        intent.putExtra("ytkmess", shoppingItem);
                    }
                    intent.putExtra("redCouponDetail", couponDetail).putExtra("commodityId", commodityId);
                    // Request code 0 lets onActivityResult close this screen when the detail
                    // screen returns 40055.
                    startActivityForResult(intent, 0);
                }
            });
        }
    }

    /**
     * Renders the coupon's embedded goods list: one entry gets the detailed single layout, several
     * get a checkable list, and none closes the screen.
     */
    public final void showSingleCoupon() {
        if (couponDetail.getCouponInfo().getList().size() == 1) { //只有一个可用商品，直接展示可用商品
            onlyLayout.setVisibility(View.VISIBLE);

            RedCouponDetail.CouponInfo.List commodityMess = couponDetail.getCouponInfo().getList().get(0);
            //商品价格
            String productPrice = "\u00A5" + commodityMess.getPrice().replace(".00", "");

            coverImage.setImageUrl(commodityMess.getCover(), App.imageLoader);
            titleTv.setText(commodityMess.getCourseName() + "—" + commodityMess.getCommodityTitle());

            SpannableString span1 = new SpannableString(productPrice);
            // The span starts at index 1, so the digits are drawn 1.4 times larger and the yen
            // sign keeps its normal size.
            span1.setSpan(new RelativeSizeSpan(1.4f), 1, productPrice.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

            moneyTv.setText(span1);

            // The discount text is chosen in this order: coupon not drawn gives no discount; drawn
            // with mystate "0" gives a discount text by coupon type; any other mystate gives no
            // discount.
            if (TextUtils.equals(couponDetail.getCouponInfo().getIsDraw(), "0")) {     //是否领取过，1领取过 0 未领取过

                onlyDetailTv.setText("暂无优惠");
                afterVolumePriceTv.setVisibility(View.GONE);

            } else if (TextUtils.equals("0", couponDetail.getCouponInfo().getMystate())) {  //策略状态


                if (TextUtils.equals("1", couponDetail.getCouponInfo().getCouponType())) {    //优惠券类型 1.折扣券 2.满减券

                    if (!TextUtils.isEmpty(commodityMess.getDiscount())) {
                        // A discount rate is multiplied by ten to give the label. For example,
                        // "0.85" gives 8.5, so the label reads "8.5折优惠", and "0.8" gives 8.0,
                        // which the ".0" removal turns into "8折优惠". The item's own discount is
                        // used in preference to the coupon-level discountMoney.
                        onlyDetailTv.setText((new BigDecimal(commodityMess.getDiscount().trim()).multiply(BigDecimal.TEN).doubleValue() + "折优惠").replace(".0", ""));
                    } else {
                        onlyDetailTv.setText((new BigDecimal(couponDetail.getCouponInfo().getDiscountMoney().trim()).multiply(BigDecimal.TEN).doubleValue() + "折优惠").replace(".0", ""));
                    }

                } else if (TextUtils.equals("2", couponDetail.getCouponInfo().getCouponType())) {

                    // The item's own threshold is used when present. Otherwise the branch below
                    // falls back to the coupon-level needMoney and discountMoney.
                    if (!TextUtils.isEmpty(commodityMess.getNeedMoney())) {
                        if (TextUtils.equals("0", commodityMess.getNeedMoney()) || TextUtils.equals("0.0", commodityMess.getNeedMoney())
                                || TextUtils.equals("0.00", commodityMess.getNeedMoney())) { //满￥0时，不显示满减两个字
                            onlyDetailTv.setText("¥" + commodityMess.getNeedMoney().replace(".00", ""));
                        } else {
                            // For example, a need money of "100.00" and a discount of "20.00" give
                            // "满100减20".
                            onlyDetailTv.setText("满" + commodityMess.getNeedMoney().replace(".00", "") + "减" + commodityMess.getDiscount().replace(".00", ""));
                        }
                    } else {
                        // A zero threshold is recognised only in the literal forms "0", "0.0" and
                        // "0.00". Any other spelling of zero falls to the "满…减…" text.
                        if (TextUtils.equals("0", couponDetail.getCouponInfo().getNeedMoney()) || TextUtils.equals("0.0", couponDetail.getCouponInfo().getNeedMoney())
                                || TextUtils.equals("0.00", couponDetail.getCouponInfo().getNeedMoney())) { //满￥0时，不显示满减两个字
                            onlyDetailTv.setText("¥" + couponDetail.getCouponInfo().getDiscountMoney().replace(".00", ""));
                        } else {
                            onlyDetailTv.setText("满" + couponDetail.getCouponInfo().getNeedMoney().replace(".00", "") + "减" + couponDetail.getCouponInfo().getDiscountMoney().replace(".00", ""));
                        }
                    }

                }

            }else{
                onlyDetailTv.setText("暂无优惠");
                afterVolumePriceTv.setVisibility(View.GONE);
            }

            String price = null;
            // With an active strategy (mystate "0") the large price shows the item's favorable
            // price; otherwise it repeats the original price.
            if (TextUtils.equals("0", couponDetail.getCouponInfo().getMystate())) {   //优惠信息下的商品价格
                price = "\u00A5" + commodityMess.getFavorablePrice().replace(".00", "");     //优惠信息下 商品现价：Favorableprice
            } else {
                price = "\u00A5" + commodityMess.getPrice().replace(".00", "");
            }
            SpannableString span = new SpannableString(price);
            span.setSpan(new RelativeSizeSpan(1.6f), 1, price.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            onlyGoodsMoneyTv.setText(span);

        } else if (couponDetail.getCouponInfo().getList().size() > 1) { //多个可用商品
            listLayout.setVisibility(View.VISIBLE);
            muchPayLayout.setVisibility(View.VISIBLE);

            muchDetailTv.setText(couponDetail.getCouponInfo().getTitle());
            couponAdapter = new RedCouponAdapter(context, couponDetail.getCouponInfo().getList(), !TextUtils.equals("0", couponDetail.getCouponInfo().getMystate()));
            listView.setAdapter(couponAdapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    RedCouponAdapter.CouponViewHolder holder = (RedCouponAdapter.CouponViewHolder) view.getTag();

                    holder.checkBox.toggle();  //在每次获取点击的item时将对于的checkBox状态改变，同时修改map的值

                    RedCouponAdapter.getCheckedMap().put(position, holder.checkBox.isChecked());
                    updateMuchPrice();
                }
            });
        } else {      //可用商品被删除掉了
            // An empty embedded list closes the screen immediately.
            finish();
        }
    }

    /**
     * Runs on message 1 after the 773 response has filled the lists. It mirrors showSingleCoupon
     * but reads ShopBkkt or Shopping fields, and chooses the list by commodity type.
     */
    public final void refreshCommodityList() {
        if (couponDetail.getCouponInfo().getCommidityType() == 3) {
            if (shopBkktList.size() == 1) {   //单个课程
                onlyLayout.setVisibility(View.VISIBLE);

                ShopBkkt commodityMess = shopBkktList.get(0);
                //商品价格
                String productPrice = "\u00A5" + commodityMess.gettPrice().replace(".00", "");
                //商品封面url
                coverImage.setImageUrl(commodityMess.getCover(), App.imageLoader);
                //商品标题
                titleTv.setText(commodityMess.getTitle() + "-" + commodityMess.getBanxing());

                SpannableString span1 = new SpannableString(productPrice);
                span1.setSpan(new RelativeSizeSpan(1.4f), 1, productPrice.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

                moneyTv.setText(span1);

                if (TextUtils.equals(couponDetail.getCouponInfo().getIsDraw(), "0")) {     //用户是否领取过，1 领取过 0 未领取过

                    onlyDetailTv.setText("暂无优惠");
                    afterVolumePriceTv.setVisibility(View.GONE);

                } else if (TextUtils.equals("0", couponDetail.getCouponInfo().getMystate())) {  //策略状态

                    if (TextUtils.equals("1", couponDetail.getCouponInfo().getCouponType())) {    //优惠券类型 1.折扣券 2.满减券

                        // Unlike showSingleCoupon, the ".0" here is not removed. A discountMoney
                        // of "0.8" therefore shows "8.0折优惠".
                        onlyDetailTv.setText((new BigDecimal(couponDetail.getCouponInfo().getDiscountMoney().trim()).multiply(BigDecimal.TEN).doubleValue() + "折优惠"));

                    } else if (TextUtils.equals("2", couponDetail.getCouponInfo().getCouponType())) {

                        if (TextUtils.equals("0", couponDetail.getCouponInfo().getNeedMoney()) || TextUtils.equals("0.0", couponDetail.getCouponInfo().getNeedMoney())
                                || TextUtils.equals("0.00", couponDetail.getCouponInfo().getNeedMoney())) { //满￥0时，不显示满减两个字
                            onlyDetailTv.setText("¥" + couponDetail.getCouponInfo().getDiscountMoney().replace(".00", ""));
                        } else {
                            onlyDetailTv.setText("满" + couponDetail.getCouponInfo().getNeedMoney().replace(".00", "") + "减" + couponDetail.getCouponInfo().getDiscountMoney().replace(".00", ""));
                        }

                    }

                }else{
                    onlyDetailTv.setText("暂无优惠");
                    afterVolumePriceTv.setVisibility(View.GONE);
                }

                //定义一个变量，在不同的条件下为其赋不同的值
                String price = null;
                if (TextUtils.equals("0", couponDetail.getCouponInfo().getMystate())) {   //优惠信息下的商品价格
                    price = "\u00A5" + commodityMess.getPrice().replace(".00", "");
                } else {
                    price = "\u00A5" + commodityMess.gettPrice().replace(".00", "");
                }

                SpannableString span = new SpannableString(price);
                span.setSpan(new RelativeSizeSpan(1.6f), 1, price.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                onlyGoodsMoneyTv.setText(span);

            } else if (shopBkktList.size() > 1) {  //多个课程
                listLayout.setVisibility(View.VISIBLE);
                // The multi-select pay bar stays hidden on this path. Tapping a row opens its
                // detail screen through the listener set in initViews.
                muchPayLayout.setVisibility(View.GONE);

                // The first argument is passed as an empty string, and the adapter is attached
                // only after it has received the items.
                shoppingAdapter.showBkktItems("", shopBkktList);
                listView.setAdapter(shoppingAdapter);
            } else { //可用商品被删除掉了
                finish();
            }
        } else {

            if (shoppingList.size() == 1) {  //一个可用商品
                onlyLayout.setVisibility(View.VISIBLE);
                //获取课程信息
                Shopping commodityMess = shoppingList.get(0);

                String productPrice = "\u00A5" + commodityMess.getPrice().replace(".00", "");        //原价
                coverImage.setImageUrl(commodityMess.getCoverUrl(), App.imageLoader);

                //商品标题
                if (!TextUtils.isEmpty(commodityMess.getLongTitle())) {
                    titleTv.setText(commodityMess.getLongTitle());
                } else {
                    titleTv.setText(commodityMess.getTitle());
                }

                SpannableString span1 = new SpannableString(productPrice);
                span1.setSpan(new RelativeSizeSpan(1.4f), 1, productPrice.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

                moneyTv.setText(span1);

                if (TextUtils.equals(couponDetail.getCouponInfo().getIsDraw(), "0")) {     //用户是否领取过，1 领取过 0 未领取过

                    onlyDetailTv.setText("暂无优惠");
                    afterVolumePriceTv.setVisibility(View.GONE);

                } else if (TextUtils.equals("0", couponDetail.getCouponInfo().getMystate())) {  //策略状态

                    if (TextUtils.equals("1", couponDetail.getCouponInfo().getCouponType())) {    //优惠券类型 1.折扣券 2.满减券

                        onlyDetailTv.setText((new BigDecimal(couponDetail.getCouponInfo().getDiscountMoney().trim()).multiply(BigDecimal.TEN).doubleValue() + "折优惠"));

                    } else if (TextUtils.equals("2", couponDetail.getCouponInfo().getCouponType())) {

                        if (TextUtils.equals("0", couponDetail.getCouponInfo().getNeedMoney()) || TextUtils.equals("0.0", couponDetail.getCouponInfo().getNeedMoney())
                                || TextUtils.equals("0.00", couponDetail.getCouponInfo().getNeedMoney())) { //满￥0时，不显示满减两个字
                            onlyDetailTv.setText("¥" + couponDetail.getCouponInfo().getDiscountMoney().replace(".00", ""));
                        } else {
                            onlyDetailTv.setText("满" + couponDetail.getCouponInfo().getNeedMoney().replace(".00", "") + "减" + couponDetail.getCouponInfo().getDiscountMoney().replace(".00", ""));
                        }

                    }

                }else{
                    onlyDetailTv.setText("暂无优惠");
                    afterVolumePriceTv.setVisibility(View.GONE);
                }

                //定义一个变量，在不同的条件下为其赋不同的值
                String price = null;

                // For Shopping items, getGoodsPrice is the discounted figure shown under an active
                // strategy.
                if (TextUtils.equals("0", couponDetail.getCouponInfo().getMystate())) {   //优惠信息下的商品价格

                    price = "\u00A5" + commodityMess.getGoodsPrice().replace(".00", "");
                } else {
                    price = "\u00A5" + commodityMess.getPrice().replace(".00", "");
                }

                SpannableString span = new SpannableString(price);
                span.setSpan(new RelativeSizeSpan(1.6f), 1, price.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                onlyGoodsMoneyTv.setText(span);

            } else if (shoppingList.size() > 1) {   //多个可用商品
                listLayout.setVisibility(View.VISIBLE);
                muchPayLayout.setVisibility(View.GONE);

                shoppingAdapter.setShoppingItems(shoppingList);
                listView.setAdapter(shoppingAdapter);
            } else {  //可用商品被删除掉了
                // An empty server result, including a response with zero entries, closes the
                // screen.
                finish();
            }
        }
    }

    /**
     * Opens the detail screen for the single displayed item. Get type "2" reads entry 0 of the
     * embedded list and also passes position 0. The other types read element 0 of whichever
     * fetched list matches the commodity type, so that list must be non-empty.
     */
    public final void openCommodityDetail() {
        String commodityId;
        Intent intent;
        if (TextUtils.equals("2", couponDetail.getCouponInfo().getCouponGetType())) {
            commodityId = couponDetail.getCouponInfo().getList().get(0).getId();
            intent = new Intent(context, LiveMerchandiseDetailActivity.class);
            intent.putExtra("redCouponDetail", couponDetail).putExtra("commodityId", commodityId);
            intent.putExtra("CombinationCouponPostion", 0);
            startActivityForResult(intent, 0);
        } else {
            intent = new Intent(context, LiveMerchandiseDetailActivity.class);
            if (couponDetail.getCouponInfo().getCommidityType() == 3) {
                commodityId = shopBkktList.get(0).getId();
                intent.putExtra("bkwmess", shopBkktList.get(0));
            } else {
                commodityId = shoppingList.get(0).getId();
                intent.putExtra("ytkmess", shoppingList.get(0));
            }
            intent.putExtra("redCouponDetail", couponDetail).putExtra("commodityId", commodityId);
            startActivityForResult(intent, 0);
        }
    }

    @Override
    public void onClick(View v) {
        // A tap is handled only if ClickThrottle reports that its 2000 ms interval has elapsed.
        // This keeps repeated taps from launching duplicate screens or orders.
        if (!ClickThrottle.isIntervalElapsed(2000)) {
            return;
        }
        int i = v.getId();
        if (i == R.id.only_detail_layout) {
            openCommodityDetail();

        } else if (i == R.id.onlypay_suretv) {
            onOnlyPayClick();

        } else if (i == R.id.muchpay_suretv) {
            onMuchPayClick();
        }
    }

    /**
     * When App.isDebugBuild is true, no order is created and the try-login dialog is shown
     * instead. Otherwise the single item's id becomes memberSystemId and is sent to createOrder.
     */
    public final void onOnlyPayClick() {
        if (TextUtils.equals("2", couponDetail.getCouponInfo().getCouponGetType())) {
            if (!App.isDebugBuild) {
                memberSystemId = couponDetail.getCouponInfo().getList().get(0).getId();
                createOrder(memberSystemId);
            } else {
                TryLoginDialog.showTryLoginDialog (context);      //体验账号弹框显示
            }
        } else {
            if (!App.isDebugBuild) {
                if (couponDetail.getCouponInfo().getCommidityType() == 3) {
                    memberSystemId = shopBkktList.get(0).getId();
                    createOrder(memberSystemId);
                } else {
                    memberSystemId = shoppingList.get(0).getId();
                    createOrder(memberSystemId);
                }
            } else {
                TryLoginDialog.showTryLoginDialog (context);      //体验账号弹框显示
            }
        }
    }

    /**
     * memberSystemId and selectedCount are reset first, so a tap with nothing checked leaves
     * memberSystemId null and does nothing further.
     */
    public final void onMuchPayClick() {      //多个商品
        memberSystemId = null;          //设置为空
        selectedCount = 0;              //选中个数为0

        StringBuffer buffer1 = new StringBuffer();
        boolean first = true;
        int position = 0;
        // Checked positions are gathered in the map's iteration order, and their ids are joined
        // with "|". For example, checked ids "a" and "b" give "a|b". position ends as the last
        // checked key seen.
        for (int key : RedCouponAdapter.getCheckedMap().keySet()) {
            if (RedCouponAdapter.getCheckedMap().get(key)) {
                selectedCount++;
                position = key;
                RedCouponDetail.CouponInfo.List checkedcommodityMess = couponDetail.getCouponInfo().getList().get(key);
                if (first) {
                    first = false;
                } else if (!buffer1.toString().endsWith("|")) {
                    buffer1.append("|");
                }
                buffer1.append(checkedcommodityMess.getId());
            }
        }

        // Two or more checked items create one combined order. Exactly one checked item opens its
        // detail screen instead, passing its position, and zero does nothing.
        if (selectedCount > 1) {   //多商品购买模式
            if (!App.isDebugBuild) {
                memberSystemId = buffer1.toString();
                createOrder(memberSystemId);

            } else {
                TryLoginDialog.showTryLoginDialog (context);      //体验账号弹框显示
            }
        } else if (selectedCount == 1) {
            String commodityId = couponDetail.getCouponInfo().getList().get(position).getId();
            Intent intent = new Intent(context, LiveMerchandiseDetailActivity.class);
            intent.putExtra("redCouponDetail", couponDetail).putExtra("commodityId", commodityId);
            intent.putExtra("CombinationCouponPostion", position);
            startActivityForResult(intent, 0);
        }

    }

    /**
     * Every child activity here is started with request code 0, so a 40055 result from any of them
     * reports RESULT_OK to this screen's caller and closes this screen as well.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 40055) {
            if (requestCode == 0) {
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    /**
     * Picks the order endpoint. Commodity type 3 posts "commodityid" to buycourse. Otherwise the
     * first entry of the coupon's goods list decides: isUnit "1" posts "memberSystemId" to
     * buyAllUnit, and anything else posts "memberSystemid", spelled with a lowercase d, to
     * buymember. All three use index 1664.
     */
    public final void createOrder(String memberSystemId) {   //生成支付订单

        HashMap<String, String> map = new HashMap<String, String>(16);
        map.put("uid", App.loadAccount(context).getUid());
        map.put("sessionid", App.loadAccount (context).getSessionid());

        if (couponDetail.getCouponInfo().getCommidityType() == 3) {
            map.put("commodityid", memberSystemId);
            requestApiWithIndex(App.baseUrl + "/order/buycourse", "【支付】生成课程商品订单", map, 1664);
        } else {
            if (TextUtils.equals("1", couponDetail.getGoodsList().get(0).getIsUnit())) {
                map.put("memberSystemId", memberSystemId);
                requestApiWithIndex(App.baseUrl + "/order/buyAllUnit", "打包购买章节课", map, 1664);
            } else {
                map.put("memberSystemid", memberSystemId);
                requestApiWithIndex(App.baseUrl + "/order/buymember", "【支付】生成会员制课程模块订单", map, 1664);
            }
        }

    }

    /**
     * The coupon id sent is myCouponId unless that is empty or "0", in which case the coupon's own
     * couponId is sent. Only the first page of up to 100 entries is requested.
     */
    public final void requestCommodityList() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("uid", App.loadAccount(context).getUid());
        map.put("sessionid", App.loadAccount (context).getSessionid());
        if (TextUtils.isEmpty(couponDetail.getCouponInfo().getMyCouponId()) || TextUtils.equals("0", couponDetail.getCouponInfo().getMyCouponId())) {
            map.put("couponId", couponDetail.getCouponInfo().getCouponId());
        } else {
            map.put("couponId", couponDetail.getCouponInfo().getMyCouponId());
        }

        map.put("pageType", "7");
        map.put("pageIndex", "1");
        map.put("pageSize", "100");
        map.put("from", "androidapp");

        requestApiWithIndex(App.baseUrl + "/commodity/getCommodityList", "获取商品列表", map, 773);
    }

    /**
     * Uses the same coupon-id choice as requestCommodityList but sends no pageType or from
     * parameters.
     */
    public final void requestUsableGoods() {
        HashMap<String, String> map = new HashMap<String, String>();

        map.put("uid", App.loadAccount(context).getUid());
        map.put("sessionid", App.loadAccount (context).getSessionid());
        if (TextUtils.isEmpty(couponDetail.getCouponInfo().getMyCouponId()) || TextUtils.equals("0", couponDetail.getCouponInfo().getMyCouponId())) {
            map.put("couponId", couponDetail.getCouponInfo().getCouponId());
        } else {
            map.put("couponId", couponDetail.getCouponInfo().getMyCouponId());
        }
        map.put("pageIndex", "1");
        map.put("pageSize", "100");

        requestApiWithIndex(App.baseUrl + "/coupon/useableGoods", "【推荐有礼】优惠券试用商品", map, 773);
    }

    @Override
    public void onJsonSuccess(JSONObject json, int index) {
        super.onJsonSuccess(json, index);
        switch (index) {
            case 773:     //课程信息列表
                JSONArray arr;

                if (couponDetail.getCouponInfo().getCommidityType() == 3) {
                    arr = json.optJSONArray("commodityList");
                } else {
                    arr = json.optJSONArray("goodsList");
                }
                if (arr.length() > 0) {
                    for (int i = 0; i < arr.length(); i++) {
                        if (couponDetail.getCouponInfo().getCommidityType() == 3) {
                            ShopBkkt shopBkkt = new Gson().fromJson(arr.optJSONObject(i).toString(), ShopBkkt.class);
                            shopBkktList.add(shopBkkt);
                        } else {
                            Shopping shopping = new Gson().fromJson(arr.optJSONObject(i).toString(), Shopping.class);
                            shoppingList.add(shopping);
                        }
                    }
                }
                messageHandler.sendEmptyMessage(1);
                break;
            case 1664:       //生成订单
                // optString yields an empty string when a key is missing, so both fields are
                // non-null after this branch.
                orderGuid = json.optString("orderguid");
                orderId = json.optString("orderid");
                messageHandler.sendEmptyMessage(1664);
                break;
        }
    }

    @Override
    public void handleOtherMessage(Message msg) {
        super.handleOtherMessage(msg);
        switch (msg.what) {
            case 1:
                refreshCommodityList();
                break;
            case 1664: //生成订单
                // For get type "2", the coupon counts as still valid only when it has a
                // myCouponId, mystate is not "1", and getCountdown is not "0". Otherwise a dialog
                // offers full-price payment: "否" goes back and "是" pays anyway. Other get types go
                // straight to SafePaymentActivity without an expiry check.
                if (TextUtils.equals("2", couponDetail.getCouponInfo().getCouponGetType())) {
                    //【推荐有礼】获取优惠券立即支付可访问之时，需要判断优惠券是否过期，优惠券是否被使用
                    if (!TextUtils.isEmpty(couponDetail.getCouponInfo().getMyCouponId()) && !TextUtils.equals("1", couponDetail.getCouponInfo().getMystate())
                            && !TextUtils.equals("0", getCountdown())) {//倒计时
                        startPayActivity();
                    } else {
                        showTwoButtonAlert("", "该优惠券已失效\n请确认是否原价购买？",
                                "否", new BaseDialog.ButtonCallback() {
                                    @Override
                                    public void onButtonClick(int which, View view) {
                                        onBackPressed();
                                    }
                                },
                                "是", new BaseDialog.ButtonCallback() {
                                    @Override
                                    public void onButtonClick(int which, View view) {
                                        startPayActivity();
                                    }
                                }
                        );
                    }
                } else {
                    startSafePayActivity();
                }
                break;
            default:
                break;
        }
    }

    /**
     * isMuchPay is derived from selectedCount, which only onMuchPayClick sets, so a single-item
     * order carries whatever count was last stored (0 initially). The coupon extras are added only
     * for an unexpired coupon with a myCouponId and mystate "0"; cType is "2" for commodity type 3
     * and "1" otherwise.
     */
    public final void startPayActivity() {  //支付界面
        Intent intent = new Intent(this, PopupWindowPayActivity.class);
        intent.putExtra("orderguid", orderGuid);
        intent.putExtra("memberSystemid", memberSystemId);
        intent.putExtra("isMuchPay", selectedCount > 1);     //是否多商品购买

        if (!TextUtils.isEmpty(couponDetail.getCouponInfo().getMyCouponId()) && TextUtils.equals("0", couponDetail.getCouponInfo().getMystate())) {
            if (!TextUtils.equals("0", getCountdown())) {//倒计时
                intent.putExtra("couponId", couponDetail.getCouponInfo().getMyCouponId());
                intent.putExtra("redCouponDetail", couponDetail);

                if (couponDetail.getCouponInfo().getCommidityType() == 3) {
                    intent.putExtra("cType", "2");
                } else {
                    intent.putExtra("cType", "1");

                }
            }

        }
        intent.putExtra("commidityType", String.valueOf(couponDetail.getCouponInfo().getCommidityType()));
        startActivityForResult(intent, 0);

    }

    /**
     * Attaches the coupon with the same myCouponId and mystate test as startPayActivity but
     * without the countdown check. It also sends the fixed flags accountRecharge false and
     * needSuccesssReturn true.
     */
    public final void startSafePayActivity() {
        Intent intent = new Intent(this, SafePaymentActivity.class);
        intent.putExtra("orderguid", orderGuid);
        intent.putExtra("accountRecharge", false);
        intent.putExtra("needSuccesssReturn", true);
        intent.putExtra("memberSystemid", memberSystemId);

        if (!TextUtils.isEmpty(couponDetail.getCouponInfo().getMyCouponId()) && TextUtils.equals("0", couponDetail.getCouponInfo().getMystate())) {
            intent.putExtra("couponId", couponDetail.getCouponInfo().getMyCouponId());
            if (couponDetail.getCouponInfo().getCommidityType() == 3) {
                intent.putExtra("cType", "2");
            } else {
                intent.putExtra("cType", "1");
            }

        }
        intent.putExtra("commidityType", String.valueOf(couponDetail.getCouponInfo().getCommidityType()));
        startActivityForResult(intent, 0);
    }

    //倒计时
    public String getCountdown() {
        // Starts at "0" and changes only when the end time lies in the future; it then becomes
        // TimeUtil.formatHms of the remaining milliseconds. A passed or equal end time, or any
        // exception in parsing, leaves "0", which callers treat as expired.
        String cutDown = "0";
        long now = System.currentTimeMillis();
        try {
            long endTime = parseEndTime().getTime();
            if (endTime > now) {
                cutDown = TimeUtil.formatHms(endTime - now);
            } else {
                int compare = now < endTime ? -1 :
                        (now == endTime ? 0 : 1);
            }
        } catch (Exception e) {
        }
        return cutDown;
    }

    //汇总选中商品的原价与优惠后价格
    public final void updateMuchPrice() {
        Double muchAllCoursePrice = 0.0D;
        Double muchAllCourseAfterPrice = 0.0D;
        Iterator<Integer> it = RedCouponAdapter.getCheckedMap().keySet().iterator();
        while (it.hasNext()) {
            int key = it.next();
            if (RedCouponAdapter.getCheckedMap().get(key)) {

                // The map keys are list positions, so every checked key must index a valid entry
                // in the coupon's embedded list.
                RedCouponDetail.CouponInfo.List selectedcommodity = couponDetail.getCouponInfo().getList().get(key);
                //组合优惠券总金额
                muchAllCoursePrice += Double.parseDouble(selectedcommodity.getPrice());

                if (TextUtils.equals("0", couponDetail.getCouponInfo().getMystate())) {   //优惠信息下的商品价格

                    // A negative favorable price adds nothing, so the discounted total cannot be
                    // lowered below the sum of the other items.
                    if (Double.parseDouble(selectedcommodity.getFavorablePrice()) < 0) {
                        muchAllCourseAfterPrice += 0.0D;  //优惠后价格为负时按0计
                    } else {
                        muchAllCourseAfterPrice += Double.parseDouble(selectedcommodity.getFavorablePrice());
                    }

                } else {
                    muchAllCourseAfterPrice += Double.parseDouble(selectedcommodity.getPrice());
                }
            }


        }

        // The double total is printed with String.valueOf, then ".00" and ".0" are stripped. For
        // example, prices "100.00" and "199.00" sum to 299.0, which is shown as "¥299".
        muchCombinationCouponPriceTv.setText("\u00A5" + String.valueOf(muchAllCoursePrice).replace(".00", "").replace(".0", ""));        //原价

        String afterCoupon = "\u00A5" + AppUtils.format2Decimals(muchAllCourseAfterPrice).replace(".00", "").replace(".0", "");    //优惠后价格

        SpannableString spanMuch = new SpannableString(afterCoupon);
        // The span starts at index 1, so the yen sign stays at normal size while the amount is
        // drawn 1.6 times larger, matching the single-item price.
        spanMuch.setSpan(new RelativeSizeSpan(1.6f), 1, afterCoupon.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        muchGoodsMoneyTv.setText(spanMuch);
    }


    @Override
    public void initStatusBar() {
        // Passes true to PermissionUtil.setStatusBarLightMode when the base activity sets up the
        // status bar.
        PermissionUtil.setStatusBarLightMode(this, true);
    }
}
