/*
 * Shows a deposit campaign: on create and again on every restart it posts the activity id to the
 * server, and bindActivity fills the header texts, the payment dates and the list of goods.
 * Selecting a row goes through DepositItemClickListener, which marks one item checked and arms the
 * pay button with a DepositBuyClickListener. That listener either warns about a repeat purchase or
 * calls buyCourse, and a successful order response opens DepositOrderPayActivity and closes this
 * screen. The bean's item list is shared state: the listeners change its checked flags and the
 * adapter redraws rows from them.
 */
package com.prisavan.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.talnono.R;

import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.bean.DepositActivityBean;
import com.prisavan.view.HorizontalListView;
import com.prisavan.view.MyListView;
import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.adapter.DepositTagAdapter;
import app.ui.CustomToast;
import app.util.AppLog;
import app.util.AppUtils;
import app.util.VolleyHttpUtil;

import com.bumptech.glide.Glide;

public class DepositActActActivity extends BaseApiActivity {
    /**
     * Set only by bindActivity, so it stays null until the first successful detail response;
     * openOrderPay reads the commodity id from it.
     */
    public DepositActivityBean activityBean;
    public String activityId;
    public TextView courseNameView;
    public TextView depositPayView;
    public DepositGoodsAdapter goodsAdapter;
    public MyListView myListView;
    /**
     * The item click listener hides this view and shows nowPayDepositView once a row has been
     * selected.
     */
    public TextView nowPayDepositGrayView;
    public TextView nowPayDepositView;
    public TextView titleMoneyView;
    public TextView yearView;
    public TextView moneyView;
    public TextView finalPayView;
    public TextView explanationView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deposit_act);
        this.activityId = getIntent().getStringExtra("activityId");
        initViews();
        requestActivityDetail();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Coming back to this screen reloads the details, and bindActivity then replaces the bean,
        // so row selection comes from the fresh response.
        requestActivityDetail();
    }

    /**
     * These static accessors let DepositItemClickListener reach the adapter and the two pay
     * buttons.
     */
    public static DepositGoodsAdapter getGoodsAdapter(DepositActActActivity activity) {
        return activity.goodsAdapter;
    }

    public static TextView getNowPayDepositView(DepositActActActivity activity) {
        return activity.nowPayDepositView;
    }

    public static TextView getNowPayDepositGrayView(DepositActActActivity activity) {
        return activity.nowPayDepositGrayView;
    }

    /**
     * Binds the views and wires the banner and back buttons; the adapter starts with no goods and
     * is filled later by bindActivity.
     */
    public final void initViews() {
        this.yearView = (TextView) findViewById(R.id.deposit_act_title_year);
        this.courseNameView = (TextView) findViewById(R.id.deposit_act_title_coursename);
        this.titleMoneyView = (TextView) findViewById(R.id.deposit_act_title_money);
        this.moneyView = (TextView) findViewById(R.id.deposit_act_money);
        this.depositPayView = (TextView) findViewById(R.id.deposit_act_deposit_pay);
        this.finalPayView = (TextView) findViewById(R.id.deposit_act_final_pay);
        this.explanationView = (TextView) findViewById(R.id.deposit_act_explanation);
        this.nowPayDepositView = (TextView) findViewById(R.id.deposit_act_now_pay_deposit);
        this.nowPayDepositGrayView = (TextView) findViewById(R.id.deposit_act_now_pay_deposit_gray);
        final RelativeLayout layout = (RelativeLayout) findViewById(R.id.layout_play);
        ImageView ivGif = (ImageView) findViewById(R.id.iv_play_gif);
        ImageView ivClose = (ImageView) findViewById(R.id.iv_play_close);
        Glide.with(this).load(R.drawable.play_gif).into(ivGif);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing hides the play banner for good, while tapping the gif finishes the whole
                // screen.
                layout.setVisibility(View.GONE);
            }
        });
        ivGif.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DepositActActActivity.this.finish();
            }
        });
        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DepositActActActivity.this.onBackPressed();
            }
        });
        this.myListView = (MyListView) findViewById(R.id.deposit_list);
        this.goodsAdapter = new DepositGoodsAdapter(this);
        this.myListView.setAdapter(this.goodsAdapter);
    }

    /**
     * Renders each deposit item as a row; which checkbox is ticked comes from each item's checked
     * flag, not from the view, so the adapter must be notified after the flags change.
     */
    public class DepositGoodsAdapter extends BaseAdapter {
        public Context context;
        public List<DepositActivityBean.DepositGoods> goods;
        public LayoutInflater inflater;

        public DepositGoodsAdapter(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
        }

        /**
         * Replaces the list reference and redraws; a null list shows no rows, because getCount
         * returns 0.
         */
        public void setGoods(List<DepositActivityBean.DepositGoods> list) {
            this.goods = list;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            if (this.goods == null) {
                return 0;
            }
            return this.goods.size();
        }

        @Override
        public Object getItem(int position) {
            return this.goods.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            GoodsViewHolder holder;
            // Rows are recycled: a new row is inflated only when no convertView is given, and its
            // child views are cached in the tag.
            if (convertView == null) {
                holder = new GoodsViewHolder();
                convertView = this.inflater.inflate(R.layout.adapter_deposit_list, null);
                holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
                holder.priceView = (TextView) convertView.findViewById(R.id.tv_price);
                holder.linePriceView = (TextView) convertView.findViewById(R.id.tv_line_price);
                holder.youHuiView = (TextView) convertView.findViewById(R.id.tv_you_hui);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
                holder.tagList = (HorizontalListView) convertView.findViewById(R.id.tag_list);
                convertView.setTag(holder);
            } else {
                holder = (GoodsViewHolder) convertView.getTag();
            }
            // Adds Paint's strike-through flag (16) to the list price, keeping any flags already
            // set.
            holder.linePriceView.setPaintFlags(holder.linePriceView.getPaintFlags() | 16);
            holder.titleView.setText(this.goods.get(position).getCoursename() + "-" + this.goods.get(position).getTitle());
            holder.priceView.setText(this.goods.get(position).getFavorablePrice());
            holder.linePriceView.setText(this.goods.get(position).getPrice());
            // A rate of "0" means a fixed reduction, shown as the cut price; any other rate is
            // multiplied by 10 before formatting, so "0.8" becomes 8.0 in the discount text.
            if (this.goods.get(position).getRate().equals("0")) {
                holder.youHuiView.setText("付定金立减" + this.goods.get(position).getCutPrice() + "元");
            } else {
                holder.youHuiView.setText("付定金立享" + AppUtils.formatNumber(Double.parseDouble(this.goods.get(position).getRate()) * 10.0d) + "折优惠");
            }
            if (this.goods.get(position).isChecked()) {
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }
            // A fresh tag adapter is built on every bind, so a recycled row never shows the tags
            // of its previous item.
            DepositTagAdapter tagAdapter = new DepositTagAdapter(this.context);
            holder.tagList.setAdapter(tagAdapter);
            tagAdapter.setTags(this.goods.get(position).getTagList());
            return convertView;
        }

        public class GoodsViewHolder {
            public CheckBox checkBox;
            public TextView linePriceView;
            public TextView priceView;
            public HorizontalListView tagList;
            public TextView titleView;
            public TextView youHuiView;

            public GoodsViewHolder() {
            }
        }
    }

    /**
     * The session id and uid come from the stored account, and the response is handled by the two
     * callbacks below.
     */
    public void requestActivityDetail() {
        HashMap<String, String> params = new HashMap<>();
        params.put("sessionid", App.loadAccount(this.context).getSessionid());
        params.put("uid", App.loadAccount(this.context).getUid());
        params.put("activityId", this.activityId);
        VolleyHttpUtil.sendPostRequest(this, getClass().getSimpleName(), App.apiBaseUrl + "/commodity/getZYActivityCommodity", "获取卓优活动商品详情", params,
                result -> onActivityListSuccess(result),
                error -> onActivityListError(error));
    }

    /**
     * The body is parsed once to check errcode and then mapped by Gson into the bean; a non-zero
     * errcode is only logged, so the screen keeps its current content.
     */
    private void onActivityListSuccess(String result) {
        try {
            JSONObject js = new JSONObject(result);
            int errcode = js.optInt("errcode");
            if (errcode == 0) {
                bindActivity(new Gson().fromJson(js.toString(), DepositActivityBean.class));
            } else {
                AppLog.info("VolleyHttpUtil", js.optString("errmsg"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void onActivityListError(VolleyError error) {
        toastNetworkError(this.context);
    }

    /**
     * A null bean leaves every view untouched. Each call installs a new item click listener that
     * holds this bean, so selections act on the latest response.
     */
    public void bindActivity(DepositActivityBean bean) {
        if (bean != null) {
            this.activityBean = bean;
            this.goodsAdapter.setGoods(bean.getList());
            this.myListView.setOnItemClickListener(new DepositItemClickListener(this, bean));
            this.courseNameView.setText(bean.getTitle());
            float depositAmount = Float.parseFloat(bean.getDepositAmount());
            // A fractional amount is shown as a float, so "12.5" gives "预付12.5元定金". A whole amount
            // is shown as an int, so "30.00" gives 30. Zero or a whole negative amount is shown as
            // 0.
            if (depositAmount % 1.0f >= 0.01f) {
                this.titleMoneyView.setText("预付" + depositAmount + "元定金");
                this.moneyView.setText("" + depositAmount);
            } else if (((int) depositAmount) <= 0) {
                this.titleMoneyView.setText("预付0元定金");
                this.moneyView.setText("0");
            } else {
                this.titleMoneyView.setText("预付" + ((int) depositAmount) + "元定金");
                this.moneyView.setText("" + ((int) depositAmount));
            }
            this.explanationView.setText(bean.getDescription());
            // Server times in "yyyy-MM-dd HH:mm:ss" are shown as start and deadline in the Chinese
            // date pattern; if either fails to parse, the raw strings are joined with "-" instead.
            SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日HH:mm");
            SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                Date startDate = format2.parse(bean.getStartTime());
                Date deadline = format2.parse(bean.getDeadline());
                this.depositPayView.setText(format.format(startDate) + "-" + format.format(deadline));
            } catch (ParseException e) {
                e.printStackTrace();
                this.depositPayView.setText(bean.getStartTime() + "-" + bean.getDeadline());
            }
            // The dates are only parsed here; the message is the same either way.
            try {
                format2.parse(bean.getDeadline());
                format2.parse(bean.getEndTime());
                this.finalPayView.setText("请于当天24:00之前补齐尾款");
            } catch (ParseException e2) {
                e2.printStackTrace();
                this.finalPayView.setText("请于当天24:00之前补齐尾款");
            }
        }
    }

    /**
     * Posts an order for one commodity in this campaign; DepositBuyClickListener passes the item's
     * deposit amount as the total price.
     */
    public void buyCourse(String commodityid, String price) {
        HashMap<String, String> params = new HashMap<>();
        params.put("sessionid", App.loadAccount(this.context).getSessionid());
        params.put("uid", App.loadAccount(this.context).getUid());
        params.put("commodityid", commodityid);
        params.put("zyActivityId", this.activityId);
        params.put("totalprice", price);
        VolleyHttpUtil.sendPostRequest(this, getClass().getSimpleName(), App.apiBaseUrl + "/order/buycourse", "【支付】生成课程商品订单", params,
                result -> onBuyCourseSuccess(result),
                error -> onBuyCourseError(error));
    }

    private void onBuyCourseSuccess(String result) {
        try {
            JSONObject js = new JSONObject(result);
            int errcode = js.optInt("errcode");
            if (errcode == 0) {
                // The whole body is read into a Map, and the casts need orderguid, orderid and
                // orderprice to be JSON strings.
                Map json = new Gson().fromJson(js.toString(), Map.class);
                openOrderPay((String) json.get("orderguid"), (String) json.get("orderid"), (String) json.get("orderprice"));
            } else {
                // Unlike the detail request, an order failure is shown to the user as well as
                // logged.
                CustomToast.makeToast(this, js.optString("errmsg"), Toast.LENGTH_SHORT).show();
                AppLog.info("VolleyHttpUtil", js.optString("errmsg"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void onBuyCourseError(VolleyError error) {
        toastNetworkError(this.context);
    }

    /**
     * Only the order guid and the campaign's commodity id are passed on. finish() takes this
     * screen off the back stack, so going back from the payment screen does not return here.
     */
    public void openOrderPay(String orderguid, String orderid, String orderprice) {
        Intent jumpOrderIntent = new Intent(this, DepositOrderPayActivity.class);
        jumpOrderIntent.putExtra("orderGuid", orderguid);
        jumpOrderIntent.putExtra("commodityId", this.activityBean.getCommodityId());
        startActivity(jumpOrderIntent);
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result of -1 (RESULT_OK) for request code 0 is passed up to the caller before this
        // screen closes.
        if (resultCode == -1 && requestCode == 0) {
            setResult(resultCode);
            finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
