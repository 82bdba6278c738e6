/*
 * Lets the user tick several goods covered by one coupon and pay for them together. On creation it
 * reads the coupon id from the intent and requests the coupon detail. The parsed RedCouponDetail
 * fills the list, and item clicks record checked positions in the adapter's checked map. The pay
 * button either opens the single-item detail screen for one pick or requests a combined order for
 * several. The order reply is routed by couponGetType to one of two payment screens, and result
 * code 40055 from any child closes this screen with RESULT_OK.
 */
package com.prisavan.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.talnono.R;

import com.prisavan.App;
import com.prisavan.bean.RedCouponDetail;
import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

import app.adapter.CouponListAdapter;
import app.ui.BaseDialog;
import app.util.TimeUtil;
import app.util.TryLoginDialog;

/**
 * 组合选择优惠券的多件购买合并支付
 */
public class CombinationOfCouponsGoodsListAct extends BaseApiActivity implements View.OnClickListener {

    public TextView titleView;
    public TextView backgroundTitleView;
    public ListView muchListView;

    /**
     * Sent with the detail request; null if the launching intent lacks the extra.
     */
    public String couponId;// 优惠券id，保存
    public CouponListAdapter couponAdapter;// 优惠券列表适配器

    /**
     * 合并支付的布局
     */
    public TextView muchPayView;

    /**
     * Set only by the 4921 reply, and dereferenced by almost every later step, so those steps must
     * not run before the detail arrives.
     */
    public RedCouponDetail redCouponDetail;// ：表示详情接口返回的结果
    /**
     * Reset on each pay click and filled only for a combined purchase, e.g. ids 12 and 34 give
     * "12|34"; it stays null after a single pick.
     */
    public String memberSystemId;// 会员学程id（多个id以|来拆分）
    /**
     * Recomputed only in updatePayButton, which runs on each item click; submitSelectedCoupons and
     * the payment screens read this cached value.
     */
    public int selectedCount = 0;//选中个数

    /**
     * Taken from the 1664 reply and handed to whichever payment screen opens next.
     */
    public String orderGuid;// 生成订单成功后获取的订单id
    public String orderId;


    @Override
    public void handleOtherMessage(Message msg) {
        super.handleOtherMessage(msg);
        // onJsonSuccess reposts each parsed reply with its request code, so the UI work for each
        // reply runs here.
        switch (msg.what) {
            case 4921: // 优惠券详情
                showCouponData();
                break;
            case 1664://编辑订单产生订单号
                // Get type "2" goes to the payment-choice screen after a validity check: the
                // coupon counts as unusable when the user holds no copy, its state is "1", or
                // getCountdownText reports no time left. Any other type goes straight to the
                // secure payment screen.
                if (TextUtils.equals("2", redCouponDetail.getCouponInfo().getCouponGetType())) {
                    // 优惠券已经过期时,则按原价购买
                    if (TextUtils.isEmpty(redCouponDetail.getCouponInfo().getMyCouponId())
                            || TextUtils.equals("1", redCouponDetail.getCouponInfo().getMystate())
                            || TextUtils.equals("0", getCountdownText())) {
                        // 询问是否按原价购买
                        showTwoButtonAlert("", "该优惠券已失效\n请确认是否原价购买？", "否", new BaseDialog.ButtonCallback() {
                            @Override
                            public void onButtonClick(int paramInt, View paramView) {
                                // Declining leaves this screen without opening any payment screen.
                                onBackPressed();
                            }
                        }, "是", new BaseDialog.ButtonCallback() {
                            @Override
                            public void onButtonClick(int paramInt, View paramView) {
                                // Accepting pays full price; startPayment checks the coupon again
                                // and, because it failed here, adds no coupon extras.
                                startPayment();
                            }
                        });
                    } else {
                        startPayment();
                    }
                } else {
                    startSafePayment();
                }
                break;
        }
    }

    @Override
    public void onJsonSuccess(JSONObject json, int requestCode) {
        super.onJsonSuccess(json, requestCode);
        switch (requestCode) {
            case 1664: // 编辑订单产生订单号
                // optString yields "" when the reply lacks a key.
                orderGuid = json.optString("orderguid");
                orderId = json.optString("orderid");
                messageHandler.sendEmptyMessage(1664);
                break;
            case 4921:
                // Gson maps the whole reply onto RedCouponDetail; the view update is posted rather
                // than done here.
                redCouponDetail = new Gson().fromJson(json.toString(), RedCouponDetail.class);
                messageHandler.sendEmptyMessage(4921);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_combination_of_coupons_goodslist);
        // Extras are read before the request because couponId is sent with it, and the views exist
        // before the reply because showCouponData writes to them.
        readIntentExtras(getIntent());
        initViews();
        requestCouponDetail(); // 请求优惠券列表数据
    }

    /**
     * 拿到上个界面传入的数据
     */
    public final void readIntentExtras(Intent intent) {
        couponId = intent.getStringExtra("couponId");
    }


    /**
     * 初始化视图
     */
    public final void initViews() {
        titleView = (TextView) findViewById(R.id.title_tv);
        backgroundTitleView = (TextView) findViewById(R.id.background_title_tv);
        muchPayView = (TextView) findViewById(R.id.much_pay_tv);
        muchPayView.setOnClickListener(this);
        muchListView = (ListView) findViewById(R.id.much_listview);
        muchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row's tag is the adapter's holder, so toggling its checkbox and storing the
                // new state by position keeps the map in step with the visible rows.
                CouponListAdapter.CouponViewHolder holder = (CouponListAdapter.CouponViewHolder) view.getTag();
                holder.checkBox.toggle();
                // The map is reached through a static method of CouponListAdapter, not through
                // couponAdapter.
                CouponListAdapter.getCheckedMap().put(position, holder.checkBox.isChecked());
                updatePayButton();
            }
        });
    }


    /**
     * 处理支付按钮样式
     */
    public final void updatePayButton() {
        //计算选中数量并保存
        selectedCount = 0;
        // Counts only true entries: a position ticked and then unticked stays in the map as false,
        // so the map's size would overcount.
        for (Integer key : CouponListAdapter.getCheckedMap().keySet()) {
            if (CouponListAdapter.getCheckedMap().get(key)) {
                selectedCount++;
            }
        }
        // Any pick at all switches the button to its active style.
        if (selectedCount > 0) {
            muchPayView.setBackgroundResource(R.drawable.com_muchpay_checked_btn_layerlist);
            muchPayView.setTextColor(getResources().getColor(R.color.g333333));
        } else {
            muchPayView.setBackgroundResource(R.drawable.com_muchpay_uncheck_btn_layerlist);
            muchPayView.setTextColor(getResources().getColor(R.color.g999999));
        }
    }

    /**
     * 请求优惠券列表数据
     */
    public final void requestCouponDetail() {
        // The progress dialog covers the wait for the detail reply.
        showDialogWithMessage("   ", true);
        HashMap<String, String> temp = new HashMap<>();
        temp.put("uid", App.loadAccount(context).getUid());
        temp.put("sessionid", App.loadAccount(context).getSessionid());
        temp.put("couponId", couponId);
        // The reply comes back through onJsonSuccess under code 4921.
        requestApiWithIndex(App.apiBaseUrl + "/coupon/findConponById",
                "优惠券详情", temp, 4921);
    }

    /**
     * 优惠券列表
     */
    public final void showCouponData() {
        titleView.setText(redCouponDetail.getCouponInfo().getTitle());
        backgroundTitleView.setText(redCouponDetail.getCouponInfo().getTitle());
        // The last argument is true for any mystate other than "0", the state both payment methods
        // require before attaching the coupon.
        couponAdapter = new CouponListAdapter(context,redCouponDetail, redCouponDetail.getCouponInfo().getList(), !TextUtils.equals("0", redCouponDetail.getCouponInfo().getMystate()));
        muchListView.setAdapter(couponAdapter);
    }

    /**
     * 点击了合并支付
     */
    public final void submitSelectedCoupons() {
        memberSystemId = null;
        StringBuffer buffer = new StringBuffer();
        boolean isFirst = true;
        int save = 0;
        for (Integer key : CouponListAdapter.getCheckedMap().keySet()) {
            // Keys are list positions, so each checked key indexes the coupon's goods list
            // directly.
            if (CouponListAdapter.getCheckedMap().get(key)) {
                RedCouponDetail.CouponInfo.List gt =
                        redCouponDetail.getCouponInfo().getList().get(key);
                // A separator goes before every id after the first unless the buffer already ends
                // in one; ids 12, 34 and 56 give "12|34|56".
                if (!isFirst) {
                    if (!buffer.toString().endsWith("|")) {
                        buffer.append("|");
                    }
                }
                buffer.append(gt.getId());//商品id
                // Keeps the last checked position met; with exactly one pick, that is the pick's
                // position.
                save = key;
                isFirst = false;
            }
        }
        //拼接所有的id，进行打包购买课程接口
        if (selectedCount > 1) {
            if (!App.isDebugBuild) {
                memberSystemId = buffer.toString();
                requestBuyOrder(memberSystemId);//多个
            } else {
                TryLoginDialog.showTryLoginDialog(context);
            }
        } else if (selectedCount == 1) {
            //一个的话就跳转到原来的界面
            String commodityId = redCouponDetail.getCouponInfo().getList().get(save).getId();
            // A single pick is handed to the detail screen with the coupon detail and the list
            // position.
            Intent intent = new Intent(context, LiveMerchandiseDetailActivity.class);
            intent.putExtra("redCouponDetail", redCouponDetail).
                    putExtra("commodityId", commodityId);
            intent.putExtra("CombinationCouponPostion",save);
            // Request code 0 lets a 40055 result from that screen close this one as well.
            startActivityForResult(intent, 0);
        }

    }

    /**
     * 生成课程商品订单，课程/章节订单
     */
    public final void requestBuyOrder(String Id) {
        HashMap<String, String> temp = new HashMap<String, String>(16);
        temp.put("uid", App.loadAccount(context).getUid());
        temp.put("sessionid", App.loadAccount(context).getSessionid());
        // Commodity type 3 orders by commodity ids. Otherwise the first goods entry's isUnit
        // decides between a chapter bundle and a member-system module. All three replies arrive
        // under code 1664.
        if (redCouponDetail.getCouponInfo().getCommidityType() == 3) {
            temp.put("commodityid", Id);
            requestApiWithIndex(App.apiBaseUrl + "/order/buycourse",
                    "【支付】生成课程商品订单", temp, 1664);
        } else if (TextUtils.equals("1", redCouponDetail.getGoodsList().get(0).getIsUnit())) {
            // 章节课
            temp.put("memberSystemId", Id);
            requestApiWithIndex(App.apiBaseUrl + "/order/buyAllUnit",
                    "打包购买章节课", temp, 1664);

        } else {
            // 会员制商品
            temp.put("memberSystemid", Id);
            requestApiWithIndex(App.apiBaseUrl + "/order/buymember",
                    "【支付】生成会员制课程模块订单", temp, 1664);
        }
    }

    public Date parseEndTime() throws ParseException {
        // 解析优惠券结束时间
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // The ".0" fraction is stripped so the text fits the pattern; a ParseException goes to the
        // caller.
        return sdf.parse(redCouponDetail.getCouponInfo().getEndtime()
                .replace(".0", ""));
    }

    /**
     * 获取倒计时有倒计时返回，
     */
    public String getCountdownText() {
        // "0" means no countdown, and callers compare against it.
        String text = "0";
        long endTime;
        long nowTime = System.currentTimeMillis();
        int isTime;
        try {
            // A null end time throws inside parseEndTime and is caught below, so it also yields
            // "0".
            endTime = parseEndTime().getTime();
            // 比较两个时间大小
            if (endTime > nowTime) {
                // An end 90,000 ms ahead returns formatCountdown(90000); an end equal to or before
                // now keeps "0".
                text = TimeUtil.formatCountdown(endTime - nowTime);
            } else {
                if (nowTime < endTime)
                    isTime = -1;
                else if (nowTime == endTime)
                    isTime = 0;
                else
                    isTime = 1;
            }
        } catch (Exception e) {
            // 结束时间无法解析时按无倒计时处理
        }
        return text;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every child here is started with request code 0, so 40055 from any of them closes this
        // screen and passes RESULT_OK (-1) to its caller.
        if (resultCode == 40055) {
            if (requestCode == 0) {
                setResult(-1);
                finish();
            }
        }
    }

    /**
     * 跳转到选择支付方式页面
     */
    public final void startPayment() {
        Intent intent = new Intent(this, PopupWindowPayActivity.class);
        intent.putExtra("orderguid", orderGuid);//订单id
        intent.putExtra("memberSystemid", memberSystemId);
        // True only when several goods were picked, matching the combined order made by
        // requestBuyOrder.
        intent.putExtra("isMuchPay", selectedCount > 1);//是否是打包购买
        // 判断优惠券是否过期
        if (!TextUtils.isEmpty(redCouponDetail.getCouponInfo().getMyCouponId())
                && TextUtils.equals("0", redCouponDetail.getCouponInfo().getMystate())
                && !TextUtils.equals("0", getCountdownText())) {
            // Coupon extras are added only when the user holds the coupon, its state is "0", and
            // time remains.
            intent.putExtra("couponId", redCouponDetail.getCouponInfo().getMyCouponId());
            intent.putExtra("redCouponDetail", redCouponDetail);
            if (redCouponDetail.getCouponInfo().getCommidityType() == 3) {
                // cType is "2" for commodity type 3 and "1" for any other type; startSafePayment
                // uses the same mapping.
                intent.putExtra("cType", "2");

            } else {
                intent.putExtra("cType", "1");
            }
        }
        intent.putExtra("commidityType", String.valueOf(redCouponDetail.getCouponInfo().getCommidityType()));
        // 跳转到选择支付方式界面
        startActivityForResult(intent, 0);
    }

    /**
     * 跳转到安全支付界面
     */
    public final void startSafePayment() {
        Intent intent = new Intent(CombinationOfCouponsGoodsListAct.this, SafePaymentActivity.class);
        intent.putExtra("orderguid", orderGuid);
        intent.putExtra("accountRecharge", false);//"是否账户充值";
        intent.putExtra("needSuccesssReturn", true);
        intent.putExtra("memberSystemid", memberSystemId);
        // 判断优惠券是否存在
        if (!TextUtils.isEmpty(redCouponDetail.getCouponInfo().getMyCouponId())
                && TextUtils.equals("0", redCouponDetail.getCouponInfo().getMystate())
                ) {
            // Unlike startPayment, this check skips the countdown and does not pass
            // redCouponDetail.
            intent.putExtra("couponId", redCouponDetail.getCouponInfo().getMyCouponId());
            if (redCouponDetail.getCouponInfo().getCommidityType() == 3) {
                intent.putExtra("cType", "2");

            } else {
                intent.putExtra("cType", "1");
            }
        }
        intent.putExtra("commidityType", String.valueOf(redCouponDetail.getCouponInfo().getCommidityType()));// 课程类型
        startActivityForResult(intent, 0);
    }
    @Override
    public void onClick(View v) {
        // Only the pay view is registered with this listener.
        if (v.getId() == R.id.much_pay_tv) {
            submitSelectedCoupons();
        }
    }
}
