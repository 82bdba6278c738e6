/*
 * Shows one order's amounts, status and courses, taken from the Order passed as the "order" extra,
 * and lets the user pay for an unfinished order. The pay button requests the account balance (code
 * 0). The reply updates the cached account's balance and coin, then opens BuyCourseActNew with the
 * order, its guid, its id and its amount due. The pay button is visible only when the order has no
 * hint and its state is not 1.
 */
package cn.talnono.pc;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.prisavan.App;
import cn.talnono.R;
import com.prisavan.bean.Course;
import cn.talnono.domain.Order;
import cn.talnono.main.BaseActivity;

import com.alibaba.cloudapi.sdk.enums.HttpMethod;
import com.alibaba.cloudapi.sdk.enums.ParamPosition;
import com.alibaba.cloudapi.sdk.model.ApiRequest;

import java.util.List;

import org.json.JSONObject;

import app.util.AppUtils;

/** 我的订单  单个item点击跳转的订单详情页 */
public class OrderDetailAct extends BaseActivity {

    private Order order;
    private TextView hintView;
    private View hintLayout;
    private Button payButton;
    private ListView courseListView;

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        App.registerActivity(this);
        // The "order" extra must be present, because initViews reads it without a null check.
        this.order = (Order) getIntent().getSerializableExtra("order");
        initViews();
    }

    @Override
    protected void onJsonResult(JSONObject result, int code) {
        if (code == 0) {
            App.getAccount(this.appContext).setBalance(result.optDouble("balance"));
            // bkgold arrives as text and only the part before the first dot is parsed; for
            // example, "120.50" gives 120. An absent key yields an empty string, which parseInt
            // rejects with NumberFormatException.
            App.getAccount(this.appContext).setBkgold(Integer.parseInt(result.optString("bkgold").split("\\.")[0]));
            // The order's checkout is BuyCourseActNew, which loads a pending order by its guid.
            Intent intent = new Intent(this.appContext, BuyCourseActNew.class);
            intent.putExtra("order", this.order);
            intent.putExtra("orderguid", this.order.getOrderguid());
            intent.putExtra("orderid", this.order.getOrderid());
            intent.putExtra("orderprice", this.order.getAmountdue());
            startActivity(intent);
        }
    }

    private void initViews() {
        // The layout is set here, before any findViewById call that depends on it.
        setContentView(R.layout.activity_order_detail);
        ((TextView) findViewById(R.id.lbl_orderid)).setText(this.order.getOrderid());
        ((TextView) findViewById(R.id.lbl_totalprice)).setText(AppUtils.format2Decimals(Double.valueOf(this.order.getTotalprice())) + "元");
        ((TextView) findViewById(R.id.lbl_status)).setText(this.order.getStatename());
        ((TextView) findViewById(R.id.lbl_createtime)).setText(this.order.getCreatetime());
        ((TextView) findViewById(R.id.lbl_amountdue)).setText(AppUtils.format2Decimals(Double.valueOf(this.order.getAmountdue())) + "元");
        ((TextView) findViewById(R.id.lbl_couponprice)).setText(AppUtils.format2Decimals(Double.valueOf(this.order.getCouponprice())));
        ((TextView) findViewById(R.id.lbl_bkgold)).setText(String.valueOf(this.order.getBkgold()));
        this.hintView = (TextView) findViewById(R.id.lbl_hint);
        this.hintLayout = findViewById(R.id.lyt_hint);
        this.payButton = (Button) findViewById(R.id.btn_pay);
        // A non-empty hint is shown in place of the pay button. Without a hint, state 1 still
        // hides the button, and any other state shows it.
        if (TextUtils.isEmpty(this.order.getHint())) {
            this.hintLayout.setVisibility(View.GONE);
            this.payButton.setVisibility(1 == this.order.getState() ? View.GONE : View.VISIBLE);
        } else {
            this.hintLayout.setVisibility(View.VISIBLE);
            this.hintView.setText(this.order.getHint());
            this.payButton.setVisibility(View.GONE);
        }
        this.payButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Paying starts with a fresh balance request; the checkout screen opens only from
                // the reply.
                OrderDetailAct.this.requestBalance();
            }
        });
        this.courseListView = (ListView) findViewById(R.id.myListView);
        // The adapter wraps the order's own course list, the one MyOrderAct rebuilt from the
        // detail reply.
        this.courseListView.setAdapter(new OrderDetailCourseAdapter(this.appContext, this.order.getCourselist()));
    }

    /** 购买课程列表  adapter */
    private class OrderDetailCourseAdapter extends ArrayAdapter<Course> {
        /** 内部类  订单详情页直接购买课程列表  holder */
        class OrderDetailCourseHolder {
            TextView titleView;
            TextView buyTypeView;
        }

        public OrderDetailCourseAdapter(Context context, List<Course> list) {
            super(context, 0, list);
        }

        public View getView(int i, View view, ViewGroup viewGroup) {
            OrderDetailCourseHolder orderDetailCourseHolder;
            View inflate;
            if (view == null) {
                orderDetailCourseHolder = new OrderDetailCourseHolder();
                inflate = LayoutInflater.from(OrderDetailAct.this.appContext).inflate(R.layout.item_classes_order_list, null);
                orderDetailCourseHolder.titleView = (TextView) inflate.findViewById(R.id.title);
                orderDetailCourseHolder.buyTypeView = (TextView) inflate.findViewById(R.id.buytype);
                inflate.setTag(orderDetailCourseHolder);
            } else {
                orderDetailCourseHolder = (OrderDetailCourseHolder) view.getTag();
                inflate = view;
            }
            Course course = getItem(i);
            // Title is the course name followed by the ctname in parentheses. A null value in
            // either part prints as "null".
            orderDetailCourseHolder.titleView.setText(new StringBuilder(String.valueOf(course.getCourseName())).append("  (").append(course.getCtname()).append(")").toString());
            // The price string is parsed with Double.valueOf, so a non-numeric price throws
            // NumberFormatException.
            orderDetailCourseHolder.buyTypeView.setText(new StringBuilder(String.valueOf(AppUtils.format2Decimals(Double.valueOf(course.getPrice())))).append("元").toString());
            return inflate;
        }
    }

    private void requestBalance() {
        ApiRequest apiRequest = new ApiRequest(HttpMethod.POST_FORM, "/mybalance");
        apiRequest.addParam("sessionid", App.getAccount(this.appContext).getSessionid(), ParamPosition.BODY, false);
        apiRequest.addParam("uid", App.getAccount(this.appContext).getUid(), ParamPosition.BODY, false);
        // Code 0 routes the reply to the balance branch of onJsonResult, which then opens
        // checkout.
        requestApiWithCode(apiRequest, "api", 0);
    }
}
