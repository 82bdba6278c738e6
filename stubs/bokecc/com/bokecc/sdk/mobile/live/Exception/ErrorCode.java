/* Stand-in for the CC live SDK (not served by any registry): only the members this app calls. */
package com.bokecc.sdk.mobile.live.Exception;

public enum ErrorCode {
    NETWORK_ERROR, INVALID_REQUEST, LOGIN_FAIL, GET_PLAY_URL_FAILED, PROCESS_FAIL, SUCCESS, NO_ERROR, NOT_LOGIN,
    CONNECT_SERVICE_FAILED, GET_CHAT_FAILED, GET_META_DATA_FAILED, GET_QUESTIONNAIRE_FAILED, OS_VERSION_UNSUPPORT
}
