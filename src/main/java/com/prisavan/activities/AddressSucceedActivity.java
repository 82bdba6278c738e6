/*
 * Confirms a saved address by showing the linkman with a masked mobile and the full joined
 * address, parsed from the JSON "address" extra. The back arrow and the system back key return
 * RESULT_OK, which lets the opening form close too. The finish button closes without setting a
 * result.
 */
package com.prisavan.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.prisavan.bean.Address;
import com.google.gson.Gson;

import app.util.AppUtils;
import app.util.PermissionUtil;

import cn.talnono.R;

public class AddressSucceedActivity extends BaseApiActivity {


    public TextView nameAndPhoneView,completeAddressView,finishButton;
    public Address address;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_succeed);
        initViews();
    }

    /**
     * 初始化控件
     */
    public final void initViews(){
        // Expects the "address" extra to hold an Address serialized with Gson, as the address form
        // sends it.
        address= new Gson().fromJson(getIntent().getStringExtra("address"), Address.class);
        nameAndPhoneView=(TextView)findViewById(R.id.name_and_phone_tv);
        completeAddressView=(TextView)findViewById(R.id.complete_address_tv);
        finishButton=(TextView)findViewById(R.id.angin_user_btn);
        //点击结束按钮，关闭页面

        nameAndPhoneView.setText(address.getLinkman()+"   "+ AppUtils.maskPhone(address.getMobile(), Integer.valueOf(4)));
        completeAddressView.setText(address.getProvince()+address.getCity()+address.getCounty()+address.getAddress());

        // Closes without setResult, so the caller sees a cancelled result and stays open.
        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        findViewById(R.id.gobcak_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });

    }


    /**
     * 状态栏颜色
     * */
    @Override
    public void initStatusBar(){
        super.initStatusBar();
        if (!PermissionUtil.setStatusBarLightMode(this, true)) {
            PermissionUtil.setStatusBarColor(this, 0x55000000);
        }
    }


    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        finish();
    }
}
