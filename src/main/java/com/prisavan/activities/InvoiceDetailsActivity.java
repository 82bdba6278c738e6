/*
 * Shows one invoice's details. onCreate inflates the layout, bindViews stores each view in a
 * field, and loadInvoiceId reads the "id" extra and sends it with the account's uid and session id
 * under request code 38181. handleApiResponse checks errcode, maps the whole response onto
 * invoiceDetails with Gson, and posts showInvoiceDetails to the UI thread. showInvoiceDetails
 * fills the views and picks which sections are visible. A failed request only closes dialogs, and
 * a non-zero errcode only shows errmsg, so the layout keeps its inflated state.
 */
package com.prisavan.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prisavan.App;
import com.prisavan.bean.InvoiceDetailsData;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import cn.talnono.R;
import app.util.AppUtils;
import app.util.PermissionUtil;

/**
 * 开票详细内容
 */
public class InvoiceDetailsActivity extends BaseApiActivity {
    /**
     * These three layouts are shown or hidden by receipt type in showInvoiceDetails. All view
     * fields stay null until bindViews runs.
     */
    public LinearLayout electronicLayout;
    public LinearLayout recipientInfoLayout;
    public LinearLayout expressDeliveryLayout;
    public TextView invoiceTypeView;
    public TextView invoiceStateView;
    public TextView invoicePropertyView;
    public TextView invoiceTitleView;
    public RelativeLayout numberLayout;
    public TextView taxpayerView;
    public TextView projectView;
    public TextView moneyView;
    public TextView emailView;
    public TextView remarkView;
    public TextView recipientView;
    public TextView recipientPhoneView;
    public TextView recipientAddressView;
    public TextView recipientPostcodeView;
    public TextView recipientRemarkView;
    public TextView courierCompanyView;
    public TextView courierNumberView;

    /**
     * Null until a response with errcode 0 arrives, and showInvoiceDetails is only called after it
     * is assigned.
     */
    public InvoiceDetailsData invoiceDetails;

    @Override
    public void onRequestFailed(int what) {
        super.onRequestFailed(what);
        // Only the loading dialog is closed; nothing else on screen changes.
        dismissDialogs();
    }

    @Override
    public void onRequestError(int what) {
        super.onRequestError(what);
        dismissDialogs();
    }

    @Override
    public void handleApiResponse(String response, int requestCode) throws Exception {
        super.handleApiResponse(response, requestCode);
        dismissDialogs();
        // Only request code 38181, sent by requestInvoiceDetail, is handled; any other code just
        // closes dialogs.
        switch (requestCode){
            case 38181:
                JSONObject json=new JSONObject(response);
                int errcode = json.optInt("errcode");
                String errmsg = json.optString("errmsg");
                if (errcode==0){
                    Gson gson = new Gson();
                    // The whole response object, not a nested field, is mapped onto
                    // InvoiceDetailsData.
                    invoiceDetails=gson.fromJson(response, InvoiceDetailsData.class);
                    // showInvoiceDetails writes to views, so it is posted through runOnUiThread
                    // whichever thread this callback runs on.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showInvoiceDetails();
                        }
                    });
                }else{
                    showErrorMessage(errmsg);
                }
                break;
        }
    }

    public final void loadInvoiceId(){
        if (getIntent()!=null){
            String id=getIntent().getStringExtra("id");
            // A missing or empty id sends no request, so the screen keeps its inflated defaults.
            if (id!=null&&!id.isEmpty()){
                requestInvoiceDetail(id);
            }
        }
    }

    public final void bindViews(){
        electronicLayout= (LinearLayout) findViewById(R.id.id_electronic_ll);
        recipientInfoLayout= (LinearLayout) findViewById(R.id.id_recipient_info_ll);
        expressDeliveryLayout= (LinearLayout) findViewById(R.id.id_express_delivery_ll);
        invoiceTypeView= (TextView) findViewById(R.id.id_invoice_type);
        invoiceStateView= (TextView) findViewById(R.id.id_invoice_state);
        invoicePropertyView= (TextView) findViewById(R.id.id_invoice_property_value);
        invoiceTitleView= (TextView) findViewById(R.id.id_invoice_up_value);
        numberLayout= (RelativeLayout) findViewById(R.id.id_rl_number);
        taxpayerView= (TextView) findViewById(R.id.id_taxpayer_value);
        projectView= (TextView) findViewById(R.id.id_project_value);
        moneyView= (TextView) findViewById(R.id.id_money_value);
        emailView= (TextView) findViewById(R.id.id_email_value);
        remarkView= (TextView) findViewById(R.id.id_remark_value);
        recipientView= (TextView) findViewById(R.id.id_recipient_value);
        recipientPhoneView= (TextView) findViewById(R.id.id_recipient_phonenum_value);
        recipientAddressView= (TextView) findViewById(R.id.id_recipient_address_value);
        recipientPostcodeView= (TextView) findViewById(R.id.id_recipient_postcode_value);
        recipientRemarkView= (TextView) findViewById(R.id.id_recipient_remark_value);
        courierCompanyView= (TextView) findViewById(R.id.id_courier_company_value);
        courierNumberView= (TextView) findViewById(R.id.id_courier_number_value);
    }

    public final void requestInvoiceDetail(String id){
        Map<String, String> map=new HashMap<>();
        map.put("uid", App.loadAccount(context).getUid());
        map.put("sessionid", App.loadAccount(context).getSessionid());
        map.put("id",id);
        // Request code 38181 ties the reply to its case in handleApiResponse.
        doRequest(App.baseUrl + "/userInfo/findInvoiceDetail",
                "【支付】获取开票详情",map, 38181,true,false);
    }

    public final void showInvoiceDetails(){
        // Receipt type "1" shows only the electronic section with email and remark. Type "0" hides
        // that section and shows the recipient and courier sections. Any other value leaves
        // visibility as the layout set it.
        if (invoiceDetails.getReceiptType().equals("1")){
            invoiceTypeView.setText("电子发票:");
            recipientInfoLayout.setVisibility(View.GONE);
            expressDeliveryLayout.setVisibility(View.GONE);
            electronicLayout.setVisibility(View.VISIBLE);
            emailView.setText(invoiceDetails.getEmail());
            remarkView.setText(invoiceDetails.getRemark());
        }else if (invoiceDetails.getReceiptType().equals("0")){
            invoiceTypeView.setText("纸质发票:");
            electronicLayout.setVisibility(View.GONE);
            recipientInfoLayout.setVisibility(View.VISIBLE);
            expressDeliveryLayout.setVisibility(View.VISIBLE);
            String name=invoiceDetails.getName();
            recipientView.setText(name);
            recipientPhoneView.setText(invoiceDetails.getTel());
            recipientAddressView.setText(invoiceDetails.getAddress());
            recipientPostcodeView.setText(invoiceDetails.getZipCode());
            recipientRemarkView.setText(invoiceDetails.getRemark());
            courierCompanyView.setText(invoiceDetails.getExpCompany());
            courierNumberView.setText(invoiceDetails.getExpNum());
        }
        // States "1", "2" and "0" each get their own label; anything else, such as "3", falls to
        // the last branch.
        if (invoiceDetails.getState().equals("1")){
            invoiceStateView.setText("已通过");
        }else if (invoiceDetails.getState().equals("2")){
            invoiceStateView.setText("已拒绝");
        }else if (invoiceDetails.getState().equals("0")){
            invoiceStateView.setText("待审核");
        }else{
            invoiceStateView.setText("未知");
        }
        // A non-null, non-empty taxpayer number shows its row with the number; null or "" hides
        // the row.
        if (invoiceDetails.getTaxPayerNum()!=null&&!invoiceDetails.getTaxPayerNum().isEmpty()){
            numberLayout.setVisibility(View.VISIBLE);
            taxpayerView.setText(invoiceDetails.getTaxPayerNum());
        }else{
            numberLayout.setVisibility(View.GONE);
        }
        invoiceTitleView.setText(invoiceDetails.getReceiptName());
        // sumPrice arrives as a string and is parsed to a double before formatting.
        moneyView.setText(AppUtils.format2Decimals(Double.parseDouble(invoiceDetails.getSumPrice())));
        projectView.setText(invoiceDetails.getProject());
        // The same taxpayer-number test picks the property label: a number present gives "企业",
        // otherwise "个人".
        if (invoiceDetails.getTaxPayerNum()!=null&&!invoiceDetails.getTaxPayerNum().equals("")){
            invoicePropertyView.setText("企业");
        }else{
            invoicePropertyView.setText("个人");
        }
    }

    @Override
    public void initStatusBar() {
        super.initStatusBar();
        // When light status-bar mode cannot be set, a fixed colour value is applied instead.
        if (!PermissionUtil.setStatusBarLightMode(this,true)) {
            PermissionUtil.setStatusBarColor(this,1426063360);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order matters. Views exist only after setContentView, and bindViews must assign the
        // fields before loadInvoiceId sends the request whose reply writes to them.
        setContentView(R.layout.activity_invoice_details);
        bindViews();
        loadInvoiceId();
    }
}
