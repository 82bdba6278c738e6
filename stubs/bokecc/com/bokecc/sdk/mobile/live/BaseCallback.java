/* Stand-in for the CC live SDK (not served by any registry): only the members this app calls. */
package com.bokecc.sdk.mobile.live;

/** An SDK call's result: the data, or the error's text. */
public interface BaseCallback<T> {
    void onSuccess(T data);

    void onError(String error);
}
