/*
 * Opens a purchase confirmation screen that creates an order on the server as soon as it starts,
 * shows the order rows and price, lets the user apply a coupon, and hands off to the payment
 * screen. onCreate reads the intent extras, then fires the order request and the official-account
 * info request. The order reply stores the order guid, asks for order details and fills the rows.
 * The detail reply sets the real and member prices. Coupon pages arrive under index 2089,
 * auto-pick a coupon, and post a message whose handler recomputes the total. Shared fields such as
 * price, selectedIndex, pendingIndex and selectedCoupon carry the state between these callbacks,
 * the coupon dialog and the pay button.
 */
package com.prisavan.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.prisavan.App;
import com.prisavan.bean.Account;
import com.prisavan.bean.AppGZHInfo;
import com.prisavan.bean.CommodityData;
import com.prisavan.bean.ConfirmationOrdersData;
import com.prisavan.bean.SelectServices;
import com.prisavan.bean.UseableCoupon;
import com.prisavan.fragments.HomeFragment;
import com.prisavan.view.MyListView;
import com.prisavan.view.xlist.XListView;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import cn.talnono.R;

import app.dialog.CouponDialog;
import app.dialog.CustomDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.config.WechatConfig;

import app.util.AppLog;
import app.util.AppUtils;
import app.util.DateUtil;
import app.util.EmptyUtils;
import app.util.PermissionUtil;
import app.util.TryLoginDialog;
import app.util.WxFunctionUtil;

import app.adapter.CouponAdapter;
import app.adapter.ConfirmationOrdersAdapter;

/**
 * 确认订单
 */

public class ConfirmationOrdersActivity extends BaseApiActivity implements View.OnClickListener, XListView.XListViewListener {
    /**
     * Parsed from the "commodityData" extra and null when that extra is absent. Its id, which may
     * hold several ids joined by "|", goes into the order and coupon requests, and its price is
     * replaced by the order reply's orderprice.
     */
    public CommodityData commodity;
    /**
     * Source marker from the "fromid" extra, defaulting to 0. Values 1 and 5 select the member
     * order endpoint. With 3 the cover is sent as "-1", and with 5 the course title is.
     */
    public int fromId;
    /**
     * Coupon id requested by the caller. When set, the coupon auto-pick stops at the coupon with
     * this id.
     */
    public String couponId;
    /**
     * Index into coupons of the applied coupon, or -1 when none is applied.
     */
    public int selectedIndex = -1;
    /**
     * Coupon chosen in the dialog but not yet confirmed. onCouponConfirm copies it into
     * selectedIndex, and -1 means the choice was cleared.
     */
    public int pendingIndex = -1;
    public Account account;
    /**
     * Order guid from the order reply. The pay button passes it to the payment screen, and
     * requestOrderDetail uses it.
     */
    public String orderGuid;
    /**
     * Numeric price used for coupon thresholds. fillOrderItems first sets it from the commodity
     * price, and the detail reply later replaces it with realprice.
     */
    public double price;
    /**
     * 是否是，打包购买
     */
    public boolean isUnit = false;
    public LinearLayout advertisementLayout;
    /**
     * 邀请好友
     */
    public RelativeLayout inviteHelpLayout;
    /**
     * 邀人购买
     */
    public RelativeLayout inviteBuyLayout;
    /**
     * 邀请有礼标签
     */
    public RelativeLayout fuzuLayout;

    // 已购买成功
    public static boolean paid;
    public MyListView orderList;
    public List<ConfirmationOrdersData> orderItems;
    public SelectServices.ListBean service;
    public String orderId;
    public AppGZHInfo gzhInfo;
    public TextView amountText;
    public TextView totalText;
    public TextView payText;
    public TextView subtractText;
    public boolean isVip;

    /**
     * Price strings from the detail reply. discountedPriceText ends up as realprice minus cutPrice
     * for members and equals realprice otherwise. All coupon maths starts from
     * discountedPriceText.
     */
    public String discountedPriceText;
    public String realPriceText;
    public RelativeLayout couponLayout, useCouponLayout;
    public LinearLayout noCouponLayout, haveCouponLayout;

    public TextView vipText;
    //优惠券使用标识
    public int useFlag = 0;

    public TextView titleText;

    public TextView discountText;

    //优惠券数据
    public List<UseableCoupon> coupons;
    public UseableCoupon selectedCoupon;
    public CouponAdapter couponAdapter;
    public XListView couponListView;
    /**
     * One-based page of the coupon list. onRefresh resets it to 1 and onLoadMore increments it.
     * Request errors and failures step it back so the same page can be asked again.
     */
    public int pageIndex = 1;
    public int pageSize = 8;
    /**
     * Page count derived from the coupon reply's count. It limits load-more.
     */
    public int totalPages;
    /**
     * Only request code 0, the one used for the payment screen, together with this specific result
     * code marks a completed purchase. It then passes the result on to the caller, sets the static
     * paid flag and closes the screen.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 40055 && requestCode == 0) {
            setResult(resultCode);
            paid = true;
            finish();
        }
    }

    @Override
    public void initStatusBar() {
        super.initStatusBar();
        // If light status bar mode can't be applied, a fixed colour is set instead so the bar
        // stays legible.
        if (!PermissionUtil.setStatusBarLightMode(this, true)) {
            PermissionUtil.setStatusBarColor(this, 1426063360);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirmation_orders);

        // The account must be loaded before requestBuyOrder, because that call reads the uid and
        // session id from it.
        account = App.loadAccount(this);

        // 获取intent传递过来的数据
        readIntentExtras();
        // readIntentExtras has to run first, since the order request depends on commodity, isUnit
        // and fromId. The views are looked up afterwards, yet the reply handlers that fill them
        // use these fields.
        requestBuyOrder();
        requestGzhInfo();
        initViews();
        setBottomMargin(154);
    }

    //填充订单项目
    public void fillOrderItems() {
        // Builds the order rows and top-level prices from the commodity. It does nothing when no
        // commodity was passed, and because orderItems is never cleared, each call adds its rows
        // to those already present.
        if (commodity != null) {
            if (orderItems == null) {
                orderItems = new ArrayList<>();
            }
            // For a combined id such as "a|b", each part is searched in every class-type entry of
            // every course in the list. Rows follow the order of the ids, and an id matched in
            // several entries yields several rows.
            if (commodity.getId().contains("|")) {
                String[] ids = commodity.getId().split("\\|");
                for (int i = 0; i < ids.length; i++) {
                    for (int j = 0; j < commodity.getList().size(); j++) {
                        for (int k = 0; k < commodity.getList().get(j).getBanxinglist().size(); k++) {
                            if (ids[i].equals(commodity.getList().get(j).getBanxinglist().get(k).getId())) {
                                // Each row holds cover, title in book quotes, class-type title,
                                // validity and price. The "-1" placeholders follow the fromId
                                // rules.
                                orderItems.add(new ConfirmationOrdersData(
                                        fromId == 3 ? "-1" : commodity.getList().get(j).getBanxinglist().get(k).getCover(),
                                        fromId == 5 ? "-1" : "《" + commodity.getList().get(j).getTitle() + "》",
                                        commodity.getList().get(j).getBanxinglist().get(k).getTitle(), commodity.getValidity(),
                                        commodity.getList().get(j).getBanxinglist().get(k).getPrice()));
                            }
                        }
                    }
                }
            } else {
                // A single id produces one row from the commodity's own fields.
                orderItems.add(new ConfirmationOrdersData(
                        fromId == 3 ? "-1" : commodity.getCover(), fromId == 5 ? "-1" : "《" + commodity.getCoursename() + "》",
                        commodity.getTitle(), commodity.getValidity(), commodity.getPrice()));
            }
            orderList.setAdapter(new ConfirmationOrdersAdapter(this, orderItems));
            amountText.setText("￥" + commodity.getPrice());
            // The total first shows the plain commodity price formatted to two decimals.
            // refreshPriceText or updatePriceByCoupon replace it later.
            totalText.setText("￥" + AppUtils.format2Decimals(Double.valueOf(Double.parseDouble(commodity.getPrice()))));
            // Double.parseDouble throws when the price is null or not numeric, so the order reply
            // has to provide a parsable orderprice.
            price = Double.parseDouble(commodity.getPrice());
            // The promo area depends on two service flags, each counted as on only when it equals
            // "1". With only the free flag on, the invite-help row shows. With only the extension
            // flag on, the invite-buy row shows. With both on, both rows show. With neither on,
            // the whole area is hidden. If no service was passed, nothing changes.
            if (!EmptyUtils.isEmpty2(service)) {
                if ("1".equals(service.getIsShowFree()) || "1".equals(service.getIsJoinExtension())) {
                    if ("1".equals(service.getIsShowFree()) && !"1".equals(service.getIsJoinExtension())) {
                        // 打开克免费邀请有礼
                        advertisementLayout.setVisibility(View.VISIBLE);
                        inviteHelpLayout.setVisibility(View.VISIBLE);
                        inviteBuyLayout.setVisibility(View.GONE);
                        fuzuLayout.setVisibility(View.INVISIBLE);
                    } else if (!"1".equals(service.getIsShowFree()) && "1".equals(service.getIsJoinExtension())) {
                        // 打开邀人购买
                        advertisementLayout.setVisibility(View.VISIBLE);
                        inviteHelpLayout.setVisibility(View.GONE);
                        inviteBuyLayout.setVisibility(View.VISIBLE);
                        fuzuLayout.setVisibility(View.INVISIBLE);

                        // When WxFunctionUtil reports function 0 as blocked, the whole invite-buy
                        // area is hidden again.
                        if (WxFunctionUtil.isFunctionBlocked(0)) {
                            advertisementLayout.setVisibility(View.GONE);
                        }

                    } else if ("1".equals(service.getIsShowFree()) && "1".equals(service.getIsJoinExtension())) {
                        // 全部展示，全部有优惠
                        advertisementLayout.setVisibility(View.VISIBLE);
                        inviteHelpLayout.setVisibility(View.VISIBLE);
                        inviteBuyLayout.setVisibility(View.VISIBLE);
                        fuzuLayout.setVisibility(View.GONE);
                        // With both flags on, a blocked function only makes the invite-buy row
                        // invisible, so the help row keeps its place.
                        if (WxFunctionUtil.isFunctionBlocked(0)) {
                            inviteBuyLayout.setVisibility(View.INVISIBLE);
                        }
                    }
                } else {
                    // Neither flag is on, so the promo area is hidden.
                    advertisementLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Looks up the views and wires the click handlers for pay, coupon, invite-help and invite-buy.
     * It also creates the empty coupon list that the coupon reply and dialog rely on.
     */
    public final void initViews() {
        orderList = findViewById(R.id.id_my_list);
        amountText = findViewById(R.id.id_amount);
        totalText = findViewById(R.id.id_total);
        subtractText = findViewById(R.id.id_subtract);
        payText = findViewById(R.id.id_pay);
        titleText = findViewById(R.id.title);
        discountText = findViewById(R.id.discountMoney);
        payText.setOnClickListener(this);
        couponLayout = findViewById(R.id.id_tokuten);
        couponLayout.setOnClickListener(this);
        noCouponLayout = findViewById(R.id.no_tokutens);
        haveCouponLayout = findViewById(R.id.hava_tokutens);
        useCouponLayout = findViewById(R.id.use_tokuten);
        vipText = findViewById(R.id.id_tv_vip);

        inviteHelpLayout = findViewById(R.id.invita_help);
        inviteHelpLayout.setOnClickListener(this);
        inviteBuyLayout = findViewById(R.id.invita_buy);
        inviteBuyLayout.setOnClickListener(this);

        fuzuLayout = findViewById(R.id.fuzu_view);

        advertisementLayout = findViewById(R.id.advertisement);

        coupons = new ArrayList<>();

    }


    /**
     * 获取intent传递过来的数据
     */
    public final void readIntentExtras() {
        // 获取传递过来的课程商品对象
        if (getIntent().getStringExtra("commodityData") != null
                && !getIntent().getStringExtra("commodityData").isEmpty()) {
            // Each JSON extra is parsed only when present and non-empty, so commodity and service
            // stay null otherwise.
            Gson gson = new Gson();
            commodity = gson.fromJson(getIntent().getStringExtra("commodityData"), CommodityData.class);
        }
        // 获取跳转来源标识
        fromId = getIntent().getIntExtra("fromid", 0);
        couponId = getIntent().getStringExtra("couponId");

        // 获取是否是，打包购买
        isUnit = getIntent().getBooleanExtra("isUnit", false);
        // 获取优惠券使用标识
        useFlag = getIntent().getIntExtra("useFlag", 0);

        // 获取传递过来的邀请好友对象
        if (getIntent().getStringExtra("services") != null
                && !getIntent().getStringExtra("services").isEmpty()) {
            Gson gson = new Gson();
            service = gson.fromJson(getIntent().getStringExtra("services"), SelectServices.ListBean.class);
        }
    }

    /**
     * Routes taps on pay, the two invite rows and the coupon row. When App.isDebugBuild is set,
     * pay and invite-buy show the try-login dialog instead.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.id_pay://支付
                if (!App.isDebugBuild) {
                    // 跳转到支付订单界面
                    Intent intent1 = new Intent(this, SafePaymentActivity.class);
                    intent1.putExtra("orderguid", orderGuid);//	订单的guid
                    intent1.putExtra("accountRecharge", false);// 是否是充值 true 充值  false 购买
                    intent1.putExtra("needSuccesssReturn", true);// 购买成功后返回使用
                    intent1.putExtra("memberSystemid", commodity.getId());// 订单的项目id 多个以|隔开
                    // Coupon extras are added only when a coupon is applied, as both its id and
                    // its JSON form.
                    if (!EmptyUtils.isEmpty2(selectedCoupon) && selectedCoupon != null) {
                        intent1.putExtra("couponId", selectedCoupon.getCouponId());//使用优惠券的id
                        Gson gson = new Gson();
                        intent1.putExtra("couponIds", gson.toJson(selectedCoupon));//使用优惠券的对象
                    }
                    // Request code 0 is the value onActivityResult checks for.
                    startActivityForResult(intent1, 0);
                    break;
                } else {
                    TryLoginDialog.showTryLoginDialog(context);
                }
                break;
            case R.id.invita_help:
                // 邀请有礼微信好友点击事件
                showWechatDialog();
                break;
            case R.id.invita_buy:
                if (!App.isDebugBuild) {
                    // The break inside the branch skips the dialog in the else branch, and the
                    // break after it ends the case.
                    startInvitation();
                    break;
                } else {
                    TryLoginDialog.showTryLoginDialog(context);
                }
                break;
            case R.id.id_tokuten:
                showCouponDialog();
                break;
        }
    }

    /**
     * Opens the invite screen only when a service was passed. For example, commission proportion
     * 0.1 and price 200 give 20.0 as cumulativePrice.
     */
    public void startInvitation() {
        // 跳转邀请好友界面
        if (!EmptyUtils.isEmpty2(service)) {
            Double cumulativePrice = Double.parseDouble(service.getCommissionProportion()) * Double.parseDouble(service.getPrice());
            startActivity(new Intent(context, InvitationFriend.class)
                    .putExtra("commdityid", service.getMemberSystemid())
                    .putExtra("categoryId", String.valueOf(App.loadSelectedCategory().homeSelectCourse.getCategoryId()))
                    .putExtra("cumulativePrice", cumulativePrice)
                    .putExtra("zekou", service.getCommissionProportion()));
        }
    }

    /**
     * 显示微信公众号
     */
    public void showWechatDialog() {
        // Shows the follow-official-account dialog. The QR image and name come from gzhInfo, so if
        // the info reply hasn't arrived yet, the dialog keeps its layout defaults.
        CustomDialog mDialog = new CustomDialog(context, 0, 0, View.inflate(context, R.layout.dialog_wx_attention_new,
                null), R.style.MyDialogStyle);
        mDialog.show();

        ImageView no_Display_Img = mDialog.findViewById(R.id.no_display_img);//不再显示
        NetworkImageView mImgcode = mDialog.findViewById(R.id.qr_code_niv);//公众号二维码
        TextView wxName = mDialog.findViewById(R.id.id_title);//微信公众号昵称

        if (!EmptyUtils.isEmpty2(gzhInfo)) {
            // 设置微信公众号二维码图片
            if (!"".equals(gzhInfo.getQrCode())
                    && !EmptyUtils.isEmpty2(gzhInfo.getQrCode())) {
                mImgcode.setImageUrl(gzhInfo.getQrCode(), App.imageLoader);
            }
            // 设置微信公众号
            if (!"".equals(gzhInfo.getGzhName())
                    && !EmptyUtils.isEmpty2(gzhInfo.getGzhName())) {
                wxName.setText(gzhInfo.getGzhName());
            } else {
                // A fallback name is shown when the reply has no account name.
                wxName.setText("示例公众号");
            }
        }

        // 不再显示此对话框
        mDialog.findViewById(R.id.no_display).setOnClickListener(view -> toggleSelect(no_Display_Img, view));

        // 提交按钮
        mDialog.findViewById(R.id.btn_go).setOnClickListener(view -> openHomeFromDialog(mDialog, view));

        // 关闭窗口
        mDialog.findViewById(R.id.dialog_close).setOnClickListener(view -> dismissDialog(mDialog, view));

    }

    /**
     * 提交跳转方法
     *
     * @param mDialog
     * @param view
     */
    private void openHomeFromDialog(CustomDialog mDialog, View view) {
        mDialog.dismiss();
        // With a non-empty activity id, subscription is requested for that id. Otherwise the
        // generic subscribe flow opens. This reads service, which is null when no "services" extra
        // was given.
        if (!"".equals(service.getZfActivityId())) {
            HomeFragment.requestWechatSubscribe(context, service.getZfActivityId());
        } else {
            HomeFragment.openWechatSubscribe(context);
        }
    }

    /**
     * Flips the selected state of the do-not-show-again icon on each tap.
     */
    public static void toggleSelect(ImageView imageView, View view) {
        if (imageView.isSelected()) {
            imageView.setSelected(false);
        } else {
            imageView.setSelected(true);
        }
    }

    public static void dismissDialog(CustomDialog mDialog, View view) {
        mDialog.dismiss();
    }


    /**
     * Creates the order and picks one endpoint. isUnit takes precedence and uses the bundle
     * endpoint. Otherwise fromId 1 or 5 uses the member endpoint, and anything else uses the
     * course endpoint. Index 22 and index 1664 are handled the same way in onJsonSuccess.
     */
    public final void requestBuyOrder() {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", account.getUid());
        params.put("sessionid", account.getSessionid());
        params.put("market", App.channelName);
        if (isUnit) {
            // commodity must be non-null here, because getId is called on it in every branch.
            params.put("memberSystemId", commodity.getId());// 会员系统id，多个以|隔开
            requestApiWithIndex(App.serverUrl + "/order/buyAllUnit", "打包购买章节课", params, 22);
        } else {
            if (fromId == 1 || fromId == 5) {
                params.put("memberSystemid", commodity.getId());// 会员系统id，多个以|隔开
                requestApiWithIndex(App.serverUrl + "/order/buymember", "【支付】生成会员制课程模块订单", params, 22);
            } else {
                params.put("commodityid", commodity.getId());// 课程商品id，多个以|隔开
                requestApiWithIndex(App.serverUrl + "/order/buycourse", "【支付】生成课程商品订单", params, 1664);
            }
        }
    }

    /**
     * Rolls back the page step from onLoadMore so a retry asks for the same page. It then ends the
     * list spinners without updating the refresh time.
     */
    @Override
    public void onRequestError(int index) {
        super.onRequestError(index);
        if (pageIndex > 1) {
            pageIndex--;
        }
        //刷新优惠券
        if (!EmptyUtils.isEmpty2(couponListView)
                && couponListView != null) {
            stopListRefresh(false);
        }
    }

    /**
     * Same rollback as onRequestError, applied to failed requests.
     */
    @Override
    public void onRequestFailed(int index) {
        super.onRequestFailed(index);
        if (pageIndex > 1) {
            pageIndex--;
        }
        //刷新优惠券
        if (!EmptyUtils.isEmpty2(couponListView)
                && couponListView != null) {
            stopListRefresh(false);
        }
    }

    /**
     * Fetches the official-account info under index 337009. The reply is stored in gzhInfo for the
     * follow dialog and onResume.
     */
    public void requestGzhInfo() {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.loadAccount(context).getUid());
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("market", App.channelName);
        params.put("categoryId", String.valueOf(App.loadSelectedCategory().homeSelectCourse.getCategoryId()));
        doRequest(App.serverUrl + "/userInfo/getAppGZHInfo", "【首页】获取公众号信息",
                params, 337009, true, true);
    }

    /**
     * Shows the member price when isVip is set and the real price otherwise. Both strings come
     * from the detail reply, and parseDouble throws if the chosen one is still null or empty.
     */
    public final void refreshPriceText() {
        if (isVip) {
            totalText.setText("￥" + AppUtils.format2Decimals(Double.valueOf(Double.parseDouble(discountedPriceText))));
        } else {
            totalText.setText("￥" + AppUtils.format2Decimals(Double.valueOf(Double.parseDouble(realPriceText))));
        }
    }


    /**
     * A class type of 1 or 0 left in WechatConfig shows the auth dialog, passing true or false
     * respectively. The type is then reset to -1 so the dialog appears once per request.
     */
    @Override
    public void onResume() {
        super.onResume();
        String nickName = "";
        if (!EmptyUtils.isEmpty2(gzhInfo)) {
            if (!"".equals(gzhInfo.getGzhName())) {
                nickName = gzhInfo.getGzhName();
            }
        }
        //公众号一键授权，是否需要弹窗
        int classType = WechatConfig.selectedClassType;
        if (classType == 1) {
            HomeFragment.showWechatAuthDialog(context, nickName, true);
            WechatConfig.selectedClassType = -1;
        } else if (classType == 0) {
            HomeFragment.showWechatAuthDialog(context, nickName, false);
            WechatConfig.selectedClassType = -1;
        }
    }

    @Override
    public void onJsonSuccess(JSONObject json, int index) {
        super.onJsonSuccess(json, index);
        // Every successful reply ends the coupon list's refresh and load-more spinners once that
        // list exists, whichever request it answers.
        if (!EmptyUtils.isEmpty2(couponListView) && couponListView != null) {
            stopListRefresh(true);
        }
        switch (index) {
            case 22://待支付    生成订单
            case 1664://待支付  生成课程商品订单
                // On errcode 0 the order fields are stored and the commodity price is replaced by
                // orderprice. The detail request and fillOrderItems then both use the new values.
                if (json.optInt("errcode") == 0) {
                    orderGuid = json.optString("orderguid");//订单guid
                    orderId = json.optString("orderid");//	订单编号
                    commodity.setPrice(json.optString("orderprice"));
                    requestOrderDetail(orderGuid);
                    fillOrderItems();

                }
                break;
            // Order detail reply.
            case 2:
                if (json.has("courselist")) {
                    JSONArray mArray = json.optJSONArray("courselist");
                    if (mArray != null && mArray.length() > 0) {
                        JSONObject oo = mArray.optJSONObject(0);
                        if (oo.has("type")) {
                            String type = oo.optString("type");
                            // Member level is checked only when the reply's categoryId isn't
                            // "1424" and the first course's type is "open" or "update". Otherwise
                            // isVip keeps its previous value, which starts as false.
                            if (!TextUtils.equals("1424", json.optString("categoryId"))) {
                                if (type.equals("open") || type.equals("update")) {
                                    checkMemberLevel();//获取用户等级
                                }
                            }

                        }
                    }
                }
                discountedPriceText = json.optString("cutPrice");
                String costPrice = json.optString("costprice");
                realPriceText = json.optString("realprice");
                price = Double.parseDouble(realPriceText);
                // For members with a non-empty cutPrice, the member price is realprice minus
                // cutPrice. For example, 100 and 20 give "80.0". Everyone else pays realprice.
                if (isVip && !"".equals(discountedPriceText) && discountedPriceText != null && !discountedPriceText.isEmpty()) {
                    discountedPriceText = String.valueOf(price - Double.parseDouble(discountedPriceText));
                } else {
                    discountedPriceText = realPriceText;
                }
                refreshPriceText();
                amountText.setText("￥" + realPriceText);
                // The coupon row is made visible only for members.
                if (isVip) {
                    couponLayout.setVisibility(View.VISIBLE);
                }

                break;
            case 337009://公众号信息
                // Parsed from the whole reply, so the fields of AppGZHInfo map to the reply's
                // top-level keys.
                gzhInfo = new Gson().fromJson(json.toString(), AppGZHInfo.class);
                break;
            case 2089:
                try {
                    if (json.optInt("errcode") == 0) {
                        JSONArray couponList = json.getJSONArray("couponList");
                        int count = json.optInt("count");
                        // Pages are rounded up. For example, count 16 with page size 8 gives 2
                        // pages, and count 17 gives 3. A count of 0 gives 1, so the first page is
                        // also the last.
                        if (count > 0) {
                            if (count % pageSize == 0) {
                                totalPages = count / pageSize;
                            } else {
                                totalPages = count / pageSize + 1;
                            }
                        } else {
                            totalPages = count / pageSize + 1;
                        }
                        // Load-more stays on only while more pages remain after the current one.
                        if (pageIndex >= 1 && pageIndex < totalPages) {
                            setLoadMoreEnable(true);
                        } else {
                            setLoadMoreEnable(false);
                        }
                        // An empty page clears coupons and the selection and hides the coupon
                        // area.
                        if (!EmptyUtils.isEmpty2(couponList) && couponList.length() > 0) {
                            long nowTime = System.currentTimeMillis();
                            // Page 1 replaces the list, and later pages append to it. The
                            // auto-pick below then runs over all coupons loaded so far.
                            if (1 == pageIndex) {
                                coupons.clear();
                            }
                            for (int i = 0; i < couponList.length(); i++) {
                                Gson gson = new Gson();
                                UseableCoupon coupon = gson.fromJson(couponList.getString(i), UseableCoupon.class);
                                coupon.setSelect(false);//  默认全不选
                                coupons.add(coupon);
                            }

                            // Holds the remaining milliseconds of the best fitting coupon found
                            // so far.
                            long previousTime = Long.MAX_VALUE;//已选优惠券的剩余毫秒数
                            // Auto-pick keeps the coupon that fits the price and ends soonest. For
                            // example, at price 100, coupon A (needs 50, ends in 2 days), B (needs
                            // 200) and C (needs 0, ends in 1 day) lead to A being picked first, B
                            // being skipped and C replacing A, so C is chosen.
                            selectedIndex = -1;
                            for (int i = 0; i < coupons.size(); i++) {
                                String endTime = coupons.get(i).getEndtime();
                                // Endtime must parse as a date-time. The remaining time in
                                // milliseconds is negative for a coupon that has already ended.
                                long endDate = DateUtil.parseDateTime(endTime).getTime();
                                long phase_days = (endDate - nowTime);  // 相差毫秒
                                coupons.get(i).setSelect(false);
                                if (!EmptyUtils.isEmpty2(couponId) && couponId != null) {
                                    //使用了指定的优惠券，则自动切换
                                    if (couponId.equals(coupons.get(i).getCouponId())) {
                                        // The requested coupon wins outright and the scan stops,
                                        // even if it exceeds the price threshold.
                                        selectedIndex = i;
                                        break;
                                    }
                                    // Until the requested coupon turns up, coupons whose threshold
                                    // fits the price are picked as they come, the first or any
                                    // that ends sooner than the best so far, so a later match
                                    // can overwrite this choice.
                                    if (Double.parseDouble(coupons.get(i).getNeedMoney()) <= price
                                            && (i == 0 || phase_days < previousTime)) {
                                        selectedIndex = i;
                                    }
                                } else if (Double.parseDouble(coupons.get(i).getNeedMoney()) <= price
                                        && (i == 0 || phase_days < previousTime)) {
                                    //没有选择优惠券，自动选择在价格范围内的
                                    selectedIndex = i;
                                }
                                // Updated only when this coupon was picked, so the comparison is
                                // always with the best one so far.
                                if (selectedIndex == i) {
                                    previousTime = phase_days;
                                }
                            }
                            // The chosen coupon is marked and shown, and pendingIndex is set so
                            // the dialog opens with it selected.
                            if (selectedIndex != -1) {
                                coupons.get(selectedIndex).setSelect(true);
                                selectedCoupon = coupons.get(selectedIndex);
                                showCouponArea(true);
                                pendingIndex = selectedIndex;//保存优惠券位置
                            } else {
                                selectedCoupon = null;
                                showCouponArea(false);
                            }
                            // The price is recomputed through the message handler, which calls
                            // updatePriceByCoupon.
                            messageHandler.obtainMessage(2089).sendToTarget();
                        } else {//没有可用优惠券，需要刷新数据
                            showCouponArea(false);
                            coupons.clear();//清空优惠券
                            selectedCoupon = null;
                            if (!EmptyUtils.isEmpty2(couponAdapter) && couponAdapter != null) {
                                couponAdapter.clear();//清除已选定的
                            }
                        }
                    } else {
                        showCouponArea(false);
                    }
                } catch (JsonParseException exception) {
                    exception.printStackTrace();
                } catch (JSONException exception) {
                    exception.printStackTrace();
                }
                break;
        }
    }

    /**
     * Ends both spinners. Only after a success does it stamp the refresh time and redraw the
     * coupon adapter.
     */
    public final void stopListRefresh(boolean resetTime) {
        couponListView.stopRefresh();
        couponListView.stopLoadMore();
        if (resetTime) {
            couponListView.setRefreshTime(AppUtils.formatNow("yyyy-MM-dd HH:mm:ss"));
            if (!EmptyUtils.isEmpty2(couponAdapter)) {
                if (couponAdapter != null) {
                    couponAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Enables pull-to-load only when asked to and the current page is before the last one. It does
     * nothing before the coupon dialog has created the list view.
     */
    public final void setLoadMoreEnable(boolean enable) {
        if (!EmptyUtils.isEmpty2(couponListView) && couponListView != null) {
            if (enable && (pageIndex < totalPages)) {
                couponListView.setPullLoadEnable(true);
            } else {
                couponListView.setPullLoadEnable(false);
            }
        }
    }

    /**
     * Requests the order details under index 2. The reply sets the real and member prices.
     */
    public final void requestOrderDetail(String mOrderguid) {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", account.getUid());
        params.put("sessionid", account.getSessionid());
        params.put("orderguid", mOrderguid);
        params.put("market", App.channelName);
        doRequest(App.serverUrl + "/order/getOrderDetail", "【我的订单】订单详情", params, 2, true, true);
    }

    /**
     * 获取可用的优惠券列表
     **/
    public void requestUsableCoupons() {
        // Requests one page of usable coupons for the commodity id, using the current pageIndex
        // and pageSize. The reply arrives under index 2089.
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", account.getUid());
        params.put("sessionid", account.getSessionid());
        params.put("id", commodity.getId());
        params.put("pageIndex", String.valueOf(pageIndex));
        params.put("pageSize", String.valueOf(pageSize));
        requestApiWithIndex(App.serverUrl + "/coupon/useableCoupon", "【推荐有礼】h5购买会员制商品时选择优惠券",
                params, 2089);
    }

    @Override
    public void handleOtherMessage(Message msg) {
        super.handleOtherMessage(msg);
        // Runs after the coupon reply has posted its message.
        if (msg.what == 2089) {//可用优惠券列表返回
            updatePriceByCoupon();
        }
    }


    /**
     * 根据优惠券的类型，计算实际价格
     **/
    public void updatePriceByCoupon() {
        // With no coupon applied it only resets the display, and only when coupons were loaded. In
        // that case it hides the coupon area and shows the plain price.
        if (EmptyUtils.isEmpty2(selectedCoupon) || selectedCoupon == null) {
            if (selectedIndex == -1) {
                if (coupons.size() > 0) {
                    showCouponArea(false);
                    refreshPriceText();
                }
            }
            return;
        }
        // Coupon types other than "1" and "2" leave the prices unchanged.
        switch (selectedCoupon.getCouponType()) {
            case "1": {//“1”折扣券，“2”金额券
                //原价*折扣＝折现，原价－折现＝减去金额
                //省去xxx元
                Double discount = Double.parseDouble(selectedCoupon.getDiscountMoney());
                Double price = Double.parseDouble(discountedPriceText);
                Double discountNow = price * discount;
                String subtract = AppUtils.format2Decimals(price - discountNow);
                titleText.setText(selectedCoupon.getTitle());
                subtractText.setText("-￥" + subtract);
                // BigDecimal turns the fraction into the label, so 0.8 shows as 8.0 and not as a
                // binary rounding of 0.8 times 10.
                discountText.setText(String.valueOf(BigDecimal.valueOf(discount).multiply(BigDecimal.TEN).doubleValue()) + "折");
                totalText.setText("￥" + AppUtils.format2Decimals(Double.valueOf(Double.parseDouble(discountedPriceText)) * discount));
            }
            break;
            case "2": {//"1"折扣券，“2”金额券
                //如果抵扣金券金大于于报名费用，则参加的费用变为0元
                String d = AppUtils.format2Decimals(Double.parseDouble(selectedCoupon.getDiscountMoney()));
                // Amount coupons larger than the price cap the total at zero. For example, 150 off
                // 100 shows a saving of 100.00 and a total of 0.00, while 30 off 100 shows 30.00
                // and 70.00.
                if (Double.parseDouble(selectedCoupon.getDiscountMoney()) > Double.parseDouble(discountedPriceText)) {
                    subtractText.setText("-￥" + AppUtils.format2Decimals(Double.valueOf(Double.parseDouble(discountedPriceText))));
                    totalText.setText("￥" + AppUtils.format2Decimals(Double.valueOf(0d)));
                } else {
                    subtractText.setText("-￥" + d);
                    totalText.setText("￥" + AppUtils.format2Decimals(Double.valueOf(Double.parseDouble(discountedPriceText) - Double.parseDouble(d))));
                }

                titleText.setText(selectedCoupon.getTitle());
                discountText.setText("￥" + d);
            }
            break;
        }
    }

    /**
     * Sets isVip and the banner from the stored account level. Only "1", "2" and "3" count as
     * member levels, and a missing account, a missing level or any other value means no member
     * discount.
     */
    public final void checkMemberLevel() {
        if (App.loadAccount(context) == null
                || App.loadAccount(context).getLevel() == null
                || App.loadAccount(context).getLevel().isEmpty()) {
            vipText.setText("无可用");
            isVip = false;//不是会员
            return;
        }
        String level = App.loadAccount(context).getLevel();
        if ("1".equals(level)) {
            isVip = true;//是会员
            vipText.setText("您是尊敬的白金会员,享受全场5.0折优惠");
        } else if ("2".equals(level)) {
            isVip = true;//是会员
            vipText.setText("您是尊敬的高级会员,享受全场8.0折优惠");
        } else if ("3".equals(level)) {//黑卡
            isVip = true;//是会员
            vipText.setText("您是尊敬的黑卡会员,享受全场4.0折优惠");
        } else {
            isVip = false;
            vipText.setText("无可用");
        }
    }

    /**
     * Switches to the no-coupon layout and restores the price without a coupon.
     */
    public final void showNoCoupon() {
        haveCouponLayout.setVisibility(View.GONE);
        useCouponLayout.setVisibility(View.GONE);
        noCouponLayout.setVisibility(View.VISIBLE);
        refreshPriceText();

    }

    /**
     * Opens the coupon picker. pendingIndex starts from the applied coupon, so closing the dialog
     * with confirm and no change keeps it.
     */
    public final void showCouponDialog() {
        CouponDialog couponDialog = new CouponDialog(this);
        couponDialog.show();
        pendingIndex = selectedIndex;//记录上一次的位置
        TextView commit = couponDialog.findViewById(R.id.id_commit);
        // The list part is set up only when coupons is non-empty. Otherwise the dialog is told
        // there are no coupons.
        boolean userCoupon = !EmptyUtils.isEmpty2(coupons) && coupons != null ? true : false;
        if (userCoupon) {
            couponDialog.setHasCoupons(true);
            couponListView = couponDialog.findViewById(R.id.id_tokuten_xl);
            couponListView.setXListViewListener(this);
            if (pageIndex == totalPages) {
                setLoadMoreEnable(false);
            } else {
                setLoadMoreEnable(true);
            }
            // A new adapter is built over the shared coupons list and the current price on each
            // opening.
            couponAdapter = new CouponAdapter(coupons, price, context);
            couponListView.setAdapter(couponAdapter);
            couponListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The tapped position is one ahead of the adapter index, hence the minus one.
                    pendingIndex = position - 1;
                    UseableCoupon coupon = (UseableCoupon) couponAdapter.getItem(pendingIndex);
                    //判断需求金额是否满足
                    if (Double.parseDouble(coupon.getNeedMoney()) <= price) {
                        // Tapping the selected coupon again deselects it, and pendingIndex becomes
                        // -1 so confirm removes the coupon.
                        if (coupon.isSelect()) {//反选
                            couponAdapter.deselectItem(pendingIndex);
                            pendingIndex = -1;//选中的位置记录
                        } else {
                            //选中
                            couponAdapter.selectItem(pendingIndex);
                        }
                    } else {
                        showErrorMessage("不能使用这个优惠券");
                        pendingIndex = -1;//还原位置
                    }
                }

            });
        } else {
            couponDialog.setHasCoupons(false);
        }

        //confirm
        commit.setOnClickListener(view -> onCouponConfirm(couponDialog, view));

        //记录
        if (!EmptyUtils.isEmpty2(couponAdapter) && couponAdapter.getCount() > 0) {
            // The adapter is pre-selected with the applied coupon before the user taps anything.
            couponAdapter.selectItem(selectedIndex);//默认选中了
        }

    }

    /**
     * 优惠券对话框的确定按钮响应
     */
    private void onCouponConfirm(CouponDialog dialog, View view) {
        // Applies the dialog's pending choice. A cleared choice removes the coupon and restores
        // the plain price.
        dialog.dismiss();
        if (pendingIndex != -1) {
            // 选中了优惠券
            selectedIndex = pendingIndex;
            // The coupon is read from the adapter by index, so pendingIndex must still match the
            // adapter's current list.
            selectedCoupon = (UseableCoupon) couponAdapter.getItem(selectedIndex);
            showCouponArea(true);
            updatePriceByCoupon();


        } else {//没有选中的优惠券
            selectedIndex = -1;
            selectedCoupon = null;
            showNoCoupon();
        }
    }


    /**
     * Shows the coupon title and saving rows and hides the no-coupon row, or does the reverse.
     */
    public final void showCouponArea(boolean display) {
        if (display) {
            if (haveCouponLayout.getVisibility() == View.GONE) {
                haveCouponLayout.setVisibility(View.VISIBLE);
            }
            if (useCouponLayout.getVisibility() == View.GONE) {
                useCouponLayout.setVisibility(View.VISIBLE);
            }
            if (noCouponLayout.getVisibility() == View.VISIBLE) {
                noCouponLayout.setVisibility(View.GONE);
            }
        } else {// no coupon
            noCouponLayout.setVisibility(View.VISIBLE);
            useCouponLayout.setVisibility(View.GONE);
            haveCouponLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRefresh() {
        AppLog.debug(className, "课程商品----下拉刷新开始！");
        // Pull-to-refresh restarts at page 1, which makes the reply replace the coupon list.
        pageIndex = 1;
        setLoadMoreEnable(true);
        requestUsableCoupons();
    }

    @Override
    public void onLoadMore() {
        AppLog.debug(className, "课程商品----上拉加载更多开始！");
        // The page is stepped before the request, and a failed request steps it back.
        pageIndex++;
        requestUsableCoupons();
    }
}
