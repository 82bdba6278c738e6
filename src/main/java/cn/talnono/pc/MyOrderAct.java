/*
 * Lists the user's orders in two tabs and pages through them from the server. A tab switch,
 * refresh or load-more sets orderState and pageIndex and then calls requestOrders. The reply comes
 * back to onJsonResult under request code 0, which merges the page into orders and hands a copy to
 * OrderAdapter. Tapping a row or its pay button stores the order in selectedOrder and requests its
 * detail (code 2); that reply fills the same Order and opens OrderDetailAct. A confirmed cancel
 * (code 1) goes through the handler, which shows a message and reloads the current tab from page
 * 1.
 */
package cn.talnono.pc;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import com.google.android.material.tabs.TabLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.prisavan.App;
import cn.talnono.R;
import com.prisavan.bean.Course;
import cn.talnono.domain.Order;
import cn.talnono.main.BaseActivity;
import cn.talnono.main.TitleBackFragment;
import cn.talnono.view.BaseDialog;
import com.prisavan.view.xlist.XListView;

import com.alibaba.cloudapi.sdk.enums.HttpMethod;
import com.alibaba.cloudapi.sdk.enums.ParamPosition;
import com.alibaba.cloudapi.sdk.model.ApiRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.util.DensityUtil2;
import app.util.AppUtils;

/** 我的订单列表页 */
public class MyOrderAct extends BaseActivity implements XListView.XListViewListener {

    private TabLayout tabLayout;
    private XListView orderListView;
    /** 订单列表适配器 */
    private OrderAdapter orderAdapter;
    /**
     * Orders loaded so far for the current tab. Page 1 replaces the contents and later pages
     * append to them. The adapter keeps its own copy, so changes here show only after
     * replaceOrders.
     */
    private List<Order> orders = new ArrayList();
    /**
     * State filter sent with every list request: 1 for the first tab, 0 for the second.
     */
    private int orderState;
    /**
     * Page number sent as pagecurrent, starting at 1. Tab switches and refresh reset it to 1, and
     * load-more increments it before requesting.
     */
    private int pageIndex;
    /**
     * Total the server reports for the current filter. Load-more stays enabled only while it
     * exceeds orders.size().
     */
    private int totalCount;
    /**
     * Order whose detail was last requested. The code 2 reply writes into this object, so it must
     * be set before requestOrderDetail is called.
     */
    private Order selectedOrder;
    @SuppressLint({"HandlerLeak"})
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            // Only the cancel-order reply sends what 1; reloading with the current orderState also
            // resets the page to 1.
            if (message.what == 1) {
                MyOrderAct.this.showMessage("取消订单成功");
                MyOrderAct.this.switchOrderState(MyOrderAct.this.orderState);
            }
            super.handleMessage(message);
        }
    };

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        App.registerActivity(this);
        setContentView(R.layout.layout_my_order_act);
        // Tabs are built first and the list second, so the tab listener is already attached by the
        // time initListView issues the first request.
        initTabs();
        initListView();
    }

    /**
     * 初始化列表view
     */
    private void initListView() {
        orderListView = (XListView) findViewById(R.id.list_order);
        // The placeholder image is shown whenever the adapter reports zero rows.
        orderListView.setEmptyView(findViewById(R.id.order_none_img));
        orderAdapter = new OrderAdapter(appContext);
        orderListView.setAdapter(orderAdapter);
        orderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked Order instance is kept, because the detail reply updates and
                // forwards this exact object.
                MyOrderAct.this.selectedOrder = (Order) parent.getItemAtPosition(position);
                MyOrderAct.this.requestOrderDetail(MyOrderAct.this.selectedOrder.getOrderguid());
            }
        });
        // Both pull gestures start off. Load-more is switched on after each list reply only when
        // the server holds more orders than are loaded, and pull-to-refresh is never enabled here.
        orderListView.setPullLoadEnable(false);
        orderListView.setPullRefreshEnable(false);
        orderListView.setXListViewListener(this);
        // Initial load matches the first tab: state 1, page 1.
        switchOrderState(1);
    }

    /**
     * 初始化标签栏
     */
    private void initTabs() {
        final TitleBackFragment titleFragment = (TitleBackFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_title_act_my_order);
        if (titleFragment != null) {
            titleFragment.setTitle("我的订单");
            titleFragment.getRightText().setVisibility(View.GONE);
        }
        tabLayout = (TabLayout) findViewById(R.id.act_my_order_tablayout);
        tabLayout.addTab(tabLayout.newTab().setText("已完成"));
        tabLayout.addTab(tabLayout.newTab().setText("未完成"));
        // The listener is attached after both tabs are added. The first tab's automatic selection
        // on insertion therefore does not fire it, and the first load comes from initListView.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tab position 0 maps to state 1; any other position maps to state 0.
                if (tab.getPosition() == 0) {
                    MyOrderAct.this.switchOrderState(1);
                } else {
                    MyOrderAct.this.switchOrderState(0);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // The cast expects child 0 of the TabLayout to be the LinearLayout strip that holds the
        // tab views. Dividers are drawn between tabs, with 10 dp of padding converted to pixels.
        LinearLayout tabStrip = (LinearLayout) tabLayout.getChildAt(0);
        tabStrip.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        tabStrip.setDividerDrawable(getResources().getDrawable(R.drawable.tablayout_divider_vertical));
        tabStrip.setDividerPadding(DensityUtil2.dpToPx(this, 10.0f));
    }

    /**
     * 切换完成/未完成状态  tab切换响应方法
     */
    public void switchOrderState(int state) {
        // Also used to reload after a cancel. Resetting pageIndex to 1 makes the reply replace the
        // list instead of appending to it.
        this.orderState = state;
        this.pageIndex = 1;
        requestOrders(this.orderState);
    }

    @Override
    public void onRefresh() {
        this.pageIndex = 1;
        requestOrders(this.orderState);
    }

    @Override
    public void onLoadMore() {
        // The page is advanced before the request, so the reply appends because pageIndex is no
        // longer 1.
        this.pageIndex++;
        requestOrders(this.orderState);
    }

    /** 取消菊花转动 */
    private void finishListLoading() {
        // Both indicators are stopped whichever gesture started the request, and the refresh label
        // is stamped with the current time.
        orderListView.stopRefresh();
        orderListView.stopLoadMore();
        orderListView.setRefreshTime(AppUtils.formatNow("yyyy-MM-dd HH:mm:ss"));
    }

    /**
     * 请求订单列表
     *
     * @param state state
     */
    public void requestOrders(int state) {
        // Asks for a page of 10 orders with the given state. The page number comes from pageIndex,
        // so callers set it first. Request code 0 selects the list branch of onJsonResult.
        ApiRequest apiRequest = new ApiRequest(HttpMethod.POST_FORM, "/user/myorder_v3");
        apiRequest.addParam("sessionid", App.getAccount(appContext).getSessionid(), ParamPosition.BODY, false);
        apiRequest.addParam("uid", App.getAccount(appContext).getUid(), ParamPosition.BODY, false);
        apiRequest.addParam("pagesize", "10", ParamPosition.BODY, false);
        apiRequest.addParam("state", state + "", ParamPosition.BODY, false);
        apiRequest.addParam("pagecurrent", String.valueOf(this.pageIndex), ParamPosition.BODY, false);
        requestApiWithCode(apiRequest, "javaapi", 0);
    }

    /**
     * 取消订单
     */
    private void cancelOrder(String orderGuid) {
        ApiRequest apiRequest = new ApiRequest(HttpMethod.POST_FORM, "/cancelorder");
        apiRequest.addParam("sessionid", App.getAccount(appContext).getSessionid(), ParamPosition.BODY, false);
        apiRequest.addParam("uid", App.getAccount(appContext).getUid(), ParamPosition.BODY, false);
        apiRequest.addParam("orderguid", orderGuid, ParamPosition.BODY, false);
        // Code 1 makes onJsonResult signal the handler, which shows the success message and
        // reloads the tab.
        requestApiWithCode(apiRequest, "api", 1);
    }

    /**
     * 请求订单详情
     */
    private void requestOrderDetail(String orderGuid) {
        ApiRequest apiRequest = new ApiRequest(HttpMethod.POST_FORM, "/getorderdetail_v2");
        apiRequest.addParam("sessionid", App.getAccount(appContext).getSessionid(), ParamPosition.BODY, false);
        apiRequest.addParam("uid", App.getAccount(appContext).getUid(), ParamPosition.BODY, false);
        apiRequest.addParam("orderguid", orderGuid, ParamPosition.BODY, false);
        // Code 2 makes onJsonResult fill selectedOrder from the reply and open the detail screen.
        requestApiWithCode(apiRequest, "api", 2);
    }

    @Override
    protected void onJsonResult(JSONObject result, int code) {
        super.onJsonResult(result, code);
        List arrayList;
        switch (code) {
            case 0:
                // Orders parsed from this page collect here and are appended to orders after any
                // clearing.
                arrayList = new ArrayList();
                this.totalCount = result.optInt("total");
                JSONArray dataArray = result.optJSONArray("data");
                // A missing or empty data array empties the list whatever the page. A non-empty
                // array clears it only when pageIndex is 1 and otherwise appends.
                if (dataArray == null || dataArray.length() <= 0) {
                    this.orders.clear();
                } else {
                    int length = dataArray.length();
                    if (1 == this.pageIndex) {
                        this.orders.clear();
                    }
                    for (int index = 0; index < length; index++) {
                        JSONObject item = dataArray.optJSONObject(index);
                        // Gson maps each item onto Order by matching JSON keys to field names.
                        arrayList.add(new Gson().fromJson(item.toString(), Order.class));
                    }
                }
                this.orders.addAll(arrayList);
                // List and adapter updates are posted to the handler's looper rather than run on
                // the delivering thread.
                this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        MyOrderAct.this.finishListLoading();
                        MyOrderAct.this.orderAdapter.replaceOrders(MyOrderAct.this.orders);
                        // Example: total 25 and pageIndex 3 returning 5 items takes orders from 20
                        // to 25. Load-more is then switched off, because 25 is not greater than
                        // 25.
                        MyOrderAct.this.orderListView.setPullLoadEnable(MyOrderAct.this.totalCount > MyOrderAct.this.orders.size());
                    }
                });
                return;
            case 1:
                this.handler.sendEmptyMessage(1);
                return;
            case 2:
                // The reply overwrites fields of the same Order instance the list row holds, so
                // the row sees these values as well.
                this.selectedOrder.setState(result.optInt("state"));
                this.selectedOrder.setHint(result.optString("hint"));
                this.selectedOrder.setTotalprice(result.optDouble("totalprice"));
                this.selectedOrder.setAmountdue(result.optDouble("amountdue"));
                this.selectedOrder.setCouponprice(result.optDouble("couponprice"));
                this.selectedOrder.setBkgold(result.optInt("bkgold"));
                // The course list is cleared and rebuilt from courselist, so a missing or empty
                // array leaves the order with no courses.
                this.selectedOrder.getCourselist().clear();
                JSONArray courseArray = result.optJSONArray("courselist");
                if (courseArray != null && courseArray.length() > 0) {
                    for (int index = 0; index < courseArray.length(); index++) {
                        JSONObject item = courseArray.optJSONObject(index);
                        Course course = new Course();
                        course.setCourseName(item.optString("coursename"));
                        course.setCourseType(item.optString("coursetype"));
                        course.setCtname(item.optString("ctname"));
                        course.setCourseId(item.optInt("courseid"));
                        course.setPrice(item.optString("price"));
                        course.setBuyType(item.optString("type"));
                        course.setStudyTime(item.optString("studytime"));
                        // commodity_cover is set only when the key is present; without it the
                        // Course keeps its own default.
                        if (item.has("commodity_cover")) {
                            course.setCommodity_cover(item.optString("commodity_cover"));
                        }
                        this.selectedOrder.getCourselist().add(course);
                    }
                }
                Intent intent = new Intent(this.appContext, OrderDetailAct.class);
                // The updated order is passed as the "order" extra, which OrderDetailAct reads
                // back with getSerializableExtra.
                intent.putExtra("order", this.selectedOrder);
                startActivity(intent);
                return;
            default:
                return;
        }
    }

    /**  订单List适配器  */
    public class OrderAdapter extends BaseAdapter {

        /**
         * Separate from the activity's list. replaceOrders copies into it, so changes to the
         * activity's list show only after the next replaceOrders.
         */
        private List<Order> orders = new ArrayList();

        @Override
        public Object getItem(int i) {
            return getOrder(i);
        }

        public OrderAdapter(Context context) {
        }

        /**
         * Copies the given orders into this adapter's own list and redraws the ListView.
         */
        public void replaceOrders(List<Order> list) {
            this.orders.clear();
            this.orders.addAll(list);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return this.orders == null ? 0 : this.orders.size();
        }

        @Override
        public long getItemId(int i) {
            return (long) i;
        }

        public Order getOrder(int i) {
            return this.orders.get(i);
        }

        /** 内部类  列表的holder */
        class OrderHolder {
            TextView orderIdView;
            ListView courseListView;
            LinearLayout undoneLayout;
            TextView payButton;
            TextView cancelButton;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A recycled row brings its holder in its tag, but every field and listener is rebound
            // because the row may last have shown another order.
            OrderHolder orderHolder;
            View inflate;
            if (view == null) {
                orderHolder = new OrderHolder();
                inflate = LayoutInflater.from(MyOrderAct.this.appContext).inflate(R.layout.item_order, null);
                orderHolder.orderIdView = (TextView) inflate.findViewById(R.id.order_id);
                orderHolder.courseListView = (ListView) inflate.findViewById(R.id.order_course_listview);
                orderHolder.undoneLayout = (LinearLayout) inflate.findViewById(R.id.orderundone_layout);
                orderHolder.payButton = (TextView) inflate.findViewById(R.id.btn_pay);
                orderHolder.cancelButton = (TextView) inflate.findViewById(R.id.btn_cancel);
                inflate.setTag(orderHolder);
            } else {
                orderHolder = (OrderHolder) view.getTag();
                inflate = view;
            }
            final Order order = getOrder(i);
            orderHolder.orderIdView.setText("订单编号：" + order.getOrderid());
            // A new course adapter is built on every bind, so nothing from the previous order's
            // courses carries over.
            MyOrderCourseAdapter adapter = new MyOrderCourseAdapter(MyOrderAct.this.appContext, order.getCourselist());
            // Every ".0" in the creation time is removed, which strips a fractional-second tail
            // such as "12:30:00.0" to "12:30:00".
            adapter.setCreateTime(order.getCreatetime().replace(".0", ""));
            // The expanded flag is stored on the Order, so a course list the user expanded stays
            // expanded when the row is rebound or recycled.
            adapter.setExpanded(order.isExanpand());
            adapter.setOrder(order);
            orderHolder.courseListView.setAdapter(adapter);
            // The nested course list is switched off for clicks, focus and press state, leaving
            // those to the order row.
            orderHolder.courseListView.setClickable(false);
            orderHolder.courseListView.setFocusable(false);
            orderHolder.courseListView.setEnabled(false);
            orderHolder.courseListView.setPressed(false);
            // State 1 hides the pay and cancel buttons. Any other state shows them, with listeners
            // bound to this row's order.
            if (1 == order.getState()) {
                orderHolder.undoneLayout.setVisibility(View.GONE);
            } else {
                orderHolder.undoneLayout.setVisibility(View.VISIBLE);
                orderHolder.payButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        // Pay takes the same path as tapping the row: the order's detail is
                        // fetched first and then shown in OrderDetailAct.
                        MyOrderAct.this.selectedOrder = order;
                        MyOrderAct.this.requestOrderDetail(order.getOrderguid());
                    }
                });
                orderHolder.cancelButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        // The cancel request is sent only from the dialog's confirm button; the
                        // dialog's cancel button does nothing.
                        MyOrderAct.this.showAlertDialogWithCancel(MyOrderAct.this.getString(R.string.app_alert), "取消订单？", MyOrderAct.this.getString(R.string.app_confirm), new BaseDialog.ButtonCallback() {
                            @Override
                            public void onButtonClick(int i, View view) {
                                MyOrderAct.this.cancelOrder(order.getOrderguid());
                            }
                        }, MyOrderAct.this.getString(R.string.app_cancel), new BaseDialog.ButtonCallback() {
                            @Override
                            public void onButtonClick(int i, View view) {
                            }
                        });
                    }
                });
            }
            return inflate;
        }
    }

    /** 订单课程列表Adapter */
    private class MyOrderCourseAdapter extends BaseAdapter {

        private Context context;
        private List<Course> courses;
        /**
         * Whether all courses are listed. It is seeded from Order.isExanpand and written back to
         * the order when the more label is tapped.
         */
        private boolean expanded = false;
        private String createTime;
        /**
         * Set as a side effect of getCount and read by getView, so the more label reflects the
         * state as of the last count.
         */
        private boolean moreVisible = false;
        private Order order;

        /** 内部类  课程列表的holder */
        public class MyOrderCourseHolder {
            private TextView groupTitleView;
            private TextView classTitleView;
            private TextView timeView;
            private TextView priceView;
            private NetworkImageView coverImage;
            private TextView moreView;
        }

        public MyOrderCourseAdapter(Context context, List<Course> list) {
            this.context = context;
            this.courses = list;
        }

        @Override
        public int getCount() {
            // One course gives 1 row. Several courses give all rows when expanded, with more
            // hidden, or 1 row with more shown when collapsed. An empty list gives 0 rows and
            // leaves moreVisible unchanged. Example: 3 collapsed courses give 1 row with the more
            // label; after a tap they give 3 rows.
            int i = 0;
            if (this.courses.size() > 1 && this.expanded) {
                this.moreVisible = false;
                i = this.courses.size();
            } else if (this.courses.size() != 1) {
                if (this.courses.size() > 1 && !this.expanded) {
                    this.moreVisible = true;
                    i = 1;
                }
            } else {
                i = 1;
            }
            return i;
        }

        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }

        @Override
        public Object getItem(int i) {
            return getCourse(i);
        }

        @Override
        public long getItemId(int i) {
            return (long) i;
        }

        public Course getCourse(int i) {
            return this.courses.get(i);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            MyOrderCourseHolder myOrderCourseHolder;
            View inflate;
            if (convertView == null) {
                myOrderCourseHolder = new MyOrderCourseHolder();
                inflate = LayoutInflater.from(this.context).inflate(R.layout.item_buy_course_new, null);
                myOrderCourseHolder.coverImage = (NetworkImageView) inflate.findViewById(R.id.Image_item_order);
                myOrderCourseHolder.groupTitleView = (TextView) inflate.findViewById(R.id.tvTitle_item_order_group);
                myOrderCourseHolder.classTitleView = (TextView) inflate.findViewById(R.id.tvTitle_item_order_classes);
                myOrderCourseHolder.timeView = (TextView) inflate.findViewById(R.id.tvTime_item_order_classes);
                myOrderCourseHolder.priceView = (TextView) inflate.findViewById(R.id.tvPrice_item_order_classes);
                myOrderCourseHolder.moreView = (TextView) inflate.findViewById(R.id.more);
                inflate.setTag(myOrderCourseHolder);
            } else {
                myOrderCourseHolder = (MyOrderCourseHolder) convertView.getTag();
                inflate = convertView;
            }
            Course course = getCourse(position);
            // The group title uses getCourseName when it is filled, otherwise getCoursename.
            if (TextUtils.isEmpty(course.getCourseName())) {
                myOrderCourseHolder.groupTitleView.setText(course.getCoursename());
            } else {
                myOrderCourseHolder.groupTitleView.setText(course.getCourseName());
            }
            // The class title uses ctname when it is filled, otherwise the commodity title.
            if (TextUtils.isEmpty(course.getCtname())) {
                myOrderCourseHolder.classTitleView.setText(course.getCommodityTitle());
            } else {
                myOrderCourseHolder.classTitleView.setText(course.getCtname());
            }
            // The price is a string parsed with Double.valueOf, so a non-numeric price throws
            // NumberFormatException.
            myOrderCourseHolder.priceView.setText(AppUtils.format2Decimals(Double.valueOf(course.getPrice())) + "元");
            // When collapsed, only one row exists, so the more label appears once below the first
            // course.
            if (this.moreVisible) {
                myOrderCourseHolder.moreView.setVisibility(View.VISIBLE);
            } else {
                myOrderCourseHolder.moreView.setVisibility(View.GONE);
            }
            // The cover is hidden when neither URL is set. Spaces are encoded as %20 before
            // loading. When both URLs are set, the cover URL is used.
            if (TextUtils.isEmpty(course.getCover()) && TextUtils.isEmpty(course.getCommodity_cover())) {
                myOrderCourseHolder.coverImage.setVisibility(View.GONE);
            } else if (TextUtils.isEmpty(course.getCover())) {
                myOrderCourseHolder.coverImage.setVisibility(View.VISIBLE);
                myOrderCourseHolder.coverImage.setImageUrl(course.getCommodity_cover().replaceAll(" ", "%20"), App.imageLoader);
            } else {
                myOrderCourseHolder.coverImage.setVisibility(View.VISIBLE);
                myOrderCourseHolder.coverImage.setImageUrl(course.getCover().replaceAll(" ", "%20"), App.imageLoader);
            }
            // Tapping more expands this adapter, records that on the order so a rebound row stays
            // expanded, and redraws so getCount returns every course.
            myOrderCourseHolder.moreView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    MyOrderCourseAdapter.this.expanded = true;
                    MyOrderCourseAdapter.this.order.setExanpand(MyOrderCourseAdapter.this.expanded);
                    MyOrderCourseAdapter.this.notifyDataSetChanged();
                }
            });
            // Every course row shows the order's creation time, not a time of its own.
            myOrderCourseHolder.timeView.setText(this.createTime);
            return inflate;
        }

        public void setExpanded(boolean expanded) {
            this.expanded = expanded;
        }

        public void setOrder(Order order) {
            this.order = order;
        }
    }
}
