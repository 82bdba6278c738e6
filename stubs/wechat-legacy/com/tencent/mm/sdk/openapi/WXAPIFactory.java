// Stand-in for the old WeChat SDK (libammsdk, com.tencent.mm.sdk; not served). WeChat sign-in, share and pay
// are services that are not rebuilt: the handle looks for the WeChat app on the device and, as the SDK does
// when it is missing, refuses to register or send; no request ever reaches a wallet (unpaid).
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.pm.PackageManager;

import com.tencent.mm.sdk.modelbase.BaseReq;

public final class WXAPIFactory {
    static final String WECHAT_PACKAGE = "com.tencent.mm";

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, false);
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new WXApiImpl(context, appId);
    }

    static final class WXApiImpl implements IWXAPI {
        private final Context context;
        private String appId;
        private boolean registered;

        WXApiImpl(Context context, String appId) {
            this.context = context == null ? null : context.getApplicationContext() != null
                    ? context.getApplicationContext() : context;
            this.appId = appId;
        }

        @Override
        public boolean registerApp(String appId) {
            if (appId != null) {
                this.appId = appId;
            }
            registered = isWXAppInstalled() && this.appId != null && !this.appId.isEmpty();
            return registered;
        }

        @Override
        public void unregisterApp() {
            registered = false;
        }

        @Override
        public boolean isWXAppInstalled() {
            if (context == null) {
                return false;
            }
            try {
                context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }

        @Override
        public boolean isWXAppSupportAPI() {
            return isWXAppInstalled();
        }

        /** Nothing here can receive the request, so it is refused as for a missing WeChat app. */
        @Override
        public boolean sendReq(BaseReq req) {
            return false;
        }
    }
}
