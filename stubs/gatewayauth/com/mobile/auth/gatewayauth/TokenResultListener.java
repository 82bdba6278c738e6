// Stand-in for the Alibaba number-authentication SDK (com.mobile.auth.gatewayauth, not served): receives the
// token result of a sign-in as the SDK's JSON text (see model.TokenRet).
package com.mobile.auth.gatewayauth;

public interface TokenResultListener {
    void onTokenSuccess(String ret);

    void onTokenFailed(String ret);
}
