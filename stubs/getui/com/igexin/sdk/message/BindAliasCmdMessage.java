// Stand-in for the Getui push SDK (com.igexin, not served): the result of a BindAlias command (action 10010).
package com.igexin.sdk.message;

public class BindAliasCmdMessage extends GTCmdMessage {
    private final String sn;
    private final String code;

    public BindAliasCmdMessage(String appid, String pkgName, String clientId, String sn, String code) {
        super(appid, pkgName, clientId, 10010);
        this.sn = sn;
        this.code = code;
    }

    public String getSn() {
        return sn;
    }

    public String getCode() {
        return code;
    }
}
