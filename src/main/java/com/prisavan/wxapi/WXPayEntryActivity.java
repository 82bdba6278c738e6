/*
 * Receives WeChat payment results and forwards them to the activity class held in
 * App.getInstance().payActivity. Success, general error and user cancel each start that class with
 * a distinct int under the "payresp" extra, and any other result just closes this activity. The
 * SDK handle is registered with WechatConfig.reservedPath1 and immediately dispatches the
 * launching intent to onReq or onResp.
 */
package com.prisavan.wxapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.prisavan.App;
import com.prisavan.activities.BaseApiActivity;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import app.config.WechatConfig;

/**
 * 微信
 *
 */
public class WXPayEntryActivity extends BaseApiActivity implements IWXAPIEventHandler {

    public IWXAPI iwxapi;
    public Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        iwxapi = WXAPIFactory.createWXAPI(this, WechatConfig.reservedPath1);
        context = WXPayEntryActivity.this;
        iwxapi.handleIntent(getIntent(), this);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onReq(BaseReq baseReq) {
        // Incoming requests are not handled; the activity only closes.
        finish();
    }

    @Override
    public void onResp(BaseResp baseResp) {
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                //支付成功
                Intent intent = new Intent();
                // payActivity must already be set on the App instance; only its class is used, so
                // a new instance of that activity is started.
                intent.setClass(WXPayEntryActivity.this, App.getInstance().payActivity.getClass());
                intent.putExtra("payresp", 40055);
                startActivity(intent);
                finish();
                break;
            case BaseResp.ErrCode.ERR_COMM:
                //支付出错
                Intent intent1 = new Intent();
                intent1.setClass(WXPayEntryActivity.this, App.getInstance().payActivity.getClass());
                intent1.putExtra("payresp", 40056);
                startActivity(intent1);
                finish();
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                //用户取消
                Intent intent2 = new Intent();
                intent2.setClass(WXPayEntryActivity.this, App.getInstance().payActivity.getClass());
                intent2.putExtra("payresp", 40057);
                startActivity(intent2);
                finish();
                break;
            // For any other errCode no result is forwarded to the pay screen.
            default:
                finish();
                break;
        }
    }
}
