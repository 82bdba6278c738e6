/*
 * Runs the credit-card payment screen. It reads the order or recharge amount from the launching
 * Intent, then offers three routes: a server-supplied bank list with installment selection, a
 * button for the Cmb route and a button for the Sks route. Each route first asks the server for a
 * purchase order (/createpayorder) or a top-up (/accountrecharge) and stores the returned
 * out_trade_no and total_fee in outTradeNo and totalFee, which later steps read. The bank-list
 * route then moves through handler messages 3, 4 and then 5 or 7. The other routes build a signed
 * request and launch a payment screen. Outcomes come back through onActivityResult, which finishes
 * this screen with a result or, for a purchase, continues to the supplement and agreement
 * requests.
 */
package cn.talnono.pay;

import com.prisavan.activities.pay.UnionPayH5Activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import app.adapter.UnionPayAdapter;

import com.prisavan.App;
import cn.talnono.AppKeys;
import cn.talnono.R;
import com.prisavan.activities.SignAgreementAct;
import com.prisavan.bean.UnionPay;
import com.prisavan.bean.UserCard;
import cn.talnono.main.BaseActivity;
import cn.talnono.main.MainAct;
import cn.talnono.view.BaseDialog;
import app.ui.CustomToast;
import com.prisavan.view.MyListView;
import cn.talnono.view.UnionPayDialog;

import com.alibaba.cloudapi.sdk.enums.HttpMethod;
import com.alibaba.cloudapi.sdk.enums.ParamPosition;
import com.alibaba.cloudapi.sdk.model.ApiCallback;
import com.alibaba.cloudapi.sdk.model.ApiRequest;
import com.alibaba.cloudapi.sdk.model.ApiResponse;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import app.net.CloudApiClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.NetworkUtils2;
import app.util.AppUtils;
import app.util.SignUtil;

// 信用卡支付
public class CreditCardAct extends BaseActivity implements View.OnClickListener, UnionPayDialog.OnUnionPaySelectedListener {

    /**
     * Order fields come from the launching Intent; outTradeNo and totalFee stay null until an
     * order-creation or recharge response sets them, and the dialog, installment and payment
     * builders read them after that.
     */
    private String orderGuid, orderId, orderPrice, outTradeNo, totalFee, courseType;
    private int courseId;
    private SharedPreferences prefs;
    /**
     * isAccountRecharge switches every route from /createpayorder to /accountrecharge and changes
     * how a successful payment result is handled in onActivityResult.
     */
    private boolean isSingleBuy, isAccountRecharge = false;
    private MyListView listView;
    /**
     * myList keeps every parsed bank row, including repeated rows for one bank, for the
     * installment dialog; unionPayList holds one entry per run of equal bank names and backs the
     * adapter.
     */
    private ArrayList<UnionPay> myList = new ArrayList<>(), unionPayList = new ArrayList<>();
    /**
     * Filled by GetYinlianFenqiInfo, cleared before each refill, and passed to UnionpaySureAct as
     * an extra.
     */
    private ArrayList<UserCard> listUserCard = new ArrayList<>(); // 用户已绑定的银行卡
    private UnionPayAdapter adapter;
    /**
     * unionpay is set on a list tap and filters myList in showBankDialog; installmentunionpay is
     * set by the dialog callback and passed on to UnionpaySureAct.
     */
    private UnionPay unionpay, installmentunionpay; // 选中的银行,分期的银行
    /**
     * Time in milliseconds of the last accepted list tap, used to ignore taps that follow within
     * 2000 ms.
     */
    private long temp = 0;

    /* ---------- Life Cycle ---------- */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.registerActivity(this);
        setContentView(R.layout.activity_credit_card);

        // prefs must be assigned before readIntentExtras runs, because that method writes
        // orderguid into it.
        prefs = PreferenceManager.getDefaultSharedPreferences(appContext);

        readIntentExtras(getIntent());
        initViews();
    }

    /**
     * Missing extras fall back to false, null or 0; courseId defaults to 0, which passes the
     * courseId > -1 check in onActivityResult.
     */
    private void readIntentExtras(Intent intent) {
        if (intent != null) {
            isSingleBuy = intent.getBooleanExtra("isSingleBuy", false);
            orderId = intent.getStringExtra("orderid");
            orderGuid = intent.getStringExtra("orderguid");
            // commit() writes synchronously, so orderguid is in the default preferences before
            // initViews starts any request.
            prefs.edit().putString("orderguid", orderGuid).commit();
            orderPrice = intent.getStringExtra("orderprice");
            isAccountRecharge = intent.getBooleanExtra("accountRecharge", false);
            courseId = intent.getIntExtra("courseid", 0);
            courseType = intent.getStringExtra("coursetype");
        }
    }

    /**
     * Wires the two button routes and the back button, binds the bank list to unionPayList, and
     * starts the bank-list request whose reply fills it.
     */
    private void initViews() {
        findViewById(R.id.one_pay).setOnClickListener(this);
        findViewById(R.id.temple_library_in_installment).setOnClickListener(this);

        findViewById(R.id.bkw_login_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // 银联支付
        adapter = new UnionPayAdapter(appContext, unionPayList);
        listView = (MyListView) findViewById(R.id.listview_UnionPay);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // A tap is handled only if more than 2000 ms have passed since the last accepted
                // one; for example, taps at 10000 ms and 11500 ms trigger a single request.
                if (System.currentTimeMillis() - temp > 2000) {
                    unionpay = (UnionPay) adapterView.getItemAtPosition(position);
                    if (isAccountRecharge) {
                        // orderPrice must parse as a number here; for example, "99.5" becomes 99.5
                        // and is sent by requestRecharge after AppUtils.format2Decimals.
                        Double orderPriceUsed = Double.parseDouble(orderPrice);
                        requestRecharge(orderPriceUsed, "yinlianpay");
                    } else {
                        requestYinlianPayOrder("yinlianpay");
                    }
                    // The timestamp is updated only after a request has started, so rejected taps
                    // don't extend the 2000 ms window.
                    temp = System.currentTimeMillis();
                }
            }
        });

        // 获取银联支持列表
        requestUnionPayList();
    }

    /**
     * Posts to /user/getYinlianList through requestApiWithCode with tag 2; the reply is handled in
     * onJsonResult under that tag.
     */
    private void requestUnionPayList() {
        ApiRequest req = new ApiRequest(HttpMethod.POST_FORM, "/user/getYinlianList");
        req.addParam("123", "", ParamPosition.BODY, false);
        requestApiWithCode(req, "javaapi", 2);
    }

    /**
     * one_pay goes to the Cmb order or recharge and temple_library_in_installment to the Sks one;
     * the gateway string sent is cmbpay or sksectionpay.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.one_pay:
                if (isAccountRecharge) {
                    Double orderPriceUsed = Double.parseDouble(orderPrice);
                    requestRechargeCmb(orderPriceUsed, "cmbpay");
                } else {
                    requestPayOrderCmb("cmbpay");
                }
                break;

            case R.id.temple_library_in_installment:
                if (isAccountRecharge) {
                    Double orderPriceUsed = Double.parseDouble(orderPrice);
                    requestRechargeSks(orderPriceUsed, "sksectionpay");
                } else {
                    requestPayOrderSks("sksectionpay");
                }

                break;
        }
    }

    /* -------------------- Request -------------------- */
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        // Steps of the bank-list route run here, on the main thread's Looper that the handler was
        // created on. Message 3 opens the bank dialog once an order exists, 4 queries bound cards
        // after a bank is picked, 5 opens the confirmation screen when cards exist, 7 opens the
        // card-opening page when none do, and 1000 shows msg.obj as text.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 3: // 选择分期银行
                    showBankDialog();
                    break;
                case 4: // 查询用户已绑定的银行卡
                    GetYinlianFenqiInfo();
                    break;
                case 5:
                    openUnionPaySure();
                    break;
                case 1000:
                    showMessage(String.valueOf(msg.obj));
                    break;
                case 7:
                    openUnionPayH5();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any queued steps and runnables so they don't run against a destroyed activity.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Handles replies from requestApiWithCode; the super call runs first.
     */
    @Override
    protected void onJsonResult(JSONObject json, int tag) {
        super.onJsonResult(json, tag);

        // Tag 2 is the bank list requested by requestUnionPayList.
        if (tag == 2) {
            // Collapses consecutive rows with the same bankname into one entry for the visible
            // list.
            ArrayList<UnionPay> myList01 = new ArrayList<>(); // 对列表数据进行辨别
            JSONArray list = json.optJSONArray("list");
            if (list != null && list.length() > 0) {
                for (int i = 0; i < list.length(); i++) {
                    // Every row is also parsed in full into myList, so showBankDialog can later
                    // offer all rows of the chosen bank.
                    myList.add(new Gson().fromJson(list.optJSONObject(i).toString(), UnionPay.class));

                    // Row 0 takes the else branch and is always kept as a full parse; each later
                    // row is compared with the row before it.
                    if (list.length() > 1 && i > 0) {
                        JSONObject tmp = list.optJSONObject(i);
                        UnionPay tempList01 = new UnionPay();
                        tempList01.setBankname(tmp.optString("bankname"));
                        tempList01.setBankcode(tmp.optString("bankcode"));
                        tempList01.setFeeSubsidy(tmp.optString("FeeSubsidy"));
                        tempList01.setInstallmentsnumber(tmp.optString("installmentsnumber"));

                        // Only tempList01 is ever added; it carries just the four copied fields,
                        // unlike the Gson-parsed first row.
                        JSONObject obj = list.optJSONObject(i - 1);
                        UnionPay tempList02 = new UnionPay();
                        tempList02.setBankname(obj.optString("bankname"));
                        tempList02.setBankcode(tmp.optString("bankcode"));
                        tempList02.setFeeSubsidy(obj.optString("FeeSubsidy"));
                        tempList02.setInstallmentsnumber(obj.optString("installmentsnumber"));

                        // Example: banknames A, A, B give myList01 = [A, B] while myList holds all
                        // three rows; a later A after B would appear again, since only
                        // neighbouring rows are compared.
                        boolean bankFlag = TextUtils.equals(tmp.optString("bankname"), obj.optString("bankname"));

                        if (!bankFlag)
                            myList01.add(tempList01);
                    } else {
                        myList01.add(new Gson().fromJson(list.optJSONObject(i).toString(), UnionPay.class));
                    }
                }
            }

            // The list is appended to, not replaced, so the adapter's data grows with each tag-2
            // reply.
            unionPayList.addAll(myList01);
            // notifyDataSetChanged is posted through handler so the adapter is refreshed on the
            // main thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    // 创建购买订单
    private void requestYinlianPayOrder(final String payTag) {
        // Creates the purchase order for the bank-list route; on errcode 0 the returned
        // out_trade_no and total_fee are stored and message 3 opens the bank dialog.
        ApiRequest req = new ApiRequest(HttpMethod.POST_FORM, "/createpayorder");
        req.addParam("uid", App.getAccount(appContext).getUid(), ParamPosition.BODY, false);
        req.addParam("sessionid", App.getAccount(appContext).getSessionid(), ParamPosition.BODY, false);
        req.addParam("orderguid", orderGuid, ParamPosition.BODY, false);
        req.addParam("orderid", orderId, ParamPosition.BODY, false);
        req.addParam("orderprice", orderPrice, ParamPosition.BODY, false);
        req.addParam("gateway", payTag, ParamPosition.BODY, false);

        // On failure only the loading indicator is dismissed; no message is shown.
        CloudApiClient.getInstance().sendRequest(req, new ApiCallback() {
            @Override
            public void onFailure(ApiRequest request, Exception e) {
                dismissLoading();
            }

            @Override
            public void onResponse(ApiRequest request, ApiResponse response) {
                try {
                    String ret = CloudApiClient.readResponse(response, request);
                    JSONObject json = new JSONObject(ret);

                    final int errcode = json.optInt("errcode");
                    final String errmsg = json.optString("errmsg");
                    if (errcode == 0) {
                        outTradeNo = json.optString("out_trade_no");
                        totalFee = json.optString("total_fee");

                        // Message 3 is sent after outTradeNo and totalFee are set, so
                        // showBankDialog and onUnionPaySelected see this order's values.
                        handler.sendEmptyMessage(3);
                    } else {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                showMessage(errmsg);
                            }
                        });
                    }
                    dismissLoading();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    // 自助充值
    private void requestRecharge(Double price, final String payTag) {
        // Shows a loading message, then asks /accountrecharge for a top-up record; a success
        // continues exactly like requestYinlianPayOrder with message 3.
        showLoadingMessage("页面加载中.....");

        ApiRequest req = new ApiRequest(HttpMethod.POST_FORM, "/accountrecharge");
        req.addParam("uid", App.getAccount(appContext).getUid(), ParamPosition.BODY, false);
        req.addParam("sessionid", App.getAccount(appContext).getSessionid(), ParamPosition.BODY, false);
        req.addParam("price", AppUtils.format2Decimals(price), ParamPosition.BODY, false);
        req.addParam("gateway", payTag, ParamPosition.BODY, false);

        CloudApiClient.getInstance().sendRequest(req, new ApiCallback() {
            @Override
            public void onFailure(ApiRequest request, Exception e) {
                dismissLoading();
            }

            @Override
            public void onResponse(ApiRequest request, ApiResponse response) {
                try {
                    String ret = CloudApiClient.readResponse(response, request);
                    final JSONObject json = new JSONObject(ret);

                    final int errcode = json.optInt("errcode");
                    final String errmsg = json.optString("errmsg");
                    if (errcode == 0) {
                        outTradeNo = json.optString("out_trade_no");
                        totalFee = json.optString("total_fee");

                        handler.sendEmptyMessage(3);
                    } else {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                showMessage(errmsg);
                            }
                        });
                    }
                    dismissLoading();
                } catch (Exception e) {
                    e.printStackTrace();
                    dismissLoading();
                    // Parse errors are shown to the user through message 1000, carrying the
                    // exception text.
                    handler.obtainMessage(1000, e.getMessage()).sendToTarget();
                }
            }
        });
    }

    /* -------------------- Methods -------------------- */
    // 分期银行对话框
    private void showBankDialog() {
        // Builds the dialog's options from every myList row whose bankname matches the tapped
        // bank, so the dialog may list several rows for that bank.
        ArrayList<UnionPay> tmp = new ArrayList<>();
        for (int i = 0; i < myList.size(); i++) {
            if (TextUtils.equals(unionpay.getBankname(), myList.get(i).getBankname())) {
                tmp.add(myList.get(i));
            }
        }

        // This activity is the listener, so a pick arrives in onUnionPaySelected.
        UnionPayDialog dialog = new UnionPayDialog(appContext, tmp);
        dialog.setOnUnionPaySelectedListener(this);
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1 is SignAgreementAct from requestSignAgreement; its result code is passed
        // through unchanged and this screen closes.
        if (requestCode == 1) {
            setResult(resultCode);
            finish();
        }

        // Request 2 is UnionpaySureAct; only result code 2 closes this screen, and 2 is forwarded.
        if (requestCode == 2 && resultCode == 2) {
            setResult(resultCode);
            finish();
        }

        // Request 3 is the Cmb web page or the Sks page; result code 3 counts as paid, and this
        // screen reports 2 to its caller.
        if (requestCode == 3 && resultCode == 3) {
            setResult(2);
            if (isAccountRecharge) {
                showMessageRes(R.string.be_recharged_successfully);
                refreshBalance();
            } else {
                // With the default courseId of 0 the supplement check runs; only a negative course
                // id leads to the dialog that returns to MainAct and finishes every registered
                // activity.
                if (courseId > -1) {
                    CustomToast.makeText(appContext, R.string.purchase_succeeds_toast, Toast.LENGTH_LONG).show();
                    checkSupplement();
                } else {
                    showConfirmDialog(getResources().getString(R.string.purchase_succeeds_toast),
                            new BaseDialog.ButtonCallback() {
                                @Override
                                public void onButtonClick(int which, View view) {
                                    Intent intent = new Intent(appContext, MainAct.class);
                                    startActivity(intent);
                                    finish();
                                    App.finishAllActivities();
                                }
                            });
                }

                // share preference. 强制更新我的课程
                updateMyCoursePref();
            }
        }
    }

    ///////////////////////////////////////////////
    // share preference. 强制更新我的课程
    private void updateMyCoursePref() {
        // Stores the current time under mycourse in the per-user file user_<uid>, marking the
        // cached course list as stale.
        SharedPreferences cacheMyCourse = getSharedPreferences("user_" + App.getAccount((Context) this).getUid(), Context.MODE_PRIVATE);
        cacheMyCourse.edit().putLong("mycourse", System.currentTimeMillis()).commit();
    }

    /**
     * Asks /checksupplement_v2 for a supplement id for the bought course; on success
     * requestSignAgreement continues the flow, otherwise a dialog sends the user back to MainAct.
     */
    private void checkSupplement() {
        ApiRequest req = new ApiRequest(HttpMethod.POST_FORM, "/checksupplement_v2");
        req.addParam("sessionid", App.getAccount(appContext).getSessionid(), ParamPosition.BODY, false);
        req.addParam("uid", App.getAccount(appContext).getUid(), ParamPosition.BODY, false);
        req.addParam("courseid", String.valueOf(courseId), ParamPosition.BODY, false);
        req.addParam("coursetype", courseType, ParamPosition.BODY, false);

        CloudApiClient.getInstance().sendRequest(req, new ApiCallback() {

            @Override
            public void onFailure(ApiRequest request, Exception e) {
                dismissLoading();
            }

            @Override
            public void onResponse(ApiRequest request, ApiResponse response) {
                try {
                    String ret = CloudApiClient.readResponse(response, request);
                    JSONObject json = new JSONObject(ret);

                    final int errcode = json.optInt("errcode");
                    final String errmsg = json.optString("errmsg");
                    if (errcode == 0) {
                        final String supplementid = json.optString("supplementid");
                        requestSignAgreement(supplementid);
                    } else {

                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                showConfirmDialog(errmsg,
                                        new BaseDialog.ButtonCallback() {
                                            @Override
                                            public void onButtonClick(int which, View view) {
                                                Intent intent = new Intent(appContext, MainAct.class);
                                                startActivity(intent);
                                                finish();
                                                App.finishAllActivities();
                                            }
                                        });
                            }
                        });
                    }
                    dismissLoading();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Fetches the agreement parameters for this order and opens SignAgreementAct with the server
     * JSON plus orderguid and supplementid; its result returns as request 1.
     */
    private void requestSignAgreement(final String supplementid) {
        ApiRequest req = new ApiRequest(HttpMethod.POST_FORM, "/getxieyiparameter");
        req.addParam("sessionid", App.getAccount(appContext).getSessionid(), ParamPosition.BODY, false);
        req.addParam("uid", App.getAccount(appContext).getUid(), ParamPosition.BODY, false);
        req.addParam("orderguid", orderGuid, ParamPosition.BODY, false);

        CloudApiClient.getInstance().sendRequest(req, new ApiCallback() {

            @Override
            public void onFailure(ApiRequest request, Exception e) {
                dismissLoading();
            }

            @Override
            public void onResponse(ApiRequest request, ApiResponse response) {
                try {
                    String ret = CloudApiClient.readResponse(response, request);
                    JSONObject json = new JSONObject(ret);

                    final int errcode = json.optInt("errcode");
                    final String errmsg = json.optString("errmsg");
                    if (errcode == 0) {
                        // When this is not a single purchase, every registered activity except
                        // MainAct is closed before the agreement screen starts.
                        if (!isSingleBuy) {
                            App.finishActivitiesExceptClass(MainAct.class);
                        }
                        Intent intent = new Intent(appContext, SignAgreementAct.class);

                        try {
                            // The two ids are merged into the server's JSON so SignAgreementAct
                            // receives them in one jsonObject extra; a put failure is only logged
                            // and the intent still starts.
                            json.put("orderguid", orderGuid);
                            json.put("supplementid", supplementid);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        intent.putExtra("isSingleBuy", isSingleBuy);
                        intent.putExtra("jsonObject", json.toString());
                        startActivityForResult(intent, 1);
                    } else {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                showMessage(errmsg);
                            }
                        });
                    }
                    dismissLoading();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Reloads the account balance after a recharge, stores balance and bkgold on the account, then
     * finishes this screen.
     */
    private void refreshBalance() {

        ApiRequest req = new ApiRequest(HttpMethod.POST_FORM, "/mybalance");
        req.addParam("sessionid", App.getAccount(appContext).getSessionid(), ParamPosition.BODY, false);
        req.addParam("uid", App.getAccount(appContext).getUid(), ParamPosition.BODY, false);

        CloudApiClient.getInstance().sendRequest(req, new ApiCallback() {

            @Override
            public void onFailure(ApiRequest request, Exception e) {
                dismissLoading();
            }

            @Override
            public void onResponse(ApiRequest request, ApiResponse response) {
                try {
                    String ret = CloudApiClient.readResponse(response, request);
                    JSONObject json = new JSONObject(ret);

                    final int errcode = json.optInt("errcode");
                    final String errmsg = json.optString("errmsg");
                    if (errcode == 0) {
                        // optDouble yields NaN when balance is absent, and that value is stored as
                        // is.
                        double balance = json.optDouble("balance");
                        App.getAccount(appContext).setBalance(balance);

                        // 只取整数部分
                        String bkgold = json.optString("bkgold");
                        // Keeps the part before the first dot; for example, bkgold "128.60"
                        // becomes 128. An empty or non-numeric value makes parseInt throw, and the
                        // exception is only logged.
                        App.getAccount(appContext).setBkgold(Integer.parseInt(bkgold.split("\\.")[0]));

                        // A single buy returns RESULT_OK to its caller; otherwise every activity
                        // except MainAct is closed along with this one.
                        if (isSingleBuy) {
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            App.finishActivitiesExceptClass(MainAct.class);
                            finish();
                        }
                    } else {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                showMessage(errmsg);
                            }
                        });
                    }
                    dismissLoading();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    ////////////////////////////////////////////////////////
    // 分期
    @Override
    public void onUnionPaySelected(UnionPay tmp) {
        // Called by UnionPayDialog with the picked row; it checks totalFee against the row's
        // minimum before going on with message 4.
        installmentunionpay = tmp;
        final String amount = totalFee;

        // 去掉小数点后除以100
        int amountValue = Integer.parseInt(amount.substring(0, amount.indexOf(".")) + amount.substring(amount.indexOf(".") + 1)) / 100;
        // amountValue comes from removing the dot from totalFee and dividing by 100; for example,
        // "1234.56" becomes 123456, then 1234. totalFee must contain a dot, and the fraction is
        // dropped before the comparison with getMinimumLimit().
        if (amountValue < tmp.getMinimumLimit()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    showMessageRes(R.string.money_is_too_less);
                }
            });
        } else {
            // Message 4 runs GetYinlianFenqiInfo on the main thread.
            handler.sendEmptyMessage(4);
        }
    }

    /**
     * Queries the user's bound cards; a non-empty list is stored in listUserCard and leads to
     * message 5, while an empty or missing list leads to message 7.
     */
    private void GetYinlianFenqiInfo() {

        ApiRequest req = new ApiRequest(HttpMethod.POST_FORM, "/user/get_yinlianfenqi_info");
        req.addParam("sessionid", App.getAccount(appContext).getSessionid(), ParamPosition.BODY, false);
        req.addParam("uid", App.getAccount(appContext).getUid(), ParamPosition.BODY, false);

        CloudApiClient.getInstance().sendRequest(req, new ApiCallback() {

            @Override
            public void onFailure(ApiRequest request, Exception e) {
                dismissLoading();
            }

            @Override
            public void onResponse(ApiRequest request, ApiResponse response) {
                try {
                    String ret = CloudApiClient.readResponse(response, request);
                    JSONObject json = new JSONObject(ret);

                    final int errcode = json.optInt("errcode");
                    final String errmsg = json.optString("errmsg");
                    if (errcode == 0) {

                        JSONArray list = json.optJSONArray("list");
                        // Cleared before refilling so a second bank selection doesn't repeat
                        // cards.
                        listUserCard.clear();

                        if (list != null && list.length() > 0) {
                            for (int i = 0; i < list.length(); i++) {
                                listUserCard.add(new Gson().fromJson(list.optJSONObject(i).toString(), UserCard.class));
                            }

                            handler.sendEmptyMessage(5);

                        } else { // 没有已绑定的卡,直接开通
                            handler.sendEmptyMessage(7);
                        }
                    } else {

                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                showMessage(errmsg);
                            }
                        });
                    }
                    dismissLoading();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    // 开通银联在线支付跳h5页面
    private void openUnionPayH5() {
        // Asks /user/Token_OpenCard for the card-opening page for the current order and hands the
        // raw response text to UnionPayH5Activity as unionh5.
        ApiRequest req = new ApiRequest(HttpMethod.POST_FORM, "/user/Token_OpenCard");
        req.addParam("orderid", outTradeNo, ParamPosition.BODY, false);
        req.addParam("uid", App.getAccount(appContext).getUid(), ParamPosition.BODY, false);
        // txnTime is the local time as 14 digits, year through seconds.
        req.addParam("txnTime", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(System.currentTimeMillis())),
                ParamPosition.BODY, false);

        CloudApiClient.getInstance().sendRequest(req, new ApiCallback() {

            @Override
            public void onFailure(ApiRequest request, Exception e) {
                dismissLoading();
            }

            @Override
            public void onResponse(ApiRequest request, ApiResponse response) {
                try {
                    String ret = CloudApiClient.readResponse(response, request);
                    // The page is opened with startActivity, not for a result, so no
                    // onActivityResult step follows it.
                    startActivity(new Intent(CreditCardAct.this, UnionPayH5Activity.class)
                            .putExtra("unionh5", ret));

                    dismissLoading();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    // 结算页面
    private void openUnionPaySure() {
        // Passes the cards, the chosen installment row and the order data to UnionpaySureAct; the
        // list and UnionPay extras compile only as Serializable or Parcelable values.
        Intent intent = new Intent(appContext, UnionpaySureAct.class);
        intent.putExtra("listUserCard", listUserCard);
        intent.putExtra("installmentunionpay", installmentunionpay);
        intent.putExtra("billNo", outTradeNo);
        intent.putExtra("amountprice", totalFee);
        intent.putExtra("accountRecharge", isAccountRecharge);
        intent.putExtra("isSingleBuy", isSingleBuy);
        intent.putExtra("courseid", courseId);
        intent.putExtra("orderguid", orderGuid);
        intent.putExtra("coursetype", courseType);
        // Request code 2; in onActivityResult only result code 2 closes this screen.
        startActivityForResult(intent, 2);
    }

    ///////////////////////////////////
    // 招商银行
    private boolean isCmbInstalled() {
        // Returns true only when getPackageInfo finds the package cmb.pb; NameNotFoundException
        // leaves check null, which yields false.
        PackageInfo check = null;
        try {
            check = CreditCardAct.this.getPackageManager().getPackageInfo("cmb.pb", 0);
        } catch (PackageManager.NameNotFoundException e) {
        }

        return check != null;
    }

    // 创建购买订单
    private void requestPayOrderCmb(final String payTag) {
        // Creates the purchase order for the Cmb route; on success it uses the app path when
        // isCmbInstalled() is true and the web path otherwise.
        ApiRequest req = new ApiRequest(HttpMethod.POST_FORM, "/createpayorder");
        req.addParam("uid", App.getAccount(CreditCardAct.this.appContext).getUid(), ParamPosition.BODY, false);
        req.addParam("sessionid", App.getAccount(CreditCardAct.this.appContext).getSessionid(), ParamPosition.BODY, false);
        req.addParam("orderguid", orderGuid, ParamPosition.BODY, false);
        req.addParam("orderid", orderId, ParamPosition.BODY, false);
        req.addParam("orderprice", orderPrice, ParamPosition.BODY, false);
        req.addParam("gateway", payTag, ParamPosition.BODY, false);

        CloudApiClient.getInstance().sendRequest(req, new ApiCallback() {
            @Override
            public void onFailure(ApiRequest request, Exception e) {
                dismissLoading();
            }

            @Override
            public void onResponse(ApiRequest request, ApiResponse response) {
                try {
                    String ret = CloudApiClient.readResponse(response, request);
                    JSONObject json = new JSONObject(ret);

                    final int errcode = json.optInt("errcode");
                    final String errmsg = json.optString("errmsg");
                    if (errcode == 0) {
                        outTradeNo = json.optString("out_trade_no");
                        totalFee = json.optString("total_fee");

                        try {
                            // Builder exceptions from JSON or signing are caught here and only
                            // logged, so the user sees no error and loading is still dismissed
                            // below.
                            if (isCmbInstalled()) {
                                payViaCmbApp();
                            } else {
                                payViaCmbWeb();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                showMessage(errmsg);
                            }
                        });
                    }
                    dismissLoading();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    // 自助充值
    private void requestRechargeCmb(Double price, final String payTag) {
        // Top-up variant of requestPayOrderCmb, with the same app-or-web choice after success and
        // error reporting through message 1000.
        showLoadingMessage("页面加载中.....");

        ApiRequest req = new ApiRequest(HttpMethod.POST_FORM, "/accountrecharge");
        req.addParam("uid", App.getAccount(CreditCardAct.this.appContext).getUid(), ParamPosition.BODY, false);
        req.addParam("sessionid", App.getAccount(CreditCardAct.this.appContext).getSessionid(), ParamPosition.BODY, false);
        req.addParam("price", AppUtils.format2Decimals(price), ParamPosition.BODY, false);
        req.addParam("gateway", payTag, ParamPosition.BODY, false);

        CloudApiClient.getInstance().sendRequest(req, new ApiCallback() {
            @Override
            public void onFailure(ApiRequest request, Exception e) {
                dismissLoading();
            }

            @Override
            public void onResponse(ApiRequest request, ApiResponse response) {
                try {
                    String ret = CloudApiClient.readResponse(response, request);
                    final JSONObject json = new JSONObject(ret);

                    final int errcode = json.optInt("errcode");
                    final String errmsg = json.optString("errmsg");
                    if (errcode == 0) {
                        outTradeNo = json.optString("out_trade_no");
                        totalFee = json.optString("total_fee");

                        try {
                            if (isCmbInstalled()) {
                                payViaCmbApp();
                            } else {
                                payViaCmbWeb();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                showMessage(errmsg);
                            }
                        });
                    }
                    dismissLoading();
                } catch (Exception e) {
                    e.printStackTrace();
                    dismissLoading();
                    handler.obtainMessage(1000, e.getMessage()).sendToTarget();
                }
            }
        });
    }

    // 招商银行网页支付
    private void payViaCmbWeb() throws Exception {
        // 将请求转为json格式
        JSONObject jsonOut = new JSONObject();

        // The outer envelope holds version, charset, sign, signType and reqData; charset is set
        // first because signParams reads it back as the byte encoding.
        jsonOut.put("version", "1.0");
        jsonOut.put("charset", "UTF-8");

        //将请求转为jsondata格式
        JSONObject jsonData = new JSONObject();
        // The reqData fields are signed as a whole, so changing or adding a key here changes the
        // signature input.
        jsonData.put("dateTime", AppUtils.nowDateTime());
        jsonData.put("branchNo", AppKeys.cmbBranchNo);
        jsonData.put("merchantNo", AppKeys.cmbMerchantNo);
        jsonData.put("date", new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis())));
        jsonData.put("orderNo", outTradeNo);
        jsonData.put("amount", totalFee);
        jsonData.put("expireTimeSpan", "30");
        jsonData.put("payNoticeUrl", "http://203.0.113.10/user/cmbpay_pay_notify");

        jsonData.put("returnUrl", "http://www.shop.example");
        jsonData.put("clientIP", NetworkUtils2.getIpAddress());
        jsonData.put("agrNo", App.getAccount(appContext).getUid());
        jsonData.put("merchantSerialNo", "");
        jsonData.put("userID", App.getAccount(appContext).getUid());
        jsonData.put("signNoticeUrl", "http://203.0.113.10/user/cmbpay_sign_notify");

        // The signature covers only jsonData, serialised and passed to signParams with
        // AppKeys.cmbKey, and it is added before reqData.
        jsonOut.put("sign", signParams(
                jsonData.toString(),
                AppKeys.cmbKey,
                jsonOut.getString("charset")));

        jsonOut.put("signType", "SHA-256");
        jsonOut.put("reqData", jsonData);

        // The envelope goes to CMBCCH5Act as the url extra; request code 3 lets onActivityResult
        // treat result code 3 as a completed payment.
        Intent intent = new Intent(CreditCardAct.this, CMBCCH5Act.class);
        intent.putExtra("url", jsonOut.toString());
        startActivityForResult(intent, 3);

    }

    // 招商银行APP 支付
    private void payViaCmbApp() throws Exception {
        // 将请求转为json格式
        JSONObject jsonOut = new JSONObject();

        // Same envelope as payViaCmbWeb, but with fewer reqData fields.
        jsonOut.put("version", "1.0");
        jsonOut.put("charset", "UTF-8");

        //将请求转为jsondata格式
        JSONObject jsonData = new JSONObject();
        jsonData.put("dateTime", AppUtils.nowDateTime());
        jsonData.put("branchNo", AppKeys.cmbBranchNo);
        jsonData.put("merchantNo", AppKeys.cmbMerchantNo);
        jsonData.put("date", new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis())));
        jsonData.put("orderNo", outTradeNo);
        jsonData.put("amount", totalFee);
        jsonData.put("payNoticeUrl", "http://203.0.113.10/user/cmbpay_pay_notify");
        jsonData.put("returnUrl", "http://www.shop.example");

        jsonOut.put("sign", signParams(
                jsonData.toString(),
                AppKeys.cmbKey,
                jsonOut.getString("charset")));

        jsonOut.put("signType", "SHA-256");
        jsonOut.put("reqData", jsonData);

        // The whole envelope is percent-encoded with the one-argument URLEncoder.encode, which
        // uses the platform default charset, so it fits as the jsonRequestData query value.
        String finalJsonUtf = jsonOut.toString();
        String finalJson = URLEncoder.encode(finalJsonUtf);

        // 跳转招行app
        String finalUrl = "cmbmobilebank://CMBLS/FunctionJump?action=gofuncid&funcid=200007&serverid=CMBEUserPay&requesttype=post&cmb_app_trans_parms_start=here&charset=utf-8&jsonRequestData=" + finalJson;

        // ACTION_VIEW with the custom-scheme URI hands the request to whichever app handles it;
        // startActivity is used, so this path returns nothing to onActivityResult.
        Intent intent = new Intent();
        intent.setData(Uri.parse(finalUrl));
        intent.setAction(Intent.ACTION_VIEW);
        startActivity(intent);
    }

    // 按键名排序拼接参数,末尾加商户密钥,做SHA-256
    public static String signParams(String params, String merchantKey, String charSet) {

        // Example: params {"b":"2","a":"1"} with key K give the string a=1&b=2&K, which is hashed
        // with SHA-256 over its charSet bytes and returned as lowercase hex.
        StringBuffer signStr = new StringBuffer();
        try {
            JSONObject requestJson = new JSONObject(params);
            List<String> paramsList = sortedKeys(requestJson);
            for (String key : paramsList) {
                // Values come from requestJson.get, so nested objects or arrays contribute their
                // JSON text.
                signStr.append(key).append("=").append(requestJson.get(key)).append("&");
            }
            signStr.append(merchantKey);

            MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
            messageDigest.update(signStr.toString().getBytes(charSet));
            byte[] buffer = messageDigest.digest();
            StringBuffer signBody = new StringBuffer();

            // Each byte is masked to 0..255 and written as two hex digits, with a leading 0 for
            // single digits; for example, 0x0a becomes 0a, and the 32-byte digest yields 64
            // characters.
            for (int i = 0; i < buffer.length; i++) {
                String perchar = Integer.toHexString(buffer[i] & 0xff);
                if (perchar.length() == 1) {
                    signBody.append('0');
                }
                signBody.append(perchar);
            }
            return signBody.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Any caught error returns an empty string, which the callers put into the sign field
        // unchanged.
        return "";
    }

    /**
     * Collects the object's keys and sorts them ignoring case for signParams.
     */
    public static List<String> sortedKeys(JSONObject json) {
        List<String> keys = new ArrayList<String>();
        Iterator<String> it = json.keys();
        while (it.hasNext()) {
            keys.add(it.next());
        }
        Collections.sort(keys, new Comparator() {
                    @Override
                    public int compare(Object o1, Object o2) {
                        return compareKeys((String) o1, (String) o2);
                    }

                    public int compareKeys(String key0, String key1) {
                        // Both keys are lowercased and sorted; the result is -1 when key0 matches
                        // the smaller one. For example, "amount" sorts before "Date" because ks
                        // becomes [amount, date].
                        String[] ks = new String[]{key0.toLowerCase(), key1.toLowerCase()};
                        Arrays.sort(ks);
                        if (key0.equalsIgnoreCase(ks[0])) {
                            return -1;
                        } else if (ks[0].equalsIgnoreCase(ks[1])) {
                            return 0;
                        } else {
                            return 1;
                        }
                    }
                }
        );

        return keys;
    }

    ///////////////////////////////////
    // 快付
    // 创建购买订单
    private void requestPayOrderSks(final String payTag) {
        // Creates the purchase order for the Sks route; on success payViaKuPay builds the request
        // and opens the installment page.
        ApiRequest req = new ApiRequest(HttpMethod.POST_FORM, "/createpayorder");
        req.addParam("uid", App.getAccount(CreditCardAct.this.appContext).getUid(), ParamPosition.BODY, false);
        req.addParam("sessionid", App.getAccount(CreditCardAct.this.appContext).getSessionid(), ParamPosition.BODY, false);
        req.addParam("orderguid", orderGuid, ParamPosition.BODY, false);
        req.addParam("orderid", orderId, ParamPosition.BODY, false);
        req.addParam("orderprice", orderPrice, ParamPosition.BODY, false);
        req.addParam("gateway", payTag, ParamPosition.BODY, false);

        CloudApiClient.getInstance().sendRequest(req, new ApiCallback() {
            @Override
            public void onFailure(ApiRequest request, Exception e) {
                dismissLoading();
            }

            @Override
            public void onResponse(ApiRequest request, ApiResponse response) {
                try {
                    String ret = CloudApiClient.readResponse(response, request);
                    JSONObject json = new JSONObject(ret);

                    final int errcode = json.optInt("errcode");
                    final String errmsg = json.optString("errmsg");
                    if (errcode == 0) {
                        outTradeNo = json.optString("out_trade_no");
                        totalFee = json.optString("total_fee");

                        try {
                            payViaKuPay();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                showMessage(errmsg);
                            }
                        });
                    }
                    dismissLoading();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Top-up variant of requestPayOrderSks; success leads to payViaKuPay, and parse errors lead to
     * message 1000.
     */
    private void requestRechargeSks(Double price, final String payTag) {
        showLoadingMessage("页面加载中.....");

        ApiRequest req = new ApiRequest(HttpMethod.POST_FORM, "/accountrecharge");
        req.addParam("uid", App.getAccount(CreditCardAct.this.appContext).getUid(), ParamPosition.BODY, false);
        req.addParam("sessionid", App.getAccount(CreditCardAct.this.appContext).getSessionid(), ParamPosition.BODY, false);
        req.addParam("price", AppUtils.format2Decimals(price), ParamPosition.BODY, false);
        req.addParam("gateway", payTag, ParamPosition.BODY, false);

        CloudApiClient.getInstance().sendRequest(req, new ApiCallback() {
            @Override
            public void onFailure(ApiRequest request, Exception e) {
                dismissLoading();
            }

            @Override
            public void onResponse(ApiRequest request, ApiResponse response) {
                try {
                    String ret = CloudApiClient.readResponse(response, request);
                    final JSONObject json = new JSONObject(ret);

                    final int errcode = json.optInt("errcode");
                    final String errmsg = json.optString("errmsg");
                    if (errcode == 0) {
                        outTradeNo = json.optString("out_trade_no");
                        totalFee = json.optString("total_fee");

                        try {
                            payViaKuPay();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                showMessage(errmsg);
                            }
                        });
                    }
                    dismissLoading();
                } catch (Exception e) {
                    e.printStackTrace();
                    dismissLoading();
                    handler.obtainMessage(1000, e.getMessage()).sendToTarget();
                }
            }
        });
    }

    /**
     * Builds the Sks envelope: an inner object with base fields, a data section and a risk
     * section, which SignUtil signs and encrypts before it goes to TempleLibraryInInstallmentAct.
     */
    private void payViaKuPay() throws Exception {

        //将请求转为jsondata格式
        JSONObject jsonbase_out = new JSONObject();

        JSONObject jsonData_out = new JSONObject();

        // base
        jsonData_out.put("uid", App.getAccount(appContext).getUid());
        jsonData_out.put("midTransaction", AppKeys.libraryMerchant);
        jsonData_out.put("opType", "1001");
        // time is the current epoch time in milliseconds, stored as a number.
        jsonData_out.put("time", System.currentTimeMillis());

        // data
        JSONObject jsonData_data = new JSONObject();
        jsonData_data.put("orderId", outTradeNo);
        jsonData_data.put("amount", totalFee);
        jsonData_data.put("stageNum", "6");
        jsonData_data.put("notifyURL", "https://api.shop.example/user/kupay_notify");
        jsonData_data.put("callbackURL", "http://www.shop.example");

        // risk
        JSONObject jsonRisk = new JSONObject();
        jsonRisk.put("deviceType", "android");
        jsonRisk.put("ip", NetworkUtils2.getIpAddress());

        // The data and risk sections are nested before the object is serialised, so both are
        // covered by the sign and the encryption below.
        jsonData_out.put("data", jsonData_data);
        jsonData_out.put("risk", jsonRisk);

        // Both fields start from jsonData_out.toString(); the sign input appends
        // AppKeys.libraryMd5 to that text, and the data field is that text encrypted with
        // AppKeys.libraryAes.
        jsonbase_out.put("sign", SignUtil.sign(jsonData_out.toString() + AppKeys.libraryMd5));
        jsonbase_out.put("data", SignUtil.encrypt(AppKeys.libraryAes, jsonData_out.toString()));
        jsonbase_out.put("version", "V1.0");
        jsonbase_out.put("midPlatform", AppKeys.libraryMerchant);

        // Request code 3 shares the success handling of the Cmb web page in onActivityResult.
        Intent intent = new Intent(CreditCardAct.this, TempleLibraryInInstallmentAct.class);
        intent.putExtra("url", jsonbase_out.toString());
        startActivityForResult(intent, 3);

    }
}
