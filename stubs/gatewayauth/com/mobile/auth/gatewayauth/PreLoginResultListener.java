// Stand-in for the Alibaba number-authentication SDK (com.mobile.auth.gatewayauth, not served): receives the
// result of fetching the number ahead of the sign-in page.
package com.mobile.auth.gatewayauth;

public interface PreLoginResultListener {
    void onTokenSuccess(String vendor);

    void onTokenFailed(String vendor, String ret);
}
