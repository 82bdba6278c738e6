/*
 * Shows a welfare page with a commodity's price, its struck-through original price, three buyer
 * avatars, a channel-dependent list of links and a customer hotline. initView finds the views and
 * sets their listeners, then fires an asynchronous POST for a commodity whose id depends on
 * App.baseUrl; showCommodity fills the price and avatar views from the Gson-parsed reply.
 * loadLiCaiByMarket runs synchronously and uses isJrqMarket to choose what setupLiCaiList puts
 * into the adapter. List taps open external pages through a chooser, and hotline taps open a
 * bottom dialog to dial or copy the number.
 */
package com.prisavan.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.bean.Commodity;
import com.prisavan.bean.LiCaiItemBean;
import com.prisavan.view.CircleNetworkImage;
import com.prisavan.view.MyListView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.adapter.LiCaiAdapter;
import cn.talnono.R;
import app.ui.CustomToast;
import app.util.DebouncedClickListener;
import app.util.VolleyHttpUtil;

/**
 * 保险App福利page页面
 */
public class FuLiActivity extends BaseApiActivity {
    /**
     * Hotline label, filled with two-colour text by setupLiCaiList; tapping it opens
     * showDialPopup.
     */
    public TextView telephoneNumberTv;
    public MyListView liCaiListView;
    /**
     * Its item list is replaced as a whole by setupLiCaiList, and click positions are read against
     * that order.
     */
    public LiCaiAdapter liCaiAdapter;
    public TextView buyTv;
    public TextView priceTv;//价格
    public TextView linePriceTv;//划掉的价格
    //头像
    public CircleNetworkImage avatarImage1;
    public CircleNetworkImage avatarImage2;
    public CircleNetworkImage avatarImage3;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fu_li);
        initView();
    }

    /**
     * Every field must be assigned before loadLiCaiByMarket runs, because setupLiCaiList writes to
     * liCaiAdapter and telephoneNumberTv synchronously; loadCommodity's reply arrives later, after
     * the price and avatar views exist.
     */
    public final void initView() {

        findViewById(R.id.image_back).setOnClickListener(this::onBackClick);

        telephoneNumberTv = findViewById(R.id.telephoneNumber_tv);
        liCaiListView = findViewById(R.id.licai_lv);
        liCaiAdapter = new LiCaiAdapter();
        liCaiListView.setAdapter(liCaiAdapter);
        liCaiListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions follow the insertion order in setupLiCaiList: 0 is the first added
                // item and 1 the second. On matching channels the list is empty, so this listener
                // never fires.
                switch (position) {
                    case 0:   //点击第一项
                        openUrl(FuLiActivity.this, "https://m.zhangle.com/h5Account/mobile-h5/index.htm?ly=HTC1-9000023099&param1=014669");
                        break;
                    case 1:
                        openUrl(FuLiActivity.this, "https://a.app.qq.com/o/simple.jsp?pkgname=cn.yingmi.qieman.hermione&msrc=ACT3151");
                        break;
                    default:
                        break;
                }
            }
        });
        //购买按钮处理
        buyTv = findViewById(R.id.tv_buy);
        buyTv.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                Intent intent = new Intent();
                intent.setClass(FuLiActivity.this, InsuranceActivity.class);
                startActivity(intent);
            }
        });
        //拨打电话
        telephoneNumberTv.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
            showDialPopup();
            }
        });
        priceTv = findViewById(R.id.tv_price);
        linePriceTv = findViewById(R.id.tv_line_price);
        // setFlags replaces every paint flag rather than adding one, so anti-aliasing is set again
        // next to the strike-through; otherwise the price would be drawn without anti-aliasing.
        linePriceTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);//中间显示划线

        avatarImage1 = findViewById(cn.talnono.R.id.iv_avatar1);
        avatarImage2 = findViewById(cn.talnono.R.id.iv_avatar2);
        avatarImage3 = findViewById(cn.talnono.R.id.iv_avatar3);
        //根据不同环境判断获取不同的保险
        if (App.baseUrl.contains("http://yufa")) {
            //预发环境--保险包
            loadCommodity("9CBB9CC7A101561B");
        } else if (App.baseUrl.contains("http://test")) {
            //测试环境--保险包
            loadCommodity("E434E7A4B022B481");
        } else {
            //正式环境--保险包
            loadCommodity("E434E7A4B022B481");
        }
        //安装渠道加载
        loadLiCaiByMarket();
    }
    /**
     * 根据安装渠道判断是否为指定渠道
     */
    public boolean isJrqMarket() {
        // Returns true only for a non-null channel equal to one of the two names; a null channel
        // gives false.
        String market = App.channelName;
        if (market != null && (market.equals("a-hw-jrqcn") || App.channelName.equals("a-oppo-jrqcn"))) {
            return true;
        }
        return false;
    }

    /**
     * 不同渠道加载不同内容
     */
    public final void loadLiCaiByMarket() {
        // Matching channels pass "1" and all others pass "0"; setupLiCaiList only distinguishes
        // "0" from everything else.
        if (isJrqMarket()) {
            setupLiCaiList("1");
        } else {
            setupLiCaiList("0");
        }
    }
    //用浏览器打开链接
    public void openUrl(Context context, String urlString) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri uri = Uri.parse(urlString);
        intent.setData(uri);
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            intent.resolveActivity(context.getPackageManager());
            context.startActivity(Intent.createChooser(intent, "请选择浏览器"));
        } else {
            CustomToast.makeToast(context, "链接错误或无浏览器", Toast.LENGTH_SHORT).show();
        }
    }

    private void onBackClick(View v) {
        finish();
    }

    /**
     * 请求商品
     */
    public final void loadCommodity(String id) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", id);
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("uid", App.loadAccount(context).getUid());
        VolleyHttpUtil.sendPostRequest(context, className, App.baseUrl + "/commodity/commoditydetail",
                "【选课】获取课程商品详情", params, new Response.Listener<String>() {
                    public void onResponse(String response) {
                        // Gson throws JsonSyntaxException on malformed JSON, so a bad body fails
                        // here before showCommodity is reached.
                        showCommodity(new Gson().fromJson(response, Commodity.class));
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dismissDialogs();
                        showToast(R.string.network_error);
                    }
                });
    }

    /**
     * 显示商品
     */
    public void showCommodity(Commodity commodity) {
        // Replies that are null or carry a non-zero errcode leave the views as the layout defines
        // them.
        if (commodity != null && commodity.getErrcode() == 0) {
            //修改0.00 成0
            String money = commodity.getPrice().replace(".00", "");
            String money2 = commodity.getCostprice().replace(".00", "");
            priceTv.setText(money);
            linePriceTv.setText(money2);
            //根据size设置头像
            if (commodity.getHeadImgList().size() >= 3) {
                avatarImage1.setImageUrl(commodity.getHeadImgList().get(0), App.imageLoader);
                avatarImage2.setImageUrl(commodity.getHeadImgList().get(1), App.imageLoader);
                avatarImage3.setImageUrl(commodity.getHeadImgList().get(2), App.imageLoader);
            } else {
                avatarImage1.setDefaultImageResId(R.mipmap.default_icon);
                avatarImage2.setDefaultImageResId(R.mipmap.default_icon);
                avatarImage3.setDefaultImageResId(R.mipmap.default_icon);
            }
        }
    }

    /**
     * 拨打客服电话弹出框
     */
    public void showDialPopup() {
        //出现点击弹出框
        final Dialog dialog = new Dialog(context);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        //自定义弹出框样式
        View view = LayoutInflater.from(context).inflate(R.layout.com_dial_phone_popw_layout, null);
        Window dialogWindow = dialog.getWindow();
        //弹出框位置
        dialogWindow.setGravity(Gravity.BOTTOM);
        // requestWindowFeature must come before setContentView, below; Android throws if a feature
        // is requested after content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogWindow.getDecorView().setBackgroundColor(Color.TRANSPARENT);
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        //设置默认布局时的宽度和高度
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // The cast needs context to be an Activity, otherwise it throws ClassCastException.
        Display d = ((Activity) context).getWindowManager().getDefaultDisplay();
        // 获取屏幕宽、高用
        lp.height = d.getHeight();
        lp.width = d.getWidth(); //宽度设置为屏幕
        dialogWindow.setAttributes(lp);
        //初始化控件
        TextView diallPhoneTv = view.findViewById(R.id.dial_phone_tv);
        diallPhoneTv.setText("010-12345678");
        diallPhoneTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // 用intent启动拨打电话
                intent.setAction(Intent.ACTION_DIAL);
                // ACTION_DIAL opens the dialer with the number filled in and does not place the
                // call, so no call permission is required.
                intent.setData(Uri.parse("tel: 010-12345678"));
                startActivity(intent);
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.dial_copy_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomToast.makeToast(context, "电话号码已复制~", Toast.LENGTH_SHORT).show();
                ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                //复制无分割的电话号码
                ClipData clip = ClipData.newPlainText("tel", "01012345678");
                cmb.setPrimaryClip(clip);
            }
        });
        view.findViewById(R.id.cancel_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
        //显示
        dialog.show();
    }

    /**
     * "0" yields two items; any other value yields an empty list, which clears the adapter. The
     * hotline text is set in both cases.
     */
    public void setupLiCaiList(String isJrq) {
        List<LiCaiItemBean> data = new ArrayList<>();
        if (isJrq.equals("0")) {
            data.add(new LiCaiItemBean(R.mipmap.securities_icon, "证券开户", "华泰证券专供"));
            data.add(new LiCaiItemBean(R.mipmap.fund_icon, "基金组合", "手续费最低1折，盈米专供"));
        }
        liCaiAdapter.replaceItems(data);
        telephoneNumberTv.setText(Html.fromHtml("<font color=\"#666666\">客服电话: </font><font color=\"#4778FF\">010-12345678</font>"));
    }
}
