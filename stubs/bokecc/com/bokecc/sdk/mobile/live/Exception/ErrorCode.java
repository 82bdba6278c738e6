/* Stand-in for the CC live SDK (not served by any registry): only the members this app calls. */
package com.bokecc.sdk.mobile.live.Exception;

public enum ErrorCode {
    NETWORK_ERROR(-1), INVALID_REQUEST(101), LOGIN_FAIL(102), GET_PLAY_URL_FAILED(103), PROCESS_FAIL(104), SUCCESS(0),
    NO_ERROR(0), NOT_LOGIN(105), CONNECT_SERVICE_FAILED(106), GET_CHAT_FAILED(107), GET_META_DATA_FAILED(108),
    GET_QUESTIONNAIRE_FAILED(109), OS_VERSION_UNSUPPORT(110);

    private final int code;

    ErrorCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
