/* Stand-in for the Baijiayun SDK, old livecore package (not served by any registry): only the members this app calls. */
package com.baijiahulian.livecore.context;

public class LPError {
    public static final long CODE_ERROR_ROOM_ID = -1;
    public static final long CODE_ERROR_SIGN = -2;
    public static final long CODE_ERROR_ROOM_CLOSED = -11;

    private final long code;
    private final String message;

    public LPError(long code, String message) {
        this.code = code;
        this.message = message;
    }

    public long getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
