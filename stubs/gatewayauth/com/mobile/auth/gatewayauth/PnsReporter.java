// Stand-in for the Alibaba number-authentication SDK (com.mobile.auth.gatewayauth, not served): its log and
// upload switch. Nothing is uploaded here; the switch is only kept.
package com.mobile.auth.gatewayauth;

public class PnsReporter {
    private boolean loggerEnable;

    public void setLoggerEnable(boolean enable) {
        this.loggerEnable = enable;
    }

    public boolean isLoggerEnable() {
        return loggerEnable;
    }
}
