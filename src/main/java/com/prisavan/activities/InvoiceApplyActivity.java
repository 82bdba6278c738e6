/*
 * Collects an invoice request (amount, title, optional taxpayer number, email or postal address,
 * remark) and posts it to the AddInvoice endpoint. initViews wires the input watchers and click
 * handlers, then starts two requests. Their replies come back through handleResponse, keyed by
 * request code: one fills surplus and the maximum-amount label, and the other pre-fills the email
 * from the settings info. checkAndCommit validates the form against personal, receiptType and
 * surplus before submitInvoice builds its parameters from the same shared fields. A successful
 * reply opens the success screen with the type, item and amount, then finishes this screen; the
 * address picker returns through onActivityResult, which stores zipCode and phoneNumber for
 * submission.
 */
package com.prisavan.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prisavan.App;
import com.prisavan.bean.SetUpInfo;
import com.prisavan.view.MyScrollView;
import com.google.gson.Gson;

import java.util.HashMap;

import org.json.JSONObject;

import app.util.AppUtils;
import app.util.InputMethodHelper;
import app.util.PermissionUtil;

import app.ui.BaseDialog;
import app.ui.CustomToast;

import cn.talnono.R;

/**
 * 发票申请
 */
public class InvoiceApplyActivity extends BaseApiActivity implements View.OnClickListener {


    /**
     * True hides the taxpayer-number row, skips its validation and sends an empty taxpayernumber;
     * the enterprise and personal buttons toggle it.
     */
    public boolean personal = false;
    public TextView chooseTv, maxMoneyTv;
    /**
     * Bottom sheet built by showChooseDialog, kept here so the item and close clicks in onClick
     * can dismiss it.
     */
    public Dialog dialog;
    public RelativeLayout taxNumberLayout, emailLayout, messageLayout;
    public EditText amountEt, receiptNameEt, taxNumberEt, emailEt, remarkEt;
    /**
     * Decides both which check runs (email or address) and which fields submitInvoice sends.
     */
    public String receiptType = "1";    //1是电子发票，否则为纸质发票
    public TextView addressTv, nameTv, phoneTv;
    public View addressView;
    /**
     * Filled from the address picker's result and sent as zipNum for paper invoices.
     */
    public String zipCode;
    public SetUpInfo setUpInfo;
    /**
     * Maximum invoiceable amount as text from the server. It stays "-1" until the surplus reply
     * arrives, or is reset to it when the reply lacks the key, so any positive amount then counts
     * as over the limit in checkAndCommit.
     */
    public String surplus = "-1";
    /**
     * Request code for the settings call, matched as a case in handleResponse next to the literal
     * codes of the other two requests.
     */
    public final int setUpRequestCode = 1001;
    /**
     * Unmasked phone from the address picker; phoneTv only shows a masked form, so submission uses
     * this value.
     */
    public String phoneNumber = "";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invoice_apply);
        App.registerActivity(this);
        initViews();
    }

    /**
     * Binds the views, installs the input limits and registers the clicks, then fires both fetches
     * last, so the response handler finds maxMoneyTv and emailEt already bound.
     */
    public final void initViews() {
        chooseTv = (TextView) findViewById(R.id.id_choose_tv);
        maxMoneyTv = (TextView) findViewById(R.id.id_max_money);
        taxNumberLayout = (RelativeLayout) findViewById(R.id.id_rl_number);
        emailLayout = (RelativeLayout) findViewById(R.id.id_rl_email);
        messageLayout = (RelativeLayout) findViewById(R.id.id_ll_message);
        amountEt = (EditText) findViewById(R.id.id_et_money);
        receiptNameEt = (EditText) findViewById(R.id.id_tv_heart_value);
        taxNumberEt = (EditText) findViewById(R.id.id_tv_number_value);
        emailEt = (EditText) findViewById(R.id.id_et_email);
        remarkEt = (EditText) findViewById(R.id.id_remark);
        addressView = findViewById(R.id.id_address_view);
        nameTv = (TextView) findViewById(R.id.id_tv_name);
        phoneTv = (TextView) findViewById(R.id.id_tv_phone);
        addressTv = (TextView) findViewById(R.id.id_tv_address_value);
        receiptNameEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only warns once the title reaches 35 characters; nothing is truncated here.
                if (s.toString().length() > 34) {
                    CustomToast.makeToast(InvoiceApplyActivity.this, "最多输入35个字符", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        taxNumberEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (s.toString().length() > 24) {
                    CustomToast.makeToast(InvoiceApplyActivity.this, "最多输入25个字符", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        remarkEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same warn-only check for the remark, shown once the text reaches 50 characters.
                if (s.toString().length() > 49) {
                    CustomToast.makeToast(InvoiceApplyActivity.this, "最多输入50个字符", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        amountEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Keeps at most two digits after the first dot by cutting the text back. Example:
                // "12.345" has posDot 2 and length 6; since 2+3 < 6, the text becomes "12.34".
                String temp = s.toString();
                if (temp.contains(".")) {
                    int posDot = temp.indexOf(".");
                    int maxLength = 3;
                    if (posDot + maxLength < temp.length()) {
                        String result = temp.substring(0, posDot + maxLength);
                        // setText fires this watcher again, but the shortened string no longer
                        // passes the length test, so it stops after one pass; the cursor is moved
                        // to the end because setText resets it.
                        amountEt.setText(result);
                        amountEt.setSelection(result.length());
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        MyScrollView scrollView = ((MyScrollView) findViewById(R.id.scroll_layout));
        scrollView.setScrollViewListener((scrollView1, x, y, oldx, oldy) -> {
            // Hides the keyboard only when the content scrolls back up, that is, when the previous
            // y is larger than the new one.
            if (oldy > y) {
                InputMethodHelper.hideKeyboard(context);
            }
        });
        findViewById(R.id.id_enterprise).setOnClickListener(this);
        findViewById(R.id.id_personal).setOnClickListener(this);
        findViewById(R.id.id_commit).setOnClickListener(this);
        findViewById(R.id.id_invoice_records).setOnClickListener(this);
        messageLayout.setOnClickListener(this);
        chooseTv.setOnClickListener(this);
        fetchInvoiceSurplus();
        fetchSetUpInfo();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_enterprise:    //企业
                personal = false;
                taxNumberLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.id_personal:      //个人
                personal = true;
                taxNumberLayout.setVisibility(View.GONE);
                break;
            case R.id.id_choose_tv:
                showChooseDialog();
                break;
            // The only item in the choose dialog; it writes a fixed item name into chooseTv, which
            // is sent as project and shown on the success screen.
            case R.id.id_tv_one:
                chooseTv.setText("培训费");
                if (dialog != null) {
                    dialog.dismiss();
                }
                break;
            case R.id.id_commit:
                checkAndCommit();
                break;
            case R.id.id_ll_message:
                // Uses request code 1, but onActivityResult does not check the code and treats any
                // OK result as an address.
                startActivityForResult(new Intent(this, AddAddressActivity.class)
                        .putExtra("address", "InvoiceApply")
                        .putExtra("frompage", "InvoiceApply"), 1);
                break;
            case R.id.id_invoice_records:
                startActivity(new Intent(this, InvoiceRecordsActivity.class));
                break;
            case R.id.id_close:
                if (dialog != null) {
                    dialog.dismiss();
                }
                break;
        }
    }

    /**
     * 校验输入的信息
     */
    public final void checkAndCommit() {
        // Checks run in screen order and stop at the first failure, each with its own toast.
        if (TextUtils.isEmpty(amountEt.getText().toString())) {
            CustomToast.makeToast(this, "请输入开票金额", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(receiptNameEt.getText().toString())) {
            CustomToast.makeToast(this, "请输入发票抬头", Toast.LENGTH_SHORT).show();
            return;
        }
        // The taxpayer number is required only for enterprise invoices.
        if (!personal && TextUtils.isEmpty(taxNumberEt.getText().toString())) {
            CustomToast.makeToast(context, "请输入纳税人识别号", Toast.LENGTH_SHORT).show();
            return;
        }
        if (receiptType.equals("1")) {
            if (TextUtils.isEmpty(emailEt.getText().toString())) {
                CustomToast.makeToast(context, "请输入接收邮箱", Toast.LENGTH_SHORT).show();
                return;
            }
            if (!AppUtils.isEmail(emailEt.getText().toString())) {
                CustomToast.makeToast(context, "请输入正确的邮箱", Toast.LENGTH_SHORT).show();
                return;
            }
        } else {    //纸质发票
            if (TextUtils.isEmpty(addressTv.getText().toString())) {
                CustomToast.makeToast(context, "请选择收件人地址", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        // Two-decimal input is only enforced by the watcher, so text such as "." or "-" reaches
        // parseDouble and is rejected here.
        Double amountValue;
        try {
            amountValue = Double.parseDouble(amountEt.getText().toString().trim());
        } catch (NumberFormatException e) {
            CustomToast.makeToast(context, "请输入开票金额", Toast.LENGTH_SHORT).show();
            return;
        }
        // Zero and negative amounts are rejected, and the field is cleared so the user enters it
        // again.
        if (amountValue <= 0) {
            CustomToast.makeToast(context, "开票金额必须大于0", Toast.LENGTH_SHORT).show();
            amountEt.getText().clear();
            return;
        }
        // Compared against the server surplus. Going over only shows a dialog whose button clears
        // the amount, and nothing is submitted on that path. Example: with surplus "100.5", an
        // amount of 120 opens the dialog and 80 submits.
        if (amountValue > Double.parseDouble(surplus)) {
            showConfirmDialog("输入开票金额超出可开票金额", new BaseDialog.ButtonCallback() {
                @Override
                public void onButtonClick(int which, View view) {
                    amountEt.getText().clear();
                }
            });
        } else {
            submitInvoice();
        }
    }

    /**
     * 申请发票
     */
    public final void submitInvoice() {
        // Session fields are read from the stored account on each call. The amount is sent as
        // typed (trimmed), not as the parsed double.
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.loadAccount(context).getUid());
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("market", App.channelName);
        params.put("project", chooseTv.getText().toString().trim());
        params.put("ReceiptName", receiptNameEt.getText().toString());
        params.put("remark", remarkEt.getText().toString().trim());
        params.put("receipttype", receiptType);
        if (receiptType.equals("1")) {
            params.put("email", emailEt.getText().toString());
            params.put("SumPrice", amountEt.getText().toString().trim());
        } else {
            params.put("address", addressTv.getText().toString());
            params.put("zipNum", zipCode);
            params.put("Addressee", nameTv.getText().toString());
            params.put("tel", phoneNumber);
            params.put("SumPrice", amountEt.getText().toString().trim());
        }
        // Personal invoices still send the taxpayernumber key, with an empty value.
        if (personal) {
            params.put("taxpayernumber", "");
        } else {
            params.put("taxpayernumber", taxNumberEt.getText().toString());
        }
        // handleResponse matches 38179 and treats that reply as a successful submission.
        doRequest(App.baseUrl + "/userInfo/AddInvoice", "【支付】添加发票接口", params, 38179, true, false);
    }

    /**
     * 获取可开发票金额
     */
    public final void fetchInvoiceSurplus() {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.loadAccount(context).getUid());
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("market", App.channelName);
        // The reply comes back under 38180, which fills surplus and the max-amount label.
        doRequest(App.baseUrl + "/userInfo/findInvoiceSurplus", "【支付】获取可开发票金额", params, 38180, true, false);
    }


    /**
     * 获取设置接口
     */
    public final void fetchSetUpInfo() {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.loadAccount(context).getUid());
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("market", App.channelName);
        doRequest(App.baseUrl + "/setting/getSettingInfo", "【设置】获取设置界面手机号", params, setUpRequestCode, true, false);
    }

    @Override
    public void onRequestFailed(int what) {
        super.onRequestFailed(what);
        // dismissDialogs runs on every outcome (failure, error and normal response) so no progress
        // dialog outlives the request.
        dismissDialogs();

    }

    @Override
    public void onRequestError(int what) {
        super.onRequestError(what);
        dismissDialogs();
    }

    /**
     * 选择培训费
     */
    public final void showChooseDialog() {
        View view = View.inflate(context, R.layout.dialog_invoice_apply, null);
        dialog = new Dialog(context, R.style.dialog_style);
        TextView one = (TextView) view.findViewById(R.id.id_tv_one);
        view.findViewById(R.id.id_close).setOnClickListener(this);
        one.setOnClickListener(this);
        // Marks the item with the theme colour when it is already the chosen one.
        if (chooseTv.getText().toString().equals(one.getText().toString().trim())) {
            one.setTextColor(getResources().getColor(R.color.theme_bar_title));
        }
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);// 设置点击Dialog外部任意区域关闭Dialog
        dialog.show();
        Window window = dialog.getWindow();
        if (dialog != null && window != null) {
            window.setGravity(Gravity.BOTTOM); // 此处可以设置dialog显示的位置
            // Runs before each draw of the content and caps the window height at 70% of the
            // screen. Example: on a 2000-pixel-tall screen, a 1600-pixel view is limited to 1400.
            // The listener is never removed, and it returns true so drawing goes on.
            view.getViewTreeObserver().addOnPreDrawListener(
                    new ViewTreeObserver.OnPreDrawListener() {

                        @Override
                        public boolean onPreDraw() {
                            int height = view.getMeasuredHeight();
                            int width = view.getMeasuredWidth();
                            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                            DisplayMetrics outMetrics = new DisplayMetrics();
                            if (wm != null) {
                                wm.getDefaultDisplay().getMetrics(outMetrics);
                            }
                            int sHeight = (int) (outMetrics.heightPixels * 0.7);
                            if (height < sHeight) {
                                window.setLayout(-1, height);
                            } else {
                                window.setLayout(-1, sHeight);
                            }
                            return true;
                        }
                    });
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#656565")));
            // This wrap-content size is applied at once; the pre-draw listener then replaces it
            // with the measured or capped height.
            dialog.getWindow().setLayout(-1, -2);
        }
    }

    @Override
    public void handleResponse(String result, int what, Object tag) throws Exception {
        super.handleResponse(result, what, tag);
        dismissDialogs();
        switch (what) {
            case 38179:
                // Builds a label such as "电子发票 | " plus the chosen item. The amount is read from
                // the field again here because the activity finishes right after.
                String state = receiptType.equals("1") ? "电子发票 | " + chooseTv.getText().toString().trim() : "纸质发票 | " + chooseTv.getText().toString().trim();
                startActivity(new Intent(this, InvoiceApplySuccessActivity.class)
                        .putExtra("state", state)
                        .putExtra("money", amountEt.getText().toString().trim()));
                finish();
                break;
            case 38180:
                JSONObject jsonObject = new JSONObject(result);
                // The reply key is spelled "suplus". Without it, surplus goes back to "-1" and the
                // label keeps its old text.
                if (jsonObject.has("suplus")) {
                    surplus = jsonObject.optString("suplus");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Formats the surplus to two decimals and appends "元" for the label.
                            String maxMoney = AppUtils.format2Decimals(Double.parseDouble(surplus)) + "元";
                            maxMoneyTv.setText(maxMoney);
                        }
                    });
                } else {
                    surplus = "-1";
                }
                break;
            case setUpRequestCode:
                // Maps the settings reply's "info" object to SetUpInfo, and only its email is
                // used. It is copied in only when non-empty, so a blank value leaves the field as
                // it was.
                JSONObject jsonObjectSettings = new JSONObject(result).optJSONObject("info");
                setUpInfo = new Gson().fromJson(jsonObjectSettings.toString(), SetUpInfo.class);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (setUpInfo.getEmail() != null && !setUpInfo.getEmail().isEmpty()) {
                            emailEt.setText(setUpInfo.getEmail());
                        }
                    }
                });
                break;
        }
    }

    @Override
    public void initStatusBar() {
        super.initStatusBar();
        //如果前景色是白色修改沉浸式通知栏颜色
        if (!PermissionUtil.setStatusBarLightMode(this, true)) {
            // Falls back to a fixed status-bar colour when setting light mode returns false.
            PermissionUtil.setStatusBarColor(this, 1426063360);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK updates the address, so a cancelled picker keeps the previous one. The
        // extras are read under the keys the picker writes, including "adress".
        if (resultCode == RESULT_OK) {
            if (data != null) {
                zipCode = data.getStringExtra("zipcode");
                String fullAddress = data.getStringExtra("adress");
                addressTv.setText(fullAddress);
                String nameValue = data.getStringExtra("linkman");
                nameTv.setText(nameValue);
                phoneNumber = data.getStringExtra("phonenumber");
                phoneTv.setText(AppUtils.maskPhone(phoneNumber, 4));
            }
            // Runs even when data is null, so the display follows whatever the three views already
            // hold.
            refreshAddressVisibility();
        }
    }

    /**
     * 更新地址确认文字显示与否
     */
    public final void refreshAddressVisibility() {
        // Shows the name, phone and address summary only when all three are non-empty, and the
        // prompt views otherwise. phoneTv holds the masked number at this point.
        TextView addressTitleTv = (TextView) findViewById(R.id.id_tv_address);
        TextView addressEditTv = (TextView) findViewById(R.id.id_et_address);
        if (!nameTv.getText().toString().trim().isEmpty() && !phoneTv.getText().toString().trim().isEmpty() && !addressTv.getText().toString().trim().isEmpty()) {
            addressEditTv.setVisibility(View.GONE);
            addressTitleTv.setVisibility(View.GONE);
            nameTv.setVisibility(View.VISIBLE);
            phoneTv.setVisibility(View.VISIBLE);
            addressTv.setVisibility(View.VISIBLE);
        } else {
            addressEditTv.setVisibility(View.VISIBLE);
            addressTitleTv.setVisibility(View.VISIBLE);
            nameTv.setVisibility(View.GONE);
            phoneTv.setVisibility(View.GONE);
            addressTv.setVisibility(View.GONE);
        }
    }
}
