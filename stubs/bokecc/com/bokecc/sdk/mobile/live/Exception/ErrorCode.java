/* Stand-in for the CC live SDK (not served by any registry): only the members this app calls. */
package com.bokecc.sdk.mobile.live.Exception;

public enum ErrorCode {
    NETWORK_ERROR, INVALID_REQUEST, LOGIN_FAIL, GET_PLAY_URL_FAILED, PROCESS_FAIL
}
