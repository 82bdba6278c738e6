/*
 * Shows one course order with its status, prices, times and course rows, and lets the user go
 * study or pay. The order comes from the serialized "order" extra when no state is passed.
 * Otherwise it comes from the order list fetched for that state and matched on the "OrderId"
 * extra. loadOrderDetail then fetches the detail by orderguid, and the parsed OrderDetail is
 * rendered through message 1 by bindOrderData. CourseListAdapter reads the activity's order and
 * orderDetail fields directly, so replacing either changes the rows on the next refresh. Paying
 * opens SafePaymentActivity with request code 1, and a 40055 result is passed back to the caller
 * before this screen closes.
 */
package com.prisavan.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.talnono.R;

import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.bean.Order;
import com.prisavan.bean.OrderDetail;
import com.prisavan.view.CircleNetworkImage;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.DebouncedClickListener;
import app.util.PermissionUtil;
import app.util.TryLoginDialog;
import app.util.VolleyHttpUtil;

/**
 * Activity for displaying order details.
 * Shows order status, course list, payment information, and provides payment/studying options.
 */
public class OrderDetailsActivity extends BaseApiActivity {

    // ========== Member Variables ==========
    
    public String state;
    public String categoryId;
    /**
     * Value of the "OrderId" extra, compared with getOrderid() of each fetched order to choose the
     * one shown.
     */
    public String orderId;
    /**
     * Passed unchanged to the payment screen as "commodityIds".
     */
    public String commodityIds;
    /**
     * Read by loadOrderDetail (orderguid), bindOrderData, the pay button and the adapter, so it
     * must be set before any of them run.
     */
    public Order order = null;
    /**
     * Starts as an empty bean and is replaced whole by each parsed detail response; the adapter
     * reads this field on every call.
     */
    public OrderDetail orderDetail = new OrderDetail();
    /**
     * onBackPressed returns RESULT_OK only when this is true.
     */
    public boolean resultChanged = false;
    /**
     * Gets every order parsed from the list response appended to it.
     */
    public ArrayList<Order> orderList = new ArrayList<>();
    public CourseListAdapter courseAdapter;

    // ========== UI Elements ==========
    
    public ListView courseListView;
    public TextView statusText;
    public TextView courseTotalPriceText;
    public TextView totalPriceText;
    public TextView amountDueLabel;
    public TextView amountDueText;
    public TextView orderIdText;
    public TextView createTimeText;
    public TextView endTimeText;
    public TextView expirationTimeText;
    public View dividerView;
    public LinearLayout expirationLayout;
    public LinearLayout endTimeLayout;
    public RelativeLayout payLayout;
    public TextView studyButton;
    public TextView payNowButton;

    // ========== Data Loading Methods ==========
    
    public final void loadOrderList() {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.loadAccount(context).getUid());
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("market", App.channelName);
        params.put("state", "" + state);

        VolleyHttpUtil.sendPostRequest(
                context,
                className,
                App.baseUrl + "/order/myOrderList",
                "【我的订单】我的订单列表",
                params,
                this::parseOrderList,
                this::onRequestError
        );
    }
    

    // ========== Parsing Methods ==========
    
    private void parseOrderList(String json) {
        // Only errcode 0 changes anything; a JSONException is printed and leaves orderList and
        // order as they were.
        try {
            JSONObject jsonData = new JSONObject(json);
            if (jsonData.optInt("errcode") == 0) {
                JSONArray array = jsonData.optJSONArray("data");
                if (array != null && array.length() > 0) {
                    for (int i = 0, length = array.length(); i < length; i++) {
                        JSONObject data = array.optJSONObject(i);
                        // Each array element is mapped to an Order by Gson and appended to the
                        // existing list.
                        Order order = new Gson().fromJson(data.toString(), Order.class);
                        orderList.add(order);
                    }
                } else {
                    // A missing or empty data array empties the list, so the scan below finds
                    // nothing and order keeps its previous value.
                    orderList.clear();
                }
                // Every match overwrites order, so if two entries share the id the later one in
                // the list wins.
                for (Order o : orderList) {
                    if (orderId.equals(o.getOrderid())) {
                        order = o;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // ========== UI Initialization ==========
    
    @Override
    public void bindCloseButton() {
        // The close icon is optional in the layout; it goes through onBackPressed so the
        // resultChanged result is still applied.
        View closeButton = findViewById(R.id.gobcak_iv);
        if (closeButton != null) {
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
    }

    public void initViews() {
        courseListView = findViewById(R.id.courselist_lv);
        // Attached before any detail arrives; rows appear only after bindOrderData calls
        // notifyDataSetChanged on the loaded orderDetail.
        courseAdapter = new CourseListAdapter(context);
        courseListView.setAdapter(courseAdapter);

        statusText = findViewById(R.id.order_statename_tv);
        courseTotalPriceText = findViewById(R.id.order_course_totalprice);
        totalPriceText = findViewById(R.id.order_totalprice);
        amountDueLabel = findViewById(R.id.order_amountdue_name_tv);
        amountDueText = findViewById(R.id.order_amountdue_tv);
        orderIdText = findViewById(R.id.order_orderid_tv);
        createTimeText = findViewById(R.id.order_createtime_tv);
        endTimeText = findViewById(R.id.order_endtime_tv);
        dividerView = findViewById(R.id.order_details_line);
        expirationLayout = findViewById(R.id.order_details_expirationtime_ll);
        expirationTimeText = findViewById(R.id.order_details_expirationtime_tv);
        endTimeLayout = findViewById(R.id.order_endtime_ll);
        payLayout = findViewById(R.id.layout_r2);
        studyButton = findViewById(R.id.to_study);
        
        // Opens MainActivity with showtag 17 and the id of the currently selected home course
        // category, also setting App.versionCode to 17, then closes this screen.
        studyButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                Intent intent = new Intent(context, MainActivity.class);
                App.versionCode = 17;
                intent.putExtra("showtag", 17);
                intent.putExtra("categoryId", "" + App.loadSelectedCategory().homeSelectCourse.getCategoryId());
                context.startActivity(intent);
                finish();
            }
        });
        
        payNowButton = findViewById(R.id.immediate_payment_tv);
        payNowButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // A debug build shows the try-login dialog, the refreshing flag shows an
                // offline-mode message, and only otherwise does payment start.
                if (App.isDebugBuild) {
                    TryLoginDialog.showTryLoginDialog(context);
                } else if (App.isRefreshing) {
                    showErrorMessage("离线模式暂不支持");
                } else {
                    // Coupons are offered only for ordinary orders: a commodity titled 增加学时 or an
                    // order of type 12 turns isShowoffers off, and type 12 also sets isDingjin to
                    // true.
                    boolean isShowoffers = !TextUtils.equals("增加学时", order.getCommodityTitle())
                            && !TextUtils.equals(order.getYtkOrderType(), "12");
                    Intent intent = new Intent(context, SafePaymentActivity.class);
                    intent.putExtra("accountRecharge", false);
                    intent.putExtra("needSuccesssReturn", true);
                    intent.putExtra("orderguid", order.getOrderguid());
                    intent.putExtra("memberSystemid", order.getCommodityId()); // 套餐id
                    intent.putExtra("commodityIds", commodityIds);
                    intent.putExtra("commodityTitle", order.getCommodityTitle());
                    intent.putExtra("isShowoffers", isShowoffers); // 是否显示优惠券
                    intent.putExtra("isDingjin", TextUtils.equals(order.getYtkOrderType(), "12")); // 定金订单
                    // cModule and the whole Order are sent only when getcModule() is non-empty,
                    // and inside this branch the cModule flag always comes out as 1.
                    if (!TextUtils.isEmpty(order.getcModule())) {
                        intent.putExtra("cModule", !TextUtils.isEmpty(order.getcModule()) ? 1 : 0);
                        intent.putExtra("order", order);
                    }
                    // Request code 1; onActivityResult looks only at the result code.
                    startActivityForResult(intent, 1);
                }
            }
        });
    }

    // ========== Data Binding Methods ==========
    
    public void bindOrderData() {
        // For type 12 orders the paid state comes from zyState rather than the server's detail
        // state: "2" becomes "1" (paid) and anything else becomes "0". For example, zyState "1"
        // leads to the unpaid branch, which shows getZyRest.
        if (TextUtils.equals("12", order.getYtkOrderType())) {
            if (TextUtils.equals(order.getZyState(), "2")) {
                orderDetail.setState("1");
            } else {
                orderDetail.setState("0");
            }
        }
        if ("1".equals(orderDetail.getState())) { // Paid
            statusText.setText("已付款");
            amountDueLabel.setText("实付款");
            
            endTimeLayout.setVisibility(View.VISIBLE);
            // Each price string must parse as a number, or Double.valueOf throws. Without
            // realprice the rows are summed: course prices "30" and "19.9" give "￥49.90".
            if (!TextUtils.isEmpty(orderDetail.getRealprice())) { // 如果套餐付款后实付款价格不为空
                if (TextUtils.equals("12", order.getYtkOrderType())) { // 定金订单
                    amountDueText.setText("￥" + String.format("%.2f", Double.valueOf(orderDetail.getTotalprice())));
                } else {
                    amountDueText.setText("￥" + String.format("%.2f", Double.valueOf(orderDetail.getRealprice())));
                }
            } else {
                double allPrice = 0; // 多课程实付款总价
                if (orderDetail.getCourselist().size() != 0) {
                    for (OrderDetail.CourselistBean list : orderDetail.getCourselist()) {
                        allPrice = allPrice + Double.valueOf(list.getPrice());
                    }
                }
                amountDueText.setText("￥" + String.format("%.2f", allPrice));
            }
            endTimeText.setText(order.getFinishtime());
            dividerView.setVisibility(View.VISIBLE);
            expirationLayout.setVisibility(View.VISIBLE);
            expirationTimeText.setText(order.getValidTime());
            payLayout.setVisibility(View.GONE); // 隐藏待付款提示，显示完成时间
            studyButton.setVisibility(View.VISIBLE); // 显示去学习按钮
        } else { // Unpaid
            statusText.setText("待付款");
            amountDueLabel.setText("需付款");
            endTimeLayout.setVisibility(View.GONE);
            
            // The amount due follows the deposit stage: the deposit while zyState is "0" and the
            // remaining balance while it is "1".
            if (TextUtils.equals("12", order.getYtkOrderType())) { // 定金订单
                if (TextUtils.equals(order.getZyState(), "0")) { // 定金未付
                    amountDueText.setText("￥" + String.format("%.2f", Double.valueOf(order.getZyDingjin())));
                } else if (TextUtils.equals(order.getZyState(), "1")) { // 尾款未付
                    amountDueText.setText("￥" + String.format("%.2f", Double.valueOf(order.getZyRest())));
                } else if (TextUtils.equals(order.getZyState(), "2")) { // 已付全款（不走这个分支）
                    amountDueText.setText("￥" + String.format("%.2f", Double.valueOf(orderDetail.getRealprice())));
                }
            } else { // 普通订单
                amountDueText.setText("￥" + String.format("%.2f", Double.valueOf(orderDetail.getRealprice())));
            }
            dividerView.setVisibility(View.GONE);
            expirationLayout.setVisibility(View.GONE);
            payLayout.setVisibility(View.VISIBLE);
            studyButton.setVisibility(View.GONE); // 隐藏去学习按钮
        }

        // Shown in both branches, so costprice and totalprice must always be numeric strings.
        courseTotalPriceText.setText("￥" + String.format("%.2f", Double.valueOf(orderDetail.getCostprice())));
        totalPriceText.setText("￥" + String.format("%.2f", Double.valueOf(orderDetail.getTotalprice())));
        
        orderIdText.setText(orderDetail.getOrderid());
        createTimeText.setText(order.getCreatetime());
        
        // The height is taken from the adapter's current rows, which already reflect the new
        // orderDetail because the adapter reads the field directly.
        setListViewHeightByChildren(courseListView);
        courseAdapter.notifyDataSetChanged();
    }

    // ========== API Methods ==========
    
    public void loadOrderDetail() {
        // Reads order.getOrderguid(), so order has to be non-null when this runs.
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.loadAccount(context).getUid());
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("orderguid", order.getOrderguid());
        params.put("market", App.channelName);
        // Index 2 is the tag that handleApiResponse checks to recognize this response.
        requestApiWithIndex(App.baseUrl + "/order/getOrderDetail", "【我的订单】订单详情", params, 2);
    }

    @Override
    public void handleApiResponse(String json, int apiIndex) throws Exception {
        // Only index 2 is handled. Gson maps the whole body to OrderDetail, and the view update
        // waits for message 1, which handleOtherMessage turns into bindOrderData.
        if (apiIndex == 2) {
            orderDetail = new Gson().fromJson(json, OrderDetail.class);
            if (orderDetail != null) {
                messageHandler.sendEmptyMessage(1);
            }
        }
    }

    // ========== Helper Methods ==========
    
    public void setListViewHeightByChildren(ListView listView) {
        // Gives the list a fixed height that fits every row, so it shows all rows without
        // scrolling inside itself.
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
            // listAdapter.getCount()返回数据项的数目
            View listItem = listAdapter.getView(i, null, listView);
            // Measuring with 0, 0 means an unspecified size, so each row reports its natural
            // height.
            listItem.measure(0, 0); // 计算子项View的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers sit only between rows: three 120px rows with a 2px divider give 360 + 2 × 2 =
        // 364.
        params.height = totalHeight
                + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        // listView.getDividerHeight()获取子项间分隔符占用的高度，returns(params.height)最后得到整个ListView完整显示需要的高度
        listView.setLayoutParams(params);
    }

    // ========== Event Handlers ==========
    
    @Override
    public void handleOtherMessage(Message msg) {
        // Only message 1 is handled here.
        if (msg.what == 1) {
            bindOrderData();
        }
    }

    @Override
    public void initStatusBar() {
        super.initStatusBar();
        // When light status-bar mode cannot be set, the bar falls back to a translucent black ARGB
        // color.
        if (!PermissionUtil.setStatusBarLightMode(this, true)) {
            PermissionUtil.setStatusBarColor(this, 0x55000000);
        }
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 40055 is acted on: it is passed up to this screen's caller and the
        // screen closes. Any other result, including a cancel, leaves it open.
        if (resultCode == 40055) {
            setResult(40055);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Tells the caller through RESULT_OK when the flag was set.
        if (resultChanged) {
            setResult(Activity.RESULT_OK);
        }
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_details_activity_layout);

        Intent intent = getIntent();
        state = intent.getStringExtra("state");
        categoryId = intent.getStringExtra("categoryId");
        orderId = intent.getStringExtra("OrderId");
        commodityIds = intent.getStringExtra("commodityIds");
        // An empty or absent state means the caller passed the Order itself; a state means it has
        // to be fetched and matched by OrderId.
        if (TextUtils.isEmpty(state)) {
            order = (Order) intent.getSerializableExtra("order");
        } else {
            loadOrderList();
        }

        // Views and the adapter are bound before the detail request, so bindOrderData has widgets
        // to fill when the response arrives.
        initViews();
        loadOrderDetail();
    }
    
    /**
     * Any failure of the order-list request only shows the generic unknown-error toast; orderList
     * and order stay unchanged.
     */
    private void onRequestError(VolleyError error) {
        showToast(R.string.unknown_error);
    }

    // ========== Inner Classes ==========
    
    public class CourseListAdapter extends BaseAdapter {
        public Context context;

        public CourseListAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            // No rows for an empty course list. A type 12 order shows only the first row whatever
            // the list length, so three courses give a count of 1.
            if (orderDetail.getCourselist().size() < 1) {
                return 0;
            }
            return TextUtils.equals("12", order.getYtkOrderType()) ? 1 : orderDetail.getCourselist().size();
        }

        @Override
        public Object getItem(int position) {
            return orderDetail.getCourselist().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Caches the three child views of a row so recycled rows skip findViewById.
         */
        public class CourseViewHolder {

            public CircleNetworkImage coverImage;
            public TextView titleText;
            public TextView priceText;

            public static TextView getTitleText(CourseViewHolder holder) {
                return holder.titleText;
            }

            public static TextView getPriceText(CourseViewHolder holder) {
                return holder.priceText;
            }

            public static CircleNetworkImage getCoverImage(CourseViewHolder holder) {
                return holder.coverImage;
            }

            public static void setTitleText(CourseViewHolder holder, TextView textView) {
                holder.titleText = textView;
            }

            public static void setPriceText(CourseViewHolder holder, TextView textView) {
                holder.priceText = textView;
            }

            public static void setCoverImage(CourseViewHolder holder, CircleNetworkImage view) {
                holder.coverImage = view;
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CourseViewHolder holder;
            // Inflated with attachToRoot false, because the ListView adds the row itself.
            if (convertView == null) {
                holder = new CourseViewHolder();
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.order_details_courselist_adapter_item, parent, false);
                CourseViewHolder.setCoverImage(holder, (CircleNetworkImage) convertView.findViewById(R.id.couserImageNiv));
                CourseViewHolder.setTitleText(holder, (TextView) convertView.findViewById(R.id.cousername_tv));
                CourseViewHolder.setPriceText(holder, (TextView) convertView.findViewById(R.id.couserprice_tv));
                convertView.setTag(holder);
            } else {
                holder = (CourseViewHolder) convertView.getTag();
            }

            OrderDetail.CourselistBean item = (OrderDetail.CourselistBean) getItem(position);
            // Titles for open and signgoods items: the commodity title when present gives
            // "course-commodity". Otherwise an empty course name with a member title gives the
            // member title alone, and otherwise a course name gives "course-member". With course
            // "A", no commodity title and member "B", the result is "A-B". With neither names nor
            // titles it is an empty string.
            if ("open".equals(item.getType()) || "signgoods".equals(item.getType())) {
                String shopName = "";
                if (!item.isEmptyCommodityTitle()) {
                    shopName = item.getCoursename() + "-" + item.getCommodity_title();
                } else if (item.isEmptyCourseName() && !item.isEmptyMemberSystemTitle()) {
                    shopName = item.getMemberSystemTitle();
                } else if (!item.isEmptyCourseName()) {
                    shopName = item.getCoursename() + "-" + item.getMemberSystemTitle();
                }
                CourseViewHolder.getTitleText(holder).setText(shopName);
                CourseViewHolder.getCoverImage(holder).setImageUrl(item.getCommodity_cover(), App.imageLoader);
            } else if ("videogoods".equals(item.getType())) {
                CourseViewHolder.getTitleText(holder).setText(item.getMemberSystemTitle());
                CourseViewHolder.getCoverImage(holder).setImageUrl(item.getMemberSystemCover(), App.imageLoader);
            } else if ("buytime".equals(item.getType())) { // 增加学时
                // The cover falls back from the member cover to the commodity cover and then to
                // the order's cover.
                if (!TextUtils.isEmpty(item.getMemberSystemCover())) {
                    CourseViewHolder.getCoverImage(holder).setImageUrl(item.getMemberSystemCover(), App.imageLoader);
                } else if (!TextUtils.isEmpty(item.getCommodity_cover())) {
                    CourseViewHolder.getCoverImage(holder).setImageUrl(item.getCommodity_cover(), App.imageLoader);
                } else if (order != null) {
                    CourseViewHolder.getCoverImage(holder).setImageUrl(order.getCover(), App.imageLoader);
                }
                CourseViewHolder.getTitleText(holder).setText(item.getCoursename() + "-增加学时");
            } else {
                // Any other type gets "course-member", and its cover, possibly a bundled banner,
                // comes from loadCourseImage.
                CourseViewHolder.getTitleText(holder).setText(item.getCoursename() + "-" + item.getMemberSystemTitle());
                loadCourseImage(CourseViewHolder.getCoverImage(holder), item.getMemberSystemCover(), item.getMemberSystemTitle());
            }

            // A type 12 row shows the order total instead of the item price, which matches its
            // single-row count.
            if (TextUtils.equals("12", order.getYtkOrderType())) {
                CourseViewHolder.getPriceText(holder).setText("￥" + String.format("%.2f", Double.valueOf(orderDetail.getTotalprice())));
            } else {
                CourseViewHolder.getPriceText(holder).setText("￥" + String.format("%.2f", Double.valueOf(item.getPrice())));
            }
            return convertView;
        }

        /**
         * A non-empty cover URL is loaded directly. With no cover and a null title the image is
         * left untouched. Otherwise the URL is set to "error" and a bundled banner is chosen by
         * the first keyword found in the title, checked in this order, so a title with both 章节课
         * and 高频考点 gets chapter_banner. A title with none of the keywords gets no bundled banner.
         */
        public final void loadCourseImage(CircleNetworkImage imageView, String cover, String title) {
            if (cover != null && cover.length() > 0) {
                imageView.setImageUrl(cover, App.imageLoader);
            } else {
                if (title == null) {
                    return;
                }
                imageView.setImageUrl("error", App.imageLoader);
                if (title.contains("章节课")) {
                    imageView.setImageResource(R.mipmap.chapter_banner);
                } else if (title.contains("升级题库")) {
                    imageView.setImageResource(R.mipmap.upgrade_banner);
                } else if (title.contains("考前押题")) {
                    imageView.setImageResource(R.mipmap.preexam_banner);
                } else if (title.contains("高频题库")) {
                    imageView.setImageResource(R.mipmap.high_banner);
                } else if (title.contains("高频易错")) {
                    imageView.setImageResource(R.mipmap.high_banner);
                } else if (title.contains("高频考点")) {
                    imageView.setImageResource(R.mipmap.high_banner);
                }
            }
        }
    }
}
