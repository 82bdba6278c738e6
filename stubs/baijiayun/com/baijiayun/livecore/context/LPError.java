/* Stand-in for the Baijiayun SDK (not served by any registry): only the members this app calls. */
package com.baijiayun.livecore.context;

public class LPError {
    private final long code;
    private final String message;
    private final Exception exception;

    public LPError(long code, String message) {
        this(code, message, null);
    }

    public LPError(long code, String message, Exception exception) {
        this.code = code;
        this.message = message;
        this.exception = exception;
    }

    public long getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public Exception getException() {
        return exception;
    }
}
