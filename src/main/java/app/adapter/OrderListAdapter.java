/*
 * Shows a user's orders as list rows and wires each row's actions. Tapping the row opens the order
 * details screen, or for one closed case shows a dialog. A secondary button signs or views an
 * agreement, depending on the order's state and agreement id. setOrders replaces the adapter's own
 * list and refreshes. getView reuses row views through an OrderViewHolder tag, and because a
 * recycled row keeps what it showed before, it resets the deposit, buy and payment views on every
 * bind before choosing what to show. loadCover supplies the cover, falling back to a local banner
 * chosen from the title.
 */
package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.talnono.R;

import com.prisavan.App;
import com.prisavan.activities.OrderDetailsActivity;
import com.prisavan.activities.SignAgreementDetailsActivity;
import com.prisavan.activities.SignAnAgreementActivity;
import com.prisavan.bean.Order;
import com.prisavan.view.CircleNetworkImage;

import app.ui.TextDialogBuilder;
import app.util.DebouncedClickListener;

import java.util.ArrayList;
import java.util.List;

public class OrderListAdapter extends BaseAdapter {
    public Context context;
    /**
     * This is the adapter's own list, which setOrders refills; it starts empty, so getCount is 0
     * until orders arrive.
     */
    public List<Order> orders = new ArrayList<>();

    public OrderListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Copies the given orders into the adapter's own list rather than keeping the caller's list,
     * so later changes to that list reach the adapter only through another setOrders call. The
     * argument must not be null, since addAll would throw.
     */
    public void setOrders(List<Order> orders) {
        this.orders.clear();
        this.orders.addAll(orders);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return orders.size();
    }

    @Override
    public Object getItem(int position) {
        return orders.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        OrderViewHolder holder;
        View view;
        if (convertView == null) {
            holder = new OrderViewHolder();
            // With attachToRoot false, the row gets layout params from the parent but is not added
            // to it; the list view adds the row itself.
            view = LayoutInflater.from(context).inflate(R.layout.payment_made_adapter_item, parent, false);
            OrderViewHolder.setDetailsLayout(holder, (LinearLayout) view.findViewById(R.id.goto_order_details_ll));
            OrderViewHolder.setOrderNumView(holder, (TextView) view.findViewById(R.id.order_num_tv));
            OrderViewHolder.setStateView(holder, (TextView) view.findViewById(R.id.order_statename_tv));
            OrderViewHolder.setCoverView(holder, (CircleNetworkImage) view.findViewById(R.id.order_image_niv));
            OrderViewHolder.setCourseView(holder, (TextView) view.findViewById(R.id.order_course_title));
            OrderViewHolder.setPriceView(holder, (TextView) view.findViewById(R.id.pay_price_tv));
            OrderViewHolder.setValidityLayout(holder, (LinearLayout) view.findViewById(R.id.term_of_validity_ll));
            OrderViewHolder.setValidityView(holder, (TextView) view.findViewById(R.id.term_of_validity_tv));
            OrderViewHolder.setBuyView(holder, (TextView) view.findViewById(R.id.immediate_to_buy));
            OrderViewHolder.setLearnLayout(holder, (RelativeLayout) view.findViewById(R.id.go_learn_rl));
            OrderViewHolder.setPaymentView(holder, (TextView) view.findViewById(R.id.immediate_payment_tv));
            OrderViewHolder.setShopNumView(holder, (TextView) view.findViewById(R.id.id_shop_number));
            OrderViewHolder.setDepositView(holder, (TextView) view.findViewById(R.id.id_dingjin_money));
            // The holder travels with the row view, so a recycled convertView can skip the lookups
            // above.
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (OrderViewHolder) view.getTag();
        }

        // The final local is what the click listeners below capture, so each listener acts on the
        // order bound at this position.
        final Order order = (Order) getItem(i);

        // Hidden on every bind, so a recycled row never shows a deposit line.
        OrderViewHolder.getDepositView(holder).setVisibility(View.GONE);//订金tv
        //订单编号
        OrderViewHolder.getOrderNumView(holder).setText(order.getOrderid());
        //是否付款
        OrderViewHolder.getStateView(holder).setText(order.getStatename());

        //商品数量
        String goodsNum = "共1件商品";
        // A missing or empty goods count falls back to one item; a count of "3" shows as "共3件商品".
        if (order.getGoodsNum() != null && !order.getGoodsNum().isEmpty()) {
            goodsNum = "共" + order.getGoodsNum() + "件商品";
        }
        OrderViewHolder.getShopNumView(holder).setText(goodsNum);

        if (order.getStatename() != null && !order.getStatename().isEmpty()) {
            // Orders in the "待付款" (pending payment) state get the gfdc533 colour, and every other
            // non-empty state gets g333333.
            if (order.getStatename().equals("待付款")) {
                OrderViewHolder.getStateView(holder).setTextColor(context.getResources().getColor(R.color.gfdc533));
            } else OrderViewHolder.getStateView(holder).setTextColor(context.getResources().getColor(R.color.g333333));
        }
        //加载封面
        loadCover(OrderViewHolder.getCoverView(holder), order.getCover(), order.getCommodityTitle());
        //课程名称
        if (!"videogoods".equals(order.getOrderType())) {
            // Any order type other than "videogoods", including a null type, shows the course name
            // and commodity title joined by a hyphen; video goods show only the commodity title.
            OrderViewHolder.getCourseView(holder).setText(order.getCoursename() + "-" + order.getCommodityTitle());
        } else {
            OrderViewHolder.getCourseView(holder).setText(order.getCommodityTitle());
        }
        //有效期
        OrderViewHolder.getValidityView(holder).setText(order.getValidTime());
        //课程价格
        OrderViewHolder.getPriceView(holder).setText("￥" + order.getPrice());
        //点击跳转订单详情
        OrderViewHolder.getDetailsLayout(holder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An order with type "12" whose delete state is "1" is treated as closed: a dialog
                // says it can't be viewed, and the details screen is not opened. TextUtils.equals
                // tolerates null fields here.
                if (TextUtils.equals(order.getYtkOrderType(), "12") && TextUtils.equals(order.getDelState(), "1")) {
                    TextDialogBuilder builder = new TextDialogBuilder(context);
                    builder.setTitleAndMessage(null, "订单已关闭，暂时不支持查看", Gravity.CENTER).setPositiveButton("确定", null);
                    builder.show();
                } else {
                    Intent intent = new Intent(context, OrderDetailsActivity.class);
                    // The whole Order goes into the intent, so Order must be Serializable or
                    // Parcelable for putExtra to accept it; the commodity ids are also passed
                    // separately.
                    intent.putExtra("order", order);
                    intent.putExtra("commodityIds", order.getCommodityIds());
                    context.startActivity(intent);
                }
            }
        });
        // The buy button stays hidden in every branch below. The payment button starts visible,
        // and each branch then hides it or relabels it.
        OrderViewHolder.getBuyView(holder).setVisibility(View.GONE);//立即购买按钮

        OrderViewHolder.getPaymentView(holder).setVisibility(View.VISIBLE);//立即付款
        // orderType must be non-null here, unlike in the null-tolerant check used for the course
        // title. Member purchases never show either button.
        if (order.getOrderType().equals("buymembers")) {
            OrderViewHolder.getBuyView(holder).setVisibility(View.GONE);//立即购买按钮
            OrderViewHolder.getPaymentView(holder).setVisibility(View.GONE);//立即付款
        } else {
            // A missing current state, or one of "1", "2", "4" or "6", hides both buttons; any
            // other state goes on to the agreement check.
            if (order.getCurState() == null || order.getCurState().isEmpty() || order.getCurState().equals("1") || order.getCurState().equals("2") || order.getCurState().equals("4") || order.getCurState().equals("6")) {
                OrderViewHolder.getBuyView(holder).setVisibility(View.GONE);//立即购买按钮
                OrderViewHolder.getPaymentView(holder).setVisibility(View.GONE);//立即付款
            } else {
                //0显示签署协议  另外是查看
                if (order.getAgreementId() != null && !order.getAgreementId().isEmpty()) {
                    if (order.getAgreementId().equals("0")) {
                        OrderViewHolder.getPaymentView(holder).setText("签署协议");
                        // A new debounced listener is built on each bind and replaces any listener
                        // left on a recycled row.
                        OrderViewHolder.getPaymentView(holder).setOnClickListener(new DebouncedClickListener() {
                            @Override
                            public void onDebouncedClick(View v) {
                                Intent intent = new Intent(context, SignAnAgreementActivity.class);
                                // The result returns to the hosting activity with request code 1.
                                // The cast requires the adapter's context to be an Activity, and
                                // "from" is sent as false.
                                intent.putExtra("courseId", order.getCourseid()).putExtra("from", false);
                                ((Activity) context).startActivityForResult(intent, 1);
                            }
                        });
                    } else {
                        // Only the payment button is hidden for "-1"; the buy button was already
                        // hidden above.
                        if (TextUtils.equals("-1", order.getAgreementId())) {//无签署协议
                            OrderViewHolder.getPaymentView(holder).setVisibility(View.GONE);//立即付款
                        } else {
                            // Any other non-empty id opens the agreement details screen, passing
                            // that id under the "Agreementid" extra key.
                            OrderViewHolder.getPaymentView(holder).setText("查看协议");
                            OrderViewHolder.getPaymentView(holder).setOnClickListener(new DebouncedClickListener() {
                                @Override
                                public void onDebouncedClick(View v) {
                                    context.startActivity(new Intent(context, SignAgreementDetailsActivity.class)
                                            .putExtra("Agreementid", order.getAgreementId()));
                                }
                            });
                        }
                    }
                } else {
                    // A null or empty agreement id hides both buttons, the same as the current
                    // states handled above.
                    OrderViewHolder.getBuyView(holder).setVisibility(View.GONE);//立即购买按钮
                    OrderViewHolder.getPaymentView(holder).setVisibility(View.GONE);//立即付款
                }
            }
        }
        return view;
    }

    //加载封面
    public final void loadCover(CircleNetworkImage niv, String imageUrl, String title) {
        // A non-empty URL is loaded through the shared App.imageLoader. Otherwise the view is
        // given the URL "error" and then, if the title matches a keyword, a bundled banner.
        if (imageUrl != null && imageUrl.length() > 0) {
            niv.setImageUrl(imageUrl, App.imageLoader);
        } else {
            //设置默认封面
            niv.setImageUrl("error", App.imageLoader);
            // Keywords are tested in this order and the first match wins; the last three keywords
            // share high_banner. A title with none of them keeps only the "error" request. title
            // must be non-null whenever the URL is empty.
            if (title.contains("章节课")) {
                niv.setImageResource(R.mipmap.chapter_banner);
            } else if (title.contains("升级题库")) {
                niv.setImageResource(R.mipmap.upgrade_banner);
            } else if (title.contains("考前押题")) {
                niv.setImageResource(R.mipmap.preexam_banner);
            } else if (title.contains("高频题库")) {
                niv.setImageResource(R.mipmap.high_banner);
            } else if (title.contains("高频易错")) {
                niv.setImageResource(R.mipmap.high_banner);
            } else if (title.contains("高频考点")) {
                niv.setImageResource(R.mipmap.high_banner);
            }
        }
    }

    /**
     * Caches one row's child views. The static accessors take the holder as an argument and simply
     * read or write its fields.
     */
    public static class OrderViewHolder {
        public LinearLayout detailsLayout;//去订单详情
        public LinearLayout validityLayout;//有效期
        public TextView orderNumView;//订单编号
        public TextView stateView;//状态
        public CircleNetworkImage coverView;//封面图
        public TextView courseView;//课程名称
        public TextView priceView;//课程价格
        public TextView validityView;//有效期
        public TextView paymentView;//立即付款
        public TextView buyView;//立即购买
        public RelativeLayout learnLayout;//去学习
        public TextView shopNumView;   //多少件商品
        public TextView depositView;//订金

        public static TextView getDepositView(OrderViewHolder holder) {
            return holder.depositView;
        }

        public static void setDepositView(OrderViewHolder holder, TextView depositView) {
            holder.depositView = depositView;
        }

        public static TextView getBuyView(OrderViewHolder holder) {
            return holder.buyView;
        }

        public static void setBuyView(OrderViewHolder holder, TextView buyView) {
            holder.buyView = buyView;
        }

        public static void setLearnLayout(OrderViewHolder holder, RelativeLayout learnLayout) {
            holder.learnLayout = learnLayout;
        }

        public static LinearLayout getDetailsLayout(OrderViewHolder holder) {
            return holder.detailsLayout;
        }

        public static void setDetailsLayout(OrderViewHolder holder, LinearLayout detailsLayout) {
            holder.detailsLayout = detailsLayout;
        }

        public static TextView getPaymentView(OrderViewHolder holder) {
            return holder.paymentView;
        }

        public static void setPaymentView(OrderViewHolder holder, TextView paymentView) {
            holder.paymentView = paymentView;
        }

        public static TextView getCourseView(OrderViewHolder holder) {
            return holder.courseView;
        }

        public static void setCourseView(OrderViewHolder holder, TextView courseView) {
            holder.courseView = courseView;
        }

        public static CircleNetworkImage getCoverView(OrderViewHolder holder) {
            return holder.coverView;
        }

        public static void setCoverView(OrderViewHolder holder, CircleNetworkImage coverView) {
            holder.coverView = coverView;
        }

        public static TextView getOrderNumView(OrderViewHolder holder) {
            return holder.orderNumView;
        }

        public static void setOrderNumView(OrderViewHolder holder, TextView orderNumView) {
            holder.orderNumView = orderNumView;
        }

        public static TextView getPriceView(OrderViewHolder holder) {
            return holder.priceView;
        }

        public static void setPriceView(OrderViewHolder holder, TextView priceView) {
            holder.priceView = priceView;
        }

        public static TextView getShopNumView(OrderViewHolder holder) {
            return holder.shopNumView;
        }

        public static void setShopNumView(OrderViewHolder holder, TextView shopNumView) {
            holder.shopNumView = shopNumView;
        }

        public static TextView getStateView(OrderViewHolder holder) {
            return holder.stateView;
        }

        public static void setStateView(OrderViewHolder holder, TextView stateView) {
            holder.stateView = stateView;
        }

        public static TextView getValidityView(OrderViewHolder holder) {
            return holder.validityView;
        }

        public static void setValidityView(OrderViewHolder holder, TextView validityView) {
            holder.validityView = validityView;
        }

        public static void setValidityLayout(OrderViewHolder holder, LinearLayout validityLayout) {
            holder.validityLayout = validityLayout;
        }
    }
}
