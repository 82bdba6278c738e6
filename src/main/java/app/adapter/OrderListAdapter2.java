/*
 * Backs a ListView of orders. updateOrders copies a new list into the adapter and redraws, and
 * getView binds each Order to a recycled row whose views sit in an OrderViewHolder. Each bind sets
 * the order number, the state label, the cover image through loadBanner, the title and the price.
 * It then picks which buttons show from the state name, the order type code "12" (deposit orders),
 * the deposit state zyState, curState and agreementId. Click handlers start other screens through
 * the adapter's context, which they cast to Activity.
 */
package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.talnono.R;

import com.prisavan.App;
import com.prisavan.activities.DepositOrderPayActivity;
import com.prisavan.activities.DepositOrderPayResultActivity;
import com.prisavan.activities.OrderDetailsActivity;
import com.prisavan.activities.SafePaymentActivity;
import com.prisavan.activities.SignAgreementDetailsActivity;
import com.prisavan.activities.SignAnAgreementActivity;
import com.prisavan.bean.Order;
import com.prisavan.view.CircleNetworkImage;

import app.ui.CustomToast;
import app.util.DebouncedClickListener;
import app.util.TryLoginDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单列表adapter
 */
public class OrderListAdapter2 extends BaseAdapter {
    /**
     * Used to inflate rows, read colors and start screens. Most click handlers cast it to Activity
     * for startActivityForResult, so it must be an Activity for those clicks to work.
     */
    public Context context;

    /**
     * The adapter owns this list. updateOrders copies into it instead of keeping the caller's
     * list, so later edits to the caller's list only show after the next updateOrders call.
     */
    public List<Order> orders = new ArrayList<>();

    public OrderListAdapter2(Context context) {
        this.context = context;
    }

    /**
     * 加载轮播图，无图片地址时按商品标题显示默认图
     */
    public final void loadBanner(CircleNetworkImage iv, String url, String title) {

        // A null or empty url falls back to a bundled banner picked by keywords in the title, and
        // the first matching keyword wins. A title with none of the keywords sets no resource.
        // title must be non-null here, because contains is called on it.
        if (url == null || url.length() <= 0) {
            iv.setImageUrl("error", App.imageLoader);
            if (title.contains("章节课")) {
                iv.setImageResource(R.mipmap.chapter_banner);
            } else if (title.contains("升级题库")) {
                iv.setImageResource(R.mipmap.upgrade_banner);
            } else if (title.contains("考前押题")) {
                iv.setImageResource(R.mipmap.preexam_banner);
            } else if (title.contains("高频题库")) {
                // Three different keywords all map to the same high_banner resource.
                iv.setImageResource(R.mipmap.high_banner);
            } else if (title.contains("高频易错")) {
                iv.setImageResource(R.mipmap.high_banner);
            } else if (title.contains("高频考点")) {
                iv.setImageResource(R.mipmap.high_banner);
            }
        } else {
            iv.setImageUrl(url, App.imageLoader);
        }
    }

    /**
     * Replaces the contents with orders_, which must be non-null for addAll, then redraws. Passing
     * an empty list clears the rows.
     */
    public void updateOrders(List<Order> orders_) {
        orders.clear();

        orders.addAll(orders_);

        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        // Returns 0 only if the public orders field has been set to null from outside.
        return orders == null ? 0 : orders.size();
    }

    @Override
    public Object getItem(int position) {
        return orders.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they do not stay with an order across updateOrders.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        // Rows are recycled. A fresh row is inflated and its views are cached in a holder kept as
        // the view tag, and a reused row takes its holder from the tag. Anything set on a row
        // stays until a later bind overwrites it.
        OrderViewHolder holder = null;

        if (convertView == null) {
            holder = new OrderViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.payment_made_adapter_item, parent, false);
            OrderViewHolder.setDetailsLayout(holder, (LinearLayout) convertView.findViewById(R.id.goto_order_details_ll));
            OrderViewHolder.setOrderNum(holder, (TextView) convertView.findViewById(R.id.order_num_tv));
            OrderViewHolder.setOrderStateName(holder, (TextView) convertView.findViewById(R.id.order_statename_tv));
            OrderViewHolder.setOrderImage(holder, (CircleNetworkImage) convertView.findViewById(R.id.order_image_niv));
            OrderViewHolder.setCourseTitle(holder, (TextView) convertView.findViewById(R.id.order_course_title));
            OrderViewHolder.setValidityTime(holder, (TextView) convertView.findViewById(R.id.term_of_validity_tv));
            OrderViewHolder.setPayPrice(holder, (TextView) convertView.findViewById(R.id.pay_price_tv));
            OrderViewHolder.setBuyNow(holder, (TextView) convertView.findViewById(R.id.immediate_to_buy));
            OrderViewHolder.setPayNow(holder, (TextView) convertView.findViewById(R.id.immediate_payment_tv));
            OrderViewHolder.setValidityLayout(holder, (LinearLayout) convertView.findViewById(R.id.term_of_validity_ll));
            OrderViewHolder.setDingjinMoney(holder, (TextView) convertView.findViewById(R.id.id_dingjin_money));

            convertView.setTag(holder);
        } else {
            holder = (OrderViewHolder) convertView.getTag();
        }

        final Order order = (Order) getItem(position);

        // Hidden first so a recycled row does not keep an earlier deposit order's amount. Only the
        // deposit branches below show it again.
        OrderViewHolder.getDingjinMoney(holder).setVisibility(View.GONE);

        /*顶部订单号 和 订单状态*/
        OrderViewHolder.getOrderNum(holder).setText(order.getOrderid());
        // The label may be replaced further down for deposit orders. For example, a 待付款 order of
        // type "12" with zyState "0" ends up showing 待付定金.
        OrderViewHolder.getOrderStateName(holder).setText(order.getStatename());

        /*banner*/
        loadBanner(OrderViewHolder.getOrderImage(holder), order.getCover(), order.getCommodityTitle());

        /*课程名-商品名*/
        if ("videogoods".equals(order.getOrderType()) || order.getCoursename().isEmpty()) {
            // Video goods, and orders with an empty course name, show only the commodity title.
            // Other orders join course name, a dash and commodity title, so course "A" with
            // commodity "B" gives "A-B". getCoursename must be non-null unless the type is
            // videogoods.
            OrderViewHolder.getCourseTitle(holder).setText(order.getCommodityTitle());
        } else {
            OrderViewHolder.getCourseTitle(holder).setText(order.getCoursename() + "-" + order.getCommodityTitle());
        }

        /*支付价格*/
        OrderViewHolder.getPayPrice(holder).setText("￥" + order.getPrice());


        /*跳转订单详情*/
        OrderViewHolder.getDetailsLayout(holder).setOnClickListener(new View.OnClickListener() {
            // Deposit orders (ytkOrderType "12") branch on zyState. "0" and "1" both open the
            // deposit pay screen with identical extras, "2" opens the deposit progress screen, and
            // any other zyState does nothing. Every other order opens the details screen.
            // getYtkOrderType must be non-null, since equals is called on it.
            @Override
            public void onClick(View v) {
                //判断是不是定金订单
                if (order.getYtkOrderType().equals("12")) {
                    switch (order.getZyState()) {//判断定金订单的支付状态
                        case "0"://如果是待付定金还是进入支付定金流程
                            Intent payIntent = new Intent(OrderListAdapter2.getContext(OrderListAdapter2.this), DepositOrderPayActivity.class);
                            payIntent.putExtra("orderGuid", order.getOrderguid());
                            payIntent.putExtra("commodityId", order.getCommodityId());
                            payIntent.putExtra("isShowGif", false);
                            ((Activity) OrderListAdapter2.getContext(OrderListAdapter2.this)).startActivityForResult(payIntent, 0);
                            break;
                        case "1"://待付尾款就进入支付尾款的流程
                            Intent payIntent2 = new Intent(OrderListAdapter2.getContext(OrderListAdapter2.this), DepositOrderPayActivity.class);
                            payIntent2.putExtra("orderGuid", order.getOrderguid());
                            payIntent2.putExtra("commodityId", order.getCommodityId());
                            payIntent2.putExtra("isShowGif", false);
                            ((Activity) OrderListAdapter2.getContext(OrderListAdapter2.this)).startActivityForResult(payIntent2, 0);
                            break;
                        case "2"://已完成定金支付之后进入定金的进度界面去完成后续操作
                            // A finished deposit goes to the progress screen with the same three
                            // extras and request code 0 as the pay cases.
                            Intent payResultIntent = new Intent(OrderListAdapter2.getContext(OrderListAdapter2.this), DepositOrderPayResultActivity.class);
                            payResultIntent.putExtra("orderGuid", order.getOrderguid());
                            payResultIntent.putExtra("commodityId", order.getCommodityId());
                            payResultIntent.putExtra("isShowGif", false);
                            ((Activity) OrderListAdapter2.getContext(OrderListAdapter2.this)).startActivityForResult(payResultIntent, 0);
                            break;
                    }
                } else {
                    // The details screen gets the whole Order plus its commodity ids, with request
                    // code 1, while the deposit screens use 0.
                    Intent detail = new Intent(OrderListAdapter2.getContext(OrderListAdapter2.this), OrderDetailsActivity.class);
                    detail.putExtra("order", order);
                    detail.putExtra("commodityIds", order.getCommodityIds());
                    ((Activity) OrderListAdapter2.getContext(OrderListAdapter2.this)).startActivityForResult(detail, 1);
                }
            }
        });

        /*查看订单状态，决定详情布局样式*/
        if (!TextUtils.isEmpty(order.getStatename())) {

            // Awaiting payment: the label takes the highlight color, the buy button is shown, and
            // the pay/agreement button and validity row are hidden. Deposit orders then rewrite
            // the label and may show the agreement button again.
            if (TextUtils.equals("待付款", order.getStatename())) {
                //待付款
                OrderViewHolder.getOrderStateName(holder).setTextColor(context.getResources().getColor(R.color.gfdc533));
                OrderViewHolder.getPayNow(holder).setVisibility(View.GONE);
                OrderViewHolder.getBuyNow(holder).setVisibility(View.VISIBLE);
                OrderViewHolder.getValidityLayout(holder).setVisibility(View.GONE);

                // For deposit orders zyState chooses the label. "0" shows the deposit still due,
                // "1" shows the deposit already paid, and "2" shows 已付款. Any other zyState keeps
                // the label from the server.
                if (TextUtils.equals(order.getYtkOrderType(), "12")) {
                    if (TextUtils.equals(order.getZyState(), "0")) { //待支付定金
                        OrderViewHolder.getOrderStateName(holder).setText("待付定金");
                        OrderViewHolder.getDingjinMoney(holder).setVisibility(View.VISIBLE);
                        OrderViewHolder.getDingjinMoney(holder).setText("待付定金：￥" + order.getZyDingjin());
                    } else if (TextUtils.equals(order.getZyState(), "1")) {
                        // For an unpaid balance, the agreement button appears only if curState is
                        // none of "1", "2", "4", "6" and agreementId is non-empty. agreementId "0"
                        // offers signing, "-1" hides the button, and any other value opens that
                        // signed agreement.
                        OrderViewHolder.getOrderStateName(holder).setText("待付尾款");
                        OrderViewHolder.getDingjinMoney(holder).setVisibility(View.VISIBLE);
                        OrderViewHolder.getDingjinMoney(holder).setText("已付定金：￥" + order.getZyDingjin());
                        //订单状态是班级开班状态不显示按钮
                        if (!(TextUtils.equals("1", order.getCurState()) || TextUtils.equals("2", order.getCurState()) ||
                                TextUtils.equals("4", order.getCurState()) || TextUtils.equals("6", order.getCurState()))
                                && !TextUtils.isEmpty(order.getAgreementId())) {
                            //0 - 未签署  -1 - 无需签署协议，非0数字 - 已签署
                            if (TextUtils.equals("0", order.getAgreementId())) {
                                OrderViewHolder.getPayNow(holder).setVisibility(View.VISIBLE);
                                OrderViewHolder.getPayNow(holder).setText("签署协议");
                                // The listener is replaced on every bind, so a recycled row always
                                // acts on its current order. Signing opens the agreement screen
                                // for this order's course with request code 1.
                                OrderViewHolder.getPayNow(holder).setOnClickListener(new DebouncedClickListener() {
                                    @Override
                                    public void onDebouncedClick(View v) {
                                        Intent signAgreementActivity = new Intent(OrderListAdapter2.getContext(OrderListAdapter2.this), SignAnAgreementActivity.class);
                                        signAgreementActivity.putExtra("courseId", order.getCourseid()).putExtra("from", false).putExtra("isStat", "2");
                                        ((Activity) OrderListAdapter2.getContext(OrderListAdapter2.this)).startActivityForResult(signAgreementActivity, 1);
                                    }
                                });
                            } else if (TextUtils.equals("-1", order.getAgreementId())) {
                                OrderViewHolder.getPayNow(holder).setVisibility(View.GONE);

                            } else {
                                OrderViewHolder.getPayNow(holder).setVisibility(View.VISIBLE);
                                OrderViewHolder.getPayNow(holder).setText("查看协议");
                                OrderViewHolder.getPayNow(holder).setOnClickListener(new DebouncedClickListener() {
                                    @Override
                                    public void onDebouncedClick(View v) {
                                        // Viewing uses plain startActivity, so unlike signing it
                                        // returns no result to the host Activity.
                                        OrderListAdapter2.getContext(OrderListAdapter2.this).startActivity(new Intent(OrderListAdapter2.getContext(OrderListAdapter2.this), SignAgreementDetailsActivity.class).putExtra("Agreementid", order.getAgreementId()));
                                    }
                                });
                            }
                        }
                    } else if (TextUtils.equals(order.getZyState(), "2")) {
                        // A fully paid deposit order is labelled 已付款 even though it sits in the
                        // awaiting-payment branch. The buy button set visible above stays visible.
                        OrderViewHolder.getOrderStateName(holder).setText("已付款");
                        OrderViewHolder.getPayPrice(holder).setText("￥" + order.getPrice());
                    }
                    OrderViewHolder.getPayPrice(holder).setText("￥" + order.getPrice());
                } else {
                    OrderViewHolder.getOrderStateName(holder).setText(order.getStatename());
                    OrderViewHolder.getPayPrice(holder).setText("￥" + order.getPrice());
                }
            } else if (TextUtils.equals("已付款", order.getStatename())) {
                //已付款
                OrderViewHolder.getOrderStateName(holder).setTextColor(context.getResources().getColor(R.color.g333333));
                // Paid orders get the neutral color, the validity row with the valid time, no buy
                // button, and the pay/agreement button shown by default. That button is then
                // hidden for buymembers orders, for curState "1", "2", "4" or "6", for agreementId
                // "-1" and for an empty agreementId.
                OrderViewHolder.getPayNow(holder).setVisibility(View.VISIBLE);
                OrderViewHolder.getBuyNow(holder).setVisibility(View.GONE);
                OrderViewHolder.getValidityLayout(holder).setVisibility(View.VISIBLE);
                OrderViewHolder.getValidityTime(holder).setText(order.getValidTime());

                if (TextUtils.equals("buymembers", order.getOrderType())) {
                    OrderViewHolder.getPayNow(holder).setVisibility(View.GONE);
                    OrderViewHolder.getBuyNow(holder).setVisibility(View.GONE);
                } else {
                    if (TextUtils.equals("1", order.getCurState()) || TextUtils.equals("2", order.getCurState()) ||
                            TextUtils.equals("4", order.getCurState()) || TextUtils.equals("6", order.getCurState())) {//订单状态是班级开班状态不显示按钮
                        OrderViewHolder.getPayNow(holder).setVisibility(View.GONE);
                        OrderViewHolder.getBuyNow(holder).setVisibility(View.GONE);
                    } else {
                        // The signing and viewing cases keep the VISIBLE set at the top of this
                        // branch and only change the text and listener.
                        if (!TextUtils.isEmpty(order.getAgreementId())) {
                            //0 - 未签署  -1 - 无需签署协议，非0数字 - 已签署
                            if (TextUtils.equals("0", order.getAgreementId())) {
                                OrderViewHolder.getPayNow(holder).setText("签署协议");
                                OrderViewHolder.getPayNow(holder).setOnClickListener(new DebouncedClickListener() {
                                    @Override
                                    public void onDebouncedClick(View v) {
                                        Intent signAgreementActivity = new Intent(OrderListAdapter2.getContext(OrderListAdapter2.this), SignAnAgreementActivity.class);
                                        signAgreementActivity.putExtra("courseId", order.getCourseid()).putExtra("from", false).putExtra("isStat", "2");
                                        ((Activity) OrderListAdapter2.getContext(OrderListAdapter2.this)).startActivityForResult(signAgreementActivity, 1);
                                    }
                                });
                            } else if (TextUtils.equals("-1", order.getAgreementId())) {
                                OrderViewHolder.getPayNow(holder).setVisibility(View.GONE);
                            } else {
                                OrderViewHolder.getPayNow(holder).setText("查看协议");
                                OrderViewHolder.getPayNow(holder).setOnClickListener(new DebouncedClickListener() {
                                    @Override
                                    public void onDebouncedClick(View v) {
                                        OrderListAdapter2.getContext(OrderListAdapter2.this).startActivity(new Intent(OrderListAdapter2.getContext(OrderListAdapter2.this), SignAgreementDetailsActivity.class).putExtra("Agreementid", order.getAgreementId()));
                                    }
                                });
                            }
                        } else {
                            OrderViewHolder.getPayNow(holder).setVisibility(View.GONE);
                            OrderViewHolder.getBuyNow(holder).setVisibility(View.GONE);
                        }
                    }
                }
            } else {//除待付款或者已付款的状态
                // Any other non-empty state name gets the awaiting-payment layout, with the buy
                // button shown, but no deposit-specific label.
                OrderViewHolder.getOrderStateName(holder).setTextColor(context.getResources().getColor(R.color.gfdc533));
                OrderViewHolder.getPayNow(holder).setVisibility(View.GONE);
                OrderViewHolder.getBuyNow(holder).setVisibility(View.VISIBLE);
                OrderViewHolder.getValidityLayout(holder).setVisibility(View.GONE);
            }
        }

        /*立即购买*/
        OrderViewHolder.getBuyNow(holder).setOnClickListener(new DebouncedClickListener() {
            // Bound on every row, even where the buy button is hidden. In a non-debug build it
            // stops with an offline-mode toast while App.isRefreshing is set, and otherwise opens
            // the secure payment screen with request code 1. In a debug build it only shows the
            // try-login dialog.
            @Override
            public void onDebouncedClick(View v) {
                if (!App.isDebugBuild) {
                    if (App.isRefreshing) {
                        CustomToast.makeToast(OrderListAdapter2.getContext(OrderListAdapter2.this), "离线模式暂不支持", Toast.LENGTH_LONG).show();
                        return;
                    }
                    Intent intentSafe = new Intent(OrderListAdapter2.getContext(OrderListAdapter2.this), SafePaymentActivity.class);
                    intentSafe.putExtra("accountRecharge", false);
                    intentSafe.putExtra("orderguid", order.getOrderguid());
                    // The commodity id travels under the key memberSystemid, and isShowoffers is
                    // added only for buymembers orders.
                    intentSafe.putExtra("memberSystemid", order.getCommodityId());
                    intentSafe.putExtra("commodityIds", order.getCommodityIds());
                    if (TextUtils.equals(order.getOrderType(), "buymembers"))
                        intentSafe.putExtra("isShowoffers", true);

                    // With a non-empty cModule the extra is always 1, because the outer check
                    // already rules out empty, and the whole order is attached. Without one,
                    // neither extra is sent.
                    if (!TextUtils.isEmpty(order.getcModule())) {
                        //有c模块时传入 1 和 order 实体类
                        intentSafe.putExtra("cModule", !TextUtils.isEmpty(order.getcModule()) ? 1 : 0);
                        intentSafe.putExtra("order", order);
                    }
                    //是否是定金订单
                    intentSafe.putExtra("isDingjin", TextUtils.equals(order.getYtkOrderType(), "12"));
                    // isDingjin is true exactly when ytkOrderType is "12". isShowGif is false, as
                    // in the deposit launches.
                    intentSafe.putExtra("isShowGif", false);
                    ((Activity) OrderListAdapter2.getContext(OrderListAdapter2.this)).startActivityForResult(intentSafe, 1);
                } else {
                    TryLoginDialog.showTryLoginDialog(OrderListAdapter2.getContext(OrderListAdapter2.this));
                }
            }

        });
        return convertView;
    }

    /**
     * Caches one row's views so recycled rows skip findViewById. The static getters and setters
     * only read and write its public fields.
     */
    public static class OrderViewHolder {
        public TextView orderNum, orderStateName, courseTitle, validityTime, payPrice, buyNow, payNow, dingjinMoney;
        public CircleNetworkImage orderImage;
        public LinearLayout detailsLayout, validityLayout;

        public static TextView getDingjinMoney(OrderViewHolder holder) {
            return holder.dingjinMoney;
        }

        public static void setDingjinMoney(OrderViewHolder holder, TextView i) {
            holder.dingjinMoney = i;
        }

        public static TextView getPayNow(OrderViewHolder holder) {
            return holder.payNow;
        }

        public static void setPayNow(OrderViewHolder holder, TextView h) {
            holder.payNow = h;
        }

        public static LinearLayout getDetailsLayout(OrderViewHolder holder) {
            return holder.detailsLayout;
        }

        public static void setDetailsLayout(OrderViewHolder holder, LinearLayout j) {
            holder.detailsLayout = j;
        }

        public static TextView getBuyNow(OrderViewHolder holder) {
            return holder.buyNow;
        }

        public static void setBuyNow(OrderViewHolder holder, TextView g) {
            holder.buyNow = g;
        }

        public static TextView getCourseTitle(OrderViewHolder holder) {
            return holder.courseTitle;
        }

        public static void setCourseTitle(OrderViewHolder holder, TextView d) {
            holder.courseTitle = d;
        }

        public static CircleNetworkImage getOrderImage(OrderViewHolder holder) {
            return holder.orderImage;
        }

        public static void setOrderImage(OrderViewHolder holder, CircleNetworkImage c) {
            holder.orderImage = c;
        }

        public static TextView getOrderNum(OrderViewHolder holder) {
            return holder.orderNum;
        }

        public static void setOrderNum(OrderViewHolder holder, TextView a) {
            holder.orderNum = a;
        }

        public static TextView getPayPrice(OrderViewHolder holder) {
            return holder.payPrice;
        }

        public static void setPayPrice(OrderViewHolder holder, TextView f) {
            holder.payPrice = f;
        }

        public static TextView getOrderStateName(OrderViewHolder holder) {
            return holder.orderStateName;
        }

        public static void setOrderStateName(OrderViewHolder holder, TextView b) {
            holder.orderStateName = b;
        }

        public static TextView getValidityTime(OrderViewHolder holder) {
            return holder.validityTime;
        }

        public static void setValidityTime(OrderViewHolder holder, TextView e) {
            holder.validityTime = e;
        }

        public static LinearLayout getValidityLayout(OrderViewHolder holder) {
            return holder.validityLayout;
        }

        public static void setValidityLayout(OrderViewHolder holder, LinearLayout k) {
            holder.validityLayout = k;
        }
    }

    /**
     * Static accessor the anonymous click listeners use to reach the adapter's context.
     */
    public static Context getContext(OrderListAdapter2 adapter) {
        return adapter.context;
    }

}
