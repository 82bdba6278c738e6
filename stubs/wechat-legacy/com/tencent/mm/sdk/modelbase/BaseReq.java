// Stand-in for the old WeChat SDK (libammsdk, com.tencent.mm.sdk; not served, the served OpenSDK moved it to
// com.tencent.mm.opensdk): a request sent to the WeChat app.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
    public String transaction;
    public String openId;

    public abstract int getType();

    public boolean checkArgs() {
        return true;
    }
}
