/*
 * Shows the outcome of a deposit-style order: it fetches the order by its guid, decides whether to
 * show the deposit panel or the balance ("retainage") panel, inflates that panel and fills it.
 * onCreate reads the intent extras and finds the views, then requestOrderDetail posts to
 * /order/getOrderDetail. On errcode 0 it parses the reply into a DepositOrderDetail and reduces
 * its state fields to 0, 1 or 3. It then sets resultType from isPayOrder and zyState, calls
 * setResultType to inflate the panel and bindOrderDetail to fill it. The inner holder classes read
 * the activity's fields through the static accessors at the end of the class. Paying the balance
 * opens SafePaymentActivity with request code 0, and a 40055 result from it is passed back to this
 * page's caller before the page closes.
 */
package com.prisavan.activities;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.bean.DepositOrderDetail;
import com.google.gson.Gson;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import cn.talnono.R;

import app.util.PermissionUtil;
import app.util.AppUtils;
import app.util.VolleyHttpUtil;
import app.util.AppLog;

import app.ui.CustomToast;

import com.bumptech.glide.Glide;

/**
 * 定金订单支付结果页
 */
public class DepositOrderPayResultActivity extends BaseApiActivity {

    /**
     * Set in the response handler before setResultType. If isPayOrder is true and zyState is
     * neither "1" nor "2", it keeps its earlier value (0 on first load), so no panel is added and
     * nothing is bound.
     */
    public int resultType; //支付结果类型，3定金，4尾款
    /**
     * Container that setResultType appends the inflated panel to. Each call adds another view and
     * never removes the earlier one.
     */
    public LinearLayout contentBox;
    /**
     * Read from the "orderGuid" extra, sent as "orderguid" in the detail request, and forwarded to
     * the payment screen.
     */
    public String orderGuid;
    /**
     * Non-null only after setResultType(3). bindOrderDetail uses it only when resultType is 3.
     */
    public DepositResultHolder depositResultHolder;
    /**
     * Non-null only after setResultType(4). It is the holder bindOrderDetail uses when resultType
     * is 4.
     */
    public RetainageResultHolder retainageResultHolder;
    public TextView titleView;
    public String commodityId;
    /**
     * Holds the most recent successfully parsed detail response.
     */
    public DepositOrderDetail orderDetail;
    /**
     * Set true only when the page was opened after payment and zyState is "1". Both holders read
     * it to choose between deposit and balance wording.
     */
    public boolean depositPaySuccess; //当前订单是否支付定金成功
    /**
     * Read from the "isPayOrder" extra, default false. When false the balance panel is always
     * chosen.
     */
    public boolean isPayOrder; //是否付款后进入
    /**
     * Read from the "isShowGif" extra, default true. It controls the guide overlay and is
     * forwarded unchanged to the payment screen.
     */
    public boolean showGif;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_pay_result);
        orderGuid = getIntent().getStringExtra("orderGuid");
        commodityId = getIntent().getStringExtra("commodityId");
        isPayOrder = getIntent().getBooleanExtra("isPayOrder", false);
        showGif = getIntent().getBooleanExtra("isShowGif", true);
        // Views must be looked up before the request starts, because the response handler writes
        // into contentBox and titleView.
        initViews();
        requestOrderDetail();
    }

    @Override
    public void initStatusBar() {
        // Gives the status bar a white colour and turns on light mode through PermissionUtil.
        PermissionUtil.setStatusBarColor(this, getResources().getColor(R.color.white));
        PermissionUtil.setStatusBarLightMode(this, true);
    }

    public final void initViews() {
        findViewById(R.id.back_btn).setOnClickListener(this::onBackClicked);
        titleView = findViewById(R.id.title);
        contentBox = findViewById(R.id.view_box);
    }

    public final void addDepositResultView() {
        // The layout is inflated with a null root, so its layout params are set on the next line
        // to make it fill the container.
        View v = LinearLayout.inflate(this, R.layout.order_pay_deposit_result, null);
        v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        depositResultHolder = new DepositResultHolder(v);
        contentBox.addView(v);
    }

    public final void addRetainageResultView() {
        View v = LinearLayout.inflate(this, R.layout.order_pay_retainage_result, null);
        v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        retainageResultHolder = new RetainageResultHolder(v);
        contentBox.addView(v);
    }

    /**
     * The value is stored first, then the matching panel is inflated: 3 gives the deposit panel, 4
     * the balance panel, and any other value adds nothing.
     */
    public void setResultType(int resultType) {
        this.resultType = resultType;
        switch (resultType) {
            case 3:
                addDepositResultView();
                break;
            case 4:
                addRetainageResultView();
                break;
        }
    }

    public void requestOrderDetail() {
        // The session id and uid come from the stored account, so an account must be loaded before
        // this runs.
        HashMap<String, String> map = new HashMap<>();
        map.put("sessionid", App.loadAccount(context).getSessionid());
        map.put("uid", App.loadAccount(context).getUid());
        map.put("orderguid", orderGuid);
        map.put("market", App.channelName);
        map.put("from", "androidapp");
        // The post is tagged with the class name. A network failure only shows the network-error
        // toast, and the page stays empty.
        VolleyHttpUtil.sendPostRequest(this, getClass().getSimpleName(), App.baseUrl + "/order/getOrderDetail", "【我的订单】订单详情", map, response -> {
            try {
                JSONObject myOrderJSONObject1 = new JSONObject(response);
                int errcode = myOrderJSONObject1.optInt("errcode");
                if (errcode == 0) {
                    // A state of "0", or a delState of "1", gives 0 because that check comes
                    // first. For example, state "3" with delState "1" gives 0, state "3" with
                    // delState "0" gives 3, and any other state such as "2" gives 1.
                    int myOrderState = 0; //0：已取消，1：支付成功，3：已退款
                    orderDetail = new Gson().fromJson(response, DepositOrderDetail.class);
                    String myOrderState1 = orderDetail.getState();
                    String myOrderDelState = orderDetail.getDelState();
                    if ("0".equals(myOrderState1) || "1".equals(myOrderDelState)) {
                        myOrderState = 0;
                    } else if ("3".equals(myOrderState1)) {
                        myOrderState = 3;
                    } else {
                        myOrderState = 1;
                    }
                    // After a payment, zyState "1" means the deposit was paid and zyState "2"
                    // means the balance was paid. Both show the deposit panel and differ only in
                    // depositPaySuccess. Opening without payment shows the balance panel.
                    if (isPayOrder) {
                        String payType = orderDetail.getZyState();
                        if ("1".equals(payType)) {
                            depositPaySuccess = true;
                            resultType = 3;
                        } else if ("2".equals(payType)) {
                            depositPaySuccess = false;
                            resultType = 3;
                        }
                    } else {
                        depositPaySuccess = false;
                        resultType = 4;
                    }
                    // The panel must exist before bindOrderDetail runs, since bind writes into the
                    // holder that setResultType creates.
                    setResultType(resultType);
                    bindOrderDetail(orderDetail, myOrderState);
                } else {
                    // A non-zero errcode is only logged, and no panel is shown.
                    String errmsg = myOrderJSONObject1.optString("errmsg");
                    AppLog.info("VolleyHttpUtil", errmsg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, error -> toastNetworkError(context));
    }

    /**
     * Sends the detail to whichever holder matches resultType. Any other value binds nothing.
     */
    public void bindOrderDetail(DepositOrderDetail detail, int state) {
        switch (resultType) {
            case 3:
                depositResultHolder.bind(detail, state);
                break;
            case 4:
                retainageResultHolder.bind(detail, state);
                break;
        }
    }

    /**
     * Puts the order id on the clipboard as plain text and confirms with a short toast.
     */
    public final void copyOrderId(String orderId) {
        ClipboardManager clipboardManager = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData data = ClipData.newPlainText("订单id", orderId);
        clipboardManager.setPrimaryClip(data);
        CustomToast.makeToast(this, "复制成功", Toast.LENGTH_SHORT).show();
    }

    private void onBackClicked(View view) {
        finish();
    }

    /**
     * Only result code 40055 returned for request 0 (the balance payment launched from the deposit
     * panel) is handled. It is passed on to this page's caller and the page closes. Every other
     * result is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case 40055:
                if (requestCode == 0) {
                    setResult(resultCode);
                    finish();
                }
                break;
        }
    }

    /**
     * Fills the deposit panel. Its wording and visible parts depend on the order state and on
     * depositPaySuccess.
     */
    public class DepositResultHolder {
        public ImageView stateIcon;
        public TextView stateText;
        public TextView userName;
        public TextView userPhone;
        public TextView commodityTitle;
        public TextView price;
        public TextView commodityIntroduce;
        public TextView deposit;
        public TextView note;
        public View payPriceLine;
        public View payPriceBox;
        public TextView payPrice;
        public View orderInfoBox;
        public TextView orderId;
        public TextView copyBtn;
        public TextView orderTime;
        public TextView cancelTime;
        public TextView timeTitle;
        public TextView editTitle;
        public TextView toStudy;
        public TextView nowPayEndMoney;
        public TextView actionText;

        public DepositResultHolder(View view) {
            stateIcon = view.findViewById(R.id.state_icon);
            stateText = view.findViewById(R.id.state);
            userName = view.findViewById(R.id.user_name);
            userPhone = view.findViewById(R.id.user_phone);
            commodityTitle = view.findViewById(R.id.commodity_title);
            price = view.findViewById(R.id.price);
            commodityIntroduce = view.findViewById(R.id.commodity_introduce);
            deposit = view.findViewById(R.id.deposit);
            note = view.findViewById(R.id.note);
            payPriceLine = view.findViewById(R.id.pay_price_line);
            payPriceBox = view.findViewById(R.id.pay_price_box);
            payPrice = view.findViewById(R.id.pay_price);
            orderInfoBox = view.findViewById(R.id.order_info_box);
            orderId = view.findViewById(R.id.order_id);
            copyBtn = view.findViewById(R.id.copy_btn);
            orderTime = view.findViewById(R.id.order_time);
            cancelTime = view.findViewById(R.id.cancel_time);
            timeTitle = view.findViewById(R.id.time_title);
            editTitle = view.findViewById(R.id.edit_title);
            toStudy = view.findViewById(R.id.to_study);
            nowPayEndMoney = view.findViewById(R.id.now_pay_end_money);
            actionText = view.findViewById(R.id.tv_action);
            //定金结果页引导
            final RelativeLayout  playLayout = view.findViewById(R.id.layout_play);
            final ImageView playGif = view.findViewById(R.id.iv_play_gif);
            final ImageView playClose = view.findViewById(R.id.iv_play_close);
            if (!isShowGif(DepositOrderPayResultActivity.this)){
                playLayout.setVisibility(View.GONE);
            }else {
                playLayout.setVisibility(View.VISIBLE);
            }
            // Glide is used so the drawable can animate inside the ImageView.
            Glide.with(context).load(R.drawable.play_gif).into(playGif);
            playClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Hides only the overlay. The page stays open.
                    playLayout.setVisibility(View.GONE);
                }
            });
            playGif.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the animation closes the result page.
                    finish();
                }
            });
        }

        private void onCopyClicked(DepositOrderDetail detail, View view) {
            copyOrderIdOf(DepositOrderPayResultActivity.this, detail.getOrderid());
        }

        /**
         * Opens MainActivity with showtag 17 and the selected category id, sets App.versionCode to
         * 17, then closes this page. A selected category with a home course must already be
         * stored.
         */
        private void openDepositStudy(View view) {
            Intent intent=new Intent(context,MainActivity.class);
            App.versionCode = 17;
            intent.putExtra("showtag", 17);
            intent.putExtra("categoryId", App.loadSelectedCategory().homeSelectCourse.getCategoryId()+"");
            startActivity(intent);
            finish();
        }

        /**
         * Does the same as openDepositStudy. It is the handler attached in the balance-paid case.
         */
        private void openRetainageStudy(View view) {
            Intent intent=new Intent(context,MainActivity.class);
            App.versionCode = 17;
            intent.putExtra("showtag", 17);
            intent.putExtra("categoryId", App.loadSelectedCategory().homeSelectCourse.getCategoryId()+"");
            startActivity(intent);
            finish();
        }

        @SuppressLint("SetTextI18n")
        public void bind(DepositOrderDetail detail, int state) {
            // Amounts are shown with a full-width currency sign placed in front of the raw string
            // from the response.
            price.setText("\uffe5" + detail.getTotalprice());
            if(detail.getCourselist()!=null&&detail.getCourselist().size()>0){
                commodityTitle.setText(detail.getCourselist().get(0).getCommodity_title());
            }
            commodityIntroduce.setText(detail.getSubTitle());
            deposit.setText("\uffe5" + detail.getZyDingjin());
            // The page title is set from inside the holder through the static accessor.
            getTitleView(DepositOrderPayResultActivity.this).setText("支付结果");
            //0：已取消，1：支付成功，3：已退款
            if (state == 1) {
                stateIcon.setBackgroundResource(R.mipmap.yellow_ok_big);
                if (isDepositPaySuccess(DepositOrderPayResultActivity.this)) {
                    stateText.setText("定金支付成功");
                    nowPayEndMoney.setVisibility(View.VISIBLE);
                    if(detail.getCourselist()!=null&&detail.getCourselist().size()>0){
                        // The study button is shown only when the first course's isDepositStudy is
                        // "1". The listener is attached even when the button is hidden.
                        boolean isDeposit = "1".equals(detail.getCourselist().get(0).getIsDepositStudy());
                        if(isDeposit){
                            toStudy.setVisibility(View.VISIBLE);
                        }else {
                            toStudy.setVisibility(View.GONE);
                        }
                        toStudy.setOnClickListener(this::openDepositStudy);
                    }
                    editTitle.setText("备注");
                    // Starts the balance payment with request code 0 and asks for a return on
                    // success. onActivityResult relies on that request code.
                    nowPayEndMoney.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent paymentIntent = new Intent(DepositOrderPayResultActivity.this, SafePaymentActivity.class);
                            paymentIntent.putExtra("orderguid", getOrderGuid(DepositOrderPayResultActivity.this));
                            paymentIntent.putExtra("needSuccesssReturn", true);
                            paymentIntent.putExtra("isDingjin", true);
                            paymentIntent.putExtra("isShowGif",isShowGif(DepositOrderPayResultActivity.this));
                            startActivityForResult(paymentIntent, 0);
                        }
                    });
                } else {
                    stateText.setText("尾款支付成功");
                    nowPayEndMoney.setVisibility(View.GONE);
                    editTitle.setText("已支付尾款");
                    // zyRest is parsed with Double.parseDouble, so a null or non-numeric value
                    // throws here. A numeric value is formatted by AppUtils.format2Decimals.
                    note.setText("\uffe5" + AppUtils.format2Decimals(Double.parseDouble(detail.getZyRest())));
                    note.setTextColor(getResources().getColor(R.color.gFF415C));
                    toStudy.setVisibility(View.VISIBLE);
                    toStudy.setOnClickListener(this::openRetainageStudy);
                }
                // In both paid cases, the time comes from completeTime.
                timeTitle.setText("付款时间");
                cancelTime.setText(detail.getCompleteTime());
            } else if (state == 0) {
                timeTitle.setText("取消时间");
                stateIcon.setBackgroundResource(R.mipmap.pay_canlce);
                stateText.setText("已关闭");
                payPriceLine.setVisibility(View.VISIBLE);
                orderInfoBox.setVisibility(View.VISIBLE);
                payPrice.setText("\uffe5" + detail.getZyDingjin());
                payPriceBox.setVisibility(View.VISIBLE);
                orderId.setText(detail.getOrderid());
                orderTime.setText(detail.getCreatetime());
                cancelTime.setText(detail.getDelDate());
            } else if (state == 3) {
                timeTitle.setText("退款时间");
                stateIcon.setBackgroundResource(R.mipmap.pay_canlce);
                stateText.setText("已退款");
                payPriceLine.setVisibility(View.VISIBLE);
                orderInfoBox.setVisibility(View.VISIBLE);
                payPrice.setText("\uffe5" + detail.getZyDingjin());
                payPriceBox.setVisibility(View.VISIBLE);
                orderId.setText(detail.getOrderid());
                orderTime.setText(detail.getCreatetime());
                cancelTime.setText(detail.getCompleteTime());
            }
            userName.setText(App.loadAccount(DepositOrderPayResultActivity.this).getNickname());
            String tel = App.loadAccount(DepositOrderPayResultActivity.this).getTel();
            // The phone is masked by keeping the first three characters and everything from index
            // 7 onward, so an 11-digit number shows digits 1–3 and 8–11. A stored number shorter
            // than 7 characters throws StringIndexOutOfBoundsException.
            tel = tel.substring(0, 3) + "****" + tel.substring(7);
            userPhone.setText(tel);
            // The listener captures this detail object, so the id that gets copied is the one from
            // this bind.
            copyBtn.setOnClickListener(view -> onCopyClicked(detail, view));
        }
    }

    /**
     * Fills the balance panel. Unlike the deposit panel, the order id, create time and pay type
     * are set in every state.
     */
    public class RetainageResultHolder {
        public ImageView stateIcon;
        public TextView stateText;
        public TextView userName;
        public TextView userPhone;
        public TextView commodityTitle;
        public TextView price;
        public TextView commodityIntroduce;
        public TextView deposit;
        public TextView retainage;
        public TextView payPrice;
        public TextView orderId;
        public TextView copyBtn;
        public TextView orderTime;
        public TextView timeTitle;
        public TextView payTime;
        public TextView payType;
        public final TextView retainageTitle;
        public final TextView depositTitle;
        public View payTypeBox;

        public RetainageResultHolder(View view) {
            stateIcon = view.findViewById(R.id.state_icon);
            stateText = view.findViewById(R.id.state);
            userName = view.findViewById(R.id.user_name);
            userPhone = view.findViewById(R.id.user_phone);
            commodityTitle = view.findViewById(R.id.commodity_title);
            price = view.findViewById(R.id.price);
            commodityIntroduce = view.findViewById(R.id.commodity_introduce);
            deposit = view.findViewById(R.id.deposit);
            retainage = view.findViewById(R.id.retainage);
            payPrice = view.findViewById(R.id.pay_price);
            orderId = view.findViewById(R.id.order_id);
            copyBtn = view.findViewById(R.id.copy_btn);
            orderTime = view.findViewById(R.id.order_time);
            timeTitle = view.findViewById(R.id.time_title);
            payTime = view.findViewById(R.id.pay_time);
            payType = view.findViewById(R.id.pay_type);
            payTypeBox = view.findViewById(R.id.pay_type_box);
            retainageTitle = view.findViewById(R.id.retainage_title);
            depositTitle = view.findViewById(R.id.deposit_title);
        }

        public void bind(DepositOrderDetail detail, int state) {
            // This panel titles the page "订单详情", while the deposit panel uses "支付结果".
            getTitleView(DepositOrderPayResultActivity.this).setText("订单详情");
            price.setText("\uffe5" + detail.getRealprice());
            // Like the deposit holder, the course title is only set when the course list is
            // non-empty. Otherwise the layout's own text remains.
            if(detail.getCourselist()!=null&&detail.getCourselist().size()>0){
                commodityTitle.setText(detail.getCourselist().get(0).getCommodity_title());
            }
            commodityIntroduce.setText(detail.getSubTitle());
            deposit.setText("\uffe5" + detail.getZyDingjin());
            // Only paid orders show the pay type box. Closed and refunded orders hide it below.
            if (state == 1) {
                payTypeBox.setVisibility(View.VISIBLE);
                stateIcon.setBackgroundResource(R.mipmap.yellow_ok_big);
                timeTitle.setText("付款时间");
                // In the deposit-paid case the labels are reused: the balance row becomes a note
                // saying a place is reserved, and only the deposit counts as paid.
                if (isDepositPaySuccess(DepositOrderPayResultActivity.this)) {
                    depositTitle.setText("商品定金");
                    retainageTitle.setText("备注");
                    retainage.setText("保留名额");
                    stateText.setText("定金支付成功");
                    payPrice.setText("\uffe5" + AppUtils.format2Decimals(Double.parseDouble(detail.getZyDingjin())));
                } else {
                    // The amount paid is the deposit plus the balance. For example, zyDingjin
                    // "200" and zyRest "1800" give 2000.0 before formatting. Either value being
                    // non-numeric throws.
                    double sum = Double.parseDouble(detail.getZyDingjin()) + Double.parseDouble(detail.getZyRest());
                    payPrice.setText("\uffe5" + AppUtils.format2Decimals(sum));
                    retainage.setText("\uffe5" + detail.getRealprice());
                    stateText.setText("尾款支付成功");
                }
                // Both paid cases use restPayTime as the payment time.
                payTime.setText(detail.getRestPayTime());
            } else if (state == 0) {
                payTypeBox.setVisibility(View.GONE);
                stateIcon.setBackgroundResource(R.mipmap.pay_canlce);
                timeTitle.setText("取消时间");
                stateText.setText("已关闭");
                // Closed orders take the time shown from delDate.
                payTime.setText(detail.getDelDate());
            } else if (state == 3) {
                payTypeBox.setVisibility(View.GONE);
                stateIcon.setBackgroundResource(R.mipmap.pay_canlce);
                timeTitle.setText("退款时间");
                stateText.setText("已退款");
                // Refunded orders also use delDate here.
                payTime.setText(detail.getDelDate());
            }
            userName.setText(App.loadAccount(DepositOrderPayResultActivity.this).getNickname());
            String tel = App.loadAccount(DepositOrderPayResultActivity.this).getTel();
            // Uses the same masking as the deposit panel, with the same minimum of 7 characters.
            tel = tel.substring(0, 3) + "****" + tel.substring(7);
            userPhone.setText(tel);
            orderId.setText(detail.getOrderid());
            orderTime.setText(detail.getCreatetime());
            // payWayRest is shown even when its box is hidden for closed or refunded orders.
            payType.setText(detail.getPayWayRest());
            copyBtn.setOnClickListener(view -> onCopyClicked(detail, view));
        }

        private void onCopyClicked(DepositOrderDetail detail, View view) {
            copyOrderIdOf(DepositOrderPayResultActivity.this, detail.getOrderid());
        }
    }

    /**
     * Static accessors that the inner holders call with the outer instance to read its fields.
     */
    public static boolean isDepositPaySuccess(DepositOrderPayResultActivity depositOrderPayResultActivity) {
        return depositOrderPayResultActivity.depositPaySuccess;
    }

    public static boolean isShowGif(DepositOrderPayResultActivity depositOrderPayResultActivity) {
        return depositOrderPayResultActivity.showGif;
    }

    public static TextView getTitleView(DepositOrderPayResultActivity depositOrderPayResultActivity) {
        return depositOrderPayResultActivity.titleView;
    }

    public static String getOrderGuid(DepositOrderPayResultActivity depositOrderPayResultActivity) {
        return depositOrderPayResultActivity.orderGuid;
    }

    /**
     * Passes the id to the instance's copyOrderId. Both holders' copy buttons go through here.
     */
    public static void copyOrderIdOf(DepositOrderPayResultActivity depositOrderPayResultActivity, String orderId) {
        depositOrderPayResultActivity.copyOrderId(orderId);
    }
}
