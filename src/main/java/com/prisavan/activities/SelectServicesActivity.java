/*
 * Runs the course-service purchase screen: it loads membership benefits and a list of service
 * options for a course, shows the chosen option's price with an optional membership upsell,
 * coupons and a bundle-purchase checkbox, then creates an order and hands it to payment. onCreate
 * reads the intent, binds views and requests official-account info, the balance and membership
 * benefits. The benefits response, handled in handleOtherMessage, triggers one of three
 * product-list requests, whose response builds the option grid and calls selectService to set
 * basePrice and orderPrice. The commit click routes to buyMember, buyAllUnit or buyAllNotBuy, and
 * the order response either opens SafePaymentActivity or, for a membership purchase the balance
 * can cover, asks for confirmation and runs checkOrder. Many paths read and write the same fields
 * (memberSystemid, basePrice, orderPrice, selectedCoupon, pageIndex), so the order of responses
 * decides what the user sees.
 */
package com.prisavan.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.Settings;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.prisavan.App;
import com.prisavan.bean.Account;
import com.prisavan.bean.AppGZHInfo;
import com.prisavan.bean.HomeSelectCourse;
import com.prisavan.bean.SelectServices;
import com.prisavan.bean.UseableCoupon;
import com.prisavan.bean.VipBenefitsBean;
import com.prisavan.fragments.HomeFragment;
import com.prisavan.view.CircleNetworkImage;
import com.prisavan.view.xlist.XListView;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import app.adapter.BenefitsAdapter;
import app.adapter.CouponAdapter;
import app.adapter.ServicesAdapter;
import cn.talnono.R;
import app.config.WechatConfig;
import app.dialog.CouponDialog;
import app.dialog.CustomDialog;
import app.ui.BaseDialog;
import app.ui.CustomToast;
import app.util.AppLog;
import app.util.AppUtils;
import app.util.DateUtil;
import app.util.EmptyUtils;
import app.util.PermissionUtil;
import app.util.TryLoginDialog;
import app.util.VolleyHttpUtil;
import app.util.WxFunctionUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 【选课】
 * 选课界面
 */
public class SelectServicesActivity extends BaseApiActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, XListView.XListViewListener {
    /**
     * 服务二维码bitmap
     */
    public Bitmap qrBitmap;
    /**
     * 权限申请的requestCode
     */
    public int permissionRequestCode = 0x666;
    /**
     * 本地的公众号基本数据
     */
    public AppGZHInfo gzhInfo;
    /**
     * 选课的信息
     */
    public SelectServices selectServices;
    /**
     * 选课服务列表
     */
    public List<SelectServices.ListBean> serviceList;
    /**
     * 点击选择的服务
     */
    public SelectServices.ListBean selectedListBean;
    /**
     * 订单的guid
     */
    public String orderGuid;
    /**
     * 订单的ID
     */
    public String orderId;
    /**
     * 订单的价格
     */
    public double orderPrice;
    /**
     * 选中的服务view
     */
    public View selectedItemView;
    /**
     * 点击选中的服务商品Id
     */
    public String selectedMemberId;
    /**
     * 来源类型
     */
    public int fromId;
    /**
     * 打包购买的父级商品ID
     */
    public String memberSystemId;
    /**
     * 是否勾选打包购买
     */
    public boolean isBuyNotChecked = false;

    public boolean hasPendingLoad = false;

    /**
     * 基础价格
     */
    public Double basePrice = 0.0;
    /**
     * 会员制商品Id
     */
    public String memberSystemid;
    /**
     * 是否是打包请求
     */
    public Boolean buyAllUnit = false;
    /**
     * 选中的是哪个服务：默认为第二个。
     */
    public int selectedIndex = 1;
    /**
     * 客户的基本信息
     */
    public Account account;
    /**
     * 优惠券列表
     */
    public List<UseableCoupon> couponList;
    /**
     * 优惠券Adapter
     */
    public CouponAdapter couponAdapter;
    /**
     * 弹框中选中的优惠券位置
     */
    public int couponIndex = -1;
    /**
     * 优惠券下拉刷新加载
     */
    public XListView couponListView;
    /**
     * 当前使用的优惠券
     */
    public UseableCoupon selectedCoupon;
    /**
     * 接口返回的json
     */
    public JSONObject servicesJson;
    /**
     * 当前页码
     */
    public int pageIndex = 1;
    /**
     * 商品到期时间
     */
    public String expirationDate;
    /**
     * 一共有多少页
     */
    public int pageCount;
    /**
     * 每页条数
     */
    public int pageSize = 8;
    /**
     * 当前使用的优惠券索引
     */
    public int bestCouponIndex = -1;
    /**
     * 模块Id
     */
    public String module;
    /**
     * 课程ID
     */
    public String courseId = "";
    /**
     * 余额
     */
    public double balance = -1;
    /**
     * 标志支付是否成功
     */
    public static boolean paySuccess;
    /**
     * 剩余未购买的课时数
     */
    public int notBuyCount;
    /**
     * IsIL_Transfer 参数
     */
    public boolean isIlTransfer;

    /**
     * Set INVISIBLE when only one of the two promotion entries is shown and GONE when both are, so
     * it keeps its space only in the single-entry case.
     */
    public RelativeLayout fuzuViewRl;
    public TextView headerTv;
    //课程图片
    public CircleNetworkImage courseImageIv;
    //标题
    public TextView courseTitleTv;
    //有效期至  日期
    public TextView expirationTv;
    /**
     * Grid of service options; setupServiceList gives it one column per option up to four, then
     * wraps in rows of four.
     */
    public RecyclerView selectTimeRv;
    /**
     * Hidden when the selected option enables neither entry, or when only the invitation entry
     * applies and WxFunctionUtil reports function 0 as blocked.
     */
    public LinearLayout advertisementLl;//一起购，邀请好友时显示
    //际付款：￥1200.00
    public TextView actualPaymentTv;
    //带图（好课推荐下）的际付款：￥1200.00
    public TextView bottomPaymentTv;
    //总金额：1200.00
    public TextView totalTv;
    //优惠券
    public RelativeLayout tokutenRl;
    //没有优惠券的按钮
    public LinearLayout noTokutensLl;
    //有优惠券的按钮
    public LinearLayout havaTokutensLl;
    //一起购
    public RelativeLayout invitaHelpRl;
    //邀请好友
    public RelativeLayout invitaBuyRl;
    // '确认购买'
    public TextView commitTv;
    //优惠券使用布局
    public RelativeLayout useTokutenRl;
    //折扣金额
    public TextView discountMoneyTv;
    //指定折扣金额后的金额
    public TextView subtractTv;
    //优惠券的Title
    public TextView titleTv;

    // 会员专享的布局
    public RelativeLayout benefitsRl;

    // 选择会员权益的图标
    public ImageView selectedBenefitsIv;

    // 切换tips的图标
    public ImageView selectedTipsIv;

    // 是否被选中会员权益
    public boolean isVipSelected = false;

    // 加钱
    public TextView buyVipPlusMoneyTv;

    /**
     * Extra amount the membership costs over the current base price, formatted with two decimals
     * and floored at zero by updatePriceDisplay; it starts at "0.00" so the label has a value
     * before the benefits response arrives.
     */
    public String plusMoney = "0.00";

    // 查看全部权益
    public TextView lookAllBenefitsTv;

    // 收起的布局
    public LinearLayout collapseExpandLl;

    // 收起的文字
    public TextView collapseExpandTv;

    // 展开图标
    public ImageView collapseExpandIv;

    // 是否展开
    public boolean benefitsExpanded = true;

    // 权益列表的布局
    public LinearLayout benefitsListLl;

    // 得到具体的权益
    public VipBenefitsBean vipBenefits;

    // 会员权益的列表
    public RecyclerView benefitsListRv;

    /**
     * These five benefit entries, bound in bindViews, all open VipCentreDetailsActivity with the
     * same empty PagePosition extra.
     */
    public LinearLayout chapterLessonLl;

    public LinearLayout highFrequencyLl;

    public LinearLayout upgradeQuesbankLl;

    public LinearLayout preTestLl;

    public LinearLayout clockInLl;

    public LinearLayout[] benefitLayouts = new LinearLayout[4];

    // 是否是购买其他服务
    public boolean isBuyOther;

    // 获取一起购的布局
    public RelativeLayout buyNotRl;

    // 获取一起购的文本
    public TextView buyNotTv;

    // 获取一起购的图标
    public CheckBox buyNotCheckBox;

    // 是否是高频的传过来的  一起购
    public boolean isHighBuy;

    //升级题库购买
    public int upcourseTag;

    //付款完成弹框
    public CustomDialog payOverDialog;


    /**
     * Dispatches each response by the tag given to doRequest or requestApiWithIndex; the work for
     * product lists and benefits is posted to messageHandler and finished in handleOtherMessage. A
     * JSONException or NumberFormatException thrown here propagates out, because the method
     * declares throws Exception.
     */
    @Override
    public void handleApiResponse(String data, int what) throws Exception {
        super.handleApiResponse(data, what);
        // Any response ends the coupon list's refresh or load-more animation once the coupon
        // dialog has created couponListView, not only coupon responses.
        if (!EmptyUtils.isEmpty2(couponListView) && couponListView != null) {
            onRefreshComplete(true);
        }
        switch (what) {
            // Tags 19, 20 and 23 come from loadMembersByModule, loadMemberProducts and
            // loadUpgradeMemberProducts and share one parser; the raw JSON stays in servicesJson
            // because showServiceList and setupServiceList read its "list" array again.
            case 19:
            case 20:
            case 23:// 获取会员制商品列表
                servicesJson = new JSONObject(data);
                selectServices = new Gson().fromJson(servicesJson.toString(), SelectServices.class);
                messageHandler.obtainMessage(1).sendToTarget();
                break;
            // Tag 22 comes from buyMember and buyAllUnit, tag 801 from buyAllNotBuy; a non-zero
            // errcode ends here with no message to the user.
            case 22://【支付】生成订单
            case 801:// 购买剩余的课时
                servicesJson = new JSONObject(data);
                int errCode = servicesJson.optInt("errcode");
                if (errCode == 0) {
                    // When App.isDebugBuild is set, the try-login dialog replaces the payment
                    // step, as it does in the click handlers.
                    if (!App.isDebugBuild) {
                        if (isVipSelected) {
                            // 判断 是否有充足的学币
                            orderGuid = servicesJson.optString("orderguid");
                            orderId = servicesJson.optString("orderid");
                            orderPrice = servicesJson.optDouble("orderprice");
                            // 获取用户余额
                            if (-1 == balance) {
                                if (App.loadAccount(this) != null) {
                                    balance = App.loadAccount(this).getBalance();
                                }
                            }
                            // The check uses the membership price from vipBenefits, not
                            // orderPrice; e.g. balance 50 and price "48" shows the balance
                            // confirmation, while balance 30 opens SafePaymentActivity.
                            if (balance >= Double.parseDouble(vipBenefits.getPrice())) {
                                // 充足，提醒支付
                                showBalanceConfirmDialog(orderGuid, orderId, orderPrice);
                            } else {
                                // Request code 0 is what onActivityResult matches together with
                                // result code 40055 to close this screen after payment.
                                Intent intent = new Intent(this, SafePaymentActivity.class);
                                intent.putExtra("orderguid", orderGuid);
                                intent.putExtra("orderid", orderId);
                                intent.putExtra("orderprice", orderPrice);
                                intent.putExtra("isHigh", fromId == 3);
                                intent.putExtra("accountRecharge", false);
                                intent.putExtra("needSuccesssReturn", true);
                                intent.putExtra("memberSystemid", memberSystemid);
                                startActivityForResult(intent, 0);
                            }
                        } else {
                            // When App.isRefreshing is set, the offline message is shown and no
                            // payment screen opens.
                            if (!App.isRefreshing) {
                                orderGuid = servicesJson.optString("orderguid");
                                orderId = servicesJson.optString("orderid");
                                orderPrice = servicesJson.optDouble("orderprice");
                                // 不是会员制，跳转支付界面，把高频的标志告诉支付界面
                                Intent intent = new Intent(this, SafePaymentActivity.class);
                                intent.putExtra("isHigh", fromId == 3);
                                intent.putExtra("orderguid", orderGuid);
                                intent.putExtra("orderid", orderId);
                                intent.putExtra("orderprice", orderPrice);
                                intent.putExtra("accountRecharge", false);
                                intent.putExtra("needSuccesssReturn", true);
                                intent.putExtra("memberSystemid", memberSystemid);
                                // Only the non-membership path passes the applied coupon, both as
                                // its id and as the whole coupon serialized to JSON.
                                if (!EmptyUtils.isEmpty2(selectedCoupon) && selectedCoupon != null) {
                                    intent.putExtra("couponId", selectedCoupon.getCouponId());
                                    intent.putExtra("couponIds", new Gson().toJson(selectedCoupon));
                                }
                                startActivityForResult(intent, 0);
                            } else {
                                showErrorMessage("离线模式暂不支持");
                            }
                        }
                    } else {
                        TryLoginDialog.showTryLoginDialog(context);
                    }
                }
                break;
            case 774:
            case 2089:
                // 获取优惠券列表
                try {
                    // Cleared first so a response without usable entries leaves no stale index.
                    bestCouponIndex = -1;
                    JSONObject obj = new JSONObject(data);
                    int errcode = obj.optInt("errcode");
                    if (errcode == 0) {
                        // 列表数据的保存
                        JSONArray couponListArr = obj.getJSONArray("couponList");
                        // Turns the total count into a page count; with pageSize 8, count 16 gives
                        // 2 pages, count 17 gives 3, and count 0 falls to the last branch and
                        // gives 1.
                        int count = obj .optInt("count");
                        if (count > 0 && count % pageSize == 0) {
                            pageCount = count / pageSize;
                        } else if (count > 0 || count % pageSize != 0) {
                            pageCount = count / pageSize + 1;
                        } else {
                            pageCount = count / pageSize + 1;
                        }
                        // Pull-to-load is offered only while more pages remain; setPullLoadEnabled
                        // checks pageIndex against pageCount again itself.
                        if (pageIndex >= 1 && pageIndex < pageCount) {
                            setPullLoadEnabled(true);
                        } else {
                            setPullLoadEnabled(false);
                        }
                        if (!EmptyUtils.isEmpty2(couponListArr) && couponListArr.length() > 0) {
                            // Page 1 replaces the list; later pages append to what is already
                            // loaded.
                            if (1 == pageIndex) {
                                couponList.clear();
                            }
                            long nowTime = System.currentTimeMillis();
                            long lastTime = 0;
                            for (int i = 0; i < couponListArr.length(); i++) {
                                UseableCoupon useableCoupon = new Gson().fromJson(couponListArr.getString(i), UseableCoupon.class);
                                useableCoupon.setSelect(false);
                                couponList.add(useableCoupon);
                            }
                            // Walks the whole accumulated list, clears every selection flag and
                            // compares each coupon's remaining time with the coupon just before
                            // it. E.g. remaining 5, 3 and 4 days gives index 0, then 1 (3 < 5),
                            // and index 2 is skipped (4 is not < 3), so index 1 is chosen; 5, 4
                            // and 3 days gives index 2.
                            for (int i = 0; i < couponList.size(); i++) {
                                //比较优惠券的剩余时间
                                String date = couponList.get(i).getEndtime();
                                long time = DateUtil.parseDateTime(date).getTime();
                                long diff = time - nowTime;
                                couponList.get(i).setSelect(false);
                                if (i == 0 || diff < lastTime) {
                                    bestCouponIndex = i;
                                }
                                lastTime = diff;
                            }
                            // The chosen coupon becomes both the applied coupon and the dialog's
                            // default, and message 2089 makes handleOtherMessage recalculate the
                            // price with it.
                            if (bestCouponIndex != -1) {
                                couponList.get(bestCouponIndex).setSelect(true);
                                selectedCoupon = couponList.get(bestCouponIndex);
                                setCouponVisible(true);
                                couponIndex = bestCouponIndex;
                            } else {
                                selectedCoupon = null;
                                setCouponVisible(false);
                            }
                            messageHandler.obtainMessage(2089).sendToTarget();
                        } else {
                            // An empty page also drops the coupons from earlier pages and hides
                            // the coupon row.
                            setCouponVisible(false);
                            couponList.clear();
                            selectedCoupon = null;
                            if (!EmptyUtils.isEmpty2(couponAdapter) && couponAdapter != null) {
                                couponAdapter.clear();
                            }
                        }
                    } else {
                        setCouponVisible(false);
                    }
                } catch (JsonParseException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            // Kept for onResume and for the official-account dialog's QR code and name.
            case 337009://获取微信公众号相关信息
                gzhInfo = new Gson().fromJson(data, AppGZHInfo.class);
                break;
            // Replaces the -1 placeholder that the order response checks, and also updates the
            // in-memory account's level.
            case 1568://获取账户余额
                JSONObject balanceInfo = new JSONObject(data);
                balance = balanceInfo.optDouble("balance");
                account.setLevel(balanceInfo.optString("group"));
                break;
            // Only a zero errcode with a parsed bean posts message 1114247, and the product list
            // is requested from that message, so this response gates the first product load.
            case 1114247:
                JSONObject object = new JSONObject(data);
                int errCode1 = object.optInt("errcode");
                if (errCode1 == 0) {
                    vipBenefits = new Gson().fromJson(object.toString(), VipBenefitsBean.class);
                    if (vipBenefits != null) {
                        // 设置适配器
                        messageHandler.sendEmptyMessage(1114247);
                    }
                }
                break;
        }
    }

    /**
     * 处理订单检查结果
     * 
     * @param jsonString 服务器返回的字符串数据，格式为JSON
     */
    private void onCheckOrderResult(String jsonString) {
        // Clears the loading dialogs, then a non-zero errcode falls back to SafePaymentActivity
        // with the stored order fields. With errcode 0, the "step" field decides between the paid
        // dialog and the payment screen; any other step value does nothing, and bad JSON is only
        // logged.
        dismissDialogs();
        
        try {
            JSONObject resJson = new JSONObject(jsonString);
            
            int errCode = resJson.optInt("errcode");
            if (errCode != 0) {
                // 跳转支付界面，把高频的标志告诉支付界面
                Intent intent = new Intent(this, SafePaymentActivity.class);
                intent.putExtra("isHigh", fromId == 3);
                intent.putExtra("orderguid", orderGuid);
                intent.putExtra("orderid", orderId);
                intent.putExtra("orderprice", orderPrice);
                intent.putExtra("accountRecharge", false);
                intent.putExtra("needSuccesssReturn", true);
                intent.putExtra("memberSystemid", memberSystemid);
                startActivityForResult(intent, 0);
            } else {
                // 1. zhifu：普通支付方式
                // 2. donothing：不处理
                // 3. qianyue：签约
                String step = resJson.optString("step");
                if ("qianyue".equals(step)) {
                    // 3. 签约
                    showPayOverDialog();
                } else if ("zhifu".equals(step)) {
                    // 1. 普通支付方式
                    // 跳转支付界面，把高频的标志告诉支付界面
                    Intent intent = new Intent(this, SafePaymentActivity.class);
                    intent.putExtra("isHigh", fromId == 3);
                    intent.putExtra("orderguid", orderGuid);
                    intent.putExtra("orderid", orderId);
                    intent.putExtra("orderprice", orderPrice);
                    intent.putExtra("accountRecharge", false);
                    intent.putExtra("needSuccesssReturn", true);
                    intent.putExtra("memberSystemid", memberSystemid);
                    startActivityForResult(intent, 0);
                } else if ("donothing".equals(step)) {
                    // 2. 不处理
                    showPayOverDialog();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 处理订单检查错误
     * 
     * @param volleyError Volley请求返回的错误信息
     */
    private void onCheckOrderError(VolleyError volleyError) {
        // A failed check only dismisses the dialogs and shows a network-error toast; the user
        // stays on this screen.
        dismissDialogs();
        CustomToast.makeToast(context, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRequestError(int requestCode) {
        super.onRequestError(requestCode);
        // Rolls back the page that onLoadMore advanced so a retry asks for the same page; e.g.
        // pageIndex 3 becomes 2, and 1 stays 1. This happens for every failed request, not only
        // coupon pages.
        if (pageIndex > 1) {
            pageIndex--;
        }
        if (!EmptyUtils.isEmpty2(couponListView) && couponListView != null) {
            onRefreshComplete(false);
        }
    }

    @Override
    public void onRequestFailed(int requestCode) {
        super.onRequestFailed(requestCode);
        // A failed product-list request sends message 4, which leaves the commit button greyed and
        // without a click listener.
        if (requestCode == 19 || requestCode == 20 || requestCode == 23) {
            messageHandler.obtainMessage(4).sendToTarget();
        }
        if (pageIndex > 1) {
            pageIndex--;
        }
        if (!EmptyUtils.isEmpty2(couponListView) && couponListView != null) {
            onRefreshComplete(false);
        }
    }

    /**
     * 下拉刷新和上拉加载完成
     */
    public final void onRefreshComplete(boolean isSuccess) {
        // Needs couponListView to be non-null; callers check that first. The refresh time and
        // adapter refresh happen only on success.
        couponListView.stopRefresh();
        couponListView.stopLoadMore();
        if (isSuccess) {
            couponListView.setRefreshTime(AppUtils.formatNow("yyyy-MM-dd HH:mm:ss"));
            if (!EmptyUtils.isEmpty2(couponAdapter) && couponAdapter != null) {
                couponAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 如果pageIndex 不小于pageCount，禁用上拉加载
     * @param isSuccess
     */
    public final void setPullLoadEnabled(boolean isSuccess) {
        // The flag alone does not enable loading: with pageIndex 2 and pageCount 2, passing true
        // still disables pull-to-load.
        if (!EmptyUtils.isEmpty2(couponListView) && couponListView != null) {
            if (isSuccess && pageIndex < pageCount) {
                couponListView.setPullLoadEnable(true);
            } else {
                couponListView.setPullLoadEnable(false);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 40055 from the payment screen started with request code 0 is passed on to
        // this screen's caller, and the static paySuccess flag records it for other classes before
        // this screen closes.
        if (resultCode == 40055 && requestCode == 0) {
            // 把这个resultCode回传
            setResult(resultCode);
            paySuccess = true;
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Shows the official-account subscribe result recorded while the user was away, once, then
        // resets it to -1 so the next resume does not show it again.
        boolean noGzhInfo = EmptyUtils.isEmpty2(gzhInfo);
        String gzhName = "";
        if (!noGzhInfo && !"".equals(gzhInfo.getGzhName())) {
            gzhName = gzhInfo.getGzhName();
        }
        // 处理关注公众号的返回结果，处理后重置为-1
        int subscribeResult = WechatConfig.subscribeResult;
        if (subscribeResult == 1) {
            HomeFragment.showSubscribeResult(context, gzhName, true);
            WechatConfig.subscribeResult = -1;
        } else if (subscribeResult == 0) {
            HomeFragment.showSubscribeResult(context, gzhName, false);
            WechatConfig.subscribeResult = -1;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // readIntentExtras must run before bindViews, which switches on fromId, and before the
        // requests, which need courseId and the cached account. The product list is not requested
        // here but after the benefits response.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.com_select_services_layout);
        readIntentExtras();
        bindViews();
        loadGzhInfo();//获取微信公众号相关信息
        loadBalance();

        // Benefit parameters follow the mode: upgrade uses type "1", fromId 3 uses the passed
        // module or "20,21" depending on isBuyOther, and all other cases use the passed module.
        if (upcourseTag == 1) {
            // 升级
            loadMemberEquity("", "1");
        } else if (fromId == 3) {
            // 一起购服务选课
            if (isBuyOther) {
                loadMemberEquity(module, "");
            } else {
                loadMemberEquity("20,21", "");
            }
        } else {
            loadMemberEquity(module, "");
        }
    }

    @Override
    public void initStatusBar() {
        super.initStatusBar();
        // A fixed status bar color is used only when light status bar mode could not be set.
        boolean hasPermission = PermissionUtil.setStatusBarLightMode(this, true);
        if (!hasPermission) {
            PermissionUtil.setStatusBarColor(this, 1426063360);
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void handleOtherMessage(Message msg) {
        // Every message first resets the commit label from isVipSelected and re-enables the
        // button; message 4 then greys it and removes the listener again, so this order matters.
        super.handleOtherMessage(msg);
        if (isVipSelected) {
            commitTv.setText("立即开通");
        } else {
            commitTv.setText("确认购买");
        }
        commitTv.setBackground(getResources().getDrawable(R.drawable.com_getshortok_btn_layerlist));
        commitTv.setOnClickListener(this);
        switch (msg.what) {
            case 1://服务列表
                showServiceList();
                break;
            case 2089://绑定优惠券数据
                updateCouponPrice();
                break;
            case 4://绑定数据错误
                commitTv.setBackground(getResources().getDrawable(R.drawable.com_getshort_btn_layerlist));
                commitTv.setOnClickListener(null);
                break;
            case 1114247:
                // A contains value of "1" shows the membership upsell and fills the horizontal
                // benefits list; anything else hides it.
                if ("1".equals(vipBenefits.getContains())) {
                    selectedTipsIv.setVisibility(View.VISIBLE);
                    benefitsRl.setVisibility(View.VISIBLE);
                    recommendationRl.setVisibility(View.VISIBLE);
                    benefitsListRv.setAdapter(new BenefitsAdapter(vipBenefits.getModuleList()));
                    bottomPaymentTv.setVisibility(View.VISIBLE);
                } else {
                    selectedTipsIv.setVisibility(View.GONE);
                    benefitsRl.setVisibility(View.GONE);
                    recommendationRl.setVisibility(View.GONE);
                    bottomPaymentTv.setVisibility(View.GONE);
                }

                // The product list is loaded after the benefits arrive, so vipBenefits is
                // available when selectService calls updatePriceDisplay to compute the extra
                // membership cost.
                if (upcourseTag == 1) {
                    // 升级，走升级题库商品接口
                    loadUpgradeMemberProducts();
                } else if (fromId == 3) {
                    // 一起购服务选课
                    if (isBuyOther) {
                        loadMembersByModule(module);
                    } else {
                        loadMembersByModule("20,21");
                    }
                } else {
                    // 章节课，走老逻辑即可
                    loadMemberProducts();
                }

                // Uses the template id from MainActivity's static field, or from the cached
                // category when that is null; a non-zero id hides the upsell even if the benefits
                // response allowed it.
                HomeSelectCourse homeSelectCourse = MainActivity.homeSelectCourse;
                int upCourseTemplateId = homeSelectCourse == null
                    ? App.loadSelectedCategory().homeSelectCourse.getTemplateId()
                    : homeSelectCourse.getTemplateId();

                if (upCourseTemplateId != 0) {
                    selectedTipsIv.setVisibility(View.GONE);
                    benefitsRl.setVisibility(View.GONE);
                    recommendationRl.setVisibility(View.GONE);
                    bottomPaymentTv.setVisibility(View.GONE);
                }
                break;
        }
    }

    /**
     * 根据节点ID获取会员制商品列表
     */
    public void loadMemberProducts() {
        // Tag 20. childId comes straight from the intent extra, not from the memberSystemid field,
        // which selectService later overwrites with the chosen option.
        HashMap<String, String> params = new HashMap<>();
        params.put("courseid", courseId);
        if (module != null) {
            params.put("module", module);
        }
        String childid = getIntent().getStringExtra("memberSystemid");
        params.put("childId", childid);
        params.put("market", App.channelName);
        params.put("uid", App.loadAccount(context).getUid());
        // 根据节点id获取会员制商品列表
        doRequest(App.baseUrl + "/commodity/getMembersByChildid", "【选课】根据节点id获取会员制商品列表", params, 20, true, false);
    }


    /**
     * Tag 23; type "2" and the module are added only when the IsIL_Transfer extra was set and a
     * module is known.
     */
    public void loadUpgradeMemberProducts() {
        HashMap<String, String> params = new HashMap<>();
        params.put("courseid", courseId);
        params.put("market",  App.channelName);
        params.put("uid", App.loadAccount(context).getUid());
        if (isIlTransfer && !TextUtils.isEmpty(module)) {
            params.put("type", "2");
            params.put("module", module);
        }
        doRequest(App.baseUrl + "/commodity/getUpgradeMembersByCourse", "【选课】根据课程id获取升级题库会员制商品列表", params, 23, true, false);
    }

    /**根据模块ID获取会员制商品列表*/
    public void loadMembersByModule(String module) {
        // Tag 19; the module argument shadows the field, so callers choose between the field and
        // "20,21".
        HashMap<String, String> params = new HashMap<>();
        params.put("module", module);
        params.put("market", App.channelName);
        params.put("courseid", courseId);
        params.put("uid", App.loadAccount(this).getUid());
        doRequest(App.baseUrl + "/commodity/getMembersByModule", "【选课】根据模块id获取会员制商品列表", params, 19, true, false);
    }

    /**获取微信公众号相关信息，用于点击一起购时，需要的二维码及公众号信息*/
    public void loadGzhInfo() {
        // Tag 337009; the category id comes from the cached selected category.
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.loadAccount(context).getUid());
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("market", App.channelName);
        params.put("categoryId", String.valueOf(App.loadSelectedCategory().homeSelectCourse.getCategoryId()));
        doRequest(App.baseUrl + "/userInfo/getAppGZHInfo", "【首页】获取公众号信息", params, 337009, true, false);
    }

    /**
     * 接收跳转到当前界面时传过来的fromId、courseId、module和memberSystemid
     */
    public final void readIntentExtras() {
        // The extras are read once; the rest of the screen treats fromId, upcourseTag, isBuyOther
        // and module as fixed for its lifetime.
        fromId = getIntent().getIntExtra("fromid", 0);
        isHighBuy = getIntent().getBooleanExtra("highBuy", false);

        isBuyOther = getIntent().getBooleanExtra("isBuyOther", false);
        upcourseTag = getIntent().getIntExtra("upcoursetag", 0);
        module = getIntent().getStringExtra("module");
        isIlTransfer = getIntent().getBooleanExtra("IsIL_Transfer", false);

        memberSystemid = getIntent().getStringExtra("memberSystemid");
        // 获取的当前课程的id
        courseId = getIntent().getStringExtra("courseId");
        // A missing or empty courseId falls back to the first course of the cached selected
        // category.
        if (courseId == null || courseId.isEmpty()) {
            courseId = App.loadSelectedCategory().firstCourse.getId();
        }
        // This cached account supplies uid and sessionid to buyMember and buyAllUnit; the other
        // requests reload the account each time.
        account = App.loadAccount(this);
    }

    /**
     * 获取账户余额
     */
    public final void loadBalance() {
        // Tag 1568; its response replaces the -1 balance placeholder.
        HashMap<String, String> params = new HashMap<>();
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("uid", App.loadAccount(context).getUid());
        doRequest(App.baseUrl + "/userInfo/myBalance", "【支付】获取用户余额", params, 1568, true, true);
    }

    /**
     * 会员的权益
     */
    public void loadMemberEquity(String module, String type) {
        // Tag 1114247. Type "1" takes precedence over module, and when both are empty neither
        // parameter is sent.
        HashMap<String, String> params = new HashMap<>();
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("uid", App.loadAccount(context).getUid());
        params.put("market", App.channelName);
        params.put("courseId", courseId);
        if (!TextUtils.isEmpty(type) && type.equals("1")) {
            params.put("type", type);
        } else if (!TextUtils.isEmpty(module)) {
            params.put("module", module);
        }
        doRequest(App.baseUrl + "/commodity/getMemberEquity", "获取会员权益", params, 1114247, true, false);
    }

    // 会员的推荐的布局
    public RelativeLayout recommendationRl;

    /**
     * All views must be bound before any response arrives, because the handlers write to them
     * directly; the fromId switch at the end also picks the default banner.
     */
    public final void bindViews() {
        actualPaymentTv = findViewById(R.id.actual_payment_text);
        bottomPaymentTv = findViewById(R.id.actual_payment_text_bottom);
        recommendationRl = findViewById(R.id.member_recommendation_rl);
        benefitsRl = findViewById(R.id.member_benefits_rl);
        // 选中会员权益的图标
        selectedBenefitsIv = findViewById(R.id.selected_member_benefits_iv);
        selectedBenefitsIv.setOnClickListener(this);

        // 切换的标志
        selectedTipsIv = findViewById(R.id.selected_tips_member_benefits_iv);
        // 会员权益的购买标题
        buyVipPlusMoneyTv = findViewById(R.id.buy_vip_plus_money);

        // Shows the "0.00" starting amount; updatePriceDisplay rewrites this label once benefits
        // and a price are known.
        String moneyContent = "再加<font color='#FF0000'>" + plusMoney + "元</font>，解锁本科目全部学习资料";
        buyVipPlusMoneyTv.setText(Html.fromHtml(moneyContent));

        // 查看全部权益
        lookAllBenefitsTv = findViewById(R.id.look_all_benefits);
        lookAllBenefitsTv.setOnClickListener(this);

        // 收起
        collapseExpandLl = findViewById(R.id.collapse_expand_ll);
        collapseExpandLl.setOnClickListener(this);

        // 收起的文字
        collapseExpandTv = findViewById(R.id.collapse_expand_tv);

        // 展开收起切换
        collapseExpandIv = findViewById(R.id.collapse_expand_iv);

        benefitsListRv = findViewById(R.id.benefits_list_rv);
        // Benefits scroll horizontally in a single row.
        benefitsListRv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        // 权益的列表
        benefitsListLl = findViewById(R.id.benefits_list_ll);

        chapterLessonLl = findViewById(R.id.chapter_lesson_member_benefits_ll);
        chapterLessonLl.setOnClickListener(this);

        highFrequencyLl = findViewById(R.id.high_frequency_quesbank_member_benefits_ll);
        highFrequencyLl.setOnClickListener(this);

        upgradeQuesbankLl = findViewById(R.id.upgrade_quesbank_member_benefits_ll);
        upgradeQuesbankLl.setOnClickListener(this);

        preTestLl = findViewById(R.id.pre_test_member_benefits_ll);
        preTestLl.setOnClickListener(this);

        clockInLl = findViewById(R.id.clock_in_member_benefits);
        clockInLl.setOnClickListener(this);

        // 广告布局
        advertisementLl = findViewById(R.id.advertisement);
        commitTv = findViewById(R.id.id_commit);
        commitTv.setOnClickListener(this);

        buyNotRl = findViewById(R.id.id_buy_not_rl);
        buyNotTv = findViewById(R.id.id_buy_not_tv);
        buyNotCheckBox = findViewById(R.id.id_buy_not_rb);
        courseImageIv = findViewById(R.id.course_img_iv);
        buyNotCheckBox.setOnCheckedChangeListener(this);

        //时间列表
        selectTimeRv = findViewById(R.id.select_time);
        //一起购
        invitaHelpRl = findViewById(R.id.invita_help);
        invitaHelpRl.setOnClickListener(this);
        //邀请好友
        invitaBuyRl = findViewById(R.id.invita_buy);
        invitaBuyRl.setOnClickListener(this);
        fuzuViewRl = findViewById(R.id.fuzu_view);
        //数据
        serviceList = new ArrayList<>();

        //标题头
        headerTv = findViewById(R.id.tetle_tv);
        //标题
        courseTitleTv = findViewById(R.id.buy_course_title_tv);
        //有效期
        expirationTv = findViewById(R.id.service_choose_time);

        //优惠券
        tokutenRl = findViewById(R.id.id_tokuten);
        tokutenRl.setOnClickListener(this);
        noTokutensLl = findViewById(R.id.no_tokutens);
        havaTokutensLl = findViewById(R.id.hava_tokutens);
        useTokutenRl = findViewById(R.id.use_tokuten);
        discountMoneyTv = findViewById(R.id.discountMoney);
        subtractTv = findViewById(R.id.id_subtract);
        totalTv = findViewById(R.id.id_total);
        titleTv = findViewById(R.id.title);

        couponList = new ArrayList<>();
        // The checkbox listener is already registered, so for fromId 3 setChecked(true) fires
        // onCheckedChanged and requests the module product list while the screen is still being
        // created.
        switch (fromId) {
            case 3://高频一起购
                courseImageIv.setVisibility(View.GONE);
                buyNotCheckBox.setChecked(true);
                break;
            case 1:// 预考
                courseImageIv.setDefaultImageResId(R.mipmap.preexam_banner);
                break;
            case 2:// 升级题库
                courseImageIv.setDefaultImageResId(R.mipmap.upgrade_banner);
                break;
            case 4:// 章节课
                courseImageIv.setDefaultImageResId(R.mipmap.chapter_banner);
                break;
        }
    }


    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        // Handles every registered click; the commit button sends one of three order requests, and
        // the benefits toggle reloads prices.
        switch (v.getId()) {
            case R.id.invita_help://一起购
                showWxAttentionDialog();
                break;
            case R.id.invita_buy:
                //邀请
                if (!App.isDebugBuild) {
                    openInvitation();
                } else {
                    TryLoginDialog.showTryLoginDialog(context);//尝试登陆
                }
                break;
            case R.id.id_commit:
                // Commit routing: membership selected, upgrade mode, bundle with fromId 3, and no
                // bundle all go to buyMember. A bundle with buyAllUnit set goes to buyAllUnit; any
                // other bundle goes to buyAllNotBuy.
                if (!App.isDebugBuild) {
                    if (isVipSelected) {
                        // 进行会员制支付，memberSystemid传递会员ID
                        memberSystemid = vipBenefits.getMemberSysId();
                        buyMember();
                    } else {
                        if (upcourseTag == 1) {
                            // 升级题库
                            buyMember();
                        } else  {
                            if (isBuyNotChecked) {
                                if (fromId == 3) {
                                    buyMember();
                                } else {
                                    if (buyAllUnit) {
                                        buyAllUnit();
                                    } else {
                                        buyAllNotBuy();
                                    }
                                }
                            } else {
                                buyMember();
                            }
                        }
                    }
                } else {
                    TryLoginDialog.showTryLoginDialog(context);//尝试登陆
                }
                break;
            case R.id.id_tokuten://点击优惠券，弹出框
                showCouponDialog();
                break;
            case R.id.selected_member_benefits_iv:
                // 选中 未选中会员权益
                if (isVipSelected) {
                    isVipSelected = false;
                    selectedBenefitsIv.setImageResource(R.mipmap.unselected_member_benefits);
                    selectedTipsIv.setImageResource(R.mipmap.unselected_tips_member_benefits);

                    if (upcourseTag == 1) {
                        // 走升级题库商品接口
                        loadUpgradeMemberProducts();
                    } else if (fromId == 3) {
                        // 一起购服务选课
                        if (isBuyOther) {
                            loadMembersByModule(module);
                        } else {
                            // 20,21
                            loadMembersByModule("20,21");
                        }
                    } else {
                        // 章节课，走老逻辑即可
                        loadMemberProducts();
                    }
                } else {
                    isVipSelected = true;
                    selectedBenefitsIv.setImageResource(R.mipmap.selected_member_benefits);
                    selectedTipsIv.setImageResource(R.mipmap.selected_tips_member_benefits);
                    if (upcourseTag == 1) {
                        loadMemberEquity("", "1");
                    } else if (fromId == 3) {
                        // 一起购服务选课
                        if (isBuyOther) {
                            loadMemberEquity(module, "");
                        } else {
                            // 20,21
                            loadMemberEquity("20,21", "");
                        }
                    } else {
                        // 章节课，走老逻辑即可
                        loadMemberEquity(module, "");
                    }
                }
                break;
            case R.id.look_all_benefits:
                // 跳转详情界面。
                startActivity(new Intent(this, VipCentreDetailsActivity.class));
                break;
            // In the collapse branch the advertisement is hidden and then shown again, so it ends
            // up visible.
            case R.id.collapse_expand_ll:
                // 收起/展开
                if (benefitsExpanded) {
                    // 收起 权益布局隐藏
                    benefitsExpanded = false;
                    collapseExpandTv.setText("展开");
                    collapseExpandIv.setImageResource(R.mipmap.drop_down_member_benefits);
                    benefitsListLl.setVisibility(View.GONE);
                    advertisementLl.setVisibility(View.GONE);
                    advertisementLl.setVisibility(View.VISIBLE);
                } else {
                    benefitsExpanded = true;
                    collapseExpandTv.setText("收起");
                    collapseExpandIv.setImageResource(R.mipmap.pack_up_member_benefits);
                    benefitsListLl.setVisibility(View.VISIBLE);
                }
                break;
            // Each benefit entry opens the same details screen.
            case R.id.chapter_lesson_member_benefits_ll:
            case R.id.high_frequency_quesbank_member_benefits_ll:
            case R.id.upgrade_quesbank_member_benefits_ll:
            case R.id.pre_test_member_benefits_ll:
            case R.id.clock_in_member_benefits:
                // 跳转会员详情
                startActivity(new Intent(this, VipCentreDetailsActivity.class).putExtra("PagePosition", ""));
                break;
            default:
                break;
        }
    }


    /**
     * 选择服务
     *
     * @param position 当前点击集合位置
     */
    @SuppressLint("SetTextI18n")
    public void selectService(int position) {
        // Needs selectServices and serviceList from a product-list response and a valid position.
        // The bundle check reads notBuyCount before it is updated further down, so it still holds
        // the previous selection's value.
        selectedIndex = position;
        selectedListBean = serviceList.get(position);
        courseImageIv.setImageUrl(selectedListBean.getCoverUrl(), App.imageLoader);

        courseTitleTv.setText("《" + selectServices.getCourseName() + "》" + selectedListBean.getTitle());
        expirationTv.setText("有效期至: " + selectedListBean.getEndtime());

        if (isBuyNotChecked && !EmptyUtils.isEmpty2(notBuyCount) && notBuyCount > 0) {
            updatePriceDisplay(selectedListBean.getNotBuyPrice());

        } else {
            updatePriceDisplay(Double.parseDouble(selectedListBean.getPrice()));
        }
        //是否显示一起购，邀请好友
        if ("1".equals(selectedListBean.getIsShowFree()) || "1".equals(selectedListBean.getIsJoinExtension())) {//是否一起购，是否开启邀约
            if ("1".equals(selectedListBean.getIsShowFree()) && !"1".equals(selectedListBean.getIsJoinExtension())) {
                //一起购
                advertisementLl.setVisibility(View.VISIBLE);
                invitaHelpRl.setVisibility(View.VISIBLE);
                invitaBuyRl.setVisibility(View.GONE);
                fuzuViewRl.setVisibility(View.INVISIBLE);
            } else if (!"1".equals(selectedListBean.getIsShowFree()) && "1".equals(selectedListBean.getIsJoinExtension())) {
                //邀请好友
                advertisementLl.setVisibility(View.VISIBLE);
                invitaHelpRl.setVisibility(View.GONE);
                invitaBuyRl.setVisibility(View.VISIBLE);
                fuzuViewRl.setVisibility(View.INVISIBLE);
                // With only the invitation enabled, a blocked function 0 hides the whole block;
                // with both flags, only the invitation entry is made INVISIBLE.
                if (WxFunctionUtil.isFunctionBlocked(0)) {
                    advertisementLl.setVisibility(View.GONE);
                }
            } else if ("1".equals(selectedListBean.getIsShowFree()) && "1".equals(selectedListBean.getIsJoinExtension())) {
                //两者都开启
                advertisementLl.setVisibility(View.VISIBLE);
                invitaHelpRl.setVisibility(View.VISIBLE);
                invitaBuyRl.setVisibility(View.VISIBLE);
                fuzuViewRl.setVisibility(View.GONE);
                if (WxFunctionUtil.isFunctionBlocked(0)) {
                    invitaBuyRl.setVisibility(View.INVISIBLE);
                }
            }
        } else {
            advertisementLl.setVisibility(View.GONE);
        }
        expirationDate = selectedListBean.getExpirationDate();

        notBuyCount = selectedListBean.getNotBuyCount();
        // The bundle discount is scaled by ten for the label; e.g. 0.85 becomes 8.5, and the label
        // includes "再" only when the option is not an activity.
        if (!EmptyUtils.isEmpty2(notBuyCount) && notBuyCount > 0) {
            double discount = selectedListBean.getBuyAllDiscount();
            discount = discount * 10;
            String strs = AppUtils.format1Decimal(discount);
            if (selectedListBean.getIsActivity().equals("1")) {
                buyNotTv.setText("共" + notBuyCount + "个课时还未购买，打包购买" + strs + "折");
            } else {
                buyNotTv.setText("共" + notBuyCount + "个课时还未购买，打包购买再" + strs + "折");
            }
            buyNotRl.setVisibility(View.VISIBLE);
        }
        //高频一起购
        if (fromId == 3) {
            // For fromId 3 the label names the other question bank, depending on whether module is
            // "20", and the row is shown only when the highBuy extra was set.
            if (module.equals("20")) {
                buyNotTv.setText("同时购买高频易错");
            } else {
                buyNotTv.setText("同时购买高频考点");
            }

            if (isHighBuy) {
                buyNotRl.setVisibility(View.VISIBLE);
            } else {
                buyNotRl.setVisibility(View.GONE);
            }
        }
        // This id is what buyMember sends and what the payment screen receives as memberSystemid.
        memberSystemid = serviceList.get(position).getMemberSystemid();
    }

    /**
     * 根据传来的金额，更新页面上的价格显示
     *
     * @param value 传入的金额值
     */
    @SuppressLint("SetTextI18n")
    public void updatePriceDisplay(Double value) {
        // basePrice is always stored, but a negative value leaves every label and orderPrice
        // unchanged. Otherwise orderPrice is reset to the undiscounted price until
        // updateCouponPrice runs again.
        basePrice = (value);

        if (basePrice >= 0) {
            actualPaymentTv.setText("￥" + AppUtils.format2Decimals(value));
            totalTv.setText("￥" + AppUtils.format2Decimals(value));
            orderPrice = value;
            // 实际需要付款的金额
            if (isVipSelected) {
                // With the upsell selected, the bottom label shows the membership price, which
                // requires vipBenefits to be non-null.
                bottomPaymentTv.setText("￥" + AppUtils.format2Decimals(Double.parseDouble(vipBenefits.getPrice())));
            } else {
                bottomPaymentTv.setText("￥" + AppUtils.format2Decimals(value));
            }

            if (vipBenefits != null && !TextUtils.isEmpty(vipBenefits.getPrice())) {
                String differenceMoneyStr;
                // 计算具体的差额
                double subtract = Double.parseDouble(vipBenefits.getPrice()) - value;
                if (subtract <= 0) {
                    differenceMoneyStr = AppUtils.format2Decimals(0.0);
                } else {
                    differenceMoneyStr = AppUtils.format2Decimals(Double.parseDouble(vipBenefits.getPrice()) - value);
                }
                plusMoney = differenceMoneyStr;
                String moneyContent = "再加<font color='#FF0000'>" + differenceMoneyStr + "元</font>，解锁本科目全部学习资料";
                buyVipPlusMoneyTv.setText(Html.fromHtml(moneyContent));
            }
        }
    }

    /**
     * 打包购买章节课
     */
    public final void buyAllUnit() {
        // Sends memberSystemId, the parent id set in the grid click handler, not memberSystemid;
        // tag 22 shares its response handling with buyMember.
        showLoadingDialog("生成订单中……");
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", account.getUid());
        params.put("sessionid", account.getSessionid());
        params.put("market", App.channelName);
        params.put("memberSystemId", memberSystemId);
        requestApiWithIndex(App.baseUrl + "/order/buyAllUnit", "打包购买章节课", params, 22);
    }

    /**
     * 购买剩余章节课节点
     */
    public void buyAllNotBuy() {
        // Tag 801; expirationDate comes from the last selectService call.
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.loadAccount(context).getUid());
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("courseid", courseId);
        params.put("module", module);
        params.put("market", App.channelName);
        params.put("ExpirationDate", expirationDate);
        requestApiWithIndex(App.baseUrl + "/order/buyAllNotBuy", "【章节课】购买剩余章节课节点", params, 801);
    }

    /**
     * 显示服务列表
     */
    public void showServiceList() {
        // Parses "list" here and again in setupServiceList; if the key is missing, the exception
        // is logged and serviceList keeps its previous value.
        try {
            serviceList = (new Gson()).fromJson(servicesJson.getString("list"), new TypeToken<List<SelectServices.ListBean>>() {
            }.getType());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (!EmptyUtils.isEmpty2(serviceList) && serviceList.size() != 0) {
            try {
                setupServiceList(servicesJson);
                // selectedIndex starts at 1; e.g. with a single option, 1 + 1 > 1 resets it to 0
                // so selectService does not go out of range.
                if (selectedIndex + 1 > serviceList.size()) {
                    selectedIndex = 0;
                }
                selectService(selectedIndex);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // 是否是购买高频
            if (fromId == 3) {
                // For fromId 3 with nothing published, a checked box reloads by module and is then
                // unchecked; unchecking fires onCheckedChanged, which sends the same module
                // request.
                showSimpleAlert(null, "此服务还未发布，敬请期待", "确定", new BaseDialog.ButtonCallback() {
                    @Override
                    public void onButtonClick(int button, View v) {
                        if (buyNotCheckBox.isChecked()) {
                            loadMembersByModule(module);
                            buyNotCheckBox.setChecked(false);
                        } else {
                            finish();
                        }
                    }
                });
            } else {
                showSimpleAlert("提示", "暂无商品可选", "确定", this::onNoServiceConfirm);
            }
        }
    }

    /**
     * 初始化选课列表
     *
     * @param servicesJson 服务数据json
     */
    public void setupServiceList(JSONObject servicesJson) throws Exception {
        // With fewer than two options, or fromId 1, the grid is hidden and no click listener is
        // set, but the caller still selects an option.
        serviceList = (new Gson()).fromJson(servicesJson.getString("list"), new TypeToken<List<SelectServices.ListBean>>() {
        }.getType());

        if (serviceList == null || serviceList.size() < 2 || fromId == 1) {
            findViewById(R.id.main_content).setVisibility(View.GONE);
            findViewById(R.id.main_content_line).setVisibility(View.GONE);
            return;
        }
        findViewById(R.id.main_content).setVisibility(View.VISIBLE);
        findViewById(R.id.main_content_line).setVisibility(View.VISIBLE);
        //设置网格选择器
        ServicesAdapter adapter;
        GridLayoutManager gridLayoutManager;
        // Columns equal the option count up to four; e.g. six options give four columns and a
        // second row of two.
        if (serviceList.size() <= 4) {
            adapter = new ServicesAdapter(serviceList);
            gridLayoutManager = new GridLayoutManager(this, serviceList.size());
            selectTimeRv.setLayoutManager(gridLayoutManager);
            selectTimeRv.setAdapter(adapter);
        } else {
            adapter = new ServicesAdapter(serviceList);
            gridLayoutManager = new GridLayoutManager(this, 4);
            selectTimeRv.setLayoutManager(gridLayoutManager);
            selectTimeRv.setAdapter(adapter);
        }

        // After the first layout pass, marks the default option selected and remembers its view,
        // then removes itself so this happens only once.
        selectTimeRv.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                selectTimeRv.getLayoutManager().findViewByPosition(selectedIndex).setSelected(true);
                selectedItemView = selectTimeRv.getLayoutManager().findViewByPosition(selectedIndex);
                selectTimeRv.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        adapter.setOnItemClickListener(new ServicesAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {

                // Tapping another option deselects the previous one and resets paging; tapping the
                // already selected option does nothing more.
                if (selectedItemView != null && !selectedItemView.equals(view)) {
                    selectedItemView.setSelected(false);
                    pageIndex = 1;
                }
                // 切换
                if (!view.isSelected()) {
                    // 切换为非会员，设置标签为未选中状态
                    isVipSelected = false;

                    // 设置的不是会员权益
                    selectedBenefitsIv.setImageResource(R.mipmap.unselected_member_benefits);
                    selectedTipsIv.setImageResource(R.mipmap.unselected_tips_member_benefits);

                    // 切换上面的标题
                    commitTv.setText("确认购买");

                    view.setSelected(true);
                    selectedMemberId = serviceList.get(position).getMemberSystemid();
                    selectedItemView = view;

                    // 升级题库和高频一起购不处理打包购买
                    if (upcourseTag != 1 && fromId != 3) {
                        if ("1".equals(serviceList.get(position).getIsActivity())) {
                            buyNotCheckBox.setChecked(true);
                            isBuyNotChecked = true;
                            buyAllUnit = true;
                            memberSystemId = serviceList.get(position).getParentId();
                        } else {
                            buyNotCheckBox.setChecked(false);
                            isBuyNotChecked = false;
                        }
                    }
                    selectService(position);
                }
            }
        });
    }

    /**
     * 选择优惠券
     */
    public final void showCouponDialog() {
        // The adapter is rebuilt on each open with the current orderPrice, and couponIndex starts
        // at the applied coupon, so a confirm without taps keeps it.
        final CouponDialog couponDialog = new CouponDialog(this);
        couponDialog.show();
        couponIndex = bestCouponIndex;
        TextView commitTv = couponDialog.findViewById(R.id.id_commit);

        boolean isSuccess = !EmptyUtils.isEmpty2(couponList) && couponList != null;
        if (isSuccess) {
            couponDialog.setHasCoupons(true);
            couponListView = couponDialog.findViewById(R.id.id_tokuten_xl);
            couponListView.setXListViewListener(this);
            // Pull-to-load is off when the last loaded page is the final one.
            if (pageIndex == pageCount) {
                setPullLoadEnabled(false);
            } else {
                setPullLoadEnabled(true);
            }
            couponAdapter = new CouponAdapter(couponList, orderPrice, context);
            couponListView.setAdapter(couponAdapter);
            couponListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The list position is one ahead of the adapter index, so it is shifted before
                    // indexing the adapter.
                    int usePosition = position - 1;
                    couponIndex = usePosition;
                    UseableCoupon couponItem = (UseableCoupon) couponAdapter.getItem(usePosition);
                    // A coupon can be chosen only if its minimum spend fits the current price;
                    // e.g. needMoney "100" with orderPrice 80 shows an error and clears
                    // couponIndex, while a second tap on a chosen coupon deselects it.
                    if (Double.parseDouble(couponItem.getNeedMoney()) <= orderPrice) {
                        if (couponItem.isSelect()) {
                            couponAdapter.deselectItem(couponIndex);
                            couponIndex = -1;
                        } else {
                            couponAdapter.selectItem(couponIndex);
                        }
                    } else {
                        showErrorMessage("不能使用这个优惠券");
                        couponIndex = -1;
                    }
                }
            });
        } else {
            couponDialog.setHasCoupons(false);
        }
        // Confirm reads whatever couponIndex holds when it is tapped.
        commitTv.setOnClickListener(v -> onCouponConfirmClick(couponDialog, v));

        // 默认选中当前使用的优惠券
        if (!EmptyUtils.isEmpty2(couponAdapter) && couponAdapter.getCount() > 0) {
            couponAdapter.selectItem(bestCouponIndex);
        }
    }

    /** 设置优惠券相关布局可见性 */
    public final void setCouponVisible(boolean isVisible) {
        // Showing also swaps the no-coupon row for the coupon rows; hiding only hides the outer
        // row and leaves the inner rows as they are.
        if (isVisible) {
            tokutenRl.setVisibility(View.VISIBLE);
            if (havaTokutensLl.getVisibility() == View.GONE) {
                havaTokutensLl.setVisibility(View.VISIBLE);
            }
            if (useTokutenRl.getVisibility() == View.GONE) {
                useTokutenRl.setVisibility(View.VISIBLE);
            }
            if (noTokutensLl.getVisibility() == View.VISIBLE) {
                noTokutensLl.setVisibility(View.GONE);
            }
        } else {
            tokutenRl.setVisibility(View.GONE);
        }
    }

    /** 移除优惠券价格，总价还原为原价 */
    public final void hideCouponPrice() {
        // Keeps the outer coupon row visible so the dialog can be reopened, and restores the
        // undiscounted price in both the label and orderPrice.
        havaTokutensLl.setVisibility(View.GONE);
        useTokutenRl.setVisibility(View.GONE);
        noTokutensLl.setVisibility(View.GONE);
        totalTv.setText("￥" + AppUtils.format2Decimals(basePrice));
        orderPrice = basePrice;
    }

    /** 优惠券确认点击事件 */
    private void onCouponConfirmClick(CouponDialog couponDialog, View v) {
        // A couponIndex of -1 means the user cleared the choice; otherwise the chosen coupon also
        // becomes the dialog's default next time.
        couponDialog.dismiss();
        if (couponIndex != -1) {
            //选择优惠券
            bestCouponIndex = couponIndex;
            selectedCoupon = (UseableCoupon) couponAdapter.getItem(couponIndex);
            setCouponVisible(true);
            updateCouponPrice();
        } else {
            //取消优惠券
            bestCouponIndex = -1;
            selectedCoupon = null;
            //总价还原原价
            hideCouponPrice();
        }
    }

    /** 根据优惠券类型及当前价格更新包括优惠券在内的价格 */
    public void updateCouponPrice() {
        // Without a coupon, the price is reset only when selectedIndex is -1 and coupons exist;
        // otherwise nothing changes.
        if (EmptyUtils.isEmpty2(selectedCoupon) || selectedCoupon == null) {
            if (selectedIndex == -1 && couponList.size() > 0) {
                setCouponVisible(false);
                totalTv.setText("￥" + AppUtils.format2Decimals(basePrice));
                orderPrice = basePrice;
            }
            return;
        }

        String discount;
        switch (selectedCoupon.getCouponType()) {
            //折扣优惠券
            case "1":
                // discountMoney is a multiplier; e.g. base 200 with "0.8" shows "-￥40.00", label
                // "8.0折", total 160.00, and sets orderPrice to 160.
                Double couPonDisCountPrice = Double.parseDouble(selectedCoupon.getDiscountMoney());
                discount = AppUtils.format2Decimals(basePrice - basePrice * couPonDisCountPrice);
                titleTv.setText(selectedCoupon.getTitle());
                subtractTv.setText("-￥" + discount);
                discountMoneyTv.setText(String.valueOf(BigDecimal.valueOf(couPonDisCountPrice).multiply(BigDecimal.TEN).doubleValue()) + "折");
                totalTv.setText("￥" + AppUtils.format2Decimals(basePrice * couPonDisCountPrice));
                orderPrice = basePrice * couPonDisCountPrice;
                break;
            //抵现优惠券
            case "2":
                // Cash coupon: e.g. base 50 with "60" shows "-￥50.00" and total 0.00, while base
                // 50 with "20" shows total 30.00. Any coupon type other than "1" or "2" leaves the
                // price unchanged.
                discount = AppUtils.format2Decimals(Double.parseDouble(selectedCoupon.getDiscountMoney()));
                //选中的优惠券为抵现优惠券，计算完后赋值给总价
                if (Double.parseDouble(selectedCoupon.getDiscountMoney()) > basePrice) {//优惠券金额大于实际支付金额时，总价为0
                    subtractTv.setText("-￥" + AppUtils.format2Decimals(basePrice));
                    totalTv.setText("￥" + AppUtils.format2Decimals(0.0));
                    orderPrice = 0;
                } else {
                    subtractTv.setText("-￥" + discount);
                    totalTv.setText("￥" + AppUtils.format2Decimals(basePrice - Double.parseDouble(discount)));
                    orderPrice = basePrice - Double.parseDouble(discount);
                }
                titleTv.setText(selectedCoupon.getTitle());
                discountMoneyTv.setText("￥" + discount);
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Only resets paging and re-enables pull loading; no request is sent from here.
        AppLog.debug(className, "课程商品----下拉刷新开始！");
        pageIndex = 1;
        setPullLoadEnabled(true);
    }

    @Override
    public void onLoadMore() {
        // Advances the page; onRequestError and onRequestFailed step it back if the request fails.
        AppLog.debug(className, "课程商品----上拉加载更多开始！");
        pageIndex++;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Both states reload the product list so prices reflect the bundle choice; in upgrade mode
        // without fromId 3 nothing is reloaded. Unchecking with fromId 3 always uses the module
        // field, even when isBuyOther is false.
        pageIndex =1;
        if (isChecked) {
            isBuyNotChecked = true;
            if (fromId == 3) {
                // 一起购服务选课
                if (isBuyOther) {
                    loadMembersByModule(module);
                } else {
                    // 20,21
                    loadMembersByModule("20,21");
                }
            } else {
                if (upcourseTag != 1) {
                    loadMemberProducts();
                }
            }
        } else {
            isBuyNotChecked = false;
            if (fromId == 3) {
                // 一起购服务选课
                loadMembersByModule(module);
            } else {
                if (upcourseTag != 1) {
                    loadMemberProducts();
                }
            }
        }
    }

    /**
     * Uses gzhInfo for the QR code and name and leaves the layout defaults when it has not loaded;
     * the go button reads selectedListBean, so an option must already be selected.
     */
    public void showWxAttentionDialog() {
        //关注公众号，学习更轻松
        View dialog = View.inflate(context, R.layout.dialog_wx_attention_new, null);
        CustomDialog alertDialog = new CustomDialog(context, 0,
                0, dialog, R.style.MyDialogStyle);
        alertDialog.show();

        //不显示
        final ImageView noDisplayImg = alertDialog.findViewById(R.id.no_display_img);
        final NetworkImageView codeNiv = alertDialog.findViewById(R.id.qr_code_niv);
        final TextView titleTv = alertDialog.findViewById(R.id.id_title);
        //设置微信二维码和公众号名称
        if (!EmptyUtils.isEmpty2(gzhInfo)) {
            //微信二维码
            if (!"".equals(gzhInfo.getQrCode()) && !EmptyUtils.isEmpty2(gzhInfo.getQrCode())) {
                codeNiv.setImageUrl(gzhInfo.getQrCode(), App.imageLoader);
            }
            //公众号名称
            if (!"".equals(gzhInfo.getGzhName()) && !EmptyUtils.isEmpty2(gzhInfo.getGzhName())) {
                titleTv.setText(gzhInfo.getGzhName());
            } else {
                titleTv.setText("亿题库");
            }
        }
        //不显示点击事件
        alertDialog.findViewById(R.id.no_display).setOnClickListener(v -> toggleSelected(noDisplayImg, v));
        alertDialog.findViewById(R.id.btn_go).setOnClickListener(v -> onOpenHomeClick(alertDialog, v));
        //取消点击事件
        alertDialog.findViewById(R.id.dialog_close).setOnClickListener(v -> dismissDialog(alertDialog, v));
    }

    public static void dismissDialog(CustomDialog alertDialog, View v) {
        alertDialog.dismiss();
    }

    /** 设置勾选状态 */
    public static void toggleSelected(ImageView noDisplayImg, View v) {
        // Flips the selected state.
        if (noDisplayImg.isSelected()) {
            noDisplayImg.setSelected(false);
        } else {
            noDisplayImg.setSelected(true);
        }
    }

    /** 跳到服务号点击事件 */
    private void onOpenHomeClick(CustomDialog alertDialog, View v) {
        alertDialog.dismiss();
        // A non-empty activity id asks for a subscription tied to that activity; otherwise the
        // generic subscribe page opens.
        if (!"".equals(selectedListBean.getZfActivityId())) {
            HomeFragment.requestWechatSubscribe(context, selectedListBean.getZfActivityId());
        } else {
            HomeFragment.openWechatSubscribe(context);
        }
    }

    /**
     * 打开邀请好友界面。
     */
    public void openInvitation() {
        // Needs a product response and a selection; the passed amount is commission proportion
        // times price, e.g. 0.2 × 199 = 39.8.
        if (!(selectServices == null) && !EmptyUtils.isEmpty2(selectedListBean)) {
            // 计算出商品的金额
            Double value = Double.parseDouble(selectedListBean.getCommissionProportion()) * Double.parseDouble(selectedListBean.getPrice());
            startActivity(new Intent(context, InvitationFriend.class)
                    .putExtra("commdityid", selectedListBean.getMemberSystemid())
                    .putExtra("categoryId", String.valueOf(App.loadSelectedCategory().homeSelectCourse.getCategoryId()))
                    .putExtra("cumulativePrice", value)
                    .putExtra("zekou", selectedListBean.getCommissionProportion()));
        }
    }

    /**
     * 会员购买
     */
    public final void buyMember() {
        // Tag 22; memberSystemid holds either the selected option's id or the membership id set by
        // the commit handler.
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", account.getUid());
        params.put("sessionid", account.getSessionid());
        params.put("memberSystemid", memberSystemid);
        // 渠道号
        params.put("market", App.channelName);
        requestApiWithIndex(App.baseUrl + "/order/buymember", "【支付】生成会员制课程模块订单", params, 22);
    }

    /** 暂无商品提示框的确定按钮点击事件 */
    private void onNoServiceConfirm(int button, View v) {
        // Closes the screen when there is nothing to buy.
        finish();
    }

    /** 权限提示框【取 消】按钮的点击事件 */
    private void onPermissionCancel(int button, View v) {
        dismissDialogs();
    }

    /** 提示读写权限获取失败 */
    public final void showPermissionDialog() {
        // Offers the app's system settings page when saving the QR code could not get storage
        // permission.
        showTwoButtonAlert("温馨提示",
                "获取读写权限失败,\n请前往设置！",
                "去设置", this::openAppSettings, "取 消", this::onPermissionCancel);
    }

    /** 权限提示框【去设置】按钮的点击事件 */
    private void openAppSettings(int button, View v) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // Points the settings screen at this app's own package.
        Uri uri = Uri.parse("package:" + getPackageName());
        intent.setData(uri);
        startActivity(intent);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] strings, int[] grantResults) {
        if (requestCode == permissionRequestCode) {
            // Success is read from the second entry of grantResults, where 0 means granted.
            if ((grantResults.length > 0 && grantResults[1] == 0)) { // 获取权限成功
                saveQrCodeToAlbum(qrBitmap);
            } else {
                showPermissionDialog();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, strings, grantResults);
        }
    }

    public final void saveQrCodeToAlbum(Bitmap bitmap) {
        // Writes to the app-specific pictures folder under a fixed file name, so each save
        // replaces the previous image.
        File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (!dir.exists()) {
            //noinspection ResultOfMethodCallIgnored
            dir.mkdir();
        }
        File imgFile = new File(dir, "ytk_QR_code.jpg");
        FileOutputStream fos;
        try {
            fos = new FileOutputStream(imgFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (IOException e) {
            CustomToast.makeToast(this, "保存失败~", Toast.LENGTH_SHORT).show();
            AppLog.logError(className, "保存二维码到手机失败！" + e.getMessage());
            e.printStackTrace();
            return;
        }
        CustomToast.makeToast(this, "保存成功~", Toast.LENGTH_SHORT).show();

        // Asks the media scanner to index the new file after a successful write.
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + imgFile.getAbsolutePath()));
        context.sendBroadcast(intent);
    }


    // 余额充足时，弹出学币支付确认框
    public final void showBalanceConfirmDialog(final String orderGuid, final String orderId, final double orderPrice) {
        // Shows the amount to be paid from the balance, colored by a span found with indexOf on
        // the message; confirm runs checkOrder, and cancel only closes the dialog.
        String balanceStr = AppUtils.format2Decimals(orderPrice) + "学币";
        String messageStr = "您将花费" + balanceStr + "，确认购买？";
        View view = View.inflate(context, R.layout.dialog_balance_fill, null);
        final CustomDialog dialog = new CustomDialog(context, 0, 0, view, R.style.MyDialogStyle);

        view.findViewById(R.id.id_commit).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                checkOrder(orderGuid, orderId, orderPrice);
            }
        });

        view.findViewById(R.id.id_cancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        try {
            int index = messageStr.indexOf(balanceStr);
            SpannableString spannableString = new SpannableString(messageStr);
            spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.gff5252)), index, index + balanceStr.length()
                    , Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            TextView textViewa = view.findViewById(R.id.safepay_payment);
            textViewa.setText(spannableString);
        } catch (Exception e) {
            e.printStackTrace();
        }

        dialog.show();
    }

    /**
     * 学币支付时的订单检查
     */
    public final void checkOrder(String orderGuid, String orderId, double orderPrice) {
        // Pays the whole order from the balance: total and balance are the same formatted price
        // and amountdue is "0". The reply goes to onCheckOrderResult or onCheckOrderError, not to
        // handleApiResponse.
        String orderPriceStr = AppUtils.format2Decimals(orderPrice);//余额支付金额
        String toatalPriceStr = AppUtils.format2Decimals(orderPrice);//订单总金额
        HashMap<String, String> params = new HashMap<>();
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("uid", App.loadAccount(context).getUid());
        params.put("orderguid", orderGuid);
        params.put("orderid", orderId);
        params.put("totalprice", toatalPriceStr);
        params.put("balance", orderPriceStr);
        params.put("amountdue", "0");
        VolleyHttpUtil.sendPostRequest(context, className
                , App.baseUrl + "/order/checkorder"
                , "【支付】检查订单"
                , params
                , response -> onCheckOrderResult(response)
                , error -> onCheckOrderError(error));
    }

    /**
     * 显示付款完成对话框
     */
    public final void showPayOverDialog() {
        // The dialog is created on the first call and reused afterwards, while a new content view
        // is inflated each time.
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_vip_centre_pay_over, null);
        if (payOverDialog == null) {
            payOverDialog = new CustomDialog(context, 0, 0, contentView, R.style.MyDialogStyle);
        }
        contentView.findViewById(R.id.id_close).setOnClickListener(this::onPayOverCloseClick);
        payOverDialog.show();
    }

    private void onPayOverCloseClick(View v) {
        // Closing the paid dialog also finishes this screen.
        if (payOverDialog != null) {
            finish();
            payOverDialog.dismiss();
        }
    }
}
