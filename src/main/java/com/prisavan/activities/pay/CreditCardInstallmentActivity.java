/*
 * Runs the credit-card installment payment step. It loads the bank installment plans and shows one
 * row per bank. Tapping a row creates a pay order (or an account recharge) and opens a dialog
 * listing that bank's installment terms. Picking a term checks the fee from the order reply
 * against the term's minimum, then fetches the user's bound cards through the handler: with cards
 * it opens the confirm screen, and without them it requests a card-opening page shown in a web
 * view. billNo and totalFee are filled by the order replies and read by these later steps, so the
 * order reply must arrive before a term is accepted. Results from follow-up screens end this
 * screen, or after a purchase lead to a balance refresh, agreement signing or the main screen.
 */
package com.prisavan.activities.pay;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.activities.MainActivity;
import com.prisavan.activities.SignAnAgreementActivity;
import com.prisavan.activities.BaseApiActivity;
import com.prisavan.bean.UnionPay;
import com.prisavan.bean.UserCard;
import com.prisavan.view.MyListView;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import cn.talnono.R;

import app.util.AppUtils;
import app.util.VolleyHttpUtil;
import app.util.PrefsStore;

import app.ui.BaseDialog;
import app.ui.UnionPayInstallmentDialog;

import app.adapter.UnionPayAdapter;

/**
 * Class Note:
 * 银联信用卡分期付款界面
 */
public class CreditCardInstallmentActivity extends BaseApiActivity {

    /**
     * 订单金额
     */
    public String orderPrice;
    /**
     * 是否为账户充值
     */
    public boolean accountRecharge = false;
    /**
     * Order guid taken from the intent; it is also written to prefs and sent with the pay order
     * and to the confirm screen.
     */
    public String orderGuid;
    public String orderId;
    public String courseId;
    /**
     * Default store written in readIntentExtras, so it must exist before that call.
     */
    public PrefsStore prefs;
    /**
     * 银联分期商户
     */
    public ArrayList<UnionPay> unionPays = new ArrayList<>();
    /**
     * 所有银联分期商户
     */
    public ArrayList<UnionPay> allUnionPays = new ArrayList<>();
    /**
     * 银联分期绑定的银行卡信息
     */
    public ArrayList<UserCard> userCards = new ArrayList<>();

    public UnionPayAdapter unionPayAdapter;
    public MyListView listView;
    public long lastClickTime = 0;

    /**
     * 生成支付订单号返回
     */
    public String billNo;
    /**
     * Fee string from the pay-order or recharge reply. It stays empty until that reply arrives,
     * and it is compared with a term's minimum limit before cards are loaded.
     */
    public String totalFee;
    /**
     * Row tapped in the bank list; its bank name filters allUnionPays for the installment dialog.
     */
    public UnionPay selectedUnionPay;
    /**
     * Term picked in the dialog, handed to the confirm screen as JSON.
     */
    public UnionPay installmentUnionPay;
    public String courseType;
    /**
     * 是否为单独购买
     */
    public boolean isSingleBuy;

    /**
     * Runs steps queued from network replies and the dialog. Message 4 loads bound cards, 5 opens
     * the confirm screen, 7 requests the card-opening page, and 1000 shows msg.obj as an error.
     * The handler is built with the activity on the main thread, so these steps and the posted
     * list refresh run there.
     */
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 4:
                    loadUserCards();
                    break;
                case 5:
                    startUnionPaySureActivity();
                    break;
                case 7:
                    openUnionCardToken();
                    break;
                case 1000:
                    showErrorMessage(String.valueOf(msg.obj));
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }

        ;
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credit_card_installment);
        // Created before readIntentExtras, which writes the order guid into this store and would
        // otherwise hit a null field.
        prefs = new PrefsStore(context, null, 0);

        readIntentExtras(getIntent());
        // The adapter is bound before the plan list is requested, so the reply's
        // notifyDataSetChanged has a list to refresh.
        initListView();
        loadYinlianList();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops every pending message and runnable, so a queued card load or screen start cannot
        // run after the activity is gone.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * 获取银联列表
     */
    public final void loadYinlianList() {
        HashMap<String, String> params = new HashMap<String, String>();
        // The same index is checked in onJsonSuccess to pick out this reply.
        requestApiWithIndex(App.baseUrl + "/unionFenqiPay/getYinlianList", "获取银联列表", params, 1114248);
    }

    /**
     * 获取绑定用户信息
     */
    public final void loadUserCards() {

        HashMap<String, String> params = new HashMap<>();
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("uid", App.loadAccount(context).getUid());

        VolleyHttpUtil.sendPostRequest(context, className, App.baseUrl + "/unionFenqiPay/get_yinlianfenqi_info", "/unionFenqiPay/get_yinlianfenqi_info", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String arg) {
                try {
                    JSONObject json = new JSONObject(arg);
                    int errCode = json.optInt("errcode");
                    if (errCode == 0) {
                        JSONArray data = json.optJSONArray("list");
                        // Cleared before refilling, so repeated term selections do not pile up
                        // cards from earlier replies.
                        userCards.clear();
                        // With at least one bound card the flow goes to the confirm screen
                        // (message 5). A null or empty list leads to opening a card instead
                        // (message 7).
                        if (data != null && data.length() > 0) {
                            for (int i = 0; i < data.length(); i++) {
                                userCards.add(new Gson().fromJson(data.optJSONObject(i).toString(), UserCard.class));
                            }
                            handler.sendEmptyMessage(5);
                        } else {
                            // 开通银联卡
                            handler.sendEmptyMessage(7);
                        }
                    } else {
                        showErrorMessage(json.optString("errmsg"));
                    }
                    dismissDialogs();

                } catch (Exception e) {

                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg) {
                dismissDialogs();
            }
        });
    }

    /**
     * 初始化列表
     */
    public final void initListView() {
        unionPayAdapter = new UnionPayAdapter(context, unionPays);
        listView = (MyListView) findViewById(R.id.listview_UnionPay);
        listView.setAdapter(unionPayAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Kept in a field because the installment dialog reads it to filter terms by bank
                // name.
                selectedUnionPay = (UnionPay) parent
                        .getItemAtPosition(position);
                // A recharge posts orderPrice to the recharge endpoint, and a course purchase
                // creates a pay order. Both fill billNo and totalFee when their reply arrives.
                if (accountRecharge) {
                    // 账户充值使用银联支付
                    Double amount = Double.parseDouble(orderPrice);
                    startAccountRecharge(amount, "yinlianpay");
                } else {
                    // 生成支付订单号
                    createPayOrder("yinlianpay");
                }
                // The dialog opens right after the request is sent, without waiting for the reply.
                showInstallmentBankDialog();
                lastClickTime = System.currentTimeMillis();

            }
        });
    }

    /**
     * 读取前一页的数据
     */
    public final void readIntentExtras(Intent intent) {
        if (intent != null) {
            isSingleBuy = intent.getBooleanExtra("isSingleBuy", false);
            orderId = intent.getStringExtra("orderid");
            orderGuid = intent.getStringExtra("orderguid");
            orderPrice = intent.getStringExtra("orderprice");
            accountRecharge = intent.getBooleanExtra("accountRecharge", false);
            courseId = intent.getStringExtra("courseId");
            courseType = intent.getStringExtra("coursetype");
            // apply writes in the background; the value is only read back elsewhere.
            PrefsStore.PrefsEditor editor = prefs.edit();
            editor.putString("orderguid", orderGuid);
            editor.apply();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result from request 1 is passed up and ends this screen. Requests 2 and 3 act only
        // when the result code equals the request code.
        if (requestCode == 1) {
            setResult(resultCode);
            finish();
        }
        if (requestCode == 2 && resultCode == 2) {
            setResult(resultCode);
            finish();
        }
        if (requestCode == 3 && resultCode == 3) {

            setResult(2);  //传2回上级

            // After a recharge, a message is shown and the balance refresh closes this screen.
            // After a purchase with a courseId, the agreement is fetched; without one, a confirm
            // dialog returns to the main screen.
            if (accountRecharge) {
                showErrorRes(R.string.be_recharged_successfully);
                refreshBalance();
            } else {
                //显示签约
                if(!TextUtils.isEmpty(courseId)){
                    Toast.makeText(context,R.string.purchase_succeeds_toast, Toast.LENGTH_LONG).show();
                    requestAgreement();
                }else{
                    //跳回到主页
                    showConfirmDialog(getResources().getString(R.string.purchase_succeeds_toast),new BaseDialog.ButtonCallback() {
                        @Override
                        public void onButtonClick(int which, View view) {
                            Intent intent = new Intent(context, MainActivity.class);
                            startActivity(intent);
                            finish();
                            App.finishAllActivities();
                        }
                    });
                }

                // 保存我的课程购买时间
                saveMyCoursePurchaseTime();
            }
        }
    }

    /**
     * 选择分期月
     */
    public final void showInstallmentBankDialog() {
        // Collects every term of the tapped bank. For example, with terms A/3, A/6 and B/12,
        // tapping A gives the dialog A/3 and A/6.
        ArrayList<UnionPay> tempUnionPays = new ArrayList<>();
        for (int i = 0; i < allUnionPays.size(); i++) {
            if (TextUtils.equals(selectedUnionPay.getBankname(), allUnionPays.get(i).getBankname())) {
                tempUnionPays.add(allUnionPays.get(i));
            }
        }
        UnionPayInstallmentDialog installmentDialog = new UnionPayInstallmentDialog(context, tempUnionPays);
        installmentDialog.setListener(new UnionPayInstallmentDialog.OnInstallmentSelectedListener() {
            @Override
            public void onInstallmentSelected(UnionPay unionPay) {
                installmentUnionPay = unionPay;

                // Nothing happens while totalFee is not yet set by the pay-order reply;
                // e.g. a 300 fee with a 600 minimum is rejected.
                if (TextUtils.isEmpty(totalFee)) {
                    return;
                }
                // totalFee is parsed as a double, so a non-numeric reply value would throw here.
                if (Double.valueOf(Double.parseDouble(totalFee)) < unionPay.getMinimumLimit()) {//根据限制金额判断
                    showErrorRes(R.string.money_is_too_less);
                } else {
                    handler.sendEmptyMessage(4);//获取银联绑定信息
                }

            }
        });

        installmentDialog.show();
    }

    /**
     * 开始付款页面
     */
    public final void startUnionPaySureActivity() {
        Intent intent = new Intent(context, UnionpaySureActivity.class);
        // The bound cards go along as a serializable list extra, and the chosen term goes as a
        // JSON string.
        intent.putExtra("listUserCard", userCards);
        intent.putExtra("installmentunionpay", new Gson().toJson(installmentUnionPay));
        intent.putExtra("billNo", billNo);
        intent.putExtra("amountprice", totalFee);
        intent.putExtra("accountRecharge", accountRecharge);
        intent.putExtra("isSingleBuy", isSingleBuy);
        intent.putExtra("courseId", courseId);
        intent.putExtra("orderguid", orderGuid);
        intent.putExtra("coursetype", courseType);
        // Request code 2: when the confirm screen returns result 2, onActivityResult passes it up
        // and finishes.
        startActivityForResult(intent, 2);
    }


    /**
     * 账号充值支付
     *
     * @param totalFee  充值金额
     * @param bankCode  支付网关
     */
    public final void startAccountRecharge(Double totalFee, String bankCode) {

        // Closed by dismissDialogs in both reply listeners.
        showLoadingDialog("页面加载中.....");
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.loadAccount(context).getUid());
        params.put("sessionid", App.loadAccount(context).getSessionid());
        // The amount is sent through AppUtils.format2Decimals rather than as the raw double.
        params.put("orderprice", AppUtils.format2Decimals(totalFee));
        params.put("gateway", bankCode);

        VolleyHttpUtil.sendPostRequest(context, className, App.baseUrl + "/order/accountRecharge", "【支付】账户充值", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String arg) {
                try {
                    JSONObject json = new JSONObject(arg);
                    int errCode = json.optInt("errcode");
                    String errmsg = json.optString("errmsg");
                    if (errCode == 0) {
                        billNo = json.optString("out_trade_no");
                        // Qualified with the activity because the parameter named totalFee hides
                        // the field.
                        CreditCardInstallmentActivity.this.totalFee = json.optString("total_fee");
                    } else {
                        showErrorMessage(errmsg);
                    }
                    dismissDialogs();

                } catch (Exception e) {

                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg) {
                dismissDialogs();
            }
        });
    }


    /**
     * 生成支付订单
     */
    public final void createPayOrder(final String gateway) {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.loadAccount(context).getUid());
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("orderguid", orderGuid);
        params.put("orderid", orderId);
        params.put("orderprice", orderPrice);
        params.put("gateway", gateway);

        // The lambdas forward to the private handlers below, which fill billNo and totalFee or
        // report the error.
        VolleyHttpUtil.sendPostRequest(context, className, App.baseUrl + "/order/createpayorder", "【支付】生成支付订单", params,
                arg -> onCreatePayOrderResponse(arg),
                arg -> onCreatePayOrderError(arg)
        );
    }

    /**
     * 创建支付订单结果返回
     */
    private void onCreatePayOrderResponse(String arg) {
        // Runs before parsing, so the loading dialog closes even when the body is not valid JSON.
        dismissDialogs();
        try {
            JSONObject json = new JSONObject(arg);
            int errCode = json.optInt("errcode");
            String errmsg = json.optString("errmsg");
            if (errCode == 0) {
                billNo = json.optString("out_trade_no");
                totalFee = json.optString("total_fee");
            } else {
                showErrorMessage(errmsg);
            }
            dismissDialogs();

        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * 创建支付订单错误返回
     */
    private void onCreatePayOrderError(VolleyError arg) {
        dismissDialogs();
        showToast(R.string.network_error);
    }

    /**
     * 开启银联手机支付
     */
    public final void openUnionCardToken() {
        HashMap<String, String> params = new HashMap<>();
        // billNo from the earlier order reply is sent as the order id, so the card-opening request
        // depends on that reply.
        params.put("orderid", billNo);
        params.put("uid", App.loadAccount(context).getUid());
        // Device-local time as 14 digits, from year down to second.
        String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss")
                .format(new Date(System.currentTimeMillis()));
        params.put("txnTime", timeStamp);
        VolleyHttpUtil.sendPostRequest(context, className, App.baseUrl + "/unionFenqiPay/Token_OpenCard", "", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String arg) {
                try {

                    // The raw response body is passed on as page content. The screen is started
                    // without a request code, so its back-press result never reaches
                    // onActivityResult here.
                    startActivity(new Intent(CreditCardInstallmentActivity.this, UnionPayH5Activity.class).putExtra("unionh5", arg));
                    dismissDialogs();

                } catch (Exception e) {

                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg) {
                dismissDialogs();
            }
        });

    }

    /**
     * 我的->我的课程->购买的时间
     */
    public final void saveMyCoursePurchaseTime() {
        //保存购买时间
        String uid = "user_" + App.loadAccount(this).getUid();
        // A per-user store named "user_" plus the uid, so each account keeps its own purchase
        // time.
        PrefsStore prefsStore = new PrefsStore(context, uid, 0);
        PrefsStore.PrefsEditor edit = prefsStore.edit();
        edit.putLong("mycourse", System.currentTimeMillis());
        // commit writes synchronously, before this method returns.
        edit.commit();

    }

    /**
     * 分期购买签约协议
     */
    public final void requestAgreement() {

        HashMap<String, String> params = new HashMap<>();
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("uid", App.loadAccount(context).getUid());
        // The course id is sent as the supplement id that identifies the agreement.
        params.put("supplementid", String.valueOf(courseId));
        showLoading(false);
        VolleyHttpUtil.sendPostRequest(context, className, App.baseUrl + "/setting/findAgreement", "【我的协议】获取协议", params, response -> onSignAgreementResponse(response), new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg) {
                dismissDialogs();
            }
        });
    }


    /**
     * 签约协议返回
     */
    private void onSignAgreementResponse(String arg) {
        dismissDialogs();
        try {
            JSONObject json = new JSONObject(arg);
            int errCode = json.optInt("errcode");

            if (errCode == 0) {
                // Closes every screen except the main one before opening the agreement screen, so
                // backing out lands on the main screen.
                App.finishActivitiesExceptClass(MainActivity.class);
                //创建合同页面
                startActivity(new Intent(this, SignAnAgreementActivity.class).putExtra("courseId", String.valueOf(courseId)).putExtra("from", false));
            } else {
                // On failure the server message is shown, and confirming it resets to a fresh main
                // screen.
                showConfirmDialog(json.optString("errmsg"),new BaseDialog.ButtonCallback() {
                    @Override
                    public void onButtonClick(int which, View view) {
                        Intent intent = new Intent(context, MainActivity.class);
                        startActivity(intent);
                        finish();
                        App.finishAllActivities();
                    }
                });
            }
            dismissDialogs();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 获取最新的用户余额
     **/
    public final void refreshBalance() {

        HashMap<String, String> params = new HashMap<>();
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("uid", App.loadAccount(context).getUid());

        VolleyHttpUtil.sendPostRequest(context, className, App.baseUrl + "/userInfo/myBalance", "【支付】获取用户余额", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String arg) {
                try {
                    JSONObject json = new JSONObject(arg);
                    int errCode = json.optInt("errcode");
                    String errmsg = json.optString("errmsg");
                    if (errCode == 0) {
                        App.loadAccount(context).setLevel(json.optString("group"));
                        App.loadAccount(context).setBalance(json.optDouble("balance"));
                        // Keeps only the integer part of the gold value; for example, "12.50"
                        // gives 12.
                        App.loadAccount(context).setBkgold(
                                Integer.parseInt(json.optString("bkgold")
                                        .split("\\.")[0]));
                        // A single purchase reports RESULT_OK to its caller. Otherwise every
                        // screen but the main one is closed.
                        if (isSingleBuy) {
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            App.finishActivitiesExceptClass(MainActivity.class);
                            finish();
                        }
                    } else {
                        showErrorMessage(errmsg);
                    }
                    dismissDialogs();

                } catch (Exception e) {

                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg) {
                dismissDialogs();
            }
        });
    }

    @Override
    public void onJsonSuccess(JSONObject object, int requestIndex) {
        super.onJsonSuccess(object, requestIndex);
        // Matches the index used in loadYinlianList.
        if (requestIndex == 1114248) {//获取信用卡银联商户列表

            // Holds only the rows shown in the list; allUnionPays keeps every term for the dialog.
            ArrayList<UnionPay> tempArr = new ArrayList<>();

            JSONArray array = object.optJSONArray("list");
            if (array != null && array.length() > 0) {

                for (int i = 0; i < array.length(); i++) {
                    // Every term is kept, including repeated banks, because the dialog filters
                    // this list by bank name.
                    allUnionPays.add(new Gson().fromJson(array.optJSONObject(i).toString(), UnionPay.class));
                    // An item is shown only when its bankname differs from the previous one, so
                    // each bank appears once.
                    if (array.length() > 1) {
                        JSONObject itemObj = array.optJSONObject(i);
                        JSONObject preItemObj = i > 0 ? array.optJSONObject(i - 1) : null;
                        String bankName = itemObj.optString("bankname");
                        String preBankName = preItemObj != null ? preItemObj.optString("bankname") : null;
                        // Only the item just before is compared. For banks A, A, B the list shows
                        // A and B, but A, B, A shows all three.
                        if (i == 0 || !TextUtils.equals(bankName, preBankName)) {
                            //拼接银联商户
                            tempArr.add(new UnionPay(itemObj.optString("bankname"), itemObj.optString("bankcode"), itemObj.optString("FeeSubsidy"), itemObj.optString("installmentsnumber")));
                        }
                    } else if (array.length() == 1) {
                        // A single plan is parsed whole with Gson rather than built from four
                        // fields.
                        tempArr.add(new Gson().fromJson(array.optJSONObject(i).toString(), UnionPay.class));
                    }
                }
            }
            unionPays.addAll(tempArr);
            // Posted to the main-thread handler so the adapter refresh runs on the UI thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    unionPayAdapter.notifyDataSetChanged();
                }
            });
        }
    }
}
