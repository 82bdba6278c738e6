/*
 * Carries one failure: an int code, optionally the Throwable behind it, a message, and an optional
 * Gson JsonObject of extra params. The constants are negative codes for network, HTTP, parsing,
 * room-server, RTC, mixing, role and playback failures. The static getNewError overloads only wrap
 * the constructors, and every field has a setter, so an error can still be changed after it is
 * built.
 */
package com.baijiayun.blive.context;

import com.google.gson.JsonObject;

public class BLiveError {
    public static final int CODE_ERROR_NETWORK_FAILURE = -1;
    public static final int CODE_ERROR_HTTP = -4;
    public static final int CODE_ERROR_JSON_PARSE_FAIL = -5;
    public static final int CODE_ERROR_INVALID_PARAMS = -6;
    public static final int CODE_ERROR_ROOM_SERVER_FAILED = -7;
    public static final int CODE_ERROR_LOGIN_CONFLICT = -12;
    public static final int CODE_ERROR_STATUS_ERROR = -15;
    public static final int CODE_ERROR_NEW_SMALL_COURSE = -23;
    public static final int CODE_ERROR_ENTER_ROOM_FORBIDDEN = -24;
    //无法识别的主机
    public static final int CODE_ERROR_HOST_UNKNOW = -48;
    //非webrtc 类型直播间
    public static final int CODE_ERROR_WEBRTC_TYPE_NOT_SUPPORT = -65;
    //RTC房间错误
    public static final int CODE_ERROR_RTC_ROOM_FAIL = -69;
    //RTC房间掉线
    public static final int CODE_ERROR_RTC_ROOM_LOSS_CONNECTION = -70;
    //混流配置错误
    public static final int CODE_ERROR_MIX_STREAM_ERROR = -71;
    //角色切换设置失败
    public static final int CODE_ERROR_ROLE_TYPE_ERROR = -72;
    //播放错误
    public static final int CODE_ERROR_PLAY_ERROR = -73;
    public static final int CODE_ERROR_DEVICE_NOT_SUPPORTED = -41;
    // RS 掉线返回的错误
    public static final int CODE_ERROR_ROOM_SERVER_LOSE_CONNECTION = -11;

    private int code;
    private Throwable exception;
    private String message;
    /**
     * Stays null unless setParams is called, because no constructor fills it.
     */
    private JsonObject params;

    /**
     * The message starts as an empty string, not null; exception and params stay null.
     */
    public BLiveError(int code) {
        this.code = code;
        message = "";
    }

    public BLiveError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /**
     * Copies the throwable's message, which Throwable permits to be null. Passing a null throwable
     * throws NullPointerException at this point.
     */
    public BLiveError(int code, Throwable throwable) {
        this.code = code;
        this.exception = throwable;
        this.message = exception.getMessage();
    }

    public static BLiveError getNewError(int code) {
        return new BLiveError(code);
    }

    public static BLiveError getNewError(int code, String message) {
        return new BLiveError(code, message);
    }

    public static BLiveError getNewError(int code, Throwable throwable) {
        return new BLiveError(code, throwable);
    }

    /**
     * When no code is given, the error is filed as CODE_ERROR_HTTP (-4).
     */
    public static BLiveError getNewError(Throwable throwable) {
        return new BLiveError(CODE_ERROR_HTTP, throwable);
    }

    public int getCode() {
        return code;
    }

    public Throwable getException() {
        return exception;
    }

    public String getMessage() {
        return message;
    }

    public JsonObject getParams() {
        return params;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setException(Throwable throwable) {
        this.exception = throwable;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setParams(JsonObject params) {
        this.params = params;
    }
}
