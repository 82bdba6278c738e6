/*
 * A form that creates a new shipping address or edits an existing one. initViews reads "frompage",
 * the "changeaddress" JSON and the "isAddAddress" flag, then prefills the fields when an address
 * is given. The region comes from ProvinceCityActivity (request code 2), and that result also
 * creates editingAddress when none exists. submitAddress validates the form, copies the values
 * into editingAddress and, after a confirm dialog, calls addAddress (index 1) or updateAddress
 * (index 2). On errcode 0, onJsonSuccess either runs checkAddress, whose reply in onAddressSaved
 * updates the cached account, or goes straight to AddressSucceedActivity, whose return on request
 * code 1 closes this form with a result.
 */
package com.prisavan.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.bean.Address;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import app.ui.BaseDialog;
import app.util.AppUtils;
import app.util.PermissionUtil;
import app.util.VolleyHttpUtil;

import cn.talnono.R;

/**
 * 添加收货地址
 */
public class AddNewAddressActivity extends BaseApiActivity implements View.OnClickListener {

    /*************************
     * 服务器接口地址
     ***************************/
    private final String REQUEST_ADD="/userInfo/addUserReceiveinfo";
    /**
     * Used instead of REQUEST_ADD when isAddAddress is false; the request then also carries the
     * address id.
     */
    private final String REQUEST_UPDATE="/userInfo/updateUserReceiveinfo";
    /*********************
     * 请求参数
     **********************/
    /*** 用户SessionId  */
    private final static String PARA_SESSIONID ="sessionid";
    /*** 用户编号  */
    private final static String PARA_UID ="uid";
    /*** 地址id  */
    private final static String PARA_ID ="id";
    /*** 收件人姓名  */
    private final static String PARA_LINKMAN ="linkman";
    /*** 手机号码  */
    private final static String PARA_MOBILE ="mobile";
    /*** 省份  */
    private final static String PARA_PROVINCE ="province";
    /*** 地市  */
    private final static String PARA_CITY ="city";
    /*** 县（区）  */
    private final static String PARA_COUNTY ="county";
    /*** 详细地址  */
    private final static String PARA_ADDRESS ="address";
    /*** 邮政编码  */
    private final static String PARA_ZIPCODE ="zipcode";

    public String fromPage;
    /**
     * Chosen once in initViews from fromPage; it stays null for any other page value.
     */
    public String confirmMessage=null;//确定添加地址的提示文字
    public TextView titleView,commitButton,cityView;//文本控件
    public EditText nameEdit,phoneEdit,zipcodeEdit,addressEdit;//输入框
    /**
     * Set either from the prefilled editingAddress or from the region picker's result;
     * submitAddress requires all three.
     */
    public String province,city,county;//地址xxx省xxx市xxx县（区）
    public LinearLayout chooseCityLayout;//选择所在地区
    /**
     * Replaced by the "isAddAddress" extra, which defaults to true when absent.
     */
    public boolean isAddAddress=true;//是新建地址还是编辑地址

    //姓名验证
    public String linkman;//姓名
    //手机号验证
    public String mobile;
    public String detailAddress;
    public String zipcode;
    /**
     * Parsed from the intent or created when a region is picked. It receives the form values in
     * submitAddress and the new id after an add, and is sent as JSON to AddressSucceedActivity.
     */
    public Address editingAddress;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_new_address);
        initViews();
    }

    /**判断编辑状态（是新建还是编辑）,并初始化控件*/
    public final void initViews(){
        fromPage = getIntent().getStringExtra("frompage");
        // Only "PersonalCenter" and "InvoiceApply" set a dialog message; they also steer
        // onJsonSuccess and onActivityResult.
        if (TextUtils.equals(fromPage, "PersonalCenter")) {
            confirmMessage = "确认地址后\n我们会把教辅发送到此地址";
        } else if (TextUtils.equals(fromPage, "InvoiceApply")) {
            confirmMessage = "提交申请后\n我们会把纸质发票发送到此地址";
        }
        if(getIntent()!=null){
            String temp=getIntent().getStringExtra("changeaddress");
            Gson gson = new Gson();
            // Gson returns null for a null string, so in add mode without the extra editingAddress
            // stays null until a region is picked.
            editingAddress=gson.fromJson(temp, Address.class);
            isAddAddress=getIntent().getBooleanExtra("isAddAddress",true);
        }
        //页面title
        titleView=(TextView)findViewById(R.id.address_title_tv);
        if(!isAddAddress){
            titleView.setText("修改地址");
        }
        //用户输入地址
        addressEdit=(EditText)findViewById(R.id.edit_useraddress);
        //用户姓名
        nameEdit=(EditText)findViewById(R.id.edit_username);
        //用户手机
        phoneEdit=(EditText)findViewById(R.id.edit_userphone);
        //邮政编码
        zipcodeEdit=(EditText)findViewById(R.id.edit_userzip);
        //所在城市
        cityView=(TextView)findViewById(R.id.text_usercity);
        chooseCityLayout=(LinearLayout)findViewById(R.id.layout_choose_city);
        //提交表单按钮
        commitButton=(TextView)findViewById(R.id.commit_user_btn);

        chooseCityLayout.setOnClickListener(this);
        commitButton.setOnClickListener(this);

        //初始化编辑信息
        if(editingAddress!=null){
            // The region is shown with spaces between the parts, and province, city and county are
            // copied so an unchanged region passes validation.
            cityView.setText(editingAddress.getProvince()+" "+editingAddress.getCity()+" "+editingAddress.getCounty());
            nameEdit.setText(editingAddress.getLinkman());//姓名
            phoneEdit.setText(editingAddress.getMobile());//手机号
            zipcodeEdit.setText(editingAddress.getZipcode());//邮编
            addressEdit.setText(editingAddress.getAddress());
            province=editingAddress.getProvince();
            city=editingAddress.getCity();
            county=editingAddress.getCounty();
        }
        //限制本控件只能输入字母和汉字
        nameEdit.setFilters(new InputFilter[]{nameFilter});
    }

    /**控件点击事件回调*/
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.commit_user_btn://提交表单
                submitAddress();
                break;
            case R.id.layout_choose_city://选择城市
                Intent intent=new Intent(AddNewAddressActivity.this, ProvinceCityActivity.class);
                // The current region is passed to the picker only when all three parts are
                // present, so it can start from that selection; request code 2 routes its answer
                // to onActivityResult.
                if(editingAddress!=null&&editingAddress.getProvince()!=null&&editingAddress.getCity()!=null&&editingAddress.getCounty()!=null){
                    intent.putExtra("cityOne", editingAddress.getProvince());
                    intent.putExtra("cityTwo", editingAddress.getCity());
                    intent.putExtra("cityThree", editingAddress.getCounty());
                }
                startActivityForResult(intent,2);
            break;
            default:
                break;
        }
    }

    /**提交表单，前期校验逻辑*/
    public final void submitAddress() {

        linkman=nameEdit.getText().toString();
        // Only the mobile number is trimmed; the other fields are checked exactly as typed.
        mobile=phoneEdit.getText().toString().trim();
        detailAddress=addressEdit.getText().toString();
        zipcode=zipcodeEdit.getText().toString();

        // The checks run in screen order, and the first one that fails shows its message and stops
        // the submit.
        if(TextUtils.isEmpty(linkman)){
            showErrorMessage("请输入收件人姓名");
            return;
        }

        // The mobile number must pass AppUtils.isElevenDigits.
        if(!AppUtils.isElevenDigits(mobile)){
            showErrorMessage("请输入正确的手机号");
            return;
        }

        if(TextUtils.isEmpty(province)||TextUtils.isEmpty(city)||TextUtils.isEmpty(county)){
            showErrorMessage("请选择所在地区");
            return;
        }

        if(TextUtils.isEmpty(detailAddress)){
            showErrorMessage("请填写详细地址");
            return;
        }

        if(TextUtils.isEmpty(zipcode)){
            showErrorMessage("请填写邮政编码");
            return;
        }

        // Only the length is checked here: "10000" (5 characters) is rejected, and any 6
        // characters are accepted.
        if(zipcode.length()!=6){
            showErrorMessage("请填写正确邮政编码");
            return;
        }

        // editingAddress is non-null at this point, because a non-empty province only comes from
        // the prefill, which needs editingAddress, or from the picker result, which creates it.
        // The values are copied before the dialog, so cancelling still leaves them on the object.
        editingAddress.setLinkman(linkman);
        editingAddress.setMobile(mobile);
        editingAddress.setProvince(province);
        editingAddress.setCity(city);
        editingAddress.setCounty(county);
        editingAddress.setAddress(detailAddress);
        editingAddress.setZipcode(zipcode);


        // Confirm sends the add or the update request; cancel has no callback, and the form stays
        // as it is.
        showTwoButtonAlertCancelable("提示", confirmMessage, "确认", new BaseDialog.ButtonCallback() {
            @Override
            public void onButtonClick(int button, View view) {
                if(isAddAddress){//新增地址
                    addAddress();
                }else{//修改地址
                    updateAddress();
                }

            }
        }, "取消", null, true);





    }

    /**
     * 添加收货地址
     **/
    public final void addAddress(){
        // 参数
        HashMap<String, String> params = new HashMap<String, String>();
        params.put(PARA_SESSIONID, App.loadAccount(context)
                .getSessionid());
        params.put(PARA_UID, App.loadAccount(context).getUid());
        params.put(PARA_LINKMAN, linkman);
        params.put(PARA_MOBILE, mobile);
        params.put(PARA_PROVINCE, province);
        params.put(PARA_CITY, city);
        params.put(PARA_COUNTY, county);
        params.put(PARA_ADDRESS, detailAddress);
        params.put(PARA_ZIPCODE, zipcode);
        // 访问网络
        showLoading(false);
        // Index 1 routes the reply to the new-address case of onJsonSuccess.
        requestApiWithIndex(App.baseUrl + REQUEST_ADD,"【用户教材收货地址管理】新增用户收货地址", params,1);
    }

    /**
     * 修改收货地址
     **/
    public final void updateAddress(){
        // 参数
        HashMap<String, String> params = new HashMap<String, String>();
        params.put(PARA_SESSIONID, App.loadAccount(context)
                .getSessionid());
        params.put(PARA_UID, App.loadAccount(context).getUid());
        // The id of the edited address tells the server which record to replace; index 2 routes
        // the reply to the update case.
        params.put(PARA_ID,editingAddress.getId());

        params.put(PARA_LINKMAN, linkman);
        params.put(PARA_MOBILE, mobile);
        params.put(PARA_PROVINCE, province);
        params.put(PARA_CITY, city);
        params.put(PARA_COUNTY, county);
        params.put(PARA_ADDRESS, detailAddress);
        params.put(PARA_ZIPCODE, zipcode);
        // 访问网络
        showLoading(false);
        requestApiWithIndex(App.baseUrl + REQUEST_UPDATE,"【用户教材收货地址管理】修改用户收货地址", params,2);
    }

    @Override
    public void onJsonSuccess(JSONObject jo, int method) {
        super.onJsonSuccess(jo, method);
        // errcode is read once for both cases; a non-zero value leads to nothing further in this
        // method, so the form stays open.
        int errcode = jo.optInt("errcode");
        switch (method) {
            //新增地址
            case 1:
                if (0 == errcode) {
                    // The id returned for the new record is stored so checkAddress and the success
                    // page have it.
                    editingAddress.setId(jo.optString("id"));
                    // "PersonalCenter" adds a server check step before the success page;
                    // "InvoiceApply" opens the success page directly.
                    if (TextUtils.equals(fromPage, "PersonalCenter")) {
                        checkAddress();
                    }else if (TextUtils.equals(fromPage, "InvoiceApply")) {
                        // Request code 1 makes the success page's return arrive at case 1 of
                        // onActivityResult.
                        startActivityForResult(new Intent(context, AddressSucceedActivity.class)
                                .putExtra("address", new Gson().toJson(editingAddress)), 1);

                    }
                }
                break;
            //修改地址
            case 2:
                if (0 == errcode) {
                    if (TextUtils.equals(fromPage, "PersonalCenter")) {
                        checkAddress();
                    }else if (TextUtils.equals(fromPage, "InvoiceApply")) {
                        startActivityForResult(new Intent(context, AddressSucceedActivity.class)
                                .putExtra("address", new Gson().toJson(editingAddress)), 1);
                    }
                }
                break;
            default:
                break;

        }

    }


    /**
     * Posts editingAddress's id with the session to the check endpoint; the reply goes to
     * onAddressSaved and a network failure goes to onSaveError.
     */
    public void checkAddress() {

        // 参数
        HashMap<String, String> params = new HashMap<String, String>();
        params.put(PARA_ID, editingAddress.getId());
        params.put(PARA_SESSIONID, App.loadAccount(context)
                .getSessionid());
        params.put(PARA_UID, App.loadAccount(context).getUid());
        showLoading(false);
        // 访问接口
        VolleyHttpUtil.sendPostRequest(context, className,
                App.baseUrl + "/userInfo/checkUserReceiveinfo",
                "【用户教材收货地址管理】确认收货地址", params, response -> onAddressSaved(response),
                error -> onSaveError(error));

    }

    /**
     * On errcode 0 the cached account gets the joined address, the linkman and the mobile, and
     * then the success page opens. This form closes only when that page returns RESULT_OK. Any
     * other errcode shows errmsg, and a reply that isn't JSON is only logged.
     */
    private void onAddressSaved(String response) {
        dismissDialogs();
        try {
            JSONObject jo = new JSONObject(response);
            int errcode = jo.optInt("errcode");
            String errmsg = jo.optString("errmsg");
            if (errcode == 0) {
                App.loadAccount(AddNewAddressActivity.this).setAddress(
                        editingAddress.getProvince() + editingAddress.getCity() +
                                editingAddress.getCounty() + editingAddress.getAddress());
                App.loadAccount(AddNewAddressActivity.this).setLinkman(editingAddress.getLinkman());
                App.loadAccount(AddNewAddressActivity.this).setTel(editingAddress.getMobile());

               startActivityForResult(new Intent(context, AddressSucceedActivity.class)
                        .putExtra("address", new Gson().toJson(editingAddress)), 1);

            } else {
                showErrorMessage(errmsg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void onSaveError(VolleyError error) {
        dismissDialogs();
        showToast(R.string.network_error);
    }


    /**
     * 监听输入姓名控件的输入事件
     */
    public InputFilter nameFilter= new InputFilter() {
        Pattern pattern = Pattern.compile("[a-zA-Z\u4e00-\u9fa5]+");
        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {
            // The whole inserted text is matched, not just source[start,end). Any text with a
            // non-matching character is replaced by "", so pasting "张3" inserts nothing, while
            // returning null keeps the input as typed. A deletion has an empty source, which fails
            // the "+" pattern, but the "" returned still deletes the text.
            Matcher matcher = pattern.matcher(source.toString());
            if(!matcher.matches()){
                return "";
            }
            return null;
        }
    };


    /**
     * 状态栏颜色
     * */
    @Override
    public void initStatusBar(){
        super.initStatusBar();
        // Light status-bar mode is tried first; if it fails, a fixed color is set instead.
        if (!PermissionUtil.setStatusBarLightMode(this, true)) {
            PermissionUtil.setStatusBarColor(this, 0x55000000);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Request code 1 is the success page. On RESULT_OK this form closes: "PersonalCenter"
            // returns a plain OK, while "InvoiceApply" returns the joined address, linkman,
            // phonenumber and zipcode under the same keys AddAddressActivity reads. Any other
            // result keeps the form open.
            case 1:
                if (RESULT_OK == resultCode) {
                    if (TextUtils.equals(fromPage, "PersonalCenter")) {
                        AddNewAddressActivity.this.setResult(RESULT_OK);
                    } else if (TextUtils.equals(fromPage, "InvoiceApply")) {
                        Intent intent=new Intent();
                        intent.putExtra("adress", editingAddress.getProvince() + editingAddress.getCity() + editingAddress.getCounty() + editingAddress.getAddress());
                        intent.putExtra("linkman", editingAddress.getLinkman());
                        intent.putExtra("phonenumber", editingAddress.getMobile());
                        intent.putExtra("zipcode", editingAddress.getZipcode());
                        AddNewAddressActivity.this.setResult(RESULT_OK, intent);
                    }

                    finish();
                }

                break;
            //所在城市地区
            case 2:
                // Request code 2 is the region picker. The three parts are stored and the label is
                // refreshed, creating editingAddress first when the form started without one.
                if (RESULT_OK == resultCode) {
                    if (data != null) {
                        province = data.getStringExtra("cityOne");
                        city = data.getStringExtra("cityTwo");
                        county = data.getStringExtra("cityThree");
                        if (editingAddress == null) {
                            editingAddress=new Address();
                        }
                        editingAddress.setProvince(province);
                        editingAddress.setCity(city);
                        editingAddress.setCounty(county);
                        cityView.setText(editingAddress.getProvince() + " " + editingAddress.getCity() + " " + editingAddress.getCounty());
                    }
                }
                break;
            default:
                break;
        }



    }
}
