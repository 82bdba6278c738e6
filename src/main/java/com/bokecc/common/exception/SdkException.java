/*
 * Base checked exception for SDK errors, offering the standard constructors for message, cause or
 * both.
 */
package com.bokecc.common.exception;

public class SdkException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Leaves message and cause null; subclasses that carry only a code build through this one.
     */
    public SdkException() {

    }

    public SdkException(String message) {
        super(message);
    }

    public SdkException(String message, Throwable cause) {
        super(message, cause);
    }

    public SdkException(Throwable cause) {
        super(cause);
    }
}
