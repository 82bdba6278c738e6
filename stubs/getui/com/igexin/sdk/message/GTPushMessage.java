// Stand-in for the Getui push SDK's message base (com.igexin, not served): which app and install a push
// message is for.
package com.igexin.sdk.message;

public class GTPushMessage {
    private final String appid;
    private final String pkgName;
    private final String clientId;

    public GTPushMessage(String appid, String pkgName, String clientId) {
        this.appid = appid;
        this.pkgName = pkgName;
        this.clientId = clientId;
    }

    public String getAppid() {
        return appid;
    }

    public String getPkgName() {
        return pkgName;
    }

    public String getClientId() {
        return clientId;
    }
}
