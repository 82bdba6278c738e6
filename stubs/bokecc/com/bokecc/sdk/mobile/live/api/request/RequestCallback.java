/* Stand-in for the CC live SDK (not served by any registry): only the members this app calls. */
package com.bokecc.sdk.mobile.live.api.request;

/** The outcome of one platform request, handed to the SDK part that asked. */
public interface RequestCallback<T> {

    void onSuccess(T result);

    void onFailure(int errorCode, String errorMsg);
}
