/*
 * Shows the signed-in user's saved shipping addresses so one can be picked, or opens
 * AddNewAddressActivity to create one. The "address" intent extra decides whether the list layout
 * is shown and the list is fetched. The server reply, handled in onJsonSuccess index 0, fills
 * addresses and takes the entry flagged isdefault "1" as selectedAddress. Tapping a row moves that
 * flag locally. The confirm button then acts according to pageSource: "PersonalCenter" posts a
 * check request whose reply, in onAddressChecked, updates the cached account, while "InvoiceApply"
 * returns the address fields as the activity result. A successful result from the add screen is
 * passed on and this screen finishes as well.
 */
package com.prisavan.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.bean.Address;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.adapter.AddressAdapter;
import app.ui.BaseDialog;
import app.util.DebouncedClickListener;
import app.util.PermissionUtil;
import app.util.VolleyHttpUtil;

import cn.talnono.R;

/**
 * 添加收货地址
 */
public class AddAddressActivity extends BaseApiActivity implements View.OnClickListener {

    /*************************
     * 服务器接口地址
     ***************************/
    private final String REQUEST_ADD = "/userInfo/getUserReceiveinfoList";
    /*********************
     * 请求参数
     **********************/
    /*** 用户SessionId */
    private final static String PARA_SESSIONID = "sessionid";
    /*** 用户编号 */
    private final static String PARA_UID = "uid";
    /*** 地址id */
    private final static String PARA_ID = "id";

    /**
     * Exactly one of these two layouts is made visible in initViews, based on the "address" intent
     * extra.
     */
    public LinearLayout haveAddressLayout, noAddressLayout;
    public TextView addAddressView, addListAddressView;
    public ListView addressListView;
    /**
     * The entry the confirm button acts on. It is set from the server's default flag or by tapping
     * a row; while it is null, the confirm handler does nothing.
     */
    public Address selectedAddress;

    /**
     * Backing list shared with addressAdapter; onJsonSuccess clears and refills it on each list
     * response.
     */
    public ArrayList<Address> addresses = new ArrayList<Address>();
    /**
     * Created only in the have-address branch of initViews, wrapping the same addresses list.
     */
    public AddressAdapter addressAdapter;
    /**
     * Value of the "frompage" extra; "PersonalCenter" and "InvoiceApply" pick the dialog text, the
     * confirm action and the result this screen returns.
     */
    public String pageSource;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_address);
        // Read before initViews because the click handlers set up there compare against it.
        pageSource = getIntent().getStringExtra("frompage");
        initViews();
    }

    /***
     * 初始化控件
     ***/
    public final void initViews() {

        addAddressView = (TextView) findViewById(R.id.add_address_tv);
        noAddressLayout = (LinearLayout) findViewById(R.id.linear_no_adaress);// 当前没有收货地址
        haveAddressLayout = (LinearLayout) findViewById(R.id.linear_hava_adaress);
        addressListView = (ListView) findViewById(R.id.address_listview);

        addListAddressView = (TextView) findViewById(R.id.add_list_address_tv);
        addListAddressView.setOnClickListener(this);
        addressListView = (ListView) findViewById(R.id.address_listview);

        findViewById(R.id.add_new_list_address_tv).setOnClickListener(this);

        if (getIntent() != null) {
            String address = getIntent().getStringExtra("address");
            // A null or empty extra, or the literal placeholder checked here, means there is
            // nothing to list, so only the empty-state layout shows and no request is sent.
            if (address == null || address.isEmpty() || address.equals("待完善")) {
                addListAddressView.setVisibility(View.GONE);
                haveAddressLayout.setVisibility(View.GONE);
                noAddressLayout.setVisibility(View.VISIBLE);
            } else {
                haveAddressLayout.setVisibility(View.VISIBLE);
                noAddressLayout.setVisibility(View.GONE);
                addListAddressView.setVisibility(View.VISIBLE);
                // The adapter holds the same addresses instance, so entries that onJsonSuccess
                // adds later appear once notifyDataSetChanged runs.
                addressAdapter = new AddressAdapter(AddAddressActivity.this, addresses);
                addressListView.setAdapter(addressAdapter);
                requestAddressList();
            }
        }


        addAddressView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {

                // A tap with nothing selected is ignored, so confirmAddress and the invoice branch
                // can read selectedAddress without checking it.
                if (selectedAddress != null) {

                    String confirmMessage = null;
                    if (TextUtils.equals(pageSource, "PersonalCenter")) {
                        confirmMessage = "确认地址后\n我们会把教辅发送到此地址";
                    } else if (TextUtils.equals(pageSource, "InvoiceApply")) {
                        confirmMessage = "提交申请后\n我们会把纸质发票发送到此地址";
                    }
                    // Only the confirm button has a callback; cancel passes null and just closes
                    // the dialog.
                    showTwoButtonAlertCancelable("提示", confirmMessage, "确认", new BaseDialog.ButtonCallback() {
                        @Override
                        public void onButtonClick(int button, View view) {
                            if (TextUtils.equals(pageSource, "PersonalCenter")) {
                                confirmAddress();
                            } else if (TextUtils.equals(pageSource, "InvoiceApply")) {

                                Intent intent = new Intent();
                                // The key is spelled "adress" as the receiver expects, and the
                                // four address parts are joined with no separator between them.
                                intent.putExtra("adress", selectedAddress.getProvince() + selectedAddress.getCity() + selectedAddress.getCounty() + selectedAddress.getAddress());
                                intent.putExtra("linkman", selectedAddress.getLinkman());
                                intent.putExtra("phonenumber", selectedAddress.getMobile());
                                intent.putExtra("zipcode", selectedAddress.getZipcode());
                                setResult(RESULT_OK, intent);
                                finish();
                            }
                        }
                    }, "取消", null, true);
                }

            }
        });


        addressListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clearing every flag before setting the tapped one keeps a single isdefault "1"
                // for the adapter to show. This changes only local objects; the server learns of
                // the choice only through confirmAddress.
                for (Address address : addresses) {
                    address.setIsdefault("0");
                }
                // getItemAtPosition returns the same Address object held in addresses, so the flag
                // set next is visible to the adapter.
                selectedAddress = (Address) parent.getItemAtPosition(position);
                selectedAddress.setIsdefault("1");
                addressAdapter.notifyDataSetChanged();
            }
        });


    }

    /**
     * 地址列表请求
     **/
    public final void requestAddressList() {
        // 参数
        HashMap<String, String> params = new HashMap<String, String>();
        // sessionid and uid come from the cached account and identify the user to the server.
        params.put(PARA_SESSIONID, App.loadAccount(context)
                .getSessionid());
        params.put(PARA_UID, App.loadAccount(context).getUid());

        // 访问网络
        showLoading(false);
        // Index 0 routes the reply to case 0 of onJsonSuccess.
        requestApiWithIndex(App.baseUrl + REQUEST_ADD, "【用户教材收货地址管理】获取用户教材收货地址信息列表", params, 0);
    }


    /**
     * A Handler with no Looper argument binds to the thread that creates it, here the activity's
     * main thread. Message 1 makes it refresh the list.
     */
    public Handler adapterRefreshHandler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {

                case 1:

                    addressAdapter.notifyDataSetChanged();
                    break;
            }
        }

        ;
    };

    /**
     * 请求成功的回调
     **/
    @Override
    public void onJsonSuccess(JSONObject jo, int method) {
        super.onJsonSuccess(jo, method);
        switch (method) {
            case 0:// 地址列表
                // The list is cleared before filling, so a repeated response replaces entries
                // instead of appending duplicates.
                addresses.clear();
                JSONArray listArr = jo.optJSONArray("list");
                // A missing or empty "list" leaves addresses empty, but the refresh below is still
                // sent, so the list view empties.
                if (listArr != null && listArr.length() > 0) {
                    for (int i = 0; i < listArr.length(); i++) {
                        Address address = null;
                        try {
                            // Each array element is turned back into a JSON string and parsed by
                            // Gson into an Address.
                            address = new Gson().fromJson(listArr.get(i).toString(), Address.class);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // If several entries carry isdefault "1", the last one in the array
                        // becomes selectedAddress.
                        if (TextUtils.equals("1", address.getIsdefault())) {
                            selectedAddress = address;
                        }
                        addresses.add(address);
                    }

                }
                // The adapter refresh goes through adapterRefreshHandler rather than being called
                // here.
                adapterRefreshHandler.sendEmptyMessage(1);
                break;


            default:
                break;
        }
    }


    /**
     * Posts the selected id plus the session to the check endpoint. The reply goes to
     * onAddressChecked and a network failure goes to onAddressCheckError. It is only reached from
     * the confirm dialog, after selectedAddress is known to be set.
     */
    public void confirmAddress() {

        // 参数
        HashMap<String, String> params = new HashMap<String, String>();
        params.put(PARA_ID, selectedAddress.getId());
        params.put(PARA_SESSIONID, App.loadAccount(context)
                .getSessionid());
        params.put(PARA_UID, App.loadAccount(context).getUid());
        showLoading(false);
        // 访问接口
        VolleyHttpUtil.sendPostRequest(context, className,
                App.baseUrl + "/userInfo/checkUserReceiveinfo",
                "【用户教材收货地址管理】确认收货地址", params, response -> onAddressChecked(response),
                error -> onAddressCheckError(error));

    }





    /**
     * 控件点击事件处理
     **/
    @Override
    public void onClick(View v) {
        // Both links open the same add screen with request code 1, forwarding pageSource so that
        // screen uses the same wording and flow.
        switch (v.getId()) {
            case R.id.add_list_address_tv:
                //跳转到添加地址
                startActivityForResult(new Intent(AddAddressActivity.this, AddNewAddressActivity.class).
                        putExtra("frompage", pageSource), 1);
                break;
            case R.id.add_new_list_address_tv:
                //跳转到添加地址
                startActivityForResult(new Intent(AddAddressActivity.this, AddNewAddressActivity.class).
                        putExtra("frompage", pageSource), 1);
                break;
            default:
                break;
        }
    }

    @Override
    public void initStatusBar() {
        super.initStatusBar();
        // Light status-bar mode is tried first; if it reports failure, a fixed status-bar color is
        // set instead.
        if (!PermissionUtil.setStatusBarLightMode(this, true)) {
            PermissionUtil.setStatusBarColor(this, 0x55000000);
        }
    }

    /**
     * With errcode 0, the cached account takes the joined address, the linkman and the mobile, and
     * the screen closes with RESULT_OK. Any other errcode shows the server's errmsg and keeps the
     * screen open. A reply that isn't JSON is only logged, with the loading dialog already
     * dismissed.
     */
    private void onAddressChecked(String response) {
        dismissDialogs();
        try {
            JSONObject jo = new JSONObject(response);
            int errcode = jo.optInt("errcode");
            String errmsg = jo.optString("errmsg");
            if (errcode == 0) {
                App.loadAccount(AddAddressActivity.this).setAddress(
                        selectedAddress.getProvince() + selectedAddress.
                                getCity() + selectedAddress.
                                getCounty() + selectedAddress.getAddress());
                App.loadAccount(AddAddressActivity.this).setLinkman(selectedAddress.getLinkman());
                App.loadAccount(AddAddressActivity.this).setTel(selectedAddress.getMobile());

                setResult(RESULT_OK);
                finish();
            } else {
                showErrorMessage(errmsg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The selection is kept, so the user can confirm again after the toast.
     */
    private void onAddressCheckError(VolleyError error) {
        dismissDialogs();
        showToast(R.string.network_error);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Request code 1 is the add screen. On RESULT_OK this screen closes too:
            // "PersonalCenter" returns a plain OK, and "InvoiceApply" passes the add screen's data
            // intent on unchanged. A cancelled result leaves this screen open.
            case 1:
                if (RESULT_OK == resultCode) {
                    if (TextUtils.equals(pageSource, "PersonalCenter")) {
                        AddAddressActivity.this.setResult(RESULT_OK);
                    } else if (TextUtils.equals(pageSource, "InvoiceApply")) {
                        AddAddressActivity.this.setResult(RESULT_OK, data);

                    }

                    finish();

                }
                break;

            default:
                break;
        }

    }
}
